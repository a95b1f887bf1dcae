package com.ixrerex.m2planehybrid.core.service;

import com.ixrerex.m2planehybrid.core.model.VersionInformation;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;

/**
 * 
 * Version Service
 * 
 *
 */
public interface VersionService {

	/**
	 * @return true if app version is supported.
	 */
	boolean isAppVersionSupported();

	/**
	 * @deprecated replaced with {@link #setAppMinVersion(int)}.
	 * @param appVersionSupported whether the app version is supported.
	 */
	@Deprecated
	void setAppVersionSupported(boolean appVersionSupported);

	
	/**
	 * Asynchronous, unlike isAppVersionSupported. The int minimum version supersedes the
	 * deprecated boolean setter.
	 */
	void getVersionInformation(AsyncCallback<VersionInformation> callback);

	/**
	 * @param appMinVersion the new minimum version supported by the app.
	 */
	void setAppMinVersion(int appMinVersion);


}
