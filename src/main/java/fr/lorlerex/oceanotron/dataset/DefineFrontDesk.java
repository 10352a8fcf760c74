package fr.lorlerex.oceanotron.dataset;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Definition of a front desk read from the configuration: its id, name and published data sets.
 */
public class DefineFrontDesk {

	private String id;
	private String name;
	private PublishedDataSet[] publishedDataSet;

	/**
	 * The array is kept as passed, not copied.
	 */
	public DefineFrontDesk(String id, String name, PublishedDataSet[] publishedDataSet) {
		this.id = id;
		this.name = name;
		this.publishedDataSet = publishedDataSet;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public PublishedDataSet[] getPublishedDataSet() {
		return publishedDataSet;
	}

	/**
	 * Walks the array the constructor got. A null array throws NullPointerException here.
	 */
	public Enumeration<PublishedDataSet> enumeratePublishedDataSet() {
		return Collections.enumeration(Arrays.asList(publishedDataSet));
	}
}
