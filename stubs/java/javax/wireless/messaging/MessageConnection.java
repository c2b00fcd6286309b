/*
 * Stand-in for the phone's text messaging: the part of the Wireless Messaging API (JSR-120) that
 * the game calls, which no registry serves. What Connector.open("sms://number") returns.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
