/*
 * Supplies Bahasa Malaysia month names, month abbreviations and day abbreviations as a
 * CustomLocale, through the one instance that get() returns. Months sit at indices 0 to 11 from
 * January; the day table starts with Sunday at index 0.
 */
package com.ixrerex.m2planehybrid.core.utils;

/**
 * Name tables for Bahasa Malaysia (language "ms"), Sunday first.
 */
public class BahasaMalaysiaLocale implements CustomLocale {

    private static final String[] MONTH_NAMES = { "Januari", "Februari", "Mac", "April", "Mei", "Jun", "Julai", "Ogos", "September", "Oktober", "November", "Disember" };

    private static final String[] MONTH_ABBREVIATIONS = { "Jan", "Feb", "Mac", "Apr", "Mei", "Jun", "Jul", "Ogo", "Sep", "Okt", "Nov", "Dis" };

    private static final String[] DAY_ABBREVIATIONS = { "Ahd", "Isn", "Sel", "Rab", "Kha", "Jum", "Sab" };

    /**
     * Built once when the class loads; the private constructor keeps other classes from making
     * more.
     */
    private static final BahasaMalaysiaLocale INSTANCE = new BahasaMalaysiaLocale();

    private BahasaMalaysiaLocale() {
    }

    public static CustomLocale get() {
        return INSTANCE;
    }

    @Override
    public String[] getMonthAbbreviations() {
        return MONTH_ABBREVIATIONS.clone();
    }

    @Override
    public String[] getMonthNames() {
        return MONTH_NAMES.clone();
    }

    @Override
    public String[] getDayAbbreviations() {
        return DAY_ABBREVIATIONS.clone();
    }
}
