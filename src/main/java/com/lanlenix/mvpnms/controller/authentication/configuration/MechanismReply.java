/*
 * A value object that holds a mechanism's name, its state and its raw template bytes, and
 * implements StorageResettable.
 */
package com.lanlenix.mvpnms.controller.authentication.configuration;

import com.lanlenix.core.storage.StorageResettable;
import com.lanlenix.core.storage.SuperStorageEntity;

public class MechanismReply implements StorageResettable {

	private String mName;
	private String mState;
	private byte[] mTemplateSpecification;

	public MechanismReply() {

	}

	public MechanismReply(String name, String state, byte[] templateSpecification){
		this.mName = name;
		this.mState = state;
		this.mTemplateSpecification = templateSpecification;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getState() {
		return mState;
	}

	public void setState(String state) {
		this.mState = state;
	}

	/**
	 * Returns the stored array itself, so a caller can change this reply's bytes.
	 */
	public byte[] getTemplateSpecification() {
		return mTemplateSpecification;
	}

	public void setTemplateSpecification(byte[] mTemplateSpecification) {
		this.mTemplateSpecification = mTemplateSpecification;
	}

	@Override
	public String toString(){
		boolean toggle = MechanismServerInfo.toggle;
		// The template bytes are never printed. Only their presence shows, as DATA or null.
		String returnValue = "MechReply(name="+mName+",state="+mState+",spec="+(mTemplateSpecification != null ? "DATA":"null")+")";
		if(SuperStorageEntity.debugMode) {
			MechanismServerInfo.toggle = !toggle;
		}
		return returnValue;
	}

	/**
	 * Empty implementation, so a storage reset leaves all three fields unchanged.
	 */
	@Override
	public void clear() {
	}

}
