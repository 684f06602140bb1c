package com.zalrilio.feapp.util;

/**
 * Checks whether text is a number.
 */
public class NumberUtils {

    private NumberUtils() {
    }

    /**
     * True if s is not empty and holds only the digits 0-9, e.g. "0123" but not "-1" or "1.5".
     */
    public static boolean isDigits(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Only the ASCII digits count; other Unicode digits, such as full-width ones, return
            // false.
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * True if s is a decimal number with an optional sign, point and exponent,
     * e.g. "-12", "1.5", ".5", "1e3"; not "", "1.", "1,000" or "abc".
     */
    public static boolean isNumber(String s) {
        // The whole string must match. A digit must follow any point, and an exponent needs digits
        // before it, so "e5" fails.
        return s != null && s.matches("[+-]?(\\d+(\\.\\d+)?|\\.\\d+)([eE][+-]?\\d+)?");
    }

    /**
     * True if s is a plain decimal number with an optional sign and point, e.g. "12", "1.5",
     * "-0.25" or ".5"; not "", "1.", "1e3" or "abc".
     */
    public static boolean isFloat(String s) {
        return s != null && s.matches("[+-]?(\\d+(\\.\\d+)?|\\.\\d+)");
    }
}
