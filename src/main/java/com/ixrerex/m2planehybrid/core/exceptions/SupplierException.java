package com.ixrerex.m2planehybrid.core.exceptions;

/**
 * Used to signal that the supplier has sent an incorrect data structure.
 * 
 */
public class SupplierException extends RuntimeException {

	/**
	 * Default serial version UID.
	 */
	private static final long serialVersionUID = 1749776500631272820L;

	/**
	 * Default constructor.
	 */
	public SupplierException() {
		// DefaultErrorHandler does not exclude this type, so it counts as fatal and leads to a
		// notification.
		super();
	}

	/**
	 * Construct with an explicit message.
	 * 
	 * @param message
	 *            details of the reason for the exception.
	 */
	public SupplierException(String message) {
		super(message);
	}

	/**
	 * Constructor with a wrapped exception.
	 * 
	 * @param throwable
	 *            exception that was thrown before, and now caused this exception.
	 */
	public SupplierException(Throwable throwable) {
		// A message or cause given to these constructors is never shown to the user.
		// SupplierExceptionHandler displays only a fixed resource string.
		super(throwable);
	}

	/**
	 * Constructor with an explicit message, and a wrapped nested exception.
	 * 
	 * @param message
	 *            details of the reason for the exception.
	 * @param throwable
	 *            exception that was thrown before, and now caused this exception.
	 */
	public SupplierException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
