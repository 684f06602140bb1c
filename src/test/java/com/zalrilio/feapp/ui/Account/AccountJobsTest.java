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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import static com.zalrilio.feapp.StandInClient.*;
import static org.junit.Assert.*;

/**
 * The account and report jobs as a user reaches them after a login, through the panels' own
 * handlers, against the stand-ins: Account Summary (with the info and status bars, the margin
 * alert config, the world clocks), Margin Withdrawal, Internal Transfer, the Account Statement of a
 * day with its print, the Statement by Date Range and the Historical Trading Log.
 */
public class AccountJobsTest extends AccountTestSupport {

    @Test
    public void accountSummaryAndBarsFollowATrade() throws Exception {
        login("account-summary", "client1", "client123");
        PanelAccountSummary summary = open("Account Summary", PanelAccountSummary.class);
        awaitRow(summary, "Balance", "100000");
        awaitRow(summary, "Necessary Margin", "0");
        trade(7, 0, "2");
        // 2 lots at the EURUSD day margin of 1000 a lot
        awaitRow(summary, "Necessary Margin", "2000");
        // Both identities hold whatever the floating P/L is at that moment, so the test checks
        // them and not fixed numbers.
        BigDecimal effective = (BigDecimal) row(summary, "Effective Margin");
        // Variation margin is effective margin less necessary margin, for example 100,000 + 0
        // floating - 2,000 = 98,000.
        assertEquals(0, effective.subtract(new BigDecimal("2000")).compareTo((BigDecimal) row(summary, "Variation Margin")));
        // Effective margin is the balance plus the floating P/L of the open position.
        assertEquals(0, new BigDecimal("100000").add((BigDecimal) row(summary, "Floating P/L")).compareTo(effective));
        String shown = text(client.app.getStatusBar());
        // The status bar shows the balance as a dollar amount with thousands separators and two
        // decimals.
        assertTrue(shown, shown.contains(client.rs.t("Balance") + ": $100,000.00"));
        assertTrue(shown, shown.contains(client.rs.t("Current Margin Percentage") + ": "));
        shown = text(client.app.getInfobar());
        // The info bar has its own necessary margin field, formatted the same way as the status
        // bar.
        assertTrue(shown, shown.contains(client.rs.t("Necessary Margin")) && shown.contains(": $2,000.00"));
    }

    @Test
    public void worldClocksPopUpFromTheServerTime() throws Exception {
        login("account-clocks", "client1", "client123");
        // The label is reached through a private field, because the double click is sent straight
        // to its listeners.
        final JLabel serverTime = (JLabel) field(client.app.getStatusBar(), "serverTimeLabel");
        onEventThread(new Runnable() {
            public void run() {
                for (MouseListener l : serverTime.getMouseListeners())
                    l.mouseClicked(new MouseEvent(serverTime, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
            }
        });
        PanelClocks clocks = (PanelClocks) field(client.app.getStatusBar(), "worldClocksPanel");
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // null means not yet shown, so the wait continues until the clocks panel is on
                // screen.
                return clocks.isShowing() ? Boolean.TRUE : null;
            }
        }));
    }

    @Test
    public void marginAlertConfigKeepsTodayForTheTickedLevel() throws Exception {
        login("account-alert", "client1", "client123");
        final PanelAccountSummary summary = open("Account Summary", PanelAccountSummary.class);
        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                summary.btnMarginAlertConfig_actionPerformed(null);
            }
        });
        // old holds the windows that were open before the handler ran, so the dialog found is the
        // one it opened.
        JDialog config = dialog(client.rs.t("Margin Alert Config"), old);
        final List<JCheckBox> boxes = new ArrayList<JCheckBox>();
        for (Component c : components(config))
            if (c instanceof JCheckBox) boxes.add((JCheckBox) c);
        // The dialog shows one box for each of the three alert levels.
        assertEquals(3, boxes.size());
        onEventThread(new Runnable() {
            public void run() {
                // Index 1 ticks the second level only.
                boxes.get(1).setSelected(true);
            }
        });
        press(config, client.rs.t("OK"));
        waitGone(config);
        String today = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
        // The first level was left unticked, so its timestamp stays empty.
        assertEquals("", cm.getnMCAlertTS1());
        assertEquals(today, cm.getnMCAlertTS2());
        // The same date is also saved in the user configuration, under a key that holds the level
        // number and the account code.
        assertEquals(today, client.app.getUserConfigHandler().getProperty("MARGIN_CALL_ALERT2_TIMESTAMP-C001", ""));
    }

    @Test
    public void withdrawalIsBookedAndShownInTheSummary() throws Exception {
        login("account-withdraw", "client1", "client123");
        PanelAccountSummary summary = open("Account Summary", PanelAccountSummary.class);
        awaitRow(summary, "Margin Withdrawal", "0");
        // The amount is entered with a thousands separator, and the form takes it as 1000.
        JDialog form = withdrawalForm(summary, "1,000");
        List<Window> old = showing();
        press(form, client.rs.t("Submit"));
        // The first dialog asks for confirmation and quotes the account, the action and the
        // formatted amount.
        String confirm = answer(client.rs.t("Margin Withdrawal"), old, client.rs.t("OK"));
        assertTrue(confirm, confirm.contains("<C001 " + client.rs.t("Withdraw") + " $1,000.00>"));
        // A second dialog with the same title reports the result and is closed here.
        String result = answer(client.rs.t("Margin Withdrawal"), old, client.rs.t("Close"));
        assertTrue(result, result.contains(client.rs.t("Success")));
        awaitRow(summary, "Margin Withdrawal", "1000");
        // 100,000 - 1,000 withdrawn = 99,000.
        awaitRow(summary, "Balance", "99000");
    }

    @Test
    public void internalTransferMovesFundsToTheLinkedAccount() throws Exception {
        // This login holds linked accounts and turns the internal transfer option on, without
        // which the form offers no box.
        login("account-transfer", "multi1", "multi123", "isEnableInternalTransfer=true");
        PanelAccountSummary summary = open("Account Summary", PanelAccountSummary.class);
        awaitRow(summary, "Balance", "40000");
        final JDialog form = withdrawalForm(summary, "500");
        JCheckBox transfer = null;
        for (Component c : components(form))
            if (c instanceof JCheckBox) transfer = (JCheckBox) c;
        assertNotNull("no linked account offered", transfer);
        final JCheckBox box = transfer;
        onEventThread(new Runnable() {
            public void run() {
                box.doClick();
            }
        });
        // The box's text is also the title of the confirm and result dialogs of the transfer.
        String title = box.getText();
        List<Window> old = showing();
        press(form, client.rs.t("Submit"));
        answer(title, old, client.rs.t("OK"));
        String result = answer(title, old, client.rs.t("Close"));
        assertTrue(result, result.contains(client.rs.t("Success")));
        // 40,000 - 500 transferred = 39,500.
        awaitRow(summary, "Balance", "39500");
    }

    @Test
    public void statementOfTheDayListsOrdersAndPrints() throws Exception {
        login("account-statement", "client1", "client123");
        final PanelAccountSummary summary = open("Account Summary", PanelAccountSummary.class);
        trade(7, 0, "2");
        trade(8, 1, "1");
        // Settling 1 of the 2 lots of the first trade leaves two open orders and one liquidation
        // for the statement.
        settle(orderID(7), 7, "1");
        // This waits for the summary to reflect the trades before the statement is opened.
        awaitRow(summary, "Necessary Margin", "2000");
        later(new Runnable() {
            public void run() {
                summary.btnPrint_actionPerformed(null);
            }
        });
        // The statement opens as an internal frame, so the frame manager's workers are searched
        // until one holds that panel.
        final PanelPrintableAccountStatement statement = waitFor(new Callable<PanelPrintableAccountStatement>() {
            public PanelPrintableAccountStatement call() {
                for (Object w : client.app.getInternalFrameManager().getWorkerList())
                    if (((InternalFrameWorker) w).getPanelMain() instanceof PanelPrintableAccountStatement)
                        return (PanelPrintableAccountStatement) ((InternalFrameWorker) w).getPanelMain();
                return null;
            }
        });
        final TableModel2DArray outstanding = (TableModel2DArray) field(statement, "outstandingModel");
        final TableModel2DArray liquidation = (TableModel2DArray) field(statement, "liquidationModel");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends once the two open orders and the one partial settle are listed.
                return outstanding.getRowCount() == 2 && liquidation.getRowCount() == 1 ? Boolean.TRUE : null;
            }
        });
        String shown = text(statement);
        assertTrue(shown, shown.contains("C001") && shown.contains(client.rs.t("Balance") + ": "));
        // the print of the statement, drawn on an image in place of a printer
        PrintableStatement printable = new PrintableStatement(client.rs.t("Account Statement"), "", "C001",
                cm.getBranchCompanyName(), "", outstanding, liquidation, null, (ArrayList) field(statement, "summaryItems"), cm);
        final AccountStatementPainter painter = new AccountStatementPainter(client.rs, printable);
        final PageFormat page = new PageFormat();
        // init works out the page count for this page format, and a short statement fits on one
        // page.
        painter.init(page);
        assertEquals(1, painter.getTotalPageCount());
        final BufferedImage image = new BufferedImage((int) page.getWidth(), (int) page.getHeight(), BufferedImage.TYPE_INT_RGB);
        // The array carries the two return codes out of the anonymous Runnable.
        final int[] result = new int[2];
        onEventThread(new Runnable() {
            public void run() {
                try {
                    result[0] = painter.print(image.getGraphics(), page, 0);
                    result[1] = painter.print(image.getGraphics(), page, 1);
                } catch (Exception e) {
                    // print throws checked exceptions, which the Runnable cannot declare, so they
                    // are wrapped.
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals(Printable.PAGE_EXISTS, result[0]);
        // Asking for the page after the last must give NO_SUCH_PAGE.
        assertEquals(Printable.NO_SUCH_PAGE, result[1]);
    }

    @Test
    public void statementByDateRangeShowsTheRangeAndItsSummary() throws Exception {
        login("account-range", "client1", "client123");
        final PanelAccountSummary summary = open("Account Summary", PanelAccountSummary.class);
        trade(9, 0, "1");
        // a daily limit open far off the market, and a limit settle of the GBPUSD buy that is cancelled
        String code = cm.getUserCode();
        // The command names product 7 and side 0 (the EURUSD buy of the other tests), 2 lots and a
        // limit price of 0.5.
        send("spLimitOpenOrderSetWithSLTP", null, code, cm.getBranchCode(), 7, 0, new BigDecimal(2), 3, new BigDecimal("0.5"),
                null, null, null, null, null, null, null, null);
        // The settle order is tied to the GBPUSD order's ID, and the result set returns the new
        // order's nID.
        FXResultSet set = (FXResultSet) send("spLimitStopOrderSet", orderID(9), null, code, cm.getBranchCode(), 9, 0, BigDecimal.ONE, 3,
                new BigDecimal("9"), null);
        set.next();
        // The cancel returns 1 here.
        assertEquals(1, send("spLimitStopOrderCancel", orderID(9), set.getLong("nID"), code, cm.getBranchCode()));
        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                summary.btnMonthlyStatementIcon_actionPerformed(null);
            }
        });
        JDialog select = dialog(client.rs.t("Show Statement by Date Range"), old);
        // Retrieve is pressed on the default range the dialog offers.
        press(select, client.rs.t("Retrieve"));
        waitGone(select);
        final PanelPrintableAccountStatementMonthly range = waitFor(new Callable<PanelPrintableAccountStatementMonthly>() {
            public PanelPrintableAccountStatementMonthly call() {
                for (Object w : client.app.getInternalFrameManager().getWorkerList())
                    if (((InternalFrameWorker) w).getPanelMain() instanceof PanelPrintableAccountStatementMonthly)
                        return (PanelPrintableAccountStatementMonthly) ((InternalFrameWorker) w).getPanelMain();
                return null;
            }
        });
        final TableModel outstanding = (TableModel) field(range, "outstandingOrderModel");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // field can throw, which is why this call() declares Exception; summaryRows is
                // null until the range has loaded.
                return outstanding.getRowCount() == 1 && field(range, "summaryRows") != null ? Boolean.TRUE : null;
            }
        });
        int curr = -1;
        for (int j = 0; j < outstanding.getColumnCount(); j++)
            if (client.rs.t("Curr.").equals(outstanding.getColumnName(j))) curr = j;
        // Only the GBPUSD buy is still open, because nothing settled it.
        assertEquals("GBPUSD", outstanding.getValueAt(0, curr));
        String shown = text(range);
        assertTrue(shown, shown.contains(client.rs.t("Balance") + ": ") && shown.contains(client.rs.t("Margin Percentage") + ": "));
        assertEquals("EURUSD Buy 2 Limit Daily Effective Limit Order",
                cells((TableModel) field(range, "limitOpenModel"), "Product", "B/S", "Size", "Type", "Status"));
        String settled = cells((TableModel) field(range, "limitSettleModel"), "Product", "B/S", "Size", "To Settle", "Status");
        int order = ((FXOrder) cm.getOutstandingOrderList().get(0)).getTicket();
        // The settle of a buy is a sell; it names the order's ticket and ends with its cancelled
        // status.
        assertTrue(settled, settled.startsWith("GBPUSD Sell 1 ") && settled.contains(" #" + order + " ") && settled.endsWith(" X 1 Cancelled"));
    }

    /** A command of the client's session and agent flag with its other parameters. */
    Object send(String name, java.io.Serializable... params) throws Exception {
        // The session ID and the 0 flag always come first, followed by the caller's parameters in
        // order.
        RequestCmd cmd = new RequestCmd(name, 2);
        cmd.append(cm.getSessionID());
        cmd.append(0);
        for (java.io.Serializable p : params) cmd.append(p);
        // The reply is returned untyped, so callers cast it to what the command returns, such as
        // an FXResultSet or a count.
        return cm.sendRequestReply(cmd);
    }

    /** The cells of the only row of a table under the columns named, translated, as one text. */
    String cells(TableModel m, String... names) {
        StringBuilder text = new StringBuilder();
        // The text follows the order of the names given, not the order of the table's columns, and
        // names with no matching column are skipped.
        for (String name : names)
            for (int j = 0; j < m.getColumnCount(); j++)
                if (client.rs.t(name).equals(m.getColumnName(j))) text.append(text.length() == 0 ? "" : " ").append(m.getValueAt(0, j));
        return text.toString();
    }

    @Test
    public void historicalTradingLogListsTheTradesOfTheRange() throws Exception {
        login("account-log", "client1", "client123");
        trade(7, 0, "2");
        settle(orderID(7), 7, "1");
        final PanelHistoricalTradingLog log = open("Historical Trading Log", PanelHistoricalTradingLog.class);
        later(new Runnable() {
            public void run() {
                log.btnRefresh_actionPerformed(null);
            }
        });
        // Open and settle trades appear in separate rows, so the one trade and its partial settle
        // make 2 rows.
        final TableModel m = table(log);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return m.getRowCount() == 2 ? Boolean.TRUE : null;
            }
        });
        int type = -1;
        for (int j = 0; j < m.getColumnCount(); j++)
            if (client.rs.t("Type").equals(m.getColumnName(j))) type = j;
        // The open row comes first and its settle follows.
        assertEquals(client.rs.t("Open"), m.getValueAt(0, type));
        assertEquals(client.rs.t("Settle"), m.getValueAt(1, type));
    }
}
