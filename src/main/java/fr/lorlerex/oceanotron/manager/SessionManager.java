package fr.lorlerex.oceanotron.manager;

import fr.lorlerex.oceanotron.dataset.DefineDataSet;
import fr.lorlerex.oceanotron.dataset.Parameter;
import fr.lorlerex.oceanotron.manager.dataset.DataSetType;
import fr.lorlerex.oceanotron.util.OceanotronCRS;
import fr.lorlerex.oceanotron.util.SpatioTemporalCriteriaParser;
import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;
import fr.lorlerex.oceanotron.valueObject.metadata.DataSetFeatureCollectionMetadataVO;
import fr.lorlerex.oceanotron.valueObject.metadata.FeatureCollectionMetadataVO;
import fr.lorlerex.oceanotron.valueObject.metadata.ParameterRangeVO;
import fr.lorlerex.oceanotron.valueObject.metadata.SpatioTemporalAxisNames;
import fr.lorlerex.oceanotron.valueObject.metadata.SubsettedFeatureCollectionMetadataVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.FeatureResponseVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.RecordMetadataVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.Status;
import fr.lorlerex.oceanotron.valueObject.query.CriteriaSetVO;
import fr.lorlerex.oceanotron.valueObject.query.QueryVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.sis.referencing.CommonCRS;
import org.geotoolkit.referencing.crs.DefaultGeographicCRS;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Runs one query on a data set and hands out the features it selects, one at a time, then a
 * response whose status is COMPLETED. Criteria on a feature's own fields (feature.x, feature.id,
 * feature.attribute.…) select features; criteria on records (feature.record.…) keep the rows of a
 * feature that match, and a feature left without rows is dropped. A longitude range whose lower
 * bound is above its upper bound crosses 180°.
 */
public class SessionManager {

	/**
	 * These fields hold a single query, and init replaces them.
	 */
	private DefineDataSet dataSet;
	private Map<String, List<Map<String, String>>> selection;
	private Iterator<Map.Entry<String, List<Map<String, String>>>> chain;

	/**
	 * Starts a query on a data set.
	 */
	public void init(QueryVO query, String dataSetId) throws ManagerException {
		DataSetManager manager = DataSetManager.getInstance();
		dataSet = manager.getAllDataSetsDefinition().get(dataSetId);
		if (dataSet == null) {
			throw new ManagerException("Unknown data set: " + dataSetId);
		}
		List<CriteriaSetVO> featureCriteria = new ArrayList<CriteriaSetVO>();
		List<CriteriaSetVO> recordCriteria = new ArrayList<CriteriaSetVO>();
		// Spatiotemporal and value criteria are sorted alike. Only the name prefix decides where
		// each one goes.
		List<CriteriaSetVO> criteria = new ArrayList<CriteriaSetVO>(query.getSpatiotemporalCriteria());
		criteria.addAll(query.getValuesMeasuresCriteria());
		for (CriteriaSetVO criteriaSetVO : criteria) {
			(criteriaSetVO.getCriteriaName().startsWith("feature.record.") ? recordCriteria : featureCriteria)
					.add(criteriaSetVO);
		}
		selection = new LinkedHashMap<String, List<Map<String, String>>>();
		for (Map.Entry<String, List<Map<String, String>>> feature : manager.getFeatureRows(dataSetId).entrySet()) {
			// An empty id list keeps every id.
			if (!query.getIdCriteria().isEmpty() && !query.getIdCriteria().contains(feature.getKey())) {
				continue;
			}
			// Feature criteria test the first row only, because FeatureFactory takes the feature
			// fields from that row.
			if (!matches(featureCriteria, feature.getValue().get(0))) {
				continue;
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : feature.getValue()) {
				if (matches(recordCriteria, row)) {
					rows.add(row);
				}
			}
			// Dropping empty features keeps FeatureFactory.build from ever receiving an empty
			// list.
			if (!rows.isEmpty()) {
				selection.put(feature.getKey(), rows);
			}
		}
		// The iterator follows the file order of each id's first row.
		chain = selection.entrySet().iterator();
	}

	/**
	 * @return the next selected feature, then a response without feature whose status is COMPLETED
	 */
	public FeatureResponseVO getNextFeatureFromChainProcess() {
		// Before init, or after the last feature, every call returns COMPLETED.
		if (chain == null || !chain.hasNext()) {
			return new FeatureResponseVO(null, Status.COMPLETED);
		}
		Map.Entry<String, List<Map<String, String>>> next = chain.next();
		// Each feature is built only when it is asked for.
		return new FeatureResponseVO(FeatureFactory.build(dataSet, next.getKey(), next.getValue()), Status.IN_PROGRESS);
	}

	/**
	 * @return the description of what the current query selected
	 */
	public SubsettedFeatureCollectionMetadataVO getSubsettedFeaturesCollectionMetadatas() {
		// init must have run first, so that dataSet and selection are set.
		return new SubsettedFeatureCollectionMetadataVO(describe(dataSet, selection));
	}

	/**
	 * @return the description of a whole data set
	 */
	public DataSetFeatureCollectionMetadataVO getDataSetFeaturesCollectionMetadatas(String dataSetId)
			throws ManagerException {
		DataSetManager manager = DataSetManager.getInstance();
		DefineDataSet definition = manager.getAllDataSetsDefinition().get(dataSetId);
		if (definition == null) {
			throw new ManagerException("Unknown data set: " + dataSetId);
		}
		return new DataSetFeatureCollectionMetadataVO(describe(definition, manager.getFeatureRows(dataSetId)));
	}

	/**
	 * Every criteria must hold, but longitude bounds: when the lower ones are above the upper
	 * ones, the range crosses 180° and either the lower or the upper ones must hold.
	 */
	private boolean matches(List<CriteriaSetVO> criteria, Map<String, String> row) {
		// Longitude bounds are set aside and combined below. Any other failing criterion rejects
		// the row at once.
		List<CriteriaSetVO> lows = new ArrayList<CriteriaSetVO>();
		List<CriteriaSetVO> highs = new ArrayList<CriteriaSetVO>();
		for (CriteriaSetVO criteriaSetVO : criteria) {
			boolean longitude = SpatioTemporalCriteriaParser.isLongitude(criteriaSetVO);
			if (longitude && SpatioTemporalCriteriaParser.isLowerBound(criteriaSetVO.getOperator())) {
				lows.add(criteriaSetVO);
			} else if (longitude && SpatioTemporalCriteriaParser.isUpperBound(criteriaSetVO.getOperator())) {
				highs.add(criteriaSetVO);
			} else if (!accepts(criteriaSetVO, row)) {
				return false;
			}
		}
		// With no lower bounds, maxLow stays at negative infinity and both bounds are required.
		boolean low = true;
		boolean high = true;
		double minHigh = Double.POSITIVE_INFINITY;
		double maxLow = Double.NEGATIVE_INFINITY;
		for (CriteriaSetVO criteriaSetVO : lows) {
			low &= accepts(criteriaSetVO, row);
			// Longitude bound values must be Numbers, or this cast throws ClassCastException.
			maxLow = Math.max(maxLow, ((Number) criteriaSetVO.getValue()).doubleValue());
		}
		for (CriteriaSetVO criteriaSetVO : highs) {
			high &= accepts(criteriaSetVO, row);
			minHigh = Math.min(minHigh, ((Number) criteriaSetVO.getValue()).doubleValue());
		}
		// Example: lon >= 170 and lon <= -170 give 170 > -170, so the range crosses 180°. 175
		// passes, -175 passes, and 0 fails.
		return maxLow > minHigh ? low || high : low && high;
	}

	/**
	 * Compares the row's value of the criteria's name with the criteria's value, as numbers when
	 * both are, as text otherwise. A missing value matches nothing.
	 */
	private boolean accepts(CriteriaSetVO criteriaSetVO, Map<String, String> row) {
		String column = column(criteriaSetVO.getCriteriaName());
		String text = row.get(column);
		// An empty or missing cell fails every operator, including not-equal.
		if (text == null || text.isEmpty()) {
			return false;
		}
		Double value = FeatureFactory.value(row, column);
		Object expected = criteriaSetVO.getValue();
		// A numeric text value counts as a number, so "12.5" gives 12.5.
		Double number = expected instanceof Number ? ((Number) expected).doubleValue() : null;
		if (number == null && expected != null) {
			try {
				number = Double.valueOf(expected.toString());
			} catch (NumberFormatException e) {
				number = null;
			}
		}
		// The text fallback compares lexically, so "10" sorts before "9".
		int compare = value != null && number != null ? Double.compare(value, number)
				: text.compareTo(String.valueOf(expected));
		return criteriaSetVO.getOperator().accepts(compare);
	}

	/**
	 * The column of a VO name: feature.x gives lon, feature.record.TEMP.value gives TEMP,
	 * feature.record.TEMP.quality_flag gives TEMP_qc, feature.attribute.position_quality_flag
	 * gives position_qc. A phenomenon may be named by its standard name.
	 */
	private String column(String name) {
		// Example: "feature.record.TEMP.value" gives "TEMP", and
		// "feature.attribute.position_quality_flag" gives "position_quality_flag".
		String key = name.replaceFirst("^feature\\.(record\\.|attribute\\.)?", "").replaceFirst("\\.value$", "");
		for (Phenomenon phenomenon : dataSet.getPhenomenons()) {
			// The trailing "." keeps a standard name from matching a longer name that shares its
			// prefix.
			if (key.equals(phenomenon.getStandardName()) || key.startsWith(phenomenon.getStandardName() + ".")) {
				// Example: "sea_water_temperature.quality_flag" with short name TEMP gives
				// "TEMP.quality_flag".
				key = phenomenon.getShortName() + key.substring(phenomenon.getStandardName().length());
			}
		}
		// COLUMNS is checked after the phenomenon renaming, so it maps VO names that are not
		// phenomena.
		if (FeatureFactory.COLUMNS.containsKey(key)) {
			return FeatureFactory.COLUMNS.get(key);
		}
		// Example: "TEMP.quality_flag" gives "TEMP_qc". Any other name is used as the column
		// itself.
		return key.endsWith(".quality_flag") ? key.replace(".quality_flag", "_qc") : key;
	}

	/**
	 * Describes the features made of these rows.
	 */
	private static FeatureCollectionMetadataVO describe(DefineDataSet definition,
			Map<String, List<Map<String, String>>> features) {
		DataSetType type = DataSetType.valueOf(definition.getType());
		String documentation = null;
		// If several EXTERNAL_DOCUMENTATION parameters are given, the last one wins.
		for (Parameter parameter : definition.getParameter()) {
			if (Parameter.EXTERNAL_DOCUMENTATION.equals(parameter.getName())) {
				documentation = parameter.getContent();
			}
		}
		Map<String, Phenomenon> phenomenons = new LinkedHashMap<String, Phenomenon>();
		Map<String, RecordMetadataVO> records = new LinkedHashMap<String, RecordMetadataVO>();
		Map<String, ParameterRangeVO> oceanicRanges = new LinkedHashMap<String, ParameterRangeVO>();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Ranges are computed over the rows of every feature together.
		for (List<Map<String, String>> featureRows : features.values()) {
			rows.addAll(featureRows);
		}
		for (int i = 0; i < definition.getPhenomenons().size(); i++) {
			Phenomenon phenomenon = definition.getPhenomenons().get(i);
			// The maps are keyed by standard name, so two phenomena with the same standard name
			// keep only the last.
			phenomenons.put(phenomenon.getStandardName(), phenomenon);
			records.put(phenomenon.getStandardName(), new RecordMetadataVO(definition.getUnits().get(i),
					Arrays.asList(phenomenon.getShortName() + ".quality_flag")));
			oceanicRanges.put(phenomenon.getStandardName(), range(rows, phenomenon.getShortName()));
		}
		// The z, t and position records below are exactly the ones FeatureFactory.build makes for
		// each type.
		if (type == DataSetType.profile || type == DataSetType.trajectory) {
			records.put("z", new RecordMetadataVO("m", Arrays.asList("z.quality_flag")));
		}
		if (type == DataSetType.time_series || type == DataSetType.trajectory) {
			records.put("t", new RecordMetadataVO(FeatureFactory.TIME_UNITS, Arrays.asList("t.quality_flag")));
		}
		if (type == DataSetType.trajectory) {
			records.put("position", new RecordMetadataVO("degree", Arrays.asList("position_quality_flag")));
		}
		Map<SpatioTemporalAxisNames, ParameterRangeVO> ranges = new EnumMap<SpatioTemporalAxisNames, ParameterRangeVO>(
				SpatioTemporalAxisNames.class);
		ranges.put(SpatioTemporalAxisNames.X, range(rows, "lon"));
		ranges.put(SpatioTemporalAxisNames.Y, range(rows, "lat"));
		ranges.put(SpatioTemporalAxisNames.Z, range(rows, "depth"));
		ParameterRangeVO time = range(rows, "time");
		// FeatureFactory.range returns doubles, so the boxed values are Doubles. An empty time
		// range becomes Long.MAX_VALUE.
		ranges.put(SpatioTemporalAxisNames.T, new ParameterRangeVO(date((Double) time.getMinValue()),
				date((Double) time.getMaxValue())));
		Map<SpatioTemporalAxisNames, CoordinateReferenceSystem> crs = new EnumMap<SpatioTemporalAxisNames, CoordinateReferenceSystem>(
				SpatioTemporalAxisNames.class);
		crs.put(SpatioTemporalAxisNames.X, DefaultGeographicCRS.WGS84);
		crs.put(SpatioTemporalAxisNames.Y, DefaultGeographicCRS.WGS84);
		crs.put(SpatioTemporalAxisNames.Z, OceanotronCRS.VERTICAL_DEPTH());
		crs.put(SpatioTemporalAxisNames.T, CommonCRS.Temporal.JAVA.crs());
		// features.size() counts features, not rows.
		return new FeatureCollectionMetadataVO(definition.getName(), documentation, definition.getThesaurus(),
				definition.getQualityProtocol(), features.size(), phenomenons, records, ranges, crs, oceanicRanges,
				FeatureFactory.featureMetadatas(type));
	}

	/** Smallest and largest value of a column, NaN when there is none. */
	private static ParameterRangeVO range(List<Map<String, String>> rows, String column) {
		double[] range = FeatureFactory.range(rows, column);
		return new ParameterRangeVO(range[0], range[1]);
	}

	/** A missing time is Long.MAX_VALUE milliseconds. */
	private static DateTime date(Double millis) {
		// longValue drops any fraction of a millisecond.
		return new DateTime(millis.isNaN() ? Long.MAX_VALUE : millis.longValue(), DateTimeZone.UTC);
	}
}
