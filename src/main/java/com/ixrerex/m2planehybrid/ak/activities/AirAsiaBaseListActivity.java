/*
 * List-screen counterpart of the non-list base activity, built on BaseListActivity. It has the
 * same options-menu delegation to the injected OptionsMenuBehavior and the same action-bar setup
 * on every resume.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.ui.AirAsiaActionBar;
import com.ixrerex.m2planehybrid.ak.ui.OptionsMenuBehavior;
import com.ixrerex.m2planehybrid.core.activity.BaseListActivity;

import roboguice.inject.InjectView;

public class AirAsiaBaseListActivity extends BaseListActivity {

    @InjectView(R.id.actionbar)
    protected AirAsiaActionBar actionBar;

    @Inject
    protected OptionsMenuBehavior optionsMenuBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs on every resume rather than once in onCreate, matching the non-list base
        // activity.
        actionBar.init(this);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item the shared behavior declines (returns false) falls back to the platform's own
        // handling.
        boolean successful = optionsMenuBehavior.onOptionsItemSelected(this, item);
        if (!successful) {
            successful = super.onOptionsItemSelected(item);
        }
        return successful;
    }
}
