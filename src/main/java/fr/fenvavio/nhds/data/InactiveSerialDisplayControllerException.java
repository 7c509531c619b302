package fr.fenvavio.nhds.data;

/**
 * Le port série de l'écran n'a pas pu être ouvert.
 */
public class InactiveSerialDisplayControllerException extends Exception {

	private static final long serialVersionUID = 1L;

	public InactiveSerialDisplayControllerException(String message, Throwable cause) {
		super(message, cause);
	}
}
