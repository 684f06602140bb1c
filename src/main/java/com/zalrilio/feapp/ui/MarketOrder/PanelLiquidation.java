/*
 * Shows the day's settled orders in a table, with an optional one-row totals table beneath it.
 * init takes the ControlManager and builds the detail and simple column sets for tableConfig. It
 * then registers the panel for order-list and layout-saving callbacks, and close removes those
 * again. refresh is run by init, the mode toggle, setTableMode and onOrderListChange. It rebuilds
 * every row from the control manager's daily settle list and reinstalls the column renderers.
 * mainTable and subTable share one column model, so the totals row lines up under the data
 * columns.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.FXCalcManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.FloatingPLCellRenderer;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXClientProductParam;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXOrderSettle;
import com.zalrilio.model.FXRowSet;
import com.zalrilio.model.servermodel.FXOrderSettleEx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class PanelLiquidation extends JPanel implements IFXPanel
{
    private static Logger logger = Logger.getLogger("Liquidation");
    /**
     * Detail-mode column labels, set by init after the agent, EFP and service-commission
     * adjustments.
     */
    public String[] allColumnName;

    /**
     * Simple-mode column labels, built by init the same way as allColumnName.
     */
    public String[] simpleColumnName;

    /**
     * In refresh, resetPointer and getNextVisibleColunmName supply the visible labels in display
     * order for the current mode: 2 for detail, otherwise simple.
     */
    private TableConfig tableConfig;

    private ControlManager controlManager;

    /**
     * Reentry guard for refresh. It is cleared in refresh's finally block.
     */
    private boolean refreshing;

    private String description;

    private RS resources;

    private TableModel2DArray mainModel;
    /**
     * Holds the single totals row shown in subTable.
     */
    private TableModel2DArray subModel;
    private BorderLayout borderLayout;
    private JScrollPane scrollPane;

    private JTable mainTable;
    private JTable subTable;
    private JPanel buttonPanel;
    /**
     * Stacks the main table's header, the main table and the totals table vertically inside
     * scrollPane.
     */
    private JPanel tablePanel = new JPanel();

    private IFXJButton retrieveButton;
    private IFXJButton toggleModeButton;

    public PanelLiquidation(RS resources)
    {
        try
        {
            this.resources = resources;
            refreshing = false;
            tableConfig = new TableConfig("Liquidation");
            initComponents();
        }
        catch (Exception err)
        {
            logger.log(java.util.logging.Level.WARNING, "Err in Constructor", err);
        }
    }

    private void initComponents() throws Exception
    {
        mainModel = new TableModel2DArray();
        borderLayout = new BorderLayout();
        scrollPane = new JScrollPane();
        // Rows are coloured through Helper.prepareRenderer from the row's B/S cell, using isBuy
        // and isSell.
        mainTable = new JTable(mainModel)
        {
            @Override
            public final Component prepareRenderer(TableCellRenderer renderer, int row, int column)
            {
                Component c = super.prepareRenderer(renderer, row, column);
                return Helper.prepareRenderer(column, c, null, isBuy(row), isSell(row));
            }
        };

        ((DefaultTableCellRenderer) mainTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);

        buttonPanel = new JPanel();
        retrieveButton = new IFXJButton(resources.t("Retrieve"));
        toggleModeButton = new IFXJButton(resources.t("To Detail Mode"));
        subModel = new TableModel2DArray();
        // Built on mainTable's column model, so column widths and order always follow the main
        // table. It is rendered with the button column from tableConfig and no buy/sell flags.
        subTable = new JTable(subModel, mainTable.getColumnModel())
        {
            @Override
            public final Component prepareRenderer(TableCellRenderer renderer, int row, int column)
            {
                Component c = super.prepareRenderer(renderer, row, column);

                return Helper.prepareRenderer(column, c, tableConfig.getButtonColumn(), false, false);
            }
        };

        ((DefaultTableCellRenderer) subTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);

        // The totals row cannot be selected.
        subTable.setRowSelectionAllowed(false);
        subTable.setColumnSelectionAllowed(false);

        // no reordering the columns
        Helper.setTableReorderingAllowed(mainTable, false);
        mainTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.setLayout(borderLayout);

        BoxLayout layout = new BoxLayout(tablePanel, BoxLayout.Y_AXIS);
        tablePanel.setLayout(layout);
        // A JTable installs its own header only when it is the direct view of a scroll pane. Here
        // the viewport holds tablePanel, so the header has to be added by hand.
        tablePanel.add(mainTable.getTableHeader());
        tablePanel.add(mainTable);
        tablePanel.add(subTable);
        this.setSize(new Dimension(422, 324));
        scrollPane.getViewport().add(tablePanel, null);
        this.add(scrollPane, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.NORTH);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(toggleModeButton);
        retrieveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnRetrieve_actionPerformed(e);
            }
        });

        toggleModeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnToggleMode_actionPerformed(e);
            }
        });
    }

    /**
     * Rebuilds both models from the control manager's daily settle list. Each settle becomes a
     * row, keyed by column label and then laid out in tableConfig's visible-column order. Before
     * init sets controlManager, the first dereference fails and is only logged by the catch below.
     */
    private void refresh() throws Exception
    {
        // A call that arrives while a refresh is already under way is dropped rather than run
        // again.
        if (refreshing == true)
            return;
        refreshing = true;
        try
        {
            // When isV9 or isTheV9WhiteLabel is true, the panel behind the tables is painted
            // black.
            if (this.controlManager.getApplet().isV9() || this.controlManager.getApplet().isTheV9WhiteLabel())
            {
                this.tablePanel.setBackground(Color.black);
            }

            // The option-mode extraction below works on this copy.
            List settleList = new ArrayList(controlManager.getDailySettleList());
            if (controlManager.getFunctionCtrl().getBoolean("isOptionMode"))
            {
                settleList = UtilWorker.extractOrder(settleList, true, true);
            }

            FXOrderSettle settle;
            int sz = 0;

            // A null result is treated as an empty list, so both passes below see zero rows.
            if (settleList == null)
                settleList = Collections.EMPTY_LIST;
            // The first pass counts settles with a positive order number, which sizes data
            // exactly. For example, five settles of which two have order 0 give three rows.
            int ii = settleList.size();
            while (ii-- > 0)
            {
                settle = (FXOrderSettle) settleList.get(ii);
                if (settle.getOrder() > 0)
                    sz++;
            }

            // This flag picks the date formatting for Open Date and Settle Date below.
            boolean newLineFormat = controlManager.getFunctionCtrl().getBoolean("isNewLineFormatInSingleOrderMode");

            Object[][] data = new Object[sz][tableConfig.getVisibleColumnCount()];
            Object[][] totalData = new Object[1][tableConfig.getVisibleColumnCount()];
            FXCurrencyPair mpair;
            FXClientProductParam productParam;
            // sz is reused as the write cursor into data.
            sz = 0;
            BigDecimal size = BigDecimal.ZERO;
            BigDecimal pl = new BigDecimal(0);
            for (int r = 0; r < settleList.size(); r++)
            {
                try
                {
                    settle = (FXOrderSettle) settleList.get(r);
                    if (settle.getOrder() > 0)
                    {
                        mpair = controlManager.getFXCurrencyPair(settle.getMarketCode());
                        productParam = controlManager.getProductParam(settle.getClientCode(), settle.getMarketCode());
                        // Values are keyed by column label. Only labels that tableConfig returns
                        // as visible are copied out, and a visible label with no entry here yields
                        // a null cell.
                        HashMap map = new HashMap();
                        map.put(resources.t("Account No."), settle.getClientCode());
                        map.put(resources.t("Order No."), String.valueOf(settle.getOrder()));

                        // In this format the open date comes from the row set's dtOpen. If that
                        // column is absent or null, no Open Date entry is made and the cell stays
                        // empty.
                        if (newLineFormat && settle instanceof FXOrderSettleEx)
                        {
                            FXRowSet rw = ((FXOrderSettleEx) settle).getFXRowSet();
                            if (rw.containsColumn("dtOpen") && !rw.isNull("dtOpen"))
                            {
                                Date d = (Date) rw.get("dtOpen");
                                map.put(resources.t("Open Date"), Helper.getFormatDateAndTime(d));
                            }
                        }
                        else
                        {
                            map.put(resources.t("Open Date"), Helper.getServerFormatDateSTZ(settle.getOpenDate()));
                        }

                        map.put(resources.t("Curr."), mpair);
                        map.put(resources.t("B/S"), settle.getSide() == 0 ? resources.t("Buy") : resources.t("Sell"));
                        map.put(resources.t("Size"), settle.getSize());
                        String commLabel = resources.t("Comm.");

                        // This label must match the relabelled column that init creates under
                        // service commission, or the commission would not reach its column.
                        if (controlManager.isServiceCommission())
                        {
                            commLabel = resources.t("Service Comm.");
                        }
                        // With commission type 0 the commission is computed from the size, the
                        // product's day commission and the branch currency. Any other type, or no
                        // product parameters, shows the commission stored on the settle.
                        if (productParam != null && productParam.getCommissionType() == 0)
                        {
                            map.put(commLabel, Helper.format(FXCalcManager.getCommission(settle.getSize(), productParam.getDayCommission(), controlManager.getBranchCurrency())));
                        }
                        else
                            map.put(commLabel, Helper.format(settle.getCommission()));

                        map.put(resources.t("Open Order No."), String.valueOf(settle.getOpenOrder()));
                        map.put(resources.t("Open Price"), Helper.formatDecimal(settle.getOpenPrice(), mpair));

                        if (newLineFormat)
                        {
                            map.put(resources.t("Settle Date"), Helper.getFormatDateAndTime(settle.getExecute()));
                        }
                        else
                        {
                            map.put(resources.t("Settle Date"), Helper.getServerFormatDateSTZ(settle.getExecuteTrade()));
                        }
                        map.put(resources.t("Settle Price"), Helper.formatDecimal(settle.getPrice(), mpair));
                        // P/L is rounded half-up to the branch currency's calc decimals. With 2
                        // decimals, 12.345 becomes 12.35 and -0.005 becomes -0.01.
                        map.put(resources.t("P/L"), settle.getPL().setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP));
                        // EFP values default to status 0 and zero amounts. They are read from the
                        // row set only for FXOrderSettleEx and only where the column exists; price
                        // and P/L must also be non-null. Status 0 shows N/A instead of the price
                        // and P/L.
                        if(controlManager.isEFPShow()){
                            int efpStatus = 0; BigDecimal efpPrice = new BigDecimal(0.0), efpPL = new BigDecimal(0.0);
                            if (settle instanceof FXOrderSettleEx){
                                FXOrderSettleEx settleEx = (FXOrderSettleEx)settle;
                                FXRowSet rw = settleEx.getFXRowSet();
                                if (rw.containsColumn("numEFPPrice") && !rw.isNull("numEFPPrice"))
                                    efpPrice = rw.getBigDecimal("numEFPPrice");
                                if (rw.containsColumn("nEFPStatus"))
                                    efpStatus = rw.getInt("nEFPStatus");
                                if (rw.containsColumn("numEFP") && !rw.isNull("numEFP"))
                                    efpPL = rw.getBigDecimal("numEFP");
                            }
                            if (efpPrice != null) efpPrice = efpPrice.setScale(mpair.getDecimal(), BigDecimal.ROUND_HALF_UP);
                            if (efpPL != null) efpPL = efpPL.setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP);
                            map.put(resources.t("EFP Price"), (efpStatus == 0)?resources.t("N/A"):efpPrice);
                            map.put(resources.t("EFP Status"), FEConst.getEFPStatusDesc(resources, efpStatus));
                            map.put(resources.t("EFP P/L"), (efpStatus == 0)?resources.t("N/A"):efpPL);
                        }
                        // The totals add up the same rounded P/L shown in each row, so the totals
                        // row equals the sum of the displayed values.
                        size = size.add(settle.getSize());
                        pl = pl.add(settle.getPL().setScale(controlManager.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP));
                        // resetPointer must come before the walk. Each visible label fills the
                        // next cell from left to right, and the loop ends when
                        // getNextVisibleColunmName returns null.
                        tableConfig.resetPointer();
                        int i = 0;
                        Object key = "";
                        while (key != null)
                        {
                            key = tableConfig.getNextVisibleColunmName();
                            if (key != null)
                                data[sz][i++] = map.get(key);
                        }
                        // sz advances only after a whole row is written. If a settle throws, it is
                        // logged and skipped, the following rows move up one slot, and the last
                        // slot of data stays all null.
                        sz++;
                    }
                }
                catch (Exception err)
                {
                    logger.log(java.util.logging.Level.WARNING, "Error refreshing liquidation list", err);
                }
            }
            // The total indexes are hard-coded to the simple and the detail (mode 2) layouts. The
            // agent layout has one more leading column, Account No., so Size and P/L sit one place
            // further right.
            if (controlManager.getFunctionCtrl().getBoolean("isShowAccSummExtras", false))
            {
                if (controlManager.isAgent())
                {
                    totalData[0][0] = resources.t("Totals");
                    totalData[0][tableConfig.getTableMode() == 2 ? 5 : 4] = size;
                    totalData[0][tableConfig.getTableMode() == 2 ? 11 : 8] = pl;
                }
                else
                {
                    // In detail mode without Account No., the columns run Order No., Settle Date,
                    // Curr., B/S, Size, and so on. That puts Size at index 4 and P/L at 10, while
                    // in simple mode Size is 3 and P/L is 7. Index 0 carries the Totals label.
                    totalData[0][0] = resources.t("Totals");
                    totalData[0][tableConfig.getTableMode() == 2 ? 4 : 3] = size;
                    totalData[0][tableConfig.getTableMode() == 2 ? 10 : 7] = pl;
                }
                mainModel.setData(data, settleList);
                // The totals table is only given data when the extras flag is on. Otherwise
                // subModel keeps whatever it last held.
                subModel.setData(totalData, settleList);
            }
            // colCount here holds the main model's row count before the new data. Auto-resize
            // therefore runs only when the table goes from empty to filled, such as the first
            // refresh that finds rows.
            int colCount = mainModel.getRowCount();
            mainModel.setData(data, settleList);
            if (colCount == 0 && mainModel.getRowCount() > 0)
            {
                Helper.setTableAutoResize(mainModel, 3, 500);
                Helper.setTableAutoResize(subModel, 3, 500);
            }
            // Renderers are matched by label and reinstalled on every refresh, because the visible
            // columns change with the mode.
            colCount = mainTable.getColumnCount();
            while (colCount-- > 0)
            {
                if (mainTable.getColumnName(colCount).equals(resources.t("P/L"))
                || mainTable.getColumnName(colCount).equals(resources.t("EFP P/L"))
                || mainTable.getColumnName(colCount).equals(resources.t("Comm."))
                || mainTable.getColumnName(colCount).equals(resources.t("Service Comm.")))
                {
                    // Money columns (P/L, EFP P/L and either commission label) use the floating
                    // P/L renderer.
                    mainTable.getColumnModel().getColumn(colCount).setCellRenderer(new FloatingPLCellRenderer(resources));
                }
                else
                {
                    // Price and size columns are right-aligned through a plain renderer subclass.
                    if(isRightAlignmentColumn(colCount)){
                        mainTable.getColumnModel().getColumn(colCount).setCellRenderer(new DefaultTableCellRenderer(){

                            @Override
                            public final Component getTableCellRendererComponent(JTable table,
                                                                                 Object value, boolean isSelected, boolean hasFocus,
                                                                                 int row, int column)
                            {
                                setHorizontalAlignment(JLabel.RIGHT);
                                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                            }

                        });
                    }
                }
            }
        }
        catch (Exception err)
        {
            logger.log(java.util.logging.Level.WARNING, "Err in refresh", err);
        }
        finally
        {
            // The flag is cleared even when the refresh fails, so later refreshes are not blocked.
            refreshing = false;
        }
    }

    /**
     * Handler for retrieveButton: a plain manual refresh.
     */
    public void btnRetrieve_actionPerformed(ActionEvent e)
    {
        try
        {
            refresh();
        }
        catch (Exception err)
        {
            logger.log(java.util.logging.Level.WARNING, "Err in btnRetrieve_actionPerformed - refresh", err);
        }
    }

    /**
     * Switches mode 2 to 1 and 1 to 2, and the button text names the mode the next click switches
     * to. Any other mode is left unchanged, but the table still refreshes and resizes.
     */
    public void btnToggleMode_actionPerformed(ActionEvent e)
    {
        if (tableConfig.getTableMode() == 2)
        {
            tableConfig.setTableMode(1);
            toggleModeButton.setText(resources.t("To Detail Mode"));
        }
        else if (tableConfig.getTableMode() == 1)
        {
            tableConfig.setTableMode(2);
            toggleModeButton.setText(resources.t("To Simple Mode"));
        }

        try
        {
            refresh();
        }
        catch (Exception err)
        {
            logger.log(java.util.logging.Level.WARNING, "Err in btnToggleMode_actionPerformed - refresh", err);
        }
        // Resizing after refresh fits the widths to the newly visible column set.
        Helper.setTableAutoResize(mainModel, 3, 500);
    }

    /**
     * Finds the B/S column by label in the column model and compares the row's cell with the Buy
     * label. getColumnIndex throws IllegalArgumentException when no column has that identifier,
     * for example in a layout without B/S; that case quietly gives false. The view index is used
     * as a model column index, which lines up because column reordering is disabled in
     * initComponents.
     */
    private boolean isBuy(int row)
    {
        boolean isBuy = false;
        try
        {
            int bsColIdx = mainTable.getColumnModel().getColumnIndex(resources.t("B/S"));
            if (bsColIdx < 0 || row < 0)
                return false;
            Object bs = mainModel.getValueAt(row, bsColIdx);
            isBuy = bs.equals(resources.t("Buy"));
        }
        catch (java.lang.IllegalArgumentException e)
        {
            isBuy = false;
        }
        catch (Exception err)
        {
            logger.log(Level.WARNING, "Err in isBuy", err);
        }
        return isBuy;
    }

    /**
     * Same lookup as isBuy, matching the Sell label instead.
     */
    private boolean isSell(int row)
    {
        boolean isSell = false;
        try
        {
            int bsColIdx = mainTable.getColumnModel().getColumnIndex(resources.t("B/S"));
            if (bsColIdx < 0 || row < 0)
                return false;
            Object bs = mainModel.getValueAt(row, bsColIdx);
            isSell = bs.equals(resources.t("Sell"));
        }
        catch (java.lang.IllegalArgumentException e)
        {
            isSell = false;
        }
        catch (Exception err)
        {
            logger.log(Level.WARNING, "Err in isSell", err);
        }
        return isSell;
    }
    
    /**
     * True for Settle Price, Open Price, EFP Price and Size. Any throwable is logged and treated
     * as false.
     */
    private boolean isRightAlignmentColumn(int col){
        try{
            String colName = mainTable.getColumnName(col);
            if(colName == null)
                return false;
            return colName.equals(resources.t("Settle Price"))
                    || colName.equals(resources.t("Open Price"))
                    || colName.equals(resources.t("EFP Price"))
                    || colName.equals(resources.t("Size"));
        }
        catch(Throwable th){
            logger.log(Level.WARNING, "Err in isRightAlignmentColumn", th);
            return false;
        }
    }

    /**
     * Takes any mode value. The button reads To Simple Mode only for mode 2; every other mode
     * shows To Detail Mode.
     */
    public void setTableMode(int tableMode)
    {
        tableConfig.setTableMode(tableMode);

        if (tableConfig.getTableMode() == 2)
        {
            toggleModeButton.setText(resources.t("To Simple Mode"));
        }
        else
        {
            toggleModeButton.setText(resources.t("To Detail Mode"));
        }

        try
        {
            refresh();
        }
        catch (Exception err)
        {
            logger.log(java.util.logging.Level.WARNING, "Err in setTableMode - refresh", err);
        }
        Helper.setTableAutoResize(mainModel, 3, 500);
    }

    /**
     * Must run before refresh can build rows, since it sets controlManager. The list order below
     * fixes the column indexes that refresh's totals row relies on.
     */
    public void init(ControlManager controlManager)
    {
        this.controlManager = controlManager;
        controlManager.getBranchSetting()
                .getBranchParameters();
        ArrayList colNames = new ArrayList();
        colNames.add(resources.t("Account No."));
        colNames.add(resources.t("Order No."));
        colNames.add(resources.t("Settle Date"));
        colNames.add(resources.t("Curr."));
        colNames.add(resources.t("B/S"));
        colNames.add(resources.t("Size"));
        colNames.add(resources.t("Settle Price"));
        colNames.add(resources.t("Comm."));
        colNames.add(resources.t("Open Order No."));
        colNames.add(resources.t("Open Date"));
        colNames.add(resources.t("Open Price"));
        colNames.add(resources.t("P/L"));
        colNames.add(resources.t("EFP Status"));
        ArrayList simColNames = new ArrayList();
        simColNames.add(resources.t("Account No."));
        simColNames.add(resources.t("Settle Date"));
        simColNames.add(resources.t("Curr."));
        simColNames.add(resources.t("B/S"));
        simColNames.add(resources.t("Size"));
        simColNames.add(resources.t("Settle Price"));
        simColNames.add(resources.t("Open Date"));
        simColNames.add(resources.t("Open Price"));
        simColNames.add(resources.t("P/L"));
        simColNames.add(resources.t("EFP Status"));
        // Non-agents lose the Account No. column, which shifts every later index left by one.
        if (!controlManager.isAgent()){
            colNames.remove(resources.t("Account No."));
            simColNames.remove(resources.t("Account No."));
        }
        // When EFP is not shown, the EFP columns are dropped from both layouts.
        if(!controlManager.isEFPShow()){
            colNames.remove(resources.t("EFP Status"));
            colNames.remove(resources.t("EFP P/L"));
            colNames.remove(resources.t("EFP Price"));
            simColNames.remove(resources.t("EFP Status"));
            simColNames.remove(resources.t("EFP P/L"));
            simColNames.remove(resources.t("EFP Price"));
        }
        allColumnName = new String[colNames.size()];
        for(int i = 0; i < colNames.size(); i++){
            allColumnName[i] = colNames.get(i).toString();
        }
        simpleColumnName = new String[simColNames.size()];
        for(int i = 0; i < simColNames.size(); i++){
            simpleColumnName[i] = simColNames.get(i).toString();
        }
        
        // The Comm. column is relabelled Service Comm. in both layouts. refresh uses the same
        // label as its map key and when choosing renderers.
        if (controlManager.isServiceCommission())
        {
            for(int i = allColumnName.length; i-- > 0;){
                // show the commission column as service commission
                if(allColumnName[i].equals(resources.t("Comm."))){
                    allColumnName[i] = resources.t("Service Comm.");
                }
            }
            for(int i = simpleColumnName.length; i-- > 0;){
                if(simpleColumnName[i].equals(resources.t("Comm."))){
                    simpleColumnName[i] = resources.t("Service Comm.");
                }
            }
        }

        tableConfig.init(allColumnName, simpleColumnName, null, mainModel);

        // The button text follows the mode tableConfig holds once init has run.
        if (tableConfig.getTableMode() == 2)
        {
            toggleModeButton.setText(resources.t("To Simple Mode"));
        }
        else
        {
            toggleModeButton.setText(resources.t("To Detail Mode"));
        }

        mainModel.addMouseListenerToHeaderInTable(mainTable);
        try
        {
            refresh();
        }
        catch (Exception err)
        {
            logger.log(java.util.logging.Level.WARNING, "Err in init - refresh", err);
        }
        // These registrations bring in onOrderListChange and saveLayout callbacks. close removes
        // both.
        controlManager.addOrderListListener(this);
        controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
        Helper.setTableAutoResize(mainModel, 3, 500);
    }

    /**
     * Reverses the two registrations made at the end of init.
     */
    public void close() throws Throwable
    {
        controlManager.removeOrderListListener(this);
        controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
    }

    /**
     * Order-list callback registered in init: rebuilds the table from the current settle list.
     */
    public void onOrderListChange()
    {
        try
        {
            refresh();
        }
        catch (Exception err)
        {
            logger.log(java.util.logging.Level.WARNING, "Err in onOrderListChange - refresh", err);
        }
    }

    public String getPanelName()
    {
        return "Liquidation";
    }

    /**
     * Saves only this panel's position and size, through the internal frame manager.
     */
    public void saveLayout(String configName, UserConfigHandler handler) throws Exception
    {
        this.controlManager.getApplet().getInternalFrameManager().savePositionAndSize(configName, this, handler);
    }

    public void initLayout(UserConfigHandler handler, String configName)
    {
       // No such setting in this panel
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * No setting configurations for this panel; callers get null rather than an empty list.
     */
    public ArrayList getSettingConfigList()
    {
        ArrayList list = null;
        return list;
    }
    
    public void onDesktopFront(Object src) {
        
    }
}
