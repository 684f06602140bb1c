/*
 * Draws one month as a 7 by 7 grid: a row of week day names in the locale's week order, then 42
 * day buttons, of which only those that fall in the month are labelled and visible. showMonth
 * stores the year and month and rebuilds the buttons. setDay and clicks both go through showMonth,
 * so the red mark follows the field day. A click parses the button's text back into a day and then
 * tells each registered listener.
 */
package com.zalrilio.feapp.util.jCalendar.calendar;

import com.zalrilio.feapp.util.JCalendarListener;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Grid of the days of one month under the names of the week days. Clicking a day selects it and
 * calls onDayChange of every JCalendarListener.
 */
public class JDayChooser extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Six rows of seven cells are enough for a 31-day month that starts in the last column, which
     * needs 6 + 31 = 37 cells.
     */
    private JButton[] dayButtons = new JButton[42];
    private int day = 1;
    private int year;
    private int month;
    private ArrayList listeners = new ArrayList();

    JDayChooser() {
        setLayout(new GridLayout(7, 7));
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        int first = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed 1 to 7 from Sunday, so this rotates the names to start
            // at the first day of the week. With Monday first (2), i = 0 gives 2 and i = 6 gives
            // (1 + 6) % 7 + 1 = 1, which is Sunday.
            JLabel label = new JLabel(weekdays[(first - 1 + i) % 7 + 1], SwingConstants.CENTER);
            add(label);
        }
        ActionListener dayAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only buttons inside the month carry a number and are visible, so the text of a
                // clicked button parses as the day.
                selectDay(Integer.parseInt(((JButton) e.getSource()).getText()), e);
            }
        };
        for (int i = 0; i < dayButtons.length; i++) {
            dayButtons[i] = new JButton();
            dayButtons[i].setMargin(new Insets(1, 1, 1, 1));
            dayButtons[i].addActionListener(dayAction);
            add(dayButtons[i]);
        }
    }

    public void addCalendarListener(JCalendarListener listener) {
        listeners.add(listener);
    }

    public void removeCalendarListener(JCalendarListener listener) {
        listeners.remove(listener);
    }

    /**
     * Selected day of the month, 1 to 31.
     */
    public int getDay() {
        return day;
    }

    /**
     * Selects day without telling the listeners.
     */
    void setDay(int day) {
        this.day = day;
        showMonth(year, month);
    }

    /**
     * The grid is redrawn first, so a listener that reads getDay already sees newDay. Each
     * listener gets its own event whose command is the day as text.
     */
    private void selectDay(int newDay, ActionEvent e) {
        setDay(newDay);
        // copied, as a listener usually removes itself while it is told
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((JCalendarListener) ls[i]).onDayChange(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(newDay)));
        }
    }

    /**
     * Lays out the days of month (0 = January) of year; the selected day is kept within the month.
     */
    void showMonth(int year, int month) {
        this.year = year;
        this.month = month;
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, 1);
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // If day 31 is selected and a 30-day month is then shown, day becomes 30 and stays 30 when
        // a 31-day month comes back.
        if (day > lastDay) {
            day = lastDay;
        }
        // Counts the blank cells before day 1. With weeks starting Sunday (1), a month whose 1st
        // is a Wednesday (DAY_OF_WEEK 4) gives (4 - 1 + 7) % 7 = 3, so day 1 sits on the fourth
        // button. The + 7 keeps the result non-negative when the week starts later than the 1st's
        // weekday.
        int offset = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < dayButtons.length; i++) {
            int d = i - offset + 1;
            JButton b = dayButtons[i];
            if (d >= 1 && d <= lastDay) {
                b.setText(String.valueOf(d));
                b.setVisible(true);
                // null removes the red from a day that was selected before.
                b.setForeground(d == day ? Color.RED : null);
            } else {
                b.setText("");
                b.setVisible(false);
            }
        }
        // Buttons changed visibility, so the grid is laid out again.
        revalidate();
        repaint();
    }
}
