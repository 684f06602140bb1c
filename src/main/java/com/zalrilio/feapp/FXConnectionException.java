/*
 * A checked FXException subtype whose constructors only forward message and cause, so catching
 * FXException also catches it.
 */
package com.zalrilio.feapp;

public class FXConnectionException extends FXException {

	public FXConnectionException() {
		super();
	}

	public FXConnectionException(String s) {
		super(s);
	}

	public FXConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public FXConnectionException(Throwable cause) {
		super(cause);
	}
	
}
