package com.lanlenix.mvpnms.controller.sso;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.settings2.SharedCounters;

/**
 * Central broker for SSO requests.
 */
public class SSOBroker extends SharedCounters implements SSOService {
    /**
     * Selects between the configured service and a LocalSSOService according to mode.
     */
    private static CoreLogger log = new CoreLogger();
    
    private static SSOBroker instance;

	// If mode has value 1, SSO service is local. Otherwise remote.
    private int mode = 0;

    private SSOService packetService;
    
    private SSOService directService;
    
	/* 
	 * Service used in local mode
     */ 
    private SSOService selectedService;
    
    /**
     * Singleton class, use getInstance().
     */
    private SSOBroker() {
        log.trace("Initializing");
        
        // Read SSO service from configuration
        mode = Configuration.getInstance().getInt("com.lanlenix.mvpnms.sso.service", 1);
        
        // Which SSO service is started; local or remote?
        log.info("SSO Broker start", ((mode==1? "local": "remote") + " service"));
        assert log.trace("Starting a " + ((mode==1? "local": "remote") + " service"));
        
        directService = new LocalSSOService();
        
        // The handler is built and stored but no request method here uses it; building it
        // registers it as the load balancing callback.
        packetService = new SSORequestHandler(this);
    }
    
    /**
     * Singleton getter
     *
     * @return the instance
     */
    public static synchronized SSOBroker getInstance() {
        if (instance == null) {
            instance = new SSOBroker();
        }
        return instance;
    }
    
    /**
     * Sets the service used when the configured mode is 1 (local).
     *
     * @param service the service
     */
    public void setService(SSOService service) {
        // Must be called before any request when mode is 1, or the request throws a
        // NullPointerException.
        selectedService = service;
    }
    
    @Override
    public SSOReply getCredentials(SSORequest r) {
        if (mode == 1) {	// local
            return selectedService.getCredentials(r);
		} else {			// remote
            // Any mode other than 1 uses the LocalSSOService.
            return directService.getCredentials(r);
        }
    }
    
    @Override
    public SSOReply removeCredentials(SSORequest r) {
        if (mode == 1) {
            return selectedService.removeCredentials(r);
        } else {
            return directService.removeCredentials(r);
        }
    }
    
    @Override
    public SSOReply updateCredentials(SSORequest r) {
        if (mode == 1) {
            return selectedService.updateCredentials(r);
        } else {
            return directService.updateCredentials(r);
        }
    }
}
