package uk.ac.pelmenia.resc.myocean.readers.pointseries;

import fr.lorlerex.oceanotron.util.LonLatPosition;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.ocsml.MeasureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronPointSeriesFeatureVO;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import uk.ac.pelmenia.resc.edal.Extent;
import uk.ac.pelmenia.resc.edal.feature.PointSeriesFeature;
import uk.ac.pelmenia.resc.edal.geometry.BoundingBox;
import uk.ac.pelmenia.resc.edal.position.HorizontalPosition;
import uk.ac.pelmenia.resc.edal.position.TimePosition;
import uk.ac.pelmenia.resc.edal.position.VerticalPosition;
import uk.ac.pelmenia.resc.myocean.readers.OceanotronFeatureCollection;
import uk.ac.pelmenia.resc.myocean.readers.OceanotronMetadata;
import uk.ac.pelmenia.resc.myocean.readers.OceanotronValueList;

/**
 * An {@link OceanotronFeatureCollection} of point series, whose member values are in time order.
 */
public class OceanotronPointSeriesFeatureCollection extends OceanotronFeatureCollection<PointSeriesFeature> {

    public OceanotronPointSeriesFeatureCollection(String id, String name, BoundingBox bbox,
                                                  Extent<VerticalPosition> vExtent,
                                                  Extent<TimePosition> tExtent,
                                                  Map<String, OceanotronMetadata> members2UnitsAndPhenomena) {
        super(id, name, bbox, vExtent, tExtent, members2UnitsAndPhenomena);
    }

    @Override
    protected PointSeriesFeature getNewFeature(final AbstractFeature oceanotronFeature) {
        if (!(oceanotronFeature instanceof OceanotronPointSeriesFeatureVO)) {
            return null;
        }
        OceanotronPointSeriesFeatureVO series = (OceanotronPointSeriesFeatureVO) oceanotronFeature;
        final List<MeasureVO> tMeasures = series.getTimeValues().getMeasureVOs();
        /* Indices of the measures, sorted by time */
        List<Integer> dataIndices = new ArrayList<Integer>();
        for (int i = 0; i < tMeasures.size(); i++) {
            dataIndices.add(i);
        }
        dataIndices.sort(Comparator.comparing(i -> (DateTime) tMeasures.get(i).getValue()));

        Map<Integer, Integer> orderedIndexToDataIndex = new HashMap<Integer, Integer>();
        List<TimePosition> times = new ArrayList<TimePosition>();
        for (int i = 0; i < dataIndices.size(); i++) {
            orderedIndexToDataIndex.put(i, dataIndices.get(i));
            times.add(new TimePosition(((DateTime) tMeasures.get(dataIndices.get(i)).getValue()).getMillis()));
        }
        Map<String, List<Float>> memberValues = new LinkedHashMap<String, List<Float>>();
        for (String memberName : this.members2Metadata.keySet()) {
            memberValues.put(memberName, new OceanotronValueList(series, orderedIndexToDataIndex, memberName));
        }
        LonLatPosition location = series.getLocation();
        return new PointSeriesFeature(series.getId(), series.getName(),
                new HorizontalPosition(location.getLongitude(), location.getLatitude()),
                series.getZ(), times, memberValues);
    }
}
