package com.ixrerex.m2planehybrid.core.common;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A Context reachable from anywhere, for code that has no Activity at hand. MainApplication sets
 * it when the application is created, so it must be set before it is first used.
 */
public class AppContext extends ContextWrapper {

    private static AppContext instance;

    private AppContext(Context base) {
        super(base);
    }

    /**
     * Wraps the given context; null clears it.
     */
    public static void setContext(Context context) {
        instance = context == null ? null : new AppContext(context);
    }

    /**
     * @return the context last set, or null when none is set.
     */
    public static AppContext getContext() {
        return instance;
    }
}
