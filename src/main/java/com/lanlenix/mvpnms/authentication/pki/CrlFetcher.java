package com.lanlenix.mvpnms.authentication.pki;

import com.lanlenix.core.logging.CoreLogger;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.io.ByteArrayInputStream;
import java.util.Hashtable;

/**
 * Fetches one CRL from a CDP over HTTP, HTTPS, LDAP or LDAPS.
 * <p/>
 * The CdpInfo protocol is one of CdpInfo.VALUE_ZERO..VALUE_THREE = HTTP, HTTPS, LDAP, LDAPS.
 */
class CrlFetcher {

	private static CoreLogger log = new CoreLogger();

	/** Connect and read timeout of one fetch, in ms. */
	private static final int TIMEOUT_MS = 60000;

	private static final String LDAP_CRL_ATTRIBUTE = "certificateRevocationList;binary";

	private CrlFetcher() {
	}

	/**
	 * @return { the X509CRL or null, the error message or null }
	 */
	static Object[] fetch(CdpInfo cdp) {
		// A null CDP or an empty host fails before any URL or LDAP context is built.
		if (cdp == null || cdp.getHost() == null || cdp.getHost().length() == 0) {
			return new Object[]{null, "No CDP host"};
		}
		try {
			byte[] data;
			switch (cdp.getProtocol()) {
				case CdpInfo.VALUE_ZERO:
					data = fetchUrl("http", cdp);
					break;
				case CdpInfo.VALUE_ONE:
					data = fetchUrl("https", cdp);
					break;
				case CdpInfo.VALUE_TWO:
					data = fetchLdap("ldap", cdp);
					break;
				case CdpInfo.VALUE_THREE:
					data = fetchLdap("ldaps", cdp);
					break;
				default:
					return new Object[]{null, "Unknown CDP protocol " + cdp.getProtocol()};
			}
			// An LDAP attribute that is not found gives null, and an empty HTTP body gives length
			// 0; both are reported as an empty CRL rather than as a parser error.
			if (data == null || data.length == 0) {
				return new Object[]{null, "Empty CRL from " + cdp.getHost()};
			}
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509CRL crl = (X509CRL) cf.generateCRL(new ByteArrayInputStream(data));
			// The trace runs only when assertions are enabled.
			assert log.trace("Fetched CRL of " + crl.getIssuerX500Principal() + " from " + cdp.getHost());
			return new Object[]{crl, null};
		} catch (IOException | NamingException | CertificateException | CRLException | RuntimeException e) {
			return new Object[]{null, "CRL fetch from " + cdp.getHost() + " failed: " + e};
		}
	}

	private static byte[] fetchUrl(String scheme, CdpInfo cdp) throws IOException {
		String path = cdp.getPath() == null ? "/" : cdp.getPath();
		String query = cdp.getQuery();
		if (query != null && query.length() > 0) {
			path = path + "?" + query;
		}
		// A port of 0 or less becomes -1, the scheme's default port (80 for http, 443 for https).
		URL url = new URL(scheme, cdp.getHost(), cdp.getPort() > 0 ? cdp.getPort() : -1, path);
		URLConnection con = url.openConnection();
		con.setConnectTimeout(TIMEOUT_MS);
		con.setReadTimeout(TIMEOUT_MS);
		con.setUseCaches(false);
		if (con instanceof HttpURLConnection) {
			int code = ((HttpURLConnection) con).getResponseCode();
			// Only 200 counts; any other status, 204 or 206 included, fails the fetch.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP status " + code + " for " + url);
			}
		}
		try (InputStream in = con.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static byte[] fetchLdap(String scheme, CdpInfo cdp) throws NamingException {
		String dn = cdp.getPath() == null ? "" : cdp.getPath();
		// The DN comes from the URL path without its leading slash and is then %-decoded, e.g.
		// "/cn%3DCA" becomes "cn=CA". URLDecoder also turns "+" into a space.
		if (dn.startsWith("/")) {
			dn = dn.substring(1);
		}
		dn = java.net.URLDecoder.decode(dn, java.nio.charset.StandardCharsets.UTF_8);
		String attribute = LDAP_CRL_ATTRIBUTE;
		String query = cdp.getQuery();
		if (query != null && query.length() > 0) {
			// The LDAP URL query is attributes?scope?filter. Only the first attribute of the first
			// part is used: "certificateRevocationList;binary,x?base" gives
			// "certificateRevocationList;binary". An empty first part keeps the default.
			String first = query.split("\\?", -1)[0];
			if (first.length() > 0) {
				attribute = first.split(",")[0];
			}
		}
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + cdp.getHost() + ":" + cdp.getPort());
		if ("ldaps".equals(scheme)) {
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		// Any version other than 2 asks for LDAPv3.
		env.put("java.naming.ldap.version", String.valueOf(cdp.getLdapVersion() == 2 ? 2 : 3));
		// This makes JNDI return the attribute as byte[] instead of a String, which the cast below
		// relies on.
		env.put("java.naming.ldap.attributes.binary", attribute);
		env.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(TIMEOUT_MS));
		env.put("com.sun.jndi.ldap.read.timeout", String.valueOf(TIMEOUT_MS));
		DirContext ctx = new InitialDirContext(env);
		try {
			Attributes attrs = ctx.getAttributes(dn, new String[]{attribute});
			Attribute a = attrs.get(attribute);
			// The value may come back under the bare name without ";binary", so that name is tried
			// second.
			if (a == null && attribute.endsWith(";binary")) {
				a = attrs.get(attribute.substring(0, attribute.length() - ";binary".length()));
			}
			return a == null ? null : (byte[]) a.get();
		} finally {
			ctx.close();
		}
	}
}
