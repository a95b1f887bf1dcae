/*
 * Builds the home screen's options menu through the injected OptionsMenuHandler and drops the home
 * item, since the user is already on that screen. Item selection is forwarded unchanged to the
 * handler.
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
import com.ixrerex.m2planehybrid.core.utils.LanguageSetting;

public class HomeScreenOptionsMenuBehavior implements OptionsMenuBehavior {
	
	@Inject private OptionsMenuHandler optionsMenuHandler;
	@Inject Provider<Context> contextProvider;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Refreshes the language setting before the menu is first inflated; later rebuilds in
		// onPrepareOptionsMenu skip this step.
		LanguageSetting.get().refreshLanguage();
		return addOptionsMenuToActivity(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared because the handler inflates the whole footer menu again on each prepare.
		menu.clear();
		return addOptionsMenuToActivity(menu);
	}

	private boolean addOptionsMenuToActivity(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(contextProvider.get());
		boolean result = optionsMenuHandler.onCreateOptionsMenu(menu, menuInflater);
		// Only the home item is removed, so settings and terms stay available here, unlike in the
		// default behavior.
		menu.removeItem(R.id.footer_menu_home);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(Activity activity, MenuItem menuItem) {
		return optionsMenuHandler.onOptionsItemSelected(activity, menuItem);
	}

}
