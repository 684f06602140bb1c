/*
 * Abstract serializable daily account figures for one client. It holds a date and BigDecimal
 * amounts for commissions, interest, realised and floating profit and loss, balance, storage
 * adjustment, margin incentive, deposit and withdrawal, and BOE, each with getters only. Identity
 * rests on the client code.
 */
package com.zalrilio.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

public abstract class FXClientAccount implements Serializable {
    protected String sClientCode;
    protected Date dtDate;
    protected BigDecimal numCommission;
    protected BigDecimal numCommissionAdjustment;
    protected BigDecimal numAgentCommission;
    protected BigDecimal numInterest;
    protected BigDecimal numInterestAdjustment;
    protected BigDecimal numPL;
    protected BigDecimal numPLAdjustment;
    protected BigDecimal numFloatingPL;
    protected BigDecimal numBalance;
    protected BigDecimal numStorageAdjustment;
    protected BigDecimal numMarginIncentive;
    protected BigDecimal numMarginWithdrawal;
    protected BigDecimal numMarginDeposit;
    protected BigDecimal numBOE;

    /** Getters */
    public String getClientCode() { return sClientCode; }
    public Date getDate() { return dtDate; }
    public BigDecimal getCommission() { return numCommission; }
    public BigDecimal getCommissionAdjustment() { return numCommissionAdjustment; }
    public BigDecimal getInterest() { return numInterest; }
    public BigDecimal getInterestAdjustment() { return numInterestAdjustment; }
    public BigDecimal getPL() { return numPL; }
    public BigDecimal getPLAdjustment() { return numPLAdjustment; }
    public BigDecimal getFloatingPL() { return numFloatingPL; }
    public BigDecimal getBalance() { return numBalance; }
    public BigDecimal getStorageAdjustment() { return numStorageAdjustment; }
    public BigDecimal getMarginIncentive() { return numMarginIncentive; }
    public BigDecimal getAgentCommission() { return numAgentCommission; }
    public BigDecimal getMarginDeposit() { return numMarginDeposit; }
    public BigDecimal getMarginWithdrawal() { return numMarginWithdrawal; }

    /**
     * Returned as stored; nothing here gives it a default value.
     */
    public BigDecimal getBOE() {
        return numBOE;
    }

    /**
     * dtDate is ignored, so two accounts for one client on different days are equal, and a HashSet
     * keeps only one of them.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if(obj instanceof FXClientAccount) {
            return ((FXClientAccount) obj).sClientCode.equals(sClientCode);
        }
        return false;
    }
    public String toString() { return sClientCode; }
    /**
     * A null client code throws NullPointerException here, and also in equals when it is the other
     * object's code.
     */
    public int hashCode() { return sClientCode.hashCode(); }
}
