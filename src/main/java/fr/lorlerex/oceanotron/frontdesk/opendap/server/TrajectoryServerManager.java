package fr.lorlerex.oceanotron.frontdesk.opendap.server;

import fr.lorlerex.oceanotron.util.LonLatPosition;
import fr.lorlerex.oceanotron.util.LonLatPositionConverter;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronTrajectoryFeatureVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This object implements all methods allowing to load data in containers from
 * trajectory objects and to prepare data transmission.
 * 
 */
public class TrajectoryServerManager extends AbstractServerManager {

  public TrajectoryServerManager() {
    super();
  }

  /**
   * Generate different maps (variables shortName prefixed if it is not null)
   * from the properties of different features.
   * 
   * @param featureFrom
   *          the new next feature
   */
  @Override
  protected void nextFeature(AbstractFeature featureFrom) {

    // Only trajectory features are accepted. The super call must precede the puts below, since it
    // rebuilds the maps.
    OceanotronTrajectoryFeatureVO feature = (OceanotronTrajectoryFeatureVO) featureFrom;

    super.nextFeature(feature);
    
    List<Object> xRange = new ArrayList<Object>();
    // x is given the fixed span 0..360 instead of feature metadata, because every longitude is
    // converted into that span.
    xRange.add(0.0);
    xRange.add(360.0);

    List<Object> yRange = new ArrayList<Object>();
    yRange.add(feature.getOptionalMetadataMap().get("y.valid_min"));
    yRange.add(feature.getOptionalMetadataMap().get("y.valid_max"));

    List<Object> zRange = new ArrayList<Object>();
    zRange.add(feature.getOptionalMetadataMap().get("z.valid_min"));
    zRange.add(feature.getOptionalMetadataMap().get("z.valid_max"));

    List<Object> tRange = new ArrayList<Object>();
    tRange.add(feature.getOptionalMetadataMap().get("t.valid_min"));
    tRange.add(feature.getOptionalMetadataMap().get("t.valid_max"));

    this.outerMap.put("x.valid_range", xRange);
    this.outerMap.put("y.valid_range", yRange);
    this.outerMap.put("z.valid_range", zRange);
    this.outerMap.put("t.valid_range", tRange);

    // Trajectory is a special case. As the position is a point, we need to split it :
    // pos.value contains the positions and we need to convert them in two values x.value and y.value 

    Map<String, List<Object>> posMap = super.recordToMap("pos", feature
        .getLocationValues());
    // The split must happen before merging, so that innerMap gets "x.value" and "y.value" and
    // never "pos.value".
    convertPositionToXY(posMap);
    
    Map<String, List<Object>> zMap = super.recordToMap("z", feature
        .getZValues());
    Map<String, List<Object>> tMap = super.recordToMap("t", feature
        .getTimeValues());

    convertDateToLong(tMap);

    // Merge order matters: metadata keys shared by several records end up with the values of the
    // last map merged, here t.
    this.innerMap.putAll(posMap);
    this.innerMap.putAll(zMap);
    this.innerMap.putAll(tMap);
    if (feature.getTimeValues() != null) {
      // The inner row count comes from the time record, so positions and depths are expected to
      // have as many measures.
      this.innerMapSize = feature.getTimeValues().getMeasureVOs().size();
    }
    else {
      this.innerMapSize = 0;
    }

  }

  /**
   * Converts the positions into x,y values (longitude between 0 and 360).
   * 
   * @param posMap
   */
  protected void convertPositionToXY(Map<String, List<Object>> posMap) {

    List<Object> xValues = new ArrayList<Object>();
    List<Object> yValues = new ArrayList<Object>();

    Double x;
    Double y;
    // A null location record yields an empty "pos.value" list and so empty x and y lists. Each
    // value must be a LonLatPosition.
    for (Object value : posMap.get("pos.value")) {

      x = ((LonLatPosition) value).getLongitude();
      y = ((LonLatPosition) value).getLatitude();

      x = LonLatPositionConverter.convertTo360(x);

      xValues.add(x);
      yValues.add(y);
    }
    // Only "pos.value" is replaced; metadata lists from the position record stay under their own
    // keys.
    posMap.remove("pos.value");
    posMap.put("x.value", xValues);
    posMap.put("y.value", yValues);
  }

}
