/*
 * Shows the translated CFD disclaimer as read-only, word-wrapped text in a scroll pane, with a
 * close button under it. The constructor reads the resource strings from the applet and then
 * builds the layout. Any exception there is logged rather than thrown, so the panel is still
 * created but may be empty or partly built. The button closes the panel's dialog by handing the
 * panel to Helper.disposeParentDialog.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.util.Helper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The CFD risk disclaimer shown from Help > Disclaimer, with a button to close it.
 */
public class PanelCFDDisclaimer extends JPanel
{
    private Logger logger = Logger.getLogger("PanelCFDDisclaimer");

    private RS resources;
    private IFXJButton closeButton = new IFXJButton();
    private BorderLayout borderLayout = new BorderLayout();
    private JTextArea disclaimerText = new JTextArea();
    private JScrollPane scrollPane = new JScrollPane();
    private JPanel buttonPanel = new JPanel();

    public PanelCFDDisclaimer(AppletMain applet)
    {
        try
        {
            // The resources must be set before buildLayout, which reads both the disclaimer text
            // and the button label from them.
            this.resources = applet.getResourceBundle();
            buildLayout();
        }
        catch (Exception err)
        {
            logger.log(Level.WARNING, "Err in constructor", err);
        }
    }

    private void buildLayout() throws Exception
    {
        this.setLayout(borderLayout);

        disclaimerText.setText(resources.t("CFD Disclaimer"));
        disclaimerText.setEditable(false);
        disclaimerText.setLineWrap(true);
        disclaimerText.setWrapStyleWord(true);
        disclaimerText.setBackground(Color.WHITE);
        disclaimerText.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        // Putting the caret back at the start after setText keeps the scroll pane on the first
        // line rather than at the end of the text.
        disclaimerText.setCaretPosition(0);

        scrollPane.getViewport().add(disclaimerText);
        // The scroll pane's preferred size bounds the text area, so a longer disclaimer scrolls
        // inside it.
        scrollPane.setPreferredSize(new Dimension(420, 300));

        closeButton.setText(resources.t("Close"));
        closeButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                // PanelCFDDisclaimer.this is needed here because a plain this would be the
                // anonymous listener, not the panel.
                Helper.disposeParentDialog(PanelCFDDisclaimer.this);
            }
        });

        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPanel.add(closeButton);
        buttonPanel.setBackground(Color.WHITE);

        this.add(scrollPane, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);
        this.setBackground(Color.WHITE);
    }
}
