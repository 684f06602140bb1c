/*
 * Starts the app, quote and market servers on ports of their own, logs client1 in through the
 * login dialog, opens a Chart view and keeps its panel and drawn chart in static fields shared by
 * all tests. Tests push four fixed hourly bars through the market control manager and then check
 * the chart's stored bars, the CSV written by Export Chart Data, the right-click order menu and
 * the limit open and settle items. Only the bars before the last are compared, because quotes may
 * move the last bar. Helpers search component trees, menu contents included, by type and button
 * text.
 */
package com.zalrilio.feapp.market.chart;

import com.zalrilio.chart.TA.FXTAChart;
import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
import com.zalrilio.market.common.ChartDataForMS;
import com.zalrilio.model.FXOrder;
import com.zalrilio.stubs.app.AppServer;
import com.zalrilio.stubs.market.MarketServer;
import com.zalrilio.stubs.quote.QuoteServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static com.zalrilio.feapp.StandInClient.*;
import static com.zalrilio.feapp.ui.MarketOrder.OrderTestSupport.type;
import static org.junit.Assert.*;

/**
 * The chart of a client logged in against the stand-ins: chart data handed on by the market
 * control manager becomes the chart's bars, Export Chart Data writes those bars as CSV, and the
 * chart's right-click menu opens an order and settles it.
 */
public class PanelTAChartControlTest {
    // hourly EURUSD bars (time, open, high, low, close) after any quote time, so that quotes only
    // move the last bar and never start a new one
    private static final double[][] BARS = {
            {4102444800000.0, 1.0812, 1.0830, 1.0801, 1.0825},
            {4102448400000.0, 1.0825, 1.0841, 1.0819, 1.0833},
            {4102452000000.0, 1.0833, 1.0835, 1.0790, 1.0798},
            {4102455600000.0, 1.0798, 1.0806, 1.0795, 1.0801}};
    // the bars before the last, which the quotes leave alone
    private static final int FIXED = BARS.length - 1;
    private static AppServer appServer;
    private static QuoteServer quoteServer;
    private static MarketServer marketServer;
    private static AppletMain app;
    private static ControlManager cm;
    private static RS rs;
    private static PanelTAChartControl panel;
    private static FXTAChart chart;

    @BeforeClass
    public static void logInAndOpenChart() throws Exception {
        // the stand-ins on ports of their own, with the chart's export item switched on
        String config = new String(Files.readAllBytes(new File("stubs/data/test.properties").toPath()), "ISO-8859-1")
                .replace("=7850", "=37850").replace("=7855", "=37855").replace("=7700-7709", "=37700-37700")
                .replace("=7911", "=37911").replace("=7914", "=37914") + "\nnewChartFeature_v1=true\n";
        // The rewritten settings go to a temporary file removed on exit, written in ISO-8859-1 as
        // they were read so no character changes.
        File properties = File.createTempFile("chart", ".properties");
        properties.deleteOnExit();
        Files.write(properties.toPath(), config.getBytes("ISO-8859-1"));
        // These ports match the rewritten settings: 37850 and 37855 for the app server, 37700
        // alone for quotes, and 37911 and 37914 for the market server.
        appServer = new AppServer(37850, 37855);
        appServer.start();
        quoteServer = new QuoteServer(37700);
        quoteServer.start();
        marketServer = new MarketServer(37911, 37914);
        marketServer.start();
        System.setProperty("IFX_LOGINID", "client1");
        System.setProperty("IFX_PASSWORD", "client123");
        AppletMain.startup(properties.getPath(), null, true);
        app = AppletMain.applet;
        rs = app.getResourceBundle();
        // Waits for a showing window that holds a button labelled Login.
        final AbstractButton login = waitFor(new Callable<AbstractButton>() {
            public AbstractButton call() {
                for (Window w : Window.getWindows()) {
                    AbstractButton b = w.isShowing() ? (AbstractButton) find(w, JButton.class, rs.t("Login")) : null;
                    if (b != null) return b;
                }
                return null;
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // a login id remembered from an earlier run would be used without its password
                ((JTextComponent) find(SwingUtilities.getWindowAncestor(login), JTextComponent.class, null)).setText("");
                login.doClick();
            }
        });
        // The login counts as done once the control manager has a non-empty session id and the
        // login window is gone.
        cm = waitFor(new Callable<ControlManager>() {
            public ControlManager call() {
                ControlManager c = app.getControlManager();
                return c != null && c.getSessionID().length() > 0 && !app.isLoginWindowShowing() ? c : null;
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                app.getMenu().showFrame("Chart", null);
            }
        });
        // The Chart worker is found by its main panel's type, not by its name.
        panel = waitFor(new Callable<PanelTAChartControl>() {
            public PanelTAChartControl call() {
                List workers = app.getInternalFrameManager().getWorkerList();
                for (int i = 0; i < workers.size(); i++) {
                    Object p = ((InternalFrameWorker) workers.get(i)).getPanelMain();
                    if (p instanceof PanelTAChartControl) return (PanelTAChartControl) p;
                }
                return null;
            }
        });
        // the first chart data of the market stand-in has been drawn
        chart = waitFor(new Callable<FXTAChart>() {
            public FXTAChart call() {
                FXTAChart c = (FXTAChart) find(panel, FXTAChart.class, null);
                return c != null && c.getChartData() != null ? c : null;
            }
        });
    }

    @AfterClass
    public static void stopAll() {
        // The app is stopped and its main frame disposed before the servers stop; each step is
        // skipped if setup failed before it.
        if (app != null) {
            app.stop(false);
            app.getMainFrame().dispose();
        }
        if (marketServer != null) marketServer.stop();
        if (quoteServer != null) quoteServer.stop();
        if (appServer != null) appServer.stop();
    }

    @Test
    public void chartDataOfTheMarketManagerBecomesTheBars() throws Exception {
        publishBars();
        // Prices become chart units by scaling with the pair's decimals: at 4 decimals a high of
        // 1.0830 becomes 10830.
        int decimals = cm.getFXCurrencyPair(panel.getMarketCode()).getDecimal();
        List bars = chart.getChartData();
        assertEquals(BARS.length, bars.size());
        // Only the first three bars are compared, since the last may have moved with quotes.
        for (int i = 0; i < FIXED; i++) {
            long[] bar = (long[]) bars.get(i);
            // the chart keeps time, high, low, close, open in chart units
            assertEquals(Math.round(BARS[i][0]), bar[0]);
            assertEquals(Math.round(BARS[i][2] * Math.pow(10, decimals)), bar[1]);
            assertEquals(Math.round(BARS[i][3] * Math.pow(10, decimals)), bar[2]);
            assertEquals(Math.round(BARS[i][4] * Math.pow(10, decimals)), bar[3]);
            assertEquals(Math.round(BARS[i][1] * Math.pow(10, decimals)), bar[4]);
        }
    }

    @Test
    public void exportChartDataWritesTheBarsAsCsv() throws Exception {
        publishBars();
        // The temporary file is deleted right away so its length stays 0 until the export writes
        // it, which the length poll below relies on.
        File csv = File.createTempFile("bars", ".csv");
        csv.delete();
        JMenuItem export = (JMenuItem) find(panel, JMenuItem.class, rs.t("Export Chart Data"));
        click(export);
        // The export's chooser is found in any showing window.
        final JFileChooser chooser = waitFor(new Callable<JFileChooser>() {
            public JFileChooser call() {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && find(w, JFileChooser.class, null) != null)
                        return (JFileChooser) find(w, JFileChooser.class, null);
                return null;
            }
        });
        final File file = csv;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        List lines = waitFor(new Callable<List>() {
            public List call() throws Exception {
                return file.length() > 0 ? Files.readAllLines(file.toPath()) : null;
            }
        });
        csv.delete();
        assertEquals("Time,Open,High,Low,Close", lines.get(0));
        int decimals = cm.getFXCurrencyPair(panel.getMarketCode()).getDecimal();
        SimpleDateFormat time = new SimpleDateFormat("dd MMM yyyy HH:mm:ss.SSS", Locale.ENGLISH);
        // One header line plus one line per bar: five lines for four bars.
        assertEquals(BARS.length + 1, lines.size());
        for (int i = 0; i < FIXED; i++) {
            // Each expected row is the time in the English date format inside ="..." followed by
            // open, high, low and close rounded half-up to the pair's decimals; the double 1.0812,
            // stored as 1.08119999..., becomes 1.0812 at 4 decimals.
            String row = "=\"" + time.format(new Date(Math.round(BARS[i][0]))) + "\"";
            for (int k = 1; k < 5; k++)
                row += "," + new BigDecimal(BARS[i][k]).setScale(decimals, RoundingMode.HALF_UP);
            assertEquals(row, lines.get(i + 1));
        }
    }

    @Test
    public void chartMenuOpensABuyThatItsMarketSettleCloses() throws Exception {
        List<Window> old = showing();
        // The item is clicked through invokeLater, so the order ticket it opens does not hold this
        // thread.
        click(chartMenuItem(rs.t("Open Buy on chart"), null));
        JDialog ticket = dialog(rs.t("Market Order"), old);
        type(ticket, 0, "1");
        submit(ticket, rs.t("Market Order Reply"));
        // The new order is found as the outstanding order of the chart's market.
        final FXOrder order = waitFor(new Callable<FXOrder>() {
            public FXOrder call() {
                for (Object o : cm.getOutstandingOrderList())
                    if (((FXOrder) o).getMarketCode() == panel.getMarketCode()) return (FXOrder) o;
                return null;
            }
        });
        assertEquals(0, order.getSide());
        // the chart lists the order under its Market Settle menu
        old = showing();
        // The submenu item whose text ends with the order in parentheses settles that order.
        click(chartMenuItem(rs.t("Market Settle on chart"), "(" + order.getOrder() + ")"));
        submit(dialog(rs.t("Market Settle"), old), rs.t("Market Settle Ticket Reply"));
        // Done once no outstanding order has the settled order's id.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Object o : cm.getOutstandingOrderList())
                    if (((FXOrder) o).getID() == order.getID()) return null;
                return Boolean.TRUE;
            }
        });
    }

    @Test
    public void preferencesShowLimitOpenChecksTheChartsLimitOpenItem() throws Exception {
        // as Preferences > Chart hands its Show Limit Open / Show Limit Settle to the chart
        onEventThread(new Runnable() {
            public void run() {
                // Set on the event thread, then read back through the chart's check box items.
                panel.setShowLimitOpen(true);
                panel.setShowLimitSettle(false);
            }
        });
        assertTrue(((AbstractButton) find(panel, JCheckBoxMenuItem.class, rs.t("Show Limit Open"))).isSelected());
        assertFalse(((AbstractButton) find(panel, JCheckBoxMenuItem.class, rs.t("Show Limit Settle"))).isSelected());
        // the saved chart settings keep them in the order they are read back: open, then settle
        assertEquals("10", panel.getChartSettings().split("\\|")[5].substring(1));
    }

    /**
     * Right-clicks the middle of the chart and returns the enabled item of its menu with this
     * text or, given an end, the item of that submenu whose text ends so.
     */
    private static JMenuItem chartMenuItem(final String text, final String end) throws Exception {
        // Each poll presses the right button again at the chart's middle with the popup flag set,
        // in case the menu was not ready, and then searches every showing window.
        return waitFor(new Callable<JMenuItem>() {
            public JMenuItem call() throws Exception {
                onEventThread(new Runnable() {
                    public void run() {
                        chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                                chart.getWidth() / 2, chart.getHeight() / 2, 1, true, MouseEvent.BUTTON3));
                    }
                });
                for (Window w : Window.getWindows()) {
                    JMenuItem item = w.isShowing() ? (JMenuItem) find(w, JMenuItem.class, text) : null;
                    // Given an end, the item found by text must be a JMenu; it is replaced by its
                    // last child whose text ends so, and the check below rejects the submenu
                    // itself when no child matched.
                    if (item != null && end != null)
                        for (Component c : ((JMenu) item).getMenuComponents())
                            if (((JMenuItem) c).getText().endsWith(end)) item = (JMenuItem) c;
                    if (item != null && item.isEnabled() && (end == null || item.getText().endsWith(end))) return item;
                }
                return null;
            }
        });
    }

    /** Submits a ticket, confirms it and closes the reply. */
    private static void submit(JDialog ticket, String replyTitle) throws Exception {
        // The confirmation dialog has the ticket's title but is new since the windows were
        // recorded; the reply with the given title is closed with OK.
        List<Window> old = showing();
        press(ticket, rs.t("Submit Order"));
        press(dialog(ticket.getTitle(), old), rs.t("Order_Confirm"));
        JDialog reply = dialog(replyTitle, old);
        press(reply, rs.t("OK"));
        waitGone(reply);
    }

    /** Hands the three bars to the chart the way the market client does: a reset, then full data. */
    private static void publishBars() throws Exception {
        // BARS is transposed into five columns, time, open, high, low and close, in the order
        // ChartDataForMS takes them.
        double[][] columns = new double[5][BARS.length];
        for (int i = 0; i < BARS.length; i++)
            for (int k = 0; k < 5; k++) columns[k][i] = BARS[i][k];
        ChartDataForMS data = new ChartDataForMS("EURUSD", "EURUSD", 60, "EURUSD", columns[0], columns[1], columns[2],
                columns[3], columns[4]);
        // The call with null data comes before the one with the bars, both under the panel's
        // request id; each test publishes again, so the chart holds the four bars whatever ran
        // before.
        cm.getMarketControlManager().onChartUpdate(panel.getRequestID(), true, null);
        cm.getMarketControlManager().onChartUpdate(panel.getRequestID(), true, data);
    }

    private static void click(final AbstractButton b) {
        // invokeLater lets the caller go on while a dialog the click opens is showing.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /** The first component of this type (with this text, if given), looking into menus too. */
    private static Component find(Component c, Class type, String text) {
        // A match needs the type and, when text is given, an AbstractButton with equal text; a
        // text never matches a component that is not a button.
        if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))))
            return c;
        // A JMenu's items sit in its popup rather than among its own components, so
        // getMenuComponents is searched; the walk is depth first and the first hit wins.
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            Component f = find(child, type, text);
            if (f != null) return f;
        }
        return null;
    }

}
