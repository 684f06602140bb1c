package com.zalrilio.feapp.ui.util;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.model.exception.FXFieldNotFoundException;
import com.zalrilio.model.servermodel.FXClientProductParamEx;

import java.awt.Dimension;
import java.math.BigDecimal;

/**
 * This is a generic spinner field for lot sizes without 
 * to correct the typed value 
 */
public class LotSpinField extends SpinField {
	private final Dimension fieldSize = new Dimension(70, 18);
	
	/** This is the clientCode that corresponds to this lot field **/
	private String clientCode = null;  
	
	public LotSpinField() {
		// Defaults: value 1, 2 decimals, maximum 999, minimum 0, format "0".
		this(1, 2, 999, 0, "0");
	}
	
	public LotSpinField(double doubleValue, int decimal, double doubleMaximum, double doubleMinimum, String sFormat) {
		this(doubleValue, decimal, doubleMaximum, doubleMinimum, sFormat, null, null);
	}

	public LotSpinField(double doubleValue, int decimal, double doubleMaximum, double doubleMinimum, String sFormat,
			String clientCode, Object key) {
		super(doubleValue, decimal, doubleMaximum, doubleMinimum, sFormat);
		this.clientCode = clientCode;
		
		// Typed values are kept as entered and not corrected to the interval.
		this.setAutoCorrectValue(false);
		this.setPreferredSize(fieldSize);
	}

	
	public void setConfig(ControlManager controlManager, String clientCode, int productRef, BigDecimal defaultLot) {
		setConfig(controlManager, clientCode, productRef, defaultLot, null); 
	}
	
	/**
	 * Set the lot spin field with the right configuration
	 */
	public void setConfig(ControlManager controlManager, String clientCode, int productRef, BigDecimal defaultLot, BigDecimal minimumValue) {
		// The client code is updated even if the product lookup below returns early.
		this.clientCode = clientCode;
		
		// Set the right configuration for this lot spinfield
		try {  
			FXClientProductParamEx productParam = null;  

			// With no product parameters the field keeps its earlier limits and value.
			if ( (productParam = controlManager.getProductParam(clientCode, productRef)) == null ) {
				return; 
			}
		
			BigDecimal numMinTrade         = productParam.getFXRowSet().getBigDecimal("numMinTrade");
			BigDecimal numMinTradeMultiple = productParam.getFXRowSet().getBigDecimal("numMinTradeMultiple");
			
			this.setDecimal(2);
			if (minimumValue == null) {
				this.setMinimum(numMinTrade.doubleValue());
			} else {
				// An explicit minimumValue replaces the product's numMinTrade.
				this.setMinimum(minimumValue.doubleValue());
			}
			this.setInterval(numMinTradeMultiple.doubleValue());
			// The current maximum is set again after the interval changes.
			this.setMaximum(this.getMaximum());  
			this.setValue(1.0);  
			// BigDecimal.equals also compares scale, so "0.00" is not equal to ZERO and would be
			// applied. A null default, or ZERO itself, leaves the value at 1.0.
			if (defaultLot != null && !defaultLot.equals(BigDecimal.ZERO)) {
				this.setValue(defaultLot.toString());
			}
			
			this.repaint();
			this.validate();
					   
		} catch ( FXFieldNotFoundException e) {
			e.printStackTrace(); 
		}		
	}

	/**
	 * Set the client code relative to this lot field 
	 * @param clientCode
	 */
	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}
	
	/**
	 * Get client code relative to the lot field 
	 * @return the clientCode
	 */
	public String getClientCode() {
		return clientCode;
	}
	
	
}
