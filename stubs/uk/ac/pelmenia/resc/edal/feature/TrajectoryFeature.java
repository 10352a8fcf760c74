// Stand-in for the map server library's trajectory feature (the library is not to be had).
package uk.ac.pelmenia.resc.edal.feature;

import java.util.List;
import java.util.Map;

import uk.ac.pelmenia.resc.edal.position.HorizontalPosition;
import uk.ac.pelmenia.resc.edal.position.TimePosition;

/**
 * Values along a track, each at its own position, depth and time.
 */
public class TrajectoryFeature extends BaseFeature {

    private final List<HorizontalPosition> positions;
    private final List<Double> depths;
    private final List<TimePosition> times;

    /**
     * @param positions the positions, depths and times, all three in the order of the member values
     */
    public TrajectoryFeature(String id, String name, List<HorizontalPosition> positions,
            List<Double> depths, List<TimePosition> times, Map<String, List<Float>> memberValues) {
        super(id, name, memberValues);
        this.positions = positions;
        this.depths = depths;
        this.times = times;
    }

    public List<HorizontalPosition> getPositions() {
        return this.positions;
    }

    public List<Double> getDepths() {
        return this.depths;
    }

    public List<TimePosition> getTimes() {
        return this.times;
    }
}
