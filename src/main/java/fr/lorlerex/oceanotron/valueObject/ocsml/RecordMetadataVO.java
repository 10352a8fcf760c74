package fr.lorlerex.oceanotron.valueObject.ocsml;

import java.util.List;

/**
 * Describes a record: the unit of its values and the names of the metadata each measure carries.
 */
public class RecordMetadataVO {

	private String unitsOfMeasure;
	/**
	 * The names each measure of the record answers through MeasureVO.getMetadata.
	 */
	private List<String> metadataNames;

	public RecordMetadataVO(String unitsOfMeasure, List<String> metadataNames) {
		this.unitsOfMeasure = unitsOfMeasure;
		this.metadataNames = metadataNames;
	}

	public String getUnitsOfMeasure() {
		return unitsOfMeasure;
	}

	public List<String> getMetadataNames() {
		return metadataNames;
	}
}
