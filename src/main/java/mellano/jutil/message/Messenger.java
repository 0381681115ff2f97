/*
 * Gives subclasses TRACE and ERROR calls that hand the level, an optional location, the message
 * and an optional throwable to the shared MessageLog.
 */
package mellano.jutil.message;

/**
 * Base class of the classes that report what they do.
 * Each TRACE or ERROR writes one line through the MessageLog.
 */
public class Messenger {

	public static final String TRACE_LEVEL = "TRACE";
	public static final String ERROR_LEVEL = "ERROR";

	/**
	 * Each overload passes null for the location or throwable it lacks. MessageLog.write then
	 * leaves out the brackets or the stack trace.
	 */
	public void TRACE(String message) {
		MessageLog.getInstance().write(TRACE_LEVEL, null, message, null);
	}

	public void TRACE(String where, String message) {
		MessageLog.getInstance().write(TRACE_LEVEL, where, message, null);
	}

	public void TRACE(String message, Throwable t) {
		MessageLog.getInstance().write(TRACE_LEVEL, null, message, t);
	}

	public void ERROR(String message) {
		MessageLog.getInstance().write(ERROR_LEVEL, null, message, null);
	}

	public void ERROR(String where, String message) {
		MessageLog.getInstance().write(ERROR_LEVEL, where, message, null);
	}

	public void ERROR(String message, Throwable t) {
		MessageLog.getInstance().write(ERROR_LEVEL, null, message, t);
	}

	public void ERROR(String where, String message, Throwable t) {
		MessageLog.getInstance().write(ERROR_LEVEL, where, message, t);
	}
}
