/*
 * Every call builds a fresh NumberFormat for the locale, with grouping off and a fixed count of
 * fraction digits, so results never depend on shared formatter state.
 */
package com.galterel.heating.ui.helper;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats numbers for display and for the server, without units: Celsius with one decimal,
 * percent as a whole number. The units come from the string resources.
 */
public class NumberFormatter {

    /**
     * Formats in the device's default locale.
     */
    public static String formatCelsius(final float value) {
        return formatCelsius(Locale.getDefault(), value);
    }

    /**
     * Locale.US gives a dot as decimal separator, as the server expects.
     */
    public static String formatCelsius(final Locale locale, final float value) {
        return format(locale, value, 1);
    }

    public static String formatPercent(final float value) {
        return formatPercent(Locale.getDefault(), value);
    }

    public static String formatPercent(final Locale locale, final float value) {
        return format(locale, value, 0);
    }

    private static String format(final Locale locale, final float value, final int fractionDigits) {
        final NumberFormat format = NumberFormat.getNumberInstance(locale);
        // Without grouping, 1234.5 prints as 1234,5 rather than 1.234,5 in a German locale.
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(fractionDigits);
        // Equal minimum and maximum pad and round: 21 prints as 21.0 and 21.46 as 21.5 in
        // Locale.US.
        format.setMaximumFractionDigits(fractionDigits);
        return format.format(value);
    }
}
