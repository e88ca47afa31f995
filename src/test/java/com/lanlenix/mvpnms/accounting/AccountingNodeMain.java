package com.lanlenix.mvpnms.accounting;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.linkcontrol.PacketRouter;
import com.lanlenix.core.logging.DelegatingLogger;
import com.lanlenix.core.logging.LoggingService;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.mvpnms.controller.accounting.AccountingBroker;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * One server node for the accounting link test, run as its own JVM in its own working directory.
 * It starts logging and the packet router as a server start does; with "receiver" it also installs
 * the accounting logger in the broker, as the authentication service does. Commands on stdin are
 * answered with one "RESULT ..." line each.
 *
 * Arguments: id type port peerId peerType peerPort [receiver]
 */
public class AccountingNodeMain {

	/**
	 * Arguments are read by position: own id, type and port, then the peer's id, type and port.
	 * Any seventh argument, whatever its text, makes this node the receiver.
	 */
	public static void main(String[] args) throws Exception {
		int id = Integer.parseInt(args[0]);
		int type = Integer.parseInt(args[1]);
		int peerId = Integer.parseInt(args[3]);

		// The store file is resolved against the working directory, so each node keeps a store of
		// its own. The property is set before the refresh so the refresh reads this file.
		System.setProperty("com.lanlenix.core.configuration.remotefile",
				new File("RemoteConfiguration.xml").getAbsolutePath());
		SearchRuleStore.refresh();
		new File(Directories.keyPath).mkdirs();
		Configuration conf = Configuration.getInstance();
		conf.setValue("com.lanlenix.core.id", Integer.toString(id));
		conf.setValue("com.lanlenix.core.heartbeat", "1");
		conf.setValue("com.lanlenix.core.storage.admin-id", "1");
		// Only a node of type 5 is the administrator.
		conf.setValue("com.lanlenix.core.storage.administrator", Boolean.toString(type == 5));
		com.lanlenix.core.storageconfiguration.StorageConfiguration.load();
		NodeManager.getInstance().storeNode(new Node(id, type, "127.0.0.1", Integer.parseInt(args[2])));
		NodeManager.getInstance().storeNode(new Node(peerId, Integer.parseInt(args[4]), "127.0.0.1", Integer.parseInt(args[5])));
		DelegatingLogger.getInstance().attachDelegate(new LoggingService(NodeManager.getInstance().getCurrentNode()));
		if (args.length > 6) {
			AccountingBroker.getInstance().setServer(new AccountingLogger());
		}
		// Called only to create the router before "started" is reported.
		PacketRouter.getInstance();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Every answer, this first one included, is one line starting with "RESULT " and flushed
		// at once.
		System.out.println("RESULT started");
		System.out.flush();
		String line;
		while ((line = in.readLine()) != null) {
			// Split at the first space only: "grep a b" searches for "a b". A missing argument
			// throws, and the exception comes back as "RESULT error ...".
			String[] cmd = line.trim().split(" ", 2);
			String result;
			try {
				switch (cmd[0]) {
				case "up": {
					// "up <ms>" polls every 200 ms until the router holds the peer or the time
					// runs out. "up 5000" waits at most about 5 s and answers true or false.
					long end = System.currentTimeMillis() + Long.parseLong(cmd[1]);
					while (!PacketRouter.getInstance().hasRef(peerId) && System.currentTimeMillis() < end) {
						Thread.sleep(200);
					}
					result = Boolean.toString(PacketRouter.getInstance().hasRef(peerId));
					break;
				}
				case "account": {
					// an accounting job for a removed session; the result is the reply's type
					Packet job = new Packet(1126);
					job.appendAttribute(new LcpOption(3, new ByteValue(cmd[1])));
					// Waits up to 20000 ms; no reply is answered "no reply", not an error.
					Packet reply = PacketRouter.createHandle().sendMessageWithTimeout(job, 20000);
					result = reply == null ? "no reply" : Integer.toString(reply.type);
					break;
				}
				case "grep": {
					// the lines of this node's accounting (main) log, logs/<id>.<type>/main0.log,
					// holding the text
					StringBuilder found = new StringBuilder();
					// Only the first folder whose name starts with "<id>." is read. With no logs
					// folder, listFiles returns null and the exception becomes "error ...".
					File[] folders = new File("logs").listFiles((d, name) -> name.startsWith(id + "."));
					for (String l : Files.readAllLines(new File(folders[0], "main0.log").toPath(), StandardCharsets.UTF_8)) {
						if (l.contains(cmd[1]))
							found.append(l).append('|');
					}
					// Each match is followed by '|', so two matches give "a|b|" and none gives an
					// empty result.
					result = found.toString();
					break;
				}
				default:
					result = "unknown command";
				}
			} catch (Exception e) {
				result = "error " + e;
			}
			System.out.println("RESULT " + result);
			System.out.flush();
		}
		// System.exit ends the JVM even while other non-daemon threads still run.
		System.exit(0);
	}
}
