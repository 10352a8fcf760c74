/*
 * Holds a time series feature: one fixed location and depth set by the constructor, and the
 * series' times kept as a RecordVO of DateTime measures, while the measured phenomena and their
 * records stay in AbstractFeature.
 */
package fr.lorlerex.oceanotron.valueObject.ocsml;

import fr.lorlerex.oceanotron.util.LonLatPosition;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;

/**
 * A time series: one position and depth, its measures along time (DateTime values).
 */
public class OceanotronPointSeriesFeatureVO extends AbstractFeature {

	private LonLatPosition location;
	private Double z;
	private RecordVO timeValues;

	public OceanotronPointSeriesFeatureVO(String id, String name, String description, String platformCode,
			LonLatPosition location, Double z, RecordVO timeValues) {
		super(id, name, description, platformCode);
		this.location = location;
		this.z = z;
		this.timeValues = timeValues;
	}

	public LonLatPosition getLocation() {
		return location;
	}

	public Double getZ() {
		return z;
	}

	public RecordVO getTimeValues() {
		return timeValues;
	}
}
