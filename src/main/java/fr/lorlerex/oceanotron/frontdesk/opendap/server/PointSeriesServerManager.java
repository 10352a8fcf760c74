package fr.lorlerex.oceanotron.frontdesk.opendap.server;

import fr.lorlerex.oceanotron.util.LonLatPositionConverter;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronPointSeriesFeatureVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This object implements all methods allowing to load data in containers from
 * pointSeries objects and to prepare data transmission.
 * 
 */
public class PointSeriesServerManager extends AbstractServerManager {

  public PointSeriesServerManager() {
    super();
  }

  /**
   * Initialise global @maps with a new Point Series.
   * 
   * @param featureFrom
   *          the feature from
   */
  @Override
  protected void nextFeature(AbstractFeature featureFrom) {

    // Only point-series features are accepted; any other type throws a ClassCastException.
    OceanotronPointSeriesFeatureVO feature = (OceanotronPointSeriesFeatureVO) featureFrom;

    // Must run before the puts below, since it recreates outerMap and innerMap and resets
    // innerMapSize.
    super.nextFeature(feature);

    Double x;
    Double y;
    Double z;

    x = feature.getLocation().getLongitude();
    y = feature.getLocation().getLatitude();

    // Double z CAN be null
    z = feature.getZ();
    x = LonLatPositionConverter.convertTo360(x);

    this.outerMap.put("x", x);
    this.outerMap.put("y", y);
    this.outerMap.put("z", z);
    List<Object> tRange = new ArrayList<Object>();
    tRange.add(feature.getOptionalMetadataMap().get("t.valid_min"));
    tRange.add(feature.getOptionalMetadataMap().get("t.valid_max"));
    this.outerMap.put("t.valid_range", tRange);

    // This yields "t.value" plus the time metadata lists. They are converted in place before
    // merging.
    Map<String, List<Object>> tMap = super.recordToMap("t", feature
        .getTimeValues());

    convertDateToLong(tMap);
    this.innerMap.putAll(tMap);

    if (feature.getTimeValues() != null) {
      // The inner sequence has one row per time measure.
      this.innerMapSize = feature.getTimeValues().getMeasureVOs().size();
    }
    else {
      this.innerMapSize = 0;
    }
  }
}
