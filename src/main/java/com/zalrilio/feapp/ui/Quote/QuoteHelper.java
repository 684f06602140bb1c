package com.zalrilio.feapp.ui.Quote;

import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.TableCell.ButtonRenderer;
import com.zalrilio.feapp.util.TableModel2DArray;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.EventListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * Loads the quote arrow icons once per instance and holds Swing table sizing and lookup helpers.
 * Any icon whose resource is missing stays null, so getters may return null.
 */
public class QuoteHelper {

    private static Logger logger = Logger.getLogger("QuoteHelper");

    private ImageIcon quoteUp12Icon;
    private ImageIcon quoteDown12Icon;

    private ImageIcon quoteUpTw16Icon;
    /**
     * Initialised at declaration, so it runs before the constructor body; getImageIcon is static
     * and needs no instance state.
     */
    private ImageIcon quoteDownTw16Icon = getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/DownTw16.gif");
    private ImageIcon quoteUp16Icon;
    private ImageIcon quoteDown16Icon;

    /**
     * Construct
     */
    public QuoteHelper() {
        quoteUpTw16Icon = getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/UpTw16.gif");
        quoteDown16Icon = getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Down16.gif");

        quoteUp16Icon = getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Up16.gif");

        quoteUp12Icon = getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Up12.gif");
        quoteDown12Icon = getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Down12.gif");
    }

    /**
     * getComponentTextHeight help function
     *
     * @param comp JComponent
     * @param lbl setText of this component
     * @param idx value returned when the height cannot be measured
     * @return comp Height
     */
    public static int getComponentTextHeight(JComponent comp, String lbl, int idx) {

        // Falls back to idx if the component has no font or metrics, since the catch returns the
        // caller's default instead of throwing.
        int ht = idx;
        try {
            FontMetrics fm = comp.getFontMetrics(comp.getFont());
            // The top inset is counted twice to pad below as well as above, e.g. font height 16
            // with top inset 2 gives 20.
            ht = fm.getHeight() + comp.getInsets().top * 2;

        } catch (Exception ex) {
            ht = idx;
        }
        return ht;
    }

    /**
     * setTableReorderingAllowed help function
     *
     * @param table input JTable
     * @param b input the boolean value
     */
    public static void setTableReorderingAllowed(JTable table, boolean b) {
        table.getTableHeader().setReorderingAllowed(b);
    }

    /**
     * getColumnIndex help function
     *
     * @param table input TableModel2DArray
     * @param colname the column's name
     * @return colname index
     */
    public static int getColumnIndex(TableModel2DArray table, String colname) {
        // Returns -1 when no column matches. Scanning from the last column down means the highest
        // index wins on duplicate names.
        int rv = -1;
        int j = table.getColumnCount();
        while (j-- > 0) {
            // A null column name throws NullPointerException here; colname itself may be null and
            // simply never matches.
            if (table.getColumnName(j).equals(colname)) {
                rv = j;
                break;
            }
        }
        return rv;
    }

    /**
     * setTableAutoResize help function
     *
     * @param tableModel TableModel2DArray
     * @param spacing not used
     * @param minColumns not used
     * @param font font used to measure the cell text
     * @param rs resource strings used to look up column names
     */
    public static void setTableAutoResize(TableModel2DArray tableModel, int spacing, int minColumns, Font font, RS rs) {
        // spacing and minColumns are ignored; every column is measured with a spacing of 6.
        JTable table = null;
        int w = 0;
        int sw = 0;

        try {

            // Every JTable registered as a listener on this model is resized, so one model shared
            // by several tables updates them all.
            EventListener[] els = tableModel.getListeners(TableModelListener.class);
            int ii = els.length;
            while (ii-- > 0) {
                EventListener el = els[ii];

                if (el instanceof JTable) {
                    table = (JTable) el;

                    w = 0;
                    int width = table.getWidth();
                    int nc = table.getColumnCount();
                    int i = nc;
                    while (i-- > 0) {

                        w += getColumnPackWidth(table, i, 6, font, rs);

                    }

                    // Inside a scroll pane the visible viewport width is compared, not the table's
                    // own width, which may already exceed it.
                    if (table.getParent() instanceof JViewport) {
                        width = ((JViewport) table.getParent()).getWidth();
                    }

                    // When the packed widths fill or overflow the space, auto-resize is turned off
                    // so columns keep their preferred widths and scroll horizontally. Otherwise
                    // the extra space is spread across all columns.
                    if (w >= width) {
                        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                    } else {

                        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                    }

                }
            }
        } catch (Exception e) {

            logger.log(Level.WARNING, "Err in setTableAutoResize", e);
        }
    }

    /**
     * getColumnPackWidth help function
     *
     * @param table JTable
     * @param columnIndex JTable column
     * @param spacing JTable space
     * @param font font used to measure the cell text
     * @param rs resource strings used to look up column names
     * @return pack width
     */
    public static int getColumnPackWidth(JTable table, int columnIndex, int spacing, Font font, RS rs) {
        // A width of 30 is the fallback when the header cannot be measured. It is also passed as
        // idx, so cell measurement failures fall back to the running width.
        int r = 30;
        TableColumn column;
        column = table.getColumnModel().getColumn(columnIndex);

        try {

            r = getComponentTextWidth(table, column.getHeaderValue().toString(), r, table.getTableHeader().getFont());
            int nr = table.getRowCount();
            // Each row's failure is caught on its own, so one bad cell does not stop the rest of
            // the column being measured.
            while (nr-- > 0) {
                try {
                    Object o = table.getValueAt(nr, columnIndex);
                    if (o != null && table != null) {
                        // Pads short values to PREFER_WIDTH the same way ButtonRenderer draws
                        // them, so button cells are measured at their drawn width.
                        String str = ButtonRenderer.toDisplayString(o.toString());
                        r = Math.max(r, getComponentTextWidth(table, str, r, font));
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            // Spacing is added on both sides, e.g. 60 measured with spacing 6 gives 72.
            r += spacing * 2;

            String colName = table.getColumnName(columnIndex);
            // ASK and BID columns get 12 extra pixels, matching the width of the 12px up/down
            // icons.
            if (colName.equals(rs.t(PanelQuote.ASK)) || colName.equals(rs.t(PanelQuote.BID))) {
                r += 12;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block sets the preferred width even after an exception, using whatever
            // width was reached so far.
            if (column != null) {
                column.setPreferredWidth(r);
            }

        }
        return r;
    }

    /**
     * getComponentTextWidth help function
     *
     * @param comp JComponent
     * @param lbl setText of this component
     * @param idx value returned when the width cannot be measured
     * @return comp width
     */
    public static int getComponentTextWidth(JComponent comp, String lbl, int idx, Font font) {
        try {

            FontMetrics fm = comp.getFontMetrics(font);
            // The left inset is counted three times and 5 more pixels are added, e.g. text 40 wide
            // with inset 1 gives 48.
            int w = fm.stringWidth(lbl) + comp.getInsets().left * 3;

            w += 5;
            return w;
        } catch (Exception e) {
            return idx;
        }
    }

    /**
     * getImageIcon help function
     *
     * @param path class used to load the resource
     * @param resourceLocation resource file path
     * @return Icon
     */
    public static ImageIcon getImageIcon(Class path, String resourceLocation) {
        ImageIcon icon;
        InputStream is;
        byte bData[];
        is = path.getResourceAsStream("/" + resourceLocation);
        if (is == null) {
            logger.warning("Image not found: " + resourceLocation);
            return null;
        } else {
            try {
                // Reads byte by byte up to available(); the byte count is fixed before the loop
                // starts.
                bData = new byte[is.available()];
                for (int i = 0, max = is.available(); i < max; i++) {
                    bData[i] = (byte) is.read();
                }
                Toolkit tk = Toolkit.getDefaultToolkit();
                Image img = tk.createImage(bData);
                icon = new ImageIcon(img);
                return icon;
            } catch (IOException ex) {
                logger.log(Level.WARNING, "Unable to read image: " + resourceLocation, ex);
                ex.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Get ImageIcon for quote up
     *
     * @return Icon
     */
    public ImageIcon getQuoteUpTw16Icon() {
        return quoteUpTw16Icon;
    }

    /**
     * Get ImageIcon for quote down
     *
     * @return Icon
     */
    public ImageIcon getQuoteDownTw16Icon() {
        return quoteDownTw16Icon;
    }

    public ImageIcon getQuoteUp16Icon() {
        return quoteUp16Icon;
    }

    public ImageIcon getQuoteDown16Icon() {
        return quoteDown16Icon;
    }

    public ImageIcon getQuoteDown12Icon() {
        return quoteDown12Icon;
    }

    public ImageIcon getQuoteUp12Icon() {
        return quoteUp12Icon;
    }
}
