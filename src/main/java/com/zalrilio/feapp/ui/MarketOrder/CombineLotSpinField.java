/*
 * Recalculates an order ticket's client margin whenever the caret moves in this lot-size spin
 * field. The field keeps the ticket, the client order info and its own market code, and passes
 * them along with the ticket's getMarketCode3 value to invokeRefreshClientMargin.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ui.util.LotSpinField;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;

@SuppressWarnings("serial")
final class CombineLotSpinField extends LotSpinField {
	private final PanelMarketOrderLimitOpenCombineTicket.ClientOrderInfo info;
	private final String marketCode;
	final PanelMarketOrderLimitOpenCombineTicket ticket;
	
	CombineLotSpinField(PanelMarketOrderLimitOpenCombineTicket ticket, final double value, final int decimals, final double min, final double max, final String firstText, final String secondText, final Object data, PanelMarketOrderLimitOpenCombineTicket.ClientOrderInfo info, String marketCode) {
		super(value, decimals, min, max, firstText, secondText, data);
		this.ticket = ticket;
		this.info = info;
		this.marketCode = marketCode;
	}
	
	@Override
	public final void caretUpdate(final CaretEvent caretEvent) {
		super.caretUpdate(caretEvent);
		// The refresh is queued with invokeLater after the superclass has handled the caret event,
		// so it runs later on the Swing event thread once that event is fully processed.
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				PanelMarketOrderLimitOpenCombineTicket.invokeRefreshClientMargin(ticket, info, marketCode, PanelMarketOrderLimitOpenCombineTicket.getMarketCode3(ticket));
			}
		});
	}
}
