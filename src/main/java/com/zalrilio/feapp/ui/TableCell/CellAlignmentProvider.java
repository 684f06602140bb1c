package com.zalrilio.feapp.ui.TableCell;

/**
 * This class was designed for use in JTable to implement the Cell Alignment
 * Provider
 */
public interface CellAlignmentProvider {

    /**
     * Get Cell Horizontal Alignment.
     *
     * @param row row.
     * @param col col.
     * @return int.
     */
    public int getCellHortizontalAlignment(int row, int col);

    /**
     * Get Cell Vertical Alignment.
     *
     * @param row row.
     * @param col col.
     * @return int.
     */
    public int getCellVerticalAlignment(int row, int col);
}
