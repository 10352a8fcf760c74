// Stand-in for the map server library's Feature (the library is not to be had).
package uk.ac.pelmenia.resc.edal.feature;

import java.util.List;
import java.util.Map;

/**
 * A feature: an id, a name and the values of its members.
 */
public interface Feature {

    String getId();

    String getName();

    /** @return member name (e.g. "TEMP") to its values, in the order of the feature's axis */
    Map<String, List<Float>> getMemberValues();
}
