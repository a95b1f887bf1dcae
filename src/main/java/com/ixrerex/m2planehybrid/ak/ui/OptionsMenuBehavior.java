/*
 * Contract for objects that create, prepare and handle an activity's options menu; the selection
 * call also receives the hosting activity.
 */
package com.ixrerex.m2planehybrid.ak.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

public interface OptionsMenuBehavior {
    public boolean onCreateOptionsMenu(Menu menu);
    public boolean onPrepareOptionsMenu(Menu menu);
    public boolean onOptionsItemSelected(Activity activity, MenuItem item);
}
