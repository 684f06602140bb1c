/*
 * A field validator that checks a string is a number, or digits only, and then that its int value
 * lies within an optional range. It returns a localized error message, or null when the value is
 * valid.
 */
package com.zalrilio.feapp.util;

import com.zalrilio.feapp.ui.RS;

public class NumberValidator implements Validator {

    boolean bDigitOnly = false;
    /**
     * Integer.MIN_VALUE and Integer.MAX_VALUE mean "no bound", so a limit equal to either one is
     * never checked.
     */
    int min = Integer.MIN_VALUE;
    int max = Integer.MAX_VALUE;

    public NumberValidator() {
        this(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public NumberValidator(boolean bDigitOnly) {
        this(Integer.MIN_VALUE, Integer.MAX_VALUE);
        this.bDigitOnly = bDigitOnly;
    }

    public NumberValidator(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public String validate(String key, Object fieldValue) {
        // The digits-only test applies only when bDigitOnly is set; otherwise the general number
        // test is used, and a non-String value fails the cast.
        if ((bDigitOnly && !NumberUtils.isDigits((String)fieldValue))
            || (!bDigitOnly && !NumberUtils.isNumber((String)fieldValue))) {
            return RS.T("Invalid number: ") + " " + fieldValue;
        } else {
            try {
                int val = UtilWorker.parseInt((String) fieldValue, 0);
                // For example, with min 1 and max 10, a parsed value of 15 returns the larger-than
                // message ending in 10.
                if (min != Integer.MIN_VALUE && val < min) {
                   return RS.T("Value must not less than ") + min;
                } else if (max != Integer.MAX_VALUE && val > max) {
                   return RS.T("Value must not larger than ") + max;
                }
                return null;
            } catch (Throwable err) {
                // Any Throwable raised while parsing or checking is reported as an invalid number.
                return RS.T("Invalid number: ") + fieldValue;
            }
        }
    }
}
