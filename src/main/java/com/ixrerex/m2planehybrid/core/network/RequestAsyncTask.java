/*
 * Runs one Request on the given executor as a RoboAsyncTask and relays its lifecycle to an
 * AsyncCallback: onBeforeExecute and then request.execute run inside call, and success or error is
 * passed on only while the task is not cancelled. cancel sets the shared cancelled flag, cancels
 * the underlying task and then calls onCancel whatever that returned. Exceptions thrown by the
 * callback are logged rather than rethrown. Each instance takes a sequential id from a static
 * counter for its log tag.
 */
package com.ixrerex.m2planehybrid.core.network;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.util.Ln;
import roboguice.util.RoboAsyncTask;

/**
 * Handles asynchronous requests
 * 
 *
 * @param <T> The result type for the request.
 */
class RequestAsyncTask<T> extends RoboAsyncTask<T> {

	
	private Request<T> request;
	private AsyncCallback<T> callback;
	/**
	 * Shared by all instances; getAndIncrement hands out ids 1, 2, 3 and so on without duplicates
	 * across threads.
	 */
	private static final AtomicInteger mCount = new AtomicInteger( 1 );
	private int id;
	/**
	 * Set by cancel and read by call, onSuccess and onException so that nothing is delivered after
	 * cancellation.
	 */
	private boolean cancelled;
	
	RequestAsyncTask( Executor executor, Request<T> request, AsyncCallback<T> callback ) {
		super(executor);
		this.request=request;
		this.callback=callback;
		this.id= mCount.getAndIncrement();
	}
	
	@Override
	public String toString() {
		// For example, the third task created prints as "#3-" followed by the request's simple
		// class name.
		return "#"+id+"-"+request.getClass().getSimpleName();
	}

	@Override
	public T call() throws Exception {
		Ln.i("%s execute",this);
		callback.onBeforeExecute();
		// A cancel that lands after onBeforeExecute but before this check skips the request and
		// yields null.
		return cancelled?null:request.execute();
	}

	@Override
	protected void onException( Exception error )
			throws RuntimeException {
		if(!cancelled) {
			Ln.i("%s error",this);
			try {
				callback.onError( error );
			}
			catch(RuntimeException e) {
				Ln.w(e,"{} callback error", e);
			}
		}
		
	}

	@Override
	protected void onSuccess( T result ) {
		if(!cancelled) {
			try {
				Ln.i("%s success",this);
				callback.onSuccess( result );
			}
			catch(RuntimeException e) {
				Ln.w(e,"%s callback error", this);
			}
		}
	}
	
	
	public boolean cancel() {
	    // Cancels with interruption allowed.
	    return cancel(true);
	}
	
	@Override
	public boolean cancel( boolean mayInterruptIfRunning ) {
		Ln.i("%s cancel",this);
		cancelled=true;
		boolean result = false;
		try {
			result=super.cancel( mayInterruptIfRunning );
		}
		catch(Exception e) {
			Ln.w(e,"%s cancel error", this);
		}
		// Runs even when super.cancel returned false or threw, so the caller is always told of the
		// cancel.
		try {
			//notifies the user
			callback.onCancel();
		}
		catch(RuntimeException e) {
			Ln.w(e,"%s callback error", this);
		}
	    return result;
	}

	/* (non-Javadoc)
	 * @see roboguice.util.SafeAsyncTask#onInterrupted(java.lang.Exception)
	 */
	@Override
	protected void onInterrupted( Exception e ) {
		 Ln.w(e,"%s interrupted error", this);
	}
	
	
}
