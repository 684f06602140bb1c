/*
 * Callback for refreshes of the client product-parameter list.
 */
package com.zalrilio.feapp;

public interface MarketTicketRefreshListener {

	public void onClientProductParamListRefresh();
	
}
