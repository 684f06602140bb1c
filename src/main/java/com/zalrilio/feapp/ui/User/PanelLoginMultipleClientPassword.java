/*
 * Lets an agent activate one client account by entering that client's service password. The
 * constructor stores the account number and translator, then builds the form, message and button
 * rows. Submit first checks how many clients controlManager already lists as activated and refuses
 * a second one. Otherwise it sends the password to the server through AccountWorker and maps the
 * returned code to localized text. On success it records the client, resets client P/L totals and
 * the info bar, and closes the enclosing dialog. Cancel only closes the dialog.
 */
package com.zalrilio.feapp.ui.User;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.RequestWorker.AccountWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.GridLayout2;
import com.zalrilio.feapp.util.Helper;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Panel asking for the service password of a client account so that the agent can activate it
 *
 */
public class PanelLoginMultipleClientPassword extends JPanel {
    
    private Logger logger = Logger.getLogger("PanelLoginMultipleClientPassword") ;
    
    private ControlManager controlManager ;
    private String accountNo ;
    private RS resourceBundle;
    
    private JPanel formPanel;
    private JLabel accountNoLabel;
    private JLabel accountNoValueLabel;
    private JLabel passwordLabel;
    private JPasswordField passwordField;
    private JPanel messagePanel;
    private JLabel spacerLabel;
    private JPanel buttonPanel;
    private IFXJButton submitButton;
    private IFXJButton cancelButton;
    
    /**
     * Constructor to create the dialog according to passing parameter
     * @param controlManager object
     * @param accountNo AccountNo to be shown
     * @param resourceBundle to translate UI Strings
     */
    public PanelLoginMultipleClientPassword(ControlManager controlManager, String accountNo, RS resourceBundle) {
        
        // Both fields must be set before initComponents runs, because it reads accountNo for the
        // value label and resourceBundle for every caption.
        this.controlManager = controlManager ;
        this.accountNo = accountNo;

        this.resourceBundle = resourceBundle ;
        initComponents();
    }
    
    /**
     * Method to init various UI components.
     */        
    final void initComponents() {
        formPanel = new JPanel();
        accountNoLabel = new JLabel(resourceBundle.t("Account No.") + ":");
        accountNoValueLabel = new JLabel();
        passwordLabel = new JLabel(resourceBundle.t("Service Password") + ":");
        passwordField = new JPasswordField(30);
        passwordField.setEchoChar('*');
        messagePanel = new JPanel();
        spacerLabel = new JLabel();
        buttonPanel = new JPanel();
        submitButton = new IFXJButton(resourceBundle.t("Submit"));
        cancelButton = new IFXJButton(resourceBundle.t("Cancel"));
        
        // The panel stacks its children in the order they are added: the form grid, then the
        // message row, then the button row.
        setLayout(new GridLayout2(0, 1, 2, 2));
        formPanel.setLayout(new GridLayout2(2, 2, 5, 5));

        formPanel.add(accountNoLabel);
        accountNoValueLabel.setText(accountNo);
        formPanel.add(accountNoLabel);
        formPanel.add(accountNoValueLabel);
        formPanel.add(passwordLabel);
        formPanel.add(passwordField);
        add(formPanel);
        // Three spaces keep the message row from being an empty label between the form and the
        // buttons.
        spacerLabel.setText("   ");
        messagePanel.add(spacerLabel);
        add(messagePanel);
        // Axis 0 is BoxLayout.X_AXIS, so the buttons sit side by side. The leading glue takes the
        // spare width and pushes Submit and Cancel to the right, with a 5-pixel gap after each.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, 0));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(submitButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        submitButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                btnSubmit_actionPerformed(e);
            }
        });
        cancelButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                btnCancel_actionPerformed(e);
            }
        });
        add(buttonPanel);
    }
        
    /**
     * Method to check the MCA quota before calling AS server to check the Login Password
     * So after calling AS server, the client Account will activated by the agent.
     */
    public void btnSubmit_actionPerformed(ActionEvent e) {
        AccountWorker accountWorker = new AccountWorker(controlManager);
        // getPassword returns a char array, which is turned into a String here because
        // loginClientByAgent takes the password as a String.
        String loginPW = new String(passwordField.getPassword()) ;
        MessagePopup msgPopup;
        int loginClientResult;
        
        int activatedClientSize = 0;
        activatedClientSize = controlManager.getActivatedClientList().size() ;
        // At most one client may be activated. With 0 active, 0 + 1 = 1 passes. With 1 active, 1 +
        // 1 = 2 exceeds the limit, so the popup reports a limit of 1 and no server call is made.
        if ((activatedClientSize + 1) > 1)
        {
            msgPopup = new MessagePopup(this, resourceBundle.t("Client Accounts"), resourceBundle.t("Err_CS_Activate_Client_Limit_Exceed", String.valueOf(1)), -1, resourceBundle);
            msgPopup.show();
            return;
        }

        try {
            // Sends the session ID, account number, branch code and entered password. The integer
            // result code is then turned into localized text by StatusMessageConst.
            loginClientResult = accountWorker.loginClientByAgent(controlManager.getSessionID(), accountNo, controlManager.getBranchCode(), loginPW) ;
            String result = StatusMessageConst.getLoginClientByAgentDesc(resourceBundle, loginClientResult);
            // Success is detected by comparing localized strings. The description for the success
            // code must therefore translate to exactly the same text as the Activated key, or a
            // real activation is reported through the error popup instead.
            if (result.equals(resourceBundle.t("Activated"))) {
                // The client is recorded only after the server accepts it, and this list is what
                // the quota check above counts on the next submit. Floating P/L totals and the
                // info bar are then reset, and the dialog closes.
                controlManager.addActivatedClient(accountNo);
                controlManager.getPLManager().resetClientTotalFloatingPLMap(null) ;
                controlManager.getApplet().getInfobar().resetClient(accountNo);
                Helper.disposeParentDialog(this) ;
            }
            else {
                msgPopup = new MessagePopup(getParent(), resourceBundle.t("Login"), StatusMessageConst.getLoginClientByAgentDesc(resourceBundle, loginClientResult), -1, resourceBundle);
                msgPopup.show();
            }
        } catch (FXConnectionException e1) {
            // A lost connection shows the standard popup. Any other exception is only logged,
            // which leaves the dialog open with no message to the user.
            Helper.popupLostAppServerMessage(this, resourceBundle);
            logger.log(Level.WARNING, "FXConnectionException in btnSubmit_actionPerformed - accountWorker.loginClientByAgent", e1);
        } catch (Exception e2) {
            logger.log(Level.WARNING, "Exception in btnSubmit_actionPerformed - accountWorker.loginClientByAgent", e2);
        }
    }
        
    /**
     * Cancel the dialog
     */
    public void btnCancel_actionPerformed(ActionEvent e) {
        // Closes the dialog without contacting the server or changing any activated-client state.
        Helper.disposeParentDialog(this) ;
    }
            
}
