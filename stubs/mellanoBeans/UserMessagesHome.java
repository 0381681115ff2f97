/*
 * STAND-IN for the home of the UserMessages conversation on the application
 * server, found through the WebLogic JNDI stand-in by this class's name.
 */
package mellanoBeans;

public class UserMessagesHome {

	public UserMessages create() {
		return new UserMessages();
	}
}
