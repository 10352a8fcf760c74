package fr.lorlerex.oceanotron.valueObject.utils;

/**
 * Codes of the VO names: the spatio-temporal axes and the kinds of names (dataset.…, feature.…,
 * feature.attribute.…, feature.record.…).
 */
public class CodeVO {

	public enum spatioTempCode {
		x, y, z, t
	}

	public static boolean isDatasetAttributeType(String name) {
		return name.startsWith("dataset.");
	}

	/**
	 * Names under "feature.attribute." and "feature.record." also start with "feature.", so this
	 * is true for them too. Test the longer prefixes first when telling kinds apart.
	 */
	public static boolean isFeatureCoreAttributeType(String name) {
		return name.startsWith("feature.");
	}

	public static boolean isFeatureMetadataAttributeType(String name) {
		return name.startsWith("feature.attribute.");
	}

	public static boolean isRecordType(String name) {
		return name.startsWith("feature.record.");
	}
}
