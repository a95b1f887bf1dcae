package com.ixrerex.m2planehybrid.core.exceptions;

/**
 * Checks for specific types of exception, which either cause a user notification, or should be handled otherwise.
 * 
 */
public class DefaultErrorHandler {

    /**
     * Determines whether the provided throwable is significant enough to notify the users.
     * 
     * @param t
     *            the throwable that has possibly occurred.
     * @return whether a notification should be displayed.
     */
    public static boolean isFatalException(Throwable t) {
        // True unless t is one of the four types below, or a subclass of one. Only t itself is
        // tested, never its cause. For example, a SupplierException returns true, a
        // SessionTimeoutException wrapped in a RuntimeException returns true, and null returns
        // true.
        return !isSessionExpired(t) && !isParserException(t) && !isServerMaintenanceException(t)
                && !isConnectionTimeoutException(t);
    }

    /**
     * Determines whether the provided throwable is a {@link SessionTimeoutException}.
     * 
     * @param t
     *            the throwable that has possibly occurred
     * @return true if the throwable is a {@link SessionTimeoutException}, false otherwise.
     */
    public static boolean isSessionExpired(Throwable t) {
        // instanceof is false for null, so each of these checks returns false for a null
        // throwable.
        return t instanceof SessionTimeoutException;
    }

    /**
     * Determines whether the provided throwable is a {@link ParserException}.
     * 
     * @param t
     *            the throwable that has possibly occurred
     * @return true if the throwable is a {@link ParserException}, false otherwise.
     */
    public static boolean isParserException(Throwable t) {
        return t instanceof ParserException;
    }

    /**
     * Determines whether the provided throwable is a {@link ServerMaintenanceException}.
     * 
     * @param t
     *            the throwable that has possibly occurred
     * @return true if the throwable is a {@link ServerMaintenanceException}, false otherwise.
     */
    public static boolean isServerMaintenanceException(Throwable t) {
        return t instanceof ServerMaintenanceException;
    }

    /**
     * Determines whether the provided throwable is a {@link ConnectionTimeoutException}.
     * 
     * @param t
     *            the throwable that has possibly occurred
     * @return true if the throwable is a {@link ConnectionTimeoutException}, false otherwise.
     */
    public static boolean isConnectionTimeoutException(Throwable t) {
        return t instanceof ConnectionTimeoutException;
    }
}
