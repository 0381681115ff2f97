package mellano.jspInfra.beans;

import mellano.ejbInfra.infraBeans.interfaces.UserMessage;

/**
 *  This is a wrapper for UserMessage, it is used for getter/setter over tags.
 */
public class UserMessageJspStruct {

  public UserMessage m_core = null;

  public UserMessageJspStruct (UserMessage core) {
    m_core = core;
  }

  public UserMessage narrow () {
    return m_core;
  }

  /**
   * Formats through UserMessageFormatter, so a null core throws a NullPointerException.
   */
  public String toString () {
    return UserMessageFormatter.format (m_core);
  }

}
