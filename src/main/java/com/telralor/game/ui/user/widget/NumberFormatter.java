/*
 * Turns numeric strings into display strings, scaling large values into units of 万 (ten thousand).
 * formatWan trims trailing zeros, while formatAmount and formatRate fix two or four decimals
 * through MoneyFormatter.parse. An input that fails to parse is returned unchanged, and a null
 * input comes back as null.
 */
package com.telralor.game.ui.user.widget;

import com.telralor.game.util.MoneyFormatter;

public class NumberFormatter {


    public static String formatWan(String in) {
        String result = in;
        try {
            double val = Double.parseDouble(in);
            // Strictly greater, so "10000" stays as is and negatives are never scaled; "25000"
            // gives 2.5, printed "2.5万".
            if (val > 10000) {
                val = val / 10000 ;
                result = trimTrailingZeros(String.valueOf(val)) + "万";
            }
        } catch (Exception e) {

        }

        return result;
    }

    private static String trimTrailingZeros(String s) {
        String result;

        if (s == null || s.length() == 0) {
            result = "0";
        } else {
            result = s;
            try {
                // "2.50" loses its zeros to "2.5"; "3.0" goes to "3." and then "3". A string of
                // only zeros empties, charAt then throws, and the result is "".
                while (result.charAt(result.length() - 1) == '0') {
                    result = result.substring(0, result.length() - 1);
                }

                if (result.charAt(result.length() - 1) == '.') {
                    result = result.substring(0, result.length() - 1);
                }
            } catch (Exception e) {
                result = "";
            }
        }

        return result;
    }

    public static String formatAmount(String in) {
        String result = in;

        try {
            double val = Double.parseDouble(in);
            // The magnitude must exceed 100000: "123456" becomes 12.3456 and prints "12.35万",
            // while "100000" is formatted unscaled.
            if (val > 100000 || val < -100000) {
                result = toTwoDecimals(String.valueOf(val / 10000)) + "万";
            } else {
                result = toTwoDecimals(in);
            }
        } catch (Exception e) {

        }

        return result;
    }

    private static String toTwoDecimals(String in) {
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        return String.format("%.2f", MoneyFormatter.parse(in));
    }

    public static String formatRate(String in) {

        String result = in;

        double val;

        try {
            val = Double.parseDouble(in);
            if (val > 100000 || val < -100000) {
                // Same scaling as formatAmount but with four decimals: "250000" prints "25.0000万".
                result = toFourDecimals(String.valueOf(val / 10000)) + "万";
            } else {
                result = toFourDecimals(in);
            }
        } catch (Exception e) {

        }

        return result;
    }

    private static String toFourDecimals(String in) {
        return String.format("%.4f", MoneyFormatter.parse(in));
    }

}
