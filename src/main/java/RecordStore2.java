/*
 * Sends a text message through the Wireless Messaging API. MusicPlayer makes a new one before each
 * message, which clears failed, and checks failed after send: it is set when the message could not
 * be sent.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class RecordStore2 {
	public static boolean failed = false;

	public RecordStore2() {
		failed = false;
	}

	/** Sends text to the phone number address. */
	public static void send(String address, String text) {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + address);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
		} catch (Exception e) {
			failed = true;
			e.printStackTrace();
		}
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
