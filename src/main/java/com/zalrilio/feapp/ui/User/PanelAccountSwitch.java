/*
 * Shows a panel where the user picks an account type and switches to it. buildUi reads the current
 * account type, assembles the offered types, fills the combo with their translated names, and
 * wires the buttons. Changing the selection enables Switch only for a different, real type. Switch
 * logs in through the control manager and, on success, records the new type, passes the panel to
 * Helper.disposeParentDialog and reports the result.
 */
package com.zalrilio.feapp.ui.User;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.model.FXLogin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class PanelAccountSwitch extends JPanel {

	private Logger logger = Logger.getLogger("PanelAccountSwitch");
	
	//Control Manager
	private ControlManager controlManager;
	//Applet
	private AppletMain applet;
    //Resources
    private RS resources;
    //Label
    private JLabel accountTypeLabel;
    //Combo
    private JComboBox accountTypeCombo;
    //Buttons
    private IFXJButton switchButton;
    private IFXJButton closeButton;
    
	/**
	 * Raw account type keys in combo order, with the translated display names built from these, so
	 * both share indices. When there is no current account, index 0 holds the Select placeholder.
	 */
	private ArrayList accountTypes;
	/**
	 * If members have no any current account type
	 */
	private boolean noCurrentAccount;
    
	public PanelAccountSwitch(AppletMain applet){
		// Any exception thrown while building the UI is only logged, leaving the panel partly
		// built.
		try{
			this.applet = applet;
			this.controlManager = applet.getControlManager();
			this.resources = applet.getResourceBundle();
		
			buildUi();
		}catch(Exception e){
			logger.log(Level.WARNING, "Err in constructor", e);
		}
	}
	
	/**
	 * Discards every border given, so no border set through this method is ever stored.
	 */
	public void setBorder(Border border) {
		// blank border, always.
	}
	
	private void buildUi()throws Exception{
		//Set when the member has no current account type
		this.noCurrentAccount = controlManager.getCurrentAccountType() == null; 
		//Create entire form
		accountTypeLabel = new JLabel(new StringBuilder()
						.append(this.resources.t("Account Type"))
						.append(": ").toString());
		accountTypeCombo = new JComboBox();
		switchButton = new IFXJButton(this.resources.t("Switch")); 
		closeButton = new IFXJButton(this.resources.t("Close"));		
		String orderList = applet.getFunctionCtrl().getString("accountTypeOrderList");
		// Entries are separated by semicolons, and the configured order decides which types come
		// first.
		String[] orAccountTypes = orderList.split(";");
		accountTypes = new ArrayList();
		
		//Make 'select' is the first item (only for members with no any client account)
		if(noCurrentAccount)
			accountTypes.add(resources.t("Select"));
		
		// Only configured types that are keys of the client cluster map are added. Example: order
		// A;B;C with keys C and D and a current account yields C here and D from the next loop.
		// With a placeholder, the loop starts at 1, so the first configured entry is not placed
		// here.
		for( int index  = (noCurrentAccount ? 1: 0); index < orAccountTypes.length; index++){
			if(controlManager.getClientClusterMap().get(orAccountTypes[index]) != null)
				accountTypes.add(orAccountTypes[index]);
		}
		
		// Appends the map keys not yet listed, in the key set's iteration order; contains prevents
		// duplicates.
		for(String accountType : (Set<String>) controlManager.getClientClusterMap().keySet()){
			if(!accountTypes.contains(accountType))
				accountTypes.add(accountType);
		}
		
		// hide forex
		if (this.controlManager.isForexBranchHide()) {
			// Walks backwards so that removing an entry does not shift the indices still to be
			// checked.
			for (int i = accountTypes.size() - 1; i >= 0; i--) {
				String accountType = (String) this.accountTypes.get(i);
				if (accountType.equals("Forex")) {
					this.accountTypes.remove(i);
				}
			}
		}
		
		String[] accountTypeDisplayNames = new String[accountTypes.size()];
		for(int index = 0; index < accountTypes.size(); index++){
			accountTypeDisplayNames[index] = resources.t((String)accountTypes.get(index));
		}
		
		// The combo gets the translated names, while accountTypes keeps the raw keys at the same
		// indices.
		accountTypeCombo = new JComboBox(accountTypeDisplayNames);
		
		//build up ui logic
		this.setBounds(20,20,20,20);
		this.setLayout(new BorderLayout());
		this.setOpaque(true);
		
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));		
		labelPanel.add(accountTypeLabel);
		
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(switchButton);
		buttonPanel.add(closeButton);
		
		JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		mainPanel.add(accountTypeCombo);

		add(labelPanel, BorderLayout.NORTH);
		add(mainPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		
		//Select current account type (except for an member who has no any client account)
		if(!noCurrentAccount)
			accountTypeCombo.setSelectedItem(resources.t(controlManager.getCurrentAccountType()));
			
		//add listeners
		accountTypeCombo.addActionListener(new ActionListener(){
			// Registered after the initial setSelectedItem, so that selection fires no change
			// event and Switch stays disabled as set below.
			public void actionPerformed(ActionEvent e){
				onAccountTypeChanged(e);
			}
		});
		switchButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				onSwitch(e);
			}
		});
		
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				onClose(e);
			}
		});		

		//Set switch button disable
		switchButton.setEnabled(false);
	}
	
	private void onAccountTypeChanged(ActionEvent e){
		try{
			JComboBox cboAccountType = (JComboBox)e.getSource();
			// Nothing happens when no item is selected. Switch is enabled only when the displayed,
			// translated text differs from the current account type and the selection is not the
			// placeholder at index 0.
			if(cboAccountType == null || cboAccountType.getSelectedIndex() < 0)
				return;
			
			//Disable btnSwitch if current account type has been selected
			if(!cboAccountType.getSelectedItem().toString().equals(controlManager.getCurrentAccountType()) && !(noCurrentAccount && cboAccountType.getSelectedIndex()  == 0))  
				switchButton.setEnabled(true);
			else
				switchButton.setEnabled(false);
			
		}catch(Exception err){
			logger.log(Level.WARNING, "Err in cboAccountType_actionPerformed", err);
		}
	}
	
	/**
	 * Returns early when the selected text equals the current account type, unless there is no
	 * current account and an index other than 0 is selected. Switch is disabled for the
	 * placeholder, which keeps index 0 out of the login below.
	 */
	private void onSwitch(ActionEvent e){
					
		//Do nothing if the current account type is selected
		if(!(noCurrentAccount && accountTypeCombo.getSelectedIndex() != 0)
				&& ((String)accountTypeCombo.getSelectedItem()).equals(controlManager.getCurrentAccountType()))
			return;

		int type = -1;
		//Get login status to confirm login status
		FXLogin loginResponse = null;
		// Indexes the raw key list rather than the combo text, so the login receives the
		// untranslated type.
		String newAccountType = (String)accountTypes.get(accountTypeCombo.getSelectedIndex());
		
		// The switching flag is cleared in finally, so it is reset even when login throws, and a
		// thrown exception is treated like a null response.
		try{
			//Set account switch flag on
			controlManager.setAccountSwitching(true);
			//Login
			loginResponse = controlManager.loginUserByAutoSwitch(newAccountType);
		}catch(Exception err){
			loginResponse = null;
			logger.log(Level.SEVERE,"Err in switch account", err);
		}finally{
			//Set account switch flag off
			controlManager.setAccountSwitching(false);
		}
		
		//Show switch account result to user
		type = -1;
		// Only a response with login status 2 or lower counts as success. A null response or a
		// higher status shows the error popup and leaves the current type unchanged.
		if(loginResponse != null && loginResponse.getLoginStatus() <= 2)
			type = -1;
		else{
			MessagePopup messageBox = new MessagePopup(this, resources.t("Error"), resources.t("Error in switch account"), type, resources, null, 1);
			messageBox.show();
			return;
		}
		
		// The new type is recorded only after a successful login, before the panel is passed on
		// for disposal and the success popup appears.
		controlManager.setCurrentAccountType(newAccountType);
		
		Helper.disposeParentDialog(this);
		
		MessagePopup messageBox = new MessagePopup(this, resources.t("Success"), resources.t("Success to switch account"), type, resources, null, 1);
		messageBox.show();
		
		//Pop up announcement schedule
		controlManager.getApplet().popUpAnnouncement(true);
	}
	
	private void onClose(ActionEvent e){
		Helper.disposeParentDialog(this);
	}
}
