package com.zalrilio.feapp.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Opens a web page in the default browser and tells the user when that is not possible.
 */
public class BareBonesBrowserLaunch {

    private static Logger logger = Logger.getLogger("BareBonesBrowserLaunch");

    private static final String errMsg = "Error attempting to launch web browser";

    private BareBonesBrowserLaunch() {
    }

    /**
     * Opens url in the default browser; a failure is shown in a message box instead of thrown.
     */
    public static void openURL(String url) {
        try {
            BrowserLauncher.openURL(url);
        } catch (Exception e) {
            logger.log(Level.WARNING, errMsg + ": " + url, e);
            JOptionPane.showMessageDialog(null, errMsg + ":\n" + e.getLocalizedMessage());
        }
    }
}
