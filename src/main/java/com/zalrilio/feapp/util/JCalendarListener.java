/*
 * A callback for code that reacts when a calendar's day changes, receiving the triggering
 * ActionEvent.
 */
package com.zalrilio.feapp.util;

import java.awt.event.ActionEvent;

public interface JCalendarListener {
    public void onDayChange(ActionEvent evt);
}
