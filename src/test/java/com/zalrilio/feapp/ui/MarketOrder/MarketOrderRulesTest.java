/*
 * Checks two market-order rules against one client logged in for the whole class. The first rule
 * is that the Market Order ticket, opened by clicking a Bid cell, and an Order Entry ticket built
 * directly both refuse an empty size and a size of 0 with their error messages. The second is that
 * FXCalcManager.getFloatingPL gives the expected P/L for long and short positions on two products.
 * The static client and ControlManager are set up once in login and stopped once in stop, so both
 * tests share one session and its quote board.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXCalcManager;
import com.zalrilio.feapp.StandInClient;
import com.zalrilio.feapp.ui.Quote.PanelQuote;
import com.zalrilio.model.FXClientProductParam;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalrilio.feapp.StandInClient.*;
import static com.zalrilio.feapp.ui.MarketOrder.OrderTestSupport.*;
import static org.junit.Assert.*;

/**
 * The rules the market order jobs rest on: the size checks of both tickets and the floating P/L
 * of an open position (long at the bid, short at the ask, converted to the branch currency).
 */
public class MarketOrderRulesTest {
    private static StandInClient client;
    /**
     * The session's manager, which floatingPL reads for product parameters, branch settings,
     * branch currency and the stream product list.
     */
    private static ControlManager cm;

    @BeforeClass
    public static void login() throws Exception {
        // The announcement host points at a local port picked when the test runs.
        client = new StandInClient("market-rules", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        cm = client.login("client1", "client123");
    }

    @AfterClass
    public static void stop() {
        // If the StandInClient constructor threw, client is still null and there is nothing to
        // stop.
        if (client != null) client.stop();
    }

    @Test
    public void emptyAndZeroSizesAreRefusedByBothTickets() throws Exception {
        JTable quotes = table(client.app.getMainFrame(), PanelQuote.class);
        List<Window> old = showing();
        // The EURUSD row is looked up by column 0, and clicking its Bid cell opens the ticket. The
        // list old holds the windows showing before the click and is passed to dialog.
        clickCell(quotes, row(quotes, 0, "EURUSD"), column(quotes, client.rs.t("Bid")));
        JDialog ticket = dialog(client.rs.t("Market Order"), old);
        // Submitting with the size left empty must bring up an Error whose text holds the
        // empty-size message, and refusal closes that message again.
        assertTrue(refusal(client, ticket, client.rs.t("Submit Order")).contains(client.rs.t("Val_Enter_Size_For_1_Client")));
        // Field 0 is the first enabled, editable, showing text field in component order, which on
        // this ticket is the size.
        type(ticket, 0, "0");
        assertTrue(refusal(client, ticket, client.rs.t("Submit Order")).contains(client.rs.t("Val_Size_Must_Greater_0")));
        press(ticket, client.rs.t("Cancel"));
        // The ticket must be gone before the next part opens another modal dialog.
        waitGone(ticket);

        // the Order Entry ticket of the combined order mode, opened as the quote board opens it
        final JDialog entry = new JDialog(client.app.getMainFrame(), client.rs.t("Order Entry"), true);
        // The panel is built and packed on the event thread. The number 7 is the same one the
        // floating P/L test uses for EURUSD.
        onEventThread(new Runnable() {
            public void run() {
                entry.getContentPane().add(new PanelMarketOrderLimitOpenCombineTicket(cm, 7, "1.1000", "1.1002", cm.isSLTP(), client.rs));
                entry.pack();
            }
        });
        // setVisible(true) on a modal dialog does not return until the dialog closes, so it is
        // queued with later rather than run in a way that would hold the test.
        later(new Runnable() {
            public void run() {
                entry.setVisible(true);
            }
        });
        // The buttons are pressed only once the dialog is actually on screen.
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return entry.isShowing() ? Boolean.TRUE : null;
            }
        });
        // This ticket has Buy and Sell instead of a submit button, and each is expected to make
        // the same size checks.
        assertTrue(refusal(client, entry, client.rs.t("Buy")).contains(client.rs.t("Val_Enter_Size_For_1_Client")));
        type(entry, 0, "0");
        assertTrue(refusal(client, entry, client.rs.t("Sell")).contains(client.rs.t("Val_Size_Must_Greater_0")));
        press(entry, client.rs.t("Close"));
        waitGone(entry);
    }

    @Test
    public void floatingPLIsLongAtTheBidShortAtTheAskInTheBranchCurrency() throws Exception {
        // In client C001, market 7 is EURUSD and market 8 is USDJPY, as the expected values below
        // require.
        FXClientProductParam eurusd = cm.getProductParam("C001", 7), usdjpy = cm.getProductParam("C001", 8);
        // 2 lots of 100000 EURUSD bought at 1.1000, bid 1.1010: +0.0010 x 200000 = 200 USD
        assertEquals(new BigDecimal("200.00"), floatingPL(eurusd, 0, "2", "1.1000", "1.1010", "1.1012"));
        // sold at 1.1000, ask 1.1012: -0.0012 x 200000 = -240 USD
        assertEquals(new BigDecimal("-240.00"), floatingPL(eurusd, 1, "2", "1.1000", "1.1010", "1.1012"));
        // 1 lot USDJPY bought at 110.00, bid 110.50: 50000 JPY, divided by the rate 110.50 = 452.49 USD
        assertEquals(new BigDecimal("452.49"), floatingPL(usdjpy, 0, "1", "110.00", "110.50", "110.52"));
        // sold at 110.00, ask 109.50: 50000 JPY / 109.50 = 456.62 USD
        assertEquals(new BigDecimal("456.62"), floatingPL(usdjpy, 1, "1", "110.00", "109.48", "109.50"));
    }

    /**
     * Side 0 is a buy and 1 a sell. The result is rounded to the branch currency's calc decimals,
     * and BigDecimal.equals also compares scale, so the expected "200.00" only matches a result of
     * scale 2.
     */
    private static BigDecimal floatingPL(FXClientProductParam cpp, int side, String size, String open, String bid, String ask)
            throws Exception {
        return FXCalcManager.getFloatingPL(cpp.getMarketCode(), new BigDecimal(size), side, new BigDecimal(open),
                new BigDecimal(bid), new BigDecimal(ask), cpp, cm.getBranchSetting(), cm.getBranchCurrency(),
                cm.getQSManager().getStreamProductTradingList(), cm.getBranchCurrency().getCalcDecimal(), cpp.getContractSize());
    }
}
