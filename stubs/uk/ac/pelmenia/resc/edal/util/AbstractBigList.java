// Stand-in for the map server library's AbstractBigList (the library is not to be had).
package uk.ac.pelmenia.resc.edal.util;

import java.util.AbstractList;

/**
 * A read-only {@link java.util.List} read through a long size and a long index.
 *
 * @param <E> the type of the elements
 */
public abstract class AbstractBigList<E> extends AbstractList<E> {

    public abstract long sizeAsLong();

    public abstract E get(long index);

    @Override
    public int size() {
        return (int) sizeAsLong();
    }

    @Override
    public E get(int index) {
        return get((long) index);
    }
}
