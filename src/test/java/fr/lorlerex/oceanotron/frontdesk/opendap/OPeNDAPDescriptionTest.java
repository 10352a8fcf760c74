/*
 * Checks the description answers the OPeNDAP front desk gives: DDS and DAS read through DConnect2,
 * the info page and the directory fetched as text, a DAP error for a dataset the desk does not
 * publish, and the cache files. The last test builds an OPeNDAPServlet outside the server with a
 * stub config. It points the servlet's caches at a temporary folder and drives a reload by calling
 * onEvent directly.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap;

import static fr.lorlerex.oceanotron.frontdesk.TestServer.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.lorlerex.oceanotron.events.OceanotronReloadEndedEvent;
import fr.lorlerex.oceanotron.frontdesk.TestServer;
import fr.lorlerex.oceanotron.frontdesk.opendap.servlet.OPeNDAPServlet;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import opendap.dap.DAP2Exception;
import opendap.dap.DAS;
import opendap.dap.DConnect2;
import opendap.dap.DDS;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The description jobs of the OPeNDAP front desk: cache, DDS, DAS, info and directory.
 */
public class OPeNDAPDescriptionTest {

	/**
	 * JUnit makes a fresh temporary folder for each test and deletes it afterwards, so cache files
	 * never land in the project tree.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();


	/**
	 * Makes a new client for each call, on a path under the root URL such as
	 * "OPeNDAP/argo_profiles".
	 */
	private static DConnect2 connect(String path) throws Exception {
		return new DConnect2(TestServer.baseUrl() + path);
	}

	@Test
	public void ddsNamesTheVariablesOfEachType() throws Exception {
		DDS dds = connect("OPeNDAP/argo_profiles").getDDS();
		// getVariable finds a variable by its short name, and its long name gives the full dotted
		// path, so these checks show where each writer places the quality flags and ranges.
		assertEquals("location.profile.TEMP_qc", dds.getVariable("TEMP_qc").getLongName());
		assertEquals("location.time_qc", dds.getVariable("time_qc").getLongName());
		assertEquals("location.variable_attributes.depth.valid_range", dds.getVariable("valid_range").getLongName());
		dds = connect("OPeNDAP/drifter_trajectories").getDDS();
		assertEquals("location.trajectory.position_qc", dds.getVariable("position_qc").getLongName());
		// The short name time_qc sits at location level in profiles but inside time_series here.
		dds = connect("OPeNDAP/mooring_timeseries").getDDS();
		assertEquals("location.depth_qc", dds.getVariable("depth_qc").getLongName());
		assertEquals("location.time_series.time_qc", dds.getVariable("time_qc").getLongName());
		assertEquals("response_metadata.first_id_in_response",
				dds.getVariable("first_id_in_response").getLongName());
	}

	@Test
	public void dasHoldsTheGlobalsAndOneContainerPerVariable() throws Exception {
		DAS das = connect("OPeNDAP/argo_profiles").getDAS();
		// Global attributes sit in the NC_GLOBAL table, and their values come back as strings, so
		// "3" and "4" are compared as text.
		assertEquals("3", das.getAttributeTable("NC_GLOBAL").getAttribute("max_features_per_response").getValueAt(0));
		assertEquals("4", das.getAttributeTable("NC_GLOBAL").getAttribute("total_profiles_in_dataset").getValueAt(0));
		assertEquals("datadesk@example.org", das.getAttributeTable("NC_GLOBAL").getAttribute("contact").getValueAt(0));
		assertEquals("degree_Celsius", das.getAttributeTable("location.profile.TEMP").getAttribute("units").getValueAt(0));
		// Quality flags declare -1 as their missing value.
		assertEquals("-1", das.getAttributeTable("location.time_qc").getAttribute("missing_value").getValueAt(0));
		das = connect("OPeNDAP/drifter_trajectories").getDAS();
		// The trajectory dataset names its count total_features_in_dataset, while profiles use
		// total_profiles_in_dataset.
		assertEquals("3", das.getAttributeTable("NC_GLOBAL").getAttribute("total_features_in_dataset").getValueAt(0));
		assertEquals("X", das.getAttributeTable("location.trajectory.lon").getAttribute("axis").getValueAt(0));
	}

	@Test
	public void infoListsTheAttributes() throws Exception {
		// Line breaks are removed so the contains checks do not depend on how the HTML is wrapped.
		String info = get("OPeNDAP/mooring_timeseries.info").replace("\n", "");
		assertTrue(info, info.contains("<b>total_features_in_dataset</b>:</td><td align=left>3<br>"));
		assertTrue(info, info.contains("depth quality flag"));
	}

	@Test
	public void directoryListsThePublishedDataSetsWithoutDDX() throws Exception {
		// The plain OPeNDAP desk lists all three datasets with absolute links ending in ".dds'".
		String dir = get("OPeNDAP/");
		for (String dataSet : new String[] { "argo_profiles", "drifter_trajectories", "mooring_timeseries" }) {
			assertTrue(dir, dir.contains(TestServer.baseUrl() + "OPeNDAP/" + dataSet + ".dds'"));
		}
		assertFalse(dir, dir.contains(".ddx"));
		// The profiles desk lists argo_profiles only.
		dir = get("OPeNDAP-profiles");
		assertTrue(dir, dir.contains(TestServer.baseUrl() + "OPeNDAP-profiles/argo_profiles.das'"));
		assertFalse(dir, dir.contains("mooring_timeseries"));
		// The request URL goes into the links with its markup escaped.
		dir = get("OPeNDAP-profiles/;a'b");
		assertTrue(dir, dir.contains(TestServer.baseUrl() + "OPeNDAP-profiles/;a&apos;b/argo_profiles.das'"));
	}

	@Test
	public void unknownDataSetGetsADapError() throws Exception {
		try {
			// This desk does not publish mooring_timeseries, so the DDS request fails with a DAP2
			// error naming it.
			connect("OPeNDAP-profiles/mooring_timeseries").getDDS();
			fail();
		} catch (DAP2Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("mooring_timeseries"));
		}
	}

	/** The servlet writes the caches of its front desk at init, and again when a reload ends. */
	@Test
	public void cacheWrittenAtStartAndAfterAReload() throws Exception {
		// The init parameters are the desk id and the two cache directories inside the temporary
		// folder.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("frontdeskId", "OPeNDAP-profiles");
		params.put("DDScache", new File(folder.getRoot(), "dds").getPath());
		params.put("DAScache", new File(folder.getRoot(), "das").getPath());
		OPeNDAPServlet servlet = new OPeNDAPServlet();
		servlet.init(new ServletConfig() {
			public String getServletName() {
				return "OPeNDAP-profiles";
			}

			// The context is null, so init runs here with only these parameters.
			public ServletContext getServletContext() {
				return null;
			}

			public String getInitParameter(String name) {
				return params.get(name);
			}

			public Enumeration<String> getInitParameterNames() {
				return Collections.enumeration(params.keySet());
			}
		});
		File dds = new File(folder.getRoot(), "dds");
		// The desk publishes only argo_profiles, so init writes one DDS file and one DAS file,
		// each named after the dataset.
		assertEquals(Arrays.asList("argo_profiles"), Arrays.asList(dds.list()));
		assertEquals(Arrays.asList("argo_profiles"), Arrays.asList(new File(folder.getRoot(), "das").list()));

		// The DDS file is deleted first, so its presence afterwards proves the reload end rewrote
		// it.
		new File(dds, "argo_profiles").delete();
		// onEvent is called directly rather than through the event bus, so the rewrite is finished
		// when it returns.
		servlet.onEvent(new OceanotronReloadEndedEvent());
		String text = new String(java.nio.file.Files.readAllBytes(new File(dds, "argo_profiles").toPath()));
		assertTrue(text, text.contains("} argo_profiles;"));
	}
}
