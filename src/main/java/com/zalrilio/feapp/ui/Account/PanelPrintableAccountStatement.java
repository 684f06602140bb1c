/*
 * Builds a scrollable account statement for one account and one date. It fetches outstanding,
 * settled, EFP, option and limit order rows through AccountWorker and fills one table model per
 * section. It then stacks the enabled sections above a summary grid. Calls must run in order: the
 * constructor stores inputs and column configs, and init(ControlManager) must follow because every
 * widget, renderer and query reads controlManager. Inside init, each section's init*Columns
 * defines its columns in a TableConfig before its refresh method writes rows in that column order.
 * floatingPLTotal is summed by the outstanding refresh and read later by buildSummaryPanel.
 */
package com.zalrilio.feapp.ui.Account;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.RequestWorker.AccountWorker;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.FloatingPLCellRenderer;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.ui.util.SpringUtilities;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.exception.FXFieldNotFoundException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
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
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SpringLayout;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The IFXPanel callbacks onOrderListChange, initLayout and onDesktopFront have empty bodies here.
 * The statement is therefore loaded once, during init, and is not reloaded by order-list or
 * desktop events.
 */
public class PanelPrintableAccountStatement extends JPanel implements IFXPanel {
    /** the objects for settings */
    private Logger logger = Logger.getLogger("PanelPrintableAccountStatement");
    /**
     * Stays null until init assigns it. initComponents, every refresh, every table's
     * prepareRenderer and the print handler dereference it, so none of them may run before init.
     */
    private ControlManager controlManager;

    /** the started data for initilisation */
    private String accountNo;
    /**
     * The statement date. It is formatted for the title label and sent to the server in server
     * date format. It is also compared with the current trade date to pick market-price wording
     * and to decide whether the interest and custodian fee columns appear.
     */
    private Calendar date;

    /**
     * A raw list whose elements buildSummaryPanel casts to Object[]: element 0 is the label text
     * and element 1 the value. The same list is handed unchanged to PrintableStatement when
     * printing.
     */
    private ArrayList summaryItems;

    /**
     * Each TableConfig is named in the constructor and receives its column list in the matching
     * init*Columns method. Refresh methods then walk getNextVisibleColunmName to place map values
     * into row arrays in that order.
     */
    private TableConfig outstandingConfig;
    private TableConfig liquidationConfig;
    private TableConfig efpConfig;
    /**
     * Only written by setDescription and read by getDescription; nothing else in this class reads
     * it.
     */
    private String description;
    /**
     * Chosen in init from the interest-swap, CFD and rollover flags. It serves both as the
     * interest column header and as the map key that refreshOutstandingTable fills, so both uses
     * must see the same string.
     */
    private String interestLabel;

    private RS resources;
    /** the data models for outstanding table model, liquidation table model */
    private TableModel2DArray outstandingModel;
    /**
     * All model fields are created in initComponents, so they are null until init has run.
     */
    private TableModel2DArray liquidationModel;
    private TableModel2DArray efpModel;

    /** for main panel */
    private JPanel titlePanel;
    private JLabel titleLabel;
    private JLabel dateLabel;
    private JPanel companyPanel;
    private JLabel companyLabel;
    private JPanel accountPanel;
    private JLabel accountNoLabel;
    private JLabel accountValueLabel;
    private JPanel outstandingPanel;
    private JPanel liquidationPanel;
    private JPanel efpPanel;

    private JPanel summaryPanel;
    /**
     * Its action listener, added in initComponents, forwards to btnPrint_actionPerformed.
     */
    private JButton printButton;

    /** for outstanding panel */
    private JScrollPane outstandingScroll;
    /**
     * An anonymous JTable subclass built in initComponents that colours rows through
     * prepareRenderer and can stretch to the viewport width.
     */
    private JTable outstandingTable;

    /** for liquidation panel */
    private JScrollPane liquidationScroll;
    private JTable liquidationTable;

    private JScrollPane efpScroll;
    private JTable efpTable;

    /**
     * Wraps mainPanel, which holds every visible section. It is the only child added to this
     * panel.
     */
    private JScrollPane mainScroll;
    private JPanel mainPanel;

    private JPanel notePanel;

    // option orders
    private TableConfig optionOutstandingConfig;
    private TableConfig optionLiquidationConfig;
    private TableModel2DArray optionOutstandingModel;
    private TableModel2DArray optionLiquidationModel;
    private JPanel optionOutstandingPanel;
    private JPanel optionLiquidationPanel;
    private JScrollPane optionOutstandingScroll;
    private JTable optionOutstandingTable;
    private JScrollPane optionLiquidationScroll;
    private JTable optionLiquidationTable;

    // limit orders
    private TableConfig limitOpenConfig;
    private TableConfig limitSettleConfig;
    private TableModel2DArray limitOpenModel;
    private TableModel2DArray limitSettleModel;
    private JPanel limitOpenPanel;
    private JPanel limitSettlePanel;
    private JScrollPane limitOpenScroll;
    private JTable limitOpenTable;
    private JScrollPane limitSettleScroll;
    private JTable limitSettleTable;

    /**
     * Read from the hideCommission function flag in init. When true, the liquidation and EFP
     * column lists never receive a Commission column.
     */
    private boolean hideCommission;
    /**
     * The sum of each outstanding row's unrounded numFloatingPL. It is reset at the start of each
     * outstanding refresh. buildSummaryPanel shows it, rounded, for any summary item whose label
     * starts with the Floating P/L text. It stays zero when FX mode is off, because the
     * outstanding refresh then never runs.
     */
    private BigDecimal floatingPLTotal = BigDecimal.ZERO;

    /**
     * Stores the inputs and creates the seven named TableConfig objects. It builds no Swing
     * components and makes no server calls, so init(ControlManager) must follow before the panel
     * is shown.
     */
    public PanelPrintableAccountStatement(String accountNo, Calendar date, ArrayList summaryItems, RS resources) {
        super();
        this.accountNo = accountNo;
        this.date = date;
        this.resources = resources;
        this.summaryItems = summaryItems;
        outstandingConfig = new TableConfig("AccountStatement Outstanding");
        liquidationConfig = new TableConfig("AccountStatement Liquidation");
        efpConfig = new TableConfig("AccountStatement EFP");
        // option orders
        optionOutstandingConfig = new TableConfig("AccountStatement Option Outstanding");
        optionLiquidationConfig = new TableConfig("AccountStatement Option Liquidation");

        // limit orders
        limitOpenConfig = new TableConfig("AccountStatement Limit Open");
        limitSettleConfig = new TableConfig("AccountStatement Limit Settle");

    }

    /**
     * Returns true when this row's Type cell equals the translated Buy text. The Type column is
     * found by its translated header in the model. The result is false when that column is absent,
     * and also for the last row when the applet reports isV9.
     */
    private boolean isOutstandingBuy(int rowIndex) {
        // The guard skips the lookup only when both conditions hold. Example: in a 3-row model
        // with isV9 true, row 2 returns false at once, while rows 0 and 1 are still checked.
        if (rowIndex != (outstandingModel.getRowCount() -1) || !controlManager.getApplet().isV9()) {
            outstandingModel.getSelectedItem(rowIndex);
            String columnName = null;
            int column = Helper.getColumnIndex(outstandingModel, resources.t("Type"));
            if (column < 0) {
                return false;  // not found
            } else {
                return resources.t("Buy").equals(outstandingModel.getValueAt(rowIndex, column));
            }
        }
        return false;
    }
    /**
     * Mirror of isOutstandingBuy that compares against the translated Sell text. The outstanding
     * renderer asks for both flags only when isShowAccSummExtras is on, so a row can end up
     * neither buy nor sell, for example a row typed N/A.
     */
    private boolean isOutstandingSell(int rowIndex) {
        if (rowIndex != (outstandingModel.getRowCount() -1) || !controlManager.getApplet().isV9()) {
            outstandingModel.getSelectedItem(rowIndex);
            String columnName = null;
            int column = Helper.getColumnIndex(outstandingModel, resources.t("Type"));
            if (column < 0) {
                return false;  // not found
            } else {
                return resources.t("Sell").equals(outstandingModel.getValueAt(rowIndex, column));
            }
        }
        return false;
    }

    /**
     * Same test as isOutstandingBuy, applied to the liquidation model, including the isV9 last-row
     * exclusion.
     */
    private boolean isLiquidationBuy(int rowIndex) {
        if (rowIndex != (liquidationModel.getRowCount() -1) || !controlManager.getApplet().isV9()) {
            liquidationModel.getSelectedItem(rowIndex);
            String columnName = null;
            int column = Helper.getColumnIndex(liquidationModel, resources.t("Type"));
            if (column < 0) {
                return false;  // no found
            } else {
                return resources.t("Buy").equals(liquidationModel.getValueAt(rowIndex, column));
            }
        }
        return false;
    }
    /**
     * Same test as isOutstandingSell, applied to the liquidation model.
     */
    private boolean isLiquidationSell(int rowIndex) {
        if (rowIndex != (liquidationModel.getRowCount() -1) || !controlManager.getApplet().isV9()) {
            liquidationModel.getSelectedItem(rowIndex);
            String columnName = null;
            int column = Helper.getColumnIndex(liquidationModel, resources.t("Type"));
            if (column < 0) {
                return false;  // no found
            } else {
                return resources.t("Sell").equals(liquidationModel.getValueAt(rowIndex, column));
            }
        }
        return false;
    }

    /**
     * Checks the EFP model's Type cell against the translated Buy text. Unlike the outstanding and
     * liquidation checks, it applies no last-row exclusion.
     */
    private boolean isEfpBuy(int rowIndex) {

        efpModel.getSelectedItem(rowIndex);
        String columnName = null;
        int column = Helper.getColumnIndex(efpModel, resources.t("Type"));
        if (column < 0) {
            return false;  // no found
        } else {
            return efpModel.getValueAt(rowIndex, column).equals(resources.t("Buy"));
        }
    }

    /**
     * Creates all seven models, their tables and the header panels, then adds sections to
     * mainPanel according to the function flags. Every model and table is built even when its
     * section stays hidden, so later code can pass any of them along. It must run after
     * controlManager is assigned, because it reads the branch company name and the flags.
     */
    private void initComponents() {
        outstandingModel = new TableModel2DArray();
        liquidationModel = new TableModel2DArray();
        efpModel = new TableModel2DArray();
        // option orders
        optionOutstandingModel = new TableModel2DArray();
        optionLiquidationModel = new TableModel2DArray();

        // limit orders
        limitOpenModel = new TableModel2DArray();
        limitSettleModel = new TableModel2DArray();

        titlePanel = new JPanel();
        titleLabel = new JLabel(resources.t("Account Statement"), JLabel.LEFT);
        dateLabel = new JLabel("", JLabel.RIGHT);
        companyPanel = new JPanel();
        companyLabel = new JLabel("", JLabel.CENTER);
        accountPanel = new JPanel();
        accountNoLabel = new JLabel(resources.t("Account No.") + ":");
        accountValueLabel = new JLabel();
        outstandingPanel = new JPanel();
        liquidationPanel = new JPanel();
        optionOutstandingPanel = new JPanel();
        optionLiquidationPanel = new JPanel();

        limitOpenPanel = new JPanel();
        limitSettlePanel = new JPanel();

        efpPanel = new JPanel();
        summaryPanel = new JPanel();
        notePanel = new JPanel();
        JPanel buttonPanel = new JPanel();
        printButton = new JButton(resources.t("Print"));
        printButton.setIcon(Helper.getImageIcon(getClass(),"com/zalrilio/feapp/images/general/Print16.gif"));
        outstandingScroll = new JScrollPane();
        // For every painted cell, prepareRenderer looks up the row's Type. With
        // isShowAccSummExtras it passes both buy and sell flags to Helper.prepareRenderer;
        // otherwise it passes only the buy flag. That lookup runs once per cell paint.
        outstandingTable = new JTable(outstandingModel) {
            public final Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);

                if (controlManager.getFunctionCtrl().getBoolean("isShowAccSummExtras", false))
                {
                     return Helper.prepareRenderer(vColIndex, c, null, isOutstandingBuy(rowIndex), isOutstandingSell(rowIndex));
                }
                return Helper.prepareRenderer(vColIndex, c, null, isOutstandingBuy(rowIndex));
            }
            // Stretch the table to the viewport width when auto resize is off and the viewport is wider
            public final boolean getScrollableTracksViewportWidth() {
                // Example: with auto resize off, a viewport 1200 wide and a preferred table width
                // of 900, this returns true and the table fills the 1200. With a preferred width
                // of 1300 it returns false, and the scroll pane scrolls horizontally instead.
                if (autoResizeMode == AUTO_RESIZE_OFF) {
                   if (getParent() instanceof JViewport) {
                       return (((JViewport)getParent()).getSize().getWidth() > getPreferredSize().getWidth());
                   }else
                       return super.getScrollableTracksViewportWidth();
               }else
                   return super.getScrollableTracksViewportWidth();
            }
        };
       // Align column header to center
       ((DefaultTableCellRenderer)outstandingTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);

        liquidationScroll = new JScrollPane();
        // Same colouring rule as the outstanding table, driven by the liquidation Type column.
        liquidationTable = new JTable(liquidationModel) {
           public final Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                if (controlManager.getFunctionCtrl().getBoolean("isShowAccSummExtras", false)) {
                     return Helper.prepareRenderer(vColIndex, c, null, isLiquidationBuy(rowIndex), isLiquidationSell(rowIndex));
                }

                return Helper.prepareRenderer(vColIndex, c, null, isLiquidationBuy(rowIndex));
            }
            // Stretch the table to the viewport width when auto resize is off and the viewport is wider
            public final boolean getScrollableTracksViewportWidth() {
                   if (autoResizeMode == AUTO_RESIZE_OFF) {
                      if (getParent() instanceof JViewport) {
                          return (((JViewport)getParent()).getSize().getWidth() > getPreferredSize().getWidth());
                      }else
                          return super.getScrollableTracksViewportWidth();
                   }else
                      return super.getScrollableTracksViewportWidth();
            }
       };

       // Align column header to center
       ((DefaultTableCellRenderer)liquidationTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);

        efpScroll = new JScrollPane();
        // EFP rows always use the buy-only colouring, whatever the isShowAccSummExtras flag says.
        efpTable = new JTable(efpModel) {
           public final Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                return Helper.prepareRenderer(vColIndex, c, null, isEfpBuy(rowIndex));
            }

            // Stretch the table to the viewport width when auto resize is off and the viewport is wider
            public final boolean getScrollableTracksViewportWidth() {
                  if (autoResizeMode == AUTO_RESIZE_OFF) {
                     if (getParent() instanceof JViewport) {
                         return (((JViewport)getParent()).getSize().getWidth() > getPreferredSize().getWidth());
                     }else
                         return super.getScrollableTracksViewportWidth();
                  }else
                     return super.getScrollableTracksViewportWidth();
               }
       };
       // Align column header to center
       ((DefaultTableCellRenderer)efpTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);

        // For option mode
        optionOutstandingScroll = new JScrollPane();
        // Buy colouring here comes from the Side column, which holds the raw side Integer, rather
        // than from translated Type text.
        optionOutstandingTable = new JTable(optionOutstandingModel){
            public final Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex){
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                return Helper.prepareRenderer(vColIndex, c, null, isOptionOutstandingBuy(rowIndex));
            }
            public final boolean getScrollableTracksViewportWidth(){
                if ( autoResizeMode == AUTO_RESIZE_OFF ){
                    if ( getParent() instanceof JViewport ){
                        return (((JViewport)getParent()).getSize().getWidth() > getPreferredSize().getWidth());
                    }else{
                        return super.getScrollableTracksViewportWidth();
                    }
                }else{
                    return super.getScrollableTracksViewportWidth();
                }
            }
        };
        ((DefaultTableCellRenderer)optionOutstandingTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
        optionLiquidationScroll = new JScrollPane();
        optionLiquidationTable = new JTable(optionLiquidationModel){
            public final Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex){
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                return Helper.prepareRenderer(vColIndex, c, null, isOptionLiquidationBuy(rowIndex));
            }
            public final boolean getScrollableTracksViewportWidth(){
                if ( autoResizeMode == AUTO_RESIZE_OFF ){
                    if ( getParent() instanceof JViewport ){
                        return (((JViewport)getParent()).getSize().getWidth() > getPreferredSize().getWidth());
                    }else{
                        return super.getScrollableTracksViewportWidth();
                    }
                }else{
                    return super.getScrollableTracksViewportWidth();
                }
            }
        };
        ((DefaultTableCellRenderer)optionLiquidationTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);

        // for limit order 
        limitOpenScroll = new JScrollPane();
        // Buy colouring for limit rows reads the B/S column through isLimitOpenBuy.
        limitOpenTable = new JTable(limitOpenModel) {
            public final Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                return Helper.prepareRenderer(vColIndex, c, null, isLimitOpenBuy(rowIndex));                
            }
            // Stretch the table to the viewport width when auto resize is off and the viewport is wider
            public final boolean getScrollableTracksViewportWidth() {
                if (autoResizeMode == AUTO_RESIZE_OFF) {
                    if (getParent() instanceof JViewport) {
                        return (((JViewport)getParent()).getSize().getWidth() > getPreferredSize().getWidth());
                    }else
                        return super.getScrollableTracksViewportWidth();
                }else
                    return super.getScrollableTracksViewportWidth();                                    
            }
        };
       // Align column header to center
       ((DefaultTableCellRenderer)limitOpenTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);

       limitSettleScroll = new JScrollPane();

       limitSettleTable = new JTable(limitSettleModel) {
           public final Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                return Helper.prepareRenderer(vColIndex, c, null, isLimitSettleBuy(rowIndex));
            }
            // Stretch the table to the viewport width when auto resize is off and the viewport is wider
            public final boolean getScrollableTracksViewportWidth() {
                if (autoResizeMode == AUTO_RESIZE_OFF) {
                    if (getParent() instanceof JViewport) {
                        return (((JViewport)getParent()).getSize().getWidth() > getPreferredSize().getWidth());
                    }else
                        return super.getScrollableTracksViewportWidth();
                }else
                    return super.getScrollableTracksViewportWidth();
            }
        };
        // Align column header to center
       ((DefaultTableCellRenderer)limitSettleTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);

        // A vertical box whose only child, added at the end, is mainScroll. All section layout
        // happens inside mainPanel instead.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        titleLabel.setFont(PanelConst.getTitleFont(resources.getLangCode()));
        dateLabel.setFont(PanelConst.getTitleFont(resources.getLangCode()));
        // The date shown is the statement date formatted by Helper.getFormatDate. The same
        // formatted string is later passed to the printed statement.
        dateLabel.setText(Helper.getFormatDate(date.getTime()));
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
        titlePanel.add(titleLabel);
        titlePanel.add(Box.createHorizontalGlue());
        titlePanel.add(dateLabel);
        titlePanel.add(Box.createRigidArea(new Dimension(10, 0)));
        // Title row layout: the title on the left, glue pushing the date to the right, a 10-pixel
        // gap, then the print button.
        titlePanel.add(printButton);

        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnPrint_actionPerformed(e);
            }
        });
        // The company line shows the branch company name, centred between two glue components.
        companyLabel.setText(controlManager.getBranchCompanyName());
        companyLabel.setFont(PanelConst.getBoldFont(resources.getLangCode()));
        companyLabel.setFont(PanelConst.japeneseTitleFont);
        companyPanel.setLayout(new BoxLayout(companyPanel, BoxLayout.X_AXIS));
        companyPanel.add(Box.createHorizontalGlue());
        companyPanel.add(companyLabel);
        companyPanel.add(Box.createHorizontalGlue());
        // The account value label shows accountNo exactly as it was passed to the constructor.
        accountValueLabel.setText(accountNo);
        accountPanel.setLayout(new BoxLayout(accountPanel, BoxLayout.X_AXIS));
        accountPanel.setBorder(BorderFactory.createTitledBorder(resources.t("Account")));
        accountPanel.add(accountNoLabel);
        accountPanel.add(accountValueLabel);
        accountPanel.add(Box.createHorizontalGlue());
        outstandingPanel.setLayout(new BorderLayout());
        outstandingPanel.setBorder(BorderFactory.createTitledBorder(resources.t("Outstanding Orders")));
        // Column reordering is disabled. This keeps the view's column index equal to the model's,
        // which the totals-row code relies on when it indexes the data array by header position.
        outstandingTable.getTableHeader().setReorderingAllowed( false );
        outstandingScroll.getViewport().add(outstandingTable);
        // Viewport height is row height times row count, or 20 when the model is empty, plus the
        // header height. Example: 5 rows of 16 with a 20-pixel header ask for 100. The refresh
        // later replaces the panel's preferred size.
        outstandingScroll.getViewport().setPreferredSize(new Dimension(1000, (outstandingModel.getRowCount() > 0 ? outstandingTable.getRowHeight() * outstandingModel.getRowCount() : 20) + outstandingTable.getTableHeader().getHeight() ));
        outstandingPanel.add(outstandingScroll,BorderLayout.CENTER);
        // A placeholder 1000x200 size. Each refresh overwrites it with a height based on the rows
        // actually loaded.
        outstandingPanel.setPreferredSize(new Dimension(1000,200));
        liquidationPanel.setLayout(new BorderLayout());
        liquidationPanel.setBorder(BorderFactory.createTitledBorder(resources.t("Liquidation")));
        liquidationTable.getTableHeader().setReorderingAllowed( false );
        liquidationScroll.getViewport().add(liquidationTable);
        liquidationScroll.getViewport().setPreferredSize(new Dimension(1000, (liquidationModel.getRowCount() > 0 ? liquidationTable.getRowHeight() * liquidationModel.getRowCount() : 20) + liquidationTable.getTableHeader().getHeight() ));
        liquidationPanel.add(liquidationScroll,BorderLayout.CENTER);
        liquidationPanel.setPreferredSize(new Dimension(1000,200));
        efpPanel.setLayout(new BorderLayout());
        efpPanel.setBorder(BorderFactory.createTitledBorder(resources.t("EFP")));
        efpTable.getTableHeader().setReorderingAllowed(false);
        efpScroll.getViewport().add(efpTable);
        efpScroll.getViewport().setPreferredSize(new Dimension(1000, (efpModel.getRowCount() > 0 ? efpTable.getRowHeight() * efpModel.getRowCount() : 20) + efpTable.getTableHeader().getHeight() ));
        efpPanel.add(efpScroll,BorderLayout.CENTER);
        efpPanel.setPreferredSize(new Dimension(1000,200));

        // Initialize components for option orders
        optionOutstandingPanel.setLayout(new BorderLayout());
        optionOutstandingPanel.setBorder(BorderFactory.createTitledBorder(resources.t("Outstanding Orders - Option")));
        optionOutstandingTable.getTableHeader().setReorderingAllowed(false);
        optionOutstandingScroll.getViewport().add(optionOutstandingTable);
        optionOutstandingScroll.getViewport().setPreferredSize(new Dimension(1000, (optionOutstandingModel.getRowCount() > 0 ? optionOutstandingTable.getRowHeight() * optionOutstandingModel.getRowCount() : 20) + optionOutstandingTable.getTableHeader().getHeight() ));
        optionOutstandingPanel.add(optionOutstandingScroll, BorderLayout.CENTER);
        optionOutstandingPanel.setPreferredSize(new Dimension(1000, 200));

        optionLiquidationPanel.setLayout(new BorderLayout());
        optionLiquidationPanel.setBorder(BorderFactory.createTitledBorder(resources.t("Liquidation - Option")));
        optionLiquidationTable.getTableHeader().setReorderingAllowed(false);
        optionLiquidationScroll.getViewport().add(optionLiquidationTable);
        optionLiquidationScroll.getViewport().setPreferredSize(new Dimension(1000, (optionLiquidationModel.getRowCount() > 0 ? optionLiquidationTable.getRowHeight() * optionLiquidationModel.getRowCount() : 20) + optionLiquidationTable.getTableHeader().getHeight()));
        optionLiquidationPanel.add(optionLiquidationScroll, BorderLayout.CENTER);
        optionLiquidationPanel.setPreferredSize(new Dimension(1000, 200));

        // for limit open order
        limitOpenPanel.setLayout(new BorderLayout());
        limitOpenPanel.setBorder(BorderFactory.createTitledBorder(resources.t("Limit Open")));
        limitOpenTable.getTableHeader().setReorderingAllowed( false );
        limitOpenScroll.getViewport().add(limitOpenTable);
        limitOpenScroll.getViewport().setPreferredSize(new Dimension(1000, (limitOpenModel.getRowCount() > 0 ? limitOpenTable.getRowHeight() * limitOpenModel.getRowCount() : 20) + limitOpenTable.getTableHeader().getHeight() ));
        limitOpenPanel.add(limitOpenScroll,BorderLayout.CENTER);
        limitOpenPanel.setPreferredSize(new Dimension(1000,200));

        // for limit settle order
        limitSettlePanel.setLayout(new BorderLayout());
        limitSettlePanel.setBorder(BorderFactory.createTitledBorder(resources.t("Limit Settle")));
        limitSettleTable.getTableHeader().setReorderingAllowed( false );
        limitSettleScroll.getViewport().add(limitSettleTable);
        limitSettleScroll.getViewport().setPreferredSize(new Dimension(1000, (limitSettleModel.getRowCount() > 0 ? limitSettleTable.getRowHeight() * limitSettleModel.getRowCount() : 20) + limitSettleTable.getTableHeader().getHeight() ));
        limitSettlePanel.add(limitSettleScroll,BorderLayout.CENTER);
        limitSettlePanel.setPreferredSize(new Dimension(1000,200));

        summaryPanel.setBorder(BorderFactory.createTitledBorder(resources.t("Summary")));
        // Left alignment keeps the summary box flush left inside the bottom row.
        summaryPanel.setAlignmentX(LEFT_ALIGNMENT);

        mainScroll = new JScrollPane();
        mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(titlePanel);
        mainPanel.add(companyPanel);
        mainPanel.add(accountPanel);
        // The add order is the on-screen order: FX outstanding, option outstanding, FX
        // liquidation, option liquidation, EFP, then limit open and limit settle. Sections whose
        // flag is off are never added.
        if (controlManager.getFunctionCtrl().getBoolean("isFXMode"))
            mainPanel.add(outstandingPanel);
        if ( controlManager.getFunctionCtrl().getBoolean("isOptionMode"))
            mainPanel.add(optionOutstandingPanel);
        if (controlManager.getFunctionCtrl().getBoolean("isFXMode"))
            mainPanel.add(liquidationPanel);
        if ( controlManager.getFunctionCtrl().getBoolean("isOptionMode"))
            mainPanel.add(optionLiquidationPanel);
        // EFP appears only when FX mode is on and the controller reports isEFPShow. init still
        // loads EFP data in FX mode even when the panel stays hidden.
        if (controlManager.getFunctionCtrl().getBoolean("isFXMode")) {
            if (controlManager.isEFPShow())
                mainPanel.add(efpPanel);
        }
        // Limit open and limit settle are shown or hidden together by the single
        // accountSummaryLimitOrderDisplay flag.
        if (controlManager.getFunctionCtrl().getBoolean("accountSummaryLimitOrderDisplay")) {
            mainPanel.add(limitOpenPanel);
            mainPanel.add(limitSettlePanel);
        }
        // The bottom row holds the summary panel followed by horizontal glue, keeping the summary
        // at its preferred width on the left.
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.add(summaryPanel);
        bottomPanel.add(Box.createHorizontalGlue());
        mainPanel.add(bottomPanel);

        mainScroll.getViewport().add(mainPanel);

        add(mainScroll);

    }

    /**
     * Walks the columns from last to first and installs a renderer chosen by header text. Money
     * columns get FloatingPLCellRenderer with the extras flag as its third argument, price and
     * size columns get a right-aligned default renderer, and the rest keep the table's default. It
     * is called after setData, so it applies to the columns present at that moment.
     */
    private void updateOutstandingRenderers() {
        int columnCount = outstandingTable.getColumnCount();
        // The test runs before the decrement. For 4 columns, the body sees indexes 3, 2, 1 and 0,
        // then the loop stops.
        while (columnCount-- > 0) {
            if (isFloatingPLColumn(outstandingTable, columnCount)) {
                outstandingTable.getColumnModel().getColumn(columnCount).setCellRenderer(
                        new FloatingPLCellRenderer(resources, controlManager, (controlManager.getFunctionCtrl().getBoolean("isShowAccSummExtras", false))? true: false));
            } else if (isRightAlignedColumn(outstandingTable, columnCount)) {
                outstandingTable.getColumnModel().getColumn(columnCount).setCellRenderer(new DefaultTableCellRenderer() {
                    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                            boolean hasFocus, int row, int column) {
                        setHorizontalAlignment(RIGHT);
                        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    }
                });
            }
        }
    }

    /**
     * Fetches outstanding FX orders (mode argument 0; the option refresh passes 1) for the account
     * and date. Each row becomes a map keyed by translated header, and the map is copied into the
     * row array in the visible-column order that outstandingConfig reports. A map entry with no
     * visible column is dropped, and a visible column with no entry becomes null. Any exception
     * outside the connection case is logged and swallowed.
     */
    private void refreshOutstandingTable() {
        try 
        {
            AccountWorker accountWorker = new AccountWorker(controlManager);
            ArrayList outstandingKeyArray = new ArrayList();
            // The running totals feed the optional totals row. Size is summed as delivered,
            // without rounding.
            BigDecimal totalOutstandingSize = BigDecimal.ZERO;
            BigDecimal totalFloatingPL = new BigDecimal(0);
        
            FXResultSet paramRs = null;
            try {
                // A connection failure closes the enclosing dialog, shows the lost-server message
                // and returns before the model or floatingPLTotal is touched.
                paramRs = accountWorker.getAccountOutstandingOrder(accountNo, controlManager.getBranchCode(), Helper.getServerFormatDate(date.getTime()), 0);
            } catch (FXConnectionException ce) {
                Helper.disposeParentDialog(PanelPrintableAccountStatement.this);
                Helper.popupLostAppServerMessage(PanelPrintableAccountStatement.this, resources);
                logger.log(Level.WARNING, "FXConnectionException in refreshOutstandingTable - accountWorker.getAccountOutstandingOrder", ce);
                return;
            }
            // A null result returns before the reset below, so floatingPLTotal keeps its previous
            // value and the model keeps its previous rows.
            if (paramRs == null) {
                logger.warning("outstandingOrder return null");
                return;
            }
            int counter = 0;
            // Reset before summing, so that calling this refresh a second time does not add the
            // same orders twice.
            floatingPLTotal = BigDecimal.ZERO;
            Object data[][];
            // An extra row is reserved for totals only when extras are shown. Example: 3 orders
            // give a 4-row array, whose last row stays null until the totals step fills it.
            if (controlManager.getFunctionCtrl().getBoolean("isShowAccSummExtras",false))
            {
             data = new Object[paramRs.size()+1][outstandingModel.getColumnCount()];
            }
            else
            {
             data = new Object[paramRs.size()][outstandingModel.getColumnCount()];
            }
            
            while (paramRs.next()) {
                // The key list grows in step with the data rows, so key index i belongs to data
                // row i when both go to setData.
                outstandingKeyArray.add(paramRs.getRow());
                HashMap outstandingMap = new HashMap();
                outstandingMap.put(resources.t("Execute Date"), Helper.getFormatDateSTZ(paramRs.getDate("dtOutstandingTrade")));
                outstandingMap.put(resources.t("Order No."), String.valueOf(paramRs.getInt("nOrder")));
                // Side code 1 means Sell and 0 means Buy. Any other value is shown as N/A, and
                // such a row is coloured as neither.
                int side = paramRs.getInt("nSide");
                if (1 == side) {
                    outstandingMap.put(resources.t("Type"), resources.t("Sell"));
                } else if (side == 0) {
                    outstandingMap.put(resources.t("Type"), resources.t("Buy"));
                } else {
                    //impossible status;
                    outstandingMap.put(resources.t("Type"), resources.t("N/A"));
                }
                int decimalTrade = paramRs.getInt("nDecimal");
                // The open price is rounded half-up to the product's nDecimal places. Example:
                // 1.234567 with nDecimal 3 becomes 1.235.
                outstandingMap.put(resources.t("Open Price"), paramRs.getBigDecimal("numPrice").setScale(decimalTrade, BigDecimal.ROUND_HALF_UP));
                outstandingMap.put(resources.t("Size"), paramRs.getBigDecimal("nOutstandingSize"));
                totalOutstandingSize = totalOutstandingSize.add(paramRs.getBigDecimal("nOutstandingSize"));
                outstandingMap.put(resources.t("Curr."), paramRs.getString("sDescription"));
                // The Comm. entry is added under the same showOpenCommission flag that adds the
                // Comm. column in initOutstandingColumns, which keeps the key and the column in
                // step.
                if (controlManager.getFunctionCtrl().getBoolean("showOpenCommission")){
                    outstandingMap.put(resources.t("Comm."), paramRs.getBigDecimal("numOpenCommission"));
                }
                // The total adds the unrounded value while the cell shows it rounded to the branch
                // calc decimals. Example: two rows of 10.004 at 2 decimals each display 10.00, but
                // the total is 20.008, and the summary later shows 20.01.
                floatingPLTotal = floatingPLTotal.add(paramRs.getBigDecimal("numFloatingPL"));
                outstandingMap.put(resources.t("Floating P/L"),  paramRs.getBigDecimal("numFloatingPL").setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP));
                // totalFloatingPL mirrors floatingPLTotal after each row, so the totals row and
                // the summary start from the same sum.
                totalFloatingPL=floatingPLTotal;

                // Interest and custodian fee are always read and rounded. Their entries are simply
                // dropped by the column walk when initOutstandingColumns has removed those
                // columns.
                BigDecimal numInterest = paramRs.getBigDecimal("numInterest");
                BigDecimal numCustodianFee = paramRs.getBigDecimal("numCustodianFee"); 
                outstandingMap.put(interestLabel, numInterest.setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP));
                outstandingMap.put(resources.t("Custodian Fee"), numCustodianFee.setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP));

                // The header chosen here must equal the one initOutstandingColumns put in the
                // column list. Otherwise the market price entry has no column and the cell stays
                // empty. Both places apply the same applet checks and the same current-trade-date
                // test.
                String marketWording = resources.t("Market/Closing Price");
                if (controlManager.getApplet().isHorizon() ||
                        controlManager.getApplet().isTradeSquare() ||
                        controlManager.getApplet().isLEOSET() ||
                        controlManager.getApplet().isTKPB() ||
                        controlManager.getApplet().isTXSpeed() ||
                        controlManager.getApplet().isEFX()
                        )
                {
                    if (controlManager.isCurrentTradeDate(date))
                        marketWording = resources.t("Account Summary-Market Price");
                    else
                        marketWording = resources.t("Account Summary-Closing Price");
                }
                outstandingMap.put(marketWording, paramRs.getBigDecimal("numMarketPrice").setScale(decimalTrade,
                        BigDecimal.ROUND_HALF_UP));
                // insert record with column order
                outstandingConfig.resetPointer();
                int dataColumn = 0;
                String columnName = "";
                while (columnName != null) {
                    columnName = outstandingConfig.getNextVisibleColunmName();
                    if (columnName != null)
                        data[counter][dataColumn++] = outstandingMap.get(columnName);
                }

                counter++;
            }
            // auto resize only when the table had no rows before
            int originRowCount = outstandingModel.getRowCount();
            outstandingModel.setData(data, outstandingKeyArray);
            // Renderers are reinstalled after setData so they match the columns of the model that
            // was just loaded.
            updateOutstandingRenderers();
            if (originRowCount == 0) {
                if (outstandingModel.getRowCount() > 0) {
                    Helper.setTableAutoResize(outstandingModel, 3, 500);
                }
            }
            //add the total row
            if (controlManager.getFunctionCtrl().getBoolean("isShowAccSummExtras",false))
            {
                // Finds target columns by header text in the current column model. The Totals
                // label goes one column left of Size, the size total goes under Size and the
                // floating total under Floating P/L. Example: with Execute Date, Order No., Type,
                // Open Price, Size, the label lands under Open Price. Row index paramRs.size() is
                // the reserved extra row.
                JTableHeader ti = outstandingTable.getTableHeader();
                int moreHeaderColumn = 0;
                TableColumnModel cm = ti.getColumnModel();
                for (moreHeaderColumn = 0;moreHeaderColumn<cm.getColumnCount();moreHeaderColumn++) {
                    TableColumn column = cm.getColumn(moreHeaderColumn);
                    if (column.getHeaderValue().toString().equalsIgnoreCase(resources.t("Size"))){
                        data[paramRs.size()][moreHeaderColumn-1] = resources.t("Totals");
                        data[paramRs.size()][moreHeaderColumn] = totalOutstandingSize;
                    }else if (column.getHeaderValue().toString().equalsIgnoreCase(resources.t("Floating P/L"))){
                        data[paramRs.size()][moreHeaderColumn] = totalFloatingPL;
                    }
                }
                // The second setData pushes the array again so the totals row just written becomes
                // visible in the model.
                outstandingModel.setData(data,outstandingKeyArray);
                
            }
            // apply the statement font size
                 String fontName = outstandingTable.getFont().getName();
                 // Reads the fontSizeOfStatement applet parameter, defaulting to "12", and uses
                 // the font size plus 4 as row height, so 12 gives 16. A non-numeric value makes
                 // parseInt throw, which the catch below logs.
                 int fontSize = Integer.parseInt(controlManager.getApplet().getParameter( "fontSizeOfStatement", "12" ));
                 outstandingTable.setFont(new Font(fontName, Font.PLAIN, fontSize));
                 outstandingTable.getTableHeader().setFont(new Font(fontName, Font.PLAIN, fontSize));
                 outstandingTable.setRowHeight(fontSize+4);
                 // Height is rows times row height, plus 50, plus one more row height, plus the
                 // header height; an empty table gets 50 plus the header. Example: 5 rows of 16
                 // with a 20-pixel header give 80 + 50 + 16 + 20 = 166.
                 outstandingPanel.setPreferredSize(new Dimension(1000,((outstandingModel.getRowCount() > 0 ? outstandingTable.getRowHeight() * outstandingModel.getRowCount() + 50 + outstandingTable.getRowHeight() : 50) + outstandingTable.getTableHeader().getHeight()) ));
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Err in refreshOutstandingTable", exp);
        }
    }

    /**
     * Builds the ordered outstanding header list and gives it to outstandingConfig as both names
     * and descriptions. It then attaches the model's header mouse listener and performs the first
     * fetch. Each header is also the map key refreshOutstandingTable fills, so a header added or
     * renamed here needs the same key there.
     */
    private void initOutstandingColumns() {
        boolean isAccountSummaryProductColFirst = controlManager.getFunctionCtrl().getBoolean("isAccountSummaryProductColFirst");
        // field name array
        ArrayList fieldList = new ArrayList();

        // With isAccountSummaryProductColFirst set, Curr. leads the list; otherwise it follows
        // Size. Exactly one of the two adds runs.
        if (isAccountSummaryProductColFirst)
            fieldList.add(resources.t("Curr."));
        fieldList.add(resources.t("Execute Date"));
        fieldList.add(resources.t("Order No."));
        fieldList.add(resources.t("Type"));
        fieldList.add(resources.t("Open Price"));
        fieldList.add(resources.t("Size"));
        if (!isAccountSummaryProductColFirst)
            fieldList.add(resources.t("Curr."));
        if (controlManager.getFunctionCtrl().getBoolean("showOpenCommission"))
            fieldList.add(resources.t("Comm."));
        fieldList.add(resources.t("Floating P/L"));
        fieldList.add(interestLabel);
        fieldList.add(resources.t("Custodian Fee"));
        // Default wording is Market/Closing Price. For the listed applet variants it becomes the
        // market-price text on the current trade date and the closing-price text on any other
        // date.
        String marketWording = resources.t("Market/Closing Price");
        if (controlManager.getApplet().isHorizon() ||
                controlManager.getApplet().isTradeSquare() ||
                controlManager.getApplet().isLEOSET() ||
                controlManager.getApplet().isTKPB() ||
                controlManager.getApplet().isTXSpeed() ||
                controlManager.getApplet().isEFX()
                )
        {
            if (controlManager.isCurrentTradeDate(date))
                marketWording = resources.t("Account Summary-Market Price");
            else
                marketWording = resources.t("Account Summary-Closing Price");
        }

        fieldList.add(marketWording);
        // On the current trade date the interest column is removed. ArrayList.remove(Object)
        // removes only the first element equal to interestLabel.
        if (controlManager.isCurrentTradeDate(date))
            fieldList.remove(interestLabel);

        // The custodian fee column stays only for a past date when the branch parameter
        // nCustodianFeeShow equals "1". A null value or any other value hides it.
        String nCustodianFeeShow = (String)controlManager.getBranchSetting().getBranchParameters().get("nCustodianFeeShow");
        if (controlManager.isCurrentTradeDate(date) || nCustodianFeeShow==null || !nCustodianFeeShow.equals("1"))        
            fieldList.remove(resources.t("Custodian Fee"));

        // The column list is copied into a String array in list order. That order is the initial
        // left-to-right order of the table.
        String description[] = new String[fieldList.size()];
        for (int i = 0; i < fieldList.size(); i++)
            description[i] = fieldList.get(i).toString();
        outstandingConfig.init(description, description, null, outstandingModel);

        outstandingModel.addMouseListenerToHeaderInTable(outstandingTable);
        outstandingTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        refreshOutstandingTable();
    }

    /**
     * The liquidation counterpart of updateOutstandingRenderers. Columns matched by
     * isFloatingPLColumn get FloatingPLCellRenderer with the extras flag, listed price and size
     * columns are right aligned, and the others keep the default renderer.
     */
    private void updateLiquidationRenderers() {
         int columnCount = liquidationTable.getColumnCount();
         while (columnCount-- > 0) {
             if (isFloatingPLColumn(liquidationTable, columnCount)) {
                 liquidationTable.getColumnModel().getColumn(columnCount).setCellRenderer(
                         new FloatingPLCellRenderer(resources, controlManager, (controlManager.getFunctionCtrl().getBoolean("isShowAccSummExtras", false))? true: false));
             } else if (isRightAlignedColumn(liquidationTable, columnCount)) {
                 liquidationTable.getColumnModel().getColumn(columnCount).setCellRenderer(new DefaultTableCellRenderer() {
                     public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                             boolean hasFocus, int row, int column) {
                         setHorizontalAlignment(RIGHT);
                         return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                     }
                 });
             }
         }
    }
    /**
     * The EFP counterpart of the renderer update. It uses the single-argument
     * FloatingPLCellRenderer constructor, so no extras flag is passed for EFP money columns.
     */
    private void updateEfpRenderers() {
        int columnCount = efpTable.getColumnCount();
        while (columnCount-- > 0) {
            if (isFloatingPLColumn(efpTable, columnCount)) {
                efpTable.getColumnModel().getColumn(columnCount).setCellRenderer(new FloatingPLCellRenderer(resources));
            } else if (isRightAlignedColumn(efpTable, columnCount)) {
                efpTable.getColumnModel().getColumn(columnCount).setCellRenderer(new DefaultTableCellRenderer() {
                    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                            boolean hasFocus, int row, int column) {
                        setHorizontalAlignment(RIGHT);
                        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    }
                });
            }
        }
    }
    /**
     * Fetches settled orders for the account and date and builds one map per row keyed by
     * translated header. It fills the model through liquidationConfig's visible-column walk and,
     * with isShowAccSummExtras, adds a totals row for size and P/L. When isEFPShow is on it also
     * records EFP fields per row. A connection failure closes the dialog and returns; other
     * exceptions are logged.
     */
    private void refreshLiquidationTable() {
        try {

            AccountWorker accountWorker = new AccountWorker(controlManager);
            ArrayList settleOrderKeyArray = new ArrayList();

            // totalOutstandingSize here sums the settled sizes, and totalPL sums the P/L values
            // after rounding.
            BigDecimal totalOutstandingSize = BigDecimal.ZERO;
            BigDecimal totalPL = new BigDecimal(0);

            FXResultSet paramRs = null;
            try {
                paramRs = accountWorker.getAccountStatementSettleOrder(accountNo, controlManager.getBranchCode(), Helper.getServerFormatDate(date.getTime()));
            } catch (FXConnectionException ce) {
                Helper.disposeParentDialog(PanelPrintableAccountStatement.this);
                Helper.popupLostAppServerMessage(PanelPrintableAccountStatement.this, resources);
                logger.log(Level.WARNING, "FXConnectionException in refreshLiquidationTable - accountWorker.getAccountStatementSettleOrder", ce);
                return;
            }
            if (paramRs == null) {
                logger.warning("Account statement settle order get null");
                return;
            }
            int counter = 0;
            Object data[][];
            // As in the outstanding refresh, one extra array row is reserved for totals only when
            // extras are shown.
            if (controlManager.getFunctionCtrl().getBoolean("isShowAccSummExtras",false))
            {
             data = new Object[paramRs.size()+1][liquidationModel.getColumnCount()];
            }
            else
            {
              data = new Object[paramRs.size()][liquidationModel.getColumnCount()];
            }
            while (paramRs.next()) {
                settleOrderKeyArray.add(paramRs.getRow());
                HashMap liquidationMap = new HashMap();

                liquidationMap.put(resources.t("Execute Date"), Helper.getFormatDateSTZ(paramRs.getDate("dtExecuteTrade")));
                liquidationMap.put(resources.t("Order No."), String.valueOf(paramRs.getInt("nSettleOrder")));
                // The settle side comes from nSettleSide when the result has that column.
                // Otherwise it is the opposite of the open side: nSide 0 gives 1 (Sell), nSide 1
                // gives 0 (Buy), and anything else gives -1, shown as N/A.
                int side = -1;
                if (paramRs.containsColumn("nSettleSide"))
                    side = paramRs.getInt("nSettleSide");
                else // settle side is the opposite of the open side
                    side = paramRs.getInt("nSide") == 0 ? 1 : paramRs.getInt("nSide") == 1 ? 0 : -1;
                if (0 == side) {
                    liquidationMap.put(resources.t("Type"), resources.t("Buy"));
                } else if (side == 1) {
                    liquidationMap.put(resources.t("Type"), resources.t("Sell"));
                } else {
                    //impossible status;
                    liquidationMap.put(resources.t("Type"), resources.t("N/A"));
                }
                int decimalTrade = paramRs.getInt("nDecimal");
                // The settle price is rounded half-up to the product's nDecimal places, like the
                // open price below.
                liquidationMap.put(resources.t("Settle Price"), paramRs.getBigDecimal("numSettlePrice").setScale(decimalTrade, BigDecimal.ROUND_HALF_UP));
                liquidationMap.put(resources.t("Size"), paramRs.getBigDecimal("nSize"));
                totalOutstandingSize = totalOutstandingSize.add(paramRs.getBigDecimal("nSize"));
                liquidationMap.put(resources.t("Curr."), paramRs.getString("sDescription"));
                liquidationMap.put(resources.t("P/L"), paramRs.getBigDecimal("numPL").setScale( controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP) );
                // Unlike the outstanding floating total, this total adds the values after
                // rounding. Example: two P/L values of 1.005 at 2 decimals each round to 1.01, so
                // the total is 2.02.
                totalPL = totalPL.add(paramRs.getBigDecimal("numPL").setScale( controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP));   

                BigDecimal openCommission = paramRs.getBigDecimal("numCommission");
                // Commission is rounded to branch calc decimals and then negated. Example: 3.456
                // at 2 decimals becomes 3.46 and is shown as -3.46.
                liquidationMap.put(resources.t("Commission"),
                        openCommission.setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("-1")));
                liquidationMap.put(resources.t("Open Date"), Helper.getFormatDateSTZ(paramRs.getDate("dtOutstandingTrade")));
                liquidationMap.put(resources.t("Open Order No."), String.valueOf(paramRs.getInt("nOSOrder")));
                liquidationMap.put(resources.t("Open Price"), paramRs.getBigDecimal("numOSPrice").setScale(decimalTrade, BigDecimal.ROUND_HALF_UP));
                // EFP price and P/L default to zero, and the status defaults to 0 when its column
                // is missing; missing or null columns keep those defaults. A status of 0 shows N/A
                // in place of the price and P/L, and FEConst.getEFPStatusDesc supplies the status
                // text.
                if (controlManager.isEFPShow()) {
					BigDecimal numEFPPrice = new BigDecimal(0);
					BigDecimal numEFP = new BigDecimal(0);
                    int nEFPStatus = 0;
                    if(paramRs.containsColumn("numEFPPrice")&&!paramRs.isNull("numEFPPrice")) {
                        numEFPPrice = paramRs.getBigDecimal("numEFPPrice");
                    }
                    if(paramRs.containsColumn("nEFPStatus")) {
                        nEFPStatus = paramRs.getInt("nEFPStatus");
                    }
                    if(paramRs.containsColumn("numEFP")&&!paramRs.isNull("numEFP")) {
                        numEFP = paramRs.getBigDecimal("numEFP");
                    }
                    if (numEFPPrice != null)
                        numEFPPrice = numEFPPrice.setScale(decimalTrade, BigDecimal.ROUND_HALF_UP);
                    if (numEFP != null)
                        numEFP = numEFP.setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP);
                    liquidationMap.put(resources.t("EFP Price"), nEFPStatus == 0 ? resources.t("N/A") : numEFPPrice);
                    liquidationMap.put(resources.t("EFP Status"), FEConst.getEFPStatusDesc(resources, nEFPStatus));
                    liquidationMap.put(resources.t("EFP P/L"), nEFPStatus == 0 ? resources.t("N/A") : numEFP);
                }
                liquidationConfig.resetPointer();
                int dataColumn = 0;
                String columnName = "";
                while (columnName != null) {
                    columnName = liquidationConfig.getNextVisibleColunmName();
                    if (columnName != null)
                        data[counter][dataColumn++] = liquidationMap.get(columnName);
                }

                counter++;
            }
            // auto resize only when the table had no rows before
            int originRowCount = liquidationModel.getRowCount();
            liquidationModel.setData(data, settleOrderKeyArray);
            updateLiquidationRenderers();

            // Auto-resize runs only on the transition from an empty model to a non-empty one, as
            // in the outstanding table.
            if (originRowCount == 0) {
                if (liquidationModel.getRowCount() > 0) {
                    Helper.setTableAutoResize(liquidationModel, 3, 500);
                }
            }
            liquidationModel.setData(data, settleOrderKeyArray);
            //Add Totals row
            if (controlManager.getFunctionCtrl().getBoolean("isShowAccSummExtras",false))
            {
               // Same header walk as the outstanding totals. Totals goes left of Size, the summed
               // size under Size and the summed rounded P/L under P/L, and the Commission cell in
               // the totals row is set to an empty string.
               JTableHeader ti = liquidationTable.getTableHeader();
                int moreHeaderColumn = 0;
                TableColumnModel cm = ti.getColumnModel();
                for (moreHeaderColumn = 0;moreHeaderColumn<cm.getColumnCount();moreHeaderColumn++) {
                    TableColumn column = cm.getColumn(moreHeaderColumn);
                    if (column.getHeaderValue().toString().equalsIgnoreCase(resources.t("Size"))){
                        data[paramRs.size()][moreHeaderColumn-1] = resources.t("Totals");
                        data[paramRs.size()][moreHeaderColumn] = totalOutstandingSize;
                    }else if (column.getHeaderValue().toString().equalsIgnoreCase(resources.t("P/L"))){
                        data[paramRs.size()][moreHeaderColumn] = totalPL;
                    }else if (column.getHeaderValue().toString().equalsIgnoreCase(resources.t("Commission"))){
                        data[paramRs.size()][moreHeaderColumn] = "";
                    }
                }
                // Loads the array again so the filled totals row reaches the model.
                liquidationModel.setData(data,settleOrderKeyArray);
            }
          // apply the statement font size
                 String fontName = liquidationTable.getFont().getName();
                 // The statement font size comes from the fontSizeOfStatement parameter, default
                 // 12, and rows are 4 pixels taller than the font, as for the outstanding table.
                 int fontSize = Integer.parseInt(controlManager.getApplet().getParameter( "fontSizeOfStatement", "12" ));
                 liquidationTable.setFont(new Font(fontName, Font.PLAIN, fontSize));
                 liquidationTable.getTableHeader().setFont(new Font(fontName, Font.PLAIN, fontSize));
                 liquidationTable.setRowHeight(fontSize+4);
                 // Same height rule as the outstanding panel: rows times row height, plus 50, plus
                 // one spare row, plus the header; 50 plus the header when empty.
                 liquidationPanel.setPreferredSize(new Dimension(1000,((liquidationModel.getRowCount() > 0 ? liquidationTable.getRowHeight() * liquidationModel.getRowCount() + 50 + liquidationTable.getRowHeight() : 50) + liquidationTable.getTableHeader().getHeight()) ));
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Err in refreshLiquidationTable", exp);
        }
    }
    /**
     * Fetches EFP settled orders and fills efpModel through efpConfig's visible-column walk. This
     * section has no totals row and no statement font change. A connection failure closes the
     * dialog and returns, and other exceptions are logged.
     */
    private void refreshEfpTable() {
        try {

            AccountWorker accountWorker = new AccountWorker(controlManager);
            ArrayList efpKeyArray = new ArrayList();

            FXResultSet paramRs = null;
            try {
                paramRs = accountWorker.getAccountStatementEFPOrder(accountNo,controlManager.getBranchCode(), Helper.getServerFormatDate(date.getTime()));
            } catch (FXConnectionException ce) {
                Helper.disposeParentDialog(PanelPrintableAccountStatement.this);
                Helper.popupLostAppServerMessage(PanelPrintableAccountStatement.this, resources);
                logger.log(Level.WARNING, "Err in refreshEFPTable - accountWorker.getAccountStatementEFPOrder", ce);
                return;
            }
            if (paramRs == null) {
                logger.warning("Account statement EFP order get null");
                return;
            }
            int counter = 0;
            // Sized exactly to the result rows, since the EFP table never carries a totals row.
            Object data[][] = new Object[paramRs.size()][efpModel.getColumnCount()];
            while (paramRs.next()) {
                efpKeyArray.add(paramRs.getRow());
                HashMap efpMap = new HashMap();

                efpMap.put(resources.t("Execute Date"), Helper.getFormatDateSTZ(paramRs.getDate("dtExecuteTrade")));
                efpMap.put(resources.t("Order No."), String.valueOf(paramRs.getInt("nSettleOrder")));
                // The EFP side is always the opposite of nSide: 0 becomes Sell, 1 becomes Buy, and
                // any other value becomes N/A.
                int side = paramRs.getInt("nSide") == 0 ? 1 : paramRs.getInt("nSide") == 1 ? 0 : -1;
                if (0 == side) {
                    efpMap.put(resources.t("Type"), resources.t("Buy"));
                } else if (side == 1) {
                    efpMap.put(resources.t("Type"), resources.t("Sell"));
                } else {
                    //impossible status;
                    efpMap.put(resources.t("Type"), resources.t("N/A"));
                }
     	        int decimalTrade = paramRs.getInt("nDecimal");
                efpMap.put(resources.t("EFP Price"), paramRs.getBigDecimal("numEFPPrice").setScale(decimalTrade, BigDecimal.ROUND_HALF_UP));
                efpMap.put(resources.t("Size"), paramRs.getBigDecimal("nSize"));
                efpMap.put(resources.t("Curr."), paramRs.getString("sDescription"));
                BigDecimal openCommission = paramRs.getBigDecimal("numCommission");
                // Commission is rounded to branch calc decimals, then multiplied by -1, the same
                // way as in the liquidation table.
                efpMap.put(resources.t("Commission"), openCommission.setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal( "-1")));
                // A null numEFP is treated as zero before rounding, so the EFP P/L cell always
                // holds a number.
                BigDecimal efpPL = paramRs.isNull("numEFP")? new BigDecimal(0) : paramRs.getBigDecimal("numEFP");
                efpMap.put(resources.t("EFP P/L"), efpPL.setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP));
                efpMap.put(resources.t("Open Date"), Helper.getFormatDateSTZ(paramRs.getDate("dtOutstandingTrade")));
                efpMap.put(resources.t("Open Order No."), String.valueOf(paramRs.getInt("nOSOrder")));
                efpMap.put(resources.t("Open Price"), paramRs.getBigDecimal("numOSPrice").setScale(decimalTrade, BigDecimal.ROUND_HALF_UP));

                efpConfig.resetPointer();
                int dataColumn = 0;
                String columnName = "";
                while (columnName != null) {
                    columnName = efpConfig.getNextVisibleColunmName();
                    if (columnName != null)
                        data[counter][dataColumn++] = efpMap.get(columnName);
                }

                counter++;
            }
            // auto resize only when the table had no rows before
            int originRowCount = efpModel.getRowCount();
            efpModel.setData(data, efpKeyArray);
            updateEfpRenderers();

            if (originRowCount == 0) {
                if (efpModel.getRowCount() > 0) {
                    Helper.setTableAutoResize(efpModel, 3, 500);
                }
            }
            efpModel.setData(data, efpKeyArray);
            // The EFP height omits the spare row the other FX sections add: rows times row height,
            // plus 50, plus the header. Example: 3 rows of 16 with a 20 header give 118.
            efpPanel.setPreferredSize(new Dimension(1000,((efpModel.getRowCount() > 0 ? efpTable.getRowHeight() * efpModel.getRowCount() + 50  : 50) + efpTable.getTableHeader().getHeight())));
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Err in refreshEFPTable", exp);
        }
    }

    /**
     * Builds the ordered liquidation header list, registers it in liquidationConfig and the header
     * mouse listener, then loads the rows. Every header here must match a key that
     * refreshLiquidationTable puts in its row map, or that column stays empty.
     */
    private void initLiquidationColumns() {
        boolean isAccountSummaryProductColFirst = controlManager.getFunctionCtrl().getBoolean("isAccountSummaryProductColFirst");
        // field name array
        ArrayList fieldList = new ArrayList();

        if (isAccountSummaryProductColFirst)
            fieldList.add(resources.t("Curr."));
        fieldList.add(resources.t("Execute Date"));
        fieldList.add(resources.t("Order No."));
        fieldList.add(resources.t("Type"));
        fieldList.add(resources.t("Settle Price"));
        fieldList.add(resources.t("Size"));
        if (!isAccountSummaryProductColFirst)
            fieldList.add(resources.t("Curr."));
        fieldList.add(resources.t("P/L"));
        // Commission is added only when hideCommission is false. The service-commission check
        // below can still remove it.
        if(!hideCommission) {
        	fieldList.add(resources.t("Commission"));
        }
        fieldList.add(resources.t("Open Date"));
        fieldList.add(resources.t("Open Order No."));
        fieldList.add(resources.t("Open Price"));
        // EFP Status is the only EFP field added as a liquidation column, and only when the
        // controller reports isEFPShow.
        if (controlManager.isEFPShow())
            fieldList.add(resources.t("EFP Status"));

        // Commission survives only if hideCommission is false and either the controller reports no
        // service commission or isDetailedCommission is on. Example: with service commission and
        // detailed commission off, the column is removed here.
        if(!hideCommission && controlManager.isServiceCommission() && !controlManager.getFunctionCtrl().getBoolean("isDetailedCommission")) {
        	fieldList.remove(resources.t("Commission"));
        }

        String description[] = new String[fieldList.size()];
        for (int i = 0; i < fieldList.size(); i++)
            description[i] = fieldList.get(i).toString();
        // The same array serves as both names and descriptions. After this call, liquidationConfig
        // reports these headers in this order when the refresh walks it.
        liquidationConfig.init(description, description, null, liquidationModel);

        liquidationModel.addMouseListenerToHeaderInTable(liquidationTable);
        liquidationTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        refreshLiquidationTable();
    }

    /**
     * Builds the EFP header list, registers it and the header mouse listener, then loads the rows.
     * The Commission rules match initLiquidationColumns: hideCommission blocks the column, and
     * service commission without detailed commission removes it.
     */
    private void initEfpColumns() {
        boolean isAccountSummaryProductColFirst = controlManager.getFunctionCtrl().getBoolean("isAccountSummaryProductColFirst");
        // field name array
        ArrayList fieldList = new ArrayList();

        if (isAccountSummaryProductColFirst)
            fieldList.add(resources.t("Curr."));
        fieldList.add(resources.t("Execute Date"));
        fieldList.add(resources.t("Order No."));
        fieldList.add(resources.t("Type"));
        fieldList.add(resources.t("EFP Price"));
        fieldList.add(resources.t("Size"));
        if (!isAccountSummaryProductColFirst)
            fieldList.add(resources.t("Curr."));
        fieldList.add(resources.t("EFP P/L"));
        if (!hideCommission) {
        	fieldList.add(resources.t("Commission"));
        }
        fieldList.add(resources.t("Open Date"));
        fieldList.add(resources.t("Open Order No."));
        fieldList.add(resources.t("Open Price"));
        if (!hideCommission && controlManager.isServiceCommission() && !controlManager.getFunctionCtrl().getBoolean("isDetailedCommission")) {
        	fieldList.remove(resources.t("Commission"));
        }
        String description[] = new String[fieldList.size()];
        for (int i = 0; i < fieldList.size(); i++)
            description[i] = fieldList.get(i).toString();
        efpConfig.init(description, description, null, efpModel);

        efpModel.addMouseListenerToHeaderInTable(efpTable);
        efpTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        refreshEfpTable();
    }

    /**
     * Lays summaryItems out as a two-column SpringLayout grid of right-aligned label and value
     * pairs. An item whose label starts with the Floating P/L text takes its value from
     * floatingPLTotal instead of element 1. Values that parse as BigDecimal are formatted with
     * Helper.format and turn red below UtilWorker.numZero; other values are shown as raw text.
     */
    private void buildSummaryPanel() {
        summaryPanel.setLayout(new BorderLayout());
        Font summaryPanelFont = PanelConst.getFont(resources.getLangCode(), Font.PLAIN, 11);
        JPanel summaryItemsPanel = new JPanel();
        summaryItemsPanel.setLayout(new SpringLayout());
        for (int i = 0; i < summaryItems.size(); i++) {
            Object itemVal[] = (Object[]) summaryItems.get(i);
            String description = itemVal[0].toString();
            JLabel itemLabel = new JLabel(description, JLabel.RIGHT);
            itemLabel.setFont(summaryPanelFont);
            // Example: a floatingPLTotal of 20.008 with 2 calc decimals is shown as 20.01.
            // Rounding uses ROUND_HALF_UP, and toPlainString avoids exponent notation before
            // parsing.
            String value = description.startsWith(resources.t("Floating P/L")) ?
                    floatingPLTotal.setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP).toPlainString() :
                    itemVal[1].toString();
            JLabel valueLabel;
            try {
                // Text that is not a number, such as N/A, makes the BigDecimal constructor throw.
                // The catch then shows it unformatted and in the default colour.
                BigDecimal dblValue = new BigDecimal(value);
                value = Helper.format(dblValue);
                valueLabel = new JLabel(value, JLabel.RIGHT);
                if (dblValue.compareTo(UtilWorker.numZero) < 0) {
                    valueLabel.setForeground(Color.RED);
                }
            } catch (Exception ex) {
                valueLabel = new JLabel(value, JLabel.RIGHT);
            }
            valueLabel.setFont(new Font(Helper.getCurrencySymbolFont(resources.getLangCode()).getName(), Font.PLAIN, 11));
            // An item whose label starts with the Balance text and a colon gets an underline pair
            // before it and a blank plus double-rule pair after it. That adds 2 grid rows beyond
            // its own.
            if (description.startsWith(resources.t("Balance") + ":")) {
                summaryItemsPanel.add(new JLabel("________________", JLabel.RIGHT));
                summaryItemsPanel.add(new JLabel("____________________", JLabel.LEFT));
                summaryItemsPanel.add(itemLabel);
                summaryItemsPanel.add(valueLabel);
                summaryItemsPanel.add(new JLabel("   ", JLabel.RIGHT));
                summaryItemsPanel.add(new JLabel("==============", JLabel.RIGHT));
            } else {
                summaryItemsPanel.add(itemLabel);
                summaryItemsPanel.add(valueLabel);
            }
        }
        summaryItemsPanel.add(new JLabel("   ", JLabel.RIGHT));
        summaryItemsPanel.add(new JLabel("==============", JLabel.RIGHT));
        // The grid is declared with 3 + summaryItems.size() rows of 2 cells. That count matches
        // the cells added when exactly one Balance item is present. Example: 4 items including one
        // Balance give 4 + 2 + 1 = 7 rows.
        SpringUtilities.makeCompactGrid(summaryItemsPanel, 3 + summaryItems.size(), 2, 0, 0, 0, 0);
        summaryPanel.add(summaryItemsPanel, BorderLayout.WEST);
    }

    /**
     * Fills notePanel as a 3-row, 2-column grid. A note label sits over an empty cell, then two
     * numbered rows pair a top-aligned number with a wrapping text area holding translated note
     * text.
     */
    public void initPanelHorizonNote(){
      Font summaryPanelFont = PanelConst.getFont(resources.getLangCode(), Font.PLAIN, 11);
      notePanel.setLayout(new SpringLayout());

      JLabel l1 = new JLabel("1.");
      l1.setFont(summaryPanelFont);
      l1.setVerticalAlignment(JLabel.TOP);
      JTextArea o1 = new JTextArea( resources.t("ClientStatementNoteContent_1") );
      // The text area borrows a fresh JLabel's background so the note text looks like label text,
      // not an input field.
      o1.setBackground(new JLabel().getBackground());
      o1.setLineWrap(true);
      o1.setFont(summaryPanelFont);
      JLabel l2 = new JLabel("2.");
      l2.setFont(summaryPanelFont);
      l2.setVerticalAlignment(JLabel.TOP);
      JTextArea o2 = new JTextArea( resources.t("ClientStatementNoteContent_2"));
      o2.setLineWrap(true);
      o2.setBackground(new JLabel().getBackground());
      o2.setFont(summaryPanelFont);
      JLabel l0 = new JLabel( resources.t("note") + ":");
      l0.setFont(summaryPanelFont);

      notePanel.add(l0);
      notePanel.add(new JLabel( ));
      notePanel.add(l1);
      notePanel.add(o1);
      notePanel.add(l2);
      notePanel.add(o2);

      // Six components make exactly 3 rows of 2 cells, with 5-pixel initial offsets and 5-pixel
      // gaps.
      SpringUtilities.makeCompactGrid(notePanel, 3, 2, 5, 5, 5, 5);
    }


    /**
     * For table renderer.
     * @return whether the column should use the Floating P/L cell renderer.
     */
    private boolean isFloatingPLColumn(JTable comConfTable, int col) {
        // Compares the column's header text with translated money labels and returns true on a
        // match. Any Throwable from the lookup is logged and treated as false. Premium and Payout
        // Amount also appear in the right-aligned list, but the renderer updates test this method
        // first, so those columns get FloatingPLCellRenderer.
        try {
            String columnName = comConfTable.getColumnName(col);
            if (columnName == null)
                return false;
            else if ((columnName.equals(resources.t("Commission")))
                    || (columnName.equals(resources.t("Service Commission")))
                    || (columnName.equals(resources.t("Interest")))
                    || (columnName.equals(resources.t("Interest swap")))
                    || (columnName.equals(resources.t("CFD-Interest")))
                    || (columnName.equals(resources.t("CFD-Interest swap")))
                    || (columnName.equals(resources.t("Rollover Charge-Interest")))
                    || (columnName.equals(resources.t("Rollover Charge-Interest swap")))
                    || (columnName.equals(resources.t("Custodian Fee")))
                    || (columnName.equals(resources.t("Comm.")))
                    || (columnName.equals(resources.t("Floating P/L")))
                    || (columnName.equals(resources.t("P/L")))
                    || (columnName.equals(resources.t("EFP P/L")))
                    || (columnName.equals(resources.t("Premium")))//option
                    || (columnName.equals(resources.t("Payout Amount")))
            )
                return true;
            else
                return false;
        } catch (Throwable e) {
            logger.log(Level.WARNING, "Err in isFloatingPLColumn", e);
        }
        return false;
    }

    private boolean isRightAlignedColumn(JTable comConfTable, int col) {
        // Returns true for price, size and option figure headers, which then get a right-aligned
        // default renderer. It is consulted only when isFloatingPLColumn has returned false. Any
        // Throwable is logged and treated as false.
        try {
            String columnName = comConfTable.getColumnName(col);
            if (columnName == null)
                return false;
            else if ((columnName.equals(resources.t("Settle Price")))
                    || (columnName.equals(resources.t("Open Price")))
                    || (columnName.equals(resources.t("EFP Price")))
                    || (columnName.equals(resources.t("Market/Closing Price")))
                    || (columnName.equals(resources.t("Size")))
                    || (columnName.equals(resources.t("Payout Rate")))
                    || (columnName.equals(resources.t("+/- Level")))
                    || (columnName.equals(resources.t("Spot Reference")))
                    || (columnName.equals(resources.t("Strike Price")))
                    || (columnName.equals(resources.t("Premium")))
                    || (columnName.equals(resources.t("Payout Amount")))
                    )
                return true;
            else
                return false;
        } catch (Throwable e) {
           logger.log(Level.WARNING, "Err in isRightAlignmentColumn", e);
        }
        return false;
    }
    public void btnPrint_actionPerformed(ActionEvent e){
        // The printable copy receives the same models and summary list as the screen, plus the
        // branch name and phone. The EFP model is passed only when isEFPShow is true, otherwise
        // null. The isFXMode and isOptionMode flags are passed along with the option models.
        PrintableStatement pa = new PrintableStatement(resources.t("Account Statement"),
                        Helper.getFormatDate(date.getTime()),
                        accountNo,
                        controlManager.getBranchCompanyName(),
                        controlManager.getBranchSetting().getBranchPhone(),
                        outstandingModel,
                        liquidationModel,
                        controlManager.isEFPShow()? efpModel : null,
                        summaryItems,
                        controlManager,
            		optionOutstandingModel,
            		optionLiquidationModel,
            		controlManager.getFunctionCtrl().getBoolean("isFXMode"),
            		controlManager.getFunctionCtrl().getBoolean("isOptionMode")
                        );
        // The print job is handed to AccountStatementPrintThread and started with start(), so this
        // handler returns without waiting for printing to finish.
        AccountStatementPrintThread P = new AccountStatementPrintThread( controlManager.getApplet() , resources, pa);
        P.start();
    }
    /**
     * Must be called once before the panel is shown. It stores the controller, resolves
     * hideCommission and interestLabel, builds the components, then loads each enabled section and
     * builds the summary. interestLabel must exist before initOutstandingColumns uses it as a
     * header and map key. buildSummaryPanel runs after the outstanding refresh so it reads that
     * refresh's floatingPLTotal.
     */
    public void init(ControlManager controlManager) {
        boolean isRolloverWordingRule = controlManager.getFunctionCtrl().getBoolean("isRolloverCharge");
        boolean isCFDInterestWording = controlManager.getFunctionCtrl().getBoolean("isCFDInterestWording");
        this.controlManager = controlManager;
        hideCommission = controlManager.getFunctionCtrl().getBoolean("hideCommission");
        // CFD wording takes precedence over rollover wording, and the swap variant is chosen by
        // isInterestSwap. Example: swap on with both wording flags set gives the CFD-Interest swap
        // label.
        if (controlManager.isInterestSwap())
            interestLabel = isCFDInterestWording ? resources.t("CFD-Interest swap") : isRolloverWordingRule ? resources.t("Rollover Charge-Interest swap") : resources.t("Interest swap");
        else
            interestLabel = isCFDInterestWording ? resources.t("CFD-Interest") : isRolloverWordingRule ? resources.t("Rollover Charge-Interest") : resources.t("Interest");
        // All steps share one try, so an exception in any step is logged and skips every step
        // after it, including the summary and notes.
        try {
            initComponents();
            // In FX mode, all three FX sections are initialised and fetched, EFP included, whether
            // or not the EFP panel was added to the layout.
            if (controlManager.getFunctionCtrl().getBoolean("isFXMode")) {
                initOutstandingColumns();
                initLiquidationColumns();
                initEfpColumns();
            }
            // Initialize columns for option data
            if ( controlManager.getFunctionCtrl().getBoolean("isOptionMode")){
                    initOptionOutstandingColumns();
                    initOptionLiquidationColumns();
            }

            if (controlManager.getFunctionCtrl().getBoolean("accountSummaryLimitOrderDisplay") ) {
                initLimitOpenColumns();
                initLimitSettleColumns();
            }

            buildSummaryPanel();
            initPanelHorizonNote();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Err in init", e);
        }
    }

    public void close() throws Throwable {
        finalize();
    }

    public void onOrderListChange() {
    }

    /**
     * Returns a fixed, untranslated name.
     */
    public String getPanelName() {
        return "Account Statement";
    }

    public void saveLayout(String layoutName, UserConfigHandler userConfigHandler) throws Exception {
        // Saving position and size is delegated to the applet's internal frame manager under the
        // given layout name.
        controlManager.getApplet().getInternalFrameManager().savePositionAndSize(layoutName, this, userConfigHandler);
    }

    public void initLayout(UserConfigHandler userConfigHandler, String configName) {

    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList getSettingConfigList() {
        // Returns null rather than an empty list, so callers must handle null.
        return null;
    }


    public void onDesktopFront(Object e) {
    }

    /**
     * Sets a fixed option outstanding column list with no product-first option, registers it and
     * the header listener, then loads the rows. The Side column carries the raw side value used
     * for row colouring and is hidden after the data loads.
     */
    private void initOptionOutstandingColumns() {
        ArrayList fieldList = new ArrayList();
        fieldList.add(resources.t("Curr."));
        fieldList.add(resources.t("Trade Date"));
        fieldList.add(resources.t("Tenor"));
        fieldList.add(resources.t("Direction"));
        fieldList.add(resources.t("Lot Size"));
        fieldList.add(resources.t("Payout Rate"));
        fieldList.add(resources.t("Spot Reference"));
        fieldList.add(resources.t("+/- Level"));
        fieldList.add(resources.t("Strike Price"));
        fieldList.add(resources.t("Payout Amount"));
        fieldList.add(resources.t("Expiry Time"));
        fieldList.add(resources.t("Premium"));
        fieldList.add(resources.t("Side"));

        String description[] = new String[fieldList.size()];
        for (int i = 0; i < fieldList.size(); i++){
            description[i] = fieldList.get(i).toString();
        }
        optionOutstandingConfig.init(description, description, null, optionOutstandingModel);
        optionOutstandingModel.addMouseListenerToHeaderInTable( optionOutstandingTable );
        optionOutstandingTable.getTableHeader().setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ));
        refreshOptionOutstandingTable();
    }

    /**
     * Sets the option liquidation column list, registers it and the header listener, then loads
     * the rows. Like the outstanding option list it ends with the Side column, which is hidden
     * after loading and read for colouring.
     */
    private void initOptionLiquidationColumns() {
        ArrayList fieldList = new ArrayList();
        fieldList.add(resources.t("Curr."));
        fieldList.add(resources.t("Trade Date"));
        fieldList.add(resources.t("Tenor"));
        fieldList.add(resources.t("Direction"));
        fieldList.add(resources.t("Lot Size"));
        fieldList.add(resources.t("Payout Rate"));
        fieldList.add(resources.t("Spot Reference"));
        fieldList.add(resources.t("+/- Level"));
        fieldList.add(resources.t("Strike Price"));
        fieldList.add(resources.t("Execute Date - Option"));
        fieldList.add(resources.t("Status"));
        fieldList.add(resources.t("Premium"));
        fieldList.add(resources.t("P/L"));
        fieldList.add(resources.t("Side"));

        String description[] = new String[fieldList.size()];
        for (int i = 0; i < fieldList.size(); i++){
            description[i] = fieldList.get(i).toString();
        }
        optionLiquidationConfig.init(description, description, null, optionLiquidationModel);
        optionLiquidationModel.addMouseListenerToHeaderInTable( optionLiquidationTable );
        optionLiquidationTable.getTableHeader().setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ));
        refreshOptionLiquidationTable();
    }

    /**
     * Sets the limit open column list and loads it. B/S is the column isLimitOpenBuy reads for
     * colouring, and Type shows the order type string from the server.
     */
    private void initLimitOpenColumns() {
        ArrayList fieldList = new ArrayList();
        fieldList.add(resources.t("Create Date"));
        fieldList.add(resources.t("Ticket No."));
        fieldList.add(resources.t("Product"));
        fieldList.add(resources.t("B/S"));
        fieldList.add(resources.t("Size"));
        fieldList.add(resources.t("Limit Price"));
        fieldList.add(resources.t("Stop Price"));
        fieldList.add(resources.t("Stop Loss"));
        fieldList.add(resources.t("Take Profit"));
        fieldList.add(resources.t("Type"));
        fieldList.add(resources.t("Status"));

        String description[] = new String[fieldList.size()];
        for (int i = 0; i < fieldList.size(); i++) {
            description[i] = fieldList.get(i).toString();
        }
        limitOpenConfig.init(description, description, null, limitOpenModel);
        limitOpenModel.addMouseListenerToHeaderInTable( limitOpenTable );
        limitOpenTable.getTableHeader().setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ));
        refreshLimitOpenTable();
    }

    /**
     * Sets the limit settle column list and loads it. To Settle holds the composed description of
     * the outstanding order being closed, built in refreshLimitSettleTable.
     */
    private void initLimitSettleColumns() {
        ArrayList fieldList = new ArrayList();
        fieldList.add(resources.t("Create Date"));
        fieldList.add(resources.t("Ticket No."));
        fieldList.add(resources.t("Product"));
        fieldList.add(resources.t("B/S"));
        fieldList.add(resources.t("Size"));
        fieldList.add(resources.t("Limit Price"));
        fieldList.add(resources.t("Stop Price"));
        fieldList.add(resources.t("To Settle"));
        fieldList.add(resources.t("Type"));
        fieldList.add(resources.t("Status"));

        String description[] = new String[fieldList.size()];
        for (int i = 0; i < fieldList.size(); i++) {
            description[i] = fieldList.get(i).toString();
        }
        limitSettleConfig.init(description, description, null, limitSettleModel);
        limitSettleModel.addMouseListenerToHeaderInTable( limitSettleTable );
        limitSettleTable.getTableHeader().setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ));
        refreshLimitSettleTable();
    }

    /**
     * Fetches settled option orders (mode argument 1) and fills optionLiquidationModel through its
     * config's column walk. Each row is mapped inside its own try: a missing field or an index
     * error sets descriptive entries to N/A, while entries put before the failure remain. Example:
     * if the product lookup for Curr. fails, Lot Size, P/L and Trade Date keep their values.
     */
    private void refreshOptionLiquidationTable() {
        try {

            AccountWorker accountWorker = new AccountWorker(controlManager);
            ArrayList settleOrderKeyArray = new ArrayList();

            FXResultSet paramRs = null;
            try {
                paramRs = accountWorker.getAccountStatementSettleOrder(accountNo, controlManager.getBranchCode(), Helper.getServerFormatDate(date.getTime()), 1);
            } catch (FXConnectionException ce) {
                Helper.disposeParentDialog(PanelPrintableAccountStatement.this);
                Helper.popupLostAppServerMessage(PanelPrintableAccountStatement.this, resources);
                logger.log(Level.WARNING, "FXConnectionException in refreshLiquidationTable - accountWorker.getAccountStatementSettleOrder", ce);
                return;
            }
            if (paramRs == null) {
                logger.warning("Account statement settle order get null");
                return;
            }
            int counter = 0;
            Object data[][] = new Object[paramRs.size()][optionLiquidationModel.getColumnCount()];
            int precisionPayout;
            while (paramRs.next()) {
                HashMap liquidationMap = new HashMap();
                try {
                    settleOrderKeyArray.add(paramRs.getRow());

                    String clientCode = accountNo;
                    int marketCode = paramRs.getInt("nMarketCode");
                    // Payout precision is the product's nDecimalTrade, looked up with this panel's
                    // account number and the row's market code.
                    precisionPayout = controlManager.getProductParam(clientCode, marketCode).getFXRowSet().getInt("nDecimalTrade");

                    liquidationMap.put(resources.t("Execute Date - Option"), Helper.getFormatDateSTZ(paramRs.getDate("dtExecuteTrade")));
                    liquidationMap.put(resources.t("Order No."), String.valueOf(paramRs.getInt("nSettleOrder")));
                    int side;
                    // The side comes from nOpenSide when present, else from nSide, with no
                    // inversion, unlike the FX liquidation side.
                    if (paramRs.containsColumn("nOpenSide"))
                        side = paramRs.getInt("nOpenSide");
                    else
                        side = paramRs.getInt("nSide");
                    int decimalTrade = paramRs.getInt("nDecimal");
                    int optionType = paramRs.getInt("nOptionType");
                    
                    liquidationMap.put(resources.t("Lot Size"), paramRs.getBigDecimal("nSize"));
                    liquidationMap.put(resources.t("P/L"), paramRs.getBigDecimal("numPL").setScale( controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP) );
                    
                    liquidationMap.put(resources.t("Trade Date"), Helper.getFormatDateSTZ(paramRs.getDate("dtOutstandingTrade")));
                    liquidationMap.put(resources.t("Curr."), controlManager.getProductParam(accountNo, paramRs.getInt("nMarketCode")).getFXRowSet().getString("sPayoutName"));
                    // Premium is formatted to branch calc decimals. Payout Rate uses the product
                    // precision, and level, spot and strike use the row's nDecimal.
                    liquidationMap.put(resources.t("Premium"), Helper.formatDecimal(paramRs.getBigDecimal("numPremium"), controlManager.getBranchCurrency().getCalcDecimal()));
                    liquidationMap.put(resources.t("Payout Rate"), Helper.formatDecimal(paramRs.getBigDecimal("numPayoutRate"), precisionPayout));
                    liquidationMap.put(resources.t("+/- Level"), Helper.formatDecimal(paramRs.getBigDecimal("numStrikeLevel"), decimalTrade));
                    liquidationMap.put(resources.t("Spot Reference"), Helper.formatDecimal(paramRs.getBigDecimal("numSpotPrice"), decimalTrade));
                    liquidationMap.put(resources.t("Strike Price"), Helper.formatDecimal(paramRs.getBigDecimal("numOSPrice"), decimalTrade));
                    liquidationMap.put(resources.t("Expiry Time"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Tenor"), resources.t( paramRs.getString("sExpiryDesc") ));

                    boolean bExercise = paramRs.getBoolean("bExercise");
                    // bExercise true shows Exercised and false shows Expired. Expiry Time is
                    // always N/A for settled options.
                    liquidationMap.put(resources.t("Status"), bExercise == true? resources.t("Exercised") : resources.t("Expired"));

                    // Only sides 0 and 1 get a direction name from
                    // UtilWorker.getOptionBuySellName, combined with the option type. Other values
                    // show N/A.
                    if ( side == 1 || side == 0){
                        liquidationMap.put(resources.t("Direction"), resources.t( UtilWorker.getOptionBuySellName( side, optionType)));
                    }else{
                        liquidationMap.put(resources.t("Direction"), resources.t("N/A"));
                    }
                    // Side is stored as an autoboxed Integer so isOptionLiquidationBuy can compare
                    // it with Integer 0. The catch branches store the text N/A, which never equals
                    // 0.
                    liquidationMap.put(resources.t("Side"), side);
                } catch ( FXFieldNotFoundException fxFiex ) {
                    liquidationMap.put(resources.t("Curr."), resources.t("N/A"));
                    liquidationMap.put(resources.t("Premium"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Payout Rate"), resources.t("N/A"));
                    liquidationMap.put(resources.t("+/- Level"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Spot Reference"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Execute Price"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Expiry Time"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Tenor"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Status"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Direction"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Side"), resources.t("N/A"));
                } catch ( ArrayIndexOutOfBoundsException aie) {
                    liquidationMap.put(resources.t("Curr."), resources.t("N/A"));
                    liquidationMap.put(resources.t("Premium"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Payout Rate"), resources.t("N/A"));
                    liquidationMap.put(resources.t("+/- Level"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Spot Reference"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Execute Price"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Expiry Time"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Tenor"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Status"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Direction"), resources.t("N/A"));
                    liquidationMap.put(resources.t("Side"), resources.t("N/A"));
                }

                optionLiquidationConfig.resetPointer();
                int dataColumn = 0;
                String columnName = "";
                while ( columnName != null) {
                    columnName = optionLiquidationConfig.getNextVisibleColunmName();
                    if (columnName != null)
                        data[counter][dataColumn++] = liquidationMap.get(columnName);
                }

                counter++;
            }
            // auto resize only when the table had no rows before
            int originRowCount = optionLiquidationModel.getRowCount();
            optionLiquidationModel.setData(data, settleOrderKeyArray);
            updateOptionLiquidationRenderers();
            if (originRowCount == 0) {
                if (optionLiquidationModel.getRowCount() > 0) {
                    Helper.setTableAutoResize(optionLiquidationModel, 3, 500);
                }
            }
            optionLiquidationModel.setData(data, settleOrderKeyArray);
            // Side remains in the model for the colouring test, and Helper.hideColumn keeps it out
            // of the visible table.
            Helper.hideColumn(optionLiquidationTable, optionLiquidationModel, "Side");
            // Height is rows times row height, plus 50, plus the header. Unlike the FX sections,
            // the row count is taken from the table, not the model.
            optionLiquidationPanel.setPreferredSize(new Dimension(1000,((optionLiquidationModel.getRowCount() > 0 ? optionLiquidationTable.getRowHeight() * optionLiquidationTable.getRowCount() + 50  : 50) + optionLiquidationTable.getTableHeader().getHeight()) ));
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Err in refreshLiquidationTable", exp);
        }
    }

    /**
     * Fetches outstanding option orders (mode argument 1) and fills optionOutstandingModel through
     * its config's column walk. Each row is mapped inside its own try that turns missing fields or
     * index errors into N/A entries. Side is stored as an Integer, or as N/A on failure, for the
     * buy colouring.
     */
    private void refreshOptionOutstandingTable() {
        try {
            AccountWorker accountWorker = new AccountWorker(controlManager);
            ArrayList outstandingKeyArray = new ArrayList();

            FXResultSet paramRs = null;
            try {
                paramRs = accountWorker.getAccountOutstandingOrder(accountNo, controlManager.getBranchCode(), Helper.getServerFormatDate(date.getTime()), 1);
            } catch (FXConnectionException ce) {
                Helper.disposeParentDialog(PanelPrintableAccountStatement.this);
                Helper.popupLostAppServerMessage(PanelPrintableAccountStatement.this, resources);
                logger.log(Level.WARNING, "FXConnectionException in refreshOutstandingTable - accountWorker.getAccountOutstandingOrder", ce);
                return;
            }
            if (paramRs == null) {
                logger.warning("outstandingOrder return null");
                return;
            }
            int counter = 0;
            Object data[][] = new Object[paramRs.size()][optionOutstandingModel.getColumnCount()];
            
            int precisionPayout;
            while (paramRs.next()) {
                outstandingKeyArray.add(paramRs.getRow());
                HashMap outstandingMap = new HashMap();

                try {
                    // get precision payout
                    String clientCode = paramRs.getString("sClientCode");
                    int marketCode = paramRs.getInt("nMarketCode");
                    // Precision comes from the product parameters for the row's own client code
                    // and market code. The settled-option refresh uses the panel's account number
                    // instead.
                    precisionPayout = controlManager.getProductParam(clientCode, marketCode).getFXRowSet().getInt("nDecimalTrade");

                    outstandingMap.put(resources.t("Trade Date"), Helper.getFormatDateSTZ(paramRs.getDate("dtOutstandingTrade")));
                    outstandingMap.put(resources.t("Order No."), String.valueOf(paramRs.getInt("nOrder")));
                    int side = paramRs.getInt("nSide");

                    int optionType = paramRs.getInt("nOptionType");
                    if (side == 0 || 1 == side) {
                        outstandingMap.put(resources.t("Direction"), resources.t( UtilWorker.getOptionBuySellName( side, optionType)));
                    } else {
                        //impossible status;
                        outstandingMap.put(resources.t("Direction"), resources.t("N/A"));
                    }
                    int decimalTrade = paramRs.getInt("nDecimal");
                    outstandingMap.put(resources.t("Lot Size"), paramRs.getBigDecimal("nOutstandingSize"));
                    outstandingMap.put(resources.t("Curr."), controlManager.getProductParam(paramRs.getString("sClientCode"), paramRs.getInt("nMarketCode")).getFXRowSet().getString("sPayoutName"));
                    outstandingMap.put(resources.t("Premium"), Helper.formatDecimal(paramRs.getBigDecimal("numPremium"), controlManager.getBranchCurrency().getCalcDecimal()));
                    outstandingMap.put(resources.t("Payout Rate"), Helper.formatDecimal(paramRs.getBigDecimal("numPayoutRate"), precisionPayout));
                    outstandingMap.put(resources.t("+/- Level"), Helper.formatDecimal(paramRs.getBigDecimal("numStrikeLevel"), decimalTrade));
                    outstandingMap.put(resources.t("Spot Reference"), Helper.formatDecimal(paramRs.getBigDecimal("numSpotPrice"), decimalTrade));
                    outstandingMap.put(resources.t("Strike Price"), Helper.formatDecimal(paramRs.getBigDecimal("numPrice"), decimalTrade));
                    // Payout Amount is premium times payout rate, formatted to branch calc
                    // decimals. Example: a premium of 100 at rate 1.85 gives 185 and is shown with
                    // 2 decimals when the branch uses 2.
                    BigDecimal payoutPrice = paramRs.getBigDecimal("numPremium").multiply( paramRs.getBigDecimal("numPayoutRate"));
                    outstandingMap.put(resources.t("Payout Amount"), Helper.formatDecimal(payoutPrice, controlManager.getBranchCurrency().getCalcDecimal()));
                    // Expiry Time includes both date and time, while Trade Date uses the date-only
                    // formatter.
                    outstandingMap.put(resources.t("Expiry Time"), Helper.getFormatDateAndTime(paramRs.getDate("dtOptionExpiry")));
                    outstandingMap.put(resources.t("Tenor"), resources.t( paramRs.getString("sExpiryDesc") ));
                    outstandingMap.put(resources.t("Side"), side);
                } catch ( FXFieldNotFoundException fxFiex ) {
                    outstandingMap.put(resources.t("Curr."), resources.t("N/A"));
                    outstandingMap.put(resources.t("Premium"), resources.t("N/A"));
                    outstandingMap.put(resources.t("Payout Rate"), resources.t("N/A"));
                    outstandingMap.put(resources.t("+/- Level"), resources.t("N/A"));
                    outstandingMap.put(resources.t("Spot Reference"), resources.t("N/A"));
                    outstandingMap.put(resources.t("Strike Price"), resources.t("N/A"));
                    outstandingMap.put(resources.t("Expiry Time"), resources.t("N/A"));
                    outstandingMap.put(resources.t("Tenor"), resources.t("N/A"));
                    outstandingMap.put(resources.t("Side"), resources.t("N/A"));
                } catch ( ArrayIndexOutOfBoundsException aie) {
                    outstandingMap.put(resources.t("Curr."), resources.t("N/A"));
                    outstandingMap.put(resources.t("Premium"), resources.t("N/A"));
                    outstandingMap.put(resources.t("Payout Rate"), resources.t("N/A"));
                    outstandingMap.put(resources.t("+/- Level"), resources.t("N/A"));
                    outstandingMap.put(resources.t("Spot Reference"), resources.t("N/A"));
                    outstandingMap.put(resources.t("Strike Price"), resources.t("N/A"));
                    outstandingMap.put(resources.t("Expiry Time"), resources.t("N/A"));
                    outstandingMap.put(resources.t("Tenor"), resources.t("N/A"));
                    outstandingMap.put(resources.t("Side"), resources.t("N/A"));
                }
                // insert record with column order
                optionOutstandingConfig.resetPointer();
                int dataColumn = 0;
                String columnName = "";
                while ( columnName != null) {
                    columnName = optionOutstandingConfig.getNextVisibleColunmName();
                    if (columnName != null)
                        data[counter][dataColumn++] = outstandingMap.get(columnName);
                }

                counter++;
            }
            // auto resize only when the table had no rows before
            int originRowCount = optionOutstandingModel.getRowCount();
            optionOutstandingModel.setData(data, outstandingKeyArray);
            updateOptionOutstandingRenderers();
            if (originRowCount == 0) {
                if (optionOutstandingModel.getRowCount() > 0) {
                    Helper.setTableAutoResize(optionOutstandingModel, 3, 500);
                }
            }
            // Side is hidden after the renderers are installed and auto-resize has run, so it
            // stays out of view but remains in the model.
            Helper.hideColumn(optionOutstandingTable, optionOutstandingModel, "Side");
            optionOutstandingPanel.setPreferredSize(new Dimension(1000, ((optionOutstandingModel.getRowCount() > 0 ? optionOutstandingTable.getRowHeight() * optionOutstandingTable.getRowCount() + 50 : 50) + optionOutstandingTable.getTableHeader().getHeight())));
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Err in refreshOutstandingTable", exp);
        }
    }

    /**
     * Fetches open limit orders with the session ID and agent flag, using the statement date as
     * both range bounds. It fills limitOpenModel through the config walk. No renderer update runs
     * for this table, and the statement font and row height are applied after loading.
     */
    private void refreshLimitOpenTable() {
        try {
            AccountWorker accountWorker = new AccountWorker(controlManager);
            ArrayList limitOpenKeyArray = new ArrayList();
            FXResultSet paramRs = null;
            try {
                paramRs = accountWorker.getAccountLimitOpenOrder(controlManager.getSessionID(),controlManager.isAgent(),
                        accountNo, controlManager.getBranchCode(), Helper.getServerFormatDate(date.getTime()),
                        Helper.getServerFormatDate(date.getTime()));
            } catch (FXConnectionException ce) {
                Helper.disposeParentDialog(PanelPrintableAccountStatement.this);
                Helper.popupLostAppServerMessage(PanelPrintableAccountStatement.this, resources);
                logger.log(Level.WARNING, "FXConnectionException in refreshLimitOpenTable - accountWorker.getAccountLimitOpenOrder", ce);
                return;
            }
            if (paramRs == null) {
                logger.warning("limitOpenOrder return null");
                return;
            }
            int counter = 0;
            Object data[][] = new Object[paramRs.size()][limitOpenModel.getColumnCount()];
            while (paramRs.next()) {
                limitOpenKeyArray.add(paramRs.getRow());
                HashMap limitOpenMap = new HashMap();

                limitOpenMap.put(resources.t("Create Date"), Helper.getFormatDateSTZ(paramRs.getDate("dtCreate")));
                // Ticket No. is stored as an autoboxed Integer, not as text as the FX order
                // numbers are.
                limitOpenMap.put(resources.t("Ticket No."), paramRs.getInt("nTicket"));
                limitOpenMap.put(resources.t("Product"), paramRs.getString("sDescription"));
                int side = paramRs.getInt("nSide");
                if (1 == side) {
                    limitOpenMap.put(resources.t("B/S"), resources.t("Sell"));
                } else if (side == 0) {
                    limitOpenMap.put(resources.t("B/S"), resources.t("Buy"));
                } else {
                    //impossible status;
                    limitOpenMap.put(resources.t("B/S"), resources.t("N/A"));
                }
                int decimalTrade = paramRs.getInt("nDecimal");
                limitOpenMap.put(resources.t("Size"), paramRs.getBigDecimal("nSize"));
                // Each optional price is put only when the server returned one. Otherwise the key
                // is absent and the column walk leaves that cell null, so it renders empty.
                if(paramRs.getBigDecimal("numLimitPrice") != null)
                   limitOpenMap.put(resources.t("Limit Price"), paramRs.getBigDecimal("numLimitPrice").setScale(decimalTrade, BigDecimal.ROUND_HALF_UP));
                if(paramRs.getBigDecimal("numStopPrice") != null)
                   limitOpenMap.put(resources.t("Stop Price"), paramRs.getBigDecimal("numStopPrice").setScale(decimalTrade, BigDecimal.ROUND_HALF_UP));
                if(paramRs.getBigDecimal("numStopLoss") != null)
                   limitOpenMap.put(resources.t("Stop Loss"), paramRs.getBigDecimal("numStopLoss").setScale(decimalTrade, BigDecimal.ROUND_HALF_UP));
                if(paramRs.getBigDecimal("numTakeProfit") != null)
                   limitOpenMap.put(resources.t("Take Profit"), paramRs.getBigDecimal("numTakeProfit").setScale(decimalTrade, BigDecimal.ROUND_HALF_UP));
                limitOpenMap.put(resources.t("Type"), paramRs.getString("sOrderType"));
                int orderStatusType = paramRs.getInt("nOrderStatusType");
                // The status text comes from FEConst.getLimitOpenStatusDesc for the row's status
                // code.
                limitOpenMap.put(resources.t("Status"), FEConst.getLimitOpenStatusDesc(resources, orderStatusType));
                // insert record with column order
                limitOpenConfig.resetPointer();
                int dataColumn = 0;
                String columnName = "";
                while (columnName != null) {
                    columnName = limitOpenConfig.getNextVisibleColunmName();
                    if (columnName != null)
                        data[counter][dataColumn++] = limitOpenMap.get(columnName);
                }
                counter++;
            }
            // auto resize only when the table had no rows before
            int originRowCount = limitOpenModel.getRowCount();
            limitOpenModel.setData(data, limitOpenKeyArray);
            if (originRowCount == 0) {
                if (limitOpenModel.getRowCount() > 0) {
                    Helper.setTableAutoResize(limitOpenModel, 3, 500);
                }
            }
            String fontName = limitOpenTable.getFont().getName();
            int fontSize = Integer.parseInt(controlManager.getApplet().getParameter( "fontSizeOfStatement", "12" ));
            limitOpenTable.setFont(new Font(fontName, Font.PLAIN, fontSize));
            limitOpenTable.getTableHeader().setFont(new Font(fontName, Font.PLAIN, fontSize));
            limitOpenTable.setRowHeight(fontSize+4);
            // Same height rule as the FX outstanding panel: rows times row height, plus 50, plus
            // one spare row, plus the header.
            limitOpenPanel.setPreferredSize(new Dimension(1000,((limitOpenModel.getRowCount() > 0 ? limitOpenTable.getRowHeight() * limitOpenModel.getRowCount() + 50 + limitOpenTable.getRowHeight() : 50) + limitOpenTable.getTableHeader().getHeight()) ));
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Err in refreshLimitOpenTable", exp);
        }
    }

    /**
     * Fetches limit settle orders with the same session, agent and single-date range arguments as
     * the limit open query, and fills limitSettleModel. Create Date uses the server-format date
     * helper here, while limit open uses getFormatDateSTZ.
     */
    private void refreshLimitSettleTable() {
        try {
            AccountWorker accountWorker = new AccountWorker(controlManager);
            ArrayList limitSettleKeyArray = new ArrayList();

            FXResultSet paramRs = null;
            try {
                paramRs = accountWorker.getAccountLimitSettleOrder(controlManager.getSessionID(), controlManager.isAgent(),
                        accountNo, controlManager.getBranchCode(), Helper.getServerFormatDate(date.getTime()),
                        Helper.getServerFormatDate(date.getTime()));
            } catch (FXConnectionException ce) {
                Helper.disposeParentDialog(PanelPrintableAccountStatement.this);
                Helper.popupLostAppServerMessage(PanelPrintableAccountStatement.this, resources);
                logger.log(Level.WARNING, "FXConnectionException in refreshLimitSettleTable - accountWorker.getAccountLimitSettleOrder", ce);
                return;
            }
            if (paramRs == null) {
                logger.warning("limitSettleOrder return null");
                return;
            }
            int counter = 0;
            Object data[][] = new Object[paramRs.size()][limitSettleModel.getColumnCount()];
            while (paramRs.next()) {
                limitSettleKeyArray.add(paramRs.getRow());
                HashMap limitSettleMap = new HashMap();

                limitSettleMap.put(resources.t("Create Date"), Helper.getServerFormatDateSTZ(paramRs.getDate("dtCreate")));
                limitSettleMap.put(resources.t("Ticket No."), paramRs.getInt("nTicket"));
                limitSettleMap.put(resources.t("Product"), paramRs.getString("sDescription"));
                int side = paramRs.getInt("nSide");
                if (1 == side) {
                    limitSettleMap.put(resources.t("B/S"), resources.t("Sell"));
                } else if (side == 0) {
                    limitSettleMap.put(resources.t("B/S"), resources.t("Buy"));
                } else {
                    //impossible status;
                    limitSettleMap.put(resources.t("B/S"), resources.t("N/A"));
                }
                int decimalTrade = paramRs.getInt("nDecimal");
                limitSettleMap.put(resources.t("Size"), paramRs.getBigDecimal("nSize"));
                if(paramRs.getBigDecimal("numLimitPrice") != null)
                    limitSettleMap.put(resources.t("Limit Price"), paramRs.getBigDecimal("numLimitPrice").setScale(decimalTrade, BigDecimal.ROUND_HALF_UP));
                if(paramRs.getBigDecimal("numStopPrice") != null)
                    limitSettleMap.put(resources.t("Stop Price"), paramRs.getBigDecimal("numStopPrice").setScale(decimalTrade, BigDecimal.ROUND_HALF_UP));
                // To Settle joins the open order's date, order number, price rounded to nDecimal
                // and outstanding size. Example: order 1234 at 1.23456 with nDecimal 3 and size
                // 10000 reads as the date, then #1234, then 1.235 X 10000.
                String ret = Helper.getServerFormatDateSTZ(paramRs.getDate("dtOutstandingTrade")).toString()
                                 + "  " + "#" + paramRs.getInt("nOrder") + "  "
                                 + paramRs.getBigDecimal("numPrice").setScale(decimalTrade,BigDecimal.ROUND_HALF_UP).toString()
                                 + " X " + paramRs.getBigDecimal("nOutstandingSize");
                limitSettleMap.put(resources.t("To Settle"), ret);
                limitSettleMap.put(resources.t("Type"), paramRs.getString("sOrderType"));
                int orderSettleStatusType = paramRs.getInt("nOrderSettleStatusType");
                // The status text comes from FEConst.getLimitStopStatusDesc, keyed by
                // nOrderSettleStatusType.
                limitSettleMap.put(resources.t("Status"), FEConst.getLimitStopStatusDesc(resources, orderSettleStatusType));
                // insert record with column order
                limitSettleConfig.resetPointer();
                int dataColumn = 0;
                String columnName = "";
                while (columnName != null) {
                    columnName = limitSettleConfig.getNextVisibleColunmName();
                    if (columnName != null)
                        data[counter][dataColumn++] = limitSettleMap.get(columnName);
                }
                counter++;
            }
            // auto resize only when the table had no rows before
            int originRowCount = limitSettleModel.getRowCount();
            limitSettleModel.setData(data, limitSettleKeyArray);
            if (originRowCount == 0) {
                if (limitSettleModel.getRowCount() > 0) {
                    Helper.setTableAutoResize(limitSettleModel, 3, 500);
                }
            }
            String fontName = limitSettleTable.getFont().getName();
            int fontSize = Integer.parseInt(controlManager.getApplet().getParameter( "fontSizeOfStatement", "12" ));
            limitSettleTable.setFont(new Font(fontName, Font.PLAIN, fontSize));
            limitSettleTable.getTableHeader().setFont(new Font(fontName, Font.PLAIN, fontSize));
            limitSettleTable.setRowHeight(fontSize+4);
            limitSettlePanel.setPreferredSize(new Dimension(1000,((limitSettleModel.getRowCount() > 0 ? limitSettleTable.getRowHeight() * limitSettleModel.getRowCount() + 50 + limitSettleTable.getRowHeight() : 50) + limitSettleTable.getTableHeader().getHeight()) ));
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Err in refreshLimitSettleTable", exp);
        }
    }

    /**
     * Finds the Side column by translated header and reports buy when its value equals Integer 0.
     * A missing column or a null cell gives false, and so does an N/A string from the failure
     * path.
     */
    private boolean isOptionOutstandingBuy(int rowIndex) {
        int column = Helper.getColumnIndex(optionOutstandingModel, resources.t("Side"));
        if ( column >= 0 && optionOutstandingModel.getValueAt(rowIndex, column) != null)
            return optionOutstandingModel.getValueAt(rowIndex, column).equals( new Integer( 0));
        else
            return false;
    }
    
    /**
     * Same Integer 0 test on the settled option model's Side column. Its value comes from
     * nOpenSide or nSide without inversion.
     */
    private boolean isOptionLiquidationBuy(int rowIndex) {
        int column = Helper.getColumnIndex(optionLiquidationModel, resources.t("Side"));
        if (column >= 0 && optionLiquidationModel.getValueAt(rowIndex, column) != null )
            return optionLiquidationModel.getValueAt(rowIndex, column).equals( new Integer(0));
        else
            return false;
    }
    
    /**
     * Compares the B/S cell with the literal string Buy. A missing column or a null cell gives
     * false.
     */
    private boolean isLimitOpenBuy(int rowIndex) {
        int column = Helper.getColumnIndex(limitOpenModel, resources.t("B/S"));
        if ( column >= 0 && limitOpenModel.getValueAt(rowIndex, column) != null)
            return limitOpenModel.getValueAt(rowIndex, column).equals("Buy");
        else
            return false;
    }
    
    /**
     * Same literal Buy comparison on the limit settle model's B/S column.
     */
    private boolean isLimitSettleBuy(int rowIndex) {
        int column = Helper.getColumnIndex(limitSettleModel, resources.t("B/S"));
        if ( column >= 0 && limitSettleModel.getValueAt(rowIndex, column) != null)
            return limitSettleModel.getValueAt(rowIndex, column).equals("Buy");
        else
            return false;
    }
    
    /**
     * Installs option outstanding renderers from the last column to the first. Money columns get
     * the single-argument FloatingPLCellRenderer and listed figure columns are right aligned.
     * Because the floating test comes first, Premium and Payout Amount get FloatingPLCellRenderer.
     */
    private void updateOptionOutstandingRenderers() {
        int columnCount = optionOutstandingTable.getColumnCount();
        while (columnCount-- > 0) {
            if (isFloatingPLColumn(optionOutstandingTable, columnCount)) {
                optionOutstandingTable.getColumnModel().getColumn(columnCount).setCellRenderer(
                        new FloatingPLCellRenderer(resources));
            }
            else if (isRightAlignedColumn(optionOutstandingTable, columnCount)) {
            	optionOutstandingTable.getColumnModel().getColumn(columnCount).setCellRenderer(new DefaultTableCellRenderer() {
                    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                                         boolean hasFocus, int row, int column) {
                        setHorizontalAlignment(RIGHT);
                        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    }
                });
            }
        }
    }
    	/**
    	 * The settled-option counterpart of the renderer update, with the same precedence: Premium
    	 * and P/L take FloatingPLCellRenderer, and strike, spot, level and payout rate are right
    	 * aligned.
    	 */
    	private void updateOptionLiquidationRenderers() {
            int columnCount = optionLiquidationTable.getColumnCount();
            while (columnCount-- > 0) {
                if (isFloatingPLColumn(optionLiquidationTable, columnCount)) {
                    optionLiquidationTable.getColumnModel().getColumn(columnCount).setCellRenderer(
                            new FloatingPLCellRenderer(resources));
                }
                else if (isRightAlignedColumn(optionLiquidationTable, columnCount)) {
                    optionLiquidationTable.getColumnModel().getColumn(columnCount).setCellRenderer(new DefaultTableCellRenderer() {
                        public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                                             boolean hasFocus, int row, int column) {
                            setHorizontalAlignment(RIGHT);
                            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                        }
                    });
                }
            }
        }
}
