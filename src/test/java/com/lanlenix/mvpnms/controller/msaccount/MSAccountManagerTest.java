package com.lanlenix.mvpnms.controller.msaccount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.mvpnms.proxy.ControllerHandler;

import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MSAccountManagerTest {

	private static final String STORE_PROPERTY = "com.lanlenix.core.configuration.remotefile";

	@TempDir
	Path dir;

	private String oldStore;

	@BeforeEach
	void freshStore() {
		// setProperty returns the previous value, or null if it was unset; restoreStore relies on
		// that.
		oldStore = System.setProperty(STORE_PROPERTY, dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
	}

	@AfterEach
	void restoreStore() {
		if (oldStore == null)
			System.clearProperty(STORE_PROPERTY);
		else
			System.setProperty(STORE_PROPERTY, oldStore);
		SearchRuleStore.refresh();
	}

	@SuppressWarnings("deprecation")
	private static X509Certificate certificate(String cn, long serial) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		// Each call also makes a new key pair, so two certificates never match one another.
		gen.setSerialNumber(BigInteger.valueOf(serial));
		gen.setIssuerDN(new X500Principal("CN=Test CA"));
		gen.setSubjectDN(new X500Principal("CN=" + cn));
		// Valid from a minute ago to an hour ahead, so the certificate is current throughout the
		// test.
		gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
		gen.setPublicKey(kp.getPublic());
		gen.setSignatureAlgorithm("SHA256withRSA");
		return gen.generate(kp.getPrivate());
	}

	@Test
	void savedSettingsAreFoundAgainAfterReload() throws Exception {
		User alice = new User("alice");
		UserController.getInstance().saveUser(alice);
		X509Certificate cert = certificate("alice", 0x1f);

		MSAccountManager account = MSAccountManager.createAccount(alice);
		// Both changes are saved by one saveSettings, so findSettings must return the same
		// settings each time.
		account.findSettings().setLocked(true);
		account.findSettings().setCertificate(cert);
		account.saveSettings();

		SearchRuleStore.refresh(); // a new store instance reads the file
		User loaded = UserController.getInstance().getUser("alice");
		assertTrue(MSAccountManager.getExistingAccount(loaded).findSettings().isLocked());
		assertEquals("alice", MSAccountManager.findByCertificate(cert).getUser().getUserId());
		// A certificate bound to no account finds nothing.
		assertNull(MSAccountManager.findByCertificate(certificate("other", 0x20)));
	}

	@Test
	void handlerLocksAccountsAndRefusesACertificateBoundToAnotherUser() throws Exception {
		UserController.getInstance().saveUser(new User("bob"));
		UserController.getInstance().saveUser(new User("carol"));
		// Set before DefaultController is used, so its calls reach ControllerHandler.
		ControllerProxy.getInstance().setDelegate(new ControllerHandler());
		ControllerApi api = new DefaultController();

		// Flagging bob before he is added fails with CODE_TWO.
		assertEquals(ControllerException.CODE_TWO,
				assertThrows(ControllerException.class, () -> api.setFlag("test", "bob", true)).getCode());
		api.add("test", "bob");
		api.add("test", "carol");
		assertTrue(api.isAllowed("test", "bob"));
		api.setFlag("test", "bob", true);
		// Setting the flag is what makes bob not allowed.
		assertFalse(api.isAllowed("test", "bob"));
		// Only bob is flagged, so one entry out of two is listed.
		assertEquals(1, api.listEntries("test", ControllerApi.VALUE_TWO).size());

		X509Certificate cert = certificate("bob", 7);
		api.bindCertificate("test", api.findUser("test", "bob"), cert);
		// A certificate already bound to bob cannot be bound to carol.
		assertEquals(ControllerException.CODE_FOUR, assertThrows(ControllerException.class,
				() -> api.bindCertificate("test", api.findUser("test", "carol"), cert)).getCode());
		// A user who was never added fails with CODE_ONE.
		assertEquals(ControllerException.CODE_ONE,
				assertThrows(ControllerException.class, () -> api.findUser("test", "nobody")).getCode());
	}
}
