/*
 * A MechanismServer subclass that adds no fields or behaviour; its constructor only calls the
 * parent's no-argument constructor.
 */
package com.lanlenix.mvpnms.controller.authentication.configuration;

import com.lanlenix.core.controller.authentication.MechanismServer;

public class ConfiguredMechanismServer extends MechanismServer{

	public ConfiguredMechanismServer() {
		super();
	}

}
