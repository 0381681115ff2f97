/*
 * Plain holder for login connection details; UamsLoginRequestHandler puts its ticket in user and
 * stores the instance in the HTTP session.
 */
package mellano.jspInfra.userManagement;

public class UserLoginInfo {
	public String user;
	public Object credentials; 	// user password 
	public String protocol; 
	public String host; 
	public String port; 

	public UserLoginInfo( String _user, Object _credentials, String _protocol,
	String _host, String _port  ) {
		user =  _user;
		credentials =  _credentials; 	// user password 
		protocol =  _protocol; 
		host =  _host; 
		port =  _port; 
	}
}
