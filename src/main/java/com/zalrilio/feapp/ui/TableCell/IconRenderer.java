package com.zalrilio.feapp.ui.TableCell;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cell Icon display class
 */
public class IconRenderer implements TableCellRenderer {

    /**
     * Sets the provider's icon on JLabel or JButton components. Other component types are returned
     * unchanged.
     */
    protected TableCellRenderer delegate;
    protected CellIconProvider provider;

    /**
     * IconRenderer constructor. The related display object and icon provider.
     *
     * @param delegate the display object
     * @param provider CellIconProvider
     */
    public IconRenderer(TableCellRenderer delegate, CellIconProvider provider) {
        this.delegate = delegate;
        this.provider = provider;
    }

    /**
     * Return the display object.
     *
     * @param table the table
     * @param value the value
     * @param isSelected isSelected
     * @param hasFocus hasFocus
     * @param row the row
     * @param col the col
     * @return Component
     */
    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int col) {

        int xcol = table.convertColumnIndexToModel(col);
        Component comp = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

        // The icon gap is set to 0 so the icon sits right against the text in narrow cells.
        if (comp instanceof JLabel) {
            ((JLabel) comp).setIcon(provider.getImageIcon(row, xcol));
            ((JLabel) comp).setIconTextGap(0);
        } else if (comp instanceof JButton) {
            ((JButton) comp).setIcon(provider.getImageIcon(row, xcol));
            ((JButton) comp).setIconTextGap(0);
        }
        return comp;
    }
}
