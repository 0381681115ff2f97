/*
 * Routes reads, writes, saves, validation, creation and removal of conversations to EJB stubs held
 * in a per-session workspace, calling their methods by reflection. Most calls take the current
 * thread's session id from ThreadsIdentifier, get that session's workspace from WorkspaceManager,
 * fetch the conversation stub by id, then look up a public method whose name is a prefix such as
 * "get" or "set" joined to a property name. Exceptions thrown inside the invoked method arrive
 * wrapped in InvocationTargetException. ValidationException and UnknownValueException are
 * unwrapped and rethrown as they are, and other failures are logged through ERROR and wrapped in
 * JspInfraException. Every typed set overload hands off to doSet.
 */
package mellano.jspInfra.agent;

import mellano.ejbInfra.exceptions.UnknownValueException;
import mellano.ejbInfra.exceptions.ValidationException;
import mellano.jspInfra.exceptions.JspInfraException;
import mellano.jspInfra.userManagement.ThreadsIdentifier;
import mellano.jspInfra.workspace.Workspace;
import mellano.jspInfra.workspace.WorkspaceManager;
import mellano.jutil.message.Messenger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Properties;

import javax.ejb.EJBObject;
import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.InitialContext;

/*
 * This class serve as an interface between the TAGS and conversations. It will
 * decode incoming information and transfer it to the relevant conversation.
 */
public class ConversationAgent extends Messenger {

	/**
	 * Public and not final, so a caller can change the factory class before calling
	 * createJNDIContext; each new context reads the value at the time of the call.
	 */
	public String initContextFactory = "weblogic.jndi.WLInitialContextFactory";
	private final String DELIMITER = ".";

	public static ConversationAgent s_agent = null;

	public ConversationAgent() throws JspInfraException {
		super();
	}

	public InitialContext createJNDIContext(String name, Object credential,
			String provider, String hostAddress, String port)
			throws AuthenticationException, Exception {

		InitialContext initContext = null;
		Hashtable hashtable = new Properties();
		hashtable.put(Context.INITIAL_CONTEXT_FACTORY, initContextFactory);
		hashtable.put(Context.PROVIDER_URL, provider + hostAddress + ":" + port);
		hashtable.put(Context.SECURITY_PRINCIPAL, name);
		// Properties is a Hashtable, so a null name or credential throws NullPointerException
		// here, before the try block, and nothing is logged.
		hashtable.put(Context.SECURITY_CREDENTIALS, credential);

		try {
			initContext = new InitialContext(hashtable);
			return initContext;
		} catch (AuthenticationException ae) {
			TRACE("initialContext", "Authentication Exception in the initialContext");
			throw ae;
		} catch (Exception e) {
			ERROR("initialContext", "Exception in the InitialContext url:port: " + hostAddress + ":" + port);
			throw e;
		}
	}

	/**
	 * Creates a converstaion with with given <code>conversationName</code>
	 */
	public void create(String conversationName,
			String jndiName, boolean bTransactional) throws JspInfraException {

		String sessionId = null;

		// The session id is read only for the log message. It is read outside the try, so a
		// failure here propagates without being logged.
		sessionId = ThreadsIdentifier.getInstance().getIdentity().getSession();
		try {
			Workspace workspace = getWorkspace();
			workspace.createConversation(jndiName, conversationName, bTransactional);
		} catch (JspInfraException e) {
			ERROR(sessionId, "Failed to create a conversation via workspace", e);
			throw e;
		}
	}

	/**
	 * Returns the value of property <code>propName</code> of the conversation
	 * <code>conversationID</code>, read through its "get" method.
	 */
	public Object get(String conversationID, String propName)  throws UnknownValueException, JspInfraException {
		String sessionId = null;
		sessionId = ThreadsIdentifier.getInstance().getIdentity().getSession();
		try {
			EJBObject conversation = getWorkspace().getConversation(conversationID);
			// Turns "firstName" into "FirstName", so the lookup targets the no-argument
			// getFirstName.
			propName = convertFirstCharToUpper(propName);
			return getInvokable(conversation, "get", propName, null).invoke(conversation, null);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			// A missing value is passed back as its own exception type so callers can react to it.
			// Any other exception from the getter becomes a JspInfraException.
			if (t instanceof UnknownValueException) {
				ERROR(sessionId, "UnknownValue in get - unknownvalueException", t);
				throw (UnknownValueException) t;
			} else {
				String sError = "in get: " + propName;
				ERROR(sessionId, sError, t);
				throw new JspInfraException(sError, e);

			}
		} catch (Exception ecc) {
			ERROR(sessionId, "get :" + propName, ecc);
			throw new JspInfraException(ecc);
		}
	}

	public void set(String conversationID, String propName, Object propValue) throws ValidationException, JspInfraException {

		try {
			// The lookup uses the value's exact runtime class, so a setter declared with a
			// supertype or interface parameter is not found. A null value throws
			// NullPointerException from getClass before doSet runs.
			doSet(conversationID, propName, propValue, propValue.getClass());
		} catch (ValidationException vex) {
			throw vex;
		} catch (JspInfraException jex) {
			throw jex;
		}
	}

	/**
	 * The primitive overloads pass the primitive class, for example int.class. Then getMethod
	 * finds setAge(int) rather than setAge(Integer), and Method.invoke unboxes the wrapper when it
	 * calls the setter.
	 */
	public void set(String conversationID, String propName, int propValue) throws ValidationException, JspInfraException {

		try {
			doSet(conversationID, propName, new Integer(propValue), int.class);
		} catch (ValidationException vex) {
			throw vex;
		} catch (JspInfraException jex) {
			throw jex;
		}
	}

	public void set(String conversationID, String propName, double propValue) throws ValidationException, JspInfraException {

		try {
			doSet(conversationID, propName, new Double(propValue), double.class);
		} catch (ValidationException vex) {
			throw vex;
		} catch (JspInfraException jex) {
			throw jex;
		}
	}

	public void set(String conversationID, String propName, byte propValue) throws ValidationException, JspInfraException {

		try {
			doSet(conversationID, propName, new Byte(propValue), byte.class);
		} catch (ValidationException vex) {
			throw vex;
		} catch (JspInfraException jex) {
			throw jex;
		}
	}

	public void set (String conversationID, String propName, float propValue) throws ValidationException, JspInfraException {

		try {
			doSet(conversationID, propName, new Float(propValue), float.class);
		} catch (ValidationException vex) {
			throw vex;
		} catch (JspInfraException jex) {
			throw jex;
		}
	}

	public void set(String conversationID, String propName, short propValue) throws ValidationException, JspInfraException {

		try {
			doSet(conversationID, propName, new Short(propValue), short.class);
		} catch (ValidationException vex) {
			throw vex;
		} catch (JspInfraException jex) {
			throw jex;
		}
	}

	public void set(String conversationID, String propName, char propValue) throws ValidationException, JspInfraException {

		try {
			doSet(conversationID, propName, new Character(propValue), char.class);
		} catch (ValidationException vex) {
			throw vex;
		} catch (JspInfraException jex) {
			throw jex;
		}
	}


	public void set(String conversationID, String propName, long propValue) throws ValidationException, JspInfraException {

		try {
			doSet(conversationID, propName, new Long(propValue), long.class);
		} catch (ValidationException vex) {
			throw vex;
		} catch (JspInfraException jex) {
			throw jex;
		}
	}


	public void set(String conversationID, String propName, boolean propValue) throws ValidationException, JspInfraException {

		try {
			doSet(conversationID, propName, new Boolean(propValue), boolean.class);
		} catch (ValidationException vex) {
			throw vex;
		} catch (JspInfraException jex) {
			throw jex;
		}
	}

	public void doSet(String conversationID, String propName, Object propValue, Class paramClass) throws ValidationException, JspInfraException {

		Method meth = null;

		try {
			String sessionId = ThreadsIdentifier.getInstance().getIdentity().getSession();
			EJBObject conversation = getWorkspace().getConversation(conversationID);

			// An unknown id gives a null stub. Failing here with the id in the message is clearer
			// than a failed reflective lookup on null.
			if (conversation == null) {
				String errMsg = "No conversation stub for " + conversationID;
				ERROR(sessionId, errMsg);
				throw new JspInfraException(errMsg);
			}
			meth = getInvokable(conversation, "set", convertFirstCharToUpper(propName), paramClass);
			// The value is wrapped as the single-element argument array that Method.invoke
			// expects.
			meth.invoke(conversation, convertToObject(propValue));
		} catch (InvocationTargetException ee) {
			String sessionId = ThreadsIdentifier.getInstance().getIdentity().getSession();
			Throwable t = ee.getTargetException();
			// meth is always set by the time the setter itself can throw, so the message names the
			// method's full signature.
			String err = "in " + meth + " problem";
			if (t instanceof ValidationException) {
				ERROR(sessionId, err + "ValidationException: " + propValue, t);
				throw (ValidationException) t;
			} else {
				ERROR(sessionId, err, t);
				throw new JspInfraException(err, ee);
			}
		} catch (Exception ecc) {
			String sessionId = ThreadsIdentifier.getInstance().getIdentity().getSession();
			String errMsg = "set :" + propValue;
			ERROR(sessionId, errMsg, ecc);
			throw new JspInfraException(errMsg, ecc);
		}
	}

	public Object obtainProperty(String conversationID,
			String attributeFullName) throws JspInfraException, UnknownValueException {
		Object subject = null;
		try {
			EJBObject conversation = getWorkspace().getConversation(conversationID);

			// Unlike get, the attribute name is used as given, without capitalising it, so callers
			// must pass the exact suffix, for example "Address" for getAddress.
			Object value = getInvokable(conversation, "get", attributeFullName, null).invoke(conversation, null);
			if (value == null) {
				// A null result is replaced by a new instance of the getter's declared return
				// type, made through its no-argument constructor. If that type is an interface, is
				// abstract or has no accessible no-argument constructor, the exception lands in
				// the general catch below.
				Class classVal = getPropertyValueClass(conversation, attributeFullName);
				value = classVal.newInstance();
			}
			subject = value;
		} catch (InvocationTargetException e) {
			String sessionId = ThreadsIdentifier.getInstance().getIdentity().getSession();
			Throwable t = e.getTargetException();
			String errMsg = "unknown value in obtain";
			if (t instanceof UnknownValueException) {
				ERROR(sessionId, errMsg + "UnknownValueException", t);
				throw (UnknownValueException) t;
			} else {
				ERROR(sessionId, errMsg, t);
				throw new JspInfraException(errMsg, e);
			}
		} catch (JspInfraException exc) {
			ERROR(ThreadsIdentifier.getInstance().getIdentity().getSession(), " a problem in find next entities class and generate new", exc);
			throw exc;
		} catch (Exception ecc) {
			String sessionId = ThreadsIdentifier.getInstance().getIdentity().getSession();
			String errMsg = "obtainProperty";
			ERROR(sessionId, errMsg, ecc);
			throw new JspInfraException(errMsg, ecc);
		}
		return subject;
	}

	public void store(String conversationID) throws ValidationException, JspInfraException {
		Method meth = null;
		try {
			EJBObject conversation = getWorkspace().getConversation(conversationID);
			// An empty prefix makes the method name exactly "store", called with no arguments.
			meth = getInvokable(conversation, "", "store", null);
			meth.invoke(conversation, null);
		} catch (InvocationTargetException e) {
			String sessionId = ThreadsIdentifier.getInstance().getIdentity().getSession();
			Throwable t = e.getTargetException();
			String err = "problem : " + meth;
			if (t instanceof ValidationException) {
				ERROR(sessionId, err + " - ValidationException", t);
				throw (ValidationException) t;
			} else {
				String _meth = "store";
				ERROR(sessionId, _meth, t);
				throw new JspInfraException(_meth, e);
			}
		} catch (Exception ecc) {
			String sessionId = ThreadsIdentifier.getInstance().getIdentity().getSession();
			String _meth = "inside store()";
			ERROR(sessionId, _meth, ecc);
			throw new JspInfraException(_meth, ecc);
		}
	}

	public boolean validate(String conversationID, String SubjectName) throws Exception {
		Method meth = null;
		try {
			EJBObject conversation = getWorkspace().getConversation(conversationID);
			// Calls a no-argument method such as validateAddress. Its return value is ignored.
			// Only a thrown exception counts as a failed check.
			meth = getInvokable(conversation, "validate", convertFirstCharToUpper(SubjectName), null);
			meth.invoke(conversation, null);
			// The method never returns false. Every failure reaches the caller as an exception.
			return true;
		} catch (InvocationTargetException e) {
			String sessionId = ThreadsIdentifier.getInstance().getIdentity().getSession();
			Throwable t = e.getTargetException();
			String err = "problem : " + meth;
			if (t instanceof ValidationException) {
				ERROR(sessionId, err + " - ValidationException", t);
				throw (ValidationException) t;
			} else {
				String _meth = "validate";
				ERROR(sessionId, _meth, t);
				throw new JspInfraException(_meth, e);
			}
		} catch (Exception ecc) {
			String sessionId = ThreadsIdentifier.getInstance().getIdentity().getSession();
			String _meth = "validate";
			ERROR(sessionId, _meth, ecc);
			throw new JspInfraException(_meth, ecc);
		}
	}

	public void remove(String conversationName) throws JspInfraException {
		String sessionId = null;

		sessionId = ThreadsIdentifier.getInstance().getIdentity().getSession();
		// Uses the current thread's session. The overload below accepts an explicit session id
		// instead.
		remove(conversationName, sessionId);
	}

	public void remove(String conversationName, String sessionID) throws JspInfraException {
		String methodName = null;
		try {
			Workspace workspace = getWorkspace(sessionID);
			workspace.removeConversation(conversationName);
		} catch (JspInfraException e) {
			ERROR(methodName, "error in remove() - conversationAgent", e);
			throw e;
		}
	}

	public Workspace getWorkspace() throws JspInfraException {
		String sessionId = null;
		String errMsg = null;

		try {
			sessionId = ThreadsIdentifier.getInstance().getIdentity().getSession();
			// When the overload below fails, the error is logged there and again here, and wrapped
			// a second time.
			return getWorkspace(sessionId);
		} catch (Exception ex) {
			errMsg = "can't get the workspace()";
			ERROR(sessionId, errMsg, ex);
			throw new JspInfraException(errMsg, ex);
		}
	}

	public Workspace getWorkspace(String sessionId) throws JspInfraException {
		String errMsg = null;

		try {
			// Workspaces are held by the WorkspaceManager singleton and keyed by session id.
			return WorkspaceManager.getInstance().getUserWorkspace(sessionId);
		} catch (Exception ex) {
			errMsg = "can't get the workspace(sessionId)-ConversationAgent";
			ERROR(sessionId, errMsg, ex);
			throw new JspInfraException(errMsg, ex);
		}
	}

	/**
	 * Builds the method name as prefix plus name, without changing either part. For example
	 * ("set", "Age", int.class) resolves setAge(int). A null paramClass leaves the parameter array
	 * null, which getMethod treats as a no-argument signature. Only public methods, including
	 * inherited ones, are found.
	 */
	protected Method getInvokable(Object obj, String prefix, String name, Class paramClass) throws JspInfraException {
		String errMsg = null;
		Class[] paramArray = null;

		if (paramClass != null) {
			paramArray = new Class[1];
			paramArray[0] = paramClass;
		}

		try {
			// A null obj throws NullPointerException here, and the catch below turns it into a
			// JspInfraException.
			return obj.getClass().getMethod(prefix + name, paramArray);
		} catch (Exception ex) {
			errMsg = "failure while trying to " + prefix + name + " in class: " + obj +
			" - in ConversationAgent.getInvokable()";
			ERROR(ThreadsIdentifier.getInstance().getIdentity().getSession(), errMsg, ex);
			throw new JspInfraException(errMsg, ex);
		}
	}

	private Object[] convertToObject(Object obj) {
		Object[] arr = new Object[1];

		arr[0] = obj;
		return arr;
	}

	private String convertFirstCharToUpper(String name) {
		// An empty name is returned as it is. "age" becomes "Age". A null name throws
		// NullPointerException. Uppercasing uses the default locale.
		return (name.equals("")) ? "" : name.substring(0, 1).toUpperCase().concat(name.substring(1));
	}

	private Class getPropertyValueClass(EJBObject EJBObj, String propertyName) throws JspInfraException {
		Class classVal;
		String METH_PREFIX = "get";
		try {
			// The property name is not capitalised here, matching how obtainProperty passes it to
			// getInvokable.
			Method meth = EJBObj.getClass().getMethod(METH_PREFIX + propertyName, null);
			classVal = meth.getReturnType();
		} catch (Exception ex) {
			String errMsg = " can't getPropertyValueclass - in ConversationAgent";
			ERROR(ThreadsIdentifier.getInstance().getIdentity().getSession(), errMsg, ex);
			throw new JspInfraException(errMsg, ex);
		}
		return classVal;
	}
}
