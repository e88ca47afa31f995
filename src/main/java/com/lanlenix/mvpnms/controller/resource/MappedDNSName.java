package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.io.Serializable;

/**
 * The Class MappedDNSName represents a DNS entry in the list of accepted
 * DNS-Names.
 * 
 */
public class MappedDNSName extends SuperStorageEntity implements Serializable {

// ------------------------------ Fields ------------------------------------------------------
	

	/** Default domain name */
	public static final String DEFAULT_NAME = "(default)";
	
	/** The mapped DNS name */
	private String mMappedDNSName = null;

	/** Access Point Entrance for this DNS name */
	private AccessPointEntrance mAccessPointEntrance = null;
	
	private static String version = "1";
	
	
	public MappedDNSName() {
		
	}
	
	public MappedDNSName(String mappedDNSName) {
		mMappedDNSName = mappedDNSName;
		// The name is kept equal to the DNS name because equals compares getName().
		setName(mappedDNSName);
	}

// --------------------- Getter and Setter ---------------------------------------------

	public String getMappedDNSName() {
		return mMappedDNSName;
	}


	public void setMappedDNSName(String mappedDNSName) {
		mMappedDNSName = mappedDNSName;
		// The entity name is updated too, so equality follows the new DNS name.
		setName(mappedDNSName);
	}

	@Override
	public String getVersion() {
		return version;
	}
	
	@Override
	public String toString() {
		// This may return null when the no-argument constructor was used and no name was set.
		return mMappedDNSName;
	}

// --------------------- equals ---------------------------------------------


	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MappedDNSName)) {
			return false;
		}
		MappedDNSName mappedDNSName = (MappedDNSName) obj;

		// When both names are set, equality is decided by name alone. Otherwise it falls back to
		// SuperStorageEntity equality.
		if (getName() != null && mappedDNSName != null && mappedDNSName.getName() != null) {
			return getName().equals(mappedDNSName.getName());
		}
		return super.equals(obj);
	}
	
	/**
	 * @return the accessPointEntrance
	 */
	public AccessPointEntrance getAccessPointEntrance() {
		return mAccessPointEntrance;
	}

	/**
	 * @param accessPointEntrance the accessPointEntrance to set
	 */
	public void setAccessPointEntrance(AccessPointEntrance accessPointEntrance) {
		mAccessPointEntrance = accessPointEntrance;
	}
	
}
