/*
 * Callback that IFXOrderPLManager invokes after floating PL is recalculated.
 */
package com.zalrilio.feapp;

public interface OrderPLListener {

	public void onOrderPLChange();
	
}
