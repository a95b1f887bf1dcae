package com.ixrerex.m2planehybrid.ak.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * For screens without a footer menu: nothing is shown and no item is handled.
 */
public class NoOptionsMenuBehavior implements OptionsMenuBehavior {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
		return false;
	}

}
