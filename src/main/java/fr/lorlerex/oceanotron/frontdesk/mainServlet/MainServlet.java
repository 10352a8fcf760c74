package fr.lorlerex.oceanotron.frontdesk.mainServlet;

import fr.lorlerex.oceanotron.dataset.DefineFrontDesk;
import fr.lorlerex.oceanotron.dataset.PublishedDataSet;
import fr.lorlerex.oceanotron.events.OceanotronReloadEvent;
import fr.lorlerex.oceanotron.manager.DataSetManager;
import fr.lorlerex.oceanotron.manager.ManagerException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

import ucar.unidata.util.StringUtil;

/**
 * MainServlet, it defines the method doGet to answer the getInfo operation or to list the available frontdesks
 * 
 * @see HttpServlet
 */

public class MainServlet extends HttpServlet implements EventSubscriber{

	private static Log logger = LogFactory.getLog(MainServlet.class);
	/**
	 * Shared by every instance of the servlet; doGetInfo prints it exactly as held here.
	 */
	private static String getInfoString;

	public MainServlet() {
		super();
		// Subscribing in the constructor means every instance built gets OceanotronReloadEvent
		// notifications through onEvent.
		EventBus.subscribe(OceanotronReloadEvent.class, this);
	}

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		logger.debug("initializes main servlet");
		loadInfo();
	}

	/**
	 * doGet deals with the getInfo query; any other request gets the list of
	 * available frontdesks and their published datasets.
	 * 
	 * @param request
	 *            HTTP request coming from the client
	 * @param response
	 *            HTTP response for the client
	 * @throws IOException
	 * @throws ServletException
	 * 
	 */ 
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {

		// getRequestURL excludes the query string, so ".../getInfo?x=1" still matches, while
		// ".../getInfo/" falls through to the front desk listing.
		if (request.getRequestURL().toString().endsWith("/getInfo")) {
			doGetInfo(request, response);
		} else {
			response.setContentType("text/html");
			// This writer buffers its output, so the flush below is what actually sends the page.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(response.getOutputStream()));
			pw = printInfo(pw, StringUtil.quoteXmlAttribute(request.getRequestURL().toString()));
			pw.flush();
			response.setStatus(HttpServletResponse.SC_OK);
		}	

	}

	public void doGetInfo(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {

		PrintWriter out = response.getWriter();

		out.print(getInfoString);
		out.close();
	}
	/**
	 * Writes an HTML list of front desks, each linked from the request URL and followed by its
	 * published dataset refs.
	 */
	private PrintWriter printInfo(PrintWriter pw, String url) {

		try {
			pw.println("<h1>WELCOME TO OCEANOTRON</h1>");
	
			pw.println("<h2>Available frontdesks:</h2>");
		
			pw.println("<ul>");
			Iterator<String> frontdesks = DataSetManager.getInstance().getFrontDesksMap().keySet().iterator();
			while (frontdesks.hasNext()) {
				String frontdesk = frontdesks.next();
				pw.println("<li><a href=\"" + url + ((url.charAt(url.length()-1)=='/')?"" : "/") + frontdesk + "\">" + frontdesk + "</a></li>");
				DefineFrontDesk dfd = DataSetManager.getInstance().getFrontDesksMap().get(frontdesk);
				pw.println("<b>published datasets:</b>");
				pw.println("<ul>");
				for (PublishedDataSet ds : dfd.getPublishedDataSet()) {
					pw.println("<li>"+ds.getRef()+"</li>");
				}
				pw.println("</ul>");
			}
			pw.println("</ul>");
		} catch (ManagerException e) {
			// On a ManagerException the list stops where it failed, may lack closing tags, and is
			// still returned.
			e.printStackTrace();
		}
		return pw;
	}

	/** Fills getInfoString with the front desk listing, linked from the context root. */
	private void loadInfo() {
		StringWriter info = new StringWriter();
		printInfo(new PrintWriter(info), getServletContext().getContextPath() + "/").flush();
		getInfoString = info.toString();
	}

	@Override
	public void onEvent(Object event) {
		loadInfo();
	}



}
