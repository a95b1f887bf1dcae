/*
 * Inflates the footer menu and dispatches its items: some start activities directly, and others
 * ask the injected WebViewService to open a web page. onOptionsItemSelected returns true only for
 * handled items, so unknown ids fall back to the caller. The flight schedule item is gated by a
 * flag that setFlightScheduleFlag must set beforehand; until then the item only shows a toast.
 */
package com.ixrerex.m2planehybrid.ak.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.activities.BarcodeListActivity;
import com.ixrerex.m2planehybrid.ak.activities.HomeScreenActivity;
import com.ixrerex.m2planehybrid.ak.activities.SettingsPreferenceActivity;
import com.ixrerex.m2planehybrid.ak.activities.StoredBookingListActivity;
import com.ixrerex.m2planehybrid.core.service.WebViewService;

public class CustomOptionsMenuHandler implements OptionsMenuHandler {
	
	/**
	 * Starts false, so schedules stay unavailable until setFlightScheduleFlag(true) is called.
	 */
	private boolean isFlightScheduleEnabled;
	/**
	 * Supplied by Guice injection, and must be present before any web-page item is chosen.
	 */
	@Inject protected WebViewService akWebService;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
		menuInflater.inflate(R.menu.footer_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(Activity activity, MenuItem menuItem) {
		// Stays false for ids not listed below, letting the caller apply its default handling.
		boolean isSelectionHandled = false;
		
		switch (menuItem.getItemId()) {
        	case R.id.footer_menu_home:
        		goToHomeScreen(activity);
        		isSelectionHandled = true;
        		break;
        		
        	case R.id.footer_menu_stored_bookings:
        		goToStoredBookings(activity);
        		isSelectionHandled = true;
        		break;
        		
        	case R.id.footer_menu_barcode:
        		Intent barcodeList = new Intent(activity, BarcodeListActivity.class);
        		activity.startActivity(barcodeList);
        		isSelectionHandled = true;
        		break;
        		
        	case R.id.footer_menu_ask_airasia:
        		askAirAsia(activity);
        		isSelectionHandled = true;
        		break;
        		
        	case R.id.footer_menu_flight_schedules:
        		// When disabled, a short toast explains and false is returned, as though the item
        		// were not handled.
        		if(!isFlightScheduleEnabled){
        			Toast.makeText(activity, activity.getString(R.string.flight_schedule_not_available), Toast.LENGTH_SHORT).show();
        			isSelectionHandled = false;
        			break;
        		}
        		flightSchedules(activity);
        		isSelectionHandled = true;
        		break;
        		
        	case R.id.footer_menu_settings:
        		settings(activity);
        		isSelectionHandled = true;
        		break;
        		
        	case R.id.footer_menu_contact_us:
        		contactUs(activity);
        		isSelectionHandled = true;
        		break;
        		
        	case R.id.footer_menu_terms:
        		termsAndConditions(activity);
        		isSelectionHandled = true;
        		break;
		}
		
		return isSelectionHandled;
	}

	@Override
	public void setFlightScheduleFlag(boolean isEnabled) {
		this.isFlightScheduleEnabled = isEnabled;
	}

	private void goToHomeScreen(Activity activity) {
		Intent homeScreenIntent = new Intent(activity, HomeScreenActivity.class);
		// CLEAR_TOP finishes any activities above an existing home screen instead of stacking
		// another copy.
		homeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(homeScreenIntent);
	}
	private void goToStoredBookings(Activity activity) {
		Intent intent = new Intent(activity, StoredBookingListActivity.class);
		activity.startActivity(intent);
	}
	
	private void askAirAsia(Activity activity) {
		akWebService.loadAskAirAsiaWebView(activity);
	}

	private void flightSchedules(Activity activity) {
		akWebService.loadFlightSchedulesWebView(activity);
	}
	
	private void contactUs(Activity activity) {
		akWebService.loadContactUsWebView(activity);
	}
	
	private void termsAndConditions(Activity activity) {
		akWebService.loadTermsAndCondsWebView(activity);
	}
	
	/**
	 * Protected so a subclass can change where the settings item leads.
	 */
	protected void settings (Activity activity) {
		Intent settingsIntent = new Intent(activity, SettingsPreferenceActivity.class);
		activity.startActivity(settingsIntent);
	}
}
