package fr.lorlerex.oceanotron.manager;

/**
 * Checked failure of the managers: configuration not readable, unknown front desk or data set.
 */
public class ManagerException extends Exception {

	/**
	 * Checked, so callers of getInstance and of the lookups must handle it.
	 */
	private static final long serialVersionUID = 1L;

	public ManagerException(String message) {
		super(message);
	}

	public ManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
