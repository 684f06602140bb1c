/*
 * Shows one checkbox for whether the current user receives SMS notifications and saves its state
 * on Confirm. While the panel is being built, jbInit asks controlManager to refresh settings and
 * then picks the effective value. It uses the agent/client setting, falls back to the branch
 * setting when that is -1, and falls back to 0 when both are -1. Confirm sends 1 or 0 through
 * AccountWorker, marking whether the user is an agent, and logs whether the server returned 1.
 * Confirm always closes the dialog afterwards, and so does Close.
 */
package com.zalrilio.feapp.ui.User;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.RequestWorker.AccountWorker;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class PanelSMSEnable extends JPanel
{
    private Logger logger = Logger.getLogger("PanelSMSEnable");

    private ControlManager controlManager;
    private AccountWorker accountWorker;
    private RS resourceBundle;
    private JLabel enableLabel;
    private JCheckBox enableCheckBox;
    private IFXJButton confirmButton;
    private IFXJButton closeButton;

    public PanelSMSEnable(AppletMain applet)
    {
        try
        {
            this.controlManager = applet.getControlManager();
            this.resourceBundle = applet.getResourceBundle();
            jbInit();
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Err in constructor", ex);
        }
    }

    /**
     * The override ignores every border passed in, including one set by a container or look and
     * feel, so this panel never draws a border.
     */
    @Override
    public void setBorder(Border border)
    {
    }

    private void jbInit() throws Exception
    {
    
        accountWorker = new AccountWorker(controlManager);
        try {
            // If the refresh fails, the failure is only logged. The code below then uses whatever
            // values controlManager currently returns.
            controlManager.refreshSetting();
        }
        catch (Exception re0) {
            logger.log(Level.WARNING, "Exception in PanelSMSEnable-jbInit refreshSetting", re0);
        }
    	// Example: an agent/client value of -1 with a branch value of 1 gives 1, so the box starts
    	// checked. If both are -1, the result is 0 and the box starts unchecked.
    	int iSmsEnable = 0;
        if (controlManager.getAgentClientSMSEnable() == -1)
        {
            if (controlManager.getBranchSMSEnable() == -1)
                iSmsEnable = 0;
            else
                iSmsEnable = controlManager.getBranchSMSEnable();
        }
        else
            iSmsEnable = controlManager.getAgentClientSMSEnable();

        JTextField inputTextField = new JTextField("", 20);
        this.enableLabel = new JLabel(resourceBundle.t("Allowed to receive SMS Notification"));
        this.enableCheckBox = new JCheckBox();

        this.confirmButton = new IFXJButton(resourceBundle.t("Confirm"));
        this.closeButton = new IFXJButton(resourceBundle.t("Close"));

        // Only the value 1 checks the box. Any other effective value leaves it unchecked.
        this.enableCheckBox.setSelected(iSmsEnable == 1);

        this.setLayout(new BorderLayout());

        this.setOpaque(true);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel thisPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        thisPanel.add(this.enableLabel);
        thisPanel.add(this.enableCheckBox);
        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel2.add(this.confirmButton);
        panel2.add(this.closeButton);

        this.add(buttonPanel, BorderLayout.NORTH);
        this.add(thisPanel, BorderLayout.CENTER);
        this.add(panel2, BorderLayout.SOUTH);


        this.confirmButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
               confirmSMSEnable(e);
            }
        });
        this.closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
               closeDialog(e);
            }
        });
    }

    private void confirmSMSEnable(ActionEvent e)
    {
        // The result stays -1 if the call throws, so every failure path ends in the error log line
        // below.
        int i = -1;
        if (controlManager.isAgent())
        {
            try
            {
                // The first argument tells setSMSEnable whether the change is made by an agent or
                // by a client user. The second argument is the checkbox state as 1 or 0.
                i = accountWorker.setSMSEnable(true, enableCheckBox.isSelected() ? 1 : 0);
            }
            catch (Exception re)
            {
                logger.log(Level.WARNING, "Exception in PanelSMSEnable-btnConfirmed_actionPerformed", re);
                Helper.popupLostAppServerMessage(this, this.resourceBundle);
            }
        }
        else
        {
            try
            {
                i = accountWorker.setSMSEnable(false, this.enableCheckBox.isSelected() ? 1 : 0);
            }
            catch (FXConnectionException re)
            {
                logger.log(Level.WARNING, "FXConnectionException in PanelSMSEnable-btnConfirm_actionPerformed", re);
                Helper.popupLostAppServerMessage(this, this.resourceBundle);
            }
            catch (Exception re1)
            {
                logger.log(Level.WARNING, "Exception in PanelSMSEnable-btnConfirmed_actionPerformed", re1);
                Helper.popupLostAppServerMessage(this, this.resourceBundle);
            }
        }
        // A return of 1 counts as success. Either way the outcome is only logged and is never
        // shown to the user.
        if (i == 1)
        {
            logger.log(Level.INFO, "Success: Edit bEnableSMS Parameter");
        }
        else
        {
            logger.log(Level.INFO, "Error: Edit bEnableSMS Parameter");
        }
        // The dialog closes whether or not the update succeeded. After a failure, the
        // lost-connection popup may already have been shown.
        Helper.disposeParentDialog(this);
    }

    private void closeDialog(ActionEvent e)
    {
        Helper.disposeParentDialog(this);
    }
}
