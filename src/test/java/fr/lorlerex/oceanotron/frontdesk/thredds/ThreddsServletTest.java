/*
 * Exercises the THREDDS front desk through HTTP requests to the running TestServer and compares
 * fragments of the returned HTML and XML with the sample datasets. The tests cover the redirect
 * from the root and the catalog listing in both formats. They also cover the page for each dataset
 * and the error for an unknown id. Further tests check that a dataset published by two front desks
 * is merged, and that the catalog is refreshed by a reload once the shared DataSetManager's front
 * desks change.
 */
package fr.lorlerex.oceanotron.frontdesk.thredds;

import static fr.lorlerex.oceanotron.frontdesk.TestServer.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.lorlerex.oceanotron.dataset.DefineFrontDesk;
import fr.lorlerex.oceanotron.dataset.PublishedDataSet;
import fr.lorlerex.oceanotron.frontdesk.TestServer;
import fr.lorlerex.oceanotron.manager.DataSetManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Test;

/**
 * The THREDDS front desk over HTTP: root redirect, catalog, dataset pages and reload.
 */
public class ThreddsServletTest {


	@Test
	public void rootRedirectsToCatalogPage() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.baseUrl() + "THREDDS").openConnection();
		// Redirects are not followed, so the 302 status and its Location header can be read;
		// otherwise the connection would report the status of the catalog page itself.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		assertEquals(TestServer.baseUrl() + "THREDDS/catalog.html", c.getHeaderField("Location"));
	}

	@Test
	public void catalogListsEveryPublishedDataSet() throws Exception {
		String html = get("THREDDS/catalog.html");
		String xml = get("THREDDS/catalog.xml");
		// Each id needs both a link in the HTML page and a catalogRef in the XML catalog, and both
		// are relative to the catalog under dataset/.
		for (String id : new String[] { "argo_profiles", "drifter_trajectories", "mooring_timeseries" }) {
			assertTrue(html, html.contains("<a href=\"dataset/" + id + ".html\">"));
			assertTrue(xml, xml.contains("<catalogRef xlink:href=\"dataset/" + id + ".xml\""));
		}
		assertTrue(html, html.contains(">Surface drifters</a>"));
	}

	@Test
	public void datasetPagesDescribeOneDataSet() throws Exception {
		String html = get("THREDDS/dataset/mooring_timeseries.html");
		assertTrue(html, html.contains("<h1>Moorings</h1>"));
		// The link climbs two levels from THREDDS/dataset/ to reach the OPeNDAP front desk at the
		// server root.
		assertTrue(html, html.contains("<a href=\"../../OPeNDAP/mooring_timeseries.html\">OPeNDAP</a>"));
		assertTrue(html, html.contains("<td>northsouth</td><td>-33.0</td><td>76.0</td>"));
		assertTrue(html, html.contains("Start: 2024-06-01 00:00:00Z"));
		assertTrue(html, html.contains("<td>TEMP</td><td>sea_water_temperature</td><td>degree_Celsius</td>"));
		String xml = get("THREDDS/dataset/mooring_timeseries.xml");
		assertTrue(xml, xml.contains("<dataset name=\"Moorings\""));
		assertTrue(xml, xml.contains("<dataType>STATION</dataType>"));
		assertTrue(xml, xml.contains("<end>2024-06-01 03:00:00Z</end>"));
		assertTrue(xml, xml.contains("<variable name=\"PSAL\" vocabulary_name=\"sea_water_salinity\" units=\"PSU\""));
	}

	@Test
	public void unknownDataSetAnswersError() throws Exception {
		assertEquals("<error>Dataset not found.</error>", get("THREDDS/dataset/nothing.xml").trim());
	}

	@Test
	public void dataSetOfTwoFrontDesksAppearsOnceWithBothServices() throws Exception {
		// Splitting on the href yields one more piece than there are occurrences, so subtracting
		// one counts them: exactly one entry is expected even though two front desks publish
		// argo_profiles.
		assertEquals(1, get("THREDDS/catalog.xml").split("dataset/argo_profiles.xml").length - 1);
		String xml = get("THREDDS/dataset/argo_profiles.xml");
		assertTrue(xml, xml.contains("<service name=\"OPeNDAP\" serviceType=\"OPENDAP\" base=\"OPeNDAP\" />"));
		// The second front desk publishing argo_profiles shows up as a further service, with base
		// OPeNDAP-profiles, on the same dataset page.
		assertTrue(xml, xml.contains("base=\"OPeNDAP-profiles\""));
	}

	@Test
	public void reloadEventRefreshesCatalog() throws Exception {
		get("THREDDS/catalog.xml");
		Map<String, DefineFrontDesk> desks = DataSetManager.getInstance().getFrontDesksMap();
		desks.put("Reloaded", new DefineFrontDesk("Reloaded", "Reloaded",
				new PublishedDataSet[] { new PublishedDataSet("drifter_trajectories", "trajectory") }));
		try {
			// reloadUntil takes the page, the text to look for and whether that text should be
			// present; the assertion requires the new desk's service to show up.
			assertTrue(TestServer.reloadUntil("THREDDS/dataset/drifter_trajectories.xml", "base=\"Reloaded\"", true));
		} finally {
			desks.remove("Reloaded");
			// After the desk is removed, reloading repeats until its service is gone again, so
			// other tests see the catalog without it.
			TestServer.reloadUntil("THREDDS/dataset/drifter_trajectories.xml", "base=\"Reloaded\"", false);
		}
	}
}
