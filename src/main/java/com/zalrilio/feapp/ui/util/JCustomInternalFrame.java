/*
 * Adjusts the UI delegate right after the superclass constructor installs it, reaching the title
 * bar through BasicInternalFrameUI.
 */
package com.zalrilio.feapp.ui.util;

import java.awt.Dimension;

import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Internal frame with a compact title bar and no frame icon.
 */
public class JCustomInternalFrame extends JInternalFrame{

	public JCustomInternalFrame(String title, boolean resizable,
		    boolean closable, boolean maximizable, boolean iconifiable){
			super(title, resizable, closable, maximizable, iconifiable );
			// Fails with ClassCastException if the look and feel's internal-frame UI is not a
			// BasicInternalFrameUI.
			BasicInternalFrameUI ui = (BasicInternalFrameUI)this.getUI();
			ui.getNorthPane().setPreferredSize(new Dimension(this.getWidth(), 20));
			this.setFrameIcon(null);
		    }

}
