package uk.ac.pelmenia.resc.myocean.readers.profile;

import fr.lorlerex.oceanotron.util.LonLatPosition;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.ocsml.MeasureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronProfileFeatureVO;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
import uk.ac.pelmenia.resc.myocean.readers.OceanotronValueList;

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
        if (!(oceanotronFeature instanceof OceanotronProfileFeatureVO)) {
            return null;
        }
        OceanotronProfileFeatureVO profile = (OceanotronProfileFeatureVO) oceanotronFeature;
        final List<MeasureVO> zMeasures = profile.getZValues().getMeasureVOs();
        /* Indices of the measures, sorted by depth */
        List<Integer> dataIndices = new ArrayList<Integer>();
        for (int i = 0; i < zMeasures.size(); i++) {
            dataIndices.add(i);
        }
        dataIndices.sort(Comparator.comparing(i -> (Double) zMeasures.get(i).getValue()));

        Map<Integer, Integer> orderedIndexToDataIndex = new HashMap<Integer, Integer>();
        List<Double> depths = new ArrayList<Double>();
        for (int i = 0; i < dataIndices.size(); i++) {
            orderedIndexToDataIndex.put(i, dataIndices.get(i));
            depths.add((Double) zMeasures.get(dataIndices.get(i)).getValue());
        }
        Map<String, List<Float>> memberValues = new LinkedHashMap<String, List<Float>>();
        for (String memberName : this.members2Metadata.keySet()) {
            memberValues.put(memberName, new OceanotronValueList(profile, orderedIndexToDataIndex, memberName));
        }
        LonLatPosition location = profile.getLocation();
        return new ProfileFeature(profile.getId(), profile.getName(),
                new HorizontalPosition(location.getLongitude(), location.getLatitude()),
                new TimePosition(profile.getTime().getMillis()), depths, memberValues);
    }
}
