/*
 * Keeps one Workspace per application-level session id in a lazily created single instance;
 * UsersManager creates a workspace at login and destroys it at logout, which tries to remove each
 * of its conversations.
 */
package mellano.jspInfra.workspace;

import mellano.jspInfra.exceptions.JspInfraException;
import mellano.jutil.message.Messenger;

import java.util.Hashtable;

import javax.naming.InitialContext;

public class WorkspaceManager  extends Messenger 
{
	private Hashtable m_workspaceContainer = null;
	private static WorkspaceManager m_WSManager = null;

	private WorkspaceManager()  
	{ m_workspaceContainer = new Hashtable(); }

	public static synchronized WorkspaceManager getInstance() { 
		if( m_WSManager == null )
			m_WSManager = new WorkspaceManager();
		return m_WSManager;
	}

	public void createWorkspace(String appLvlSessionId, InitialContext ctx) 
		throws JspInfraException {
		Workspace userWorkspace = null;
		userWorkspace = new Workspace(appLvlSessionId, ctx);
		// A null id is rejected with a JspInfraException before it reaches the table.
		if( (userWorkspace != null) && ( appLvlSessionId != null))
			m_workspaceContainer.put(appLvlSessionId, userWorkspace);
		else {
			String err = " The session or the workspace are null";
			ERROR(appLvlSessionId, err);
			throw new JspInfraException(err);
		}

	}

	public void destroyUserWorkspace( String appLvlSessionId )
		throws JspInfraException {
			// The workspace is taken out of the table first, so it is gone even if clearing fails;
			// an unknown id does nothing.
			Workspace workspace = (Workspace) m_workspaceContainer.remove(appLvlSessionId);
			if( workspace != null) {
				try {
					workspace.clear();
				} catch( JspInfraException err ) { 
					String errMsg = "Failed to remove remoted conversation - from WorkspaceManager";
					ERROR( appLvlSessionId,errMsg, err);
					throw new JspInfraException(errMsg );
				} 
			}
	}

	public Workspace getUserWorkspace( String appLvlSessionId ) 
	{ return (Workspace) m_workspaceContainer.get(appLvlSessionId); }

	public void finalize() {
		Resurrector r = new Resurrector( m_WSManager );
	}

	private class Resurrector {
		Object singleton = null;

		Resurrector( Object singleton ) {
			this.singleton = singleton;
		}
	}
	//
	// END of public functions
	//
}
