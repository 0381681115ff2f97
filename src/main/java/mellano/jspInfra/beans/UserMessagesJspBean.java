/*
 * JSP bean that reads the conversation's "UserMessages" value and writes its "UserMessage" value
 * through the ConversationAgent. Reads are cached in m_userMessages. A successful set raises
 * m_DirtyFlag, and the next getUserMessages clears the cache and fetches again. Agent errors other
 * than validation and infrastructure errors are logged and rethrown as JspInfraException.
 */
package mellano.jspInfra.beans;

import mellano.ejbInfra.exceptions.UnknownValueException;
import mellano.ejbInfra.exceptions.ValidationException;
import mellano.ejbInfra.infraBeans.interfaces.UserMessage;
import mellano.jspInfra.exceptions.JspInfraException;
import mellano.jutil.message.Messenger;

import java.lang.reflect.Constructor;

/**
 *  Demo-Level Jsp Bean for 'UserMessages'
 */
public class UserMessagesJspBean extends GenericJspBean implements UserMessages {

  private UserMessageJspStruct[] m_userMessages = null;
  private UserMessageJspStruct m_userMessage = null;

  public UserMessagesJspBean() {
    super.jndiName = "mellanoBeans.UserMessagesHome";
  }

  public String getJndiName () {
    return super.jndiName;
  }

  public UserMessageJspStruct[] getUserMessages() throws JspInfraException {
    Object result = null;
    // Dirty means a set happened since the last fetch, so the cached array may be stale.
    if (super.m_DirtyFlag) {
      clear();
      super.m_DirtyFlag = false;
    }

    if (m_userMessages != null)
      return m_userMessages;

    try {
      try {
        result = super.agent.get (getConversationName(),"UserMessages");
      }
      catch (Exception ex) {
        // An UnknownValueException yields an empty array that is not cached, so the next call asks
        // the agent again.
        if (ex instanceof UnknownValueException) {
          return new UserMessageJspStruct[0];
        }
        else {
          new Messenger().ERROR("JspBean.getter() - Got Exception from agent",ex);
          throw new JspInfraException();
        }
      }
      if (result==null) {
        return new UserMessageJspStruct[0];
      }
      else {
        // A result of any other type throws ClassCastException, which the outer catch logs and
        // turns into JspInfraException.
        UserMessage[] out = (UserMessage[]) result;
        m_userMessages = new UserMessageJspStruct[out.length];
        for (int i=0;i<out.length;i++)
          m_userMessages[i] = new UserMessageJspStruct(out[i]);
        return m_userMessages;
      }
    }
    catch (Exception ex) {
      // Lets the JspInfraException from the inner catch through unchanged instead of logging it
      // twice.
      if (ex instanceof JspInfraException )
        throw ((JspInfraException)ex);
      new Messenger().ERROR("JspBean.getter() - Got Exception from agent",ex);
      throw new JspInfraException();
    }
  }

  public void setUserMessage (UserMessage toSetUserMessage) throws JspInfraException, ValidationException {
    try {
      super.agent.set (getConversationName(),"UserMessage",toSetUserMessage);
      // Raised only after the agent has accepted the value, so a failed set leaves the cached
      // messages in place.
      super.m_DirtyFlag = true;
      m_userMessage = new UserMessageJspStruct (toSetUserMessage);
    }
    catch (Exception ex) {
      if (ex instanceof ValidationException)
        throw ((ValidationException)ex);
      else if (ex instanceof JspInfraException)
        throw ((JspInfraException)ex);
      else {
        new Messenger().ERROR("JspBean.setter() - Got Exception from agent",ex);
        throw new JspInfraException();
      }
    }
  }

  public void setFormattedUserMessage(String toSetUserMessage) throws Exception, ValidationException {
    Object val = UserMessageFormatter.parse(toSetUserMessage);

    // parse returns the String itself, which cannot be cast to UserMessage, so the reflective
    // fallback below builds one instead.
    try { setUserMessage ((UserMessage) val);}
    catch (ClassCastException cce) {
      try {
        Class userMessageClass = Class.forName ("mellano.ejbInfra.infraBeans.interfaces.UserMessage");
        // Requires UserMessage to have a public constructor taking a single String.
        Constructor constructor = userMessageClass.getConstructor(new Class[] {Class.forName ("java.lang.String")});
        Object formattedUserMessage = constructor.newInstance(new Object[] {toSetUserMessage});
        setUserMessage ((UserMessage)formattedUserMessage);
      }
      catch (Exception ex) {
        // Any failure here, including a ValidationException or JspInfraException from
        // setUserMessage, is logged and not rethrown.
        new Messenger().ERROR("Cannot parse String value for mellano.ejbInfra.infraBeans.interfaces.UserMessage setter");
      }
    }
  }

  //to conform to JSP coding conventions
  public void setusermessage (UserMessage toSetUserMessage) throws JspInfraException, ValidationException {
    setUserMessage (toSetUserMessage);
  }

  public void clear () {
    super.clear();
    m_userMessages = null;
    m_userMessage = null;
  }

}
