/*
 * Serves as the row model for settling one order. It reads the order number, open price and
 * outstanding size straight from the wrapped FXOrder. It also exposes the cancel and reduce
 * limit-settle controls that are held by a CancelLimitSettleHandler. That handler exists only
 * after initClsHandler has been called. Until then, every control getter returns null.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.CancelLimitSettleHandler;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.model.FXOrder;

import java.math.BigDecimal;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

public class MarketSettleRow {

    private FXOrder order;
    private CancelLimitSettleHandler cancelHandler;
    /**
     * This flag is passed to the handler when initClsHandler creates it.
     */
    private boolean cancelLimitSettle;
    private RS resources;

    public MarketSettleRow(FXOrder order, boolean cancelLimitSettle, RS resources) {
        this.order = order;
        this.cancelLimitSettle = cancelLimitSettle;
        this.cancelHandler = null;
        this.resources = resources;
    }

    public FXOrder getOrder() {
        return this.order;
    }

    public int getOrderNo() {
        return order.getOrder();
    }

    public BigDecimal getOpenPrice() {
        return order.getPrice();
    }

    public BigDecimal getOutstandingSize() {
        return order.getOutstandingSize();
    }

    /**
     * This returns null until initClsHandler has been called.
     */
    public LotSpinField getSpinFieldLotSize() {
        if (this.cancelHandler != null) {
            return cancelHandler.getSpinFieldLotSize();
        }
        return null;
    }

    public JCheckBox getchbCancelLimitSettle() {
        if (cancelHandler != null) {
            return cancelHandler.getCancelLimitSettleCheckBox();
        }
        return null;
    }

    public JRadioButton getBtnAutoReduceLimitSettle() {
        if (cancelHandler != null) {
            return cancelHandler.getAutoReduceLimitSettleRadioButton();
        }
        return null;
    }

    public JRadioButton getBtnCustomReduceLimitSettle() {
        if (cancelHandler != null) {
            return cancelHandler.getCustomReduceLimitSettleRadioButton();
        }
        return null;
    }

    /**
     * Each call replaces any earlier handler with a new one built from the stored flag and
     * resources. The new handler is then initialised with the spin field, this row's order and the
     * control manager.
     */
    public void initClsHandler(LotSpinField spin, ControlManager controlManager) {
        cancelHandler = new CancelLimitSettleHandler(cancelLimitSettle, resources);
        cancelHandler.init(spin, order, controlManager);
    }

    public CancelLimitSettleHandler getCancelLimitSettleHandler() {
        return cancelHandler;
    }
}
