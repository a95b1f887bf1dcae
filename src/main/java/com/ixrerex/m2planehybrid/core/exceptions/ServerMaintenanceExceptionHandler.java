package com.ixrerex.m2planehybrid.core.exceptions;

import android.app.Activity;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.activities.HomeScreenActivity;
import com.ixrerex.m2planehybrid.core.common.Notifications;

/**
 * Handler for a {@link ServerMaintenanceException}. Which if previously unhandled, will display a notification of what
 * has occurred.
 * 
 */
public class ServerMaintenanceExceptionHandler implements ExceptionHandler {

    @Override
    public boolean matches(Throwable t) {
        return t instanceof ServerMaintenanceException;
    }

    @Override
    public void handle(Throwable t, Activity activity) {
        String message = activity.getString(R.string.server_maintenance_message);
        /*
         * The Home Screen activity is not finished; every other activity is.
         */
        if (activity instanceof HomeScreenActivity == false) {
            // Any screen other than the Home Screen is closed, so the user is not left on a screen
            // that needs the server. The notification is shown either way.
            activity.finish();
        }
        Notifications.show(message, Notifications.Style.ERROR, true);
    }

}
