package com.zalrilio.feapp.ui.AdvancedQuote;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
import com.zalrilio.model.FXOrder;
import com.zalrilio.stubs.app.AppServer;
import com.zalrilio.stubs.quote.QuoteServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static com.zalrilio.feapp.StandInClient.*;
import static org.junit.Assert.*;

/**
 * The Advanced Quote tile of a client logged in through the login dialog against the stand-ins:
 * its own order path (processing dialog, order thread, app server, reply dialog, order list) and
 * its lot-size check.
 */
public class PanelQuoteAdvancedV2Test {
    private static AppServer appServer;
    private static QuoteServer quoteServer;
    private static AppletMain app;
    private static ControlManager cm;
    private static RS rs;
    private static PanelQuoteAdvancedV2 tile;
    /**
     * The user settings file lives under target and is deleted before the client starts and again
     * in stopAll, so no saved layout carries over between runs.
     */
    private static final File USER_CONFIG = new File("target", "advancedquote-test-userConfig");

    @BeforeClass
    public static void logInAndOpenTile() throws Exception {
        // freePort supplies both ports, so parallel runs or leftover servers do not collide.
        int appPort = freePort(), quotePort = freePort();
        appServer = new AppServer(appPort, appPort);
        appServer.start();
        quoteServer = new QuoteServer(quotePort);
        quoteServer.start();
        // the stand-ins' config, pointed at the ports picked here
        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/data/test.properties")) {
            config.load(in);
        }
        config.setProperty("fromPorts", String.valueOf(appPort));
        config.setProperty("toPorts", String.valueOf(appPort));
        // The quote address list is given as a range from the quote port to itself, which is the
        // single quote server started above.
        config.setProperty("ipList", quotePort + "-" + quotePort);
        // a fresh user settings file, so no saved layout opens other frames
        USER_CONFIG.delete();
        config.setProperty("userConfig", USER_CONFIG.getPath());
        // The edited config goes into its own temporary file, so the shared
        // stubs/data/test.properties is never changed.
        File file = File.createTempFile("advancedquote", ".properties");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            config.store(out, null);
        }
        AppletMain.startup(file.getPath(), null, true);
        app = AppletMain.applet;
        rs = app.getResourceBundle();
        // Finds the login button by its translated label in whichever showing window has it;
        // looking it up through rs keeps the match right in any language the bundle loads.
        final AbstractButton login = waitFor(new Callable<AbstractButton>() {
            public AbstractButton call() {
                for (Window w : Window.getWindows()) {
                    AbstractButton b = w.isShowing() ? findButton(w, rs.t("Login")) : null;
                    if (b != null) return b;
                }
                return null;
            }
        });
        // Filling the fields and clicking happen in one event-thread task, so the login reads the
        // values just typed.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                collectFields(SwingUtilities.getWindowAncestor(login));
                login.doClick();
            }
        });
        // The client counts as ready only once it has a session ID, the login window has gone and
        // the quote stream lists at least one tradable product; the tile needs that product list
        // to pick a product.
        cm = waitFor(new Callable<ControlManager>() {
            public ControlManager call() {
                ControlManager c = app.getControlManager();
                return c != null && c.getSessionID().length() > 0 && !app.isLoginWindowShowing()
                        && c.getQSManager().getStreamProductTradingList().size() > 0 ? c : null;
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                app.getMenu().showFrame("Advanced Quote", null);
            }
        });
        // The tile is looked up among the internal frame workers because showFrame only queues the
        // frame and returns nothing.
        tile = waitFor(new Callable<PanelQuoteAdvancedV2>() {
            public PanelQuoteAdvancedV2 call() {
                List workers = app.getInternalFrameManager().getWorkerList();
                for (int i = 0; i < workers.size(); i++) {
                    Object p = ((InternalFrameWorker) workers.get(i)).getPanelMain();
                    // initLayout has picked the product once the description names a lot size
                    if (p instanceof PanelQuoteAdvancedV2 && String.valueOf(((PanelQuoteAdvancedV2) p).getDescription()).contains("@"))
                        return (PanelQuoteAdvancedV2) p;
                }
                return null;
            }
        });
    }

    @AfterClass
    public static void stopAll() {
        if (app != null) {
            // Stops the client and disposes its main frame, so no window outlives the class.
            app.stop(false);
            app.getMainFrame().dispose();
        }
        if (quoteServer != null) quoteServer.stop();
        if (appServer != null) appServer.stop();
        // Removes the user settings the session may have saved, so the next run starts from a
        // fresh layout too.
        USER_CONFIG.delete();
    }

    @Test
    public void buyFromTheTileIsSentRepliedAndListed() throws Exception {
        int before = cm.getOutstandingOrderList().size();
        // Sets the tile's confirm status, reply display status and a lot size of 2 before the
        // order, in place of the choices the tile would otherwise use.
        tile.setConfirmStatus(0);
        tile.setReplyDispressStatus(3);
        tile.setLotSize(2);
        // This must be armed before the modal dialog opens, since setVisible(true) on it blocks
        // this thread. It snapshots the windows showing now, so only a dialog that appears
        // afterwards is matched.
        FutureTask<String> reply = closeNextDialog(rs.t("Market Order Reply"));
        // the Buy side's handler opens this dialog; it stays up until the order thread is done
        tile.new IFXDialogMarketOpenAsyn(null, rs.t("Processing"), true, tile, false).setVisible(true);

        // The modal dialog has returned by now, so the order thread is done and the new order
        // should already be listed.
        List orders = cm.getOutstandingOrderList();
        assertEquals(before + 1, orders.size());
        // The newest order is taken as the one with the highest ID instead of relying on the
        // list's order.
        FXOrder order = null;
        for (int i = 0; i < orders.size(); i++)
            if (order == null || ((FXOrder) orders.get(i)).getID() > order.getID()) order = (FXOrder) orders.get(i);
        assertEquals("C001", order.getClientCode());
        assertEquals(0, order.getSide()); // 0 = Buy on the wire
        // compareTo ignores scale, so a size of 2.00 still counts as 2, which equals would not
        // accept.
        assertEquals(0, order.getSize().compareTo(new java.math.BigDecimal(2)));
        // Waits up to 30 seconds for the reply dialog's text; it must report success and carry the
        // new order's ticket number.
        String shown = reply.get(30, TimeUnit.SECONDS);
        assertTrue(shown, shown.contains(rs.t("Success")));
        assertTrue(shown, shown.contains(String.valueOf(order.getTicket())));
    }

    @Test
    public void zeroLotSizeIsRefusedWithoutAnOrder() throws Exception {
        int before = cm.getOutstandingOrderList().size();
        tile.setConfirmStatus(0);
        // A lot size of 0 must be turned away before anything is sent.
        tile.setLotSize(0);
        FutureTask<String> error = closeNextDialog(rs.t("Error"));
        // The dialog is kept in a variable so the test can check afterwards that the refusal
        // closed it.
        PanelQuoteAdvancedV2.IFXDialogMarketOpenAsyn dialog = tile.new IFXDialogMarketOpenAsyn(null, rs.t("Processing"), true, tile, false);
        dialog.setVisible(true);

        String shown = error.get(30, TimeUnit.SECONDS);
        assertTrue(shown, shown.contains(rs.t("Val_Size_Must_Greater_0")));
        assertFalse(dialog.isVisible());
        // The list is refreshed before counting, so an order the server had taken anyway would
        // show up here.
        cm.refreshOrderList();
        assertEquals(before, cm.getOutstandingOrderList().size());
    }

    @Test
    public void tileThatTurnsUntradableAfterTheCompactFormIsLaidOutAsAGrid() throws Exception {
        // A one-slot array lets the event-thread task hand the layout back to the test thread.
        final java.awt.LayoutManager[] layout = new java.awt.LayoutManager[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The tile is switched with true and then false, and the layout of its first child
                // is taken right after the false switch; the test expects a GridBagLayout there.
                tile.changeUI(true);
                tile.changeUI(false);
                layout[0] = ((Container) tile.getComponent(0)).getLayout();
                // Puts the tile back into the form its tradability calls for, so the later tests
                // find it as it was.
                tile.changeUI(tile.checkTradability());
            }
        });
        assertTrue(String.valueOf(layout[0]), layout[0] instanceof java.awt.GridBagLayout);
    }

    /** Waits for the next showing dialog with this title, returns its texts and closes it. */
    private static FutureTask<String> closeNextDialog(final String title) {
        // Windows already showing are recorded now so that only a dialog that appears later can
        // match.
        final List<Window> old = new ArrayList<Window>();
        for (Window w : Window.getWindows()) if (w.isShowing()) old.add(w);
        // The wait runs in a FutureTask on a daemon thread, so the caller can block on a modal
        // dialog and later call get with a timeout; being a daemon, the thread does not keep the
        // JVM alive if no dialog ever comes.
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            public String call() throws Exception {
                final JDialog d = waitFor(new Callable<JDialog>() {
                    public JDialog call() {
                        for (Window w : Window.getWindows())
                            if (w instanceof JDialog && w.isShowing() && !old.contains(w) && title.equals(((JDialog) w).getTitle()))
                                return (JDialog) w;
                        return null;
                    }
                });
                StringBuilder text = new StringBuilder();
                collectText(d, text);
                // Disposing on the event thread closes the dialog, which lets a blocked modal
                // setVisible in the test thread return.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        d.dispose();
                    }
                });
                return text.toString();
            }
        });
        Thread t = new Thread(task);
        t.setDaemon(true);
        t.start();
        return task;
    }

    /**
     * Walks the component tree depth first. It appends the text of labels and text components and
     * the message of option panes one per line, adds table cells row by row with tabs between
     * them, and then visits the children of any container.
     */
    private static void collectText(Component c, StringBuilder text) {
        if (c instanceof JLabel) text.append(((JLabel) c).getText()).append('\n');
        if (c instanceof JTextComponent) text.append(((JTextComponent) c).getText()).append('\n');
        if (c instanceof JOptionPane) text.append(((JOptionPane) c).getMessage()).append('\n');
        if (c instanceof JTable) {
            JTable t = (JTable) c;
            for (int r = 0; r < t.getRowCount(); r++)
                for (int k = 0; k < t.getColumnCount(); k++) text.append(t.getValueAt(r, k)).append('\t');
        }
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) collectText(child, text);
    }

    /** Types the client's login id and password into the login panel's two fields. */
    private static void collectFields(Component c) {
        // The password field has to be checked first because JPasswordField extends JTextField;
        // the else keeps it from also getting the login id.
        if (c instanceof JPasswordField) ((JPasswordField) c).setText("client123");
        else if (c instanceof JTextField && ((JTextField) c).isEditable()) ((JTextField) c).setText("client1");
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) collectFields(child);
    }
}
