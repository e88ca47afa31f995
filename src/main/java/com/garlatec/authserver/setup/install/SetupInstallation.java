/*
 * Installation subclass for the directory server setup that reports BuildInformation.getCurrent()
 * as its build information; the boolean overload ignores its argument and delegates to it.
 */
package com.garlatec.authserver.setup.install;

import java.io.File;

import org.opends.quicksetup.ApplicationException;
import org.opends.quicksetup.BuildInformation;
import org.opends.quicksetup.Installation;

final class SetupInstallation extends Installation {

	
	public SetupInstallation(String path, String instancePath) {
		
		super(path, instancePath);
	}
	
	public SetupInstallation(File file, File instancePath) {
		
		super(file, instancePath);
	}
	
	@Override
	public final BuildInformation getBuildInformation() throws ApplicationException {

		return BuildInformation.getCurrent();
	}
	
	public final BuildInformation getBuildInformation( boolean unused) throws ApplicationException {

		return getBuildInformation();
	}
}
