/*
 * Restricts key input in a market order ticket's size field. On each key press it hands the event
 * to Helper.textFieldKeyPressedSizeRetristion, together with a ticket DocumentAction built from
 * maxDecimal and "INT".
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.util.Helper;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class SizeKeyListener implements KeyListener {
	final PanelMarketOrderTicket ticket;
	private final int maxDecimal;
	
	SizeKeyListener(final PanelMarketOrderTicket ticket, final int maxDecimal) {
		super();
		this.ticket = ticket;
		this.maxDecimal = maxDecimal;
	}
	
	public final void keyPressed(final KeyEvent keyEvent) {
		try {
			// Any throwable from the restriction is swallowed, so the key press goes on without
			// it.
			Helper.textFieldKeyPressedSizeRetristion(keyEvent, ticket.new DocumentAction(this.maxDecimal, "INT") {
			});
		} catch (Throwable t) {
		}
	}
	
	public final void keyReleased(final KeyEvent keyEvent) {
	}
	
	public final void keyTyped(final KeyEvent keyEvent) {
	}
}
