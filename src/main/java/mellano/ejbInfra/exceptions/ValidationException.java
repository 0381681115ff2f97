package mellano.ejbInfra.exceptions;

/**
 * Thrown by a conversation when a value it is given is not valid.
 */
public class ValidationException extends Exception {

	public ValidationException() {
		super();
	}

	public ValidationException(String message) {
		super(message);
	}
}
