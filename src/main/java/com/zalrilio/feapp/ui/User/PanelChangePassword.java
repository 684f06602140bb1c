/*
 * Builds a Swing panel that changes either the login password or the numeric service password of
 * one login ID, as selected by serviceMode, and sends the change through AccountWorker. The
 * constructor reads length limits from the security and branch settings before initComponents
 * builds a message row, three label/field pairs and the buttons. The daysToExpire code decides
 * which message and which buttons appear. The Submit button and Enter in any shown field both
 * reach submit, which runs validatePasswords, calls the server, shows the result in a popup and
 * closes the enclosing dialog on status 1. The submitting flag is shared state that stops a second
 * request while one is in progress.
 */
package com.zalrilio.feapp.ui.User;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.RequestWorker.AccountWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.TextDocument;
import com.zalrilio.feapp.util.GridLayout2;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UtilWorker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

public class PanelChangePassword extends JPanel {
    /**
     * Delegates to the full constructor with a rowCount of -1.
     */
    public PanelChangePassword(ControlManager controlManager, String loginID, boolean isAdminCode,
                               int daysToExpire, boolean serviceMode, RS strings) {
        this(controlManager, loginID, isAdminCode, daysToExpire, serviceMode, strings, -1);
    }

    /**
     * Every field that initComponents reads (daysToExpire, serviceMode, strings and the service
     * length limits) is set before the call at the end. Calling initComponents earlier would build
     * the fields with the 6-character service default and a null strings.
     */
    public PanelChangePassword(ControlManager controlManager, String loginID, boolean isAdminCode,
                               int daysToExpire, boolean serviceMode, RS strings, int rowCount) {
        this.controlManager = controlManager;
        this.loginID = loginID;
        this.isAdminCode = isAdminCode;
        this.daysToExpire = daysToExpire;
        minPasswordLength = controlManager.getSecuritySetting().getPasswordMinLength();
        this.serviceMode = serviceMode;
        this.strings = strings;
        // Both limits are optional branch parameters. When a key is missing or its text is empty,
        // the field keeps its initializer (6 for the maximum, 4 for the minimum). A non-numeric
        // value makes Integer.parseInt throw NumberFormatException out of the constructor.
        Object maxServicePassword = controlManager.getBranchSetting().getBranchParameters().get("nClientServicePasswordMaxLength");
        Object minServicePassword = controlManager.getBranchSetting().getBranchParameters().get("nClientServicePasswordMinLength");

        if (maxServicePassword != null && !maxServicePassword.toString().isEmpty())
            maxServicePasswordLength = Integer.parseInt(maxServicePassword.toString());
        if (minServicePassword != null && !minServicePassword.toString().isEmpty())
            minServicePasswordLength = Integer.parseInt(minServicePassword.toString());

        initComponents();
    }

    final void initComponents() {
        messagePanel = new JPanel();
        messageLabel = new JLabel("   ");

        passwordPanel = new JPanel();

        // Fields are 25 asterisk widths of the panel font wide and 19 pixels high, so their width
        // follows the current font rather than a fixed pixel count.
        final int TEXT_WIDTH = 25;
        final int TEXT_HEIGHT = 19;
        int PASSWORD_MAX_WIDTH = getFontMetrics(getFont()).stringWidth("*") * TEXT_WIDTH;
        currentPasswordLabel = new JLabel(strings.t("Current Password") + ":", SwingConstants.RIGHT);
        // Both sets of three fields are built in either mode, but only one set is added below.
        // submit still reads the hidden set, which stays empty.
        currentPasswordField = new JPasswordField(new TextDocument(20), null, 0);
        currentPasswordField.setPreferredSize(new Dimension(PASSWORD_MAX_WIDTH, TEXT_HEIGHT));
        currentPasswordField.setEchoChar('*');

        newPasswordLabel = new JLabel(strings.t("New Password") + ":", SwingConstants.RIGHT);
        newPasswordField = new JPasswordField(new TextDocument(20), null, 0);
        newPasswordField.setPreferredSize(new Dimension(PASSWORD_MAX_WIDTH, TEXT_HEIGHT));
        newPasswordField.setEchoChar('*');

        reenterPasswordLabel = new JLabel(strings.t("Re-Enter New Password") + ":", SwingConstants.RIGHT);
        reenterPasswordField = new JPasswordField(new TextDocument(20), null, 0);
        reenterPasswordField.setPreferredSize(new Dimension(PASSWORD_MAX_WIDTH, TEXT_HEIGHT));
        reenterPasswordField.setEchoChar('*');

        currentServicePasswordLabel = new JLabel(strings.t("Current Service Password") + ":", SwingConstants.RIGHT);
        // The service fields pass maxServicePasswordLength to TextDocument, where the login
        // password fields pass 20.
        currentServicePasswordField = new JPasswordField(new TextDocument(maxServicePasswordLength), null, 0);
        currentServicePasswordField.setPreferredSize(new Dimension(PASSWORD_MAX_WIDTH, TEXT_HEIGHT));
        currentServicePasswordField.setEchoChar('*');

        newServicePasswordLabel = new JLabel(strings.t("New Service Password") + ":", SwingConstants.RIGHT);
        newServicePasswordField = new JPasswordField(new TextDocument(maxServicePasswordLength), null, 0);
        newServicePasswordField.setPreferredSize(new Dimension(PASSWORD_MAX_WIDTH, TEXT_HEIGHT));
        newServicePasswordField.setEchoChar('*');

        reenterServicePasswordLabel = new JLabel(strings.t("Re-Enter New Service Password") + ":", SwingConstants.RIGHT);
        reenterServicePasswordField = new JPasswordField(new TextDocument(maxServicePasswordLength), null, 0);
        reenterServicePasswordField.setPreferredSize(new Dimension(PASSWORD_MAX_WIDTH, TEXT_HEIGHT));
        reenterServicePasswordField.setEchoChar('*');
        buttonPanel = new JPanel();

        submitButton = new IFXJButton(strings.t("Submit"));
        cancelButton = new IFXJButton(strings.t("Cancel"));

        setLayout(new GridLayout2(0, 1, 3, 3));
        //message panel
        messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.X_AXIS));
        // daysToExpire acts as a code. Any negative value except -2 means a first change is
        // required (for example, -1 shows the first-change text). 0 means the password has
        // expired. A positive n shows the will-expire text with n. -2 matches no branch, so the
        // label keeps its blank text.
        if (daysToExpire < 0 && daysToExpire != -2)
            if (serviceMode)
                messageLabel.setText(strings.t("Msg_First_Change_ServicePin"));
            else
                messageLabel.setText(strings.t("Msg_First_Change_Password"));
        else {
            if (daysToExpire == 0)
                messageLabel.setText(strings.t("Msg_Password_Expired"));
            else {
                if (daysToExpire > 0)
                    messageLabel.setText(strings.t("Msg_Password_Will_Expire", String.valueOf(daysToExpire)));
            }
        }
        messagePanel.add(messageLabel);
        add(messagePanel);

        //password panel
        if (!serviceMode) {
            passwordPanel.add(currentPasswordLabel);
            passwordPanel.add(currentPasswordField);
            passwordPanel.add(newPasswordLabel);
            passwordPanel.add(newPasswordField);
            passwordPanel.add(reenterPasswordLabel);
            passwordPanel.add(reenterPasswordField);
        } else {
            passwordPanel.add(currentServicePasswordLabel);
            passwordPanel.add(currentServicePasswordField);
            passwordPanel.add(newServicePasswordLabel);
            passwordPanel.add(newServicePasswordField);
            passwordPanel.add(reenterServicePasswordLabel);
            passwordPanel.add(reenterServicePasswordField);
        }
        // Enter in any text field submits; labels fail the cast and are skipped
        ArrayList componentList = Helper.getComponentList(passwordPanel);
        // The loop walks the list from the end because the post-increment in the condition runs
        // before the body. With 6 components, count goes from 0 to 1 for index 5, and last from 5
        // to 6 for index 0.
        for (int count = 0, components_list_size = componentList.size();
             count++ < components_list_size; ) {
            try {
                ((JTextComponent) componentList.get(components_list_size - count)).
                    addKeyListener(new KeyAdapter() {
                        public final void keyPressed(KeyEvent e) {
                            int key = e.getKeyCode();

                            if (key == KeyEvent.VK_ENTER)
                                submitFromKey(PanelChangePassword.this, e);
                        }
                    });
            } catch (Exception exd) {
            }
        }
        // GridLayout2 is given two columns here, matching the label-then-field order of the adds
        // above.
        passwordPanel.setLayout(new GridLayout2(0, 2, 3, 3));
        add(passwordPanel);
        //button panel
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(submitButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        // Cancel appears only when daysToExpire is -2 or positive. For a first change or an
        // expired password, the panel offers Submit alone and no button dismisses it.
        if (daysToExpire == -2 || daysToExpire > 0) {
            buttonPanel.add(cancelButton);
            buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
            cancelButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    btnCancel_actionPerformed(e);
                }
            });
        }
        submitButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                submitFromAction(PanelChangePassword.this, e);
            }
        });
        add(buttonPanel);
    }

    /**
     * Checks run in a fixed order, and the first one that fails sets the only message shown. The
     * service-mode length and digit checks come before the empty checks, so with the default 4 to
     * 6 limits an empty service PIN reports the minimum length rather than the empty-field text.
     * The current password is compared with the new one but is never checked for emptiness here.
     */
    private boolean validatePasswords(String oldPassword, String newPassword, String newPassword2, boolean serviceMode) {
        String errorMsg = "";

        // When the branch sets equal limits, the PIN must be exactly that long. With min = max =
        // 4, both "123" and "12345" get the fixed-length message before the range checks are
        // reached.
        if (serviceMode && maxServicePasswordLength == minServicePasswordLength && newPassword.length() != minServicePasswordLength) {
            errorMsg = strings.t("Err_Fix_Svc_Length", String.valueOf(minServicePasswordLength));
        } else if (serviceMode && newPassword.length() < minServicePasswordLength) {
            errorMsg = strings.t("Err_Min_Svc_Length", String.valueOf(minServicePasswordLength));
        } else if (serviceMode && newPassword.length() > maxServicePasswordLength) {
            errorMsg = strings.t("Err_Invalid_New_Svc_Password");
        } else if (serviceMode && !UtilWorker.isInt(newPassword)) {
            errorMsg = strings.t("Err_Non_Numerical_Svc_Pin");
        } else if (newPassword.length() <= 0) {
            errorMsg = strings.t("Please Enter New Password");
        } else if (newPassword2.length() <= 0) {
            errorMsg = strings.t("Please Re-Enter New Password");
        } else if (!serviceMode && (newPassword.length() < minPasswordLength || newPassword2.length() < minPasswordLength)) {
            errorMsg = strings.t("Err_Min_Length", String.valueOf(minPasswordLength));
        } else if (!newPassword.equals(newPassword2)) {
            if (!serviceMode)
                errorMsg = strings.t("Err_Unmatch_Password");
            else
                errorMsg = strings.t("Err_Unmatch_Svc_Password");
        } else if (oldPassword.equals(newPassword)) {
            if (!serviceMode)
                errorMsg = strings.t("Err_Same_As_Old_Password");
            else
                errorMsg = strings.t("Err_Same_As_Old_Svc_Password");
        }

        // Any message means failure. It is shown in a popup titled for the mode, and the false
        // result tells submit to stop before any request is sent.
        if (errorMsg.length() > 0) {
            MessagePopup popup = new MessagePopup(Helper.findParentFrame(this),
                                           serviceMode ? strings.t("Change Service Password") : strings.t("Change Password"),
                                           errorMsg, JOptionPane.PLAIN_MESSAGE, strings);

            popup.show();
            return false;
        }
        return true;
    }

    /*******************************************************************************
     * Submits the password change when Enter is pressed in a password field.
     *
     * @param e Key event of the user.
     ******************************************************************************/
    private void onKeySubmit(KeyEvent e) {
        submit();
    }

    /*******************************************************************************
     * Submits the password change when the submit button is pressed.
     *
     * @param e Action event performed by the user.
     ******************************************************************************/
    private void onActionSubmit(ActionEvent e) {
        submit();
    }

    /**
     * Validation runs before the submitting check, so invalid input always shows its popup. Only
     * input that passes validation reaches the guard.
     */
    private void submit() {
        String oldPassword = new String(currentPasswordField.getPassword());
        String newPassword = new String(newPasswordField.getPassword());
        String newPassword2 = new String(reenterPasswordField.getPassword());
        String oldServicePassword = new String(currentServicePasswordField.getPassword());
        String newServicePassword = new String(newServicePasswordField.getPassword());
        String newServicePassword2 = new String(reenterServicePasswordField.getPassword());
        int statusCode = 0;
        int continuationError = 0;
        String errorDesc = null;
        if (serviceMode) {
            if (!validatePasswords(oldServicePassword, newServicePassword, newServicePassword2, serviceMode)) {
                return;
            }
        } else {
            if (!validatePasswords(oldPassword, newPassword, newPassword2, serviceMode)) {
                return;
            }
        }
        // submitting is true only from where it is set below until this method ends. A submit that
        // re-enters during the request or the result popup closes the enclosing dialog instead of
        // sending a second request.
        if (submitting) {
            Helper.disposeParentDialog(PanelChangePassword.this);
            return;
        }
        submitting = true;
        try {
            AccountWorker accountWorker = new AccountWorker(controlManager);
            if (serviceMode) {
                statusCode = accountWorker.setUserAgentPassword(loginID, isAdminCode, oldServicePassword,
                                                                newServicePassword);
                MessagePopup msgPopup;
                msgPopup = new MessagePopup(Helper.findParentFrame(this), strings.t("Change Service Password"),
                                            StatusMessageConst.getUserAgentPasswordSetDesc(strings, statusCode),
                                            JOptionPane.PLAIN_MESSAGE, strings);

                msgPopup.show();
                // Status 1 is treated as success: the message text is cleared and the dialog is
                // closed. Any other status leaves the fields in place and clears submitting so the
                // user can retry.
                if (statusCode == 1) {
                    messageLabel.setText("  ");
                    Helper.disposeParentDialog(PanelChangePassword.this);
                } else {
                    submitting = false;
                }
            } else {
                statusCode = accountWorker.setUserPassword(loginID, isAdminCode, oldPassword, newPassword);
                MessagePopup msgPopup;
                // The normal-mode popup is parented to the main frame from ControlManager, while
                // the service-mode popup above uses the panel's own parent frame.
                msgPopup = new MessagePopup(controlManager.getMainFrame(), strings.t("Change Password"),
                                            StatusMessageConst.getUserPasswordSetDesc(strings, statusCode),
                                            JOptionPane.PLAIN_MESSAGE, strings);

                msgPopup.show();
                if (statusCode == 1) {
                    messageLabel.setText("  ");
                    Helper.disposeParentDialog(PanelChangePassword.this);
                } else {
                    submitting = false;
                }
            }

        } catch (FXConnectionException fxce) {
            // A lost connection closes the dialog before showing the lost-server popup, then
            // returns. Other exceptions below are only logged and leave the dialog open.
            logger.log(Level.WARNING, "FXConnectionException in btnSubmit_actionPerformed", fxce);
            submitting = false;
            Helper.disposeParentDialog(PanelChangePassword.this);
            Helper.popupLostAppServerMessage(this, strings);
            return;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in btnSubmit_actionPerformed", e);
            submitting = false;
            e.printStackTrace();
        }
        // Reached after success, a failed status or a general exception. The connection-loss path
        // returns early and clears the flag itself.
        submitting = false;
    }

    public void btnCancel_actionPerformed(ActionEvent e) {
        Helper.disposeParentDialog(PanelChangePassword.this);
    }

    /**
     * Static relays that let the anonymous key and action listeners reach the private submit
     * handlers of the given panel.
     */
    static final void submitFromKey(PanelChangePassword panel, KeyEvent e) {
        panel.onKeySubmit(e);
    }

    static final void submitFromAction(PanelChangePassword panel, ActionEvent e) {
        panel.onActionSubmit(e);
    }

    private Logger logger = Logger.getLogger("Panel change password");
    /**
     * Code read in initComponents both to choose the message and to decide whether Cancel is
     * offered.
     */
    private int daysToExpire;
    private boolean serviceMode = false;
    /**
     * Overwritten in the constructor from the security setting; 6 is only the initial value.
     */
    private int minPasswordLength = 6;
    private ControlManager controlManager;
    private String loginID;
    private boolean isAdminCode;
    /**
     * Set while a request is being sent; see submit.
     */
    private boolean submitting = false;
    /**
     * Kept when the branch parameters nClientServicePasswordMaxLength and
     * nClientServicePasswordMinLength are absent or empty.
     */
    private int maxServicePasswordLength = 6;
    private int minServicePasswordLength = 4;
    private RS strings;
    private JPanel messagePanel;
    private JLabel messageLabel;
    private JPanel passwordPanel;
    private JLabel currentPasswordLabel;
    private JPasswordField currentPasswordField;
    private JLabel newPasswordLabel;
    private JPasswordField newPasswordField;
    private JLabel reenterPasswordLabel;
    private JPasswordField reenterPasswordField;
    private JLabel currentServicePasswordLabel;
    private JPasswordField currentServicePasswordField;
    private JLabel newServicePasswordLabel;
    private JPasswordField newServicePasswordField;
    private JLabel reenterServicePasswordLabel;
    private JPasswordField reenterServicePasswordField;
    private JPanel buttonPanel;
    private IFXJButton submitButton;
    private IFXJButton cancelButton;
}// end of class PanelChangePassword
