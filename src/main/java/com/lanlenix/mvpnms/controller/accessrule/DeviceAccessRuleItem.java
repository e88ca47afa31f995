/*
 * Wraps the item's device list in a DeviceHolder and registers it through TermHolderManager. It
 * then keeps the expression that ExpressionManager creates from the holder's entity name as the
 * item's only expression. getExpressionsToRemove returns the held ExpressionHolder entries that
 * have a non-null id.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.expression.ExpressionHolder;
import com.lanlenix.mvpnms.controller.expression.ExpressionManager;
import com.lanlenix.mvpnms.controller.termholder.DeviceHolder;
import com.lanlenix.mvpnms.controller.termholder.TermHolderManager;

import java.util.Iterator;
import java.util.Vector;

/**
 * Access rule item built from a list of devices.
 */
public class DeviceAccessRuleItem extends AccessRuleItem {
	
	/**
	 * setDevices stores the given vector itself, so later changes the caller makes to it are seen
	 * by apply.
	 */
	private Vector mDevices = new Vector();
		
	public Vector getDevices() {
		return mDevices;
	}
	public void setDevices(Vector devices) {
		mDevices = devices;
	}
	
	/**
	 * Registers a DeviceHolder for the devices and stores the expression 
	 * created for it as the only expression of this item.
	 */
	@Override
	public void apply() throws StorageException {

		Vector expressions = new Vector();
		DeviceHolder devHolder = new DeviceHolder(mDevices);
		try {
			// Registration runs before createExpression; a StorageException from either leaves the
			// item's expressions unchanged, and the exception is rethrown.
			TermHolderManager.getInstance().register(devHolder, true);
			ExpressionHolder expHolder = ExpressionManager.getInstance().createExpression(devHolder.getEntityName()); 
			expressions.add(expHolder);
			super.setExpressions(expressions);
		} catch (StorageException e){
			e.printStackTrace();
			throw e;
		} 
	}

	@Override
	public Vector getExpressionsToRemove() {
		Vector expToRemove = new Vector();
		if(getExpressions() != null) {
			Iterator it = getExpressions().iterator();
			while(it.hasNext()) {
				Object o = it.next();
				if(o instanceof ExpressionHolder) {
					ExpressionHolder exp = (ExpressionHolder) o;
					if(exp.getId() != null) {
						expToRemove.add(exp);
					}
				}
			}
		}
		return expToRemove;
	}

	@Override
	public void clear() {
	}

}
