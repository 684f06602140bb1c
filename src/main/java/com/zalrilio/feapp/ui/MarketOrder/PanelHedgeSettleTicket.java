/*
 * Builds a Swing ticket for hedge-settling one client's outstanding buy and sell orders in one
 * market against each other. The constructor collects the matching orders into a table of
 * per-order settle-size fields and limit-settle controls. It then lays out the panel and
 * subscribes to quote updates, which keep the price label and the stored bid and ask current. On
 * submit the input must show equal buy and sell totals and a live quote, and an optional
 * custom-reduce dialog or confirmation runs. The chosen orders then go to the server in one
 * combined request built from semicolon-delimited strings. The replies fill a result table shown
 * according to the applet's reply setting, and the parent dialog is closed and the quote listener
 * removed.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.RequestWorker.MarketOrderWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.ColorConfig;
import com.zalrilio.feapp.ui.ConfrmObject;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.PanelByComponent;
import com.zalrilio.feapp.ui.PanelConfirmation;
import com.zalrilio.feapp.ui.PanelCustomReduceLimitSettle;
import com.zalrilio.feapp.ui.PanelGeneral;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.CancelLimitSettleHandler;
import com.zalrilio.feapp.ui.util.KeyComponent;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.exception.FXFieldNotFoundException;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * Registered as a quote listener in the constructor, so the market price and the bid/ask used for
 * settling follow the live stream until finalize unregisters it.
 */
public class PanelHedgeSettleTicket extends JPanel implements StreamProductTradingListener {

    private Logger logger = Logger.getLogger("Panel Hedge Settle Ticket");
    private ControlManager controlManager;
    private int marketCode;
    private String clientCode;
    /**
     * Filled by refreshOrders with this client's orders in this market, split by side (1 is sell,
     * 0 is buy).
     */
    private ArrayList sellOrders = new ArrayList();
    private ArrayList buyOrders = new ArrayList();
    /**
     * All listed orders, buys first then sells; components holds one KeyComponent per order in the
     * same order, and both submit and validation walk components to read the user's input.
     */
    ArrayList orders = new ArrayList();
    ArrayList components = new ArrayList();
    /**
     * Latest quote for this market, empty until the first quote arrives, so validation reports
     * missing quote data until then; submit sets them to null before re-reading the stream so that
     * an absent market can be detected.
     */
    private String bidPrice = "";
    private String askPrice = "";
    private boolean allowReduce;
    /**
     * Set while a combined request is being processed; a second submit during that time only
     * closes the dialog.
     */
    private boolean submitting = false;
    /**
     * Set when any reply is a pending-or-requote error, so that the applet's pending and requote
     * ticket list is opened after the result.
     */
    private boolean pendingOrRequote = false;
    private RS resources;

    public PanelHedgeSettleTicket(ControlManager aControlManager, RS aResources, String aClientCode, int aMarketCode, boolean allowReduce) {
        try {
            controlManager = aControlManager;
            marketCode = aMarketCode;
            clientCode = aClientCode;
            this.allowReduce = allowReduce;

            this.resources = aResources;
            //init all subcomponents and re-size
            refreshOrders();
            initComponents();

            //market data set listener
            controlManager.getQSManager().addListener(this);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in constructor", ex);
        }
    }
    private PanelGeneral generalPanel;
    private JPanel summaryPanel;
    private JLabel marketPriceLabel;
    private JLabel priceLabel;
    private JScrollPane scrollPane;
    private PanelByComponent orderTable;
    private JPanel buttonPanel;
    private IFXJButton submitButton;
    private IFXJButton cancelButton;

    /**
     * Lays out, top to bottom, the currency line, the market price row, the scrolling order table
     * and the submit and cancel buttons; the price label stays empty until refreshMarketPrice
     * fills it.
     */
    final void initComponents() throws Exception {
        generalPanel = new PanelGeneral(resources);
        summaryPanel = new JPanel();
        marketPriceLabel = new JLabel(resources.t("Market Price") + ": ");
        priceLabel = new JLabel();
        scrollPane = new JScrollPane();
        buttonPanel = new JPanel();
        submitButton = new IFXJButton(resources.t("Submit Order"));
        cancelButton = new IFXJButton(resources.t("Cancel"));
        // Reset so that submit starts with no custom reduce result.
        customReducePanel = null;

        //layout
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The general panel shows a single row: the currency pair of this ticket's market.
        Object[][] tmpGeneralInfo = new Object[][]{
            {resources.t("Currency"), controlManager.getFXCurrencyPair(marketCode)}
        };
        generalPanel.init(tmpGeneralInfo, new int[]{1});
        this.add(generalPanel);
        this.add(summaryPanel);
        summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.X_AXIS));
        summaryPanel.add(Box.createHorizontalGlue());
        summaryPanel.add(marketPriceLabel);
        summaryPanel.add(priceLabel);
        summaryPanel.add(Box.createHorizontalGlue());
        this.add(scrollPane);
        scrollPane.getViewport().add(orderTable, null);
        scrollPane.setBorder(BorderFactory.createTitledBorder(resources.t("Hedge Settle")));
        scrollPane.setPreferredSize(new Dimension(650, 500));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        this.add(buttonPanel);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(submitButton);
        submitButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                PanelHedgeSettleTicket.this.btnSubmit_actionPerformed(e);
            }
        });
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonPanel.add(cancelButton);
        cancelButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                PanelHedgeSettleTicket.this.btnCancel_actionPerformed(e);
            }
        });
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
    }

    /**
     * Labels are opaque so the side colour fills the cell, and top-aligned (alignmentY 0) within
     * their cell.
     */
    private JLabel createLabel(String content, Color background) {
        JLabel label = new JLabel(content);
        label.setOpaque(true);
        label.setBackground(background);
        label.setAlignmentY(0.0f);
        return label;
    }

    /**
     * Builds one table cell as a single-column grid; when isReduced is set, a blank 20x20 label
     * adds a second line, making the cell taller for rows that also carry the reduce radio
     * buttons.
     */
    private JPanel createCellPanel(String content, Color background, boolean isReduced) {
        JPanel panel = new JPanel();
        panel.setOpaque(true);
        panel.setBackground(background);
        panel.setLayout(new GridLayout(0, 1));
        panel.add(createLabel(content, background));
        if (isReduced) {
            JLabel emptyLabel = createLabel(" ", background);
            emptyLabel.setPreferredSize(new Dimension(20, 20));
            panel.add(emptyLabel);
        }
        return panel;
    }

    /**
     * Collects the outstanding orders for this client and market and builds one table row plus one
     * KeyComponent per order; it creates orderTable but does not add it to the panel.
     */
    private void refreshOrders() {
        //get lot size
        FXClientProductParamEx productParam = controlManager.getProductParam(clientCode, marketCode);
        BigDecimal threshold = new BigDecimal(0.01);
        BigDecimal lotSize = null;
        BigDecimal tempMinTrade = BigDecimal.ZERO;
        try {
            // If the first field is missing, the exception skips the second read and the value
            // stays zero; otherwise the value from the second read is the one passed to every lot
            // field.
            tempMinTrade = productParam.getFXRowSet().getBigDecimal("numMinTrade");
            tempMinTrade = productParam.getFXRowSet().getBigDecimal("numMinTradeMultiple");
        } catch (FXFieldNotFoundException ex) {
            logger.log(Level.SEVERE, "Error to referesh client product param", ex);
        }
        //loop its order
        List tempOrders = UtilWorker.extractOrder(controlManager.getOutstandingOrderList(), true, false);
        sellOrders.clear();
        buyOrders.clear();
        int __order_count = tempOrders.size();
        for (int i = 0; i < __order_count; ++i) {
            FXOrder order = (FXOrder) tempOrders.get(i);
            // Side values other than 0 or 1 fall into neither list and are not shown.
            if (order.getMarketCode() == marketCode && order.getClientCode().equals(clientCode)) {
                if (order.getSide() == 1) {
                    sellOrders.add(order);
                }
                if (order.getSide() == 0) {
                    buyOrders.add(order);
                }
            }
        }

        //order list
        this.orders = new ArrayList();
        this.components = new ArrayList();
        __order_count = buyOrders.size();
        for (int i = 0; i < __order_count; ++i) {
            orders.add(buyOrders.get(i));
        }
        __order_count = sellOrders.size();
        for (int i = 0; i < __order_count; ++i) {
            orders.add(sellOrders.get(i));
        }
        //header white space
        String whiteSpace = "";
        // Pads the last header title with spaces so that column is at least as wide as the wider
        // reduce caption plus 6 pixels. For example, captions 84 and 90 pixels wide, a 70-pixel
        // title and a 4-pixel space give headerLength 96 and (96 - 70) / 4 = 6 spaces, the integer
        // division dropping the remainder.
        int autreLength = getFontMetrics(this.getFont()).stringWidth(resources.t("Auto Reduce"));
        int cusLength = getFontMetrics(this.getFont()).stringWidth(resources.t("Custom Reduce"));
        int headerLength = 6 + Math.max(autreLength, cusLength);
        int titleLength = getFontMetrics(this.getFont()).stringWidth(resources.t("Cancel Limit Settle"));
        int sigLength = getFontMetrics(this.getFont()).stringWidth(" ");
        int delta = 0;
        if (titleLength < headerLength) {
            delta = Math.round((headerLength - titleLength) / sigLength);
        }
        for (int i = 0; i < delta; ++i) {
            whiteSpace += " ";
        }

        //table header
        String titles[] = {resources.t("Account"), resources.t("B/S"), resources.t("Execute Date"), resources.t("Order No."), resources.t("Open Price"),
            resources.t("Outstanding Size"), resources.t("Settle Size"), resources.t("Cancel Limit Settle") + whiteSpace};
        //table rows
        ArrayList rows = new ArrayList();
        // Each row has eight columns: six read-only cells, the settle-size field, and the
        // limit-settle column at index 7.
        int nOrders = orders.size();
        for (int i = 0; i < nOrders; ++i) {
            FXOrder order = (FXOrder) orders.get(i);
            FXCurrencyPair curPair = controlManager.getFXCurrencyPair(order.getMarketCode());
            //the component key
            KeyComponent keyComponent = new KeyComponent(order);
            //get color
            Color color = null;
            // Sell rows use ColorSell; every other side uses ColorBuy.
            if (order.getSide() == 1) {
                color = ColorConfig.getColor("ColorSell");
            } else {
                color = ColorConfig.getColor("ColorBuy");
            }
            //row panels
            ArrayList rowPanels = new ArrayList();
            BigDecimal leftSize = this.controlManager.getLimitSettleSizeLeft(order);
            // An order counts as having a limit settle when getLimitSettleSizeLeft returns less
            // than its outstanding size, for example 0.5 against 2.
            boolean hasLimitSettle = leftSize.compareTo(order.getOutstandingSize()) < 0;
            // Only then do the text cells get a second line, because only then does the cancel
            // column hold the extra radio buttons.
            boolean isTwoRows = hasLimitSettle && this.allowReduce ? true : false;
            JPanel outstandingPanel = this.createCellPanel(order.getClientCode(), color, isTwoRows);
            JPanel sidePanel = this.createCellPanel(
                    order.getSide() == 1 ? resources.t("Sell") : resources.t("Buy"), color, isTwoRows);
            JPanel orderPanel = this.createCellPanel(Helper.getServerFormatDateSTZ(order.getOutstandingTrade()), color, isTwoRows);
            JPanel initPanel = this.createCellPanel(String.valueOf(order.getOrder()), color, isTwoRows);
            JPanel openPriceLabel = this.createCellPanel(Helper.formatDecimal(order.getPrice(), curPair).toString(), color, isTwoRows);
            JPanel outstandingSize = this.createCellPanel(String.valueOf(order.getOutstandingSize()), color, isTwoRows);

            rowPanels.add(outstandingPanel);
            rowPanels.add(sidePanel);
            rowPanels.add(orderPanel);
            rowPanels.add(initPanel);
            rowPanels.add(openPriceLabel);
            rowPanels.add(outstandingSize);

            //lotsize field 

            LotSpinField fldLotSize = new LotSpinField(tempMinTrade.doubleValue(), 2, order.getOutstandingSize().doubleValue(), 0.0d, "0");
            keyComponent.appendLotSpinField(fldLotSize);
            rowPanels.add(fldLotSize);
            JPanel cancelPanel = new JPanel();
            cancelPanel.setLayout(new GridLayout(0, 1));
            if (hasLimitSettle) {
                // The handler links the checkbox and radio buttons to this order's lot field. The
                // checkbox is appended first (getCheckBox(0)), then the auto radio button (index
                // 0) and the custom radio button (index 1), which showCustomReduceDialog reads.
                CancelLimitSettleHandler handler = new CancelLimitSettleHandler(this.allowReduce, resources);
                handler.init(fldLotSize, order, this.controlManager);

                JCheckBox cancelCheckBox = handler.getCancelLimitSettleCheckBox();
                cancelCheckBox.setText(resources.t("Cancel"));
                cancelCheckBox.setOpaque(true);
                cancelCheckBox.setBackground(color);
                cancelCheckBox.setPreferredSize(new Dimension(100, 14));
                keyComponent.appendCheckBox(cancelCheckBox);
                cancelPanel.add(cancelCheckBox);
                if (this.allowReduce) {
                    JRadioButton autoRadiobutton = handler.getAutoReduceLimitSettleRadioButton();
                    autoRadiobutton.setOpaque(true);
                    autoRadiobutton.setBackground(color);
                    autoRadiobutton.setPreferredSize(new Dimension(20, 14));
                    keyComponent.appendRadioButton(autoRadiobutton);
                    cancelPanel.add(autoRadiobutton);

                    JRadioButton customRadiobutton = handler.getCustomReduceLimitSettleRadioButton();
                    customRadiobutton.setOpaque(true);
                    customRadiobutton.setBackground(color);
                    customRadiobutton.setPreferredSize(new Dimension(20, 14));
                    keyComponent.appendRadioButton(customRadiobutton);
                    cancelPanel.add(customRadiobutton);
                }
            } else {
                // Orders without a limit settle get only an N/A label and have no checkbox or
                // radio button appended, which is why later reads of those controls check for
                // null.
                cancelPanel.add(createLabel("  " + resources.t("N/A"), color));
            }
            rowPanels.add(cancelPanel);
            rows.add(rowPanels);
            this.components.add(keyComponent);
        }
        orderTable = new PanelByComponent(titles, rows, 15, 2, new Insets(0, 0, 0, 0), true, resources, null);
        // Interbank sessions hide the limit-settle column; submit also forces the close-full flag
        // off for them.
        if (this.controlManager.getApplet().isInterBankFX()) {
            orderTable.setColumnVisisble(7, false);
        }
    }
    private PanelCustomReduceLimitSettle customReducePanel;

    /**
     * Returns false only when the user cancels the custom reduce dialog. It collects the orders
     * whose size field holds a positive value and whose custom radio button is selected, mapping
     * each order to its size text. With none selected it returns true and leaves customReducePanel
     * null, which submit reads as no custom reduce.
     */
    private boolean showCustomReduceDialog() {
        //reset
        customReducePanel = null;
        //get components who has been selected to processing
        ArrayList selectedOrder = new ArrayList();
        HashMap selectedOrderMap = new HashMap();

        KeyComponent key = null;
        int componentSize = this.components.size();
        for (int i = 0; i < componentSize; ++i) {
            key = (KeyComponent) this.components.get(i);
            LotSpinField lot = key.getLotSpinField(0);
            JRadioButton button = key.getRadionButton(1);
            // A blank field or a value of zero or less is skipped; non-blank text must parse as a
            // decimal.
            if (lot != null && (lot.getValue().length() > 0) && new BigDecimal(lot.getValue()).compareTo(BigDecimal.ZERO) > 0 && button != null && button.isSelected()) {
                selectedOrder.add(key.getKey());
                selectedOrderMap.put(key.getKey(), lot.getValue());
            }
        }
        //check size
        if (selectedOrder.size() <= 0) {
            return true;
        }
        customReducePanel = new PanelCustomReduceLimitSettle(selectedOrder, selectedOrderMap, this.controlManager, resources);
        JDialog dialog = Helper.createDialog(resources.t("Custom Reduce Limit Settle"), customReducePanel, Helper.findParentFrame(this));
        // The cancel flag is read as soon as setVisible returns; on cancel the panel is dropped
        // and submit stops.
        dialog.setVisible(true);
        if (this.customReducePanel.isCustomReduceCancel()) {
            this.customReducePanel = null;
            return false;
        }
        return true;
    }

    /**
     * Validates the input, optionally gathers custom reduce values or a confirmation, snapshots
     * the quote, sends one combined settle request and shows the replies. Every path past the
     * quote server check closes the parent dialog.
     */
    public void btnSubmit_actionPerformed(ActionEvent e) {

        //validate input
        if (!validateSettleInput()) {
            return;
        }
        if (!showCustomReduceDialog()) {
            return;
        }

        // The plain confirmation is skipped when the custom reduce dialog was shown and accepted,
        // and it appears only when the applet's confirm setting is 1.
        if (customReducePanel == null) {
            //confirmation
            if (controlManager.getApplet().getConfirmButtonShowing() == 1) {
                MessagePopup popup = new MessagePopup(this, resources.t("Hedge Settle Ticket"), resources.t("Val_Confirm_Process"), 2, resources);
                popup.show();
                if (!popup.isOK()) {
                    return;
                }
            }
        }
        //send order
        bidPrice = null;
        askPrice = null;
        if (controlManager == null || controlManager.getQSManager() == null || controlManager.getQSManager().getStreamProductTradingList() == null) {
            return;
        }
        refreshMarketPrice(controlManager.getQSManager().getStreamProductTradingList());
        String bid = null;
        String ask = null;
        if (bidPrice == null || askPrice == null) {
            // Called only to show the quote-unavailable message, after re-checking the sizes; its
            // result is ignored and submit stops.
            validateSettleInput();
            return;
        }
        // The prices are copied to locals after a final validation, so the values sent to the
        // server and shown in failed rows stay fixed even if a later quote update replaces the
        // fields.
        synchronized (bidPrice) {
            synchronized (askPrice) {
                if (!validateSettleInput()) {
                    return;
                }
                bid = bidPrice;
                ask = askPrice;
            }
        }

        if (!controlManager.isQuoteServerAvailable()) {
            Helper.popupLostQuoteServerMessage(this, resources);
            return;
        }
        //dispose when submitting
        if (submitting) {
            Helper.disposeParentDialog(this);
            return;
        }
        submitting = true;
        ArrayList result = new ArrayList();
        boolean isSuccess = true;
        ArrayList row = new ArrayList();
        //header line for result table
        row.add(resources.t("Account No."));
        row.add(resources.t("Open/Settle"));
        row.add(resources.t("Reply"));
        row.add(resources.t("Status"));
        row.add(resources.t("Ticket No."));
        row.add(resources.t("Order No"));
        row.add(resources.t("Price"));
        row.add(resources.t("Size"));
        row.add(resources.t("To Settle"));
        result.add(row);

        // Each string starts with ';' and every selected order appends its value and ';'. Two
        // orders with IDs 101 and 102 and sizes 1 and 2, with only the first cancel box ticked,
        // give ';101;102;', ';1;2;' and ';1;0;'. The custom reduce strings get one entry per order
        // in the same positions, which may be empty.
        String ordersToSettle = ";";
        String sizesToSettle = ";";
        String closeFullsToSettle = ";";
        String customReducedSizeString = ";";
        String customReducedPriceString = ";";

        HashMap orderMap = new HashMap();

        int nOrder = components.size();
        for (int i = 0; i < nOrder; ++i) {
            KeyComponent comp = (KeyComponent) components.get(i);
            FXOrder order = (FXOrder) comp.getKey();
            LotSpinField oField = comp.getLotSpinField(0);
            JCheckBox oCheckBox = comp.getCheckBox(0);
            String tmpCustomReducedSizeString = "";
            String tmpCustomReducedPriceString = "";
            // Any ';' inside the custom values becomes ',' so the values cannot split the outer
            // ';' list.
            if (customReducePanel != null) {
                ArrayList __ary = customReducePanel.getCustomReduceString(this.clientCode, order);
                tmpCustomReducedSizeString = (String) __ary.get(1);
                tmpCustomReducedPriceString = (String) __ary.get(2);
                if (tmpCustomReducedSizeString == null) {
                    tmpCustomReducedSizeString = "";
                }
                if (tmpCustomReducedPriceString == null) {
                    tmpCustomReducedPriceString = "";
                }
                tmpCustomReducedSizeString = tmpCustomReducedSizeString.replaceAll(";", ",");
                tmpCustomReducedPriceString = tmpCustomReducedPriceString.replaceAll(";", ",");
            }

            // Orders with an empty or zero size are left out of every list.
            if (oField.getValue().length() > 0 && new BigDecimal(oField.getValue()).compareTo(BigDecimal.ZERO) > 0) {
                boolean selectedToCloseFull = false;
                if (oCheckBox != null) {
                    selectedToCloseFull = oCheckBox.isSelected() ? true : false;
                }
                if (this.controlManager.getApplet().isInterBankFX()) {
                    selectedToCloseFull = false;
                }
                // The order is stored by ID so that each reply row can be matched back to it
                // through the nID column.
                orderMap.put(new Long(order.getID()), order);
                ordersToSettle = ordersToSettle.concat(String.valueOf(order.getID())).concat(";");
                sizesToSettle = sizesToSettle.concat(oField.getValue()).concat(";");
                closeFullsToSettle = closeFullsToSettle.concat(selectedToCloseFull ? "1" : "0").concat(";");
                customReducedSizeString = customReducedSizeString.concat(tmpCustomReducedSizeString).concat(";");
                customReducedPriceString = customReducedPriceString.concat(tmpCustomReducedPriceString).concat(";");
            }
        }
        // A length above 1 means at least one order was appended after the leading ';'.
        if (ordersToSettle.length() > 1) {
            try {
                MarketOrderWorker worker = new MarketOrderWorker(controlManager);
                FXResultSet resultSet = worker.combineHedgeSettleOrder(
                        controlManager.getSessionID(),
                        controlManager.isAgent(),
                        controlManager.getBranchCode(),
                        clientCode,
                        marketCode,
                        new BigDecimal(bid),
                        new BigDecimal(ask),
                        ordersToSettle,
                        sizesToSettle,
                        closeFullsToSettle, customReducedSizeString, customReducedPriceString);
                // Each returned row describes one settled order; a row whose formatting throws is
                // logged and left out of the table.
                while (resultSet.next()) {
                    int nOrderResult = UtilWorker.getFXResultInteger(resultSet, "nResult", -1);
                    int reply = UtilWorker.getFXResultInteger(resultSet, "nReply", -1);
                    BigDecimal settleSize = UtilWorker.getFXResultBigDecimal(resultSet, "nSettleSize", 2, Helper.ZERO);
                    String message = UtilWorker.getFXResultString(resultSet, "sMessage", null);
                    boolean manual = UtilWorker.getFXResultString(resultSet, "bManual", "false").equalsIgnoreCase("true");
                    long settledOrderID = resultSet.getLong("nID");
                    try {
                        String statusMessage;
                        FXCurrencyPair curPair = controlManager.getFXCurrencyPair(marketCode);
                        row = new ArrayList();
                        row.add(clientCode);
                        row.add(resources.t("Settle"));
                        statusMessage = StatusMessageConst.getOrderReturnMessage(resources, nOrderResult, message, "", controlManager, reply, 1);
                        FXOrder order = (FXOrder) orderMap.get(new Long(settledOrderID));
                        // Success is decided by comparing the translated status text with the
                        // translated success message; a manual reply is shown as Pending,
                        // otherwise as Done.
                        if (statusMessage.equals(resources.t("Success_Order"))) {
                            row.add(statusMessage);
                            row.add(manual ? resources.t("Pending") : resources.t("Done"));
                            row.add(UtilWorker.getFXResultString(resultSet, "nTicket", resources.t("N/A")));
                            row.add(UtilWorker.getFXResultString(resultSet, "nOrder", resources.t("N/A")));
                            row.add(Helper.formatDecimal(UtilWorker.getFXResultString(resultSet, "numSettlePrice", resources.t("N/A")), curPair));
                        } else {
                            if (statusMessage.equals(resources.t("Err_Pending_Or_Requote"))) {
                                pendingOrRequote = true;
                            }
                            isSuccess = false;
                            // For manual replies the failure status text is blanked.
                            row.add(new ConfrmObject(manual ? "" : statusMessage, Color.RED, null));
                            row.add(new ConfrmObject(resources.t("Error"), Color.RED, null));
                            row.add(resources.t("N/A"));
                            row.add(resources.t("N/A"));
                            // An nID that matches none of the submitted orders shows N/A for both
                            // the price and the order reference.
                            if (order == null) {
                                row.add(resources.t("N/A"));
                            } else {
                                // a sell order settles at the ask price, a buy order at the bid price
                                row.add(order.getSide() == 1 ?
                                    Helper.formatDecimal(ask, curPair)
                                    : Helper.formatDecimal(bid, curPair));
                            }
                        }
                        row.add(String.valueOf(settleSize));
                        if (order == null) {
                            row.add(resources.t("N/A"));
                        } else {
                            // The To Settle column shows the order's trade date, then '#' and its
                            // order number.
                            row.add(Helper.getServerFormatDateSTZ(order.getOutstandingTrade()) + " #" + String.valueOf(order.getOrder()));
                        }
                        result.add(row);
                    } catch (Exception ex) {
                        submitting = false;
                        logger.log(Level.WARNING, "Exception in btnSubmit_actionPerformed - prepare confirmation", ex);
                    }
                }
            } catch (FXConnectionException lostServerException) {
                // A lost connection closes the ticket, reports the lost server and unregisters the
                // listener, with no result table shown.
                submitting = false;
                Helper.disposeParentDialog(this);
                Helper.popupLostAppServerMessage(this, resources);
                this.finalize();
                return;
            } catch (Exception ex) {
                // Other failures mark the submit as unsuccessful but still go on to refresh the
                // orders and show whatever rows were collected.
                submitting = false;
                isSuccess = false;
                logger.log(Level.WARNING, "Exception in btnSubmit_actionPerformed - combineHedgeSettleOrder", ex);
            }
        }
        orderMap.clear();
        // The order list is refreshed whether or not the request succeeded.
        try {
            //refresh
            controlManager.refreshOrderList();
        } catch (Exception ex) {
            submitting = false;
            logger.log(Level.WARNING, "Exception in btnSubmit_actionPerformed - refreshOrderList", ex);
        }

        //create dialog
        ArrayList[] resultRow = new ArrayList[result.size()];
        // PanelConfirmation takes the rows as an array, with the header row first.
        for (int i = 0; i < result.size(); ++i) {
            resultRow[i] = (ArrayList) result.get(i);
        }
        Object[][] tmpGeneralInfo = new Object[][]{
            {resources.t("Curr."), controlManager.getFXCurrencyPair(marketCode)}
        };

        PanelConfirmation confirmPan = new PanelConfirmation(resources);
        confirmPan.init(tmpGeneralInfo, new int[]{1},
                resultRow, resources.t("Hedge Settle Reply"), null);
        //panel dispose        
        Helper.disposeParentDialog(this);
        // finalize is called directly to remove the quote listener before the reply is shown.
        this.finalize();
        //popup result: 3 = every reply, 2 = error replies only
        switch (controlManager.getApplet().getReplyDepressStatus()) {
            case 3:
                Helper.dialogPopup(resources.t("Hedge Settle Reply"), confirmPan, Helper.findParentFrame(this));
                break;

            case 2:
                if (!isSuccess) {
                    Helper.dialogPopup(resources.t("Hedge Settle Reply"), confirmPan, Helper.findParentFrame(this));
                }
                break;
        }
        // Requote or pending errors open the applet's ticket list even when the result popup was
        // not shown.
        if (pendingOrRequote) {
            controlManager.getApplet().popupRequoteAndPendingTickets();
        }
        // Cleared last, so the flag covers the whole request and the reply handling.
        submitting = false;
    }

    /**
     * Closes the dialog without sending anything and removes the quote listener.
     */
    public void btnCancel_actionPerformed(ActionEvent e) {
        Helper.disposeParentDialog(this);
        this.finalize();
    }

    /**
     * Shows an error popup and returns false at the first failed rule: an empty size field, both
     * side totals zero, unequal buy and sell totals, or no bid or ask yet. For example, buy sizes
     * 2 and 1 against a sell size of 3 pass, while 2 and 1 against 2 fail. Each non-empty size
     * must parse as a decimal.
     */
    private boolean validateSettleInput() {
        BigDecimal sellOpenTotal = BigDecimal.ZERO;
        BigDecimal buyOpenTotal = BigDecimal.ZERO;
        for (int i = components.size() - 1; i >= 0; --i) {
            KeyComponent comp = (KeyComponent) components.get(i);
            FXOrder order = (FXOrder) comp.getKey();
            LotSpinField oField = comp.getLotSpinField(0);
            if (oField.getValue().length() == 0) {
                MessagePopup popup = new MessagePopup(this.getParent(), resources.t("Error"), resources.t("Val_Input_Open_Or_Settle_Size"), -1, resources);
                popup.show();
                return false;
            }
            if (order.getSide() == 1) {
                sellOpenTotal = sellOpenTotal.add(new BigDecimal(oField.getValue()));
            }
            if (order.getSide() == 0) {
                buyOpenTotal = buyOpenTotal.add(new BigDecimal(oField.getValue()));
            }
        }
        if (buyOpenTotal.compareTo(BigDecimal.ZERO) == 0 && sellOpenTotal.compareTo(BigDecimal.ZERO) == 0) {
            MessagePopup popup = new MessagePopup(this.getParent(), resources.t("Error"), resources.t("Val_Input_Open_Or_Settle_Size"), -1, resources);
            popup.show();
            return false;
        }
        if (buyOpenTotal.compareTo(sellOpenTotal) != 0) {
            MessagePopup popup = new MessagePopup(this.getParent(), resources.t("Error"), resources.t("Val_Settle_Same_Number_Of_Buy_Sell_Order"), -1, resources, null, 1);
            popup.show();
            return false;
        }
        //check quotation
        if (this.bidPrice != null && bidPrice.length() > 0 && askPrice != null && askPrice.length() > 0) {
            return true;
        }
        MessagePopup popup = new MessagePopup(this.getParent(), resources.t("Error"), resources.t("Quote Data is not available now"), -1, resources, null, 1);
        popup.show();
        return false;
    }

    /**
     * Scans the quote list from its end and uses the first entry for this market, updating the
     * label (bid shown as Sell, ask as Buy) and the stored prices; if no entry matches, nothing
     * changes.
     */
    public void refreshMarketPrice(List tradings) {
        int tempIndex = tradings.size();
        while (tempIndex-- > 0) {
            StreamProductTrading Trading =
                    (StreamProductTrading) tradings.get(tempIndex);
            if (Trading.getMarketCode() == marketCode) {
                QuotePriceUpdate p = Trading.getCurrPrice();
                priceLabel.setText(resources.t("Sell") + ": " + p.getBid() + "," + resources.t("Buy") + ": " + p.getAsk());
                bidPrice = p.getBid();
                askPrice = p.getAsk();
                break;
            }
        }
    }

    /**
     * Called directly by the cancel and submit paths to unregister from the quote manager; any
     * error, including one from the superclass, is only logged.
     */
    @Override
    public void finalize() {
        try {
            //remove listener
            this.controlManager.getQSManager().removeListener(this);
            super.finalize();
        } catch (Throwable e) {
            logger.log(Level.WARNING, "Exception in finalize", e);
        }
    }

    /**
     * Authentication replies do not affect this ticket.
     */
    @Override
    public void onAuthReply(List arg0) {
    }

    /**
     * Every quote change re-reads this market's price; errors are logged and not passed back to
     * the caller.
     */
    @Override
    public void onQuoteDataChange(List list) {
        try {
            this.refreshMarketPrice(list);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in refreshMarketPrice", ex);
        }
    }

    /**
     * Quote server loss is not handled here; submit checks isQuoteServerAvailable itself before
     * sending.
     */
    @Override
    public void onQuoteServerLost() {
    }

    @Override
    public void onQuoteServerResumeSuccess() {
    }
}
