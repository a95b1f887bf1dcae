/*
 * Fetches version information from the server and keeps the app's minimum supported version and a
 * supported flag in the default shared preferences. getVersionInformation sends a cancellable
 * background GET with a device-type parameter and parses the reply with VersionParser.
 * setAppMinVersion stores the minimum, and isAppVersionSupported compares it with the running
 * app's version code, so its answer depends on whether a minimum has been stored yet.
 */
package com.ixrerex.m2planehybrid.ak.service;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.ak.xml.VersionParser;
import com.ixrerex.m2planehybrid.core.model.VersionInformation;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.BaseServerRequest;
import com.ixrerex.m2planehybrid.core.network.GetRequest;
import com.ixrerex.m2planehybrid.core.network.Request;
import com.ixrerex.m2planehybrid.core.service.AbstractAsyncService;
import com.ixrerex.m2planehybrid.core.service.VersionService;
import com.ixrerex.m2planehybrid.core.xml.Parser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectResource;

public class AirAsiaVersionService extends AbstractAsyncService implements VersionService {

	private class VersionRequest extends BaseServerRequest<VersionInformation> {
		VersionRequest(boolean isCancellable) {
			// Passes a null cache key, and this constructor takes no expiry.
			super(isCancellable, null);
			backgroundRequest = true;
		}

		@Override
		protected Parser<VersionInformation> getParser() {
			return new VersionParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(versionUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			Map<String, String> params = new HashMap<String, String>();
			// The only parameter; both its name and its value come from string resources.
			params.put(deviceTypeParamName, deviceTypeParamValue);
			return params;
		}
	}

	private static final String IS_SUPPORTED_KEY = "isSupported";

	private static final String MIN_VERSION_KEY = "minVersion";

	@Inject
	private Provider<Context> contextProvider;

	@InjectResource(R.string.version_url)
	private String versionUrl;

	@InjectResource(R.string.device_type_param_name)
	private String deviceTypeParamName;

	@InjectResource(R.string.device_type_param_value)
	private String deviceTypeParamValue;

	@Override
	public void getVersionInformation(AsyncCallback<VersionInformation> callback) {
		requestHandler.execute(new VersionRequest(true), callback);
	}

	@Override
	public void setAppMinVersion(int minVersion) {
		// commit writes the preference synchronously before returning, so a following
		// isAppVersionSupported call sees the new minimum.
		PreferenceManager.getDefaultSharedPreferences(contextProvider.get()).edit()
				.putInt(AirAsiaVersionService.MIN_VERSION_KEY, minVersion).commit();
	}

	@Override
	public boolean isAppVersionSupported() {
		int current = MainApplication.getAppVersionCode();
		// When no minimum is stored, the default is the current version code, so the check passes
		// until setAppMinVersion has run. For example, current 12 with stored 14 gives false, and
		// current 12 with nothing stored gives 12 >= 12, which is true.
		int min = PreferenceManager.getDefaultSharedPreferences(contextProvider.get()).getInt(
				AirAsiaVersionService.MIN_VERSION_KEY, current);

		return (current >= min);
	}

	@Override
	public void setAppVersionSupported(boolean isSupported) {
		// Stored under its own key, separate from the minimum version that isAppVersionSupported
		// reads.
		PreferenceManager.getDefaultSharedPreferences(contextProvider.get()).edit()
				.putBoolean(AirAsiaVersionService.IS_SUPPORTED_KEY, isSupported).commit();
	}
}
