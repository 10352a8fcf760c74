package fr.lorlerex.oceanotron.manager.dataset;

/**
 * Gives the model of a data set from which the front desks extract their descriptions (DDS, DAS).
 */
public class DataSetModelExtractor {

	public enum Type {
		DDS, DAS
	}

	/**
	 * Holds the one data set model it was built with; the front desks read it through
	 * getDataSetManager.
	 */
	private DataSetModelManager dataSetManager;

	public DataSetModelExtractor(DataSetModelManager dataSetManager) {
		this.dataSetManager = dataSetManager;
	}

	public DataSetModelManager getDataSetManager() {
		return dataSetManager;
	}
}
