/*
 * Holds one OPeNDAP request together with its dataset's DAS and DDS, and turns the requested
 * feature range into a bounded one. The constructor reads both counts from the NC_GLOBAL
 * attributes through getMaxFeaturesPerResponse and getTotalFeaturesInDataset, and clamps the range
 * straight away. A dataset without those attributes therefore fails at construction. getRqKey and
 * toQueryVO work from the request state, and PagingTreatmentImpl uses the key to find a stored
 * status in the session.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.paging;

import fr.lorlerex.oceanotron.frontdesk.MessagesFrontdesk;
import fr.lorlerex.oceanotron.frontdesk.common.RequestConvertor;
import fr.lorlerex.oceanotron.frontdesk.opendap.query.OPeNDAPRequestConvertor;
import fr.lorlerex.oceanotron.manager.dataset.DataSetType;
import fr.lorlerex.oceanotron.valueObject.query.QueryVO;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opendap.dap.Attribute;
import opendap.dap.AttributeTable;
import opendap.dap.DAP2Exception;
import opendap.dap.DAS;
import opendap.dap.NoSuchAttributeException;
import opendap.dap.Server.ServerDDS;
import opendap.dap.parser.ParseException;
import opendap.servlet.GuardedDataset;
import opendap.servlet.ReqState;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataPagingImpl implements DataPaging {

	/** Commons logging logger. */
    private static Log logger = LogFactory.getLog(DataPagingImpl.class);

	
	private DAS das;
	private ServerDDS dds;
	private ReqState rq;
	private DataSetType type;
	private int[] range;

	// données spatio-temporelles nécessaires
	private static final Map<DataSetType, String[]> spatioTemporalParameters;
	static {
		// Coordinate parameter names, by dataset type, that addSpatioTemporalCriterias adds to a
		// query's selection when they are absent.
		spatioTemporalParameters = new HashMap<DataSetType, String[]>(); 
    	spatioTemporalParameters.put(DataSetType.profile, new String[] { "feature.x", "feature.y", "feature.t", "feature.record.z.value" });
    	spatioTemporalParameters.put(DataSetType.trajectory, new String[] { "feature.record.x.value", "feature.record.y.value", "feature.record.z.value", "feature.record.t.value" });
    	spatioTemporalParameters.put(DataSetType.point, new String[] { "feature.x", "feature.y", "feature.z", "feature.t" });
    	spatioTemporalParameters.put(DataSetType.time_series, new String[] { "feature.x", "feature.y", "feature.z", "feature.record.t.value" });
	}
	
	
	public DataPagingImpl(ReqState rq, GuardedDataset gDataSet, DataSetType type, int[] range) throws DAP2Exception, ParseException {
		this.das = gDataSet.getDAS();
		this.dds = gDataSet.getDDS();
		this.rq = rq;
		this.type = type;
		// Computed last, after das and type are set, because computeRange reads the attributes and
		// its error messages use the type.
		this.range = computeRange(range);
		
		if(logger.isDebugEnabled()){
			logger.debug("Computed pagination range : ["+this.range[0]+":"+this.range[1]+"]");
		}
		
	}
	
	
	@Override
	public String getRqKey() {
		String constraints = rq.getConstraintExpression();
		// Splitting on commas and ampersands and then sorting makes the key independent of the
		// order of the pieces: both b,a&c>1 and a,b&c>1 give [a, b, c>1].
		String[] tab = constraints.split(",|&");
		Arrays.sort(tab);
		return Arrays.toString(tab);
	}
	
	@Override
	public String getDataSetName() {
		return this.rq.getDataSet();
	}
	
	@Override
	public int[] getRange() {
		return this.range;
	}
	
	@Override
	public QueryVO toQueryVO() {
        // Built from the request state and the DDS read at construction.
        RequestConvertor convertor = new OPeNDAPRequestConvertor(this.rq, this.dds);
		return convertor.toQueryVO();
	}
	/**
	 * Ajoute les paramètres spatio-temporels du type de dataset à la requête si ceux-ci n'y sont pas.
	 * 
	 * @param query (LA requête)
	 */
	private void addSpatioTemporalCriterias(QueryVO query) {
		// Edits the list the query returns in place. An empty selection is left empty; otherwise
		// each missing coordinate name for the type is appended.
		List<String> criterias = query.getSelectedParametersCriteria();
		if(criterias.size()==0) return;
		for(String parameter : spatioTemporalParameters.get(this.type)) {
			if(!criterias.contains(parameter)){
				criterias.add(parameter);
				if(logger.isInfoEnabled()){
					logger.info(MessagesFrontdesk.getString("DataPagingImpl.parameterSelected",parameter));
				}
			}
		}
	}
	
	/**
	 * Clamps each bound to the last index, total - 1, and caps the span at maxPerResponse
	 * features. With total 1000, max 100 and range [10,500], top stays 500 and the span of 491
	 * exceeds 100, giving [10,109]; with total 50, max 100 and range [10,80], the result is
	 * [10,49]. Without a two-element range the first page is used: [0, total-1] or [0, max-1].
	 */
	private int[] computeRange(int[] range) throws DAP2Exception {
		int[] rangeFinal = new int[2];
		int maxPerResponse = getMaxFeaturesPerResponse();
		int totalFeatureDataset = getTotalFeaturesInDataset();
		
		if(totalFeatureDataset <= maxPerResponse){
			if((range!=null) && (range.length==2)){
				rangeFinal[0] = (range[0]>=totalFeatureDataset)?totalFeatureDataset-1:range[0];
				rangeFinal[1] = (range[1]>=totalFeatureDataset)?totalFeatureDataset-1:range[1];
			}else{
				rangeFinal[0] = 0;
				rangeFinal[1] = totalFeatureDataset-1;
			}
		}else{
			if((range!=null) && (range.length==2)){
				rangeFinal[0] = (range[0]>=totalFeatureDataset)?totalFeatureDataset-1:range[0];
				int top = (range[1]>=totalFeatureDataset)?totalFeatureDataset-1:range[1];
				rangeFinal[1] = ((top-rangeFinal[0])+1>maxPerResponse)?(rangeFinal[0]+maxPerResponse)-1: top;
				if (rangeFinal[0]<0)
					rangeFinal[0]=0;
				if (rangeFinal[1]<0)
					rangeFinal[1]=0;
			}else{
				rangeFinal[0] = 0;
				rangeFinal[1] = maxPerResponse-1;
			}	
		}
		
		return rangeFinal;
	}
	
	/* Attributs NC_GLOBAL utilisés :
	 *           max_features_per_response
	 *           total_features_in_dataset (ou à défaut total_profiles_in_dataset)
	 */
	@Override
	public int getMaxFeaturesPerResponse() throws DAP2Exception {

		
		Attribute attribut = null;
		String value = null;
		
		// Only the first value of the attribute is read and parsed; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		AttributeTable table = das.getAttributeTable("NC_GLOBAL");
		attribut = table.getAttribute("max_features_per_response");
		if(attribut != null){
			value = attribut.getValueAt(0);
			return Integer.parseInt(value);
		}else{
			throw new DAP2Exception(DAP2Exception.UNKNOWN_ERROR, "Oceanotron error : unknown dataset type "+this.type);
		}
	}
	 
	@Override
	public int getTotalFeaturesInDataset() throws DAP2Exception {	
		AttributeTable table = null;
		String value = null;
		try {
			table = das.getAttributeTable("NC_GLOBAL");
			Attribute attribute = table.getAttribute("total_features_in_dataset");
			// Without either attribute, or without the NC_GLOBAL table, this is a DAP2Exception.
			if(attribute==null){
				// Fallback name, read only when total_features_in_dataset is absent.
				attribute = table.getAttribute("total_profiles_in_dataset");
			}
			if(attribute==null){
				throw new DAP2Exception(DAP2Exception.UNKNOWN_ERROR, "Oceanotron error : no total of features for dataset type "+this.type);
			}
			value = attribute.getValueAt(0);
		} catch (NoSuchAttributeException e) {
			// Logged and rethrown unchanged, so callers still see the same DAP2Exception subtype.
			logger.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}
		return Integer.parseInt(value);
	}
}
