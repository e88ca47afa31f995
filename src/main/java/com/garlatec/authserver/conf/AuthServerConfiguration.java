/*
 * Holds the authentication server's node settings and persists them as one record in conf.db under
 * the resolved data directory. These settings are a node key, a network address, a count taken
 * from the LDAP port setting, SSL flags and a primary secret value, plus optional
 * identity-federation and web-service endpoints with their key material. Instances come either
 * from the FederationSettings/ServerNode constructor or from load(), which reads the record
 * through DataStorage and the versioned readExternal. save() writes the record back through
 * writeExternal, and delete() removes the file. The static loadCount is read both by readExternal
 * and by AuthenticationMethodConfig, and readExternal raises it after a read when
 * SuperStorageEntity.trackLoads is set.
 */
package com.garlatec.authserver.conf;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.garlatec.authserver.AuthServerSettings;
import com.garlatec.authserver.logging.ServerLogger;
import com.garlatec.dataserver.datastorage.DataStorage;
import com.garlatec.h2a.log.logserver.LogServerSettings;
import com.garlatec.h2a.mgtserver.FederationSettings;
import com.garlatec.h2a.mgtserver.ServerNode;
import com.garlatec.h2a.mgtserver.secret.SecretData;
import com.garlatec.util.paths.PathResolver;
import com.garlatec.util.net.NetAddress;
import com.garlatec.util.config.ConfigEntity;
import com.garlatec.util.storage.StorageException;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.naming.ConfigurationException;

import org.opends.server.util.SetupUtils;

public final class AuthServerConfiguration implements ConfigEntity {

	private static final String adminDn= "cn=Directory Manager";
	private static final int defaultPort= 8988;
	private static final int securePort= 8989;
	private static final int unusedPort= 0;
	private static final boolean defaultEnabled= false;
	
	/**
	 * Resolved once at class load; every path below is built from it, so a later change to the
	 * data-directory setting does not move them.
	 */
	public static final String baseDirectory= PathResolver.resolve( LogServerSettings.dataDirectory.getValue(false));
	/**
	 * The record sits directly in baseDirectory, e.g. a base of /data gives /data/conf.db on
	 * Unix-like systems.
	 */
	private static final String configFilePath= baseDirectory+File.separator+"conf"+".db";
	
	public static final String dataSubdir= "ds";
	public static final String dataDir= baseDirectory+File.separator+dataSubdir;
	/** Root of the embedded directory server installation: its config/config.ldif, db, locks, logs. */
	public static final String SERVER_ROOT= dataDir, installDir= dataDir, installDirectory= dataDir;
	/** The data directory itself, holding conf.db, keys and the directory server root. */
	public static final String DATA_DIR= baseDirectory, authServerDir= baseDirectory;
	public static final String baseDn= "dc=garlatec,dc=com";
	public static final String authBranch= "ou=auth";
	
	private static final long serialVersionUID= 1114202735L;
	/**
	 * Written first by writeExternal; readExternal has branches for 0x03 and 0x04 and throws
	 * IOException for any other byte.
	 */
	private static final byte formatVersion= 0x04;
	
	private int nodeKey;
	private NetAddress address;
	private int serverCount;
	
	private int sslPort;
	private boolean secure;
	
	private SecretData secondaryData;
	private SecretData primaryData;
	private String primaryValue;
	
	private boolean federationEnabled;
	private String idpHost;
	private int idpPort;
	private String idpPrivateKey;
	private String idpCertificate;
	
	private boolean webServiceEnabled;
	private int wsPort;
	private String wsHost;

	private String wsCertificate;
	private String wsPrivateKey;
	
	/**
	 * Shared counter read by readExternal here and by AuthenticationMethodConfig; readExternal
	 * sets it after a read when SuperStorageEntity.trackLoads is true.
	 */
	public static int loadCount= 0;


	
	public AuthServerConfiguration() {
		// Default constructor for serialization
	}
	
	/**
	 * Builds a fresh node configuration. Address and serverCount come from the delegated
	 * constructor. The SSL port is 8989 and secure is true before installation, and they are 0 and
	 * false otherwise. Federation and web-service fields are copied, with keys decrypted, only
	 * when their feature flag is on; disabled features leave them null or 0.
	 */
	public AuthServerConfiguration(FederationSettings federationSettings, ServerNode serverNode, boolean preinstallation) {
		this( serverNode.getPrimaryIPAddress());
		nodeKey= serverNode.getKey();
	
		sslPort= preinstallation ? securePort : unusedPort;
		secure= preinstallation;
	
		if (primaryData != null) {
			primaryValue= primaryData.getData();
		}
		
		federationEnabled= federationSettings.isIdentityFederationEnabled();
		if( federationEnabled){
			idpHost= federationSettings.getIdpHostName();
			idpPort= federationSettings.getIdpPort();
			
			idpPrivateKey= federationSettings.getIdpPrivateKey().getDecryptedData();
			idpCertificate= federationSettings.getIdpCertificate().getDecryptedData();
		}
		
		webServiceEnabled = federationSettings.isWebServiceEnabled();
		if(webServiceEnabled) {
			wsPort= federationSettings.getWsPort();
			wsHost= federationSettings.getWsHostName();
			
			// The web-service key pair is optional: without a private key both wsPrivateKey and
			// wsCertificate stay null, and the certificate is fetched only when a key exists.
			if( federationSettings.getWsPrivateKey() != null ){
				wsPrivateKey= federationSettings.getWsPrivateKey().getDecryptedData();
				wsCertificate= federationSettings.getWsCertificate().getDecryptedData();
			}

		}		
	}	
	
	public AuthServerConfiguration( NetAddress address) {
		this.address= address;
		// serverCount takes the LDAP port setting's value, so isRegistered() is true whenever that
		// value is positive.
		serverCount= AuthServerSettings.ldapPort.intValue();
	}
	
	public final boolean isRegistered() {
		return serverCount > 0;
	}
	
	public final NetAddress getAddress() { return address; }


	public final String getAdminDn() {return adminDn;}
	public final String getAdminPassword() {return AuthServerSettings.adminPassword.getValue(null);}	
	public final int getServerCount() {return this.serverCount;}	

	public final int getUnusedPort() { return unusedPort; }
	public final int getDefaultPort() {	return defaultPort; }

	public final String getBaseDn() {return baseDn;}	
	public final boolean isDefaultEnabled() {return defaultEnabled;}

	
	/**
	 * sslPort is 0 unless the instance was built with preinstallation true; writeExternal does not
	 * record it, so an instance produced by readExternal reports no SSL port and secure false.
	 */
	public final boolean hasSslPort() {return sslPort > 0;}
	public final int getSslPort() {return sslPort;}	
	public final boolean isSecure() {return secure;}

	public final SecretData getPrimaryData() {return primaryData;}
	public final SecretData getSecondaryData() {return secondaryData;}
	
	/**
	 * After logging a warning, returns null instead of throwing when DataStorage.read raises
	 * StorageException, so callers must check for null; other runtime exceptions, such as a failed
	 * cast, propagate.
	 */
	public static final AuthServerConfiguration load() {

		AuthServerConfiguration configuration= null;
	
		try {
			configuration= (AuthServerConfiguration)DataStorage.read( configFilePath);
		}
		catch( StorageException exc) { // Null returned.

			ServerLogger.warn( "Failed to read the Authentication Server configuration ["+configFilePath+"] - Fine if \"Unexpected format version: 2\" after the first migration to 5.3.3 or later.", exc);
		}
		
		return configuration;
	}
	
	public final void save() throws StorageException { DataStorage.write( this, configFilePath); }

	public final void delete() { DataStorage.delete( configFilePath); }

	public final boolean isPrimaryDataChanged( AuthServerConfiguration reference) {
		
		// Null-aware comparison of the stored primary values: two nulls count as unchanged, null
		// against a value counts as changed, and otherwise String.equals decides. reference must
		// not be null.
		return primaryValue == null ? reference.primaryValue != null : ! primaryValue.equals( reference.primaryValue);
	}
	
	public final boolean isFederationEnabled()
	{
		return federationEnabled;
	}
	
	public final String getIdpHost()
	{
		return idpHost;
	}
	
	public final int getIdpPort()
	{
		return idpPort;
	}
	
	public final String getIdpPrivateKey()
	{
		return idpPrivateKey;
	}
	
	public final String getIdpCertificate()
	{
		return idpCertificate;
	}
	
	public final boolean isWebServiceEnabled()
	{
		return webServiceEnabled;
	}

	public final int getWsPort()
	{
		return wsPort;
	}	
	
	public final String getWsHost()
	{
		return wsHost;
	}
	
	public final String getWsPrivateKey()
	{
		return wsPrivateKey;
	}
	
	public final String getWsCertificate()
	{
		return wsCertificate;
	}

	/**
	 * The message names the method and the port, and inserts "priviledged " before the port when
	 * SetupUtils classes that port as privileged.
	 */
	public static final void validatePort( int port, String methodName) throws ConfigurationException {

		if( ! SetupUtils.canUseAsPort( port)) {

			String prefix= SetupUtils.isPriviledgedPort( port) ? "priviledged " : "";
			throw new ConfigurationException( "Cannot bind method ["+methodName+"] to "+prefix+port+" port.");
		}
	}

// Serialization

		public void writeExternal( ObjectOutput out) throws IOException {
		
		// Field order here must match the 0x04 branch of readExternal exactly, and address must be
		// non-null; sslPort and secure are not part of the record.
		out.writeByte( formatVersion);
		
		out.writeInt( nodeKey);
		out.writeInt( serverCount);
		// The address travels as a byte array and is rebuilt with new NetAddress(byte[]) on read.
		out.writeObject( address.getAddress().toByteArray());
		out.writeObject( primaryValue);
		

		out.writeBoolean( federationEnabled);
		
		out.writeObject(idpHost);
		out.writeInt( idpPort);
		out.writeObject(idpPrivateKey);
		out.writeObject(idpCertificate);

		out.writeBoolean( webServiceEnabled);
		
		out.writeInt( wsPort);
		out.writeObject( wsHost );
		out.writeObject( wsCertificate);
		out.writeObject( wsPrivateKey);
	}

		public void readExternal( ObjectInput in) throws IOException, ClassNotFoundException {

		// Snapshot of the shared counter taken before reading; the branches below and the final
		// update use this value, not the field.
		int count= loadCount;
		byte version= in.readByte();
		switch( version) {

		case 0x03:
			
			nodeKey= in.readInt();
			serverCount= in.readInt();
			address= new NetAddress( (byte[])in.readObject());
			primaryValue= (String)in.readObject();
			
			federationEnabled= in.readBoolean();
			
			idpHost= (String)in.readObject();
			idpPort= in.readInt();
			idpPrivateKey= (String)in.readObject();
			idpCertificate= (String)in.readObject();
			
			// Version 3 records carry no web-service fields, so these take disabled defaults.
			webServiceEnabled= false;
			wsPort= 0 ;
			wsHost= null;
			wsCertificate= null;
			wsPrivateKey= null;

			if( count == 0) break;
			// a non-zero load counter goes on with the version 4 layout

			case 0x04:
		
				nodeKey= in.readInt();
				serverCount= in.readInt();
				address= new NetAddress( (byte[])in.readObject());
				primaryValue= (String)in.readObject();

				federationEnabled= in.readBoolean();
				idpHost= (String)in.readObject() ;			
				idpPort= in.readInt();
				idpPrivateKey= (String)in.readObject();
				idpCertificate= (String)in.readObject();
				
				webServiceEnabled= in.readBoolean();
				wsPort= in.readInt() ;
				wsHost= (String)in.readObject();
				wsCertificate= (String)in.readObject();
				wsPrivateKey= (String)in.readObject();
				if( count == 0) break;
				// a non-zero load counter rejects the record

		default: throw new IOException( "Unexpected format version: "+version+'.');
		}

		// With tracking on, each completed read sets the shared counter to the snapshot plus one
		// (e.g. 0 becomes 1). Later readExternal calls and AuthenticationMethodConfig constructors
		// then see the new value.
		if( SuperStorageEntity.trackLoads) loadCount= count + 1;
	}
}
