/*
 * Year part of a JCalendar: a spinner over whole years from 1 to 9999 that starts at the current
 * year. Each change of its value makes the owning calendar redraw its days.
 */
package com.zalrilio.feapp.util.jCalendar.calendar;

import java.awt.BorderLayout;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Year field of a JCalendar with up and down arrows.
 */
public class JYearChooser extends JPanel {

    private static final long serialVersionUID = 1L;

    private JSpinner spinner;
    private JCalendar calendar;

    JYearChooser(JCalendar calendar) {
        this.calendar = calendar;
        // The arguments are start value, minimum, maximum and step, so the arrows move one year at
        // a time.
        spinner = new JSpinner(new SpinnerNumberModel(Calendar.getInstance().get(Calendar.YEAR), 1, 9999, 1));
        // no thousands separator in the year
        spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
        spinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                JYearChooser.this.calendar.monthOrYearChanged();
            }
        });
        setLayout(new BorderLayout());
        add(spinner, BorderLayout.CENTER);
    }

    public int getYear() {
        return ((Number) spinner.getValue()).intValue();
    }

    /**
     * Setting the year that is already shown fires no change event, so in that case no redraw
     * starts here.
     */
    public void setYear(int year) {
        spinner.setValue(Integer.valueOf(year));
    }
}
