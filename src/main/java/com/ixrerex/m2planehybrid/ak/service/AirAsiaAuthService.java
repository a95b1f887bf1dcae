/*
 * Logs in and out against two URLs taken from string resources. login stores the credentials in
 * fields and then queues a cancellable request with a null cache key. That request's getParameters
 * reads the credentials back as username and password, and LoginParser turns the response into an
 * Auth. logout sends a request with an empty parameter map, which LogoutParser turns into a
 * Boolean. onLogout only clears the handler's session and sends nothing.
 */
package com.ixrerex.m2planehybrid.ak.service;

import com.google.inject.internal.Maps;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.xml.LoginParser;
import com.ixrerex.m2planehybrid.ak.xml.LogoutParser;
import com.ixrerex.m2planehybrid.core.model.Auth;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.BaseServerRequest;
import com.ixrerex.m2planehybrid.core.network.GetRequest;
import com.ixrerex.m2planehybrid.core.network.Request;
import com.ixrerex.m2planehybrid.core.service.AbstractAsyncService;
import com.ixrerex.m2planehybrid.core.service.AuthService;
import com.ixrerex.m2planehybrid.core.xml.Parser;

import java.io.InputStream;
import java.util.Map;

import roboguice.inject.InjectResource;

public class AirAsiaAuthService extends AbstractAsyncService implements AuthService {
	@InjectResource(R.string.login_url)
	private String loginUrl;
	@InjectResource(R.string.logout_url)
	private String logoutUrl;
	
	/**
	 * These are read when GetLoginRequest builds its parameters, not when login is called, so a
	 * second login call before that point sends the newer values.
	 */
	private String email;
	private String password;

	@Override
	public void login(AsyncCallback<Auth> callback, String email, String password) {
		this.email = email;
		this.password = password;

		requestHandler.execute(new GetLoginRequest(true, null), callback);
	}
	
	@Override
	public void logout(AsyncCallback<Boolean> callback) {
		requestHandler.execute(new GetLogoutRequest(true, null), callback);
	}
	
	@Override
	public void onLogout() {
		// Local cleanup only; callers that also want the server informed use logout.
		handler.clearSession();
	}
	
	private class GetLogoutRequest extends BaseServerRequest<Boolean> {

		public GetLogoutRequest(boolean isCancellable, String cacheKey) {
			super(isCancellable, cacheKey);
		}

		@Override
		protected Parser<Boolean> getParser() {
			return new LogoutParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(logoutUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			// An empty map rather than null, unlike the airport request.
			return Maps.newHashMap();
		}
	}
	
	private class GetLoginRequest extends BaseServerRequest<Auth> {

		private static final String PASSWORD_PARAM = "password";
		private static final String USERNAME_PARAM = "username";

		public GetLoginRequest(boolean isCancellable, String cacheKey) {
			super(isCancellable, cacheKey);
		}

		@Override
		protected Parser<Auth> getParser() {
			return new LoginParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(loginUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			Map<String, String> params =  Maps.newHashMap();
			params.put(USERNAME_PARAM, email);
			params.put(PASSWORD_PARAM, password);
			return params;
		}
	}

}
