package com.ixrerex.m2planehybrid.core.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.ui.DialogFactory;
import com.ixrerex.m2planehybrid.core.common.Configuration;
import com.ixrerex.m2planehybrid.core.common.Notifications;
import com.ixrerex.m2planehybrid.core.common.Stats;
import com.ixrerex.m2planehybrid.core.exceptions.ConnectionExceptionHandler;
import com.ixrerex.m2planehybrid.core.exceptions.ExceptionHandler;
import com.ixrerex.m2planehybrid.core.exceptions.ParserExceptionHandler;
import com.ixrerex.m2planehybrid.core.exceptions.ServerMaintenanceExceptionHandler;
import com.ixrerex.m2planehybrid.core.exceptions.SessionTimeoutExceptionHandler;
import com.ixrerex.m2planehybrid.core.exceptions.SupplierExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboListActivity;

/**
 * Wrapper around ListActivity from Roboguice library. Is used to add common functionality to all activities.
 */
public class BaseListActivity extends RoboListActivity {

	private boolean textFilterEnabled;

	protected List<ExceptionHandler> exceptionHandlers;

	@Inject
	protected DialogFactory dialogFactory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		exceptionHandlers = new ArrayList<ExceptionHandler>();
		exceptionHandlers.add(new SessionTimeoutExceptionHandler());
		exceptionHandlers.add(new SupplierExceptionHandler());
		exceptionHandlers.add(new ParserExceptionHandler());
		exceptionHandlers.add(new ConnectionExceptionHandler());
		exceptionHandlers.add(new ServerMaintenanceExceptionHandler());
	}

    protected void handleException(Throwable e) {

    	for (ExceptionHandler exceptionHandler : exceptionHandlers) {
    		if (exceptionHandler.matches(e)) {
    			exceptionHandler.handle(e, this);
    			return;
    		}
    	}

        	Stats.error(e.getClass().getName(), e);

            Notifications.show(e.getMessage(), Notifications.Style.ERROR, true);
    }

	/**
	 * Enable view display filter all the data in the list by typing text.
	 * Note that some list data adapters can not support text filter.
	 *
	 * @param textFilterEnabled whether text filtering is enabled
	 */
	protected void setTextFilterEnabled(boolean textFilterEnabled) {
		this.textFilterEnabled = textFilterEnabled;
		getListView().setTextFilterEnabled(textFilterEnabled);
	}


	/**
	 * OnSearchRequest cancelled if text search is enabled.
	 * If search enabled, we do not want to start any additional search intent.
	 */
	@Override
	public boolean onSearchRequested() {
		if (textFilterEnabled) {
			showSoftInput();
            if (Configuration.get().shouldDisplayHint("listfilter")) {
			    Notifications.show(getString(R.string.type_in_to_filter_results), Notifications.Style.INFO, false);
            }
			return false;
		}
		return super.onSearchRequested();
	}

	protected void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(getListView(), InputMethodManager.SHOW_FORCED);
	}

	protected void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getListView().getWindowToken(), 0);
	}

	/**
	 * Should be invoked in super class onStart to monitor activity time using Flurry.
	 */
	@Override
	protected void onStart() {
		Stats.startSession(this);
		super.onStart();
	}

	/**
	 * Should be invoked in super class onStop to monitor activity time using Flurry.
	 */
	@Override
	protected void onStop() {
		Stats.endSession(this);
		super.onStop();
	}
}
