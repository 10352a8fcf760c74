package fr.lorlerex.oceanotron.valueObject.metadata;

/**
 * Describes all the features of a data set.
 */
public class DataSetFeatureCollectionMetadataVO extends FeatureCollectionMetadataVO {

	/**
	 * Shares the fields of metadata: its maps and list are the same objects, not copies.
	 */
	public DataSetFeatureCollectionMetadataVO(FeatureCollectionMetadataVO metadata) {
		super(metadata);
	}
}
