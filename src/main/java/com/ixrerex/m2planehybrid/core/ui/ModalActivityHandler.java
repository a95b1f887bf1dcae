/*
 * Starts an activity for a result and routes that result to a callback. show() builds an Intent
 * for the target class, lets the callback add to it, and launches it with the stored request code.
 * The calling activity must forward its own onActivityResult for that request code to
 * onActivityResult here.
 */
package com.ixrerex.m2planehybrid.core.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Help class for showing modal activities
 */
public class ModalActivityHandler {

    private final Activity caller;

    private final Callback callback;

    private final Class<? extends Activity> target;
    private int requestCode;

    public ModalActivityHandler(final Activity activity, final Class<? extends Activity> targetActivityClass, int requestCode, final Callback callback) {
        this.caller = activity;
        this.callback = callback;
        this.target = targetActivityClass;
        this.requestCode = requestCode;
    }

    public void show() {
        final Intent intent = new Intent(caller, target);
        if (callback != null)
            callback.prepareIntent(intent);
        caller.startActivityForResult(intent, requestCode);
    }

    /**
     * resultCode is not passed on; onResult receives only the data Intent, and nothing runs when
     * there is no callback.
     */
    public void onActivityResult(final int resultCode, final Intent data) {
        if (callback != null)
            callback.onResult(data);
    }

    public static interface Callback {

        void prepareIntent(final Intent intent);

        void onResult(final Intent data);
    }

}
