package com.lanlenix.core.controller.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.smpp.pdu.BindTransmitter;
import com.lanlenix.core.smpp.pdu.Pdu;
import com.lanlenix.core.smpp.pdu.SubmitSm;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.stubs.smsc.SmppSmsc;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanlenix.stubs.smsc.Cimd2Centre;
import com.lanlenix.stubs.smsc.HttpsSmsGateway;
import com.lanlenix.xpi.smpp.SmppPdu;

import java.net.InetAddress;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import java.net.ServerSocket;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A text sent through the SMS facade over channels converted from the legacy SMS configuration.
 */
class SmsSenderTest {
	@TempDir
	Path dir;

	@BeforeEach
	void freshStore() {
		// Each test gets its own configuration file in the temporary directory. refresh runs after
		// the property points there.
		System.setProperty("com.lanlenix.core.configuration.remotefile", dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
	}

	@AfterEach
	void clearProperties() {
		// These are JVM-wide settings, so they are cleared after each test to keep them from
		// reaching later tests.
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
		System.clearProperty(SMSConfiguration.TELIA_GATEWAY_PROPERTY);
	}

	/**
	 * A legacy configuration converted by createChannels; the legacy system id becomes the account
	 * (SMPP system id) and the legacy password the password.
	 */
	static SmsManager manager(String name, int port, String systemId, String password) {
		SMSConfiguration config = new SMSConfiguration();
		StorableSMSChannelConfiguration legacy = config.getPrimaryConfiguration();
		legacy.setName(name);
		legacy.setHost("127.0.0.1");
		legacy.setPort(port);
		legacy.setSystemId(systemId);
		legacy.setPassword(password);
		legacy.setTo("{0}@sms.example.org");
		legacy.setFrom("otp@example.org");
		config.createChannels();
		SmsManager manager = new SmsManager();
		manager.setConfiguration(config);
		return manager;
	}

	/**
	 * The account and password match SmppSmsc("esme", "secret").
	 */
	static SmsManager smppManager(int port) {
		return manager("SMPP", port, "esme", "secret");
	}

	@Test
	void smppTextBindsThenSubmitsNumberAndText() throws Exception {
		try (SmppSmsc smsc = new SmppSmsc("esme", "secret")) {
			// The number is sent as "+467012345": spaces, brackets and dashes are removed, and the
			// 0 after +46 is dropped.
			assertTrue(new SmsSender(smppManager(smsc.getPort())).send("+46 (070) 123-45", "Your code is 123456"));

			Pdu first = smsc.nextPdu(5000);
			BindTransmitter bind = assertInstanceOf(BindTransmitter.class, first);
			assertEquals("esme", bind.getSystemId());
			assertEquals("secret", bind.getPassword());
			// the channel's interface-version 52 and addr-ton 1 reach the bind
			assertEquals(0x34, bind.getInterfaceVersion());
			assertEquals(1, bind.getAddrTon());

			SubmitSm submit = assertInstanceOf(SubmitSm.class, smsc.nextPdu(5000));
			assertEquals("+467012345", submit.getDestinationAddr());
			assertEquals("Your code is 123456", SmppSmsc.text(submit));
		}
	}

	@Test
	void unreachableSmscIsReportedAsFailure() throws Exception {
		int port;
		// The port was free and the socket is closed again, so nothing listens there and the
		// connection fails.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		SmsManager manager = smppManager(port);
		assertFalse(new SmsSender(manager).send("+4670123", "hello"));
		String error = manager.getLastError();
		assertTrue(error.contains("SMPP IOException"), error);
	}

	@Test
	void rejectedBindIsReportedAsFailure() throws Exception {
		// The SMSC expects "other" as the password, so binding with "secret" is refused, and the
		// refusal shows in the last error.
		try (SmppSmsc smsc = new SmppSmsc("esme", "other")) {
			SmsManager manager = smppManager(smsc.getPort());
			assertFalse(new SmsSender(manager).send("+4670123", "hello"));
			assertTrue(manager.getLastError().contains("0xd"), manager.getLastError());
		}
	}

	@Test
	void cimd2TextLogsInThenSubmitsNumberAndText() throws Exception {
		try (Cimd2Centre centre = new Cimd2Centre("client", "pw")) {
			// A CIMD exchange must be login, submit and logout, in that order.
			assertTrue(new SmsSender(manager("CIMD", centre.getPort(), "client", "pw")).send("+46 (070) 123-45", "Code 4711"));
			SmppPdu login = centre.nextPdu(5000);
			assertEquals(SmppPdu.operationLogin, login.getCommandId());
			assertEquals("client", login.getParam(SmppPdu.paramUserIdentity));
			assertEquals("pw", login.getParam(SmppPdu.paramPassword));
			SmppPdu submit = centre.nextPdu(5000);
			assertEquals(SmppPdu.operationSubmit, submit.getCommandId());
			assertEquals("+467012345", submit.getParam(SmppPdu.paramDestinationAddress));
			assertEquals("Code 4711", submit.getParam(SmppPdu.paramUserData));
			assertEquals(SmppPdu.operationLogout, centre.nextPdu(5000).getCommandId());
		}
	}

	@Test
	void cimd2RefusedLoginIsReportedAsFailure() throws Exception {
		try (Cimd2Centre centre = new Cimd2Centre("client", "pw")) {
			SmsManager manager = manager("CIMD", centre.getPort(), "client", "wrong");
			assertFalse(new SmsSender(manager).send("+4670123", "hello"));
			assertTrue(manager.getLastError().contains("error 100"), manager.getLastError());
		}
	}

	@Test
	void teliaTextReachesHttpsGateway() throws Exception {
		// The gateway serves HTTPS with its own key store. The JVM trust store is pointed at it so
		// the connection is accepted.
		try (HttpsSmsGateway gateway = new HttpsSmsGateway(dir.toFile(), "acct")) {
			System.setProperty("javax.net.ssl.trustStore", gateway.getKeyStore().getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", gateway.getKeyStorePassword());
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			System.setProperty(SMSConfiguration.TELIA_GATEWAY_PROPERTY, "https://127.0.0.1:" + gateway.getPort());
			// The gateway address comes from TELIA_GATEWAY_PROPERTY, so the channel port is given
			// as 0.
			SmsManager manager = manager("Telia", 0, "acct", "pw");
			assertTrue(new SmsSender(manager).send("+46 (070) 123-45", "Code 4711"), manager.getLastError());
			Map<String, String> request = gateway.nextRequest(5000);
			assertEquals("/aps/APSmsg", request.get("path"));
			assertEquals("acct", request.get("id"));
			assertEquals("pw", request.get("passwd"));
			assertEquals("+467012345", request.get("recipients"));
			assertEquals("Code 4711", request.get("msg"));
		}
	}

	@Test
	void smtpTextArrivesAsMail() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		try {
			// The mail user matches the channel's account and password, so the SMTP channel logs
			// in with them.
			mail.setUser("mailer", "mailpass");
			SmsManager manager = manager("SMTP", port, "mailer", "mailpass");
			assertTrue(new SmsSender(manager).send("+4670123", "Code 4711"), manager.getLastError());
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("+4670123@sms.example.org", message.getAllRecipients()[0].toString());
			// trim drops any line break added around the body.
			assertEquals("Code 4711", ((String) message.getContent()).trim());
		} finally {
			mail.stop();
		}
	}
}
