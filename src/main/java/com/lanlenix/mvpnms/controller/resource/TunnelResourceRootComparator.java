/*
 * Orders tunnel roots by name with case-insensitive String comparison; a null name on either side
 * throws NullPointerException.
 */
package com.lanlenix.mvpnms.controller.resource;

import java.util.Comparator;

public class TunnelResourceRootComparator implements Comparator<TunnelResourceRoot> {

	public TunnelResourceRootComparator() {
	    
	}

	@Override
	public int compare(TunnelResourceRoot pOne,
			TunnelResourceRoot pTwo) {
		
		return pOne.getName().compareToIgnoreCase(pTwo.getName());
	}
}
