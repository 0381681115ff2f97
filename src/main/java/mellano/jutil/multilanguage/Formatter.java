package mellano.jutil.multilanguage;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the text of a message id from the default resource bundle,
 * filled with its arguments.
 */
public class Formatter {

	private static String m_defaultBundle = null;

	public static void setDefaultBundle(String bundleName) {
		m_defaultBundle = bundleName;
	}

	/**
	 * The bundle's text for id, filled with args; the id itself when there
	 * is no bundle or no such key.
	 */
	public static String format(String id, Object[] args) {
		if( m_defaultBundle == null )
			return id;
		try {
			String text = ResourceBundle.getBundle(m_defaultBundle).getString(id);
			return MessageFormat.format(text, args);
		} catch( MissingResourceException e ) {
			return id;
		}
	}
}
