/*
 * Stores boarding-pass barcodes locally and fetches new ones from the server.
 * retrieveBarcodesForStorage sends a background GET, parsed by BarcodeParser, and hands the list
 * to the caller's callback. The caller then passes that list to storeBarcodesAndNotifyUser, which
 * writes each barcode through the database helper and posts a status-bar notification that opens
 * BarcodeListActivity. getStoredBarcodes reads back whatever has been inserted so far.
 */
package com.ixrerex.m2planehybrid.ak.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.activities.BarcodeListActivity;
import com.ixrerex.m2planehybrid.ak.storage.AirAsiaDatabaseHelper;
import com.ixrerex.m2planehybrid.ak.xml.BarcodeParser;
import com.ixrerex.m2planehybrid.core.model.Barcode;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.BaseServerRequest;
import com.ixrerex.m2planehybrid.core.network.GetRequest;
import com.ixrerex.m2planehybrid.core.network.Request;
import com.ixrerex.m2planehybrid.core.service.AbstractAsyncService;
import com.ixrerex.m2planehybrid.core.service.BarcodeService;
import com.ixrerex.m2planehybrid.core.xml.Parser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectResource;

/** Barcode service implementation for AirAsia requests. */
public class AirAsiaBarcodeService extends AbstractAsyncService implements
		BarcodeService {
	/**
	 * Endpoint read from a string resource; only GetBarcodesRequest uses it, through the enclosing
	 * instance.
	 */
	@InjectResource(R.string.barcode_url)
	private String barcodeUrl;
	@Inject
	private AirAsiaDatabaseHelper databaseHelper;
	@Inject
	NotificationManager notificationManager;
	/**
	 * A fixed id means each new download notification replaces the previous one instead of
	 * stacking, because NotificationManager.notify updates an existing notification with the same
	 * id.
	 */
	private static final int NOTIFICATION_ID = 2;

	@Override
	public void retrieveBarcodesForStorage(AsyncCallback<List<Barcode>> callback, String sessionId) {
		// The session id is handed to the request so it travels with the request's handler, and
		// the parsed list reaches the callback.
		requestHandler.execute(new GetBarcodesRequest(true, null, sessionId), callback);
	}

	@Override
	public List<Barcode> getStoredBarcodes() {
		return databaseHelper.getBarcodes();
	}

	@Override
	public void store(Barcode barcode) {
		databaseHelper.insertBarcode(barcode);
	}

	@Override
	public void storeBarcodesAndNotifyUser(Activity activity,
			List<Barcode> barcodes) {
		// Storing runs before notifying, so the barcodes are already in the database when the user
		// taps the notification. An empty list stores nothing but still posts the notification.
		storeBarcodes(barcodes);
		notifyUserAboutDownloadedBarcodes(activity);
	}

	/** stores the list of barcodes into the database using the normal store method */
	private void storeBarcodes(List<Barcode> barcodes) {
		for (Barcode barcode : barcodes) {
			store(barcode);
		}
	}

	/**
	 * notifies the user concerning the downloaded barcodes - provides two simultaneous forms of alerts, in the
	 * notification area and in the status bar.
	 */
	private void notifyUserAboutDownloadedBarcodes(Activity activity) {
		int icon = R.drawable.ic_menu_barcode;
		// The same "barcode downloaded" text serves as both the ticker and the title, with the
		// current time as the timestamp.
		Notification notification = new Notification(icon, activity.getText(R.string.barcode_downloaded),
				System.currentTimeMillis());
		Intent notificationIntent = new Intent(activity, BarcodeListActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, notificationIntent, 0);
		notification.setLatestEventInfo(activity, activity.getText(R.string.barcode_downloaded),
				activity.getText(R.string.click_for_barcode), contentIntent);
		// Auto-cancel removes the notification from the bar once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	private class GetBarcodesRequest extends BaseServerRequest<List<Barcode>> {

		public GetBarcodesRequest(boolean cancellable, String cacheKey, String sessionId) {
			super(cancellable, cacheKey);
			backgroundRequest=true;
			// handler is the same object getRequest later passes to GetRequest, so the session id
			// set here goes out with the request.
			handler.setSessionId(sessionId);
		}

		@Override
		protected Parser<List<Barcode>> getParser() {
			return new BarcodeParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(barcodeUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			Map<String, String> inputParameters = new HashMap<String, String>();
			// The same fixed flag is sent by the check-in request, which also parses its reply
			// with BarcodeParser.
			inputParameters.put("bpEncryptedParams", "Yes");
			return inputParameters;
		}
	}
}
