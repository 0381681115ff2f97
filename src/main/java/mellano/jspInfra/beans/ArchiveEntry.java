/*
 * Pairs a string value with a validity flag that ArchiveBean checks before handing out the value;
 * the no-argument form starts out valid.
 */
package mellano.jspInfra.beans;

public class ArchiveEntry {

  private String value;
  private boolean status;

  public ArchiveEntry()
  {
    value = "";
    status = true;

  }

  public ArchiveEntry(String value, boolean status)
  {
    this.value = value;
    this.status = status;
  }

  public boolean isValid()
  {
    return status;
  }

  public String getValue()
  {
    return value;
  }

  public void setValidity(boolean status)
  {
    this.status = status;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
}
