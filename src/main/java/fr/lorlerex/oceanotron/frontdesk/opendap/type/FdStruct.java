package fr.lorlerex.oceanotron.frontdesk.opendap.type;

import fr.lorlerex.oceanotron.frontdesk.opendap.server.AsciiServerMethods;
import fr.lorlerex.oceanotron.frontdesk.opendap.servlet.OceanotronCEEvaluator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import opendap.dap.NoSuchVariableException;
import opendap.dap.Server.SDStructure;
import opendap.dap.Server.ServerMethods;

/**
 * Structure whose projected members are filled from the OceanotronServerManager. Its read flag is
 * passed down to its members, so that clearing it before the next feature makes them read again.
 */
public class FdStruct extends SDStructure implements AsciiServerMethods {

	public FdStruct() {
		super();
	}

	public FdStruct(String n) {
		super(n);
	}

	/**
	 * Nothing to read at the structure level: each member reads its own value when serialized.
	 */
	public boolean read(String dataset, Object specialO) {
		// Always false. Members read themselves when serialized.
		return(false);
	}

	/**
	 * Sets the flag of the structure and of all its members, nested structures included.
	 */
	public void setRead(boolean state) {
		// A nested FdStruct passes the flag on through its own setRead.
		super.setRead(state);
		// Members must be ServerMethods.
		Enumeration<?> e = getVariables();
		while (e.hasMoreElements())
			((ServerMethods) e.nextElement()).setRead(state);
	}

	public void toASCII(String dataset, OceanotronCEEvaluator ce, Object specialO, PrintWriter pw, boolean addName, String rootName,
			boolean newLine) throws NoSuchVariableException, IOException {
		// Members are printed one a line, named "rootName.structure.member" when addName is set.
		String name = toASCIIFlatName(rootName);
		Enumeration<?> e = getVariables();
		while (e.hasMoreElements()) {
			Object var = e.nextElement();
			// Members that are not projected are neither printed nor read.
			if (((ServerMethods) var).isProject())
				((AsciiServerMethods) var).toASCII(dataset, ce, specialO, pw, addName, name, true);
		}
	}

	public String toASCIIAddRootName(PrintWriter pw, boolean addName,String rootName) {
		if(addName) {
			rootName = toASCIIFlatName(rootName);
			pw.print(rootName);
		}
		return(rootName);
	}

	public String toASCIIFlatName(String rootName) {
		String s;

		// rootName "prof" and name "meta" give "prof.meta"; a null rootName gives "meta".
		if(rootName != null)
			s=rootName+"."+getName();
		else
			s=getName();
		return(s);
	}

}
