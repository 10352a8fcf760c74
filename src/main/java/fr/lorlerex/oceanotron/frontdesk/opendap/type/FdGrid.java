/*
 * Gives grid variables the ASCII-output interface without supporting them: read always throws
 * NoSuchVariableException, and both name methods return null.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.type;

import fr.lorlerex.oceanotron.frontdesk.opendap.server.AsciiServerMethods;
import fr.lorlerex.oceanotron.frontdesk.opendap.servlet.OceanotronCEEvaluator;

import java.io.IOException;
import java.io.PrintWriter;

import opendap.dap.NoSuchVariableException;
import opendap.dap.Server.SDGrid;

public class FdGrid extends SDGrid implements AsciiServerMethods {
	public FdGrid() {
		super();
	}
	
	public FdGrid(String n) {
		super(n);
	}

	/**
	 * Any request that reaches a grid's read fails here, before the read flag is raised.
	 */
	public boolean read(String dataset, Object specialO) throws NoSuchVariableException {
		throw new NoSuchVariableException("Grids are not implemented for Oceanotron");

	}

	/**
	 * Callers get null whatever addName or rootName is.
	 */
	public String toASCIIAddRootName(PrintWriter pw, boolean addName,String rootName) {
		return null;
	}
  
	public String toASCIIFlatName(String rootName) {
		return null;
	}
	
	@Override
	public void toASCII(String dataset, OceanotronCEEvaluator ce, Object specialO, PrintWriter pw, boolean addName, String rootName,
			boolean newLine) throws NoSuchVariableException, IOException {
		// TODO: implement
	}

}
