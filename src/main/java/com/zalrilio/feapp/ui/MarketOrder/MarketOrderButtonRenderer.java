/*
 * Renders table cells as buttons by setting up this one instance and returning it each time. Its
 * text comes from the cell value and its colours from the selection state. When given an
 * outstanding-order panel, it applies the same rule as MarketOrderButtonEditor: an "Add" cell
 * whose row has zero or negative limit-settle size left is drawn as a new, disabled button.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.PanelConst;

import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class MarketOrderButtonRenderer extends IFXJButton
        implements TableCellRenderer {

    private PanelOutstandingOrder outstandingOrder = null;
    /**
     * The constructor that takes only RS keeps the default of true, so its cells always render as
     * enabled.
     */
    private boolean enabled = true;
    private RS resources;

    public MarketOrderButtonRenderer(RS resources, PanelOutstandingOrder out, boolean enable) {
        this.resources = resources;
        this.outstandingOrder = out;
        this.enabled = enable;
        this.setMargin(PanelConst.buttonInsets);
        setOpaque(true);
    }

    public MarketOrderButtonRenderer(RS resources) {
        this.resources = resources;
        setOpaque(true);
        setMargin(PanelConst.buttonInsets);
    }

    public MarketOrderButtonRenderer(RS resources, boolean enabled) {
        this.resources = resources;
        setOpaque(true);
        this.enabled = enabled;
        setEnabled(enabled);
        setMargin(PanelConst.buttonInsets);
    }

    public Component getTableCellRendererComponent(JTable table, Object obj, boolean selected, boolean hasFocus, int row, int column) {

        // Enabled state is reapplied on every call from the field, which defaults to true.
        this.setEnabled(this.enabled);
        if (this.outstandingOrder != null) {
            if (obj != null && obj.equals(resources.t("Add"))) {
                BigDecimal sizeLeft = this.outstandingOrder.getLimitSettleSizeLeft(row);
                // nothing left to add: render a disabled button instead
                if (sizeLeft.compareTo(BigDecimal.ZERO) <= 0) {
                    // A separate button is returned here, so the shared renderer's text, colours
                    // and enabled state are not changed for this cell.
                    IFXJButton ifxButton = new IFXJButton(obj == null ? "" : obj.toString());
                    ifxButton.setEnabled(false);
                    ifxButton.setMargin(PanelConst.buttonInsets);
                    return ifxButton;
                }
            }
        }
        if (selected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            // Unselected cells use the look-and-feel button background rather than the table's
            // background, unlike the editor.
            setBackground(UIManager.getColor("Button.background"));
        }

        // A null cell value renders as an empty label.
        setText((obj == null) ? "" : obj.toString());
        return this;
    }
}
