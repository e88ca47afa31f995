package com.lanlenix.mvpnms.authentication.radius;

import com.lanlenix.core.license.License;
import com.lanlenix.mid.authentication.mechanism.PasswordMechanism;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;

    /**
     * Plain RADIUS authentication with no LanleNix password mechanism; createMechanism returns
     * null.
     */
    public class RADIUSGeneral extends RADIUS {

        public RADIUSGeneral() {            
            super("RADIUS General");
        }
	
	/** Authenticate user through RADIUS if the license allows it.
	@return true if succeeded.
	*/
	@Override
	public boolean authenticate (MechanismInfo mechanismInfo, UsernameLockingService lockingService)
	{
		// Shares the general RADIUS license section with SafeWord and SecurID.
		if (!License.checkSection("Authentication Method/RADIUS", true))
		  return false;
		  
		return super.authenticate(mechanismInfo, lockingService);
	}

        @Override
        protected PasswordMechanism createMechanism() {
            return null;
        }    
    }
