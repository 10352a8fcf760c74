/*
 * Hands out the features of one page and reports whether the feature stream has finished.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.paging;

import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;

import java.util.Iterator;

public interface PagingTreatment {
	public Iterator<AbstractFeature> iterator();
	public boolean isCompleted();
	public RequestStatus getReqStat();
}
