/*
 * Serializable value holding a closing exchange rate for a market code. It stores one or two rate
 * market codes with their BigDecimal rates, a type code and a last-update timestamp. The
 * five-argument constructor marks the second pair as absent with -1 and null. equals and hashCode
 * key on the three market codes and the timestamp only, so they agree on which instances are the
 * same.
 */
package com.zalrilio.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

public class CloseExRate implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable after recompiling, as long as the
     * fields are unchanged.
     */
    private static final long serialVersionUID = 8671697205330249568L;
    private int nMarketCode;
    private int nMarketCodeExRate;
    private BigDecimal numExchangeRate;
    private int nMarketCodeExRate2;
    private BigDecimal numExchangeRate2;
    private int nType;
    private Timestamp dtLastUpdate;

    public CloseExRate(int nMarketCode, int nMarketCodeExRate, BigDecimal numExchangeRate,
                       int nType, Timestamp dtLastUpdate,
                       int nMarketCodeExRate2, BigDecimal numExchangeRate2) {
        this.nMarketCode = nMarketCode;
        this.nMarketCodeExRate = nMarketCodeExRate;
        this.numExchangeRate = numExchangeRate;

        this.nMarketCodeExRate2 = nMarketCodeExRate2;
        this.numExchangeRate2 = numExchangeRate2;

        this.nType = nType;
        this.dtLastUpdate = dtLastUpdate;
    }

    public CloseExRate(int nMarketCode, int nMarketCodeExRate, BigDecimal numExchangeRate,
                       int nType, Timestamp dtLastUpdate) {
        // The absent second pair is code -1 and rate null, so callers of getExchangeRate2 must
        // handle null.
        this(nMarketCode, nMarketCodeExRate, numExchangeRate, nType, dtLastUpdate, -1, null);
    }

    public int getMarketCode() { return nMarketCode; }
    public int getMarketCodeExRate() { return nMarketCodeExRate; }
    public BigDecimal getExchangeRate() { return numExchangeRate; }

    public int getMarketCodeExRate2() { return nMarketCodeExRate2; }
    public BigDecimal getExchangeRate2() { return numExchangeRate2; }

    public int getType() { return nType; }
    public Timestamp getLastUpdate() { return dtLastUpdate; }

    /**
     * Equality uses the market codes and dtLastUpdate only, not the rates or nType. A null
     * dtLastUpdate on obj throws NullPointerException. hashCode uses the same fields.
     */
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof CloseExRate)) return false;

        // Two rates at the same codes and time but with different rate values compare equal.
        if(((CloseExRate)obj).getMarketCode() == nMarketCode &&
                ((CloseExRate)obj).getMarketCodeExRate() == nMarketCodeExRate &&
                ((CloseExRate)obj).getMarketCodeExRate2() == nMarketCodeExRate2 &&
                ((CloseExRate)obj).getLastUpdate().equals(dtLastUpdate))
            return true;
        else return false;
    }

    public int hashCode() {
        // Standard 31-multiplier combination. Example: codes 1, 2, -1 and a null timestamp give
        // ((1*31+2)*31-1)*31+0 = 31682.
        int result = nMarketCode;
        result = 31 * result + nMarketCodeExRate;
        result = 31 * result + nMarketCodeExRate2;
        result = 31 * result + (dtLastUpdate == null ? 0 : dtLastUpdate.hashCode());
        return result;
    }

    /**
     * Produces comma-separated market code, rate code, rate, second code, second rate and type; a
     * null rate prints as "null", and the timestamp is left out.
     */
    public String toString() {
        return new StringBuffer().append(nMarketCode).
                append(",").
                append(nMarketCodeExRate).
                append(",").
                append(numExchangeRate).
                append(",").
                append(nMarketCodeExRate2).
                append(",").
                append(numExchangeRate2).
                append(",").
                append(nType).toString();
    }

}
