/*
 * Shows a panel in a Swing Popup placed against an anchor component, wrapped in a header with a
 * title, a keep-open toggle and a close button. Clicks on registered components reach
 * PopupMouseAdapter on the event thread, which creates and shows the popup, and leaving any of
 * them schedules a hide. A background thread started by the constructor waits out the timeout and
 * hides the popup unless it is docked. About once a second it also rebuilds the popup when the
 * enclosing window changes size. The two threads share volatile flags and the popup field, and
 * show and hide under this object's lock; close() detaches the listeners and ends the thread.
 */
package com.zalrilio.feapp.ui.util;

import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.FastArrayList;
import com.zalrilio.feapp.util.Helper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.border.EtchedBorder;

public class FloatingPopup extends Thread
{
    private Logger logger = Logger.getLogger("FloatingPopup");
    /**
     * Nearest Frame or Dialog above the anchor, or null when none encloses it; its size is watched
     * so the popup can be re-placed.
     */
    private Container window;
    private Container anchor;
    /**
     * Outer panel that is actually shown in the popup; the caller's panel sits in its center below
     * the header.
     */
    private JPanel contentPanel = new JPanel();
    private PopupFactory popupFactory;
    /**
     * Null while hidden. A click creates it only when it is null, and the resize path hides the
     * old one before replacing it, so at most one is on screen.
     */
    private volatile Popup popup;
    private PopupMouseAdapter mouseAdapter;
    /**
     * Components that carry mouseAdapter; kept so close() can detach the listener from each and so
     * no component is registered twice.
     */
    private FastArrayList components;
    // The flags and the popup are shared by the event thread and this thread.
    private volatile boolean hideScheduled = false;
    private volatile boolean closed = false;
    /**
     * Milliseconds the thread waits after a hide is scheduled: 3000 until the first click, then
     * reset to defaultTimeout by each click and set to 0 by the close button.
     */
    private volatile long popupTimeout = 3000;
    private long defaultTimeout = 2000;
    /**
     * Window bounds when the popup was last placed; read only while popup is non-null, and every
     * path that creates a popup sets it first.
     */
    private Rectangle lastBounds;
    private JLabel dockLabel;
    private JLabel closeLabel;
    private JLabel titleLabel;
    private JPanel headerPanel;
    private JPanel buttonPanel;
    private JPanel titlePanel;
    /**
     * While true the timed hide skips the popup, so only the close button can hide it.
     */
    private volatile boolean docked = false;
    /**
     * Set by the close button so an interrupted wait still hides the popup; any click clears it.
     */
    private volatile boolean forceHide = false;
    private RS resources;
    private int refX = 0;   //x relative to anchor bottom left corner to adjust location of popup
    private int refY = 0;   //y relative to anchor bottom left corner to adjust location of popup
    
    public FloatingPopup(Container anchor, JPanel contentPanel, RS resources, String label)
    {
        // Delegates with the dock and close buttons shown in the header.
        this(anchor, contentPanel, resources, label, true);
    }

    /**
     * The header and labels are built only when contentPanel is non-null; otherwise the shown
     * panel stays empty and titleLabel, dockLabel and headerPanel stay null. hasHeaderPanel only
     * decides whether the buttons appear, since they are created and registered either way.
     */
    public FloatingPopup(Container anchor, JPanel contentPanel, RS resources, String label, boolean hasHeaderPanel)
    {
        Container currentAnchor;
        
        mouseAdapter = new PopupMouseAdapter();
        components = new FastArrayList();
        
        currentAnchor = anchor;
        
        this.anchor = anchor;
        //Walk up to the enclosing frame or dialog.
        while (!(currentAnchor instanceof Frame) && !(currentAnchor instanceof Dialog) && (currentAnchor = currentAnchor.getParent()) != null)
        {
        }
        // If no Frame or Dialog encloses the anchor, the loop stops on a null parent and window
        // ends up null.
        this.window = currentAnchor;

        this.resources = resources;
        
        if (contentPanel != null)
        {
            //Set panel border and layout.
            this.contentPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            this.contentPanel.setLayout(new BorderLayout());
            
            //Initialize header panels.
            headerPanel = new JPanel();
            headerPanel.setLayout(new BorderLayout());
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
            
            //Initialize Dock label.
            dockLabel = new JLabel();
            dockLabel.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/FlowPopupDock.png"));
            dockLabel.addMouseListener(new MouseListener()
            {
                public final void mouseClicked(MouseEvent event){lblDock_mouseClicked(event);}
                public final void mouseEntered(MouseEvent event){lblDock_mouseEntered(event);}
                public final void mouseExited(MouseEvent event){lblDock_mouseExited(event);}
                public final void mousePressed(MouseEvent event){}
                public final void mouseReleased(MouseEvent event){}
            });
            dockLabel.setPreferredSize(new Dimension(14, 14));
            dockLabel.setToolTipText(resources.t("Keep Open"));
            buttonPanel.add(dockLabel);
            
            //Initialize Close label.
            closeLabel = new JLabel();
            closeLabel.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/FlowPopupClose.png"));
            closeLabel.setToolTipText(resources.t("Close"));
            closeLabel.setPreferredSize(new Dimension(14, 14));
            closeLabel.addMouseListener(new MouseListener()
            {
                public final void mouseClicked(MouseEvent event){lblClose_mouseClicked(event);}
                public final void mouseEntered(MouseEvent event)
                {
                    closeLabel.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/FlowPopupClose_rollover.png"));
                }
                public final void mouseExited(MouseEvent event)
                {
                    closeLabel.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/FlowPopupClose.png"));
                }
                public final void mousePressed(MouseEvent event){}
                public final void mouseReleased(MouseEvent event){}
            });
            buttonPanel.add(closeLabel);
            
            //Initialize title label.
            titlePanel = new JPanel();
            titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            titleLabel = new JLabel();
            titlePanel.add(Box.createHorizontalStrut(5));
            titlePanel.add(titleLabel);

            //Add header panel to popup.
            headerPanel.add(titlePanel, BorderLayout.WEST);
            if(hasHeaderPanel)
                headerPanel.add(buttonPanel, BorderLayout.EAST);
            this.contentPanel.add(headerPanel, BorderLayout.NORTH);
            
            //Add mouse adapter to button and headers.
            this.addPopupComponent(dockLabel);
            this.addPopupComponent(closeLabel);
            this.addPopupComponent(buttonPanel);
            this.addPopupComponent(headerPanel);
            
            //Add content panel to popup.
            this.contentPanel.add(contentPanel, BorderLayout.CENTER);
        }
        
        //Initialize popup and start thread.
        popupFactory = PopupFactory.getSharedInstance();
        // Started last, after every field run() reads has been set, so polling begins before the
        // caller adds components or sets a title.
        this.start();
    }

    /**
     * The flags are set before the interrupt so the woken thread sees a forced, undocked hide. If
     * the interrupt lands in the one-second pause instead, the next pass sleeps the 0 timeout and
     * hides through the normal path. Docking is cleared, so the dock icon is reset.
     */
    public void lblClose_mouseClicked(MouseEvent e)
    {
        hideScheduled = true;
        this.docked = false;
        this.forceHide = true;
        popupTimeout = 0;
        this.interrupt();
        dockLabel.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/FlowPopupDock.png"));
    }

    /**
     * Sets the rollover icons because the pointer is over the label when it is clicked;
     * lblDock_mouseExited later restores the plain icon for the new state.
     */
    public void lblDock_mouseClicked(MouseEvent e)
    {
        docked = !docked;
        if(docked)
        {
            dockLabel.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/FlowPopupDocked_rollover.png"));
            dockLabel.setToolTipText(resources.t("Auto Hide"));
        }
        else
        {
            dockLabel.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/FlowPopupDock_rollover.png"));
            dockLabel.setToolTipText(resources.t("Keep Open"));
        }
    }

    public void lblDock_mouseEntered(MouseEvent e)
    {
        if(docked)
            dockLabel.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/FlowPopupDocked_rollover.png"));
        else
            dockLabel.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/FlowPopupDock_rollover.png"));
    }

    public void lblDock_mouseExited(MouseEvent e)
    {
        if(docked)
            dockLabel.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/FlowPopupDocked.png"));
        else
            dockLabel.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/FlowPopupDock.png"));
    }

    /**
     * Needs the titleLabel that the constructor creates only for a non-null content panel.
     */
    public void setTitle(String title)
    {
        this.titleLabel.setText(title);
    }
    
    public String getTitle()
    {
        return this.titleLabel.getText();
    }
    
    public void setTitleFont(Font titleFont)
    {
        this.titleLabel.setFont(titleFont);
    }
    
    public void setTitleBackground(Color titleBackgroundColor)
    {
        headerPanel.setBackground(titleBackgroundColor);
        titlePanel.setBackground(titleBackgroundColor);
        buttonPanel.setBackground(titleBackgroundColor);
    }
    
    public void setBackground(Color backgroundColor)
    {
        this.contentPanel.setBackground(backgroundColor);
    }
    
    public void setForeground(Color foregroundColor)
    {
        this.contentPanel.setForeground(foregroundColor);
    }
    
    /**
     * The preferred height set here also moves the popup, because placement subtracts it from the
     * anchor's height.
     */
    public void setPreferredSize(Dimension preferredSize)
    {
        this.contentPanel.setPreferredSize(preferredSize);
    }

    /**
     * Rejects zero and negative delays and returns false for them. An accepted value lasts until
     * the next click resets the delay to defaultTimeout.
     */
    public boolean setPopupTimeout(long timeout)
    {
        if(timeout > 0)
        {
            this.popupTimeout = timeout;
            return true;
        }
        return false;
    }

    /**
     * The contains check keeps a component from getting the adapter twice, which would deliver
     * each mouse event to it twice.
     */
    public void addPopupComponent(JComponent component)
    {
        if(!components.contains(component))
        {
            component.addMouseListener(mouseAdapter);
            components.add(component);
        }
    }

    public void removePopupComponent(JComponent component)
    {
        if(components.contains(component))
        {
            component.removeMouseListener(mouseAdapter);
            components.remove(component);
        }
    }

    /**
     * Each pass handles at most one scheduled hide, then the resize check, then a one-second
     * pause; the loop ends only after close() sets closed.
     */
    public void run()
    {
        while(!closed)
        {
            if(hideScheduled)
            {
                try
                {
                    // The wait runs outside the lock so clicks can proceed meanwhile; a click
                    // during it clears hideScheduled, and the check below then skips the hide.
                    sleep(popupTimeout);
                    // A click shows the popup under the same lock, so a popup it makes is never
                    // dropped here unhidden.
                    synchronized(this)
                    {
                        if(hideScheduled && !docked)
                        {
                            if(popup != null)
                                popup.hide();
                            popup = null;
                            hideScheduled = false;
                        }
                    }

                }
                catch (InterruptedException e)
                {
                    // Reached when the close button interrupts the timeout wait; this hides even a
                    // docked popup, but only while forceHide is set, so an interrupt from close()
                    // alone hides nothing.
                    synchronized(this)
                    {
                        if(hideScheduled && this.forceHide)
                        {
                            if(popup != null)
                                popup.hide();
                            popup = null;
                            hideScheduled = false;
                        }
                    }
                }
            }
            //Re-create the popup when the owning window has been resized.
            if(window != null && popup != null && (window.getBounds().height != lastBounds.height || window.getBounds().width != lastBounds.width))
            {
                // A new Popup is needed because a Popup's position is fixed when the factory makes
                // it; the old one is hidden first so two are never shown.
                popup.hide();
                lastBounds = window.getBounds();
                int y = (int)contentPanel.getPreferredSize().getHeight();
                int origin = anchor.getBounds().height;
                // Worked placement: anchor at screen y 400 with height 30, content height 200 and
                // refY 10 gives y = 400 + (30 - 200) - 10 = 220, so the popup's bottom edge is at
                // 420, 10 pixels above the anchor's bottom; refX shifts it right of the anchor's
                // left edge.
                popup = popupFactory.getPopup(anchor, this.contentPanel, anchor.getLocationOnScreen().x+this.refX, anchor.getLocationOnScreen().y+(origin-y)-this.refY);
                popup.show();
            }
            try
            {
                // An interrupt landing here is swallowed; the loop test then sees closed, or the
                // next pass handles the scheduled hide.
                sleep(1000);
            }
            catch (InterruptedException e)
            {
            }

        }
    }

    /**
     * Takes listeners off from the front of the list until it is empty, empties the outer panel,
     * then sets closed and interrupts so the thread leaves its sleep and exits. An exception part
     * way is logged and the remaining steps are skipped.
     */
    public void close()
    {
        try
        {
            JComponent component = null;
            while(components.size() > 0)
            {
                component = (JComponent) components.remove(0);
                component.removeMouseListener(mouseAdapter);
            }
            contentPanel.removeAll();
            contentPanel = null;
            closed = true;
            this.interrupt();
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Error in close", e);
        }
    }

    /**
     * Offsets are read only when a popup is created, so an open popup moves only after its next
     * rebuild.
     */
    public void setRef(int x, int y)
    {
        this.refX = x;
        this.refY = y;
    }
    
    public void setRefX(int x)
    {
        this.refX = x;
    }
    
    public void setRefY(int y)
    {
        this.refY = y;
    }
    
    public int getRefX()
    {
        return refX;
    }
    
    public int getRefY()
    {
        return refY;
    }
    
    /**
     * Attached to every registered component; its callbacks run on the AWT event thread.
     */
    final class PopupMouseAdapter extends MouseAdapter
    {
        public final void mouseEntered(MouseEvent e)
        {
        }

        public final void mouseClicked(MouseEvent e)
        {
            // The close label has its own listener; returning here keeps its click from cancelling
            // the hide it requests or reopening the popup.
            if(e.getSource() == closeLabel)
                return;
            // Same lock as the hides in run(), so a show here cannot interleave with a hide there.
            synchronized(FloatingPopup.this)
            {
                hideScheduled = false;
                forceHide = false;
                // Each click restores the default delay, replacing a 0 left by the close button or
                // any value from setPopupTimeout.
                popupTimeout = defaultTimeout;
                if(popup == null)
                {
                    int origin = anchor.getBounds().height;
                    int y = (int)contentPanel.getPreferredSize().getHeight();
                    int x = e.getX();
                    lastBounds = window.getBounds();
                    // Same placement formula as the resize path in run().
                    popup = popupFactory.getPopup(anchor, contentPanel, anchor.getLocationOnScreen().x+refX, anchor.getLocationOnScreen().y+(origin-y)-refY);
                    popup.show();
                }
            }
        }

        /**
         * Any exit schedules a hide and mouseEntered does nothing, so moving between registered
         * components leaves the hide pending until a click cancels it.
         */
        public final void mouseExited(MouseEvent e)
        {
            hideScheduled = true;
        }
    }
}
