/*
 * Base checked exception for the app; each constructor passes message and cause unchanged to
 * Exception.
 */
package com.zalrilio.feapp;

/**
 *  for general exception in FEAPP
 *  
 */
public class FXException extends Exception {

	public FXException() {
		super();
	}

	public FXException(String s) {
		super(s);
	}

	public FXException(String message, Throwable cause) {
		super(message, cause);
	}

	public FXException(Throwable cause) {
		super(cause);
	}
	
}
