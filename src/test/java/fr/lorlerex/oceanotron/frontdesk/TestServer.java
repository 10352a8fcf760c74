package fr.lorlerex.oceanotron.frontdesk;

import fr.lorlerex.oceanotron.events.OceanotronReloadEvent;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web application of src/main/webapp once per test JVM, on a free loopback port.
 */
public final class TestServer {

	/**
	 * Stays null until the first call starts the server. The server is never stopped and lasts for
	 * the whole test JVM.
	 */
	private static String baseUrl;

	/**
	 * @return the root URL of the running web application, such as "http://127.0.0.1:PORT/"
	 */
	public static synchronized String baseUrl() throws Exception {
		if (baseUrl == null) {
			// Jetty's own logger: the slf4j that netcdf bundles is older than Jetty's binding needs
			System.setProperty("org.eclipse.jetty.util.log.class", "org.eclipse.jetty.util.log.StdErrLog");
			Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
			WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
			// The web application loads classes from the test classpath first, not from its own
			// WEB-INF.
			webapp.setParentLoaderPriority(true);
			server.setHandler(webapp);
			server.start();
			// The real port is known only after start(). Connector 0 is the one made from the
			// address passed to the constructor.
			baseUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
		}
		return baseUrl;
	}

	/**
	 * @return the body of the page at path, relative to the root URL
	 */
	public static String get(String path) throws Exception {
		try (InputStream in = new URL(baseUrl() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Publishes a reload event, waits until every subscriber has reloaded, then tells whether the
	 * page at path does (or does not) hold text. The event bus delivers on the Swing event thread,
	 * so a task queued behind the event runs once all of them are done.
	 */
	public static boolean reloadUntil(String path, String text, boolean present) throws Exception {
		EventBus.publish(new OceanotronReloadEvent());
		// The empty task runs only after every event queued ahead of it has been handled.
		SwingUtilities.invokeAndWait(() -> { });
		return get(path).contains(text) == present;
	}
}
