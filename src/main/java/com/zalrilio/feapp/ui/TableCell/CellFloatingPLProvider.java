package com.zalrilio.feapp.ui.TableCell;

/**
 * This class was designed for use in JTable to implement Cell Floating P/L
 * Provider based on Swing.
 */
public interface CellFloatingPLProvider {

    /**
     * Is Floating P/L cell.
     *
     * @param row row.
     * @param col col.
     * @return boolean - Cell Floating PL volue.
     */
    public boolean isFloatingPLCell(int row, int col);
}
