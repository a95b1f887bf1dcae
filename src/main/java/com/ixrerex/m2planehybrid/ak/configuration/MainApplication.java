/*
 * Sets up app-wide state when the process starts: it hands the application context to AppContext,
 * LanguageSetting and Configuration, and wraps the existing default uncaught-exception handler.
 * The static version and upgrade-URL helpers read from Configuration, so they only work after
 * onCreate has run init. Login state is held in the static user field, where non-null means logged
 * in, and onTerminate clears the context and destroys Configuration.
 */
package com.ixrerex.m2planehybrid.ak.configuration;

import com.google.inject.Module;
import com.ixrerex.m2planehybrid.core.common.AppContext;
import com.ixrerex.m2planehybrid.core.common.Configuration;
import com.ixrerex.m2planehybrid.core.exceptions.DefaultUncaughtExceptionHandler;
import com.ixrerex.m2planehybrid.core.model.Auth;
import com.ixrerex.m2planehybrid.core.model.VersionInformation;
import com.ixrerex.m2planehybrid.core.utils.LanguageSetting;

import java.util.List;

import roboguice.application.RoboApplication;

public class MainApplication extends RoboApplication {
	
	public static VersionInformation versionInformation = new VersionInformation(0, 0);
	
	public static Auth user;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		AppContext.setContext(getApplicationContext());
		LanguageSetting.init(getApplicationContext());
		Configuration.init(getApplicationContext());
		
		// The handler that was the default before this call is passed into the new one rather than
		// discarded.
		Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		AppContext.setContext(null);
		Configuration.destroy();
	}
	
	@Override
	protected void addApplicationModules(List<Module> modules) {
		modules.add(new MainModule());
	}
	
	public static String getDefaultUpgradeUrl() {
		return "market://details?id=" + Configuration.get().getPackageName();
	}
	
	public static int getAppVersionCode() {
		return Configuration.get().getVersionCode();
	}
			
	public static String getAppVersionName() {
		return Configuration.get().getVersionName();
	}
	
	public static boolean isUserLoggedIn() {
		return user != null;
	}

}
