package com.lanlenix.core.linkcontrol;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.controller.oath.OATHTokenIdentifier;
import com.lanlenix.core.controller.oath.ProviderIdentifier;
import com.lanlenix.core.controller.oath.callback.CallbackDispatcher;
import com.lanlenix.core.controller.oath.sync.TokenSynchronizer;
import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.filesync.FileFacade;
import com.lanlenix.core.filesync.SyncRequestHandler;
import com.lanlenix.core.logcollector.ComponentListener;
import com.lanlenix.core.logcollector.LogCollectorManager;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.DelegatingLogger;
import com.lanlenix.core.logging.LoggingService;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.mid.controller.oath.OATHStorage;
import com.lanlenix.mid.controller.oath.OathTestDatabase;
import com.lanlenix.mid.controller.oath.ProviderEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * One server node for the link tests, run as its own JVM in its own working directory. It starts
 * the parts a server start runs for links (logging, log collector, file sync handler, packet
 * router) and answers commands read from stdin with one "RESULT ..." line each.
 *
 * Arguments: id type port peerId peerType peerPort adminId
 */
public class LinkNodeMain {

	/**
	 * Arguments are positional and all seven are required. A missing or non-numeric one ends the
	 * process before "RESULT started", which NodeProcess.start reports as a failed start.
	 */
	public static void main(String[] args) throws Exception {
		int id = Integer.parseInt(args[0]);
		int type = Integer.parseInt(args[1]);
		int port = Integer.parseInt(args[2]);
		int peerId = Integer.parseInt(args[3]);
		int peerType = Integer.parseInt(args[4]);
		int peerPort = Integer.parseInt(args[5]);
		int adminId = Integer.parseInt(args[6]);

		// Set before SearchRuleStore.refresh so the store uses the remote configuration file in
		// this node's own working directory.
		System.setProperty("com.lanlenix.core.configuration.remotefile",
				new File("RemoteConfiguration.xml").getAbsolutePath());
		SearchRuleStore.refresh();
		new File(Directories.keyPath).mkdirs();
		Configuration conf = Configuration.getInstance();
		conf.setValue("com.lanlenix.core.id", Integer.toString(id));
		conf.setValue("com.lanlenix.core.heartbeat", "1");
		conf.setValue("com.lanlenix.core.storage.admin-id", Integer.toString(adminId));
		// Type 5 is the administration node in these tests. Only that node is administrator and
		// keeps its storage locally.
		conf.setValue("com.lanlenix.core.storage.administrator", Boolean.toString(type == 5));
		conf.setValue("com.lanlenix.core.storage.local", Boolean.toString(type == 5));
		// Loaded after the values above are set, so it reads this node's id and storage settings.
		com.lanlenix.core.storageconfiguration.StorageConfiguration.load();

		// Both nodes are stored on loopback so each side knows the other's port. The "up" command
		// checks only the peer id.
		NodeManager.getInstance().storeNode(new Node(id, type, "127.0.0.1", port));
		NodeManager.getInstance().storeNode(new Node(peerId, peerType, "127.0.0.1", peerPort));

		// what ServerBase.startLogging and CoreManager.startup do for these parts
		DelegatingLogger.getInstance().attachDelegate(new LoggingService(NodeManager.getInstance().getCurrentNode()));
		LogCollectorManager.getInstance().registerServer(new ComponentListener());
		JobHandler.setControlCallback(new SyncRequestHandler());
		// Touched last, once logging, the log collector and the sync callback are in place.
		PacketRouter.getInstance();

		CoreLogger logger = new CoreLogger();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// NodeProcess.start waits for exactly this line.
		System.out.println("RESULT started");
		System.out.flush();
		String line;
		while ((line = in.readLine()) != null) {
			// Splits into the command and at most one argument string. A command that needs an
			// argument but has none throws on cmd[1], and the catch turns that into an "error"
			// answer.
			String[] cmd = line.trim().split(" ", 2);
			String result;
			try {
				switch (cmd[0]) {
				case "up": {
					// Polls every 200 ms until the router holds a reference to the peer or the
					// given milliseconds have passed.
					long end = System.currentTimeMillis() + Long.parseLong(cmd[1]);
					boolean up = PacketRouter.getInstance().hasRef(peerId);
					while (!up && System.currentTimeMillis() < end) {
						Thread.sleep(200);
						up = PacketRouter.getInstance().hasRef(peerId);
					}
					result = Boolean.toString(up);
					break;
				}
				case "fetch":
					result = new String(FileFacade.fetchFile(peerId, cmd[1]).getContent(), "UTF-8");
					break;
				case "log":
					logger.messageSink.error(cmd[1]);
					result = "logged";
					break;
				case "logs":
					// The window is one hour either side of now. Newlines become '|' because each
					// answer must stay on a single output line.
					result = LogCollectorManager.getInstance().loadLogsBetween(cmd[1],
							new Date(System.currentTimeMillis() - 3600 * 1000L), new Date(System.currentTimeMillis() + 3600 * 1000L))
							.replace('\n', '|');
					break;
				case "oath": {
					// an authentication node's token store (in-memory HSQLDB) with token T-1 of seed
					// cmd[1], answering OATH packets over the link; the result is the provider id
					OATHStorage storage = OathTestDatabase.open();
					ProviderEntity provider = OathTestDatabase.provider(storage, "Acme");
					OathTestDatabase.token(storage, provider, "T-1", cmd[1]);
					CallbackDispatcher.getInstance();
					result = provider.getId().toString();
					break;
				}
				case "sync": {
					// sync providerId tokenId otp otp...: the OTP synchronisation request of the core
					String[] a = cmd[1].split(" ");
					result = Boolean.toString(TokenSynchronizer.getInstance().synchronize(
							new OATHTokenIdentifier<ProviderIdentifier>(a[1], new ProviderIdentifier(Long.parseLong(a[0]))),
							java.util.Arrays.copyOfRange(a, 2, a.length)));
					break;
				}
				case "quit":
					result = "bye";
					break;
				default:
					result = "unknown command";
				}
			} catch (Exception e) {
				// Every failure still yields one answer line, so the caller's queue stays in step
				// with its commands.
				result = "error " + e;
			}
			System.out.println("RESULT " + result);
			System.out.flush();
			if ("quit".equals(cmd[0])) {
				break;
			}
		}
		// System.exit ends the JVM whatever threads are still running.
		System.exit(0);
	}
}
