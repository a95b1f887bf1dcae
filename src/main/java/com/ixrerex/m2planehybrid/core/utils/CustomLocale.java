/*
 * Supplies month and day name arrays for languages that format dates by hand.
 */
package com.ixrerex.m2planehybrid.core.utils;

public interface CustomLocale {
    String[] getMonthAbbreviations();

    String[] getMonthNames();

    String[] getDayAbbreviations();
}
