/*
 * Supplies Bahasa Indonesia month names, month abbreviations and day abbreviations as a
 * CustomLocale, through the one instance that get() returns. Month tables run January to December
 * at indices 0 to 11; the day table starts with Sunday at index 0.
 */
package com.ixrerex.m2planehybrid.core.utils;

/**
 * Name tables for Bahasa Indonesia (language "in"), Sunday first.
 */
public class BahasaIndonesiaLocale implements CustomLocale {

    private static final String[] MONTH_NAMES = { "Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember" };

    private static final String[] MONTH_ABBREVIATIONS = { "Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Agu", "Sep", "Okt", "Nov", "Des" };

    private static final String[] DAY_ABBREVIATIONS = { "Min", "Sen", "Sel", "Rab", "Kam", "Jum", "Sab" };

    private static final BahasaIndonesiaLocale INSTANCE = new BahasaIndonesiaLocale();

    private BahasaIndonesiaLocale() {
    }

    public static CustomLocale get() {
        return INSTANCE;
    }

    @Override
    public String[] getMonthAbbreviations() {
        // Each getter returns a copy, so a caller that changes the array leaves the shared table
        // as it is.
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
