package com.garlatec.authserver.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlatec.authserver.agent.AuthServerIdentity;
import com.garlatec.standin.ManagementServerStandIn;
import com.lanlenix.core.security.signature.SignatureVerifier;
import com.lanlenix.core.storage.SearchRuleStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The certification and maintenance tools, each run as its own process (they end with
 * System.exit) on a temporary ${SG_ROOT_DIR}.
 */
class AuthServerToolsTest {

	@TempDir
	Path root;

	/** Working directory of the tool runs; null for this one's. */
	private File cwd;

	/** Exit code, standard output and error output of a tool run. */
	private static final class Run {
		int code;
		String out;
		String err;
	}

	/**
	 * Stdin gets the input and is then closed, so a tool that reads to the end sees end of input;
	 * output and errors go to files that each run overwrites.
	 */
	private Run run(Class<?> tool, String input, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-DSG_ROOT_DIR=" + root);
		// The tools' local configuration file is kept inside the temporary root.
		command.add("-Dcom.lanlenix.core.configuration.localfile=" + root.resolve("LocalConfiguration.xml"));
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(tool.getName());
		for (String arg : args) {
			command.add(arg);
		}
		File out = root.resolve("out.txt").toFile();
		File err = root.resolve("err.txt").toFile();
		// A null cwd makes the tool inherit this JVM's working directory.
		Process process = new ProcessBuilder(command).directory(cwd).redirectOutput(out).redirectError(err).start();
		process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		process.getOutputStream().close();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), "tool did not end");
		Run run = new Run();
		run.code = process.exitValue();
		run.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		run.err = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
		return run;
	}

	private Path dataDir() {
		return root.resolve("data").resolve("dataauthserver");
	}

	/** Installs the directory server files of /upgrade/upgrade.zip, as an installed server has them. */
	private void installDirectoryServer() throws IOException {
		Path ds = dataDir().resolve("ds");
		try (ZipInputStream zip = new ZipInputStream(getClass().getResourceAsStream("/upgrade/upgrade.zip"))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				Path target = ds.resolve(entry.getName());
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					// Parent folders are made for each file, since an entry may come before its
					// folder's entry or have none.
					Files.createDirectories(target.getParent());
					Files.copy(zip, target);
				}
			}
		}
	}

	private void writeConfiguration(String managementAddress, String ipAddress) throws IOException {
		Files.createDirectories(root.resolve("data"));
		// Three KEY=value lines: the management address, the key store password test-pass, and the
		// node IP address.
		Files.write(root.resolve("data/AuthenticationServerConfiguration.txt"), ("MGT_SERVER_ADDRESS=" + managementAddress
				+ "\nKEYSTORE_PASSWORD=test-pass\nIP_ADDRESS=" + ipAddress + "\n").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void certifiesWithTheManagementServer() throws Exception {
		ManagementServerStandIn management = new ManagementServerStandIn(0);
		try {
			writeConfiguration(management.getAddress(), "127.0.0.1");
			Run run = run(InitialAuthServerConfigClient.class, "");
			assertEquals(0, run.code, run.err);
			assertTrue(management.getLines().contains("HELLO 4 AUTH_SERVER 127.0.0.1"), management.getLines().toString());
		} finally {
			management.close();
		}
		assertTrue(Files.isRegularFile(dataDir().resolve("certificates.dat")));
		String sgRootDir = System.getProperty("SG_ROOT_DIR");
		String password = System.getProperty("KEYSTORE_PASSWORD");
		// AuthServerIdentity reads SG_ROOT_DIR and KEYSTORE_PASSWORD in this JVM, so both are set
		// to the tool's values and put back afterwards.
		try {
			System.setProperty("SG_ROOT_DIR", root.toString());
			System.setProperty("KEYSTORE_PASSWORD", "test-pass");
			KeyStore store = new AuthServerIdentity().getKeyStore();
			X509Certificate certificate = (X509Certificate) store.getCertificate("sgauthserver");
			assertEquals("CN=Management Stand-in CA", certificate.getIssuerX500Principal().getName());
		} finally {
			restore("SG_ROOT_DIR", sgRootDir);
			restore("KEYSTORE_PASSWORD", password);
		}
	}

	private static void restore(String name, String value) {
		if (value == null) {
			System.clearProperty(name);
		} else {
			System.setProperty(name, value);
		}
	}

	@Test
	void refusesAnEmptyAddress() throws Exception {
		writeConfiguration("127.0.0.1:1", "");
		Run run = run(InitialAuthServerConfigClient.class, "");
		assertEquals(1, run.code);
		assertTrue(run.err.contains("empty IP address for the field IP_ADDRESS"), run.err);
		assertFalse(Files.exists(root.resolve("data/certificates/SgAuthServer.p12")));
	}

	@Test
	void initializerRecordsTheVersionAndConvertsOnce() throws Exception {
		Files.createDirectories(root.resolve("data"));
		Run bare = run(AuthServerInitializer.class, "");
		// Without a directory server the initializer exits with 53.
		assertEquals(53, bare.code, "no directory server installed");
		assertTrue(bare.err.contains("Failed to clean old files"), bare.err);

		installDirectoryServer();
		assertEquals(0, run(AuthServerInitializer.class, "").code);
		// After a successful run, dbversion reads 54.0.0.
		assertEquals("54.0.0", new String(Files.readAllBytes(dataDir().resolve("dbversion")), StandardCharsets.UTF_8));

		// DBConvert_53_2_0 deletes templates/: a second run that converts nothing leaves it
		Files.createDirectories(dataDir().resolve("templates"));
		assertEquals(0, run(AuthServerInitializer.class, "").code);
		assertTrue(Files.isDirectory(dataDir().resolve("templates")));
	}

	@Test
	void upgradesAnOlderDirectoryServerAndRebuildsItsIndexes() throws Exception {
		installDirectoryServer();
		Path ds = dataDir().resolve("ds");
		Files.write(ds.resolve("config/buildinfo"), "2.1.0.0\n".getBytes(StandardCharsets.UTF_8));
		Files.write(ds.resolve("config/config.ldif"), "# local change\n".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
		Path backend = Files.createDirectories(ds.resolve("db/userRoot")).resolve("userRoot.ldif");
		Files.write(backend, "dn: dc=garlatec,dc=com\nobjectClass: domain\ndc: garlatec\n".getBytes(StandardCharsets.UTF_8));
		Files.write(dataDir().resolve("dbversion"), "53.2.1".getBytes(StandardCharsets.UTF_8));

		Run run = run(AuthServerInitializer.class, "");
		assertEquals(0, run.code, run.err);
		assertEquals("2.2.0.0\n", new String(Files.readAllBytes(ds.resolve("config/buildinfo")), StandardCharsets.UTF_8));
		assertTrue(new String(Files.readAllBytes(ds.resolve("config/config.ldif")), StandardCharsets.UTF_8).contains("# local change"));
		assertTrue(new String(Files.readAllBytes(backend), StandardCharsets.UTF_8).contains("dn: dc=garlatec,dc=com"));
		assertEquals("54.0.0", new String(Files.readAllBytes(dataDir().resolve("dbversion")), StandardCharsets.UTF_8));
	}

	@Test
	void reinitRecreatesTheFolderOnlyWhenConfirmed() throws Exception {
		installDirectoryServer();
		Path marker = Files.createFile(dataDir().resolve("marker"));

		// "n" cancels and leaves the folder as it is; "y" deletes it and rebuilds it with the
		// directory server, the version file and a local configuration with node id 4.
		Run no = run(ReinitAuthServer.class, "n\n");
		assertEquals(0, no.code, no.err);
		assertTrue(no.out.contains("canceled by user"), no.out);
		assertTrue(Files.exists(marker));

		Run yes = run(ReinitAuthServer.class, "y\n");
		assertEquals(0, yes.code, yes.err);
		assertFalse(Files.exists(marker));
		assertTrue(Files.isRegularFile(dataDir().resolve("ds/config/config.ldif")));
		assertEquals("54.0.0", new String(Files.readAllBytes(dataDir().resolve("dbversion")), StandardCharsets.UTF_8));
		assertTrue(new String(Files.readAllBytes(root.resolve("LocalConfiguration.xml")), StandardCharsets.UTF_8).contains("<id>4</id>"));
	}

	@Test
	void manageUsersExportsImportsAndReportsAMalformedFile() throws Exception {
		installDirectoryServer();
		Path users = root.resolve("users.ldif");
		Files.write(users, ("dn: dc=garlatec,dc=com\nobjectClass: domain\ndc: garlatec\n\n"
				+ "dn: uid=alice,dc=garlatec,dc=com\nobjectClass: inetOrgPerson\nuid: alice\ncn: Alice\nsn: Liddell\n")
				.getBytes(StandardCharsets.UTF_8));
		assertEquals(0, run(ManageAuthenticationUsers.class, "", "-file", users.toString(), "-operation", "I").code);

		Path export = root.resolve("export.ldif");
		Run exported = run(ManageAuthenticationUsers.class, "", "-file", export.toString());
		assertEquals(0, exported.code, exported.err);
		assertTrue(new String(Files.readAllBytes(export), StandardCharsets.UTF_8).contains("dn: uid=alice,dc=garlatec,dc=com"));

		Path malformed = Files.write(root.resolve("bad.ldif"), "dn: uid=bob,dc=garlatec,dc=com\nnot ldif\n".getBytes(StandardCharsets.UTF_8));
		Run failed = run(ManageAuthenticationUsers.class, "", "-file", malformed.toString(), "-operation", "I");
		// A malformed file ends with exit 1 and "LDIF import failed".
		assertEquals(1, failed.code);
		assertTrue(failed.err.contains("LDIF import failed"), failed.err);
	}

	@Test
	void remoteConfigurationToolWritesASignatureTheVerifierAccepts() throws Exception {
		// key files of the working directory's data folder: 4 header bytes and a 32-byte key each
		cwd = root.toFile();
		// The tool finds data/ relative to its working directory, which is set to root above.
		Files.createDirectories(root.resolve("data"));
		for (String type : new String[] { "shared", "internal" }) {
			byte[] record = new byte[36];
			new SecureRandom().nextBytes(record);
			Files.write(root.resolve("data/" + type + ".key"), record);
		}
		// the stored configuration the service reads
		Path config = Files.write(root.resolve("data/RemoteConfiguration.xml"),
				"<configuration><entity class=\"user\" key=\"alice\"/></configuration>".getBytes(StandardCharsets.UTF_8));
		Run signed = run(RemoteConfigurationTool.class, "");
		assertEquals(0, signed.code, signed.err);
		// This class's main runs in a child process and prints the verifier's result for the file.
		assertEquals("true", run(AuthServerToolsTest.class, "", config.toString()).out.trim());
		// and the store still reads it, its one entity beside the signature
		assertEquals(1, SearchRuleStore.parse(Files.readAllBytes(config)).size());

		String text = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
		// Changing one entity after signing must make the check fail.
		Files.write(config, text.replace("alice", "mallory").getBytes(StandardCharsets.UTF_8));
		assertEquals("false", run(AuthServerToolsTest.class, "", config.toString()).out.trim());
	}

	/**
	 * Prints whether the file named by args[0] carries a valid signature, as the start-up upgrade
	 * checks it.
	 */
	public static void main(String[] args) throws Exception {
		// Prints "true" or "false", the verifier's result for the file.
		System.out.println(new SignatureVerifier().verify(new FileInputStream(args[0])));
	}
}
