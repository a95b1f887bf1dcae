/*
 * Contract for building an options menu from a supplied inflater and handling item selection, plus
 * a setter for a flight-schedule flag taken from network availability.
 */
package com.ixrerex.m2planehybrid.ak.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public interface OptionsMenuHandler {

    public boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater);

    public boolean onOptionsItemSelected(Activity activity, MenuItem item);

    public void setFlightScheduleFlag(boolean isNetworkAvailable);

}
