/*
 * Holds the short name, vocabulary name and units of one dataset variable; ThreddsCache builds it
 * with the no-argument constructor and the three setters.
 */
package fr.lorlerex.oceanotron.frontdesk.thredds.cache;

public class ThreddsDataSetVariable {

	private String name;
	private String vocabularyName;
	private String units;

	public ThreddsDataSetVariable(String name, String vocabularyName,
			String units) {
		this.name = name;
		this.vocabularyName = vocabularyName;
		this.units = units;
	}

	/**
	 * Leaves all three fields null until the setters are called.
	 */
	public ThreddsDataSetVariable() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVocabularyName() {
		return vocabularyName;
	}

	public void setVocabularyName(String vocabularyName) {
		this.vocabularyName = vocabularyName;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

}
