package fr.lorlerex.oceanotron.frontdesk.thredds.cache;

import fr.lorlerex.oceanotron.dataset.DefineDataSet;
import fr.lorlerex.oceanotron.dataset.DefineFrontDesk;
import fr.lorlerex.oceanotron.dataset.PublishedDataSet;
import fr.lorlerex.oceanotron.valueObject.metadata.DataSetFeatureCollectionMetadataVO;

import java.util.ArrayList;

/**
 * THREDDS view of one dataset, filled in by ThreddsCache. The frontdesks and keywords lists are
 * never null after construction; the other fields stay null until set.
 */
public class ThreddsDataSet {

	/** Dataset definition **/
	private DefineDataSet defineDataSet;
	/** Dataset published information **/
	private PublishedDataSet publishedDataSet = null;
	/**
	 * List of frontdesk in wich the dataset is define
	 **/
	private ArrayList<DefineFrontDesk> frontdesks;
	/** Dataset Metadata **/
	private DataSetFeatureCollectionMetadataVO dataSetMetadata;

	private ThreddsDataSetDocumentation documentation = null;
	private ArrayList<ThreddsDataSetKeyword> keywords;
	private ThreddsDataSetPublisher publisher;
	private ThreddsDataSetGeospacialCoverage geospacialCoverage;
	private ThreddsDataSetTimeCoverage timeCoverage;
	private ThreddsDataSetVariables variables;

	public ThreddsDataSet() {
		this.frontdesks = new ArrayList<DefineFrontDesk>();
		this.keywords = new ArrayList<ThreddsDataSetKeyword>();
	}

	/** Add a keyword to the initialized ArrayList. **/
	public boolean addKeyword(ThreddsDataSetKeyword e) {
		return keywords.add(e);
	}

	/**
	 * Return an ArrayList containing all the keywords associated to this
	 * dataset.
	 **/
	public ArrayList<ThreddsDataSetKeyword> getKeywords() {
		// Returns the live list, not a copy.
		return keywords;
	}

	/**
	 * Set an ArrayList containing all the keywords associated to this dataset.
	 **/
	public void setKeywords(ArrayList<ThreddsDataSetKeyword> keywords) {
		// Passing null here makes addKeyword throw.
		this.keywords = keywords;
	}

	/** Return documentation **/
	public ThreddsDataSetDocumentation getDocumentation() {
		return documentation;
	}

	/** Set documentation **/
	public void setDocumentation(ThreddsDataSetDocumentation documentation) {
		this.documentation = documentation;
	}

	/** Get dataset definition **/
	public DefineDataSet getDefineDataSet() {
		return defineDataSet;
	}

	/**
	 * Set dataset definition
	 * 
	 * @param defineDataSet
	 *            dataset definition
	 **/
	public void setDefineDataSet(DefineDataSet defineDataSet) {
		this.defineDataSet = defineDataSet;
	}

	/** Get dataset published information **/
	public PublishedDataSet getPublishedDataSet() {
		return publishedDataSet;
	}

	/**
	 * Set dataset published information
	 * 
	 * @param publishedDataSet
	 *            dataset published information
	 **/
	public void setPublishedDataSet(PublishedDataSet publishedDataSet) {
		this.publishedDataSet = publishedDataSet;
	}

	/** Get list of frontdesk in wich the dataset is define **/
	public ArrayList<DefineFrontDesk> getFrontdesks() {
		// Returns the live list. It may hold the same front desk more than once.
		return frontdesks;
	}

	/**
	 * Set list of frontdesk in wich the dataset is define
	 * 
	 * @param frontdesks
	 *            list of frontdesk in wich the dataset is define
	 **/
	public void setFrontdesks(ArrayList<DefineFrontDesk> frontdesks) {
		// Passing null here makes addFrontDesk throw.
		this.frontdesks = frontdesks;
	}

	/** Add a frontdesk to the ArrayList. **/
	public boolean addFrontDesk(DefineFrontDesk e) {
		return frontdesks.add(e);
	}

	public DataSetFeatureCollectionMetadataVO getDataSetMetadata() {
		return dataSetMetadata;
	}

	public void setDataSetMetadata(
			DataSetFeatureCollectionMetadataVO dataSetMetadata) {
		this.dataSetMetadata = dataSetMetadata;
	}

	public ThreddsDataSetPublisher getPublisher() {
		return publisher;
	}

	public void setPublisher(ThreddsDataSetPublisher publisher) {
		this.publisher = publisher;
	}

	public ThreddsDataSetGeospacialCoverage getGeospacialCoverage() {
		return geospacialCoverage;
	}

	public void setGeospacialCoverage(
			ThreddsDataSetGeospacialCoverage geospacialCoverage) {
		this.geospacialCoverage = geospacialCoverage;
	}

	public ThreddsDataSetTimeCoverage getTimeCoverage() {
		return timeCoverage;
	}

	public void setTimeCoverage(ThreddsDataSetTimeCoverage timeCoverage) {
		this.timeCoverage = timeCoverage;
	}

	public ThreddsDataSetVariables getVariables() {
		return variables;
	}

	public void setVariables(ThreddsDataSetVariables variables) {
		this.variables = variables;
	}

}
