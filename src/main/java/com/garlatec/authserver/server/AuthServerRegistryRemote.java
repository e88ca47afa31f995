package com.garlatec.authserver.server;

import com.garlatec.auth.account.AuthAccount;
import com.garlatec.util.exception.DataException;
import com.garlatec.util.exception.OperationException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote view of the authentication server's user accounts, as the management server calls it.
 */
public interface AuthServerRegistryRemote extends Remote {

	/**
	 * Each call also throws RemoteException, as RMI requires of a Remote interface. AuthAccount
	 * travels serialized.
	 */
	void updateAccount(AuthAccount account) throws OperationException, RemoteException;

	AuthAccount getAccount(String name) throws OperationException, DataException, RemoteException;

	/**
	 * The bulk calls return how many users were changed and saved.
	 */
	int unlockAccounts(String[] names) throws OperationException, RemoteException;

	int clearTimeLocks(String[] names) throws OperationException, RemoteException;

	int resetLoginRetries(String[] names) throws OperationException, RemoteException;

	int setAccountsEnabled(String[] names, boolean enabled) throws OperationException, RemoteException;
}
