package fr.lorlerex.oceanotron.valueObject.csml;

import fr.lorlerex.oceanotron.valueObject.ocsml.RecordVO;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A feature of a data set: its identification, its phenomena and their records (both keyed by
 * standard name) and its optional metadata. Subclasses add the axes of each feature type.
 */
public abstract class AbstractFeature {

	private String id;
	private String name;
	private String description;
	private String platformCode;
	/**
	 * LinkedHashMaps keep insertion order, so phenomena and records come out in the order they
	 * were added.
	 */
	private Map<String, Phenomenon> phenomenons = new LinkedHashMap<String, Phenomenon>();
	private Map<String, RecordVO> recordVOs = new LinkedHashMap<String, RecordVO>();
	private Map<String, Object> optionalMetadataMap = new LinkedHashMap<String, Object>();

	protected AbstractFeature(String id, String name, String description, String platformCode) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.platformCode = platformCode;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getPlatformCode() {
		return platformCode;
	}

	public Map<String, Phenomenon> getPhenomenonsAsMap() {
		return phenomenons;
	}

	public Map<String, RecordVO> getRecordVOs() {
		return recordVOs;
	}

	public Map<String, Object> getOptionalMetadataMap() {
		return optionalMetadataMap;
	}

	/**
	 * @param member the short name, or the standard name, of a phenomenon
	 * @return the record of its measures, null for an unknown member
	 */
	public RecordVO getMeasures(String member) {
		// Phenomena are tried in insertion order and the first whose short or standard name
		// matches wins.
		for (Phenomenon phenomenon : phenomenons.values()) {
			if (phenomenon.getShortName().equals(member) || phenomenon.getStandardName().equals(member)) {
				// Records are keyed by standard name even when the member matched the short name.
				return recordVOs.get(phenomenon.getStandardName());
			}
		}
		return null;
	}

	/**
	 * Adds a phenomenon and the record of its measures.
	 */
	public void addRecord(Phenomenon phenomenon, RecordVO record) {
		// Both maps use the standard name as key, so a phenomenon with a standard name already
		// present replaces the earlier phenomenon and its record together.
		phenomenons.put(phenomenon.getStandardName(), phenomenon);
		recordVOs.put(phenomenon.getStandardName(), record);
	}
}
