/*
 * Describes the trading parameters a client has for one product: market and quote details, order
 * limits, contract size, interest, commission and margin settings. The class is abstract and has
 * no constructor or setters, so subclasses or same-package code fill its protected fields, and
 * callers only read them through the getters. Equality and hashing both use the product code,
 * which itself has no getter.
 */
package com.zalrilio.model;

import java.io.Serializable;
import java.math.BigDecimal;

public abstract class FXClientProductParam implements Serializable{
	protected String sClientCode;
	protected int nMarketCode;
	protected String sDescription;
	protected String sQSDescription;
	protected int nMarketType;
	protected int nBidSide;
	protected int nAskSide;
	protected int nDecimal;
	protected int nPriceSpread;
	protected int nOCOLimit;
	protected int nOCOStop;
	protected int nPriceLimitVariationLimit;
	protected int nPriceStopVariationLimit;
	protected int nSLTPVariationLimit;
	protected int nMinChange;
	protected int nInterestDayCount;
	/**
	 * This value is the object's identity: equals and hashCode use only it, so the client code and
	 * every other field are ignored when matching.
	 */
	protected int nForexProductCode;
	protected int nContractSize;
	protected BigDecimal numBuyInterest;
	protected BigDecimal numSellInterest;
	protected int nDay;
	protected BigDecimal numDayCommission;
	protected BigDecimal numDayMargin;
	protected BigDecimal numDayHedgeMargin;
	protected int nInterestType;
	protected int nMarginType;
	protected int nCommissionType;
	protected String sCategory;
	protected String sName;
	protected int nLimitOpenPerm;
	protected int nLimitStopPerm;
	
	
	public String getClientCode() {
		return sClientCode;
	}
	public int getMarketCode() {
		return nMarketCode;
	}
	public String getDescription() {
		return sDescription;
	}
	public String getQSDescription() {
		return sQSDescription;
	}
	public int getMarketType() {
		return nMarketType;
	}
	public int getBidSide() {
		return nBidSide;
	}
	public int getAskSide() {
		return nAskSide;
	}
	public int getDecimal() {
		return nDecimal;
	}
	
	public int getPriceSpread() {
		return nPriceSpread;
	}
	
	public int getOCOLimit() {
		return nOCOLimit;
	}
	
	public int getOCOStop() {
		return nOCOStop;
	}
	
	public int getPriceLimitVariationLimit() {
		return nPriceLimitVariationLimit;
	}
	
	public int getPriceStopVariationLimit() {
		return nPriceStopVariationLimit;
	}
	
	public int getSLTPVariationLimit() {
		return nSLTPVariationLimit;
	}
	
	public int getInterestDayCount() {
		return nInterestDayCount;
	}
	
	public int getContractSize() {
		return nContractSize;
	}
	
	public BigDecimal getBuyInterest() {
		return numBuyInterest;
	}
	
	public BigDecimal getSellInterest() {
		return numSellInterest;
	}
	
	public int getDay() {
		return nDay;
	}
	
	public BigDecimal getDayCommission() {
		return numDayCommission;
	}
	
	public BigDecimal getDayMargin() {
		return numDayMargin;
	}
	
	public BigDecimal getDayHedgeMargin() {
		return numDayHedgeMargin;
	}
	
	public int getInterestType() {
		return nInterestType;
	}
	
	public int getMarginType() {
		return nMarginType;
	}
	
	public int getCommissionType() {
		return nCommissionType;
	}
	
	public String getCategory() {
		return sCategory;
	}
	
	public String getName() {
		return sName;
	}
	
	public int getLimitOpenPerm() {
		return nLimitOpenPerm;
	}
	
	public int getLimitStopPerm() {
		return nLimitStopPerm;
	}
	
	public int getMinChange() {
		return nMinChange;
	}
	
	/**
	 * Two params with product code 12 are equal even if one belongs to client A and the other to
	 * client B. A set holding params for several clients therefore keeps only one per product.
	 */
	public boolean equals(Object obj){
		if (this == obj){
			return true;
		}
		else if (obj instanceof FXClientProductParam){
			if (((FXClientProductParam)obj).nForexProductCode == this.nForexProductCode){
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Builds a log line such as "C1 EURUSD Contract Size: 100000 Margin(Hedge): 1000(500) Buy/Sell
	 * Interest: 0.5/0.3 IDC: 365". Null BigDecimal fields print as the text null.
	 */
	public String toString(){
		return new StringBuilder().append(sClientCode).append(" ").append(sDescription).append(" Contract Size: ").append(nContractSize).append(" Margin(Hedge): ")
		.append(numDayMargin).append("(").append(numDayHedgeMargin).append(")").append(" Buy/Sell Interest: ").append(numBuyInterest).append("/")
		.append(numSellInterest).append(" IDC: ").append(nInterestDayCount).toString();
	}
	
	/**
	 * Returns the product code itself, consistent with equals, so equal params land in the same
	 * hash bucket.
	 */
	public int hashCode(){
		return this.nForexProductCode;
	}
}
