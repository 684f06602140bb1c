package com.zalrilio.feapp.ui.TableCell;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class was designed for use in JTable to implement the Cell Color
 * Renderer based on Swing
 */
public class ColorRenderer implements TableCellRenderer {

    /**
     * Applies the provider's colours over whatever the delegate set, including the selection
     * colours.
     */
    protected TableCellRenderer delegate;
    protected CellColorProvider provider;

    /**
     * Construct
     *
     * @param delegate input TableCellRenderer
     * @param provider input CellColorProvider
     */
    public ColorRenderer(TableCellRenderer delegate, CellColorProvider provider) {
        this.delegate = delegate;
        this.provider = provider;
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

        int xcol = table.convertColumnIndexToModel(col);
        int r = row;
        int c = xcol;

        // Colours are looked up by model column, so they follow the data when columns are
        // reordered.
        Color ccBg = provider.getBackground(r, c);
        Color ccFg = provider.getForeground(r, c);

        Component comp = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        // A null colour from the provider is passed straight to setBackground/setForeground.
        comp.setBackground(ccBg);
        comp.setForeground(ccFg);

        return comp;

    }
}
