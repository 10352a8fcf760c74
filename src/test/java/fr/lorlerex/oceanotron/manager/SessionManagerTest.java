/*
 * Runs queries through the SessionManager from ServiceLocator against the sample datasets and
 * checks which features come back and how many TEMP measures each keeps. Each query is built from
 * CriteriaSetVO objects by the criteria and query helpers. The run helper then calls init and
 * pulls features with getNextFeatureFromChainProcess until a COMPLETED status. The subset metadata
 * read afterwards describes that last run. Criteria cover feature position, record values and
 * flags, feature attributes, text fields, ids and longitude ranges given from 0 to 360 degrees.
 */
package fr.lorlerex.oceanotron.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fr.lorlerex.oceanotron.ServiceLocator;
import fr.lorlerex.oceanotron.util.LonLatPositionConverter;
import fr.lorlerex.oceanotron.util.OceanotronCRS;
import fr.lorlerex.oceanotron.util.SpatioTemporalCriteriaParser;
import fr.lorlerex.oceanotron.valueObject.metadata.DataSetFeatureCollectionMetadataVO;
import fr.lorlerex.oceanotron.valueObject.metadata.SpatioTemporalAxisNames;
import fr.lorlerex.oceanotron.valueObject.metadata.SubsettedFeatureCollectionMetadataVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.FeatureResponseVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.Status;
import fr.lorlerex.oceanotron.valueObject.query.CriteriaSetVO;
import fr.lorlerex.oceanotron.valueObject.query.Operator;
import fr.lorlerex.oceanotron.valueObject.query.QueryVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

public class SessionManagerTest {

	private SessionManager sessionManager = ServiceLocator.instance().getSessionManager();

	private static CriteriaSetVO criteria(String name, Operator operator, Object value) {
		CriteriaSetVO criteriaSetVO = new CriteriaSetVO();
		criteriaSetVO.setCriteriaName(name);
		criteriaSetVO.setOperator(operator);
		criteriaSetVO.setValue(value);
		return criteriaSetVO;
	}

	/**
	 * Each criterion goes to the spatiotemporal list or to the values-and-measures list according
	 * to isSpatioTemporalCriteria, so callers can mix both kinds in one call.
	 */
	private static QueryVO query(CriteriaSetVO... criteria) {
		QueryVO query = new QueryVO();
		for (CriteriaSetVO criteriaSetVO : criteria) {
			(criteriaSetVO.isSpatioTemporalCriteria() ? query.getSpatiotemporalCriteria()
					: query.getValuesMeasuresCriteria()).add(criteriaSetVO);
		}
		return query;
	}

	/** Runs the query and lists each feature as "id:number of TEMP measures". */
	private List<String> run(String dataSetId, QueryVO query) throws ManagerException {
		// init has to come before the loop, because it sets up the chain that
		// getNextFeatureFromChainProcess then draws features from, one per call.
		sessionManager.init(query, dataSetId);
		List<String> features = new ArrayList<String>();
		FeatureResponseVO response;
		// A result string such as 1:3 means that feature 1 kept three TEMP measures after any
		// record criteria removed rows.
		while ((response = sessionManager.getNextFeatureFromChainProcess()).getStatus() != Status.COMPLETED) {
			features.add(response.getFeature().getId() + ":"
					+ response.getFeature().getMeasures("TEMP").getMeasureVOs().size());
		}
		// The COMPLETED response carries no feature, and asking again after the end still answers
		// COMPLETED rather than failing.
		assertNull(response.getFeature());
		assertEquals(Status.COMPLETED, sessionManager.getNextFeatureFromChainProcess().getStatus());
		return features;
	}

	@Test
	public void queryReturnsTheSelectedFeaturesAndDescribesThem() throws Exception {
		// Of the four argo profiles, only 1 and 4 have a latitude above 40.
		assertEquals(Arrays.asList("1:3", "4:3"), run("argo_profiles", query(criteria("feature.y", Operator.GREATER, 40.0))));

		// The subset metadata describes the query just run: two features, a lowest latitude of
		// 45.2 and a lowest temperature of 2.5 among their measures.
		SubsettedFeatureCollectionMetadataVO subset = sessionManager.getSubsettedFeaturesCollectionMetadatas();
		assertEquals(Integer.valueOf(2), subset.getNumberOfFeatures());
		assertEquals(45.2, subset.getSpatioTemporalParameterRanges().get(SpatioTemporalAxisNames.Y).getMinValue());
		assertEquals(2.5, subset.getOceanicParameterRanges().get("sea_water_temperature").getMinValue());

		// The dataset metadata describes the whole dataset, whatever the last query was: four
		// features, with record metadata keyed in the order temperature, salinity, z.
		DataSetFeatureCollectionMetadataVO dataSet = sessionManager.getDataSetFeaturesCollectionMetadatas("argo_profiles");
		assertEquals(Integer.valueOf(4), dataSet.getNumberOfFeatures());
		assertEquals(new DateTime("2024-04-01T22:15:00Z").getMillis(),
				((DateTime) dataSet.getSpatioTemporalParameterRanges().get(SpatioTemporalAxisNames.T).getMaxValue()).getMillis());
		assertEquals(OceanotronCRS.VERTICAL_DEPTH(), dataSet.getSpatioTemporalParameterCRSs().get(SpatioTemporalAxisNames.Z));
		assertEquals(Arrays.asList("sea_water_temperature", "sea_water_salinity", "z"),
				new ArrayList<String>(dataSet.getRecordMetadatas().keySet()));
		assertEquals(Arrays.asList("position_quality_flag", "t_quality_flag"), dataSet.getFeatureMetadatas());
	}

	@Test
	public void idCriteriaSelectFeatures() throws Exception {
		QueryVO query = new QueryVO();
		query.setIdCriteria(Arrays.asList("3", "2"));
		assertEquals(Arrays.asList("2:3", "3:2"), run("argo_profiles", query));
	}

	@Test
	public void everyOperatorComparesFeatureValues() throws Exception {
		Object[][] expected = { { Operator.EQUAL, "[1:3]" }, { Operator.NOT_EQUAL, "[2:3, 3:2, 4:3]" },
				{ Operator.LESS, "[2:3, 3:2]" }, { Operator.GREATER, "[4:3]" },
				{ Operator.LESS_EQUAL, "[1:3, 2:3, 3:2]" }, { Operator.GREATER_EQUAL, "[1:3, 4:3]" } };
		for (Object[] operator : expected) {
			// Profile 1 lies exactly at feature.y 45.2, so it falls on the equal side of each
			// comparison; profiles 2 and 3 lie below it and profile 4 above.
			assertEquals(operator[1], run("argo_profiles", query(criteria("feature.y", (Operator) operator[0], 45.2))).toString());
		}
	}

	@Test
	public void recordCriteriaKeepTheMatchingRowsAndDropEmptyFeatures() throws Exception {
		// Record criteria drop rows, not whole features: profile 1 keeps one of its three measures
		// below 12, and profile 2, left with no row, is not returned.
		assertEquals(Arrays.asList("1:1", "3:1", "4:3"),
				run("argo_profiles", query(criteria("feature.record.TEMP.value", Operator.LESS, 12.0))));
		// a phenomenon named by its standard name, and a flag of its measures
		assertEquals(Arrays.asList("1:1"), run("argo_profiles",
				query(criteria("feature.record.sea_water_temperature.quality_flag", Operator.EQUAL, 4.0))));
		// Time is compared as a number of milliseconds, so the bound is converted from a DateTime
		// to a double.
		long twoOClock = new DateTime("2024-06-01T02:00:00Z").getMillis();
		assertEquals(Arrays.asList("1:2", "2:1", "3:1"), run("mooring_timeseries",
				query(criteria("feature.record.t.value", Operator.GREATER_EQUAL, (double) twoOClock))));
		// No measure is deeper than 5000, so the result is empty and the subset metadata then
		// counts zero features.
		assertEquals(Arrays.asList(), run("argo_profiles", query(criteria("feature.record.z.value", Operator.GREATER, 5000.0))));
		assertEquals(Integer.valueOf(0), sessionManager.getSubsettedFeaturesCollectionMetadatas().getNumberOfFeatures());
	}

	@Test
	public void featureMetadataAndTextCriteriaSelectFeatures() throws Exception {
		// feature.attribute selects by a feature metadata value, here t_quality_flag, while
		// platform_number is compared as text.
		assertEquals(Arrays.asList("4:3"),
				run("argo_profiles", query(criteria("feature.attribute.t_quality_flag", Operator.NOT_EQUAL, 1.0))));
		assertEquals(Arrays.asList("2:3"),
				run("argo_profiles", query(criteria("feature.platform_number", Operator.EQUAL, "6901002"))));
	}

	@Test
	public void longitudeRangesAskedIn0To360SelectAcross180() throws Exception {
		List<CriteriaSetVO> across = new ArrayList<CriteriaSetVO>();
		// Both bounds pass through convertTo180 and then through SpatioTemporalCriteriaParser; the
		// checked range, 170 to 181 in 0-to-360 terms, has to select drifter 2 alone.
		across.add(criteria("feature.record.x.value", Operator.GREATER_EQUAL, LonLatPositionConverter.convertTo180(170.0)));
		across.add(criteria("feature.record.x.value", Operator.LESS_EQUAL, LonLatPositionConverter.convertTo180(181.0)));
		QueryVO query = new QueryVO();
		query.setSpatiotemporalCriteria(new SpatioTemporalCriteriaParser(across).getSpatioTemporalCriteriaAfterCheck());
		assertEquals(Arrays.asList("2:3"), run("drifter_trajectories", query));

		List<CriteriaSetVO> lowerBoundOnly = new ArrayList<CriteriaSetVO>();
		// A single lower bound of 350 degrees, reaching from 350 up to 360, selects profile 2
		// alone.
		lowerBoundOnly.add(criteria("feature.x", Operator.GREATER_EQUAL, LonLatPositionConverter.convertTo180(350.0)));
		query.setSpatiotemporalCriteria(new SpatioTemporalCriteriaParser(lowerBoundOnly).getSpatioTemporalCriteriaAfterCheck());
		assertEquals(Arrays.asList("2:3"), run("argo_profiles", query));

		List<CriteriaSetVO> upperBoundOnly = new ArrayList<CriteriaSetVO>();
		// A single upper bound of 335 degrees selects profiles 1, 3 and 4, leaving out profile 2,
		// which lies beyond it at 350 or more.
		upperBoundOnly.add(criteria("feature.x", Operator.LESS_EQUAL, LonLatPositionConverter.convertTo180(335.0)));
		query.setSpatiotemporalCriteria(new SpatioTemporalCriteriaParser(upperBoundOnly).getSpatioTemporalCriteriaAfterCheck());
		assertEquals(Arrays.asList("1:3", "3:2", "4:3"), run("argo_profiles", query));
	}

	@Test(expected = ManagerException.class)
	public void anUnknownDataSetIsRefused() throws Exception {
		// init refuses an id that names no dataset, throwing ManagerException before any feature
		// is read.
		sessionManager.init(new QueryVO(), "no_such_data_set");
	}
}
