package com.ixrerex.m2planehybrid.core.exceptions;

import android.app.Activity;
import android.content.Intent;

import com.ixrerex.m2planehybrid.ak.activities.HomeScreenActivity;

/**
 * Handles {@link SessionTimeoutException} and re-routes the user to the Home Screen with a session expired error.
 * 
 */
public class SessionTimeoutExceptionHandler implements ExceptionHandler {

    @Override
    public boolean matches(Throwable t) {
        return t instanceof SessionTimeoutException;
    }

    @Override
    public void handle(Throwable t, Activity activity) {
        Intent intent = new Intent(activity, HomeScreenActivity.class);
        // NEW_TASK and CLEAR_TOP together bring the user back to the Home Screen and finish
        // whatever sits above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The "error" key and the SESSION_EXPIRED value form the contract with the Home Screen.
        intent.putExtra("error", SessionTimeoutException.SESSION_EXPIRED);
        activity.startActivity(intent);

    }

}
