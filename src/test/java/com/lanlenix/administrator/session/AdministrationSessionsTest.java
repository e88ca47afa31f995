package com.lanlenix.administrator.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Constants;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Administration Service web application in embedded Tomcat 7: its web.xml registers the
 * session listener, and two logged-in administrators are listed.
 */
class AdministrationSessionsTest {

	/** Stands for the login page: opens a session and names its administrator. */
	static class LoginServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			HttpSession session = req.getSession(true);
			// The administrator name is stored under the session id, and the id is written back as
			// the body.
			AdministrationServiceSessionManager.getInstance().setSessionUserName(session.getId(), req.getParameter("user"));
			resp.getWriter().print(session.getId());
		}
	}

	/**
	 * Without the HTTP/1.1 connector class the test is skipped by assumeTrue instead of failing.
	 */
	private static boolean connectorPresent() {
		try {
			Class.forName("org.apache.coyote.http11.Http11Protocol");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private static int get(int port, String user) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/admin/login?user=" + user).openConnection();
		// The body is read to the end before asking for the status code.
		try (InputStream in = c.getInputStream()) {
			in.readAllBytes();
			return c.getResponseCode();
		} finally {
			c.disconnect();
		}
	}

	private static void restore(String key, String value) {
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}

	@Test
	void twoLoggedInAdministratorsAreListed(@TempDir Path base) throws Exception {
		assumeTrue(connectorPresent(), "tomcat-coyote is not on the test classpath");
		// Embedded Tomcat sets catalina.base and catalina.home while starting, so both are saved
		// here and restored in the finally block.
		String oldBase = System.getProperty("catalina.base");
		String oldHome = System.getProperty("catalina.home");
		File webXml = new File(getClass().getResource("/com/lanlenix/administrator/webapp/WEB-INF/web.xml").toURI());
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(base.toString());
		// Port 0 lets the system pick a free port, which is read back from the connector after
		// start.
		tomcat.setPort(0);
		tomcat.getConnector().setAttribute("address", "127.0.0.1");
		StandardContext ctx = new StandardContext();
		ctx.setName("/admin");
		ctx.setPath("/admin");
		// The docBase is the folder above WEB-INF, so the context loads that web.xml and its
		// session listener.
		ctx.setDocBase(webXml.getParentFile().getParent());
		ContextConfig config = new ContextConfig();
		// Without a default web.xml, only the application's own descriptor configures the context.
		config.setDefaultWebXml(Constants.NoDefaultWebXml);
		ctx.addLifecycleListener(config);
		StandardJarScanner scanner = new StandardJarScanner();
		// Classpath scanning is off, so jars on the test classpath are not scanned for web
		// fragments or annotations.
		scanner.setScanClassPath(false);
		ctx.setJarScanner(scanner);
		tomcat.getHost().addChild(ctx);
		Tomcat.addServlet(ctx, "login", new LoginServlet());
		ctx.addServletMapping("/login", "login");
		tomcat.start();
		try {
			int port = tomcat.getConnector().getLocalPort();
			assertEquals(200, get(port, "alice"));
			assertEquals(200, get(port, "bob"));
			Vector infos = AdministrationServiceSessionManager.getInstance().getSessionInfos();
			// A TreeSet ignores the order of the session infos; two sessions with one name would
			// count once.
			Set<String> names = new TreeSet<>();
			for (Object o : infos)
				names.add(((SessionInfo) o).getUserName());
			assertEquals(Set.of("alice", "bob"), names);
		} finally {
			tomcat.stop();
			tomcat.destroy();
			restore("catalina.base", oldBase);
			restore("catalina.home", oldHome);
		}
	}
}
