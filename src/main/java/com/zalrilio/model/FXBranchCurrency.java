/*
 * Serializable description of a branch currency type: its numeric type, description, symbol and
 * calculation decimal count. Equality and hash use only the type number, so two instances with the
 * same type but different symbols are the same. toString gives the description.
 */
package com.zalrilio.model;

import java.io.Serializable;

public class FXBranchCurrency implements Serializable {
    protected int nBranchCurrencyType;
    protected String sDescription;
    protected String sSymbol;
    protected int nCalcDecimal;

    public FXBranchCurrency(int nBranchCurrencyType, String sDescription, String sSymbol, int nCalcDecimal) {
        this.nBranchCurrencyType = nBranchCurrencyType;
        this.sDescription = sDescription;
        this.sSymbol = sSymbol;
        this.nCalcDecimal = nCalcDecimal;
    }


    /** Getters */
    public int getBranchCurrencyType() { return nBranchCurrencyType; }
    public String getDescription() { return sDescription; }
    public String getSymbol() { return sSymbol; }
    public int getCalcDecimal() { return nCalcDecimal; }

    /**
     * True when the decimal count is zero or negative; for example 0 gives true and 2 gives false.
     */
    public boolean needRoundCalcField() {
        if(nCalcDecimal <= 0) return true;
        return false;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if(obj instanceof FXBranchCurrency) {
            if(((FXBranchCurrency) obj).nBranchCurrencyType == this.nBranchCurrencyType) return true;
            return false;
        }
        return false;
    }

    public String toString() { return this.sDescription; }

    /**
     * The type number itself is the hash, consistent with equals.
     */
    public int hashCode() { return this.nBranchCurrencyType; }
}
