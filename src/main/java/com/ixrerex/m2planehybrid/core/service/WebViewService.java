/*
 * Declares operations that open web-view content for the sections of the app, each taking the
 * parent Activity.
 */
package com.ixrerex.m2planehybrid.core.service;

import android.app.Activity;

public interface WebViewService {

	void loadCheckinWebView(Activity parentActivity);

	void loadAirAsiaWebView(Activity parentActivity);

	void loadTermsAndCondsWebView(Activity parentActivity);

	void loadRegistrationWebView(Activity parentActivity);

	void loadFlightStatusWebView(Activity parentActivity);

	void loadFareRulesWebView(Activity parentActivity);

	void loadCreditCardsWebView(Activity parentActivity);

	void loadContactUsWebView(Activity parentActivity);

	void loadFlightSchedulesWebView(Activity parentActivity);

	void loadMyProfileWebView(Activity parentActivity);

	void loadBookingsWebView(Activity parentActivity);

	void loadBookingWebView(Activity parentActivity);

	void loadAskAirAsiaWebView(Activity parentActivity);

	/**
	 * The only method here that takes a caller-supplied URL; every other method opens a
	 * destination fixed by the method itself.
	 */
	void loadUrlOnWebView(Activity parentActivity, String url);

	void loadCheckinDemoWebView(Activity parentActivity);

	/**
	 * Load WebView for buddy
	 * 
	 * @param parentActivity parent activity
	 */
	void loadBuddiesWebView(Activity parentActivity);
	
}
