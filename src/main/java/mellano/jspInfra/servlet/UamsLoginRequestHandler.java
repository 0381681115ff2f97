/*
 * Reads the user name and password from the request and authenticates them through the UAMS
 * authentication service. It then branches on the returned status and user-status bits. An
 * accepted login keeps the returned ticket, builds a JNDI context from it and stores the
 * connection details in the HTTP session. Subclasses react through the empty hook methods, which
 * run at fixed points in selectContinuesProcessing.
 */
package mellano.jspInfra.servlet;

import mellano.jspInfra.exceptions.JspInfraException;
import mellano.jspInfra.userManagement.UserLoginInfo;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;

import java.util.Date;

import javax.naming.AuthenticationException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class UamsLoginRequestHandler extends LoginRequestHandler {
	/**
	 * Ticket from the last authentication; createInitialContext passes it where a user name would
	 * go.
	 */
	protected String m_ticket = null;

	public UamsLoginRequestHandler(
		ICSServlet icsSrvlt,
		HttpServletRequest request,
		HttpServletResponse response,
		Date currTime) {
		super(icsSrvlt, request, response, currTime);
		TRACE("you have entered into UamsLoginRequestHandler");
		// Creates the HTTP session if the request has none, so createInitialContext has a session
		// to store the login info in.
		m_httpSession = request.getSession(true);
	}

	public void selectContinuesProcessing()
		throws AuthenticationException, JspInfraException {

		String[] paramVal = null;

		try {
			paramVal = m_request.getParameterValues(USER_PARAMETER);
			// Only the first value of each parameter is used; if a parameter is absent, the field
			// keeps whatever value it already had.
			if (paramVal != null && paramVal.length > 0)
				m_userName = paramVal[0];

			// get password from request
			paramVal = m_request.getParameterValues(PASSWORD_PARAMETER);
			if (paramVal != null && paramVal.length > 0)
				m_password = paramVal[0];
		} catch (Exception err) {
			ERROR(
				m_SessionId,
				"can't get parameters - user && password from the request",
				err);
			throw new JspInfraException();
		}

		UamsAuthenticationService authService =
			UamsAuthentication.getAuthenticationService(null);
		TRACE("authService class: " + authService.getClass().getName());
		UamsAuthenticationContext authContext =
			authService.authenticate(
				null,
				m_userName,
				new UamsPasswordCredential(m_password),
				null,
				0,
				0,
				null);
		TRACE("authContext class: " + authContext.getClass().getName());
		// Status values 1, 4, 3 and 2 are handled below; any other value falls through with no
		// hook and no exception.
		int reason = authContext.getStatus();
		TRACE("status= " + reason);
		long userStat = authContext.getUserStatus();
		TRACE(
			"user name is " + m_userName + " Users tatus is " + userStat);
		m_ticket = authContext.getTicket();

		// the password is not kept once the user has been authenticated
		m_password = "";

		// identity accepted
		if (reason == 1) {
			// credential expiring
			if ((userStat & 0x400L) != 0) {
				// This block does not return: for userStat 0x400, bit 0x100 is clear, so the
				// first-login block also runs, and createInitialContext is reached afterwards.
				insertUserPassword();
				TRACE("CREDENTIAL_EXPIRING");
				credentialExpiring();
			}
			// first login
			if ((userStat & 0x100L) == 0) {
				TRACE("First time entering");
				try {
					insertUserPassword();
					createChangePasswordInitialContext();
				} catch (AuthenticationException err) {
					throw err;
				} catch (JspInfraException e) {
					throw e;
				}
			} // getting initial context

			try {
				createInitialContext();
			} catch (AuthenticationException e) {
				throw e;
			} catch (JspInfraException err) {
				throw err;
			}
		}

		// identity rejected
		if (reason == 4) {
			String reasonStr = "";
			// Each matching check overwrites reasonStr, so the last match wins: userStat 3 gives
			// ACCOUNT_LOCKED, and bit 0x200 overrides them all and also calls credentialExpired.
			if ((userStat & 1L) != 0) {
				reasonStr = "ACCOUNT_DISABLED";
			}
			if ((userStat & 4L) != 0) {
				reasonStr = "ACCOUNT_EXPIRED";
			}
			if ((userStat & 2L) != 0) {
				reasonStr = "ACCOUNT_LOCKED";
			}
			if ((userStat & 0x200L)
				!= 0) {
				reasonStr = "CREDENTIAL_EXPIRED";
				credentialExpired();
			}
			rejectedUser();
			TRACE(
				"You don't have a permission to log in "
					+ (reasonStr == "" ? "try Again" : reasonStr));
			// An empty reasonStr sends the user back to the login template, and any named reason
			// sends them to the contact template; the exception follows.
			callNextPage(reasonStr == "" ? getLoginTemplate() : getContactManTemplate());
			throw new AuthenticationException();
		}
		// system error
		if (reason == 3) {
			TRACE("A System error happened try again");
			resetLogin();
			throw new AuthenticationException();
		}

		// continue needed
		if (reason
			== 2)
			continueNeeded();
		}

	// 
	// for your JSP to have a special processing before calling the "createInitialContext"
	// 
	public void createChangePasswordInitialContext()
		throws AuthenticationException, JspInfraException {
	}

	protected void createInitialContext()
		throws AuthenticationException, JspInfraException {

		try {
			// When reached from selectContinuesProcessing, m_password is already the empty string,
			// so the ticket and that empty string reach createJNDIContext and UserLoginInfo.
			m_context =
				m_icsServlet
					.conversationAgent
					.createJNDIContext(
					m_ticket,
						m_password,
					m_icsServlet.m_protocol,
					m_icsServlet.m_appHost, 
					m_icsServlet.m_appPort);

			m_httpSession.putValue(
				ICSServlet.USER_LOGIN_INFO,
				new UserLoginInfo(
					m_ticket,	// ticket in place of the user name
						m_password,
					m_icsServlet.m_protocol,
					m_icsServlet.m_appHost, m_icsServlet.m_appPort));
		} catch (AuthenticationException authErr) {
			// An authentication failure resets the login and is rethrown unchanged; any other
			// failure, including one from putValue, becomes a JspInfraException.
			resetLogin();
			throw authErr;
		} catch (Exception e) {
			ERROR( m_SessionId,
			"Fatal Error in the UamsLoginRequestHandler - createInitialContext" , e);
			throw new JspInfraException();
		}

	}

	// hooks for subclasses - //

	protected void rejectedUser() {
	}
	protected void credentialExpiring() {
	}
	protected void continueNeeded() {
	}
	protected void credentialExpired() {
	}

}
