package fr.lorlerex.oceanotron.frontdesk.thredds.cache;

import java.util.HashMap;

/**
 * Dataset ids map to ThreddsDataSet entries, at most one per id.
 */
public class ThreddsCatalog {

	/**
	 * Datasets contains in the catalog <Id,ThreddsDataSet>
	 **/
	HashMap<String, ThreddsDataSet> datasets;

	public ThreddsCatalog() {
		datasets = new HashMap<String, ThreddsDataSet>();
	}

	/** Get datasets contains in the catalog */
	public HashMap<String, ThreddsDataSet> getDatasets() {
		// Returns the live map, so changes to it change the catalog.
		return datasets;
	}

	/** Set datasets contains in the catalog */
	public void setDatasets(HashMap<String, ThreddsDataSet> datasets) {
		this.datasets = datasets;
	}

	/**
	 * Returns the dataset mapped by dataset id
	 * 
	 * @param key
	 *            the dataset id
	 **/
	public ThreddsDataSet get(Object key) {
		return datasets.get(key);
	}

	/**
	 * Add a dataset indexed by dataset id
	 * 
	 * @param key
	 *            the dataset id
	 **/
	public ThreddsDataSet put(String key, ThreddsDataSet value) {
		// An existing entry with the same id is replaced and returned.
		return datasets.put(key, value);
	}

}
