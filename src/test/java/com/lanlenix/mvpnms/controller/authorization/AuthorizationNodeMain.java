package com.lanlenix.mvpnms.controller.authorization;

import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.linkcontrol.PacketRouter;
import com.lanlenix.core.logging.DelegatingLogger;
import com.lanlenix.core.logging.LoggingService;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.mvpnms.controller.CacheInvalidationManager;
import com.lanlenix.mvpnms.controller.accessrule.AccessRuleItemGroup;
import com.lanlenix.mvpnms.controller.accessrule.ResourceAccessRule;
import com.lanlenix.mvpnms.controller.accessrule.UserGroupMembershipAccessRuleItem;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationBroker;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;
import com.lanlenix.mvpnms.controller.resource.NotifyingCache;
import com.lanlenix.mvpnms.controller.resource.Resource;
import com.lanlenix.mvpnms.controller.resource.ResourceManager;
import com.lanlenix.mvpnms.controller.resource.ResourceRoot;
import com.lanlenix.mvpnms.controller.resource.WebResourceRoot;
import com.lanlenix.mvpnms.controller.termholder.AuthenticationHolderRegistrar;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One server node for the authorization link test, run as its own JVM in its own working
 * directory. With "server" it keeps a web root whose /secure resource admits the group "staff", with
 * an open /pub resource beside it, and registers the authorization engine with the broker (local service); otherwise the broker is set
 * to the remote service and "authorize URI GROUP [SESSION]" goes over the link, as "login USER
 * PASSWORD" (LCP 1075, mechanism 7) does. "invalidate KEY" sends a
 * resource cache invalidation to the other node, "evicted" lists the ones received. Commands on stdin are
 * answered with one "RESULT ..." line each.
 *
 * Arguments: id type port peerId peerType peerPort [server]
 */
public class AuthorizationNodeMain {

	public static void main(String[] args) throws Exception {
		int id = Integer.parseInt(args[0]);
		int type = Integer.parseInt(args[1]);
		int peerId = Integer.parseInt(args[3]);
		// Any seventh argument turns server mode on; its value is never read.
		boolean server = args.length > 6;

		// Relative to the node's own working directory, so the two nodes never share a store.
		System.setProperty("com.lanlenix.core.configuration.remotefile",
				new File("RemoteConfiguration.xml").getAbsolutePath());
		SearchRuleStore.refresh();
		new File(Directories.keyPath).mkdirs();
		Configuration conf = Configuration.getInstance();
		conf.setValue("com.lanlenix.core.id", Integer.toString(id));
		conf.setValue("com.lanlenix.core.heartbeat", "1");
		// Both nodes name node 1 as the administration node; only a type 5 node marks itself
		// administrator.
		conf.setValue("com.lanlenix.core.storage.admin-id", "1");
		conf.setValue("com.lanlenix.core.storage.administrator", Boolean.toString(type == 5));
		// "1" runs the engine locally on the server; "2" sends requests to the other node.
		conf.setValue("com.lanlenix.mvpnms.authorization.service", server ? "1" : "2");
		conf.setValue("com.lanlenix.mvpnms.authentication.service", server ? "1" : "2");
		// Loaded only after the configuration values above are set.
		com.lanlenix.core.storageconfiguration.StorageConfiguration.load();
		NodeManager.getInstance().storeNode(new Node(id, type, "127.0.0.1", Integer.parseInt(args[2])));
		NodeManager.getInstance().storeNode(new Node(peerId, Integer.parseInt(args[4]), "127.0.0.1", Integer.parseInt(args[5])));
		DelegatingLogger.getInstance().attachDelegate(new LoggingService(NodeManager.getInstance().getCurrentNode()));
		if (server) {
			protectSecure();
			AuthorizationServerRegistration.register();
		}
		// the broker registers its packet handler for LCP 1024
		AuthorizationBroker.getInstance();
		PacketRouter.getInstance();
		// resource cache invalidations to and from the other node (LCP 1188)
		CacheInvalidationManager.getInstance();
		// Vector's methods are synchronized; the listener and the command loop below may run on
		// different threads.
		final Vector evicted = new Vector();
		// The listener is given here, before any command is read; the "invalidate" command later
		// passes null.
		NotifyingCache.getInstance(new KeyEvictionListener() {
			@Override
			public void onEvicted(String key) {
				evicted.add(key);
			}
		});

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// "RESULT started" tells the parent the node is ready. Each command then gets exactly one
		// RESULT line, flushed so the parent sees it at once.
		System.out.println("RESULT started");
		System.out.flush();
		String line;
		while ((line = in.readLine()) != null) {
			// Split on single spaces, so arguments cannot contain spaces. An empty line gives ""
			// and is answered "unknown command"; a missing argument throws and is answered "error
			// ...".
			String[] cmd = line.trim().split(" ");
			String result;
			try {
				switch (cmd[0]) {
				case "up": {
					// Polls every 200 ms until the given milliseconds pass, then reports the link
					// state, so a timeout answers "false".
					long end = System.currentTimeMillis() + Long.parseLong(cmd[1]);
					while (!PacketRouter.getInstance().hasRef(peerId) && System.currentTimeMillis() < end) {
						Thread.sleep(200);
					}
					result = Boolean.toString(PacketRouter.getInstance().hasRef(peerId));
					break;
				}
				case "authorize": {
					// authorize URI GROUP [SESSION]: code, session and cache specification of the reply
					RequestAttributes attributes = new RequestAttributes();
					attributes.putAttribute("memberof", cmd[2].getBytes());
					// No fourth word means session "S-1"; the word "null" means no session.
					String session = cmd.length < 4 ? "S-1" : "null".equals(cmd[3]) ? null : cmd[3];
					AuthorizationReply reply = new AuthorizationService().authorize(cmd[1], 0, session, attributes);
					result = describe(reply);
					break;
				}
				case "login": {
					// login USER PASSWORD: status and session of the reply
					AuthenticationParameters params = new AuthenticationParameters();
					params.put("username", cmd[1].getBytes());
					params.put("password", cmd[2].getBytes());
					// Mechanism 7 is the Example mechanism stored by appWithExampleLogin.
					AuthenticationReply reply = AuthenticationBroker.getInstance().authenticate(new AuthenticationRequest(7, params));
					result = reply.getStatus() + " " + reply.getSessionId();
					break;
				}
				case "invalidate":
					// invalidate KEY: tell the other node that the resource changed
					NotifyingCache.getInstance(null).onEvicted(cmd[1]);
					result = "sent";
					break;
				case "evicted": {
					// the keys invalidated here by the other node, waiting up to 10 s for one
					long end = System.currentTimeMillis() + 10000;
					while (evicted.isEmpty() && System.currentTimeMillis() < end) {
						Thread.sleep(100);
					}
					result = evicted.toString();
					break;
				}
				default:
					result = "unknown command";
				}
			} catch (Exception e) {
				// Any failure becomes an answer line, so the parent is never left waiting and the
				// loop goes on.
				result = "error " + e;
			}
			System.out.println("RESULT " + result);
			System.out.flush();
		}
		// Reached when stdin closes; exit also ends threads still running.
		System.exit(0);
	}

	/** A group whose one item admits the members of the user group. */
	static AccessRuleItemGroup memberOf(String name) throws Exception {
		UserGroupMembershipAccessRuleItem item = new UserGroupMembershipAccessRuleItem();
		item.setGroups(new Vector(Arrays.asList(name)));
		item.apply();
		AccessRuleItemGroup group = new AccessRuleItemGroup();
		group.setAccessRuleItems(new Vector(Arrays.asList(item)));
		return group;
	}

	/** A new web root http://web.example:80/ whose /secure resource has these rules. */
	static ResourceRoot secureRoot(ResourceAccessRule... rules) throws Exception {
		ResourceRoot root = new ResourceRoot();
		root.setDisplayName("web");
		root.setURI("http://web.example:80/");
		Resource secure = new Resource("/secure");
		secure.setAccessRules(new Vector(Arrays.asList(rules)));
		root.addResource(secure);
		return root;
	}

	static void protectSecure() throws Exception {
		ResourceAccessRule rule = new ResourceAccessRule();
		rule.setAccessRuleItemGroups(new Vector(Arrays.asList(memberOf("staff"))));
		ResourceRoot root = secureRoot(rule);
		Resource open = new Resource("/pub");
		// Unprotected /pub with one excluded path. The link test expects exactly this in the cache
		// specification of a /pub grant.
		open.setProtected(false);
		open.getExcludedResources().add("http://web.example:80/pub/private");
		root.addResource(open);
		ResourceManager.getInstance().saveRoot(root);
	}

	/**
	 * Stores the Example mechanism (7; a user's password is the name reversed) with its term holder,
	 * as the upgrade registers one, and returns a new web root http://app.example:80/, whose root
	 * path has the Any Authentication rule.
	 */
	static WebResourceRoot appWithExampleLogin() throws Exception {
		AuthenticationMechanism example = new AuthenticationMechanism();
		example.setId(7);
		example.setName("Example");
		example.setEnabled(true);
		example.setMechanismType("Example");
		example.setClassName("com.lanlenix.mvpnms.authentication.example.ReverseUsernameAsPassword");
		// Persisted before its term holder is registered.
		example.persist();
		AuthenticationHolderRegistrar.register(example);
		return new WebResourceRoot("app", "http://app.example:80/");
	}

	private static String describe(AuthorizationReply reply) {
		if (reply == null) {
			return "null";
		}
		StringBuffer b = new StringBuffer();
		// Format: "code session", then " cache resource timeout recursive" and one " excluded X"
		// per exclusion when a cache specification is present. A null reply gives "null".
		b.append(reply.getCode()).append(' ').append(reply.getSessionId());
		CacheSpecification cs = reply.getCacheSpecification();
		if (cs != null) {
			b.append(" cache ").append(cs.getResource()).append(' ').append(cs.getTimeout()).append(' ')
					.append(cs.isRecursive());
			for (Enumeration e = cs.getExcludedResources(); e.hasMoreElements();) {
				b.append(" excluded ").append(e.nextElement());
			}
		}
		return b.toString();
	}
}
