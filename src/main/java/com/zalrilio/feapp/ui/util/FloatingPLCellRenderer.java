/*
 * Renders profit/loss table cells right-aligned and opaque. It shows a negative BigDecimal in red
 * and any other BigDecimal in black, formatted by Helper.format, and a null value as the
 * translated "N/A". The font comes from the resource set's language code. When a ControlManager is
 * supplied, the font size comes from an applet parameter, and the Commission cell of the last row
 * can be blanked. Any exception during rendering is logged, and the partly configured component is
 * still returned.
 */
package com.zalrilio.feapp.ui.util;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class FloatingPLCellRenderer extends DefaultTableCellRenderer {

    private Logger logger = Logger.getLogger("FloatingPLCellRenderer");
    /**
     * Because comparisons use compareTo, the scale of the compared value does not matter.
     */
    private static final BigDecimal zeroValue = new BigDecimal(0.0);
    private Border emptyBorder = new EmptyBorder(1, 1, 1, 1);
    private RS resourceSet;
    private ControlManager controlManager = null;
    /**
     * This can be set true only through the three-argument constructor.
     */
    private boolean blankLastCommission = false;

    public FloatingPLCellRenderer(RS resourceSet) {
        this.resourceSet = resourceSet;
        this.setOpaque(true); //MUST do this for background to show up.
        this.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public FloatingPLCellRenderer(RS resourceSet, ControlManager controlManager, boolean blankLastCommission) {
        this.resourceSet = resourceSet;
        this.controlManager = controlManager;
        this.blankLastCommission = blankLastCommission;
        this.setOpaque(true); //MUST do this for background to show up.
        this.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        try {
            if (controlManager != null) {
                // The parameter defaults to "12". A non-numeric value makes parseInt throw, which
                // the catch below logs. Style 0 is Font.PLAIN.
                String fontSizeOfStatement = controlManager.getApplet().getParameter("fontSizeOfStatement", "12");
                Font font = Helper.getCurrencySymbolFont(resourceSet.getLangCode());
                int fontSize = Integer.parseInt(fontSizeOfStatement);
                setFont(new Font(font.getFontName(), 0, fontSize));
            } else {
                setFont(Helper.getCurrencySymbolFont(resourceSet.getLangCode()));
            }

            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column)) {
                    setForeground(UIManager.getColor("Table.focusCellForeground"));
                    setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else {
                setBorder(emptyBorder);
            }

            // This runs after the focus handling above, so every cell ends up with an empty border
            // whatever its focus state.
            setBorder(BorderFactory.createEmptyBorder());
            if (value == null) {
                this.setText(resourceSet.t("N/A"));
            }
            if (value instanceof BigDecimal) {
                BigDecimal bd = (BigDecimal) value;
                if (bd != null && bd.compareTo(zeroValue) < 0) {
                    setForeground(Color.RED);
                } else {
                    setForeground(Color.BLACK);
                }
                this.setBackground(table.getBackground());
                this.setText(Helper.format(bd));
            }
            // Selection colours are applied after the value colours, so a selected negative value
            // is not shown in red.
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            // Blank the Commission cell of the last row
            if (blankLastCommission && table.getRowCount() - 1 == row && table.getColumnName(column).equals("Commission")) {
                setText("");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in getTableCellRendererComponent", e);
        }
        return this;
    }
}
