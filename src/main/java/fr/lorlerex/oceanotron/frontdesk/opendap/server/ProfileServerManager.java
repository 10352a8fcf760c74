/*
 * Fills the per-feature maps for profile features, which are read one at a time through nextValue
 * and getValue. Position and time go into outerMap as single values, and the depth values become
 * the inner sequence.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.server;

import fr.lorlerex.oceanotron.util.LonLatPositionConverter;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronProfileFeatureVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This object implements all methods allowing to load data in containers from
 * profile objects and to prepare data transmission.
 * 
 */
public class ProfileServerManager extends AbstractServerManager {

	/**
	 * Initialise global @maps with a new Profile.
	 * 
	 * @param featureFrom
	 *            the feature from
	 */
	@Override
	protected void nextFeature(AbstractFeature featureFrom) {

		OceanotronProfileFeatureVO feature = (OceanotronProfileFeatureVO) featureFrom;

		// Must run first: the base call recreates outerMap and innerMap and resets innerMapSize to
		// 0, so earlier puts would be lost.
		super.nextFeature(feature);

		try {

			Double x;
			Double y;
			Long t;

			x = feature.getLocation().getLongitude();
			y = feature.getLocation().getLatitude();
			t = (feature.getTime()).getMillis();

			x = LonLatPositionConverter.convertTo360(x);
			// A time equal to Long.MAX_VALUE is sent as null.
			t = (t != Long.MAX_VALUE ? t : null);

			this.outerMap.put("x", x);
			this.outerMap.put("y", y);
			this.outerMap.put("t", t);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			List<Object> zRange = new ArrayList<Object>();
			zRange.add(feature.getOptionalMetadataMap().get(
					"z.valid_min"));
			zRange.add(feature.getOptionalMetadataMap().get(
					"z.valid_max"));
			this.outerMap.put("z.valid_range", zRange);

			// Adds "z.value" plus one list per record metadata name.
			Map<String, List<Object>> zMap = super.recordToMap(
					"z", feature.getZValues());
			this.innerMap.putAll(zMap);

			// With 5 depth measures, nextValue on the inner sequence answers true for indexes 0 to
			// 4.
			if (feature.getZValues() != null) {
				this.innerMapSize = feature.getZValues().getMeasureVOs()
						.size();
			} else {
				this.innerMapSize = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
