/*
 * Swing panel for entering an order's limit or stop price, optionally as an OCO pair holding both,
 * plus optional stop-loss and take-profit prices. After construction, an init overload builds the
 * controls and registers the panel as a quote listener, and close unregisters it. setMarketCode
 * and setBidOrAsk supply the product parameters and price side that every calculation depends on.
 * Each quote update or caret move runs refreshPrices, which recomputes suggested prices from the
 * latest bid or ask, shows them on copy buttons and colors each entered price by isPriceValid.
 * Check-box and radio listeners rebuild the layout, switch which spinners are enabled and let
 * updateSpinners fill empty fields with defaults, while isCorrectInput does the final check before
 * callers read the prices.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.SpinField;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;

/**
 * Of the quote listener callbacks near the end of the class, only onQuoteDataChange does any work.
 */
public class PanelOCO extends javax.swing.JPanel implements StreamProductTradingListener
{
    /**
     * Every catch block in the class logs here at WARNING and then carries on with whatever
     * partial result it has.
     */
    private Logger logger = Logger.getLogger("PanelOCO");
    /**
     * These bounds go to every spinner's init and to both validators; only strict comparisons are
     * used, so 0.00 and 99999 themselves are accepted.
     */
    private final BigDecimal minPrice = new BigDecimal("0.00");
    private final BigDecimal maxPrice = new BigDecimal("99999");

    /**
     * Allowed values of priceSource, compared with equals. USE_BID and USE_ASK flip the direction
     * of every offset, while USE_NO_BID_ASK turns off default filling, copy hints and validity
     * colors.
     */
    public static final String USE_NO_BID_ASK = "USE_NO_BID_ASK";
    public static final String USE_BID = "USE_BID";
    public static final String USE_ASK = "USE_ASK";

    /**
     * Keys naming which price an offset or check applies to; they are passed as limitOrStop to
     * getAdjustedPrice, getOCOPrice and isPriceValid, and as action to getDefaultPrice.
     */
    public static final String LIMIT_PRICE = "LIMIT_PRICE";
    public static final String STOP_PRICE = "STOP_PRICE";

    public static final String STOP_LOSS = "STOP_LOSS";
    public static final String TAKE_PROFIT = "TAKE_PROFIT";


    /**
     * Messages supplied by init and shown as given by isCorrectInput; the OCO message covers a
     * missing limit or stop while OCO is checked.
     */
    private String sOCOErrorMessage;
    private String sLimitPriceInvalidMessage;
    private String sLimitPriceMaxMessage;
    private String sLimitPriceMinMessage;
    private String sLimitPriceScaleMessage;

    private String sStopPriceInvalidMessage;
    private String sStopPriceMaxMessage;
    private String sStopPriceMinMessage;
    private String sStopPriceScaleMessage;

    /**
     * sltpEnabled decides whether the stop-loss/take-profit row is added at all. limitInterval
     * picks the OCO-limit and limit-variation parameters when true, the OCO-stop and
     * stop-variation ones when false.
     */
    private boolean sltpEnabled;
    private boolean limitInterval;

    /**
     * When true, getOCOPrice replaces a derived partner price that fails isPriceValid with the
     * default price computed from the current quote.
     */
    private boolean adjustToValid;

    /**
     * Read once in init from the function control; when true, setEnabled keeps the OCO check box
     * disabled and unselected whatever it is asked.
     */
    private boolean ocoDisabled;

    private com.zalrilio.feapp.ControlManager controlManager;
    private RS translator;

    /**
     * Null until setMarketCode finds an activated client; together with a non-empty priceSource it
     * gates refreshPrices and updateSpinners.
     */
    private com.zalrilio.model.FXClientProductParam productParam;
    private String priceSource;

    private javax.swing.JCheckBox ocoCheckBox;
    private javax.swing.ButtonGroup radioGroup;
    private javax.swing.JRadioButton limitRadio;
    private javax.swing.JRadioButton stopRadio;
    private javax.swing.JLabel limitLabel;
    private javax.swing.JLabel stopLabel;

    /**
     * Created in initComponents as anonymous subclasses that schedule refreshPrices after each
     * caret move.
     */
    private SpinField limitSpin;
    private SpinField stopSpin;
    /**
     * Copy buttons stay hidden until refreshPrices installs a CopyPriceAction on them.
     */
    private IFXJButton limitCopyButton;
    private IFXJButton stopCopyButton;

    private javax.swing.JCheckBox ifDoneCheckBox;
    private javax.swing.JLabel stopLossLabel;
    private javax.swing.JLabel takeProfitLabel;

    private SpinField stopLossSpin;
    private SpinField takeProfitSpin;
    private IFXJButton stopLossButton;
    private IFXJButton takeProfitButton;

    /**
     * rowHeight and columnGap come from init; maxLabelWidth and labelWidth are measured in
     * initComponents from the check-box and price-label texts.
     */
    private int rowHeight;
    private int columnGap;
    private int maxLabelWidth;
    private int labelWidth;

    /**
     * Fixed spinner width in pixels, used in every setBounds call and in the panel width formula.
     */
    private int spinWidth = 70;
    private int panelWidth;

    /**
     * Spinner texts remembered while OCO is on, so that switching it off can put one price back in
     * single-price mode; both are reset to null once restored.
     */
    private String savedLimitText = null;
    private String savedStopText = null;

    /**
     * Stacked layout starts the price columns at stackedOffset pixels instead of after the
     * check-box column, widens the copy buttons and skips the right alignment of labels.
     */
    private boolean stackedLayout = false;
    private int stackedOffset = 120;

    /**
     * Only keeps the translator; no control exists until an init overload runs, so every other
     * method needs init to have been called first.
     */
    public PanelOCO(RS translator)
    {
        this.translator = translator;
    }

    /**
     * Leaves stackedLayout and stackedOffset at their field values (false and 120 unless set
     * before) and passes false for adjustToValid.
     */
    public void init(com.zalrilio.feapp.ControlManager manager, boolean limitInterval, boolean sltpEnabled, int rowHeight, int columnGap,
        String sOCOErrorMessage, String sLimitPriceInvalidMessage, String sLimitPriceMaxMessage,
        String sLimitPriceMinMessage, String sLimitPriceScaleMessage,
        String sStopPriceInvalidMessage, String sStopPriceMaxMessage,
        String sStopPriceMinMessage, String sStopPriceScaleMessage)
    {
        init(manager, limitInterval, sltpEnabled, rowHeight, columnGap, sOCOErrorMessage, sLimitPriceInvalidMessage, sLimitPriceMaxMessage,
            sLimitPriceMinMessage, sLimitPriceScaleMessage, sStopPriceInvalidMessage, sStopPriceMaxMessage,
            sStopPriceMinMessage, sStopPriceScaleMessage, false);
    }

    /**
     * Stores the stacked settings before delegating because initComponents reads them for
     * alignment and panel width; adjustToValid is passed as false.
     */
    public void init(ControlManager manager, boolean limitInterval, boolean sltpEnabled, int rowHeight, int columnGap,
        String sOCOErrorMessage, String sLimitPriceInvalidMessage, String sLimitPriceMaxMessage, String sLimitPriceMinMessage,
        String sLimitPriceScaleMessage, String sStopPriceInvalidMessage, String sStopPriceMaxMessage, String sStopPriceMinMessage,
        String sStopPriceScaleMessage, boolean stackedLayout, int stackedOffset)
    {
        this.stackedLayout = stackedLayout;
        this.stackedOffset = stackedOffset;
        init(manager, limitInterval, sltpEnabled, rowHeight, columnGap, sOCOErrorMessage, sLimitPriceInvalidMessage,
            sLimitPriceMaxMessage, sLimitPriceMinMessage, sLimitPriceScaleMessage, sStopPriceInvalidMessage,
            sStopPriceMaxMessage, sStopPriceMinMessage, sStopPriceScaleMessage, false);
    }


    /**
     * Full-option overload; the stacked fields are again stored first, since the delegate builds
     * the layout from them.
     */
    public void init(ControlManager manager, boolean limitInterval, boolean sltpEnabled, int rowHeight, int columnGap,
        String sOCOErrorMessage, String sLimitPriceInvalidMessage, String sLimitPriceMaxMessage, String sLimitPriceMinMessage,
        String sLimitPriceScaleMessage, String sStopPriceInvalidMessage, String sStopPriceMaxMessage, String sStopPriceMinMessage,
        String sStopPriceScaleMessage, boolean adjustToValid, boolean stackedLayout, int stackedOffset)
    {
        this.stackedLayout = stackedLayout;
        this.stackedOffset = stackedOffset;

        init(manager, limitInterval, sltpEnabled, rowHeight, columnGap, sOCOErrorMessage, sLimitPriceInvalidMessage,
            sLimitPriceMaxMessage, sLimitPriceMinMessage, sLimitPriceScaleMessage, sStopPriceInvalidMessage,
            sStopPriceMaxMessage, sStopPriceMinMessage, sStopPriceScaleMessage, adjustToValid);
    }

    /**
     * Main initializer: stores settings and messages, resets priceSource to empty and productParam
     * to null, builds the controls and then registers for quotes. Any exception, including one
     * from reading the isOCODisabled flag, is logged and swallowed, which can leave the panel
     * partly built and unregistered.
     */
    public void init(ControlManager manager, boolean limitInterval, boolean sltpEnabled, int rowHeight, int columnGap,
        String sOCOErrorMessage, String sLimitPriceInvalidMessage, String sLimitPriceMaxMessage, String sLimitPriceMinMessage,
        String sLimitPriceScaleMessage, String sStopPriceInvalidMessage, String sStopPriceMaxMessage, String sStopPriceMinMessage,
        String sStopPriceScaleMessage, boolean adjustToValid)
    {
        try
        {
            this.controlManager = manager;
            this.limitInterval = limitInterval;

            this.adjustToValid = adjustToValid;

            ocoDisabled = manager.getFunctionCtrl().getBoolean("isOCODisabled");
            this.sltpEnabled = sltpEnabled;
            this.rowHeight = rowHeight;
            this.columnGap = columnGap;
            priceSource = "";
            productParam = null;
            this.sOCOErrorMessage = sOCOErrorMessage;
            this.sLimitPriceInvalidMessage = sLimitPriceInvalidMessage;
            this.sLimitPriceMaxMessage = sLimitPriceMaxMessage;
            this.sLimitPriceMinMessage = sLimitPriceMinMessage;
            this.sLimitPriceScaleMessage = sLimitPriceScaleMessage;
            this.sStopPriceInvalidMessage = sStopPriceInvalidMessage;
            this.sStopPriceMaxMessage = sStopPriceMaxMessage;
            this.sStopPriceMinMessage = sStopPriceMinMessage;
            this.sStopPriceScaleMessage = sStopPriceScaleMessage;
            // Must follow the assignments above, since the layout and listener wiring read
            // sltpEnabled, rowHeight and columnGap.
            initComponents();
            // Registered last, so no quote callback reaches refreshPrices before the spinners
            // exist.
            manager.getQSManager().addListener(this);
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in constructor", e);
        }
    }

    /**
     * Counterpart of the registration in init; until it runs, the quote manager keeps calling
     * onQuoteDataChange on this panel.
     */
    public void close()
    {
        controlManager.getQSManager().removeListener(this);
    }

    /**
     * Creates every control, wires the listeners, builds the first single-price layout and sets
     * the preferred size. Later layout changes reuse these same component instances rather than
     * creating new ones.
     */
    private void initComponents() throws java.lang.Exception
    {
        ocoCheckBox = new javax.swing.JCheckBox(translator.t("OCO"));
        radioGroup = new javax.swing.ButtonGroup();
        limitRadio = new javax.swing.JRadioButton(translator.t("Limit Price") + " ");
        stopRadio = new javax.swing.JRadioButton(translator.t("Stop Price") + " ");
        limitLabel = new javax.swing.JLabel(translator.t("Limit Price") + " ");
        stopLabel = new javax.swing.JLabel(translator.t("Stop Price") + " ");
        limitCopyButton = new IFXJButton();
        stopCopyButton = new IFXJButton();
        // The override defers refreshPrices with invokeLater, so the refresh runs after the
        // current caret event has been handled; a disabled field skips the refresh entirely.
        limitSpin = new SpinField()
        {
            @Override
            public final void caretUpdate( CaretEvent event )
            {
                super.caretUpdate( event );
                SwingUtilities.invokeLater( new Runnable(){
                    public final void run(){
                        // The spinner field is read again when the runnable runs, so its state at
                        // that later moment decides whether a refresh happens.
                        if ( PanelOCO.this.limitSpin != null &&  PanelOCO.this.limitSpin.isEnabled() )
                        {
                            refreshPrices( null );
                        }
                    }
                });
            }
        };
        stopSpin = new SpinField()
        {
            @Override
            public final void caretUpdate( CaretEvent event )
            {
                super.caretUpdate( event );
                SwingUtilities.invokeLater( new Runnable(){
                    public final void run(){
                        if ( PanelOCO.this.stopSpin != null && PanelOCO.this.stopSpin.isEnabled() )
                        {
                            refreshPrices( null );
                        }
                    }
                });
            }
        };

        // Grouping makes the limit and stop radios mutually exclusive in single-price mode.
        radioGroup.add(limitRadio);
        radioGroup.add(stopRadio);

        ifDoneCheckBox = new javax.swing.JCheckBox(translator.t("if Done"));
        stopLossLabel = new javax.swing.JLabel(translator.t("Stop Loss") + " ");
        takeProfitLabel = new javax.swing.JLabel(translator.t("Take Profit") + " ");

        stopLossButton = new IFXJButton();
        takeProfitButton = new IFXJButton();
        stopLossSpin = new SpinField()
        {
            @Override
            public final void caretUpdate( CaretEvent event )
            {
                super.caretUpdate( event );
                SwingUtilities.invokeLater( new Runnable(){
                    public final void run(){
                        if ( PanelOCO.this.stopLossSpin != null && PanelOCO.this.stopLossSpin.isEnabled() )
                        {
                            refreshPrices( null );
                        }
                    }
                });
            }
        };
        takeProfitSpin = new SpinField()
        {
            @Override
            public final void caretUpdate( CaretEvent event )
            {
                super.caretUpdate( event );
                SwingUtilities.invokeLater( new Runnable(){
                    public final void run(){
                        if ( PanelOCO.this.takeProfitSpin != null && PanelOCO.this.takeProfitSpin.isEnabled() )
                        {
                            refreshPrices( null );
                        }
                    }
                });
            }
        };

        // Right alignment, used only side by side, puts each label's text next to its spinner.
        if (!stackedLayout)
        {
            limitRadio.setHorizontalAlignment(SwingConstants.RIGHT);
            stopRadio.setHorizontalAlignment(SwingConstants.RIGHT);

            limitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            stopLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            stopLossLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            takeProfitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        }

        // Helper.getComponentTextMaxWidth measures the two check-box texts for the first column
        // and the four price texts for every label column.
        ArrayList componentList = new ArrayList();

        componentList.add(translator.t("OCO"));
        componentList.add(translator.t("if Done"));
        maxLabelWidth = Helper.getComponentTextMaxWidth(componentList);

        componentList = new ArrayList();
        componentList.add(translator.t("Limit Price"));
        componentList.add(translator.t("Stop Price"));
        componentList.add(translator.t("Stop Loss"));
        componentList.add(translator.t("Take Profit"));
        labelWidth = Helper.getComponentTextMaxWidth(componentList);

        // A one-column grid gives the price panel, and the SL/TP panel when enabled, one
        // equal-height cell each.
        this.setLayout(new GridLayout(0, 1, 3, 3));
        this.removeAll();
        this.add(buildPricePanel(false));

        if (sltpEnabled) this.add(buildSltpPanel());

        // Initial state is single-price limit mode: stop and SL/TP fields disabled and every copy
        // button hidden until the first refresh.
        limitRadio.setSelected(true);

        ifDoneCheckBox.setSelected(false);
        stopLossLabel.setEnabled(false);
        takeProfitLabel.setEnabled(false);

        limitSpin.setEnabled(true);
        limitSpin.requestFocus(true);
        limitCopyButton.setEnabled(false);
        limitCopyButton.setVisible(false);
        stopSpin.setEnabled(false);
        stopCopyButton.setEnabled(false);
        stopCopyButton.setVisible(false);
        stopLossSpin.setEnabled(false);
        takeProfitSpin.setEnabled(false);

        stopLossButton.setEnabled(false);
        stopLossButton.setVisible(false);
        takeProfitButton.setEnabled(false);
        takeProfitButton.setVisible(false);

        // Item listeners also fire on programmatic setSelected changes, so setPrices, reset and
        // setEnabled can trigger onOcoToggled and onSltpToggled too; the radio action listeners
        // below run only on clicks.
        ocoCheckBox.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent e)
            {
                onOcoToggled(e);
            }
        });

        limitRadio.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                onLimitSelected(e);
            }
        });

        stopRadio.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                onStopSelected(e);
            }
        });

        ifDoneCheckBox.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent e)
            {
                onSltpToggled(e);
            }
        });

        // The width sums the columns laid out by buildPricePanel. Side by side with maxLabelWidth
        // 60, columnGap 5 and labelWidth 70: 60+25+20+200+140 = 445; stacked with offset 120:
        // 120+15+300+140 = 575.
        if (stackedLayout)
        {
            panelWidth = stackedOffset + columnGap * 3 + (labelWidth + 30) * 3 + spinWidth * 2;
        }
        else
        {
            panelWidth = maxLabelWidth + 25 + columnGap*4 + (labelWidth + 30)*2 + spinWidth*2;
        }

        // Each sub-panel has two rows, the inputs and the copy buttons below them; the extra 3
        // pixels equal the grid's vertical gap.
        if (sltpEnabled)
            this.setPreferredSize(new Dimension(panelWidth, rowHeight*4 + 3));
        else
            this.setPreferredSize(new Dimension(panelWidth, rowHeight*2 + 3));
    }

    /**
     * Looks up parameters for the first activated client and re-initialises the limit and stop
     * spinners, and the SL/TP ones only while if-done is checked, filling empty fields with
     * defaults.
     */
    public void setMarketCode(int marketCode)
    {
        productParam = getClientProductParam(marketCode);
        updateSpinners(true, ifDoneCheckBox.isSelected());
    }

    public void setBidOrAsk(String priceSource)
    {
        setBidOrAsk(priceSource, false);
    }

    /**
     * clearValues empties all four fields before updateSpinners runs, so fresh defaults for the
     * new side replace prices that were computed for the other side.
     */
    public void setBidOrAsk(String priceSource, boolean clearValues)
    {
        this.priceSource = priceSource;

        if ( clearValues )
        {
            stopLossSpin.setValue( "" );
            takeProfitSpin.setValue( "" );
            limitSpin.setValue( "" );
            stopSpin.setValue( "" );
        }

        updateSpinners(true, ifDoneCheckBox.isSelected());
    }

    /**
     * Recomputes the copy-button hints from the current quote and recolors every filled field. It
     * reads quotes itself through getCurrentPrice and does nothing while product or side is
     * missing.
     */
    private void refreshPrices(List quoteDataList)
    {
        // With no product, no side or the no-bid/ask mode there is nothing to measure against, so
        // the hints and colors stay as they were.
        if ( productParam == null || priceSource.length() == 0 || priceSource.equals(USE_NO_BID_ASK) ) return;
        BigDecimal numLimitPrice = null;
        BigDecimal numStopPrice = null;

        BigDecimal numCheckPrice = null;

        // Default limit example: bid 1.2345 with a limit-variation step of 0.0010 gives 1.2355.
        // When no quote is found the hint shows an empty value and the button copies zero.
        numCheckPrice = getAdjustedPrice(LIMIT_PRICE, priceSource, getCurrentPrice(priceSource));

        String sCheckPrice = "";

        if (numCheckPrice != null)
        {
            sCheckPrice = numCheckPrice.toString();
        }
        else
        {
            numCheckPrice = BigDecimal.ZERO;
        }

        // In OCO mode both rows are active, so the hint shows when the limit is chosen or OCO is
        // on; a disabled radio, as after setEnabled(false), hides it.
        if ( limitRadio.isEnabled() && (limitRadio.isSelected() || ocoCheckBox.isSelected()) )
        {
            // On the bid side a valid limit is at or above the hint, on the ask side at or below
            // it, matching the checks in isPriceValid.
            if (priceSource.equals(USE_BID))
            {
                String limitPriceText = translator.t("(>= %1)", sCheckPrice);
                String limitPriceToolTip = translator.t("Set \"Limit Price\" as \"%1\"", sCheckPrice);
                limitCopyButton.setAction(new CopyPriceAction(limitPriceText, limitPriceToolTip, limitSpin, numCheckPrice));
                limitCopyButton.setEnabled(true);
                limitCopyButton.setVisible(true);
            }
            else
            {
                String limitPriceText = translator.t("(<= %1)", sCheckPrice);
                String limitPriceToolTip = translator.t("Set \"Limit Price\" as \"%1\"", sCheckPrice);
                limitCopyButton.setAction(new CopyPriceAction(limitPriceText, limitPriceToolTip, limitSpin, numCheckPrice));
                limitCopyButton.setEnabled(true);
                limitCopyButton.setVisible(true);
            }
        }
        else
        {
            limitCopyButton.setText("");
            limitCopyButton.setToolTipText(null);
            limitCopyButton.setEnabled(false);
            limitCopyButton.setVisible(false);
        }

        // In OCO mode the stop hint may instead come from the typed limit via getOCOPrice, taking
        // whichever of the two lies further from the market.
        numCheckPrice = getAdjustedPrice(STOP_PRICE, priceSource, getCurrentPrice(priceSource));

        if ( ocoCheckBox.isSelected() )
        {
            BigDecimal ocoPrice = getOCOPrice(STOP_PRICE, priceSource, getLimitPrice());

            // Bid example: bid 1.2345 and step 0.0010 give 1.2335; limit 1.2360 with an OCO step
            // of 0.0050 gives 1.2310, which is lower, so 1.2310 is shown. On the ask side the
            // higher value wins.
            if ( ocoPrice != null && numCheckPrice != null
                && ( (priceSource.equals(USE_BID) && ocoPrice.compareTo(numCheckPrice) < 1)
                    || (priceSource.equals(USE_ASK) && ocoPrice.compareTo(numCheckPrice) > -1) )
               )
            {
                numCheckPrice = ocoPrice;
            }
        }

        if (numCheckPrice != null)
        {
            sCheckPrice = numCheckPrice.toString();
        }
        else
        {
            numCheckPrice = BigDecimal.ZERO;
        }

        if ( stopRadio.isEnabled() && (stopRadio.isSelected() || ocoCheckBox.isSelected()) )
        {
            // Stop hints point the opposite way to limit hints: at or below on the bid side, at or
            // above on the ask side.
            if (priceSource.equals(USE_BID))
            {
                String stopPriceText = translator.t("(<= %1)", sCheckPrice);
                String stopPriceToolTip = translator.t("Set \"Stop Price\" as \"%1\"", sCheckPrice);
                stopCopyButton.setAction(new CopyPriceAction(stopPriceText, stopPriceToolTip, stopSpin, numCheckPrice));
                stopCopyButton.setEnabled(true);
                stopCopyButton.setVisible(true);
            }
            else if (priceSource.equals(USE_ASK))
            {
                String stopPriceText = translator.t("(>= %1)", sCheckPrice);
                String stopPriceToolTip = translator.t("Set \"Stop Price\" as \"%1\"", sCheckPrice);
                stopCopyButton.setAction(new CopyPriceAction(stopPriceText, stopPriceToolTip, stopSpin, numCheckPrice));
                stopCopyButton.setEnabled(true);
                stopCopyButton.setVisible(true);
            }
        }
        else
        {
            stopCopyButton.setText("");
            stopCopyButton.setToolTipText(null);
            stopCopyButton.setEnabled(false);
            stopCopyButton.setVisible(false);
        }

        // SL/TP hints are shown only while if-done is checked; when it is unchecked their buttons
        // are cleared and hidden.
        if (ifDoneCheckBox.isSelected())
        {
            //Define the reference price
            BigDecimal numRefPrice = (limitRadio.isSelected()) ? getLimitPrice() : getStopPrice();

            // Bid side with reference 1.2355 and an SL/TP step of 0.0020 gives a stop-loss hint of
            // 1.2375 (>=) and a take-profit hint of 1.2335 (<=). A blank reference makes
            // getAdjustedPrice fall back to the current quote.
            numCheckPrice = getAdjustedPrice(STOP_LOSS, priceSource, numRefPrice);

            String sLimAction = translator.t("Set \"Stop Loss\" as \"%1\"", numCheckPrice.toString());

            String sLimPrice = "";

            if ( priceSource.equals(USE_BID) )
            {
                sLimPrice = translator.t("(>= %1)", numCheckPrice.toString());
            }
            else
            {
                sLimPrice = translator.t("(<= %1)", numCheckPrice.toString());
            }

            stopLossButton.setAction(new CopyPriceAction(sLimPrice, sLimAction, stopLossSpin, numCheckPrice));

            numRefPrice = (limitRadio.isSelected()) ? getLimitPrice() : getStopPrice();

            numCheckPrice = getAdjustedPrice(TAKE_PROFIT, priceSource, numRefPrice);

            sLimAction = translator.t("Set \"Take Profit\" as \"%1\"", numCheckPrice.toString());

            sLimPrice = "";

            if (priceSource.equals(USE_BID))
            {
                sLimPrice = translator.t("(<= %1)", numCheckPrice.toString());
            }
            else
            {
                sLimPrice = translator.t("(>= %1)", numCheckPrice.toString());
            }

            takeProfitButton.setAction(new CopyPriceAction(sLimPrice, sLimAction, takeProfitSpin, numCheckPrice));

            stopLossButton.setEnabled(true);
            stopLossButton.setVisible(true);
            takeProfitButton.setEnabled(true);
            takeProfitButton.setVisible(true);
        }
        else
        {
            stopLossButton.setText("");
            stopLossButton.setToolTipText(null);
            stopLossButton.setEnabled(false);
            stopLossButton.setVisible(false);
            takeProfitButton.setText("");
            takeProfitButton.setToolTipText(null);
            takeProfitButton.setEnabled(false);
            takeProfitButton.setVisible(false);
        }

        // Each field is read in its own try, so an unreadable limit still lets the stop be
        // colored; a failed read is logged and leaves the value null.
        try
        {
            numLimitPrice = limitSpin.getBigDecimalValue();
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in refresh - retrieve numLimitPrice", e);
        }

        try
        {
            numStopPrice = stopSpin.getBigDecimalValue();
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in refresh - retrieve numStopPrice", e);
        }

        // With neither price entered, the SL/TP fields are not recolored either, because their
        // checks need a reference price.
        if ( numLimitPrice == null && numStopPrice == null ) return;

        try
        {
            if ( numLimitPrice != null )
            {
                // Valid prices turn dark green via SpinField.getDarkGreen, invalid ones red; an
                // exception during the check also leaves the field red.
                if ( isPriceValid(LIMIT_PRICE, priceSource, numLimitPrice, null, null) )
                {
                    limitSpin.setForeground(limitSpin.getDarkGreen());
                }
                else
                {
                    limitSpin.setForeground(Color.RED);
                }
            }
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in refresh - set LimitPrice foreground", e);
            limitSpin.setForeground(Color.RED);
        }

        try
        {
            if ( numStopPrice != null )
            {
                // The limit is passed along so that, in OCO mode, isPriceValid can enforce the gap
                // between limit and stop.
                if ( isPriceValid(STOP_PRICE, priceSource, numLimitPrice, numStopPrice, null) )
                {
                    stopSpin.setForeground(stopSpin.getDarkGreen());
                }
                else
                {
                    stopSpin.setForeground(Color.RED);
                }
            }
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in refresh - set StopPrice foreground", e);
            stopSpin.setForeground(Color.RED);
        }

        // SL and TP are checked against the limit when it is set, otherwise against the stop, with
        // the same offsets used for their hints.
        try
        {
            BigDecimal numSLtemp;
            if ( (numSLtemp = stopLossSpin.getBigDecimalValue()) != null )
            {
                if ( isPriceValid(STOP_LOSS, priceSource, numLimitPrice, numStopPrice, numSLtemp) )
                {
                    stopLossSpin.setForeground(stopLossSpin.getDarkGreen());
                }
                else
                {
                    stopLossSpin.setForeground(Color.RED);
                }
            }
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in refresh - set sfSL foreground", e);
            stopLossSpin.setForeground(Color.RED);
        }

        try
        {
            BigDecimal numSLtemp;
            if ( (numSLtemp = takeProfitSpin.getBigDecimalValue()) == null ) return;

            if ( isPriceValid(TAKE_PROFIT, priceSource, numLimitPrice, numStopPrice, numSLtemp) )
            {
                takeProfitSpin.setForeground(takeProfitSpin.getDarkGreen());
            }
            else
            {
                takeProfitSpin.setForeground(Color.RED);
            }
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in refresh - set sfTP foreground", e);
            takeProfitSpin.setForeground(Color.RED);
        }

    }

    /**
     * Re-initialises spinners for the product's decimals and step, then fills empty active fields
     * with defaults. limitStopOnly selects the limit and stop spinners and updateSltpOnly the
     * SL/TP ones. Any exception ends the method without a message.
     */
    private void updateSpinners( boolean limitStopOnly, boolean updateSltpOnly )
    {
        if ( productParam == null || priceSource.length() == 0 ) return;

        // The spinner step comes from UtilWorker.getInterval applied to the product's decimals and
        // minimum change.
        double interval = UtilWorker.getInterval(productParam.getDecimal(),
                            productParam.getMinChange()).doubleValue();

        // Each spinner's current text is passed back in along with the new step, decimals and
        // bounds.
        if ( limitStopOnly )
        {
            limitSpin.init(interval, productParam.getDecimal(),
                            maxPrice.doubleValue(), minPrice.doubleValue(), limitSpin.getValue());

            stopSpin.init(interval, productParam.getDecimal(),
                            maxPrice.doubleValue(), minPrice.doubleValue(), stopSpin.getValue());
        }

        if ( updateSltpOnly )
        {
            stopLossSpin.init(interval, productParam.getDecimal(),
                            maxPrice.doubleValue(), minPrice.doubleValue(), stopLossSpin.getValue());

            takeProfitSpin.init(interval, productParam.getDecimal(),
                            maxPrice.doubleValue(), minPrice.doubleValue(), takeProfitSpin.getValue());
        }

        // Without bid/ask no default prices are filled in
        if ( priceSource.equals(PanelOCO.USE_NO_BID_ASK) )
        {
            return;
        }

        if ( productParam == null || priceSource.length() == 0 ) return;

        try{
            // In OCO mode the limit defaults from the quote first and the stop is then derived
            // from that limit, so the order of the two fills matters; SL/TP are not filled here
            // because OCO disables them.
            if ( ocoCheckBox.isSelected() )
            {
                if ( limitStopOnly )
                {
                    if ( limitSpin.getBigDecimalValue() == null || limitSpin.getValue() == "")
                    {
                        BigDecimal numLimitPrice = getAdjustedPrice(LIMIT_PRICE, priceSource, getCurrentPrice(priceSource));
                        limitSpin.setValue(numLimitPrice.toString());
                    }
                    BigDecimal numStopPrice = null;
                    if ( (stopSpin.getBigDecimalValue() == null || stopSpin.getValue() == "")
                            && (numStopPrice = getOCOPrice( STOP_PRICE, priceSource, getLimitPrice() )) != null )
                    {
                        stopSpin.setValue(numStopPrice.toString());
                    }
                }
                // Current texts are stored for restoring when OCO is switched off; an empty field
                // keeps the earlier stored text.
                String limitText = null;
                savedLimitText = ((limitText = limitSpin.getValue())!=null && limitText.length() > 0)?limitText:savedLimitText;
                String stopText = null;
                savedStopText = ((stopText = stopSpin.getValue())!=null && stopText.length() > 0)?stopText:savedStopText;
                return;
            }

            // Single-price modes fill their own field first and then derive SL/TP from that
            // field's value, only when if-done is checked and updateSltpOnly is true.
            if ( limitRadio.isSelected() )
            {
                if ( limitSpin.getBigDecimalValue() == null || limitSpin.getValue() == "")
                {
                    BigDecimal numLimitPrice = getAdjustedPrice(LIMIT_PRICE, priceSource, getCurrentPrice(priceSource));
                    limitSpin.setValue(numLimitPrice.toString());
                }
                if ( ifDoneCheckBox.isSelected() && updateSltpOnly )
                {
                    if ( stopLossSpin.getBigDecimalValue() == null || stopLossSpin.getValue() == "")
                    {
                        BigDecimal bd = getAdjustedPrice(STOP_LOSS, priceSource, limitSpin.getBigDecimalValue());
                        stopLossSpin.setValue(bd.toString());
                    }
                    if ( takeProfitSpin.getBigDecimalValue() == null || takeProfitSpin.getValue() == "")
                    {
                        BigDecimal bd = getAdjustedPrice(TAKE_PROFIT, priceSource, limitSpin.getBigDecimalValue());
                        takeProfitSpin.setValue(bd.toString());
                    }
                }
                return;
            }

            if ( stopRadio.isSelected() )
            {
                if ( stopSpin.getBigDecimalValue() == null || stopSpin.getValue() == "")
                {
                    BigDecimal numStopPrice = getAdjustedPrice(STOP_PRICE, priceSource, getCurrentPrice(priceSource));
                    stopSpin.setValue(numStopPrice.toString());
                }
                if ( ifDoneCheckBox.isSelected() && updateSltpOnly )
                {
                    if ( stopLossSpin.getBigDecimalValue() == null || stopLossSpin.getValue() == "")
                    {
                        BigDecimal bd = getAdjustedPrice(STOP_LOSS, priceSource, stopSpin.getBigDecimalValue());
                        stopLossSpin.setValue(bd.toString());
                    }
                    if ( takeProfitSpin.getBigDecimalValue() == null || stopLossSpin.getValue() == "")
                    {
                        BigDecimal bd = getAdjustedPrice(TAKE_PROFIT, priceSource, stopSpin.getBigDecimalValue());
                        takeProfitSpin.setValue(bd.toString());
                    }
                }
                return;
            }
        }
        catch(Exception e)
        {
            return;
        }
    }

    /**
     * Checks one price against the quote-based bound for its kind and, in OCO mode, the minimum
     * gap between limit and stop. Any exception, such as a null price reaching compareTo, makes
     * the price invalid.
     */
    private boolean isPriceValid(String limitOrStop, String priceSource, BigDecimal numLimitPrice, BigDecimal numStopPrice, BigDecimal numSLtp)
    {
        try
        {
            if (priceSource.equals(PanelOCO.USE_NO_BID_ASK))
            {
                return(true);
            }

            BigDecimal bdInterval = null;

            // This interval is the minimum OCO gap; it matters only in the two OCO checks below.
            if (limitInterval == true)
            {
                bdInterval = UtilWorker.getInterval(productParam.getDecimal(), productParam.getOCOLimit());
            }
            else
            {
                bdInterval = UtilWorker.getInterval(productParam.getDecimal(), productParam.getOCOStop());
            }

            if (limitOrStop.equals(LIMIT_PRICE))
            {
                // Bid example: bid 1.2345 plus variation 0.0010 gives a bound of 1.2355, so a
                // limit of 1.2350 is invalid and 1.2355 passes; on the ask side the limit must be
                // at or below ask minus the variation.
                BigDecimal bd = getAdjustedPrice(limitOrStop, priceSource, getCurrentPrice(priceSource));

                if (bd == null)
                {
                    bd = BigDecimal.ZERO;
                }

                if (priceSource.equals(USE_BID) && numLimitPrice.compareTo(bd) < 0)
                {
                    return(false);
                }

                if (priceSource.equals(USE_ASK) && numLimitPrice.compareTo(bd) > 0)
                {
                    return(false);
                }

                // Gap example: limit 1.2400 and stop 1.2370 are 0.0030 apart, which fails against
                // an OCO interval of 0.0050 but passes once the stop is 1.2350.
                if (ocoCheckBox.isSelected())
                {
                    if ( numLimitPrice != null && numStopPrice != null
                        && numLimitPrice.subtract(numStopPrice).abs().compareTo(bdInterval) < 0 )
                  {
                       return(false);
                  }
                }
                return(true);
            }
            else if (limitOrStop.equals(STOP_PRICE))
            {
                // Stop bounds run the other way: at most bid minus the variation on the bid side,
                // at least ask plus it on the ask side.
                BigDecimal bd = getAdjustedPrice(limitOrStop, priceSource, getCurrentPrice(priceSource));

                if (bd == null)
                {
                    bd = BigDecimal.ZERO;
                }

                if (priceSource.equals(USE_BID) && numStopPrice.compareTo(bd) > 0)
                {
                    return(false);
                }

                if (priceSource.equals(USE_ASK) && numStopPrice.compareTo(bd) < 0)
                {
                    return(false);
                }

                if (ocoCheckBox.isSelected())
                {
                    if ( numLimitPrice != null && numStopPrice != null
                        && numLimitPrice.subtract(numStopPrice).abs().compareTo(bdInterval) < 0 )
                    {
                        return(false);
                    }
                }
                return (true);
            }
            else if ( limitOrStop.equals(STOP_LOSS) )
            {
                // With neither limit nor stop, the bound stays UtilWorker.numZero.
                BigDecimal bd = UtilWorker.numZero;
                if ( numLimitPrice != null )
                {
                    bd = getAdjustedPrice(limitOrStop, priceSource, numLimitPrice);
                }
                else if ( numStopPrice != null )
                {
                    bd = getAdjustedPrice(limitOrStop, priceSource, numStopPrice);
                }

                // Bid side: a stop loss must be at or above the reference plus the SL/TP step; ask
                // side: at or below the reference minus it.
                if ( priceSource.equals(USE_BID) && numSLtp.compareTo(bd) < 0 ) return false;
                if ( priceSource.equals(USE_ASK) && numSLtp.compareTo(bd) > 0 ) return false;
                return true;
            }
            else if ( limitOrStop.equals(TAKE_PROFIT) )
            {
                BigDecimal bd = UtilWorker.numZero;
                if ( numLimitPrice != null )
                {
                    bd = getAdjustedPrice(limitOrStop, priceSource, numLimitPrice);
                }
                else if ( numStopPrice != null )
                {
                    bd = getAdjustedPrice(limitOrStop, priceSource, numStopPrice);
                }

                // Take profit mirrors stop loss: at or below the reference minus the step on the
                // bid side, at or above the reference plus it on the ask side.
                if ( priceSource.equals(USE_BID) && numSLtp.compareTo(bd) > 0 ) return false;
                if ( priceSource.equals(USE_ASK) && numSLtp.compareTo(bd) < 0 ) return false;
                return true;
            }
            // Any other kind is accepted without checks.
            return(true);
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Err in isPriceVaild", e);
            return(false);
        }

    }

    /**
     * Derives the partner price of an OCO pair from numPrice: asking for STOP_PRICE treats
     * numPrice as the limit, asking for LIMIT_PRICE treats it as the stop. It returns null without
     * a price, a product or a bid/ask side, and rounds HALF_UP to the product's decimals.
     */
    private BigDecimal getOCOPrice(String limitOrStop, String priceSource, BigDecimal numPrice)
    {
        if ( numPrice == null || productParam == null ) return null;

        BigDecimal bdOCOPrice = null;

        try
        {
            if (limitOrStop.equals(LIMIT_PRICE))
            {
                BigDecimal bdInterval = null;

                if (limitInterval == true)
                {
                    bdInterval = UtilWorker.getInterval(productParam.getDecimal(), productParam.getOCOLimit());
                }
                else
                {
                    bdInterval = UtilWorker.getInterval(productParam.getDecimal(), productParam.getOCOStop());
                }

                // Bid example with an OCO step of 0.0050: stop 1.2350 gives limit 1.2400, while on
                // the ask side it gives 1.2300.
                if (priceSource.equals(USE_BID))
                {
                    bdOCOPrice = numPrice.add(bdInterval);
                }

                if (priceSource.equals(USE_ASK))
                {
                    bdOCOPrice = numPrice.subtract(bdInterval);
                }

                // The candidate goes in as the limit and numPrice as the stop, so both the quote
                // bound and the OCO gap are tested; a failure swaps in the default limit from the
                // current quote.
                if ( adjustToValid && !isPriceValid(limitOrStop, priceSource, bdOCOPrice, numPrice, null) )
                {
                    bdOCOPrice = getAdjustedPrice(limitOrStop, priceSource, getCurrentPrice(priceSource));
                }
            }
            else if (limitOrStop.equals(STOP_PRICE))
            {
                BigDecimal bdInterval = null;

                if (limitInterval == true)
                {
                    bdInterval = UtilWorker.getInterval(productParam.getDecimal(), productParam.getOCOLimit());
                }
                else
                {
                    bdInterval = UtilWorker.getInterval(productParam.getDecimal(), productParam.getOCOStop());
                }

                // Limit 1.2400 with step 0.0050 gives stop 1.2350 on the bid side and 1.2450 on
                // the ask side.
                if (priceSource.equals(USE_BID))
                {
                    bdOCOPrice = numPrice.subtract(bdInterval);
                }

                if (priceSource.equals(USE_ASK))
                {
                    bdOCOPrice = numPrice.add(bdInterval);
                }

                if (adjustToValid && !isPriceValid(limitOrStop, priceSource, numPrice, bdOCOPrice, null))
                {
                    bdOCOPrice = getAdjustedPrice(limitOrStop, priceSource, getCurrentPrice(priceSource));
                }
            }
        }
        catch(Exception e)
        {
            // On failure, whatever was computed so far is returned without the rounding below.
            logger.log(Level.WARNING, "Err in getOCOPrice", e);
            return bdOCOPrice;
        }

        if ( bdOCOPrice != null )
        {
            bdOCOPrice = bdOCOPrice.setScale(productParam.getDecimal(), BigDecimal.ROUND_HALF_UP);
        }
        return bdOCOPrice;
    }

    /**
     * Offsets numPrice by the variation step for its kind and side, then rounds HALF_UP to the
     * product's decimals. A null numPrice falls back to the quote for the priceSource field, not
     * the parameter. The result is null with no base price, with a side other than bid or ask, or
     * with productParam null.
     */
    private BigDecimal getAdjustedPrice(String limitOrStop, String priceSource, BigDecimal numPrice)
    {
        BigDecimal bd = null;
        BigDecimal bdLimitStop = null;

        if (numPrice == null)
        {
            numPrice = getCurrentPrice(this.priceSource);
        }

        if (numPrice == null)
        {
            return(null);
        }

        try
        {
            // Limit and stop share one variation parameter chosen by limitInterval; SL and TP use
            // the separate SL/TP variation below.
            if (limitInterval == true)
            {
                bdLimitStop = UtilWorker.getInterval(productParam.getDecimal(), productParam.getPriceLimitVariationLimit());
            }
            else
            {
                bdLimitStop = UtilWorker.getInterval(productParam.getDecimal(), productParam.getPriceStopVariationLimit());
            }

            // Signs per side: limit +step on bid and −step on ask, stop −step on bid and +step on
            // ask, stop loss +step on bid and −step on ask, take profit −step on bid and +step on
            // ask.
            if (limitOrStop.equals(LIMIT_PRICE))
            {
                if (priceSource.equals(USE_BID))
                {
                    bd = numPrice.add(bdLimitStop);
                }

                if (priceSource.equals(USE_ASK))
                {
                    bd = numPrice.subtract(bdLimitStop);
                }
            }
            else if (limitOrStop.equals(STOP_PRICE))
            {
                if (priceSource.equals(USE_BID))
                {
                    bd = numPrice.subtract(bdLimitStop);
                }

                if (priceSource.equals(USE_ASK))
                {
                    bd = numPrice.add(bdLimitStop);
                }
            }
            else if ( limitOrStop.equals( STOP_LOSS ) )
            {
                BigDecimal bdStopLoss = UtilWorker.getInterval(productParam.getDecimal(), productParam.getSLTPVariationLimit());
                if ( priceSource.equals(USE_BID) )
                {
                    bd = numPrice.add(bdStopLoss);
                }
                if ( priceSource.equals(USE_ASK) )
                {
                    bd = numPrice.subtract(bdStopLoss);
                }
            }
            else if ( limitOrStop.equals( TAKE_PROFIT ) )
            {
                BigDecimal bdStopLoss = UtilWorker.getInterval(productParam.getDecimal(), productParam.getSLTPVariationLimit());
                if ( priceSource.equals(USE_BID) )
                {
                    bd = numPrice.subtract(bdStopLoss);
                }
                if ( priceSource.equals(USE_ASK) )
                {
                    bd = numPrice.add(bdStopLoss);
                }
            }
        }
        catch(Exception e)
        {
            return(bd);
        }

        // Rounding example: with 4 decimals, 1.23455 becomes 1.2346.
        if ( bd != null )
        {
            bd = bd.setScale(productParam.getDecimal(), BigDecimal.ROUND_HALF_UP);
        }

        return(bd);
    }

    /**
     * Takes the first activated client as the account whose product parameters apply; an empty or
     * failing list yields null, which keeps refreshes and defaults off.
     */
    private com.zalrilio.model.FXClientProductParam getClientProductParam(int productId)
    {
        List clientList = null;

        try
        {
            clientList = controlManager.getActivatedClientList();
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in getClientProductParam - getActivatedClientList", e);
        }

        try
        {
            if (clientList == null || clientList.size() <= 0)
            {
                return(null);
            }

            return(controlManager.getProductParam(clientList.get(0).toString(), productId));
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in getClientProductParam - getProductParam", e);
        }

        return(null);
    }

    /**
     * Default price for LIMIT_PRICE, STOP_PRICE, STOP_LOSS or TAKE_PROFIT computed from the
     * current quote on the panel's side.
     */
    public BigDecimal getDefaultPrice(String action)
    {
        return(getAdjustedPrice(action, priceSource, getCurrentPrice(priceSource)));
    }

    /**
     * Same offset from a caller's base price; a null base falls back to the current quote.
     */
    public BigDecimal getDefaultPrice(String action, BigDecimal basePrice)
    {
        return(getAdjustedPrice(action, priceSource, basePrice));
    }

    /**
     * Scans the quote manager's list from the end, so the last entry for this product's market
     * code wins, and returns its bid or ask rounded HALF_UP. It returns null without a product,
     * without a matching entry, or on error.
     */
    private BigDecimal getCurrentPrice(String priceSource)
    {
        if (productParam == null)
        {
            return(null);
        }

        try
        {
            List quoteDataList = controlManager.getQSManager().getStreamProductTradingList();

            for (int i = quoteDataList.size() - 1; i > -1; i--)
            {
                StreamProductTrading quoteData = (StreamProductTrading)quoteDataList.get(i);

                if (quoteData.getMarketCode() != productParam.getMarketCode())
                {
                    continue;
                }

                QuotePriceUpdate priceUpdate = quoteData.getCurrPrice();

                if (priceSource.equals(USE_BID))
                {
                    return(new BigDecimal(priceUpdate.getBid()).setScale(productParam.getDecimal(), BigDecimal.ROUND_HALF_UP));
                }
                else if (priceSource.equals(USE_ASK))
                {
                    return(new BigDecimal(priceUpdate.getAsk()).setScale(productParam.getDecimal(), BigDecimal.ROUND_HALF_UP));
                }
                else if ( priceSource.equals(USE_NO_BID_ASK) )
                {
                    // The no-bid/ask mode reads the bid as its reference.
                    return(new BigDecimal(priceUpdate.getBid()).setScale(productParam.getDecimal(), BigDecimal.ROUND_HALF_UP));

                }
            }
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in getCurrentPrice", e);
        }

        return(null);
    }

    /**
     * Lays out the check box, limit and stop on one row with absolute bounds, with the copy
     * buttons on a second row below. sLimit true shows plain labels and is used while OCO is on;
     * false shows the radio buttons.
     */
    private JPanel buildPricePanel( boolean sLimit)
    {
        int x;
        int y;

        JPanel pricePanel = new JPanel();
        pricePanel.setLayout(null);

        if (!sLimit)
        {
            x = 0;
            y = 0;
            // Side-by-side trace with maxLabelWidth 60, columnGap 5 and labelWidth 70: check box
            // 0–85, limit radio at 90, limit spinner at 190, stop radio at 290, stop spinner at
            // 390. Copy buttons start 30 pixels right of their labels and are 140 wide.
            ocoCheckBox.setBounds(x, y, maxLabelWidth + 25, rowHeight);

            if (stackedLayout)
            {
                x += stackedOffset;
            }
            else
            {
                x += maxLabelWidth + 25 + columnGap;
            }

            if (stackedLayout)
            {
                limitCopyButton.setBounds(x, y + rowHeight, labelWidth + spinWidth + 30, rowHeight);
            }
            else
            {
                limitCopyButton.setBounds(x + 30, y + rowHeight, labelWidth + spinWidth, rowHeight);
            }

            limitRadio.setBounds(x, y, labelWidth + 30, rowHeight);
            x += labelWidth + 30;
            limitSpin.setBounds(x, y, spinWidth, rowHeight);
            // The extra 25 pixels separate the limit spinner from the stop label.
            x += spinWidth + columnGap + 25;
            stopRadio.setBounds(x, y, labelWidth + 30, rowHeight);

            if (stackedLayout)
            {
                stopCopyButton.setBounds(x, y + rowHeight, labelWidth + spinWidth + 30, rowHeight);
            }
            else
            {
                stopCopyButton.setBounds(x + 30, y + rowHeight, labelWidth + spinWidth, rowHeight);
            }

            x += labelWidth + 30;
            stopSpin.setBounds(x, y, spinWidth, rowHeight);
            // The same component instances are re-added on each rebuild; adding a component to a
            // new container removes it from its previous parent.
            pricePanel.add(ocoCheckBox, null);
            pricePanel.add(limitRadio, null);
            pricePanel.add(limitSpin, null);
            pricePanel.add(limitCopyButton, null);
            pricePanel.add(stopRadio, null);
            pricePanel.add(stopSpin, null);
            pricePanel.add(stopCopyButton, null);
        }
        else
        {
            x = 0;
            y = 0;
            ocoCheckBox.setBounds(x, y, maxLabelWidth + 25, rowHeight);

            if (stackedLayout)
            {
                x += stackedOffset;
            }
            else
            {
                x += maxLabelWidth + 25 + columnGap;
            }

            if (stackedLayout)
            {
                limitCopyButton.setBounds(x, y + rowHeight, labelWidth + spinWidth + 30, rowHeight);
            }
            else
            {
                limitCopyButton.setBounds(x + 30, y + rowHeight, labelWidth + spinWidth, rowHeight);
            }

            limitLabel.setBounds(x, y, labelWidth + 30, rowHeight);
            x += labelWidth + 30;
            limitSpin.setBounds(x, y, spinWidth, rowHeight);
            x += spinWidth + columnGap + 25;
            stopLabel.setBounds(x, y, labelWidth + 30, rowHeight);

            if (stackedLayout)
            {
                stopCopyButton.setBounds(x, y + rowHeight, labelWidth + spinWidth + 30, rowHeight);
            }
            else
            {
                stopCopyButton.setBounds(x + 30, y + rowHeight, labelWidth + spinWidth, rowHeight);
            }

            x += labelWidth + 30;
            stopSpin.setBounds(x, y, spinWidth, rowHeight);
            pricePanel.add(ocoCheckBox, null);
            pricePanel.add(limitLabel, null);
            pricePanel.add(limitSpin, null);
            pricePanel.add(limitCopyButton, null);
            pricePanel.add(stopLabel, null);
            pricePanel.add(stopSpin, null);
            pricePanel.add(stopCopyButton, null);
        }

        return(pricePanel);
    }

    /**
     * Same geometry as the price row, with take profit in the limit column and stop loss in the
     * stop column.
     */
    private JPanel buildSltpPanel()
    {
        int x;
        int y;

        JPanel sltpPanel = new JPanel();
        sltpPanel.setLayout(null);

        x = 0;
        y = 0;
        ifDoneCheckBox.setBounds(x, y, maxLabelWidth + 25, rowHeight);

        if (stackedLayout)
        {
            x += stackedOffset;
        }
        else
        {
            x += maxLabelWidth + 25 + columnGap;
        }

        if (stackedLayout)
        {
            takeProfitButton.setBounds(x, y + rowHeight, labelWidth + spinWidth + 30, rowHeight);
        }
        else
        {
            takeProfitButton.setBounds(x + 30, y + rowHeight, labelWidth + spinWidth, rowHeight);
        }

        takeProfitLabel.setBounds(x, y, labelWidth + 30, rowHeight);
        x += labelWidth + 30;
        takeProfitSpin.setBounds(x, y, spinWidth, rowHeight);
        x += spinWidth + columnGap + 25;
        stopLossLabel.setBounds(x, y, labelWidth + 30, rowHeight);

        if (stackedLayout)
        {
            stopLossButton.setBounds(x, y + rowHeight, labelWidth + spinWidth + 30, rowHeight);
        }
        else
        {
            stopLossButton.setBounds(x + 30, y + rowHeight, labelWidth + spinWidth, rowHeight);
        }

        x += labelWidth + 30;
        stopLossSpin.setBounds(x, y, spinWidth, rowHeight);
        sltpPanel.add(ifDoneCheckBox, null);
        sltpPanel.add(takeProfitLabel, null);
        sltpPanel.add(takeProfitSpin, null);
        sltpPanel.add(takeProfitButton, null);
        sltpPanel.add(stopLossLabel, null);
        sltpPanel.add(stopLossSpin, null);
        sltpPanel.add(stopLossButton, null);

        return(sltpPanel);
    }

    /**
     * On switching to limit mode the stop value is discarded, so updateSpinners can fill a default
     * into the now empty limit field.
     */
    private void onLimitSelected(java.awt.event.ActionEvent e)
    {
        stopSpin.setEnabled(false);
        stopSpin.setValue("");
        limitSpin.setEnabled(true);
        limitSpin.requestFocus(true);


        updateSpinners( true, ifDoneCheckBox.isSelected() );
    }

    /**
     * Mirror of onLimitSelected: the limit value is discarded and the stop field becomes the
     * active one.
     */
    private void onStopSelected(java.awt.event.ActionEvent e)
    {
        limitSpin.setEnabled(false);
        limitSpin.setValue("");
        stopSpin.setEnabled(true);
        stopSpin.requestFocus(true);

        updateSpinners( true, ifDoneCheckBox.isSelected() );
    }

    /**
     * Runs on every OCO check-box change, including programmatic ones. updateSpinners runs first,
     * filling limit and derived stop when OCO turns on; the texts are then stored and the panel is
     * rebuilt for the new mode.
     */
    private void onOcoToggled( java.awt.event.ItemEvent e )
    {
        updateSpinners( ocoCheckBox.isSelected(), ifDoneCheckBox.isSelected() );

        String limitText = null;
        savedLimitText = ((limitText = limitSpin.getValue())!=null && limitText.length() > 0)?limitText:savedLimitText;
        String stopText = null;
        savedStopText = ((stopText = stopSpin.getValue())!=null && stopText.length() > 0)?stopText:savedStopText;

        this.removeAll();

        if (ocoCheckBox.isSelected())
      	{

            add(buildPricePanel(true));
            if (sltpEnabled) this.add(buildSltpPanel());

            limitSpin.setEnabled(true);
            stopSpin.setEnabled(true);
            // OCO and if-done exclude each other: unchecking if-done here fires its listener,
            // which clears and disables SL/TP.
            ifDoneCheckBox.setEnabled(false);
            ifDoneCheckBox.setSelected(false);
            stopLossSpin.setEnabled(false);
            stopLossLabel.setEnabled(false);
            takeProfitSpin.setEnabled(false);
            takeProfitLabel.setEnabled(false);
            limitSpin.requestFocus(true);


            // A numeric limit yields a derived stop; failing that, a numeric stop yields a derived
            // limit. Empty or unparseable fields leave both as they are.
            if ( getLimitPrice() != null  )
            {
                BigDecimal ocoPx = null;
                if ( (ocoPx = getOCOPrice( STOP_PRICE, priceSource, getLimitPrice() )) != null )
                {
                    stopSpin.setValue(ocoPx.toString());
                }
            }
            else if ( getStopPrice() != null  )
            {
                BigDecimal ocoPx = null;
                if ( (ocoPx = getOCOPrice( LIMIT_PRICE, priceSource, getStopPrice() )) != null )
                {
                    limitSpin.setValue(ocoPx.toString());
                }
            }

        }
        else
        {
            this.add(buildPricePanel(false));
            if (sltpEnabled) this.add(buildSltpPanel());

            // Back to single-price mode: both fields are cleared, then a stored limit is restored
            // in limit mode, or else a stored stop in stop mode.
            limitRadio.setSelected(true);
            limitSpin.setValue("");
            limitSpin.setEnabled(true);
            stopSpin.setValue("");
            stopSpin.setEnabled(false);
            limitSpin.requestFocus(true);

            // Radio setSelected does not run the radio action listeners, so enablement and focus
            // are set here by hand.
            if ( savedLimitText != null )
            {
                limitRadio.setSelected(true);
                limitSpin.setEnabled(true);
                stopSpin.setEnabled(false);
                limitSpin.requestFocus(true);
                limitSpin.setValue( savedLimitText );
            }
            else if ( savedStopText != null )
            {
                stopRadio.setSelected(true);
                limitSpin.setEnabled(false);
                stopSpin.setEnabled(true);
                stopSpin.requestFocus(true);
                stopSpin.setValue( savedStopText );
            }
            ifDoneCheckBox.setEnabled(true);
            savedLimitText = null;
            savedStopText = null;
    	}

        // validate and repaint are needed because the children were replaced while the panel may
        // be on screen.
        this.validate();
        this.repaint();
    }

    /**
     * Checking enables SL/TP and lets updateSpinners fill defaults from the active price;
     * unchecking clears both values so the validator sees empty, and therefore accepted, fields.
     */
    private void onSltpToggled(java.awt.event.ItemEvent e)
    {
        if (ifDoneCheckBox.isSelected())
        {
            stopLossLabel.setEnabled(true);
            takeProfitLabel.setEnabled(true);
            stopLossSpin.setEnabled(true);
            takeProfitSpin.setEnabled(true);

            updateSpinners( true, true );
        }
        else
        {
            stopLossLabel.setEnabled(false);
            takeProfitLabel.setEnabled(false);
            stopLossSpin.setEnabled(false);
            takeProfitSpin.setEnabled(false);
            stopLossSpin.setValue("");
            takeProfitSpin.setValue("");

            updateSpinners( true, false );
        }
    }

    /**
     * Validates the form and shows an error popup on the first problem. It returns true without
     * checks when the entry controls are disabled, which setEnabled(false) causes.
     */
    public boolean isCorrectInput(int marketCode)
    {
        // Each text is trimmed first, so surrounding spaces do not count as input.
        String sInvalidMessage = null;
        String sInput_LimitPrice = limitSpin.getValue().trim();
        String sInput_StopPrice = stopSpin.getValue().trim();

        String sInput_StopLoss = stopLossSpin.getValue().trim();

        String sInput_TakeProfit = takeProfitSpin.getValue().trim();

        // Checks also run when OCO is disabled by configuration but the radios are still enabled.
        if (ocoCheckBox.isEnabled() || (ocoDisabled && limitRadio.isEnabled()))
        {
            if (ocoCheckBox.isSelected())
            {
                // OCO needs both prices; the limit is checked first and the stop only if the limit
                // passed, so the popup names the first problem found.
                if (sInput_LimitPrice.equals("") || sInput_StopPrice.equals(""))
                {
                    sInvalidMessage = sOCOErrorMessage;
                }
                else
                {
                    sInvalidMessage = validatePriceKey(sInput_LimitPrice, marketCode, sLimitPriceInvalidMessage,
                                                       sLimitPriceMaxMessage, sLimitPriceMinMessage, sLimitPriceScaleMessage);

                    if (sInvalidMessage.length() == 0)
                    {
                        sInvalidMessage = validatePriceKey(sInput_StopPrice, marketCode, sStopPriceInvalidMessage,
                                                           sStopPriceMaxMessage, sStopPriceMinMessage, sStopPriceScaleMessage);
                    }
                }
            }
            else
            {
                if (limitRadio.isSelected())
                {
                    sInvalidMessage = validatePriceKey(sInput_LimitPrice, marketCode, sLimitPriceInvalidMessage,
                                                       sLimitPriceMaxMessage, sLimitPriceMinMessage, sLimitPriceScaleMessage);
                }
                else
                {
                    sInvalidMessage = validatePriceKey(sInput_StopPrice, marketCode, sStopPriceInvalidMessage,
                                                       sStopPriceMaxMessage, sStopPriceMinMessage, sStopPriceScaleMessage);
                }
            }

            // SL and TP are optional because validatePriceMessage accepts an empty string; take
            // profit is checked only when stop loss passed.
            if ( sInvalidMessage.length() == 0 && sltpEnabled )
            {
                sInvalidMessage = validatePriceMessage(sInput_StopLoss, marketCode, "Val_Stop_Loss_Invalid_Price_DL",  "Val_Stop_Loss_Invalid_Price", "Val_Stop_Loss_Price_Greater_0", "Val_Stop_Loss_Price_Exceed_Max");
                if ( sInvalidMessage.length() == 0 )
                {
                    sInvalidMessage = validatePriceMessage(sInput_TakeProfit, marketCode, "Val_Take_Profit_Invalid_Price_DL", "Val_Take_Profit_Invalid_Price", "Val_Take_Profit_Price_Greater_0", "Val_Take_Profit_Price_Exceed_Max");
                }
            }

            if (sInvalidMessage.length() > 0)
            {
                // The popup is parented to the container holding this panel, and showing it
                // returns false to the caller.
                MessagePopup popup = new MessagePopup(this.getParent(), translator.t("Error"), sInvalidMessage, 0, translator, null, 1);
                popup.show();
                return(false);
            }
        }

        return true;
    }

    /**
     * Returns the first matching message, or an empty string when the input is valid. The order
     * is: empty, not a number, below minPrice, too many decimals for the market's currency pair,
     * above maxPrice.
     */
    private String validatePriceKey(String sNumber, int marketCode, String sInvalidMessage, String sMaxMessage,
                                    String sMinMessage, String sScaleMessage)
    {
        BigDecimal bdNumber;

        // An empty price is an error here because the active limit or stop price must be given.
        if (sNumber == null || sNumber.length() == 0)
        {
            return(sInvalidMessage);
        }

        if (sNumber.length() > 0)
        {
            try
            {
                bdNumber = new BigDecimal(sNumber);
            }
            catch(NumberFormatException e)
            {
                return(sInvalidMessage);
            }

            if (bdNumber.compareTo(minPrice) < 0)
            {
                return(sMinMessage);
            }

            // Example with 4 decimals: "1.23456" has scale 5 and gets the scale message, while
            // "-1" already failed on the minimum check above.
            if (bdNumber.scale() > controlManager.getFXCurrencyPair(marketCode).getDecimal())
            {
                return(sScaleMessage);
            }

            if (bdNumber.compareTo(maxPrice) > 0)
            {
                return(sMaxMessage);
            }
        }

        return("");
    }

    /**
     * Same order of checks as validatePriceKey, but for optional fields: an empty string passes,
     * and the invalid and below-minimum keys are passed through translator.t.
     */
    private String validatePriceMessage(String sNumber, int marketCode,
                                        String sScalePriceErrKey, String sInvalidPriceKey, String sGreath0PriceKey,
                                        String sExceedMaxPriceKey)
    {
        BigDecimal bdNumber;

        //Check input string null
        if (sNumber == null)
        {
            return(translator.t(sInvalidPriceKey));
        }

        if (sNumber.length() > 0)
        {
            try
            {
                bdNumber = new BigDecimal(sNumber);
            }
            catch(NumberFormatException e)
            {
                return(translator.t(sInvalidPriceKey));
            }

            if (bdNumber.compareTo(minPrice) < 0)
            {
                return(translator.t(sGreath0PriceKey));
            }

            if (bdNumber.scale() > controlManager.getFXCurrencyPair(marketCode).getDecimal())
            {
                return(sScalePriceErrKey);
            }

            if (bdNumber.compareTo(maxPrice) > 0)
            {
                return(sExceedMaxPriceKey);
            }
        }

        return("");
    }

    /**
     * Returns to the initial single-price limit layout and forgets product and side, so refreshes
     * and defaults stay off until setMarketCode and setBidOrAsk run again. Unchecking OCO after
     * the rebuild may fire onOcoToggled, which rebuilds once more.
     */
    public void reset()
    {
        this.removeAll();
        this.add(buildPricePanel(false));

        if (sltpEnabled) this.add(buildSltpPanel());

        priceSource = "";
        productParam = null;


        ifDoneCheckBox.setSelected(false);
        stopLossLabel.setEnabled(false);
        takeProfitLabel.setEnabled(false);

        stopLossSpin.setEnabled(false);
        takeProfitSpin.setEnabled(false);
        stopLossSpin.setValue("");
        takeProfitSpin.setValue("");
        ocoCheckBox.setSelected(false);
        limitRadio.setSelected(true);

        limitSpin.setEnabled(true);
        limitSpin.setValue("");
        stopRadio.setSelected(false);
        stopSpin.setEnabled(false);
        stopSpin.setValue("");
        limitSpin.requestFocus(true);

        stopLossButton.setText("");
        stopLossButton.setToolTipText(null);
        stopLossButton.setEnabled(false);
        stopLossButton.setVisible(false);
        takeProfitButton.setText("");
        takeProfitButton.setToolTipText(null);
        takeProfitButton.setEnabled(false);
        takeProfitButton.setVisible(false);
        stopCopyButton.setText("");
        stopCopyButton.setToolTipText(null);
        stopCopyButton.setEnabled(false);
        stopCopyButton.setVisible(false);
        limitCopyButton.setText("");
        limitCopyButton.setToolTipText(null);
        limitCopyButton.setEnabled(false);
        limitCopyButton.setVisible(false);
        this.validate();
        this.repaint();
    }

    /**
     * Rebuilds the layout with the OCO check box shown or hidden; showing it uses the label row,
     * hiding it the radio row, and no selection state changes.
     */
    public void setOCOVisible(boolean flag)
    {
        this.removeAll();

        if (!flag)
        {
            this.add(buildPricePanel(false));

            if (this.sltpEnabled)
            {
                this.add(buildSltpPanel());
            }

            ocoCheckBox.setVisible(flag);
        }
        else
        {
            this.add(buildPricePanel(true));

            if (this.sltpEnabled)
            {
                this.add(buildSltpPanel());
            }

            ocoCheckBox.setVisible(flag);
        }

        this.validate();
        this.repaint();
    }

    /**
     * Parses the limit text; blank or non-numeric text gives null, which the code here treats as
     * no limit price. No bound or scale checks are applied.
     */
    public BigDecimal getLimitPrice()
    {
        BigDecimal bdNumber;

        try
        {
            bdNumber = new BigDecimal(limitSpin.getValue().trim());
            return(bdNumber);
        }
        catch(NumberFormatException e)
        {
            return(null);
        }
    }

    public BigDecimal getStopPrice()
    {
        BigDecimal bdNumber;

        try
        {
            bdNumber = new BigDecimal(stopSpin.getValue().trim());
            return(bdNumber);
        }
        catch(NumberFormatException e)
        {
            return(null);
        }
    }

    /**
     * Returns null unless if-done is checked and the field has text; parse errors also give null.
     */
    public BigDecimal getTakeProfit()
    {
        if ( takeProfitSpin.getValue().length() == 0 || !ifDoneCheckBox.isSelected() ) return null;
        try
        {
            BigDecimal bdNumber = new BigDecimal( takeProfitSpin.getValue().trim() );
            return bdNumber;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    public BigDecimal getStopLoss()
    {
        if ( stopLossSpin.getValue().length() == 0 || !ifDoneCheckBox.isSelected() ) return null;
        try
        {
            BigDecimal bdNumber = new BigDecimal( stopLossSpin.getValue().trim() );
            return bdNumber;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Loads given prices into the panel, where a limit and a stop together mean OCO. Checking or
     * unchecking the box fires onOcoToggled before the fields below are cleared, so anything it
     * writes is overwritten. With both prices, the stop radio ends up selected.
     */
    public void setPrices( String sLimitPrice, String sStopPrice, String sStopLoss, String sTakeProfit )
    {
        if ( sLimitPrice != null && sStopPrice != null )
        {
            ocoCheckBox.setSelected( true );
        }
        else
        {
            ocoCheckBox.setSelected( false );
        }

        // Unchecking if-done clears SL/TP through its listener; the fields are then emptied in any
        // case.
        ifDoneCheckBox.setSelected( false );

        limitSpin.setValue( "" );
        stopSpin.setValue( "" );
        stopLossSpin.setValue( "" );
        takeProfitSpin.setValue( "" );

        // Radio setSelected does not run onLimitSelected or onStopSelected, so enablement is set
        // here directly.
        if ( sLimitPrice != null )
        {
            limitRadio.setSelected( true );
            limitSpin.setEnabled( true );
            stopSpin.setEnabled( ocoCheckBox.isSelected() );
            limitSpin.setValue( sLimitPrice );
       }
        if ( sStopPrice != null )
        {
            stopRadio.setSelected( true );
            stopSpin.setEnabled( true );
            limitSpin.setEnabled( ocoCheckBox.isSelected() );
            stopSpin.setValue( sStopPrice );
       }

        if ( ocoCheckBox.isSelected() )
        {
            ifDoneCheckBox.setEnabled( false );
            ifDoneCheckBox.setSelected( false );
            stopLossSpin.setEnabled( false );
            takeProfitSpin.setEnabled( false );
        }
        else
        {
            // Checking if-done runs onSltpToggled, which may fill default SL/TP from the price
            // just set; the given values are written afterwards, so a missing one keeps its
            // default.
            if ( sStopLoss != null || sTakeProfit != null )
            {
                ifDoneCheckBox.setSelected( true );
                if ( sStopLoss != null )
                {
                    stopLossSpin.setValue( sStopLoss );
               }
                if ( sTakeProfit != null )
                {
                    takeProfitSpin.setValue( sTakeProfit );
               }
           }
       }
   }


    public boolean isOCO()
    {
        return ( ocoCheckBox.isSelected() );
    }

    public boolean isSLTP()
    {
        return ( ifDoneCheckBox.isSelected() );
    }

    /**
     * Toggles the child controls, not the panel itself. Disabling unchecks OCO and if-done, clears
     * every field and hides the copy buttons; enabling restores the SL/TP controls only while
     * if-done is still checked.
     */
    @Override
    public void setEnabled( boolean isEnable )
    {
        if ( !isEnable )
        {
            ocoCheckBox.setSelected( false );
        }
        // ocoDisabled overrides isEnable for the OCO check box.
        if ( ocoDisabled )
        {
            ocoCheckBox.setEnabled( false );
            ocoCheckBox.setSelected( false );
        }
        else
        {
            ocoCheckBox.setEnabled( isEnable );
        }

        limitRadio.setEnabled( isEnable );
        stopRadio.setEnabled( isEnable );
        limitLabel.setEnabled( isEnable );
        stopLabel.setEnabled( isEnable );
        limitSpin.setEnabled( isEnable );
        stopSpin.setEnabled( isEnable );
        ifDoneCheckBox.setEnabled( isEnable );

        // When enabling with if-done unchecked, neither branch runs, so SL/TP keep their current
        // enablement.
        if ( ifDoneCheckBox.isSelected() && isEnable )
        {
            stopLossSpin.setEnabled( true );
            takeProfitSpin.setEnabled( true );
            stopLossLabel.setEnabled( true );
            takeProfitLabel.setEnabled( true );
        }
        else if ( !ifDoneCheckBox.isSelected() && !isEnable )
        {
            stopLossSpin.setEnabled( false );
            takeProfitSpin.setEnabled( false );
            stopLossLabel.setEnabled( false );
            takeProfitLabel.setEnabled( false );
        }

        // A checked OCO box keeps if-done and SL/TP off even after enabling.
        if ( ocoCheckBox.isSelected() )
        {
            ifDoneCheckBox.setEnabled( false );
            stopLossSpin.setEnabled( false );
            takeProfitSpin.setEnabled( false );
            stopLossLabel.setEnabled( false );
            takeProfitLabel.setEnabled( false );
       }
        if ( !isEnable )
        {
            ifDoneCheckBox.setSelected( false );
            stopLossSpin.setValue( "" );
            takeProfitSpin.setValue( "" );
            ocoCheckBox.setSelected( false );
            limitSpin.setValue( "" );
            stopSpin.setValue( "" );
            limitCopyButton.setVisible(false);
            stopCopyButton.setVisible(false);
            stopLossButton.setVisible(false);
            takeProfitButton.setVisible(false);
       }
   }

    /**
     * Authorisation, connection-loss and resume events need no handling; the panel reacts only to
     * quote data.
     */
    public void onAuthReply(List marketIdList)
    {
    }

    /**
     * Called by the quote manager for each update; exceptions from refreshPrices are logged here
     * instead of reaching the caller.
     */
    public void onQuoteDataChange(List quoteDataList)
    {
        try
        {
            refreshPrices(quoteDataList);
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Err in onQuoteDataChange - refresh", e);
        }
    }

    public void onQuoteServerLost()
    {
    }

    public void onQuoteServerResumeSuccess()
    {
    }

    /**
     * Action behind a copy button: its name is the hint text and its SHORT_DESCRIPTION the
     * tooltip. refreshPrices installs a new one on every quote, so a click copies the price from
     * the most recent refresh.
     */
    final class CopyPriceAction extends AbstractAction
    {
        private BigDecimal priceToSet = null;
        private SpinField spinToSet = null;

        public CopyPriceAction(String name, String tooltip, SpinField spinToSet, BigDecimal priceToSet)
        {
            super(name);
            this.putValue(SHORT_DESCRIPTION, tooltip);
            this.spinToSet = spinToSet;
            this.priceToSet = priceToSet;
        }

        /**
         * A null price or target makes the click do nothing.
         */
        public final void actionPerformed(ActionEvent e)
        {
            if (priceToSet != null && spinToSet != null)
            {
                spinToSet.setValue(priceToSet.toString());
            }
        }
    }
}
