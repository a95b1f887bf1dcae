/*
 * Lists stored barcodes and opens BarcodeActivity for the tapped one. The list is rebuilt from the
 * injected barcode service on every resume, so barcodes stored while the screen was away appear
 * when the user returns. On a tap, guest, route, PNR and date are read back as the text of the
 * row's views, while the image text comes from the Barcode item itself.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.service.AirAsiaBarcodeService;
import com.ixrerex.m2planehybrid.ak.ui.BarcodeAdapter;
import com.ixrerex.m2planehybrid.core.model.Barcode;

public class BarcodeListActivity extends AirAsiaBaseListActivity {

    private static final String TAG = BarcodeListActivity.class.getSimpleName();

    private BarcodeAdapter adapter;

    @Inject
    private AirAsiaBarcodeService airAsiaBarcodeService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_list);

        adapter = new BarcodeAdapter(this, R.layout.multiline_list_entry2);
        setListAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initBarcodeList();
    }

    private void initBarcodeList() {
        // Cleared first so repeated resumes do not add the stored barcodes twice.
        adapter.clear();

        for (Barcode barcode : airAsiaBarcodeService.getStoredBarcodes()) {
            adapter.add(barcode);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Barcode barcode = adapter.getItem(position);
        // These ids must match the ones filled in the multiline_list_entry2 rows; the detail
        // screen then shows exactly the text the row displayed.
        TextView guestTextView = (TextView) v.findViewById(R.id.multiline_list_item_primary);
        TextView routeTextView = (TextView) v.findViewById(R.id.multiline_list_item_secondary);
        TextView pnrTextView = (TextView) v.findViewById(R.id.multiline_list_item_tertiary1);
        TextView departureDateTextView = (TextView) v.findViewById(R.id.multiline_list_item_tertiary2);

        openBarcodeDetailsPage(guestTextView.getText(), pnrTextView.getText(),
                routeTextView.getText(), departureDateTextView.getText(), barcode.getBarcodeImageAsText());
    }

    private void openBarcodeDetailsPage(CharSequence guestName, CharSequence pnr, CharSequence route,
                                        CharSequence departureDate, String barcodeImageAsText) {
        Intent intent = new Intent(this, BarcodeActivity.class);
        // Keys come from BarcodeActivity's constants, so sender and receiver agree on the names.
        intent.putExtra(BarcodeActivity.GUEST_KEY, guestName);
        intent.putExtra(BarcodeActivity.PNR_KEY, pnr);
        intent.putExtra(BarcodeActivity.ROUTE_KEY, route);
        intent.putExtra(BarcodeActivity.DEPARTURE_DATE_KEY, departureDate);
        intent.putExtra(BarcodeActivity.BARCODE_IMAGE_AS_TEXT_KEY, barcodeImageAsText);
        startActivity(intent);
    }
}
