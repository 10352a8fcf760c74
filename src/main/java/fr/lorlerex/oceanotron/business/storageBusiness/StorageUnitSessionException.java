package fr.lorlerex.oceanotron.business.storageBusiness;

/**
 * Unchecked failure of a storage unit session.
 */
public class StorageUnitSessionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Wraps a checked cause so that it can travel up unchecked.
	 */
	public StorageUnitSessionException(Throwable cause) {
		super(cause);
	}
}
