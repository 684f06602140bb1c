/*
 * Lets the user pick up to ten sort keys for a table, each a column plus an ascending flag, and
 * applies them to the table's model on OK. Construct the dialog, call init with the table to build
 * the rows, then show it. On OK the combo boxes are read top to bottom, any left at None are
 * skipped, and the column indexes and flags go to the model's sort before the dialog closes.
 */
package com.zalrilio.feapp.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;

public class DialogTableSort extends JDialog {
    private static final int MAX_SORT_COL = 10;
    JTable tblGeneral;
    JComboBox cboCols[];
    JCheckBox chkOrders[];
    JPanel pnlRoot = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel pnlCtrl = new JPanel();
    JButton btnOK = new JButton();
    JButton btnCancel = new JButton();
    JPanel pnlMain = new JPanel();
    /**
     * GridLayout2 sized in init to one row per sort key and two columns.
     */
    GridLayout lytMain = new GridLayout2();

    public DialogTableSort(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    public DialogTableSort() {
        this(null, "", false);
    }
    void jbInit() throws Exception {
        pnlRoot.setLayout(borderLayout1);
        btnOK.setText("OK");
        btnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnOK_actionPerformed(e);
            }
        });
        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCancel_actionPerformed(e);
            }
        });
        pnlMain.setLayout(lytMain);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().add(pnlRoot);
        pnlRoot.add(pnlCtrl, BorderLayout.SOUTH);
        pnlCtrl.add(btnOK, null);
        pnlCtrl.add(btnCancel, null);
        pnlRoot.add(pnlMain, BorderLayout.CENTER);
    }
    void init(JTable tblGeneral) {
        this.tblGeneral = tblGeneral;
        int colCount = tblGeneral.getColumnCount();
        // Caps the rows at MAX_SORT_COL, so a 4-column table gets 4 rows and a 15-column table
        // gets 10.
        int sortCount = Math.min(MAX_SORT_COL, colCount);
        cboCols = new JComboBox[sortCount];
        chkOrders = new JCheckBox[sortCount];

        lytMain.setRows(sortCount);
        lytMain.setColumns(2);

        // Slot 0 is None, so the combo index minus one is the model column index; a column 0 named
        // "Id" appears as "1-Id" at index 1.
        String colNames[] = new String[colCount + 1];
        colNames[0] = "None";
        for (int i=0;i<colCount;i++) {
            colNames[i+1] = (i+1) + "-" + tblGeneral.getColumnName(i);
        }

        for (int i=0;i<sortCount;i++) {
            cboCols[i] = new JComboBox(colNames);
            chkOrders[i] = new JCheckBox("Ascending", true);
            pnlMain.add(cboCols[i]);
            pnlMain.add(chkOrders[i]);
        }

        pack();
    }
    void btnOK_actionPerformed(ActionEvent e) {
        IntArrayList cols = new IntArrayList(cboCols.length);
        BoolArrayList orders = new BoolArrayList(cboCols.length);
        for (int i=0;i<cboCols.length;i++) {
            // Index 0 (None) gives -1 and is skipped, so a row left at None adds no key while the
            // rows below it still count in order.
            int idx = cboCols[i].getSelectedIndex()-1;
            if (idx >= 0) {
                cols.add(idx);
                orders.add(chkOrders[i].isSelected());
            }
        }
        // The table's model must be a TableModel2DArray, and any other model type fails this cast.
        TableModel2DArray model = (TableModel2DArray)tblGeneral.getModel();
        model.sort(cols, orders);
        this.dispose();
    }
    void btnCancel_actionPerformed(ActionEvent e) {
        this.dispose();
    }
}
