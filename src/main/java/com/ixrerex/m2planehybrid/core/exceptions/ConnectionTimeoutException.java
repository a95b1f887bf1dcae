package com.ixrerex.m2planehybrid.core.exceptions;

/**
 * Used to signal that a connection between the application and backend systems has timed out.
 * 
 */
public class ConnectionTimeoutException extends RuntimeException {

    /**
     * Default serial version UID.
     */
    private static final long serialVersionUID = 124078906054700555L;

    /**
     * Default constructor.
     */
    public ConnectionTimeoutException() {
        super();
    }

    /**
     * Construct with an explicit message.
     * 
     * @param message
     *            details of the reason for the exception.
     */
    public ConnectionTimeoutException(String message) {
        // Unchecked, so callers need not declare it. DefaultErrorHandler treats it as non-fatal,
        // and ConnectionExceptionHandler matches it by type.
        super(message);
    }

}
