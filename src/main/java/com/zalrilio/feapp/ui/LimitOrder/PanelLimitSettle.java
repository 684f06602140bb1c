/*
 * Shows the user's limit-settle tickets in a Swing table and lets them add, amend or cancel them.
 * init(ControlManager) must run after construction: it reads feature flags, builds the full and
 * simple column lists, configures TableConfig, installs the button renderers and editors, and
 * registers the panel for order-list changes. Each onOrderListChange then rebuilds the rows
 * through refresh. refresh joins each limit-settle record with its matching outstanding order and
 * currency pair, and lays the values out in TableConfig's visible column order. inputHandler
 * dispatches Amend and Cancel actions, either to an amend dialog or to a cancel request sent
 * through LimitOrderWorker, which is followed by a reply table.
 */
package com.zalrilio.feapp.ui.LimitOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.RequestWorker.LimitOrderWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.ui.ConfrmObject;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.IFXJTable;
import com.zalrilio.feapp.ui.MarketOrder.PanelOutstandingOrder;
import com.zalrilio.feapp.ui.PanelConfirmation;
import com.zalrilio.feapp.ui.PanelGeneral;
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
import com.zalrilio.model.FXLimitSettle;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.servermodel.FXLimitSettleEx;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The panel fills three roles: InputListener for button-cell actions, IFXPanel for the internal
 * frame manager, and CellButtonProvider, which tells the table's button renderer and editor which
 * cells are buttons and whether they are enabled.
 */
public class PanelLimitSettle extends JPanel implements InputListener, IFXPanel,
	CellButtonProvider {

    /**
     * Master Table Related variables
     */
    private static Logger logger = Logger.getLogger("Panel Limit Settle");
    /**
     * allColumnName and simpleColumnName hold the translated headers for the two table modes and
     * are built in init. buttonColumnSet names the button columns and is set to null in read-only
     * mode.
     */
    public String[] allColumnName, simpleColumnName, buttonColumnSet;
    /**
     * Stays null until init runs; refresh, the button handlers and close all dereference it, so
     * none of them may be called before init.
     */
    private ControlManager controlManager;
    private TableConfig tableConfig;
    /**
     * Re-entry guard for refresh: a call made while a refresh is running returns at once. It is
     * cleared in a finally block, so an exception or an early return never blocks later refreshes.
     */
    private boolean refreshing;
    private String description;
    private RS resources;
    private TableModel2DArray tableModel;
    private JScrollPane scrollPane;
    private JTable table;
    private JPanel buttonPanel;
    private IFXJButton addButton;
    private IFXJButton toggleModeButton;
    /**
     * Set from the isTimeOrderEnabled flag in init. It decides whether the three time-order
     * columns exist in the column lists and get values in refresh; both must agree.
     */
    private boolean timeOrderEnabled;
    /**
     * Starts true and is overwritten from the showExecuteType flag in init. It is only used when
     * building the add dialog's columns.
     */
    private boolean showExecuteType = true;
    /**
     * Written by setSelectedCell and returned by the getters; no other logic in this class reads
     * it.
     */
    private int selectedCol;
    private int selectedRow;

    /**
     * Creates the panel using the given resources
     */
    public PanelLimitSettle(RS rs) {
		// Exceptions from component setup are logged and swallowed, so the constructor returns a
		// panel even if initComponents did not finish.
		try {
		    resources = rs;
		    refreshing = false;
		    // The column lists are supplied later, in init, once the user's role and feature flags
		    // are known.
		    tableConfig = new TableConfig("Limit Settle");
		    initComponents();
		} catch (Exception e) {
		    logger.log(Level.WARNING, "Err in constructor", e);
		}
    }

    /**
     * Component initialization
     */
    final void initComponents() throws Exception {
		tableModel = new TableModel2DArray();
		scrollPane = new JScrollPane();
		// The anonymous table routes every rendered cell through Helper.prepareRenderer. It passes
		// the current button column indexes and the row's buy/sell side so the helper can style
		// the cell.
		table = new IFXJTable(this, tableModel) {
		    @Override
		    public final Component prepareRenderer(TableCellRenderer renderer,
			    int row, int column) {
		        // isBuy runs once for every painted cell, so it returns false rather than throwing
		        // on any lookup failure.
		        return Helper.prepareRenderer(column, super.prepareRenderer(renderer, row, column), tableConfig.getButtonColumn(), isBuy(row));
		    }
		};
		((DefaultTableCellRenderer) table.getTableHeader()
			.getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
		buttonPanel = new JPanel();
		addButton = new IFXJButton(resources.t("Limit_Settle_Add"));
		// Starts with the detail icon; init replaces it to match the mode TableConfig reports.
		toggleModeButton = new IFXJButton(Helper.getImageIcon(this.getClass(),
			"com/zalrilio/feapp/images/general/Detail16.gif"));
		toggleModeButton.setToolTipText(resources.t("To Detail Mode"));
		Helper.setTableReorderingAllowed(table, false);
		this.setLayout(new BorderLayout());
		table.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		scrollPane.getViewport().add(table, null);
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.NORTH);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(addButton);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(toggleModeButton);
		addButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    btnAdd_actionPerformed(e);
		    }
		});
		toggleModeButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    btnToggleMode_actionPerformed(e);
		    }
		});
    }

    /**
     * Rebuilds all rows from ControlManager's current limit-settle and outstanding-order lists,
     * then swaps them into the model in one setData call.
     */
    private void refresh() throws Exception {
		if (refreshing) return;
		refreshing = true;
		List limitSettleList, orderList;
		try {
		    logger.info("Refreshing");
		    limitSettleList = controlManager.getLimitSettleList();
		    orderList = controlManager.getOutstandingOrderList();
		    // If either list is missing, the method leaves without touching the model, so the rows
		    // already on screen stay as they are.
		    if (limitSettleList == null || orderList == null) {
		    	return;
		    }
		    // One row per limit-settle record, sized to the model's current column count. Cells
		    // that are not filled stay null.
		    Object[][] o = new Object[limitSettleList.size()][tableModel.getColumnCount()];
		    String outStandingOrderInfo = "";

		    for (int i = 0; i < limitSettleList.size(); i++) {
		    	// Each row has its own try block: a failing record is logged and its cells stay
		    	// null, while the other rows are still built.
		    	try {
					FXLimitSettleEx limitSettle = (FXLimitSettleEx) limitSettleList.get(i);
					// Finds the outstanding order that this ticket settles by matching the
					// record's ID against the order list fetched above.
					FXOrder outstandingOrder = controlManager.getFXOrder(limitSettle.getID(), orderList);
					FXCurrencyPair curreny = controlManager.getFXCurrencyPair(limitSettle.getMarketCode());
					if (outstandingOrder != null) {
						// Builds the To Settle text: the server-format trade date, " #", the order
						// number, the price formatted for the pair, " X " and the size, giving for
						// example "<date> #123 1.2345 X 10000".
						outStandingOrderInfo = new StringBuilder(String.valueOf(Helper.getServerFormatDateSTZ(
							    outstandingOrder.getOutstandingTrade()))).append(" #").append(
							    outstandingOrder.getOrder())
							    .append(" ").append(
								    Helper.formatDecimal(
									    outstandingOrder.getPrice(),
									    curreny)).append(" X ")
							    .append(outstandingOrder.getSize()).toString();
					}
		
					// Keyed by translated header, so each value can be looked up by the names
					// TableConfig hands back. Entries for columns that are not visible are simply
					// never read.
					HashMap m = new HashMap();
					// Each button column holds its own label. That text is also the action command
					// inputHandler compares against.
					m.put(resources.t("Amend"), resources.t("Amend"));
					m.put(resources.t("Ticket No."), String.valueOf(limitSettle.getTicket()));
					m.put(resources.t("Account No."), limitSettle.getClientCode());
					m.put(resources.t("Create Date"), Helper.getFormatDateAndTime(limitSettle.getCreate()));
					m.put(resources.t("Curr."), curreny);
					// Side code 1 shows the translated Buy and any other code shows Sell. isBuy
					// later compares this cell with the translated Buy.
					m.put(resources.t("B/S"), (outstandingOrder.getSide() == 1) ? resources.t("Buy") : resources.t("Sell"));
					// The total size is filled plus remaining, so 3000 filled and 7000 remaining
					// shows 10000.
					m.put(resources.t("Size"), limitSettle.getFilledSize().add(limitSettle.getRemainSize()));
					m.put(resources.t("Filled Size"), limitSettle.getFilledSize());
					m.put(resources.t("Remain Size"), limitSettle.getRemainSize());
					m.put(resources.t("Limit Price"), Helper.formatDecimal(limitSettle.getLimitPrice(), curreny));
					m.put(resources.t("Stop Price"), Helper.formatDecimal(limitSettle.getStopPrice(), curreny));
					if (timeOrderEnabled) {
					    // The time-order values come straight from the row set fields dtActivated,
					    // numUpperBarrier and numLowerBarrier, and only when the flag that also
					    // adds their columns in init is on.
					    m.put(resources.t("Activated Time"), Helper.getFormatDateAndTime(limitSettle.getFXRowSet().getTimestamp("dtActivated")));
					    m.put(resources.t("Upper Barrier"), Helper.formatDecimal(limitSettle.getFXRowSet().getBigDecimal("numUpperBarrier"), curreny));
					    m.put(resources.t("Lower Barrier"), Helper.formatDecimal(limitSettle.getFXRowSet().getBigDecimal("numLowerBarrier"), curreny));
					}
					m.put(resources.t("To Settle"), outStandingOrderInfo);
					m.put(resources.t("Type"), resources.t(FEConst.getOrderTypeDesc(resources, limitSettle.getOrderSettleType())));
					// The " (Partially)" suffix appears only when both sizes are above zero.
					// Filled 3000 with remaining 7000 gets the suffix; filled 0 or remaining 0
					// shows the plain status.
					if (limitSettle.getFilledSize().compareTo(BigDecimal.ZERO) > 0 && limitSettle.getRemainSize().compareTo(BigDecimal.ZERO) > 0)
						m.put(resources.t("Status"), new StringBuilder(String.valueOf(FEConst.getLimitStopStatusDesc(resources, limitSettle.getOrderSettleStatusType()))).append(" (")
								.append(resources.t("Partially")).append(")").toString());
					else
						m.put(resources.t("Status"), FEConst.getLimitStopStatusDesc(resources, limitSettle.getOrderSettleStatusType()));
					m.put(resources.t("Cancel"), resources.t("Cancel"));
		
					// o2 starts non-null so the loop is entered. After resetPointer, each call
					// yields the next visible column name until null, and k places that column's
					// value in the next cell of row i.
					Object o2 = "";
					tableConfig.resetPointer();
					int k = 0;
					while (o2 != null) {
					    o2 = tableConfig.getNextVisibleColunmName();
					    if (o2 != null) {
					    	o[i][k++] = m.get(o2);
					    }
					}
		    	} catch (Exception e) {
		    		logger.log(Level.WARNING, "Err in refresh - load limit settle order", e);
		    	}
		    }

		    // The count is taken before setData so auto-resize runs only when the table goes from
		    // empty to having rows, not on every refresh.
		    int oldCount = tableModel.getRowCount();
		    // The record list is passed along with the cell array; getSelectedItem results are
		    // later cast to FXLimitSettleEx in inputHandler and isEnable.
		    tableModel.setData(o, limitSettleList);
		    if (oldCount == 0 && tableModel.getRowCount() > 0) {
			Helper.setTableAutoResize(tableModel, 3, 500);
		    }
		    tableModel.fireTableDataChanged();
		} catch (Exception e) {
		    logger.log(Level.WARNING, "Err in refresh", e);
		} finally {
		    refreshing = false;
		}
    }

    /**
     * Toggle panel table info button listener
     */
    public void btnToggleMode_actionPerformed(ActionEvent e) {
		// Switches mode 2 to 1 and 1 to 2. The icon and tooltip then offer the other mode, so mode
		// 1 shows "To Detail Mode". Any other mode value is left unchanged but the table is still
		// refreshed.
		if (tableConfig.getTableMode() == 2) {
		    tableConfig.setTableMode(1);
		    toggleModeButton.setIcon(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/general/Detail16.gif"));
		    toggleModeButton.setToolTipText(resources.t("To Detail Mode"));
		} else if (tableConfig.getTableMode() == 1) {
		    tableConfig.setTableMode(2);
		    toggleModeButton.setIcon(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/general/Simple16.gif"));
		    toggleModeButton.setToolTipText(resources.t("To Simple Mode"));
		}
		try {
		    // A refresh is required because row arrays are laid out by the visible columns of the
		    // current mode; without it the old layout would remain.
		    refresh();
		} catch(Exception ex) {
		    logger.log(Level.WARNING, "Err in btnToggleMode_actionPerformed - refresh", ex);
		}
		Helper.setTableAutoResize(tableModel, 3, 500);
    }

    /**
     * Sets the mode from outside. Unlike the toggle, every mode other than 2 gets the detail icon
     * and tooltip.
     */
    public void setTableMode(int tableMode) {
    	tableConfig.setTableMode(tableMode);

    	if (tableConfig.getTableMode() == 2) {
    	    toggleModeButton.setIcon(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/general/Simple16.gif"));
    	    toggleModeButton.setToolTipText(resources.t("To Simple Mode"));
    	} else {
            toggleModeButton.setIcon(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/general/Detail16.gif"));
            toggleModeButton.setToolTipText(resources.t("To Detail Mode"));
       	}
    	try {
    	    refresh();
    	} catch(Exception ex) {
    	    logger.log(Level.WARNING, "Err in setTableMode - refresh", ex);
    	}
    	Helper.setTableAutoResize(tableModel, 3, 500);
     }

     public void btnAdd_actionPerformed(ActionEvent e) {
		// Opens an outstanding-order picker with its own column sets. Its single button column,
		// Limit Settle, is the only button column in that dialog.
		final PanelOutstandingOrder o = new PanelOutstandingOrder(false, controlManager.getApplet().getResourceBundle(), controlManager);

		// Contruct visible column of this table
		ArrayList colSetAll = new ArrayList();
		colSetAll.add(resources.t("Limit Settle"));
		colSetAll.add(resources.t("Account No."));
		colSetAll.add(resources.t("Order No."));
		colSetAll.add(resources.t("Execute Date"));
		// Execute Type is added only to the full set and only when the flag is on; the detail set
		// never has it.
		if(showExecuteType) {
		    colSetAll.add(resources.t("Execute Type"));
		}
		colSetAll.add(resources.t("Curr."));
		colSetAll.add(resources.t("B/S"));
		colSetAll.add(resources.t("Size"));
		colSetAll.add(resources.t("Open Price"));
		colSetAll.add(resources.t("Floating P/L"));

		ArrayList colSetDetail = new ArrayList();
		colSetDetail.add(resources.t("Limit Settle"));
		colSetDetail.add(resources.t("Account No."));
		colSetDetail.add(resources.t("Curr."));
		colSetDetail.add(resources.t("B/S"));
		colSetDetail.add(resources.t("Size"));
		colSetDetail.add(resources.t("Open Price"));
		colSetDetail.add(resources.t("Floating P/L"));

		// Non-agent users get no Account No. column in either set. remove(Object) drops the first
		// entry equal to that translated header.
		if (!controlManager.isAgent()) {
			colSetAll.remove(resources.t("Account No."));
		    colSetDetail.remove(resources.t("Account No."));
		}
		String[] buttonSet = { resources.t("Limit Settle") };
		String[] colNameAll = new String[colSetAll.size()];
		for (int i = 0; i < colSetAll.size(); i++)
		    colNameAll[i] = colSetAll.get(i).toString();
		String[] colNameDetail = new String[colSetDetail.size()];
		for (int i = 0; i < colSetDetail.size(); i++)
		    colNameDetail[i] = colSetDetail.get(i).toString();
		o.init(controlManager, colNameAll, colNameDetail, buttonSet);

		JDialog d = Helper.createDialog(resources.t("Limit Settle"), o, Helper.findParentFrame(this));
		// close is called from both windowClosing and windowClosed, so it can run twice for one
		// dialog. Any Throwable it raises is logged and ignored.
		d.addWindowListener(new WindowAdapter() {
		    @Override
		    public final void windowClosing(WindowEvent e) {
				try {
				    o.close();
				} catch (Throwable t) {
				    logger.log(Level.WARNING, "Err in btnAdd_actionPerformed - closing PanelOutstandingOrder", t);
				}
		    }

		    @Override
		    public final void windowClosed(WindowEvent e) {
				try {
				    o.close();
				} catch (Throwable t) {
				    logger.log(Level.WARNING, "Err in btnAdd_actionPerformed - closing PanelOutstandingOrder", t);
				}
		    }
		});
		// After packing, the height is clamped to at least 350 and then to at most
		// PanelGeneral.maxHeight. A packed height of 200 becomes 350; the maximum is applied
		// second, so it wins if it is below 350.
		d.pack();
		if(d.getHeight() < 350){
			d.setSize(d.getWidth(), 350);
		}
		if(d.getHeight() > PanelGeneral.maxHeight){
			d.setSize(d.getWidth(), PanelGeneral.maxHeight);
		}
		d.setVisible(true);
    }

    /**
     * Shows the amend ticket for one record. The panel's close runs on both window events, as in
     * the add dialog, and the dialog is shown without packing.
     */
    private void amendLimitSettle(FXLimitSettleEx limitSettle) {
		final PanelAmendLimitSettleTicket a = new PanelAmendLimitSettleTicket(limitSettle, controlManager, resources);
		JDialog d = Helper.createDialog(resources.t("Amend Limit Settle Ticket"), a, Helper.findParentFrame(this));
	        d.addWindowListener(new WindowAdapter() {
		    @Override
		    public final void windowClosing(WindowEvent e) {
				try {
				    a.close();
				} catch (Throwable t) {
				    logger.log(Level.WARNING, "Err in amendLimitSettle - closing PanelAmendLimitSettleTicket", t);
				}
		    }

		    @Override
		    public final void windowClosed(WindowEvent e) {
				try {
				    a.close();
				} catch (Throwable t) {
				    logger.log(Level.WARNING, "Err in amendLimitSettle - closing PanelAmendLimitSettleTicket", t);
				}
		    }
		});
		d.setVisible(true);
    }

    private void cancelLimitSettle(FXLimitSettleEx limitSettle) {
		// A confirmation popup appears only when the confirm setting equals 1; any other value
		// cancels immediately. Declining the popup returns before any request is sent.
		if (controlManager.getApplet().getConfirmButtonShowing() == 1) {
		    MessagePopup msgPopup = new MessagePopup(Helper.findParentFrame(this),
		            resources.t("Cancel Limit Settle"), resources
		                    .t("Val_Confirm_Cancel_Limit_Settle"),
		            2, resources, null,
		            3, "Order_Confirm");
		    msgPopup.show();
		    if (!msgPopup.isOK()) return;
		}
	
		// Do cancellation
		int result = -1;
		LimitOrderWorker limitOrderWorker = new LimitOrderWorker(controlManager);
		try {
		    result = limitOrderWorker.cancelLimitStop(
		    		controlManager.getSessionID(),
		    		controlManager.isAgent(),
		    		limitSettle.getID(),
		    		(int) limitSettle.getLimitSettleID(),
		    		limitSettle.getClientCode(),
		    		controlManager.getBranchCode());
		    // Runs only when cancelLimitStop returned without throwing.
		    controlManager.refreshOrderList();
		} catch (FXConnectionException fxc) {
		    logger.log(Level.WARNING, "FXConnectionException in cancelLimitSettle - limitOrderWorker.cancelLimitStop", fxc);
		    Helper.popupLostAppServerMessage(this, resources);
		    return;
		} catch (Exception e) {
		    logger.log(Level.WARNING, "Exception in cancelLimitSettle - limitOrderWorker.cancelLimitStop", e);
		    e.printStackTrace();
		}
	
		// Order settle type 7 is the time activated type
		boolean isTimeActivatedType = (limitSettle.getOrderSettleType() == 7);
		// cellList[0] holds headers and cellList[1] holds values in the same order. Both branches
		// add equal counts, three and three or two and two, so headers and values stay aligned.
		ArrayList[] cellList = new ArrayList[2];
		for (int i = 0; i < cellList.length; i++)
		    cellList[i] = new ArrayList();
		cellList[0].add(resources.t("Ticket No."));
		cellList[0].add(resources.t("Account No."));
		cellList[0].add(resources.t("Curr."));
		if (isTimeActivatedType) {
		    cellList[0].add(resources.t("Time Activated"));
		    cellList[0].add(resources.t("Upper Barrier"));
		    cellList[0].add(resources.t("Lower Barrier"));
		} else {
		    cellList[0].add(resources.t("Limit Price"));
		    cellList[0].add(resources.t("Stop Price"));
		}
		cellList[0].add(resources.t("Size"));
		cellList[0].add(resources.t("Reply"));
	
		FXCurrencyPair fxCurrencyPair = controlManager.getFXCurrencyPair(limitSettle.getMarketCode());
		cellList[1].add(new Integer(limitSettle.getTicket()));
		cellList[1].add(limitSettle.getClientCode());
		cellList[1].add(fxCurrencyPair);
		if (isTimeActivatedType) {
		    String timeActivated = null;
		    BigDecimal upBound = null;
		    BigDecimal lowBound = null;
		    // If any row-set read fails, the values not yet read stay null and are still added,
		    // which keeps the header alignment.
		    try {
				timeActivated = Helper.getFormatDateAndTime(limitSettle.getFXRowSet().getTimestamp("dtActivated"));
				upBound = Helper.formatDecimal(limitSettle.getFXRowSet().getBigDecimal("numUpperBarrier"), fxCurrencyPair);
				lowBound = Helper.formatDecimal(limitSettle.getFXRowSet().getBigDecimal("numLowerBarrier"), fxCurrencyPair);
		    } catch (Exception ee) {}
		    cellList[1].add(timeActivated);
		    cellList[1].add(upBound);
		    cellList[1].add(lowBound);
		} else {
	
		    cellList[1].add(Helper.formatDecimal(limitSettle.getLimitPrice(), fxCurrencyPair));
		    cellList[1].add(Helper.formatDecimal(limitSettle.getStopPrice(), fxCurrencyPair));
		}
		cellList[1].add(limitSettle.getSize());
		String replyMessage = StatusMessageConst.getLimitStopOrderCancelDesc(resources, result);
		// A result of 1 shows the plain reply text; any other result is wrapped in a ConfrmObject
		// coloured red.
		cellList[1].add(result == 1 ? (Object) replyMessage :
		    	(Object) new ConfrmObject(replyMessage, Color.RED, null));
	
		PanelConfirmation panelConf = new PanelConfirmation(resources);
		panelConf.init(null, null, cellList, resources.t("Cancel Limit Settle Reply"), null);
	
		// Reply-depress status 3 always shows the reply. Status 2 shows it only when the
		// description differs from the translated Result_Cancel_Success. Any other status shows
		// nothing.
		if(controlManager.getApplet().getReplyDepressStatus() == 3) {
		    Helper.dialogPopup(resources.t("Cancel Limit Settle Reply"), panelConf, Helper.findParentFrame(this));
		} else if (controlManager.getApplet().getReplyDepressStatus() == 2) {
		    if (!StatusMessageConst.getLimitStopOrderCancelDesc(resources, result).equals(resources.t("Result_Cancel_Success"))) {
			Helper.dialogPopup(resources.t("Cancel Limit Settle Reply"), panelConf, Helper.findParentFrame(this));
		    }
		}
    }

    /**
     * Acts on the selected record, matching the action command against the translated button
     * labels that refresh put into the cells. With no selection nothing happens.
     */
    public void inputHandler(ActionEvent evt) {
		FXLimitSettleEx limitSettle = (FXLimitSettleEx) tableModel.getSelectedItem(table);
		if(evt.getActionCommand().equals(resources.t("Amend")) && (limitSettle != null)){
			amendLimitSettle(limitSettle);
		}
		else if (evt.getActionCommand().equals(resources.t("Cancel")) && (limitSettle != null)){
			cancelLimitSettle(limitSettle);
		}
    }

    private boolean isBuy(int row) {
		try {
		    TableColumnModel cm = this.table.getColumnModel();
		    // The B/S column is looked up by header in the view's column model.
		    // TableColumnModel.getColumnIndex throws IllegalArgumentException when no column has
		    // that identifier, which is handled below as "not a buy".
		    int col = cm.getColumnIndex(resources.t("B/S"));
		    if(col < 0 || row < 0){
			return false;
		    } else {
                        return tableModel.getValueAt(row, col).equals(resources.t("Buy"));
                    }
		} catch(IllegalArgumentException e) {
                    // column not found
                    return false;
                } catch(Exception e) {
		    logger.log(Level.WARNING, "Err in isBuy", e);
                    return false;
		}
    }

    public void init(ControlManager controlManager) {
		this.controlManager = controlManager;
		// Both flags are read before the column lists are built, because the lists depend on them.
		timeOrderEnabled = controlManager.getFunctionCtrl().getBoolean("isTimeOrderEnabled");
		showExecuteType = controlManager.getFunctionCtrl().getBoolean("showExecuteType");
	
		// Construct visible column of this table
		ArrayList colSetAll = new ArrayList();
		colSetAll.add(resources.t("Amend"));
		colSetAll.add(resources.t("Account No."));
		colSetAll.add(resources.t("Ticket No."));
		colSetAll.add(resources.t("Create Date"));
		colSetAll.add(resources.t("Curr."));
		colSetAll.add(resources.t("B/S"));
		colSetAll.add(resources.t("Size"));
		colSetAll.add(resources.t("Filled Size"));
		colSetAll.add(resources.t("Remain Size"));
		colSetAll.add(resources.t("Limit Price"));
		colSetAll.add(resources.t("Stop Price"));
		if (timeOrderEnabled) {
		    colSetAll.add(resources.t("Activated Time"));
		    colSetAll.add(resources.t("Upper Barrier"));
		    colSetAll.add(resources.t("Lower Barrier"));
		}
		colSetAll.add(resources.t("To Settle"));
		colSetAll.add(resources.t("Type"));
		colSetAll.add(resources.t("Status"));
		colSetAll.add(resources.t("Cancel"));
		
		ArrayList colSetDetail = new ArrayList();
		colSetDetail.add(resources.t("Amend"));
		colSetDetail.add(resources.t("Account No."));
		colSetDetail.add(resources.t("Curr."));
		colSetDetail.add(resources.t("B/S"));
		colSetDetail.add(resources.t("Size"));
		colSetDetail.add(resources.t("Filled Size"));
		colSetDetail.add(resources.t("Remain Size"));
		colSetDetail.add(resources.t("Limit Price"));
		colSetDetail.add(resources.t("Stop Price"));
		if (timeOrderEnabled) {
		    colSetDetail.add(resources.t("Activated Time"));
		    colSetDetail.add(resources.t("Upper Barrier"));
		    colSetDetail.add(resources.t("Lower Barrier"));
		}
		colSetDetail.add(resources.t("To Settle"));
		colSetDetail.add(resources.t("Status"));
		colSetDetail.add(resources.t("Cancel"));
		// Built before the read-only check, which then replaces it with null and removes the Amend
		// and Cancel columns from both sets.
		buttonColumnSet = new String[]{resources.t("Amend"), resources.t("Cancel")};
		if (!controlManager.isAgent()) {
			colSetAll.remove(resources.t("Account No."));
		    colSetDetail.remove(resources.t("Account No."));
		}	
		// Read-only users get no button columns, so isButton is always false for them, and the add
		// button is hidden.
		if (controlManager.isReadOnly()) {
			buttonColumnSet = null;
			addButton.setVisible(false);
			colSetAll.remove(resources.t("Amend"));
			colSetAll.remove(resources.t("Cancel"));
			colSetDetail.remove(resources.t("Amend"));
			colSetDetail.remove(resources.t("Cancel"));
		}
	
		allColumnName = new String[colSetAll.size()];
		for (int i = 0; i < colSetAll.size(); i++)
		    allColumnName[i] = colSetAll.get(i).toString();
		simpleColumnName = new String[colSetDetail.size()];
		for (int i = 0; i < colSetDetail.size(); i++)
		    simpleColumnName[i] = colSetDetail.get(i).toString();
		// Configure the table
		tableConfig.init(allColumnName, simpleColumnName, buttonColumnSet, tableModel);
		if (tableConfig.getTableMode() == 2) {
		    toggleModeButton.setIcon(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/general/Simple16.gif"));
		    toggleModeButton.setToolTipText(resources.t("To Simple Mode"));
		} else {
		    toggleModeButton.setIcon(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/general/Detail16.gif"));
		    toggleModeButton.setToolTipText(resources.t("To Detail Mode"));
		}
		// The add button is also hidden when the market order mode string is COMBINE_ORDER_MODE.
		if (controlManager.getApplet().getMarketOrderMode().equals("COMBINE_ORDER_MODE")) {
		    addButton.setVisible(false);
		}
	
		// The default renderers and editors for String and Number cells are wrapped, so button
		// columns holding either type get button handling; isButton and isEnable decide for each
		// cell.
		this.addButtonRenderer(table, String.class);
		this.addButtonRenderer(table, Number.class);
		this.addButtonEditor(table, String.class);
		this.addButtonEditor(table, Number.class);
		tableModel.addMouseListenerToHeaderInTable(table);
		// The first refresh fills the table before the panel starts listening for order-list
		// changes.
		try {
		    refresh();
		} catch (Exception e) {
		    logger.log(Level.WARNING, "Err in init - refresh", e);
		}
		// The layout-saving listener is registered only outside the combined limit-order frame.
		if(!controlManager.getFunctionCtrl().getBoolean("isCombinedLimitOrderFrame")){
			controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
		}
		// Registered in every case; close removes it only when isCombinedLimitOrderFrame is false.
		controlManager.addOrderListListener(this);
		Helper.setTableAutoResize(tableModel, 3, 500);
    }

    public void close() throws Throwable{
		if(!controlManager.getFunctionCtrl().getBoolean("isCombinedLimitOrderFrame")){
			controlManager.removeOrderListListener(this);
			controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
		}
    }

    /**
     * Order-list callback from ControlManager; it rebuilds the rows and logs any failure instead
     * of propagating it.
     */
    public void onOrderListChange() {
		try {
		    refresh();
		} catch (Exception ne) {
		    logger.log(Level.WARNING, "Err in onOrderListChange - refresh", ne);
		}
    }

    public String getPanelName() {
        return "Limit Settle";
    }

    /**
     * Position and size are saved by the internal frame manager under the given key.
     */
    public void saveLayout(String key, UserConfigHandler userConfigHandler) throws Exception{
    	controlManager.getApplet().getInternalFrameManager().savePositionAndSize(key, this,userConfigHandler);
    }

    public void initLayout(UserConfigHandler userConfigHandler, String key){
    }

    public void setDescription(String text){
    description = text;
    }

    public String getDescription(){
    return description;
    }

      /**
       * The panel offers no setting entries and returns null.
       */
      public ArrayList getSettingConfigList(){
      return null;}

   public void onDesktopFront(Object desktop){}


    /**
     * The table's current default renderer for the type is cast to DefaultTableCellRenderer and
     * handed to ButtonRenderer together with this panel and the resources.
     */
    private void addButtonRenderer(JTable table, Class classType) {
		//Save off current renderer.
		DefaultTableCellRenderer defaultRenderer =
		    (DefaultTableCellRenderer)table.getDefaultRenderer(classType);
		table.setDefaultRenderer(classType, new ButtonRenderer(defaultRenderer, this, resources));
    }

    private void addButtonEditor(JTable table, Class classType) {
		// The panel is passed twice, matching its InputListener and CellButtonProvider roles.
		table.setDefaultEditor(classType, new ButtonEditor(new JCheckBox(), this, this));
    }

    /**
     * The row is ignored: a cell is a button when its column index appears in TableConfig's button
     * columns, scanned from the end. A null array, as in read-only mode, gives false.
     */
    public boolean isButton(int row, int column) {
		int[] buttons = tableConfig.getButtonColumn();
		if(buttons != null){
		    for (int i = buttons.length; --i >= 0; ) {
			if (buttons[i] == column) return true;
		    }
		}
		return false;
    }

    /**
     * No cell tooltips are provided.
     */
    public String getToolTips(int row, int column) {
		return null;
    }

    public void setSelectedCell(int row, int column) {
		selectedCol = column;
		selectedRow = row;
    }

    public int getSelectedRow() {
		return selectedRow;
    }

    public int getSelectedCol() {
		return selectedCol;
    }

    /**
     * Amend and Cancel cells are disabled while the row's record has status STATUS_LP_PENDING.
     * Columns are found by translated header, and every other cell is enabled.
     */
    public boolean isEnable(int row, int column) {
		FXLimitSettleEx limitSettle = (FXLimitSettleEx) tableModel.getSelectedItem(row);
		if ((column == Helper.getColumnIndex(tableModel, resources.t("Amend")) ||
			column == Helper.getColumnIndex(tableModel, resources.t("Cancel")))
			&& (limitSettle.getOrderSettleStatusType() == FXLimitSettle.STATUS_LP_PENDING)) {
		    return false;
		}
		return true;
    }
}
