package com.zalrilio.feapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Mouse listener that pops up a "Hide" menu
 */

final class AppletMain$6 extends MouseAdapter {
	
	/**
	 * The applet whose toolbar this listener hides.
	 */
	final AppletMain outerMain;
	
    AppletMain$6(AppletMain appletmain) {
        super();
        outerMain = appletmain;
    }
    
    /**
     * Handle event of right-click of mouse button, popup "hide" menu
     */
    public final void mouseClicked(MouseEvent mouseevent) {
        // Button 3 is the right mouse button under MouseEvent numbering.
        if(3 == mouseevent.getButton()) {
            JPopupMenu hidePopup = new JPopupMenu();
            // A new popup is built on every right-click, with the label translated through the
            // applet's resource bundle.
            JMenuItem hideMenuItem = new JMenuItem(AppletMain.getResourceBundleOf(outerMain).t("Hide"));
            hidePopup.add(hideMenuItem);
            hideMenuItem.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent actionevent) {
                	// Hide the tool bar
                    AppletMain.getToolbarOf(outerMain).setVisible(false);
                }
            });
            // The popup is placed at the click point, in the toolbar panel's coordinates.
            hidePopup.show(AppletMain.getToolbarPanelOf(outerMain), mouseevent.getX(), mouseevent.getY());
        }
    }
}
