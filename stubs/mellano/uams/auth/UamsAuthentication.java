/*
 * STAND-IN for the UAMS sign-in service: hands out its authentication service.
 */
package mellano.uams.auth;

public class UamsAuthentication {

	public static UamsAuthenticationService getAuthenticationService(String serviceName) {
		return new UamsAuthenticationService();
	}
}
