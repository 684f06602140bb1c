/*
 * Drives repeated table update events from a Swing timer, which start launches and which calls the
 * subclass's tick on each firing; tick builds a TableModelEvent and passes it to fireTableEvent.
 * fireTableEvent flips the toggled phase, counts every second event, and calls dispose once the
 * count passes the limit. dispose stops the timer, notifies the FinishListener, and then drops
 * every reference.
 */
package com.zalrilio.feapp.ui.TableCell;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;

abstract class TimedCellUpdate
{
	protected JTable table;
	protected boolean toggled;
	protected int limit;
	protected int count;
	protected Timer timer;
	protected FinishListener listener;
	
	public TimedCellUpdate( JTable table, int limit, int delay, FinishListener listener )
	{
		this.table = table;
		this.limit = limit;
		this.count = 0;
		this.toggled = false;
		this.listener = listener;
		this.timer = new Timer(
				delay, 
				new ActionListener(){
						public final void actionPerformed( ActionEvent event )
						{
							tick();					
						}
					} );
		this.timer.setRepeats( true );
	}

	public final boolean isDone()
	{
		boolean result = false;
		
		if( count > limit )
			result = true;
		
		return result;
	}

	public final void start()
	{
		timer.start();
	}

	public final void dispose()
	{
		timer.stop();
		timer = null;
		listener.onFinished( this );
		listener = null;
		table = null;
	}

	public final boolean isToggled()
	{
		return toggled;
	}

	/**
	 * With limit 2, the count becomes 1 on the first event, 2 on the third and 3 on the fifth, so
	 * dispose runs after five events, leaving the phase toggled.
	 */
	protected final void fireTableEvent( TableModelEvent event )
	{
		toggled = !toggled;
		
		if( toggled )
			count++;
		
		table.tableChanged( event );
		
		if( isDone() )
			dispose();
	}
	
	public abstract void tick();
}
