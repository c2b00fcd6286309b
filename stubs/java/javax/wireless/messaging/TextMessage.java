/*
 * Stand-in for the phone's text messaging: the part of the Wireless Messaging API (JSR-120) that
 * the game calls, which no registry serves. A message that carries text.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String text);

	String getPayloadText();
}
