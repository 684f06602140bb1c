/*
 * Identifies a chart view by four integers set only in the constructor, and offers three
 * comparisons of different strictness: equalsChartType matches market code and interval,
 * equalsView matches id alone, and equals requires all four fields to agree.
 */
package com.zalrilio.market.chart;

public class ChartViewType {
	
	private int id;
	private int marketCode;
	private int interval;
	private int point;
	
	public ChartViewType(int id, int marketCode, int interval, int point) {
		this.id = id;
		this.marketCode = marketCode;
		this.interval = interval;
		this.point = point;
	}
	
	public int getID() {
		return this.id;
	}
	
	public int getMarketCode() {
		return this.marketCode;
	}
	
	public int getInterval() {
		return this.interval;
	}
	
	public int getPoint() {
		return this.point;
	}
	
	/**
	 * Ignores id and point, so two views of the same market at the same interval match.
	 */
	public boolean equalsChartType(ChartViewType anotherChartView) {
		
		if (anotherChartView.getMarketCode() != this.marketCode) {
			return false;
		}
		
		if (anotherChartView.getInterval() != this.interval) {
			return false;
		}
				
		return true;
	}
	
	public boolean equalsView(ChartViewType anotherChartView) {
		if (anotherChartView.getID() != this.id) {
			return false;
		}
		
		return true;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof ChartViewType) {
						
			if (((ChartViewType)obj).getID() == this.id &&
				((ChartViewType)obj).getMarketCode() == this.marketCode &&
				((ChartViewType)obj).getInterval() == this.interval &&
				((ChartViewType)obj).getPoint() == this.point) {
				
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
	
	/**
	 * Plain sum of the four fields, so equal objects get equal hashes, but (1,2,3,4) and (4,3,2,1)
	 * both give 10.
	 */
	public int hashCode() {
		int hashKey = getID() + getMarketCode() + getInterval() + getPoint();
		return hashKey;
	}
}
