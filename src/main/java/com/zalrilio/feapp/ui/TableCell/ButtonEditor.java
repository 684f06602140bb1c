/*
 * Edits JTable cells by showing one shared IFXJButton in cells the CellButtonProvider marks as
 * enabled buttons. getTableCellEditorComponent records the selected cell (row plus model column)
 * and fills the button's text, icon, colour, alignment, font and tooltip from whichever providers
 * were given. updateEditorButtonValue later refreshes the button from a TableModel2DArray using
 * that stored cell, so it does nothing until an edit has begun. A click stops editing and then
 * passes the ActionEvent to the InputListener.
 */
package com.zalrilio.feapp.ui.TableCell;

import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RSInterface;
import com.zalrilio.feapp.ui.util.InputListener;
import com.zalrilio.feapp.util.TableModel2DArray;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * This class was designed for use in JTable to format the Cell Button Editor.
 */
public class ButtonEditor extends DefaultCellEditor {

    /**
     * One button serves every cell; a property is only overwritten when its provider is present,
     * so a cell can keep the previous cell's icon or font.
     */
    protected IFXJButton button;

    /**
     * Last text put on the button; getCellEditorValue returns a copy of it.
     */
    private String text;

    public static final int PREFER_WIDTH = 6;

    private CellButtonProvider buttonProvider;
    private CellIconProvider iconProvider;
    private CellColorProvider colorProvider;
    private CellAlignmentProvider alignmentProvider;
    private CellFontProvider fontProvider;

    private InputListener inputListener;
    private RSInterface rsInterface;

    private Insets insets;

    /**
     * Stays -1 until the first getTableCellEditorComponent call; the column is a model index, not
     * a view index.
     */
    private int selectedRow = -1;
    private int selectedCol = -1;

    /**
     * Button Editor Constructor.
     *
     * @param checkBox JCheckBox.
     * @param provider CellButtonProvider
     * @param inputListener InputListener.
     */
    public ButtonEditor(JCheckBox checkBox, CellButtonProvider provider, InputListener inputListener) {
        // With every optional provider and rsInterface null, cells get no icon, colour, alignment
        // or font changes, and empty values stay blank instead of becoming "N/A".
        this(checkBox, provider, null, null, null, null, inputListener, null);
    }

    /**
     * Button Editor Constructor.
     *
     * @param checkBox JCheckBox.
     * @param provider CellButtonProvider
     * @param iconProvider CellIconProvider.
     * @param colorProvider CellColorProvider.
     * @param alignmentProvider CellAlignmentProvider.
     * @param fontProvider CellFontProvider.
     * @param listener InputListener.
     * @param rsInterface RSInterface.
     */
    public ButtonEditor(JCheckBox checkBox, CellButtonProvider provider,
            CellIconProvider iconProvider,
            CellColorProvider colorProvider,
            CellAlignmentProvider alignmentProvider,
            CellFontProvider fontProvider,
            InputListener listener,
            RSInterface rsInterface) {

        // The check box only satisfies DefaultCellEditor's constructor; the button below is what
        // the table shows.
        super(checkBox);

        this.buttonProvider = provider;
        this.iconProvider = iconProvider;
        this.colorProvider = colorProvider;
        this.fontProvider = fontProvider;
        this.alignmentProvider = alignmentProvider;
        this.fontProvider = fontProvider;
        this.inputListener = listener;
        this.rsInterface = rsInterface;
        this.insets = new Insets(1, 1, 1, 1);

        button = new IFXJButton();
        button.setOpaque(true);
        button.setMargin(this.insets);

        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent actionevent) {
                // Editing is stopped before the listener runs.
                fireEditingStopped();

                ButtonEditor.getInputListener(ButtonEditor.this).inputHandler(actionevent);
            }
        });

        // Moving the pointer off the button ends editing too, so a stale editor does not stay over
        // the cell.
        button.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseExited(MouseEvent mouseevent) {
                fireEditingStopped();
            }
        });
    }

    /**
     * Update Editor Button Value.
     *
     * @param model TableModel2DArray
     * @return false if no cell has been selected yet.
     */
    public boolean updateEditorButtonValue(TableModel2DArray model) {

        // The look and feel is refreshed even when no cell is selected yet.
        button.updateUI();

        int r = selectedRow;
        int c = selectedCol;
        if (r == -1 || c == -1) {
            return false;
        }

        // Cells that are not enabled buttons leave the button untouched, yet the method still
        // returns true.
        if (buttonProvider.isEnable(r, c) == true && buttonProvider.isButton(r, c) == true) {
            // Reads the model with the row as the editor received it and the stored model column.
            Object valObj = model.getValueAt(r, c);
            this.text = (valObj == null) ? "" : valObj.toString();

            // Empty text becomes the translated "N/A" only when an RSInterface was supplied;
            // otherwise the button shows "".
            if (rsInterface != null && (this.text == null || this.text.length() <= 0)) {
                this.text = rsInterface.t("N/A");
            }
            button.setText(text);

            if (iconProvider != null) {
                button.setIcon(iconProvider.getImageIcon(r, c));
            }

            if (colorProvider != null) {
                button.setForeground(colorProvider.getForeground(r, c));
            }

            if (alignmentProvider != null) {
                // The provider's int alignments are widened to float and set as component
                // alignment used by layouts, not as the label's text alignment.
                button.setAlignmentX(alignmentProvider.getCellHortizontalAlignment(r, c));
                button.setAlignmentY(alignmentProvider.getCellVerticalAlignment(r, c));
            }

            if (fontProvider != null) {
                button.setFont(fontProvider.getFont(r, c));
            }

            button.setToolTipText(buttonProvider.getToolTips(r, c));
        }

        return true;
    }

    /**
     * Get Table Cell Editor Component.
     *
     * @param table JTable.
     * @param value Object.
     * @param isSelected Boolean.
     * @param row int.
     * @param col int.
     * @return Component.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {

        button.updateUI();

        // Providers, including setSelectedCell, are asked with the model column.
        int c = table.convertColumnIndexToModel(col);
        // Stored so updateEditorButtonValue can refresh the same cell later.
        this.selectedRow = row;
        this.selectedCol = c;

        // Providers are queried with the model column c, not the view column col.
        if (buttonProvider.isEnable(row, c) == true && buttonProvider.isButton(row, c) == true) {
            button.setEnabled(true);

            if (isSelected) {
                // Starting foreground follows the table's selection state.
                button.setForeground(table.getSelectionForeground());
            } else {
                button.setForeground(table.getForeground());
            }
            // Tells the provider which cell is now being edited.
            buttonProvider.setSelectedCell(row, c);

            Object valObj = value;
            this.text = (valObj == null) ? "" : valObj.toString();
            if (rsInterface != null && (this.text == null || this.text.length() <= 0)) {
                this.text = rsInterface.t("N/A");
            }
            button.setText(text);

            if (iconProvider != null) {
                button.setIcon(iconProvider.getImageIcon(row, c));
            }

            if (colorProvider != null) {
                // When present, the colour provider overrides the selection foreground chosen
                // above.
                button.setForeground(colorProvider.getForeground(row, c));
            }

            if (alignmentProvider != null) {
                button.setAlignmentX(alignmentProvider.getCellHortizontalAlignment(row, c));
                button.setAlignmentY(alignmentProvider.getCellVerticalAlignment(row, c));
            }

            if (fontProvider != null) {
                button.setFont(fontProvider.getFont(row, c));
            }

            button.setToolTipText(buttonProvider.getToolTips(row, c));

            // The button is fully configured, focused and editing is stopped before it is
            // returned, so the cell shows the button but does not remain in edit mode.
            button.requestFocus();

            stopCellEditing();
            fireEditingStopped();

            return button;
        } else {

            // For cells that are not enabled buttons, editing ends at once, the button is disabled
            // and no component is returned.
            stopCellEditing();
            fireEditingStopped();
            button.setEnabled(false);

            return null;
        }
    }

    /**
     * Get Cell Editor Value.
     *
     * @return Object.
     */
    @Override
    public Object getCellEditorValue() {
        return new String(text);
    }

    /**
     * Stop cell editing.
     *
     * @return Boolean.
     */
    @Override
    public boolean stopCellEditing() {
        return super.stopCellEditing();
    }

    /**
     * Cancel cell editing.
     */
    @Override
    public void cancelCellEditing() {
        super.cancelCellEditing();
    }

    /**
     * Fire editing canceled.
     */
    @Override
    protected void fireEditingCanceled() {
        super.fireEditingCanceled();
    }

    /**
     * Fire editing stopped.
     */
    @Override
    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }

    public void repaint() {
        button.repaint();
    }

    /**
     * Static accessor the anonymous action listener uses to reach the private inputListener.
     */
    static final InputListener getInputListener(ButtonEditor buttoneditor) {
        return buttoneditor.inputListener;
    }

}
