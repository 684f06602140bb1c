package com.zalrilio.feapp.ui.TableCell;

/**
 * This class was designed for use in JTable, a visible Provider.
 */
public interface CellVisibleProvider {

    /**
     * Is visible or not.
     *
     * @param row row.
     * @param col col.
     * @return boolean.
     */
    public boolean isVisible(int row, int col);
}
