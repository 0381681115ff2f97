/*
 * STAND-IN for the WebLogic server's JNDI, the factory that ConversationAgent
 * names. The EJB container is not rebuilt: a lookup returns a new instance of
 * the home class whose fully qualified name is the JNDI name, and the home's
 * create() gives the conversation. Any principal and credentials are accepted,
 * and nothing connects anywhere.
 */
package weblogic.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class WLInitialContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable environment) throws NamingException {
		return new HomesContext();
	}

	static class HomesContext extends InitialContext {

		HomesContext() throws NamingException {
			super(true);
		}

		public Object lookup(String name) throws NamingException {
			try {
				// Unlike server JNDI, each lookup makes a new home object.
				return Class.forName(name).newInstance();
			} catch( Exception e ) {
				NameNotFoundException notFound = new NameNotFoundException(name);
				notFound.setRootCause(e);
				throw notFound;
			}
		}

		public void close() {
		}
	}
}
