// Stand-in for the map server library's Phenomenon (the library is not to be had).
package uk.ac.pelmenia.resc.edal;

/**
 * The phenomenon a member measures, by its standard name (e.g. "sea_water_temperature").
 */
public class Phenomenon {

    private final String standardName;

    public Phenomenon(String standardName) {
        this.standardName = standardName;
    }
}
