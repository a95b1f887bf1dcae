package com.ixrerex.m2planehybrid.core.exceptions;

import java.util.Map;

/**
 * Used to signal that a response could not be parsed, or that the server reported errors in it.
 * 
 */
public class ParserException extends RuntimeException {

	/**
	 * Default serial version UID.
	 */
	private static final long serialVersionUID = 4127093245811630562L;

	/**
	 * Errors reported by the server, key to message. Null unless built from a map.
	 */
	private final Map<String, String> errors;

	/**
	 * Construct with an explicit message.
	 * 
	 * @param message
	 *            details of the reason for the exception.
	 */
	public ParserException(String message) {
		super(message);
		this.errors = null;
	}

	/**
	 * Constructor with a wrapped exception.
	 * 
	 * @param throwable
	 *            exception that was thrown before, and now caused this exception.
	 */
	public ParserException(Throwable throwable) {
		super(throwable);
		this.errors = null;
	}

	/**
	 * Constructor with the errors reported by the server.
	 * 
	 * @param errors
	 *            error key to user-visible message; ParserExceptionHandler shows the messages in
	 *            the map's iteration order.
	 */
	public ParserException(Map<String, String> errors) {
		super(String.valueOf(errors));
		this.errors = errors;
	}

	/**
	 * @return the errors reported by the server, or null when there are none.
	 */
	public Map<String, String> getErrors() {
		return errors;
	}

}
