package fr.lorlerex.oceanotron.frontdesk.opendap.type;

import fr.lorlerex.oceanotron.frontdesk.opendap.server.AsciiServerMethods;
import fr.lorlerex.oceanotron.frontdesk.opendap.server.OceanotronServerManager;
import fr.lorlerex.oceanotron.frontdesk.opendap.servlet.OceanotronCEEvaluator;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import opendap.dap.NoSuchVariableException;
import opendap.dap.Server.CEEvaluator;
import opendap.dap.Server.DAP2ServerSideException;
import opendap.dap.Server.SDSequence;
import opendap.dap.Server.ServerMethods;

/**
 * Sequence whose rows are stepped by the OceanotronServerManager: "location" steps the features,
 * a data set type name (profile, trajectory, time_series) the rows of the current feature.
 */
public class FdSeq extends SDSequence implements AsciiServerMethods {

	public FdSeq() {
		super();
	}

	public FdSeq(String n) {
		super(n);
	}

	/**
	 * Moves the manager to the next row of this sequence; false when there is none, so unlike
	 * {@link SDSequence} a false read carries no row.
	 */
	public boolean read(String dataset, Object specialO) {
		// specialO must be an OceanotronServerManager. The sequence name picks which rows the
		// manager steps.
		return ((OceanotronServerManager) specialO).nextValue(getName());
	}

	/**
	 * Writes every row left, then the end of sequence marker.
	 */
	public void serialize(String dataset, DataOutputStream sink, CEEvaluator ce,
			Object specialO) throws NoSuchVariableException, DAP2ServerSideException, IOException {
		// Rows first, then one end marker. This is the order a DAP2 client reads a sequence.
		serializeRows(dataset, sink, ce, specialO);
		endSequence(sink);
	}

	/**
	 * Writes every row left, each as a start of instance marker followed by its projected members,
	 * without the end of sequence marker. The members' read flags are cleared after each row.
	 */
	public void serializeRows(String dataset, DataOutputStream sink, CEEvaluator ce,
			Object specialO) throws NoSuchVariableException, DAP2ServerSideException, IOException {
		while (read(dataset, specialO)) {
			// A row failing the selection clauses is read but gets no marker and no members.
			if (ce.evalClauses(specialO)) {
				// One marker per kept row, before its members.
				writeMarker(sink, START_OF_INSTANCE);
				Enumeration<?> e = getVariables();
				while (e.hasMoreElements()) {
					ServerMethods var = (ServerMethods) e.nextElement();
					if (var.isProject())
						var.serialize(dataset, sink, ce, specialO);
				}
			}
			// Cleared even for skipped rows. Otherwise members keep the previous row's value,
			// since they read only when their flag is clear.
			setAllReadFlags(false);
		}
	}

	/**
	 * Writes the end of sequence marker.
	 */
	public void endSequence(DataOutputStream sink) throws IOException {
		writeMarker(sink, END_OF_SEQUENCE);
	}

	public void toASCII(String dataset, OceanotronCEEvaluator ce, Object specialO, PrintWriter pw, boolean addName, String rootName,
			boolean newLine) throws NoSuchVariableException, IOException {
		// One row after the other, each member on its own line.
		String name = toASCIIFlatName(rootName);
		// Selection clauses are not evaluated here, so every row is printed.
		while (read(dataset, specialO)) {
			Enumeration<?> e = getVariables();
			while (e.hasMoreElements()) {
				Object var = e.nextElement();
				if (((ServerMethods) var).isProject())
					((AsciiServerMethods) var).toASCII(dataset, ce, specialO, pw, addName, name, true);
			}
			setAllReadFlags(false);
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

		// rootName "prof" and name "location" give "prof.location"; a null rootName gives
		// "location".
		if(rootName != null)
			s=rootName+"."+getName();
		else
			s=getName();
		return(s);
	}

}
