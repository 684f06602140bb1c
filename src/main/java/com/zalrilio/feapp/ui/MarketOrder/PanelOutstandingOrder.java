/*
 * Shows the outstanding FX orders held by the control manager as a Swing table, one row per order,
 * with an optional totals row underneath. The constructor only stores the settle-mode flag,
 * resource strings and control manager. init must run next: it picks the column lists, builds the
 * widgets, installs renderers and editors, does a first refreshTable, and then registers the panel
 * for order-list and P/L events, which close unregisters. An order-list change rebuilds every row
 * through refreshTable, while a P/L change only rewrites the Floating P/L cells and their total.
 * Clicks on button cells reach setSelectedCell and inputHandler, which open a market-settle or
 * limit-settle ticket for the order in the chosen row.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.OrderPLListener;
import com.zalrilio.feapp.ui.Account.PanelAccountSummary;
import com.zalrilio.feapp.ui.ColorConfig;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.IFXJTable;
import com.zalrilio.feapp.ui.LimitOrder.PanelLimitSettleTicket;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.TableCell.ButtonEditor;
import com.zalrilio.feapp.ui.TableCell.ButtonRenderer;
import com.zalrilio.feapp.ui.TableCell.CellButtonProvider;
import com.zalrilio.feapp.ui.TableCell.CellColorProvider;
import com.zalrilio.feapp.ui.TableCell.CellFloatingPLProvider;
import com.zalrilio.feapp.ui.TableCell.CellFontProvider;
import com.zalrilio.feapp.ui.TableCell.ColorRenderer;
import com.zalrilio.feapp.ui.TableCell.FloatingPLRenderer;
import com.zalrilio.feapp.ui.TableCell.FontRenderer;
import com.zalrilio.feapp.ui.util.InputListener;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXLogin;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.servermodel.FXOrderEx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Acts as the colour, font, button and floating P/L provider for its own tables, so every renderer
 * and editor installed in init calls back into this instance for each cell it draws.
 */
public class PanelOutstandingOrder
    extends JPanel
    implements InputListener, OrderPLListener, IFXPanel, CellColorProvider, CellFontProvider, CellButtonProvider,
    CellFloatingPLProvider {

  private static Logger logger = Logger.getLogger("Outstanding Order Panel");

  /**
   * Detail-mode and simple-mode column headers, already translated through rs and filled by init;
   * buttonColumnSet is set to null for read-only users so that no column holds buttons.
   */
  public String[] allColumnName;
  public String[] simpleColumnName;
  public String[] buttonColumnSet;
  /**
   * Holds both column lists, the current mode (2 is detail, 1 is simple, as the toggle icons show)
   * and a cursor over the visible column names that refreshTable walks for each row.
   */
  private TableConfig tableConfig;
  private ControlManager controlManager;
  private String description;
  private RS rs;
  /**
   * When true the panel adds the Hedge button and labels the first column Order_Settle; when false
   * the label is Add and init sizes the viewport to the number of orders.
   */
  private boolean settleMode;
  /**
   * Re-entry guard, so a refresh triggered while a rebuild is running returns at once instead of
   * nesting.
   */
  private boolean rebuilding;
  /**
   * Last cell reported through setSelectedCell; inputHandler reads it to find the order and to
   * check which column was clicked.
   */
  private int selectedCol;
  private int selectedRow;
  /**
   * Row backgrounds read from ColorConfig in buildUi; getBackground picks one per row by order
   * side.
   */
  private Color buyColor;
  private Color sellColor;

  // Panels / Tables
  private JTabbedPane tabbedPane;
  private JPanel outstandingPanel;
  /**
   * Both models keep the cell array and the FXOrder list passed to setData, so a row index can be
   * mapped back to its order through getSelectedItem or getActualList.
   */
  private TableModel2DArray tableModel;
  /**
   * Holds the single totals row, filled only when the isShowAccSummExtras flag is on.
   */
  private TableModel2DArray summaryModel;
  private JScrollPane scrollPane;
  private JTable mainTable;
  /**
   * Built on mainTable's column model, so widths, order and hidden columns stay aligned with the
   * order rows above it.
   */
  private JTable summaryTable;
  private JPanel buttonPanel;
  /**
   * Stacks the header, the order table and the totals table vertically inside the scroll pane, so
   * the totals row sits directly under the last order.
   */
  private JPanel tablePanel = new JPanel();

  // Buttons
  private IFXJButton hedgeButton;

  private IFXJButton toggleModeButton;
  /**
   * While ticked, settleMarketOrder confirms a market settle at once, without showing its ticket
   * dialog.
   */
  private JCheckBox oneClickCheckBox;

  /**
   * PanelOutstandingOrder
   *
   * @param b boolean
   * @param params RS
   */

  public PanelOutstandingOrder(boolean b, RS params, ControlManager ctrlManager) {
    // Only stores state; no widget exists until init calls buildUi, and any exception here is
    // logged rather than thrown.
    try {
      rs = params;
      settleMode = b;
      controlManager = ctrlManager;

      rebuilding = false;
      tableConfig = new TableConfig("Outstanding Orders");

    } catch (Exception e) {
      logger.log(Level.WARNING, "Err in constructor", e);
    }
  }

  /**
   * buildUi
   *
   * @throws Exception
   */

  private void buildUi() throws Exception {

    // Called only from the four-argument init. Every widget field stays null until then, so
    // nothing else may touch mainTable, the buttons or the models before init.
    buyColor = ColorConfig.getColor("ColorBuy");
    sellColor = ColorConfig.getColor("ColorSell");

    // Set the tables and panels
    tableModel = new TableModel2DArray();
    scrollPane = new JScrollPane();
    // Passing this panel makes the table query the provider methods below for each cell.
    mainTable = new IFXJTable(this, tableModel);
    ((DefaultTableCellRenderer) mainTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
    buttonPanel = new JPanel();

    // Set the buttons
    hedgeButton = new IFXJButton(rs.t("Hedge Settle"));
    // Starts on the detail icon; init replaces it to match the mode stored in tableConfig.
    toggleModeButton = new IFXJButton(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/Detail16.gif"));
    toggleModeButton.setToolTipText(rs.t("To Detail Mode"));

    summaryModel = new TableModel2DArray();
    // Sharing mainTable's column model keeps the totals aligned with the order rows.
    // prepareRenderer runs each cell through Helper.prepareRenderer together with the configured
    // button columns.
    summaryTable = new JTable(summaryModel, mainTable.getColumnModel()) {
      @Override
      public final Component prepareRenderer(TableCellRenderer renderer, int row, int column) {

        return Helper.prepareRenderer(column, super.prepareRenderer(renderer, row, column),
                                      tableConfig.getButtonColumn(), false, false);
      }
    };

    ((DefaultTableCellRenderer) summaryTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
    // The totals row cannot be selected, so clicks never pick a summary cell as the target of an
    // order action.
    summaryTable.setRowSelectionAllowed(false);
    summaryTable.setColumnSelectionAllowed(false);

    // Build the checkbox
    oneClickCheckBox = new JCheckBox(rs.t("Enable One Click Liquidation"));
    oneClickCheckBox.setCursor(new Cursor(Cursor.HAND_CURSOR));
    // Only ticking asks for confirmation; unticking takes effect at once.
    oneClickCheckBox.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {

        if (oneClickCheckBox.isSelected()) {
          // Confirmation is required
          Object[] options = {rs.t("Confirm"), rs.t("Cancel")};

          int input = JOptionPane.showOptionDialog(Helper.findParentFrame(PanelOutstandingOrder.this),
              rs.t("One Click Liquidation Disclaimer"), rs.t("Confirm"),
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

          // Options[0] is Confirm and maps to YES_OPTION (0). Cancel, or closing the dialog
          // (CLOSED_OPTION), clears the tick again.
          if (input != JOptionPane.YES_OPTION) {
            oneClickCheckBox.setSelected(false);
          }
        }
      }
    });

    // Create the tabbed pane
    tabbedPane = new JTabbedPane();

    // Set the outstanding order panel
    outstandingPanel = new JPanel();

    // The scroll pane's viewport holds tablePanel rather than the table itself, so the table
    // header is not installed automatically and has to be added here by hand.
    BoxLayout boxLayout = new BoxLayout(tablePanel, BoxLayout.Y_AXIS);
    tablePanel.setLayout(boxLayout);
    tablePanel.add(mainTable.getTableHeader());

    tablePanel.add(mainTable);
    tablePanel.add(summaryTable);

    Helper.setTableReorderingAllowed(mainTable, false);
    mainTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    setLayout(new BorderLayout());
    mainTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    scrollPane.getViewport().add(tablePanel, null);
    outstandingPanel.setLayout(new BorderLayout());

    outstandingPanel.add(scrollPane, BorderLayout.CENTER);
    outstandingPanel.add(buttonPanel, BorderLayout.NORTH);
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

    // Settle mode puts Hedge on the left and the toggle on the right, and adds the one-click box
    // only when isShowOneClickSettle is set; otherwise the box is always added and init controls
    // its visibility.
    if (settleMode) {

      buttonPanel.add(hedgeButton);

      buttonPanel.add(Box.createHorizontalGlue());
      if (controlManager.getFunctionCtrl().getBoolean("isShowOneClickSettle")) {
        buttonPanel.add(oneClickCheckBox);
        buttonPanel.add(Box.createHorizontalStrut(20));
      }
      buttonPanel.add(toggleModeButton);

    }
    else {

      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(oneClickCheckBox);
      buttonPanel.add(Box.createHorizontalStrut(20));
      buttonPanel.add(toggleModeButton);
    }

    // isCityTrader layouts place the orders in a bottom-tabbed pane beside an account summary tab;
    // all others add the order panel directly.
    if (controlManager.getApplet().isCityTrader()) {
      add(tabbedPane, BorderLayout.CENTER);
      tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);

      PanelAccountSummary pAccountSummary = new PanelAccountSummary(rs);
      pAccountSummary.init(controlManager);

      tabbedPane.add(rs.t("Outstanding Orders"), outstandingPanel);
      tabbedPane.add(rs.t("Account Summary"), pAccountSummary);

      // Keeps the enclosing internal frame's title in step with the selected tab.
      tabbedPane.addChangeListener(new ChangeListener() {
        public final void stateChanged(ChangeEvent e) {
          tabMain_stateChanged(e);
        }
      });
    }
    else {
      add(outstandingPanel);
    }

    hedgeButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        btnHedge_actionPerformed(e);
      }
    });

    toggleModeButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent actionEvent) {
        btnToggleMode_actionPerformed(actionEvent);
      }
    });
  }

  /**
   * isBuyOrder
   *
   * @param row index
   * @return boolean
   */

  private boolean isBuyOrder(int row) {
    // Side 0 counts as buy and every other side as sell; an empty model returns false, so the sell
    // colour is used.
    if (tableModel.getRowCount() <= 0) {return false;}
    FXOrder order = (FXOrder) tableModel.getSelectedItem(row);
    if (order.getSide() == 0) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * refreshTable
   *
   * @throws Exception
   */

  private void refreshTable() throws Exception {
    // The guard returns before the try block, so a skipped call neither refreshes the chart nor
    // resets the flag.
    if (rebuilding) {
      return;
    }
    rebuilding = true;
    System.out.println("On Order Change, Rebuild table");
    try {

      // These applet variants draw the area behind the tables in black.
      if (controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel()) {
        tablePanel.setBackground(Color.black);
      }

      if (tableConfig == null) {
        return;
      }

      HashMap map = null;
      // A single totals row, sized to the visible column count; its cells stay null unless the
      // summary block below fills them.
      Object[][] ary2 = new Object[1][tableConfig.getVisibleColumnCount()];

      // extract option order
      List orderList;
      // In option mode the list is first passed through UtilWorker.extractOrder; otherwise every
      // outstanding order is shown.
      if (controlManager.getFunctionCtrl().getBoolean("isOptionMode")) {
        orderList = UtilWorker.extractOrder(controlManager.getOutstandingOrderList(), true, false);
      }
      else {
        orderList = controlManager.getOutstandingOrderList();
      }

      // The model gains columns only after tableConfig.init, so a refresh that runs earlier builds
      // nothing.
      if (tableModel.getColumnCount() > 0 && controlManager != null) {

        // A null order list empties the table to zero rows; the return still goes through finally,
        // which refreshes the chart and clears the flag.
        if (orderList == null) {
          Object[][] ary1 = new Object[0][tableConfig.getVisibleColumnCount()];
          tableModel.setData(ary1, orderList);
          return;
        }

        // One array row per list entry. A null entry, or an exception while building a row, leaves
        // that row's cells all null and keeps the order out of both totals.
        Object[][] ary1 = new Object[orderList.size()][tableConfig.getVisibleColumnCount()];
        BigDecimal totalOutstandingSize = BigDecimal.ZERO;
        BigDecimal totalFloatingPL = new BigDecimal(0);

        for (int i = 0; i < orderList.size(); i++) {
          try {
            FXOrder o = (FXOrder) orderList.get(i);
            if (o == null) {continue;}

            FXCurrencyPair c = controlManager.getFXCurrencyPair(o.getMarketCode());

            // Keyed by translated header. Entries for columns that are not visible are ignored,
            // and a visible column with no entry is left null.
            map = new HashMap();
            // This label must equal the action command that inputHandler tests, so in non-settle
            // mode the Add label never starts a market settle.
            map.put(rs.t("Market Settle 2"), settleMode ? rs.t("Order_Settle") : rs.t("Add"));
            map.put(rs.t("Account No."), o.getClientCode());
            map.put(rs.t("Curr."), c == null ? "N/A" : c.toString());
            map.put(rs.t("B/S"), (o.getSide() == 1) ? rs.t("Sell") : rs.t("Buy"));
            map.put(rs.t("Size"), o.getOutstandingSize());
            // Uses the pair's own decimal formatting when the pair is known, and four decimals
            // otherwise.
            map.put(rs.t("Open Price"), c == null ? Helper.formatDecimal(o.getPrice(), 4) : Helper.formatDecimal(o.
                getPrice(), c));
            map.put(rs.t("Limit Settle"), rs.t("Limit_Settle_Order_Add"));
            // Order numbers of zero or below are shown as N/A.
            map.put(rs.t("Order No."), (o.getOrder() <= 0) ? rs.t("N/A") : String.valueOf(o.getOrder()));

            map.put(rs.t("Execute Date"), Helper.getFormatDateAndTime(o.getOutstanding()));

            // Orders placed by an agent in the customer-service group get a suffix on their
            // execute type.
            String executeType = rs.t(FEConst.getOrderTypeDesc(rs, o.getOrderType()));
            if (o.getAgentCode() != null) {
              if (o.getAgentGroupType() == FXLogin.CS_AGENT_GROUP_TYPE) {
                executeType += " -" + rs.t("Customer_Service_Trading_Log");
              }
            }
            if (controlManager.getFunctionCtrl().getBoolean("showExecuteType")) {
              map.put(rs.t("Execute Type"), executeType);
            }
            // Commission is read from the server row set, so only FXOrderEx orders fill this cell;
            // other orders leave it null.
            if (controlManager.getFunctionCtrl().getBoolean("showOpenCommission") && o instanceof FXOrderEx) {

              FXOrderEx onlineOrder = (FXOrderEx) o;

              map.put(rs.t("Comm."), (onlineOrder.getFXRowSet().get("numOpenCommission")));

            }

            // A missing P/L is shown as N/A and adds zero to the total; for example P/Ls of 12.5,
            // none and -3 give a total of 9.5.
            map.put(rs.t("Floating P/L"),
                    (controlManager.getOrderFloatingPL(o.getID()) == null) ? rs.t("N/A") : controlManager.
                    getOrderFloatingPL(o.getID()));
            map.put(rs.t("Ticket No"), o.getTicket());

            totalOutstandingSize = totalOutstandingSize.add(o.getOutstandingSize());
            totalFloatingPL = totalFloatingPL.add(controlManager.getOrderFloatingPL(o.getID()) == null
                                                 ? new BigDecimal(0.0d) : controlManager.getOrderFloatingPL(o.getID()));

            // The cursor is reset for each row, then names are drawn until null, filling cells
            // left to right in visible order. For example, simple mode for a non-agent yields
            // Market Settle 2, Curr., B/S, Size, Open Price, Floating P/L and Limit Settle in
            // cells 0 to 6.
            tableConfig.resetPointer();
            Object columnName = "";
            int columnIndex = 0;
            while (columnName != null) {
              columnName = tableConfig.getNextVisibleColunmName();
              if (columnName != null) {
                ary1[i][columnIndex++] = (map.get(columnName));
              }
            }

          }
          catch (Exception e) {
            logger.log(Level.WARNING, "Err in refresh - put data in hashmap for_loop", e);
          }
        }
        // Totals are produced only when isShowAccSummExtras is set, with false as the default;
        // cell 0 of the totals row then holds the Totals label in place of a button.
        if (controlManager.getFunctionCtrl().getBoolean("isShowAccSummExtras", false)) {
          if (controlManager.isAgent()) {
            if (tableConfig.getTableMode() == 2) {
              ary2[0][0] = rs.t("Totals");
              // In detail mode the totals cells are placed by looking up the Size and Floating P/L
              // columns, since optional columns such as Execute Type or Comm. shift their positions.
              ary2[0][tableModel.findColumn(rs.t("Size"))] = totalOutstandingSize;
              ary2[0][tableModel.findColumn(rs.t("Floating P/L"))] = totalFloatingPL;
            }
            else {
              // Fixed cells follow the simple agent layout without Comm.: Market Settle 2, Account
              // No., Curr., B/S, Size, Open Price, Floating P/L, so Size is cell 4 and Floating
              // P/L is cell 6.
              ary2[0][0] = rs.t("Totals");
              ary2[0][4] = totalOutstandingSize;
              ary2[0][6] = totalFloatingPL;
            }
          }
          else {
            if (tableConfig.getTableMode() == 2) {
              ary2[0][0] = rs.t("Totals");
              ary2[0][tableModel.findColumn(rs.t("Size"))] = totalOutstandingSize;
              ary2[0][tableModel.findColumn(rs.t("Floating P/L"))] = totalFloatingPL;
            }
            else {
              // Without the Account No. column, the simple layout shifts by one, putting Size in
              // cell 3 and Floating P/L in cell 5.
              ary2[0][0] = rs.t("Totals");
              ary2[0][3] = totalOutstandingSize;
              ary2[0][5] = totalFloatingPL;
            }
          }
          // Both models receive the same order list, so summary cells map to orders just as main
          // rows do.
          tableModel.setData(ary1, orderList);
          summaryModel.setData(ary2, orderList);
        }
        // The row count is taken before setData so that column widths are auto-sized only when the
        // table goes from empty to filled, not on every rebuild.
        int prev_row_no = tableModel.getRowCount();
        tableModel.setData(ary1, orderList);

         //hide column limit settle when not allow to limit settle
         if (!controlManager.getFunctionCtrl().getBoolean("bAllowLimitSettle"))
           Helper.hideColumn(mainTable, tableModel, rs.t("Limit Settle"));
        if (prev_row_no == 0 && tableModel.getRowCount() > 0) {
          Helper.setTableAutoResize(tableModel, JTable.AUTO_RESIZE_LAST_COLUMN, 500);
          Helper.setTableAutoResize(summaryModel, JTable.AUTO_RESIZE_LAST_COLUMN, 500);

        }

      }
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Err in refresh", e);
    }
    finally {
      try {
        // Runs after every rebuild that got past the guard, including failed ones, and clears the
        // flag so the next order change can rebuild again.
        controlManager.refreshChartOutstandOrder();
      }
      catch (Exception e) {
        logger.log(Level.WARNING, "Err in refreshChartOutstandOrder", e);
      }
      rebuilding = false;
    }
  }

  /**
   * settleMarketOrder
   *
   * @param o FXOrder
   */

  private void settleMarketOrder(final FXOrder o) {
    // The ticket is told whether the size may be reduced, using the control manager's
    // canCustomeReduceLimitSettleSize setting.
    final PanelMarketSettleTicket marketPanel = new PanelMarketSettleTicket(o, controlManager,
        controlManager.canCustomeReduceLimitSettleSize(),
        rs);

    // One-click mode fires the ticket's confirm handler directly with a null event; the ticket is
    // never shown, so no dialog or close listener is created.
    if (this.oneClickCheckBox.isSelected()) {
      marketPanel.btnConfirm_actionPerformed(null);
      return;
    }

    JDialog helperDialog = Helper.createDialog(rs.t("Market Settle"), marketPanel, Helper.findParentFrame(this));

    // Both closing and closed events call finalize on the ticket, so finalize may run twice when
    // both events fire for one dialog.
    helperDialog.addWindowListener(
        new WindowAdapter() {
          @Override
          public final void windowClosed(WindowEvent e) {
            try {
              JDialog dialog = (JDialog) e.getSource();
              // Only finalizes when the dialog's first content component is the settle ticket; any
              // other content is left alone.
              if (!(dialog.getContentPane().getComponent(0) instanceof PanelMarketSettleTicket)) {
                return;
              }
              PanelMarketSettleTicket panel = (PanelMarketSettleTicket) dialog.getContentPane().getComponent(0);
              panel.finalize();
            }
            catch (Exception ex) {
              logger.log(Level.WARNING, "Err in settleOutstandingOrder - closing PanelMarketSettleTicket", ex);
            }
          }

          @Override
          public final void windowClosing(WindowEvent e) {
            try {
              JDialog dialog = (JDialog) e.getSource();
              if (!(dialog.getContentPane().getComponent(0) instanceof PanelMarketSettleTicket)) {
                return;
              }
              PanelMarketSettleTicket panel = (PanelMarketSettleTicket) dialog.getContentPane().getComponent(0);
              panel.finalize();
            }
            catch (Exception ex) {
              logger.log(Level.WARNING, "Err in settleOutstandingOrder - closing PanelMarketSettleTicket", ex);
            }
          }
        }
    );
    helperDialog.setVisible(true);
  }

  /**
   * addLimitSettle
   *
   * @param order FXOrder
   */

  private void addLimitSettle(FXOrder order) {

    // The ticket starts from the limit-settle size still open for this order, as reported by the
    // control manager.
    final PanelLimitSettleTicket ticket = new PanelLimitSettleTicket(order, controlManager,
        controlManager.getLimitSettleSizeLeft(
            order), rs);

    JDialog dialog = Helper.createDialog(rs.t("Add Limit Settle Ticket"), ticket, Helper.findParentFrame(this));
    // Outside settle mode the panel itself sits inside a dialog, and that enclosing dialog is
    // handed to the ticket through setDialogDispose.
    if (!settleMode) {
      ticket.setDialogDispose(new JDialog[] {Helper.findParentDialog(this)});
    }
    // The ticket is closed on both closing and closed events, and any Throwable is logged so that
    // closing the window never fails.
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public final void windowClosed(WindowEvent e) {
        try {
          ticket.close();
        }
        catch (Throwable ex) {
          logger.log(Level.WARNING, "Err in addLimitSettle - closing PanelLimitSettleTicket", ex);
        }
      }

      @Override
      public final void windowClosing(WindowEvent e) {
        try {
          ticket.close();
        }
        catch (Throwable ex) {
          logger.log(Level.WARNING, "Err in addLimitSettle - closing PanelLimitSettleTicket", ex);
        }

      }
    });
    dialog.setVisible(true);
  }

  /**
   * inputHandler
   *
   * @param event ActionEvent
   */

  public void inputHandler(ActionEvent event) {

    // Column indexes are looked up by translated header on each call, because the visible columns
    // change with mode and permissions.
    int columnIndex = tableModel.findColumn(rs.t("Market Settle 2"));

    int colIndex2 = tableModel.findColumn(rs.t("Limit Settle"));
    // Uses the row last stored by setSelectedCell. A market settle needs the Order_Settle command
    // from the Market Settle column, and a limit settle needs the add command from the Limit
    // Settle column; a null order triggers neither.
    FXOrder order = (FXOrder) tableModel.getSelectedItem(selectedRow);

    // Market Settle
    if (event.getActionCommand().equals(rs.t("Order_Settle")) && selectedCol == columnIndex &&
        order != null) {
      settleMarketOrder(order);
    }

    // Add Limit Settle
    else if (event.getActionCommand().equals(rs.t("Limit_Settle_Order_Add")) && selectedCol == colIndex2 &&
             order != null) {
      addLimitSettle(order);
    }
  }

  /**
   * getLimitSettleSizeLeft
   *
   * @param selectedRow
   * @return BigDecimal
   */

  public BigDecimal getLimitSettleSizeLeft(int selectedRow) {
    // An empty table reports zero, which isEnable and getForeground treat as nothing left to
    // settle.
    if (tableModel.getRowCount() <= 0) {return BigDecimal.ZERO;}
    FXOrder order = (FXOrder) tableModel.getSelectedItem(selectedRow);
    return controlManager.getLimitSettleSizeLeft(order);
  }

  /**
   * btnToggleMode_actionPerformed
   *
   * @param actionEvent ActionEvent
   */

  public void btnToggleMode_actionPerformed(ActionEvent actionEvent) {
    // Mode 2 (detail) switches to 1 (simple) and back; the icon and tooltip always name the mode
    // the next click will select. Any other mode is left unchanged but still refreshed.
    if (tableConfig.getTableMode() == 2) {
      tableConfig.setTableMode(1);
      toggleModeButton.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/Detail16.gif"));
      toggleModeButton.setToolTipText(rs.t("To Detail Mode"));
    }
    else if (tableConfig.getTableMode() == 1) {
      tableConfig.setTableMode(2);

      toggleModeButton.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/Simple16.gif"));
      toggleModeButton.setToolTipText(rs.t("To Simple Mode"));
    }
    try {
      refreshTable();
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Err in btnToggleMode_actionPerformed - refresh", e);
    }

    // Column widths are re-fitted after the rebuild because the set of columns has just changed.
    Helper.setTableAutoResize(tableModel, JTable.AUTO_RESIZE_LAST_COLUMN, 500);
  }

  /**
   * btnHedge_actionPerformed
   *
   * @param actionEvent ActionEvent
   */

  public void btnHedge_actionPerformed(ActionEvent actionEvent) {
    // Opens a hedge settle panel in a popup owned by the enclosing frame.
    Helper.dialogPopup(rs.t("Hedge Settle"),
    new PanelHedgeSettle(controlManager, rs), Helper.findParentFrame(this));
  }

  /**
   * tabMain_stateChanged
   *
   * @param e ChangeEvent
   */

  public void tabMain_stateChanged(ChangeEvent e) {
    try {
      // Retitles the enclosing internal frame after the selected tab; an exception, for example
      // when no such frame exists, is only logged.
      if (tabbedPane.getSelectedComponent() instanceof PanelAccountSummary) {
        Helper.findParentInternalFrame(this).setTitle(rs.t("Account Summary"));
      }
      else {
        Helper.findParentInternalFrame(this).setTitle(rs.t("Outstanding Orders"));
      }
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "Err in tabMain_stateChanged", ex);
    }
  }

  /**
   * init
   *
   * @param controlManager ControlManager
   */

  public void init(ControlManager controlManager) {

    // Builds both column lists in display order. The optional Execute Type and Comm. columns
    // depend on the same flags refreshTable checks, so the map there always has keys for them.
    this.controlManager = controlManager;
    ArrayList allColumnNameList = new ArrayList();

    allColumnNameList.add(rs.t("Market Settle 2"));
    allColumnNameList.add(rs.t("Account No."));
    allColumnNameList.add(rs.t("Order No."));
    allColumnNameList.add(rs.t("Execute Date"));
    if (this.controlManager.getFunctionCtrl().getBoolean("showExecuteType")) {
      allColumnNameList.add(rs.t("Execute Type"));
    }
    allColumnNameList.add(rs.t("Curr."));
    allColumnNameList.add(rs.t("B/S"));
    allColumnNameList.add(rs.t("Size"));
    allColumnNameList.add(rs.t("Open Price"));
    if (this.controlManager.getFunctionCtrl().getBoolean("showOpenCommission")) {
      allColumnNameList.add(rs.t("Comm."));
    }
    allColumnNameList.add(rs.t("Floating P/L"));
    allColumnNameList.add(rs.t("Limit Settle"));

    // Simple mode drops Order No., Execute Date and Execute Type but keeps the button columns.
    ArrayList simpleColumnNameList = new ArrayList();
    simpleColumnNameList.add(rs.t("Market Settle 2"));
    simpleColumnNameList.add(rs.t("Account No."));
    simpleColumnNameList.add(rs.t("Curr."));
    simpleColumnNameList.add(rs.t("B/S"));
    simpleColumnNameList.add(rs.t("Size"));
    simpleColumnNameList.add(rs.t("Open Price"));
    if (this.controlManager.getFunctionCtrl().getBoolean("showOpenCommission")) {
      simpleColumnNameList.add(rs.t("Comm."));
    }
    simpleColumnNameList.add(rs.t("Floating P/L"));
    simpleColumnNameList.add(rs.t("Limit Settle"));

    buttonColumnSet = new String[] {
        rs.t("Market Settle 2"), rs.t("Limit Settle")
    };

    // Read-only
    if (controlManager.isReadOnly()) {
      allColumnNameList.remove(rs.t("Market Settle 2"));
      allColumnNameList.remove(rs.t("Limit Settle"));
      simpleColumnNameList.remove(rs.t("Market Settle 2"));
      simpleColumnNameList.remove(rs.t("Limit Settle"));
      if (!controlManager.isAgent()) {
        allColumnNameList.remove(rs.t("Account No."));
        simpleColumnNameList.remove(rs.t("Account No."));
      }
      buttonColumnSet = null;
    }
    // Non-Agent
    else if (!controlManager.isAgent()) {
      allColumnNameList.remove(rs.t("Account No."));
      simpleColumnNameList.remove(rs.t("Account No."));
    }

    // Copies the lists into the String arrays that the four-argument init and tableConfig take.
    allColumnName = new String[allColumnNameList.size()];
    for (int i = 0; i < allColumnNameList.size(); i++) {
      allColumnName[i] = (allColumnNameList.get(i)).toString();
    }
    simpleColumnName = new String[simpleColumnNameList.size()];
    for (int i = 0; i < simpleColumnNameList.size(); i++) {
      simpleColumnName[i] = (simpleColumnNameList.get(i)).toString();
    }

    // initiate
    this.init(controlManager, allColumnName, simpleColumnName, buttonColumnSet);
  }

  /**
   * Order matters here: widgets are built first, tableConfig.init then gives the model its
   * columns, and after that renderers are installed, a first refresh runs, and listeners are
   * registered last so no event arrives before the table exists. buildUi and refreshTable read the
   * controlManager field, not this parameter.
   */
  public void init(ControlManager controlManager, String[] allColumnName, String[] simpleColumnName,
                   String[] buttonColumnSet) {

    this.allColumnName = allColumnName;
    this.buttonColumnSet = buttonColumnSet;
    this.simpleColumnName = simpleColumnName;

    // Construction
    try {
      buildUi();
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Err in init - jbInit", e);
    }

    // Hedge is hidden when hedging is not allowed or the user is read-only.
    if (!controlManager.isHedgeAllow() || controlManager.isReadOnly()) {hedgeButton.setVisible(false);}

    oneClickCheckBox.setVisible(controlManager.getFunctionCtrl().getBoolean("isShowOneClickSettle"));

    // Uses the field rather than the parameter, which here hold the same array because it was just
    // assigned.
    tableConfig.init(allColumnName, simpleColumnName, this.buttonColumnSet, tableModel);
    if (tableConfig.getTableMode() == 2) {
      toggleModeButton.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/Simple16.gif"));
      toggleModeButton.setToolTipText(rs.t("To Simple Mode"));
    }
    else {
      toggleModeButton.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/Detail16.gif"));
      toggleModeButton.setToolTipText(rs.t("To Detail Mode"));
    }

    // Add mouse listener to the table header
    tableModel.addMouseListenerToHeaderInTable(mainTable);

    // Outside settle mode the viewport is 600 wide and as tall as the rows plus the header; for
    // example 3 orders with 16-pixel rows and a 20-pixel header give 68. With no orders it uses 20
    // plus the header height.
    if (!settleMode) {
      int nOrder = controlManager.getOutstandingOrderList().size();
      scrollPane.getViewport().
          setPreferredSize(
          new Dimension(600,
                        (nOrder > 0 ? mainTable.getRowHeight() * nOrder : 20) + mainTable.getTableHeader().getHeight()));
    }

    // Both tables get the decorated renderers for String and Number cells; only the main chain
    // ends in a ButtonRenderer, and both tables get the button editor.
    setMainRenderers(mainTable, String.class);
    setMainRenderers(mainTable, Number.class);
    setButtonEditor(mainTable, String.class);
    setButtonEditor(mainTable, Number.class);

    setSummaryRenderers(summaryTable, String.class);
    setSummaryRenderers(summaryTable, Number.class);
    setButtonEditor(summaryTable, String.class);
    setButtonEditor(summaryTable, Number.class);

    // Registers the panel so its frame position and size are saved through saveLayout.
    controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);

    try {
      refreshTable();
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "Err in init - refresh", ex);
    }

    // Listeners are added only after the first refresh; close removes these same registrations.
    controlManager.addOrderListListener(this);
    controlManager.addPLListener(this);

    Helper.setTableAutoResize(tableModel, JTable.AUTO_RESIZE_LAST_COLUMN, 500);
  }

  /**
   * close
   *
   * @throws Throwable
   */

  public void close() throws Throwable {

    // Undoes the three registrations made in init.
    controlManager.removeOrderListListener(this);
    controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
    controlManager.removePLListener(this);
  }

  /**
   * getPanelName
   *
   * @return String
   */

  public String getPanelName() {return "Outstanding Orders";}

  /**
   * saveLayout
   *
   * @param layout String
   * @param userConfigHandler UserConfigHandler
   * @throws Exception
   */

  public void saveLayout(String layout, UserConfigHandler userConfigHandler) throws Exception {
    // Delegates position and size saving to the internal frame manager under the given layout
    // name.
    controlManager.getApplet().getInternalFrameManager().savePositionAndSize(layout, this, userConfigHandler);
  }

  /**
   * initLayout
   *
   * @param userConfigHandler UserConfigHandler
   * @param layout String
   */

  public void initLayout(UserConfigHandler userConfigHandler, String layout) {}

  /**
   * setDescription
   *
   * @param string String
   */

  public void setDescription(String string) {
    description = string;
  }

  /**
   * getDescription
   *
   * @return String
   */

  public String getDescription() {return description;}

  /**
   * getSettingConfigList
   *
   * @return ArrayList
   */

  public ArrayList getSettingConfigList() {return null;}

  /**
   * onDesktopFront
   *
   * @param desktop Object
   */

  public void onDesktopFront(Object desktop) {
    // Selects the first tab, Outstanding Orders, when the panel comes to the front; outside the
    // isCityTrader layout the pane has no tabs, so nothing happens.
    if (tabbedPane != null && tabbedPane.getComponentCount() > 0) {
      tabbedPane.setSelectedIndex(0);
    }
  }

  /**
   * onOrderListChange
   */

  public void onOrderListChange() {
    // Every order-list change rebuilds all rows and totals from scratch.
    try {
      refreshTable();
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Err in onOrderListChange - refresh", e);
    }
  }

  /**
   * isEnable
   *
   * @param row int
   * @param col int
   * @return boolean
   */

  public boolean isEnable(int row, int col) {
    // Disables a row's Limit Settle button once no size is left to settle, for example when 0
    // remains.
    int columnIndex = Helper.getColumnIndex(tableModel, rs.t("Limit Settle"));
    if (col == columnIndex && getLimitSettleSizeLeft(row).compareTo(BigDecimal.ZERO) <= 0) {return false; }

    return true;
  }

  /**
   * isButton
   *
   * @param row int
   * @param col int
   * @return boolean
   */

  public boolean isButton(int row, int col) {
    // A null array from tableConfig means no cell in the table is a button.
    int buttonCol[] = tableConfig.getButtonColumn();
    if (buttonCol != null) {
      for (int i = buttonCol.length; i-- > 0; ) {
        if (buttonCol[i] == col) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * getImageIcon
   *
   * @param row int
   * @param col int
   * @return ImageIcon
   */

  public ImageIcon getImageIcon(int row, int col) {
    return null;
  }

  /**
   * getToolTips
   *
   * @param row int
   * @param col int
   * @return String
   */

  public String getToolTips(int row, int col) {
    return null;
  }

  /**
   * setSelectedCell
   *
   * @param row int
   * @param col int
   */

  public void setSelectedCell(int row, int col) {

    // Stores the clicked cell so that inputHandler can find the order and check which column holds
    // the button.
    selectedCol = col;
    selectedRow = row;

  }

  /**
   * getSelectedRow
   *
   * @return int
   */

  public int getSelectedRow() {

    return selectedRow;
  }

  /**
   * getSelectedCol
   *
   * @return int
   */

  public int getSelectedCol() {

    return selectedCol;
  }

  /**
   * getForeground
   *
   * @param row int
   * @param col int
   * @return Color
   */

  public Color getForeground(int row, int col) {

    // grey color to indicate limit settle completed
    int colIndex = Helper.getColumnIndex(tableModel, rs.t("Limit Settle"));
    // A Limit Settle cell with no size left turns gray; every other cell stays black.
    if (col == colIndex) {
      if (getLimitSettleSizeLeft(row).compareTo(BigDecimal.ZERO) <= 0) {
        return Color.GRAY;
      }
    }

    return Color.BLACK;
  }

  /**
   * getBackground
   *
   * @param row int
   * @param col int
   * @return Color
   */

  public Color getBackground(int row, int col) {

    // Indicate Buy and Sell color with proper background
    try {
      // Every cell in a row takes the buy or sell background; if the lookup throws, the cell falls
      // back to white.
      if (isBuyOrder(row)) {
        return buyColor;
      }
      else {
        return sellColor;
      }
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Err in getBackground", e);
      return Color.WHITE;
    }
  }

  /**
   * getFont
   *
   * @param row int
   * @param col int
   * @return Font
   */

  public Font getFont(int row, int col) {

    return mainTable.getFont(); //actual use default font
  }

  /**
   * isFloatingPLCell
   *
   * @param row int
   * @param col int
   * @return boolean
   */

  public boolean isFloatingPLCell(int row, int col) {

    // Compares view column indexes. TableColumnModel.getColumnIndex throws
    // IllegalArgumentException when no column carries this identifier.
    if (mainTable.getColumnModel().getColumnIndex(rs.t("Floating P/L")) == col) {
      return true;
    }
    else {
      return false;
    }

  }

  /**
   * setMainRenderers
   *
   * @param table JTable
   * @param clazz Class
   */

  @SuppressWarnings("unchecked")
private void setMainRenderers(JTable table, Class clazz) {


    /** Default Swing renderer, for label decoration */
    DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) table.getDefaultRenderer(clazz);

    /** Override for foreground / background coloring */
    ColorRenderer colorRenderer = new ColorRenderer(renderer, this);

    /** Override for font selection */
    FontRenderer fontRenderer = new FontRenderer(colorRenderer, this);

    /** Override for Floating P/L */
    FloatingPLRenderer plRenderer = new FloatingPLRenderer(fontRenderer, this, rs);

    /** Override for buttons */
    table.setDefaultRenderer(clazz, new ButtonRenderer(plRenderer, this, rs));
  }

  /**
   * setSummaryRenderers
   *
   * @param table JTable
   * @param clazz Class
   */

  @SuppressWarnings("unchecked")
private void setSummaryRenderers(JTable table, Class clazz) {

    /** Default Swing renderer, for label decoration */
    DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) table.getDefaultRenderer(clazz);

    /** Override for foreground / background coloring */
    ColorRenderer colorRenderer = new ColorRenderer(renderer, this);

    /** Override for font selection */
    FontRenderer fontRenderer = new FontRenderer(colorRenderer, this);

    /** Override for Floating P/L, no buttons in the summary row */
    table.setDefaultRenderer(clazz, new FloatingPLRenderer(fontRenderer, this, rs));
  }

  /**
   * setButtonEditor
   *
   * @param table JTable
   * @param clazz Class
   */

  private void setButtonEditor(JTable table, Class clazz) {
    // Creates a new editor for each class, wired back to this panel.
    table.setDefaultEditor(clazz, new ButtonEditor(new JCheckBox(), this, this));
  }

  /**
   * onOrderPLChange
   */

  public void onOrderPLChange() {

    // A P/L change updates only the P/L cells and their total, which is cheaper than a full
    // rebuild.
    updateFloatingPL();
  }

  /**
   * updateFloatingPL
   */

  private void updateFloatingPL() {
    // Assumes the model's order list lines up with its rows by index. A null P/L shows N/A and
    // adds zero to the total, which is written into the same column of every summary row; the size
    // total is left untouched.
    int columnIndex = tableModel.findColumn(rs.t("Floating P/L"));

    List orderList = tableModel.getActualList();
    BigDecimal totalFloatingPL = new BigDecimal(0);
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      FXOrder order = (FXOrder) orderList.get(i);
      BigDecimal pl = controlManager.getOrderFloatingPL(order.getID());
      if (pl != null) {
        totalFloatingPL = totalFloatingPL.add(pl);
      }
      Object object = (pl == null) ? rs.t("N/A") : pl;
      tableModel.setValueAt(object, i, columnIndex);
    }
    tableModel.fireTableDataChanged();

    for (int i = 0; i < summaryModel.getRowCount(); i++) {
      summaryModel.setValueAt(totalFloatingPL, i, columnIndex);
    }
    summaryModel.fireTableDataChanged();
  }
}
