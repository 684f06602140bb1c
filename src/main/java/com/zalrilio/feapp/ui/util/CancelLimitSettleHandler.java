/*
 * Builds a "cancel limit settle" checkbox and two mutually exclusive reduce-mode radio buttons,
 * then keeps their enabled and selected states in step with the lot typed into a LotSpinField. The
 * lot is compared with two bounds: the limit settle size left, read once from ControlManager in
 * init, and the order's outstanding size, read on each event. init must run before any other
 * method, because it creates the widgets and registers the listeners that drive the rest of the
 * logic.
 */
package com.zalrilio.feapp.ui.util;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXOrder;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class CancelLimitSettleHandler {

    /**
     * These constants are lookup keys passed to resourceSet.t to get the translated widget labels.
     */
    public static final String CANCEL_LIMIT_SETTLE = "Cancel Limit Settle";
    public static final String AUTO_REDUCE = "Auto Reduce";
    public static final String CUSTOM_REDUCE = "Custom Reduce";

    private FXOrder order;
    /**
     * Only stored and returned through its setter and getter; none of the enabling logic here
     * reads it.
     */
    private BigDecimal settleSize;
    /**
     * Fetched once in init and used as the lower threshold for every lot comparison.
     */
    private BigDecimal limitSettleSizeLeft;
    /**
     * Fixed at construction and checked only in the checkbox handler, not in the caret handler.
     */
    private boolean limitSettleEnabled;

    private RS resourceSet;
    private LotSpinField lotSpinField;

    private JCheckBox cancelLimitSettleCheckBox;
    private ButtonGroup radioButtonGroup;
    private JRadioButton autoReduceRadioButton;
    private JRadioButton customReduceRadioButton;

    public CancelLimitSettleHandler(boolean limitSettleEnabled, RS resourceSet) {
        this.resourceSet = resourceSet;
        this.limitSettleEnabled = limitSettleEnabled;
    }

    /**
     * Replaces any widgets made by an earlier call, so getters return the newest instances only
     * after init.
     */
    public void init(LotSpinField lotSpinField, FXOrder order, ControlManager controlManager) {
        this.lotSpinField = lotSpinField;
        this.order = order;
        this.limitSettleSizeLeft = controlManager.getLimitSettleSizeLeft(this.order);

        cancelLimitSettleCheckBox = new JCheckBox(resourceSet.t(CancelLimitSettleHandler.CANCEL_LIMIT_SETTLE));
        radioButtonGroup = new ButtonGroup();
        autoReduceRadioButton = new JRadioButton(resourceSet.t(CancelLimitSettleHandler.AUTO_REDUCE));
        customReduceRadioButton = new JRadioButton(resourceSet.t(CancelLimitSettleHandler.CUSTOM_REDUCE));

        cancelLimitSettleCheckBox.setPreferredSize(new Dimension(170, 17));
        autoReduceRadioButton.setPreferredSize(new Dimension(170, 17));
        customReduceRadioButton.setPreferredSize(new Dimension(170, 17));

        // The checkbox starts unchecked, disabled and hidden, and nothing in this class makes it
        // visible again.
        cancelLimitSettleCheckBox.setSelected(false);
        cancelLimitSettleCheckBox.setVisible(false);
        cancelLimitSettleCheckBox.setEnabled(false);
        // Grouping makes the radios mutually exclusive, and auto reduce is the default choice.
        radioButtonGroup.add(autoReduceRadioButton);
        radioButtonGroup.add(customReduceRadioButton);
        autoReduceRadioButton.setSelected(true);

        autoReduceRadioButton.setEnabled(false);
        customReduceRadioButton.setEnabled(false);


        cancelLimitSettleCheckBox.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    chbCancelLimitSettle_actionPerformed(e);
                }
            });
        customReduceRadioButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnCustomReduceLimitSettle_actionPerformed(e);
                }
            });
        lotSpinField.getTextField().addCaretListener(
            new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                    sfLotSize_caretUpdate(e);
                }
            });
    }

    /**
     * Ticking the box forces the reduce mode back to auto and locks both radios. Unticking
     * re-enables them only when the lot lies strictly between the limit left and the outstanding
     * size. For example, with limit left 10 and outstanding 50, a lot of 30 enables them, while a
     * lot of 50 leaves them unchanged.
     */
    public void chbCancelLimitSettle_actionPerformed(ActionEvent e) {
        BigDecimal outstandingSize = order.getOutstandingSize();
        BigDecimal lot = BigDecimal.ZERO;
        // Lot text that is not a valid number is treated as zero.
        if (UtilWorker.isValidNumber(lotSpinField.getValue())) {
            lot = new BigDecimal(lotSpinField.getValue());
        }
        if (limitSettleEnabled) {
            if (cancelLimitSettleCheckBox.isSelected()) {
                autoReduceRadioButton.setEnabled(false);
                autoReduceRadioButton.setSelected(true);
                customReduceRadioButton.setEnabled(false);
            } else {
                if (lot.compareTo(limitSettleSizeLeft) > 0
                    && lot.compareTo(outstandingSize) < 0) {
                    autoReduceRadioButton.setEnabled(true);
                    customReduceRadioButton.setEnabled(true);
                }
            }
        }
    }

    public void btnCustomReduceLimitSettle_actionPerformed(ActionEvent e) {
    }

    /**
     * This runs on every caret move in the lot text field, not only on edits. Empty text leaves
     * all controls as they are.
     */
    public void sfLotSize_caretUpdate(CaretEvent e) {
        if (lotSpinField.getValue().length() <= 0) {
            return;
        }
        BigDecimal outstandingSize = order.getOutstandingSize();
        if (UtilWorker.isValidNumber(lotSpinField.getValue())) {
            BigDecimal lot = new BigDecimal(lotSpinField.getValue());
            // Cancel Limit Settle is only available when the lot exceeds the limit settle size left
            if (lot.compareTo(limitSettleSizeLeft) > 0) {
                // In both branches the checkbox is cleared, so every caret update discards any
                // earlier tick.
                cancelLimitSettleCheckBox.setEnabled(true);
                cancelLimitSettleCheckBox.setSelected(false);
            } else {
                cancelLimitSettleCheckBox.setEnabled(false);
                cancelLimitSettleCheckBox.setSelected(false);
            }
            // Worked cases with limit left 10 and outstanding 50. A lot of 30 enables both radios.
            // A lot of 60 reaches the second branch, which ticks and locks the checkbox and locks
            // auto reduce. A lot of 5 reaches the third branch, which locks auto reduce.
            if (lot.compareTo(limitSettleSizeLeft) > 0
                && lot.compareTo(outstandingSize) < 0 && !cancelLimitSettleCheckBox.isSelected()) {
                autoReduceRadioButton.setEnabled(true);
                customReduceRadioButton.setEnabled(true);
            } else if (lot.compareTo(outstandingSize) >= 0) {
                cancelLimitSettleCheckBox.setSelected(true);
                cancelLimitSettleCheckBox.setEnabled(false);
                autoReduceRadioButton.setEnabled(false);
                autoReduceRadioButton.setSelected(true);
                customReduceRadioButton.setEnabled(false);
            } else if (lot.compareTo(limitSettleSizeLeft) <= 0) {
                autoReduceRadioButton.setEnabled(false);
                autoReduceRadioButton.setSelected(true);
                customReduceRadioButton.setEnabled(false);
            }
        }
    }

    /**
     * Enabling turns all three widgets on without checking the lot. Disabling locks the reduce
     * mode to auto but leaves the checkbox's selected state untouched.
     */
    public void setEnable(boolean enable) {
        if (!enable) {
            cancelLimitSettleCheckBox.setEnabled(false);
            autoReduceRadioButton.setEnabled(false);
            autoReduceRadioButton.setSelected(true);
            customReduceRadioButton.setEnabled(false);
        } else {
            cancelLimitSettleCheckBox.setEnabled(true);
            autoReduceRadioButton.setEnabled(true);
            customReduceRadioButton.setEnabled(true);
        }
    }

    public JCheckBox getCancelLimitSettleCheckBox() {
        return cancelLimitSettleCheckBox;
    }

    public JRadioButton getAutoReduceLimitSettleRadioButton() {
        return autoReduceRadioButton;
    }

    public JRadioButton getCustomReduceLimitSettleRadioButton() {
        return customReduceRadioButton;
    }

    public void setSettleSize(BigDecimal settleSize) {
        this.settleSize = settleSize;
    }

    public BigDecimal getSettleSize() {
        return settleSize;
    }

    public LotSpinField getSpinFieldLotSize() {
        return lotSpinField;
    }
}
