package fr.lorlerex.oceanotron.util;

/**
 * Converts longitudes between the -180..180 and the 0..360 conventions.
 */
public class LonLatPositionConverter {

	/** -10 gives 350; a null longitude stays null. */
	public static Double convertTo360(Double longitude) {
		if (longitude == null) {
			return null;
		}
		// Only negatives shift, so 0 stays 0 and 180 stays 180.
		return longitude < 0 ? longitude + 360 : longitude;
	}

	/** 350 gives -10; a null longitude stays null. */
	public static Double convertTo180(Double longitude) {
		if (longitude == null) {
			return null;
		}
		// Only values above 180 shift, so 180 stays 180 and 360 gives 0.
		return longitude > 180 ? longitude - 360 : longitude;
	}
}
