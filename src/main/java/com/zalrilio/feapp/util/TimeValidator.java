/*
 * Accepts "hh:mm" strings such as "09:30", which parse as java.sql.Time once ":00" is appended; it
 * returns null when valid.
 */
package com.zalrilio.feapp.util;

import com.zalrilio.feapp.ui.RS;

import java.sql.Time;

public class TimeValidator implements Validator 
{
    public String validate(String key, Object fieldValue) 
    {
    	try 
        {
    		Time.valueOf((String) fieldValue + ":00");
    	}
    	catch(Throwable err) 
        {
    		return RS.T("Invalid time format in " + fieldValue);
    	}

    	return null;
    }
}
