/*
 * Pairs one limit-settle record with the combo box and lot spin field that were built for it, so
 * that a row's model and its input controls can be looked up together. Only the record is set by
 * the constructor. Both controls start as null and are attached later through their setters.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.model.FXLimitSettle;

import javax.swing.JComboBox;

public class CustomReduceLimitSettleRow {
    
    private FXLimitSettle limitSettle;
    private JComboBox cbbSize = null;
    private LotSpinField spinFieldLotSize = null;
    
    public CustomReduceLimitSettleRow(FXLimitSettle limitSettle) {
        this.limitSettle = limitSettle;
    }
    
    public FXLimitSettle getLimitSettle() {
        return limitSettle;
    }
        
    public void setCbbSize(JComboBox cbbSize) {
        this.cbbSize = cbbSize;
    }
    
    public JComboBox getCbbSize() {
        return cbbSize;
    }
    
    public void setSpinFieldLotSize(LotSpinField spinFieldLotSize) {
        this.spinFieldLotSize = spinFieldLotSize;
    }
    
    public LotSpinField getSpinFieldLotSize() {
        return spinFieldLotSize;
    }
    
}
