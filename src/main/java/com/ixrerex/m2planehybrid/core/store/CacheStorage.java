/*
 * Declares a string-keyed object cache whose reads take a maximum age in milliseconds and which
 * can be switched off; NULL is a serializable marker class.
 */
package com.ixrerex.m2planehybrid.core.store;

import java.io.Serializable;

public interface CacheStorage {
    Serializable getItem(String key, long expireMillis);

    void putItem(String key, Object data);

    void removeItem(String key);

    void setEnabled(boolean isEnabled);

    boolean isEnabled();

    public static class NULL implements Serializable {
        private static final long serialVersionUID = -7239195118070942691L;
    }

}
