/*
 * Draws order action labels in a JTable column as buttons, using itself as the one shared
 * component for every cell. Each render reapplies the stored enabled flag, the selection colors
 * and the label text. An "Add" cell whose row has no limit settle size left is drawn as a separate
 * disabled button, matching what LimitOrderButtonEditor shows for that row.
 */
package com.zalrilio.feapp.ui.LimitOrder;

import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.MarketOrder.PanelOutstandingOrder;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.PanelConst;

import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class LimitOrderButtonRenderer extends IFXJButton implements TableCellRenderer {
    
    private PanelOutstandingOrder outstandingOrderPanel = null;
    private boolean buttonEnabled = true;
    private RS resources;

    public LimitOrderButtonRenderer(RS r, PanelOutstandingOrder parent, boolean pEnabled) {
        super();
        resources = r;
        outstandingOrderPanel = parent;
        buttonEnabled = pEnabled;
        setMargin(PanelConst.buttonInsets);
        setOpaque(true); 
    }

  
    /**
     * Without a panel the "Add" size check never runs, and buttonEnabled keeps its default of
     * true.
     */
    public LimitOrderButtonRenderer(RS r) {
        super();
        resources = r;
        setOpaque(true); 
        setMargin(PanelConst.buttonInsets);
    }
    
    /**
     * The enabled state is kept in buttonEnabled, which getTableCellRendererComponent
     * reapplies on every render.
     */
    public LimitOrderButtonRenderer(RS r, boolean pEnabled) {
    	super();
    	resources = r;
    	setOpaque(true);
    	buttonEnabled = pEnabled;
    	setEnabled(pEnabled);
    	setMargin(PanelConst.buttonInsets);
    }

    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, 
        boolean isSelected, boolean hasFocus, int row, int column) {

        // Reset on every call because this single component paints all cells, so a state set for
        // one row would otherwise carry over to the next.
        setEnabled(buttonEnabled);
        if (outstandingOrderPanel != null && value != null && value.equals(resources.t("Add"))) {
            // A size left of zero or below, e.g. 0, disables the "Add" button for that row.
            if (outstandingOrderPanel.getLimitSettleSizeLeft(row).compareTo(BigDecimal.ZERO) <= 0) {
                IFXJButton temp = new IFXJButton((value == null) ? "" : value.toString());
                temp.setEnabled(false);
                temp.setMargin(PanelConst.buttonInsets);
                return temp;
            }
        }
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            // Unselected cells take the look-and-feel button background rather than the table's,
            // unlike the editor, which uses the table background.
            setBackground(UIManager.getColor("Button.background")); 
        }
          
        setText( (value == null) ? "" : value.toString() );
        return this;
    }


}
