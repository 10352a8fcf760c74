package fr.lorlerex.oceanotron.frontdesk.opendap.server;

import fr.lorlerex.oceanotron.frontdesk.MessagesFrontdesk;
import fr.lorlerex.oceanotron.frontdesk.opendap.paging.RequestStatus;
import fr.lorlerex.oceanotron.frontdesk.opendap.query.OPeNDAPRequestConvertor;
import fr.lorlerex.oceanotron.manager.dataset.DataSetType;
import fr.lorlerex.oceanotron.util.CollectionUtil;
import fr.lorlerex.oceanotron.util.LonLatPositionConverter;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;
import fr.lorlerex.oceanotron.valueObject.metadata.ParameterRangeVO;
import fr.lorlerex.oceanotron.valueObject.metadata.SpatioTemporalAxisNames;
import fr.lorlerex.oceanotron.valueObject.metadata.SubsettedFeatureCollectionMetadataVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.FeatureCollection;
import fr.lorlerex.oceanotron.valueObject.ocsml.MeasureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.RecordVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import opendap.dap.DAS;
import opendap.dap.DataDDS;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joda.time.DateTime;

/**
 * Abstract class which implements all methods allowing to load data in
 * containers to prepare data transmission.
 * 
 */
public abstract class AbstractServerManager implements OceanotronServerManager {

  // Logger
  private static Log logger = LogFactory.getLog(AbstractServerManager.class);

  /** The Constant CRITERIA_SEPARATOR. */
  private static final String CRITERIA_SEPARATOR = ".";

  /** The DASObject which will provide to the client the structure of the dataset. */
  private DAS das;

  /** The values range status of the dataset. */
  private RequestStatus reqStat;
  
  /** Represents a list of csml features. */
  protected FeatureCollection features = new FeatureCollection();

  /**
   * Map which groups all metadata. Keys are the metadata names.
   */
  protected Map<String, Object> metadataMap;
  /**
   * Map which groups all data of the current feature without dimension.
   */
  protected Map<String, Object> outerMap;

  /**
   * Map which groups all data of the current feature with one dimension.
   * Keys are variables names prefixed with their short name.
   */
  protected Map<String, List<Object>> innerMap;

  /** The number of features loaded through loadFeature. */
  protected int nbFeatures = 0;

  /** The index of the current value in the inner sequence. */
  protected int innerMapIndex;

  /** The size of the arrays which contains the spatiotemp coordinates received for one stop. */
  protected int innerMapSize;

  /**
   * Gets the das.
   * 
   * @return the das
   */
  @Override
  public DAS getDAS() {
    return this.das;
  }

  /**
   * Sets the das.
   * 
   * @param das the new das
   */
  @Override
  public void setDAS(final DAS das) {
    this.das = das;
  }

  /**
   * Gets the reqStat.
   * 
   * @return the req stat
   */
  @Override
  public RequestStatus getReqStat() {
    return this.reqStat;
  }

  /**
   * Sets the reqStat.
   * 
   * @param reqStat the new req stat
   */
  @Override
  public void setReqStat(final RequestStatus reqStat) {
    this.reqStat = reqStat;
  }

  /**
   * Load a FeatureCollection in this instance.
   * 
   * @param features
   */
  @Override
  public void loadFeatures(FeatureCollection features) {
    this.features = features;
  }

  /**
   * Load a single feature in this instance, in a new FeatureCollection.
   * @param feature
   */
  @Override
  public void loadFeature(AbstractFeature feature) {
    // The collection is replaced on every call, but nbFeatures keeps growing across calls, so it
    // counts every feature loaded since construction. loadFeatures never changes it.
    this.features = new FeatureCollection();

    if (feature != null) {
      this.features.addFeature(feature);
      nbFeatures++;
    }
  }

  /**
   * Generate different maps (variables shortName prefixed if it is not null) from the properties of
   * different features.
   */
  @Override
  public void loadMetadata(
      SubsettedFeatureCollectionMetadataVO metadata) {

    this.metadataMap = new HashMap<String, Object>();

    // ranges
    Map<SpatioTemporalAxisNames, ParameterRangeVO> spatioTempRanges = metadata
        .getSpatioTemporalParameterRanges();
    
    for (SpatioTemporalAxisNames axis : SpatioTemporalAxisNames.values()) {

      // Extract range for all axis
      List<Object> range = new ArrayList<Object>();
      // Every SpatioTemporalAxisNames value must have a range in the metadata, or this throws a
      // NullPointerException.
      range.add(spatioTempRanges.get(axis).getMinValue());
      range.add(spatioTempRanges.get(axis).getMaxValue());

      if(axis == SpatioTemporalAxisNames.X){
        // X is in longitude. For OPeNDAP it will be converted between 0 and
        // 360
        range.set(0, LonLatPositionConverter.convertTo360((Double) range.get(0)));
        range.set(1, LonLatPositionConverter.convertTo360((Double) range.get(1)));
        this.metadataMap.put("x_range", range);
      }
      else if(axis == SpatioTemporalAxisNames.Y){
        this.metadataMap.put("y_range", range);
      }
      else if(axis == SpatioTemporalAxisNames.Z){
        this.metadataMap.put("z_range", range);
      }
      else if(axis == SpatioTemporalAxisNames.T){
        //T is in dateTime. For OPeNDAP it will be converted in Long
        range.set(0, ((DateTime) range.get(0)).getMillis());
        range.set(1, ((DateTime) range.get(1)).getMillis());
        this.metadataMap.put("t_range", range);
      }
    }
    
    
    this.metadataMap.put("name", metadata.getDataSetName());
    this.metadataMap.put("doc_external_link", metadata
        .getExternalDocumentation());
    this.metadataMap.put("quality_protocol", metadata
        .getQualityProtocol());
    this.metadataMap.put("phenomenon_thesaurus_name", metadata
        .getThesaurus());
    this.metadataMap.put("total_features_for_request", metadata
        .getNumberOfFeatures()); 
    this.metadataMap.put("total_features_in_response", nbFeatures);
    // /////////////////////////////////////
    // Specific logic for paging
    // /////////////////////////////////////
    this.metadataMap.put("first_id_in_response", reqStat.getLowRange());

    Map<String, ParameterRangeVO> oceanicRanges = metadata.getOceanicParameterRanges();
    Map<String, Phenomenon> phenomenons = metadata.getPhenomenonsAsMap();

    // fill attributes
    for (String standardName : oceanicRanges.keySet()) {
      // Every oceanic range key needs a matching phenomenon, or getShortName throws a
      // NullPointerException.
      Phenomenon pheno = phenomenons.get(standardName);

      // Extract range for all oceanic parameters
      List<Object> range = new ArrayList<Object>();
      range.add(oceanicRanges.get(standardName).getMinValue());
      range.add(oceanicRanges.get(standardName).getMaxValue());

      // The key is the short name plus "_range", so two standard names that share a short name
      // keep only the last range.
      this.metadataMap.put(pheno.getShortName() + "_range", range);
    }

    logMap(metadataMap);
  }

  /**
   * Generate different maps (variables shortName prefixed if it is not null)
   * from the properties of different features.
   * 
   * @param feature
   * @return Map<String, List<Object>>
   */
  protected Map<String, List<Object>> featureToMap(AbstractFeature feature) {
    Map<String, List<Object>> valuesMap = new HashMap<String, List<Object>>();
    Map<String, RecordVO> recordVOs;
    RecordVO recordVO;
    String standardName;
    String shortName;
    Map<String, List<Object>> map;

    // getting phenomenons indexed by standard name
    Map<String, Phenomenon> phenomenons = feature.getPhenomenonsAsMap();

    // filling map of measures
    if (feature.getRecordVOs() != null) {
      recordVOs = feature.getRecordVOs();
      for (Map.Entry<String, RecordVO> entry : recordVOs.entrySet()) {
        standardName = entry.getKey();
        // Each recorded standard name must have a phenomenon. Maps from later records overwrite
        // keys of the same name from earlier ones.
        shortName = phenomenons.get(standardName).getShortName();
        recordVO = entry.getValue();
        // Get a map from a recordVO
        map = recordToMap(shortName, recordVO);
        // add the entries from the new recordVO map to the global map
        valuesMap.putAll(map);
      }
    }
    return valuesMap;
  }

  /**
   * Generate a map of values from a recordVO (the key are prefixed with shortName).
   * 
   * @param shortName
   * @param record
   * @return Map<String, List<Object>>
   */
  protected Map<String, List<Object>> recordToMap(String shortName, RecordVO record) {
    Map<String, List<Object>> valuesMap = new HashMap<String, List<Object>>();
    List<MeasureVO> measureVOs;
    MeasureVO measure;

    // For example, short name "t" gives the key "t.value".
    String keyName = shortName + CRITERIA_SEPARATOR + "value";

    List<String> metadatasNames = new ArrayList<String>();
    if ((record != null) && (record.getRecordMetadataVO() != null)) {
      metadatasNames = record.getRecordMetadataVO().getMetadataNames();
    }

    // Metadata lists are keyed by the names exactly as getMetadataNames returns them; no
    // short-name prefix is added here.
    Map<String, List<Object>> metadataMap = new HashMap<String, List<Object>>();
    if ((metadatasNames != null) && !metadatasNames.isEmpty()) {
      // initialisation de la map
      for (Iterator<String> iterator = metadatasNames.iterator(); iterator.hasNext();) {
        List<Object> metadataValues = new ArrayList<Object>();
        metadataMap.put(iterator.next(), metadataValues);
      }
    }

    List<Object> values = new ArrayList<Object>();
    measureVOs = new ArrayList<MeasureVO>();
    // With a null record the loop does nothing, so keyName still maps to an empty list.
    if (record != null)
      measureVOs = record.getMeasureVOs();

    // Collects the values of the record and of its metadata.
    // If no record was provided, an empty list of values will be
    // allocated to track the position in the whole response
    for (Iterator<MeasureVO> iterator = measureVOs.iterator(); iterator.hasNext();) {

      measure = iterator.next();
      values.add(measure.getValue());
      // add value for currentMetadata
      for (Map.Entry<String, List<Object>> metadataEntry : metadataMap.entrySet()) {
        // One entry is added per measure, so each metadata list stays index-aligned with the
        // values list.
        metadataEntry.getValue().add(measure.getMetadata(metadataEntry.getKey()));
      }
    }

    valuesMap.put(keyName, values);
    valuesMap.putAll(metadataMap);

    if (logger.isTraceEnabled()) {
      StringBuffer sb = new StringBuffer();
      sb.append("Contenu de la table extraite du RecordVO ");
      sb.append(keyName + "\n");
      for (String key : valuesMap.keySet()) {
        sb.append(key + " -> ");
        for (Object value : valuesMap.get(key)) {
          sb.append(value + " ");
        }
        sb.append("\n");
      }
      logger.trace(sb);
    }
    return valuesMap;
  }

  /**
   * Converts the Date values into Long values.
   * @param tMap
   */
  protected void convertDateToLong(Map<String, List<Object>> tMap) {
    for (String key : tMap.keySet()) {
      List<Object> values = tMap.get(key);
      // Only the first element's type is checked, so a list is treated as all DateTime or left
      // alone. The lists are changed in place.
      if ((values.size() > 0) && (values.get(0) instanceof DateTime)) {

        for (int i = 0; i < values.size(); i++) {
          Long t = ((DateTime) values.get(i)).getMillis();
          // Long.MAX_VALUE milliseconds marks a missing time and becomes null.
          values.set(i, (t != Long.MAX_VALUE ? t : null));
        }
      }
    }
  }

  /**
   * Initialise global @maps with a new AbstractFeature.
   * 
   * @param feature
   *          the new next feature
   */
  protected void nextFeature(AbstractFeature feature) {
    // REINITIALISATION
    this.outerMap = new HashMap<String, Object>();

    // Optional metadata goes in first so the fixed keys below overwrite any entries with the same
    // names.
    this.outerMap.putAll(feature.getOptionalMetadataMap());

    this.outerMap.put("id", feature.getId());
    this.outerMap.put("name", feature.getName());
    this.outerMap.put("description", feature.getDescription());
    this.outerMap.put("platform_number", feature.getPlatformCode());
    
    List<String> parameters = getParamList(feature);
    this.outerMap.put("phenomenon_list", CollectionUtil.listToString(
        parameters, ","));
    this.innerMap = new HashMap<String, List<Object>>();

    this.innerMap.putAll(featureToMap(feature));

    // Starting at -1 lets the first nextValue call move to index 0. Subclasses must set
    // innerMapSize after calling this, since it is reset to 0 here.
    this.innerMapIndex = -1;
    this.innerMapSize = 0;

  }

  /**
   * Next value.
   * 
   * @param type
   *          the type
   * @return the boolean
   */
  @Override
  public Boolean nextValue(String type) {
    boolean nextValue;
    // "location" steps the outer sequence (one feature per call); the dataset-type names step the
    // inner sequence within the current feature.
    if ("location".equals(type)) {
      if (features.hasNextFeature()) {
        if (logger.isDebugEnabled()) {
          logger.debug("OuterSequence, hasNext ? true");
        }
        nextFeature(features.getNextFeature());
        logMap(outerMap);
        logMap(innerMap);
        nextValue = true;
      }
      else {
        if (logger.isDebugEnabled()) {
          logger.debug("OuterSequence, hasNext ? false");
        }
        nextValue = false;
      }
    }
    else if (DataSetType.valuesList().contains(type)) {
      // The index keeps growing on calls past the end; it is only reset by the next feature.
      innerMapIndex++;
      if (innerMapIndex < innerMapSize) {
        if (logger.isDebugEnabled()) {
          logger.debug("InnerSequence, hasNext ? " + this.innerMapIndex);
        }
        nextValue = true;
      }
      else {
        if (logger.isDebugEnabled()) {
          logger.debug("InnerSequence, hasNext ? false");
        }
        nextValue = false;
      }
    }
    else {
      nextValue = false;
    }

    return nextValue;
  }

  /**
   * Gets the value.
   * 
   * @param name
   *          the name
   * @param longName
   *          the long name
   * @return the value
   */
  @Override
  public Object getValue(String name, String longName) {
    Object value = null;

    String parentType = getParentFromLongName(longName);

    String transName = OPeNDAPRequestConvertor.transcode(name, parentType);

    if ("variable_attributes".equals(parentType)) {
      // Recupere le parent du parentType pour avoir le timeATT, xATT ...
      String[] nameTokens = longName.split("\\.");
      // For variable attributes, longName must have at least three dot-separated tokens; the third
      // names the spatiotemporal variable.
      String preName = OPeNDAPRequestConvertor.transcodeSpatioTemp(nameTokens[2]);
      transName = preName + "." + transName;
    }

    if (DataSetType.valuesList().contains(parentType)) {
      if (this.innerMap.get(transName) != null) {
        // Valid only after nextValue has returned true for the inner sequence. Each list must hold
        // at least innerMapSize entries.
        value = this.innerMap.get(transName).get(this.innerMapIndex);
      }
    }
    else if ("location".equals(parentType) || "attributes".equals(parentType) || "variable_attributes".equals(parentType)) {
      value = this.outerMap.get(transName);
    }
    else if ("constrained_ranges".equals(parentType) || "response_metadata".equals(parentType)) {
      value = this.metadataMap.get(transName);
    }
    else {
      if (logger.isWarnEnabled()) {
        logger.warn(MessagesFrontdesk.getString("AbstractServerManager.badVariable", parentType));
      }
    }

    if (logger.isDebugEnabled()) {
      logger.debug("getValue(" + transName + ")" + " : " + value);
    }
    return value;
  }

  /**
   * Gets the parent from long name.
   * 
   * @param longName
   *          the long name
   * @return the parent from long name
   */
  private String getParentFromLongName(String longName) {
    List<String> parents = DataSetType.valuesList();
    
    parents.addAll(Arrays.asList("location", "attributes", "variable_attributes", "constrained_ranges", "response_metadata"));

    String[] nameTokens = longName.split("\\.");
    // The last token is the variable itself and is skipped; scanning backwards returns the nearest
    // enclosing known container.
    for (int i = (nameTokens.length - 2); i >= 0; i--) {
      if (parents.contains(nameTokens[i])) {
        return nameTokens[i];
      }
    }

    return null;
  }

  /**
   * Gets the param list.
   * 
   * @param feature
   *          the feature
   * @return the param list
   */
  private List<String> getParamList(AbstractFeature feature) {
    List<String> parameters = new ArrayList<String>();
    String shortName;

    // getting phenomenons indexed by standard name
    Map<String, Phenomenon> phenomenons = feature.getPhenomenonsAsMap();

    // collecting the short names of the measured phenomenons
    if (feature.getRecordVOs() != null) {

      for (String standardName : feature.getRecordVOs().keySet()) {
        shortName = phenomenons.get(standardName).getShortName().trim();

        // Blank short names are left out of phenomenon_list but still appear as innerMap keys.
        if (!shortName.equals("")) {
          parameters.add(shortName);
        }

      }

      if (logger.isDebugEnabled()) {
        logger.debug("parameters: " + parameters);
      }

    }

    return parameters;
  }

  /**
   * Log map.
   * 
   * @param map
   *          the map
   */
  private void logMap(Map<String, ?> map) {
    if (logger.isDebugEnabled()) {
      StringBuffer sb = new StringBuffer();
      // Identity comparison picks the header only for this instance's own maps; any other map gets
      // no header.
      if (map == metadataMap) {
        sb.append("metadataMap :\n");
      }
      else if (map == outerMap) {
        sb.append("outerMap :\n");
      }
      else if (map == innerMap) {
        sb.append("innerMap :\n");
      }
      for (String key : map.keySet()) {
        sb.append(key);
        if (map == innerMap) {
          sb.append("[" + this.innerMap.get(key).size() + "] -> ");
          for (Object value : innerMap.get(key)) {
            sb.append(value + " ");
          }
          sb.append("\n");
        }
        else {
          sb.append(" -> " + map.get(key) + "\n");
        }
      }
      logger.debug(sb);

    }
  }

  /**
   * Gets the data.
   * 
   * @return the data
   */
  @Override
  public DataDDS getData() {
    return new DataDDS(null);
  }

}
