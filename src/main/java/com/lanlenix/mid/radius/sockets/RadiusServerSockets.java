/*
 * Builds one ChannelConfig per authentication channel, each around its own mechanism handler. Each
 * is configured from the stored node settings and reconfigured whenever storage reports a change
 * to the mechanism server configuration. Configuration also installs the node's server certificate
 * chain and private key into the TLS engine. The single instance is created on the first
 * getInstance call, which also registers it as a configuration listener.
 */
package com.lanlenix.mid.radius.sockets;

import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.radius.dictionary.Dictionary;
import com.lanlenix.core.auth.handlers.eap.TlsEngine;
import com.lanlenix.core.certificate.ServerCertificate;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storageconfiguration.ConfigurationException;
import com.lanlenix.core.storageconfiguration.ConfigurationListener;
import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;
import com.lanlenix.mid.authentication.mechanism.AccountingMechanism;
import com.lanlenix.mid.authentication.mechanism.ChallengeHandler;
import com.lanlenix.mid.authentication.mechanism.MobileTextMechanism;
import com.lanlenix.mid.authentication.mechanism.OathAuthenticationMethod;
import com.lanlenix.mid.authentication.mechanism.PasswordMechanism2;
import com.lanlenix.mid.authentication.mechanism.SynchronizedMechanism;
import com.lanlenix.mid.authentication.mechanism.WebAuthenticationMechanism;
import com.lanlenix.mid.controller.authentication.AuthenticationMechanismServer;
import com.lanlenix.mid.controller.node.AuthenticationServiceNode;

import java.util.Vector;

/**
 * This class starts the Radius Server services which are responsible 
 * for handling MID authentications
 */
public class RadiusServerSockets implements ConfigurationListener
{
	private static CoreLogger log = new CoreLogger();
	private static RadiusServerSockets _instance=null;

	private ChannelConfig _radiusAccountingService;

	private ChannelConfig _challengeService;
	private ChannelConfig _mobileTextService;
	private ChannelConfig _passwordService;
	private ChannelConfig _synchronizedService;
	private ChannelConfig _webService;
	private ChannelConfig _oathService;

	private RadiusServerSockets()
	{
		log.messageSink.info("Starting RADIUS server sockets");
		Dictionary.getDefault(); // initialize the dictionary

		new Packet(1); // forces Packet initialization
		WebAuthenticationMechanism.generateKeys(); // the Web channel's session RSA key and its 9471/1 block

		// Every channel must exist before applyConfiguration, which calls configure on each of
		// them.
		_challengeService			= new ChannelConfig(new ChallengeHandler());
		_mobileTextService			= new ChannelConfig(new MobileTextMechanism());
		_passwordService			= new ChannelConfig(new PasswordMechanism2());
		_synchronizedService		= new ChannelConfig(new SynchronizedMechanism());
		_webService					= new ChannelConfig(new WebAuthenticationMechanism());
		_radiusAccountingService	= new ChannelConfig(new AccountingMechanism());
		_oathService				= new ChannelConfig(new OathAuthenticationMethod());
		
		// At startup the errors list is never read afterwards, so configure problems do not become
		// an exception here, unlike in reload.
		applyConfiguration(new Vector());

		// Registering last means a change notification can reach reload only once every channel
		// field is set.
		StorageConfiguration.getInstance().addListener(this, AuthenticationMechanismServer.class);
	}//end constructor
	
	public ChannelConfig getChallengeService(){return _challengeService;}
	
	public ChannelConfig getMobileTextService(){return _mobileTextService;}
	
	public ChannelConfig getPasswordService(){return _passwordService;}
	
	public ChannelConfig getSynchronizedService(){return _synchronizedService;}
	
	public ChannelConfig getOathService(){return _oathService;}
	
	public ChannelConfig getWebService(){return _webService;}
	
	public ChannelConfig getRadiusAccountingService(){return _radiusAccountingService;}

	public static RadiusServerSockets getInstance()
	{
		if(_instance==null)
		{
			_instance = new RadiusServerSockets();
		}
		return _instance;
	}

	@Override
	public void reload() throws ConfigurationException
	{
		log.messageSink.notice("Configuration has changed. Reconfiguring RADIUS Sockets");
		Vector errors = new Vector();
		try{
			applyConfiguration(errors);
			// Any problem the configure calls append to errors makes reload throw one
			// ConfigurationException carrying the whole list.
			if(errors.size()>0){throw new ConfigurationException(errors);}
		}
		catch(ConfigurationException e){throw e;}
	}

	private void applyConfiguration(Vector errors)
	{
		try{
			AuthenticationServiceNode node = new AuthenticationServiceNode();
			node.setParent(NodeManager.getCurrent());
			node.load();
			
			// Each channel is configured from the service entry under its name on the current
			// node, in this fixed order, and all of them share one errors list.
			_challengeService.configure(node.getService("challenge"),errors);
			_mobileTextService.configure(node.getService("mobileText"),errors);
			_passwordService.configure(node.getService("password"),errors);
			_synchronizedService.configure(node.getService("synchronized"),errors);
			_oathService.configure(node.getService("oath"),errors);
			_webService.configure(node.getService("web"),errors);
			_radiusAccountingService.configure(node.getService("radiusAccounting"),errors);
		
		
			try{
				// Certificate problems are only logged, never added to errors, so they cannot make
				// reload throw.
				ServerCertificate serverCert = node.getServerCertificate();
				try{
					// With no certificate, the method returns without touching the TLS engine, and
					// a private key is installed only when one is present.
					if(serverCert==null){return;}
					else{
						TlsEngine.setCertificates(serverCert.getCertificateChain());
						if(serverCert.getPrivateKey()!=null){
							TlsEngine.setPrivateKey(serverCert.getPrivateKey().getRSAPrivateKey());	
						}					
					}
				}catch(Exception e){throw e;}				
			}catch(Exception e){log.messageSink.error("Problem setting server certificate/private key for TLS authentication, error {0}",e.getMessage());}
		}catch(StorageException se)
		{
			// error code 3: no stored configuration
			if(se.getErrorCode()==3)
			{
				// When nothing is stored and debugLevel is 0, only this info line is logged; at
				// any other debug level the error line below follows as well.
				log.messageSink.info("Have no configuration for RADIUS Sockets, will skip setup.");
				if(SessionContext.debugLevel==0){return;}
			}
			// Storage failures are logged rather than added to errors, so reload does not throw
			// for them.
			log.messageSink.error("Problem reading configuration during Configuration Reload for RADIUS Sockets, error {0}",se.getMessage());
		}
	}//end method

	@Override
	public void configurationChanged(ListenerBinding binding) throws ConfigurationException
	{
		// Every change notification triggers a full reload, whatever the binding.
		reload();
	}//end method

}//end class RadiusServerSockets
