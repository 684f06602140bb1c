/*
 * Renders the account summary table's cells with one reused label. Rows alternate background and
 * foreground colours by parity. A BigDecimal value shows in red when negative, and is rounded
 * half-up to the configured scale and formatted with the pattern through Helper.format. Any other
 * value shows its toString. The row the summary panel reports as its balance row is drawn bold.
 */
package com.zalrilio.feapp.ui.Account;

import com.zalrilio.feapp.util.Helper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class AccountSummaryCellRenderer extends DefaultTableCellRenderer {
  /**
   * Used only through compareTo, so its scale has no effect: -0.01 is below it and turns red,
   * while 0.00 is not.
   */
  private final static BigDecimal zero = new BigDecimal(0.0);

  private Logger logger = Logger.getLogger("AccountSummaryCellRenderer");

  private Border cellBorder = new EmptyBorder(1, 1, 1, 1);
  private PanelAccountSummary summaryPanel;

  private Color evenBackground;
  private Color oddBackground;
  private Color evenForeground;
  private Color oddForeground;
  private String formatPattern;
  private int scale;
  private Font baseFont;

  public AccountSummaryCellRenderer(Color evenBackground, Color oddBackground,
      Color evenForeground, Color oddForeground, PanelAccountSummary summaryPanel,
      String formatPattern, int scale, Font f) {
    super();
    this.evenBackground = evenBackground;
    this.oddBackground = oddBackground;
    this.evenForeground = evenForeground;
    this.oddForeground = oddForeground;
    this.summaryPanel = summaryPanel;
    this.formatPattern = formatPattern;
    this.scale = scale;
    this.baseFont = f;

    // The label must be opaque, or the row backgrounds set below would not be painted.
    setOpaque(true);
    setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    // Column 1 keeps whichever font was stored last: the constructor's font, or the table font
    // taken while rendering another column.
    if (column != 1)
      this.baseFont = table.getFont();

    // Rows count from 0, so rows 0, 2 and 4 use the even colours.
    if (row % 2 == 0)
      setBackground(this.evenBackground);
    else
      setBackground(this.oddBackground);

    if (value instanceof BigDecimal) {
      try {
        BigDecimal bi = ((BigDecimal) value);
        // Red replaces the row's foreground only for negative values.
        if (bi != null && bi.compareTo(zero) < 0)
          setForeground(Color.RED);
        else if (row % 2 == 0)
          setForeground(this.evenForeground);
        else
          setForeground(this.oddForeground);

        if (hasFocus) {
          setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
          // The focus colours override the red or row colours only on editable cells.
          if (table.isCellEditable(row, column)) {
            setForeground(UIManager.getColor("Table.focusCellForeground"));
            setBackground(UIManager.getColor("Table.focusCellBackground"));
          }
        } else
          setBorder(this.cellBorder);

        // With scale 2, 1.005 becomes 1.01 and -1.005 becomes -1.01, because half-up rounds ties
        // away from zero.
        bi = bi.setScale(this.scale, BigDecimal.ROUND_HALF_UP);
        String s = Helper.format(this.formatPattern, bi);
        setText(s);
      } catch (Exception e) {
        // The value is a BigDecimal in this branch, so it is non-null and its raw string is shown
        // when rounding or formatting throws.
        if (value != null)
          setText(value.toString());
        else
          logger.log(Level.WARNING, "Error in getTableCellRendererComponent", e);
      }
    } else {
      if (row % 2 == 0)
        setForeground(this.evenForeground);
      else
        setForeground(this.oddForeground);

      // A null value is shown as empty text, because this one component is
      // reused for every cell.
      setText(value != null ? value.toString() : "");
    }

    setBorder(BorderFactory.createEmptyBorder());

    // The bold font uses the base font's family at a fixed size of 14, whatever the base size is.
    if (summaryPanel.getBalanceRowIndex() == row)
      setFont(new Font(baseFont.getName(), Font.BOLD, 14));
    else
      setFont(baseFont);

    return this;
  }
}
