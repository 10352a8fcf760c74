/*
 * Serves a dataset's DDS and DAS to the OPeNDAP servlet layer by parsing text read from cache
 * directories. The constructor takes the dataset name and the DDS and DAS cache directories from
 * the request state. Each getter opens a stream through AbstractOPeNDAPServlet.getInputStream for
 * its directory and that name, parses it into a new object and, once parsing returns, closes the
 * stream. An IOException on close is wrapped in FrontDeskException, and release has nothing to
 * free.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.dataset;

import fr.lorlerex.oceanotron.frontdesk.FrontDeskException;
import fr.lorlerex.oceanotron.frontdesk.opendap.servlet.AbstractOPeNDAPServlet;
import fr.lorlerex.oceanotron.frontdesk.opendap.type.FrontDeskServerFactory;
import fr.lorlerex.oceanotron.manager.SessionManager;

import java.io.IOException;
import java.io.InputStream;

import opendap.dap.BaseTypeFactory;
import opendap.dap.DAP2Exception;
import opendap.dap.DAS;
import opendap.dap.Server.ServerDDS;
import opendap.dap.parser.ParseException;
import opendap.servlet.GuardedDataset;
import opendap.servlet.ReqState;

public class GuardedServerDataSet implements GuardedDataset {

	private String dataSetName;

	// DDS and DAS files are stored in the cache directories
	private String dataSetDDSDir;
	private String dataSetDASDir;

	public GuardedServerDataSet(ReqState req, SessionManager sessionManager) {

		this.dataSetName = req.getDataSet();
		this.dataSetDDSDir = req.getDDSCache();
		this.dataSetDASDir = req.getDASCache();
	}


	public ServerDDS getDDS() throws DAP2Exception, ParseException {
		ServerDDS dds = new ServerDDS(new FrontDeskServerFactory());
		InputStream in = AbstractOPeNDAPServlet.getInputStream(dataSetDDSDir, dataSetName);
		dds.parse(in);
		try {
			in.close();
			return dds;
		} catch (IOException e) {
			throw new FrontDeskException(e);
		}
	}

	/**
	 * Same as getDDS() except that the variables are built with the caller's factory instead of a
	 * new FrontDeskServerFactory.
	 */
	public ServerDDS getDDS(BaseTypeFactory bt) throws DAP2Exception, ParseException {
		ServerDDS dds = new ServerDDS(bt);
		InputStream in = AbstractOPeNDAPServlet.getInputStream(dataSetDDSDir, dataSetName);
		dds.parse(in);
		try {
			in.close();
			return dds;
		} catch (IOException e) {
			throw new FrontDeskException(e);
		}
	}

	public DAS getDAS() throws DAP2Exception, ParseException {
		DAS das = new DAS();
		InputStream in = AbstractOPeNDAPServlet.getInputStream(dataSetDASDir, dataSetName);
		das.parse(in);
		try {
			in.close();
			return das;
		} catch (IOException e) {
			throw new FrontDeskException(e);
		}
	}

	public void release() {
	}

}
