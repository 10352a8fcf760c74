package fr.lorlerex.oceanotron.valueObject.csml;

/**
 * A measured phenomenon: its standard name (vocabulary term), short name and description.
 */
public class Phenomenon {

	/**
	 * The standard name is the key under which a feature stores this phenomenon and its record.
	 */
	private String standardName;
	private String shortName;
	private String description;

	public Phenomenon(String standardName, String shortName, String description) {
		this.standardName = standardName;
		this.shortName = shortName;
		this.description = description;
	}

	public String getStandardName() {
		return standardName;
	}

	public String getShortName() {
		return shortName;
	}

	public String getDescription() {
		return description;
	}
}
