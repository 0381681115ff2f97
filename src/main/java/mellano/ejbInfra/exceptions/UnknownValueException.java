package mellano.ejbInfra.exceptions;

/**
 * Thrown by a conversation when a value it is asked for is not known.
 */
public class UnknownValueException extends Exception {

	public UnknownValueException() {
		super();
	}

	public UnknownValueException(String message) {
		super(message);
	}
}
