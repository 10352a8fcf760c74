package uk.ac.pelmenia.resc.myocean.readers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import uk.ac.pelmenia.resc.edal.cdm.feature.FeatureCollectionFactory;
import uk.ac.pelmenia.resc.edal.feature.Feature;
import uk.ac.pelmenia.resc.edal.feature.FeatureCollection;

/**
 * Version of {@link FeatureCollectionFactory} which uses a map of IDs to 
 * {@link OceanotronFeatureCollection}s.
 * 
 */
public class OceanotronFeatureCollectionFactory extends FeatureCollectionFactory {

    /**
     * Registration replaces any collection that already has the same ID. This shared static map is
     * not synchronised.
     */
    protected static Map<String, OceanotronFeatureCollection<? extends Feature>> featureCollections;
    
    /* Make sure that the featureCollections are initialised as a non-null map */
    static {
        featureCollections = new HashMap<String, OceanotronFeatureCollection<? extends Feature>>();
    }
    
    /**
     * Register a {@link OceanotronFeatureCollection} under its own ID
     * 
     * @param featureCollection
     *            The {@link OceanotronFeatureCollection} to add
     */
    public static void registerFeatureCollection(OceanotronFeatureCollection<?> featureCollection) {
        featureCollections.put(featureCollection.getId(), featureCollection);
    }
    
    /**
     * Remove all present {@link OceanotronFeatureCollection}s from the factory.
     */
    public static void unregisterAllFeatureCollections() {
        featureCollections.clear();
    }
    
    /**
     * Ignore {@code location}
     */
    @Override
    public FeatureCollection<? extends Feature> read(String location, String id, String name)
            throws IOException {

        // Returns null when no collection has been registered under this ID.
        return featureCollections.get(id);
    }
}
