/*
 * Process-wide settings holder: init builds one instance from a Context, and get returns it but
 * throws until init has run. The constructor reads the debug flag, version and package data. When
 * the installed versionCode is newer than the stored one, it resets the endpoint, campaign and
 * language preferences. Endpoint, campaign and credentials live in the default SharedPreferences,
 * while hint tracking and version data stay in memory.
 */
package com.ixrerex.m2planehybrid.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.inject.internal.Maps;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.utils.LanguageSetting;
import com.ixrerex.m2planehybrid.core.utils.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import roboguice.util.Ln;

public class Configuration {
	/**
	 * Set only by init and cleared by destroy; get throws while it is null.
	 */
	private static Configuration instance;

	public static final String PREF_CACHE = "cache";
	public static final String PREF_ENDPOINT = "endpoint";
	public static final String PREF_ABOUT = "about";
	public static final String PREF_VERSION = "version";
	public static final String PREF_EMAIL = "email";
	public static final String PREF_PASSWORD = "password";
	public static final String PREF_CAMPAIGN = "campaign";

	private Context context;
	private boolean debug;
	private Locale locale = Locale.getDefault();
	private String versionName = "unknown";
	private int versionCode = 0;
	private String packageName = "unknown";
	/**
	 * Kept in memory only, so each hint is offered once per instance and offered again after
	 * destroy and a new init.
	 */
	private final Set<String> displayedHint = new HashSet<String>();
	private String salt;
	private boolean showDebugToasts;
	private SharedPreferences preferences;

	private static final String IPHONE_SKIN = "iphoneSkin";
	private static final String XML_SKIN = "xmlSkin";

	private Configuration(Context context) {
		this.context = context;
        this.locale = LanguageSetting.get().getLocale();
        this.showDebugToasts = new Boolean(context.getString(R.string.show_debug_toasts));

		try {
			PackageInfo packageInfo;
			ApplicationInfo appinfo;
			appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			// A debuggable build makes isDebug true, which also selects the dev analytics id in
			// Stats and the 330 campaign.
			debug = (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			packageName = packageInfo.packageName;

		} catch (PackageManager.NameNotFoundException e) {
			// On failure versionName, versionCode and packageName keep their defaults of unknown,
			// 0 and unknown.
			Ln.w("PackageInfo not found", e);
		}

		salt = context.getString(R.string.salt);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		final int version = preferences.getInt(PREF_VERSION, 0);
		// A fresh install has no stored version, so 0 is read and any positive versionCode
		// triggers the reset; with versionCode left at 0 it does not run for a stored 0.
		boolean newVersion = version < versionCode;

		if (newVersion) {
			Ln.w("newer version detected %d (old %d)", versionCode, version);
			onNewVersion();
		}
	}

	/**
	 * Returns application salt value.
	 */
	public String getSalt() {
		return salt;
	}
	
	private String campaign(String endpoint) {
		// A debug build gets 330 whatever the endpoint; a release build gets 330 when the endpoint
		// contains test, and 331 otherwise.
		return isDebug() || endpoint.contains("test") ? "330" : "331";
	}

	/**
	 * Returns if application build configuration was debug.
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * Invoked each time when application detects new version.
	 */
	private void onNewVersion() {
        // Takes the first entry of the endpoint array resource, replacing any endpoint chosen
        // earlier.
        String endpoint = context.getResources().getStringArray(R.array.endpoint)[0];

		// Writing PREF_VERSION in the same commit makes this reset run once per installed version;
		// language comes from the system default locale, not LanguageSetting.
		preferences.edit()
        .putString(PREF_ENDPOINT, endpoint)
        .putString(PREF_CAMPAIGN, campaign(endpoint))
        .putString("language", Locale.getDefault().getLanguage())
        .putInt(PREF_VERSION, versionCode).commit();

		Ln.i("prefs changed");
	}

	/**
	 * Initialize the configuration from the given context. The context will be used to extract various
	 * meta-information, for example package version and preferences.
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Later calls are ignored while an instance exists, even when they pass a different
		// context.
		if (instance == null) {
			instance = new Configuration(context);
		}
	}

	/**
	 * Returns the configuration built from the given context.
	 * <p>
	 * WARN: the {@link #init(Context)} must be called before invoking this method.
	 *
	 * @see #init(Context)
	 */
	public static Configuration get() {
		if (instance == null) {
			throw new IllegalStateException("configuration not initialized yet");
		}
		return instance;
	}

	public static void destroy() {
		instance = null;
	}

	public boolean shouldDisplayHint(String hint) {
		if (displayedHint.contains(hint)) {
			return false;
		} else {
			displayedHint.add(hint);
			return true;
		}
	}

	public synchronized String getEndpoint() {
		final String endpoint = preferences.getString(PREF_ENDPOINT, "");
		// A missing or blank endpoint is treated as unloaded preferences and raised as
		// IllegalStateException rather than returned as an empty value.
		if (!StringUtils.hasText(endpoint))
		{
			throw new IllegalStateException("the endpoint is empty, preferences not loaded?");
		}
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		preferences.edit().putString(PREF_ENDPOINT, endpoint).commit();
		Ln.i("set endpoint to '%s'", endpoint);
	}

	/**
	 * @param email
	 * @param password
	 */
	public void setCredentials(String email, String password) {
		preferences.edit().putString(PREF_EMAIL, email).putString(PREF_PASSWORD, password).commit();
		Ln.i("set email to '%s'", email);
		Ln.i("set password to '****'");
	}

	public String getEmail() {
		return preferences.getString(PREF_EMAIL, "");
	}

	public String getPassword() {
		return preferences.getString(PREF_PASSWORD, "");
	}

	public synchronized String getCampaign() {
		final String campaign = preferences.getString(PREF_CAMPAIGN, "");
		if (!StringUtils.hasText(campaign))
		{
			throw new IllegalStateException("the campaign is empty, preferences not loaded?");
		}
		return campaign;
	}

	/**
	 * @param campaign
	 */
	public void setCampaign(final String campaign) {
		preferences.edit().putString(PREF_CAMPAIGN, campaign).commit();
		Ln.i("set campaign to '%s'", campaign);
	}

	/**
	* @param endpointContext
	*/
	private synchronized void setEndpointContext(String endpointContext) {
		try {
			String s = StringUtils.nullToEmpty(endpointContext);
			URI uri = new URI(getEndpoint());

			StringBuilder buf = new StringBuilder();
			buf.append(uri.getScheme()).append("://");
			buf.append(uri.getHost());
			// getPort returns -1 when the URI has no explicit port, so a port is appended only
			// when one was given.
			if (uri.getPort() > 0) {
				buf.append(':').append(uri.getPort());
			}
			if (!s.startsWith("/")) {
				buf.append('/');
			}
			buf.append(s);

			setEndpoint(buf.toString());
		} catch (URISyntaxException e) {
			// An unparseable stored endpoint is left unchanged; an empty one throws from
			// getEndpoint, and this catch does not handle that.
			Ln.e(e, "can't change endpoint context");
		}

	}
	
	public void setAppConfig(String config)
	{
		// The whole config string becomes the new endpoint path.
		setEndpointContext(config);
	}

    public Locale getLocale() {
        return locale;
    }

    public boolean showDebugToasts() {
        return showDebugToasts;
    }

	public String getPackageName() {
		return packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

    public Map<String,String> getDefaultWebParameters() {
        return getDefaultParameters(IPHONE_SKIN);
    }

    public Map<String,String> getDefaultApiParameters() {
        return getDefaultParameters(XML_SKIN);
    }

    /**
     * A new map is built on each call, so callers may modify it; getCampaign throws if no campaign
     * is stored.
     */
    public Map<String,String> getDefaultParameters(String skin) {
        Map<String,String> defaultParams = Maps.newHashMap();

        defaultParams.put(Constants.PARAM_SKIN, skin);
        defaultParams.put(Constants.PARAM_CAMPAIGN, getCampaign());
        defaultParams.put(Constants.PARAM_LANGUAGE, LanguageSetting.get().getLanguage());
        defaultParams.put(Constants.PARAM_IS_HEADLESS, "");
        defaultParams.put(Constants.PARAM_IS_NATIVE_APP, "true");	

        return defaultParams;
    }
}
