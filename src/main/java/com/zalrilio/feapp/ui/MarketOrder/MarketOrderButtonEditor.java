/*
 * Replaces a check-box cell editor with a single reused button. A click on the button stops
 * editing, and with the constructors that take an InputListener, the same click event is then
 * passed to that listener. When the editor is given an outstanding-order panel, an "Add" cell
 * whose row has no limit-settle size left gets a new, disabled button instead of the shared one.
 * In every case the cell's text is saved in value, and getCellEditorValue returns it.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.InputListener;
import com.zalrilio.feapp.ui.util.PanelConst;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public class MarketOrderButtonEditor extends DefaultCellEditor {

    protected IFXJButton button;
    /**
     * This holds the cell's text as last set by getTableCellEditorComponent. It stays null until
     * that method has run.
     */
    private String value;
    private InputListener inputListener = null;
    private PanelOutstandingOrder outstandingOrder = null;
    /**
     * The editor reapplies this flag each time it is fetched. This constructor leaves it at true.
     */
    private boolean buttonEnabled = true;
    private RS resources;

    public MarketOrderButtonEditor(RS resources, JCheckBox checkBox) {
        super(checkBox);
        this.resources = resources;
        button = new IFXJButton();
        button.setOpaque(true);
        button.setMargin(PanelConst.buttonInsets);
        button.addActionListener(

                new ActionListener() {

                    public final void actionPerformed(ActionEvent e) {
                        // Stopping the edit makes the table read getCellEditorValue and remove the
                        // editor.
                        MarketOrderButtonEditor.this.fireEditingStopped();
                    }
                });
    }

    /**
     * The enabled flag sets the button's first state and is kept in buttonEnabled, so each
     * getTableCellEditorComponent applies it again.
     */
    public MarketOrderButtonEditor(RS resources, JCheckBox checkBox, InputListener inputListener, boolean buttonEnabled) {
        super(checkBox);
        this.resources = resources;
        button = new IFXJButton();
        button.setOpaque(true);
        button.setMargin(PanelConst.buttonInsets);
        button.setEnabled(buttonEnabled);
        this.inputListener = inputListener;
        this.buttonEnabled = buttonEnabled;
        button.addActionListener(

                new ActionListener() {

                    public final void actionPerformed(ActionEvent e) {
                        MarketOrderButtonEditor.this.fireEditingStopped();
                        // This uses the captured constructor parameter. It runs only after editing
                        // has stopped.
                        inputListener.inputHandler(e);
                    }
                });
    }

    /**
     * Unlike the other listener-taking constructor, this one does not enable or disable the button
     * here. The flag takes effect the first time getTableCellEditorComponent runs.
     */
    public MarketOrderButtonEditor(RS resources, JCheckBox checkBox, InputListener inputListener, PanelOutstandingOrder out, boolean buttonEnabled) {
        super(checkBox);
        this.resources = resources;
        button = new IFXJButton();
        button.setOpaque(true);
        button.setMargin(PanelConst.buttonInsets);
        this.inputListener = inputListener;
        // A non-null panel turns on the size-left check for "Add" cells.
        outstandingOrder = out;
        this.buttonEnabled = buttonEnabled;
        button.addActionListener(

                new ActionListener() {

                    public final void actionPerformed(ActionEvent e) {
                        MarketOrderButtonEditor.this.fireEditingStopped();
                        MarketOrderButtonEditor.this.inputListener.inputHandler(e);
                    }
                });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object obj, boolean selected, int row, int column) {
        // The button's look-and-feel delegate is refreshed on every fetch, and then its enabled
        // state is reset from the flag.
        this.button.updateUI();
        button.setEnabled(this.buttonEnabled);
        if (this.outstandingOrder != null) {
            // The check matches the translated "Add" label, so it depends on the cell text coming
            // from the same RS.
            if (obj != null && obj.equals(resources.t("Add"))) {
                BigDecimal sizeLeft = this.outstandingOrder.getLimitSettleSizeLeft(row);
                // nothing left to add: show a disabled button instead
                if (sizeLeft.compareTo(BigDecimal.ZERO) <= 0) {
                    IFXJButton ifxButton = new IFXJButton(obj == null ? "" : obj.toString());
                    // The value is still recorded, so getCellEditorValue returns the label even
                    // though the shared button is not shown. A sizeLeft of zero or less triggers
                    // this branch.
                    value = (obj == null) ? "" : obj.toString();
                    ifxButton.setEnabled(false);
                    ifxButton.setMargin(PanelConst.buttonInsets);
                    return ifxButton;
                }
            }
        }
        if (selected) {
            button.setForeground(table.getSelectionForeground());
            button.setBackground(table.getSelectionBackground());
        } else {
            button.setForeground(table.getForeground());
            button.setBackground(table.getBackground());
        }
        // A null cell value becomes an empty string, both for the button's text and for the value
        // returned later.
        value = (obj == null) ? "" : obj.toString();
        button.setText(value);
        return button;
    }

    @Override
    public Object getCellEditorValue() {
        // This returns a new String holding the same text. It requires getTableCellEditorComponent
        // to have run first, because new String throws on a null value.
        return new String(value);
    }

    @Override
    public boolean stopCellEditing() {
        return super.stopCellEditing();
    }

    @Override
    protected void fireEditingStopped() {
        // This delegates unchanged to the superclass. The button listeners call it on every click.
        super.fireEditingStopped();
    }
}
