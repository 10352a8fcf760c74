package fr.lorlerex.oceanotron.frontdesk.thredds.cache;

/**
 * Documentation link of a dataset, from its EXTERNAL_DOCUMENTATION parameter (a URL). The URL is
 * both the href and the title of the link.
 */
public class ThreddsDataSetDocumentation {

	/**
	 * Held as given. A null doc gives a null href and a null title.
	 */
	private String doc;

	public ThreddsDataSetDocumentation(String doc) {
		this.doc = doc;
	}

	public String getHref() {
		return doc;
	}

	public String getTitle() {
		return doc;
	}

}
