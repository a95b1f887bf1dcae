/*
 * Declares a string-keyed bitmap cache with a maximum age per read and an on/off switch; NULL is a
 * serializable marker class.
 */
package com.ixrerex.m2planehybrid.core.store;

import android.graphics.Bitmap;

import java.io.Serializable;

public interface ImageCacheStorage {

    Bitmap getItem(String key, long expireMillis);

    void putItem(String key, Object data);

    void removeItem(String key);

    void setEnabled(boolean isEnabled);

    boolean isEnabled();

    public static class NULL implements Serializable {
        private static final long serialVersionUID = 1326653981573394614L;
    }

}
