// Stand-in for the map server library's point series feature (the library is not to be had).
package uk.ac.pelmenia.resc.edal.feature;

import java.util.List;
import java.util.Map;

import uk.ac.pelmenia.resc.edal.position.HorizontalPosition;
import uk.ac.pelmenia.resc.edal.position.TimePosition;

/**
 * Values at several times, at one position and one depth.
 */
public class PointSeriesFeature extends BaseFeature {

    private final HorizontalPosition position;
    private final Double depth;
    private final List<TimePosition> times;

    /**
     * @param times the times, in the order of the member values
     */
    public PointSeriesFeature(String id, String name, HorizontalPosition position, Double depth,
            List<TimePosition> times, Map<String, List<Float>> memberValues) {
        super(id, name, memberValues);
        this.position = position;
        this.depth = depth;
        this.times = times;
    }

    public List<TimePosition> getTimes() {
        return this.times;
    }
}
