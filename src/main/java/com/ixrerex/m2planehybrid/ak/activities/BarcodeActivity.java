/*
 * Shows one stored boarding barcode. Route, PNR, departure date and guest arrive as intent extras,
 * and the barcode image arrives as Base64 text. The views are filled in onResume, where the text
 * is stripped of line breaks, decoded to bytes, turned into a bitmap and set on the image view.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import biz.source_code.base64Coder.Base64Coder;

import com.ixrerex.m2planehybrid.R;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class BarcodeActivity extends AirAsiaBaseActivity {

    private static final String TAG = BarcodeActivity.class.getSimpleName();

    @InjectView(R.id.barcode_route)
    private TextView routeTextView;

    @InjectView(R.id.barcode_pnr)
    private TextView pnrTextView;

    @InjectView(R.id.barcode_departure_date)
    private TextView departureDateTextView;

    @InjectView(R.id.barcode_guest)
    private TextView guestNameTextView;

    @InjectView(R.id.barcode_image)
    private ImageView barcodeImageView;

    /**
     * Required extras; their keys match the public constants below, which callers use to build the
     * intent.
     */
    @InjectExtra("route")
    private String route;

    @InjectExtra("pnr")
    private String pnr;

    @InjectExtra("departureDate")
    private String departureDate;

    @InjectExtra("guest")
    private String guest;

    @InjectExtra("barcodeImageAsText")
    private String barcodeImageText;

    public static final String ROUTE_KEY  = "route";
    public static final String PNR_KEY  = "pnr";
    public static final String DEPARTURE_DATE_KEY  = "departureDate";
    public static final String GUEST_KEY  = "guest";
    public static final String BARCODE_IMAGE_AS_TEXT_KEY  = "barcodeImageAsText";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Requested before super.onCreate and setContentView, because window features must be set
        // before any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_entry_details);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Runs on every resume, so the views are refilled whenever the screen returns.
        initTexts();
        initBarcode();
    }

    private void initTexts() {
        routeTextView.setText(route);
        pnrTextView.setText(pnr);
        departureDateTextView.setText(departureDate);
        guestNameTextView.setText(guest);
    }

    /**
     * Initializes the barcode image from the string representation of the barcode received as a
     * base64 representation. Converts the Base64 string to the appropriate byte array, then
     * transforms the byte array to receive an image, and uses it to initialize an ImageView.
     */
    private void initBarcode() {
        String barcodeImageAsText = getTrimmedBarcodeImageText();

        byte[] barcodeAsBytes = Base64Coder.decode(barcodeImageAsText);
        // decodeByteArray returns null for bytes it cannot read as an image, and the image view is
        // then left without a bitmap.
        Bitmap barcodeImage = BitmapFactory.decodeByteArray(barcodeAsBytes, 0, barcodeAsBytes
                .length);
        barcodeImageView.setImageBitmap(barcodeImage);
    }

    private String getTrimmedBarcodeImageText() {
        // Removes the CRLF and LF breaks that wrapped Base64 text can contain, so the decoder gets
        // one continuous string; a lone CR would remain.
        return barcodeImageText.replaceAll("(\r\n|\n)", "");
    }
}
