/*
 * Abstract serializable discount entry for a client: date added, margin discount, buy and sell
 * price adjustments and a product group type. Equality and hash use the client code only, so
 * entries for different product groups or dates of one client are equal.
 */
package com.zalrilio.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

public abstract class FXClientDiscount implements Serializable {
    protected String sClientCode;
    protected Date dtDateAdded;
    protected BigDecimal numDTMarginDiscount;
    protected int nBuyPriceAdjust;
    protected int nSellPriceAdjust;
    protected int nProductGroupType;

    /** Getters */
    public String getClientCode() { return sClientCode; }
    public Date getDateAdded() { return dtDateAdded; }
    public BigDecimal getDTMarginDiscount() { return numDTMarginDiscount; }
    public int getBuyPriceAdjust() { return nBuyPriceAdjust; }
    public int getSellPriceAdjust() { return nSellPriceAdjust; }
    public int getProductGroupType() { return nProductGroupType; }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if(obj instanceof FXClientDiscount) {
            return ((FXClientDiscount) obj).sClientCode.equals(sClientCode);
        }
        return false;
    }

    /**
     * String.valueOf keeps a null client code from throwing here, and the product group is not
     * printed. Example: code C1, null date, discount 0.5 and adjustments 2 and 3 give "C1
     * DateAdded: null Discount: 0.5 Adjust: 2/3".
     */
    public String toString() {
        return new StringBuilder(String.valueOf(sClientCode)).append(" DateAdded: ").append(dtDateAdded)
                .append(" Discount: ").append(numDTMarginDiscount)
                .append(" Adjust: ").append(nBuyPriceAdjust).append("/").append(nSellPriceAdjust)
                .toString();
    }

    /**
     * A null client code throws NullPointerException here, unlike in toString.
     */
    public int hashCode() { return sClientCode.hashCode(); }
}
