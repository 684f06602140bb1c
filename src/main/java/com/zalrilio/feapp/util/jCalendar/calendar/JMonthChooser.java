/*
 * Month part of a JCalendar: a combo box of the 12 locale month names whose selected index is the
 * month number. Each real change of selection, whether by the user or by setMonth, makes the
 * owning calendar redraw its days.
 */
package com.zalrilio.feapp.util.jCalendar.calendar;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormatSymbols;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Month box of a JCalendar; months are numbered as in java.util.Calendar (0 = January).
 */
public class JMonthChooser extends JPanel {

    private static final long serialVersionUID = 1L;

    private JComboBox comboBox;
    private JCalendar calendar;

    JMonthChooser(JCalendar calendar) {
        this.calendar = calendar;
        String[] names = new DateFormatSymbols().getMonths();
        comboBox = new JComboBox();
        // getMonths holds 13 entries, the last one empty, so only the first 12 are added.
        for (int i = 0; i < 12; i++) {
            comboBox.addItem(names[i]);
        }
        comboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // A change fires DESELECTED for the old item and SELECTED for the new one;
                // reacting only to SELECTED redraws once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    JMonthChooser.this.calendar.monthOrYearChanged();
                }
            }
        });
        setLayout(new BorderLayout());
        add(comboBox, BorderLayout.CENTER);
    }

    public int getMonth() {
        return comboBox.getSelectedIndex();
    }

    public void setMonth(int month) {
        // Selecting the index that is already shown fires no item event, so the calendar is asked
        // directly and its days are still redrawn.
        if (comboBox.getSelectedIndex() == month) {
            calendar.monthOrYearChanged();
        } else {
            comboBox.setSelectedIndex(month);
        }
    }
}
