/*
 * Sets the inherited DasDdsWriter fields for profiles: prefix "location.profile", Z as the only
 * inner name added, X, Y and T as outer names, and quality-flag names for position and t.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.dataset;

import fr.lorlerex.oceanotron.manager.ManagerException;
import fr.lorlerex.oceanotron.manager.SessionManager;
import fr.lorlerex.oceanotron.valueObject.metadata.SpatioTemporalAxisNames;

public class ProfileDasDdsWriter extends DasDdsWriter {

	public ProfileDasDdsWriter(SessionManager sessionManager, String dataSetId, String dataSetType) throws ManagerException, Exception {
		super(sessionManager, dataSetId, dataSetType);

		innerPrefix = "location.profile";
		innerNames.add(SpatioTemporalAxisNames.Z);
		outerNames.add(SpatioTemporalAxisNames.X);
		outerNames.add(SpatioTemporalAxisNames.Y);
		outerNames.add(SpatioTemporalAxisNames.T);
		outerMetaNames.add("position_quality_flag");
		outerMetaNames.add("t_quality_flag");

	}

}
