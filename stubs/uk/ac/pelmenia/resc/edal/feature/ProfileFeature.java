// Stand-in for the map server library's profile feature (the library is not to be had).
package uk.ac.pelmenia.resc.edal.feature;

import java.util.List;
import java.util.Map;

import uk.ac.pelmenia.resc.edal.position.HorizontalPosition;
import uk.ac.pelmenia.resc.edal.position.TimePosition;

/**
 * Values at several depths, at one position and one time.
 */
public class ProfileFeature implements Feature {

    private final String id;
    private final String name;
    private final HorizontalPosition position;
    private final TimePosition time;
    private final List<Double> depths;
    private final Map<String, List<Float>> memberValues;

    /**
     * @param depths the depths, in the order of the member values
     */
    public ProfileFeature(String id, String name, HorizontalPosition position, TimePosition time,
            List<Double> depths, Map<String, List<Float>> memberValues) {
        this.id = id;
        this.name = name;
        this.position = position;
        this.time = time;
        this.depths = depths;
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

    public TimePosition getTime() {
        return this.time;
    }

    public List<Double> getDepths() {
        return this.depths;
    }

    @Override
    public Map<String, List<Float>> getMemberValues() {
        return this.memberValues;
    }
}
