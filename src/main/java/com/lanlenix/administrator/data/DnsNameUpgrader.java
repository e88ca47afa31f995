/*
 * Makes sure a DNS name entry called "(default)" exists. It tries to load one by that name and,
 * only when the load fails with error code 3, stores one whose access point entrance has web root
 * "wwwroot"; any other load error is rethrown.
 */
package com.lanlenix.administrator.data;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.mvpnms.controller.resource.AccessPointEntrance;
import com.lanlenix.mvpnms.controller.resource.MappedDNSName;

import java.util.Vector;

public class DnsNameUpgrader {

	public static void ensureDefaultDnsName() throws StorageException {
		MappedDNSName added = new MappedDNSName();
		added.setName("(default)");
		try { added.load(); }
		catch (StorageException exc) {
		if (exc.getErrorCode() != 3) 
			throw exc;
		// No default entry: the first stored DNS name, if any, becomes the default one
		Vector dnsnames = SearchRuleStore.getInstance().findAll(com.lanlenix.mvpnms.controller.resource.MappedDNSName.class);
		if (dnsnames != null && dnsnames.size() > 0) {
			added = (MappedDNSName)dnsnames.firstElement();
			AccessPointEntrance entrance = new AccessPointEntrance();
			entrance.setWwwRoot("wwwroot");
			added.setAccessPointEntrance(entrance);
			added.persist();
		}
		// This runs whether or not an entry was found. A found entry is persisted a second time,
		// now renamed "(default)" and with no mapped DNS name; otherwise the new object itself is
		// stored.
		AccessPointEntrance entrance = new AccessPointEntrance();
		added.setMappedDNSName((String)null);
		added.setName("(default)");
		entrance.setWwwRoot("wwwroot");
		added.setAccessPointEntrance(entrance);
		added.persist();
		}
	}

}
