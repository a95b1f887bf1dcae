/*
 * Shows the final check-in confirmation. It stores the barcodes passed in the intent and notifies
 * the user through BarcodeService, then echoes the delivery mobile and email. It also adds one
 * tappable boarding-pass row per barcode. CheckInDangerousGoodsActivity sets all three extras
 * under the keys declared here, and the continue button returns to the home screen.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.model.Barcode;
import com.ixrerex.m2planehybrid.core.service.BarcodeService;
import com.ixrerex.m2planehybrid.core.utils.StringUtils;

import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class CheckInConfirmationActivity extends AirAsiaBaseActivity {

    /**
     * These extra keys are shared with the barcode-delivery and dangerous-goods screens, which
     * forward the mobile and email under them.
     */
    public static final String MOBILE = "mobile";
    public static final String EMAIL = "email";
    public static final String BARCODES = "barcodes";

    @InjectView(R.id.continue_button)
    private Button continueButton;

    @InjectView(R.id.checkin_confirmation_details)
    private TableLayout detailsTable;

    @InjectView(R.id.checkin_confirmation_mobile)
    private TextView mobileText;

    @InjectView(R.id.checkin_confirmation_email)
    private TextView emailText;

    @InjectExtra(MOBILE)
    private String mobile;

    @InjectExtra(EMAIL)
    private String email;

    @InjectExtra(BARCODES)
    private List<Barcode> barcodes;

    @Inject
    private LayoutInflater layoutInflater;

    @Inject
    private BarcodeService barcodeService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.check_in_confirmation);

        // Runs on every onCreate, before the views are filled, using the barcode list taken
        // straight from the intent.
        storeBarcodesAndNotifyUser();
        initText();
        initBarcodeLinks();
        initListeners();
    }

    private void storeBarcodesAndNotifyUser() {
        barcodeService.storeBarcodesAndNotifyUser(this, barcodes);
    }

    private void initText() {
        mobileText.setText(mobile);
        emailText.setText(email);
    }

    private void initBarcodeLinks() {
        // Rows are appended in list order after whatever the layout already holds, and an empty
        // list adds none.
        for (Barcode barcode : barcodes) {
            TableRow tableRow = (TableRow) layoutInflater.inflate(R.layout.check_in_confirmation_barcode_item, null);
            TextView barcodeLink = (TextView) tableRow.findViewById(R.id.checkin_confirmation_barcode);
            SpannableString text = StringUtils.getUnderlineText(this, R.string.checkin_confirmation_barcode_link_text);
            barcodeLink.setText(text);

            // Built once per barcode and captured as final, so each row's listener opens the
            // boarding-pass URL with that barcode's encrypted parameters.
            final String url = getString(R.string.checkin_view_boarding_pass_url, barcode.getEncryptedParameters());
            barcodeLink.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    akWebService.loadUrlOnWebView(CheckInConfirmationActivity.this, url);
                }
            });
            detailsTable.addView(tableRow);
        }
    }

    private void initListeners() {
        continueButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckInConfirmationActivity.this, HomeScreenActivity.class);
                // CLEAR_TOP finishes the activities above an existing home screen in the task, so
                // Back does not lead into the check-in screens again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
