package com.ixrerex.m2planehybrid.core.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Format checks for user input. Input is checked as typed, not trimmed, because it is sent as it
 * is. The PNR and email checks accept blank input, so callers can show their own message for an
 * empty field after the format check.
 */
public class Validation {

    private static final Pattern PNR = Pattern.compile("[A-Za-z0-9]{6}");
    private static final Pattern MOBILE = Pattern.compile("\\+?[0-9]{7,15}");
    private static final Pattern FLIGHT_NUMBER = Pattern.compile("[0-9]{1,4}");

    /**
     * @return true for blank input, else whether it is 6 letters or digits.
     */
    public static boolean isValidPnr(String pnr) {
        return !StringUtils.hasText(pnr) || PNR.matcher(pnr).matches();
    }

    /**
     * @return true for blank input, else whether it looks like an email address.
     */
    public static boolean isValidEmail(String email) {
        return !StringUtils.hasText(email) || Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * @return whether it is an optional '+' and then 7 to 15 digits, e.g. "630000000000".
     */
    public static boolean isValidMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * @return whether it is the numeric part of a flight number: 1 to 4 digits, without the
     *         airline code.
     */
    public static boolean isFlightNumber(String number) {
        return number != null && FLIGHT_NUMBER.matcher(number).matches();
    }
}
