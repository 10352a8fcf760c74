/*
 * Describes one paged OPeNDAP request: its session key, dataset name, feature range, query object
 * and the dataset's paging limits.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.paging;

import fr.lorlerex.oceanotron.valueObject.query.QueryVO;

import opendap.dap.DAP2Exception;

public interface DataPaging {
	public String getRqKey();
	public String getDataSetName();
	public int[] getRange();
	public QueryVO toQueryVO();
	public int getMaxFeaturesPerResponse() throws DAP2Exception;
	public int getTotalFeaturesInDataset() throws DAP2Exception;
}
