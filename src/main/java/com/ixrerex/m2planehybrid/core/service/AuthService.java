package com.ixrerex.m2planehybrid.core.service;

import com.ixrerex.m2planehybrid.core.model.Auth;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;

/**
 * The login result comes through loginCallback. logout goes through the service, while onLogout
 * only clears local state.
 */
public interface AuthService {

	void login( AsyncCallback<Auth> loginCallback, String email, String password );

	/**
	 * Clears the authorization header and other authentication related stuff.
	 * 
	 * @see #onLogout()
	 * @param logoutCallback the callback to invoke after the logout invocation.
	 */
	void logout( AsyncCallback<Boolean> logoutCallback );
	
	/**
	 * Cleans the authorization header and other authentication related stuff without invoking the service. 
	 * <p> Usually called when the services responds with an unauthorized code,
	 * indicating that a user needs to re-login 
	 */
	void onLogout();

}
