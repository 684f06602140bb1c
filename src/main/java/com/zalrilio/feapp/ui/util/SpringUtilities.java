package com.zalrilio.feapp.ui.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Helpers for forms laid out with a SpringLayout.
 */
public final class SpringUtilities
{
    private SpringUtilities()
    {
    }

    /**
     * Lays out the first rows * cols children of parent, whose layout must be a SpringLayout, in a
     * grid read row by row. Each column is as wide as its widest cell and each row as high as its
     * highest cell, and the parent is sized to hold the grid.
     *
     * @param parent container holding the cells
     * @param rows number of rows
     * @param cols number of columns
     * @param initialX x of the first column
     * @param initialY y of the first row
     * @param xPad gap between columns
     * @param yPad gap between rows
     */
    public static void makeCompactGrid(Container parent, int rows, int cols,
            int initialX, int initialY, int xPad, int yPad)
    {
        // Throws ClassCastException when the parent does not use a SpringLayout.
        SpringLayout layout = (SpringLayout) parent.getLayout();

        // columns: every cell of a column gets the column's x and width
        Spring x = Spring.constant(initialX);
        // Parent must hold at least rows * cols children, or getComponent throws. Any children
        // past that count are left untouched.
        for (int c = 0; c < cols; c++)
        {
            // Starts at 0 so the result is the largest width in the column. The springs stay
            // linked to the cells, so the column follows later size changes.
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++)
            {
                width = Spring.max(width, getConstraints(parent, layout, r, c, cols).getWidth());
            }
            for (int r = 0; r < rows; r++)
            {
                SpringLayout.Constraints constraints = getConstraints(parent, layout, r, c, cols);
                constraints.setX(x);
                constraints.setWidth(width);
            }
            // With initialX 6, widths 50 and 80 and xPad 4, the columns start at 6 and 60, and x
            // ends at 144.
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        // rows: every cell of a row gets the row's y and height
        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++)
        {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++)
            {
                height = Spring.max(height, getConstraints(parent, layout, r, c, cols).getHeight());
            }
            for (int c = 0; c < cols; c++)
            {
                SpringLayout.Constraints constraints = getConstraints(parent, layout, r, c, cols);
                constraints.setY(y);
                constraints.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        // the parent ends one pad after the last column and row
        SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        parentConstraints.setConstraint(SpringLayout.SOUTH, y);
        parentConstraints.setConstraint(SpringLayout.EAST, x);
    }

    private static SpringLayout.Constraints getConstraints(Container parent, SpringLayout layout,
            int row, int col, int cols)
    {
        // Children are read row by row: in 3 columns, row 1 column 2 is child 5.
        Component c = parent.getComponent(row * cols + col);
        return layout.getConstraints(c);
    }
}
