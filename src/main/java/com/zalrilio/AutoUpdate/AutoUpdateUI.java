/*
 * Builds and shows the updater's status window: an optional icon, a message line, a progress bar
 * with percentage text and a version line, stacked top to bottom. The constructor selects the RS
 * language before building, since the label texts come from RS.T. Callers then drive the window
 * through setMsg, resetProgressBar and refreshProgressBar, and open dialogs owned by the same
 * frame with popMessage or popConfirmMessage. Closing the window ends the JVM. Static helpers
 * create, center and close dialogs for other panels.
 */
package com.zalrilio.AutoUpdate;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class AutoUpdateUI {
    private Frame mainFrame;
    private String version;
    private String imageName;
    private String languageCode;
    private JPanel mainPanel = new JPanel();
    private JPanel iconPanel = new JPanel();
    private JLabel iconLabel = new JLabel();
    private JPanel progressPanel = new JPanel();
    private JLabel messageLabel = new JLabel("", JLabel.LEFT);
    private JPanel versionPanel = new JPanel();
    private JLabel versionLabel = new JLabel("", JLabel.RIGHT);
    private JProgressBar progressBar = new JProgressBar();
    private JLabel percentLabel = new JLabel(" ", JLabel.RIGHT);

    /**
     * RS.set must run before jbInit, which reads translated texts. The frame is already visible
     * when the constructor returns.
     */
    public AutoUpdateUI(String title, String version, String languageCode, String imageName) {
        this.version = version;
        this.imageName = imageName;
        this.languageCode = languageCode;
        RS.set(this.languageCode);
        // Window events reach processWindowEvent only after enableEvents. The setTitle call below
        // is what turns them on, so WINDOW_CLOSING then exits.
        mainFrame = new Frame() {
            protected final void processWindowEvent(WindowEvent e) {
                super.processWindowEvent(e);
                if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                    System.exit(0);
                }
            }

            public final synchronized void setTitle(String title) {
                super.setTitle(title);
                enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            }
        };
        WindowAdapter checkMainBlotterClose = new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        };
        mainFrame.addWindowListener(checkMainBlotterClose);
        mainFrame.setTitle(title);
        jbInit();
    }

    public void jbInit() {
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        // The icon is looked up from the class path root first. If that throws, the lookup is
        // retried with the working directory's absolute path in front. A missing resource makes
        // getImageIcon return null rather than throw, which leaves the label without an icon.
        if (imageName != null) {
            try {
                iconLabel.setIcon(getImageIcon(getClass(), imageName));
                iconPanel.add(iconLabel);
            } catch (Exception Ex) {
                try {
                    String tempUrl = new File("").getAbsolutePath();
                    iconLabel.setIcon(getImageIcon(getClass(), tempUrl + AutoUpdate.separator + imageName));
                    iconPanel.add(iconLabel);
                } catch (Exception Ex1) {
                    Ex1.printStackTrace();
                }
            }
        }
        mainPanel.add(iconPanel);

        messageLabel.setPreferredSize(new Dimension(280, messageLabel.getHeight()));
        messageLabel.setText(RS.T("Update") + ":");

        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.X_AXIS));
        messagePanel.add(Box.createHorizontalStrut(5));
        messagePanel.add(messageLabel);
        messagePanel.add(Box.createHorizontalGlue());

        progressBar.setPreferredSize(new Dimension(230, 25));
        percentLabel.setPreferredSize(new Dimension(40, percentLabel.getHeight()));

        JPanel progressBarPanel = new JPanel();
        progressBarPanel.setLayout(new BoxLayout(progressBarPanel, BoxLayout.X_AXIS));
        progressBarPanel.add(Box.createHorizontalStrut(5));
        progressBarPanel.add(progressBar);
        progressBarPanel.add(Box.createHorizontalStrut(3));
        progressBarPanel.add(percentLabel);
        progressBarPanel.add(Box.createHorizontalGlue());

        progressPanel.setLayout(new BorderLayout());
        progressPanel.add(messagePanel, BorderLayout.CENTER);
        progressPanel.add(progressBarPanel, BorderLayout.SOUTH);
        mainPanel.add(progressPanel);

        versionPanel.setLayout(new BoxLayout(versionPanel, BoxLayout.X_AXIS));
        versionLabel.setText(RS.T("Version") + ":" + version);
        versionPanel.add(Box.createHorizontalGlue());
        versionPanel.add(versionLabel);

        mainPanel.add(versionPanel);
        mainFrame.add(mainPanel);

        // Width follows the icon, and height adds 100 pixels for the rows below it. When no icon
        // loads, getImageIcon returns null, the dereference throws, and the frame falls back to
        // 250 by 120.
        try {
            mainFrame.setSize(getImageIcon(getClass(), imageName).getIconWidth(),
                              getImageIcon(getClass(), imageName).getIconHeight() + 100);
        } catch (Exception Ex) {
            mainFrame.setSize(250, 120);
            Ex.printStackTrace();
        }

        // Centers the frame on screen and raises it 15 pixels. For example, a 250 by 120 frame on
        // a 1920 by 1080 screen lands at 835, 465.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        mainFrame.setLocation((screenSize.width - mainFrame.getSize().width) / 2,
                             ((screenSize.height - mainFrame.getSize().height) / 2) - 15);
        mainFrame.setVisible(true);
    }

    /**
     * Returns the resource as an icon, or null when it is absent or reading fails. The leading
     * slash makes the lookup start at the class path root, not the class's package. The buffer is
     * sized from available() and filled one read() at a time before Toolkit decodes the bytes.
     */
    public ImageIcon getImageIcon(Class c, String resourceName) {
        try {
            InputStream is = c.getResourceAsStream("/" + resourceName);
            if (is == null) {
                System.err.println("Image not found: " + resourceName);
                return null;
            }
            byte[] b = new byte[is.available()];
            int len = is.available();
            for (int i = 0; i < len; i++) {
                byte tmp = (byte)is.read();
                b[i] = tmp;
            }
            Image image = Toolkit.getDefaultToolkit().createImage(b);
            return new ImageIcon(image);
        }catch (IOException e) {
            System.err.println("Unable to read image: " + resourceName);
            e.printStackTrace();
        }
        return null;
    }

    public void popMessage(String title, String message) {
        Object[] buttons = { RS.T("OK") };
        JOptionPane.showOptionDialog(
                   mainFrame,
                   message,
                   title,
                   JOptionPane.DEFAULT_OPTION,
                   JOptionPane.INFORMATION_MESSAGE,
                   null,
                   buttons,
                   buttons[0]);
    }

    /**
     * Returns true only when the first button, Yes, is chosen. Choosing No, or closing the dialog
     * (which yields -1), gives false.
     */
    public boolean popConfirmMessage(String title, String message) {
        Object[] buttons = { RS.T("Yes"), RS.T("No") };
        int n = JOptionPane.showOptionDialog(
                    mainFrame,
                    message,
                    title,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    buttons,
                    buttons[0]);
        if (n == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the range that refreshProgressBar measures against and shows 0%.
     */
    public void resetProgressBar(int beginNumber, int endNumber) {
        progressBar.setValue(0);
        progressBar.setMaximum(endNumber);
        progressBar.setMinimum(beginNumber);
        percentLabel.setText("0%");
    }

    /**
     * Values above the maximum are ignored. The percentage uses integer division before
     * conversion, so 45 of 200 shows 22%, not 22.5%. A maximum of zero makes the division throw.
     */
    public void refreshProgressBar(int currentValue) {
        if (currentValue <= progressBar.getMaximum()) {
            progressBar.setValue(currentValue);
            BigDecimal value = new BigDecimal((double) (currentValue * 100 / progressBar.getMaximum()));
            value.setScale(1, BigDecimal.ROUND_HALF_UP);
            percentLabel.setText(value.toString() + "%");
        }
    }

    public void setMsg(String message) {
        messageLabel.setText(message);
    }

    /**
     * Closes the frame without exiting the JVM, unlike the window's close button.
     */
    public void dispose() {
        mainFrame.dispose();
    }
    
    public Frame getMainFrame() {
       return mainFrame;
    }

    /**
     * Wraps the panel in a new dialog owned by mainWindow. It packs the dialog so its size is
     * known before centering over the owner. The caller still has to make it visible.
     */
    public static JDialog createDialog(String diaTitle, JPanel dialog, Frame mainWindow, boolean isModal) {
        JDialog workDialog = new JDialog(mainWindow, diaTitle, isModal);
        workDialog.getContentPane().add(dialog);
        workDialog.pack();
        setComponentToCenter(workDialog, mainWindow);
        return workDialog;
    }

    /**
     * Walks up the parent chain, disposes the first JDialog it meets and returns it. Returns null
     * when the chain ends without one, e.g. for a panel placed directly in a Frame.
     */
    public static JDialog disposeParentDialog(Component childComponet) {
        Container comp = childComponet.getParent();
        if (comp == null) {
            return null;
        } else {
            if (comp instanceof JDialog) {
                ((JDialog)comp).dispose();
                return (JDialog)comp;
            } else {
                return disposeParentDialog(comp);
            }
        }
    }

    /**
     * Does nothing if either component is null. A component taller or wider than the screen is
     * first shrunk to the screen size minus 40 pixels and then centered over the parent. If that
     * puts its corner within 40 pixels of the right or bottom screen edge, or past it, it is
     * centered on the screen instead.
     */
    public static void setComponentToCenter(Component openComp, Component parentComp) {
        if (parentComp == null || openComp == null) {
            return;
        }
        int max_height = 0;
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int height = (int) screenSize.getHeight();
        int width = (int) screenSize.getWidth();
        if (openComp.getHeight() > height - max_height) {
            openComp.setSize(openComp.getWidth(), height - 40);
        }
        if (openComp.getWidth() > width) {
            openComp.setSize(width - 40, openComp.getHeight());
        }

        // For example, a 300 by 200 dialog over a 500 by 400 frame at 100, 100 goes to 200, 200.
        openComp.setLocation(
            parentComp.getX() + (parentComp.getWidth() - openComp.getSize().width) / 2,
            parentComp.getY() + (parentComp.getHeight() - openComp.getSize().height) / 2);
        if (openComp.getLocation().getX() > width - 40 ||
            openComp.getLocation().getY() > height - 40) {
            openComp.setLocation((width - openComp.getSize().width) / 2,
                                (height - openComp.getSize().height) / 2 - max_height);
        }
    }
}
