package fr.lorlerex.oceanotron.valueObject.ocsml;

import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;

/**
 * One answer of a feature chain: a feature, or no feature with status COMPLETED at its end.
 */
public class FeatureResponseVO {

	private AbstractFeature feature;
	private Status status;

	/**
	 * Nothing here ties the status to the feature; a caller passes null with COMPLETED itself.
	 */
	public FeatureResponseVO(AbstractFeature feature, Status status) {
		this.feature = feature;
		this.status = status;
	}

	public AbstractFeature getFeature() {
		return feature;
	}

	public Status getStatus() {
		return status;
	}
}
