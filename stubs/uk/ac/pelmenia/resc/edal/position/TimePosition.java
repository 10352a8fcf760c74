// Stand-in for the map server library's TimePosition (the library is not to be had).
package uk.ac.pelmenia.resc.edal.position;

/**
 * An instant in time.
 */
public class TimePosition {

    private final long value;

    /** @param value milliseconds since 1970-01-01T00:00:00Z */
    public TimePosition(long value) {
        this.value = value;
    }

    /** @return milliseconds since 1970-01-01T00:00:00Z */
    public long getValue() {
        return this.value;
    }
}
