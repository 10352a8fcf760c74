package fr.lorlerex.oceanotron.frontdesk.opendap.servlet;

import fr.lorlerex.oceanotron.Messages;
import fr.lorlerex.oceanotron.ServiceLocator;
import fr.lorlerex.oceanotron.dataset.DefineFrontDesk;
import fr.lorlerex.oceanotron.dataset.PublishedDataSet;
import fr.lorlerex.oceanotron.events.OceanotronReloadEndedEvent;
import fr.lorlerex.oceanotron.frontdesk.FrontDeskException;
import fr.lorlerex.oceanotron.frontdesk.MessagesFrontdesk;
import fr.lorlerex.oceanotron.frontdesk.common.Resources;
import fr.lorlerex.oceanotron.frontdesk.opendap.dataset.DasDdsWriter;
import fr.lorlerex.oceanotron.frontdesk.opendap.dataset.FilterDataReplaceInputStream;
import fr.lorlerex.oceanotron.frontdesk.opendap.dataset.GuardedServerDataSet;
import fr.lorlerex.oceanotron.frontdesk.opendap.dataset.PointSeriesDasDdsWriter;
import fr.lorlerex.oceanotron.frontdesk.opendap.dataset.ProfileDasDdsWriter;
import fr.lorlerex.oceanotron.frontdesk.opendap.dataset.TrajectoryDasDdsWriter;
import fr.lorlerex.oceanotron.frontdesk.opendap.paging.DataPaging;
import fr.lorlerex.oceanotron.frontdesk.opendap.paging.DataPagingImpl;
import fr.lorlerex.oceanotron.frontdesk.opendap.paging.PagingTreatment;
import fr.lorlerex.oceanotron.frontdesk.opendap.paging.PagingTreatmentImpl;
import fr.lorlerex.oceanotron.frontdesk.opendap.server.OceanotronServerManager;
import fr.lorlerex.oceanotron.manager.DataSetException;
import fr.lorlerex.oceanotron.manager.DataSetManager;
import fr.lorlerex.oceanotron.manager.ManagerException;
import fr.lorlerex.oceanotron.manager.SessionManager;
import fr.lorlerex.oceanotron.manager.dataset.DataSetModelExtractor;
import fr.lorlerex.oceanotron.manager.dataset.DataSetModelExtractor.Type;
import fr.lorlerex.oceanotron.manager.dataset.DataSetModelManager;
import fr.lorlerex.oceanotron.manager.dataset.DataSetType;
import fr.lorlerex.oceanotron.util.FileUtil;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.metadata.SubsettedFeatureCollectionMetadataVO;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import opendap.dap.BaseType;
import opendap.dap.DAP2Exception;
import opendap.dap.DDSException;
import opendap.dap.DataDDS;
import opendap.dap.NoSuchVariableException;
import opendap.dap.Server.CEEvaluator;
import opendap.dap.Server.SDSequence;
import opendap.dap.Server.ServerDDS;
import opendap.dap.Server.ServerMethods;
import opendap.dap.parser.ParseException;
import opendap.servers.ascii.asciiFactory;
import opendap.servers.ascii.toASCII;
import opendap.servlet.AbstractServlet;
import opendap.servlet.GetInfoHandler;
import opendap.servlet.GuardedDataset;
import opendap.servlet.ReqState;
import opendap.util.Debug;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

public abstract class AbstractOPeNDAPServlet extends AbstractServlet implements
		EventSubscriber {

	/**
	 * Patern des textes (sections) à remplacer dans les fichiers des descriptions des jeux de données
	 */
	private final static String SECTION_MOTIF = "\\$([^\\s]*)\\$";

	private static final long serialVersionUID = 8050586683657541114L;

	/**
	 * Logger.
	 */
	private static Log logger = LogFactory
			.getLog(AbstractOPeNDAPServlet.class);

	/**
	 * Identifiant du frontdesk traité
	 */
	protected String frontdeskId;

	/**
	 * Operations de rechargements en cours
	 */
	protected boolean isReloading;

	/**
	 * init servlet parameters
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public AbstractOPeNDAPServlet() {
		// The servlet registers for reload-end events when it is constructed, before init runs.
		EventBus.subscribe(OceanotronReloadEndedEvent.class, this);
	}

	/**
	 * Generate front desk cache files : DDS and DAS
	 */
	public synchronized void generateFrontDeskCache() throws ManagerException, InterruptedException {
		logger.debug(MessagesFrontdesk.getString("OPeNDAPServlet.initCache"));

		String ddsCache = getServletConfig().getInitParameter("DDScache");
		String dasCache = getServletConfig().getInitParameter("DAScache");
		// Each data set is written into these ".new" paths first, so the live caches stay readable
		// until the swap at the end of this method.
		String ddsTmpCache = ddsCache + ".new";
		String dasTmpCache = dasCache + ".new";
		try {
			// connect to datasetmanager
			DataSetManager.getInstance();
			// get the frontdesk definition
			DefineFrontDesk frontDesk = DataSetManager.getInstance()
					.getFrontDesksDefinition(this.frontdeskId);
			// for all dataset under frontdesk
			Enumeration<?> dataSets = frontDesk.enumeratePublishedDataSet();
			while (dataSets.hasMoreElements()) {
				PublishedDataSet dataSet = (PublishedDataSet) dataSets.nextElement();
				// Any failure for one data set, including a DataSetException from template
				// extraction, is only logged, so the remaining data sets are still written and the
				// swap below still runs.
				try {
					logger.info(MessagesFrontdesk.getString(
							"OPeNDAPServlet.publishDataSets", dataSet.getRef(),
							dataSet.getType()));
					DataSetModelExtractor extractor = DataSetManager.getInstance()
							.getDataSetModelExtractorsMap().get(dataSet.getRef());
					
					// write metadata files
					InputStream ddsStream = null;
					// liens entre le fichier d'initialisation et la clé du manager
				    if (!extractor.getDataSetManager().isEmpty()) {
				    	ddsStream = extractFormatFromServerManager(
				    			extractor.getDataSetManager(), 
				    			Type.DDS);
				    if (ddsStream != null) { 
					if (!FileUtil.writeFile(
								ddsStream,
								ddsTmpCache,
								dataSet.getRef())) {
				  throw new FrontDeskException(MessagesFrontdesk.getString(
				    "OPeNDAPServlet.cacheWriteError", dataSet.getRef(), ddsTmpCache));
							}			
							// close stream
							try {
								ddsStream.close();
							} catch (IOException e) {
				throw new FrontDeskException(e);
							}	
						}
				    
						InputStream dasStream = extractFormatFromServerManager(
								extractor.getDataSetManager(),
								Type.DAS);
				    if (dasStream != null) {
				      if (!FileUtil.writeFile(
				            dasStream,
				            dasTmpCache,
				            dataSet.getRef())) {
				         throw new FrontDeskException(MessagesFrontdesk.getString(
				            "OPeNDAPServlet.cacheWriteError", dataSet.getRef(), dasTmpCache));
				      }
				      // close stream
				      try {
				         dasStream.close();
				      } catch (IOException e) {
				         throw new FrontDeskException(e);
				      }
				    }
				    } else 
				    	logger.warn(MessagesFrontdesk.getString("OPeNDAPServlet.cacheDataSetMetadaEmptyError",
				    			dataSet.getRef()));
				} catch (Exception e) { // other exception
					if (logger.isWarnEnabled()) {
						logger.warn(e);
					}
				}
			}

			// Remplacement des caches
			if (!FileUtil.deleteFileIfExists(ddsCache)) {
				throw new FrontDeskException(MessagesFrontdesk.getString(
						"OPeNDAPServlet.cacheDeleteError", ddsCache));
			}
			if (!FileUtil.renameFile(ddsTmpCache, ddsCache)) {
				throw new FrontDeskException(MessagesFrontdesk.getString(
						"OPeNDAPServlet.cacheRenameError", ddsTmpCache,
						ddsCache));
			}
			if (!FileUtil.deleteFileIfExists(dasCache)) {
				throw new FrontDeskException(MessagesFrontdesk.getString(
						"OPeNDAPServlet.cacheDeleteError", dasCache));
			}
			if (!FileUtil.renameFile(dasTmpCache, dasCache)) {
				throw new FrontDeskException(MessagesFrontdesk.getString(
						"OPeNDAPServlet.cacheRenameError", dasTmpCache,
						dasCache));
			}

		} catch (ManagerException e) {
			// When the front desk definition cannot be read, both live caches are removed rather
			// than left stale. The ".new" files are not touched here.
			logger.error(e.getMessage() + " -- cause: " + e.getCause());
			if (!FileUtil.deleteFileIfExists(ddsCache)) {
				throw new FrontDeskException(MessagesFrontdesk.getString(
						"OPeNDAPServlet.cacheDeleteError", ddsCache));
			}
			if (!FileUtil.deleteFileIfExists(dasCache)) {
				throw new FrontDeskException(MessagesFrontdesk.getString(
						"OPeNDAPServlet.cacheDeleteError", dasCache));
			}

			if (logger.isDebugEnabled()) {
				logger.debug(MessagesFrontdesk.getString(
						"OPeNDAPServlet.frontDeskNotFound", this.frontdeskId));
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug(this.frontdeskId + " cache generation ended");
		}
	}

	/**
	 * Construct and send a directory display of the services and datasets
	 * available on the server.
	 * 
	 * @param request
	 *            The HttpServletRequest.
	 * @param response
	 *            The HttpServletResponse to reply to.
	 * @param rs
	 *            The client's ReqState.
	 * 
	 * @see opendap.dap.ClientMethods
	 * @throws IOException
	 *             When it goes bad.
	 */
	public void doGetDIR(HttpServletRequest request,
			HttpServletResponse response, ReqState rs) throws IOException,
			ServletException {
		response.setHeader("XDODS-Server", getServerVersion());
		response.setContentType("text/html");
		response.setHeader("Content-Description", "dods-directory");

		try {

			GetDirHandlerWithoutDDX di = new GetDirHandlerWithoutDDX();
			di.sendDIR(request, response, rs);
			response.setStatus(HttpServletResponse.SC_OK);

		} catch (Throwable t) {
			anyExceptionHandler(t, response, rs);
		}

	}

	/**
	 * Sends a reloading message while the front desk is reloading, otherwise
	 * delegates to {@link AbstractServlet}.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * 
	 * @throws IOException
	 *             if an error occurs
	 * @throws ServletException
	 *             if an error occurs
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// While a reload is in progress, every GET request gets this plain-text message with
		// status 200 instead of any DAP response.
		if (isReloading)
			sendMsg(request,
					response,
					MessagesFrontdesk.getString("OPeNDAPServlet.reloading",
							frontdeskId));
		else
			super.doGet(request, response);
	}

	/**
   * Open the named dataset at the server side and execute a getInfo() on it,
   * and send the results back to the client.
   * 
   * @param request
   *            The HttpServletRequest.
   * @param response
   *            The HttpServletResponse to reply to.
   * @param rs
   *            The client's ReqState.
   * 
   * @throws IOException
   *             When it goes bad.
   */
	public void doGetINFO(HttpServletRequest request,
			HttpServletResponse response, ReqState rs) throws IOException,
			ServletException {
		if (Debug.isSet("showResponse")) {
			System.out.println("doGetINFO For: " + rs.getDataSet());
		}

		// Open the named dataset and execute a getInfo() on it so that
		// we can send the results back to client.
		GuardedDataset ds = null;
		try {
			ds = getDataset(rs);
			if (null == ds)
				return;
			PrintStream pw = new PrintStream(response.getOutputStream(), false,
					"UTF-8");
			response.setHeader("XDODS-Server", getServerVersion());
			response.setContentType("text/html;charset=UTF-8");
			response.setHeader("Content-Description", "dods-description");
			GetInfoHandler di = new GetInfoHandler();
			di.sendINFO(pw, ds, rs);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (DAP2Exception de) {
			dap2ExceptionHandler(de, response);
		} catch (IOException pe) {
			IOExceptionHandler(pe, response, rs);
		} catch (ParseException pe) {
			parseExceptionHandler(pe, response);
		} catch (Throwable t) {
			anyExceptionHandler(t, response, rs);
		} finally {
			// Released on every path, including the handled exceptions.
			if (ds != null)
				ds.release();
		}
	}

	/**
	 * Sends any text message back to the client using HTTP/1.0 protocols with a
	 * MIME type of <b>text/plain</b>.
	 * <p>
	 * 
	 * <b>Note:</b> This method is provided as a convenience. Calling it repeatly
	 * is inefficient, as a new <b>PrintWriter</b> is created upon each call.
	 * 
	 * @param request
	 * @param response
	 * @param msg
	 *            The <b>String</b> containing the text.
	 */
	public void sendMsg(HttpServletRequest request,
			HttpServletResponse response, String msg) throws IOException
	{
		response.setContentType("text/plain");
		// A new writer is created on every call and flushed but not closed, so the response stream
		// stays open.
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(response
				.getOutputStream()));
		pw.println(msg);
		pw.flush();
		response.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see opendap.servlet.AbstractServlet#doGetASC(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse, opendap.servlet.ReqState)
	 */
	public void doGetASC(HttpServletRequest request,
			HttpServletResponse response, ReqState rs) throws IOException,
			ServletException {

		try {
			logger.debug("Sending DODS ASCII Data for dataset : "
					+ rs.getDataSet());
			logger.debug("CE: '" + rs.getConstraintExpression() + "'");
			response.setHeader("XDODS-Server", getServerVersion());
			response.setContentType("text/plain;charset=UTF-8");
			response.setHeader("Content-Description", "dods-ascii");
			sendASCII(request, response, rs);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (DAP2Exception de) {
			dap2ExceptionHandler(de, response);
		} catch (ParseException pe) {
			parseExceptionHandler(pe, response);
		}

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see opendap.servlet.AbstractServlet#doGetDAP2Data(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse, opendap.servlet.ReqState)
	 */
	public void doGetDAP2Data(HttpServletRequest request,
			HttpServletResponse response, ReqState rs) throws IOException,
			ServletException {
		logger.debug("Sending DODS Data for dataset : " + rs.getDataSet());
		logger.debug("CE: '" + rs.getConstraintExpression() + "'");
		response.setContentType("application/octet-stream");
		response.setHeader("XDODS-Server", getServerVersion());
		response.setHeader("Content-Description", "dods-data");

		/**
		 * Manage Session: it keeps the paging status of each request
		 */
		HttpSession httpSession = request.getSession();
		logger.debug("Session HTTP récupérée");

		/**
		 * Extract HTTP GET parameters for pagination
		 */
		String lowRange = (String) request.getAttribute("LOW_RANGE");
		String topRange = (String) request.getAttribute("TOP_RANGE");
		if (logger.isDebugEnabled()) {
			logger.debug("Original pagination range : [" + lowRange + ":"
					+ topRange + "]");
		}
		int[] tabRange = null;
		if (lowRange != null && topRange != null) {
			tabRange = new int[2];
			tabRange[0] = Integer.parseInt(lowRange);
			tabRange[1] = Integer.parseInt(topRange);
		}

		// --- Get output stream
		ServletOutputStream sOut = response.getOutputStream();

		logger.debug("Accept-Encoding: " + rs.getRequest().getHeader("Accept-Encoding"));
		logger.debug("AcceptsCompressed: " + rs.getAcceptsCompressed());

		// Open the named dataset and send back the binary data object.
		GuardedDataset ds = null;
		try {
			ds = getDataset(rs);

			ServerDDS dds = ds.getDDS();
			
			// Parse the constraint expression
			OceanotronCEEvaluator ce = new OceanotronCEEvaluator(dds);
			String param = extractParam(rs);
			ce.parseConstraint(param);
			// When the whole profile is projected, or nothing is, every variable is marked for
			// projection so that the full structure is sent.
			if(profileIsProjected(ce,param))
				ce.markAll(true);

			// --- Dataset type Management
			OceanotronServerManager oceanotron = getOceanotronServerManager(getDataSetType(
					dds).getLabel());
			oceanotron.setDAS(ds.getDAS());

			// --- Paging
			DataPaging p = new DataPagingImpl(rs, ds, getDataSetType(dds),
					tabRange);
			PagingTreatment paging = new PagingTreatmentImpl(p, httpSession);
			Iterator<AbstractFeature> it = paging.iterator();

			// --- Send the DDS as the header of the response
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(sOut));
			dds.printConstrained(pw);
			pw.flush();

			// DAP2 data responses are the constrained DDS text, then this separator, then the
			// binary body; clients split on it, so nothing may be written between the DDS and this
			// line.
			sOut.write("\nData:\n".getBytes());
			sOut.flush();

			// Features are streamed first with metadata serialization off. The metadata is sent
			// once after the loop with serialization on and no current feature.
			ce.setSerializeMetadata(false);

			oceanotron.setReqStat(paging.getReqStat());

			DataOutputStream sink = new DataOutputStream(sOut);

			while (it.hasNext()) {
				AbstractFeature feature = it.next();
				if (feature != null) {
					oceanotron.loadFeature(feature);
					ce.send(dds.getName(), sink, oceanotron);
					sink.flush();
					// A fresh DataOutputStream over the same servlet stream is used after each
					// feature's flush. Each feature is sent with its own ce.send call.
					sink = new DataOutputStream(sOut);
				}
			}

			SubsettedFeatureCollectionMetadataVO metadata = paging
					.getReqStat().getSessionManager()
					.getSubsettedFeaturesCollectionMetadatas();
			oceanotron.setReqStat(paging.getReqStat());
			ce.setSerializeMetadata(true);
			oceanotron.loadMetadata(metadata);
			oceanotron.loadFeature(null);

			// allow to ends a non subsetted sequence or when result in empty
			// uselful for aggregate without metadata
			if (ce.isPrintEndSequence() || metadata.getNumberOfFeatures() == 0) {
				ce.endSequence(sink);
				sink.flush();
			}

			ce.send(dds.getName(), sink, oceanotron);
			sink.flush();

		} catch (DAP2Exception de) {
			dap2ExceptionHandler(de, response);
		} catch (ParseException pe) {
			parseExceptionHandler(pe, response);
		} catch (Exception e) {
			logger.error(MessagesFrontdesk
					.getString("OPeNDAPServlet.binaryProcessingError"), e);
			sendDODSError(request, response, e.getMessage(), e.getMessage());
		} finally {
			if (ds != null)
				ds.release();
		}

		// Build the resource URL without its suffix
		int suffixIndex = request.getRequestURL().toString().lastIndexOf(".");
		String requestURL = request.getRequestURL()
				.substring(0, suffixIndex);
		// Cookie management

		OPeNDAPDataAscConnection url = new OPeNDAPDataAscConnection(requestURL, true,
				request.getCookies());
		Cookie cookie = url.getCookie();
		if (url.getCookie() != null) {
			if (logger.isInfoEnabled()) {
				logger.info("cookie: '" + cookie.getName() + "'");
			}
			response.addCookie(url.getCookie());
			if (logger.isInfoEnabled()) {
				logger.info("cookie: '" + url.getCookie().getName() + "'");
			}
		} else {
			// Without a cookie from the connection, the HTTP session id is attached to the
			// connection as a JSESSIONID cookie.
			cookie = new Cookie("JSESSIONID", httpSession.getId());
			url.setCookie(cookie);
		}

		response.setStatus(HttpServletResponse.SC_OK);

	}

	/**
	 * Returns <code>GuardedServerDataset</code> correspoding to the client's
	 * ReqState parameter.
	 * 
	 * @param req
	 *            - ReqState corresponding to the retreived dataset
	 * @return <code>GuardedServerDataset</code>
	 */
	protected GuardedDataset getDataset(ReqState req) throws DAP2Exception,
			IOException, ParseException {
		// A new guarded data set is created on every call, and callers release it in a finally
		// block.
		return new GuardedServerDataSet(req, getSessionManager());
	}

	/**
	 * Returns a <code>String</code> representation of the server version.
	 * 
	 * @return String - server version.
	 */
	public String getServerVersion() {
		return Resources.getProperty("opendapVersion");
	}

	/**
	 * Instantiates the server manager class matching the data set type, looked
	 * up in the configured server manager package.
	 * 
	 * @param dataSetType
	 * @return the server manager
	 */
	protected OceanotronServerManager getOceanotronServerManager(
			String dataSetType) {
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName(Resources
					.getProperty("packageServerManager")
					+ "."
					+ dataSetType
					+ "ServerManager");
			@SuppressWarnings("rawtypes")
			Constructor constructor = c
					.getDeclaredConstructor();
			// Allows a constructor that is not public.
			constructor.setAccessible(true);
			return (OceanotronServerManager) constructor.newInstance();
		} catch (Exception e) {
			throw new FrontDeskException(MessagesFrontdesk.getString(
					"OPeNDAPServlet.dataSetTypeError", dataSetType), e);
		}
	}

	/**
	 * Get dataset type from instance variables of the dds (variables name)
	 * 
	 * @param dds
	 * @return the data set type, or null if none is found
	 */
	protected DataSetType getDataSetType(ServerDDS dds) {
		SDSequence outerSeq;
		try {
			// The type is read from the children of the outer "location" sequence. The first child
			// whose name is a DataSetType constant gives the type.
			outerSeq = (SDSequence) dds.getVariable("location");
		} catch (NoSuchVariableException e) {
			logger.debug("Outer Sequence invalide");
			return null;
		}
		Enumeration<?> vars = outerSeq.getVariables();
		while (vars.hasMoreElements()) {
			String type = ((BaseType) vars.nextElement()).getName();
			if (DataSetType.valuesList().contains(type)) {
				logger.debug("Type de DataSet : " + type);
				return DataSetType.valueOf(type);
			}
		}

		logger.debug("Inner Sequence invalide");
		return null;
	}

	/**
	 * Retirve the Opendap parameters without attributes
	 * 
	 * @param rs
	 *            the request state
	 * @return the constraint expression up to the first '&'
	 */
	protected String extractParam(ReqState rs) {
		String res = "";
		// Keeps the projection part only; "a,b&a>1" gives "a,b", and an expression with no '&' is
		// returned whole.
		int index = rs.getConstraintExpression().indexOf("&");
		if (index >= 0)
			res = rs.getConstraintExpression().substring(0, index);
		else
			res = rs.getConstraintExpression();
		return res;
	}

	/**
	 * Send an ASCII representation in as CSV format of the requested data.
	 * The DDS object for the dataset is written to the <code>response</code>
	 * followed by the <em>data</em> from the dataset in ASCII form.
	 * 
	 * @param response
	 *            The stream to write the data to.
	 * @param rs
	 *            The current ReqState, used to build the URL call for delegated
	 *            ASCII proccessing.
	 * @throws DDSException
	 * @throws ParseException
	 * @throws DAP2Exception
	 */
	private void sendASCII(HttpServletRequest request,
			HttpServletResponse response, ReqState rs) throws DDSException,
			ParseException, DAP2Exception {

		if (Debug.isSet("showResponse")) {
			logger.debug("Sending DODS ASCII Data For: " + rs.getDataSet()
					+ "    CE: '" + request.getQueryString() + "'");
		}

		String ce;
		if (request.getQueryString() == null)
			ce = "";

		else {
			String query = request.getQueryString();
			// A "QUERY" request attribute replaces the raw query string, but only when the request
			// has a query string at all.
			if (request.getAttribute("QUERY") != null) {
				query = (String) request.getAttribute("QUERY");
			}
			ce = "?" + query;

		}

		// Build the resource URL without its suffix

		int suffixIndex = request.getRequestURL().toString().lastIndexOf(".");
		String requestURL = request.getRequestURL()
				.substring(0, suffixIndex);

		logger.debug("New Request URL Resource: '" + requestURL + "'");
		logger.debug("New Request Constraint Expression: '" + ce + "'");

		try {

			// Cookie management

			OPeNDAPDataAscConnection url = new OPeNDAPDataAscConnection(requestURL, true,
					request.getCookies());

			// The ASCII answer is built by fetching the data through a DAP connection to this same
			// resource, forwarding the client's cookies, and then printing each variable as text.
			DataDDS dds = url.getData(ce, null, new asciiFactory());

			PrintWriter pw = new PrintWriter(new OutputStreamWriter(response.getOutputStream(), "UTF-8"));

			// Write header
			dds.print(pw);
			pw.println("---------------------------------------------");

			Enumeration<BaseType> e = dds.getVariables();
			while (e.hasMoreElements()) {
				BaseType bt = e.nextElement();
				((toASCII) bt).toASCII(pw, true, null, true);
			}

			if (url.getCookie() != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("cookie present, ajour du cookie a la reponse: '"
							+ url.getCookie().getName() + "'");
				}
				response.addCookie(url.getCookie());
			}

			pw.flush();

		} catch (FileNotFoundException e) {
			logger.error(Messages
					.getString("OPeNDAPServlet.asciiProcessingFileError", new Object[0]), e);
			throw new DAP2Exception(DAP2Exception.UNKNOWN_ERROR, e.getMessage());
		} catch (MalformedURLException e) {
			logger.error(Messages
					.getString("OPeNDAPServlet.asciiProcessingUrlError", new Object[0]), e);
			throw new DAP2Exception(DAP2Exception.UNKNOWN_ERROR, e.getMessage());
		} catch (IOException e) {
			logger.error(MessagesFrontdesk
					.getString("OPeNDAPServlet.asciiProcessingIOError"), e);
			throw new DAP2Exception(DAP2Exception.UNKNOWN_ERROR, e.getMessage());
		}

	}

	/**
	 * Sends back a DAP2Exception to the client.
	 * 
	 * @param request
	 * @param response
	 *            The response to send the error to.
	 * @param clientMsg
	 *            The error message.
	 * @param serverMsg
	 * @throws IOException
	 */
	public void sendDODSError(HttpServletRequest request,
			HttpServletResponse response, String clientMsg, String serverMsg)
			throws IOException, ServletException {
		response.setContentType("text/plain");
		response.setHeader("XDODS-Server", getServerVersion());
		response.setHeader("Content-Description", "dods-error");
		ServletOutputStream out = response.getOutputStream();
		// The error goes out in the body with status 200. Clients recognise it through the
		// "dods-error" content description, and the server message is not sent.
		DAP2Exception de = new DAP2Exception(DAP2Exception.UNKNOWN_ERROR,
				clientMsg);
		de.print(out);

		response.setStatus(HttpServletResponse.SC_OK);

	}

	/**
	 * Returns the session manager provided by the service locator.
	 * 
	 * @return the session manager, possibly null
	 */
	protected SessionManager getSessionManager() {
		ServiceLocator serviceLocator = ServiceLocator.instance();
		SessionManager sessionManager = serviceLocator.getSessionManager();
		if (sessionManager == null)
			logger.warn("getSessionManager == null");
		return sessionManager;
	}

	/**
	 * Check if profile variable is projected
	 * 
	 * @param ce
	 * @param expression
	 * @return true if the selection is empty or projects the whole profile
	 */
	protected boolean profileIsProjected(CEEvaluator ce, String expression){
		// The expression is cut at the first '&', so only the projection list is examined. An
		// empty projection counts as projecting everything and returns true.
		String selectedElements = null;
    	
    	if (expression.indexOf('&') != -1) 
        	selectedElements = expression.substring(0, expression.indexOf('&'));
        else selectedElements = expression;
    	
    	if(selectedElements.compareTo("") == 0)
    		return true;
    	else{
    		String[] temp = selectedElements.split(",");
    		BaseType bt;
    		int i=0;
    		// Names are checked in order and the first decisive one wins. "location.profile"
    		// itself returns true; a child such as "location.profile.x" returns false. Names not
    		// found in the DDS are skipped.
    		while(i < temp.length){
    			try {
    				bt = ce.getDDS().getVariable(temp[i++]);
    				if(bt.getLongName().compareTo("location.profile") == 0)
    					return true;
    				else if (bt.getLongName().startsWith("location.profile."))
    					return false;
    			}
    			catch (NoSuchVariableException e) { continue; }
    		}
    	}
    	return false;
    }
	
	/**
     * mark all spatio-temporal elements for project so that 
     * all lat, lon, depth time... are always be returned 
     * @param ce
     * @throws NoSuchVariableException
     */
	protected void markSpatioTemporals(CEEvaluator ce) throws NoSuchVariableException {
        SDSequence seq = (SDSequence) ce.getDDS().getVariable("location");
        markSpatioTemporals(seq);
    }
	
	 /**
     * Recursively marks the spatio-temporal variables of the sequence for projection
     */
    private void markSpatioTemporals(SDSequence seq) {
        List<String> toProject = Arrays.asList(new String[] { "lon", "lat",  
                "depth", "pres", "time" });
        Enumeration<BaseType> e = seq.getVariables();
        while (e.hasMoreElements()) {
            BaseType var = (BaseType) e.nextElement();
            ServerMethods svar = (ServerMethods) var;
            // Variables that are already projected are left alone. Each newly marked variable also
            // marks its parent, so that the enclosing sequence is sent.
            if (!svar.isProject()) {
                if (toProject.contains(var.getName())) {
                	logger.info(MessagesFrontdesk.getString("OPeNDAPServlet.varProjected",var.getName()));
                    svar.setProject(true);
                    ((ServerMethods) var.getParent()).setProject(true, false);
                }
            }
            // The recursion visits nested sequences whether or not the sequence itself was marked.
            if (var instanceof SDSequence)
                markSpatioTemporals((SDSequence) var);
        }
    }
    
 // ---------------------------------------------------------------------------------------
 // Management with local cache
 // ---------------------------------------------------------------------------------------
    
    /**
	 * Return the good DasDdsWriter to write DAS and DDS accordingly to the DataSet Type
	 * @param dataSetModelManager
	 * @return null on unknown data set type
	 * @throws ManagerException 
	 */
	private DasDdsWriter getDasDdsWriter(DataSetModelManager dataSetModelManager)
			throws ManagerException, Exception {
		DasDdsWriter writer = null;
		// The data set type string is compared with the enum constant names. Any other value
		// returns null, which makes the extraction methods fail with DataSetException.
		if (dataSetModelManager.getDataSetType().equals(DataSetType.trajectory.name()))
			writer = new TrajectoryDasDdsWriter(
					getSessionManager(), 
					dataSetModelManager.getDataSetId(),
					dataSetModelManager.getDataSetType());
		else if (dataSetModelManager.getDataSetType().equals(DataSetType.profile.name()))
			writer = new ProfileDasDdsWriter(
					getSessionManager(), 
					dataSetModelManager.getDataSetId(),
					dataSetModelManager.getDataSetType());
		else if (dataSetModelManager.getDataSetType().equals(DataSetType.time_series.name()))
			writer = new PointSeriesDasDdsWriter(
					getSessionManager(), 
					dataSetModelManager.getDataSetId(),
					dataSetModelManager.getDataSetType());
		else 
			logger.error("error getting dasDdsWriter" +dataSetModelManager.getDataSetType());
			
		return writer;
	}
	
    
    /**
	 * Replace data in DDS and DAS text files depending on the DataSet Type using the Server Manager
	 * 
	 * @param in
	 *            defines the InputStream
	 * @return InputStream since data have been replaced in the file
	 */
	public InputStream extractFormatFromServerManager(
			DataSetModelManager dataSetModelManager, 
			InputStream in,
			Type type) {
		
		try {
			Map<String, String> table = new HashMap<String,String>();
			DasDdsWriter writer = getDasDdsWriter(dataSetModelManager);
			switch (type) {
			case DDS:; 
				table = writer.getTableDDSInfo(); break;
    
			case DAS: table = writer.getTableDASInfo(); break;

			default:
				throw new DataSetException(MessagesFrontdesk.getString(
						"DataSetModelExtractor.badDataStructureType",
						type));
			}
			

			// vérification de l'existance d'un élément dans la table
			if (table == null) {
				logger.debug("L'élément table est null dans la classe DataSetModelExtractor");
				return null;
			}

			Pattern pattern = Pattern.compile(SECTION_MOTIF);

			FilterDataReplaceInputStream filter = new FilterDataReplaceInputStream(
					in, pattern);

			try {
				// If filtering fails, the original stream is returned in place of the filtered
				// one.
				return filter.extractModel(table);
			} catch (IOException e) {
				e.printStackTrace(); 
				return in;
			}
		} catch (Exception e) {
			logger.error(e);
			throw new DataSetException(e);
		}
	}
	
	/**
	 * Formats the DDS and the DAS with some data contained by the DataSetManager
	 * 
	 * @param dataSetModelManager
	 * @param type
	 *            Type.DDS or Type.DAS
	 */
	public InputStream extractFormatFromServerManager(
			DataSetModelManager dataSetModelManager,
			Type type) {
		
		InputStream stream = null;
		try {
			Map<String, String> table = new HashMap<String,String>();
			DasDdsWriter writer = getDasDdsWriter(dataSetModelManager);
			switch (type) {
			case DDS:
				table = writer.getTableDDSInfo();
				// A DDS table of exactly one entry selects default_model.dds and any other size
				// selects model.dds. For the DAS, any non-empty table selects model.das. The
				// chosen template has its "$name$" sections replaced from the table.
				if (table.size() != 1)
					stream = this.getClass().getClassLoader().getResourceAsStream("model.dds");
				else
					stream = this.getClass().getClassLoader().getResourceAsStream("default_model.dds");
				break;
			case DAS: table = writer.getTableDASInfo();
				if (table.size() != 0)
					stream = this.getClass().getClassLoader().getResourceAsStream("model.das");
				else 
					stream = this.getClass().getClassLoader().getResourceAsStream("default_model.das");
				break;
			default:
				throw new DataSetException(MessagesFrontdesk.getString(
						"DataSetModelExtractor.badDataStructureType",
						type));
			}
			
			// vérification de l'existance d'un élément dans la table
			if (table == null) {
				logger.debug("L'élément table est null dans la classe DataSetModelExtractor");
				return null;
			}
		
			Pattern pattern = Pattern.compile(SECTION_MOTIF);
					
			FilterDataReplaceInputStream filter = new FilterDataReplaceInputStream(stream, pattern); 
			try {
				// If filtering fails, the stream is returned as is, possibly partly consumed, and
				// no error reaches the caller.
				return filter.extractModel(table);
			} catch (IOException e){
				e.printStackTrace();
				return stream;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new DataSetException(e);
		}
	}

	/**
	 * Replace data in DDS and DAS text files depending on the DataSet Type using the Server Manager
	 * 
	 * @param dir
	 *            directory of the file to modify
	 * @throws DataSetException
	 */
	public  InputStream extractFormatFromServerManager(
			DataSetModelManager dataSetModelManager,
			String dir, 
			Type type) {
		// Reads the stored template of this data set from dir and then fills its sections the same
		// way as the bundled templates.
		InputStream in = getInputStream(dir, dataSetModelManager.getDataSetId());
		return extractFormatFromServerManager(
				dataSetModelManager,
				in,
				type);
	}
	 
	/**
	 * @param dir
	 *            directory of the file
	 * @param dataSetName
	 *            name of the file
	 * @return the input stream
	 */
	public static InputStream getInputStream(String dir, String dataSetName) {
		// The file is named after the data set id inside dir. A missing file is reported as a
		// DataSetException with its absolute path.
		File ddsFile = new File(dir, dataSetName);
		try {
			FileInputStream ddsStream = new FileInputStream(ddsFile);
			return new BufferedInputStream(ddsStream);
		} catch (FileNotFoundException e) {
			throw new DataSetException(MessagesFrontdesk.getString(
					"DataSetModelExtractor.cachedFileNotFound",
					ddsFile.getAbsolutePath()), e);
		}
	}
	 
}
