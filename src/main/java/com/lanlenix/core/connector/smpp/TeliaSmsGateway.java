/*
 * Sends one SMS per send call as an HTTPS GET to a Telia gateway, with account id, password,
 * recipient and body as URL-encoded query parameters, then reads the whole reply and turns an
 * error or non-zero status in it into a ConnectorException. initialize builds an SSL socket
 * factory around a TeliaTrustManager and stores it in a field that send applies to each connection
 * when set. Until then send keeps the connection's default factory. Numeric codes from the reply
 * go through describeError to get readable text. The connector keeps no open link, so disconnect
 * and flush do nothing.
 */
package com.lanlenix.core.connector.smpp;

import com.lanlenix.core.connector.AbstractConnector;
import com.lanlenix.core.connector.ConnectorException;
import com.lanlenix.core.connector.MessageRequest;
import com.lanlenix.core.tls.telia.TeliaTrustManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TeliaSmsGateway extends AbstractConnector {

	private static final String replyParseError = "Reply parsing error";

	private static final String connectError = "Error connecting";

	private static final String teliaErrorPrefix = "Telia error message: ";

	/**
	 * Stays null until initialize succeeds; send checks for null before using it.
	 */
	private SSLSocketFactory sslSocketFactory = null;

	@Override
	public String getProtocolName() {
		return "Telia";
	}

	public TeliaSmsGateway() {

	}

	@Override
	public void disconnect() {
	}

	@Override
	public void send(MessageRequest message) throws ConnectorException {

		// Each query value is URL-encoded through urlEncode, so the charset comes from the
		// telia.encoding system property.
		StringBuilder urlStr = new StringBuilder("https://")
				.append(this.getSettings().getHost())
				.append(":")
				.append(this.getSettings().getPort())
				.append("/aps/APSmsg").append("?id=")
				.append(urlEncode(this.getSettings().getAccountId()))
				.append("&passwd=")
				.append(urlEncode(this.getSettings().getPassword()))
				.append("&recipients=").append(urlEncode(sanitize(message.getDestination())))
				.append("&msg=").append(urlEncode(message.getBody()));

		// Only the exact value 1 adds the flash parameter; any other value leaves it out.
		if (this.getSettings().getFlashMode() == 1) {
			urlStr.append("&flash=yes");
		}

		String url = urlStr.toString();

		try {

			URL smsServerURL = new URL(url);

			// The cast holds because the URL built above always uses the https scheme.
			HttpsURLConnection connection = (HttpsURLConnection) smsServerURL
					.openConnection();

			if (this.sslSocketFactory != null) {

				connection.setSSLSocketFactory(sslSocketFactory);

			}

			BufferedReader rdr = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));

			String replyLine = "";
			String reply = "";

			// Only the first line is trimmed; later lines are appended as read, each followed by a
			// newline.
			replyLine = rdr.readLine();
			if (replyLine != null) {
				replyLine = replyLine.trim();
			}
			while (replyLine != null) {
				reply += (replyLine + "\n");
				replyLine = rdr.readLine();
			}

			logMessage("Reply from Telia server: {0}", new Object[] { reply
					.replace('\n', ' ') });

			// Splitting on ';', '=' and newline breaks the reply into key and value tokens.
			// Example: "error_code=7" gives "error_code" then "7", and describeError(7) yields
			// "Authorization denied(7)".
			StringTokenizer tokens = new StringTokenizer(reply, ";=\n");

			// An empty reply has no tokens, so nextToken throws NoSuchElementException, which the
			// outer catch reports as a parse error.
			String keyword = tokens.nextToken();
			if (keyword.equalsIgnoreCase("error_code")) {
				String errMessage = tokens.nextToken();
				// The ConnectorException thrown inside this try is not a NumberFormatException, so
				// it passes through this catch and the outer ones unchanged.
				try {
					int errorCode = Integer.parseInt(errMessage);
					throw new ConnectorException(teliaErrorPrefix
							+ describeError(errorCode));

				} catch (NumberFormatException e) {
					throw new ConnectorException(replyParseError + " "
							+ errMessage);
				}

			} else {

				// The first token is skipped and the second is read as the status. Example: "x=0"
				// succeeds, while "x=13" fails with "Not accepted by SMSC(13)".
				keyword = tokens.nextToken();

				try {
					int statusCode = Integer.parseInt(keyword);
					switch (statusCode) {
					case 0:
						break;
					default:
						throw new ConnectorException(teliaErrorPrefix
								+ describeError(statusCode));

					}
				} catch (NumberFormatException nfe) {
					throw new ConnectorException("Could not parse reply " + keyword);
				}

			}

		} catch (NoSuchElementException nsee) {
			// Reached when the reply holds fewer tokens than the branch reads, e.g. a single word
			// with no '='.
			ConnectorException ce = new ConnectorException(replyParseError);
			ce.setCause(nsee);
			throw ce;

		} catch (MalformedURLException e) {
			ConnectorException ce = new ConnectorException(connectError);
			ce.setCause(e);
			throw ce;
		} catch (IOException e) {

			// Covers failed connections and HTTP error statuses, for which getInputStream throws
			// IOException.
			ConnectorException ce = new ConnectorException(connectError);
			ce.setCause(e);
			throw ce;
		}

	}

	@Override
	public void initialize() throws ConnectorException {
		try {
			SSLContext sslcontext;

			sslcontext = SSLContext.getInstance("TLS");

			SecureRandom secureRandom = new SecureRandom();

			// A null key-manager array sends no client certificate; server certificates are
			// checked by the TeliaTrustManager.
			sslcontext.init(null, new TrustManager[] { new TeliaTrustManager(
					this.getLogger()) }, secureRandom);

			sslSocketFactory = sslcontext.getSocketFactory();

		} catch (Exception e) {

			// Only the message of the underlying exception is kept; the exception itself is not
			// attached as a cause.
			throw new ConnectorException(
					"Could not initialize SSL Socket Factory " + e.getMessage());
		}
	}

	// Maps a Telia gateway error code to a readable message
	private static String describeError(int errorCode) {
		String message = "";
		// The code is appended in parentheses with no space, e.g. 301 gives "...(max 160
		// characters)(301)". Codes not listed give "Unknown error(n)".
		switch (errorCode) {
		case 5:
			message = "Temporary error in service, try again later";
			break;
		case 6:
			message = "Same text message (to same recipient) has been repeated within 30 seconds.";
			break;
		case 7:
			message = "Authorization denied";
			break;
		case 8:
			message = "Format error";
			break;
		case 9:
			message = "Service locked out";
			break;
		case 10:
			message = "Wrong password 3 times. Sevice locked out for 10 minutes";
			break;
		case 11:
			message = "Maximum number of session has been exceeded (max 1 session/account allowed)";
			break;
		case 12:
			message = "Invalid name of request";
			break;
		case 13:
			message = "Not accepted by SMSC";
			break;
		case 22:
			message = "No value for parameter 'id'";
			break;
		case 23:
			message = "Parameter 'id' is missing";
			break;
		case 24:
			message = "No value for parameter 'passwd'";
			break;
		case 25:
			message = "Parameter 'passwd' is missing";
			break;
		case 28:
			message = "No value for parameter 'recipients'";
			break;
		case 29:
			message = "Parameter 'recipients' is missing";
			break;
		case 30:
			message = "No value for parameter 'msg'";
			break;
		case 31:
			message = "Parameter 'msg' is missing";
			break;
		case 281:
			message = "Max number of recipients exceeded";
			break;
		case 282:
			message = "Error in format of one or more GSM-numbers in 'recipients'";
			break;
		case 301:
			message = "Message length exceed maximum length (max 160 characters)";
			break;
		case 302:
			message = "Invalid character in message";
			break;

		default:
			message = "Unknown error";
			break;
		}

		return message + "(" + errorCode + ")";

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
			// The default is ISO8859-1. If the charset name is unsupported, the raw unencoded
			// value is returned instead.
			String sdpEncoding = System.getProperty("telia.encoding");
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
