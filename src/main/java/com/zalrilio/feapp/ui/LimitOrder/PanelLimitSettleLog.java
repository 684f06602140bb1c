/*
 * Shows the limit and stop order history for a date range as a table whose columns follow a
 * TableConfig. The constructor sets a default period and builds the widgets. init must then be
 * called with the ControlManager: it builds the translated column lists, loads the first data and
 * registers for order list changes. loadData asks a LogRetrieveWorker for history records, turns
 * each record into a map keyed by translated column names and copies the values into the visible
 * column order. The records themselves go to the table model, so the renderer can ask whether a
 * row is a buy. The date buttons open calendar dialogs, and the day chosen in them is handled by
 * onDayChange, which recomputes both ends of the period and reloads.
 */
package com.zalrilio.feapp.ui.LimitOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.RequestWorker.LogRetrieveWorker;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.FastArrayList;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.JCalendarListener;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.jCalendar.calendar.JCalendar;
import com.zalrilio.model.FXLimitSettle;
import com.zalrilio.model.FXLogin;
import com.zalrilio.model.FXRecord;
import com.zalrilio.model.FXResultSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Acts as the JCalendarListener for both day choosers, so onDayChange must tell from
 * fromDateSelected which dialog raised the event.
 */
public class PanelLimitSettleLog extends JPanel implements IFXPanel, JCalendarListener {

    private static Logger logger = Logger.getLogger("Panel Limit Settle Log");
    /**
     * Translated names of every selectable column, filled in init; each entry must equal a key
     * that loadData puts in the row map, or that cell stays null.
     */
    public String[] allColumnName;
    /**
     * Holds the same names in the same order as allColumnName, and is handed to TableConfig as the
     * simple mode list.
     */
    public String[] simpleColumnName;
    private ControlManager controlManager;
    /**
     * True while the from calendar dialog is the open one, so onDayChange knows which chooser to
     * read and which period rule to apply.
     */
    private boolean fromDateSelected;
    private TableConfig tableConfig;
    /**
     * fromCalendar and toCalendar are always replaced as a pair, taken from one Helper period
     * lookup.
     */
    private Calendar fromCalendar;
    private Calendar toCalendar;
    /**
     * Set for the duration of loadData; a call that arrives while it is true returns at once
     * without loading.
     */
    private boolean loading;
    private String description;
    private RS resources;
    // the table component
    private TableModel2DArray tableModel;
    private JScrollPane scrollPane;
    private JTable table;
    private JPanel datePanel;
    private JLabel fromLabel;
    private IFXJButton fromButton;
    private JCalendar fromChooser;
    private JLabel toLabel;
    private IFXJButton toButton;
    private JCalendar toChooser;
    private JLabel maxRecordsLabel;
    private IFXJButton refreshButton;
    /**
     * The calendar dialog now open, shared by both date buttons and disposed in onDayChange.
     */
    private JDialog dialog;
    /**
     * Read in init; when true, the activated time and barrier columns are added both to the column
     * lists and to every row map, keeping the two in step.
     */
    private boolean timeOrderEnabled;

    /**
     * Defaults the range to the period that contains today, with element 0 of the Helper result as
     * the start and element 1 as the end. Any exception is only logged, so the panel may be left
     * partly built.
     */
    public PanelLimitSettleLog(RS resources) {
        try {
            this.resources = resources;
            fromDateSelected = false;
            loading = false;
            tableConfig = new TableConfig("Limit Settle Log");
            // The calendars must be set before initComponents, because it formats them into the
            // button labels.
            fromCalendar = (Calendar) Helper.getPeriodByStartDay(new Date()).get(0);
            toCalendar = (Calendar) Helper.getPeriodByStartDay(new Date()).get(1);
            loading = false;

            this.initComponents();

            // The choosers exist only after initComponents has run, so they can receive the
            // calendars only at this point.
            fromChooser.setCalendar(fromCalendar);
            toChooser.setCalendar(toCalendar);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in constructor", ex);
        }
    }

    /**
     * Builds the table, the date bar and the button listeners. It relies on resources,
     * fromCalendar and toCalendar already being set.
     */
    final void initComponents() throws Exception {
        tableModel = new TableModel2DArray();
        scrollPane = new JScrollPane();
        // Each cell is passed through Helper.prepareRenderer together with the result of isBuyRow
        // for its row.
        table = new JTable(tableModel) {

            public final Component prepareRenderer(TableCellRenderer renderer, int row, int column) {

                return Helper.prepareRenderer(column, super.prepareRenderer(renderer, row, column),
                        null, PanelLimitSettleLog.this.isBuyRow(row));
            }
        };
        ((DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        datePanel = new JPanel();
        fromLabel = new JLabel(resources.t("From"));
        fromButton = new IFXJButton();
        fromChooser = new JCalendar();
        toLabel = new JLabel(resources.t("To"));
        toButton = new IFXJButton();
        toChooser = new JCalendar();
        maxRecordsLabel = new JLabel("(" + resources.t("Maximum records") + ")");
        refreshButton = new IFXJButton(resources.t("Refresh"));

        Helper.setTableReorderingAllowed(table, false);

        this.setLayout(new BorderLayout());

        scrollPane.getViewport().add(table, null);
        this.add(scrollPane, BorderLayout.CENTER);

        this.add(datePanel, BorderLayout.NORTH);

        datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
        datePanel.add(Box.createRigidArea(new Dimension(15, 0)));
        // With language code ja each date button comes before its label; for every other language
        // the label comes first. Both branches set the same button texts.
        if (resources.getLangCode().equals("ja")) {
            fromButton.setText(Helper.getFormatDate(fromCalendar.getTime()));
            datePanel.add(fromButton);
            datePanel.add(fromLabel);
            datePanel.add(Box.createRigidArea(new Dimension(15, 0)));
            toButton.setText(Helper.getFormatDate(toCalendar.getTime()));
            datePanel.add(toButton);
            datePanel.add(toLabel);
        } else {
            datePanel.add(fromLabel);
            fromButton.setText(Helper.getFormatDate(fromCalendar.getTime()));
            datePanel.add(fromButton);
            datePanel.add(Box.createRigidArea(new Dimension(15, 0)));
            datePanel.add(toLabel);
            toButton.setText(Helper.getFormatDate(toCalendar.getTime()));
            datePanel.add(toButton);
        }
        datePanel.add(Box.createRigidArea(new Dimension(10, 0)));

        // The from and to buttons open calendar dialogs, and refresh reloads the current range.
        fromButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnDateFrom_actionPerformed(evt);
            }
        });

        toButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnDateTo_actionPerformed(evt);
            }
        });
        refreshButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnRefresh_actionPerformed(evt);
            }
        });
    }

    /**
     * Must run after init, since controlManager, the column lists and tableConfig are set there.
     * With no activated client it shows an empty table; when the history request fails or returns
     * null, it leaves the table unchanged. The finally block clears loading on every exit path.
     */
    private void loadData() throws Exception {

        if (loading) {
            return;
        }
        loading = true;
        try {
            FXResultSet histResult = null;
            LogRetrieveWorker logWorker = new LogRetrieveWorker(controlManager);
            // hmNumberPair records the tickets already seen in this load, so that later records of
            // the same ticket become continuation rows. hmExecuteSize records the tickets that
            // already produced a status row.
            HashMap hmNumberPair = new HashMap();
            HashMap hmExecuteSize = new HashMap();
            // With no activated clients, no request is made and the table is set to zero rows of
            // its current width.
            if (controlManager.getActivatedClientList().size() == 0) {
                Object[][] data = new Object[0][tableModel.getColumnCount()];
                tableModel.setData(data, null);
                return;
            }

            try {
                // A failed request is only logged and leaves histResult null, which the check
                // below handles.
                histResult = logWorker.retrieveLimitStopOrderHistory(controlManager.getSessionID(),
                        controlManager.isAgent(),
                        Helper.getServerFormatDate(fromCalendar.getTime()),
                        Helper.getServerFormatDate(toCalendar.getTime()));
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception in refresh - logWorker.retrieveLimitStopOrderHistory", e);
            }
            if (histResult == null) {
                logger.warning("limit Settle log retrieve null history");
                return;
            }
            // One array row is allocated per record. The width is the model's current column
            // count, which the visible column walk below fills from index 0.
            Object[][] data = new Object[histResult.size()][tableModel.getColumnCount()];
            int rowIdx = 0;
            Object lastTicketNo = null;
            String lastToSettle = "";
            // Consumes the cursor to the end. Entry i lines up with array row i when all records
            // of each ticket come one after another; for example, tickets A, A, B give A's two
            // dates and then B's one.
            ArrayList amendDateSequence = getAmendDateSequence(histResult);
            // The flag is true only at the first loop test. There, next() fails at the end left by
            // the date pass and first() moves to record one. At the real end, first() is called
            // again, but the false flag ends the loop.
            boolean firstStepDone = true;
            // the date sequence pass leaves the cursor at the end, so rewind once
            while (histResult.next() || (histResult.first() && firstStepDone)) {
                firstStepDone = false;
                try {
                    boolean pairNumberMatch = false;
                    // The first record of a ticket opens it; any later record with the same ticket
                    // number is a continuation row and gets blank account, ticket and side cells.
                    Object nTicketNumber = histResult.get("nTicket");
                    if (hmNumberPair.containsKey(nTicketNumber)) {
                        pairNumberMatch = true;
                    } else {
                        hmNumberPair.put(nTicketNumber, histResult.get("nLimitStopID"));
                    }
                    // nDecimal is the scale for every price below; for example, with 3 a price of
                    // 1.23456 is shown as 1.235 under half up rounding.
                    int decimal = Integer.parseInt(histResult.get("nDecimal").toString());
                    HashMap row = new HashMap();
                    Date orderDate = (Date) histResult.get("dtOutstandingTrade");
                    String strOrderDate = Helper.getServerFormatDateSTZ(orderDate);
                    String nOrder = "#" + (histResult.get("nOrder") == null ? "" : histResult.get("nOrder"));
                    // Joins the order date, "#" with the order number (a bare "#" when it is
                    // null), the scaled price, and "X" followed by the order size. The size is
                    // added only when nSize is non-null. For example, price 1.5 at scale 2 with
                    // order number 7 and order size 1000 gives "... #7 1.50X1000".
                    String toSettle = strOrderDate + " " + nOrder + " " + ((BigDecimal) histResult.get("numPrice")).setScale(decimal, BigDecimal.ROUND_HALF_UP) + "X" + (histResult.get("nSize") == null ? "" : histResult.get("nOrderSize").toString());

                    row.put(resources.t("Account No."), pairNumberMatch ? "" : histResult.get("sClientCode"));
                    row.put(resources.t("Ticket No."), pairNumberMatch ? "" : histResult.get("nTicket"));
                    // The date is taken from the ticket-grouped list by array row position, not
                    // read from the current record.
                    row.put(resources.t("Create Date") + "/" + resources.t("Last Modified"), amendDateSequence.get(rowIdx));
                    // Continuation rows whose nChangeID is not 9999 show the literal N/A. Other
                    // rows show the formatted execute time, or the translated N/A when there is
                    // none.
                    row.put(resources.t("Execute Date"), (pairNumberMatch && histResult.getInt("nChangeID") != 9999 ? "N/A" : (histResult.get("dtExecuteTrade") == null ? resources.t("N/A") : Helper.getFormatDateAndTime((Date) histResult.get("dtExecuteTrade")))));

                    row.put(resources.t("Curr."), histResult.get("sDescription") == null ? "" : histResult.get("sDescription"));
                    String nSide = histResult.get("nSide").toString();
                    row.put(resources.t("B/S"), (pairNumberMatch) ? "" : (nSide.equals("1") ? resources.t("Buy") : resources.t("Sell")));
                    row.put(resources.t("Size"), histResult.get("nOrgOrderSize"));
                    // A null filled or remaining size is shown as N/A rather than left blank.
                    row.put(resources.t("Filled Size"), (histResult.isNull("nSize") ? "N/A" : histResult.get("nSize")));
                    row.put(resources.t("Remain Size"), (histResult.isNull("nRemainOrderSize")) ? "N/A" : histResult.get("nRemainOrderSize"));

                    row.put(resources.t("Limit Price"), histResult.get("numLimitPrice") == null ? "" : ((BigDecimal) histResult.get("numLimitPrice")).setScale(decimal, BigDecimal.ROUND_HALF_UP).toString());
                    row.put(resources.t("Stop Price"), histResult.get("numStopPrice") == null ? "" : ((BigDecimal) histResult.get("numStopPrice")).setScale(decimal, BigDecimal.ROUND_HALF_UP).toString());
                    // These keys are present only when time orders are enabled, which matches the
                    // columns added in init.
                    if (timeOrderEnabled) {
                        row.put(resources.t("Activated Time"),
                                Helper.getFormatDateAndTime(histResult.getTimestamp("dtActivated")));
                        row.put(resources.t("Upper Barrier"),
                                Helper.formatDecimal(histResult.getBigDecimal("numUpperBarrier"), decimal));
                        row.put(resources.t("Lower Barrier"),
                                Helper.formatDecimal(histResult.getBigDecimal("numLowerBarrier"), decimal));
                    }
                    row.put(resources.t("To Settle"), toSettle);
                    row.put(resources.t("Type"), resources.t(FEConst.getOrderTypeDesc(resources,
                            histResult.getInt("nOrderSettleType"))));

                    // A continuation row with nChangeID other than 9999 gets a status only when
                    // its toSettle differs from the previous row's, so an unchanged price and size
                    // leaves the status empty.
                    String status = "";
                    if (pairNumberMatch && histResult.getInt("nChangeID") != 9999 && !lastToSettle.equals(toSettle)) {
                        status = FEConst.getLimitStopStatusDesc(resources,
                                Integer.parseInt(histResult.get("nOrderSettleStatusType").toString()));
                    }
                    // Opening rows, and rows with nChangeID 9999, take their status from
                    // nOrderSettleStatusType when it is present, and then mark the ticket in
                    // hmExecuteSize.
                    if ((!pairNumberMatch || histResult.getInt("nChangeID") == 9999)
                            && histResult.get("nOrderSettleStatusType") != null) {
                        int statusType = histResult.getInt("nOrderSettleStatusType");
                        status = FEConst.getLimitStopStatusDesc(resources, statusType);
                        // Done is marked partial when a remaining size exists and the original
                        // size differs from the filled size, for example 1000 ordered and 400
                        // filled. Effective active is marked partial when an earlier status row of
                        // the same ticket was already recorded.
                        if (statusType == FXLimitSettle.STATUS_DONE && (!histResult.isNull("nRemainOrderSize")) && histResult.getBigDecimal("nOrgOrderSize").compareTo(histResult.getBigDecimal("nSize")) != 0) {
                            status += " (" + resources.t("Partially") + ")";
                        } else if (statusType == FXLimitSettle.STATUS_EFFECTIVE_ACTIVE && hmExecuteSize.containsKey(histResult.get("nTicket"))) {
                            status += " (" + resources.t("Partially") + ")";
                        }

                        hmExecuteSize.put(histResult.get("nTicket"), histResult.get("nLimitStopID"));
                    }
                    // The customer service remark is added only on those same rows, and only when
                    // an agent code is present and its group type equals
                    // FXLogin.CS_AGENT_GROUP_TYPE.
                    if ((!pairNumberMatch || histResult.getInt("nChangeID") == 9999)
                            && histResult.get("sAgentCode") != null
                            && Integer.parseInt(histResult.get("nAgentGroupType").toString()) == FXLogin.CS_AGENT_GROUP_TYPE) {
                        status += " -" + resources.t("Customer_Service_Limit_Log");
                    }
                    row.put(resources.t("Status") + "/" + resources.t("Remark"), status);

                    // Holds the value of the row just processed, whatever its ticket, for the
                    // status check on the next row.
                    lastToSettle = new String(toSettle);

                    // The pointer walk yields visible column names in display order until it
                    // returns null. Each name looks up its value in the row map, so a name with no
                    // key gives a null cell.
                    tableConfig.resetPointer();
                    int index = 0;
                    Object columnName = "";
                    while (columnName != null) {
                        columnName = tableConfig.getNextVisibleColunmName();
                        if (columnName != null) {
                            data[rowIdx][index++] = row.get(columnName);
                        }
                    }
                    // rowIdx advances only after a row succeeds; a record that throws is logged,
                    // and the next record takes its array row.
                    rowIdx++;
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Err in refresh - fail to load PanelLimitSettleLog", ex);
                }
            }
            // Auto resize runs only when the table goes from empty to non-empty, so reloading a
            // filled table keeps the current column widths.
            int oriLen = tableModel.getRowCount();
            tableModel.setData(data, histResult.getRows());
            if (oriLen == 0 && tableModel.getRowCount() > 0) {
                Helper.setTableAutoResize(tableModel, 3, 500);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in refresh", ex);
        } finally {
            loading = false;
        }
    }

    /**
     * Returns formatted change dates, using dtCreate when dtChgTimestamp is null, grouped by
     * ticket in order of first appearance. It reads with next() from the current position and
     * leaves the cursor past the end, as loadData expects. For example, records A(a1), B(b1),
     * A(a2) give [a1, a2, b1].
     */
    private ArrayList getAmendDateSequence(FXResultSet histResult) {
        // Store ticket no's append all amend date
        FastArrayList alOrder = new FastArrayList();
        Object lastOrder = null;
        HashMap hashAmendDate = new HashMap();
        ArrayList amendDateSequence = new ArrayList();
        while (histResult.next()) {
            try {
                // A change of ticket closes the previous ticket's list; a later record with an
                // already-seen ticket continues that ticket's earlier list in hashAmendDate,
                // while addSet keeps the ticket listed once.
                if (!histResult.get("nTicket").equals(lastOrder)) {
                    if (lastOrder != null) {   // store all last  date
                        hashAmendDate.put(lastOrder, amendDateSequence);
                    }
                    lastOrder = histResult.get("nTicket");     // store current ticket no
                    amendDateSequence = hashAmendDate.containsKey(lastOrder) ? (ArrayList) hashAmendDate.get(lastOrder) : new ArrayList();
                    alOrder.addSet(histResult.get("nTicket"));
                    amendDateSequence.add(histResult.get("dtChgTimestamp") == null ? Helper.getFormatDateAndTime((Date) histResult.get("dtCreate")) : Helper.getFormatDateAndTime((Date) histResult.get("dtChgTimestamp")));
                } else {           // store amend date
                    amendDateSequence.add(histResult.get("dtChgTimestamp") == null ? Helper.getFormatDateAndTime((Date) histResult.get("dtCreate")) : Helper.getFormatDateAndTime((Date) histResult.get("dtChgTimestamp")));
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Err in amendDateSequence", e);
            }
        }
        // The last ticket's list is stored here because no later change of ticket triggers the
        // store inside the loop.
        if (lastOrder != null) {   // store last one
            hashAmendDate.put(lastOrder, amendDateSequence);
        }

        ArrayList arr = new ArrayList();
        // Flattens the lists in alOrder order, so each ticket's dates stay together.
        for (int i = 0; i < alOrder.size(); i++) {
            //loop throught amend date
            ArrayList temp = (ArrayList) hashAmendDate.get(alOrder.get(i));
            for (int j = 0; j < temp.size(); j++) {
                arr.add(temp.get(j));
            }
        }

        return arr;
    }

    /**
     * Refreshes the reused chooser to the current look and feel before showing it. The listener
     * added here is removed in onDayChange once a day is chosen.
     */
    public void btnDateFrom_actionPerformed(ActionEvent e) {

        JPanel p = new JPanel();
        fromChooser.refreshLookAndFeel(UIManager.getLookAndFeel());
        p.add(fromChooser);

        fromChooser.getDayChooser().addCalendarListener(this);
        fromDateSelected = true;
        dialog = Helper.createDialog(resources.t("Calendar"), p, Helper.findParentFrame(this));
        dialog.setVisible(true);
    }

    /* -----------------------------------------------------------------------
       Desc.  :  the acting method when 'to button' is clicked.
       ----------------------------------------------------------------------- */
    public void btnDateTo_actionPerformed(ActionEvent e) {

        // Works like the from button but clears fromDateSelected, so onDayChange updates
        // toCalendar by the end-day rule.
        JPanel p = new JPanel();
        toChooser.refreshLookAndFeel(UIManager.getLookAndFeel());
        p.add(toChooser);

        toChooser.getDayChooser().addCalendarListener(this);
        fromDateSelected = false;
        dialog = Helper.createDialog(resources.t("Calendar"), p, Helper.findParentFrame(this));
        dialog.setVisible(true);
    }

    /* -----------------------------------------------------------------------
       Desc.  :  the acting method when 'btn Refresh button' is clicked.
       ----------------------------------------------------------------------- */
    public void btnRefresh_actionPerformed(ActionEvent e) {

        try {
            // Reloads the current range; the call does nothing while a load is already running.
            loadData();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in btnRefresh_actionPerformed - refresh", ex);
        }
    }

    /**
     * For the from side, the chosen day goes through getPeriodByStartDay, and both ends are taken
     * from the period it returns. For the to side, getPeriodByEndDay gives both ends. Either way
     * both calendars change. The listener is removed so the reused chooser stops reporting until
     * its button is pressed again.
     */
    public void onDayChange(ActionEvent e) {

        if (fromDateSelected) {
            fromCalendar.set(Calendar.YEAR, fromChooser.getYearChooser().getYear());
            fromCalendar.set(Calendar.MONTH, fromChooser.getMonthChooser().getMonth());
            fromCalendar.set(Calendar.DATE, fromChooser.getDayChooser().getDay());

            // The new start is looked up again to get element 1 as the matching end.
            fromCalendar = (Calendar) Helper.getPeriodByStartDay(fromCalendar.getTime()).get(0);
            toCalendar = (Calendar) Helper.getPeriodByStartDay(fromCalendar.getTime()).get(1);

            fromChooser.getDayChooser().removeCalendarListener(this);
        } else {
            toCalendar.set(Calendar.YEAR, toChooser.getYearChooser().getYear());
            toCalendar.set(Calendar.MONTH, toChooser.getMonthChooser().getMonth());
            toCalendar.set(Calendar.DATE, toChooser.getDayChooser().getDay());

            fromCalendar = (Calendar) Helper.getPeriodByEndDay(toCalendar.getTime()).get(0);
            toCalendar = (Calendar) Helper.getPeriodByEndDay(toCalendar.getTime()).get(1);
            toChooser.getDayChooser().removeCalendarListener(this);
        }
        // The dialog is closed before validation, so the retry through doClick opens a fresh one.
        dialog.dispose();

        //check is a valid date selected.
        Calendar now = Calendar.getInstance();
        // Rejects a chooser year more than 30 below the current year: with current year Y, Y-31
        // fails and Y-30 passes. The calendars were already updated above this check.
        if ((fromDateSelected && fromChooser.getYearChooser().getYear() < (now.get(Calendar.YEAR) - 30))
                || (!fromDateSelected && toChooser.getYearChooser().getYear() < (now.get(Calendar.YEAR) - 30))) {

            new MessagePopup(this, resources.t("Invalid Date"),
                    resources.t("Selected date is too old, please select again."),
                    0,
                    resources,
                    null,
                    1).show();
            // Resets the chooser year to the current one and clicks the same button again,
            // reopening the dialog for another pick.
            if (fromDateSelected) {
                fromChooser.getYearChooser().setYear(now.get(Calendar.YEAR));
                fromButton.doClick();
            } else {
                toChooser.getYearChooser().setYear(now.get(Calendar.YEAR));
                toButton.doClick();
            }
        } else {

            // Both labels are updated because either pick can move both ends of the period; then
            // the table reloads.
            fromButton.setText(Helper.getFormatDate(fromCalendar.getTime()));
            toButton.setText(Helper.getFormatDate(toCalendar.getTime()));
            try {
                this.loadData();
            } catch (Exception ex) {
                ex.printStackTrace();
                logger.log(Level.WARNING, "Err in onDayChange - refresh", ex);
            }
        }
    }

    /**
     * Returns false when no B/S column is present. Otherwise it reads nSide from the record at the
     * same index in the model's record list, where 1 means buy, matching the Buy label in
     * loadData. Any Throwable is logged and gives false, so rendering never fails here.
     */
    private boolean isBuyRow(int row) {
        try {
            int buyColumn = 0;
            if ((buyColumn = Helper.getColumnIndex(tableModel, resources.t("B/S"))) < 0) {
                return false;
            }
            FXRecord order = (FXRecord) tableModel.getActualList().get(row);
            if (order.getInt("nSide") == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
            logger.log(Level.WARNING, "Err in isBuy", t);
        }
        return false;
    }

    /**
     * Changes which columns TableConfig reports as visible, then reloads because the cell arrays
     * are built in visible column order, and finally resizes the columns.
     */
    public void setTableMode(int mode) {
        tableConfig.setTableMode(mode);
        try {
            loadData();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in setTableMode - refresh", ex);
        }
        Helper.setTableAutoResize(tableModel, 3, 500);
    }

    /**
     * Must run before any load, since it supplies the controlManager and the column setup that
     * loadData needs. The names built here match the keys of the row maps in loadData.
     */
    public void init(ControlManager controlManager) {

        this.controlManager = controlManager;
        this.timeOrderEnabled = controlManager.getFunctionCtrl().getBoolean("isTimeOrderEnabled");

        ArrayList alAllColName = new ArrayList();
        alAllColName.add(resources.t("Account No."));
        alAllColName.add(resources.t("Ticket No."));
        alAllColName.add(resources.t("Create Date") + "/" + resources.t("Last Modified"));
        alAllColName.add(resources.t("Execute Date"));
        alAllColName.add(resources.t("Curr."));
        alAllColName.add(resources.t("B/S"));
        alAllColName.add(resources.t("Size"));
        alAllColName.add(resources.t("Filled Size"));
        alAllColName.add(resources.t("Remain Size"));
        alAllColName.add(resources.t("Limit Price"));
        alAllColName.add(resources.t("Stop Price"));
        if (timeOrderEnabled) {
            alAllColName.add(resources.t("Activated Time"));
            alAllColName.add(resources.t("Upper Barrier"));
            alAllColName.add(resources.t("Lower Barrier"));
        }
        alAllColName.add(resources.t("To Settle"));
        alAllColName.add(resources.t("Type"));
        alAllColName.add(resources.t("Status") + "/" + resources.t("Remark"));

        ArrayList alSimpleColumnName = new ArrayList();
        alSimpleColumnName.add(resources.t("Account No."));
        alSimpleColumnName.add(resources.t("Ticket No."));
        alSimpleColumnName.add(resources.t("Create Date") + "/" + resources.t("Last Modified"));
        alSimpleColumnName.add(resources.t("Execute Date"));
        alSimpleColumnName.add(resources.t("Curr."));
        alSimpleColumnName.add(resources.t("B/S"));
        alSimpleColumnName.add(resources.t("Size"));
        alSimpleColumnName.add(resources.t("Filled Size"));
        alSimpleColumnName.add(resources.t("Remain Size"));
        alSimpleColumnName.add(resources.t("Limit Price"));
        alSimpleColumnName.add(resources.t("Stop Price"));
        if (timeOrderEnabled) {
            alSimpleColumnName.add(resources.t("Activated Time"));
            alSimpleColumnName.add(resources.t("Upper Barrier"));
            alSimpleColumnName.add(resources.t("Lower Barrier"));
        }
        alSimpleColumnName.add(resources.t("To Settle"));
        alSimpleColumnName.add(resources.t("Type"));
        alSimpleColumnName.add(resources.t("Status") + "/" + resources.t("Remark"));

        // For non-agents, remove drops the first entry equal to the translated Account No. name
        // from each list.
        if (!controlManager.isAgent()) {
            alAllColName.remove(resources.t("Account No."));
            alSimpleColumnName.remove(resources.t("Account No."));
        }

        allColumnName = new String[alAllColName.size()];
        for (int i = 0; i < alAllColName.size(); i++) {
            allColumnName[i] = alAllColName.get(i).toString();
        }
        simpleColumnName = new String[alSimpleColumnName.size()];
        for (int i = 0; i < alSimpleColumnName.size(); i++) {
            simpleColumnName[i] = alSimpleColumnName.get(i).toString();
        }

        tableConfig.init(allColumnName, simpleColumnName, null, tableModel);
        // Read-only sessions get a small maximum records note after the date buttons.
        if (controlManager.isReadOnly()) {
            datePanel.add(Box.createRigidArea(new Dimension(5, 1)));
            maxRecordsLabel.setFont(PanelConst.getFont(resources.getLangCode(), Font.PLAIN, 10));
            datePanel.add(maxRecordsLabel);
        }
        try {
            this.loadData();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in init - refresh", ex);
        }
        // In the combined limit order frame, the panel does not register for order list changes or
        // layout saving; close tests the same flag, so registration and removal stay paired.
        if (!controlManager.getFunctionCtrl().getBoolean("isCombinedLimitOrderFrame")) {
            controlManager.addOrderListListener(this);
            controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
        }

        Helper.setTableAutoResize(tableModel, 3, 500);
    }

    /**
     * Undoes the registrations made in init, under the same combined frame condition.
     */
    public void close() throws Throwable {
        if (!controlManager.getFunctionCtrl().getBoolean("isCombinedLimitOrderFrame")) {
            controlManager.removeOrderListListener(this);
            controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
        }
    }

    /**
     * Each order list notification reloads the whole range, unless a load is already running.
     */
    public void onOrderListChange() {
        try {
            this.loadData();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in onOrderListChange - refresh", ex);
        }
    }

    @Override
    public void onDesktopFront(Object o) {
    }

    /**
     * Fixed name, also used as the TableConfig key in the constructor.
     */
    public String getPanelName() {
        return "Limit Settle Log";
    }

    public void initLayout(UserConfigHandler uch, String layoutID) {
    }

    /**
     * Saves only the panel's position and size through the frame manager; initLayout restores
     * nothing.
     */
    public void saveLayout(String layoutID,
            UserConfigHandler uch)
            throws Exception {
        controlManager.getApplet().getInternalFrameManager().savePositionAndSize(layoutID, this, uch);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The panel offers no setting configuration and returns null.
     */
    @Override
    public ArrayList getSettingConfigList() {
        return null;
    }
}
