package com.zalrilio.quote;

/**
 * A streamed product with its current and previous quote. The current quote is set before the
 * product is handed out, so getCurrPrice is never null; getPrevPrice is null until the second quote.
 */
public class StreamProductTrading {
    private int marketCode;
    private String qsDescription;
    /**
     * Volatile so that readers on other threads see the latest quote without a lock.
     */
    private volatile QuotePriceUpdate currPrice;
    private volatile QuotePriceUpdate prevPrice;

    /**
     * Market code and description come from the first quote only; update never changes them.
     */
    StreamProductTrading(QuotePriceUpdate price) {
        this.marketCode = price.getMarketCode();
        this.qsDescription = price.getQSDescription();
        this.currPrice = price;
    }

    /**
     * The current quote becomes the previous one.
     */
    void update(QuotePriceUpdate price) {
        // Must run before currPrice is replaced, or the old quote would be lost.
        prevPrice = currPrice;
        currPrice = price;
    }

    public int getMarketCode() {
        return marketCode;
    }

    public String getQSDescription() {
        return qsDescription;
    }

    public QuotePriceUpdate getCurrPrice() {
        return currPrice;
    }

    public QuotePriceUpdate getPrevPrice() {
        return prevPrice;
    }
}
