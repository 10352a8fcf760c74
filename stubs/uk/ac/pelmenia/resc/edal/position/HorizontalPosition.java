// Stand-in for the map server library's HorizontalPosition (the library is not to be had).
package uk.ac.pelmenia.resc.edal.position;

/**
 * A longitude (x) and latitude (y) in degrees.
 */
public class HorizontalPosition {

    private final double x;
    private final double y;

    public HorizontalPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }
}
