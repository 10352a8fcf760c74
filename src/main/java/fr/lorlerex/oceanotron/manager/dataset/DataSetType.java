package fr.lorlerex.oceanotron.manager.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * The types of data set. The label is the class name prefix of the front desk server manager of
 * the type.
 */
public enum DataSetType {
	/**
	 * time_series has the label PointSeries, which is not built from its name; valuesList gives
	 * the names, getLabel the class name prefix.
	 */
	profile("Profile"), trajectory("Trajectory"), point("Point"), time_series("PointSeries");

	private final String label;

	private DataSetType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * @return a new mutable list of the type names
	 */
	public static List<String> valuesList() {
		// A new list on each call, so a caller may add or remove names without affecting other
		// callers.
		List<String> names = new ArrayList<String>();
		for (DataSetType type : values()) {
			names.add(type.name());
		}
		return names;
	}
}
