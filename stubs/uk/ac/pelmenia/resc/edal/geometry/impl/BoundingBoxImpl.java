// Stand-in for the map server library's BoundingBoxImpl (the library is not to be had).
package uk.ac.pelmenia.resc.edal.geometry.impl;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

import uk.ac.pelmenia.resc.edal.geometry.BoundingBox;

/**
 * A {@link BoundingBox} given by its corners in a CRS.
 */
public class BoundingBoxImpl implements BoundingBox {

    private final double minX;
    private final double minY;
    private final double maxX;
    private final double maxY;
    private final CoordinateReferenceSystem crs;

    public BoundingBoxImpl(double minX, double minY, double maxX, double maxY,
            CoordinateReferenceSystem crs) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.crs = crs;
    }

    @Override
    public double getMinX() {
        return this.minX;
    }

    @Override
    public double getMaxX() {
        return this.maxX;
    }

    @Override
    public double getMinY() {
        return this.minY;
    }

    @Override
    public double getMaxY() {
        return this.maxY;
    }
}
