package com.ixrerex.m2planehybrid.core.exceptions;

import android.app.Activity;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.common.Notifications;

/**
 * Handler for a {@link SupplierException}. Which if previously unhandled, will display a notification of what has
 * occurred.
 * 
 */
public class SupplierExceptionHandler implements ExceptionHandler {

    @Override
    public boolean matches(Throwable t) {
        return t instanceof SupplierException;
    }

    @Override
    public void handle(Throwable t, Activity activity) {
        // A fixed message is shown. The exception's own message is ignored.
        String message = activity.getString(R.string.supplier_error_message);
        Notifications.show(message, Notifications.Style.ERROR, true);
    }

}
