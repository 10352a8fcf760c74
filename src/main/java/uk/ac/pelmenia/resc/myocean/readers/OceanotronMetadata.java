/*
 * Holds the unit, phenomenon and scale range of one member, and the collection looks these up by
 * member ID.
 */
package uk.ac.pelmenia.resc.myocean.readers;

import uk.ac.pelmenia.resc.edal.Extent;
import uk.ac.pelmenia.resc.edal.Phenomenon;
import uk.ac.pelmenia.resc.edal.Unit;
import uk.ac.pelmenia.resc.edal.util.Extents;

public class OceanotronMetadata {
    
    private Unit unit;
    private Phenomenon phenomenon;
    private Extent<Float> scaleRange;
    
    public OceanotronMetadata(Unit unit, Phenomenon phenomenon, float scaleMin, float scaleMax) {
        this.unit = unit;
        this.phenomenon = phenomenon;
        // The range is built once from the two floats passed in.
        this.scaleRange = Extents.newExtent(scaleMin, scaleMax);
    }

    public Unit getUnit() {
        return this.unit;
    }

    public Phenomenon getPhenomenon() {
        return this.phenomenon;
    }

    public Extent<Float> getScaleRange() {
        return this.scaleRange;
    }

}
