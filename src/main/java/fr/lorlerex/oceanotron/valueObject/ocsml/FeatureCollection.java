package fr.lorlerex.oceanotron.valueObject.ocsml;

import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered collection of features, read once from the first to the last.
 */
public class FeatureCollection {

	private List<AbstractFeature> features = new ArrayList<AbstractFeature>();
	/**
	 * Index of the next feature; it only grows, so a collection can be read only once.
	 */
	private int next = 0;

	public void addFeature(AbstractFeature feature) {
		features.add(feature);
	}

	public boolean hasNextFeature() {
		return next < features.size();
	}

	public AbstractFeature getNextFeature() {
		// Past the last feature this throws IndexOutOfBoundsException, so check hasNextFeature
		// first.
		return features.get(next++);
	}
}
