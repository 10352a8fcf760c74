package fr.lorlerex.oceanotron.valueObject.metadata;

/**
 * The range of a parameter: Double bounds, DateTime bounds for the T axis.
 */
public class ParameterRangeVO {

	/**
	 * Object, so a reader casts by axis: DateTime for T, Double otherwise.
	 */
	private Object minValue;
	private Object maxValue;

	public ParameterRangeVO(Object minValue, Object maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public Object getMinValue() {
		return minValue;
	}

	public Object getMaxValue() {
		return maxValue;
	}
}
