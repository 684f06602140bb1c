package com.zalrilio.feapp.ui.AdvancedQuote;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXCalcManager;
import com.zalrilio.feapp.IFXPanelEx;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.PanelConfirmation;
import com.zalrilio.feapp.ui.Quote.QuoteHelper;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.model.servermodel.FXPAMM;
import com.zalrilio.quote.StreamProductTrading;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Toolkit;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

public class PanelQuoteAdvancedV2
extends JPanel
implements StreamProductTradingListener, IFXPanelEx {
    private Logger logger = Logger.getLogger("PaneQuoteAdvanced");
    private ControlManager controlManager;
    private String description;
    private RS resources;
    private int marketCode = -1;
    private String clientText = "";
    private String clientCode = "";
    private boolean flag;
    private QuoteAdvancedPrice advancedPrice;
    private long timestamp;
    private boolean busy = false;
    private String advancedQuoteSetting = "";
    private HashMap productParams = new HashMap();
    private int decimalPlaces = 3;
    private int tradeMode = 1;
    private Font font;
    private Font boldFont;
    JLabel downIconLabel = new JLabel(QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Down12.gif"));
    JLabel upArrowLabel = new JLabel(QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Up12.gif"));
    JLabel blankLabel = new JLabel(QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Transparent12.gif"));
    JLabel blankLabel2 = new JLabel(QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Transparent12.gif"));

    final class IFXDialogMarketOpenAsyn extends JDialog {
        private Container parentContainer;
        private boolean sell;
        private JPanel contentPanel;
        private JLabel messageLabel;

        @Override
        public final void setVisible(boolean visible) {
            if (visible) {
                // Opening does nothing unless the panel is marked busy; in that case
                // super.setVisible is never reached and the dialog stays hidden.
                if (!PanelQuoteAdvancedV2.this.busy) {
                    return;
                }
                // PAMM mode is detected by comparing the selected account text with the translated
                // "PAMM" label, so it depends on the current resource language.
                boolean pammMode = PanelQuoteAdvancedV2.this.currencyModel.getSelectedItem().toString().equals(PanelQuoteAdvancedV2.this.resources.t("PAMM"));
                if (pammMode) {
                    FXPAMM pamm;
                    ArrayList mmModeList;
                    // A fresh map and zeroed totals are used for each showing, so clients that
                    // were deactivated since the last order drop out.
                    PanelQuoteAdvancedV2.this.productParams = new HashMap();
                    PanelQuoteAdvancedV2.this.totalCoeff = 0;
                    PanelQuoteAdvancedV2.this.orderCount = 0;
                    mmModeList = PanelQuoteAdvancedV2.this.controlManager.getMmModeList();
                    for (int i = 0; i < mmModeList.size(); ++i) {
                        pamm = (FXPAMM) mmModeList.get(i);
                        // Only PAMM entries with both an active status and an active client take
                        // part, and only they add to totalCoeff.
                        if (!pamm.getBStatus() || !pamm.getBClientActive()) continue;
                        // Entries are keyed by client code, so a duplicate client code keeps only
                        // the last entry's coefficient, but its coefficient is still added to
                        // totalCoeff each time.
                        PanelQuoteAdvancedV2.this.productParams.put(pamm.getSClientCode(), new ClientOrderInfo(pamm.getNCoeff()));
                        PanelQuoteAdvancedV2.this.totalCoeff += pamm.getNCoeff();
                    }
                    // Split the lot size among the clients in proportion to their coefficients
                    BigDecimal allocated = BigDecimal.ONE;
                    for (int i = 0; i < mmModeList.size(); ++i) {
                        BigDecimal share;
                        pamm = (FXPAMM) mmModeList.get(i);
                        ClientOrderInfo clientOrderInfo = (ClientOrderInfo) PanelQuoteAdvancedV2.this.productParams.get(pamm.getSClientCode());
                        // Inactive clients have no map entry and are skipped here and in every
                        // later loop.
                        if (clientOrderInfo == null) continue;
                        // With an empty lot, a non-positive coefficient or a zero total, no share
                        // is computed. The amount is set to -1, which later loops treat as "no
                        // order".
                        if (!(PanelQuoteAdvancedV2.this.lotSpin.getValue() == null || PanelQuoteAdvancedV2.this.lotSpin.getValue().equals("") || clientOrderInfo.getCoeff() <= 0 || PanelQuoteAdvancedV2.this.totalCoeff == 0)) {
                            share = new BigDecimal(PanelQuoteAdvancedV2.this.lotSpin.getValue());
                            share = share.multiply(new BigDecimal(clientOrderInfo.getCoeff()));
                            share = share.divide(new BigDecimal(PanelQuoteAdvancedV2.this.totalCoeff), 0, 1);
                            allocated = allocated.add(share);
                            clientOrderInfo.setAmount(share);
                            // orderCount counts only clients that received a computed share.
                            PanelQuoteAdvancedV2.this.orderCount++;
                            continue;
                        }
                        clientOrderInfo.setAmount(new BigDecimal(-1));
                    }
                    // Hand out what is left, one trade multiple per client
                    BigDecimal remainder = PanelQuoteAdvancedV2.this.lotSpin.getValue() == null || PanelQuoteAdvancedV2.this.lotSpin.getValue().equals("") ? BigDecimal.ZERO : new BigDecimal(PanelQuoteAdvancedV2.this.lotSpin.getValue()).subtract(allocated);
                    // The loop stops as soon as the remainder is no longer positive. Each eligible
                    // client gets at most one extra minTradeMultiple, in mmModeList order.
                    for (int i = 0; i < mmModeList.size() && remainder.compareTo(BigDecimal.ZERO) > 0; ++i) {
                        pamm = (FXPAMM) mmModeList.get(i);
                        ClientOrderInfo clientOrderInfo = (ClientOrderInfo) PanelQuoteAdvancedV2.this.productParams.get(pamm.getSClientCode());
                        if (clientOrderInfo == null) continue;
                        BigDecimal amount = clientOrderInfo.getAmount();
                        // Amounts of -1 or less mark clients without a share, and they get nothing
                        // extra.
                        if (amount.compareTo(new BigDecimal(-1)) <= 0) continue;
                        // minTradeMultiple is the value loaded the last time the confirmation
                        // table was built with minTradeEnabled on.
                        clientOrderInfo.setAmount(amount.add(PanelQuoteAdvancedV2.this.minTradeMultiple));
                        remainder = remainder.subtract(PanelQuoteAdvancedV2.this.minTradeMultiple);
                    }
                } else {
                    String lotValue = PanelQuoteAdvancedV2.this.lotSpin.getValue();
                    // Outside PAMM mode, a single order is counted only for a positive lot. An
                    // empty or non-positive lot leaves orderCount unchanged.
                    if (!(lotValue == null || lotValue.equals("") || new BigDecimal(lotValue).compareTo(BigDecimal.ZERO) <= 0)) {
                        PanelQuoteAdvancedV2.this.orderCount = 1;
                    }
                }
                // Trade mode 1 shows a confirmation popup before sending. In other modes the order
                // goes straight to the price check below.
                if (PanelQuoteAdvancedV2.this.tradeMode == 1) {
                    ClientOrderInfo clientOrderInfo;
                    ArrayList<ArrayList> table = new ArrayList<ArrayList>();
                    ArrayList<String> headerList = new ArrayList<String>();
                    headerList.add(PanelQuoteAdvancedV2.this.resources.t("Account No."));
                    headerList.add(PanelQuoteAdvancedV2.this.resources.t("Size"));
                    // The header columns must follow the same showContractSize and showMargin
                    // conditions as each row, or the columns will not line up.
                    if (PanelQuoteAdvancedV2.this.showContractSize) {
                        headerList.add(PanelQuoteAdvancedV2.this.resources.t("Contract Size"));
                    }
                    if (PanelQuoteAdvancedV2.this.showMargin) {
                        headerList.add(PanelQuoteAdvancedV2.this.resources.t("Margin Requirement"));
                    }
                    // The trailing blank header matches the blank cell added at the end of every
                    // row.
                    headerList.add(" ");
                    table.add(headerList);

                    if (pammMode) {
                        // Rows follow the activated-client order rather than the PAMM list.
                        // Clients with no entry or a non-positive amount get no row.
                        ArrayList activatedClientList = PanelQuoteAdvancedV2.this.controlManager.getActivatedClientList();
                        for (int i = 0; i < activatedClientList.size(); ++i) {
                            String account = activatedClientList.get(i).toString();
                            clientOrderInfo = (ClientOrderInfo) PanelQuoteAdvancedV2.this.productParams.get(account);
                            if (clientOrderInfo == null || clientOrderInfo.getAmount().compareTo(BigDecimal.ZERO) <= 0) continue;
                            ArrayList<String> temp = new ArrayList<String>();
                            temp.add(account);
                            temp.add(String.valueOf(clientOrderInfo.getAmount()));
                            if (PanelQuoteAdvancedV2.this.showContractSize) {
                                String contractText;
                                FXClientProductParamEx productParam;
                                if ((productParam = PanelQuoteAdvancedV2.this.controlManager.getProductParam(account, PanelQuoteAdvancedV2.this.marketCode)) != null) {
                                    // The new-line format shows the contract size and the product.
                                    // For example, 3 lots with contract size 100000 gives "x
                                    // 100000 = 300000".
                                    if (PanelQuoteAdvancedV2.this.controlManager.getFunctionCtrl().getBoolean("isNewLineFormatInSingleOrderMode")) {
                                        contractText = "x " + String.valueOf(productParam.getContractSize()) + " = " + String.valueOf(clientOrderInfo.getAmount().multiply(new BigDecimal(productParam.getContractSize())));
                                    } else {
                                        contractText = "x " + PanelQuoteAdvancedV2.this.resources.t("Contract Size") + ": " + String.valueOf(productParam.getContractSize());
                                    }
                                    temp.add(contractText);
                                } else {
                                    temp.add(" ");
                                }
                            }
                            if (PanelQuoteAdvancedV2.this.showMargin) {
                                String margin = " ";
                                FXClientProductParamEx productParam = PanelQuoteAdvancedV2.this.controlManager.getProductParam(account, PanelQuoteAdvancedV2.this.marketCode);
                                // Any failure in the margin calculation is logged, and the cell
                                // falls back to a blank.
                                try {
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
                        row.add(PanelQuoteAdvancedV2.this.currencyModel.getSelectedItem().toString());
                        row.add(PanelQuoteAdvancedV2.this.lotSpin.getValue());
                        if (PanelQuoteAdvancedV2.this.showContractSize) {
                            String contractText;
                            FXClientProductParamEx productParam;
                            if ((productParam = PanelQuoteAdvancedV2.this.controlManager.getProductParam(PanelQuoteAdvancedV2.this.clientCode, PanelQuoteAdvancedV2.this.marketCode)) != null) {
                                if (PanelQuoteAdvancedV2.this.controlManager.getFunctionCtrl().getBoolean("isNewLineFormatInSingleOrderMode")) {
                                    // This parses the lot text directly, so an empty lot throws
                                    // here. The shown code has no catch around it.
                                    contractText = "x " + String.valueOf(productParam.getContractSize()) + " = " + String.valueOf(new BigDecimal(PanelQuoteAdvancedV2.this.lotSpin.getValue()).multiply(new BigDecimal(productParam.getContractSize())));
                                } else {
                                    contractText = "x " + PanelQuoteAdvancedV2.this.resources.t("Contract Size") + ": " + String.valueOf(productParam.getContractSize());
                                }
                                row.add(contractText);
                            } else {
                                row.add(" ");
                            }
                        }
                        if (PanelQuoteAdvancedV2.this.showMargin) {
                            String margin = " ";
                            FXClientProductParamEx productParam = PanelQuoteAdvancedV2.this.controlManager.getProductParam(PanelQuoteAdvancedV2.this.clientCode, PanelQuoteAdvancedV2.this.marketCode);
                            try {
                                // Here a bad lot value is caught together with margin errors and
                                // leaves a blank cell.
                                BigDecimal lots = new BigDecimal(PanelQuoteAdvancedV2.this.lotSpin.getValue());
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
                    // Min lot and trade multiple always come from the current client's product
                    // parameters, even in PAMM mode.
                    FXClientProductParamEx productParam = PanelQuoteAdvancedV2.this.controlManager.getProductParam(PanelQuoteAdvancedV2.this.clientCode, PanelQuoteAdvancedV2.this.marketCode);
                    String minLotText = "";
                    String tradeMultipleText = "";

                    try {
                        if (PanelQuoteAdvancedV2.this.minTradeEnabled) {
                            PanelQuoteAdvancedV2.this.minTrade = productParam.getFXRowSet().getBigDecimal("numMinTrade");
                            PanelQuoteAdvancedV2.this.minTradeMultiple = productParam.getFXRowSet().getBigDecimal("numMinTradeMultiple");
                            PanelQuoteAdvancedV2.this.minTradeBySize = productParam.getFXRowSet().getBoolean("bMinTradeBySize");
                            // When sized by count, the values are shown as whole numbers; intValue
                            // drops any fraction. Null values show a translated "N/A".
                            minLotText = PanelQuoteAdvancedV2.this.minTrade == null ? PanelQuoteAdvancedV2.this.resources.t("N/A") : (PanelQuoteAdvancedV2.this.minTradeBySize ? String.valueOf(PanelQuoteAdvancedV2.this.minTrade.intValue()) : PanelQuoteAdvancedV2.this.minTrade.toString());
                            tradeMultipleText = PanelQuoteAdvancedV2.this.minTradeMultiple == null ? PanelQuoteAdvancedV2.this.resources.t("N/A") : (PanelQuoteAdvancedV2.this.minTradeBySize ? String.valueOf(PanelQuoteAdvancedV2.this.minTradeMultiple.intValue()) : PanelQuoteAdvancedV2.this.minTradeMultiple.toString());
                        }
                    }
                    catch (Exception exception) {
                        PanelQuoteAdvancedV2.this.logger.log(Level.SEVERE, "Error to referesh client product param", exception);
                    }
                    String productName = Helper.getProductName(PanelQuoteAdvancedV2.this.controlManager.getProductParam(PanelQuoteAdvancedV2.this.clientCode, PanelQuoteAdvancedV2.this.marketCode), PanelQuoteAdvancedV2.this.controlManager);
                    Object[][] details = new Object[][]{{PanelQuoteAdvancedV2.this.resources.t("Curr."), PanelQuoteAdvancedV2.this.controlManager.getFXCurrencyPair(PanelQuoteAdvancedV2.this.marketCode)}, {PanelQuoteAdvancedV2.this.resources.t("Quote-Name"), productName}, {PanelQuoteAdvancedV2.this.resources.t("Min. Lot"), minLotText}, {PanelQuoteAdvancedV2.this.resources.t("Trade Multiple"), tradeMultipleText}, {PanelQuoteAdvancedV2.this.resources.t("B/S"), sell ? PanelQuoteAdvancedV2.this.resources.t("Sell") : PanelQuoteAdvancedV2.this.resources.t("Buy")}};
                    // The array size must equal the number of rows the loop below keeps. Each
                    // decrement matches one skip condition there. A mismatch leaves null rows or
                    // overflows shownDetails.
                    int length = details.length;
                    // The showMinLot flag governs the "Quote-Name" row, as the matching skip
                    // condition below does.
                    if (!PanelQuoteAdvancedV2.this.showMinLot) {
                        --length;
                    }
                    if (!PanelQuoteAdvancedV2.this.minTradeEnabled) {
                        --length;
                    }
                    // "Trade Multiple" is hidden unless minTradeEnabled and minTradeBySize are
                    // both true.
                    if (!PanelQuoteAdvancedV2.this.minTradeEnabled || !PanelQuoteAdvancedV2.this.minTradeBySize) {
                        --length;
                    }
                    Object[][] shownDetails = new Object[length][2];
                    int count = 0;
                    for (int i = 0; i < details.length; ++i) {
                        // Rows are matched by translated label text, so two labels that translate
                        // to the same text would be skipped together.
                        if (!(PanelQuoteAdvancedV2.this.showMinLot || !details[i][0].equals(PanelQuoteAdvancedV2.this.resources.t("Quote-Name"))) || !PanelQuoteAdvancedV2.this.minTradeEnabled && details[i][0].equals(PanelQuoteAdvancedV2.this.resources.t("Min. Lot")) || !(PanelQuoteAdvancedV2.this.minTradeEnabled && PanelQuoteAdvancedV2.this.minTradeBySize) && details[i][0].equals(PanelQuoteAdvancedV2.this.resources.t("Trade Multiple"))) continue;
                        for (int j = 0; j < details[i].length; j++) {
                            shownDetails[count][j] = details[i][j];
                        }

                        count++;
                    }
                    new UIManager();
                    Color color = null;
                    // The popup background is tinted by side only when the function flag is on and
                    // the applet is a V9 or V9 white-label build. These are global UIManager
                    // settings that affect every panel created meanwhile.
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
                    // PanelConfirmation takes an array of rows; the header row stays first.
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
                    // Docked in its own frame, the popup aligns with that frame. Otherwise it sits
                    // to the right of the internal frame, offset by the main frame's position.
                    int x = PanelQuoteAdvancedV2.this.menuItem.getState() ? Helper.findParentJFrame(this.parentContainer).getX() : Helper.findParentInternalFrame(this.parentContainer).getX() + PanelQuoteAdvancedV2.this.controlManager.getMainFrame().getX() + this.parentContainer.getWidth();
                    int y = PanelQuoteAdvancedV2.this.menuItem.getState() ? Helper.findParentJFrame(this.parentContainer).getY() : Helper.findParentInternalFrame(this.parentContainer).getY() + PanelQuoteAdvancedV2.this.controlManager.getMainFrame().getY();
                    // If the popup would run past the screen's right edge, it is moved to the left
                    // side instead.
                    if (x + messagePopup.getWidth() > Toolkit.getDefaultToolkit().getScreenSize().getWidth()) {
                        x = PanelQuoteAdvancedV2.this.menuItem.getState() ? Helper.findParentJFrame(this.parentContainer).getX() : Helper.findParentInternalFrame(this.parentContainer).getX() + PanelQuoteAdvancedV2.this.controlManager.getMainFrame().getX() - messagePopup.getWidth() + 15;
                    }
                    messagePopup.setLocation(x, y + this.parentContainer.getHeight() - messagePopup.getHeight() / 2);
                    messagePopup.show();
                    // The global colours are set back after the modal popup closes, under the same
                    // condition used to change them.
                    if (PanelQuoteAdvancedV2.this.controlManager.getFunctionCtrl().getBoolean("isShowColorInOrderConfirm", false) && (PanelQuoteAdvancedV2.this.controlManager.getApplet().isV9() || PanelQuoteAdvancedV2.this.controlManager.getApplet().isTheV9WhiteLabel())) {
                        UIManager.put("OptionPane.background", new ColorUIResource(237, 237, 237));
                        UIManager.put("Panel.background", new ColorUIResource(237, 237, 237));
                    }
                    // A cancelled confirmation stops here, so no price lookup or order thread
                    // follows.
                    if (!messagePopup.isOK()) {
                        return;
                    }
                }
                BigDecimal price = null;
                if (PanelQuoteAdvancedV2.this.controlManager == null || PanelQuoteAdvancedV2.this.controlManager.getQSManager() == null || PanelQuoteAdvancedV2.this.controlManager.getQSManager().getStreamProductTradingList() == null) {
                    return;
                }
                List tradingList = PanelQuoteAdvancedV2.this.controlManager.getQSManager().getStreamProductTradingList();
                // The list is scanned from the end and the loop stops at the first entry for this
                // market.
                for (int i = tradingList.size(); i-- > 0; ) {
                    StreamProductTrading streamProductTrading = (StreamProductTrading) tradingList.get(i);
                    if (streamProductTrading.getMarketCode() != PanelQuoteAdvancedV2.this.marketCode) continue;
                    // When the quote-server indicator is on, an "I" indicator on the current price
                    // blocks the order with a market-inactive error.
                    if (PanelQuoteAdvancedV2.this.controlManager.getApplet().isQSIndicatorOn() && streamProductTrading.getCurrPrice().getIndicator().equalsIgnoreCase("I")) {
                        MessagePopup messagePopup = new MessagePopup(this, PanelQuoteAdvancedV2.this.resources.t("Error"), PanelQuoteAdvancedV2.this.resources.t("Err_Market_Inactive_Fail"), -1, PanelQuoteAdvancedV2.this.resources, null, 1);
                        messagePopup.show();
                        return;
                    }
                    QuoteAdvancedPrice quoteAdvancedPrice = new QuoteAdvancedPrice(streamProductTrading.getCurrPrice().getBid(), streamProductTrading.getCurrPrice().getAsk(), streamProductTrading.getCurrPrice().getHighBid(), streamProductTrading.getCurrPrice().getLowBid());
                    // A sell uses the bid and a buy uses the ask.
                    price = sell ? quoteAdvancedPrice.getBid() : quoteAdvancedPrice.getAsk();
                    break;
                }
                // A missing market entry, a zero price or an unavailable quote server aborts the
                // order before any thread starts.
                if (!PanelQuoteAdvancedV2.this.controlManager.isQuoteServerAvailable() || price == null || price.doubleValue() == 0.0) {
                    MessagePopup messagePopup = new MessagePopup(this, PanelQuoteAdvancedV2.this.resources.t("Error"), PanelQuoteAdvancedV2.this.resources.t("Quote Data is not available now"), -1, PanelQuoteAdvancedV2.this.resources, null, 1);
                    messagePopup.show();
                    return;
                }
                // The order is sent off the event thread. The dialog is only made visible after
                // the thread has been started.
                MarketOrderThread marketOrderThread = new MarketOrderThread(this.parentContainer, this, this.sell, price, pammMode);
                marketOrderThread.start();
            }
            super.setVisible(visible);
        }
    }
    /**
     * Sends one market order in the background and always hides the dialog afterwards.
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
                // logic because visible is false.
                this.dialog.setVisible(false);
            }
        }
    }
    /**
     * Holds one PAMM client's coefficient and allocated lot amount. An amount of -1 means no share
     * was allocated.
     */
    final class ClientOrderInfo {
        private BigDecimal amount = new BigDecimal(-1);
        private int coeff = -1;
        public ClientOrderInfo(int nCoeff) {
            this.coeff = nCoeff;
        }

        public final void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public final BigDecimal getAmount() {
            return this.amount;
        }

        public final int getCoeff() {
            return this.coeff;
        }
    }
}
