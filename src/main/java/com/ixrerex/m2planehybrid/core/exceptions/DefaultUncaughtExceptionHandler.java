/*
 * Records each uncaught throwable through Stats.error, then passes the same thread and throwable
 * to the handler given at construction, which still decides what happens next.
 */
package com.ixrerex.m2planehybrid.core.exceptions;

import com.ixrerex.m2planehybrid.core.common.Stats;

public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    public DefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler) {
        this.defaultUncaughtExceptionHandler = defaultUncaughtExceptionHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The throwable's class name is the record's key, e.g. java.lang.IllegalStateException.
        Stats.error(ex.getClass().getName(), ex);
        defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
    }
}
