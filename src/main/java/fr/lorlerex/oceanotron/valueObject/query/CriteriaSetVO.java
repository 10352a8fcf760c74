package fr.lorlerex.oceanotron.valueObject.query;

import fr.lorlerex.oceanotron.valueObject.utils.CodeVO;

import java.util.Arrays;
import java.util.List;

/**
 * One criteria of a query: a VO name, an operator and a value (Double or String).
 */
public class CriteriaSetVO {

	/**
	 * A fixed list; contains is exact, so a name differing in case or spacing is not
	 * spatio-temporal.
	 */
	private static final List<String> SPATIO_TEMPORAL_NAMES = Arrays.asList(
			"feature.x", "feature.y", "feature.z", "feature.t",
			"feature.record.x.value", "feature.record.y.value", "feature.record.z.value", "feature.record.t.value");

	private String criteriaName;
	private Operator operator;
	private Object value;

	public String getCriteriaName() {
		return criteriaName;
	}

	public void setCriteriaName(String criteriaName) {
		this.criteriaName = criteriaName;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * @return true when the criteria bears on an axis: feature.x|y|z|t or feature.record.x|y|z|t.value
	 */
	public boolean isSpatioTemporalCriteria() {
		return SPATIO_TEMPORAL_NAMES.contains(criteriaName);
	}

	/**
	 * @return the axis of a spatio-temporal criteria, null otherwise
	 */
	public CodeVO.spatioTempCode getAxis() {
		if (!isSpatioTemporalCriteria()) {
			return null;
		}
		// "feature.record." is 15 characters, so index 15 is the axis letter; "feature." is 8.
		// valueOf gets the lower-case letter: feature.record.t.value gives t, feature.z gives z.
		return CodeVO.spatioTempCode.valueOf(criteriaName.startsWith("feature.record.")
				? criteriaName.substring(15, 16) : criteriaName.substring(8));
	}
}
