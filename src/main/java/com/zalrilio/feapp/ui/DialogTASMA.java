/*
 * An empty 400 by 300 dialog with a null layout on its content pane, so components added later
 * need explicit bounds. The no-argument constructor leaves it without an owner, untitled and
 * non-modal.
 */
package com.zalrilio.feapp.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

public class DialogTASMA extends JDialog {
    private Logger logger = Logger.getLogger("DialogTASMA");

    public DialogTASMA() {
        this((java.awt.Frame) null, "", false);
    }

    public DialogTASMA(java.awt.Frame frame, String s, boolean flag) {
        super(frame, s, flag);
        try {
            initComponents();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in constructor", e);
        }
    }

    private void initComponents() throws Exception {
        this.setSize(new Dimension(400, 300));
        getContentPane().setLayout(null);
    }
}
