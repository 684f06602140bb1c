package com.zalrilio.feapp.util;

import com.zalrilio.feapp.ui.RS;

/**
 * <br>Class: FloatValidator</br>
 * <br>Description: The class controls the floating-point number legality range. This is the Validator of a parser.</br>
 */
public class FloatValidator implements Validator{

    /**
     * Minimum of the range to be checked.
     */
    float min = -Float.MAX_VALUE;
    /**
     * Maximum of the limit to be checked.
     */
    float max = Float.MAX_VALUE;

    /**
     * Constructor to set the range.
     */
    public FloatValidator() {
        // -Float.MAX_VALUE is the most negative float (Float.MIN_VALUE is the smallest positive
        // one), so zero and negative values pass.
        this(-Float.MAX_VALUE, Float.MAX_VALUE);
    }

    /**
     * Constructor to set the range.
     * @param min   float Minimum of the range to be checked
     * @param max   float  Maximum of the limit to be checked
     */
    public FloatValidator(float min, float max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Set the range.
     * @param min   float Minimum of the range to be checked
     * @param max   float  Maximum of the limit to be checked
     */
    public void setRange(float min, float max){
        this.min = min;
        this.max = max;
    }

    /**
     * Validate method.
     * Inherited from parent interface Validator.
     * @param key   String key of the validation value
     * @param fieldValue   Object field value to be validated
     * @return validation string
     */
    public String validate(String key, Object fieldValue) {
        // check it is a valid float string
        if (!NumberUtils.isFloat((String) fieldValue)) {
            // return invalid float
            return RS.T("Invalid decimal number: ") + fieldValue;
        }
        // try to convert to a float
        try {
            // Both bounds are inclusive; null means valid. Any Throwable during conversion is
            // reported as an invalid number rather than propagated.
            float val = (Float.valueOf((String) fieldValue)).floatValue();
            // check the legal range
            if (val < min) {
                // return invalid range
                return RS.T("Value must be greater than ") + min;
            } else if (val > max) {
                // return invalid range
                return RS.T("Value must be smaller than ") + max;
            } else {
                // it is valid
                return null;
            }
        } catch (Throwable err) {
            // return invalid float
            return RS.T("Invalid number: ") + fieldValue;
        }
    }
}
