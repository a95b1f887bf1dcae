/*
 * Formats float values as text with exactly two decimal places and grouping separators, using
 * English number symbols.
 */
package com.ixrerex.m2planehybrid.core.utils;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatter {
    private static final String COMMA = ",";
    private static final String PERIOD = ".";

    private static final String TEMP_CHAR = "x";
    private static final String PERIOD_REGEX = "\\" + PERIOD;
    private NumberFormat nf;
    private Locale locale;
    private String INDONESIAN = "in";
    private String MALAYSIAN = "ms";

    public NumberFormatter(Locale locale) {
        this.locale = locale;
        initCurrencyFormat();
    }
    private void initCurrencyFormat() {
        // The English instance is used whatever locale is passed to the constructor, so 1234.5f
        // formats as "1,234.50".
        nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(true);
    }
    public String format(float number) {
        return nf.format(number);
    }
}
