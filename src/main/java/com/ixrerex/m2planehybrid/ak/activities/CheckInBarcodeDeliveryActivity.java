/*
 * Collects the mobile number and email address for boarding-pass delivery, validates both, and
 * records them through CheckInService before moving on to the dangerous-goods screen. The continue
 * listener copies both text fields into the activity's mobile and email fields. The validators
 * stop at the first failure and show one alert dialog for it. The success callback later reads
 * those same fields and forwards them as intent extras, under the keys that
 * CheckInConfirmationActivity declares.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.core.common.Configuration;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackAdapter;
import com.ixrerex.m2planehybrid.core.service.CheckInService;
import com.ixrerex.m2planehybrid.core.utils.StringUtils;
import com.ixrerex.m2planehybrid.core.utils.Validation;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class CheckInBarcodeDeliveryActivity extends AirAsiaBaseActivity {

    @InjectView(R.id.continue_button)
    private Button continueButton;

    @InjectView(R.id.checkin_mobile)
    private TextView mobileText;

    @InjectView(R.id.checkin_email)
    private TextView emailText;

    @InjectResource(R.string.error_title)
    private String errorTitle;

    @Inject
    private CheckInService checkInService;

    /**
     * Overwritten from the text views on each continue click and read again by the success
     * callback, so the forwarded extras carry the values of the latest click.
     */
    private String mobile;
    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, because Android throws if
        // a window feature is requested once the content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.check_in_barcode_delivery);

        initListeners();
        initFields();
    }

    private void initListeners() {
        continueButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mobile = mobileText.getText().toString();
                email = emailText.getText().toString();

                if (hasValidInput(mobile, email)) {
                    checkInService.recordMobileAndEmailDetails(mobile, email, onRecordMobileAndEmailDetails);
                }
            }
        });
    }

    private void initFields() {
        // A logged-in user gets the configured email pre-filled and can still edit it; the mobile
        // field always starts empty.
        if (MainApplication.isUserLoggedIn()) {
            emailText.setText(Configuration.get().getEmail());
        }
    }

    private boolean hasValidInput(String mobile, String email) {
        // The && short-circuits, so a failing mobile check skips the email check and only one
        // dialog appears; for example, an empty mobile with a bad email shows just the
        // empty-mobile alert.
        return hasValidMobile(mobile) && hasValidEmail(email);
    }

    private boolean hasValidMobile(String mobile) {
        boolean isValid = true;
        // Emptiness is tested first, so a blank entry gets the empty-mobile message rather than
        // the invalid-mobile one.
        if (!StringUtils.hasText(mobile)) {
            dialogFactory.createSimpleAlertDialogue(this, errorTitle,
                    getString(R.string.checkin_barcode_delivery_empty_mobile)).show();
            isValid = false;
        } else if (!Validation.isValidMobile(mobile)) {
            dialogFactory.createSimpleAlertDialogue(this, errorTitle,
                    getString(R.string.checkin_barcode_delivery_invalid_mobile)).show();
            isValid = false;
        }
        return isValid;
    }

    private boolean hasValidEmail(String email) {
        boolean isValid = true;
        if (!StringUtils.hasText(email)) {
            dialogFactory.createSimpleAlertDialogue(this, errorTitle,
                    getString(R.string.checkin_barcode_delivery_empty_email)).show();
            isValid = false;
        } else if (!Validation.isValidEmail(email)) {
            dialogFactory.createSimpleAlertDialogue(this, errorTitle,
                    getString(R.string.checkin_barcode_delivery_invalid_email)).show();
            isValid = false;
        }
        return isValid;
    }

    /**
     * The Boolean result is not inspected, so any success call moves on to the dangerous-goods
     * screen. Errors go to the shared exception handler and are logged.
     */
    private AsyncCallback<Boolean> onRecordMobileAndEmailDetails = new AsyncCallbackAdapter<Boolean>() {
        @Override
        public void onSuccess(Boolean success) {
            Intent intent = new Intent(CheckInBarcodeDeliveryActivity.this, CheckInDangerousGoodsActivity.class);
            intent.putExtra(CheckInConfirmationActivity.EMAIL, email);
            intent.putExtra(CheckInConfirmationActivity.MOBILE, mobile);
            startActivity(intent);
        }

        @Override
        public void onError(Throwable e) {
            CheckInBarcodeDeliveryActivity.this.handleException(e);
            Ln.w(e);
        }
    };
}
