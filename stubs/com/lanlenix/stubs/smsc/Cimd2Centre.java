package com.lanlenix.stubs.smsc;

import com.lanlenix.xpi.smpp.SmppPdu;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in CIMD2 SMS centre for tests, on loopback (ephemeral port): answers login (01) with 51
 * when user identity (010) and password (011) match and with 99 plus error code 100 otherwise,
 * submit (03) with 53 (or 99, error 13, before a login), logout (02) with 52 and alive (40) with 90.
 * Keeps every received PDU for the test. Written on the tree's own CIMD2 codec, xpi.smpp.SmppPdu.
 */
public class Cimd2Centre implements AutoCloseable {
	private final ServerSocket server;
	private final String user;
	private final String password;
	private final BlockingQueue<SmppPdu> received = new LinkedBlockingQueue<SmppPdu>();
	private volatile boolean closed;

	public Cimd2Centre(String user, String password) throws IOException {
		this.user = user;
		this.password = password;
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptLoop, "stub-cimd2");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** The next PDU a client sent, or null after the timeout. */
	public SmppPdu nextPdu(long timeoutMillis) throws InterruptedException {
		return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	private void acceptLoop() {
		while (!closed) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "stub-cimd2-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			PushbackInputStream in = new PushbackInputStream(new BufferedInputStream(socket.getInputStream()));
			OutputStream out = socket.getOutputStream();
			boolean loggedIn = false;
			while (true) {
				int b = in.read();
				if (b < 0)
					return; // SmppPdu would spin on end of stream
				in.unread(b);
				SmppPdu pdu = new SmppPdu(in);
				received.add(pdu);
				SmppPdu reply;
				switch (pdu.getCommandId()) {
				case SmppPdu.operationLogin:
					loggedIn = user.equals(pdu.getParam(SmppPdu.paramUserIdentity))
							&& password.equals(pdu.getParam(SmppPdu.paramPassword));
					reply = loggedIn ? new SmppPdu(pdu.getSequenceNumber(), SmppPdu.operationLoginResponse)
							: error(pdu, "100", "Invalid login");
					break;
				case SmppPdu.operationSubmit:
					// A real SMS centre delivers a submitted message, but this stub only answers
					// 53 and keeps the PDU, which the test reads through nextPdu.
					reply = loggedIn ? new SmppPdu(pdu.getSequenceNumber(), SmppPdu.operationSubmitResponse)
							: error(pdu, "13", "Not logged in");
					break;
				case SmppPdu.operationLogout:
					reply = new SmppPdu(pdu.getSequenceNumber(), SmppPdu.operationLogoutResponse);
					break;
				case SmppPdu.operationAlive:
					reply = new SmppPdu(pdu.getSequenceNumber(), SmppPdu.operationAliveResponse);
					break;
				default:
					reply = error(pdu, "1", "Unexpected operation");
				}
				reply.writeTo(out);
				if (pdu.getCommandId() == SmppPdu.operationLogout)
					return;
			}
		} catch (IOException | ParseException e) {
			// client gone or garbled input
		}
	}

	private static SmppPdu error(SmppPdu request, String code, String text) {
		SmppPdu reply = new SmppPdu(request.getSequenceNumber(), SmppPdu.operationNackResponse);
		reply.putParam(SmppPdu.paramErrorCode, code);
		reply.putParam(SmppPdu.paramErrorText, text);
		return reply;
	}

	@Override
	public void close() throws IOException {
		closed = true;
		server.close();
	}
}
