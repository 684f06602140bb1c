/*
 * On each timer tick, sends one cell's update event straight to the table's tableChanged,
 * bypassing the model's listeners. The event goes through TimedCellUpdate.fireTableEvent, which
 * counts the ticks and ends the run.
 */
package com.zalrilio.feapp.ui.TableCell;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

/**
 * Periodically fires an update event for a single cell.
 */
final class RangeUpdate extends TimedCellUpdate
{
	int row;
	int column;
	
	public RangeUpdate( JTable table, int count, int delay, FinishListener listener, int row, int column )
	{
		super( table, count, delay, listener );
		this.row = row;
		this.column = column;
	}

	public final void tick()
	{
		fireTableEvent( new TableModelEvent(
				table.getModel(),
				row,
				row,
				column ) );
	}
}
