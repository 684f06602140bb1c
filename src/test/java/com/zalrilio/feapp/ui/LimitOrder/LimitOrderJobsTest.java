package com.zalrilio.feapp.ui.LimitOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.StandInClient;
import com.zalrilio.feapp.ui.PanelAccountSize;
import com.zalrilio.feapp.ui.PanelOCO;
import com.zalrilio.feapp.ui.MarketOrder.PanelOutstandingOrder;
import com.zalrilio.model.FXLimitOpen;
import com.zalrilio.model.FXLimitSettle;
import com.zalrilio.model.FXOrder;
import com.zalrilio.stubs.quote.PriceBook;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalrilio.feapp.StandInClient.*;
import static com.zalrilio.feapp.ui.MarketOrder.MarketOrderJobsTest.openFromQuoteBoard;
import static com.zalrilio.feapp.ui.MarketOrder.OrderTestSupport.*;
import static org.junit.Assert.*;

/**
 * The limit order jobs from the Limit Order view and the Outstanding Orders row: limit open add,
 * amend and cancel, limit settle add, amend and cancel, limit orders that fill, and their logs.
 */
public class LimitOrderJobsTest {
    private static StandInClient client;
    private static ControlManager cm;

    @BeforeClass
    public static void login() throws Exception {
        // One client serves every test in the class, so the tests share its order lists and its
        // Limit Order view.
        client = new StandInClient("limit-orders", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        cm = client.login("client1", "client123");
        view(client, "Limit Order");
        panel(client.app.getMainFrame(), PanelLimitOrder.class);
    }

    @AfterClass
    public static void stop() {
        if (client != null) client.stop();
    }

    /**
     * With present true, waits for the first element; with false, waits for the list to be empty
     * and returns TRUE. The list object given is polled as is.
     */
    private static <T> T limit(final List list, final boolean present) throws Exception {
        return waitFor(new Callable<T>() {
            public T call() {
                return present ? (list.isEmpty() ? null : (T) list.get(0)) : (list.isEmpty() ? (T) Boolean.TRUE : null);
            }
        });
    }

    /** The Limit Order view's Add Limit Open Ticket, with EURUSD and the side chosen. */
    public static JDialog addLimitOpenTicket(StandInClient client, String side) throws Exception {
        PanelLimitOrder view = panel(client.app.getMainFrame(), PanelLimitOrder.class);
        // The tab is selected before Add is pressed, so the Add of the Limit Open panel is the one
        // used.
        tab(view, client.rs.t("Limit Open"));
        List<Window> old = showing();
        press(panel(view, PanelLimitOpen.class), client.rs.t("Add"));
        JDialog ticket = dialog(client.rs.t("Add Limit Open Ticket"), old);
        selectItem(ticket, "EURUSD");
        choose(ticket, client.rs.t(side));
        return ticket;
    }

    @Test
    public void limitOpenIsAddedAmendedCancelledAndLogged() throws Exception {
        JDialog ticket = addLimitOpenTicket(client, "Buy");
        type(panel(ticket, PanelOCO.class), 0, "1.0000");
        type(panel(ticket, PanelAccountSize.class), 0, "1");
        String reply = submit(client, ticket, client.rs.t("Submit Order"), client.rs.t("Add Limit Open Reply"));
        assertTrue(reply, reply.contains(client.rs.t("Success_limit_order")));
        FXLimitOpen added = limit(cm.getLimitOpenList(), true);
        // compareTo ignores scale, so a price returned as 1.00000 still matches.
        assertEquals(0, new BigDecimal("1.0000").compareTo(added.getLimitPrice()));

        JTable opens = table(panel(client.app.getMainFrame(), PanelLimitOrder.class), PanelLimitOpen.class);
        List<Window> old = showing();
        // Row 0 is taken as the order just added, matching the get(0) read below.
        clickCell(opens, 0, column(opens, client.rs.t("Amend")));
        ticket = dialog(client.rs.t("Amend Limit Open Ticket"), old);
        type(panel(ticket, PanelOCO.class), 0, "1.0100");
        type(panel(ticket, PanelAccountSize.class), 0, "2");
        reply = submit(client, ticket, client.rs.t("Submit Order"), client.rs.t("Amend Limit Open Reply"));
        assertTrue(reply, reply.contains(client.rs.t("Success_limit_order")));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                FXLimitOpen l = (FXLimitOpen) cm.getLimitOpenList().get(0);
                return new BigDecimal("1.0100").compareTo(l.getLimitPrice()) == 0 && new BigDecimal(2).compareTo(l.getSize()) == 0 ? Boolean.TRUE : null;
            }
        });

        // One snapshot serves both the confirmation and the reply, since both are new against it.
        old = showing();
        clickCell(opens, 0, column(opens, client.rs.t("Cancel")));
        press(dialog(client.rs.t("Cancel Limit Open"), old), client.rs.t("Order_Confirm"));
        JDialog cancelled = dialog(client.rs.t("Cancel Limit Open Reply"), old);
        // The reply text is read before OK closes the dialog.
        reply = tableText(cancelled);
        press(cancelled, client.rs.t("OK"));
        assertTrue(reply, reply.contains(client.rs.t("Result_Cancel_Success")));
        // Waits until the cancelled order has left the list.
        limit(cm.getLimitOpenList(), false);

        assertLogged("Buy: 0 Effective Limit Order / 0 Cancelled", "Limit Open Log", PanelLimitOpenLog.class, added.getTicket());
    }

    /**
     * A ticket's rows in a log: the B/S of its first row, then the Filled Size and Status/Remark
     * of its first and last rows, as "Buy: 0 Effective Limit Order / 1 Done".
     */
    private static String logged(String tab, Class panel, int ticket) throws Exception {
        PanelLimitOrder view = panel(client.app.getMainFrame(), PanelLimitOrder.class);
        tab(view, client.rs.t(tab));
        JTable log = table(view, panel);
        // Rows after a ticket's first row whose ticket cell is empty belong to it: with the ticket
        // on row 4 and rows 5 and 6 blank, last ends at 6.
        int tickets = column(log, client.rs.t("Ticket No.")), first = row(log, tickets, String.valueOf(ticket)), last = first;
        while (last + 1 < log.getRowCount() && "".equals(log.getValueAt(last + 1, tickets))) last++;
        int filled = column(log, client.rs.t("Filled Size")), status = column(log, client.rs.t("Status") + "/" + client.rs.t("Remark"));
        return log.getValueAt(first, column(log, client.rs.t("B/S"))) + ": " + log.getValueAt(first, filled) + " "
                + log.getValueAt(first, status) + " / " + log.getValueAt(last, filled) + " " + log.getValueAt(last, status);
    }

    /**
     * Waits until a log shows a ticket's rows as expected (the log reloads when the poller brings
     * changed limit lists). Meanwhile the order lists are refreshed as after an order, so that the
     * stand-in checks the limits against its moving price more often than the poller asks.
     */
    private static void assertLogged(final String expected, final String tab, final Class panel, final int ticket) throws Exception {
        // Holds the log text last seen, so a timeout can report it.
        final String[] seen = new String[1];
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    cm.refreshOrderList();
                    return expected.equals(seen[0] = logged(tab, panel, ticket)) ? Boolean.TRUE : null;
                }
            });
        } catch (AssertionError e) {
            // The wait only fails when the last seen text differs, so this reports that text
            // against the expected one.
            assertEquals(expected, seen[0]);
        }
    }

    /**
     * Submits a limit ticket as an OCO pair set points either side of the market, so that the
     * stand-in's moving price fills it; the limit below for a buy (limitSide -1), above for a
     * sell. Returns the ticket number of the reply.
     */
    private static int oco(JDialog ticket, BigDecimal market, int limitSide, int points, String replyTitle) throws Exception {
        press(ticket, client.rs.t("OCO"));
        // For example 8 points at scale 4 are 0.0008; for a buy (limitSide -1) at a market of
        // 1.1000, the first price is 1.0992 and the second 1.1008.
        BigDecimal band = BigDecimal.valueOf(limitSide * points, 4);
        type(panel(ticket, PanelOCO.class), 0, market.add(band).toPlainString());
        type(panel(ticket, PanelOCO.class), 1, market.subtract(band).toPlainString());
        String reply = submit(client, ticket, client.rs.t("Submit Order"), replyTitle);
        // The reply is expected to start with the ticket number before the first '|'; a reply with
        // no '|' throws here.
        return Integer.parseInt(reply.substring(0, reply.indexOf('|')));
    }

    @Test
    public void limitOrdersThatFillAreLoggedDoneWithTheirFilledSize() throws Exception {
        int eurusd = PriceBook.marketCode("EURUSD");
        JDialog ticket = addLimitOpenTicket(client, "Buy");
        type(panel(ticket, PanelAccountSize.class), 0, "1");
        // 8 and 9 points: the prices must stay 5 points (the variation limit) off the moving market until
        // the ticket checks them, the open ticket on submit, the settle ticket after its confirmation
        int opened = oco(ticket, PriceBook.ask(eurusd), -1, 8, client.rs.t("Add Limit Open Reply"));
        assertLogged("Buy: 0 Effective Limit Order / 1 Done", "Limit Open Log", PanelLimitOpenLog.class, opened);

        JTable outstanding = table(client.app.getMainFrame(), PanelOutstandingOrder.class);
        List<Window> old = showing();
        // The first row whose currency cell reads EURUSD is the one settled.
        clickCell(outstanding, row(outstanding, column(outstanding, client.rs.t("Curr.")), "EURUSD"),
                column(outstanding, client.rs.t("Limit Settle")));
        ticket = dialog(client.rs.t("Add Limit Settle Ticket"), old);
        // The settle is priced off the bid, with its limit above it for a buy's settle.
        int settling = oco(ticket, PriceBook.bid(eurusd), 1, 9, client.rs.t("Add Limit Settle Reply"));
        // nSide is the side of the order settled, which the log shows as the settle's: a buy's settle sells
        assertLogged("Sell: 0 Effective Limit Order / 1.00 Done", "Limit Settle Log", PanelLimitSettleLog.class, settling);
    }

    @Test
    public void limitSettleIsAddedFromTheOrderRowAmendedAndCancelled() throws Exception {
        FXOrder order = openFromQuoteBoard(client, "GBPUSD", "Ask", "3");
        JTable outstanding = table(client.app.getMainFrame(), PanelOutstandingOrder.class);
        List<Window> old = showing();
        // The row is found by currency, so it is the GBPUSD order only while that order is the
        // first GBPUSD row.
        clickCell(outstanding, row(outstanding, column(outstanding, client.rs.t("Curr.")), "GBPUSD"),
                column(outstanding, client.rs.t("Limit Settle")));
        JDialog ticket = dialog(client.rs.t("Add Limit Settle Ticket"), old);
        type(ticket, 0, "2");
        type(panel(ticket, PanelOCO.class), 0, "1.5000");
        String reply = submit(client, ticket, client.rs.t("Submit Order"), client.rs.t("Add Limit Settle Reply"));
        assertTrue(reply, reply.contains(client.rs.t("Success_limit_order")));
        FXLimitSettle added = limit(cm.getLimitSettleList(), true);
        // A limit settle carries the ID of the order it settles.
        assertEquals(order.getID(), added.getID());

        PanelLimitOrder view = panel(client.app.getMainFrame(), PanelLimitOrder.class);
        tab(view, client.rs.t("Limit Settle"));
        JTable settles = table(view, PanelLimitSettle.class);
        old = showing();
        clickCell(settles, 0, column(settles, client.rs.t("Amend")));
        ticket = dialog(client.rs.t("Amend Limit Settle Ticket"), old);
        type(ticket, 0, "1");
        type(panel(ticket, PanelOCO.class), 0, "1.4000");
        reply = submit(client, ticket, client.rs.t("Submit Order"), client.rs.t("Amend Limit Settle Reply"));
        assertTrue(reply, reply.contains(client.rs.t("Success_limit_order")));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                FXLimitSettle l = (FXLimitSettle) cm.getLimitSettleList().get(0);
                // Only the amended price is waited for here.
                return new BigDecimal("1.4000").compareTo(l.getLimitPrice()) == 0 ? Boolean.TRUE : null;
            }
        });

        old = showing();
        clickCell(settles, 0, column(settles, client.rs.t("Cancel")));
        press(dialog(client.rs.t("Cancel Limit Settle"), old), client.rs.t("Order_Confirm"));
        JDialog cancelled = dialog(client.rs.t("Cancel Limit Settle Reply"), old);
        reply = tableText(cancelled);
        press(cancelled, client.rs.t("OK"));
        assertTrue(reply, reply.contains(client.rs.t("Result_Cancel_Success")));
        limit(cm.getLimitSettleList(), false);
        assertLogged("Sell: 0 Effective Limit Order / 0 Cancelled", "Limit Settle Log", PanelLimitSettleLog.class, added.getTicket());
    }
}
