package mellano.jspInfra.beans;

import mellano.ejbInfra.infraBeans.interfaces.UserMessage;
import mellano.jutil.message.Messenger;
import mellano.jutil.multilanguage.Formatter;

/**
 * Formats a UserMessage by passing its id and args to Formatter.format; parse returns the input
 * String unchanged, and the default value is null.
 */
public class UserMessageFormatter extends Messenger {

  public static String format (UserMessage val) {
    return Formatter.format (val.id, val.args);
  }

  public static UserMessage getDefaultValue () {
    return null;
  }

  public static Object parse (String s) {
    return s;
  }
}
