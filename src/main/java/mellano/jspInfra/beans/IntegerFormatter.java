package mellano.jspInfra.beans;

import mellano.jutil.message.Messenger;

/**
 * Converts Integers to and from text: format uses toString, parse uses Integer.valueOf, and the
 * default value is null.
 */
public class IntegerFormatter extends Messenger {

  public static String format (Integer val) {
    return val.toString ();
  }

  public static Integer getDefaultValue () {
    return null;
  }

  public static Object parse (String s) {
    return Integer.valueOf (s);
  }
}
