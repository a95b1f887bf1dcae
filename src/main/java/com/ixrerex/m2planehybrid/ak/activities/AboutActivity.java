package com.ixrerex.m2planehybrid.ak.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.activity.BaseActivity;

import roboguice.inject.InjectView;

/**
 * Shows the about-us text. It opens from the settings screen, so like that screen it has no action
 * bar.
 */
public class AboutActivity extends BaseActivity {

    @InjectView(R.id.about_us_page)
    private TextView aboutUsPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        aboutUsPage.setText(R.string.about_us_page);
    }
}
