/*
 * Shows the app's settings screen and keeps it in step with changes to the stored preferences.
 * onCreate loads either the debug or the regular preference layout, depending on the debug flag in
 * the configuration. It then registers the activity as a shared-preference listener; onDestroy
 * removes that listener. A change of language reloads the language setting, re-applies every
 * visible title from string resources and resets the session. Changes to the endpoint or campaign,
 * which exist only in debug mode, also reset the session, and the cache entry empties the app's
 * cache directory.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.core.common.Configuration;
import com.ixrerex.m2planehybrid.core.network.ConnectionHandler;
import com.ixrerex.m2planehybrid.core.utils.LanguageSetting;
import com.ixrerex.m2planehybrid.core.utils.StringUtils;

import java.io.File;

import roboguice.activity.RoboPreferenceActivity;

public class SettingsPreferenceActivity extends RoboPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference language;
	private Preference endpoint;
	private Preference campaign;
	private Preference clearCache;
	private Preference about;

	@Inject
	private ConnectionHandler connectionHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The endpoint, campaign and cache fields are only assigned here, so outside debug mode
		// they stay null; updateDebugPreferenceSettings checks the same flag before it touches
		// them.
		if (Configuration.get().isDebug()) {
			addPreferencesFromResource(R.xml.debug_preferences);
			initDebugRelatedPreferences();
		} else {
			addPreferencesFromResource(R.xml.preferences);
		}

		language = (ListPreference) getPreferenceScreen().findPreference("language");
		// This makes the language that is currently in effect the default value of the list entry.
		language.setDefaultValue(LanguageSetting.get().getLanguage());

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SettingsPreferenceActivity.this);
		// Once registered, every change to a stored value, language included, comes back to
		// onSharedPreferenceChanged. It is paired with the unregister call in onDestroy, so
		// callbacks do not keep reaching a destroyed activity.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		about = findPreference("about");
		about.setEnabled(true);
		about.setOnPreferenceClickListener(onAboutPreferenceClick);

		updateTitle();
		updateVersionSummary();
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	private void initDebugRelatedPreferences() {

		endpoint = findPreference("endpoint");
		endpoint.setEnabled(Configuration.get().isDebug());
		endpoint.setSummary(Configuration.get().getEndpoint());

		endpoint.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String endpointUrl = StringUtils.toStringOrEmpty(newValue);
				preference.setSummary(endpointUrl);
				// Returning true lets the new URL be saved. The cached user and the connection
				// session are dropped, so the session built with the old endpoint is not kept.
				clearSession();
				return true;
			}
		});

		campaign = findPreference("campaign");
		campaign.setEnabled(Configuration.get().isDebug());
		campaign.setSummary(Configuration.get().getCampaign());
		campaign.setDefaultValue(Configuration.get().getCampaign());

		campaign.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(StringUtils.toStringOrEmpty(newValue));
				clearSession();
				return true;
			}
		});

		clearCache = findPreference("cache");
		clearCache.setEnabled(Configuration.get().isDebug());

		clearCache.setOnPreferenceClickListener(onClearCacheClick);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the language key needs handling here. The endpoint and campaign changes are already
		// handled by their own change listeners.
		if ("language".equals(key)) {
			LanguageSetting.get().refreshLanguage();
			// The language has just been refreshed, so getString and the resource IDs now resolve
			// to the new language, and every title has to be set again.
			updatePreferencePageText();

			clearSession();
		}
	}

	private void updatePreferencePageText() {
		updateTitle();
		updatePreferenceSettings();
		updateDebugPreferenceSettings();
	}

	private void updateTitle() {
		setTitle(getString(R.string.settings));
	}

	private void updatePreferenceSettings() {
		language.setTitle(R.string.language);
		language.setEntries(R.array.language_entries);

		about.setTitle(R.string.preference_about);
		updateVersionSummary();
	}

	private void updateVersionSummary() {
		String versionLabel = getString(R.string.preference_version);
		if(Configuration.get().isDebug()){
			// In debug builds the version code is added after a dash. For example, name 2.1 and
			// code 15 give "<label>: 2.1-15", while other builds show "<label>: 2.1".
			about.setSummary(String.format("%s: %s-%s", versionLabel, MainApplication.getAppVersionName(), MainApplication.getAppVersionCode()));	
		}else{
			about.setSummary(String.format("%s: %s", versionLabel, MainApplication.getAppVersionName()));
		}		
	}

	private void updateDebugPreferenceSettings() {
		if (Configuration.get().isDebug()) {
			campaign.setTitle(R.string.preference_campaign);
			clearCache.setTitle(R.string.preference_clear_cache);
			endpoint.setTitle(R.string.preference_endpoint);
		}
	}

	private void clearSession() {
		// This clears the app-wide user and asks the injected connection handler to clear its
		// session.
		MainApplication.user = null;
		connectionHandler.clearSession();
	}

	private Preference.OnPreferenceClickListener onClearCacheClick = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			deleteCache(SettingsPreferenceActivity.this);
			return true;
		}
	};

	public static void deleteCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes depth-first: children are deleted before their parent, because File.delete only
	 * removes empty directories. The first child that fails stops the walk and returns false, so
	 * the directories above it are kept. The cache directory passed in is itself deleted last.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	private Preference.OnPreferenceClickListener onAboutPreferenceClick = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			Intent intent = new Intent(SettingsPreferenceActivity.this, AboutActivity.class);
			startActivity(intent);
			return true;
		}
	};

}
