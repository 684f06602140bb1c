package com.zalrilio.feapp.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Shows a Color in a list or combo box as a swatch of the colour followed by its "r,g,b" value,
 * the form colours are written in the settings. Other values show as text.
 */
public class ColorListCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    public ColorListCellRenderer() {
        super();
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // The superclass sets colours, font and the default text for the value; this method then
        // replaces icon and text.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Color) {
            Color c = (Color) value;
            setIcon(new ColorIcon(c));
            // Alpha is not shown, so Color(255, 128, 0) reads "255,128,0" whatever its
            // transparency.
            setText(c.getRed() + "," + c.getGreen() + "," + c.getBlue());
        } else {
            // The one component is reused for every row, so the icon is cleared, or a text row
            // would keep the previous swatch.
            setIcon(null);
        }
        return this;
    }

    /**
     * A filled square of one colour with a black border.
     */
    private static final class ColorIcon implements Icon {

        private final Color color;

        ColorIcon(Color color) {
            this.color = color;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillRect(x, y, getIconWidth(), getIconHeight());
            g.setColor(Color.BLACK);
            // The border is drawn one pixel inside so it stays within the 24 by 12 icon.
            g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
        }

        public int getIconWidth() {
            return 24;
        }

        public int getIconHeight() {
            return 12;
        }
    }
}
