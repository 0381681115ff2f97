/*
 * Servlet entry point for the jspInfra layer. init reads the "root" init parameter, loads logging
 * and server settings from a properties file under it, builds the EnvBean and static page
 * settings, and creates the handler factory, user and thread singletons and the ConversationAgent,
 * which it also publishes as ConversationAgent.s_agent. For each request, service binds the
 * session id to the current thread, checks the user's login state, and picks an action from the
 * inf_action parameter or the generic one. It then attaches a JNDI context built from the
 * session's login info and runs a RequestHandler from the factory after clearing the session's
 * JspBeans. Unauthorised users are redirected to the relogin page unless the handler is a login
 * handler.
 */
package mellano.jspInfra.servlet;

import mellano.jspInfra.agent.ConversationAgent;
import mellano.jspInfra.beans.EnvBean;
import mellano.jspInfra.beans.GenericJspBean;
import mellano.jspInfra.userManagement.ThreadsIdentifier;
import mellano.jspInfra.userManagement.UserContext;
import mellano.jspInfra.userManagement.UserLoginInfo;
import mellano.jspInfra.userManagement.UsersManager;
import mellano.jutil.message.MessageLog;
import mellano.jutil.message.Messenger;
import mellano.jutil.multilanguage.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The main class in the servlet infrastructure.
 * All the servlet requests pass through this class's
 * service method.
 * A 'RequestHandlerFactory' object is created when the servlet is initialised.
 */
public class ICSServlet extends HttpServlet {

	/*
	 * Request parameter IDs that are important for jspinfra to look for in the request.
	 * This parameter IDs are completely independent to the commands defined by the user.
	 */
    public static final String ACTION_PARAMETER     = "inf_action";
    public static final String ERRORPAGE_PARAMETER  = "inf_errorpage";

    /*
     * Session Bean IDs
     */
    public static final String ENV_BEAN             = "envBean";
    /**
     * Session attribute name under which request handlers find the ArchiveBean.
     */
    public static final String ARCHIVE_BEAN         = "archiveBean";
    public static final String MESSAGE_ERROR_BEAN   = "messageErrorBean";

    /*
	 * Pages and environment property keys.
	*/
    public static final String ERROR_PAGE      = "/error.jsp";
    public static final String LOGOUT_PAGE     = "/logout.jsp";
    public static final String RELOGIN_PAGE    = "RELOGIN_PAGE";
    public static final String TEMPLATES_DIR   = "TEMPLATES_DIR";
    /**
     * A session attribute key, not a property key: service and logoutUser read the UserLoginInfo
     * from the session under it.
     */
    public static final String USER_LOGIN_INFO = "USER_LOGIN_INFO";

    /**
     * Static and shared by all instances; set in init. Redirects go to m_templatesDir followed by
     * this page.
     */
    static public String m_reloginPage   = null;
    static public String m_templatesDir  = null;
    static public String m_reChangePassword = null;

    public RequestHandlerFactory requestHandlerFactory;
    public EnvBean               envBean;
    public ThreadsIdentifier     threadIdentifier;

    public HttpSession   httpSession;
    public UsersManager  userManager;
    public ConversationAgent conversationAgent;

    /**
     * Filled by initLog from the logging properties; they stay null if that file cannot be read.
     */
    public String m_appHost;
    public String m_appPort;
    public String m_protocol;

    /**
     * Keys looked up in the logging properties file.
     */
    private String APP_HOST           = "mellano.appserver.host";
    private String APP_PORT           = "mellano.appserver.port";
    private String APP_PROTOCOL       = "mellano.appserver.protocol";
    private String LOGS_PROPERTY_FILE = "Servlet.properties";

    public static final String LOGS_DIR    = "logs";
    public static final String PROPERTIES_DIR  = "properties";

    public static final String RESOURCE_BUNDLE = "RESOURCE_BUNDLE";

    public void init(ServletConfig config) throws ServletException {
        try {
            // Called first so the config is stored in the servlet before anything else uses it.
            super.init(config);

            String baseRoot = config.getInitParameter("root");

            if (baseRoot == null) {
                // Thrown inside the try, so the catch below logs it and wraps it again.
                throw new ServletException("No files base root directory was defined in servlet properties");
            }

            // Logging is set up before the EnvBean is built; failures there are only logged, and
            // init carries on.
            initLog(baseRoot);

            //Create the environment bean
            envBean = new EnvBean();
            envBean.setbaseroot(baseRoot);

            //get the login page
            m_reloginPage = envBean.getProperty(RELOGIN_PAGE);

            //set the multi-language default bundle path
            Formatter.setDefaultBundle( envBean.getProperty(RESOURCE_BUNDLE) );

            //get the templates directory
            m_templatesDir = envBean.getProperty(TEMPLATES_DIR, "");

            //Create 'requestHandlerFactory' object.
            requestHandlerFactory = new RequestHandlerFactory(this, baseRoot);

            threadIdentifier = ThreadsIdentifier.getInstance();
            userManager = UsersManager.getInstance();
            conversationAgent = new ConversationAgent();
            // Published statically so service and logoutUser reach the agent through the class;
            // each init replaces it.
            ConversationAgent.s_agent = conversationAgent;

        } catch (Exception e) {
            Messenger msn = new Messenger();
            msn.ERROR("Got Exception during ICSServlet.init(). ", e);
            throw new ServletException("ICSServlet could not be initialised", e);
        }
    }

    /**
     * The main method in the servlet.
     * The 'service' method pass the requested name to the factory and
     * by it constructs a 'RequestHandler' object which is specific to the action, and
     * uses it to handle the request.
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        String[]        actionName     = null;
        String          action         = null;
        InitialContext  initialContext = null;
        UserLoginInfo   loginInfo      = null;

        try {
            HttpSession httpSession = request.getSession(true);

            String sessionID = httpSession.getId();
            UserContext uc = new UserContext();
            uc.setSession(sessionID);
            // Binds this request's session id to the current thread; getSessionId reads it back.
            threadIdentifier.setIdentity(uc);

            // The returned login state is compared with USER_UNAUTHORISED below.
            long userLoginValue = userManager.startAction(new String(), new String());

            actionName = request.getParameterValues(ACTION_PARAMETER);

            // With no action, an unauthorised user is redirected at once. With an action, a
            // handler is still created, but only a login handler is run.
            if (actionName == null && userLoginValue == UsersManager.USER_UNAUTHORISED) {
                response.sendRedirect(m_templatesDir + m_reloginPage);
                return;
            }
            if (actionName == null) {
                action = RequestHandlerFactory.GENERIC;
            } else {
                action = actionName[0];
            }

            try {

                loginInfo = (UserLoginInfo)httpSession.getValue(USER_LOGIN_INFO);
            	if (loginInfo != null) {
                	// A context built from the session's stored credentials is given to the
                	// agent's workspace for this request and closed in the finally block.
                	initialContext = ConversationAgent.s_agent.createJNDIContext(
                                                   loginInfo.user,
                                                   loginInfo.credentials,
                                                   loginInfo.protocol,
                                                   loginInfo.host,
                                                   loginInfo.port);

                	ConversationAgent.s_agent.getWorkspace().setJNDIContext(initialContext);
				}

                RequestHandler rh = requestHandlerFactory.createRequestHandler(action, request, response, null);

                if (rh instanceof LoginRequestHandler || userLoginValue != UsersManager.USER_UNAUTHORISED) {
                    // Every session JspBean is cleared before the handler runs.
                    clearBeansCache(request.getSession(true));
                    rh.service();
                } else {
                    response.sendRedirect(m_templatesDir + m_reloginPage);
                }
            } catch (Exception tre) {
                StringBuffer strBuf = new StringBuffer("An error from requestHandler or factory, related to the action: ");
                strBuf.append(action);
                Messenger msg = new Messenger();
                msg.ERROR(strBuf.toString(), tre);
                // Errors from the factory or the handler are logged and answered with HTTP 500.
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } finally {
                if (initialContext != null) {
                	initialContext.close();
                }
            }

        } catch (Exception e) {
            // Errors outside the inner block, such as a failed redirect, are only logged; no
            // response status is set here.
            Messenger msn = new Messenger();
            msn.ERROR("Got error during ICSServlet.service(). ", e);
        }
    }

    /**
     * Calls clear on each session attribute that is a GenericJspBean. A null name array is
     * tolerated, and errors are logged rather than thrown.
     */
    public void clearBeansCache(HttpSession hs) {
    		try {
					String[] beanNames = hs.getValueNames();

					Object tmpBean = null;
					if (beanNames != null) {
							for (int i=0;i<beanNames.length;i++) {
								tmpBean = hs.getValue(beanNames[i]);

								if (tmpBean instanceof GenericJspBean) {
								    ((GenericJspBean)tmpBean).clear();
								}
							}
					}
      	} catch (Exception e) {
      		Messenger msn = new Messenger();
      		msn.ERROR("ICSServlet.clearBeansCache().", e);
      	}
    }

    public void logoutUser(HttpSession hs) {
    	try {
		    InitialContext  initialContext = null;
        UserLoginInfo   loginInfo      = null;

        loginInfo = (UserLoginInfo)hs.getValue(USER_LOGIN_INFO);
        if (loginInfo != null) {
        		// The context exists for the duration of the logout and is closed in the finally
        		// block, even when the logout fails.
        		initialContext = ConversationAgent.s_agent.createJNDIContext(
                                                   loginInfo.user,
                                                   loginInfo.credentials,
                                                   loginInfo.protocol,
                                                   loginInfo.host,
                                                   loginInfo.port);
        }

        try {
        	userManager.logoutUser(hs);
        } finally {
        	if (initialContext != null) {
        		initialContext.close();
        	}
        }
      } catch (Exception e) {
    		Messenger msn = new Messenger();
    		msn.ERROR("Got Exception during ICSServlet.logoutUser(). ", e);
    	}
    }
	// The session of the request that the current thread serves
	public String getSessionId(){
    	// Returns null when no identity has been set on this thread.
    	UserContext uc = ThreadsIdentifier.getInstance().getIdentity();
    	return (uc == null) ? null : uc.getSession();
    }

	private void initLog(String baseRoot){

		Properties ps   = new Properties();
		FileInputStream in = null;

		try {
        	in = new FileInputStream(
        		            baseRoot + File.separator
        		             + ICSServlet.PROPERTIES_DIR + File.separator
        		             + LOGS_PROPERTY_FILE);
        	ps.load(in);


			MessageLog.getInstance().setLogFile(ps);
	        m_appHost = ps.getProperty(APP_HOST, "");
	        m_appPort = ps.getProperty(APP_PORT, "");
	        m_protocol = ps.getProperty(APP_PROTOCOL, "t3://");

		} catch (Exception e) {
            Messenger msn = new Messenger();
            msn.ERROR("Got Exception during ICSServlet.initLog(). Environment for mellano beans not loaded.", e);
		} finally {
			// Closing errors are ignored, so they cannot hide an earlier failure.
			try { if (in != null) in.close(); } catch (IOException e) { }
		}
	}

	  public String getTemplatesDir() {
        // Returns the static value set in init, which is null before init runs.
        return m_templatesDir;
    }

}
