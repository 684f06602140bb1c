/*
 * Builds and drives a Swing ticket that settles one outstanding FX order at the current market
 * price. The constructor reads function-control flags and product parameters, lays out the order
 * summary, the lot size, the maximum deviation and the optional limit-settle reduce controls, then
 * registers the panel as a quote listener so refreshQuotes keeps currentPrice, lastPrice and the
 * price indicator up to date. Submit checks the lot and the quote, then btnConfirm_actionPerformed
 * opens a processing dialog whose confirmAndSubmit asks for confirmation, reads the latest bid or
 * ask and starts MarketOrderThread. That thread calls settleOrder away from the event thread.
 * settleOrder sends the request through MarketOrderWorker, builds a reply table, disposes the
 * ticket, deregisters the listener through finalize and shows the reply according to the applet's
 * reply setting.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.RequestWorker.MarketOrderWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.ConfrmObject;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.PanelConfirmation;
import com.zalrilio.feapp.ui.PanelCustomReduceLimitSettle;
import com.zalrilio.feapp.ui.PanelGeneral;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.CancelLimitSettleHandler;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.GridLayout2;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Quote callbacks arrive through the StreamProductTradingListener methods below. The listener is
 * added in the constructor and removed only by finalize, which settleOrder calls after disposing
 * the ticket.
 */
public class PanelMarketSettleTicket extends JPanel implements StreamProductTradingListener {
    private Logger logger = Logger.getLogger("panel Market settle ticket");
    private ControlManager controlManager;
    private FXOrder order;
    /**
     * True when the limit-settle size still left for this order is below its outstanding size.
     * Only then are the cancel-limit checkbox and the reduce radios created, so those fields stay
     * null otherwise.
     */
    private boolean sizeExceedsLimit;
    private boolean allowAutoReduce;
    /**
     * Side-specific quote from the latest refresh: the bid when order side is 0, the ask
     * otherwise. refreshQuotes resets it to null at the start of every refresh.
     */
    private String currentPrice = null;
    /**
     * Previous displayed price, compared with currentPrice to get the indicator direction. A null
     * value makes the next price count as the first one, with direction 0.
     */
    private String lastPrice = null;
    /**
     * Re-entry guard for settleOrder. A second call while this is true disposes the ticket and
     * returns without sending anything.
     */
    private boolean submitting = false;
    /**
     * Set from the reply's bManual field. A pending reply blanks the reply text and price, records
     * the ticket as a pending settle order and triggers the requote/pending popup.
     */
    private boolean pending = false;
    /**
     * Set when the reply message equals the Err_Pending_Or_Requote text. confirmAndSubmit clears
     * this flag and pending before every submission.
     */
    private boolean requoteNeeded = false;
    /**
     * Either 0 or 1; a value of 1 is what makes isQuoteUnavailable return true.
     */
    private int quoteStatus = 0;

    private RS resources;

    private PanelGeneral generalPanel;
    private JLabel marketPriceLabel;
    private PanelPriceIndicator priceIndicator;
    private JPanel inputPanel;

    private LotSpinField lotSpinField;
    /**
     * Minimum price change of the product in integer units. It scales both the deviation combo
     * labels and the deviation value sent with the order.
     */
    private int minChange;

    /**
     * Position of this market code in the sDelayMaxDeviationProduct list. The same position
     * selects the "min-max" range in sDelayMaxDeviationFromTo.
     */
    private int deviationIndex = 0;
    /**
     * The default range 1..10 is inclusive, so the combo gets ten entries unless a delay-deviation
     * range replaces it.
     */
    private int minDeviation = 1;
    private int maxDeviation = 10;
    private JCheckBox maxDeviationCheckBox;
    private JComboBox maxDeviationCombo;
    private JLabel maxDeviationLabel;
    /**
     * Controls visibility of the deviation checkbox, label and combo, and whether newLineFormat
     * adds a deviation row.
     */
    private boolean deviationShown = false;
    private boolean hasDelayDeviation = false;

    private JPanel cancelLimitPanel;
    private CancelLimitSettleHandler cancelLimitHandler;
    private JCheckBox cancelLimitCheckBox;
    private JRadioButton autoReduceRadio;
    private JRadioButton customReduceRadio;
    private PanelCustomReduceLimitSettle customReducePanel;

    private JPanel buttonPanel;
    private IFXJButton submitButton;
    private IFXJButton cancelButton;

    private boolean showMinTrade = false;

    /**
     * When true, the panels use null layouts and are stacked with setBounds using the fixed sizes
     * below; otherwise GridLayout2 and FlowLayout place them.
     */
    private boolean newLineFormat = false;
    private int labelWidth = 130;
    private int rowHeight = 25;
    private int panelWidth = 340;
    private int panelHeight = 280;

    /**
     * Read from the product parameters in buildLayout. They stay null if a field is missing or the
     * read throws.
     */
    private BigDecimal minTrade = null;
    private boolean minTradeBySize = false;
    private BigDecimal minTradeMultiple = null;

    public PanelMarketSettleTicket(FXOrder tempOrder, ControlManager controlManager
        , boolean allowAutoReduce, RS resources) {
        // The whole constructor is guarded, so any exception is only logged. In that case the
        // ticket keeps whatever was built so far and may never be added as a quote listener.
        try {
            this.controlManager = controlManager;
            this.order = tempOrder;
            this.allowAutoReduce = allowAutoReduce;
            // Example: 5 lots of limit-settle size left against 10 outstanding gives compareTo -1,
            // so sizeExceedsLimit is true.
            this.sizeExceedsLimit = controlManager.getLimitSettleSizeLeft(order)
                .compareTo(order.getOutstandingSize()) < 0;
            this.resources = resources;

            showMinTrade = controlManager.getFunctionCtrl().getBoolean(
                "isMarketTicketMinTradeSettingShow");

            newLineFormat = controlManager.getFunctionCtrl().getBoolean(
                "isNewLineFormatInSingleOrderMode");

            // The setting is split on ';' and each compared entry is parsed with Integer.parseInt.
            // A non-numeric entry throws and ends the constructor through the catch below.
            String[] defaultValues = controlManager.getFunctionCtrl().getString(
                "sDelayMaxDeviationProduct").split(";");
            // The scan starts at index 1, so entry 0 is never compared. Example: "x;5;7" with
            // market code 7 matches at i = 2, giving deviationIndex 2.
            for (int i=1;i<defaultValues.length;i++){
                // if found -> break
                if (Integer.parseInt(defaultValues[i]) ==
                    order.getMarketCode()){
                    hasDelayDeviation = true;
                    deviationIndex = i;
                    break;
                }
            }

            // The deviation controls are visible either when the global flag is on or when this
            // product has a delay-deviation range.
            deviationShown =
                controlManager.getFunctionCtrl().getBoolean("nMaxDeviationShow")
                || hasDelayDeviation;

            // Layout runs before addListener so that quote callbacks always find priceIndicator
            // and submitButton already created.
            buildLayout();
            controlManager.getQSManager().addListener(this);
        } catch (Exception e) {
            logger.log(Level.WARNING,"Err in constructor",e);
        }
    }

    /**
     * Creates all child components first, then adds the general, input, optional cancel-limit and
     * button panels in that order. The null-layout mode depends on this order because each panel's
     * y position is the sum of the heights of the panels above it.
     */
    final void buildLayout() {
        generalPanel = new PanelGeneral(resources);
        marketPriceLabel = new JLabel((new StringBuilder(String.valueOf(resources.t("Market Price"))))
            .append(": ").toString());
        // currentPrice is still null here; the first real price reaches the indicator through the
        // refreshQuotes call at the end of this method.
        priceIndicator = new PanelPriceIndicator(controlManager, currentPrice);
        inputPanel = new JPanel();
        cancelLimitPanel = new JPanel();
        // Set only by showCustomReduceDialog and read by settleOrder; null means no custom reduce
        // strings are sent.
        customReducePanel = null;
        buttonPanel = new JPanel();
        submitButton = new IFXJButton(resources.t("Submit Order")); //$NON-NLS-1$
        cancelButton = new IFXJButton(resources.t("Cancel")); //$NON-NLS-1$


        // A null layout means every child must get explicit bounds, which the newLineFormat
        // branches below set.
        if (newLineFormat){
            setLayout(null);
        } else {
            setLayout(new GridLayout2(0, 1, 5, 3));
        }
        add(generalPanel);

        // refresh min trade, min trade multiple, bmintradeBysize value
        String minTradeStr = "";
        String minTradeMultipleStr = "";

        FXCurrencyPair currencyPair = controlManager.getFXCurrencyPair(
            order.getMarketCode());
        boolean showContractSize = controlManager.getFunctionCtrl()
            .getBoolean("isMarketTicketContractSizeShow");

        boolean showProductName = controlManager.getFunctionCtrl()
            .getBoolean("isMarketTicketProductNameShow");

        // ProductParam
        FXClientProductParamEx productParam = controlManager.getProductParam(
            order.getClientCode(), order.getMarketCode());

        // If this read fails, minTradeStr and minTradeMultipleStr keep their empty values rather
        // than "N/A", and any field read before the failure keeps its value.
        try {
            minTrade = productParam.getFXRowSet().getBigDecimal(
                "numMinTrade");
            minTradeMultiple = productParam.getFXRowSet()
                .getBigDecimal("numMinTradeMultiple");
            minTradeBySize = productParam.getFXRowSet().getBoolean("bMinTradeBySize" );

            if (showMinTrade) {
                // By-size values show as whole numbers. Example: 1.5 shows as "1" when
                // minTradeBySize is true and as "1.5" when it is false; a null value shows as
                // "N/A".
                minTradeStr = minTrade == null? resources.t("N/A") : minTradeBySize?
                    String.valueOf(minTrade.intValue()):minTrade.toString();

                minTradeMultipleStr = minTradeMultiple == null? resources.t("N/A"):
                    minTradeBySize?
                    String.valueOf(minTradeMultiple.intValue()) : minTradeMultiple.toString();
            }
        } catch(Exception e){
            logger.log(Level.SEVERE, "Error to referesh client product param", e);
        }

        // Without product params the step is the outstanding size and there is no minimum.
        lotSpinField = new LotSpinField(minTradeMultiple == null ? order.getOutstandingSize().doubleValue() : minTradeMultiple.doubleValue(), 2,
                                        order.getOutstandingSize().doubleValue(),
                                        minTrade == null ? 0 : minTrade.doubleValue(), String.valueOf(order.getOutstandingSize()));

        // Default rows: the "To Settle" value packs the open date, "#", the order number and the
        // formatted open price into one string.
        Object[][] generalPanelObject =
            {{(resources.t("Account No.")), order.getClientCode()},
             {(resources.t("Curr.")), currencyPair},
             {(resources.t("Quote-Name")), Helper.getProductName(productParam, controlManager)},
             {(resources.t("Type")),
              (new StringBuilder(String.valueOf(resources.t("Settle")))).append(" ")
              .append(order.getSide() == 1 ? resources.t("Buy") : resources.t("Sell")).
             toString()},
             {(resources.t("Outstanding Size")), (order.getOutstandingSize())},
             {(resources.t("To Settle")),
              (new StringBuilder(String.valueOf(Helper.getServerFormatDateSTZ(order.getOutstandingTrade()))))
              .append(" #")
              .append(new Integer(order.getOrder())).append(" ").
              append(Helper.formatDecimal(order.getPrice(), currencyPair)).
             toString()},
              {(resources.t("Contract Size")), new Integer(productParam.getContractSize())},
              {(resources.t("Min. Lot")), minTradeStr},
              {(resources.t("Trade Multiple")), minTradeMultipleStr}};

        // These applet types split the To Settle string into separate Open Date, Order No. and
        // Open Price rows and put the summary under a titled border.
        if (controlManager.getApplet().isHorizon() ||
            controlManager.getApplet().isTradeSquare() ||
            controlManager.getApplet().isLEOSET() ||
            controlManager.getApplet().isTKPB() ||
            controlManager.getApplet().isTXSpeed() ||
            controlManager.getApplet().isEFX()
           ) {
            generalPanelObject =
                new Object[][]{{ (resources.t("Account No.")), order.getClientCode() },
                          { (resources.t("Curr.")), currencyPair },
                          { (resources.t("Quote-Name")), Helper.getProductName(productParam, controlManager) },
                          { (resources.t("Type")),
                            (new StringBuilder(String.valueOf(resources.t("Settle")))).append(" ")
                            .append(order.getSide() == 1 ? resources.t("Buy") :
                                    resources.t("Sell")).
                            toString() },
                          { (resources.t("Outstanding Size")), (order.getOutstandingSize()) },
                          { (resources.t("Open Date")),
                            Helper.getServerFormatDateSTZ(order.getOutstandingTrade())},
                          { (resources.t("Order No.")), new Integer(order.getOrder())},
                          { (resources.t("Open Price")),Helper.formatDecimal(order.getPrice(), currencyPair)},
                          { (resources.t("Contract Size")), new Integer(productParam.getContractSize()) },
                          { (resources.t("Min. Lot")), minTradeStr},
                          { (resources.t("Trade Multiple")), minTradeMultipleStr}};

            generalPanel.setBorder(BorderFactory.createTitledBorder(
                resources.t("To Settle")));

        }

        // Each hidden row removes one slot. This count must match the skip tests in the loop
        // below, or displayRows would overflow or end with null rows.
        int showRows = generalPanelObject.length;
        if (!showProductName) {
            showRows--;
        }

        if (!showContractSize) {
            showRows--;
        }

        if (!showMinTrade) {
            showRows--;
        }

        // Trade Multiple shows only when showMinTrade and minTradeBySize are both true. Example: 9
        // default rows, product name and contract size shown, showMinTrade true and minTradeBySize
        // false gives 8 rows.
        if (!showMinTrade || !minTradeBySize) {
            showRows--;
        }

        Object[][] displayRows = new Object[showRows][2];
        int rows = 0;

        // Rows are matched by their translated label text, so each test compares against the same
        // resources.t key used to build the arrays.
        for (int i = 0; i < generalPanelObject.length; i++) {

            if (!showProductName &&
                (generalPanelObject[i][0]).equals(resources.t("Quote-Name"))) {
                continue;
            }

            if (!showContractSize &&
                (generalPanelObject[i][0]).equals(resources.t("Contract Size"))) {
                continue;
            }

            if (!showMinTrade &&
                (generalPanelObject[i][0]).equals(resources.t("Min. Lot"))) {
                continue;
            }

            if ((!showMinTrade || !minTradeBySize) &&
                (generalPanelObject[i][0]).equals(resources.t("Trade Multiple"))) {
                continue;
            }

            // Copies the label/value pair into the next free displayRows slot; rows only advances
            // for kept rows.
            for (int fieldRow = 0; fieldRow < generalPanelObject[i].length; fieldRow++) {
                displayRows[rows][fieldRow] = generalPanelObject[i][fieldRow];
            }

            rows++;
        }

        // In newLineFormat the general panel is initialised with a row count and fixed label and
        // row sizes, then placed at the origin using the size init gave it.
        if (newLineFormat) {
            generalPanel.init(displayRows, displayRows.length, labelWidth,
                              rowHeight);
            generalPanel.setBounds(0, 0, generalPanel.getWidth(), generalPanel.getHeight());
        } else {
            // The ratio array has a third slot only when min-trade rows are shown.
            int[] widthRatio = new int[showMinTrade?3:2];
            // The base value is 3 for Horizon, TradeSquare, LEOSET and EFX, otherwise 1, plus 1
            // each for the product name and contract size. Example: Horizon with both shown and
            // by-size min trade gives {4, 5, 2}.
            int numberColumnWidth = controlManager.getApplet().isHorizon() ||
                controlManager.getApplet().isTradeSquare() ||
                controlManager.getApplet().isLEOSET() ||
                controlManager.getApplet().isEFX()?
                3:1;

            if (showProductName) {
                numberColumnWidth += 1;
            }

            if (showContractSize) {
                numberColumnWidth += 1;
            }

            widthRatio[0] = 4;
            widthRatio[1] = numberColumnWidth;
            if (showMinTrade) {
                widthRatio[2] = minTradeBySize? 2 : 1;
            }

            generalPanel.init(displayRows, widthRatio);
        }
        //end of BUILD general panel
        add(inputPanel);

        if (newLineFormat) {
            inputPanel.setLayout(null);
        } else {
            inputPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        }

        inputPanel.add(new JLabel(RS.T("Lot Size")));
        inputPanel.add(lotSpinField);
        lotSpinField.setPreferredSize(new Dimension(100, 22));

        inputPanel.add(Box.createHorizontalGlue());

        // The product parameters are fetched again here to get the price step and the decimal
        // count for the deviation combo.
        FXClientProductParamEx cpParam = controlManager.getProductParam(order.getClientCode(),
            order.getMarketCode());
        minChange = cpParam.getMinChange();
        int decimal = cpParam.getDecimal();

        // Builds a pattern with one zero per decimal place. Example: decimal 3 gives "0.000";
        // decimal 0 leaves the pattern empty.
        String defalutFormat = "";
        if (decimal > 0) {
            defalutFormat="0.";
        }

        for (int j=0; j<decimal; j++ ) {
            defalutFormat+="0";
        }

        new DecimalFormat();
        NumberFormat decFormat = new DecimalFormat(defalutFormat);

        maxDeviationCheckBox = new JCheckBox("");
        // The listener is attached before the delay-deviation code selects the box, so that
        // selection also enables the combo.
        maxDeviationCheckBox.addItemListener(new ItemListener() {
                public final void itemStateChanged(ItemEvent event) {
                    chbMaxDeviation_itemStateChanged(event);
                }
            });
        // Reads the "min-max" range at the matched index. Example: entry "2-8" gives minDeviation
        // 2 and maxDeviation 8.
        if (hasDelayDeviation){
            String[] defaultValues = controlManager.getFunctionCtrl().getString(
                "sDelayMaxDeviationFromTo").split(";");
            String[] deviationRangeSetting = defaultValues[deviationIndex].split(
                "-");
            minDeviation = Integer.parseInt(deviationRangeSetting[0]);
            maxDeviation = Integer.parseInt(deviationRangeSetting[1]);
        }

        maxDeviationCombo = new JComboBox();
        maxDeviationCombo.setEnabled(false);

        // Each item is a count of steps shown as a price distance. Example: decimal 3 and
        // minChange 10 give 1 * 10 * 0.001 = "0.010" for the first item.
        for (int i = minDeviation; i <= maxDeviation; i++) {
            maxDeviationCombo.addItem(decFormat.format( //$NON-NLS-1$
                                          i * minChange * Math.pow(0.1, decimal)));
        }

        maxDeviationLabel = new JLabel(resources.t("Maximum Deviation (pips)"));

        // Hidden deviation controls still exist, and settleOrder still reads the checkbox state.
        if (!deviationShown) {
            maxDeviationCheckBox.setVisible(false);
            maxDeviationCombo.setVisible(false);
            maxDeviationLabel.setVisible(false);
        }

        if (hasDelayDeviation) {
            // For delay-deviation products the box is forced on, locked and hidden, so a deviation
            // is always sent and only the combo stays visible.
            maxDeviationCheckBox.setSelected(true);
            maxDeviationCheckBox.setEnabled(false);
            maxDeviationCheckBox.setVisible(false);
        }

        // Rows are stacked from the lot field's height downward, and starty accumulates the height
        // of each row added.
        if (newLineFormat) {
            int starty = lotSpinField.getHeight();
            int lastPanelHeight = 0;
            int lastPanelWidth = 0;

            if (deviationShown) {
                JPanel deviationPanel = new JPanel();
                lastPanelHeight = rowHeight;
                lastPanelWidth = panelWidth;

                deviationPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
                deviationPanel.setBounds(0, starty, lastPanelWidth
                    , lastPanelHeight);

                deviationPanel.add(maxDeviationCheckBox);
                deviationPanel.add(maxDeviationLabel);
                deviationPanel.add(Box.createRigidArea(new Dimension(10, 0)));
                deviationPanel.add(maxDeviationCombo);

                inputPanel.add(deviationPanel);
            }

            JPanel indicatorPanel = new JPanel();
            indicatorPanel.setLayout(null);

            // When the deviation row is hidden, lastPanelHeight is still 0, so the indicator row
            // sits directly below the lot row.
            starty += lastPanelHeight;
            lastPanelHeight = rowHeight;
            lastPanelWidth = panelWidth;
            indicatorPanel.setBounds(0, starty, lastPanelWidth
                , lastPanelHeight);


            marketPriceLabel.setBounds(0, 0, labelWidth, rowHeight);
            indicatorPanel.add(marketPriceLabel);

            // The indicator starts at the label's right edge and has the same width as the label.
            priceIndicator.setBounds(marketPriceLabel.getWidth(), 0
                , labelWidth, rowHeight);
            indicatorPanel.add(priceIndicator);

            inputPanel.add(indicatorPanel);

            // starty already holds the lot field and deviation row heights
            inputPanel.setBounds(0, generalPanel.getHeight()
                , panelWidth, starty + lastPanelHeight);

        } else {
            // In flow layout the deviation controls and the market price appear on the same
            // left-aligned line after the lot field.
            inputPanel.add(maxDeviationCheckBox);
            inputPanel.add(maxDeviationLabel);
            inputPanel.add(Box.createRigidArea(new Dimension(10, 0)));
            inputPanel.add(maxDeviationCombo);

            inputPanel.add(Box.createHorizontalGlue());

            inputPanel.add(marketPriceLabel);
            inputPanel.add(priceIndicator);
            inputPanel.add(Box.createRigidArea(new Dimension(0, 0)));

        }

        // The cancel-limit and reduce controls come from CancelLimitSettleHandler and exist only
        // when the order is larger than the limit-settle size left.
        if (sizeExceedsLimit) {

            cancelLimitHandler = new CancelLimitSettleHandler(
                allowAutoReduce, resources);
            cancelLimitHandler.init(lotSpinField, order, controlManager);
            cancelLimitCheckBox = cancelLimitHandler.getCancelLimitSettleCheckBox();
            autoReduceRadio = cancelLimitHandler.getAutoReduceLimitSettleRadioButton();
            customReduceRadio = cancelLimitHandler.getCustomReduceLimitSettleRadioButton();

            // box layout
            if (newLineFormat) {
                cancelLimitPanel.setLayout(null);

                // The reduce radios are added only when auto reduce is allowed; the cancel
                // checkbox is added in both cases.
                if (this.allowAutoReduce) {
                    cancelLimitPanel.setBounds(0, generalPanel.getHeight() +
                                               inputPanel.getHeight()
                                               , panelWidth, rowHeight * 2);
                    autoReduceRadio.setBounds(0, 0, panelWidth, rowHeight);
                    cancelLimitPanel.add(autoReduceRadio);
                    customReduceRadio.setBounds(0, rowHeight, panelWidth, rowHeight);
                    cancelLimitPanel.add(customReduceRadio);
                }
            } else {
                cancelLimitPanel.setLayout(new
                                           BoxLayout(cancelLimitPanel,
                                               BoxLayout.Y_AXIS));

                if (this.allowAutoReduce) {
                    cancelLimitPanel.add(autoReduceRadio);
                    cancelLimitPanel.add(customReduceRadio);
                }
            }
            cancelLimitPanel.add(cancelLimitCheckBox);

            add(cancelLimitPanel);

            // InterBankFX hides these controls, and settleOrder also forces cancelChecked to false
            // for this applet type.
            if (controlManager.getApplet().isInterBankFX()) {
                cancelLimitCheckBox.setVisible(false);
                autoReduceRadio.setVisible(false);
                customReduceRadio.setVisible(false);
            }
        }


        add(buttonPanel);

        // cancelLimitPanel height is 0 when it was never added, so the buttons then sit directly
        // below the input panel. The ticket is then fixed at panelWidth by panelHeight.
        if (newLineFormat) {
            int starty = generalPanel.getHeight() + inputPanel.getHeight() +
                cancelLimitPanel.getHeight();
            buttonPanel.setBounds(0, starty, panelWidth, rowHeight);

            Dimension size = new Dimension(panelWidth, panelHeight);
            setPreferredSize(size);
            setMinimumSize(size);
            setMaximumSize(size);

        }

        buttonPanel.setLayout(new BoxLayout(buttonPanel,
                                            BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(submitButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(15, 0)));

        submitButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    btnSubmit_actionPerformed(event);
                }
            });
        cancelButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    btnCancel_actionPerformed(event);
                }
            });

        // Pulls the current quote list once so the price and button state are filled in before the
        // first quote callback.
        refreshQuotes(controlManager.getQSManager().getStreamProductTradingList());
    }

    /**
     * Keeps the combo editable only while the checkbox is selected. For delay-deviation products
     * the box stays selected, so the combo stays enabled.
     */
    public void chbMaxDeviation_itemStateChanged(ItemEvent e) {
        if (maxDeviationCheckBox.isSelected()) {
            maxDeviationCombo.setEnabled(true);
        } else {
            maxDeviationCombo.setEnabled(false);
        }
    }

    /**
     * Checks the lot first: it must be non-empty and greater than zero. Then it checks that the
     * quote server is up and currentPrice is set. Only then does it move on to the confirmation
     * flow.
     */
    public void btnSubmit_actionPerformed(ActionEvent e) {
        if ( (lotSpinField.getValue() == null) ||
             (lotSpinField.getValue().length() <= 0) ||
             new BigDecimal(lotSpinField.getValue()).compareTo(BigDecimal.ZERO) <= 0) {
            MessagePopup msgPopup = new MessagePopup(this,
                resources.t("Error"), resources.t("Val_Select_Size"), -1,
                resources, null, 1);
            msgPopup.show();
        } else {

            if (!controlManager.isQuoteServerAvailable()
                || currentPrice == null || currentPrice.length() <= 0) {
                MessagePopup msgPopup = new MessagePopup(this,
                    resources.t("Error"), resources.t("Quote Data is not available now"), -1,
                    resources, null, 1);
                msgPopup.show();
            } else {
                btnConfirm_actionPerformed(null);
            }
        }
    }

    /**
     * Closes the ticket without sending anything.
     */
    public void btnCancel_actionPerformed(ActionEvent e) {
        Helper.disposeParentDialog(this);
    }

    /**
     * Opens the custom reduce editor for this single order, with the current lot as its remaining
     * size. A cancel in the editor resets customReducePanel to null, which confirmAndSubmit treats
     * as an abort.
     */
    private void showCustomReduceDialog() {
        // this function will setup the string of custom reduce
        customReducePanel = null;
        ArrayList orderList = new ArrayList();
        orderList.add(this.order);

        BigDecimal bdRemain = new BigDecimal(lotSpinField.getValue());
        HashMap orderMap = new HashMap();

        orderMap.put(this.order, String.valueOf(bdRemain));

        customReducePanel = new PanelCustomReduceLimitSettle(
            orderList, orderMap,
            controlManager, resources);

        JDialog dialog = Helper.createDialog(
            resources.t("Custom Reduce Limit Settle"), customReducePanel,
            Helper.findParentFrame(this));

        dialog.setVisible(true);

        if (customReducePanel.isCustomReduceCancel()) {
            customReducePanel = null;
        }
    }

    /**
     * Runs on MarketOrderThread with the price captured in confirmAndSubmit. Sends one settle
     * request, then replaces the ticket with a reply table.
     */
    private void settleOrder(String p_price) {
        System.out.println("$$$HitHitinside");
        // Stays 1 only for a successful, non-pending reply. A value of 0 (pending or error) is
        // what shows the reply under reply status 2.
        int nReply = 1;
        String customReduceAgainstString = null;
        String customReduceInitString = null;
        // Element 1 of the custom reduce result is sent as the against string and element 2 as the
        // init string.
        if (customReducePanel != null) {
            ArrayList result =
                customReducePanel.
                    getCustomReduceString(order.getClientCode(), null);
            customReduceAgainstString = (String) result.get(1);
            customReduceInitString = (String) result.get(2);
        }

        System.out.println("$$$hithit2");

        MarketOrderWorker marketOrderWorker = new MarketOrderWorker(controlManager);
        boolean cancelChecked = false;
        FXResultSet rsResult = null;
        int result = -1;
        int limitreply = -1;

        String sMessage = null;
        String nLimitVariation = "";

        // The cancel-limit option is used only when its checkbox exists, which requires
        // sizeExceedsLimit.
        if (sizeExceedsLimit && cancelLimitCheckBox.isSelected()) {
            cancelChecked = true;
        }

        if (controlManager.getApplet().isInterBankFX()) {
            cancelChecked = false;
        }

        // A repeat call while a settle is in flight closes the ticket and sends nothing more.
        if (submitting) {
            Helper.disposeParentDialog(this);
            return;
        }

        submitting = true;

        int maxDeviationOn = 0;
        int deviationValue = 0;
        int maxDeviationType = 0;

        // Example: minDeviation 1, combo index 2 and minChange 10 give deviationValue (1 + 2) * 10
        // = 30, sent with type 2. An unticked box sends type 1 through the shorter call.
        if (maxDeviationCheckBox.isSelected()) {
            //if max dev checkbox tick add param
            maxDeviationOn = 1;
            deviationValue = (minDeviation + maxDeviationCombo.getSelectedIndex()) * minChange;
            maxDeviationType = 2;
        } else {
            maxDeviationOn = 0;
            maxDeviationType = 1;
        }
        System.out.println("$$$hit!");
        try {
            // Only the deviation path passes deviationValue and maxDeviationType; the other
            // overload carries neither.
            if (maxDeviationOn != 0) {
                rsResult = marketOrderWorker.settleMarketOrder(controlManager.
                    getSessionID(), controlManager.isAgent(),
                    order.getID(), order.getClientCode(), controlManager.
                    getBranchCode(), order.getMarketCode(),
                    order.getSide() == 1, order.getSide(),
                    new BigDecimal(lotSpinField.getValue()),
                    new BigDecimal(p_price),
                    cancelChecked, customReduceAgainstString,
                    customReduceInitString,
                    null, null, deviationValue, maxDeviationType);

            } else {
                rsResult = marketOrderWorker.settleMarketOrder(controlManager.
                    getSessionID(), controlManager.isAgent(),
                    order.getID(), order.getClientCode(), controlManager.
                    getBranchCode(), order.getMarketCode(),
                    order.getSide() == 1, order.getSide(),
                    new BigDecimal(lotSpinField.getValue()),
                    new BigDecimal(p_price),
                    cancelChecked, customReduceAgainstString,
                    customReduceInitString);

            }

            // refresh orders
            controlManager.refreshOrderList();

            // Only the first result row is read. If the row or a field is missing, nResult and
            // nReply stay -1, sMessage stays null and nLimitVariation stays "".
            if (rsResult.next()) {
                result = UtilWorker.getFXResultInteger(rsResult, "nResult", -1);
                sMessage = UtilWorker.getFXResultString(rsResult, "sMessage", null);
                limitreply = UtilWorker.getFXResultInteger(rsResult, "nReply", -1);
                nLimitVariation =
                    UtilWorker.getFXResultString(rsResult, "nLimitVariation", "");
            }

        } catch (FXConnectionException e2) {
            // After a lost connection the ticket is closed, the lost-server message is shown and
            // the listener is removed. The method returns without building a reply table.
            submitting = false;
            Helper.disposeParentDialog(this);
            Helper.popupLostAppServerMessage(this, resources);
            finalize();

            logger.log(Level.WARNING,
                "FXConnectionException in btnConfirm_actionPerformed - marketOrderWorker.settleMarketOrder",
                e2);
            return;
        } catch (Exception e2) {
            submitting = false;
            logger.log(Level.WARNING,
                "Exception in btnConfirm_actionPerformed - marketOrderWorker.settleMarketOrder",
                e2);
        }
        // Header block for the reply: currency pair and settle type. Side 0 reads Sell and any
        // other side reads Buy.
        Object[][] input = {
            { (resources.t("Curr.")),
              (controlManager.getFXCurrencyPair(order.getMarketCode())) },
            { (resources.t("Type")),
              (new StringBuilder(String.valueOf(resources.t("Settle")))).
              append(" ").append(order.getSide() == 0 ? resources.t("Sell") :
                                 resources.t("Buy")).toString() }};

        FXCurrencyPair currencyPair = controlManager.getFXCurrencyPair(
            order.getMarketCode());
        String outStandingOrder =
            Helper.getServerFormatDateSTZ(order.getOutstandingTrade()) +
            " #" +
            new Integer(order.getOrder()) + " " +
            Helper.formatDecimal(order.getPrice(),
                                 currencyPair);


        // confirmation[0] holds column titles and confirmation[1] the matching values, added in
        // the same order: seven common columns, then three or one for the settled trade.
        ArrayList[] confirmation = new ArrayList[2];
        for (int i = 0; i < 2; i++) {
            confirmation[i] = new ArrayList();
        }

        try {
            // A case-insensitive "true" in bManual marks the settle as pending, and its ticket
            // number, if present, is tracked as a pending settle order.
            pending = UtilWorker.getFXResultString(rsResult, "bManual", "false").equalsIgnoreCase("true");
            if (pending){
                nReply = 0;
                Long nTicket = UtilWorker.getFXResultLong(rsResult, "nTicket", null);
                if (nTicket != null){
                    controlManager.addPendingSettleOrder(nTicket);
                }
            } else {
                // For a non-pending settle with quote-tab support, the product's extra price entry
                // is removed and the QS settings are reapplied.
                if (controlManager.getIsSupportQuoteTab()) {
                    controlManager.getQSManager().
                        removePriceExtraProduct(
                        controlManager.getFXCurrencyPair(order.getMarketCode()).getDescription());
                    controlManager.getQSManager().changeSetting();
                }
            }

            // input header
            confirmation[0].add(resources.t("Account"));
            confirmation[0].add(resources.t("Reply"));
            confirmation[0].add(resources.t("Status"));
            confirmation[0].add(resources.t("Ticket No."));
            confirmation[0].add(resources.t("Order No."));
            confirmation[0].add(resources.t("Price"));
            confirmation[0].add(resources.t("Size"));

            if (controlManager.getApplet().isHorizon() ||
                controlManager.getApplet().isTradeSquare() ||
                controlManager.getApplet().isLEOSET() ||
                controlManager.getApplet().isTKPB() ||
                controlManager.getApplet().isTXSpeed() ||
                controlManager.getApplet().isEFX()
                )
            {
                confirmation[0].add(resources.t("Open Date"));
                confirmation[0].add(resources.t("Order No."));
                confirmation[0].add(resources.t("Open Price"));
            } else {
                confirmation[0].add(resources.t("To Settle"));
            }

            // input value
            // Account
            confirmation[1].add(order.getClientCode());
            // Reply
            String strDesc = StatusMessageConst.getOrderReturnMessage(resources,
                result, sMessage, nLimitVariation, controlManager, limitreply, 1);
            // This reply text later triggers the requote/pending popup.
            if (strDesc.equals(resources.t("Err_Pending_Or_Requote"))) {
                requoteNeeded = true;
            }
            // On success the status is Pending or Done, and the reply text is blanked when
            // pending. Any other reply shows the text and "Error" in red and sets nReply to 0.
            if (strDesc.equals(resources.t("Success_Order"))) {
                confirmation[1].add(pending ? "" : strDesc);
                confirmation[1].add(pending ? resources.t("Pending") : resources.t("Done"));
            } else {
                confirmation[1].add(new ConfrmObject(pending ? "" : strDesc, Color.RED, null));
                confirmation[1].add(new ConfrmObject(resources.t("Error"),
                    Color.RED, null));
                nReply = 0;
            }


            // Status & Ticket No. & order no.
            confirmation[1].add(result == 1 ? UtilWorker.getFXResultString(rsResult, "nTicket",
                resources.t("N/A")) : resources.t("N/A"));
            confirmation[1].add(result == 1 ? UtilWorker.getFXResultString(rsResult, "nOrder",
                resources.t("N/A")) : resources.t("N/A"));

            // last price
            confirmation[1].add(pending ? "" :
                                result == 1 ? Helper.formatDecimal(UtilWorker.getFXResultString(
                rsResult, "numSettlePrice", resources.t("N/A")),
                currencyPair).toString() :
                Helper.formatDecimal(new BigDecimal(p_price), currencyPair).toString());
            // remain/to settle
            confirmation[1].add(new BigDecimal(lotSpinField.getValue()));

            if (controlManager.getApplet().isHorizon() ||
                controlManager.getApplet().isTradeSquare() ||
                controlManager.getApplet().isLEOSET() ||
                controlManager.getApplet().isTKPB() ||
                controlManager.getApplet().isTXSpeed() ||
                controlManager.getApplet().isEFX()
                )
            {
                confirmation[1].add(
                    Helper.getServerFormatDateSTZ(order.getOutstandingTrade()));
                confirmation[1].add(new Integer(order.getOrder()));
                confirmation[1].add(
                    Helper.formatDecimal(order.getPrice(),
                                         currencyPair));
            } else {
                confirmation[1].add(outStandingOrder);
            }

        } catch (Exception ex) {
            // A failure while building the table is logged, and the partly filled table is still
            // shown.
            submitting = false;
            logger.log(Level.WARNING,
                "Err in btnConfirm_actionPerformed - build confirmation", ex);
        }

        // Passes the two-row header block, the reply table and the title to the confirmation
        // panel.
        PanelConfirmation confirmationPanel = new PanelConfirmation(resources);
        int[] mainTitleRows = {
            2};
        confirmationPanel.init(input, mainTitleRows,confirmation,
                               resources.t("Market Settle Ticket Reply"),
                               null);

        // The ticket is disposed and deregistered from quotes before any reply popup appears.
        Helper.disposeParentDialog(this);
        finalize();

        // Reply status 3 always shows the reply. Status 2 shows it only when nReply is 0, that is,
        // pending or failed. Any other status shows nothing.
        if (controlManager.getApplet().getReplyDepressStatus() == 3) {
            Helper.dialogPopup(resources.t("Market Settle Ticket Reply"),
                confirmationPanel, Helper.findParentFrame(this));
        } else if (controlManager.getApplet().getReplyDepressStatus() == 2 && nReply == 0) {
            Helper.dialogPopup(resources.t("Market Settle Ticket Reply"),
                confirmationPanel, Helper.findParentFrame(this));
        }

        // Pending or requote replies also open the applet's requote and pending tickets view.
        if (pending || requoteNeeded) {
            controlManager.getApplet().popupRequoteAndPendingTickets();
        }

        // Cleared only after the reply has been handled, so a repeat call before this point hits
        // the re-entry guard.
        submitting = false;
    }

    /**
     * With hideMarketOrderProcessing the zero-size dialog is never shown, and confirmAndSubmit
     * runs directly. Otherwise setVisible(true) runs confirmAndSubmit through the override and
     * shows the modal dialog only if the order thread was started.
     */
    public void btnConfirm_actionPerformed(ActionEvent e) {
        final IFXDialogMarketSettleAsyn waitingDlg = new
            IFXDialogMarketSettleAsyn(Helper.findParentFrame(this),
                                      resources.t("Processing"), true, this);
        if (controlManager.getFunctionCtrl().getBoolean("hideMarketOrderProcessing")) {
            waitingDlg.setPreferredSize(new
                                        Dimension(0, 0));
        }
        waitingDlg.pack();
        Helper.setComponentToCenter(waitingDlg, Helper.findParentFrame(this));
        Helper.setLocation(waitingDlg);
        if (controlManager.getFunctionCtrl().getBoolean("hideMarketOrderProcessing")) {
            waitingDlg.confirmAndSubmit();
        } else {
            waitingDlg.setVisible(true);
        }
    }

    /**
     * Every call resets quoteStatus to 0 and currentPrice to null before scanning. A null list
     * returns at that point without touching the indicator or the submit button.
     */
    private void refreshQuotes(List p_quoteList) {
        logger.fine("refresh market order settle ticket");
        quoteStatus = 0;
        currentPrice = null;

        if (p_quoteList == null) {
            return;
        }

        List quoteList = p_quoteList;


        if (!controlManager.isQuoteServerAvailable() || currentPrice == null ||
            currentPrice.length() <= 0) {
            quoteStatus = 1;
        }

        // Scans from the end of the list and stops at the first matching market code by setting i
        // to -1.
        for (int i = quoteList.size() - 1; i >= 0; i--) {
            StreamProductTrading productTrading =
                (StreamProductTrading) quoteList.get(i);

            if (productTrading.getMarketCode() == order. //$NON-NLS-1$
                getMarketCode()) {

                if (!controlManager.getApplet().isQSIndicatorOn() ||
                    !(productTrading.getCurrPrice().getIndicator().equalsIgnoreCase(
                        "I"))) {
                    quoteStatus = 1;
                }
                // Uses the same side rule as confirmAndSubmit: side 0 takes the bid, any other
                // side the ask.
                if (order.getSide() == 0) {
                    currentPrice = productTrading.getCurrPrice().getBid();
                } else {
                    currentPrice = productTrading.getCurrPrice().getAsk();
                }

                /*lastPriceposition needs update*/

                if (lastPrice == null) {
                    // The first price after opening, or after quote loss, is shown with direction
                    // 0.
                    priceIndicator.updatePrice(currentPrice, 0);
                    lastPrice = currentPrice;
                } else if (!currentPrice.equals(lastPrice)) {
                    // The direction is the BigDecimal comparison. Example: last "1.2345" and
                    // current "1.2350" give 1; equal strings skip the update entirely.
                    BigDecimal currentPriceInBD = new BigDecimal(currentPrice);
                    BigDecimal lastPriceInBD = new BigDecimal(lastPrice);
                    priceIndicator.updatePrice(currentPrice,
                                               currentPriceInBD.compareTo(
                        lastPriceInBD));
                    lastPrice = currentPrice;

                }

                i = -1;
            }
        }


        if (isQuoteUnavailable()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Removes this panel from the QS manager's listeners, then runs Object.finalize. Any Throwable
     * is logged. settleOrder calls it directly when closing the ticket.
     */
    @Override
    public void finalize() {
        try {
            controlManager.getQSManager().removeListener(this);
            super.finalize();
        } catch (Throwable e) {
            logger.log(Level.WARNING, "Err in finalize", e);
        }
    }

    /**
     * Authorization replies do not affect this ticket.
     */
    public void onAuthReply(java.util.List p_authList) {}

    /**
     * Exceptions are logged here so a failing refresh does not reach the quote dispatcher.
     */
    public void onQuoteDataChange(java.util.List p_quoteList) {
        try {
            refreshQuotes(p_quoteList);
        } catch (Exception e) {
            logger.log(Level.WARNING,"Err in onQuoteDataChange - refresh",e);
        }
    }

    /**
     * Clearing both prices makes the next quote act as the first one, with direction 0.
     */
    public void onQuoteServerLost() {
        currentPrice = null;
        lastPrice = null;
    }

    public void onQuoteServerResumeSuccess() {}

    /**
     * Returns true only when quoteStatus is 1.
     */
    private boolean isQuoteUnavailable() {
        boolean unavailable = false;
        if (1 == quoteStatus) {
            unavailable = true;
        }
        return unavailable;
    }

    // For display "Processing" dialog
    final class IFXDialogMarketSettleAsyn extends JDialog {
        /**
         * The ticket panel that owns this dialog; it is handed to MarketOrderThread, which sets
         * the wait cursor on it.
         */
        private Container parentContainer;
        private JPanel parentPanel;
        private JLabel waitLabel;

        /**
         * Modal dialog with a padded "Processing, please wait" label. It is shown only while a
         * settle request is running.
         */
        public IFXDialogMarketSettleAsyn(Frame frame, String title,
                                         boolean modal, Container container) {
            super(frame, title, modal);
            this.parentContainer = container;

            this.parentPanel = new JPanel();
            parentPanel.setBorder(BorderFactory.createEmptyBorder(30, 90, 30,
                90));

            waitLabel = new JLabel(resources.t("Processing, please wait"));
            parentPanel.add(waitLabel, BorderLayout.CENTER);

            getContentPane().add(parentPanel);
        }

        /**
         * Empty override, so window events, including the close button, are dropped; only
         * MarketOrderThread hides this dialog.
         */
        @Override
        protected final void processWindowEvent(WindowEvent windowEvent) {
        }

        /**
         * Returns true only when MarketOrderThread has been started. Every abort path returns
         * false: custom reduce cancelled, confirmation declined, inactive market, no quote list,
         * or no price.
         */
        public final boolean confirmAndSubmit() {
            pending = false;
            requoteNeeded = false;
            // The custom reduce editor replaces the confirmation popup only when the radios exist,
            // cancel-limit is unticked and custom reduce is selected.
            if (customReduceRadio != null &&
                !cancelLimitCheckBox.isSelected() &&
                customReduceRadio.isSelected()) {

                // pop up custom popup
                showCustomReduceDialog();
                if (customReducePanel == null) {
                    return false;
                }

            } else {
                // show order confirm popup

                MessagePopup msgPopup = new MessagePopup(customReducePanel,
                    resources.t("Market Settle"), resources.t("Val_Confirm_Order"),
                    2, resources, null, 3,
                    "Order_Confirm");
                // The confirmation popup is asked only when the applet's confirm setting is 1;
                // with any other value the order proceeds without asking.
                if (controlManager.getApplet().getConfirmButtonShowing() == 1) {
                    msgPopup.show();
                    if (!msgPopup.isOK()) {
                        return false;
                    }
                }
            }

            // The price is read fresh from the quote list instead of using currentPrice, so the
            // order goes out at the latest bid or ask.
            String p_price = null;
            // get the latest price from the quote data
            if (controlManager != null &&
                controlManager.getQSManager() != null &&
                controlManager.getQSManager().getStreamProductTradingList() != null) {
                List quoteList = controlManager.getQSManager().getStreamProductTradingList();

                for (int i = quoteList.size() - 1; i >= 0; i--) {
                    StreamProductTrading productTrading =
                        (StreamProductTrading) quoteList.get(i);

                    if (productTrading.getMarketCode() ==
                        order.getMarketCode()) {

                        // With the QS indicator on, an "I" indicator on the product blocks the
                        // order with an inactive-market error.
                        if (controlManager.getApplet().isQSIndicatorOn() &&
                            (productTrading.getCurrPrice().getIndicator().
                             equalsIgnoreCase("I"))) {
                            MessagePopup mp = new MessagePopup(this,
                                resources.t("Error"), resources.t("Err_Market_Inactive_Fail"),
                                -1, resources, null, 1);
                            mp.show();
                            return false;
                        }

                        // Side 0 settles at the bid, any other side at the ask.
                        if (order.getSide() == 0) {
                            p_price = productTrading.getCurrPrice().getBid();
                        } else {
                            p_price = productTrading.getCurrPrice().getAsk();
                        }
                        if (lastPrice == null) {
                            priceIndicator.updatePrice(currentPrice,
                                0);
                            lastPrice = currentPrice;
                        } else if (!currentPrice.equals(lastPrice)) {
                            BigDecimal currentPriceInBD = new BigDecimal(currentPrice);
                            BigDecimal lastPriceInBD = new BigDecimal(lastPrice);
                            priceIndicator.updatePrice(currentPrice,
                                currentPriceInBD.compareTo(lastPriceInBD));
                            lastPrice = currentPrice;

                        }
                        i = -1;
                    }
                }


                // Rejects the submit if the quote server is down or no price was found for this
                // market.
                if (!controlManager.isQuoteServerAvailable() || p_price == null ||
                    p_price.length() <= 0) {
                    MessagePopup msgPopup = new MessagePopup(this,
                        resources.t("Error"), resources.t("Quote Data is not available now"),-1,
                        resources,null, 1);
                    msgPopup.show();
                    return false;
                }

            } else {
                // Without a quote list the submit is abandoned silently.
                return false;
            }

            // The thread gets the ticket panel and this dialog so it can set and restore their
            // cursors around the request.
            MarketOrderThread orderThread = new MarketOrderThread(parentContainer, this, p_price);
            orderThread.start();
            return true;
        }

        @Override
        public final void setVisible(boolean b) {
            if (b) {
                if (confirmAndSubmit()) {
                    super.setVisible(b);
                }
            } else {
                super.setVisible(b);
            }
        }
    }

    // Runnable by Thread
    final class MarketOrderThread extends Thread {
        /**
         * Component and dialog whose cursors show the wait state, plus the price captured at
         * confirmation.
         */
        private Component cmp;
        private JDialog dialog;
        private String price;
        public MarketOrderThread(Component p_cmp, JDialog p_dialog, String p_price) {
            this.cmp = p_cmp;
            this.dialog = p_dialog;
            this.price = p_price;
        }

        /**
         * Sets wait cursors, runs settleOrder, and in finally restores the cursors (ignoring any
         * error) and schedules the dialog to hide, whether or not settleOrder threw.
         */
        @Override
        public final void run() {

            try {
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                cmp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                System.out.println("$$$hithitOUtside!");
                settleOrder(price);
            } finally {
                try {
                    dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                } catch (Throwable t) {}


                try {
                    cmp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
                catch (Throwable t) {
                    ;
                }
                // Queued on the event thread so the hide runs after a pending modal show.
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Hiding also releases the modal show, which returns control to
                            // btnConfirm_actionPerformed.
                            dialog.setVisible(false);
                        }
                    });
            }
        }
    }


}
