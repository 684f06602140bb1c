/*
 * Lists daily settle orders and open orders that are pending or being requoted, and lets the user
 * accept or reject a requoted price from button cells in a Swing table. init builds the full and
 * simple column sets, removing Accept/Reject when read-only and Account No. when the user is not
 * an agent. It then configures the table, starts a flashing thread and registers for order-list
 * changes, and each change calls refreshList to rebuild every row from the control manager's daily
 * lists. inputHandler acts on the row last stored by setSelectedCell: it reads that row's backing
 * order or settle, optionally asks for confirmation, sends the answer through MarketOrderWorker,
 * shows the reply and refreshes. Row colours come first from the Status text and then from the B/S
 * text, and close must be called to unregister the listeners and stop the flasher thread.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.RequestWorker.MarketOrderWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.ui.ColorConfig;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.PanelConfirmation;
import com.zalrilio.feapp.ui.PanelUserConfirmation;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.TableCell.ButtonEditor;
import com.zalrilio.feapp.ui.TableCell.ButtonRenderer;
import com.zalrilio.feapp.ui.TableCell.CellButtonProvider;
import com.zalrilio.feapp.ui.TableCell.CellColorProvider;
import com.zalrilio.feapp.ui.TableCell.CellFontProvider;
import com.zalrilio.feapp.ui.TableCell.ColorRenderer;
import com.zalrilio.feapp.ui.TableCell.FlashRenderer;
import com.zalrilio.feapp.ui.TableCell.FontRenderer;
import com.zalrilio.feapp.ui.TableCell.TableFlasher;
import com.zalrilio.feapp.ui.util.InputListener;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXOrderSettle;
import com.zalrilio.model.exception.FXFieldNotFoundException;
import com.zalrilio.model.servermodel.FXOrderSettleEx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PanelMarketOrderRequote extends JPanel
implements IFXPanel, InputListener, CellColorProvider, CellFontProvider, CellButtonProvider
{
	/**
	 * One logger is shared by every instance of this panel.
	 */
	private static Logger logger = Logger.getLogger( "Requote Order" ) ;

	/**
	 * Column names for the full mode, filled in init after the read-only and agent filtering and
	 * handed to tableConfig.
	 */
	public String[] allColumnName = null;
	public String[] simpleColumnName = null;

	/**
	 * Names of the button columns, Accept and Reject; set to null in init when the control manager
	 * is read-only.
	 */
	public String[] buttonColumnSet = null;

	private ControlManager controlManager;
	private TableConfig tableConfig = null;
	/**
	 * Re-entrancy guard for refreshList, cleared in its finally block.
	 */
	private boolean refreshing = false;
	private String description;

	/**
	 * Selected row and column, written by setSelectedCell; inputHandler reads only selectedRow.
	 */
	private int selectedRow ;
	private int selectedCol ;
	/**
	 * Model index of the Status column, recomputed in init and on every mode toggle; colour,
	 * enable and flashing checks all read the status through it.
	 */
	private int statusColumn   ;

	/**
	 * Started at the end of init and stopped by close.
	 */
	private TableFlasherThread flasherThread;

	private RS resources;

  // GUI components..........................................................
  private TableModel2DArray tableModel;
  private TableFlasher tableFlasher ;

  private JScrollPane scrollPane;
  private JPanel topPanel;
  private IFXJButton modeButton;

  private JTable table;

  // GUI elements management.................................................
  private Color requoteBackground;
  private Color requoteForeground;
  private Color pendingBackground ;
  private Color pendingForeground ;
  private Color rejectBackground ;
  private Color rejectForeground ;
  private Color timeoutBackground ;
  private Color timeoutForeground ;
  private Color buyBackground ;
  private Color buyForeground ;
  private Color sellBackground ;
  private Color sellForeground ;

  /**
   * Any exception here is logged and not rethrown; controlManager stays unset until init is
   * called.
   */
  public PanelMarketOrderRequote( RS resources )
  {
	  try
	  {
		  this.resources = resources;
		  // The "Requote" key gives this table its own column and mode configuration.
		  tableConfig = new TableConfig( "Requote" );

		  refreshing = false ;

	    // Only builds widgets and loads colours; column sets, renderers and data come later in
	    // init.
	    initComponents();


	  }
	  catch ( Exception e )
	  {
	    logger.log( Level.WARNING,"Err in constructor", e );
	  }

	}

  /**
   * Builds the table, the scroll pane and a top bar that holds the mode button, then loads the
   * colours used by getForeground and getBackground.
   */
  private void initComponents() throws Exception {

    tableModel = new TableModel2DArray();
    scrollPane = new JScrollPane();
    topPanel = new JPanel();

    // Starts with the detail icon; init replaces it to match the mode that tableConfig restores.
    modeButton = new IFXJButton( Helper.getImageIcon(getClass(),"com/zalrilio/feapp/images/general/Detail16.gif") );
    modeButton.setToolTipText( resources.t("To Detail Mode") );

    table = new JTable( tableModel );

    ( (DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer() ).setHorizontalAlignment(JLabel.CENTER);
    Helper.setTableReorderingAllowed(table, false);
    table.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    scrollPane.getViewport().add( table, null);

    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS) );
    topPanel.add(Box.createHorizontalGlue());
    topPanel.add(modeButton);
    // The mode button toggles between simple and detail column sets through
    // btnToggleMode_actionPerformed.
    modeButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        btnToggleMode_actionPerformed(e);
      }
    });

    this.setLayout( new BorderLayout() );
    this.add(topPanel, BorderLayout.NORTH);
    this.add(scrollPane, BorderLayout.CENTER);

    pendingBackground = ColorConfig.getColor( "ColorTblBgPending" );
    pendingForeground = ColorConfig.getColor( "ColorTblFgPending" );
    requoteBackground = ColorConfig.getColor( "ColorTblBgRequote" );
    requoteForeground = ColorConfig.getColor( "ColorTblFgReqoute" );
    rejectBackground = ColorConfig.getColor( "ColorTblBgReject" );
    rejectForeground = ColorConfig.getColor( "ColorTblFgReject" );
    timeoutBackground = ColorConfig.getColor( "ColorTblBgTimeout" );
    timeoutForeground = ColorConfig.getColor( "ColorTblFgTimeout" );
    buyBackground = ColorConfig.getColor( "ColorTblBgBuy" );
    buyForeground = ColorConfig.getColor( "ColorTblFgBuy" );
    sellBackground = ColorConfig.getColor( "ColorTblBgSell" );
    sellForeground = ColorConfig.getColor( "ColorTblFgSell" );
  }

//=======================================================================================
/** Refresh order request quote list from a central data model */
  private void refreshList() throws Exception
  {
    // A call that arrives while a rebuild is running returns at once and is dropped, not queued.
    if( refreshing ) return;
    refreshing = true;
    FXCurrencyPair fxCurrencyPair;

    try
    {
      /** Create a list for store FXOrderSettle for requote, this list will be store into TableModel
       * for double-clicking event handling
       */

    	
    	List settleList = UtilWorker.extractOrder(controlManager.getDailySettleList(), true, true);
    	// Both daily lists go through UtilWorker.extractOrder; the settle and order calls differ
    	// only in the last flag.
    	List orderList = UtilWorker.extractOrder(controlManager.getDailyOrderList(), true, false);
    	
      
      List rowData = new ArrayList();
      int requoteCount = 0;
      int pendingCount = 0;

    	boolean isRequotePending = false;
    	int rowCount = 0;
    	int rowIdx = 0;

    	// A null list becomes empty, so the counts are zero and both loops are skipped.
    	if (settleList==null) settleList = Collections.EMPTY_LIST;
    	if (orderList==null) orderList = Collections.EMPTY_LIST;
    	
    	// With isRequotePanelShowRejectAndDone on, the row count also takes in rejected and done
    	// items for the current server trade date. Requote buttons show only if a requote is
    	// pending. Otherwise the row count is requote plus pending, e.g. 2 + 3 gives 5 rows.
    	if (controlManager.getFunctionCtrl().getBoolean("isRequotePanelShowRejectAndDone")) { 
    		isRequotePending = (UtilWorker.getRequoteDataCount(settleList, orderList)>0);
    		rowCount = UtilWorker.getRequoteDataWithRejectAndDoneCount(settleList, orderList, controlManager.getCurrentServerTradeDateMillis());
    	}
    	else {
      	requoteCount = UtilWorker.getRequoteDataCount(settleList, orderList);
      	isRequotePending = (requoteCount>0);
      	pendingCount = UtilWorker.getPendingDataCount(settleList, orderList);
      	rowCount = requoteCount + pendingCount;
    	}
      // The array is sized before the loops run; settles then orders are written into it one after
      // the other through the shared rowIdx.
      Object rowDataArray[][] = new Object[rowCount][tableModel.getColumnCount()];

      for (int i = 0;i<settleList.size();i++)
      {
        try
        {
      		FXOrderSettle settle =  (FXOrderSettle)settleList.get(i);
      		// Items the filter rejects take no row and no rowData entry.
      		if (!isSettleRequotable(settle)) continue;

      		fxCurrencyPair = controlManager.getFXCurrencyPair( settle.getMarketCode() );

      		// Added in the same order as the rows, so that setData pairs each row with its
      		// FXOrderSettle, which inputHandler later gets back through getSelectedItem.
      		rowData.add(settle);

          // Keys are translated column names, so the same keys that tableConfig returns can pick
          // the cells out in visible-column order.
          HashMap rowDataMap = new HashMap();

          rowDataMap.put(resources.t("Account No."), settle.getClientCode() );
          // A non-positive order or ticket number is shown as N/A.
          rowDataMap.put(resources.t("Order No."), settle.getOrder() <=0 ? resources.t("N/A"):String.valueOf(settle.getOrder()) );
          rowDataMap.put(resources.t("Ticket No."), settle.getTicket() <=0 ? resources.t("N/A"):String.valueOf(settle.getTicket()) );
          rowDataMap.put(resources.t("Create Date"),Helper.getFormatDateAndTime(settle.getCreate()));
          rowDataMap.put(resources.t("Execute Date"),Helper.getFormatDateAndTime(settle.getExecute()));
          // Open order 123 at open price 1.2345 becomes "#123 1.2345", the price formatted for the
          // pair.
          rowDataMap.put(resources.t("To Settle"),"#"+String.valueOf(settle.getOpenOrder())+" "+Helper.formatDecimal(settle.getOpenPrice(), fxCurrencyPair));
          rowDataMap.put(resources.t("Type"),resources.t("Settle"));
          // For settles, side 0 reads Buy and any other value Sell.
          rowDataMap.put(resources.t("B/S"), settle.getSide() == 0 ? resources.t("Buy") : resources.t("Sell"));
          rowDataMap.put(resources.t("Size"), settle.getOrgSize());
          rowDataMap.put(resources.t("Curr."), fxCurrencyPair.toString()) ;
	        rowDataMap.put(resources.t("Price"), Helper.formatDecimal(settle.getPrice(),fxCurrencyPair));

					// Pending or rejected settles show N/A sizes; otherwise, for example, original
					// size 100000 with size 40000 shows filled 40000 and remaining 60000.
					if (FEConst.isSettleOrderPending(settle, 1) || FEConst.isSettleOrderRejected(settle)) {
          	rowDataMap.put(resources.t("Filled Size"), resources.t("N/A"));
          	rowDataMap.put(resources.t("Remain Size"), resources.t("N/A"));
          }
 					else {
 						rowDataMap.put(resources.t("Filled Size"), settle.getSize() );
 	          rowDataMap.put(resources.t("Remain Size"), settle.getOrgSize().subtract(settle.getSize()) );
 					}

 					// An accepted settle whose size differs from its original size gets "
 					// (Partially)" added to its status, e.g. 40000 of 100000.
 					if(FEConst.isSettleOrderAccepted(settle) && (settle.getSize().compareTo(settle.getOrgSize())!=0)) {
 						rowDataMap.put(resources.t("Status"),resources.t(FEConst.getOrderSettleStatusDesc(resources, settle.getOrderSettleStatusType()))+" ("+resources.t("Partially")+")");
 					} else {
 						rowDataMap.put(resources.t("Status"),resources.t(FEConst.getOrderSettleStatusDesc(resources, settle.getOrderSettleStatusType())));
 					}

          // These cells hold the button captions that the button renderer shows.
          rowDataMap.put(resources.t("Accept"),resources.t("Accept"));
          rowDataMap.put(resources.t("Reject"),resources.t("Reject"));
          // The pointer must be reset so that getNextVisibleColunmName starts again from the first
          // visible column for this row. It returns null after the last one, and a visible column
          // missing from the map gets a null cell.
          tableConfig.resetPointer();


          Object columnName = "";
          int cnt = 0;
          while(columnName != null)
          {
          	columnName = tableConfig.getNextVisibleColunmName();
          	if(columnName != null)
          	{
          		rowDataArray[rowIdx][cnt++] = rowDataMap.get(columnName);

          	}
          }
          // Advanced only when the whole row was written; a row that throws is logged and leaves
          // rowIdx where it was.
          rowIdx++;

        }
        catch (Exception  ex)
        {
          logger.log(Level.WARNING,"Err in refresh - order requote list",ex);
        }
      }


	    // Open orders go after all settles, built the same way but from FXOrder fields.
	    for (int i = 0; i < orderList.size(); i++)
	    {
	    	try
	    	{

	    		FXOrder order = (FXOrder)orderList.get(i);
	    		if (!isOrderRequotable(order)) continue;

	    		fxCurrencyPair = controlManager.getFXCurrencyPair( order.getMarketCode() );

          rowData.add(order);

	    		HashMap rowDataMap = new HashMap();

	    		rowDataMap.put(resources.t("Account No."), order.getClientCode() );
	    		rowDataMap.put(resources.t("Order No."), order.getOrder() <=0 ? resources.t("N/A"):String.valueOf(order.getOrder()) );
	    		rowDataMap.put(resources.t("Ticket No."), order.getTicket() <=0 ? resources.t("N/A"):String.valueOf(order.getTicket()) );
	    		rowDataMap.put(resources.t("Create Date"),Helper.getFormatDateAndTime(order.getCreate()));
	    		// For open orders the Execute Date column shows getOutstanding.
	    		rowDataMap.put(resources.t("Execute Date"),Helper.getFormatDateAndTime(order.getOutstanding()));
	    		// Open orders have nothing to settle, so To Settle is N/A and Type is Open.
	    		rowDataMap.put(resources.t("To Settle"),resources.t("N/A"));
	    		rowDataMap.put(resources.t("Type"),resources.t("Open"));
	    		// For orders, side 1 reads Sell and any other value Buy, the reverse test of the
	    		// settle loop with the same result for 0 and 1.
	    		rowDataMap.put(resources.t("B/S"), order.getSide() == 1 ? resources.t("Sell") : resources.t("Buy"));
	    		rowDataMap.put(resources.t("Size"), order.getOrgSize());
	    		rowDataMap.put(resources.t("Curr."), fxCurrencyPair.toString()) ;
	    		rowDataMap.put(resources.t("Price"), Helper.formatDecimal(order.getPrice(),fxCurrencyPair));

	    		if (FEConst.isOpenOrderPending(order, 1) || FEConst.isOpenOrderRejected(order)) {
	    			rowDataMap.put(resources.t("Filled Size"), resources.t("N/A"));
	    			rowDataMap.put(resources.t("Remain Size"), resources.t("N/A"));
	    		}
	    		else {
	    			rowDataMap.put(resources.t("Filled Size"), order.getSize());
	    			rowDataMap.put(resources.t("Remain Size"), order.getOrgSize().subtract(order.getSize()));
	    		}

 					// The status text comes from getOrderStatusDescInRequote, and a partly filled
 					// accepted order gets " (Partially)" added.
 					if(FEConst.isOpenOrderAccepted(order) && (order.getSize().compareTo(order.getOrgSize())!=0)) {
 						rowDataMap.put(resources.t("Status"),FEConst.getOrderStatusDescInRequote(resources,order.getOrderStatusType())+" ("+resources.t("Partially")+")");
 					} else {
 						rowDataMap.put(resources.t("Status"),FEConst.getOrderStatusDescInRequote(resources,order.getOrderStatusType()));
 					}

	    		rowDataMap.put(resources.t("Accept"),resources.t("Accept"));
	    		rowDataMap.put(resources.t("Reject"),resources.t("Reject"));
	    		tableConfig.resetPointer();

	    		Object columnName = "";
	    		int cnt = 0;
	    		while(columnName != null)
	    		{
	    			columnName = tableConfig.getNextVisibleColunmName();
	    			if(columnName != null)
	    			{
	    				rowDataArray[rowIdx][cnt++] = rowDataMap.get(columnName);

	    			}
	    		}
	    		rowIdx++;

	    	}
	    	catch (Exception ex)
	    	{
	    		logger.log(Level.WARNING,"Err in refresh - refresh liquidation list",ex);
	    	}

	    }

        tableModel.getRowCount();
        // Replaces both the cell array and the backing items in one call, so rows and items stay
        // paired.
        tableModel.setData(rowDataArray, rowData) ;

        // The Accept and Reject columns are shown only while at least one requote is pending, and
        // hidden otherwise.
        if (isRequotePending) {
        	Helper.showColumn(table, tableModel, resources.t("Accept"));
        	Helper.showColumn(table, tableModel, resources.t("Reject"));
        }
        else {
        	Helper.hideColumn(table, tableModel, resources.t("Accept"));
        	Helper.hideColumn(table, tableModel, resources.t("Reject"));
        }

      Helper.setTableAutoResize(tableModel, 3, 500) ;

      }
      catch (Exception e) {
      logger.log(Level.WARNING,"Err in refresh",e);
        }
    finally
    {
      refreshing = false;
    }
  }

  /**
   * In reject-and-done mode a settle needs type 2. It is then kept if pending, or if it was
   * created on the current server trade date and its nSourceType is not 5; a missing nSourceType
   * column keeps it. In the other mode only pending settles are kept.
   */
  private boolean isSettleRequotable(FXOrderSettle settle) {
  	if (controlManager.getFunctionCtrl().getBoolean("isRequotePanelShowRejectAndDone")) {
  		if (settle.getOrderSettleType()!=2) return false;
  		if (FEConst.isSettleOrderPending(settle, 1)) return true;

      // Exact millisecond equality, so createTrade must hold the same trade-date instant that the
      // control manager reports.
      if (settle.getCreateTrade().getTime()==controlManager.getCurrentServerTradeDateMillis()) {
      	try {
      		// The cast needs an FXOrderSettleEx; any other type throws ClassCastException, which
      		// is not caught here and skips the row in refreshList.
      		if(!((FXOrderSettleEx)settle).getFXRowSet().containsColumn("nSourceType"))
      			return true;
        	int nSourceType = ((FXOrderSettleEx)settle).getFXRowSet().getInt("nSourceType");

        	return (nSourceType!=5);
      	} catch (FXFieldNotFoundException ex) {
      		logger.log(Level.WARNING, "Cannot find nSourceType in dailySettleList");
      		return true;
      	}
      }
  	}
  	else {
    	if (FEConst.isSettleOrderPending(settle, 1)) return true;
  	}
  	return false;
  }

  /**
   * Same rule as for settles but without the nSourceType check: type 2 orders that are pending or
   * were created on the current server trade date.
   */
  private boolean isOrderRequotable(FXOrder order) {
  	if (controlManager.getFunctionCtrl().getBoolean("isRequotePanelShowRejectAndDone")) {
  		if (order.getOrderType()!=2) return false;
  		if (FEConst.isOpenOrderPending(order, 1)) return true;

      if (order.getCreateTrade().getTime()==controlManager.getCurrentServerTradeDateMillis()) {
      	return true;
      }
  	}
  	else {
    	if (FEConst.isOpenOrderPending(order, 1)) return true;
  	}
  	return false;
  }


  /**
   * Always reads the B/S cell, whatever the value, and compares it with the translated value; a
   * negative row, a null cell or any exception gives false.
   */
  private boolean isColumnValueEqual(int rowIdx, String value)
  {
  
    int index = table.getColumnModel().getColumnIndex(resources.t("B/S"));
    try
    {
    	if(index < 0 || rowIdx <0)
    	return false;
    	Object val = tableModel.getValueAt(rowIdx, index);
    	if(val.equals(resources.t(value)))
    	return true;
    	else
    	return false;
    	
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  private boolean isBuy(int rowIdx)
  {
    return isColumnValueEqual(rowIdx, "Buy");
  }

  private boolean isSell(int rowIdx)
  {
    return isColumnValueEqual(rowIdx, "Sell");
  }

  /**
   * Mode 2 switches to mode 1 and mode 1 to mode 2, with the icon and tooltip naming the mode the
   * next click reaches; any other mode value is left alone. The rows are then rebuilt so that they
   * match the new visible column set.
   */
  public void btnToggleMode_actionPerformed(ActionEvent e)
  {
    if( tableConfig.getTableMode()== 2 )
    {
    	tableConfig.setTableMode(1);
      modeButton.setIcon(Helper.getImageIcon(getClass(),"com/zalrilio/feapp/images/general/Detail16.gif"));
      modeButton.setToolTipText(resources.t("To Detail Mode"));
    }

    else if( tableConfig.getTableMode() == 1 )
    {
    	tableConfig.setTableMode(2);
      modeButton.setIcon(Helper.getImageIcon(getClass(),"com/zalrilio/feapp/images/general/Simple16.gif"));
      modeButton.setToolTipText(resources.t("To Simple Mode"));
    }

    // Recomputed because Status sits at a different place in the two sets: 16th in the full list
    // and 12th in the simple one when Accept, Reject and Account No. are all kept.
    statusColumn   = Helper.getColumnIndex(tableModel, resources.t("Status"));

    try
    {
      refreshList();
    }
    catch( Exception e2 )
    {
      logger.log(Level.WARNING,"Err in btnToggleMode_actionPerformed - refresh", e);
    }
    Helper.setTableAutoResize(tableModel, 3, 500) ;
  }

// =======================================================================
//	interface InputListener
// =======================================================================
  private boolean isRequoteAvailable( int row, int column )
  {
	  try
	  {
	    String status = (String)tableModel.getValueAt(row, column);

	    if (!FEConst.isOrderPending(status, 3, resources))
	    {
	      return false;
	    }
	    else
	    {
	      return true;
	    }
	  }
	  catch( Exception e )
	  {
	    logger.log(Level.WARNING,"Err in isRequoteAvailable", e);
	    return false;
	  }
	}


  /**
   * Handles an Accept or Reject click on the selected row: checks that a requote is still open,
   * reads the backing item, confirms if set up to, sends the reply, shows the result and reloads
   * the lists.
   */
  public void inputHandler( ActionEvent e )
  {

  // Re-checks the row status, since it may have changed after the button was drawn.
  if ( !isRequoteAvailable( selectedRow, statusColumn ) ) return ;


	int settleID        = 0 ;
	int ticketNo        = 0 ;
	int marketCode        = 0 ;
	long orderID        = 0L ;
    BigDecimal size      = BigDecimal.ZERO ;
	int    buySell       = 0 ;
	String accountNo     = "" ;
	BigDecimal prevPrice = null ;
	BigDecimal newPrice  = null ;
	Color rowColor       = null ;
	int bestFilled       = 0 ;
	int result           = -1 ;
    FXCurrencyPair fxCurrencyPair ;

    // The backing object stored by refreshList for this row; it decides whether the open-order or
    // the settle branch runs.
    Object item = tableModel.getSelectedItem( selectedRow );
    MarketOrderWorker marketOrderWorker = new MarketOrderWorker(controlManager);
    ArrayList[] rowDataList = null;

    if (item instanceof FXOrder)
    {
      FXOrder order = (FXOrder)item;
      // A settleID of 0 marks an open order; the result table later uses it to label the Type
      // column.
      settleID     = 0 ;
      ticketNo     = order.getTicket();
      marketCode   = order.getMarketCode();
      orderID      = order.getID();
      // Uses the filled size, not the original size.
      size         = order.getSize();
      // buySell is non-zero for a buy
      if( order.getSide() == 1 )
      {
        buySell = 0 ;
      }
      else
      {
        buySell = 1 ;
      }
      accountNo  = order.getClientCode();
      prevPrice  =  order.getPreRequotePrice();
      newPrice   =  order.getPrice() ;

    }
    else if (item instanceof FXOrderSettle)
    {
      FXOrderSettle settle = (FXOrderSettle)item;
      // Settle items carry their own settle ID, which is sent along with the order ID in the
      // requote call.
      settleID      = settle.getSettleID();
      ticketNo      = settle.getTicket();
      marketCode    = settle.getMarketCode();
      orderID       = settle.getID();
      size          = settle.getSize();

      // Same mapping as for orders: side 1 gives buySell 0, shown as Sell.
      if( settle.getSide() == 1 )
      {
        buySell = 0 ;
        }
      else
      {
        buySell = 1 ;
        }
        accountNo  = settle.getClientCode();
        prevPrice  =  settle.getPreRequotePrice();
        newPrice   =  settle.getPrice();

    }
    // If the item was neither type, marketCode is still 0 when this lookup runs.
    fxCurrencyPair = controlManager.getFXCurrencyPair( marketCode );
    boolean isAccept = false;

    // The translated Accept caption means accept; any other command, including Reject, is sent as
    // a reject.
    if (e.getActionCommand().equals(resources.t("Accept")))
    {
      isAccept = true;
    }
    else
    {
      isAccept = false;
    }

    // The confirmation dialog appears only when the applet's confirm setting is 1; with any other
    // value the request is sent at once.
    if( controlManager.getApplet().getConfirmButtonShowing() == 1 )
    {
      // Show confirmation panel.
    	PanelUserConfirmation confirm = new PanelUserConfirmation(resources);
			confirm.append(resources.t("Account No."), accountNo);
			confirm.append(resources.t("Ticket No."), String.valueOf(ticketNo));
			confirm.append(resources.t("B/S"), buySell != 0 ? resources.t("Buy") : resources.t("Sell"));
			confirm.append(resources.t("Size"), String.valueOf(size));
			confirm.append(resources.t("Curr."), fxCurrencyPair.toString());
			confirm.append(resources.t("Price"), Helper.formatDecimal(newPrice, fxCurrencyPair).toString());
			confirm.append(resources.t("Action"), isAccept ? resources.t("Accept") : resources.t("Reject"));

			confirm.init();	// Must init. in the last step.
			// isOK is read right after setVisible returns, so only a confirmed dialog lets the
			// request go on.
			Helper.createDialog(resources.t("Requote"), confirm, Helper.findParentFrame(this)).setVisible(true);

			if (!confirm.isOK())
				return; // User cancel.


    }



    try
    {
      // result keeps -1 if a non-connection exception occurs, and that value is still turned into
      // a reply message below.
      result = marketOrderWorker.requoteMarketOrder(controlManager.getSessionID(), controlManager.isAgent(),orderID, settleID, accountNo, controlManager.getBranchCode(), isAccept);
    }
    catch (FXConnectionException fce) {
      logger.log(Level.WARNING,"FXConnectionException in inputHandler - marketOrderWorker.requoteMarketOrder",e);
      // A lost connection shows its own popup and returns before the result dialog and the list
      // refresh.
      Helper.popupLostAppServerMessage(this, resources);
      return;
    }
    catch (Exception fxe)
    {
      logger.log(Level.WARNING,"Exception in inputHandler - marketOrderWorker.requoteMarketOrder",e);
    }
    try
    {
      // Row 0 holds the headers and row 1 the values, position for position.
      rowDataList = new ArrayList[2];
      for( int i = 0; i < 2; i++ )
      {
        rowDataList[i] = new ArrayList();
      }
      rowDataList[0].add( resources.t("Ticket No."));
      rowDataList[0].add( resources.t("Type"));
      rowDataList[0].add( resources.t("B/S"));
      rowDataList[0].add( resources.t("Size")) ;
      rowDataList[0].add( resources.t("Curr.")) ;
      rowDataList[0].add( resources.t("Price")) ;
      rowDataList[0].add( resources.t("Prev") );
      rowDataList[0].add( resources.t("Request") );
      rowDataList[0].add( resources.t("Reply") );

      rowDataList[1].add( new Integer(ticketNo) ) ;
      rowDataList[1].add( settleID == 0 ? resources.t("Open") : resources.t("Settle")) ;
      rowDataList[1].add( buySell != 0 ? resources.t("Buy") : resources.t("Sell") ) ;
      rowDataList[1].add( size ) ;
      rowDataList[1].add( fxCurrencyPair.toString() ) ;
      // Price shows the new requoted price and Prev the price before the requote.
      rowDataList[1].add( Helper.formatDecimal( newPrice, fxCurrencyPair ).toString()) ;
      rowDataList[1].add( Helper.formatDecimal( prevPrice, fxCurrencyPair).toString() ) ;
      rowDataList[1].add( isAccept ? resources.t("Accept") : resources.t("Reject") ) ;
      // Turns the server's result code into the Reply text.
      rowDataList[1].add( StatusMessageConst.getRequoteMarketOrder(resources, result) );
    }
    catch(Exception e2)
    {
    	logger.log(Level.WARNING,"Err in inputHandler - build confirmation", e2);
    }

    // The result dialog is shown even if building rowDataList failed above.
    PanelConfirmation confirm = new PanelConfirmation(resources) ;
    String title = resources.t("Requote Confirmation") ;
    confirm.init( null, null, rowDataList, title, null );
    Helper.dialogPopup(title, confirm, Helper.findParentFrame(this));

    try
    {
      // The settle, EFP and order lists are reloaded before this panel rebuilds, so refreshList
      // reads fresh data.
      controlManager.refreshDailySettleList();
      controlManager.refreshDailyEFPList();
      controlManager.refreshDailyOrderList();
      refreshList();
    }
      catch(Exception e3)
      {
        logger.log(Level.WARNING,"Err in inputHandler - refresh; refresh order list", e3);
      }
  }


  // =======================================================================
  //      interface IFXPanel
  // =======================================================================

	public void init(ControlManager controlManager)
	{
		// Must run before any refresh: refreshList, the requotable checks and inputHandler all use
		// controlManager.
		this.controlManager = controlManager;

		// Full-mode columns in display order; names are translated here so that they match the
		// keys that refreshList puts in its row maps.
		ArrayList allColumnList = new ArrayList();

	    allColumnList.add(resources.t("Accept"));
	    allColumnList.add(resources.t("Reject"));
	    allColumnList.add(resources.t("Account No."));
	    allColumnList.add(resources.t("Order No."));
	    allColumnList.add(resources.t("Ticket No."));
	    allColumnList.add(resources.t("Create Date"));
	    allColumnList.add(resources.t("Execute Date"));
	    allColumnList.add(resources.t("Curr."));
	    allColumnList.add(resources.t("B/S"));
	    allColumnList.add(resources.t("Size"));
	    allColumnList.add(resources.t("Price"));
		allColumnList.add(resources.t("Filled Size"));
	    allColumnList.add(resources.t("Remain Size"));
	    allColumnList.add(resources.t("To Settle"));
	    allColumnList.add(resources.t("Type"));
	    allColumnList.add(resources.t("Status"));

	    ArrayList simpleColumnList = new ArrayList();

	    simpleColumnList.add(resources.t("Accept"));
	    simpleColumnList.add(resources.t("Reject"));
	    simpleColumnList.add(resources.t("Account No."));
	    simpleColumnList.add(resources.t("Curr."));
	    simpleColumnList.add(resources.t("B/S"));
	    simpleColumnList.add(resources.t("Size"));
	    simpleColumnList.add(resources.t("Price"));
		simpleColumnList.add(resources.t("Filled Size"));
	    simpleColumnList.add(resources.t("Remain Size"));
	    simpleColumnList.add(resources.t("To Settle"));
	    simpleColumnList.add(resources.t("Type"));
	    simpleColumnList.add(resources.t("Status"));

		// The button columns must use the same translated names as the column lists so that
		// tableConfig can find them.
		buttonColumnSet = new String[]{resources.t("Accept"), resources.t("Reject")};

	    //READ  ONLY
	    if (controlManager.isReadOnly()) {
	    	// A read-only user gets no Accept/Reject columns and no button columns.
	    	allColumnList.remove(resources.t("Accept"));
	    	allColumnList.remove(resources.t("Reject"));

	    	simpleColumnList.remove(resources.t("Accept"));
	    	simpleColumnList.remove(resources.t("Reject"));

			buttonColumnSet = null;
	    }
	    //CUSTOMER
		if (!controlManager.isAgent()) {
			// A non-agent user sees only their own account, so the Account No. column is removed.
			allColumnList.remove(resources.t("Account No."));

			simpleColumnList.remove(resources.t("Account No."));
		}

		allColumnName = new String[allColumnList.size()];
		for(int i = 0 ; i < allColumnList.size(); i++){
			allColumnName[i] = allColumnList.get(i).toString();
	    }

	    simpleColumnName = new String[simpleColumnList.size()];
	    for(int i = 0 ; i < simpleColumnList.size(); i++){
	    	simpleColumnName[i] = simpleColumnList.get(i).toString();
	    }

		// tableConfig must be set up before the Status lookup, the renderers and the first
		// refresh, all of which depend on its columns.
		tableConfig.init( allColumnName, simpleColumnName, buttonColumnSet, tableModel);

		// Matches the mode button to the mode tableConfig restored: mode 2 shows the simple icon,
		// any other the detail icon.
		if (tableConfig.getTableMode() == 2) {
			modeButton.setIcon(Helper.getImageIcon(getClass(),"com/zalrilio/feapp/images/general/Simple16.gif" ));
      		modeButton.setToolTipText(resources.t("To Simple Mode"));
		}
		else {
	      modeButton.setIcon(Helper.getImageIcon(getClass(),"com/zalrilio/feapp/images/general/Detail16.gif"));
	      modeButton.setToolTipText(resources.t("To Detail Mode"));
		}

		tableModel.addMouseListenerToHeaderInTable(table);
		statusColumn = Helper.getColumnIndex(tableModel, resources.t("Status"));
		tableFlasher = new TableFlasher( table , 1,
	                                        300 );
		// The thread walks the rows about every 1.5 seconds and flashes those with an open
		// requote.
		flasherThread = new TableFlasherThread(tableFlasher);
		flasherThread.start();

		// Each renderer chain is made for String and Number cells, so both kinds get colour, font,
		// flash and button drawing.
		setupRenderers(table, String.class);
		setupRenderers(table, Number.class);

		setupEditors(table, String.class);
		setupEditors(table, Number.class);

		try
		{
			refreshList();
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING,"Err in init - refresh",ex);
		}

		// Both registrations are undone in close.
		controlManager.addOrderListListener(this);
	    controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
	    Helper.setTableAutoResize(tableModel, 3, 500) ;


	}

	public void close() throws Throwable
	{
		// Unregisters first so that no further refresh comes in, then stops the flasher thread.
		controlManager.removeOrderListListener(this);
	    controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
	    if (flasherThread!=null) {
	    	flasherThread.setStopped(true);
	    	// The interrupt cuts the thread's sleep short so that it sees the stopped flag without
	    	// waiting the full pause.
	    	flasherThread.interrupt();
	    }
		super.finalize();
	}


	/**
	 * Called on order-list changes; a change that arrives during a running refresh is dropped by
	 * the refreshing guard.
	 */
	public void onOrderListChange(){


			try
		    {
		      refreshList();
		    }
		    catch( Exception e )
		    {
		      logger.log(Level.WARNING,"Err in onOrderListChange - refresh",e);
		    }

	}

	public String getPanelName(){
		return "Requote";
	}


	/**
	 * Position and size are stored under the given key by the internal frame manager.
	 */
	public void saveLayout(String key, UserConfigHandler userConfigHandler) throws Exception{
		controlManager.getApplet().getInternalFrameManager().savePositionAndSize(key, this, userConfigHandler);
	}

	public void initLayout(UserConfigHandler userConfigHandler, String key){

	}

	public void setDescription(String description){
		this.description = description;
	}

	public String getDescription(){
		return description;
	}

	public ArrayList getSettingConfigList() {
		return null;
	}

	public void onDesktopFront(Object event)
	{
		return;
	}

	/**
	 * The column is ignored: every button cell in a row is enabled exactly when that row has an
	 * open requote.
	 */
	public boolean isEnable(int rowIdx, int colIdx)
	{

		boolean isEnable = isRequoteAvailable( rowIdx, statusColumn );

		return isEnable;
	}



	/**
	 * Scans the button column indexes from tableConfig from last to first; with no button columns,
	 * as in read-only mode, the result is false.
	 */
	public boolean isButton(int row, int col) {
	    int[] colset = tableConfig.getButtonColumn() ;

	    if( colset != null ) {

	        int i = colset.length;

	        while( i-- > 0 ) {
	          if( colset[i] == col ) return true ;
	        }
	    }

	    return false;
	}


	public ImageIcon getImageIcon(int rowIdx, int colIdx)
	{
		return null;
	}

	public String getToolTips(int rowIdx, int colIdx)
	{
		return null;
	}

	public void setSelectedCell( int row, int col )
	{
		selectedCol = col ;
		selectedRow = row ;
	}

	public int getSelectedRow()
	{
		return selectedRow;
	}

	public int getSelectedCol()
	{
		return selectedCol ;
	}

	/**
	 * Status comes first (pending, then requote, reject, timeout), then the B/S text; a row that
	 * matches none of these is drawn in black.
	 */
	public Color getForeground(int rowIdx, int colIdx)
	{


		if (UtilWorker.isOrderPending(resources, tableModel,rowIdx, statusColumn)) {
			return pendingForeground;
		}
		else if (UtilWorker.isOrderRequote(resources, tableModel,rowIdx, statusColumn)) {
			return requoteForeground;
		}
		else if (UtilWorker.isOrderReject(resources, tableModel,rowIdx, statusColumn)) {
			return rejectForeground;
		}
		else if (UtilWorker.isOrderTimeout(resources, tableModel,rowIdx, statusColumn)) {
			return timeoutForeground;
		}
		else if( isBuy( rowIdx )) {
			return buyForeground;
		} else if( isSell(rowIdx)) {
      		return sellForeground;
		}
		else {
			return Color.BLACK;
		}
	}

	/**
	 * Same order of checks as getForeground, with gray as the fallback.
	 */
	public Color getBackground(int rowIdx, int colIdx)
	{
		if (UtilWorker.isOrderPending(resources, tableModel,rowIdx, statusColumn)) {
			return pendingBackground;
		}
		else if (UtilWorker.isOrderRequote(resources, tableModel,rowIdx, statusColumn)) {
			return requoteBackground;
		}
		else if (UtilWorker.isOrderReject(resources, tableModel,rowIdx, statusColumn)) {
			return rejectBackground;
		}
		else if (UtilWorker.isOrderTimeout(resources, tableModel,rowIdx, statusColumn)) {
			return timeoutBackground;
		}
		else if( isBuy( rowIdx )) {
			return buyBackground;
		} else if( isSell(rowIdx)) {
      		return sellBackground;
		}
		else {
			return Color.GRAY;
		}
	}

	/**
	 * Button columns use a bold copy of the table font, and all other columns use the table font.
	 */
	public Font getFont(int rowIdx, int colIdx)
	{
		if (isButton(rowIdx, colIdx)) {
			Font oldFont = table.getFont();
			return new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
		} else {
			return table.getFont();
		}
	}

	/**
	 * Wraps the default renderer in colour, font, flash and button layers, with the button layer
	 * outermost. The cast requires that the table's default renderer for cls is a
	 * DefaultTableCellRenderer.
	 */
	private void setupRenderers(JTable table, Class cls)
	{
		DefaultTableCellRenderer r = (DefaultTableCellRenderer)table.getDefaultRenderer(cls);
		
		ColorRenderer cr = new ColorRenderer(r, this);
		FontRenderer fr = new FontRenderer(cr, this);
		FlashRenderer flashr = new FlashRenderer(fr, tableFlasher);
		table.setDefaultRenderer(cls, new ButtonRenderer(flashr,this, resources));
	}

	private void setupEditors(JTable table, Class cls) {
	    // One ButtonEditor is made per call, and this panel acts as both of its providers.
	    table.setDefaultEditor(cls, new ButtonEditor(new JCheckBox(), this, this));
	}

	/**
	 * Background loop that flashes every row with an open requote, from the last row to the first.
	 */
	final class TableFlasherThread  extends Thread{
		TableFlasher flasher;
		/**
		 * Checked once per pass, so a stop takes effect after the current pass and its sleep, or
		 * sooner through interrupt.
		 */
		private boolean stopped = false;

		public TableFlasherThread(TableFlasher flasher) {
			this.flasher = flasher;
		}

		public final void setStopped(boolean stopped) {
			this.stopped = stopped;
		}

		public final void run(){
			int rows;
			while (!stopped) {
				try {
					rows = tableModel.getRowCount();
					while (rows-->0) {
						if(isRequoteAvailable(rows,statusColumn))
							flasher.flashRow(rows);
					}
					try {
						// An interrupt only ends the pause early; the loop then checks the stopped
						// flag again.
						sleep(1500);
					} catch (InterruptedException ex) {
						//nothing
					}
				} catch (Exception e) {
					// Any other error is logged and the loop goes on to its next pass.
					logger.log(Level.WARNING,"Err in TableFalsherThread.run", e);
				}
			}
		}
	}

}
