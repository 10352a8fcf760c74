package fr.lorlerex.oceanotron.dataset;

/**
 * A data set published by a front desk: its reference (data set id) and its published type
 * (profile, point, trajectory or pointSeries).
 */
public class PublishedDataSet {

	private String ref;
	private String type;

	/**
	 * Neither value is checked, so a ref with no matching data set is accepted.
	 */
	public PublishedDataSet(String ref, String type) {
		this.ref = ref;
		this.type = type;
	}

	public String getRef() {
		return ref;
	}

	public String getType() {
		return type;
	}
}
