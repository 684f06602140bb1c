/*
 * Shows a table of forex product facts (interest rates, contract size, margins, closing price) for
 * one trade date and, for agents, one chosen client account. The constructor builds the widgets
 * through initComponents. init(ControlManager) must then run, because refreshList reads
 * controlManager. init reads the feature flags, sets the trade date and its upper bound from the
 * server's current trade date, builds the full and simple column lists for TableConfig, and does
 * the first refreshList. refreshList fetches the records, turns each into a map keyed by
 * translated column name, copies the values in visible-column order into the table model, and then
 * reattaches the interest and closing-price renderers. The date button, the calendar callback
 * onDayChange, the client combo box and the mode setters all end in refreshList, which the shared
 * refreshing flag keeps from running nested.
 */
package com.zalrilio.feapp.ui.Product;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.RequestWorker.LogRetrieveWorker;
import com.zalrilio.feapp.ui.ColorConfig;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.JCalendarListener;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.jCalendar.calendar.JCalendar;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.ModelConst;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.accessibility.Accessible;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Implements JCalendarListener so that day picks in the calendar dialog arrive at onDayChange, and
 * IFXPanel for the close, naming and layout-saving callbacks.
 */
public class PanelForexProductList extends JPanel implements JCalendarListener,
		IFXPanel {

	private static Logger logger = Logger.getLogger("ForexProduct Facts");

	/**
	 * Builds and lays out every widget once, from the constructor. It reads resourceStrings and
	 * tradeDate, so both must be assigned before it is called.
	 */
	@SuppressWarnings("serial")
	final void initComponents() throws Exception {
		tableModel = new TableModel2DArray();

		scrollPane = new JScrollPane();
		// Cells whose header text equals the translated "Expiry Date" or "Effective From" get
		// their text replaced by a formatted date. The match is by translated string, so these
		// headers must come from the same resourceStrings lookups used in init.
		table = new JTable(tableModel) {
			public final Component prepareRenderer(
					TableCellRenderer renderer, int row, int column) {
				Component c = super.prepareRenderer(renderer, row, column);
				if (c != null && c instanceof JLabel) {
					String columnName = tableModel.getColumnName(column);
					if (columnName != null
							&& (columnName
									.equals(resourceStrings.t("Expiry Date")) || columnName
									.equals(resourceStrings
											.t("Effective From")))) {
						// The view row and column are used directly as model indexes. This depends
						// on column reordering being turned off below.
						Object obj = tableModel.getValueAt(row, column);
						// Any non-Date value, null included, is shown as the translated N/A.
						if (obj != null && obj instanceof Date) {
							((JLabel) c).setText(Helper
									.getFormatDateSTZ((Date) obj));
						} else {
							((JLabel) c).setText(resourceStrings.t("N/A"));
						}
					}
				}
				// Every cell, date or not, then gets the alternating row background from the
				// static helper.
				return PanelForexProductList
						.prepareRenderer((JTable) this, row, column, c);
			}
		};

		((DefaultTableCellRenderer) table.getTableHeader()
				.getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

		toolbar = new JPanel();
		refreshButton = new IFXJButton(resourceStrings.t("Refresh"));
		refreshButton.setIcon(Helper.getImageIcon(getClass(),
				"com/zalrilio/feapp/images/general/Refresh16.gif"));
		dateLabel = new JLabel(resourceStrings.t("Server Trading Date"));
		branchLabel = new JLabel();
		dateButton = new IFXJButton();
		dateButton.setIcon(Helper.getImageIcon(getClass(),
				"com/zalrilio/feapp/images/general/Find16.gif"));
		calendarPanel = new JCalendar();
		accountLabel = new JLabel(resourceStrings.t("Account No.") + ": ",
				SwingConstants.TRAILING);
		// Starts with no model; init fills it with the activated client list, and only agents get
		// to see it.
		clientComboBox = new JComboBox();
		
		branchLabel.setFont(PanelConst.japaneseFont);

		// The hand cursor marks the header as clickable; the click handling itself is the header
		// mouse listener that init adds through the table model.
		table.getTableHeader()
				.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// With reordering off, view column indexes stay equal to model indexes, which the date
		// renderer and getInterestType rely on.
		Helper.setTableReorderingAllowed(table, false);

		this.setLayout(new BorderLayout());
		this.add(toolbar, BorderLayout.NORTH);
		this.add(scrollPane, BorderLayout.CENTER);

		scrollPane.getViewport().add(table, null);

		toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));

		toolbar
				.add(Box
						.createRigidArea(new Dimension(10, 0)));
		toolbar.add(dateLabel);
		toolbar.add(Box
				.createRigidArea(new Dimension(5, 0)));
		// Shows the constructor's "now" until init replaces tradeDate with the server trade date.
		dateButton.setText(Helper.getFormatDate(tradeDate.getTime()));
		toolbar.add(dateButton);
		toolbar
				.add(Box
						.createRigidArea(new Dimension(10, 0)));
		toolbar.add(accountLabel);
		toolbar.add(clientComboBox);
		toolbar.add(refreshButton);
		// The button stays wired to a refresh handler but is hidden; on screen, refreshes come
		// from date and client changes.
		refreshButton.setVisible(false);
		// The glue takes all spare width, which pushes the branch label to the right edge of the
		// toolbar.
		toolbar.add(Box.createHorizontalGlue());
		toolbar.add(branchLabel);
		toolbar
				.add(Box
						.createRigidArea(new Dimension(5, 0)));

		dateButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnDate_actionPerformed(e);
			}

		});

		clientComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onClientSelected(e);
			}
		});
		// Only the will-become-visible event is used: it rebuilds the client list each time the
		// drop-down opens.
		clientComboBox
				.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
					public void popupMenuCanceled(
							javax.swing.event.PopupMenuEvent e) {
					}

					public void popupMenuWillBecomeInvisible(
							javax.swing.event.PopupMenuEvent e) {
					}

					public void popupMenuWillBecomeVisible(
							javax.swing.event.PopupMenuEvent e) {
						cbbClientSelection_popupMenuWillBecomeVisible(e);
					}
				});

		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnRefresh_actionPerformed(e);
			}
		});
	}

	/**
	 * Even rows (0, 2, 4, ...) get the even color and odd rows the odd color. The border is then
	 * cleared, which also drops the focused-cell border. The cast to JComponent requires the
	 * renderer component to be one.
	 */
	public static Component prepareRenderer(JTable table, int row,
			int column, Component c) {
		if (row % 2 == 0) {
			c.setBackground(ColorConfig
					.getColor("ColorTblBgAlternateEven"));
		} else {
			c.setBackground(ColorConfig
					.getColor("ColorTblBgAlternateOdd"));
		}

		((JComponent) c).setBorder(null);
		return c;
	}

	/**
	 * Account code sent with each product-list request and matched by keepClientSelection. init
	 * sets it to "" or to the first activated client, and onClientSelected replaces it.
	 */
	private String clientCode;

	/**
	 * Date requested from the server. It is changed in place by init and onDayChange, and the
	 * calendar panel is given this same object in init.
	 */
	private Calendar tradeDate;

	/**
	 * Latest date the calendar accepts; init sets it to the server's current trade date.
	 */
	private Calendar maxDate;

	/**
	 * Full (detail-mode) column list, built in init and passed to tableConfig.
	 */
	public String[] allColumnName;
	/**
	 * Simple-mode column list, also built in init; it drops Expiry Date unless CFD products are
	 * traded and drops Closing Price when that display is off.
	 */
	public String[] simpleColumnName;

	private String description;

	private ControlManager controlManager;
	private RS resourceStrings;

	private TableModel2DArray tableModel;

	private JScrollPane scrollPane;

	private JTable table;

	private JPanel toolbar;

	private JLabel dateLabel;

	private IFXJButton dateButton;

	private JLabel accountLabel;

	private JComboBox clientComboBox;

	private JCalendar calendarPanel;

	private JDialog calendarDialog;

	private JLabel branchLabel;

	/**
	 * These display flags hold their defaults only until init reads the matching function-control
	 * flags.
	 */
	private boolean closePriceDisplay = false;
	private boolean branchLabelDisplay = false;
	private boolean marginDisplay = true;

	private IFXJButton toggleModeButton;

	private IFXJButton refreshButton;

	/**
	 * Knows which columns are visible in the current mode and hands them to refreshList in order,
	 * which fixes the layout of each row.
	 */
	private TableConfig tableConfig;

	/**
	 * True while refreshList runs, so a nested call, for example from a combo event raised during
	 * a refresh, returns at once.
	 */
	private boolean refreshing;

	private boolean minTradeDisplay = false;

	/**
	 * Exceptions are logged and not rethrown, so a failure leaves a partly built panel.
	 * resourceStrings and tradeDate are assigned before initComponents because it uses both.
	 */
	public PanelForexProductList(RS resourceStrings) {
		super();
		try {
			this.resourceStrings = resourceStrings;
			tableConfig = new TableConfig("Product Facts");
			tradeDate = GregorianCalendar.getInstance();
			maxDate = GregorianCalendar.getInstance();
			refreshing = false;
			initComponents();

		} catch (Exception ex) {
			logger.log(Level.WARNING, "Err in constructor", ex);
		}
	}

	/**
	 * Requests the product list for tradeDate, clientCode and the branch, and replaces the table
	 * contents. It must not run before init, since it dereferences controlManager.
	 */
	private void refreshList() throws Exception {
		LogRetrieveWorker logWorker = new LogRetrieveWorker(controlManager);
		FXResultSet rs = null;
		// Raw rows handed to the model next to the display array.
		List rawList = new ArrayList();
		Object[][] resultSet = null;
		int row = 0;
		// This return comes before the try, so a skipped call leaves the flag owned by the refresh
		// already running.
		if (refreshing) {
			return;
		}
		refreshing = true;
		try {
			try {
				// The date goes out in the server format. For non-agents without activated
				// clients, clientCode is "".
				rs = logWorker.getForexProductList(Helper
						.getServerFormatDate(tradeDate.getTime()), clientCode,
						controlManager.getBranchCode());
			} catch (FXConnectionException ex) {
				logger.log(Level.WARNING,
						"FXConnectionException in refresh - getForexProductList",
						ex);
				// A lost connection shows a popup and returns; the finally block still resets the
				// flag and attaches the renderers.
				Helper.popupLostAppServerMessage(this, resourceStrings);
				return;
			} catch (Exception ex) {
				logger
						.log(Level.WARNING,
								"Exception in refresh - getForexProductList",
								ex);
				// Other failures are only logged, so rs stays null and the null check below ends
				// the refresh.
				ex.printStackTrace();
			}

			if (rs == null) {
				logger.warning("result set is null");
				return;
			}

			if (rs.size() != 0) {
				// One array row per record and one column per visible column in the current mode.
				// A record whose processing throws is skipped without advancing row, so unfilled
				// rows stay null at the end.
				resultSet = new Object[rs.size()][tableConfig
						.getVisibleColumnCount()];
				while (rs.next()) {
					try {
						rawList.add(rs.getRow());
						// Every value is computed and stored under its translated column name
						// whether or not that column is visible; only visible ones are copied out
						// below.
						HashMap map = new HashMap();

						Date dateAdded = rs.getDate("dtDateAdded");
						Date interestDateAdded = rs
								.getDate("dtInterestDateAdded");
						Date expiryDate = rs.getDate("dtExpiryDate");
						int isCurrent = rs.getInt("bCurrent");
						int interestType = rs.getInt("nInterestType");
						// Interest keeps 4 decimals, except interest type 1 in a JPY branch, which
						// rounds to whole units. For example, 12.34567 shows as 12.3457, or as 12
						// with scale 0, using half-up rounding.
						int forexScale = 4;
						if (interestType == 1
								&& controlManager.getBranchCurrency().equals(
										ModelConst.BranchCurrency.JPY)) {
							forexScale = 0;
						}
						/* Set value to the corresponding columns */
						map.put(resourceStrings.t("Expiry Date"), expiryDate);
						map.put(resourceStrings.t("Currency"), rs
								.getString("sForexProductDescription"));

						// The CFD wording flag wins over the rollover flag. These three label sets
						// must match the column names chosen in init and the renderer lookups in
						// the finally block.
						if (controlManager.getFunctionCtrl().getBoolean(
								"isCFDInterestWording")) {
							map.put(resourceStrings
									.t("CFD-Buy Interest"), rs.getBigDecimal(
									"numBuyInterest").setScale(forexScale,
									BigDecimal.ROUND_HALF_UP));
							map.put(resourceStrings
									.t("CFD-Sell Interest"), rs.getBigDecimal(
									"numSellInterest").setScale(forexScale,
									BigDecimal.ROUND_HALF_UP));
						} else if (controlManager.getFunctionCtrl().getBoolean(
								"isRolloverCharge")) {
							map.put(resourceStrings
									.t("Rollover Charge-Buy Interest"), rs
									.getBigDecimal("numBuyInterest").setScale(
											forexScale,
											BigDecimal.ROUND_HALF_UP));
							map.put(resourceStrings
									.t("Rollover Charge-Sell Interest"), rs
									.getBigDecimal("numSellInterest").setScale(
											forexScale,
											BigDecimal.ROUND_HALF_UP));
						} else {
							map.put(resourceStrings
									.t("Buy Interest"), rs.getBigDecimal(
									"numBuyInterest").setScale(forexScale,
									BigDecimal.ROUND_HALF_UP));
							map.put(resourceStrings
									.t("Sell Interest"), rs.getBigDecimal(
									"numSellInterest").setScale(forexScale,
									BigDecimal.ROUND_HALF_UP));
						}

						// compareTo is used rather than equals, so zeros of any scale (0, 0.00)
						// count as zero. N/A applies only when buy and sell are both zero and the
						// show-N/A flag is set.
						boolean interestNA = rs.getBigDecimal("numBuyInterest")
								.compareTo(BigDecimal.valueOf(0)) == 0
								&& rs.getBigDecimal("numSellInterest")
										.compareTo(BigDecimal.valueOf(0)) == 0
								&& controlManager.getFunctionCtrl()
										.getBoolean("isProductListInterestNAShow");
						// Type 0 is labelled as interest and type 1 as interest swap. Any other
						// type leaves the Interest Type cell empty, as does a cleared
						// isProductFactInterestTypeShow flag.
						if (interestType == 0) {
							if (interestNA) {
								if (controlManager.getFunctionCtrl()
										.getBoolean(
												"isProductFactInterestTypeShow")) {
									if (controlManager.getFunctionCtrl()
											.getBoolean("isRolloverCharge")) {
										// In the N/A branch only rollover mode uses its own column
										// key; CFD wording shares the plain Interest Type column,
										// matching the column chosen in init.
										map.put(resourceStrings
												.t("Rollover Charge-Interest Type"),
												resourceStrings.t("N/A"));
									} else {
										map
												.put(
														resourceStrings
																.t("Interest Type"),
														resourceStrings
																.t("N/A"));
									}
								}
							} else {
								if (controlManager.getFunctionCtrl()
										.getBoolean(
												"isProductFactInterestTypeShow")) {
									if (controlManager.getFunctionCtrl()
											.getBoolean("isCFDInterestWording")) {
										map
												.put(
														resourceStrings
																.t("Interest Type"),
														resourceStrings
																.t("CFD-Interest"));
									} else if (controlManager.getFunctionCtrl()
											.getBoolean("isRolloverCharge")) {
										map
												.put(
														resourceStrings
																.t("Rollover Charge-Interest Type"),
														resourceStrings
																.t("Rollover Charge-Interest"));
									} else {
										map
												.put(
														resourceStrings
																.t("Interest Type"),
														resourceStrings
																.t("Interest"));
									}
								}
							}
						} else if (interestType == 1) {
							if (interestNA) {
								if (controlManager.getFunctionCtrl()
										.getBoolean(
												"isProductFactInterestTypeShow")) {
									if (controlManager.getFunctionCtrl()
											.getBoolean("isRolloverCharge")) {
										map.put(resourceStrings
												.t("Rollover Charge-Interest Type"),
												resourceStrings.t("N/A"));
									} else {
										map
												.put(
														resourceStrings
																.t("Interest Type"),
														resourceStrings
																.t("N/A"));
									}
								}
							} else {
								if (controlManager.getFunctionCtrl()
										.getBoolean(
												"isProductFactInterestTypeShow")) {
									if (controlManager.getFunctionCtrl()
											.getBoolean("isCFDInterestWording")) {
										map
												.put(
														resourceStrings
																.t("Interest Type"),
														resourceStrings
																.t("CFD-Interest swap"));
									} else if (controlManager.getFunctionCtrl()
											.getBoolean("isRolloverCharge")) {
										map
												.put(
														resourceStrings
																.t("Rollover Charge-Interest Type"),
														resourceStrings
																.t("Rollover Charge-Interest swap"));
									} else {
										map
												.put(
														resourceStrings
																.t("Interest Type"),
														resourceStrings
																.t("Interest swap"));
									}
								}
							}
						}

						// Stored as a Date; the table's prepareRenderer formats it or shows N/A.
						map.put(resourceStrings
								.t("Effective From"), interestDateAdded);

						Object contractSize = null;
						BigDecimal originalContractsize = rs
								.getBigDecimal("nContractSize");
						BigDecimal rescaleRatio = rs
								.getBigDecimal("numRescaleRatio");
						String unit = rs.getString("sUnit");
						String contractsizeString = "";

						// With a rescale ratio, the size is multiplied and rounded to a whole
						// number, so 100000 × 0.1 gives "10000". Without one, the stored value's
						// own string is used.
						if (rescaleRatio != null) {
							contractsizeString = originalContractsize
									.multiply(rescaleRatio).setScale(0,
											BigDecimal.ROUND_HALF_UP)
									.toString();
						} else {
							contractsizeString = originalContractsize
									.toString();
						}
						// The translated unit follows after a space, as in "10000 " plus the
						// translated unit.
						if (unit != null) {
							contractsizeString = contractsizeString.concat(" ")
									.concat(resourceStrings.t(unit));
						}

						map
								.put(resourceStrings
										.t("Contract Size"),
										contractsizeString);

						// Size-based minimums drop their fractions through intValue (1.5 becomes
						// "1"); otherwise the decimal string is shown as is. Trade Multiple only
						// shows a value for size-based products.
						if (minTradeDisplay) {
							boolean minTradeSize = rs.getBoolean("bMinTradeBySize");
							BigDecimal minTradeNum = rs.getBigDecimal("numMinTrade");
							BigDecimal minTradeMultiple = rs.getBigDecimal("numMinTradeMultiple");
							String minTrade;
							String minTradeM;
							if (minTradeNum == null) {
								minTrade = resourceStrings.t("N/A");
							} else if (minTradeSize) {
								minTrade = String.valueOf(minTradeNum.intValue());
							} else {
								minTrade = minTradeNum.toString();
							}
							
							if (minTradeMultiple == null) {
								minTradeM = resourceStrings.t("N/A");
							} else if (minTradeSize) {
								minTradeM = String.valueOf(minTradeMultiple.intValue());
							} else {
								minTradeM = minTradeMultiple.toString();
							}
							
							map.put(resourceStrings.t("Min. Lot"), minTrade);
							map.put(resourceStrings.t("Trade Multiple"), minTradeSize ? minTradeM : resourceStrings.t("N/A"));
						}
						
						if (closePriceDisplay) {
							BigDecimal closePrice = rs.getBigDecimal("numPrice");
							int scale;

							// The price keeps the product's nDecimal places, defaulting to 4 when
							// that is null. A null price shows the literal "N/A", not a translated
							// one.
							if (rs.getInteger("nDecimal") == null) {
								scale = 4;
							} else {
								scale = rs.getInteger("nDecimal").intValue();
							}
							map
									.put(
											resourceStrings
													.t("Closing Price"),
											closePrice != null ? Helper
													.formatPrice(closePrice,
															scale) : "N/A");
						}

						// The hedge margin is doubled to give the pair figure, so 500 shows as
						// 1000.
						if (marginDisplay) {
							BigDecimal dayMargin = rs.getBigDecimal("numDayMargin");
							map.put(resourceStrings.t("Margin"), dayMargin.toString());
							
							BigDecimal dayHedgeMargin = rs.getBigDecimal("numDayHedgeMargin");
							dayHedgeMargin = dayHedgeMargin.multiply(BigDecimal.valueOf(2));
							map.put(resourceStrings.t("Hedge Margin/Pair"), dayHedgeMargin.toString());
						}
						
						// Fill the row in the order of the visible columns
						tableConfig.resetPointer();
						int columnCount = 0;
						String str = "";
						while (str != null) {
							str = tableConfig.getNextVisibleColunmName();
							if (str != null) {
								resultSet[row][columnCount++] = map.get(str);
							}
						}

						row++;

					} catch (Exception e) {
						logger.log(Level.WARNING,
								"error refresh Forex Product list", e);
					}
				}
			} else {
				// With no records, a single row carries the no-record message in its first cell,
				// and rawList stays empty.
				resultSet = new Object[1][tableConfig.getVisibleColumnCount()];
				resultSet[0][0] = resourceStrings.t("Msg_No_ForexProduct_Record");
			}

			// The "Branch:" prefix is added only when the branch-label flag is on.
			branchLabel
					.setText(((branchLabelDisplay) ? (resourceStrings.t("Branch") + ":")
							: "")
							+ controlManager.getBranchCompanyName());
			tableModel.getRowCount();

			// Replaces the model's rows and raw records together.
			tableModel.setData(resultSet, rawList);
			Helper.setTableAutoResize(tableModel, 3, 500);

		} catch (Exception ex) {
			logger.log(Level.WARNING, "Err in refresh", ex);
		} finally {
			// This runs on every exit path, early returns included. It clears the guard and
			// reattaches renderers so the interest and closing-price columns use them after the
			// data is replaced.
			refreshing = false;
			// Those two applet types get white default text and white/red colors in the interest
			// renderer.
			if (controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel()) {
				table.setForeground(Color.WHITE);
			}
			int column = -1;
			// The buy-interest column is found by the same priority as the labels: CFD wording,
			// then rollover, then plain.
			if (controlManager.getFunctionCtrl().getBoolean(
					"isCFDInterestWording")) {
				column = table.getColumnModel().getColumnIndex(
						resourceStrings.t("CFD-Buy Interest"));
			} else if (controlManager.getFunctionCtrl().getBoolean(
					"isRolloverCharge")) {
				column = table.getColumnModel().getColumnIndex(
						resourceStrings.t("Rollover Charge-Buy Interest"));
			} else {
				column = table.getColumnModel().getColumnIndex(
						resourceStrings.t("Buy Interest"));
			}
			if (column >= 0) {
				if (controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel()) {
					table.getColumnModel().getColumn(column)
					.setCellRenderer(
							new InterestCellRenderer(this,
									resourceStrings, Color.WHITE, Color.RED));
				} else {
					table.getColumnModel().getColumn(column)
					.setCellRenderer(
							new InterestCellRenderer(this,
									resourceStrings));
				}
			}

			if (controlManager.getFunctionCtrl().getBoolean(
					"isCFDInterestWording")) {
				column = table.getColumnModel().getColumnIndex(
						resourceStrings.t("CFD-Sell Interest"));
			} else if (controlManager.getFunctionCtrl().getBoolean(
					"isRolloverCharge")) {
				column = table.getColumnModel().getColumnIndex(
						resourceStrings.t("Rollover Charge-Sell Interest"));
			} else {
				column = table.getColumnModel().getColumnIndex(
						resourceStrings.t("Sell Interest"));
			}
			if (column >= 0) {
				if (controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel()) {
					table.getColumnModel().getColumn(column)
					.setCellRenderer(
							new InterestCellRenderer(this,
									resourceStrings, Color.WHITE, Color.RED));
				} else {
					table.getColumnModel().getColumn(column)
					.setCellRenderer(
							new InterestCellRenderer(this,
									resourceStrings));
				}
			}
			// A closing-price renderer is attached only when the column can be shown at all.
			if (closePriceDisplay) {
				column = table.getColumnModel().getColumnIndex(
						resourceStrings.t("Closing Price"));
				if (column >= 0) {
					table.getColumnModel().getColumn(column)
							.setCellRenderer(
									new ClosingPriceRenderer(this,
											resourceStrings));
				}
			}
		}
	}

	/**
	 * Returns the Interest Type (or rollover Interest Type) text of a model row. It returns ""
	 * when that column is not in the table, which getColumnIndex reports by throwing
	 * IllegalArgumentException, and also when the column is at index 0.
	 */
	public String getInterestType(int row) {
		String result = "";

		int i;
		try {
			i = table
					.getColumnModel()
					.getColumnIndex(
							controlManager.getFunctionCtrl().getBoolean(
									"isRolloverCharge") ? resourceStrings
									.t("Rollover Charge-Interest Type")
									: resourceStrings.t("Interest Type"));
		} catch (IllegalArgumentException e) {
			return result;
		}
		if (i > 0) {
			result = (String) tableModel.getValueAt(row, i);
		}

		return result;
	}

	/**
	 * Each click wraps the shared calendarPanel in a new panel and dialog and registers this panel
	 * for day changes. onDayChange removes that registration, so listeners do not pile up across
	 * clicks.
	 */
	public void btnDate_actionPerformed(ActionEvent e) {
		JPanel panel = new JPanel();
		calendarPanel.refreshLookAndFeel(UIManager.getLookAndFeel());
		panel.add(calendarPanel);

		calendarPanel.getDayChooser().addCalendarListener(this);

		calendarDialog = Helper.createDialog(resourceStrings.t("Calendar"), panel,
				Helper.findParentFrame(this));
		calendarDialog.setVisible(true);
	}

	/**
	 * Copies the picked year, month and day into tradeDate, keeping its time of day. Because init
	 * gives tradeDate and maxDate the same instant, picking the server trade date itself is not
	 * "after" and is accepted.
	 */
	public void onDayChange(ActionEvent evt) {
		tradeDate.set(Calendar.YEAR, calendarPanel.getYearChooser().getYear());
		tradeDate.set(Calendar.MONTH, calendarPanel.getMonthChooser()
				.getMonth());
		tradeDate.set(Calendar.DATE, calendarPanel.getDayChooser().getDay());
		calendarPanel.getDayChooser().removeCalendarListener(this);
		calendarDialog.dispose();
		Calendar cal = Calendar.getInstance();
		if (tradeDate.after(maxDate)) {

			new MessagePopup(this, resourceStrings.t("error"),
					resourceStrings.t("Err_Date_Exceeds_Today"),
					-1, resourceStrings, null,
					1).show();
			// Reopens the calendar after a rejected pick by clicking the date button in code.
			dateButton.doClick();
		} else if (calendarPanel.getYearChooser().getYear() < cal
				.get(Calendar.YEAR) - 30) {
			new MessagePopup(this, resourceStrings.t("Invalid Date"),
					resourceStrings	.t("Selected date is too old, please select again."),
					0, resourceStrings, null,
					1).show();

			calendarPanel.getYearChooser().setYear(cal.get(Calendar.YEAR));
			dateButton.doClick();
		} else {
			// Only an accepted date updates the button text and triggers a refresh.
			dateButton.setText(Helper.getFormatDate(tradeDate.getTime()));
			try {
				refreshList();
			} catch (Exception err) {
				logger.log(Level.WARNING, "Exception in onDayChange - refresh",
						err);
			}
		}
	}

	/**
	 * Only agents get a rebuilt list: CS users see the activated clients and other agents see the
	 * AE client list. The current client is reselected before the model is swapped in.
	 */
	public void cbbClientSelection_popupMenuWillBecomeVisible(
			javax.swing.event.PopupMenuEvent evt) {
		ArrayList clientList = controlManager.getActivatedClientList();
		if (controlManager.isAgent()) {
			if (controlManager.isCS()) {
				DefaultComboBoxModel model = new javax.swing.DefaultComboBoxModel(
						clientList.toArray());
				keepClientSelection(model);
				clientComboBox.setModel(model);
			} else {
				DefaultComboBoxModel model = new javax.swing.DefaultComboBoxModel(
						controlManager.getAEClientList().toArray());
				keepClientSelection(model);
				clientComboBox.setModel(model);
			}
		}
		// The combo UI's first accessible child is expected to be its popup. Any other UI leaves
		// the list size unchanged.
		Accessible a = clientComboBox.getUI().getAccessibleChild(
				clientComboBox, 0);
		if (!(a instanceof JPopupMenu)) {
			return;
		}
		// Enlarge the popup list so that all clients fit
		JComponent c;
		c = (JComponent) ((JPopupMenu) a).getComponent(0);
		int itemHeight = c.getFontMetrics(clientComboBox.getFont()).getHeight();
		java.awt.Dimension d = c.getPreferredSize();
		// Grows the list when it is shorter than the client count plus one items. For example,
		// with 5 clients and 16-pixel items, a height under 96 becomes 112 (7 items).
		if (d.height < itemHeight * (clientList.size() + 1)) {
			d.height = itemHeight * (clientList.size() + 2);
			c.setPreferredSize(d);
		}
	}

	/**
	 * Selects the first entry whose string equals clientCode. With no match, the model keeps its
	 * own initial selection, which for an array-built DefaultComboBoxModel is the first item.
	 */
	private void keepClientSelection(DefaultComboBoxModel model) {
		for (int i = 0; i < model.getSize(); i++) {
			if (model.getElementAt(i).toString().equals(clientCode)) {
				model.setSelectedItem(model.getElementAt(i));
				return;
			}
		}
	}

	/**
	 * Stores the selected item's string as the new account and refreshes. A refresh already
	 * running makes this call return without reloading.
	 */
	private void onClientSelected(java.awt.event.ActionEvent evt) {
		JComboBox cbb;

		cbb = (JComboBox) evt.getSource();
		if (cbb == null) {
			return;
		}

		clientCode = cbb.getSelectedItem().toString();

		try {
			this.refreshList();
		} catch (Exception err) {
			logger.log(Level.WARNING,
					"Exception in cbbClientSelection_actionPerformed - refresh",
					err);
		}
	}

	public void btnRefresh_actionPerformed(java.awt.event.ActionEvent evt) {
		try {
			this.refreshList();
		} catch (Exception err) {
			logger
					.log(Level.WARNING,
							"Exception in btnRefresh_actionPerformed - refresh",
							err);
		}
	}

	/**
	 * Switches between mode 2 and mode 1 and labels the button with the mode the next click
	 * reaches. Any other mode is left as is but still refreshed.
	 */
	public void btnToggleMode_actionPerformed(java.awt.event.ActionEvent e) {
		if (tableConfig.getTableMode() == 2) {
			tableConfig.setTableMode(1);
			toggleModeButton.setText(resourceStrings.t("To Detail Mode"));
		} else if (tableConfig.getTableMode() == 1) {
			tableConfig.setTableMode(2);
			toggleModeButton.setText(resourceStrings.t("To Simple Mode"));
		}
		try {
			this.refreshList();
		} catch (Exception err) {
			logger.log(Level.WARNING,
					"Exception in btnToggleMode_actionPerformed - refresh", err);
		}
		Helper.setTableAutoResize(tableModel, 3, 500);
	}

	/**
	 * Sets the mode directly and reloads, so the rows are rebuilt for the new visible-column set.
	 */
	public void setTableMode(int tableMode) {
		tableConfig.setTableMode(tableMode);
		try {
			this.refreshList();
		} catch (Exception err) {
			logger.log(Level.WARNING, "Exception in setTableMode - refresh",
					err);
		}
		Helper.setTableAutoResize(tableModel, 3, 500);
	}

	/**
	 * Must run once after construction. It reads the display flags before building the columns,
	 * since they decide which columns exist.
	 */
	public void init(ControlManager controlManager) {
		this.controlManager = controlManager;
		closePriceDisplay = controlManager.getFunctionCtrl().getBoolean("isClosePriceDisplay");
		branchLabelDisplay = controlManager.getFunctionCtrl().getBoolean("isBranchLabelDisplay");
		marginDisplay = controlManager.getFunctionCtrl().getBoolean("isProductFactMarginShow");
		minTradeDisplay = controlManager.getFunctionCtrl().getBoolean("isMarketTicketMinTradeSettingShow");
		// tradeDate and maxDate are both parsed from the server's current trade date, so they
		// start equal and the calendar opens on that day.
		tradeDate.setTimeInMillis(Helper.getCalendarFromString(
				FEConst.serverDateFormat, controlManager.getCurrentTradeDate())
				.getTimeInMillis());
		dateButton.setText(Helper.getFormatDate(tradeDate.getTime()));
		calendarPanel.setCalendar(tradeDate);

		maxDate.setTimeInMillis(Helper.getCalendarFromString(
				FEConst.serverDateFormat, controlManager.getCurrentTradeDate())
				.getTimeInMillis());

		// Full column order: Effective From goes first or after Commission Type depending on
		// isProductFactDateAddedFirst. The interest labels follow the same CFD, rollover, plain
		// priority as refreshList.
		ArrayList cols = new ArrayList();
		if (controlManager.getFunctionCtrl()
				.getBoolean("isProductFactDateAddedFirst")) {
			cols.add(resourceStrings.t("Effective From"));
		}
		cols.add(resourceStrings.t("Expiry Date"));
		cols.add(resourceStrings.t("Currency"));
		if (minTradeDisplay) {
			cols.add(resourceStrings.t("Min. Lot"));
			cols.add(resourceStrings.t("Trade Multiple"));
		}
		cols.add(resourceStrings.t("Contract Size"));
		if (marginDisplay) {
			cols.add(resourceStrings.t("Margin"));
			cols.add(resourceStrings.t("Hedge Margin/Pair"));
		}
		cols.add(resourceStrings.t("Day Margin"));
		cols.add(resourceStrings.t("Night Margin"));
		cols.add(resourceStrings.t("Day Hedge Margin"));
		cols.add(resourceStrings.t("Night Hedge Margin"));
		cols.add(resourceStrings.t("Day Commission"));
		cols.add(resourceStrings.t("Night Commission"));
		cols.add(resourceStrings.t("Commission Type"));
		if (!controlManager.getFunctionCtrl().getBoolean(
				"isProductFactDateAddedFirst")) {
			cols.add(resourceStrings.t("Effective From"));
		}
		if (controlManager.getFunctionCtrl()
				.getBoolean("isCFDInterestWording")) {
			cols.add(resourceStrings.t("CFD-Buy Interest"));
			cols.add(resourceStrings.t("CFD-Sell Interest"));
		} else if (controlManager.getFunctionCtrl().getBoolean(
				"isRolloverCharge")) {
			cols.add(resourceStrings.t("Rollover Charge-Buy Interest"));
			cols.add(resourceStrings.t("Rollover Charge-Sell Interest"));
		} else {
			cols.add(resourceStrings.t("Buy Interest"));
			cols.add(resourceStrings.t("Sell Interest"));
		}
		if (controlManager.getFunctionCtrl().getBoolean(
				"isProductFactInterestTypeShow")) {
			if (controlManager.getFunctionCtrl().getBoolean("isRolloverCharge")) {
				cols.add(resourceStrings.t("Rollover Charge-Interest Type"));
			} else {
				cols.add(resourceStrings.t("Interest Type"));
			}
		}
		cols.add(resourceStrings.t("Yearly Interest Day"));
		allColumnName = new String[cols.size()];
		for (int i = 0; i < cols.size(); i++) {
			allColumnName[i] = cols.get(i).toString();
		}

		// The simple list starts with Closing Price and then removes columns by value;
		// List.remove(Object) drops the first equal entry.
		ArrayList cols2 = new ArrayList();
		if (controlManager.getFunctionCtrl().getBoolean(
				"isProductFactDateAddedFirst")) {
			cols2.add(resourceStrings.t("Effective From"));
		}
		cols2.add(resourceStrings.t("Expiry Date"));
		cols2.add(resourceStrings.t("Currency"));
		cols2.add(resourceStrings.t("Closing Price"));
		if (minTradeDisplay) {
			cols2.add(resourceStrings.t("Min. Lot"));
			cols2.add(resourceStrings.t("Trade Multiple"));
		}
		cols2.add(resourceStrings.t("Contract Size"));
		if (marginDisplay) {
			cols2.add(resourceStrings.t("Margin"));
			cols2.add(resourceStrings.t("Hedge Margin/Pair"));
		}

		if (!controlManager.getFunctionCtrl().getBoolean(
				"isProductFactDateAddedFirst")) {
			cols2.add(resourceStrings.t("Effective From"));
		}
		if (controlManager.getFunctionCtrl().getBoolean(
				"isCFDInterestWording")) {
			cols2.add(resourceStrings.t("CFD-Buy Interest"));
			cols2.add(resourceStrings.t("CFD-Sell Interest"));
		} else if (controlManager.getFunctionCtrl().getBoolean(
				"isRolloverCharge")) {
			cols2.add(resourceStrings.t("Rollover Charge-Buy Interest"));
			cols2.add(resourceStrings.t("Rollover Charge-Sell Interest"));
		} else {
			cols2.add(resourceStrings.t("Buy Interest"));
			cols2.add(resourceStrings.t("Sell Interest"));
		}
		if (controlManager.getFunctionCtrl().getBoolean(
				"isProductFactInterestTypeShow")) {
			if (controlManager.getFunctionCtrl().getBoolean("isRolloverCharge")) {
				cols2.add(resourceStrings.t("Rollover Charge-Interest Type"));
			} else {
				cols2.add(resourceStrings.t("Interest Type"));
			}
		}

		if (!controlManager.isCFDProductTrading()) {
			cols2.remove(resourceStrings.t("Expiry Date"));
		}
		if (!closePriceDisplay) {
			cols2.remove(resourceStrings.t("Closing Price"));
		}
		simpleColumnName = new String[cols2.size()];
		for (int i = 0; i < cols2.size(); i++) {
			simpleColumnName[i] = cols2.get(i).toString();
		}
		// Both lists go to tableConfig, which from then on supplies the visible columns that
		// refreshList fills.
		tableConfig.init(allColumnName, simpleColumnName, null, tableModel);

		tableModel.addMouseListenerToHeaderInTable(table);
		// Non-agents never see the combo box, but they still use the first activated client when
		// there is one; otherwise the code stays "".
		clientCode = "";
		if (controlManager.isAgent()) {
			accountLabel.setVisible(true);
			clientComboBox.setVisible(true);
			clientComboBox.setModel(new javax.swing.DefaultComboBoxModel(
					controlManager.getActivatedClientList().toArray()));
		} else {
			accountLabel.setVisible(false);
			clientComboBox.setVisible(false);
		}
		if (controlManager.getActivatedClientList().size() > 0) {
			clientCode = controlManager.getActivatedClientList().get(0)
					.toString();
		}

		try {
			this.refreshList();
		} catch (Exception err) {
			logger.log(Level.WARNING, "Exception in init - refresh", err);
		}
		// Registers for layout saving; close removes the same registration.
		controlManager.getApplet().getInternalFrameManager()
				.addLayoutSavingListenerList(this);
		Helper.setTableAutoResize(tableModel, 3, 500);
	}

	/**
	 * Order-list changes need no reaction here.
	 */
	public void onOrderListChange() {
	}

	public void onDesktopFront(Object c) {

	}

	/**
	 * Removes the layout-saving listener that init registers.
	 */
	public void close() throws Throwable {
		controlManager.getApplet().getInternalFrameManager()
				.removeLayoutSavingListenerList(this);
	}

	/**
	 * Same name as the one given to tableConfig.
	 */
	public String getPanelName() {
		return "Product Facts";
	}

	/**
	 * Position and size are stored by the frame manager under configName.
	 */
	public void saveLayout(String configName, UserConfigHandler ucHandler)
			throws Exception {
		controlManager.getApplet().getInternalFrameManager()
				.savePositionAndSize(configName, this, ucHandler);
	}

	/**
	 * No layout is restored for this panel.
	 */
	public void initLayout(UserConfigHandler userConfigHandler, String keyword) {
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * This panel offers no setting list and returns null.
	 */
	public java.util.ArrayList getSettingConfigList() {
		return null;
	}
}
