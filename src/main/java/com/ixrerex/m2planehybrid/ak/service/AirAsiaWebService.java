/*
 * Opens web pages for app features, mostly by launching WebWrapper with a URL from string
 * resources passed in the "resource_path" extra. Most load methods just pass their own injected
 * URL to startIntent. loadUrlOnWebView uses the caller's URL instead, and loadAirAsiaWebView goes
 * through openInBrowser, which leaves the app for whatever activity handles ACTION_VIEW. No state
 * is kept between calls beyond the injected strings.
 */
package com.ixrerex.m2planehybrid.ak.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.activities.WebWrapper;
import com.ixrerex.m2planehybrid.core.service.WebViewService;

import roboguice.inject.InjectResource;

/**
 * WebService (Proxy Service) - To load appropriate web pages. Use this class
 * to load appropriate pages from application and call the same from any of the
 * activities.
 */
public class AirAsiaWebService implements WebViewService {

	/**
	 * Despite the Path suffix, each of these injected strings is passed unchanged as the URL to
	 * startIntent or openInBrowser.
	 */
	@InjectResource(R.string.flight_status_url)
	private String flightStatusPath;

	@InjectResource(R.string.register_url)
	private String registerPath;

	@InjectResource(R.string.profile_url)
	private String myAccountPath;

	@InjectResource(R.string.buddies_url)
	private String buddiesPath;

	@InjectResource(R.string.price_itinerary_url)
	private String priceItineraryPath;

	@InjectResource(R.string.airasia_url)
	private String airAsiaPath;

	@InjectResource(R.string.ask_airasia_url)
	private String askAirAsiaPath;

	@InjectResource(R.string.my_bookings_url)
	private String myBookingsPath;

	@InjectResource(R.string.flight_schedules_url)
	private String flightSchedulesPath;

	@InjectResource(R.string.check_in_url)
	private String checkInPath;

	@InjectResource(R.string.credit_cards_url)
	private String creditCardsPath;

	@InjectResource(R.string.contact_us_url)
	private String contactUsPath;

	@InjectResource(R.string.terms_and_conditions_url)
	private String termsAndConditionsPath;

	@InjectResource(R.string.checkin_demo_url)
	private String checkInDemoUrl;

	@Override
	public void loadBookingWebView(Activity spawner) {
		// The single-booking entry opens the price itinerary page, while loadBookingsWebView below
		// opens the my-bookings page.
		startIntent(spawner, priceItineraryPath);
	}

	@Override
	public void loadBookingsWebView(Activity spawner) {
		startIntent(spawner, myBookingsPath);
	}

	@Override
	public void loadCheckinWebView(Activity spawner) {
		startIntent(spawner, checkInPath);
	}

	@Override
	public void loadFareRulesWebView(Activity spawner) {
	}

	@Override
	public void loadFlightStatusWebView(Activity spawner) {
		startIntent(spawner, flightStatusPath);
	}

	@Override
	public void loadAirAsiaWebView(Activity spawner) {
		// The only method that opens the page outside WebWrapper.
		openInBrowser(spawner, airAsiaPath);
	}

	@Override
	public void loadAskAirAsiaWebView(Activity spawner) {
		startIntent(spawner, askAirAsiaPath);
	}

	@Override
	public void loadContactUsWebView(Activity spawner) {
		startIntent(spawner, contactUsPath);
	}

	@Override
	public void loadTermsAndCondsWebView(Activity spawner) {
		startIntent(spawner, termsAndConditionsPath);
	}

	@Override
	public void loadFlightSchedulesWebView(Activity spawner) {
		startIntent(spawner, flightSchedulesPath);
	}

	@Override
	public void loadRegistrationWebView(Activity spawner) {
		startIntent(spawner, registerPath);
	}

	@Override
	public void loadMyProfileWebView(Activity spawner) {
		startIntent(spawner, myAccountPath);
	}

	@Override
	public void loadBuddiesWebView(Activity spawner) {
		startIntent(spawner, buddiesPath);
	}

	@Override
	public void loadCreditCardsWebView(Activity spawner) {
		startIntent(spawner, creditCardsPath);
	}

	@Override
	public void loadUrlOnWebView(Activity spawner, String url) {
		// Uses the caller's string as given, with no resource lookup.
		startIntent(spawner, url);
	}

	@Override
	public void loadCheckinDemoWebView(Activity spawner) {
		// The demo URL has its own resource, separate from the check-in page used by
		// loadCheckinWebView.
		startIntent(spawner, checkInDemoUrl);
	}

	/**
	 * Builds an explicit intent for WebWrapper. The extra key "resource_path" has to match the key
	 * WebWrapper reads, or the page URL will not reach it.
	 */
	private void startIntent(Activity spawner, String url) {
		Intent webWrapper = new Intent(spawner, WebWrapper.class);
		webWrapper.putExtra("resource_path", url);
		spawner.startActivity(webWrapper);
	}

	private void openInBrowser(Activity spawner, String url) {
		// This is an implicit intent, so if no installed activity handles the URI, startActivity
		// throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		spawner.startActivity(intent);
	}

}
