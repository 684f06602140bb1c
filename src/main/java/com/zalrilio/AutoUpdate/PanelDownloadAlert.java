/*
 * A panel that tells the user a download is needed, shows the link in a text field and opens it in
 * a browser when the button is pressed. A successful browser launch ends the JVM. If no browser
 * can be started, an error dialog asks the user to copy the link by hand.
 */
package com.zalrilio.AutoUpdate;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PanelDownloadAlert extends JPanel{
    private String url;
    private String message;
    private String osName = System.getProperty("os.name");
    private JLabel messageLabel = new JLabel();
    private JTextField urlField = new JTextField();
    private JPanel buttonPanel;
    private JButton downloadButton = new JButton(RS.T("Download"));

    public PanelDownloadAlert(String url, String message) {
        this.url = url;
        this.message = message;
        buildLayout();
    }

    private void buildLayout(){
        messageLabel.setText(message);
        urlField.setText(url);
        // A single column with as many rows as are added; the blank labels act as vertical
        // spacers.
        this.setLayout(new GridLayout(0,1));
        this.add(new JLabel(" "));
        this.add(messageLabel);
        this.add(new JLabel(" "));
        this.add(urlField);
        this.add(new JLabel(" "));
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(downloadButton);
        buttonPanel.add(Box.createHorizontalGlue());
        this.add(buttonPanel);
        this.add(new JLabel(" "));
        downloadButton.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent ev){
                    openUrl(ev);
                }
            }
        );
    }

    /**
     * Tries the Windows URL handler first and, if exec throws, Safari through open. If webUrl
     * rejects the link, both attempts throw and the error dialog appears. exec only starts the
     * process, so the exit below follows a launch, not a page load. The URL is passed as its own
     * array element, so no shell parses it.
     */
    private void openUrl(ActionEvent ev){
        Runtime rt = Runtime.getRuntime();
        try {
            //for Windows - use WindowsProtolHandler/"url.dll"
            rt.exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", webUrl()});
        System.err.println(rt.totalMemory());
        } catch (Exception e) {
            try{
                //for Mac OS - use Safari
                rt.exec(new String[] {"open", "-a", "Safari", webUrl()});
            } catch (Exception e1) {
                e1.printStackTrace();
                JOptionPane.showConfirmDialog(this,
                    RS.T("Cannot find default browser, Please copy the link above and paste in your default browser"),
                    RS.T("error"),
                    JOptionPane.PLAIN_MESSAGE);
                return;
            }
        }
        System.exit(0);
    }

    private String webUrl() throws MalformedURLException {
        String target = url.trim();
        String protocol = new URL(target).getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            throw new MalformedURLException("Unsupported protocol: " + protocol);
        }
        return target;
    }
}
