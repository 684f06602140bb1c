/*
 * Extends the panel contract with a client product-parameter callback.
 */
package com.zalrilio.feapp;

public interface IFXPanelEx extends IFXPanel {

	public void onClientProductParamList();
	
}
