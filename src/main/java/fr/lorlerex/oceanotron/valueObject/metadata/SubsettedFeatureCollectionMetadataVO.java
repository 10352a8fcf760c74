package fr.lorlerex.oceanotron.valueObject.metadata;

/**
 * Describes the features that a query selected in a data set.
 */
public class SubsettedFeatureCollectionMetadataVO extends FeatureCollectionMetadataVO {

	/**
	 * Shares the fields of metadata: its maps and list are the same objects, not copies.
	 */
	public SubsettedFeatureCollectionMetadataVO(FeatureCollectionMetadataVO metadata) {
		super(metadata);
	}
}
