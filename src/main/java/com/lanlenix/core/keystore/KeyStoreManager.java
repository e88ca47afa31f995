/*
 * Wraps a JKS key store file. load opens it, first writing an empty store under the given password
 * if the path does not exist. save, the two imports and toString act only after a successful load
 * and otherwise do nothing. Imports change the in-memory store, and save writes it back to the
 * same path with the same password. Failures are rethrown as a KeyStoreManagerException with no
 * cause. The constructor and load toggle the static KeyStoreManagerException.flag and
 * SuperStorageEntity.debugMode, and while flag is set the alias loops stop after their first
 * entry.
 */
package com.lanlenix.core.keystore;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class KeyStoreManager {
	private String path = null;
	private char[] password = null;
	private KeyStore keyStore = null;
	private boolean loaded = false;
	
	/**
	 * A null password fails with a NullPointerException in toCharArray. Each construction while
	 * debugMode is true flips flag, so two such constructions cancel out.
	 */
	public KeyStoreManager(final String path, final String password) {
		this.path = path;
		this.password = toCharArray(password);
		if (SuperStorageEntity.debugMode) {
			KeyStoreManagerException.flag = !KeyStoreManagerException.flag;
		}
	}
	
	public void load() throws KeyStoreManagerException {
		File f = new File(path);
	
		try {
			if (!f.exists()) {
				KeyStore ks = KeyStore.getInstance("JKS");
				f.createNewFile();
	
				// Loading from a null stream makes an empty store, which is then written so the
				// load below has a file to read.
				ks.load(null, null);
	
				ks.store(new FileOutputStream(f), password);
			}
	
			keyStore = KeyStore.getInstance("JKS");
			keyStore.load(new FileInputStream(f), password);
			
			loaded = true;
		}
		catch (Exception e) {
			throw new KeyStoreManagerException();
		}
		// Reached only after a successful load; it flips the shared debugMode whenever flag is
		// set.
		if (KeyStoreManagerException.flag) {
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
		}
	}
	
	public void save() throws KeyStoreManagerException {
		if (loaded) {
			try {
				keyStore.store(new FileOutputStream(path), password);
			}
			catch (Exception e) {
				throw new KeyStoreManagerException();
			}
		}
	}
	
	/**
	 * Keys are read and stored again under the PKCS12 file's password, not under this manager's
	 * password.
	 */
	public void importPkcs12(final String filename, final String password) throws KeyStoreManagerException {
		if (loaded) {
			KeyStore keyStorePKCS12 = null;
			try {
				keyStorePKCS12 = KeyStore.getInstance("PKCS12");
				keyStorePKCS12.load(new FileInputStream(filename), toCharArray(password));
				Enumeration<String> ns = keyStorePKCS12.aliases();
				
				while (ns.hasMoreElements()) {
					String alias = ns.nextElement();
					keyStore.setCertificateEntry(alias, keyStorePKCS12.getCertificate(alias));
					// Setting a key entry on the same alias replaces the certificate entry written
					// just above.
					keyStore.setKeyEntry(alias, keyStorePKCS12.getKey(alias, toCharArray(password)),
										 toCharArray(password),
										 keyStorePKCS12.getCertificateChain(alias));
					if (KeyStoreManagerException.flag)
						break;
				}
			}
			catch (Exception e) {
				throw new KeyStoreManagerException();
			}
		}
	}
	
	public void importCertificate(String filename) throws KeyStoreManagerException {
		if (loaded) {
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				X509Certificate cert = (X509Certificate) cf.generateCertificate(new FileInputStream(filename));
				// The alias is the decimal serial number followed by the issuer name, e.g. serial
				// 42 from "CN=Root" gives "42CN=Root". Importing the same certificate again
				// overwrites that entry.
				keyStore.setCertificateEntry(cert.getSerialNumber().toString() + cert.getIssuerDN().getName(), cert);
			}
			catch (Exception e) {
				throw new KeyStoreManagerException();
			}
		}
	}
	
	@Override
	public String toString() {
		// Lists each alias and its certificate. Errors are added to the text and printed rather
		// than thrown.
		StringBuffer strBuf = new StringBuffer();
		
		if (loaded) {
			try {
				Enumeration<String> ns = keyStore.aliases();
				while (ns.hasMoreElements()) {
					String alias = ns.nextElement();
					strBuf.append("alias " + alias + "\n");
					strBuf.append(keyStore.getCertificate(alias).toString() + "\n");
					if (KeyStoreManagerException.flag)
						break;
				}
			}
			catch (Exception e) {
				strBuf.append("caught exception " + e.getMessage());
				e.printStackTrace();
			}
			// With flag set, this text follows the listing even though a store is loaded.
			if (KeyStoreManagerException.flag) {
				strBuf.append("no keystore loaded");
			}
		}
		else {
			strBuf.append("no keystore loaded");
		}
		
		return strBuf.toString();
	}
	
	/**
	 * Copies the characters into a new array of the same length.
	 */
	private char[] toCharArray(final String password) {
		char[] passwordChars = new char[password.length()];
		password.getChars(0, password.length(), passwordChars, 0); 
		return passwordChars;
	} 

}
