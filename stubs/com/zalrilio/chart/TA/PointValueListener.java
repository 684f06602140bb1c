/*
 * Stand-in for the charting library's point-value listener (com.zalrilio.chart.TA): told the value
 * of the bar under the mouse when the chart is pressed or clicked.
 */
package com.zalrilio.chart.TA;

import java.awt.event.MouseEvent;

public interface PointValueListener {

    void valueAtMousePressed(PointValueSet set);

    void valueAtMouseClicked(MouseEvent e, PointValueSet set);
}
