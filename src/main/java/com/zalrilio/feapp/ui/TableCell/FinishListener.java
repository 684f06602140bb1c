/*
 * Callback through which a timed cell update reports that it has stopped.
 */
package com.zalrilio.feapp.ui.TableCell;

interface FinishListener
{
	public void onFinished( TimedCellUpdate sender );
}
