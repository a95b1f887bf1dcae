package com.ixrerex.m2planehybrid.core.service;

import android.app.Activity;

import com.ixrerex.m2planehybrid.core.model.Barcode;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;

import java.util.List;

public interface BarcodeService {
	/**
	 * Get barcodes from the webview, store and notify the user
	 * 
	 * @param activity Activity that has requested this barcode persistence, it can be the parent of the alert that will be shown.
	 * @param barcodes List of barcodes to store/notify
	 */
	void storeBarcodesAndNotifyUser(Activity activity, List<Barcode> barcodes);
	
	/**
	 * The barcodes are fetched under the session that sessionCookieValue names, and results come
	 * through the callback. store and getStoredBarcodes are synchronous.
	 */
	void retrieveBarcodesForStorage(AsyncCallback<List<Barcode>> callback, String sessionCookieValue);
	
	void store(Barcode barcode);
	
	List<Barcode> getStoredBarcodes();
}
