/*
 * Ties RADIUS authentication to the LanleNix Password method. The constructor passes that method
 * name to RADIUS and installs a CoreLogger. authenticate returns false without calling the RADIUS
 * logic unless this method's license section passes the check. createMechanism supplies a
 * PasswordMechanism2 to the base class.
 */
package com.lanlenix.mvpnms.authentication.radius;

import com.lanlenix.core.license.License;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mid.authentication.mechanism.PasswordMechanism;
import com.lanlenix.mid.authentication.mechanism.PasswordMechanism2;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;

public class MIDPassword extends RADIUS{

        public MIDPassword() {
			super("LanleNix Password");
            logger = new CoreLogger();
        }

	/** Authenticate user through RADIUS if the license allows this method.
	@return true if succeeded.
	*/
    @Override
    public boolean authenticate(MechanismInfo mechanismInfo , UsernameLockingService lockingService)
    {
		boolean res = true;
		
		if (!License.checkSection("Authentication Method/LanleNix Password", true))
		  return false;
		  
		res = super.authenticate(mechanismInfo, lockingService); //call the RADIUS authentication class.
		
		return res;
	}
       
    /**
     * Not final, unlike createMechanism in the sibling classes, so a subclass may return a
     * different mechanism.
     */
    @Override
    protected PasswordMechanism createMechanism() {
        return new PasswordMechanism2();
    }
}
