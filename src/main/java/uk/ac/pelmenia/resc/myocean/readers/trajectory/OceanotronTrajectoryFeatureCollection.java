/*
 * Turns a core trajectory value object into an EDAL TrajectoryFeature, in which position, depth
 * and time vary per record. Three parallel measure lists (time, location and z) are read at the
 * same index. The index order comes from sortedIndices over the time measures alone. The same list
 * goes to getMemberValues, so every output list stays aligned record by record.
 */
package uk.ac.pelmenia.resc.myocean.readers.trajectory;

import fr.lorlerex.oceanotron.util.LonLatPosition;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.ocsml.MeasureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronTrajectoryFeatureVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import uk.ac.pelmenia.resc.edal.Extent;
import uk.ac.pelmenia.resc.edal.feature.TrajectoryFeature;
import uk.ac.pelmenia.resc.edal.geometry.BoundingBox;
import uk.ac.pelmenia.resc.edal.position.HorizontalPosition;
import uk.ac.pelmenia.resc.edal.position.TimePosition;
import uk.ac.pelmenia.resc.edal.position.VerticalPosition;
import uk.ac.pelmenia.resc.myocean.readers.OceanotronFeatureCollection;
import uk.ac.pelmenia.resc.myocean.readers.OceanotronMetadata;

/**
 * An {@link OceanotronFeatureCollection} of trajectories, whose positions, depths and member
 * values are in time order.
 */
public class OceanotronTrajectoryFeatureCollection extends OceanotronFeatureCollection<TrajectoryFeature> {

    public OceanotronTrajectoryFeatureCollection(String id, String name, BoundingBox bbox,
                                                 Extent<VerticalPosition> vExtent,
                                                 Extent<TimePosition> tExtent,
                                                 Map<String, OceanotronMetadata> members2UnitsAndPhenomena) {
        super(id, name, bbox, vExtent, tExtent, members2UnitsAndPhenomena);
    }

    @Override
    protected TrajectoryFeature getNewFeature(final AbstractFeature oceanotronFeature) {
        // Returns null for any feature that is not a trajectory value object.
        if (!(oceanotronFeature instanceof OceanotronTrajectoryFeatureVO)) {
            return null;
        }
        OceanotronTrajectoryFeatureVO trajectory = (OceanotronTrajectoryFeatureVO) oceanotronFeature;
        List<MeasureVO> tMeasures = trajectory.getTimeValues().getMeasureVOs();
        // The location and z lists must be at least as long as the time list, because each index
        // taken from the time measures is also used on them; a shorter list throws
        // IndexOutOfBoundsException.
        List<MeasureVO> locationMeasures = trajectory.getLocationValues().getMeasureVOs();
        List<MeasureVO> zMeasures = trajectory.getZValues().getMeasureVOs();
        // Only the times decide the order, and locations and depths follow them.
        List<Integer> dataIndices = sortedIndices(tMeasures);
        List<HorizontalPosition> positions = new ArrayList<HorizontalPosition>();
        List<Double> depths = new ArrayList<Double>();
        List<TimePosition> times = new ArrayList<TimePosition>();
        // For each record the code reads a LonLatPosition location, a Double depth and a DateTime
        // time; a value of another type throws ClassCastException. For indices [1, 0], record 1
        // fills slot 0 of all three lists.
        for (int dataIndex : dataIndices) {
            LonLatPosition location = (LonLatPosition) locationMeasures.get(dataIndex).getValue();
            positions.add(new HorizontalPosition(location.getLongitude(), location.getLatitude()));
            depths.add((Double) zMeasures.get(dataIndex).getValue());
            times.add(new TimePosition(((DateTime) tMeasures.get(dataIndex).getValue()).getMillis()));
        }
        // Member values come from getMemberValues with the same indices, so value i belongs to
        // position i, depth i and time i.
        return new TrajectoryFeature(trajectory.getId(), trajectory.getName(), positions, depths, times,
                getMemberValues(trajectory, dataIndices));
    }
}
