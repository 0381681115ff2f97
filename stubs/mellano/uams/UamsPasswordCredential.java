/*
 * STAND-IN for the UAMS sign-in service's password credential.
 */
package mellano.uams;

public class UamsPasswordCredential {

	private String m_password = null;

	public UamsPasswordCredential(String password) {
		m_password = password;
	}

	public String getPassword() {
		return m_password;
	}
}
