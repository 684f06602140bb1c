/*
 * Contract for a price series that is advanced by live quotes through onQuoteRefresh and read back
 * as parallel arrays whose rows follow the INDEX_ constants.
 */
package com.zalrilio.market.common;

import com.zalrilio.quote.QuotePriceUpdate;

import java.util.TimeZone;

public interface ChartData {
	
	static final int INDEX_TS 		= 0; // Time Series.
	static final int INDEX_OPEN 	= 1;
	/**
	 * Bid shares row 1 with open because a tick series stores each bid in its open row.
	 */
	static final int INDEX_BID 		= 1;
	static final int INDEX_HIGH 	= 2;
	static final int INDEX_LOW 		= 3;
	static final int INDEX_CLOSE 	= 4;
		
	public static final long	VIRTUAL_TIME_SHIFT = 5L; // 5ms: to make a tick-chart looks continuous & smooth (not actual)
	
	boolean onQuoteRefresh(long now, long tickTime, QuotePriceUpdate qpu);
	boolean onQuoteRefresh(long now, TimeZone tz, long tickTime, QuotePriceUpdate qpu);
	boolean onQuoteRefresh(long now, long tickTime, double bid);
	
	String getQSCurr();
	String getCurr();
	String getDesc();
	
	void setDecimalPoint(int point);
	int getDecimalPoint();
	
	double[][] getRawData();
	double[][] getData(double sTS, double eTS);
	double[][] getData(int sIdx, int eIdx);
	boolean isTick();
	
	int getRecordCount();
	int getInterval();
}
