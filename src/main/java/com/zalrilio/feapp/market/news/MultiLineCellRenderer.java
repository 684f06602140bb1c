package com.zalrilio.feapp.market.news;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a text cell on as many lines as it needs, wrapping at word boundaries within the column
 * width. The component is sized to the column, so its preferred height is the height the wrapped
 * text needs, which the news table uses to size its rows.
 */
class MultiLineCellRenderer extends javax.swing.JTextArea implements TableCellRenderer
{
    public MultiLineCellRenderer()
    {
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(true);
        setBorder(new EmptyBorder(1, 2, 1, 2));
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (isSelected)
        {
            // One component draws every cell, so colours, font and border are set again on every
            // call. Otherwise one cell's state would carry over to the next.
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        }
        else
        {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        setFont(table.getFont());
        if (hasFocus)
        {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        }
        else
        {
            // This restores the insets set in the constructor, so a focus border does not stay on
            // cells drawn later.
            setBorder(new EmptyBorder(1, 2, 1, 2));
        }
        // A null value shows as an empty cell.
        setText(value == null ? "" : value.toString());
        // the width decides where the lines wrap and so the preferred height
        setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
        return this;
    }
}
