/*
 * Renders interest and swap cells. The BigDecimal value is colored by its sign, and its text
 * depends on the interest type that the product list reports for the row. Swap types go through
 * Helper.format, plain interest types get a percent sign, and other types show the raw value. A
 * null type leaves the cell blank. Type names are compared with translated labels from resources,
 * so both must come from the same localization.
 */
package com.zalrilio.feapp.ui.Product;

import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell Renderer used for <b>Interest</b> & <b>Swap</b> column
 *
 */
public class InterestCellRenderer extends DefaultTableCellRenderer {

    private Logger logger = Logger.getLogger("InterestCellRenderer");
    private Border defaultBorder = new EmptyBorder(1, 1, 1, 1);
    private RS resources;
    private PanelForexProductList productList;
    private static final BigDecimal zero = new BigDecimal(0.0);

    /**
     * Defaults kept by the two-argument constructor; the four-argument constructor replaces both.
     */
    private Color normalColor = Color.BLACK;
    private Color negativeColor = Color.RED;

    public InterestCellRenderer(PanelForexProductList productList, RS resources) {
        setOpaque(true);
        setHorizontalAlignment(RIGHT);
        this.productList = productList;
        this.resources = resources;
    }

    public InterestCellRenderer(PanelForexProductList productList, RS resources, Color normalColor, Color negativeColor) {
        this.setOpaque(true);
        this.setHorizontalAlignment(RIGHT);
        this.productList = productList;
        this.resources = resources;

        this.normalColor = normalColor;
        this.negativeColor = negativeColor;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int col) {

        try {
            // Cleared first so that a null type, or an exception below, leaves no text from the
            // cell rendered before.
            this.setText("");
            BigDecimal strValue = (BigDecimal) value;

            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                // Example: -0.35 uses negativeColor, while 0.35 and null use normalColor. Selected
                // rows ignore the sign.
                if (strValue != null && (strValue.compareTo(zero) < 0)) {
                    super.setForeground(negativeColor);
                } else {
                    super.setForeground(normalColor);
                }

                super.setBackground(table.getBackground());
            }

            this.setFont(Helper.getCurrencySymbolFont(resources.getLangCode()));

            if (hasFocus) {
                this.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, col)) {
                    super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    super.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else {
                this.setBorder(defaultBorder);
            }

            // The type comes from the list by the row index given here. When it is null, the text
            // is left empty.
            if (productList.getInterestType(row) != null) {
                String interestType = productList.getInterestType(row);
                // Three translated swap labels share one format; a type matches only if it equals
                // the text that resources.t returns for that label.
                if (interestType.equals(resources.t("Interest swap")) || interestType.equals(resources.t("Rollover Charge-Interest swap")) || interestType.equals(resources.t("CFD-Interest swap"))) {
                    this.setText(Helper.format(strValue));
                } else if (interestType.equals(resources.t("Interest")) || interestType.equals(resources.t("Rollover Charge-Interest")) || interestType.equals(resources.t("CFD-Interest"))) {
                    // Example: 1.25 shows as 1.25%, built from toString rather than Helper.format.
                    this.setText(strValue == null ? "" : strValue.toString() + "%");
                } else {
                    // A null value is shown as empty text here and in the branch above.
                    this.setText(strValue == null ? "" : strValue.toString());
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in getTableCellRendererComponent", e);
        }

        return this;
    }
}
