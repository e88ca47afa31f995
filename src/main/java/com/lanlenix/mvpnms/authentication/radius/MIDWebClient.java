package com.lanlenix.mvpnms.authentication.radius;

import com.lanlenix.core.license.License;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mid.authentication.mechanism.PasswordMechanism;
import com.lanlenix.mid.authentication.mechanism.WebAuthenticationMechanism;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;

/**
 * RADIUS authentication using the LanleNix Web mechanism, gated by its own license section.
 */
public class MIDWebClient extends RADIUS{

        public MIDWebClient() {
            super("LanleNix Web");
            logger = new CoreLogger();
        }

	/** Authenticate user through RADIUS if the license allows this method.
	@return true if succeeded.
	*/
    @Override
    public boolean authenticate(MechanismInfo mechanismInfo , UsernameLockingService lockingService)
    {
		boolean res = true;
		
		// An unlicensed method fails at once without contacting RADIUS.
		if (!License.checkSection("Authentication Method/LanleNix Web", true))
		  return false;
		  
		res = super.authenticate(mechanismInfo, lockingService); //call the RADIUS authentication class.
		
		return res;
	}

       @Override
       protected final PasswordMechanism createMechanism() {
            return new WebAuthenticationMechanism();
        }    
}
