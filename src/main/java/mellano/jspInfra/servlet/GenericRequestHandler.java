/*
 * Turns request parameters with dotted names into method calls on session beans and their nested
 * objects. buildParseTree walks each name such as "order.item.qty" through setRequest, which grows
 * a tree of Node objects under m_rootNode and records on each node the set, validate or store
 * calls it must receive. invokeRequests then runs three phases in order: every recorded setter,
 * depth first; validations on the session beans; and stores. Each phase runs only if the ones
 * before it left the shared m_successful flag true. Setters that take a string are logged in the
 * session's ArchiveBean as accepted or rejected. callNextPage uses the flag to pick either the
 * next template or the current one.
 */
package mellano.jspInfra.servlet;

import mellano.ejbInfra.exceptions.ValidationException;
import mellano.jspInfra.beans.ArchiveBean;
import mellano.jspInfra.beans.GenericJspBean;
import mellano.jspInfra.exceptions.JspInfraException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GenericRequestHandler extends RequestHandler {

    public static final String JSP_BEAN_SUFFIX = "JspBean";
    public static final String JSP_STRUCT_SUFFIX = "JspStruct";

    /**
     * Names the request parameter whose first value is the page shown again when the request
     * fails; see callNextPage.
     */
    public static final String CURRENT_TEMPLATE_PARAMETER = "inf_current_template";
    /**
     * Separates path segments in parameter names, e.g. "order.item.qty" is the path "order.item"
     * plus the field "qty".
     */
    public static final String DELIMITER = ".";
    /**
     * Used as both the name and the value of the tree's root node.
     */
    public static final String ROOT = "root";
    /**
     * Node value that marks a direct child of root, i.e. a JspBean kept in the session under the
     * node's name.
     */
    public static final String CONV = "conversation";

    protected Node m_rootNode = null;
    /**
     * Taken from the session once, at construction; executeSetInvocations adds one entry to it for
     * each string setter it runs.
     */
    private ArchiveBean m_archiveBean = null;

    /**
     * Parameters added through addRequestParameter, mapping each name to a Vector of string
     * values; null until the first add.
     */
    private Hashtable m_moreRequestsParameters = null;

    public GenericRequestHandler(
                               ICSServlet icsServlet,
                               HttpServletRequest request,
                               HttpServletResponse response,
                               Date                requestDate) {

        super(icsServlet, request, response, requestDate);

        // createCurrentNodeObject recognises the root by this string value.
        m_rootNode = new Node(ROOT, ROOT);

        m_archiveBean = (ArchiveBean)super.m_httpSession.getValue(ICSServlet.ARCHIVE_BEAN);

    }

    protected void service() throws Exception{
        try{
            // Starts true. Any rejected set, validate or store clears it, and callNextPage then
            // returns to the current template.
            super.m_successful = true;
            // An exception from any of these steps skips the remaining steps and shows the error
            // page.
            parseParameters();
            invokeRequests(m_rootNode);
            callHookBeforeNextPage();
            callNextPage();
        } catch (Exception e) {
            ERROR("Generic Request Handler. Error during service(). ", e);
            callErrorPage();
        }
    }

    protected void parseParameters() throws Exception {

        // Real request parameters are parsed before the added ones, so both sets feed the same
        // tree and can add calls to the same nodes.
        buildParseTree(super.m_request);
        if (m_moreRequestsParameters != null) {
            buildParseTree(m_moreRequestsParameters);
        }

    }

    private void buildParseTree(Object parameters) throws Exception {

        Enumeration paramNames = null;
        String paramName = null;
        String[] paramValues = null;
        StringTokenizer stObjectNames = null;
        String strFieldName = null;
        boolean isFromMoreParameters = false;

        // Get all the request parameters and go through them one by one.
        if (parameters.getClass().isInstance(m_moreRequestsParameters) == true) {
            // Taken when the argument is the Hashtable of added parameters, because its class
            // matches m_moreRequestsParameters; names and values then come from this class's
            // getParameterNames and getParameterValues. isInstance(null) is false, so this branch
            // needs the table to exist.
            paramNames = getParameterNames();
            isFromMoreParameters = true;
        }  else  if (parameters.getClass().isInstance(super.m_request) == true) {
            paramNames = super.m_request.getParameterNames();
        } else {
            // Any argument that is neither the added table nor the request is ignored.
            return;
        }

        for ( ; paramNames.hasMoreElements() ; ) {
            paramName = (String)paramNames.nextElement();
            if (isFromMoreParameters) {
                paramValues = getParameterValues(paramName);
            } else {
                paramValues = super.m_request.getParameterValues(paramName);
            }

            int delimiterLoc = paramName.lastIndexOf(DELIMITER);
            // A name counts as a path only if its last dot is past the first character and before
            // the last two. For "order.item.qty" (length 14, dot at 10) the path is "order.item"
            // and the field is "qty". "order.x" (dot at 5, 5 < 5 is false) and ".qty" go to
            // processRequestParameter instead.
            if ((delimiterLoc > 0) && (delimiterLoc < (paramName.length() - 2))) {

                String strObjectPaths = paramName.substring(0, delimiterLoc);
                strFieldName = paramName.substring(delimiterLoc + 1);

                // This is a nested object, incremental parsing needed.
                for (int i = 0; i < paramValues.length; i++) {
                    String strFieldValue = paramValues[i];

                    // A fresh tokenizer is needed for each value because setRequest consumes
                    // tokens as it descends; each value of a multi-valued parameter walks the same
                    // path.
                    stObjectNames =
                        new StringTokenizer(strObjectPaths, DELIMITER);

                    this.setRequest(
                        m_rootNode,
                        stObjectNames,
                        strFieldName,
                        strFieldValue);
                }

            } else {
                // Names without a usable path go to this hook, which does nothing in this class.
                processRequestParameter(paramName, paramValues);
            }
        }

    }

    /**
     * Recursive: each token finds or creates a child node, and the last level records the field
     * itself. For "order.item.qty"="5", root gets child "order" (value "conversation") and order
     * gets child "item" (from getItem on the session bean). Order records setItem(item), and item
     * records setQty("5").
     */
    protected void setRequest(
        Node objectNode,
        StringTokenizer tokens,
        String strFieldName,
        String strFieldValue) throws Exception{

        String objectName = null;
        Object[] methodParams = null;
        Object currentInstance = null;

        if (tokens.hasMoreTokens()) {
            objectName = tokens.nextToken();

            Node currentNode = null;

            // A child is created once per parent and name, so later parameters on the same path
            // reuse its object.
            if (objectNode.isChild(objectName) == false) {
                currentInstance = createCurrentNodeObject(objectNode, objectName);

                currentNode = new Node(objectName, currentInstance);

                objectNode.addChild(currentNode);
            } else {
                currentNode = objectNode.getChild(objectName);
            }

            methodParams = new Object[1];

            methodParams[0] = currentNode.objValue;

            // Root's children are session beans, not properties, so root records no setter for
            // them. Deeper parents record set<Child> with the child's object, so the changed child
            // is written back into its holder.
            if (objectNode.strName.equals(ROOT) == false) {
                objectNode.addInvocation(
                    "set"+convertFirstCharToUpper(currentNode.strName),
                    methodParams);
            }

            this.setRequest(
                currentNode,
                tokens,
                strFieldName,
                strFieldValue);

        } else {

            methodParams = new Object[1];

            methodParams[0] = strFieldValue;

            // The match ignores case. Validate names keep their own spelling because
            // doConversationValidateRequest takes the text after the first eight characters as a
            // suffix.
            if (strFieldName.toLowerCase().startsWith("validate")) {
                objectNode.addInvocation(strFieldName, methodParams);
            } else if (strFieldName.toLowerCase().equals("store")) {
                objectNode.addInvocation("store", methodParams);
            } else {
                objectNode.addInvocation(
                    "set"+convertFirstCharToUpper(strFieldName) ,methodParams);
            }
        }

    }

    protected void invokeRequests(Node rootNode) throws Exception{

        // Do all the set requests first
        invokeSets(rootNode, new String());

        // A failed set stops here, so validation and stores do not run on partly set data.
        if ( super.m_successful == false) {
            return;
        }

        // Then do all validate requests.
        invokeValidates(rootNode);

        if ( super.m_successful == false) {
            return;
        }

        // Do all store requests last.
        invokeStores(rootNode);

    }

    /**
     * Looks only at the direct children of the given node, which for the root are the session
     * beans; nested nodes are not visited. Every validate call on a child is made even after an
     * earlier one fails.
     */
    protected void invokeValidates(Node node) throws Exception {
        Enumeration allChildren = node.getChildren();
        Node oneChild = null;

        Enumeration tempEnum = null;
        Object[] invokeParams = null;
        String invokeMethodName = null;

        while (allChildren.hasMoreElements()) {
            oneChild = (Node)allChildren.nextElement();

            String objectName = oneChild.strName;

            tempEnum = oneChild.getInvocationMethods();

            while(tempEnum.hasMoreElements()) {

                invokeMethodName = (String)tempEnum.nextElement();

                if (invokeMethodName.toLowerCase().startsWith("validate")) {

                    invokeParams = oneChild.getInvocationParams(invokeMethodName);

                    try {
                        boolean result = doConversationValidateRequest(
                            objectName,
                            invokeMethodName,
                            invokeParams);

                        // Only false is written, so a later successful validation cannot undo an
                        // earlier failure.
                        if (result == false) {
                            super.m_successful = result;
                        }

                    } catch (InvocationTargetException e) {
                        // A ValidationException raised inside the reflective call arrives wrapped.
                        // It counts as a failed validation when the recorded argument is a string;
                        // anything else is rethrown to service, which shows the error page.
                        Throwable t= e.getTargetException();
                        if (t instanceof ValidationException) {
                            if (invokeParams[0] instanceof String) {
                                super.m_successful = false;

                            } else {
                                throw e;
                            }
                        } else {
                            throw e;
                        }

                    } catch (ValidationException e) {
                        super.m_successful = false;
                    }
                }
            }
        }
    }

    /**
     * Same shape as invokeValidates, but it matches the method name "store" ignoring case and
     * calls the conversation agent's store with the bean's name.
     */
    protected void invokeStores(Node node) throws Exception {
        Enumeration allChildren = node.getChildren();
        Node oneChild = null;

        Enumeration tempEnum = null;
        Object[] invokeParams = null;
        String invokeMethodName = null;

        while (allChildren.hasMoreElements()) {
            oneChild = (Node)allChildren.nextElement();

            String objectName = oneChild.strName;

            tempEnum = oneChild.getInvocationMethods();

            while(tempEnum.hasMoreElements()) {

                invokeMethodName = (String)tempEnum.nextElement();

                if (invokeMethodName.toLowerCase().compareTo("store") == 0) {

                    invokeParams = oneChild.getInvocationParams(invokeMethodName);

                    try {
                        doConversationStoreRequest(
                                  objectName,
                                invokeMethodName,
                                invokeParams);

                    } catch (InvocationTargetException e) {
                        Throwable t= e.getTargetException();
                        if (t instanceof ValidationException) {
                            if (invokeParams[0] instanceof String) {
                                super.m_successful = false;

                            } else {
                                throw e;
                            }
                        } else {
                            throw e;
                        }

                    } catch (ValidationException e) {
                        super.m_successful = false;
                    }
                }

            }
        }

    }

    /**
     * Post-order: children are set before their parent, so a holder's set<Child> call receives an
     * object whose fields are already filled.
     */
    protected void invokeSets(Node node, String strObjectPath) throws Exception{

        Enumeration allChildren = node.getChildren();
        Node oneChild = null;

        while (allChildren.hasMoreElements()) {
            oneChild = (Node)allChildren.nextElement();

            // Builds the dotted path with a trailing delimiter, e.g. "" at root, "order." for its
            // child, then "order.item.".
            String strBuff = strObjectPath.concat(oneChild.strName);
            invokeSets(oneChild, strBuff.concat(DELIMITER));
        }

        executeSetInvocations(node, strObjectPath);

    }

    /**
     * Runs the node's recorded setters. Nodes whose value is "conversation" target the session
     * bean of that name, and other nodes target their own object. Each string value is archived
     * under the path without its trailing dot plus the property name, e.g. "order.item." and
     * "setQty" give "order.item.qty".
     */
    protected void executeSetInvocations(
        Node thisNode,
        String strObjectPath) throws Exception{

        Enumeration tempEnum2 = thisNode.getInvocationMethods();
        Object[] methodParams = null;
        String methodName = null;
        String thisObjName = thisNode.strName;

        while (tempEnum2.hasMoreElements()) {
            methodName = (String)tempEnum2.nextElement();

            methodParams = thisNode.getInvocationParams(methodName);

            // Validate and store calls are left for the later phases.
            if (methodName.toLowerCase().startsWith("set") == false) {
                continue;
            }

            try {
                if ((thisNode.objValue instanceof String) &&
                    ((String)thisNode.objValue).equals(CONV) ) {

                    doConversationSetRequest(thisObjName, methodName, methodParams);

                } else {

                    doStructSetRequest(thisNode.objValue, methodName, methodParams);

                }

                // Only string values are archived; object values from nested setters such as
                // setItem(item) are not.
                if (methodParams[0]  instanceof String) {
                    m_archiveBean.addEntry(
                         strObjectPath.substring(0,strObjectPath.length()-1).concat(
                         DELIMITER+
                         convertFirstCharToLower(methodName.substring(3))),
                         (String)methodParams[0],
                         true);
                }

            } catch (InvocationTargetException e) {
                Throwable t= e.getTargetException();
                    if (t instanceof ValidationException) {
                        if (methodParams[0]  instanceof String) {

                            // Archive entry.
                            m_archiveBean.addEntry(
                             strObjectPath.substring(0,strObjectPath.length()-1).concat(
                             DELIMITER+
                             convertFirstCharToLower(methodName.substring(3))),
                             (String)methodParams[0],
                              false);

                            // Archived as rejected with false, and the flag makes callNextPage
                            // return to the current template.
                            super.m_successful = false;
                        } else {
                            throw e;
                        }

                    } else {
                        throw e;
                    }

            } catch (ValidationException e) {

                // Post archive entry.
                   m_archiveBean.addEntry(
                     strObjectPath.substring(0,strObjectPath.length()-1).concat(
                     DELIMITER+convertFirstCharToLower(methodName.substring(3))),
                     (String)methodParams[0],
                false);
                // A ValidationException thrown directly, not through reflection, is archived and
                // recorded the same way.
                super.m_successful = false;
            } catch (Exception e) {
                throw e;
            }
        }

    }

    protected void doStructSetRequest(Object structInstance, String methodName,
                                      Object params[]) throws Exception {

        // A setter with one string argument is redirected to "setFormatted" plus the rest of the
        // name, e.g. setQty("5") calls setFormattedQty("5"). Any other call is made as recorded,
        // after trying to narrow its first argument.
        if (!(methodName.startsWith("set") && params.length == 1
              && params[0] instanceof String)) {
          try {
              // If the argument's class has a public no-argument narrow method, its result
              // replaces the argument. Any failure, including no such method, leaves the value
              // unchanged.
              Method narrowMethod = params[0].getClass().getMethod("narrow", null);
              params[0] = narrowMethod.invoke(params[0], null);
          } catch (Exception e) {
              // no narrow method: the value is set as it is
          }
          doCommand(structInstance, methodName, params);
        } else {
        	doCommand(structInstance,
            "setFormatted"+methodName.substring(3), params);
    }
  }

    protected boolean doConversationValidateRequest(
        String objectName,
        String methodName,
        Object params[]) throws Exception {

        String objectMethodSuffix = "";
        // The comparison ignores case, but the suffix is cut by length: "validate" gives "" and
        // "validateAddress" gives "Address".
        if (methodName.toLowerCase().equals("validate") == false) {
            objectMethodSuffix = methodName.substring("validate".length());
        }

        return super.m_icsServlet.conversationAgent.validate(objectName, objectMethodSuffix);

    }

    protected void doConversationStoreRequest(
        String objectName,
        String methodName,
        Object params[]) throws Exception {

        // Only the bean name is passed to the agent; methodName and params are not used.
        super.m_icsServlet.conversationAgent.store(objectName);

    }

    protected void doConversationSetRequest(
        String objectName,
        String methodName,
        Object params[]) throws Exception {

        // The target is the session attribute named by the node.
        Object obj = super.m_httpSession.getValue(objectName);

        // Single string values are set through the matching "setFormatted" method.
        if ((methodName.startsWith("set")) && (params.length == 1) &&
            (params[0] instanceof String)) {
            // Same rule as doStructSetRequest: one string argument goes to the setFormatted
            // variant, and other values are narrowed when possible.
            methodName = new String("setFormatted").concat(methodName.substring(3));
        } else {
        		try {
	            Method narrowMethod = params[0].getClass().getMethod("narrow", null);
        			params[0] = narrowMethod.invoke(params[0], null);
        		} catch (Exception e) {
            	// no narrow method: the value is set as it is
        		}
      		}

        	doCommand(obj, methodName, params);
    }

    protected Object doCommand(
        Object instance,
        String methodName,
        Object params[]) throws Exception {

        Class[] paramClasses = null;
        Method m = null;
        Object obj = null;

        // getMethod needs the exact runtime classes of the arguments, so every element must be
        // non-null. A method declared with a supertype or a primitive parameter is not found for
        // them.
        if(params != null) {
            paramClasses = new Class[params.length];

            for (int i = 0; i < params.length; i++) {
                paramClasses[i] = params[i].getClass();
            }

            m = instance.getClass().getMethod(methodName, paramClasses);

        } else {
                // A null params array selects a no-argument method, as used for getters.
                m = instance.getClass().getMethod(methodName, null);
        }

        try {
            // An exception thrown by the target method arrives wrapped in
            // InvocationTargetException; callers unwrap it to look for ValidationException.
            obj = m.invoke(instance, params);
        } catch (Exception exe) {
                TRACE("GenericRequestHandler.doCommand()", exe);
                throw exe;
        }

        return obj;
    }

    private Object createCurrentNodeObject(
                                            Node objectNode,
                                            String strObjectName)
        throws Exception {

        Object currentInstance = null;

        // Root and conversation nodes hold strings
        if (objectNode.objValue instanceof String) {
            if (((String)objectNode.objValue).equals(ROOT)) {
                // Handle root object: a request reaches only the JspBeans of the session
                if (!(super.m_httpSession.getValue(strObjectName) instanceof GenericJspBean)) {
                    throw new JspInfraException("No JspBean in the session for " + strObjectName);
                }
                // The node stores the marker string rather than the bean; later calls fetch the
                // bean from the session by name.
                currentInstance = new String(CONV);
            } else if (((String)objectNode.objValue).equals(CONV) ) {
                currentInstance = doCommand(
                         super.m_httpSession.getValue(objectNode.strName),
                        "get"+convertFirstCharToUpper(strObjectName),
                        null);
            }

        } else {
            currentInstance = doCommand(
                objectNode.objValue,
                "get"+convertFirstCharToUpper(strObjectName),
                null);

            // When the getter returns null, a new instance of its return type is made through a
            // public no-argument constructor. It is not stored in the parent here; the parent's
            // recorded setter passes it in during invokeSets.
            if (currentInstance == null) {
                Class objectClass = objectNode.objValue.getClass();

                Method m = objectClass.getMethod(
                    "get"+convertFirstCharToUpper(strObjectName), null);

                Class objectTypeClass = m.getReturnType();

                currentInstance = objectTypeClass.newInstance();
            }

        }

        return currentInstance;
    }

    /**
     * Hook for parameter names without a usable path; empty in this class.
     */
    protected void processRequestParameter(String name, String[] value) throws Exception
    {
    }

    private String convertFirstCharToUpper(String toConvert) {
        // The input must be non-empty, e.g. "qty" becomes "Qty".
        toConvert = toConvert.substring(0, 1).toUpperCase().concat(toConvert.substring(1));

        return toConvert;
    }
    private String convertFirstCharToLower(String toConvert) {
        toConvert = toConvert.substring(0, 1).toLowerCase().concat(toConvert.substring(1));

        return toConvert;
    }
    public void callNextPage() {
        String[] nextPages = null;

        // On success the archive is cleared and the page named by TEMPLATE_PARAMETER follows. On
        // failure the archive entries are kept and the current template is shown again. Only the
        // first value is used, and only real request parameters are read.
        if (super.m_successful == true) {
            try {
                ArchiveBean ab = (ArchiveBean)super.m_httpSession.getValue(ICSServlet.ARCHIVE_BEAN);

                if (ab != null) {
                    ab.clear();
                }
            }catch (Exception e) {
	            ERROR("Session invalidated. Cannot get Archive bean.", e);
            }

            nextPages = super.m_request.getParameterValues(TEMPLATE_PARAMETER);
        } else {
            nextPages = super.m_request.getParameterValues(CURRENT_TEMPLATE_PARAMETER);
        }

        if (nextPages != null) {
            super.callNextPage(nextPages[0]);
        } else {
            ERROR("No definition for the next or current template.");
            callErrorPage();
        }
    }

    public void clearJspBeansCache() {
        // Calls clear on every GenericJspBean in the session and prints each cleared name to
        // standard output.
        String[] beanNames = super.m_httpSession.getValueNames();
        Object tmpBean = null;

        for (int i=0;i<beanNames.length;i++) {
            tmpBean = super.m_httpSession.getValue(beanNames[i]);

            if (tmpBean instanceof GenericJspBean) {
                ((GenericJspBean)tmpBean).clear();
                System.out.println("Clearing JSPBean : " + beanNames[i]);
            }
        }
    }

    /**
     * Hook run after all invocations and before the next page is chosen, only when no exception
     * occurred earlier in service.
     */
    public void callHookBeforeNextPage() {
    }

    /**
     * Repeated keys collect several values in order. The values take effect only if they are added
     * before parseParameters runs.
     */
    public void addRequestParameter(String key, String oneVal) {
        Vector paramVal = null;

        if (m_moreRequestsParameters == null) {
            m_moreRequestsParameters = new Hashtable();
        }
        if (m_moreRequestsParameters.containsKey(key) == true) {
            paramVal = (Vector)m_moreRequestsParameters.get(key);
        } else {
            paramVal = new Vector();
        }

        paramVal.addElement(oneVal);
        m_moreRequestsParameters.put(key, paramVal);
    }

    public Enumeration getParameterNames() {
        // Reads the added-parameters table, so it needs addRequestParameter to have been called
        // first; buildParseTree reaches it only then.
        Enumeration parameterNames = m_moreRequestsParameters.keys();

        return parameterNames;
    }

    public String[] getParameterValues(String inKey) {
        String []parameterValues = null;

        // Returns the values in the order they were added, or null for an unknown key.
        Vector paramVal = (Vector)m_moreRequestsParameters.get(inKey);

        if (paramVal != null) {
            int size = paramVal.size();
            Enumeration paramValEnum = paramVal.elements();

            parameterValues = new String[size];

            for (int i=0;paramValEnum.hasMoreElements();i++) {
                parameterValues[i] = (String)paramValEnum.nextElement();
            }
        }

        return parameterValues;
    }
}
