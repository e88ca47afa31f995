package com.garlatec.util.remote;

import com.garlatec.auth.data.ConfigurationData;
import com.garlatec.auth.data.ServerStatus;
import com.garlatec.h2a.mgtserver.Administrator;
import com.garlatec.h2a.storage.access.FileReference;
import com.garlatec.util.errors.FailureException;
import com.garlatec.util.exception.ServiceException;
import com.garlatec.util.selection.SelectedItem;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

/**
 * The services a node offers the management server: its certificate, its status, its key stores
 * and applying a configuration. A remote interface, so RMI exports these methods.
 */
public interface RemoteService extends Remote {

	/**
	 * Every method declares RemoteException, as RMI requires of a remote interface; arguments and
	 * results cross by serialization.
	 */
	public abstract X509Certificate getCertificate() throws FailureException, RemoteException;

	/**
	 * The selection holds the items the administrator selected, by key.
	 */
	public abstract void applyConfiguration(Administrator administrator, ConfigurationData data, List<SelectedItem> selection)
			throws RemoteException;

	public abstract ServerStatus getStatus() throws ServiceException, RemoteException;

	/**
	 * The node's key stores by name.
	 */
	public abstract Map<String, FileReference> getKeyStores() throws ServiceException, RemoteException;
}
