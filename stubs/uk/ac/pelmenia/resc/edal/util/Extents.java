// Stand-in for the map server library's Extents (the library is not to be had); only what the
// readers call.
package uk.ac.pelmenia.resc.edal.util;

import uk.ac.pelmenia.resc.edal.Extent;

/**
 * Builds {@link Extent}s.
 */
public final class Extents {

    private Extents() {
    }

    public static <T> Extent<T> newExtent(final T low, final T high) {
        return new Extent<T>() {
            @Override
            public T getLow() {
                return low;
            }

            @Override
            public T getHigh() {
                return high;
            }
        };
    }

    /** An extent whose bounds are both null. */
    public static <T> Extent<T> emptyExtent(Class<T> clazz) {
        return newExtent(null, null);
    }
}
