/*
 * Sends text messages over an SMPP connection as a transmitter. Each send first calls bind, which
 * opens a socket and sends a bind request only when no socket is open. It then builds a submit
 * request from the configuration properties, writes it, and checks the reply's type, sequence
 * number and status. The socket and its streams are shared and guarded by lock, and I/O failures
 * in bind or send close and clear the socket so a later call reconnects. While a reply is awaited,
 * enquire-link requests from the server are answered and skipped.
 */
package com.lanlenix.core.connector.smpp;

import com.lanlenix.core.connector.ConnectorConfig;
import com.lanlenix.core.util.SettingsMap;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;

public class SmppConnector extends com.lanlenix.core.connector.AbstractConnector {

	/**
	 * Keys looked up in the configuration's properties map; each lookup supplies its own default
	 * where it is used.
	 */
	public final static String VERSION_KEY = "interface-version";
	public final static String TIMEOUT_KEY = "timeout";
	public final static String BIND_SYSTEM_TYPE_KEY = "system-type";
	public final static String BIND_ADDR_TON_KEY = "addr-ton";
	public final static String BIND_ADDR_NPI_KEY = "addr-npi";
	public final static String SUBMIT_SERVICE_TYPE_KEY = "service-type";
	public final static String SUBMIT_DEST_ADDR_TON_KEY = "dest-addr-ton";
	public final static String SUBMIT_DEST_ADDR_NPI_KEY = "dest-addr-npi";
	public final static String SUBMIT_ESM_CLASS_KEY = "esm-class";
	public final static String SUBMIT_PROTOCOL_ID_KEY = "protocol-id";
	public final static String SUBMIT_SOURCE_ADDR_TON_KEY = "source-addr-ton";
	public final static String SUBMIT_SOURCE_ADDR_NPI_KEY = "source-addr-npi";
	public final static String SUBMIT_SOURCE_ADDR_KEY = "source-addr";
	public final static String SUBMIT_DATA_CODING_KEY = "data-coding";
	public final static String SUBMIT_DATA_CHARSET_KEY = "character-set";

	private static final String SENT_MESSAGE_FORMAT = "Sent SMPP message: {0}";
	private static final String RECEIVED_MESSAGE_FORMAT = "Received SMPP message: {0}";
	private static final String WRONG_PDU_TYPE_FORMAT = "SMMP received wrong PDU type reply (expected 0x{0}, got 0x{1})";
	private static final String WRONG_SEQUENCE_FORMAT = "SMPP received wrong sequence number (expected {0}, got {1})";
	private static final String COMMAND_FAILED_FORMAT = "SMPP command failed with error code 0x{0}";
	private static final String IO_ERROR_MESSAGE = "SMPP IOException";
	private static final String RECONNECT_MESSAGE = "May have lost connection to SMPP server. Trying to reconnect";

	/**
	 * Socket read timeout in milliseconds, used when the timeout property is absent.
	 */
	private static final int DEFAULT_TIMEOUT = 10000;
	private static final int DEFAULT_VERSION = 0x33;

	public SmppConnector() {
	}

	private DataInputStream input = null;
	private DataOutputStream output = null;

	/**
	 * Guards socket, input and output; readPdu, writePdu, bind, disconnect and closeSocket take it
	 * around their socket or stream work.
	 */
	private Object lock = new Object();

	private Socket socket = null;

	/**
	 * Next sequence number to stamp on an outgoing request; assignSequenceNumber wraps it.
	 */
	private int sequenceNumber = 1;

	@Override
	public String getProtocolName() {
		return "SMPP";
	}

	@Override
	public void disconnect() throws com.lanlenix.core.connector.ConnectorException {
		synchronized (lock) {
			// Without an open socket there is no session to end.
			if (socket == null)
				return;
		}

		com.lanlenix.core.smpp.pdu.Unbind msg = new com.lanlenix.core.smpp.pdu.Unbind();
		try {
			assignSequenceNumber(msg);
			writePdu(msg);
			// The socket is closed only after the unbind reply passes validation.
			validateResponse(msg, readPdu());
			synchronized (lock) {
				socket.close();
				socket = null;
			}
		} catch (IOException iox) {
			com.lanlenix.core.connector.ConnectorException ce = new com.lanlenix.core.connector.ConnectorException(IO_ERROR_MESSAGE);
			ce.setCause(iox);
			throw ce;
		}
	}

	@Override
	public void send(com.lanlenix.core.connector.MessageRequest request) throws com.lanlenix.core.connector.ConnectorException {
		sendWithRetry(request, true);
	}

	/**
	 * send passes true and the retry passes false, so an I/O failure in the submit exchange is
	 * retried at most once.
	 */
	public void sendWithRetry(com.lanlenix.core.connector.MessageRequest request, boolean mayRetry) throws com.lanlenix.core.connector.ConnectorException {
		boolean debug = SmppFlags.mode == 0;

		bind();

		SettingsMap settings = getSettings().getProperties();
		com.lanlenix.core.smpp.pdu.SubmitSm msg = new com.lanlenix.core.smpp.pdu.SubmitSm();
		msg.setServiceType(settings.getString(SUBMIT_SERVICE_TYPE_KEY, ""));
		msg.setSourceAddrTon(settings.getInt(SUBMIT_SOURCE_ADDR_TON_KEY, 0));
		msg.setSourceAddrNpi(settings.getInt(SUBMIT_SOURCE_ADDR_NPI_KEY, 0));
		msg.setSourceAddr(settings.getString(SUBMIT_SOURCE_ADDR_KEY, ""));
		// Defaults differ by field: destination TON defaults to 1, the other address fields to 0.
		msg.setDestAddrTon(settings.getInt(SUBMIT_DEST_ADDR_TON_KEY, 1));
		msg.setDestAddrNpi(settings.getInt(SUBMIT_DEST_ADDR_NPI_KEY, 0));

		msg.setDestinationAddr(sanitize(request.getDestination()));

		msg.setEsmClass(settings.getInt(SUBMIT_ESM_CLASS_KEY, 0));
		msg.setProtocolId(settings.getInt(SUBMIT_PROTOCOL_ID_KEY, 0));
		// Fixed values: priority 1, no schedule or validity time, and registered delivery 0.
		msg.setPriorityFlag(1);
		msg.setScheduleDeliveryTime("");
		msg.setValidityPeriod("");
		msg.setRegisteredDelivery(0);
		msg.setReplaceIfPresentFlag(0);

		int enc = getSettings().getEncoding();

		if (enc == ConnectorConfig.ENCODING_AUTO) {
			msg.setDataCoding(settings.getInt(SUBMIT_DATA_CODING_KEY, 3));
		}
		// Under SmppFlags.mode 0 this runs only when the encoding is not ENCODING_AUTO. ENCODING_1
		// gives 0xf0, ENCODING_4 gives 0xf3, and an unset 0 gives 0xef.
		if (enc != ConnectorConfig.ENCODING_AUTO || !debug) {
			int dataEncoding = 0xf0 + enc - 1;
			msg.setDataCoding(dataEncoding);
		}

		msg.setSmDefaultMsgId(1);

		String encodingType = settings.getString(
				SUBMIT_DATA_CHARSET_KEY, "ISO8859-1");

		try {
			// An unknown charset name makes getBytes throw, and the body is then encoded with the
			// platform default charset.
			msg.setShortMessage(request.getBody().getBytes(encodingType));
		} catch (Exception e) {
			msg.setShortMessage(request.getBody().getBytes());
		}

		try {
			assignSequenceNumber(msg);
			writePdu(msg);
			validateResponse(msg, readPdu());
		} catch (IOException iox) {
			try {
				synchronized (lock) {
					// Clearing the socket makes the retry's bind open a fresh connection and bind
					// again.
					socket.close();
					socket = null;
				}
			} catch (IOException iox2) {
			}
			if (mayRetry) {
				logMessage(RECONNECT_MESSAGE, null);
				sendWithRetry(request, false);
				if (debug)
					return;
			}
			// handleIoError always throws a ConnectorException wrapping iox.
			handleIoError(iox);
		}
	}

	/**
	 * Nothing to prepare; the connection is opened lazily by bind on the first send.
	 */
	@Override
	public void initialize() {
	}

	@Override
	public boolean isRetryable() {
		return false;
	}

	@Override
	public void flush() {
	}

	private void validateResponse(com.lanlenix.core.smpp.pdu.Pdu request,
			com.lanlenix.core.smpp.pdu.Pdu response) throws com.lanlenix.core.connector.ConnectorException {
		boolean debug = SmppFlags.mode == 0;

		// a reply carries the request's command id with the high bit set
		int expectedPduType = 0;
		// With SmppFlags.mode 0, each case breaks after setting its expected type. An unlisted
		// request id leaves the expected type at 0.
		switch (request.getCommandId()) {
		case com.lanlenix.core.smpp.pdu.Pdu.BIND_TRANSMITTER_ID:
			expectedPduType = com.lanlenix.core.smpp.pdu.Pdu.BIND_TRANSMITTER_RESP_ID;
			if (debug)
				break;
		case com.lanlenix.core.smpp.pdu.Pdu.ENQUIRE_LINK_ID:
			expectedPduType = com.lanlenix.core.smpp.pdu.Pdu.ENQUIRE_LINK_RESP_ID;
			if (debug)
				break;
		case com.lanlenix.core.smpp.pdu.Pdu.SUBMIT_SM_ID:
			expectedPduType = com.lanlenix.core.smpp.pdu.Pdu.SUBMIT_SM_RESP_ID;
			if (debug)
				break;
		case com.lanlenix.core.smpp.pdu.Pdu.UNBIND_ID:
			expectedPduType = com.lanlenix.core.smpp.pdu.Pdu.UNBIND_RESP_ID;
			break;
		}
		// Checks run in the order type, sequence, status, so a wrong-type reply is reported even
		// if its status is also non-zero.
		if (response.getCommandId() != expectedPduType)
			throw new com.lanlenix.core.connector.ConnectorException(
					MessageFormat.format(WRONG_PDU_TYPE_FORMAT, new Object[] {
							Integer.toHexString(expectedPduType),
							Integer.toHexString(response.getCommandId())
									+ "" }));

		// Example: a request stamped 5 answered with sequence 4 fails with "expected 5, got 4".
		if (response.getSequenceNumber() != request.getSequenceNumber())
			throw new com.lanlenix.core.connector.ConnectorException(
					MessageFormat.format(WRONG_SEQUENCE_FORMAT,
							new Object[] {
									request.getSequenceNumber() + "",
									response.getSequenceNumber() + "" }));

		// Any non-zero command status is an error and is reported in hex, so status 14 appears as
		// 0xe.
		if (response.getCommandStatus() != 0)
			throw new com.lanlenix.core.connector.ConnectorException(
					MessageFormat.format(COMMAND_FAILED_FORMAT,
							new Object[] { Integer.toHexString(response
									.getCommandStatus()) }));
	}

	/**
	 * Always throws; closing the socket first lets the next bind reconnect.
	 */
	private void handleIoError(IOException iox)
			throws com.lanlenix.core.connector.ConnectorException {
		com.lanlenix.core.connector.ConnectorException ce = new com.lanlenix.core.connector.ConnectorException(IO_ERROR_MESSAGE);
		ce.setCause(iox);
		closeSocket();
		throw ce;
	}

	/**
	 * Closes and clears the socket, so the next call opens and binds a new session.
	 */
	private void closeSocket() {
		try {
			synchronized (lock) {
				// Null-safe, and an IOException from close is ignored because the socket is
				// cleared either way.
				if (socket != null)
					socket.close();
				socket = null;
			}
		} catch (IOException iox2) {
		}
	}

	private void bind() throws com.lanlenix.core.connector.ConnectorException {
		synchronized (lock) {
			// An open socket means a session was already bound, so bind sends nothing. The bind
			// request goes out only right after a new socket is made.
			if (socket != null)
				return;
			try {
				socket = new Socket(getSettings().getHost(),
						getSettings().getPort());
				// The read timeout comes from the timeout property, so a silent server makes
				// readPdu fail with an IOException after that many milliseconds.
				socket.setSoTimeout(getSettings().getProperties().getInt(
						TIMEOUT_KEY, DEFAULT_TIMEOUT));
				input = new DataInputStream(socket.getInputStream());
				BufferedOutputStream bos = new BufferedOutputStream(
						socket.getOutputStream(), 4000);
				output = new DataOutputStream(bos);
			} catch (IOException iox) {
				handleIoError(iox);
			}
		}

		SettingsMap map = getSettings().getProperties();

		try {
			com.lanlenix.core.smpp.pdu.BindTransmitter bindRequest = new com.lanlenix.core.smpp.pdu.BindTransmitter();

			bindRequest.setSystemId(getSettings().getSystemId());
			bindRequest.setPassword(getSettings().getPassword());
			bindRequest.setSystemType(map.getString(BIND_SYSTEM_TYPE_KEY, ""));
			bindRequest.setInterfaceVersion(map.getInt(VERSION_KEY,
					DEFAULT_VERSION));
			bindRequest.setAddrTon(map.getInt(BIND_ADDR_TON_KEY, 0));
			bindRequest.setAddrNpi(map.getInt(BIND_ADDR_NPI_KEY, 0));
			bindRequest.setAddressRange("");

			assignSequenceNumber(bindRequest);
			writePdu(bindRequest);
			validateResponse(bindRequest, readPdu());
		} catch (com.lanlenix.core.connector.ConnectorException ce) {
			// A rejected bind drops the socket so the next call opens and binds a new session.
			closeSocket();
			throw ce;
		} catch (IOException iox) {
			handleIoError(iox);
		}
	}

	/**
	 * Puts the PDU text on one line: newlines become '|' and each pair of spaces is dropped, so
	 * four spaces vanish and three leave one.
	 */
	private String formatForLog(String unformatted) {
		return unformatted.replace('\n', '|').replaceAll("  ", "");
	}

	private com.lanlenix.core.smpp.pdu.Pdu readPdu() throws IOException {
		com.lanlenix.core.smpp.pdu.Pdu pdu = null;
		synchronized (lock) {
			try {
				pdu = com.lanlenix.core.smpp.pdu.PduReader.readPdu(input);
			} catch (SocketTimeoutException stx) {
				// A read timeout is reported as a plain IOException carrying its message, which
				// the send path treats like a lost connection.
				throw new IOException(stx.getMessage());
			}
		}
		logMessage(RECEIVED_MESSAGE_FORMAT, new Object[] { formatForLog(pdu
				.toString()) });
		// answer enquire_link requests and keep waiting for the real reply
		if (pdu.getCommandId() == com.lanlenix.core.smpp.pdu.Pdu.ENQUIRE_LINK_ID) {
			logMessage(
					"SMPP received a Enquire Link packet. Will send reply to it",
					null);
			com.lanlenix.core.smpp.pdu.EnquireLinkResp resp = new com.lanlenix.core.smpp.pdu.EnquireLinkResp();
			// The reply echoes the request's sequence number. Reading then starts again by
			// recursion, one level per enquire-link received.
			resp.setSequenceNumber(pdu.getSequenceNumber());
			writePdu(resp);
			return readPdu();
		} else {
			return pdu;
		}
	}

	private synchronized void assignSequenceNumber(com.lanlenix.core.smpp.pdu.Pdu pdu) {
		// Example: 0x3FFFFFFF is handed out, then 0x40000000, after which the mask yields 0 and
		// the next number is 1, so numbers stay positive. This method locks on this, not on lock.
		pdu.setSequenceNumber(sequenceNumber);
		sequenceNumber = sequenceNumber & 0x3FFFFFFF;
		sequenceNumber++;
	}

	private void writePdu(com.lanlenix.core.smpp.pdu.Pdu pdu) throws IOException {
		synchronized (lock) {
			// The message is logged before the write, so a failed write still appears in the log
			// as sent.
			logMessage(SENT_MESSAGE_FORMAT, new Object[] { formatForLog(pdu
					.toString()) });
			pdu.write(output);
		}
	}

	@Override
	public boolean isAsynchronous() {
		return true;
	}

	@Override
	public boolean isPersistent() {
		return true;
	}
}
