/*
 * Renders the same Login/Logout button for every cell and reconfigures it on each call. The button
 * is enabled only when the cell value equals "enable", and it is labelled Login in view column 4
 * and Logout in every other column.
 */
package com.zalrilio.feapp.ui.User;

import com.zalrilio.feapp.ui.RS;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/*
 *  Cell renderer showing a Login/Logout button.
 */

public class LoginMultipleClientRenderer extends JButton
    implements TableCellRenderer {

  private RS resources;

  public LoginMultipleClientRenderer(RS rs) {
    this.resources = rs;
    setOpaque(true); //MUST do this for background to show up.
  }

  public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
    // The value must not be null, since equals is called on it.
    if (value.equals("enable"))
      setEnabled(true);
    else
      setEnabled(false);
    setText( (column == 4)? resources.t("Login") : resources.t("Logout"));
    return this;
  }
}
