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
import opendap.dap.Server.SDUInt32;

/**
 * Unsigned 32-bit counterpart of {@link FdI32}: the value travels in an int, read from 0..4294967295.
 */
public class FdUI32 extends SDUInt32 implements AsciiServerMethods {
	private DAS das = null;
	private Integer val = null;
	private OceanotronServerManager server;
	private Object o;
	private AttributeTable attrTable;
	private Attribute attr;
	private Enumeration<?> eAttr;

	public FdUI32() {
		super();
	}

	public FdUI32(String n) {
		super(n);  
	}

	public boolean read(String dataset, Object specialO) throws IOException
	{
		// Reset first, so a value from an earlier read never carries over when this read finds
		// none.
		val = null;

		// The DAS is fetched on the first read only, and later reads reuse it. On that first read
		// specialO must be an AbstractServerManager.
		if (das == null) {
			das = ((AbstractServerManager)specialO).getDAS();
		}

		// Only an OceanotronServerManager supplies values. Any other manager leaves val null, and
		// the DAS default is used.
		if (specialO instanceof OceanotronServerManager) 
		{
			server = (OceanotronServerManager)specialO;

			//Get the data !
			o = server.getValue(getName(), getLongName());

			// A value is kept only if it is non-null, not a single space, and not NaN. It must
			// also be a whole number, because Long.valueOf throws on "1.0".
			if (o != null && !" ".equals(o.toString()) && !Double.valueOf(o.toString()).isNaN())
				val = Long.valueOf(o.toString()).intValue();
		}

		if(val == null) {
			val = getDefaultValue();
		}

		// intValue keeps the low 32 bits, so 4294967295 is stored as -1; toASCII prints it back as
		// 4294967295.
		setValue(val.intValue());
		setRead(true);
		return(false);
	}
    
	/* 
	 * The value is serialized as a signed Int32, following the Java implementations.
	 */
	public void serialize(String dataset, DataOutputStream sink, CEEvaluator ce,
			Object specialO) throws IOException {
		// Reads lazily, so a variable that was already read is sent with its current value.
		if(!isRead()) read(dataset, specialO);
		externalize(sink);
	}


	public void toASCII(String dataset, OceanotronCEEvaluator ce, Object specialO, PrintWriter pw, boolean addName, String rootName,
			boolean newLine) throws IOException {
    	
		if(!isRead()) read(dataset, specialO);
		// With addName, rootName "prof" and name "count", the output is "prof.count, 7".
		rootName = toASCIIAddRootName(pw, addName, rootName);

		if(addName) pw.print(", ");

		// Masking with 0xFFFFFFFFL reads the stored int as unsigned. For example, -1 prints as
		// 4294967295.
		pw.print(Long.toString(this.getValue() & 0xFFFFFFFFL));
    	
		if(newLine) pw.print("\n");
	}


	/**
	 * Prints the joined name only when addName is set, and returns it. Otherwise rootName comes
	 * back unchanged.
	 */
	public String toASCIIAddRootName(PrintWriter pw, boolean addName,String rootName) {
		if(addName) {
			rootName = toASCIIFlatName(rootName);
			pw.print(rootName);
		}
		return(rootName);
	}


	public String toASCIIFlatName(String rootName) {
		String s;

		// A null rootName gives the bare name.
		if(rootName != null)
			s=rootName+"."+getName();
		else
			s=getName();
		return(s);
	}

	/**
	 * This also overwrites the val field as it goes. read must have run first, so that das is set.
	 */
	protected int getDefaultValue() throws IOException
	{
		// This value is returned only if missing_value has no values or NoSuchAttributeException
		// is caught. A missing table or attribute throws IOException.
		val = -9999999;
    	
		try {
			attrTable = das.getAttributeTable(this.getLongName());

			if (attrTable == null) throw new IOException("No attribute found for " +this.getLongName());
			attr = attrTable.getAttribute("missing_value");
			if (attr == null) throw new IOException("No field \"missing_value\" found in DAS file");
    		    
			eAttr = attr.getValues();
    		    		
			// If missing_value has several values, the last one wins. Each value must parse as a
			// long.
			while (eAttr.hasMoreElements())
				val = Long.valueOf((String)eAttr.nextElement()).intValue();
    	
		} catch (NoSuchAttributeException e) {
			e.printStackTrace();
		}
		return val;
	}

}
