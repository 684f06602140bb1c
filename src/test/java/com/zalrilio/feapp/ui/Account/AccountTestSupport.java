package com.zalrilio.feapp.ui.Account;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.StandInClient;
import com.zalrilio.feapp.RequestWorker.MarketOrderWorker;
import com.zalrilio.feapp.RequestWorker.MiscellaneousWorker;
import com.zalrilio.feapp.ui.MarketOrder.PanelHistoricalTradingLog;
import com.zalrilio.feapp.ui.PanelClocks;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.RequestCmd;
import com.zalrilio.stubs.quote.PriceBook;
import org.junit.After;
import org.junit.Test;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import static com.zalrilio.feapp.StandInClient.*;
import static org.junit.Assert.*;

/**
 * Test support of the account tests: a client logged in against the stand-ins, the views it opens,
 * the rows of the Account Summary, trades sent through the program's own order workers.
 */
abstract class AccountTestSupport {
    StandInClient client;
    ControlManager cm;

    @After
    public void stopAll() {
        // Only a client that was constructed is stopped, since login can fail before the field is
        // set.
        if (client != null) client.stop();
    }

    void login(String name, String id, String password, String... settings) throws Exception {
        // The caller's settings come first and the announcement host is always appended last,
        // pointed at a port picked free for this login.
        String[] all = new String[settings.length + 1];
        System.arraycopy(settings, 0, all, 0, settings.length);
        all[settings.length] = "urlAnnouncementHost=http://localhost:" + freePort() + "/";
        client = new StandInClient(name, all);
        // If login throws, client is already set and cm stays null, so stopAll still stops the
        // client.
        cm = client.login(id, password);
    }

    /** Opens a view from the View menu and returns its panel once it is built. */
    <T> T open(final String view, final Class<T> type) throws Exception {
        later(new Runnable() {
            public void run() {
                client.app.getMenu().showFrame(view, null);
            }
        });
        return waitFor(new Callable<T>() {
            public T call() {
                // The first worker whose panel has the wanted type wins, and returning null keeps
                // the wait going until the frame is built.
                for (Object w : client.app.getInternalFrameManager().getWorkerList()) {
                    Object p = ((InternalFrameWorker) w).getPanelMain();
                    if (type.isInstance(p)) return type.cast(p);
                }
                return null;
            }
        });
    }

    static TableModel table(Component panel) {
        // Returns the model of the first JTable in component order, or null when the panel holds
        // no table.
        for (Component c : components(panel))
            if (c instanceof JTable) return ((JTable) c).getModel();
        return null;
    }

    /** The amount of a row of the Account Summary, by its label ("Necessary Margin" is the panel's own label of it). */
    Object row(PanelAccountSummary summary, String label) throws Exception {
        // Only "Necessary Margin" is read from the panel's own label field; every other label is
        // translated through the resource bundle before matching column 0.
        String text = label.equals("Necessary Margin") ? (String) field(summary, "necessaryMarginLabel") : client.rs.t(label);
        TableModel m = table(summary);
        for (int i = 0; i < m.getRowCount(); i++)
            if (text.equals(m.getValueAt(i, 0))) return m.getValueAt(i, 1);
        return null;
    }

    /** Waits until a row of the summary shows the amount. */
    void awaitRow(final PanelAccountSummary summary, final String label, final String amount) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    Object v = row(summary, label);
                    // compareTo ignores scale, so "1.0" matches a shown 1.00; null or non-decimal
                    // cells keep the wait going.
                    return v instanceof BigDecimal && ((BigDecimal) v).compareTo(new BigDecimal(amount)) == 0 ? Boolean.TRUE : null;
                }
            });
        } catch (AssertionError e) {
            // A timed-out wait is reported with the amount last shown, not as a bare timeout.
            fail(label + " is " + row(summary, label) + ", not " + amount);
        }
    }

    /** A market order through the program's order worker, as the order ticket sends it. */
    void trade(int market, int side, String size) throws Exception {
        String code = cm.getUserCode();
        // The request is keyed by the user code, and its result is read back under the same key.
        LinkedHashMap batch = new LinkedHashMap();
        batch.put(code, new MarketOrderWorker(cm).createCommandOpenMarketOrderEx(cm.getSessionID(), cm.isAgent(), code,
                cm.getBranchCode(), market, side == 1, side, new BigDecimal(size),
                side == 0 ? PriceBook.ask(market) : PriceBook.bid(market), 3, null, null, null, 1));
        FXResultSet rs = (FXResultSet) new MiscellaneousWorker(cm).sendLinkedHashMapRequest(batch).get(code);
        rs.next();
        assertEquals(1, rs.getInt("nResult"));
    }

    /** Settles part of an outstanding order, in the layout of the market settle ticket. */
    void settle(long orderID, int market, String size) throws Exception {
        // The appends below are the request's fields in order, so none may be reordered, added or
        // dropped.
        RequestCmd cmd = new RequestCmd("spMarketOrderSettle", 2);
        cmd.append(cm.getSessionID());
        cmd.append(0);
        cmd.append(orderID);
        cmd.append(cm.getUserCode());
        cmd.append(cm.getBranchCode());
        cmd.append(market);
        cmd.append(1);
        cmd.append(1);
        cmd.append(new BigDecimal(size));
        cmd.append(PriceBook.bid(market));
        cmd.append(0);
        FXResultSet rs = (FXResultSet) cm.sendRequestReply(cmd);
        rs.next();
        assertEquals(1, rs.getInt("nResult"));
    }

    /** Opens the withdrawal form with the summary's withdrawal icon and types the amount. */
    JDialog withdrawalForm(final PanelAccountSummary summary, String amount) throws Exception {
        final AbstractButton withdraw = (AbstractButton) field(summary, "marginOutIconButton");
        // Asserted before the click, since doClick would still fire on a hidden button.
        assertTrue("no withdrawal button (branch parameter nMarginOutMultiply)", withdraw.isVisible());
        // Windows showing before the click are recorded so the form is told apart from older
        // dialogs with the same title.
        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                withdraw.doClick();
            }
        });
        final JDialog form = dialog(client.rs.t("Margin Withdrawal"), old);
        final String typed = amount;
        onEventThread(new Runnable() {
            public void run() {
                for (Component c : components(form))
                    if (c instanceof JTextField && c.isShowing()) ((JTextField) c).setText(typed);
            }
        });
        return form;
    }

    /** The order of a market among the outstanding orders the program holds. */
    long orderID(final int market) throws Exception {
        return waitFor(new Callable<Long>() {
            public Long call() {
                for (Object o : cm.getOutstandingOrderList())
                    if (((FXOrder) o).getMarketCode() == market) return ((FXOrder) o).getID();
                return null;
            }
        });
    }

    /** Waits for a message dialog, returns its texts and closes it with its only button. */
    String dismiss(String title, List<Window> old) throws Exception {
        JDialog d = dialog(title, old);
        String shown = text(d);
        // Close is pressed when the dialog has one, otherwise OK.
        press(d, findButton(d, client.rs.t("Close")) != null ? client.rs.t("Close") : client.rs.t("OK"));
        // Waiting for the dialog to close keeps the next dialog lookup from finding it again.
        waitGone(d);
        return shown;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only one class's own fields, so the walk climbs to Object; a field
        // shadowed in a subclass is found there first.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                // Needed for private fields of the panels.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
