package fr.lorlerex.oceanotron.frontdesk.opendap.server;

import fr.lorlerex.oceanotron.frontdesk.opendap.paging.RequestStatus;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.metadata.SubsettedFeatureCollectionMetadataVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.FeatureCollection;

import opendap.dap.DAS;
import opendap.dap.DataDDS;

/**
 * Interface which implements all methods allowing to load data in containers to
 * prepare data transmission.
 * 
 */
public interface OceanotronServerManager {

  /**
   * 
   * Gets the das.
   * 
   * @return the das
   */
  public DAS getDAS();

  /**
   * Sets the das.
   * 
   * @param das
   *          the new das
   */
  public void setDAS(DAS das);

  /**
   * Gets the reqStat.
   * 
   * @return the req stat
   */
  public RequestStatus getReqStat();

  /**
   * Sets the reqStat.
   * 
   * @param reqStat
   *          the new req stat
   */
  public void setReqStat(RequestStatus reqStat);
  
  /**
   * Load a FeatureCollection in this instance.
   * 
   * @param features
   */
  public void loadFeatures(FeatureCollection features);

  /**
   * Load a single feature in this instance.
   * @param feature
   */
  public void loadFeature(AbstractFeature feature);

  /**
   * Generate different maps (variables shortName prefixed if it is not null) from the properties of
   * different features.
   * 
   * @param metadata
   *          the metadata
   */
  public void loadMetadata(SubsettedFeatureCollectionMetadataVO metadata);
  

  /**
   * Next value.
   * 
   * @param type
   *          the type
   * @return the boolean
   */
  public Boolean nextValue(String type);

  /**
   * Gets the value.
   * 
   * @param name
   *          the name
   * @param longName
   *          the long name
   * @return the value
   */
  public Object getValue(String name, String longName);

  /**
   * Gets the data.
   * 
   * @return the data
   */
  public DataDDS getData();

}
