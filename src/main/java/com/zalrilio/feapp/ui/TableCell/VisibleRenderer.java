/*
 * Wraps another cell renderer and, after that renderer has configured its component for a cell,
 * sets the component's visibility from a CellVisibleProvider. Visibility is set again on every
 * call, so a component reused across cells never keeps the value from a previous cell.
 */
package com.zalrilio.feapp.ui.TableCell;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class VisibleRenderer implements TableCellRenderer {
	protected TableCellRenderer delegate;
	protected CellVisibleProvider provider;

	public VisibleRenderer(TableCellRenderer delegate,
			CellVisibleProvider provider) {
		this.delegate = delegate;
		this.provider = provider;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component result = delegate.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);

		int modelColumn = table.convertColumnIndexToModel(column);

		// The provider receives the view row as given and the model column converted above.
		result.setVisible(provider.isVisible(row, modelColumn));

		return result;
	}
}
