package com.zalrilio.msg.rec;

/**
 * Thrown when a record or tag set holds no field of the asked tag.
 */
public class FieldNotFoundException extends Exception {
	public FieldNotFoundException(String message) {
		super(message);
	}
}
