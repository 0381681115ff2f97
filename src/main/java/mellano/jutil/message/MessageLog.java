/*
 * Writes timestamped lines to one shared stream. The methods are synchronized, so lines from
 * different threads do not mix. The single instance is made on first use and writes to standard
 * error until setLogFile names a file.
 */
package mellano.jutil.message;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Properties;

/**
 * The one place the messages are written to: the file named by the
 * property LOG_FILE, or the standard error until one is set.
 */
public class MessageLog {

	public static final String LOG_FILE = "mellano.log.file";

	private static MessageLog m_instance = null;
	private PrintStream m_out = System.err;

	private MessageLog() {}

	public static synchronized MessageLog getInstance() {
		if( m_instance == null )
			m_instance = new MessageLog();
		return m_instance;
	}

	public synchronized void setLogFile(Properties props) throws IOException {
		String fileName = props.getProperty(LOG_FILE);
		// When the property is absent, the current stream is kept. Otherwise the file is opened to
		// append, with autoflush, so each line reaches it at once.
		if( fileName != null )
			m_out = new PrintStream(new FileOutputStream(fileName, true), true);
	}

	/**
	 * A call with level TRACE, where "login" and message "ok" prints "<date> TRACE [login] ok". A
	 * throwable adds " - " and its toString, then its stack trace on the following lines.
	 */
	public synchronized void write(String level, String where, String message, Throwable t) {
		StringBuffer line = new StringBuffer();
		line.append(new Date()).append(" ").append(level);
		if( where != null )
			line.append(" [").append(where).append("]");
		line.append(" ").append(message);
		if( t != null )
			line.append(" - ").append(t);
		m_out.println(line.toString());
		if( t != null )
			t.printStackTrace(m_out);
	}
}
