package fr.lorlerex.oceanotron.frontdesk.opendap.servlet;

import fr.lorlerex.oceanotron.frontdesk.opendap.type.FdSeq;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import opendap.dap.BaseType;
import opendap.dap.NoSuchVariableException;
import opendap.dap.Server.CEEvaluator;
import opendap.dap.Server.DAP2ServerSideException;
import opendap.dap.Server.ServerDDS;
import opendap.dap.Server.ServerMethods;

/**
 * Constraint evaluator that writes a DAP2 data answer in pieces: one call of send a feature, as
 * one row of the "location" sequence, then endSequence, then one call for the other variables.
 */
public class OceanotronCEEvaluator extends CEEvaluator {

	private static final String LOCATION = "location";

	/**
	 * false: send writes the rows of "location"; true: send writes the other projected variables.
	 */
	private boolean serializeMetadata = false;

	public OceanotronCEEvaluator(ServerDDS dds) {
		super(dds);
	}

	public void setSerializeMetadata(boolean serializeMetadata) {
		this.serializeMetadata = serializeMetadata;
	}

	/**
	 * The "location" sequence needs its end marker whenever it is part of the answer.
	 */
	public boolean isPrintEndSequence() {
		try {
			// "location" must be a ServerMethods. When it is absent from the DDS, no marker is
			// needed.
			return ((ServerMethods) getDDS().getVariable(LOCATION)).isProject();
		} catch (NoSuchVariableException e) {
			return false;
		}
	}

	/**
	 * Ends the "location" sequence; writes nothing when it is not part of the answer, since the
	 * client then reads no sequence at all.
	 */
	public void endSequence(DataOutputStream sink) throws IOException, NoSuchVariableException {
		// "location" must be an FdSeq.
		if (isPrintEndSequence())
			((FdSeq) getDDS().getVariable(LOCATION)).endSequence(sink);
	}

	/**
	 * Writes the projected top-level variables of the current step, in DDS order: the rows left
	 * in the manager for "location" (the current feature), or every other variable once the
	 * metadata are loaded.
	 */
	public void send(String dataset, OutputStream sink, Object specialO)
			throws NoSuchVariableException, DAP2ServerSideException, IOException {
		// The sink must be a DataOutputStream. Variables that are not projected are skipped in
		// both steps.
		Enumeration<?> e = getDDS().getVariables();
		while (e.hasMoreElements()) {
			ServerMethods var = (ServerMethods) e.nextElement();
			if (!var.isProject())
				continue;
			if (LOCATION.equals(((BaseType) var).getName())) {
				// serializeRows writes no end marker, so the rows of all features form one
				// sequence that endSequence closes once.
				if (!serializeMetadata)
					((FdSeq) var).serializeRows(dataset, (DataOutputStream) sink, this, specialO);
			} else if (serializeMetadata) {
				// Written only in the second step, after endSequence.
				var.serialize(dataset, (DataOutputStream) sink, this, specialO);
			}
		}
	}

}
