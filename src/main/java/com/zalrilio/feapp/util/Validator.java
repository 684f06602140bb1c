/*
 * Declares one check of a string against a supplied object, returning a string.
 */
package com.zalrilio.feapp.util;

public interface Validator
{
	public abstract String validate(String paramString, Object paramObject);
}
