package com.zalrilio.feapp.ui.TableCell;

/**
 * This class was designed for use in JTable to implement the Cell Flash
 * Provider based on Swing.
 */
public interface CellFlashProvider {

    /**
     * If Flash is turned on.
     *
     * @param row row.
     * @param col col.
     * @return boolean
     */
    public boolean isFlashOn(int row, int col);
}
