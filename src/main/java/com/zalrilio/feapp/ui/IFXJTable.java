package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.ui.TableCell.CellButtonProvider;
import com.zalrilio.feapp.util.TableHeaderRenderer;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Table that shows a hand cursor over enabled button cells given by a CellButtonProvider
 * and uses a TableHeaderRenderer for all column headers.
 */
public class IFXJTable extends JTable {

    private boolean dragging = false;
    private int hoverRow = -1;
    private int hoverColumn = -1;
    private CellButtonProvider buttonProvider = null;
    private TableHeaderRenderer headerRenderer = new TableHeaderRenderer();

    /**
     * Constructor of IFXJTable
     */
    public IFXJTable() {
        this(null, (TableModel) null);
    }

    /**
     * Constructor of IFXJTable
     */
    public IFXJTable(TableModel model) {
        this(null, model);
    }

    /**
     * Constructor of IFXJTable
     */
    public IFXJTable(CellButtonProvider buttonProvider) {
        this(buttonProvider, null);
    }

    /**
     * Constructor of IFXJTable
     */
    public IFXJTable(CellButtonProvider buttonProvider, TableModel model) {
        super(model);
        this.buttonProvider = buttonProvider;
        // Set new renderer for the table
        setHeaderRenderer(headerRenderer);
        addTableMouseListener();
    }

    /**
     * Override columnAdded() method -- re-sets the header renderer on all columns
     * @param e
     */
    @Override
    public void columnAdded(TableColumnModelEvent e) {
        super.columnAdded(e);
        setHeaderRenderer(headerRenderer);
    }

    /**
     * Override columnRemoved() method -- re-sets the header renderer on all columns
     * @param e
     */
    @Override
    public void columnRemoved(TableColumnModelEvent e) {
        super.columnRemoved(e);
        setHeaderRenderer(headerRenderer);
    }

    /**
     * Set renderer for table header on every column
     * @param renderer TableHeaderRenderer
     */
    public void setHeaderRenderer(TableHeaderRenderer renderer) {
        Enumeration e = getColumnModel().getColumns();
        while (e.hasMoreElements()) {
            TableColumn col = (TableColumn) e.nextElement();
            col.setHeaderRenderer(renderer);
        }
    }

    public void addTableMouseListener() {

        addMouseMotionListener(new MouseMotionAdapter() {

            public final void mouseMoved(MouseEvent event) {
                displayColumnCursor(event);
            }

            public final void mouseDragged(MouseEvent event) {
                displayColumnCursor(event);
                dragging = true;
            }
        });

        addMouseListener(new MouseAdapter() {

            public final void mouseReleased(MouseEvent e) {
                dragging = false;
            }
        });
    }

    /**
     * Display hand cursor if mouse is over column containing buttons
     */
    protected void displayColumnCursor(MouseEvent event) {
        if (buttonProvider == null) {
            return;
        }

        Point p = event.getPoint();
        int column = columnAtPoint(p);
        int row = rowAtPoint(p);

        boolean draggingOverHoverCell = false;
        // Check if drag event is still happening over the column that was clicked previously
        if (hoverColumn != -1 && column == hoverColumn) {
            if (hoverRow != -1 && hoverRow == row) {
                draggingOverHoverCell = true;
            }
        }

        // If cell is not a button or a button that is not enabled or
        // we are dragging outside of the hovering column, set to default cursor
        boolean isButton = buttonProvider.isButton(row, column);
        boolean isEnable = isButton && buttonProvider.isEnable(row, column);
        // A drag that leaves the starting cell shows the default cursor even over another enabled
        // button.
        if (!isButton || !isEnable || dragging && !draggingOverHoverCell) {
            setCursor(Cursor.getDefaultCursor());
        } else {
            // Otherwise set cursor
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        // Keep reference to the clicked cell only if we are not dragging
        if (!dragging) {
            hoverColumn = column;
            hoverRow = row;
        }

        // Reset clicked cell
        if (!draggingOverHoverCell) {
            hoverColumn = -1;
            hoverRow = -1;
        }
    }
}
