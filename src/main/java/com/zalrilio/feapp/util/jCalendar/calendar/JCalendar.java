package com.zalrilio.feapp.util.jCalendar.calendar;

import java.awt.BorderLayout;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;

/**
 * Date picker: a month box and a year field above a grid of the days of that month. Clicking a
 * day tells the listeners of the day chooser.
 */
public class JCalendar extends JPanel {

    private static final long serialVersionUID = 1L;

    private JDayChooser dayChooser;
    private JMonthChooser monthChooser;
    private JYearChooser yearChooser;

    /**
     * A calendar showing today.
     */
    public JCalendar() {
        dayChooser = new JDayChooser();
        // The month and year choosers call back monthOrYearChanged, so they are given this
        // calendar.
        monthChooser = new JMonthChooser(this);
        yearChooser = new JYearChooser(this);

        JPanel monthYearPanel = new JPanel(new BorderLayout());
        monthYearPanel.add(monthChooser, BorderLayout.WEST);
        monthYearPanel.add(yearChooser, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(monthYearPanel, BorderLayout.NORTH);
        add(dayChooser, BorderLayout.CENTER);

        // Runs only after all three choosers exist, as showing a date redraws the day grid.
        setCalendar(Calendar.getInstance());
    }

    /**
     * A new Calendar holding the shown year, month and day (time of day 00:00:00).
     */
    public Calendar getCalendar() {
        Calendar cal = Calendar.getInstance();
        // Cleared so hours, minutes, seconds and milliseconds are zero, not the current time.
        cal.clear();
        cal.set(yearChooser.getYear(), monthChooser.getMonth(), dayChooser.getDay());
        return cal;
    }

    /**
     * Shows the year, month and day of cal.
     */
    public void setCalendar(Calendar cal) {
        // month first, so that the day is not cut to the length of the month shown before
        yearChooser.setYear(cal.get(Calendar.YEAR));
        // setMonth always redraws the day grid, even for an unchanged month, so the grid also
        // shows the year set just before.
        monthChooser.setMonth(cal.get(Calendar.MONTH));
        // Set last, once the grid shows the new month, so a day past its end is cut to the month's
        // last day.
        dayChooser.setDay(cal.get(Calendar.DATE));
    }

    /**
     * Redraws the calendar in the given look and feel, e.g. after the user switched themes.
     */
    public void refreshLookAndFeel(LookAndFeel lookAndFeel) {
        SwingUtilities.updateComponentTreeUI(this);
    }

    public JDayChooser getDayChooser() {
        return dayChooser;
    }

    public JMonthChooser getMonthChooser() {
        return monthChooser;
    }

    public JYearChooser getYearChooser() {
        return yearChooser;
    }

    /**
     * Called by the month and year choosers: shows the days of the chosen month.
     */
    void monthOrYearChanged() {
        // Ignores calls until both choosers are assigned.
        if (monthChooser != null && yearChooser != null) {
            dayChooser.showMonth(yearChooser.getYear(), monthChooser.getMonth());
        }
    }
}
