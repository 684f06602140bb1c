package com.zalrilio.feapp.ui.TableCell;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class was designed for use in JTable to implement the Cell Flash
 * Renderer based on Swing
 */
public class FlashRenderer implements TableCellRenderer {

    /**
     * Swaps the delegate's colours for cells the provider marks as flashing.
     */
    protected TableCellRenderer delegate;
    protected CellFlashProvider provider;

    /**
     * Cell Flash Renderer Constructor.
     *
     * @param delegate delegate TableRenderer.
     * @param provider CellFlashProvider.
     */
    public FlashRenderer(TableCellRenderer delegate, CellFlashProvider provider) {
        this.delegate = delegate;
        this.provider = provider;
    }

    /**
     * Get Table Cell Renderer Component.
     *
     * @param table table.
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

        int r = row;
        int xcol = table.convertColumnIndexToModel(col);
        int c = xcol;

        // Foreground and background are swapped, so the outcome depends on the delegate's colours
        // and on renderers applied before it.
        if (provider.isFlashOn(r, c)) {
            Color fc = comp.getForeground();
            Color bc = comp.getBackground();
            comp.setBackground(fc);
            comp.setForeground(bc);
        }

        return comp;
    }
}
