/*
 * Holds one bar of bid prices (open, high, low and close) for a market code, an interval and a
 * start time. Identity is the triple of market code, interval and dtFrom, and the prices play no
 * part in equals, hashCode or compareTo. Sorting is ascending by market code, then interval, then
 * start time, which agrees with equals on those keys.
 */
package com.zalrilio.market.common;

import java.sql.Timestamp;

public class QuoteData implements Comparable
{
    private int qsMarketCode = 0;
    private int interval = 0;
    private Timestamp dtFrom = null;
	private double openBid = 0;
	private double highBid = 0;
	private double lowBid = 0;
	private double closeBid = 0;
    
	public QuoteData(int qsMarketCode, int interval, Timestamp dtFrom, double openBid,
						double highBid, double lowBid, double closeBid)
	{
		this.qsMarketCode = qsMarketCode;
		this.interval = interval;
		this.dtFrom = dtFrom;
		this.openBid = openBid;
		this.highBid = highBid;
		this.lowBid = lowBid;
		this.closeBid = closeBid;
	}

	public int getQSMarketCode()
	{
		return qsMarketCode;
	}

	public int getInterval()
	{
		return interval;
	}

	public Timestamp getDTFrom()
	{
		return dtFrom;
	}

	public double getOpenBid()
	{
		return openBid;
	}

	public double getHighBid()
	{
		return highBid;
	}

	public double getLowBid()
	{
		return lowBid;
	}

    public double getCloseBid() {
    	return closeBid;
    }
    
	public boolean equals(Object o) {
		if (o instanceof QuoteData) {
			// A null dtFrom on this object throws NullPointerException here.
			if ((this.qsMarketCode == ((QuoteData)o).getQSMarketCode()) &&
				(this.interval == ((QuoteData)o).getInterval()) &&
				(this.dtFrom.equals(((QuoteData)o).getDTFrom()))) {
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

	public int hashCode() {
		// Concatenates the decimal digits of code and interval with the timestamp text; code 12
		// with interval 5 gives the same prefix "125" as code 1 with interval 25, but equals still
		// tells them apart.
		return new StringBuilder(String.valueOf(qsMarketCode)).append(String.valueOf(interval)).append(dtFrom.toString()).toString().hashCode();
	}
	
	public int compareTo(Object o) {
		QuoteData quote = (QuoteData)o;
		
		// Explicit comparisons rather than subtraction avoid int overflow for codes of opposite
		// sign.
		if (this.qsMarketCode != quote.getQSMarketCode()) {
			if (this.qsMarketCode > quote.getQSMarketCode()) return 1;
			return -1;
		}

		if (this.interval != quote.getInterval()) {
			if (this.interval > quote.getInterval()) return 1;
			return -1;
		}
		
		return this.dtFrom.compareTo(quote.getDTFrom());
	}
}
