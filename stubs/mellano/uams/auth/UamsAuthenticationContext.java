/*
 * STAND-IN for the UAMS sign-in service's answer to an authentication.
 */
package mellano.uams.auth;

public class UamsAuthenticationContext {

	private int m_status;
	private long m_userStatus;
	private String m_ticket;

	public UamsAuthenticationContext(int status, long userStatus, String ticket) {
		m_status = status;
		m_userStatus = userStatus;
		m_ticket = ticket;
	}

	public int getStatus() {
		return m_status;
	}

	public long getUserStatus() {
		return m_userStatus;
	}

	public String getTicket() {
		return m_ticket;
	}
}
