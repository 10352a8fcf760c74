/*
 * Holds a trajectory feature whose three axes all vary: locations, depths and times are each a
 * RecordVO, with LonLatPosition values for the locations and DateTime values for the times, while
 * phenomena and their records stay in AbstractFeature.
 */
package fr.lorlerex.oceanotron.valueObject.ocsml;

import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;

/**
 * A trajectory: its measures along positions (LonLatPosition values), depths and times (DateTime
 * values).
 */
public class OceanotronTrajectoryFeatureVO extends AbstractFeature {

	private RecordVO locationValues;
	private RecordVO zValues;
	private RecordVO timeValues;

	public OceanotronTrajectoryFeatureVO(String id, String name, String description, String platformCode,
			RecordVO locationValues, RecordVO zValues, RecordVO timeValues) {
		super(id, name, description, platformCode);
		this.locationValues = locationValues;
		this.zValues = zValues;
		this.timeValues = timeValues;
	}

	public RecordVO getLocationValues() {
		return locationValues;
	}

	public RecordVO getZValues() {
		return zValues;
	}

	public RecordVO getTimeValues() {
		return timeValues;
	}
}
