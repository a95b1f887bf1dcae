/*
 * Opens a Storage on the "airasia" database at version 3 and passes every booking and barcode read
 * or insert straight to it, adding no logic of its own.
 */
package com.ixrerex.m2planehybrid.ak.storage;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.ixrerex.m2planehybrid.core.model.Barcode;
import com.ixrerex.m2planehybrid.core.model.Booking;

import java.util.List;

public class AirAsiaDatabaseHelper {

	private Storage storage;
	/**
	 * Static Guice injection must fill this before any instance is built; otherwise the
	 * constructor's get() call throws a NullPointerException.
	 */
	@Inject private static Provider<Context> contextProvider;
	
	private static final String DATABASE_NAME = "airasia";
	private static final int DATABASE_VERSION = 3;
	
	public AirAsiaDatabaseHelper() {
		this.storage = new Storage(contextProvider.get(), DATABASE_NAME, DATABASE_VERSION);
	}
	
	public List<Booking> getBookings() {
		return storage.getBookings();
	}
	
	public List<Barcode> getBarcodes() {
		return storage.getBarcodes();
	}
	
	public void insertBarcode(Barcode barcode) {
		storage.insert(barcode);
	}
	
	public void insertBooking(Booking booking) {
		storage.insert(booking);
	}
	
}
