// Stand-in for the map server library's Extent (the library is not to be had); only what the
// readers call.
package uk.ac.pelmenia.resc.edal;

/**
 * A range between a low and a high value, both inclusive.
 *
 * @param <T> the type of the bounds
 */
public interface Extent<T> {

    T getLow();

    T getHigh();
}
