package fr.fenvavio.com.vmware;

/**
 * Thrown when no session can be opened on the vCenter server.
 */
public class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
