/*
 * STAND-IN for the UAMS sign-in service, which can't be had here. It signs no
 * one in anywhere: a non-empty password is accepted (status 1, user status
 * 0x100, a new ticket each time), an empty one rejected (status 4, user status 0).
 */
package mellano.uams.auth;

import mellano.uams.UamsPasswordCredential;

public class UamsAuthenticationService {

	public static final int IDENTITY_ACCEPTED = 1;
	public static final int IDENTITY_REJECTED = 4;
	public static final long REGISTERED_USER = 0x100L;

	private static long m_tickets = 0;

	public UamsAuthenticationContext authenticate(String domain, String user,
			UamsPasswordCredential credential, String application,
			int flags, int timeout, Object reserved) {
		String password = credential.getPassword();
		if( password == null || password.length() == 0 )
			return new UamsAuthenticationContext(IDENTITY_REJECTED, 0L, null);
		return new UamsAuthenticationContext(IDENTITY_ACCEPTED, REGISTERED_USER, newTicket(user));
	}

	private static synchronized String newTicket(String user) {
		m_tickets++;
		return user + "-" + System.currentTimeMillis() + "-" + m_tickets;
	}
}
