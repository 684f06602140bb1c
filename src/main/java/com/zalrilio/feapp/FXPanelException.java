/*
 * A checked exception that extends Exception directly, so a catch of FXException does not catch
 * it.
 */
package com.zalrilio.feapp;

public class FXPanelException extends Exception {

    /**
     * Fixed message texts, meant for the String constructor.
     */
    public final static String INVALID_PANEL = "Invalid Panel";
    public final static String SHOWING_PANEL = "Panel is already showing";
    public final static String NON_INTERNAL_FRAME = "Panel is not in internal Frame";
    public final static String MAX_NUMBER_FRAME_REACHED = "Maximum number of frame is reached";
	public FXPanelException() {
		super();
	}

	public FXPanelException(String s) {
		super(s);
	}

	public FXPanelException(String message, Throwable cause) {
		super(message, cause);
	}

	public FXPanelException(Throwable cause) {
		super(cause);
	}

}
