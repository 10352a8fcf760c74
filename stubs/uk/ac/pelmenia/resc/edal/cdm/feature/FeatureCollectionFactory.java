// Stand-in for the map server library's FeatureCollectionFactory (the library is not to be had).
package uk.ac.pelmenia.resc.edal.cdm.feature;

import java.io.IOException;

import uk.ac.pelmenia.resc.edal.feature.Feature;
import uk.ac.pelmenia.resc.edal.feature.FeatureCollection;

/**
 * Reads a {@link FeatureCollection} from a location.
 */
public abstract class FeatureCollectionFactory {

    public abstract FeatureCollection<? extends Feature> read(String location, String id, String name)
            throws IOException;
}
