/*
 * Checks, through the server started in this JVM, the front-desk listing on the home page and on
 * getInfo, and that a reload event makes getInfo show a desk added to DataSetManager's live map.
 */
package fr.lorlerex.oceanotron.frontdesk.mainServlet;

import static fr.lorlerex.oceanotron.frontdesk.TestServer.get;
import static org.junit.Assert.assertTrue;

import fr.lorlerex.oceanotron.dataset.DefineFrontDesk;
import fr.lorlerex.oceanotron.dataset.PublishedDataSet;
import fr.lorlerex.oceanotron.frontdesk.TestServer;
import fr.lorlerex.oceanotron.manager.DataSetManager;

import java.util.Map;

import org.junit.Test;

/**
 * The front desk listing over HTTP: the home page, getInfo, and getInfo after a reload.
 */
public class MainServletTest {

	/**
	 * Tail of the listing entry for the OPeNDAP-profiles desk, shared by the home-page and getInfo
	 * checks, which differ only in the link prefix before it.
	 */
	private static final String PROFILES_DESK = "OPeNDAP-profiles\">OPeNDAP-profiles</a></li>\n<b>published datasets:</b>\n<ul>\n"
			+ "<li>argo_profiles</li>\n</ul>\n";


	@Test
	public void homePageListsFrontDesksWithTheirDataSets() throws Exception {
		String page = get("");
		// Home-page links start with the absolute root URL, while getInfo's links start with a
		// root-relative "/".
		assertTrue(page, page.contains("<li><a href=\"" + TestServer.baseUrl() + PROFILES_DESK));
		assertTrue(page, page.contains("THREDDS</a></li>\n<b>published datasets:</b>\n<ul>\n<li>argo_profiles</li>\n"
				+ "<li>drifter_trajectories</li>\n<li>mooring_timeseries</li>\n</ul>\n</ul>"));
		// The request URL goes into each link's attribute with its markup escaped.
		page = get("a\"b");
		assertTrue(page, page.contains("<li><a href=\"" + TestServer.baseUrl() + "a&quot;b/OPeNDAP\">"));
	}

	@Test
	public void getInfoPrintsFrontDeskListing() throws Exception {
		String info = get("getInfo");
		assertTrue(info, info.startsWith("<h1>WELCOME TO OCEANOTRON</h1>"));
		assertTrue(info, info.contains("<li><a href=\"/" + PROFILES_DESK));
	}

	@Test
	public void reloadEventRefreshesGetInfo() throws Exception {
		get("getInfo");
		// This is the map the server itself uses, since the server runs in this JVM, so an entry
		// put here appears after the next reload.
		Map<String, DefineFrontDesk> desks = DataSetManager.getInstance().getFrontDesksMap();
		desks.put("Reloaded", new DefineFrontDesk("Reloaded", "Reloaded",
				new PublishedDataSet[] { new PublishedDataSet("argo_profiles", "profile") }));
		try {
			assertTrue(TestServer.reloadUntil("getInfo", "<a href=\"/Reloaded\">", true));
		} finally {
			// Removing the desk and reloading again in finally restores the listing for the other
			// tests even when the assertion fails.
			desks.remove("Reloaded");
			TestServer.reloadUntil("getInfo", "<a href=\"/Reloaded\">", false);
		}
	}
}
