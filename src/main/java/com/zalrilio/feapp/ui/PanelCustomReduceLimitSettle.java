/*
 * Shows, for each order, the limit-settle entries tied to it and lets the user split a requested
 * size reduction across them, then reports the result. The constructor runs jbInit, which calls
 * buildTable; buildTable creates one ClientLimitSettleReduceInfo per order and gives each
 * limit-settle row a LotSpinField that the row keeps. Submit checks each order's totals, may ask
 * for confirmation, clears the cancelled flag and closes the parent dialog, while cancel leaves
 * the flag set. Once the dialog closes, callers read isCustomReduceCancel and
 * getCustomReduceString, which read the values held in the rows' spinners.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.MarketOrder.CustomReduceLimitSettleRow;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.GridLayout2;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXLimitSettle;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.exception.FXFieldNotFoundException;
import com.zalrilio.model.servermodel.FXClientProductParamEx;

import java.awt.Dimension;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PanelCustomReduceLimitSettle
    extends JPanel {
    private Logger logger = Logger.getLogger("PanelCustomReduceLimitSettle");
    private ArrayList orders;
    /**
     * Maps each FXOrder from orders to its ClientLimitSettleReduceInfo, so submit and
     * getCustomReduceString find the same rows and spinners that buildTable created.
     */
    private HashMap infoByOrder;
    /**
     * Starts true and becomes false only at the end of a submit that passes every check.
     */
    private boolean cancelled;
    private BigDecimal minTradeMultiple;
    private RS resources;
    private PanelByComponent table;
    private JScrollPane scrollPane;
    private ControlManager controlManager;
    private String[] columnHeaders;
    private JPanel buttonPanel;
    private IFXJButton submitButton;
    private IFXJButton cancelButton;
    /**
     * Requested reduction per order. Every order in orders needs an entry, because buildTable
     * calls toString on the looked-up value and parses it as a BigDecimal.
     */
    private HashMap reduceSizes;

    public PanelCustomReduceLimitSettle(ArrayList orders,
                                        HashMap reduceSizes,
                                        ControlManager controlManager,
                                        RS resources) {
        this.resources = resources;
        this.controlManager = controlManager;
        this.orders = orders;
        this.infoByOrder = new HashMap();
        this.reduceSizes = reduceSizes;
        // Set before the UI is built, so isCustomReduceCancel reports true until a submit
        // succeeds.
        cancelled = true;
        jbInit();
    }

    public void jbInit() {
        // Eight headers, one per cell of a limit-settle row in buildTable. The blank separator row
        // there also takes its width from this array.
        columnHeaders = new String[] {
            resources.t("Account No."), resources.t("Curr."),
            resources.t("B/S"), resources.t("Size"),
            resources.t("Limit Price"), resources.t("Stop Price"),
            resources.t("To Settle"), resources.t("Reduce Size")
        };
        scrollPane = new JScrollPane();
        buttonPanel = new JPanel();
        submitButton = new IFXJButton(resources.t("Submit"));
        cancelButton = new IFXJButton(resources.t("Cancel"));

        setLayout(new GridLayout2(0, 1, 5, 3));
        // Must run before the viewport line below, because table stays null until buildTable
        // assigns it.
        buildTable();

        //init the panels
        scrollPane.setBorder(BorderFactory.createTitledBorder(resources.t(
            "Custom Reduce Limit Settle")));
        scrollPane.getViewport().add(table);

        add(scrollPane);
        add(buttonPanel);

        //init the button panel with the buttons
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        // The glue pushes both buttons to the right edge, with a 10-pixel gap between them and 15
        // pixels after Cancel.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(submitButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        submitButton.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent evt) {
                PanelCustomReduceLimitSettle.this.btnSubmit_actionPerformed(evt);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent evt) {
                PanelCustomReduceLimitSettle.this.btnCancel_actionPerformed(evt);
            }
        });
    }

    /**
     * Turns every order into its limit-settle rows, then a summary row, then a blank separator
     * row. If orders holds the same order twice, the existing info is reused, and each row then
     * keeps the spinner built on the last pass.
     */
    private void buildTable() {

        ArrayList data = new ArrayList();
        ArrayList
            lsRow = null;

        for (int i = 0; i < orders.size(); i++) {
            FXOrder order = (FXOrder) orders.get(i);
            FXCurrencyPair ccyPair = controlManager.getFXCurrencyPair(order
                .getMarketCode());

            ClientLimitSettleReduceInfo info = (ClientLimitSettleReduceInfo)
                infoByOrder.
                get(order);

            if (info == null) {
                info = new ClientLimitSettleReduceInfo(order,
                    new BigDecimal(reduceSizes.get(order).toString()));
                infoByOrder.put(order, info);
            }

            //we get the minTradeMultiple
            FXClientProductParamEx param = controlManager.getProductParam(
                order.getClientCode(),
                order.getMarketCode());

            try {
                param.getFXRowSet().getBigDecimal("numMinTrade");
                // If the lookup fails, the multiple is null, not the previous order's, and the
                // spinner below then steps by the limit-settle's size.
                minTradeMultiple = param.getFXRowSet()
                    .getBigDecimal("numMinTradeMultiple");
            }
            catch (FXFieldNotFoundException e) {
                minTradeMultiple = null;
                logger.log(Level.WARNING, "Err in getting order info", e);
            }

            ArrayList rows = info.getRows();
            for (int j = 0; j < rows.size(); j++) {

                CustomReduceLimitSettleRow lsr = (
                    CustomReduceLimitSettleRow) rows
                    .get(j);

                FXLimitSettle ls = lsr.getLimitSettle();
                lsRow = new ArrayList();
                lsRow.add(new JLabel(ls.getClientCode()));
                lsRow.add(new JLabel(ccyPair.toString()));
                // Side 1 shows Buy and any other value shows Sell.
                lsRow.add(new JLabel(ls.getSide() == 1
                                     ? resources.t("Buy")
                                     : resources.t("Sell")));

                lsRow.add(new JLabel(String.valueOf(ls.getSize())));
                // A missing limit or stop price shows as an empty cell rather than failing in
                // formatDecimal.
                lsRow.add(new JLabel(ls.getLimitPrice() != null
                                     ? Helper.formatDecimal(ls.getLimitPrice(),
                    ccyPair).toString() : ""));
                lsRow.add(new JLabel(ls.getStopPrice() != null
                                     ? Helper.formatDecimal(ls.getStopPrice(),
                    ccyPair).toString() : ""));

                // The cell reads the outstanding date, then "#" and the order number, the price
                // formatted for the pair, " X " and the outstanding size.
                lsRow.add(new JLabel(Helper.getServerFormatDateSTZ(
                    order.getOutstanding()) + " #" + order.getOrder() +
                                     " "
                                     + Helper.formatDecimal(
                    order.getPrice(), ccyPair).toString()
                                     + " X "
                                     + order.getOutstandingSize()));
                LotSpinField spinFieldLotSize = new LotSpinField(minTradeMultiple == null ? ls.getSize().doubleValue() : minTradeMultiple.doubleValue(),
                                                                 2,
                                                                 ls.getSize().doubleValue(),
                                                                 0.0,
                                                                 "0");
                lsRow.add(spinFieldLotSize);
                // The row keeps its spinner so that submit and getCustomReduceString can later
                // read what the user entered.
                lsr.setSpinFieldLotSize(spinFieldLotSize);
                data.add(lsRow);

            }
            // A single-cell row showing the order's excess. Example: outstanding 10 with reduce 4
            // gives target 6; rows of 5 and 3 total 8, so the user is asked for a total reduction
            // of 2.
            lsRow = new ArrayList();
            lsRow.add("           " +
                      resources.t("The total reduce size should be") + " " +
                      info.getExcess());
            data.add(lsRow);

            //add a blank row between orders
            lsRow = new ArrayList();
            for (int k = 0; k < columnHeaders.length; k++) {
                lsRow.add(new JLabel(" "));
            }
            data.add(lsRow);

        }

        table = new PanelByComponent(columnHeaders, data,
                                     8, 2, new Insets(2, 2, 0, 0),
                                     true,
                                     resources, null);

    }

    /**
     * Resets cancelled at the start, so a failed check or a declined confirmation returns with it
     * still true.
     */
    public void btnSubmit_actionPerformed(ActionEvent event) {
        cancelled = true;
        for (int i = 0; i < orders.size(); i++) {
            FXOrder order = (FXOrder) orders.get(i);
            ClientLimitSettleReduceInfo info = (ClientLimitSettleReduceInfo)
                infoByOrder.
                get(order);
            if (info != null) {

                ArrayList rows = info.getRows();
                BigDecimal totalRemainingReduce = BigDecimal.ZERO;
                BigDecimal totalLimitSize = BigDecimal.ZERO;
                for (int j = 0; j < rows.size(); j++) {
                    CustomReduceLimitSettleRow lsrow = (
                        CustomReduceLimitSettleRow) rows.get(j);
                    LotSpinField spinFieldLotSize = lsrow.getSpinFieldLotSize();
                    // An empty spinner text counts as a reduction of zero.
                    BigDecimal reduceSize = spinFieldLotSize.
                        getValue().length() <= 0 ? BigDecimal.ZERO :
                        new BigDecimal(
                            spinFieldLotSize.getValue());
                    // The size a limit-settle keeps is its own size minus the reduction entered
                    // for it.
                    BigDecimal remainingReduce = lsrow.getLimitSettle().
                        getSize().subtract(reduceSize);
                    totalRemainingReduce = totalRemainingReduce.add(
                        remainingReduce);
                    totalLimitSize = totalLimitSize.add(
                        lsrow.getLimitSettle().getSize());
                }
                // The remaining sizes must add up exactly to the target, which is the outstanding
                // size less the requested reduction, or to their own total when that is already
                // smaller. Example: outstanding 10 with reduce 4 gives
                // target 6, so remaining sizes of 3 and 3 pass and 4 and 3 fail.
                if (totalRemainingReduce.compareTo(info.getTarget().min(totalLimitSize)) != 0) {
                    //do not continue if the reduce size is wrong
                    MessagePopup mp = new MessagePopup(Helper.
                        findParentFrame(this),
                        resources.t("Custom Reduce Limit Settle"),
                        resources.t("Err_Invalid_Custom_Reduce_Limit_Settle_size",
                                     String.valueOf(order.getOrder())),
                        -1, resources);
                    mp.show();
                    // Stops at the first failing order, so later orders are not checked and the
                    // dialog stays open.
                    return;
                }

            }
        }

        MessagePopup mp = new MessagePopup(this,
                                           resources.t(
                                               "Custom Reduce Limit Settle"),
                                           resources.t("Val_Confirm_Order"),
                                           2, resources);

        // The confirmation popup is shown only when the applet's confirm setting is 1. Otherwise a
        // valid submit goes straight on to close the dialog.
        if (this.controlManager.getApplet().getConfirmButtonShowing() == 1) {
            mp.show();
            if (!mp.isOK()) {
                return;
            }
        }
        cancelled = false;
        Helper.disposeParentDialog(this);

    }

    public void btnCancel_actionPerformed(ActionEvent event) {
        cancelled = true;
        Helper.disposeParentDialog(this);
    }

    public boolean isCustomReduceCancel() {
        return cancelled;
    }

    /**
     * Returns three strings in this order: order IDs, limit-settle IDs and the size each
     * limit-settle keeps, meaning its size minus the entered reduction. Each is a ';'-delimited
     * list with a leading and a trailing ';' and one entry per row, for orders of clientCode,
     * limited to selOrder when that is not null. Example: two rows of order ID 7 with limit-settle
     * IDs 11 and 12, keeping 3 each, give ";7;7;", ";11;12;" and ";3;3;". When no row matches, all
     * three entries are null.
     */
    public ArrayList getCustomReduceString(String clientCode,
                                           FXOrder selOrder) {
        String orderIDs = null;
        String limitSettleIDs = null;
        String reduceSizes = null;
        ArrayList customReduceStringList = new ArrayList();
        ArrayList rows = null;
        for (int i = 0; i < orders.size(); i++) {

            FXOrder order = (FXOrder) orders.get(i);
            if (!order.getClientCode().equals(clientCode)) {
                continue;
            }
            if (selOrder != null && !order.equals(selOrder)) {
                continue;
            }
            ClientLimitSettleReduceInfo info = (ClientLimitSettleReduceInfo)
                infoByOrder.
                get(order);

            if (info != null) {
                rows = info.getRows();
                for (int j = 0; j < rows.size(); j++) {
                    try {
                        CustomReduceLimitSettleRow lsrow = (
                            CustomReduceLimitSettleRow) rows.get(j);

                        BigDecimal reduceSize = lsrow.getSpinFieldLotSize().
                            getValue().length() <= 0 ? BigDecimal.ZERO :
                            new BigDecimal(lsrow.getSpinFieldLotSize().
                                           getValue());

                        BigDecimal targetOrderSize = lsrow.getLimitSettle().
                            getSize().subtract(reduceSize);

                        if (orderIDs == null) {
                            orderIDs = ";";
                        }
                        orderIDs = orderIDs + order.getID() + ";";
                        if (limitSettleIDs == null) {
                            limitSettleIDs = ";";
                        }
                        limitSettleIDs = limitSettleIDs +
                            lsrow.getLimitSettle().getLimitSettleID() + ";";
                        if (reduceSizes == null) {
                            reduceSizes = ";";
                        }
                        reduceSizes = reduceSizes + targetOrderSize + ";";
                    }
                    catch (Exception e) {
                        logger.log(Level.WARNING, "Err in getCustomReduceString",
                                   e);
                    }
                }
            }

        }
        customReduceStringList.add(orderIDs);
        customReduceStringList.add(limitSettleIDs);
        customReduceStringList.add(reduceSizes);
        return customReduceStringList;
    }

    /**
     * Per-order state: the limit-settle rows that carry the order's ID, the target size
     * (outstanding size minus the requested reduction) and the excess of the rows' total over that
     * target.
     */
    final class ClientLimitSettleReduceInfo {

        private BigDecimal excess = BigDecimal.ZERO;
        private BigDecimal target = BigDecimal.ZERO;
        private BigDecimal totalLimitSize = BigDecimal.ZERO;
        private BigDecimal reduceSize = BigDecimal.ZERO;
        private FXOrder order = null;
        private ArrayList rows = null;

        public ClientLimitSettleReduceInfo(FXOrder order,
                                           BigDecimal reduceSize) {
            this.order = order;
            this.reduceSize = reduceSize;
            rows = new ArrayList();
            initRows();
        }

        private void initRows() {
            controlManager.getFXCurrencyPair(order.
                getMarketCode());
            List limitSettles = controlManager.getLimitSettleList();
            FXLimitSettle lsTmp = null;

            // The target can be negative when the reduction is larger than the outstanding size.
            // Example: outstanding 3 with reduce 5 gives -2.
            this.target = order.getOutstandingSize().subtract(reduceSize);
            for (int i = 0; i < limitSettles.size(); i++) {
                lsTmp = (FXLimitSettle) limitSettles.get(i);
                // Picks the entries from the control manager's full limit-settle list that carry
                // this order's ID, adding up their sizes as it goes.
                if (lsTmp.getID() == order.getID()) {
                    rows.add(new CustomReduceLimitSettleRow(lsTmp));
                    totalLimitSize = totalLimitSize.add(lsTmp.getSize());

                }
            }
            // Excess is set only when the rows total more than the target. Example: target 6 with
            // total 8 gives 2, while a total of 5 leaves it at zero.
            if (target.compareTo(totalLimitSize) < 0) {
                excess = totalLimitSize.subtract(target);
            }

        }

        public final BigDecimal getExcess() {
            return excess;
        }

        public final BigDecimal getTarget() {
            return target;
        }

        public final ArrayList getRows() {
            return rows;
        }

    }

};
