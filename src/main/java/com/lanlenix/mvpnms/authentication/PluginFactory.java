/*
 * Creates a MechanismHandler by reflection from the class name the AuthenticationMechanism
 * carries, through that class's accessible no-argument constructor. A missing class, a failed
 * construction or an access error is logged and yields null, so callers must check the result. The
 * handler comes back uninitialized, and a class that does not implement MechanismHandler fails the
 * cast with an uncaught ClassCastException.
 */
package com.lanlenix.mvpnms.authentication;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.logging.CoreLogger;

public class PluginFactory {

	public PluginFactory() {
	}

	public MechanismHandler createPlugin(AuthenticationMechanism mechanism) {

		String theClassName = null;

		theClassName = mechanism.getClassName();

		try {
			return (MechanismHandler) Class.forName(theClassName).newInstance();
		}
		catch (ClassNotFoundException e) {
			// Write log to say that the class could not be found
			logger.log.warn("Unable to instantiate class (class not found). Class name: {0}", theClassName);
		}
		catch (InstantiationException ie) {
			logger.log.error("Unable to instantiate class. Class name: {0}.  (instantiation exception {1})", new Object[]{theClassName, ie});
		}
		catch (IllegalAccessException iae) {
			logger.log.error("Unable to instantiate class. Class name: {0}.  (illegal access exception {1})", new Object[]{theClassName, iae});
		}
		return null;
	}

	private static CoreLogger logger = new CoreLogger();
}
