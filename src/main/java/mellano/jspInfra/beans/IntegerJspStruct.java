package mellano.jspInfra.beans;

/**
 *  This is a wrapper for Integer, it is used for getter/setter over tags.
 */
public class IntegerJspStruct {

  public Integer m_core = null;

  public IntegerJspStruct (Integer core) {
    m_core = core;
  }

  public Integer narrow () {
    return m_core;
  }

  /**
   * Delegates to IntegerFormatter, so a null core throws a NullPointerException.
   */
  public String toString () {
    return IntegerFormatter.format (m_core);
  }

}
