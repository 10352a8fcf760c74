package fr.lorlerex.oceanotron.util;

import fr.lorlerex.oceanotron.valueObject.query.CriteriaSetVO;
import fr.lorlerex.oceanotron.valueObject.query.Operator;
import fr.lorlerex.oceanotron.valueObject.utils.CodeVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the spatio-temporal criteria of a client that asks longitudes in 0..360, as the DAS
 * advertises them, once they went to -180..180. A longitude range of 0..360 with only one bound
 * gets its other bound (0 or 360, that is 0 in -180..180), so that the range keeps its meaning:
 * ">= 350" selects 350..360 and ">= 10" selects 10..360. A range whose lower bound is then above
 * its upper bound crosses 180°, which the session manager reads as such.
 */
public class SpatioTemporalCriteriaParser {

	private List<CriteriaSetVO> criteria;

	public SpatioTemporalCriteriaParser(List<CriteriaSetVO> criteria) {
		this.criteria = criteria;
	}

	public List<CriteriaSetVO> getSpatioTemporalCriteriaAfterCheck() {
		// A copy, so the given list is left as it is and added bounds go only to the result.
		List<CriteriaSetVO> checked = new ArrayList<CriteriaSetVO>(criteria);
		// Feature-level and record-level longitudes are checked apart, each getting its own
		// missing bound.
		for (String name : new String[] { "feature.x", "feature.record.x.value" }) {
			boolean lower = false;
			boolean upper = false;
			for (CriteriaSetVO criteriaSetVO : criteria) {
				if (name.equals(criteriaSetVO.getCriteriaName())) {
					// All criteria on one name count together: two lower bounds and no upper one
					// still add one upper bound.
					lower |= isLowerBound(criteriaSetVO.getOperator());
					upper |= isUpperBound(criteriaSetVO.getOperator());
				}
			}
			// Neither bound, or both, leaves the range as the client wrote it.
			if (lower != upper) {
				CriteriaSetVO bound = new CriteriaSetVO();
				bound.setCriteriaName(name);
				bound.setOperator(lower ? Operator.LESS_EQUAL : Operator.GREATER_EQUAL);
				// 0 stands for 360 as well as 0 once in -180..180 (360 - 360 = 0), closing a
				// lower-only range at 360 and an upper-only range at 0.
				bound.setValue(0.0);
				checked.add(bound);
			}
		}
		return checked;
	}

	public static boolean isLowerBound(Operator operator) {
		return operator == Operator.GREATER || operator == Operator.GREATER_EQUAL;
	}

	public static boolean isUpperBound(Operator operator) {
		return operator == Operator.LESS || operator == Operator.LESS_EQUAL;
	}

	/** Tells whether a criteria bears on longitudes. */
	public static boolean isLongitude(CriteriaSetVO criteriaSetVO) {
		return criteriaSetVO.getAxis() == CodeVO.spatioTempCode.x;
	}
}
