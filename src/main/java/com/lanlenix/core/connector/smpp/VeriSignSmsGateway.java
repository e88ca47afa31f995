/*
 * Sends one SMS per send call as an HTTPS GET to a VeriSign partner endpoint. The request carries
 * the partner credentials, the recipient, the body and, when configured, a sender name and
 * address. Any reply that contains "Error:" is treated as a failure. initialize builds an SSL
 * socket factory around a VeriSignTrustManager, which send applies to the connection when present.
 * Every exception from send reaches the caller as a ConnectorException.
 */
package com.lanlenix.core.connector.smpp;

import com.lanlenix.core.connector.AbstractConnector;
import com.lanlenix.core.connector.ConnectorException;
import com.lanlenix.core.connector.MessageRequest;
import com.lanlenix.core.tls.verisign.VeriSignTrustManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class VeriSignSmsGateway extends AbstractConnector {

	/**
	 * Property names looked up in the connector settings for the optional from and fromAddr query
	 * parameters.
	 */
	public static final String senderNameParam = "verisign-sender-name";

	public static final String senderAddrParam = "verisign-sender-addr";

	private static final String sendErrorMessage = "VeriSign send error";

	private static final String errorPrefix = "Error:";

	private SSLSocketFactory sslSocketFactory = null;

	@Override
	public String getProtocolName() {
		return "VeriSign";
	}

	public VeriSignSmsGateway() {

	}

	@Override
	public void disconnect() {
	}

	/**
	 * Returns "&param=encoded-value", or an empty string when the property is unset, so a missing
	 * setting adds nothing to the URL. Example: sender name "Shop" gives "&from=Shop".
	 */
	private String insertValueIfSet(String param, String setting) {
		String value = this.getSettings().getProperties().getString(setting, (String) null);
		if (value != null)
			return "&" + param + "=" + urlEncode(value);
		else
			return "";
	}

	@Override
	public void send(MessageRequest message) throws ConnectorException {
		StringBuilder urlStr = new StringBuilder("https://")
				.append(this.getSettings().getHost())
				.append(":")
				.append(this.getSettings().getPort())
				.append("/Partner/api41/ChkDevSndMsg41.asp").append("?")
				.append("partner_id=")
				.append(urlEncode(this.getSettings().getAccountId()))
				.append("&partner_ap=")
				.append(urlEncode(this.getSettings().getPassword()))
				.append("&partner_phone=")
				.append(urlEncode(sanitize(message.getDestination())))
				.append(insertValueIfSet("from", senderNameParam))
				.append(insertValueIfSet("fromAddr", senderAddrParam)).append(
						"&msginv=").append(urlEncode(message.getBody()));

		String url = urlStr.toString();

		try {
			URL smsServerURL = new URL(url);

			HttpsURLConnection connection = (HttpsURLConnection) smsServerURL
					.openConnection();
			if (this.sslSocketFactory != null) {
				connection.setSSLSocketFactory(sslSocketFactory);

			}

			BufferedReader rdr = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));

			String replyLine = "";
			String reply = "";

			// Reply lines are joined with single spaces, so a multi-line reply logs on one line;
			// only the first line is trimmed.
			replyLine = rdr.readLine().trim();
			while (replyLine != null) {
				reply += (replyLine + " ");
				replyLine = rdr.readLine();
			}

			logMessage("Reply from VeriSign server: {0}", new Object[] { reply });

			// The marker is searched anywhere in the reply, and everything from it to the end is
			// kept. Example: "Error: bad phone " gives "VeriSign send error:Error: bad phone ".
			int errIdx = reply.indexOf(errorPrefix);
			if (errIdx != -1) {
				throw new ConnectorException(
						sendErrorMessage + ":" + reply.substring(errIdx));
			}

		} catch (ConnectorException crex) {
			// Rethrown as is, so the catch-all below does not wrap it a second time.
			throw crex;

		} catch (Exception e) {
			// Connection, I/O and any other failures are wrapped with the original exception
			// attached as the cause.
			ConnectorException crex = new ConnectorException(sendErrorMessage);
			crex.setCause(e);
			throw crex;
		}

	}

	@Override
	public void initialize() throws ConnectorException {

		try {

			SSLContext sslcontext = SSLContext.getInstance("TLS");

			SecureRandom secureRandom = new SecureRandom();

			sslcontext.init(null, new TrustManager[] { new VeriSignTrustManager(
					this.getLogger()) }, secureRandom);

			sslSocketFactory = sslcontext.getSocketFactory();

		} catch (Exception e) {

			throw new ConnectorException(
					"Could not initialize SSL Socket Factory " + e.getMessage());
		}
	}

	@Override
	public boolean isRetryable() {
		return false;
	}

	@Override
	public boolean isAsynchronous() {
		return true;
	}

	@Override
	public boolean isPersistent() {
		return true;
	}

	private String urlEncode(String data) {
		try {
			// Same rule as the Telia connector, but the charset is read from verisign.encoding.
			String sdpEncoding = System.getProperty("verisign.encoding");
			if (sdpEncoding == null)
				sdpEncoding = "ISO8859-1";
			return URLEncoder.encode(data, sdpEncoding);
		} catch (UnsupportedEncodingException e) {
			return data;
		}
	}

	@Override
	public void flush() {

	}
}
