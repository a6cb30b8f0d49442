/*
 * Stand-in for the emulator's SMS add-on and for the operator's billing behind the premium number,
 * neither of which is served: the emulator opens "sms://..." through this class. The billing is
 * not rebuilt. It answers unpaid: send() fails, so the trial stays in force. Only a test may set
 * paid; then each message is accepted and kept in sent.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	public static boolean paid = false;

	/** The accepted messages, each a TextSms. */
	public static final Vector sent = new Vector();

	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return new TextSms(address);
	}

	public void send(Message msg) throws IOException {
		if (!paid)
			throw new IOException("billing refused " + address + ": not paid");
		sent.addElement(msg);
	}

	public void close() {
	}

	public static final class TextSms implements TextMessage {
		public final String address;

		public String payloadText;

		TextSms(String address) {
			this.address = address;
		}

		public void setPayloadText(String data) {
			payloadText = data;
		}
	}
}
