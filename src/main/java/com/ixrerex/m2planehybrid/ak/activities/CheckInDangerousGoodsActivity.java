/*
 * Makes the user tick the dangerous-goods checkbox, then runs the check-in call and, on success,
 * opens the confirmation screen with the returned barcodes. The email and mobile arrive as extras
 * from the barcode-delivery screen and are passed on unchanged. An unticked box stops the flow
 * with an alert before any service call is made.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.inject.Inject;
import com.google.inject.internal.Lists;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.model.Barcode;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackAdapter;
import com.ixrerex.m2planehybrid.core.service.CheckInService;

import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class CheckInDangerousGoodsActivity extends AirAsiaBaseActivity {

    @InjectView(R.id.continue_button)
    private Button continueButton;

    @InjectView(R.id.checkin_confirm)
    private CheckBox confirmCheckBox;

    @InjectResource(R.string.error_title)
    private String errorTitle;

    @InjectExtra(CheckInConfirmationActivity.EMAIL)
    private String email;

    @InjectExtra(CheckInConfirmationActivity.MOBILE)
    private String mobile;

    @Inject
    private CheckInService checkInService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.check_in_dangerous_goods);

        initListeners();
    }

    private void initListeners() {
        continueButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userHasCheckedBox()) {
                    // Only the callback is passed, so nothing entered on this screen is sent with
                    // the check-in.
                    checkInService.checkIn(onCheckIn);
                }
            }
        });
    }

    private boolean userHasCheckedBox() {
        boolean userHasCheckedBox = true;
        if (!confirmCheckBox.isChecked()) {
            dialogFactory.createSimpleAlertDialogue(this, errorTitle,
                    getString(R.string.checkin_dangerous_goods_not_allowed)).show();
            userHasCheckedBox = false;
        }
        return userHasCheckedBox;
    }

    private AsyncCallback<List<Barcode>> onCheckIn = new AsyncCallbackAdapter<List<Barcode>>() {
        @Override
        public void onSuccess(List<Barcode> barcodes) {
            Intent intent = new Intent(CheckInDangerousGoodsActivity.this, CheckInConfirmationActivity.class);
            intent.putExtra(CheckInConfirmationActivity.EMAIL, email);
            intent.putExtra(CheckInConfirmationActivity.MOBILE, mobile);
            // The list is copied into an ArrayList, which the Serializable overload of putExtra
            // accepts, so it can travel in the intent.
            intent.putExtra(CheckInConfirmationActivity.BARCODES, Lists.newArrayList(barcodes));
            startActivity(intent);
        }

        @Override
        public void onError(Throwable e) {
            // Errors go to the shared handler and are logged; the screen stays open and no
            // confirmation screen is started.
            CheckInDangerousGoodsActivity.this.handleException(e);
            Ln.w(e);
        };
    };

}
