package com.garlatec.authserver.tool;

import com.lanlenix.core.storageconfiguration.ConfigurationRegistry;
import com.lanlenix.core.xml.XmlSigner;
import com.garlatec.h2a.util.RuntimeMode;

public final class RemoteConfigurationTool {
	
	public static final void main( String[] args ) {
		RuntimeMode.setCurrent(RuntimeMode.AUTH_SERVER);
		writeRemoteConfiguration();
	}	

	/**
	 * Signs the stored configuration the service reads (data/RemoteConfiguration.xml, or the file
	 * com.lanlenix.core.configuration.remotefile names) by passing that single path to the signer
	 * as its argument array.
	 */
	public static final void writeRemoteConfiguration() {
		String[] args = new String[1];
		args[0] = ConfigurationRegistry.getRootPath();
		XmlSigner.sign(args);
	}
}
