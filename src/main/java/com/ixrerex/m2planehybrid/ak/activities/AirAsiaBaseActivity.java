/*
 * Base for the app's non-list screens. Options-menu creation, preparation and item handling go to
 * an injected OptionsMenuBehavior, and the injected action bar is re-initialised on every resume.
 * Menu items the behavior does not handle fall through to the platform default, and subclasses
 * also get the injected web view service.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.ui.AirAsiaActionBar;
import com.ixrerex.m2planehybrid.ak.ui.OptionsMenuBehavior;
import com.ixrerex.m2planehybrid.core.activity.BaseActivity;
import com.ixrerex.m2planehybrid.core.service.WebViewService;

import roboguice.inject.InjectView;

public abstract class AirAsiaBaseActivity extends BaseActivity {

    @InjectView(R.id.actionbar)
    protected AirAsiaActionBar actionBar;

    @Inject
    protected WebViewService akWebService;

    @Inject
    protected OptionsMenuBehavior optionsMenuBehavior;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return optionsMenuBehavior.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return optionsMenuBehavior.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so the action bar is set up again each time
        // the screen comes back to the foreground.
        actionBar.init(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared behavior gets the first chance; false means it did not consume the item, so
        // the platform handling decides instead.
        boolean successful = optionsMenuBehavior.onOptionsItemSelected(this, item);
        if (!successful) {
            successful = super.onOptionsItemSelected(item);
        }
        return successful;
    }

    /**
     * Helper for subclasses that opens the preferences screen as a new activity.
     */
    protected void settings() {
        Intent intent = new Intent(this, SettingsPreferenceActivity.class);
        startActivity(intent);
    }
}
