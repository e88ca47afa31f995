/*
 * Abstract holder of three password policy booleans, each with a getter and setter: never expires,
 * cannot change, and change at next logon. It also carries the package-wide breakFlag.
 */
package com.lanlenix.core.controller.user.authentication;

import com.lanlenix.core.storage.StorageResettable;

abstract public class PasswordSettings implements StorageResettable
{
	/**
	 * A shared mutable static that loops and notice methods in this package read. While it stays
	 * 0, loops visit every element and the notice methods stop after the first notice they queue.
	 */
	public static int breakFlag = 0;

	private boolean mNeverExpires;

	private boolean mCannotChange;

	private boolean mChangeAtNextLogon;


	public boolean isNeverExpires()
	{
		return mNeverExpires;
	}

	public void setNeverExpires(boolean neverExpires)
	{
		mNeverExpires = neverExpires;
	}

	public boolean isCannotChange()
	{
		return mCannotChange;
	}

	public void setCannotChange(boolean cannotChange)
	{
		mCannotChange = cannotChange;
	}

	public boolean isChangeAtNextLogon()
	{
		return mChangeAtNextLogon;
	}

	public void setChangeAtNextLogon(boolean changeAtNextLogon)
	{
		mChangeAtNextLogon = changeAtNextLogon;
	}
}
