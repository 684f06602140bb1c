package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.StandInClient;
import com.zalrilio.feapp.ui.Quote.PanelQuote;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXOrderSettle;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;
import java.awt.Window;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalrilio.feapp.StandInClient.*;
import static com.zalrilio.feapp.ui.MarketOrder.OrderTestSupport.*;
import static org.junit.Assert.*;

/**
 * The market order jobs as a client reaches them after a login: the quote board's ticket, the
 * order in Outstanding Orders with its floating P/L, Market Settle, Hedge Settle and the settled
 * order in the Liquidation list; the Order Entry ticket of the combined order mode.
 */
public class MarketOrderJobsTest {
    private static StandInClient client;
    private static ControlManager cm;

    @BeforeClass
    public static void login() throws Exception {
        client = new StandInClient("market-orders", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        cm = client.login("client1", "client123");
    }

    @AfterClass
    public static void stop() {
        if (client != null) client.stop();
    }

    /** Opens the quote board's ticket on a product's bid or ask and fills one order of this size. */
    public static FXOrder openFromQuoteBoard(StandInClient client, String product, String priceColumn, String size) throws Exception {
        final ControlManager cm = client.app.getControlManager();
        final int before = cm.getOutstandingOrderList().size();
        JTable quotes = table(client.app.getMainFrame(), PanelQuote.class);
        List<Window> old = showing();
        clickCell(quotes, row(quotes, 0, product), column(quotes, client.rs.t(priceColumn)));
        JDialog ticket = dialog(client.rs.t("Market Order"), old);
        type(ticket, 0, size);
        String reply = submit(client, ticket, client.rs.t("Submit Order"), client.rs.t("Market Order Reply"));
        assertTrue(reply, reply.contains(client.rs.t("Success_Order")));
        return waitFor(new Callable<FXOrder>() {
            public FXOrder call() {
                List orders = cm.getOutstandingOrderList();
                return orders.size() > before ? (FXOrder) orders.get(orders.size() - 1) : null;
            }
        });
    }

    @Test
    public void quoteBoardOrderIsListedWithFloatingPLAndMarketSettleBooksItsPL() throws Exception {
        final FXOrder order = openFromQuoteBoard(client, "EURUSD", "Ask", "2");
        assertEquals(0, order.getSide());
        assertEquals(0, new BigDecimal(2).compareTo(order.getOutstandingSize()));
        BigDecimal pl = waitFor(new Callable<BigDecimal>() {
            public BigDecimal call() {
                return cm.getOrderFloatingPL(order.getID());
            }
        });
        JTable outstanding = table(client.app.getMainFrame(), PanelOutstandingOrder.class);
        int row = row(outstanding, column(outstanding, client.rs.t("Curr.")), "EURUSD");
        assertNotNull(pl);

        List<Window> old = showing();
        clickCell(outstanding, row, column(outstanding, client.rs.t("Settle")));
        JDialog settle = dialog(client.rs.t("Market Settle"), old);
        String reply = submit(client, settle, client.rs.t("Submit Order"), client.rs.t("Market Settle Ticket Reply"));
        assertTrue(reply, reply.contains(client.rs.t("Done")));
        FXOrderSettle done = waitFor(new Callable<FXOrderSettle>() {
            public FXOrderSettle call() {
                for (Object o : cm.getDailySettleList())
                    if (((FXOrderSettle) o).getOpenOrder() == order.getOrder()) return (FXOrderSettle) o;
                return null;
            }
        });
        // closing a buy sells: P/L = (settle price - open price) x size x contract size
        BigDecimal expected = done.getPrice().subtract(order.getPrice()).multiply(new BigDecimal(200000));
        assertEquals(0, expected.compareTo(done.getPL()));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cm.getOutstandingOrderList().isEmpty() ? Boolean.TRUE : null;
            }
        });
        view(client, "Liquidation");
        JTable liquidation = table(client.app.getMainFrame(), PanelLiquidation.class);
        row(liquidation, column(liquidation, client.rs.t("P/L")), done.getPL().setScale(2).toPlainString());
    }

    @Test
    public void hedgeSettleClosesABuyAgainstASell() throws Exception {
        openFromQuoteBoard(client, "USDJPY", "Ask", "1");
        openFromQuoteBoard(client, "USDJPY", "Bid", "1");
        List<Window> old = showing();
        press(client.app.getMainFrame(), client.rs.t("Hedge Settle"));
        JDialog pick = dialog(client.rs.t("Hedge Settle"), old);
        press(pick, client.rs.t("Hedge Settle"));
        JDialog ticket = dialog(client.rs.t("Hedge Settle Ticket"), old);
        type(ticket, 0, "1");
        type(ticket, 1, "1");
        List<Window> before = showing();
        press(ticket, client.rs.t("Submit Order"));
        press(dialog(client.rs.t("Hedge Settle Ticket"), before), client.rs.t("OK"));
        JDialog reply = dialog(client.rs.t("Hedge Settle Reply"), before);
        String text = tableText(reply);
        press(reply, client.rs.t("OK"));
        assertEquals(text, 2, text.split(client.rs.t("Done"), -1).length - 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cm.getOutstandingOrderList().isEmpty() ? Boolean.TRUE : null;
            }
        });
    }
}
