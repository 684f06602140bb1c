/*
 * Handles one-time-password work in three modes stored in mode. In mode 0 (setup), setup_init asks
 * the server whether OTP is already enabled. If it is not, it generates a fresh Base32 secret and
 * offers a QR code for it. If it is, only a Disable action is offered. Verify checks that a
 * six-digit code was typed, then checkOTPCorrect2 fetches the currently valid codes from the
 * server and compares them. A match stores or clears the user's secret key in mode 0, or simply
 * closes the dialog in the other modes. Callers can read the outcome through isOTPCorrect.
 */
package com.zalrilio.feapp.ui.User;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXException;
import com.zalrilio.feapp.RequestWorker.AccountWorker;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.RequestCmd;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PanelOTPLogin extends JPanel
{
    private Logger logger = Logger.getLogger("PanelOTPLogin");

	private int mode; 
	// 0 : set OTP
	// 1 : OTP Login
	// 2 : OTP Setting
	
	private ControlManager controlManager ;
	private AppletMain applet ;
    private AccountWorker accountWorker ;
    private RS resourceBundle ;
    /**
     * Set only by checkOTPCorrect2 and cleared by Close. Verify reads it right after the check,
     * and callers read it through isOTPCorrect.
     */
    private boolean otpCorrect;
    /**
     * True when setup mode found OTP already enabled. It makes verification use the stored key
     * instead of the newly generated one, and it selects the disable branches in Verify.
     */
    private boolean otpEnabled;
    
    private JPanel secretPanel;
    private JPanel buttonPanel;
    
    private JLabel secretLabel;
    private JLabel qrCodeLabel;
    private JLabel otpLabel;
    private JLabel qrImageLabel;
    
    private JTextField secretField;
    private JTextField otpField;
    
    private URL qrUrl ;
    private ImageIcon qrIcon ;
    
    private IFXJButton verifyButton;
    private IFXJButton closeButton;
    
    private JButton qrButton;
    
    private Checkbox enableCheckbox;
	
	/**
	 * Any exception while building the panel is logged rather than thrown, so the caller still
	 * receives a panel that may be partly built.
	 */
	public PanelOTPLogin(AppletMain applet, int mode) 
	{
		try 
		{
			this.mode = mode ;
			this.applet = applet ;
			this.controlManager = applet.getControlManager() ;
            this.resourceBundle = applet.getResourceBundle() ;
            jbInit() ;
            
            
		} 
		catch(Exception ex)
		{
            logger.log(Level.WARNING, "Err in constructor", ex);
		}
	}
	
	private void jbInit() throws Exception {
    	this.accountWorker = new AccountWorker(controlManager);
        this.otpCorrect = false;
        this.otpEnabled = false;
    	JLabel enableLabel = new JLabel(resourceBundle.t("Enable One-time Passward") + ": ");
    	this.secretLabel = new JLabel(resourceBundle.t("Secret") + ": ");
    	this.qrCodeLabel = new JLabel(resourceBundle.t("QR Code") + ": ");
    	this.otpLabel = new JLabel(resourceBundle.t("One-time Password") + ": ");
    	this.enableCheckbox = new Checkbox();
        // The placeholder text stays only if setup_init does not run or finds OTP already enabled;
        // otherwise a generated secret replaces it.
        this.secretField = new JTextField("tfSecret", 20);
        this.otpField = new JTextField("", 20);
    	this.verifyButton = new IFXJButton(resourceBundle.t("Verify"));
    	this.closeButton = new IFXJButton(resourceBundle.t("Close"));
    	this.qrButton = new JButton(resourceBundle.t("QR Code"));
        
        this.setLayout(new BorderLayout());
        
        this.setOpaque(true);
        
        secretPanel = new JPanel(new GridLayout(3,2));
        secretPanel.add(secretLabel);
    	secretPanel.add(secretField);
        secretPanel.add(qrCodeLabel);
        secretPanel.add(qrButton);
        JPanel buttonPanel2 = new JPanel(new GridLayout(1,2));
        buttonPanel2.add(otpLabel);
        buttonPanel2.add(otpField);
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(verifyButton);
        buttonPanel.add(closeButton);
        
        add(secretPanel, BorderLayout.NORTH);
        add(buttonPanel2, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        
        // The secret and QR rows start hidden and read-only. Only setup_init, in mode 0 with OTP
        // not yet enabled, makes them visible.
        secretPanel.setVisible(false);
        secretField.setEditable(false);
    	
    	verifyButton.addActionListener(new ActionListener() {
    		
            public void actionPerformed(ActionEvent e)
            {
                btnVerify_actionPerformed(e);
            }
        });
    	closeButton.addActionListener(new ActionListener() {
    		
            public void actionPerformed(ActionEvent e)
            {
                btnClose_actionPerformed(e);
            }
        });
    	
        // Outside setup mode the Close button is hidden, so Verify is the only action the panel
        // offers.
        if(mode==0)
        {
        	setup_init();
        }
        else
        	closeButton.setVisible(false);
    }
    
    private void setup_init()
    {
    	try{
    		// A server value of 1 means OTP is on. The checkbox is then set to false, which Verify
    		// reads as a request to disable, and all secret and QR controls are hidden.
    		if(accountWorker.getOTPEnabled() == 1)
        	{
    			this.otpEnabled = true;
    			this.enableCheckbox.setState(false);
        		this.secretLabel.setVisible(false);
        		this.secretField.setVisible(false);
        		this.qrCodeLabel.setVisible(false);
    	    	this.qrButton.setVisible(false);
    	    	this.secretPanel.setVisible(false);
    	    	this.verifyButton.setText("Disable");
        	}
        	else
        	{
        		// With OTP off, the checkbox set to true means enable. The QR listener is attached
        		// only in this branch, because the QR code is built from the freshly generated
        		// secret shown in secretField.
        		this.enableCheckbox.setState(true);
        		this.verifyButton.setText("Enable");
        		this.secretField.setText(secretCodeGenerator());
        		qrButton.addActionListener(new ActionListener() {
            		
                    public void actionPerformed(ActionEvent e)
                    {
                        btnShowQR_actionPerformed(e);
                    }
                });
        		secretPanel.setVisible(true);
        	}
    	}
    	catch(Exception ex)
    	{
            logger.log(Level.WARNING, "Err in OTP setup_init()", ex);
    	}
    }
    
    private void btnVerify_actionPerformed(ActionEvent e)
    {
        MessagePopup msgPopup;
        // Input is checked locally first, so a malformed code never reaches the server and gets
        // the same invalid-OTP popup as a wrong code.
        if(isOTPInputValid())
        {
            try 
        	{
            	checkOTPCorrect2();
        	}
        	catch(Exception ex)
        	{
                logger.log(Level.WARNING, "Err in OTP checkOTPCorrect()", ex);
        	}
        	
        	if(isOTPCorrect())
        	{
        		if(mode==0)
        		{
        			try 
        			{
        				// Trace for an enabled account: setup_init left the checkbox false, so
        				// this branch asks for confirmation. Yes sends an enable value of 0,
        				// stores the key again with the flag true, reports it, and closes.
        				if(otpEnabled && !enableCheckbox.getState())
        				{
        					int selectedValue = JOptionPane.showConfirmDialog(null, "If you diable the OTP function, Please delete the OTP pair in your phone at the same time. The pair will be expired once the function is disabled.");
                            if(selectedValue != JOptionPane.YES_OPTION)
                            {
                            	// Declining sets the checkbox to true. A later correct code then
                            	// takes the next branch, which reports OTP as enabled and closes
                            	// without any server change.
                            	enableCheckbox.setState(true);        					
            					return;
                            }
        					else
        					{
        						//disable OTP
    							accountWorker.setOTPEnable(controlManager.isAgent(), 0);
    							accountWorker.storeUserSecretKey(accountWorker.getUserSecretKey(), true);    							
    							msgPopup = new MessagePopup(applet.getMainFrame(), resourceBundle.t("OTP Disable"), resourceBundle.t("OTP is Disabled"), -1, resourceBundle, null, 1);
        						msgPopup.show();
        						Helper.disposeParentDialog(this);
    							return;
        					}
                            
    					}
        				else if(otpEnabled && enableCheckbox.getState())
        				{
        					msgPopup = new MessagePopup(applet.getMainFrame(), resourceBundle.t("OTP Enable"), resourceBundle.t("OTP is Enabled"), -1, resourceBundle, null, 1);
            				msgPopup.show();
        					Helper.disposeParentDialog(this);
        					return;
        				}
						
        				// The generated secret is stored first. Only a return value of 1 leads to
        				// turning OTP on and showing the success popup; any other value falls
        				// through to closing the dialog with no message.
        				int iBoolReturn = accountWorker.storeUserSecretKey(secretField.getText(), false);
        				if(iBoolReturn==1)
        				{
        					accountWorker.setOTPEnable(controlManager.isAgent(), enableCheckbox.getState()?1:0);
        					msgPopup = new MessagePopup(applet.getMainFrame(), resourceBundle.t("OTP Enable"), resourceBundle.t("OTP is Enabled"), -1, resourceBundle, null, 1);
            				msgPopup.show();
        				}
    					

        			} 
        			catch (Exception ex) 
        			{
                        logger.log(Level.WARNING, "Err in OTP btnConfirm_acitonPerformed()", ex);
                        // A server failure in setup mode shows the lost-connection popup and
                        // returns before closing, so the dialog stays open.
                        Helper.popupLostAppServerMessage(this, resourceBundle);
                        return;
        			}
        		}
        		// In modes 1 and 2 a correct code does nothing but close the dialog, leaving
        		// otpCorrect true for the caller to read.
        		Helper.disposeParentDialog(this);
    		}
    		else
    		{
				msgPopup = new MessagePopup(applet.getMainFrame(), resourceBundle.t("Second Authentification"), resourceBundle.t("Err_Invalid_OTP"), -1, resourceBundle, null, 1);
        		msgPopup.show();
                // A wrong code clears the field so the user can retype it.
                otpField.setText("");                                
    		}
            
        }
        else
        {
            msgPopup = new MessagePopup(applet.getMainFrame(), resourceBundle.t("Second Authentification"), resourceBundle.t("Err_Invalid_OTP"), -1, resourceBundle, null, 1);
        	msgPopup.show();
            otpField.setText("");            
        }
    }
    
    /**
     * "012345" passes, because it has length 6 and parses. "12345" fails on length, and "12345a"
     * fails on parsing.
     */
    private boolean isOTPInputValid()
    {
    	//if OTP input is 6 digit number, return true
    	if(otpField.getText().length()!=6)
    	{
    		return false;
    	}
    	else
    	{
    		try
    		{
    			Integer.parseInt(otpField.getText());
    			return true;
    		}
    		catch(Exception e)
    		{
    			return false;
    		}
    	}
    }
    
    private void btnClose_actionPerformed(ActionEvent e)
    {
    	Helper.disposeParentDialog(this) ;
        // Clears the result after closing, so a caller reading isOTPCorrect after Close gets
        // false.
        this.otpCorrect = false;
    }
    
    private void btnShowQR_actionPerformed(ActionEvent e)
    {
    	try
        {
			// The request carries an otpauth TOTP URI made from the login ID and the secret
			// currently shown in secretField, sent to a remote page that returns the QR image.
			String strPage = "http://203.0.113.10/showQR.aspx?data="
			    + "otpauth://totp/" + this.controlManager.getLoginID() + "@" + "HorizonProIII"
			    + "%3Fsecret%3D" + this.secretField.getText();
			
			this.qrUrl = new URL(strPage);
			// ImageIcon loads the image from the URL, and the image label is then shown in a
			// separate dialog owned by the main frame. Any failure here is only logged.
			this.qrIcon = new ImageIcon(qrUrl);
			this.qrImageLabel = new JLabel(qrIcon);
			
			JPanel panel = new JPanel();
			panel.add(qrImageLabel);
			JDialog dialog = Helper.createDialog(resourceBundle.t("QR Code"), panel, this.applet.getMainFrame());
			dialog.setVisible(true);

        }
        catch(Exception ex)
        {
            logger.log(Level.WARNING, "Err in OTP btnShowQR_actionPerformed()", ex);
        }
    }
    
    /**
     * Builds 16 characters, each drawn by SecureRandom from the 32-symbol Base32 alphabet. Each
     * character carries 5 bits, so the secret holds 16 × 5 = 80 random bits.
     */
    public String secretCodeGenerator()
    {
    	
    	String sSecret = "";
    	String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    	SecureRandom r = new SecureRandom();
    	for(int i=0;i<16;i++)
    	{
    		sSecret += alphabet.charAt(r.nextInt(alphabet.length()));
    	}
		return sSecret;
    }
    
    private void checkOTPCorrect2() throws FXException,
    IOException,Exception {
        RequestCmd reqcmd = new RequestCmd("spNSOneTimePasswordGet",
                2);
        // Chooses the key to check against. Setup mode with OTP off uses the new secret in
        // secretField, because none is stored yet. Every other case uses the stored user key.
        if(mode==0)//OTP Settings
        {
        	if(otpEnabled)//OTP is enabled, use the real secret key for verification
        		reqcmd.append(this.accountWorker.getUserSecretKey());
        	else
        		reqcmd.append(this.secretField.getText());
        }
        else
        	reqcmd.append(this.accountWorker.getUserSecretKey());
        if(mode == 2)
            reqcmd.append(10);

        Serializable replyObj = this.controlManager.sendRequestReply(reqcmd);
        FXResultSet resultset = (FXResultSet) replyObj;
        // Only the first row of the reply is read. Its sOTP column holds every currently accepted
        // code, separated by semicolons.
        resultset.next();
        // For a reply of "123456;654321" and input "654321", the second entry matches, so
        // otpCorrect becomes true and the method returns early.
        String[] otpSet = resultset.getString("sOTP").split(";");
        for (String otp:otpSet)
        {
        	if (this.otpField.getText().equals(otp))
        	{
        		this.otpCorrect = true;
        		return;
        	}
        }
        // Reached only when no entry equals the typed text exactly, including when the reply has
        // an empty list.
        this.otpCorrect = false;   
    }
    
    public boolean isOTPCorrect()
    {
    	return this.otpCorrect;
    }
    
    
    
    
}
