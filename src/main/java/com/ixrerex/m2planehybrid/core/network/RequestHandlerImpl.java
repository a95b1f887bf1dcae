/*
 * Executes requests by first asking a cache keyed by the request's cache key, using the image
 * cache for Bitmap-typed requests and the general cache otherwise; a hit is answered at once on
 * the calling thread. On a miss the request gets its members injected, its callback is wrapped in
 * AsyncCallbackDelegator, and a RequestAsyncTask runs it on a single-thread executor, so requests
 * run one at a time. Foreground requests show a ProgressDialog whose cancel cancels the task. The
 * delegator dismisses that dialog on any outcome and caches successful results.
 */
package com.ixrerex.m2planehybrid.core.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.store.CacheStorage;
import com.ixrerex.m2planehybrid.core.store.ImageCacheStorage;
import com.ixrerex.m2planehybrid.core.utils.StringUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import roboguice.util.Ln;

/**
 * Request handler
 * 
 *
 */
public class RequestHandlerImpl implements RequestHandler {

	/**
	 * Class.toString gives "class android.graphics.Bitmap", the form isBitmap compares against.
	 */
	private static final String BITMAP_TYPE = "class " + Bitmap.class.getName();

	@Inject
	Provider<Context> contextProvider;	
	
	@Inject Injector injector;
	
	@Inject CacheStorage cacheStorage;
	
	@Inject ImageCacheStorage imageCacheStorage;
	
	protected boolean serverReachable;
	
	/**
	 * One thread, so a queued request waits until the earlier ones finish.
	 */
	protected Executor executor = Executors.newFixedThreadPool(1);

	@Override
	public <T> void execute( Request<T> request, AsyncCallback<T> callback ) {
		doExecute(request, callback);
	}
	
	protected <T> void doExecute(Request<T> request, AsyncCallback<T> callback) {		
	    // Substitutes an adapter so later code can call the callback without null checks.
	    if(callback==null) { //no callback??? so let's create a default one
	        callback = new AsyncCallbackAdapter<T>();
        }        
        // check the cache if there is some data
		Object cached = checkCache( request );
		if ( cached != null ) {
			try {
    		    // NULL markers stand for a cached null result. The cast to T is unchecked under
    		    // erasure, so a type mismatch shows up as a ClassCastException from onSuccess; the
    		    // entry is then evicted and the request goes to the network.
    		    T result = (cached instanceof CacheStorage.NULL||cached instanceof ImageCacheStorage.NULL) ? null : (T) cached;
    		    callback.onSuccess(result);
    		    return;				
			}
			catch(final ClassCastException cce) {
				if(isBitmap(request)) {
		            imageCacheStorage.removeItem(request.getCacheKey());					
				}
				else {
		            cacheStorage.removeItem(request.getCacheKey());
				}
			}
		}
		
		// Injection happens before the task starts, so the request's dependencies are set when
		// execute runs on the worker thread.
		injector.injectMembers(request);
		
		AsyncCallbackDelegator<T> callbackDelegator = new AsyncCallbackDelegator<T>(request, callback);
		
		// start request execution in an async task
		final RequestAsyncTask<T> asyncTask = new RequestAsyncTask<T>( executor, request, callbackDelegator );
		
		if( !request.isBackgroundRequest() ) {
			boolean dialogCancelable = isDialogCancelable(request);
		    // The dialog is indeterminate. Cancelling it calls asyncTask.cancel, which reaches
		    // onCancel through the delegator and dismisses the dialog.
		    ProgressDialog pd = ProgressDialog.show(contextProvider.get(),getTitle(request), getMessage(request), true, dialogCancelable, new DialogInterface.OnCancelListener() {
			    @Override
			    public void onCancel( DialogInterface dialog ) {
			    	asyncTask.cancel();
			    }
		    });
		    pd.setIcon(getIcon(request));
		    // Must be set before execute, or a fast result could arrive with no dialog to dismiss.
		    callbackDelegator.setDialog(pd);
		}
		
		asyncTask.execute();
		
	    
    }
	
	private <T> boolean isDialogCancelable(Request<T> request) {
		String canonicalName = request.getClass().getCanonicalName();
	    // Any request class whose canonical name contains this substring gets a dialog that cannot
	    // be cancelled.
	    return !canonicalName.contains("AirAsiaAvailabilityService");
    }

	private <T> String getTitle( Request<T> request ) {
		Context context = contextProvider.get();
		return context.getResources().getString(R.string.progress_dialog_title);
    }
	
	private <T> Drawable getIcon( Request<T> request ) {
		Context context = contextProvider.get();
		return context.getResources().getDrawable( R.drawable.progress_dialog_icon);
	}

	private <T> String getMessage( Request<T> request ) {
		String msg = request.getMessage();
		if(msg==null) {
			Context context = contextProvider.get();
			msg = context.getResources().getString(R.string.progress_dialog_message);
		}
	    return msg;
    }

	protected class AsyncCallbackDelegator<T> extends AsyncCallbackAdapter<T> {
		
		private DialogInterface dialog;
		private Request<T> request;

		public AsyncCallbackDelegator(Request<T> request, AsyncCallback<T> callback) {
			super(callback);
			this.request=request;
		}
		
		public void setDialog( DialogInterface dialog ) {
			this.dialog = dialog;
        }

		
		@Override
		public void onSuccess( T result ) {
			// Dismisses, then notifies, then caches. Cache hits bypass the delegator and are never
			// written again.
			dismiss();
			super.onSuccess( result );
			putInCache( request, result );
		}
		
		
		@Override
		public void onError( Throwable e ) {
			dismiss();
			super.onError( e );
			Ln.e(e,"request error");
		}
		
		
		@Override
		public void onCancel() {
			dismiss();
			super.onCancel();
		}
		
		private void dismiss() {
			if(dialog!=null) {
				dialog.dismiss();
			}
		}

	    @Override
	    public void onBeforeExecute() {
	    	// The handler's hook runs before the wrapped callback's, on the executor thread.
	    	RequestHandlerImpl.this.onBeforeExecute(request);
	    	super.onBeforeExecute();
	    }

	}
	
	protected void onBeforeExecute(Request<?> request) {
	}

	
	protected Object checkCache(Request<?> request) {
		// With no cache key text there is no lookup; otherwise the request's expiry is passed to
		// the chosen store.
		return !StringUtils.hasText(request.getCacheKey())?null:(isBitmap(request))?
				imageCacheStorage.getItem(request.getCacheKey(),request.getCacheExpiry()):
				cacheStorage.getItem(request.getCacheKey(),request.getCacheExpiry());
	}
	
	private boolean isBitmap(Request<?> request) {
		// Requires the request class to extend a parameterized superclass directly; the first type
		// argument is examined.
		ParameterizedType parameterizedType = (ParameterizedType)request.getClass().getGenericSuperclass();
		Type type = parameterizedType.getActualTypeArguments()[0];
		// For example, a class extending Request<Bitmap> yields "class android.graphics.Bitmap"
		// and is true, while Request<String> is false.
		return type!=null?!"ImplForType".equals(type.getClass().getSimpleName())&&BITMAP_TYPE.equals(type.toString()):false;
	}
	
	private void putInCache(Request<?> request, Object result) {
		if(StringUtils.hasText(request.getCacheKey())) {
			if(isBitmap(request)) {
				imageCacheStorage.putItem(request.getCacheKey(), result);
			}
			else {
				cacheStorage.putItem(request.getCacheKey(), result);
			}			
		}
	}
	
}
