/*
 * Base for session-bound JSP beans that tie one named conversation to a ConversationAgent.
 * setConversationName fixes the name once and asks the shared agent to create the conversation
 * under the subclass's JNDI name. The conversation is later removed through remove, session
 * unbinding or finalization, and hasRemoved stops unbinding and finalization from removing it
 * again once a removal has started. Subclasses set m_DirtyFlag and override clear to drop cached
 * values.
 */
package mellano.jspInfra.beans;

import mellano.jspInfra.agent.ConversationAgent;
import mellano.jspInfra.exceptions.JspInfraException;
import mellano.jspInfra.userManagement.ThreadsIdentifier;
import mellano.jutil.message.Messenger;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingListener;

public abstract class GenericJspBean extends Messenger implements HttpSessionBindingListener
{
  protected String conversationName = null;
  protected boolean m_DirtyFlag = false;
  private boolean hasRemoved = false;
  private boolean isConversationNameSet = false;
	private String sessionID = null;

	public ConversationAgent agent = null;
	public String jndiName = null;
  

	abstract public String getJndiName ();

	public void clear ()
	{
	}

  public GenericJspBean()
  {   
     // The session ID comes from ThreadsIdentifier at construction, not from an HttpSession;
     // finalize and valueUnbound remove the conversation under this ID.
     setSessionID(ThreadsIdentifier.getInstance().getIdentity().getSession());
	}

  public void  setConversationName(String conversationName) throws JspInfraException {
    if (!isConversationNameSet) {
      this.conversationName = conversationName;
      // The flag is set before the agent check and the create call, so only the first call has any
      // effect, even when that call throws.
      isConversationNameSet = true;
      agent = ConversationAgent.s_agent;
      if (null == agent)
        throw new JspInfraException("ConversationAgent not instantiated, cannot instantiate JspBean");
      try {
        agent.create (conversationName, getJndiName (), true);
      }
      catch (JspInfraException ex) {
        ERROR ("setConversationName :","in the agent.create :"+
              conversationName +" jndi:" + getJndiName ()
              ,ex);
        throw (ex);
      }
    }
  }
  
  //to conform to JSP coding conventions
  public void setconversationname(String conversationName) throws JspInfraException
    { setConversationName( conversationName ); }

  
  public String getConversationName() { return this.conversationName; }

  //to conform to JSP coding conventions
  public String getconversationname() { return getConversationName(); }



    /**
      * Returns the current SessionID.
      *
      * @return       The current SessionID.
      */
  public String  getSessionID()
  {
    return this.sessionID;
  }


    //to conform to JSP coding conventions
  public String getsessionid() { return getSessionID(); }


    /**
      * Sets a new sessionID.
      *
      * @param        sessionID A new SessionID.
      */
    public  void setSessionID(String sessionID)
    {

      this.sessionID = sessionID;
    }

  //to conform to JSP coding conventions
  public void setsessionid(String sessionID) { setSessionID(sessionID); }


    /**
     * Removes the current jsp from the conversation.
     *
     * @param        s The current Http session.
     */
    public void remove(HttpSession s)  throws JspInfraException  {
      String currentSessionID = s.getId();
       try {
         // Set before removing so that the valueUnbound which s.removeValue triggers, and a later
         // finalize, skip a second agent.remove, even if this removal fails.
         hasRemoved = true;
         // Uses the ID of the given session, not the stored sessionID.
         agent.remove(conversationName,currentSessionID);
         s.removeValue(conversationName);
       }
       catch (JspInfraException ex) {
         ERROR (currentSessionID,"in the GenericJspBean.remove(s-id) :"+conversationName
                                 ,ex);
         throw (ex);
       }   
    }

   
 

  public void finalize() throws JspInfraException {
    // agent stays null until it is set, so a bean that was never given a conversation skips
    // removal.
    if (!hasRemoved && agent != null) {
      try {
        agent.remove(conversationName,getSessionID());
      }
      catch (JspInfraException ex) {
        ERROR ("finalized (in GenericJspBean) ","in the finalize :"+conversationName
              ,ex);
        throw (ex);
      }
    }
  }

   public void valueBound(javax.servlet.http.HttpSessionBindingEvent event) {
   }

   /**
    *  Removes the conversation when the bean is unbound from the session.
    */
   public void valueUnbound(javax.servlet.http.HttpSessionBindingEvent event) {
     if (!hasRemoved && agent != null) {
       try {
         hasRemoved = true;
         agent.remove(conversationName,getSessionID());
       }
       catch (JspInfraException ex) {
         // Failures are logged and not rethrown.
         ERROR ("GenericJspBean.valueUnbound() ","in the valueUnbound :"+conversationName
               ,ex);
       }
     }
   }

}
