package fr.lorlerex.oceanotron.manager.dataset;

import fr.lorlerex.oceanotron.manager.DataSetManager;

/**
 * Model of one data set for the front desks: its id, its type and whether it has anything to
 * describe.
 */
public class DataSetModelManager {

	private DataSetManager dataSetManager;
	private String dataSetId;
	private String dataSetType;

	public DataSetModelManager(DataSetManager dataSetManager, String dataSetId, String dataSetType) {
		this.dataSetManager = dataSetManager;
		this.dataSetId = dataSetId;
		this.dataSetType = dataSetType;
	}

	public String getDataSetId() {
		return dataSetId;
	}

	/** A DataSetType name. */
	public String getDataSetType() {
		return dataSetType;
	}

	/** True when the data set has no feature. */
	public boolean isEmpty() {
		// Asks the data set manager for the feature rows on every call, so the answer follows the
		// current content of the data set rather than a value kept here.
		return dataSetManager.getFeatureRows(dataSetId).isEmpty();
	}
}
