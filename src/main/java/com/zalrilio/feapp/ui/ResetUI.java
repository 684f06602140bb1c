/*
 * Declares one callback, resetUI, for components that reset their interface.
 */
package com.zalrilio.feapp.ui;

public interface ResetUI {
	public void resetUI();
}
