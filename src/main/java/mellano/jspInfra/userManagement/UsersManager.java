/*
 * Tracks logged-in sessions by their application-level key. loginUser creates the session's
 * workspace and then records the key. logoutUser empties the HTTP session, destroys the workspace
 * and drops the key. startAction checks the current thread's session against the recorded keys, so
 * ThreadsIdentifier.setIdentity must have run on that thread first.
 */
package mellano.jspInfra.userManagement;

import mellano.jspInfra.beans.GenericJspBean;
import mellano.jspInfra.exceptions.JspInfraException;
import mellano.jspInfra.servlet.SessionObserver;
import mellano.jspInfra.workspace.WorkspaceManager;
import mellano.jutil.message.Messenger;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.servlet.http.HttpSession;

public class UsersManager  extends Messenger 
{
	private Hashtable m_repository = null;
	private ThreadsIdentifier m_threadId = null;
	private WorkspaceManager m_workspaceMg = null;
	private static UsersManager m_uManager = null;
	/**
	 * Serializes loginUser calls; logoutUser does not take it.
	 */
	private Object m_lock = new Boolean(true);

	public static final long USER_AUTHORISED = 1;
	public static final long USER_UNAUTHORISED = 0;

	private UsersManager() 
	{ 
		try { m_repository = new Hashtable();
		} catch( Exception err ) { ERROR(" while new Hashtable() in UsersManager",err); }
		m_threadId = ThreadsIdentifier.getInstance();
		m_workspaceMg = WorkspaceManager.getInstance();
	}

	public static synchronized UsersManager getInstance() {
		if( m_uManager == null)
			m_uManager  = new UsersManager();
		return m_uManager;
	}

	public void loginUser(String appLevelSessionKey, InitialContext ctx) 
		throws JspInfraException {
		synchronized(m_lock) {	
			String actionName = " loginUser";
			try {
				m_workspaceMg.createWorkspace( appLevelSessionKey, ctx);
				// The key is recorded only after the workspace is created, so a failed creation
				// leaves the session unauthorised.
				m_repository.put( appLevelSessionKey,appLevelSessionKey);
			} catch(Exception err) {
				ERROR(appLevelSessionKey, actionName, err);
				if( err instanceof JspInfraException)
					throw (JspInfraException) err;
				else
					throw new JspInfraException(actionName );
			}
		}
	}

	public void logoutUser(HttpSession session) 
		throws JspInfraException {
		// The key is the session id, so it matches a loginUser entry only if that call was given
		// the same id.
		String appLevelSessionKey = session.getId();

		//
		// remove each object (except SessionObserver ones) from the session
		//
	try {
			String[] values = session.getValueNames();
			for( int i = 0; i < values.length; i++ ) { 
				Object object = session.getValue(values[i]);
				// GenericJspBean values remove themselves, SessionObserver values stay, and every
				// other value is removed here.
				if( object instanceof GenericJspBean)
					( (GenericJspBean)object ).remove(session);
				else if( !(object instanceof SessionObserver))
					session.removeValue(values[i]);
			}

			m_workspaceMg.destroyUserWorkspace( appLevelSessionKey);

			// Reached only if destroyUserWorkspace did not throw; otherwise the key stays
			// recorded.
			m_repository.remove(appLevelSessionKey);
		}  catch( JspInfraException err ) { 
			ERROR(appLevelSessionKey,"logoutUser", err);
			throw err;
		}
	}

	public long startAction(String unused1, String unused) {
		// With no identity set for this thread, getIdentity returns null and this line throws
		// NullPointerException.
		if( m_repository.containsKey( m_threadId.getIdentity().getSession()) ) { 
			return USER_AUTHORISED;
		}
		else {
        	return USER_UNAUTHORISED;
		}
	} 

	public void endAction( long status ) {
	}

	public void finalize() {
		Resurrector r = new Resurrector( m_uManager );
	}

	private class Resurrector {
		Object singleton = null;

		Resurrector( Object singleton ) {
			this.singleton = singleton;
		}
	}
}
