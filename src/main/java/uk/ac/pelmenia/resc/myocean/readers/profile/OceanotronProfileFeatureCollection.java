/*
 * Turns a core profile value object into an EDAL ProfileFeature for the base collection class. The
 * depth measures drive the record order: sortedIndices gives one index list, which builds the
 * depths list and is handed to getMemberValues, keeping each depth beside the values of the same
 * record. The profile's single location and time become the feature's horizontal position and
 * time.
 */
package uk.ac.pelmenia.resc.myocean.readers.profile;

import fr.lorlerex.oceanotron.util.LonLatPosition;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.ocsml.MeasureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronProfileFeatureVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.ac.pelmenia.resc.edal.Extent;
import uk.ac.pelmenia.resc.edal.feature.ProfileFeature;
import uk.ac.pelmenia.resc.edal.geometry.BoundingBox;
import uk.ac.pelmenia.resc.edal.position.HorizontalPosition;
import uk.ac.pelmenia.resc.edal.position.TimePosition;
import uk.ac.pelmenia.resc.edal.position.VerticalPosition;
import uk.ac.pelmenia.resc.myocean.readers.OceanotronFeatureCollection;
import uk.ac.pelmenia.resc.myocean.readers.OceanotronMetadata;

/**
 * An {@link OceanotronFeatureCollection} of profiles, whose member values are in depth order.
 */
public class OceanotronProfileFeatureCollection extends OceanotronFeatureCollection<ProfileFeature> {

    public OceanotronProfileFeatureCollection(String id, String name, BoundingBox bbox,
                                              Extent<VerticalPosition> vExtent,
                                              Extent<TimePosition> tExtent,
                                              Map<String, OceanotronMetadata> members2UnitsAndPhenomena) {
        super(id, name, bbox, vExtent, tExtent, members2UnitsAndPhenomena);
    }

    @Override
    protected ProfileFeature getNewFeature(final AbstractFeature oceanotronFeature) {
        // Returns null for any other feature kind rather than failing the cast.
        if (!(oceanotronFeature instanceof OceanotronProfileFeatureVO)) {
            return null;
        }
        OceanotronProfileFeatureVO profile = (OceanotronProfileFeatureVO) oceanotronFeature;
        // Every z measure must carry a Double value, or the cast in the loop throws
        // ClassCastException.
        List<MeasureVO> zMeasures = profile.getZValues().getMeasureVOs();
        List<Integer> dataIndices = sortedIndices(zMeasures);
        List<Double> depths = new ArrayList<Double>();
        // Depth i of the feature is record dataIndices.get(i): for indices [1, 0], depths holds
        // record 1 and then record 0, and getMemberValues gets the same list so the values line
        // up.
        for (int dataIndex : dataIndices) {
            depths.add((Double) zMeasures.get(dataIndex).getValue());
        }
        LonLatPosition location = profile.getLocation();
        // The profile time is a Joda DateTime, converted to epoch milliseconds for TimePosition.
        return new ProfileFeature(profile.getId(), profile.getName(),
                new HorizontalPosition(location.getLongitude(), location.getLatitude()),
                new TimePosition(profile.getTime().getMillis()), depths, getMemberValues(profile, dataIndices));
    }
}
