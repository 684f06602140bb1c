/*
 * Shows open limit orders from the control manager as a Swing table, with Amend and Cancel button
 * cells on each row, an Add button that opens a ticket dialog, and a toggle between a detail
 * column set and a simple column set. The constructor builds the widgets, but init must run before
 * anything that uses controlManager: it builds the column lists, configures tableConfig, fills the
 * table, installs the button renderers and editors, and registers the listeners that close later
 * removes. Each refresh rebuilds every row as a map keyed by translated column names, then copies
 * the values out in tableConfig's visible-column order. Button clicks come back through
 * inputHandler, which calls amendLimitOpen or cancelLimitOpen. cancelLimitOpen can ask for
 * confirmation, calls the worker, and shows a reply table depending on the applet's reply setting.
 */
package com.zalrilio.feapp.ui.LimitOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.RequestWorker.LimitOrderWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.IFXJTable;
import com.zalrilio.feapp.ui.PanelConfirmation;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.TableCell.ButtonEditor;
import com.zalrilio.feapp.ui.TableCell.ButtonRenderer;
import com.zalrilio.feapp.ui.TableCell.CellButtonProvider;
import com.zalrilio.feapp.ui.util.InputListener;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXLimitOpen;
import com.zalrilio.model.servermodel.FXLimitOpenEx;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class PanelLimitOpen extends JPanel
    implements InputListener, IFXPanel, CellButtonProvider {
  /**
   * One static logger is shared by all instances; every caught exception in this class is logged
   * here and not rethrown.
   */
  static private Logger logger = Logger.getLogger("Panel Limit Open");
  /**
   * Built in init from translated labels and passed to tableConfig; detail mode shows more columns
   * than simple mode, for example Create Date and Ticket No.
   */
  private String[] detailColumnNames;
  private String[] simpleColumnNames;
  /**
   * Labels of the button columns, Amend and Cancel; init sets this to null for read-only users, so
   * no button columns are configured.
   */
  private String[] buttonNames;
  /**
   * When false, init drops the Stop Loss and Take Profit columns; the value is also handed to
   * every ticket dialog this panel opens.
   */
  private boolean showStopFields;
  private ControlManager controlManager;
  /**
   * Holds the table mode (1 simple, 2 detail), the visible column order used by refresh, and the
   * indexes of the button columns used by isButton and the renderer.
   */
  private TableConfig tableConfig;
  /**
   * Guards refresh against re-entry; it is cleared in a finally block, so an early return or an
   * exception cannot leave it set.
   */
  private boolean refreshing;
  private String description;
  private RS resources;

  private TableModel2DArray tableModel;
  private BorderLayout borderLayout;
  private JScrollPane scrollPane;
  private JPanel buttonPanel;
  private JTable table;
  private IFXJButton addButton;
  private IFXJButton toggleModeButton;
  /**
   * Read once in init from the function control; when true, the Activated Time, Upper Barrier and
   * Lower Barrier columns and reply fields are added.
   */
  private boolean timeOrderEnabled;
  /**
   * The last cell reported through setSelectedCell, stored so the button cell classes can read it
   * back.
   */
  private int selectedCol;
  private int selectedRow;

  /**
   * Any exception during construction is only logged, so the panel can be returned without its
   * components fully built.
   */
  public PanelLimitOpen(RS resources, boolean showStopFields) {
    try {
      this.resources = resources;
      this.showStopFields = showStopFields;
      refreshing = false;
      tableConfig = new TableConfig("Limit Open");
      initComponents();
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Err in constructor", e);
    }
  }

  final void initComponents() throws Exception {
    tableModel = new TableModel2DArray();
    borderLayout = new BorderLayout();
    scrollPane = new JScrollPane();
    buttonPanel = new JPanel();
    // Each rendered cell is passed to Helper along with the button column indexes and the row's
    // buy/sell side, so the row's look can depend on the side.
    table = new IFXJTable(this,tableModel) {
      public final Component prepareRenderer(TableCellRenderer renderer,
                                             int row, int column) {
        return Helper.prepareRenderer(column,
                                      super.prepareRenderer(renderer, row,
            column), tableConfig.getButtonColumn(), isBuy(row));
      }

    };

    // This cast assumes the look-and-feel's header renderer is a DefaultTableCellRenderer; the
    // cast is inside the constructor's catch, so a mismatch would only be logged.
    DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) table.getTableHeader().
        getDefaultRenderer();
    renderer.setHorizontalAlignment(SwingConstants.CENTER);

    addButton = new IFXJButton(resources.t("Limit_Open_Add"));
    // Starts with the detail icon and the "To Detail Mode" tooltip; init corrects both once
    // tableConfig has loaded the saved mode.
    toggleModeButton = new IFXJButton(Helper.getImageIcon(this.getClass(),"com/zalrilio/feapp/images/general/Detail16.gif"));
    toggleModeButton.setToolTipText(resources.t("To Detail Mode"));

    Helper.setTableReorderingAllowed(table,false);

    table.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    this.setLayout(borderLayout);
    this.add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(table, null);
    this.add(buttonPanel, BorderLayout.NORTH);
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.add(addButton);
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(toggleModeButton);
    toggleModeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnToggleMode_actionPerformed(e);
      }
    });
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnAdd_actionPerformed(e);
      }
    });
  }

  /**
   * Any exception is logged inside this method, so the throws clause reaches callers only in
   * theory; they still wrap every call in try/catch.
   */
  private void refresh() throws Exception {
    if (refreshing) {
      return;
    }
    refreshing = true;
    try {
      logger.info("Refreshing");
      List limitOpenList = null;
      // A null list leaves the table as it was; the finally block still resets the refreshing
      // flag.
      if ( (limitOpenList = controlManager.getLimitOpenList()) == null) {
        return;
      }

      // Rows are sized to the model's current column count, which tableConfig sets for the active
      // mode; the loop below fills at most that many cells per row.
      Object[][] data = new Object[limitOpenList.size()][tableModel.getColumnCount()];
      for (int i = 0; i < limitOpenList.size(); i++) {
        FXLimitOpenEx limitOpen = (FXLimitOpenEx) limitOpenList.get(i);

        FXCurrencyPair fxCurrencyPair = controlManager.getFXCurrencyPair(limitOpen.getMarketCode());
        // The map holds values for every possible column, including ones hidden in the current
        // mode; only the visible ones are copied into the row.
        HashMap rowDataMap = new HashMap();
        rowDataMap.put(resources.t("Amend"), resources.t("Amend"));
        rowDataMap.put(resources.t("Create Date"),Helper.getFormatDateAndTime(limitOpen.getCreate()));
        rowDataMap.put(resources.t("Ticket No."), String.valueOf(limitOpen.getTicket()));
        rowDataMap.put(resources.t("Account No."), limitOpen.getClientCode());
        rowDataMap.put(resources.t("Curr."), fxCurrencyPair);
        // Side 0 is shown as Buy and any other value as Sell; isBuy later compares this translated
        // text to decide how the row is rendered.
        rowDataMap.put(resources.t("B/S"), (limitOpen.getSide() == 0) ? resources.t("Buy") : resources.t("Sell"));
        // Total size is filled plus remaining; for example 30000 filled and 70000 remaining gives
        // 100000.
        rowDataMap.put(resources.t("Size"), limitOpen.getFilledSize().add(limitOpen.getRemainSize()));
        rowDataMap.put(resources.t("Filled Size"), limitOpen.getFilledSize());
        rowDataMap.put(resources.t("Remain Size"), limitOpen.getRemainSize());
        rowDataMap.put(resources.t("Limit Price"), Helper.formatDecimal(limitOpen.getLimitPrice(),fxCurrencyPair));
        rowDataMap.put(resources.t("Stop Price"), Helper.formatDecimal(limitOpen.getStopPrice(),fxCurrencyPair));
        rowDataMap.put(resources.t("Stop Loss"), Helper.formatDecimal(limitOpen.getStopLoss(),fxCurrencyPair));
        rowDataMap.put(resources.t("Take Profit"), Helper.formatDecimal(limitOpen.getTakeProfit(),fxCurrencyPair));
        if (timeOrderEnabled) {
          // The time-order fields are read by column name from the order's row set rather than
          // through getters.
          rowDataMap.put(resources.t("Activated Time"),Helper.getFormatDateAndTime(limitOpen.getFXRowSet().getTimestamp("dtActivated")));
          rowDataMap.put(resources.t("Upper Barrier"),Helper.formatDecimal(limitOpen.getFXRowSet().getBigDecimal("numUpperBarrier"),fxCurrencyPair));
          rowDataMap.put(resources.t("Lower Barrier"),Helper.formatDecimal(limitOpen.getFXRowSet().getBigDecimal("numLowerBarrier"),fxCurrencyPair));
        }
        rowDataMap.put(resources.t("Type"), resources.t(FEConst.getOrderTypeDesc(resources,limitOpen.getOrderType())));
        // The status gets a "(Partially)" suffix only when both sizes are above zero: 30000 filled
        // with 70000 remaining gets it, 0 filled or 0 remaining does not.
        if (limitOpen.getFilledSize().compareTo(BigDecimal.ZERO) > 0 && limitOpen.getRemainSize().compareTo(BigDecimal.ZERO) > 0) {
          rowDataMap.put(resources.t("Status"), FEConst.getLimitOpenStatusDesc(resources,limitOpen.getOrderStatusType())+" (" +resources.t("Partially")+")");
        }
        else {
          rowDataMap.put(resources.t("Status"), FEConst.getLimitOpenStatusDesc(resources,limitOpen.getOrderStatusType()));
        }
        rowDataMap.put(resources.t("Cancel"), resources.t("Cancel"));
        // The pointer is reset for each row, then visible column names are taken in order until
        // null. j is the cell position, so row cells follow tableConfig's order. A visible name
        // with no map entry gives a null cell.
        tableConfig.resetPointer();
        int j = 0;
        String ss = "";
        while (ss != null) {
          ss = tableConfig.getNextVisibleColunmName();
          if (ss != null) {
            data[i][j++] = rowDataMap.get(ss);
          }
        }
      }

      // Auto-resize runs only when the table goes from no rows to some rows, not on every refresh.
      int oldRowCnt = tableModel.getRowCount();
      // The source list is passed together with the cell data, which lets getSelectedItem return
      // the FXLimitOpenEx for a table row.
      tableModel.setData(data, limitOpenList);

      if (oldRowCnt == 0 && tableModel.getRowCount() > 0) {
        Helper.setTableAutoResize(tableModel, JTable.AUTO_RESIZE_LAST_COLUMN, 500);
      }

    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Err in refresh", e);
    }
    finally {
      refreshing = false;
    }
  }

  /**
   * A null order makes the ticket an add ticket. ticket.close runs on both windowClosing and
   * windowClosed, so one dialog may close its ticket twice. Throwables from close are only logged.
   */
  public void btnAdd_actionPerformed(ActionEvent e) {
    final PanelLimitOpenTicket ticket = new PanelLimitOpenTicket(controlManager,showStopFields, null, resources);
    JDialog dialog = Helper.createDialog(resources.t("Add Limit Open Ticket"),ticket,Helper.findParentFrame(this));
    dialog.addWindowListener(new WindowAdapter(){
      public void windowClosed(WindowEvent wevent) {
        try {
          ticket.close();
        }
        catch (Throwable err) {
          logger.log(Level.WARNING, "Err in btnAdd_actionPerformed - closing PanelLimitOpenTicket", err);
        }
      }
      public void windowClosing(WindowEvent wevent) {
        try {
          ticket.close();
        }
        catch (Throwable err) {
          logger.log(Level.WARNING, "Err in btnAdd_actionPerformed - closing PanelLimitOpenTicket", err);
        }
      }
    });
    dialog.setVisible(true);
  }

  /**
   * Detail (2) switches to simple (1) and simple switches to detail; any other mode value is left
   * unchanged but still refreshed and resized.
   */
  public void btnToggleMode_actionPerformed(ActionEvent e) {
    if (tableConfig.getTableMode() == 2) //Under Detail Mode
    {
      tableConfig.setTableMode(1);
      toggleModeButton.setIcon(Helper.getImageIcon(this.getClass(),"com/zalrilio/feapp/images/general/Detail16.gif"));
      toggleModeButton.setToolTipText(resources.t("To Detail Mode"));
    }
    else if (tableConfig.getTableMode() == 1) //Under Simple Mode
    {
      tableConfig.setTableMode(2);
      toggleModeButton.setIcon(Helper.getImageIcon(this.getClass(),"com/zalrilio/feapp/images/general/Simple16.gif"));
      toggleModeButton.setToolTipText(resources.t("To Simple Mode"));
    }
    try {
      this.refresh();
    }
    catch (Exception err) {
      logger.log(Level.WARNING, "Err in btnToggleMode_actionPerformed - refresh", err);
    }
    // Unlike refresh, which resizes only on the first fill, a mode change always resizes, because
    // the column set has changed.
    Helper.setTableAutoResize(tableModel, JTable.AUTO_RESIZE_LAST_COLUMN, 500);
  }

  /**
   * Same dialog and close handling as btnAdd_actionPerformed, except that the ticket is built with
   * the existing order so it edits that order.
   */
  private void amendLimitOpen(FXLimitOpenEx limitOpen) {
    final PanelLimitOpenTicket ticket = new PanelLimitOpenTicket(controlManager,
        showStopFields, limitOpen, resources);
    JDialog dialog = Helper.createDialog(resources.t("Amend Limit Open Ticket"),ticket,Helper.findParentFrame(this));
    dialog.addWindowListener(new WindowAdapter(){
      public void windowClosed(WindowEvent wevent) {
        try {
          ticket.close();
        }
        catch (Throwable err) {
          logger.log(Level.WARNING, "Err in amendLimitOpen - closing PanelLimitOpenTicket", err);
        }
      }
      public void windowClosing(WindowEvent wevent) {
        try {
          ticket.close();
        }
        catch (Throwable err) {
          logger.log(Level.WARNING, "Err in amendLimitOpen - closing PanelLimitOpenTicket", err);
        }
      }
    });
    dialog.setVisible(true);
  }

  private void cancelLimitOpen(FXLimitOpenEx limitOpen) {
    // The confirmation popup is shown only when the applet's setting is 1; closing it without OK
    // aborts before anything is sent.
    if(controlManager.getApplet().getConfirmButtonShowing()==1) {
      MessagePopup popup = new MessagePopup(
        Helper.findParentFrame(this),
      resources.t("Cancel Limit Open"), resources.t("Val_Confirm_Cancel_Limit_Open"),
        2, resources,null,3,"Order_Confirm");
      popup.show();

      if(!popup.isOK())
        return;
    }
    // code stays -1 if the call throws a non-connection exception; the reply dialog is then still
    // built, using the description of -1.
    int code = -1;
    LimitOrderWorker limitOrderWorker = new LimitOrderWorker(controlManager);
    try {
      code = limitOrderWorker.cancelLimitOpen(controlManager.getSessionID(),controlManager.isAgent(),limitOpen.getLimitOpenID(),
                                              limitOpen.getClientCode(),
                                              controlManager.getBranchCode());
        // The order list refresh runs only if cancelLimitOpen returns normally; it notifies
        // listeners, including this panel's onOrderListChange.
        controlManager.refreshOrderList();
    }
    catch (FXConnectionException fxce) {
      // A lost connection shows the lost-server message and returns with no reply dialog.
      logger.log(Level.WARNING, "FXConnectionException in cancelLimitOpen - limitOrderWorker.cancelLimitOpen", fxce);
      Helper.popupLostAppServerMessage(this,resources);
      return;
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Exception in cancelLimitOpen - limitOrderWorker.cancelLimitOpen", e);
    }

    //Popup reply dialog
    ArrayList[] replyData = new ArrayList[2];
    for (int i = 0; i < replyData.length; i++) {
      replyData[i] = new ArrayList();
    }
    replyData[0].add(resources.t("Ticket No."));
    replyData[0].add(resources.t("Account No."));
    replyData[0].add(resources.t("Curr."));
    // Order type 7 gets no Limit Price or Stop Price entries; it shows the time fields instead,
    // and only when time orders are enabled.
    if(limitOpen.getOrderType()!=7) {
    replyData[0].add(resources.t("Limit Price"));
    replyData[0].add(resources.t("Stop Price"));
    }
    if(timeOrderEnabled) {
      if(limitOpen.getOrderType()==7) {
        replyData[0].add(resources.t("Time Activated"));
        replyData[0].add(resources.t("Upper Barrier"));
        replyData[0].add(resources.t("Lower Barrier"));
      }
    }
    replyData[0].add(resources.t("Size"));
    replyData[0].add(resources.t("Reply"));
    FXCurrencyPair fxCurrencyPair = controlManager.getFXCurrencyPair(limitOpen.getMarketCode());
    replyData[1].add(new Integer(limitOpen.getTicket()));
    replyData[1].add(limitOpen.getClientCode());
    replyData[1].add(fxCurrencyPair);
    if(limitOpen.getOrderType()!=7) {
      replyData[1].add(Helper.formatDecimal(limitOpen.getLimitPrice(),fxCurrencyPair));
      replyData[1].add(Helper.formatDecimal(limitOpen.getStopPrice(),fxCurrencyPair));
    }
    if(timeOrderEnabled) {
      if(limitOpen.getOrderType()==7) {
        String time = null;
        BigDecimal upperBarrier = null;
        BigDecimal lowerBarrier = null;
        // If reading the row set fails, the time and barrier values stay null and are still added,
        // which keeps the two lists aligned.
        try {
          time = Helper.getFormatDateAndTime(limitOpen.getFXRowSet().getTimestamp("dtActivated"));
          upperBarrier = Helper.formatDecimal(limitOpen.getFXRowSet().getBigDecimal("numUpperBarrier"),fxCurrencyPair);
          lowerBarrier = Helper.formatDecimal(limitOpen.getFXRowSet().getBigDecimal("numLowerBarrier"),fxCurrencyPair);
        }
        catch (Exception ex) {
        }
        replyData[1].add(time);
        replyData[1].add(upperBarrier);
        replyData[1].add(lowerBarrier);
      }
    }
    // The reply shows getSize(), unlike the table, whose Size column is filled plus remaining.
    replyData[1].add(limitOpen.getSize());
    replyData[1].add(StatusMessageConst.getLimitOpenOrderCancelDesc(resources,code));
    PanelConfirmation replyPanel = new PanelConfirmation(resources);
    replyPanel.init(null,null,replyData,resources.t("Cancel Limit Open Reply"),null);

    // Status 3 always shows the reply. Status 2 shows it only when the result text is not the
    // translated success text. Any other value shows nothing.
    if(controlManager.getApplet().getReplyDepressStatus()==3) {
      Helper.dialogPopup(resources.t("Cancel Limit Open Reply"), replyPanel,Helper.findParentFrame(this));
    } else if(controlManager.getApplet().getReplyDepressStatus()==2&&
            !StatusMessageConst.getLimitOpenOrderCancelDesc(resources,code).equals(resources.t("Result_Cancel_Success"))) {
       Helper.dialogPopup(resources.t("Cancel Limit Open Reply"), replyPanel,Helper.findParentFrame(this));
    }
  }

  /**
   * The order comes from the table's current selection, and the action command is matched against
   * translated labels. If no row is selected, nothing happens.
   */
  public void inputHandler(ActionEvent e) {
    FXLimitOpenEx limitOpen = (FXLimitOpenEx) tableModel.getSelectedItem(table);
    if (e.getActionCommand().equals(resources.t("Amend")) && limitOpen != null) {
      amendLimitOpen(limitOpen);
    }
    else if (e.getActionCommand().equals(resources.t("Cancel")) &&
             limitOpen != null) {
      cancelLimitOpen(limitOpen);
    }
  }

  private boolean isBuy(int row) {
  try {
    // The B/S column is found by its translated header. getColumnIndex throws
    // IllegalArgumentException when that column is not in the current mode, which is treated as
    // not buy.
    int col = table.getColumnModel().getColumnIndex(resources.t("B/S"));
    if (col < 0 || row < 0) {
        return false;
    }
    return tableModel.getValueAt(row,col).equals(resources.t("Buy"));
  }
  catch (java.lang.IllegalArgumentException ex) {
    return false;
  }
  catch (Exception ex) {
    logger.log(Level.WARNING, "Err in isBuy", ex);
    return false;
  }
  }

  /**
   * Any mode other than 2 gets the detail icon, so this method, unlike the toggle, also covers
   * values other than 1 and 2.
   */
  public void setTableMode(int mode) {
    tableConfig.setTableMode(mode);
    if (tableConfig.getTableMode() == 2) {
      toggleModeButton.setIcon(Helper.getImageIcon(this.getClass(),"com/zalrilio/feapp/images/general/Simple16.gif"));
      toggleModeButton.setToolTipText(resources.t("To Simple Mode"));
    }
    else {
      toggleModeButton.setIcon(Helper.getImageIcon(this.getClass(),"com/zalrilio/feapp/images/general/Detail16.gif"));
      toggleModeButton.setToolTipText(resources.t("To Detail Mode"));
    }
    try {
      this.refresh();
    }
    catch (Exception err) {
      logger.log(Level.WARNING, "Err in setTableMode - refresh", err);
    }
    Helper.setTableAutoResize(tableModel, JTable.AUTO_RESIZE_LAST_COLUMN, 500);
  }

  /**
   * The steps must run in this order: tableConfig.init needs the final column arrays, refresh
   * needs tableConfig and controlManager, and the button renderers wrap the table's default
   * renderers once they exist.
   */
  public void init(ControlManager controlManager) {
    this.controlManager = controlManager;
    this.timeOrderEnabled = controlManager.getFunctionCtrl().getBoolean("isTimeOrderEnabled");

    ArrayList detailCol = new ArrayList();
    detailCol.add(resources.t("Amend"));
    detailCol.add(resources.t("Account No."));
    detailCol.add(resources.t("Create Date"));
    detailCol.add(resources.t("Ticket No."));
    detailCol.add(resources.t("Curr."));
    detailCol.add(resources.t("B/S"));
    detailCol.add(resources.t("Size"));
    detailCol.add(resources.t("Filled Size"));
    detailCol.add(resources.t("Remain Size"));
    detailCol.add(resources.t("Limit Price"));
    detailCol.add(resources.t("Stop Price"));
    detailCol.add(resources.t("Stop Loss"));
    detailCol.add(resources.t("Take Profit"));
    if(timeOrderEnabled) {
      detailCol.add(resources.t("Activated Time"));
      detailCol.add(resources.t("Upper Barrier"));
      detailCol.add(resources.t("Lower Barrier"));
    }
    detailCol.add(resources.t("Type"));
    detailCol.add(resources.t("Status"));
    detailCol.add(resources.t("Cancel"));

    ArrayList simpleCol = new ArrayList();
    simpleCol.add(resources.t("Amend"));
    simpleCol.add(resources.t("Account No."));
    simpleCol.add(resources.t("Curr."));
    simpleCol.add(resources.t("B/S"));
    simpleCol.add(resources.t("Size"));
    simpleCol.add(resources.t("Filled Size"));
    simpleCol.add(resources.t("Remain Size"));
    simpleCol.add(resources.t("Limit Price"));
    simpleCol.add(resources.t("Stop Price"));
    simpleCol.add(resources.t("Stop Loss"));
    simpleCol.add(resources.t("Take Profit"));
    if(timeOrderEnabled) {
      simpleCol.add(resources.t("Activated Time"));
      simpleCol.add(resources.t("Upper Barrier"));
      simpleCol.add(resources.t("Lower Barrier"));
    }
    simpleCol.add(resources.t("Type"));
    simpleCol.add(resources.t("Status"));
    simpleCol.add(resources.t("Cancel"));
    // By default the Amend and Cancel labels become button columns; the read-only branch below
    // clears this to null.
    buttonNames = new String[] {
        resources.t("Amend"), resources.t("Cancel")};

    // ArrayList.remove(Object) removes the first entry equal to the translated label, so these
    // removals depend on the same resources.t values that were added above.
    if (showStopFields == false) {
      detailCol.remove(resources.t("Stop Loss"));
      detailCol.remove(resources.t("Take Profit"));
      simpleCol.remove(resources.t("Stop Loss"));
      simpleCol.remove(resources.t("Take Profit"));
    }

    // Non-agent users see only their own orders, so the Account No. column is dropped; refresh
    // still fills the value, but it is never copied into a row.
    if(!controlManager.isAgent()) {
     detailCol.remove(resources.t("Account No."));
     simpleCol.remove(resources.t("Account No."));
    }

    // Read-only users lose both button columns and the Add button, so only viewing is possible.
    if(controlManager.isReadOnly()) {
      detailCol.remove(resources.t("Amend"));
      detailCol.remove(resources.t("Cancel"));
      simpleCol.remove(resources.t("Amend"));
      simpleCol.remove(resources.t("Cancel"));
      buttonNames = null;
      addButton.setVisible(false);
    }

    // In combined order mode, the Add button is hidden while rows can still be amended or
    // cancelled.
    if (controlManager.getApplet().getMarketOrderMode().equals(
            "COMBINE_ORDER_MODE")){
      addButton.setVisible(false);
    }

    detailColumnNames = new String[detailCol.size()];
    for (int i = 0; i < detailCol.size(); i++) {
      detailColumnNames[i] = detailCol.get(i).toString();
    }

    simpleColumnNames = new String[simpleCol.size()];
    for (int i = 0; i < simpleCol.size(); i++) {
      simpleColumnNames[i] = simpleCol.get(i).toString();
    }

    // tableConfig loads the saved mode and visible columns for these lists; the icon choice below
    // follows whatever mode it loaded.
    tableConfig.init(detailColumnNames, simpleColumnNames, buttonNames, tableModel);
    if (tableConfig.getTableMode() == 2) {
      toggleModeButton.setIcon(Helper.getImageIcon(this.getClass(),"com/zalrilio/feapp/images/general/Simple16.gif"));
      toggleModeButton.setToolTipText(resources.t("To Simple Mode"));
    }
    else{
    toggleModeButton.setIcon(Helper.getImageIcon(this.getClass(),"com/zalrilio/feapp/images/general/Detail16.gif"));
      toggleModeButton.setToolTipText(resources.t("To Detail Mode"));
    }
    tableModel.addMouseListenerToHeaderInTable(table);

    try {
      this.refresh();
    }
    catch (Exception err) {
      logger.log(Level.WARNING, "Err in init - refresh", err);
    }

    // The default renderers and editors for String and Number cells are replaced, so button cells
    // are handled through this panel's CellButtonProvider methods.
    setButtonRenderer(table, String.class);
    setButtonRenderer(table, Number.class);
    setButtonEditor(table, String.class);
    setButtonEditor(table, Number.class);

    // In a combined limit-order frame, this panel registers no order-list or layout listeners, so
    // it is not refreshed on order-list changes; close skips removal under the same check.
    if (!controlManager.getFunctionCtrl().getBoolean("isCombinedLimitOrderFrame") ) {
      controlManager.addOrderListListener(this);
      controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
    }

    Helper.setTableAutoResize(tableModel, JTable.AUTO_RESIZE_LAST_COLUMN, 500);
  }

  /**
   * Mirrors the registration in init; the same function-control flag decides whether anything is
   * removed.
   */
  public void close() throws Throwable {
    if (!controlManager.getFunctionCtrl().getBoolean("isCombinedLimitOrderFrame") ) {
      controlManager.removeOrderListListener(this);
      controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
    }
  }

  /**
   * Called by the control manager when the order list changes; it rebuilds the whole table.
   */
  public void onOrderListChange() {
    try {
      refresh();
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "Err in onOrderListChange - refresh", ex);
    }
  }

  public String getPanelName() {
    return "Limit Open";
  }

  /**
   * Only the internal frame's position and size are saved here; initLayout restores nothing.
   */
  public void saveLayout(String userName, UserConfigHandler configHandler) throws Exception{
    controlManager.getApplet().getInternalFrameManager().savePositionAndSize(userName, this, configHandler);
  }

  public void initLayout(UserConfigHandler configHandler, String userName) {
  }

  public void setDescription(String s) {
    description = s;
  }

  public String getDescription() {
    return description;
  }

  public ArrayList getSettingConfigList() {
    return null;
  }

  public void onDesktopFront(Object obj) {
  }

  //For CellButtonProvider

  public boolean isButton(int row, int col) {
    // A column counts as a button when its index is in tableConfig's button column array; null
    // means there are no button columns, as in read-only mode.
    int [] buttonCol = tableConfig.getButtonColumn();
    if (buttonCol == null)
      return false;
    for (int i = buttonCol.length-1 ; i >=0; i--) {
      if (buttonCol[i] == col)
        return true;
    }
    return false;
  }

  public String getToolTips(int row, int col) {
    return null;
  }

  public boolean isEnable(int row, int col) {
    // The order is looked up by the rendered row index rather than the selection. Amend and Cancel
    // are greyed out while the order's status is STATUS_LP_PENDING.
    FXLimitOpenEx limitOpen = (FXLimitOpenEx) tableModel.getSelectedItem(row);
    if ((col == Helper.getColumnIndex(tableModel, resources.t("Amend")) ||
         col == Helper.getColumnIndex(tableModel, resources.t("Cancel"))) &&
        limitOpen.getOrderStatusType() == FXLimitOpen.STATUS_LP_PENDING) {
      return false;
    } else {
       return true;
    }
  }

  /**
   * Called from outside this class to record the clicked button cell; this class itself does not
   * read these fields.
   */
  public void setSelectedCell(int row,int col) {
    selectedCol = col;
    selectedRow = row;
  }

  public int getSelectedRow() {
    return selectedRow;
  }

  public int getSelectedCol() {
    return selectedCol;
  }

  //---------------------------------------
  // For ButtonRenderer and ButtonEditor
  //---------------------------------------
  private void setButtonRenderer(JTable table, Class cls) {
    // Wraps the table's existing default renderer for this class, so non-button cells keep their
    // normal rendering.
    DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) table.
        getDefaultRenderer(cls);
    table.setDefaultRenderer(cls,
                             new ButtonRenderer(renderer,this, resources));
  }

  private void setButtonEditor(JTable table, Class cls) {
    // Installs a ButtonEditor for this cell class, built on a fresh JCheckBox and given this panel
    // for both of its remaining arguments.
    table.setDefaultEditor(cls,
                           new ButtonEditor(new JCheckBox(),this, this));
  }

}
