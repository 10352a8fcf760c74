package fr.lorlerex.oceanotron.frontdesk.thredds.cache;

import java.util.Date;

/**
 * Start and end dates of a dataset; both are null until set.
 */
public class ThreddsDataSetTimeCoverage {

	/**
	 * The Dates are held by reference, so changing a given Date changes this coverage.
	 */
	private Date start;
	private Date end;

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

}
