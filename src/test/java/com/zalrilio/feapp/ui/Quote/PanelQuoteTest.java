/*
 * Checks the quote board from three sides. The first test builds a PanelQuote with its own
 * ControlManager and QSManager and no login. It pushes quotes through QSManager.onQuoteDataChange
 * and reads the cells and colours of row 0. The second test logs in, saves changed product and
 * column lists through saveColAndCurr, and logs in again. Then it compares the new board's lists.
 * The third test drops the last product from the stream and opens a reference board. It restores
 * the product and waits for the reference board to list it. The helpers poll table models on the
 * event thread, and productParam builds a product parameter from a dynamic-proxy ResultSet.
 */
package com.zalrilio.feapp.ui.Quote;

import static com.zalrilio.feapp.StandInClient.*;
import static org.junit.Assert.assertEquals;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.QSManager;
import com.zalrilio.feapp.StandInClient;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.quote.QuotePriceUpdate;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A quote arriving on the stream reaches the quote board through QSManager: the row of its product
 * shows the new bid and ask, and the price colour follows the bid's move. The board's product and
 * column choices come back at the next login.
 */
public class PanelQuoteTest {

    /**
     * This market code is given both to the product parameter and to each QuotePriceUpdate, so the
     * quotes match the board's only row.
     */
    private static final int EURUSD = 1;

    @Test
    public void quoteChangeUpdatesRowPricesAndDirectionColour() throws Exception {
        ControlManager controlManager = new ControlManager();
        QSManager qsManager = new QSManager(controlManager, null);
        PanelQuote panel = new PanelQuote("en", new SimpleDateFormat("HH:mm:ss"),
                Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, true, false, "", true, null);
        RS rs = new RS("en");
        // The same list is passed twice to init below.
        ArrayList products = new ArrayList(Arrays.asList("EURUSD"));
        // The columns are product, bid and ask, so cell(panel, 1) is the bid and cell(panel, 2) is
        // the ask.
        panel.init(controlManager, qsManager, null, 0, 0,
                Arrays.asList(productParam(EURUSD, "EURUSD")), products,
                new ArrayList(Arrays.asList(PanelQuote.CURR, PanelQuote.BID, PanelQuote.ASK)),
                new ArrayList(Arrays.asList(rs.t(PanelQuote.BID), rs.t(PanelQuote.ASK))),
                null, products);
        // The rebuild creates row 0, which cell() reads.
        panel.rebuildQuoteTable();

        // The first quote only sets a starting price, so no colour is checked yet.
        quote(qsManager, panel, "1.1000", "1.1002");
        assertEquals("1.1000", cell(panel, 1));
        // The bid moves from 1.1000 up to 1.1010, so the bid cell takes the raise colour.
        quote(qsManager, panel, "1.1010", "1.1012");
        assertEquals("1.1010", cell(panel, 1));
        assertEquals("1.1012", cell(panel, 2));
        assertEquals(PanelQuote.PRICE_RAISE_COLOR, panel.getForeground(0, 1));
        // The bid falls from 1.1010 to 1.1005, and the ask cell in column 2 takes the drop colour
        // too.
        quote(qsManager, panel, "1.1005", "1.1007");
        assertEquals("1.1005", cell(panel, 1));
        assertEquals(PanelQuote.PRICE_DROP_COLOR, panel.getForeground(0, 2));
        // the product column keeps the row colour
        assertEquals(Color.BLACK, panel.getForeground(0, 0));
    }

    @Test
    public void boardChoicesComeBackAtTheNextLogin() throws Exception {
        final StandInClient client = new StandInClient("quote-choices", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        try {
            client.login("client1", "client123");
            final PanelQuote board = board(client, null);
            // The lists are copied so that editing them leaves the board's own lists as loaded
            // until they are saved.
            final ArrayList products = new ArrayList(board.getCurrList());
            final ArrayList columns = new ArrayList(board.getColList());
            // Removing a product and adding a column makes the saved choices differ from the ones
            // loaded at login.
            products.remove("USDCHF");
            columns.add("Quote-Pips Change");
            // the board's product and column popup saves through this call
            onEventThread(new Runnable() {
                public void run() {
                    board.saveColAndCurr(null, products, null, columns, true);
                }
            });
            client.relogin("client1", "client123");
            // The board from the first login is passed in so the wait returns only the board built
            // after relogin.
            PanelQuote again = board(client, board);
            assertEquals(products, again.getCurrList());
            assertEquals(columns, again.getColList());
        } finally {
            // The client is stopped even when an assertion fails.
            client.stop();
        }
    }

    @Test
    public void referenceBoardShowsAConfiguredProductThatJoinsTheStreamLater() throws Exception {
        final StandInClient client = new StandInClient("quote-reference", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        try {
            final ControlManager controlManager = client.login("client1", "client123");
            // The board is waited for because the quote control appears, and fills its product
            // list, after login returns.
            final PanelQuoteControl board = waitFor(new Callable<PanelQuoteControl>() {
                public PanelQuoteControl call() {
                    List workers = client.app.getInternalFrameManager().getWorkerList();
                    for (int i = 0; i < workers.size(); i++) {
                        Object p = ((InternalFrameWorker) workers.get(i)).getPanelMain();
                        if (p instanceof PanelQuoteControl && ((PanelQuoteControl) p).getShowingPanelQuote().getCurrList() != null)
                            return (PanelQuoteControl) p;
                    }
                    return null;
                }
            });
            final ArrayList products = new ArrayList(board.getShowingPanelQuote().getCurrList());
            // All products but the last stay in the stream; this needs at least one product, since
            // subList(0, -1) throws on an empty list.
            final ArrayList before = new ArrayList(products.subList(0, products.size() - 1));
            final String joining = (String) products.get(products.size() - 1);
            // the quote board's product popup sets what the stream carries: one product leaves it
            onEventThread(new Runnable() {
                public void run() {
                    board.changeCustomTabSetting(before);
                }
            });
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The stream list shrinking to the smaller size shows the removal has reached
                    // QSManager.
                    return controlManager.getQSManager().getStreamProductTradingList().size() == before.size() ? Boolean.TRUE : null;
                }
            });
            // The reference board is built only after the product has left, so at first it lists
            // just the remaining products.
            final PanelQuoteReference reference = new PanelQuoteReference(client.app);
            reference.init(controlManager);
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // The count covers both tables together, as collected by referenceRows.
                    return referenceRows(reference).size() == before.size() ? Boolean.TRUE : null;
                }
            });
            // and joins it again once the reference board has filled
            onEventThread(new Runnable() {
                public void run() {
                    board.changeCustomTabSetting(products);
                }
            });
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return referenceRows(reference).contains(joining) ? Boolean.TRUE : null;
                }
            });
        } finally {
            client.stop();
        }
    }

    /** The products shown in the two tables of the quote reference board. */
    private static List referenceRows(final PanelQuoteReference panel) throws Exception {
        final List rows = new ArrayList();
        // The models are read on the event thread, where the board updates them.
        onEventThread(new Runnable() {
            public void run() {
                for (Component c : components(panel)) {
                    if (c instanceof JTable) {
                        for (int r = 0; r < ((JTable) c).getModel().getRowCount(); r++) {
                            // Column 0 of each table model holds the product, so rows collects
                            // product names from both tables.
                            rows.add(((JTable) c).getModel().getValueAt(r, 0));
                        }
                    }
                }
            }
        });
        return rows;
    }

    /** Waits for the quote board of the work area, other than the one given, to have its lists. */
    private static PanelQuote board(final StandInClient client, final PanelQuote old) throws Exception {
        return waitFor(new Callable<PanelQuote>() {
            public PanelQuote call() {
                List workers = client.app.getInternalFrameManager().getWorkerList();
                for (int i = 0; i < workers.size(); i++) {
                    Object p = ((InternalFrameWorker) workers.get(i)).getPanelMain();
                    if (p instanceof PanelQuoteControl) {
                        PanelQuote board = ((PanelQuoteControl) p).getShowingPanelQuote();
                        // The boards are compared by identity, so an equal but newly built board
                        // still counts as different.
                        if (board != old && board.getCurrList() != null) return board;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Sends a quote through the stream manager and waits, at most 5 seconds, for the board to show
     * its ask: the manager hands quotes on from its worker thread and the board applies them on the
     * event thread.
     */
    private static void quote(QSManager qsManager, PanelQuote panel, String bid, String ask)
            throws Exception {
        qsManager.onQuoteDataChange(null, new ArrayList(Arrays.asList(new QuotePriceUpdate(
                EURUSD, "EURUSD", bid, ask, bid, bid, "A", System.currentTimeMillis()))), null);
        // The wait lasts at most 5000 ms and ends without an error. A quote that never arrives
        // shows up as a failed assertion in the caller.
        long end = System.currentTimeMillis() + 5000;
        // The ask cell is polled because every quote in the first test has a new ask, so a match
        // means this quote has been applied.
        while (!ask.equals(cell(panel, 2)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    private static Object cell(final PanelQuote panel, final int col) throws Exception {
        // A one-element array carries the value out of the anonymous Runnable, which can only
        // capture final locals.
        final Object[] value = new Object[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Only row 0 is read, since the board in the first test has a single product.
                value[0] = panel.getQuoteTable().getModel().getValueAt(0, col);
            }
        });
        return value[0];
    }

    /**
     * A product parameter read from a one-row result set holding the market code and description.
     */
    private static FXClientProductParamEx productParam(int marketCode, String description)
            throws Exception {
        final Map values = new HashMap();
        // The keys are the column labels the product parameter reads; any label not in this map
        // falls back to a default below.
        values.put("nMarketCode", new Integer(marketCode));
        values.put("sDescription", description);
        values.put("sQSDescription", description);
        values.put("nDecimal", new Integer(4));
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("getMetaData")) {
                    // The proxy also implements ResultSetMetaData, so it serves as its own
                    // metadata.
                    return proxy;
                }
                if (name.equals("getColumnCount")) {
                    // Zero columns are reported through the metadata.
                    return new Integer(0);
                }
                // Only calls with exactly one argument look a value up, keyed by that argument;
                // any other call gets the type default.
                Object value = args != null && args.length == 1 ? values.get(args[0]) : null;
                Class type = method.getReturnType();
                if (type == String.class) {
                    // Missing strings become "" and missing ints become 0, so every getter of
                    // these types returns a non-null value.
                    return value != null ? value : "";
                }
                if (type == int.class) {
                    return value != null ? value : new Integer(0);
                }
                if (type == BigDecimal.class) {
                    // BigDecimal getters get ZERO whatever the key, since no BigDecimal values are
                    // in the map.
                    return BigDecimal.ZERO;
                }
                if (type == boolean.class) {
                    return Boolean.FALSE;
                }
                if (type == double.class) {
                    return new Double(0);
                }
                if (type == long.class) {
                    return new Long(0);
                }
                // Any other return type, including void and object types other than String and
                // BigDecimal, gets null.
                return null;
            }
        };
        // One proxy implements both interfaces so that the getMetaData branch can return it.
        ResultSet rs = (ResultSet) Proxy.newProxyInstance(PanelQuoteTest.class.getClassLoader(),
                new Class[] {ResultSet.class, ResultSetMetaData.class}, handler);
        return new FXClientProductParamEx(rs);
    }
}
