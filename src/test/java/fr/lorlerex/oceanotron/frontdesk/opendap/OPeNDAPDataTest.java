/*
 * Runs DAP2 data requests against the in-process server and compares the printed answers with
 * fixed text. The data helper renders each variable as "name=", then its printed value, then ";",
 * so one string holds a whole answer. The ASCII test goes through plain HttpURLConnection so it
 * can read the headers. The paging test relies on the session kept between its requests, so its
 * asserts must stay in their order.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.lorlerex.oceanotron.frontdesk.TestServer;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import opendap.dap.BaseType;
import opendap.dap.DAP2Exception;
import opendap.dap.DConnect2;
import opendap.dap.DataDDS;

import org.junit.Test;

/**
 * The data jobs of the OPeNDAP front desk: binary answers read by netcdf's DConnect2 (whose
 * shared HTTP client keeps the session cookie), ASCII answers, selections and paging.
 */
public class OPeNDAPDataTest {

	/** "name={ values };" for each variable of the answer. */
	private static String data(String dataSet, String ce) throws Exception {
		// Each call makes a new DConnect2 on OPeNDAP/<dataSet> and fetches the data answer for the
		// constraint expression ce.
		DataDDS dds = new DConnect2(TestServer.baseUrl() + "OPeNDAP/" + dataSet).getData(ce, null);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		Enumeration<?> e = dds.getVariables();
		while (e.hasMoreElements()) {
			BaseType var = (BaseType) e.nextElement();
			pw.print(var.getName() + "=");
			// printVal with false prints the values only, without the declaration, which gives the
			// "{ ... }" forms the tests compare.
			var.printVal(pw, "", false);
			pw.print(";");
		}
		pw.flush();
		return sw.toString();
	}

	@Test
	public void profilesAreReadWhole() throws Exception {
		String data = data("argo_profiles", "");
		// Each record prints as depth, depth_qc, TEMP, TEMP_qc, PSAL, PSAL_qc, the order the
		// profile writer declares in its DDS sections.
		assertTrue(data, data.startsWith("location={ { 1, 329.5, 45.2, 1.7044488E12, 1, 1, "
				+ "{ \"6901001_001\", \"North Atlantic profile\", \"6901001\", \"TEMP,PSAL\" }, { { {10.0, 500.0} } }, "
				+ "{ { 10.0, 1.0, 15.2, 1.0, 35.6, 1.0 }, { 100.0, 1.0, 13.1, 1.0, 35.7, 1.0 }, { 500.0, 1.0, 9.8, 4.0, 35.4, 1.0 } } }, { 2, "));
		assertTrue(data, data.contains("constrained_ranges={ {181.0, 179.5}, {-20.0, 50.5}, {5.0, 1000.0}, "
				+ "{1.7044488E12, 1.7120097E12}, {2.5, 26.1}, {32.9, 38.4} };"));
		// The unconstrained answer is one page: 4 features match, 3 are sent, starting at index 0.
		assertTrue(data, data.endsWith("response_metadata={ \"Argo profiles\", \"https://example.org/docs/argo_profiles\", "
				+ "\"Argo real-time quality control\", \"CF-1.6\", 4, 3, 0 };"));
	}

	@Test
	public void trajectoriesAreRead() throws Exception {
		// Selecting _id=2 keeps one drifter, whose four records follow lon, lat, depth, depth_qc,
		// time, time_qc, position_qc, then TEMP, TEMP_qc, PSAL, PSAL_qc.
		assertEquals("location={ { 2, { { {0.0, 360.0} }, { {-11.4, -10.0} }, { {15.0, 15.0} }, { {1.714608E12, 1.7146728E12} } }, "
				+ "{ { 178.0, -10.0, 15.0, 1.0, 1.714608E12, 1.0, 1.0, 28.4, 1.0, 34.9, 1.0 }, "
				+ "{ 179.2, -10.5, 15.0, 1.0, 1.7146296E12, 1.0, 1.0, 28.6, 1.0, 34.9, 1.0 }, "
				+ "{ 180.4, -11.0, 15.0, 1.0, 1.7146512E12, 1.0, 1.0, 28.9, 1.0, 35.0, 1.0 }, "
				+ "{ 181.2, -11.4, 15.0, 1.0, 1.7146728E12, 2.0, 1.0, 29.1, 1.0, 35.0, 1.0 } } } };",
				data("drifter_trajectories", "?location._id,location.variable_attributes,location.trajectory&location._id=2"));
	}

	@Test
	public void timeSeriesAreRead() throws Exception {
		// The mooring's position and depth are printed once, and each record holds time, time_qc,
		// TEMP, TEMP_qc, PSAL, PSAL_qc.
		assertEquals("location={ { 1, 289.5, 40.0, 50.0, 1, 1, { { {1.7172E12, 1.7172108E12} } }, "
				+ "{ { 1.7172E12, 1.0, 12.0, 1.0, 35.2, 1.0 }, { 1.7172036E12, 1.0, 12.2, 1.0, 35.2, 1.0 }, "
				+ "{ 1.7172072E12, 1.0, 12.1, 1.0, 35.3, 1.0 }, { 1.7172108E12, 1.0, 12.4, 4.0, 35.3, 1.0 } } } };",
				data("mooring_timeseries", "?location._id,location.lon,location.lat,location.depth,location.position_qc,"
						+ "location.depth_qc,location.variable_attributes,location.time_series&location._id=1"));
	}

	@Test
	public void eachSelectionKeepsWhatItSelects() throws Exception {
		// A latitude above 40 keeps only the profiles at 45.2 and 50.5.
		assertEquals("location={ { 45.2 }, { 50.5 } };", data("argo_profiles", "?location.lat&location.lat>40"));
		// A condition on a record variable filters the records inside each profile, here keeping
		// TEMP values below 12.
		assertEquals("location={ { { { 9.8 } } }, { { { 11.5 } } }, { { { 4.2 }, { 7.4 }, { 2.5 } } } };",
				data("argo_profiles", "?location.profile.TEMP&location.profile.TEMP<12"));
		assertEquals("location={ { 2, { \"6901002_014\" } } };",
				data("argo_profiles", "?location._id,location.attributes.name&location._id=2"));
		// The >= operator is understood as well, keeping the profile at longitude 354.5.
		assertEquals("location={ { 2, 354.5 } };", data("argo_profiles", "?location._id,location.lon&location.lon>=350"));
		// A list of values is refused, rather than ignored.
		try {
			// The set form {...} must raise a DAP2Exception whose message shows where parsing
			// stopped.
			data("argo_profiles", "?location.lat&location.lat={45.2,50.5}");
			fail();
		} catch (DAP2Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not understood at: 45.2,"));
		}
	}

	/** An empty location sequence ends with its marker, and the metadata after it still read. */
	@Test
	public void emptyResultEndsTheSequence() throws Exception {
		// lat>80 matches nothing: location prints empty, and response_metadata still follows with
		// counts 0, 0, 0.
		assertEquals("location={  };response_metadata={ \"Argo profiles\", \"https://example.org/docs/argo_profiles\", "
				+ "\"Argo real-time quality control\", \"CF-1.6\", 0, 0, 0 };",
				data("argo_profiles", "?location._id,response_metadata&location.lat>80"));
	}

	@Test
	public void pagesFollowInTheSession() throws Exception {
		// This projection suffix is appended after "?location" or after a
		// "?location[start:stride:stop]" hyperslab.
		String ce = "._id,response_metadata.total_features_for_request,response_metadata.total_features_in_response,"
				+ "response_metadata.first_id_in_response";
		// First request: 4 features match, ids 1 to 3 come back, and the first index is 0.
		assertEquals("location={ { 1 }, { 2 }, { 3 } };response_metadata={ 4, 3, 0 };", data("argo_profiles", "?location" + ce));
		// [3:1:5] starts at index 3; only one feature is left, so the answer holds id 4 with
		// counts 4, 1, 3.
		assertEquals("location={ { 4 } };response_metadata={ 4, 1, 3 };", data("argo_profiles", "?location[3:1:5]" + ce));
		// [1:1:2] gives indices 1 and 2, which are ids 2 and 3.
		assertEquals("location={ { 2 }, { 3 } };response_metadata={ 4, 2, 1 };", data("argo_profiles", "?location[1:1:2]" + ce));
		// A page past the end is brought back to the last feature.
		assertEquals("location={ { 4 } };response_metadata={ 4, 1, 3 };", data("argo_profiles", "?location[10:1:12]" + ce));
		// Another request in between leaves the kept pages on their own query.
		assertEquals("location={ { 1 } };response_metadata={ 4, 1, 0 };", data("argo_profiles", "?location[0:1:0]" + ce));
		// An unpaged query with its own selection is sent between the page requests.
		assertEquals("location={ { 45.2 }, { 50.5 } };", data("argo_profiles", "?location.lat&location.lat>40"));
		// [1:1:3] still pages over the 4 features of the earlier unconstrained query, giving ids 2
		// to 4.
		assertEquals("location={ { 2 }, { 3 }, { 4 } };response_metadata={ 4, 3, 1 };", data("argo_profiles", "?location[1:1:3]" + ce));
	}

	/** The ASCII answer is fetched within the client's session, whose cookie it hands back. */
	@Test
	public void asciiAnswerSharesTheSession() throws Exception {
		// The .asc suffix asks for the ASCII form of the answer, here the TEMP values of mooring
		// 2.
		String url = TestServer.baseUrl() + "OPeNDAP/mooring_timeseries.asc?location._id,location.time_series.TEMP&location._id=2";
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		String text;
		try (InputStream in = connection.getInputStream()) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(text, text.startsWith("Dataset {"));
		assertTrue(text, text.contains("} mooring_timeseries;\n---------------------------------------------\n"));
		// The three TEMP values appear one per line after the dashed separator.
		assertTrue(text, text.contains("\n19.5\n19.6\n19.4\n"));
		// Keeps only the name=value part of the cookie and drops attributes such as its path.
		String cookie = connection.getHeaderField("Set-Cookie").split(";")[0];
		assertTrue(cookie, cookie.startsWith("JSESSIONID="));

		connection = (HttpURLConnection) new URL(url.replace(".asc", ".ascii")).openConnection();
		// Sending that cookie on the .ascii request and getting the same JSESSIONID back shows
		// that both suffixes use one session.
		connection.setRequestProperty("Cookie", cookie);
		connection.getInputStream().close();
		assertEquals(cookie, connection.getHeaderField("Set-Cookie").split(";")[0]);
	}
}
