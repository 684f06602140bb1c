package com.zalrilio.feapp.ui.TableCell;

import com.zalrilio.feapp.ui.RSInterface;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class was designed for use in JTable to format the Cell Button Renderer
 */
public class ButtonRenderer extends JButton implements TableCellRenderer {

    /**
     * Extends JButton and returns itself for button cells, so one button instance paints every
     * such cell.
     */
    protected TableCellRenderer delegate;
    public static final int PREFER_WIDTH = 6;
    private RSInterface rsInterface;

    protected CellButtonProvider provider;
    private Insets insets;

    /**
     * Button Renderer Constructor.
     *
     * @param delegate delegate TableRenderer.
     * @param provider CellButtonProvider.
     */
    public ButtonRenderer(TableCellRenderer delegate, CellButtonProvider provider, RSInterface rsInterface) {
        this.delegate = delegate;
        this.provider = provider;
        this.rsInterface = rsInterface;

        this.insets = new Insets(1, 0, 1, 0);
        this.setMargin(insets);
    }

    /**
     * To Display String.
     *
     * @param str str.
     * @return String.
     */
    public static String toDisplayString(String str) {
        StringBuffer sb = new StringBuffer();
        if (str != null) {
            sb.append(str.toString());
            int nc = str.toString().length();
            // Pads with a space on each side until the length reaches PREFER_WIDTH, e.g. "12"
            // becomes "  12  ". Odd lengths can reach 7, e.g. "abc" becomes "  abc  ". Null input
            // gives "".
            while (nc < PREFER_WIDTH) {
                sb.insert(0, " ");
                sb.append(" ");
                nc += 2;
            }
        }
        return sb.toString();
    }

    /**
     * Get Table Cell Renderer Component.
     *
     * @param table JTable.
     * @param value value.
     * @param isSelected isSelected.
     * @param hasFocus hasFocus.
     * @param row row.
     * @param col col.
     * @return Component.
     */
    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int col) {

        int xcol = table.convertColumnIndexToModel(col);
        int r = row;
        int c = xcol;

        // The delegate runs first so its icon, colours, alignment and font can be copied onto the
        // button.
        Component comp = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

        if (provider.isButton(r, c) == true) {

            String s = null;
            try {
                s = toDisplayString((value).toString());
                if (s == null || s.length() <= 0) {
                    s = rsInterface.t("N/A");
                }
            } catch (NullPointerException ex) {
                s = rsInterface.t("N/A");
            }

            if (comp instanceof JLabel) {
                setIcon(((JLabel) comp).getIcon());
                setIconTextGap(0);
            }
            setText(s);

            setEnabled(provider.isEnable(r, c));
            setForeground(comp.getForeground());
            setAlignmentX(comp.getAlignmentX());
            setAlignmentY(comp.getAlignmentY());
            setFont(comp.getFont());
            setToolTipText(provider.getToolTips(r, c));

            return this;
        } else {

            return comp;

        }
    }
}
