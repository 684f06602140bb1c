/*
 * Extends a Swing menu so that it holds at most maxItems entries and sends later items into a
 * nested overflow menu of the same class, which overflows the same way and so forms a chain.
 * Popups are shown or hidden only when their visibility actually changes, and an overflow
 * submenu's popup is placed so that it opens upward from its item.
 */
package com.zalrilio.feapp.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class JLongMenu extends JMenu
{
    /**
     * Once this exists, every later add goes down the chain; only removeAll drops it.
     */
    JLongMenu overflowMenu = null;

    String moreText = "More...";
    int maxItems = 25;

    public JLongMenu()
    {
        super();
    }

    public JLongMenu(String text, int maxItems)
    {
        super(text);
        // The menu's own label also becomes moreText, so each overflow menu in the chain carries
        // the same label.
        moreText = text;
        this.maxItems = maxItems;
    }

    public void setMoreText(String string)
    {
        moreText = string;
    }

    public void setMaxItems(int i)
    {
        maxItems = i;
    }

    public void setPopupMenuVisible(boolean b)
    {
        // A disabled menu ignores both show and hide requests.
        if (!isEnabled())
            return;

        if (b != isPopupMenuVisible())
        {
            if (b && isShowing())
            {
                Point p = getPopupMenuOrigin();
                getPopupMenu().show(this, p.x, p.y);
            }
            else
            {
                getPopupMenu().setVisible(false);
            }
        }
    }

    protected Point getPopupMenuOrigin()
    {
        JPopupMenu menu = getPopupMenu();
        Dimension size = getSize();
        Dimension mSize = menu.getSize();

        // Before the first showing the popup's size is still zero.
        if (mSize.width == 0) // if the menu has never been shown
            mSize = menu.getPreferredSize(); // then we use preferred size

        Point origin = super.getPopupMenuOrigin();
        int x = origin.x;
        int y = origin.y;

        Container c = getParent();
        if (c instanceof JPopupMenu)
        {
            JPopupMenu pMenu = (JPopupMenu) c;
            Component invoker = pMenu.getInvoker();
            if (invoker instanceof JLongMenu)
            {
                // Bottom-aligns the popup with this item: an item 20 high with a popup 300 high
                // gives y = -280.
                y = size.height - mSize.height;
            }
        }
        return new Point(x, y);
    }

    public JMenuItem add(JMenuItem mi)
    {
        if (overflowMenu != null)
            return overflowMenu.add(mi);
        else if (this.getItemCount() < maxItems)
            return super.add(mi);
        else
        {
            overflowMenu = new JLongMenu(moreText, maxItems);
            super.add(overflowMenu);
            return overflowMenu.add(mi);
        }
    }

    public void removeAll()
    {
        if (overflowMenu != null)
        {
            overflowMenu.removeAll();
            overflowMenu = null;
        }
        super.removeAll();
    }
}
