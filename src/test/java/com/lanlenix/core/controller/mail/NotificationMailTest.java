package com.lanlenix.core.controller.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.MailNotificationConfiguration;
import com.lanlenix.core.controller.user.authentication.MessageText;
import com.lanlenix.core.controller.user.authentication.PasswordAuthenticationSettings;

import java.io.File;
import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NotificationMailTest {

	private GreenMail smtp;

	@BeforeAll
	static void store() {
		// Set before any configuration is read, so the store and local settings go to this JVM's
		// files, shared with AuthenticationConfigurationManagerTest.
		String dir = System.getProperty("java.io.tmpdir") + File.separator + "h12-" + ProcessHandle.current().pid();
		new File(dir).mkdirs();
		System.setProperty("com.lanlenix.core.configuration.remotefile", dir + File.separator + "store.xml");
		System.setProperty("com.lanlenix.core.configuration.localfile", dir + File.separator + "LocalConfiguration.xml");
	}

	@BeforeEach
	void start() throws Exception {
		// Binding to port 0 yields a free port. The socket is closed so GreenMail can bind that
		// port.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// The host and port are written to the local settings, then reload makes MailManager use
		// the test server.
		Configuration.getInstance().setLocal(MailServer.HOST_SETTING, "127.0.0.1");
		Configuration.getInstance().setLocal(MailServer.PORT_SETTING, Integer.toString(port));
		MailManager.getInstance().reload();
	}

	@AfterEach
	void stop() {
		smtp.stop();
	}

	@Test
	void passwordNoticeIsMailedToTheConfiguredServer() throws Exception {
		MailNotificationConfiguration mailConfig = AuthenticationConfigurationManager.getInstance().getMailNotificationConfiguration();
		PasswordAuthenticationSettings settings = new PasswordAuthenticationSettings();
		settings.setEnabled(true);
		settings.setPassword("secret42x");
		MessageText mail = new MessageText();
		// Fills mail with the notification text that build() later returns as the body.
		settings.sendNotifications(mailConfig, mail,
				AuthenticationConfigurationManager.getInstance().getSmsNotificationConfiguration(), new MessageText(), null);

		MailSender.getInstance().send("alice@example.org", mailConfig.getSenderAddress(), mail.build());

		// Waits up to 5 seconds for exactly one message.
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage received = smtp.getReceivedMessages()[0];
		assertEquals("alice@example.org", received.getAllRecipients()[0].toString());
		assertEquals(MailManager.getInstance().getConfiguration().getSubject(), received.getSubject());
		// The password set above must appear in the mailed text.
		assertTrue(GreenMailUtil.getBody(received).contains("Password Authentication password: secret42x"));
	}

	@Test
	void missingRecipientIsRefused() {
		// A recipient of only whitespace is refused with MailException, and nothing reaches the
		// server.
		assertThrows(MailException.class, () -> MailSender.getInstance().send(" ", null, "text"));
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
