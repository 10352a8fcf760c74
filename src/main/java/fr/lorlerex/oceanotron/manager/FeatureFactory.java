/*
 * Turns the CSV rows of one feature, as grouped by DataSetManager, into a profile, trajectory,
 * time-series or point feature value object, chosen by the data set's type. Fixed fields come from
 * the feature's first row. Each record holds one measure per row with its quality flag, and each
 * phenomenon adds one more record. The optional metadata gets the first row's feature-level flags
 * and the min and max of x, y, z and t over all rows. SessionManager shares COLUMNS, range and
 * value, so query criteria read the same columns.
 */
package fr.lorlerex.oceanotron.manager;

import fr.lorlerex.oceanotron.dataset.DefineDataSet;
import fr.lorlerex.oceanotron.manager.dataset.DataSetType;
import fr.lorlerex.oceanotron.util.LonLatPosition;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;
import fr.lorlerex.oceanotron.valueObject.ocsml.MeasureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronPointFeatureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronPointSeriesFeatureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronProfileFeatureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronTrajectoryFeatureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.RecordMetadataVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.RecordVO;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Builds the features of a data set from its measurement rows. The columns are id, name,
 * description, platform, time (ISO 8601), lon, lat, depth, the quality flags position_qc,
 * depth_qc and time_qc, and for each phenomenon its short name and short name + "_qc".
 */
public class FeatureFactory {

	/** Column of each VO name that is not a phenomenon. */
	static final Map<String, String> COLUMNS = new HashMap<String, String>();
	static {
		// Each pair is a VO name followed by its CSV column; for example, "z.quality_flag" maps to
		// "depth_qc", and both platform names map to the single "platform" column.
		String[] pairs = { "x", "lon", "y", "lat", "z", "depth", "t", "time", "id", "id", "name", "name",
				"description", "description", "platform_number", "platform", "platform_code", "platform",
				"position_quality_flag", "position_qc", "t_quality_flag", "time_qc", "z_quality_flag", "depth_qc",
				"z.quality_flag", "depth_qc", "t.quality_flag", "time_qc" };
		for (int i = 0; i < pairs.length; i += 2) {
			COLUMNS.put(pairs[i], pairs[i + 1]);
		}
	}

	static final String TIME_UNITS = "msec since 1970-01-01 00:00:00 GMT";

	/** Feature metadata names of each data set type. */
	static List<String> featureMetadatas(DataSetType type) {
		switch (type) {
		case profile: return Arrays.asList("position_quality_flag", "t_quality_flag");
		case time_series: return Arrays.asList("position_quality_flag", "z_quality_flag");
		case point: return Arrays.asList("position_quality_flag", "z_quality_flag", "t_quality_flag");
		// trajectory falls here and gets no feature-level flags, because its position flags are
		// carried on each measure instead.
		default: return Collections.emptyList();
		}
	}

	/**
	 * @return the feature of the data set's type made of these rows of one feature
	 */
	static AbstractFeature build(DefineDataSet dataSet, String id, List<Map<String, String>> rows) {
		// The caller must pass at least one row; name, description, platform and location come
		// only from the first row.
		Map<String, String> first = rows.get(0);
		String name = first.get("name");
		String description = first.get("description");
		String platform = first.get("platform");
		LonLatPosition location = new LonLatPosition(number(first.get("lon")), number(first.get("lat")));
		AbstractFeature feature;
		// valueOf throws IllegalArgumentException when the configured type names no DataSetType
		// constant; the default branch builds a point feature for point and for any other
		// constant.
		switch (DataSetType.valueOf(dataSet.getType())) {
		case profile:
			feature = new OceanotronProfileFeatureVO(id, name, description, platform, location, time(first.get("time")),
					record("m", "z.quality_flag", rows, "depth"));
			break;
		case trajectory:
			RecordVO positions = new RecordVO(new RecordMetadataVO("degree", Arrays.asList("position_quality_flag")));
			for (Map<String, String> row : rows) {
				positions.getMeasureVOs().add(new MeasureVO(new LonLatPosition(number(row.get("lon")), number(row.get("lat"))),
						Collections.<String, Object> singletonMap("position_quality_flag", flag(row.get("position_qc")))));
			}
			feature = new OceanotronTrajectoryFeatureVO(id, name, description, platform, positions,
					record("m", "z.quality_flag", rows, "depth"), record(TIME_UNITS, "t.quality_flag", rows, "time"));
			break;
		case time_series:
			feature = new OceanotronPointSeriesFeatureVO(id, name, description, platform, location,
					number(first.get("depth")), record(TIME_UNITS, "t.quality_flag", rows, "time"));
			break;
		default:
			feature = new OceanotronPointFeatureVO(id, name, description, platform, location,
					number(first.get("depth")), time(first.get("time")));
		}
		// Units are taken at the same index as the phenomenon, which relies on the parallel lists
		// built from the configuration.
		for (int i = 0; i < dataSet.getPhenomenons().size(); i++) {
			Phenomenon phenomenon = dataSet.getPhenomenons().get(i);
			String shortName = phenomenon.getShortName();
			feature.addRecord(phenomenon, record(dataSet.getUnits().get(i), shortName + ".quality_flag", rows, shortName));
		}
		Map<String, Object> metadata = feature.getOptionalMetadataMap();
		for (String metadataName : featureMetadatas(DataSetType.valueOf(dataSet.getType()))) {
			metadata.put(metadataName, flag(first.get(COLUMNS.get(metadataName))));
		}
		for (String axis : new String[] { "x", "y", "z", "t" }) {
			double[] range = range(rows, COLUMNS.get(axis));
			// The Object cast keeps t as a boxed Long; without it, the conditional would promote
			// the long back to double. A column with no numbers gives NaN, which the long cast
			// turns into 0.
			metadata.put(axis + ".valid_min", axis.equals("t") ? (Object) (long) range[0] : range[0]);
			metadata.put(axis + ".valid_max", axis.equals("t") ? (Object) (long) range[1] : range[1]);
		}
		return feature;
	}

	/**
	 * A record of the column's values (DateTime for time), each measure carrying its flag.
	 */
	private static RecordVO record(String units, String flagName, List<Map<String, String>> rows, String column) {
		RecordVO record = new RecordVO(new RecordMetadataVO(units, Arrays.asList(flagName)));
		// Flags listed in COLUMNS use their mapped column, and other flags add "_qc" to the value
		// column: "z.quality_flag" reads depth_qc, while "TEMP.quality_flag" reads TEMP_qc.
		String flagColumn = COLUMNS.containsKey(flagName) ? COLUMNS.get(flagName) : column + "_qc";
		for (Map<String, String> row : rows) {
			// An empty cell gives a null value; non-numeric text makes Double.valueOf throw
			// NumberFormatException out of build.
			Object value = column.equals("time") ? time(row.get(column)) : number(row.get(column));
			record.getMeasureVOs().add(new MeasureVO(value,
					Collections.<String, Object> singletonMap(flagName, flag(row.get(flagColumn)))));
		}
		return record;
	}

	/** Smallest and largest number of a column in these rows, NaN when there is none. */
	static double[] range(List<Map<String, String>> rows, String column) {
		double[] range = { Double.NaN, Double.NaN };
		for (Map<String, String> row : rows) {
			Double value = value(row, column);
			if (value != null && !value.isNaN()) {
				// The first usable value sets both ends; for example, depths 5, "", 2, 9 give [2,
				// 9], with the empty cell skipped as null.
				range[0] = Double.isNaN(range[0]) ? value : Math.min(range[0], value);
				range[1] = Double.isNaN(range[1]) ? value : Math.max(range[1], value);
			}
		}
		return range;
	}

	/** The number in a row's column, times as epoch milliseconds; null when empty or text. */
	static Double value(Map<String, String> row, String column) {
		String text = row.get(column);
		if ("time".equals(column) && text != null && !text.isEmpty()) {
			// Time text is parsed as ISO 8601 before the try block, so a malformed time throws
			// instead of returning null.
			return (double) time(text).getMillis();
		}
		try {
			return number(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Double number(String text) {
		return text == null || text.isEmpty() ? null : Double.valueOf(text);
	}

	private static Integer flag(String text) {
		// Flags must be whole numbers: "1" gives 1, while "1.0" throws NumberFormatException.
		return text == null || text.isEmpty() ? null : Integer.valueOf(text);
	}

	/** A missing time is Long.MAX_VALUE milliseconds. */
	static DateTime time(String text) {
		// Joda's DateTime(Object, zone) constructor parses the text as ISO 8601 and places it in
		// UTC.
		return text == null || text.isEmpty() ? new DateTime(Long.MAX_VALUE, DateTimeZone.UTC)
				: new DateTime(text, DateTimeZone.UTC);
	}
}
