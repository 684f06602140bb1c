package com.zalrilio.feapp.ui.TableCell;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class was designed for use in JTable to format the Cell Alignment
 */
public class AlignmentRenderer implements TableCellRenderer {

    /**
     * Wraps another renderer and only overrides the alignment of JLabel components it returns.
     */
    protected TableCellRenderer delegate;
    protected CellAlignmentProvider provider;

    /**
     * Alignment Constructor.
     *
     * @param delegate delegate TableRenderer.
     * @param provider CellAlignmentProvider.
     */
    public AlignmentRenderer(TableCellRenderer delegate, CellAlignmentProvider provider) {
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

        Component comp = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

        int rr = row;
        // The converted index is discarded, so the provider receives the view index and results
        // change if columns are reordered.
        table.convertColumnIndexToModel(col);
        // the provider is asked with the view column index
        int cc = col;

        if (comp instanceof JLabel) {
            ((JLabel) comp).setHorizontalAlignment(provider.getCellHortizontalAlignment(rr, cc));
            ((JLabel) comp).setVerticalAlignment(provider.getCellVerticalAlignment(rr, cc));
        }
        return comp;
    }
}
