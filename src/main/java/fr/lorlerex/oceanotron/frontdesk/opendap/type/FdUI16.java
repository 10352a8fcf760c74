/*
 * Fills a DAP unsigned 16-bit variable for each row from the server manager's value for its name
 * and long name, or else from the DAS missing_value under its long name. The number is parsed as
 * an int and narrowed to a short, so values above 32767 are stored as negatives and turned back by
 * masking when printed as text. As in FdString, read caches the value under the read flag that
 * serialize and toASCII check.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.type;

import fr.lorlerex.oceanotron.frontdesk.opendap.server.AbstractServerManager;
import fr.lorlerex.oceanotron.frontdesk.opendap.server.AsciiServerMethods;
import fr.lorlerex.oceanotron.frontdesk.opendap.server.OceanotronServerManager;
import fr.lorlerex.oceanotron.frontdesk.opendap.servlet.OceanotronCEEvaluator;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import opendap.dap.Attribute;
import opendap.dap.AttributeTable;
import opendap.dap.DAS;
import opendap.dap.NoSuchAttributeException;
import opendap.dap.Server.CEEvaluator;
import opendap.dap.Server.SDUInt16;

/**
 * Unsigned 16-bit counterpart of {@link FdI16}: the value travels in a short, read from 0..65535.
 */
public class FdUI16 extends SDUInt16 implements AsciiServerMethods {
	private DAS das = null;
	private Short val = null;
	private OceanotronServerManager server;
	private Object o;
	private Enumeration<?> eAttr;
	private Attribute attr;

	public FdUI16() {
		super();
	}

	public FdUI16(String n) {
		super(n);  
	}

	public boolean read(String dataset, Object specialO) throws IOException
	{
		// Reset so that a row with no value falls back to the default instead of keeping the
		// previous row's value.
		val = null;
		
		if (das == null) {
			// specialO must be an AbstractServerManager here even when it is not an
			// OceanotronServerManager, or the cast fails.
			das = ((AbstractServerManager)specialO).getDAS();
		}
		
		if (specialO instanceof OceanotronServerManager) 
		{
			server = (OceanotronServerManager)specialO;
			// Text that is not a number makes Double.valueOf throw NumberFormatException out of
			// read.
			o = server.getValue(getName(), getLongName());
			// A value is kept only if it is non-null, not a single space, and not NaN. It must
			// also be a whole number, because Integer.valueOf throws on "1.0".
			if (o != null && !" ".equals(o.toString()) && !Double.valueOf(o.toString()).isNaN()) 
				val = Integer.valueOf(o.toString()).shortValue();
		}
		if(val == null) {
			val = getDefaultValue();
		}

		setValue(val);
		// Until the flag is cleared, serialize and toASCII reuse this value, and read always
		// returns false.
		setRead(true);
		return(false);
	}
    
	public void serialize(String dataset, DataOutputStream sink, CEEvaluator ce,
			Object specialO) throws IOException {
		if(!isRead()) read(dataset, specialO);
		externalize(sink);
	}


	public void toASCII(String dataset, OceanotronCEEvaluator ce, Object specialO, PrintWriter pw, boolean addName, String rootName,
			boolean newLine) throws IOException {
		if(!isRead()) read(dataset, specialO);
		rootName = toASCIIAddRootName(pw, addName, rootName);
        
		if(addName) pw.print(", ");
        
		// The mask undoes the narrowing: a stored -25536, read from "40000", prints as 40000.
		pw.print(Integer.toString(this.getValue() & 0xFFFF));
		if(newLine) pw.print("\n");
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

		if(rootName != null)
			s=rootName+"."+getName();
		else
			s=getName();
		return(s);
	}

	protected short getDefaultValue() throws IOException
	{
		// This fixed value is returned when missing_value has no values or the lookup throws
		// NoSuchAttributeException.
		val = (short)27009;

		try {
			AttributeTable attrTable = das.getAttributeTable(getLongName());
			// A missing attribute table or a missing missing_value makes read fail with
			// IOException.
			if (attrTable == null) throw new IOException("No attribute found for " +this.getLongName());
			attr = attrTable.getAttribute("missing_value");
			if (attr == null) throw new IOException("No field \"missing_value\" found in DAS file");
    			
			eAttr = attr.getValues();
			// If missing_value has several values, the last one wins. Each value must parse as an
			// integer.
			while (eAttr.hasMoreElements())
				val = Integer.valueOf((String)eAttr.nextElement()).shortValue();
    
		} catch (NoSuchAttributeException e) {
			e.printStackTrace();
		}
		return val;
	}

}
