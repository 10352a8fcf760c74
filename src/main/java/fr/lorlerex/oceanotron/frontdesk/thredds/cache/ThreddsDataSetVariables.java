/*
 * Holds a list of dataset variables together with the vocabulary name that qualifies them. The
 * dataset printer copies both into catalog variable metadata.
 */
package fr.lorlerex.oceanotron.frontdesk.thredds.cache;

import java.util.ArrayList;

public class ThreddsDataSetVariables {
	private ArrayList<ThreddsDataSetVariable> variables;
	private String vocabulary;
	
	public ThreddsDataSetVariables(ArrayList<ThreddsDataSetVariable> variables,
			String vocabulary) {
		this.variables = variables;
		this.vocabulary = vocabulary;
	}
	
	/**
	 * Starts with an empty list so addVariable works at once. The vocabulary stays null until it
	 * is set.
	 */
	public ThreddsDataSetVariables() {
		this.variables = new ArrayList<ThreddsDataSetVariable>();
	}

	public ArrayList<ThreddsDataSetVariable> getVariables() {
		return variables;
	}

	public void setVariables(ArrayList<ThreddsDataSetVariable> variables) {
		this.variables = variables;
	}
	
	public boolean addVariable(ThreddsDataSetVariable e) {
		return this.variables.add(e);
	}

	public String getVocabulary() {
		return vocabulary;
	}

	public void setVocabulary(String vocabulary) {
		this.vocabulary = vocabulary;
	}

}
