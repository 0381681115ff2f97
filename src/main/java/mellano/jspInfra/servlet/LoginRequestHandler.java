/*
 * Handles a login request: it reads the user and password parameters, asks a status hook whether
 * the account may enter, opens a JNDI context with those credentials, registers the user under a
 * fresh session id, and then fills the session with observer, archive and environment beans before
 * forwarding to the next template. service drives the flow: loginUser first logs out a user
 * already authorised on this session, then calls selectContinuesProcessing, then changes the
 * session id. An AuthenticationException means a page has already been forwarded, so service just
 * stops. A JspInfraException invalidates the session and shows the error page. Subclasses supply
 * the templates, the change-password path and, optionally, getUserStatus and addApplicativeImp.
 */
package mellano.jspInfra.servlet;

import mellano.jspInfra.beans.ArchiveBean;
import mellano.jspInfra.beans.EnvBean;
import mellano.jspInfra.exceptions.JspInfraException;
import mellano.jspInfra.userManagement.ThreadsIdentifier;
import mellano.jspInfra.userManagement.UserLoginInfo;
import mellano.jspInfra.userManagement.UsersManager;
import mellano.jutil.multilanguage.Formatter;

import java.util.Date;

import javax.naming.AuthenticationException;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

abstract public class  LoginRequestHandler  extends RequestHandler
{
	/**
	 * Session attribute key for the SessionObserver, which logs the user out when it is unbound
	 * from the session.
	 */
	public static final String SESSION_OBSERVER = "sessionObserver";
    /**
     * Request parameter whose presence, with any value, sends the login down the change-password
     * path instead of the status check.
     */
    public static final String CHANGE_PASSWORD="changePassword";
    public static final String USER_PARAMETER="user";
	public static final String PASSWORD_PARAMETER="password";
    public static final String NEW_PASSWORD_PARAMETER="newPassword";
    public static final String CONFIRM_PASSWORD_PARAMETER="confirmPassword";


	//These variables will be used to setUser and set Password 
    public String m_userName = null; //set in selectContinuesProcessing
    /**
     * Holds the first value of the password parameter; createInitialContext passes it to the JNDI
     * context and into the session's UserLoginInfo, and insertUserPassword copies it into a
     * request attribute.
     */
    public String m_password = null;//set in selectContinuesProcessing

    public final static String MESSAGE="message";

    public final static int MINIMAL_PASSWORD_LENGTH = 6;
    /**
     * Set by createInitialContext and closed in service's finally block, so it lives only for this
     * one request.
     */
    protected InitialContext m_context = null;  


    /**
     * User status codes returned by getUserStatus; only ACTIVE lets selectContinuesProcessing go
     * on to open a context, and each other code picks the page shown instead.
     */
    public final static int ACTIVE 		               = 0 ;
    public final static int CREDENTIAL_EXPIRED         = 1;
    public final static int UNREGISTERED               = 2;
    public final static int LOCKED 	                   = 3;
    public final static int DISABLED 	               = 4;
    public final static int NOT_EXIST 	               = 5;
    public final static int UNREGISTERED_INCORRECT 	   = 6;




    //***********************************************************************
    public LoginRequestHandler( ICSServlet icsServlet, HttpServletRequest request, HttpServletResponse response, Date startDate )
    {
        super(icsServlet, request, response, startDate);
        // The session is kept from here on, and loginUser later gives it a new id.
        super.m_httpSession = request.getSession(true);
    }

    //***********************************************************************
    public void service() 
    {
      try
      {
        try
        {
           
            // On success the user is logged in under the new session id and m_context is open.
            loginUser();
        }
        catch( AuthenticationException authException )
        {
            // We have already put the login page on the screen
        	return;
        }
        catch( JspInfraException infraException )
        {
            // Invalidating the session drops anything loginUser already stored in it, such as
            // UserLoginInfo.
            ERROR( super.m_SessionId, "JspInfra Exception inside LoginRequestHandler - loginUser", infraException );
            // If there is a problem, we don't want partial users.
            super.m_httpSession.invalidate();
            callErrorPage();
            return;
        }
        

        // Check if the SessionObserver has been put in the session.
        // If not, put it in
        if ( super.m_httpSession.getValue( SESSION_OBSERVER ) == null )
        {
            // The observer is created only once per session; while it stays bound, unbinding it
            // (for example on invalidation) logs the user out through the servlet.
            SessionObserver sessionObserver = new SessionObserver( super.m_icsServlet );
            super.m_httpSession.putValue( SESSION_OBSERVER, sessionObserver );
        }
        
        if( super.m_httpSession.getValue(ICSServlet.ARCHIVE_BEAN) == null)
        {
        	ArchiveBean archiveBean = new ArchiveBean ();
        	super.m_httpSession.putValue (ICSServlet.ARCHIVE_BEAN,archiveBean);
        }
        	
        if( super.m_httpSession.getValue(ICSServlet.ENV_BEAN) == null)
        {
          	String baseURL = m_request.getScheme()+"://"+m_request.getServerName()+":" + m_request.getServerPort();
        	TRACE("--------------"+baseURL);
        	EnvBean envBean = new EnvBean();
        	envBean.setBaseRoot(m_icsServlet.envBean.getBaseRoot());
        	envBean.setBaseURL(baseURL);
        	super.m_httpSession.putValue (ICSServlet.ENV_BEAN,envBean);
        }

        // Set the status of this Request handler to sucess.
        super.m_successful = true;
	
	    // addApplicativeImp runs only after the beans are in the session, so overrides can rely on
	    // them.
	    try
        {
       		addApplicativeImp();
       	}
       	catch(JspInfraException jspInfra)
        {
            ERROR(super.m_SessionId, "error in the applicativeImp",jspInfra);
            callErrorPage();
			super.m_httpSession.invalidate();
            return;
       	}
       	catch(AuthenticationException  authentication)
       	{
       		// No page is forwarded here, so an override that throws AuthenticationException must
       		// have forwarded its own page first.
       		super.m_httpSession.invalidate();
   			return;
   		}
   	  
        callNextPage();
      }
      finally
      {
	// Runs on every exit, including the early returns, so the JNDI context is never kept past the
	// request.
	if(m_context != null)
	{
		try
		{
			m_context.close();
		}
		catch( Exception e )
		{
        		ERROR("Unable to close context.. ignore", e );
       		}
	}
      }



    }

    //***********************************************************************
    public void loginUser() throws AuthenticationException, JspInfraException
    {
    	// Registers the login action for the current (pre-rotation) session id; if this session
    	// already has an authorised user, that user is logged out before the new credentials are
    	// checked.
    	long userLoginValue = super.m_icsServlet.userManager.startAction(super.m_SessionId, "login");
        // When the user of this session is already authorised, it is logged out first
        if( userLoginValue == UsersManager.USER_AUTHORISED )
        {
            super.m_icsServlet.logoutUser( super.m_httpSession );
        }
        
        try
        {
     		// On return, either access was allowed and a context is open, or an exception has been
     		// thrown.
     		selectContinuesProcessing();
     	}
     	catch(AuthenticationException  authentication)
       	{
       		 throw authentication;
   		}
        catch(JspInfraException jspInfra)
        {
        	throw jspInfra;
   		}

        // The authenticated user gets a new session id, not the one the request came with
        m_request.changeSessionId();
        // changeSessionId gave the same session a new id, so the id stored by the constructor is
        // re-read; the thread identity and the users manager must both see the new one.
        super.m_SessionId = super.m_httpSession.getId();
        ThreadsIdentifier.getInstance().getIdentity().setSession(super.m_SessionId);
       	
        try
        {
        	// Receives the context opened by createInitialContext; the same context is closed when
        	// service finishes.
        	super.m_icsServlet.userManager.loginUser(super.m_SessionId, m_context);
        }
        catch(JspInfraException jspInfra)
        {
        	throw jspInfra;
   		}


 //*****************************************************************************

   }
 //*****************************************************************************
  public void selectContinuesProcessing( ) throws AuthenticationException, JspInfraException
  {

            // These variables will be used to get the User's parameter at the beginning of the request
                String password_changing = null;
        	// Only the first value of the changePassword parameter is looked at.
        	String[] passwordChang = null;

       // Getting Variables into the Web Request 
            try
            {     
            	// A missing parameter yields a null array, and indexing it throws; the catch below
            	// turns that into a JspInfraException, which service reports on the error page.
            	String[] userName = m_request.getParameterValues( USER_PARAMETER );
            	m_userName = userName[0];
            	String[] password = m_request.getParameterValues( PASSWORD_PARAMETER );
            	m_password = password[0];
            }
            catch( Exception e )
            {
          		 ERROR( super.m_SessionId, "can't get parameters - user && password from the request", e);
		   		 throw new JspInfraException();
            }
            
            // Get whether we are changing Password after expired or Agreement
            if ((passwordChang= m_request.getParameterValues( CHANGE_PASSWORD )) != null)
                password_changing = passwordChang[0];

            // The change-password path skips getUserStatus entirely and leaves opening the context
            // to the subclass.
            if( password_changing != null )
            {
                try
                {  
                	createChangePasswordInitialContext();
                }
                catch(AuthenticationException authentication )
                {
                	throw authentication;
                }           	
               	catch(JspInfraException jspInfra)
                {
                	throw jspInfra;
                }
            }
            else 
            {
                boolean accessAllowed = false;
                int userStatus = 0 ;
                try
                {
                	// Any exception from the status hook is treated as an infrastructure failure,
                	// not as a refused login.
                	userStatus= getUserStatus(m_userName, m_password );
                }
        		catch( Exception e )
            	{
                	ERROR( super.m_SessionId, "LoginRequestHandler.selectContinuesProcessing() - Exception : can't getUserStatus",e );
          	  		throw new JspInfraException();
            	}

                // Each status other than ACTIVE forwards a page here and leaves accessAllowed
                // false. For example, LOCKED (3) forwards the account-locked template, and the
                // check below then throws.
                switch( userStatus )
                {
                    case ACTIVE  : 
                    {
                        accessAllowed = true;
                        break;  
                    }
                    case CREDENTIAL_EXPIRED:
                    {
                        // The user and password are kept as request attributes so that the
                        // change-password page can read them.
                        insertUserPassword();
                        callNextPage(getChangePasswordTemplate());
                        break;
                    }
                    case UNREGISTERED:
                    {
                        insertUserPassword();
                        // The agreement page receives the same credentials as request attributes.
                        callNextPage(getAgreementTemplate());
                        break;
                    }
                    case LOCKED:
                    {
                        callNextPage(getAccountLockedTemplate());
                        break;
                    }
                    case DISABLED:
                    {
                        callNextPage(getContactManTemplate());
                        break;
                    }
                    case NOT_EXIST:
                    {
                        callNextPage(getContactManTemplate());
                        break;
                    }
		    case UNREGISTERED_INCORRECT:
                    {
			    // Shows the login page again with the wrong-password message.
			    resetLogin ();
                        break;
                    }

                    default:
                    {
                        // Any code outside 0 to 6 is handled like DISABLED and NOT_EXIST.
                        callNextPage(getContactManTemplate());
                        break;
                    }
                }
                // Because a page was already forwarded, service catches this exception and returns
                // without writing anything more.
                if( !accessAllowed )
                    throw new AuthenticationException();
                    

                try
                {
                	createInitialContext();
                }
       		    catch(AuthenticationException authentication )
                {
                	throw authentication;
                }           	
               	catch(JspInfraException jspInfra)
                {
                	throw jspInfra;
                }
            }
    }

    //***********************************************************************
    public abstract void createChangePasswordInitialContext() throws AuthenticationException, JspInfraException;

    //***********************************************************************
    protected void createInitialContext() throws AuthenticationException, JspInfraException
    {
        try
        {
        	// Builds the context from the given credentials and the servlet's protocol, host and
        	// port; an AuthenticationException from this call means the credentials were refused.
        	m_context = super.m_icsServlet.conversationAgent.createJNDIContext(m_userName, 
        					m_password, super.m_icsServlet.m_protocol,  super.m_icsServlet.m_appHost, 
        					super.m_icsServlet.m_appPort);

            // Put in the session the UserLoginInfo object
            super.m_httpSession.putValue( ICSServlet.USER_LOGIN_INFO, 
            	new UserLoginInfo(m_userName, m_password, super.m_icsServlet.m_protocol,  
            				super.m_icsServlet.m_appHost, super.m_icsServlet.m_appPort));

        }
        catch( AuthenticationException e )
        {
            // Return to the login page with a wrong password message
            resetLogin();
            // The login page is forwarded before rethrowing, which is why service only returns on
            // this exception.
            throw e;
        }
 		catch( Exception e )
        {
            ERROR( super.m_SessionId, "Fatal Error in the LoginRequestHandler - createInitialContext", e);
            throw new JspInfraException();
        }
    }

    //**********************************************************************
    protected void insertUserPassword()
    {
        // Set as attributes the username and the password and return the current page
        m_request.setAttribute( USER_PARAMETER,m_userName );
        // The password is exposed only as a request attribute, not a session attribute.
        m_request.setAttribute( PASSWORD_PARAMETER,m_password );
    }

    //***********************************************************************
    protected void resetLogin()
    {
        // The message is formatted from the key "WrongPassword" and read by the login template
        // through the MESSAGE attribute.
        m_request.setAttribute( MESSAGE,Formatter.format("WrongPassword",null) );
    	callNextPage(getLoginTemplate());
    }

    //**********************************************************************
    protected void resetLogin(String message)
    {
        // Like resetLogin(), but the caller chooses the message key.
        m_request.setAttribute( MESSAGE,Formatter.format(message,null) );
    	callNextPage(getLoginTemplate());
    }

    //**********************************************************************
    protected void addApplicativeImp() throws JspInfraException, AuthenticationException {}
    //***********************************************************************
    protected abstract String getContactManTemplate();
    //***********************************************************************
    protected abstract String getAgreementTemplate();
    //***********************************************************************
    protected abstract String getChangePasswordTemplate();
    //***********************************************************************
    protected abstract String getLoginTemplate();
    //***********************************************************************
    protected abstract String getAccountLockedTemplate();

    //***********************************************************************
    protected abstract String getVendorName();
    //***********************************************************************
    public int getUserStatus(String userName, String password) throws Exception
    {
        // Returning ACTIVE by default means every user goes straight to the JNDI credential check
        // unless a subclass overrides this.
        return ACTIVE;
    }
}
