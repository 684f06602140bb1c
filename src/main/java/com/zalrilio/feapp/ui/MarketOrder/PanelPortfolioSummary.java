package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.OrderPLListener;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.FloatingPLCellRenderer;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXOrder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Summarises outstanding orders by account, currency pair and side in mainTable, with a one-row
 * totals table placed under it.
 */
public class PanelPortfolioSummary extends javax.swing.JPanel 
		implements com.zalrilio.feapp.ui.util.InputListener, IFXPanel, OrderPLListener
{
	private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("Panel Portfolio Summary");
	
	public String[] allColumnName;
	public String[] simpleColumnName;
	public String[] buttonColumnSet;
	
	private ControlManager controlManager;
	private TableConfig tableConfig;
	private ArrayList portfolioSummaries;
	private ArrayList summaryCopies;
	private boolean refreshing;
	private String description;
	private RS resourceStrings;
	
	private com.zalrilio.feapp.util.TableModel2DArray tableModel;
	private com.zalrilio.feapp.util.TableModel2DArray totalsModel; // Used to display the totals section of the table
	private javax.swing.JTable mainTable;
	private javax.swing.JTable totalsTable;
	
	private BorderLayout borderLayout;
	private JScrollPane scrollPane;
	private JPanel toolbarPanel;
	private JPanel tablePanel = new JPanel();
	private IFXJButton toggleModeButton;

	
	/** Creates a new instance of PanelPortfolioSummary */
		public PanelPortfolioSummary(RS resourceStrings)
	{
		try
		{
			this.resourceStrings = resourceStrings;
			
			tableConfig = new TableConfig("Portfolio Summary");
			portfolioSummaries = new ArrayList();
			summaryCopies = new ArrayList();
			refreshing = false;
			
			initComponents();
		}
		catch(Exception oEx)
		{
			logger.log(Level.WARNING, "Err in constructor", oEx);
		}
	}

	
	
	/**
	 * Initializes swing components
	 */
		final void initComponents() throws Exception
	{
		tableModel = new TableModel2DArray();
		borderLayout = new BorderLayout();
		scrollPane = new JScrollPane();
		toolbarPanel = new JPanel();
		  
		// Rows are tinted through Helper according to the Buy/Sell value in the row's "B/S"
		// column.
		mainTable = new JTable(tableModel)
				{
					public final Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) 
					{
						Component cbox = super.prepareRenderer(renderer, rowIndex, vColIndex);
						return Helper.prepareRenderer(vColIndex, cbox, tableConfig.getButtonColumn(), isBuy(rowIndex), isSell(rowIndex));
					}
				};
		((DefaultTableCellRenderer)mainTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
		toggleModeButton = new IFXJButton(resourceStrings.t("To Detail Mode"));
		
		totalsModel = new TableModel2DArray();
			// Columns in totalsTable and mainTable MUST be of the same ColumnModel.
			// Otherwise, their column widths will not match.
		totalsTable = new JTable(totalsModel,mainTable.getColumnModel())
				{
					// The totals row passes false for both buy and sell, so it never takes a side
					// tint.
					public final Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) 
					{
						Component cbox = super.prepareRenderer(renderer, rowIndex, vColIndex);
						return Helper.prepareRenderer(vColIndex, cbox, tableConfig.getButtonColumn(), false, false);
					}
				};
		((DefaultTableCellRenderer)totalsTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
		totalsTable.setRowSelectionAllowed(false);
		totalsTable.setColumnSelectionAllowed(false);
		
		Helper.setTableReorderingAllowed(mainTable,false);
		mainTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.setLayout(borderLayout);
	
		BoxLayout boxLayout2 = new BoxLayout(tablePanel,BoxLayout.Y_AXIS);  
		tablePanel.setLayout(boxLayout2);
		// The header, the data table and the totals table are stacked by hand in one scrolled
		// panel, rather than putting mainTable directly in the scroll pane, so the totals row sits
		// right under the data with matching column widths.
		tablePanel.add(mainTable.getTableHeader());
		tablePanel.add(mainTable);
		tablePanel.add(totalsTable);
		
		this.add(scrollPane, java.awt.BorderLayout.CENTER);
		scrollPane.getViewport().add(tablePanel, null);
		this.add(toolbarPanel,java.awt.BorderLayout.NORTH);
		
		toolbarPanel.setLayout(new BoxLayout(toolbarPanel,BoxLayout.X_AXIS));
		toolbarPanel.add(Box.createRigidArea(new Dimension(15,0)));
		toolbarPanel.add(toggleModeButton);
		
		
		toggleModeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent oEvent)
				{
					btnToggleMode_actionPerformed(oEvent);
				}
			});

	}
	
	
	/**
	 * Refreshes the table.
	 * Calculates the columns & their contents based on the table configuration given
	 * in tableConfig.
	 * 
	 * NOTES:
	 * Here is the structure of the table:
	 * <pre>
	 * _____Column1____ ____Column2____ ____Column3____
	 * 
	 *    Acc A            Currency1        Size SS
	 *    Acc A            Currency2        Size BB
	 *    Acc A            Currency3        Size SS
	 *    Acc B            ...              ...
	 *    ...
	 * 
	 * _____Totals_____ ________________ ____Size SS___
	 * </pre>
	 * 
	 * The table has 2 main sections - the 1D column section (the top one) and the data section.
	 * The total section is tricky because its values depend on the column section and the data section.
	 * 
	 * The reason of having this structure is to ensure that the column widths or the total columns
	 * and their respective value columns in the data section line up. Normal JTables
	 * do not line up in this way.
	 */
		private void refreshTable() throws Exception
	{
		// A re-entry guard: a refresh started while another refresh is running returns at once.
		// The finally block clears the flag even when a refresh fails.
		if(refreshing)
			return;
		refreshing = true;
		try
		{
			if(controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel())
				tablePanel.setBackground(Color.black);

				// Get the orders
			java.util.List orderList = UtilWorker.extractOrder(controlManager.getOutstandingOrderList(), true, false);
			
				// Wipe the order list in all the summaries
			int count = portfolioSummaries.size();
			PortfolioSummary summary,summaryCopy;
			// Counts down from the end. Both lists are cleared at the same index, so
			// portfolioSummaries and summaryCopies must stay the same length and in the same
			// order.
			while(count-->0)
			{
				summary = (PortfolioSummary) portfolioSummaries.get(count);
				summaryCopy = (PortfolioSummary) summaryCopies.get(count);
				summary.setChanged(false);
				summaryCopy.setChanged(false);
				summary.getOrderList().clear();
				summaryCopy.getOrderList().clear();
			}

				// Add the orders to the summaries and update the changed attributes
			for(int x1=orderList.size()-1;x1>=0;x1--)
			{
				FXOrder order = (FXOrder) orderList.get(x1);
				// A summary is keyed by client code, market code and side, where side 0 is treated
				// as buy. Two orders with the same key go into the same summary.
				summary = new PortfolioSummary(order.getClientCode(),order.getMarketCode(),order.getSide()== 0);
				summaryCopy = new PortfolioSummary(order.getClientCode(), order.getMarketCode(),order.getSide()==0);

				if(!portfolioSummaries.contains(summary))
				{
					portfolioSummaries.add(summary);
					// The copy list is given its own summaryCopy object, kept at the same index
					// as summary, so each order is appended once to each of them.
					summaryCopies.add(summaryCopy);
				}
				else
				{
					summary = (PortfolioSummary) portfolioSummaries.get(portfolioSummaries.indexOf(summary));
					summaryCopy = (PortfolioSummary) summaryCopies.get(summaryCopies.indexOf(summaryCopy));
				}
				summary.appendOrder(order);
				summaryCopy.appendOrder(order);
				summary.setChanged(true);
				summaryCopy.setChanged(true);
			}
			
				// Make a list for dead summaries and kill them.
			java.util.ArrayList deadisOutstandingOrders = new java.util.ArrayList();
			// A summary that got no order in this pass still has changed false from the wipe
			// above, so it is dropped from both lists.
			for(int x1=0,size1=portfolioSummaries.size();x1<size1;x1++)
			{
				summary = (PortfolioSummary) portfolioSummaries.get(x1);
				if(!summary.isChanged())
					deadisOutstandingOrders.add(summary);
			}
			
			portfolioSummaries.removeAll(deadisOutstandingOrders);
			summaryCopies.removeAll(deadisOutstandingOrders);
			
				// Calculate the total columns and the numbers
			Object[][] totalsColump = new Object[1][tableConfig.getVisibleColumnCount()];
			Object[][] tableData = new Object[portfolioSummaries.size()][tableConfig.getVisibleColumnCount()];
	
			BigDecimal totalSize = BigDecimal.ZERO;
			BigDecimal totalPL = new BigDecimal(0);
	
			Object columnName;
			FXCurrencyPair pair;
			int row = 0;
			
				// Generate all the data to be added to the tableModel
				// The names are the column identifers and the values are the values.
			HashMap names;
			while(row<portfolioSummaries.size())
			{
				summary = (PortfolioSummary) portfolioSummaries.get(row);
				pair = controlManager.getFXCurrencyPair(summary.getMarketCode());
				
				names = new HashMap();
				names.put(resourceStrings.t("Account No."), summary.getClientCode());
				names.put(resourceStrings.t("Curr."), pair);					  // currency
				names.put(resourceStrings.t("B/S"),(summary.isBuy() ? resourceStrings.t("Buy") : resourceStrings.t("Sell"))); // side
				names.put(resourceStrings.t("Size"), summary.getTotalLotSize());
				names.put(resourceStrings.t("Average Price"), Helper.formatDecimal(summary.getAveragePrice(), pair));
				
				BigDecimal pl = summary.getFloatingPL(controlManager);
				names.put(resourceStrings.t("Floating P/L"), pl);
	
				// Example: rows with sizes 1.5 and 2 and P/L values -10 and 25 give a total size
				// of 3.5 and a total P/L of 15.
				totalSize = totalSize.add(summary.getTotalLotSize());
				totalPL = totalPL.add(pl);
				
				tableConfig.resetPointer();
				int columnCount=0;
				columnName = "";
				
					// Generate the rows for the column
				while(columnName!=null)
				{
					columnName = tableConfig.getNextVisibleColunmName();
					if(columnName!=null)
						tableData[row][columnCount++] = names.get(columnName);
				}
				row++;
			}
			// The totals row is filled only when this flag is set. Agents have an extra Account
			// No. column at index 0, so size and P/L move one column right (index 3 and 5 instead
			// of 2 and 4). These indexes match the full column order built in init.
			if(controlManager.getFunctionCtrl().getBoolean("isShowAccSummExtras",false))
			{
				if(controlManager.isAgent())
				{
					totalsColump[0][0]=resourceStrings.t("Totals"); //account
					totalsColump[0][3]=totalSize;
					totalsColump[0][5]=totalPL;
				}
				else
				{
					totalsColump[0][0]=resourceStrings.t("Totals"); //account
					totalsColump[0][2]=totalSize;
					totalsColump[0][4]=totalPL;
				}
				tableModel.setData(tableData,portfolioSummaries);
				totalsModel.setData(totalsColump,summaryCopies);
			}
			
			tableModel.getRowCount();
			// The main table is always updated here, including when the totals block above was
			// skipped.
			this.tableModel.setData(tableData,portfolioSummaries);
			
			Helper.setTableAutoResize(tableModel,3,500);
			Helper.setTableAutoResize(totalsModel,3,500);
			applyFloatingPLRenderer();
		}
		catch(Exception oEx)
		{
			logger.log(Level.WARNING, "Err in refresh", oEx);
		}
		finally
		{
			refreshing = false;
		}
	}
	
	
	/**
	 * Applies profit/loss colors to the floating Profit/Loss column
	 */
		private void applyFloatingPLRenderer()
	{
		int floatingPLColumnIndex;
		// A return of 0 is skipped as well as a negative one, so no P/L renderer is set if
		// Floating P/L were the first column.
		if ((floatingPLColumnIndex = mainTable.getColumnModel().getColumnIndex(resourceStrings.t("Floating P/L"))) > 0)
			mainTable.getColumnModel().getColumn(floatingPLColumnIndex).setCellRenderer(
				new FloatingPLCellRenderer(resourceStrings));
	}
	
	
	/**
	 * Toggles the simple/detail mode
	 */
		public void btnToggleMode_actionPerformed(ActionEvent e)
	{
		// Mode 2 is detail and mode 1 is simple. Any other mode value leaves the mode unchanged
		// and only triggers a refresh.
		if(tableConfig.getTableMode()==2)
		{
			tableConfig.setTableMode(1);
			toggleModeButton.setText(resourceStrings.t("To Detail Mode"));
		}
		else if(tableConfig.getTableMode()==1)
		{
			tableConfig.setTableMode(2);
			toggleModeButton.setText(resourceStrings.t("To Simple Mode"));
		}
		try
		{
			refreshTable();
		}
		catch(Exception oEx)
		{
			logger.log(Level.WARNING, "Err in btnToggleMode_actionPerformed - refresh", oEx);
		}
		Helper.setTableAutoResize(tableModel,3,500);
	}
	
	
	/**
	 * Does nothing. But must be implemented
	 */
		public void inputHandler(ActionEvent e)
	{
	}

	
	/**
	 * Sets the table mode to the mode specified and refreshes the table.
	 * @param mode The table mode.
	 */
		public void setTableMode(int mode)
	{
		tableConfig.setTableMode(mode);
		if(tableConfig.getTableMode()==2)
			toggleModeButton.setText(resourceStrings.t("To Simple Mode"));
		else
			toggleModeButton.setText(resourceStrings.t("To Detail Mode"));
		
		try
		{
			refreshTable();
		}
		catch(Exception oEx)
		{
			logger.log(Level.WARNING, "Err in setTableMode - refresh", oEx);
		}
		Helper.setTableAutoResize(this.tableModel,3,500);
	}
	
	
	/**
	 * Returns true if the row specified has the text "Buy"
	 * @param rowIndex The row index of the "B/S" column
	 */
		private boolean isBuy(int rowIndex)
	{
		try
		{
			int colIndex = mainTable.getColumnModel().getColumnIndex(resourceStrings.t("B/S"));
			if(colIndex<0)
				return false;
			if(rowIndex<0)
				return false;
			// Compares against the translated "Buy" string, because refreshTable stores that
			// translated text in the B/S column.
			return tableModel.getValueAt(rowIndex,colIndex).equals(resourceStrings.t("Buy"));
		}
		catch(IllegalArgumentException oEx)
		{
			// the "B/S" column is not shown
		}
		catch(Exception oEx)
		{
			logger.log(Level.WARNING, "Err in isBuy", oEx);
		}
		return false;
	}
	
	
	/**
	 * Returns true if the row specified has the text "Sell"
	 * @param rowIndex The row index of the "B/S" column
	 */
		private boolean isSell(int rowIndex)
	{
		try
		{
			int colIndex = mainTable.getColumnModel().getColumnIndex(resourceStrings.t("B/S"));
			if(colIndex<0)
				return false;
			if(rowIndex<0)
				return false;
			return tableModel.getValueAt(rowIndex,colIndex).equals(resourceStrings.t("Sell"));
		}
		catch(IllegalArgumentException e)
		{
			// the "B/S" column is not shown
		}
		catch(Exception oEx)
		{
			logger.log(Level.WARNING, "Err in isSell", oEx);
		}
		return false;
	}
	
	

	/**
	 * Initializes this panel
	 */
		public void init(ControlManager controlManager)
	{
		this.controlManager = controlManager;
		
		ArrayList allFields = new ArrayList();
		allFields.add(resourceStrings.t("Account No."));
		allFields.add(resourceStrings.t("Curr."));
		allFields.add(resourceStrings.t("B/S"));
		allFields.add(resourceStrings.t("Size"));
		allFields.add(resourceStrings.t("Average Price"));
		allFields.add(resourceStrings.t("Floating P/L"));
		
		ArrayList simpleFields = new ArrayList();
		simpleFields.add(resourceStrings.t("Account No."));
		simpleFields.add(resourceStrings.t("Curr."));
		simpleFields.add(resourceStrings.t("B/S"));
		simpleFields.add(resourceStrings.t("Size"));
		simpleFields.add(resourceStrings.t("Average Price"));
		simpleFields.add(resourceStrings.t("Floating P/L"));
		
		// Only agents see the Account No. column. This decides which fixed totals indexes
		// refreshTable uses.
		boolean isMultiTradeAccount = controlManager.isAgent();
		if (!isMultiTradeAccount)
		{
			allFields.remove(resourceStrings.t("Account No."));
			simpleFields.remove(resourceStrings.t("Account No."));
		}
		controlManager.isReadOnly();
		
		allColumnName = new String[allFields.size()];
		for(int x=0;x<allFields.size();x++)
			allColumnName[x] = allFields.get(x).toString();
		
		simpleColumnName = new String[simpleFields.size()];
		for(int x=0;x<simpleFields.size();x++)
			simpleColumnName[x] = simpleFields.get(x).toString();
		
		buttonColumnSet = null;
		// The table config must be set up before refreshTable, since that method reads the visible
		// columns from it.
		tableConfig.init(allColumnName,simpleColumnName,buttonColumnSet,this.tableModel);
		
		if(tableConfig.getTableMode()==2)
			toggleModeButton.setText(resourceStrings.t("To Simple Mode"));
		else
			toggleModeButton.setText(resourceStrings.t("To Detail Mode"));

		tableModel.addMouseListenerToHeaderInTable(mainTable);
		try
		{
			refreshTable();
		}
		catch(Exception oEx)
		{
			logger.log(Level.WARNING, "Err in init - refresh", oEx);
		}

		// Listeners are registered only after the first refresh, so order or P/L events arrive
		// once the table is built.
		controlManager.addOrderListListener(this);
		controlManager.addPLListener(this);
		controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);

		Helper.setTableAutoResize(this.tableModel,3,500);
	}
	
	
	/**
	 * Removes listeners.
	 */
		public void close() throws Throwable
	{
		controlManager.removeOrderListListener(this);
		controlManager.removePLListener(this);
		controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
	}
	
	
	/**
	 * Refreshes the table on-the-fly whenever a order comes in
	 */
		public void onOrderListChange()
	{
		try
		{
			refreshTable();
		}
		catch(Exception oEx)
		{
			logger.log(Level.WARNING, "Err in onOrderListChange - refresh", oEx);
		}
	}
	
	
	//-----------------------------------------
	// IFXPanel implementation
	//-----------------------------------------
	
		public String getPanelName()
	{
		return "Portfolio Summary";
	}


		public void saveLayout(String layoutSetId, UserConfigHandler userConfig) throws Exception
	{
		controlManager.getApplet().getInternalFrameManager().savePositionAndSize(layoutSetId,this, userConfig);
	}


		public void initLayout(UserConfigHandler userConfig, String layoutId)
	{
	}


		public void setDescription(String description)
	{
		this.description = description;
	}


		public String getDescription()
	{
		return description;
	}


		public ArrayList getSettingConfigList()
	{
		return null;
	}


	public void onDesktopFront(Object desktopFrame)
	{
	}
	
		/**
		 * Every P/L update rebuilds the whole table.
		 */
		public void onOrderPLChange()
	{
		try
		{
			refreshTable();
		}
		catch(Exception oEx)
		{
			logger.log(Level.WARNING, "Err in onQuoteDataChange - refresh", oEx);
		}
	}
	

}
