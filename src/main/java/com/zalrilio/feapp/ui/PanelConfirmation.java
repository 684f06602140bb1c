package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.util.Helper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/*
 * The reply of an order request: a block of label/value lines about the order, followed by a
 * table with one line per order result, and an OK button closing the dialog.
 */
public class PanelConfirmation extends JPanel
{
	// at most this many result lines are shown before the table scrolls
	private static final int MAX_VISIBLE_ROWS = 10;

	private RS resources = null;
	private boolean showButton;
	// the ticket dialog shown again when this reply is closed, or null
	private Window parentDialog;
	private JPanel infoPanel;
	private JPanel buttonPanel;
	private IFXJButton okButton;
	private JTable resultTable;

	public PanelConfirmation (RS resources)
	{
		this(resources, true);
	}

	/**
	 * @param showButton false when the panel sits inside a dialog that has its own buttons
	 */
	public PanelConfirmation (RS resources, boolean showButton)
	{
		this.resources = resources;
		this.showButton = showButton;
	}

	/**
	 * Builds the panel.
	 * @param info label/value lines; a value may be a ConfrmObject giving its colour and font; may
	 *        be null
	 * @param infoRows how many of the lines go in each column of the block, left to right; lines
	 *        beyond the sum go in the last column
	 * @param rows the table: rows[0] holds the column names, each further list one line; may be
	 *        null
	 * @param title heading shown above the block when not empty
	 * @param parent the dialog shown again when this reply is closed, or null
	 */
	public void init (Object[][] info, int[] infoRows, ArrayList[] rows, String title, Window parent)
	{
		init(info, infoRows, null, null, rows, title, parent);
	}

	/**
	 * As the five-argument init, with a second block of lines (extraInfo in columns of
	 * extraRows) under the first.
	 */
	public void init (Object[][] info, int[] infoRows, Object[][] extraInfo, int[] extraRows,
			ArrayList[] rows, String title, Window parent)
	{
		this.parentDialog = parent;
		// init may be called again. Everything, including the OK button, is rebuilt from the new
		// arguments.
		removeAll();
		this.setLayout(new BorderLayout());

		infoPanel = new JPanel();
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
		if (title != null && title.length() > 0)
		{
			JLabel titleLabel = new JLabel(title);
			titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
			titleLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			infoPanel.add(titleLabel);
		}
		addInfoBlock(info, infoRows);
		// The extra block goes under the first. A null or empty block adds nothing.
		addInfoBlock(extraInfo, extraRows);
		infoPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.add(infoPanel, BorderLayout.NORTH);

		// The table needs rows[0] for its column names. Without it, no table is shown even if
		// result lines exist.
		if (rows != null && rows.length > 0 && rows[0] != null)
		{
			this.add(createTable(rows), BorderLayout.CENTER);
		}

		if (showButton)
		{
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
			okButton = new IFXJButton();
			okButton.setText(resources.t("OK"));
			okButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						onOK(ae);
					}
				});
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(okButton);
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			this.add(buttonPanel, BorderLayout.SOUTH);
		}
	}

	/**
	 * Lays the lines out in columns of label and value, with the column sizes of counts.
	 */
	private void addInfoBlock (Object[][] lines, int[] counts)
	{
		if (lines == null || lines.length == 0)
		{
			return;
		}
		JPanel block = new JPanel(new GridBagLayout());
		block.setAlignmentX(Component.LEFT_ALIGNMENT);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(1, 2, 1, 12);
		gbc.anchor = GridBagConstraints.WEST;
		int column = 0;
		int inColumn = 0;
		for (int i = 0; i < lines.length; i++)
		{
			// move on to the next column once this one holds its count; the last column takes the
			// rest
			while (counts != null && column < counts.length - 1 && inColumn >= counts[column])
			{
				column++;
				inColumn = 0;
			}
			if (lines[i] == null || lines[i].length == 0)
			{
				continue;
			}
			// Each block column takes two grid columns: the label at column × 2 and the value next
			// to it.
			gbc.gridx = column * 2;
			gbc.gridy = inColumn;
			block.add(new JLabel(String.valueOf(lines[i][0]) + ": "), gbc);
			gbc.gridx = column * 2 + 1;
			// A line holding only a label gets an empty value.
			block.add(createValueLabel(lines[i].length > 1 ? lines[i][1] : null), gbc);
			inColumn++;
		}
		infoPanel.add(block);
	}

	private JLabel createValueLabel (Object value)
	{
		JLabel label = new JLabel();
		applyValue(label, value);
		return label;
	}

	/**
	 * Shows a value on a label; a ConfrmObject also sets the label's colour and font.
	 */
	private static void applyValue (JLabel label, Object value)
	{
		if (value instanceof ConfrmObject)
		{
			ConfrmObject confirm = (ConfrmObject) value;
			label.setText(confirm.labelText == null ? "" : confirm.labelText.toString());
			if (confirm.color != null)
			{
				label.setForeground(confirm.color);
			}
			if (confirm.font != null)
			{
				label.setFont(confirm.font);
			}
		}
		else
		{
			label.setText(value == null ? "" : value.toString());
		}
	}

	private JScrollPane createTable (ArrayList[] rows)
	{
		// Lines shorter than the header leave null cells. Cells beyond the header's width are
		// dropped.
		int lineCount = rows.length - 1;
		Object[][] data = new Object[lineCount][rows[0].size()];
		for (int r = 0; r < lineCount; r++)
		{
			for (int c = 0; rows[r + 1] != null && c < rows[0].size() && c < rows[r + 1].size(); c++)
			{
				data[r][c] = rows[r + 1].get(c);
			}
		}
		DefaultTableModel model = new DefaultTableModel(data, rows[0].toArray())
		{
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		resultTable = new JTable(model);
		resultTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column)
			{
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// The renderer is shared by all cells, and applyValue may set a ConfrmObject's
				// colour and font. They are reset here so they do not stick to later cells.
				setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
				setFont(table.getFont());
				// This runs after super, so a ConfrmObject shows its labelText rather than its
				// toString.
				applyValue(this, value);
				setHorizontalAlignment(SwingConstants.CENTER);
				return this;
			}
		});
		resultTable.getTableHeader().setReorderingAllowed(false);
		// With auto resize off, the widths set below are kept, and a wide table scrolls sideways.
		resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// each column is as wide as its widest text
		int tableWidth = 0;
		for (int c = 0; c < resultTable.getColumnCount(); c++)
		{
			TableColumn column = resultTable.getColumnModel().getColumn(c);
			// The header's width is the starting width, measured with the header renderer at row
			// -1.
			int width = resultTable.getTableHeader().getDefaultRenderer()
					.getTableCellRendererComponent(resultTable, column.getHeaderValue(), false, false, -1, c)
					.getPreferredSize().width;
			for (int r = 0; r < resultTable.getRowCount(); r++)
			{
				width = Math.max(width, resultTable.prepareRenderer(
						resultTable.getCellRenderer(r, c), r, c).getPreferredSize().width);
			}
			// 10 pixels of padding are added, so text of exactly the measured width is not cut.
			width += 10;
			column.setPreferredWidth(width);
			tableWidth += width;
		}
		// 0 lines still reserves 1 row of height. 25 lines shows 10 rows and scrolls.
		int visibleRows = Math.max(1, Math.min(lineCount, MAX_VISIBLE_ROWS));
		resultTable.setPreferredScrollableViewportSize(
				new Dimension(tableWidth, visibleRows * resultTable.getRowHeight()));
		JScrollPane scrollPane = new JScrollPane(resultTable);
		scrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0, 5, 0, 5), scrollPane.getBorder()));
		return scrollPane;
	}

	private void onOK (ActionEvent ae)
	{
		// The reply closes first, then the parent dialog is shown again.
		Helper.disposeParentDialog(this);
		// a failed request leaves its ticket open again, so the input can be corrected
		if (parentDialog != null)
		{
			parentDialog.setVisible(true);
		}
	}
}
