/*
 * Panel that tells the user their Java version is incompatible and offers two buttons. One asks
 * the applet context to open a download URL in a new browser window; the other closes the
 * enclosing dialog through Helper. The message and button texts are fixed strings.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.util.Helper;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelJavaDownload extends JPanel {
    private Logger logger = Logger.getLogger("PanelJavaDownload");

    private String downloadUrl;
    private JApplet applet;
    private JLabel messageLabel = new JLabel("In-Compatible Java version, please download here:    ", JLabel.LEFT);
    private IFXJButton downloadButton = new IFXJButton("Downlaod Java JRE");
    private IFXJButton okButton = new IFXJButton("OK");
    
    public PanelJavaDownload(String downloadUrl, JApplet applet) {
        super();
        this.downloadUrl = downloadUrl;
        this.applet = applet;

        // All components and listeners are set up here, so the panel is complete once constructed.
        buildUi();
    }

    private void buildUi() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createRigidArea(new Dimension(50, 30)));
        add(messageLabel);
        add(downloadButton);
        add(Box.createRigidArea(new Dimension(50, 30)));
        add(okButton);

        downloadButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                openDownloadPage(e);
            }
        });

        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                disposeDialog(e);
            }
        });
    }

    private void openDownloadPage(ActionEvent e) {
        try {
            // The URL is parsed only on click, with target "_blank". A malformed URL is only
            // logged, and nothing is shown to the user.
            applet.getAppletContext().showDocument(new URL(downloadUrl), "_blank");
        }
        catch (MalformedURLException ex) {
            logger.log(Level.WARNING, "Err in btnDownload_actionPerformed", ex);
        }
        
    }

    private void disposeDialog(ActionEvent e) {
        // Passes this panel to Helper.disposeParentDialog. The event argument is not used.
        Helper.disposeParentDialog(PanelJavaDownload.this);
    }
    
}
