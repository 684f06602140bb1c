package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.StandInClient;
import com.zalrilio.feapp.ui.PanelQuickBar;
import com.zalrilio.model.FXOrder;

import java.awt.Component;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.Callable;
import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalrilio.feapp.StandInClient.*;
import static com.zalrilio.feapp.ui.MarketOrder.OrderTestSupport.*;
import static org.junit.Assert.*;

/**
 * An agent's order for two clients from the Quick Bar's ticket: one batch, one order per client.
 */
public class AgentOrderJobsTest {
    private static StandInClient client;
    private static ControlManager cm;

    @BeforeClass
    public static void login() throws Exception {
        client = new StandInClient("agent-orders", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        List<Window> old = showing();
        client.pressLogin("agent1", "agent123");
        JDialog accounts = dialog(client.rs.t("Client Accounts"), old);
        press(accounts, client.rs.t("Close"));
        // Login counts as done once the login window is gone and the main window has opened at
        // least one internal frame; only then is the control manager taken.
        cm = waitFor(new Callable<ControlManager>() {
            public ControlManager call() {
                return !client.app.isLoginWindowShowing() && client.app.getInternalFrameManager().getWorkerList().size() > 0
                        ? client.app.getControlManager() : null;
            }
        });
    }

    @AfterClass
    public static void stop() {
        if (client != null) client.stop();
    }

    @Test
    public void quickBarTicketBuysForBothClientsInOneBatch() throws Exception {
        final PanelQuickBar bar = panel(client.app.getMainFrame(), PanelQuickBar.class);
        // Waits for the Quick Bar's buy button, found by its label starting with the translated
        // "Ask" and a colon.
        final AbstractButton ask = waitFor(new Callable<AbstractButton>() {
            public AbstractButton call() {
                for (Component c : components(bar))
                    if (c instanceof AbstractButton && ((AbstractButton) c).getText() != null
                            && ((AbstractButton) c).getText().startsWith(client.rs.t("Ask") + ":")) return (AbstractButton) c;
                return null;
            }
        });
        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                ask.doClick();
            }
        });
        JDialog ticket = dialog(client.rs.t("Market Order"), old);
        String accounts = text(ticket);
        // The ticket has to list both clients before any sizes are typed.
        assertTrue(accounts, accounts.contains("C002") && accounts.contains("C003"));
        // the size fields of the two clients, in the ticket's order
        List<Component> sizes = new java.util.ArrayList<Component>();
        for (Component c : components(ticket))
            if (c instanceof MarginUpdateSpinField) sizes.add(c);
        type((MarginUpdateSpinField) sizes.get(0), 0, "1");
        type((MarginUpdateSpinField) sizes.get(1), 0, "2");
        String reply = submit(client, ticket, client.rs.t("Submit Order"), client.rs.t("Market Order Reply"));
        // The reply has one line per client, in the form "code|Open|Success".
        assertTrue(reply, reply.contains("C002|" + client.rs.t("Open") + "|" + client.rs.t("Success_Order"))
                && reply.contains("C003|" + client.rs.t("Open") + "|" + client.rs.t("Success_Order")));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each flag is OR-ed across the whole list, so the orders can come in any order;
                // intValue lets a size such as 2.00 match 2.
                boolean c2 = false, c3 = false;
                for (Object o : cm.getOutstandingOrderList()) {
                    FXOrder order = (FXOrder) o;
                    c2 |= order.getClientCode().equals("C002") && order.getOutstandingSize().intValue() == 1;
                    c3 |= order.getClientCode().equals("C003") && order.getOutstandingSize().intValue() == 2;
                }
                return c2 && c3 ? Boolean.TRUE : null;
            }
        });
    }
}
