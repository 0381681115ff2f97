/*
 * Collects error message strings: getErrors hands back all queued messages in insertion order and
 * empties the queue, while setErrors replaces the queue with the contents of a non-null array.
 */
package mellano.jspInfra.beans;

import java.util.Vector;

public class ErrorBean
{
  private Vector vecErrorMessages = null;

  public ErrorBean()
  {
    vecErrorMessages = new Vector();
  }

	public String[] getErrors()
  {
    String[] allMessages = new String[vecErrorMessages.size()];
    vecErrorMessages.copyInto( allMessages );
    vecErrorMessages.removeAllElements();

    return ( allMessages );
  }

  public void setErrors( String[] allErrors )
  {
    vecErrorMessages.removeAllElements();

    for ( int i = 0; i < allErrors.length; i++ )
      addError( allErrors[ i ] );  
  }

	public void addError( String errorMessage )
  {
    vecErrorMessages.addElement( errorMessage );
  }
}
