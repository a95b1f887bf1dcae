package com.ixrerex.m2planehybrid.core.exceptions;

import android.app.Activity;

/**
 * An interface that defines the methods required to be implemented so that a view layer Activity can correctly handler a
 * specific class of exception.
 * 
 */
public interface ExceptionHandler {
	/**
	 * Determines whether the implementation of the ExceptionHandler is responsible for dealing with a specific
	 * exception.
	 * 
	 * <p>
	 * An example of a use for this would be to check if a wrapped inner exception is a specific class of exception -
	 * which you want to handle differently from when it is not wrapped.
	 * </p>
	 * 
	 * @param t
	 *            throwable that is being considered to be handled.
	 * @return whether the throwable passed is an exception that should be handled by the handler.
	 */
	public boolean matches(Throwable t);

	/**
	 * Allows the ExceptionHandler to handle the exception in whatever way it chooses to do so.
	 * 
	 * @param t
	 *            the exception to be handled.
	 * @param activity
	 *            activity to display details with.
	 */
	public void handle(Throwable t, Activity activity);
}
