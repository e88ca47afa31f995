package com.lanlenix.stubs.smsc;

import com.lanlenix.core.smpp.pdu.BindTransmitter;
import com.lanlenix.core.smpp.pdu.BindTransmitterResp;
import com.lanlenix.core.smpp.pdu.EnquireLinkResp;
import com.lanlenix.core.smpp.pdu.Pdu;
import com.lanlenix.core.smpp.pdu.PduReader;
import com.lanlenix.core.smpp.pdu.SubmitSm;
import com.lanlenix.core.smpp.pdu.SubmitSmResp;
import com.lanlenix.core.smpp.pdu.UnbindResp;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in SMSC for tests: an SMPP 3.4 server on loopback (ephemeral port) that accepts
 * bind_transmitter (checking system_id and password), submit_sm, enquire_link and unbind, answers
 * each with its *_resp, and keeps every PDU it received for the test to inspect. Written on the
 * tree's own com.lanlenix.core.smpp.pdu codec.
 */
public class SmppSmsc implements AutoCloseable {
	/** command_status for a bind with a wrong system_id or password (ESME_RBINDFAIL). */
	public static final int ESME_RBINDFAIL = 0x0D;

	private final ServerSocket server;
	private final String systemId;
	private final String password;
	private final BlockingQueue<Pdu> received = new LinkedBlockingQueue<Pdu>();
	private volatile boolean closed;
	private int messageCounter;

	public SmppSmsc(String systemId, String password) throws IOException {
		this.systemId = systemId;
		this.password = password;
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptLoop, "stub-smsc");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** The next PDU an ESME sent, or null after the timeout. */
	public Pdu nextPdu(long timeoutMillis) throws InterruptedException {
		return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	private void acceptLoop() {
		while (!closed) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "stub-smsc-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			boolean bound = false;
			while (true) {
				Pdu pdu = PduReader.readPdu(in);
				if (pdu == null)
					continue;
				received.add(pdu);
				Pdu resp;
				switch (pdu.getCommandId()) {
				case Pdu.BIND_TRANSMITTER_ID: {
					BindTransmitter bind = (BindTransmitter) pdu;
					BindTransmitterResp r = new BindTransmitterResp();
					r.setSystemId("stub-smsc");
					bound = systemId.equals(bind.getSystemId()) && password.equals(bind.getPassword());
					r.setCommandStatus(bound ? 0 : ESME_RBINDFAIL);
					resp = r;
					break;
				}
				case Pdu.SUBMIT_SM_ID: {
					SubmitSmResp r = new SubmitSmResp();
					r.setMessageId(Integer.toString(++messageCounter));
					// ESME_RINVBNDSTS when no bind came first
					r.setCommandStatus(bound ? 0 : 0x04);
					resp = r;
					break;
				}
				case Pdu.ENQUIRE_LINK_ID:
					resp = new EnquireLinkResp();
					break;
				case Pdu.UNBIND_ID:
					resp = new UnbindResp();
					break;
				default:
					// A command this stub does not know gets no reply at all, unlike an SMPP 3.4
					// SMSC, which answers generic_nack with ESME_RINVCMDID.
					continue;
				}
				resp.setSequenceNumber(pdu.getSequenceNumber());
				resp.write(out);
				if (pdu.getCommandId() == Pdu.UNBIND_ID)
					return;
			}
		} catch (IOException e) {
			// the ESME closed the connection
		}
	}

	/** Convenience for tests: the text of a submit_sm in ISO-8859-1. */
	public static String text(SubmitSm submit) {
		return new String(submit.getShortMessage(), java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	@Override
	public void close() throws IOException {
		closed = true;
		server.close();
	}
}
