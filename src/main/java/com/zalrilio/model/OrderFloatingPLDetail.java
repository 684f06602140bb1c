/*
 * Carries one order's inputs and result for a floating profit-and-loss calculation: its market
 * price, two exchange rates, the computed P/L and the market codes of up to two products tied to
 * those rates. Every member is a plain accessor except setExchangeRateProduct, which picks the
 * slot by type.
 */
package com.zalrilio.model;

import java.math.BigDecimal;

/**
 * This is a special class used only for calculating floating profit and loss.
 */
@SuppressWarnings("ProtectedField")
public class OrderFloatingPLDetail {

    private long nOrderID;
    private BigDecimal numMarketPrice;
    private BigDecimal numExchangeRate1;
    private BigDecimal numExchangeRate2;
    private BigDecimal numFloatingPL;
    /**
     * -1 marks a slot with no product assigned; both slots start that way and change only through
     * setExchangeRateProduct.
     */
    private int nExchangeRateProduct1 = -1;
    private int nExchangeRateProduct2 = -1;

    public long getOrderID() {
        return nOrderID;
    }

    public BigDecimal getMarketPrice() {
        return numMarketPrice;
    }

    public BigDecimal getExchangeRate1() {
        return numExchangeRate1;
    }

    public BigDecimal getExchangeRate2() {
        return numExchangeRate2;
    }

    public BigDecimal getFloatingPL() {
        return numFloatingPL;
    }

    public int getExchangeRateProduct1() {
        return nExchangeRateProduct1;
    }

    public int getExchangeRateProduct2() {
        return nExchangeRateProduct2;
    }

    public void setOrderID(long nOrderID) {
        this.nOrderID = nOrderID;
    }

    public void setMarketPrice(BigDecimal numMarketPrice) {
        this.numMarketPrice = numMarketPrice;
    }

    public void setExchangeRate1(BigDecimal numExchangeRate1) {
        this.numExchangeRate1 = numExchangeRate1;
    }

    public void setExchangeRate2(BigDecimal numExchangeRate2) {
        this.numExchangeRate2 = numExchangeRate2;
    }

    public void setFloatingPL(BigDecimal numFloatingPL) {
        this.numFloatingPL = numFloatingPL;
    }

    /**
     * Type 1 writes slot 1 and type 2 writes slot 2; any other type is ignored. For example,
     * setExchangeRateProduct(2, 15) sets product 2 to 15 and leaves product 1 at -1.
     */
    public void setExchangeRateProduct(int nExchangeRateType, int nMarketCode) {
        switch (nExchangeRateType) {
            case 1: nExchangeRateProduct1 = nMarketCode;
                break;
            case 2: nExchangeRateProduct2 = nMarketCode;
                break;
        }
    }
}
