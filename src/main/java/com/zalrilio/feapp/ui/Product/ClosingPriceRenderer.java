/*
 * Renders closing-price cells as right-aligned text in the currency-symbol font for the current
 * language. Selection and focus colors come from the table and the look-and-feel. The Object-typed
 * entry point turns the value into a String with toString and passes it to the String overload.
 * That overload sets colors, font, border and text, then returns this same reused label.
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
 * Cell Renderer used for the closing price column
 * 
 */
public class ClosingPriceRenderer extends DefaultTableCellRenderer
{
    private Logger logger = Logger.getLogger("ClosingPriceRenderer");
    private Border defaultBorder = new EmptyBorder(1, 1, 1, 1);
    private RS resources;
    private static final BigDecimal zero = new BigDecimal(0.0);

    public ClosingPriceRenderer(PanelForexProductList productList, RS resources)
    {
        // Opaque so the background set for each cell is painted.
        setOpaque(true);
        setHorizontalAlignment(RIGHT);
        this.resources = resources;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
        // A null value stays null here rather than becoming the word null as text.
        return getTableCellRendererComponent(table, value == null ? null : value.toString(), isSelected, hasFocus, row, col);
    }

    /**
     * The value parameter is a String, so this overloads rather than overrides the Object-typed
     * method that JTable invokes. That method passes the value on here as a String.
     */
    public Component getTableCellRendererComponent(JTable table, String value, boolean isSelected, boolean hasFocus, int row, int col)
    {
        // Any exception is logged and the label is still returned, keeping whatever settings were
        // applied before the failure.
        try
        {
            if (isSelected)
            {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }
            else
            {
                // Unselected cells always get black text, whatever the value.
                super.setForeground(Color.BLACK);
                super.setBackground(table.getBackground());
            }

            this.setFont(Helper.getCurrencySymbolFont(resources.getLangCode()));

            if (hasFocus)
            {
                this.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                // Focus colors replace the selection colors only for an editable cell; otherwise a
                // focused cell keeps its colors and only gains the highlight border.
                if (table.isCellEditable(row, col))
                {
                    super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    super.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            }
            else
            {
                this.setBorder(defaultBorder);
            }

            this.setText(value);

        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Error in getTableCellRendererComponent", e);
        }

        return this;
    }
}
