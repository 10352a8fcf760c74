package fr.lorlerex.oceanotron.dataset;

import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;

import java.util.List;

/**
 * Definition of a data set read from the configuration: id, name, type, parameters, phenomena,
 * the units of each phenomenon and the data file that holds its measurements.
 */
public class DefineDataSet {

	private String id;
	private String name;
	private String type;
	private String file;
	private String thesaurus;
	private String qualityProtocol;
	private Parameter[] parameter;
	private List<Phenomenon> phenomenons;
	private List<String> units;

	/**
	 * The array and lists are kept as passed, not copied, so later changes by the caller show
	 * through the getters. Units and phenomena are matched by position.
	 */
	public DefineDataSet(String id, String name, String type, String file, String thesaurus,
			String qualityProtocol, Parameter[] parameter, List<Phenomenon> phenomenons, List<String> units) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.file = file;
		this.thesaurus = thesaurus;
		this.qualityProtocol = qualityProtocol;
		this.parameter = parameter;
		this.phenomenons = phenomenons;
		this.units = units;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The data set type, a DataSetType name. */
	public String getType() {
		return type;
	}

	/** The class path resource holding the measurements. */
	public String getFile() {
		return file;
	}

	public String getThesaurus() {
		return thesaurus;
	}

	public String getQualityProtocol() {
		return qualityProtocol;
	}

	/**
	 * This is the array the constructor got, so writes to it change this definition.
	 */
	public Parameter[] getParameter() {
		return parameter;
	}

	public List<Phenomenon> getPhenomenons() {
		return phenomenons;
	}

	/** Units of each phenomenon, in the order of getPhenomenons. */
	public List<String> getUnits() {
		return units;
	}
}
