package com.garlatec.authserver.tool;

import com.lanlenix.core.xml.XmlSigner;
import com.garlatec.authserver.server.AuthenticationService;
import com.garlatec.h2a.util.RuntimeMode;

import java.io.File;

public final class RemoteConfigurationTool {
	
	public static final void main( String[] args ) {
		RuntimeMode.setCurrent(RuntimeMode.AUTH_SERVER);
		writeRemoteConfiguration();
	}	

	/**
	 * Signs RemoteConfiguration.xml in the install path by passing that single path to the signer
	 * as its argument array.
	 */
	public static final void writeRemoteConfiguration() {
		String[] args = new String[1];
		args[0] = AuthenticationService.installPath + File.separator + "RemoteConfiguration" + ".xml";
		XmlSigner.sign(args);
	}
}
