package fr.lorlerex.oceanotron.valueObject.ocsml;

/**
 * State of a feature chain: features are still coming, or every feature was handed out.
 */
public enum Status {
	/**
	 * COMPLETED goes with a FeatureResponseVO that has no feature.
	 */
	IN_PROGRESS, COMPLETED
}
