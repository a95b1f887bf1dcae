/*
 * Runs a second request once a first one succeeds. Used as the first request's callback, onSuccess
 * ignores its response and hands chainedRequest and chainedCallback to the RequestHandler. Cancel
 * and error go straight to chainedCallback.
 */
package com.ixrerex.m2planehybrid.core.network;

public class AsyncCallbackChain<T, X> implements AsyncCallback<T>{

    private RequestHandler requestHandler;
    private Request<X> chainedRequest;
    private AsyncCallback<X> chainedCallback;

    public AsyncCallbackChain(RequestHandler requestHandler, Request<X> chainedRequest, AsyncCallback<X> chainedCallback) {
        this.requestHandler = requestHandler;
        this.chainedRequest = chainedRequest;
        this.chainedCallback = chainedCallback;
    }

    /**
     * No pre-request notice for the first request reaches chainedCallback.
     */
    public void onBeforeExecute() {
    }

    public void onCancel() {
        chainedCallback.onCancel();
    }

    public void onError(Throwable throwable) {
        chainedCallback.onError(throwable);
    }

    public void onSuccess(T response) {
        requestHandler.execute(chainedRequest, chainedCallback);
    }
}
