/*
 * Shows the historical trades for a chosen date range in a Swing panel, splitting them into a spot
 * table and an option table. The constructor only builds widgets. init must then supply the
 * ControlManager, choose which tables appear from the function flags, set both dates to the
 * current trade date, define each table's column lists and run the first load. refreshData fetches
 * rows for fromDate..toDate, decides per row whether it is an option, builds a header-to-value map
 * and copies it into each table's visible columns in TableConfig order. The renderer callbacks
 * then colour each row by status and buy/sell side, using status column indexes cached in fields.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.RequestWorker.LogRetrieveWorker;
import com.zalrilio.feapp.ui.ColorConfig;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.TableCell.CellColorProvider;
import com.zalrilio.feapp.ui.TableCell.CellFloatingPLProvider;
import com.zalrilio.feapp.ui.TableCell.CellFontProvider;
import com.zalrilio.feapp.ui.TableCell.ColorRenderer;
import com.zalrilio.feapp.ui.TableCell.FloatingPLRenderer;
import com.zalrilio.feapp.ui.TableCell.FontRenderer;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.JCalendarListener;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.feapp.util.jCalendar.calendar.JCalendar;
import com.zalrilio.model.FXLogin;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.exception.FXFieldNotFoundException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Acts as its own colour, font and floating-P/L provider, so the renderer chain set up by
 * installRenderers calls back into this instance for every cell it paints in either table.
 */
public class PanelHistoricalTradingLog extends JPanel implements JCalendarListener, IFXPanel,
        CellColorProvider, CellFontProvider, CellFloatingPLProvider {
    /**
     * All failures in this panel are logged through this logger at WARNING level, and most are
     * handled locally rather than passed on to callers.
     */
    private static Logger logger = Logger.getLogger("Historical trading log");
    /**
     * Translated headers for the spot table's detail and simple layouts; filled by init and handed
     * to tableConfig, so they are null until init runs.
     */
    public String[] allColumnName;
    public String[] simpleColumnName;
    /**
     * Holds the visible column names for the current mode. refreshData walks it with resetPointer
     * and getNextVisibleColunmName to place each value, and sizes each row array from its visible
     * column count.
     */
    private TableConfig tableConfig;
    /**
     * Tells onDayChange which calendar fired: the From button sets it true and the To button sets
     * it false, each before opening its dialog.
     */
    private boolean selectingFromDate;
    /**
     * Re-entry guard for refreshData; set after the early check and cleared in that method's
     * finally block on every exit path.
     */
    private boolean refreshing;
    private ControlManager controlManager;
    /**
     * Range bounds sent to the server. onDayChange only changes their year, month and day, so the
     * other fields keep the values init last set.
     */
    private Calendar fromDate;
    private Calendar toDate;
    /**
     * Stored and returned as-is for the IFXPanel description getter and setter.
     */
    private String description;

    /**
     * Model index of the spot Status column, read by getForeground and getBackground; looked up
     * again when the mode changes because the visible columns shift.
     */
    private int statusColumnIndex;

    private RS translator;
    private JPanel toolBar;

    private IFXJButton refreshButton;
    private IFXJButton toggleModeButton;
    private IFXJButton fromDateButton;
    private IFXJButton toDateButton;
    private TableModel2DArray tableModel;
    private JTable table;
    private JScrollPane scrollPane;
    /**
     * The calendar dialog that is currently open; onDayChange disposes it once a day has been
     * picked.
     */
    private JDialog dateDialog;
    private JPanel contentPanel;
    private JLabel fromLabel;
    private JLabel toLabel;
    private JLabel maxRecordsLabel;
    private JCalendar fromCalendar;
    private JCalendar toCalendar;
    /**
     * Set only when the spot table is shown on its own, and its being non-null tells the cell
     * callbacks to use the spot table. In the tabbed layout init uses locals of the same name, so
     * this field and optionPanel stay null there.
     */
    private JPanel fxPanel;

    private TableModel2DArray optionTableModel;
    private TableConfig optionTableConfig;
    private JScrollPane optionScrollPane;
    private JTable optionTable;
    private JPanel optionPanel;

    /**
     * Model index of the option Status column, used like statusColumnIndex by the colour callbacks
     * when the option table is being painted.
     */
    private int optionStatusColumnIndex;
    public String[] allOptionColumnName;
    public String[] simpleOptionColumnName;

    /**
     * Row colours read from ColorConfig in initComponents. In getBackground and getForeground the
     * pending and requote colours take priority over the buy or sell colour.
     */
    private Color requoteBackground;
    private Color requoteForeground;
    private Color pendingBackground;
    private Color pendingForeground;
    private Color buyBackground;
    private Color sellBackground;

    /**
     * Non-null only when both FX and option modes are on; its selected tab tells the callbacks
     * which of the two tables is being painted.
     */
    private JTabbedPane tabbedPane;

    /**
     * Starts true but init overwrites it from the function control; it decides both whether
     * Execute Type is in the column lists and whether refreshData puts that value in the row map.
     */
    private boolean showExecuteType = true;

    /**
     * Builds configs, two Calendar objects holding the current time and all widgets. An exception
     * from initComponents is logged here rather than thrown, and init must still be called before
     * the panel can load data.
     */
    public PanelHistoricalTradingLog(RS _r) {
        try {
            translator = _r;
            tableConfig = new TableConfig("Historical Trading Log");
            optionTableConfig = new TableConfig("Historical Trading Log Option");
            // Placeholders only; init resets both to the current trade date before the first load.
            fromDate = GregorianCalendar.getInstance();
            toDate = GregorianCalendar.getInstance();
            refreshing = false;

            initComponents();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in constructor", ex);
        }
    }

    /**
     * Creates both tables, the toolbar with its listeners, and the row colours. It does not put
     * the table scroll panes into contentPanel; init does that once it knows which trading modes
     * are enabled.
     */
    final void initComponents() throws Exception {
        tableModel = new TableModel2DArray();
        scrollPane = new JScrollPane();
        table = new JTable(tableModel);
        ((DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer())
                .setHorizontalAlignment(SwingConstants.CENTER);

        optionTableModel = new TableModel2DArray();
        optionScrollPane = new JScrollPane();
        optionTable = new JTable(optionTableModel);
        ((DefaultTableCellRenderer) optionTable.getTableHeader().getDefaultRenderer())
                .setHorizontalAlignment(SwingConstants.CENTER);

        toolBar = new JPanel();
        refreshButton = new IFXJButton(translator.t("Refresh"));
        // The From flag starts false so an early day change is applied to toDate.
        selectingFromDate = false;
        toggleModeButton = new IFXJButton(
                Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/Detail16.gif"));
        toggleModeButton.setToolTipText(translator.t("To Detail Mode"));
        fromLabel = new JLabel(translator.t("From"));
        fromDateButton = new IFXJButton();
        fromCalendar = new JCalendar();
        toLabel = new JLabel(translator.t("To"));
        toDateButton = new IFXJButton();
        toCalendar = new JCalendar();
        maxRecordsLabel = new JLabel("(" + translator.t("Maximum records") + ")");

        // Column dragging is turned off for both tables and their headers get a hand cursor; init
        // later attaches the header mouse listeners.
        Helper.setTableReorderingAllowed(table, false);
        table.getTableHeader().setCursor(Cursor.getPredefinedCursor(
                Cursor.HAND_CURSOR));

        Helper.setTableReorderingAllowed(optionTable, false);
        optionTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(
                Cursor.HAND_CURSOR));

        contentPanel = new JPanel(new BorderLayout());
        this.setLayout(new BorderLayout());
        // Each table goes into its own scroll pane, which init then places directly or inside a
        // tab.
        scrollPane.getViewport().add(table, null);
        optionScrollPane.getViewport().add(optionTable, null);

        // contentPanel is still empty at this point; init adds the spot panel, the option panel or
        // a tabbed pane to it.
        this.add(contentPanel, BorderLayout.CENTER);
        this.add(toolBar, BorderLayout.NORTH);

        toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.X_AXIS));
        toolBar.add(Box.createRigidArea(new Dimension(15, 0)));
        // For language code ja each date button comes before its label, giving date, From, date,
        // To; every other language puts the label first. Both branches show today's date, which
        // init replaces with the trade date.
        if (translator.getLangCode().equals("ja")) {
            fromDateButton.setText(Helper.getFormatDate(fromDate.getTime()));
            toolBar.add(fromDateButton);
            toolBar.add(fromLabel);
            toolBar.add(Box.createRigidArea(new Dimension(15, 0)));
            toDateButton.setText(Helper.getFormatDate(toDate.getTime()));
            toolBar.add(toDateButton);
            toolBar.add(toLabel);
        } else {
            toolBar.add(fromLabel);
            fromDateButton.setText(Helper.getFormatDate(fromDate.getTime()));
            toolBar.add(fromDateButton);
            toolBar.add(Box.createRigidArea(new Dimension(15, 0)));
            toolBar.add(toLabel);
            toDateButton.setText(Helper.getFormatDate(toDate.getTime()));
            toolBar.add(toDateButton);

        }

        // Small gap, the maximum-records hint in a 10-point plain font, then the Refresh button.
        toolBar.add(Box.createRigidArea(new Dimension(5, 1)));
        maxRecordsLabel.setFont(PanelConst.getFont(translator.getLangCode(), Font.PLAIN, 10));
        toolBar.add(maxRecordsLabel);

        toolBar.add(Box.createRigidArea(new Dimension(10, 1)));

        toolBar.add(refreshButton);

        // Horizontal glue pushes the mode toggle button to the right edge of the toolbar.
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(toggleModeButton);

        // Each button delegates to a public handler so the same actions can also be triggered
        // directly.
        fromDateButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                btnDateFrom_actionPerformed(e);
            }
        });

        toDateButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                btnDateTo_actionPerformed(e);
            }
        });

        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                btnRefresh_actionPerformed(e);
            }
        });
        toggleModeButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                btnToggleMode_actionPerformed(e);
            }
        });
        // Colour keys are looked up once here; changing the colour configuration later does not
        // affect an already built panel.
        pendingBackground = ColorConfig.getColor("ColorTblBgPending");
        pendingForeground = ColorConfig.getColor("ColorTblFgPending");
        requoteBackground = ColorConfig.getColor("ColorTblBgRequote");
        requoteForeground = ColorConfig.getColor("ColorTblFgReqoute");
        buyBackground = ColorConfig.getColor("ColorBuy");
        sellBackground = ColorConfig.getColor("ColorSell");
    }

    /**
     * Reloads both tables in two passes over the result set: the first only counts spot and option
     * rows so the arrays can be sized, the second formats each row. Returns at once if a refresh
     * is already running. Each early return also passes through the finally block, so the guard is
     * always reset.
     */
    private void refreshData() throws Exception {

        LogRetrieveWorker logWorker = new LogRetrieveWorker(controlManager);
        FXResultSet frsData = null;

        // Raw result-set rows for each table, collected in the first pass and handed to setData
        // together with the formatted arrays.
        List<Object> listOptionRows = new ArrayList<Object>();
        List<Object> listRows = new ArrayList<Object>();

        if (this.refreshing) {
            return;
        }
        this.refreshing = true;

        try {
            // With no activated clients both tables are cleared to zero rows with their column
            // counts kept, and no server call is made.
            if (controlManager.getActivatedClientList().size() == 0) {
                Object[][] newObj = new Object[0][tableModel.getColumnCount()];
                tableModel.setData(newObj, listRows);
                newObj = new Object[0][optionTableModel.getColumnCount()];
                optionTableModel.setData(newObj, listOptionRows);
                return;
            }
            try {
                // Dates are sent in the server format. A connection failure shows the lost-server
                // popup and ends the refresh with the tables unchanged; any other exception is
                // only logged, leaving frsData null so the check below returns.
                frsData = logWorker.retireveHistoricalTradingLog(controlManager.getSessionID(),
                        controlManager.isAgent(),
                        Helper.getServerFormatDate(fromDate.getTime()),
                        Helper.getServerFormatDate(toDate.getTime()));

            } catch (FXConnectionException fxcex) {
                logger.log(Level.WARNING,
                        "FXConnectionException in refresh - logWorker.retireveHistoricalTradingLog",
                        fxcex);
                Helper.popupLostAppServerMessage(this, translator);
                return;
            } catch (Exception ex) {
                logger.log(Level.WARNING,
                        "Exception in refresh - logWorker.retirevrefresheHistoricalTradingLog",
                        ex);
            }

            // Returning here leaves both tables showing their previous rows.
            if (frsData == null) {
                logger.warning("result set is null");
                return;
            }
            // First pass: rows with order type 8 are counted as option rows and all others as
            // spot. A row without a readable nOrderType counts as spot, matching the second pass;
            // any other error clears both tables and ends the refresh.
            while (frsData.next()) {
                try {
                    // check whether the order type is option
                    if (frsData.getInt("nOrderType") == 8) {
                        listOptionRows.add(frsData.getRow());
                    } else {
                        listRows.add(frsData.getRow());
                    }

                } catch (FXFieldNotFoundException ffnfe) {
                    // if cannot find column nOrderType, then take it as old row
                    // data.
                    listRows.add(frsData.getRow());
                } catch (ArrayIndexOutOfBoundsException ioobe) {
                    listRows.add(frsData.getRow());
                } catch (Throwable th) {
                    Object[][] newObj = new Object[0][tableModel.getColumnCount()];
                    tableModel.setData(newObj, listRows);

                    newObj = new Object[0][optionTableModel.getColumnCount()];
                    optionTableModel.setData(newObj, listOptionRows);
                    return;
                }
            }
            // Arrays are sized from the first-pass counts and the current mode's visible column
            // count, so a mode change without a reload would leave the arrays at the old width.
            Object data[][] = new Object[listRows.size()][tableConfig.getVisibleColumnCount()];
            Object optionData[][] = new Object[listOptionRows.size()][optionTableConfig
                    .getVisibleColumnCount()];
            // i and j advance only after a row has been copied, so a row that fails while being
            // built is skipped and its slot is reused by the next row of the same kind.
            int i = 0;
            int j = 0;
            int k = 0;
            // Rewinds the cursor so the second pass sees the same rows in the same order as the
            // first.
            frsData.beforeFirst();
            while (frsData.next()) {
                try {
                    // check whether the order type is option
                    boolean isOption = false;
                    try {
                        if (frsData.getInt("nOrderType") == 8) {
                            isOption = true;
                        }
                    } catch (FXFieldNotFoundException ffnfe) {
                        // no order type column: treat as a non-option order
                    } catch (ArrayIndexOutOfBoundsException ioobe) {
                        // no order type column: treat as a non-option order
                    }

                    // nDecimal sets the precision for this row's prices, while the branch
                    // currency's calc decimal sets it for money amounts such as P/L, EFP P/L and
                    // premium.
                    int iDecimal = frsData.getInt("nDecimal");
                    int iCalcDecimal = controlManager.getBranchCurrency().getCalcDecimal();

                    String bs;
                    String toSettle;
                    // Keys are the translated column headers, the same strings init gives the
                    // TableConfigs, so visible names can be looked up directly. Values stored
                    // under keys that are not visible are simply not copied.
                    Map<String, Object> rowMap = new HashMap<String, Object>();

                    // order details
                    rowMap.put(translator.t("Account No."), frsData.get("sClientCode"));
                    // Null ticket numbers and create dates are shown as translated N/A rather than
                    // as empty cells.
                    rowMap.put(translator.t("Ticket No."), frsData.get("nTicket") == null ? translator.t("N/A") : frsData.get("nTicket"));
                    rowMap.put(translator.t("Create Date"), frsData.get("dtCreate") == null ? translator.t("N/A")
                            : Helper.getFormatDateAndTime((Date) frsData.get("dtCreate")));

                    // Source type 5 is labelled Auto Settle whatever the order type; every other
                    // source shows the translated description of nOrderType.
                    String executeType = frsData.getInt("nSourceType") == 5 ? translator.t("Auto Settle")
                            : translator.t(FEConst.getOrderTypeDesc(translator, frsData.getInt("nOrderType")));

                    // Both agent fields must be non-null before the group type is read; trades by
                    // the customer-service agent group get a translated suffix after a space and a
                    // dash.
                    if (frsData.get("sAgentCode") != null && frsData.get("nAgentGroupType") != null) {
                        if (frsData.getInt("nAgentGroupType") == FXLogin.CS_AGENT_GROUP_TYPE) {
                            executeType = executeType + " -" + translator.t("Customer_Service_Trading_Log");
                        }
                    }
                    // When Execute Type is turned off the key is left out, matching its absence
                    // from the column lists built in init.
                    if (showExecuteType) {
                        rowMap.put(translator.t("Execute Type"), executeType);
                    }

                    rowMap.put(translator.t("Execute Date"), frsData.get("dtExecute") == null ? translator.t("N/A")
                            : Helper.getFormatDateAndTime((Date) frsData.get("dtExecute")));

                    // Stays N/A for an opening trade. A row with nOpenOrder settles an earlier
                    // order and shows '<open date> #<open order> <open price>'; e.g. order 1234
                    // opened at 1.23450 with nDecimal 5 gives '<date> #1234 1.23450'. Later code
                    // compares against translated N/A to tell opening rows from settling ones.
                    toSettle = translator.t("N/A");

                    if (frsData.get("nOpenOrder") != null) {
                        Date dtOpenOutstandingDate = (Date) frsData.get("dtOpenOutstandingDate");
                        toSettle = Helper.getServerFormatDateSTZ(dtOpenOutstandingDate) + " #"
                                + frsData.get("nOpenOrder") +
                                " " + Helper.formatDecimal(frsData.get("numOpenPrice"), iDecimal);
                    }

                    // numPL may be missing or null
                    try {
                        // A null P/L, or one that cannot be read, shows N/A and the row is still
                        // built.
                        BigDecimal numPL = frsData.getBigDecimal("numPL");
                        if (numPL != null) {
                            rowMap.put(translator.t("P/L"),
                                    Helper.formatDecimal(numPL, iCalcDecimal));
                        } else {
                            rowMap.put(translator.t("P/L"), translator.t("N/A"));
                        }
                    } catch (Exception ex) {
                        logger.log(Level.WARNING, "Err in refresh - get PL", ex);
                        rowMap.put(translator.t("P/L"), translator.t("N/A"));
                    }

                    // Size is stored as the raw BigDecimal, so it is painted by the Number
                    // renderer chain rather than as text.
                    rowMap.put(translator.t("Size"), frsData.getBigDecimal("nSize"));
                    rowMap.put(translator.t("To Settle"), toSettle);

                    // Spot rows: B/S is derived from the open side, flipped for closing trades,
                    // and Status, Type and EFP values are added.
                    if (!isOption) {
                        rowMap.put(translator.t("Curr."), frsData.getString("sDescription"));
                        // order details
                        if (frsData.containsColumn("nOpenClose")) {
                            // With nOpenClose present, 0 keeps the open side (nOpenSide 1 shows
                            // Sell, anything else Buy) and any other value flips it; e.g.
                            // nOpenClose 1 with nOpenSide 1 shows Buy.
                            if (frsData.getInt("nOpenClose") == 0) {
                                if (frsData.getInt("nOpenSide") == 1) {
                                    bs = translator.t("Sell");
                                } else {
                                    bs = translator.t("Buy");
                                }
                            } else {// otherwise reverse the B/S
                                if (frsData.getInt("nOpenSide") == 0) {
                                    bs = translator.t("Sell");
                                } else {
                                    bs = translator.t("Buy");
                                }
                            }
                        } else {
                            // Without nOpenClose the same flip is decided by whether the row
                            // settles an open order, taken from toSettle.
                            if (toSettle.equals(translator.t("N/A"))) {
                                // openOrder is not present, this means it is an
                                // open order, keep original B/S
                                if (frsData.getInt("nOpenSide") == 1) {
                                    bs = translator.t("Sell");
                                } else {
                                    bs = translator.t("Buy");
                                }
                            } else {
                                // it is closed position, reverse B/S
                                if (frsData.getInt("nOpenSide") == 0) {
                                    bs = translator.t("Sell");
                                } else {
                                    bs = translator.t("Buy");
                                }
                            }
                        }
                        // order details
                        rowMap.put(translator.t("Order No."),
                                frsData.get("nOrder") == null ? translator.t("N/A") : frsData.get("nOrder"));
                        rowMap.put(translator.t("B/S"), bs);
                        // The execute price uses the row's nDecimal precision and is stored as a
                        // String.
                        rowMap.put(translator.t("Execute Price"),
                                Helper.formatDecimal(frsData.get("numPrice"),
                                        iDecimal).toString());

                        // EFP status is read only when EFP display is enabled and the column
                        // exists; otherwise it stays 0, meaning an ordinary trade.
                        int eFPStatus = 0;
                        if (controlManager.isEFPShow() && frsData.containsColumn("nEFPStatus"))
                            eFPStatus = frsData.getInt("nEFPStatus");

                        // Type is EFP when the EFP status is 1, otherwise Open for an opening row
                        // and Settle for a settling one.
                        rowMap.put(translator.t("Type"), eFPStatus == 1 ?
                                translator.t("EFP") : (toSettle.equals(translator.t("N/A")) ?
                                translator.t("Open") : translator.t("Settle")));

                        // Status text comes from one of three lookups: EFP status when eFPStatus
                        // is non-zero, otherwise order status for opening rows or settle status
                        // for settling rows, both keyed by nOrderStatusType.
                        rowMap.put(
                                translator.t("Status"),
                                eFPStatus == 0 ? toSettle.equals(translator.t("N/A")) ? FEConst
                                        .getOrderStatusDesc(translator, frsData.getInt("nOrderStatusType"))
                                        : FEConst.getOrderSettleStatusDesc(translator,
                                                frsData.getInt("nOrderStatusType"))
                                                : FEConst.getEFPStatusDesc(translator, eFPStatus));

                        // A null or unreadable EFP amount shows N/A, like P/L above.
                        try {
                            BigDecimal numEFP = frsData.getBigDecimal("numEFP");
                            if (numEFP != null) {
                                rowMap.put(translator.t("EFP P/L"),
                                        Helper.formatDecimal(numEFP, iCalcDecimal));
                            } else {
                                rowMap.put(translator.t("EFP P/L"), translator.t("N/A"));
                            }
                        } catch (Exception ex) {
                            logger.log(Level.WARNING, "Err in refresh - get EFP PL", ex);
                            rowMap.put(translator.t("EFP P/L"), translator.t("N/A"));
                            ex.printStackTrace();
                        }

                    } else { // option order
                        // Option rows need the product parameters for the row's account and
                        // market, both for the trade decimal count and for the payout currency
                        // name. A missing field or short row puts N/A in the main option columns,
                        // while values already set before the failure stay in the map.
                        try {
                            int optionMarketCode = frsData.getInt("nMarketCode");
                            int tradingDecimal = controlManager.getProductParam(
                                    frsData.getString("sClientCode"), optionMarketCode).getFXRowSet()
                                    .getInt("nDecimalTrade");

                            // For a settling row the order number shown is the opening order's,
                            // not the settling one's.
                            if (toSettle.equals(translator.t("N/A"))) {
                                rowMap.put(translator.t("Order No."),
                                        frsData.get("nOrder") == null ? translator.t("N/A") : frsData.get("nOrder"));
                            } else {

                                rowMap.put(translator.t("Order No."),
                                        frsData.get("nOpenOrder") == null ? translator.t("N/A")
                                                : frsData.get("nOpenOrder"));
                            }
                            // Exercise Date exists only for settling rows. Trade Date is the
                            // execution time for an opening row and the opening outstanding date
                            // for a settling one.
                            rowMap.put(
                                    translator.t("Exercise Date"),
                                    toSettle.equals(translator.t("N/A")) ? translator.t("N/A")
                                            : Helper.getFormatDateAndTime((Date) frsData
                                                    .get("dtExecute")));
                            rowMap.put(
                                    translator.t("Trade Date"),
                                    toSettle.equals(translator.t("N/A")) ?
                                            Helper.getFormatDateAndTime((Date) frsData.get("dtExecute")) :
                                            Helper.getFormatDateAndTime((Date) frsData.get("dtOpenOutstandingDate")));
                            rowMap.put(translator.t("Curr."), controlManager.getProductParam(
                                    frsData.getString("sClientCode"), frsData.getInt("nMarketCode")).getFXRowSet()
                                    .getString("sPayoutName"));
                            // Premium uses the currency's calc decimals, while the payout rate
                            // uses the product's nDecimalTrade precision.
                            rowMap.put(translator.t("Premium"), Helper.formatDecimal(
                                    frsData.getBigDecimal("numPremium"), iCalcDecimal));
                            rowMap.put(translator.t("Payout Rate"),
                                    Helper.formatDecimal(frsData.getBigDecimal("numPayoutRate"),
                                            tradingDecimal).toString());
                            rowMap.put(translator.t("+/- Level"),
                                    Helper.formatDecimal(frsData.getBigDecimal("numStrikeLevel"),
                                            iDecimal).toString());
                            rowMap.put(translator.t("Spot Reference"),
                                    Helper.formatDecimal(frsData.getBigDecimal("numSpotPrice"),
                                            iDecimal).toString());
                            rowMap.put(translator.t("Strike Price"),
                                    Helper.formatDecimal(frsData.getBigDecimal("numPrice"),
                                            iDecimal).toString());
                            // Execute Price is N/A for an opening option and equals the strike
                            // value for a settling one, since both read numPrice.
                            rowMap.put(
                                    translator.t("Execute Price"),
                                    toSettle.equals(translator.t("N/A")) ? translator.t("N/A")
                                            : Helper.formatDecimal(frsData.getBigDecimal("numPrice"), iDecimal)
                                            .toString());

                            // Expiry Time is shown only while the option is open; settling rows
                            // show N/A.
                            rowMap.put(
                                    translator.t("Expiry Time"),
                                    toSettle.equals(translator.t("N/A")) ?
                                            Helper.getFormatDateAndTime(frsData.getDate("dtOptionExpiry")) :
                                            translator.t("N/A"));
                            rowMap.put(translator.t("Tenor"),
                                    translator.t(frsData.getString("sExpiryDesc")));
                            rowMap.put(translator.t("Type"),
                                    toSettle.equals(translator.t("N/A")) ? translator.t("Option Open") :
                                            translator.t("Option Settle"));
                            rowMap.put(translator.t("Status"),
                                    FEConst.getOptionOrderStatus(translator,
                                            frsData.getInt("nOptionStatusType")));
                            // The raw open side is stored as an Integer under its own key so
                            // isOptionBuy can read it; refreshData hides that column after each
                            // load.
                            rowMap.put(translator.t("nOpenSide"), frsData.getInt("nOpenSide"));

                            String tradeDate = null;

                            // Direction text combines the open side with nOptionType through
                            // UtilWorker and is then translated.
                            String direction = translator
                                    .t(UtilWorker
                                            .getOptionBuySellName(frsData
                                                    .getInt("nOpenSide"), frsData
                                                    .getInt("nOptionType")));
                            rowMap.put(translator.t("Direction"), direction);
                        } catch (FXFieldNotFoundException fnfe) {
                            logger.log(Level.WARNING, "Cannot refresh Option Order in Historical Log",
                                    fnfe);
                            // Only these keys are reset; any other option column not yet set stays
                            // absent and its cell becomes null.
                            rowMap.put(translator.t("Premium"), translator.t("N/A"));
                            rowMap.put(translator.t("Payout Rate"), translator.t("N/A"));
                            rowMap.put(translator.t("+/- Level"), translator.t("N/A"));
                            rowMap.put(translator.t("Spot Reference"), translator.t("N/A"));
                            rowMap.put(translator.t("Expiry Time"), translator.t("N/A"));
                            rowMap.put(translator.t("Tenor"), translator.t("N/A"));
                            rowMap.put(translator.t("Direction"), translator.t("N/A"));
                            rowMap.put(translator.t("Status"), translator.t("N/A"));
                            rowMap.put(translator.t("Curr."), translator.t("N/A"));
                        } catch (ArrayIndexOutOfBoundsException ioobe) {
                            logger.log(Level.WARNING, "Cannot refresh Option Order in Historical Log",
                                    ioobe);
                            rowMap.put(translator.t("Premium"), translator.t("N/A"));
                            rowMap.put(translator.t("Payout Rate"), translator.t("N/A"));
                            rowMap.put(translator.t("+/- Level"), translator.t("N/A"));
                            rowMap.put(translator.t("Spot Reference"), translator.t("N/A"));
                            rowMap.put(translator.t("Expiry Time"), translator.t("N/A"));
                            rowMap.put(translator.t("Tenor"), translator.t("N/A"));
                            rowMap.put(translator.t("Direction"), translator.t("N/A"));
                            rowMap.put(translator.t("Status"), translator.t("N/A"));
                            rowMap.put(translator.t("Curr."), translator.t("N/A"));
                        }
                    }

                    // Copies the map into the next row in visible column order: resetPointer
                    // restarts the walk and getNextVisibleColunmName returns null after the last
                    // name. A visible name with no map entry gives a null cell.
                    if (!isOption) {

                        tableConfig.resetPointer();
                        Object name = "";
                        int column = 0;
                        while (name != null) {
                            name = tableConfig.getNextVisibleColunmName();

                            if (name != null)
                                data[i][column++] = rowMap.get(name);

                        }
                        i++;
                    } else {
                        optionTableConfig.resetPointer();
                        Object name = "";
                        int column = 0;
                        while (name != null) {
                            name = optionTableConfig.getNextVisibleColunmName();

                            if (name != null)
                                optionData[j][column++] = rowMap.get(name);

                        }
                        j++;
                    }
                } catch (Exception e) {
                    // The failing row is logged and skipped, and the loop carries on with the next
                    // row.
                    logger.log(Level.WARNING,  "FXConnectionException in refresh - error refreshing", e);
                }
            }

            // Auto-resize is requested only when a table goes from empty to non-empty, so later
            // refreshes keep the current column widths.
            int oldRowCount = tableModel.getRowCount();
            tableModel.setData(data, listRows);
            if (oldRowCount == 0 && tableModel.getRowCount() > 0)
                Helper.setTableAutoResize(tableModel, 3, 500);

            int optionOldRowCount = optionTableModel.getRowCount();
            optionTableModel.setData(optionData, listOptionRows);
            if (optionOldRowCount == 0 && optionTableModel.getRowCount() > 0)
                Helper.setTableAutoResize(optionTableModel, 3, 500);

            // The nOpenSide column is hidden from view after each load but its values stay in the
            // model for isOptionBuy.
            Helper.hideColumn(optionTable, optionTableModel, translator.t("nOpenSide"));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in refresh", ex);
        } finally {
            // Cleared here so every return path above, including the early ones, frees the guard
            // for the next refresh.
            refreshing = false;
        }
    }

    /**
     * Opens the From calendar in a dialog, adding this panel as its day listener; onDayChange
     * removes the listener after a pick. Once the setVisible call returns, a refresh runs through
     * the same range check as the Refresh button.
     */
    public void btnDateFrom_actionPerformed(ActionEvent e) {
        JPanel contentPanel = new JPanel();

        fromCalendar.refreshLookAndFeel(UIManager.getLookAndFeel());
        contentPanel.add(fromCalendar);
        fromCalendar.getDayChooser().addCalendarListener(this);

        // Must be set before the dialog shows so onDayChange writes into fromDate and not toDate.
        selectingFromDate = true;
        dateDialog = Helper.createDialog(translator.t("Calendar"), contentPanel,
                Helper.findParentFrame(this));
        dateDialog.setVisible(true);

        btnRefresh_actionPerformed(e);
    }

    /**
     * Same as the From handler, but for the To calendar and toDate.
     */
    public void btnDateTo_actionPerformed(ActionEvent e) {
        JPanel contentPanel = new JPanel();

        toCalendar.refreshLookAndFeel(UIManager.getLookAndFeel());
        contentPanel.add(toCalendar);
        toCalendar.getDayChooser().addCalendarListener(this);

        selectingFromDate = false;
        dateDialog = Helper.createDialog(translator.t("Calendar"), contentPanel,
                Helper.findParentFrame(this));
        dateDialog.setVisible(true);

        btnRefresh_actionPerformed(e);
    }

    /**
     * Copies year, month and day from whichever calendar is open into the matching Calendar,
     * detaches this listener so a later open registers it only once, relabels both buttons and
     * closes the dialog.
     */
    @Override
    public void onDayChange(ActionEvent e) {
        if (selectingFromDate) {
            fromDate.set(Calendar.YEAR, fromCalendar.getYearChooser().getYear());
            fromDate.set(Calendar.MONTH, fromCalendar.getMonthChooser().getMonth());
            fromDate.set(Calendar.DAY_OF_MONTH, fromCalendar.getDayChooser().getDay());

            fromCalendar.getDayChooser().removeCalendarListener(this);
        } else {
            toDate.set(Calendar.YEAR, toCalendar.getYearChooser().getYear());
            toDate.set(Calendar.MONTH, toCalendar.getMonthChooser().getMonth());
            toDate.set(Calendar.DAY_OF_MONTH, toCalendar.getDayChooser().getDay());

            toCalendar.getDayChooser().removeCalendarListener(this);
        }

        fromDateButton.setText(Helper.getFormatDate(fromDate.getTime()));
        toDateButton.setText(Helper.getFormatDate(toDate.getTime()));
        dateDialog.dispose();
    }

    /**
     * Checks in order: the end must not be before the start; neither calendar year may be more
     * than 30 years before the current year; neither date may be after the current trade date. The
     * first failure shows a popup and returns false, and any exception also returns false.
     */
    private boolean isDateRangeValid() {
        try {
            if (toDate.getTime().before(fromDate.getTime())) {
                MessagePopup msgPopup = new MessagePopup(this, translator.t("Error"),
                        translator.t("Val_Date_Range"),
                        JOptionPane.OK_OPTION, translator, null,
                        1);
                msgPopup.show();
                return false;
            }

            Calendar cal = Calendar.getInstance();
            // Reads the year shown by each calendar widget rather than fromDate or toDate. With
            // current year Y, a year of Y-31 fails and Y-30 passes.
            if (fromCalendar.getYearChooser().getYear() < cal.get(Calendar.YEAR) - 30) {
                MessagePopup msgPopup = new MessagePopup(this, translator.t("Invalid Date"),
                        translator.t("Selected date is too old, please select again."),
                        JOptionPane.OK_OPTION, translator, null,
                        1);
                msgPopup.show();
                return false;
            }

            if (toCalendar.getYearChooser().getYear() < cal.get(Calendar.YEAR) - 30) {
                MessagePopup msgPopup = new MessagePopup(this, translator.t("Invalid Date"),
                        translator.t("Selected date is too old, please select again."),
                        JOptionPane.OK_OPTION, translator, null,
                        1);
                msgPopup.show();
                return false;
            }

            // Compares full millisecond values, so the time-of-day fields of fromDate and toDate
            // take part in the check against the trade date.
            if (fromDate.getTimeInMillis() > controlManager.getCurrentTradeDateMillis() ||
                    toDate.getTimeInMillis() > controlManager.getCurrentTradeDateMillis()) {
                MessagePopup msgPopup = new MessagePopup(this, translator.t("Error"),
                        translator.t("Err_Date_Exceeds_Today"),
                        JOptionPane.OK_OPTION, translator, null,
                        1);
                msgPopup.show();
                return false;
            }

            return true;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in isDateValid", ex);
            return false;
        }
    }

    /**
     * Runs the range check first so an invalid range never reaches the server.
     */
    public void btnRefresh_actionPerformed(ActionEvent e) {
        try {
            if (!isDateRangeValid()) {
                return;
            }
            refreshData();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in btnRefresh_actionPerformed - refresh", ex);
        }
    }

    /**
     * Flips both configs together between modes 1 and 2, driven by the spot config's current mode,
     * and sets the button icon and tooltip to offer the other mode. Both status indexes are looked
     * up again before the reload because the visible columns change. Only the spot table is
     * auto-resized afterwards.
     */
    public void btnToggleMode_actionPerformed(ActionEvent e) {
        if (tableConfig.getTableMode() == 2) {
            tableConfig.setTableMode(1);
            optionTableConfig.setTableMode(1);
            toggleModeButton.setIcon(Helper.getImageIcon(getClass(),
                    "com/zalrilio/feapp/images/general/Detail16.gif"));
            toggleModeButton.setToolTipText(translator.t("To Detail Mode"));
        } else if (tableConfig.getTableMode() == 1) {
            tableConfig.setTableMode(2);
            optionTableConfig.setTableMode(2);
            toggleModeButton.setIcon(Helper.getImageIcon(getClass(),
                    "com/zalrilio/feapp/images/general/Simple16.gif"));
            toggleModeButton.setToolTipText(translator.t("To Simple Mode"));
        }

        statusColumnIndex = Helper.getColumnIndex(tableModel, translator.t("Status"));
        optionStatusColumnIndex = Helper.getColumnIndex(optionTableModel, translator.t("Status"));

        try {
            refreshData();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in btnToggleMode_actionPerformed - refresh", ex);
        }
        Helper.setTableAutoResize(tableModel, 3, 500);
    }

    /**
     * Reads the painted row's B/S text through the table and compares it with translated Buy.
     * Returns false when the column is hidden, the cell is empty or the read throws, which makes
     * getBackground use the sell colour.
     */
    private boolean isBuy(int row) {
        int buySellIndex = Helper.getColumnIndex(tableModel, translator.t("B/S"));
        try {
            if (buySellIndex >= 0 && table.getValueAt(row, buySellIndex) != null) {
                return table.getValueAt(row, buySellIndex).toString()
                        .equals(translator.t("Buy"));
            }
            return false;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in isBuy", ex);
            return false;
        }
    }

    /*
     * Sets the table mode and refreshes the data.
     */
    public void setTableMode(int mode) {
        // Unlike the toggle, only the spot config changes mode here and the option status index is
        // left as it was.
        tableConfig.setTableMode(mode);
        statusColumnIndex = Helper.getColumnIndex(tableModel, translator.t("Status"));
        try {
            refreshData();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in setTableMode - refresh", ex);
        }
        Helper.setTableAutoResize(tableModel, 3, 500);
    }

    /**
     * Completes setup after construction and must run once before any refresh, since refreshData
     * and the date check both use controlManager.
     */
    @Override
    public void init(ControlManager _cm) {
        controlManager = _cm;
        // Read before the column lists are built, because both lists and the row map depend on it.
        showExecuteType = controlManager.getFunctionCtrl().getBoolean("showExecuteType");
        // Both FX and option modes give one tab per table. A single mode puts that table's panel
        // straight into contentPanel and keeps it in the field the callbacks test. With neither
        // flag set, contentPanel stays empty.
        if (controlManager.getFunctionCtrl().getBoolean("isFXMode") && controlManager.getFunctionCtrl().getBoolean("isOptionMode")) {

            tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
            // These locals shadow the fields, so fxPanel and optionPanel remain null in the tabbed
            // layout and the callbacks rely on the selected tab instead.
            JPanel fxPanel = new JPanel(new BorderLayout());
            fxPanel.add(scrollPane, BorderLayout.CENTER);
            JPanel optionPanel = new JPanel(new BorderLayout());
            optionPanel.add(optionScrollPane, BorderLayout.CENTER);

            tabbedPane.add(translator.t("Historical Trading Log"), fxPanel);
            tabbedPane.add(translator.t("Historical Trading Log - Option"), optionPanel);

            this.contentPanel.add(tabbedPane);
        } else if (controlManager.getFunctionCtrl().getBoolean("isFXMode")) {

            fxPanel = new JPanel(new BorderLayout());
            fxPanel.add(scrollPane, BorderLayout.CENTER);
            this.contentPanel.add(fxPanel);
        } else if (controlManager.getFunctionCtrl().getBoolean("isOptionMode")) {

            optionPanel = new JPanel(new BorderLayout());
            optionPanel.add(optionScrollPane, BorderLayout.CENTER);
            this.contentPanel.add(optionPanel);
        }

        // Both ends start at the current trade date, so the first load covers that single day; the
        // calendar widgets are then initialised from the same values.
        fromDate.setTimeInMillis(Helper.getCalendarFromString(FEConst.serverDateFormat,
                controlManager.getCurrentTradeDate()).getTimeInMillis());
        toDate.setTimeInMillis(Helper.getCalendarFromString(FEConst.serverDateFormat,
                controlManager.getCurrentTradeDate()).getTimeInMillis());
        fromDateButton.setText(Helper.getFormatDate(fromDate.getTime()));
        toDateButton.setText(Helper.getFormatDate(toDate.getTime()));
        fromCalendar.setCalendar(fromDate);
        toCalendar.setCalendar(toDate);

        // spot code start
        List<Object> listAll = new ArrayList<Object>();
        // Order here fixes the column layout of each mode, and each name must equal a rowMap key
        // exactly or its cells come out null.
        listAll.add(translator.t("Account No."));
        listAll.add(translator.t("Order No."));
        listAll.add(translator.t("Ticket No."));
        listAll.add(translator.t("Create Date"));
        if (showExecuteType) {
            listAll.add(translator.t("Execute Type"));
        }
        listAll.add(translator.t("Execute Date"));
        listAll.add(translator.t("Curr."));
        listAll.add(translator.t("B/S"));
        listAll.add(translator.t("Size"));
        listAll.add(translator.t("Execute Price"));
        listAll.add(translator.t("To Settle"));
        listAll.add(translator.t("P/L"));
        listAll.add(translator.t("Type"));
        listAll.add(translator.t("Status"));
        listAll.add(translator.t("EFP P/L"));

        List<Object> listSimple = new ArrayList<Object>();
        listSimple.add(translator.t("Account No."));
        listSimple.add(translator.t("Execute Date"));
        listSimple.add(translator.t("Curr."));
        listSimple.add(translator.t("B/S"));
        listSimple.add(translator.t("Size"));
        listSimple.add(translator.t("Execute Price"));
        listSimple.add(translator.t("To Settle"));
        listSimple.add(translator.t("P/L"));
        listSimple.add(translator.t("Type"));
        listSimple.add(translator.t("Status"));
        listSimple.add(translator.t("EFP P/L"));

        // Account No. is kept only for agents and EFP P/L only when EFP display is enabled;
        // removal matches by equal translated string.
        if (!controlManager.isAgent()) {
            listAll.remove(translator.t("Account No."));
            listSimple.remove(translator.t("Account No."));
        }
        if (!controlManager.isEFPShow()) {
            listAll.remove(translator.t("EFP P/L"));
            listSimple.remove(translator.t("EFP P/L"));
        }

        // The lists are converted to String arrays because TableConfig.init takes arrays.
        allColumnName = new String[listAll.size()];
        for (int i = 0; i < listAll.size(); i++) {
            allColumnName[i] = listAll.get(i).toString();
        }

        simpleColumnName = new String[listSimple.size()];
        for (int i = 0; i < listSimple.size(); i++) {
            simpleColumnName[i] = listSimple.get(i).toString();
        }

        // The config has to be initialised before the first refreshData so its visible column
        // count is defined; the status index is read once the columns exist.
        tableConfig.init(allColumnName, simpleColumnName, null, tableModel);
        tableModel.addMouseListenerToHeaderInTable(table);
        statusColumnIndex = Helper.getColumnIndex(tableModel, translator.t("Status"));
        // Both String and Number columns get the renderer chain: formatted fields are strings
        // while Size is a BigDecimal. installRenderers is called once per type so each default
        // renderer is wrapped only once.
        installRenderers(table, String.class);
        installRenderers(table, Number.class);
        // spot code end

        // option code start
        List<Object> listAllOption = new ArrayList<Object>();
        // The option lists drop Account No. for non-agents like the spot lists, have no EFP
        // column, and include nOpenSide in both modes so isOptionBuy can always find it.
        listAllOption.add(translator.t("Account No."));
        listAllOption.add(translator.t("Order No."));
        listAllOption.add(translator.t("Ticket No."));
        listAllOption.add(translator.t("Trade Date"));
        if (showExecuteType) {
            listAllOption.add(translator.t("Execute Type"));
        }
        listAllOption.add(translator.t("Exercise Date"));
        listAllOption.add(translator.t("Curr."));
        listAllOption.add(translator.t("Direction"));
        listAllOption.add(translator.t("Size"));
        listAllOption.add(translator.t("Premium"));
        listAllOption.add(translator.t("Payout Rate"));
        listAllOption.add(translator.t("Spot Reference"));
        listAllOption.add(translator.t("+/- Level"));
        listAllOption.add(translator.t("Strike Price"));
        listAllOption.add(translator.t("Execute Price"));
        listAllOption.add(translator.t("Tenor"));
        listAllOption.add(translator.t("Expiry Time"));
        listAllOption.add(translator.t("To Settle"));
        listAllOption.add(translator.t("P/L"));
        listAllOption.add(translator.t("Type"));
        listAllOption.add(translator.t("Status"));
        listAllOption.add(translator.t("nOpenSide"));

        List<Object> listSimpleOption = new ArrayList<Object>();
        listSimpleOption.add(translator.t("Account No."));
        listSimpleOption.add(translator.t("Exercise Date"));
        listSimpleOption.add(translator.t("Curr."));
        listSimpleOption.add(translator.t("Direction"));
        listSimpleOption.add(translator.t("Size"));
        listSimpleOption.add(translator.t("Premium"));
        listSimpleOption.add(translator.t("Payout Rate"));
        listSimpleOption.add(translator.t("Strike Price"));
        listSimpleOption.add(translator.t("Execute Price"));
        listSimpleOption.add(translator.t("Expiry Time"));
        listSimpleOption.add(translator.t("To Settle"));
        listSimpleOption.add(translator.t("P/L"));
        listSimpleOption.add(translator.t("Type"));

        listSimpleOption.add(translator.t("Status"));
        listSimpleOption.add(translator.t("nOpenSide"));

        if (!controlManager.isAgent()) {
            listAllOption.remove(translator.t("Account No."));
            listSimpleOption.remove(translator.t("Account No."));
        }

        allOptionColumnName = new String[listAllOption.size()];
        for (int i = 0; i < listAllOption.size(); i++) {
            allOptionColumnName[i] = listAllOption.get(i).toString();
        }

        simpleOptionColumnName = new String[listSimpleOption.size()];
        for (int i = 0; i < listSimpleOption.size(); i++) {
            simpleOptionColumnName[i] = listSimpleOption.get(i).toString();
        }

        optionTableConfig.init(allOptionColumnName, simpleOptionColumnName, null, optionTableModel);
        optionTableModel.addMouseListenerToHeaderInTable(optionTable);
        // Same setup as the spot table: config, header listener, status index and the two renderer
        // chains.
        optionStatusColumnIndex = Helper.getColumnIndex(optionTableModel,
                translator.t("Status"));

        installRenderers(optionTable, String.class);
        installRenderers(optionTable, Number.class);
        // option code end

        try {
            // First load for the trade date; a failure is logged and the panel stays usable for
            // manual refreshes.
            refreshData();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in init - refresh", ex);
        }

        // Registers the panel for layout saving; close removes the same registration.
        controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
        // spot code start
        Helper.setTableAutoResize(tableModel, 3, 500);
        // spot code end

        // option code start
        Helper.setTableAutoResize(optionTableModel, 3, 500);
        // option code end
    }

    /**
     * Undoes the layout-saving registration made at the end of init.
     */
    @Override
    public void close() throws Throwable {
        controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
    }

    /**
     * Nothing reacts here; the log reloads only through init, the date and refresh buttons, and
     * mode changes.
     */
    @Override
    public void onOrderListChange() {

    }

    @Override
    public String getPanelName() {
        return "Historical Trading Log";
    }

    /**
     * Saves only this panel's frame position and size under the given layout index; table settings
     * are not written here.
     */
    @Override
    public void saveLayout(String layoutIndex, UserConfigHandler fileHandler) throws Exception {
        controlManager.getApplet().getInternalFrameManager().savePositionAndSize(layoutIndex, this, fileHandler);
    }

    @Override
    public void initLayout(UserConfigHandler fileHandler, String index) {

    }

    @Override
    public void setDescription(String index) {
        description = index;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public ArrayList getSettingConfigList() {
        return null;
    }

    @Override
    public void onDesktopFront(Object _om) {

    }

    /**
     * Marks P/L and EFP P/L in the spot table, and P/L and Premium in the option table, for
     * floating-P/L rendering. The table is chosen from the selected tab or the single shown panel.
     * getColumnIndex throws IllegalArgumentException when a header is not among the visible
     * columns, and that case returns false.
     */
    @Override
    public boolean isFloatingPLCell(int row, int col) {
        try {
            if ((tabbedPane != null && tabbedPane.getSelectedIndex() == 0) ||
                    fxPanel != null) {
                if (table.getColumnModel().getColumnIndex(translator.t("P/L")) == col
                        || table.getColumnModel().getColumnIndex(translator.t("EFP P/L")) == col)
                    return true;
                else
                    return false;
            } else {
                if (((tabbedPane != null && tabbedPane.getSelectedIndex() == 1) ||
                        optionPanel != null) &&
                        (optionTable.getColumnModel().getColumnIndex(translator.t("P/L")) == col
                        || optionTable.getColumnModel().getColumnIndex(translator.t("Premium")) == col))
                    return true;
                else
                    return false;
            }
        } catch (IllegalArgumentException iae) {
            // Column Not Found
            return false;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in isFloatingPLCell", ex);
            return false;
        }
    }

    /**
     * Pending rows get the pending colour, then requote rows the requote colour, and all others
     * black, using the cached status index of the table being painted. White is returned only when
     * no table is shown at all.
     */
    @Override
    public Color getForeground(int row, int col) {
        if ((tabbedPane != null && tabbedPane.getSelectedIndex() == 0) || fxPanel != null) {
            if (UtilWorker.isOrderPending(translator, tableModel, row, statusColumnIndex)) {
                return pendingForeground;
            } else if (UtilWorker.isOrderRequote(translator, tableModel, row, statusColumnIndex)) {
                return requoteForeground;
            } else {
                return Color.BLACK;
            }
        } else if ((tabbedPane != null && tabbedPane.getSelectedIndex() == 1) ||
                optionPanel != null) {
            if (UtilWorker.isOrderPending(translator, optionTableModel, row, optionStatusColumnIndex)) {
                return pendingForeground;
            } else if (UtilWorker.isOrderRequote(translator, optionTableModel, row,
                    optionStatusColumnIndex)) {
                return requoteForeground;
            } else {
                return Color.BLACK;
            }
        }

        return Color.white;
    }

    /**
     * Priority is pending, then requote, then buy or sell. Spot rows decide buy from their B/S
     * text and option rows from the hidden raw open side; anything not judged a buy gets the sell
     * colour. Green is returned only when no table is shown at all.
     */
    @Override
    public Color getBackground(int row, int col) {
        if ((tabbedPane != null && tabbedPane.getSelectedIndex() == 0) ||
                fxPanel != null) {
            if (UtilWorker.isOrderPending(translator, tableModel, row, statusColumnIndex)) {
                return pendingBackground;
            } else if (UtilWorker.isOrderRequote(translator, tableModel, row, statusColumnIndex)) {
                return requoteBackground;
            } else if (isBuy(row)) {
                return buyBackground;
            } else {
                return sellBackground;
            }
        } else if ((tabbedPane != null && tabbedPane.getSelectedIndex() == 1) ||
                optionPanel != null) {
            if (UtilWorker.isOrderPending(translator, optionTableModel, row, optionStatusColumnIndex)) {
                return pendingBackground;
            } else if (UtilWorker.isOrderRequote(translator, optionTableModel, row,
                    optionStatusColumnIndex)) {
                return requoteBackground;
            } else if (isOptionBuy(row)) {
                return buyBackground;
            } else {
                return sellBackground;
            }
        }

        return Color.GREEN;
    }

    /**
     * Every cell in both tables uses the spot table's own font, so the font layer leaves fonts
     * unchanged.
     */
    @Override
    public Font getFont(int row, int col) {
        return table.getFont();
    }

    /**
     * Wraps the table's default renderer for the given type in three layers, colour, then font,
     * then floating P/L outermost, and installs the outer one; each layer uses this panel as its
     * provider. The existing default renderer for the type must be a DefaultTableCellRenderer, or
     * the cast throws.
     */
    private void installRenderers(JTable table, Class type) {
        final DefaultTableCellRenderer defaultRenderer = (DefaultTableCellRenderer) table
                .getDefaultRenderer(type);
        final CellColorProvider colorProvider = this;

        final ColorRenderer colorRenderer = new ColorRenderer(defaultRenderer, colorProvider);
        CellFontProvider fontProvider = this;

        FontRenderer fontRenderer = new FontRenderer(colorRenderer, fontProvider);

        FloatingPLRenderer floatingPLRenderer = new FloatingPLRenderer(
                fontRenderer, this, translator);

        table.setDefaultRenderer(type, floatingPLRenderer);
    }

    /**
     * Open side 0 counts as buy. The cell holds the Integer put into rowMap, so equals(0) compares
     * boxed integers. A missing column, a null cell or a failed read returns false, which selects
     * the sell colour.
     */
    private boolean isOptionBuy(int row) {
        int buySellIndex = Helper.getColumnIndex(optionTableModel, translator.t("nOpenSide"));
        try {
            if (buySellIndex >= 0 && optionTable.getValueAt(row, buySellIndex) != null) {
                return optionTable.getValueAt(row, buySellIndex).equals(0);
            }
            return false;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in isOptionBuy", ex);
            return false;
        }
    }
}
