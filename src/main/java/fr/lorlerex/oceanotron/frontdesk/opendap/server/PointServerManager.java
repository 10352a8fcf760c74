package fr.lorlerex.oceanotron.frontdesk.opendap.server;

import fr.lorlerex.oceanotron.util.LonLatPositionConverter;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronPointFeatureVO;

/**
 * This object implements all methods allowing to load data in containers from
 * point objects and to prepare data transmission.
 * 
 */
public class PointServerManager extends AbstractServerManager {

  /**
   * Initialise global @maps with a new Point.
   * 
   * @param featureFrom
   *          the feature from
   */
  @Override
  protected void nextFeature(AbstractFeature featureFrom) {

    OceanotronPointFeatureVO feature = (OceanotronPointFeatureVO) featureFrom;

    // Must come first, because it rebuilds the maps written below.
    super.nextFeature(feature);

    Double x;
    Double y;
    Double z;
    Long t;

    x = feature.getLocation().getLongitude();
    y = feature.getLocation().getLatitude();
    // Double z CAN be null
    z = feature.getZ();

    t = feature.getTime().getMillis();

    x = LonLatPositionConverter.convertTo360(x);
    // Long.MAX_VALUE milliseconds marks a missing time and is sent as null.
    t = (t != Long.MAX_VALUE ? t : null);

    this.outerMap.put("x", x);
    this.outerMap.put("y", y);
    this.outerMap.put("z", z);
    this.outerMap.put("t", t);

    // A point always has exactly one inner row.
    this.innerMapSize = 1;
  }
}
