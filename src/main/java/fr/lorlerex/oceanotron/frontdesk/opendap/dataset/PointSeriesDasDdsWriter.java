/*
 * Sets the inherited DasDdsWriter fields for point series: prefix "location.time_series", T as the
 * only inner name added, X, Y and Z as outer names, and quality-flag names for position and z.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.dataset;

import fr.lorlerex.oceanotron.manager.ManagerException;
import fr.lorlerex.oceanotron.manager.SessionManager;
import fr.lorlerex.oceanotron.valueObject.metadata.SpatioTemporalAxisNames;

public class PointSeriesDasDdsWriter extends DasDdsWriter {

	public PointSeriesDasDdsWriter(SessionManager sessionManager, String dataSetId, String dataSetType) throws ManagerException, Exception {
		super(sessionManager, dataSetId, dataSetType);

		innerPrefix = "location.time_series";
		innerNames.add(SpatioTemporalAxisNames.T);
		outerNames.add(SpatioTemporalAxisNames.X);
		outerNames.add(SpatioTemporalAxisNames.Y);
		outerNames.add(SpatioTemporalAxisNames.Z);
		outerMetaNames.add("position_quality_flag");
		outerMetaNames.add("z_quality_flag");
	}

}
