package com.garlatec.h2a.server.remote;

import com.garlatec.h2a.mgtserver.connection.MgtSessionManager;

import java.io.IOException;

/**
 * Remote calls from the node to its management server. They go through the management session,
 * and only while the client is resumed.
 */
public final class RemoteService {

	/**
	 * The calling side; suspended until the node resumes its management connection.
	 */
	public static final class Client {

		/**
		 * Starts false, so call() fails until resume() is called.
		 */
		private volatile boolean resumed;

		Client() {
		}

		public void resume() {
			resumed = true;
		}

		public void suspend() {
			resumed = false;
		}

		public boolean isResumed() {
			return resumed;
		}

		public String call(String request) throws IOException {
			if (!resumed) {
				throw new IOException("Remote calls are suspended");
			}
			// Even while resumed, this throws IOException when no management session is open.
			return MgtSessionManager.getInstance().request("CALL " + request);
		}
	}

	private static final RemoteService instance = new RemoteService();

	private final Client client = new Client();

	private RemoteService() {
	}

	public static RemoteService getInstance() {
		return instance;
	}

	public Client getClient() {
		return client;
	}
}
