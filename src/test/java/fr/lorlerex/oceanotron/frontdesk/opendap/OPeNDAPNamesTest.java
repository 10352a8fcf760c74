/*
 * Checks the naming rules between the OPeNDAP front desk and the server core, then the sections
 * each DDS/DAS writer produces. transcode maps a front-desk name, given with its parent or as one
 * dotted path, to the core key; transcodeSuffixToFD and parseFeatureTranscoding map names the
 * other way. The section tests build one writer per feature type over the test datasets and
 * compare the template sections it fills, which are the declarations the DDS and DAS tests see.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.lorlerex.oceanotron.ServiceLocator;
import fr.lorlerex.oceanotron.frontdesk.common.Resources;
import fr.lorlerex.oceanotron.frontdesk.opendap.dataset.DasDdsWriter;
import fr.lorlerex.oceanotron.frontdesk.opendap.dataset.PointSeriesDasDdsWriter;
import fr.lorlerex.oceanotron.frontdesk.opendap.dataset.ProfileDasDdsWriter;
import fr.lorlerex.oceanotron.frontdesk.opendap.dataset.TrajectoryDasDdsWriter;
import fr.lorlerex.oceanotron.frontdesk.opendap.query.OPeNDAPRequestConvertor;

import java.util.Map;

import org.junit.Test;

/**
 * The names the DDS and DAS give and the server managers read: the transcoding between the
 * front desk (FD) and the server core (VO), and the sections each writer fills the templates with.
 */
public class OPeNDAPNamesTest {

	/** FD name under its parent -> the VO key the server manager looks up. */
	@Test
	public void fdNamesTranscodeToVO() {
		// Location-level names map to bare axis keys: _id to id, lon to x, and time_qc to
		// t_quality_flag.
		assertEquals("id", OPeNDAPRequestConvertor.transcode("_id", "location"));
		assertEquals("x", OPeNDAPRequestConvertor.transcode("lon", "location"));
		assertEquals("t_quality_flag", OPeNDAPRequestConvertor.transcode("time_qc", "location"));
		// Inside a record structure (profile, time_series or trajectory) the key becomes "<axis or
		// variable>.<part>", so depth under profile gives z.value and TEMP_qc gives
		// TEMP.quality_flag.
		assertEquals("z.value", OPeNDAPRequestConvertor.transcode("depth", "profile"));
		assertEquals("z.quality_flag", OPeNDAPRequestConvertor.transcode("depth_qc", "profile"));
		assertEquals("t.quality_flag", OPeNDAPRequestConvertor.transcode("time_qc", "time_series"));
		assertEquals("TEMP.quality_flag", OPeNDAPRequestConvertor.transcode("TEMP_qc", "trajectory"));
		// position_qc keeps an underscore, giving position_quality_flag, even under trajectory.
		assertEquals("position_quality_flag", OPeNDAPRequestConvertor.transcode("position_qc", "trajectory"));
		// Names under constrained_ranges keep the _range suffix and take the axis letter.
		assertEquals("t_range", OPeNDAPRequestConvertor.transcode("time_range", "constrained_ranges"));
		// The one-argument form takes a full path and returns the whole key, which starts with
		// "feature.record." and so passes CodeVO.isRecordType.
		assertEquals("feature.record.x.value", OPeNDAPRequestConvertor.transcode("location.trajectory.lon"));
	}

	/** VO record metadata and feature metadata -> the FD names the writers declare. */
	@Test
	public void voNamesTranscodeToFD() {
		// In the reverse direction, ".quality_flag" becomes "_qc" and the axis letter stays, so z
		// gives z_qc, not depth_qc.
		assertEquals("TEMP_qc", OPeNDAPRequestConvertor.transcodeSuffixToFD("TEMP.quality_flag"));
		assertEquals("z_qc", OPeNDAPRequestConvertor.transcodeSuffixToFD("z.quality_flag"));
		assertEquals("position_qc", OPeNDAPRequestConvertor.transcodeSuffixToFD("position_quality_flag"));
		// The feature-level transcoding yields a type, a name and a missing value, here Int16,
		// depth_qc and -1.
		Map<String, String> flag = Resources.parseFeatureTranscoding("z_quality_flag");
		assertEquals("Int16 depth_qc -1", flag.get("type") + " " + flag.get("name") + " " + flag.get("missing_value"));
	}

	/**
	 * A key "DASn" is looked up as "SECTIONn" in the DAS table, and any other key is looked up as
	 * given in the DDS table. Each value has its line separators turned into spaces and is
	 * appended right after "key:", so an empty section runs straight into the next key, as in
	 * "SECTION4:SECTION5:". Every key must be present, because a null value throws
	 * NullPointerException at replace.
	 */
	private static String sections(DasDdsWriter writer, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = key.startsWith("DAS") ? writer.getTableDASInfo().get("SECTION" + key.substring(3))
					: writer.getTableDDSInfo().get(key);
			sb.append(key).append(':').append(value.replace(System.getProperty("line.separator"), " "));
		}
		return sb.toString();
	}

	@Test
	public void profileSections() throws Exception {
		// The writer takes the session manager, the dataset id and the feature type name; the type
		// comes back as SECTIONA and the dataset id as SECTIONB.
		DasDdsWriter writer = new ProfileDasDdsWriter(ServiceLocator.instance().getSessionManager(), "argo_profiles", "profile");
		// Profiles put position and time at location level in SECTION1, depth in the record in
		// SECTION2, and the member variables with their flags in SECTION3, leaving SECTION4 empty;
		// SECTION6 and SECTION7 list the axis and variable ranges.
		assertEquals("SECTION1:Float32 lon; Float32 lat; Float64 time; Int16 position_qc; Int16 time_qc; "
				+ "SECTION2:Float32 depth; Float32 depth_qc; "
				+ "SECTION3:Float32 TEMP; Float32 TEMP_qc; Float32 PSAL; Float32 PSAL_qc; SECTION4:"
				+ "SECTION5:Structure { Structure { Float32 valid_range[2]; } depth; } variable_attributes; "
				+ "SECTION6:Float32 lon_range[2]; Float32 lat_range[2]; Float32 depth_range[2]; Float64 time_range[2]; "
				+ "SECTION7:Float32 TEMP_range[2]; Float32 PSAL_range[2]; SECTIONA:profileSECTIONB:argo_profiles"
				+ "DAS3:location.position_qc { String units \" \"; String long_name \"position quality flag\"; "
				+ "Int16 missing_value -1; } location.time_qc { String units \" \"; String long_name \"time quality flag\"; "
				+ "Int16 missing_value -1; } "
				+ "DAS4:location.profile.depth{ String units \"m\"; String long_name \"depth\"; Float32 missing_value NaN; "
				+ "String axis \"Z\"; } location.profile.depth_qc{ String units \"1\"; String long_name \"quality flag\"; "
				+ "Float32 missing_value NaN; } ",
				sections(writer, "SECTION1", "SECTION2", "SECTION3", "SECTION4", "SECTION5", "SECTION6", "SECTION7",
						"SECTIONA", "SECTIONB", "DAS3", "DAS4"));
		// The global DAS section is checked with contains, so these three entries need not come in
		// a fixed order.
		String globals = writer.getTableDASInfo().get("SECTION1");
		assertTrue(globals.contains("Int32 max_features_per_response 3;")
				&& globals.contains("Int32 total_profiles_in_dataset 4;") && globals.contains("Float32 lon_range 181.0, 179.5;"));
	}

	@Test
	public void trajectorySections() throws Exception {
		DasDdsWriter writer = new TrajectoryDasDdsWriter(ServiceLocator.instance().getSessionManager(),
				"drifter_trajectories", "trajectory");
		// Trajectories have no location-level fields: SECTION1 is empty, every axis and flag sits
		// in the record section, and each axis gets a valid_range.
		assertEquals("SECTION1:SECTION2:Float32 lon; Float32 lat; Float32 depth; Float32 depth_qc; Float64 time; "
				+ "Float32 time_qc; Float32 position_qc; SECTION5:Structure { Structure { Float32 valid_range[2]; } lon; "
				+ "Structure { Float32 valid_range[2]; } lat; Structure { Float32 valid_range[2]; } depth; "
				+ "Structure { Float64 valid_range[2]; } time; } variable_attributes; SECTIONA:trajectory"
				+ "DAS2:DAS3:",
				sections(writer, "SECTION1", "SECTION2", "SECTION5", "SECTIONA", "DAS2", "DAS3"));
		// SECTION4 is checked only at its end, where the position_qc container comes last.
		String inner = writer.getTableDASInfo().get("SECTION4").replace(System.getProperty("line.separator"), " ");
		assertTrue(inner.endsWith("location.trajectory.position_qc{ String units \"1\"; "
				+ "String long_name \"quality flag\"; Float32 missing_value NaN; } "));
	}

	@Test
	public void timeSeriesSections() throws Exception {
		DasDdsWriter writer = new PointSeriesDasDdsWriter(ServiceLocator.instance().getSessionManager(),
				"mooring_timeseries", "time_series");
		// Time series put position and depth at location level and only time in the record; DAS5
		// lists each member with its units, standard name and long name, followed by its quality
		// flag.
		assertEquals("SECTION1:Float32 lon; Float32 lat; Float32 depth; Int16 position_qc; Int16 depth_qc; "
				+ "SECTION2:Float64 time; Float32 time_qc; "
				+ "SECTION5:Structure { Structure { Float64 valid_range[2]; } time; } variable_attributes; "
				+ "SECTIONA:time_series"
				+ "DAS5:location.time_series.TEMP{ String units \"degree_Celsius\"; String standard_name "
				+ "\"sea_water_temperature\"; String long_name \"Sea temperature\"; Float32 missing_value NaN; } "
				+ "location.time_series.TEMP_qc{ String units \"1\"; String long_name \"quality flag\"; "
				+ "Float32 missing_value NaN; } location.time_series.PSAL{ String units \"PSU\"; String standard_name "
				+ "\"sea_water_salinity\"; String long_name \"Practical salinity\"; Float32 missing_value NaN; } "
				+ "location.time_series.PSAL_qc{ String units \"1\"; String long_name \"quality flag\"; "
				+ "Float32 missing_value NaN; } ",
				sections(writer, "SECTION1", "SECTION2", "SECTION5", "SECTIONA", "DAS5"));
	}
}
