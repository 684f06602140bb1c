package com.zalrilio.quote;

/**
 * One quote of a product as sent by the quote server. Prices are decimal strings with the
 * product's decimals; indicator "A" means tradable, "I" indicative only.
 */
public class QuotePriceUpdate {
    private int marketCode;
    private String qsDescription;
    private String bid;
    private String ask;
    private String highBid;
    private String lowBid;
    private String indicator;
    private long timestamp;

    public QuotePriceUpdate(int marketCode, String qsDescription, String bid, String ask,
                            String highBid, String lowBid, String indicator, long timestamp) {
        this.marketCode = marketCode;
        this.qsDescription = qsDescription;
        this.bid = bid;
        this.ask = ask;
        this.highBid = highBid;
        this.lowBid = lowBid;
        this.indicator = indicator;
        this.timestamp = timestamp;
    }

    public int getMarketCode() {
        return marketCode;
    }

    public String getQSDescription() {
        return qsDescription;
    }

    public String getBid() {
        return bid;
    }

    public String getAsk() {
        return ask;
    }

    public String getHighBid() {
        return highBid;
    }

    public String getLowBid() {
        return lowBid;
    }

    public String getIndicator() {
        return indicator;
    }

    /**
     * @return the server time of the quote in epoch milliseconds
     */
    public long getTimestamp() {
        return timestamp;
    }
}
