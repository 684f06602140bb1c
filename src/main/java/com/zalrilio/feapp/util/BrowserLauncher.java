package com.zalrilio.feapp.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a web page in the user's default browser.
 */
public class BrowserLauncher {

    private BrowserLauncher() {
    }

    /**
     * Opens url in the default browser; IOException when there is no browser to hand it to or
     * url is not a valid address.
     */
    public static void openURL(String url) throws IOException {
        // Headless or unsupported platforms report an IOException here, instead of failing inside
        // browse.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            throw new IOException("No browser available to open " + url);
        }
        try {
            // Trimmed so spaces around the address don't make it invalid; spaces inside it still
            // do.
            Desktop.getDesktop().browse(new URI(url.trim()));
        } catch (URISyntaxException e) {
            throw new IOException("Invalid URL " + url, e);
        }
    }
}
