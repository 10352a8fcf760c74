/*
 * Holds the description of a feature collection, which the constructor receives all at once and
 * which is read back through getters only. The protected copy constructor lets the data-set and
 * subsetted descriptions wrap an existing one. It hands over the same map and list instances, so
 * both objects share them, and a change made through one object's getter shows in the other.
 * Ranges and reference systems of the axes are keyed by X, Y, Z and T, while oceanic ranges are
 * keyed by a String.
 */
package fr.lorlerex.oceanotron.valueObject.metadata;

import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;
import fr.lorlerex.oceanotron.valueObject.ocsml.RecordMetadataVO;

import java.util.List;
import java.util.Map;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Describes a collection of features of a data set: its data set's description, its number of
 * features, the phenomena and records they hold, and the ranges of what they hold.
 */
public class FeatureCollectionMetadataVO {

	private String dataSetName;
	private String externalDocumentation;
	private String thesaurus;
	private String qualityProtocol;
	/**
	 * Integer rather than int, so it can be null.
	 */
	private Integer numberOfFeatures;
	private Map<String, Phenomenon> phenomenonsAsMap;
	private Map<String, RecordMetadataVO> recordMetadatas;
	/**
	 * Per axis, a min and a max held as Objects: Double bounds, or DateTime bounds for T, so
	 * readers must cast according to the axis.
	 */
	private Map<SpatioTemporalAxisNames, ParameterRangeVO> spatioTemporalParameterRanges;
	private Map<SpatioTemporalAxisNames, CoordinateReferenceSystem> spatioTemporalParameterCRSs;
	private Map<String, ParameterRangeVO> oceanicParameterRanges;
	private List<String> featureMetadatas;

	public FeatureCollectionMetadataVO(String dataSetName, String externalDocumentation, String thesaurus,
			String qualityProtocol, Integer numberOfFeatures, Map<String, Phenomenon> phenomenonsAsMap,
			Map<String, RecordMetadataVO> recordMetadatas,
			Map<SpatioTemporalAxisNames, ParameterRangeVO> spatioTemporalParameterRanges,
			Map<SpatioTemporalAxisNames, CoordinateReferenceSystem> spatioTemporalParameterCRSs,
			Map<String, ParameterRangeVO> oceanicParameterRanges, List<String> featureMetadatas) {
		// Nothing is checked or copied: a null or later-mutated argument is seen as is by every
		// getter and by any copy made from this object.
		this.dataSetName = dataSetName;
		this.externalDocumentation = externalDocumentation;
		this.thesaurus = thesaurus;
		this.qualityProtocol = qualityProtocol;
		this.numberOfFeatures = numberOfFeatures;
		this.phenomenonsAsMap = phenomenonsAsMap;
		this.recordMetadatas = recordMetadatas;
		this.spatioTemporalParameterRanges = spatioTemporalParameterRanges;
		this.spatioTemporalParameterCRSs = spatioTemporalParameterCRSs;
		this.oceanicParameterRanges = oceanicParameterRanges;
		this.featureMetadatas = featureMetadatas;
	}

	/** Copy of another description. */
	protected FeatureCollectionMetadataVO(FeatureCollectionMetadataVO other) {
		// Chains to the full constructor with the other object's references, so no map or list is
		// duplicated.
		this(other.dataSetName, other.externalDocumentation, other.thesaurus, other.qualityProtocol,
				other.numberOfFeatures, other.phenomenonsAsMap, other.recordMetadatas,
				other.spatioTemporalParameterRanges, other.spatioTemporalParameterCRSs,
				other.oceanicParameterRanges, other.featureMetadatas);
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public String getExternalDocumentation() {
		return externalDocumentation;
	}

	public String getThesaurus() {
		return thesaurus;
	}

	public String getQualityProtocol() {
		return qualityProtocol;
	}

	public Integer getNumberOfFeatures() {
		return numberOfFeatures;
	}

	public Map<String, Phenomenon> getPhenomenonsAsMap() {
		return phenomenonsAsMap;
	}

	public Map<String, RecordMetadataVO> getRecordMetadatas() {
		return recordMetadatas;
	}

	public Map<SpatioTemporalAxisNames, ParameterRangeVO> getSpatioTemporalParameterRanges() {
		return spatioTemporalParameterRanges;
	}

	public Map<SpatioTemporalAxisNames, CoordinateReferenceSystem> getSpatioTemporalParameterCRSs() {
		return spatioTemporalParameterCRSs;
	}

	public Map<String, ParameterRangeVO> getOceanicParameterRanges() {
		return oceanicParameterRanges;
	}

	public List<String> getFeatureMetadatas() {
		return featureMetadatas;
	}
}
