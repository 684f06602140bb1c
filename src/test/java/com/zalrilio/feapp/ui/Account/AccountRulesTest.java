/*
 * Tests for the rules behind the account jobs: margin alert levels, how a withdrawal amount is
 * checked, how the totals of a range statement add up, and which date ranges are refused. Each
 * test logs in and books trades through the shared support helpers. It then drives the panels'
 * handlers and dialogs and reads either the values shown or the panels' private models.
 */
package com.zalrilio.feapp.ui.Account;

import com.zalrilio.feapp.ui.MarketOrder.PanelHistoricalTradingLog;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.jCalendar.calendar.JDayChooser;
import org.junit.Test;

import java.awt.Component;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.table.TableModel;

import static com.zalrilio.feapp.StandInClient.*;
import static org.junit.Assert.*;

/**
 * The rules the account jobs rest on: the margin level and its alert levels, the limits of a
 * withdrawal, the totals of a statement and the checks of a date range.
 */
public class AccountRulesTest extends AccountTestSupport {

    @Test
    public void marginLevelUnderTheFirstAlertLevelRaisesItUntilSilencedForToday() throws Exception {
        // alert levels 50 / 30 / 20 %; 75,000 against 160 lots at 1,000 is about 46 %
        login("rules-alert", "client3", "client345");
        // The lots are booked in two trades of 80, together 160 lots.
        trade(7, 0, "80");
        trade(7, 0, "80");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Level 1 is the first alert level, under 50 % margin.
                return cm.getCurrentMarginAlertLevel() == 1 ? Boolean.TRUE : null;
            }
        });
        // the alert pops the Account Summary up, its margin row in the level's colour
        final PanelAccountSummary summary = waitFor(new Callable<PanelAccountSummary>() {
            public PanelAccountSummary call() {
                for (Object w : client.app.getInternalFrameManager().getWorkerList())
                    if (((InternalFrameWorker) w).getPanelMain() instanceof PanelAccountSummary)
                        return (PanelAccountSummary) ((InternalFrameWorker) w).getPanelMain();
                return null;
            }
        });
        // The row reads N/A until the margin percentage has been worked out, so the wait skips
        // that text.
        String level = (String) waitFor(new Callable<Object>() {
            public Object call() throws Exception {
                Object v = row(summary, "Current Margin Percentage");
                return v != null && !client.rs.t("N/A").equals(v) ? v : null;
            }
        });
        // The shown text, for example "46 %", loses its sign and separators before parsing.
        int percent = Integer.parseInt(level.replace("%", "").replace(",", "").trim());
        assertTrue(level, percent < 50 && percent >= 30);
        // The colour is read from column 1 of the margin percentage row, whose index the panel
        // keeps in a field.
        assertEquals(new java.awt.Color(220, 90, 220), summary.getForeground((Integer) field(summary, "currentMarginPercentageRow"), 1));

        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                summary.btnMarginAlertConfig_actionPerformed(null);
            }
        });
        JDialog config = dialog(client.rs.t("Margin Alert Config"), old);
        for (Component c : components(config))
            if (c instanceof JCheckBox && ((JCheckBox) c).getText().contains("50%")) press(config, ((JCheckBox) c).getText());
        press(config, client.rs.t("OK"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Once the level that was reached is silenced, the current alert level falls back
                // to 0.
                return cm.getCurrentMarginAlertLevel() == 0 ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void withdrawalOutsideItsLimitsGetsTheCodesOwnMessage() throws Exception {
        login("rules-withdraw", "client1", "client123");
        PanelAccountSummary summary = open("Account Summary", PanelAccountSummary.class);
        awaitRow(summary, "Balance", "100000");
        // The minimum message is built from the translated text and an amount of 100, formatted
        // the same way as the form.
        String min = client.rs.t("Val_Amount_Must_Greater_Min", "$" + Helper.format("", new BigDecimal("100")));
        // Each case pairs an input with the error text expected: blank or non-numeric input,
        // amounts under 100, three decimals, and more than the variation margin, which is 100,000
        // with no positions.
        String[][] cases = {
            {"", client.rs.t("Val_Invalid_Amount_Enter_Again")},
            {"12a", client.rs.t("Val_Invalid_Amount_Enter_Again")},
            {"0", min},
            {"99.99", min},
            {"100.001", client.rs.t("Invalid decimal number")},
            {"100,000.01", client.rs.t("Val_Withdrawal_Greater_Than_VM")},
        };
        for (String[] c : cases) {
            // Each case uses a fresh form, which is cancelled after its error so the next case
            // starts clean.
            JDialog form = withdrawalForm(summary, c[0]);
            List<Window> old = showing();
            press(form, client.rs.t("Submit"));
            String shown = dismiss(client.rs.t("Error"), old);
            assertTrue("'" + c[0] + "': " + shown, shown.contains(c[1]));
            press(form, client.rs.t("Cancel"));
            waitGone(form);
        }
        // None of the amounts that were refused was booked.
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) row(summary, "Margin Withdrawal")));
    }

    @Test
    public void statementOfARangeAddsUpItsRows() throws Exception {
        login("rules-totals", "client1", "client123");
        final PanelAccountSummary summary = open("Account Summary", PanelAccountSummary.class);
        trade(7, 0, "2");
        trade(8, 1, "3");
        settle(orderID(7), 7, "1");
        settle(orderID(8), 8, "2");
        awaitRow(summary, "Necessary Margin", "2000");
        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                summary.btnMonthlyStatementIcon_actionPerformed(null);
            }
        });
        JDialog select = dialog(client.rs.t("Show Statement by Date Range"), old);
        press(select, client.rs.t("Retrieve"));
        // summaryRows can be empty before the range is loaded, so only a panel with rows is taken.
        final PanelPrintableAccountStatementMonthly range = waitFor(new Callable<PanelPrintableAccountStatementMonthly>() {
            public PanelPrintableAccountStatementMonthly call() throws Exception {
                for (Object w : client.app.getInternalFrameManager().getWorkerList())
                    if (((InternalFrameWorker) w).getPanelMain() instanceof PanelPrintableAccountStatementMonthly
                            && !((List) field(((InternalFrameWorker) w).getPanelMain(), "summaryRows")).isEmpty())
                        return (PanelPrintableAccountStatementMonthly) ((InternalFrameWorker) w).getPanelMain();
                return null;
            }
        });
        Map<String, BigDecimal> sum = new HashMap<String, BigDecimal>();
        for (Object r : (List) field(range, "summaryRows")) {
            Object[] item = (Object[]) r;
            // Each summary item is a label and a value; the label's ": " is removed, and items
            // that are not amounts are skipped.
            if (item[1] instanceof BigDecimal) sum.put(item[0].toString().replace(": ", ""), (BigDecimal) item[1]);
        }
        // The P/L of the settled orders adds up to the summary's Profit/Loss, and the floating P/L
        // column adds up to Floating P/L.
        assertEquals(0, column((TableModel) field(range, "settledOrderModel"), "P/L").compareTo(sum.get(client.rs.t("Profit/Loss"))));
        assertEquals(0, column((TableModel) field(range, "outstandingOrderModel"), "Floating P/L").compareTo(sum.get(client.rs.t("Floating P/L"))));
        // The balance is rebuilt as previous balance plus deposits, minus withdrawals, plus P/L,
        // commission and adjustment.
        BigDecimal balance = sum.get(client.rs.t("Previous Balance")).add(sum.get(client.rs.t("Margin Deposit")))
                .subtract(sum.get(client.rs.t("Margin Withdrawal"))).add(sum.get(client.rs.t("Profit/Loss")))
                .add(sum.get(client.rs.t("Commission"))).add(sum.get(client.rs.t("Adjustment")));
        // The interest and necessary margin labels come from the panel's own fields, and interest
        // counts only when it is listed.
        if (sum.containsKey(field(range, "interestLabel"))) balance = balance.add(sum.get(field(range, "interestLabel")));
        assertEquals(0, balance.compareTo(sum.get(client.rs.t("Balance"))));
        BigDecimal effective = balance.add(sum.get(client.rs.t("Floating P/L")));
        assertEquals(0, effective.compareTo(sum.get(client.rs.t("Effective Margin"))));
        assertEquals(0, effective.subtract(sum.get(field(range, "necessaryMarginLabel"))).compareTo(sum.get(client.rs.t("Variation Margin"))));
    }

    /**
     * Sums every row of each column whose translated header matches; it gives 0 when no column
     * matches, and it casts each cell to BigDecimal.
     */
    BigDecimal column(TableModel m, String name) {
        BigDecimal total = BigDecimal.ZERO;
        for (int j = 0; j < m.getColumnCount(); j++)
            if (client.rs.t(name).equals(m.getColumnName(j)))
                for (int i = 0; i < m.getRowCount(); i++) total = total.add((BigDecimal) m.getValueAt(i, j));
        return total;
    }

    /** Picks a day of the month shown in the calendar a date button opens. */
    void pick(final AbstractButton dateButton, int day) throws Exception {
        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                dateButton.doClick();
            }
        });
        // The date button opens a calendar dialog, which is found among the windows opened since
        // old.
        JDialog calendar = dialog(client.rs.t("Calendar"), old);
        JDayChooser days = null;
        for (Component c : components(calendar))
            if (c instanceof JDayChooser) days = (JDayChooser) c;
        for (Component c : days.getComponents())
            if (c instanceof JButton && c.isVisible() && String.valueOf(day).equals(((JButton) c).getText())) press(days, ((JButton) c).getText());
        waitGone(calendar);
    }

    @Test
    public void dateRangesEndingBeforeTheyStartOrAfterTodayAreRefused() throws Exception {
        login("rules-dates", "client1", "client123");
        final PanelAccountSummary summary = open("Account Summary", PanelAccountSummary.class);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int last = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        // Day 2 must not lie after today, or the first check would hit the future-date error
        // instead of the range error.
        org.junit.Assume.assumeTrue(today >= 2);

        // Statement by Date Range
        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                summary.btnMonthlyStatementIcon_actionPerformed(null);
            }
        });
        JDialog select = dialog(client.rs.t("Show Statement by Date Range"), old);
        Object dates = null;
        for (Component c : components(select))
            if (c instanceof PanelPrintableAccountStatementMonthlyDateSelect) dates = c;
        AbstractButton from = (AbstractButton) field(dates, "dateFromButton");
        AbstractButton to = (AbstractButton) field(dates, "dateToButton");
        // For example, on the 15th a range from the 2nd to the 1st ends before it starts and is
        // refused.
        pick(from, 2);
        pick(to, 1);
        old = showing();
        press(select, client.rs.t("Retrieve"));
        assertTrue(dismiss(client.rs.t("Error"), old).contains(client.rs.t("Val_Date_Range")));
        // On the last day of the month no later day can be picked, so the future-date check is
        // skipped.
        if (today < last) {
            pick(from, last);
            pick(to, last);
            old = showing();
            press(select, client.rs.t("Retrieve"));
            assertTrue(dismiss(client.rs.t("Error"), old).contains(client.rs.t("Err_Date_Exceeds_Today")));
        }
        select.dispose();

        // Historical Trading Log
        PanelHistoricalTradingLog log = open("Historical Trading Log", PanelHistoricalTradingLog.class);
        pick((AbstractButton) field(log, "fromDateButton"), 2);
        // In the log the error appears as soon as the end date is picked, so old is taken before
        // that pick.
        old = showing();
        pick((AbstractButton) field(log, "toDateButton"), 1);
        assertTrue(dismiss(client.rs.t("Error"), old).contains(client.rs.t("Val_Date_Range")));

        // Account Summary of a day after today
        if (today < last) {
            JButton dateButton = (JButton) field(summary, "dateButton");
            old = showing();
            // Picking a later day for the summary is refused at once with the future-date error.
            pick(dateButton, last);
            assertTrue(dismiss(client.rs.t("Error"), old).contains(client.rs.t("Err_Date_Exceeds_Today")));
        }
    }
}
