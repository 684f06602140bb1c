package com.zalrilio.feapp.ui.LimitOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.StandInClient;
import com.zalrilio.feapp.ui.PanelAccountSize;
import com.zalrilio.feapp.ui.PanelOCO;
import com.zalrilio.feapp.ui.MarketOrder.PanelOutstandingOrder;
import com.zalrilio.model.FXLimitOpen;
import com.zalrilio.model.FXLimitSettle;
import com.zalrilio.model.FXOrder;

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
 * amend and cancel with its log, limit settle add, amend and cancel.
 */
public class LimitOrderJobsTest {
    private static StandInClient client;
    private static ControlManager cm;

    @BeforeClass
    public static void login() throws Exception {
        client = new StandInClient("limit-orders", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        cm = client.login("client1", "client123");
        view(client, "Limit Order");
        panel(client.app.getMainFrame(), PanelLimitOrder.class);
    }

    @AfterClass
    public static void stop() {
        if (client != null) client.stop();
    }

    private static <T> T limit(final List list, final boolean present) throws Exception {
        return waitFor(new Callable<T>() {
            public T call() {
                return present ? (list.isEmpty() ? null : (T) list.get(0)) : (list.isEmpty() ? (T) Boolean.TRUE : null);
            }
        });
    }

    @Test
    public void limitOpenIsAddedAmendedCancelledAndLogged() throws Exception {
        PanelLimitOrder view = panel(client.app.getMainFrame(), PanelLimitOrder.class);
        tab(view, client.rs.t("Limit Open"));
        List<Window> old = showing();
        press(panel(view, PanelLimitOpen.class), client.rs.t("Add"));
        JDialog ticket = dialog(client.rs.t("Add Limit Open Ticket"), old);
        selectItem(ticket, "EURUSD");
        choose(ticket, client.rs.t("Buy"));
        type(panel(ticket, PanelOCO.class), 0, "1.0000");
        type(panel(ticket, PanelAccountSize.class), 0, "1");
        String reply = submit(client, ticket, client.rs.t("Submit Order"), client.rs.t("Add Limit Open Reply"));
        assertTrue(reply, reply.contains(client.rs.t("Success_limit_order")));
        FXLimitOpen added = limit(cm.getLimitOpenList(), true);
        assertEquals(0, new BigDecimal("1.0000").compareTo(added.getLimitPrice()));

        JTable opens = table(view, PanelLimitOpen.class);
        old = showing();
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

        old = showing();
        clickCell(opens, 0, column(opens, client.rs.t("Cancel")));
        press(dialog(client.rs.t("Cancel Limit Open"), old), client.rs.t("Order_Confirm"));
        JDialog cancelled = dialog(client.rs.t("Cancel Limit Open Reply"), old);
        reply = tableText(cancelled);
        press(cancelled, client.rs.t("OK"));
        assertTrue(reply, reply.contains(client.rs.t("Result_Cancel_Success")));
        limit(cm.getLimitOpenList(), false);

        tab(view, client.rs.t("Limit Open Log"));
        JTable log = table(view, PanelLimitOpenLog.class);
        row(log, column(log, client.rs.t("Ticket No.")), String.valueOf(added.getTicket()));
    }

    @Test
    public void limitSettleIsAddedFromTheOrderRowAmendedAndCancelled() throws Exception {
        FXOrder order = openFromQuoteBoard(client, "GBPUSD", "Ask", "3");
        JTable outstanding = table(client.app.getMainFrame(), PanelOutstandingOrder.class);
        List<Window> old = showing();
        clickCell(outstanding, row(outstanding, column(outstanding, client.rs.t("Curr.")), "GBPUSD"),
                column(outstanding, client.rs.t("Limit Settle")));
        JDialog ticket = dialog(client.rs.t("Add Limit Settle Ticket"), old);
        type(ticket, 0, "2");
        type(panel(ticket, PanelOCO.class), 0, "1.5000");
        String reply = submit(client, ticket, client.rs.t("Submit Order"), client.rs.t("Add Limit Settle Reply"));
        assertTrue(reply, reply.contains(client.rs.t("Success_limit_order")));
        FXLimitSettle added = limit(cm.getLimitSettleList(), true);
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
    }
}
