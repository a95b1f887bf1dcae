package com.ixrerex.m2planehybrid.core.network;

import android.os.AsyncTask;

/**
 * Default task used for requesting content through `doRemote` method.
 *
 * @param <Result> Response type
 */
public abstract class AsyncRemoteTask<Result> extends AsyncTask<Void, Void, Result> {

    /**
     * Callback handler to be notified of current task state changes.
     */
    protected final AsyncCallback<Result> callback;

    /**
     * Stores information on the last error thrown while executing `doRemote` method.
     */
    protected Exception error;

    /**
     * Creates a new AsyncRemoteTask for requesting content asynchronically.
     *
     * @param callback Task state callback handler.
     */
    public AsyncRemoteTask(AsyncCallback<Result> callback) {
        // Used without a null check in onPostExecute and onCancelled, so it must not be null.
        this.callback = callback;
    }

    /**
     * Executes `doRemote` method in a thread.
     */
    @Override
    protected Result doInBackground(Void... params) {
        // Stays null when doRemote throws, and error is set instead.
        Result result = null;

        try {
            result = doRemote();
        } catch (Exception e) {
            // Kept here and reported later from onPostExecute, which runs on the UI thread.
            error = e;
        }

        return result;
    }

    /**
     * Notifies the callback once `doRemote` has ended without being cancelled.
     */
    @Override
    protected void onPostExecute(Result result) {
        // A cancelled task is reported through onCancelled instead, so the callback gets one of
        // onSuccess, onError or onCancel.
        if (!isCancelled()) {
            if (error != null) {
                callback.onError(error);
            } else {
                callback.onSuccess(result);
            }
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancel();
    }

    /**
     * Executes this Async Task and retrieve its response.
     *
     * @return Response
     * @throws Exception
     */
    protected abstract Result doRemote() throws Exception;
}
