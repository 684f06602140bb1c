package com.zalrilio.feapp.ui.TableCell;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cell font display class
 */
public class FontRenderer implements TableCellRenderer {

    /**
     * Replaces the delegate's font with the provider's font for each cell, using the model column.
     */
    protected TableCellRenderer delegate;
    protected CellFontProvider provider;

    /**
     * Constructor, takes the parent display object and CellFontProvider.
     *
     * @param delegate the parent ,display object
     * @param provider CellFontProvider
     */
    public FontRenderer(TableCellRenderer delegate, CellFontProvider provider) {
        this.delegate = delegate;
        this.provider = provider;
    }

    /**
     * Return the Cell component with the provider's font.
     *
     * @param table table .
     * @param value value .
     * @param isSelected isSelected .
     * @param hasFocus hasFocus .
     * @param row row .
     * @param col col .
     * @return Component.
     */
    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int col) {

        Component comp = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

        int r = row;
        int xcol = table.convertColumnIndexToModel(col);
        int c = xcol;

        Font font = provider.getFont(r, c);
        // Whatever font the provider returns is set as is, including null.
        comp.setFont(font);
        return comp;
    }
}
