// Stand-in for the map server library's Unit (the library is not to be had).
package uk.ac.pelmenia.resc.edal;

/**
 * The unit of a member, by its name (e.g. "degree_Celsius").
 */
public class Unit {

    private final String unitString;

    public Unit(String unitString) {
        this.unitString = unitString;
    }
}
