/*
 * Stores string values under string keys, each flagged valid or not, beside a placeholder entry
 * under EMPTY. get returns the placeholder's value for missing or invalid keys, while isValid uses
 * the placeholder only for missing keys, which by default report true.
 */
package mellano.jspInfra.beans;

import java.util.Hashtable;

public class ArchiveBean {

		private Hashtable archiveHash = null;	
		public static final String EMPTY="empty";

  public ArchiveBean() {
    archiveHash = new Hashtable();
    archiveHash.put(EMPTY,new ArchiveEntry());
  }



  public void addEntry(String key, String value,boolean isValid) {

    System.out.println("*** "+key+" = "+value+" "+(isValid?"true":"false"));
    // Replaces any earlier entry for the key; adding under EMPTY replaces the placeholder that
    // both lookups fall back to.
    archiveHash.put(key, new ArchiveEntry(value,isValid));
  }


  public String get(String key) {
		
		ArchiveEntry entry = (ArchiveEntry) archiveHash.get(key);
		if (entry != null && entry.isValid())
		{
		}
		else
			entry = (ArchiveEntry)archiveHash.get(EMPTY);
    return (entry.getValue());
  }

	
	public boolean isValid(String key)
	{
		ArchiveEntry entry = (ArchiveEntry) archiveHash.get(key);
		if (entry != null)
		{
		}
		else
			entry = (ArchiveEntry)archiveHash.get(EMPTY);
    return (entry.isValid());
		
	}

	public void clear()
	{
	  java.util.Enumeration e = archiveHash.keys();
	  while (e.hasMoreElements())
	  {
		  Object entry = e.nextElement();
		  archiveHash.remove(entry);
	  }     
		archiveHash.put(EMPTY,new ArchiveEntry());
	}
}
