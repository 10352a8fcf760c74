package fr.lorlerex.oceanotron.frontdesk;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web application of src/main/webapp once per test JVM, on a free loopback port.
 */
public final class TestServer {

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
			webapp.setParentLoaderPriority(true);
			server.setHandler(webapp);
			server.start();
			baseUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
		}
		return baseUrl;
	}
}
