/*
 * Thin wrapper over FlurryAgent for sessions and error reports. startSession needs Configuration
 * to be initialized, because it reads the debug flag to choose the dev or prod id.
 */
package com.ixrerex.m2planehybrid.core.common;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.exceptions.DefaultErrorHandler;

public class Stats {
	public static void startSession(Context context)
	{
		int flurryIdRes = R.string.flurry_prod_id;
		if (Configuration.get().isDebug())
		{
			flurryIdRes = R.string.flurry_dev_id;
		}
		FlurryAgent.onStartSession(context, context.getString(flurryIdRes));
	}

	public static void endSession(Context context) {
		 FlurryAgent.onEndSession(context);
	}

	public static void error(String code, Throwable e) {
		// Throwables that are not fatal are dropped without any report.
		if (DefaultErrorHandler.isFatalException(e)) {
			sendStackTraceToFlurry(code, e);
		}
	}

	private static void sendStackTraceToFlurry(String code, Throwable e) {
		StringBuilder stackTraceBuffer = new StringBuilder("");
		StackTraceElement[] stackTrace = e.getStackTrace();
		for (StackTraceElement element : stackTrace) {
			stackTraceBuffer.append(element.toString() + "\n");
		}
		String appStackTrace;
		// Drops the frames before the first one naming the app package, so a trace of a java.net
		// frame followed by an app frame is sent from the app frame on; with no app frame the
		// whole trace is sent.
		if (stackTraceBuffer.toString().contains("com.ixrerex.m2planehybrid")) {
			appStackTrace = stackTraceBuffer.toString().substring(
					stackTraceBuffer.toString().indexOf("com.ixrerex.m2planehybrid"));
		} else {
			appStackTrace = stackTraceBuffer.toString();
		}
		FlurryAgent.onError(code, appStackTrace, e.getMessage());
	}
}
