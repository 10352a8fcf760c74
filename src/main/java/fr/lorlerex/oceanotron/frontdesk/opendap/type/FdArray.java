/*
 * Loads a one-dimensional DAP array of 32- or 64-bit floats from the server manager passed to
 * read, with one element for each position of the first dimension. The server returns a list whose
 * entries are parsed from their text form, and a list that is too short is padded with NaN. Array
 * types other than the two float vectors are rejected.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.type;

import fr.lorlerex.oceanotron.frontdesk.opendap.server.AsciiServerMethods;
import fr.lorlerex.oceanotron.frontdesk.opendap.server.OceanotronServerManager;
import fr.lorlerex.oceanotron.frontdesk.opendap.servlet.OceanotronCEEvaluator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import opendap.dap.Float32PrimitiveVector;
import opendap.dap.Float64PrimitiveVector;
import opendap.dap.NoSuchVariableException;
import opendap.dap.PrimitiveVector;
import opendap.dap.Server.SDArray;

public class FdArray extends SDArray implements AsciiServerMethods {

	PrimitiveVector vect;
	OceanotronServerManager server;
	List<Object> values;
	Number val;

	public FdArray() {
		super();
	}
	
	public FdArray(String n) {
		super(n);
	}

	@SuppressWarnings("unchecked")
	public boolean read(String dataset, Object specialO) throws NoSuchVariableException {
		vect = getPrimitiveVector();
        
		if (specialO instanceof OceanotronServerManager) {
			server = (OceanotronServerManager)specialO;
			values = (List<Object>)server.getValue(getName(), getLongName());
        
			if (values == null) values = new ArrayList<Object>();
			// Only the first dimension sets the vector length, so list entries past that length
			// are never read.
			vect.setLength(getFirstDimension().getSize());
			
			// Pad missing values with NaN up to the array length
			while (values.size() < vect.getLength()) values.add(Double.NaN);
			// The padding above makes get(i) succeed: with a dimension of 5 and 3 returned values,
			// positions 3 and 4 become NaN, which both float parsers accept as the text "NaN".
			for (int i = 0; i < vect.getLength(); i++) {
				if (vect instanceof Float32PrimitiveVector) {
					val = Float.valueOf(values.get(i).toString());
					((Float32PrimitiveVector)vect).setValue(i, val.floatValue());
				}
				else if (vect instanceof Float64PrimitiveVector) {
					val = Double.valueOf(values.get(i).toString());
					((Float64PrimitiveVector)vect).setValue(i, val.doubleValue());
				}
				else {
					// This is thrown on the first element, so a zero-length array of another type
					// reads without error.
					throw new NoSuchVariableException("Array type not implemented for Oceanotron");
				}
			}

		}
		// The array is marked read even when specialO is not a server manager, and the vector then
		// stays unfilled.
		setRead(true);
		return false;    
	}

	public String toASCIIAddRootName(PrintWriter pw, boolean addName,String rootName) {
		return null;
	}
  
	public String toASCIIFlatName(String rootName) {
		return null;
	}
	
	public void toASCII(String dataset, OceanotronCEEvaluator ce, Object specialO, PrintWriter pw, boolean addName, String rootName,
			boolean newLine) throws NoSuchVariableException, IOException {
		// TODO: implement
	}

}
