/*
 * Builds the text fragments that fill the OPeNDAP DDS (variable declarations) and DAS (attribute)
 * documents for one dataset. The constructor fetches the dataset's feature-collection metadata
 * from the session manager. getTableDDSInfo and getTableDASInfo then run the section builders and
 * store each result under a key such as "SECTION1". The protected name lists start empty and
 * nothing in this class fills them, so what lands in the outer ("location.") and inner
 * (innerPrefix) parts depends on the subclass. Every axis name, type, unit and long name comes
 * from getSpatioTempMap, so the DDS and DAS spell axes the same way.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.dataset;

import fr.lorlerex.oceanotron.frontdesk.FrontDeskException;
import fr.lorlerex.oceanotron.frontdesk.common.Resources;
import fr.lorlerex.oceanotron.frontdesk.opendap.query.OPeNDAPRequestConvertor;
import fr.lorlerex.oceanotron.manager.DataSetManager;
import fr.lorlerex.oceanotron.manager.ManagerException;
import fr.lorlerex.oceanotron.manager.SessionManager;
import fr.lorlerex.oceanotron.manager.dataset.DataSetType;
import fr.lorlerex.oceanotron.util.CollectionUtil;
import fr.lorlerex.oceanotron.util.LonLatPositionConverter;
import fr.lorlerex.oceanotron.util.OceanotronCRS;
import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;
import fr.lorlerex.oceanotron.valueObject.metadata.DataSetFeatureCollectionMetadataVO;
import fr.lorlerex.oceanotron.valueObject.metadata.FeatureCollectionMetadataVO;
import fr.lorlerex.oceanotron.valueObject.metadata.ParameterRangeVO;
import fr.lorlerex.oceanotron.valueObject.metadata.SpatioTemporalAxisNames;
import fr.lorlerex.oceanotron.valueObject.ocsml.RecordMetadataVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joda.time.DateTime;
import org.opengis.referencing.crs.SingleCRS;

/**
 * Abstract base whose section builders read the protected name lists. A subclass decides the
 * layout by choosing which axes and metadata are outer and which are inner, and by setting the
 * inner prefix.
 */
public abstract class DasDdsWriter {

  private static Log logger = LogFactory.getLog(DasDdsWriter.class);

  /**
   * Marker value in a flag transcoding's "unit" or "long_name". When it is present, or when there
   * is no transcoding at all, DAS sections 4 and 5 write the record's unit and the axis or
   * phenomenon name instead.
   */
  protected static final String PHENO_INHERITED = "$pheno$";

  /**
   * Written before each inner variable in DAS sections 4 and 5, followed by a dot. With the empty
   * default, those entries start with a bare ".".
   */
  protected String innerPrefix = "";
  /**
   * Axes declared as inner coordinates: DDS section 2, the valid_range structures of DDS section
   * 5, and DAS section 4.
   */
  protected List<SpatioTemporalAxisNames> innerNames = new ArrayList<SpatioTemporalAxisNames>();
  /**
   * Axes declared as outer coordinates in DDS section 1 and described as "location.<name>" blocks
   * in DAS section 2.
   */
  protected List<SpatioTemporalAxisNames> outerNames = new ArrayList<SpatioTemporalAxisNames>();
  /**
   * Feature metadata names placed in the outer part. This list splits transcoded metadata between
   * DDS section 1 (listed) and section 4 (not listed). In DAS section 3, unlisted names get
   * "attributes." inserted.
   */
  protected List<String> outerMetaNames = new ArrayList<String>();

  /**
   * Set once by the constructor. Both table methods skip every section when it is null.
   */
  private DataSetFeatureCollectionMetadataVO dataSetMetadata = null;
  private String dataSetId;
  private String dataSetType;

  
  /**
   * Loads the dataset metadata once, so each later section call reads the same snapshot instead of
   * querying the session manager again.
   */
  public DasDdsWriter(SessionManager sessionManager, String dataSetId, String dataSetType) throws ManagerException, Exception{
    
    DataSetFeatureCollectionMetadataVO dataSetMetadatatemp = sessionManager.getDataSetFeaturesCollectionMetadatas(dataSetId);
    
    // The feature count is only logged; a dataset with zero features is still accepted.
    if (dataSetMetadatatemp.getNumberOfFeatures() != 0) {
      logger.debug("L'élément dataSetMetadatatemp a des features dans la classe AbstractDataSetModelManager");
    } 
    
    this.dataSetMetadata = dataSetMetadatatemp;
    this.dataSetId = dataSetId;
    this.dataSetType = dataSetType;
    
  }
  

  /**
   * Fills SECTION1–SECTION7 from the DDS builders, plus SECTIONA (dataset type) and SECTIONB
   * (dataset id). Unlike the DAS table, exceptions from the builders are not wrapped here, so the
   * FrontDeskException from section 2 reaches the caller as is.
   */
  public Map<String, String> getTableDDSInfo() {

    Map<String, String> map = new HashMap<String, String>();

    logger.debug("getTableDDSInfo : " + this.dataSetId);

    if (dataSetMetadata != null) {
      map.put("SECTION1", getDDSSection1(dataSetMetadata));
      map.put("SECTION2", getDDSSection2(dataSetMetadata));
      map.put("SECTION3", getDDSSection3(dataSetMetadata));
      map.put("SECTION4", getDDSSection4(dataSetMetadata));
      map.put("SECTION5", getDDSSection5(dataSetMetadata));
      map.put("SECTION6", getDDSSection6(dataSetMetadata));
      map.put("SECTION7", getDDSSection7(dataSetMetadata));
      map.put("SECTIONA", this.dataSetType);
      map.put("SECTIONB", this.dataSetId);
    }

    // Written again outside the null check, so the dataset id is present even when no metadata was
    // loaded and every other key is absent.
    map.put("SECTIONB", this.dataSetId);

    logger.debug("fin getTableDDSInfo");

    return map;
  }

  /**
   * Fills SECTION1–SECTION5 from the DAS builders. Any exception, including one already wrapped by
   * a builder, is wrapped in FrontDeskException. That type must be unchecked, because none of
   * these methods declares it.
   */
  public Map<String, String> getTableDASInfo() {

    Map<String, String> map = new HashMap<String, String>();

    logger.debug("getTableDASInfo : " + this.dataSetId);

    try {

      if (dataSetMetadata != null) {
        map.put("SECTION1", getDASSection1(dataSetMetadata));
        map.put("SECTION2", getDASSection2(dataSetMetadata));
        map.put("SECTION3", getDASSection3(dataSetMetadata));
        map.put("SECTION4", getDASSection4(dataSetMetadata));
        map.put("SECTION5", getDASSection5(dataSetMetadata));
      }
      logger.debug("end getTableDASInfo");
      
    }
    catch (Exception e) {
      throw new FrontDeskException(e);
    }

    return map;
  }

  /**
   * Writes one "type name;" line per outer axis. For example, outerNames [X, Y] gives "Float32
   * lon;" and "Float32 lat;". It then writes one line for each feature metadata name that has a
   * transcoding entry and is listed in outerMetaNames. Names without a transcoding entry never
   * appear.
   */
  protected String getDDSSection1(DataSetFeatureCollectionMetadataVO dataSetMetadata) {
    StringBuffer sb = new StringBuffer("");

    // axis (OUTER COORDINATES VARIABLES)
    for (SpatioTemporalAxisNames axis : this.outerNames) {
      Map<String, String> spatioTemps = getSpatioTempMap(axis, dataSetMetadata);

      sb.append(spatioTemps.get("type"));
      sb.append(" ");
      sb.append(spatioTemps.get("name"));
      sb.append(";");
      sb.append(System.getProperty("line.separator"));
    }

    // metadata (OUTER DATA VARIABLES)
    List<String> featureMetadatas = dataSetMetadata.getFeatureMetadatas();
    for (String metadataName : featureMetadatas) {
      if (Resources.containsFeatureTranscodingKey(metadataName)) {
        Map<String, String> transValues = Resources.parseFeatureTranscoding(metadataName);
        if (this.outerMetaNames.contains(metadataName)) { // The metadata is transcoded in OUTER
          sb.append(transValues.get("type"));
          sb.append(" ");
          sb.append(transValues.get("name"));
          sb.append(";");
          sb.append(System.getProperty("line.separator"));
        }
      }
    }

    return sb.toString();
  }

  /**
   * Declares each inner axis, followed by one Float32 per record metadata attached to that axis.
   * Throws FrontDeskException when the dataset has no record metadata map at all.
   */
  protected String getDDSSection2(DataSetFeatureCollectionMetadataVO dataSetMetadata) {
    StringBuffer sb = new StringBuffer("");

    // axis (INNER COORDINATES VARIABLES)
    Map<String, RecordMetadataVO> recordMetadatas = dataSetMetadata.getRecordMetadatas();

    if (recordMetadatas == null) {
      logger.error("recordMetadata null for dataset " + dataSetMetadata.getDataSetName());
      throw new FrontDeskException("recordMetadata null for dataset " + dataSetMetadata.getDataSetName());
    }

    for (SpatioTemporalAxisNames axis : this.innerNames) {

      if (logger.isDebugEnabled()) {
        logger.debug("DataSet Model Manager axis : " + axis);
      }

      // Record metadata for an axis is keyed by the lowercase enum name, so axis Z is looked up as
      // "z".
      RecordMetadataVO metadata = recordMetadatas.get(axis.toString().toLowerCase());

      if (logger.isDebugEnabled()) {
        for (String name : recordMetadatas.keySet()) {
          logger.debug("Nom des métadonnées présentent dans la map : " + name);
        }
      }

      // The axis line is written before the null check below, so an inner axis without record
      // metadata is still declared, just without companions.
      Map<String, String> spatioTemps = getSpatioTempMap(axis, dataSetMetadata);

      sb.append(spatioTemps.get("type"));
      sb.append(" ");
      sb.append(spatioTemps.get("name"));
      sb.append(";");
      sb.append(System.getProperty("line.separator"));

      if (metadata == null) {
        continue;
      }

      if (logger.isDebugEnabled()) {
        logger.debug("Métadonnées du paramètre spatiotemporel");
      }

      // Each companion name is transcoded for the front desk. If it starts with the lowercase axis
      // name, that prefix is swapped for the DDS axis name. For example, under a depth CRS, a
      // transcoded name "zq" would become "depthq". DAS section 4 applies the same rename so the
      // two documents agree.
      for (String metaName : metadata.getMetadataNames()) {

        if (logger.isDebugEnabled()) {
          logger.debug("DataSet Model Manager métadonnées : " + metaName);
        }

        sb.append("Float32 ");
        String transName = OPeNDAPRequestConvertor.transcodeSuffixToFD(metaName);
        String fromName = axis.toString().toLowerCase();
        String toName = spatioTemps.get("name");
        if (transName.startsWith(fromName)) {
          // replaceFirst treats fromName as a regular expression. It is the lowercase enum name,
          // and only the first occurrence is replaced, which is the prefix just tested.
          transName = transName.replaceFirst(fromName, toName);
        }
        sb.append(transName);
        sb.append(";");
        sb.append(System.getProperty("line.separator"));
      }
    }

    return sb.toString();
  }

  /**
   * For each phenomenon, declares its short name, then one Float32 per record metadata found under
   * its standard name.
   */
  protected String getDDSSection3(DataSetFeatureCollectionMetadataVO dataSetMetadata) {
    StringBuffer sb = new StringBuffer("");
    Map<String, Phenomenon> phenomenons = dataSetMetadata.getPhenomenonsAsMap();
    Map<String, RecordMetadataVO> recordMetadatas = dataSetMetadata.getRecordMetadatas();

    for (String standardName : phenomenons.keySet()) {
      Phenomenon pheno = phenomenons.get(standardName);
      RecordMetadataVO metadata = recordMetadatas.get(standardName);

      // A failure for one phenomenon, such as a missing record metadata entry, is printed and
      // logged, and the loop goes on. Any lines already appended for that phenomenon stay in the
      // output.
      try {
        sb.append("Float32 ");
        sb.append(pheno.getShortName());
        sb.append(";");
        sb.append(System.getProperty("line.separator"));

        for (String metaName : metadata.getMetadataNames()) {
          sb.append("Float32 ");
          sb.append(OPeNDAPRequestConvertor.transcodeSuffixToFD(metaName));
          sb.append(";");
          sb.append(System.getProperty("line.separator"));
        }
      } catch (Exception e) {
        e.printStackTrace();
        logger.error(e.getMessage());
      }

    }
    return sb.toString();
  }

  /**
   * Complement of the metadata part of section 1: transcoded feature metadata not listed in
   * outerMetaNames. Together, the two sections declare each transcoded name exactly once.
   */
  protected String getDDSSection4(DataSetFeatureCollectionMetadataVO dataSetMetadata) {
    StringBuffer sb = new StringBuffer("");

    // metadata not transcoded in OUTER
    List<String> featureMetadatas = dataSetMetadata.getFeatureMetadatas();

    for (String metadataName : featureMetadatas) {

      if (logger.isDebugEnabled()) {
        logger.debug("metadataName : " + metadataName);
      }

      if (Resources.containsFeatureTranscodingKey(metadataName)) {
        Map<String, String> transValues = Resources.parseFeatureTranscoding(metadataName);
        if (!this.outerMetaNames.contains(metadataName)) { // The metadata is not transcoded in OUTER
          sb.append(transValues.get("type"));
          sb.append(" ");
          sb.append(transValues.get("name"));
          sb.append(";");
          sb.append(System.getProperty("line.separator"));
        }
      }
    }

    return sb.toString();
  }

  /**
   * Nests one structure per inner axis inside a "variable_attributes" structure. Each inner
   * structure holds a two-element valid_range and is named after the axis. With no inner axes, the
   * result is an empty string, not an empty structure.
   */
  protected String getDDSSection5(DataSetFeatureCollectionMetadataVO dataSetMetadata) {
    StringBuffer sb = new StringBuffer("");

    // Opening and closing use the same size test, so the braces always balance.
    if (this.innerNames.size() > 0) {
      sb.append("Structure {");
      sb.append(System.getProperty("line.separator"));
    }

    for (SpatioTemporalAxisNames axis : this.innerNames) {

      Map<String, String> spatioTemps = getSpatioTempMap(axis, dataSetMetadata);

      sb.append("Structure {");
      sb.append(System.getProperty("line.separator"));

      sb.append(spatioTemps.get("type"));
      sb.append(" valid_range[2];");
      sb.append(System.getProperty("line.separator"));

      sb.append("} " + spatioTemps.get("name") + ";");
      sb.append(System.getProperty("line.separator"));
    }

    if (this.innerNames.size() > 0) {
      sb.append("} variable_attributes;");
      sb.append(System.getProperty("line.separator"));
    }

    return sb.toString();
  }

  /**
   * Declares a two-element range for every axis constant, not only the inner or outer ones. For
   * example, X gives "Float32 lon_range[2];" and T gives "Float64 time_range[2];".
   */
  protected String getDDSSection6(DataSetFeatureCollectionMetadataVO dataSetMetadata) {
    StringBuffer sb = new StringBuffer("");

    for (SpatioTemporalAxisNames axis : SpatioTemporalAxisNames.values()) {
      Map<String, String> spatioTemps = getSpatioTempMap(axis, dataSetMetadata);

      sb.append(spatioTemps.get("type"));
      sb.append(" ");

      // Z is always named "depth" here, even under a pressure or other CRS. The map is still
      // fetched for its type, so a Z CRS must exist in the metadata.
      if (axis == SpatioTemporalAxisNames.Z) {
        sb.append("depth");
      } else {
        sb.append(spatioTemps.get("name"));
      }
      sb.append("_range[2];");

      sb.append(System.getProperty("line.separator"));
    }

    return sb.toString();
  }

  /**
   * Declares a Float32 "<shortName>_range[2]" for each phenomenon, matching the per-phenomenon
   * ranges that DAS section 1 writes.
   */
  protected String getDDSSection7(DataSetFeatureCollectionMetadataVO dataSetMetadata) {
    StringBuffer sb = new StringBuffer("");
    Map<String, Phenomenon> phenomenons = dataSetMetadata.getPhenomenonsAsMap();

    for (String metadataName : phenomenons.keySet()) {
      Phenomenon pheno = phenomenons.get(metadataName);

      sb.append("Float32 ");
      sb.append(pheno.getShortName());
      sb.append("_range[2];");
      sb.append(System.getProperty("line.separator"));
    }

    return sb.toString();
  }

  /**
   * Writes the global attributes: descriptive strings, the per-type response limit, the feature
   * count, the phenomenon list, and the value ranges of every axis and oceanic parameter. Each of
   * the three stages wraps its failures in FrontDeskException.
   */
  protected String getDASSection1(DataSetFeatureCollectionMetadataVO dataSetMetadata) {
    StringBuffer sb = new StringBuffer("");

    logger.debug("getDASSection1");

    String contactName = "";
    String contactEmail = "";
    String maxFeaturesPerResponseProfile = "";
    String maxFeaturesPerResponseTrajectory = "";
    String maxFeaturesPerResponsePointSeries = "";
    
    // All configuration values are read before any output is built, so a missing configuration
    // source fails the call before anything is appended.
    try {
      contactName = DataSetManager.getInstance().getConfigProperty("ContactName");
      contactEmail = DataSetManager.getInstance().getConfigProperty("ContactEmail");
      maxFeaturesPerResponseProfile = DataSetManager.getInstance().getConfigProperty("MaxFeaturesPerResponse.Profile");
      maxFeaturesPerResponseTrajectory = DataSetManager.getInstance().getConfigProperty("MaxFeaturesPerResponse.Trajectory");
      maxFeaturesPerResponsePointSeries = DataSetManager.getInstance().getConfigProperty("MaxFeaturesPerResponse.PointSeries");

    } catch (Exception e) {
      throw new FrontDeskException(e);
    }

    try {

      sb.append("String name ");
      // Char-plus-String concatenation yields a quoted string. A null value would appear as the
      // text "null" inside the quotes.
      sb.append('"' + dataSetMetadata.getDataSetName() + '"');
      sb.append(";");
      sb.append(System.getProperty("line.separator"));

      sb.append("String doc_external_link ");
      sb.append('"' + dataSetMetadata.getExternalDocumentation() + '"');
      sb.append(";");
      sb.append(System.getProperty("line.separator"));

      sb.append("String version ");
      sb.append('"' + Resources.getProperty("opendapVersion") + '"');
      sb.append(";");
      sb.append(System.getProperty("line.separator"));

      sb.append("String owner ");
      sb.append('"' + contactName + '"');
      sb.append(";");
      sb.append(System.getProperty("line.separator"));

      sb.append("String contact ");
      sb.append('"' + contactEmail + '"');
      sb.append(";");
      sb.append(System.getProperty("line.separator"));

      sb.append("String phenomenon_thesaurus_name ");
      sb.append('"' + dataSetMetadata.getThesaurus() + '"');
      sb.append(";");
      sb.append(System.getProperty("line.separator"));

      sb.append("String quality_protocol ");
      sb.append('"' + dataSetMetadata.getQualityProtocol() + '"');
      sb.append(";");
      sb.append(System.getProperty("line.separator"));

      // Each test re-parses the type with valueOf, and at most one of the three matches. Any other
      // type gets no max_features_per_response line. A type string that is not an enum name makes
      // valueOf throw, and that is wrapped below.
      if (DataSetType.profile == DataSetType.valueOf(this.dataSetType)) {
        sb.append("Int32 max_features_per_response ");
        sb.append(maxFeaturesPerResponseProfile);
        sb.append(";");
        sb.append(System.getProperty("line.separator"));
      }
      if (DataSetType.trajectory == DataSetType.valueOf(this.dataSetType)) {
        sb.append("Int32 max_features_per_response ");
        sb.append(maxFeaturesPerResponseTrajectory);
        sb.append(";");
        sb.append(System.getProperty("line.separator"));
      }
      if (DataSetType.time_series == DataSetType.valueOf(this.dataSetType)) {
        sb.append("Int32 max_features_per_response ");
        sb.append(maxFeaturesPerResponsePointSeries);
        sb.append(";");
        sb.append(System.getProperty("line.separator"));
      }

    } catch (Exception e) {
      throw new FrontDeskException(e);
    }


    try {

// Profile datasets label the count "total_profiles_in_dataset"; every other type uses
// "total_features_in_dataset".
if (DataSetType.profile == DataSetType.valueOf(this.dataSetType)) {
  sb.append("Int32 total_profiles_in_dataset ");
} else {
  sb.append("Int32 total_features_in_dataset ");
}
      sb.append(dataSetMetadata.getNumberOfFeatures());
      sb.append(";");
      sb.append(System.getProperty("line.separator"));


      sb.append("String phenomenon_list ");


      if (logger.isDebugEnabled()) {
        logger.debug("Création des phenomenons");
      }

      Map<String, Phenomenon> phenomenons = dataSetMetadata.getPhenomenonsAsMap();
      List<String> listPhenomenons = new ArrayList<String>();

      for (Phenomenon pheno : phenomenons.values()) {
        if (logger.isDebugEnabled()) {
          logger.debug(pheno.getShortName());
        }
        listPhenomenons.add(pheno.getShortName());
      }
      // Short names are joined with commas into one quoted string, in the iteration order of the
      // phenomenon map's values.
      sb.append('"' + CollectionUtil.listToString(listPhenomenons, ",") + '"');
      sb.append(";");
      sb.append(System.getProperty("line.separator"));


      if (logger.isDebugEnabled()) {
        logger.debug("Création des SpatioTemporalRanges");
      }

      // Every axis constant needs an entry in this range map, since its min and max are read
      // without a null check.
      Map<SpatioTemporalAxisNames, ParameterRangeVO> spatioTempRanges = dataSetMetadata.getSpatioTemporalParameterRanges();
      for (SpatioTemporalAxisNames axis : SpatioTemporalAxisNames.values()) {
        Map<String, String> spatioTemps = getSpatioTempMap(axis, dataSetMetadata);

        sb.append(spatioTemps.get("type"));
        sb.append(" ");

        if (axis == SpatioTemporalAxisNames.Z) {
          sb.append("depth");
        } else {
          sb.append(spatioTemps.get("name"));
        }
        sb.append("_range ");

        Object min = spatioTempRanges.get(axis).getMinValue();
        Object max = spatioTempRanges.get(axis).getMaxValue();

        // Time bounds are DateTime values turned into epoch milliseconds, matching the "msec since
        // 1970" unit from getSpatioTempMap. For example, one second after the epoch is written as
        // 1000.
        if (axis == SpatioTemporalAxisNames.T) {
          min = ((DateTime) min).getMillis();
          max = ((DateTime) max).getMillis();
        }
        // Longitude bounds pass through LonLatPositionConverter.convertTo360 before being written.
        // Latitude and vertical bounds are written unchanged.
        if (axis == SpatioTemporalAxisNames.X) {
          min = LonLatPositionConverter.convertTo360((Double) min);
          max = LonLatPositionConverter.convertTo360((Double) max);
        }

        if (logger.isDebugEnabled()) {
          logger.debug(spatioTemps.get("type") + " " + spatioTemps.get("name") + " : " + min + ", " + max);
        }

        // The bounds are written with their toString form, so a time range looks like "1000,
        // 2000".
        sb.append(min + ", " + max);
        sb.append(";");
        sb.append(System.getProperty("line.separator"));

      }

      if (logger.isDebugEnabled()) {
        logger.debug("Création des OceanicParameterRanges");
      }
      
      // Oceanic ranges are keyed by standard name and resolved to short names through the
      // phenomenon map. A standard name absent from that map fails on getShortName and is wrapped
      // as FrontDeskException.
      Map<String, ParameterRangeVO> oceanicRanges = dataSetMetadata.getOceanicParameterRanges();
      
      for (String standardName : oceanicRanges.keySet()) {
      
        if (logger.isDebugEnabled()) {
          logger.debug(standardName);
        }
      
        Phenomenon pheno = phenomenons.get(standardName);
      
        sb.append("Float32 ");
        sb.append(pheno.getShortName());
        sb.append("_range ");
        sb.append(oceanicRanges.get(standardName).getMinValue());
        sb.append(", ");
        sb.append(oceanicRanges.get(standardName).getMaxValue());
        sb.append(";");
        sb.append(System.getProperty("line.separator"));
      }
      
      
      logger.debug("getDASSection1 fin");

    } catch (Exception e) {
      throw new FrontDeskException(e);
    }

    return sb.toString();
  }

  /**
   * For each outer axis, writes a "location.<name>" block with units, long_name, a NaN
   * missing_value of the axis type, and an "axis" attribute. That attribute holds the enum
   * constant name, for example "X".
   */
  protected String getDASSection2(DataSetFeatureCollectionMetadataVO dataSetMetadata) {
    StringBuffer sb = new StringBuffer("");

    logger.debug("getDASSection2");

    for (SpatioTemporalAxisNames axis : this.outerNames) {
      Map<String, String> spatioTemps = getSpatioTempMap(axis, dataSetMetadata);

      sb.append("location.");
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
    }

    logger.debug("getDASSection2 fin");

    return sb.toString();
  }

  /**
   * Describes every transcoded feature metadata, whether outer or not. Outer names are written as
   * "location.<name>" and the rest as "location.attributes.<name>", mirroring the split between
   * DDS sections 1 and 4. Units are always a single space, and missing_value comes from the
   * transcoding entry.
   */
  protected String getDASSection3(DataSetFeatureCollectionMetadataVO dataSetMetadata) {
    StringBuffer sb = new StringBuffer("");

    logger.debug("getDASSection3");

    List<String> featureMetadatas = dataSetMetadata.getFeatureMetadatas();

    for (String metadataName : featureMetadatas) {
      if (Resources.containsFeatureTranscodingKey(metadataName)) {
        Map<String, String> transValues = Resources.parseFeatureTranscoding(metadataName);

        sb.append("location.");
        if (!this.outerMetaNames.contains(metadataName)) {
          sb.append("attributes.");
        }
        sb.append(transValues.get("name"));
        sb.append(" {");
        sb.append(System.getProperty("line.separator"));
        sb.append("String units \" \";");
        sb.append(System.getProperty("line.separator"));
        sb.append("String long_name ");
        sb.append('"' + transValues.get("long_name") + '"');
        sb.append(";");
        sb.append(System.getProperty("line.separator"));
        sb.append(transValues.get("type"));
        sb.append(" missing_value ");
        sb.append(transValues.get("missing_value"));
        sb.append(";");
        sb.append(System.getProperty("line.separator"));
        sb.append("}");
        sb.append(System.getProperty("line.separator"));
      }

    }

    logger.debug("getDASSection3 fin");

    return sb.toString();
  }

  /**
   * For each inner axis, writes a block prefixed by innerPrefix, then a block for each record
   * metadata attached to that axis. Companion names are renamed exactly as in DDS section 2, so
   * each DAS entry matches its DDS declaration.
   */
  protected String getDASSection4(DataSetFeatureCollectionMetadataVO dataSetMetadata) {
    StringBuffer sb = new StringBuffer("");

    logger.debug("getDASSection4");

    Map<String, RecordMetadataVO> recordMetadatas = dataSetMetadata.getRecordMetadatas();

    // axis (INNER COORDINATES VARIABLES)
    for (SpatioTemporalAxisNames axis : this.innerNames) {
      // Unlike DDS section 2, this does not check for a null record metadata map. A null map here
      // fails and is wrapped by getTableDASInfo.
      RecordMetadataVO metadata = recordMetadatas.get(axis.toString().toLowerCase());
      Map<String, String> spatioTemps = getSpatioTempMap(axis, dataSetMetadata);

      sb.append(this.innerPrefix + ".");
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

      if (metadata == null) {
        continue;
      }

      // metadata (INNER DATA VARIABLES)
      for (String metaName : metadata.getMetadataNames()) {
        // A metadata name without a flag transcoding yields null. In that case the unit and long
        // name both fall back to defaults.
        String flag = OPeNDAPRequestConvertor.getVOFlagTranscoding(metaName);
        Map<String, String> transValues = null;
        if (flag != null) {
          transValues = Resources.parseFlagTranscoding(flag);
        }

        sb.append(this.innerPrefix + ".");
        String transName = OPeNDAPRequestConvertor.transcodeSuffixToFD(metaName);
        String fromName = axis.toString().toLowerCase();
        String toName = spatioTemps.get("name");
        if (transName.startsWith(fromName)) {
          transName = transName.replaceFirst(fromName, toName);
        }
        sb.append(transName);
        sb.append("{");
        sb.append(System.getProperty("line.separator"));
        sb.append("String units ");
        // Uses the transcoding's unit unless it is missing or the PHENO_INHERITED marker.
        // Otherwise it uses the record's unit of measure.
        if (transValues != null && !PHENO_INHERITED.equals(transValues.get("unit"))) {
          sb.append('"' + transValues.get("unit") + '"' + ";");
        } else {
          sb.append('"' + metadata.getUnitsOfMeasure() + '"' + ";");
        }
        sb.append(System.getProperty("line.separator"));
        sb.append("String long_name ");
        if (transValues != null && !PHENO_INHERITED.equals(transValues.get("long_name"))) {
          sb.append('"' + transValues.get("long_name") + '"' + ";");
        } else {
          // The fallback long name is the lowercase axis constant, such as "z", not the
          // descriptive long name used for the axis block above.
          sb.append('"' + axis.toString().toLowerCase() + '"' + ";");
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

  /**
   * For each phenomenon, writes a block with the record's unit, the standard name and the
   * description, then a block per companion metadata with the same unit and long-name fallbacks as
   * section 4. Unlike DDS section 3, nothing is caught here: a phenomenon without record metadata
   * fails the whole DAS table.
   */
  protected String getDASSection5(DataSetFeatureCollectionMetadataVO dataSetMetadata) {
    StringBuffer sb = new StringBuffer("");

    logger.debug("getDASSection5");

    Map<String, Phenomenon> phenomenons = dataSetMetadata.getPhenomenonsAsMap();
    Map<String, RecordMetadataVO> recordMetadatas = dataSetMetadata.getRecordMetadatas();

    for (String standardName : phenomenons.keySet()) {
      Phenomenon pheno = phenomenons.get(standardName);
      RecordMetadataVO metadata = recordMetadatas.get(standardName);

      sb.append(this.innerPrefix + ".");
      sb.append(pheno.getShortName());
      sb.append("{");
      sb.append(System.getProperty("line.separator"));
      sb.append("String units ");
      sb.append('"' + metadata.getUnitsOfMeasure() + '"' + ";");
      sb.append(System.getProperty("line.separator"));
      sb.append("String standard_name ");
      sb.append('"' + pheno.getStandardName() + '"' + ";");
      sb.append(System.getProperty("line.separator"));
      sb.append("String long_name ");
      sb.append('"' + pheno.getDescription() + '"' + ";");
      sb.append(System.getProperty("line.separator"));
      sb.append("Float32 missing_value NaN;");
      sb.append(System.getProperty("line.separator"));
      sb.append("}");
      sb.append(System.getProperty("line.separator"));

      // metadata (INNER DATA VARIABLES)
      for (String metaName : metadata.getMetadataNames()) {
        String flag = OPeNDAPRequestConvertor.getVOFlagTranscoding(metaName);
        Map<String, String> transValues = null;
        if (flag != null) {
          transValues = Resources.parseFlagTranscoding(flag);
        }

        sb.append(this.innerPrefix + ".");
        sb.append(OPeNDAPRequestConvertor.transcodeSuffixToFD(metaName));
        sb.append("{");
        sb.append(System.getProperty("line.separator"));
        sb.append("String units ");
        if (transValues != null && !PHENO_INHERITED.equals(transValues.get("unit"))) {
          sb.append('"' + transValues.get("unit") + '"' + ";");
        } else {
          sb.append('"' + metadata.getUnitsOfMeasure() + '"' + ";");
        }
        sb.append(System.getProperty("line.separator"));
        sb.append("String long_name ");
        if (transValues != null && !PHENO_INHERITED.equals(transValues.get("long_name"))) {
          sb.append('"' + transValues.get("long_name") + '"' + ";");
        } else {
          // The fallback long name for a companion is the phenomenon description, whereas
          // inner-axis companions fall back to the axis name.
          sb.append('"' + pheno.getDescription() + '"' + ";");
        }
        sb.append(System.getProperty("line.separator"));
        sb.append("Float32 missing_value NaN;");
        sb.append(System.getProperty("line.separator"));
        sb.append("}");
        sb.append(System.getProperty("line.separator"));
      }
    }

    logger.debug("getDASSection5 fin");

    return sb.toString();
  }

  /**
   * Returns a fixed descriptor (name, type, unit, long_name) for an axis. Only Z depends on the
   * metadata: its CRS picks depth in metres, pressure in decibars, or a generic "z" whose unit is
   * a single space. A constant not handled here yields an empty map, and callers then append the
   * text "null".
   */
  protected Map<String, String> getSpatioTempMap(SpatioTemporalAxisNames axis, FeatureCollectionMetadataVO metadata) {
    Map<String, String> map = new HashMap<String, String>();

    switch (axis) {
      case X:
        map.put("name", "lon");
        map.put("type", "Float32");
        map.put("unit", "degree_east");
        map.put("long_name", "longitude");
        break;
      case Y:
        map.put("name", "lat");
        map.put("type", "Float32");
        map.put("unit", "degree_north");
        map.put("long_name", "latitude");
        break;
      case Z:
        // A Z CRS must be present in the metadata's CRS map, because it is dereferenced for the
        // comparison below.
        SingleCRS crs = (SingleCRS) metadata.getSpatioTemporalParameterCRSs().get(axis);
        
        if (logger.isDebugEnabled()) {
          logger.debug("CRS de l'axe Z : " + crs);
        }
        
        if (crs.equals(OceanotronCRS.VERTICAL_DEPTH())) {
          map.put("name", "depth");
          map.put("type", "Float32");
          map.put("unit", "m");
          map.put("long_name", "depth");
        } else if (crs.equals(OceanotronCRS.VERTICAL_PRES())) {
          map.put("name", "pres");
          map.put("type", "Float32");
          map.put("unit", "decibar");
          map.put("long_name", "pressure");
        } else {
          map.put("name", "z");
          map.put("type", "Float32");
          map.put("unit", " ");
          map.put("long_name", "vertical reference");
        }
        break;
      case T:
        map.put("name", "time");
        map.put("type", "Float64");
        // Float64 represents epoch-millisecond values such as 1.7e12 exactly, whereas Float32's
        // 24-bit significand cannot.
        map.put("unit", "msec since 1970-01-01 00:00:00 GMT");
        map.put("long_name", "time");
        break;
      default:
        break;
    }

    return map;
  }

}
