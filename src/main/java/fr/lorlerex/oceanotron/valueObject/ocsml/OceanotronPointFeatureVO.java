/*
 * Holds a point feature. Beside the identification, phenomena and records kept by AbstractFeature,
 * it has a single location, depth and time, which the constructor sets without checks and which
 * have no setters.
 */
package fr.lorlerex.oceanotron.valueObject.ocsml;

import fr.lorlerex.oceanotron.util.LonLatPosition;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;

import org.joda.time.DateTime;

/**
 * A point: one position, depth and time with its measures.
 */
public class OceanotronPointFeatureVO extends AbstractFeature {

	/**
	 * Longitude and latitude in degrees, as LonLatPosition keeps them.
	 */
	private LonLatPosition location;
	private Double z;
	private DateTime time;

	public OceanotronPointFeatureVO(String id, String name, String description, String platformCode,
			LonLatPosition location, Double z, DateTime time) {
		super(id, name, description, platformCode);
		this.location = location;
		this.z = z;
		this.time = time;
	}

	public LonLatPosition getLocation() {
		return location;
	}

	public Double getZ() {
		return z;
	}

	public DateTime getTime() {
		return time;
	}
}
