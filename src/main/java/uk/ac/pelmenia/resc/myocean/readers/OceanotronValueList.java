/*
 * Gives a lazily filled list of one member's values from one Oceanotron feature. The first call to
 * size or get reads that member's measures in the order set by a map from list position to measure
 * index, and keeps the result.
 */
package uk.ac.pelmenia.resc.myocean.readers;

import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.ocsml.MeasureVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.ac.pelmenia.resc.edal.util.AbstractBigList;

/**
 * A {@link List} implementation that reads its values lazily from the
 * measures of an Oceanotron feature.
 * 
 * 
 */
public class OceanotronValueList extends AbstractBigList<Float> {
    /**
     * Stays null until the first size or get call fills it.
     */
    private ArrayList<Float> valList = null;
    private AbstractFeature oceanotronFeature;
    private String memberName;
    private Map<Integer, Integer> orderedIndexToDataIndex;

    public OceanotronValueList(AbstractFeature oceanotronFeature, 
                                Map<Integer, Integer> orderedIndexToDataIndex,
                                final String memberName) {
        this.oceanotronFeature = oceanotronFeature;
        this.orderedIndexToDataIndex = orderedIndexToDataIndex;
        this.memberName = memberName;
    }

    public long sizeAsLong() {
        if (valList == null) {
            getValues();
        }
        return valList.size();
    }

    @Override
    public Float get(long index) {
        if (valList == null) {
            getValues();
        }
        // The long index is narrowed to int before lookup.
        return valList.get((int) index);
    }
    
    private void getValues() {
        valList = new ArrayList<Float>();
        List<MeasureVO> valueVOs = this.oceanotronFeature.getMeasures(this.memberName).getMeasureVOs();
        // The list length comes from the index map, not from the number of measures.
        int numberOfMeasurements = this.orderedIndexToDataIndex.size();
        for(int i = 0; i < numberOfMeasurements; i++){
            // Example: with the map 0→1, 1→2, 2→0 and measures 5.0, 3.0, 4.0, the list becomes
            // 3.0, 4.0, 5.0; each measure value must be a Double.
            Float val = new Float((Double) valueVOs.get(this.orderedIndexToDataIndex.get(i)).getValue());
            valList.add(val);
        }
    }
}
