/*
 * Serves one page of features from a feature chain that can span several HTTP requests in the same
 * session. The constructor finds or creates the RequestStatus, then skips forward to the page's
 * low bound. The iterator then yields features up to the top bound. The status is stored in the
 * session under the request key when a page ends before the chain completes, and is removed once
 * it completes. A later request with the same constraints and a higher range can therefore resume
 * where the previous page stopped.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.paging;

import fr.lorlerex.oceanotron.ServiceLocator;
import fr.lorlerex.oceanotron.frontdesk.FrontDeskException;
import fr.lorlerex.oceanotron.frontdesk.MessagesFrontdesk;
import fr.lorlerex.oceanotron.manager.ManagerException;
import fr.lorlerex.oceanotron.manager.SessionManager;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.ocsml.Status;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PagingTreatmentImpl implements PagingTreatment {

	/** Commons logging logger. */
    private static Log logger = LogFactory.getLog(PagingTreatmentImpl.class);
	

	private DataPaging dataPaging;
	private HttpSession session;
	private RequestStatus reqStat;
	
	public PagingTreatmentImpl(DataPaging dataPaging, HttpSession session) 
		throws Exception {
		this.dataPaging = dataPaging;
		this.session = session;
		/* reqStat : conservé en session (serializable)
		 * dataPaging : (pas serializable) -> dernière requete en cours, re-cree a chaque requete
		 */
		
		reqStat = extractStatusPagingRules();
		// Comes after reqStat is set because stepToLowRange advances it.
		stepToLowRange();		
	}
	
	@Override
	public Iterator<AbstractFeature> iterator() {
		return new Iterator<AbstractFeature>() {
                
            public boolean hasNext() {
                
                // Status of the look-ahead feature, the one at position getIndex().
                Status status = reqStat.getCurrentFeature().getStatus();
                try {
                    // dans le cas où on arrive au bout de l'intervalle et que le status n'est pas completed
                    if (reqStat.getIndex() == reqStat.getTopRange() && !Status.COMPLETED.equals(status)) {
                        // Reached only on the last index of the page, such as index 99 of [0:99],
                        // so the status is kept for the next page.
                        session.setAttribute(dataPaging.getRqKey(), reqStat);
                    }
                    if (Status.COMPLETED.equals(status)){
                        session.removeAttribute(dataPaging.getRqKey());
                    }
                    
                } catch (IllegalStateException e) {
                	// A session invalidated in the meantime is only logged; hasNext is still
                	// computed.
                	if(logger.isErrorEnabled()){
                		logger.error(MessagesFrontdesk.getString("PagingTreatmentImpl.invalidSession", session.getId()));
                	}
                }
                
                // Once the feature at the top bound is returned, index passes the top and
                // iteration stops.
                boolean hasNext = !Status.COMPLETED.equals(status) && (reqStat.getIndex() <= reqStat.getTopRange());
                if (logger.isDebugEnabled()) {
                    logger.debug("Has next feature : " + hasNext + ", status : " + status);
                }
                
                return hasNext;
            }
            
            public AbstractFeature next() {
                if (logger.isDebugEnabled()) {
                    logger.debug("Pagination range index : "+reqStat.getIndex()+"/"+reqStat.getTopRange());
                }
                try {
                    // Returns the look-ahead feature and fetches the next one; checked failures
                    // become FrontDeskException because Iterator.next cannot throw them.
                    return reqStat.incNextFeatureResponseVO().getFeature();
                } catch (ManagerException e) {
                    throw new FrontDeskException(e);
                } catch (Exception e) {
                    throw new FrontDeskException(e); 
                }
            }

			@Override
			public void remove() {
				
			}
        };
	}
    public RequestStatus getReqStat() {
        return reqStat;
    }
    
    public boolean isCompleted() {
        return Status.COMPLETED.equals(this.reqStat.getCurrentFeature().getStatus());
    }
	
	private RequestStatus extractStatusPagingRules() throws Exception {
		RequestStatus reqStat = 
            (RequestStatus)this.session.getAttribute(this.dataPaging.getRqKey());
		int[] range = this.dataPaging.getRange();
		
		// Resumes only when the new low bound is past the stored top, such as stored [0:99] and
		// request [100:199], keeping the stored index, look-ahead feature and chain. Any other
		// case, a repeated or earlier page included, starts a new status and chain from feature 0.
		if(reqStat!=null && (range[0] > reqStat.getTopRange())) {
			if (logger.isDebugEnabled()) {
				logger.debug("Suivi de session : range[" + reqStat.getLowRange() + ":" + reqStat.getTopRange() + "] -> + [" + range[0] + ":" + range[1] + "]");
				logger.debug("range[0] : " + range[0]);
				logger.debug("reqStat.getTopRange() : " + reqStat.getTopRange());
			}

			reqStat.setRange(range);
		} else {
			if (logger.isDebugEnabled()) {
				logger.info("Suivi de session : Pas de requete paginée -> réinitialisation range[" + range[0] + ":" + range[1] + "]");
				logger.debug("range[0] : " + range[0]);
				logger.debug("reqStat not null? : " + (reqStat != null));
			}
			reqStat = new RequestStatus();
			reqStat.setRange(range);
			reqStat.setQuota(this.dataPaging.getMaxFeaturesPerResponse());
			// A chain of its own: on the session's shared SessionManager, another request would
			// restart the chain that a kept status resumes.
			SessionManager sessionManager = ServiceLocator.instance().getSessionManager();
			sessionManager.init(this.dataPaging.toQueryVO(), this.dataPaging.getDataSetName());
			reqStat.setSessionManager(sessionManager);
		}
		// Counts the pages served with this status; a new status goes from -1 to 0.
		reqStat.incIndexPaging();
		return reqStat;
	}
	
	/**
	 * Avance à la borne basse de la pagination.
	 */
	private void stepToLowRange() throws Exception {
        // Features below the low bound are fetched and dropped: a resumed status at index 100 with
        // low bound 100 skips none, while low bound 150 discards 50.
        while(reqStat.getIndex()<reqStat.getLowRange()){
        	reqStat.incNextFeatureResponseVO();
        }
	}
	
	
}
