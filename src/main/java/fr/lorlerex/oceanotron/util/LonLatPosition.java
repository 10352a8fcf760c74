package fr.lorlerex.oceanotron.util;

/**
 * A horizontal position: longitude (-180..180) and latitude, in degrees.
 */
public class LonLatPosition {

	/**
	 * Boxed values, so either coordinate may be null; no range is checked here.
	 */
	private Double longitude;
	private Double latitude;

	public LonLatPosition(Double longitude, Double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Double getLatitude() {
		return latitude;
	}
}
