/*
 * Stand-in for the charting library's point value (com.zalrilio.chart.TA): the value of the bar
 * under a point of the chart, in chart units (the price times 10^m_decimal).
 */
package com.zalrilio.chart.TA;

public class PointValueSet {

    public double m_value;
    public int m_decimal;
    public long m_time;
    public int m_index;

    public PointValueSet(double value, int decimal, long time, int index) {
        m_value = value;
        m_decimal = decimal;
        m_time = time;
        m_index = index;
    }
}
