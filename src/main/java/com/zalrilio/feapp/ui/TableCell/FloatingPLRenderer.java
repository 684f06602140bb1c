package com.zalrilio.feapp.ui.TableCell;

import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UtilWorker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class was designed for use in JTable to implement the Cell Floating P/L
 * Renderer based on Swing.
 */
public class FloatingPLRenderer implements TableCellRenderer {

    private Logger logger = Logger.getLogger("FloatingPLRenderer");

    protected TableCellRenderer delegate;
    protected CellFloatingPLProvider provider;
    protected RS rs;
    /**
     * Constructor
     * @param delegate TableCellRenderer
     * @param provider CellFloatingPLProvider
     * @param rs RS
     */
    public FloatingPLRenderer(TableCellRenderer delegate, CellFloatingPLProvider provider, RS rs) {
        this.delegate = delegate;
        this.provider = provider;
        this.rs = rs;
    }

    /**
     * Get Table Cell Renderer Component.
     *
     * @param table JTable.
     * @param value value.
     * @param isSelected isSelected.
     * @param hasFocus hasFocus.
     * @param row row.
     * @param col col.
     * @return Component.
     */
    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int col) {

        Component comp = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

        int rr = row;
        // The converted index is discarded; the provider is asked with the view column.
        table.convertColumnIndexToModel(col);
        // the provider is asked with the view column index
        int cc = col;

        if (provider.isFloatingPLCell(rr, cc) == false) {
            return comp;
        }

        String valStr = "";
        if (value == null) {
            return comp;
        } else {
            valStr = value.toString();
        }

        if (valStr == null || valStr.length() <= 0) {
            return comp;
        } else // only format pl value
        {
            // Only BigDecimal values are reformatted; other types keep the delegate's text.
            if (value instanceof java.math.BigDecimal) {
                try {
                    java.math.BigDecimal bd = (java.math.BigDecimal) value;

                    if (comp instanceof JLabel) {
                        ((JLabel) comp).setText(Helper.format(bd));
                    } else if (comp instanceof JButton) {
                        ((JButton) comp).setText(Helper.format(bd));
                    }
                    // Negative values turn red; zero and positive values keep the delegate's
                    // colour.
                    if (bd.compareTo(UtilWorker.numZero) < 0) {
                        comp.setForeground(Color.RED);
                    }
                    // Takes the font family from the currency-symbol font for the language, but
                    // keeps the existing style and size.
                    comp.setFont(new Font(
                            Helper.getCurrencySymbolFont(rs.getLangCode()).getFontName(),
                            comp.getFont().getStyle(),
                            comp.getFont().getSize()));
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Error in getTableCellRendererComponent", ex);
                }
            }
        }

        return comp;
    }
}
