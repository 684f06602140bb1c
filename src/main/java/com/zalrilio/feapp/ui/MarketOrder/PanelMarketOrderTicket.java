/*
 * Builds and runs a market-order ticket for one product and one side across every activated client
 * account. Each client gets an open-size row, and that client's outstanding orders on the opposite
 * side appear as settle rows, each with its own settle-size field. The panel registers with the
 * quote stream manager, so refreshPrice keeps the shown price and the submit button current and
 * margins are recomputed on each quote change. Submitting validates sizes and settle totals, then
 * a processing dialog reads a fresh price and starts a MarketOrderThread that calls confirmOrders,
 * which sends settle requests before open requests. Every stage shares the clientInfos map of
 * ClientOrderInfo keyed by client code, and initClientInfos must fill it before buildLayout runs;
 * finalize saves the batch size and mode, detaches the listener and closes the OCO panel.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXCalcManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.RequestWorker.MarketOrderWorker;
import com.zalrilio.feapp.RequestWorker.MiscellaneousWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.ConfrmObject;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.PanelByComponent;
import com.zalrilio.feapp.ui.PanelConfirmation;
import com.zalrilio.feapp.ui.PanelCustomReduceLimitSettle;
import com.zalrilio.feapp.ui.PanelGeneral;
import com.zalrilio.feapp.ui.PanelOCO;
import com.zalrilio.feapp.ui.PanelRadioButton;
import com.zalrilio.feapp.ui.PanelTAO;
import com.zalrilio.feapp.ui.Preferences.Preferences;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.CancelLimitSettleHandler;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.util.DocumentSizeFilter;
import com.zalrilio.feapp.util.GridLayout2;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.FXRowSet;
import com.zalrilio.model.RequestCmd;
import com.zalrilio.model.servermodel.FXClientEx;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.model.servermodel.FXPAMM;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Implements StreamProductTradingListener so the quote manager can push price lists into
 * onAuthReply and onQuoteDataChange; the constructor registers the panel as its last step and
 * finalize removes it.
 */
public class PanelMarketOrderTicket extends JPanel implements StreamProductTradingListener
{

    /**
     * One logger shared by the panel and all its inner classes; most caught failures in layout,
     * sending and reply parsing are only logged here.
     */
    private static Logger logger = Logger.getLogger("Market Open");
    /**
     * Quote flag: refreshPrice resets it to 0 on every call and raises it to 1 in the cases it
     * tests; isQuoteAvailable treats only 1 as available, and the submit button follows that.
     */
    private int priceStatus = 0;
    private ControlManager controlManager;
    /**
     * Product code that filters outstanding orders, quote entries, product parameters and
     * deviation settings, and is sent with every request.
     */
    private int marketCode;
    /**
     * Ticket side: 1 is labelled sell and takes the bid price, and any other value is labelled buy
     * and takes the ask; settle rows are the outstanding orders whose side differs from this one.
     */
    private int side;
    private PanelPriceIndicator priceIndicator;
    /**
     * Latest price string for this side, taken from the quote list; it is cleared at the start of
     * each refreshPrice and on quote-server loss, and submitOrders requires it to be non-empty.
     */
    private String currentPrice;
    /**
     * Price shown last on the indicator; a new price is compared against it to choose the
     * indicator direction, and null makes the next price count as the first.
     */
    private String lastPrice = null;
    /**
     * Maps client code to ClientOrderInfo, one entry per activated client, created by
     * initClientInfos; layout, PAMM sizing, validation and every send step look clients up here.
     */
    private HashMap clientInfos;
    /**
     * Titled-border captions for the open section and the settle section, built from the side in
     * buildLayout.
     */
    private String openTitle;
    private String settleTitle;
    /**
     * Passed to each MarketSettleRow; in prepareSettleRow it also adds the auto and custom reduce
     * radio buttons to rows whose limit-settle size left is below the outstanding size.
     */
    private boolean allowReduceSettle;
    /**
     * When true, each settle field starts at the order's full outstanding size and each open-price
     * check item starts checked; otherwise settle fields start at zero.
     */
    private boolean fullSettleDefault;
    /**
     * Activated clients from controlManager. buildLayout reads element 0 for the product
     * parameters, so an empty list throws and the constructor's catch stops construction there.
     */
    private ArrayList clientList;
    private RS resources;
    private PanelGeneral generalPanel;
    //Panel includes the checkbox to determine whether use limit/stop price
    private JPanel limitStopPanel;
    /**
     * Shown only when bAllowLimitSettle is on. Ticking it reveals the order type radio, the OCO
     * panel and, with time orders, the TAO panel, and it makes submitOrders check the OCO input.
     */
    private JCheckBox addLimitStopCheck;
    /**
     * Order type choice for the attached limit or stop. A non-null value passed in comes from an
     * earlier ticket, and the new ticket then opens with the limit/stop section already ticked and
     * shown.
     */
    private PanelRadioButton orderTypeRadio;
    /**
     * Smallest price step of the product, from the product parameters; both the deviation combo
     * labels and the deviation value sent with orders are multiples of it.
     */
    private int minChange;
    /**
     * Position of this market in the sDelayMaxDeviationProduct list, used to read the entry at the
     * same position in sDelayMaxDeviationFromTo.
     */
    private int deviationIndex = 0;
    /**
     * First and last multiples of minChange offered in the deviation combo, 1 to 10 unless a
     * per-product range replaces them; combo index k always stands for multiple deviationFrom + k.
     */
    private int deviationFrom = 1;
    private int deviationTo = 10;
    private JPanel deviationPanel;
    private JCheckBox maxDeviationCheck;
    private JComboBox maxDeviationCombo;
    private JLabel maxDeviationLabel;
    /**
     * True when this market appears in sDelayMaxDeviationProduct; the deviation box is then forced
     * on and hidden, the combo is enabled, and the section is shown even when nMaxDeviationShow is
     * off.
     */
    private boolean hasDeviationRange = false;
    /**
     * Read from isTimeOrderEnabled. It adds the TAO order type, builds taoPanel, wires the
     * per-type listeners, and makes open orders carry the TAO fields.
     */
    private boolean timeOrderEnabled;
    private PanelTAO taoPanel;
    private JPanel ocoContainer;
    private PanelOCO ocoPanel;
    /**
     * Maps client code to a size value used to prefill the size fields; it is supplied when a
     * ticket is reopened after the replies ask for it.
     */
    private HashMap initialSizes;
    /**
     * Scroll pane holding settleHolder, which holds the open section and, when any settle rows
     * exist, the settle section.
     */
    private JScrollPane settleScroll;
    private JPanel modePanel;
    /**
     * PAMM or Normal choice. Its radio row is laid out only when getMmMode() is above 0, but both
     * buttons and their listeners always exist.
     */
    private PanelRadioButton modeRadio;
    //Panel to input batch size of PAMM mode.
    private PanelByComponent batchPanel;
    private JLabel batchLabel;
    private JTextField batchField;
    /**
     * Settle table from initMarketSettlePanel; its rows hold the settle fields, and its
     * settled-order list feeds updateSizeSelection.
     */
    private PanelByComponent settlePanel;
    /**
     * Per-client open table from buildClientPanel; column 5, or row 5 in the single-account
     * absolute layout, is the PAMM allocation field, hidden in Normal mode.
     */
    private PanelByComponent clientPanel;
    private JPanel settleHolder;
    /**
     * Result of the custom reduce dialog for the current submit; it is null when no row asked for
     * a custom reduce, and sendCombineSettleOrders reads it.
     */
    private PanelCustomReduceLimitSettle customReduceSettle;
    //Open Price Compose
    private JPanel openPricePanel;
    private JLabel openPriceLabel;
    /**
     * Built only for PAMM-capable agents who are not CS and have settle rows; choosing a price
     * fills or clears every settle field at that price.
     */
    private CheckCombo openPriceCombo;
    private JPanel buttonPanel;
    private IFXJButton submitButton;
    private IFXJButton cancelButton;
    /**
     * Set while confirmOrders runs, so a second call closes the dialog instead of sending twice;
     * it is reset when confirmOrders ends or fails.
     */
    private boolean confirming = false;
    /**
     * Set when a reply is manual or reports a pending or requote state; confirmOrders then opens
     * the requote and pending tickets window.
     */
    private boolean requoteOrPending = false;
    /**
     * True while the dialog is enlarged for the limit/stop section, so the enlarge and the restore
     * in setLimitStopVisible each happen only once per show and hide.
     */
    private boolean limitStopShown = false;
    /**
     * Dialog width saved before the first enlarge and put back on hide.
     */
    private int originalDialogWidth;
    /**
     * Preferred width of the order type radio row, computed in buildLayout; setLimitStopVisible
     * uses it to widen the dialog.
     */
    private int limitStopWidth = 0;
    /**
     * Last batch size text entered; onPammSelected writes it back into the batch field, and
     * DocumentAction keeps it current on every edit.
     */
    private String batchSizeText;
    /**
     * Reopen mode: size fields start empty, the batch size starts at 0, and the mode comes from
     * pammDefault instead of the saved IS_PAMM setting.
     */
    private boolean restoreMode;
    private boolean pammDefault;
    /**
     * Sum of the PAMM coefficients of the clients that qualify in onPammSelected; recalcPammSizes
     * divides by it and leaves sizes empty while it is 0.
     */
    private int pammCoeffSum;
    /**
     * Default open size from preferences, set in initLayout and restored by applyNormalMode unless
     * restoreMode is on.
     */
    private String defaultOrderSize;
    /**
     * Default order type from preferences; it stays 0 until initLayout reads it, which is why
     * selectOrderType runs again there.
     */
    private int defaultOrderType;
    /**
     * Settle scroll height and dialog height saved on the first enlarge and put back when the
     * limit/stop section is hidden.
     */
    private int savedSettleHeight = 0;
    private int savedDialogHeight = 0;
    /**
     * Display switches read in the constructor; each false value hides its column, row or title
     * entry.
     */
    private boolean contractSizeShow = true;
    private boolean productNameShow = true;
    private boolean marginShow = true;
    private boolean clientNameShow = false;
    private boolean maxDeviationShow = false;
    private boolean minTradeShow = false;
    /**
     * Selects the absolute layout, where children are placed with setBounds in multiples of
     * cellWidth and rowHeight; otherwise box and flow layouts size the panel.
     */
    private boolean newLineFormat = false;
    /**
     * Pixel units for the absolute layout: cell width, row height, base panel width, and the
     * height cap used for the settle area.
     */
    private int cellWidth = 140;
    private int rowHeight = 25;
    private int panelWidth = 600;
    private int maxPanelHeight = 500;
    /**
     * Size of the settle scroll area in the absolute layout, computed in buildLayout and reused by
     * setLimitStopVisible to place the scroll pane and the buttons.
     */
    private int settleWidth = 0;
    private int settleHeight = 0;
    /**
     * Minimum size, trade multiple and size mode read from the first client's product parameters;
     * they set the bounds and step of every size field and the step used to hand out the PAMM
     * remainder.
     */
    private BigDecimal minTrade;
    private boolean minTradeBySize;
    private BigDecimal minTradeMultiple;

    /**
     * Starts with partial-settle defaults and with restore mode and the PAMM default off.
     */
    public PanelMarketOrderTicket(int marketCode, int side, String price, ControlManager controlManager, boolean allowReduceSettle, PanelOCO panelOCO, PanelRadioButton PanelRadioButton, HashMap initSizes, RS resources)
    {
        this(marketCode, side, price, controlManager, allowReduceSettle, panelOCO, PanelRadioButton, initSizes, resources, false);
    }

    /**
     * Keeps restore mode and the PAMM default off.
     */
    public PanelMarketOrderTicket(int marketCode, int side, String price, ControlManager controlManager, boolean allowReduceSettle, PanelOCO panelOCO, PanelRadioButton PanelRadioButton, HashMap initSizes, RS resources, boolean fullSettleDefault)
    {
        this(marketCode, side, price, controlManager, allowReduceSettle, panelOCO, PanelRadioButton, initSizes, resources, fullSettleDefault, false, false);
    }

    /**
     * Main constructor. A null panelOCO or radio means new ones are built hidden; non-null ones
     * come from an earlier ticket and start shown. initSizes prefills sizes by client code.
     */
    public PanelMarketOrderTicket(int marketCode, int side, String price, ControlManager controlManager, boolean allowReduceSettle, PanelOCO panelOCO, PanelRadioButton PanelRadioButton, HashMap initSizes, RS resources, boolean fullSettleDefault, boolean restoreMode, boolean pammDefault)
    {

        // Any exception while building is logged; the panel is then left partly built and, if the
        // failure came before the last step, does not listen to quotes.
        try
        {
            this.controlManager = controlManager;
            this.marketCode = marketCode;
            this.side = side;
            currentPrice = price;
            this.allowReduceSettle = allowReduceSettle;
            clientList = controlManager.getActivatedClientList();
            ocoPanel = panelOCO;
            orderTypeRadio = PanelRadioButton;
            initialSizes = initSizes;
            this.resources = resources;
            this.fullSettleDefault = fullSettleDefault;
            this.restoreMode = restoreMode;
            this.pammDefault = pammDefault;
            // Feature switches come from the function control and must be read before buildLayout,
            // which branches on each of them.
            timeOrderEnabled = controlManager.getFunctionCtrl().getBoolean("isTimeOrderEnabled");
            contractSizeShow = controlManager.getFunctionCtrl().getBoolean("isMarketTicketContractSizeShow");
            productNameShow = controlManager.getFunctionCtrl().getBoolean("isMarketTicketProductNameShow");
            marginShow = controlManager.getFunctionCtrl().getBoolean("isMarketTicketMarginRequirementShow");
            // Client names appear only for agents that are not CS, and only when the switch is on.
            clientNameShow = controlManager.getFunctionCtrl().getBoolean("showClientNameInOrderTicketAgentMode") && controlManager.isAgent() && !controlManager.isCS();
            minTradeShow = controlManager.getFunctionCtrl().getBoolean("isMarketTicketMinTradeSettingShow");


            // Index 0 of the split list is never checked, and each later entry must parse as an
            // integer. For "x;5;12" with marketCode 12 the loop stops at i = 2, so deviationIndex
            // is 2. A non-numeric entry throws, and the constructor's catch ends construction.
            String[] arrParams = controlManager.getFunctionCtrl().getString("sDelayMaxDeviationProduct").split(";");
            for (int i = 1; i < arrParams.length; i++)
            {
                int iMarketCode = Integer.parseInt(arrParams[i]);
                if (iMarketCode == this.marketCode)
                {
                    hasDeviationRange = true;//this market need to select deviationRange
                    deviationIndex = i;
                    break;
                }
            }
            // A product with its own deviation range always shows the section, whatever
            // nMaxDeviationShow says.
            maxDeviationShow = controlManager.getFunctionCtrl().getBoolean("nMaxDeviationShow");
            if (hasDeviationRange)//this product has Deviation range than need to show deviation range.
            {
                maxDeviationShow = true;
            }

            newLineFormat = controlManager.getFunctionCtrl().getBoolean("isNewLineFormatInSingleOrderMode");
            // Order matters: settle rows must exist before buildLayout sizes the tables, and the
            // listener is added last so no quote arrives before priceIndicator and the size fields
            // exist.
            initClientInfos();
            buildLayout();
            controlManager.getQSManager().addListener(this);
        } catch (Exception ex)
        {
            logger.log(Level.WARNING, "Err in PanelMarketOrderTick construstor", ex);
        }

    }


    /**
     * Creates an empty ClientOrderInfo for every client, then turns each outstanding order for
     * this market on the opposite side into a settle row for its client; rows keep the order of
     * the outstanding list.
     */
    private void initClientInfos()
    {
        clientInfos = new HashMap();

        // Walks the list from the end; the map does not depend on the order.
        int i = clientList.size();
        while (i-- > 0)
        {
            FXClient client = (FXClient) clientList.get(i);
            clientInfos.put(client.getClientCode(), new ClientOrderInfo());
        }


        // A null outstanding list leaves every client without settle rows.
        List openOrders = controlManager.getOutstandingOrderList();
        if (openOrders == null)
        {
            return;
        }

        for (int j = 0; j < openOrders.size(); j++)
        {
            FXOrder oItem = (FXOrder) openOrders.get(j);
            MarketSettleRow marketSettle = new MarketSettleRow(oItem, allowReduceSettle, resources);
            // Only orders of this market on the opposite side become settle rows.
            if (oItem.getMarketCode() == marketCode && oItem.getSide() != side)
            {
                ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(oItem.getClientCode());
                info.getSettleRows().add(marketSettle);
            }
        }
    }

    /**
     * Returns false for a client code that is not in the map or that has no settle rows.
     */
    private boolean hasSettleRows(String clientCode)
    {
        if (clientInfos.containsKey(clientCode) == false)
        {
            return false;
        }
        ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(clientCode);
        if (info.getSettleRows().isEmpty() == true)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns true as soon as one client has a settle row; each client's toString() is used as the
     * lookup key.
     */
    private boolean hasAnySettleRows()
    {
        int i = clientList.size();
        while (i-- > 0)
        {
            if (hasSettleRows(clientList.get(i).toString()) == true)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts table rows for sizing: each client adds its settle rows plus one spacer row, or 1
     * when it has none. For example, two clients with 3 and 0 settle rows give 4 + 1 = 5.
     */
    private int countSettleRows()
    {
        int ret = 0;
        int i = clientList.size();
        while (i-- > 0)
        {
            int count = 0;
            if (clientInfos.containsKey(clientList.get(i).toString()))
            {
                count = count + ((ClientOrderInfo) (clientInfos.get(clientList.get(i).toString()))).getSettleRows().size();
            }
            ret += ((count == 0) ? 1 : (count + 1));
        }
        return ret;
    }

    /**
     * Builds every section from top to bottom: product info and deviation, limit/stop choice, TAO,
     * OCO, the scroll area holding the open and settle tables, and the buttons; then it applies
     * the saved layout. In the absolute layout each section is placed under the previous one by
     * reading that section's bounds, so the order of these steps sets the positions.
     */
    private void buildLayout() throws Exception
    {
        generalPanel = new PanelGeneral(resources);
        limitStopPanel = new JPanel();
        addLimitStopCheck = new JCheckBox(resources.t("Add Limit Settle for New Open Order"));
        addLimitStopCheck.setVisible(controlManager.getFunctionCtrl().getBoolean("bAllowLimitSettle"));
        ocoContainer = new JPanel();
        JPanel topPanel = new JPanel();
        settleScroll = new JScrollPane();
        settleHolder = new JPanel();
        customReduceSettle = null;
        buttonPanel = new JPanel();
        submitButton = new IFXJButton(resources.t("Submit Order"));
        cancelButton = new IFXJButton(resources.t("Cancel"));

        int s;
        // In the absolute layout the setBounds calls below do all the sizing; the other layout
        // stacks sections vertically.
        if (newLineFormat)
        {
            this.setLayout(null);
        } else
        {
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        }

        // add price indicator
        priceIndicator = new PanelPriceIndicator(controlManager, currentPrice);

        // The first client's product parameters set minTrade, the multiple, minChange and decimals
        // for the whole ticket.
        FXClientProductParamEx initclientProductParam = controlManager.getProductParam(((FXClient) clientList.get(0)).getClientCode(), marketCode);
        String strMinTrade = "";
        String strTradeMultiple = "";
        // A failure here is logged; minTrade, minTradeMultiple and minTradeBySize then keep their
        // current values, and the text cells stay empty.
        try
        {
            minTrade = initclientProductParam.getFXRowSet().getBigDecimal("numMinTrade");
            minTradeMultiple = initclientProductParam.getFXRowSet().getBigDecimal("numMinTradeMultiple");
            minTradeBySize = initclientProductParam.getFXRowSet().getBoolean("bMinTradeBySize");
            if (minTradeShow)
            {
                // When sizes are whole lots, only the integer part is shown, so 1.50 shows as 1; a
                // missing value shows the N/A resource text.
                strMinTrade = (minTrade == null ? resources.t("N/A") : (minTradeBySize ? String.valueOf(minTrade.intValue()) : minTrade.toString()));
                strTradeMultiple = (minTradeMultiple == null ? resources.t("N/A") : (minTradeBySize ? String.valueOf(minTradeMultiple.intValue()) : minTradeMultiple.toString()));
            }
        } catch (Exception exp)
        {
            logger.log(Level.SEVERE, "Error to referesh client product param", exp);
        }


        maxDeviationCheck = new JCheckBox("");
        // Ticking the box enables the combo, and unticking disables it.
        maxDeviationCheck.addItemListener(new ItemListener()
                {

                    @Override
                    public final void itemStateChanged(ItemEvent e)
                {
                    chbMaxDeviation_itemStateChanged(e);
                }
                });

        maxDeviationLabel = new JLabel(resources.t("Maximum Deviation (pips)"));
        // Pattern with one zero per decimal place, e.g. decimal 3 gives "0.000".
        minChange = initclientProductParam.getMinChange();
        int decimal = initclientProductParam.getDecimal();
        String strPad = "";

        if (decimal > 0)
        {
            strPad = "0.";
        }
        for (int x = 0; x < decimal; x++)
        {
            strPad = strPad + "0";
        }

        DecimalFormat formatter = new DecimalFormat();
        formatter = null;
        formatter = new DecimalFormat(strPad);

        maxDeviationCombo = new JComboBox();
        maxDeviationCombo.setPreferredSize(new Dimension(80, 18));
        maxDeviationCombo.setEnabled(false);
        // The per-product "from-to" entry at the same index replaces 1 to 10, so "2-6" gives
        // multiples 2 through 6. The box is forced on and hidden, so a deviation is always sent.
        if (hasDeviationRange)
        {
            String[] arrFromTo = controlManager.getFunctionCtrl().getString("sDelayMaxDeviationFromTo").split(";");
            String[] fromto = arrFromTo[deviationIndex].split("-");
            deviationFrom = Integer.parseInt(fromto[0]);
            deviationTo = Integer.parseInt(fromto[1]);
            maxDeviationCheck.setSelected(true);
            maxDeviationCheck.setEnabled(false);
            maxDeviationCheck.setVisible(false);
            maxDeviationCombo.setEnabled(true);
        }

        // Each item is minChange × i scaled down by 10^decimal; with minChange 5, decimal 4 and i
        // = 2 the label is 0.0010. sendOpenOrders turns combo index k back into (deviationFrom +
        // k) × minChange, so the items must stay in this order.
        for (int i = deviationFrom; i <= deviationTo; i++)
        {
            maxDeviationCombo.addItem(formatter.format((minChange * i) * Math.pow(.1, decimal)));
        }


        // Without the switch or a product range, the whole deviation row is hidden.
        if (!maxDeviationShow)
        {
            maxDeviationCheck.setVisible(false);
            maxDeviationCombo.setVisible(false);
            maxDeviationLabel.setVisible(false);
        }
        if (hasDeviationRange)
        {
            maxDeviationCheck.setSelected(true);
            maxDeviationCheck.setEnabled(false);
            maxDeviationCheck.setVisible(false);
        }

        deviationPanel = new JPanel();
        deviationPanel.add(maxDeviationCheck);
        deviationPanel.add(maxDeviationLabel);
        deviationPanel.add(maxDeviationCombo);
        if (newLineFormat)
        {
            deviationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        }
        // The product name uses the user's own product parameters, not the first client's.
        String strProductName = Helper.getProductName(controlManager.getProductParam(controlManager.getUserCode(), marketCode), controlManager);

        // Label and value pairs for the info grid; the market price value is the live
        // priceIndicator component.
        Object titleInfos[][] =
                {
                {resources.t("Curr."),
                 controlManager.getFXCurrencyPair(marketCode)}, // 0
                {resources.t("Quote-Name"), strProductName},
                {resources.t("B/S"),
                 (side == 1 ? resources.t("Sell") : resources.t("Buy"))},
                {resources.t("Min. Lot"), strMinTrade},
                {resources.t("Trade Multiple"), strTradeMultiple},
                {resources.t("Market Price"), priceIndicator}};




        Object realTitle[][];

        // Curr., B/S and Market Price are always kept, plus the optional rows. With the name
        // shown, min trade shown and sizes not in whole lots, the count is 6 - 3 + 1 + 1 + 0 = 5,
        // and the loop below skips only Trade Multiple. The count must match the skips, or the
        // array has null rows or overflows.
        int NumOfGeneral = titleInfos.length - 3 + (productNameShow ? 1 : 0) + (minTradeShow ? 1 : 0) + ((minTradeShow && minTradeBySize) ? 1 : 0);
        int m = 0;
        realTitle = new Object[NumOfGeneral][2];
        for (int i = 0; i < titleInfos.length; i++)
        {
            // Rows are matched by their label text, so the skip tests use the same resource calls
            // as the table.
            if (!productNameShow && titleInfos[i][0].equals(resources.t("Quote-Name")))
            {
                continue;
            }
            if (!minTradeShow && titleInfos[i][0].equals(resources.t("Min. Lot")))
            {
                continue;
            }
            if ((!minTradeShow || !minTradeBySize) && titleInfos[i][0].equals(resources.t("Trade Multiple")))
            {
                continue;
            }
            for (int j = 0; j < titleInfos[i].length; j++)
            {
                realTitle[m][j] = titleInfos[i][j];
            }
            m++;
        }

        //add client product info.
        if (newLineFormat)
        {
            generalPanel.init(realTitle, realTitle.length, cellWidth, rowHeight);
        } else
        {
            generalPanel.init(realTitle, new int[]
                        {
                        realTitle.length
                    });
        }


        JPanel paramPanel = new JPanel();
        // In the absolute layout the deviation row sits directly under the general grid, and both
        // take the full panel width.
        if (newLineFormat)
        {
            paramPanel.setLayout(null);
            paramPanel.setBounds(0, 0, panelWidth, generalPanel.getHeight() + deviationPanel.getHeight());
            deviationPanel.setBounds(0, generalPanel.getHeight(), panelWidth, deviationPanel.getHeight());

        } else
        {
            paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        }
        paramPanel.add(generalPanel);
        paramPanel.add(deviationPanel);

        this.add(paramPanel);





        //add limitstop checkbox
        if (orderTypeRadio == null)
        {
            orderTypeRadio = new PanelRadioButton(resources);
            ArrayList arrOrderType = controlManager.getLimitStopOrderType(marketCode);
            if (timeOrderEnabled)
            {
                arrOrderType.add(resources.t("TAO"));
            }
            if (newLineFormat)
            {
                orderTypeRadio.init(resources.t("Type") + ": ", arrOrderType,
                                    resources.t("Val_GTF_Or_Daily"), cellWidth, rowHeight);
            } else
            {
                orderTypeRadio.init(resources.t("Type") + ": ", arrOrderType,
                                    resources.t("Val_GTF_Or_Daily"));
            }
            // This runs before initLayout has read the preference, so defaultOrderType is still 0
            // here; initLayout selects again later.
            selectOrderType(orderTypeRadio);
            ArrayList ordertype = new ArrayList();
            for (int i = 0; i < arrOrderType.size(); i++)
            {
                ordertype.add(arrOrderType.get(i));
            }
            // The row width is the Type label width plus 30, plus the widest type label plus 32
            // for each type. With a Type label of 30, three types and a widest label of 40, that
            // is 60 + 72 × 3 = 276.
            int orderTypeMaxWidth = Helper.getComponentTextMaxWidth(ordertype) + 30;
            int orderTypeMaxHeight = Helper.getComponentTextMaxHeight(ordertype) + 3;
            ArrayList gtfString = new ArrayList();
            gtfString.add(resources.t("Type"));

            limitStopWidth = Helper.getComponentTextMaxWidth(gtfString) + 30 + (orderTypeMaxWidth + 2) * ordertype.size();
            orderTypeRadio.setPreferredSize(new Dimension(limitStopWidth, orderTypeMaxHeight));
            addLimitStopCheck.setSelected(false);
            orderTypeRadio.setVisible(false);
        } else
        {
            // A radio from an earlier ticket means limit/stop was on there, so the box stays
            // ticked and the radio visible.
            addLimitStopCheck.setSelected(true);
            orderTypeRadio.setVisible(true);
        }
        // The listener is added after the initial setSelected, so that setup does not run
        // setLimitStopVisible before the panel is inside a dialog.
        addLimitStopCheck.addItemListener(new ItemListener()
                {

                    @Override
                    public final void itemStateChanged(ItemEvent e)
                {
                    chbAddLimitStop_itemStateChanged(e);
                }
                });
        // In the absolute layout the check box takes the first row and the type radio the second,
        // inside a two-row panel below the info grid.
        if (newLineFormat)
        {
            limitStopPanel.setLayout(null);
            limitStopPanel.setBounds(0, paramPanel.getHeight(), panelWidth, 2 * rowHeight);
            JPanel addLimitStop = new JPanel();
            addLimitStop.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            addLimitStop.setBounds(0, 0, panelWidth, rowHeight);
            addLimitStop.add(addLimitStopCheck);


            orderTypeRadio.setBounds(0, addLimitStop.getHeight(), panelWidth, rowHeight);
            limitStopPanel.add(addLimitStop);
            limitStopPanel.add(orderTypeRadio);
        } else
        {
            limitStopPanel.setLayout(new BoxLayout(limitStopPanel, BoxLayout.X_AXIS));
            limitStopPanel.add(addLimitStopCheck);
            limitStopPanel.add(Box.createRigidArea(new Dimension(10, 0)));
            limitStopPanel.add(orderTypeRadio);
            limitStopPanel.add(Box.createHorizontalGlue());
        }

        this.add(limitStopPanel);

        //add TAO Panel
        if (timeOrderEnabled)
        {

            // The TAO panel is built hidden and disabled; side 0 uses the bid and side 1 the ask,
            // and only the TAO type listener enables it.
            taoPanel = new PanelTAO(controlManager, resources);
            taoPanel.init();
            taoPanel.setMarketCode(marketCode);
            if (side == 0)
            {
                taoPanel.setBidOrAsk("USE_BID");
            } else if (side == 1)
            {
                taoPanel.setBidOrAsk("USE_ASK");
            }
            this.add(taoPanel);
            taoPanel.setVisible(false);
            taoPanel.setEnable(false);

        }

        // A new OCO panel starts empty and hidden; one passed in keeps the prices entered on the
        // earlier ticket and is shown.
        if (ocoPanel == null)
        {
            ocoPanel = new PanelOCO(resources);
            if (newLineFormat)
            {
                ocoPanel.init(controlManager, false, false,
                              22, 5, resources.t("Val_Enter_Limit_N_Stop_OCO"),
                              resources.t("Val_Invalid_Price"),
                              resources.t("Val_Price_Exceed_Max"),
                              resources.t("Val_Price_Greater_0"),
                              resources.t("Val_Invalid_Price_DL"),
                              resources.t("Val_Invalid_Stop_Price"),
                              resources.t("Val_Stop_Price_Exceed_Max"),
                              resources.t("Val_Stop_Price_Greater_0"),
                              resources.t("Val_Invalid_Stop_Price_DL"), true, cellWidth);
            } else
            {
                ocoPanel.init(controlManager, false, false,
                              22, 5, resources.t("Val_Enter_Limit_N_Stop_OCO"),
                              resources.t("Val_Invalid_Price"),
                              resources.t("Val_Price_Exceed_Max"),
                              resources.t("Val_Price_Greater_0"),
                              resources.t("Val_Invalid_Price_DL"),
                              resources.t("Val_Invalid_Stop_Price"),
                              resources.t("Val_Stop_Price_Exceed_Max"),
                              resources.t("Val_Stop_Price_Greater_0"),
                              resources.t("Val_Invalid_Stop_Price_DL"));
            }
            ocoPanel.setPrices("", null, null, null);
            ocoPanel.setVisible(false);
        } else
        {
            ocoPanel.setVisible(true);
        }
        // The container stays visible and only the OCO panel inside it hides; in the absolute
        // layout setLimitStopVisible resizes the container.
        ocoContainer.setVisible(true);
        if (newLineFormat)
        {
            ocoContainer.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            ocoContainer.setBounds(0, paramPanel.getHeight() + limitStopPanel.getHeight(), panelWidth, ocoContainer.getHeight());
        } else
        {

            ocoContainer.setLayout(new BoxLayout(ocoContainer, BoxLayout.X_AXIS));
            // The rigid area keeps a 25-pixel-high strip even while the OCO panel is hidden.
            ocoContainer.add(Box.createRigidArea(new Dimension(2, 25)));

        }
        ocoContainer.add(ocoPanel);
        this.add(ocoContainer);

        openTitle = resources.t("Market Open") + " " + (side == 1 ? resources.t("Sell") : resources.t("Buy"));
        settleTitle = resources.t("Market Settle") + " " + (side == 1 ? resources.t("Sell") : resources.t("Buy"));

        this.add(settleScroll);
        settleScroll.setBorder(null);
        settleScroll.getViewport().add(settleHolder, null);

        // This must run before buildClientPanel, because it adds each client's settle row heights
        // to totalHeight, which the client table uses for spacer heights and for choosing the
        // compact layout.
        initMarketSettlePanel();

        buildClientPanel();

        // The mode radio and batch field are always built, because initLayout and the mode
        // handlers read them even when no PAMM mode is active.
        modePanel = new JPanel(new BorderLayout());
        modeRadio = new PanelRadioButton(resources);
        ArrayList rows = new ArrayList();
        rows.add(resources.t("PAMM"));
        rows.add(resources.t("Normal"));
        modeRadio.init(resources.t("Mode") + ": ", rows,
                       resources.t("Please Select Mode") + ".");

        ArrayList batchRows = new ArrayList();
        batchLabel = new JLabel(resources.t("Batch Size"));
        batchField = new JTextField();

        // Each key press hands Helper a DocumentAction that allows allowedLogSize characters of
        // type INT; its insert, replace and remove methods re-run recalcPammSizes. Errors from
        // that call are ignored.
        final int allowedLogSize = controlManager.getFunctionCtrl().getInt("allowedLogSize");
        batchField.addKeyListener(
                new KeyListener()
        {

            @Override
            public final void keyPressed(KeyEvent event)
            {
                try
                {
                    Helper.textFieldKeyPressedSizeRetristion(event, new DocumentAction(allowedLogSize, "INT"));
                } catch (Throwable ex)
                {
                }
            }

            @Override
            public final void keyReleased(KeyEvent arg0)
            {
            }

            @Override
            public final void keyTyped(KeyEvent arg0)
            {
            }
        });
        batchField.setPreferredSize(new Dimension(34, 12));
        ArrayList column = new ArrayList();
        column.add(batchLabel);
        column.add(batchField);
        batchRows.add(column);
        // One row holding the batch label and field; the mode handlers show or hide it.
        batchPanel = new PanelByComponent(null, batchRows, new int[]
                    {
                    20, 20, 20
                }, new int[]
                    {
                    5, 5, 5
                }, new Insets[]
                    {
                    new Insets(2, 2, 0, 0), new Insets(2, 2, 0, 0), new Insets(2, 2, 0, 0)
                }, false, resources);

        if (controlManager.getMmMode() > 0)
        {

            JPanel panelMode = new JPanel();
            panelMode.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            panelMode.add(modeRadio);
            panelMode.add(batchPanel);

            modePanel.add(panelMode, BorderLayout.NORTH);

        }
        modePanel.add(clientPanel, BorderLayout.SOUTH);
        modeRadio.getRadioButton(resources.t("PAMM")).addActionListener(
                new java.awt.event.ActionListener()
        {

            @Override
            public final void actionPerformed(java.awt.event.ActionEvent e)
            {
                onPammSelected(e);
            }
        });
        modeRadio.getRadioButton(resources.t("Normal")).addActionListener(
                new java.awt.event.ActionListener()
        {

            @Override
            public final void actionPerformed(java.awt.event.ActionEvent e)
            {
                applyNormalMode(e);
            }
        });

        // With PAMM available, the PAMM button is preselected; otherwise the allocation field is
        // hidden, as a row in the single-account absolute layout and as a column elsewhere.
        if (controlManager.getMmMode() > 0)
        {
            modeRadio.setSelected("PAMM", true);
        } else
        {
            if (newLineFormat && !controlManager.isAgent())
            {
                clientPanel.setRowVisible(5, false);
            } else
            {
                clientPanel.setColumnVisisble(5, false);
            }
        }

        // The open section gets its caption in every case except the single-account absolute
        // layout with nothing to settle.
        if (!newLineFormat || controlManager.isAgent() || hasAnySettleRows())
        {
            modePanel.setBorder(BorderFactory.createTitledBorder(openTitle));
        }
        // The single-account absolute layout stacks the open and settle sections vertically; other
        // layouts place them side by side.
        if (newLineFormat && !controlManager.isAgent())
        {
            settleHolder.setLayout(new BoxLayout(settleHolder, BoxLayout.Y_AXIS));
        } else
        {
            settleHolder.setLayout(new BoxLayout(settleHolder, BoxLayout.X_AXIS));
        }
        settleHolder.add(modePanel);
        settleHolder.add(Box.createHorizontalGlue());




        s = 0;
        int settleNum = countSettleRows();
        int basePrice = 0;
        // The settle section is added only when some client has a settle row.
        if (hasAnySettleRows() == true)
        {
            settleHolder.add(Box.createRigidArea(new Dimension(10, 0)));

            JPanel settleTab = new JPanel(new BorderLayout());
            settleTab.setBorder(BorderFactory.createTitledBorder(settleTitle));

            //for Open Price Compose
            if ((controlManager.getMmMode() > 0) && controlManager.isAgent() && !controlManager.isCS())
            {
                openPriceLabel = new JLabel(resources.t("Open Price Selection For Settle"));
                openPriceCombo = new CheckCombo();
                refreshOpenPriceCombo();
                openPricePanel = new JPanel();
                openPricePanel.setLayout(new BoxLayout(openPricePanel, BoxLayout.X_AXIS));
                openPricePanel.add(Box.createHorizontalGlue(), null);
                openPricePanel.add(openPriceLabel, null);
                openPricePanel.add(Box.createHorizontalStrut(5), null);
                openPricePanel.add(openPriceCombo.combo, null);
                openPricePanel.add(Box.createHorizontalGlue(), null);
                settleTab.add(openPricePanel, "North");
            }
            settleTab.add(settlePanel, BorderLayout.SOUTH);
            settleHolder.add(settleTab);
            if (newLineFormat)
            {
                Dimension dimClientPanel = new Dimension();
                Dimension dimSettle = new Dimension();
                // For agents the area is twice the panel width, and its height is three rows plus
                // every client's totalHeight, capped at half of maxPanelHeight; for example, 75 +
                // 400 becomes 250.
                if (controlManager.isAgent())
                {
                    settleWidth = 2 * panelWidth;
                    settleHeight = 3 * rowHeight;
                    for (int i = 0; i < clientList.size(); i++)
                    {
                        FXClient client = (FXClient) clientList.get(i);
                        ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
                        settleHeight += info.getTotalHeight();
                    }
                    if (settleHeight > maxPanelHeight / 2)
                    {
                        settleHeight = maxPanelHeight / 2;
                    }

                } else
                {

                    // For a single account, both tables are one cell wider than the largest settle
                    // order count and at most seven rows high, and the scroll area adds three more
                    // rows.
                    int maxSettleCount = settlePanel.maxSettleOrderCount() + 1;
                    int clientRows = clientPanel.rowCount();
                    int panelHeight = (clientRows > 7) ? rowHeight * 7 : rowHeight * clientRows;
                    dimClientPanel.setSize(maxSettleCount * cellWidth, panelHeight);
                    int settleRows = settlePanel.rowCount();
                    panelHeight = (settleRows > 7) ? rowHeight * 7 : rowHeight * settleRows;
                    dimSettle.setSize(maxSettleCount * cellWidth, panelHeight);
                    settleWidth = panelWidth + rowHeight;
                    settleHeight = dimClientPanel.height + dimSettle.height + 3 * rowHeight;
                    clientPanel.setPreferredSize(dimClientPanel);
                    settlePanel.setPreferredSize(dimSettle);
                }
                settleScroll.setBounds(0, ocoContainer.getY() + ocoContainer.getHeight(), settleWidth, settleHeight);

            } else
            {
                // In the box layout the height is 68 pixels plus 28 per counted row, for at most
                // seven rows; settleNum 10 gives 68 + 196 = 264.
                settleScroll.setPreferredSize(new Dimension(960, 40 * 1 + 28 + ((settleNum > 7) ? 7 : settleNum) * 28));
            }

        } else
        {
            if (newLineFormat)
            {
                Dimension dimClientPanel = new Dimension();
                if (controlManager.isAgent())
                {
                    // An agent with no settle rows gets componentListSize() + 1 rows, capped at
                    // two fifths of maxPanelHeight, which is 200 with the default 500.
                    int clientRow = clientPanel.componentListSize();
                    settleWidth = panelWidth + cellWidth / 5;
                    settleHeight = (clientRow + 1) * rowHeight;
                    if (settleHeight > 2 * maxPanelHeight / 5)
                    {
                        settleHeight = 2 * maxPanelHeight / 5;
                    }
                } else
                {
                    int clientRows = clientPanel.rowCount();
                    int panelHeight = (clientRows > 7) ? rowHeight * 7 : rowHeight * clientRows;
                    dimClientPanel.setSize(panelWidth, panelHeight);
                    settleWidth = panelWidth;
                    settleHeight = dimClientPanel.height + rowHeight;
                    clientPanel.setPreferredSize(dimClientPanel);
                }
                settleScroll.setBounds(0, ocoContainer.getY() + ocoContainer.getHeight(), settleWidth, settleHeight);
            } else
            {
                // Uses the same height rule as the settle case but a narrower width, since only
                // the open section is shown.
                settleScroll.setPreferredSize(new Dimension(500,
                                              40 * 1 + 28 + ((settleNum > 7) ? 7 : settleNum) * 28));
            }
        }


        // The glue pushes the Submit and Cancel buttons to the right edge.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        this.add(buttonPanel);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonPanel.add(submitButton);

        submitButton.addActionListener(new java.awt.event.ActionListener()
                {

                    @Override
                    public final void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        submitOrders(e);
                    }
                });
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonPanel.add(cancelButton);
        cancelButton.addActionListener(new java.awt.event.ActionListener()
                {

                    @Override
                    public final void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        cancelOrders(e);
                    }
                });
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));

        // Each lookup is wrapped on its own, so a failure for one type name does not stop the
        // others from being wired. GTF, Daily, GTC and MOC turn the TAO panel off and re-enable
        // the OCO panel with this side's price; TAO does the reverse and loads its default price
        // and time.
        if (timeOrderEnabled)
        {
            try
            {
                orderTypeRadio.getRadioButton(resources.t("GTF")).addActionListener(
                        new java.awt.event.ActionListener()
                {

                    @Override
                    public final void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        taoPanel.setEnable(false);
                        ocoPanel.setEnabled(true);
                        ocoPanel.setBidOrAsk(side == 0 ? "USE_BID" : "USE_ASK");
                    }
                });
            } catch (Exception ex)
            {
            }
            try
            {
                orderTypeRadio.getRadioButton(resources.t("Daily")).addActionListener(
                        new java.awt.event.ActionListener()
                {

                    @Override
                    public final void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        taoPanel.setEnable(false);
                        ocoPanel.setEnabled(true);
                        ocoPanel.setBidOrAsk(side == 0 ? "USE_BID" : "USE_ASK");
                    }
                });
            } catch (Exception ex)
            {
            }
            try
            {
                orderTypeRadio.getRadioButton(resources.t("GTC")).addActionListener(
                        new java.awt.event.ActionListener()
                {

                    @Override
                    public final void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        taoPanel.setEnable(false);
                        ocoPanel.setEnabled(true);
                        ocoPanel.setBidOrAsk(side == 0 ? "USE_BID" : "USE_ASK");
                    }
                });
            } catch (Exception ex)
            {
            }
            try
            {
                orderTypeRadio.getRadioButton(resources.t("MOC")).addActionListener(
                        new java.awt.event.ActionListener()
                {

                    @Override
                    public final void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        taoPanel.setEnable(false);
                        ocoPanel.setEnabled(true);
                        ocoPanel.setBidOrAsk(side == 0 ? "USE_BID" : "USE_ASK");
                    }
                });
            } catch (Exception ex)
            {
            }
            try
            {
                orderTypeRadio.getRadioButton(resources.t("TAO")).addActionListener(
                        new java.awt.event.ActionListener()
                {

                    @Override
                    public final void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        taoPanel.setEnable(true, false, false);
                        taoPanel.updateDefaultPrice();
                        taoPanel.updateDefaultTime();
                        ocoPanel.setEnabled(false);
                    }
                });
            } catch (Exception ex)
            {
            }
        }



        // In the absolute layout the buttons go under the settle area, and the panel's preferred,
        // minimum and maximum sizes are all fixed to the settle width and a height reaching two
        // rows below the buttons.
        if (newLineFormat)
        {
            int panelY = ocoContainer.getY() + ocoContainer.getHeight() + settleHeight;
            buttonPanel.setBounds(0, panelY, settleWidth, rowHeight);
            int mainHeight = buttonPanel.getY() + buttonPanel.getHeight() + 2 * rowHeight;
            Dimension panelSize = new Dimension(settleWidth, mainHeight);
            this.setPreferredSize(panelSize);
            this.setMinimumSize(panelSize);
            this.setMaximumSize(panelSize);

        }

        // Runs last because it fills the size fields and mode radio created above, and its mode
        // handlers use batchField, batchPanel and clientPanel.
        initLayout(controlManager.getApplet().getUserConfigHandler(), "PAMM Mode");

    }

    /**
     * Switches to PAMM sizing: it restores the saved batch text, clears every size, and shows each
     * client's coefficient when that client's PAMM record names the same client and both status
     * flags are true. Those coefficients are summed into pammCoeffSum before recalcPammSizes
     * divides the batch. The allocation fields become read-only, and the allocation column, batch
     * panel and open price selector are shown.
     */
    private void onPammSelected(ActionEvent e)
    {
        // Nothing changes when no PAMM mode exists, even if the PAMM button is selected.
        if (controlManager.getMmMode() <= 0)
        {
            return;
        }
        batchField.setText(batchSizeText);
        HashMap mmModeMap = controlManager.getMmModeMap();
        LotSpinField sizeField;
        JTextField pammField = null;
        // Reset before summing, so a repeated selection does not add the coefficients twice.
        pammCoeffSum = 0;

        for (int i = 0; i < clientList.size(); i++)
        {
            FXClient client = (FXClient) clientList.get(i);
            ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());

            sizeField = info.getSizeField();
            pammField = info.getPammField();
            sizeField.setValue("");
            FXPAMM pamm = (FXPAMM) mmModeMap.get(client.getClientCode());
            if (pamm.getSClientCode().equals(client.getClientCode()) && pamm.getBStatus() && pamm.getBClientActive())
            {
                int coeff = pamm.getNCoeff();
                pammCoeffSum += coeff;
                pammField.setText(String.valueOf(coeff));
            }

            pammField.setEditable(false);
        }
        recalcPammSizes();
        if (newLineFormat && !controlManager.isAgent())
        {
            clientPanel.setRowVisible(5, true);
        } else
        {
            clientPanel.setColumnVisisble(5, true);
        }
        batchField.setEditable(true);
        batchPanel.setVisible(true);
        if (openPricePanel != null)
        {
            openPricePanel.setVisible(true);
        }
        this.validate();
        this.repaint();
    }

    /**
     * Select All handler: sets every settle field to its order's full outstanding size, skipping
     * rows without a field and clients without an entry.
     */
    private void fillOutstandingSizes(ActionEvent e)
    {
        int i = clientList.size();
        while (i-- > 0)
        {
            FXClient client = (FXClient) clientList.get(i);
            ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
            if (info == null)
            {
                continue;
            }

            ArrayList settleRows = info.getSettleRows();
            int j = settleRows.size();
            while (j-- > 0)
            {
                MarketSettleRow row = (MarketSettleRow) settleRows.get(j);
                if (row.getSpinFieldLotSize() != null)
                {
                    row.getSpinFieldLotSize().setValue(row.getOutstandingSize().doubleValue());
                }
            }
        }
    }

    /**
     * Switches to per-client sizing: each size goes back to the default, or to empty in restore
     * mode, and the absolute layout refreshes the contract values. The batch panel, open price
     * selector and allocation column are hidden.
     */
    private void applyNormalMode(ActionEvent e)
    {
        for (int i = 0; i < clientList.size(); i++)
        {
            FXClient client = (FXClient) clientList.get(i);
            ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
            LotSpinField sizeField = info.getSizeField();
            sizeField.setValue(restoreMode ? "" : defaultOrderSize);
            if (newLineFormat)
            {
                updateContractValue(info, client.getClientCode(), marketCode);
            }
            sizeField.setEnabled(true);
        }
        batchField.setEditable(false);
        batchPanel.setVisible(false);
        if (openPricePanel != null)
        {
            openPricePanel.setVisible(false);
        }
        if (newLineFormat && !controlManager.isAgent())
        {
            clientPanel.setRowVisible(5, false);
        } else
        {
            clientPanel.setColumnVisisble(5, false);
        }

        this.validate();
        this.repaint();
    }

    /**
     * Builds the settle table. For each client it adds one row per settle order, then a hedge row
     * when hedging is allowed and the client's hedge size is above zero, then a blank spacer row,
     * which the single-account absolute layout leaves out. Each row's seven components line up
     * with the seven headers.
     */
    public void initMarketSettlePanel()
    {
        String SettleColumnHeader[] =
                {
                resources.t("Execute Date"),
                resources.t("Order No."), resources.t("Open Price"), resources.t("Outstanding Size"),
                resources.t("Settle Size"),
                resources.t("Cancel Limit Settle"), ""
        };

        // comp holds the rows. clientCodes and hedgeRows get an entry only for settle and hedge
        // rows, and they are passed only in the layout that leaves spacers out, where they line up
        // with those rows.
        ArrayList comp = new ArrayList();
        ArrayList clientCodes = new ArrayList();
        ArrayList hedgeRows = new ArrayList();
        ArrayList priceCompositions = new ArrayList();
        SettledOrders settledOrders;
        for (int i = 0; i < clientList.size(); i++)
        {
            Object row[][] = null;
            FXClient client = (FXClient) clientList.get(i);
            ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
            ArrayList settleRows = info.getSettleRows();
            if (settleRows != null)
            {
                int rows = settleRows.size();
                for (int j = 0; j < rows; j++)
                {
                    MarketSettleRow row2 = (MarketSettleRow) settleRows.get(j);
                    settledOrders = new SettledOrders();
                    // Each settle row also yields a SettledOrders record that links its open price
                    // to its settle field for the open price selector.
                    ArrayList rowCom = prepareSettleRow(info, row2, settledOrders);
                    priceCompositions.add(settledOrders);
                    comp.add(rowCom);
                    clientCodes.add(client.getClientCode());
                    hedgeRows.add(Boolean.valueOf(false));
                }
                if (controlManager.isHedgeAllow()
                    && FXCalcManager.getHedgeSize(client.getClientCode(), marketCode, controlManager.getOutstandingOrderList()).compareTo(BigDecimal.ZERO) > 0)
                {
                    comp.add(prepareHedgeRow(client.getClientCode()));
                    clientCodes.add(client.getClientCode());
                    hedgeRows.add(Boolean.valueOf(true));
                }
            }
            ArrayList empty = new ArrayList();
            int c = SettleColumnHeader.length;
            while (c-- > 0)
            {
                empty.add(Box.createRigidArea(new Dimension(1, 20)));
            }
            // Every client gets 25 pixels for its spacer row, even in the layout where the spacer
            // is not added.
            info.addHeight(25); // at least 1 row
            if (newLineFormat && !controlManager.isAgent())
            {
                continue;
            }
            comp.add(empty);
        }
        // Batch settle adds a Select All row. The loop counts col down from 6, so col 2 is the
        // fifth item and lands under Settle Size; the last client's height grows by 25 for this
        // row.
        if (controlManager.getFunctionCtrl().getBoolean("isBatchSettleMarketOrder"))
        {
            IFXJButton selectAllButton = new IFXJButton(resources.t("Select All"));
            selectAllButton.addActionListener(
                    new java.awt.event.ActionListener()
            {

                @Override
                public final void actionPerformed(java.awt.event.ActionEvent e)
                {
                    fillOutstandingSizes(e);
                }
            });
            ArrayList settleRow = new ArrayList();
            int col = SettleColumnHeader.length;
            while (col-- > 0)
            {
                if (col != 2)
                {
                    settleRow.add(Box.createRigidArea(new Dimension(30, 20)));
                } else
                {
                    settleRow.add(selectAllButton);
                }
            }
            ClientOrderInfo lastInfo =
                    (ClientOrderInfo) clientInfos.get(((FXClient) clientList.get(clientList.size() - 1)).getClientCode());
            lastInfo.addHeight(25);
            comp.add(settleRow);
        }

        // The single-account absolute layout uses the cell-based table with the client and hedge
        // lists; other layouts use the spaced table.
        if (newLineFormat && !controlManager.isAgent())
        {
            settlePanel = new PanelByComponent(SettleColumnHeader, comp, clientCodes,
                                               hedgeRows, false, resources, 2, 2, 2, cellWidth, rowHeight, priceCompositions);
        } else
        {
            settlePanel = new PanelByComponent(SettleColumnHeader, comp,
                                               10, 5, new Insets(0, 2, 0, 2), true, resources, priceCompositions);
        }
        // The settle table exists only from here on, so the inter-bank column is hidden here.
        if (controlManager.getApplet().isInterBankFX())
        {
            settlePanel.setColumnVisisble(6, false);
        }
    }

    /**
     * Returns the seven cells of one settle row: execute date, order number, open price,
     * outstanding size, settle size field, limit-settle controls and a spacer. It also fills
     * settledOrders, binds the row's cancel-limit-settle handler to the settle field, and adds the
     * row's pixel height to the client's totalHeight.
     */
    private ArrayList prepareSettleRow(ClientOrderInfo info, MarketSettleRow settleRow, SettledOrders settledOrders)
    {
        ArrayList settleRowCom = new ArrayList();
        int maxSettle = 1;

        try
        {
            FXCurrencyPair fxCurrencyPair = controlManager.getFXCurrencyPair(settleRow.getOrder().getMarketCode());
            settleRowCom.add(new JLabel(Helper.getServerFormatDateSTZ(settleRow.getOrder().getOutstandingTrade())));
            settleRowCom.add(new JLabel(String.valueOf(settleRow.getOrderNo())));
            settleRowCom.add(new JLabel(Helper.formatDecimal(settleRow.getOrder().getPrice(), fxCurrencyPair).toString()));
            settleRowCom.add(new JLabel(String.valueOf(settleRow.getOrder().getOutstandingSize())));
            LotSpinField spinFieldLotSize = new LotSpinField(1D, 2, settleRow.getOrder().getOutstandingSize().doubleValue(),
                                                             minTrade.doubleValue(), "0");
            spinFieldLotSize.setConfig(controlManager, settleRow.getOrder().getClientCode(), settleRow.getOrder().getMarketCode(), null, BigDecimal.ZERO);
            // Settle fields start at the full outstanding size only with fullSettleDefault;
            // otherwise they start at zero, so nothing is settled unless the user enters a size.
            if (fullSettleDefault)
            {
                spinFieldLotSize.setValue(settleRow.getOrder().getOutstandingSize().doubleValue());
            } else
            {
                spinFieldLotSize.setValue(BigDecimal.ZERO.doubleValue());
            }
            settleRowCom.add(spinFieldLotSize); //settle size

            settledOrders.priceKey = Helper.formatDecimal(settleRow.getOrder().getPrice(), fxCurrencyPair);
            settledOrders.outstandingSize = settleRow.getOrder().getOutstandingSize();
            settledOrders.sizeField = spinFieldLotSize;
            settleRow.initClsHandler(spinFieldLotSize, controlManager);

            // The row holds 1 or 2 rows of controls, and 2 makes the trailing spacer 55 pixels
            // instead of 20. This local shadows the rowHeight field.
            int rowHeight = 1; //cancel limit settle
            JPanel leftComp = new JPanel();
            if (newLineFormat && !controlManager.isAgent())
            {
                leftComp.setLayout(new GridLayout2(0, 1, 0, 0));
            } else
            {
                leftComp.setLayout(new GridLayout2(0, 2, 0, 0));
            }
            // When the limit-settle size left is below the outstanding size, the row offers
            // cancel-limit-settle, preselected, and, if allowed, auto or custom reduce; otherwise
            // it shows N/A.
            if (controlManager
                .getLimitSettleSizeLeft(settleRow.getOrder())
                .compareTo(settleRow.getOrder().getOutstandingSize()) < 0)
            { // LS size < outstanding size
                CancelLimitSettleHandler clsHandler = settleRow.getCancelLimitSettleHandler();
                JCheckBox chbCancelLimitSettle = clsHandler.getCancelLimitSettleCheckBox();
                chbCancelLimitSettle.setSelected(true);
                // The check box is laid out only in the box layout for non-agents, but it is still
                // selected here and read later in sendCombineSettleOrders and
                // showCustomReduceDialog.
                if (!newLineFormat && !controlManager.isAgent())
                {
                    leftComp.add(chbCancelLimitSettle);
                    leftComp.add(new JLabel("  "));
                }

                if (allowReduceSettle)
                {
                    JRadioButton rdoAutoReduce = clsHandler.getAutoReduceLimitSettleRadioButton();
                    JRadioButton rdoRequestReduce = clsHandler.getCustomReduceLimitSettleRadioButton();
                    if (newLineFormat && !controlManager.isAgent())
                    {
                        leftComp.add(rdoAutoReduce);
                        leftComp.add(rdoRequestReduce);
                    } else
                    {
                        leftComp.add(rdoAutoReduce);
                        leftComp.add(new JLabel("  "));
                        leftComp.add(rdoRequestReduce);
                        leftComp.add(new JLabel("  "));
                    }
                    // The reduce buttons need two rows, so 60 pixels are added instead of 25.
                    rowHeight = 2;
                    info.addHeight(60);
                } else
                {
                    rowHeight = 1;
                    info.addHeight(25);
                }

            } else
            { // LS size >= outstanding size
                if (newLineFormat && !controlManager.isAgent())
                {
                    leftComp.add(new JLabel(resources.t("N/A")));
                    leftComp.add(new JLabel(" "));
                } else
                {
                    leftComp.add(new JLabel("  " + resources.t("N/A")));
                }
                rowHeight = 1;
                info.addHeight(25);
            }

            settleRowCom.add(leftComp);
            settleRowCom.add(Box.createRigidArea(new Dimension(1, rowHeight == 2 ? 55 : 20)));
        } catch (Exception ex)
        {
            // A failing row is logged and returned with whatever cells were already added, so it
            // can be shorter than seven.
            logger.log(Level.WARNING, "Err in prepareSettleRow", ex);
        }

        return settleRowCom;
    }

    /**
     * Builds the hedge row for one client and stores its button and maximum settle size, which
     * FXCalcManager computes from the sum of the client's outstanding settle sizes. When 0 < max <
     * outstanding the row shows the button and both figures; when max is 0 it shows the button and
     * an error note; when max ≥ outstanding the row is empty. With outstanding 10 and max 6, both
     * numbers appear, and submitOrders later rejects settle totals above 6.
     */
    private ArrayList prepareHedgeRow(String clientCode)
    {
        ArrayList hedgeOpenRow = new ArrayList();

        BigDecimal maxHedgeSize = BigDecimal.ZERO;
        ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(clientCode);
        ArrayList settleRows = info.getSettleRows();
        BigDecimal outstandingSize = BigDecimal.ZERO;
        int c = settleRows.size();
        while (c-- > 0)
        {
            MarketSettleRow row = (MarketSettleRow) settleRows.get(c);
            outstandingSize = outstandingSize.add(row.getOrder().getOutstandingSize());
        }
        maxHedgeSize = FXCalcManager.getMarketOrderSettleTotalMaxSize(controlManager, clientCode, side, marketCode, outstandingSize);

        IFXJButton btnHedge = new IFXJButton(resources.t("Hedge Settle"));
        btnHedge.setMargin(PanelConst.buttonInsets);
        btnHedge.setPreferredSize(new Dimension(50, 15));
        btnHedge.addActionListener(new java.awt.event.ActionListener()
                {

                    @Override
                    public final void actionPerformed(java.awt.event.ActionEvent e)
                {
                    btnHedge_actionPerformed(e);
                }
                });

        info.setHedgeButton(btnHedge);
        // Replaces the -1 default; submitOrders enforces it only when it is above zero.
        info.setMaxSettle(maxHedgeSize);


        if (maxHedgeSize.compareTo(BigDecimal.ZERO) > 0 && maxHedgeSize.compareTo(outstandingSize) < 0)
        {
            hedgeOpenRow.add(Box.createRigidArea(new Dimension(0, 20)));
            hedgeOpenRow.add(btnHedge);
            hedgeOpenRow.add(resources.t("Maximum Settle Size", String.valueOf(maxHedgeSize), String.valueOf(outstandingSize)));
            info.addHeight(25);
        } else if (maxHedgeSize.compareTo(BigDecimal.ZERO) == 0)
        {
            hedgeOpenRow.add(Box.createRigidArea(new Dimension(1, 20)));
            hedgeOpenRow.add(btnHedge);
            hedgeOpenRow.add(" " + resources.t("Err_Insuff_EM_Hedge_Settle"));
            info.addHeight(25);
        }
        return hedgeOpenRow;
    }

    /**
     * Builds one open row per client: code in bold, name, size field, contract value, margin, PAMM
     * allocation, and a spacer whose height is the client's totalHeight minus 5, so each open row
     * lines up with that client's settle rows. Any client with more than 25 pixels of settle
     * content turns compact mode off.
     */
    private void buildClientPanel()
    {
        String columnNames[] =
                {
                resources.t("Account"),
                resources.t("Account Name"), resources.t("Size"), resources.t("Contract Size"),
                resources.t("Margin Requirement"), resources.t("Allocation"), " "
        };

        ArrayList rows = new ArrayList();

        boolean compactMode = true;

        final int allowedLogSize = controlManager.getFunctionCtrl().getInt("allowedLogSize");

        for (int i = 0; i < clientList.size(); i++)
        {

            FXClientEx clientEx = (FXClientEx) clientList.get(i);
            String clientCode = clientEx.getClientCode();
            final ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(clientEx.getClientCode());
            if (info == null)
            {
                continue;
            }
            String clientName = "";

            FXRowSet clientRow = clientEx.getFXRowSet();

            try
            {
                clientName = clientRow.getString("sFirstName").concat(" ").concat(clientRow.getString("sLastName"));
            } catch (Throwable ex)
            {
                logger.log(Level.WARNING, "Err in cbbClientSelection_actionPerformed - get client name", ex);
            }

            JLabel clientNameLabel = new JLabel(clientName);

            JLabel clientCodeLabel = new JLabel(clientEx.getClientCode());
            clientCodeLabel.setFont(clientCodeLabel.getFont().deriveFont(Font.BOLD));
            // Sums 9 × UtilWorker.power(10, j) for each j below allowedLogSize; the result is the
            // size field's upper bound.
            int max = 0;
            for (int j = 0; j < allowedLogSize; j++)
            {
                max += 9 * UtilWorker.power(10, j);
            }
            // Recomputes the margin each time the size field is edited.
            LotSpinField sizeField = new MarginUpdateSpinField(this, minTradeMultiple.doubleValue(), 2, max,
                    minTrade.doubleValue(),
                    String.valueOf(minTrade), clientCode, null, info, clientCode);
            info.setSizeField(sizeField);
            JTextField pammField = new JTextField();
            pammField.addKeyListener(
                    new KeyListener()
            {

                @Override
                public final void keyPressed(KeyEvent event)
                {
                    try
                    {
                        Helper.textFieldKeyPressedSizeRetristion(event, new DocumentSizeFilter(allowedLogSize, "INT"));
                    } catch (Throwable ex)
                    {
                    }
                }

                @Override
                public final void keyReleased(KeyEvent arg0)
                {
                }

                @Override
                public final void keyTyped(KeyEvent arg0)
                {
                }
            });
            pammField.setPreferredSize(new Dimension(20, 18));
            info.setPammField(pammField);
            JTextField contractField = new JTextField();
            contractField.setPreferredSize(new Dimension(20, 18));
            FXClientProductParamEx clientProductParam = controlManager.getProductParam(clientEx.getClientCode(), marketCode);
            // The absolute layout shows "x contract size = value", starting at 0, and
            // updateContractValue rewrites it; other layouts show the contract size alone, or
            // nothing when there are no parameters.
            if (newLineFormat)
            {
                contractField.setText("x " + String.valueOf(clientProductParam.getContractSize())
                                      + " = " + "0");
                contractField.setPreferredSize(new Dimension(110, 18));
            } else
            {
                contractField.setText(clientProductParam == null ? "" : String.valueOf(clientProductParam.getContractSize()));
            }

            // Contract and margin are read-only outputs when shown and invisible otherwise.
            if (contractSizeShow)
            {
                contractField.setEditable(false);
            } else
            {
                contractField.setVisible(false);
            }
            info.setContractField(contractField);
            JTextField marginField = new JTextField();
            marginField.setPreferredSize(new Dimension(20, 18));
            if (marginShow)
            {
                marginField.setEditable(false);
            } else
            {
                marginField.setVisible(false);
            }
            info.setMarginField(marginField);

            // Prefills sizes carried over from an earlier ticket.
            if (initialSizes != null && initialSizes.containsKey(clientEx.getClientCode()))
            {
                sizeField.setValue(initialSizes.get(clientEx.getClientCode()).toString());
            }

            // A single client with settle content beyond the 25-pixel spacer makes the whole table
            // use the spaced layout.
            if (info.getTotalHeight() > 25)
            {
                compactMode = false;
            }

            ArrayList column1 = new ArrayList();
            column1.add(clientCodeLabel);
            column1.add(clientNameLabel);

            column1.add(sizeField);

            column1.add(contractField);
            column1.add(marginField);
            column1.add(pammField);
            // The spacer height follows the client's settle rows, so open and settle rows stay
            // level when shown side by side.
            column1.add(Box.createRigidArea(new Dimension(1, info.getTotalHeight() - 5)));
            rows.add(column1);
        }
        // There are three table shapes: cell-based for the single-account absolute layout, fixed
        // 20/5 grids with uniform insets in compact mode, and a spaced table otherwise.
        if (newLineFormat && !controlManager.isAgent())
        {
            clientPanel = new PanelByComponent(columnNames, rows,null, null , false, resources, 1, 2,2,cellWidth, rowHeight, null);


        } else if (compactMode)
        {
            clientPanel = new PanelByComponent(columnNames, rows, new int[]
                        {
                        20, 20, 20, 20, 20, 20, 20
                    }, new int[]
                        {
                        5, 5, 5, 5, 5, 5, 5
                    }, new Insets[]
                        {
                        new Insets(2, 2, 0, 0), new Insets(2, 2, 0, 0), new Insets(2, 2, 0, 0),
                        new Insets(2, 2, 0, 0), new Insets(2, 2, 0, 0), new Insets(2, 2, 0, 0), new Insets(2, 2, 0, 0)
                    }, false, resources);
        } else
        {
            clientPanel = new PanelByComponent(columnNames, rows, 20, 5, new Insets(0, 2, 0, 2), false, resources, null);
        }

        // Hides optional fields by their index in columnNames: 1 is the name, 3 the contract size
        // and 4 the margin; the single-account absolute layout uses rows for them.
        if (newLineFormat && !controlManager.isAgent())
        {
            if (!contractSizeShow)
            {
                clientPanel.setRowVisible(3, false);
            }
            if (!marginShow)
            {
                clientPanel.setRowVisible(4, false);
            }
            if (!clientNameShow)
            {
                clientPanel.setRowVisible(1, false);
            }
        } else
        {
            if (!contractSizeShow)
            {
                clientPanel.setColumnVisisble(3, false);
            }
            if (!marginShow)
            {
                clientPanel.setColumnVisisble(4, false);
            }
            if (!clientNameShow)
            {
                clientPanel.setColumnVisisble(1, false);
            }
        }
    }

    /**
     * Computes the margin for the current size through FXCalcManager and shows element 0 rounded
     * to the branch currency's calculation decimals. The text is set only when it changes, so a
     * quote tick leaves an unchanged field alone. Any failure, such as an empty size that new
     * BigDecimal cannot parse, blanks the field.
     */
    private void updateMargin(ClientOrderInfo info, String clientCode, int marketCode)
    {
        LotSpinField sizeField = info.getSizeField();
        JTextField marginField = info.getMarginField();
        FXClientProductParamEx productParam = controlManager.getProductParam(clientCode, marketCode);
        try
        {
            BigDecimal[] realMaintenanceMargin = FXCalcManager.getMarginByContractValue(marketCode,
                                                 new BigDecimal(sizeField.getValue()), side, null,
                                                 productParam, controlManager.getBranchSetting(),
                                                 controlManager.getBranchCurrency(),
                                                 controlManager.getQSManager().getStreamProductTradingList(),
                                                 false);
            String realMaintenanceMarginText = Helper.formatPrice(realMaintenanceMargin[0], controlManager.getBranchCurrency().getCalcDecimal());
            if (marginField.getText().equals(realMaintenanceMarginText))
            {
                return;
            }

            marginField.setText(realMaintenanceMarginText);
        } catch (Throwable ex)
        {
            marginField.setText("");
        }
    }

    /**
     * Shows the size times the contract size; size 2 with contract 100000 gives "x 100000 =
     * 200000". An unparsable size clears the size field and the product shows 0, and missing
     * parameters give contract size 0.
     */
    private void updateContractValue(ClientOrderInfo info, String clientCode, int marketCode)
    {
        LotSpinField sizeField = info.getSizeField();
        JTextField contractField = info.getContractField();
        BigDecimal size = BigDecimal.ZERO;
        try
        {
            size = new BigDecimal(sizeField.getValue());
        } catch (Throwable ex)
        {
            sizeField.setValue("");
        }
        FXClientProductParamEx productParam = controlManager.getProductParam(clientCode, marketCode);
        int contractSize = productParam == null ? 0 : productParam.getContractSize();
        contractField.setText("x " + String.valueOf(contractSize) + " = "
                              + String.valueOf(size.multiply(new BigDecimal(contractSize))));
    }

    /**
     * Finds this market in the quote list, searching from the end, and takes the bid for side 1 or
     * the ask otherwise. It then moves the indicator: direction 0 for the first price, otherwise
     * the sign of the comparison, so 1.2345 followed by 1.2350 gives 1. The submit button then
     * follows isQuoteAvailable. A null list returns early with the price cleared and the button
     * unchanged.
     */
    private void refreshPrice(List lst)
    {
        logger.fine("Refreshing market order price");
        priceStatus = 0;
        currentPrice = null;
        if (lst == null)
        {
            return;
        }

        List lstTrading = lst;
        if (controlManager.isQuoteServerAvailable() == false || (currentPrice == null || currentPrice.length() <= 0))
        {
            priceStatus = 1;
        }

        int i = lstTrading.size();
        while (i-- > 0)
        {
            StreamProductTrading pt = (StreamProductTrading) lstTrading.get(i);
            if (pt.getMarketCode() != marketCode)
            {
                continue;
            }
            // The status is raised when the indicator switch is off or when the entry's indicator
            // is not "I".
            if (!controlManager.getApplet().isQSIndicatorOn() || !pt.getCurrPrice().getIndicator().equalsIgnoreCase("I"))
            {
                priceStatus = 1;
            }

            if (side == 1)
            {
                currentPrice = pt.getCurrPrice().getBid();
            } else                              //buy
            {
                currentPrice = pt.getCurrPrice().getAsk();
            }
            // Only a changed price updates the indicator, so repeated ticks at the same price keep
            // the last direction shown.
            if (lastPrice == null)
            {
                priceIndicator.updatePrice(currentPrice, 0);
                lastPrice = currentPrice;
            } else if (!currentPrice.equals(lastPrice))
            {
                BigDecimal idxCur = new BigDecimal(currentPrice);
                BigDecimal idxLast = new BigDecimal(lastPrice);
                priceIndicator.updatePrice(currentPrice, idxCur.compareTo(idxLast));
                lastPrice = currentPrice;
            }
            // Stops at the first matching entry found from the end.
            break;
        }
        if (isQuoteAvailable())
        {
            submitButton.setEnabled(true);
        } else
        {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Validates in order and stops with a popup at the first failure: PAMM batch size, quote
     * availability, at least one entered size or settle, a valid and positive size, each client's
     * settle total against its maximum, and the limit/stop input. When all checks pass it opens
     * the processing dialog, which confirms and sends.
     */
    private void submitOrders(ActionEvent e)
    {
        // Total of every settle field; a positive total lets a ticket with only settles pass the
        // size checks below.
        BigDecimal settleTotal = BigDecimal.ZERO;
        int c = this.clientList.size();
        while (c-- > 0)
        {
            FXClient client = (FXClient) clientList.get(c);
            ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
            if (info == null)
            {
                continue;
            }
            ArrayList settleRows = info.getSettleRows();
            int j = settleRows.size();
            while (j-- > 0)
            {
                MarketSettleRow row = (MarketSettleRow) settleRows.get(j);
                if (row.getSpinFieldLotSize() != null)
                {
                    settleTotal = settleTotal.add(new BigDecimal(row.getSpinFieldLotSize().getValue()));
                }
            }
        }
        // In PAMM mode an empty or "0" batch is rejected unless something is being settled.
        if (controlManager.getMmMode() > 0 && modeRadio.getSelected(true).equals("PAMM"))
        {
            String text = batchField.getText();
            if ((text.equals("") || text.equals("0")) && settleTotal.compareTo(BigDecimal.ZERO) <= 0)
            {
                MessagePopup mp = new MessagePopup(this, resources.t("Error"),
                                                   resources.t("Batch Size should be larger then 0").concat("."), -1, resources, null, 1);
                mp.show();
                return;
            }
        }


        // Uses the price from the last refresh; confirmAndSubmit reads a fresh one before sending.
        if (controlManager.isQuoteServerAvailable() && (currentPrice != null && currentPrice.length() > 0))
        {
            int NumofClientEmpty = 0;
            int settleCount = 0;
            int s = this.clientList.size();
            while (s-- > 0)
            {

                FXClient client = (FXClient) clientList.get(s);
                ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
                if (info == null)
                {
                    continue;
                }
                if (info.getSizeField().getValue().length() == 0)
                {
                    NumofClientEmpty++;
                }


                int settleRows = info.getSettleRows().size();
                while (settleRows-- > 0)
                {
                    MarketSettleRow settleRow = (MarketSettleRow) info.getSettleRows().get(settleRows);

                    if (settleRow.getSpinFieldLotSize() != null)
                    {
                        if (new BigDecimal(settleRow.getSpinFieldLotSize().getValue()).compareTo(BigDecimal.ZERO) > 0)
                        {
                            settleCount += 1;
                        }
                    }
                }

            }
            // Shows an error when every size field is empty and no settle field is above zero.
            if (NumofClientEmpty == clientList.size() && settleCount == 0)
            {
                MessagePopup mp = new MessagePopup(this.getParent(), resources.t("Error"),
                                                   resources.t("Val_Enter_Size_For_1_Client"), 0, resources, null, 1);
                mp.show();
                return;
            }
            boolean allSizeHasValue = false;
            int i = this.clientList.size();
            while (i-- > 0)
            {
                BigDecimal intQuantity;
                FXClient client = (FXClient) clientList.get(i);
                ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
                if (info == null)
                {
                    continue;
                }
                String strClientSide = info.getSizeField().getValue();
                // A -3 result from Helper.getPositiveBigDecimalSize, with nothing settled, shows
                // the invalid-size message; any positive size marks the ticket as having an open
                // order.
                if ((intQuantity = Helper.getPositiveBigDecimalSize(strClientSide)).compareTo(new BigDecimal(-3)) == 0 && settleTotal.compareTo(BigDecimal.ZERO) <= 0)
                {
                    MessagePopup mp = new MessagePopup(this.getParent(), resources.t("Error"),
                                                       resources.t("Val_Invalid_Size_Enter_Again"), 0, resources, null, 1);
                    mp.show();
                    return;
                } else if (intQuantity.compareTo(BigDecimal.ZERO) > 0)
                {
                    allSizeHasValue = true;
                }
            }

            if (!allSizeHasValue && settleTotal.compareTo(BigDecimal.ZERO) <= 0)
            {
                MessagePopup mp = new MessagePopup(this.getParent(), resources.t("Error"),
                                                   resources.t("Val_Size_Must_Greater_0"), 0, resources, null, 1);
                mp.show();
                return;
            }
            // settle size should not be larger than the maximum settle size
            int j = this.clientList.size();
            while (j-- > 0)
            {
                BigDecimal clientSettleTotal = BigDecimal.ZERO;
                FXClient client = (FXClient) clientList.get(j);
                ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
                if (info == null)
                {
                    continue;
                }
                ArrayList settleRows = info.getSettleRows();
                int k = settleRows.size();
                while (k-- > 0)
                {
                    MarketSettleRow row = (MarketSettleRow) settleRows.get(k);
                    LotSpinField spinFieldLotSize = row.getSpinFieldLotSize();
                    if (spinFieldLotSize != null)
                    {
                        clientSettleTotal = clientSettleTotal.add(new BigDecimal(row.getSpinFieldLotSize().getValue()));
                    }
                }
                // Enforced only when a hedge row set a positive maximum; with a maximum of 6,
                // settle fields of 4 and 3 total 7 and are rejected.
                if (info.getMaxSettle().compareTo(BigDecimal.ZERO) > 0 && clientSettleTotal.compareTo(info.getMaxSettle()) > 0)
                {
                    MessagePopup popupMp = new MessagePopup(this.getParent(), resources.t("Error"),
                                                            resources.t("Val_Settle_Greater_Than_Max", String.valueOf(clientSettleTotal), String.valueOf(info.getMaxSettle())),
                                                            0,
                                                            resources, null, 1);
                    popupMp.show();
                    return;
                }
            }


            // With limit/stop on, a missing type or invalid OCO input stops the submit; this
            // method shows no popup for it.
            if (addLimitStopCheck.isSelected())
            {
                if (orderTypeRadio.getSelected(true) == null ||
                    ocoPanel.isCorrectInput(marketCode) == false)
                {
                    return;
                }
            }
            this.showProcessingDialog((ActionEvent) null);
        } else
        {
            MessagePopup mp = new MessagePopup(this, resources.t("Error"),
                                               resources.t("Quote Data is not available now"), -1, resources, null, 1);
            mp.show();
        }
    }

    /**
     * Closes the ticket dialog; finalize then saves the batch size and mode and stops quote
     * updates.
     */
    private void cancelOrders(ActionEvent e)
    {
        Helper.disposeParentDialog(this);
        finalize();
    }

    /**
     * Agent batch request: sums each client's open size and positive settle sizes, so open 3 with
     * settles 1 and 2 gives 6, and sends all clients and totals in one call. It returns the
     * server's batch ID, or -1 when the call fails or the ID cannot be read. When nResult is above
     * 2, it sets both reply flags and adds an error row for every open and settle entry.
     */
    private int sendBatchOrderRequest(ArrayList confirmRows, String price, DataBuffer replyFlags)
    {
        MiscellaneousWorker miscellaneousWorker = new MiscellaneousWorker(controlManager);
        // Both lists start with ";" and each entry appends its value and ";", e.g. ";A;B;" with
        // sizes ";3;6;".
        String sClient = ";";
        String sSize = ";";
        HashMap map = new HashMap();
        for (int i = 0; i < clientList.size(); i++)
        {
            FXClient client = (FXClient) clientList.get(i);
            ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
            if (info != null && info.getSizeField().getValue().length() > 0)
            {
                String strClientSize = info.getSizeField().getValue().trim();
                try
                {
                    if (new BigDecimal(strClientSize).compareTo(BigDecimal.ZERO) > 0)
                    {
                        map.put(client.getClientCode(), strClientSize);
                    }
                } catch (Exception ex)
                {
                    logger.log(Level.WARNING, "Exception in sendMarketOrderBatchGet - cannot parse the size to int", ex);
                }
            }
        }
        for (int i = 0; i < clientList.size(); i++)
        {
            FXClient client = (FXClient) clientList.get(i);
            ClientOrderInfo clientInfo = (ClientOrderInfo) clientInfos.get(client.getClientCode());
            ArrayList settleRows;
            if (clientInfo != null && (settleRows = clientInfo.getSettleRows()) != null)
            {
                for (int j = 0; j < settleRows.size(); j++)
                {
                    MarketSettleRow settleRow = (MarketSettleRow) settleRows.get(j);
                    settleRow.getOrder();
                    LotSpinField lotSize = settleRow.getSpinFieldLotSize();
                    settleRow.getchbCancelLimitSettle();
                    if (lotSize != null && new BigDecimal(lotSize.getValue()).compareTo(BigDecimal.ZERO) > 0)
                    {
                        BigDecimal settleSize = new BigDecimal(lotSize.getValue());
                        // Totals are kept as strings and converted back to BigDecimal for each
                        // settle row added.
                        BigDecimal batchSize = map.get(client.getClientCode()) == null ? BigDecimal.ZERO
                                : new BigDecimal((String) map.get(client.getClientCode()));
                        if (settleSize.compareTo(BigDecimal.ZERO) > 0)
                        {
                            map.put(client.getClientCode(),
                                    String.valueOf((batchSize == null ? BigDecimal.ZERO : batchSize).add(settleSize)));
                        }
                    }
                }
            }
        }
        // Client codes and totals come from the same key iteration, so their positions match.
        for (String key : (Set<String>) map.keySet())
        {
            sClient = sClient.concat(key).concat(";");
            sSize = sSize.concat((String) map.get(key)).concat(";");
        }
        FXResultSet resultSet = null;
        try
        {
            resultSet = miscellaneousWorker.getMarketOrderBatch(controlManager.getSessionID(), controlManager.getBranchCode(),
                                                                marketCode, side, new BigDecimal(price), sClient, sSize);
            // A missing result set counts as a lost connection: the ticket closes, the lost-server
            // message appears, and the panel is finalized.
            if (resultSet == null)
            {
                throw new FXConnectionException();
            }
        } catch (FXConnectionException ex)
        {
            Helper.disposeParentDialog(this);
            Helper.popupLostAppServerMessage(this, resources);
            finalize();
            logger.log(Level.WARNING, "FXConnectionException in sendMarketOrderBatchGet - miscellaneousWorker.getMarketOrderBatch", ex);
        } catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception in sendMarketOrderBatchGet - miscellaneousWorker.getMarketOrderBatch", ex);
        }
        int code = 0;
        int ret = 0;
        int batchID = -1;
        String msg = "";
        // A failed or lost batch request leaves no result set, and the ID stays -1.
        if (resultSet != null && resultSet.next())
        {
            try
            {
                ret = Integer.parseInt(resultSet.get("nReply").toString());
                code = Integer.parseInt(resultSet.get("nResult").toString());
                // Codes above 2 fail the whole batch: flag 0 asks for a reopened ticket, flag 1
                // forces the reply dialog under status 2, and each entry gets an error row.
                if (code > 2)
                {
                    replyFlags.setElem(0, 1);
                    replyFlags.setElem(1, 1);
                    String text = StatusMessageConst.getOrderReturnMessage(resources, code, msg, "", controlManager, ret, 0);
                    for (int i = 0; i < clientList.size(); i++)
                    {
                        FXClient client = (FXClient) clientList.get(i);
                        ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
                        if (info != null && info.getSizeField().getValue().length() > 0)
                        {
                            String strClientSize = info.getSizeField().getValue().trim();
                            try
                            {
                                if (new BigDecimal(strClientSize).compareTo(BigDecimal.ZERO) > 0)
                                {
                                    ArrayList columnCompos = new ArrayList();
                                    columnCompos.add(client.getClientCode());
                                    columnCompos.add(resources.t("Open"));
                                    columnCompos.add(text);
                                    columnCompos.add(resources.t("Error"));
                                    columnCompos.add(resources.t("N/A"));
                                    columnCompos.add(resources.t("N/A"));
                                    columnCompos.add(price);
                                    columnCompos.add(strClientSize);
                                    columnCompos.add(resources.t("N/A"));
                                    confirmRows.add(columnCompos);
                                }
                            } catch (Exception ex)
                            {
                                logger.log(Level.WARNING, "Exception in sendMarketOrderBatchGet - cannot parse the size to int", ex);
                            }
                        }
                    }
                    for (int i = 0; i < clientList.size(); i++)
                    {
                        FXClient client = (FXClient) clientList.get(i);
                        ClientOrderInfo clientInfo = (ClientOrderInfo) clientInfos.get(client.getClientCode());
                        ArrayList settleRows;
                        if (clientInfo != null && (settleRows = clientInfo.getSettleRows()) != null)
                        {
                            FXCurrencyPair fxCurrencyPair = controlManager.getFXCurrencyPair(marketCode);
                            for (int j = 0; j < settleRows.size(); j++)
                            {
                                MarketSettleRow settleRow = (MarketSettleRow) settleRows.get(j);
                                FXOrder order = settleRow.getOrder();
                                LotSpinField lotSize = settleRow.getSpinFieldLotSize();
                                settleRow.getchbCancelLimitSettle();
                                if (lotSize != null && new BigDecimal(lotSize.getValue()).compareTo(BigDecimal.ZERO) > 0)
                                {
                                    BigDecimal settleSize = new BigDecimal(lotSize.getValue());
                                    ArrayList columnCompos = new ArrayList();
                                    columnCompos.add(client.getClientCode());
                                    columnCompos.add(resources.t("Settle"));
                                    columnCompos.add(text);
                                    columnCompos.add(resources.t("Error"));
                                    columnCompos.add(resources.t("N/A"));
                                    columnCompos.add(resources.t("N/A"));
                                    columnCompos.add(price);
                                    columnCompos.add(String.valueOf(settleSize));
                                    columnCompos.add(Helper.getServerFormatDateSTZ(order.getOutstanding()) + " #" + String.valueOf(order.getOrder()) + " " + Helper.formatDecimal(order.getPrice(), fxCurrencyPair));
                                    confirmRows.add(columnCompos);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex)
            {
                logger.log(Level.WARNING, "Err in sendMarketOrderBatchGet - retrieve nResult", ex);
            }
            // The batch ID is read even after a failure code, so any returned ID still lets
            // confirmOrders send the entries.
            try
            {
                batchID = Integer.parseInt(resultSet.get("nBatchID").toString());
            } catch (Exception ex)
            {
                logger.log(Level.WARNING, "Err in sendMarketOrderBatchGet - retrieve nBatchID", ex);
            }
            try
            {
                resultSet.get("sMessage").toString();
            } catch (Exception ex)
            {
                logger.log(Level.WARNING, "Err in sendMarketOrderBatchGet - retrieve sMessage", ex);
            }
        }
        return batchID;
    }

    /**
     * Sends one open market order per client with a positive size, all in one keyed request, then
     * turns each reply into confirmation rows. Settles executed by an open order, listed in
     * sSettleExecutions, get their own rows, and only the rest of the size is shown as opened. A
     * lost connection closes the ticket and throws IOException, so confirmOrders stops.
     */
    private void sendOpenOrders(ArrayList confirmRows, DataBuffer replyFlags, String price, int batchID) throws IOException
    {
        requoteOrPending = false;
        int ticket = 0;
        boolean taoSelected;
        try
        {
            // A NullPointerException from the lookup counts as not TAO.
            taoSelected = orderTypeRadio.getSelected(false).equals(resources.t("TAO"));
        } catch (NullPointerException ex)
        {
            taoSelected = false;
        }
        MarketOrderWorker marketOrderWorker = new MarketOrderWorker(controlManager);
        MiscellaneousWorker miscellaneousWorker = new MiscellaneousWorker(controlManager);
        FXCurrencyPair fxCurrencyPair = controlManager.getFXCurrencyPair(marketCode);
        int limitStopFlag = 0;
        if (addLimitStopCheck.isSelected())
        {
            orderTypeRadio.getSelected(false).equals(resources.t("GTF"));
        }
        LinkedHashMap requestParams = new LinkedHashMap();
        HashMap sizeFieldMap = new HashMap();
        // Type 3 is used unless limit/stop is ticked, in which case the type comes from the radio
        // selection.
        int orderType = 3;
        if (addLimitStopCheck.isSelected())
        {
            orderType = UtilWorker.getOrderType(orderTypeRadio.getSelected(false), resources);
        }
        for (int i = 0; i < clientList.size(); i++)
        {
            FXClient client = (FXClient) clientList.get(i);
            ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
            if (info != null && info.getSizeField().getValue().length() > 0
                && new BigDecimal(info.getSizeField().getValue()).compareTo(BigDecimal.ZERO) > 0)
            {
                boolean maxDeviationSelected;
                int deviationPrice;
                int deviationType;
                // The deviation sent is (deviationFrom + combo index) × minChange with type 2;
                // from 2, index 1 and minChange 5 give 15. When the box is unticked the values are
                // 0 and type 1.
                if (maxDeviationSelected = maxDeviationCheck.isSelected())
                {
                    deviationPrice = (deviationFrom + maxDeviationCombo.getSelectedIndex()) * minChange;
                    deviationType = 2;
                } else
                {
                    deviationPrice = 0;
                    deviationType = 1;
                }
                sizeFieldMap.put(client.getClientCode(), info);
                RequestCmd requestCmd;
                // There are four request shapes: with TAO fields when time orders are on, with
                // deviation fields when the box is ticked, with both, or with neither. TAO fields
                // are null unless TAO is the selected type, and the limit and stop prices are null
                // unless limit/stop is ticked.
                if (timeOrderEnabled)
                {
                    if (maxDeviationSelected)
                    {
                        requestCmd = marketOrderWorker.createCommandOpenMarketOrderEx(controlManager.getSessionID(), controlManager.isAgent(),
                                client.getClientCode(), controlManager.getBranchCode(), marketCode, side == 1, side,
                                new BigDecimal(info.getSizeField().getValue()), new BigDecimal(price), orderType,
                                addLimitStopCheck.isSelected() ? ocoPanel.getLimitPrice() : null,
                                addLimitStopCheck.isSelected() ? ocoPanel.getStopPrice() : null, null, batchID,
                                taoSelected ? taoPanel.getDateTimeServer() : null, taoSelected ? taoPanel.getUpperBarrier() : null,
                                taoSelected ? taoPanel.getLowerBarrier() : null, null, deviationPrice, deviationType);
                    } else
                    {
                        requestCmd = marketOrderWorker.createCommandOpenMarketOrderEx(controlManager.getSessionID(), controlManager.isAgent(),
                                client.getClientCode(), controlManager.getBranchCode(), marketCode, side == 1, side,
                                new BigDecimal(info.getSizeField().getValue()), new BigDecimal(price), orderType,
                                addLimitStopCheck.isSelected() ? ocoPanel.getLimitPrice() : null,
                                addLimitStopCheck.isSelected() ? ocoPanel.getStopPrice() : null, null, batchID,
                                taoSelected ? taoPanel.getDateTimeServer() : null, taoSelected ? taoPanel.getUpperBarrier() : null,
                                taoSelected ? taoPanel.getLowerBarrier() : null);
                    }
                } else if (maxDeviationSelected)
                {
                    requestCmd = marketOrderWorker.createCommandOpenMarketOrderEx(controlManager.getSessionID(), controlManager.isAgent(),
                            client.getClientCode(), controlManager.getBranchCode(), marketCode, side == 1, side,
                            new BigDecimal(info.getSizeField().getValue()), new BigDecimal(price), orderType,
                            addLimitStopCheck.isSelected() ? ocoPanel.getLimitPrice() : null,
                            addLimitStopCheck.isSelected() ? ocoPanel.getStopPrice() : null, null, batchID,
                            null, null, null, null, deviationPrice, deviationType);
                } else
                {
                    requestCmd = marketOrderWorker.createCommandOpenMarketOrderEx(controlManager.getSessionID(), controlManager.isAgent(),
                            client.getClientCode(), controlManager.getBranchCode(), marketCode, side == 1, side,
                            new BigDecimal(info.getSizeField().getValue()), new BigDecimal(price), orderType,
                            addLimitStopCheck.isSelected() ? ocoPanel.getLimitPrice() : null,
                            addLimitStopCheck.isSelected() ? ocoPanel.getStopPrice() : null, null, batchID);
                }
                // Keyed by client code in insertion order; the reply map is read back with the
                // same keys.
                requestParams.put(client.getClientCode(), requestCmd);
            }
        }
        LinkedHashMap replyMap = null;
        try
        {
            replyMap = miscellaneousWorker.sendLinkedHashMapRequest(requestParams);
            if (replyMap == null)
            {
                logger.warning("market order return null");
                throw new FXConnectionException();
            }
        } catch (FXConnectionException ex)
        {
            // On a lost connection the ticket closes, the message shows and the panel is
            // finalized, and the throw below keeps anything else from being sent; other exceptions
            // are only logged.
            Helper.disposeParentDialog(this);
            Helper.popupLostAppServerMessage(this, resources);
            finalize();
            logger.log(Level.WARNING, "FXConnectionException in sendMarketOpenReply - miscellaneousWorker.sendLinkedHashMapRequest", ex);
            throw new IOException();
        } catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception in sendMarketOpenReply - miscellaneousWorker.sendLinkedHashMapRequest", ex);
        }
        Iterator clientCodes = requestParams.keySet().iterator();
        while (clientCodes.hasNext())
        {
            try
            {
                Object key = clientCodes.next();
                String strClientCode = key.toString();
                FXResultSet rs = (FXResultSet) replyMap.get(key);
                boolean manual = false;
                int result = -1;
                String message = null;
                String limitVariation = "";
                String ticketNo = null;
                String orderNo = null;
                String executePrice = null;
                String settleStr = null;
                int reply = -1;
                String replyMessage = null;
                if (rs != null && rs.next())
                {
                    try
                    {
                        result = Integer.parseInt(rs.get("nResult").toString());
                        // A result from 110 to 150 sets flag 0, so confirmOrders reopens the
                        // ticket with the same sizes.
                        if (result >= 110 && result <= 150)
                        {
                            replyFlags.setElem(0, 1);
                        }
                    } catch (Exception ex)
                    {
                    }
                    try
                    {
                        // When the reply carries nReply, its code and sMessage choose the text
                        // shown instead of the plain message.
                        if (rs.containsColumn("nReply"))
                        {
                            reply = rs.getInt("nReply");
                            replyMessage = rs.getString("sMessage");
                        }
                    } catch (Exception ex)
                    {
                    }
                    message = UtilWorker.getFXResultString(rs, "sMessage", null);
                    try
                    {
                        limitVariation = rs.get("nLimitVariation").toString();
                    } catch (Exception ex)
                    {
                    }
                    try
                    {
                        manual = rs.get("bManual").toString().equalsIgnoreCase("true");
                    } catch (Exception ex)
                    {
                    }
                    try
                    {
                        ticketNo = rs.get("nTicket").toString();
                    } catch (Exception ex)
                    {
                    }
                    // A manual reply marks the ticket as pending and registers its ticket number
                    // with controlManager.
                    if (manual)
                    {
                        requoteOrPending = true;
                        Long ticketLong = Long.parseLong(ticketNo);
                        controlManager.addPendingOrder(ticketLong);
                    }
                    try
                    {
                        orderNo = rs.get("nOrder").toString();
                    } catch (Exception ex)
                    {
                    }
                    try
                    {
                        executePrice = rs.get("numOrderPrice").toString();
                    } catch (Exception ex)
                    {
                    }
                    try
                    {
                        settleStr = rs.get("sSettleExecutions").toString();
                    } catch (Exception ex)
                    {
                    }
                }
                BigDecimal settledQuantity = BigDecimal.ZERO;
                // Entries are split by "|" and fields by "^": field 0 follows # in the To Settle
                // cell, 1 goes to Order No, 2 is the settled size, 3 is a MM/dd/yy date, and 4 is
                // a price shown in To Settle. Entries with fewer than five fields are skipped.
                if (settleStr != null && settleStr.length() > 0)
                {
                    String[] settles = settleStr.split("\\|");
                    for (int i = 0; i < settles.length; i++)
                    {
                        try
                        {
                            String[] array = settles[i].split("\\^");
                            if (array.length >= 5)
                            {
                                ArrayList columnCompos = new ArrayList();
                                columnCompos.add(strClientCode);
                                columnCompos.add(resources.t("Settle"));
                                columnCompos.add(resources.t("Success_Order"));
                                columnCompos.add(resources.t("Done"));
                                columnCompos.add(resources.t("N/A"));
                                columnCompos.add(array[1]);
                                columnCompos.add(Helper.formatDecimal(executePrice, fxCurrencyPair).toString());
                                columnCompos.add(array[2]);
                                settledQuantity = settledQuantity.add(new BigDecimal(array[2]));
                                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
                                Date outstandingDate = null;
                                try
                                {
                                    outstandingDate = format.parse(array[3]);
                                    // The parsed date is shifted from server to client time by
                                    // subtracting the server GMT offset and adding the client's.
                                    outstandingDate.setTime(outstandingDate.getTime() - controlManager.getServerGMT() + controlManager.getClientGMT());
                                } catch (Exception ex)
                                {
                                    logger.log(Level.WARNING, "Err in sendMarketOpenReply - construct confirmation for settle - dtOustandingTrade", ex);
                                }
                                String outstandingDateStr = outstandingDate != null ? Helper.getServerFormatDateSTZ(outstandingDate) : "";
                                columnCompos.add(outstandingDateStr + " #" + array[0] + " " + Helper.formatDecimal(array[4], fxCurrencyPair).toString());
                                confirmRows.add(columnCompos);
                            }
                        } catch (Exception ex)
                        {
                            logger.log(Level.WARNING, "Err in sendMarketOpenReply - construct confirmation for settle", ex);
                        }
                    }
                }
                try
                {
                    ClientOrderInfo info = (ClientOrderInfo) sizeFieldMap.get(strClientCode);
                    // Only the part not settled is reported as opened; a size of 5 with settles of
                    // 2 and 1 gives an open row of 2, and nothing is reported when the settles
                    // cover the whole size.
                    BigDecimal openSize = new BigDecimal(info.getSizeField().getValue()).subtract(settledQuantity);
                    if (openSize.compareTo(BigDecimal.ZERO) > 0)
                    {
                        ArrayList columnCompos = new ArrayList();
                        columnCompos.add(strClientCode);
                        columnCompos.add(resources.t("Open"));
                        String text = StatusMessageConst.getOrderReturnMessage(resources, result,
                                reply == -1 ? message : replyMessage, limitVariation, controlManager, reply, 0);
                        // Success rows show Pending instead of the text for manual replies, and
                        // those set flag 1; any other text gives red error cells and also sets
                        // flag 1.
                        if (text.equals(resources.t("Success_Order")))
                        {
                            columnCompos.add(manual ? "" : text);
                            columnCompos.add(manual ? resources.t("Pending") : resources.t("Success_Order"));
                            columnCompos.add(ticketNo != null ? ticketNo : resources.t("N/A"));
                            columnCompos.add(orderNo);
                            columnCompos.add(manual ? "" : Helper.formatDecimal(executePrice, fxCurrencyPair).toString());
                            if (manual)
                            {
                                replyFlags.setElem(1, 1);
                            }
                        } else
                        {
                            replyFlags.setElem(1, 1);
                            columnCompos.add(new ConfrmObject(manual ? "" : text, Color.RED, null));
                            columnCompos.add(new ConfrmObject(resources.t("Error"), Color.RED, null));
                            columnCompos.add(resources.t("N/A"));
                            columnCompos.add(resources.t("N/A"));
                            columnCompos.add(manual ? "" : price);
                        }
                        columnCompos.add(String.valueOf(openSize));
                        columnCompos.add(resources.t("N/A"));
                        confirmRows.add(columnCompos);
                    }
                } catch (Exception ex)
                {
                    logger.log(Level.WARNING, "Err in sendMarketOpenReply - construct confirmation for open", ex);
                }
            } catch (Exception ex)
            {
                logger.log(Level.WARNING, "Err in sendMarketOpenReply - process the reply", ex);
            }
        }
    }

    /**
     * Counts settle fields above zero across all clients; a value that fails to parse is logged
     * and not counted.
     */
    private int countCombineSettleEntries()
    {
        int count = 0;
        for (int i = 0; i < clientList.size(); i++)
        {
            FXClient client = (FXClient) clientList.get(i);
            ClientOrderInfo clientInfo = (ClientOrderInfo) clientInfos.get(client.getClientCode());
            ArrayList settleRows;
            if (clientInfo != null && (settleRows = clientInfo.getSettleRows()) != null)
            {
                for (int j = 0; j < settleRows.size(); j++)
                {
                    try
                    {
                        MarketSettleRow settleRow = (MarketSettleRow) settleRows.get(j);
                        LotSpinField lotSize = settleRow.getSpinFieldLotSize();
                        if (lotSize != null && new BigDecimal(lotSize.getValue()).compareTo(BigDecimal.ZERO) > 0)
                        {
                            count++;
                        }
                    } catch (Exception ex)
                    {
                        logger.log(Level.WARNING, "Err in getClientEnteredCombineSettleCount", ex);
                    }
                }
            }
        }
        return count;
    }

    /**
     * Counts clients whose size field holds a value above zero; parse failures are logged and not
     * counted.
     */
    private int countMarketOrderEntries()
    {
        int count = 0;
        for (int i = 0; i < clientList.size(); i++)
        {
            try
            {
                FXClient client = (FXClient) clientList.get(i);
                ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
                if (info != null && info.getSizeField().getValue().length() > 0
                    && new BigDecimal(info.getSizeField().getValue()).compareTo(BigDecimal.ZERO) > 0)
                {
                    count++;
                }
            } catch (Exception ex)
            {
                logger.log(Level.WARNING, "Err in getClientEnteredMarketOrderCount", ex);
            }
        }
        return count;
    }

    /**
     * Sends one combine-settle request for each client with a settle field above zero, joining the
     * orders, sizes and cancel-limit-settle flags into lists that start with ";". The request uses
     * the opposite side of the ticket. Orders and sizes are also kept per client, so each reply
     * row can be matched to its order by position. A lost connection closes the ticket and returns
     * normally, so confirmOrders then runs sendOpenOrders.
     */
    private void sendCombineSettleOrders(ArrayList confirmRows, DataBuffer replyFlags, String price, int batchID)
    {
        MarketOrderWorker marketOrderWorker = new MarketOrderWorker(controlManager);
        MiscellaneousWorker miscellaneousWorker = new MiscellaneousWorker(controlManager);
        FXCurrencyPair fxCurrencyPair = controlManager.getFXCurrencyPair(marketCode);
        LinkedHashMap requestParams = new LinkedHashMap();
        HashMap clientOrdersMap = new HashMap();
        HashMap clientOrderSize = new HashMap();
        for (int i = 0; i < clientList.size(); i++)
        {
            String bFlag = ";";
            String strSize = ";";
            String strOrderList = ";";
            FXClient client = (FXClient) clientList.get(i);
            ClientOrderInfo clientInfo = (ClientOrderInfo) clientInfos.get(client.getClientCode());
            ArrayList orders = new ArrayList();
            ArrayList sizes = new ArrayList();
            ArrayList settleRows;
            if (clientInfo != null && (settleRows = clientInfo.getSettleRows()) != null)
            {
                for (int c = 0; c < settleRows.size(); c++)
                {
                    MarketSettleRow settleRow = (MarketSettleRow) settleRows.get(c);
                    FXOrder order = settleRow.getOrder();
                    LotSpinField lotSize = settleRow.getSpinFieldLotSize();
                    JCheckBox checkbox = settleRow.getchbCancelLimitSettle();
                    if (lotSize != null && new BigDecimal(lotSize.getValue()).compareTo(BigDecimal.ZERO) > 0)
                    {
                        BigDecimal settleSize = new BigDecimal(lotSize.getValue());
                        // Inter-bank always sends 0; otherwise 1 is sent only when the row's
                        // cancel-limit-settle box is ticked.
                        if (controlManager.getApplet().isInterBankFX())
                        {
                            bFlag = bFlag + "0;";
                        } else if (checkbox != null && checkbox.isSelected())
                        {
                            bFlag = bFlag + "1;";
                        } else
                        {
                            bFlag = bFlag + "0;";
                        }
                        strOrderList = strOrderList + String.valueOf(order.getID()) + ";";
                        strSize = strSize + String.valueOf(settleSize) + ";";
                        orders.add(order);
                        sizes.add(String.valueOf(settleSize));
                    }
                }
                clientOrdersMap.put(client.getClientCode(), orders);
                clientOrderSize.put(client.getClientCode(), sizes);
                // A list longer than the leading ";" means at least one order was added; clients
                // with none send nothing.
                if (strOrderList.length() > 1)
                {
                    String sCustomReduceA = null;
                    String sCustomReduceB = null;
                    String sCustomReduceC = null;
                    // The custom reduce strings come from the dialog shown in confirmAndSubmit and
                    // stay null when no dialog was needed.
                    if (customReduceSettle != null)
                    {
                        ArrayList customReduceStringList = customReduceSettle.getCustomReduceString(client.getClientCode(), null);
                        sCustomReduceA = (String) customReduceStringList.get(0);
                        sCustomReduceB = (String) customReduceStringList.get(1);
                        sCustomReduceC = (String) customReduceStringList.get(2);
                    }
                    int deviationPrice = -1;
                    int deviationType = -1;
                    boolean maxDeviationSelected;
                    if (maxDeviationSelected = maxDeviationCheck.isSelected())
                    {
                        // As for open orders, the deviation is (deviationFrom + index) * minChange
                        // with type 2; only an empty combo sends 0 with type 1. An unchecked box
                        // sends -1 for both.
                        if (maxDeviationCombo.getSelectedIndex() >= 0)
                        {
                            deviationPrice = (deviationFrom + maxDeviationCombo.getSelectedIndex()) * minChange;
                            deviationType = 2;
                        } else
                        {
                            deviationPrice = 0;
                            deviationType = 1;
                        }
                    }
                    RequestCmd requestCmd = marketOrderWorker.createCommandCombineSettleMarketOrder(
                            controlManager.getSessionID(), controlManager.isAgent(), strOrderList,
                            client.getClientCode(), controlManager.getBranchCode(), marketCode, side != 1,
                            side == 1 ? 0 : 1, strSize, new BigDecimal(price), bFlag, sCustomReduceA,
                            sCustomReduceB, sCustomReduceC, batchID, null, deviationPrice, deviationType);
                    requestParams.put(client.getClientCode(), requestCmd);
                }
            }
        }
        LinkedHashMap replyMap = null;
        try
        {
            replyMap = miscellaneousWorker.sendLinkedHashMapRequest(requestParams);
            if (replyMap == null)
            {
                logger.warning("combine settle return null!");
                throw new FXConnectionException();
            }
        } catch (FXConnectionException ex)
        {
            Helper.disposeParentDialog(this);
            Helper.popupLostAppServerMessage(this, resources);
            finalize();
            logger.log(Level.WARNING, "FXConnectionException in sendMarketCombineSettleReply - miscellaneousWorker.sendLinkedHashMapRequest", ex);
            return;
        } catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception in sendMarketCombineSettleReply - miscellaneousWorker.sendLinkedHashMapRequest", ex);
        }
        Iterator clientCodes = requestParams.keySet().iterator();
        while (clientCodes.hasNext())
        {
            try
            {
                Object key = clientCodes.next();
                String clientCode = key.toString();
                FXResultSet rs = (FXResultSet) replyMap.get(key);
                int orderCount = 0;
                // Each result row belongs to the settled order at the same position in this
                // client's list; orderCount advances even when a row fails, so later rows stay
                // matched.
                while (rs.next())
                {
                    try
                    {
                        boolean manual;
                        try
                        {
                            if (manual = rs.get("bManual").toString().equalsIgnoreCase("true"))
                            {
                                requoteOrPending = true;
                            }
                        } catch (Exception ex)
                        {
                            manual = false;
                        }
                        ArrayList columnCompos = new ArrayList();
                        int result = (Integer) rs.get("nResult");
                        int code = (Integer) rs.get("nReply");
                        String message = UtilWorker.getFXResultString(rs, "sMessage", null);
                        columnCompos.add(clientCode);
                        columnCompos.add(resources.t("Settle"));
                        String text = StatusMessageConst.getOrderReturnMessage(resources, result, message, "", controlManager, code, 1);
                        // The pending or requote text also opens the pending window at the end,
                        // the same as a manual reply.
                        if (text.equals(resources.t("Err_Pending_Or_Requote")))
                        {
                            requoteOrPending = true;
                        }
                        if (text.equals(resources.t("Success_Order")))
                        {
                            columnCompos.add(manual ? "" : text);
                            columnCompos.add(manual ? resources.t("Pending") : resources.t("Done"));
                            columnCompos.add(rs.get("nTicket") != null ? rs.get("nTicket") : resources.t("N/A"));
                            columnCompos.add(rs.get("nOrder"));
                            columnCompos.add(manual ? "" : Helper.formatDecimal(rs.get("numSettlePrice"), fxCurrencyPair).toString());
                            if (manual)
                            {
                                replyFlags.setElem(1, 1);
                            }
                        } else
                        {
                            replyFlags.setElem(1, 1);
                            columnCompos.add(new ConfrmObject(manual ? "" : text, Color.RED, null));
                            columnCompos.add(new ConfrmObject(resources.t("Error"), Color.RED, null));
                            columnCompos.add(resources.t("N/A"));
                            columnCompos.add(resources.t("N/A"));
                            columnCompos.add(manual ? "" : price);
                        }
                        ArrayList settle = (ArrayList) clientOrdersMap.get(clientCode);
                        ArrayList settleSizes = (ArrayList) clientOrderSize.get(clientCode);
                        FXOrder order = (FXOrder) settle.get(orderCount);
                        columnCompos.add(settleSizes.get(orderCount).toString());
                        columnCompos.add(Helper.getServerFormatDateSTZ(order.getOutstanding()) + " #" + String.valueOf(order.getOrder()) + " " + Helper.formatDecimal(order.getPrice(), fxCurrencyPair));
                        confirmRows.add(columnCompos);
                        orderCount++;
                    } catch (Exception ex)
                    {
                        orderCount++;
                        logger.log(Level.WARNING, "Exception in sendMarketCombineSettleReply - process the reply 2", ex);
                    }
                }
            } catch (Exception ex)
            {
                logger.log(Level.WARNING, "Exception in sendMarketCombineSettleReply - process the reply", ex);
            }
        }
    }

    /**
     * Collects settle rows that have a positive size, an unticked cancel-limit-settle box and a
     * selected custom reduce button, and shows them in a custom reduce dialog. It returns false
     * only when that dialog is cancelled; customReduceSettle is cleared first so an earlier choice
     * does not carry over.
     */
    private boolean showCustomReduceDialog()
    {
        ArrayList orderList = new ArrayList();
        HashMap amounts = new HashMap();
        customReduceSettle = null;
        for (int i = 0; i < clientList.size(); i++)
        {
            FXClient client = (FXClient) clientList.get(i);
            ClientOrderInfo clientInfo = (ClientOrderInfo) clientInfos.get(client.getClientCode());
            if (clientInfo == null)
            {
                continue;
            }
            ArrayList settleRows = clientInfo.getSettleRows();
            if (settleRows == null)
            {
                continue;
            }
            for (int j = 0; j < settleRows.size(); j++)
            {
                MarketSettleRow settleRow = (MarketSettleRow) settleRows.get(j);
                if (settleRow.getSpinFieldLotSize() == null || new BigDecimal(settleRow.getSpinFieldLotSize().getValue()).compareTo(BigDecimal.ZERO) <= 0)
                {
                    continue;
                }
                if (settleRow.getchbCancelLimitSettle().isSelected())
                {
                    continue;
                }
                if (settleRow.getBtnCustomReduceLimitSettle() == null || settleRow.getBtnCustomReduceLimitSettle().isSelected() == false)
                {
                    continue;
                }
                orderList.add(settleRow.getOrder());
                amounts.put(settleRow.getOrder(), settleRow.getSpinFieldLotSize().getValue());
            }
        }
        if (orderList.size() > 0)
        {
            this.customReduceSettle = new PanelCustomReduceLimitSettle(orderList, amounts, controlManager, resources);
            Frame parent = Helper.findParentFrame(this);
            JDialog dialog = Helper.createDialog(resources.t("Custom Reduce Limit Settle"), customReduceSettle, parent);
            // isCustomReduceCancel is read after setVisible returns; a cancel clears the result
            // and aborts the submit.
            dialog.setVisible(true);
            if (customReduceSettle.isCustomReduceCancel())
            {
                customReduceSettle = null;
                return false;
            }
        }
        return true;
    }

    // sends the orders and shows the replies
    private void confirmOrders(String price)
    {
        // A second call while one is running closes the ticket dialog and returns without sending.
        if (confirming == true)
        {
            Helper.disposeParentDialog(this);
            return;
        }

        confirming = true;

        ArrayList confirmRows = new ArrayList();
        // Two flags filled by the send methods: element 0 asks for a reopened ticket, and element
        // 1 records a failed or pending row.
        DataBufferInt replyFlags = new DataBufferInt(2);
        replyFlags.setElem(0, 0);
        replyFlags.setElem(1, 0);
        // Nine headers; every row from the send methods has the same nine cells in this order.
        ArrayList headRow = new ArrayList();
        headRow.add(resources.t("Account No."));
        headRow.add(resources.t("Open/Settle"));
        headRow.add(resources.t("Reply"));
        headRow.add(resources.t("Status"));
        headRow.add(resources.t("Ticket No."));
        headRow.add(resources.t("Order No"));
        headRow.add(resources.t("Price"));
        headRow.add(resources.t("Size"));
        headRow.add(resources.t("To Settle"));
        confirmRows.add(headRow);
        try
        {
            boolean doBatch = true;
            // When an agent enters more than one settle or more than one open order, a batch
            // request goes first and every entry carries its ID; if it returns -1, nothing else is
            // sent. Settles are always sent before opens.
            if (controlManager.isAgent() && (countCombineSettleEntries() > 1 || countMarketOrderEntries() > 1))
            {
                int batchID = -1;
                if ((batchID = sendBatchOrderRequest(confirmRows, price, replyFlags)) != -1)
                {
                    sendCombineSettleOrders(confirmRows, replyFlags, price, batchID);
                    sendOpenOrders(confirmRows, replyFlags, price, batchID);
                }
            } else
            {
                sendCombineSettleOrders(confirmRows, replyFlags, price, -1);
                sendOpenOrders(confirmRows, replyFlags, price, -1);
            }

        } catch (IOException e)
        {
            // Only sendOpenOrders throws this, after a lost connection; the panel is already
            // finalized, so the method ends without a confirmation.
            confirming = false;
            logger.log(Level.WARNING, "Err in btnConfirm_actionPerformed - sendMarketCombineSettleReply;sendMarketOpenReply", e);
            return;
        }

        try
        {
            // A failed refresh is logged, and the confirmation is still shown.
            controlManager.refreshOrderList();
        } catch (Exception ex)
        {
            confirming = false;
            logger.log(Level.WARNING, "Err in btnConfirm_actionPerformed - refreshOrderList", ex);
        }

        Object paramRows[][] =
                {
                {resources.t("Curr."),
                 controlManager.getFXCurrencyPair(marketCode)}, // 0
                {resources.t("B/S"),
                 (side == 1 ? resources.t("Sell") : resources.t("Buy"))}
        };

        // The row lists are copied into an array for the confirmation table.
        ArrayList[] confirmLists = new ArrayList[confirmRows.size()];
        for (int i = 0; i < confirmRows.size(); i++)
        {
            confirmLists[i] = (ArrayList) confirmRows.get(i);
        }

        PanelConfirmation confirmTable = new PanelConfirmation(resources);
        // The ticket closes before the confirmation is built and shown.
        Helper.disposeParentDialog(this);
        confirmTable.init(paramRows, new int[]
                {
                2
                }, confirmLists, resources.t("Market Order Reply"), null);

        // Status 3 always shows the reply, status 2 shows it only when flag 1 is set, and any
        // other value shows nothing.
        if (controlManager.getApplet().getReplyDepressStatus() == 3)
        {
            Helper.dialogPopup(resources.t("Market Order Reply"), confirmTable, Helper.findParentFrame(this));
        } else if (controlManager.getApplet().getReplyDepressStatus() == 2 && replyFlags.getElem(1) == 1)
        {
            Helper.dialogPopup(resources.t("Market Order Reply"), confirmTable, Helper.findParentFrame(this));
        }

        if (requoteOrPending == true)
        {
            controlManager.getApplet().popupRequoteAndPendingTickets();
        }

        // Flag 0 reopens the ticket with each client's current size, keeping the OCO panel and
        // type radio when limit/stop was ticked. The new dialog is capped at
        // PanelGeneral.maxHeight, widened by 85 pixels and centred on the parent frame.
        if (replyFlags.getElem(0) == 1)
        {
            HashMap initSizes = new HashMap();
            for (int i = 0; i < clientList.size(); i++)
            {
                FXClient client = (FXClient) clientList.get(i);
                ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
                if (info == null)
                {
                    continue;
                }
                initSizes.put(client.getClientCode(), info.getSizeField().getValue());
            }

            PanelMarketOrderTicket marketOpenTbl = null;
            if (addLimitStopCheck.isSelected())
            {
                marketOpenTbl = new PanelMarketOrderTicket(marketCode, side, price, controlManager, allowReduceSettle, ocoPanel, orderTypeRadio, initSizes, resources, fullSettleDefault, restoreMode, pammDefault);
            } else
            {
                marketOpenTbl = new PanelMarketOrderTicket(marketCode, side, price, controlManager, allowReduceSettle, null, null, initSizes, resources, fullSettleDefault, restoreMode, pammDefault);
            }
            JDialog marketOpenTicket = new JDialog(Helper.findParentFrame(this), resources.t("Market Order"), true);
            marketOpenTicket.getContentPane().add(marketOpenTbl);
            marketOpenTicket.pack();
            if (marketOpenTicket.getHeight() > PanelGeneral.maxHeight)
            {
                marketOpenTicket.setSize(marketOpenTicket.getWidth(), PanelGeneral.maxHeight);
            }
            marketOpenTicket.setSize(marketOpenTicket.getWidth() + 85, marketOpenTicket.getHeight());
            Helper.setComponentToCenter(marketOpenTicket, Helper.findParentFrame(this));

            // Closing the reopened dialog finalizes its panel, so that panel saves its layout and
            // stops listening to quotes.
            marketOpenTicket.addWindowListener(new WindowAdapter()
                    {

						@Override
                        public final void windowClosed(WindowEvent e)
                        {
                            try
                            {
                                JDialog window = (JDialog)e.getSource();
                                if (window.getContentPane().getComponent(0) instanceof PanelMarketOrderTicket)
                                {
                                    ((PanelMarketOrderTicket)window.getContentPane().getComponent(0)).finalize();
                                }
                            } catch (Exception ex)
                            {
                                logger.log(Level.WARNING, "Err in btnConfirm_actionPerformed - closing PanelMarketOrderTicket", ex);
                            }
                        }

						@Override
                        public final void windowClosing(WindowEvent e)
                        {
                            try
                            {
                                JDialog window = (JDialog)e.getSource();
                                if (window.getContentPane().getComponent(0) instanceof PanelMarketOrderTicket)
                                {
                                    ((PanelMarketOrderTicket)window.getContentPane().getComponent(0)).finalize();
                                }
                            } catch (Exception ex)
                            {
                                logger.log(Level.WARNING, "Err in btnConfirm_actionPerformed - closing PanelMarketOrderTicket", ex);
                            }
                        }
                    });

            marketOpenTicket.setVisible(true);
        }
        // Cleared before finalize so a later call can run.
        confirming = false;
        finalize();
    }

    /**
     * Builds the modal processing dialog. With hideMarketOrderProcessing it has zero size and
     * confirmAndSubmit is called directly without showing it; otherwise setVisible(true) runs
     * confirmAndSubmit and shows the dialog only when that succeeds.
     */
    private void showProcessingDialog(ActionEvent e)
    {
        IFXDialogMarketOpenAsyn oe =
                new IFXDialogMarketOpenAsyn(Helper.findParentFrame(this),
                                            resources.t("Processing"), true, this);

        if (controlManager.getFunctionCtrl().getBoolean("hideMarketOrderProcessing"))
        {
            oe.setPreferredSize(new Dimension(0, 0));
        }
        oe.pack();

        Helper.setComponentToCenter(oe, Helper.findParentFrame(this));
        Helper.setLocation(oe);

        if (controlManager.getFunctionCtrl().getBoolean("hideMarketOrderProcessing"))
        {
            oe.confirmAndSubmit();
        } else
        {
            oe.setVisible(true);
        }
    }

    /**
     * Shows or hides the limit/stop section to match the check box.
     */
    public void chbAddLimitStop_itemStateChanged(ItemEvent e)
    {
        if (addLimitStopCheck.isSelected() == true)
        {
            setLimitStopVisible(true);
        } else
        {
            setLimitStopVisible(false);
        }
    }

    /**
     * The combo can be used only while the deviation box is ticked.
     */
    public void chbMaxDeviation_itemStateChanged(ItemEvent e)
    {
        if (maxDeviationCheck.isSelected() == true)
        {
            maxDeviationCombo.setEnabled(true);
        } else
        {
            maxDeviationCombo.setEnabled(false);
        }
    }

    /**
     * Shows or hides the order type radio, OCO panel and TAO panel, and resizes the enclosing
     * dialog. Showing resets the OCO panel and sets its market and its bid or ask side. In the
     * absolute layout the OCO container takes two rows or none, and the settle area and buttons
     * move under it.
     */
    public void setLimitStopVisible(boolean visible)
    {
        if (visible)
        {
            ocoPanel.reset();
            ocoPanel.setMarketCode(marketCode);
            if (side == 0)
            {
                ocoPanel.setBidOrAsk("USE_BID");
            } else if (side == 1)
            {
                ocoPanel.setBidOrAsk("USE_ASK");
            }
        }
        ocoPanel.setVisible(visible);
        if (newLineFormat)
        {
            if (visible)
            {
                ocoContainer.setBounds(0, limitStopPanel.getY() + limitStopPanel.getHeight(), panelWidth, 2 * rowHeight);
            } else
            {
                ocoContainer.setBounds(0, limitStopPanel.getY() + limitStopPanel.getHeight(), panelWidth, 0);
            }
            settleScroll.setBounds(0, ocoContainer.getY() + ocoContainer.getHeight(), settleWidth, settleHeight);

            int panelY = ocoContainer.getY() + ocoContainer.getHeight() + settleScroll.getHeight();
            buttonPanel.setBounds(0, panelY, settleWidth, rowHeight);
        }
        orderTypeRadio.setVisible(visible);
        if (timeOrderEnabled)
        {
            try
            {
                // A TAO selection keeps the OCO panel disabled when the section reappears.
                if (orderTypeRadio.getSelected(false).equals(resources.t("TAO")))
                {
                    ocoPanel.setEnabled(false);
                }
            } catch (Exception ex)
            {
            }
            taoPanel.setVisible(visible);
        }
        // Resizing applies only once the panel sits inside a JDialog.
        Container ancestor = getFocusCycleRootAncestor();
        if (ancestor != null && ancestor instanceof JDialog)
        {
            JDialog dialog = (JDialog) ancestor;
            int height = dialog.getHeight();
            int width = dialog.getWidth();
            if (visible)
            {
                // The first show saves the dialog size and adds 140 pixels with time orders or 20
                // without. It widens the dialog to the check box plus 10 plus limitStopWidth when
                // that is wider, caps the height at PanelGeneral.maxHeight, and shrinks the settle
                // area by 20. A height of 400 with time orders becomes 540 before the cap.
                if (limitStopShown == false)
                {
                    limitStopShown = true;
                    savedDialogHeight = height;
                    height += (timeOrderEnabled ? 140 : 20);
                    originalDialogWidth = dialog.getWidth();
                    width = addLimitStopCheck.getWidth() + 10 + limitStopWidth;

                    if (width > originalDialogWidth)
                    {
                        width += 0;
                    } else
                    {
                        width = originalDialogWidth;
                    }
                    if (height > PanelGeneral.maxHeight)
                    {
                        height = PanelGeneral.maxHeight;
                    }
                    savedSettleHeight = settleScroll.getHeight();
                    settleScroll.setPreferredSize(new Dimension(settleScroll.getWidth(), settleScroll.getHeight() - 20));

                }
            } else
            {
                // Hiding puts back the saved size and settle height, once per show.
                if (limitStopShown)
                {
                    limitStopShown = false;
                    height = savedDialogHeight;
                    width = originalDialogWidth;
                    settleScroll.setPreferredSize(new Dimension(settleScroll.getWidth(), savedSettleHeight));
                }
            }
            // The absolute layout keeps the settle width plus 10; other layouts use the computed
            // width.
            if (newLineFormat)
            {
                dialog.setSize(settleWidth + 10, height);
            } else
            {
                dialog.setSize(width, height);
            }

            Helper.setComponentToCenter(dialog, Helper.findParentFrame(this));

            dialog.validate();
            dialog.repaint();

        }
    }

    /**
     * Hedge Settle handler: closes the ticket, finds the client whose hedge button fired, and
     * opens a hedge settle ticket for that client; closing that dialog finalizes its panel.
     */
    public void btnHedge_actionPerformed(ActionEvent e)
    {
        Helper.disposeParentDialog(this);
        String clientCode = "";
        for (int i = 0; i < clientList.size(); i++)
        {
            FXClient client = (FXClient) clientList.get(i);
            ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
            if (info == null)
            {
                continue;
            }
            if (info.getHedgeButton() != null && info.getHedgeButton().equals((IFXJButton) e.getSource()))
            {
                clientCode = client.getClientCode();
                break;
            }
        }
        JDialog dialog =
                Helper.createDialog(resources.t("Hedge Settle Ticket"),
                                    new PanelHedgeSettleTicket(controlManager, resources, clientCode, marketCode,
                                                               controlManager.canCustomeReduceLimitSettleSize()), Helper.findParentFrame(this));
        dialog.addWindowListener(new WindowAdapter()
                {

					@Override
                    public final void windowClosed(WindowEvent e)
                    {
                        try
                        {
                            JDialog window = (JDialog)e.getSource();
                            if (window.getContentPane().getComponent(0) instanceof PanelHedgeSettleTicket)
                            {
                                ((PanelHedgeSettleTicket)window.getContentPane().getComponent(0)).finalize();
                            }
                        } catch (Exception ex)
                        {
                            logger.log(Level.WARNING, "Err in btnHedge_actionPerformed - closing PanelHedgeSettleTicket", ex);
                        }
                    }

					@Override
                    public final void windowClosing(WindowEvent e)
                    {
                        try
                        {
                            JDialog window = (JDialog)e.getSource();
                            if (window.getContentPane().getComponent(0) instanceof PanelHedgeSettleTicket)
                            {
                                ((PanelHedgeSettleTicket)window.getContentPane().getComponent(0)).finalize();
                            }
                        } catch (Exception ex)
                        {
                            logger.log(Level.WARNING, "Err in btnHedge_actionPerformed - closing PanelHedgeSettleTicket", ex);
                        }
                    }
                });

        dialog.setVisible(true);
    }

    /**
     * Public entry for closing from outside; it does the same as finalize.
     */
    public void close()
    {
        finalize();
    }

    
    /**
     * Saves the batch size and mode, stops quote updates and closes the OCO panel. It is called on
     * cancel, after confirmation, on a lost connection, from close and from window listeners, and
     * any failure is logged.
     */
    @Override
    public void finalize()
    {
        try
        {
            this.saveLayout("PAMM Mode", controlManager.getApplet().getUserConfigHandler());
            controlManager.getQSManager().removeListener(this);
            ocoPanel.close();
            super.finalize();
        } catch (Throwable ex)
        {
            logger.log(Level.WARNING, "Err in finalize", ex);
        }

    }

    // Listener for Quote data changed
    @Override
    public void onAuthReply(List lst)
    {
        // Replies to authentication only refresh the price; margins are left to onQuoteDataChange.
        try
        {
            refreshPrice(lst);
        } catch (Exception ex)
        {
            logger.log(Level.WARNING, "Err in onAuthReply - refresh", ex);
        }
    }

    /**
     * Each quote change refreshes the price and recomputes every client's margin, since the margin
     * depends on the live quote.
     */
    @Override
    public void onQuoteDataChange(List lst)
    {
        try
        {
            refreshPrice(lst);
            int i = clientList.size();
            while (i-- > 0)
            {
                FXClient client = (FXClient) clientList.get(i);
                ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
                if (info != null)
                {
                    updateMargin(info, client.getClientCode(), marketCode);
                }
            }
        } catch (Exception ex)
        {
            logger.log(Level.WARNING, "Err in onQuoteDataChange - refresh", ex);
        }
    }

    /**
     * Clearing both makes the next quote count as the first price, so the indicator restarts at
     * direction 0.
     */
    @Override
    public void onQuoteServerLost()
    {
        currentPrice = null;
        lastPrice = null;
    }

    /**
     * Nothing is done here; the next quote change restores the price.
     */
    @Override
    public void onQuoteServerResumeSuccess()
    {
    }

    /**
     * True only when priceStatus is 1.
     */
    private boolean isQuoteAvailable()
    {
        if (1 == priceStatus)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * True when the selected mode label equals the PAMM text.
     */
    public boolean getPAMMSelected()
    {
        return modeRadio.getSelected(true).equals(resources.t("PAMM"));
    }

    /**
     * An empty or "0" batch is reported as 1.
     */
    public String getBatchSize()
    {
        String text = batchField.getText();
        if (text.equals("") || text.equals("0"))
        {
            return "1";
        } else
        {
            return text;
        }
    }

    /**
     * Saves the batch size and mode under keys built from mode. An empty batch is saved as 1, zero
     * and negative values are not saved, and a non-integer is logged. The mode is saved only when
     * one is selected, and a null config saves nothing.
     */
    public void saveLayout(String mode, com.zalrilio.feapp.util.UserConfigHandler config) throws Exception
    {
        if (config == null)
        {
            return;
        }

        try
        {
            String key = UserConfigHandler.getKey("Batch Size", mode);
            String value = batchField.getText();
            if (value.equals(""))
            {
                value = "1";
            }
            if (Integer.parseInt(value) > 0)
            {
                config.setProperty(key, value);
            }
        } catch (Throwable ex)
        {
            logger.log(Level.WARNING, "Err in saveLayout - batch size", ex);
        }

        try
        {
            if (modeRadio.getSelected(false) == null)
            {
                return;
            }
            String key = UserConfigHandler.getKey("IS_PAMM", mode);
            config.setProperty(key, Boolean.toString(modeRadio.getSelected(true).equals(resources.t("PAMM"))));
        } catch (Throwable ex)
        {
            logger.log(Level.WARNING, "Err in saveLayout - whether used PAMM", ex);
        }
    }

    /**
     * Applies preferences and saved settings: the default size (forced to 1 when isV9 or
     * isTheV9WhiteLabel), the default order type, the batch size and the mode. Restore mode uses
     * empty sizes, batch 0 and pammDefault instead. The mode handler is called directly after the
     * button is selected, so sizes and columns follow the mode. With no saved value the default is
     * PAMM; when no PAMM mode exists, onPammSelected returns at once, so sizes keep the default
     * and the allocation column stays hidden.
     */
    public void initLayout(UserConfigHandler config, String mode)
    {
        if (config == null)
        {
            return;
        }

        Preferences pf = controlManager.getPreferences();

        try
        {
            defaultOrderSize = pf.getOrderSizeOE();
            if ((controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel()) && !defaultOrderSize.equals("1"))
            {
                defaultOrderSize = "1";
            }

            for (int i = 0; i < clientList.size(); i++)
            {
                FXClient client = (FXClient) clientList.get(i);
                ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
                LotSpinField sizeField = info.getSizeField();
                sizeField.setValue(restoreMode ? "" : defaultOrderSize);
            }
        } catch (Throwable ex)
        {
            logger.log(Level.WARNING, "Err in initLayout - order size", ex);
        }

        try
        {
            defaultOrderType = pf.getOrderTypeOE();
            // Selects the preferred type now that defaultOrderType is loaded.
            selectOrderType(orderTypeRadio);
        } catch (Throwable ex)
        {
            logger.log(Level.WARNING, "Err in initLayout - type", ex);
        }

        if (restoreMode)
        {
            batchSizeText = "0";
            batchField.setText("0");
        } else
        {
            String key = UserConfigHandler.getKey("Batch Size", mode);
            try
            {
                String batchSizeText = config.getProperty(key, "1");
                batchField.setText(batchSizeText.equals("") ? "1" : batchSizeText);
                this.batchSizeText = batchSizeText;
            } catch (Throwable ex)
            {
                logger.log(Level.WARNING, "Err in initLayout - batch size", ex);
            }
        }

        if (restoreMode)
        {
            if (pammDefault)
            {
                modeRadio.setSelected(resources.t("PAMM"), true);
                onPammSelected(null);
            } else
            {
                modeRadio.setSelected(resources.t("Normal"), true);
                applyNormalMode(null);
            }
        } else
        {
            String key = UserConfigHandler.getKey("IS_PAMM", mode);
            try
            {
                String pamm = config.getProperty(key, "true");
                if (pamm.equals("true"))
                {
                    modeRadio.setSelected(resources.t("PAMM"), true);
                    onPammSelected(null);
                } else
                {
                    modeRadio.setSelected(resources.t("Normal"), true);
                    applyNormalMode(null);
                }
            } catch (Throwable ex)
            {
                logger.log(Level.WARNING, "Err in initLayout - whether used PAMM", ex);
            }
        }
    }

    /**
     * Splits the batch by coefficient: each client gets floor(batch × coefficient ÷ pammCoeffSum).
     * The shortfall is then handed out one minTradeMultiple at a time, in one pass over
     * getMmModeList order, to clients with a size, while any remains. Batch 10 with three
     * coefficients of 1 gives 3 each with 1 left, so with a multiple of 1 the first listed client
     * gets 4. Clients without a coefficient, or an empty batch, get an empty size.
     */
    private void recalcPammSizes()
    {
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < clientList.size(); i++)
        {
            FXClient client = (FXClient) clientList.get(i);
            ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
            LotSpinField sizeField = info.getSizeField();
            JTextField pammField = info.getPammField();
            if (batchField.getText() != null && batchField.getText().equals("")
                == false && pammField.getText() != null && pammField.getText().equals("") == false && pammCoeffSum != 0)
            {

                BigDecimal oneClientSum =
                        (new BigDecimal(batchField.getText())).multiply(new BigDecimal(pammField.getText())).divide(new BigDecimal(pammCoeffSum), 0, BigDecimal.ROUND_DOWN);
                sum = sum.add(oneClientSum);
                sizeField.setValue(oneClientSum.toString());
            } else
            {
                sizeField.setValue("");
            }
        }

        BigDecimal diffSum = BigDecimal.ZERO;
        if (batchField.getText() != null && batchField.getText().equals("") == false)
        {
            diffSum = (new BigDecimal(batchField.getText())).subtract(sum);
        }

        ArrayList mmModeList = controlManager.getMmModeList();
        for (int i = 0; i < mmModeList.size() && diffSum.compareTo(BigDecimal.ZERO) > 0; i++)
        {
            FXPAMM pamm = (FXPAMM) mmModeList.get(i);
            ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(pamm.getSClientCode());
            LotSpinField sizeField = info.getSizeField();
            String sizeString = sizeField.getValue();
            if (sizeString != null && sizeString.equals("") == false)
            {
                sizeField.setValue(String.valueOf(new BigDecimal(sizeString).add(minTradeMultiple)));
                diffSum = diffSum.subtract(minTradeMultiple);
            }
        }
    }

    /**
     * Clicks the radio whose label is the text for defaultOrderType; a null radio does nothing.
     */
    private void selectOrderType(PanelRadioButton type)
    {
        if (type != null)
        {
            UtilWorker.getOrderTypeString(5, resources);
            UtilWorker.getOrderTypeString(4, resources);
            UtilWorker.getOrderTypeString(3, resources);
            String valueText = UtilWorker.getOrderTypeString(defaultOrderType, resources);

            type.doClick(valueText);
        }
    }

    /**
     * Rebuilds the open price items from every client's settle rows. Each addItems call creates a
     * new combo from all items gathered so far, so the combo left after the last client holds
     * every distinct price.
     */
    private void refreshOpenPriceCombo()
    {
        openPriceCombo.reset();
        for (int i = 0; i < clientList.size(); i++)
        {
            FXClient client = (FXClient) clientList.get(i);
            ClientOrderInfo info = (ClientOrderInfo) clientInfos.get(client.getClientCode());
            ArrayList settleRows = info.getSettleRows();
            if (settleRows != null)
            {
                openPriceCombo.addItems(settleRows);
            }
        }
    }

    /**
     * Fills or clears every settle field whose open price text equals key: checked sets the full
     * outstanding size and unchecked sets 0. Two orders at the same price therefore change
     * together.
     */
    public void updateSizeSelection(String key, boolean isChecked)
    {
        @SuppressWarnings("unused")
        HashMap outstandingSizesMap = null;
        @SuppressWarnings("unused")
        BigDecimal sum = null;
        @SuppressWarnings("unused")
        CheckComboItem selectedItem = null;
        ArrayList openOrderList = settlePanel.getSettledOrderList();
        for (int i = 0; i < openOrderList.size(); i++)
        {
            ((SettledOrders) openOrderList.get(i)).priceKey.toString();
            if (((SettledOrders) openOrderList.get(i)).priceKey.toString().equals(key))
            {
                if (isChecked)
                {
                    ((SettledOrders) openOrderList.get(i)).sizeField.setValue(((SettledOrders) openOrderList.get(i)).outstandingSize.toString());
                } else
                {
                    ((SettledOrders) openOrderList.get(i)).sizeField.setValue(0.0);
                }
            }
        }
    }

    /**
     * Combo of check items, one per distinct open price; choosing an item toggles its check and
     * applies the change through updateSizeSelection. reset must be called before addItems, since
     * it creates the lists.
     */
    final class CheckCombo implements ActionListener
    {

        private ArrayList items;
        private ArrayList seenLabels;
        private JComboBox combo;
        private CheckComboItem selectedItem;

		@Override
        public final void actionPerformed(ActionEvent e)
        {
            selectedItem = (CheckComboItem) ((JComboBox) e.getSource()).getSelectedItem();
            selectedItem.checkBox.setSelected(selectedItem.checked = !selectedItem.checked);
            updateSizeSelection(selectedItem.label, selectedItem.checked);
        }

        private void addItems(ArrayList list)
        {
            for (int i = 0; i < list.size(); i++)
            {

                MarketSettleRow row = (MarketSettleRow) list.get(i);
                FXCurrencyPair fxCurrencyPair = controlManager.getFXCurrencyPair(row.getOrder().getMarketCode());
                String price = Helper.formatDecimal(row.getOrder().getPrice(), fxCurrencyPair).toString();
                // Prices already listed are skipped, so each price appears once.
                if (seenLabels.contains(price))
                {
                    continue;
                }
                seenLabels.add(price);
                // New items start checked when fullSettleDefault is on, matching the starting
                // values of the settle fields.
                JCheckBox cb = new JCheckBox(price, fullSettleDefault);
                items.add(new CheckComboItem(price, Boolean.valueOf(fullSettleDefault), cb));
            }
            combo = new JComboBox(items.toArray());
            combo.setRenderer(new CheckComboRenderer());
            combo.addActionListener(this);
            // Tracks the selected item on property changes as well as on actions.
            combo.addPropertyChangeListener(
                    new PropertyChangeListener()
            {

                @Override
                public final void propertyChange(PropertyChangeEvent arg0)
                {
                    JComboBox combo = (JComboBox) arg0.getSource();
                    selectedItem = (CheckComboItem) combo.getSelectedItem();
                }
            });
        }

        private void reset()
        {
            seenLabels = new ArrayList();
            items = new ArrayList();
        }
    }

    /**
     * One open price entry: its label is the price text, checked is its current state, and
     * checkBox mirrors that state.
     */
    final class CheckComboItem
    {

        Boolean checked;
        String label;
        int index;
        JCheckBox checkBox;

        public CheckComboItem(String label, Boolean checked, JCheckBox cBox)
        {
            this.label = label;
            this.checked = checked;
            this.index = this.index;
            this.checkBox = cBox;
        }
    }

    /**
     * Draws every item with one shared check box, setting its text and check state per item; a
     * selected row is drawn gray with white text.
     */
    final class CheckComboRenderer implements ListCellRenderer
    {

        JCheckBox renderBox = new JCheckBox();

        public CheckComboRenderer()
        {
        }

        @Override
        public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {

            renderBox.setOpaque(true);
            CheckComboItem checkItem = (CheckComboItem) value;
            renderBox.setText(checkItem.label);
            renderBox.setSelected(checkItem.checked);
            renderBox.setBackground(isSelected ? Color.gray : Color.white);
            renderBox.setForeground(isSelected ? Color.white : Color.black);
            return renderBox;
        }
    }

    //a push object to maintain the information of each client
    final class ClientOrderInfo
    {

        /**
         * Stays -1 until prepareHedgeRow stores the real maximum; submitOrders checks it only when
         * it is above zero.
         */
        private BigDecimal maxSettle = new BigDecimal(-1);
        /**
         * This client's opposite-side orders on this market, in outstanding-list order; the
         * constructor always creates the list.
         */
        private ArrayList settleRows;
        /**
         * Pixel height of this client's settle content: 25 for each spacer, plain row, hedge row
         * or Select All row, and 60 for each row with reduce buttons; the client table uses it for
         * spacers and for compact mode.
         */
        private int totalHeight = 0;
        /**
         * Compared with the event source in btnHedge_actionPerformed to find the client whose
         * button fired.
         */
        private IFXJButton hedgeButton = null;
        /**
         * Size, allocation, contract and margin fields of this client's open row, set by
         * buildClientPanel.
         */
        private LotSpinField sizeField = null;
        private JTextField pammField = null;
        private JTextField contractField = null;
        private JTextField marginField = null;

        public ClientOrderInfo()
        {
            settleRows = new ArrayList();
        }

        public final void setMaxSettle(BigDecimal maxSettle)
        {
            this.maxSettle = maxSettle;
        }

        public final BigDecimal getMaxSettle()
        {
            return maxSettle;
        }

        public final ArrayList getSettleRows()
        {
            return settleRows;
        }

        public final void setHedgeButton(IFXJButton btnHedge)
        {
            hedgeButton = btnHedge;
        }

        public final IFXJButton getHedgeButton()
        {
            return hedgeButton;
        }

        public final void setSizeField(LotSpinField field)
        {
            sizeField = field;
        }

        public final void setPammField(JTextField field)
        {
            pammField = field;
        }

        public final void setContractField(JTextField field)
        {
            contractField = field;
        }

        public final void setMarginField(JTextField field)
        {
            marginField = field;
        }

        public final LotSpinField getSizeField()
        {
            return sizeField;
        }

        public final JTextField getPammField()
        {
            return pammField;
        }

        public final JTextField getContractField()
        {
            return contractField;
        }

        public final JTextField getMarginField()
        {
            return marginField;
        }

        public final void addHeight(int n)
        {
            totalHeight += n;
        }

        public final int getTotalHeight()
        {
            return totalHeight;
        }
    }

    /**
     * Filter for the batch field: after each insert, replace or remove it recomputes the PAMM
     * sizes and records the batch text, so onPammSelected can restore it.
     */
    class DocumentAction extends DocumentSizeFilter
    {

        public DocumentAction(int maxCharacters, String sType)
        {
            super(maxCharacters, sType);

        }

		@Override
        public final void insertString( DocumentFilter.FilterBypass fb, int offs, String strNew, AttributeSet a ) throws BadLocationException
        {
            super.insertString( fb, offs, strNew, a );
            recalcPammSizes();
            batchSizeText = batchField.getText();
        }

		@Override
        public final void replace( DocumentFilter.FilterBypass fb, int offs, int length, String strNew, AttributeSet a ) throws BadLocationException
        {
            super.replace( fb, offs, length, strNew, a );
            recalcPammSizes();
            batchSizeText = batchField.getText();
        }
		
		@Override
        public final void remove( DocumentFilter.FilterBypass fb, int offs, int length ) throws BadLocationException
        {
			super.remove(fb, offs, length);
            // Text left empty by a removal is recorded as "0".
            String batchtext = batchField.getText().equals("") ? "0" : batchField.getText();
            recalcPammSizes();
            batchSizeText = batchtext;
        }
	
    }

    // processing dialog that confirms and submits the order
    final class IFXDialogMarketOpenAsyn extends JDialog
    {

        /**
         * The ticket panel; MarketOrderThread sets its cursor.
         */
        private Container owner;  //JPanel
        private JPanel contentPanel;
        private JLabel messageLabel;

        public IFXDialogMarketOpenAsyn(Frame frame, String title, boolean isModal, Container panelInMarketTicket)
        {
            super(frame, title, isModal);

            owner = panelInMarketTicket;

            contentPanel = new JPanel();
            contentPanel.setBorder(BorderFactory.createEmptyBorder(30, 90, 30, 90));
            messageLabel = new JLabel(resources.t("Processing, please wait"));
            contentPanel.add(messageLabel, BorderLayout.CENTER);
            getContentPane().add(contentPanel);
        }

		/**
		 * Window events are swallowed, so the user cannot close the processing dialog;
		 * MarketOrderThread hides it when sending ends.
		 */
		@Override
        protected final void processWindowEvent(WindowEvent evt)
        {
            //don't close
        }

        /**
         * Runs the custom reduce dialog first, then the order confirmation popup when no custom
         * reduce was needed, then reads a fresh price for this side from the quote list. An
         * inactive market or a missing price stops it with a popup. It returns true only after
         * MarketOrderThread has started with that price.
         */
        public final boolean confirmAndSubmit()
        {
            // confirm first
            if (!showCustomReduceDialog())
            {
                return false;
            }

            if (customReduceSettle == null)
            {
                //		show confirmation dialog
                if (controlManager.getApplet().getConfirmButtonShowing() == 1)
                {
                    // The confirmation is asked when the confirm button setting is 1 and either
                    // the preference asks for it or neither isV9 nor isTheV9WhiteLabel holds.
                    if (controlManager.getPreferences().getConfirmOE() != 0
                        || (!controlManager.getApplet().isV9() && !controlManager.getApplet().isTheV9WhiteLabel()))
                    {
                        MessagePopup mp =
                                new MessagePopup(this,
                                                 resources.t("Market Order"),
                                                 resources.t("Val_Confirm_Order"), 2, resources,
                                                 null, 3, "Order_Confirm");
                        mp.show();

                        if (!mp.isOK())
                        {
                            return false;
                        }
                    }
                }
            }

            String price = null;
            if (controlManager != null && controlManager.getQSManager() != null && controlManager.getQSManager().getStreamProductTradingList() != null)
            {
                List lstTrading = controlManager.getQSManager().getStreamProductTradingList();
                int i = lstTrading.size();
                while (i-- > 0)
                {
                    StreamProductTrading pt = (StreamProductTrading) lstTrading.get(i);
                    if (pt.getMarketCode() != marketCode)
                    {
                        continue;
                    }
                    // With the indicator switch on, an entry marked "I" fails the submit.
                    if (controlManager.getApplet().isQSIndicatorOn() && pt.getCurrPrice().getIndicator().equalsIgnoreCase("I"))
                    {
                        MessagePopup popup = new MessagePopup(this, resources.t("Error"), resources.t("Err_Market_Inactive_Fail"), -1, resources, null, 1);
                        popup.show();
                        return false;
                    }
                    if (side == 1)
                    {
                        price = pt.getCurrPrice().getBid();
                    } else                              //buy
                    {
                        price = pt.getCurrPrice().getAsk();
                    }
                    // Moves the price indicator as refreshPrice does, using the price just read.
                    if (lastPrice == null)
                    {
                        priceIndicator.updatePrice(price, 0);
                        lastPrice = price;
                    } else if (!currentPrice.equals(lastPrice))
                    {
                        BigDecimal idxCur = new BigDecimal(price);
                        BigDecimal idxLast = new BigDecimal(lastPrice);
                        priceIndicator.updatePrice(price, idxCur.compareTo(idxLast));
                        lastPrice = price;
                    }
                    break;
                }
                if (controlManager.isQuoteServerAvailable() && (price != null && price.length() > 0))
                {
                    MarketOrderThread thConfirm = new MarketOrderThread(owner, this, price);
                    thConfirm.start();
                } else
                {
                    MessagePopup mp =
                            new MessagePopup(this,
                                             resources.t("Error"),
                                             resources.t("Quote Data is not available now"), -1, resources, null, 1);
                    mp.show();
                    return false;
                }
            } else
            {
                return false;
            }

            return true;
        }

		/**
		 * Showing runs confirmAndSubmit first and shows the modal dialog only on success, so a
		 * cancelled confirmation never shows it. Because the dialog is modal, the show blocks
		 * until the thread hides it.
		 */
		@Override
        public final void setVisible(boolean b)
        {
            if (b)
            {
                if (confirmAndSubmit())
                {
                    super.setVisible(b);
                }
            } else
            {
                super.setVisible(b);
            }
        }
    }

    /**
     * Runs confirmOrders off the event thread with wait cursors on the dialog and the ticket;
     * afterwards it restores the cursors and hides the processing dialog, even when sending fails.
     */
    final class MarketOrderThread extends Thread
    {

        private Component ownerComponent;
        private JDialog dialog;
        private String price;

        public MarketOrderThread(Component owner, JDialog dialog, String price)
        {
            ownerComponent = owner;
            this.dialog = dialog;
            this.price = price;
        }

		@Override
        public final void run()
        {
            try
            {
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ownerComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                confirmOrders(price);
            } finally
            {
                try
                {
                    dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                } catch (Throwable ex)
                {
                }
                try
                {
                    ownerComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                } catch (Throwable ex)
                {
                }

                // Queued on the event thread so the hide runs after a pending modal show.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        dialog.setVisible(false);
                    }
                });
            }
        }
    }

    final class SettledOrders
    {

        /**
         * One settle order for the open price selector: its formatted open price, its outstanding
         * size and its settle field.
         */
        BigDecimal priceKey;
        BigDecimal outstandingSize;
        LotSpinField sizeField;
    }

    /**
     * Static accessors used by MarginUpdateSpinField to reach the private marketCode and
     * updateMargin.
     */
    static final int getMarketCode4(PanelMarketOrderTicket ticket)
    {
        return ticket.marketCode;
    }

    static final void updateMarginOf(PanelMarketOrderTicket ticket, ClientOrderInfo info, String clientCode, int marketCode)
    {
        ticket.updateMargin(info, clientCode, marketCode);
    }
}
