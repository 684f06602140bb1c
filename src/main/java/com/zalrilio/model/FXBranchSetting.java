/*
 * Abstract serializable snapshot of a branch's settings. It holds the name, currency and market
 * type, a trade date string, order size and price variation limits, auto-hedge and auto-settle
 * strike points, agent commissions, a set of currency-pair rates and a parameter map. Fields are
 * protected and have getters only. Two flags are read from the parameter map, each true only for
 * the string "1". Identity is the branch code: equals and hashCode use it, and toString returns
 * the branch name.
 */
package com.zalrilio.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public abstract class FXBranchSetting implements Serializable {
    /**
     * Pattern is month, day, then four-digit year, with month and day zero-padded to two digits;
     * it is an instance field, so it is serialized with the object.
     */
    protected SimpleDateFormat tradeDateFormat = new SimpleDateFormat("MM/dd/yyyy");

    protected int nBranchCode;
    protected String sBranchName;
    protected int nBranchCurrencyType;
    protected int nMarketType;
    protected String sPhone;
    /**
     * The current trade date is kept as a string, not a Date.
     */
    protected String sCurrentTradeDate;
    protected int nOutstandingSizeLimit;
    protected int nMinSize;
    protected int nMaxSize;
    protected int nOCOLimit;
    protected int nPriceLimitVariationLimit;
    protected int nPriceStopVariationLimit;
    protected int nSLTPVariationLimit;
    protected int nAutoRejectLimit;
    protected int nAutoSizeLimit;
    protected BigDecimal numAutoHedgeStrikePoint;
    protected BigDecimal numAutoSettleStrikePoint;
    protected BigDecimal numAgentCommissionOpen;
    protected BigDecimal numAgentCommissionSettle;
    protected BigDecimal numUSDRate;
    protected BigDecimal numJPYRate;
    protected BigDecimal numCHFJPYRate;
    protected BigDecimal numCADJPYRate;
    protected BigDecimal numEURRate;
    protected BigDecimal numGBPRate;
    protected BigDecimal numEURJPYRate;
    protected BigDecimal numGBPJPYRate;
    protected BigDecimal numEURGBPRate;
    protected BigDecimal numUSDIDRRate;
    protected BigDecimal numAUDUSDRate;
    protected BigDecimal numEURAUDRate;
    protected BigDecimal numAUDJPYRate;
    protected HashMap branchParameters;
    /**
     * Change counter returned by getChgOverall.
     */
    protected long nChgOverall;

    /** Getters */
    public int getBranchCurrencyType() { return nBranchCurrencyType; }
    public int getMarketType() { return nMarketType; }
    public String getBranchPhone() { return sPhone; }
    public String getCurrentTradeDate() { return sCurrentTradeDate; }
    public int getOutstandingSizeLimit() { return nOutstandingSizeLimit; }
    public int getMinSize() { return nMinSize; }
    public int getMaxSize() { return nMaxSize; }
    public int getOCOLimit() { return nOCOLimit; }
    public int getPriceLimitVariationLimit() {return nPriceLimitVariationLimit; }
    public int getPriceStopVariationLimit() { return nPriceStopVariationLimit; }
    public int getSLTPVariationLimit() { return nSLTPVariationLimit; }
    public int getAutoRejectLimit() { return nAutoRejectLimit; }
    public int getAutoSizeLimit() { return nAutoSizeLimit; }
    public BigDecimal getAutoHedgeStrikePoint() { return numAutoHedgeStrikePoint; }
    public BigDecimal getAutoSettleStrikePoint() { return numAutoSettleStrikePoint; }
    public BigDecimal getAgentCommissionOpen() { return numAgentCommissionOpen; }
    public BigDecimal getAgentCommissionSettle() { return numAgentCommissionSettle; }
    public BigDecimal getUSDRate() { return numUSDRate; }
    public BigDecimal getJPYRate() { return numJPYRate; }
    public BigDecimal getCHFJPYRate() { return numCHFJPYRate; }
    public BigDecimal getCADJPYRate() { return numCADJPYRate; }
    public BigDecimal getEURRate() { return numEURRate; }
    public BigDecimal getGBPRate() { return numGBPRate; }
    public BigDecimal getEURJPYRate() { return numEURJPYRate; }
    public BigDecimal getGBPJPYRate() { return numGBPJPYRate; }
    public BigDecimal getEURGBPRate() { return numEURGBPRate; }
    public BigDecimal getUSDIDRRate() { return numUSDIDRRate; }
    public BigDecimal getAUDUSDRate() { return numAUDUSDRate; }
    public BigDecimal getEURAUDRate() { return numEURAUDRate; }
    public BigDecimal getAUDJPYRate() { return numAUDJPYRate; }
    public HashMap getBranchParameters() { return branchParameters; }

    /** Parameters */
    public boolean isMultiAgent() {
        String strParam = (String)branchParameters.get("nMultiAgent");
        if(strParam == null) return false;
        return strParam.equals("1");
    }

    /**
     * Same lookup and rules as isMultiAgent, applied to its own key: only the exact string "1"
     * enables it.
     */
    public boolean isRealtimeExchangeRate() {
        String strParam = (String)branchParameters.get("nRealtimeExchangeRate");
        if(strParam == null) return false;
        return strParam.equals("1");
    }

    public long getChgOverall() { return nChgOverall; }

    /**
     * Settings with the same branch code are equal even if every other field differs.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if(obj instanceof FXBranchSetting) {
            if(((FXBranchSetting) obj).nBranchCode == this.nBranchCode) return true;
            return false;
        }
        return false;
    }

    public String toString() { return sBranchName; }
    public int hashCode() { return nBranchCode; }
}
