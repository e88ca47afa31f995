package com.garlatec.authserver.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlatec.auth.domain.AuthenticationData;
import com.garlatec.authserver.setup.EmbeddedServer;
import com.garlatec.h2a.mgtserver.FederationSettings;
import com.garlatec.h2a.mgtserver.ServerNode;
import com.garlatec.h2a.mgtserver.security.EncryptedData;
import com.garlatec.util.net.NetAddress;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class AuthServerConfigurationTest {

	// AuthServerConfiguration fixes its directory when the class loads.
	private static final Path dataDir;
	static {
		try {
			dataDir = Files.createTempDirectory("h20-authconf");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.setProperty("logserver.dataDirectory", dataDir.toString());
	}

	private static AuthServerConfiguration sample() {
		FederationSettings federation = new FederationSettings();
		federation.setIdentityFederation("idp.localhost", 9443, new EncryptedData("idp-key"), new EncryptedData("idp-cert"));
		federation.setWebService("ws.localhost", 8443, new EncryptedData("ws-key"), new EncryptedData("ws-cert"));
		return new AuthServerConfiguration(federation, new ServerNode(0x12345678, new NetAddress(new byte[] { 127, 0, 0, 1 })), true);
	}

	@Test
	void savedConfigurationLoadsBackWithoutTheUnsavedFields() throws Exception {
		AuthServerConfiguration config = sample();
		assertEquals(8989, config.getSslPort());
		config.save();
		assertTrue(new File(dataDir.toFile(), "conf.db").isFile());

		AuthServerConfiguration loaded = AuthServerConfiguration.load();
		assertNotNull(loaded);
		assertEquals(config.getAddress(), loaded.getAddress());
		assertEquals("idp.localhost", loaded.getIdpHost());
		assertEquals(9443, loaded.getIdpPort());
		assertEquals("idp-key", loaded.getIdpPrivateKey());
		assertEquals("ws.localhost", loaded.getWsHost());
		assertEquals("ws-cert", loaded.getWsCertificate());
		assertEquals("ws-key", loaded.getWsPrivateKey());
		// The SSL port is not part of the stored layout.
		assertFalse(loaded.hasSslPort());
		assertFalse(loaded.isPrimaryDataChanged(config));
	}

	@Test
	void directoryManagerIsRefusedWithoutTheAdminPasswordSetting() throws Exception {
		assertFalse(EmbeddedServer.getInstance().authenticate(new AuthenticationData("cn=Directory Manager", "password")));
	}

	@Test
	void unknownFormatVersionLoadsAsNull() throws Exception {
		sample().save();
		File file = new File(dataDir.toFile(), "conf.db");
		byte[] bytes = Files.readAllBytes(file.toPath());
		// The version byte 0x04 comes right before the node key 0x12345678.
		boolean patched = false;
		for (int i = 0; i + 4 < bytes.length && !patched; i++) {
			if (bytes[i] == 4 && bytes[i + 1] == 0x12 && bytes[i + 2] == 0x34 && bytes[i + 3] == 0x56 && bytes[i + 4] == 0x78) {
				bytes[i] = 5;
				patched = true;
			}
		}
		assertTrue(patched);
		Files.write(file.toPath(), bytes);

		assertNull(AuthServerConfiguration.load());
	}
}
