/*
 * Holds a profile feature: one fixed location and time set by the constructor, and its depths kept
 * as a RecordVO of measures, while the measured phenomena and their records stay in
 * AbstractFeature, keyed by standard name.
 */
package fr.lorlerex.oceanotron.valueObject.ocsml;

import fr.lorlerex.oceanotron.util.LonLatPosition;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;

import org.joda.time.DateTime;

/**
 * A profile: one position and time, its measures along depth.
 */
public class OceanotronProfileFeatureVO extends AbstractFeature {

	private LonLatPosition location;
	private DateTime time;
	private RecordVO zValues;

	public OceanotronProfileFeatureVO(String id, String name, String description, String platformCode,
			LonLatPosition location, DateTime time, RecordVO zValues) {
		super(id, name, description, platformCode);
		this.location = location;
		this.time = time;
		this.zValues = zValues;
	}

	public LonLatPosition getLocation() {
		return location;
	}

	public DateTime getTime() {
		return time;
	}

	public RecordVO getZValues() {
		return zValues;
	}
}
