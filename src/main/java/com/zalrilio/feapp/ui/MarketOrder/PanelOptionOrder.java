/*
 * Builds a Swing panel that lists option orders in one of four views, chosen by the panel type
 * string given at construction: outstanding, settled, trading log or requote. init builds the
 * column header lists and trims them by agent flag and panel type. It hands them to the
 * TableConfig, does a first refresh and registers for order-list callbacks. Every later
 * onOrderListChange or detail-mode toggle rebuilds the whole table: each refresh turns orders or
 * settlements into a header-to-value map per row, then copies values into a 2D array in
 * TableConfig's visible-column order. The panel is also the provider for every cell's colour,
 * font, alignment, icon and button, and the Outstanding view's button cell opens an advanced
 * option view frame.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.FXPanelException;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.ui.ColorConfig;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.IFXJTable;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.TableCell.AlignmentRenderer;
import com.zalrilio.feapp.ui.TableCell.ButtonEditor;
import com.zalrilio.feapp.ui.TableCell.ButtonRenderer;
import com.zalrilio.feapp.ui.TableCell.CellAlignmentProvider;
import com.zalrilio.feapp.ui.TableCell.CellButtonProvider;
import com.zalrilio.feapp.ui.TableCell.CellColorProvider;
import com.zalrilio.feapp.ui.TableCell.CellFontProvider;
import com.zalrilio.feapp.ui.TableCell.CellIconProvider;
import com.zalrilio.feapp.ui.TableCell.ColorRenderer;
import com.zalrilio.feapp.ui.TableCell.FontRenderer;
import com.zalrilio.feapp.ui.TableCell.IconRenderer;
import com.zalrilio.feapp.ui.util.InputListener;
import com.zalrilio.feapp.ui.util.InternalFrameLayout;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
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
import com.zalrilio.model.exception.FXFieldNotFoundException;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.model.servermodel.FXOrderEx;
import com.zalrilio.model.servermodel.FXOrderSettleEx;

import java.awt.BorderLayout;
import java.awt.Color;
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

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * The renderer chain and button editor call back into this object for each cell they draw, so the
 * provider methods below read row state straight from tableModel rather than from the order lists.
 */
public class PanelOptionOrder extends JPanel implements IFXPanel, CellIconProvider,
		CellColorProvider, CellFontProvider, CellButtonProvider,InputListener,CellAlignmentProvider 
{
	private static Logger LOG = Logger.getLogger("Option Order Panel");
    private ControlManager controlManager;
	private RS resources;
	private JScrollPane scrollPane;
	private TableModel2DArray tableModel;

	private TableConfig tableConfig;
	private JTable table;
	private IFXJButton detailButton;
	private String description;
	private String[] columnTitles;
	/**
	 * Translated simple-mode header names; built in init, trimmed by remove calls that match on
	 * translated text, then copied in order into columnTitles.
	 */
	ArrayList columnHeaders;
	private String[] detailColumnTitles;
	/**
	 * Translated detail-mode header names, trimmed the same way and copied into
	 * detailColumnTitles.
	 */
	ArrayList detailColumnHeaders;
	/**
	 * Stored by setSelectedCell and read back by inputHandler to pick the order; -1 means no cell
	 * has been recorded yet.
	 */
	private int selectedCol = -1;
	private int selectedRow = -1;
	private String panelType;
	/**
	 * Re-entry guard used only by refreshTradingLog and refreshRequote; their finally blocks clear
	 * it, so an exception during a refresh does not block later refreshes.
	 */
	private boolean refreshing = false;

	/**
	 * All colour pairs are loaded from ColorConfig in init and stay null until then; getForeground
	 * and getBackground return them per row.
	 */
	private Color requoteBg, requoteFg;
	private Color pendingBg,pendingFg;
	private Color rejectBg, rejectFg;
	private Color timeoutBg, timeoutFg;
	private Color buyBg,buyFg;
	private Color sellBg, sellFg;
	/**
	 * Read from the function control in init before the headers are built; when false the Execute
	 * Type header is never added, and the trading log rows skip that map entry.
	 */
	private boolean showExecuteType=true; 
	/**
	 * Size of the outstanding list after the previous refreshOutstanding; list positions from this
	 * count upward are treated as new orders.
	 */
	private int advancedViewCount = 0;
	/**
	 * Stays true until the first onOrderListChange in the Outstanding view has finished its
	 * refresh.
	 */
	private boolean firstRefresh = true;
	
	/**
	 * Only builds the widgets; columns, colours, renderers and data stay unset until init supplies
	 * the ControlManager. panelType must match one of the four exact strings tested in init, or no
	 * columns are trimmed and no refresh runs.
	 */
	public PanelOptionOrder(RS resources, String panelType)
	{
		this.resources = resources;
		this.panelType = panelType;
		buildUi();
	}


	private void buildUi()
	{
		tableModel = new TableModel2DArray();
		scrollPane = new JScrollPane();
        // The anonymous table subclass pushes the new model data into any active button editor
        // after each model change, because every refresh replaces the whole data array while a
        // button cell may still be in edit.
        table = new IFXJTable(tableModel){
   		 public final void tableChanged(TableModelEvent e){
        	 super.tableChanged(e);
             if ( isEditing() ) {
        			for (int i = 0 ; i < this.getColumnCount(); i++){
        				// Row 0 is passed only to reach the editor installed for column i; the
        				// loop touches every column whose editor is a ButtonEditor.
        				TableCellEditor t = this.getCellEditor(0, i);
        				TableModel m = this.getModel();
        				if ( t instanceof ButtonEditor && m instanceof TableModel2DArray){
        					ButtonEditor b = (ButtonEditor)t;
        					b.updateEditorButtonValue((TableModel2DArray)m);
        				}
        			}

             }
   		 }
        };
        
		// tableConfig owns the simple/detail mode and the ordered list of visible column names
		// that every refresh walks when filling a row.
		tableConfig = new TableConfig("Option Order");
		// Centres the header text; the cast relies on the header's default renderer being a
		// DefaultTableCellRenderer.
		DefaultTableCellRenderer r = (DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer();
		r.setHorizontalAlignment(SwingConstants.CENTER);
		
		// The button starts with the detail icon and the "To Detail Mode" tip; toggleDetailMode
		// swaps icon and tip each time the mode flips.
		detailButton = new IFXJButton(Helper.getImageIcon(getClass() ,"com/zalrilio/feapp/images/general/Detail16.gif"));
		detailButton.setToolTipText(resources.t("To Detail Mode"));
		detailButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				toggleDetailMode(e);
			}
		});

		this.setLayout(new BorderLayout());
		scrollPane.getViewport().add(table, null);

		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(detailButton, BorderLayout.EAST);

		this.add(northPanel, BorderLayout.NORTH);
		this.add(scrollPane, BorderLayout.CENTER);
		Helper.setTableAutoResize(tableModel, 3, 500);
	}

	/**
	 * Flips tableConfig between modes 1 and 2, then rebuilds the table through the refresh that
	 * matches panelType, because each refresh fills cells in the current mode's column order. A
	 * mode other than 1 or 2 leaves icon and mode unchanged, but the refresh still runs.
	 */
	private void toggleDetailMode(ActionEvent e)
	{
		// table mode 2 is the detail mode, 1 the simple mode
		if( tableConfig.getTableMode()==2)
		{

			tableConfig.setTableMode(1);
			detailButton.setIcon(Helper.getImageIcon(getClass() ,"com/zalrilio/feapp/images/general/Detail16.gif"));
			detailButton.setToolTipText(resources.t("To Detail Mode"));
		}
		else if( tableConfig.getTableMode()==1)
		{

			tableConfig.setTableMode(2);
			detailButton.setIcon(Helper.getImageIcon(getClass() ,"com/zalrilio/feapp/images/general/Simple16.gif"));
			detailButton.setToolTipText(resources.t("To Simple Mode"));
		}
		if  (panelType.equals("Outstanding Option"))
			refreshOutstanding();
		else if  (panelType.equals("Settled Option"))
			refreshSettled();
		else if  (panelType.equals("Trading Log Option"))
			refreshTradingLog();
		else if (panelType.equals("Requote Option"))
			refreshRequote();
	}
	
	/**
	 * Must run once after construction and before any refresh: each refresh needs controlManager,
	 * the column lists handed to tableConfig here, and the installed renderer chain. The steps run
	 * in order: flags, renderers, colours, headers, tableConfig.init, first refresh, listener
	 * registration.
	 */
	public void init(ControlManager controlManager)
	{
		this.controlManager = controlManager;
		
		
		// Read before the headers are built, since the simple header list depends on it.
		showExecuteType=controlManager.getFunctionCtrl().getBoolean("showExecuteType");
		// Renderers and editors are installed for both String and Number, so cells whose column
		// class resolves to either one pass through the provider chain.
		installRenderers(table, String.class);
		installRenderers(table, Number.class);	
		installEditors(table, String.class);
		installEditors(table, Number.class);
		
		pendingBg = ColorConfig.getColor("ColorTblBgPending");
		pendingFg = ColorConfig.getColor("ColorTblFgPending");
		requoteBg = ColorConfig.getColor("ColorTblBgRequote");
		requoteFg = ColorConfig.getColor("ColorTblFgReqoute");
		rejectBg = ColorConfig.getColor("ColorTblBgReject");
		rejectFg = ColorConfig.getColor("ColorTblFgReject");
		timeoutBg = ColorConfig.getColor("ColorTblBgTimeout");
		timeoutFg = ColorConfig.getColor("ColorTblFgTimeout");
		buyBg = ColorConfig.getColor("ColorTblBgBuy");
		buyFg = ColorConfig.getColor("ColorTblFgBuy");
		sellBg = ColorConfig.getColor("ColorTblBgSell");
		sellFg = ColorConfig.getColor("ColorTblFgSell");
		
		// Full simple-mode header list in display order. The removes below match entries by
		// translated text; ArrayList.remove simply returns false for a header that is absent, such
		// as Execute Type when showExecuteType is false.
		columnHeaders = new ArrayList();
		columnHeaders.add( resources.t("Progress"));
        columnHeaders.add( resources.t("Account No."));
        columnHeaders.add( resources.t("Order No."));
        columnHeaders.add( resources.t("Ticket No."));
        if(showExecuteType) columnHeaders.add( resources.t("Execute Type") );
        columnHeaders.add( resources.t("Trade Date"));
        columnHeaders.add( resources.t("Exercise Date"));
        columnHeaders.add( resources.t("Execute Date - Option"));
        columnHeaders.add( resources.t("Curr."));
        columnHeaders.add( resources.t("Direction"));
        columnHeaders.add( resources.t("Size"));
        columnHeaders.add( resources.t("Premium"));
        columnHeaders.add( resources.t("Payout Rate"));
        columnHeaders.add( resources.t("Payout Amount"));
        columnHeaders.add( resources.t("Spot Reference"));
        columnHeaders.add( resources.t("+/- Level"));
        columnHeaders.add( resources.t("Strike Price"));
        columnHeaders.add( resources.t("Execute Price"));
        columnHeaders.add( resources.t("Tenor"));
        columnHeaders.add( resources.t("Expiry Time"));
        columnHeaders.add( resources.t("To Settle"));
        columnHeaders.add( resources.t("PL"));
        columnHeaders.add( resources.t("Type"));
        columnHeaders.add( resources.t("Status"));
        // Option Side is kept in every view so getForeground and getBackground can find its value;
        // each refresh hides it after setData.
        columnHeaders.add( resources.t("Option Side"));//Invisible column
        
        // The detail list has no Ticket No., Execute Type, Trade Date, Spot Reference, +/- Level
        // or Tenor entries, so removing those names from it below changes nothing.
        detailColumnHeaders = new ArrayList();
        detailColumnHeaders.add( resources.t("Progress"));
        detailColumnHeaders.add( resources.t("Account No."));
        detailColumnHeaders.add( resources.t("Order No."));
        detailColumnHeaders.add( resources.t("Exercise Date"));
        detailColumnHeaders.add( resources.t("Execute Date - Option"));
        detailColumnHeaders.add( resources.t("Curr."));
        detailColumnHeaders.add( resources.t("Direction"));
        detailColumnHeaders.add( resources.t("Size"));
        detailColumnHeaders.add( resources.t("Premium"));
        detailColumnHeaders.add( resources.t("Payout Rate"));
        detailColumnHeaders.add( resources.t("Payout Amount"));
        detailColumnHeaders.add( resources.t("Strike Price"));
        detailColumnHeaders.add( resources.t("Execute Price"));
        detailColumnHeaders.add( resources.t("Expiry Time"));
        detailColumnHeaders.add( resources.t("To Settle"));
        detailColumnHeaders.add( resources.t("PL"));
        detailColumnHeaders.add( resources.t("Type"));
        detailColumnHeaders.add( resources.t("Status"));
        detailColumnHeaders.add( resources.t("Option Side"));

        // Account No. is shown only when controlManager reports an agent login.
        if( !controlManager.isAgent())
        {
        	columnHeaders.remove( resources.t("Account No."));
        	detailColumnHeaders.remove( resources.t("Account No."));
        }
        // Worked count for a non-agent with showExecuteType on: 25 simple headers, minus Account
        // No. and the 9 removed here, leave 15 (Progress, Order No., Trade Date, Curr., Direction,
        // Size, Premium, Payout Rate, Payout Amount, Spot Reference, +/- Level, Strike Price,
        // Tenor, Expiry Time, Option Side).
        if  (panelType.equals("Outstanding Option"))
		{
        	columnHeaders.remove( resources.t("Ticket No."));
        	columnHeaders.remove( resources.t("Execute Type") );
        	columnHeaders.remove( resources.t("Exercise Date"));
        	columnHeaders.remove( resources.t("Execute Date - Option"));
        	columnHeaders.remove( resources.t("Execute Price"));
        	columnHeaders.remove( resources.t("To Settle"));
        	columnHeaders.remove( resources.t("PL"));
            columnHeaders.remove( resources.t("Type"));
            columnHeaders.remove( resources.t("Status"));

        	detailColumnHeaders.remove( resources.t("Exercise Date"));
        	detailColumnHeaders.remove( resources.t("Execute Date - Option"));
        	detailColumnHeaders.remove( resources.t("Execute Price"));
        	detailColumnHeaders.remove( resources.t("To Settle"));
        	detailColumnHeaders.remove( resources.t("PL"));
            detailColumnHeaders.remove( resources.t("Type"));
            detailColumnHeaders.remove( resources.t("Status"));
		}
		else if  (panelType.equals("Settled Option"))
		{
			// The settled view keeps Execute Date - Option and PL, which refreshSettled fills from
			// the settlement row set.
			columnHeaders.remove( resources.t("Progress"));
			columnHeaders.remove( resources.t("Order No."));
	        columnHeaders.remove( resources.t("Trade Date"));
			columnHeaders.remove( resources.t("Ticket No."));
			columnHeaders.remove( resources.t("Execute Type") );
        	columnHeaders.remove( resources.t("Strike Price"));
        	columnHeaders.remove( resources.t("Tenor"));
        	columnHeaders.remove( resources.t("Expiry Time"));
            columnHeaders.remove( resources.t("Type"));
            columnHeaders.remove( resources.t("To Settle"));
           	columnHeaders.remove( resources.t("Exercise Date"));

			detailColumnHeaders.remove( resources.t("Progress"));
			detailColumnHeaders.remove( resources.t("Order No."));
        	detailColumnHeaders.remove( resources.t("Strike Price"));
        	detailColumnHeaders.remove( resources.t("Expiry Time"));
            detailColumnHeaders.remove( resources.t("Type"));
            detailColumnHeaders.remove( resources.t("To Settle"));
           	detailColumnHeaders.remove( resources.t("Exercise Date"));
		}
		else if  (panelType.equals("Trading Log Option"))
		{
			// Here Order No. stays in the simple list but is removed from the detail list.
			columnHeaders.remove( resources.t("Progress"));
			columnHeaders.remove( resources.t("Payout Amount"));
			columnHeaders.remove( resources.t("Trade Date"));
			columnHeaders.remove( resources.t("Execute Date - Option"));
			
			detailColumnHeaders.remove( resources.t("Progress"));
			detailColumnHeaders.remove( resources.t("Order No."));
			detailColumnHeaders.remove( resources.t("Payout Amount"));
			detailColumnHeaders.remove(  resources.t("Execute Date - Option"));
		}
		else if  (panelType.equals("Requote Option"))
		{
        	// The requote view drops Progress, so only the Outstanding view has a button column.
        	columnHeaders.remove( resources.t("Progress"));
        	columnHeaders.remove( resources.t("Trade Date"));
        	columnHeaders.remove( resources.t("Exercise Date"));
        	columnHeaders.remove( resources.t("Execute Date - Option"));
        	columnHeaders.remove( resources.t("Execute Type"));
        	columnHeaders.remove( resources.t("Payout Amount"));
        	columnHeaders.remove( resources.t("PL"));
        	
        	detailColumnHeaders.remove( resources.t("Progress"));
        	detailColumnHeaders.remove( resources.t("Order No."));
        	detailColumnHeaders.remove( resources.t("Exercise Date"));
        	detailColumnHeaders.remove( resources.t("Execute Date - Option"));
        	detailColumnHeaders.remove( resources.t("Payout Amount"));
        	detailColumnHeaders.remove( resources.t("PL"));
		}
		
		// The arrays keep the list order, which becomes the left-to-right column order in each
		// mode.
		columnTitles = new String[columnHeaders.size()];
		for( int i = 0 ; i < columnHeaders.size();i++)
			columnTitles[i] = columnHeaders.get(i).toString();
		
		detailColumnTitles = new String[detailColumnHeaders.size()];
		for( int i = 0 ; i < detailColumnHeaders.size();i++)
			detailColumnTitles[i] = detailColumnHeaders.get(i).toString();
	
		
		// Only the Outstanding view passes Progress as the third argument to tableConfig.init; the
		// other views pass an empty array.
		if  (panelType.equals("Outstanding Option"))
		{
			tableConfig.init(columnTitles, detailColumnTitles, new String[]{resources.t("Progress")}, tableModel);
			refreshOutstanding();
		}	
		else if  (panelType.equals("Settled Option"))
		{
			tableConfig.init(columnTitles, detailColumnTitles, new String[]{}, tableModel);
			refreshSettled();
		}
		else if  (panelType.equals("Trading Log Option"))
		{
			tableConfig.init(columnTitles, detailColumnTitles, new String[]{}, tableModel);
			refreshTradingLog();
		}
		else if  (panelType.equals("Requote Option"))
		{
			tableConfig.init(columnTitles, detailColumnTitles, new String[]{}, tableModel);
			refreshRequote();
		}
		
        // Both registrations are removed again in close.
        controlManager.addOrderListListener(this);
        
        controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
	}
	
	/**
	 * Builds rows from the daily settle list first and the daily order list second, so settlements
	 * appear above open orders. Both lists come from UtilWorker.extractOrder: the settle list with
	 * a final true and the order list with false, the same pairing refreshRequote uses.
	 */
	private void refreshTradingLog() {

		if (refreshing)
			return;

		refreshing = true;

		try {

			List visibleFxOrderList = new ArrayList();
			List optionTradingLogOrderList = UtilWorker
					.extractOrder(controlManager.getDailySettleList(), false,
							true);
			List optionTradingLog = UtilWorker.extractOrder(controlManager
					.getDailyOrderList(), false, false);

			int rowCount = 0;

			// A null list becomes empty, so its size counts as 0 when the array is sized below.
			if (optionTradingLogOrderList == null)
				optionTradingLogOrderList = Collections.EMPTY_LIST;

			if (optionTradingLog == null)
				optionTradingLog = Collections.EMPTY_LIST;

			// One row per settlement plus one per order; for example, 3 settlements and 2 orders
			// give 5 rows.
			Object o[][] = new Object[(optionTradingLogOrderList.size() + optionTradingLog
					.size())][tableModel.getColumnCount()];

			for (int i = 0; i < optionTradingLogOrderList.size(); i++) {
				try {
					FXOrderSettle settle = (FXOrderSettle) optionTradingLogOrderList.get(i);
					// source keeps 1 when the row set is missing or lacks nSourceType, so such
					// rows get the normal order-type description.
					int source = 1;
					FXRowSet fxRowSet = null;
					if(settle!=null && settle instanceof FXOrderSettleEx
							&& (fxRowSet = ((FXOrderSettleEx)settle).getFXRowSet()) != null
							&& fxRowSet.containsColumn("nSourceType")){
						source = fxRowSet.getInt("nSourceType");
					}
					
					FXCurrencyPair f = controlManager.getFXCurrencyPair(settle
							.getMarketCode());
					// The item is added and rowCount bumped before the map is built, so an item
					// that throws later still holds its row slot, left with nulls, and list
					// position stays equal to array row.
					visibleFxOrderList.add(settle);
					rowCount++;
					// This decimal count from the product parameters is used only for the Payout
					// Rate text.
					int decimal=controlManager.getProductParam(fxRowSet.getString("sClientCode"), fxRowSet.getInt("nMarketCode")).getFXRowSet().getInt("nDecimalTrade");
					HashMap m = new HashMap();
					m.put(resources.t("Account No."), settle.getClientCode());
					// Non-positive order and ticket numbers are shown as N/A.
					m.put(resources.t("Order No."),
							settle.getOpenOrder() <= 0 ? resources
									.t("N/A")
									: String.valueOf(settle.getOpenOrder()));
					m.put(resources.t("Ticket No."),
							settle.getTicket() <= 0 ? resources
									.t("N/A")
									: String.valueOf(settle.getTicket()));
					// source type 5 marks an automatic settlement
					String orderSettleType= (source == 5 ? resources.t("Auto Settle") : resources.t(FEConst.getOrderTypeDesc(resources, settle.getOrderSettleType())));					
					// Orders placed by a customer-service agent get the extra label appended to
					// the execute type text.
					if(settle.getAgentCode() != null && settle.getAgentGroupType() == FXLogin.CS_AGENT_GROUP_TYPE)
						orderSettleType = orderSettleType + " -" + resources.t("Customer_Service_Trading_Log");
					
					if(showExecuteType)
					m.put(resources.t("Execute Type"),orderSettleType);
					
					m.put(resources.t("Trade Date"), Helper
							.getFormatDateAndTime(settle.getCreate()));
					m.put(resources.t("Exercise Date"), Helper
							.getFormatDateAndTime(settle.getExecute()));
					m.put(resources.t("Curr."),
							controlManager.getProductParam(
									fxRowSet.getString("sClientCode"),
									fxRowSet.getInt("nMarketCode")).getFXRowSet()
									.getString("sPayoutName"));
					// Settlement rows use 1 - side, so a settlement with side 0 shows the
					// direction for side 1; Option Side below stores the same flipped value, so
					// the row colour agrees with the shown direction.
					m.put(resources.t("Direction"), resources.t(UtilWorker
							.getOptionBuySellName(1 - settle.getSide(),
									fxRowSet.getInt("nOptionType"))));
					m.put(resources.t("Size"),
							settle.getSize());
					m.put(resources.t("Premium"), controlManager
							.getBranchCurrency().getSymbol()
							+ Helper.formatPrice(
									fxRowSet.getBigDecimal("numPremium"),
									controlManager.getBranchCurrency()
											.getCalcDecimal(), true));
					m.put(resources.t("Payout Rate"),Helper.formatDecimal(fxRowSet.getBigDecimal("numPayoutRate"),decimal).toString());
					// Payout amount is rate times premium; for example, rate 1.8 and premium 100
					// give 180, printed with the branch currency symbol and its calculation
					// decimals.
					BigDecimal s = fxRowSet.getBigDecimal("numPayoutRate")
							.multiply(
									fxRowSet.getBigDecimal("numPremium"));
					m.put(resources.t("Payout Amount"), controlManager
							.getBranchCurrency().getSymbol()
							+ Helper.formatPrice(
									s, controlManager
										.getBranchCurrency().getCalcDecimal(), true));
					m.put(resources.t("Spot Reference"),Helper.formatDecimal(fxRowSet.getBigDecimal("numSpotPrice"),f).toString());
					m.put(resources.t("+/- Level"),Helper.formatDecimal(fxRowSet.getBigDecimal("numStrikeLevel"),f).toString());
					m.put(resources.t("Strike Price"),Helper.formatDecimal(fxRowSet.getBigDecimal("numOpenPrice"),f).toString());
					// An option status type of 6 shows N/A instead of the settlement price.
					m.put(resources.t("Execute Price"),fxRowSet.getInt("nOptionStatusType")==6?resources.t("N/A"):Helper.formatDecimal(settle.getPrice(),f).toString());
					m.put(resources.t("Tenor"),fxRowSet.getString("sExpiryDesc"));
					// Option status types 4 and 7 show N/A instead of the expiry date.
					m.put(resources.t("Expiry Time"),
							fxRowSet.getInt("nOptionStatusType")==4 || fxRowSet.getInt("nOptionStatusType")==7?resources.t("N/A"):
							 Helper
								.getFormatDateAndTime(fxRowSet.getDate("dtOptionExpiry")));
					// Joins the open date, "#" with the open order number, and the open price,
					// such as "<date> #1234 1.2345".
					m.put(resources.t("To Settle"), Helper.getServerFormatDateSTZ(settle.getOpenDate())+" #"+String.valueOf(settle.getOpenOrder())+" "+ Helper.formatDecimal(settle.getOpenPrice(), f));

					// PL uses the branch currency symbol but the currency pair's decimal count.
					m.put(resources.t("PL"), controlManager
							.getBranchCurrency().getSymbol()
							+ Helper.formatPrice(
									fxRowSet.getBigDecimal("numPL") , f.getDecimal(), true));
					m.put(resources.t("Type"),resources.t("Settle"));
				
					m.put(resources.t("Status"), FEConst.getOptionOrderStatus(resources,fxRowSet.getInt("nOptionStatusType")));
					m.put(resources.t("Option Side"), 1-settle.getSide());
			
					
					
					// resetPointer, then repeated getNextVisibleColunmName calls, walk the current
					// mode's visible columns in order until null. Each name is looked up in m, so
					// map keys must be exactly the translated header strings; a visible column
					// with no map entry gets null.
					tableConfig.resetPointer();
					int colIndex = 0;
					String columnName = "";
					while (columnName != null) {
						columnName = tableConfig.getNextVisibleColunmName();
						if (columnName != null) {
							o[rowCount - 1][colIndex++] = m.get(columnName);
						}
					}
				} catch (Exception ex) {
					LOG.log(Level.WARNING,
							"Err in refresh - refresh daily settle list", ex);
				}
			}

			// Open orders keep their own side unflipped, and the settlement-only fields (Exercise
			// Date, Execute Price, To Settle, PL) are filled with N/A.
			for (int i = 0; i < optionTradingLog.size(); i++) {
				try {
					FXOrder order = (FXOrder) optionTradingLog.get(i);

					FXRowSet fxRowSet = null;
					if (order instanceof FXOrderEx)
						fxRowSet = ((FXOrderEx) order).getFXRowSet();

					FXCurrencyPair f = controlManager.getFXCurrencyPair(order
							.getMarketCode());
					// As in the settle loop, the order is added and the row counted before the
					// fallible lookups, keeping list positions equal to array rows.
					visibleFxOrderList.add(order);
					rowCount++;
					int decimal=controlManager.getProductParam(fxRowSet.getString("sClientCode"), fxRowSet.getInt("nMarketCode")).getFXRowSet().getInt("nDecimalTrade");
					HashMap m = new HashMap();
					m.put(resources.t("Account No."),
							order.getClientCode());
					m.put(
							resources.t("Order No."),
							order.getOrder() <= 0 ? resources.t("N/A"): String.valueOf(order.getOrder()));
					m.put(resources.t("Ticket No."), order.getTicket() <= 0 ? resources.t("N/A"): String.valueOf(order.getTicket()));
					String orderType= resources.t(FEConst.getOrderTypeDesc(resources, order.getOrderType()));					
					if(order.getAgentCode() != null && order.getAgentGroupType() == FXLogin.CS_AGENT_GROUP_TYPE)
						orderType = orderType + " -" + resources.t("Customer_Service_Trading_Log");
					
					if(showExecuteType)
						m.put(resources.t("Execute Type"),orderType);
										
					m.put(resources.t("Trade Date"), Helper
							.getFormatDateAndTime(order.getOutstanding()));
					m.put(resources.t("Exercise Date"),  resources.t("N/A"));
					m.put(resources.t("Curr."),
							controlManager.getProductParam(
									fxRowSet.getString("sClientCode"),
									fxRowSet.getInt("nMarketCode")).getFXRowSet()
									.getString("sPayoutName"));
					m.put(resources.t("Direction"), resources.t(UtilWorker
							.getOptionBuySellName(order.getSide(),
									fxRowSet.getInt("nOptionType"))));
					m.put(resources.t("Size"), order.getSize());
					m.put(resources.t("Premium"),  controlManager
							.getBranchCurrency().getSymbol()+ Helper.formatPrice(
									fxRowSet.getBigDecimal("numPremium"),
									controlManager.getBranchCurrency()
											.getCalcDecimal(), true));
					m.put(resources.t("Payout Rate"),Helper.formatDecimal(fxRowSet.getBigDecimal("numPayoutRate"),decimal).toString());
					BigDecimal s = fxRowSet.getBigDecimal("numPayoutRate")
							.multiply(
									fxRowSet.getBigDecimal("numPremium"));
					m.put(resources.t("Payout Amount"),
							 controlManager
							.getBranchCurrency().getSymbol()+ Helper.formatPrice(
									s, controlManager
								.getBranchCurrency().getCalcDecimal(), true));
					m.put(resources.t("Spot Reference"),Helper.formatDecimal(fxRowSet.getBigDecimal("numSpotPrice"),f).toString());
					m.put(resources.t("+/- Level"),Helper.formatDecimal(fxRowSet.getBigDecimal("numStrikeLevel"),f).toString());
					m.put(resources.t("Strike Price"),Helper.formatDecimal(order.getPrice(),f).toString());
					m.put(resources.t("Execute Price"),resources.t("N/A"));
					m.put(resources.t("Tenor"),resources.t(fxRowSet.getString("sExpiryDesc")));
					m.put(resources.t("Expiry Time"),
							Helper.getFormatDateAndTime(fxRowSet.getDate("dtOptionExpiry")));
					m.put(resources.t("To Settle"), resources.t("N/A"));

					m.put(resources.t("PL"), resources.t("N/A"));
					m.put(resources.t("Type"),resources.t("Open"));
					
					m.put(resources.t("Status"), FEConst.getOptionOrderStatus(resources,fxRowSet.getInt("nOptionStatusType")));
					m.put(resources.t("Option Side"), order.getSide());
			
					
					// Same visible-column walk as in the settle loop.
					tableConfig.resetPointer();
					int colIndex = 0;
					String columnName = "";
					while (columnName != null) {
						columnName = tableConfig.getNextVisibleColunmName();
						if (columnName != null) {
							o[rowCount - 1][colIndex++] = m.get(columnName);
						}
					}

				} catch (Exception ex) {
					LOG.log(Level.WARNING, "Error refreshing liquidation list",
							ex);
				}
			}

			// Auto-resize runs only when the table goes from empty to non-empty, so later
			// refreshes keep the column widths the user set.
			int oldRowCount = tableModel.getRowCount();
			tableModel.setData(o, visibleFxOrderList);
			// Option Side is hidden after each setData, so it stays out of view while its values
			// remain readable by the colour providers.
			Helper.hideColumn(table, tableModel, resources
					.t("Option Side"));

			if (oldRowCount == 0 && tableModel.getRowCount() > 0) {
				Helper.setTableAutoResize(tableModel, 3,
						500);

			}
		} catch (Exception ex) {
			LOG.log(Level.WARNING, "Err in refresh", ex);
		} finally {
			// Cleared in finally, so an exception during the build still lets the next refresh
			// run.
			refreshing = false;
		}

	}


	/**
	 * Same two-list build as refreshTradingLog, but each item first passes a visibility filter,
	 * and rowCount is advanced only after a row has been written.
	 */
	private void refreshRequote()
	{
		if (refreshing)
      	return;

		 refreshing = true;

	        try {
	        	
	            List visibleFxOrderList = new ArrayList();
	            List optionRequoteOrderSettleList = UtilWorker.extractOrder(controlManager.getDailySettleList(), false, true);
	            List optionRequoteOrderList = UtilWorker.extractOrder(controlManager.getDailyOrderList(), false, false);

	            int itemCount = 0;
	            int rowCount = 0;
	            int rejectAndDoneCount = 0;
	            if (optionRequoteOrderSettleList == null)
	            	optionRequoteOrderSettleList = Collections.EMPTY_LIST;

	            if (optionRequoteOrderList == null)
	            	optionRequoteOrderList = Collections.EMPTY_LIST;
	            	  
		        // With the reject-and-done flag on, the row count is the value
		        // getRequoteDataWithRejectAndDoneCount returns for the current server trade date;
		        // otherwise it is the requote count plus the pending count.
		        if(controlManager.getFunctionCtrl().getBoolean("isRequotePanelShowRejectAndDone")){
		            UtilWorker.getRequoteDataCount(optionRequoteOrderSettleList, optionRequoteOrderList);
		            rejectAndDoneCount = UtilWorker.getRequoteDataWithRejectAndDoneCount(optionRequoteOrderSettleList,optionRequoteOrderList, controlManager.getCurrentServerTradeDateMillis());
		            itemCount = rejectAndDoneCount;
		        }else{
		        	itemCount = UtilWorker.getRequoteDataCount(optionRequoteOrderSettleList, optionRequoteOrderList);
		            itemCount += UtilWorker.getPendingDataCount(optionRequoteOrderSettleList, optionRequoteOrderList);
		        }
	            // The array is sized by itemCount, not by the list sizes, since hidden items get
	            // no row.
	            Object o[][] = new Object[itemCount][tableModel.getColumnCount()];
	            
	        	for (int i = 0; i < optionRequoteOrderSettleList.size(); i++) {
	                try {
	                    FXOrderSettleEx relatedOrderSettle = (FXOrderSettleEx) optionRequoteOrderSettleList.get(i);
	                    // Settlements the filter rejects are skipped before anything is added to
	                    // visibleFxOrderList.
	                    if (!isSettleVisibleInRequote(relatedOrderSettle))
	                        continue;

	                    FXCurrencyPair f = controlManager.getFXCurrencyPair(relatedOrderSettle.getMarketCode());
	                    visibleFxOrderList.add(relatedOrderSettle);

	                    int decimal=controlManager.getProductParam(relatedOrderSettle.getFXRowSet().getString("sClientCode"), relatedOrderSettle.getFXRowSet().getInt("nMarketCode")).getFXRowSet().getInt("nDecimalTrade");
	                    FXRowSet fxRowSet = null;
	                    HashMap m=new HashMap();
	                    if (relatedOrderSettle instanceof FXOrderSettleEx) {
	                        fxRowSet = relatedOrderSettle.getFXRowSet();
	                        m.put(resources.t("Account No."), relatedOrderSettle.getClientCode());
	                        m.put(resources.t("Order No."), relatedOrderSettle.getOpenOrder() <= 0 ? resources.t("N/A") : String.valueOf(relatedOrderSettle.getOpenOrder()));
	                        m.put(resources.t("Ticket No."), relatedOrderSettle.getTicket() <= 0 ? resources.t("N/A") : String.valueOf(relatedOrderSettle.getTicket()));
	                        m.put(resources.t("Trade Date"), Helper.getFormatDateAndTime(relatedOrderSettle.getCreate()));
	                        m.put(resources.t("Exercise Date"), Helper.getFormatDateAndTime(relatedOrderSettle.getExecute()));
	                        m.put(resources.t("Curr."), controlManager.getProductParam(fxRowSet.getString("sClientCode"),fxRowSet.getInt("nMarketCode")).getFXRowSet().getString("sPayoutName"));
	                        // As in the trading log, the settlement side is flipped for Direction
	                        // and for Option Side.
	                        m.put(resources.t("Direction"), resources.t(UtilWorker.getOptionBuySellName(1 - relatedOrderSettle.getSide(),fxRowSet.getInt("nOptionType"))));
	                        m.put(resources.t("Size"), relatedOrderSettle.getSize());
	                        m.put(resources.t("Premium"), controlManager.getBranchCurrency()
	                                .getSymbol()
	                                + Helper.formatPrice(fxRowSet.getBigDecimal("numPremium"),
	                                        controlManager.getBranchCurrency()
	                                                .getCalcDecimal(), true));
	                        m.put(resources.t("Payout Rate"), Helper.formatDecimal(fxRowSet.getBigDecimal("numPayoutRate"), decimal).toString());
	                        m.put(resources.t("Spot Reference"),Helper.formatDecimal(fxRowSet.getBigDecimal("numSpotPrice"),f).toString());
	                        m.put(resources.t("+/- Level"),Helper.formatDecimal(fxRowSet.getBigDecimal("numStrikeLevel"),f).toString());
	                        // For settlements Strike Price is N/A and Execute Price carries the
	                        // settlement price.
	                        m.put(resources.t("Strike Price"), resources.t("N/A"));
	                        m.put(resources.t("Execute Price"),Helper.formatDecimal(relatedOrderSettle.getPrice(),f).toString());
	                        m.put(resources.t("Tenor"),fxRowSet.getString("sExpiryDesc"));
	                        m.put(resources.t("Expiry Time"), Helper.getFormatDateAndTime(fxRowSet.getDate("dtOptionExpiry")));
	                        // Unlike the trading log, this To Settle text has no date, such as
	                        // "#1234 1.2345".
	                        m.put(resources.t("To Settle"), new StringBuilder().append("#").append(String.valueOf(relatedOrderSettle.getOpenOrder())).append(" ").append(Helper.formatDecimal(relatedOrderSettle.getOpenPrice(), f)).toString());
	                        m.put(resources.t("Type"), resources.t("Option Settle"));
	                        // Status text comes from the settlement status field; getForeground
	                        // and getBackground later match this text to choose the row colour.
	                        m.put(resources.t("Status"), FEConst.getOptionOrderStatus(resources, relatedOrderSettle.getFXRowSet().getInt("nOrderSettleStatusType")));
	                        m.put(resources.t("Option Side"),1-relatedOrderSettle.getSide());
	                    }
	                    tableConfig.resetPointer();
	                    int colIndex = 0;
	                    String columnName = "";
	                    while (columnName != null) {
	                        columnName = tableConfig.getNextVisibleColunmName();
	                        if (columnName != null) {
	                            o[rowCount][colIndex++] = m.get(columnName);
	                        }
	                    }
	                    rowCount++;
	                } catch (Exception ex) {
	                    LOG.log(Level.WARNING, "Err in refresh - order requote list", ex);
	                }
	            }

	        
	            for (int i = 0; i < optionRequoteOrderList.size(); i++) {
	                try {
	                    FXOrderEx order = (FXOrderEx) optionRequoteOrderList.get(i);
	                        // Orders the filter rejects are skipped before anything is added to
	                        // visibleFxOrderList.
	                        if (!isOrderVisibleInRequote(order))
	                                continue;
	                        FXCurrencyPair f = controlManager.getFXCurrencyPair(order.getMarketCode());
	                        visibleFxOrderList.add(order);
	                        
	                        HashMap m=new HashMap();
	                        FXRowSet fxRowSet = null;
	                        if (order instanceof FXOrderEx) {
	                            fxRowSet = order.getFXRowSet();
	                            int decimal=controlManager.getProductParam(fxRowSet.getString("sClientCode"), fxRowSet.getInt("nMarketCode")).getFXRowSet().getInt("nDecimalTrade");        
	                            m.put(resources.t("Account No."), order.getClientCode());
	                            m.put(resources.t("Order No."), order.getOrder() <= 0 ? resources.t("N/A") : String.valueOf(order.getOrder()));
	                            m.put(resources.t("Ticket No."),order.getTicket() <= 0 ? resources.t("N/A"):String.valueOf(order.getTicket()));
	                            m.put(resources.t("Trade Date"), Helper.getFormatDateAndTime(order.getCreate()));
	                            m.put(resources.t("Trade Date"), Helper.getFormatDateAndTime(order.getOutstanding()));
	                            m.put(resources.t("Curr."), controlManager.getProductParam(fxRowSet.getString("sClientCode"),fxRowSet.getInt("nMarketCode")).getFXRowSet().getString("sPayoutName"));
	                            m.put(resources.t("Direction"), resources.t(UtilWorker.getOptionBuySellName(order.getSide(),fxRowSet.getInt("nOptionType"))));
	                            m.put(resources.t("Size"), String.valueOf(order.getSize()));
	                            m.put(resources.t("Premium"), controlManager.getBranchCurrency().getSymbol()+ Helper.formatPrice(fxRowSet.getBigDecimal("numPremium"), controlManager.getBranchCurrency().getCalcDecimal(), true));
	                            m.put(resources.t("Payout Rate"), Helper.formatDecimal(fxRowSet.getBigDecimal("numPayoutRate"),decimal).toString());
	                            m.put(resources.t("Spot Reference"), Helper.formatDecimal(fxRowSet.getBigDecimal("numSpotPrice"),f).toString());
	                            m.put(resources.t("+/- Level"), Helper.formatDecimal(fxRowSet.getBigDecimal("numStrikeLevel"),f).toString());
	                            m.put(resources.t("Strike Price"), Helper.formatDecimal(order.getPrice(),f).toString());
	                            m.put(resources.t("Execute Price"), resources.t("N/A"));
	                            m.put(resources.t("Tenor"), resources.t(fxRowSet.getString("sExpiryDesc")));
	                            m.put(resources.t("Expiry Time"), Helper .getFormatDateAndTime(fxRowSet.getDate("dtOptionExpiry")));
	                            m.put(resources.t("To Settle"), resources.t("N/A"));
	                            m.put(resources.t("Type"), resources.t("Option Open"));
	                            // Orders use the requote-specific status description for
	                            // nOrderStatusType, which the colour providers match in the same
	                            // way.
	                            m.put(resources.t("Status"), FEConst.getOrderStatusDescInRequote(resources, fxRowSet.getInt("nOrderStatusType")));
	                            m.put(resources.t("Option Side"), order.getSide());
	                        }

	                        tableConfig.resetPointer();
	                        int colIndex = 0;
	                        String columnName = "";
	                        while (columnName != null) {
	                            columnName = tableConfig.getNextVisibleColunmName();
	                            if (columnName != null) {
	                                o[rowCount][colIndex++] = m.get(columnName);
	                            }
	                        }
	                        rowCount++;
	                } catch (Exception ex) {
	                    LOG.log(Level.WARNING,"Err in refresh - refresh liquidation list", ex);
	                }
	            }
	            tableModel.getRowCount();
	            tableModel.setData(o, visibleFxOrderList);
	            Helper.hideColumn(table, tableModel, resources.t("Option Side"));
	            // Unlike the trading log, auto-resize runs on every requote refresh.
	            Helper.setTableAutoResize(tableModel, 3,500);
	        } catch (Exception ex) {
	            LOG.log(Level.WARNING, "Err in refresh", ex);
	        } finally {
	            refreshing = false;
	        }
	    }
	 
   /**
    * Has no refreshing guard and reads every cell from the settlement's row set rather than from
    * getters. Rows are addressed by list index i, so a settlement whose row set is null, or whose
    * build throws, leaves its row as nulls.
    */
   private void refreshSettled() {
	List fxOrderSettleList;
	List visibleFxOrderList = null;
	// A null settle list yields an empty table whose width is the visible column count of the
	// current mode.
	if( (fxOrderSettleList = UtilWorker.extractOrder(controlManager.getDailySettleList(), false, true))== null)
	{
		LOG.log(Level.WARNING, "optionSettledOrderList is null");
		Object o[][] = new Object[0][tableConfig.getVisibleColumnCount()];

		tableModel.setData(o, visibleFxOrderList);
		Helper.setTableAutoResize(tableModel, 3, 500);
		return;
	}
	Object[][] o = new Object[fxOrderSettleList.size()][tableConfig.getVisibleColumnCount()];
	 for( int i = 0 ; i < fxOrderSettleList.size(); i++ ) 
	 {
		 try{
		
				 FXRowSet visibleRowSet = null;
		
		         if((visibleRowSet=((FXOrderSettleEx)fxOrderSettleList.get(i)).getFXRowSet()) != null) 
		         {
		         FXCurrencyPair f=controlManager.getFXCurrencyPair(visibleRowSet.getInt("nMarketCode")); 
		         FXClientProductParamEx param
                 = controlManager.getProductParam(visibleRowSet.getString("sClientCode"),
                                                  visibleRowSet.getInt("nMarketCode"));
		         
		        HashMap m=new HashMap();
		        m.put(resources.t("Account No."),visibleRowSet.getString("sClientCode"));
		        m.put(resources.t("Execute Date - Option"),Helper.getServerFormatDateSTZ(visibleRowSet.getDate("dtExecuteTrade")));
		        m.put(resources.t("Curr."),param.getFXRowSet().getString("sPayoutName"));
		        m.put(resources.t("Status"), FEConst.getOptionOrderStatus(resources, visibleRowSet.getInt("nOptionStatusType")));
		        // The side is flipped as in the other settlement rows, and Option Side below
		        // stores the same flipped value.
		        m.put(resources.t("Direction"), resources.t(UtilWorker.getOptionBuySellName(1-visibleRowSet.getInt("nSide"),visibleRowSet.getInt("nOptionType"))));
		        // Size is stored as the raw BigDecimal, not as text.
		        m.put(resources.t("Size"), visibleRowSet.getBigDecimal("nSize"));
		        m.put(resources.t("Premium"), controlManager.getBranchCurrency().getSymbol()
					 + Helper.formatPrice(
							 			visibleRowSet.getBigDecimal("numPremium"), controlManager.getBranchCurrency().getCalcDecimal(), true));
		        
		        m.put(resources.t("Payout Rate"), Helper.formatDecimal(visibleRowSet.getBigDecimal("numPayoutRate"),param.getFXRowSet().getInt("nDecimalTrade")).toString());
		        m.put(resources.t("PL"), controlManager.getBranchCurrency().getSymbol()
						 + Helper.formatPrice(
								 visibleRowSet.getBigDecimal("numPL") , f.getDecimal(), true));
		        // The level uses the product parameter's decimal count, not the currency pair's.
		        m.put(resources.t("+/- Level"),Helper.formatDecimal(visibleRowSet.getBigDecimal("numStrikeLevel"),param.getDecimal()).toString());
	            // With no currency pair for the market code, the spot price is shown with 4
	            // decimal places.
	            m.put(resources.t("Spot Reference"),
	                    (f == null) ? Helper.formatDecimal(visibleRowSet.getBigDecimal("numSpotPrice"), 4).toString() :

                        Helper.formatDecimal(visibleRowSet.getBigDecimal("numSpotPrice"),f).toString());

		         
		        m.put(resources.t("Strike Price"),(f == null) ? Helper.formatDecimal(visibleRowSet.getBigDecimal("numOpenPrice"),4).toString():
		        	Helper.formatDecimal(visibleRowSet.getBigDecimal("numOpenPrice"),f).toString());
	            m.put(resources.t("Tenor"),resources.t(visibleRowSet.getString("sExpiryDesc")));
		        
		        m.put(resources.t("Trade Date"), Helper.getServerFormatDateSTZ(visibleRowSet.getDate("dtOpenTrade")));
		        // Same payout arithmetic as the other views: rate times premium, such as 1.8 × 100
		        // = 180.
		        BigDecimal s = visibleRowSet.getBigDecimal("numPayoutRate")
                .multiply(
                        visibleRowSet.getBigDecimal("numPremium"));

		            m.put(resources.t("Payout Amount"), controlManager
		                    .getBranchCurrency().getSymbol()
		                    + Helper.formatPrice(
		                            s, controlManager
		                            .getBranchCurrency().getCalcDecimal(), true));
			    
		        m.put(resources.t("Execute Price"),Helper.formatDecimal(visibleRowSet.getBigDecimal("numPrice"),f).toString());
		        m.put(resources.t("Option Side"), 1 - visibleRowSet.getInt("nSide"));
		        
		        // Same visible-column walk, writing into row i.
		        tableConfig.resetPointer();
		        int colIndex=0;
		        String columnName="";
				while (columnName != null) {
					columnName = tableConfig.getNextVisibleColunmName();
						if (columnName != null) {
							o[i][colIndex++] = m.get(columnName);
						}
				}
		         }
		 }
		 catch (Exception ex)
         {
         	LOG.log(Level.WARNING, "Err in refresh - put data in hashmap for_loop", ex);
         }
	 }
	
	tableModel.setData(o, visibleFxOrderList);
	Helper.hideColumn(table, tableModel, resources.t("Option Side"));
	Helper.setTableAutoResize(tableModel, 3, 500);
	}

   /**
    * Builds one row per outstanding order by list index i, reading fields from each order's row
    * set, then may open advanced views for newly arrived orders. A null list yields an empty table
    * and skips the advanced-view step.
    */
   private void refreshOutstanding() {
	List fxOrderList;
	List visibleFxOrderList = null;
	if( (fxOrderList = UtilWorker.extractOrder(controlManager.getOutstandingOrderList(), false, false))== null)
	{
		LOG.log(Level.WARNING, "optionOutstandingOrderList is null");
		Object o[][] = new Object[0][tableConfig.getVisibleColumnCount()];

		tableModel.setData(o, visibleFxOrderList);
		Helper.setTableAutoResize(tableModel, 3, 500);
		return;
	}
	Object[][] o = new Object[fxOrderList.size()][tableConfig.getVisibleColumnCount()];
	 for( int i = 0 ; i < fxOrderList.size(); i++ ) 
	 {
		 try{
		        FXRowSet visibleRowSet = null;
		        if((visibleRowSet=((FXOrderEx)fxOrderList.get(i)).getFXRowSet()) != null) 
		        {
		         FXCurrencyPair f=controlManager.getFXCurrencyPair(visibleRowSet.getInt("nMarketCode")); 
		         FXClientProductParamEx param
		               = controlManager.getProductParam(visibleRowSet.getString("sClientCode"),
		                                                visibleRowSet.getInt("nMarketCode"));
		         
		        HashMap m=new HashMap();
		        // The Progress cell holds the button label; Progress is the first column in this
		        // view, where isButton and isEnable treat column 0 as a button.
		        m.put(resources.t("Progress"),resources.t("View - Option"));
		        m.put(resources.t("Account No."),visibleRowSet.getString("sClientCode"));
		        m.put(resources.t("Curr."),param.getFXRowSet().getString("sPayoutName"));
		        m.put(resources.t("Size"), visibleRowSet.getBigDecimal("nSize"));
		        m.put(resources.t("Premium"), controlManager.getBranchCurrency().getSymbol()
					 + Helper.formatPrice(
							 			visibleRowSet.getBigDecimal("numPremium"), controlManager.getBranchCurrency().getCalcDecimal(), true));
		        m.put(resources.t("Spot Reference"),
                        (f == null) ? Helper.formatDecimal(visibleRowSet.getBigDecimal("numSpotPrice"), 4).toString() :
		                Helper.formatDecimal(visibleRowSet.getBigDecimal("numSpotPrice"),f).toString());

		        m.put(resources.t("Strike Price"),(f == null) ? Helper.formatDecimal(visibleRowSet.getBigDecimal("numPrice"),4):
		        	Helper.formatDecimal(visibleRowSet.getBigDecimal("numPrice"),f));
	            m.put(resources.t("Order No."),
	                    visibleRowSet.getInt("nOrder") <= 0 ? resources.t("N/A")
	                            : String.valueOf(visibleRowSet.getInt("nOrder")));
	            m.put(resources.t("Trade Date"), Helper.getFormatDateAndTime(visibleRowSet.getDate("dtOutstanding"))); 
	            m.put(resources.t("Level"),Helper.formatDecimal(visibleRowSet.getBigDecimal("numStrikeLevel"),param.getDecimal()));
	            m.put(resources.t("Tenor"),resources.t(visibleRowSet.getString("sExpiryDesc")));
	            m.put(resources.t("Expiry Time"), Helper.getFormatDateAndTime(visibleRowSet.getDate("dtOptionExpiry")));
	            m.put(resources.t("Payout Rate"), Helper.formatDecimal(visibleRowSet.getBigDecimal("numPayoutRate"),param.getFXRowSet().getInt("nDecimalTrade")));
	            m.put(resources.t("Strike Price"), Helper.formatDecimal(visibleRowSet.getBigDecimal("numPrice"),param.getDecimal()).toString());
	            // Outstanding orders use their own side, unflipped.
	            m.put(resources.t("Direction"), resources.t(UtilWorker.getOptionBuySellName(visibleRowSet.getInt("nSide"),visibleRowSet.getInt("nOptionType"))));
		        m.put(resources.t("+/- Level"),Helper.formatDecimal(visibleRowSet.getBigDecimal("numStrikeLevel"),param.getDecimal()).toString());

		        BigDecimal s = visibleRowSet.getBigDecimal("numPayoutRate")
                .multiply(
                        visibleRowSet.getBigDecimal("numPremium"));

                m.put(resources.t("Payout Amount"), controlManager
                    .getBranchCurrency().getSymbol()
                    + Helper.formatPrice(
                            s, controlManager
                            .getBranchCurrency().getCalcDecimal(), true));

	            m.put(resources.t("Option Side"), visibleRowSet.getInt("nSide"));

		        tableConfig.resetPointer();
		        int colIndex=0;
		        String columnName="";
				while (columnName != null) {
					columnName = tableConfig.getNextVisibleColunmName();
					if (columnName != null) {
						o[i][colIndex++] = m.get(columnName);
					}
				}
		         }
		 }
		 catch (Exception ex)
         {
         	LOG.log(Level.WARNING, "Err in refresh - put data in hashmap for_loop", ex);
         }
	 }
		 
	 // The full order list goes to the model, so tableModel.getSelectedItem(row) returns the order
	 // shown in that row, which inputHandler relies on.
	 tableModel.setData(o, fxOrderList );
	 Helper.hideColumn(table, tableModel, resources.t("Option Side"));  
	 Helper.setTableAutoResize(tableModel, 3,
				500);
	   // Progress is in both Outstanding header lists, so the lookup finds a column in either
	   // mode.
	   table.getColumn(resources.t("Progress")).setPreferredWidth(60);
	   // Opens a view for each position past the previous count; for example, a previous count of
	   // 3 and a new size of 5 open views for the orders at indices 3 and 4. This works only while
	   // new orders are appended at the end of the list.
	   if( !firstRefresh && fxOrderList.size() > this.advancedViewCount )
	   {
		   for( int i = advancedViewCount; i < fxOrderList.size() ; i++)
		   {
				FXOrder order = (FXOrder) fxOrderList.get(i);
			   showAdvancedOptionView(order);
		   }
	   }
	   // Set after every refresh, including the first from init, so that refresh sets the baseline
	   // for later comparisons.
	   advancedViewCount = fxOrderList.size();
}
   
	/**
	 * Wraps the table's default renderer for columnClass in a chain: colour, then font, alignment,
	 * icon and button. Each layer gets this panel as its provider, and the outermost button
	 * renderer becomes the new default.
	 */
	private void installRenderers(JTable table, Class columnClass)
    {
        DefaultTableCellRenderer superRenderer =
        	(DefaultTableCellRenderer) table.getDefaultRenderer(columnClass);
        ColorRenderer colorRenderer = new ColorRenderer(superRenderer, this);
        FontRenderer fontRenderer = new FontRenderer(colorRenderer, this);
        AlignmentRenderer alignmentRenderer = new AlignmentRenderer(fontRenderer, this);
        IconRenderer iconRenderer = new IconRenderer(alignmentRenderer, this);
        ButtonRenderer buttonRenderer = new ButtonRenderer(iconRenderer, this, resources);
        table.setDefaultRenderer(columnClass, buttonRenderer);
    }

    /**
     * A single ButtonEditor per column class, built around a check box with this panel passed as
     * both callback arguments; the table's tableChanged override feeds it fresh model data.
     */
    private void installEditors(JTable table, Class columnClass)
    {
        JCheckBox checkBox = new JCheckBox();
        ButtonEditor buttonEditor = new ButtonEditor(checkBox, this, this);
        table.setDefaultEditor(columnClass, buttonEditor);
    }

	/**
	 * With the reject-and-done flag on, only settle type 2 passes: status types 4 and 5 pass
	 * regardless of date, and any other status passes only if it was created on the current server
	 * trade date and its source type is not 5. A row set without nSourceType passes, and so does a
	 * missing-field exception. With the flag off, only status types 4 and 5 pass.
	 */
	private boolean isSettleVisibleInRequote(FXOrderSettle relatedOrderSettle) {
        if(controlManager.getFunctionCtrl().getBoolean("isRequotePanelShowRejectAndDone")){
	        if(relatedOrderSettle.getOrderSettleType()!=2) return false;
	        if((relatedOrderSettle.getOrderSettleStatusType() == 4 || relatedOrderSettle.getOrderSettleStatusType() == 5)) return true;
	     	if(relatedOrderSettle.getCreateTrade().getTime() != controlManager.getCurrentServerTradeDateMillis())	return false;
	     	try {
	     		// source type 5 marks an automatic settlement
	     		if (((FXOrderSettleEx) relatedOrderSettle).getFXRowSet().containsColumn("nSourceType") && ((FXOrderSettleEx) relatedOrderSettle).getFXRowSet().getInt("nSourceType")== 5)
	     			return false;
	     		else
	     			return true;
	     	} catch (FXFieldNotFoundException e) {
	     		LOG.log(Level.WARNING, "Cannot find nSourceType in dailySettleList");
	     		return true;
	     	}
        }else{
        	if ((relatedOrderSettle.getOrderSettleStatusType() != 5) && (relatedOrderSettle.getOrderSettleStatusType() != 4)) 
        		return false;
        	else
        		return true;
        }
	}


	/**
	 * With the reject-and-done flag on, only order types 8 and 2 pass: status types 5, 6, 150 and
	 * 151 pass regardless of date, and any other status passes only if it was created on the
	 * current server trade date. With the flag off, only those four status types pass, whatever
	 * the order type.
	 */
	private boolean isOrderVisibleInRequote(FXOrder order) {
     if(controlManager.getFunctionCtrl().getBoolean("isRequotePanelShowRejectAndDone")){
         if( !(order.getOrderType() == 8 || order.getOrderType() == 2)) return false;
         if(order.getOrderStatusType() == 5 || order.getOrderStatusType() == 150 || order.getOrderStatusType() == 151 || order.getOrderStatusType() == 6) return true;
     	if(order.getCreateTrade().getTime() != controlManager.getCurrentServerTradeDateMillis())	return false;
         return true;
     }else{
    	 if(order.getOrderStatusType() == 6 || order.getOrderStatusType() == 5 || order.getOrderStatusType() == 150 || order.getOrderStatusType() == 151) return true;
    	 return false;
     }
     
  }

	/**
	 * Undoes the two registrations made at the end of init.
	 */
	public void close() throws Throwable
	{
        controlManager.removeOrderListListener(this);
        
         controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
	}


	/**
	 * Returns the same fixed name for all four panel types.
	 */
	public String getPanelName()
	{
		return "Outstanding Orders";
	}

	
	/**
	 * Delegates to the internal frame manager, which saves this panel's position and size under
	 * configID.
	 */
	public void saveLayout(String configID, UserConfigHandler handler)
            throws Exception
     {      
         controlManager.getApplet().getInternalFrameManager()
                                   .savePositionAndSize(configID, this , handler);
     }

 	public void initLayout(UserConfigHandler configHandler, String configID)
 	{

 	}
 	
	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return this.description;
	}


	public ArrayList getSettingConfigList()
	{
		return null;
	}


	public void onDesktopFront(Object panelAdapter)
	{
		
	}

	/**
	 * Routes each order-list change to the refresh for this panel type; exceptions thrown out of a
	 * refresh are logged and swallowed.
	 */
	public void onOrderListChange()
	{
			try {
				if  (panelType.equals("Outstanding Option"))
				{
					refreshOutstanding();
					// Cleared only after the refresh, so neither init's refresh nor the first
					// callback's refresh opens advanced views.
					firstRefresh = false; 
					///advanced option views are only popped up for orders
					/// that arrive after the first refresh
					}

				else if  (panelType.equals("Settled Option"))
					refreshSettled();
				else if  (panelType.equals("Trading Log Option"))
					refreshTradingLog();
				else if (panelType.equals("Requote Option"))
					refreshRequote();
			} catch (Exception e) {
				LOG.log(Level.WARNING, "Err in onOrderListChange - refresh", e);
				return;

			}
		
	}

    /**
     * Every cell is centred, horizontally and vertically.
     */
    public int getCellHortizontalAlignment(int r, int c)
    {
        return SwingConstants.CENTER;
    }


    public int getCellVerticalAlignment(int r, int c)
    {
        return SwingConstants.CENTER;
    }


    /**
     * Column 0 is a button only in the Outstanding view, where it is the Progress column.
     */
    public boolean isButton(int r, int c)
    {
    	if ( panelType.equals("Outstanding Option") && c==0 )
    		return true;
    	else return false;
    }

    /**
     * Records the cell so inputHandler can later fetch the order at selectedRow.
     */
    public void setSelectedCell(int r, int c)
    {
    	selectedCol = c;
    	selectedRow = r;
    }
    
    public int getSelectedRow()
    {
    	return selectedRow;
    }

    public int getSelectedCol()
    {
    	return selectedCol;
    }

    /**
     * Editing is enabled only for the Outstanding view's button column, matching isButton.
     */
    public boolean isEnable(int r, int c)
    {
    	if ( panelType.equals("Outstanding Option") && c==0 )
    		return true;
    	else return false;

    }

    public ImageIcon getImageIcon(int r, int c)
    {
        return null;
    }

    public Font getFont(int r, int c)
    {
    	return table.getFont();
    }

    /**
     * Outside the requote view every cell is drawn in black. In the requote view the status text
     * is tested in order (pending, requote, reject, timeout), so the first match wins; otherwise
     * Option Side 0 or 1 picks the buy or sell colour, and anything else falls back to black.
     */
    public Color getForeground(int r, int c)
    {
    	int index=0;
    	String findColumn = resources.t("Option Side");
    	// The index is looked up before the panel-type test; a missing Option Side column gives a
    	// negative index, which skips both side checks.
    	index=Helper.getColumnIndex(tableModel, findColumn);
    	if (!panelType.equals("Requote Option"))
			return Color.BLACK;
		int statusCol = tableModel.findColumn(resources.t("Status"));
		if (UtilWorker.isOrderPending(resources, tableModel, r, statusCol)){
			return pendingFg;
		}else if (UtilWorker.isOrderRequote(resources, tableModel, r, statusCol)){
			return requoteFg;
		}else if (UtilWorker.isOrderReject(resources, tableModel, r, statusCol)){
			return rejectFg;
		}else if (UtilWorker.isOrderTimeout(resources, tableModel, r, statusCol)){
			return timeoutFg;
		}
		// option side 0 is buy, 1 is sell
		if ((index>=0)&&(Integer.valueOf(0).equals(tableModel.getValueAt(r, index))))
			return buyFg;
		else if ((index>=0)&&(Integer.valueOf(1).equals(tableModel.getValueAt(r, index))))
			return sellFg;
        return Color.BLACK;
       
    }

    public String getToolTips(int r, int c)
    {
        return null;
    }

    /**
     * Outside the requote view, Option Side 1 gives the sell colour, and every other row,
     * including one with no Option Side column, gives the buy colour. The requote view uses the
     * same status order as getForeground, then side, then gray.
     */
    public Color getBackground(int r, int c)
    {
    	int index=0;
    	String findColumn = resources.t("Option Side");
    	index=Helper.getColumnIndex(tableModel, findColumn);
    	if (!panelType.equals("Requote Option")){
    		if ((index>=0)&&(Integer.valueOf(1).equals(tableModel.getValueAt(r, index))))
    			return sellBg;
    		else
    			return buyBg;
    	}
		
		int statusCol = tableModel.findColumn(resources.t("Status"));
		if (UtilWorker.isOrderPending(resources, tableModel, r, statusCol)){
			return pendingBg;
		}else if (UtilWorker.isOrderRequote(resources, tableModel, r, statusCol)){
			return requoteBg;
		}else if (UtilWorker.isOrderReject(resources, tableModel, r, statusCol)){
			return rejectBg;
		}else if (UtilWorker.isOrderTimeout(resources, tableModel, r, statusCol)){
			return timeoutBg;
		}
		if ((index>=0)&&(Integer.valueOf(0).equals(tableModel.getValueAt(r, index))))
			return buyBg;
		else if ((index>=0)&&(Integer.valueOf(1).equals(tableModel.getValueAt(r, index))))
			return sellBg;
        return Color.GRAY;
    }


    /**
     * Handles a press on an Outstanding button cell by opening the advanced view for the order in
     * the recorded row; any exception, such as one from an unset row of -1, is only logged.
     */
    public void inputHandler(ActionEvent e)
    {	
    	try {
    	FXOrder fxOrder = (FXOrder) tableModel.getSelectedItem(selectedRow);
    	showAdvancedOptionView(fxOrder);
        	} 
     catch (Exception e1) {
    	    	LOG.log(Level.WARNING, "Exception in Viewing Advanced Option", e1);
   	           return;
   		}
    }


	/**
	 * If this order's ID is already listed as showing, the matching "Advanced Option View" frame
	 * is restored and the method returns. Otherwise, including when no matching frame is found,
	 * the ID is added to the list and a new frame is built.
	 */
	public void showAdvancedOptionView(FXOrder fxOrder)
	{
		// The third layout argument grows by 10 for each view already listed as showing; for
		// example, two open views give 20.
		InternalFrameLayout fl = new InternalFrameLayout(
                                         "Advanced Option View",
                                         -1,
                                         10*controlManager.getApplet().getShowingAdvancedOptionList().size(),
                                         0,
                                         210,
                                         200,
                                         0,
                                         true);
		
		if(controlManager.getApplet().getShowingAdvancedOptionList().contains(fxOrder.getID()))
		{
		     List workerList = controlManager.getApplet().getInternalFrameManager().getWorkerList();
		     for(int i = 0; i < workerList.size() ; i++)
		     {
		         InternalFrameWorker worker = (InternalFrameWorker)workerList.get(i);
		         if(worker.getName().equals("Advanced Option View"))
		         {
		        	 // Frames are matched by the order ID held in their PanelOptionAdvancedView,
		        	 // compared with ==.
		        	 if(((PanelOptionAdvancedView)worker.getPanelMain()).getShowingOrderID() == fxOrder.getID())
		        	 {
                        Helper.restoreJInternalFrameSizeAndPosition(controlManager.getApplet().getDesktop(), worker.getInternalFrame()); 
                        return;
		        	 }
		         }
		     }
		}
   	 controlManager.getApplet().getShowingAdvancedOptionList().add(fxOrder.getID()) ;
	 // The view panel is initialised with the order before its frame worker is created.
	 PanelOptionAdvancedView panelAdvancedOptionView = new PanelOptionAdvancedView(resources);
	 panelAdvancedOptionView.init(controlManager, fxOrder);
	 InternalFrameWorker worker = null;
	 try
   	{
       worker = controlManager.getApplet().getInternalFrameManager()
                        .createInternalFrameWorker("Advanced Option View",
                        		panelAdvancedOptionView,
                        	                       fl);
        // The frame title is the translated direction text, built from the order's side and option
        // type; the cast needs the order to be an FXOrderEx.
        worker.init(controlManager, fl, null, true, true, true, false, false, resources.t (UtilWorker.getOptionBuySellName(fxOrder.getSide(),((FXOrderEx)fxOrder).getFXRowSet().getInt("nOptionType"))) );
   	}
   	catch (FXPanelException ex)
   	{
   		// Frame creation failures are logged and the method returns without opening a view.
   		LOG.log(Level.WARNING, "FXPanelException in Viewing Advanced Option", ex);
        return;
   	}
   	catch (Exception ex)
   	{
   		LOG.log(Level.WARNING, "Exception in Viewing Advanced Option", ex);
        return;
   	}
	}

}
