package com.ixrerex.m2planehybrid.core.network;

/**
 * Receives request lifecycle events. In AsyncRemoteTask a cancelled task reports onCancel in place
 * of onSuccess or onError.
 */
public interface AsyncCallback<T> {

    /**
     * Called before execution as a pre-request callback.
     */
    void onBeforeExecute();

    /**
     * Tells the callback function that the execution has been finished with a given result.
     * Implementing classes are responsible for handling `response`.
     *
     * @param response Response object.
     */
    void onSuccess(T response);

    /**
     * Tells the callback function that the async execution has been finished with an error.
     *
     * @param throwable Exception thrown while executing.
     */
    void onError(Throwable throwable);

    /**
     * Called when the execution was cancelled
     */
    void onCancel();
}
