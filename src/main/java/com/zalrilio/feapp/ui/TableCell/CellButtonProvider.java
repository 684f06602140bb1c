package com.zalrilio.feapp.ui.TableCell;

/**
 * This class was designed for use in JTable to process the Cell Button Provider
 */
public interface CellButtonProvider {

    /**
     * Get Tool Tips.
     *
     * @param row row.
     * @param col col.
     * @return String
     */
    public String getToolTips(int row, int col);

    /**
     * Is Enable.
     *
     * @param row row.
     * @param col col.
     * @return boolean
     */
    public boolean isEnable(int row, int col);

    /**
     * Is Button.
     *
     * @param row row.
     * @param col col.
     * @return boolean
     */
    public boolean isButton(int row, int col);

    /**
     * set Selected Cell.
     *
     * @param row row.
     * @param col col.
     */
    public void setSelectedCell(int row, int col);

    /**
     * Get Selected Row.
     *
     * @return int
     */
    public int getSelectedRow();

    /**
     * get Selected Col.
     *
     * @return int
     */
    public int getSelectedCol();
}
