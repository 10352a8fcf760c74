package fr.lorlerex.oceanotron.frontdesk.opendap.servlet;

import fr.lorlerex.oceanotron.events.OceanotronReloadEndedEvent;
import fr.lorlerex.oceanotron.frontdesk.opendap.dataset.CacheGeneratingThread;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import opendap.servlet.ReqState;

/**
 * The OPeNDAP front desk servlet: one instance per front desk, named by its "frontdeskId" init
 * parameter, serving the data sets that the DDS and DAS caches ("DDScache", "DAScache") describe.
 */
public class OPeNDAPServlet extends AbstractOPeNDAPServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * The caches are written before the first request is served. A relative cache path is taken
	 * under the web application's temporary directory, so that each deployment has its own.
	 */
	public void init(final ServletConfig config) throws ServletException {
		// The wrapper changes only relative DDScache and DAScache values: "dds" becomes
		// "<tempdir>/dds".
		super.init(new ServletConfig() {
			public String getServletName() {
				return config.getServletName();
			}

			public ServletContext getServletContext() {
				return config.getServletContext();
			}

			@SuppressWarnings("rawtypes")
			public Enumeration getInitParameterNames() {
				return config.getInitParameterNames();
			}

			public String getInitParameter(String name) {
				String value = config.getInitParameter(name);
				if (value != null && ("DDScache".equals(name) || "DAScache".equals(name))
						&& !new File(value).isAbsolute()) {
					// Standard servlet context attribute. It falls back to the JVM temporary
					// directory when the container sets none.
					File base = (File) config.getServletContext().getAttribute("javax.servlet.context.tempdir");
					if (base == null)
						base = new File(System.getProperty("java.io.tmpdir"));
					value = new File(base, value).getPath();
				}
				return value;
			}
		});
		// Read after super.init, so that it comes from the wrapped configuration.
		frontdeskId = getServletConfig().getInitParameter("frontdeskId");
		// run, not start: it runs on this thread, so init returns only after the caches are
		// written.
		new CacheGeneratingThread(this).run();
	}

	/**
	 * Sends the cached DAS as written. netcdf's own DAS printer quotes a string only when it holds
	 * a blank, so a value such as an e-mail address would come out in a form its parser refuses.
	 */
	public void doGetDAS(HttpServletRequest request, HttpServletResponse response, ReqState rs)
			throws IOException, ServletException {
		try {
			InputStream in = getInputStream(rs.getDASCache(), rs.getDataSet());
			try {
				response.setContentType("text/plain");
				response.setHeader("XDODS-Server", getServerVersion());
				response.setHeader("Content-Description", "dods-das");
				// Bytes are copied unchanged from the cache file.
				in.transferTo(response.getOutputStream());
				response.getOutputStream().flush();
				response.setStatus(HttpServletResponse.SC_OK);
			} finally {
				in.close();
			}
		} catch (Throwable t) {
			// Any failure, even opening the cache file, is answered through the servlet's error
			// handler.
			anyExceptionHandler(t, response, rs);
		}
	}

	/**
	 * Rewrites the caches once a reload has ended; requests get the reloading message meanwhile.
	 */
	public void onEvent(Object event) {
		if (event instanceof OceanotronReloadEndedEvent) {
			// Generation runs on the event's thread. The flag is reset in finally, so a failed
			// generation does not leave the servlet reloading.
			isReloading = true;
			try {
				new CacheGeneratingThread(this).run();
			} finally {
				isReloading = false;
			}
		}
	}

}
