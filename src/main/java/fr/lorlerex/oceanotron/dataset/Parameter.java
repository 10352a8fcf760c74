package fr.lorlerex.oceanotron.dataset;

/**
 * A named parameter of a data set definition, such as EXTERNAL_DOCUMENTATION.
 */
public class Parameter {

	public static final String EXTERNAL_DOCUMENTATION = "EXTERNAL_DOCUMENTATION";

	private String name;
	private String content;

	/**
	 * Neither name nor content is checked, so both may be null.
	 */
	public Parameter(String name, String content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
