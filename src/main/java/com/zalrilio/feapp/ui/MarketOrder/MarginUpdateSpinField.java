/*
 * Updates a market order ticket's margin on every caret move in this lot-size spin field. It
 * passes the ticket, client order info and market code, with the ticket's getMarketCode4 value, to
 * updateMarginOf.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ui.util.LotSpinField;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;

@SuppressWarnings("serial")
final class MarginUpdateSpinField extends LotSpinField {
	private final PanelMarketOrderTicket.ClientOrderInfo info;
	private final String marketCode;
	final PanelMarketOrderTicket ticket;
	
	MarginUpdateSpinField(final PanelMarketOrderTicket ticket, final double value, final int decimals, final double min, final double max, final String firstText, final String secondText, final Object data, final PanelMarketOrderTicket.ClientOrderInfo info, final String marketCode) {
		super(value, decimals, min, max, firstText, secondText, data);
		this.ticket = ticket;
		this.info = info;
		this.marketCode = marketCode;
	}
	
	@Override
	public final void caretUpdate(final CaretEvent caretEvent) {
		super.caretUpdate(caretEvent);
		// Queued with invokeLater so the margin update runs after the superclass's caret handling
		// has finished.
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				PanelMarketOrderTicket.updateMarginOf(ticket, info, marketCode, PanelMarketOrderTicket.getMarketCode4(ticket));
			}
		});
	}
}
