package fr.lorlerex.oceanotron.manager;

/**
 * Unchecked failure while describing or reading a data set.
 */
public class DataSetException extends RuntimeException {

	/**
	 * Unchecked, so it can leave methods such as getFeatureRows that declare no exception.
	 */
	private static final long serialVersionUID = 1L;

	public DataSetException(String message) {
		super(message);
	}

	public DataSetException(Throwable cause) {
		super(cause);
	}

	public DataSetException(String message, Throwable cause) {
		super(message, cause);
	}
}
