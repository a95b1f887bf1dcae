package com.ixrerex.m2planehybrid.core.utils;

import android.app.Activity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Null-tolerant string helpers. Most return null or EMPTY for null input instead of throwing.
 */
public abstract class StringUtils {

    public static String EMPTY = "";

    public static final String trimAndUpper(String s) {
        return s == null ? null : s.trim().toUpperCase();
    }

    /**
     * Same as trim() but will not return null, will return an empty string instead
     *
     * @param s
     * @return
     */
    public static final String trimOrEmpty(String s) {
        return s == null ? EMPTY : s.trim();
    }

    public static final String trim(String s) {
        return s == null ? null : s.trim();
    }

    /**
     * checks that the string is not null and has at least one non-space character
     *
     * @param string
     * @return
     */
    public static boolean hasText(String string) {
        return string != null && string.trim().length() != 0;
    }

    public static boolean hasLength(String string) {
        return string != null && string.length() > 0;
    }

    /**
     * Will return an empty string if s is null
     *
     * @param s
     * @return
     */
    public static String nullToEmpty(String s) {
        return s == null ? EMPTY : s;
    }

    public static String toStringOrNull(Object obj) {
        return obj == null ? null : obj.toString();
    }

    public static String toStringOrEmpty(Object obj) {
        return obj == null ? EMPTY : obj.toString();
    }

    /**
     * Orders null before any non-null string, and two nulls are equal.
     */
    public static int safeCompare(String s1, String s2) {
        int result;
        if (s1 == null && s2 == null) {
            result = 0;
        } else if (s1 == null) {
            result = -1;
        } else if (s2 == null) {
            result = 1;
        } else {
            result = s1.compareTo(s2);
        }

        return result;
    }

    /**
     * Validate if string is in array, will return the string if found, otherwise the first
     * element of the array, or null if the array is empty
     *
     * @param str
     * @param set
     * @return
     */
    public static String fromSet(String str, String[] set) {
        // A null str matches a null element. The set itself must not be null.
        for (String s : set) {
            if (StringUtils.safeCompare(str, s) == 0) {
                return str;
            }
        }

        return set.length > 0 ? set[0] : null;
    }

    public static final String join(Collection<?> lst, String del) {
        // if list==null, return empty string
        if (lst == null) {
            return EMPTY;
        }

        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        // Null elements become empty text, so ["a", null, "b"] joined with "," gives "a,,b".
        for (Object obj : lst) {
            if (!isFirst) {
                sb.append(del);
            }

            sb.append(toStringOrEmpty(obj));
            isFirst = false;
        }

        return sb.toString();
    }

    public static final String join(Object[] values, String del) {
        // if list==null, return empty string
        if (values == null) {
            return EMPTY;
        }

        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (Object obj : values) {
            if (!isFirst) {
                sb.append(del);
            }

            sb.append(toStringOrEmpty(obj));
            isFirst = false;
        }

        return sb.toString();
    }

    /*
     * Tokenizes the given String into String array (via StringTokenizer). Trims tokens and omits empty tokens.
     * @param str
     *            the String to tokenize
     * @param delimiters
     *            the delimiter characters, assembled as String (each of the characters is individually considered as a delimiter)
     * @param trimTokens
     *            trims the tokens if this is true
     * @param ignoreEmptyTokens
     *            omits empty tokens from the result array only applies to tokens that are empty after trimming; StringTokenizer will not consider subsequent delimiters as
     *            token in the first place.
     * @return the array of String tokens, null if str is null
     * @see StringTokenizer
     * @see String#trim()
     */
    public static String[] tokenizeToStringArray(String str, String delimiters, boolean trimTokens, boolean ignoreEmptyTokens) {

        if (str == null) {
            return null;
        }
        // StringTokenizer treats runs of delimiters as one, so empty tokens only arise from
        // whitespace-only tokens after trimming.
        StringTokenizer st = new StringTokenizer(str, delimiters);
        List<String> tokens = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (trimTokens) {
                token = token.trim();
            }
            if (!ignoreEmptyTokens || token.length() > 0) {
                tokens.add(token);
            }
        }
        return toStringArray(tokens);
    }

    /**
     * Copy the given Collection into a String array. The Collection must contain String elements only.
     *
     * @param collection
     *            the Collection to copy
     * @return the String array (<code>null</code> if the passed-in Collection was <code>null</code>)
     */
    public static String[] toStringArray(Collection<String> collection) {
        if (collection == null) {
            return null;
        }
        return collection.toArray(new String[collection.size()]);
    }

    public static String getStringOrDefault(String string, String defaultString) {
        return string != null ? string : defaultString;
    }

    /**
     * The last '.' or ',' is always taken as the decimal point and all earlier ones are dropped.
     * "1.234,56" and "1,234.56" both give "1234.56", but "1,234" gives "1.234".
     */
    public static String toEnglishFormatNumber(String amount) {
        String parsedAmount = amount.replaceAll("\\.", ",");

        // The amount must contain at least one '.' or ','. Otherwise this is -1 and substring
        // throws.
        int indexOfDecimalPoint = parsedAmount.lastIndexOf(',');
        String integerPart = parsedAmount.substring(0, indexOfDecimalPoint).replaceAll(",", "");
        String decimalPart = parsedAmount.substring(indexOfDecimalPoint).replace(",", ".");

        return integerPart + decimalPart;
    }

    /**
     * The underline spans the whole text of the string resource.
     */
    public static SpannableString getUnderlineText(Activity activity, int stringResId) {
        String text = activity.getString(stringResId);
        SpannableString underlined = new SpannableString(text);
        underlined.setSpan(new UnderlineSpan(), 0, text.length(), 0);

        return underlined;
    }
}
