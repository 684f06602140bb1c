/*
 * Each test fills a limit ticket with a price on the wrong side of the market and checks that the
 * refusal names the matching rule. The client is logged in once for the whole class and opens the
 * Limit Order view once. As a result, every test shares one session and one set of order lists,
 * and any parameter a test changes must be set back before it ends.
 */
package com.zalrilio.feapp.ui.LimitOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.StandInClient;
import com.zalrilio.feapp.ui.MarketOrder.PanelOutstandingOrder;
import com.zalrilio.feapp.ui.PanelAccountSize;
import com.zalrilio.feapp.ui.PanelOCO;

import java.awt.Window;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalrilio.feapp.StandInClient.*;
import static com.zalrilio.feapp.ui.LimitOrder.LimitOrderJobsTest.addLimitOpenTicket;
import static com.zalrilio.feapp.ui.MarketOrder.MarketOrderJobsTest.openFromQuoteBoard;
import static com.zalrilio.feapp.ui.MarketOrder.OrderTestSupport.*;
import static org.junit.Assert.*;

/**
 * Limit and stop prices against the market (5 pips of the stand-in's variation limits): a limit
 * open buys below and sells above the market, its stop the other way round; a limit settle closes
 * the order, so a buy's settle sells, with the limit above and the stop below the market.
 */
public class LimitOrderRulesTest {
    private static StandInClient client;
    private static ControlManager cm;

    @BeforeClass
    public static void login() throws Exception {
        client = new StandInClient("limit-rules", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        cm = client.login("client1", "client123");
        view(client, "Limit Order");
    }

    @AfterClass
    public static void stop() {
        if (client != null) client.stop();
    }

    /**
     * Opens an EURUSD Add Limit Open Ticket for the side, enters the price in the first price
     * field with size 1, and returns the refusal text. The ticket is then cancelled and awaited
     * gone, so the next call starts with no ticket open.
     */
    private static String refusedLimitOpen(String side, String priceKind, String price) throws Exception {
        JDialog ticket = addLimitOpenTicket(client, side);
        choose(ticket, client.rs.t(priceKind) + " ");
        type(panel(ticket, PanelOCO.class), 0, price);
        type(panel(ticket, PanelAccountSize.class), 0, "1");
        String text = refusal(client, ticket, client.rs.t("Submit Order"));
        press(ticket, client.rs.t("Cancel"));
        waitGone(ticket);
        return text;
    }

    @Test
    public void limitOpenPricesMustLieOnTheirSideOfTheMarket() throws Exception {
        // The prices 9.0000 and 0.5000 are picked so that each case falls on the forbidden side,
        // and "5" is the variation limit that the error text names.
        assertTrue(refusedLimitOpen("Buy", "Limit Price", "9.0000").contains(client.rs.t("Err_Limit_Must_Below_Market", "5")));
        assertTrue(refusedLimitOpen("Buy", "Stop Price", "0.5000").contains(client.rs.t("Err_Stop_Must_Above_Market", "5")));
        assertTrue(refusedLimitOpen("Sell", "Limit Price", "0.5000").contains(client.rs.t("Err_Limit_Must_Above_Market", "5")));
        assertTrue(refusedLimitOpen("Sell", "Stop Price", "9.0000").contains(client.rs.t("Err_Stop_Must_Below_Market", "5")));
    }

    @Test
    public void limitPriceIsCheckedWhenTheBranchTurnsOcoOff() throws Exception {
        // This parameter lives on the shared session, so the finally block sets it back and later
        // tests in the class still see OCO turned on.
        cm.getFunctionCtrl().setParameter("isOCODisabled", true);
        try {
            // An empty limit price is submitted, so the refusal has to come from the price check
            // that still runs with OCO turned off.
            String text = refusedLimitOpen("Buy", "Limit Price", "");
            assertTrue(text, text.contains(client.rs.t("Val_Invalid_Price")));
        } finally {
            cm.getFunctionCtrl().setParameter("isOCODisabled", false);
        }
    }

    @Test
    public void limitSettleOfABuySellsAboveTheMarket() throws Exception {
        // Buys AUDUSD at the Ask, so the settle ticket closes a buy; it sells, and its limit must
        // lie above the market.
        openFromQuoteBoard(client, "AUDUSD", "Ask", "1");
        JTable outstanding = table(client.app.getMainFrame(), PanelOutstandingOrder.class);
        List<Window> old = showing();
        clickCell(outstanding, row(outstanding, column(outstanding, client.rs.t("Curr.")), "AUDUSD"),
                column(outstanding, client.rs.t("Limit Settle")));
        JDialog ticket = dialog(client.rs.t("Add Limit Settle Ticket"), old);
        // 0.1000 is below the market, which a sell's limit may not be.
        type(panel(ticket, PanelOCO.class), 0, "0.1000");
        // the settle ticket asks for the confirmation before it checks the prices
        old = showing();
        press(ticket, client.rs.t("Submit Order"));
        press(dialog(client.rs.t("Add Limit Settle Ticket"), old), client.rs.t("Order_Confirm"));
        String text = dismiss(dialog(client.rs.t("Error"), old));
        assertTrue(text, text.contains(client.rs.t("Err_Limit_Must_Above_Market", "5")));
        press(ticket, client.rs.t("Cancel"));
        waitGone(ticket);
        // The refusal must leave no limit settle behind.
        assertTrue(cm.getLimitSettleList().isEmpty());
    }
}
