// Stand-in for the map server library's point series feature (the library is not to be had).
package uk.ac.pelmenia.resc.edal.feature;

import java.util.List;
import java.util.Map;

import uk.ac.pelmenia.resc.edal.position.HorizontalPosition;
import uk.ac.pelmenia.resc.edal.position.TimePosition;

/**
 * Values at several times, at one position and one depth.
 */
public class PointSeriesFeature implements Feature {

    private final String id;
    private final String name;
    private final HorizontalPosition position;
    private final Double depth;
    private final List<TimePosition> times;
    private final Map<String, List<Float>> memberValues;

    /**
     * @param times the times, in the order of the member values
     */
    public PointSeriesFeature(String id, String name, HorizontalPosition position, Double depth,
            List<TimePosition> times, Map<String, List<Float>> memberValues) {
        this.id = id;
        this.name = name;
        this.position = position;
        this.depth = depth;
        this.times = times;
        this.memberValues = memberValues;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public HorizontalPosition getPosition() {
        return this.position;
    }

    public Double getDepth() {
        return this.depth;
    }

    public List<TimePosition> getTimes() {
        return this.times;
    }

    @Override
    public Map<String, List<Float>> getMemberValues() {
        return this.memberValues;
    }
}
