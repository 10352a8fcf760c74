/*
 * Unchecked exception for front desk failures, carrying a message, a cause or both, so callers
 * need not declare it.
 */
package fr.lorlerex.oceanotron.frontdesk;

/**
 * Unchecked failure of a front desk.
 */
public class FrontDeskException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FrontDeskException(String message) {
		super(message);
	}

	public FrontDeskException(Throwable cause) {
		super(cause);
	}

	public FrontDeskException(String message, Throwable cause) {
		super(message, cause);
	}
}
