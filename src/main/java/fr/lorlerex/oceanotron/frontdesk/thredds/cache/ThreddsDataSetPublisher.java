package fr.lorlerex.oceanotron.frontdesk.thredds.cache;

/**
 * Publisher of a dataset: the contact name and email of the configuration.
 */
public class ThreddsDataSetPublisher {

	/**
	 * Both values are held as given, and either may be null.
	 */
	private String name;
	private String email;

	public ThreddsDataSetPublisher(String name, String email) {
		this.name = name;
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

}
