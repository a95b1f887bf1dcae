/*
 * Keeps barcodes and bookings in a local SQLite database, one table each. On insert, a model
 * object is turned into a ContentValues row; on read, cursor rows are rebuilt into objects through
 * their builders. Dates are written as text with the pattern "yyyy MM dd HH:mm" and parsed back
 * with the same pattern. Each public read or insert opens a database handle, does its work and
 * closes the handle again, so no connection stays open between calls. The barcode list also gets a
 * fixed sample entry appended after the stored rows whenever that sample's date parses.
 */
package com.ixrerex.m2planehybrid.ak.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixrerex.m2planehybrid.core.model.Barcode;
import com.ixrerex.m2planehybrid.core.model.Booking;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Storage extends SQLiteOpenHelper {

	private static final String TAG = Storage.class.getSimpleName();
	
	/**
	 * Column names for the barcodes table. CREATE_TABLE spells the same names out as literals, so
	 * renaming a constant without editing the SQL would make inserts and reads target columns the
	 * table doesn't have.
	 */
	private static class BarcodeTable {
		/**
		 * Autoincrement key, used only to order reads newest first; it is never copied into a
		 * Barcode.
		 */
		public static final String ID = "id";
		public static final String TABLE_NAME = "barcodes";
		
		public static final String GUEST_NAME = "guest_name";
		public static final String PNR = "pnr";
		public static final String DEPARTURE_AIRPORT = "departure_airport";
		public static final String ARRIVAL_AIRPORT = "arrival_airport";
		public static final String DEPARTURE_DATE = "departure_date";
		/**
		 * Holds the image text exactly as Barcode returns it; nothing in this class encodes or
		 * decodes it.
		 */
		public static final String BARCODE_BASE64_STRING = "barcode_base64_string";
		
		private static final String CREATE_TABLE = 
				"CREATE TABLE barcodes (" + 
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"guest_name TEXT, " +
						"pnr TEXT, " + 
						"departure_airport TEXT, " +
						"arrival_airport TEXT, " +
						"departure_date TEXT, " +
						"barcode_base64_string TEXT" + ");";
	}
	
	private static class BookingTable {
		public static final String TABLE_NAME = "bookings";
		
		/**
		 * The booking key is named "_id", unlike the barcodes table's "id".
		 */
		public static final String ID = "_id";
		public static final String FIRST_NAME = "first_name";
		public static final String LAST_NAME = "last_name";
		public static final String DEPARTURE_AIRPORT_NAME = "departure_airport_name";
		public static final String ARRIVAL_AIRPORT_NAME = "arrival_airport_name";
		public static final String DEPARTURE_DATE = "departure_date";
		public static final String PNR = "pnr";
		/**
		 * Existing databases already hold this column name. Changing the string only works
		 * together with a version bump, so that onUpgrade recreates the table.
		 */
		public static final String BOOKING_STATUS = "bookng_status";
		public static final String DEPARTURE_FLIGHT_NUMBER = "departure_flight_number";
		public static final String MOBILE_NUMBER = "mobile_number";
		public static final String EMAIL = "email";
		/**
		 * Stored as TEXT, so a value such as "900 MYR" keeps its currency suffix.
		 */
		public static final String TOTAL = "total";
		
		/**
		 * Built from the constants above, so the names in this SQL and in the queries and
		 * ContentValues can't drift apart.
		 */
		public static final String CREATE_TABLE = 
				"CREATE TABLE " + TABLE_NAME + " (" + 
						ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
						FIRST_NAME + " TEXT, " +
						LAST_NAME + " TEXT, " + 
						DEPARTURE_AIRPORT_NAME + " TEXT, " +
						ARRIVAL_AIRPORT_NAME + " TEXT, " +
						DEPARTURE_DATE + " TEXT, " +
						PNR + " TEXT," +
						BOOKING_STATUS + " TEXT," +
						DEPARTURE_FLIGHT_NUMBER + " TEXT," +
						MOBILE_NUMBER + " TEXT," +
						EMAIL + " TEXT," +
						TOTAL + " TEXT" + 
						");";
	}
	
	/**
	 * The null CursorFactory gives default cursors. The file is opened only on the first
	 * getReadableDatabase or getWritableDatabase call, and that is when onCreate or onUpgrade
	 * runs.
	 */
	public Storage(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(BarcodeTable.CREATE_TABLE);
		db.execSQL(BookingTable.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE " + BarcodeTable.TABLE_NAME);
		db.execSQL("DROP TABLE " + BookingTable.TABLE_NAME);
		
		db.execSQL(BarcodeTable.CREATE_TABLE);
		db.execSQL(BookingTable.CREATE_TABLE);
	}
	
	public void insert(Barcode barcode) {
		ContentValues values = convertBarcodeToContentValues(barcode);
		
		// Always close() before getWriteableDatabase() !!!
		this.close();
		// With the helper just closed, this opens a new writable handle, first running onCreate or
		// onUpgrade if needed. insert returns the new row id, or -1 on failure, and that value is
		// not used.
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(
				BarcodeTable.TABLE_NAME,
				null,
				values);
		// Closing here leaves the helper with no open connection, the same state the read methods
		// leave behind.
		db.close();
		
	}
	
	/**
	 * Maps each Barcode field to its column. The date becomes text: 6 Nov 2010 06:50 is stored as
	 * "2010 11 06 06:50", with any seconds dropped. convertCursorToBarcode parses with this same
	 * pattern, so the two strings must change together.
	 */
	private ContentValues convertBarcodeToContentValues(Barcode barcode) {
		ContentValues values = new ContentValues();
		values.put(BarcodeTable.GUEST_NAME, barcode.getGuestName());
		values.put(BarcodeTable.PNR, barcode.getPnr());
		values.put(BarcodeTable.DEPARTURE_AIRPORT, barcode.getDepartureAirport());
		values.put(BarcodeTable.ARRIVAL_AIRPORT, barcode.getArrivalAirport());
		values.put(BarcodeTable.DEPARTURE_DATE, DateUtils.getDateString(barcode.getDepartureDate(), "yyyy MM dd HH:mm"));
		values.put(BarcodeTable.BARCODE_BASE64_STRING, barcode.getBarcodeImageAsText());
		return values;
	}
	
	/**
	 * Returns stored barcodes with the highest id first (the most recently inserted), followed by
	 * the sample. Passing null as the column list fetches all columns, so convertCursorToBarcode
	 * can look each one up by name.
	 */
	public List<Barcode> getBarcodes() {
		List<Barcode> barcodes = new ArrayList<Barcode>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(
				BarcodeTable.TABLE_NAME, 
				null, null, null, null, null, 
				BarcodeTable.ID + " DESC");
		// On an empty table, moveToFirst fails and isAfterLast is already true, so the body never
		// runs and the list stays empty before the sample is added.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Barcode barcode = convertCursorToBarcode(cursor);
			barcodes.add(barcode);
		}
		cursor.close();
		db.close();
		
		// Added after the handle is closed and never inserted into the table. With three stored
		// rows, the result has four entries, the sample last.
		addSampleBarcode(barcodes);
			
		return barcodes;
	}
	
	/**
	 * Builds a barcode from hard-coded route, name, PNR, date and image text and appends it to the
	 * given list. If the date fails to parse, the stack trace is printed and the list is left
	 * unchanged.
	 */
	private void addSampleBarcode(List<Barcode> barcodes) {
		try {
			Date date = DateUtils.getDate("2010-11-06 06:50:00", "yyyy-MM-dd HH:mm:SS");
			Barcode sampleBarcode = new Barcode.Builder()
				.withArrivalAirport("Kota Kinabalu")
				.withDepartureAirport("Kuala Lumpur")
				.withDepartureDate(date)
				.withGuestName("JOHN SMITH")
				.withPnr("SAMPLE")
				.withBarcodeImageAsText("R0lGODlh+gD6AIAAAP///wAAACH5BAAAAAAALAAAAAD6APoAAAL/hI+py+0Po5y02ouz3rz7D4biCAXmWZ6qaq1uoLwymrjtms5vTmu6GfsFWRPb4werIIfI3sFIgTaauGPVJ6xlEVIe0Kq7hbXUL/daRDPKzrX6siTPmOZIdxGPbp/s5JmoBzjV5+WXkcc39tcGxki3o7Rn0Gc4+VZYiOgmiKEJ4HnnEConIzZH2vRoWrdZhrkBKvl5mejaWIqaSUmY27vIavd2N/oLKUrbSqXLOcv8uMtbrOqbxjyMXIt77DzIJkKcDR0dPi0daS2MbanY7diuHAK+rP4Hx41VyVRO0uyenBqP3jw4h0jkG7TPoMBwnjosvOWPn8QoCRVGnPdw1UEv/xM7cjD2xOO2iPAsAqu2UaRKiCslgAP4bmFGOS1rBrtncx1JWcVOtcOjrR5Qn/+QQbuJDqdOcSmH7mTXs6FOp5fc8YzqjynEfPL6aUV5kiE3cZuohgp7VWxWpilBLm369ihYQ+PUlnQJFePWe2zRdsVoCytIb8/q7s0o1atbwYFRwUX6lTEawo5PEj2stDLftH0t/8VM2a6U0HGbBmX5ufTmvAxHVk0d8zHkPaQVPz5d1PZcYokXF372EXZsorV9A8+kGy8Lo8uZ08NtPFBmwJPTAYvecza5IKrO4uD9d7H458Kp7rt2HfshKOO7v26+evp46xeTr0/qBD3Xy8Gv+P/eD58jNoAn0Hz4hZUdPoyMRp9ZM7lWyVnTvPcFgfLptyB5D9JxXoOFqbeVY9op1ouF9UGH4W3lcUgNhg6yhlyCLJFojokIqnacORDuwqKONEpXW2wOvtKFETaahpt92+1IyYc3rkhWjCLO6BUpSzoZpIE3qlYcjG91IteOQ1Kphn/ORTalj0U1qdmTzw2XmJJp/rMke2eGmeOVaxqW1o9TUIdTdOrZCQiha0WZGzV7dsmfmrDcNWek5RhqxpGNjelonmA22tJVg75UXQ+hHhokpvdNp+CWEjXaGYTSMBhffcqhKuaqG36QZKsxvToqgiDOKmuIttKK1G5YlurngL3/trWiqZsSaw+0ic4GYF+7/lJlpnF58Kuw/DRbGbCsdDZWmQFGeKeq4srmrUl19NatW+RaZe5lR4KlabTSOtWhl7apWGRqxgVsb7oA9tjao7cO0S+nOA4X7roHEXzavWQgvK3C+w7VcJKCOSlpu3r+W62v6GFMMqPWXtxinylfKqeUjvJnsVDYtgnzvAy37C+XkHoMsaIkV5SwzdkcC5NojHYsFZoZn3NgyVELqRlokL6MLJBJS5YrlCk6++W0alm9NdYw63s11/R2JfW4FApo8Idkx6KrxmmD/E1O3wCt90ps9h0D4LjyLXhHf+e0X+F2L6z44o2vwd3jAW0s+NQj/z+eHrt+cwuu3vS9y7gpPKB8DhiuHbFMQO5Kre3keIbNZF4pxulz2ccSLTSswabKo9BIf962y2YLT/eJwLc+uNN+Lopi1LQP3zPWuM+8bEXPA6oy4dBnKC3bbE1/LewjXz939iAeLr642NP8oO6Zc+/wbt/jDHDO7WuI6OVULs8/+bHnX7v1vU9dvqNf8Qjoo6/Rrz86W2D54IdA/alNdvcThAIlw0By3e6BA9ScBJV2QA+Kr3OrE6AI+feKvq3sf26i3LfwdzdXQS2Cq0PfiwIVuhF4L2t0muEJ96a8DfYQczC03f7UB7gVwukpu1PJDs92xBGpcH4sRJILS8jBE/+Wh4QOoeISIxjCJ2rQgPO6mhh/6LrmxS+MRVRi7cpoxiJWThZxYmNm4Bg8PJovhZ6jY5/saLwy/k6P7LtjDjOoJewAUlV4HCQhE8lHxPnRX4us3xgn+MgLhq+PFGSH/06lPSFuMn1dtBwm1chIxn3yWaF0oAyRx0rWkbGTgWyiKGtYwfiRkovWA54Nz8g7XlpNI8AsIO96qbxixlKYVSSmHI0JSlmeEpJR1Bozv6hF4h0vjdIE4SRrSUMf2tCEjsykOb8ZzkhuD4xelBgtzwnP3sESbXnU5SztWc56xnOfhbSlFL1JLDdSC538LOg70fhKgDZRoOS8p0HjCb5Y5tP/moZp6DQfas6I0nOiH+TcQZHpzznu0ZXRZJrhCArSdCaRT77MoSavybxu7vKQnWKp81y6TVICsZ8d1Kjk1ilT6TmOZyEVZ07HR1O/2RSC3UroCJOKzZQG9accpV701Nm5X+ayg7PDKFN9Wk1onnSkWrslUM8pVUSqU6lknYtZvcrTqfpwrU5caji7elO4pnWoTq1pW5GIQYfCc6/HDKtItNq9lubVq4QtqWFLWdSyZlGTh1VsXC2KTVBd8Z8xDWFN8HrZLGIWrIWtomf9ytTTmraNf4TqEDOLUtRyNbarNWTWYGoWE1LWI6BFpSWNOM2+7jSVyXQtZ4Gq0XEKlqI8/xRqYK2a2nb2r6Aaqa78mlvJxr7RrvrUo3Ul604oPldp2j0rbRV6SbfO9briJS9JZ7rY102Xn99Vb3hj6N7xwje6xY2vd9cL3oFil6C77a08kUpfANuXqro9qk6jWOCKPva1DA4md0mL4K8uV8GArbCF/4pCCDsYuRw+roedCeItjtjAKk7sZj0s0N1idcUSFu6ET9xgU3Y0t7mzbCvnieEI63i/Pe3xkOerYegWWclBfSmNjyzkJGd4yVNu8pOlTORuRpnKWS7vlq0M5StzGclU/rKXxQxmLJM5zWM2s5Hzg+Yzh3nOanYzk+Vc5+q9uc1x3jOb/4xnPtN5zPrlcf9fz2jnBWdZuYWeYvSUuWPV7jjQB44pER/9zHlK+sGH9jFw81u450Ga06DucolZrM2r1hXTtlXzW0c8Y/+KWnhsteeoQ1xoGYtY1qnG5wtb/eNIZ7rKMfZ0VYXtXxs3+sa3RnWKCXxeCjvX0FEtcXLRXOxkb1jTxh7lDf15a0pnm7/k9m2s18haF4Pzt1Id92x5feR2YwPRW2X3rstd6TU729V+xq2yq91MseoQ1sO09o1B0GJbR5u3BA94gDs8VnD32tyylavDFW3iX0uc1aGtNaEL/vCMY5G569b1sPh9cYiLfODq1t6mGR5vkGOcrqSW9rE762mDYniZfU5gvUf/+23fwvXjCF+4k1v+21mbb+gWT17HqwxkgTMavd3VucARmeinIh3oNzdvJndOz6wn6+eiLftFM3r1xYndfU1fNNmjfml8m3zSJJ2727ee9ri/++k2l7nd9f12uuu96g0XPKj/buD61pyq+ya64QMI9XsH29Q4ZvLLwY4IxHc75P6eSOPbjmuAQ/au0IY30wE4+u6CvbTs3bvrT89QvpY69MPN5kE/D/vmKn7aiy860hMv2Ny3V6LvpT03UYzvfAofv8TPtXH/beniL/+/vk9+3nm/co9GduZmb31Tnd5CX8PdsScnve63vWomTt74avV8vVdJYo9bUfyP36j7f09r//RXFoeqHn/zNW5+wxd036d94bd+ned/9kdyB1hjAIhQ8eeAiCV3pTeB/Ud+s7eABBh2FxZ8m0d1CEhsqtSABZhvuOeB22WB/wd5PJeCG/hs/RVXU0eCZpWBIIiCfOd11nd2LyZ5Ghhc94d6JqhtO7h9Kgd/rHdfqjdZJ0htSfh3u1d+theD6WY/HBeAccSDCYiEAqaDsHV7w+aEhaeCQHiFiURvSweGXEhx1adSYwgYNNiBQ+htQIdbNnh9K4iBcdiFfVdbKHeBu9dsYsh+MoeHOAdsJZhziCGIYrd60jdxn3aDa0h1nJeGmrdZ2dV9hoiDMuhn5+Z4vUeI2Nd1yv+HbflHed5miUWIfUongO5GeAG1iD03h0Ylh5pIXEGYiBYUizHXaYP2gHw4iY6YhR+Uip/YhGvWiNAHgYU4iCF3Zz0IiLI4g5m4isalWX54ikYojalHhwvXftIWiHj3jFrIbNz1hAaXjceYcIKGjQrohXvYjNyXjusohez4el8WbqEob560jTSHiqX4UcWHeY94bIx4cJ3Yb0ZHkLS4bgXZjwc5jiEYkMuWgKx4j3oWkSrniX/2chZZj+eTi3Dmi1AIjQk5kXlYkQv5g+C4iw1pkq2Idhm5jNz4j7yIbHkWRHqIhTgpgCQ5j2kobiOYgztpj5DojpTmjz+Zk0RIlBz/aYryiIxSV4kh6XIxGXkrCX7zV5RJGZVMmXRwFJQtyEeNVHls+Iqo13X4OG9gWZZZSYoD9oLw6JV2+FNCCJNx+Xp9yHxtSYlfR41qyX8NxJff+IFCKYFFeY3pNZh/OJRGeZhOOYzhyJNbKZW1CHg2CYrK6IwIKZMGaXkA2Y5cdE2SSZmdOZUnyYz5uJluyJlX6ZqLB3yfiZnxCIw++ZpdeZukSU3Od4iE6ZvquI2eKZGTuZuzuJq4qZTEiZStmZylmZtHtXbBKZ0jyZzIaZ2JFp3UaZra+Zzc2ZyA1p3KWZ3ZKZ7bWZ7hCTreeZ3TeZ7fuZzmWWbs6ZzuOZ7yCZ7w/6llp7mJ0kWXi3l8UHl3xPmY/jmYsKGbgFmFqkig8necAYqYHLiglWeg+imJkVicEQpjitibwliBOIihjKehG9eh8kWPaFWf6gl/bBeNfpmSCYafYSmi6RmjZ0mi72eV9Imf9NiiI4qI+Mei6HmfKLlJOqqTZVOiN7qeKPqUWjejb5mgZWiiL3qi9MekeymctSmKsseMtXegy+KR5cWVR9iDdvildWeYD6mMYtqLVOqCLjlenHilxwiHW6im3reRbFemMhmmS3pcdZqEd+qlKnmbeyqWY/p8AvmSbSinWmqdOVZyguqgRiqUDXqUjbqEh5inw9mUfnqHfSqITnqLVjcKmpvKp5p5ap9apFw3pTV6fhrJqOfolaqao+ZYqsbJmLBamJgKqZf5pEb5ob8KrMEqrMNqEwUAADs=")
				.build();
			barcodes.add(sampleBarcode);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads one barcode from the cursor's current row, looking columns up by name so their order
	 * in the table doesn't matter. The id column isn't read. A date that doesn't match the stored
	 * pattern is logged as a warning and left null, so the row is still returned.
	 */
	private Barcode convertCursorToBarcode(Cursor cursor) {
		String guestName = cursor.getString(cursor.getColumnIndex(BarcodeTable.GUEST_NAME));
		String pnr = cursor.getString(cursor.getColumnIndex(BarcodeTable.PNR));
		String departureAirport = cursor.getString(cursor.getColumnIndex(BarcodeTable.DEPARTURE_AIRPORT));
		String arrivalAirport = cursor.getString(cursor.getColumnIndex(BarcodeTable.ARRIVAL_AIRPORT));
		
		String departureDateString = cursor.getString(cursor.getColumnIndex(BarcodeTable.DEPARTURE_DATE));
		Date departureDate = null; 
		try {
			departureDate = DateUtils.getDate(departureDateString, "yyyy MM dd HH:mm");
		} catch (ParseException e) {
			Log.w(TAG, "Unable to parse date string: " + e.getMessage());
		}
		
		String barcodeImageAsText = cursor.getString(cursor.getColumnIndex(BarcodeTable.BARCODE_BASE64_STRING));
		
		return barcode(guestName, pnr, departureAirport, arrivalAirport, departureDate, barcodeImageAsText);
	}
	
	/**
	 * Assembles a Barcode through its builder from values the caller supplies, including a
	 * possibly null date.
	 */
	private Barcode barcode(String guestName, String pnr,
			String departureAirport, String arrivalAirport, Date departureDate,
			String barcodeImageAsText) {
		return new Barcode.Builder()
			.withGuestName(guestName)
			.withPnr(pnr)
			.withDepartureAirport(departureAirport)
			.withArrivalAirport(arrivalAirport)
			.withDepartureDate(departureDate)
			.withBarcodeImageAsText(barcodeImageAsText)
			.build();
	}
	
	/**
	 * Mirrors convertBarcodeToContentValues for bookings, using the same date pattern. The _id
	 * column is left out, so SQLite assigns it on insert.
	 */
	private ContentValues convertBookingToContentValues(Booking booking) {
		ContentValues values = new ContentValues();
		values.put(BookingTable.FIRST_NAME, booking.getFirstName());
		values.put(BookingTable.LAST_NAME, booking.getLastName());
		values.put(BookingTable.DEPARTURE_AIRPORT_NAME, booking.getDepartureAirport());
		values.put(BookingTable.ARRIVAL_AIRPORT_NAME, booking.getArrivalAirport());
		values.put(BookingTable.DEPARTURE_DATE, DateUtils.getDateString(booking.getDepartureDate(), "yyyy MM dd HH:mm"));
		values.put(BookingTable.ARRIVAL_AIRPORT_NAME, booking.getArrivalAirport());
		values.put(BookingTable.PNR, booking.getPnr());
		values.put(BookingTable.BOOKING_STATUS, booking.getBookingStatus());
		values.put(BookingTable.DEPARTURE_FLIGHT_NUMBER, booking.getDepartureFlightNumber());
		values.put(BookingTable.MOBILE_NUMBER, booking.getMobileNumber());
		values.put(BookingTable.EMAIL, booking.getEmail());
		values.put(BookingTable.TOTAL, booking.getTotal());
		return values;
	}
	
	/**
	 * Same read sequence as getBarcodes: all columns, newest _id first, cursor and handle closed
	 * afterwards. No sample entry is added here, so an empty table gives an empty list.
	 */
	public List<Booking> getBookings() {
		List<Booking> bookings = new ArrayList<Booking>();
	
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(
				BookingTable.TABLE_NAME, 
				null, null, null, null, null, 
				BookingTable.ID + " DESC");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Booking booking = convertCursorToBooking(cursor);
			bookings.add(booking);
		}
		cursor.close();
		db.close();
		
		return bookings;
	}
	
	/**
	 * Pulls every column except _id by name, then parses the date. On a ParseException it logs a
	 * warning and the booking keeps a null date.
	 */
	private Booking convertCursorToBooking(Cursor cursor) {
		String firstName = cursor.getString(cursor.getColumnIndex(BookingTable.FIRST_NAME));
		String lastName = cursor.getString(cursor.getColumnIndex(BookingTable.LAST_NAME));
		String departureAirport = cursor.getString(cursor.getColumnIndex(BookingTable.DEPARTURE_AIRPORT_NAME));
		String arrivalAirport = cursor.getString(cursor.getColumnIndex(BookingTable.ARRIVAL_AIRPORT_NAME));
		
		String departureDateString = cursor.getString(cursor.getColumnIndex(BookingTable.DEPARTURE_DATE));
		
		String pnr = cursor.getString(cursor.getColumnIndex(BookingTable.PNR));
		String bookingStatus = cursor.getString(cursor.getColumnIndex(BookingTable.BOOKING_STATUS));
		String departureFlightNumber = cursor.getString(cursor.getColumnIndex(BookingTable.DEPARTURE_FLIGHT_NUMBER));
		String mobile = cursor.getString(cursor.getColumnIndex(BookingTable.MOBILE_NUMBER));
		String email = cursor.getString(cursor.getColumnIndex(BookingTable.EMAIL));
		String total = cursor.getString(cursor.getColumnIndex(BookingTable.TOTAL));
		
		Date departureDate = null; 
		try {
			departureDate = DateUtils.getDate(departureDateString, "yyyy MM dd HH:mm");
		} catch (ParseException e) {
			Log.w(TAG, "Unable to parse date string: " + e.getMessage());
		}

		// All of these are Strings except the date, and booking() takes departureFlightNumber
		// before pnr. Swapping arguments would compile and silently store values in the wrong
		// fields.
		return booking(firstName, lastName, departureAirport, arrivalAirport,
				departureDate, departureFlightNumber, pnr, 
				bookingStatus, mobile, email, total
				);
	}
	
	/**
	 * Feeds each value to the matching Booking.Builder setter; the builder calls may run in any
	 * order, since each sets its own field.
	 */
	private Booking booking(String firstName, String lastName,
			String departureAirport, String arrivalAirport,
			Date departureDate, String departureFlightNumber, String pnr, 
			String bookingStatus, String mobile, String email, String total) {
		return new Booking.Builder()
			.withFirstName(firstName)
			.withLastName(lastName)
			.withDepartureAirport(departureAirport)
			.withArrivalAirport(arrivalAirport)
			.withDepartureDate(departureDate)
			.withBookingStatus(bookingStatus)
			.withDepartureFlightNumber(departureFlightNumber)
			.withEmail(email)
			.withMobileNumber(mobile)
			.withPnr(pnr)
			.withTotal(total)
			.build();
	}
	
	public void insert(Booking booking) {
		// Same sequence as insert(Barcode): convert first, then close the helper, open a writable
		// handle, insert into bookings and close the handle.
		ContentValues values = convertBookingToContentValues(booking);
		
		// Always close() before getWriteableDatabase() !!!
		this.close();
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(
				BookingTable.TABLE_NAME,
				null,
				values);
		db.close();
	}
	
	private Booking sampleBooking() {
		return new Booking.Builder()
			.withArrivalAirport("Clark (Manila)")
			.withDepartureAirport("Kuala Lumpur")
			.withDepartureDate(new Date()) 
			.withBookingStatus("Approved")
			.withDepartureFlightNumber("XXXXXX")
			.withEmail("jane.doe@mail.example")
			.withFirstName("Jane")
			.withLastName("Doe")
			.withMobileNumber("630000000000")
			.withPnr("YYYYYY")
			.withTotal("900 MYR")
			.build();
	}
	
}
