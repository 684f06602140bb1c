package com.zalrilio.feapp.ui.TableCell;

import javax.swing.ImageIcon;

/**
 * This class was designed for use in JTable to implement the Cell Icon Provider
 * based on Swing.
 */
public interface CellIconProvider {

    /**
     * Get ImageIcon of TableCell.
     *
     * @param row row.
     * @param col col.
     * @return ImageIcon.
     */
    public ImageIcon getImageIcon(int row, int col);
}
