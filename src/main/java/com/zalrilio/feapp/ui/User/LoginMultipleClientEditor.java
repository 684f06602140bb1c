/*
 * Table cell editor that shows a button in place of the check box handed to DefaultCellEditor.
 * Each edit restyles the one shared button from the cell. Its foreground follows selection, it is
 * enabled only for the value "enable", and its label is Login in view column 4 and Logout
 * elsewhere. A click ends editing first and then forwards the ActionEvent to the InputListener.
 */
package com.zalrilio.feapp.ui.User;

import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.InputListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/*
 *  Cell editor showing a Login/Logout button.
 */
public class LoginMultipleClientEditor extends DefaultCellEditor {
  private InputListener inputListener = null;  
  private IFXJButton button = null;
  private RS resources;
  
  public LoginMultipleClientEditor(RS resources,JCheckBox checkBox,InputListener inputListener) {
    super(checkBox);
    button = new IFXJButton();
    button.setOpaque(true); 
    this.inputListener = inputListener;
    this.resources = resources;
    button.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          fireEditingStopped(); //Make the renderer reappear.
          LoginMultipleClientEditor.this.inputListener.inputHandler(e);
        }  
      });
  }
  
  public Component getTableCellEditorComponent(JTable table, Object value, 
      boolean isSelected, int row, int column) {
    if (isSelected) {
      button.setForeground(table.getSelectionForeground());    
    } else {
      button.setForeground(table.getForeground());
    }        
    // The value must not be null; any value other than the string "enable" disables the button.
    if (value.equals("enable"))
      button.setEnabled(true);
    else
      button.setEnabled(false);
    button.setText( (column == 4)?resources.t("Login"):resources.t("Logout"));
    return button;
  }
  
  /**
   * Returns the translated button label, so the editor's value is the Login or Logout text, not
   * the value it was given.
   */
  public Object getCellEditorValue() { 
    return button.getText();
  }
  
  public boolean stopCellEditing() {
    return super.stopCellEditing();
  }
  
  protected void fireEditingStopped() {
      super.fireEditingStopped();
  }
}
