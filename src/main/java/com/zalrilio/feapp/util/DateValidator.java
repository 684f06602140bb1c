/*
 * Accepts a field value only when java.sql.Date.valueOf can parse it as a date string, returning
 * null if it is valid or a translated error message otherwise.
 */
package com.zalrilio.feapp.util;

import com.zalrilio.feapp.ui.RS;

import java.sql.Date;

public class DateValidator implements Validator
{
    // Validate date string is a valid one
    public String validate(String key, Object fieldValue)
    {
        try
        {
            Date.valueOf((String)fieldValue);
            return null;
        }
        catch (Throwable err)
        {
            return RS.T("Invalid date format in " + fieldValue);
        }
    }

}
