/*
 * Shows one client's account summary as a two-column label/amount table and offers statement,
 * deposit, withdrawal, transfer and margin-alert actions. init builds the widgets, reads branch
 * settings and the trade date, registers for order and P/L changes, then calls refreshSummary.
 * Values go into rowValues, keyed by translated labels. They come from the server's stored balance
 * for past dates or non-activated clients, or from live calculation for the current date.
 * visibleRows picks which labels become rows. The refreshing flag stops loads from nesting, and
 * initRows must run before a load.
 */
package com.zalrilio.feapp.ui.Account;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.FXCalcManager;
import com.zalrilio.feapp.FXClientAccountSummary;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.FXPanelException;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.OrderPLListener;
import com.zalrilio.feapp.RequestWorker.AccountWorker;
import com.zalrilio.feapp.ui.ColorConfig;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.IFXJTable;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.TableCell.AlignmentRenderer;
import com.zalrilio.feapp.ui.TableCell.CellAlignmentProvider;
import com.zalrilio.feapp.ui.TableCell.CellColorProvider;
import com.zalrilio.feapp.ui.TableCell.CellFloatingPLProvider;
import com.zalrilio.feapp.ui.TableCell.CellFontProvider;
import com.zalrilio.feapp.ui.TableCell.ColorRenderer;
import com.zalrilio.feapp.ui.TableCell.FlashRenderer;
import com.zalrilio.feapp.ui.TableCell.FloatingPLRenderer;
import com.zalrilio.feapp.ui.TableCell.FontRenderer;
import com.zalrilio.feapp.ui.TableCell.TableFlasher;
import com.zalrilio.feapp.ui.util.InternalFrameLayout;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.BrowserLauncher;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.JCalendarListener;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.feapp.util.jCalendar.calendar.JCalendar;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXClientAccount;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.FXRowSet;
import com.zalrilio.model.servermodel.FXClientEx;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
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
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Besides being the panel, the class is its own cell-decision provider: the renderer chain built
 * in setFlashRenderer calls back into getForeground, getBackground, getFont, isFloatingPLCell and
 * the alignment methods with the row index. Those answers depend on the row-index fields that
 * setRowIndex keeps in step with the table.
 */
public class PanelAccountSummary extends JPanel implements IFXPanel,
        JCalendarListener, OrderPLListener, CellColorProvider,
        CellFontProvider, CellFloatingPLProvider, CellAlignmentProvider {
    // ==============================================================================
    // INTERNAL ATTRIBUTES
    // ==============================================================================

    private RS translator;
    /**
     * Static so the window listeners created by the static dialog helpers can log through the same
     * logger as the instance methods.
     */
    private static Logger logger = Logger.getLogger("Panel Account summary");
    private static final BigDecimal ZERO = new BigDecimal(0.0);
    /**
     * Shared by the text buttons in the header and the collapsible panel; the icon-only buttons
     * use zero insets instead.
     */
    private static final Insets buttonMargin = new Insets(1, 2, 1, 2);
    private Font smallFont, boldFont;
    /**
     * Filled in init with the translated Description and Amount headers and handed to tableConfig;
     * both arrays hold the same two names.
     */
    public String[] allColumnName;
    public String[] simpleColumnName;
    /**
     * Labels that actually become table rows, in display order: a copy of allRows with
     * branch-hidden and simple-mode rows removed. initRows rebuilds it, and the loads size their
     * data arrays from it.
     */
    private ArrayList visibleRows;
    /**
     * Every label for the current settings before branch and display-mode filtering; the printable
     * statement walks this list, so it can include rows that simple mode hides on screen.
     */
    private ArrayList allRows;
    private ControlManager controlManager;
    /**
     * Empty means no client is selected; the loads return early on an empty code. For an agent it
     * can hold the translated Select placeholder text after onClientSelected.
     */
    private String clientCode = "";
    private String clientName = "";
    private String currencySymbol = "";
    /**
     * Starts at 4 and is replaced in init by the branch currency's calculation decimals. It is
     * used when rescaling printed amounts and by the cell renderer that onClientSelected installs.
     */
    private int calcDecimal = 4;
    /**
     * The date currently shown. latestTradeDate is the newest trade date known to the panel; the
     * two hold the same day until the user picks an earlier date in the calendar.
     */
    private Calendar tradeDate;
    private Calendar latestTradeDate;
    private JDialog calendarDialog;
    private TableConfig tableConfig;
    /**
     * Re-entrancy guard shared by refreshSummary and loadAccountBalance. Each sets it on entry and
     * clears it in finally, so a listener callback arriving during a load returns without doing
     * anything.
     */
    private boolean refreshing;
    /**
     * True when tradeDate is the server's current trade date. It selects live calculation over the
     * stored balance and decides whether the interest and custodian rows are dropped from the
     * table.
     */
    private boolean currentDate = true;
    /**
     * Translated row label to displayed value: BigDecimal amounts, strings for dates, names and
     * percentages. Written by the loads, read when building table data and by
     * btnPrint_actionPerformed. Because the keys are translated labels, the same translator text
     * must be used wherever a row is written and looked up.
     */
    private Map rowValues;
    /**
     * Client code to the Date for which a no-record popup was last shown, so each client sees that
     * popup once per date. A forced refresh clears it so the popup can appear again.
     */
    private Map errorShownDates;
    /**
     * Copy of the last computed variation margin, passed as the limit to the internal transfer and
     * margin withdrawal dialogs.
     */
    private BigDecimal freeMargin = new BigDecimal("0.00");
    /**
     * Branch parameter nMarginOutMultiply as text, or null when the branch lacks it. Null keeps
     * the withdrawal and transfer buttons hidden in updateControls, which keeps the BigDecimal
     * conversions in the button handlers from seeing null.
     */
    private String marginOutMultiply;
    /**
     * One JCalendar reused by every calendar dialog. validateSelectedDate reads the year, month
     * and day from its choosers rather than from the event.
     */
    private JCalendar calendar = new JCalendar();
    private String description;
    /**
     * Started in init only when margin alert levels exist; close stops it through setStopped.
     */
    private TableFlasherThread flasherThread;
    /**
     * The label fields below are set by initRows from function settings and the translator. They
     * serve as rowValues keys and row names, so they must be set before any load runs.
     */
    private String commissionLabel;
    private String interestLabel;
    private String variationMarginLabel;
    private String effectiveMarginLabel;
    private String necessaryMarginLabel;
    /**
     * Table row positions of the rows that need special rendering, or -1 when the row is not
     * shown. initRows resets them, and setRowIndex updates them while each load builds its table
     * data.
     */
    private int accountNameRow, balanceRow, tradingDateRow, currencyRow,
            marginPercentageRow, currentMarginPercentageRow, projectedMarginRow;
    // 1 = simple mode, 2 = detail mode
    private int displayMode = 2;
    /**
     * True until updateControls has run once. The agent's combo list with its Select entry is
     * built only on that first pass; later the popup listener rebuilds it.
     */
    private boolean firstInit = true;
    /**
     * Set at the end of init; refreshSummary returns until then, so listener callbacks during
     * setup cannot touch half-built state.
     */
    private boolean initialized = false;
    /**
     * Cleared by initRows when the branch does not show custodian fees. It then also keeps
     * custodian fees from being folded into the interest value and changes how many rows are
     * dropped for the current date.
     */
    private boolean showCustodianFee = true;

    private TableModel2DArray tableModel;
    private TableFlasher tableFlasher;
    private javax.swing.JScrollPane tableScroll;
    private IFXJTable table;
    private javax.swing.JPanel collapsiblePanel, headerPanel, advancePanel,
            iconButtonPanel;
    private javax.swing.JLabel advanceLabel, expandIcon, tradingDateLabel;
    private IFXJButton dateButton, refreshButton, showStatementButton,
            showStatementRangeButton, marginWithdrawButton,
            marginDepositButton, internalTransferButton, displayModeButton,
            refreshIconButton, statementIconButton, marginOutIconButton,
            marginDepositIconButton, marginAlertConfigButton,
            statementRangeIconButton;
    private JLabel accountNoLabel;
    private JComboBox clientComboBox;
    /**
     * Read once in init. Credit branches show Credit and Settlement Limit rows in place of
     * necessary and variation margin, and skip the margin percentage rows.
     */
    private boolean creditBranch;
    /**
     * Credit figures computed once in init for credit branches; they stay null if the server call
     * fails.
     */
    private BigDecimal creditPerLot = null;
    private BigDecimal creditStrikePoint = null;
    private BigDecimal maxSizeNetOpen = null;
    private BigDecimal settlementLimit = null;
    private BigDecimal creditAmount = null;
    /**
     * Configuration read in initComponents. The sites are URL templates whose placeholders are
     * replaced before a browser is opened; a null marginInSite leaves the deposit icon out and
     * sends MarginIn to the PaymentSite address.
     */
    private boolean paymentEnabled = false;
    private String marginInSite = null;
    private String marginOutSite = null;

    // ==============================================================================
    // CONSTRUCTOR
    // ==============================================================================

    public PanelAccountSummary(RS resourceStrings) {
        // Fonts are picked by language code, because PanelConst may need a different face for each
        // script.
        this.translator = resourceStrings;
        this.smallFont = PanelConst.getFont(resourceStrings.getLangCode(),
                Font.PLAIN, 11);
        this.boldFont = PanelConst.getFont(resourceStrings.getLangCode(),
                Font.BOLD, 12);
        refreshing = false;
        tableConfig = new TableConfig("Account Summary");
        // Both maps are synchronized wrappers, so single get and put calls are atomic. The
        // check-then-put sequences on errorShownDates are separate calls.
        rowValues = Collections.synchronizedMap(new HashMap());
        errorShownDates = Collections.synchronizedMap(new HashMap());
    }

    private void initComponents() throws Exception {
        // Clears earlier children so a repeated init does not stack a second set of widgets.
        this.removeAll();

        paymentEnabled = controlManager.getFunctionCtrl().getBoolean(
                "isPaymentEnable");
        marginInSite = controlManager.getFunctionCtrl().getString(
                "sMarginInSite");

        marginOutSite = controlManager.getFunctionCtrl().getString(
                "sMarginOutSite");

        tableModel = new TableModel2DArray();
        tableScroll = new JScrollPane();
        // setTableHeader is overridden to do nothing, so the header the JTable constructor would
        // install is never stored and the scroll pane shows the rows without a column header.
        table = new IFXJTable(tableModel) {
            public final void setTableHeader(JTableHeader tableHeader) {
            }
        };

        collapsiblePanel = new javax.swing.JPanel();

        headerPanel = new javax.swing.JPanel();
        dateButton = new IFXJButton();
        refreshButton = new IFXJButton(translator.t("Refresh"));
        showStatementButton = new IFXJButton(translator.t("Show Statement"));
        showStatementRangeButton = new IFXJButton(translator
                .t("Show Statement by Date Range"));
        accountNoLabel = new JLabel("  " + translator.t("Account No.") + ": ",
                SwingConstants.TRAILING);
        clientComboBox = new JComboBox();
        marginWithdrawButton = new IFXJButton(
                translator.t("Margin Withdrawal"));
        internalTransferButton = new IFXJButton(
                translator.t("Internal Transfer"));
        marginDepositButton = new IFXJButton(translator.t("Margin Deposit"));

        advancePanel = new javax.swing.JPanel();
        iconButtonPanel = new javax.swing.JPanel();

        // The Advance function wording depends on the applet brand and on whether the channel name
        // contains Demo Account; the same brand checks decide isStandardApplet.
        if (controlManager.getApplet().isEFX()) {
            if (controlManager.getApplet().getChannelAddress().getChannelName()
                    .contains("Demo Account"))
                advanceLabel = new javax.swing.JLabel(translator
                        .t("Advance function-Demo Account-EFX"));
            else
                advanceLabel = new javax.swing.JLabel(translator
                        .t("Advance function-EFX"));
        } else if (controlManager.getApplet().isHorizon()
                || controlManager.getApplet().isTradeSquare()
                || controlManager.getApplet().isLEOSET()
                || controlManager.getApplet().isTKPB()
                || controlManager.getApplet().isTXSpeed()) {
            if (controlManager.getApplet().getChannelAddress().getChannelName()
                    .contains("Demo Account"))
                advanceLabel = new javax.swing.JLabel(translator
                        .t("Advance function-Demo Account"));
            else
                advanceLabel = new javax.swing.JLabel(translator
                        .t("Advance function"));
        } else {
            advanceLabel = new javax.swing.JLabel(translator
                    .t("Advance function"));
        }
        expandIcon = new javax.swing.JLabel();
        tradingDateLabel = new javax.swing.JLabel("  "
                + translator.t("Trading Date") + " ",
                SwingConstants.TRAILING);
        tradingDateLabel.setFont(smallFont);

        displayModeButton = new IFXJButton();
        refreshIconButton = new IFXJButton();
        statementIconButton = new IFXJButton();
        statementRangeIconButton = new IFXJButton();
        marginOutIconButton = new IFXJButton();
        marginDepositIconButton = new IFXJButton();
        marginAlertConfigButton = new IFXJButton();

        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // The button starts with the simple-mode icon and tooltip because displayMode starts at 2
        // (detail); btnDisplayMode_actionPerformed swaps both on each click.
        displayModeButton.setIcon(Helper.getImageIcon(this.getClass(),
                "com/zalrilio/feapp/images/general/SimpleVertical16.gif"));
        displayModeButton.setMargin(new Insets(0, 0, 0, 0));
        displayModeButton.setToolTipText(translator.t("To Simple Mode"));
        displayModeButton
                .addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        btnDisplayMode_actionPerformed(e);
                    }
                });

        refreshIconButton.setIcon(Helper.getImageIconRefresh(this.getClass()));
        refreshIconButton.setMargin(new Insets(0, 0, 0, 0));
        refreshIconButton.setToolTipText(translator.t("Refresh"));
        refreshIconButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnRefresh_actionPerformed(e);
            }
        });

        statementIconButton.setIcon(Helper.getImageIcon(this.getClass(),
                "com/zalrilio/feapp/images/general/Zoom16.gif"));
        statementIconButton.setMargin(new Insets(0, 0, 0, 0));
        statementIconButton.setToolTipText(translator.t("Show Statement"));
        statementIconButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnPrint_actionPerformed(e);
            }
        });

        statementRangeIconButton.setIcon(Helper.getImageIcon(this.getClass(),
                "com/zalrilio/feapp/images/general/Search16.gif"));
        statementRangeIconButton.setMargin(new Insets(0, 0, 0, 0));
        statementRangeIconButton.setToolTipText(translator
                .t("Show Statement by Date Range"));
        statementRangeIconButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnMonthlyStatementIcon_actionPerformed(e);
            }
        });

        marginOutIconButton.setIcon(Helper.getImageIcon(this.getClass(),
                "com/zalrilio/feapp/images/general/Money16.gif"));
        marginOutIconButton.setMargin(new Insets(0, 0, 0, 0));
        // Same wording rule as the dialog title in popupMarginOutDialog, so the tooltip matches
        // the dialog that opens.
        marginOutIconButton.setToolTipText(controlManager.getFunctionCtrl()
                .getBoolean("isInternalTransferOnly") ? translator
                .t("Internal Transfer") : translator.t("Margin Withdrawal"));
        marginOutIconButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnMarginOut_actionPerformed(e);
            }
        });

        marginDepositIconButton.setIcon(Helper.getImageIcon(this.getClass(),
                "com/zalrilio/feapp/images/general/creditcard-icon.png"));
        marginDepositIconButton.setMargin(new Insets(0, 0, 0, 0));
        marginDepositIconButton.setToolTipText(translator.t("Margin Deposit"));
        marginDepositIconButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onMarginIn(e);
            }
        });

        marginAlertConfigButton
                .setIcon(Helper.getImageIcon(this.getClass(),
                        "com/zalrilio/feapp/images/general/Edit16.gif"));
        marginAlertConfigButton.setMargin(new Insets(0, 0, 0, 0));
        marginAlertConfigButton.setToolTipText(translator
                .t("Margin Alert Config"));
        marginAlertConfigButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnMarginAlertConfig_actionPerformed(e);
            }
        });

        iconButtonPanel.setLayout(new BoxLayout(iconButtonPanel,
                BoxLayout.X_AXIS));
        iconButtonPanel.add(Box.createHorizontalGlue());
        iconButtonPanel.add(displayModeButton);
        iconButtonPanel.add(statementIconButton);
        iconButtonPanel.add(statementRangeIconButton);
        // The deposit icon depends on marginInSite being configured, while the text deposit button
        // further down depends on paymentEnabled.
        if (marginInSite != null)
            iconButtonPanel.add(marginDepositIconButton);
        iconButtonPanel.add(marginOutIconButton);
        iconButtonPanel.add(refreshIconButton);
        iconButtonPanel.add(marginAlertConfigButton);

        dateButton.setIcon(Helper.getImageIcon(this.getClass(),
                "com/zalrilio/feapp/images/general/Find16.gif"));
        dateButton.setFont(smallFont);
        dateButton.setMargin(buttonMargin);
        dateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showCalendar(e);
            }
        });

        clientComboBox.setFont(smallFont);
        clientComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onClientSelected(e);
            }
        });
        clientComboBox.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                cbbClientSelection_popupMenuWillBecomeVisible(e);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));

        headerPanel.add(tradingDateLabel);
        headerPanel.add(dateButton);
        headerPanel.add(Box.createRigidArea(new Dimension(5, 1)));
        headerPanel.add(Box.createHorizontalGlue());

        // An agent gets the account combo box in the header; a non-agent in the standard applet
        // gets the icon bar there instead, and the branded applets get neither.
        if (controlManager.isAgent()) {
            headerPanel.add(accountNoLabel);
            headerPanel.add(clientComboBox);
            headerPanel.add(Box.createRigidArea(new Dimension(3, 1)));
        } else {
            if (isStandardApplet()) {
                headerPanel.add(Box.createHorizontalGlue());
                headerPanel.add(iconButtonPanel);
            }
        }

        advancePanel.setLayout(new BoxLayout(advancePanel, BoxLayout.X_AXIS));

        // larger font for Chinese
        if (translator.getLangCode().equals("zh_TW")
                || translator.getLangCode().equals("zh_GB")) {
            advanceLabel.setFont(PanelConst.getFont(translator.getLangCode(),
                    Font.PLAIN, 11));
        } else {
            advanceLabel.setFont(PanelConst.getFont(translator.getLangCode(),
                    Font.PLAIN, 10));
        }

        expandIcon.setIcon(Helper.getImageIcon(this.getClass(),
                "com/zalrilio/feapp/images/navigation/Forward16.gif"));
        advancePanel.add(Box.createRigidArea(new Dimension(5, 0)));
        advancePanel.add(expandIcon);
        advancePanel.add(advanceLabel);
        advancePanel.add(Box.createHorizontalGlue());

        // Only clicks toggle the panel; enter and exit switch the cursor of this whole panel, so
        // the hand cursor shows while the pointer is over the icon.
        expandIcon.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent evt) {
                toggleDetailPanel(evt);
            }

            public void mousePressed(MouseEvent arg0) {
            }

            public void mouseReleased(MouseEvent arg0) {
            }

            public void mouseEntered(MouseEvent arg0) {
                setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent arg0) {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }

        });

        // A 3 by 2 grid fits at most six buttons. The refresh, statement, range, transfer,
        // withdrawal and deposit buttons are six, so all of them fit.
        collapsiblePanel.setLayout(new GridLayout(3, 2, 4, 4));

        // Both refresh buttons start hidden; updateControls shows them only for an agent viewing a
        // non-activated client on the current date.
        refreshButton.setVisible(false);
        refreshIconButton.setVisible(false);
        refreshButton.setIcon(Helper.getImageIconRefresh(this.getClass()));
        refreshButton.setFont(smallFont);
        refreshButton.setMargin(buttonMargin);
        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnRefresh_actionPerformed(e);
            }
        });

        showStatementButton.setMargin(buttonMargin);
        showStatementButton.setIcon(Helper.getImageIcon(this.getClass(),
                "com/zalrilio/feapp/images/general/Zoom16.gif"));
        showStatementButton.setFont(smallFont);
        showStatementButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnPrint_actionPerformed(e);
            }
        });

        showStatementRangeButton.setMargin(buttonMargin);
        showStatementRangeButton.setIcon(Helper.getImageIcon(this.getClass(),
                "com/zalrilio/feapp/images/general/Search16.gif"));
        showStatementRangeButton.setFont(smallFont);
        showStatementRangeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnPrintMonthly_actionPerformed(e);
            }
        });

        // Sized from the translated text with a minimum of 80 by 25, so long translations are not
        // cut off in the grid.
        Helper.setComponentOptimumSize(marginWithdrawButton,
                marginWithdrawButton.getText(), 80, 25);
        marginWithdrawButton.setMargin(buttonMargin);
        marginWithdrawButton
                .setIcon(Helper.getImageIcon(this.getClass(),
                        "com/zalrilio/feapp/images/general/Money16.gif"));
        marginWithdrawButton.setFont(smallFont);
        marginWithdrawButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                btnMarginOut_actionPerformed(event);
            }
        });

        Helper.setComponentOptimumSize(marginDepositButton,
                marginDepositButton.getText(), 80, 25);
        marginDepositButton.setMargin(buttonMargin);
        marginDepositButton.setIcon(Helper.getImageIcon(this.getClass(),
                "com/zalrilio/feapp/images/general/Money16.gif"));
        marginDepositButton.setFont(smallFont);
        marginDepositButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                onMarginIn(event);
            }
        });

        Helper.setComponentOptimumSize(internalTransferButton,
                internalTransferButton.getText(), 80, 25);
        internalTransferButton.setMargin(buttonMargin);
        internalTransferButton.setIcon(Helper.getImageIcon(this.getClass(),
                "com/zalrilio/feapp/images/general/Money16.gif"));
        internalTransferButton.setFont(smallFont);
        internalTransferButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                btnInTransfer_actionPerformed(event);
            }
        });

        collapsiblePanel.add(refreshButton);
        collapsiblePanel.add(showStatementButton);
        collapsiblePanel.add(showStatementRangeButton);

        collapsiblePanel.add(internalTransferButton);
        // Internal-transfer-only branches never get the withdrawal button, since the transfer
        // button already covers the action.
        if (!controlManager.getFunctionCtrl().getBoolean(
                "isInternalTransferOnly")) {
            collapsiblePanel.add(marginWithdrawButton);
        }
        if (paymentEnabled)
            collapsiblePanel.add(marginDepositButton);
        // Starts collapsed; toggleDetailPanel shows it and swaps the arrow icon.
        collapsiblePanel.setVisible(false);

        this.add(headerPanel);
        // An agent in the standard applet has the combo box in the header, so the icon bar gets
        // its own line below it.
        if (controlManager.isAgent() && isStandardApplet())
            this.add(iconButtonPanel);

        // Only the branded applets get the Advance function strip and its collapsible button grid;
        // the standard applet uses the icon bar instead.
        if (!isStandardApplet()) {
            this.add(advancePanel);
            this.add(collapsiblePanel);
        }

        this.add(tableScroll);
        tableScroll.getViewport().add(table, null);

        this.repaint();
        this.validate();

        logger.info("Account Summary finish jbinit()");
    }

    private void initClientSummary() {
        try {
            // Non-agents never choose a client, so the combo and its label are hidden and the
            // first activated client is taken.
            accountNoLabel.setVisible(false);
            clientComboBox.setVisible(false);
            // only one client selected
            FXClient client = (FXClient) controlManager
                    .getActivatedClientList().get(0);
            clientCode = client.getClientCode();

            // The name is taken from the client's row set only for FXClientEx; a failure is logged
            // and clientName keeps its old value.
            if (client != null && client instanceof FXClientEx) {
                FXRowSet rs = ((FXClientEx) client).getFXRowSet();
                try {
                    clientName = rs.getString("sFirstName").concat(" ").concat(
                            rs.getString("sLastName"));
                } catch (Throwable ex) {
                    logger
                            .log(
                                    Level.WARNING,
                                    "Err in initAccountSummaryByClient - fail to get client name",
                                    ex);
                }
            }
        } catch (final Exception ex1) {
            logger.log(Level.WARNING, "Err in initAccountSummaryByClient", ex1);
        }
    }

    private void updateControls() {
        try {
            // Customer service: the combo lists the activated clients. If no client is chosen yet,
            // the first one's toString becomes the code and its name is read from the row set.
            if (controlManager.isCS()
                    && controlManager.getActivatedClientList().size() >= 1) {
                if (clientCode == null || clientCode.length() <= 0) {
                    FXClient client = (FXClient) controlManager
                            .getActivatedClientList().get(0);
                    clientCode = client.toString();

                    if (client != null && client instanceof FXClientEx) {
                        FXRowSet rs = ((FXClientEx) client).getFXRowSet();
                        try {
                            clientName = rs.getString("sFirstName").concat(" ")
                                    .concat(rs.getString("sLastName"));
                        } catch (Throwable ex) {
                            logger.log(
                                    Level.WARNING,
                                    "Err in initRefresh - get client name", ex);
                        }
                    }
                }

                DefaultComboBoxModel model = new DefaultComboBoxModel(
                        controlManager.getActivatedClientList().toArray());
                clientComboBox.setModel(model);
                clientComboBox.setSelectedIndex(0);
            } else if (controlManager.isAgent() && !controlManager.isCS()
                    && firstInit) {
                ArrayList clientList = new ArrayList(controlManager
                        .getAEClientList());
                clientList.add(0, translator.t("Select"));
                DefaultComboBoxModel model = new DefaultComboBoxModel(clientList
                        .toArray());
                clientComboBox.setModel(model);
                clientComboBox.setSelectedIndex(0);

                if (clientCode == null || clientCode.length() <= 0) {
                    FXClient client = (FXClient) controlManager
                            .getActivatedClientList().get(0);
                    clientCode = client.toString();

                    if (client != null && client instanceof FXClientEx) {
                        FXRowSet rs = ((FXClientEx) client).getFXRowSet();
                        try {
                            clientName = rs.getString("sFirstName").concat(" ")
                                    .concat(rs.getString("sLastName"));
                        } catch (Throwable ex) {
                            logger.log(
                                    Level.WARNING,
                                    "Err in initRefresh - get client name", ex);
                        }
                    }
                }
            }
            // Cleared even when the code above did nothing, so the agent list is never rebuilt
            // here again; cbbClientSelection_popupMenuWillBecomeVisible refreshes it on each open
            // instead.
            firstInit = false;
        } catch (final Exception ex1) {
            logger.log(Level.WARNING, "Err in initRefresh", ex1);
        }

        // A client that is not activated cannot be served live. Customer service drops the code
        // and hides the money and refresh buttons. An agent on the current date gets the refresh
        // buttons so the stored balance can be reloaded by hand. An activated client never shows
        // them.
        if (!controlManager.isActivatedClient(clientCode)) {
            if (controlManager.isCS()) {
                clientCode = "";

                marginWithdrawButton.setVisible(false);
                internalTransferButton.setVisible(false);
                marginOutIconButton.setVisible(false);
                refreshButton.setVisible(false);
                refreshIconButton.setVisible(false);
            } else {
                if (controlManager.isAgent() && currentDate) {
                    refreshButton.setVisible(true);
                    refreshIconButton.setVisible(true);
                } else {
                    refreshButton.setVisible(false);
                    refreshIconButton.setVisible(false);
                }
            }
        } else {
            refreshButton.setVisible(false);
            refreshIconButton.setVisible(false);
        }

        // Withdrawal and transfer need all of these: the current date, a configured
        // nMarginOutMultiply, an activated client, a writable session, and either a non-agent user
        // or customer service. Example: an agent without customer service on today's date still
        // sees them hidden.
        if (currentDate && marginOutMultiply != null
                && controlManager.isActivatedClient(clientCode)
                && !controlManager.isReadOnly()
                && (!controlManager.isAgent() || controlManager.isCS())) {
            marginWithdrawButton.setVisible(true);
            marginOutIconButton.setVisible(true);
            internalTransferButton.setVisible(true);
        } else {
            marginWithdrawButton.setVisible(false);
            marginOutIconButton.setVisible(false);
            internalTransferButton.setVisible(false);
        }

        // The alert-config button is hidden for free-margin clients and when no alert levels
        // exist, because there is nothing to configure for them.
        boolean hasFreeMargin = false;

        if (clientCode != null) {
            FXClient client = controlManager.getClient(clientCode);
            if (client != null) {
                if (client instanceof FXClientEx) {
                    try {
                        hasFreeMargin = ((FXClientEx) client).getFXRowSet()
                                .getBoolean("bFreeMargin");
                    } catch (Throwable ex) {
                        logger
                                .log(
                                        Level.WARNING,
                                        "Err in initRefresh - get bFreeMargin",
                                        ex);
                    }
                }
            }
        }

        if (hasFreeMargin || !controlManager.isMarginCallAlertLevelExist()) {
            marginAlertConfigButton.setVisible(false);
        } else {
            marginAlertConfigButton.setVisible(true);
        }

    }

    private void reloadTradeDate() throws Exception {
        // Server settings and the order, daily order and daily settle lists are reloaded first, so
        // later calculations see data for the new trade date.
        controlManager.refreshSetting();
        controlManager.refreshOrderList();
        controlManager.refreshDailyOrderList();
        controlManager.refreshDailySettleList();
        Calendar tempNewDate = GregorianCalendar.getInstance();
        tempNewDate.setTime(Helper.getCalendarFromString(
                FEConst.serverDateFormat, controlManager.getCurrentTradeDate())
                .getTime());
        logger.info("Trading Date changed to:"
                + controlManager.getCurrentTradeDate());

        // The view follows the rollover only if it was on the latest date. Example: viewing latest
        // day D when the server moves to D+1 moves tradeDate to D+1 and updates the button.
        // Viewing an older day leaves the view alone, and only latestTradeDate advances.
        if (UtilWorker.isSameDate(tradeDate, latestTradeDate)) {
            tradeDate.setTime(tempNewDate.getTime());
            dateButton.setText(Helper.getFormatDate(tradeDate.getTime()));
            currentDate = controlManager.isCurrentTradeDate(tradeDate);
        }

        latestTradeDate.setTime(tempNewDate.getTime());
    }

    private void updateDateButton() {
        // Re-shows tradeDate after a load, because reloadTradeDate or the calendar may have moved
        // it.
        dateButton.setText(Helper.getFormatDate(tradeDate.getTime()));
    }

    private void resetTable() {
        // Used on every failure path so the button shows the requested date while the table is
        // emptied.
        dateButton.setText(Helper.getFormatDate(tradeDate.getTime()));
        clearTable();
    }

    private void loadAccountBalance(String clientCode, int branchCode,
            Calendar dateStr) {
        // Returns when another load is running, when no client is set, or when the date asked for
        // is no longer tradeDate. Calendar.equals compares the instant and the calendar settings,
        // so any difference returns without loading.
        if (refreshing)
            return;

        if (clientCode == null || clientCode.length() == 0)
            return;

        if (!tradeDate.equals(dateStr))
            return;

        // Cleared in finally, including on the early returns inside the try.
        refreshing = true;

        try {
            AccountWorker accWorker = new AccountWorker(controlManager);
            FXResultSet rs = null;
            BigDecimal adjustmentBigDecimal = null;
            BigDecimal commissionBigDecimal = null;
            BigDecimal clientCommissionBigDecimal = null;
            BigDecimal agentCommissionBigDecimal = null;
            BigDecimal interestBigDecimal = null;
            BigDecimal custodianBigDecimal = null;
            BigDecimal plBigDecimal = null;
            BigDecimal prevBalanceBigDecimal = null;
            BigDecimal marginDepositBigDecimal = null;
            BigDecimal marginWithdrawalBigDecimal = null;
            BigDecimal necessaryMarginBigDecimal = null;
            BigDecimal boeBigDecimal = null;
            BigDecimal dividendBigDecimal = null;
            BigDecimal efpPledgeBigDecimal = null;
            BigDecimal efpKeepBigDecimal = null;
            BigDecimal performanceFeesBigDecimal = null;
            BigDecimal fplBigDecimal = null;
            BigDecimal premiumBigDecimal = null;
            BigDecimal creditBigDecimal = null;
            BigDecimal settlementLimitBigDecimal = null;

            try {
                // The stored balance is fetched from the server with the date in server format. A
                // null result or an exception ends the load with the table unchanged, and a lost
                // connection also shows the lost-server popup.
                rs = accWorker.getAccountBalance(clientCode, branchCode, Helper
                        .getServerFormatDate(dateStr.getTime()));

                if (rs == null) {
                    logger.warning("spAccountBalanceGet return null");
                    return;
                }
            } catch (final FXConnectionException ex) {
                logger.log(Level.WARNING,
                        "FXConnectionException in refreshAccountBalanceBySP - getAccountBalance",
                        ex);
                Helper.popupLostAppServerMessage(this, translator);
                return;
            } catch (final Exception ex1) {
                logger.log(Level.WARNING,
                        "Exception in refreshAccountBalanceBySP - getAccountBalance",
                        ex1);
                return;
            }

            // Only the first result row is read; an empty result goes to the no-record branch at
            // the end.
            if (rs != null && rs.next()) {

                // a date that is not a trade date shows no record
                if (controlManager.getFunctionCtrl().getBoolean(
                        "isHolidayHideAccountSummary", true)) {
                    if (rs.containsColumn("dtRecordTrade")) {
                        Date dtDate = rs.getDate("dtRecordTrade");
                        if (dtDate != null
                                && !Helper.getFormatDateSTZ(dtDate).equals(
                                        Helper.getServerFormatDateSTZ(dateStr
                                                .getTime()))) {
                            resetTable();
                            Helper.setTableAutoResize(tableModel, 3, 500);

                            // The popup appears once per client and date. Example: asking twice
                            // for the same holiday shows it only the first time, unless a forced
                            // refresh has cleared errorShownDates in between.
                            if (errorShownDates.get(clientCode) == null
                                    || (errorShownDates.get(clientCode) != null && !errorShownDates
                                            .get(clientCode).equals(
                                                    tradeDate.getTime()))) {
                                errorShownDates.put(clientCode, tradeDate
                                        .getTime());
                                MessagePopup mp = new MessagePopup(this
                                        .getParent(), translator.t("Error"),
                                        translator
                                                .t("No record found, selected date may be not a trade date."),
                                        -1, translator);
                                mp.show();
                            }
                            return;
                        }
                    }
                }

                // Replaces any name taken from the client list with the server's first and last
                // name.
                clientName = rs.getString("sFirstName").concat(" ").concat(
                        rs.getString("sLastName"));

                adjustmentBigDecimal = new BigDecimal(rs.get("numAdjustment")
                        .toString());
                // Commissions are negated here so that adding them in the balance formula below
                // subtracts the charge. Example: a commission of 30 becomes -30.
                commissionBigDecimal = new BigDecimal(rs.get("numCommission")
                        .toString()).multiply(new BigDecimal("-1"));
                clientCommissionBigDecimal = new BigDecimal(rs.get(
                        "numClientCommission").toString()).multiply(new BigDecimal(
                        "-1"));
                agentCommissionBigDecimal = new BigDecimal(rs.get(
                        "numAgentCommission").toString()).multiply(new BigDecimal(
                        "-1"));

                interestBigDecimal = new BigDecimal(rs.get("numInterest")
                        .toString());

                custodianBigDecimal = new BigDecimal(rs
                        .get("numCustodianFee").toString());

                plBigDecimal = new BigDecimal(rs.get("numPL").toString());
                prevBalanceBigDecimal = new BigDecimal(rs.get("numBalance")
                        .toString());
                marginDepositBigDecimal = new BigDecimal(rs.get("numDeposit")
                        .toString());
                marginWithdrawalBigDecimal = new BigDecimal(rs.get(
                        "nuMWithdrawal").toString());
                necessaryMarginBigDecimal = new BigDecimal(rs.get(
                        "numNecessaryMargin").toString());

                boeBigDecimal = new BigDecimal(rs.get("numBOE").toString());

                // Optional columns default to 0.00 when the result lacks the column or holds null,
                // so older server results still produce a full summary.
                dividendBigDecimal = new BigDecimal(
                        rs.containsColumn("numDividend")
                                && !rs.isNull("numDividend") ? rs.get(
                                "numDividend").toString() : "0.00");

                efpPledgeBigDecimal = new BigDecimal(
                        rs.containsColumn("numEFPPledge")
                                && !rs.isNull("numEFPPledge") ? rs
                                .get("numEFPPledge").toString() : "0.00");

                efpKeepBigDecimal = new BigDecimal(
                        rs.containsColumn("numEFPKeep")
                                && !rs.isNull("numEFPKeep") ? rs.get(
                                "numEFPKeep").toString() : "0.00");

                performanceFeesBigDecimal = new BigDecimal(
                        rs.containsColumn("numPerformanceFees")
                                && !rs.isNull("numPerformanceFees") ? rs.get(
                                "numPerformanceFees").toString() : "0.00");

                fplBigDecimal = new BigDecimal(
                        rs.containsColumn("numFloatingPL")
                                && !rs.isNull("numFloatingPL") ? rs.get(
                                "numFloatingPL").toString() : "0.00");

                premiumBigDecimal = new BigDecimal(
                        rs.containsColumn("numPremium")
                                && !rs.isNull("numPremium") ? rs
                                .get("numPremium").toString() : "0.00");

                creditBigDecimal = new BigDecimal(
                        rs.containsColumn("numCredit")
                                && !rs.isNull("numCredit") ? rs.get("numCredit")
                                .toString() : "0.00");

                settlementLimitBigDecimal = new BigDecimal(
                        rs.containsColumn("numSettlementLimit")
                                && !rs.isNull("numSettlementLimit") ? rs.get(
                                "numSettlementLimit").toString() : "0.00");

                // Balance = previous balance + deposit - withdrawal + P/L + both negated
                // commissions + BOE + dividend + adjustment + performance fees. Example: 10000 +
                // 500 - 200 + 150 - 30 - 10 = 10410 when the other terms are zero. The total
                // commission and custodian fee are not part of it.
                BigDecimal balanceBigDecimal = prevBalanceBigDecimal.add(
                        marginDepositBigDecimal).subtract(
                        marginWithdrawalBigDecimal).add(plBigDecimal).add(
                        clientCommissionBigDecimal).add(agentCommissionBigDecimal)
                        .add(boeBigDecimal).add(dividendBigDecimal).add(
                                adjustmentBigDecimal).add(performanceFeesBigDecimal);

                // Past dates add the stored interest to the balance. On the current date a
                // non-activated client's floating P/L is replaced by the sum over its outstanding
                // orders, since no live P/L is kept for it.
                if (!currentDate) {
                    balanceBigDecimal = balanceBigDecimal
                            .add(interestBigDecimal);
                } else {
                    if (!controlManager.isActivatedClient(clientCode)) {
                        fplBigDecimal = getFloatingPL(clientCode, controlManager.getBranchCode(), tradeDate);
                    }
                }

                // Effective margin = balance + floating P/L, and variation margin = effective -
                // necessary. Example: 10410 + 90 = 10500, and with necessary margin 7000 the
                // variation is 3500.
                BigDecimal effectiveBigDecimal = balanceBigDecimal.add(
                        fplBigDecimal);

                BigDecimal variationBigDecimal = effectiveBigDecimal
                        .subtract(necessaryMarginBigDecimal);
                String marginPercentageString = translator.t("N/A");
                // avoid division by zero
                if ((necessaryMarginBigDecimal.subtract(premiumBigDecimal))
                        .compareTo(BigDecimal.ZERO) != 0) {
                    BigDecimal marginPercentageBigDecimal = effectiveBigDecimal.subtract(
                            premiumBigDecimal).divide(
                            necessaryMarginBigDecimal
                                    .subtract(premiumBigDecimal), 1)
                            .multiply(new BigDecimal("100"));
                    // The value goes through a float and the default-locale NumberFormat, so
                    // grouping and fraction digits follow the user's locale.
                    String str = "" + marginPercentageBigDecimal.floatValue();
                    NumberFormat formatter = NumberFormat.getInstance();
                    str = formatter.format(Float.parseFloat(str));
                    marginPercentageString = str + "%";
                }

                // Keys are the same translated labels initRows puts in visibleRows; a value stored
                // under a label that is not visible is kept but not shown.
                rowValues.put(translator.t("Account Name"), clientName);
                rowValues.put(translator.t("Trading Date"), Helper
                        .getFormatDateSTZ(rs.getDate("dtRecordTrade")));
                rowValues.put(translator.t("CurrencyBase"), controlManager
                        .getBranchCurrency().getDescription());

                rowValues.put(translator.t("Previous Balance"), prevBalanceBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));
                rowValues.put(translator.t("Margin Deposit"), marginDepositBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));
                rowValues.put(translator.t("Margin Withdrawal"), marginWithdrawalBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));
                rowValues.put(translator.t("Profit/Loss"), plBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));

                // With detailed commission, client and agent commission get their own rows;
                // otherwise the single commissionLabel row shows the negated total commission.
                if (controlManager.getFunctionCtrl().getBoolean(
                        "isDetailedCommission")) {
                    rowValues.put(translator.t("Commission"), clientCommissionBigDecimal
                            .setScale(controlManager.getBranchCurrency()
                                    .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));
                    rowValues.put(translator.t("Service Commission"), agentCommissionBigDecimal
                            .setScale(controlManager.getBranchCurrency()
                                    .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));
                } else {
                    rowValues.put(commissionLabel, commissionBigDecimal
                            .setScale(controlManager.getBranchCurrency()
                                    .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));
                }

                // When custodian fees are shown, the custodian fee is folded into the interest
                // value, and the custodian row separately shows the fee negated.
                if (showCustodianFee) {
                    interestBigDecimal = interestBigDecimal.add(custodianBigDecimal);
                }
                rowValues.put(interestLabel, interestBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));
                rowValues.put(translator.t("Custodian Fee"), custodianBigDecimal.multiply(
                        new BigDecimal(-1)).setScale(
                            controlManager.getBranchCurrency().getCalcDecimal(),
                            BigDecimal.ROUND_HALF_UP));
                rowValues.put(translator.t("BOE"), boeBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));

                rowValues.put(translator.t("Dividend"), dividendBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));

                rowValues.put(translator.t("EFP Pledge"), efpPledgeBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));

                rowValues.put(translator.t("EFP Keep"), efpKeepBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));

                rowValues.put(translator.t("Adjustment"), adjustmentBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));

                rowValues.put(translator.t("Balance"), balanceBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));
                rowValues.put(translator.t("Floating P/L"), fplBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));

                rowValues.put(effectiveMarginLabel, effectiveBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));
                rowValues.put(necessaryMarginLabel, necessaryMarginBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));
                rowValues.put(variationMarginLabel, variationBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));

                rowValues.put(translator.t("Margin Percentage"), marginPercentageString);

                rowValues.put(translator.t("Performance Fees"), performanceFeesBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));

                // For a stored balance the current margin percentage is the same figure as the
                // margin percentage of that day.
                rowValues.put(translator.t("Current Margin Percentage"), (String) rowValues
                        .get(translator.t("Margin Percentage")));

                rowValues.put(translator.t("Credit"), creditBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));

                rowValues.put(translator.t("Settlement Limit"), settlementLimitBigDecimal
                        .setScale(controlManager.getBranchCurrency()
                                .getCalcDecimal(),
                                BigDecimal.ROUND_HALF_UP));

                // A copy of the variation margin, the same figure the withdrawal and transfer
                // dialogs receive as their limit.
                freeMargin = new BigDecimal(variationBigDecimal
                        .toString());

                int rowCount = visibleRows.size();
                // On the current date in detail mode the loop below skips the interest row and,
                // when custodian fees are shown, the custodian row, so the array shrinks to match.
                // Example: 20 visible labels with custodian shown gives 18 rows. Simple mode
                // already removed both labels, so nothing is subtracted there.
                if (currentDate && 2 == displayMode) {
                    rowCount -= showCustodianFee ? 2 : 1;
                }
                Object[][] data = new Object[rowCount][tableConfig
                        .getVisibleColumnCount()];

                int index = 0;
                for (int i = 0; i < visibleRows.size(); i++) {
                    String row = visibleRows.get(i).toString();
                    // setRowIndex runs before the skip check; a skipped label is never a tracked
                    // one, so the next row reuses the same index.
                    setRowIndex(row, index);

                    if (!currentDate
                            || (!row.equals(interestLabel) && !row
                                    .equals(translator.t("Custodian Fee")))) {
                        data[index][0] = row;
                        data[index][1] = rowValues.get(row);
                        index++;
                    }
                }

                // The data is set with no previous-values list, unlike the live path in
                // refreshSummary.
                tableModel.setData(data, null);

                Helper.setTableAutoResize(tableModel, 3, 500);

                updateDateButton();

            } else {
                // No row came back for this client and date: the table is emptied and the
                // no-balance popup is shown once per client and date, the same way as in the
                // holiday branch.
                resetTable();

                Helper.setTableAutoResize(tableModel, 3, 500);

                if (errorShownDates.get(clientCode) == null
                        || (errorShownDates.get(clientCode) != null && !errorShownDates
                                .get(clientCode).equals(tradeDate.getTime()))) {
                    errorShownDates.put(clientCode, tradeDate.getTime());
                    MessagePopup msgPopup = new MessagePopup(this.getParent(),
                            translator.t("Error"), translator.t("Msg_No_Acct_Balance_Record"),
                            -1, translator, null, 1);
                    msgPopup.show();
                }
            }
        } catch (final Exception ex) {
            // Any failure while reading or computing empties the table rather than leaving figures
            // from an earlier load.
            resetTable();
            logger.log(Level.WARNING, "Err in refreshAccountBalanceBySP", ex);
        } finally {
            refreshing = false;
        }
    }

    // sums the floating P/L of the client's outstanding orders on the given date
    private BigDecimal getFloatingPL(String clientCode, int branchCode,
            Calendar dateStr) {
        // Returns null on a missing result, a connection or query failure, or a short row;
        // otherwise the sum of numFloatingPL over all rows, which is 0.00 when there are none.
        AccountWorker accWorker = new AccountWorker(controlManager);
        FXResultSet rs = null;
        BigDecimal fpl = new BigDecimal("0.00");

        try {
            rs = accWorker.getAccountOutstandingOrder(clientCode, branchCode,
                    Helper.getServerFormatDate(dateStr.getTime()));

            if (rs == null) {
                logger.warning("spAccountOutstandingOrderGet return null");
                return null;
            }
        } catch (final FXConnectionException ex) {
            logger
                    .log(
                            Level.WARNING,
                            "FXConnectionException in getFloatingPLBySP - getAccountOutstandingOrder",
                            ex);
            Helper.popupLostAppServerMessage(this, translator);
            return null;
        } catch (final Exception ex1) {
            logger
                    .log(
                            Level.WARNING,
                            "Exception in getFloatingPLBySP - getAccountOutstandingOrder",
                            ex1);
            return null;
        }

        while (rs.next()) {
            try {
                // Each row must have at least 12 columns before numFloatingPL is trusted; the
                // first short row ends the sum with null.
                if (rs.getRow().size() >= 12) {
                    fpl = fpl.add(new BigDecimal(rs.get("numFloatingPL")
                            .toString()));
                } else {
                    logger
                            .warning("spAccountOutstandingOrderGet should have column 12 but now:"
                                    + rs.getRow().size());
                    return null;
                }
            } catch (final Exception ex) {
                logger.log(Level.WARNING,
                        "Exception in getFloatingPLBySP - calculate floatingPL",
                        ex);
                return null;
            }
        }
        return fpl;
    }

    private boolean isStandardApplet() {
        // The five brands plus EFX are the non-standard applets. They get the collapsible Advance
        // panel, and the standard applet gets the icon bar in the header.
        if (controlManager.getApplet().isHorizon()
                || controlManager.getApplet().isTradeSquare()
                || controlManager.getApplet().isLEOSET()
                || controlManager.getApplet().isTKPB()
                || controlManager.getApplet().isTXSpeed()
                || controlManager.getApplet().isEFX()) {
            return false;
        } else
            return true;
    }

    // ==============================================================================
    // COMMON FUNCTIONS
    // ==============================================================================

    public int getBalanceRowIndex() {
        // Holds the index set by the latest initRows or load, or -1 after initRows when Balance is
        // not shown.
        return balanceRow;
    }

    // ==============================================================================
    // UI EVENT HANDLERS
    // ==============================================================================

    private void toggleDetailPanel(MouseEvent evt) {
        // The arrow icon points right when collapsed and down when expanded.
        if (collapsiblePanel.isVisible()) {
            collapsiblePanel.setVisible(false);
            expandIcon.setIcon(Helper.getImageIcon(this.getClass(),
                    "com/zalrilio/feapp/images/navigation/Forward16.gif"));
        } else {
            collapsiblePanel.setVisible(true);
            expandIcon.setIcon(Helper.getImageIcon(this.getClass(),
                    "com/zalrilio/feapp/images/navigation/Down16.gif"));
        }
    }

    private void showCalendar(ActionEvent evt) {
        JPanel pnlCalendar = new JPanel();

        // The look and feel is re-applied on each open because the same JCalendar instance is
        // reused across dialogs.
        calendar.refreshLookAndFeel(UIManager.getLookAndFeel());

        pnlCalendar.add(calendar);

        // The listener is added on every open and removed in onDayChange, so at most one
        // registration is live after each pick.
        calendar.getDayChooser().addCalendarListener(this);

        calendarDialog = Helper.createDialog(translator.t("Calendar"), pnlCalendar, Helper
                .findParentFrame(this));
        calendarDialog.setVisible(true);
    }

    public void setSelectedDate(int nYear, int nMonth, int nDay) {
        System.out.println("########setSelectedDate########");
        System.out.println("nYear:" + nYear + ", nMonth:" + nMonth + ", nDay:"
                + nDay);

        // Only the date fields of tradeDate change. The object is shared with the loads, so the
        // chosen date is what they compare and fetch.
        tradeDate.set(Calendar.YEAR, nYear);
        tradeDate.set(Calendar.MONTH, nMonth);
        tradeDate.set(Calendar.DATE, nDay);

        // clear the time of day
        tradeDate.set(Calendar.HOUR, 0);
        tradeDate.set(Calendar.MINUTE, 0);
        tradeDate.set(Calendar.SECOND, 0);
        tradeDate.set(Calendar.MILLISECOND, 0);

        // currentDate is recomputed here; initRows and the loads that follow depend on it.
        currentDate = controlManager.isCurrentTradeDate(tradeDate);
    }

    public void refresh() throws Exception {
        // Re-applies the calendar's current selection without forcing the no-record popups to
        // reappear.
        validateSelectedDate(false);
    }

    public void validateSelectedDate(boolean isForceToValidate)
            throws Exception {
        // A date after latestTradeDate is refused unless the server counts it as the current trade
        // date. Example: with latest trade date D, picking D+3 shows the exceeds-today error and
        // leaves the view unchanged.
        if (!controlManager.isCurrentTradeDate(calendar.getCalendar())
                && calendar.getCalendar().after(latestTradeDate)) {
            MessagePopup msgPopup = new MessagePopup(Helper
                    .findParentFrame(this), translator.t("Error"), translator.t("Err_Date_Exceeds_Today"),
                    -1, translator, null,
                    1);
            msgPopup.show();
            return;
        }

        Calendar cal = Calendar.getInstance();
        // Years more than 30 before the current year are refused and the calendar is reopened
        // through dateButton.doClick. Example: in year Y, picking Y-31 is refused and Y-30 is
        // accepted.
        if (calendar.getYearChooser().getYear() < cal.get(Calendar.YEAR) - 30) {
            MessagePopup msgPopup = new MessagePopup(Helper
                    .findParentFrame(this), translator.t("Invalid Date"), translator.t("Selected date is too old, please select again."),
                    -1, translator, null,
                    1);
            msgPopup.show();
            dateButton.doClick();
            return;
        }

        setSelectedDate(calendar.getYearChooser().getYear(), calendar
                .getMonthChooser().getMonth(), calendar.getDayChooser()
                .getDay());
        // initRows must run before the load, because the rows depend on currentDate and
        // displayMode, which may just have changed.
        initRows();
        refreshSummary(isForceToValidate, true);
    }

    public void onDayChange(ActionEvent dayEvent) {

        try {
            // Removed first so a listener does not pile up, since showCalendar adds it on each
            // open.
            calendar.getDayChooser().removeCalendarListener(this);

            calendarDialog.dispose();

            // A day picked by hand forces the refresh, clearing errorShownDates so a no-record
            // popup for that date can show again.
            validateSelectedDate(true);

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in onDayChange", ex);
        }
    }

    public void clearAccountSummary() {
        // Clearing the code makes later loads return early until a client is chosen again.
        clientCode = "";
        clientName = "";
        clearTable();
    }

    public void clearTable() {
        try {
            // The table is replaced with zero rows but keeps its column count.
            rowValues.clear();
            Object[][] data = new Object[0][tableConfig.getVisibleColumnCount()];
            tableModel.setData(data, null);
        } catch (final Exception ex1) {
            logger.log(Level.WARNING, "Err in clearTable", ex1);
        }
    }

    private void onClientSelected(ActionEvent evt) {
        try {
            JComboBox cb = (JComboBox) evt.getSource();

            // Index 0 is the agent's "Select" placeholder; customer service lists its clients only.
            if (cb == null || (cb.getSelectedIndex() <= 0 && !controlManager.isCS())) {
                clientCode = cb.getSelectedItem().toString();
                return;
            }

            // Picking the client already shown does nothing, so re-selection does not reload.
            if (clientCode.equals(cb.getSelectedItem().toString())) {
                return;
            }

            clientCode = cb.getSelectedItem().toString();

            FXClient client = controlManager.getClient(clientCode);
            if (client != null) {
                if (client instanceof FXClientEx) {
                    FXRowSet rs = ((FXClientEx) client).getFXRowSet();
                    try {
                        clientName = rs.getString("sFirstName").concat(" ")
                                .concat(rs.getString("sLastName"));
                    } catch (Throwable ex) {
                        logger.log(Level.WARNING,
                                "Err in cbbClientSelection_actionPerformed - get client name",
                                ex);
                    }
                }
            }

            // Button visibility is updated for the new client before the summary is loaded for it.
            updateControls();

            refreshSummary(false, true);

            // Update cell renderer: font, color...
            Font symbolFont = Helper.getCurrencySymbolFont(translator.getLangCode(),
                    controlManager.getBranchCurrency());
            // Every column gets a fresh renderer built with the branch currency's symbol, symbol
            // font and decimals, so amounts show in the branch currency.
            for (int i = table.getColumnCount(); i-- > 0;) {
                table.getColumnModel().getColumn(i).setCellRenderer(
                        new AccountSummaryCellRenderer(ColorConfig
                                .getColor("ColorTblBgAlternateEven"),
                                ColorConfig
                                        .getColor("ColorTblBgAlternateOdd"),
                                ColorConfig
                                        .getColor("ColorTblFgAlternateEven"),
                                ColorConfig.getColor("ColorTblFgAlternateOdd"),
                                this, currencySymbol, calcDecimal, symbolFont));
            }

            // The row lists are rebuilt after the refresh, so the new lists apply from the next
            // load on.
            initRows();
        } catch (final Exception ex1) {
            logger.log(Level.WARNING,
                    "Err in cbbClientSelection_actionPerformed", ex1);
        }
    }

    public void cbbClientSelection_popupMenuWillBecomeVisible(
            PopupMenuEvent evt) {
        // For agents the list is rebuilt on every open so newly added clients appear. Customer
        // service gets the activated clients; other agents get their clients behind the Select
        // entry. The previous selection is restored when it is still set.
        if (controlManager.isAgent()) {
            Object oTmpClient = clientComboBox.getSelectedItem();
            DefaultComboBoxModel model;
            if (controlManager.isCS()) {
                model = new DefaultComboBoxModel(controlManager
                        .getActivatedClientList().toArray());
            } else {
                ArrayList clientList = new ArrayList(controlManager
                        .getAEClientList());
                clientList.add(0, translator.t("Select"));
                model = new DefaultComboBoxModel(clientList
                        .toArray());
            }

            clientComboBox.setModel(model);
            try {
                if (oTmpClient != null) {
                    clientComboBox.setSelectedItem(oTmpClient);
                } else {
                    clientComboBox.setSelectedIndex(0);
                }
            } catch (Throwable t) {
                logger.log(Level.WARNING,
                        "Err in cbbClientSelection_popupMenuWillBecomeVisible",
                        t);
            }
        }
        // The combo UI's first accessible child is its popup. Any other UI returns here and keeps
        // its default popup height.
        Accessible accessible = clientComboBox.getUI().getAccessibleChild(
                clientComboBox, 0);
        if (!(accessible instanceof JPopupMenu)) {
            return;
        }

        // Get the popup menu
        // from the Combo Box
        JPopupMenu comboPopUp = (JPopupMenu) accessible;

        // Get the JScrollPane
        // from the Menu (assume that it is the first component)
        JComponent c = (JComponent) comboPopUp.getComponent(0);

        // Show at most 3 rows
        FontMetrics metrics = c.getFontMetrics(c.getFont());
        // Each row is one font height plus a pixel, and the list shows at most 3 rows. Example: a
        // height of 15 gives 48 pixels for 5 items and 32 for 2 items.
        int minimumHeight = metrics.getHeight() + 1;

        minimumHeight *= (clientComboBox.getItemCount() > 3) ? 3
                : clientComboBox.getItemCount();

        // Get the preferred Size as a starting point
        Dimension defaultDimension = c.getPreferredSize();

        defaultDimension.height = minimumHeight;

        // Resize dynamically the scrolling area
        c.setPreferredSize(defaultDimension);
    }

    public void btnMonthlyStatementIcon_actionPerformed(ActionEvent evt) {
        // The date range dialog gets the current client code and null start and end dates.
        PanelPrintableAccountStatementMonthlyDateSelect
                view = new PanelPrintableAccountStatementMonthlyDateSelect(
                        controlManager, translator, clientCode.toString(),
                        null,
                        null);
        JDialog dialog = Helper.createDialog(translator.t("Show Statement by Date Range"), view, Helper
                .findParentFrame(this));
        dialog.setVisible(true);
    }

    public void btnPrintMonthly_actionPerformed(ActionEvent evt) {
        // The text button and the icon button open the same date range dialog.
        btnMonthlyStatementIcon_actionPerformed(evt);
    }

    public void btnPrint_actionPerformed(ActionEvent evt) {
        // A statement needs the application server, so it is refused up front when the server is
        // unavailable.
        if (!controlManager.isAppServerAvailable()) {
            Helper.popupLostAppServerMessage(this, translator);
            return;
        }

        HashMap params = controlManager.getBranchSetting().getBranchParameters();
        String boeShow = (String) params.get("nBOEShow");
        String dividendShow = (String) params.get("nDividendShow");
        String efpShow = (String) params.get("nEFPShow");
        String performanceFeesShow = (String) params.get("nPerformanceFeeShow");
        String custodianShow = (String) params.get("nCustodianFeeShow");

        ArrayList valueList = new ArrayList();
        // Walks allRows, not visibleRows, so rows hidden by simple mode are still printed. The
        // same current-date rule as the table drops interest and custodian, and the same branch
        // parameters drop BOE, dividend, EFP, performance fee and custodian rows.
        for (int i = 0; i < allRows.size(); i++) {
            String label = allRows.get(i).toString();
            if (!currentDate
                    || (!label.equals(interestLabel) && !label
                            .equals(translator.t("Custodian Fee")))) {
                Object value = rowValues.get(allRows.get(i));
                // Amounts are rescaled to the branch calculation decimals with HALF_UP before
                // printing; other values are passed through as they are.
                if (value instanceof BigDecimal) {
                    value = ((BigDecimal) value).setScale(calcDecimal,
                            BigDecimal.ROUND_HALF_UP);
                }

                if ((label.equals(translator.t("BOE")) && (boeShow == null || !boeShow.equals("1")))
                        || (label.equals(translator.t("Dividend")) && (dividendShow == null || !dividendShow
                                .equals("1")))
                        || ((label.equals(translator.t("EFP Pledge")) || label.equals(translator.t("EFP Keep"))) && (efpShow == null || !efpShow
                                .equals("1")))
                        || (label.equals(translator.t("Performance Fees")) && (performanceFeesShow == null || !performanceFeesShow
                                .equals("1")))
                        || (label.equals(translator.t("Custodian Fee")) && (custodianShow == null || !custodianShow
                                .equals("1")))) {
                    continue;
                }
                valueList.add(new Object[] { label + ": ",
                        value });
            }
        }
        // show account summary
        PanelPrintableAccountStatement panel = new PanelPrintableAccountStatement(this.clientCode, this.tradeDate, valueList, translator);

        try {
            // The statement frame is centered on the desktop. Example: a desktop 1200 wide and a
            // default panel 600 wide puts the frame at x = 300.
            Rectangle rec = controlManager.getApplet().getDesktop().getBounds();
            Dimension panelDefaultDimension = PanelConst
                    .getPanelDefaultDimension("Account Statement");
            InternalFrameWorker internalFrameWorker = controlManager.getApplet()
                    .getInternalFrameManager().createInternalFrameWorker(
                            "Account Statement",
                            panel,
                            new InternalFrameLayout(
                                    "Account Statement",
                                    -1,
                                    (int) (rec.width - panelDefaultDimension
                                            .getWidth()) / 2,
                                    (int) (rec.height - panelDefaultDimension
                                            .getHeight()) / 2,
                                    (int) panelDefaultDimension.getWidth(),
                                    (int) panelDefaultDimension.getHeight(), 0,
                                    true));
            internalFrameWorker.init(controlManager, null, true, true);
        } catch (FXPanelException ex1) {
            logger.log(Level.WARNING,
                    "FXPanelException in btnPrint_actionPerformed", ex1);
        } catch (Exception ex2) {
            logger.log(Level.WARNING, "Exception in btnPrint_actionPerformed",
                    ex2);
        }
    }

    public void btnRefresh_actionPerformed(final ActionEvent event) {
        // Index 0 is the agent's Select entry, or the only entry otherwise, so nothing is reloaded
        // until a real choice beyond the first item.
        if (clientComboBox.getSelectedIndex() <= 0) {
            return;
        }
        updateControls();
        // Reloads the stored balance directly, not through refreshSummary; this is the path for
        // the agent refresh buttons on non-activated clients.
        loadAccountBalance(clientCode, controlManager.getBranchCode(),
                tradeDate);
    }

    public void btnDisplayMode_actionPerformed(ActionEvent evt) {
        // Toggles between 2 (detail) and 1 (simple). Any other value would leave the mode and icon
        // unchanged.
        if (displayMode == 1) {
            displayMode = 2;
            displayModeButton.setToolTipText(translator.t("To Simple Mode"));
            displayModeButton.setIcon(Helper.getImageIcon(this.getClass(),
                    "com/zalrilio/feapp/images/general/SimpleVertical16.gif"));
        } else if (displayMode == 2) {
            displayMode = 1;
            displayModeButton.setToolTipText(translator.t("To Detail Mode"));
            displayModeButton.setIcon(Helper.getImageIcon(this.getClass(),
                    "com/zalrilio/feapp/images/general/DetailVertical16.gif"));
        }

        try {
            // refresh goes through validateSelectedDate, which runs initRows, so the row set for
            // the new mode is rebuilt before the table reloads.
            refresh();
        } catch (final Exception ex1) {
            logger.log(Level.WARNING, "Err in btnDisplayMode_actionPerformed",
                    ex1);
        }
    }

    private void onMarginIn(ActionEvent evt) {
        MarginIn();
    }

    public void MarginIn() {
        Object param = null;
        String sURL = null;
        if (marginInSite != null) {
            // Placeholders %nBranchCode%, %sClientCode%, %sSessionID% and %sLang% are replaced
            // literally. Example: %nBranchCode% becomes the branch code, such as 7, and
            // %sClientCode% becomes the logged-in user code rather than the selected client.
            sURL = marginInSite.replace("%nBranchCode%",
                    String.valueOf(controlManager.getBranchCode())).replace(
                    "%sClientCode%", controlManager.getUserCode()).replace(
                    "%sSessionID%", controlManager.getSessionID()).replace(
                    "%sLang%", translator.getLangCode());
        } else {
            // Without a template, PaymentSite is followed by the query
            // ?nBranchCode=7&sClientCode=<user code> when the branch code is 7.
            sURL = controlManager.getFunctionCtrl().getString("PaymentSite")
                    + "?nBranchCode=" + controlManager.getBranchCode()
                    + "&sClientCode=" + controlManager.getUserCode();
        }
        try {
            BrowserLauncher.openURL(sURL);
        } catch (final IOException ex2) {
            // log the template so the session id stays out of the log
            String logURL = marginInSite != null ? marginInSite : sURL;
            logger.log(Level.WARNING,
                    "Fail to launch default browser for " + logURL, ex2);
        }
    }

    public void btnInTransfer_actionPerformed(ActionEvent evt) {
        // marginOutMultiply must be non-null here; updateControls only shows the transfer button
        // when it is set.
        popupInternalTransferDialog(controlManager, clientCode, new BigDecimal(
                marginOutMultiply), freeMargin, translator, this);
    }

    public static void popupInternalTransferDialog(
            ControlManager controlManager, final String clientCode,
            BigDecimal bdMarginOutMultiply, BigDecimal freeMargin,
            RS translator, final Component parent) {
        // The trailing true makes PanelClientFundSet run as an internal transfer;
        // popupMarginOutDialog omits it for a withdrawal.
        PanelClientFundSet panel = new PanelClientFundSet(controlManager,
                clientCode, bdMarginOutMultiply, freeMargin, translator, true);

        JDialog dialog = Helper.createDialog(translator.t("Internal Transfer"), panel, Helper
                .findParentFrame(parent));
        // closing dialog window.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                try {
                    JDialog dialog = (JDialog) e.getSource();

                    Container pane = dialog.getContentPane();

                    // The fund panel is released through its finalize when the window is closing
                    // and again when it is closed. The type check skips any other content.
                    if (!(pane.getComponent(0) instanceof PanelClientFundSet)) {
                        return;
                    }

                    PanelClientFundSet component = (PanelClientFundSet) pane
                            .getComponent(0);

                    component.finalize();
                } catch (Exception ex) {
                    logger
                            .log(
                                    Level.WARNING,
                                    "Err in btnInTransfer_actionPerformed - closing PanelClientFundSet",
                                    ex);
                }
            }

            public void windowClosed(final WindowEvent e) {
                try {
                    JDialog dialog = (JDialog) e.getSource();

                    Container pane = dialog.getContentPane();

                    if (!(pane.getComponent(0) instanceof PanelClientFundSet)) {
                        return;
                    }

                    PanelClientFundSet component = (PanelClientFundSet) pane
                            .getComponent(0);

                    component.finalize();
                } catch (Exception ex) {
                    logger
                            .log(
                                    Level.WARNING,
                                    "Err in btnInTransfer_actionPerformed - closing PanelClientFundSet",
                                    ex);
                }
            }
        });

        // Centered on the screen rather than the desktop. Example: a 1920-wide screen and a
        // 400-wide dialog give x = 760.
        Dimension dialogSize = dialog.getSize();
        dialog.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - dialogSize.width) / 2,
                (Toolkit.getDefaultToolkit().getScreenSize().height - dialogSize.height) / 2);

        dialog.setVisible(true);
    }

    public void btnMarginOut_actionPerformed(ActionEvent evt) {

        // A configured withdrawal site opens in the browser with the same placeholders as MarginIn
        // except %sLang%. Otherwise the built-in withdrawal dialog opens, which needs
        // marginOutMultiply to be set.
        if (marginOutSite != null && !marginOutSite.equals("")) {
            String sURL = null;
            sURL = marginOutSite.replace("%nBranchCode%",
                    String.valueOf(controlManager.getBranchCode())).replace(
                    "%sClientCode%", controlManager.getUserCode()).replace(
                    "%sSessionID%", controlManager.getSessionID());
            try {
                BrowserLauncher.openURL(sURL);
            } catch (final IOException ex2) {
                // log the template so the session id stays out of the log
                logger.log(Level.WARNING,
                        "Fail to launch default browser for " + marginOutSite, ex2);
            }

        } else {
            popupMarginOutDialog(controlManager, clientCode, new BigDecimal(
                    marginOutMultiply), freeMargin, translator, this);
        }
    }

    public static void popupMarginOutDialog(ControlManager controlManager,
            final String clientCode, BigDecimal bdMarginOutMultiply,
            BigDecimal freeMargin, RS translator,
            final Component parent) {
        PanelClientFundSet panel = new PanelClientFundSet(controlManager,
                clientCode, bdMarginOutMultiply, freeMargin, translator);

        // Internal-transfer-only branches open the same fund panel under the Internal Transfer
        // title.
        JDialog dialog = Helper.createDialog(controlManager.getFunctionCtrl()
                .getBoolean("isInternalTransferOnly") ? translator
                .t("Internal Transfer") : translator
                .t("Margin Withdrawal"), panel, Helper
                .findParentFrame(parent));

        // closing dialog window.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                try {
                    JDialog dialog = (JDialog) e.getSource();

                    Container pane = dialog.getContentPane();

                    if (!(pane.getComponent(0) instanceof PanelClientFundSet)) {
                        return;
                    }

                    PanelClientFundSet component = (PanelClientFundSet) pane
                            .getComponent(0);

                    component.finalize();
                } catch (Exception ex) {
                    logger
                            .log(
                                    Level.WARNING,
                                    "Err in btnMarginOut_actionPerformed - closing PanelClientFundSet",
                                    ex);
                }
            }

            public void windowClosed(final WindowEvent e) {
                try {
                    JDialog dialog = (JDialog) e.getSource();

                    Container pane = dialog.getContentPane();

                    if (!(pane.getComponent(0) instanceof PanelClientFundSet)) {
                        return;
                    }

                    PanelClientFundSet component = (PanelClientFundSet) pane
                            .getComponent(0);

                    component.finalize();
                } catch (Exception ex) {
                    logger
                            .log(
                                    Level.WARNING,
                                    "Err in btnMarginOut_actionPerformed - closing PanelClientFundSet",
                                    ex);
                }
            }
        });

        Dimension dialogSize = dialog.getSize();
        dialog.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - dialogSize.width) / 2,
                (Toolkit.getDefaultToolkit().getScreenSize().height - dialogSize.height) / 2);

        dialog.setVisible(true);
    }

    public void btnMarginAlertConfig_actionPerformed(ActionEvent evt) {
        // The config panel receives this panel, so saving alert levels can call back into
        // onMarginCallAlertConfigChange.
        PanelAccountSummaryMarginCallConfig view = new PanelAccountSummaryMarginCallConfig(
                controlManager, this, translator);
        JDialog dialog = Helper.createDialog(translator.t("Margin Alert Config"), view, Helper
                .findParentFrame(this));
        dialog.setVisible(true);
    }

    private void initRows() {
        // hideCommission removes the commission rows from allRows entirely, so they appear neither
        // on screen nor in print.
        boolean isHideCommission = controlManager.getFunctionCtrl().getBoolean(
                "hideCommission");

        if (controlManager.isServiceCommission()) {
            commissionLabel = translator.t("Service Commission");
        } else {
            commissionLabel = translator.t("Commission");
        }
        // Interest wording: CFD wording wins over rollover wording, which wins over the plain
        // wording, each with a swap variant when interest swap applies.
        if (controlManager.isInterestSwap()) {
            interestLabel = controlManager.getFunctionCtrl().getBoolean(
                    "isCFDInterestWording") ? translator
                    .t("CFD-Interest swap")
                    : controlManager.getFunctionCtrl().getBoolean(
                            "isRolloverCharge") ? translator
                            .t("Rollover Charge-Interest swap")
                            : translator.t("Interest swap");
        } else {
            interestLabel = controlManager.getFunctionCtrl().getBoolean(
                    "isCFDInterestWording") ? translator
                    .t("CFD-Interest")
                    : controlManager.getFunctionCtrl().getBoolean(
                            "isRolloverCharge") ? translator
                            .t("Rollover Charge-Interest")
                            : translator.t("Interest");
        }
        variationMarginLabel = translator.t("Variation Margin");
        if (controlManager.getFunctionCtrl().getBoolean("isOptionMode")) {
            // Option mode shows necessary margin and premium under one label, because the
            // percentage calculations subtract the premium from that figure.
            necessaryMarginLabel = translator.t("Necessary Margin") + "/" + translator.t("Premium");
        } else {
            necessaryMarginLabel = translator.t("Necessary Margin");
        }
        effectiveMarginLabel = translator.t("Effective Margin");
        // The order of these adds is the row order on screen and in print.
        allRows = new ArrayList();
        allRows.add(translator.t("Account Name"));
        allRows.add(translator.t("Trading Date"));
        allRows.add(translator.t("CurrencyBase"));
        allRows.add(translator.t("Previous Balance"));
        allRows.add(translator.t("Margin Deposit"));
        allRows.add(translator.t("Margin Withdrawal"));
        allRows.add(translator.t("Profit/Loss"));
        if (!isHideCommission) {
            if (controlManager.getFunctionCtrl().getBoolean(
                    "isDetailedCommission")) {
                allRows.add(translator.t("Commission"));
                allRows.add(translator.t("Service Commission"));
            } else {
                allRows.add(commissionLabel);
            }
        }
        allRows.add(interestLabel);
        allRows.add(translator.t("Custodian Fee"));
        allRows.add(translator.t("BOE"));
        allRows.add(translator.t("Dividend"));
        allRows.add(translator.t("Performance Fees"));
        allRows.add(translator.t("Adjustment"));
        allRows.add(translator.t("Balance"));
        // Floating P/L gets its own row only in FX mode, though it is always part of effective
        // margin.
        if (controlManager.getFunctionCtrl().getBoolean("isFXMode")) {
            allRows.add(translator.t("Floating P/L"));
        }
        allRows.add(translator.t("EFP Pledge"));
        allRows.add(effectiveMarginLabel);
        // Credit branches replace necessary and variation margin with Credit and Settlement Limit.
        if (!creditBranch) {
            allRows.add(necessaryMarginLabel);
            allRows.add(variationMarginLabel);
        } else {
            allRows.add(translator.t("Credit"));
            allRows.add(translator.t("Settlement Limit"));
        }
        allRows.add(translator.t("EFP Keep"));

        boolean hasFreeMargin = false;

        if (clientCode != null) {
            FXClient client = controlManager.getClient(clientCode);
            if (client != null) {
                if (client instanceof FXClientEx) {
                    try {
                        hasFreeMargin = ((FXClientEx) client).getFXRowSet()
                                .getBoolean("bFreeMargin");
                    } catch (Throwable ex) {
                        logger.log(Level.WARNING,
                                "initAllRowList - fail to get bFreeMargin", ex);
                    }
                }
            }
        }

        // Margin percentage rows are added only for non-credit branches with alert levels. Past
        // dates get the stored Margin Percentage. The current date gets the live Current Margin
        // Percentage, plus the projected margin, or projected leverage on CCC, when
        // showProjectedMargin is set.
        if (!creditBranch && controlManager.isMarginCallAlertLevelExist()) {
            if (controlManager.getCurrentMarginAlertLevel() != 3
                    && controlManager.getCurrentMarginAlertLevel() != 2
                    && controlManager.getCurrentMarginAlertLevel() != 1) {
                if (tradeDate != null && !currentDate) {
                    // Current Margin Percentage won't show in historical
                    // data.
                    allRows.add(translator.t("Margin Percentage"));

                    if (allRows.contains(translator.t("Current Margin Percentage"))) {
                        allRows.remove(translator.t("Current Margin Percentage"));
                    }
                    if (allRows.contains(translator.t("Projected Margin (%)"))) {
                        allRows.remove(translator.t("Projected Margin (%)"));
                    }
                    if (allRows.contains(translator.t("Projected Leverage %"))) {
                        allRows.remove(translator.t("Projected Leverage %"));
                    }
                } else {
                    allRows.add(translator.t("Current Margin Percentage"));
                    if (controlManager.getFunctionCtrl().getBoolean(
                            "showProjectedMargin")) {
                        if (!controlManager.getApplet().isCCC()) {
                            allRows.add(translator.t("Projected Margin (%)"));
                        } else {
                            allRows.add(translator.t("Projected Leverage %"));
                        }
                    }
                }

            } else {
                // While alert level 1, 2 or 3 is active, past dates also keep the Current Margin
                // Percentage and projected rows, so the row the flasher thread targets stays in
                // the table.
                if (tradeDate != null && !currentDate) {
                    allRows.add(translator.t("Margin Percentage"));
                    allRows.add(translator.t("Current Margin Percentage"));

                    if (controlManager.getFunctionCtrl().getBoolean(
                            "showProjectedMargin")) {
                        if (!controlManager.getApplet().isCCC()) {
                            allRows.add(translator.t("Projected Margin (%)"));
                        } else {
                            allRows.add(translator.t("Projected Leverage %"));
                        }
                    }
                } else {
                    allRows.add(translator.t("Current Margin Percentage"));
                    if (controlManager.getFunctionCtrl().getBoolean(
                            "showProjectedMargin")) {
                        if (!controlManager.getApplet().isCCC()) {
                            allRows.add(translator.t("Projected Margin (%)"));
                        } else {
                            allRows.add(translator.t("Projected Leverage %"));
                        }
                    }
                }
            }
        }

        // The copy keeps allRows intact for printing; only the copy is filtered.
        visibleRows = new ArrayList(allRows);

        String boeShow = null;
        String dividendShow = null;
        String efpShow = null;
        String performanceFeesShow = null;
        String custodianFeeShow = null;
        // A branch parameter hides its rows unless its value is exactly the string 1; a missing
        // parameter hides them too.
        HashMap params = controlManager.getBranchSetting().getBranchParameters();
        if ((boeShow = (String) params.get("nBOEShow")) == null
                || !boeShow.toString().equals("1")) {
            visibleRows.remove(translator.t("BOE"));
        }
        if ((dividendShow = (String) params.get("nDividendShow")) == null
                || !dividendShow.equals("1")) {
            visibleRows.remove(translator.t("Dividend"));
        }
        if ((efpShow = (String) params.get("nEFPShow")) == null
                || !efpShow.equals("1")) {
            visibleRows.remove(translator.t("EFP Pledge"));
            visibleRows.remove(translator.t("EFP Keep"));
        }
        if ((performanceFeesShow = (String) params.get("nPerformanceFeeShow")) == null
                || !performanceFeesShow.equals("1")) {
            visibleRows.remove(translator.t("Performance Fees"));
        }
        if ((custodianFeeShow = (String) params.get("nCustodianFeeShow")) == null
                || !custodianFeeShow.equals("1")) {
            // Also disables folding custodian fees into interest and changes the row count dropped
            // for the current date.
            showCustodianFee = false;
            visibleRows.remove(translator.t("Custodian Fee"));
        }

        // Simple mode keeps the name, balance, floating P/L, margin and percentage rows and drops
        // the breakdown of how the balance was reached.
        if (1 == displayMode) {
            visibleRows.remove(translator.t("Trading Date"));
            visibleRows.remove(translator.t("CurrencyBase"));
            visibleRows.remove(translator.t("Previous Balance"));
            visibleRows.remove(translator.t("Margin Deposit"));
            visibleRows.remove(translator.t("Margin Withdrawal"));
            visibleRows.remove(translator.t("Profit/Loss"));

            if (controlManager.getFunctionCtrl().getBoolean(
                    "isDetailedCommission")) {
                visibleRows.remove(translator.t("Commission"));
                visibleRows.remove(translator.t("Service Commission"));
            } else {
                visibleRows.remove(commissionLabel);
            }

            visibleRows.remove(interestLabel);
            visibleRows.remove(translator.t("Custodian Fee"));
            visibleRows.remove(translator.t("BOE"));
            visibleRows.remove(translator.t("Dividend"));
            visibleRows.remove(translator.t("Adjustment"));

            visibleRows.remove(translator.t("Performance Fees"));
        }

        if (!controlManager.getFunctionCtrl().getBoolean(
                "isShowAccountNameInPrintableAccountSummary")) {
            // The account name row stays only when isShowAccountNameInPrintableAccountSummary is
            // set.
            visibleRows.remove(translator.t("Account Name"));
        }

        // Reset so that a row removed by this rebuild can no longer match a tracked index.
        accountNameRow = -1;
        balanceRow = -1;
        tradingDateRow = -1;
        currencyRow = -1;
        marginPercentageRow = -1;
        currentMarginPercentageRow = -1;
        projectedMarginRow = -1;

        // Indices assigned here last until the next load, which calls setRowIndex again while
        // filling the table.
        int row = 0;
        for (int i = 0; i < visibleRows.size(); i++) {
            String rowLabel = visibleRows.get(i).toString();
            setRowIndex(rowLabel, row);

            if (!currentDate
                    || !rowLabel.equals(interestLabel)
                    || (showCustodianFee && !rowLabel.equals(translator.t("Custodian Fee")))) {
                row++;
            }
        }
    }

    // Called when the margin alert config changes
    public void onMarginCallAlertConfigChange(String sTimestamp1,
            String sTimestamp2, String sTimestamp3) throws Exception {
        // Keys carry the client code so each client keeps its own three alert timestamps in the
        // user configuration.
        String sKey1 = "MARGIN_CALL_ALERT1_TIMESTAMP-" + clientCode;
        String sKey2 = "MARGIN_CALL_ALERT2_TIMESTAMP-" + clientCode;
        String sKey3 = "MARGIN_CALL_ALERT3_TIMESTAMP-" + clientCode;
        controlManager.getApplet().getUserConfigHandler().setProperty(sKey1,
                sTimestamp1);
        controlManager.getApplet().getUserConfigHandler().setProperty(sKey2,
                sTimestamp2);
        controlManager.getApplet().getUserConfigHandler().setProperty(sKey3,
                sTimestamp3);

        // ControlManager also receives the timestamps, so the running session uses them without
        // reading the configuration again.
        controlManager.setnMCAlertTS1(sTimestamp1);
        controlManager.setnMCAlertTS2(sTimestamp2);
        controlManager.setnMCAlertTS3(sTimestamp3);
    }

    // ==============================================================================
    // IFX INTERFACE IMPLEMENTATIONS
    // ==============================================================================

    public void init(ControlManager controlManager) {
        this.controlManager = controlManager;
        // firstInit is set again so updateControls rebuilds the agent's combo list for this init.
        this.firstInit = true;
        this.creditBranch = controlManager.isCreditBranch();
        // build UI
        try {
            // A failure building the UI is only logged; the rest of init still runs.
            initComponents();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in init - jbInit", ex);
        }

        ArrayList columnList = new ArrayList();
        columnList.add(translator.t("Description"));
        columnList.add(translator.t("Amount"));

        ArrayList simpleColumnList = new ArrayList();
        simpleColumnList.add(translator.t("Description"));
        simpleColumnList.add(translator.t("Amount"));

        allColumnName = new String[columnList.size()];
        for (int i = 0; i < columnList.size(); i++) {
            allColumnName[i] = columnList.get(i).toString();
        }

        simpleColumnName = new String[simpleColumnList.size()];
        for (int i = 0; i < simpleColumnList.size(); i++) {
            simpleColumnName[i] = simpleColumnList.get(i).toString();
        }

        // tableModel exists only after initComponents, so this line must follow it.
        tableConfig.init(allColumnName, simpleColumnName, null, tableModel);

        try {
            // Non-agents are tied to their activated client here. Agents start with no client
            // until the combo selection arrives.
            if (!controlManager.isAgent()) {
                initClientSummary();
            }
            // initRows runs while tradeDate is still null on the first init; its tradeDate null
            // check then picks the current-date rows.
            initRows();
            clearTable();

            HashMap params = controlManager.getBranchSetting()
                    .getBranchParameters();
            // A missing nMarginOutMultiply leaves null here, and updateControls then keeps
            // withdrawal and transfer hidden.
            marginOutMultiply = params.containsKey("nMarginOutMultiply") ? params
                    .get("nMarginOutMultiply").toString()
                    : null;
            currencySymbol = controlManager.getBranchCurrency().getSymbol();
            calcDecimal = controlManager.getBranchCurrency().getCalcDecimal();
            // Both dates start at the server's current trade date, so the panel opens on today's
            // figures with currentDate true.
            latestTradeDate = GregorianCalendar.getInstance();
            latestTradeDate.setTime(Helper.getCalendarFromString(
                    FEConst.serverDateFormat,
                    controlManager.getCurrentTradeDate()).getTime());
            tradeDate = GregorianCalendar.getInstance();
            tradeDate.setTime(latestTradeDate.getTime());
            dateButton.setText(Helper.getFormatDate(tradeDate.getTime()));
            // The calendar is preset to the shown date, so validateSelectedDate sees the same day
            // when refresh is called before any pick.
            calendar.setCalendar(tradeDate);
            currentDate = controlManager.isCurrentTradeDate(tradeDate);

            // Needs marginOutMultiply and currentDate set above, since both decide button
            // visibility.
            updateControls();
        } catch (Exception ex) {
            logger.log(Level.WARNING,
                    "Err in init - init accSummary, getBranchParameter", ex);
        }

        if (creditBranch) {
            creditPerLot = controlManager.getFunctionCtrl().getBigDecimal(
                    "numCreditPerLot");

            creditStrikePoint = controlManager.getFunctionCtrl().getBigDecimal(
                    "numCreditStrikePoint");

            try {
                AccountWorker accountWorker = new AccountWorker(
                        controlManager);
                maxSizeNetOpen = new BigDecimal(accountWorker
                        .getClientMaxSizeNetOpen(controlManager.getSessionID(),
                                controlManager.isAgent(), clientCode,
                                controlManager.getBranchCode()));

                // Credit = credit per lot x maximum net open size, and settlement limit = credit x
                // strike point / 100, rounded HALF_UP to 2 places. Example: 1000 x 5 = 5000, and
                // 5000 x 80 / 100 = 4000.00.
                creditAmount = creditPerLot.multiply(maxSizeNetOpen);

                settlementLimit = creditAmount.multiply(creditStrikePoint)
                        .divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
            } catch (Exception ex) {
                logger.log(Level.SEVERE,
                        "Cannot get client max size net open for a credit branch's client",
                        ex);
            }
        }

        // From here on order and P/L changes call back into refreshSummary; close removes these
        // registrations.
        controlManager.addOrderListListener(this);
        controlManager.addPLListener(this);

        controlManager.getApplet().getInternalFrameManager()
                .addLayoutSavingListenerList(this);

        tableFlasher = new TableFlasher(table,
                1, 300);
        flasherThread = new TableFlasherThread(tableFlasher);
        // Without alert levels the flasher thread is created but never started.
        if (controlManager.getMarginCallAlertLevelList().size() > 0) {
            flasherThread.start();
        }
        // Both String and Number cells get the decorated renderer chain, covering the labels and
        // the amount column.
        this.setFlashRenderer(table, String.class);
        this.setFlashRenderer(table, Number.class);

        // Must be set before the refreshSummary call below, which returns while initialized is
        // false.
        initialized = true;

        // The transfer button is taken out of the grid when the server reports no transfer link
        // for this client.
        if (!hasInternalTransfer()) {
            collapsiblePanel.remove(internalTransferButton);
        }

        try {
            // First load; isTradeDateChange is false, so it takes the live current-date branch.
            refreshSummary(false, false);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in refresh", ex);
        }
    }

    // checks whether internal transfer is available for the client
    private boolean hasInternalTransfer() {
        boolean hasLink = false;

        AccountWorker accWorker = new AccountWorker(controlManager);
        FXResultSet rs = null;
        try {
            rs = accWorker.checkInternTransfer(controlManager.getSessionID(),
                    clientCode, controlManager.getBranchCode());

            // A non-empty result means transfer is available. Any exception leaves false, which
            // hides the button.
            hasLink = (rs.size() > 0) ? true : false;
        } catch (final FXConnectionException ex) {
            logger.log(Level.WARNING,
                    "FXConnectionException in checkInternalLink", ex);
        } catch (final Exception ex1) {
            logger.log(Level.WARNING, "Exception in checkInternalLink", ex1);
            ex1.printStackTrace();
        }

        return hasLink;
    }

    public void close() throws Throwable {
        // Deregisters both listener kinds and the layout saver. The flasher thread sees the stop
        // flag only after its current 2-second sleep.
        controlManager.removeOrderListListener(this);
        controlManager.removePLListener(this);
        flasherThread.setStopped(true);
        controlManager.getApplet().getInternalFrameManager()
                .removeLayoutSavingListenerList(this);
    }

    public void onOrderListChange() {
        // Order changes reload the live figures without forcing popups and without treating it as
        // a date change.
        refreshSummary(false, false);
    }

    public String getPanelName() {
        return "Account Summary";
    }

    public void saveLayout(String windowName, UserConfigHandler userConfig)
            throws Exception {
        // Layout saving is delegated to the internal frame manager under the given window name.
        controlManager.getApplet().getInternalFrameManager()
                .savePositionAndSize(windowName, this, userConfig);
    }

    public void initLayout(UserConfigHandler userConfig, String windowName) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * No configurable settings for this panel.
     */
    public ArrayList getSettingConfigList() {
        return null;
    }

    public void setRowIndex(String rowLabel, int index) {
        // Labels are compared after translation, so the same translator text must be used here as
        // in initRows. Projected margin and projected leverage share one index, and untracked
        // labels are ignored.
        if (rowLabel.equals(translator.t("Balance"))) {
            balanceRow = index;
        } else if (rowLabel.equals(translator.t("Trading Date"))) {
            tradingDateRow = index;
        } else if (rowLabel.equals(translator.t("CurrencyBase"))) {
            currencyRow = index;
        } else if (rowLabel.equals(translator.t("Margin Percentage"))) {
            marginPercentageRow = index;
        } else if (rowLabel.equals(translator.t("Current Margin Percentage"))) {
            currentMarginPercentageRow = index;
        } else if (rowLabel.equals(translator.t("Projected Margin (%)"))) {
            projectedMarginRow = index;
        } else if (rowLabel.equals(translator.t("Projected Leverage %"))) {
            projectedMarginRow = index;
        } else if (rowLabel.equals(translator.t("Account Name"))) {
            accountNameRow = index;
        }
    }

    public void onDesktopFront(Object source) {
    }

    // ==============================================================================
    // TABLE FLASHER
    // ==============================================================================
    // flashes the current margin percentage row while a margin alert is active
    final class TableFlasherThread extends Thread {
        /**
         * Inner thread flashing the current margin percentage row every two seconds while an alert
         * level is active.
         */
        TableFlasher flasher;
        private boolean stopped = false;

        public TableFlasherThread(final TableFlasher flasher) {
            this.flasher = flasher;
        }

        public final void setStopped(final boolean stopped) {
            this.stopped = stopped;
        }

        public final void run() {
            while (!stopped) {
                try {
                    // The check happens after the sleep, so a new alert level takes up to 2
                    // seconds to start flashing.
                    sleep(2000);

                    // Levels 1, 2 and 3 all flash the same row; the color differences come from
                    // getForeground.
                    if (controlManager.getCurrentMarginAlertLevel() == 1) {
                        flasher.flashRow(currentMarginPercentageRow);
                    } else if (controlManager.getCurrentMarginAlertLevel() == 2) {
                        flasher.flashRow(currentMarginPercentageRow);
                    } else if (controlManager.getCurrentMarginAlertLevel() == 3) {
                        flasher.flashRow(currentMarginPercentageRow);
                    }
                } catch (final Exception ex) {
                    logger.log(Level.WARNING,
                            "Err in TableFlasherThread - run", ex);
                }
            }
        }
    }

    public Color getForeground(int row, int column) {
        // The current margin percentage row is red at alert level 3, orange at 2 and purple at 1.
        // When that row is absent its index is -1 and never matches. Other rows alternate
        // foreground colors by even and odd row.
        if ((row == currentMarginPercentageRow)
                && (controlManager.getCurrentMarginAlertLevel() == 3)) {
            return Color.red;
        } else if ((row == currentMarginPercentageRow)
                && (controlManager.getCurrentMarginAlertLevel() == 2)) {
            return new Color(255, 120, 0);
        } else if ((row == currentMarginPercentageRow)
                && (controlManager.getCurrentMarginAlertLevel() == 1)) {
            return new Color(220, 90, 220);
        } else if ((row % 2) == 0) {
            return ColorConfig.getColor("ColorTblFgAlternateEven");
        } else {
            return ColorConfig.getColor("ColorTblFgAlternateOdd");
        }
    }

    public Color getBackground(int row, int column) {
        // Backgrounds alternate by row parity only; alert state never changes the background.
        if ((row % 2) == 0) {
            return ColorConfig.getColor("ColorTblBgAlternateEven");
        } else {
            return ColorConfig.getColor("ColorTblBgAlternateOdd");
        }
    }

    public Font getFont(int row, int column) {
        // The balance row is bold in every column.
        if (row == balanceRow) {
            return boldFont;
        }

        // The projected value may include a currency symbol, so its amount cell uses the branch
        // currency symbol font.
        if ((row == projectedMarginRow) && (column == 1)) {
            return Helper.getCurrencySymbolFont(translator.getLangCode(),
                    controlManager.getBranchCurrency());
        }

        return table.getFont();
    }

    public boolean isFloatingPLCell(int row, int column) {
        // Only amount cells in column 1 are treated as floating P/L cells. Rows holding names,
        // dates, currency text or percentages are excluded. Example: the balance row's amount is
        // treated as P/L and the trading date row is not.
        if ((column == 1) && (row != currencyRow) && (row != tradingDateRow)
                && (row != marginPercentageRow)
                && (row != currentMarginPercentageRow) && (row != accountNameRow)
                && (row != projectedMarginRow)) {
            return true;
        }

        return false;
    }

    public int getCellHortizontalAlignment(int row, int column) {

        // Every cell, labels included, is right-aligned.
        return SwingConstants.RIGHT;

    }

    public int getCellVerticalAlignment(int row, int column) {
        return SwingConstants.CENTER;
    }

    /**
     * Wraps the table's default renderer for the given column class with
     * color, font, alignment, floating P/L and flash rendering.
     */
    private void setFlashRenderer(JTable table, Class columnClass) {

        // Each wrapper delegates to the one before it, ending at the table's default renderer:
        // color, then font, then alignment, then floating P/L, with FlashRenderer outermost.
        TableCellRenderer renderer = table.getDefaultRenderer(columnClass);

        ColorRenderer colorRenderer = new ColorRenderer(renderer, this);

        FontRenderer fontRenderer = new FontRenderer(colorRenderer, this);

        AlignmentRenderer alignmentRenderer = new AlignmentRenderer(fontRenderer, this);

        FloatingPLRenderer floatingPLRenderer = new FloatingPLRenderer(alignmentRenderer, this, translator);

        table.setDefaultRenderer(columnClass, new FlashRenderer(floatingPLRenderer,
                tableFlasher));
    }

    public void onOrderPLChange() {
        // P/L changes reload the live figures the same way as order changes.
        refreshSummary(false, false);
    }

    private void refreshSummary(boolean forceToRefresh, boolean isTradeDateChange) {
        // Returns while another refresh or load runs, and before init has finished.
        if (refreshing) {
            return;
        }

        if (!initialized) {
            return;
        }

        refreshing = true;

        // A forced refresh clears the shown-popup record, so no-record popups can show again.
        if (forceToRefresh) {
            errorShownDates.clear();
        }

        try {
            // reload when the trade date has rolled over
            if (!controlManager.isCurrentTradeDate(latestTradeDate)) {
                reloadTradeDate();
            }

            // A date change to a past day, or a client with no live account, loads the stored
            // balance from the server. Otherwise live figures are computed when the date changed
            // or the view is on the current date. Past dates without a date change return without
            // reloading.
            if (isTradeDateChange
                    && (!currentDate || !controlManager
                            .isActivatedClient(clientCode))) {
                // load historical account balance
                refreshing = false;
                // refreshing is cleared just before this call because loadAccountBalance returns
                // at once while it is set; the finally block clears it again.
                loadAccountBalance(clientCode, controlManager.getBranchCode(),
                        tradeDate);

                // After the stored load, non-credit branches compute a live current margin
                // percentage from outstanding orders and live P/L into rowValues. The table built
                // by the load is not rebuilt here, so the new value appears in print and on the
                // next rebuild.
                if (!creditBranch) {
                    BigDecimal necessaryMargin = FXCalcManager
                            .getNecessaryMargin(clientCode, (ArrayList) controlManager
                                    .getProductParamList(), controlManager
                                    .getOutstandingListByClient(clientCode),
                                    controlManager.getBranchCurrency());
                    FXClientAccount acc = controlManager
                            .getClientAccount(clientCode);
                    FXClientAccountSummary sum = null;
                    BigDecimal fpl = null;
                    fpl = controlManager.getPLManager().getClientTotalFPL(
                            clientCode);

                    if (acc != null) {
                        try {
                            sum = FXCalcManager.getClientAccountSummary(acc,
                                    fpl, necessaryMargin);
                        } catch (Exception ex) {
                            logger
                                    .log(
                                            Level.WARNING,
                                            "Err in refresh - FXCalcManager.getClientAccountSummary",
                                            ex);
                            return;
                        }

                        BigDecimal premium = null;
                        premium = controlManager
                                .getOutstandingPremium(clientCode);
                        // Same formula as the stored load: (effective - premium) / (necessary -
                        // premium) x 100, rounded toward zero at the dividend's scale; a zero
                        // denominator leaves the old value.
                        BigDecimal necessaryMarginMinusPremium = necessaryMargin
                                .subtract(premium);
                        // avoid division by zero
                        if (necessaryMargin != null
                                && necessaryMarginMinusPremium
                                        .compareTo(BigDecimal.ZERO) != 0) {
                            BigDecimal currentMarginPercentageBigDecimal = sum
                                    .getEffectiveMargin().subtract(premium)
                                    .divide(necessaryMarginMinusPremium, 1)
                                    .multiply(new BigDecimal("100"));

                            NumberFormat formatter = NumberFormat.getInstance();
                            rowValues.put(translator.t("Current Margin Percentage"),
                                    formatter
                                            .format(currentMarginPercentageBigDecimal
                                                    .floatValue())
                                            + "%");
                        }
                    }
                }
                return;
            } else if (isTradeDateChange || currentDate) {
                // An agent looking at a client with no live account has no figures to compute; the
                // stored path above serves that case only when the date changes.
                if (controlManager.isAgent()
                        && !controlManager.isActivatedClient(clientCode)) {
                    return;
                }

                FXClientAccount acc = controlManager
                        .getClientAccount(clientCode);
                BigDecimal localNecessaryMargin = null;
                BigDecimal projectedMargin = null;
                BigDecimal fpl = null;
                FXClientAccountSummary sum = null;

                // No client, or a client with no live account, means no table update.
                if (clientCode != null && clientCode.length() != 0) {
                    if (acc == null) {
                        return;
                    }

                    // Necessary margin failures are only logged; the summary is then computed with
                    // a null necessary margin.
                    try {
                        localNecessaryMargin = FXCalcManager
                                .getNecessaryMargin(clientCode, (ArrayList) controlManager
                                        .getProductParamList(), controlManager
                                        .getOutstandingListByClient(clientCode),
                                        controlManager.getBranchCurrency());
                    } catch (final Exception ex) {
                        logger
                                .log(
                                        Level.WARNING,
                                        "Err in refresh - calculate necessaryMargin 2",
                                        ex);
                    }

                    // Projected figures are computed with streaming prices and branch settings:
                    // projected necessary margin in general, contract value on CCC, where the row
                    // shows leverage instead.
                    try {
                        if (!controlManager.getApplet().isCCC()) {
                            projectedMargin = FXCalcManager
                                    .getNecessaryMargin(
                                            clientCode,
                                            (ArrayList) controlManager.getProductParamList(),
                                            controlManager
                                                    .getOutstandingListByClient(clientCode),
                                            controlManager.getBranchCurrency(),
                                            true, controlManager
                                                    .getBranchSetting(),
                                            controlManager
                                                    .getQSManager()
                                                    .getStreamProductTradingList());
                        } else {
                            projectedMargin = FXCalcManager
                                    .getContractValue(
                                            clientCode,
                                            (ArrayList) controlManager.getProductParamList(),
                                            controlManager
                                                    .getOutstandingListByClient(clientCode),
                                            controlManager.getBranchCurrency(),
                                            controlManager.getBranchSetting(),
                                            controlManager
                                                    .getQSManager()
                                                    .getStreamProductTradingList());
                        }
                    } catch (final Exception ex) {
                        logger
                                .log(
                                        Level.WARNING,
                                        "Err in refresh - calculate necessaryMargin 2",
                                        ex);
                    }

                    fpl = controlManager.getPLManager().getClientTotalFPL(
                            clientCode);

                    try {
                        sum = FXCalcManager.getClientAccountSummary(acc, fpl,
                                localNecessaryMargin);
                    } catch (final Exception ex) {
                        logger.log(Level.WARNING,
                                "Err in refresh - calculate accSummary 2", ex);
                    }

                    // For the current date in detail mode the rows the loop skips are dropped:
                    // the interest row and, when custodian fees are shown, the custodian row.
                    int rowCount = visibleRows.size();

                    if (currentDate && 2 == displayMode) {
                        rowCount -= showCustodianFee ? 2 : 1;
                    }

                    Object[][] data = new Object[rowCount][tableConfig
                            .getVisibleColumnCount()];

                    int index = 0;
                    // Live values overwrite the same label keys the stored load uses, so print and
                    // table read one map whichever path ran last.
                    rowValues.put(translator.t("Account Name"), clientName);

                    // The date shown is the selected trade date, not a record date from the server
                    // as in the stored load.
                    rowValues.put(translator.t("Trading Date"), Helper.getFormatDate(tradeDate.getTime()));
                    rowValues.put(translator.t("CurrencyBase"), controlManager.getBranchCurrency().getDescription());
                    rowValues.put(translator.t("Previous Balance"), sum.getPrevBalance()
                            .setScale(controlManager.getBranchCurrency()
                                    .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));
                    rowValues.put(translator.t("Margin Deposit"),
                            sum.getMarginDeposit().setScale(
                                    controlManager.getBranchCurrency()
                                            .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));
                    rowValues.put(translator.t("Margin Withdrawal"), sum
                            .getMarginWithdrawal().setScale(
                                    controlManager.getBranchCurrency()
                                            .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));
                    rowValues.put(translator.t("Profit/Loss"), sum
                            .getPL().setScale(
                                    controlManager.getBranchCurrency()
                                            .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));

                    // Commission values are negated the same way as in the stored load.
                    if (controlManager.getFunctionCtrl().getBoolean(
                            "isDetailedCommission")) {
                        rowValues.put(translator.t("Commission"), sum.getClientCommission()
                                .multiply(new BigDecimal("-1"))
                                .setScale(
                                        controlManager.getBranchCurrency()
                                                .getCalcDecimal(),
                                        BigDecimal.ROUND_HALF_UP));

                        rowValues.put(translator.t("Service Commission"), sum.getAgentCommission()
                                .multiply(new BigDecimal("-1"))
                                .setScale(
                                        controlManager.getBranchCurrency()
                                                .getCalcDecimal(),
                                        BigDecimal.ROUND_HALF_UP));
                    } else {
                        rowValues.put(commissionLabel,
                                sum.getCommission()
                                        .multiply(new BigDecimal("-1"))
                                        .setScale(
                                                controlManager
                                                        .getBranchCurrency()
                                                        .getCalcDecimal(),
                                                BigDecimal.ROUND_HALF_UP));
                    }

                    // On the live path interest and custodian are stored as zero; the current date
                    // drops those rows from the table anyway.
                    rowValues.put(interestLabel, new BigDecimal("0.00")
                            .setScale(controlManager.getBranchCurrency()
                                    .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));

                    rowValues.put(translator.t("Custodian Fee"), new BigDecimal("0.00")
                            .setScale(controlManager.getBranchCurrency()
                                    .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));
                    rowValues.put(translator.t("BOE"), sum.getBOE()
                            .setScale(controlManager.getBranchCurrency()
                                    .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));
                    rowValues.put(translator.t("Dividend"), sum
                            .getDividend().setScale(
                                    controlManager.getBranchCurrency()
                                            .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));

                    rowValues.put(translator.t("EFP Pledge"), sum
                            .getEFPPledge().setScale(
                                    controlManager.getBranchCurrency()
                                            .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));

                    rowValues.put(translator.t("EFP Keep"), sum.getEFPKeep()
                            .setScale(controlManager.getBranchCurrency()
                                    .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));

                    rowValues.put(translator.t("Adjustment"), sum
                            .getAdjustment().setScale(
                                    controlManager.getBranchCurrency()
                                            .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));

                    rowValues.put(translator.t("Performance Fees"), sum.getPerformanceFees()
                            .setScale(
                                    controlManager.getBranchCurrency()
                                            .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));

                    rowValues.put(translator.t("Balance"), sum
                            .getBalance().setScale(
                                    controlManager.getBranchCurrency()
                                            .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP));
                    // Floating P/L, effective margin and variation margin depend on prices, so
                    // they show N/A while the quote server is unavailable.
                    rowValues
                            .put(
                                    translator.t("Floating P/L"),
                                    controlManager
                                            .isQuoteServerAvailable() ? fpl
                                            .setScale(controlManager
                                                    .getBranchCurrency()
                                                    .getCalcDecimal(),
                                                    BigDecimal.ROUND_HALF_UP)
                                            : translator.t("N/A"));
                    BigDecimal effectiveMargin = sum.getEffectiveMargin();
                    rowValues.put(effectiveMarginLabel, controlManager
                            .isQuoteServerAvailable() ? effectiveMargin
                            .setScale(
                                    controlManager.getBranchCurrency()
                                            .getCalcDecimal(),
                                    BigDecimal.ROUND_HALF_UP) : translator.t("N/A"));
                    // Credit branches show the credit figures computed once in init in place of
                    // the margin rows.
                    if (creditBranch) {
                        rowValues.put(translator.t("Credit"), creditAmount
                                .setScale(
                                        controlManager.getBranchCurrency()
                                                .getCalcDecimal(),
                                        BigDecimal.ROUND_HALF_UP));

                        rowValues.put(translator.t("Settlement Limit"), settlementLimit.setScale(
                                controlManager.getBranchCurrency()
                                        .getCalcDecimal(),
                                        BigDecimal.ROUND_HALF_UP));
                    } else {
                        BigDecimal necessaryMargin = sum.getNecessaryMargin();
                        rowValues.put(necessaryMarginLabel, necessaryMargin
                                .setScale(controlManager.getBranchCurrency()
                                        .getCalcDecimal(),
                                        BigDecimal.ROUND_HALF_UP));
                        rowValues
                                .put(
                                        variationMarginLabel,
                                        controlManager
                                                .isQuoteServerAvailable() ? sum
                                                .getVariationMargin()
                                                .setScale(
                                                        controlManager
                                                                .getBranchCurrency()
                                                                .getCalcDecimal(),
                                                        BigDecimal.ROUND_HALF_UP)
                                                : translator.t("N/A"));

                        String marginPercentageString = translator.t("N/A");
                        BigDecimal premium = controlManager
                                .getOutstandingPremium(clientCode);
                        // From here necessaryMargin holds necessary margin minus premium, the
                        // denominator of the percentage.
                        necessaryMargin = necessaryMargin.subtract(premium);

                        // avoid division by zero
                        if (necessaryMargin != null
                                && necessaryMargin
                                        .compareTo(BigDecimal.ZERO) != 0) {

                            BigDecimal marginPercentageBigDecimal = effectiveMargin
                                    .subtract(premium)
                                    .divide(necessaryMargin, 1).multiply(
                                            new BigDecimal("100"));
                            NumberFormat formatter = NumberFormat
                                    .getInstance();
                            marginPercentageString = formatter.format(
                                    marginPercentageBigDecimal.floatValue())
                                    + "%";
                        }

                        // Non-CCC builds "amount (pct%)". Example: projected 2000.00, premium 0,
                        // effective 1500.00 gives 1500.00 / 2000.00 = 0.75 and the formatted
                        // amount followed by (75%). A zero denominator gives N/A (N/A).
                        String projectedMarginString = translator.t("N/A");
                        // CCC shows the leverage against the contract value
                        BigDecimal projectedMarginNonPremium = projectedMargin;
                        if (!controlManager.getApplet().isCCC()) {
                            projectedMarginNonPremium = projectedMargin.subtract(premium);
                        }

                        if (projectedMargin != null) {
                            if (!controlManager.getApplet().isCCC()) {
                                if (projectedMarginNonPremium
                                        .compareTo(BigDecimal.ZERO) != 0) {
                                    projectedMarginString = Helper
                                            .format(
                                                    projectedMargin.setScale(
                                                            controlManager
                                                                    .getBranchCurrency()
                                                                    .getCalcDecimal(),
                                                            BigDecimal.ROUND_HALF_UP))
                                            + " (";

                                } else {
                                    projectedMarginString = projectedMarginString
                                            + " (";
                                }
                            } else {
                                projectedMarginString = "";
                            }
                        }

                        // CCC shows only a leverage percentage, rounded HALF_UP to 4 places before
                        // x 100. Example: 1500 / 3000 = 0.5000, shown as 50%.
                        if (projectedMarginNonPremium
                                .compareTo(BigDecimal.ZERO) != 0) {
                            NumberFormat formatter = NumberFormat.getInstance();
                            if (controlManager.getApplet().isCCC()) {
                                projectedMarginString += formatter
                                        .format(effectiveMargin.subtract(premium)
                                                .divide(projectedMarginNonPremium, 4, RoundingMode.HALF_UP)
                                                .multiply(new BigDecimal("100"))
                                                .floatValue())
                                        + "%";
                            } else {
                                projectedMarginString += formatter.format(
                                        effectiveMargin.subtract(premium)
                                        .divide(projectedMarginNonPremium, 1)
                                        .multiply(new BigDecimal("100"))
                                        .floatValue())
                                        + "%)";
                            }
                        } else if (projectedMargin != null && controlManager.getApplet().isCCC()) {
                            projectedMarginString += translator.t("N/A");
                        } else if (projectedMargin != null) {
                            projectedMarginString += translator.t("N/A") + ")";
                        }

                        // The live percentage is stored under Current Margin Percentage only;
                        // Margin Percentage keeps the value of the last stored load.
                        rowValues.put(translator.t("Current Margin Percentage"),
                                marginPercentageString);
                        if (controlManager.getApplet().isCCC()) {
                            rowValues.put(translator.t("Projected Leverage %"), projectedMarginString);
                        } else {
                            rowValues.put(translator.t("Projected Margin (%)"), projectedMarginString);
                        }

                        // freeMargin follows the live variation margin, so withdrawal and transfer
                        // limits reflect current prices.
                        freeMargin = new BigDecimal(sum.getVariationMargin()
                                .toString());
                    }

                    rowValues
                            .put(
                                    translator.t("Performance Fees"),
                                    sum.getPerformanceFees().setScale(
                                            controlManager.getBranchCurrency()
                                                    .getCalcDecimal(),
                                            BigDecimal.ROUND_HALF_UP));

                    // Same row-skipping and index rules as the stored load; the array was sized
                    // for the skipped interest and custodian rows.
                    for (int i = 0; i < visibleRows.size(); i++) {
                        String row = (String) visibleRows.get(i);
                        setRowIndex(row, index);

                        if (!currentDate
                                || (!row.equals(interestLabel) && !row
                                        .equals(translator.t("Custodian Fee")))) {
                            data[index][0] = row;
                            data[index][1] = rowValues.get(row);
                            index++;
                        }
                    }

                    int oriRowCount = tableModel.getRowCount();
                    ArrayList preData = new ArrayList();
                    // The current rowValues values are handed to the model with the new rows.
                    Iterator it = rowValues.values().iterator();
                    while (it.hasNext()) {
                        preData.add(it.next());
                    }
                    tableModel.setData(data, preData);

                    Helper.setTableAutoResize(tableModel, 3, 500);

                    updateDateButton();

                    controlManager.getQSManager().alertTakeEffect();
                }
            }
        } catch (final Exception ex1) {
            // Any failure on either path empties the table; finally then clears the refreshing
            // guard.
            resetTable();
            logger.log(Level.WARNING, "Err in refresh", ex1);
        } finally {
            refreshing = false;
        }
    }

    public String getSelectedClient() {
        // Can return the empty string or, for an agent, the Select placeholder text when no real
        // client is chosen.
        return clientCode;
    }

}
