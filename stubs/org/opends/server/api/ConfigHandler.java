// Stand-in for the OpenDS 2.x class of this name: the server configuration, read from config.ldif
// with UnboundID's LDIF reader. It also locates the backends named in it and opens them as UnboundID
// in-memory directories whose contents live in one LDIF file per backend.
package org.opends.server.api;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldif.LDIFException;
import com.unboundid.ldif.LDIFReader;
import com.unboundid.ldif.LDIFWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.opends.messages.Message;
import org.opends.server.config.ConfigEntry;
import org.opends.server.config.ConfigException;
import org.opends.server.types.DN;

public class ConfigHandler {

  /** Used when the configuration file does not exist. */
  private static final String DEFAULT_CONFIG = String.join("\n",
      "dn: cn=LDAP Connection Handler,cn=Connection Handlers,cn=config",
      "ds-cfg-listen-address: 127.0.0.1",
      "ds-cfg-listen-port: 8988",
      "",
      "dn: ds-cfg-backend-id=userRoot,cn=Backends,cn=config",
      "ds-cfg-backend-id: userRoot",
      "ds-cfg-base-dn: dc=garlatec,dc=com",
      "ds-cfg-db-directory: db",
      "",
      "dn: cn=Administration,cn=Key Manager Providers,cn=config",
      "ds-cfg-key-store-file: config/admin-keystore",
      "ds-cfg-key-store-pin-file: config/admin-keystore.pin",
      "ds-cfg-key-store-type: JKS",
      "");

  private static final String LDAP_HANDLER = "cn=LDAP Connection Handler,cn=Connection Handlers,cn=config";
  private static final String ROOT_DNS = "cn=Root DNs,cn=config";
  private static final String ADMIN_KEY_MANAGER = "cn=Administration,cn=Key Manager Providers,cn=config";

  private final File serverRoot;
  private final Map<com.unboundid.ldap.sdk.DN, Entry> entries = new LinkedHashMap<>();

  /** A null server root means the parent of the directory holding the configuration file. */
  public ConfigHandler(File configFile, File serverRoot) throws ConfigException {
    this.serverRoot = serverRoot != null ? serverRoot : configFile.getAbsoluteFile().getParentFile().getParentFile();
    // A missing configuration file falls back to DEFAULT_CONFIG in this stub, whereas OpenDS's
    // file-based configuration handler refuses to start without it.
    try (InputStream in = configFile.exists() ? Files.newInputStream(configFile.toPath())
        : new ByteArrayInputStream(DEFAULT_CONFIG.getBytes(StandardCharsets.UTF_8));
        LDIFReader reader = new LDIFReader(in)) {
      for (Entry e = reader.readEntry(); e != null; e = reader.readEntry()) {
        entries.put(e.getParsedDN(), e);
      }
    } catch (IOException | LDIFException | LDAPException e) {
      throw new ConfigException(Message.raw("Cannot read the configuration %s: %s", configFile, e.getMessage()), e);
    }
  }

  public File getServerRoot() {
    return serverRoot;
  }

  /** Returns null when there is no entry with this DN. */
  public ConfigEntry getConfigEntry(DN dn) throws ConfigException {
    Entry e = entries.get(dn.toUnboundID());
    return e == null ? null : new ConfigEntry(e);
  }

  /**
   * Makes the administration key store named in the configuration (key store file, PIN file and
   * type of the Administration key manager) when it does not exist yet, as the server does on its
   * first start: a self-signed certificate under the alias admin-cert, and a random PIN.
   */
  public void createAdminKeyStore() throws ConfigException {
    Entry admin;
    try {
      admin = entries.get(new com.unboundid.ldap.sdk.DN(ADMIN_KEY_MANAGER));
    } catch (LDAPException e) {
      throw new ConfigException(Message.raw(e.getMessage()), e);
    }
    if (admin == null || admin.getAttributeValue("ds-cfg-key-store-file") == null) {
      return;
    }
    File keyStoreFile = new File(serverRoot, admin.getAttributeValue("ds-cfg-key-store-file"));
    File pinFile = new File(serverRoot, admin.getAttributeValue("ds-cfg-key-store-pin-file"));
    if (keyStoreFile.exists()) {
      return;
    }
    try {
      char[] pin = new BigInteger(130, new SecureRandom()).toString(32).toCharArray();
      long now = System.currentTimeMillis();
      com.unboundid.util.ObjectPair<com.unboundid.util.ssl.cert.X509Certificate, KeyPair> certificate =
          com.unboundid.util.ssl.cert.X509Certificate.generateSelfSignedCertificate(
              com.unboundid.util.ssl.cert.SignatureAlgorithmIdentifier.SHA_256_WITH_RSA,
              com.unboundid.util.ssl.cert.PublicKeyAlgorithmIdentifier.RSA, 2048, new com.unboundid.ldap.sdk.DN(
                  "CN=" + InetAddress.getLoopbackAddress().getHostName() + ",O=Administration Connector Self-Signed Certificate"),
              now - 60000L, now + 20 * 365 * 86400000L);
      String type = admin.getAttributeValue("ds-cfg-key-store-type");
      KeyStore keyStore = KeyStore.getInstance(type == null ? "JKS" : type);
      keyStore.load(null, null);
      keyStore.setKeyEntry("admin-cert", certificate.getSecond().getPrivate(), pin,
          new Certificate[] { certificate.getFirst().toCertificate() });
      keyStoreFile.getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(keyStoreFile)) {
        keyStore.store(out, pin);
      }
      Files.write(pinFile.toPath(), new String(pin).getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new ConfigException(Message.raw("Cannot create the administration key store %s: %s", keyStoreFile,
          e.getMessage()), e);
    }
  }

  /** The LDIF file that holds the backend's entries: ds-cfg-db-directory/ID/ID.ldif under the root. */
  public File getBackendFile(String backendID) throws ConfigException {
    String dir = backendEntry(backendID).getAttributeValue("ds-cfg-db-directory");
    File db = new File(dir == null ? "db" : dir);
    if (!db.isAbsolute()) {
      db = new File(serverRoot, db.getPath());
    }
    return new File(new File(db, backendID), backendID + ".ldif");
  }

  public String[] getBackendBaseDNs(String backendID) throws ConfigException {
    String[] dns = backendEntry(backendID).getAttributeValues("ds-cfg-base-dn");
    if (dns == null || dns.length == 0) {
      throw new ConfigException(Message.raw("Backend %s has no base DN", backendID));
    }
    return dns;
  }

  private Entry backendEntry(String backendID) throws ConfigException {
    for (Entry e : entries.values()) {
      if (backendID.equalsIgnoreCase(e.getAttributeValue("ds-cfg-backend-id"))) {
        return e;
      }
    }
    throw new ConfigException(Message.raw("No backend %s in the configuration", backendID));
  }

  /**
   * Opens the backend as an in-memory directory loaded from its LDIF file (empty when the file does
   * not exist yet). With listen, the directory gets the LDAP listener of the configuration
   * (address and port of the LDAP connection handler, 127.0.0.1 and 8988 by default) and the root
   * users whose password is stored in clear; it is not started.
   */
  public InMemoryDirectoryServer openBackend(String backendID, boolean listen) throws ConfigException {
    try {
      InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(getBackendBaseDNs(backendID));
      // Schema checking is off, so entries that OpenDS would reject for schema violations load and
      // save here without error.
      cfg.setSchema(null);
      if (listen) {
        Entry handler = entries.get(new com.unboundid.ldap.sdk.DN(LDAP_HANDLER));
        String address = handler == null ? null : handler.getAttributeValue("ds-cfg-listen-address");
        Integer port = handler == null ? null : handler.getAttributeValueAsInteger("ds-cfg-listen-port");
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("LDAP",
            InetAddress.getByName(address == null ? "127.0.0.1" : address), port == null ? 8988 : port, null));
        addRootUsers(cfg);
      } else {
        cfg.setGenerateOperationalAttributes(false);
      }
      InMemoryDirectoryServer server = new InMemoryDirectoryServer(cfg);
      File file = getBackendFile(backendID);
      if (file.exists()) {
        server.importFromLDIF(true, file);
      }
      return server;
    } catch (LDAPException | IOException e) {
      throw new ConfigException(Message.raw("Cannot open backend %s: %s", backendID, e.getMessage()), e);
    }
  }

  /** Root users are the entries below cn=Root DNs,cn=config; hashed passwords cannot be used. */
  private void addRootUsers(InMemoryDirectoryServerConfig cfg) throws LDAPException {
    com.unboundid.ldap.sdk.DN rootDNs = new com.unboundid.ldap.sdk.DN(ROOT_DNS);
    for (Entry e : entries.values()) {
      if (!rootDNs.equals(e.getParsedDN().getParent()) || e.getAttributeValue("userPassword") == null) {
        continue;
      }
      String password = e.getAttributeValue("userPassword");
      if (password.startsWith("{CLEAR}")) {
        password = password.substring("{CLEAR}".length());
      } else if (password.startsWith("{")) {
        // Such a root user cannot bind in this stub, whereas OpenDS checks hashed passwords
        // through its password storage schemes.
        continue;
      }
      String[] binds = e.getAttributeValues("ds-cfg-alternate-bind-dn");
      for (String bindDN : binds == null ? new String[] { e.getDN() } : binds) {
        cfg.addAdditionalBindCredentials(bindDN, password);
      }
    }
  }

  /** Writes the directory's entries to the backend's LDIF file, through a temporary file. */
  public void saveBackend(InMemoryDirectoryServer server, String backendID) throws ConfigException {
    File file = getBackendFile(backendID);
    try {
      Files.createDirectories(file.getParentFile().toPath());
      File tmp = new File(file.getPath() + ".tmp");
      exportEntries(server, Arrays.asList(getBackendBaseDNs(backendID)), tmp);
      Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (LDAPException | IOException e) {
      throw new ConfigException(Message.raw("Cannot write backend %s to %s: %s", backendID, file, e.getMessage()), e);
    }
  }

  /**
   * Writes the entries below each branch (parents first) to an LDIF file, with their stored
   * operational attributes but without the ones the in-memory server computes (entryDN,
   * subschemaSubentry). A branch that does not exist is skipped. Returns the number of entries.
   */
  public static int exportEntries(InMemoryDirectoryServer server, List<String> branches, File file)
      throws LDAPException, IOException {
    int count = 0;
    try (LDIFWriter writer = new LDIFWriter(file)) {
      for (String branch : branches) {
        List<SearchResultEntry> found;
        try {
          found = server.search(branch, SearchScope.SUB, "(|(objectClass=*)(!(objectClass=*)))", "*", "+")
              .getSearchEntries();
        } catch (LDAPException e) {
          if (e.getResultCode() == ResultCode.NO_SUCH_OBJECT) {
            continue;
          }
          throw e;
        }
        for (SearchResultEntry e : found) {
          Entry copy = e.duplicate();
          copy.removeAttribute("entryDN");
          copy.removeAttribute("subschemaSubentry");
          writer.writeEntry(copy);
          count++;
        }
      }
    }
    return count;
  }
}
