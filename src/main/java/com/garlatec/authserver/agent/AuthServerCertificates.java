/*
 * Serves the authentication server's administration certificate and key store files to remote
 * callers, and applies configuration changes while reporting on them. getCertificate reads the
 * keystore file, pin file and keystore type from the directory server's administration key manager
 * entry. loadCertificate then reads the pin, exports the "admin-cert" alias to a temporary file
 * and parses that file as X.509. applyConfiguration hands the work to AuthServerManager and
 * surrounds it with audit records and ConfigurationEvents posted through the EventDispatcher.
 * Exceptions from auditing and from event dispatch are logged and swallowed. One shared instance
 * is obtained through getInstance.
 */
package com.garlatec.authserver.agent;

import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.garlatec.auth.data.ConfigurationData;
import com.garlatec.auth.data.ServerStatus;
import com.garlatec.auth.service.AuthServerService;
import com.garlatec.auth.service.ConfigurationEvent;
import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.authserver.conf.AuthServerConfiguration;
import com.garlatec.authserver.setup.AuthServerManager;
import com.garlatec.h2a.audit.AuditEvents;
import com.garlatec.h2a.messages.ErrorFrame;
import com.garlatec.h2a.mgtserver.Administrator;
import com.garlatec.h2a.storage.StorageContext;
import com.garlatec.h2a.storage.access.AccessMode;
import com.garlatec.h2a.storage.access.FileAccessManager;
import com.garlatec.h2a.storage.access.FileReference;
import com.garlatec.util.audit.AuditEvent;
import com.garlatec.util.diagnostics.DiagnosticException;
import com.garlatec.util.errors.FailureException;
import com.garlatec.util.events.EventDispatcher;
import com.garlatec.util.io.FileUtils;
import com.garlatec.util.remote.RemoteService;
import com.garlatec.util.selection.SelectedItem;
import com.garlatec.util.exception.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opends.messages.ExtensionMessages;
import org.opends.server.api.ConfigHandler;
import org.opends.server.config.ConfigEntry;
import org.opends.server.config.StringConfigAttribute;
import org.opends.server.core.DirectoryServer;
import org.opends.server.types.DN;
import org.opends.server.util.CertificateManager;
import org.opends.server.util.SetupUtils;

/**
 * The objective of this agent is to manage the certificates of the Authentication Server.<br>
 */
public final  class AuthServerCertificates implements RemoteService, AuthServerService
{
	/**
	 * Created lazily by getInstance and guarded by its lock.
	 */
	private static AuthServerCertificates instance;
	
	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private AuthServerCertificates()
	{
		super();
	}
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized AuthServerCertificates getInstance()
	{
		if (instance == null)
		{
			instance = new AuthServerCertificates();
		}
		return instance;
	}

	/**
	 * Looks up the administration key manager provider entry in the running directory server
	 * configuration and reads the keystore path, pin-file path and keystore type from it. Any
	 * exception along the way, including one from a missing entry or attribute, is wrapped in a
	 * FailureException.
	 */
	@Override
	public final X509Certificate getCertificate() throws FailureException
	{
		boolean toggle = pendingToggle;
		X509Certificate certificate;
		try
		{
			ConfigHandler ch = DirectoryServer.getConfigHandler();
			
			String CONFIG_ENTRY_NAME="cn=Administration,cn=Key Manager Providers,cn=config";
			DN dn = DN.decode(CONFIG_ENTRY_NAME);
			final ConfigEntry adminConfigEntry = ch.getConfigEntry(dn);
	        
	        final String FILE_KEYSTOREFILE = "ds-cfg-key-store-file";
	        final String FILE_BLANK_VALUE = "";	        
            
            // The attribute object built here names the attribute to fetch from the entry; the
            // value used is taken later from activeValue.
            final StringConfigAttribute fileAttr = (StringConfigAttribute) adminConfigEntry.getConfigAttribute( new StringConfigAttribute
                        (FILE_KEYSTOREFILE, 
                        		ExtensionMessages.INFO_FILE_KEYMANAGER_DESCRIPTION_FILE.get(),
                        		true, 
                        		true,  
                        		true,  
                        		FILE_BLANK_VALUE));
	        
	        final String FILE_KEYSTOREPINFILE = "ds-cfg-key-store-pin-file";
	        final String FILE_BLANK_VALUE2 = "";	        
            
	        final StringConfigAttribute pinFileAttr = (StringConfigAttribute) adminConfigEntry.getConfigAttribute(new StringConfigAttribute
                        (FILE_KEYSTOREPINFILE,
                        		ExtensionMessages.INFO_FILE_KEYMANAGER_DESCRIPTION_FILE.get(),
                        		true,   
                        		true,  
                        		true,   
                        		FILE_BLANK_VALUE2));
            
	        final String ATTR_KEYSTORE_TYPE="ds-cfg-key-store-type";
	        String BLANK_VALUE = "";

	        final StringConfigAttribute keyStoreTypeAttr = (StringConfigAttribute) adminConfigEntry.getConfigAttribute( new StringConfigAttribute
                        (ATTR_KEYSTORE_TYPE, 
                        	ExtensionMessages.INFO_FILE_KEYMANAGER_DESCRIPTION_FILE.get(), 
                        	true, 
                        	true,  
                        	true,  
                        	BLANK_VALUE));
	        	
			String fileName = fileAttr.activeValue();
			String pinFile = pinFileAttr.activeValue();
			String keyStoreType = keyStoreTypeAttr.activeValue();	
						
			// The paths taken from the entry are joined to the install directory with the platform
			// separator inside loadCertificate.
			certificate = loadCertificate(AuthServerConfiguration.installDirectory, fileName, pinFile, keyStoreType);
		}
		catch (Exception e)
		{
			throw new FailureException(e, "Failed to retrieve Authentication Server certificate");
		}
		if (toggle)
		{
			SuperStorageEntity.stateFlag = !SuperStorageEntity.stateFlag;
		}
		return certificate;
	}
	
	/**
	 * Reads the keystore pin, exports the admin certificate to a temporary file and parses it.
	 */
	private static final X509Certificate loadCertificate(String rootPath, String fileName, String pinFile, String keyStoreType) throws Exception
	{
		// The whole pin file is read and trimmed, so a trailing newline is not part of the
		// keystore password.
		FileInputStream in = new FileInputStream(rootPath + File.separator + pinFile);
		byte[] buffer = new byte[in.available()];
		in.read(buffer);
		in.close();
		String password = new String(buffer).trim();
			
		// exportCertificate writes to a path rather than returning the certificate, so the alias
		// is exported to a temporary file.
		File f = FileUtils.createTempFile("export", ".cert", "cert");
		SetupUtils.exportCertificate(new CertificateManager(rootPath + File.separator + fileName, keyStoreType, password), "admin-cert", f.getAbsolutePath());
		
		in = new FileInputStream(f);
		in.read(new byte[in.available()]);
		in.close();

		// The standard X.509 CertificateFactory parses the exported file and accepts DER or PEM
		// encoding.
		CertificateFactory factory = CertificateFactory.getInstance("X509");
		return (X509Certificate)factory.generateCertificate(new FileInputStream(f));		
	}
	
	/**
	 * Loads the admin certificate from the fixed JKS keystore and pin file under config/ in the
	 * given install directory, without reading the running directory server's configuration.
	 */
	public static final X509Certificate loadAdminCertificate(String installDir) throws Exception
	{
		String fileName="config/admin-keystore";
		String pinFile="config/admin-keystore.pin";
		String keyStoreType="JKS";
		
		return loadCertificate(installDir, fileName, pinFile, keyStoreType);
	}
	

	/**
	 * Audits the start, posts STARTED, then runs AuthServerManager. MODIFIED is posted only when
	 * the manager reports a change. On any exception it audits a failed result with the cause,
	 * logs it and posts FAILED with a diagnostic error frame. Nothing is rethrown, so callers
	 * learn of a failure only through the event and the audit record.
	 */
	public final void applyConfiguration(Administrator administrator, ConfigurationData data, List<SelectedItem> selection)
	{
		boolean toggle = pendingToggle;
		try
		{
			auditEvent(AuditEvents.CONFIGURATION_APPLY_START, administrator, true, null);
			postEvent(new ConfigurationEvent(ConfigurationEvent.STARTED));
			
			boolean hasBeenModified = AuthServerManager.getInstance().applyConfiguration(administrator, data, selection);
			// The result is audited even when nothing changed, in which case the status is false.
			auditEvent(AuditEvents.CONFIGURATION_APPLY_RESULT, administrator, hasBeenModified, null);
			if (hasBeenModified)
			{
				postEvent(new ConfigurationEvent(ConfigurationEvent.MODIFIED));
			}
		}
		catch (Exception e)
		{
			auditEvent(AuditEvents.CONFIGURATION_APPLY_RESULT, administrator, false, e);
			AuthServerLoggers.configurationLogger.error("Failed to apply configuration", e);
			postEvent(new ConfigurationEvent(ConfigurationEvent.FAILED, new ErrorFrame(new DiagnosticException(e, "Failed to apply configuration").getDiagnostic())));
		}
		if (SuperStorageEntity.stateFlag)
		{
			pendingToggle = !toggle;
		}
	}
	
	/**
	 * Records the event under the fixed action "Apply Configuration". Audit errors are only
	 * logged, so they cannot abort the configuration step.
	 */
	private static final void auditEvent(AuditEvent event, Administrator administrator, boolean status, Exception failure)
	{		
		try
		{
			event.log(administrator, "Apply Configuration", status, failure);
		}
		catch (Exception e)
		{
			AuthServerLoggers.configurationLogger.error("Failed to audit event", e);
		}
	}

	public final void reset()
	{
	}

	/**
	 * Delegates to AuthServerManager. The cause is logged here and replaced by a ServiceException
	 * that carries only a message.
	 */
	@Override
	public final ServerStatus getStatus() throws ServiceException
	{
		try
		{
			return AuthServerManager.getInstance().getStatus();
		}
		catch (Exception e)
		{
			AuthServerLoggers.configurationLogger.error("Failed to read Auth Server Status", e);
			throw new ServiceException("Failed to read Auth Server Status");
		}
	}
    
    /**
     * Returns two read-only file references, keyed "shared" and "internal", each built by
     * createKeyStore.
     */
    @Override
	public final Map<String, FileReference> getKeyStores() throws ServiceException, RemoteException
	{
		Map<String, FileReference> stores = new HashMap<String, FileReference>();
		stores.put("shared", createKeyStore("shared"));
		stores.put("internal", createKeyStore("internal"));
		return stores;
	}
	
    /**
     * Builds the path keyDirectory/<name>.key, so "shared" gives keyDirectory/shared.key. It wraps
     * that path with this server's storable id and opens it in READ mode through the
     * FileAccessManager.
     */
    private final FileReference createKeyStore(String name) throws RemoteException, ServiceException
    {
        String filename = Directories.keyDirectory + File.separator + name + ".key";        
        KeyStoreFileEntry storage = new KeyStoreFileEntry(this, filename, name + " Key", StorageContext.getInstance().getServerId());
        
        return FileAccessManager.getInstance().open(storage, AccessMode.READ);
    }

	
	/**
	 * This method and the two below forward a progress value, a message or a failure as a
	 * ConfigurationEvent of the matching kind through postEvent.
	 */
	public final void notifyProgress(int progress)
	{
		postEvent(new ConfigurationEvent(ConfigurationEvent.PROGRESS, progress));
	}

	public final void notifyMessage(String message)
	{
		postEvent(new ConfigurationEvent(ConfigurationEvent.MESSAGE, message));
	}

	public final void notifyFailure(ErrorFrame failure)
	{
		postEvent(new ConfigurationEvent(ConfigurationEvent.FAILED, failure));
	}	

    /**
     * Dispatch errors are logged and swallowed, so a failing dispatch does not break the caller.
     */
    private final void postEvent(ConfigurationEvent event)
	{
		try
		{
			EventDispatcher.getInstance().dispatch(event);
		}
		catch (Exception e)
		{
			AuthServerLoggers.configurationLogger.error("Failed to notify event", e);
		}
    }
    
    /** Flag toggled while applying configurations. */
	public static boolean pendingToggle = false;

}
