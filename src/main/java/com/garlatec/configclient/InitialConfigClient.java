package com.garlatec.configclient;

import com.garlatec.h2a.certificates.CertificateEnrollment;
import com.garlatec.h2a.certificates.CertificateInfo;
import com.garlatec.h2a.mgtserver.StorableId;
import com.garlatec.h2a.mgtserver.protocol.ConfigurationReply;
import com.garlatec.h2a.util.LineConnection;
import com.garlatec.identity.IdentityKeyStore;
import com.garlatec.net.ServerIdentity;
import com.garlatec.util.ConsoleStreams;
import com.garlatec.util.errors.OperationException;
import com.garlatec.util.io.FileUtils;
import com.garlatec.util.paths.PathResolver;

import com.unboundid.ldap.sdk.DN;
import com.unboundid.util.ssl.cert.PKCS10CertificateSigningRequest;
import com.unboundid.util.ssl.cert.SignatureAlgorithmIdentifier;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;

/**
 * Certifies a server with the management server: makes a key pair for the server's identity, has
 * the management server issue its certificate (request "CERTIFY csr", answer "OK cert ca..." in
 * Base64 DER), then writes the identity's key store (IdentityKeyStore, opened with the
 * KEYSTORE_PASSWORD setting) and the known certificates file (getCertificatesPath).
 */
public abstract class InitialConfigClient extends ConfigClient {

	private final ServerIdentity identity;
	private CertificateEnrollment enrollment;
	private CertificateInfo requested;
	private KeyPair keyPair;

	protected InitialConfigClient(final ServerIdentity identity) {
		this.identity = identity;
	}

	/**
	 * Path of the file keeping the certificates the server knows (format version byte 1, then the
	 * serialized map of StorableId to CertificateInfo); may hold ${...} variables.
	 */
	protected abstract String getCertificatesPath();

	protected abstract CertificateEnrollment createCertificateEnrollment();

	protected final ConfigurationReply request(final String managementAddress, final String ipAddress) throws Exception {
		enrollment = createCertificateEnrollment();
		requested = enrollment.prepare(null);
		final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
		final PKCS10CertificateSigningRequest csr = PKCS10CertificateSigningRequest.generateCertificateSigningRequest(
				SignatureAlgorithmIdentifier.SHA_256_WITH_RSA, keyPair, new DN(identity.getSubjectName()));
		final String host = getPort() < 0 ? ipAddress : ipAddress + ":" + getPort();
		final LineConnection connection = new LineConnection(managementAddress,
				"HELLO " + getComponentId() + " " + requested.getType() + " " + host);
		final String answer;
		try {
			answer = connection.request("CERTIFY " + Base64.getEncoder().encodeToString(csr.getPKCS10CertificateSigningRequestBytes()));
		} finally {
			connection.close();
		}
		final String[] words = answer.split(" ");
		if (words.length < 2) {
			throw new OperationException("The management server issued no certificate: " + answer);
		}
		final CertificateFactory factory = CertificateFactory.getInstance("X.509");
		final X509Certificate[] chain = new X509Certificate[words.length - 1];
		for (int i = 1; i < words.length; i++) {
			chain[i - 1] = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(words[i])));
		}
		return new ConfigurationReply(chain);
	}

	/**
	 * Accepts the issued certificate and writes the key store and the known certificates file.
	 *
	 * @param restartRequired	tells the user to restart the server so that it uses the certificate
	 */
	protected final void processReply(final ConfigurationReply reply, final boolean restartRequired) throws OperationException {
		final X509Certificate certificate = reply.getCertificate();
		if (!certificate.getPublicKey().equals(keyPair.getPublic())) {
			throw new OperationException("The issued certificate is not for the requested key");
		}
		final CertificateInfo info = enrollment.accept(requested, certificate);
		final IdentityKeyStore keyStore = new IdentityKeyStore();
		final char[] password = keyStore.getPassword();
		if (password == null) {
			throw new OperationException("Setting " + IdentityKeyStore.PASSWORD + " is missing");
		}
		final File keyStoreFile = keyStore.getFile(identity.getIdentityName());
		final File certificatesFile = new File(PathResolver.resolve(getCertificatesPath()));
		try {
			final KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(null, null);
			final X509Certificate[] chain = reply.getCertificateChain();
			store.setKeyEntry(identity.getIdentityName().getName(), keyPair.getPrivate(), password, chain);
			if (chain.length > 1) {
				store.setCertificateEntry("ca", chain[chain.length - 1]);
			}
			FileUtils.createDirectories(keyStoreFile.getParentFile());
			try (OutputStream out = new FileOutputStream(keyStoreFile)) {
				store.store(out, password);
			}

			final HashMap<StorableId, CertificateInfo> certificates = new HashMap<StorableId, CertificateInfo>();
			certificates.put(info.getId(), info);
			FileUtils.createDirectories(certificatesFile.getParentFile());
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(certificatesFile))) {
				out.writeByte(1);
				out.writeObject(certificates);
			}
		} catch (Exception e) {
			throw new OperationException(e, "Cannot write the certificate files: " + e.getMessage());
		}
		ConsoleStreams.out.println("Certificate " + info + " written to " + keyStoreFile + " and " + certificatesFile);
		if (restartRequired) {
			ConsoleStreams.out.println("Restart the " + getServerName() + " to use the new certificate.");
		}
	}
}
