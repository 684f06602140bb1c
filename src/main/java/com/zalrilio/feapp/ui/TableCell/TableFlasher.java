package com.zalrilio.feapp.ui.TableCell;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * This class was designed for use in JTable to flash whole rows: a flashed row is repainted
 * on and off a number of times, and a FlashRenderer asks isFlashOn to swap its colours while the
 * row is in an on phase.
 */
public class TableFlasher implements CellFlashProvider, FinishListener {

    private JTable table;
    private int count;
    private int delay;

    /**
     * The running update of each flashing row, keyed by row.
     */
    private Map rowUpdates = new HashMap();

    /**
     * Table Flasher Constructor.
     *
     * @param table the table whose rows flash.
     * @param count number of on phases of one flash.
     * @param delay milliseconds between two phases.
     */
    public TableFlasher(JTable table, int count, int delay) {
        this.table = table;
        this.count = count;
        this.delay = delay;
    }

    /**
     * Flashes a row. A row that is still flashing is left to finish its flash. May be called from
     * any thread; the flash runs on the event thread.
     *
     * @param row row.
     */
    public void flashRow(final int row) {
        // The map is only read or changed while holding its lock, because isFlashOn and onFinished
        // may be called on other threads than this one.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                synchronized (rowUpdates) {
                    // A second call for a row that is still flashing is dropped, not queued, so
                    // the running flash keeps its count.
                    if (rowUpdates.containsKey(new Integer(row)))
                        return;
                    RowUpdate update = new RowUpdate(table, count, delay, TableFlasher.this, row);
                    rowUpdates.put(new Integer(row), update);
                    update.start();
                }
            }
        });
    }

    /**
     * If Flash is turned on.
     *
     * @param row row.
     * @param col col.
     * @return true while the row is in an on phase of its flash.
     */
    public boolean isFlashOn(int row, int col) {
        synchronized (rowUpdates) {
            TimedCellUpdate update = (TimedCellUpdate) rowUpdates.get(new Integer(row));
            // A row with no running update is never on, so the renderer paints it normally.
            return update != null && update.isToggled();
        }
    }

    /**
     * Forgets a row whose flash has finished.
     *
     * @param sender the finished update.
     */
    public void onFinished(TimedCellUpdate sender) {
        synchronized (rowUpdates) {
            // Removal is by value, because the update is matched by identity and its row is not
            // passed back.
            rowUpdates.values().remove(sender);
        }
        // the last phase was an on phase, so the row is painted once more in its normal colours
        if (sender instanceof RowUpdate && table != null) {
            table.repaint();
        }
    }
}
