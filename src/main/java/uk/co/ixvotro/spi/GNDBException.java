package uk.co.ixvotro.spi;

/**
 * A failure of the notebook's store, carrying the exception that caused it.
 */
public class GNDBException extends Exception {

	public GNDBException(Throwable cause) {
		super(cause);
	}

	/**
	 * For a failed SQL statement: its error code and SQL state are added to the message.
	 */
	public GNDBException(Throwable cause, int errorCode, String sqlState) {
		super(cause.getMessage() + " (error code " + errorCode + ", SQL state " + sqlState + ")", cause);
	}
}
