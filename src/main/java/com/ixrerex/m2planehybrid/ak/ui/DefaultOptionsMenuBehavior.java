/*
 * Builds the standard options menu by delegating inflation and item handling to the injected
 * OptionsMenuHandler, then strips the settings and terms items. onPrepareOptionsMenu rebuilds the
 * menu each time it is shown.
 */
package com.ixrerex.m2planehybrid.ak.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.ixrerex.m2planehybrid.R;

public class DefaultOptionsMenuBehavior implements OptionsMenuBehavior {

	
	@Inject private OptionsMenuHandler optionsMenuHandler;
	@Inject Provider<Context> contextProvider;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return addOptionsMenuToActivity(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared first because the handler inflates the full menu again; otherwise items would
		// repeat.
		menu.clear();
		return addOptionsMenuToActivity(menu);
	}

	private boolean addOptionsMenuToActivity(Menu menu) {
		// A fresh inflater from the injected context is made on every build.
		MenuInflater menuInflater = new MenuInflater(contextProvider.get());
		boolean result = this.optionsMenuHandler.onCreateOptionsMenu(menu, menuInflater);
		// Removal must follow inflation, since the items exist only once the handler has added
		// them.
		menu.removeItem(R.id.footer_menu_settings);
		menu.removeItem(R.id.footer_menu_terms);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(Activity activity, MenuItem menuItem) {
		return this.optionsMenuHandler.onOptionsItemSelected(activity, menuItem);
	}
	
	

}
