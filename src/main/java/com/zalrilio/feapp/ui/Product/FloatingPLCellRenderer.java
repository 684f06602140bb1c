/*
 * Renders floating profit/loss BigDecimal cells right-aligned in the language's currency-symbol
 * font, with the text formatted by Helper.format. Negative amounts get red text when the row is
 * not selected. Colors, border and text are set again on every call because one label is reused
 * for all cells.
 */
package com.zalrilio.feapp.ui.Product;

import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell Renderer used for the floating P/L column, negative values in red
 *
 */
public class FloatingPLCellRenderer extends DefaultTableCellRenderer {

    private Logger logger = Logger.getLogger("FloatingPLCellRenderer");
    private Border defaultBorder = new EmptyBorder(1, 1, 1, 1);
    private RS resources;
    private static final BigDecimal zero = new BigDecimal(0.0);

    public FloatingPLCellRenderer(RS resources) {
        setOpaque(true);
        this.resources = resources;
        setHorizontalAlignment(RIGHT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int col) {

        try {
            // The cast throws for any value that is not a BigDecimal; the catch below then logs it
            // and returns the label with the text left from the last rendered cell.
            BigDecimal strValue = (BigDecimal) value;

            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                // Example: -12.50 compares below zero and turns red, while 0 and null stay black.
                if ( strValue != null && ( strValue.compareTo(zero) < 0 ) ) {
                    super.setForeground(Color.RED);
                } else {
                    super.setForeground(Color.BLACK);
                }
                super.setBackground(table.getBackground());
            }

            this.setFont(Helper.getCurrencySymbolFont(resources.getLangCode()));

            if (hasFocus) {
                this.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                // An editable focused cell trades the red or black text for the look-and-feel
                // focus colors.
                if (table.isCellEditable(row, col)) {
                    super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    super.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else {
                this.setBorder(defaultBorder);
            }

            // The text comes from Helper.format for null values as well.
            this.setText(Helper.format(strValue));

        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in getTableCellRendererComponent", e);
        }

        return this;
    }
}
