/*
 * Carries the four criteria lists of a query on a data set as plain mutable fields: getters hand
 * out the live lists, so callers may add to them directly, and setters replace them whole.
 */
package fr.lorlerex.oceanotron.valueObject.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on a data set: feature ids, selected parameters, spatio-temporal criteria and criteria
 * on measures or feature metadata. Every list is empty until set.
 */
public class QueryVO {

	private List<String> idCriteria = new ArrayList<String>();
	private List<String> selectedParametersCriteria = new ArrayList<String>();
	/**
	 * SpatioTemporalCriteriaParser reads such a list and returns a copy with any missing longitude
	 * bound added, leaving this list as it was.
	 */
	private List<CriteriaSetVO> spatiotemporalCriteria = new ArrayList<CriteriaSetVO>();
	private List<CriteriaSetVO> valuesMeasuresCriteria = new ArrayList<CriteriaSetVO>();

	public List<String> getIdCriteria() {
		return idCriteria;
	}

	/**
	 * A null argument drops the empty default, so getIdCriteria then returns null; the same holds
	 * for each setter below.
	 */
	public void setIdCriteria(List<String> idCriteria) {
		this.idCriteria = idCriteria;
	}

	public List<String> getSelectedParametersCriteria() {
		return selectedParametersCriteria;
	}

	public void setSelectedParametersCriteria(List<String> selectedParametersCriteria) {
		this.selectedParametersCriteria = selectedParametersCriteria;
	}

	public List<CriteriaSetVO> getSpatiotemporalCriteria() {
		return spatiotemporalCriteria;
	}

	public void setSpatiotemporalCriteria(List<CriteriaSetVO> spatiotemporalCriteria) {
		this.spatiotemporalCriteria = spatiotemporalCriteria;
	}

	public List<CriteriaSetVO> getValuesMeasuresCriteria() {
		return valuesMeasuresCriteria;
	}

	public void setValuesMeasuresCriteria(List<CriteriaSetVO> valuesMeasuresCriteria) {
		this.valuesMeasuresCriteria = valuesMeasuresCriteria;
	}
}
