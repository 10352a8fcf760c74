/*
 * Serves THREDDS catalog pages over HTTP from a catalog built at startup and rebuilt on each
 * OceanotronReloadEvent. init loads the netcdf catalog classes first, then loadDatas builds a
 * ThreddsCache, reads its catalog back and wraps it in a root printer and a dataset printer. doGet
 * picks a printer from the URL suffix and sendMsg writes the text. The printers are volatile so
 * request threads see those from the last rebuild, and isReloading answers requests with a wait
 * message while one runs.
 */
package fr.lorlerex.oceanotron.frontdesk.thredds;

import fr.lorlerex.oceanotron.events.OceanotronReloadEvent;
import fr.lorlerex.oceanotron.frontdesk.thredds.cache.ThreddsCache;
import fr.lorlerex.oceanotron.frontdesk.thredds.cache.ThreddsCatalog;
import fr.lorlerex.oceanotron.frontdesk.thredds.printer.ThreddsDatasetPrinter;
import fr.lorlerex.oceanotron.frontdesk.thredds.printer.ThreddsRootPrinter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

public class ThreddsServlet
    extends HttpServlet
    implements EventSubscriber<OceanotronReloadEvent> {
  private static Log logger = LogFactory.getLog(ThreddsServlet.class);

  private ThreddsCatalog catalog;

  private ThreddsCache cache;

  private volatile ThreddsRootPrinter rootPrinter;

  private volatile ThreddsDatasetPrinter datasetPrinter;

  protected volatile boolean isReloading;

  /**
   * Subscribing here means reload events are received from construction on, before init has built
   * the printers.
   */
  public ThreddsServlet() {
    // Subscribe to the events bus
    EventBus.subscribe(OceanotronReloadEvent.class, this);
  }

  @Override
  public void init(ServletConfig config)
      throws ServletException {
    logger.info("init THREDDS");
    loadCatalogClasses();
    loadDatas();
  }

  /**
   * netcdf's catalog classes read the Java version from the third character of "java.version" when
   * they load, which fails on versions such as "17.0.2": they are loaded once under a version they
   * can read.
   */
  private static synchronized void loadCatalogClasses() throws ServletException {
    // The real value is restored in finally, so it comes back whether or not the class loads;
    // static synchronized keeps two calls from interleaving the swap and the restore.
    String version = System.getProperty("java.version");
    System.setProperty("java.version", "1.6");
    try {
      Class.forName("thredds.catalog.XMLEntityResolver");
    } catch (ClassNotFoundException e) {
      throw new ServletException(e);
    } finally {
      System.setProperty("java.version", version);
    }
  }

  private void loadDatas() {

    // Initialize Thredds cache
    cache = new ThreddsCache(catalog);
    // ThreddsCache replaces the catalog it is given with a new one, so the field must be read back
    // from it; on the first call the argument is still null.
    catalog = cache.getCatalog();

    // Initialize printers
    rootPrinter = new ThreddsRootPrinter(catalog);
    datasetPrinter = new ThreddsDatasetPrinter(catalog);

  }

  @Override
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {

    if (isReloading) {
      sendMsg(request, response, "text/plain", "Thredds Frontdesk reloading - please wait...");
    } else {

      String url = request.getRequestURL().toString();
      boolean xml = url.endsWith(".xml");
      boolean html = url.endsWith(".html");

      // Example: with URI /app/THREDDS/x/ds.xml and context /app, the URI is cut off the end of
      // the URL and /app/ is appended, leaving the scheme-and-host part followed by /app/.
      String baseURL = url.substring(0, url.length() - request.getRequestURI().length()) + request.getContextPath() + "/";

      if (url.equals(baseURL + "THREDDS") || url.equals(baseURL + "THREDDS/")) {
        response.sendRedirect(baseURL + "THREDDS/catalog.html");
      } else if (url.endsWith("catalog.html")) {
        sendMsg(request, response, "text/html", rootPrinter.printRootCatalog(true));
      } else if (url.endsWith("catalog.xml")) {
        sendMsg(request, response, "text/xml", rootPrinter.printRootCatalog(false));
      } else if (xml || html) {
        String pathinfo = request.getPathInfo();
        // The id is the text between the first slash after position 0 and the first dot. Path info
        // /x/ds.xml gives indices 2 and 5, so param is ds.
        String param = pathinfo.substring(pathinfo.indexOf('/', 1) + 1, pathinfo.indexOf("."));

        if (xml) {
          sendMsg(request, response, "text/xml", datasetPrinter.printDatasetCatalog(param, false));
        }

        if (html) {
          sendMsg(request, response, "text/html", datasetPrinter.printDatasetCatalog(param, true));
        }

      }

    }

  }

  /**
   * Sets the content type before opening the writer, then writes msg with a line separator over
   * the raw output stream and flushes it.
   */
  public void sendMsg(HttpServletRequest request, HttpServletResponse response, String contentType, String msg)
      throws IOException {
    response.setContentType(contentType);
    PrintWriter pw = new PrintWriter(new OutputStreamWriter(response.getOutputStream()));

    pw.println(msg);
    pw.flush();

    response.setStatus(HttpServletResponse.SC_OK);
  }

  @Override
  public void onEvent(OceanotronReloadEvent event) {
    // Rebuild the cache and printers; requests get a wait message meanwhile
    isReloading = true;
    // Requests arriving during the rebuild see the flag and get the wait text instead of a
    // printer.
    this.loadDatas();
    isReloading = false;
  }

}
