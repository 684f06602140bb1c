/*
 * Builds a Swing ticket for adding a limit open order, for copying one into a new order, or for
 * amending an existing ticket, and sends it for every client that has a positive size. buildUi
 * creates the product, side and type selectors, optional time-activated (TAO) and OCO price
 * panels, a PAMM batch splitter and the per-client size list, then applies stored layout choices.
 * Picking a product rebuilds the order types and sets pendingRefresh; the quote listener clears it
 * once quotes for that product arrive, reloads OCO defaults and re-enables submit. Switching order
 * type stores TAO and OCO values in fields so that refreshTaoState can put them back. onSubmit
 * checks sizes and prices against the live quote, sends one command per client in a single request
 * and shows the replies, and finalize removes the quote listener and saves the batch size and PAMM
 * choice.
 */
package com.zalrilio.feapp.ui.LimitOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.FXCalcManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.FXException;
import com.zalrilio.feapp.RequestWorker.LimitOrderWorker;
import com.zalrilio.feapp.RequestWorker.MiscellaneousWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.ConfrmObject;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.PanelAccountSize;
import com.zalrilio.feapp.ui.PanelComboBox;
import com.zalrilio.feapp.ui.PanelConfirmation;
import com.zalrilio.feapp.ui.PanelOCO;
import com.zalrilio.feapp.ui.PanelRadioButton;
import com.zalrilio.feapp.ui.PanelTAO;
import com.zalrilio.feapp.ui.Preferences.Preferences;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.DocumentSizeFilter;
import com.zalrilio.feapp.util.GridLayout2;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXClientProductParam;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXLimitOpen;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.RequestCmd;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.model.servermodel.FXLimitOpenEx;
import com.zalrilio.model.servermodel.FXPAMM;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Listens to the quote stream so that a product change can wait for that product's quotes before
 * OCO defaults are reloaded. A null limitOpenEx means a new order and a non-null one means an
 * amendment; nearly every method branches on this.
 */
public class PanelLimitOpenTicket extends JPanel implements StreamProductTradingListener {

    private static Logger logger = Logger.getLogger("Limit Open ticket");
    private ControlManager controlManager;
    private FXLimitOpenEx limitOpenEx;
    private FXLimitOpen limitOpen;
    /**
     * True while onSubmit is building and sending commands. A submit that reaches the send step
     * while it is still true closes the parent dialog instead of sending a second set of orders.
     * It is reset by clearSubmitting and at the end of a completed submit.
     */
    private boolean submitting = false;
    /**
     * Combined with the bAllowLimitSettle function flag when the OCO panel is initialised, so
     * limit settle needs both to be true.
     */
    private boolean allowLimitSettle = true;
    private boolean isDialog = false;
    /**
     * Product the ticket works on. It is set from the amended ticket in buildUi or from the combo
     * box in onCurrencyChanged. The quote lookup in onSubmit, validatePrices, onQuoteDataChange
     * and the min-trade refresh all read it, and it stays 0 until one of those paths sets it.
     */
    private int marketCode;
    private ArrayList labelTexts;   // for alignment
    private ArrayList sideOptions;
    private ArrayList typeOptions;
    /**
     * Side and type texts together, measured only to pick one common option width so the side and
     * type rows line up.
     */
    private ArrayList allOptions;
    private ArrayList sideWidths;
    private ArrayList typeWidths;
    /**
     * Pixel sizes computed once in buildUi from the localised texts, and reused when
     * onCurrencyChanged rebuilds the type buttons.
     */
    private int labelWidth;
    private int optionWidth;
    private int rowHeight;
    private RS resources;
    private JPanel ticketPanel;
    private JPanel productPanel;
    private PanelComboBox currencyBox;
    private JLabel productNameLabel;
    private JPanel sidePanel;
    private PanelRadioButton sideButtons;
    private JPanel typePanel;
    private PanelRadioButton typeButtons;
    private boolean timeOrderEnabled;       // for time activated order function
    private PanelTAO taoPanel;
    private PanelOCO ocoPanel;
    private JPanel pammPanel;
    private PanelRadioButton modeButtons;
    private JPanel batchPanel;
    private JLabel batchLabel;
    private JTextField batchField;
    private JScrollPane clientScroll;
    private PanelAccountSize accountSizePanel;
    private JPanel buttonPanel;
    private IFXJButton submitButton;
    private IFXJButton cancelButton;
    /**
     * Accounts shown in the size panel: every activated client for a new order, or only the
     * ticket's client when amending. Its size sets the panel height, and the PAMM loops and the
     * min-trade refresh read from it.
     */
    private ArrayList clients;
    /**
     * Restored into the batch field whenever PAMM mode is selected, and updated by DocumentAction
     * after each edit of that field.
     */
    private String savedBatchSize; // backup of the batch size text
    /**
     * Sum of the PAMM coefficients of the enabled, active managed clients. onPammSelected rebuilds
     * it and distributeBatchSize divides by it; when it is 0, no client gets a batch share.
     */
    private int totalCoeff;
    /**
     * Default order size text from preferences, written into every client row when normal mode is
     * chosen.
     */
    private String orderSizeText;
    /**
     * Order type code loaded from preferences; selectOrderType clicks the type button whose text
     * matches it.
     */
    private int savedOrderType;
    private boolean showProductName = true;
    private boolean showMinTrade = false;
    private boolean newLineFormat = false;
    /**
     * Fixed label and field sizes, used only by the new-line layout.
     */
    private int fieldWidth = 130;
    private int fieldHeight = 25;
    /**
     * Read from the product params in onClientProductParamListRefresh, and only when the min-trade
     * row is shown.
     */
    private BigDecimal minTrade;
    private boolean minTradeBySize;
    /**
     * Step that distributeBatchSize adds per client when it hands out the rounding remainder. It
     * starts at 1 and is replaced by numMinTradeMultiple when min-trade display is on.
     */
    private BigDecimal minTradeMultiple;
    private JLabel minLotLabel;
    private JLabel minLotValue;
    private JLabel tradeMultipleLabel;
    private JLabel tradeMultipleValue;
    /**
     * Set by onCurrencyChanged. While it is true, onQuoteDataChange waits for quotes of the new
     * product before reloading OCO defaults and enabling submit again.
     */
    private boolean pendingRefresh = false;
    /**
     * Time-activated values stored by saveTaoState when the user leaves the TAO type, so that
     * refreshTaoState(true) can restore them. onCurrencyChanged and clearSavedState drop them
     * because they belong to one product.
     */
    private String taoDateTimeServer = null;
    private BigDecimal taoUpperBarrier = null;
    private BigDecimal taoLowerBarrier = null;
    /**
     * OCO prices stored across order-type switches. Once any one of them is non-null,
     * refreshTaoState(false) uses all four in place of the source order's prices.
     */
    private BigDecimal savedLimitPrice = null;
    private BigDecimal savedStopPrice = null;
    private BigDecimal savedStopLoss = null;
    private BigDecimal savedTakeProfit = null;

    /**
     * A ticket with no order to copy: a null limitOpenEx gives a blank new order, a non-null one
     * an amendment.
     */
    public PanelLimitOpenTicket(ControlManager controlManager, boolean allowLimitSettle, FXLimitOpenEx limitOpenEx, RS resources) {
        this(controlManager, allowLimitSettle, limitOpenEx, null, resources, false);
    }

    /**
     * A limitOpen passed with a null limitOpenEx prefills the side, product and prices of a new
     * order.
     */
    public PanelLimitOpenTicket(ControlManager controlManager, boolean allowLimitSettle, FXLimitOpenEx limitOpenEx, FXLimitOpen limitOpen, RS resources) {
        this(controlManager, allowLimitSettle, limitOpenEx, limitOpen, resources, false);
    }

    /**
     * Stores the inputs and reads four function flags before building, because buildUi branches on
     * all of them. Any exception from buildUi is only logged, so the caller gets a panel that may
     * be only partly built rather than an error.
     */
    public PanelLimitOpenTicket(ControlManager controlManager, boolean allowLimitSettle, FXLimitOpenEx limitOpenEx, FXLimitOpen limitOpen, RS resources, boolean isDialog) {
        this.controlManager = controlManager;
        this.allowLimitSettle = allowLimitSettle;
        this.isDialog = isDialog;
        this.limitOpenEx = limitOpenEx;
        this.limitOpen = limitOpen;
        this.resources = resources;
        timeOrderEnabled = controlManager.getFunctionCtrl().getBoolean("isTimeOrderEnabled");
        showProductName = controlManager.getFunctionCtrl().getBoolean("isMarketTicketProductNameShow");
        showMinTrade = controlManager.getFunctionCtrl().getBoolean("isMarketTicketMinTradeSettingShow");
        newLineFormat = controlManager.getFunctionCtrl().getBoolean("isNewLineFormatInSingleOrderMode");
        try {
            buildUi();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in constructor", ex);
        }
    }

    /**
     * Creates every child component and fills it for one of three cases: amending limitOpenEx,
     * copying limitOpen, or a blank new order. It then wires the listeners, applies stored layout
     * preferences and loads min-trade values. Order matters here: initLayout runs before the
     * amendment's side and order type are applied, so the ticket's own values win over the stored
     * preferences.
     */
    private void buildUi() throws Exception {

        // Default step for handing out batch remainders until product params supply
        // numMinTradeMultiple.
        minTradeMultiple = BigDecimal.ONE;

        ticketPanel = new JPanel();
        ticketPanel.setLayout(new BoxLayout(ticketPanel, BoxLayout.X_AXIS));
        productPanel = new JPanel();
        productPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        sidePanel = new JPanel();
        sidePanel.setLayout(new BoxLayout(sidePanel, BoxLayout.X_AXIS));
        typePanel = new JPanel();
        typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
        currencyBox = new PanelComboBox(resources);
        sideButtons = new PanelRadioButton(resources);
        typeButtons = new PanelRadioButton(resources);
        if (timeOrderEnabled) {
            taoPanel = new PanelTAO(controlManager, resources);
        }
        ocoPanel = new PanelOCO(resources);
        JPanel clientPanel = new JPanel(new BorderLayout());
        if (newLineFormat && !controlManager.isAgent()) {
            accountSizePanel = new PanelAccountSize(controlManager, resources, true,
                    fieldWidth, fieldHeight);
        } else {
            accountSizePanel = new PanelAccountSize(controlManager, resources);
        }

        buttonPanel = new JPanel();
        submitButton = new IFXJButton(resources.t("Submit Order"));
        cancelButton = new IFXJButton(resources.t("Cancel"));

        labelTexts = new ArrayList();
        labelTexts.add(resources.t("Curr.") + ": ");
        labelTexts.add(resources.t("B/S") + ": ");
        labelTexts.add(resources.t("Type") + ": ");
        // Width of the widest label, so the currency, side and type rows line up.
        labelWidth = Helper.getComponentTextMaxWidth(labelTexts);

        sideOptions = new ArrayList();
        sideOptions.add(resources.t("Buy"));
        sideOptions.add(resources.t("Sell"));

        // This list holds every available type plus GTC and TAO only to measure widths. The type
        // buttons themselves later get a list for the chosen product.
        typeOptions = new ArrayList(controlManager.getAvailableOrderType());
        typeOptions.add(resources.t("GTC"));
        typeOptions.add(resources.t("TAO"));

        allOptions = new ArrayList();
        for (int i = 0; i < sideOptions.size(); i++) {
            allOptions.add(sideOptions.get(i));
        }
        for (int i = 0; i < typeOptions.size(); i++) {
            allOptions.add(typeOptions.get(i));
        }
        // Widest side or type text plus 60 px padding, so 40 px of text gives 100 px per option.
        // rowHeight adds 3 px to the tallest text.
        optionWidth = Helper.getComponentTextMaxWidth(allOptions) + 30 + 30;
        rowHeight = (Helper.getComponentTextMaxHeight(allOptions) + 3);

        // A single column; rows are added below in display order, starting with a 5 px spacer.
        setLayout(new GridLayout2(0, 1, 1, 6));
        add(Box.createRigidArea(new Dimension(1, 5)));

        // New order: the combo lists only currency pairs that have at least one tradable product
        // param that is not an option.
        if (limitOpenEx == null) {
            List fxcurrencypairs = controlManager.getProductFXCurrencyPair();

            ArrayList productFXCurrencyPair = new ArrayList();
            for (int i = 0; i < fxcurrencypairs.size(); i++) {
                FXCurrencyPair fxcurrencypair = (FXCurrencyPair) fxcurrencypairs.get(i);

                int tradability = -1;
                boolean isOpt = false;
                List productParamList = controlManager.getProductParamList();
                try {
                    // A pair is kept when some param row has the nMasterType column, is not an
                    // option, has the pair's market code and has nTradability 1 or 3. Agents also
                    // need that row to have an empty sClientCode. The break stops at the first
                    // match, so each pair is added at most once, and a pair whose only matching
                    // row has tradability 2 is left out.
                    for (int i1 = 0; i1 < productParamList.size(); i1++) {
                        if (!((FXClientProductParamEx) productParamList.get(i1)).getFXRowSet().containsColumn("nMasterType")) {
                            continue;
                        }
                        isOpt = FXCalcManager.isOption(((FXClientProductParamEx) productParamList.get(i1)).getFXRowSet().getInt("nMasterType"));

                        if (!isOpt && ((FXClientProductParamEx) productParamList.get(i1)).getMarketCode() == fxcurrencypair.getMarketCode()) {
                            tradability = ((FXClientProductParamEx) productParamList.get(i1)).getFXRowSet().getInt("nTradability");
                            if (tradability == 1 || tradability == 3) {
                                if (!controlManager.isAgent()) {
                                    productFXCurrencyPair.add(fxcurrencypair);
                                    break;
                                } else {
                                    if ("".equals(((FXClientProductParamEx) productParamList.get(i1)).getFXRowSet().getString("sClientCode"))) {
                                        productFXCurrencyPair.add(fxcurrencypair);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                } catch (Throwable ex) {
                    // A failure while scanning params drops only this pair and is logged; the
                    // outer loop goes on with the next pair.
                    logger.log(Level.WARNING, "Err in jbInit - init FXCurrencyPair List", ex);
                }
            }

            // The new-line layout uses the fixed field width; the other layout uses the measured
            // label width.
            if (newLineFormat) {
                currencyBox.init(resources.t("Curr."), productFXCurrencyPair,
                        resources.t("Val_Select_Currency"), fieldWidth, JLabel.LEFT, fieldHeight, true);
            } else {
                currencyBox.init(resources.t("Curr."),
                        productFXCurrencyPair, resources.t("Val_Select_Currency"), labelWidth, JLabel.LEFT, rowHeight);

            }
        } else {
            // Amendment: the combo offers only the ticket's own product, and the ticket number is
            // shown above it.
            ArrayList productFXCurrencyPair = new ArrayList();
            productFXCurrencyPair.add(controlManager.getFXCurrencyPair(limitOpenEx.getMarketCode()));

            if (newLineFormat) {
                JLabel ticketNameLabel = new JLabel(resources.t("Ticket No.: "));
                JLabel ticketValueLabel = new JLabel(String.valueOf(limitOpenEx.getTicket()));
                ticketNameLabel.setBounds(0, 0, fieldWidth, fieldHeight);
                ticketValueLabel.setBounds(fieldWidth, 0, fieldWidth, fieldHeight);
                ticketPanel.add(ticketNameLabel);
                ticketPanel.add(ticketValueLabel);
                // The layout is cleared so that the two labels keep their absolute bounds side by
                // side.
                ticketPanel.setLayout(null);
                ticketPanel.setPreferredSize(new Dimension(optionWidth, fieldHeight));
                currencyBox.init(resources.t("Curr."), productFXCurrencyPair,
                        resources.t("Val_Select_Currency"), fieldWidth, JLabel.LEFT, fieldHeight, true);
            } else {
                ticketPanel.add(new JLabel(resources.t("Ticket No.") + ": " + limitOpenEx.getTicket()));
                ticketPanel.add(Box.createHorizontalGlue());
                currencyBox.init(resources.t("Curr."), productFXCurrencyPair,
                        resources.t("Val_Select_Currency"), labelWidth, JLabel.LEFT, rowHeight);
            }

            // marketCode below is taken straight from the ticket rather than read back from the
            // combo selection.
            currencyBox.setSelected(1);
            marketCode = limitOpenEx.getMarketCode();

            // An amendment gets the limit-open types of its own product; TAO is added only when
            // time orders are enabled.
            typeOptions = controlManager.getLimitOpenOrderType(limitOpenEx.getMarketCode());
            if (timeOrderEnabled) {
                typeOptions.add(resources.t("TAO"));
                taoPanel.setMarketCode(limitOpenEx.getMarketCode());
            }
        }

        productNameLabel = new JLabel();
        productPanel.add(currencyBox);
        productPanel.add(Box.createHorizontalStrut(50));
        // The product name is looked up for the user's own code and the current marketCode.
        if (showProductName) {
            productNameLabel.setText(Helper.getProductName(controlManager.getProductParam(controlManager.getUserCode(),
                    marketCode), controlManager));

            productPanel.add(new JLabel(resources.t("Quote-Name") + ":"));
            productPanel.add(Box.createHorizontalStrut(1));
            productPanel.add(productNameLabel);
        }
        productPanel.add(Box.createHorizontalGlue());

        sideWidths = new ArrayList();
        sideWidths.add(new Integer(optionWidth));
        sideWidths.add(new Integer(optionWidth));

        if (newLineFormat) {
            sideButtons.init(resources.t("B/S") + ": ", resources.t("Val_Select_BS"),
                    rowHeight, fieldWidth, JLabel.LEFT, sideOptions, sideWidths, false);
        } else {
            sideButtons.init(resources.t("B/S") + ": ", resources.t("Val_Select_BS"),
                    rowHeight, labelWidth, JLabel.LEFT, sideOptions, sideWidths);
        }

        // Five equal widths, one per possible type button. The preferred width allows for the
        // label, four options and 40 px.
        typeWidths = new ArrayList();
        typeWidths.add(new Integer(optionWidth));
        typeWidths.add(new Integer(optionWidth));
        typeWidths.add(new Integer(optionWidth));
        typeWidths.add(new Integer(optionWidth));
        typeWidths.add(new Integer(optionWidth));
        typeButtons.setPreferredSize(new Dimension(labelWidth + optionWidth * 4 + 40, rowHeight));
        if (newLineFormat) {
            // A new order starts with no type buttons; onCurrencyChanged fills them once a product
            // is picked.
            if (this.limitOpenEx != null) {
                typeButtons.init(resources.t("Type") + ": ", resources.t("Val_GTF_Or_Daily"),
                        rowHeight, fieldWidth, JLabel.LEFT, typeOptions, typeWidths, false);
            } else {
                typeButtons.init(resources.t("Type") + ": ",
                        resources.t("Val_GTF_Or_Daily"), rowHeight, fieldWidth, JLabel.LEFT,
                        new ArrayList(), typeWidths, false);
            }
        } else {
            if (this.limitOpenEx != null) {
                typeButtons.init(resources.t("Type") + ": ", resources.t("Val_GTF_Or_Daily"),
                        rowHeight, labelWidth, JLabel.LEFT, typeOptions, typeWidths);
            } else {
                typeButtons.init(resources.t("Type") + ": ",
                        resources.t("Val_GTF_Or_Daily"), rowHeight, labelWidth, JLabel.LEFT,
                        new ArrayList(), typeWidths);
            }
        }

        // The TAO panel starts disabled; only picking the TAO type enables it.
        if (timeOrderEnabled) {
            taoPanel.init();
            taoPanel.setEnable(false);
        }

        // Registers for quote updates; finalize removes this listener again.
        controlManager.getQSManager().addListener(this);

        if (newLineFormat) {
            // Both variants pass the same validation messages; the new-line variant adds a flag
            // and the fixed field width.
            ocoPanel.init(controlManager,
                    true,
                    (allowLimitSettle && controlManager.getFunctionCtrl().getBoolean("bAllowLimitSettle")),
                    rowHeight,
                    JLabel.LEFT,
                    resources.t("Val_Enter_Limit_N_Stop_OCO"),
                    resources.t("Val_Invalid_Price"),
                    resources.t("Val_Price_Exceed_Max"),
                    resources.t("Val_Price_Greater_0"),
                    resources.t("Val_Invalid_Price_DL"),
                    resources.t("Val_Invalid_Stop_Price"),
                    resources.t("Val_Stop_Price_Exceed_Max"),
                    resources.t("Val_Stop_Price_Greater_0"),
                    resources.t("Val_Invalid_Stop_Price_DL"),
                    isDialog, true, fieldWidth);

        } else {
            ocoPanel.init(controlManager,
                    true,
                    (allowLimitSettle && controlManager.getFunctionCtrl().getBoolean("bAllowLimitSettle")),
                    rowHeight,
                    JLabel.LEFT,
                    resources.t("Val_Enter_Limit_N_Stop_OCO"),
                    resources.t("Val_Invalid_Price"),
                    resources.t("Val_Price_Exceed_Max"),
                    resources.t("Val_Price_Greater_0"),
                    resources.t("Val_Invalid_Price_DL"),
                    resources.t("Val_Invalid_Stop_Price"),
                    resources.t("Val_Stop_Price_Exceed_Max"),
                    resources.t("Val_Stop_Price_Greater_0"),
                    resources.t("Val_Invalid_Stop_Price_DL"),
                    isDialog);

        }

        // Buy orders are priced against the ask and sell orders against the bid. Side 0 means buy
        // throughout this class.
        if (limitOpenEx != null) {
            ocoPanel.setMarketCode(limitOpenEx.getMarketCode());
            if (limitOpenEx.getSide() == 0) {
                ocoPanel.setBidOrAsk("USE_ASK");
            } else {
                ocoPanel.setBidOrAsk("USE_BID");
            }
        }

        sidePanel.add(sideButtons);
        typePanel.add(typeButtons);
        add(ticketPanel);
        add(productPanel);
        add(sidePanel);
        add(typePanel);
        if (timeOrderEnabled) {
            add(taoPanel);
        }
        add(ocoPanel);
        // Starts the OCO fields empty; the copy and amendment paths fill them later.
        ocoPanel.setPrices("", null, null, null);

        // Clients for the size panel, chosen the same way as the client list in onSubmit, except
        // that combo-box mode is not taken into account here.
        clients = null;
        if (limitOpenEx == null) {
            clients = controlManager.getActivatedClientList();
        } else {
            clients = new ArrayList();
            clients.add(controlManager.getClient(limitOpenEx.getClientCode()));
        }

        // The size panel receives resource keys rather than translated texts for its size errors.
        accountSizePanel.init(clients,
                "Val_Invalid_Size_Enter_Again",
                "Val_Enter_Size_For_1_Client",
                "Val_Size_Must_Greater_0");

        modeButtons = new PanelRadioButton(resources);

        ArrayList tempList = new ArrayList();
        tempList.add(resources.t("PAMM"));
        tempList.add(resources.t("Normal"));
        modeButtons.init(resources.t("Mode") + ": ", tempList,
                resources.t("Please Select Mode") + ".");

        batchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        batchLabel = new JLabel(resources.t("Batch Size"));
        batchField = new JTextField();
        // Maximum number of digits allowed in the batch field.
        int allowedLogSize = controlManager.getFunctionCtrl().getInt("allowedLogSize");
        batchField.addKeyListener(new KeyListener() {
            public final void keyTyped(KeyEvent e) {
            }

            // Each key press hands Helper a new DocumentAction limited to allowedLogSize integer
            // digits. That filter then redistributes the batch after each edit. Any error is
            // ignored so that typing is not interrupted.
            public final void keyPressed(KeyEvent e) {
                try {
                    Helper.textFieldKeyPressedSizeRetristion(e, new DocumentAction(allowedLogSize, "INT"));
                } catch (Throwable ex) {
                }
            }

            public final void keyReleased(KeyEvent e) {
            }
        });
        batchField.setPreferredSize(new Dimension(75, 18));

        batchPanel.add(batchLabel);
        batchPanel.add(batchField);

        modeButtons.getRadioButton(resources.t("PAMM")).addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                onPammSelected(evt);

            }
        });
        modeButtons.getRadioButton(resources.t("Normal")).addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                onNormalSelected(evt);

            }
        });
        // A PAMM-capable session starts in PAMM mode; otherwise the coefficient column is hidden.
        // initLayout may override this choice later.
        if (controlManager.getMmMode() > 0) {
            modeButtons.setSelected(resources.t("PAMM"), true);
        } else {
            accountSizePanel.setCoeffColVisible(false);
        }

        pammPanel = new JPanel(new BorderLayout(0, 0));
        // The mode and batch row appears only for new orders in PAMM-capable sessions; amendments
        // always use one typed size.
        if (controlManager.getMmMode() > 0 && limitOpenEx == null) {
            JPanel BSouthWestPanel = new JPanel();
            BSouthWestPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            BSouthWestPanel.add(modeButtons);
            BSouthWestPanel.add(Box.createRigidArea(new Dimension(30, 34)));
            BSouthWestPanel.add(batchPanel);
            BSouthWestPanel.add(Box.createRigidArea(new Dimension(50, 34)));
            pammPanel.add(BSouthWestPanel,
                    BorderLayout.WEST);
        }

        clientScroll = new JScrollPane();
        clientScroll.setBorder(null);

        clientScroll.getViewport().add(accountSizePanel, null);
        clientPanel.setPreferredSize(new Dimension(200, 150));
        // In combo-box mode the list shrinks to one 35 px row. Otherwise each client gets 25 px
        // and the viewport is capped at five rows, plus 10 px: 3 clients give 85 px, 8 clients
        // give 135 px while the panel itself is 210 px.
        if (controlManager.getFunctionCtrl().getBoolean("isLimitOpenClientComboBox")) {
            accountSizePanel.setPreferredSize(new Dimension(200, 35));
            clientScroll.setPreferredSize(new Dimension(200, 35));
        } else {
            accountSizePanel.setPreferredSize(new Dimension(200, clients.size() * 25 + 10));
            clientScroll.setPreferredSize(new Dimension(200, (clients.size() > 5 ? 125 : clients.size() * 25) + 10));
        }
        clientPanel.add(clientScroll, BorderLayout.PAGE_START);
        pammPanel.add(clientPanel, BorderLayout.SOUTH);

        //panel for minimum lot
        JPanel minTradePanel = new JPanel();
        minLotLabel = new JLabel(resources.t("Min. Lot") + ": ");
        minLotValue = new JLabel();
        tradeMultipleLabel = new JLabel("Trade Multiple: ");
        tradeMultipleValue = new JLabel();
        // The new-line layout stacks min lot and trade multiple in a fixed 300 by 40 box; the
        // other layout puts them on one line.
        if (newLineFormat) {
            minTradePanel.setLayout(new BoxLayout(minTradePanel, BoxLayout.Y_AXIS));

            FlowLayout flowLeft = new FlowLayout(FlowLayout.LEADING, 0, 0);
            JPanel minLotPanel = new JPanel();
            minLotPanel.setLayout(flowLeft);
            minLotPanel.add(minLotLabel);
            minLotPanel.add(minLotValue);
            minTradePanel.add(minLotPanel);

            JPanel tradeMultiplePanel = new JPanel();
            tradeMultiplePanel.setLayout(flowLeft);
            tradeMultiplePanel.add(tradeMultipleLabel);
            tradeMultiplePanel.add(tradeMultipleValue);
            minTradePanel.add(tradeMultiplePanel);

            minTradePanel.setMaximumSize(new Dimension(300, 40));
            minTradePanel.setMinimumSize(new Dimension(300, 40));
            minTradePanel.setPreferredSize(new Dimension(300, 40));
        } else {
            minTradePanel.setLayout(new BoxLayout(minTradePanel, BoxLayout.X_AXIS));
            minTradePanel.add(minLotLabel);
            minTradePanel.add(minLotValue);
            minTradePanel.add(Box.createRigidArea(new Dimension(10, 0)));
            minTradePanel.add(tradeMultipleLabel);
            minTradePanel.add(tradeMultipleValue);
        }

        // The min-trade row is added only when the function flag asks for it; its values are still
        // loaded either way.
        if (showMinTrade) {
            add(minTradePanel);
        }

        add(pammPanel);
        add(buttonPanel);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(submitButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(cancelButton);

        submitButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                onSubmit(evt);

            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                onCancel(evt);

            }
        });

        currencyBox.getComboBox().addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                onCurrencyChanged(evt);
            }
        });

        sideButtons.getRadioButton(resources.t("Buy")).addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                onBuyClicked(evt);

            }
        });
        sideButtons.getRadioButton(resources.t("Sell")).addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                onSellClicked(evt);

            }
        });

        // Inter-bank mode hides the OCO part of the price panel.
        if (controlManager.getApplet().isInterBankFX()) {
            ocoPanel.setOCOVisible(false);
        }

        // Applies the stored order size, order type, batch size and PAMM mode. It must run after
        // clients, modeButtons, typeButtons and batchField exist.
        initLayout(controlManager.getApplet().getUserConfigHandler(), "PAMM Mode");

        // Amendment: restores the ticket's side, order type, TAO or OCO values and size, then
        // locks side and product.
        if (limitOpenEx != null) {
            accountSizePanel.setMarketCode(limitOpenEx.getMarketCode());

            if (limitOpenEx.getSide() == 0) {
                sideButtons.setSelected(resources.t("Buy"), true);
                if (timeOrderEnabled) {
                    taoPanel.setBidOrAsk("USE_ASK");
                }
            } else {
                sideButtons.setSelected(resources.t("Sell"), true);
                if (timeOrderEnabled) {
                    taoPanel.setBidOrAsk("USE_BID");
                }
            }

            // Each type listener is attached in its own try block because a type the product lacks
            // has no button, and that failed lookup is skipped. Leaving for a non-TAO type stores
            // the TAO and OCO values, disables TAO, enables OCO and puts the prices back into OCO.
            if (timeOrderEnabled) {
                try {
                    typeButtons.getRadioButton(resources.t("GTF")).addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent evt) {
                            saveTaoState();
                            taoPanel.setEnable(false);
                            ocoPanel.setEnabled(true);
                            refreshTaoState(false);
                        }
                    });
                } catch (Exception eex) {
                }
                try {
                    typeButtons.getRadioButton(resources.t("Daily")).addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent evt) {
                            saveTaoState();
                            taoPanel.setEnable(false);
                            ocoPanel.setEnabled(true);
                            refreshTaoState(false);
                        }
                    });
                } catch (Exception ex) {
                }
                try {
                    typeButtons.getRadioButton(resources.t("GTC")).addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent evt) {
                            saveTaoState();
                            taoPanel.setEnable(false);
                            ocoPanel.setEnabled(true);
                            refreshTaoState(false);
                        }
                    });
                } catch (Exception ex) {
                }
                try {
                    typeButtons.getRadioButton(resources.t("MOC")).addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent evt) {
                            saveTaoState();
                            taoPanel.setEnable(false);
                            ocoPanel.setEnabled(true);
                            refreshTaoState(false);
                        }
                    });
                } catch (Exception ex) {
                }
                try {
                    // Picking TAO stores the OCO prices, enables TAO and disables OCO. A ticket
                    // that is already type 7 gets its own or the stored barriers and time. Other
                    // tickets get default price and time until the user has stored TAO values,
                    // which are then restored.
                    typeButtons.getRadioButton(resources.t("TAO")).addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent evt) {
                            saveTaoState();
                            taoPanel.setEnable(true, false, false);
                            ocoPanel.setEnabled(false);

                            if (limitOpenEx.getOrderType() == 7) {
                                refreshTaoState(true);
                            } else if (taoUpperBarrier == null && taoLowerBarrier == null) {
                                taoPanel.updateDefaultPrice();
                                taoPanel.updateDefaultTime();
                            } else {
                                refreshTaoState(true);
                            }
                        }
                    });
                } catch (Exception ex) {
                }
            }
            // Order type codes 4, 3, 5, 6 and 7 map here to GTF, Daily, GTC, MOC and TAO. Each one
            // selects its button and sets which of the TAO and OCO panels is active.
            if (limitOpenEx.getOrderType() == 4) {
                typeButtons.setSelected(resources.t("GTF"), true);
                if (timeOrderEnabled) {
                    taoPanel.setEnable(false);
                }
                ocoPanel.setEnabled(true);
            }
            if (limitOpenEx.getOrderType() == 3) {
                typeButtons.setSelected(resources.t("Daily"), true);
                if (timeOrderEnabled) {
                    taoPanel.setEnable(false);
                }
                ocoPanel.setEnabled(true);
            }
            if (limitOpenEx.getOrderType() == 5) {
                typeButtons.setSelected(resources.t("GTC"), true);
                if (timeOrderEnabled) {
                    taoPanel.setEnable(false);
                }
                ocoPanel.setEnabled(true);
            }
            if (limitOpenEx.getOrderType() == 6) {
                typeButtons.setSelected(resources.t("MOC"), true);
                if (timeOrderEnabled) {
                    taoPanel.setEnable(false);
                }
                ocoPanel.setEnabled(true);
            }
            // TAO tickets restore their barriers and activation time; every other type loads its
            // four prices into OCO.
            if (timeOrderEnabled
                    && limitOpenEx.getOrderType() == 7) {
                typeButtons.setSelected(resources.t("TAO"), true);
                taoPanel.setEnable(true, false, false);
                ocoPanel.setEnabled(false);
                refreshTaoState(true);
            } else {
                refreshTaoState(false);
            }

            // An amendment cannot change its side or product, only its type, prices and size.
            sideButtons.setRadioButtonEnabled(false);
            currencyBox.setComboBoxEnabled(false);

            accountSizePanel.setOrderSize(limitOpenEx.getClientCode(), limitOpenEx.getSize());

        } else {
            // Copy into a new order: side, prices and product come from limitOpen, and side and
            // product stay editable.
            if (limitOpen != null) {
                // Set Side:
                if (limitOpen.getSide() == 0) {
                    sideButtons.setSelected(resources.t("Buy"), true);
                    if (timeOrderEnabled) {
                        taoPanel.setBidOrAsk("USE_ASK");
                        taoPanel.setEnable(false);
                    }
                } else {
                    sideButtons.setSelected(resources.t("Sell"), true);
                    if (timeOrderEnabled) {
                        taoPanel.setBidOrAsk("USE_BID");
                        taoPanel.setEnable(false);
                    }
                }

                String limitOpen_curPrices = null;
                String limitOpen_limitPrice = null;
                String limitOpen_stopLoss = null;
                String limitOpen_takeProfit = null;

                int decimal = controlManager.getFXCurrencyPair(limitOpen.getMarketCode()).getDecimal();
                // Each price is rounded half-up to the product's decimals, so 1.234567 at 4
                // decimals becomes 1.2346. A missing price throws and leaves that field null. The
                // stop price is kept in limitOpen_curPrices.
                try {
                    limitOpen_limitPrice = limitOpen.getLimitPrice().setScale(decimal, BigDecimal.ROUND_HALF_UP).toString();
                } catch (Exception ex) {
                    limitOpen_limitPrice = null;
                }
                try {
                    limitOpen_curPrices = limitOpen.getStopPrice().setScale(decimal, BigDecimal.ROUND_HALF_UP).toString();
                } catch (Exception ex) {
                    limitOpen_curPrices = null;
                }
                try {
                    limitOpen_stopLoss = limitOpen.getStopLoss().setScale(decimal, BigDecimal.ROUND_HALF_UP).toString();
                } catch (Exception ex) {
                    limitOpen_stopLoss = null;
                }
                try {
                    limitOpen_takeProfit = limitOpen.getTakeProfit().setScale(decimal, BigDecimal.ROUND_HALF_UP).toString();
                } catch (Exception ex) {
                    limitOpen_takeProfit = null;
                }

                // Set market code of OCO:
                ocoPanel.setMarketCode(limitOpen.getMarketCode());

                // Set bid/ask of OCO:
                if (limitOpen.getSide() == 0) {
                    ocoPanel.setBidOrAsk("USE_ASK");
                } else {
                    ocoPanel.setBidOrAsk("USE_BID");
                }

                // Set Selected Item
                int iNumOfCurr = currencyBox.getComboBox().getItemCount();
                // Selects the first combo entry whose pair has the copied market code; entries
                // that are not currency pairs are skipped.
                for (int i = 0; i < iNumOfCurr; i++) {
                    Object tObj = currencyBox.getComboBox().getItemAt(i);
                    if (tObj != null && tObj instanceof FXCurrencyPair) {
                        FXCurrencyPair currencyPairObj = (FXCurrencyPair) tObj;
                        if (currencyPairObj != null
                                && currencyPairObj.getMarketCode() == limitOpen.getMarketCode()) {
                            currencyBox.setSelected(i);
                            break;
                        }

                    }
                }

                // Falls back to Daily when no type has been selected by this point.
                if (typeButtons.getSelected(false) == null) {
                    typeButtons.setSelected(resources.t("Daily"), true);
                }

                // The prices go into OCO unless TAO is the selected type.
                if ((!timeOrderEnabled)
                        || (timeOrderEnabled && !typeButtons.getSelected(false).equals(resources.t("TAO")))) {
                    ocoPanel.setPrices(limitOpen_limitPrice, limitOpen_curPrices, limitOpen_stopLoss, limitOpen_takeProfit);
                }

            } else {
                // A blank new order in isCocus mode preselects this product by its quote
                // description.
                if (limitOpen == null && controlManager.getApplet().isCocus()) {
                    String curProduct = "XAUUSD";
                    selectCurrencyByDescription(curProduct);
                }
            }
        }
        // Loads min-lot values for whatever marketCode has been set by this point.
        onClientProductParamListRefresh();
    }

    /**
     * With enabled true, restores TAO values, first from the stored state when a time and a
     * barrier were saved, otherwise from the amended ticket's row set. With enabled false, fills
     * OCO with the four prices, preferring stored values, then limitOpen, then limitOpenEx.
     */
    private void refreshTaoState(boolean enabled) {
        int taoMarketCode;

        if (enabled) {
            // Stored TAO state needs the time plus at least one barrier; the market code comes
            // from the ticket or from the current product.
            if (taoDateTimeServer != null && (taoUpperBarrier != null || taoLowerBarrier != null)) {
                taoMarketCode = limitOpenEx != null ? limitOpenEx.getMarketCode() : marketCode;
                taoPanel.setMarketCode(taoMarketCode, taoUpperBarrier, taoLowerBarrier);
                try {
                    // The stored time is the server-format string, parsed back with
                    // FEConst.serverDateTimeFormat. A parse failure only prints the stack trace,
                    // and the barriers stay set.
                    Timestamp timestamp = new Timestamp(FEConst.serverDateTimeFormat.parse(taoDateTimeServer).getTime());
                    taoPanel.setTime(timestamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // Without stored state, an amendment reads numUpperBarrier, numLowerBarrier and
            // dtActivated from its row set; a new order gets nothing, and errors are skipped.
            if (limitOpenEx != null) {
                try {
                    BigDecimal upperBarrier = limitOpenEx.getFXRowSet().getBigDecimal("numUpperBarrier");
                    BigDecimal lowerBarrier = limitOpenEx.getFXRowSet().getBigDecimal("numLowerBarrier");
                    taoMarketCode = limitOpenEx.getMarketCode();
                    taoPanel.setMarketCode(taoMarketCode, upperBarrier, lowerBarrier);
                } catch (Exception e) {
                }
                try {
                    Timestamp timestamp = limitOpenEx.getFXRowSet().getTimestamp("dtActivated");
                    taoPanel.setTime(timestamp);
                } catch (Exception e) {
                }
            }
        } else {
            String limitOpen_curPrices = null;
            String limitOpen_limitPrice = null;
            String limitOpen_stopLoss = null;
            String limitOpen_takeProfit = null;
            int decimal;
            BigDecimal tmpValue = null;

            // Decimals come from the ticket's product when amending and from the current product
            // otherwise.
            decimal = controlManager.getFXCurrencyPair(limitOpenEx != null ? limitOpenEx.getMarketCode() : marketCode).getDecimal();

            // A single stored price counts as stored state, and then all four prices come from
            // storage, null ones included, so a field the user cleared stays cleared.
            boolean hasSavedState = !(savedLimitPrice == null && savedStopPrice == null && savedStopLoss == null && savedTakeProfit == null);

            try {
                if (hasSavedState) {
                    tmpValue = savedLimitPrice;
                } else if (limitOpen != null) {
                    tmpValue = limitOpen.getLimitPrice();
                } else {
                    tmpValue = limitOpenEx.getLimitPrice();
                }

                // A null value throws here and that field becomes null. A blank new order with no
                // stored state has neither limitOpen nor limitOpenEx, so every field ends up null.
                limitOpen_limitPrice = tmpValue.setScale(decimal, BigDecimal.ROUND_HALF_UP).toString();
            } catch (Exception ex) {
                limitOpen_limitPrice = null;
            }

            try {
                if (hasSavedState) {
                    tmpValue = savedStopPrice;
                } else if (limitOpen != null) {
                    tmpValue = limitOpen.getStopPrice();
                } else {
                    tmpValue = limitOpenEx.getStopPrice();
                }

                limitOpen_curPrices = tmpValue.setScale(decimal, BigDecimal.ROUND_HALF_UP).toString();
            } catch (Exception ex) {
                limitOpen_curPrices = null;
            }

            try {
                if (hasSavedState) {
                    tmpValue = savedStopLoss;
                } else if (limitOpen != null) {
                    tmpValue = limitOpen.getStopLoss();
                } else {
                    tmpValue = limitOpenEx.getStopLoss();
                }

                limitOpen_stopLoss = tmpValue.setScale(decimal, BigDecimal.ROUND_HALF_UP).toString();
            } catch (Exception ex) {
                limitOpen_stopLoss = null;
            }

            try {
                if (hasSavedState) {
                    tmpValue = savedTakeProfit;
                } else if (limitOpen != null) {
                    tmpValue = limitOpen.getTakeProfit();
                } else {
                    tmpValue = limitOpenEx.getTakeProfit();
                }

                limitOpen_takeProfit = tmpValue.setScale(decimal, BigDecimal.ROUND_HALF_UP).toString();
            } catch (Exception ex) {
                limitOpen_takeProfit = null;
            }

            // OCO is left untouched when all four prices are null.
            if (limitOpen_limitPrice != null || limitOpen_curPrices != null || limitOpen_stopLoss != null || limitOpen_takeProfit != null) {
                ocoPanel.setPrices(limitOpen_limitPrice, limitOpen_curPrices, limitOpen_stopLoss, limitOpen_takeProfit);
            }

            // For new orders the OCO and TAO quote side is synced with the side currently chosen.
            if (limitOpenEx == null) {
                syncBidOrAsk();
            }
        }
    }

    /**
     * Switches the size panel to PAMM allocation, where sizes come from the batch field split by
     * each client's coefficient. It returns at once when the session has no PAMM mode, and
     * initLayout also calls it with a null event.
     */
    private void onPammSelected(ActionEvent e) {
        if (controlManager.getMmMode() == 0) {
            return;
        }

        accountSizePanel.setLimitOpenClientComboBox(false);
        // PAMM rows take 10 px more than in normal mode; the five-row cap is the same.
        accountSizePanel.setPreferredSize(new Dimension(200, clients.size() * 25 + 10 + 10));
        clientScroll.setPreferredSize(new Dimension(200, (clients.size() > 5 ? 125 : clients.size() * 25) + 10 + 10));

        batchField.setText(savedBatchSize);
        HashMap modeList = controlManager.getMmModeMap();
        totalCoeff = 0;

        // Every row is cleared first. Only clients whose PAMM record names them and is both
        // enabled and active get their coefficient set and added to totalCoeff.
        for (int i = 0; i < clients.size(); i++) {
            FXClient client = (FXClient) clients.get(i);

            boolean activated = false;

            accountSizePanel.setOrderText(client.getClientCode(), "");

            FXPAMM mmMode = (FXPAMM) modeList.get(client.getClientCode());

            if (mmMode.getSClientCode().equals(client.getClientCode()) && mmMode.getBStatus() && mmMode.getBClientActive()) {
                totalCoeff += mmMode.getNCoeff();
                accountSizePanel.setCoeffSize(client.getClientCode(), mmMode.getNCoeff());
            }

        }
        // Distribution needs the totalCoeff just computed, so it runs after the loop.
        distributeBatchSize();

        accountSizePanel.setCoeffColVisible(true);
        batchField.setEditable(true);
        batchPanel.setVisible(true);

        accountSizePanel.initGUI(true);
        validate();
        repaint();
    }

    /**
     * Returns the size panel to one typed size per client, each prefilled with the preference
     * order size, and hides and empties the batch field.
     */
    private void onNormalSelected(ActionEvent e) {
        if (controlManager.getFunctionCtrl().getBoolean("isLimitOpenClientComboBox")) {
            accountSizePanel.setLimitOpenClientComboBox(true);
            accountSizePanel.setPreferredSize(new Dimension(200, 35));
            clientScroll.setPreferredSize(new Dimension(200, 35));
        }

        // The new-line layout for non-agents uses a fixed 300 by 200 area. Otherwise the list
        // layout is used, with 25 px per client capped at five rows.
        if (newLineFormat && !controlManager.isAgent()) {
            accountSizePanel.setPreferredSize(new Dimension(300, 200));
            clientScroll.setPreferredSize(new Dimension(300, 200));
        } else {

            accountSizePanel.setLimitOpenClientComboBox(false);
            accountSizePanel.setPreferredSize(new Dimension(200, clients.size() * 25 + 10));
            clientScroll.setPreferredSize(new Dimension(200, (clients.size() > 5 ? 125 : clients.size() * 25) + 10));

        }
        for (int i = 0; i < clients.size(); i++) {
            FXClient client = (FXClient) clients.get(i);
            accountSizePanel.setOrderText(client.getClientCode(), orderSizeText);
        }

        accountSizePanel.setSizeTxtEditable(true);

        accountSizePanel.setCoeffColVisible(false);
        batchField.setEditable(false);
        batchField.setText("");
        batchPanel.setVisible(false);
        accountSizePanel.initGUI(false);

        validate();
        repaint();

    }

    private void clearSubmitting() {
        submitting = false;

    }

    // Returns -1 for incomplete input, -2 when no client has a positive size, 1 when valid
    private int checkOrderSizes(ArrayList clientList) {
        BigDecimal orderSize = new BigDecimal(-1);

        // Side, type and product must be chosen, and the OCO input must be correct for the chosen
        // product; any gap returns -1 here without a message.
        if (sideButtons.getSelected(true) == null
                || typeButtons.getSelected(true) == null
                || currencyBox.getSelected() == null
                || !ocoPanel.isCorrectInput(((FXCurrencyPair) currencyBox.getSelected()).getMarketCode())) {

            return -1;
        }

        int clientSize = 0;
        // Counts clients with a positive size. The scan stops at the first negative size, so later
        // clients are not counted: sizes 0, 5, -1, 3 count one client and return 1.
        for (int i = 0; i < clientList.size(); i++) {
            FXClient client = (FXClient) clientList.get(i);
            orderSize = accountSizePanel.getOrderSize(client.getClientCode());
            if (orderSize.compareTo(BigDecimal.ZERO) > 0) {
                clientSize++;
            }
            if (orderSize.compareTo(BigDecimal.ZERO) < 0) {
                break;
            }
        }

        if (clientSize <= 0) {
            return -2;
        } else {
            return 1;
        }

    }

    /**
     * Runs the whole submit: a PAMM batch check, size and input checks, a quote lookup, price
     * checks against the market, an optional confirmation, one command per sized client sent
     * together, then an order list refresh and a reply table.
     */
    private void onSubmit(ActionEvent e) {
        // Agents in PAMM mode, unless isCS, must enter a batch size other than empty or 0.
        if (controlManager.isAgent() && !controlManager.isCS()
                && controlManager.getMmMode() > 0
                && modeButtons.getSelected(true).equals(resources.t("PAMM"))) {

            if (batchField.getText().equals("") || batchField.getText().equals("0")) {
                MessagePopup mpopup = new MessagePopup(this,
                        resources.t("Error"), resources.t("Batch Size should be larger then 0") + ".",
                        -1, resources, null,
                        1);
                mpopup.show();
                return;
            }
        }

        PanelConfirmation confirmation = null;
        ArrayList replyRows = new ArrayList();
        ArrayList clientList;
        // Target clients: the combo-selected client in combo-box normal mode, every activated
        // client otherwise, or only the ticket's client when amending.
        if (limitOpenEx == null) {
            if (controlManager.getFunctionCtrl().getBoolean("isLimitOpenClientComboBox")
                    && !modeButtons.getRadioButton(resources.t("PAMM")).isSelected()) {
                clientList = new ArrayList();
                clientList.add(accountSizePanel.getSelectedClient());
            } else {
                clientList = controlManager.getActivatedClientList();
            }
        } else {
            clientList = new ArrayList();
            clientList.add(controlManager.getClient(limitOpenEx.getClientCode()));
        }
        int validation = checkOrderSizes(clientList);
        // -2 gets a size error message, while -1 returns silently.
        if (validation == -2) {
            // client size error message
            MessagePopup mpopup = new MessagePopup(getParent(),
                    resources.t("Error"), resources.t("Val_Size_Must_Greater_0"),
                    0, resources, null,
                    1);
            mpopup.show();
            return;
        } else if (validation != 1) {
            return;
        }
        if (!controlManager.isQuoteServerAvailable()) {
            Helper.popupLostQuoteServerMessage(this, resources);
            return;
        }

        String quoteAsk = null;
        String quoteBid = null;

        if (controlManager != null
                && controlManager.getQSManager() != null
                && controlManager.getQSManager().getStreamProductTradingList() != null) {
            List streamProductTradingList = controlManager.getQSManager().getStreamProductTradingList();

            StreamProductTrading streamProductTrading = null;
            for (int i = streamProductTradingList.size(); i-- > 0;) {
                streamProductTrading = (StreamProductTrading) streamProductTradingList.get(i);
                if (streamProductTrading.getMarketCode() == marketCode) {
                    // Indicator check
                    if (controlManager.getApplet().isQSIndicatorOn()
                            && streamProductTrading.getCurrPrice().getIndicator().equalsIgnoreCase("I")) {
                        MessagePopup mpopup = new MessagePopup(this,
                                resources.t("Error"), resources.t("Err_Market_Inactive_Fail"),
                                -1,
                                resources,
                                null, 1);
                        mpopup.show();

                        return;
                    }

                    quoteBid = streamProductTrading.getCurrPrice().getBid();
                    quoteAsk = streamProductTrading.getCurrPrice().getAsk();
                    break;
                }
            }

            // Both quotes must be non-empty to go on; otherwise the message at the end says quote
            // data is unavailable.
            if (controlManager.isQuoteServerAvailable() && quoteBid != null && quoteAsk != null && quoteBid.length() > 0 && quoteAsk.length() > 0) {

                String quotePrice = "";

                // Sell orders are checked against the bid and buy orders against the ask.
                if (sideButtons.getSelected(false).equals(resources.t("Sell"))) {
                    quotePrice = new String(quoteBid);
                } else if (sideButtons.getSelected(false).equals(resources.t("Buy"))) {
                    quotePrice = new String(quoteAsk);
                }

                // The mode argument is 2 when both limit and stop are set, 0 for limit only, 1 for
                // stop only and 3 for neither. Stop loss and take profit are checked only when
                // both are filled. An empty string means the prices passed.
                String err_message = validatePrices(
                        sideButtons.getSelected(false).equals(resources.t("Buy"))
                        ? 0 : 1,
                        new BigDecimal(quotePrice),
                        ocoPanel.getLimitPrice(),
                        ocoPanel.getStopPrice(),
                        ocoPanel.getStopLoss(),
                        ocoPanel.getTakeProfit(),
                        true,
                        ocoPanel.getLimitPrice() != null ? (ocoPanel.getStopPrice() != null ? 2 : 0) : (ocoPanel.getStopPrice() != null ? 1 : 3),
                        (ocoPanel.getStopLoss() != null && ocoPanel.getTakeProfit() != null));

                if (!err_message.equals("")) {
                    MessagePopup mpopup = new MessagePopup(this,
                            resources.t("Error"), err_message, -1,
                            resources, null, 1);
                    mpopup.show();
                    return;
                }

                ConfrmObject cObj = null;

                String titleText = "";
                if (limitOpenEx != null) {
                    titleText = resources.t("Amend Limit Open Ticket");
                } else {
                    titleText = resources.t("Add Limit Open Ticket");
                }

                MessagePopup confPopup = new MessagePopup(this, resources.t(titleText),
                        resources.t("Val_Confirm_Order"), 2, resources, null,
                        3, "Order_Confirm");

                // The confirmation popup appears only when this applet setting is 1; otherwise the
                // order goes straight on.
                if (controlManager.getApplet().getConfirmButtonShowing() == 1) {
                    confPopup.show();

                    if (!confPopup.isOK()) {
                        return;
                    }
                }
                // The quote server is checked again because the confirmation popup may have waited
                // on the user.
                if (!controlManager.isQuoteServerAvailable()) {
                    Helper.popupLostQuoteServerMessage(this, resources);
                    return;
                }

                String OCOOrSLTP = "";

                // The reply's type label gets an OCO or if-done suffix only when this flag is on.
                if (controlManager.getFunctionCtrl().getBoolean("showIfDoneDetailLimitReply")) {
                    if (ocoPanel.isOCO()) {
                        OCOOrSLTP = "-" + resources.t("OCO");
                    } else if (ocoPanel.isSLTP()) {
                        OCOOrSLTP = "-" + resources.t("if Done");
                    }
                }

                boolean taoEnabled = typeButtons.getSelected(true).equals(resources.t("TAO"));
                boolean no_success = true;
                boolean have_success = true;
                FXResultSet result = null;
                Object[][] confirmationLabels;
                // Non-TAO orders list their limit and stop prices; TAO orders list activation time
                // and barriers instead. The row count matters because the confirmation init below
                // is given 5 or 6.
                if (!timeOrderEnabled || !taoEnabled) {
                    confirmationLabels = new Object[][]{
                        {resources.t("B/S"),
                            sideButtons.getSelected(true).equals(resources.t("Buy")) ? resources.t("Buy")
                            : resources.t("Sell")},
                        {resources.t("Curr."), ((FXCurrencyPair) currencyBox.getSelected()).getDescription()},
                        {resources.t("Limit Price"), ocoPanel.getLimitPrice()},
                        {resources.t("Stop Price"), ocoPanel.getStopPrice()},
                        {resources.t("Type"), (typeButtons.getSelected(true).equals(resources.t("GTF")) ? resources.t("GTF")
                            : typeButtons.getSelected(true).equals(resources.t("Daily")) ? resources.t("Daily")
                            : typeButtons.getSelected(true).equals(resources.t("GTC")) ? resources.t("GTC")
                            : resources.t("TAO")) + OCOOrSLTP}
                    };
                } else {
                    confirmationLabels = new Object[][]{
                        {resources.t("B/S"), sideButtons.getSelected(true).equals(resources.t("Buy")) ? resources.t("Buy") : resources.t("Sell")},
                        {resources.t("Curr."), ((FXCurrencyPair) currencyBox.getSelected()).getDescription()},
                        {resources.t("Time Activated"), taoPanel.getDateTime()},
                        {resources.t("Upper Barrier"), taoPanel.getUpperBarrier()},
                        {resources.t("Lower Barrier"), taoPanel.getLowerBarrier()},
                        {resources.t("Type"), (typeButtons.getSelected(true).equals(resources.t("GTF")) ? resources.t("GTF") : (typeButtons.getSelected(true).equals(resources.t("Daily")) ? resources.t("Daily") : (typeButtons.getSelected(true).equals(resources.t("GTC")) ? resources.t("GTC") : resources.t("TAO"))))}
                    };
                }

                ArrayList titleList = new ArrayList();
                titleList.add(resources.t("Ticket No."));
                titleList.add(resources.t("Account"));
                titleList.add(resources.t("Size"));
                titleList.add(resources.t("Reply"));

                replyRows.add(titleList);
                // A submit arriving while another is in flight closes the dialog instead of
                // sending again.
                if (submitting) {
                    Helper.disposeParentDialog(this);
                    return;
                }

                MiscellaneousWorker miscellaneousWorker = new MiscellaneousWorker(controlManager);
                LinkedHashMap commandList = new LinkedHashMap();
                LinkedHashMap sizeList = new LinkedHashMap();
                BigDecimal orderSize = null;
                submitting = true;
                for (int i = 0; i < clientList.size(); i++) {
                    FXClient client = (FXClient) clientList.get(i);
                    orderSize = accountSizePanel.getOrderSize(client.getClientCode());
                    RequestCmd updateLimitOpenWithSLTPEx = null;
                    LimitOrderWorker limitOrderWorker = new LimitOrderWorker(controlManager);
                    // Only clients with a positive size get a command, and the limit open ID is -1
                    // for a new order. TAO time and barriers are sent only when TAO is selected. A
                    // failure building one client's command logs it and skips that client.
                    if (orderSize.compareTo(BigDecimal.ZERO) > 0) {
                        try {
                            updateLimitOpenWithSLTPEx = limitOrderWorker.createCommandLimitOpenWithSLTPEx(controlManager.getSessionID(),
                                    controlManager.isAgent(),
                                    limitOpenEx == null ? -1L : limitOpenEx.getLimitOpenID(),
                                    client.getClientCode(),
                                    controlManager.getBranchCode(),
                                    ((FXCurrencyPair) currencyBox.getSelected()).getMarketCode(),
                                    sideButtons.getSelected(false).equals(resources.t("Buy")) ? 0 : 1,
                                    orderSize,
                                    UtilWorker.getOrderType(typeButtons.getSelected(false), resources),
                                    ocoPanel.getLimitPrice(),
                                    ocoPanel.getStopPrice(),
                                    ocoPanel.getStopLoss(),
                                    ocoPanel.getTakeProfit(),
                                    taoEnabled ? taoPanel.getDateTimeServer() : null,
                                    taoEnabled ? taoPanel.getUpperBarrier() : null,
                                    taoEnabled ? taoPanel.getLowerBarrier() : null
                            );

                            commandList.put(client.getClientCode(), updateLimitOpenWithSLTPEx);
                            sizeList.put(client.getClientCode(), orderSize);
                        } catch (Exception ex) {
                            logger.log(Level.WARNING, "Exception in btnSubmit_actionPerformed - setLimitOpen", ex);
                            clearSubmitting();
                            ex.printStackTrace();
                        }
                    }
                }

                LinkedHashMap frsList = null;
                try {
                    // All commands go in one request keyed by client code. A null reply is treated
                    // as a lost connection, which closes the dialog and shows the lost-server
                    // message.
                    frsList = miscellaneousWorker.sendLinkedHashMapRequest(commandList);
                    if (frsList == null) {
                        logger.warning("market order return null");
                        throw new FXConnectionException();
                    }
                } catch (FXConnectionException fxce) {
                    logger.log(Level.WARNING, "FXConnectionException in btnSubmit_actionPerformed - setLimitOpen", fxce);
                    clearSubmitting();
                    Helper.disposeParentDialog(this);
                    Helper.popupLostAppServerMessage(this, resources);
                    return;
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception in sendLimitOpenReply - miscellaneousWorker.sendLinkedHashMapRequest", ex);
                    submitting = false;
                    ex.printStackTrace();
                    frsList = new LinkedHashMap();
                }

                int nResult = -1;
                int nReply = -1;
                String nTicket = "";
                String sMessage = null;
                String sNewLimit = "";
                // Only clients that got a command have a reply row, in the same order as the
                // commands were built.
                for (Object key : commandList.keySet()) {
                    String clientCode = "";
                    nResult = -1;
                    nReply = -1;
                    nTicket = "";
                    sMessage = null;
                    sNewLimit = "";

                    clientCode = key.toString();

                    // If the request failed with any other exception, frsList is empty here,
                    // so every row reports a failure.
                    result = (FXResultSet) frsList.get(key);

                    try {
                        if (result == null) {
                            logger.warning("add limit open return null");
                        } else {
                            // The reply values are reset for each row, so a null or empty result
                            // reports a failure.
                            if (result.next()) {
                                nResult = UtilWorker.getFXResultInteger(result, "nResult", -1);
                                sMessage = UtilWorker.getFXResultString(result, "sMessage", null);
                                nTicket = UtilWorker.getFXResultString(result, "nTicket", "");
                                sNewLimit = UtilWorker.getFXResultString(result, "nLimitVariation", "0");
                                nReply = UtilWorker.getFXResultInteger(result, "nReply", -1);
                            }
                        }

                        // Turns the result code, message, limit variation and reply code into the
                        // text shown in the reply column.
                        String reason = StatusMessageConst.getOrderReturnMessage(resources, nResult, sMessage, sNewLimit, controlManager, nReply, 2);

                        ArrayList list = new ArrayList();
                        list.add(nTicket);
                        list.add(clientCode);
                        list.add(String.valueOf(sizeList.get(clientCode)));

                        // A row succeeds when nReply is 1, or when nReply is missing (-1) and
                        // nResult is 1; nReply 0 with nResult 1 fails and is shown in red. Any
                        // failure sets have_success false, and any success sets no_success false.
                        if (nReply != 1 && (nReply != -1 || nResult != 1)) {
                            have_success = false;

                            cObj = new ConfrmObject(reason, Color.RED, null);
                            list.add(cObj);
                        } else {

                            no_success = false;
                            list.add(reason);
                        }

                        replyRows.add(list);
                    } catch (Exception ex) {
                        logger.log(Level.WARNING, "FXConnectionException in btnSubmit_actionPerformed - refreshOrderList & prepare confirmation", ex);
                        clearSubmitting();
                        ex.printStackTrace();
                    }
                }

                // refresh order list
                try {
                    // The order list is refreshed whatever the replies were; failures are only
                    // logged.
                    controlManager.refreshOrderList();
                } catch (IOException ex) {
                    logger.log(Level.WARNING, "Err in btnSubmit_actionPerformed - refreshOrderList", ex);
                } catch (FXException ex) {
                    logger.log(Level.WARNING, "Err in btnSubmit_actionPerformed - refreshOrderList", ex);
                }

                ArrayList[] lists = new ArrayList[replyRows.size()];
                for (int i = 0; i < replyRows.size(); i++) {
                    lists[i] = (ArrayList) replyRows.get(i);
                }

                if (no_success) {
                    // has no any success, set command field valid for next submit
                    clearSubmitting();
                }
                confirmation = new PanelConfirmation(resources);
                String replyTitle = "";
                if (limitOpenEx != null) {
                    replyTitle = resources.t("Amend Limit Open Reply");
                } else {
                    replyTitle = resources.t("Add Limit Open Reply");
                }

                // The stop loss and take profit block is added only when the flag is on and both
                // are set. The parent dialog is passed to the confirmation only when nothing
                // succeeded.
                if (controlManager.getFunctionCtrl().getBoolean("showIfDoneDetailLimitReply")
                        && (ocoPanel.getStopLoss() != null && ocoPanel.getTakeProfit() != null)) {
                    Object[][] ifDone = {
                        {resources.t("Stop Loss"), ocoPanel.getStopLoss()},
                        {resources.t("Take Profit"), ocoPanel.getTakeProfit()}
                    };

                    confirmation.init(confirmationLabels,
                            new int[]{(timeOrderEnabled && taoEnabled) ? 6 : 5},
                            ifDone,
                            new int[]{2},
                            lists,
                            replyTitle,
                            no_success ? Helper.findParentDialog(this) : null);
                } else {
                    confirmation.init(confirmationLabels,
                            new int[]{(timeOrderEnabled && taoEnabled) ? 6 : 5},
                            lists,
                            replyTitle,
                            no_success ? Helper.findParentDialog(this) : null);
                }
                Helper.disposeParentDialog(this);
                // Reply status 3 always shows the reply dialog and 2 shows it only after a
                // failure; any other value shows nothing.
                if (controlManager.getApplet().getReplyDepressStatus() == 3) {
                    Helper.dialogPopup(replyTitle, confirmation, Helper.findParentFrame(this));
                } else if (controlManager.getApplet().getReplyDepressStatus() == 2) {
                    if (!have_success) {
                        // has at least one failure
                        Helper.dialogPopup(replyTitle, confirmation, Helper.findParentFrame(this));
                    }
                }
                submitting = false;
                return;
            }
            // Reached when the bid or ask for the product is missing or empty.
            MessagePopup mpopup = new MessagePopup(this,
                    resources.t("Error"), resources.t("Quote Data is not available now"),
                    -1,
                    resources,
                    null, 1);
            mpopup.show();
        }
    }

    /**
     * Repoints the ticket at the newly chosen product: rebuilds the order types and listeners,
     * drops TAO values, and blocks submit until quotes for the product arrive.
     */
    private void onCurrencyChanged(ActionEvent e) {
        // Clears data if needed:
        if (!(currencyBox.getSelected() instanceof FXCurrencyPair)) {
            // A non-pair selection clears stored values, the OCO fields and the product name, and
            // leaves marketCode unchanged.
            clearSavedState();
            ocoPanel.reset();
            productNameLabel.setText("");
            return;
        }

        FXCurrencyPair currencyPair = (FXCurrencyPair) currencyBox.getSelected();
        // With the quote tab supported, the quote manager is told which product this ticket shows.
        if (controlManager.getIsSupportQuoteTab()) {
            controlManager.getQSManager().setLimitOpenProduct(currencyPair.getDescription());
            controlManager.getQSManager().changeSetting();
        }

        marketCode = currencyPair.getMarketCode();
        accountSizePanel.setMarketCode(marketCode);
        productNameLabel.setText(Helper.getProductName(controlManager.getProductParam(controlManager.getUserCode(),
                marketCode), controlManager));
        // The type buttons are rebuilt for the new product, so the listeners below have to be
        // attached again to the new buttons.
        ArrayList typeOptions = controlManager.getLimitOpenOrderType(currencyPair.getMarketCode());
        if (timeOrderEnabled) {
            typeOptions.add(resources.t("TAO"));
        }

        if (newLineFormat) {
            typeButtons.init(resources.t("Type") + ": ", resources.t("Val_GTF_Or_Daily"),
                    rowHeight, fieldWidth, JLabel.LEFT, typeOptions, typeWidths, false);
        } else {
            typeButtons.init(resources.t("Type") + ": ", resources.t("Val_GTF_Or_Daily"),
                    rowHeight, labelWidth, JLabel.LEFT, typeOptions, typeWidths);
        }

        if (timeOrderEnabled) {
            // Same pattern as for amendments, except that TAO here always restores through
            // refreshTaoState(true), which sets nothing for a new order until TAO values have been
            // stored.
            try {
                typeButtons.getRadioButton(resources.t("GTF")).addActionListener(new ActionListener() {
                    public final void actionPerformed(ActionEvent evt) {
                        saveTaoState();
                        taoPanel.setEnable(false);
                        ocoPanel.setEnabled(true);
                        refreshTaoState(false);
                    }
                });
            } catch (Exception ex) {
            }
            try {
                typeButtons.getRadioButton(resources.t("Daily")).addActionListener(new ActionListener() {
                    public final void actionPerformed(ActionEvent evt) {
                        saveTaoState();
                        taoPanel.setEnable(false);
                        ocoPanel.setEnabled(true);
                        refreshTaoState(false);
                    }
                });
            } catch (Exception ex) {
            }
            try {
                typeButtons.getRadioButton(resources.t("GTC")).addActionListener(new ActionListener() {
                    public final void actionPerformed(ActionEvent evt) {
                        saveTaoState();
                        taoPanel.setEnable(false);
                        ocoPanel.setEnabled(true);
                        refreshTaoState(false);
                    }
                });
            } catch (Exception ex) {
            }
            try {
                typeButtons.getRadioButton(resources.t("MOC")).addActionListener(new ActionListener() {
                    public final void actionPerformed(ActionEvent evt) {
                        saveTaoState();
                        taoPanel.setEnable(false);
                        ocoPanel.setEnabled(true);
                        refreshTaoState(false);
                    }
                });
            } catch (Exception ex) {
            }
            try {
                typeButtons.getRadioButton(resources.t("TAO")).addActionListener(new ActionListener() {
                    public final void actionPerformed(ActionEvent evt) {
                        saveTaoState();
                        taoPanel.setEnable(true, true, true);
                        ocoPanel.setEnabled(false);
                        refreshTaoState(true);
                    }
                });
            } catch (Exception ex) {
            }
            taoPanel.setMarketCode(marketCode);
        }
        ocoPanel.setMarketCode(currencyPair.getMarketCode());
        // TAO values belong to the old product and are dropped; OCO prices stay stored and are
        // replaced by defaults once quotes arrive.
        taoDateTimeServer = null;
        taoUpperBarrier = null;
        taoLowerBarrier = null;

        // Reload OCO defaults once quotes for the new product arrive
        pendingRefresh = true;
        submitButton.setEnabled(false); // disable until OCO is refreshed

        // Reloads min-lot values and points OCO and TAO at the side's quote before the
        // quote-driven refresh.
        onClientProductParamListRefresh();
        syncBidOrAsk();
        // Refresh OCO prices as soon as possible
        if (controlManager != null) {
            onQuoteDataChange(controlManager.getQSManager().getStreamProductTradingList());
        }
    }

    /**
     * Stores TAO values only when a time and at least one barrier are set, and OCO prices only
     * when at least one is set, so an empty panel does not wipe values stored earlier.
     */
    private void saveTaoState() {
        if (taoPanel != null && taoPanel.getDateTime() != null
                && (taoPanel.getUpperBarrier() != null
                || taoPanel.getLowerBarrier() != null)) {

            taoDateTimeServer = taoPanel.getDateTimeServer();
            taoUpperBarrier = taoPanel.getUpperBarrier();
            taoLowerBarrier = taoPanel.getLowerBarrier();
        }

        if (ocoPanel.getLimitPrice() != null || ocoPanel.getStopPrice() != null
                || ocoPanel.getStopLoss() != null || ocoPanel.getTakeProfit() != null) {

            savedLimitPrice = ocoPanel.getLimitPrice();
            savedStopPrice = ocoPanel.getStopPrice();
            savedStopLoss = ocoPanel.getStopLoss();
            savedTakeProfit = ocoPanel.getTakeProfit();
        }
    }

    private void clearSavedState() {
        taoDateTimeServer = null;
        taoUpperBarrier = null;
        taoLowerBarrier = null;
        savedLimitPrice = null;
        savedStopPrice = null;
        savedStopLoss = null;
        savedTakeProfit = null;
    }

    /**
     * Points OCO and TAO at the ask for a buy and at the bid for a sell; nothing changes when no
     * side is chosen.
     */
    private void syncBidOrAsk() {
        if (sideButtons.getRadioButton(resources.t("Buy")).isSelected()) {
            ocoPanel.setBidOrAsk("USE_ASK", true);
            if (timeOrderEnabled) {
                taoPanel.setBidOrAsk("USE_ASK");
            }
        } else if (sideButtons.getRadioButton(resources.t("Sell")).isSelected()) {
            ocoPanel.setBidOrAsk("USE_BID", true);
            if (timeOrderEnabled) {
                taoPanel.setBidOrAsk("USE_BID");
            }
        }
    }

    /**
     * TAO always follows the side. OCO follows only once a product is chosen, the button is now
     * selected and the type is not TAO.
     */
    private void onBuyClicked(ActionEvent e) {
        if (timeOrderEnabled) {
            taoPanel.setBidOrAsk("USE_ASK");
        }
        if (!(currencyBox.getSelected() instanceof FXCurrencyPair)) {
            return;
        }

        if (((JRadioButton) e.getSource()).isSelected()) {
            if (typeButtons == null || typeButtons.getSelected(false) == null) {
                ocoPanel.setBidOrAsk("USE_ASK", true);
            } else if (!typeButtons.getSelected(false).equals(resources.t("TAO"))) {
                ocoPanel.setBidOrAsk("USE_ASK", true);
            }
        }
    }

    /**
     * Mirror of onBuyClicked, using the bid.
     */
    private void onSellClicked(ActionEvent e) {
        if (timeOrderEnabled) {
            taoPanel.setBidOrAsk("USE_BID");
        }
        if (!(currencyBox.getSelected() instanceof FXCurrencyPair)) {
            return;
        }

        if (((JRadioButton) e.getSource()).isSelected()) {
            if (typeButtons == null || typeButtons.getSelected(false) == null) {
                ocoPanel.setBidOrAsk("USE_BID", true);
            } else if (!typeButtons.getSelected(false).equals(resources.t("TAO"))) {
                ocoPanel.setBidOrAsk("USE_BID", true);
            }
        }
    }

    /**
     * Closes the dialog, then runs the cleanup in finalize directly.
     */
    private void onCancel(ActionEvent e) {
        Helper.disposeParentDialog(this);
        finalize();
    }

    /**
     * Clears the quote tab's product first when that tab is supported, then runs the same cleanup
     * as cancel.
     */
    public void close() {
        if (controlManager.getIsSupportQuoteTab()) {
            controlManager.getQSManager().setLimitOpenProduct("");
            controlManager.getQSManager().changeSetting();
        }
        finalize();
    }

    // Implement StreamProductTradingListener
    public void onAuthReply(List authList) {
    }

    /**
     * The other listener callbacks are empty; the ticket reacts only to quote data changes.
     */
    public void onQuoteServerLost() {
    }

    public void onQuoteServerResumeSuccess() {
    }

    /**
     * Does nothing unless a product change is pending. It waits until the stream list contains the
     * current product, then clears the flag so the refresh happens once per product change.
     */
    public void onQuoteDataChange(List streamProductTradingList) {
        try {

            if (pendingRefresh) {
                boolean findSameMarketCode = false;

                int size = streamProductTradingList.size();

                for (int i = 0; i < size; i++) {
                    int marketCode = ((StreamProductTrading) streamProductTradingList.get(i)).getMarketCode();

                    if (marketCode == this.marketCode) {
                        findSameMarketCode = true;
                        break;
                    }
                }

                if (!findSameMarketCode) {
                    return;
                }

                pendingRefresh = false;

                // For each OCO field that currently holds a value, the stored value becomes the
                // new product's default. Stop loss and take profit defaults are based on the limit
                // default, or on the stop default when there is no limit. Empty fields stay empty.
                savedLimitPrice = ocoPanel.getLimitPrice() != null ? ocoPanel.getDefaultPrice("LIMIT_PRICE") : null;
                savedStopPrice = ocoPanel.getStopPrice() != null ? ocoPanel.getDefaultPrice("STOP_PRICE") : null;
                savedStopLoss = ocoPanel.getStopLoss() != null ? ocoPanel.getDefaultPrice("STOP_LOSS", savedLimitPrice != null ? savedLimitPrice : savedStopPrice) : null;
                savedTakeProfit = ocoPanel.getTakeProfit() != null ? ocoPanel.getDefaultPrice("TAKE_PROFIT", savedLimitPrice != null ? savedLimitPrice : savedStopPrice) : null;

                // Activate controls
                ocoPanel.setEnabled(true);
                if (timeOrderEnabled) {
                    taoPanel.setEnable(false);
                }
                // reset selection for order type
                selectOrderType(typeButtons);
                // Submit was disabled in onCurrencyChanged and is re-enabled only here.
                submitButton.setEnabled(true);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Err in onQuoteDataChange - refresh", e);
        }
    }

    /**
     * Cleanup used by onCancel and close: stops quote updates, stores the batch size and PAMM
     * choice under the PAMM Mode layout, and closes the OCO and TAO panels. Errors are only
     * logged.
     */
    @Override
    protected void finalize() {
        try {
            // The closed ticket takes no more quotes.
            controlManager.getQSManager().removeListener(this);
            saveLayout("PAMM Mode", controlManager.getApplet().getUserConfigHandler());
            ocoPanel.close();
            if (timeOrderEnabled) {
                taoPanel.close();
            }
            super.finalize();
        } catch (Throwable err) {
            logger.log(Level.WARNING, "Err in finalize", err);
        }
    }

    /**
     * Clicks the type button whose text UtilWorker gives for savedOrderType; nothing happens when
     * buttons is null.
     */
    private void selectOrderType(PanelRadioButton buttons) {
        if (buttons != null) {
            int orderTypes[] = {5, 4, 3};
            String types[];
            types = new String[orderTypes.length];
            for (int i = 0; i < orderTypes.length; ++i) {
                types[i] = UtilWorker.getOrderTypeString(orderTypes[i], resources);
            }

            buttons.doClick(UtilWorker.getOrderTypeString(savedOrderType, resources));
        }
    }

    /**
     * Stores the batch size, saving an empty field as 1 and skipping a zero or negative value; a
     * non-number is only logged. Then stores whether PAMM is selected, or stops when no mode is
     * chosen.
     */
    public void saveLayout(String layoutName, UserConfigHandler config) throws Exception {
        if (config == null) {
            return;
        }

        try {
            String key1 = UserConfigHandler.getKey("Batch Size", layoutName);
            String batchSize = batchField.getText();
            if (batchSize.equals("")) {
                batchSize = "1";
            }
            if (Integer.parseInt(batchSize) > 0) {
                config.setProperty(key1, batchSize);
            }
        } catch (Throwable err) {
            logger.log(Level.WARNING, "Err in saveLayout - save batch size", err);
        }

        try {
            if (modeButtons.getSelected(false) == null) {
                return;
            }
            String key2 = UserConfigHandler.getKey("IS_PAMM", layoutName);
            config.setProperty(key2, Boolean.toString(modeButtons.getSelected(true).equals(resources.t("PAMM"))));
        } catch (Throwable err) {
            logger.log(Level.WARNING, "Err in saveLayout - save whether used PAMM", err);
        }
    }

    /**
     * Loads the preference order size and type, then the batch size and PAMM flag stored under
     * layoutName. A null config skips everything, including the preferences.
     */
    public void initLayout(UserConfigHandler config, String layoutName) {
        if (config == null) {
            return;
        }

        Preferences prefs = controlManager.getPreferences();

        try {
            orderSizeText = prefs.getOrderSizeOE();
            for (int i = 0; i < clients.size(); i++) {
                FXClient client = (FXClient) clients.get(i);
                accountSizePanel.setOrderText(client.getClientCode(), orderSizeText);
            }
        } catch (Throwable err) {
            logger.log(Level.WARNING, "Err in initLayout - load order size", err);
        }

        try {
            savedOrderType = prefs.getOrderTypeOE();
            selectOrderType(typeButtons);
        } catch (Throwable err) {
            logger.log(Level.WARNING, "Err in initLayout - load type", err);
        }

        // Sets batch size
        String key = UserConfigHandler.getKey("Batch Size", layoutName);

        try {
            // An empty stored value shows as 1 in the field, while savedBatchSize keeps the raw
            // text.
            String batchSize = config.getProperty(key, "1");
            batchField.setText(batchSize.equals("") ? "1" : batchSize);
            savedBatchSize = batchSize;
        } catch (Throwable err) {
            logger.log(Level.WARNING, "Err in initLayout - get prevous batch size", err);
        }

        // Sets whether used PAMM
        key = UserConfigHandler.getKey("IS_PAMM", layoutName);

        try {
            // Defaults to PAMM when the session allows it; a stored true is ignored when it does
            // not. The mode handler is called directly with a null event so its layout and sizes
            // are applied.
            String isPammStr = config.getProperty(key, Boolean.toString(controlManager.getMmMode() > 0));

            if (isPammStr.equals("true") && controlManager.getMmMode() > 0) {
                modeButtons.setSelected(resources.t("PAMM"), true);

                onPammSelected((ActionEvent) null);
            } else {
                modeButtons.setSelected(resources.t("Normal"), true);

                onNormalSelected((ActionEvent) null);
            }
        } catch (Throwable err) {
            logger.log(Level.WARNING, "Err in initLayout - get whether used PAMM", err);
        }
    }

    /**
     * Splits the batch among clients by coefficient, rounding each share down, then hands out the
     * remainder. With batch 10 and coefficients 1 and 2, totalCoeff is 3, the shares are 3 and 6,
     * and the remaining 1 goes to the first eligible client, giving 4 and 6.
     */
    private void distributeBatchSize() {
        BigDecimal totalBatchSize = BigDecimal.ZERO;
        for (int i = 0; i < clients.size(); i++) {
            FXClient client = (FXClient) clients.get(i);
            String clientCode = client.getClientCode();
            int coeff = accountSizePanel.getCoeff(clientCode);
            if (batchField.getText() != null && !batchField.getText().equals("")
                    && coeff > 0 && totalCoeff != 0) {
                BigDecimal orderSize = new BigDecimal(batchField.getText()).multiply(
                        new BigDecimal(coeff)).divide(new BigDecimal(totalCoeff), 0,
                        BigDecimal.ROUND_DOWN);
                totalBatchSize = totalBatchSize.add(orderSize);
                accountSizePanel.setOrderSize(clientCode, orderSize);
            } else {
                accountSizePanel.setOrderText(clientCode, "");
            }
        }
        BigDecimal delta = BigDecimal.ZERO;
        // The remainder is what rounding down left over; an empty batch field leaves it 0.
        if (batchField.getText() != null && !batchField.getText().equals("")) {
            delta = new BigDecimal(batchField.getText()).subtract(totalBatchSize);
        }

        ArrayList modeList = controlManager.getMmModeList();
        String clientCode = null;

        int coeff = 0;
        // hand out the rounding remainder one trade multiple at a time
        for (int i = 0; i < modeList.size() && delta.compareTo(BigDecimal.ZERO) > 0; i++) {
            clientCode = ((FXPAMM) modeList.get(i)).getSClientCode();
            BigDecimal curSize = accountSizePanel.getOrderSize(clientCode);
            coeff = accountSizePanel.getCoeff(clientCode);
            // In mmMode list order, each client with a positive coefficient and a non-negative
            // size gets one trade multiple, until the remainder is used up.
            if (curSize.compareTo(BigDecimal.ZERO) >= 0 && coeff > 0) {
                accountSizePanel.setOrderSize(clientCode, curSize.add(minTradeMultiple));
                delta = delta.subtract(minTradeMultiple);
            }
        }
    }

    /**
     * Checks the entered prices against the current quote and against each other, using the first
     * activated client's params for the product. It returns the translated error text, or an empty
     * string when the checks pass.
     */
    private String validatePrices(
            int side,
            BigDecimal currentPrice,
            BigDecimal limitPrice,
            BigDecimal stopPrice,
            BigDecimal stopLoss,
            BigDecimal takeProfit,
            boolean usePriceMain,
            int ocoMode,
            boolean useStopLossTakeProfit) {

        // check variation relation between limit, stop, stop loss and take profit
        // ocoMode: 0 = limit only, 1 = stop only, 2 = limit and stop (OCO), 3 = neither
        FXClientProductParam fXClientProductParam = this.getClientProductParam(marketCode);
        if (fXClientProductParam == null) {
            return resources.t("Cannot find product");
        }
        int OCO_DIFF = 0;
        int sltpDiffVariation = fXClientProductParam.getSLTPVariationLimit();
        BigDecimal stlpLimit = UtilWorker.getInterval(fXClientProductParam.getDecimal(), sltpDiffVariation);
        try {
            int expectedPricelimit = 0;

            BigDecimal expectedPriceLimit;
            int orderSide;

            if (usePriceMain) {

                // For an OCO pair, the limit and stop must be at least the OCO interval apart.
                if (ocoMode == 2) {
                    OCO_DIFF = fXClientProductParam.getOCOLimit();
                    BigDecimal ocoDiffLimit = UtilWorker.getInterval(fXClientProductParam.getDecimal(), OCO_DIFF);
                    if (limitPrice.subtract(stopPrice).abs().compareTo(ocoDiffLimit) < 0) {
                        return resources.t("Err_Diff_Must_Below_OCO", String.valueOf(OCO_DIFF));
                    }
                }
                expectedPricelimit = fXClientProductParam.getPriceLimitVariationLimit();
                expectedPriceLimit = UtilWorker.getInterval(fXClientProductParam.getDecimal(), expectedPricelimit);
                orderSide = side;
            } else {
                if (ocoMode == 2) {
                    OCO_DIFF = fXClientProductParam.getOCOStop();
                    BigDecimal ocoDiffLimit = UtilWorker.getInterval(fXClientProductParam.getDecimal(), OCO_DIFF);
                    if (limitPrice.subtract(stopPrice).abs().compareTo(ocoDiffLimit) < 0) {
                        return resources.t("Err_Diff_Must_Below_OCO", String.valueOf(OCO_DIFF));
                    }
                }
                expectedPricelimit = fXClientProductParam.getPriceStopVariationLimit();
                expectedPriceLimit = UtilWorker.getInterval(fXClientProductParam.getDecimal(), expectedPricelimit);
                orderSide = side == 0 ? 1 : 0;
            }
            // Buy: the limit must be at most market minus the interval and the stop at least
            // market plus the interval. An ask of 1.2000 with an interval of 0.0005 allows a buy
            // limit up to 1.1995 and a buy stop from 1.2005.
            switch (orderSide) {
                case 0:
                    if ((ocoMode == 0 || ocoMode == 2) && limitPrice.compareTo(currentPrice.subtract(expectedPriceLimit)) > 0) {
                        return resources.t("Err_Limit_Must_Below_Market", String.valueOf(expectedPricelimit));
                    } else if ((ocoMode == 1 || ocoMode == 2) && stopPrice.compareTo(currentPrice.add(expectedPriceLimit)) < 0) {

                        return resources.t("Err_Stop_Must_Above_Market", String.valueOf(expectedPricelimit));
                    }

                    // Outside OCO, stop loss must sit below and take profit above the limit price,
                    // or the stop price when there is no limit, by at least the SL/TP interval.
                    if (ocoMode != 2 && useStopLossTakeProfit) {
                        BigDecimal refPrice = null;
                        if (limitPrice == null) {
                            refPrice = stopPrice;
                        } else {
                            refPrice = limitPrice;
                        }
                        if (stopLoss.compareTo(refPrice.subtract(stlpLimit)) > 0) {
                            return resources.t("Err_Stop_Loss_Must_Below_Open_Price", String.valueOf(sltpDiffVariation));
                        }
                        if (takeProfit.compareTo(refPrice.add(stlpLimit)) < 0) {
                            return resources.t("Err_Take_Profit_Must_Above_Open_Price", String.valueOf(sltpDiffVariation));
                        }
                    }
                    break;

                // Sell mirrors buy: the limit must be at least market plus the interval and the
                // stop at most market minus it, and stop loss and take profit swap sides.
                case 1:
                    if ((ocoMode == 0 || ocoMode == 2) && limitPrice.compareTo(currentPrice.add(expectedPriceLimit)) < 0) {
                        return resources.t("Err_Limit_Must_Above_Market", String.valueOf(expectedPricelimit));
                    } else if ((ocoMode == 1 || ocoMode == 2) && stopPrice.compareTo(currentPrice.subtract(expectedPriceLimit)) > 0) {
                        return resources.t("Err_Stop_Must_Below_Market", String.valueOf(expectedPricelimit));
                    }

                    if (ocoMode != 2 && useStopLossTakeProfit) {
                        BigDecimal refPrice = null;
                        if (limitPrice == null) {
                            refPrice = stopPrice;
                        } else {
                            refPrice = limitPrice;
                        }
                        if (stopLoss.compareTo(refPrice.add(stlpLimit)) < 0) {
                            return resources.t("Err_Stop_Loss_Must_Above_Open_Price", String.valueOf(sltpDiffVariation));
                        }
                        if (takeProfit.compareTo(refPrice.subtract(stlpLimit)) > 0) {
                            return resources.t("Err_Take_Profit_Must_Below_Open_Price", String.valueOf(sltpDiffVariation));
                        }
                    }
                    break;

                default:
            }
        } catch (Exception e) {
        }
        // An exception inside the checks ends them early and also reaches this empty string, which
        // onSubmit treats as passing.
        return "";
    }

    /**
     * Returns the product params for the first activated client, passing its toString as the
     * client code, or null when there is no activated client or the lookup fails.
     */
    private FXClientProductParam getClientProductParam(int marketCode) {
        List activeClients = null;
        try {
            activeClients = controlManager.getActivatedClientList();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Err in getClientProductParam - getActivatedClientList", e);
        }
        FXClientProductParam clientProductParams = null;
        try {
            if (activeClients != null && activeClients.size() > 0) {
                clientProductParams = controlManager.getProductParam(activeClients.get(0).toString(), marketCode);
            } else {
                return null;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Err in getClientProductParam - getProductParam", e);
            return null;
        }
        return clientProductParams;
    }

    /**
     * Selects the first pair whose quote description equals curProduct; nothing changes when none
     * matches.
     */
    private void selectCurrencyByDescription(String curProduct) {
        // Set Selected Item
        int iNumOfCurr = currencyBox.getComboBox().getItemCount();
        for (int i = 0; i < iNumOfCurr; i++) {
            Object tObj = currencyBox.getComboBox().getItemAt(i);
            if (tObj != null && tObj instanceof FXCurrencyPair) {
                FXCurrencyPair currencyPairObj = (FXCurrencyPair) tObj;
                if (currencyPairObj != null
                        && currencyPairObj.getQSDescription().equals(curProduct)) {
                    currencyBox.setSelected(i);
                    break;
                }

            }
        }
    }

    /**
     * Updates the min lot and trade multiple labels from the first client's params for marketCode,
     * showing N/A when there are none. It also refreshes minTradeMultiple, which
     * distributeBatchSize uses as its step.
     */
    public void onClientProductParamListRefresh() {
        try {

            // pick up any client to see product params
            String clientCode = ((FXClient) clients.get(0)).getClientCode();
            FXClientProductParamEx productParam = controlManager.getProductParam(clientCode, marketCode);

            if (productParam == null) {
                // no valid params, show 'N/A'
                minLotValue.setText(resources.t("N/A"));
                tradeMultipleValue.setText(resources.t("N/A"));
            } else {
                if (showMinTrade) {
                    // When sizes are whole units, values print as integers, so 1000.00 shows as
                    // 1000; the trade multiple row is visible only in that case.
                    minTrade = productParam.getFXRowSet().getBigDecimal("numMinTrade");
                    minTradeMultiple = productParam.getFXRowSet().getBigDecimal("numMinTradeMultiple");
                    minTradeBySize = productParam.getFXRowSet().getBoolean("bMinTradeBySize");

                    //Show min_number in Size
                    String minLot = minTrade == null
                            ? resources.t("N/A") : (minTradeBySize
                            ? String.valueOf(minTrade.intValue()) : minTrade.toString());

                    //Show min_number in Size
                    String tradeMultiple = minTradeMultiple == null
                            ? resources.t("N/A") : (minTradeBySize
                            ? String.valueOf(minTradeMultiple.intValue()) : minTradeMultiple.toString());

                    tradeMultipleValue.setText(tradeMultiple);
                    minLotValue.setText(minLot);
                }
            }

            minLotValue.setVisible(showMinTrade);
            minLotLabel.setVisible(showMinTrade);
            tradeMultipleValue.setVisible(showMinTrade && minTradeBySize);
            tradeMultipleLabel.setVisible(showMinTrade && minTradeBySize);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error to referesh client product param", e);
        }
    }

    /**
     * Size filter for the batch field that redistributes the batch and remembers the text after
     * each accepted edit.
     */
    class DocumentAction extends DocumentSizeFilter {

        public DocumentAction(int size, String type) {
            super(size, type);
        }

        @Override
        public final void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
            super.insertString(fb, offset, string, attr);
            distributeBatchSize();
            savedBatchSize = batchField.getText();
        }

        @Override
        public final void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            super.replace(fb, offset, length, text, attrs);
            distributeBatchSize();
            savedBatchSize = batchField.getText();
        }

        @Override
        public final void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
            super.remove(fb, offset, length);
            // An emptied field is remembered as 0.
            String batchTmp = batchField.getText().equals("") ? "0" : batchField.getText();
            distributeBatchSize();
            savedBatchSize = batchTmp;
        }
    }
}
