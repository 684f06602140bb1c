package com.zalrilio.feapp.ui.AdvancedQuote;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanelEx;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.MarketOrder.PanelMarketOrderLimitOpenCombineTicket;
import com.zalrilio.feapp.ui.PanelGeneral;
import com.zalrilio.feapp.ui.Quote.QuoteHelper;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.ComboBoxModelList;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamProductTrading;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class PanelQuoteAdvancedV2 extends JPanel implements StreamProductTradingListener, IFXPanelEx {

    private Logger logger = Logger.getLogger("PaneQuoteAdvanced");
    private ControlManager controlManager;
    private RS resources;
    private int marketCode = -1;
    private boolean flag;
    private QuoteAdvancedPrice advancedPrice;
    private long timestamp;
    private HashMap productParams = new HashMap();
    private Font font;
    private ComboBoxModelList productList;
    private JComboBox currencyCombo;
    private JButton bidMainButton;
    private JButton askMainButton;
    private IFXJButton bidPointsButton;
    private IFXJButton askPointsButton;
    private JButton bidButton;
    private JButton askButton;
    private JPanel contentPanel2;
    JLabel downIconLabel = new JLabel(QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Down12.gif"));
    private JLabel bidPointsLabel;
    private JLabel askPointsLabel;
    private JLabel highBidLabel2;
    private JLabel lowBidLabel;
    private JPopupMenu popupMenu;
    private boolean productComboSynced = false;
    private boolean tradable = false;
    private boolean buttonsEnabled = true;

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

    private void showOrderTicket(StreamProductTrading spt) {
        PanelMarketOrderLimitOpenCombineTicket panel = new PanelMarketOrderLimitOpenCombineTicket(controlManager, spt.getMarketCode(), spt.getCurrPrice().getBid(), spt.getCurrPrice().getAsk(), controlManager.isSLTP(), resources);
        JDialog tempJDialog = new JDialog(Helper.findParentFrame(this), resources.t("Order Entry"), true);
        tempJDialog.getContentPane().add(panel);
        tempJDialog.setResizable(false);
        tempJDialog.pack();
        // pack() sizes the dialog to its content, and a tall ticket is then cut down to
        // PanelGeneral.maxHeight. The width is left as packed.
        if (tempJDialog.getHeight() > PanelGeneral.maxHeight) {
            tempJDialog.setSize(tempJDialog.getWidth(), PanelGeneral.maxHeight);
        }
        Helper.setComponentToCenter(tempJDialog, Helper.findParentFrame(this));
        panel.setMarketOrderLimitSettleVisible(false);

        Helper.setLocation(tempJDialog);
        // Both closing and closed events call finalize() on the ticket panel, if it is still the
        // first component of the content pane. A failure is only logged, so closing the dialog
        // never throws.
        WindowAdapter adapter = new WindowAdapter() {
            @Override
            public final void windowClosed(WindowEvent e) {
                try {
                    JDialog win = ((JDialog) e.getSource());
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
            tim.start();
        }
        tempJDialog.addWindowListener(adapter);
        tempJDialog.setVisible(true);
    }

    /**
     * Rebuilds the quote display for the product matching marketCode. A null inList means the full
     * trading list is fetched from the QS manager. The finally block runs on every path, including
     * the early returns. So the button state, advancedPrice and timestamp are always rewritten
     * from whatever bid, ask and temp hold at that point.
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
                        if (param.getDescription().equals(des) && ((v == 3) || (v == 1))) {
                            if (controlManager.isAgent()) {
                                if (param.getFXRowSet().getString("sClientCode").equals("")) {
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
                if (!cmpList.contains(spt) && flagVisibility) {
                    cmpList.add(spt);
                    desList.add(((StreamProductTrading) list.get(i)).getQSDescription());
                }
            }

            // select the current product in the combo box
            if (!productComboSynced) {
                boolean isFound = false;
                List list1;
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
                        // The combo box is searched from the last entry back to the first, and the
                        // first match on marketCode is selected.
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

                        // If nothing matched, or the product's visibility is not 1 or 3, the first
                        // combo entry is selected. marketCode is switched to that entry's product,
                        // so the display follows the selection.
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

            // Scans the visible products from the end, and the last one in the list with this
            // marketCode wins. spTrading is reset to null on each miss, so it ends up null when
            // none match.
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
                // When tradability changes, the UI is rebuilt and refresh(null) runs again from
                // the full list. In the nested call, tradable already equals the new value, so it
                // does not recurse further. This call then carries on and overwrites the labels
                // again.
                boolean t = checkTradability();
                if(tradable != t) {
                    tradable = t;
                    changeUI(tradable);
                    refresh(null);
                }
                // With no current price, the method returns early, and the finally block still
                // runs with bid and ask null.
                if ((qpu = spTrading.getCurrPrice()) == null) {
                    return;
                }

                if ((this.flag && qpu.getIndicator().equals("I"))) {
                    isOK = false; //if indicative price then not allow user to trade.
                }
                bid = qpu.getBid();
                ask = qpu.getAsk();
                highBid = qpu.getHighBid();
                lowBid = qpu.getLowBid();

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
                highBidLabel2.setText(highBid);
                lowBidLabel.setText(lowBid);
            } else {
                // Neither a matching product nor a valid marketCode was found. All price fields
                // show a literal "N/A" here, not the translated resource, and trading is disabled.
                isOK = false;
                highBidLabel2.setText("N/A");
                lowBidLabel.setText("N/A");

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
            // isOK is false for an indicative price, a missing bid or ask, or no matching product.
            // It stays true when an exception skips the checks.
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
            // The price snapshot is replaced on every refresh, even with null or "N/A" values. The
            // one created earlier applies only if this line is never reached.
            this.advancedPrice = new QuoteAdvancedPrice(bid, ask, highBid, lowBid);
            // temp stays -1 unless a current price was read.
            this.timestamp = temp;

            repaintPrice();
        }
    }

    /**
     * Each price component is invalidated and then repainted, so text changes that alter its size
     * get laid out again.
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

        highBidLabel2.invalidate();
        highBidLabel2.repaint();

        lowBidLabel.invalidate();
        lowBidLabel.repaint();
    }

}
