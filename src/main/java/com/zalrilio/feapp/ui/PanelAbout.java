package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.util.BareBonesBrowserLaunch;
import com.zalrilio.feapp.util.Helper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelAbout extends JPanel
{
    private Logger logger = Logger.getLogger("PanelAbout");

    private RS resources;
    private IFXJButton closeButton = new IFXJButton();
    private BorderLayout borderLayout = new BorderLayout();
    private JLabel imageLabel = new JLabel();

    private JPanel centerPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JLabel versionLabel = new JLabel();
    private JLabel copyrightLabel = new JLabel();

    private AppletMain applet;

    public PanelAbout(AppletMain applet)
    {
        try
        {
            // Both fields must be set before buildLayout, which reads them.
            this.applet = applet;
            this.resources = applet.getResourceBundle();
            buildLayout();
        }
        catch (Exception err)
        {
            // The exception is only logged and not rethrown.
            logger.log(Level.WARNING, "Err in constructor", err);
        }
    }

    private void buildLayout() throws Exception
    {
        this.setLayout(borderLayout);

        closeButton.setText(resources.t("Close"));

        imageLabel.setIcon(Helper.getImageIcon(getClass(), applet.getFunctionCtrl().getString("aboutImage")));

        // The final local is captured by the click listener below, whose own length check makes
        // clicks do nothing when no URL is set.
        final String websiteUrl = applet.getFunctionCtrl().getString("companyWebsite");

        if (websiteUrl.length() > 0)
        {
            imageLabel.setCursor(new Cursor(Cursor.HAND_CURSOR)); // Since we have  web site URL, we should show the hand cursor to 
            // indicate user that they can click on the company logo to view the web site
        }

        // The listener is always attached, and only mouseClicked acts.
        imageLabel.addMouseListener(new MouseListener()
        {
            public final void mouseClicked(MouseEvent event)
            {
                if (websiteUrl.length() > 0)
                {
                    BareBonesBrowserLaunch.openURL(websiteUrl);
                }
            }

            public final void mouseEntered(MouseEvent event)
            {
            }

            public final void mouseExited(MouseEvent event)
            {
            }

            public final void mousePressed(MouseEvent event)
            {
            }

            public final void mouseReleased(MouseEvent event)
            {
            }
        });

        closeButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                // Routes through the static helper to closeDialog.
                handleCloseClick(PanelAbout.this, event);
            }
        });

        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPanel.add(closeButton);

        BoxLayout boxLayout = new BoxLayout(centerPanel, BoxLayout.Y_AXIS);
        centerPanel.setLayout(boxLayout);

        // An empty version leaves the label blank rather than showing a bare "Version " prefix.
        if (applet.getFunctionCtrl().getString("version").length() == 0)
        {
            versionLabel.setText("");
        }
        else
        {
            versionLabel.setText("Version " + applet.getFunctionCtrl().getString("version"));
        }

        // Style 1 is Font.BOLD.
        versionLabel.setFont(new java.awt.Font("Tahoma", 1, 18));

        if (applet.getFunctionCtrl().getString("copyrightMessage", "").equals(""))
        {
            copyrightLabel.setText(applet.getFunctionCtrl().getString("copyright").concat(" ").concat(applet.companyTitle));
        }
        else
        {
            copyrightLabel.setText(applet.getFunctionCtrl().getString("copyrightMessage"));
        }

        this.add(buttonPanel, BorderLayout.SOUTH);
        this.add(imageLabel, BorderLayout.NORTH);

        centerPanel.add(versionLabel, null);
        centerPanel.add(copyrightLabel, null);

        centerPanel.setBorder(BorderFactory.createEmptyBorder(3, 10, 3, 10));

        this.add(centerPanel, BorderLayout.CENTER);
        this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // The same white is set on the panel and both inner panels so the layout shows one
        // background.
        applyBackground(Color.WHITE);
    }

    private void applyBackground(Color color)
    {
        this.setBackground(color);
        centerPanel.setBackground(color);
        buttonPanel.setBackground(color);
    }

    private void closeDialog(ActionEvent e)
    {
        // Closing means disposing the dialog that Helper.findParentDialog locates for this panel.
        Helper.findParentDialog(this).dispose();
    }

    static final void handleCloseClick(PanelAbout panelAbout, ActionEvent event)
    {
        panelAbout.closeDialog(event);
    }
}
