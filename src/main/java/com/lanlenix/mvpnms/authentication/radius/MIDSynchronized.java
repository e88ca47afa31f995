package com.lanlenix.mvpnms.authentication.radius;

import com.lanlenix.core.license.License;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mid.authentication.mechanism.PasswordMechanism;
import com.lanlenix.mid.authentication.mechanism.SynchronizedMechanism;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;

/**
 * RADIUS authentication using the LanleNix Synchronized mechanism, gated by its own license
 * section.
 */
public class MIDSynchronized extends RADIUS{

        public MIDSynchronized() {
            super("LanleNix Synchronized");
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
		if (!License.checkSection("Authentication Method/LanleNix Synchronized", true))
		  return false;
		  
		res = super.authenticate(mechanismInfo, lockingService); //call the RADIUS authentication class.
		
		return res;
	}

       @Override
       protected final PasswordMechanism createMechanism() {
            return new SynchronizedMechanism();
        }    
}
