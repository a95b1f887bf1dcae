package com.ixrerex.m2planehybrid.core.exceptions;

/**
 * The session timeout exception that is thrown when a session relating to check in operation has timed out for the
 * actual user.
 * 
 */
public class SessionTimeoutException extends RuntimeException {

    /**
     * Sent as the "error" extra by SessionTimeoutExceptionHandler, so anything that reads that
     * extra must compare it against this value.
     */
    public static final String SESSION_EXPIRED = "sessionexpired";

    /**
     * Random serial id used for serialisation and same version checking.
     */
    private static final long serialVersionUID = 6590407119738666937L;

    /**
     * Default constructor.
     */
    public SessionTimeoutException() {
        super();
    }

    /**
     * Construct with an explicit message.
     * 
     * @param message
     *            details of the reason for the exception.
     */
    public SessionTimeoutException(String message) {
        super(message);
    }

    /**
     * Constructor with a wrapped exception.
     * 
     * @param throwable
     *            exception that was thrown before, and now caused this exception.
     */
    public SessionTimeoutException(Throwable throwable) {
        // Keeps the original failure as the cause. Neither DefaultErrorHandler nor the handler
        // inspects the cause; both test only this type.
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
    public SessionTimeoutException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
