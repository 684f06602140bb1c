package com.zalrilio.feapp.util;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * <br>Class: ExcelAdapter</br>
 * <br>Description: The class implements keyboard actions for a JTable: copying the selected rows
 * to the clipboard (CTRL-X), showing table information (CTRL-I), finding text (CTRL-F)
 * and sorting the table (CTRL-S).</br>
 */
public class ExcelAdapter implements ActionListener {

    /**
     * Represents the JTable system clipboard.
     */
    private Clipboard system;
    /**
     * Accessor and mutator of JTable copy String.
     */
    private StringSelection stsel;
    /**
     * Table to be monitored by the class.
     */
    private JTable jtable;

    /**
     * The last sorting dialog Java frame position.
     */
    private static int lastSortPosX = 0;

    /**
     * The last sorting dialog Java frame position.
     */
    private static int lastSortPosY = 0;

    /**
     * The Excel Cut action added. Constructor to bind a JTable.
     * @param myJTable   JTable object to be binding with the ExcelAdapter
     */
    public ExcelAdapter(JTable myJTable) {
        // bind the JTable
        jtable = myJTable;
        // get current and construct a keyStroke for copy.
        KeyStroke copyTable = KeyStroke.getKeyStroke(KeyEvent.VK_X,
                ActionEvent.CTRL_MASK, false);
        // get current and construct a keyStroke for Table information getting.
        KeyStroke getInfo = KeyStroke.getKeyStroke(KeyEvent.VK_I,
                ActionEvent.CTRL_MASK, false);
        // get current and construct a keyStroke for finding text.
        KeyStroke findText = KeyStroke.getKeyStroke(KeyEvent.VK_F,
                ActionEvent.CTRL_MASK, false);
        // get current and construct a keyStroke for sorting table.
        KeyStroke sortTable = KeyStroke.getKeyStroke(KeyEvent.VK_S,
                ActionEvent.CTRL_MASK, false);
        // register copy action with the  keyStroke
        jtable.registerKeyboardAction(this, "CopyTable", copyTable, JComponent.WHEN_FOCUSED);
        // register information getting action with the keyStroke
        jtable.registerKeyboardAction(this, "GetInfo", getInfo, JComponent.WHEN_FOCUSED);
        // register finding text action with the keyStroke
        jtable.registerKeyboardAction(this, "FindText", findText, JComponent.WHEN_FOCUSED);
        // register sorting table action with the keyStroke
        jtable.registerKeyboardAction(this, "SortTable", sortTable, JComponent.WHEN_FOCUSED);
        // get current system clipboard
        system = Toolkit.getDefaultToolkit().getSystemClipboard();
        // get tool tip of the table header
        JTableHeader th = jtable.getTableHeader();
        // The header tooltip may already be HTML. The hint lines are spliced into it rather than
        // overwriting it, so an existing tooltip survives.
        String toolTip = th.getToolTipText();
        // append new notification
        if (toolTip != null && toolTip.endsWith("</html>")) {
            // there exists html tag
            toolTip = toolTip.substring(0, (toolTip.length()-"</html>".length()));
            // Strip the closing tag so the hint can be appended inside the same html block. The
            // closing tag is re-added at the end of the hint text.
            toolTip += "<br>";
        } else if (toolTip != null){
            // Plain text becomes HTML by prefixing the tag; the hint then supplies the closing
            // tag.
            toolTip = "<html>" + toolTip;
        } else {
            toolTip = "<html>";
        }
        // append bottom line to tool tip
        toolTip += "Press Ctrl-X to copy selected row(s) to clipboard,<br>  data can be pasted into " +
                "spreadsheet application like Microsoft Excel." +
                "<br>Press Ctrl-I to get the table information." +
                "<br>Press Ctrl-F to find text within the table." +
                "<br>Press Ctrl-S to sort the table." +
                "<!--Exceladapter--></html>";
        // set tool tip of the table header
        th.setToolTipText(toolTip);
    }

    /**
     * Set the JTable.
     * 
     * @param jtable JTable.
     */
    public void setJTable(JTable jtable) {
        this.jtable = jtable;
    }

    /**
     * Get the JTable.
     * 
     * @return The JTable.
     */
    public JTable getJTable() {
        return jtable;
    }

    /**
     * Handles the registered keyboard actions.<br>
     * Inherited from the parent class ActionListener.
     *
     * @param e  ActionEvent  An event which indicates that a component-defined action occurred.
     */
    public void actionPerformed(ActionEvent e) {
        // The command strings compared here must match those passed to registerKeyboardAction in
        // the constructor, otherwise the key does nothing.
        if (e.getActionCommand().compareTo("CopyTable" )==0) {
            // get selected text and cell information
            StringBuffer sbf = new StringBuffer();
            // required number of columns
            int numCols = jtable.getColumnCount();
            jtable.getRowCount();
            // column model
            TableColumnModel colMdl = jtable.getColumnModel();
            // append buffer with all column headers
            for (int i = 0; i < numCols; i++) {
                // The first clipboard line holds the column headers, tab-separated with no
                // trailing tab. Data rows follow in the same layout, which spreadsheet paste
                // splits into cells.
                sbf.append(colMdl.getColumn(i).getHeaderValue());
                // append a delimiter
                if (i < numCols-1) {
                    sbf.append("\t");
                }
            }
            // append a line return
            sbf.append("\n");

            // get selection text
            int[] selectedRows = jtable.getSelectedRows();
            // append buffer with the selection
            for (int i = 0; i < selectedRows.length; i++) {
                for (int j = 0; j < numCols; j++) {
                    // append each selected text from jtable.
                    Object val = jtable.getValueAt(selectedRows[i], j);
                    // Null cells become empty fields, so the tab count per row stays equal to
                    // numCols - 1 and columns stay aligned.
                    if (val == null) {
                        sbf.append("");
                    } else {
                        sbf.append(val);
                    }
                    if (j < numCols -1) {
                        // append a delimiter
                        sbf.append("\t");
                    }
                }
                // append a line return
                sbf.append("\n");
            }
            // create a StringSelection with the appended buffer
            stsel = new StringSelection(sbf.toString());
            // get system clipboard
            system = Toolkit.getDefaultToolkit().getSystemClipboard();
            // copy the stsel to the system clipboard.
            system.setContents(stsel, stsel);
        } else if (e.getActionCommand().compareTo("GetInfo") == 0) {
            // Get Table information
            String msg = "At "+ (jtable.getSelectedRow() + 1) + " / " + jtable.getRowCount() +
                         " row(s), selected " + jtable.getSelectedRowCount() + " row(s)";
            // getSelectedRow is -1 when nothing is selected, so the message then shows row 0.
            JOptionPane.showMessageDialog(null, msg, "Table Information", JOptionPane.INFORMATION_MESSAGE);
        } else if (e.getActionCommand().compareTo("FindText") == 0) {
            // Get text to find
            String text= JOptionPane.showInputDialog(null, "Text to find:");
            // Cancel returns null and blank input is ignored, so no search runs.
            if (text == null || text.trim().length() == 0) {
                return;
            }
            // Matching is case-insensitive substring search, row by row then column by column.
            // Only the first hit is selected; a repeated search finds the same row again.
            text = text.toLowerCase();
            // Get column count
            int numCols = jtable.getColumnCount();
            // Get row count
            int numRows = jtable.getRowCount();
            // Do the find
            for (int i = 0; i < numRows; i++) {
                for (int j = 0; j < numCols; j++) {
                    // get cell value
                    Object val = jtable.getValueAt(i, j);
                    if (val != null) {
                        // convert to string and lower case
                        String toText = val.toString().toLowerCase();
                        // find the text, do they contain, no boundary
                        if (toText.indexOf(text) != -1){
                            // find it, now set the row selection
                            jtable.clearSelection();
                            // Selection is replaced by the single matching row. The row is
                            // scrolled into view using its first column's rect.
                            jtable.setRowSelectionInterval(i, i);
                            jtable.scrollRectToVisible(jtable.getCellRect(i, 0, true));
                            jtable.updateUI();
                            // skip left loops
                            return;
                        }
                    }
                }
            }
        } else if (e.getActionCommand().compareTo("SortTable") == 0) {
            // for table sorting, first judge the model type
            if (jtable.getModel() instanceof TableModel2DArray) {
                // create dialog sort table
                DialogTableSort dlgTableSort = new DialogTableSort(null, "Sorting Table", true);
                // init the dialog table sort
                dlgTableSort.init(jtable);
                // set the last location (position)
                dlgTableSort.setLocation(lastSortPosX, lastSortPosY);
                // show the dialog
                dlgTableSort.setVisible(true);
                // The dialog is modal, so this runs only after it closes. The static fields make
                // the next sort dialog, from any adapter, reopen where the user left this one.
                Point loc= dlgTableSort.getLocation();
                lastSortPosX= (int) loc.getX();
                lastSortPosY = (int) loc.getY();
            }
        }
    }
}
