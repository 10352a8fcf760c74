/*
 * Configures DasDdsWriter for trajectories, with all four axes X, Y, Z and T as inner names under
 * "location.trajectory" and nothing added to the outer lists, and overrides two section builders.
 * getDDSSection2 declares each inner axis, then Float32 variables for that axis's record metadata
 * and for the "position" record. getDASSection4 writes matching attribute blocks. Both look up
 * record metadata by the lowercase axis name and rename metadata that starts with that name to the
 * axis's variable name, so DAS block names match the DDS declarations.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.dataset;

import fr.lorlerex.oceanotron.frontdesk.common.Resources;
import fr.lorlerex.oceanotron.frontdesk.opendap.query.OPeNDAPRequestConvertor;
import fr.lorlerex.oceanotron.manager.ManagerException;
import fr.lorlerex.oceanotron.manager.SessionManager;
import fr.lorlerex.oceanotron.valueObject.metadata.DataSetFeatureCollectionMetadataVO;
import fr.lorlerex.oceanotron.valueObject.metadata.SpatioTemporalAxisNames;
import fr.lorlerex.oceanotron.valueObject.ocsml.RecordMetadataVO;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TrajectoryDasDdsWriter extends DasDdsWriter {

	private static Log logger = LogFactory.getLog(TrajectoryDasDdsWriter.class);	
	
	public TrajectoryDasDdsWriter(SessionManager sessionManager, String dataSetId, String dataSetType) throws ManagerException, Exception {
		super(sessionManager, dataSetId, dataSetType);
		
		innerPrefix = "location.trajectory";
		innerNames.add(SpatioTemporalAxisNames.X);
		innerNames.add(SpatioTemporalAxisNames.Y);
		innerNames.add(SpatioTemporalAxisNames.Z);
		innerNames.add(SpatioTemporalAxisNames.T);
	}

	/**
	 * For each inner axis this writes "type name;" from getSpatioTempMap, then one line per
	 * metadata name of the record keyed by the lowercase axis name. An axis with no record gets
	 * only its own line.
	 */
	@Override
	protected String getDDSSection2(DataSetFeatureCollectionMetadataVO dataSetMetadata) {
		StringBuffer sb = new StringBuffer("");

		Map<String, RecordMetadataVO> recordMetadatas = dataSetMetadata.getRecordMetadatas();
		for (SpatioTemporalAxisNames axis : innerNames) {
			if(logger.isDebugEnabled())logger.debug("DataSet Model Manager axis : " + axis);
			RecordMetadataVO metadata = recordMetadatas.get(axis.toString().toLowerCase());
			Map<String, String> spatioTemps = getSpatioTempMap(axis, dataSetMetadata);
			sb.append(spatioTemps.get("type")); 
			sb.append(" ");
			sb.append(spatioTemps.get("name")); 
			sb.append(";");
			sb.append(System.getProperty("line.separator"));

			if (metadata != null) {
				for (String metaName : metadata.getMetadataNames()) {
					if(logger.isDebugEnabled())logger.debug("DataSet Model Manager métadonnées : " + metaName);
					// Every metadata variable is declared Float32, whatever type the axis itself
					// uses.
					sb.append("Float32 ");
					String transName = OPeNDAPRequestConvertor.transcodeSuffixToFD(metaName);
					String fromName = axis.toString().toLowerCase();
					String toName = spatioTemps.get("name");
					// Example: for axis X, fromName is "x". If transcodeSuffixToFD returned
					// "x_quality_flag" and the map's name were "longitude", the first "x" becomes
					// "longitude", giving "longitude_quality_flag". Names not starting with "x"
					// are kept as they are.
					if (transName.startsWith(fromName))
						transName =  transName.replaceFirst(fromName, toName);
					sb.append(transName);
					sb.append(";");
					sb.append(System.getProperty("line.separator"));
				}
			}
		}

		// Position-level metadata comes after all axes and is not renamed, so it keeps its
		// transcoded names.
		RecordMetadataVO recordmetadata = recordMetadatas.get("position");
		if (recordmetadata != null) {
			for(String metaName : recordmetadata.getMetadataNames()){
				if(logger.isDebugEnabled())logger.debug("DataSet Model Manager métadonnées : " + metaName); 
				sb.append("Float32 ");
				sb.append(OPeNDAPRequestConvertor.transcodeSuffixToFD(metaName));
				sb.append(";");
				sb.append(System.getProperty("line.separator"));
			}
		}

		return sb.toString();
	}

	/**
	 * Writes one block per inner axis named innerPrefix plus "." and the axis variable name. Each
	 * block holds units, long_name, a NaN missing_value typed like the axis, and the axis's
	 * toString. The axis's metadata blocks follow it.
	 */
	@Override
	protected String getDASSection4(DataSetFeatureCollectionMetadataVO dataSetMetadata) {
		StringBuffer sb = new StringBuffer("");

		logger.debug("getDASSection4");
		Map<String, RecordMetadataVO> recordMetadatas = dataSetMetadata.getRecordMetadatas();
		for (SpatioTemporalAxisNames axis : innerNames) {

			RecordMetadataVO metadata = recordMetadatas.get(axis.toString().toLowerCase());
			Map<String, String> spatioTemps = getSpatioTempMap(axis, dataSetMetadata);
			sb.append(innerPrefix + ".");
			sb.append(spatioTemps.get("name")); 
			sb.append("{");
			sb.append(System.getProperty("line.separator"));
			sb.append("String units "); 
			sb.append('"' + spatioTemps.get("unit") + '"' + ";");
			sb.append(System.getProperty("line.separator"));
			sb.append("String long_name "); 
			sb.append('"' + spatioTemps.get("long_name") + '"' + ";");
			sb.append(System.getProperty("line.separator"));
			sb.append(spatioTemps.get("type")); 
			sb.append(" missing_value NaN;");
			sb.append(System.getProperty("line.separator"));
			sb.append("String axis "); 
			sb.append('"' + axis.toString() + '"' + ";");
			sb.append(System.getProperty("line.separator"));
			sb.append("}");
			sb.append(System.getProperty("line.separator"));

			if (metadata != null) {
				for (String metaName : metadata.getMetadataNames()) {	 

					// A transcoding string, when present, is parsed into a map that is read for
					// "unit" and "long_name". With no transcoding, or an entry equal to
					// PHENO_INHERITED, units fall back to the record's units and long_name falls
					// back to the lowercase axis name.
					String flag = OPeNDAPRequestConvertor.getVOFlagTranscoding(metaName);
					Map<String, String> transValues = null; 
					if (flag != null) {
						transValues = Resources.parseFlagTranscoding(flag);
					}
					sb.append(innerPrefix + ".");
					String transName = OPeNDAPRequestConvertor.transcodeSuffixToFD(metaName);
					String fromName = axis.toString().toLowerCase();
					String toName = spatioTemps.get("name");
					// Renamed exactly as in getDDSSection2, so this block's name matches the
					// declared DDS variable.
					if(transName.startsWith(fromName))
						transName =  transName.replaceFirst(fromName, toName);
					sb.append(transName);
					sb.append("{");
					sb.append(System.getProperty("line.separator"));
					sb.append("String units ");
					if (transValues != null && ! PHENO_INHERITED.equals(transValues.get("unit"))) {
						sb.append('"' + transValues.get("unit") + '"' + ";");
					} else {
						sb.append('"' + metadata.getUnitsOfMeasure() + '"' + ";");
					}
					sb.append(System.getProperty("line.separator"));
					sb.append("String long_name ");
					if (transValues != null && ! PHENO_INHERITED.equals(transValues.get("long_name"))) {
						sb.append('"' + transValues.get("long_name") + '"' + ";");
					} else {
						sb.append('"' + axis.toString().toLowerCase() + '"' + ";");
					}
					sb.append(System.getProperty("line.separator"));
					sb.append("Float32 missing_value NaN;");
					sb.append(System.getProperty("line.separator"));
					sb.append("}");
					sb.append(System.getProperty("line.separator"));
				}
			}
		}

		// Position blocks use the unrenamed transcoded name. They fall back to the position
		// record's units, and to that name itself for long_name.
		RecordMetadataVO recordmetadata = recordMetadatas.get("position");
		if (recordmetadata != null) {
			if (logger.isDebugEnabled())logger.debug("taille de la map position : " + recordmetadata.getMetadataNames().size());
			for(String metaName : recordmetadata.getMetadataNames()){
				if(logger.isDebugEnabled())logger.debug("DataSet Model Manager métadonnées position: " + metaName);
				String flag = OPeNDAPRequestConvertor.getVOFlagTranscoding(metaName);
				Map<String, String> transValues = null; 
				if (flag != null) {
					transValues = Resources.parseFlagTranscoding(flag);
				}
				sb.append(innerPrefix + ".");
				String transName = OPeNDAPRequestConvertor.transcodeSuffixToFD(metaName);
				sb.append(transName);
				sb.append("{");
				sb.append(System.getProperty("line.separator"));
				sb.append("String units ");
				if (transValues != null && ! PHENO_INHERITED.equals(transValues.get("unit"))) {
					sb.append('"' + transValues.get("unit") + '"' + ";");
				} else {
					sb.append('"' + recordmetadata.getUnitsOfMeasure() + '"' + ";");
				}
				sb.append(System.getProperty("line.separator"));
				sb.append("String long_name ");
				if (transValues != null && ! PHENO_INHERITED.equals(transValues.get("long_name"))) {
					sb.append('"' + transValues.get("long_name") + '"' + ";");
				} else {
					sb.append('"' + transName + '"' + ";");
				}
				sb.append(System.getProperty("line.separator"));
				sb.append("Float32 missing_value NaN;");
				sb.append(System.getProperty("line.separator"));
				sb.append("}");
				sb.append(System.getProperty("line.separator"));
			}
		}
		logger.debug("getDASSection4 fin");
		return sb.toString();
	}

}
