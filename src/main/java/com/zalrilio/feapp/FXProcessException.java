package com.zalrilio.feapp;

/**
 * to wrap exception got from Component by component manager
 * 
 *
 */
public class FXProcessException extends FXException {

	/**
	 * The cause constructors keep the wrapped exception available through getCause.
	 */
	public FXProcessException() {
		super();
	}

	public FXProcessException(String s) {
		super(s);
	}

	public FXProcessException(String message, Throwable cause) {
		super(message, cause);
	}

	public FXProcessException(Throwable cause) {
		super(cause);
	}
	
}
