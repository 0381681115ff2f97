package mellano.jspInfra.beans;

import mellano.ejbInfra.exceptions.ValidationException;
import mellano.ejbInfra.infraBeans.interfaces.UserMessage;
import mellano.jspInfra.exceptions.JspInfraException;

/**
 *  Demo-Level Jsp Bean for 'UserMessages'
 */
public interface UserMessages {
  // setConversationName AND setconversationname - necessary bridge between JSP (where setter for 'conversationName' has form 'setconversationname') and GenericJspBean
  void setConversationName( String conversationName ) throws JspInfraException;
  void setconversationname( String conversationName ) throws JspInfraException;

  /**
   * Returns the messages wrapped for access from tags.
   */
  UserMessageJspStruct[] getUserMessages() throws JspInfraException;
  void setUserMessage(UserMessage toSetUserMessage) throws JspInfraException, ValidationException;
  /**
   * Takes the text form of a message and converts it to a UserMessage before storing it.
   */
  void setFormattedUserMessage(String toSetUserMessage) throws Exception, ValidationException;
}
