/*
 * Holds a single bid price at a timestamp for a market code. equals, hashCode and compareTo all
 * use the market code and timestamp and ignore the bid, so two ticks at the same instant count as
 * the same tick. Sorting is by code, then time, ascending.
 */
package com.zalrilio.market.common;

import java.sql.Timestamp;

public class QuoteTick implements Comparable
{
   
	private int qsMarketCode = 0;
	private Timestamp timestamp = null;
	private double bid = 0;
    
	public QuoteTick(int qsMarketCode, Timestamp timestamp, double bid) {
		this.qsMarketCode = qsMarketCode;
		this.timestamp = timestamp;
		this.bid = bid;
	}

	public int getQSMarketCode() {
		return qsMarketCode;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public double getBid() {
		return bid;
	}
		
	public boolean equals(Object o) {
		if (o instanceof QuoteTick) {
			if ((qsMarketCode == ((QuoteTick)o).getQSMarketCode()) &&
				(timestamp.equals(((QuoteTick)o).getTimestamp()))) {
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
		// The hash comes from the code's digits followed by the timestamp's text, matching the two
		// fields used by equals.
		return new StringBuilder(String.valueOf(qsMarketCode)).append(timestamp.toString()).toString().hashCode();
	}
	
	public int compareTo(Object o) {
		QuoteTick quote = (QuoteTick)o;
		
		// Returns only the sign, avoiding the overflow that subtracting codes could cause.
		if (this.qsMarketCode != quote.getQSMarketCode()) {
			if (this.qsMarketCode > quote.getQSMarketCode()) return 1;
			return -1;
		}
		
		return this.timestamp.compareTo(quote.getTimestamp());
	}
}
