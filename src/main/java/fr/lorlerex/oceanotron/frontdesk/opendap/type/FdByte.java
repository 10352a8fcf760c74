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
import opendap.dap.Server.SDByte;

/**
 * This class is a wrapper class around an {@link opendap.dap.Server.SDByte} class,
 * to fill <b>the "value" field of a DAP Byte object</b>.
 * 
 * It has been implemented
 * <ol>
 * <li> to make {@link opendap.dap.Server.SDByte} Ascii-serializable</li>
 * <li> to retrieve data from a generic {@link OceanotronServerManager}</li>
 * </ol>
 *  
 */
@SuppressWarnings("serial")
public class FdByte extends SDByte implements AsciiServerMethods {
    
	private OceanotronServerManager server;
	private Byte val = null;
	private Object o;
	private DAS das = null;
	private AttributeTable attrTable;
	private Attribute attr;
	private Enumeration<?> eAttr;

	public FdByte() {
		super();
	}
	public FdByte (String n) {
		super(n);
	}

	/**
	 * A Function to fill the "value" of this class from the current
	 * {@link OceanotronServerManager}, falling back to the DAS "missing_value".
	 * 
	 * @param dataset the dataset specified in the client request
	 * @param specialO A reference to the current {@link fr.lorlerex.oceanotron.frontdesk.opendap.server.OceanotronServerManager}
	 */
	public boolean read(String dataset, Object specialO) throws IOException
	{
		val = null;
		
		// specialO must be an AbstractServerManager. Otherwise this cast throws ClassCastException
		// before the OceanotronServerManager check below runs.
		das = ((AbstractServerManager)specialO).getDAS();
		
		if (specialO instanceof OceanotronServerManager) 
		{
			server = (OceanotronServerManager)specialO;

			//Get the data !
			o = server.getValue(getName(), getLongName());
    	
			// A value is kept only if it is non-null, not a single space, and parses as a non-NaN
			// double. Other text throws NumberFormatException. It must also be a whole number in
			// -128..127, because Byte.valueOf throws on "1.0" or "200".
			if (o != null && !" ".equals(o.toString()) && !Double.valueOf(o.toString()).isNaN()) 
				val = Byte.valueOf(o.toString());
		}
		if(val == null) {
			val = getDefaultValue();
		}
		
		//Once you've got the data, set the internal property "value".
		setValue(val);
		setRead(true);
		// Returning false tells the caller there is no further data to read for this variable.
		return(false);
	}


	/**
	 * Reads the value if needed, then writes it in binary form to the sink.
	 *    
	 * @see opendap.dap.Server.SDByte#serialize(String, DataOutputStream, CEEvaluator, Object)
	 */
	public void serialize(String dataset, DataOutputStream sink,
			CEEvaluator ce, Object specialO) throws IOException
	{
		// The value is read first if needed, so a variable serialized before any read still
		// carries its value.
		if(!isRead())
			read(dataset, specialO);
		
		externalize(sink);
	}

	
	/**
	 * Reads the value if needed, then writes it in Ascii form.
	 *
	 * @param dataset A String containing the dataset name, specified in the client request
	 * @param ce A reference on the current OceanotronCEEvaluator object
	 * @param specialO A reference to the current {@link fr.lorlerex.oceanotron.frontdesk.opendap.server.OceanotronServerManager}
	 * @param pw the PrintWriter used to write on the output flux
	 * @param addName a boolean flag to say if you want to print this variable's name or not
	 * @param rootName the root information to add before the name
	 * @param newLine a boolean flag to say if you want a new line after the data
	 */
	public void toASCII(String dataset, OceanotronCEEvaluator ce,
			Object specialO, PrintWriter pw, boolean addName, String rootName, boolean newLine)
			throws IOException
	{
    
		if(!isRead())
			read(dataset, specialO);

		// With addName, rootName "prof" and name "temp", the output is "prof.temp, 5". Without
		// addName it is only "5".
		rootName = toASCIIAddRootName(pw,addName, rootName);

		if(addName) pw.print(", ");

		// The byte prints signed, so a stored 0xFF prints as -1.
		pw.print(new Byte(this.getValue()).toString());

		if(newLine) pw.print("\n");
	}

	public String toASCIIAddRootName(PrintWriter pw, boolean addName, String rootName) {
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


	/**
	 * This function aims to return a value to fill the "value"
	 * of this byte. 
	 * 
	 * 
	 * @return the default value
	 */
	protected byte getDefaultValue() throws IOException
	{
		// This value is returned only if missing_value has no values or NoSuchAttributeException
		// is caught. A missing table or attribute throws IOException instead.
		val = (byte)0x81;
    	
		try {
				attrTable = das.getAttributeTable(this.getLongName());

				if (attrTable == null) throw new IOException("No attribute found for " +this.getLongName());
	    
				attr = attrTable.getAttribute("missing_value");
				if (attr == null) throw new IOException("No field \"missing_value\" found in DAS file");
	    		    
				eAttr = attr.getValues();
	    		    		
				// If missing_value has several values, the last one wins. Each value must parse as
				// a byte.
				while (eAttr.hasMoreElements())
					val = Byte.parseByte((String)eAttr.nextElement());
    	
			} catch (NoSuchAttributeException e) {
			e.printStackTrace();
		}
		return val;
	}

}
