package com.ixrerex.m2planehybrid.core.utils;

import android.content.Context;

public class UiUtils {

    /**
     * @return the screen's density bucket in dpi, e.g. DisplayMetrics.DENSITY_LOW (120) or
     *         DENSITY_MEDIUM (160); not the scale factor LP.density.
     */
    public static int getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
