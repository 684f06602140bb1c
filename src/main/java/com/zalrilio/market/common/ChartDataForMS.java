/*
 * Keeps a fixed-length chart window in parallel arrays ordered oldest first: timestamps and open
 * for a tick series (interval 0), or all five rows for bars whose interval is in minutes, with
 * 1440, 32767 and 31 marking day, week and month. The window is filled from caller arrays or a
 * delimited string. The onQuoteRefresh methods then either revise the newest bar or call
 * appendTick or appendBar, which shift every row left one slot and write the new record last. The
 * static time helpers compute bar start times, and readers get live rows from getRawData or copies
 * from getData.
 */
package com.zalrilio.market.common;

import com.zalrilio.quote.QuotePriceUpdate;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Logger;

public class ChartDataForMS implements Cloneable, ChartData {
	
	static {
		Logger.getLogger("ChartData");
	}
	
	private String 		qsCurr;
	private String 		curr;
	private String 		desc;
	
	private int         interval;
	private int         decimalPoint = -1;
	
	/**
	 * One index per record across all arrays, with the last index the newest; high, low and close
	 * stay null for a tick series built from a string.
	 */
	private double[] 	timestamps;
	private double[] 	open;   // open = bid
	private double[] 	high;
	private double[] 	low;
	private double[] 	close;
	
	/**
	 * Created on first use and reused by the week and month checks of onQuoteRefresh(long, long,
	 * double).
	 */
	private Calendar	calendar;
	
	/**
	 * The arrays are stored as given, not copied, so later appends also change the caller's
	 * arrays.
	 */
	public ChartDataForMS(String qsCurr, String curr, int interval, String desc, double[] timestamps, double[] open, double[] high, double[] low, double[] close) {
		this.qsCurr 		= qsCurr;
		this.curr 			= curr;
		this.interval      	= interval;
		this.desc      		= desc;
		this.timestamps 	= timestamps;
		this.open      		= open;
		this.high      		= high;
		this.low      		= low;
		this.close      	= close;
	}
	
	public ChartDataForMS(String qsCurr, String curr, int interval, String desc, String data) {
		
		this.qsCurr 	= qsCurr;
		this.curr 		= curr;
		this.interval   = interval;
		this.desc 		= desc;
		
		// Records split on '^' and fields on ';'; because of the reverse fill the string must list
		// newest first, so "3;1.1^2;1.0" yields timestamps [2, 3] and open [1.0, 1.1].
		String[] list 	= data.split("\\^");
		
		timestamps  	= new double[list.length];
		open     		= new double[list.length];
		if (interval > 0) {
			high     	= new double[list.length];
			low      	= new double[list.length];
			close     	= new double[list.length];
		}
		
		String[] s;
		int i = list.length;
		int idx = 0;
		
		// records are read in order and stored in reverse
		while (i-- > 0) {
			
			s = list[idx].split(";");
			
			timestamps[i] = Long.parseLong(s[0]);
			
			if (interval == 0 && s.length >= 2) {
				open[i] = Double.parseDouble(s[1]);
			}
			else if (interval > 0 && s.length >= 5) {
				open[i] 	= Double.parseDouble(s[1]);
				high[i] 	= Double.parseDouble(s[2]);
				low[i]  = Double.parseDouble(s[3]);
				close[i] = Double.parseDouble(s[4]);
			}
			
			idx++;
		}
		
	}
	
	/**
	 * Gives the start time of the bar that a tick at now belongs to, given the previous bar start
	 * prevTS (0 or less when there is none).
	 */
	public static long getNextTime(long prevTS, int intvl, TimeZone tz, long tickTS, long now) {
		
		long ts;
		
		if (intvl == 0) { // tick
			ts = (prevTS <=0 ? now : prevTS);
		}
		else if (intvl == 1440 || intvl == 32767 || intvl == 31 ) { // 1 Day, 1 Week, 1 Month
			
			long nearDay;
			
			if (prevTS <= 0) {
				
				Calendar cal = Calendar.getInstance(tz); // timezone of the market
				cal.setTimeInMillis(now);
				
				Calendar calNear  	= Calendar.getInstance(tz);
				
				switch (intvl) {
					case 31: // month
						calNear.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 0, 0, 0); // 1st date of this month
						nearDay 	= calNear.getTimeInMillis();
						
						break;
						
					case 32767: // week, starting on Sunday
						calNear.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0); // today
						// Steps back to Sunday: on a Wednesday DAY_OF_WEEK is 4, so 1 - 4 = -3
						// days.
						calNear.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calNear.get(Calendar.DAY_OF_WEEK)); 
						nearDay 	= calNear.getTimeInMillis();
						
						break;
										
					default: // day
						calNear.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0); // today
						nearDay 	= calNear.getTimeInMillis();
						
						break;
				}
			}
			else {
				
				// Moves one period on from prevTS, but stays on prevTS until both now and the tick
				// time have reached that next period.
				nearDay = periodOffset(prevTS, intvl, tz);
				
				if (now < nearDay || tickTS < nearDay) {
					nearDay 	= prevTS;
				}
			}
			
			ts = nearDay;
		}
		else {
			
			// For minute intervals, 5 gives 300000 ms; with no previous bar and now = 1000000 the
			// result is 1000000 - 100000 + 300000 = 1200000, the next boundary after now.
			long diffMS = intvl * 60 * 1000;
			
			if (prevTS <= 0) {
				ts = now - (now % diffMS) + diffMS;
			}
			else if (now > prevTS + diffMS) {		
				ts = prevTS + diffMS;
			}
			else {
				ts = prevTS;
			}
		}
		
		return ts;
	}
	
	public static long getNextTime(long prevTS, int intvl, TimeZone tz) {
		
		long nextTime = prevTS;
		long temp;
		
		if (intvl == 1440 || intvl == 32767 || intvl == 31 ) { // 1 Day, 1 Week, 1 Month
			if ((temp=periodOffset(prevTS, intvl, tz)) > prevTS) {
				nextTime = temp;
			}
		}
		else if ((temp=nextBoundary(prevTS, intvl)) > prevTS) {		
			nextTime = temp;
		}
						
		return nextTime;
	}
	
	private static long nextBoundary(long ts, int intvl) {
		
		long nextBoundary;
		// Computed before the branch but used as a divisor only for nonzero intervals, so tick
		// data never divides by zero.
		long diffMS = intvl * 60 * 1000;
		long millisec = ts;
		
		if (intvl == 0) { // tick: one second ahead
			nextBoundary = millisec + 1 * 1000;
		}
		else {
			// Rounds down to the interval, then adds one: ts 1250000 with interval 5 gives 1250000
			// - 50000 + 300000 = 1500000.
			nextBoundary = millisec - (millisec % diffMS) + diffMS;
		}
		
		return nextBoundary;
	}
	
	/**
	 * Returns prevTime moved by one day, one week or one month; any other interval leaves diffMin
	 * at 0 and returns prevTime unchanged.
	 */
	private static long periodOffset(long prevTime, int intvl, TimeZone tz) {
		
		long nextTime;
		
		long diffMin = 0; 
		
		if (intvl == 1440) { // 1 day
			diffMin = 24 * 60;
		}
		else if (intvl == 32767) { // 1 week
			diffMin = 7 * 24 * 60;
		}
		else if (intvl == 31) { // 1 month
			// Without a time zone a month counts as 30 days; with one it takes the length of
			// prevTime's month, and February gets 29 days in years divisible by 4.
			int n = 30;
			if (tz != null) {
				Calendar cal = Calendar.getInstance(tz); // timezone of the market
				cal.setTimeInMillis(prevTime);
				
				switch (cal.get(Calendar.MONTH)) {
					case Calendar.JANUARY :
					case Calendar.MARCH :
					case Calendar.MAY :
					case Calendar.JULY :
					case Calendar.AUGUST :
					case Calendar.OCTOBER :
					case Calendar.DECEMBER :
						n = 31; 
						break;
						
					case Calendar.FEBRUARY :
						n = 28;
						if (cal.get(Calendar.YEAR)%4 == 0) {
							n = 29;
						}
						break;
					
					case Calendar.APRIL :
					case Calendar.JUNE :
					case Calendar.SEPTEMBER :
					case Calendar.NOVEMBER :
						n = 30; 
						break;
				}
			}
			
			diffMin = n * 24 * 60;
		}
		
		// With a time zone the days are added on the market calendar, so a day is a calendar day;
		// without one a fixed number of milliseconds is added.
		if (tz != null && diffMin > 0) {
			Calendar cal = Calendar.getInstance(tz); // timezone of the market
			cal.setTimeInMillis(prevTime);
			cal.add(Calendar.DAY_OF_MONTH, (int) (diffMin / (24 * 60)));
			return cal.getTimeInMillis();
		}
		
		long nextPeriod 	= diffMin * 60 * 1000L;
		long millisec 		= prevTime;
		
		nextTime = millisec + nextPeriod;
	
		return nextTime;
	}
		
	public boolean onQuoteRefresh(long now, long tickTime, QuotePriceUpdate qpu) {
		return onQuoteRefresh(now, null, tickTime, qpu);
	}
	
	public boolean onQuoteRefresh(long now, TimeZone tz, long tickTime, QuotePriceUpdate qpu) {
		
		double bid = Double.parseDouble(qpu.getBid());
		
		if (isTick()) {
			
			appendTick(qpu.getTimestamp(), bid);
			
			return true;
		}
		else {
			
			int i = open.length - 1;
			long t = (long) timestamps[i];
			
			if (interval == 1440 || interval == 32767 || interval == 31 ) { // 1 Day, 1 Week, 1 Month
				
				long day = periodOffset(t, interval, tz); 
				
				// A new day, week or month bar starts only when both the quote time and tickTime
				// reach one period after the newest bar, and it is stamped with tickTime.
				if (qpu.getTimestamp() >= day && tickTime >= day) {
					appendBar(tickTime, bid, bid, bid, bid);
					return true;
				}
			}
			else if (interval == 240) {
				// Four-hour bars are stamped exactly one interval after the previous bar, not at
				// the quote time.
				long day = t + (interval * 60000);
				if (qpu.getTimestamp() > day) {
					appendBar(day, bid, bid, bid, bid);
					return true;
				}
			}
			else {
				long nextTS = nextBoundary(t, interval);
				if (qpu.getTimestamp() > nextTS) {
					// Stamped at the quote time rounded down to the interval: with interval 5 and
					// a quote at 1820000 ms the bar starts at 1800000.
					appendBar(qpu.getTimestamp() - (qpu.getTimestamp() % (interval * 60000)), bid, bid, bid, bid);
					return true;
				}
			}
			
			close[i] = bid;
			
			if (interval == 1440) {
				// Daily bars copy the quote's own high and low bid instead of tracking them.
				high[i]  = Double.parseDouble(qpu.getHighBid());
				low[i]   = Double.parseDouble(qpu.getLowBid());
			} 
			else {
				if (high[i] < bid) {
					high[i] = bid;
				}
				if (low[i] > bid) {
					low[i]  = bid;
				}
			}
			return false;
		}					
	}
	
	/**
	 * Same flow driven by a bare bid; ticks are stamped with now rather than tickTime.
	 */
	public boolean onQuoteRefresh(long now, long tickTime, double bid) {
		
		if (isTick()) {
			appendTick(now, bid);
			return true;
		}
		else {
			
			int i = open.length - 1;
			long t = (long) timestamps[i];
			
			if (interval == 1440) {
				if (tickTime > t) {
					appendBar(tickTime, bid, bid, bid, bid);
					return true;
				}
			}
			else {
				if (interval == 32767) { // 1 week
					if (calendar == null) {
						calendar = Calendar.getInstance();
					}
					calendar.setTimeInMillis(now);
					// Week and month changes are judged on a calendar in the default time zone and
					// locale, comparing only WEEK_OF_YEAR or MONTH of now and of the newest bar.
					int tickTimeWeek = calendar.get(Calendar.WEEK_OF_YEAR);
					calendar.setTimeInMillis(t);
					if (tickTimeWeek != calendar.get(Calendar.WEEK_OF_YEAR)) {
						appendBar(tickTime, bid, bid, bid, bid);
						return true;
					}
				}
				else if (interval == 31) { // 1 month
					if (calendar == null) {
						calendar = Calendar.getInstance();
					}
					calendar.setTimeInMillis(now);
					int tickTimeMonth = calendar.get(Calendar.MONTH);
					calendar.setTimeInMillis(t);
					if (tickTimeMonth != calendar.get(Calendar.MONTH)) {
						appendBar(tickTime, bid, bid, bid, bid);
						return true;
					}
				}
				else {
					long nextTS = nextBoundary(t, interval);
					
					if (now > nextTS) {
						appendBar(nextTS, bid, bid, bid, bid);
						return true;
					}
				}
			}
			
			close[i] = bid;
			
			if (high[i] < bid) {
				high[i] = bid;
			}
			if (low[i] > bid) {
				low[i]  = bid;
			}
			return false;
		}					
	}
	
	private synchronized void appendTick(long now, double bid) {
			
		int i = timestamps.length - 1;
		
		System.arraycopy(timestamps, 1, timestamps, 0, i);
		System.arraycopy(open, 1, open, 0, i);
		
		// After the shift, timestamps[i] still holds the previous newest time; an older tick is
		// pushed 5 ms later, so last 1000 and now 998 give 1003.
		if (timestamps[i] > now) { // in case it pick up an old price
			now += VIRTUAL_TIME_SHIFT; 
		}
		
		timestamps[i] = now;
		open[i]       = bid;
	}
	
	private synchronized void appendBar(long now, double open, double high, double low, double close) {
		
		int i = timestamps.length - 1;
		
		System.arraycopy(timestamps, 1, timestamps, 0, i);
		System.arraycopy(this.open, 1, this.open, 0, i);
		System.arraycopy(this.high, 1, this.high, 0, i);
		System.arraycopy(this.low, 1, this.low, 0, i);
		System.arraycopy(this.close, 1, this.close, 0, i);
		
		timestamps[i] = now;
		this.open[i]  = open;
		this.high[i]  = high;
		this.low[i]   = low;
		this.close[i] = close;
	}
	
	// Updates the bar at tm, or inserts a new bar before the first later one; returns false when tm has no bar and falls before the first slot or at or after the last slot
	public synchronized boolean updateQuote(double open, double high, double low, double close, long tm) {
		
		boolean correspond = false;
		int i;
		
		// Linear scan that assumes ascending timestamps; it stops at a match or at the first later
		// slot.
		for (i=0; i<timestamps.length; i++) {
			if (timestamps[i] == tm) {
				correspond = true;
				break;
			}
			else if  (timestamps[i] > tm) { // time already exceed the tm
				break;
			}
		}
		
		// A tm earlier or later than every slot, or matching no bar before the last slot, is rejected.
		if (correspond == false && (i == 0 || i >= (timestamps.length-1))) {
			return false;
		}
		
		if (correspond == true) {
			this.open[i]  = open;
			this.high[i]  = high;
			this.low[i]   = low;
			this.close[i] = close;
		}
		else { // not correspond; tm is inserted at the i-1 position, dropping the oldest bar
			
			// Shifts slots 1 to i-1 down one and writes at i-1: timestamps [10, 20, 30, 40] with
			// tm 25 give i = 2, then [20, 25, 30, 40].
			System.arraycopy(timestamps, 1, timestamps, 0, i-1);
			System.arraycopy(this.open, 1, this.open, 0, i-1);
			System.arraycopy(this.high, 1, this.high, 0, i-1);
			System.arraycopy(this.low, 1, this.low, 0, i-1);
			System.arraycopy(this.close, 1, this.close, 0, i-1);
			
			timestamps[i-1] = tm;
			this.open[i-1]  = open;
			this.high[i-1]  = high;
			this.low[i-1]   = low;
			this.close[i-1] = close;
		}
		
		return true;
	}
			
	public String getQSCurr() {
		return qsCurr;
	}
	
	public String getCurr() {
		return curr;
	}
	
	public String getDesc() {
		return curr + " (" + desc + ", #" + timestamps.length + ")";
	}
	
	public void setDecimalPoint(int point) {
		this.decimalPoint = point;
	}
	
	/**
	 * An explicit value of 0 or more wins; otherwise it is 2 when qsCurr contains JPY and 4 for
	 * everything else.
	 */
	public int getDecimalPoint() {
		
		if (decimalPoint >= 0) {
			return decimalPoint;
		}
		else if (qsCurr.indexOf("JPY") < 0) {
			return 4;
		}
		else {
			return 2;
		}
	}
	
	/**
	 * Returns the live arrays, not copies, so changes by the caller alter this series.
	 */
	public double[][] getRawData() {
		if (interval == 0) {
			return new double[][] { timestamps, open };
		}
		else {
			return new double[][] { timestamps, open, high, low, close };
		}
	}
	
	/**
	 * startIdx is the first record at or after sTS, giving null if there is none; endIdx is
	 * exclusive and starts one past startIdx, so at least one record comes back. With timestamps
	 * [10, 20, 30, 40], sTS 15 and eTS 30 return 20 and 30.
	 */
	public double[][] getData(double sTS, double eTS) {
		
		int startIdx = 0;
		while (startIdx < timestamps.length && timestamps[startIdx] < sTS) {
			startIdx++;
		}		
		if (startIdx >= timestamps.length) {
			return null;
		}
		
		int endIdx = startIdx + 1;
		while (endIdx < timestamps.length && timestamps[endIdx] <= eTS) {
			endIdx++;
		}
				
		return getData(startIdx, endIdx);
	}
	
	public double[][] getData(int sIdx, int eIdx) {
		
		double[] timestamps = new double[eIdx-sIdx];
		double[] open 	= new double[eIdx-sIdx];
		double[] high 	= null;
		double[] low 	= null;
		double[] close 	= null;
		
		System.arraycopy(this.timestamps, sIdx, timestamps, 0, eIdx-sIdx);
		System.arraycopy(this.open, sIdx, open, 0, eIdx-sIdx);
		
		if (interval > 0) {
			high 		= new double[eIdx-sIdx];
			low 		= new double[eIdx-sIdx];
			close		= new double[eIdx-sIdx];
			System.arraycopy(this.high,  sIdx, high,  0, eIdx-sIdx);
			System.arraycopy(this.low,   sIdx, low,   0, eIdx-sIdx);
			System.arraycopy(this.close, sIdx, close, 0, eIdx-sIdx);
		}
		
		if (interval == 0) {
			return new double[][] { timestamps, open };
		}
		else {
			return new double[][] { timestamps, open, high, low, close };
		}
	}
	
	public boolean isTick() {
		if (interval == 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public int getRecordCount() {
		if (timestamps == null) {
			return 0;
		}
		else {
			return timestamps.length;
		}
	}
	
	public int getInterval() {
		return interval;
	}
	
	@Override
	public Object clone() {
		return getCopy();
	}
	
	/**
	 * Copies every array, but decimalPoint and calendar are not carried over, so the copy starts
	 * with the default decimal point.
	 */
	public ChartData getCopy() {
		// tick charts hold no high/low/close arrays
		ChartDataForMS copy = new ChartDataForMS(qsCurr, curr, interval, desc, timestamps.clone(), open.clone(),
				high == null ? null : high.clone(), low == null ? null : low.clone(), close == null ? null : close.clone());
		return copy;
	}
}
