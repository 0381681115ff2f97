/*
 * Holds one session's JNDI context and its named EJB conversations. createConversation looks up a
 * home object by JNDI name and calls its no-argument create method by reflection, then stores the
 * result under the conversation name. removeConversation and clear take entries out and call
 * remove on each bean.
 */
package mellano.jspInfra.workspace;

import mellano.jspInfra.exceptions.JspInfraException;
import mellano.jutil.message.Messenger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.InitialContext;

public class Workspace  extends Messenger {
	private Hashtable m_ConversationContainer = null;
	private String m_session = null;
	private Context m_context = null;

    public Workspace(String session, InitialContext ctx) {
		m_context = ctx;
		m_session = session;
		m_ConversationContainer = new Hashtable();
    }

    public Context getJNDIContext() { return m_context; }
    public void setJNDIContext(InitialContext ctx) { m_context = ctx; }

	public void createConversation( String bean_JndiName, String conversationName,  boolean recreate ) 
		throws JspInfraException
	{
		EJBObject contextBean = getConversation(conversationName);
		// An existing conversation is kept unless recreate is true, in which case it is removed
		// first and a new one is created.
		if( ( contextBean == null ) || recreate ) 
		{
			if( contextBean!= null  )
				removeConversation( conversationName);
			try {
				// With no context, nothing is created and no error is raised, so getConversation
				// keeps returning null.
				if( m_context != null) {
					Object contextBeanHome = m_context.lookup(bean_JndiName);
					Method createMethod = 
						contextBeanHome.getClass().getMethod("create",null);	
						Object createdBean =
							createMethod.invoke(contextBeanHome, null );
					m_ConversationContainer.put( conversationName, createdBean);
				}
			} catch( InvocationTargetException ie) {
				// Logs the exception thrown inside create rather than its reflective wrapper.
				ERROR(m_session," failed to create conversation - in Workspace",ie.getTargetException());
				throw new JspInfraException();
			} catch( Exception err1) {
				ERROR( m_session, " failed to create conversation - in Workspace", err1);
				throw new JspInfraException();
			}
		}


	}

	public void createSubConverastion() { } 

	public void setConversation( String key, EJBObject conversation ) { 
		m_ConversationContainer.put( key, conversation);
	}

	public void removeConversation( String key) 
		throws JspInfraException {
		
		// The entry leaves the table before the bean's remove is called, so it is gone even if
		// that call fails.
		EJBObject contextBean = (EJBObject) m_ConversationContainer.remove(key);
		if( contextBean != null) {
			try { contextBean.remove(); } 
			catch( Exception err1 ) { 
				err1.printStackTrace();
				ERROR("failed: ex_m="+err1.getMessage() ,err1);
				String errMsg = "Failed to remove remoted conversation";
				ERROR( m_session,errMsg, err1);
				throw new JspInfraException(errMsg );
			}
		}
	}

	public EJBObject getConversation( String key)  {
		return (EJBObject) m_ConversationContainer.get(key);
	}

	public void clear() throws JspInfraException {
		Enumeration values = m_ConversationContainer.keys();
		JspInfraException failure = null;
		// every conversation is removed, also after one fails
		while( values.hasMoreElements()) {
			// For example, with three conversations where the second fails, the third is still
			// removed and the second's exception is thrown after the loop; if several fail, only
			// the last failure is thrown.
			try { removeConversation(values.nextElement().toString() ); }
			catch( JspInfraException err ) { failure = err; }
		}
		if( failure != null )
			throw failure;
	}
}
