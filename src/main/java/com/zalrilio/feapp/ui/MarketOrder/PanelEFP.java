/*
 * Shows the outstanding EFP orders held by the control manager in a Swing table that has a detail
 * mode and a simple mode. init builds the column titles for both modes, hands them to tableConfig,
 * runs a first refresh, and only then registers the panel as an order-list listener and a
 * layout-saving listener; close removes both registrations. refresh turns each order into a map
 * keyed by translated column title, then copies the values into a 2D array in the visible column
 * order that tableConfig reports. The mode button, setTableMode and order-list change events all
 * go through refresh, which the refreshing flag guards against re-entry.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXCalcManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.FloatingPLCellRenderer;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.model.FXClientProductParam;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXOrderSettle;
import com.zalrilio.model.FXRowSet;
import com.zalrilio.model.servermodel.FXOrderSettleEx;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class PanelEFP
    extends JPanel implements IFXPanel {
  /**
   * A single static logger named "EFP" is shared by every instance of this panel.
   */
  private static Logger logger = Logger.getLogger("EFP");
  /**
   * Detail-mode titles built in init after columns are removed by the agent and EFP-show checks
   * and after any Comm. to Service Comm. rename; refresh must key its row maps with exactly these
   * strings.
   */
  public String[] allColumnName;
  public String[] simpleColumnName;

  private ControlManager controlManager;
  private TableModel2DArray tableModel;
  private BorderLayout layout;
  private JScrollPane scrollPane;
  private JTable table;
  private JPanel toolPanel;
  private JButton retrieveButton;
  private JButton toggleModeButton;

  /**
   * Re-entry guard: set at the start of refresh and cleared in its finally block, so a refresh
   * triggered while another is running is dropped.
   */
  private boolean refreshing;
  private RS resources;
  private String description;

  /**
   * Holds the current table mode and the visible column order; refresh walks it to place each
   * cell.
   */
  private TableConfig tableConfig;

  /**
   * Any exception from buildUi is logged and not rethrown, so the constructor always returns, even
   * with a partly built panel.
   */
  public PanelEFP(RS resources) {
    try {
      this.resources = resources;

      refreshing = false;
      tableConfig = new TableConfig("EFP");

      buildUi();
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "Err in constuctor", ex);
    }
  }

  /**
   * Only builds widgets; controlManager is still null here, so data loads only once init has run.
   */
  private void buildUi() throws Exception {
    tableModel = new TableModel2DArray();
    layout = new BorderLayout();
    scrollPane = new JScrollPane();
    // Table subclass that passes each row's buy/sell side to Helper.prepareRenderer, so rows are
    // styled by side.
    table = new JTable(tableModel) {
      public final Component prepareRenderer(TableCellRenderer renderer,
                                             int row, int column) {
        Component comp = super.prepareRenderer(renderer, row, column);
        // isBuyRow is evaluated for every rendered cell, by looking the B/S column up by its
        // title.
        comp = Helper.prepareRenderer(column, comp, null, isBuyRow(row));
        return comp;
      }
    };
    ( (DefaultTableCellRenderer) table.getTableHeader().
     getDefaultRenderer()).setHorizontalAlignment(
         javax.swing.SwingConstants.CENTER);

    toolPanel = new JPanel();
    retrieveButton = new JButton(resources.t("Retrieve"));
    toggleModeButton = new JButton(resources.t("To Detail Mode"));

    Helper.setTableReorderingAllowed(table, false);
    table.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.
        HAND_CURSOR));

    this.setLayout(layout);
    this.setSize(new Dimension(422, 324));
    scrollPane.getViewport().add(table, null);
    this.add(scrollPane, BorderLayout.CENTER);
    this.add(toolPanel, BorderLayout.NORTH);
    // A 10-pixel spacer goes in before the mode button; the BoxLayout set next lays both out left
    // to right.
    toolPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    toolPanel.setLayout(new BoxLayout(toolPanel, BoxLayout.X_AXIS));
    toolPanel.add(toggleModeButton);
    retrieveButton.addActionListener(new java.awt.event.ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        btnRetrieve_actionPerformed(e);
      }
    });
    toggleModeButton.addActionListener(new java.awt.event.ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        btnToggleMode_actionPerformed(e);
      }
    });
  }

  /**
   * Refresh EFP list
   * @throws Exception
   */
  private void refresh() throws Exception {
    // Returns at once if a refresh is already running, for example one started from a listener
    // during the current pass.
    if (refreshing) {
      return;
    }
    refreshing = true;
    try {
      logger.info("Refreshing EFP");

      //Load list
      List rows = new ArrayList(controlManager.getOutstandingEFPList());

      //Get no of rows
      FXOrderSettle order;
      // Row index into newData, kept apart from j because orders with no order number are skipped.
      int idx = 0; //index used for setting table values
      int noOfRows = 0;
      // First pass counts only orders whose order number is above zero, so newData is sized
      // exactly; e.g. 5 orders of which 2 have order 0 give 3 rows.
      int i = rows.size();
      while (i-- > 0) {
        order = (FXOrderSettle) rows.get(i);
        if (order.getOrder() > 0) {
          noOfRows++;
        }
      }

      //Create Object array for setting table values
      Object newData[][] = new Object[noOfRows][tableConfig.getVisibleColumnCount()];

      //Prepare a temporary data for creating table data row
      Map tempRow;

      //Map the temporary data to a row of the newData array
      FXOrderSettleEx orderEx;
      Object colName;
      FXCurrencyPair fccy;
      FXClientProductParam fcpp;
      // Second pass applies the same filter; idx advances only after a full row is copied, so an
      // order that throws is logged, the next order overwrites its partial row, and the trailing
      // row stays null.
      for (int j = 0; j < rows.size(); j++) {
        try {
          order = (FXOrderSettle) rows.get(j);

          if (order.getOrder() <= 0) {
            continue;
          }

          // The currency pair object is both the Curr. cell value and the source of decimal places
          // for prices.
          fccy = controlManager.getFXCurrencyPair(order.getMarketCode());
          fcpp = controlManager.getProductParam(order.getClientCode(),
                                                order.getMarketCode());

          tempRow = new HashMap();
          // Map keys are translated titles and must match the names passed to tableConfig in init,
          // or the cell comes out null.
          tempRow.put(resources.t("Account No."),
                      order.getClientCode());
          tempRow.put(resources.t("Order No."),
                      String.valueOf(order.getOrder()));
          tempRow.put(resources.t("Open Date"),
                      Helper.getServerFormatDateSTZ(order.getOpenDate()));
          tempRow.put(resources.t("Curr."),
                      fccy);
          // Side 0 is shown as Buy and any other value as Sell; isBuyRow compares cells against
          // this same translated "Buy" text.
          tempRow.put(resources.t("B/S"),
                      (order.getSide() == 0) ? resources.t("Buy") : resources.t("Sell"));
          tempRow.put(resources.t("Size"),
                      order.getSize());

          // Uses the same title choice as the rename in init, so the commission lands in the
          // visible column.
          String commTitle = resources.t("Comm.");
          if (controlManager.isServiceCommission()) {
            commTitle = resources.t("Service Comm.");
          }
          // With product parameters present and commission type 0, the commission is computed from
          // order size and day commission in the branch currency; otherwise the order's stored
          // commission is shown.
          if (fcpp != null && fcpp.getCommissionType() == 0) {
            tempRow.put(commTitle, Helper.format(FXCalcManager.getCommission(
                order.getSize(), fcpp.getDayCommission(), controlManager.getBranchCurrency())));
          }
          else {
            tempRow.put(commTitle, Helper.format(order.getCommission()));
          }
          tempRow.put(resources.t("Open Order No."),
                      String.valueOf(order.getOpenOrder()));
          tempRow.put(resources.t("Open Price"),
                      Helper.formatDecimal(order.getOpenPrice(), fccy));
          tempRow.put(resources.t("EFP Settle Date"),
                      Helper.getServerFormatDateSTZ(order.getExecute()));

          // EFP values are added only when EFP display is on; init also drops the EFP P/L column
          // in that case, while EFP Price stays and is left null.
          if (controlManager.isEFPShow()) {
            // Both default to zero for orders that are not FXOrderSettleEx or whose row set lacks
            // the column or holds null.
            BigDecimal efpPrice = new BigDecimal(0.0);
            BigDecimal floatingPL = new BigDecimal(0.0);

            if (order instanceof FXOrderSettleEx) {
              orderEx = (FXOrderSettleEx) order;
              FXRowSet rowSet = orderEx.getFXRowSet();

              if (rowSet.containsColumn("numEFPPrice") && !rowSet.isNull("numEFPPrice")) {
                efpPrice = rowSet.getBigDecimal("numEFPPrice");
              }
              if (rowSet.containsColumn("numEFP") && !rowSet.isNull("numEFP")) {
                floatingPL = rowSet.getBigDecimal("numEFP");
              }
            }
            // Rounds half-up to the pair's decimals; e.g. with 3 decimals, 1.23456 becomes 1.235.
            if (efpPrice != null) {
              efpPrice = efpPrice.setScale(fccy.getDecimal(), BigDecimal.ROUND_HALF_UP);
            }
            if (floatingPL != null) {
              // P/L is rounded half-up to the branch currency's calculation decimals.
              floatingPL = floatingPL.setScale(controlManager.getBranchCurrency().getCalcDecimal(),
                                               BigDecimal.ROUND_HALF_UP);
            }

            tempRow.put(resources.t("EFP Price"), efpPrice);
            tempRow.put(resources.t("EFP P/L"), floatingPL);
          }

          // Rewinds the column cursor, then places each visible column name's value in the next
          // array column; the loop ends when the cursor returns null, because continue re-tests
          // colName.
          tableConfig.resetPointer();
          colName = "";
          int columnNo = 0;
          while (colName != null) {
            if ( (colName = tableConfig.getNextVisibleColunmName()) == null) {
              continue;
            }

            newData[idx][columnNo++] = tempRow.get(colName);
          }
          idx++;
        }
        catch (Exception ex) {
          logger.log(Level.WARNING, "Error refreshing EFP list", ex);
        }
      }

      // Previous row count is kept so the column auto-resize runs only when the table goes from
      // empty to having rows.
      int oldRowCount = tableModel.getRowCount();
      //API refreshes the table
      tableModel.setData(newData, rows);
      //Resize columns once the first rows arrive
      if (oldRowCount == 0 && tableModel.getRowCount() > 0) {
        Helper.setTableAutoResize(tableModel, 3, 500);
      }

      // Scans from the rightmost column and breaks at the first P/L or commission column, so only
      // that one column gets the floating P/L renderer.
      i = table.getColumnCount();
      while (i-- > 0) {
        if (table.getColumnName(i).equals(resources.t(
            "EFP P/L")) ||
            table.getColumnName(i).equals(resources.t(
            "Comm.")) ||
            table.getColumnName(i).equals(resources.t(
            "Service Comm."))) {
          table.getColumnModel().getColumn(i).setCellRenderer(new
              FloatingPLCellRenderer(resources));
          break;
        }
      }
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "Err in refresh", ex);
    }
    finally {
      // Cleared in finally so an exception does not block every later refresh.
      refreshing = false;
    }
  }

  public void btnRetrieve_actionPerformed(ActionEvent e) {
    try {
      refresh();
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "Err in btnRetrieve_actionPerformed", ex);
    }
  }

  public void btnToggleMode_actionPerformed(ActionEvent e) {
    // Switches mode 2 (detail, labelled "To Simple Mode") to 1 and back; any other mode is left as
    // it is but still refreshed and resized.
    if (tableConfig.getTableMode() == 2) {
      tableConfig.setTableMode(1);
      toggleModeButton.setText(resources.t("To Detail Mode"));
    }
    else if (tableConfig.getTableMode() == 1) {
      tableConfig.setTableMode(2);
      toggleModeButton.setText(resources.t("To Simple Mode"));
    }
    try {
      refresh();
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "Err in btnToggleMode_actionPerformed - refresh", ex);
    }
    Helper.setTableAutoResize(tableModel, 3, 500);
  }

  /**
   * getColumnIndex throws IllegalArgumentException when no column has the B/S title (for example
   * while columns are being rebuilt), and that case quietly returns false; other errors, such as a
   * null cell, are logged and also give false.
   */
  private boolean isBuyRow(int index) {
    try {
      int cbNo = table.getColumnModel().getColumnIndex(resources.t("B/S"));
      if (cbNo < 0 || index < 0) {
        return false;
      }
      else if (tableModel.getValueAt(index, cbNo).equals(resources.t("Buy"))) {
        return true;
      }
      else {
        return false;
      }
    }
    catch (IllegalArgumentException ex) {
      return false;
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "Err in isBuy", ex);
      return false;
    }
  }

  /**
   * The button label follows the mode actually stored by tableConfig, not the requested value.
   */
  public void setTableMode(int tableMode) {
    tableConfig.setTableMode(tableMode);
    if (tableConfig.getTableMode() == 2) {
      toggleModeButton.setText(resources.t("To Simple Mode"));
    }
    else {
      toggleModeButton.setText(resources.t("To Detail Mode"));
    }
    try {
      refresh();
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "Err in setTableMode - refresh", ex);
    }
    Helper.setTableAutoResize(tableModel, 3, 500);
  }

  ////////////////////////////////////////////////////////////////////////////
  //IFXPanel
  ////////////////////////////////////////////////////////////////////////////

  public void init(ControlManager controlManager) {
    // Stored first because refresh and the listener registration below depend on it.
    this.controlManager = controlManager;
    controlManager.getBranchSetting().getBranchParameters();

    //Column name for Detail Mode
    ArrayList columnNameList = new ArrayList();
    // List order sets the detail-mode column order.
    columnNameList.add(resources.t("Account No."));
    columnNameList.add(resources.t("Order No."));
    columnNameList.add(resources.t("EFP Settle Date"));
    columnNameList.add(resources.t("Curr."));
    columnNameList.add(resources.t("B/S"));
    columnNameList.add(resources.t("Size"));
    columnNameList.add(resources.t("EFP Price"));
    columnNameList.add(resources.t("Comm."));
    columnNameList.add(resources.t("Open Order No."));
    columnNameList.add(resources.t("Open Date"));
    columnNameList.add(resources.t("Open Price"));
    columnNameList.add(resources.t("EFP P/L"));

    //Column name for Simple Mode
    ArrayList simpleColumnNameList = new ArrayList();
    simpleColumnNameList.add(resources.t("Account No."));
    simpleColumnNameList.add(resources.t("EFP Settle Date"));
    simpleColumnNameList.add(resources.t("Curr."));
    simpleColumnNameList.add(resources.t("B/S"));
    simpleColumnNameList.add(resources.t("Size"));
    simpleColumnNameList.add(resources.t("EFP Price"));
    simpleColumnNameList.add(resources.t("Open Date"));
    simpleColumnNameList.add(resources.t("Open Price"));
    simpleColumnNameList.add(resources.t("EFP P/L"));

    //Exceptional condition
    if (!controlManager.isAgent()) {
      //Only agents see the account number
      columnNameList.remove(resources.t("Account No."));
      simpleColumnNameList.remove(resources.t("Account No."));
    }
    if (!controlManager.isEFPShow()) {
      //EFP P/L only shown when enabled
      columnNameList.remove(resources.t("EFP P/L"));
      simpleColumnNameList.remove(resources.t("EFP P/L"));
    }

    //Convert list to string array for TableConfig
    allColumnName = new String[columnNameList.size()];
    for (int i = 0; i < columnNameList.size(); i++) {
      allColumnName[i] = columnNameList.get(i).toString();
    }
    simpleColumnName = new String[simpleColumnNameList.size()];
    for (int i = 0; i < simpleColumnNameList.size(); i++) {
      simpleColumnName[i] = simpleColumnNameList.get(i).toString();
    }

    // The rename is applied to the arrays after conversion, so both modes show Service Comm. in
    // place of Comm.
    if (controlManager.isServiceCommission()) {
      for (int i = allColumnName.length; i-- > 0; ) {
        if (allColumnName[i].equals(resources.t("Comm."))) {
          allColumnName[i] = resources.t("Service Comm.");
        }
      }
      for (int i = simpleColumnName.length; i-- > 0; ) {
        if (simpleColumnName[i].equals(resources.t("Comm."))) {
          simpleColumnName[i] = resources.t("Service Comm.");
        }
      }
    }

    // Must run before refresh, which reads the visible columns and mode from tableConfig.
    tableConfig.init(allColumnName, simpleColumnName, null, tableModel);

    if (tableConfig.getTableMode() == 2) {
      toggleModeButton.setText(resources.t("To Simple Mode"));
    }
    else {
      toggleModeButton.setText(resources.t("To Detail Mode"));
    }

    //Add listener
    tableModel.addMouseListenerToHeaderInTable(table);
    try {
      refresh();
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "Err in init - refresh", ex);
    }
    // Listeners are registered after the first refresh; close removes the order listener and the
    // layout-saving listener.
    controlManager.addOrderListListener(this);
    controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
    Helper.setTableAutoResize(tableModel, 3, 500);
  }

  /**
   * Removes the two registrations made at the end of init.
   */
  public void close() throws Throwable {
    controlManager.removeOrderListListener(this);
    controlManager.getApplet().getInternalFrameManager().
        removeLayoutSavingListenerList(this);
  }

  /**
   * Called by the control manager whenever the order list changes, because init registered this
   * panel as a listener.
   */
  public void onOrderListChange() {
    try {
      refresh();
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "Err in onOrderListChange - refresh", ex);
    }
  }

  public void onDesktopFront(Object obj) {

  }

  public String getPanelName() {
    return "EFP";
  }

  public void saveLayout(String name, UserConfigHandler handler) throws Exception {
    controlManager.getApplet().getInternalFrameManager().savePositionAndSize(name, this,
        handler);
  }

  public void initLayout(UserConfigHandler handler, String key) {

  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  /**
   * No extra settings are offered for this panel.
   */
  public ArrayList getSettingConfigList() {
    return null;
  }
}
