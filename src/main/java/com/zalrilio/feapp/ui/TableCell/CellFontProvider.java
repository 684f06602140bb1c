package com.zalrilio.feapp.ui.TableCell;

import java.awt.Font;

/**
 * This class was designed for use in JTable to implement Cell Font Provider
 * based on Swing.
 */
public interface CellFontProvider {

    /**
     * Get Font of TableCell.
     *
     * @param row row.
     * @param col col.
     * @return Font - Cell Font volue.
     */
    public Font getFont(int row, int col);
}
