/*
 * Serializable paging state kept in the HTTP session between requests: the feature chain, a
 * look-ahead feature with its position, the current range and the counters.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.paging;

import fr.lorlerex.oceanotron.manager.ManagerException;
import fr.lorlerex.oceanotron.manager.SessionManager;
import fr.lorlerex.oceanotron.valueObject.ocsml.FeatureResponseVO;

import java.io.Serializable;

public class RequestStatus implements Serializable {

    private static final long serialVersionUID = 1L;
    private SessionManager sessionManager;
	private FeatureResponseVO currentFeature;
	private int quota;
	private int[] range;
	private int index;
	/**
	 * Starts at -1 so the first incIndexPaging makes it 0.
	 */
	private int indexPaging = -1;
	
	public RequestStatus() {
		super();
		index = -1;		
		range = new int[] {0,0};
	}

	/**
	 * Returns the previous look-ahead feature and loads the next one. On a fresh status (index -1,
	 * no feature) the first call returns null and moves to index 0 with the first feature loaded.
	 */
	public FeatureResponseVO incNextFeatureResponseVO()
            throws ManagerException, Exception {
		FeatureResponseVO feature = currentFeature;
		currentFeature = 
			this.sessionManager.getNextFeatureFromChainProcess();
		++index;
		return feature;
	}
	public FeatureResponseVO getCurrentFeature() {
		return this.currentFeature;
	}
	public int getQuota(){
		return this.quota;
	}
	public void setQuota(int quota){
		this.quota = quota;
	}
	public int getIndex() {
		return this.index;
	}
	public int getLowRange() {
		return this.range[0];
	}
	public int getTopRange() {
		return this.range[1];
	}
	/**
	 * Stores the caller's array itself, without copying it.
	 */
	public void setRange(int[] range){
		this.range = range;
	}
	
	public int getIndexPaging() {
		return this.indexPaging;
	}
	
	public void setIndexPaging(int indexPaging) {
		this.indexPaging = indexPaging;
	}
	
	public void incIndexPaging() {
		indexPaging = indexPaging + 1;
	}
	
	public SessionManager getSessionManager() {
		return this.sessionManager;
	}
	public void setSessionManager(SessionManager sessionManager) throws ManagerException, Exception {
		this.sessionManager = sessionManager;
	}
}
