/*
 * Shows a history of limit open orders for a date range in a Swing table. init builds the column
 * headers from the showStopColumns flag, the time order setting and whether the user is an agent,
 * then hands them to tableConfig. refresh asks LogRetrieveWorker for the rows between fromDate and
 * toDate and turns each record into a map keyed by translated header text. It then copies the
 * values into a 2D array in the order tableConfig reports the visible columns. The date buttons
 * open a shared JCalendar dialog whose day pick comes back through onDayChange, which resets both
 * dates and refreshes again. init must run before any refresh, because refresh reads
 * controlManager, which stays null until then.
 */
package com.zalrilio.feapp.ui.LimitOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.RequestWorker.LogRetrieveWorker;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.FastArrayList;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.JCalendarListener;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.jCalendar.calendar.JCalendar;
import com.zalrilio.model.FXLimitOpen;
import com.zalrilio.model.FXLogin;
import com.zalrilio.model.FXRecord;
import com.zalrilio.model.FXResultSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class PanelLimitOpenLog extends JPanel implements IFXPanel, JCalendarListener {
	private static Logger logger = Logger.getLogger("Limit Open Log");
	private ControlManager controlManager;
	private TableConfig tableConfig;
	private boolean showStopColumns;
	/**
	 * Guards refresh against running again while a refresh is already under way; it is cleared in
	 * refresh's finally block on every exit path.
	 */
	private boolean refreshing = false;
	public String[] allColumnName;
	public String[] simpleColumnName;
	/**
	 * Records which date button opened the calendar dialog, so onDayChange knows whether the pick
	 * sets the start or the end of the period.
	 */
	private boolean fromDateSelected = false;
	private Calendar fromDate;
	private Calendar toDate;
	private String description;

	private RS translator;

	private TableModel2DArray tableModel;	
	private JScrollPane tableScrollPane;
	private JTable table;
	private JPanel datePanel;
	private JLabel fromLabel;
	private IFXJButton fromDateButton;
	private JCalendar fromCalendar;
	private JLabel toLabel;
	private IFXJButton toDateButton;
	private JCalendar toCalendar;
	private JLabel readOnlyLabel;
	private IFXJButton refreshButton;
	private JDialog calendarDialog;
	private boolean timeOrderEnabled;

	/**
	 * Exceptions are logged and not rethrown. The range starts as the period returned by
	 * Helper.getPeriodByStartDay for today, taking element 0 as the start and element 1 as the
	 * end.
	 */
	public PanelLimitOpenLog(RS translator, boolean showStopColumns) {
		try {
			this.translator = translator;
			this.showStopColumns = showStopColumns;
			tableConfig = new TableConfig("Limit Open Log");
			fromDate = (Calendar) Helper.getPeriodByStartDay(new Date()).get(0);
			toDate = (Calendar) Helper.getPeriodByStartDay(new Date()).get(1);
			refreshing = false;
			initComponents();
			// The calendars only exist after initComponents, so they are set to the initial dates
			// here rather than before it.
			fromCalendar.setCalendar(fromDate);
			toCalendar.setCalendar(toDate);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Err in constructor", ex);
		}
	}

	void initComponents() throws Exception {
		// create objects
		tableModel = new TableModel2DArray();
		tableScrollPane = new JScrollPane();
		table = new JTable(tableModel) {

			@Override
			public final Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
				// Passes isBuyRow(row) to the shared renderer helper, so buy rows can be styled
				// apart from the rest on every paint.
				return Helper.prepareRenderer(column, super.prepareRenderer(renderer, row, column), null, isBuyRow(row));
			}
		};
		((DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		datePanel = new JPanel();
		fromLabel = new JLabel(translator.t("From"));
		fromDateButton = new IFXJButton();
		fromCalendar = new JCalendar();
		toLabel = new JLabel(translator.t("To"));
		toDateButton = new IFXJButton();
		toCalendar = new JCalendar();
		readOnlyLabel = new JLabel("(" + translator.t("Maximum records") + ")");
		refreshButton = new IFXJButton(translator.t("Refresh"));

		Helper.setTableReorderingAllowed(table, false);

		// layout objects
		setLayout(new BorderLayout());

		tableScrollPane.getViewport().add(table, null);
		add(tableScrollPane, BorderLayout.CENTER);

		add(datePanel, BorderLayout.NORTH);
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
		datePanel.add(Box.createRigidArea(new Dimension(15, 0)));
		// For the "ja" language code each date button comes before its label; for any other
		// language the label comes first.
		if (translator.getLangCode().equals("ja")) {
			fromDateButton.setText(Helper.getFormatDate(fromDate.getTime()));
			datePanel.add(fromDateButton);
			datePanel.add(fromLabel);
			datePanel.add(Box.createRigidArea(new Dimension(15, 0)));
			toDateButton.setText(Helper.getFormatDate(toDate.getTime()));
			datePanel.add(toDateButton);
			datePanel.add(toLabel);
		} else {
			datePanel.add(fromLabel);
			fromDateButton.setText(Helper.getFormatDate(fromDate.getTime()));
			datePanel.add(fromDateButton);
			datePanel.add(Box.createRigidArea(new Dimension(15, 0)));
			datePanel.add(toLabel);
			toDateButton.setText(Helper.getFormatDate(toDate.getTime()));
			datePanel.add(toDateButton);
		}
		datePanel.add(Box.createRigidArea(new Dimension(10, 1)));

		fromDateButton.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(ActionEvent e) {
				btnDateFrom_actionPerformed(e);
			}
		});

		toDateButton.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(ActionEvent e) {
				btnDateTo_actionPerformed(e);
			}
		});

		refreshButton.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(ActionEvent e) {
				btnRefresh_actionPerformed(e);
			}
		});
	}

	/**
	 * Returns at once if a refresh is already running. The table is emptied when no clients are
	 * activated, and is left as it was when the fetch fails or returns null.
	 */
	private void refresh() throws Exception {
		if (refreshing) {
			return;
		}
		refreshing = true;
		try {
			LogRetrieveWorker logWorker = new LogRetrieveWorker(controlManager);
			FXResultSet limitArr = null;
			// Maps each ticket to the first nLimitOpenID seen for it; any later row with the same
			// ticket is a continuation row (sequ), whose identifying cells are left blank.
			HashMap nTicketObjList = new HashMap();
			// Holds tickets that already produced a row with a status, so a later EFFECTIVE_OPENED
			// row of the same ticket is marked partial.
			HashMap nTicketObjListForStatus = new HashMap();
			// With no activated clients the table is cleared instead of asking the
			// server.
			if (controlManager.getActivatedClientList().size() == 0) {
				// A zero-row array that keeps the current column count, passed with no record
				// list, clears the table.
				Object[][] trData = new Object[0][tableModel.getColumnCount()];
				limitArr = null;
				tableModel.setData(trData, null);
				return;
			}
			try {
				limitArr = logWorker.retrieveLimitOpenOrderHistory(controlManager.getSessionID(), controlManager.isAgent(),
						Helper.getServerFormatDate(fromDate.getTime()), Helper.getServerFormatDate(toDate.getTime()));
			} catch (FXConnectionException fxex) {
				logger.log(Level.WARNING, "FXConnectionException in refresh - logWorker.retrieveLimitOpenOrderHistory", fxex);
				Helper.popupLostAppServerMessage(this, translator);
				// On a lost connection the user gets a popup and the table keeps its old contents;
				// the finally block still clears refreshing.
				return;
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception in refresh - logWorker.retrieveLimitOpenOrderHistory", e);
				e.printStackTrace();
			}

			// Any other fetch exception is only logged, leaves limitArr null and ends here without
			// touching the table.
			if (limitArr == null) {
				logger.warning("result set is null");
				return;
			}
			Object[][] trData = new Object[limitArr.size()][tableModel.getColumnCount()];

			int i = 0;
			boolean first = true;
			// Must run before the row loop: it walks the result set with next() and returns one
			// formatted date per row. Entry i is used for row i, and these line up when all rows
			// of a ticket are contiguous.
			ArrayList amendDateSeq = collectAmendDates(limitArr); // find
																	// serial
																	// Amend-Date
			while (limitArr.next() || (limitArr.first() && first == true)) {
				first = false;
				try {
					boolean sequ = false;
					if (nTicketObjList.containsKey(limitArr.get("nTicket"))) {
						sequ = true;
					} else {
						nTicketObjList.put(limitArr.get("nTicket"), limitArr.get("nLimitOpenID"));
					}
					int dec = limitArr.getInt("nDecimal");
					HashMap<String, Object> trMap = new HashMap<String, Object>();
					trMap.put(translator.t("Ticket No."), (sequ) ? "" : limitArr.get("nTicket"));
					trMap.put(translator.t("Create Date") + "/" + translator.t("Last Modified"), amendDateSeq.get(i));
					// Continuation rows show N/A unless nChangeID is 9999. Other rows show
					// dtOutstandingTrade, or N/A when it is null.
					trMap.put(translator.t("Execute Date"), (sequ && limitArr.getInt("nChangeID") != 9999) ? translator.t("N/A")
							: ((limitArr.get("dtOutstandingTrade") == null) ? translator.t("N/A") : Helper.getFormatDateAndTime((Date) limitArr.get("dtOutstandingTrade"))));
					trMap.put(translator.t("Account No."), (sequ) ? "" : limitArr.get("sClientCode"));
					trMap.put(translator.t("Curr."), (sequ) ? "" : limitArr.getString("sDescription"));
					String side = limitArr.get("nSide").toString();
					// An nSide of "1" reads Sell and any other value reads Buy, while isBuyRow
					// styles a row as buy only when nSide is 0.
					trMap.put(translator.t("B/S"), (sequ) ? "" : ((side.equals("1")) ? translator.t("Sell") : translator.t("Buy")));
					trMap.put(translator.t("Size"), limitArr.get("nOrgOrderSize"));
					trMap.put(translator.t("Filled Size"), (limitArr.isNull("nSize")) ? "N/A" : limitArr.get("nSize"));
					trMap.put(translator.t("Remain Size"), (limitArr.isNull("nRemainOrderSize")) ? "N/A" : limitArr.get("nRemainOrderSize"));
					trMap.put(translator.t("Limit Price"), Helper.formatDecimal(limitArr.get("numLimitPrice"), dec));
					trMap.put(translator.t("Stop Price"), Helper.formatDecimal(limitArr.get("numStopPrice"), dec));
					trMap.put(translator.t("Stop Loss"), Helper.formatDecimal(limitArr.get("numStopLoss"), dec));
					trMap.put(translator.t("Take Profit"), Helper.formatDecimal(limitArr.get("numTakeProfit"), dec));
					// These three keys are added under the same flag that makes init add the
					// matching columns, so headers and map keys agree.
					if (timeOrderEnabled) {
						trMap.put(translator.t("Activated Time"), Helper.getFormatDateAndTime(limitArr.getTimestamp("dtActivated")));
						trMap.put(translator.t("Upper Barrier"), Helper.formatDecimal(limitArr.getBigDecimal("numUpperBarrier"), dec));
						trMap.put(translator.t("Lower Barrier"), Helper.formatDecimal(limitArr.getBigDecimal("numLowerBarrier"), dec));
					}
					trMap.put(translator.t("Type"), translator.t(FEConst.getOrderTypeDesc(translator, limitArr.getInt("nOrderType"))));
					String status = "";
					if (limitArr.get("nOrderStatusType") != null) {
						int statusType = limitArr.getInt("nOrderStatusType");
						status = FEConst.getLimitOpenStatusDesc(translator, statusType);
						// Example: a DONE_OUTSTANDING row with a remaining size of 500 gets "
						// (Partially)" appended; a remaining size of 0 or null adds nothing.
						if (statusType == FXLimitOpen.STATUS_DONE_OUTSTANDING && !(limitArr.isNull("nRemainOrderSize")) && limitArr.getBigDecimal("nRemainOrderSize").compareTo(BigDecimal.ZERO) != 0) {
							status += " (" + translator.t("Partially") + ")";
						} else if (statusType == FXLimitOpen.STATUS_EFFECTIVE_OPENED && nTicketObjListForStatus.containsKey(limitArr.get("nTicket"))) {
							status += " (" + translator.t("Partially") + ")";
						}
						// The ticket is recorded after the checks, so the first status row of a
						// ticket can never take the suffix through this map.
						nTicketObjListForStatus.put(limitArr.get("nTicket"), limitArr.get("nLimitOpenID"));
					}
					// The customer service remark is added only to a ticket's first row or a row
					// whose nChangeID is 9999, and only when an agent code is present. A
					// non-numeric nAgentGroupType makes parseInt throw, which the per-row catch
					// logs.
					if (!sequ || limitArr.getInt("nChangeID") == 9999) {
						if (limitArr.get("sAgentCode") != null && Integer.parseInt(limitArr.get("nAgentGroupType").toString()) == FXLogin.CS_AGENT_GROUP_TYPE) {
							status += " -" + translator.t("Customer_Service_Limit_Log");
						}
					}
					trMap.put(translator.t("Status") + "/" + translator.t("Remark"), status);
					// The pointer is reset so each row starts at the first visible column. A cell
					// gets a value only if its header text equals a trMap key exactly; hidden
					// columns are skipped and unmatched headers stay null.
					tableConfig.resetPointer();
					int j = 0;
					String columnName = "";
					while (columnName != null) {
						columnName = tableConfig.getNextVisibleColunmName();
						if (columnName == null) {
							break;
						}
						trData[i][j] = trMap.get(columnName);
						j++;
					}
					// i advances only after a row's cells are all copied, so it indexes both
					// trData and amendDateSeq.
					i++;
				} catch (Exception e) {
					logger.log(Level.WARNING, "Exception in refresh - error refresh limit open log", e);
				}
			}
			int oldRowCount = tableModel.getRowCount();
			// The record list goes to the model with the cell data; isBuyRow later reads it back
			// by row index through getActualList.
			tableModel.setData(trData, limitArr.getRows());
			// Auto-sizing runs here only when an empty table gains rows, so later refreshes of a
			// filled table do not call it.
			if (oldRowCount == 0 && tableModel.getRowCount() > 0) {
				Helper.setTableAutoResize(tableModel, 3, 500);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Err in refresh", e);
		} finally {
			refreshing = false;
		}
	}

	/**
	 * Builds the Create Date/Last Modified column: each row gives dtChgTimestamp, or dtCreate when
	 * that is null, formatted as date and time. Rows are grouped by ticket in order of first
	 * appearance, then flattened. Example: rows for tickets A, A, B at times t1, t2, t3 give [t1,
	 * t2, t3].
	 */
	private ArrayList collectAmendDates(FXResultSet limitArr) {
		ArrayList arr = new ArrayList();
		Object lastNLimitId = null;
		HashMap amendDateList = new HashMap();
		FastArrayList nTicketIndex = new FastArrayList();
		ArrayList amendDate = new ArrayList();
		// Starts from the cursor's current position and leaves it after the last row, which is why
		// refresh's loop needs first().
		while (limitArr.next()) {
			try {
				// A new ticket value starts a new group, or continues the group of a ticket seen
				// before. The finished group is stored under the previous ticket before the list
				// is replaced.
				if (!limitArr.get("nTicket").equals(lastNLimitId)) {
					if (lastNLimitId != null) {
						amendDateList.put(lastNLimitId, amendDate);
					}
					lastNLimitId = limitArr.get("nTicket");
					// A ticket that shows up again after a different one continues its earlier
					// list, so all of its dates end up together.
					amendDate = amendDateList.containsKey(lastNLimitId) ? (ArrayList) amendDateList.get(lastNLimitId) : new ArrayList();
					nTicketIndex.addSet(limitArr.get("nTicket"));
					Object ob = (limitArr.get("dtChgTimestamp") == null)
							? Helper.getFormatDateAndTime((Date) limitArr.get("dtCreate"))
							: Helper.getFormatDateAndTime((Date) limitArr.get("dtChgTimestamp"));
					amendDate.add(ob);
				} else {
					Object ob = (limitArr.get("dtChgTimestamp") == null)
							? Helper.getFormatDateAndTime((Date) limitArr.get("dtCreate"))
							: Helper.getFormatDateAndTime((Date) limitArr.get("dtChgTimestamp"));
					amendDate.add(ob);
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Err in amendDateSequence", ex);
			}

		}
		// A group is stored only when the ticket changes, so the last group must be stored after
		// the loop.
		if (lastNLimitId != null) {
			amendDateList.put(lastNLimitId, amendDate);
		}
		for (int i = 0; i < nTicketIndex.size(); i++) {
			ArrayList subList = (ArrayList) amendDateList.get(nTicketIndex.get(i));
			for (int j = 0; j < subList.size(); j++) {
				arr.add(subList.get(j));
			}
		}
		return arr;
	}

	/**
	 * Reuses the one fromCalendar instance and registers this panel as its day listener;
	 * onDayChange removes the listener and disposes the dialog kept in calendarDialog.
	 */
	public void btnDateFrom_actionPerformed(ActionEvent e) {
		JPanel calendarPanel = new JPanel();
		fromCalendar.refreshLookAndFeel(UIManager.getLookAndFeel());
		calendarPanel.add(fromCalendar);
		fromCalendar.getDayChooser().addCalendarListener(this);
		fromDateSelected = true;
		calendarDialog = Helper.createDialog(translator.t("Calendar"), calendarPanel, Helper.findParentFrame(this));
		calendarDialog.setVisible(true);
	}

	public void btnDateTo_actionPerformed(ActionEvent e) {
		JPanel calendarPanel = new JPanel();
		toCalendar.refreshLookAndFeel(UIManager.getLookAndFeel());
		calendarPanel.add(toCalendar);
		toCalendar.getDayChooser().addCalendarListener(this);
		// Set to false so onDayChange applies the pick to the end date.
		fromDateSelected = false;
		calendarDialog = Helper.createDialog(translator.t("Calendar"), calendarPanel, Helper.findParentFrame(this));
		calendarDialog.setVisible(true);
	}

	public void btnRefresh_actionPerformed(ActionEvent e) {
		try {
			// Exceptions from refresh are logged here, so the button handler never throws.
			refresh();
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Err in btnRefresh_actionPerformed - refresh", e);
		}
	}

	/**
	 * Copies the picked year, month and day into the chosen date, then recomputes both ends. A
	 * start pick uses getPeriodByStartDay, and an end pick uses getPeriodByEndDay.
	 */
	public void onDayChange(ActionEvent e) {
		if (fromDateSelected) {
			fromDate.set(Calendar.YEAR, fromCalendar.getYearChooser().getYear());
			fromDate.set(Calendar.MONTH, fromCalendar.getMonthChooser().getMonth());
			fromDate.set(Calendar.DATE, fromCalendar.getDayChooser().getDay());
			fromDate = (Calendar) Helper.getPeriodByStartDay(fromDate.getTime()).get(0);
			toDate = (Calendar) Helper.getPeriodByStartDay(fromDate.getTime()).get(1);
			fromCalendar.getDayChooser().removeCalendarListener(this);
		} else {
			toDate.set(Calendar.YEAR, toCalendar.getYearChooser().getYear());
			toDate.set(Calendar.MONTH, toCalendar.getMonthChooser().getMonth());
			toDate.set(Calendar.DATE, toCalendar.getDayChooser().getDay());
			fromDate = (Calendar) Helper.getPeriodByEndDay(toDate.getTime()).get(0);
			toDate = (Calendar) Helper.getPeriodByEndDay(toDate.getTime()).get(1);
			toCalendar.getDayChooser().removeCalendarListener(this);
		}
		// The dialog is closed before the age check, so the popup below shows with no calendar
		// open.
		calendarDialog.dispose();

		Calendar c = Calendar.getInstance();
		// A pick more than 30 years before the current year shows a popup, sets the chooser back
		// to the current year and reopens the dialog through doClick. In that case the button
		// texts are not updated and no refresh runs, although fromDate and toDate were already
		// changed above.
		if (fromDateSelected && fromCalendar.getYearChooser().getYear() < c.get(Calendar.YEAR) - 30 || !fromDateSelected && toCalendar.getYearChooser().getYear() < c.get(Calendar.YEAR) - 30) {
			MessagePopup msgPopup = new MessagePopup(this, translator.t("Invalid Date"), translator.t("Selected date is too old, please select again."), 0, translator, null,
					JOptionPane.INFORMATION_MESSAGE);
			msgPopup.show();
			if (fromDateSelected) {
				fromCalendar.getYearChooser().setYear(c.get(Calendar.YEAR));
				fromDateButton.doClick();
			} else {
				toCalendar.getYearChooser().setYear(c.get(Calendar.YEAR));
				toDateButton.doClick();
			}
			return;
		} else {
			// Both buttons are updated because either pick can move both ends of the period.
			fromDateButton.setText(Helper.getFormatDate(fromDate.getTime()));
			toDateButton.setText(Helper.getFormatDate(toDate.getTime()));
			try {
				refresh();
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Err in onDayChange - refresh", e);
			}
		}
	}

	/**
	 * Returns false when no B/S column is found or on any Throwable, so painting never fails
	 * because of this check. Otherwise the row counts as a buy when the row's record has an nSide
	 * of 0.
	 */
	private boolean isBuyRow(int row) {
		try {
			int colIndex = Helper.getColumnIndex(tableModel, translator.t("B/S"));
			if (colIndex < 0) {
				return false;
			}
			FXRecord rc = (FXRecord) tableModel.getActualList().get(row);
			if (rc.getInt("nSide") == 0) {
				return true;
			}
			return false;
		} catch (Throwable e) {
			logger.log(Level.WARNING, "Err in isBuy", e);
			return false;
		}
	}

	/**
	 * The table is refreshed after the mode switch so the rows are rebuilt for the new visible
	 * column set, then the columns are resized.
	 */
	public void setTableMode(int tableMode) {
		tableConfig.setTableMode(tableMode);
		try {
			refresh();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Err in setTableMode - refresh", e);
		}
		Helper.setTableAutoResize(tableModel, 3, 500);
	}

	/**
	 * Must be called before any refresh, because it sets controlManager and the column set that
	 * refresh fills.
	 */
	public void init(ControlManager controlManager) {
		this.controlManager = controlManager;
		timeOrderEnabled = controlManager.getFunctionCtrl().getBoolean("isTimeOrderEnabled");
		ArrayList allCol = new ArrayList();
		allCol.add(translator.t("Account No."));
		allCol.add(translator.t("Ticket No."));

		allCol.add(translator.t("Create Date") + "/" + translator.t("Last Modified"));
		allCol.add(translator.t("Execute Date"));
		allCol.add(translator.t("Curr."));
		allCol.add(translator.t("B/S"));
		allCol.add(translator.t("Size"));
		allCol.add(translator.t("Filled Size"));
		allCol.add(translator.t("Remain Size"));
		allCol.add(translator.t("Limit Price"));
		allCol.add(translator.t("Stop Price"));
		allCol.add(translator.t("Stop Loss"));
		allCol.add(translator.t("Take Profit"));
		if (timeOrderEnabled) {
			allCol.add(translator.t("Activated Time"));
			allCol.add(translator.t("Upper Barrier"));
			allCol.add(translator.t("Lower Barrier"));
		}
		allCol.add(translator.t("Type"));
		allCol.add(translator.t("Status") + "/" + translator.t("Remark"));

		// Holds the same columns as allCol; both lists are then trimmed by the same rules.
		ArrayList simpleCol = new ArrayList();
		simpleCol.add(translator.t("Account No."));
		simpleCol.add(translator.t("Ticket No."));
		simpleCol.add(translator.t("Create Date") + "/" + translator.t("Last Modified"));
		simpleCol.add(translator.t("Execute Date"));
		simpleCol.add(translator.t("Curr."));
		simpleCol.add(translator.t("B/S"));
		simpleCol.add(translator.t("Size"));
		simpleCol.add(translator.t("Filled Size"));
		simpleCol.add(translator.t("Remain Size"));
		simpleCol.add(translator.t("Limit Price"));
		simpleCol.add(translator.t("Stop Price"));
		simpleCol.add(translator.t("Stop Loss"));
		simpleCol.add(translator.t("Take Profit"));
		if (timeOrderEnabled) {
			simpleCol.add(translator.t("Activated Time"));
			simpleCol.add(translator.t("Upper Barrier"));
			simpleCol.add(translator.t("Lower Barrier"));
		}
		simpleCol.add(translator.t("Type"));
		simpleCol.add(translator.t("Status") + "/" + translator.t("Remark"));

		// Only Stop Loss and Take Profit are removed; Stop Price stays. Removal matches on the
		// translated string.
		if (!showStopColumns) {
			allCol.remove(translator.t("Stop Loss"));
			allCol.remove(translator.t("Take Profit"));
			simpleCol.remove(translator.t("Stop Loss"));
			simpleCol.remove(translator.t("Take Profit"));
		}
		// Non-agent users never see the Account No. column, although refresh still fills that key
		// in trMap.
		if (!controlManager.isAgent()) {
			allCol.remove(translator.t("Account No."));
			simpleCol.remove(translator.t("Account No."));
		}
		allColumnName = new String[allCol.size()];
		for (int i = 0; i < allCol.size(); i++) {
			allColumnName[i] = allCol.get(i).toString();
		}
		simpleColumnName = new String[simpleCol.size()];
		for (int i = 0; i < simpleCol.size(); i++) {
			simpleColumnName[i] = simpleCol.get(i).toString();
		}
		tableConfig.init(allColumnName, simpleColumnName, null, tableModel);

		// In read-only mode the label goes after the date buttons on the date panel.
		if (controlManager.isReadOnly()) {
			datePanel.add(Box.createRigidArea(new Dimension(5, 1)));
			readOnlyLabel.setFont(PanelConst.getFont(translator.getLangCode(), Font.PLAIN, 10));
			datePanel.add(readOnlyLabel);
		}

		try {
			refresh();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Err in init - refresh", e);
		}
		// Listeners are registered only when the combined limit order frame setting is off; close
		// checks the same flag to unregister them.
		if (!controlManager.getFunctionCtrl().getBoolean("isCombinedLimitOrderFrame")) {
			controlManager.addOrderListListener(this);

			controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
		}
		Helper.setTableAutoResize(tableModel, 3, 500);
	}

	public void close() throws Throwable {
		// Mirrors init: listeners are removed only when the same flag is off, so each registration
		// made in init is undone.
		if (!controlManager.getFunctionCtrl().getBoolean("isCombinedLimitOrderFrame")) {
			controlManager.removeOrderListListener(this);
			controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
		}
	}

	/**
	 * Invoked as an order list listener registered in init; any change reloads the whole log for
	 * the current range.
	 */
	public void onOrderListChange() {
		try {
			refresh();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Err in onOrderListChange - refresh", e);
		}

	}

	public String getPanelName() {
		return "Limit Open Log";
	}

	/**
	 * Delegates to the internal frame manager, which saves this panel's position and size under
	 * settingVersion.
	 */
	public void saveLayout(String settingVersion, UserConfigHandler userConfigHandler) throws Exception {
		controlManager.getApplet().getInternalFrameManager().savePositionAndSize(settingVersion, this, userConfigHandler);
	}

	public void setDescription(String value) {
		description = value;
	}

	@Override
	public void initLayout(UserConfigHandler userConfigHandler, String settingVersion) {
	}

	@Override
	public void onDesktopFront(Object info) {
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public ArrayList getSettingConfigList() {
		return null;
	}
}
