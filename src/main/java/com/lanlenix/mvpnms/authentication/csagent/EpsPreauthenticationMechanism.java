/*
 * Keeps the pre-scan mechanism registered but no longer authenticates with it. initialize accepts
 * any configuration and returns true. Each authenticate2 call logs a warning and an error that
 * pre-scan methods are replaced by Global Access Rules, then returns null.
 */
package com.lanlenix.mvpnms.authentication.csagent;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.MechanismHandler;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;
import com.lanlenix.xpi.assess.ServerSettings;
import com.lanlenix.xpi.plugin.PolicyUpdater;

public class EpsPreauthenticationMechanism implements MechanismHandler {
    protected PolicyUpdater mConfigurationManager = null;
    protected ServerSettings mServerSettings;
    /**
     * Static, so the logger is replaced each time an instance is constructed.
     */
    protected static CoreLogger sLogger;
    protected UsernameLockingService mHandler;
    protected MechanismInfo mAuthMechConf = null;
    protected EpsHelper mHelper;
    
    public EpsPreauthenticationMechanism() {
        sLogger = new CoreLogger();
    }
    
    @Override
    public boolean initialize(final MechanismInfo authMechConf, final UsernameLockingService handler) {
        return true;        
    }

    /**
     * Ignores the request entirely; the null return is what the other mechanisms return when they
     * cannot handle a request.
     */
    @Override
    public AuthenticationReply authenticate2(AuthenticationRequest incomingRequest) {
        
        sLogger.messageSink.warning("LanleNix 4.5 do not support pre-scan methods. Pre-scan rules is replaced by Global Access Rules. The system must be re-configurered in the LanleNix Administrator.");
        sLogger.messageSink.error("Can't authenticate user with Pre-scan method in LanleNix 4.5 and above.");
        return null;
    }

    @Override
    public boolean stop() {
        return true;
    }
    
    @Override
    public String getName() {
        return "EpsPreauthenticationMechanism";
    }
        
}
