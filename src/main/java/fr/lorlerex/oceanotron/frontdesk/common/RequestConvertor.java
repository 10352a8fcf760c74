package fr.lorlerex.oceanotron.frontdesk.common;

import fr.lorlerex.oceanotron.valueObject.query.QueryVO;

/**
 * Turns a front desk's request into a query of the server core.
 */
public interface RequestConvertor {

	/**
	 * Takes no argument, so the implementation must hold the request.
	 */
	public QueryVO toQueryVO();
}
