/*
 * Formats and parses dates using the app language's locale, which comes from LanguageSetting. That
 * locale is passed to SimpleDateFormat. For the languages "in" and "ms", the display methods build
 * the text by hand from a CustomLocale's month and day arrays instead of using SimpleDateFormat.
 * Each public display method asks getCustomLocale first and takes one of these two paths. Parsing
 * helpers return Date or Calendar, and day arithmetic uses the default Calendar.
 */
package com.ixrerex.m2planehybrid.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static final String DAY_OF_WEEK_FORMAT = "EEE";
    public static final String MONTH_YEAR_FORMAT = "MMMMM yyyy";

    /**
     * Two digits each for day, month and year, with no separators.
     */
    public static final String SHORT_DATE_FORMAT = "ddMMyy";

    public static final String LONG_DATE_FORMAT = "yyyy MM dd HH:mm";

    public static final String UTC_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The hand-built paths in getDisplayDate and getDisplayDateWithDayOfWeek copy the layout of
     * these two patterns, so a change here must be matched there.
     */
    private static final String DISPLAY_DATE_FORMAT = "MMM, dd, yyyy";
    private static final String DISPLAY_DATE_WITH_DAY_OF_WEEK_FORMAT = "MMM, EEE dd, yyyy";

    private static final String BAHASA_INDONESIA = "in";
    private static final String BAHASA_MALAYSIA = "ms";


    public DateUtils() {
    }

    public static String getShortDate(Date date) {
        return getDateString(date, SHORT_DATE_FORMAT);
    }

    public static Date getUTCDate(String date) throws ParseException {
        return getDate(date, UTC_FORMAT);
    }

    public static String getDisplayDateWithDayOfWeek(Date date) {
        CustomLocale localeDateConfig = getCustomLocale();
        if (localeDateConfig != null) {
            return getDisplayDateWithDayOfWeek(date, localeDateConfig);
        } else {
            return getDateString(date, DISPLAY_DATE_WITH_DAY_OF_WEEK_FORMAT);
        }
    }

    public static String getDisplayDate(Date date) {

        CustomLocale localeDateConfig = getCustomLocale();
        if (localeDateConfig != null) {
            return getDisplayDate(date, localeDateConfig);
        } else {
            return getDateString(date, DISPLAY_DATE_FORMAT);
        }
    }

    /**
     * A new SimpleDateFormat is made on every call. LanguageSetting.init must have run first,
     * otherwise LanguageSetting.get throws IllegalStateException.
     */
    public static String getDateString(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, LanguageSetting.get().getLocale());
        return sdf.format(date);
    }

    /**
     * Throws ParseException when the start of the text does not match the pattern.
     * DateFormat.parse(String) does not need to use up the whole string.
     */
    public static Date getDate(String date, String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format, LanguageSetting.get().getLocale());
        return sdf.parse(date);
    }

    /**
     * The result is positive when firstDate is later. Integer division truncates toward zero, so
     * 36 hours gives 1, -36 hours gives -1, and a 23-hour span gives 0.
     */
    public static long differenceInDays(Date firstDate, Date lastDate) {
        return (firstDate.getTime() - lastDate.getTime()) / android.text.format.DateUtils.DAY_IN_MILLIS;
    }

    public static Date getPreviousDay(Date day) {
        Calendar cal = Calendar.getInstance();

        cal.setTime(day);
        // Calendar.add carries into the month and year fields, so the day before the first of a
        // month falls in the previous month.
        cal.add(Calendar.DAY_OF_YEAR, -1);

        return cal.getTime();
    }

    public static Date getNextDay(Date day) {
        Calendar cal = Calendar.getInstance();

        cal.setTime(day);
        cal.add(Calendar.DAY_OF_YEAR, 1);

        return cal.getTime();
    }

    public static Calendar parseDisplayDateToCalendar(String date) {
        // Like getDate, this uses the app language's locale, so month and day names must match
        // that language rather than the device's.
        SimpleDateFormat format = new SimpleDateFormat(DISPLAY_DATE_WITH_DAY_OF_WEEK_FORMAT, LanguageSetting.get().getLocale());
        return parseDateToCalendar(date, format);
    }

    public static Calendar parseShortDateToCalendar(String date) {
        // No locale is passed, so the JVM default applies. The pattern is all digits, so month or
        // day names never matter here.
        SimpleDateFormat format = new SimpleDateFormat(SHORT_DATE_FORMAT);
        return parseDateToCalendar(date, format);
    }

    private static Calendar parseDateToCalendar(String date, SimpleDateFormat format) {
        Calendar cal = Calendar.getInstance();

        // If parsing fails, the stack trace is printed and the Calendar still holds the current
        // time. Callers cannot tell a failed parse from the returned value.
        try {
            cal.setTime(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return cal;
    }

    public static CharSequence getDayOfWeekString(Date date) {
        CustomLocale localeDateConfig = getCustomLocale();
        if (localeDateConfig != null) {
            return getDayOfWeekString(date, localeDateConfig);
        } else {
            return getDateString(date, DAY_OF_WEEK_FORMAT);
        }
    }

    public static CharSequence getMonthYearString(Date date) {
        CustomLocale localeDateConfig = getCustomLocale();
        if (localeDateConfig != null) {
            return getMonthYearString(date, localeDateConfig);
        } else {
            return getDateString(date, MONTH_YEAR_FORMAT);
        }
    }

    /**
     * Returning null means no hand-built names, so callers fall back to SimpleDateFormat.
     */
    private static CustomLocale getCustomLocale() {
        String language = LanguageSetting.get().getLocale().getLanguage();

        if (BAHASA_INDONESIA.equals(language)) {
            return BahasaIndonesiaLocale.get();
        } else if (BAHASA_MALAYSIA.equals(language)) {
            return BahasaMalaysiaLocale.get();
        } else {
            return null;
        }
    }

    private static String getDisplayDateWithDayOfWeek(Date date, CustomLocale localeConfig) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // MONTH is 0-based, so the month array needs 12 entries starting with January. DAY_OF_WEEK
        // runs from 1 (Sunday) to 7, so subtracting 1 gives indexes 0 to 6 and the day array must
        // start with Sunday.
        return localeConfig.getMonthAbbreviations()[calendar.get(Calendar.MONTH)] + ", " + localeConfig.getDayAbbreviations()[calendar.get(Calendar.DAY_OF_WEEK) -1] + " " + getDay(calendar.get(Calendar.DAY_OF_MONTH)) + " " + calendar.get(Calendar.YEAR);
    }

    private static String getDisplayDate(Date date, CustomLocale localeConfig) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return localeConfig.getMonthAbbreviations()[calendar.get(Calendar.MONTH)] + ", " + getDay(calendar.get(Calendar.DAY_OF_MONTH)) + " " + calendar.get(Calendar.YEAR);
    }

    /**
     * Pads to two digits to match "dd": 7 becomes "07", while 15 stays "15".
     */
    private static StringBuilder getDay(int day) {
        StringBuilder builder = new StringBuilder();
        if (day < 10) {
            builder.append(0);
        }
        builder.append(day);
        return builder;
    }

    private static String getDayOfWeekString(Date date, CustomLocale localeConfig) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return localeConfig.getDayAbbreviations()[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static String getMonthYearString(Date date, CustomLocale localeConfig) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Uses the full month name followed by the year, mirroring MONTH_YEAR_FORMAT.
        return localeConfig.getMonthNames()[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR);
    }
}
