/*
 * Builds and shows a Swing table of the day's trading records. It draws on three lists from the
 * ControlManager: settled orders, EFP records (only when EFP display is on) and open orders.
 * refresh() fills a translated-header-to-value map for each record, then copies into a fresh 2D
 * array only the columns the TableConfig reports as visible in the current mode. init must run
 * first: it stores the ControlManager, builds the detail and simple column sets, installs the cell
 * renderers, does the first refresh and registers the listeners that close removes. Row colours
 * come from getForeground and getBackground, which read the Status cell at statusColumnIndex and
 * the B/S cell.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.ui.ColorConfig;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.TableCell.CellColorProvider;
import com.zalrilio.feapp.ui.TableCell.CellFontProvider;
import com.zalrilio.feapp.ui.TableCell.ColorRenderer;
import com.zalrilio.feapp.ui.TableCell.FontRenderer;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXLogin;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXOrderSettle;
import com.zalrilio.model.FXRowSet;
import com.zalrilio.model.servermodel.FXOrderSettleEx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 *  <p>Title: PanelTradingLog</p>
 * 
 */
public class PanelTradingLog extends JPanel implements IFXPanel, CellColorProvider, CellFontProvider{
  /**
   * Shared by all instances; per-row failures in refresh are logged here as warnings and the
   * remaining rows still get built.
   */
  private static Logger logger = Logger.getLogger("Trading Log");
  
  /**
   * Translated headers for detail mode, filled in init; Execute Type is included only when
   * showExecuteType is set, and Account No. only for agents.
   */
  public String[] allColumnName;
  /**
   * Subset of headers used in simple mode, built in init and passed with allColumnName to
   * tableConfig.init.
   */
  public String[] simpleColumnName;

  private ControlManager controlManager;
  /**
   * Set for the duration of refresh, so a refresh requested while one is running returns at once
   * instead of building a second data array.
   */
  private boolean refreshing;
  private TableConfig tableConfig;

  private String description;
  /**
   * Model index of the Status column, used by the colour providers; it is recomputed after every
   * mode change because each mode exposes a different column set.
   */
  private int statusColumnIndex;
  
  private RS translator;
  private TableModel2DArray tableModel;
  private JScrollPane scrollPane;
  private JTable table;
  private JPanel toolPanel;
  private IFXJButton retrieveButton, toggleModeButton;

  private Color requoteBackground;
  private Color requoteForeground;
  private Color pendingBackground;
  private Color pendingForeground;
  private Color buyColor;
  private Color sellColor;
  /**
   * Defaults to true until init overwrites it from the function control; it decides both whether
   * the Execute Type header exists and whether rows put a value under it.
   */
  private boolean showExecuteType = true;

  /**
   * Any failure here is only logged, so a panel whose construction failed is still returned, with
   * whatever fields were set before the exception.
   */
  public PanelTradingLog(RS translator) {
    try {
      this.translator = translator;
      refreshing = false;
      tableConfig = new TableConfig("Trading Log");
      initComponents();
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Err in constructor", e);
    }
  }

  private void initComponents() throws Exception {
    tableModel = new TableModel2DArray();
    scrollPane = new JScrollPane();
    table = new JTable(tableModel);
    ( (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
    toolPanel = new JPanel();
    retrieveButton = new IFXJButton(translator.t("Retrieve"));
    // Starts with the detail icon and tooltip; init and setTableMode replace them to match the
    // stored table mode.
    toggleModeButton = new IFXJButton(Helper.getImageIcon(getClass(),
        "com/zalrilio/feapp/images/general/Detail16.gif"));
    toggleModeButton.setToolTipText(translator.t("To Detail Mode"));
    
    // With column reordering off, view column indexes equal model indexes, which isBuy relies on
    // when it reads the model through a view index.
    Helper.setTableReorderingAllowed(table, false);
    table.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    
    setLayout(new BorderLayout());
    scrollPane.getViewport().add(table, null);
    add(scrollPane, BorderLayout.CENTER);
    add(toolPanel, BorderLayout.NORTH);
    toolPanel.setLayout(new BoxLayout(toolPanel, BoxLayout.X_AXIS));
    toolPanel.add(Box.createHorizontalGlue());
    toolPanel.add(toggleModeButton);
    
    // Colours are read once and cached, so getForeground and getBackground do no config lookups
    // per cell.
    pendingBackground = ColorConfig.getColor("ColorTblBgPending");
    pendingForeground = ColorConfig.getColor("ColorTblFgPending");
    requoteBackground = ColorConfig.getColor("ColorTblBgRequote");
    requoteForeground = ColorConfig.getColor("ColorTblFgReqoute");
    buyColor = ColorConfig.getColor("ColorBuy");
    sellColor = ColorConfig.getColor("ColorSell");
    
    retrieveButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        btnRetrieve_actionPerformed(e);
      }
    });
    toggleModeButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        btnToggleMode_actionPerformed(e);
      }
    });
  }

  /**
   * Rebuilds the whole table. Settle rows come first, then EFP rows, then open orders, all written
   * into one array. count is incremented before each row is filled, so row count-1 is the current
   * slot and orderSettleList receives each record in the same order as its row.
   */
  private void refresh() throws Exception {
    if (refreshing) {
      return;
    }
    refreshing = true;
    try {
      logger.info("Refreshing Trading log");

      List orderSettleList = new ArrayList();
      
      List dailySettleList = controlManager.getDailySettleList();
      // The filtered result may be null; that case is turned into an empty list below.
      dailySettleList = UtilWorker.extractOrder(dailySettleList, true, true);
      List dailyEFPList = controlManager.getDailyEFPList();
      List openOrderList = controlManager.getDailyOrderList();
      openOrderList = UtilWorker.extractOrder(openOrderList, true, false);
      
      int count = 0;
      
      // Null lists become empty lists so their sizes can be summed when the array is sized and the
      // loops simply skip them.
      if(dailySettleList == null)
        dailySettleList = Collections.EMPTY_LIST;
      if(dailyEFPList == null)
        dailyEFPList = Collections.EMPTY_LIST;
      if(openOrderList == null)
        openOrderList = Collections.EMPTY_LIST;
      // Example: 3 settles, 2 EFP records with EFP display off, and 4 open orders give 3 + 0 + 4 =
      // 7 rows. The width is the model's current column count, which follows the visible columns
      // of the active mode.
      Object[][] data = new Object[dailySettleList.size() + (controlManager.isEFPShow() ? dailyEFPList.size() : 0) + openOrderList.size()][tableModel.getColumnCount()]; 
      
      for (int i = 0; i < dailySettleList.size(); i++) {
        try {
          //DailySettleList Table
          FXOrderSettle settle = (FXOrderSettle) dailySettleList.get(i);
          FXCurrencyPair fxCurrencyPair = controlManager.getFXCurrencyPair(settle.getMarketCode());

          orderSettleList.add(settle);
          count++;

          // These defaults hold unless the record is an FXOrderSettleEx whose row set has the
          // matching column; a source type of 5 labels the row Auto Settle, and a nonzero
          // efpStatus switches Status to the EFP description.
          int sourceType = 1;
          int efpStatus = 0;
          // Keys are the same translated header strings that init registers, so the visible-column
          // lookup below finds each value by its header text.
          HashMap tableMap = new HashMap();
          tableMap.put(translator.t("Account No."), settle.getClientCode());
          // Order and ticket numbers of zero or below are shown as N/A rather than as the raw
          // number.
          tableMap.put(translator.t("Order No."), settle.getOrder() <= 0 ? translator.t("N/A") : String.valueOf(settle.
              getOrder()));
          tableMap.put(translator.t("Ticket No."), settle.getTicket() <= 0 ? translator.t("N/A") : String.valueOf(settle.getTicket()));
          tableMap.put(translator.t("Create Date"), Helper.getFormatDateAndTime(settle.getCreate()));

          FXRowSet fxRowSet = null;
          if (settle != null && settle instanceof FXOrderSettleEx) {
            fxRowSet = ( (FXOrderSettleEx) settle).getFXRowSet();
            if (fxRowSet != null) {
              if (fxRowSet.containsColumn("nSourceType"))
                sourceType = fxRowSet.getInt("nSourceType");
              if (controlManager.isEFPShow() && fxRowSet.containsColumn("nEFPStatus"))
                efpStatus = fxRowSet.getInt("nEFPStatus");
            }
          }

          String orderType = sourceType == 5 ? translator.t("Auto Settle") :
              translator.t(FEConst.getOrderTypeDesc(translator,
                                                     settle.getOrderSettleType()));
          // Rows for agents of the customer service group get a translated suffix on the execute
          // type.
          if (settle.getAgentCode() != null && settle.getAgentGroupType() == FXLogin.CS_AGENT_GROUP_TYPE) {
            orderType += " -" + translator.t("Customer_Service_Trading_Log");
          }
          if (showExecuteType)
            tableMap.put(translator.t("Execute Type"), orderType);
          tableMap.put(translator.t("Execute Date"), Helper.getFormatDateAndTime(settle.getExecute()));
          // With no currency pair found, no Curr. entry is put, so that cell comes out null;
          // formatDecimal is still called with the null pair.
          if (fxCurrencyPair != null)
            tableMap.put(translator.t("Curr."), fxCurrencyPair.toString());
          // Side 1 shows Sell and every other value shows Buy; isBuy later compares against the
          // same translated Buy string.
          tableMap.put(translator.t("B/S"), settle.getSide() == 1 ? translator.t("Sell") : translator.t("Buy"));
          tableMap.put(translator.t("Size"), settle.getSize());
          tableMap.put(translator.t("Execute Price"), Helper.formatDecimal(settle.getPrice(), fxCurrencyPair));
          // Joins the open date, the open order number after a '#' and the open price, for example
          // "<date> #1001 1.2345".
          tableMap.put(translator.t("To Settle"),
                       Helper.getServerFormatDateSTZ(settle.getOpenDate()) + " #" + settle.getOpenOrder() + " " +
                       Helper.formatDecimal(settle.getOpenPrice(), fxCurrencyPair));
          tableMap.put(translator.t("Type"), translator.t("Settle"));
          tableMap.put(translator.t("Status"), efpStatus == 0 ? FEConst.getOrderSettleStatusDesc(translator,
              settle.getOrderSettleStatusType()) : FEConst.getEFPStatusDesc(translator, efpStatus));
          tableMap.put(translator.t("Action"), translator.t("N/A"));

          // Walks the visible column names in display order from a freshly reset pointer until it
          // returns null, placing each mapped value at the next index. Keys such as Action, which
          // init never registers as a column, are therefore never copied.
          String colname = "";
          int colIndex = 0;
          tableConfig.resetPointer();
          while (colname != null) {
            colname = tableConfig.getNextVisibleColunmName();
            if (colname != null) {
              data[count - 1][colIndex++] = tableMap.get(colname);
            }
          }
        }
        catch (Exception e) {
          // The row keeps whatever cells were written before the failure, and the loop goes on to
          // the next record.
          logger.log(Level.WARNING, "Err in refresh - refresh daily settle list", e);
        }
      }
      
      // This loop runs only when EFP display is on, which matches the zero EFP rows reserved in
      // the array size in that case.
      if(controlManager.isEFPShow()) {
        for (int i = 0; i < dailyEFPList.size(); i++) {
          try {
            FXOrderSettle settle = (FXOrderSettle) dailyEFPList.get(i);
            FXCurrencyPair fxCurrencyPair = controlManager.getFXCurrencyPair(settle.getMarketCode());
  
            orderSettleList.add(settle);
  
            count++;
  
            int sourceType = 1;
            int efpStatus = 0;
            HashMap tableMap = new HashMap();
            tableMap.put(translator.t("Account No."), settle.getClientCode());
            tableMap.put(translator.t("Order No."), settle.getOrder() <= 0 ? translator.t("N/A"): String.valueOf(settle.getOrder()));
            tableMap.put(translator.t("Ticket No."), settle.getTicket() <= 0 ? translator.t("N/A"): String.valueOf(settle.getTicket()));
            tableMap.put(translator.t("Create Date"), Helper.getFormatDateAndTime(settle.getCreate()));
  
          // Same row-set reading as for settle rows, so sourceType drives the Auto Settle label
          // here as well.
          FXRowSet fxRowSet = null;
          if (settle != null && settle instanceof FXOrderSettleEx) {
            fxRowSet = ( (FXOrderSettleEx) settle).getFXRowSet();
            if(fxRowSet != null) {
              if (fxRowSet.containsColumn("nSourceType"))
                sourceType = fxRowSet.getInt("nSourceType");
              if (controlManager.isEFPShow() && fxRowSet.containsColumn("nEFPStatus"))
                efpStatus = fxRowSet.getInt("nEFPStatus");
            }
          }
  
            String orderType = sourceType == 5 ? translator.t("Auto Settle") : translator.t(FEConst.getOrderTypeDesc(translator, settle.getOrderSettleType()));
            if (settle.getAgentCode() != null && settle.getAgentGroupType() == FXLogin.CS_AGENT_GROUP_TYPE) {
              orderType += " -" + translator.t("Customer_Service_Trading_Log");
            }
            
            if (showExecuteType)
              tableMap.put(translator.t("Execute Type"), orderType);
            tableMap.put(translator.t("Execute Date"), Helper.getFormatDateAndTime(settle.getExecute()));
            if(fxCurrencyPair != null)
              tableMap.put(translator.t("Curr."), fxCurrencyPair.toString());
            tableMap.put(translator.t("B/S"), settle.getSide() == 1 ? translator.t("Sell"): translator.t("Buy"));
            tableMap.put(translator.t("Size"), settle.getSize());
            tableMap.put(translator.t("Execute Price"), Helper.formatDecimal(settle.getPrice(),fxCurrencyPair));
            tableMap.put(translator.t("To Settle"), Helper.getServerFormatDateSTZ(settle.getOpenDate()) + " #" +
                         settle.getOpenOrder() + " " +
                         Helper.formatDecimal(settle.getOpenPrice(), fxCurrencyPair));
            // EFP rows always show Type EFP and Status N/A, whatever efpStatus was read above.
            tableMap.put(translator.t("Type"), translator.t("EFP"));
            tableMap.put(translator.t("Status"), translator.t("N/A"));
            tableMap.put(translator.t("Action"), translator.t("N/A"));
  
            String colname = "";
            int colIndex = 0;
            tableConfig.resetPointer();
            while (colname != null) {
              colname = tableConfig.getNextVisibleColunmName();
              if (colname != null) {
                data[count - 1][colIndex++] = tableMap.get(colname);
              }
            }
          }
          catch (Exception e) {
            logger.log(Level.WARNING, "Err in refresh - refresh daily EFP list", e);
          }
        }
      }
      
      // Open orders fill the rows after all settle and EFP rows.
      for (int i = 0; i < openOrderList.size(); i++) {
        try {
          FXOrder order = (FXOrder) openOrderList.get(i);
          FXCurrencyPair fxCurrencyPair = controlManager.getFXCurrencyPair(order.getMarketCode());
          orderSettleList.add(order);
          count++;
          HashMap tableMap = new HashMap();
          tableMap.put(translator.t("Account No."), order.getClientCode());
          tableMap.put(translator.t("Order No."), order.getOrder() <= 0 ? translator.t("N/A") :String.valueOf(order.getOrder()));
          tableMap.put(translator.t("Ticket No."), order.getTicket() <= 0 ? translator.t("N/A") : String.valueOf(order.getTicket()));
          tableMap.put(translator.t("Create Date"), Helper.getFormatDateAndTime(order.getCreate()));

          // Open orders are never labelled Auto Settle; the type always comes from the order's own
          // order type.
          String orderType = translator.t(FEConst.getOrderTypeDesc(translator,order.getOrderType()));
          if (order.getAgentCode() != null && order.getAgentGroupType() == FXLogin.CS_AGENT_GROUP_TYPE) {
            orderType += " -" + translator.t("Customer_Service_Trading_Log");
          }
          if (showExecuteType)
            tableMap.put(translator.t("Execute Type"), orderType);
          // For open orders the Execute Date column shows the outstanding time.
          tableMap.put(translator.t("Execute Date"), Helper.getFormatDateAndTime(order.getOutstanding()));
          // Unlike settle rows, the pair is not null-checked here; a missing pair throws at
          // toString, the catch logs it, and that row stays empty because cells are copied only at
          // the end.
          tableMap.put(translator.t("Curr."), fxCurrencyPair.toString());
          tableMap.put(translator.t("B/S"), order.getSide() == 1 ? translator.t("Sell"): translator.t("Buy"));
          tableMap.put(translator.t("Size"), order.getSize());
          tableMap.put(translator.t("Execute Price"), Helper.formatDecimal(order.getPrice(),fxCurrencyPair));

          // Open orders have nothing to settle against, so To Settle is N/A.
          tableMap.put(translator.t("To Settle"), translator.t("N/A"));
          tableMap.put(translator.t("Type"), translator.t("Open"));

          tableMap.put(translator.t("Status"),
                       FEConst.getOrderStatusDesc(translator, order.getOrderStatusType()));
          tableMap.put(translator.t("Action"), translator.t("N/A"));

          String colname = "";
          int colIndex = 0;
          tableConfig.resetPointer();
          while (colname != null) {
            colname = tableConfig.getNextVisibleColunmName();
            if (colname != null) {
              data[count - 1][colIndex++] = tableMap.get(colname);
            }
          }
        }
        catch (Exception e) {
          logger.log(Level.WARNING, "Error refreshing liquidation list", e);
        }
      }
      // Auto-resize runs only when the table goes from empty to populated, so later refreshes
      // leave the column widths as they are.
      int oldSize = tableModel.getRowCount();
      tableModel.setData(data, orderSettleList);
      if(oldSize == 0 && tableModel.getRowCount() > 0)
        Helper.setTableAutoResize(tableModel, 3, 500);
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Err in refresh", e);
    }
    finally {
      // Clears the guard even when building failed, so the next refresh request is not blocked
      // forever.
      refreshing = false;
    }
  }

  /**
   * Manual refresh; failures are logged rather than shown to the user.
   */
  public void btnRetrieve_actionPerformed(ActionEvent e) {
    try {
      refresh();
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "Err in btnRetrieve_actionPerformed - refresh", ex);
    }
  }

  /**
   * Flips mode 2 to 1 and mode 1 to 2, leaving any other mode as it is. The icon and tooltip then
   * name the mode a further click would switch to.
   */
  public void btnToggleMode_actionPerformed(ActionEvent e) {
    if (tableConfig.getTableMode() == 2) {
      tableConfig.setTableMode(1);
      toggleModeButton.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/Detail16.gif"));
      toggleModeButton.setToolTipText(translator.t("To Detail Mode"));
    }
    else if (tableConfig.getTableMode() == 1) {
      tableConfig.setTableMode(2);
      toggleModeButton.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/Simple16.gif"));
      toggleModeButton.setToolTipText(translator.t("To Simple Mode"));
    }
    
    // Recomputed before refresh so the colour providers read the Status column of the new layout.
    statusColumnIndex = Helper.getColumnIndex(tableModel, translator.t("Status"));
    
    try {
      refresh();
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "Err in btnToggleMode_actionPerformed - refresh", ex);
    }
    // Unlike refresh itself, a mode change always re-fits the column widths, because the column
    // set differs.
    Helper.setTableAutoResize(tableModel, 3, 500);
  }

  /**
   * Returns false when the B/S column is absent or the row is negative. A missing column makes
   * getColumnIndex throw IllegalArgumentException, which also yields false, and getBackground then
   * paints the row in the sell colour.
   */
  private boolean isBuy(int row) {
    try {
      int colIdx = table.getColumnModel().getColumnIndex(translator.t("B/S"));
      if (colIdx < 0 || row < 0)
        return false;
      return tableModel.getValueAt(row, colIdx).equals(translator.t("Buy"));
    }
    catch (IllegalArgumentException e) {
      return false;
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Err in isBuy", e);
      return false;
    }
  }

  /**
   * Used to set a mode from outside the panel; unlike the toggle it accepts any mode and picks the
   * icon only by whether the result is 2.
   */
  public void setTableMode(int mode) {
    tableConfig.setTableMode(mode);
    statusColumnIndex = Helper.getColumnIndex(tableModel, translator.t("Status"));
    if (tableConfig.getTableMode() == 2) {
      toggleModeButton.setIcon(Helper.getImageIcon(getClass(),
                                                   "com/zalrilio/feapp/images/general/Simple16.gif"));
      toggleModeButton.setToolTipText(translator.t("To Simple Mode"));
    }
    else {
      toggleModeButton.setIcon(Helper.getImageIcon(getClass(),
          "com/zalrilio/feapp/images/general/Detail16.gif"));
      toggleModeButton.setToolTipText(translator.t("To Detail Mode"));
    }
    try {
      refresh();
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Err in setTableMode - refresh", e);
    }
    Helper.setTableAutoResize(tableModel, 3, 500);
  }

  ///////////////
  ////IFXPanel
  ///////////////
  public void init(ControlManager controlManager) {
    // Must run before refresh, close or onOrderListChange, since each of those dereferences
    // controlManager.
    this.controlManager = controlManager;
    // Read before the column lists are built so the Execute Type header is added only when this
    // flag is on.
    showExecuteType = controlManager.getFunctionCtrl().getBoolean("showExecuteType");
    List columnList = new ArrayList();
    columnList.add(translator.t("Account No."));
    columnList.add(translator.t("Order No."));
    columnList.add(translator.t("Ticket No."));
    columnList.add(translator.t("Create Date"));
    if (showExecuteType)
      columnList.add(translator.t("Execute Type"));
    columnList.add(translator.t("Execute Date"));
    columnList.add(translator.t("Curr."));
    columnList.add(translator.t("B/S"));
    columnList.add(translator.t("Size"));
    columnList.add(translator.t("Execute Price"));
    columnList.add(translator.t("To Settle"));
    columnList.add(translator.t("Type"));
    columnList.add(translator.t("Status"));

    List simpleColumnList = new ArrayList();
    simpleColumnList.add(translator.t("Account No."));
    simpleColumnList.add(translator.t("Execute Date"));
    simpleColumnList.add(translator.t("Curr."));
    simpleColumnList.add(translator.t("B/S"));
    simpleColumnList.add(translator.t("Size"));
    simpleColumnList.add(translator.t("Execute Price"));
    simpleColumnList.add(translator.t("To Settle"));
    simpleColumnList.add(translator.t("Type"));
    simpleColumnList.add(translator.t("Status"));

    boolean isAgent = controlManager.isAgent();

    // Non-agents see only their own account, so the Account No. column is dropped from both modes.
    if (!isAgent) {
      columnList.remove(translator.t("Account No."));
      simpleColumnList.remove(translator.t("Account No."));
    }

    allColumnName = new String[columnList.size()];
    for (int i = 0; i < columnList.size(); i++)
      allColumnName[i] = columnList.get(i).toString();

    simpleColumnName = new String[simpleColumnList.size()];
    for (int i = 0; i < simpleColumnList.size(); i++)
      simpleColumnName[i] = simpleColumnList.get(i).toString();

    // Hands both column sets and the model to tableConfig, which drives the visible-column
    // iteration in refresh; the null argument is passed as is.
    tableConfig.init(allColumnName, simpleColumnName, null, tableModel);

    if (tableConfig.getTableMode() == 2) {
      toggleModeButton.setIcon(Helper.getImageIcon(getClass(),
                                                   "com/zalrilio/feapp/images/general/Simple16.gif"));
      toggleModeButton.setToolTipText(translator.t("To Simple Mode"));
    }
    else {
      toggleModeButton.setIcon(Helper.getImageIcon(getClass(),
          "com/zalrilio/feapp/images/general/Detail16.gif"));
      toggleModeButton.setToolTipText(translator.t("To Detail Mode"));
    }
    
    // First computation of the Status index, done only after tableConfig has laid out the model's
    // columns.
    statusColumnIndex = Helper.getColumnIndex(tableModel, translator.t("Status"));
    

    // Header clicks go to the model's mouse listener; installRenderers wraps the String and Number
    // renderers so both kinds of cell get row colours.
    tableModel.addMouseListenerToHeaderInTable(table);
    installRenderers(table, String.class);
    installRenderers(table, Number.class);

    try {
      refresh();
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "Err in init - refresh", ex);
    }

    // Listeners registered here are removed in close.
    controlManager.addOrderListListener(this);
    // Registers with the frame manager so saveLayout is called when layouts are saved.
    controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
    Helper.setTableAutoResize(tableModel, 3, 500);
  }

  /**
   * Undoes both registrations made at the end of init; calling it before init fails because
   * controlManager is still null.
   */
  public void close() throws Throwable {
    controlManager.removeOrderListListener(this);
    controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
  }

  /**
   * Called by the ControlManager on any order list change; refreshes that arrive while one is
   * running are dropped by the refreshing guard.
   */
  public void onOrderListChange() {
    try {
      refresh();
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Err in onOrderListChange - refresh", e);
    }
  }

  public String getPanelName() {
    return "Trading Log";
  }

  /**
   * Only the frame's position and size are saved, not the table mode or column widths.
   */
  public void saveLayout(String panelObjName, UserConfigHandler userConfigHandler) throws Exception {
    controlManager.getApplet().getInternalFrameManager().savePositionAndSize(panelObjName, this,
        userConfigHandler);
  }

  public void initLayout(UserConfigHandler userConfigHandler, String panelObjName) {
    //nothing todo
  }

  public void setDescription(String desc) {
    this.description = desc;
  }

  public String getDescription() {
    return description;
  }

  /**
   * The panel offers no settings entries.
   */
  public ArrayList getSettingConfigList() {
    return null;
  }

  public void onDesktopFront(Object source) {

  }

  //////////////////////////////
  //// CellColorProvider
  ///////////////////////////////

  public Color getForeground(int row, int col) {
    // Pending status takes priority over requote, and every other row gets black text; the column
    // is ignored, so the whole row shares one colour.
    if (UtilWorker.isOrderPending(translator, tableModel, row, statusColumnIndex)) {
      return pendingForeground;
    }
    else if (UtilWorker.isOrderRequote(translator, tableModel, row, statusColumnIndex)) {
      return requoteForeground;
    }
    else
      return Color.BLACK;
  }

  /**
   * Same priority as the foreground, then side: rows that are neither pending nor requoted get the
   * buy colour when isBuy holds and the sell colour otherwise, including rows whose B/S cell is
   * missing.
   */
  public Color getBackground(int row, int col) {
    if (UtilWorker.isOrderPending(translator, tableModel, row, statusColumnIndex)) {
      return pendingBackground;
    }
    else if (UtilWorker.isOrderRequote(translator, tableModel, row, statusColumnIndex)) {
      return requoteBackground;
    }
    else if (isBuy(row)) {
      return buyColor;
    }
    else {
      return sellColor;
    }
  }
  
  /**
   * Always returns the table's own font, so the font wrapper changes nothing for any cell.
   */
  public Font getFont(int row, int col) {
    return table.getFont();
  }

  /**
   * Chains the table's existing default renderer for the class inside a ColorRenderer and then a
   * FontRenderer, both consulting this panel; the cast assumes that default is a
   * DefaultTableCellRenderer.
   */
  private void installRenderers(JTable table, Class clAss) {
    DefaultTableCellRenderer tableCellRenderer = (DefaultTableCellRenderer) table.getDefaultRenderer(clAss);
    ColorRenderer colorRenderer = new ColorRenderer(tableCellRenderer, this);
    FontRenderer boldFontRenderer = new FontRenderer(colorRenderer, this);

    table.setDefaultRenderer(clAss, boldFontRenderer);
  }

}
