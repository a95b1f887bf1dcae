/*
 * Expandable-list version of the common activity base: the same ordered exception handlers,
 * fallback reporting and Stats session calls, plus a home shortcut added to the action bar at
 * creation. onCreate must finish before handleException is used, because it builds the handler
 * list that the method walks.
 */
package com.ixrerex.m2planehybrid.core.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.activities.HomeScreenActivity;
import com.ixrerex.m2planehybrid.ak.ui.DialogFactory;
import com.ixrerex.m2planehybrid.core.common.Notifications;
import com.ixrerex.m2planehybrid.core.common.Stats;
import com.ixrerex.m2planehybrid.core.exceptions.ConnectionExceptionHandler;
import com.ixrerex.m2planehybrid.core.exceptions.ExceptionHandler;
import com.ixrerex.m2planehybrid.core.exceptions.ParserExceptionHandler;
import com.ixrerex.m2planehybrid.core.exceptions.ServerMaintenanceExceptionHandler;
import com.ixrerex.m2planehybrid.core.exceptions.SessionTimeoutExceptionHandler;
import com.ixrerex.m2planehybrid.core.exceptions.SupplierExceptionHandler;
import com.ixrerex.m2planehybrid.core.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboExpandableListActivity;

/**
 * Wrapper around ExpandableListActivity from Roboguice library. Is used to add common functionality to all activities.
 */
public class BaseExpandableListActivity extends RoboExpandableListActivity {

	protected List<ExceptionHandler> exceptionHandlers;

	@Inject
	protected DialogFactory dialogFactory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds a home button to the action bar
		ActionBar actionBar = (ActionBar) this.findViewById(R.id.actionbar);
        // The action launches HomeScreenActivity; the lookup above expects the current layout to
        // contain a view with id actionbar by this point.
        Intent intent = new Intent(this, HomeScreenActivity.class);
        actionBar.addAction(new ActionBar.IntentAction(this, intent, R.drawable.ic_menu_hometop));

		// Handlers are tried in this order, and the first whose matches returns true handles the
		// throwable alone.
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
    	
        	// Fallback when nothing matched: Stats reports only fatal throwables, and the message
        	// is always shown as a long error toast.
        	Stats.error(e.getClass().getName(), e);

            Notifications.show(e.getMessage(), Notifications.Style.ERROR, true);
    }

	/**
	 * Should be invoked in super class onStart to monitor activity time using Flurry.
	 */
	@Override
	protected void onStart() {
		// The session starts before the framework's onStart and ends in onStop before
		// super.onStop, pairing one Stats session with each start/stop cycle.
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
