/*
 * Loads key/value settings from envBean.properties under a base directory and exposes them, with
 * special handling for DOC_BASE, a URL path prefix. setBaseRoot reads the file, and setBaseURL
 * then prefixes DOC_BASE with a base URL. Calling setBaseRoot after setBaseURL lets the file's
 * DOC_BASE, if it has one, replace the prefixed value, since loading overwrites existing keys.
 */
package mellano.jspInfra.beans;

import mellano.jutil.message.Messenger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;


public class EnvBean extends Messenger {

  private static final String ENV_PROPERTY_FILE =
    "envBean.properties"; // this is the file holding the key <-> value pairs

  private static final String DOC_BASE = // this is a special key for the URL path prefix
    "DOC_BASE";

  private Properties prop = null;
  private String baseRoot = null;

  public EnvBean() {
    this.prop = new Properties();
  }

  public synchronized void setbaseroot (String baseRoot) {
    setBaseRoot(baseRoot);
  }

  public synchronized void setBaseRoot (String baseRoot) {

    this.baseRoot = new String (baseRoot);
    FileInputStream in = null;

    // Reads <baseRoot>/properties/envBean.properties into the existing properties without clearing
    // them, so repeated calls add or overwrite keys; any failure is logged, not thrown.
    try {
      in = new FileInputStream(new StringBuffer(baseRoot).
                                    append(File.separator).
                                    append("properties").
                                    append(File.separator).
                                    append(ENV_PROPERTY_FILE).toString());
      prop.load(in);
    }
    catch (Exception ex) {
      ERROR ("Could not load the EnvBean properties file. The file " +
             baseRoot + File.separator +
             "properties" + File.separator +
             ENV_PROPERTY_FILE + " could not be found.");
    }
    finally {
      try { if (in != null) in.close(); } catch (IOException e) { }
    }
  }


  // add to the DOC_BASE property the baseURL prefix if not already there
  public synchronized void setBaseURL (String baseURL) {

    String docbase = (String) prop.remove (DOC_BASE);

    // Example: DOC_BASE "/docs" with baseURL "/app" becomes "/app/docs"; a second call leaves it
    // unchanged because it already starts with "/app".
    if (docbase != null) {
      if (!docbase.startsWith (baseURL))
        prop.put (DOC_BASE, baseURL.concat (docbase));
      else
        prop.put (DOC_BASE, docbase);
    }
    else { // There are no URL path
      prop.put (DOC_BASE, baseURL);
    }
  }

  public String getBaseRoot () {

    return baseRoot;
  }

  public String getDocBase () {

    return prop.getProperty (DOC_BASE);
  }

  public String getProperty (String key) {

    return this.prop.getProperty (key);
  }

  public String getProperty (String key, String def) {

    return this.prop.getProperty (key, def);
  }
}
