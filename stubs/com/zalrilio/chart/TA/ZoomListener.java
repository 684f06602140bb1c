/*
 * Stand-in for the charting library's zoom listener (com.zalrilio.chart.TA), which is not
 * available: told when the visible range of the chart changes.
 */
package com.zalrilio.chart.TA;

public interface ZoomListener {

    void chartZoomed(ZoomEvent e);
}
