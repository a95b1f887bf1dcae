/*
 * Downloads the user's bookings from the server, stores them through AirAsiaDatabaseHelper, and
 * posts a status-bar notification that opens StoredBookingListActivity. retrieveBookingForStorage
 * sends a cancellable background GetBookingRequest that carries the session cookie, and the result
 * reaches the caller's callback. storeBookingsAndNotifyUser is a separate call that writes the
 * given bookings and then notifies, while getStoredBookings and store go straight to the database
 * helper.
 */
package com.ixrerex.m2planehybrid.ak.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.activities.StoredBookingListActivity;
import com.ixrerex.m2planehybrid.ak.storage.AirAsiaDatabaseHelper;
import com.ixrerex.m2planehybrid.ak.xml.BookingParser;
import com.ixrerex.m2planehybrid.core.model.Booking;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.BaseServerRequest;
import com.ixrerex.m2planehybrid.core.network.GetRequest;
import com.ixrerex.m2planehybrid.core.network.Request;
import com.ixrerex.m2planehybrid.core.service.AbstractAsyncService;
import com.ixrerex.m2planehybrid.core.service.StoredBookingService;
import com.ixrerex.m2planehybrid.core.xml.Parser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectResource;

public class AirAsiaStoredBookingService extends AbstractAsyncService implements StoredBookingService {

	private class GetBookingRequest extends BaseServerRequest<List<Booking>> {

		public GetBookingRequest(boolean isCancellable, String cacheKey, String sessionCookieValue) {
			super(isCancellable, cacheKey);
			this.backgroundRequest = true;
			// Puts the session cookie value on the request's handler during construction, before
			// getRequest builds the GetRequest from that handler.
			handler.setSessionId(sessionCookieValue);
		}

		@Override
		protected Parser<List<Booking>> getParser() {
			return new BookingParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(bookingUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			// No query parameters are sent; the request relies only on the URL and the session id
			// set on the handler.
			return new HashMap<String, String>();
		}

	}

	@InjectResource(R.string.booking_url)
	private String bookingUrl;

	@Inject
	private AirAsiaDatabaseHelper databaseHelper;

	@Inject
	NotificationManager notificationManager;

	private static final String TAG = AirAsiaStoredBookingService.class.getSimpleName();
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void retrieveBookingForStorage(AsyncCallback<List<Booking>> callback, String sessionCookieValue) {
		// Passes null as the cache key, unlike the promotions requests, and this request takes no
		// expiry.
		requestHandler.execute(new GetBookingRequest(true, null, sessionCookieValue), callback);
	}

	@Override
	public List<Booking> getStoredBookings() {
		return databaseHelper.getBookings();
	}

	@Override
	public void store(Booking booking) {
		databaseHelper.insertBooking(booking);
	}

	@Override
	public void storeBookingsAndNotifyUser(Activity activity, List<Booking> bookings) {
		// Storing comes first, so the rows are already written when the notification that opens
		// the stored-booking list appears.
		storeBookings(bookings);
		notifyUserAboutDownloadedBookings(activity);
	}

	private void storeBookings(List<Booking> bookings) {
		// Inserts one row per booking through store. An empty list stores nothing but still posts
		// the notification.
		for (Booking booking : bookings) {
			store(booking);
		}
	}

	private void notifyUserAboutDownloadedBookings(Activity activity) {
		Notification notification = new Notification(R.drawable.ic_menu_stored_booking,
				activity.getText(R.string.booking_downloaded), System.currentTimeMillis());

		Intent intent = new Intent(activity, StoredBookingListActivity.class);
		// Request code 0 and flags 0 wrap the explicit intent for StoredBookingListActivity that
		// runs when the user taps the notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);

		notification.setLatestEventInfo(activity, activity.getText(R.string.booking_downloaded),
				activity.getText(R.string.click_for_booking), pendingIntent);
		// FLAG_AUTO_CANCEL makes the notification disappear once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The id is fixed at 1, so a later download replaces the earlier notification instead of
		// adding a second one.
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

}
