package com.lanlenix.mvpnms.authentication.radius;

import com.lanlenix.core.license.License;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mid.authentication.mechanism.PasswordMechanism;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;

    /**
     * SecurID goes through plain RADIUS and is licensed under the general RADIUS section, not a
     * section of its own.
     */
    public class SecurID extends RADIUS {

        public SecurID() {
            super("SecurID");
            logger = new CoreLogger();
        }
	
	/** Authenticate user through RADIUS if the license allows it.
	@return true if succeeded.
	*/
	@Override
	public boolean authenticate (MechanismInfo mechanismInfo, UsernameLockingService lockingService)
	{
		if (!License.checkSection("Authentication Method/RADIUS", true))
		  return false;
		  
		return super.authenticate(mechanismInfo, lockingService);
	}

        @Override
        protected PasswordMechanism createMechanism() {
            // Null means no LanleNix password mechanism is attached.
            return null;
        }    
    }
