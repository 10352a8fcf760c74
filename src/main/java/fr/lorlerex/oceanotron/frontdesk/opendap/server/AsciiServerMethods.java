/*
 * Declares, beside the DAP server variable methods, ASCII output for a variable: writing a value
 * to a PrintWriter under an OceanotronCEEvaluator, plus two helpers that build the name printed
 * for it.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.server;

import fr.lorlerex.oceanotron.frontdesk.opendap.servlet.OceanotronCEEvaluator;

import java.io.IOException;
import java.io.PrintWriter;

import opendap.dap.NoSuchVariableException;
import opendap.dap.Server.ServerMethods;

/**
 * The Interface AsciiServerMethods.
 */
public interface AsciiServerMethods extends ServerMethods {

	void toASCII(String varName, OceanotronCEEvaluator evaluator, Object dataValue,
			PrintWriter os, boolean throwAway, String addRootName,
			boolean flatName) throws NoSuchVariableException, IOException;

	String toASCIIAddRootName(PrintWriter os, boolean addRootName,
			String variableName);

	String toASCIIFlatName(String variableName);

}
