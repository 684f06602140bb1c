/*
 * Renders table header cells in one of two modes fixed by the constructor used. With colors given,
 * it paints itself as an opaque label with an etched border. Without them, it delegates to the
 * current skin's header renderer, centers its text and adds a thin line plus side padding. If no
 * usable skin renderer exists, it falls back to this class's own default rendering.
 */
package com.zalrilio.feapp.util;

import com.l2fprod.gui.plaf.skin.Skin;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * This class extends DefaultTableCellRenderer to render the table header cells.
 */
public class TableHeaderRenderer extends DefaultTableCellRenderer
{
    /**
     * One-pixel light gray line on the bottom and right edges only; it is the outer part of the
     * skin-mode border.
     */
    Border etchedBorder = BorderFactory.createMatteBorder(0, 0, 1, 1, Color.LIGHT_GRAY);
    /**
     * Five pixels of padding left and right, placed inside the line.
     */
    Border emptyBorder = BorderFactory.createEmptyBorder(0, 5, 0, 5);

    /**
     * 0 selects fixed colors and 1 selects the skin delegate; only the constructors set it.
     */
    private int nType = 0;
    private Color colorBackground;
    private Color colorForeground;
    private TableCellRenderer renderer;

    public TableHeaderRenderer(Color bg, Color fg)
    {
        nType = 0;
        colorBackground = bg;
        colorForeground = fg;
    }

    public TableHeaderRenderer()
    {
        nType = 1;
        try
        {
            Skin skin = SkinLookAndFeel.getSkin();
            renderer = skin.getPersonality().getTableHeaderRenderer();
            ((DefaultTableCellRenderer)renderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        catch (Throwable t) { renderer = null; }
    }

    public void updateUI()
    {
        super.updateUI();
        
        // Re-fetched on each UI update so the delegate follows a skin change. Any failure,
        // including no skin or a renderer that is not a DefaultTableCellRenderer, leaves renderer
        // null.
        try
        {
            Skin skin = SkinLookAndFeel.getSkin();
            renderer = skin.getPersonality().getTableHeaderRenderer();
            ((DefaultTableCellRenderer)renderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        catch (Throwable t) { renderer = null; }
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (nType == 0)
        {
            setText(value != null ? value.toString() : "");

            setOpaque(true);
            setBackground(colorBackground);
            setForeground(colorForeground);

            setBorder(BorderFactory.createEtchedBorder());
        }
        else
        {
            Component comp = null;
            if (renderer != null)
            {
                comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
            else 
            {
                comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
            
            if (comp instanceof JComponent)
            {
                ((JComponent)comp).setBorder(BorderFactory.createCompoundBorder(etchedBorder, emptyBorder));
            }
            
            // A null from the skin delegate falls through to returning this renderer.
            if (comp != null) return comp;
        }
        return this;
    }
}
