/*
 * Forwards each callback event to an optional delegate and does nothing when there is none. The
 * one exception is errors: without a delegate they are shown through Notifications.show.
 */
package com.ixrerex.m2planehybrid.core.network;

import com.ixrerex.m2planehybrid.core.common.Notifications;

public class AsyncCallbackAdapter<T> implements AsyncCallback<T> {
    private AsyncCallback<T> delegate;

    /**
     * With no delegate, onError is the only event that has any effect.
     */
    public AsyncCallbackAdapter() {
        this(null);
    }

    public AsyncCallbackAdapter(AsyncCallback<T> delegate) {
        this.delegate = delegate;
    }

    public void onSuccess(T result) {
        if (delegate != null) {
            delegate.onSuccess(result);
        }
    }

    public void onError(Throwable e) {
        if (delegate != null) {
            delegate.onError(e);
        } else {
            Notifications.show(e);
        }
    }

    public void onCancel() {
        if (delegate != null) {
            delegate.onCancel();
        }
    }

    public void onBeforeExecute() {
        if (delegate != null) {
            delegate.onBeforeExecute();
        }
    }
}
