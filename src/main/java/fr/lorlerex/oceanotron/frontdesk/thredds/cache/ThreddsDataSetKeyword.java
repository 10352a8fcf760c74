package fr.lorlerex.oceanotron.frontdesk.thredds.cache;

/**
 * One keyword of a dataset: its content and the vocabulary it comes from.
 */
public class ThreddsDataSetKeyword {

	/**
	 * Both values are held as given, and either may be null.
	 */
	private String vocabulary;
	private String content;

	public ThreddsDataSetKeyword(String vocabulary, String content) {
		this.vocabulary = vocabulary;
		this.content = content;
	}

	public String getVocabulary() {
		return vocabulary;
	}

	public String getContent() {
		return content;
	}

}
