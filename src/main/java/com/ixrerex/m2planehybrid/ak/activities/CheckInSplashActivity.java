/*
 * Shows the check-in introduction layout, and its continue button starts
 * CheckInBookingInfoActivity with an intent that carries no extras.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixrerex.m2planehybrid.R;

import roboguice.inject.InjectView;

public class CheckInSplashActivity extends AirAsiaBaseActivity {

    @InjectView(R.id.continue_button)
    private Button continueButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.check_in_splash);
        initListeners();
    }

    private void initListeners() {
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckInSplashActivity.this, CheckInBookingInfoActivity.class);
                startActivity(intent);
            }
        });

    }
}
