/*
 * Sets the inherited DasDdsWriter fields for point data: prefix "location.point", all four axes X,
 * Y, Z and T as outer names with none added to innerNames, and quality-flag names for position, z
 * and t. These assignments run after super returns, so the superclass constructor does not see
 * them.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.dataset;

import fr.lorlerex.oceanotron.manager.ManagerException;
import fr.lorlerex.oceanotron.manager.SessionManager;
import fr.lorlerex.oceanotron.valueObject.metadata.SpatioTemporalAxisNames;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PointDataDasDdsWriter extends DasDdsWriter {

	private static Log logger = LogFactory.getLog(PointDataDasDdsWriter.class);

	public PointDataDasDdsWriter(SessionManager sessionManager, String dataSetId, String dataSetType) throws ManagerException, Exception {
		super(sessionManager, dataSetId, dataSetType);

		innerPrefix = "location.point";
		outerNames.add(SpatioTemporalAxisNames.X);
		outerNames.add(SpatioTemporalAxisNames.Y);
		outerNames.add(SpatioTemporalAxisNames.Z);
		outerNames.add(SpatioTemporalAxisNames.T);
		outerMetaNames.add("position_quality_flag");
		outerMetaNames.add("z_quality_flag");
		outerMetaNames.add("t_quality_flag");
	}
}
