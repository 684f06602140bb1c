/*
 * Lays out a container's children in a grid read row by row, sizing each column and row to its
 * largest child instead of giving every cell one size. getGrid fixes the row and column counts,
 * and getSizes measures the widest child of each column and the tallest of each row. layoutSize
 * adds gaps and insets to those sizes for the preferred and minimum sizes. layoutContainer scales
 * the preferred sizes to the parent's actual size and places each child, from the right edge when
 * the parent's orientation is right to left.
 */
package com.zalrilio.feapp.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * GridLayout whose columns are as wide as their widest component and whose rows are as tall as
 * their tallest one, instead of all cells taking the size of the largest. Extra or missing space
 * is shared out in proportion to those sizes.
 */
public class GridLayout2 extends GridLayout {

    private static final long serialVersionUID = 1L;

    public GridLayout2() {
        // One row whose column count follows the number of children.
        this(1, 0, 0, 0);
    }

    public GridLayout2(int rows, int cols) {
        this(rows, cols, 0, 0);
    }

    public GridLayout2(int rows, int cols, int hgap, int vgap) {
        super(rows, cols, hgap, vgap);
    }

    /**
     * Rows and columns for ncomponents: a row count above 0 wins, as in GridLayout.
     */
    private int[] getGrid(int ncomponents) {
        int nrows = getRows();
        int ncols = getColumns();
        if (nrows > 0) {
            // Rounds up so that every child gets a cell, e.g. 7 children in 3 rows need 3 columns,
            // leaving the last row with 1.
            ncols = (ncomponents + nrows - 1) / nrows;
        } else {
            nrows = (ncomponents + ncols - 1) / ncols;
        }
        return new int[] {nrows, ncols};
    }

    /**
     * Widths of the columns followed by heights of the rows for the preferred or minimum sizes.
     */
    private int[][] getSizes(Container parent, boolean preferred) {
        int ncomponents = parent.getComponentCount();
        int[] grid = getGrid(ncomponents);
        int[] w = new int[grid[1]];
        int[] h = new int[grid[0]];
        for (int i = 0; i < ncomponents; i++) {
            Component comp = parent.getComponent(i);
            Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
            // Children fill the grid row by row: with 3 columns, child 4 lands in row 1, column 1.
            int r = i / grid[1];
            int c = i % grid[1];
            w[c] = Math.max(w[c], d.width);
            h[r] = Math.max(h[r], d.height);
        }
        return new int[][] {w, h};
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            int[][] sizes = getSizes(parent, preferred);
            Insets insets = parent.getInsets();
            // Gaps sit only between columns, so n columns add n - 1 gaps; Math.max keeps a grid
            // with no columns from counting a negative gap.
            int width = sum(sizes[0]) + Math.max(sizes[0].length - 1, 0) * getHgap();
            int height = sum(sizes[1]) + Math.max(sizes[1].length - 1, 0) * getVgap();
            return new Dimension(insets.left + insets.right + width, insets.top + insets.bottom + height);
        }
    }

    private static int sum(int[] values) {
        int s = 0;
        for (int i = 0; i < values.length; i++) {
            s += values[i];
        }
        return s;
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            int ncomponents = parent.getComponentCount();
            // With no children there is nothing to place, and the grid would have no columns to
            // divide into.
            if (ncomponents == 0) {
                return;
            }
            int[][] sizes = getSizes(parent, true);
            int[] w = sizes[0];
            int[] h = sizes[1];
            Insets insets = parent.getInsets();
            Dimension pd = preferredLayoutSize(parent);
            int prefW = pd.width - insets.left - insets.right - (w.length - 1) * getHgap();
            int prefH = pd.height - insets.top - insets.bottom - (h.length - 1) * getVgap();
            int availW = parent.getWidth() - insets.left - insets.right - (w.length - 1) * getHgap();
            int availH = parent.getHeight() - insets.top - insets.bottom - (h.length - 1) * getVgap();
            // Ratio of the space available to the preferred space, e.g. preferred columns of 100
            // and 50 with no gaps in a parent 300 wide give 2.0, so they become 200 and 100; a
            // parent smaller than preferred gives a ratio below 1 and shrinks them alike.
            double sw = prefW > 0 ? (double) availW / prefW : 1.0;
            double sh = prefH > 0 ? (double) availH / prefH : 1.0;
            for (int c = 0; c < w.length; c++) {
                // The cast drops fractions, so a few pixels may be left unused at the end of a row
                // or column.
                w[c] = (int) (w[c] * sw);
            }
            for (int r = 0; r < h.length; r++) {
                h[r] = (int) (h[r] * sh);
            }
            boolean ltr = parent.getComponentOrientation().isLeftToRight();
            int y = insets.top;
            for (int r = 0; r < h.length; r++) {
                // Right to left starts at the inner right edge and subtracts each width before
                // placing, so column 0 ends up rightmost.
                int x = ltr ? insets.left : parent.getWidth() - insets.right;
                for (int c = 0; c < w.length; c++) {
                    int i = r * w.length + c;
                    // The last row may be only partly filled, so placing stops once every child
                    // has a cell.
                    if (i >= ncomponents) {
                        break;
                    }
                    if (ltr) {
                        parent.getComponent(i).setBounds(x, y, w[c], h[r]);
                        x += w[c] + getHgap();
                    } else {
                        x -= w[c];
                        parent.getComponent(i).setBounds(x, y, w[c], h[r]);
                        x -= getHgap();
                    }
                }
                y += h[r] + getVgap();
            }
        }
    }
}
