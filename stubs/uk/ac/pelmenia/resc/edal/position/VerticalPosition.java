// Stand-in for the map server library's VerticalPosition (the library is not to be had); the
// readers only name the type.
package uk.ac.pelmenia.resc.edal.position;

/**
 * A position on a vertical axis.
 */
public interface VerticalPosition {
}
