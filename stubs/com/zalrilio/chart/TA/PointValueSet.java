/*
 * Stand-in for the charting library's point value (com.zalrilio.chart.TA): the value of the bar
 * under a point of the chart, in chart units (the price times 10^m_decimal).
 */
package com.zalrilio.chart.TA;

public class PointValueSet {

    public double m_value;
    public int m_decimal;

    public PointValueSet(double value, int decimal) {
        m_value = value;
        m_decimal = decimal;
    }
}
