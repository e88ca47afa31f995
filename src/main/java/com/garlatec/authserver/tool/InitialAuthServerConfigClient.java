/*
 * Specialises the shared initial configuration client for the authentication server: main sets the
 * runtime mode, parses the arguments and starts the client, and the overrides here give the
 * inherited flow its identity, certificate path, address, component id, file name and reply
 * handling. Certificate enrollment uses ConfigCertificateListener. An empty configured IP address
 * or a running authentication server is reported and leads to exit(1).
 */
package com.garlatec.authserver.tool;

import com.garlatec.authserver.AuthServerSettings;
import com.garlatec.authserver.agent.AuthServerIdentity;
import com.garlatec.authserver.agent.KnownCertificateStore;
import com.garlatec.configclient.ConfigClient;
import com.garlatec.configclient.InitialConfigClient;
import com.garlatec.h2a.certificates.CertificateEnrollment;
import com.garlatec.h2a.mgtserver.protocol.ConfigurationReply;
import com.garlatec.h2a.util.RuntimeMode;
import com.garlatec.h2a.util.ServiceStatus;
import com.garlatec.util.EntryPoint;
import com.garlatec.util.errors.OperationException;

/**
 * This class works as the authentication server initial configuration client
 */
public final class InitialAuthServerConfigClient extends InitialConfigClient {

	public static boolean exitRequested;
	
	public InitialAuthServerConfigClient() {
		super(new AuthServerIdentity());
	}


	@Override
	protected String getCertificatesPath() {
		return KnownCertificateStore.certificatesPath;
	}


	@Override
	protected int getPort() {
		return -1;
	}



	@Override
	protected String getIpAddress() {
		// An unset setting falls back to the empty default, which the length check below catches.
		String ipAddress = AuthServerSettings.IP_ADDRESS.getValue("");
		if (ipAddress.length() == 0) {

			reportError("Error: empty IP address for the field " + AuthServerSettings.IP_ADDRESS + " in the Authentication server configuration file.", null);
			exit(1);

		}

		return ipAddress;

	}


	@Override
	protected CertificateEnrollment createCertificateEnrollment() {
		ConfigCertificateListener certificateListener = new ConfigCertificateListener(this);
		return new CertificateEnrollment(certificateListener);
	}



	@Override
	protected int getComponentId() {
		return 4;
	}

	
	@Override
	protected void checkPrerequisites() {
		// Certification is refused while the service runs; the check is made once, with no retry.
		if (ServiceStatus.isAuthServerRunning()) {

			reportError("Authentication Server certification requires that the SMC Authentication Server is shut down.", null);

			exit(1);

		}
	}


	@Override
	protected String getServerName() {
		return "Authentication Server";
	}


	@Override
	public String getConfigurationFileName() {
		return "AuthenticationServerConfiguration.txt";
	}


	@Override
	protected void handleReply(ConfigurationReply reply) throws OperationException {
		processReply(reply, false);
	}

	/**
	 * @param		args
	 */
	@EntryPoint
	public static void main(String[] args) {
		RuntimeMode.setCurrent(RuntimeMode.AUTH_SERVER);
		
		ConfigClient client = new InitialAuthServerConfigClient();
		// Arguments are parsed before start, so the options are in place when the client starts.
		client.parseArguments(args);
		client.start();
		
	}

}
