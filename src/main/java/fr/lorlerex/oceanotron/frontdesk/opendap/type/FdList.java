/*
 * Gives list variables the ASCII-output interface without supporting them: read always throws
 * NoSuchVariableException, toASCII writes nothing, and both name methods return null.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.type;

import fr.lorlerex.oceanotron.frontdesk.opendap.server.AsciiServerMethods;
import fr.lorlerex.oceanotron.frontdesk.opendap.servlet.OceanotronCEEvaluator;

import java.io.IOException;
import java.io.PrintWriter;

import opendap.dap.NoSuchVariableException;
import opendap.dap.Server.SDList;

public class FdList extends SDList implements AsciiServerMethods {
	public FdList() {
		super();
	}

	public FdList(String n) {
		super(n);
	}

	/**
	 * Any request that reaches a list's read fails here, before a value could be set or the read
	 * flag raised.
	 */
	public boolean read(String dataset, Object specialO) throws NoSuchVariableException {
		throw new NoSuchVariableException("Lists are not implemented for Oceanotron");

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
		
	}

}
