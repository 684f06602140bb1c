/*
 * Stand-in for the charting library's study-selection listener (com.zalrilio.chart.TA): told when
 * a study is clicked in the chart's legend.
 */
package com.zalrilio.chart.TA;

import java.awt.event.MouseEvent;

public interface StudySelectedListener {

    void studyAtMouseClicked(MouseEvent e, Study study);
}
