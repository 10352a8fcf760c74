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
import opendap.dap.Server.SDFloat32;

/**
 * This class is a wrapper class around an {@link opendap.dap.Server.SDFloat32} class,
 * to fill <b>the "value" field of a DAP Float32 object</b>.
 * 
 * It has been implemented
 * <ol>
 * <li> to make {@link opendap.dap.Server.SDFloat32} Ascii-serializable</li>
 * <li> to retrieve data from a generic {@link OceanotronServerManager}</li>
 * </ol>
 */
public class FdF32 extends SDFloat32 implements AsciiServerMethods {

	private Float val;
	private OceanotronServerManager server;
	private Object o;
	private DAS das = null;
	private AttributeTable attrTable;
	private Attribute attr;
	private Enumeration<?> eAttr;

	public FdF32() {
		super();
	}

	public FdF32(String n) {
		super(n);
	}

	/**
	 * A Function to fill the "value" of this class from the current
	 * {@link OceanotronServerManager}, falling back to the DAS "missing_value".
	 * 
	 * @param dataset the dataset specified in the client request
	 * @param specialO A reference to the current {@link fr.lorlerex.oceanotron.frontdesk.opendap.server.OceanotronServerManager}
	 */
	@Override
	public boolean read(String dataset, Object specialO) throws IOException
	{
		val = null;

		// The DAS is fetched on the first read only, and later reads reuse it even if another
		// manager is passed. On that first read specialO must be an AbstractServerManager.
		if (das == null) {
			das = ((AbstractServerManager)specialO).getDAS();
		}

		if (specialO instanceof OceanotronServerManager) 
		{
			server = (OceanotronServerManager)specialO;

			//Get the data !
			o = server.getValue(this.getName(), this.getLongName());

			// A value is kept only if it is non-null, not a single space, and not NaN. Text that
			// is not a number throws NumberFormatException here.
			if (o != null && !" ".equals(o.toString()) && !Double.valueOf(o.toString()).isNaN()) 
				val = Float.valueOf(o.toString());
		}

		// if no float value was returned, take the default value from the DAS
		if(val == null) {
			val = getDefaultValue();
		}

		//Once you've got the data, set the internal property "value".
		setValue(val.floatValue());
		setRead(true);
		// Returning false tells the caller there is no further data to read for this variable.
		return(false);
	}


	/**
	 * Reads the value if needed, then writes it in binary form to the sink.
	 *    
	 * @see opendap.dap.Server.SDFloat32#serialize(String, DataOutputStream, CEEvaluator, Object)
	 */
	@Override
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
	@Override
	public void toASCII(String dataset, OceanotronCEEvaluator ce,
			Object specialO, PrintWriter pw, boolean addName, String rootName, boolean newLine)
			throws IOException
	{
		if(!isRead())
			read(dataset, specialO);

		// With addName, rootName "prof" and name "temp", the output is "prof.temp, 12.5". Without
		// addName it is only "12.5".
		rootName = toASCIIAddRootName(pw,addName, rootName);

		if(addName) pw.print(", ");

		pw.print(new Float(this.getValue()).toString());
	 
		if(newLine) pw.print("\n");

	}

	@Override
	public String toASCIIAddRootName(PrintWriter pw, boolean addName, String rootName) {
		if(addName) {
			rootName = toASCIIFlatName(rootName);
			pw.print(rootName);
		}
		return(rootName);
	}


	@Override
	public String toASCIIFlatName(String rootName) {
		String s;

		// A null rootName gives the bare name. Otherwise the result is "rootName.name".
		if(rootName != null)
			s=rootName+"."+getName();
		else
			s=getName();
		return(s);
	}

	/**
	 * This function aims to return the default value for this float. 
	 * 
	 * @return the default value
	 */
	protected float getDefaultValue() throws IOException
	{
		// This value is returned only if missing_value has no values or NoSuchAttributeException
		// is caught. A missing table or attribute throws IOException instead.
		val = (float)-9999999;

		try {
			attrTable = das.getAttributeTable(this.getLongName());

			if (attrTable == null) throw new IOException("No attribute found for " +this.getLongName());
			attr = attrTable.getAttribute("missing_value");
			if (attr == null) throw new IOException("No field \"missing_value\" found in DAS file");
			eAttr = attr.getValues();

			// If missing_value has several values, the last one wins. Each value must parse as a
			// float.
			while (eAttr.hasMoreElements())
				val = Float.parseFloat((String)eAttr.nextElement());

		} catch (NoSuchAttributeException e) {
			e.printStackTrace();
		}    	
		return val;
	}

}
