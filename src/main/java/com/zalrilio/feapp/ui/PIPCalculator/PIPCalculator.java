/*
 * Builds a Swing panel that works out the value of one pip (or tick) for a chosen product and lot
 * size, and in detail mode converts between a profit/loss amount and a number of pips. init builds
 * the widgets, registers the panel as a quote listener and fills the product combo from product
 * parameters with positive visibility; initLayout then restores saved choices and selects a
 * product. Quote callbacks, key presses, the lot spinner, the check box and the mode button all
 * lead into refresh, which finds the selected market's quote, asks FXCalcManager for the pip value
 * and writes the result to the fields. The shared pipValue field carries that result from refresh
 * into advCal, so refresh has to run before advCal reads it. saveLayout and initLayout write and
 * read the same PANEL_SETTING keys.
 */
package com.zalrilio.feapp.ui.PIPCalculator;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXCalcManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.util.ComboBoxModelList;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Acts both as a stream-quote listener, receiving price lists through onQuoteDataChange and
 * onAuthReply, and as a desktop panel whose settings are saved under a layout name and whose
 * parent internal frame it resizes.
 */
public class PIPCalculator extends JPanel implements
        StreamProductTradingListener, IFXPanel
{
    private Logger logger = Logger.getLogger("PIPCalculator");

    public static final Color PRICE_RAISE_COLOR = new Color(113, 215, 83);
    public static final Color PRICE_DROP_COLOR = new Color(234, 142, 145);
    public static final Color colorSuffixBG = new Color(179, 184, 198);
    public static final Color colorPrefixFG = new Color(62, 88, 179);
    /**
     * Point size of the bold font that setPanelFont gives the currency combo.
     */
    public static final int nCboSize = 11;
    /**
     * Point size used for the small fonts derived in setPanelFont.
     */
    public static final int nSmallSize = 10;

    /**
     * Frame sizes for simple and detail mode; the constructor replaces both through updateSizes,
     * and refresh applies the one that matches detailMode on every call.
     */
    private Dimension simpleSize = new Dimension(210, 180);
    private Dimension detailSize = new Dimension(210, 230);

    /**
     * Operation selectors for advCal, which compares calType with ==, so only these constant
     * objects select an operation and any other string yields N/A.
     */
    public static final String CAL_PL = "CAL_PL";
    public static final String CAL_PIP = "CAL_PIP";

    private ControlManager controlManager;
    private String description;
    private RS resources;
    /**
     * -1 means no product is chosen yet; refresh returns early while it is negative, and
     * cboCurr_actionPerformed sets it from the selected product's parameters.
     */
    private int marketCode = -1;
    /**
     * Holds the concatenated, sorted product descriptions built by buildProductKey in init.
     */
    private String productListKey = "";
    /**
     * Read from the applet in init; refresh checks it together with the quote's indicator.
     */
    private boolean qsIndicatorOn = false;
    /**
     * Maps each combo description to its FXClientProductParamEx; filled in init and keyed by
     * getQSDescription, and for a repeated description the first parameter is kept.
     */
    private HashMap productParamByDescription = new HashMap();
    /**
     * Defaults 3 and 1 equal the fallbacks initLayout uses when nothing is saved; both are only
     * stored, returned and persisted by saveLayout.
     */
    private int replyDispressStatus = 3;
    private int confirmStatus = 1;
    private Font boldFont;
    private ComboBoxModelList currencyModel;
    private JComboBox currencyCombo;
    private JPanel mainPanel;
    private LotSpinField lotSpinner;
    private JLabel sizeLabel;
    private JLabel priceLabel;
    private JLabel pipValueLabel;
    private JTextField priceField;
    private JTextField pipValueField;
    private JLabel currencyLabel;
    private JCheckBox currentPriceCheck;
    private IFXJButton toggleModeButton;
    /**
     * Decides which frame size refresh applies and whether the P/L and pips rows are in the grid.
     */
    private boolean detailMode = false;
    /**
     * True while the Current Price box is checked: refresh then writes the quote's bid into
     * priceField; when false it reads the typed price from priceField instead.
     */
    private boolean useCurrentPrice = true;
    /**
     * Next free row in mainPanel's GridBagLayout; buildComponents advances it row by row and
     * setDetailRows continues from it.
     */
    private int gridRow = 0;
    /**
     * One constraint object is reused for every add; each add sets gridx and gridy first, while
     * fill, weights and insets carry over from earlier rows.
     */
    private GridBagConstraints gridConstraints = new GridBagConstraints();
    private JTextField plField;
    private JTextField pipsField;
    private JLabel spacerLabel;
    private JLabel multiplierLabel;
    private JTextField contractSizeField;
    private JPanel buttonPanel;
    /**
     * Pip value for a quantity of one as last computed by refresh, multiplied by minChange when
     * usesPips is false; advCal and the pip value field multiply it by the lot size. Set to NaN
     * when a new product is selected until refresh prices it.
     */
    private double pipValue;
    private JRadioButton plRadio;
    private JRadioButton pipsRadio;
    public static final int NO_ACTIVE = 0;
    public static final int PL_ACTIVE = 1;
    public static final int PIP_ACTIVE = 2;
    /**
     * Records which of the P/L or pips fields last accepted a key; refresh's finally block
     * recomputes the other field from it while in detail mode.
     */
    private int activeField = NO_ACTIVE;
    /**
     * Set by updateUnitLabels: false for market codes of 50 and above, which switches the labels
     * to ticks and makes refresh scale pipValue by the product's minChange. It stays false until
     * updateUnitLabels first runs.
     */
    private boolean usesPips;

    /**
     * Only stores the resources and sets the sizes; the widgets and controlManager are set later
     * in init, so members that use them need init to have run.
     */
    public PIPCalculator(RS resources)
    {
        this.resources = resources;
        updateSizes(true);
    }

    /**
     * Sets simpleSize and detailSize. Heights are 180 and 240 plus 20 extra pixels when
     * sizeBasedOnLanguage is true, as the constructor passes; the final branch then gives 210x200
     * for simple and 210x260 for detail. The other branches change only the width, to 250, 300,
     * 260 or 240.
     */
    private void updateSizes(boolean sizeBasedOnLanguage)
    {
        int extra = 0;
        if (sizeBasedOnLanguage)
        {
            extra = 20;
        }

        if ("fr" == this.resources.getLangCode())
        {
            this.simpleSize = new Dimension(250, 180 + extra);
            this.detailSize = new Dimension(250, 240 + extra);
        }
        else if ("zh_GB" == this.resources.getLangCode())
        {
            this.simpleSize = new Dimension(300, 180 + extra);
            this.detailSize = new Dimension(300, 240 + extra);
        }
        else if ("zh_TW" == this.resources.getLangCode())
        {
            this.simpleSize = new Dimension(300, 180 + extra);
            this.detailSize = new Dimension(300, 240 + extra);
        }
        else if ("ru" == this.resources.getLangCode())
        {
            this.simpleSize = new Dimension(260, 180 + extra);
            this.detailSize = new Dimension(260, 240 + extra);
        }
        else if ("id" == this.resources.getLangCode())
        {
            this.simpleSize = new Dimension(240, 180 + extra);
            this.detailSize = new Dimension(240, 240 + extra);
        }
        else if ("hu" == this.resources.getLangCode())
        {
            this.simpleSize = new Dimension(260, 180 + extra);
            this.detailSize = new Dimension(260, 240 + extra);
        }
        else
        {
            this.simpleSize = new Dimension(210, 180 + extra);
            this.detailSize = new Dimension(210, 240 + extra);
        }
    }

    /**
     * Creates every widget and lays out the simple-mode rows: currency, price, current-price check
     * box, size, multiplier, pip value and the toggle button, with labels in column 0 and fields
     * in column 1. The P/L and pips rows are created here but are put into mainPanel only by
     * setDetailRows. It ends by calling setPanelFont, which reads controlManager, so
     * controlManager must be set first, as init does.
     */
    private void buildComponents()
    {
        // Reset the components
        this.removeAll();
        this.setLayout(new BorderLayout());

        // currency option combo box
        currencyLabel = new JLabel(this.resources.t("Curr.") + ": ");
        currencyModel = new ComboBoxModelList();
        currencyCombo = new JComboBox(currencyModel);
        currencyCombo.setMaximumRowCount(10);

        // Choosing a product points the calculator at that market and recomputes.
        currencyCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cboCurr_actionPerformed(e);
            }
        });

        this.mainPanel = new JPanel();
        this.mainPanel.setLayout(new GridBagLayout());

        // main panel contains option, size, and price
        this.gridConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.gridConstraints.weightx = 1.0;
        this.gridConstraints.weighty = 1.0;
        this.gridConstraints.insets = new Insets(1, 1, 5, 1);// top, left,
                                                             // bottom, right
        this.gridConstraints.gridwidth = 1;

        // currency
        this.gridConstraints.gridx = 0;
        this.gridConstraints.gridy = this.gridRow;
        mainPanel.add(currencyLabel, this.gridConstraints);

        this.gridConstraints.gridx = 1;
        // gridRow++ uses the current row and then advances it, so a label and its field share a
        // row and the next pair starts one row lower.
        this.gridConstraints.gridy = this.gridRow++;
        mainPanel.add(currencyCombo, this.gridConstraints);

        // price
        this.gridConstraints.gridx = 0;
        this.gridConstraints.gridy = this.gridRow;
        this.gridConstraints.insets = new Insets(1, 1, 1, 1);
        priceLabel = new JLabel(resources.t("Price") + ": ");
        mainPanel.add(priceLabel, this.gridConstraints);

        this.gridConstraints.gridx = 1;
        this.gridConstraints.gridy = this.gridRow++;
        priceField = new JTextField();
        // Read-only while Current Price is checked; chkCurrentPrice_actionPerformed makes it
        // editable so a price can be typed.
        priceField.setEditable(false);
        mainPanel.add(priceField, this.gridConstraints);

        priceField.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent e)
            {
                // Accepts digits, backspace (8), delete (127) and a single '.'; any other key, or
                // any non-deleting key once the text is longer than 11 characters, beeps and is
                // consumed. Example: typing '.' into '1.25' is rejected because a dot is already
                // there.
                char keyChar = e.getKeyChar();
                if (!Character.isDigit(keyChar) && keyChar != 8 && keyChar != 127
                        && (keyChar != '.' || priceField.getText().indexOf('.') >= 0)
                        || ((priceField.getText().length() > 11) && (keyChar != 8 && keyChar != 127)))
                {
                    // Procedure to consume the KeyEvent
                    getToolkit().beep();
                    e.consume();
                }
                else
                {
                    // do update
                    refresh(null);
                }
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
                // do refresh
                refresh(null);
            }
        });
        priceField.setToolTipText(resources.t("Display current price/Enter price"));

        this.gridConstraints.gridx = 1;
        this.gridConstraints.gridy = this.gridRow++;
        // Starts checked, matching the initial true of useCurrentPrice.
        this.currentPriceCheck = new JCheckBox(resources.t("Current Price"));
        this.currentPriceCheck.setSelected(true);
        mainPanel.add(this.currentPriceCheck, this.gridConstraints);
        currentPriceCheck.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                chkCurrentPrice_actionPerformed(e);
            }
        });

        sizeLabel = new JLabel(this.resources.t("Size") + ": ");
        this.gridConstraints.gridx = 0;
        this.gridConstraints.gridy = this.gridRow;
        mainPanel.add(sizeLabel, this.gridConstraints);

        String sizeText = "1";
        double lotSize = 1;
        // The spinner starts at 1 with a range of 0 to 10000 and a step of 1. Each change
        // refreshes, because the displayed pip value is pipValue times the spinner's value; a
        // failure is logged so the spinner keeps working.
        lotSpinner = new LotSpinField(lotSize, 0, 10000.0, 1d, sizeText)
        {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent evt)
            {
                super.adjustmentValueChanged(evt);
                try
                {
                    refresh(null);
                }
                catch (Exception ex)
                {
                    try
                    {
                        logger.log(Level.WARNING, "Fail to refresh after SpinField lotSize adjustmentValueChanged", ex);
                    }
                    catch (Exception ex1)
                    { }
                }
            }
        };
        lotSpinner.setPreferredSize(new Dimension(52, 22));
        lotSpinner.setMinimumSize(new Dimension(20, 22));
        this.gridConstraints.gridx = 1;
        this.gridConstraints.gridy = this.gridRow++;
        mainPanel.add(lotSpinner, this.gridConstraints);

        // multiplier - contract size
        multiplierLabel = new JLabel(this.resources.t("Multiplier") + ": ");
        this.gridConstraints.gridx = 0;
        this.gridConstraints.gridy = this.gridRow;
        mainPanel.add(multiplierLabel, this.gridConstraints);

        contractSizeField = new JTextField();
        // Shows the product's contract size, which refresh fills in.
        contractSizeField.setEditable(false);
        this.gridConstraints.gridx = 1;
        this.gridConstraints.gridy = this.gridRow++;
        mainPanel.add(contractSizeField, this.gridConstraints);

        // pip value
        this.pipValueLabel = new JLabel(this.resources.t("Pip Value") + ": ");
        this.gridConstraints.gridx = 0;
        this.gridConstraints.gridy = this.gridRow;
        this.mainPanel.add(pipValueLabel, this.gridConstraints);
        pipValueField = new JTextField();
        pipValueField.setEditable(false);
        pipValueField.setToolTipText(resources.t("Output of Pip Value"));

        this.gridConstraints.gridx = 1;
        this.gridConstraints.gridy = this.gridRow++;
        mainPanel.add(pipValueField, this.gridConstraints);

        // button toggle to detail mode
        toggleModeButton = new IFXJButton(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/general/DetailVertical16.gif"))
        {
            @Override
            public Point getToolTipLocation(MouseEvent event)
            {
                // Places the tooltip left of and above the button's origin.
                return new Point(-95, -10);
            }
        };
        toggleModeButton.setToolTipText(resources.t("To Detail Mode"));
        toggleModeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnToggleMode_actionPerformed(e);
            }
        });

        this.gridConstraints.gridx = 1;
        this.gridConstraints.gridy = this.gridRow++;
        // The toggle button sits in column 1, aligned to the right.
        this.buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        this.buttonPanel.add(toggleModeButton);
        mainPanel.add(buttonPanel, this.gridConstraints);

        // P/L
        this.plRadio = new JRadioButton(this.resources.t("P/L") + ": ");

        this.plField = new JTextField();
        this.plField.setToolTipText(resources.t("To calculate Pips, Enter P/L"));
        // pips

        this.pipsRadio = new JRadioButton(this.resources.t("Pips") + ": ");
        this.pipsField = new JTextField()
        {
            @Override
            public Point getToolTipLocation(MouseEvent event)
            {
                return new Point(-95, -20);
            }
        };
        this.pipsField.setToolTipText(resources.t("To calculate P/L, Enter Pips"));

        // radio button listeners

        ButtonGroup group = new ButtonGroup();
        group.add(this.pipsRadio);
        group.add(this.plRadio);

        this.plRadio.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                plField.setEditable(true);
                pipsField.setEditable(false);
            }
        });

        this.pipsRadio.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                plField.setEditable(false);
                pipsField.setEditable(true);
            }
        });

        // P/L and pips listeners
        this.plField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyTyped(KeyEvent e)
            {
                // Uses the same filter as priceField: digits, backspace, delete and one '.', with
                // no non-deleting key after 11 characters; an accepted key marks P/L as the active
                // field for later refreshes.
                char keyChar = e.getKeyChar();

                if (!Character.isDigit(keyChar) && keyChar != 8 && keyChar != 127
                        && (keyChar != '.' || plField.getText().indexOf('.') >= 0)
                        || ((plField.getText().length() > 11) && (keyChar != 8 && keyChar != 127)))
                {
                    // Procedure to consume the KeyEvent
                    getToolkit().beep();
                    e.consume();
                }
                else
                {
                    // do update
                    activeField = PL_ACTIVE;
                }
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
                // Recomputes pips from the P/L text after each key release; advCal refreshes
                // first, so the current price and lot are used. With a pip value of 10 and a lot
                // of 2, a P/L of 50 gives 50 / 20 = 2.5000 pips.
                pipsField.setText(resources.t(advCal(plField.getText(), null,
                        CAL_PIP)));
            }
        });

        this.pipsField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyTyped(KeyEvent e)
            {
                char keyChar = e.getKeyChar();
                // Pips accept only digits, backspace and delete, with no decimal point; an
                // accepted key marks pips as the active field.
                if ((!Character.isDigit(keyChar) && keyChar != 8 && keyChar != 127)
                        || ((pipsField.getText().length() > 11) && (keyChar != 8 && keyChar != 127)))
                {
                    // Procedure to consume the KeyEvent
                    getToolkit().beep();
                    e.consume();
                }
                else
                {
                    // do update
                    activeField = PIP_ACTIVE;
                }
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
                // With a pip value of 10, a lot of 2 and 3 pips, advCal gives 10 * 3 * 2 = 60,
                // rounded to the branch currency's calc decimals.
                plField.setText(resources.t(advCal(null, pipsField.getText(),
                        CAL_PL)));
            }
        });

        // Reads controlManager through setPanelFont, one reason this method needs init to have
        // stored it.
        this.setPanelFont(this.getFont());

        this.add(this.mainPanel);

        // Blank labels pad the west, east and north edges around the grid.
        this.add(new JLabel(" "), BorderLayout.WEST);
        this.add(new JLabel(" "), BorderLayout.EAST);
        this.add(new JLabel(" "), BorderLayout.NORTH);

        // Only placed in the grid by setDetailRows, in column 0 of the row below the pips row.
        this.spacerLabel = new JLabel("");
    }

    /**
     * Variant that refreshes first, as used by the P/L and pips key listeners.
     */
    public String advCal(String plString, String pipString, String calType)
    {
        return advCal(plString, pipString, calType, true);
    }

    /**
     * Derives one side of the P/L–pips relation from the other using pipValue and the lot size.
     * CAL_PL: P/L = pipValue * pips * lots, rounded half-up to the branch currency's calc
     * decimals. CAL_PIP: pips = P/L / (pipValue * lots), rounded half-up to 4 places. doRefresh
     * false is what refresh's own finally block passes, so refresh is not entered again. Any
     * exception, such as empty text, an unparsable number, a NaN pipValue or a zero divisor,
     * returns N/A.
     */
    public String advCal(String plString, String pipString, String calType,
            boolean doRefresh)
    {
        try
        {
            if (calType == CAL_PL)
            {
                if (doRefresh)
                {
                    refresh(null);
                }

                // Number of decimals of the branch currency, used as the scale of the P/L result.
                int nDecimalDP = this.controlManager.getBranchCurrency().getCalcDecimal();

                BigDecimal oPip = new BigDecimal(pipValue);
                BigDecimal oQty = new BigDecimal(this.lotSpinner.getValue());

                // Example: pipValue 2.5, pips 4 and lot 3 give 2.5 * 4 * 3 = 30, then scaled to,
                // say, two decimals as 30.00.
                String result = oPip.multiply(new BigDecimal(pipString)).multiply(oQty).setScale(nDecimalDP,
                        BigDecimal.ROUND_HALF_UP).toString();

                return result;
            }
            else if (calType == CAL_PIP)
            {
                if (doRefresh)
                {
                    refresh(null);
                }
                BigDecimal qty = new BigDecimal(this.lotSpinner.getValue());
                BigDecimal pipVal = new BigDecimal(pipValue).multiply(qty);
                // Four places, half-up: a P/L of 10 over a pipVal of 3 gives 3.3333.
                String result = new BigDecimal(plString).divide(pipVal,
                        4, BigDecimal.ROUND_HALF_UP).toString();
                return result;
            }
            else
            {
                return "N/A";
            }
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Err in advCal", e);
            return "N/A";
        }
    }

    /**
     * Switches the price source between the live bid and a typed price; a refresh follows either
     * way so the pip value is recomputed from the new source.
     */
    public void chkCurrentPrice_actionPerformed(ActionEvent e)
    {
        if (this.currentPriceCheck.isSelected())
        {
            this.priceField.setEditable(false);
            this.useCurrentPrice = true;
            this.refresh(null);
        }
        else
        {
            this.priceField.setEditable(true);
            this.useCurrentPrice = false;
            this.refresh(null);
        }
    }

    /**
     * Flips between simple and detail mode: swaps the icon and tooltip, resizes the parent
     * internal frame to the stored size, adds or removes the P/L and pips rows, and then refreshes
     * so the detail fields are recomputed.
     */
    public void btnToggleMode_actionPerformed(ActionEvent e)
    {
        if (this.detailMode)
        {
            this.detailMode = false;
            this.toggleModeButton.setIcon(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/general/DetailVertical16.gif"));
            this.toggleModeButton.setToolTipText(resources.t("To Detail Mode"));
            Helper.findParentInternalFrame(PIPCalculator.this).setSize(this.simpleSize);

            this.setDetailRows(false);
        }
        else
        {
            this.detailMode = true;
            this.toggleModeButton.setIcon(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/general/SimpleVertical16.gif"));
            this.toggleModeButton.setToolTipText(resources.t("To Simple Mode"));
            Helper.findParentInternalFrame(PIPCalculator.this).setSize(this.detailSize);
            this.setDetailRows(true);
        }
        try
        {
            this.refresh(null);
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception after Toggle btton was clicked", ex);
        }
    }

    /**
     * With showRows true, adds plRadio with plField and pipsRadio with pipsField on rows starting
     * at gridRow, then spacerLabel in column 0 of the following row; with false, takes all five
     * out of mainPanel.
     */
    private void setDetailRows(boolean showRows)
    {
        if (showRows)
        {
            this.gridConstraints.gridx = 0;
            this.gridConstraints.gridy = this.gridRow;
            mainPanel.add(this.plRadio, this.gridConstraints);

            this.gridConstraints.gridx = 1;
            this.gridConstraints.gridy = this.gridRow++;
            mainPanel.add(this.plField, this.gridConstraints);

            this.gridConstraints.gridx = 0;
            this.gridConstraints.gridy = this.gridRow;
            mainPanel.add(this.pipsRadio, this.gridConstraints);

            this.gridConstraints.gridx = 1;
            this.gridConstraints.gridy = this.gridRow++;
            mainPanel.add(this.pipsField, this.gridConstraints);

            this.gridConstraints.gridx = 0;
            this.gridConstraints.gridy = this.gridRow;
            mainPanel.add(this.spacerLabel, this.gridConstraints);
        }
        else
        {
            gridRow--;
            mainPanel.remove(this.plRadio);
            mainPanel.remove(this.plField);
            mainPanel.remove(this.pipsRadio);
            mainPanel.remove(this.pipsField);
            mainPanel.remove(this.spacerLabel);
        }

    }

    /**
     * Central recalculation. Uses the given quote list, or the QS manager's full list when null,
     * and finds the entry for marketCode. The bid is used as the price unless a typed price is in
     * use. Contract size and pipValue come from the product parameters of the login: the first
     * activated client for an agent, otherwise the user code. The finally block runs even after an
     * early return, recomputing the active detail field and resizing the frame.
     */
    private void refresh(List list)
    {
        try
        {
            List productTradingList = list;
            if (list == null)
            {
                productTradingList = this.controlManager.getQSManager().getStreamProductTradingList();
            }
            if (productTradingList == null)
            {
                return;
            }
            StreamProductTrading product = null;
            // Counts down from size-1 to 0; a match keeps product and stops, otherwise product is
            // reset to null. Example: with three entries and a match at index 1, indices 2 and
            // then 1 are checked.
            for (int i = productTradingList.size(); i-- > 0;)
            {
                try
                {
                    product = (StreamProductTrading) productTradingList.get(i);
                    if (product.getMarketCode() == this.marketCode)
                    {
                        break;
                    }
                    product = null;
                }
                catch (Exception ex)
                {
                    this.logger.log(Level.WARNING, "Refresh - Err when finding StrreamProductTrading from productList", ex);
                }
            }

            // Returns when no entry matched or no product is chosen; the finally block still runs.
            if (product == null || this.marketCode < 0)
            {
                return;
            }
            QuotePriceUpdate quote = product.getCurrPrice();
            if (quote == null)
            {
                return;
            }
            if (qsIndicatorOn && quote.getIndicator().equals("I"))
            {
            }
            String bid = quote.getBid();
            String ask = quote.getAsk();
            String highBid = quote.getHighBid();
            String lowBid = quote.getLowBid();
            // Missing quote prices become translated N/A text; only bid is used further on.
            if (bid == null)
            {
                bid = resources.t("N/A");
            }
            if (ask == null)
            {
                ask = resources.t("N/A");
            }
            if (highBid == null)
            {
                highBid = resources.t("N/A");
            }
            if (lowBid == null)
            {
                lowBid = resources.t("N/A");
            }

            if (useCurrentPrice)
            {
                priceField.setText(bid);
            }
            else
            {
                // With a typed price that is empty or not a number, new BigDecimal below throws
                // and the catch shows N/A in the pip value field.
                bid = priceField.getText();
            }

            try
            {
                String login;
                // An agent uses the first activated client's login, or an empty login when no
                // client is activated.
                if (this.controlManager.isAgent())
                {
                    if (this.controlManager.getActivatedClientList().size() > 0)
                    {
                        login = this.controlManager.getActivatedClientList().get(0).toString();
                    }
                    else
                    {
                        login = "";
                    }
                }
                else
                {
                    login = this.controlManager.getUserCode();
                }
                FXClientProductParamEx productParam = this.controlManager.getProductParam(login, this.marketCode);
                this.contractSizeField.setText(String.valueOf(productParam.getContractSize()));
                // Asks FXCalcManager for the pip value at a quantity of one and the chosen price,
                // passing the branch setting, branch currency and the quote list used for this
                // refresh.
                pipValue = FXCalcManager.getPIPValue(BigDecimal.ONE,
                        new BigDecimal(bid),
                        productParam,
                        this.controlManager.getBranchSetting(),
                        this.controlManager.getBranchCurrency(), productTradingList);

                // multiply the minChange to convert this to a tick or pip
                // value
                if (!usesPips)
                {
                    // Example: a raw value of 10 with a minChange of 0.25 becomes 2.5 per tick.
                    pipValue *= productParam.getMinChange();
                }

                // The field shows the value for the whole lot: pipValue times the spinner value,
                // four places half-up; 2.5 per unit with a lot of 3 shows 7.5000.
                BigDecimal oPipValue = new BigDecimal(pipValue).multiply(new BigDecimal(this.lotSpinner.getValue())).setScale(4, BigDecimal.ROUND_HALF_UP);
                pipValueField.setText(oPipValue.toString());

            }
            catch (Exception ex)
            {
                // Any failure in this block leaves N/A in the field; pipValue is not reset here.
                this.pipValueField.setText(resources.t("N/A"));
            }
        }
        catch (Exception ex)
        {
            this.logger.log(Level.WARNING, "Err in Refresh", ex);
        }
        finally
        {
            // advCal gets doRefresh false here, so it uses the pipValue just computed without
            // calling refresh again.
            if (this.detailMode)
            {
                // calc PL or pips
                switch (this.activeField)
                {
                    case PL_ACTIVE:
                        this.pipsField.setText(resources.t(advCal(this.plField.getText(), null, CAL_PIP, false)));
                        break;
                    case PIP_ACTIVE:
                        this.plField.setText(resources.t(advCal(null, this.pipsField.getText(), CAL_PL, false)));
                        break;
                    default:
                        // do nothing
                }

                // The frame is resized on each refresh, so the size always follows detailMode.
                Helper.findParentInternalFrame(this).setSize(this.detailSize);
            }
            else
            {
                Helper.findParentInternalFrame(this).setSize(this.simpleSize);
            }

        }

    }

    /**
     * On a new selection, finds the product parameters for the chosen description to set
     * marketCode, clears pipValue, tells the QS manager about the product when the quote tab is
     * supported, relabels for pips or ticks and refreshes. The description and the lot spinner's
     * configuration are updated after the try, so they run even when it fails.
     */
    public void cboCurr_actionPerformed(ActionEvent e)
    {
        try
        {
            Object selection = this.currencyCombo.getSelectedItem();
            if (selection != null)
            {
                FXClientProductParamEx ppe = (FXClientProductParamEx) this.productParamByDescription.get(selection);
                this.marketCode = ppe.getMarketCode();
                // No value is known for the new market until refresh prices it.
                this.pipValue = Double.NaN;

                if (this.controlManager.getIsSupportQuoteTab())
                {
                    this.controlManager.getQSManager().setPipCalculaterProduct((String) selection);
                    // changeSetting follows setPipCalculaterProduct so the QS manager applies the
                    // newly set product.
                    this.controlManager.getQSManager().changeSetting();
                }
                updateUnitLabels();
                this.refresh(null);
            }
        }
        catch (Exception ex)
        {
            this.logger.log(Level.WARNING, "Err in cboCurr_actionPerformed", ex);
        }
        this.setDescription(null);
        // Configures the lot spinner for the user code and the market now selected.
        this.lotSpinner.setConfig(controlManager, this.controlManager.getUserCode(), marketCode, null);
    }

    /**
     * Applies the font to the panel and a bold copy at nCboSize points to the currency combo. It
     * reads the applet's language code through controlManager, so it needs init to have stored
     * controlManager.
     */
    public void setPanelFont(Font font)
    {
        this.setFont(font);
        boolean isEnglish = this.controlManager.getApplet().getLanguageCode().toLowerCase().equals("en");
        Font tempFont = isEnglish ? font : this.controlManager.getApplet().getCurrentFont();
        Font valueFont = new Font(font.getName(), font.getStyle(), font.getSize());
        this.boldFont = new Font(font.getName(), Font.BOLD, nCboSize);
        Font valueTempFont = new Font(tempFont.getName(), font.getStyle(), nCboSize);
        Font smallFont = new Font(font.getName(), font.getStyle(), nSmallSize);
        Font smallTempFont = new Font(tempFont.getName(), font.getStyle(), nSmallSize);

        this.currencyCombo.setFont(this.boldFont);
    }

    /**
     * Builds a key from the descriptions: Strings are taken as they are, StreamProductTrading
     * entries contribute getQSDescription, and the sorted array is appended from last to first, so
     * the key lists the descriptions in descending order. Example: ["USD", "EUR"] sorts to EUR,
     * USD and gives "USDEUR".
     */
    private String buildProductKey(List descriptions)
    {
        StringBuffer result = new StringBuffer();

        Object[] tradingList = new Object[descriptions.size()];
        for (int i = descriptions.size(); i-- > 0;)
        {
            if (descriptions.get(i) instanceof String)
            {
                tradingList[i] = (String) descriptions.get(i);
            }
            else if (descriptions.get(i) instanceof StreamProductTrading)
            {
                tradingList[i] = ((StreamProductTrading) descriptions.get(i)).getQSDescription();
            }
        }

        Arrays.sort(tradingList); // sorted so the key does not depend on list order

        for (int i = tradingList.length; i-- > 0;)
        {
            result.append(tradingList[i]);
        }

        return result.toString();
    }

    // Interfaces of IFXPanel
    public void init(ControlManager controlManager)
    {
        try
        {
            // Stores controlManager and builds the widgets before anything else, because every
            // later step and most other members use them.
            this.controlManager = controlManager;
            this.buildComponents();

            this.controlManager.getBranchSetting().getMaxSize();
            this.qsIndicatorOn = this.controlManager.getApplet().isQSIndicatorOn();

            // This registration is what delivers onQuoteDataChange and onAuthReply; close removes
            // it.
            this.controlManager.getQSManager().addListener(this);
            List productParamList = this.controlManager.getProductParamList();
            List descriptions = new ArrayList();
            // Collects each visible description once: only parameters whose nVisibility is above 0
            // count, and for a repeated description the first parameter wins. Example: two
            // parameters both described 'EUR/USD' give one combo entry mapped to the first.
            for (int i = 0; i < productParamList.size(); i++)
            {
                FXClientProductParamEx ppe = (FXClientProductParamEx) productParamList.get(i);
                String key;
                key = ppe.getQSDescription();

                int visibility = ppe.getFXRowSet().getInt("nVisibility");
                if (!descriptions.contains(key) && (visibility > 0))
                {
                    descriptions.add(key);
                    this.productParamByDescription.put(key, productParamList.get(i));
                }
            }

            String currProductKey = this.buildProductKey(descriptions);
            if (!currProductKey.equals(this.productListKey))
            {
                this.productListKey = currProductKey;
            }

            // Loads the collected descriptions into the combo in the order of the product
            // parameter list.
            this.currencyModel.setData(descriptions);

            this.currencyCombo.validate();
            this.currencyCombo.repaint();

            this.controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);

            // The panel may not yet sit in an internal frame, hence the null check; when it does,
            // the frame gets a fixed simple size and a translated title.
            JInternalFrame frame = Helper.findParentInternalFrame(this);
            if (frame != null)
            {
                frame.setResizable(false);
                frame.setMaximizable(false);
                frame.setMaximum(false);
                frame.setTitle(this.resources.t("Pip Calculator"));
                frame.setSize(this.simpleSize);
            }
        }
        catch (Exception ex)
        {
            this.logger.log(Level.WARNING, "Err in init", ex);
        }

        // Runs after the try, so the description is rebuilt even when init failed part way.
        this.setDescription(null);
    }

    /**
     * Undoes init's registrations; when the quote tab is supported, it also clears the
     * calculator's product from the QS manager and applies the change.
     */
    public void close() throws Throwable
    {
        this.controlManager.removeOrderListListener(this);
        if (this.controlManager.getIsSupportQuoteTab())
        {
            this.controlManager.getQSManager().removePipCalculaterProduct();
            this.controlManager.getQSManager().changeSetting();
        }
        this.controlManager.getQSManager().removeListener(this);
        this.controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
    }

    public String getPanelName()
    {
        return "Pip Calculator";
    }

    public void setConfirmStatus(int confirmStatus)
    {
        this.confirmStatus = confirmStatus;
    }

    public void setReplyDispressStatus(int status)
    {
        this.replyDispressStatus = status;
    }

    public int getConfirmStatus()
    {
        return this.confirmStatus;
    }

    public int getReplyDispressStatus()
    {
        return this.replyDispressStatus;
    }

    /**
     * Stores frame position and size, then the market code (only when positive), the lot text, the
     * font, the detail mode and whether the P/L radio is selected, all under PANEL_SETTING keys
     * for layoutName. A failure in that group is logged and the confirm and reply statuses are
     * still written. Nothing is saved when handler is null.
     */
    public void saveLayout(String layoutName,
            UserConfigHandler handler) throws Exception
    {
        if (handler == null)
        {
            return;
        }
        this.controlManager.getApplet().getInternalFrameManager().savePositionAndSize(layoutName, this, handler);

        try
        {
            String currKey = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_CURRENCY", layoutName);
            if (this.marketCode > 0)
            {
                handler.setProperty(currKey, String.valueOf(this.marketCode));
            }

            String lotSizeKey = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_LOT_SIZE", layoutName);
            handler.setProperty(lotSizeKey, this.lotSpinner.getValue());

            String fontKey = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_FONT", layoutName);
            Font font = this.getFont();
            // Same comma format that initLayout splits; Arial bold 12 is stored as 'Arial,1,12'.
            String fontString = font.getName() + "," + font.getStyle() + "," + font.getSize();
            handler.setProperty(fontKey, fontString);

            String detailKey = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_DETAIL", layoutName);
            handler.setProperty(detailKey, String.valueOf(this.detailMode));

            String radioKey = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_RADIO", layoutName);
            handler.setProperty(radioKey, String.valueOf(this.plRadio.isSelected()));
        }
        catch (Exception ex)
        {
            this.logger.log(Level.WARNING, "Err in saveLayout", ex);
        }
        String confirmBtnKey = UserConfigHandler.getKey("PANEL_SETTING", "SHOW_CONFIRM_BUTTON", layoutName);
        handler.setProperty(confirmBtnKey, String.valueOf(this.confirmStatus));

        String dispressKey = UserConfigHandler.getKey("PANEL_SETTING", "REPLY_DISPRESS_STATUS", layoutName);
        handler.setProperty(dispressKey, String.valueOf(this.replyDispressStatus));
    }

    /**
     * Restores what saveLayout wrote: market code (0 when missing or unparsable), lot size, font
     * (Arial plain 28 when none is saved), detail mode and radio choice. It then refreshes and
     * selects the saved product in the combo, falling back to the first entry; the combo's action
     * listener hands the selection to cboCurr_actionPerformed.
     */
    public void initLayout(UserConfigHandler handler, String layoutName)
    {
        if (handler == null)
        {
            return;
        }

        String currKey = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_CURRENCY", layoutName);
        int marketCode = 0;
        try
        {
            marketCode = Integer.parseInt(handler.getProperty(currKey, "0"));
            // The local marketCode shadows the field, so updateUnitLabels here still sees the
            // field's current value, not the parsed one.
            this.updateUnitLabels();
        }
        catch (Exception ex)
        {
            marketCode = 0;
            this.logger.log(Level.WARNING, "Err initLayout - get marketCode - use default 0", ex);
        }
        String lotSizeKey = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_LOT_SIZE", layoutName);
        int lotSize = 1;
        try
        {
            try
            {
                // Text that is not a whole number, such as 2.5, fails Integer.parseInt and falls
                // back to 1.
                lotSize = Integer.parseInt(handler.getProperty(lotSizeKey, "1"));
            }
            catch (Exception ex)
            {
                this.logger.log(Level.WARNING, "Err initLayout - get lot size - use default 1", ex);
                lotSize = 1;
            }
        }
        finally
        {
            // The finally block sets the spinner in every case, to the parsed value or the
            // default.
            this.lotSpinner.setValue(lotSize);
        }

        String fontKey = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_FONT", layoutName);
        String fontString = "";
        fontString = handler.getProperty(fontKey, "");
        if (fontString.length() > 0)
        {
            try
            {
                String[] attrStr = fontString.split(",");
                Font font = new Font(attrStr[0], Integer.parseInt(attrStr[1]), Integer.parseInt(attrStr[2]));
                this.setPanelFont(font);
            }
            catch (Exception ex)
            {
                this.logger.log(Level.WARNING, "Err initLayout - get current font", ex);
            }
        }
        else
        {
            try
            {
                // With no saved font, the panel falls back to Arial plain at 28 points from
                // PanelConst.
                this.setPanelFont(PanelConst.getFont("Arial", Font.PLAIN, 28));
            }
            catch (Exception ex)
            {
                this.logger.log(Level.WARNING, "Err initLayout - set default font", ex);
            }
        }

        String detailKey = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_DETAIL", layoutName);
        // Defaults when nothing is saved or reading fails: simple mode and the P/L radio selected.
        Boolean isDetail = new Boolean(false);

        String radioKey = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_RADIO", layoutName);
        Boolean isRadioPLSelected = new Boolean(true);
        try
        {
            String detail = "false";
            try
            {
                detail = handler.getProperty(detailKey, "false");
                String isRadioPlActive = handler.getProperty(radioKey, "true");
                isRadioPLSelected = Boolean.valueOf(isRadioPlActive);
            }
            catch (Exception ex)
            {
                this.logger.log(Level.WARNING, "Err initLayout", ex);
            }
            isDetail = Boolean.valueOf(detail);
        }
        finally
        {
            // detailMode is set directly; the detail rows are added only when it is true, as the
            // panel built by init shows only the simple rows.
            this.detailMode = isDetail.booleanValue();

            if (isRadioPLSelected.booleanValue())
            {
                this.plRadio.setSelected(true);
                this.plField.setEditable(true);
                this.pipsRadio.setSelected(false);
                this.pipsField.setEditable(false);
            }
            else
            {
                this.plRadio.setSelected(false);
                this.plField.setEditable(false);
                this.pipsRadio.setSelected(true);
                this.pipsField.setEditable(true);
            }
            if (isDetail.booleanValue())
            {
                // set on detail
                this.toggleModeButton.setIcon(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/general/SimpleVertical16.gif"));
                this.toggleModeButton.setToolTipText(resources.t("To Simple Mode"));
                Helper.findParentInternalFrame(this).setSize(this.detailSize);
                this.setDetailRows(true);

            }
            try
            {
                // calls the refresh method (to do all the needed calculation)
                this.refresh(null);
            }
            catch (Exception ex)
            {
                this.logger.log(Level.WARNING, "Err initLayout - refresh", ex);
            }
        }

        boolean valueSet = false;
        FXClientProductParamEx ppe = null;
        // Searches the combo entries from last to first for one whose product has the saved market
        // code, going through productParamByDescription.
        for (int i = this.currencyModel.getSize(); i-- > 0;)
        {
            ppe = (FXClientProductParamEx) this.productParamByDescription.get(this.currencyModel.getList().get(i));

            if ((ppe != null) && (ppe.getMarketCode() == marketCode))
            {
                valueSet = true;
                this.currencyCombo.setSelectedItem(ppe.getQSDescription());
                break;
            }
        }
        // With no match, such as the default code 0, the first combo entry is selected when the
        // list is not empty.
        if (valueSet == false && this.currencyModel.getList().size() > 0)
        {
            ppe = (FXClientProductParamEx) this.productParamByDescription.get(this.currencyModel.getList().get(0));
            marketCode = ppe.getMarketCode();
            this.currencyCombo.setSelectedIndex(0);
        }

        String confirmBtnKey = UserConfigHandler.getKey("PANEL_SETTING", "SHOW_CONFIRM_BUTTON", layoutName);
        // The defaults 1 and 3 equal the fields' initial values; these parseInt calls are outside
        // any try, so an unparsable stored value throws out of initLayout.
        this.confirmStatus = Integer.parseInt(handler.getProperty(confirmBtnKey, String.valueOf(1)));
        String replyDispressKey = UserConfigHandler.getKey("PANEL_SETTING", "REPLY_DISPRESS_STATUS", layoutName);
        this.replyDispressStatus = Integer.parseInt(handler.getProperty(replyDispressKey, String.valueOf(3)));
        this.setDescription(null);
    }

    /**
     * A null desc builds ' <pair description>@<lot>' from the current market and lot, such as '
     * EUR/USD@2'; any failure, such as no pair for marketCode, leaves an empty description. Every
     * call then calls refreshGoToMenu on the applet's menu.
     */
    public void setDescription(String desc)
    {
        if (desc == null)
        {
            try
            {
                FXCurrencyPair currPair = this.controlManager.getFXCurrencyPair(this.marketCode);

                String lotSize = this.lotSpinner.getValue();

                this.description = " " + currPair.getDescription() + "@" + lotSize;
            }
            catch (Exception ex)
            {
                this.description = "";
            }
        }
        else
        {
            this.description = desc;
        }
        this.controlManager.getApplet().getMenu().refreshGoToMenu();
    }

    public String getDescription()
    {
        return this.description;
    }

    public ArrayList getSettingConfigList()
    {
        return null;

    }

    public void onDesktopFront(Object desktopFront)
    { }

    public void onOrderListChange()
    {
        try
        {
            // Passes null so refresh scans the QS manager's full quote list.
            this.refresh(null);
        }
        catch (Exception ex)
        {
            this.logger.log(Level.WARNING, "Err in onOrderListChange", ex);
        }
    }

    public void onAuthReply(List list)
    {
        try
        {
            // Refreshes from the list delivered with the reply instead of the full quote list.
            this.refresh(list);
        }
        catch (Exception ex)
        {
            this.logger.log(Level.WARNING, "Err in onAuthReply", ex);
        }
    }

    // Response to Quote Server
    public void onQuoteDataChange(List changedData)
    {
        try
        {
            // Only the changed entries are scanned; when the selected market is not among them
            // refresh skips the recalculation, though its finally block still recomputes the
            // active detail field and resizes the frame.
            this.refresh(changedData);
        }
        catch (Exception ex)
        {
            this.logger.log(Level.WARNING, "Err in onQuoteDataChange", ex);
        }
    }

    public void onQuoteServerLost()
    { }

    public void onQuoteServerResumeSuccess()
    { }

    /**
     * Chooses units from marketCode: codes 50 and above are treated as tick-based, which relabels
     * the value field, the pips radio and the tooltips and makes refresh scale by minChange; lower
     * codes, including -1, use pips.
     */
    private void updateUnitLabels()
    {
        if (marketCode >= 50)
        {
            usesPips = false;
            
            pipValueLabel.setText(resources.t("Tick Value") + ": ");
            pipsRadio.setText(resources.t("Ticks") + ": ");
            pipValueField.setToolTipText(resources.t("Output of Tick Value"));
            plField.setToolTipText(resources.t("To calculate Ticks, Enter P/L"));
            pipsField.setToolTipText(resources.t("To calculate P/L, Enter Ticks"));
            
        }
        else
        {
            usesPips = true;
            
            pipValueLabel.setText(resources.t("Pip Value") + ": ");
            pipsRadio.setText(resources.t("Pips") + ": ");
            pipValueField.setToolTipText(resources.t("Output of Pip Value"));
            plField.setToolTipText(resources.t("To calculate Pips, Enter P/L"));
            pipsField.setToolTipText(resources.t("To calculate P/L, Enter Pips"));
        }
    }

}
