// Stand-in for the map server library's profile feature (the library is not to be had).
package uk.ac.pelmenia.resc.edal.feature;

import java.util.List;
import java.util.Map;

import uk.ac.pelmenia.resc.edal.position.HorizontalPosition;
import uk.ac.pelmenia.resc.edal.position.TimePosition;

/**
 * Values at several depths, at one position and one time.
 */
public class ProfileFeature extends BaseFeature {

    private final HorizontalPosition position;
    private final TimePosition time;
    private final List<Double> depths;

    /**
     * @param depths the depths, in the order of the member values
     */
    public ProfileFeature(String id, String name, HorizontalPosition position, TimePosition time,
            List<Double> depths, Map<String, List<Float>> memberValues) {
        super(id, name, memberValues);
        this.position = position;
        this.time = time;
        this.depths = depths;
    }

    public List<Double> getDepths() {
        return this.depths;
    }
}
