// Stand-in for the map server library's FeatureCollection (the library is not to be had); only the
// methods that the readers override.
package uk.ac.pelmenia.resc.edal.feature;

import java.util.Collection;
import java.util.Set;

import uk.ac.pelmenia.resc.edal.Extent;
import uk.ac.pelmenia.resc.edal.geometry.BoundingBox;
import uk.ac.pelmenia.resc.edal.position.TimePosition;
import uk.ac.pelmenia.resc.edal.position.VerticalPosition;

/**
 * A set of features that can be searched by id and by a horizontal, vertical and time range.
 *
 * @param <F> the type of {@link Feature}
 */
public interface FeatureCollection<F extends Feature> {

    String getId();

    String getName();

    /** @return the feature, or null if there is none with this id */
    F getFeatureById(String id);

    Collection<F> getFeatures();

    Set<String> getMemberIdsInCollection();

    /**
     * A null range does not constrain its axis; null member names stand for all members.
     */
    Collection<? extends F> findFeatures(BoundingBox boundingBox, Extent<Double> zRange,
            Extent<TimePosition> tRange, Set<String> memberNames);

    BoundingBox getCollectionBoundingBox();

    Extent<VerticalPosition> getCollectionVerticalExtent();

    Extent<TimePosition> getCollectionTimeExtent();
}
