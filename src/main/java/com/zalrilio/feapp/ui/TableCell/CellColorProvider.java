package com.zalrilio.feapp.ui.TableCell;

import java.awt.Color;

/**
 * This class was designed for use in JTable to implement the Cell Color
 * Provider.
 */
public interface CellColorProvider {

    /**
     * Cell Foreground Color.
     *
     * @param row row.
     * @param col col.
     * @return Color
     */
    public Color getForeground(int row, int col);

    /**
     * Cell Background Color.
     *
     * @param row row.
     * @param col col.
     * @return Color
     */
    public Color getBackground(int row, int col);
}
