/*
 * Stand-in for the phone's text messaging, not part of the game. MicroEmulator's Connector opens
 * org.microemu.cldc.<scheme>.Connection for a scheme, so this class answers "sms://number". Each
 * message sent is appended as a line "number: text" to a local outbox file, stubs/outbox.txt or
 * the file that the system property sms.outbox names; when that file cannot be written the send
 * fails. Nothing leaves this machine and nothing answers, so nothing is ever paid for.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	private String number;

	public javax.microedition.io.Connection open(String name) throws IOException {
		number = name.substring("sms://".length());
		return this;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message message) throws IOException {
		OutputStream out = new FileOutputStream(System.getProperty("sms.outbox", "stubs/outbox.txt"), true);
		try {
			out.write((number + ": " + ((TextMessage) message).getPayloadText() + "\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public void close() {
	}

	private static class Text implements TextMessage {
		private String text;

		public void setPayloadText(String text) {
			this.text = text;
		}

		public String getPayloadText() {
			return text;
		}
	}
}
