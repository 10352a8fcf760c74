// Stand-in for the map server library's features (the library is not to be had): what the
// profile, point series and trajectory features share.
package uk.ac.pelmenia.resc.edal.feature;

import java.util.List;
import java.util.Map;

/**
 * A feature's id, name and member values.
 */
public abstract class BaseFeature implements Feature {

    private final String id;
    private final String name;
    private final Map<String, List<Float>> memberValues;

    protected BaseFeature(String id, String name, Map<String, List<Float>> memberValues) {
        this.id = id;
        this.name = name;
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

    @Override
    public Map<String, List<Float>> getMemberValues() {
        return this.memberValues;
    }
}
