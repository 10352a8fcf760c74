/*
 * Turns a core point-series value object into an EDAL PointSeriesFeature for the base collection
 * class. getNewFeature takes one index list from sortedIndices over the time measures and uses it
 * both to build the times list and, through getMemberValues, to pick the member values. The i-th
 * time and the i-th value therefore come from the same record. Position and depth are single
 * values for the whole series.
 */
package uk.ac.pelmenia.resc.myocean.readers.pointseries;

import fr.lorlerex.oceanotron.util.LonLatPosition;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.ocsml.MeasureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronPointSeriesFeatureVO;

import java.util.ArrayList;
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

/**
 * An {@link OceanotronFeatureCollection} of point series, whose member values are in time order.
 */
public class OceanotronPointSeriesFeatureCollection extends OceanotronFeatureCollection<PointSeriesFeature> {

    /**
     * Passes everything to the base class unchanged; the map gives, by member name, the metadata
     * of each member.
     */
    public OceanotronPointSeriesFeatureCollection(String id, String name, BoundingBox bbox,
                                                  Extent<VerticalPosition> vExtent,
                                                  Extent<TimePosition> tExtent,
                                                  Map<String, OceanotronMetadata> members2UnitsAndPhenomena) {
        super(id, name, bbox, vExtent, tExtent, members2UnitsAndPhenomena);
    }

    @Override
    protected PointSeriesFeature getNewFeature(final AbstractFeature oceanotronFeature) {
        // Any other kind of feature yields null rather than a cast failure.
        if (!(oceanotronFeature instanceof OceanotronPointSeriesFeatureVO)) {
            return null;
        }
        OceanotronPointSeriesFeatureVO series = (OceanotronPointSeriesFeatureVO) oceanotronFeature;
        // Each time measure must hold a Joda DateTime, or the cast in the loop throws
        // ClassCastException.
        List<MeasureVO> tMeasures = series.getTimeValues().getMeasureVOs();
        List<Integer> dataIndices = sortedIndices(tMeasures);
        List<TimePosition> times = new ArrayList<TimePosition>();
        // Walks the indices in the order sortedIndices returns them, so for indices [2, 0, 1] the
        // times list holds records 2, 0 and 1 in that order.
        for (int dataIndex : dataIndices) {
            times.add(new TimePosition(((DateTime) tMeasures.get(dataIndex).getValue()).getMillis()));
        }
        LonLatPosition location = series.getLocation();
        // series.getZ() goes in as the one depth of the whole series, and longitude comes before
        // latitude in HorizontalPosition.
        return new PointSeriesFeature(series.getId(), series.getName(),
                new HorizontalPosition(location.getLongitude(), location.getLatitude()),
                series.getZ(), times, getMemberValues(series, dataIndices));
    }
}
