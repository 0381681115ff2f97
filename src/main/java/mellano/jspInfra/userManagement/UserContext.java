/*
 * Mutable holder for a session id and user name; UsersManager.startAction reads the session id
 * from it.
 */
package mellano.jspInfra.userManagement;

public class UserContext {
	String m_session = null;
	String m_userName = null;
	
	public UserContext() {}
	public void setSession(String session) { m_session = session; }
	public String getSession() { return m_session;}

	public void setUserName(String user) { m_userName = user; }
	public String getUserName(){ return m_userName;}
}
