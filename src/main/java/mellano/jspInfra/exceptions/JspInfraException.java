/*
 * Checked exception that can carry a second exception next to its message. The wrapped exception
 * is kept in its own field and is not passed to the superclass as a cause, so getCause does not
 * return it; callers read it through getOriginalException.
 */
package mellano.jspInfra.exceptions;

/**
 * This is the base exception in the jspInfra hierarchy.
 */
public class JspInfraException extends Exception {

    private Exception originalException = null;

    public JspInfraException() {
        super();
    }
    public JspInfraException(String message) {
        super(message);
    }
    public JspInfraException(String message, Exception originalException) {
        super(message);
        this.originalException = originalException;
    }
    /**
     * The message stays null here; only the wrapped exception is recorded.
     */
    public JspInfraException(Exception originalException) {
        super();
        this.originalException = originalException;
    }
    public Exception getOriginalException() {
        return originalException;
    }
}
