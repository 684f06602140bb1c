package com.zalrilio.feapp.ui.AdvancedQuote;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanelEx;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.IFXJLabelButton;
import com.zalrilio.feapp.ui.Quote.QuoteHelper;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.JFXComboBox;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.util.ComboBoxModelList;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UtilWorker;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.logging.Logger;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * This panel is a black advanced quote tile with client and currency selectors, sell and buy price
 * buttons, high and low bid values, an optional lot-size row and a reference footer. It listens
 * for product trading stream events.
 */
public class PanelQuoteAdvancedV2 extends JPanel implements StreamProductTradingListener, IFXPanelEx {
    private Logger logger;
    public static final Color PRICE_RAISE_COLOR = new Color(0, 176, 0);
    public static final Color PRICE_DROP_COLOR = new Color(255, 0, 0);
    public static final Color PRICE_STAY_COLOR = new Color(255, 255, 0);
    public static final Color labelColor;
    public static final Color colorSuffixBG;
    public static final Color colorPrefixFG;
    public static final int nCboSize = 10;
    public static final int nSmallSize = 10;
    public static final Dimension dimensionClient;
    public static final Dimension dimensionAgent;
    private ControlManager controlManager;
    private String description;
    private RS resources;
    private int marketCode;
    private String clientText;
    private String clientCode;
    private boolean flag;
    private QuoteAdvancedPrice advancedPrice;
    private long timestamp;
    private boolean busy;
    private String advancedQuoteSetting;
    private HashMap productParams;
    private int decimalPlaces;
    private int tradeMode;
    private Font font;
    private Font buttonFont;
    private Font boldFont;
    private Font plainSecondaryFont;
    private ComboBoxModelList clientModel;
    private JComboBox clientCombo;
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
    private LotSpinField lotSpinner;
    private IFXJLabelButton chartButton;
    private JCheckBoxMenuItem floatingMenuItem;
    private JPopupMenu popupMenu;
    JLabel downIconLabel;
    JLabel upArrowLabel;
    JLabel blankLabel;
    JLabel blankLabel2;
    private boolean updatePending;
    private boolean resetPending;
    private String pendingText;
    private boolean compactMode;
    private HashMap clientOrderInfos;
    private int mmTotalCoefficient;
    private int clientCount;
    private double multipleFactor;
    private int maxRows;
    private boolean priceUpdating;
    private boolean bidOnly;
    private boolean askOnly;
    private boolean hasMinTrade;
    private BigDecimal bidPrice;
    private boolean bidChanged;
    private BigDecimal askPrice;
    private boolean optionMode;
    private boolean fxMode;
    private int bidSize;
    private int optionType;
    private boolean tradable;
    private boolean buttonsEnabled;
    private boolean connectedFlag;
    private boolean buyListenersAdded;

    /**
     * The constructor only sets defaults and stores the resource strings. Components are not
     * created until buildLayout runs, and until then they are null.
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
        // A timestamp of -1 means no price time has been recorded yet.
        this.timestamp = -1L;
    }

    /**
     * Every component is null-checked, so this can run before or between layout builds without
     * failing on components that are not yet created. The exception is the points-button branches,
     * which still need controlManager.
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
            // Colour-background mode on the points buttons is switched on only when the current
            // look-and-feel class name ends with "WindowsLookAndFeel". For any other look-and-feel
            // it is false.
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

    private void buildLayout() {
        // Everything is removed before rebuilding, so calling buildLayout again, for example after
        // a scale or mode change, does not stack duplicate components.
        this.removeAll();
        this.setLayout(new BorderLayout());
        this.clientModel = new ComboBoxModelList();
        this.clientCombo = new JFXComboBox(this.clientModel);
        Dimension comboDim = new Dimension(40, 18);
        // With a non-default scale factor, both sides are scaled and rounded up with ceil, so no
        // size ever shrinks below its scaled value. For example, 40x18 at 1.25 becomes 50x23,
        // since 18 * 1.25 = 22.5 rounds up to 23.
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
        // A fill of 2 is GridBagConstraints.HORIZONTAL, so cells stretch to the column width but
        // keep their preferred height.
        constraints.fill = 2;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(0, 0, 3, 0);
        // The combos span both grid columns. The width drops back to 1 below, so Sell/bid items
        // sit in column 0 and Buy/ask items in column 1, row by row.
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
        // The points buttons and labels are fixed at 36x36 for preferred, minimum and maximum size
        // alike, so layout managers cannot resize them.
        final Dimension dimension = new Dimension(36, 36);
        this.productButton = new JButton();
        this.bidPointsButton.setPreferredSize(dimension);
        this.bidPointsButton.setSize(dimension);
        this.bidPointsButton.setMaximumSize(dimension);
        this.bidPointsButton.setMinimumSize(dimension);
        this.bidButton = new JButton();
        // Alignment 0 is SwingConstants.CENTER, which centres the price text in the button.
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
        // Both points buttons start disabled, so no buy or sell can fire from the button until it
        // is enabled elsewhere.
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
        // Both buildLayout and the bidPointsButton/askPointsButton branches of applyStyles
        // dereference controlManager, which the constructor never sets, so it must be assigned
        // before either runs. In MM mode the lot limit allows one more digit than the configured
        // "allowedLogSize".
        int logSize = this.controlManager.getFunctionCtrl().getInt("allowedLogSize");
        if (this.controlManager.getMmMode() > 0) {
            ++logSize;
        }
        // largest lot made of logSize nines (e.g. 3 -> 999)
        int maxValue = 0;
        for (int i = 0; i < logSize; ++i) {
            maxValue += 9 * UtilWorker.power(10, i);
        }
        // The overrides call super first so the spinner keeps its own value handling, then clear
        // the description. Any exception from setDescription is swallowed so a failure there
        // cannot break spinner scrolling or typing.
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
        // Cursor type 12 is Cursor.HAND_CURSOR, marking every clickable price and product button.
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
        // The lot-size row, with its label, spinner and chart button, is built only outside
        // compact mode. In compact mode contentPanel2 stays unset.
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
        if (!this.compactMode) {
            final JMenuItem menuItem2;
            (menuItem2 = new JMenuItem(this.resources.t("Font"))).addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent actionEvent) {
                    PanelQuoteAdvancedV2.this.mnuItemFontChooser_actionPerformed(actionEvent);
                }
            });
        }
        (this.floatingMenuItem = new JCheckBoxMenuItem(this.resources.t("Float Window"))).addItemListener(new ItemListener() {
            public final void itemStateChanged(final ItemEvent itemEvent) {
                PanelQuoteAdvancedV2.this.mnuItemFloating_itemStateChanged(itemEvent);
            }
        });
        this.popupMenu.add(this.floatingMenuItem);
        final MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public final void mousePressed(final MouseEvent mouseEvent) {
                // The popup trigger is tested on both press and release because platforms differ
                // in which mouse event reports it.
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
        // The same adapter is attached to the points buttons as well as the panel, so
        // right-clicking a button still opens the menu instead of being taken only by the button.
        this.addMouseListener(mouseAdapter);
        this.askPointsButton.addMouseListener(mouseAdapter);
        this.bidPointsButton.addMouseListener(mouseAdapter);
        // The font is applied before styling and colours. The colour calls after applyStyles set
        // the white-on-black text for labels that applyStyles does not touch.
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
        this.add(this.contentPanel);
    }

    static {
        labelColor = new Color(255, 255, 255);
        colorSuffixBG = new Color(237, 237, 237);
        colorPrefixFG = new Color(62, 88, 179);
        dimensionClient = new Dimension(200, 165);
        dimensionAgent = new Dimension(220, 165);
    }
}
