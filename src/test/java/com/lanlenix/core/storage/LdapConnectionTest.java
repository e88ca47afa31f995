package com.lanlenix.core.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * DirectoryConfiguration keeps entries in a directory through LdapConnection; here the directory
 * is UnboundID's in-memory server on 127.0.0.1.
 */
class LdapConnectionTest {

	private InMemoryDirectoryServer server;

	private DirectoryConfiguration directory;

	@BeforeEach
	void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("test", InetAddress.getByName("127.0.0.1"), 0, null));
		config.setSchema(null);
		server = new InMemoryDirectoryServer(config);
		server.startListening();
		server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");

		directory = new DirectoryConfiguration();
		directory.setIP("127.0.0.1");
		directory.setPort(server.getListenPort());
		directory.setBaseDn("ou=nnw,dc=example,dc=com");
		UserLogin login = new UserLogin();
		login.setUserId("cn=Directory Manager");
		login.setUserPassword("secret");
		directory.setUserLogin(login);
	}

	@AfterEach
	void stopDirectory() {
		directory.disconnect();
		server.shutDown(true);
	}

	@Test
	void entriesAreWrittenReadAndDeleted() throws Exception {
		directory.createRootEntry();
		BuildNumber record = new BuildNumber();
		record.setKey("k1");

		directory.saveEntity(record, "first");
		assertEquals("first", directory.lookupStoredValue("Build Number"));
		directory.updateEntity(record, "second");
		assertEquals("second", directory.getStoredValue("k1"));
		assertEquals(1, directory.listChildren().size());
		directory.deleteEntity(record);

		assertNull(directory.lookupStoredValue("Build Number"));
		assertEquals(0, server.countEntriesBelow("ou=accounts,ou=nnw,dc=example,dc=com") - 1);
	}

	@Test
	void noRootEntryIsMadeWithoutALogin() throws Exception {
		directory.setUserLogin(null);
		directory.createRootEntry();
		assertNull(server.getEntry("ou=nnw,dc=example,dc=com"));
	}

	@Test
	void savingASecondEntityUnderATakenNameFailsWithCode1() throws Exception {
		directory.createRootEntry();
		BuildNumber first = new BuildNumber();
		first.setKey("k1");
		directory.saveEntity(first, "first");
		BuildNumber second = new BuildNumber();
		second.setKey("k2");

		StorageException e = org.junit.jupiter.api.Assertions.assertThrows(StorageException.class,
				() -> directory.saveEntity(second, "second"));
		assertEquals(1, e.getErrorCode());
	}

	@Test
	void userStorageBindAcceptsOnlyTheRightPassword() throws Exception {
		server.add("dn: uid=ann,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: ann", "cn: Ann", "sn: A",
				"userPassword: pw1");
		directory.setBaseDn("dc=example,dc=com");
		Connection users = new Connection();
		users.setDirectory(directory);

		users.bind("uid=ann,dc=example,dc=com", "pw1");
		org.junit.jupiter.api.Assertions.assertThrows(StorageException.class,
				() -> users.bind("uid=ann,dc=example,dc=com", "wrong"));
	}
}
