package com.telralor.game.util;

/**
 * Number and text formatting for amounts and titles.
 */
public class MoneyFormatter {

    /**
     * The text cut to max characters, with "..." where it was cut.
     */
    public static String truncate(String text, int max) {
        return text.length() <= max ? text : text.substring(0, max) + "...";
    }

    /**
     * The whole number in text, or 0 when it holds none.
     */
    public static int toInt(String text) {
        try {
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
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
