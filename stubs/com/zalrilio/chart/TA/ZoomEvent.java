/*
 * Stand-in for the charting library's zoom event (com.zalrilio.chart.TA): the visible range of the
 * chart as scroll-bar values. The value counts from the oldest bar, so the highest value (maximum
 * less the visible amount) shows the newest bars.
 */
package com.zalrilio.chart.TA;

import java.util.EventObject;

public class ZoomEvent extends EventObject {

    private final int value;
    private final int visibleAmount;
    private final int maximum;

    public ZoomEvent(Object source, int value, int visibleAmount, int maximum) {
        super(source);
        this.value = value;
        this.visibleAmount = visibleAmount;
        this.maximum = maximum;
    }

    public int getValue() {
        return value;
    }

    public int getVisibleAmount() {
        return visibleAmount;
    }

    public int getMaximum() {
        return maximum;
    }
}
