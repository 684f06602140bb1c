/*
 * Builds a Swing panel that shows one account's statement for a date range and can send it to a
 * print thread. init receives the ControlManager, works out the credit figures and summary labels,
 * builds the UI and declares each table's columns; the limit-order tables fetch their own data at
 * that point. It then calls loadData, which sends batched requests for FX orders, then option
 * orders, then the account balance. Each refresh method turns one FXResultSet into rows by walking
 * its TableConfig's visible column names, and the order refreshes add into the shared floatingPL
 * and profitLoss fields that refreshAccountBalance reads later for the balance and margins. Inner
 * panel classes act as the colour, font, alignment and P/L providers for a chain of cell renderers
 * on their own tables.
 */
package com.zalrilio.feapp.ui.Account;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.RequestWorker.AccountWorker;
import com.zalrilio.feapp.RequestWorker.MiscellaneousWorker;
import com.zalrilio.feapp.ui.ColorConfig;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.TableCell.AlignmentRenderer;
import com.zalrilio.feapp.ui.TableCell.CellAlignmentProvider;
import com.zalrilio.feapp.ui.TableCell.CellColorProvider;
import com.zalrilio.feapp.ui.TableCell.CellFloatingPLProvider;
import com.zalrilio.feapp.ui.TableCell.CellFontProvider;
import com.zalrilio.feapp.ui.TableCell.ColorRenderer;
import com.zalrilio.feapp.ui.TableCell.FloatingPLRenderer;
import com.zalrilio.feapp.ui.TableCell.FontRenderer;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.ui.util.SpringUtilities;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.RequestCmd;
import com.zalrilio.model.exception.FXFieldNotFoundException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PanelPrintableAccountStatementMonthly extends JPanel implements IFXPanel
{
    /**
     * Logger named after the panel. Most failure paths below only log through it and then return
     * or carry on; connection failures also show the lost-server popup.
     */
    private Logger logger = Logger.getLogger("PanelPrintableAccountStatementMonthly");
    
    /**
     * Assigned only in init. buildUI, loadData and every refresh and initXColumns method read it,
     * so none of them may run before init.
     */
    private ControlManager controlManager;
    private String accountCode = "";
    private String clientName = "";
    /**
     * The statement range. Both ends are formatted into every server request. Whether both ends
     * fall on the current trade date decides whether interest counts in the balance and whether
     * the interest and custodian fee rows are shown.
     */
    private java.util.Calendar startDate, endDate;
    private String description;
    /**
     * Translated summary labels in display order, built and pruned in initSummaryLabels. Only
     * labels left in this list produce rows, and they appear in this list's order.
     */
    private ArrayList summaryLabels;
    /**
     * Summary values keyed by the same translated strings as summaryLabels, so a value is found
     * only if its key is spelled exactly like the label. Created in init as a synchronized
     * HashMap. Values may also be put for labels that were pruned; those are never looked up.
     */
    private Map summaryValues;
    /**
     * The rows actually shown. Each entry is an Object[2] holding label text that ends in ": " and
     * its value. Replaced only when an account row is read; printStatement hands this same list to
     * the printable statement.
     */
    private ArrayList summaryRows = new ArrayList();
    /**
     * Scale applied to BigDecimal summary values. It is 4 until init sets it to the branch
     * currency's calc decimal; with 2, for example, 12.345 becomes 12.35 (half up).
     */
    private int decimalPlaces = 4;
    /**
     * Running sums shared between methods. The outstanding and option outstanding refreshes add
     * each row's floating P/L to floatingPL, and the settled and option settled refreshes add each
     * row's P/L to profitLoss. refreshAccountBalance reads both, so it must run after those
     * refreshes, and nothing resets the sums in between.
     */
    private BigDecimal floatingPL, profitLoss;
    /**
     * Set in initSummaryLabels. interestLabel is also a column name and a map key in the
     * outstanding tables, and all these labels serve as summaryValues keys, so initSummaryLabels
     * must run before any column setup or refresh.
     */
    private String interestLabel;
    private String commissionLabel;
    private String variationMarginLabel;
    private String effectiveMarginLabel;
    private String necessaryMarginLabel;
    /**
     * All visible text and every map key go through translator.t. Columns and row maps line up
     * only because both sides translate the same English text.
     */
    private RS translator;
    /**
     * One model per table. Each is filled by setData from a 2D array whose column order comes from
     * the matching TableConfig.
     */
    private TableModel2DArray outstandingOrderModel;
    private TableModel2DArray settledOrderModel;
    private TableModel2DArray efpOrderModel;
    /**
     * TableConfig objects named per table. After the initXColumns methods give them a column list,
     * the refresh methods walk getNextVisibleColunmName to place each row's values.
     */
    private TableConfig outstandingTableConfig;
    private TableConfig settledTableConfig;
    private TableConfig efpTableConfig;
    private JPanel headerPanel;
    private JLabel titleLabel, dateLabel;
    private JPanel companyNamePanel;
    private JLabel companyNameLabel;
    private JPanel accountPanel;
    private JLabel accountNoLabel;
    private JLabel accountValueLabel;
    /**
     * Each section panel is also the colour, font, alignment and P/L provider for the renderers on
     * its own table.
     */
    private PanelOutstandingOrder outstandingOrderPanel;
    private PanelSettledOrder settledOrderPanel;
    private PanelEFPOrder efpOrderPanel;
    private JPanel summaryPanel;
    private JButton printButton;
    private JScrollPane outstandingScrollPane;
    private JTable outstandingTable;
    private JScrollPane settledScrollPane;
    private JTable settledTable;
    private JScrollPane efpScrollPane;
    private JScrollPane contentScrollPane;
    private JPanel contentPanel;
    private JTable efpTable;
    /**
     * Row background colours for buy and sell rows, read from ColorConfig in the constructor.
     */
    private Color buyColor, sellColor;
    /**
     * Taken from the hideCommission function flag in init. When true, no commission label is
     * chosen, and the commission columns of the settled and EFP tables and the commission summary
     * rows are left out.
     */
    private boolean hideCommission;
    
    private TableModel2DArray optionOutstandingModel;
    private TableModel2DArray optionSettledModel;
    private TableConfig optionOutstandingConfig;
    private TableConfig optionSettledConfig;
    private PanelOptionOutstandingOrder optionOutstandingPanel;
    private PanelOptionSettledOrder optionSettledPanel;
    private JScrollPane optionOutstandingScroll;
    private JTable optionOutstandingTable;
    private JScrollPane optionSettledScroll;
    private JTable optionSettledTable;
    
    private TableConfig limitOpenConfig;
    private TableConfig limitSettleConfig;
    private TableModel2DArray limitOpenModel;
    private TableModel2DArray limitSettleModel;
    private PanelLimitOpenOrder limitOpenPanel;
    private PanelLimitSettleOrder limitSettlePanel;
    private JScrollPane limitOpenScroll;
    private JTable limitOpenTable;
    private JScrollPane limitSettleScroll;
    private JTable limitSettleTable;

    /**
     * Credit-branch figures computed in init. creditAmount and settlementLimit stay null unless
     * their lookups succeed, and each one that is null drops its summary row.
     */
    private boolean creditBranch = false;
    private BigDecimal creditPerLot = null;
    private BigDecimal creditStrikePoint = null;
    private BigDecimal clientMaxSizeNetOpen = null;
    private BigDecimal settlementLimit = null;
    private BigDecimal creditAmount = null;

    
    /**
     * Stores the arguments and prepares table configs, colours and zero sums only. The UI and data
     * are built later by init(ControlManager), which must be called before the panel is shown.
     */
    public PanelPrintableAccountStatementMonthly(String accountCode, java.util.Calendar startDate, java.util.Calendar endDate, RS translator)
    {
        super();
        this.translator = translator;
        this.accountCode = accountCode;
        this.startDate = startDate;
        this.endDate = endDate;
        
        //table config
        outstandingTableConfig = new TableConfig("AccountStatement Outstanding");
        // Each config name identifies one table's settings. A config is empty until its
        // initXColumns method runs.
        settledTableConfig = new TableConfig("AccountStatement Liquidation");
        efpTableConfig = new TableConfig("AccountStatement EFP");
        optionOutstandingConfig = new TableConfig("AccountStatement Option Outstanding");
        optionSettledConfig = new TableConfig("AccountStatement Option Liquidation");
        limitOpenConfig = new TableConfig("AccountStatement Limit Open");
        limitSettleConfig = new TableConfig("AccountStatement Limit Settle");
        
        // Buy and sell row colours come from ColorConfig keys and are used by every background
        // provider below.
        this.buyColor = ColorConfig.getColor("ColorBuy");
        this.sellColor = ColorConfig.getColor("ColorSell");
        
        // Both sums start at zero as new BigDecimal objects built from numZero's text. The refresh
        // methods then reassign them with add.
        floatingPL = new BigDecimal(UtilWorker.numZero.toString());
        profitLoss = new BigDecimal(UtilWorker.numZero.toString());
        
    }
    
    /**
     * Creates empty models, tables and section panels, wires the renderers and the print button,
     * then stacks the sections enabled by the function flags in one vertical scrolling panel. It
     * reads controlManager, so it runs inside init after controlManager is set and before the
     * columns are declared.
     */
    private void buildUI()
    {
        // Fresh, empty models. Each gets its columns through its TableConfig and its rows from
        // setData in the refresh methods.
        outstandingOrderModel = new TableModel2DArray();
        settledOrderModel = new TableModel2DArray();
        efpOrderModel = new TableModel2DArray();
        optionOutstandingModel = new TableModel2DArray();
        optionSettledModel = new TableModel2DArray();
        limitOpenModel = new TableModel2DArray();
        limitSettleModel = new TableModel2DArray();

        headerPanel = new JPanel();
        titleLabel = new JLabel(translator.t("Account Statement"), JLabel.LEFT);
        dateLabel = new JLabel("", JLabel.RIGHT);
        
        companyNamePanel = new JPanel();
        companyNameLabel = new JLabel("", JLabel.CENTER);
        
        accountPanel = new JPanel();
        accountNoLabel = new JLabel(translator.t("Account No.") + ":");
        accountValueLabel = new JLabel();
        
        outstandingOrderPanel = new PanelOutstandingOrder();
        settledOrderPanel = new PanelSettledOrder();
        efpOrderPanel = new PanelEFPOrder();
        limitOpenPanel = new PanelLimitOpenOrder();
        limitSettlePanel = new PanelLimitSettleOrder();
        optionOutstandingPanel = new PanelOptionOutstandingOrder();
        optionSettledPanel = new PanelOptionSettledOrder();
        efpOrderPanel = new PanelEFPOrder();
        summaryPanel = new JPanel();
        printButton = new JButton(translator.t("Print"));
        // Icon loaded from the classpath through Helper, relative to this class.
        printButton.setIcon(Helper.getImageIcon( this.getClass(), "com/zalrilio/feapp/images/general/Print16.gif" ));
        
        outstandingScrollPane = new JScrollPane();
        // Each table is built on its own model. The line after this one centres the header text by
        // casting the header's default renderer to DefaultTableCellRenderer; the same step is
        // repeated for every table below.
        outstandingTable = new JTable(outstandingOrderModel);
        ((DefaultTableCellRenderer) outstandingTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
        settledScrollPane = new JScrollPane();
        settledTable = new JTable(settledOrderModel);
        ((DefaultTableCellRenderer) settledTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
        efpScrollPane = new JScrollPane();
        efpTable = new JTable(efpOrderModel);
        ((DefaultTableCellRenderer) efpTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
        optionOutstandingScroll = new JScrollPane();
        optionOutstandingTable = new JTable(optionOutstandingModel);
        ((DefaultTableCellRenderer) optionOutstandingTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
        optionSettledScroll = new JScrollPane();
        optionSettledTable = new JTable(optionSettledModel);
        ((DefaultTableCellRenderer) optionSettledTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
        limitOpenScroll = new JScrollPane();
        limitOpenTable = new JTable(limitOpenModel);
        ((DefaultTableCellRenderer) limitOpenTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
        limitSettleScroll = new JScrollPane();
        limitSettleTable = new JTable(limitSettleModel);
        ((DefaultTableCellRenderer) limitSettleTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
        
        
        //======== ui settings  =======================================================================================
        
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        //======== header panel settings ================================================================================
        
        titleLabel.setFont(PanelConst.getTitleFont(translator.getLangCode()));
        dateLabel.setFont(PanelConst.getTitleFont(translator.getLangCode()));
        // Range shown in the header, with both ends formatted by Helper.getFormatDate;
        // printStatement formats the printed range with getServerFormatDateSTZ instead.
        dateLabel.setText(Helper.getFormatDate(startDate.getTime()) + " - " + Helper.getFormatDate(endDate.getTime()));
        headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
        headerPanel.add(titleLabel);
        headerPanel.add(Box.createHorizontalGlue());
        headerPanel.add(dateLabel);
        headerPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        headerPanel.add(printButton);
        
        // The button only delegates to printStatement; the print job itself runs on a separate
        // thread started there.
        printButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                printStatement(e);
            }
        });        
        //====================================================================================================================
        
        //======== company name panel settings ================================================================================
        
        companyNameLabel.setText(controlManager.getBranchCompanyName());
        companyNameLabel.setFont(PanelConst.getBoldFont(translator.getLangCode()));
        companyNameLabel.setFont(PanelConst.japeneseTitleFont);
        // Glue on both sides keeps the branch company name centred.
        companyNamePanel.setLayout(new BoxLayout(companyNamePanel, BoxLayout.X_AXIS));
        companyNamePanel.add(Box.createHorizontalGlue());
        companyNamePanel.add(companyNameLabel);
        companyNamePanel.add(Box.createHorizontalGlue());
        //====================================================================================================================
        
        //======== account panel settings ================================================================================
        
        accountValueLabel.setText(accountCode);
        
        // Account number row with a titled border; trailing glue pushes the label and value to the
        // left.
        accountPanel.setLayout(new BoxLayout(accountPanel, BoxLayout.X_AXIS));
        accountPanel.setBorder(BorderFactory.createTitledBorder(translator.t("Account")));
        accountPanel.add(accountNoLabel);
        accountPanel.add(accountValueLabel);
        accountPanel.add(Box.createHorizontalGlue());
        
        //====================================================================================================================

        //======== outstanding order panel settings ================================================================================
        
        outstandingOrderPanel.setLayout(new BorderLayout());
        outstandingOrderPanel.setBorder(BorderFactory.createTitledBorder(translator.t("Outstanding Orders")));
        // With reordering off, the view's column order stays the model's order, which is the order
        // the refresh methods fill from the TableConfig.
        outstandingTable.getTableHeader().setReorderingAllowed(false);
        outstandingScrollPane.getViewport().add(outstandingTable);
        // Viewport height is the header height plus rows times row height, or 20 pixels when the
        // model is empty. For example, a 16-pixel row height and 3 rows give the header height +
        // 48. Width is fixed at 1000.
        outstandingScrollPane.getViewport().setPreferredSize(new Dimension(1000, outstandingTable.getTableHeader().getHeight() + (outstandingOrderModel.getRowCount() > 0 ? (outstandingTable.getRowHeight() * outstandingOrderModel.getRowCount()) : 20)));
        outstandingOrderPanel.add(outstandingScrollPane, BorderLayout.CENTER);
        // Starting size of 1000 by 200; refreshOutstandingOrders replaces it with a height based
        // on the rows loaded.
        outstandingOrderPanel.setPreferredSize(new Dimension(1000, 200));

        // JTable picks a renderer by column class, so the String and the Number defaults are both
        // wrapped by the same provider chain.
        outstandingOrderPanel.applyRenderer(outstandingTable, String.class);
        outstandingOrderPanel.applyRenderer(outstandingTable, Number.class);
        //======== outstanding order panel settings ========================================================================================
        
        //======== settled order panel settings ================================================================================
        
        settledOrderPanel.setLayout(new BorderLayout());
        settledOrderPanel.setBorder(BorderFactory.createTitledBorder(translator.t("Liquidation")));
        settledTable.getTableHeader().setReorderingAllowed(false);
        settledScrollPane.getViewport().add(settledTable);
        // Same sizing rule as the outstanding viewport: header height plus rows times row height,
        // or 20 when empty.
        settledScrollPane.getViewport().setPreferredSize(new Dimension(1000, settledTable.getTableHeader().getHeight() + (settledOrderModel.getRowCount() > 0 ? (settledTable.getRowHeight() * settledOrderModel.getRowCount()) : 20)));
        settledOrderPanel.add(settledScrollPane, BorderLayout.CENTER);
        settledOrderPanel.setPreferredSize(new Dimension(1000, 200));

        // The settled table's renderers consult PanelSettledOrder for colour, font, alignment and
        // P/L cells.
        settledOrderPanel.applyRenderer(settledTable, String.class);
        settledOrderPanel.applyRenderer(settledTable, Number.class);
        //======== settled order panel settings ========================================================================================
        
        //======== efp order panel settings ================================================================================
        
        efpOrderPanel.setLayout(new BorderLayout());
        efpOrderPanel.setBorder(BorderFactory.createTitledBorder(translator.t("EFP")));
        efpTable.getTableHeader().setReorderingAllowed(false);
        efpScrollPane.getViewport().add(efpTable);
        // EFP viewport sized by the same rule; refreshEfpOrders recomputes the panel height.
        efpScrollPane.getViewport().setPreferredSize(new Dimension(1000, efpTable.getTableHeader().getHeight() + (efpOrderModel.getRowCount() > 0 ? (efpTable.getRowHeight() * efpOrderModel.getRowCount()) : 20)));
        efpOrderPanel.add(efpScrollPane, BorderLayout.CENTER);
        efpOrderPanel.setPreferredSize(new Dimension(1000, 200));
        
        efpOrderPanel.applyRenderer(efpTable, String.class);
        efpOrderPanel.applyRenderer(efpTable, Number.class);
        
        //======== efp order panel settings ========================================================================================
        
        // ======== option outstanding panel ========================================================================
        optionOutstandingPanel.setLayout(new BorderLayout());
        optionOutstandingPanel.setBorder(BorderFactory.createTitledBorder(translator.t("Outstanding Orders - Option")));
        optionOutstandingTable.getTableHeader().setReorderingAllowed(false);
        optionOutstandingScroll.getViewport().add(optionOutstandingTable);
        // Option outstanding viewport, sized the same way from its own model's row count.
        optionOutstandingScroll.getViewport().setPreferredSize(new Dimension(1000, optionOutstandingTable.getTableHeader().getHeight() + (optionOutstandingModel.getRowCount() > 0 ? (optionOutstandingTable.getRowHeight() * optionOutstandingModel.getRowCount()) : 20)));
        optionOutstandingPanel.add(optionOutstandingScroll, BorderLayout.CENTER);
        optionOutstandingPanel.setPreferredSize(new Dimension(1000, 200));
        
        optionOutstandingPanel.applyRenderer(optionOutstandingTable, String.class);
        optionOutstandingPanel.applyRenderer(optionOutstandingTable, Number.class);
        // ======== option outstanding panel ========================================================================================
        
        // ======== option settled panel ========================================================================
        optionSettledPanel.setLayout(new BorderLayout());
        optionSettledPanel.setBorder(BorderFactory.createTitledBorder(translator.t("Liquidation - Option")));
        optionSettledTable.getTableHeader().setReorderingAllowed(false);
        optionSettledScroll.getViewport().add(optionSettledTable);
        optionSettledScroll.getViewport().setPreferredSize(new Dimension(1000, settledTable.getTableHeader().getHeight() + (optionSettledModel.getRowCount() > 0 ? (optionSettledTable.getRowHeight() * optionSettledModel.getRowCount()) : 20)));
        optionSettledPanel.add(optionSettledScroll, BorderLayout.CENTER);
        optionSettledPanel.setPreferredSize(new Dimension(1000, 200));
        
        optionSettledPanel.applyRenderer(optionSettledTable, String.class);
        optionSettledPanel.applyRenderer(optionSettledTable, Number.class);
        // ======== option settled panel ========================================================================================
        
        // ======== limit open panel ========================================================================
        limitOpenPanel.setLayout(new BorderLayout());
        limitOpenPanel.setBorder(BorderFactory.createTitledBorder(translator.t("Limit Open")));
        limitOpenTable.getTableHeader().setReorderingAllowed(false);
        limitOpenScroll.getViewport().add(limitOpenTable);
        // Limit open viewport, sized by the same rule. refreshLimitOpenOrders runs during
        // initLimitOpenColumns and then sets the panel height.
        limitOpenScroll.getViewport().setPreferredSize(new Dimension(1000, limitOpenTable.getTableHeader().getHeight() + (limitOpenModel.getRowCount() > 0 ? (limitOpenTable.getRowHeight() * limitOpenModel.getRowCount()) : 20)));
        limitOpenPanel.add(limitOpenScroll, BorderLayout.CENTER);
        limitOpenPanel.setPreferredSize(new Dimension(1000, 200));
        
        limitOpenPanel.applyRenderer(limitOpenTable, String.class);
        limitOpenPanel.applyRenderer(limitOpenTable, Number.class);
        // ======== limit open panel ========================================================================================

        // ======== limit settle panel ========================================================================
        limitSettlePanel.setLayout(new BorderLayout());
        limitSettlePanel.setBorder(BorderFactory.createTitledBorder(translator.t("Limit Settle")));
        limitSettleTable.getTableHeader().setReorderingAllowed(false);
        limitSettleScroll.getViewport().add(limitSettleTable);
        // Limit settle viewport, sized the same way.
        limitSettleScroll.getViewport().setPreferredSize(new Dimension(1000, limitSettleTable.getTableHeader().getHeight() + (limitSettleModel.getRowCount() > 0 ? (limitSettleTable.getRowHeight() * limitSettleModel.getRowCount()) : 20)));
        limitSettlePanel.add(limitSettleScroll, BorderLayout.CENTER);
        limitSettlePanel.setPreferredSize(new Dimension(1000, 200));
        
        limitSettlePanel.applyRenderer(limitSettleTable, String.class);
        limitSettlePanel.applyRenderer(limitSettleTable, Number.class);
        // ======== limit settle panel ========================================================================================
        
        
        //======== summary panel settings ================================================================================
        summaryPanel.setBorder(BorderFactory.createTitledBorder(translator.t("Summary")));
        
        //======== summary panel settings ========================================================================================
        
        contentScrollPane = new JScrollPane();
        // Content order: header, company name, account, then the order sections the flags allow,
        // then the summary.
        contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));        
        contentPanel.add(headerPanel);
        contentPanel.add(companyNamePanel);
        contentPanel.add(accountPanel);

        // FX tables appear only with isFXMode and option tables only with isOptionMode. They are
        // interleaved so that, for each kind, the outstanding section comes before its liquidation
        // section.
        if (controlManager.getFunctionCtrl().getBoolean("isFXMode")) contentPanel.add(outstandingOrderPanel);
        if (controlManager.getFunctionCtrl().getBoolean("isOptionMode")) contentPanel.add(optionOutstandingPanel);
        if (controlManager.getFunctionCtrl().getBoolean("isFXMode")) contentPanel.add(settledOrderPanel);
        if (controlManager.getFunctionCtrl().getBoolean("isOptionMode")) contentPanel.add(optionSettledPanel);
        // The EFP section needs both FX mode and controlManager.isEFPShow(). printStatement
        // applies the same isEFPShow test when deciding whether to pass the EFP model.
        if (controlManager.getFunctionCtrl().getBoolean("isFXMode") && controlManager.isEFPShow()) contentPanel.add(efpOrderPanel);
        // Both limit tables are shown together under one flag; init checks the same flag before
        // fetching their data.
        if (controlManager.getFunctionCtrl().getBoolean("accountSummaryLimitOrderDisplay")) {
            contentPanel.add(limitOpenPanel);
            contentPanel.add(limitSettlePanel);
        }
        // The summary panel is added empty here; refreshAccountBalance lays out its contents after
        // all order data is read.
        contentPanel.add(summaryPanel);

        // Everything scrolls as one unit inside contentScrollPane, which is the panel's only
        // child.
        contentScrollPane.getViewport().add(contentPanel);
        this.add(contentScrollPane);
        //====================================================================================================================
        
        
    }
    
    /**
     * Runs three batched requests in a fixed order: FX orders, option orders, then the account
     * balance. The balance step must stay last because it reads floatingPL and profitLoss, which
     * the order refreshes accumulate. A connection failure at any step shows the lost-server
     * message and abandons the remaining steps.
     */
    private void loadData()
    {
        AccountWorker worker = new AccountWorker(controlManager);
        MiscellaneousWorker misWorker = new MiscellaneousWorker(controlManager);
        
        // Request keys are stored-procedure names, and the reply map is read back with the same
        // names. LinkedHashMap keeps the insertion order: settle, EFP, outstanding.
        LinkedHashMap map = new LinkedHashMap();
        
        // Outside FX mode this map stays empty but is still sent below.
        if (controlManager.getFunctionCtrl().getBoolean("isFXMode")) {
            RequestCmd cmdOutstanding = worker.createCommandAccountOutstandingOrderMonthlyGet(accountCode, controlManager.getBranchCode(),
                    Helper.getServerFormatDate(startDate.getTime()), Helper.getServerFormatDate(endDate.getTime()));
            RequestCmd cmdSettle = worker.createCommandAccountStatementSettleOrderMonthlyGet(accountCode, controlManager.getBranchCode(),
                    Helper.getServerFormatDate(startDate.getTime()), Helper.getServerFormatDate(endDate.getTime()));
            RequestCmd cmdEFP = worker.createCommandAccountStatementEFPOrderMonthlyGet(accountCode, controlManager.getBranchCode(),
                    Helper.getServerFormatDate(startDate.getTime()), Helper.getServerFormatDate(endDate.getTime()));

            map.put("spAccountStatementMonthlySettleOrderGet", cmdSettle);
            map.put("spAccountStatementMonthlyEFPOrderGet", cmdEFP);
            map.put("spAccountStatementMonthlyOutstandingOrderGet", cmdOutstanding);
        }
        
        // Starts as an empty map. If the request throws something other than
        // FXConnectionException, every get below returns null and each refresh method just logs
        // and returns.
        LinkedHashMap resultMap = new LinkedHashMap();
        
        try
        {
            // A null reply is treated like a lost connection: FXConnectionException is thrown into
            // the catch below.
            resultMap = misWorker.sendLinkedHashMapRequest(map);
            if(resultMap == null)
            {
                logger.warning("combine settle return null!");
                throw new FXConnectionException();
            }
        }
        catch(FXConnectionException e)
        {
            // Returning here skips the option and balance requests, so the summary panel is never
            // filled.
            Helper.popupLostAppServerMessage(this, translator);
            logger.log(Level.WARNING, "FXConnectionException in sendRetrieveRequest - misWorker.sendLinkedHashMapRequest", e);
            return;
        }
        catch(Exception e)
        {
            // Any other failure is only logged; processing continues with whatever resultMap
            // holds.
            logger.log(Level.WARNING, "Exception in sendRetrieveRequest - misWorker.sendLinkedHashMapRequest", e);
        }
        
        // These three refreshes do not depend on one another. They only have to come before
        // refreshAccountBalance, because the outstanding refresh adds to floatingPL and the
        // settled refresh adds to profitLoss.
        if (controlManager.getFunctionCtrl().getBoolean("isFXMode")) {
            refreshOutstandingOrders((FXResultSet) resultMap.get("spAccountStatementMonthlyOutstandingOrderGet"));
            refreshSettledOrders((FXResultSet) resultMap.get("spAccountStatementMonthlySettleOrderGet"));
            refreshEfpOrders((FXResultSet) resultMap.get("spAccountStatementMonthlyEFPOrderGet"));
        }

        // Option orders go in their own batch and come back in their own reply map.
        if (controlManager.getFunctionCtrl().getBoolean("isOptionMode")) {
            LinkedHashMap mapOption = new LinkedHashMap();

            // The same command builders as the FX batch, called with an extra trailing argument of
            // 1; the replies are read under the same procedure names.
            RequestCmd cmdOutstanding = worker.createCommandAccountOutstandingOrderMonthlyGet(accountCode, controlManager.getBranchCode(),
                Helper.getServerFormatDate(startDate.getTime()), Helper.getServerFormatDate(endDate.getTime()), 1);
            RequestCmd cmdSettle = worker.createCommandAccountStatementSettleOrderMonthlyGet(accountCode, controlManager.getBranchCode(),
                Helper.getServerFormatDate(startDate.getTime()), Helper.getServerFormatDate(endDate.getTime()), 1);

            mapOption.put("spAccountStatementMonthlySettleOrderGet", cmdSettle);
            mapOption.put("spAccountStatementMonthlyOutstandingOrderGet", cmdOutstanding);

            LinkedHashMap optionResultMap = new LinkedHashMap();

            try
            {
                // Same null and failure handling as the FX batch. A null reply or
                // FXConnectionException shows the popup and returns, which skips the balance step.
                optionResultMap = misWorker.sendLinkedHashMapRequest(mapOption);
                if(optionResultMap == null)
                {
                    logger.warning("combine settle return null!");
                    throw new FXConnectionException();
                }
            }
            catch(FXConnectionException e)
            {
                Helper.popupLostAppServerMessage(this, translator);
                logger.log(Level.WARNING, "FXConnectionException in sendRetrieveRequest - misWorker.sendLinkedHashMapRequest", e);
                return;
            }
            catch(Exception e)
            {
                logger.log(Level.WARNING, "Exception in sendRetrieveRequest - misWorker.sendLinkedHashMapRequest", e);
            }

            // These add option floating P/L and option P/L into the same floatingPL and profitLoss
            // sums that the FX tables feed.
            refreshOptionOutstandingOrders((FXResultSet) optionResultMap.get("spAccountStatementMonthlyOutstandingOrderGet"));
            refreshOptionSettledOrders((FXResultSet) optionResultMap.get("spAccountStatementMonthlySettleOrderGet"));
        }
        
        // The balance request goes last, after every order refresh has updated the shared sums.
        LinkedHashMap map2 = new LinkedHashMap();
        RequestCmd cmdAccount = worker.createCommandAccountBalanceMonthlyGet(accountCode, controlManager.getBranchCode(),
                Helper.getServerFormatDate(startDate.getTime()), Helper.getServerFormatDate(endDate.getTime()));
        map2.put("spAccountStatementMonthlyAccountGet", cmdAccount);
        
        LinkedHashMap resultMap2 = new LinkedHashMap();
        
        try
        {
            resultMap2 = misWorker.sendLinkedHashMapRequest(map2);
            if(resultMap2 == null)
            {
                logger.warning("combine settle return null!");
                throw new FXConnectionException();
            }
        }
        catch(FXConnectionException e)
        {
            Helper.popupLostAppServerMessage(this, translator);
            logger.log(Level.WARNING, "FXConnectionException in sendRetrieveRequest - misWorker.sendLinkedHashMapRequest", e);
            return;
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Exception in sendRetrieveRequest - misWorker.sendLinkedHashMapRequest", e);
        }
        

        // If the reply lacks this key, null reaches refreshAccountBalance. That method then keeps
        // the earlier summaryRows but still lays out the summary panel.
        refreshAccountBalance((FXResultSet)resultMap2.get("spAccountStatementMonthlyAccountGet"));

    }
    
    /**
     * Chooses the label texts used for summary rows and table columns, builds summaryLabels in
     * display order, and removes the rows that branch or function settings hide. Called from init
     * before buildUI; it reads hideCommission and creditBranch, which init sets just before.
     */
    private void initSummaryLabels() {
        // commissionLabel is set only when commission is shown. Otherwise it stays null and no
        // commission entry is added below.
        if (!hideCommission) {
            if (controlManager.isServiceCommission()) {
                commissionLabel = this.translator.t("Service Commission");
            } else {
                commissionLabel = this.translator.t("Commission");
            }
        }
        // Interest wording: isCFDInterestWording wins over isRolloverCharge, and the plain word is
        // used when neither is set. Interest swap branches get the "swap" variant of each.
        if (controlManager.isInterestSwap()) {
            interestLabel = controlManager.getFunctionCtrl().getBoolean("isCFDInterestWording") ? this.translator.t("CFD-Interest swap") : 
                                (controlManager.getFunctionCtrl().getBoolean("isRolloverCharge") ? this.translator.t("Rollover Charge-Interest swap") : this.translator.t("Interest swap"));
        } else {
            interestLabel = controlManager.getFunctionCtrl().getBoolean("isCFDInterestWording") ? this.translator.t("CFD-Interest") : 
                                (controlManager.getFunctionCtrl().getBoolean("isRolloverCharge") ? this.translator.t("Rollover Charge-Interest") : this.translator.t("Interest"));
        }
        
        variationMarginLabel = this.translator.t("Variation Margin");
        // In option mode the necessary margin row reads "Necessary Margin/Premium", with each half
        // translated separately.
        if (controlManager.getFunctionCtrl().getBoolean("isOptionMode")) {
            necessaryMarginLabel = this.translator.t("Necessary Margin") + "/" + this.translator.t("Premium");
        } else {
            necessaryMarginLabel = this.translator.t("Necessary Margin");
        }
        effectiveMarginLabel = this.translator.t("Effective Margin");
        
        // The order of the adds below is the order in which the summary rows are displayed and
        // printed.
        summaryLabels = new ArrayList();
        summaryLabels.add(this.translator.t("Account Name"));
        summaryLabels.add(this.translator.t("Trading Date"));
        summaryLabels.add(this.translator.t("CurrencyBase"));
        summaryLabels.add(this.translator.t("Previous Balance"));
        summaryLabels.add(this.translator.t("Margin Deposit"));
        summaryLabels.add(this.translator.t("Margin Withdrawal"));
        summaryLabels.add(this.translator.t("Profit/Loss"));
        // With isDetailedCommission the summary shows client commission and service commission as
        // two rows; otherwise it shows one row under commissionLabel.
        if (!hideCommission) {
            if (controlManager.getFunctionCtrl().getBoolean("isDetailedCommission")) {
                summaryLabels.add(this.translator.t("Commission"));
                summaryLabels.add(this.translator.t("Service Commission"));
            } else {
                summaryLabels.add(commissionLabel);
            }
        }

        summaryLabels.add(interestLabel);
        summaryLabels.add(this.translator.t("Custodian Fee"));
        summaryLabels.add(this.translator.t("BOE"));
        summaryLabels.add(this.translator.t("Dividend"));
        summaryLabels.add(this.translator.t("Performance Fees"));
        summaryLabels.add(this.translator.t("Adjustment"));
        summaryLabels.add(this.translator.t("Balance"));
        summaryLabels.add(this.translator.t("Floating P/L"));
        summaryLabels.add(this.translator.t("EFP Pledge"));
        summaryLabels.add(effectiveMarginLabel);
        summaryLabels.add(necessaryMarginLabel);
        summaryLabels.add(variationMarginLabel);
        summaryLabels.add(this.translator.t("EFP Keep"));
        // Margin Percentage is listed only when a margin call alert level exists;
        // refreshAccountBalance puts a value for it either way.
        if (controlManager.isMarginCallAlertLevelExist()) {
            summaryLabels.add(this.translator.t("Margin Percentage"));
        }

        // ArrayList.remove(Object) removes the first equal string. Removal therefore works by
        // translated text and does nothing if the label is absent.
        if (!controlManager.getFunctionCtrl().getBoolean("isShowAccountNameInPrintableAccountSummary")) {
            summaryLabels.remove(this.translator.t("Account Name"));
        }

        // Performance fees are shown only when the branch parameter is exactly "1"; a missing
        // parameter hides them.
        String nPerformanceFeeShow;
        if ((nPerformanceFeeShow = (String) controlManager.getBranchSetting().getBranchParameters().get("nPerformanceFeeShow")) == null
            || !nPerformanceFeeShow.equals("1")) {
            summaryLabels.remove(this.translator.t("Performance Fees"));
        }
        
        // Credit branches drop the necessary margin, variation margin and margin percentage rows.
        // refreshAccountBalance also skips putting values for the first two.
        if (creditBranch) {
            summaryLabels.remove(necessaryMarginLabel);
            summaryLabels.remove(variationMarginLabel);
            summaryLabels.remove(this.translator.t("Margin Percentage"));
        }
        
        String nCustodianFeeShow = (String) controlManager.getBranchSetting().getBranchParameters().get("nCustodianFeeShow");
        
        // The custodian fee row is dropped when the whole range lies on the current trade date, or
        // when the branch parameter is missing or not "1". A range ending on an earlier day with
        // the parameter set to "1" keeps the row.
        if ( 
                ( controlManager.isCurrentTradeDate(startDate) && controlManager.isCurrentTradeDate(endDate) ) || 
                (nCustodianFeeShow == null || !nCustodianFeeShow.equals("1")) 
            ) {
            summaryLabels.remove(this.translator.t("Custodian Fee"));
        }
        
    }
    
    /**
     * Reads the first account row and derives the balance, effective and variation margin and
     * margin percentage. It stores the values under the summary labels, filters them into
     * summaryRows, then rebuilds the summary grid from summaryRows. It needs floatingPL and
     * profitLoss to already hold the order sums and summaryValues to exist, so it runs only after
     * init and the order refreshes.
     */
    private void refreshAccountBalance(FXResultSet results)
    {
        try
        {
            BigDecimal adj, bev, interest, commission, clientCommission, agentCommission, dividend,
                    previousBalance, deposit, withdrawal, necessaryMargin, effectiveMargin, custodianFee, efpPledge, efpKeep, performanceFees;
            // All start null; on the no-row path none of them are used.
            adj = bev = interest = commission = clientCommission = agentCommission = custodianFee = dividend = 
                    previousBalance = deposit = withdrawal = necessaryMargin = effectiveMargin = efpPledge = efpKeep = performanceFees = null;
            // Only the first row is read. If there is no row or no result, summaryRows keeps its
            // earlier value. That value is an empty list on first use, so the loop further down
            // then adds no data rows.
            if(results != null && results.next())
            {
                // Name for the Account Name row. Any exception while reading the row, for instance
                // a null value passed to new BigDecimal, is caught at the end and leaves
                // summaryRows unchanged.
                clientName = results.getString("sFirstName").concat(" ").concat(results.getString("sLastName"));
                adj = new BigDecimal(results.get("numAdjustment").toString());
                // The three commission figures are negated on read. A server value of 12.50
                // becomes -12.50, so adding it to the balance subtracts it.
                commission = new BigDecimal(results.get("numCommission").toString()).multiply(new BigDecimal("-1"));
                clientCommission = new BigDecimal(results.get("numClientCommission").toString()).multiply(new BigDecimal("-1"));
                agentCommission = new BigDecimal(results.get("numAgentCommission").toString()).multiply(new BigDecimal("-1"));
                interest = new BigDecimal(results.get("numInterest").toString());
                custodianFee = new BigDecimal(results.get("numCustodianFee").toString());
                previousBalance = new BigDecimal(results.get("numPreviousBalance").toString());
                deposit = new BigDecimal(results.get("numDeposit").toString());
                withdrawal = new BigDecimal(results.get("nuMWithdrawal").toString());
                necessaryMargin = new BigDecimal(results.get("numNecessaryMargin").toString());
                bev = new BigDecimal(results.get("numBOE").toString());
                // These columns are optional: a missing column or a null value counts as "0.00".
                dividend = new BigDecimal((results.containsColumn("numDividend") && !results.isNull("numDividend")) ? results.get("numDividend").toString() : "0.00");
                efpPledge = new BigDecimal((results.containsColumn("numEFPPledge") && !results.isNull("numEFPPledge")) ? results.get("numEFPPledge").toString() : "0.00");
                efpKeep = new BigDecimal((results.containsColumn("numEFPKeep") && !results.isNull("numEFPKeep")) ? results.get("numEFPKeep").toString() : "0.00");
                performanceFees = new BigDecimal((results.containsColumn("numPerformanceFees") && !results.isNull("numPerformanceFees")) ? results.get("numPerformanceFees").toString() : "0.00");
                // Premium is used only in the margin percentage, where it is taken out of both
                // effective and necessary margin.
                BigDecimal premium = new BigDecimal((results.containsColumn("numPremium") && !results.isNull("numPremium")) ? results.get("numPremium").toString() : "0.00");
                
                // Worked example: previous 1000 + deposit 500 - withdrawal 200 + P/L 150 + client
                // commission -10 + agent commission -5 + BOE 0 + dividend 0 + adjustment 0 +
                // performance fees 0 = 1435. Only the client and agent commissions enter the sum,
                // not the single commission figure.
                BigDecimal balance = previousBalance.add(deposit).subtract(withdrawal).add(profitLoss).add(clientCommission).add(agentCommission).add(bev).add(dividend).add(adj).add(performanceFees);
                
                // Interest enters the balance only when the range is not entirely the current
                // trade date, matching the rows hidden below for that case.
                if ( ! ( controlManager.isCurrentTradeDate(startDate) && controlManager.isCurrentTradeDate(endDate) ) ) {
                    balance = balance.add(interest);
                }
                
                HashMap branchParameters = controlManager.getBranchSetting().getBranchParameters();
                String nCustodianFeeShow = null;
                // Custodian fee is folded into the displayed interest only after the balance is
                // computed, so it changes the interest row but not Balance.
                if ((nCustodianFeeShow = (String) branchParameters.get("nCustodianFeeShow")) != null
                    && nCustodianFeeShow.equals("1")) {
                    interest = interest.add(custodianFee);
                }
                
                // Effective margin = balance + accumulated floating P/L + EFP pledge; for example
                // 1435 + 65 + 0 = 1500.
                effectiveMargin = balance.add(floatingPL).add(efpPledge);

                // Variation margin is effective minus necessary margin; for example 1500 - 1000 =
                // 500.
                BigDecimal variationMargin = effectiveMargin.subtract(necessaryMargin);

                // Stays "0", shown as "0%", when necessary margin minus premium is zero or
                // negative; the test also keeps the division below from dividing by zero.
                String marginPercentage = new String("0");
                if (necessaryMargin.subtract(premium).compareTo(BigDecimal.ZERO) > 0) {
                    // divide(divisor, 1) rounds with mode 1 (ROUND_DOWN) at the dividend's scale.
                    // With effective 1500.00, necessary 1000.00 and premium 0: 1500.00 / 1000.00 =
                    // 1.50, times 100 gives 150.00. With a dividend of 1234.567 (scale 3) the
                    // quotient is 1.234 and the result 123.400.
                    BigDecimal percentage = effectiveMargin.subtract(premium).divide(necessaryMargin.subtract(premium), 1).multiply(new BigDecimal("100"));
                    // The value passes through float and NumberFormat for the default locale.
                    // 150.0 therefore prints as "150", and 1234.5 as "1,234.5" in an English
                    // locale; the "%" is appended next.
                    String f = new StringBuilder().append(percentage.floatValue()).toString();
                    NumberFormat formatter = NumberFormat.getInstance();
                    marginPercentage = formatter.format(Float.parseFloat(f));
                }
                String marginPercentageShow = new StringBuilder(
                        String.valueOf( marginPercentage )).append("%").toString();
                
                // Values are put for every label, even one that initSummaryLabels removed; the
                // display loop reads only the labels still in summaryLabels.
                summaryValues.put(translator.t("Account Name"), clientName);
                // Trading Date is stored as text, so the display loop shows it as written.
                summaryValues.put(translator.t("Trading Date"), new StringBuilder(String.valueOf(Helper.getServerFormatDateSTZ(startDate.getTime()))).append(" - ").append(Helper.getServerFormatDateSTZ(endDate.getTime())).toString());
                summaryValues.put(translator.t("CurrencyBase"), controlManager.getBranchCurrency().getDescription());
                summaryValues.put(translator.t("Previous Balance"), previousBalance);
                summaryValues.put(translator.t("Margin Deposit"), deposit);
                summaryValues.put(translator.t("Margin Withdrawal"), withdrawal);
                summaryValues.put(translator.t("Profit/Loss"), profitLoss);     
                if (!hideCommission) {
                    if (controlManager.getFunctionCtrl().getBoolean("isDetailedCommission")) {
                        summaryValues.put(translator.t("Commission"), clientCommission);
                        summaryValues.put(translator.t("Service Commission"), agentCommission);
                    } else {
                        summaryValues.put(commissionLabel, commission);
                    }
                }
                // Interest and the negated custodian fee are rounded half up to the branch calc
                // decimal, before the display rounding.
                summaryValues.put(interestLabel, interest.setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP));
                summaryValues.put(translator.t("Custodian Fee"), custodianFee.multiply(new BigDecimal(-1)).setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP));
                summaryValues.put(translator.t("BOE"), bev);
                summaryValues.put(translator.t("Dividend"), dividend);
                summaryValues.put(translator.t("Adjustment"), adj);
                summaryValues.put(translator.t("Balance"), balance);
                summaryValues.put(translator.t("Floating P/L"), floatingPL);
                summaryValues.put(translator.t("EFP Pledge"), efpPledge);
                summaryValues.put(effectiveMarginLabel, effectiveMargin);     
                // Credit branches store no necessary or variation margin values; initSummaryLabels
                // also removes their labels.
                if (!creditBranch) {
                    summaryValues.put(necessaryMarginLabel, necessaryMargin);
                    summaryValues.put(variationMarginLabel, variationMargin);
                }
                summaryValues.put(translator.t("Margin Percentage"), marginPercentageShow);
                summaryValues.put(translator.t("EFP Keep"), efpKeep);
                summaryValues.put(translator.t("Performance Fees"), performanceFees);
                                
                // Branch switches for the BOE, Dividend and EFP rows; each row is shown only when
                // its switch is exactly "1".
                String nBOEShow = (String) branchParameters.get("nBOEShow");
                String nDividendShow = (String) branchParameters.get("nDividendShow");

                String nEFPShow = (String) branchParameters.get("nEFPShow");
                        
                // summaryRows is replaced only on this path, after a row was read; otherwise the
                // previous list stays.
                summaryRows = new ArrayList();
                
                int cur = 0;
                
                // cur = 1 means both ends of the range are the current trade date.
                if ( controlManager.isCurrentTradeDate(startDate) && controlManager.isCurrentTradeDate(endDate) ) {
                    cur = 1;
                }
                
                for (int i = 0; i < summaryLabels.size(); i ++) {
                    String label = summaryLabels.get(i).toString();
                    // Labels are compared by translated text, so interestLabel must be the same
                    // string that was added to summaryLabels.
                    if ( cur == 1 && ( label.equals(interestLabel) || label.equals(translator.t("Custodian Fee"))) ) {
                        // interest and custodian fee are not shown for the current trade date
                    } else {
                        Object value = summaryValues.get(summaryLabels.get(i));
                        // BigDecimal values are rounded half up to decimalPlaces; for example
                        // 1435.123456 with 4 places becomes 1435.1235. Text values such as the
                        // name or the percentage pass unchanged.
                        if (value instanceof BigDecimal) value = ((BigDecimal) value).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
                        // BOE, Dividend and the two EFP rows each pass only when their branch
                        // switch is "1"; every other label passes.
                        if ((!label.equals(translator.t("BOE")) || (nBOEShow != null && nBOEShow.equals("1"))) 
                                && (!label.equals(translator.t("Dividend")) || (nDividendShow != null && nDividendShow.equals("1"))) 
                                && ((!label.equals(translator.t("EFP Pledge")) && !label.equals(translator.t("EFP Keep")))
                                    || (nEFPShow != null && nEFPShow.equals("1")))
                            ) {
                            // The ": " suffix becomes part of the label text. That is why the
                            // display loop finds the Balance row by its label followed by ":".
                            summaryRows.add(
                                new Object[]{ new StringBuilder( String.valueOf( label) ).append(": ").toString(), value });
                        }
                    }
                 }
            }
        }
        catch(Throwable e)
        {
            // Throwable is caught so that even a failed read still falls through to laying out the
            // summary panel below.
            logger.log(Level.WARNING, "Err in refreshAccountBalance - summaryList ", e);
        }
        
        // The grid is built after the try block, whether or not the account row was read.
        summaryPanel.setLayout(new BorderLayout());

        // Plain 11-point font in the language's face, used for the label column.
        Font f = PanelConst.getFont(translator.getLangCode(), Font.PLAIN, 11);

        // SpringLayout grid with two columns: label, then value.
        JPanel panelSummary = new JPanel();
        panelSummary.setLayout(new SpringLayout());
        // summaryRows is empty if refreshAccountBalance never filled it, for example when there
        // was no account row.
        for (int i = 0; i < summaryRows.size(); i++) {
            // Each row is an Object[2] of label text and value.
            Object[] field = (Object[]) summaryRows.get(i);
            String labelName = field[0].toString();         
            JLabel label = new JLabel(labelName, JLabel.RIGHT);
            label.setFont(f);
            JLabel textField = null;
            // Every value is turned into text and parsed as a BigDecimal. Text that does not
            // parse, such as the account name, the date range or "150%", goes to the catch and is
            // shown unchanged.
            String strValue = field[1].toString();
            try {
                BigDecimal decal = new BigDecimal(strValue);

                // Numbers are formatted by Helper.format and shown in red when below zero, for
                // example -12.5000.
                textField = new JLabel(Helper.format(decal), JLabel.RIGHT);
                if (decal.compareTo(UtilWorker.numZero) < 0) {
                    textField.setForeground(Color.RED);
                }

            } catch (Exception ex) {
                textField = new JLabel(strValue, JLabel.RIGHT);
            }
            
            // Values use the language's currency-symbol font at 11 points.
            textField.setFont(new Font(Helper.getCurrencySymbolFont(translator.getLangCode()).getName(), Font.PLAIN, 11));
            // The Balance row is framed by an underline row before it and a "==" row after it.
            // That is six components in all, so it takes three grid rows.
            if (labelName.startsWith(translator.t("Balance") + ":")) {

                JLabel lbl1 = new JLabel("________________", JLabel.RIGHT);
                JLabel lbl = new JLabel("____________________", JLabel.LEFT);
                panelSummary.add(lbl1);
                panelSummary.add(lbl);
                panelSummary.add(label);
                panelSummary.add(textField);
                JLabel lbl3 = new JLabel("   ", JLabel.RIGHT);
                JLabel lbl2 = new JLabel("==============", JLabel.RIGHT);
                panelSummary.add(lbl3);
                panelSummary.add(lbl2);
                
                
            } else {
                // Ordinary rows add exactly two components, which keeps the component count even
                // for the two-column grid.
                panelSummary.add(label);
                panelSummary.add(textField);
            }
        }
        
        // Credit rows come after the ordinary rows, and only when init computed their value.
        // Credit amount and settlement limit are rounded half up to the branch calc decimal.
        if (creditBranch && creditAmount != null) {
            JLabel label = new JLabel(translator.t("Credit") + ": ", JLabel.RIGHT);
            label.setFont(f);

            JLabel textField = new JLabel(Helper.format(creditAmount.setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP)), JLabel.RIGHT);
            // The value font is 12 points when the applet reports isRMBGold, otherwise 11.
            textField.setFont(new Font(Helper.getCurrencySymbolFont(translator.getLangCode()).getName(), Font.PLAIN, controlManager.getApplet().isRMBGold() ? 12 : 11));
            panelSummary.add(label);
            panelSummary.add(textField);

        }

        if (creditBranch && settlementLimit != null) {
            JLabel label = new JLabel(translator.t("Settlement Limit") + ": ", JLabel.RIGHT);
            label.setFont(f);

            JLabel textField = new JLabel(Helper.format(settlementLimit.setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP)), JLabel.RIGHT);
            textField.setFont(new Font(Helper.getCurrencySymbolFont(translator.getLangCode()).getName(), Font.PLAIN, controlManager.getApplet().isRMBGold() ? 12 : 11));
            panelSummary.add(label);
            panelSummary.add(textField);


        }

        // A closing "==" row ends the grid even when summaryRows is empty, so the grid always has
        // at least one row.
        JLabel lbl = new JLabel("   ", JLabel.RIGHT);
        JLabel lbl1 = new JLabel("==============", JLabel.RIGHT);
        panelSummary.add(lbl);
        panelSummary.add(lbl1);
        
        // The row count must equal the number of label pairs added, or makeCompactGrid lays the
        // grid out wrongly, so it is taken from the components added above.
        SpringUtilities.makeCompactGrid(panelSummary, panelSummary.getComponentCount() / 2, 2, 0, 0, 0, 0);
        
        // WEST keeps the grid at its preferred width on the left of the summary panel.
        summaryPanel.add(panelSummary, BorderLayout.WEST);
    }
    
    /**
     * Turns the outstanding-order result set into table rows and adds each row's floating P/L to
     * the floatingPL field. It can append a totals row, then sets the table font and the section
     * height. It relies on initOutstandingColumns having configured outstandingTableConfig,
     * because values are placed by its visible column names.
     */
    private void refreshOutstandingOrders(FXResultSet orders)
    {
        try
        {
            // A null result leaves the table empty and floatingPL unchanged.
            if(orders == null)
            {
                logger.warning("outstandingOrder return null");
                return;
            }
            
            // Row keys are collected in result order and passed to setData along with the data.
            ArrayList keys = new ArrayList();
            // Local totals for the optional totals row. floatingPL is the shared running sum and
            // may already hold earlier amounts.
            BigDecimal totalOutstandingSize = BigDecimal.ZERO;
            BigDecimal totalFloatingPL = new BigDecimal(0);

            
            int count = 0;
            Object[][] data = null;
            // With isShowAccSummExtras (default false) the array gets one extra row. That row
            // stays empty during the loop and is filled with totals afterwards.
            if (controlManager.getFunctionCtrl().getBoolean("isShowAccSummExtras",false)) {
                data = new Object[orders.size() + 1][outstandingOrderModel.getColumnCount()];
            } else {
                data = new Object[orders.size()][outstandingOrderModel.getColumnCount()];
            }
            
            // orders.size() fixed the row count in advance; count indexes the row being filled.
            while(orders.next())
            {
                keys.add(orders.getRow());
                HashMap map = new HashMap();
                map.put(translator.t("Execute Date"), Helper.getFormatDateSTZ(orders.getDate("dtOutstandingTrade")));
                map.put(translator.t("Order No."), String.valueOf(orders.getInt("nOrder")));
                // For outstanding orders, nSide 1 is shown as Sell and 0 as Buy. Any other value
                // shows N/A, which the background provider then colours as a sell row.
                String buy_sell = String.valueOf(orders.getInt("nSide"));
                if(buy_sell.equals("1"))
                    map.put(translator.t("Type"), translator.t("Sell"));
                else if(buy_sell.equals("0"))
                    map.put(translator.t("Type"), translator.t("Buy"));
                else
                    map.put(translator.t("Type"), translator.t("N/A"));
                int decimalPlace = orders.getInt("nDecimal");
                // Prices are rounded half up to the row's nDecimal; for example 1.234567 with 5
                // decimals becomes 1.23457.
                map.put(translator.t("Open Price"), orders.getBigDecimal("numPrice").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));

                // Size is stored as text, so the renderer receives a String for this column.
                map.put(translator.t("Size"), String.valueOf(orders.getBigDecimal("nOutstandingSize")));
                map.put(translator.t("Curr."), orders.getString("sDescription"));
                totalOutstandingSize = totalOutstandingSize.add(orders.getBigDecimal("nOutstandingSize"));
                // The Comm. value is filled only when showOpenCommission is set, the same flag
                // that adds the column.
                if (controlManager.getFunctionCtrl().getBoolean("showOpenCommission")) {
                    map.put(translator.t("Comm."), orders.getBigDecimal("numOpenCommission"));
                }
                // Floating P/L is rounded to the branch calc decimal before it is summed, so the
                // totals match the displayed cells.
                BigDecimal pl = orders.getBigDecimal("numFloatingPL").setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP);
                floatingPL = floatingPL.add(pl);
                map.put(translator.t("Floating P/L"), pl);
                totalFloatingPL = totalFloatingPL.add(pl);
                
                
                // Interest and custodian fee are put under their labels even when
                // initOutstandingColumns removed those columns; map entries without a column are
                // never read.
                map.put(interestLabel, orders.getBigDecimal("numInterest").setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP));
                map.put(translator.t("Custodian Fee"), orders.getBigDecimal("numCustodianFee").setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP));
                map.put(translator.t("Market/Closing Price"), orders.getBigDecimal("numClosingPrice").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));
                
                // resetPointer restarts the visible-column walk for each row. Without it, the next
                // row would continue where the previous row stopped.
                outstandingTableConfig.resetPointer();
                int cursor=0;
                Object columnName = "";
                while (columnName!=null)
                {
                    columnName = outstandingTableConfig.getNextVisibleColunmName();
                    if(columnName==null)
                        break;
                    // A column name absent from the map gives null, which shows as an empty cell.
                    data[count][cursor++] = map.get(columnName);
                }
                count++;
            }
            // AUTO_RESIZE_ALL_COLUMNS fits all columns into the table width instead of scrolling
            // sideways.
            outstandingTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            outstandingOrderModel.setData(data, keys);
            
            // Totals are placed by scanning the header's column model for the Size and Floating
            // P/L titles. setData is then called again so that the table shows the filled totals
            // row.
            if (controlManager.getFunctionCtrl().getBoolean("isShowAccSummExtras",false)) {
                            JTableHeader th = outstandingTable.getTableHeader();
                            TableColumnModel tcm = th.getColumnModel();
                            for (int i = 0; i < tcm.getColumnCount(); i++)
                            {
                                TableColumn tc = tcm.getColumn(i);
                                if (tc.getHeaderValue().toString().equalsIgnoreCase(translator.t("Size"))) {
                                    // "Totals" goes in the column left of Size, and the summed
                                    // size goes under Size.
                                    data[orders.size()][i - 1] = translator.t("Totals");
                                    data[orders.size()][i] = totalOutstandingSize;
                                } else if (tc.getHeaderValue().toString().equalsIgnoreCase(translator.t("Floating P/L"))) {
                                    data[orders.size()][i] = totalFloatingPL;
                                }
                            }
                            outstandingOrderModel.setData(data, keys);
            }
            
            String name = outstandingTable.getFont().getName();
            // Font size comes from the fontSizeOfStatement applet parameter, or 12 when it is
            // absent. A non-numeric value throws, and the catch below then skips the rest of the
            // styling.
            int fontSize = Integer.parseInt(controlManager.getApplet().getParameter("fontSizeOfStatement", "12"));
            Font f = new Font(name, Font.PLAIN, fontSize);
            outstandingTable.setFont(f);
            outstandingTable.getTableHeader().setFont(f);
            // Row height is the font size plus 4, for example 16 for the default 12.
            outstandingTable.setRowHeight(fontSize+4);
            // Panel height = rows × row height + 50 + one extra row height + header height, or 50
            // + header height when empty. For example, 5 rows at 16 pixels give 80 + 50 + 16 =
            // 146, plus the header.
            outstandingOrderPanel.setPreferredSize(new Dimension(1000, (outstandingOrderModel.getRowCount() > 0 ? ((outstandingTable.getRowHeight()) * outstandingOrderModel.getRowCount() + 50 + outstandingTable.getRowHeight()) : 50) + outstandingTable.getTableHeader().getHeight()));
            
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in refreshAccountOutstandingOrders", e);
        }
    }
    
    /**
     * Builds the outstanding column list, drops the columns that the date range or branch settings
     * hide, and hands the list to outstandingTableConfig. It must run after initSummaryLabels,
     * since interestLabel is one of the column names, and before refreshOutstandingOrders.
     */
    private void initOutstandingColumns()
    {
        ArrayList<String> list = new ArrayList<String>();
        list.add(translator.t("Execute Date"));
        list.add(translator.t("Order No."));
        list.add(translator.t("Type"));
        list.add(translator.t("Open Price"));
        list.add(translator.t("Size"));
        list.add(translator.t("Curr."));
        // Comm. is listed only with showOpenCommission, mirroring the refresh method.
        if (controlManager.getFunctionCtrl().getBoolean("showOpenCommission")) {
            list.add(translator.t("Comm."));
        }
        list.add(translator.t("Floating P/L"));
        list.add(interestLabel);
        list.add(translator.t("Custodian Fee"));
        list.add(translator.t("Market/Closing Price"));

        // Interest is hidden when the end date is the current trade date. Only the end date is
        // checked here, whereas the summary needs both ends.
        if ( controlManager.isCurrentTradeDate(endDate) ) {
            list.remove(interestLabel);
        }
        
        String nCustodianFeeShow = (String) controlManager.getBranchSetting().getBranchParameters().get("nCustodianFeeShow");
        // Custodian fee is hidden when the end date is the current trade date, or when the branch
        // parameter is not exactly "1".
        if ( controlManager.isCurrentTradeDate(endDate) || (nCustodianFeeShow == null || !nCustodianFeeShow.equals("1")) ) {
            list.remove(translator.t("Custodian Fee"));
        }
        
        String[] columns = new String[list.size()];
        for(int i=0;i<list.size();i++)
            columns[i]=list.get(i).toString();
        
        // The same array is passed as both the first and the second argument to TableConfig.init,
        // together with the model it configures.
        outstandingTableConfig.init(columns, columns, null, outstandingOrderModel);
        // Header clicks go to a mouse listener added through the model; the hand cursor marks the
        // header as clickable.
        outstandingOrderModel.addMouseListenerToHeaderInTable(outstandingTable);
    
        Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        outstandingTable.getTableHeader().setCursor(handCursor);
    }
    
    /**
     * Turns liquidation results into table rows and adds each row's P/L to the shared profitLoss.
     * It can append a totals row, then styles and sizes the section. Depends on initSettledColumns
     * for the column walk.
     */
    private void refreshSettledOrders(FXResultSet orders)
    {
        try
        {
            ArrayList keys = new ArrayList();
            BigDecimal totalSettleSize = BigDecimal.ZERO;
            BigDecimal totalPL = new BigDecimal(0);
            // A null result leaves the table empty and profitLoss unchanged.
            if(orders == null)
            {
                logger.warning("Account statement settle order get null");
                return;
            }
            
            int count = 0;
            Object[][] data = null;
            // One spare row for totals when isShowAccSummExtras is set, as in the outstanding
            // table.
            if (controlManager.getFunctionCtrl().getBoolean("isShowAccSummExtras",false)) {
                data = new Object[orders.size() + 1][settledOrderModel.getColumnCount()];
            } else {
                data = new Object[orders.size()][settledOrderModel.getColumnCount()];
            }
            
            while(orders.next())
            {
                keys.add(orders.getRow());
                HashMap map = new HashMap();
                map.put(translator.t("Execute Date"), Helper.getFormatDateSTZ(orders.getDate("dtExecuteTrade")));
                map.put(translator.t("Order No."), String.valueOf(orders.getInt("nSettleOrder")));
                // For liquidation rows, nSide 1 is shown as Buy and 0 as Sell, the reverse of the
                // outstanding mapping; other values show N/A.
                String buy_sell = String.valueOf(orders.getInt("nSide"));
                if(buy_sell.equals("1"))
                    map.put(translator.t("Type"), translator.t("Buy"));
                else if(buy_sell.equals("0"))
                    map.put(translator.t("Type"), translator.t("Sell"));
                else
                    map.put(translator.t("Type"), translator.t("N/A"));
                int decimalPlace = orders.getInt("nDecimal");
                // Settle and open prices use the row's nDecimal with half-up rounding.
                map.put(translator.t("Settle Price"), orders.getBigDecimal("numSettlePrice").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));
                                
                map.put(translator.t("Size"), String.valueOf(orders.getBigDecimal("nSettleSize")));
                map.put(translator.t("Curr."), orders.getString("sDescription"));
                // P/L is rounded to the branch calc decimal before being summed.
                BigDecimal pl = orders.getBigDecimal("numPL").setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP);
                totalSettleSize = totalSettleSize.add(orders.getBigDecimal("nSettleSize"));
                // profitLoss accumulates across calls; refreshAccountBalance reads it for the
                // Profit/Loss row and the balance.
                profitLoss = profitLoss.add(pl);
                // totalPL takes the running field, so the totals row shows everything profitLoss
                // holds after the last row, including any amount it held before this call.
                totalPL = profitLoss;
                map.put(translator.t("P/L"), pl);
                // Commission is rounded first and then negated; for example 3.456 at 2 decimals
                // becomes 3.46, then -3.46.
                map.put(translator.t("Commission"), orders.getBigDecimal("numCommission").setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("-1")));
                map.put(translator.t("Open Date"), Helper.getFormatDateSTZ(orders.getDate("dtOutstandingTrade")));                                
                map.put(translator.t("Open Order No."), String.valueOf(orders.getInt("nOrder")));
                map.put(translator.t("Open Price"), orders.getBigDecimal("numPrice").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));
                // EFP details are filled only when isEFPShow is on. An efpStatus of 0 shows N/A
                // for the EFP price and P/L, and the status text comes from FEConst.
                if (controlManager.isEFPShow()) {
                    int efpStatus = 0;
                    BigDecimal efpPrice = new BigDecimal(0d);
                    BigDecimal efpPL = new BigDecimal(0d);
                    // Each EFP column is optional; a missing column or null value keeps the zero
                    // defaults.
                    if (orders.containsColumn("numEFPPrice") && !orders.isNull("numEFPPrice")) efpPrice = orders.getBigDecimal("numEFPPrice");
                    if (orders.containsColumn("nEFPStatus")) efpStatus = orders.getInt("nEFPStatus");
                    if (orders.containsColumn("numEFP") && !orders.isNull("numEFP")) efpPL = orders.getBigDecimal("numEFP");

                    if (efpPrice != null) efpPrice = efpPrice.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
                    if (efpPL != null) efpPL = efpPL.setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP);
                    
                    map.put(translator.t("EFP Price"), efpStatus == 0 ? translator.t("N/A") : efpPrice);
                    map.put(translator.t("EFP Status"), FEConst.getEFPStatusDesc(translator, efpStatus));
                    map.put(translator.t("EFP P/L"), efpStatus == 0 ? translator.t("N/A") : efpPL);
                }
                
                settledTableConfig.resetPointer();
                int cursor=0;
                Object columnName = "";
                while (columnName!=null)
                {
                    columnName = settledTableConfig.getNextVisibleColunmName();
                    if(columnName==null)
                        break;
                    
                    data[count][cursor++] = map.get(columnName);
                }
                count++;
            }
            
            settledTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            settledOrderModel.setData(data, keys);
            
            // Totals go under Size, with "Totals" one column to its left, and under P/L. The
            // Commission cell of that row is blanked.
            if (controlManager.getFunctionCtrl().getBoolean("isShowAccSummExtras",false)) {
                JTableHeader th = settledTable.getTableHeader();
                TableColumnModel tcm = th.getColumnModel();

                for (int i = 0; i < tcm.getColumnCount(); i++) {
                    TableColumn tc = tcm.getColumn(i);
                    if (tc.getHeaderValue().toString().equalsIgnoreCase(translator.t("Size"))) {
                        data[orders.size()][i - 1] = translator.t("Totals");
                        data[orders.size()][i] = totalSettleSize;
                    } else if (tc.getHeaderValue().toString().equalsIgnoreCase(translator.t("P/L"))) {
                        data[orders.size()][i] = totalPL;
                    } else if (tc.getHeaderValue().toString().equalsIgnoreCase(translator.t("Commission"))) {
                        data[orders.size()][i] = "";
                    }
                }
                settledOrderModel.setData(data, keys);
            }
            String name = settledTable.getFont().getName();
            int fontSize = Integer.parseInt(controlManager.getApplet().getParameter("fontSizeOfStatement", "12"));
            Font f = new Font(name, Font.PLAIN, fontSize);
            settledTable.setFont(f);
            settledTable.getTableHeader().setFont(f);
            settledTable.setRowHeight(fontSize+4);
            // Same height rule as the outstanding section: rows × row height + 50 + one extra row,
            // plus the header height.
            settledOrderPanel.setPreferredSize(new Dimension(1000, (settledOrderModel.getRowCount() > 0 ? (settledTable.getRowHeight() * settledOrderModel.getRowCount() + 50 + settledTable.getRowHeight()) : 50) + settledTable.getTableHeader().getHeight()));
          
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in refreshAccountSettleOrders", e);
        }
    }
    
    /**
     * Builds the liquidation column list. Whether the commission column appears depends on
     * hideCommission and on the service and detailed commission settings. Must run before
     * refreshSettledOrders.
     */
    private void initSettledColumns()
    {
        ArrayList<String> list = new ArrayList<String>();
        list.add(translator.t("Execute Date"));
        list.add(translator.t("Order No."));
        list.add(translator.t("Type"));
        list.add(translator.t("Settle Price"));
        list.add(translator.t("Size"));
        list.add(translator.t("Curr."));
        list.add(translator.t("P/L"));
        if (!hideCommission) {
            list.add(translator.t("Commission"));
        }
        list.add(translator.t("Open Date"));
        list.add(translator.t("Open Order No."));
        list.add(translator.t("Open Price"));
        // When EFP is shown, only EFP Status becomes a column.
        if (controlManager.isEFPShow()) list.add(translator.t("EFP Status"));
        
        // With service commission and no detailed commission, the Commission column is removed
        // again.
        if (!hideCommission && controlManager.isServiceCommission() && !controlManager.getFunctionCtrl().getBoolean("isDetailedCommission")) {
            list.remove(translator.t("Commission"));
        }

        String[] columns = new String[list.size()];
        for(int i=0;i<list.size();i++)
            columns[i]=list.get(i).toString();
        
        settledTableConfig.init(columns, columns, null, settledOrderModel);
        settledOrderModel.addMouseListenerToHeaderInTable(settledTable);
        Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        settledTable.getTableHeader().setCursor(handCursor);
    }
    
    /**
     * Fills the EFP table from its result set, with no totals row and without touching the shared
     * sums.
     */
    private void refreshEfpOrders(FXResultSet orders)
    {
        try
        {
            ArrayList keys = new ArrayList();
            if(orders == null)
            {
                logger.warning("Account statement EFP order get null");
                return;
            }
            
            int count = 0;
            // Exactly one row per result and no spare totals row.
            Object[][] data = new Object[orders.size()][efpOrderModel.getColumnCount()];
        
            while(orders.next())
            {
                keys.add(orders.getRow());
                HashMap map = new HashMap();
                map.put(translator.t("Execute Date"), Helper.getFormatDateSTZ(orders.getDate("dtExecuteTrade")));
                map.put(translator.t("Order No."), String.valueOf(orders.getInt("nSettleOrder")));
                // nSide 1 shows Buy and 0 shows Sell, as in the liquidation table.
                String buy_sell = String.valueOf(orders.getInt("nSide"));
                if(buy_sell.equals("1"))
                    map.put(translator.t("Type"), translator.t("Buy"));
                else if(buy_sell.equals("0"))
                    map.put(translator.t("Type"), translator.t("Sell"));
                else
                    map.put(translator.t("Type"), translator.t("N/A"));
                int decimalPlace = orders.getInt("nDecimal");
                map.put(translator.t("EFP Price"), orders.getBigDecimal("numEFPPrice").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));
                                
                map.put(translator.t("Size"), String.valueOf(orders.getBigDecimal("nSettleSize")));
                map.put(translator.t("Curr."), orders.getString("sDescription"));
                // A null numEFP shows as 0 instead of being rounded.
                BigDecimal pl = (orders.isNull("numEFP") ? new BigDecimal(0d) : orders.getBigDecimal("numEFP").setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP));
                map.put(translator.t("EFP P/L"), pl);
                map.put(translator.t("Commission"), orders.getBigDecimal("numCommission").setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("-1")));
                map.put(translator.t("Open Date"), Helper.getFormatDateSTZ(orders.getDate("dtOutstandingTrade")));                                
                map.put(translator.t("Open Order No."), String.valueOf(orders.getInt("nOrder")));
                map.put(translator.t("Open Price"), orders.getBigDecimal("numPrice").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));
                
                efpTableConfig.resetPointer();
                int cursor = 0;
                Object columnName = "";
                while (columnName != null) {
                    columnName = efpTableConfig.getNextVisibleColunmName();
                    if (columnName == null) {
                        break;
                    }

                    data[count][cursor++] = map.get(columnName);
                }
                count++;
            }
            
            efpTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            efpOrderModel.setData(data, keys);
                    
            // Height is rows × row height + 50 + header height, with no extra row, or 50 + header
            // height when empty.
            efpOrderPanel.setPreferredSize(new Dimension(1000, (efpOrderModel.getRowCount() > 0 ? (efpTable.getRowHeight() * efpOrderModel.getRowCount() + 50) : 50) + efpTable.getTableHeader().getHeight()));
          
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in refreshAccountEFPOrders", e);
        }
    }
    
    /**
     * Builds the EFP column list under the same commission rules as the liquidation table. Must
     * run before refreshEfpOrders.
     */
    private void initEfpColumns()
    {
        ArrayList<String> list = new ArrayList<String>();
        list.add(translator.t("Execute Date"));
        list.add(translator.t("Order No."));
        list.add(translator.t("Type"));
        list.add(translator.t("EFP Price"));
        list.add(translator.t("Size"));
        list.add(translator.t("Curr."));
        list.add(translator.t("EFP P/L"));
        if (!hideCommission) {
            list.add(translator.t("Commission"));
        }
        list.add(translator.t("Open Date"));
        list.add(translator.t("Open Order No."));
        list.add(translator.t("Open Price"));
        
        if (!hideCommission && controlManager.isServiceCommission() && !controlManager.getFunctionCtrl().getBoolean("isDetailedCommission")) {
            list.remove(translator.t("Commission"));
        }

        String[] columns = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            columns[i] = list.get(i).toString();
        }
        
        efpTableConfig.init(columns, columns, null, efpOrderModel);
        efpOrderModel.addMouseListenerToHeaderInTable(efpTable);
        Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        efpTable.getTableHeader().setCursor(handCursor);
    }
    
    /**
     * Builds a PrintableStatement from the current models and summaryRows and prints it on a new
     * AccountStatementPrintThread, so it prints whatever the tables and summary hold at click
     * time.
     */
    private void printStatement(ActionEvent e)
    {
        // The range is formatted with getServerFormatDateSTZ here, and the two mode flags tell the
        // printable which table groups to include.
        PrintableStatement printable = new PrintableStatement(translator.t("Account Statement"), Helper.getServerFormatDateSTZ(startDate.getTime()) + " - " + Helper.getServerFormatDateSTZ(endDate.getTime()), 
        accountCode, controlManager.getBranchCompanyName(), controlManager.getBranchSetting().getBranchPhone(), 
        outstandingOrderModel, settledOrderModel, (controlManager.isEFPShow() ? efpOrderModel : null), summaryRows, controlManager,
        optionOutstandingModel, optionSettledModel, controlManager.getFunctionCtrl().getBoolean("isFXMode"), controlManager.getFunctionCtrl().getBoolean("isOptionMode"));
        
        // start() runs the print thread alongside the event thread, so the button handler returns
        // at once.
        AccountStatementPrintThread printThread = new AccountStatementPrintThread(controlManager.getApplet(), translator, printable);
        
        printThread.start();
        
    }

    /**
     * Initialise this IFXPanel
     * Normally is loading the panel with data.
     */
    public void init(ControlManager m)
    {
        // Entry point after construction. Sets controlManager and the flags later steps read,
        // computes the credit figures, chooses the labels, builds the UI, declares the columns for
        // each enabled mode and finally loads the data. This order is required because each step
        // reads what the step before it set.
        this.controlManager = m;
        hideCommission = controlManager.getFunctionCtrl().getBoolean("hideCommission");
        creditBranch = controlManager.isCreditBranch();
        // summaryValues is null until this line runs, so refreshAccountBalance depends on init
        // having run.
        summaryValues = Collections.synchronizedMap(new HashMap());
        // From here on, summary values are rounded to the branch currency's calc decimal.
        decimalPlaces = controlManager.getBranchCurrency().getCalcDecimal();
        // Both credit settings may be null; a null creditPerLot skips the whole credit block.
        creditPerLot = controlManager.getFunctionCtrl().getBigDecimal("numCreditPerLot");
        creditStrikePoint = controlManager.getFunctionCtrl().getBigDecimal("numCreditStrikePoint");
        
        if (creditBranch && creditPerLot != null) {
            try {
                creditAmount = BigDecimal.ONE.multiply(creditPerLot);
                AccountWorker worker = new AccountWorker(controlManager);
                // The maximum net open size comes from the server through the worker, using the
                // session, agent flag, account and branch, and is turned into a BigDecimal. For
                // example, a per-lot credit of 500 and a maximum size of 10 give a credit amount
                // of 5000.
                clientMaxSizeNetOpen = new BigDecimal(worker.getClientMaxSizeNetOpen(controlManager.getSessionID(), controlManager.isAgent(), 
                        accountCode, controlManager.getBranchCode()));
            } catch (Exception e) {
                // A failure is only logged, and clientMaxSizeNetOpen stays null.
                logger.log(Level.SEVERE, "Cannot get client max size net open", e);
            }
            // Credit is left unset when the lookup above failed, and the settlement limit when
            // credit or the strike point is missing. Settlement limit is credit times
            // strike point as a percentage, e.g. 5000 * 20 / 100 = 1000.00, rounded half up to 2
            // places.
            creditAmount = clientMaxSizeNetOpen != null ? creditPerLot.multiply(clientMaxSizeNetOpen) : null;
            if (creditAmount != null && creditStrikePoint != null)
                settlementLimit = creditAmount.multiply(creditStrikePoint).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
            
        }
        
        // Labels come first because the column lists and map keys below use interestLabel and the
        // other labels.
        initSummaryLabels();
        
        try
        {
            buildUI();
            // Column setup for each enabled mode. Under their flag, the limit tables also fetch
            // and fill their data inside their init methods, before loadData.
            if (controlManager.getFunctionCtrl().getBoolean("isFXMode")) {
                initOutstandingColumns();
                initSettledColumns();
                initEfpColumns();
            }
            if (controlManager.getFunctionCtrl().getBoolean("isOptionMode")) {
                initOptionOutstandingColumns();
                initOptionSettledColumns();
            }
            if (controlManager.getFunctionCtrl().getBoolean("accountSummaryLimitOrderDisplay")) {
                initLimitOpenColumns();
                initLimitSettleColumns();
            }
            // loadData runs last, after every TableConfig has its columns.
            loadData();
        }
        catch(Exception e)
        {
            // An exception in any step stops the later ones; the panel keeps whatever had been
            // built.
            logger.log(Level.WARNING, "Err in init", e);
        }
    }

    /**
     * Nothing to release.
     */
    public void close() throws Throwable{}
  
    /**
     * The callback when there is change on any order list from the Control Manager
     */
    public void onOrderListChange()
    {
    }
    
    /**
     * To get the name of this panel
     */
    public String getPanelName()
    {
        // Fixed panel name, not translated.
        return "Monthly Account Statement";
    }
    
    /**
     * To save the panel layout (i.e. size, position)
     */
    public void saveLayout(String fileName, UserConfigHandler configHandler) throws Exception
    {
        // Delegates saving the panel's position and size to the applet's internal frame manager.
        controlManager.getApplet().getInternalFrameManager().savePositionAndSize(fileName, this, configHandler);
    }
    
    public void initLayout(UserConfigHandler configHandler, String fileName)
    {
    }
    
    /**
     * The description text is only stored and returned.
     */
    public void setDescription(String s)
    {
        this.description = s;
    }
    
    public String getDescription()
    {
        return description;
    }

    public ArrayList getSettingConfigList()
    {
        // This panel has no settings list.
        return null;
    }
    
    public void onDesktopFront(Object source)
    {
    }    
    
    /**
     * Section panel for outstanding orders and the provider its table's renderers consult for each
     * cell. Rows are coloured by the Type column: the buy colour for "Buy", the sell colour
     * otherwise.
     */
    final class PanelOutstandingOrder extends JPanel implements CellColorProvider, CellFontProvider, CellFloatingPLProvider, CellAlignmentProvider
    {
        
        public PanelOutstandingOrder()
        {
            super();
        }

        public final Color getForeground(int row, int col)
        {
            return Color.BLACK;
        }
        
        public final Color getBackground(int row, int col)
        {
            // The Type column is looked up by its translated title on each call.
            int typeColumnPos = Helper.getColumnIndex(outstandingOrderModel, translator.t("Type"));
            try
            {
                // Without a Type column, every cell is white.
                if(typeColumnPos<0)
                    return Color.WHITE;
                else
                {
                    if(outstandingTable.getValueAt(row,typeColumnPos)==null)
                    {
                        // A null Type value, as in the spare totals row, shows pink.
                        return Color.pink;
                    }
                    else
                    {
                        // Anything other than the translated "Buy", including "N/A", gets the sell
                        // colour.
                        if(outstandingTable.getValueAt(row,typeColumnPos).toString().equals(translator.t("Buy")))
                            return buyColor;
                        else
                            return sellColor;
                    }
                }
            }
            catch(Throwable t)
            {
                // Errors are logged and the cell is drawn white.
                logger.log(Level.WARNING, "Err in PanelOutstandingOrder.getBackground", t);
                return Color.WHITE;
            }
        }

        public final Font getFont(int row, int col)
        {
            // Follows the table font, which the refresh method sets from fontSizeOfStatement.
            return outstandingTable.getFont();
        }
        
        /**
         * These columns are flagged to the FloatingPLRenderer by title: Floating P/L, interest,
         * custodian fee and Comm.
         */
        public final boolean isFloatingPLCell(int row, int col)
        {
            String colName = outstandingTable.getColumnName(col);
            if(    colName.equals(translator.t("Floating P/L"))
                || colName.equals(interestLabel)
                || colName.equals(translator.t("Custodian Fee"))
                || colName.equals(translator.t("Comm."))
            )
                return true;
            else
                return false;
        }
        
        public final int getCellHortizontalAlignment(int row, int col)
        {
            // Numeric columns are right aligned and the rest left aligned, matched by translated
            // title.
            String colName = outstandingTable.getColumnName(col);
            if(    colName.equals(translator.t("Floating P/L"))
                || colName.equals(interestLabel)
                || colName.equals(translator.t("Custodian Fee"))
                || colName.equals(translator.t("Comm."))
                || colName.equals(translator.t("Open Price"))
                || colName.equals(translator.t("Market/Closing Price"))
                || colName.equals(translator.t("Size")))
                return SwingConstants.RIGHT;
            else
                return SwingConstants.LEFT;
        }
        
        public final int getCellVerticalAlignment(int row, int col)
        {
            return SwingConstants.CENTER;
        }   
        
        /**
         * Wraps the table's current default renderer for the class: DefaultTableCellRenderer
         * inside colour, font and alignment renderers, with FloatingPLRenderer outermost. Each
         * layer gets this panel as its provider. The cast requires the existing default renderer
         * to be a DefaultTableCellRenderer.
         */
        public final void applyRenderer(JTable table, Class type)
        {
            DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer)table.getDefaultRenderer(type);
            
            ColorRenderer colorRenderer = new ColorRenderer(dtcr, this);
            FontRenderer fontRenderer = new FontRenderer(colorRenderer, this);
            AlignmentRenderer alignmentRenderer = new AlignmentRenderer(fontRenderer, this);
            
            table.setDefaultRenderer(type, new FloatingPLRenderer(alignmentRenderer, this, translator));
        }
    };
    
    /**
     * Provider for the liquidation table, with the same colour rule keyed on the Type column.
     */
    final class PanelSettledOrder extends JPanel implements CellColorProvider, CellFontProvider, CellFloatingPLProvider, CellAlignmentProvider
    {
        
        public PanelSettledOrder()
        {
            super();
        }

        public final Color getForeground(int row, int col)
        {
            return Color.BLACK;
        }
        
        public final Color getBackground(int row, int col)
        {
            int typeColumnPos = Helper.getColumnIndex(settledOrderModel, translator.t("Type"));
            try
            {
                if(typeColumnPos<0)
                    return Color.WHITE;
                else
                {
                    // The totals row has a null Type and shows pink.
                    if(settledTable.getValueAt(row,typeColumnPos)==null)
                    {
                        return Color.pink;
                    }
                    else
                    {
                        if(settledTable.getValueAt(row,typeColumnPos).toString().equals(translator.t("Buy")))
                            return buyColor;
                        else
                            return sellColor;
                    }
                }
            }
            catch(Throwable t)
            {
                logger.log(Level.WARNING, "Err in PanelSettledOrder.getBackground", t);
                return Color.WHITE;
            }
        }

        public final Font getFont(int row, int col)
        {
            return settledTable.getFont();
        }
        
        public final boolean isFloatingPLCell(int row, int col)
        {
            String colName = settledTable.getColumnName(col);
            // P/L, EFP P/L and Commission are the columns flagged to FloatingPLRenderer.
            if( colName.equals(translator.t("P/L")) || colName.equals(translator.t("EFP P/L")) || colName.equals(translator.t("Commission")))
                return true;
            else
                return false;
        }
        
        public final int getCellHortizontalAlignment(int row, int col)
        {
            String colName = settledTable.getColumnName(col);
            
            // Prices, P/L, commission and size are right aligned.
            if(    colName.equals(translator.t("Settle Price")) 
                || colName.equals(translator.t("P/L"))
                || colName.equals(translator.t("EFP Price"))
                || colName.equals(translator.t("EFP P/L"))
                || colName.equals(translator.t("Commission"))
                || colName.equals(translator.t("Open Price"))
                || colName.equals(translator.t("Size")))
                return SwingConstants.RIGHT;
            else
                return SwingConstants.LEFT;
        }
        
        public final int getCellVerticalAlignment(int row, int col)
        {
            return SwingConstants.CENTER;
        }
        
        public final void applyRenderer(JTable table, Class type)
        {
            DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer)table.getDefaultRenderer(type);
            
            ColorRenderer colorRenderer = new ColorRenderer(dtcr, this);
            FontRenderer fontRenderer = new FontRenderer(colorRenderer, this);
            AlignmentRenderer alignmentRenderer = new AlignmentRenderer(fontRenderer, this);
            
            table.setDefaultRenderer(type, new FloatingPLRenderer(alignmentRenderer, this, translator));
        }
    };
    
    /**
     * Provider for the EFP table, colouring rows by the Type column.
     */
    final class PanelEFPOrder extends JPanel implements CellColorProvider, CellFontProvider, CellFloatingPLProvider, CellAlignmentProvider
    {
        
        public PanelEFPOrder()
        {
            super();
        }

        public final Color getForeground(int row, int col)
        {
            return Color.BLACK;
        }
        
        public final Color getBackground(int row, int col)
        {
            int typeColumnPos = Helper.getColumnIndex(efpOrderModel, translator.t("Type"));
            try
            {
                if(typeColumnPos<0)
                    return Color.WHITE;
                else
                {
                    // A null Type value makes toString throw, and the catch turns the cell white.
                    if(efpTable.getValueAt(row,typeColumnPos).toString().equals(translator.t("Buy")))
                        return buyColor;
                    else
                        return sellColor;
                }
            }
            catch(Throwable t)
            {
                logger.log(Level.WARNING, "Err in PanelEFPOrder.getBackground", t);
                return Color.WHITE;
            }
        }

        public final Font getFont(int row, int col)
        {
            return efpTable.getFont();
        }
        
        public final boolean isFloatingPLCell(int row, int col)
        {
            String colName = efpTable.getColumnName(col);
            // EFP P/L and Commission are the flagged columns.
            if( colName.equals(translator.t("EFP P/L")) || colName.equals(translator.t("Commission")))
                return true;
            else
                return false;
        }
        
        public final int getCellHortizontalAlignment(int row, int col)
        {
            String colName = efpTable.getColumnName(col);
            
            if(    colName.equals(translator.t("Settle Price")) 
                || colName.equals(translator.t("EFP Price"))
                || colName.equals(translator.t("EFP P/L"))
                || colName.equals(translator.t("Commission"))
                || colName.equals(translator.t("Open Price"))
                || colName.equals(translator.t("Size")))
                return SwingConstants.RIGHT;
            else
                return SwingConstants.LEFT;
        }
        
        public final int getCellVerticalAlignment(int row, int col)
        {
            return SwingConstants.CENTER;
        }
        
        public final void applyRenderer(JTable table, Class type)
        {
            DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer)table.getDefaultRenderer(type);
            
            ColorRenderer colorRenderer = new ColorRenderer(dtcr, this);
            FontRenderer fontRenderer = new FontRenderer(colorRenderer, this);
            AlignmentRenderer alignmentRenderer = new AlignmentRenderer(fontRenderer, this);
            
            table.setDefaultRenderer(type, new FloatingPLRenderer(alignmentRenderer, this, translator));
        }
    };
    
    /**
     * Option outstanding columns in a fixed order. Side is included so the background provider can
     * read it, and it is hidden after data is loaded. Must run before
     * refreshOptionOutstandingOrders.
     */
    private void initOptionOutstandingColumns() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(translator.t("Curr."));
        list.add(translator.t("Trade Date"));
        list.add(translator.t("Tenor"));
        list.add(translator.t("Direction"));
        list.add(translator.t("Lot Size"));
        list.add(translator.t("Payout Rate"));
        list.add(translator.t("Spot Reference"));
        list.add(translator.t("+/- Level"));
        list.add(translator.t("Strike Price"));
        list.add(translator.t("Payout Amount"));
        list.add(translator.t("Expiry Time"));
        list.add(translator.t("Premium"));
        list.add(translator.t("Side"));

        String[] columns = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            columns[i] = list.get(i).toString();
        }

        // Same config call pattern as the FX tables.
        optionOutstandingConfig.init(columns, columns, null, optionOutstandingModel);
        optionOutstandingModel.addMouseListenerToHeaderInTable(optionOutstandingTable);

        Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        optionOutstandingTable.getTableHeader().setCursor(handCursor);
    }
    
    /**
     * Fills the option outstanding table and adds each row's floating P/L to floatingPL. Option
     * fields are filled only for option orders, and the Side column is hidden after setData.
     */
    private void refreshOptionOutstandingOrders(FXResultSet orders)
    {
        try
        {
            if(orders == null)
            {
                logger.warning("outstandingOrder return null");
                return;
            }
            
            ArrayList keys = new ArrayList();
            int count = 0;
            // One row per result; this table has no totals row.
            Object[][] data = new Object[orders.size()][optionOutstandingModel.getColumnCount()];
            
            while(orders.next())
            {
                keys.add(orders.getRow());
                HashMap map = new HashMap();
                map.put(translator.t("Execute Date"), Helper.getFormatDateSTZ(orders.getDate("dtOutstandingTrade")));
                map.put(translator.t("Order No."), String.valueOf(orders.getInt("nOrder")));
                String buy_sell = String.valueOf(orders.getInt("nSide"));
                // The option type, together with nSide, decides the Direction text.
                int optionType = orders.getInt("nOptionType");
                // Direction is N/A unless nSide is 0 or 1. Otherwise UtilWorker names it from side
                // and option type, and that name is translated.
                if(!buy_sell.equals("1") && !buy_sell.equals("0"))
                    map.put(translator.t("Direction"), translator.t("N/A"));
                else
                    map.put(translator.t("Direction"), translator.t(UtilWorker.getOptionBuySellName(Integer.parseInt(buy_sell), optionType)));
                int decimalPlace = orders.getInt("nDecimal");
                map.put(translator.t("Open Price"), orders.getBigDecimal("numPrice").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));
                map.put(translator.t("Lot Size"), String.valueOf(orders.getBigDecimal("nOutstandingSize")));
                map.put(translator.t("Curr."), orders.getString("sDescription"));
                if (controlManager.getFunctionCtrl().getBoolean("showOpenCommission")) {
                    map.put(translator.t("Comm."), orders.getBigDecimal("numOpenCommission"));
                }
                BigDecimal pl = orders.getBigDecimal("numFloatingPL").setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP);
                // Added to the same floatingPL as the FX outstanding orders, even though this
                // table has no Floating P/L column.
                floatingPL = floatingPL.add(pl);
                map.put(translator.t("Floating P/L"), pl);
                map.put(interestLabel, orders.getBigDecimal("numInterest").setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP));
                map.put(translator.t("Market/Closing Price"), orders.getBigDecimal("numClosingPrice").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));
                // For option rows, Side holds the raw Integer nSide, which the background provider
                // compares with 0.
                map.put(translator.t("Side"), orders.getInt("nSide"));
                
                boolean isOptionOrder = false;
                try
                {
                    // order type 8 carries the option details
                    isOptionOrder = orders.getInt("nOrderType") == 8;
                    if (isOptionOrder) {
                        // Payout decimals and the payout name come from the product parameters for
                        // the row's client code and market code.
                        int payoutDecimal = controlManager.getProductParam(orders.getString("sClientCode"), orders.getInt("nMarketCode")).getFXRowSet().getInt("nDecimalTrade");
                        map.put(translator.t("Curr."), controlManager.getProductParam(orders.getString("sClientCode"), orders.getInt("nMarketCode")).getFXRowSet().getString("sPayoutName"));
                        map.put(translator.t("Premium"), Helper.formatDecimal(orders.getBigDecimal("numPremium"), controlManager.getBranchCurrency().getCalcDecimal()));
                        map.put(translator.t("Payout Rate"), Helper.formatDecimal(orders.getBigDecimal("numPayoutRate"), payoutDecimal));
                        map.put(translator.t("+/- Level"), Helper.formatDecimal(orders.getBigDecimal("numStrikeLevel"), decimalPlace));
                        map.put(translator.t("Spot Reference"), Helper.formatDecimal(orders.getBigDecimal("numSpotPrice"), decimalPlace));
                        map.put(translator.t("Strike Price"), Helper.formatDecimal(orders.getBigDecimal("numPrice"), decimalPlace));
                        // Payout amount = premium × payout rate, formatted to the branch calc
                        // decimal; for example 100 × 1.8 = 180.
                        map.put(translator.t("Payout Amount"), Helper.formatDecimal(orders.getBigDecimal("numPremium").multiply(orders.getBigDecimal("numPayoutRate")), controlManager.getBranchCurrency().getCalcDecimal()));
                        map.put(translator.t("Expiry Time"), Helper.getFormatDateAndTime(orders.getDate("dtOptionExpiry")));
                        map.put(translator.t("Tenor"), translator.t(orders.getString("sExpiryDesc")));
                        map.put(translator.t("Trade Date"), Helper.getFormatDateSTZ(orders.getDate("dtOutstandingTrade")));
                        map.put(translator.t("Side"), orders.getInt("nSide"));
                    }
                }
                catch(FXFieldNotFoundException | ArrayIndexOutOfBoundsException e)
                {
                }
                // Rows that are not option orders show N/A in Premium, Payout Rate, +/- Level,
                // Expiry Time and Side. If reading nOrderType itself failed, the flag is still
                // false and these defaults apply. If a later lookup failed, the flag is already
                // true and the row keeps only the option fields set before the failure.
                if (!isOptionOrder) {
                    map.put(translator.t("Premium"), translator.t("N/A"));
                    map.put(translator.t("Payout Rate"), translator.t("N/A"));
                    map.put(translator.t("+/- Level"), translator.t("N/A"));
                    map.put(translator.t("Spot Price"), translator.t("N/A"));
                    map.put(translator.t("Expiry Time"), translator.t("N/A"));
                    map.put(translator.t("Expiry Type"), translator.t("N/A"));
                    map.put(translator.t("Side"), translator.t("N/A"));
                }
                
                optionOutstandingConfig.resetPointer();
                int cursor = 0;
                Object columnName = "";
                while (columnName != null) {
                    columnName = optionOutstandingConfig.getNextVisibleColunmName();
                    if (columnName == null) {
                        break;
                    }

                    data[count][cursor++] = map.get(columnName);
                }
                count++;
            }
            
            optionOutstandingTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            optionOutstandingModel.setData(data, keys);
            // Side is hidden from view after setData but stays in the model for the colour lookup.
            Helper.hideColumn(optionOutstandingTable, optionOutstandingModel, translator.t("Side"));
            // Height is rows × row height + 50 + header height, with no extra row.
            optionOutstandingPanel.setPreferredSize(new Dimension(1000, (optionOutstandingTable.getRowCount() > 0 ? (optionOutstandingTable.getRowHeight() * optionOutstandingModel.getRowCount() + 50) : 50) + optionOutstandingTable.getTableHeader().getHeight()));
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in refreshAccountOutstandingOrders", e);
        }
    }
    
    /**
     * Provider for the option outstanding table; it colours rows by the hidden Side column.
     */
    final class PanelOptionOutstandingOrder extends JPanel implements CellColorProvider, CellFontProvider, CellFloatingPLProvider, CellAlignmentProvider
    {
        public PanelOptionOutstandingOrder()
        {
            super();
        }

        public final Color getForeground(int row, int col)
        {
            return Color.BLACK;
        }
        
        public final Color getBackground(int row, int col)
        {
            int typeColumnPos = Helper.getColumnIndex(optionOutstandingModel, translator.t("Side"));
            try
            {
                if(typeColumnPos<0) {
                    return Color.WHITE;
                }
                else
                {
                    // equals(0) compares with an Integer, so option rows with nSide 0 get the buy
                    // colour. nSide 1, and the "N/A" text of non-option rows, get the sell colour.
                    if(optionOutstandingTable.getValueAt(row,typeColumnPos).equals(0))
                    {
                        return buyColor;
                    }
                    else
                    {
                        return sellColor;
                    }
                }
            }
            catch(Throwable t)
            {
                logger.log(Level.WARNING, "Err in PanelSettledOrder.getBackground", t);
                return Color.WHITE;
            }
        }

        public final Font getFont(int row, int col)
        {
            return optionOutstandingTable.getFont();
        }
        
        public final boolean isFloatingPLCell(int row, int col)
        {
            String colName = optionOutstandingTable.getColumnName(col);
            // Premium, Commission and Payout Amount are the flagged columns.
            if( colName.equals(translator.t("Premium")) || colName.equals(translator.t("Commission")) || colName.equals(translator.t("Payout Amount")))
                return true;
            else
                return false;
        }
        
        public final int getCellHortizontalAlignment(int row, int col)
        {
            String colName = optionOutstandingTable.getColumnName(col);
            
            if(    colName.equals(translator.t("Strike Price")) 
                || colName.equals(translator.t("Spot Reference"))
                || colName.equals(translator.t("Premium"))
                || colName.equals(translator.t("Commission"))
                || colName.equals(translator.t("Payout Amount"))
                || colName.equals(translator.t("+/- Level"))
                || colName.equals(translator.t("Size")))
                return SwingConstants.RIGHT;
            else
                return SwingConstants.LEFT;
        }
        
        public final int getCellVerticalAlignment(int row, int col)
        {
            return SwingConstants.CENTER;
        }   
        
        public final void applyRenderer(JTable table, Class type)
        {
            DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer)table.getDefaultRenderer(type);
            
            ColorRenderer colorRenderer = new ColorRenderer(dtcr, this);
            FontRenderer fontRenderer = new FontRenderer(colorRenderer, this);
            AlignmentRenderer alignmentRenderer = new AlignmentRenderer(fontRenderer, this);
            
            table.setDefaultRenderer(type, new FloatingPLRenderer(alignmentRenderer, this, translator));
        }
    };
    
    /**
     * Option liquidation columns in a fixed order, including P/L and a Side column that is hidden
     * after loading. Must run before refreshOptionSettledOrders.
     */
    private void initOptionSettledColumns() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(translator.t("Curr."));
        list.add(translator.t("Trade Date"));
        list.add(translator.t("Tenor"));
        list.add(translator.t("Direction"));
        list.add(translator.t("Lot Size"));
        list.add(translator.t("Payout Rate"));
        list.add(translator.t("Spot Reference"));
        list.add(translator.t("+/- Level"));
        list.add(translator.t("Strike Price"));
        list.add(translator.t("Execute Date - Option"));
        list.add(translator.t("Status"));
        list.add(translator.t("Premium"));
        list.add(translator.t("P/L"));
        list.add(translator.t("Side"));

        String[] columns = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            columns[i] = list.get(i).toString();
        }

        optionSettledConfig.init(columns, columns, null, optionSettledModel);
        optionSettledModel.addMouseListenerToHeaderInTable(optionSettledTable);

        Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        optionSettledTable.getTableHeader().setCursor(handCursor);
    }
    
    /**
     * Fills the option liquidation table and adds each row's P/L to profitLoss. Option fields are
     * filled for settle type 8, and Side is hidden.
     */
    private void refreshOptionSettledOrders(FXResultSet orders)
    {
        try
        {
            ArrayList keys = new ArrayList();
            if(orders == null)
            {
                logger.warning("Account statement settle order get null");
                return;
            }
            
            int count = 0;
            Object[][] data = new Object[orders.size()][optionSettledModel.getColumnCount()];
            
            while(orders.next())
            {
                keys.add(orders.getRow());
                HashMap map = new HashMap();
                map.put(translator.t("Execute Date - Option"), Helper.getFormatDateSTZ(orders.getDate("dtExecuteTrade")));
                map.put(translator.t("Order No."), String.valueOf(orders.getInt("nSettleOrder")));
                String buy_sell = String.valueOf(orders.getInt("nSide"));
                int optionType = orders.getInt("nOptionType");
                if(!buy_sell.equals("1") && !buy_sell.equals("0"))
                    map.put(translator.t("Direction"), translator.t("N/A"));
                else
                    map.put(translator.t("Direction"), translator.t(UtilWorker.getOptionBuySellName(Integer.parseInt(buy_sell), optionType)));
                int decimalPlace = orders.getInt("nDecimal");
                map.put(translator.t("Settle Price"), orders.getBigDecimal("numSettlePrice").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));
                map.put(translator.t("Lot Size"), String.valueOf(orders.getBigDecimal("nSettleSize")));
                map.put(translator.t("Curr."), orders.getString("sDescription"));
                // Rounded to the branch calc decimal before being added to profitLoss, the same
                // sum the FX liquidation table feeds.
                BigDecimal pl = orders.getBigDecimal("numPL").setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP);
                profitLoss = profitLoss.add(pl);
                map.put(translator.t("P/L"), pl);
                map.put(translator.t("Commission"), orders.getBigDecimal("numCommission").setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("-1")));
                map.put(translator.t("Trade Date"), Helper.getFormatDateSTZ(orders.getDate("dtOutstandingTrade")));
                map.put(translator.t("Open Order No."), String.valueOf(orders.getInt("nOrder")));
                map.put(translator.t("Open Price"), orders.getBigDecimal("numPrice").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));
                
                boolean isOptionOrder = false;
                try
                {
                    // settle type 8 carries the option details
                    isOptionOrder = orders.getInt("nOrderSettleType") == 8;
                    if (isOptionOrder) {
                        // Here the product parameters are looked up by this panel's accountCode
                        // and the row's market code.
                        int payoutDecimal = controlManager.getProductParam(accountCode, orders.getInt("nMarketCode")).getFXRowSet().getInt("nDecimalTrade");
                        map.put(translator.t("Curr."), controlManager.getProductParam(accountCode, orders.getInt("nMarketCode")).getFXRowSet().getString("sPayoutName"));
                        map.put(translator.t("Premium"), Helper.formatDecimal(orders.getBigDecimal("numPremium"), controlManager.getBranchCurrency().getCalcDecimal()));
                        map.put(translator.t("Payout Rate"), Helper.formatDecimal(orders.getBigDecimal("numPayoutRate"), payoutDecimal));
                        map.put(translator.t("+/- Level"), Helper.formatDecimal(orders.getBigDecimal("numStrikeLevel"), decimalPlace));
                        map.put(translator.t("Spot Reference"), Helper.formatDecimal(orders.getBigDecimal("numSpotPrice"), decimalPlace));
                        map.put(translator.t("Strike Price"), Helper.formatDecimal(orders.getBigDecimal("numPrice"), decimalPlace));
                        map.put(translator.t("Expiry Time"), Helper.getFormatDateAndTime(orders.getDate("dtOptionExpiry")));
                        map.put(translator.t("Tenor"), translator.t(orders.getString("sExpiryDesc")));
                        // bExercise true shows Exercised; false shows Expired.
                        map.put(translator.t("Status"), orders.getBoolean("bExercise") ? translator.t("Exercised") : translator.t("Expired"));
                        if(!buy_sell.equals("1") && !buy_sell.equals("0"))
                            map.put(translator.t("Direction"), translator.t("N/A"));
                        else
                            map.put(translator.t("Direction"), translator.t(UtilWorker.getOptionBuySellName(Integer.parseInt(buy_sell), optionType)));
                        map.put(translator.t("Side"), orders.getInt("nSide"));
                    }
                }
                catch(FXFieldNotFoundException | ArrayIndexOutOfBoundsException e)
                {
                }
                // Non-option rows show N/A in Premium, Payout Rate, +/- Level and Side. The same
                // flag rules apply as in the option outstanding table.
                if (!isOptionOrder) {
                    map.put(translator.t("Premium"), translator.t("N/A"));
                    map.put(translator.t("Payout Rate"), translator.t("N/A"));
                    map.put(translator.t("+/- Level"), translator.t("N/A"));
                    map.put(translator.t("Spot Price"), translator.t("N/A"));
                    map.put(translator.t("Expiry Date"), translator.t("N/A"));
                    map.put(translator.t("Expiry Type"), translator.t("N/A"));
                    map.put(translator.t("Side"), translator.t("N/A"));
                }
                
                optionSettledConfig.resetPointer();
                int cursor = 0;
                Object columnName = "";
                while (columnName != null) {
                    columnName = optionSettledConfig.getNextVisibleColunmName();
                    if (columnName == null) {
                        break;
                    }

                    data[count][cursor++] = map.get(columnName);
                }
                count++;
            }
            
            optionSettledTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            optionSettledModel.setData(data, keys);
            // Side leaves the view but stays in the model for colouring.
            Helper.hideColumn(optionSettledTable, optionSettledModel, translator.t("Side"));
            optionSettledPanel.setPreferredSize(new Dimension(1000, (optionSettledModel.getRowCount() > 0 ? (optionSettledTable.getRowHeight() * optionSettledModel.getRowCount() + 50) : 50) + optionSettledTable.getTableHeader().getHeight()));
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in refreshAccountSettleOrders", e);
        }
    }
    
    /**
     * Provider for the option liquidation table.
     */
    final class PanelOptionSettledOrder extends JPanel implements CellColorProvider, CellFontProvider, CellFloatingPLProvider, CellAlignmentProvider
    {
        public PanelOptionSettledOrder()
        {
            super();
        }

        public final Color getForeground(int row, int col)
        {
            return Color.BLACK;
        }
        
        public final Color getBackground(int row, int col)
        {
            int typeColumnPos = Helper.getColumnIndex(optionSettledModel, translator.t("Side"));
            try
            {
                if(typeColumnPos<0) {
                    return Color.WHITE;
                }
                else
                {
                    // An Integer 0 in Side gives the buy colour; anything else, including "N/A",
                    // gives the sell colour.
                    if(optionSettledTable.getValueAt(row, typeColumnPos).equals(0)) {
                        return buyColor;
                    }
                    else
                    {
                        return sellColor;
                    }
                }
            }
            catch(Throwable t)
            {
                logger.log(Level.WARNING, "Err in PanelSettledOrder.getBackground", t);
                return Color.WHITE;
            }
        }

        public final Font getFont(int row, int col)
        {
            return optionSettledTable.getFont();
        }
        
        public final boolean isFloatingPLCell(int row, int col)
        {
            String colName = optionSettledTable.getColumnName(col);
            // P/L and Premium are the flagged columns.
            if( colName.equals(translator.t("P/L")) || colName.equals(translator.t("Premium")))
                return true;
            else
                return false;
        }
        
        public final int getCellHortizontalAlignment(int row, int col)
        {
            String colName = optionSettledTable.getColumnName(col);
            
            if(    colName.equals(translator.t("Payout Rate")) 
                || colName.equals(translator.t("P/L"))
                || colName.equals(translator.t("Spot Reference"))
                || colName.equals(translator.t("Execute Price"))
                || colName.equals(translator.t("Premium"))
                || colName.equals(translator.t("Size")))
                return SwingConstants.RIGHT;
            else
                return SwingConstants.LEFT;
        }
        
        public final int getCellVerticalAlignment(int row, int col)
        {
            return SwingConstants.CENTER;
        }   
        
        public final void applyRenderer(JTable table, Class type)
        {
            DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer)table.getDefaultRenderer(type);
            
            ColorRenderer colorRenderer = new ColorRenderer(dtcr, this);
            FontRenderer fontRenderer = new FontRenderer(colorRenderer, this);
            AlignmentRenderer alignmentRenderer = new AlignmentRenderer(fontRenderer, this);
            
            table.setDefaultRenderer(type, new FloatingPLRenderer(alignmentRenderer, this, translator));
        }
    };
    
    /**
     * Declares the limit open columns and immediately loads the limit open orders with a separate
     * request. This runs before loadData and needs controlManager and the date range.
     */
    private void initLimitOpenColumns()
    {
        ArrayList<String> list = new ArrayList<String>();

        list.add(translator.t("Create Date"));
        list.add(translator.t("Ticket No."));
        list.add(translator.t("Product"));
        list.add(translator.t("B/S"));
        list.add(translator.t("Size"));
        list.add(translator.t("Limit Price"));
        list.add(translator.t("Stop Price"));
        list.add(translator.t("Stop Loss"));
        list.add(translator.t("Take Profit"));
        list.add(translator.t("Type"));
        list.add(translator.t("Status"));
        
        String[] columns = new String[list.size()];
        for(int i=0;i<list.size();i++)
            columns[i]=list.get(i).toString();
        
        limitOpenConfig.init(columns, columns, null, limitOpenModel);
        limitOpenModel.addMouseListenerToHeaderInTable(limitOpenTable);
        
        Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        limitOpenTable.getTableHeader().setCursor(handCursor);
        
        // This table's data is loaded here, not in loadData.
        refreshLimitOpenOrders();
    }
    
    /**
     * Same as the open variant, for limit settle orders.
     */
    private void initLimitSettleColumns()
    {
        ArrayList<String> list = new ArrayList<String>();

        list.add(translator.t("Create Date"));
        list.add(translator.t("Ticket No."));
        list.add(translator.t("Product"));
        list.add(translator.t("B/S"));
        list.add(translator.t("Size"));
        list.add(translator.t("Limit Price"));
        list.add(translator.t("Stop Price"));
        list.add(translator.t("To Settle"));
        list.add(translator.t("Type"));
        list.add(translator.t("Status"));
        
        String[] columns = new String[list.size()];
        for(int i=0;i<list.size();i++)
            columns[i]=list.get(i).toString();
        
        limitSettleConfig.init(columns, columns, null, limitSettleModel);
        limitSettleModel.addMouseListenerToHeaderInTable(limitSettleTable);
        
        Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        limitSettleTable.getTableHeader().setCursor(handCursor);
        
        refreshLimitSettleOrders();
    }
    
    /**
     * Requests the account's limit open orders for the range directly and fills the table by the
     * config's visible columns. Columns are auto-sized on the first fill, then the font and
     * section height are set.
     */
    private void refreshLimitOpenOrders()
    {
        try
        {
            AccountWorker accountWorker = new AccountWorker(controlManager);
            ArrayList keys = new ArrayList();
            FXResultSet limitOpenOrder = null;
            try
            {
                // A single direct request, not part of the batched requests in loadData.
                limitOpenOrder = accountWorker.getAccountLimitOpenOrder( controlManager.getSessionID() ,controlManager.isAgent(), accountCode, controlManager.getBranchCode(),
                                            Helper.getServerFormatDate(startDate.getTime()), Helper.getServerFormatDate(endDate.getTime()));
            }
            catch(com.zalrilio.feapp.FXConnectionException e)
            {
                // A lost connection closes the enclosing dialog and shows the lost-server popup.
                Helper.disposeParentDialog(this);
                Helper.popupLostAppServerMessage(this, translator);
                logger.log(Level.WARNING, "FXConnectionException in refreshLimitOpenTable - accountWorker.getAccountLimitOpenOrder", e);
                
                return;
            }
            
            if(limitOpenOrder == null)
            {
                logger.warning("limitOpenOrder return null");
                return;
            }
            int count = 0;
            // One row per result, with the width taken from the model's column count.
            Object[][] data = new Object[limitOpenOrder.size()][limitOpenModel.getColumnCount()];
        
            while(limitOpenOrder.next())
            {
                keys.add(limitOpenOrder.getRow());
                HashMap map = new HashMap();
                
                map.put(translator.t("Create Date"), Helper.getServerFormatDateSTZ(limitOpenOrder.getDate("dtCreate")));
                // The ticket number stays an Integer.
                map.put(translator.t("Ticket No."), limitOpenOrder.getInt("nTicket"));
                map.put(translator.t("Product"), limitOpenOrder.getString("sDescription"));

                // nSide 1 is Sell, 0 is Buy and anything else N/A. The background provider gives
                // the buy colour only to "Buy".
                int _B_S = limitOpenOrder.getInt("nSide");
                if(1 == _B_S) {
                    map.put(translator.t("B/S"), translator.t("Sell"));
                }
                else 
                    if(_B_S == 0) {
                        map.put(translator.t("B/S"), translator.t("Buy"));
                    }
                    else {
                        map.put(translator.t("B/S"), translator.t("N/A"));
                    }


                int decimalPlace = limitOpenOrder.getInt("nDecimal");

                map.put(translator.t("Size"), limitOpenOrder.getBigDecimal("nSize"));

                // Each price column is filled only when present, so a null leaves the cell empty.
                // A present price is rounded half up to nDecimal.
                if (limitOpenOrder.getBigDecimal("numLimitPrice") != null) {
                    map.put(translator.t("Limit Price"), limitOpenOrder.getBigDecimal("numLimitPrice").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));
                }
                
                if (limitOpenOrder.getBigDecimal("numStopPrice") != null) {
                    map.put(translator.t("Stop Price"), limitOpenOrder.getBigDecimal("numStopPrice").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));
                }
                
                if (limitOpenOrder.getBigDecimal("numStopLoss") != null) {
                    map.put(translator.t("Stop Loss"), limitOpenOrder.getBigDecimal("numStopLoss").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));
                }
                
                if (limitOpenOrder.getBigDecimal("numTakeProfit") != null) {
                    map.put(translator.t("Take Profit"), limitOpenOrder.getBigDecimal("numTakeProfit").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));
                }
                
                map.put(translator.t("Type"), limitOpenOrder.getString("sOrderType"));
                
                int orderStatusType = limitOpenOrder.getInt("nOrderStatusType");
                // Status text comes from FEConst, looked up by the numeric open status.
                map.put(translator.t("Status"), FEConst.getLimitOpenStatusDesc(translator, orderStatusType));
			
                limitOpenConfig.resetPointer();
                int cursor = 0;
                Object columnName = "";
                while (columnName != null) {
                    columnName = limitOpenConfig.getNextVisibleColunmName();
                    if (columnName == null) {
                        break;
                    }

                    data[count][cursor++] = map.get(columnName);
                }
                count++;
            }
            
            // Column auto-sizing runs only the first time the table goes from empty to having
            // rows.
            int oldRowCount=limitOpenModel.getRowCount();
            limitOpenModel.setData(data, keys);
            if(oldRowCount == 0 && limitOpenModel.getRowCount() > 0)
            {
                Helper.setTableAutoResize(limitOpenModel, 3, 500);
            }
            
            String tableFontName = limitOpenTable.getFont().getName();
            // Same font handling as the statement tables: fontSizeOfStatement, default 12, and a
            // row height of font size + 4.
            int fontSize = Integer.parseInt(controlManager.getApplet().getParameter("fontSizeOfStatement", "12"));
            Font tableFont = new Font(tableFontName, Font.PLAIN, fontSize);
            limitOpenTable.setFont(tableFont);
            limitOpenTable.getTableHeader().setFont(tableFont);            
            limitOpenTable.setRowHeight(fontSize+4);
            
            // Height is rows × row height + 50 + one extra row height + header height, or 50 +
            // header height when empty.
            limitOpenPanel.setPreferredSize(new Dimension(1000, (limitOpenModel.getRowCount() > 0 ? (limitOpenTable.getRowHeight() * limitOpenModel.getRowCount() + 50 + limitOpenTable.getRowHeight()) : 50) + limitOpenTable.getTableHeader().getHeight()));
            
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in refreshLimitOpenTable", e);
        }
    }

    /**
     * Like refreshLimitOpenOrders, but for settle orders, with a To Settle column that describes
     * the position being closed.
     */
    private void refreshLimitSettleOrders()
    {
        try
        {
            AccountWorker accountWorker = new AccountWorker(controlManager);
            ArrayList keys = new ArrayList();
            FXResultSet limitSettleOrder = null;
            try
            {
                limitSettleOrder = accountWorker.getAccountLimitSettleOrder( controlManager.getSessionID(),controlManager.isAgent(), accountCode, controlManager.getBranchCode(), Helper.getServerFormatDate(startDate.getTime()), Helper.getServerFormatDate(endDate.getTime()));
            }
            catch(com.zalrilio.feapp.FXConnectionException e)
            {
                Helper.disposeParentDialog(this);
                Helper.popupLostAppServerMessage(this, translator);
                logger.log(Level.WARNING, "FXConnectionException in refreshLimitSettleTable - accountWorker.getAccountLimitSettleOrder", e);
                
                return;
            }
            
            if(limitSettleOrder == null)
            {
                logger.warning("limitSettleOrder return null");
                return;
            }
            int count = 0;
            Object[][] data = new Object[limitSettleOrder.size()][limitSettleModel.getColumnCount()];
        
            while(limitSettleOrder.next())
            {
                keys.add(limitSettleOrder.getRow());
                HashMap map = new HashMap();
                
                map.put(translator.t("Create Date"), Helper.getServerFormatDateSTZ(limitSettleOrder.getDate("dtCreate")));
                map.put(translator.t("Ticket No."), limitSettleOrder.getInt("nTicket"));
                map.put(translator.t("Product"), limitSettleOrder.getString("sDescription"));
                int _B_S = limitSettleOrder.getInt("nSide");
                if(1 == _B_S) {
                    map.put(translator.t("B/S"), translator.t("Sell"));
                }
                else 
                    if(_B_S == 0) {
                        map.put(translator.t("B/S"), translator.t("Buy"));
                    }
                    else {
                        map.put(translator.t("B/S"), translator.t("N/A"));
                    }
                
                int decimalPlace = limitSettleOrder.getInt("nDecimal");
                map.put(translator.t("Size"), limitSettleOrder.getBigDecimal("nSize"));
                
                if (limitSettleOrder.getBigDecimal("numLimitPrice") != null) {
                    map.put(translator.t("Limit Price"), limitSettleOrder.getBigDecimal("numLimitPrice").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));
                }
                
                if (limitSettleOrder.getBigDecimal("numStopPrice") != null) {
                    map.put(translator.t("Stop Price"), limitSettleOrder.getBigDecimal("numStopPrice").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP));
                }
                                
                // To Settle joins the open date, two spaces, "#" and the order number, two spaces,
                // the price at nDecimal, " X " and the size. For example, order 1234 at 1.23456
                // with 4 decimals and size 10 ends with "#1234  1.2346 X 10".
                String settlePrice = Helper.getServerFormatDateSTZ(limitSettleOrder.getDate("dtOutstandingTrade")).toString() + "  " + "#" + 
                        limitSettleOrder.getInt("nOrder") + "  " + limitSettleOrder.getBigDecimal("numPrice").setScale(decimalPlace, BigDecimal.ROUND_HALF_UP).toString() + 
                        " X " + limitSettleOrder.getBigDecimal("nOutstandingSize");
                
                map.put(translator.t("To Settle"), settlePrice);
                
                map.put(translator.t("Type"), limitSettleOrder.getString("sOrderType"));
                // Settle status text comes from FEConst.getLimitStopStatusDesc.
                int orderStatusType = limitSettleOrder.getInt("nOrderSettleStatusType");
                map.put(translator.t("Status"), FEConst.getLimitStopStatusDesc(translator, orderStatusType));
			
                limitSettleConfig.resetPointer();
                int cursor = 0;
                Object columnName = "";
                while (columnName != null) {
                    columnName = limitSettleConfig.getNextVisibleColunmName();
                    if (columnName == null) {
                        break;
                    }

                    data[count][cursor++] = map.get(columnName);
                }
                count++;
            }
            
            int oldRowCount=limitSettleModel.getRowCount();
            limitSettleModel.setData(data, keys);
            if(oldRowCount == 0 && limitSettleModel.getRowCount() > 0)
            {
                Helper.setTableAutoResize(limitSettleModel, 3, 500);
            }

            String tableFontName = limitSettleTable.getFont().getName();
            int fontSize = Integer.parseInt(controlManager.getApplet().getParameter("fontSizeOfStatement", "12"));
            Font tableFont = new Font(tableFontName, Font.PLAIN, fontSize);
            limitSettleTable.setFont(tableFont);
            limitSettleTable.getTableHeader().setFont(tableFont);            
            limitSettleTable.setRowHeight(fontSize+4);

            limitSettlePanel.setPreferredSize(new Dimension(1000, (limitSettleModel.getRowCount() > 0 ? (limitSettleTable.getRowHeight() * limitSettleModel.getRowCount() + 50 + limitSettleTable.getRowHeight()) : 50) + limitSettleTable.getTableHeader().getHeight()));
            
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in refreshLimitSettleTable", e);
        }
    }
    
    /**
     * Provider for the limit open table; rows are coloured by the B/S column.
     */
    final class PanelLimitOpenOrder extends JPanel implements CellColorProvider, CellFontProvider, CellFloatingPLProvider, CellAlignmentProvider
    {
        
        public PanelLimitOpenOrder()
        {
            super();
        }

        public final Color getForeground(int row, int col)
        {
            return Color.BLACK;
        }
        
        public final Color getBackground(int row, int col)
        {
            int typeColumnPos = Helper.getColumnIndex(limitOpenModel, translator.t("B/S"));
            try
            {
                if(typeColumnPos<0)
                    return Color.WHITE;
                else
                {
                    // The B/S cell is compared with the translated "Buy". Other values give the
                    // sell colour, and a null value throws into the catch and gives white.
                    if(limitOpenTable.getValueAt(row, typeColumnPos).equals(translator.t("Buy")))
                    {
                        return buyColor;
                    }
                    else
                    {
                        return sellColor;
                    }
                }
            }
            catch(Throwable t)
            {
                logger.log(Level.WARNING, "Err in PanelLimitOpenOrder.getBackground", t);
                return Color.WHITE;
            }
        }

        public final Font getFont(int row, int col)
        {
            return limitOpenTable.getFont();
        }
        
        /**
         * No limit-open cell is flagged as a P/L cell.
         */
        public final boolean isFloatingPLCell(int row, int col)
        {
            String colName = limitOpenTable.getColumnName(col);
            return false;
        }
        
        /**
         * Size and the price columns are right aligned.
         */
        public final int getCellHortizontalAlignment(int row, int col)
        {
            String colName = limitOpenTable.getColumnName(col);
            if(    colName.equals(translator.t("Size")) 
                || colName.equals(translator.t("Limit Price"))
                || colName.equals(translator.t("Stop Price"))
                || colName.equals(translator.t("Stop Loss"))
                || colName.equals(translator.t("Take Profit")))
                return SwingConstants.RIGHT;
            else
                return SwingConstants.LEFT;
        }
        
        public final int getCellVerticalAlignment(int row, int col)
        {
            return SwingConstants.CENTER;
        }   
        
        public final void applyRenderer(JTable table, Class type)
        {
            DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer)table.getDefaultRenderer(type);
            
            ColorRenderer colorRenderer = new ColorRenderer(dtcr, this);
            FontRenderer fontRenderer = new FontRenderer(colorRenderer, this);
            AlignmentRenderer alignmentRenderer = new AlignmentRenderer(fontRenderer, this);
            
            table.setDefaultRenderer(type, new FloatingPLRenderer(alignmentRenderer, this, translator));
        }
    };
    
    /**
     * Provider for the limit settle table, with the same B/S colour rule.
     */
    final class PanelLimitSettleOrder extends JPanel implements CellColorProvider, CellFontProvider, CellFloatingPLProvider, CellAlignmentProvider
    {
        
        public PanelLimitSettleOrder()
        {
            super();
        }

        public final Color getForeground(int row, int col)
        {
            return Color.BLACK;
        }
        
        public final Color getBackground(int row, int col)
        {
            int typeColumnPos = Helper.getColumnIndex(limitSettleModel, translator.t("B/S"));
            try
            {
                if(typeColumnPos<0)
                    return Color.WHITE;
                else
                {
                    // Same comparison as in the open table; a null value gives white through the
                    // catch.
                    if(limitSettleTable.getValueAt(row, typeColumnPos).equals(translator.t("Buy")))
                    {
                        return buyColor;
                    }
                    else
                    {
                        return sellColor;
                    }
                }
            }
            catch(Throwable t)
            {
                logger.log(Level.WARNING, "Err in PanelLimitOpenOrder.getBackground", t);
                return Color.WHITE;
            }
        }

        public final Font getFont(int row, int col)
        {
            return limitSettleTable.getFont();
        }
        
        /**
         * No limit-settle cell is flagged as a P/L cell.
         */
        public final boolean isFloatingPLCell(int row, int col)
        {
            String colName = limitSettleTable.getColumnName(col);
            return false;
        }
        
        public final int getCellHortizontalAlignment(int row, int col)
        {
            String colName = limitSettleTable.getColumnName(col);
            if(    colName.equals(translator.t("Size")) 
                || colName.equals(translator.t("Limit Price"))
                || colName.equals(translator.t("Stop Price"))
                || colName.equals(translator.t("Stop Loss"))
                || colName.equals(translator.t("Take Profit")))
                return SwingConstants.RIGHT;
            else
                return SwingConstants.LEFT;
        }
        
        public final int getCellVerticalAlignment(int row, int col)
        {
            return SwingConstants.CENTER;
        }   
        
        public final void applyRenderer(JTable table, Class type)
        {
            DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer)table.getDefaultRenderer(type);
            
            ColorRenderer colorRenderer = new ColorRenderer(dtcr, this);
            FontRenderer fontRenderer = new FontRenderer(colorRenderer, this);
            AlignmentRenderer alignmentRenderer = new AlignmentRenderer(fontRenderer, this);
            
            table.setDefaultRenderer(type, new FloatingPLRenderer(alignmentRenderer, this, translator));
        }
    };
}
