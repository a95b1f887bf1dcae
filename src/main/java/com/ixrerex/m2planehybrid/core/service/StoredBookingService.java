package com.ixrerex.m2planehybrid.core.service;

import android.app.Activity;

import com.ixrerex.m2planehybrid.core.model.Booking;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;

import java.util.List;

public interface StoredBookingService {
	/**
	 * Get bookings from the webview, store and notify the user
	 * 
	 * @param activity Activity that has requested this booking persistence, it can be the parent of the alert that will be shown.
	 * @param bookings List of bookings to store/notify
	 */
	void storeBookingsAndNotifyUser(Activity activity, List<Booking> bookings);
	
	/**
	 * The bookings are fetched under the session that sessionCookieValue names, and results come
	 * through the callback. store and getStoredBookings are synchronous.
	 */
	void retrieveBookingForStorage(AsyncCallback<List<Booking>> callback, String sessionCookieValue);
	
	void store(Booking booking);
	
	List<Booking> getStoredBookings();

}
