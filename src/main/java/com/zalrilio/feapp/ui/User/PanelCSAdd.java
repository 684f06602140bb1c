/*
 * Collects a login ID and password for another CS login and, on Submit, logs it in through
 * AccountWorker and then adds it to the current user's CS list. btnSubmit_actionPerformed does
 * this in one pass: the login attempt, an optional forced password change through
 * ensurePasswordChanged, the list update, then a result popup and disposal of the enclosing
 * dialog. The only state carried from one submit to the next is the override check box. It is
 * shown after a failure whose message says the login is in use, so a second submit can pass
 * override as true.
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
import com.zalrilio.model.FXLogin;
import com.zalrilio.model.FXResultSet;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.image.DataBufferInt;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PanelCSAdd extends JPanel {
    private Logger logger = Logger.getLogger("PanelCSAdd");
    private ControlManager controlManager = null;
    private RS resources = null;

    private JPanel fieldPanel;
    private JLabel loginIdLabel;
    private JTextField loginIdField;
    private JCheckBox overrideCheckBox;
    private JLabel passwordLabel;
    private JPasswordField passwordField;
    private JPanel buttonPanel;
    private IFXJButton submitButton;
    private IFXJButton cancelButton;

    public PanelCSAdd(ControlManager controlManager, RS resources) {
      super();

      this.controlManager = controlManager;
	this.resources = resources;
      
      initComponents();
    }

    private void initComponents() {
        fieldPanel = new JPanel();
        loginIdLabel = new JLabel(resources.t("Login ID") + ":");
        loginIdField = new JTextField();
        overrideCheckBox = new JCheckBox(resources.t("Override"));
        passwordLabel = new JLabel(resources.t("Password") + ":");
        passwordField = new JPasswordField(30);
        passwordField.setEchoChar('*');
        loginIdField.setPreferredSize(new Dimension(60, 22));
        passwordField.setPreferredSize(new Dimension(60, 22));

        buttonPanel = new JPanel();
        submitButton = new IFXJButton(resources.t("Submit"));
        cancelButton = new IFXJButton(resources.t("Cancel"));

	// Zero rows and one column stack the field panel above the button panel. The field panel below
	// uses three columns, so each row holds a label, a field and a third cell.
	this.setLayout(new GridLayout2(0, 1, 2, 2));

	fieldPanel.setLayout(new GridLayout2(0, 3, 5, 5));
        fieldPanel.add(loginIdLabel);
        fieldPanel.add(loginIdField);
	fieldPanel.add(overrideCheckBox);
        fieldPanel.add(passwordLabel);
        fieldPanel.add(passwordField);
	// Filler for the third cell of the password row, keeping both grid rows at three cells.
	fieldPanel.add(new JLabel("        "));

	// Stays hidden and unselected until a submit fails with an in-use message. Its selection is
	// still read on every submit, whether or not it is visible.
	overrideCheckBox.setVisible(false);
	overrideCheckBox.setSelected(false);

	buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    	buttonPanel.add(Box.createHorizontalGlue());
    	buttonPanel.add(submitButton);
    	buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
      buttonPanel.add(cancelButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));

	submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnSubmit_actionPerformed(e);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCancel_actionPerformed(e);
            }
        });
        
	this.add(fieldPanel);
	this.add(buttonPanel);
    }

    // Shows the change password dialog when required; returns false if the user closed it.
    private boolean ensurePasswordChanged(FXLogin res) {
        // Only -1 and -3 open the dialog. Any other value, including -2, which the caller already
        // filters out, returns true without showing anything.
        int secStatus  = res.getSecurityStatus();
        if( secStatus == -1 ||  secStatus == -3 ){
            // A one-element DataBufferInt serves as a mutable int that the anonymous listener can
            // write through its final reference: 1 means no close event arrived, 0 means one did.
            final DataBufferInt dlgClosed = new DataBufferInt(1);
            dlgClosed.setElem(0, 1);

	      PanelChangePassword pnlChangePassword = new PanelChangePassword(controlManager, res.getSessionID(), true, res.getSecurityStatus(), false, resources);
	      WindowAdapter closeListener = new WindowAdapter() {
		public void windowClosing(java.awt.event.WindowEvent evt) {
		    dlgClosed.setElem(0, 0);
		}

		public void windowClosed(java.awt.event.WindowEvent evt) {
		    dlgClosed.setElem(0, 0);
		}

	      };

	      JDialog dlg = Helper.createDialog(resources.t("Change Password"), pnlChangePassword, Helper.findParentFrame(this));
		dlg.addWindowListener(closeListener);
	      dlg.setVisible(true);

            // The flag is read once setVisible returns. A closing or closed event seen by then
            // makes the whole submit stop.
            if (dlgClosed.getElem(0) == 0) {
                return false;
		  }
        }
        
        return true;
    }
    
    public void btnSubmit_actionPerformed(ActionEvent e) {
	String loginID = loginIdField.getText();
	String password = new String(passwordField.getPassword());

	AccountWorker acctWorker = new AccountWorker(controlManager);

          int managNItem = -1;
          try{
              int nlogRes = -1;
              // Besides the typed credentials, this passes true, the override selection (sent even
              // while the box is hidden) and the current user's login ID from controlManager.
              FXLogin csLogin = acctWorker.loginUserByCS(loginID, password, true, overrideCheckBox.isSelected(), controlManager.getLoginID());

              nlogRes = csLogin.getLoginStatus();
              String loginResp = StatusMessageConst.getUserLoginDesc(resources, csLogin.getLoginStatus());
              
              // Login statuses above 2 count as failures: the description is shown and the method
              // returns, leaving the dialog open for another try. Override is offered by comparing
              // the translated message text, so it depends on those statuses mapping to exactly
              // these resource strings.
              if (nlogRes > 2) {
                  if (loginResp.equals(resources.t("Err_Logged")) || loginResp.equals(resources.t("Err_CS_In_Other_Cluster"))) {//allow user to select override
                        this.overrideCheckBox.setVisible(true);
                 }
                  MessagePopup msgPopup = new MessagePopup(Helper.findParentFrame(this), resources.t("Manage CS"), loginResp, -1, resources);
                  msgPopup.show();
                  return;
              }
              // A security status of -2 skips the password step. Otherwise, a false result from
              // ensurePasswordChanged aborts before the list is changed.
              if (csLogin.getSecurityStatus() != -2) {
                  boolean result = ensurePasswordChanged(csLogin);
                  
                  if (!result) {
                      return;
                  }
              }
              // The session and branch are the current user's, not the new login's. The false flag
              // is the one that onDelete in PanelCSManage sends as true.
              FXResultSet rs = acctWorker.manageCSClusterList(controlManager.getSessionID(),controlManager.getBranchCode(), loginID, false, overrideCheckBox.isSelected());
              // Only the first row's nResult is read. If no result set comes back, managNItem
              // stays -1 and that value is what gets described.
              if(rs != null){
                  rs.next();
                  managNItem =  rs.getInt("nResult");
              }
              
              MessagePopup msgPopup = new MessagePopup(Helper.findParentFrame(this), resources.t("Manage CS"), StatusMessageConst.getCSClusterListManageDesc(resources, managNItem), -1, resources);
              msgPopup.show();
              // The dialog closes only on this path; a failed login, a closed password dialog and
              // any exception all leave it open.
              Helper.disposeParentDialog(this);
          
          }
          catch(FXConnectionException connE){
              // A lost connection gets its own popup. Any other exception is only logged and
              // printed, with no message to the user.
              logger.log(Level.WARNING, "FXConnectionException in btnSubmit_actionPerformed", connE);
              Helper.popupLostAppServerMessage(this, resources);
          }
          catch (Exception e2) { 
              logger.log(Level.WARNING, "Exception in btnSubmit_actionPerformed", e2);
              e2.printStackTrace();
          }
    }

    public void btnCancel_actionPerformed(ActionEvent e) {
      Helper.disposeParentDialog(this);
    }
     
}
