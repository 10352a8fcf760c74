// Stand-in for the map server library's BoundingBox (the library is not to be had); only what the
// readers call.
package uk.ac.pelmenia.resc.edal.geometry;

/**
 * A horizontal box, x for longitude and y for latitude.
 */
public interface BoundingBox {

    double getMinX();

    double getMaxX();

    double getMinY();

    double getMaxY();
}
