package com.lanlenix.core.storageconfiguration;

/**
 * Ties a configuration listener to a storage type and an optional name. The binding starts
 * disabled.
 */
public class StorageBinding {

	private ConfigurationListener owner = null;
	private Class type = null;
	private String name = null;
	private boolean enabled = false;

	public StorageBinding(ConfigurationListener owner, Class type) {
		
		this.owner = owner;
		this.type = type;
		
	}

	/**
	 * Name stays null with the two-argument constructor.
	 */
	public StorageBinding(ConfigurationListener owner, Class type, String name) {
		
		this.owner = owner;
		this.type = type;
		this.name = name;
		
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
	
		return enabled;
		
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
	
		this.enabled = enabled;
		
	}

	/**
	 * @return the owner
	 */
	public ConfigurationListener getOwner() {
	
		return owner;
		
	}

	/**
	 * @return the name
	 */
	public String getName() {
	
		return name;
		
	}

	/**
	 * @return the type
	 */
	public Class getType() {
	
		return type;
		
	}

}
