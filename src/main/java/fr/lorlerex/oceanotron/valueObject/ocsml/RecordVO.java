package fr.lorlerex.oceanotron.valueObject.ocsml;

import java.util.ArrayList;
import java.util.List;

/**
 * The measures of one parameter of a feature, in data order, and their description.
 */
public class RecordVO {

	private RecordMetadataVO recordMetadataVO;
	/**
	 * Starts empty and is filled through the list getMeasureVOs returns, which is this record's
	 * own.
	 */
	private List<MeasureVO> measureVOs = new ArrayList<MeasureVO>();

	public RecordVO(RecordMetadataVO recordMetadataVO) {
		this.recordMetadataVO = recordMetadataVO;
	}

	public RecordMetadataVO getRecordMetadataVO() {
		return recordMetadataVO;
	}

	public List<MeasureVO> getMeasureVOs() {
		return measureVOs;
	}
}
