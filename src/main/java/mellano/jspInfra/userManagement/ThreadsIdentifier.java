/*
 * Keeps one UserContext per thread in a static table keyed by the Thread object, reached through a
 * lazily created single instance; an entry stays until removeIdentity runs on that same thread.
 */
package mellano.jspInfra.userManagement;

import mellano.jutil.message.Messenger;

import java.util.Hashtable;

public class ThreadsIdentifier extends Messenger {
	private static Hashtable m_identity = null; 	
	protected static ThreadsIdentifier m_existingThreadsIdentifier = null;
	public static boolean m_wasInstantiated = false;

	private ThreadsIdentifier() {
		m_identity = new Hashtable();
		m_wasInstantiated = true;
	}

	public static ThreadsIdentifier getInstance() { 
		// The flag, not a null check, decides creation, so the constructor and the table it builds
		// run only once.
		if( !m_wasInstantiated ) 
			m_existingThreadsIdentifier = new ThreadsIdentifier();
		return m_existingThreadsIdentifier;
	}

	public UserContext getIdentity() {
		return (UserContext) m_identity.get(Thread.currentThread()) ;
	}
	
	public void setIdentity( UserContext user) { 
		m_identity.put(Thread.currentThread(), user);
	}

	public void removeIdentity() { 
		m_identity.remove(Thread.currentThread());
	}

	public void finalize() {
		Resurrector r = new Resurrector( m_existingThreadsIdentifier );
	}

	private class Resurrector {
		Object singleton = null;

		Resurrector( Object singleton ) {
			this.singleton = singleton;
		}
	}
}
