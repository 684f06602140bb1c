/*
 * Supplies a clickable button as the editor for a JTable cell that holds an order action label.
 * Each constructor builds one reusable button whose click ends editing and, when an InputListener
 * is given, then forwards the click event to it. getTableCellEditorComponent resets that button
 * for each cell, but for an "Add" cell whose row has no limit settle size left it returns a fresh
 * disabled button instead. The label text is kept in cellValue and handed back by
 * getCellEditorValue.
 */
package com.zalrilio.feapp.ui.LimitOrder;

import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.MarketOrder.PanelOutstandingOrder;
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

public class LimitOrderButtonEditor extends DefaultCellEditor {

  
    protected IFXJButton button;
    private String cellValue;
    private InputListener inputListener = null;
    private PanelOutstandingOrder outstandingOrderPanel = null;
    private boolean buttonEnabled = true;
    private RS resources;
  
    
    /**
     * No InputListener or outstanding-order panel is kept, so a click only ends editing and the
     * "Add" size check is skipped.
     */
    public LimitOrderButtonEditor(RS r, JCheckBox checkBox) {
        super(checkBox);
        resources = r;
        button = new IFXJButton();
        button.setOpaque(true);
        button.setMargin(PanelConst.buttonInsets);
        button.addActionListener(new ActionListener() {
            @Override 
            public void actionPerformed(ActionEvent e) {
                fireEditingStopped();
            }
        });
    }
    
    
    /**
     * pEnabled goes straight to the button here and is also kept in buttonEnabled, which
     * getTableCellEditorComponent uses to reset the button each time the editor is shown.
     */
    public LimitOrderButtonEditor(RS r, JCheckBox checkBox, InputListener inListener, boolean pEnabled) {
        super(checkBox);
        resources = r;
        button = new IFXJButton();
        button.setOpaque(true);
        button.setMargin(PanelConst.buttonInsets);
        button.setEnabled(pEnabled);
        inputListener = inListener;
        buttonEnabled = pEnabled;
        button.addActionListener(new ActionListener() {
            @Override 
            public void actionPerformed(ActionEvent e) {
                fireEditingStopped();
                // Runs after fireEditingStopped, so the editor's listeners, such as the table, are
                // told that editing ended before the InputListener sees the event.
                inputListener.inputHandler(e);
            }
        });
    }
    

    public LimitOrderButtonEditor(RS r, JCheckBox checkBox, InputListener inListener, PanelOutstandingOrder parent, boolean pEnabled) {
        super(checkBox);
        resources = r;
        button = new IFXJButton();
        button.setOpaque(true);
        button.setMargin(PanelConst.buttonInsets);
        inputListener = inListener;
        outstandingOrderPanel = parent;
        // Unlike the four-argument constructor, the enabled flag is not applied to the button
        // here; it takes effect the first time getTableCellEditorComponent runs.
        buttonEnabled = pEnabled;
        button.addActionListener(new ActionListener() {
            @Override 
            public void actionPerformed(ActionEvent e) {
                fireEditingStopped();
                inputListener.inputHandler(e);
            }
        });        
        
    }
    

    // This method returns the component to be used to edit the value.
    //
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                             boolean isSelected, int row, int column) {
        // Refreshes the shared button's look-and-feel delegate each time it is shown for a cell.
        button.updateUI();
        button.setEnabled(buttonEnabled);
        if (outstandingOrderPanel != null && value != null && value.equals(resources.t("Add"))) {
            // A row with nothing left to settle, such as a size left of 0 or -5, compares at or
            // below zero and gets a disabled button.
            if (outstandingOrderPanel.getLimitSettleSizeLeft(row).compareTo(BigDecimal.ZERO) <= 0) {
                // No action listener is added to this substitute button, so clicking it neither
                // ends editing nor reaches the InputListener.
                IFXJButton temp = new IFXJButton((value == null) ? "" : value.toString());
                // The label is still recorded so that getCellEditorValue returns the same text for
                // this row.
                cellValue = (value == null) ? "" : value.toString();
                temp.setEnabled(false);
                temp.setMargin(PanelConst.buttonInsets);
                return temp;
            }
        }
        if (isSelected) {
        	button.setForeground(table.getSelectionForeground());
        	button.setBackground(table.getSelectionBackground());
        } 
        else{
        	button.setForeground(table.getForeground());
        	button.setBackground(table.getBackground());
        }
        cellValue = (value == null) ? "" : value.toString();
        button.setText( cellValue );
        return button;
    }


	// This method returns the value from the editor component.
    @Override
    public Object getCellEditorValue() {
        // Returns a new String built from the label last stored by getTableCellEditorComponent.
        return new String( cellValue );
    }
    
    // This method returns false if the editing should not stop (e.g. a validation failure)
    @Override
    public boolean stopCellEditing() {
        return super.stopCellEditing();
    }
    
    // This method fires the editingStopped event
    @Override
    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }

}
