/*
 * Shows a quote tile for one product and lets the user trade from it. The tile shows bid and ask
 * split into main and points parts, the high and low bid, and colors and arrows for price
 * movement. init must run first: it stores the ControlManager that every other method reads,
 * builds the widgets and registers the panel as a quote listener, and initLayout then restores
 * saved settings. Quote callbacks all end in refresh, which finds the product by marketCode,
 * rechecks tradability and calls changeUI when it flips. Clicks go through onBuyClick or
 * onSellClick to a payout dialog, an order ticket or IFXDialogMarketOpenAsyn, whose setVisible
 * validates, confirms and starts MarketOrderThread to run sendMarketOrder.
 */
package com.zalrilio.feapp.ui.AdvancedQuote;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXCalcManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.IFXPanelEx;
import com.zalrilio.feapp.RequestWorker.MarketOrderWorker;
import com.zalrilio.feapp.RequestWorker.MiscellaneousWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.ConfrmObject;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.IFXJLabelButton;
import com.zalrilio.feapp.ui.MarketOrder.PanelMarketOrderLimitOpenCombineTicket;
import com.zalrilio.feapp.ui.MarketOrder.PanelMarketOrderTicket;
import com.zalrilio.feapp.ui.MarketOrder.PanelPayoutOption;
import com.zalrilio.feapp.ui.PanelConfirmation;
import com.zalrilio.feapp.ui.PanelGeneral;
import com.zalrilio.feapp.ui.Quote.QuoteHelper;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
import com.zalrilio.feapp.ui.util.JFXComboBox;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.util.ComboBoxModelList;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.RequestCmd;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.model.servermodel.FXPAMM;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamProductTrading;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.accessibility.Accessible;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ColorUIResource;

/**
 * Registered with the QS manager in init and removed in close. onQuoteDataChange, onAuthReply,
 * onOrderListChange and onQuoteServerResumeSuccess all end in refresh, while onQuoteServerLost
 * only clears the comparison baseline.
 */
public class PanelQuoteAdvancedV2 extends JPanel implements StreamProductTradingListener, IFXPanelEx {
    private Logger logger;
    /**
     * Rise, drop and stay colors that updatePriceColor picks from the comparePrices result. Rise
     * and drop paint both the points backgrounds and the bid/ask button text. The stay color is
     * used only for button text, and in that case the points backgrounds go back to colorSuffixBG.
     */
    public static final Color PRICE_RAISE_COLOR = new Color(0, 176, 0);
    public static final Color PRICE_DROP_COLOR = new Color(255, 0, 0);
    public static final Color PRICE_STAY_COLOR = new Color(255, 255, 0);
    public static final Color labelColor;
    public static final Color colorSuffixBG;
    public static final Color colorPrefixFG;
    public static final int nCboSize = 10;
    public static final int nSmallSize = 10;
    /**
     * Fixed frame sizes applied by resetSize, the agent one for agents and the client one
     * otherwise. Both are multiplied by multipleFactor and rounded up, so 220x165 at a factor of
     * 1.2 becomes 264x198.
     */
    public static final Dimension dimensionClient;
    public static final Dimension dimensionAgent;
    private ControlManager controlManager;
    private String description;
    private RS resources;
    /**
     * Market code of the product shown, -1 until a product is chosen. refresh shows N/A unless it
     * is 0 or more and matches a stream entry. It is set by cboCurr_actionPerformed, initLayout
     * and the fallback selection in refresh.
     */
    private int marketCode;
    /**
     * Text of the selected client combo entry, read by validateOrderInput, the product-parameter
     * lookups and the agent title. An empty value means no client, and the translated PAMM entry
     * means the order is split across the PAMM accounts.
     */
    private String clientText;
    /**
     * Holds the string that buildQSDescription builds from the products listed in init.
     */
    private String clientCode;
    private boolean flag;
    /**
     * Previous quote, the baseline that comparePrices measures the new bid and ask against.
     * refresh replaces it after coloring. Switching product and losing the quote server set it to
     * null, so the next quote is compared with a copy of itself.
     */
    private QuoteAdvancedPrice advancedPrice;
    /**
     * Timestamp of the last quote drawn, or -1 when there is none. updatePriceColor skips a quote
     * with the same timestamp, so a repeated delivery does not recolor the tile.
     */
    private long timestamp;
    /**
     * Set while sendMarketOrder runs, so a second order cannot start on top of it. The finally
     * block there and several failure paths in the helpers clear it.
     */
    private boolean busy;
    /**
     * Product key currently shown. It is passed as the old value to editQuoteAdvancedList when the
     * product changes, and close removes it from the list.
     */
    private String advancedQuoteSetting;
    /**
     * Maps each product's QS description to its FXClientProductParamEx and is filled in init.
     * refresh and initLayout look entries up by the strings in productList, so every listed string
     * needs an entry.
     */
    private HashMap productParams;
    /**
     * Holds the reply display status, not a count of decimals. sendMarketOrder always shows the
     * reply table for 3, shows it for 2 only when an open failed or went pending, and never shows
     * it for other values. It is saved and restored as REPLY_DISPRESS_STATUS.
     */
    private int decimalPlaces;
    /**
     * Confirm status. When it is 1, the processing dialog shows a confirmation table before any
     * order is sent. It is saved and restored as SHOW_CONFIRM_BUTTON.
     */
    private int tradeMode;
    private Font font;
    private Font buttonFont;
    private Font boldFont;
    private Font plainSecondaryFont;
    private ComboBoxModelList clientModel;
    private JComboBox clientCombo;
    /**
     * QS descriptions of the listed products, kept index-aligned with currencyModel, which holds
     * their display names. The currency combo's selected index is used to read this list.
     */
    private ComboBoxModelList productList;
    private ComboBoxModelList currencyModel;
    private JComboBox currencyCombo;
    private JPanel contentPanel;
    private JLabel bidLabel;
    private JLabel askLabel;
    private JButton bidMainButton;
    private JButton askMainButton;
    private IFXJButton bidPointsButton;
    private IFXJButton askPointsButton;
    private JButton bidButton;
    private JButton askButton;
    private JLabel highBidLabel;
    private JPanel contentPanel2;
    private JPanel footerPanel;
    private JLabel referenceLabel;
    private JButton productButton;
    private JLabel bidPointsLabel;
    private JLabel askPointsLabel;
    private JLabel lowBidLabel;
    private JLabel highBidValueLabel;
    private JLabel lowBidValueLabel;
    private JLabel lotSizeLabel;
    /**
     * Lot size entry whose value is read as a string. Its maximum comes from allowedLogSize in
     * buildLayout, and every change refreshes the frame title through setDescription.
     */
    private LotSpinField lotSpinner;
    private IFXJLabelButton chartButton;
    private JCheckBoxMenuItem floatingMenuItem;
    private JPopupMenu popupMenu;
    /**
     * Arrow icons and transparent placeholders shown in changeUI's product area. updatePriceColor
     * keeps exactly one label of the up/blank pair and one of the down/blank pair visible.
     */
    JLabel downIconLabel;
    JLabel upArrowLabel;
    JLabel blankLabel;
    JLabel blankLabel2;
    /**
     * Flags set by initLayout. updatePending records that both the product list and the parameter
     * list were nonempty when the product was restored. resetPending records that a client was
     * already selected, so onClientProductParamList does not select one again. pendingText is the
     * saved client name that method falls back to.
     */
    private boolean updatePending;
    private boolean resetPending;
    private String pendingText;
    private boolean compactMode;
    /**
     * PAMM shares keyed by client code, rebuilt before each order by IFXDialogMarketOpenAsyn.
     * sendMarketOpenReply and sendMarketOrderBatchGet use only entries whose amount is above zero.
     * The map stays null until init finds mmMode above zero.
     */
    private HashMap clientOrderInfos;
    /**
     * Sum of the coefficients of the active PAMM entries. The lot is split in proportion to each
     * coefficient over this total, and a total of 0 gives every entry the amount -1.
     */
    private int mmTotalCoefficient;
    /**
     * Number of orders to send: the PAMM clients that received a computed share, or 1 for a
     * positive single lot. An agent with more than 1 takes the batch path in sendMarketOrder.
     */
    private int clientCount;
    /**
     * Scale for widget sizes, font sizes and frame sizes, read from advanceQuoteMultipleFactor. At
     * 1.0 nothing is scaled.
     */
    private double multipleFactor;
    /**
     * Read from advanceQuoteSmallFont and used as a font size in setPanelFont.
     */
    private int maxRows;
    /**
     * From isMarketTicketContractSizeShow. It turns on the contract-size tooltip on the lot field
     * and the Contract Size column in the confirmation table.
     */
    private boolean priceUpdating;
    /**
     * From isMarketTicketProductNameShow. It keeps the Quote-Name row in the confirmation details.
     */
    private boolean bidOnly;
    /**
     * From isMarketTicketMarginRequirementShow. It adds the Margin Requirement column to the
     * confirmation table.
     */
    private boolean askOnly;
    /**
     * From isMarketTicketMinTradeSettingShow. It loads the minimum trade settings and shows the
     * Min. Lot and Trade Multiple rows in the summaries.
     */
    private boolean hasMinTrade;
    /**
     * After a min-trade load, bidPrice holds numMinTrade, askPrice holds numMinTradeMultiple and
     * bidChanged holds bMinTradeBySize. When bidChanged is true, both values are shown as whole
     * numbers. askPrice is also the step added when the PAMM remainder is handed out.
     */
    private BigDecimal bidPrice;
    private boolean bidChanged;
    private BigDecimal askPrice;
    /**
     * From isOptionMode and isFXMode. Option mode sends clicks on option products to
     * showPayoutOption, and FX mode sends clicks on other products to a ticket or the processing
     * dialog.
     */
    private boolean optionMode;
    private boolean fxMode;
    /**
     * nOptionID of the shown product, or -1 when it is not an option. checkTradability resets it
     * and reloads it on every call.
     */
    private int bidSize;
    /**
     * nOptionType of the shown option, or -1. It chooses the title of the payout dialog.
     */
    private int optionType;
    /**
     * Last checkTradability result seen by refresh or cboCurr_actionPerformed. A change triggers
     * changeUI.
     */
    private boolean tradable;
    private boolean buttonsEnabled;
    /**
     * Each flag guards a one-time install of price-button listeners in changeUI: connectedFlag for
     * the bid buttons and buyListenersAdded for the ask buttons. Without them, every rebuild would
     * add another listener, and a single click would open one dialog per rebuild.
     */
    private boolean connectedFlag;
    private boolean buyListenersAdded;

    /**
     * Only sets defaults. No widgets exist until init calls buildLayout, because building them
     * reads the ControlManager that init stores first.
     */
    public PanelQuoteAdvancedV2(final RS resourceStrings) {
        this.logger = Logger.getLogger("PaneQuoteAdvanced");
        this.marketCode = -1;
        this.clientText = "";
        this.clientCode = "";
        this.busy = false;
        this.advancedQuoteSetting = "";
        this.productParams = new HashMap();
        this.decimalPlaces = 3;
        this.tradeMode = 1;
        this.downIconLabel = new JLabel(QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Down12.gif"));
        this.upArrowLabel = new JLabel(QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Up12.gif"));
        this.blankLabel = new JLabel(QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Transparent12.gif"));
        this.blankLabel2 = new JLabel(QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Transparent12.gif"));
        this.updatePending = false;
        this.resetPending = false;
        this.pendingText = "";
        this.compactMode = false;
        this.clientOrderInfos = null;
        this.mmTotalCoefficient = 0;
        this.clientCount = 0;
        this.multipleFactor = 1.0;
        this.maxRows = 10;
        this.priceUpdating = false;
        this.bidOnly = false;
        this.askOnly = false;
        this.hasMinTrade = false;
        this.tradable = false;
        this.buttonsEnabled = true;
        this.connectedFlag = false;
        this.buyListenersAdded = false;
        this.resources = resourceStrings;
        this.advancedPrice = null;
        this.timestamp = -1L;
    }

    /**
     * Every field is null-checked because updateUI calls this, and the JPanel constructor runs
     * updateUI before buildLayout has created any widget.
     */
    private void applyStyles() {
        if (this.bidMainButton != null) {
            this.bidMainButton.setBorderPainted(false);
            this.bidMainButton.setForeground(Color.WHITE);
            this.bidMainButton.setBackground(Color.BLACK);
            this.bidMainButton.setOpaque(true);
        }
        if (this.askMainButton != null) {
            this.askMainButton.setBorderPainted(false);
            this.askMainButton.setForeground(Color.WHITE);
            this.askMainButton.setBackground(Color.BLACK);
            this.askMainButton.setOpaque(true);
        }
        if (this.highBidValueLabel != null) {
            this.highBidValueLabel.setForeground(Color.WHITE);
            this.highBidValueLabel.setBackground(Color.BLACK);
            this.highBidValueLabel.setOpaque(true);
        }
        if (this.lowBidValueLabel != null) {
            this.lowBidValueLabel.setForeground(Color.WHITE);
            this.lowBidValueLabel.setBackground(Color.BLACK);
            this.lowBidValueLabel.setOpaque(true);
        }
        if (this.bidPointsLabel != null) {
            this.bidPointsLabel.setForeground(Color.WHITE);
            this.bidPointsLabel.setBackground(Color.BLACK);
            this.bidPointsLabel.setOpaque(true);
        }
        if (this.bidButton != null) {
            this.bidButton.setBorderPainted(false);
            this.bidButton.setBackground(Color.BLACK);
            this.bidButton.setForeground(PanelQuoteAdvancedV2.PRICE_STAY_COLOR);
            this.bidButton.setOpaque(true);
        }
        if (this.bidPointsButton != null) {
            this.bidPointsButton.setBackground(PanelQuoteAdvancedV2.colorSuffixBG);
            this.bidPointsButton.setOpaque(true);
            // setColorBackground is on only when the current look-and-feel class name ends in
            // WindowsLookAndFeel. This reads controlManager, which is already set by the time
            // these buttons exist.
            this.bidPointsButton.setColorBackground(this.controlManager.getApplet().getCurrentLnfClass().endsWith("WindowsLookAndFeel"));
        }
        if (this.askPointsButton != null) {
            this.askPointsButton.setBackground(PanelQuoteAdvancedV2.colorSuffixBG);
            this.askPointsButton.setOpaque(true);
            this.askPointsButton.setColorBackground(this.controlManager.getApplet().getCurrentLnfClass().endsWith("WindowsLookAndFeel"));
        }
        if (this.askPointsLabel != null) {
            this.askPointsLabel.setForeground(Color.WHITE);
            this.askPointsLabel.setBackground(Color.BLACK);
            this.askPointsLabel.setOpaque(true);
        }
        if (this.askButton != null) {
            this.askButton.setBorderPainted(false);
            this.askButton.setBackground(Color.BLACK);
            this.askButton.setForeground(PanelQuoteAdvancedV2.PRICE_STAY_COLOR);
            this.askButton.setOpaque(true);
        }
        if (this.footerPanel != null) {
            this.footerPanel.setBackground(Color.BLACK);
            this.footerPanel.setOpaque(true);
        }
        if (this.productButton != null) {
            this.productButton.setBorderPainted(false);
            this.productButton.setHorizontalAlignment(0);
            this.productButton.setForeground(new Color(255, 215, 0));
            this.productButton.setBackground(Color.BLACK);
        }
    }

    /**
     * Creates every widget, wires its handlers, and places the widgets in a GridBagLayout;
     * changeUI later rearranges the same widgets. init calls this after reading compactMode,
     * multipleFactor and maxRows, which decide the sizes, the fonts and which parts are built.
     */
    private void buildLayout() {
        this.removeAll();
        this.setLayout(new BorderLayout());
        this.clientModel = new ComboBoxModelList();
        this.clientCombo = new JFXComboBox(this.clientModel);
        Dimension comboDim = new Dimension(40, 18);
        // Sizes scale by multipleFactor and round up, so at 1.5 the 40x18 combo becomes 60x27.
        if (this.multipleFactor != 1.0) {
            final int h = (int) Math.ceil(comboDim.height * this.multipleFactor);
            final int w = (int) Math.ceil(comboDim.width * this.multipleFactor);
            comboDim = new Dimension(w, h);
        }
        this.clientCombo.setPreferredSize(comboDim);
        this.clientCombo.setMinimumSize(comboDim);
        this.clientCombo.setMaximumSize(comboDim);
        this.clientCombo.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent actionEvent) {
                PanelQuoteAdvancedV2.this.cboClient_actionPerformed(actionEvent);
            }
        });
        this.clientCombo.addPopupMenuListener(new PopupMenuListener() {
            public final void popupMenuWillBecomeVisible(final PopupMenuEvent popupMenuEvent) {
                PanelQuoteAdvancedV2.this.cboClient_popupMenuWillBecomeVisible(popupMenuEvent);
            }

            public final void popupMenuWillBecomeInvisible(final PopupMenuEvent popupMenuEvent) {
            }

            public final void popupMenuCanceled(final PopupMenuEvent popupMenuEvent) {
            }
        });
        this.productList = new ComboBoxModelList();
        this.currencyModel = new ComboBoxModelList();
        this.currencyCombo = new JFXComboBox(this.currencyModel);
        this.currencyCombo.setMaximumRowCount(10);
        Dimension dim = new Dimension(40, 18);
        if (this.multipleFactor != 1.0) {
            final int h2 = (int) Math.ceil(dim.height * this.multipleFactor);
            final int w = (int) Math.ceil(dim.width * this.multipleFactor);
            dim = new Dimension(w, h2);
        }
        this.currencyCombo.setPreferredSize(dim);
        this.currencyCombo.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent actionEvent) {
                PanelQuoteAdvancedV2.this.cboCurr_actionPerformed(actionEvent);
            }
        });
        this.contentPanel = new JPanel();
        this.contentPanel.setLayout(new GridBagLayout());
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = 2;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(0, 0, 3, 0);
        constraints.gridwidth = 2;
        constraints.gridx = 0;
        constraints.gridy = 0;
        this.contentPanel.add(this.clientCombo, constraints);
        constraints.insets = new Insets(0, 0, 4, 0);
        constraints.gridx = 0;
        constraints.gridy = 1;
        this.contentPanel.add(this.currencyCombo, constraints);
        this.bidLabel = new JLabel(this.resources.t("Sell"));
        this.askLabel = new JLabel(this.resources.t("Buy"));
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 2;
        this.contentPanel.add(this.bidLabel, constraints);
        constraints.gridx = 1;
        constraints.gridy = 2;
        this.contentPanel.add(this.askLabel, constraints);
        this.bidMainButton = new JButton();
        this.bidPointsButton = new IFXJButton();
        this.bidPointsButton.setMargin(new Insets(0, 0, 0, 0));
        final Dimension dimension = new Dimension(36, 36);
        this.productButton = new JButton();
        this.bidPointsButton.setPreferredSize(dimension);
        this.bidPointsButton.setSize(dimension);
        this.bidPointsButton.setMaximumSize(dimension);
        this.bidPointsButton.setMinimumSize(dimension);
        this.bidButton = new JButton();
        this.bidButton.setHorizontalAlignment(0);
        this.bidPointsLabel = new JLabel();
        this.bidPointsLabel.setPreferredSize(dimension);
        this.bidPointsLabel.setSize(dimension);
        this.bidPointsLabel.setMaximumSize(dimension);
        this.bidPointsLabel.setMinimumSize(dimension);
        this.bidPointsLabel.setHorizontalAlignment(0);
        this.bidPointsLabel.setBorder(BorderFactory.createLineBorder(PanelQuoteAdvancedV2.colorSuffixBG.darker()));
        this.askMainButton = new JButton();
        this.askPointsButton = new IFXJButton();
        this.askPointsButton.setMargin(new Insets(0, 0, 0, 0));
        this.askPointsButton.setPreferredSize(dimension);
        this.askPointsButton.setSize(dimension);
        this.askPointsButton.setMaximumSize(dimension);
        this.askPointsButton.setMinimumSize(dimension);
        this.askPointsButton.setEnabled(false);
        this.bidPointsButton.setEnabled(false);
        this.askButton = new JButton();
        this.askButton.setHorizontalAlignment(0);
        this.askPointsLabel = new JLabel();
        this.askPointsLabel.setPreferredSize(dimension);
        this.askPointsLabel.setSize(dimension);
        this.askPointsLabel.setMaximumSize(dimension);
        this.askPointsLabel.setMinimumSize(dimension);
        this.askPointsLabel.setHorizontalAlignment(0);
        this.askPointsLabel.setBorder(BorderFactory.createLineBorder(PanelQuoteAdvancedV2.colorSuffixBG.darker()));
        this.highBidLabel = new JLabel(this.resources.t("High Bid"));
        this.lowBidLabel = new JLabel(this.resources.t("Low Bid"));
        this.highBidValueLabel = new JLabel();
        this.lowBidValueLabel = new JLabel();
        this.lotSizeLabel = new JLabel(String.valueOf(this.resources.t("Lot Size")) + ":");
        // allowedLogSize caps the number of digits in a lot. PAMM mode (mmMode above zero) allows
        // one more digit, so 3 becomes 4 and the maximum becomes 9999.
        int logSize = this.controlManager.getFunctionCtrl().getInt("allowedLogSize");
        if (this.controlManager.getMmMode() > 0) {
            ++logSize;
        }
        // largest lot made of logSize nines (e.g. 3 -> 999)
        int maxValue = 0;
        for (int i = 0; i < logSize; ++i) {
            maxValue += 9 * UtilWorker.power(10, i);
        }
        // Both overrides refresh the title after the base handling, so the lot shown in the title
        // follows the spinner. Exceptions are swallowed because setDescription also reaches the
        // frame manager and the menu.
        this.lotSpinner = new LotSpinField(1.0, 0, maxValue, 1.0, "0") {
            @Override
            public final void adjustmentValueChanged(final AdjustmentEvent adjustmentEvent) {
                super.adjustmentValueChanged(adjustmentEvent);
                try {
                    PanelQuoteAdvancedV2.this.setDescription(null);
                } catch (Exception ex) {
                }
            }

            @Override
            public final void actionPerformed(final ActionEvent actionEvent) {
                super.actionPerformed(actionEvent);
                try {
                    PanelQuoteAdvancedV2.this.setDescription(null);
                } catch (Exception ex) {
                }
            }
        };
        this.chartButton = new IFXJLabelButton(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/general/Chart20.png"), Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/general/Chart20_down.png")) {
            @Override
            public final void mouse_actionPerformed(final MouseEvent mouseEvent) {
                PanelQuoteAdvancedV2.this.openChart(mouseEvent);
            }
        };
        // The bid points button calls onSellClick and the ask points button calls onBuyClick. Both
        // start disabled until refresh sees a usable price.
        this.bidPointsButton.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent actionEvent) {
                PanelQuoteAdvancedV2.this.onSellClick(actionEvent);
            }
        });
        this.askPointsButton.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent actionEvent) {
                PanelQuoteAdvancedV2.this.onBuyClick(actionEvent);
            }
        });
        this.bidMainButton.setCursor(new Cursor(12));
        this.bidPointsButton.setCursor(new Cursor(12));
        this.askMainButton.setCursor(new Cursor(12));
        this.askPointsButton.setCursor(new Cursor(12));
        this.bidButton.setCursor(new Cursor(12));
        this.askButton.setCursor(new Cursor(12));
        this.productButton.setCursor(new Cursor(12));
        constraints.gridx = 0;
        constraints.gridy = 3;
        this.contentPanel.add(this.bidMainButton, constraints);
        constraints.gridx = 1;
        constraints.gridy = 3;
        this.contentPanel.add(this.askMainButton, constraints);
        constraints.gridx = 0;
        constraints.gridy = 4;
        this.contentPanel.add(this.bidButton, constraints);
        constraints.gridx = 1;
        constraints.gridy = 4;
        this.contentPanel.add(this.askButton, constraints);
        constraints.gridx = 0;
        constraints.gridy = 5;
        this.contentPanel.add(this.highBidLabel, constraints);
        constraints.gridx = 1;
        constraints.gridy = 5;
        this.contentPanel.add(this.lowBidLabel, constraints);
        constraints.gridx = 0;
        constraints.gridy = 6;
        this.contentPanel.add(this.highBidValueLabel, constraints);
        constraints.gridx = 1;
        constraints.gridy = 6;
        this.contentPanel.add(this.lowBidValueLabel, constraints);
        constraints.gridx = 0;
        constraints.gridy = 7;
        constraints.gridwidth = 2;
        // contentPanel2, which holds the lot label, lot field and chart button, exists only
        // outside compact mode. In compact mode the spinner and chart button are created but not
        // placed here.
        if (!this.compactMode) {
            constraints.insets = new Insets(0, 0, 5, 0);
            Dimension preferredSize = new Dimension(50, 22);
            if (this.multipleFactor != 1.0) {
                final int h3 = (int) Math.ceil(preferredSize.height * this.multipleFactor);
                final int w2 = (int) Math.ceil(preferredSize.width * this.multipleFactor);
                preferredSize = new Dimension(w2, h3);
            }
            this.lotSpinner.setPreferredSize(preferredSize);
            Dimension size = new Dimension(10, 22);
            if (this.multipleFactor != 1.0) {
                final int h4 = (int) Math.ceil(size.height * this.multipleFactor);
                final int w3 = (int) Math.ceil(size.width * this.multipleFactor);
                size = new Dimension(w3, h4);
            }
            this.lotSpinner.setMinimumSize(size);
            (this.contentPanel2 = new JPanel()).setLayout(new BoxLayout(this.contentPanel2, 0));
            this.contentPanel2.add(Box.createHorizontalStrut(5));
            this.contentPanel2.add(this.lotSizeLabel);
            this.contentPanel2.add(this.lotSpinner);
            this.contentPanel2.add(Box.createHorizontalStrut(5));
            this.contentPanel2.add(this.chartButton);
            this.contentPanel2.add(Box.createHorizontalStrut(5));
        }
        this.referenceLabel = new JLabel(this.resources.t("Quote Reference"));
        Dimension size2 = new Dimension(50, 18);
        if (this.multipleFactor != 1.0) {
            final int h5 = (int) Math.ceil(size2.height * this.multipleFactor);
            final int w4 = (int) Math.ceil(size2.width * this.multipleFactor);
            size2 = new Dimension(w4, h5);
        }
        this.lotSpinner.setMinimumSize(size2);
        this.referenceLabel.setMinimumSize(size2);
        (this.footerPanel = new JPanel()).setLayout(new FlowLayout(0));
        this.footerPanel.add(this.referenceLabel);
        this.popupMenu = new JPopupMenu(this.resources.t("Advanced Quote"));
        final JMenuItem menuItem = new JMenuItem(this.resources.t("Config"));
        menuItem.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent actionEvent) {
                PanelQuoteAdvancedV2.this.mnuItemConfig_actionPerformed(actionEvent);
            }
        });
        this.popupMenu.add(menuItem);
        if (!this.compactMode) {
            final JMenuItem menuItem2;
            (menuItem2 = new JMenuItem(this.resources.t("Font"))).addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent actionEvent) {
                    PanelQuoteAdvancedV2.this.mnuItemFontChooser_actionPerformed(actionEvent);
                }
            });
            this.popupMenu.add(menuItem2);
        }
        (this.floatingMenuItem = new JCheckBoxMenuItem(this.resources.t("Float Window"))).addItemListener(new ItemListener() {
            public final void itemStateChanged(final ItemEvent itemEvent) {
                PanelQuoteAdvancedV2.this.mnuItemFloating_itemStateChanged(itemEvent);
            }
        });
        this.popupMenu.add(this.floatingMenuItem);
        // The popup trigger is checked on both press and release, because platforms differ in
        // which event carries it.
        final MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public final void mousePressed(final MouseEvent mouseEvent) {
                if (mouseEvent.isPopupTrigger()) {
                    Helper.showPopupMenu(mouseEvent.getComponent(), PanelQuoteAdvancedV2.this.popupMenu, mouseEvent.getX(), mouseEvent.getY());
                }
            }

            @Override
            public final void mouseReleased(final MouseEvent mouseEvent) {
                if (mouseEvent.isPopupTrigger()) {
                    Helper.showPopupMenu(mouseEvent.getComponent(), PanelQuoteAdvancedV2.this.popupMenu, mouseEvent.getX(), mouseEvent.getY());
                }
            }
        };
        this.addMouseListener(mouseAdapter);
        this.askPointsButton.addMouseListener(mouseAdapter);
        this.bidPointsButton.addMouseListener(mouseAdapter);
        // Fonts come first, and the explicit foreground colors below are then set on the same
        // widgets.
        this.setPanelFont(this.getFont());
        this.applyStyles();
        this.contentPanel.setBackground(Color.black);
        this.bidLabel.setForeground(Color.WHITE);
        this.askLabel.setForeground(Color.WHITE);
        this.askMainButton.setForeground(Color.WHITE);
        this.bidMainButton.setForeground(Color.WHITE);
        this.highBidLabel.setForeground(Color.WHITE);
        this.lowBidLabel.setForeground(Color.WHITE);
        this.highBidValueLabel.setForeground(Color.WHITE);
        this.lowBidValueLabel.setForeground(Color.WHITE);
        // Only contentPanel is added to the tile. footerPanel is placed into it later by the grid
        // branch of changeUI.
        this.add(this.contentPanel);
    }

    static {
        // colorSuffixBG is the neutral points background restored when prices stay level, and its
        // darker shade draws the points label borders.
        labelColor = new Color(255, 255, 255);
        colorSuffixBG = new Color(237, 237, 237);
        colorPrefixFG = new Color(62, 88, 179);
        dimensionClient = new Dimension(200, 165);
        dimensionAgent = new Dimension(220, 165);
    }

	

	/**
	 * Rebuilds contentPanel from scratch on every call; the compact branch puts the panel on a
	 * BoxLayout, and the grid branch puts it back on a GridBagLayout.
	 */
	public void changeUI(boolean compactFormFactorFlag) {
		contentPanel.removeAll();
		// Callers pass a tradability result. A tradable product gets this box layout with
		// clickable price buttons, and an untradable one gets the grid branch with the reference
		// footer.
		if (compactFormFactorFlag) {
			bidMainButton.setBorderPainted(false);
			bidMainButton.setFocusPainted(false);
			bidMainButton.setBorder(null);
			bidMainButton.setMargin(new Insets(0, 0, 0, 0));
			bidButton.setBorderPainted(false);
			bidButton.setFocusPainted(false);
			bidButton.setBorder(null);
			bidButton.setMargin(new Insets(0, 0, 0, 0));
			// only create the sell listeners once
			if (connectedFlag == false) {
				// Under the isV9 or isTheV9WhiteLabel checks, the bid main button goes straight to
				// a payout dialog or an order ticket. Otherwise it first asks for a lot size.
				if (controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel()) {
					bidMainButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							
							List streamProductTradingList = controlManager.getQSManager().getStreamProductTradingList();
							int npt = streamProductTradingList.size();
							StreamProductTrading streamProductTrading = null;
							// Walks the list from the end; on a match npt is left one below the
							// matched index. If nothing matches, streamProductTrading is left null.
							while(npt-->0) {
								streamProductTrading = (StreamProductTrading)streamProductTradingList.get(npt);
								if (streamProductTrading.getMarketCode() == marketCode) {
									break;
								}
								streamProductTrading = null;
							}
							
							if (streamProductTrading == null) {
								return;
							}
							
							// bidSize is whatever the last checkTradability call left. An option
							// ID opens showPayoutOption(true), and -1 opens the order ticket
							// unless the session is read-only.
							int resetPayoutIndex = bidSize;
							if (resetPayoutIndex != -1) {
								showPayoutOption(true);
							} else {
								if (!controlManager.isReadOnly()) {
									showOrderTicket(streamProductTrading);
								}
							}
						}
					});
				} else {
					bidMainButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							// Rechecks tradability, then shows a Lot Size popup with the product
							// name, the side, and the shared clientCombo and lotSpinner. Adding
							// those two widgets to the popup panel moves them out of the container
							// they were in, because a Swing component has only one parent.
							if (checkTradability()) {
								JPanel clientLotSizePanel = new JPanel();
								JPanel productPanel = new JPanel();
								JPanel bsPanel = new JPanel();
								JPanel bsPanelT = new JPanel();
								bsPanelT.setLayout(new BoxLayout(bsPanelT, BoxLayout.Y_AXIS));

								String selectClient = productButton.getText();
								clientLotSizePanel.add(clientCombo);
								clientLotSizePanel.add(lotSpinner);
								productPanel.add(new JLabel(resources.t("Product") + ": "));
								productPanel.add(new JLabel(selectClient));
								bsPanel.add(new JLabel(resources.t("B/S") + ": "));
								bsPanel.add(new JLabel(resources.t("Sell")));
								bsPanelT.add(productPanel);
								bsPanelT.add(bsPanel);
								bsPanelT.add(clientLotSizePanel);
								final MessagePopup messagePopUp = new MessagePopup(Helper.findParentFrame(getParent()), resources.t("Lot Size"), bsPanelT,
										2, resources, null, 3);
								messagePopUp.show();
								if (messagePopUp.isOK()) {
									// On OK, the bid main button continues to onBuyClick, which
									// rechecks tradability and opens the processing dialog with
									// its sell flag true.
									onBuyClick(ev);
								}
							} else {
								final MessagePopup messagePopUp1 = new MessagePopup(Helper.findParentFrame(getParent()), resources.t("Error"), resources.t(
										"This product is currently untradable"), 0, resources, null, 1);
								messagePopUp1.show();
							}
						}
					});
				}
				if (controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel()) {
					bidButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							
							List streamProductTradingList = controlManager.getQSManager().getStreamProductTradingList();
							int npt = streamProductTradingList.size();
							StreamProductTrading streamProductTrading = null;
							while(npt-->0) {
								streamProductTrading = (StreamProductTrading)streamProductTradingList.get(npt);
								if (streamProductTrading.getMarketCode() == marketCode) {
									break;
								}
								streamProductTrading = null;
							}
							
							if (streamProductTrading == null) {
								return;
							}
							
							int resetPayoutIndex = bidSize;
							if (resetPayoutIndex != -1) {
								showPayoutOption(true);
							} else {
								if (!controlManager.isReadOnly()) {
									showOrderTicket(streamProductTrading);
								}
							}
						}
					});
				} else {
					// Same lot-size flow for bidButton, which also ends in onBuyClick.
					bidButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							if (checkTradability()) {
								JPanel clientLotSizePanel = new JPanel();
								JPanel productPanel = new JPanel();
								JPanel bsPanel = new JPanel();
								JPanel bsPanelT = new JPanel();
								bsPanelT.setLayout(new BoxLayout(bsPanelT, BoxLayout.Y_AXIS));

								String selectClient = productButton.getText();
								clientLotSizePanel.add(clientCombo);
								clientLotSizePanel.add(lotSpinner);
								productPanel.add(new JLabel(resources.t("Product") + ": "));
								productPanel.add(new JLabel(selectClient));
								bsPanel.add(new JLabel(resources.t("B/S") + ": "));
								bsPanel.add(new JLabel(resources.t("Sell")));
								bsPanelT.add(productPanel);
								bsPanelT.add(bsPanel);
								bsPanelT.add(clientLotSizePanel);
								final MessagePopup messagePopUp = new MessagePopup(Helper.findParentFrame(getParent()), resources.t("Lot Size"), bsPanelT,
										2, resources, null, 3);
								messagePopUp.show();
								if (messagePopUp.isOK()) {
									onBuyClick(ev);
								}
							} else {
								final MessagePopup messagePopUp1 = new MessagePopup(Helper.findParentFrame(getParent()), resources.t("Error"), resources.t(
										"This product is currently untradable"), 0, resources, null, 1);
								messagePopUp1.show();
							}
						}
					});
				}
				// Set once both bid listeners are installed, so later calls go straight to the
				// layout.
				connectedFlag = true;
			}

			final JPanel buyPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			bidMainButton.setHorizontalAlignment(SwingConstants.CENTER);
			bidButton.setHorizontalAlignment(SwingConstants.CENTER);
			buyPanel.add(bidMainButton);
			buyPanel.add(bidButton);
			buyPanel.setBackground(Color.BLACK);
			buyPanel.setForeground(Color.WHITE);

			askMainButton.setBorderPainted(false);
			askMainButton.setFocusPainted(false);
			askMainButton.setBorder(null);
			askMainButton.setMargin(new Insets(0, 0, 0, 0));
			askButton.setBorderPainted(false);
			askButton.setFocusPainted(false);
			askButton.setBorder(null);
			askButton.setMargin(new Insets(0, 0, 0, 0));
			// only create the buy listeners once
			if (buyListenersAdded == false) {
				// The ask buttons mirror the bid buttons, but they open showPayoutOption(false).
				// Outside the isV9 checks they continue to onSellClick, whose processing dialog
				// gets sell false.
				if (controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel()) {
					askMainButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							List streamProductTradingList = controlManager.getQSManager().getStreamProductTradingList();
							int npt = streamProductTradingList.size();
							StreamProductTrading streamProductTrading = null;
							while(npt-->0) {
								streamProductTrading = (StreamProductTrading)streamProductTradingList.get(npt);
								if (streamProductTrading.getMarketCode() == marketCode) {
									break;
								}
								streamProductTrading = null;
							}
							
							if (streamProductTrading == null) {
								return;
							}
							
							int resetPayoutIndex = bidSize;
							if (resetPayoutIndex != -1) {
								showPayoutOption(false);
							} else {
								if (!controlManager.isReadOnly()) {
									showOrderTicket(streamProductTrading);
								}
							}
						}
					});
				} else {
					askMainButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							if (checkTradability()) {
								JPanel clientLotSizePanel = new JPanel();
								JPanel productPanel = new JPanel();
								JPanel bsPanel = new JPanel();
								JPanel bsPanelT = new JPanel();
								bsPanelT.setLayout(new BoxLayout(bsPanelT, BoxLayout.Y_AXIS));
								String selectClient = productButton.getText();
								clientLotSizePanel.add(clientCombo);
								clientLotSizePanel.add(lotSpinner);
								productPanel.add(new JLabel(resources.t("Product") + ": "));
								productPanel.add(new JLabel(selectClient));
								bsPanel.add(new JLabel(resources.t("B/S") + ": "));
								bsPanel.add(new JLabel(resources.t("Buy")));
								bsPanelT.add(productPanel);
								bsPanelT.add(bsPanel);
								bsPanelT.add(clientLotSizePanel);

								// The ask popup is parented on the tile itself, while its error
								// popup below uses the tile's parent.
								final MessagePopup messagePopUp = new MessagePopup(Helper.findParentFrame(PanelQuoteAdvancedV2.this), resources.t("Lot Size"), bsPanelT,
										2, resources, null, 3);
								messagePopUp.show();
								if (messagePopUp.isOK()) {
									System.out.println("OK Submit, open final confirm panel");
									onSellClick(ev);
								}
							} else {
								final MessagePopup messagePopUp1 = new MessagePopup(Helper.findParentFrame(getParent()), resources.t("Error"), resources.t(
										"This product is currently untradable"), 0, resources, null, 1);
								messagePopUp1.show();
							}
						}
					});
				}
				if (controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel()) {
					askButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							List streamProductTradingList = controlManager.getQSManager().getStreamProductTradingList();
							int npt = streamProductTradingList.size();
							StreamProductTrading streamProductTrading = null;
							while(npt-->0) {
								streamProductTrading = (StreamProductTrading)streamProductTradingList.get(npt);
								if (streamProductTrading.getMarketCode() == marketCode) {
									break;
								}
								streamProductTrading = null;
							}
							
							if (streamProductTrading == null) {
								return;
							}
							
							int resetPayoutIndex = bidSize;
							if (resetPayoutIndex != -1) {
								showPayoutOption(false);
							} else {
								if (!controlManager.isReadOnly()) {
									showOrderTicket(streamProductTrading);
								}
							}
						}
					});
				} else {
					askButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							if (checkTradability()) {
								JPanel clientLotSizePanel = new JPanel();
								JPanel productPanel = new JPanel();
								JPanel bsPanel = new JPanel();
								JPanel bsPanelT = new JPanel();
								bsPanelT.setLayout(new BoxLayout(bsPanelT, BoxLayout.Y_AXIS));
								String selectClient = productButton.getText();
								clientLotSizePanel.add(clientCombo);
								clientLotSizePanel.add(lotSpinner);
								productPanel.add(new JLabel(resources.t("Product") + ": "));
								productPanel.add(new JLabel(selectClient));
								bsPanel.add(new JLabel(resources.t("B/S") + ": "));
								bsPanel.add(new JLabel(resources.t("Buy")));
								bsPanelT.add(productPanel);
								bsPanelT.add(bsPanel);
								bsPanelT.add(clientLotSizePanel);

								final MessagePopup messagePopUp = new MessagePopup(Helper.findParentFrame(PanelQuoteAdvancedV2.this), resources.t("Lot Size"), bsPanelT,
										2, resources, null, 3);
								messagePopUp.show();
								if (messagePopUp.isOK()) {
									System.out.println("OK Submit, open final confirm panel");
									onSellClick(ev);
								}
							} else {
								final MessagePopup messagePopUp1 = new MessagePopup(Helper.findParentFrame(getParent()), resources.t("Error"), resources.t(
										"This product is currently untradable"), 0, resources, null, 1);
								messagePopUp1.show();
							}
						}
					});
				}
				buyListenersAdded = true;
			}

			final JPanel sellPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			askMainButton.setHorizontalAlignment(SwingConstants.CENTER);
			askButton.setHorizontalAlignment(SwingConstants.CENTER);
			sellPanel.add(askMainButton);
			sellPanel.add(askButton);
			sellPanel.setBackground(Color.BLACK);
			sellPanel.setForeground(Color.WHITE);

			final JPanel middlePanel = new JPanel();
			middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.X_AXIS));
			middlePanel.setBackground(Color.BLACK);
			middlePanel.setForeground(Color.WHITE);

			final JPanel topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.setBackground(Color.BLACK);
			topPanel.setForeground(Color.WHITE);
			// A new productButton replaces the one from buildLayout on every call. Its text comes
			// from the selected currency combo entry, so its style, cursor, font and listener are
			// set up here each time.
			productButton = new JButton(currencyCombo.getSelectedItem().toString());
			productButton.setBorderPainted(false);
			productButton.setFocusPainted(false);
			productButton.setBorder(null);
			productButton.setMargin(new Insets(0, 0, 0, 0));
			productButton.setHorizontalAlignment(0);
			productButton.setForeground(new Color(255, 215, 0));
			productButton.setBackground(Color.BLACK);
			productButton.setCursor(new Cursor(12));
			final Font existingFont = getFont();
			productButton.setFont(new Font(existingFont.getFontName(), 1, 15));
			final JPanel detailButtonPanel = new JPanel();
			detailButtonPanel.setLayout(new BoxLayout(detailButtonPanel, BoxLayout.X_AXIS));
			final JPanel upArrowPanel = new JPanel();
			upArrowPanel.setLayout(new BoxLayout(upArrowPanel, BoxLayout.X_AXIS));
			upArrowPanel.add(Box.createHorizontalGlue());
			upArrowPanel.add(upArrowLabel);
			upArrowPanel.add(blankLabel);
			upArrowPanel.add(Box.createHorizontalGlue());
			upArrowPanel.setBackground(Color.BLACK);
			final JPanel downIconPanel = new JPanel();
			downIconPanel.setLayout(new BoxLayout(downIconPanel, BoxLayout.X_AXIS));
			downIconPanel.add(Box.createHorizontalGlue());
			downIconPanel.add(downIconLabel);
			downIconPanel.add(blankLabel2);
			downIconPanel.add(Box.createHorizontalGlue());
			downIconPanel.setBackground(Color.BLACK);
			upArrowLabel.setHorizontalAlignment(0);
			downIconLabel.setHorizontalAlignment(0);
			productButton.setHorizontalAlignment(0);
			detailButtonPanel.add(Box.createVerticalStrut(35));
			detailButtonPanel.add(upArrowPanel);
			detailButtonPanel.add(productButton);
			detailButtonPanel.add(downIconPanel);
			detailButtonPanel.add(Box.createVerticalStrut(35));
			detailButtonPanel.setBackground(Color.BLACK);
			detailButtonPanel.setForeground(Color.WHITE);

			// swaps the product button area for the detail panel
			productButton.addActionListener(new ActionListener() {
				public final void actionPerformed(final ActionEvent e) {
					middlePanel.remove(detailButtonPanel);
					middlePanel.add(contentPanel2);
					contentPanel.validate();
					contentPanel.repaint(50);
				}
			});

			final JPanel labelPanel = new JPanel();
			// Two columns, with rows added as needed: the sell/buy labels, the two price panels,
			// the low/high bid labels and then their values, in that order.
			labelPanel.setLayout(new GridLayout(0, 2));
			labelPanel.setBackground(Color.BLACK);
			labelPanel.setForeground(Color.WHITE);

			bidLabel.setHorizontalAlignment(SwingConstants.CENTER);
			bidLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, Color.WHITE));

			askLabel.setHorizontalAlignment(SwingConstants.CENTER);
			askLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));
			labelPanel.add(bidLabel);
			labelPanel.add(askLabel);

			// Matte borders draw a top line on every cell and a right line on each left-column
			// cell, giving a grid of white separators.
			buyPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, Color.WHITE));
			sellPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));
			labelPanel.add(buyPanel);
			labelPanel.add(sellPanel);
			lowBidLabel.setHorizontalAlignment(SwingConstants.CENTER);
			lowBidLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, Color.WHITE));
			highBidLabel.setHorizontalAlignment(SwingConstants.CENTER);
			highBidLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));
			labelPanel.add(lowBidLabel);
			labelPanel.add(highBidLabel);
			lowBidValueLabel.setHorizontalAlignment(SwingConstants.CENTER);
			lowBidValueLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, Color.WHITE));
			highBidValueLabel.setHorizontalAlignment(SwingConstants.CENTER);
			highBidValueLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));
			labelPanel.add(lowBidValueLabel);
			labelPanel.add(highBidValueLabel);

			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
			
			// Only agents get the client combo on top. The currency combo is left out of this
			// layout.
			if (controlManager.isAgent()) {
				topPanel.add(clientCombo, BorderLayout.PAGE_START);
				contentPanel.add(topPanel);
			}
			
			middlePanel.add(detailButtonPanel);
			contentPanel.add(middlePanel);
			contentPanel.add(labelPanel);
		} else {
			// Grid arrangement as in buildLayout, except that the points labels take row 4 and the
			// footer with the reference label spans both columns in row 7.
			contentPanel.setLayout(new GridBagLayout());
			final GridBagConstraints gbconstraints = new GridBagConstraints();
			gbconstraints.fill = GridBagConstraints.HORIZONTAL;
			gbconstraints.weightx = 1.0;
			gbconstraints.weighty = 1.0;
			gbconstraints.insets = new Insets(0, 0, 0, 0);
			gbconstraints.gridwidth = 2;
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 0;
			contentPanel.add(clientCombo, gbconstraints);
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 1;
			contentPanel.add(currencyCombo, gbconstraints);
			gbconstraints.insets = new Insets(0, 0, 0, 0);
			gbconstraints.gridwidth = 1;
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 2;
			contentPanel.add(bidLabel, gbconstraints);
			gbconstraints.gridx = 1;
			gbconstraints.gridy = 2;
			contentPanel.add(askLabel, gbconstraints);
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 3;
			contentPanel.add(bidMainButton, gbconstraints);
			gbconstraints.gridx = 1;
			gbconstraints.gridy = 3;
			contentPanel.add(askMainButton, gbconstraints);
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 4;
			contentPanel.add(bidPointsLabel, gbconstraints);
			gbconstraints.gridx = 1;
			gbconstraints.gridy = 4;
			contentPanel.add(askPointsLabel, gbconstraints);
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 5;
			contentPanel.add(highBidLabel, gbconstraints);
			gbconstraints.gridx = 1;
			gbconstraints.gridy = 5;
			contentPanel.add(lowBidLabel, gbconstraints);
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 6;
			contentPanel.add(highBidValueLabel, gbconstraints);
			gbconstraints.gridx = 1;
			gbconstraints.gridy = 6;
			contentPanel.add(lowBidValueLabel, gbconstraints);
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 7;
			gbconstraints.gridwidth = 2;
			contentPanel.add(footerPanel, gbconstraints);
		}
		validate();
		repaint();
	}

    /**
     * True once refresh has selected the product in the currency combo. It stays false, and the
     * selection is retried, while the product list or the parameter list is empty or missing.
     */
    private boolean productComboSynced = false;

    @Override
    public void updateUI() {
        super.updateUI();
        if (popupMenu != null) {
            SwingUtilities.updateComponentTreeUI(popupMenu);
        }
        if (contentPanel2 != null) {
            SwingUtilities.updateComponentTreeUI(contentPanel2);
        }
        applyStyles();
        validate();
        repaint();
    }

    /**
     * Opens a modal Order Entry dialog around a combined order ticket priced from the stream
     * entry's current bid and ask. The dialog height is clamped to PanelGeneral.maxHeight, and the
     * ticket is finalized when the window closes.
     */
    private void showOrderTicket(StreamProductTrading spt) {
        PanelMarketOrderLimitOpenCombineTicket panel = new PanelMarketOrderLimitOpenCombineTicket(controlManager, spt.getMarketCode(), spt.getCurrPrice().getBid(), spt.getCurrPrice().getAsk(), controlManager.isSLTP(), resources);
        JDialog tempJDialog = new JDialog(Helper.findParentFrame(this), resources.t("Order Entry"), true);
        tempJDialog.getContentPane().add(panel);
        tempJDialog.setResizable(false);
        tempJDialog.pack();
        if (tempJDialog.getHeight() > PanelGeneral.maxHeight) {
            tempJDialog.setSize(tempJDialog.getWidth(), PanelGeneral.maxHeight);
        }
        Helper.setComponentToCenter(tempJDialog, Helper.findParentFrame(this));
        panel.setMarketOrderLimitSettleVisible(false);

        Helper.setLocation(tempJDialog);
        WindowAdapter adapter = new WindowAdapter() {
            @Override
            public final void windowClosed(WindowEvent e) {
                try {
                    JDialog win = ((JDialog) e.getSource());
                    // Finalizes the ticket on both windowClosed and windowClosing. The instanceof
                    // test skips a content pane holding something else, and any failure is only
                    // logged.
                    if (win.getContentPane().getComponent(0) instanceof PanelMarketOrderLimitOpenCombineTicket) {
                        ((PanelMarketOrderLimitOpenCombineTicket) win.getContentPane().getComponent(0)).finalize();
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Err in inputHandler - closing PanelMarketOrderLimitOpenCombineTicket", ex);
                }
            }

            @Override
            public final void windowClosing(WindowEvent e) {
                try {
                    JDialog win = ((JDialog) e.getSource());
                    if (win.getContentPane().getComponent(0) instanceof PanelMarketOrderLimitOpenCombineTicket) {
                        ((PanelMarketOrderLimitOpenCombineTicket) win.getContentPane().getComponent(0)).finalize();
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Err in inputHandler - closing PanelMarketOrderLimitOpenCombineTicket", ex);
                }
            }
        };
        // close the order dialog after 20 seconds when "inactiveOrderPanelClose" is set
        if (controlManager.getFunctionCtrl().getBoolean("inactiveOrderPanelClose")) {
            Timer tim = new Timer(20000, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    tempJDialog.setVisible(false);
                    tempJDialog.dispose();
                }
            });
            tim.setRepeats(false);
            // The timer starts before setVisible, because setVisible(true) on a modal dialog
            // blocks until the dialog closes.
            tim.start();
        }
        tempJDialog.addWindowListener(adapter);
        tempJDialog.setVisible(true);
    }

    /**
     * Redraws the tile from a quote list in four steps: it filters the list to visible products,
     * selects the product in the combo once, finds marketCode's entry, and splits bid and ask for
     * display. The finally block then sets button state, colors and the new baseline. Any failure
     * is logged, and the finally block still runs.
     */
    private void refresh(List inList) {
        boolean isOK = true;
        String bid = null;
        String ask = null;
        String highBid = null;
        String lowBid = null;
        long temp = -1;
        try {
            List list = inList;
            // A null list, as from onOrderListChange, means the QS manager's full stream list is
            // used.
            if (list == null) {
                list = controlManager.getQSManager().getStreamProductTradingList();
            }
            if (list == null) {
                return;
            }
            List cmpList = new ArrayList();
            List desList = new ArrayList();
            // keep only the products visible to this user
            for (int i = 0; i < list.size(); i++) {
                String des = ((StreamProductTrading) list.get(i)).getQSDescription();
                StreamProductTrading spt = (StreamProductTrading) list.get(i);
                boolean flagVisibility = false;
                List paramList = controlManager.getProductParamList();
                for (int k = 0; k < paramList.size() && !flagVisibility; k++) {
                    FXClientProductParamEx param = (FXClientProductParamEx) paramList.get(k);
                    try {
                        int v = param.getFXRowSet().getInt("nVisibility");
                        // A product counts as visible when the first parameter with its
                        // description has nVisibility 1 or 3. For agents, a client-specific
                        // parameter admits only a description not yet collected.
                        if (param.getDescription().equals(des) && ((v == 3) || (v == 1))) {
                            if (controlManager.isAgent()) {
                                if ("".equals(param.getFXRowSet().getString("sClientCode"))) {
                                    flagVisibility = true;
                                } else {
                                    if (!desList.contains(spt.getQSDescription())) {
                                        flagVisibility = true;
                                    }
                                }
                            } else {
                                flagVisibility = true;
                            }
                            // only the first matching parameter is checked
                            break;
                        }
                    } catch (Throwable th) {
                        logger.log(Level.WARNING, "Err in refresh - init productList with checking visibility of product", th);
                    }
                }
                // Each stream entry and its description are kept once, in list order.
                if (!cmpList.contains(spt) && flagVisibility) {
                    cmpList.add(spt);
                    desList.add(((StreamProductTrading) list.get(i)).getQSDescription());
                }
            }

            // select the current product in the combo box
            if (!productComboSynced) {
                boolean isFound = false;
                List list1;
                // Selection runs only when both lists are nonempty. productComboSynced is set
                // first, so later calls skip this block.
                if (((list1 = productList.getList()) != null) && controlManager.getProductParamList() != null) {
                    if ((list1.size() != 0) && (controlManager.getProductParamList().size() != 0)) {
                        productComboSynced = true;
                        boolean isAgentPrice = false;
                        for (int k = 0; k < controlManager.getProductParamList().size(); k++) {
                            FXClientProductParamEx param = (FXClientProductParamEx) controlManager.getProductParamList().get(k);
                            if (param.getMarketCode() == marketCode) {
                                try {
                                    int v = param.getFXRowSet().getInt("nVisibility");
                                    isAgentPrice = ((v == 3) || (v == 1));
                                } catch (Throwable th) {
                                    logger.log(Level.WARNING, "Err in refresh - checking visibility of product", th);
                                }
                                break;
                            }
                        }
                        // When the shown product's parameter is visible, the combo is set to that
                        // product's row, scanning from the end. If the parameter is not visible,
                        // or no row matches, the first product is chosen and marketCode follows
                        // it. setSelectedIndex notifies the combo's action listener,
                        // cboCurr_actionPerformed.
                        if (isAgentPrice) {
                            int i = list1.size();
                            String str;
                            while ((i-- > 0) && !isFound) {
                                str = (String) list1.get(i);
                                int code = ((FXClientProductParamEx) productParams.get(str)).getMarketCode();
                                if ((str != null) && (code == this.marketCode)) {
                                    isFound = true;
                                    this.currencyCombo.setSelectedIndex(i);
                                }
                            }
                        }

                        if (!isFound && (productList.getList().size() > 0) && (productParams.size() > 0)) {
                            marketCode = ((FXClientProductParamEx) this.productParams.get(this.productList.getList().get(0))).getMarketCode();
                            this.currencyCombo.setSelectedIndex(0);
                        }
                    } else {
                        productComboSynced = false;
                    }
                } else {
                    productComboSynced = false;
                }
            }

            // Scans the filtered list from the end for marketCode. spTrading ends null when no
            // entry matches.
            StreamProductTrading spTrading = null;
            int i = cmpList.size();
            while (i-- > 0) {
                try {
                    spTrading = (StreamProductTrading) cmpList.get(i);
                    if (spTrading.getMarketCode() == marketCode) { //is found indeed
                        break; //stop search
                    }
                    spTrading = null; //else keep looking for
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Err in refresh - searching StreamProductTrading for product with nMarketCode=" + marketCode, ex);
                }
            }
            if ((spTrading != null) && (marketCode >= 0)) {
                QuotePriceUpdate qpu;
                // A change in tradability rebuilds the layout and redraws once more from the full
                // list. The nested call finds tradable already equal to the new result, so it does
                // not rebuild again.
                boolean t = checkTradability();
                if(tradable != t) {
                    tradable = t;
                    changeUI(tradable);
                    refresh(null);
                }
                // With no current price this returns, but the finally block still runs with bid
                // and ask null and isOK still true.
                if ((qpu = spTrading.getCurrPrice()) == null) {
                    return;
                }

                // With the indicator check on, an indicative quote still shows its prices but
                // leaves the points buttons disabled.
                if ((this.flag && qpu.getIndicator().equals("I"))) {
                    isOK = false; //if indicative price then not allow user to trade.
                }
                bid = qpu.getBid();
                ask = qpu.getAsk();
                highBid = qpu.getHighBid();
                lowBid = qpu.getLowBid();

                // A missing bid or ask shows N/A and disables trading. A missing high or low bid
                // only shows N/A.
                if (bid == null) {
                    bid = resources.t("N/A");
                    isOK = false;
                }
                if (ask == null) {
                    ask = resources.t("N/A");
                    isOK = false;
                }
                if (highBid == null) {
                    highBid = resources.t("N/A");
                }
                if (lowBid == null) {
                    lowBid = resources.t("N/A");
                }
                // The first quote for a product seeds the baseline, so updatePriceColor compares
                // it with a copy of itself.
                if (this.advancedPrice == null) {
                    advancedPrice = new QuoteAdvancedPrice(bid, ask, highBid, lowBid);
                }

                temp = qpu.getTimestamp();

                String bidPoint = "";
                String askPoint = "";
                String bidMain = "";
                String askMain = "";

                // divide price into main part and points part
                try {
                    // Splits off the last two characters as the points part, or the last three
                    // when those two contain the decimal point. For example, 1.23456 gives main
                    // 1.234 and points 56, and 123.4 gives main 12 and points 3.4. A price shorter
                    // than the part being cut off throws, and then the whole price becomes the
                    // main part with empty points.
                    bidPoint = bid.substring(bid.length() - 2, bid.length());
                    if (bidPoint.indexOf(".") == -1) {
                        bidMain = bid.substring(0, bid.length() - 2);
                    } else {
                        bidPoint = bid.substring(bid.length() - 3, bid.length());
                        bidMain = bid.substring(0, bid.length() - 3);
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Err in refresh - bid price", e);
                    bidMain = bid;
                    bidPoint = "";
                }
                // The points text goes to the points button, the points label and the bid button
                // alike. changeUI decides which of them are on screen.
                bidMainButton.setText(bidMain);
                bidPointsButton.setText(bidPoint);
                bidPointsLabel.setText(bidPoint);
                bidButton.setText(bidPoint);

                try {

                    askPoint = ask.substring(ask.length() - 2, ask.length());
                    if (askPoint.indexOf(".") == -1) {
                        askMain = ask.substring(0, ask.length() - 2);
                    } else {
                        askPoint = ask.substring(ask.length() - 3, ask.length());
                        askMain = ask.substring(0, ask.length() - 3);
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Err in refresh - ask price", e);
                    askMain = ask;
                    askPoint = "";
                }

                askMainButton.setText(askMain);
                askPointsButton.setText(askPoint);
                askPointsLabel.setText(askPoint);
                askButton.setText(askPoint);
                highBidValueLabel.setText(highBid);
                lowBidValueLabel.setText(lowBid);
            } else {
                isOK = false;
                highBidValueLabel.setText("N/A");
                lowBidValueLabel.setText("N/A");

                askMainButton.setText("N/A");
                bidMainButton.setText("N/A");

                askPointsLabel.setText("N/A");
                askPointsButton.setText("N/A");
                bidButton.setText("N/A");
                askButton.setText("N/A");
                bidPointsLabel.setText("N/A");
                bidPointsButton.setText("N/A");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in refresh", ex);
        } finally {
            Helper.nvl(Helper.findParentInternalFrame(this), Helper.findParentJFrame(this));
            //set highlight bid and ask
            updatePriceColor(bid, ask, temp);
            // When isOK is false, the points buttons are disabled, the bid and ask buttons are
            // greyed, and all price buttons get the default cursor instead of the hand cursor.
            if (isOK) {
                buttonsEnabled = true;
                askPointsButton.setEnabled(true);
                bidPointsButton.setEnabled(true);
                bidButton.setEnabled(true);
                askButton.setEnabled(true);
                bidButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
                askButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
                bidMainButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
                askMainButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
            } else {
                buttonsEnabled = false;
                askPointsButton.setEnabled(false);
                bidPointsButton.setEnabled(false);
                askButton.setForeground(Color.GRAY);
                bidButton.setForeground(Color.GRAY);
                bidButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                askButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                bidMainButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                askMainButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
            // Replaced only after updatePriceColor has compared against the old values, so the
            // next quote measures its move from this one. When the price was missing, the stored
            // baseline holds null or N/A strings.
            this.advancedPrice = new QuoteAdvancedPrice(bid, ask, highBid, lowBid);
            this.timestamp = temp;

            repaintPrice();
        }
    }

    /**
     * Marks each price widget for layout and queues a repaint, since new text can change a
     * widget's width. refresh calls this last.
     */
    public void repaintPrice() {
        bidMainButton.invalidate();
        bidMainButton.repaint();

        bidPointsButton.invalidate();
        bidPointsButton.repaint();

        bidPointsLabel.invalidate();
        bidPointsLabel.repaint();

        bidButton.invalidate();
        bidButton.repaint();

        askMainButton.invalidate();
        askMainButton.repaint();

        askPointsButton.invalidate();
        askPointsButton.repaint();

        askPointsLabel.invalidate();
        askPointsLabel.repaint();

        askButton.invalidate();
        askButton.repaint();

        highBidValueLabel.invalidate();
        highBidValueLabel.repaint();

        lowBidValueLabel.invalidate();
        lowBidValueLabel.repaint();
    }

		
		
	 
		/**
		 * update price colors and arrow
		 */
		private void updatePriceColor(final String bid, final String ask, final long quoteTime) {
			
			if(quoteTime != -1 && quoteTime == timestamp) //duplicate quote, ignore
				return;
			try
			{
				// A missing bid or ask only resets the ask points background, and leaves the other
				// colors and the arrows as they were.
				if (bid == null || ask == null){
					askPointsButton.setBackground(colorSuffixBG);
					return;
				}
				
				// A positive result paints a rise, a negative one a drop, and zero the neutral
				// state. In each case one icon of each arrow/blank pair stays visible, so the
				// product area keeps its shape.
				int result = comparePrices(bid, ask);
				
				if(result > 0)
				{
					askPointsButton.setBackground(PRICE_RAISE_COLOR);
					askPointsLabel.setBackground(PRICE_RAISE_COLOR);
					bidPointsButton.setBackground(PRICE_RAISE_COLOR);
					bidPointsLabel.setBackground(PRICE_RAISE_COLOR);
					bidButton.setForeground(PRICE_RAISE_COLOR);	
					askButton.setForeground(PRICE_RAISE_COLOR);	
					
					upArrowLabel.setVisible(true);
					blankLabel.setVisible(false);
					downIconLabel.setVisible(false);
					blankLabel2.setVisible(true);
				}else if(result < 0)
				{
					askPointsButton.setBackground(PRICE_DROP_COLOR);
					askPointsLabel.setBackground(PRICE_DROP_COLOR);
					bidPointsButton.setBackground(PRICE_DROP_COLOR);
					bidPointsLabel.setBackground(PRICE_DROP_COLOR);
					bidButton.setForeground(PRICE_DROP_COLOR);	
					askButton.setForeground(PRICE_DROP_COLOR);
					
					
					downIconLabel.setVisible(true);
					blankLabel2.setVisible(false);
					upArrowLabel.setVisible(false);
					blankLabel.setVisible(true);
				}
				else
				{
					askPointsButton.setBackground(colorSuffixBG);
					askPointsLabel.setBackground(colorSuffixBG);
					bidPointsButton.setBackground(colorSuffixBG);
					bidPointsLabel.setBackground(colorSuffixBG);
					bidButton.setForeground(PRICE_STAY_COLOR);	
					askButton.setForeground(PRICE_STAY_COLOR);	
					
					
					upArrowLabel.setVisible(false);
					blankLabel.setVisible(true);
					downIconLabel.setVisible(false);
					blankLabel2.setVisible(true);
				}
			}catch(Exception e)
			{
				logger.log(Level.WARNING,"Err in onPriceColorChange", e);
			}
		}
		
		/**
		 * Returns 1 when compareBid and compareAsk are both 0 or less but not both 0, and 0 when
		 * both are 0. Every other case returns -1, including one side at most 0 with the other
		 * above 0. With no baseline it returns 0.
		 */
		private int comparePrices(final String bid, final String ask) {
			
			if(advancedPrice == null)
				return 0;
			else if(advancedPrice.compareBid(bid) <= 0 && advancedPrice.compareAsk(ask) <= 0){
				if(advancedPrice.compareBid(bid) >= 0 && advancedPrice.compareAsk(ask) >= 0)
					return 0;
				return 1;
			}
			else
				return -1;
		}
	
		/**
		 * Builds the chart panel setting by replacing placeholder words in a pipe-separated
		 * template, then asks the menu to show a Chart frame with it. When there are no color
		 * settings, the word Color stays in the string. With no selection (index -1), the list
		 * lookup throws inside the try and is only logged.
		 */
		private void openChart(AWTEvent event) {
			try {
				final Object selected = this.productList.getList().get(this.currencyCombo.getSelectedIndex());
				if( selected == null) return;
				
				final String productName = (String)selected;
				
				if( productName == null || productName.length() <= 0) return;
				if( this.controlManager == null || this.controlManager.getApplet() == null) return;
				
				final String settingtemplate  ="ProductName|3|60|100|Theme|ShowOutstandOrder|ShowTool|1|1|1|MenuMode|||Color";
				
				String setting = settingtemplate.replaceAll("ProductName", productName);
				
				String theme = String.valueOf(this.controlManager.getPreferences().getChartLookAndFeel());
					   
				setting = setting.replaceAll("Theme", theme);
				if ( this.controlManager.getPreferences().getChartColorSettings() != null) 
					setting = setting.replaceAll( "Color", this.controlManager.getPreferences().getChartColorSettings());
				setting = setting.replaceAll( "MenuMode", String.valueOf(this.controlManager.getPreferences().getChartShowMenu()));
				setting = setting.replaceAll( "ShowTool", this.controlManager.getPreferences().getChartShowTool() ? "1" : "0");
				setting = setting.replaceAll( "ShowOutstandOrder", this.controlManager.getPreferences().getChartShowOutstandingOrder() ? "1" : "0");
				
				final HashMap displaySettingMap = new HashMap();
				displaySettingMap.put("PANEL_SETTING.SHOWING_CHART_SETTING.DEFAULT_PANEL_KEY", setting);
				
				this.controlManager.getApplet().getMenu().showFrame("Chart", displaySettingMap);
		
			} catch (Exception e) {
				logger.log(Level.WARNING,"Err in btnChart_actionPerformed", e);
			}
			
			return;
		}
		
	
		/**
		 * Checks run in this order: tradability (which also reloads bidSize), at least one
		 * activated client, the payout dialog for option products, and read-only sessions. In FX
		 * mode, a product without an option ID then opens a compact market ticket or the
		 * processing dialog, and outside FX mode nothing more happens. The payout dialog gets buy
		 * false and the processing dialog gets sell true.
		 */
		private void onBuyClick(ActionEvent e) {
			if( !checkTradability() ) return;
			
			if(controlManager.getActivatedClientList().size() <= 0)
				return;
			
			if(optionMode && bidSize != -1){
				showPayoutOption(false);	
				return;
			}else if(controlManager.isReadOnly()){	
				return;
			}	
			
			if(fxMode && bidSize == -1){
				if(compactMode){	
					popupMarketTicket(true);
				}
				else{
			 		IFXDialogMarketOpenAsyn dialog = new IFXDialogMarketOpenAsyn(Helper.findParentFrame(this),this.resources.t("Processing"), true, this, true);
					// With hideMarketOrderProcessing the dialog packs to zero size, but its
					// setVisible still validates, confirms and starts the order.
					if(controlManager.getFunctionCtrl().getBoolean("hideMarketOrderProcessing")){
						dialog.setPreferredSize(new Dimension(0,0));
					}
					dialog.pack();
					Helper.setComponentToCenter(dialog,Helper.findParentFrame(this));
					Helper.setLocation(dialog);
					
					// IFXDialogMarketOpenAsyn overrides setVisible. True runs the whole order
					// flow, and only then shows the modal dialog until MarketOrderThread hides it.
					dialog.setVisible(true);
				}
			}
		}
		
		/**
		 * Mirror of onBuyClick with the opposite flags: the payout dialog gets buy true, the
		 * compact ticket gets isBuy false, and the processing dialog gets sell false.
		 */
		private void onSellClick(ActionEvent e) {
			if( !checkTradability() ) return;
			if(controlManager.getActivatedClientList().size() <= 0)
				return;
			if(optionMode && bidSize != -1){
				showPayoutOption(true);
				return;
			}else if(controlManager.isReadOnly()){	
				return;
			}		
			if(fxMode && bidSize == -1){
				if(compactMode){	
					popupMarketTicket(false);
				}
				else{
					IFXDialogMarketOpenAsyn dialog = new IFXDialogMarketOpenAsyn(Helper.findParentFrame(this),this.resources.t("Processing"), true, this, false);
					if(controlManager.getFunctionCtrl().getBoolean("hideMarketOrderProcessing")){
						dialog.setPreferredSize(new Dimension(0,0));
					}
					dialog.pack();
					Helper.setComponentToCenter(dialog,Helper.findParentFrame(this));
					
					Helper.setLocation(dialog);
					dialog.setVisible(true);
				}
			}
		}
	
		/**
		 * Returns whether the shown product can be traded now. As a side effect it resets bidSize
		 * and optionType and reloads them for an option product. Parameters for other market codes
		 * are skipped, and a matching one that grants nothing lets the scan continue. Any
		 * throwable is logged and reported as false.
		 */
		public boolean checkTradability()	{
			try{
				this.bidSize = -1;
				this.optionType = -1;
				final Calendar cal = Calendar.getInstance();
				cal.setTimeZone(controlManager.getServerTimeZone());
				cal.setTimeInMillis(controlManager.getCurrentServerTime());
				// Server wall-clock time as hours times 100 plus minutes, so 14:05 gives 1405.
				final int currentTime = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
				
				for(int i=0;i<controlManager.getProductParamList().size(); i++)	{
					final FXClientProductParamEx product = (FXClientProductParamEx)controlManager.getProductParamList().get(i);
					if (product.getMarketCode() != this.marketCode) continue;
					try{
						// nOptionID is read only in option mode. A failure while reading it makes
						// the product a non-option for this call.
						if(optionMode && product.getFXRowSet().containsColumn("nOptionID") && !product.getFXRowSet().isNull("nOptionID")){
							this.bidSize = product.getFXRowSet().getInt("nOptionID");
							if(product.getFXRowSet().containsColumn("nOptiontype") && !product.getFXRowSet().isNull("nOptionType"))
								this.optionType = product.getFXRowSet().getInt("nOptionType");
						}
					}
					catch(Exception e){
						this.bidSize = -1;
					}
					// An option product is tradable only inside its window, with the close time
					// excluded, and not at all without an open time. With open 900 and close 1700,
					// 900 to 1659 pass. With open 2200 and close 200, only 200 to 2159 are
					// rejected. Equal open and close times reject every minute.
					if(this.bidSize != -1){
						if(product.getFXRowSet().containsColumn("nOptionOpenTime") && !product.getFXRowSet().isNull("nOptionOpenTime")){
							final int openTime = product.getFXRowSet().getInt("nOptionOpenTime");
							final int closeTime = product.getFXRowSet().getInt("nOptionCloseTime");
							// a close time before the open time means the session runs past midnight
							boolean isTomorrow = false;
							if(closeTime < openTime)
								isTomorrow = true;
							if((isTomorrow == false && (currentTime < openTime || currentTime >= closeTime)) || (isTomorrow == true && (currentTime < openTime && currentTime >= closeTime)))
							{
								return false;
							}
							return true;
						}
						return false;
					}
					// A non-option product is tradable when nTradability is 1 or 3. For agents, it
					// must also come through a parameter with an empty sClientCode.
					final int tradability = product.getFXRowSet().getInt("nTradability");
					if (tradability == 1 || tradability == 3) {
						if (!controlManager.isAgent()) {
							return true;
						}
						String clientCode = product.getFXRowSet().getString("sClientCode");
						if (clientCode.equals("")) {
							return true;
						}
					}
				}
				return false;
			}
			catch(Throwable t){
				logger.log(Level.SEVERE, "Err in checkTradability", t);
				return false;
			}
		}
	
		/**
		 * Opens a modal ticket for the shown product without the processing dialog. In
		 * COMBINE_ORDER_MODE this is a combined open ticket. Otherwise it is a market order ticket
		 * with side 1 and the bid price when isBuy is true, or side 0 and the ask price when it is
		 * false.
		 */
		private void popupMarketTicket(boolean isBuy)
		{
			StreamProductTrading product  = null;
			final List productList = controlManager.getQSManager().getStreamProductTradingList();
			// This scans backwards for the first match. If none matches, product stays null.
			for(int i = productList.size(); i-- > 0 ;) {
				product = (StreamProductTrading)productList.get(i);
				if(product.getMarketCode() == this.marketCode)
					break;
				product = null;
			}
			
			if(product == null) return;
		
			if (controlManager.getApplet().getMarketOrderMode().equals("COMBINE_ORDER_MODE")) {
				PanelMarketOrderLimitOpenCombineTicket marketTicket = new PanelMarketOrderLimitOpenCombineTicket(controlManager, product.getMarketCode(),product.getCurrPrice().getBid(),product.getCurrPrice().getAsk(), controlManager.isSLTP(), resources);
				
				final JDialog dialog = new JDialog(Helper.findParentFrame(this),this.resources.t("Order Entry"), true);
				dialog.getContentPane().add(marketTicket);
	
				dialog.pack();
				if (dialog.getHeight() > PanelGeneral.maxHeight) {
					dialog.setSize(dialog.getWidth(), PanelGeneral.maxHeight);
				}
				Helper.setComponentToCenter(dialog,Helper.findParentFrame(this));
				marketTicket.setMarketOrderLimitSettleVisible(false);
			    dialog.addWindowListener(
					    new WindowAdapter()
					    {
			     			public final void windowClosed(final WindowEvent e){
			     				try{
						     		final JDialog dialog = (JDialog)e.getSource();
									if(!(dialog.getContentPane().getComponent(0) instanceof PanelMarketOrderLimitOpenCombineTicket)) return;
									final PanelMarketOrderLimitOpenCombineTicket ticket = (PanelMarketOrderLimitOpenCombineTicket)dialog.getContentPane().getComponent(0);
									
									ticket.finalize();
								}
							
							catch(Exception exp){
								logger.log(Level.WARNING,
										"Err in popupMarketTicket - closing PanelMarketOrderLimitOpenCombineTicket",
										exp);
							}
			     			}
			     			
			     			public final void windowClosing(final WindowEvent e){
			     				try{
			     					final JDialog dialog = (JDialog)e.getSource();
									if(!(dialog.getContentPane().getComponent(0) instanceof PanelMarketOrderLimitOpenCombineTicket)) return;
									
									final PanelMarketOrderLimitOpenCombineTicket ticket = (PanelMarketOrderLimitOpenCombineTicket)dialog.getContentPane().getComponent(0);
									
									ticket.finalize();
								}
							
							catch(Exception exp){
								logger.log(Level.WARNING,
										"Err in popupMarketTicket - closing PanelMarketOrderLimitOpenCombineTicket",
										exp);
							}
			     			}
					    });
						dialog.setVisible(true);
			} else {
				PanelMarketOrderTicket marketTicket = new PanelMarketOrderTicket(product.getMarketCode(),isBuy?1:0,isBuy?product.getCurrPrice().getBid():product.getCurrPrice().getAsk(), controlManager, controlManager.canCustomeReduceLimitSettleSize(), null, null, null,resources);
				final JDialog dialog = new JDialog(Helper.findParentFrame(this),this.resources.t("Market Order"), true);
				dialog.getContentPane().add(marketTicket);
	
				dialog.pack();
				if (dialog.getHeight() > PanelGeneral.maxHeight) {
					dialog.setSize(dialog.getWidth(), PanelGeneral.maxHeight);
				}
				// Widens the plain market ticket by 85 pixels after the height clamp.
				dialog.setSize(dialog.getWidth()+85, dialog.getHeight());
				
				Helper.setComponentToCenter(dialog,Helper.findParentFrame(this));
				marketTicket.setLimitStopVisible(false);
			    dialog.addWindowListener(
					    new WindowAdapter()
					    {
			     			public final void windowClosed(final WindowEvent e){
			     				try{
						     		final JDialog dialog = (JDialog)e.getSource();
									if(!(dialog.getContentPane().getComponent(0) instanceof PanelMarketOrderTicket)) return;
									final PanelMarketOrderTicket ticket = (PanelMarketOrderTicket)dialog.getContentPane().getComponent(0);
									
									ticket.finalize();
								}
							
							catch(Exception exp){
								logger.log(Level.WARNING,
										"Err in popupMarketTicket - closing PanelMarketOrderTicket",
										exp);
							}
			     			}
			     			
			     			public final void windowClosing(final WindowEvent e){
			     				try{
			     					final JDialog dialog = (JDialog)e.getSource();
									if(!(dialog.getContentPane().getComponent(0) instanceof PanelMarketOrderTicket)) return;
									
									final PanelMarketOrderTicket ticket = (PanelMarketOrderTicket)dialog.getContentPane().getComponent(0);
									
									ticket.finalize();
								}
							
							catch(Exception exp){
								logger.log(Level.WARNING,
										"Err in popupMarketTicket - closing PanelMarketOrderTicket",
										exp);
							}
			     			}
					    });
						dialog.setVisible(true);
			}
		}
		
		
		/*
		 * validate the selected client and the entered lot size
		 */
		private boolean validateOrderInput() {
			boolean valid = true;
			
			if(this.clientText == null || this.clientText.length() <= 0)
				valid = false;
			
			// A client missing from the activated list passes only when it is the translated PAMM
			// entry. An empty client fails either way.
			if(this.controlManager.isActivatedClient(this.clientText) == false){
				if(!clientText.equals(this.resources.t("PAMM")))
					valid = false;
			}
			
			if(valid == false){
				final MessagePopup popup = new MessagePopup(getParent(),this.resources.t("Error"),this.resources.t("Val_Select_Client"),JOptionPane.OK_OPTION,this.resources,null,1);
				popup.show();
				return false;
			}
					
			// getPositiveSize codes map to messages: -2 to the greater-than-zero message, and -1
			// or -3 to the invalid-size message. A size above the spinner maximum is also refused.
			// Each failure shows its popup and returns false, so only the first problem is
			// reported.
			final int size = Helper.getPositiveSize(this.lotSpinner.getValue());
			if(size == -2){
				final MessagePopup popup = new MessagePopup(getParent(),this.resources.t("Error"),this.resources.t("Val_Size_Must_Greater_0"),JOptionPane.OK_OPTION,this.resources,null,1);
				popup.show();
				return false;
			}
			
			if((size == -1 || size == -3)){
				final MessagePopup popup = new MessagePopup(getParent(),this.resources.t("Error"),this.resources.t("Val_Invalid_Size_Enter_Again"),JOptionPane.OK_OPTION,this.resources,null,1);
				popup.show();
				return false;
			}
						
			if(size > this.lotSpinner.getMaximum()) {
				final MessagePopup popup = new MessagePopup(getParent(),this.resources.t("Error"),this.resources.t("Err_Max_Log"),JOptionPane.OK_OPTION,this.resources,null,1);
				popup.show();
				return false;
			}
			
			return true;
		
		}


    /**
     * Per-client PAMM share: coeff comes from the PAMM entry and amount is in lots, with -1
     * meaning no share was computed. Only amounts above zero are sent.
     */
    final class ClientOrderInfo {
        /**
         * Starts at -1, so an entry never given a share is skipped by every amount-above-zero
         * test.
         */
        private BigDecimal amount = new BigDecimal( -1);
        private int coeff = -1;

        public ClientOrderInfo(int coeff){
            this.coeff = coeff;
        }

        public final void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public final BigDecimal getAmount() {
            return amount;
        }

        public final int getCoeff() {
            return coeff;
        }
    }

    /**
     *  Sends a market order and shows the reply
     * @param isBuy boolean
     * @param amount BigDecimal
     * @param isAll boolean
     */
    private void sendMarketOrder(boolean isBuy , BigDecimal amount, boolean isAll){
        // MarketOrderThread calls this with the dialog's sell flag as isBuy, the quoted price as
        // amount and the PAMM flag as isAll. Lot sizes come from clientOrderInfos or the spinner.
        // The method sends the orders, refreshes the order list, then builds a summary and a reply
        // table for PanelConfirmation.
        ArrayList results=new ArrayList();
        // Two-slot int buffers serve as flags that the helpers set. successOrderOccurred slot 0 is
        // set by a result code from 110 to 150 or by a batch failure. Its slot 1 is set when an
        // open fails, goes pending or the batch fails. abnormalFlag slot 0 marks a lost batch
        // request, and slot 1 a lost order request.
        DataBufferInt successOrderOccurred = new DataBufferInt(2);
        successOrderOccurred.setElem(0,0);
        successOrderOccurred.setElem(1,0);
        DataBufferInt abnormalFlag = new DataBufferInt(2);
        abnormalFlag.setElem(0,0);
        abnormalFlag.setElem(1,0);
        // Header row of the reply table. Every row added later has these nine columns.
        ArrayList rowTemp = new ArrayList();
        rowTemp.add(resources.t("Account No."));
        rowTemp.add(resources.t("Open/Settle"));
        rowTemp.add(resources.t("Reply"));
        rowTemp.add(resources.t("Status"));
        rowTemp.add(resources.t("Ticket No."));
        rowTemp.add(resources.t("Order No"));
        rowTemp.add(resources.t("Price"));
        rowTemp.add(resources.t("Size"));
        rowTemp.add(resources.t("To Settle"));

        results.add(rowTemp);

        // A call made while another is running returns here, before anything is sent.
        if (busy) {
            return;
        }
        try {
            this.busy = true;
            int requestId = 0;
            try {
                // Sending the data to server
                if (controlManager.isAgent() && this.clientCount > 1) {
                    requestId = sendMarketOrderBatchGet(results, amount, isBuy, successOrderOccurred, abnormalFlag);
                    if(abnormalFlag.getElem(0) == 1){
                        return;
                    }

                    if(requestId != -1){
                        sendMarketOpenReply(results, successOrderOccurred, abnormalFlag, amount, isBuy, isAll, requestId);
                        if(abnormalFlag.getElem(1) ==1){
                            return;
                        }
                    }
                }
                else {
                    sendMarketOpenReply(results, successOrderOccurred, abnormalFlag, amount, isBuy, isAll, -1);
                    if(abnormalFlag.getElem(1) ==1){
                        return;
                    }
                }
            }
            catch (IOException e) {
                // Both helpers throw IOException after showing the lost-server popup, so this
                // returns without a reply table.
                this.busy = false;
                logger.log(Level.WARNING,"Err in sendMarketOrder - sendMarketOpenReply",e);
                return;
            }

            // refresh open position
            try {
                controlManager.refreshOrderList();
            }
            catch (Exception e) {
                this.busy = false;
                logger.log(Level.WARNING,"Err in sendMarketOrder - refreshOrderList",e);
            }

            // Dialog object
            final PanelConfirmation confPane;
            // Min trade values for the summary are reloaded for the selected client, overwriting
            // bidPrice, askPrice and bidChanged.
            FXClientProductParamEx curParam = controlManager.getProductParam(clientText,	this.marketCode);
            String minVolumn="", tradeMult="";
            try{
                if(this.hasMinTrade){
                    bidPrice = curParam.getFXRowSet().getBigDecimal("numMinTrade");
                    askPrice = curParam.getFXRowSet().getBigDecimal("numMinTradeMultiple");
                    bidChanged = curParam.getFXRowSet().getBoolean("bMinTradeBySize");
                    minVolumn = bidChanged?bidPrice.intValue()+"":bidPrice.toString();
                    tradeMult = bidChanged? askPrice.intValue()+"": askPrice.toString();
                }
            }catch(Exception e){
                logger.log(Level.SEVERE, "Error to referesh client product param", e);

            }

            Object[][] conf = {
                    {resources.t("Curr."),controlManager.getFXCurrencyPair( this.marketCode)},
                    {resources.t("Min. Lot"), minVolumn},
                    {resources.t("Trade Multiple"), tradeMult},
                    {resources.t("B/S"), isBuy?resources.t("Sell"):resources.t("Buy")}
            };
            // The summary has four rows. Without min trade, Min. Lot and Trade Multiple both go,
            // leaving 2. With min trade but bMinTradeBySize false, only Trade Multiple goes,
            // leaving 3. The skip tests in the loop below must drop the same rows to fill
            // confLocal exactly.
            int rowNum = conf.length;
            if(!hasMinTrade){
                rowNum--;
            }
            if(!hasMinTrade || !bidChanged)
                rowNum--;

            Object[][] confLocal = new Object[rowNum][2];
            // build summary
            int counter=0;
            // Copies the rows in order, skipping the same rows the count dropped.
            for(int i=0; i<conf.length;i++){
                // check whether to add min lot to local data structure
                if(!hasMinTrade && (conf[i][0].equals(resources.t("Min. Lot"))))
                    continue;
                // check whether to add trade multiple to local data structure
                if(!(hasMinTrade && bidChanged)
                        && (conf[i][0].equals(resources.t("Trade Multiple"))))
                    continue;
                // fill the summary here
                for(int k=0; k<conf[i].length; k++)
                    confLocal[counter][k] = conf[i][k];
                counter++;
            }
            //  build detail
            ArrayList[] resVal = new ArrayList[results.size()];
            for (int i = 0; i < results.size(); i++) {
                resVal[i] = (ArrayList) results.get(i);
            }

            // initiate confirmation panel
            confPane = new
                    PanelConfirmation(resources);
            confPane.init(confLocal,new int[]{2},
                    resVal,
                    resources.t("Market Order Reply"),
                    null
            );

            System.out.println("confirmation Panel inited: status = " + controlManager.getApplet().getReplyDepressStatus() );

            // Reply status 3 always shows the table, 2 shows it only when slot 1 recorded a failed
            // or pending open, and any other value shows nothing.
            if(this.decimalPlaces == 3){
                Helper.dialogPopup(resources.t("Market Order Reply"),
                        confPane,Helper.findParentFrame(this));
            }else if(this.decimalPlaces == 2){
                if(successOrderOccurred.getElem(1) ==1 ) {
                    // initiate confirmation dialog
                    Helper.dialogPopup(resources.t(
                            "Market Order Reply"),
                            confPane, Helper.findParentFrame(this));
                }
            }
        }finally{
            this.busy = false;
        }
    }

    /**
     * Builds one open command per client, sends all commands together, and appends settle and open
     * rows to results. With isAll, each activated client whose PAMM share is above zero gets a
     * command for that share. Otherwise the selected client gets the spinner lot, and an empty
     * spinner returns without sending. amount is the price, passed with each command.
     */
    private void sendMarketOpenReply(ArrayList results, DataBuffer successOrderOccurred,
            DataBuffer abnormalFlag, BigDecimal amount,
            boolean isBuy, boolean isAll, int batchID)
            throws IOException {
        MarketOrderWorker worker = new MarketOrderWorker( controlManager);
        MiscellaneousWorker miscellaneousWorker = new
                MiscellaneousWorker(controlManager);
        FXCurrencyPair cp;
        cp = controlManager.getFXCurrencyPair( this.marketCode);
        boolean isPendingOperation = false;
        // command list
        LinkedHashMap cmdList = new LinkedHashMap();

        // amount list
        HashMap amountList = new HashMap();
        if (isAll) {
            ArrayList list = controlManager.getActivatedClientList();
            for (int i = 0; i < list.size(); i++) {
                FXClient item = (FXClient) list.get(i);
                ClientOrderInfo info = (ClientOrderInfo)clientOrderInfos.get(
                        item.getClientCode());
                if ((info != null) &&
                        (info.getAmount().compareTo(BigDecimal.ZERO) > 0)) {
                    amountList.put(item.getClientCode(), info);
                    RequestCmd up = worker.
                            createCommandOpenMarketOrder(
                                    controlManager.getSessionID(), controlManager.
                                    isAgent(),
                                    item.getClientCode(),
                                    controlManager.getBranchCode(),
                                    this.marketCode, isBuy,
                                    isBuy ? 1 : 0,
                                    info.getAmount(), amount,
                                    false, null, null, null,
                                    batchID
                                    );

                    cmdList.put(item.getClientCode(), up);
                }
            }
        }
        else {
            String client = clientModel.getSelectedItem().
                    toString();
            ClientOrderInfo info = new ClientOrderInfo( -1);
            String valueStr = this.lotSpinner.getValue();
            if (valueStr == null || valueStr.equals("")) {
                this.busy = false;
                return;
            }

            BigDecimal value = new BigDecimal(valueStr);

            info.setAmount(value);
            amountList.put(client, info);

            // build command here
            RequestCmd up =
                    worker.
                    createCommandOpenMarketOrder(controlManager.
                            getSessionID(), controlManager.isAgent(), client,
                            controlManager.getBranchCode(),
                            this.marketCode, isBuy,
                            isBuy ? 1 : 0, value,
                            amount, false, null, null, null,
                            batchID);
            cmdList.put(client, up);

        }

        // send the request to AppServer and get response
        LinkedHashMap result = null;
        // A null reply becomes a lost-connection failure: popup, abnormalFlag slot 1 and an
        // IOException. Other exceptions are only logged and leave result null, so each client's
        // lookup below fails inside its own try and is logged.
        try {
            result = miscellaneousWorker.sendLinkedHashMapRequest(cmdList);
            if (result == null) {
                logger.warning("market order return null");
                throw new FXConnectionException();
            }
        }
        catch (FXConnectionException e) {
            logger.log(Level.WARNING,"FXConnectionException in sendMarketOpenReply - miscellaneousWorker.sendLinkedHashMapRequest",e);
            busy = false;
            Helper.popupLostAppServerMessage(this,resources);
            abnormalFlag.setElem(1,1);
            throw new IOException();
        }
        catch (Exception e) {
            logger.log(Level.WARNING,"Exception in sendMarketOpenReply - miscellaneousWorker.sendLinkedHashMapRequest",e);
            busy = false;
            e.printStackTrace();
        }
        // construct the confirmation records
        Iterator it = cmdList.keySet().iterator();
        while (it.hasNext()) {
            try {
                Object obj = it.next();
                String client = obj.toString();

                FXResultSet rs = (FXResultSet) result.get(obj);
                int nResult = -1;
                int nReply = -1;
                String sMessage = null;
                String nLimitVariation = "";
                String bManual = null;
                String nTicket = null;
                String nOrder = null;
                String numOrderPrice = null;
                String sSettleExecutions = null;
                // Each field is read in its own try, so a missing field keeps its default and the
                // other fields are still read.
                if ( (rs != null) && rs.next()) {
                    try {
                        // A result code from 110 through 150 sets success slot 0.
                        nResult = Integer.parseInt(rs.get("nResult").toString());
                        if (nResult >= 110 && nResult <= 150)
                            successOrderOccurred.setElem(0, 1);
                    }
                    catch (Exception ex) {
                    }

                    try {
                        nReply = Integer.parseInt(rs.get("nReply").toString());
                    }
                    catch (Exception ex) {
                    }

                    sMessage = UtilWorker.getFXResultString(rs, "sMessage", null);

                    try {
                        nLimitVariation = rs.get("nLimitVariation").
                                toString();
                    }
                    catch (Exception ex) {
                    }

                    try {
                        bManual = rs.get("bManual").toString();
                    }
                    catch (Exception ex) {
                    }

                    try {
                        nTicket = rs.get("nTicket").toString();
                    }
                    catch (Exception ex) {
                    }
                    // set the pending order
                    if("true".equalsIgnoreCase(bManual)){
                        // add this to MapPendingOrder
                        isPendingOperation = true;
                        Long pendingTicket = Long.parseLong(nTicket);
                        controlManager.addPendingOrder(pendingTicket);
                    }

                    try {
                        nOrder = rs.get("nOrder").toString();
                    }
                    catch (Exception ex) {
                    }

                    try {
                        numOrderPrice = rs.get("numOrderPrice").
                                toString();
                    }
                    catch (Exception ex) {
                    }

                    try {
                        sSettleExecutions = rs.get(
                                "sSettleExecutions").toString();
                    }
                    catch (Exception ex) {
                    }
                }

                BigDecimal decSumSettle = BigDecimal.ZERO;
                // build settle message here
                if ( (sSettleExecutions != null) &&
                    (sSettleExecutions.length() > 0)) {
                    String[] allSettleStrs = sSettleExecutions.split("\\|");
                    for (int j = 0; j < allSettleStrs.length; j++) {
                        try {
                            String[] field = allSettleStrs[j].split("\\^");
                            if (field.length >= 5) {
                                ArrayList row1 = new ArrayList();
                                row1.add(client);
                                row1.add(resources.t("Settle"));
                                row1.add(resources.t("Success"));
                                row1.add(resources.t("Done"));
                                row1.add(resources.t("N/A"));
                                row1.add(field[1]);
                                row1.add(Helper.formatDecimal(numOrderPrice, cp).
                                        toString());
                                row1.add(field[2]);
                                decSumSettle = decSumSettle.add(new BigDecimal(field[2]));

                                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
                                Date openDate = null;
                                try {
                                    openDate = sdf.parse(field[3]);
                                    // The parsed date is shifted by the client GMT minus the
                                    // server GMT. A parse failure leaves it null, and the column
                                    // then starts with an empty date.
                                    openDate.setTime(openDate.getTime() -
                                                         controlManager.
                                                         getServerGMT() +
                                                         controlManager.
                                                         getClientGMT());
                                }
                                catch (Exception ex) {
                                    this.busy = false;
                                    logger.log(Level.WARNING,"Err in sendMarketOpenReply - construct confirmation for settle - dtOutstandingTrade",ex);
                                }
                                String openDateString = openDate != null?Helper.
                                        getServerFormatDateSTZ(openDate):
                                        "";
                                row1.add(openDateString + " #" + field[0] +
                                         " " +
                                         Helper.formatDecimal(field[4], cp).
                                         toString());
                                results.add(row1);
                            }
                        }
                        catch (Exception e) {
                            this.busy = false;
                            logger.log(Level.WARNING,"Err in sendMarketOpenReply - construct confirmation for settle",e);
                        }
                    }
                }

                // construct open message here
                try {
                    // The status text comes from the result code, server message, limit variation
                    // and reply code. The rows below compare it with the translated Success_Order.
                    String status = StatusMessageConst.
                            getOrderReturnMessage(resources, nResult, sMessage,
                            nLimitVariation, controlManager,
                            nReply, 0);

                    ClientOrderInfo info = (ClientOrderInfo) amountList.get(
                            client);
                    // The open row shows what is left after settling. An order of 8 lots with
                    // settles of 2 and 3 shows 3, and an order fully used by settles gets no open
                    // row.
                    BigDecimal decSizeOpen = info.getAmount();

                    // construct the open message only for open size more than zero
                    BigDecimal decSizeSettle = decSizeOpen.subtract(
                            decSumSettle);
                    if (decSizeSettle.compareTo(BigDecimal.ZERO) > 0) {
                        ArrayList row = new ArrayList();
                        row.add(client);
                        row.add(resources.t("Open"));

                        // Only the translated Success_Order status counts as success, and a
                        // pending manual success blanks the reply and the price. Any other status
                        // is drawn in red, with N/A ticket and order, the price in the price
                        // column, and slot 1 marked.
                        if (status.equals(resources.t("Success_Order"))) {
                            row.add("true".equalsIgnoreCase(bManual) ? "" : status);
                            row.add("true".equalsIgnoreCase(bManual) ? resources.t("Pending") : resources.t("Success"));
                            row.add(nTicket != null ? nTicket : resources.t("N/A"));
                            row.add(nOrder);
                            row.add("true".equalsIgnoreCase(bManual) ? "" : Helper.formatDecimal(numOrderPrice, cp).toString());

                            // a manual order is pending
                            if("true".equalsIgnoreCase(bManual))
                                successOrderOccurred.setElem(1,1);
                        }
                        else {
                            successOrderOccurred.setElem(1,1);
                            row.add(new ConfrmObject("true".equalsIgnoreCase(bManual) ? "" : status,
                                                  Color.RED, null));
                            row.add(new ConfrmObject(resources.t("Error"),
                                                  Color.RED, null));
                            row.add(resources.t("N/A"));
                            row.add(resources.t("N/A"));
                            row.add("true".equalsIgnoreCase(bManual) ? "" : amount);
                        }

                        row.add(String.valueOf(decSizeSettle));

                        row.add(resources.t("N/A"));
                        results.add(row);
                    }
                }
                catch (Exception e) {
                    this.busy = false;
                    logger.log(Level.WARNING,"Err in sendMarketOpenReply - construct confirmation open",e);
                }
            }
            catch (Exception e) {
                logger.log(Level.WARNING,"Err in sendMarketOpenReply",e);
            }
        }
        if( isPendingOperation ){
            controlManager.getApplet().popupRequoteAndPendingTickets();
        }
        busy = false;
    }

    /**
     * Asks the server for a batch ID covering every activated client with a PAMM share above zero.
     * Returns it, or -1 when none comes back.
     */
    private int sendMarketOrderBatchGet(ArrayList results, BigDecimal amount, boolean isBuy,
            DataBuffer successOrderOccurred, DataBuffer abnormalFlag)
            throws IOException {
        // request for a batchID
        MiscellaneousWorker miscellaneousWorker = new
                MiscellaneousWorker(controlManager);
        // batchID compose to be sent
        String compositeNumStr = ";";
        String compositeAmtStr = ";";
        HashMap amountList = new HashMap();
        ArrayList list = controlManager.getActivatedClientList();
        for (int i = 0; i < list.size(); i++) {
            FXClient item = (FXClient) list.get(i);
            ClientOrderInfo info = (ClientOrderInfo)clientOrderInfos.get(
                    item.getClientCode());
            if ((info != null) &&
                (info.getAmount().compareTo(BigDecimal.ZERO) > 0))
                amountList.put(item.getClientCode(),
                               String.valueOf(info.getAmount()));
        }
        Set clientSet = amountList.keySet();
        Iterator clientIt = clientSet.iterator();
        // Codes and shares are joined in the same key order, each after a leading semicolon.
        // Clients A with 5 and B with 3 give ;A;B; and ;5;3;, or both reversed, depending on how
        // the map orders them.
        while (clientIt.hasNext()) {
            Object client = clientIt.next();
            compositeNumStr = compositeNumStr.
                    concat(client.toString()).concat(";");
            compositeAmtStr = compositeAmtStr.
                    concat( (String) amountList.get(client.toString())).
                    concat(";");
        }

        FXResultSet result = null;
        try{
            result = miscellaneousWorker.getMarketOrderBatch(
                        controlManager.getSessionID(),
                        controlManager.getBranchCode(),
                        marketCode, isBuy ? 1 : 0, amount,
                        compositeNumStr, compositeAmtStr);

            // A null reply becomes a lost-connection failure: popup, abnormalFlag slot 0 and an
            // IOException to the caller.
            if (result == null)
                throw new FXConnectionException();
        }
        catch (FXConnectionException ex){
            logger.log(Level.WARNING,"FXConnectionException in sendMarketOrderBatchGet - miscellaneousWorker.getMarketOrderBatch",ex);
            busy = false;
            Helper.popupLostAppServerMessage(this,resources);
            abnormalFlag.setElem(0,1);
            throw new IOException();
        }
        catch (Exception ex){
            logger.log(Level.WARNING,"Exception in sendMarketOrderBatchGet - miscellaneousWorker.getMarketOrderBatch",ex);
        }

        int returnVal = 0;
        int batchID = -1;
        String strResult = "";
        // A failed batch request leaves no result, and the batch id stays -1.
        if (result != null && result.next()) {
            try {
                int nReply = Integer.parseInt("" + result.get("nReply"));
                returnVal = Integer.parseInt("" + result.get("nResult"));

                // A result above 2 is a batch failure. Both success slots are set, and each client
                // with a share gets an Error row with the order message, the price and its size.
                if (returnVal > 2) {
                    successOrderOccurred.setElem(0,1);
                    successOrderOccurred.setElem(1,1);
                    strResult = StatusMessageConst.getOrderReturnMessage(
                            resources, returnVal, strResult, "", controlManager,
                            nReply, 0);

                    for (int i = 0; i < list.size(); i++) {
                        FXClient item = (FXClient) list.get(i);
                        ClientOrderInfo info = (ClientOrderInfo)
                                clientOrderInfos.get(item.getClientCode());
                        if ( (info != null) &&
                             (info.getAmount().compareTo(BigDecimal.ZERO) > 0)) {
                            String value = String.valueOf(info.getAmount());
                            ArrayList row = new ArrayList();
                            row.add(item.getClientCode());
                            row.add(resources.t("Open"));
                            row.add(strResult);
                            row.add(resources.t("Error"));
                            row.add(resources.t("N/A"));
                            row.add(resources.t("N/A"));
                            row.add(amount.toString());
                            row.add(value);
                            row.add(resources.t("N/A"));

                            results.add(row);
                        }
                    }
                }
            }
            catch (Exception sEx) {
                logger.log(Level.WARNING,"Exception in sendMarketOrderBatchGet - retrieve the result set field",sEx);
            }

            try {
                // nBatchID is read even after a failure. A missing or unparsable value keeps -1.
                batchID = Integer.parseInt("" + result.get("nBatchID"));
            }
            catch (Exception sEx) {
                logger.log(Level.WARNING,"Exception in sendMarketOrderBatchGet - Field nBatchID does not exists",sEx);
            }

            try {
                result.get("sMessage").toString();
            }
            catch (Exception sEx) {
                logger.log(Level.WARNING,"Exception in sendMarketOrderBatchGet - Field sMessage does not exists",sEx);
            }
        }

        return batchID;
    }

    /**
     * Acts only when priceUpdating is on. It shows the contract size for the selected client and
     * product, or clears the tooltip when no parameter matches.
     */
    public void refreshContractToolTip() {
        if(priceUpdating){
            FXClientProductParamEx param;
            if((param=controlManager.getProductParam(clientText, marketCode))!=null)
            {
                lotSpinner.setToolTipText("x " + resources.t("Contract Size") + ": " + String.valueOf(param.getContractSize()));
                return;
            }
            lotSpinner.setToolTipText(null);
        }
    }

    /**
     * Switches the shown product to the selected combo row. The QS manager swaps the old setting
     * for the new one, marketCode follows the row's parameter, and the baseline is cleared before
     * tradability, layout and prices are redone. A missing selection or parameter is logged, and
     * the title is refreshed either way.
     */
    public void cboCurr_actionPerformed(ActionEvent e) {
        try {

            Object obj = productList.getList().get(currencyCombo.
                    getSelectedIndex());
            if (obj != null) {
                String newAdvancedSetting = (String) obj;
                controlManager.getQSManager().editQuoteAdvancedList( 
                        newAdvancedSetting, advancedQuoteSetting );
                controlManager.getQSManager().changeSetting();

                advancedQuoteSetting = newAdvancedSetting;
                FXClientProductParamEx param = (FXClientProductParamEx)
                                             productParams.get(
                                                     newAdvancedSetting);

                marketCode = param.getMarketCode();
                refreshContractToolTip();
                advancedPrice = null;
                timestamp = -1;
                tradable = checkTradability();
                changeUI( tradable );
                refresh((List) null);
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING,"Err in cboCurr_actionPerformed",ex);
        }
        setDescription(null);
    }

    
    /**
     * Keeps clientText from the combo. A null selection leaves the old text, and a failure empties
     * it. The contract tooltip depends on the client, so it is refreshed afterwards.
     */
    public void cboClient_actionPerformed(ActionEvent e) {
		try {
			if (clientCombo != null) {
			    if (clientCombo.getSelectedItem() != null) {
				
					clientText = clientCombo.getSelectedItem().toString();
			    }
			}
	
		} catch (Exception ex) {
		    clientText = "";
		    logger.log(Level.WARNING, "Err in cboClient_actionPerformed", ex);
		}
	
		refreshContractToolTip();
    }

    /**
     * Reloads the agent's client list each time the popup opens, with the translated PAMM entry
     * first in PAMM mode, then enlarges the popup list so all entries fit.
     * onClientProductParamList also calls it, with a null event.
     */
    public void cboClient_popupMenuWillBecomeVisible(PopupMenuEvent e) {
	      ArrayList clientList = controlManager.getActivatedClientList();
	      if (controlManager.getMmMode() > 0) {
	         clientList.add(0, resources.t("PAMM"));
	      }
	      
	      if (controlManager.isAgent()) {
	          clientModel.setData(clientList);
	  	  }
	      
       	  Accessible a = clientCombo.getUI().getAccessibleChild(clientCombo, 0);
	      if (!(a instanceof JPopupMenu)) {
	            return;
              }
	
	        // grow the popup list so that every client row fits
	        JPopupMenu popupList = (JPopupMenu) a;
	        JComponent listenersList = (JComponent) popupList.getComponent(0);
	        FontMetrics fm = listenersList.getFontMetrics(clientCombo.getFont());
	        // Grows the list when it is shorter than one row per client plus one, to one row per
	        // client plus two. With 16-pixel rows and 5 clients, a height under 96 becomes 112.
	        int fontheight = fm.getHeight();
	        Dimension dim = listenersList.getPreferredSize();
	        if (dim.height < fontheight * (clientList.size() + 1)) {
	            dim.height = fontheight * (clientList.size() + 2);
	            listenersList.setPreferredSize(dim);
        }
        this.setDescription(null);
    }

    /**
     * Selecting the item moves the panel into its own window, and clearing it puts the panel back
     * into the desktop. resetSize sets the item to match where the panel is.
     */
    public void mnuItemFloating_itemStateChanged(ItemEvent e) {
       if (e.getStateChange() == ItemEvent.SELECTED) {
            controlManager.getApplet().getInternalFrameManager().detachFrame(this);
      } else {
            controlManager.getApplet().getInternalFrameManager().attachFrame(this);
      }
        this.setDescription(null);
    }

    public void mnuItemFontChooser_actionPerformed(ActionEvent e) {
        JDialog jd = Helper.createDialog(resources.t("Advanced Quote"),
                new PanelQuoteAdvancedPopupFontSelection(resources, this), Helper.findParentFrame(this));
        Helper.setLocation(jd);
        jd.pack();
        jd.setVisible(true);
}


    public void mnuItemConfig_actionPerformed(ActionEvent e) {
        JDialog jd = Helper.createDialog(resources.t("Advanced Quote"),
                new PanelQuoteAdvancedConfig(resources, this), Helper.findParentFrame(this));
        Helper.setLocation(jd);
        jd.pack();
        jd.setVisible(true);
    }
    
    /**
     * Stores f as the panel font and derives the others from it. The combo fonts use the scaled
     * small size, while the price, label and points fonts are fixed at 15, 16, 17 or 30 points
     * whatever f's size. The base sizes scale by multipleFactor and round up, so at 1.5 the 28 and
     * 10 become 42 and 15.
     */
    public void setPanelFont(Font f) {
    	int secondFontSize = 28;
    	int moreSecondarFontSize = 10;
    	int bSmallFontSize = 10;
    	
    	if (this.multipleFactor != 1) {
    		secondFontSize = (int)Math.ceil(secondFontSize * multipleFactor);
    		moreSecondarFontSize = (int)Math.ceil(moreSecondarFontSize * multipleFactor);
    		bSmallFontSize = (int)Math.ceil(bSmallFontSize * multipleFactor);
    	}
    	
		this.setFont(f);
		
        Font secondaryFont = PanelConst.getFont("en", Font.PLAIN, secondFontSize);
        Font newSecondaryFont = new Font(f.getName(),
        		f.getStyle(), f.getSize());
        Font newOnSecondaryFont = new Font(secondaryFont.getName(),
        		secondaryFont.getStyle(), secondaryFont.getSize());
		
        font = new Font(f.getName(), Font.BOLD, moreSecondarFontSize);
        boldFont = new Font(secondaryFont.getName(), Font.BOLD,
        		moreSecondarFontSize);
        buttonFont = new Font(f.getName(), f.getStyle(), moreSecondarFontSize);
        plainSecondaryFont = new Font(secondaryFont.getName(), secondaryFont.getStyle(), moreSecondarFontSize);
        
        Font plainFont = new Font(f.getName(), f.getStyle(), moreSecondarFontSize);
        Font plainFont1 = new Font(f.getName(), f.getStyle(), maxRows);
        Font plainSpinFont = new Font(secondaryFont.getName(), secondaryFont.getStyle(), maxRows);
        
        Font ngSmallFont = new Font(f.getName(), f.getStyle(),
        		bSmallFontSize);
         
        Font newBigFont = new Font(f.getName(), Font.BOLD,
        		30);
        Font newBigFont1 = new Font(f.getName(), Font.PLAIN,
        		15);
        
        // Outside compact mode, the client combo uses f's face at the small size and the currency
        // combo a bold small size. Compact mode uses the secondary language font for both.
        if (!compactMode) {
			clientCombo.setFont(buttonFont);
			currencyCombo.setFont(font);
        }
        else {
        	clientCombo.setFont(plainSecondaryFont);
			currencyCombo.setFont(boldFont);
        }
		
		askLabel.setFont(newBigFont1);
		bidLabel.setFont(newBigFont1);

		if (!compactMode) {
			bidMainButton.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,17));
			askMainButton.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,17));
			bidButton.setFont(newBigFont);
			askButton.setFont(newBigFont);
			highBidValueLabel.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,16));
			lowBidValueLabel.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,16));
		}
		else {
			bidMainButton.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,17));
			askMainButton.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,17));
			bidButton.setFont(newBigFont);
			askButton.setFont(newBigFont);
			highBidValueLabel.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,16));
			lowBidValueLabel.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,16));
		}
		
		highBidLabel.setFont(newBigFont1);
		lowBidLabel.setFont(newBigFont1);
		if (!compactMode) {
			bidPointsButton.setFont(newBigFont1);
			bidPointsLabel.setFont(newBigFont1);
			askPointsButton.setFont(newBigFont1);
			askPointsLabel.setFont(newBigFont1);
		}
		else {
			bidPointsButton.setFont(newBigFont1);
			bidPointsLabel.setFont(newBigFont1);
			askPointsButton.setFont(newBigFont1);
			askPointsLabel.setFont(newBigFont1);
		}
		chartButton.setFont(newBigFont1);
		
		

		referenceLabel.setFont(newBigFont1);
		
		
    }
    
    /**
     * Concatenates the QS descriptions of the given entries, sorted and then
     * appended in reverse order.
     */ 
    private String buildQSDescription(List qsDes) {
    	StringBuffer sb = new StringBuffer();
    	// Entries that are neither String nor StreamProductTrading leave null slots. For example,
    	// B, A, C sort to A, B, C and are appended from the end, giving CBA.
    	Object[] sarray = new Object[qsDes.size()];
    	int i = qsDes.size();
    	while (i-- > 0) {
    		if (qsDes.get(i) instanceof String) {
    			sarray[i] = (String) qsDes.get(i);
    		}
    		else if (qsDes.get(i) instanceof StreamProductTrading) {
    			sarray[i] = ((StreamProductTrading) qsDes.get(i)).getQSDescription();
    		}
    	}
    	
    	Arrays.sort(sarray);
    	
    	i = sarray.length;
    	while(i-- > 0) {
    		sb.append(sarray[i]);
    	}
    	
    	return sb.toString();
    }
    
    /**
     * Reads the feature flags first, because buildLayout sizes and builds from them. It then fills
     * the client list, registers as a quote listener, builds the product lists, and registers for
     * layout saving and resizing. A failure midway is logged, and the title is still set.
     */
    public void init(ControlManager controlManager) {
    	try {
    	this.controlManager = controlManager;
    	priceUpdating = controlManager.getFunctionCtrl().getBoolean("isMarketTicketContractSizeShow");
    	bidOnly = controlManager.getFunctionCtrl().getBoolean("isMarketTicketProductNameShow");
    	askOnly = controlManager.getFunctionCtrl().getBoolean("isMarketTicketMarginRequirementShow");
    	
    	compactMode = controlManager.getFunctionCtrl().getBoolean("isSimpleAdvancedQuote");
    	
    	multipleFactor = controlManager.getFunctionCtrl().getDouble("advanceQuoteMultipleFactor");
    	maxRows = controlManager.getFunctionCtrl().getInt("advanceQuoteSmallFont");
    
    	hasMinTrade = controlManager.getFunctionCtrl().getBoolean("isMarketTicketMinTradeSettingShow");
 	   
        optionMode = controlManager.getFunctionCtrl().getBoolean("isOptionMode");
        fxMode = controlManager.getFunctionCtrl().getBoolean("isFXMode");
        buildLayout();

        flag = controlManager.getApplet().isQSIndicatorOn();
        
        // The client combo is hidden for non-agents and in compact mode, but it still holds the
        // client list that clientText is chosen from.
        if (!controlManager.isAgent() || compactMode) {
        	clientCombo.setVisible(false);
        }
        
        ArrayList clientList = controlManager.getActivatedClientList();
        
        // In PAMM mode, each entry with an active status and an active client gets a share holder
        // and adds to the total. The processing dialog rebuilds both before each order.
        if (controlManager.getMmMode() > 0) {
        	clientOrderInfos = new HashMap();
        	this.mmTotalCoefficient = 0;
           List mmModelList = controlManager.getMmModeList();
           FXPAMM fxPAMM;
           for (int i = 0; i < mmModelList.size(); i++) {
        	   fxPAMM = (FXPAMM) mmModelList.get(i);
        	   if (fxPAMM.getBStatus() && fxPAMM.getBClientActive()) {
        	   clientOrderInfos.put(fxPAMM.getSClientCode(), new ClientOrderInfo(fxPAMM.getNCoeff()));
                 this.mmTotalCoefficient += fxPAMM.getNCoeff();
        	   }
           }
           clientList.add(0, resources.t("PAMM"));
        }
        
        clientModel.setData(clientList);
 
        controlManager.getQSManager().addListener(this);
        
        List sProductList = controlManager.getProductParamList();
        List newproductList = new ArrayList();
        List tempCurrencyList = new ArrayList();
        FXClientProductParamEx sProduct;
        boolean flag2;
        String qsDes;
        String productName;
        
        // Applies the same visibility rules as refresh and keeps each QS description once.
        // productParams, productList and the display names in currencyModel are filled together,
        // so one combo index reads the same product in all three.
        for (int i = 0; i < sProductList.size(); i++) {
           sProduct = (FXClientProductParamEx) sProductList.get(i);
           qsDes = sProduct.getQSDescription();
           productName = Helper.getProductName(sProduct, controlManager);
           flag2 = false;
           List productParams = 
      	      controlManager.getProductParamList();
           FXClientProductParamEx productParam;
           for (int j = 0;
           (j < productParams.size()) && !flag2; j++) {
          	 productParam = (FXClientProductParamEx) productParams.get(j);
          	 try {
	          	  int nVisibility = productParam.getFXRowSet().getInt("nVisibility");
	          	  if (productParam.getDescription().equals(qsDes) 
	          			  && ((nVisibility == 3) 
	          					  || (nVisibility == 1))) {
	
	          		  if (controlManager.isAgent()) {
	          			  
	          		  
	          			  
	          			  if ("".equals(productParam.getFXRowSet().getString("sClientCode"))) {
	          				  
	          		  flag2 = true;
	          			  }
	          			  else {
	
	          				  if (!newproductList.contains(sProduct.getQSDescription())) {
	          					  flag2 = true;
	          				  }
	          			  }
	          		  }
	          		  else {
	          			  flag2 = true;
	          		  }
	          		  
	          	  }
          	}
          	 catch (Throwable e) {
          		logger.log(Level.SEVERE, "Err in init - check visibility", e);
          	}
           }
           if (!newproductList.contains(sProduct.getQSDescription())) {
        	  if (flag2) {
                 newproductList.add(sProduct.getQSDescription());
                 this.productParams.put(sProduct.getQSDescription(), sProduct);
                 tempCurrencyList.add(productName);
        	  }
           }

        }
        qsDes = buildQSDescription(newproductList);
        // clientCode keeps the combined description of the listed products.
        if (!qsDes.equals(clientCode)) {
          clientCode = qsDes;
        }
        
        currencyModel.setData(tempCurrencyList);
        productList.setData(newproductList);
        currencyCombo.validate();
        currencyCombo.revalidate();
        currencyCombo.repaint();

        controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
        
        // Any resize is undone by resetSize, which sets the fixed size again.
        this.addComponentListener(new ComponentAdapter() {
			
        	public final void componentResized(ComponentEvent e) {
        		resetSize();  		
        	    setDescription(null);
			}
		});	
        
        resetSize();
      } catch (Exception e) {
         logger.log(Level.WARNING, "Err in init", e);
      }

        this.setDescription(null);
    }
    
    /**
     * Fixes the frame size from the agent or client dimension, scaled by multipleFactor, and makes
     * an internal frame non-resizable and non-maximizable. The floating item is set to match:
     * false inside the desktop and true in a separate frame. A change in its state notifies
     * mnuItemFloating_itemStateChanged.
     */
    private void resetSize() {
		try {
			if (controlManager.getApplet().getInternalFrameManager()
					.getInternalFrameWorker(this).isInternalFrame()) {
				JInternalFrame ifm = controlManager.getApplet()
						.getInternalFrameManager().getInternalFrameWorker(this)
						.getInternalFrame();
				if (ifm != null) {
					ifm.setResizable(false);
					ifm.setMaximizable(false);
					ifm.setMaximum(false);

					Dimension dimension = dimensionAgent;
					Dimension dimension2 = dimensionClient;
					// At a factor of 1.2 the client size 200x165 becomes 240x198.
					if (multipleFactor != 1) {
						dimension = new Dimension(
								(int) Math.ceil(dimension.width * multipleFactor),
								(int) Math.ceil(dimension.height * multipleFactor));
						dimension2 = new Dimension(
								(int) Math.ceil(dimension2.width * multipleFactor),
								(int) Math.ceil(dimension2.height * multipleFactor));
					}
					 if (controlManager.isAgent()) {
    	                    	  ifm.setSize(dimension);
    	                      }
    	                      else {
    	                    	  ifm.setSize(dimension2);
    	                      }
				}

				floatingMenuItem.setSelected(false);
			} else {
				JFrame ifm = controlManager.getApplet()
						.getInternalFrameManager().getInternalFrameWorker(this)
						.getFrame();
				if (ifm != null) {
					ifm.setResizable(false);

					Dimension dimension = dimensionAgent;
					Dimension dimension2 = dimensionClient;
					if (multipleFactor != 1) {
						dimension = new Dimension(
								(int) Math.ceil(dimension.width * multipleFactor),
								(int) Math.ceil(dimension.height * multipleFactor));
						dimension2 = new Dimension(
								(int) Math.ceil(dimension2.width * multipleFactor),
								(int) Math.ceil(dimension2.height * multipleFactor));
					}
					if (controlManager.isAgent()) {
                  	  ifm.setSize(dimension);
                    }
                    else {
                  	  ifm.setSize(dimension2);
                    }
					
				}

				floatingMenuItem.setSelected(true);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Err in resetSize", e);
		}
    }

    /**
     * Undoes init. When quote tabs are supported, the shown product is removed from the advanced
     * quote list. The panel then leaves the order-list, quote and layout-saving listener lists.
     */
    public void close() throws Throwable{
        if(controlManager.getIsSupportQuoteTab()){
          controlManager.getQSManager().editQuoteAdvancedList(null, advancedQuoteSetting);
          controlManager.getQSManager().changeSetting();
        }
        controlManager.removeOrderListListener(this);
        controlManager.getQSManager().removeListener(this);
        controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
    }

    public String getPanelName() {
        return "Advanced Quote";
    }


        public void setConfirmStatus(int status) {
          tradeMode = status;
        }

        public void setReplyDispressStatus(int status) {
            decimalPlaces = status;
        }

        public int getConfirmStatus() {
          return tradeMode;
        }

        public int getReplyDispressStatus() {
            return decimalPlaces;
        }
    
    public void setLotSize(int lotSize) {
       lotSpinner.setValue(lotSize);
    }

    /**
     * Opens the modal payout dialog for the shown option. buy true gives side 0 and false gives
     * side 1. A spinner value that is not a positive integer, such as 0 or 2.5, is passed as -1.
     * The title follows optionType: 0 gives No-Touch, 1 gives One-Touch, and anything else gives
     * Binary.
     */
    public void showPayoutOption(final boolean buy) {

        final PanelPayoutOption panel = new PanelPayoutOption(controlManager, resources);

        int lot_size;
        try {
            lot_size = Integer.parseInt(lotSpinner.getValue());
        } catch (NumberFormatException e) {
            lot_size = -1;
        }
        if (lot_size <= 0)
            lot_size = -1;

        panel.init(this.marketCode,
                   this.bidSize,
                   buy ? 0 : 1,
                   lot_size,
                   optionType);

        final JDialog dlg = new JDialog(Helper.findParentFrame(this), optionType ==
                                         0 ?
                                         resources.t("No-Touch Option") :
                                         optionType ==
                                         1 ?
                                         resources.t("One-Touch Option") :
                                         resources.t("Binary Option"), true);
        dlg.getContentPane().add(panel);
        dlg.setResizable(true);
        dlg.pack();
        if (dlg.getHeight() > PanelGeneral.maxHeight)
            dlg.setSize(dlg.getWidth(), PanelGeneral.maxHeight);
        Helper.setComponentToCenter(dlg, Helper.findParentFrame(this));
        Helper.setLocation(dlg);
        dlg.addWindowListener(new WindowAdapter() {
            public final void windowClosed(WindowEvent e) {
                try {
                    JDialog dialog = (JDialog)e.getSource();
                    if (!(dialog.getContentPane().getComponent(0) instanceof PanelPayoutOption)) {
                        return;
                    }
                    PanelPayoutOption p = (PanelPayoutOption)dialog.getContentPane().getComponent(0);
                    p.finalize();
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Err in inputHandler - closing PanelPayoutOption", ex);
                }
            }

            public final void windowClosing(WindowEvent e) {
                try {
                    JDialog dialog = (JDialog)e.getSource();
                    if (!(dialog.getContentPane().getComponent(0) instanceof PanelPayoutOption)) {
                        return;
                    }
                    PanelPayoutOption p = (PanelPayoutOption)dialog.getContentPane().getComponent(0);
                    p.finalize();
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Err in inputHandler - closing PanelPayoutOption", ex);
                }
            }
        });
        dlg.setVisible(true);
    }

    /**
     * Writes several values under keys scoped by frameName: position and size, product, lot, the
     * font as name,style,size, the agent's client (except in CS sessions), confirm status and
     * reply status. initLayout reads the same keys. A market code of 0 or below is not written.
     */
    public void saveLayout(String frameName, UserConfigHandler handler) throws
            Exception {
        if (handler == null)
            return;
        controlManager.getApplet().getInternalFrameManager().savePositionAndSize(frameName, this, handler);

        try {
            String key =
                    UserConfigHandler.getKey("PANEL_SETTING",
                                             "SHOWING_CURRENCY", frameName);
            if (marketCode > 0) {

                handler.setProperty(key, String.valueOf(marketCode));
            }

            handler.setProperty(UserConfigHandler.getKey("PANEL_SETTING",
                                                         "SHOWING_LOT_SIZE", frameName), lotSpinner.getValue());

            String key2 =
                    UserConfigHandler.getKey("PANEL_SETTING",
                                             "SHOWING_FONT", frameName);
            Font f = this.getFont();
            handler.setProperty(key2,
                                f.getName() + "," + f.getStyle() + "," + f.getSize());
            if (controlManager.isAgent() && !controlManager.isCS()) {
                String key3 =
                        UserConfigHandler.getKey("PANEL_SETTING",
                                                 "SHOWING_CLIENT", frameName);
                if (clientModel.getSelectedItem() != null) {
                    handler.setProperty(key3, clientModel.getSelectedItem().toString());
                }
            }

        } catch (Exception e) {
            logger.log(Level.WARNING, "Err in saveLayout", e);
        }

        handler.setProperty(UserConfigHandler.getKey("PANEL_SETTING",
                                                     "SHOW_CONFIRM_BUTTON", frameName),
                            String.valueOf(tradeMode));

        handler.setProperty(UserConfigHandler.getKey("PANEL_SETTING",
                                                     "REPLY_DISPRESS_STATUS", frameName),
                            String.valueOf(decimalPlaces));
    }

	
	/**
	 * Restores the panel's saved user settings.
	 */
	public void initLayout(UserConfigHandler aUsrProfile, String profileName)
	{
		if(aUsrProfile == null)
			return;
		
		// A missing or unparsable market code becomes 0. The product selection below then falls
		// back to the first product unless a parameter has code 0.
		marketCode = 0;
		String aMarketCode = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_CURRENCY", profileName);
		try
		{
			marketCode = Integer.parseInt(aUsrProfile.getProperty(aMarketCode, "0"));
		}
		catch(Exception e)
		{
			this.marketCode = 0;
			this.logger.log(Level.WARNING, "Err in initLayout - get marketcode - set to 0", e);
		}

		aMarketCode = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_LOT_SIZE", profileName);
		int aLotSize = 0;
		try
		{
			// The lot default is the preferred order size, with an empty preference read as 0 and
			// the isV9 checks forcing 1. A stored value wins over the default, and any failure
			// sets 0.
			String defaultValue = controlManager.getPreferences().getOrderSizeOE();
			if(defaultValue.equals(""))
				defaultValue = "0";
			if(controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel())
				if(!defaultValue.equals("1"))
					defaultValue = "1";
			
			aLotSize = Integer.parseInt(aUsrProfile.getProperty(aMarketCode, defaultValue));
		}
		catch (Exception e)
		{
			aLotSize = 0;
			this.logger.log(Level.WARNING, "Err in initLayout - get lotSize - set to 0", e);
		}
		finally
		{
			if (lotSpinner != null)
				lotSpinner.setValue(aLotSize);
		}

		Font aDefFont = controlManager.getPreferences().getFontAQ();
		String aFontValue = aUsrProfile.getProperty(UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_FONT", profileName), "");

		String aCurLang = resources.getLangCode();
		Font aUserFnt = PanelConst.getFont(aCurLang, 0, 28);
		
		// The test string combines a sentence and digits with the translated labels this tile
		// shows. canDisplayUpTo returns -1 when a font can show all of it, and an exception also
		// leaves -1, which counts as displayable.
		String aTestStr1 = resources.tLang(aCurLang, 
				"The quick brown fox jumps over the lazy dog. 1234567890");
		String aTestStr2 = resources.t("Bid") + resources.t("Ask") + resources.t("High Bid") + 
		resources.t("Low Bid") + resources.t("Lot Size") + resources.t("Chart") + 
		resources.t("Quote Reference") + resources.t("Advanced Quote") +
		resources.t("Config") + resources.t("Font") + resources.t("Float Window") + resources.t("N/A");

		String aTestStr = aTestStr1 + aTestStr2;
		
		int aUpTo = -1;
		try
		{
			aUpTo = aDefFont.canDisplayUpTo(aTestStr);
		}
		catch(Exception e)
		{
		}
		
		boolean aDisplay = false;
		if((aUpTo == -1) || (aUpTo == aTestStr.length()))
		{
			aDisplay = true;
		}
		
		// A stored font is used when it can show the test string. Otherwise compact mode takes the
		// language font at 28 points, and other modes take the default font if it can show the
		// text, else the language font. A malformed stored value is logged and no font is set.
		if(aFontValue.length() > 0)	
		{
			try
			{
				String[] aParts = aFontValue.split(",");
				String aFontName = aParts[0];
				int aFontStyle = Integer.parseInt(aParts[1]);
				int aFontSize = Integer.parseInt(aParts[2]);
				Font aFont = new Font(aFontName, aFontStyle, aFontSize);
				
				aUpTo = -1;
				try
				{
					aUpTo = aFont.canDisplayUpTo(aTestStr);
				}
				catch(Exception e)
				{
				}
				
				if((aUpTo == -1) || (aUpTo == aTestStr.length()))
				{
					setPanelFont(aFont);
				}
				else
				{
					if (compactMode)
						setPanelFont(aUserFnt);
					else
					setPanelFont(aDisplay?aDefFont:aUserFnt);
				}
			}
			catch(Exception e)
			{
				this.logger.log(Level.WARNING, "Err in initLayout - get font", e);
			}
		}
		else
		{
			try
			{
				if (compactMode)
				setPanelFont(aUserFnt);
				else
				setPanelFont(aDisplay?aDefFont:aUserFnt);
			}
			catch(Exception e)
			{
				this.logger.log(Level.WARNING, "Err in initLayout - get font", e);
			}
		}
		
		pendingText = aUsrProfile.getProperty(UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_CLIENT", profileName), "");
		clientText = pendingText;
		
		// Selects the saved client if it is still in the list, scanning from the end, or else the
		// first entry. resetPending marks that a selection was made.
		boolean aFound = false;
		List aCur = clientModel.getList();
		if(aCur.size() > 0)
		{
			resetPending = true;
			if(clientText.length() > 0)
			{
				int aIdx = aCur.size();
				while(aIdx-->0)
				{
					Object o = aCur.get(aIdx);
					if(o != null && o.toString().equals(clientText))
					{
						aFound = true;
						clientCombo.setSelectedItem(o);
						break;
					}
				}
				if(!aFound)
				{
					clientText = "";
				}
			}

			if(clientText.length() <= 0)
			{
				clientText = clientModel.getList().get(0).toString();
				clientCombo.setSelectedIndex(0);
			}
		}
		else
		{
			resetPending = false;
		}
				
		aFound = false;
		List aLstProd = productList.getList();
		// The saved product is selected only if its parameter has nVisibility 1 or 3. If not, or
		// if it is absent from the list, the first product is chosen and marketCode follows it.
		if( (aLstProd!=null) && (controlManager.getProductParamList() != null) )
		{
			if( (aLstProd.size() == 0) || (controlManager.getProductParamList().size() == 0) )
			{
				updatePending = false;
			}
			else
			{
				updatePending = true;
				boolean aCondition = false;
				
				for(int i = 0; i < controlManager.getProductParamList().size(); i++)
				{
					FXClientProductParamEx aParamEx = (FXClientProductParamEx)controlManager.getProductParamList().get(i);
					//check nVisibility
					if (aParamEx.getMarketCode() == this.marketCode)
					{
						int aVisible=0;
						try
						{
							aVisible = aParamEx.getFXRowSet().getInt("nVisibility");
						}
						catch(Throwable t)
						{
							this.logger.log(Level.WARNING, "Err in initLayout - set marketCode - check visibility", t);
						}
						if ( (aVisible == 1) || (aVisible == 3) )
						{
							aCondition = true;
						}
						break;
					}
				}
				
					if (aCondition)
					{
						int n = aLstProd.size();
						while(n-->0)
						{
							String aStr = (String)aLstProd.get(n);
							// Every product in the list must have an entry in productParams. A
							// missing entry makes getMarketCode throw out of initLayout.
							int aCurMarketCode = ((FXClientProductParamEx)productParams.get(aStr)).getMarketCode();
							if(aStr !=null && 
									aCurMarketCode == this.marketCode)
							{
								aFound = true;
								currencyCombo.setSelectedIndex(n);
								break;
							}
						}
					}
					if(!aFound && productList.getList().size() > 0)
					{
						this.marketCode = ((FXClientProductParamEx)productParams.get(productList.getList().get(0))).getMarketCode();
						currencyCombo.setSelectedIndex(0);
					}
			}
		}
		else
		{
			updatePending = false;
		}

		// Confirm status and reply status default to the values in the preferences when they are
		// not stored.
		aFontValue = aUsrProfile.getProperty(UserConfigHandler.getKey("PANEL_SETTING", "SHOW_CONFIRM_BUTTON", profileName),
				String.valueOf(controlManager.getPreferences().getConfirmAQ()));
		tradeMode = Integer.parseInt(aFontValue);
		
		aFontValue = aUsrProfile.getProperty(UserConfigHandler.getKey("PANEL_SETTING", "REPLY_DISPRESS_STATUS", profileName),
				String.valueOf(controlManager.getPreferences().getReplyAQ()));
		decimalPlaces = Integer.parseInt(aFontValue);
		
		setDescription(null);
	}
	
	/**
	 * A null argument builds the title from the shown product. Compact mode gives just the pair
	 * description, agents get client, pair and lot, and clients get pair and lot. For an agent
	 * with client C1, pair X/Y and lot 5, the title is " C1 X/Y@5". A failure, such as no pair for
	 * marketCode, gives the translated Advanced Quote. The result goes to setTitle and to the
	 * go-to menu.
	 */
	public void setDescription(String description)
	{
		if(description == null)
		{
			String aLotSize = "";
			try
			{
				FXCurrencyPair aCcy = controlManager.getFXCurrencyPair(marketCode);

				aLotSize = lotSpinner.getValue();
				if(compactMode)
					description = " " + aCcy.getDescription();
				else
				if(controlManager.isAgent())
					description = " " + clientText + " " + aCcy.getDescription() + "@" + aLotSize;
				else
				description = " " + aCcy.getDescription() + "@" + aLotSize;
			}
			catch (Exception e)
			{
				description = resources.t("Advanced Quote");
			}
		}
		this.description = description;

		this.setTitle();
		this.controlManager.getApplet().getMenu().refreshGoToMenu();
	}
	
	/**
	 * Get panel description.
	 */
	public String getDescription()
	{
		return this.description;
	}
	
	/**
	 * Sets the description as title of every frame showing this kind of panel
	 * with the same description.
	 */
	public void setTitle()
	{
		List aList = this.controlManager.getApplet().getInternalFrameManager().getWorkerList();
		InternalFrameWorker aWorker;
		JInternalFrame jif;
		JFrame jf;
		IFXPanel aPanel;

		for(int i = 0; i < aList.size(); i++)
		{
			aWorker = (InternalFrameWorker)aList.get(i);
			aPanel = (IFXPanel)aWorker.getPanelMain();

			if(aPanel instanceof PanelQuoteAdvancedV2 && 
					this.description.equals(aPanel.getDescription()) )
			{
				jif = aWorker.getInternalFrame();
				if(jif != null)
					jif.setTitle(this.description);
				jf = aWorker.getFrame();
				if(jf != null)
					jf.setTitle(this.description);
			}
		}
	}
	
	/**
	 * Menu items "Config" and "Font".
	 */
	public ArrayList getSettingConfigList()
	{
		// Returns null in compact mode, so callers must handle the case of no settings menu.
		if(compactMode)
			return null;
		else
		{
		ArrayList list = new ArrayList();
		
		JMenuItem mnuItemConfig = new JMenuItem(this.resources.t("Config"));
		mnuItemConfig.addActionListener(
			new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					mnuItemConfig_actionPerformed(e);
				}
			});
		
		JMenuItem mnuItemFont = new JMenuItem(this.resources.t("Font"));
		mnuItemFont.addActionListener(
			new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					mnuItemFontChooser_actionPerformed(e);
				}
			});

		list.add(mnuItemConfig);
		list.add(mnuItemFont);
		return list;
	}
	}
	
	public void onDesktopFront(Object aeEvent)
	{
	}
	
	public void onOrderListChange()
	{
		try
		{
			// Redraws from the full stream list, since an order change carries no quotes.
			refresh((List)null);
		}
		catch (Exception e)
		{
			this.logger.log(Level.WARNING, "Err in onOrderListChange - refresh", e);
			return;
		}
	}
	
	public void onAuthReply(List authReply)
	{
		try
		{
			refresh(authReply);
		}
		catch (Exception e)
		{
			this.logger.log(Level.WARNING, "Err in onAuthReply - refresh", e);
			return;
		}
	}
	
	public void onQuoteDataChange(List updateList)
	{
		try
		{
			refresh(updateList);
		}
		catch (Exception e)
		{
			this.logger.log(Level.WARNING, "Err in onQuoteDataChange - refresh", e);
			return;
		}
	}
	
	public void onQuoteServerLost()
	{
		// Clears the baseline so the first quote after reconnecting is not colored against one
		// from before the loss. onQuoteServerResumeSuccess then redraws from the full list.
		advancedPrice = null;
		timestamp = -1;
	}
	
	public void onQuoteServerResumeSuccess()
	{
		refresh(controlManager.getQSManager().getStreamProductTradingList());
	}
	
		public void onClientProductParamList()
	{
		// For agents, reloads the client list and, the first time only, selects the saved client
		// or the first one. The layout is then rebuilt for the current tradability, for every kind
		// of user.
		if (controlManager.isAgent())
		{
			cboClient_popupMenuWillBecomeVisible(null);
			
			List aCopy = clientModel.getList();
			if(aCopy.size() > 0)
			{
				//refresh clientCombo and select default client
				if(resetPending == false)
				{
					clientText = pendingText;
					
					boolean aFound = false;
					resetPending = true;
					if(clientText.length() > 0)
					{
						int size = aCopy.size();
						while(size-- > 0)
						{
							Object o = aCopy.get(size);
							if(o != null && o.toString().equals(clientText))
							{
								aFound = true;
								clientCombo.setSelectedItem(o);
								break;
							}
						}
						if(!aFound)
						{
							clientText = "";
						}
					}
					
					if(clientText.length() <= 0)
					{
						clientText = clientModel.getList().get(0).toString();
						clientCombo.setSelectedIndex(0);
					}
				}
			}
			else
			{
				// With no clients, a single empty entry is installed so that index 0 stays valid
				// and clientText stays empty.
				clientText = "";
				ArrayList list = new ArrayList();
				list.add(clientText);
				clientModel.setData(list);
				clientCombo.setSelectedIndex(0);
			}
		}
		
		boolean activateUI = checkTradability();
		
		changeUI(activateUI);
	}
	
	/**
	 * Dialog showing a processing message.
	 */
	final class IFXDialogMarketOpenAsyn extends JDialog
	{
		private Container parentContainer;
		private boolean sell;
		
		private JPanel contentPanel;
		private JLabel messageLabel;
		
		/**
		 * sell is true when the dialog is opened from onBuyClick and false from onSellClick.
		 * parentContainer is the tile, used to place the confirmation and to show the wait cursor.
		 */
		public IFXDialogMarketOpenAsyn(Frame owner, String title, boolean modal, Container parentContainer, boolean sell)
		{
			super(owner, title, modal);
			
			this.parentContainer = parentContainer;
			this.sell = sell;
			this.contentPanel = new JPanel();
			this.contentPanel.setBorder(BorderFactory.createEmptyBorder(30, 90, 30, 90));
			
			this.messageLabel = new JLabel(PanelQuoteAdvancedV2.this.resources.t("Processing, please wait"));
			
			this.contentPanel.add(this.messageLabel, "Center");
			
			this.getContentPane().add(this.contentPanel);
		}
		
		/**
		 * Ignores window events so the dialog cannot be closed by the user.
		 */
		@Override
		protected final void processWindowEvent(WindowEvent e)
		{
		}

        @Override
        public final void setVisible(boolean visible) {
            if (visible) {
                // Opening does nothing unless the selected client and the lot size pass
                // validateOrderInput; in that case super.setVisible is never reached and the dialog
                // stays hidden.
                if (!PanelQuoteAdvancedV2.this.validateOrderInput()) {
                    return;
                }
                // PAMM mode is chosen when the selected client is the translated PAMM entry.
                boolean pammMode = PanelQuoteAdvancedV2.this.clientModel.getSelectedItem().toString().equals(PanelQuoteAdvancedV2.this.resources.t("PAMM"));
                if (pammMode) {
                    FXPAMM pamm;
                    ArrayList mmModeList;
                    PanelQuoteAdvancedV2.this.clientOrderInfos = new HashMap();
                    PanelQuoteAdvancedV2.this.mmTotalCoefficient = 0;
                    PanelQuoteAdvancedV2.this.clientCount = 0;
                    mmModeList = PanelQuoteAdvancedV2.this.controlManager.getMmModeList();
                    for (int i = 0; i < mmModeList.size(); ++i) {
                        pamm = (FXPAMM) mmModeList.get(i);
                        // Only PAMM entries with both an active status and an active client take
                        // part, and only they add to mmTotalCoefficient.
                        if (!pamm.getBStatus() || !pamm.getBClientActive()) continue;
                        // Entries are keyed by client code, so a duplicate client code keeps only
                        // the last entry's coefficient, but its coefficient is still added to
                        // mmTotalCoefficient each time.
                        PanelQuoteAdvancedV2.this.clientOrderInfos.put(pamm.getSClientCode(), new ClientOrderInfo(pamm.getNCoeff()));
                        PanelQuoteAdvancedV2.this.mmTotalCoefficient += pamm.getNCoeff();
                    }
                    // Split the lot size among the clients in proportion to their coefficients
                    BigDecimal allocated = BigDecimal.ZERO;
                    for (int i = 0; i < mmModeList.size(); ++i) {
                        BigDecimal share;
                        pamm = (FXPAMM) mmModeList.get(i);
                        ClientOrderInfo clientOrderInfo = (ClientOrderInfo) PanelQuoteAdvancedV2.this.clientOrderInfos.get(pamm.getSClientCode());
                        if (clientOrderInfo == null) continue;
                        // A missing lot, a coefficient of 0 or less, or a zero total marks the
                        // entry with -1, so the later steps skip it.
                        if (!(PanelQuoteAdvancedV2.this.lotSpinner.getValue() == null || PanelQuoteAdvancedV2.this.lotSpinner.getValue().equals("") || clientOrderInfo.getCoeff() <= 0 || PanelQuoteAdvancedV2.this.mmTotalCoefficient == 0)) {
                            share = new BigDecimal(PanelQuoteAdvancedV2.this.lotSpinner.getValue());
                            share = share.multiply(new BigDecimal(clientOrderInfo.getCoeff()));
                            // Each share is the lot times the coefficient over the total, cut to
                            // whole lots (rounding mode 1 drops the fraction). For example, a lot
                            // of 10 with coefficients 1 and 2 gives shares of 3 and 6, so 9 is
                            // allocated.
                            share = share.divide(new BigDecimal(PanelQuoteAdvancedV2.this.mmTotalCoefficient), 0, 1);
                            allocated = allocated.add(share);
                            clientOrderInfo.setAmount(share);
                            // clientCount counts only clients that received a computed share.
                            PanelQuoteAdvancedV2.this.clientCount++;
                            continue;
                        }
                        clientOrderInfo.setAmount(new BigDecimal(-1));
                    }
                    // Hand out what is left, one trade multiple per client
                    BigDecimal remainder = PanelQuoteAdvancedV2.this.lotSpinner.getValue() == null || PanelQuoteAdvancedV2.this.lotSpinner.getValue().equals("") ? BigDecimal.ZERO : new BigDecimal(PanelQuoteAdvancedV2.this.lotSpinner.getValue()).subtract(allocated);
                    // The loop stops as soon as the remainder is no longer positive. Each eligible
                    // client gets at most one extra trade multiple (askPrice), in mmModeList order;
                    // before a trade multiple is loaded, one lot, the unit of the shares above.
                    BigDecimal tradeMultiple = PanelQuoteAdvancedV2.this.askPrice == null ? BigDecimal.ONE : PanelQuoteAdvancedV2.this.askPrice;
                    for (int i = 0; i < mmModeList.size() && remainder.compareTo(BigDecimal.ZERO) > 0; ++i) {
                        pamm = (FXPAMM) mmModeList.get(i);
                        ClientOrderInfo clientOrderInfo = (ClientOrderInfo) PanelQuoteAdvancedV2.this.clientOrderInfos.get(pamm.getSClientCode());
                        if (clientOrderInfo == null) continue;
                        BigDecimal amount = clientOrderInfo.getAmount();
                        if (amount.compareTo(new BigDecimal(-1)) <= 0) continue;
                        // askPrice holds the trade multiple loaded the last time the confirmation
                        // table was built with hasMinTrade on.
                        clientOrderInfo.setAmount(amount.add(tradeMultiple));
                        // Continuing the example above: the remainder 10 minus 9 is 1, the first
                        // client goes from 3 to 4 with a step of 1, the remainder reaches 0 and
                        // the loop ends.
                        remainder = remainder.subtract(tradeMultiple);
                    }
                } else {
                    String lotValue = PanelQuoteAdvancedV2.this.lotSpinner.getValue();
                    // Outside PAMM mode, a single order is counted only for a positive lot. An
                    // empty or non-positive lot leaves clientCount unchanged.
                    if (!(lotValue == null || lotValue.equals("") || new BigDecimal(lotValue).compareTo(BigDecimal.ZERO) <= 0)) {
                        PanelQuoteAdvancedV2.this.clientCount = 1;
                    }
                }
                // Confirm status 1 shows an order table with details and sends only on OK. Any
                // other status sends straight away.
                if (PanelQuoteAdvancedV2.this.tradeMode == 1) {
                    ClientOrderInfo clientOrderInfo;
                    ArrayList<ArrayList> table = new ArrayList<ArrayList>();
                    ArrayList<String> headerList = new ArrayList<String>();
                    headerList.add(PanelQuoteAdvancedV2.this.resources.t("Account No."));
                    headerList.add(PanelQuoteAdvancedV2.this.resources.t("Size"));
                    // The header columns must follow the same priceUpdating and askOnly
                    // conditions as each row, or the columns will not line up.
                    if (PanelQuoteAdvancedV2.this.priceUpdating) {
                        headerList.add(PanelQuoteAdvancedV2.this.resources.t("Contract Size"));
                    }
                    if (PanelQuoteAdvancedV2.this.askOnly) {
                        headerList.add(PanelQuoteAdvancedV2.this.resources.t("Margin Requirement"));
                    }
                    headerList.add(" ");
                    table.add(headerList);

                    // PAMM rows follow the activated client list and include only clients with a
                    // share above zero.
                    if (pammMode) {
                        ArrayList activatedClientList = PanelQuoteAdvancedV2.this.controlManager.getActivatedClientList();
                        for (int i = 0; i < activatedClientList.size(); ++i) {
                            String account = activatedClientList.get(i).toString();
                            clientOrderInfo = (ClientOrderInfo) PanelQuoteAdvancedV2.this.clientOrderInfos.get(account);
                            if (clientOrderInfo == null || clientOrderInfo.getAmount().compareTo(BigDecimal.ZERO) <= 0) continue;
                            ArrayList<String> temp = new ArrayList<String>();
                            temp.add(account);
                            temp.add(String.valueOf(clientOrderInfo.getAmount()));
                            if (PanelQuoteAdvancedV2.this.priceUpdating) {
                                String contractText;
                                FXClientProductParamEx productParam;
                                if ((productParam = PanelQuoteAdvancedV2.this.controlManager.getProductParam(account, PanelQuoteAdvancedV2.this.marketCode)) != null) {
                                    if (PanelQuoteAdvancedV2.this.controlManager.getFunctionCtrl().getBoolean("isNewLineFormatInSingleOrderMode")) {
                                        // In the new-line format, a share of 4 with a contract
                                        // size of 1000 gives x 1000 = 4000.
                                        contractText = "x " + String.valueOf(productParam.getContractSize()) + " = " + String.valueOf(clientOrderInfo.getAmount().multiply(new BigDecimal(productParam.getContractSize())));
                                    } else {
                                        contractText = "x " + PanelQuoteAdvancedV2.this.resources.t("Contract Size") + ": " + String.valueOf(productParam.getContractSize());
                                    }
                                    temp.add(contractText);
                                } else {
                                    temp.add(" ");
                                }
                            }
                            if (PanelQuoteAdvancedV2.this.askOnly) {
                                String margin = " ";
                                FXClientProductParamEx productParam = PanelQuoteAdvancedV2.this.controlManager.getProductParam(account, PanelQuoteAdvancedV2.this.marketCode);
                                try {
                                    // The margin comes from FXCalcManager for the share. Any
                                    // failure leaves a blank cell.
                                    margin = Helper.formatPrice(FXCalcManager.getMarginByContractValue(PanelQuoteAdvancedV2.this.marketCode, clientOrderInfo.getAmount(), sell ? 0 : 1, null, productParam, PanelQuoteAdvancedV2.this.controlManager.getBranchSetting(), PanelQuoteAdvancedV2.this.controlManager.getBranchCurrency(), PanelQuoteAdvancedV2.this.controlManager.getQSManager().getStreamProductTradingList(), false)[0], PanelQuoteAdvancedV2.this.controlManager.getBranchCurrency().getCalcDecimal());
                                }
                                catch (Throwable throwable) {
                                    PanelQuoteAdvancedV2.this.logger.log(Level.WARNING, "Can't get margin requirement.", throwable);
                                    margin = " ";
                                }
                                temp.add(margin);
                            }
                            temp.add(" ");
                            table.add(temp);
                        }
                    } else {
                        ArrayList<String> row = new ArrayList<String>();
                        row.add(PanelQuoteAdvancedV2.this.clientModel.getSelectedItem().toString());
                        row.add(PanelQuoteAdvancedV2.this.lotSpinner.getValue());
                        if (PanelQuoteAdvancedV2.this.priceUpdating) {
                            String contractText;
                            FXClientProductParamEx productParam;
                            if ((productParam = PanelQuoteAdvancedV2.this.controlManager.getProductParam(PanelQuoteAdvancedV2.this.clientText, PanelQuoteAdvancedV2.this.marketCode)) != null) {
                                if (PanelQuoteAdvancedV2.this.controlManager.getFunctionCtrl().getBoolean("isNewLineFormatInSingleOrderMode")) {
                                    contractText = "x " + String.valueOf(productParam.getContractSize()) + " = " + String.valueOf(new BigDecimal(PanelQuoteAdvancedV2.this.lotSpinner.getValue()).multiply(new BigDecimal(productParam.getContractSize())));
                                } else {
                                    contractText = "x " + PanelQuoteAdvancedV2.this.resources.t("Contract Size") + ": " + String.valueOf(productParam.getContractSize());
                                }
                                row.add(contractText);
                            } else {
                                row.add(" ");
                            }
                        }
                        if (PanelQuoteAdvancedV2.this.askOnly) {
                            String margin = " ";
                            FXClientProductParamEx productParam = PanelQuoteAdvancedV2.this.controlManager.getProductParam(PanelQuoteAdvancedV2.this.clientText, PanelQuoteAdvancedV2.this.marketCode);
                            try {
                                BigDecimal lots = new BigDecimal(PanelQuoteAdvancedV2.this.lotSpinner.getValue());
                                margin = Helper.formatPrice(FXCalcManager.getMarginByContractValue(PanelQuoteAdvancedV2.this.marketCode, lots, sell ? 1 : 0, null, productParam, PanelQuoteAdvancedV2.this.controlManager.getBranchSetting(), PanelQuoteAdvancedV2.this.controlManager.getBranchCurrency(), PanelQuoteAdvancedV2.this.controlManager.getQSManager().getStreamProductTradingList(), false)[0], PanelQuoteAdvancedV2.this.controlManager.getBranchCurrency().getCalcDecimal());
                            }
                            catch (Throwable throwable) {
                                PanelQuoteAdvancedV2.this.logger.log(Level.WARNING, "Can't get margin requirement.", throwable);
                                margin = " ";
                            }
                            row.add(margin);
                        }
                        row.add(" ");
                        table.add(row);
                    }
                    FXClientProductParamEx productParam = PanelQuoteAdvancedV2.this.controlManager.getProductParam(PanelQuoteAdvancedV2.this.clientText, PanelQuoteAdvancedV2.this.marketCode);
                    String minLotText = "";
                    String tradeMultipleText = "";

                    try {
                        if (PanelQuoteAdvancedV2.this.hasMinTrade) {
                            PanelQuoteAdvancedV2.this.bidPrice = productParam.getFXRowSet().getBigDecimal("numMinTrade");
                            PanelQuoteAdvancedV2.this.askPrice = productParam.getFXRowSet().getBigDecimal("numMinTradeMultiple");
                            PanelQuoteAdvancedV2.this.bidChanged = productParam.getFXRowSet().getBoolean("bMinTradeBySize");
                            minLotText = PanelQuoteAdvancedV2.this.bidPrice == null ? PanelQuoteAdvancedV2.this.resources.t("N/A") : (PanelQuoteAdvancedV2.this.bidChanged ? String.valueOf(PanelQuoteAdvancedV2.this.bidPrice.intValue()) : PanelQuoteAdvancedV2.this.bidPrice.toString());
                            tradeMultipleText = PanelQuoteAdvancedV2.this.askPrice == null ? PanelQuoteAdvancedV2.this.resources.t("N/A") : (PanelQuoteAdvancedV2.this.bidChanged ? String.valueOf(PanelQuoteAdvancedV2.this.askPrice.intValue()) : PanelQuoteAdvancedV2.this.askPrice.toString());
                        }
                    }
                    catch (Exception exception) {
                        PanelQuoteAdvancedV2.this.logger.log(Level.SEVERE, "Error to referesh client product param", exception);
                    }
                    String productName = Helper.getProductName(PanelQuoteAdvancedV2.this.controlManager.getProductParam(PanelQuoteAdvancedV2.this.clientText, PanelQuoteAdvancedV2.this.marketCode), PanelQuoteAdvancedV2.this.controlManager);
                    Object[][] details = new Object[][]{{PanelQuoteAdvancedV2.this.resources.t("Curr."), PanelQuoteAdvancedV2.this.controlManager.getFXCurrencyPair(PanelQuoteAdvancedV2.this.marketCode)}, {PanelQuoteAdvancedV2.this.resources.t("Quote-Name"), productName}, {PanelQuoteAdvancedV2.this.resources.t("Min. Lot"), minLotText}, {PanelQuoteAdvancedV2.this.resources.t("Trade Multiple"), tradeMultipleText}, {PanelQuoteAdvancedV2.this.resources.t("B/S"), sell ? PanelQuoteAdvancedV2.this.resources.t("Sell") : PanelQuoteAdvancedV2.this.resources.t("Buy")}};
                    // The five detail rows shrink by the number of hidden ones. With bidOnly
                    // false, hasMinTrade true and bMinTradeBySize false, 3 rows are left: Curr.,
                    // Min. Lot and B/S.
                    int length = details.length;
                    // The bidOnly flag governs the "Quote-Name" row, as the matching skip
                    // condition below does.
                    if (!PanelQuoteAdvancedV2.this.bidOnly) {
                        --length;
                    }
                    if (!PanelQuoteAdvancedV2.this.hasMinTrade) {
                        --length;
                    }
                    // "Trade Multiple" is hidden unless hasMinTrade and bidChanged are
                    // both true.
                    if (!PanelQuoteAdvancedV2.this.hasMinTrade || !PanelQuoteAdvancedV2.this.bidChanged) {
                        --length;
                    }
                    Object[][] shownDetails = new Object[length][2];
                    int count = 0;
                    for (int i = 0; i < details.length; ++i) {
                        if (!(PanelQuoteAdvancedV2.this.bidOnly || !details[i][0].equals(PanelQuoteAdvancedV2.this.resources.t("Quote-Name"))) || !PanelQuoteAdvancedV2.this.hasMinTrade && details[i][0].equals(PanelQuoteAdvancedV2.this.resources.t("Min. Lot")) || !(PanelQuoteAdvancedV2.this.hasMinTrade && PanelQuoteAdvancedV2.this.bidChanged) && details[i][0].equals(PanelQuoteAdvancedV2.this.resources.t("Trade Multiple"))) continue;
                        for (int j = 0; j < details[i].length; j++) {
                            shownDetails[count][j] = details[i][j];
                        }

                        count++;
                    }
                    new UIManager();
                    Color color = null;
                    // UIManager defaults are global, so the sell and buy tints apply to every
                    // panel and option pane created while they are set. They are put back to a
                    // fixed grey after the popup closes.
                    if (PanelQuoteAdvancedV2.this.controlManager.getFunctionCtrl().getBoolean("isShowColorInOrderConfirm", false) && (PanelQuoteAdvancedV2.this.controlManager.getApplet().isV9() || PanelQuoteAdvancedV2.this.controlManager.getApplet().isTheV9WhiteLabel())) {
                        UIManager.getColor("OptionPane.background");
                        UIManager.getColor("Panel.background");
                        if (sell) {
                            UIManager.put("OptionPane.background", new ColorUIResource(237, 80, 73));
                            UIManager.put("Panel.background", new ColorUIResource(237, 80, 73));
                        } else {
                            UIManager.put("OptionPane.background", new ColorUIResource(73, 229, 96));
                            UIManager.put("Panel.background", new ColorUIResource(73, 229, 96));
                        }
                    }
                    Object extraInfo = null;
                    ArrayList[] tableRows = new ArrayList[table.size()];
                    for (int i = 0; i < table.size(); ++i) {
                        tableRows[i] = table.get(i);
                    }
                    PanelConfirmation panelConfirmation = new PanelConfirmation(PanelQuoteAdvancedV2.this.resources, false);
                    panelConfirmation.init(shownDetails, new int[]{shownDetails.length}, tableRows, "", null);
                    JPanel panel = new JPanel();
                    panel.setLayout(new BorderLayout());
                    panel.add(new JLabel(PanelQuoteAdvancedV2.this.resources.t("Val_Confirm_Order")), "North");
                    Border border = BorderFactory.createEmptyBorder(10, 0, 3, 3);
                    Border border2 = BorderFactory.createEmptyBorder(3, 8, 3, 3);
                    panelConfirmation.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createLineBorder(Color.GRAY)), border2));
                    panel.add(panelConfirmation, "South");
                    MessagePopup messagePopup = new MessagePopup(this.parentContainer, PanelQuoteAdvancedV2.this.resources.t("Market Order"), panel, 2, PanelQuoteAdvancedV2.this.resources, null, 3, "Order_Confirm");
                    // Places the popup beside the tile. A floating window uses the frame's own x.
                    // Inside the desktop it goes to the right of the tile, and flips to the left
                    // when it would pass the screen's right edge. Its vertical centre sits on the
                    // tile's bottom edge.
                    int x = PanelQuoteAdvancedV2.this.floatingMenuItem.getState() ? Helper.findParentJFrame(this.parentContainer).getX() : Helper.findParentInternalFrame((JPanel) this.parentContainer).getX() + PanelQuoteAdvancedV2.this.controlManager.getMainFrame().getX() + this.parentContainer.getWidth();
                    int y = PanelQuoteAdvancedV2.this.floatingMenuItem.getState() ? Helper.findParentJFrame(this.parentContainer).getY() : Helper.findParentInternalFrame((JPanel) this.parentContainer).getY() + PanelQuoteAdvancedV2.this.controlManager.getMainFrame().getY();
                    if (x + messagePopup.getWidth() > Toolkit.getDefaultToolkit().getScreenSize().getWidth()) {
                        x = PanelQuoteAdvancedV2.this.floatingMenuItem.getState() ? Helper.findParentJFrame(this.parentContainer).getX() : Helper.findParentInternalFrame((JPanel) this.parentContainer).getX() + PanelQuoteAdvancedV2.this.controlManager.getMainFrame().getX() - messagePopup.getWidth() + 15;
                    }
                    messagePopup.setLocation(x, y + this.parentContainer.getHeight() - messagePopup.getHeight() / 2);
                    messagePopup.show();
                    if (PanelQuoteAdvancedV2.this.controlManager.getFunctionCtrl().getBoolean("isShowColorInOrderConfirm", false) && (PanelQuoteAdvancedV2.this.controlManager.getApplet().isV9() || PanelQuoteAdvancedV2.this.controlManager.getApplet().isTheV9WhiteLabel())) {
                        UIManager.put("OptionPane.background", new ColorUIResource(237, 237, 237));
                        UIManager.put("Panel.background", new ColorUIResource(237, 237, 237));
                    }
                    // Cancelling returns before super.setVisible, so nothing is sent and the
                    // dialog never shows.
                    if (!messagePopup.isOK()) {
                        return;
                    }
                }
                BigDecimal price = null;
                if (PanelQuoteAdvancedV2.this.controlManager == null || PanelQuoteAdvancedV2.this.controlManager.getQSManager() == null || PanelQuoteAdvancedV2.this.controlManager.getQSManager().getStreamProductTradingList() == null) {
                    return;
                }
                List tradingList = PanelQuoteAdvancedV2.this.controlManager.getQSManager().getStreamProductTradingList();
                // Looks up the current price for the shown product from the end of the stream
                // list, taking the bid for sell and the ask for buy. When the indicator check is
                // on, an indicative quote stops the order with an error.
                for (int i = tradingList.size(); i-- > 0; ) {
                    StreamProductTrading streamProductTrading = (StreamProductTrading) tradingList.get(i);
                    if (streamProductTrading.getMarketCode() != PanelQuoteAdvancedV2.this.marketCode) continue;
                    if (PanelQuoteAdvancedV2.this.controlManager.getApplet().isQSIndicatorOn() && streamProductTrading.getCurrPrice().getIndicator().equalsIgnoreCase("I")) {
                        MessagePopup messagePopup = new MessagePopup(this, PanelQuoteAdvancedV2.this.resources.t("Error"), PanelQuoteAdvancedV2.this.resources.t("Err_Market_Inactive_Fail"), -1, PanelQuoteAdvancedV2.this.resources, null, 1);
                        messagePopup.show();
                        return;
                    }
                    QuoteAdvancedPrice quoteAdvancedPrice = new QuoteAdvancedPrice(streamProductTrading.getCurrPrice().getBid(), streamProductTrading.getCurrPrice().getAsk(), streamProductTrading.getCurrPrice().getHighBid(), streamProductTrading.getCurrPrice().getLowBid());
                    price = sell ? quoteAdvancedPrice.getBid() : quoteAdvancedPrice.getAsk();
                    break;
                }
                // No quote server, no matching product or a zero price stops the order with an
                // error before any thread starts.
                if (!PanelQuoteAdvancedV2.this.controlManager.isQuoteServerAvailable() || price == null || price.doubleValue() == 0.0) {
                    MessagePopup messagePopup = new MessagePopup(this, PanelQuoteAdvancedV2.this.resources.t("Error"), PanelQuoteAdvancedV2.this.resources.t("Quote Data is not available now"), -1, PanelQuoteAdvancedV2.this.resources, null, 1);
                    messagePopup.show();
                    return;
                }
                // The order runs on its own thread while the modal super.setVisible below holds
                // the event thread in a nested loop. MarketOrderThread hides the dialog when it is
                // done.
                MarketOrderThread marketOrderThread = new MarketOrderThread(this.parentContainer, this, this.sell, price, pammMode);
                marketOrderThread.start();
            }
            super.setVisible(visible);
        }
	}

    /**
     * Runs sendMarketOrder off the event thread with wait cursors on the dialog and the tile, then
     * restores the cursors and hides the dialog whatever happens.
     */
    final class MarketOrderThread
    extends Thread {
        private Component owner;
        private JDialog dialog;
        private boolean sell;
        private BigDecimal price;
        private boolean pammMode;

        public MarketOrderThread(Component owner, JDialog dialog, boolean sell, BigDecimal price, boolean pammMode) {
            this.owner = owner;
            this.dialog = dialog;
            this.price = price;
            this.pammMode = pammMode;
            this.sell = sell;
        }

        @Override
        public final void run() {
            try {
                // Each cursor is restored in its own try in the finally block, so one failure does
                // not skip the other.
                this.dialog.setCursor(Cursor.getPredefinedCursor(3));
                this.owner.setCursor(Cursor.getPredefinedCursor(3));
                PanelQuoteAdvancedV2.this.sendMarketOrder(this.sell, this.price, this.pammMode);
            }
            finally {
                try {
                    this.dialog.setCursor(Cursor.getPredefinedCursor(0));
                }
                catch (Throwable throwable) {}
                try {
                    this.owner.setCursor(Cursor.getPredefinedCursor(0));
                }
                catch (Throwable throwable) {}
                // Hiding goes through the dialog's own setVisible(false), which skips the order
                // logic because visible is false. It is queued on the event thread so it runs after
                // a pending modal show.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        MarketOrderThread.this.dialog.setVisible(false);
                    }
                });
            }
        }
    }

}
