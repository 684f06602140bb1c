package com.zalrilio.feapp.ui.TableCell;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

/**
 * Periodically fires an update event for all columns of a single row.
 */
final class RowUpdate extends TimedCellUpdate
{
	int row;
	
	public RowUpdate( JTable table, int count, int delay, FinishListener listener, int row )
	{
		super( table, count, delay, listener );
		this.row = row;
	}
	
	/**
	 * Each tick notifies the table that every column of the row changed. The base class counts two
	 * ticks as one cycle.
	 */
	public final void tick()
	{
		fireTableEvent( new TableModelEvent(
				table.getModel(),
				row,
				row,
				TableModelEvent.ALL_COLUMNS,
				TableModelEvent.UPDATE ) );	
	}
}
