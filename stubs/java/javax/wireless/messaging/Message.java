/*
 * Stand-in for the phone's text messaging: the part of the Wireless Messaging API (JSR-120) that
 * the game calls, which no registry serves. A message sent through org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

public interface Message {
}
