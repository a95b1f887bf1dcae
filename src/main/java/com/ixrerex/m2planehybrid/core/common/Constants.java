package com.ixrerex.m2planehybrid.core.common;

public class Constants {
    /*
     * All sites support the following parameters to manage skins and campaigns.
     */
    public static final String PARAM_SKIN = "skin";
    public static final String PARAM_CAMPAIGN = "c";

    /*
     * Certain sites support the following parameter
     */
    public static final String PARAM_IS_HEADLESS = "isHeadless";

    /*
     * Certain sites support the following parameter
     */
    public static final String PARAM_IS_NATIVE_APP = "isNativeApp";
    public static final String PARAM_LANGUAGE = "lang";
}
