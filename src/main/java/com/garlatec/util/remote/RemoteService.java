package com.garlatec.util.remote;

import com.garlatec.auth.data.ServerStatus;
import com.garlatec.h2a.storage.access.FileReference;
import com.garlatec.util.errors.FailureException;
import com.garlatec.util.exception.ServiceException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.Map;

/**
 * Base of the services a node offers the management server: its certificate, its status and its
 * key stores.
 */
public abstract class RemoteService implements Remote {

	protected RemoteService() {
	}

	public abstract X509Certificate getCertificate() throws FailureException;

	public abstract ServerStatus getStatus() throws ServiceException;

	/**
	 * The node's key stores by name.
	 */
	public abstract Map<String, FileReference> getKeyStores() throws ServiceException, RemoteException;
}
