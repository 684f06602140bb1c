/*
 * A checked FXException subtype whose one added method inspects its message.
 */
package com.zalrilio.feapp;

public class FXSessionException extends FXException {

	public FXSessionException() {
		super();
	}

	public FXSessionException(String s) {
		super(s);
	}

	public FXSessionException(String message, Throwable cause) {
		super(message, cause);
	}

	public FXSessionException(Throwable cause) {
		super(cause);
	}

	public boolean isNotYetAuth() {
		// Exact, case-sensitive match. A null or differently worded message gives false.
		return "Not Yet Authenticated!".equals(this.getMessage());
	}

}
