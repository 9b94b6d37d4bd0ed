/*
 * Static helpers that turn text into numbers and numbers into short text. parse and toInt fall
 * back to 0 on bad or null input, and formatText chains parse into format.
 */
package com.telralor.game.util;

import java.text.DecimalFormat;

/**
 * Number and text formatting for amounts and titles.
 */
public class MoneyFormatter {

    /**
     * The text cut to max characters, with "..." where it was cut.
     */
    public static String truncate(String text, int max) {
        // Example: truncate("abcdef", 4) gives "abcd...". Text of length max or less comes back
        // unchanged.
        return text.length() <= max ? text : text.substring(0, max) + "...";
    }

    /**
     * The amount with at most four decimals and no trailing zeros; grouped puts separators
     * between thousands.
     */
    public static String format(float amount, boolean grouped) {
        // Example: 1234.5 gives "1,234.5" when grouped and "1234.5" when not. Digits past the
        // fourth decimal are rounded. DecimalFormat takes its separators from the device locale.
        return new DecimalFormat(grouped ? "#,##0.####" : "0.####").format(amount);
    }

    /**
     * The number in text, formatted as format(amount, false) does.
     */
    public static String formatText(String text) {
        return format(parse(text), false);
    }

    /**
     * The whole number in text, or 0 when it holds none.
     */
    public static int toInt(String text) {
        try {
            // Whitespace around the number is ignored; a decimal such as "2.5" fails and gives 0,
            // as null does.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * The number in text, or 0 when it holds none.
     */
    public static float parse(String text) {
        try {
            // Example: " 3.5 " gives 3.5; null and non-numeric text give 0.
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
