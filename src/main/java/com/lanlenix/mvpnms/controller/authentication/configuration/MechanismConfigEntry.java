/*
 * Wraps a MechanismConfiguration as a key/value entry. It either builds a new configuration from a
 * key and a value, or holds one that was passed in.
 */
package com.lanlenix.mvpnms.controller.authentication.configuration;

import com.lanlenix.core.controller.authentication.MechanismConfiguration;

public class MechanismConfigEntry {

	MechanismConfiguration configuration = new MechanismConfiguration();

	public MechanismConfigEntry(String key, String value) {
		configuration.setKey(key);
		configuration.setValue(value);
	}

	public MechanismConfigEntry() {
	}

	/**
	 * Keeps a reference to the given object, so any later change to it shows through getKey and
	 * getValue.
	 */
	public MechanismConfigEntry(MechanismConfiguration configuration) {
		this.configuration = configuration;
	}

	public String getKey() {
		return configuration.getKey();
	}

	public String getValue() {
		return configuration.getValue();
	}

	@Override
	public String toString(){
		// The key is printed twice, under both the name label and the key label.
		return "MechConf(name="+getKey()+",value="+getValue()+",key="+getKey()+")";
	}

}
