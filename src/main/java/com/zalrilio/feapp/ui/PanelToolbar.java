/*
 * Builds the application's toolbar from configuration flags read through the app's function
 * control, and routes each click to an action on the app's menu. The constructor fixes the icon
 * folder, then init calls addButtons, which lays out account switching, one button per view,
 * window buttons, preferences and client accounts, or, under isV9 with a text-only toolbar,
 * Statements and Interest buttons; refresh then applies translated tooltips and optional wrapped
 * captions. View buttons are recorded in buttonViewMap so a single handler,
 * viewButton_actionPerformed, can find which view to open. Visibility lives in the visible flag,
 * is changed through setVisible from the right-click popup or the settings menu items, and is
 * saved to and restored from the user config handler under the Toolbar panel name.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.ui.Account.PanelPrintableAccountStatementMonthlyDateSelect;
import com.zalrilio.feapp.ui.User.PanelAccountSwitch;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.model.FXClient;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * <p>Title: PanelToolbar.java</p>
 * <p>Description: Panel for creating toolbar</p>
 * It also handles mouse clicks on the toolbar itself.
 *
 */
public class PanelToolbar extends JToolBar implements MouseListener,IFXPanel{
	
	private Logger logger = Logger.getLogger(PanelToolbar.class.getSimpleName());
	
	/** Reference of AppletMain **/
	private AppletMain app;
	/**
	 * Translation source taken from the app in the constructor; t() turns each English label into
	 * display text, and its languageCode picks the font size of text buttons.
	 */
	private RS resources;
	
	/**
	 * Set only on the icon path for preferences; stays null in text-only mode and whenever isV9 or
	 * isTheV9WhiteLabel is true.
	 */
	IFXJLabelButton preferencesButton;
	/**
	 * Set only for agents who are not CS, outside the isV9 and white label paths.
	 */
	private IFXJLabelButton clientAccountButton;
	/**
	 * Set only when multi-account trading is on, more than one account type exists and the toolbar
	 * uses icons.
	 */
	IFXJLabelButton switchAccountButton;
	
	/** Mapping of view button to view name **/
	private HashMap buttonViewMap;
	
	/** Window buttons **/
	private IFXJLabelButton tiledWindowButton;
	private IFXJLabelButton cascadeButton;
	private IFXJLabelButton minimizeAllButton;
	private IFXJLabelButton closeAllButton;
	
	/**
	 * ButtonText entries for icon view buttons, so refresh can translate their tooltip and caption
	 * again; it is created in addButtons, so init must run before refresh.
	 */
	private ArrayList textButtons;
	
	/**
	 * Last value passed to setVisible; starts true, is what saveLayout writes, and decides whether
	 * getSettingConfigList preselects Show or Hide.
	 */
	private boolean visible = true;
	private String description;
	
	/**
	 * The vertical separator placed just before the window buttons.
	 */
	private JSeparator separator;
	
	/**
	 * Both radio items are rebuilt on each getSettingConfigList call; they are fields so their own
	 * listeners can select them.
	 */
	private JRadioButtonMenuItem hideItem;
	private JRadioButtonMenuItem showItem;
	
	/**
	 * Classpath folder prefix for toolbar images; file names are appended, e.g.
	 * iconPath+"Preferences.png" and iconPath+"Preferences_down.png" give the two icons of one
	 * button.
	 */
	private String iconPath = "com/zalrilio/feapp/images/Toolbar/";
	
	/**
	 * PanelToolbar Constructor
	 * @param app the valid reference of AppletMain here
	 */
	public PanelToolbar(AppletMain app) {
		this.app = app;
		// Kept for the life of the toolbar; every label, tooltip and language check below goes
		// through it.
		resources = app.getResourceBundle();
		// The toolbar listens to its own mouse events so mouseClicked can offer the Hide popup on
		// right click.
		addMouseListener(this);
		// A non-blank toolbarIconSet picks an icon subfolder, e.g. "dark" gives
		// com/zalrilio/feapp/images/Toolbar/dark/. This must run before addButtons, since that is where
		// iconPath is read.
		if(app.getFunctionCtrl().getString("toolbarIconSet", "").trim().length()>0){
			iconPath += app.getFunctionCtrl().getString("toolbarIconSet", "").trim()+"/";
		}
	}
	
	/**
	 * Creates the PanelToolbar
	 */
	public void init(){
		// An exception from addButtons is logged rather than thrown; refresh is then skipped and
		// the toolbar keeps whatever buttons were already added.
		try {
			// addButtons must come before refresh, because it creates textButtons and the window
			// buttons that refresh reads.
			addButtons();
			refresh();
			
		} catch (Exception err) {
			logger.log(Level.WARNING,"Err in constructor",err);
		}
	}

	/**
	 * Function to add buttons to the Toolbar of Application
	 * @throws Exception
	 */
	private void addButtons() throws Exception {

		// The toolbar cannot be dragged out and paints no border.
		setFloatable(false);
		setBorderPainted(false);

		// Account Type Switching
		if(!app.isV9() && !app.isTheV9WhiteLabel()){
			// Switching is offered only when isMultiAccountsTrade is set and the control manager
			// reports more than one account type; with one type there is nothing to switch to.
			if(app.getControlManager().getFunctionCtrl().getBoolean("isMultiAccountsTrade") && app.getControlManager().getAccountTypeCount() > 1){
				addSeparator();
				// isTextOnlyToolbar, default false, picks a plain JButton with translated text
				// over an image label button; the same choice recurs for most button groups below.
				if(app.getControlManager().getFunctionCtrl().getBoolean("isTextOnlyToolbar", false)){
					JButton btnSwitchAccount;
					btnSwitchAccount = new JButton(resources.t("Switch Account"));
					// Each click builds a new PanelAccountSwitch and shows it in a dialog owned by
					// the main frame; an error is logged as SEVERE and no dialog appears.
					btnSwitchAccount.addActionListener(new ActionListener(){
						public final void actionPerformed(ActionEvent e) {
							try {							
								PanelAccountSwitch pas = new PanelAccountSwitch(app);
								JDialog dialog = Helper.createDialog(resources.t("Switch Account"), pas, app.getMainFrame());
								dialog.setVisible(true);
							}catch (Exception err) {
								logger.log(Level.SEVERE,"Err in mnuSwitchAccount_actionPerformed",err);
							}
						}
					});
					btnSwitchAccount.setCursor(new Cursor(Cursor.HAND_CURSOR));
					btnSwitchAccount.setToolTipText(resources.t("Switch Account"));
					
					if(app.getFunctionCtrl().getBoolean("isShowToolbarIconText")){
					    // The caption becomes HTML with every space turned into a line break, so
					    // "Switch Account" becomes "Switch<br>Account" and stacks inside the fixed
					    // 45 by 45 box; each pair of spaces is first reduced to one so it does not
					    // produce an empty line. Every caption below is built the same way.
					    btnSwitchAccount.setText(String.format("<html><div ALIGN=CENTER VALIGN=TOP HEIGHT=45 WIDTH=45>%s</div><html>", resources.t("Switch Account").replaceAll("  ", " ").replaceAll(" ","<br>")));
					    btnSwitchAccount.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
					}
					add(btnSwitchAccount);
					addSeparator();
					add(new JSeparator(SwingConstants.VERTICAL));
				}else{
					// Icon variant of the same action: it uses Switch Account.png and Switch
					// Account_down.png under iconPath and opens the same dialog on click.
					switchAccountButton = new IFXJLabelButton(Helper.getImageIcon(this.getClass(), iconPath+"Switch Account.png"), Helper.getImageIcon(this.getClass(), iconPath+"Switch Account_down.png")) {
						public final void mouse_actionPerformed(MouseEvent e) {
							try {							
								PanelAccountSwitch pas = new PanelAccountSwitch(app);
								JDialog dialog = Helper.createDialog(resources.t("Switch Account"), pas, app.getMainFrame());
								dialog.setVisible(true);
							}catch (Exception err) {
								logger.log(Level.SEVERE,"Err in mnuSwitchAccount_actionPerformed",err);
							}
						}
					};
					switchAccountButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
					switchAccountButton.setToolTipText(resources.t("Switch Account"));
					
					if(app.getFunctionCtrl().getBoolean("isShowToolbarIconText")){
					    switchAccountButton.setText(String.format("<html><div ALIGN=CENTER VALIGN=TOP HEIGHT=45 WIDTH=45>%s</div><html>", resources.t("Switch Account").replaceAll("  ", " ").replaceAll(" ","<br>")));
					    switchAccountButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
					}
					add(switchAccountButton);
					addSeparator();
					add(new JSeparator(SwingConstants.VERTICAL));
				}
			}
		}
		
		// Created after the account switch block and before addViewButtons fills it, on every path
		// including isV9.
		textButtons = new ArrayList();

		addSeparator();
		// View buttons are added on every path; which views appear is filtered inside
		// addViewButtons.
		addViewButtons();
		
		// Window buttons appear only when neither isV9 nor isTheV9WhiteLabel is true, with a gap
		// and a vertical separator on each side.
		if(!app.isV9()&& !app.isTheV9WhiteLabel()){
			//Window Buttons
			addSeparator();
			separator = new JSeparator(SwingConstants.VERTICAL);
			add(separator);
			addSeparator();
					
			addWindowButtons();
			
			addSeparator();
			add(new JSeparator(SwingConstants.VERTICAL));
			addSeparator();
		}
			
		// Preferences
		if(!app.isV9()&& !app.isTheV9WhiteLabel()){
			// Both variants hand the click to the menu's preferences action, so toolbar and menu
			// do the same thing; the text button is local, leaving preferencesButton null.
			if(app.getControlManager().getFunctionCtrl().getBoolean("isTextOnlyToolbar", false)){
				JButton btnPreferences;
				btnPreferences = new JButton(resources.t("Preferences"));
				btnPreferences.addActionListener(new ActionListener(){
					public final void actionPerformed(ActionEvent e) {					
						app.getMenu().mnuPreferences_actionPerformed(e);
					}
				});
				btnPreferences.setCursor(new Cursor(Cursor.HAND_CURSOR));
				btnPreferences.setToolTipText(resources.t("Preferences"));
				
				if(app.getFunctionCtrl().getBoolean("isShowToolbarIconText")){
					btnPreferences.setText(String.format("<html><div ALIGN=CENTER VALIGN=TOP HEIGHT=45 WIDTH=45>%s</div><html>", resources.t("Preferences").replaceAll("  ", " ").replaceAll(" ","<br>")));
					btnPreferences.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				}
				
				add(btnPreferences);
			}else{
				preferencesButton = new IFXJLabelButton(Helper.getImageIcon(this.getClass(), iconPath+"Preferences.png"), Helper.getImageIcon(this.getClass(), iconPath+"Preferences_down.png")) {
					public final void mouse_actionPerformed(MouseEvent e) {					
						app.getMenu().mnuPreferences_actionPerformed(e);
					}
				};
				preferencesButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
				preferencesButton.setToolTipText(resources.t("Preferences"));
				
				if(app.getFunctionCtrl().getBoolean("isShowToolbarIconText")){
					preferencesButton.setText(String.format("<html><div ALIGN=CENTER VALIGN=TOP HEIGHT=45 WIDTH=45>%s</div><html>", resources.t("Preferences").replaceAll("  ", " ").replaceAll(" ","<br>")));
					preferencesButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				}
				
				add(preferencesButton);
			}
		}
		
		if(!app.isV9()&& !app.isTheV9WhiteLabel()){
			// Client accounts for agents
			if(app.getControlManager().isAgent() && !app.getControlManager().isCS()){
				clientAccountButton = new IFXJLabelButton(Helper.getImageIcon(this.getClass(), iconPath+"Client Account.png"), Helper.getImageIcon(this.getClass(), iconPath+"Client Account_down.png")) {
					public final void mouse_actionPerformed(MouseEvent e) {					
						app.getMenu().mnuAgentLogin_actionPerformed(e);
					}
				};
				clientAccountButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
				clientAccountButton.setToolTipText(resources.t("Client Accounts"));
				
				if(app.getFunctionCtrl().getBoolean("isShowToolbarIconText")){
					clientAccountButton.setText(String.format("<html><div ALIGN=CENTER VALIGN=TOP HEIGHT=45 WIDTH=45>%s</div><html>", resources.t("Client Accounts").replaceAll("  ", " ").replaceAll(" ","<br>")));
					clientAccountButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				}
				
				add(clientAccountButton);
			}
			// The trailing gap is added whether or not the client account button was.
			addSeparator();
		}
		
		// Statements and Interest exist only under isV9, not the white label, with a text-only
		// toolbar, the reverse of the conditions for the blocks above.
		if(app.isV9()&& !app.isTheV9WhiteLabel() && app.getControlManager().getFunctionCtrl().getBoolean("isTextOnlyToolbar", false)){
			JButton btnStatements = new JButton(resources.t("Statements"));
			// Agents open the date selector with RS.T("Select") in the client code slot; other
			// users get the code of the first activated client, so that list must hold at least
			// one client when the button is clicked.
			if(app.getControlManager().isAgent()){
				btnStatements.addActionListener(new ActionListener(){
					public final void actionPerformed(ActionEvent e) {
						PanelPrintableAccountStatementMonthlyDateSelect panelSelect = new PanelPrintableAccountStatementMonthlyDateSelect(app.getControlManager(), resources, RS.T("Select"), null, null);
						JDialog dialog = Helper.createDialog(resources.t("Show Statement by Date Range"), panelSelect, Helper.findParentFrame(app));
						dialog.setVisible(true);
					}
				});
			}else{
				btnStatements.addActionListener(new ActionListener(){
					public final void actionPerformed(ActionEvent e) {
						PanelPrintableAccountStatementMonthlyDateSelect panelSelect = new PanelPrintableAccountStatementMonthlyDateSelect(app.getControlManager(), resources, ((FXClient)app.getControlManager().getActivatedClientList().get(0)).getClientCode(), null, null);
						JDialog dialog = Helper.createDialog(resources.t("Show Statement by Date Range"), panelSelect, Helper.findParentFrame(app));
						dialog.setVisible(true);
					}
				});
			}
			btnStatements.setCursor(new Cursor(Cursor.HAND_CURSOR));
			btnStatements.setToolTipText(resources.t("Statements"));
			
			if(app.getFunctionCtrl().getBoolean("isShowToolbarIconText")){
				btnStatements.setText(String.format("<html><div ALIGN=CENTER VALIGN=TOP HEIGHT=45 WIDTH=45>%s</div><html>", resources.t("Statements").replaceAll("  ", " ").replaceAll(" ","<br>")));
				btnStatements.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			}

			// Keeps the family of the button's current font but sets a plain style at 15 points
			// for zh_GB or zh_TW, compared ignoring case, and 12 points for any other language.
			final String fontName = btnStatements.getFont().getFontName();
			if(resources.languageCode.equalsIgnoreCase("zh_GB") || resources.languageCode.equalsIgnoreCase("zh_TW")){
				btnStatements.setFont(new Font(fontName,Font.PLAIN,15));
			}
			else{
				btnStatements.setFont(new Font(fontName,Font.PLAIN,12));
			}
			
			add(btnStatements);
		}
	
		if(app.isV9()&& !app.isTheV9WhiteLabel() && app.getControlManager().getFunctionCtrl().getBoolean("isTextOnlyToolbar", false)){
			JButton btnInterest = new JButton(resources.t("Interest"));
			btnInterest.addActionListener(new ActionListener(){
				public final void actionPerformed(ActionEvent e) {
					// Opens the view named Product Facts through the menu rather than a dialog of
					// its own.
					app.getMenu().showFrame("Product Facts", null);
				}
			});
			btnInterest.setCursor(new Cursor(Cursor.HAND_CURSOR));
			btnInterest.setToolTipText(resources.t("Interest"));
			
			if(app.getFunctionCtrl().getBoolean("isShowToolbarIconText")){
				btnInterest.setText(String.format("<html><div ALIGN=CENTER VALIGN=TOP HEIGHT=45 WIDTH=45>%s</div><html>", resources.t("Interest").replaceAll("  ", " ").replaceAll(" ","<br>")));
				btnInterest.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			}

			final String fontName = btnInterest.getFont().getFontName();
			if(resources.languageCode.equalsIgnoreCase("zh_GB") || resources.languageCode.equalsIgnoreCase("zh_TW")){
				btnInterest.setFont(new Font(fontName,Font.PLAIN,15));
			}
			else{
				btnInterest.setFont(new Font(fontName,Font.PLAIN,12));
			}
			
			add(btnInterest);
		}
		
	}

	/**
	 * Function to add buttons for each view to the Toolbar of Application
	 */
	private void addViewButtons(){
		// Copies the app's list so the removals below leave the app's own list unchanged.
		ArrayList potentialList = new ArrayList(app.getAvailablePanelList());
		// Account Statement never gets a toolbar button.
		potentialList.remove("Account Statement");
		
		// Margin Deposit is dropped when sMarginInSite is unset.
		if(app.getControlManager().getFunctionCtrl().getString("sMarginInSite")==null){
			potentialList.remove("Margin Deposit");
		}
		
		buttonViewMap = new HashMap();
		
		// Skips Requote for city traders, EFP when the control manager does not show EFP, and any
		// Separator entry.
		for(int i=0;i<potentialList.size();i++){
			if(app.isCityTrader() && potentialList.get(i).toString().equals("Requote")){
				continue;
			}
			if(!app.getControlManager().isEFPShow() && potentialList.get(i).toString().equals("EFP")){
				continue;
			}
			if(potentialList.get(i).toString().equals("Separator")){
				continue;
			}
			
			if(app.getControlManager().getFunctionCtrl().getBoolean("isTextOnlyToolbar", false)){
				try {
					// The list value is the untranslated view name; only the caption is
					// translated, while buttonViewMap keeps the raw name that showFrame expects.
					JButton button = new JButton(this.resources.t(potentialList.get(i).toString()));
					
					button.addActionListener(new ActionListener(){
						public final void actionPerformed(ActionEvent e) {
							viewButton_actionPerformed(e);
						}
					});
					
					String viewName = potentialList.get(i).toString();
					// Outside isV9, or under the white label, every remaining view gets a button;
					// under plain isV9 only the nine views listed, compared ignoring case, do. A
					// button that fails this test is built but never added or mapped.
					if(!app.isV9() || app.isTheV9WhiteLabel() || 
							viewName.equalsIgnoreCase("Quote") ||
							viewName.equalsIgnoreCase("Advanced Quote") ||
							viewName.equalsIgnoreCase("Outstanding Orders") ||
							viewName.equalsIgnoreCase("Trading Log") ||
							viewName.equalsIgnoreCase("Liquidation") ||
							viewName.equalsIgnoreCase("Pending Orders") ||
							viewName.equalsIgnoreCase("Portfolio Summary") ||
							viewName.equalsIgnoreCase("Account Summary") ||
							viewName.equalsIgnoreCase("Chart")){
	
						button.setCursor(new Cursor(Cursor.HAND_CURSOR));
						
						final String fontName = button.getFont().getFontName();
						if(resources.languageCode.equalsIgnoreCase("zh_GB") || resources.languageCode.equalsIgnoreCase("zh_TW")){
							button.setFont(new Font(fontName,Font.PLAIN,15));
						}
						else{
							button.setFont(new Font(fontName,Font.PLAIN,12));
						}
						add(button);
						// The button itself is the key, so viewButton_actionPerformed can recover
						// the view name from the event source.
						buttonViewMap.put(button, potentialList.get(i));
					}
				} catch (Exception err) {
					logger.log(Level.WARNING,"Err in initViewButton",err);
				}
			}else{
				try {
					// Icons come from iconPath+"View/"+name, e.g. View/Quote.png and
					// View/Quote_down.png for the Quote view.
					IFXJLabelButton button = new IFXJLabelButton(Helper.getImageIcon(this.getClass(), iconPath+"View/"+potentialList.get(i).toString()+".png"), Helper.getImageIcon(this.getClass(), iconPath+"View/"+potentialList.get(i).toString()+"_down.png")) {
						public final void mouse_actionPerformed(MouseEvent e) {
							viewButton_actionPerformed(e);
						}
					};
					
					String viewName = potentialList.get(i).toString();
					if(!app.isV9() || app.isTheV9WhiteLabel() || 
							viewName.equalsIgnoreCase("Quote") ||
							viewName.equalsIgnoreCase("Advanced Quote") ||
							viewName.equalsIgnoreCase("Outstanding Orders") ||
							viewName.equalsIgnoreCase("Trading Log") ||
							viewName.equalsIgnoreCase("Liquidation") ||
							viewName.equalsIgnoreCase("Pending Orders") ||
							viewName.equalsIgnoreCase("Portfolio Summary") ||
							viewName.equalsIgnoreCase("Account Summary") ||
							viewName.equalsIgnoreCase("Chart")){
						// Only icon buttons are tracked for refresh; text buttons keep the caption
						// set when they were made.
						textButtons.add(this.new ButtonText(button, potentialList.get(i).toString()));
	
						button.setCursor(new Cursor(Cursor.HAND_CURSOR));
						
						final String fontName = button.getFont().getFontName();
						if(resources.languageCode.equalsIgnoreCase("zh_GB") || resources.languageCode.equalsIgnoreCase("zh_TW")){
							button.setFont(new Font(fontName,Font.PLAIN,15));
						}
						else{
							button.setFont(new Font(fontName,Font.PLAIN,12));
						}
						add(button);
						buttonViewMap.put(button, potentialList.get(i));
					}
				} catch (Exception err) {
					logger.log(Level.WARNING,"Err in initViewButton",err);
				}
			}
		}
	}
	
	/**
	 * Function to open the corresponding panel view on button click
	 * @param evt
	 */
	public void viewButton_actionPerformed(AWTEvent evt) {
		
		// The flag decides whether the source is cast to JButton or IFXJLabelButton, so it has to
		// hold the same value it had when the buttons were built, and the source must be a button
		// registered in buttonViewMap.
		if(app.getControlManager().getFunctionCtrl().getBoolean("isTextOnlyToolbar", false)){
			String button = buttonViewMap.get((JButton)evt.getSource()).toString();
			app.getMenu().showFrame(button, null);
		}else{
			String button = buttonViewMap.get((IFXJLabelButton)evt.getSource()).toString();
			app.getMenu().showFrame(button, null);
		}
	}
	
	/**
	 * Function to add the window buttons to the Toolbar of Application
	 */
	private void addWindowButtons(){
		
		// Each window button forwards to the matching menu action: tile, cascade, minimize all and
		// close all; tooltips and captions are set later by refresh, not here.
		tiledWindowButton = new IFXJLabelButton(Helper.getImageIcon(this.getClass(), iconPath+"Window/Tiled Window.png"), Helper.getImageIcon(this.getClass(), iconPath+"Window/Tiled Window_down.png")) {
			public final void mouse_actionPerformed(MouseEvent e) {
				app.getMenu().mnuTiledWindow_actionPerformed(e);
			}
		};
		tiledWindowButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add(tiledWindowButton);
		
		cascadeButton = new IFXJLabelButton(Helper.getImageIcon(this.getClass(), iconPath+"Window/Cascade.png"), Helper.getImageIcon(this.getClass(), iconPath+"Window/Cascade_down.png")) {
			public final void mouse_actionPerformed(MouseEvent e) {
				app.getMenu().mnuCascadeAll_actionPerformed(e);
			}
		};
		cascadeButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add(cascadeButton);
		
		minimizeAllButton = new IFXJLabelButton(Helper.getImageIcon(this.getClass(), iconPath+"Window/Minimize All.png"), Helper.getImageIcon(this.getClass(), iconPath+"Window/Minimize All_down.png")) {
			public final void mouse_actionPerformed(MouseEvent e) {
				app.getMenu().mnuMinimizeAll_actionPerformed(e);
			}
		};
		minimizeAllButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add(minimizeAllButton);
		
		closeAllButton = new IFXJLabelButton(Helper.getImageIcon(this.getClass(), iconPath+"Window/Close All.png"), Helper.getImageIcon(this.getClass(), iconPath+"Window/Close All_down.png")) {
			public final void mouse_actionPerformed(MouseEvent e) {
				app.getMenu().mnuCloseAll_actionPerformed(e);
			}
		};
		closeAllButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add(closeAllButton);	
		
	}
	
	/**
	 * Function to set the text and tooltip depending on the language set
	 * the Toolbar 
	 */
	public void refresh(){
		
		// Translations are read afresh on each call, so calling refresh again after a language
		// change updates tooltips and, when isShowToolbarIconText is set, captions and borders.
		for(int i=0;i<textButtons.size();i++){
			ButtonText buttonText = (ButtonText)textButtons.get(i);
			buttonText.getButton().setToolTipText(resources.t(buttonText.getText()));
			if(app.getFunctionCtrl().getBoolean("isShowToolbarIconText")){
			    buttonText.getButton().setText(String.format("<html><div ALIGN=CENTER VALIGN=TOP HEIGHT=45 WIDTH=45>%s</div><html>", resources.t(buttonText.getText()).replaceAll("  ", " ").replaceAll(" ","<br>")));
			    buttonText.getButton().setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			}
		}		
		
		// These four buttons exist only after addWindowButtons ran, which addButtons skips when
		// isV9() or isTheV9WhiteLabel() is true. In that case there is nothing more to refresh.
		if(tiledWindowButton == null){
			return;
		}
		tiledWindowButton.setToolTipText(resources.t("Tiled Window"));
		cascadeButton.setToolTipText(resources.t("Cascade"));
		minimizeAllButton.setToolTipText(resources.t("Minimize All"));
		closeAllButton.setToolTipText(resources.t("Close All"));
		
		if(app.getFunctionCtrl().getBoolean("isShowToolbarIconText")){
		    tiledWindowButton.setText(String.format("<html><div ALIGN=CENTER VALIGN=TOP HEIGHT=45 WIDTH=45>%s</div><html>", resources.t("Tiled Window").replaceAll("  ", " ").replaceAll(" ","<br>")));
		    tiledWindowButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		    cascadeButton.setText(String.format("<html><div ALIGN=CENTER VALIGN=TOP HEIGHT=45 WIDTH=45>%s</div><html>", resources.t("Cascade").replaceAll("  ", " ").replaceAll(" ","<br>")));
		    cascadeButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		    minimizeAllButton.setText(String.format("<html><div ALIGN=CENTER VALIGN=TOP HEIGHT=45 WIDTH=45>%s</div><html>", resources.t("Minimize All").replaceAll("  ", " ").replaceAll(" ","<br>")));
		    minimizeAllButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		    closeAllButton.setText(String.format("<html><div ALIGN=CENTER VALIGN=TOP HEIGHT=45 WIDTH=45>%s</div><html>", resources.t("Close All").replaceAll("  ", " ").replaceAll(" ","<br>")));
		    closeAllButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		}
	}

	/**
	 * Shows a popup with a hide item on right click on the toolbar
	 * @param e
	 */
	public void mouseClicked(MouseEvent e) {
		// BUTTON3 is the right button on a usual mouse; a new popup with a single Hide item is
		// built for each such click and shown at the click point.
		if(MouseEvent.BUTTON3 == e.getButton()){
			JPopupMenu popup = new JPopupMenu();
			JMenuItem hideItem = new JMenuItem(resources.t("Hide"));
			popup.add(hideItem);
			hideItem.addActionListener(new ActionListener(){
				public final void actionPerformed(ActionEvent ev){
					// Calls the overridden setVisible, so hiding goes through the app and also
					// updates the visible flag.
					setVisible(false);
				}
			});
			popup.show(this, e.getX(), e.getY());
		}
	}
	
	public void mousePressed(MouseEvent e) {
		
	}

	public void mouseReleased(MouseEvent e) {
		
	}

	public void mouseEntered(MouseEvent e) {
		
	}

	public void mouseExited(MouseEvent e) {
		
	}
	
	/**
	 * Returns the flag, not Component.isVisible, so it reflects the last setVisible call.
	 */
	public boolean getVisible(){
		return visible;
	}
	
	@Override
	public void setVisible(boolean val){
		// super.setVisible is not called; showing and hiding go through the app's displayToolbar
		// and hideToolbar, and only the flag is recorded here.
		if(!val){
			app.hideToolbar();
		}else{
			app.displayToolbar();
		}	
		
		// The flag is set after the app call, so if that call throws the flag keeps its old value.
		visible = val;
	}

	/**
	 * Initialize the Panel
	 */
	public void init(ControlManager control) {
		
	}

	/**
	 * To initialize the panel
	 */
	public void initLayout() {
		// Restores visibility from the app's user config under the panel name Toolbar.
		initLayout(app.getUserConfigHandler(), "Toolbar");
	}
	
	/**
	 * Function to save layout
	 */
	public void saveLayout(){
		try {
			// Any error, including the declared Exception, is logged so the caller carries on.
			saveLayout("Toolbar", app.getUserConfigHandler());
		} catch (Throwable err) {
			logger.log(Level.WARNING,"Err in saveLayout",err);
		}
	}

	/**
	 * Function to save layout for specified handler
	 * @param panelName
	 * @param handler
	 */
	public void saveLayout(String panelName, UserConfigHandler handler) throws Exception{
		// Without a handler nothing is stored.
		if(handler == null){return;}
		try{
			// Writes "true" or "false" under the PANEL_SETTING, SHOWING_VISIBLILITY key for the
			// panel name; initLayout reads back the same key.
			handler.setProperty(UserConfigHandler.getKey("PANEL_SETTING","SHOWING_VISIBLILITY",panelName), Boolean.toString(this.visible));
		}catch (Throwable err) {
			logger.log(Level.WARNING,"Err in saveLayout - visiblility of Toolbar",err);
		}
	}

	/**
	 * Function to initialize the layout
	 * @param handler
	 * @param panelName
	 */
	public void initLayout(UserConfigHandler handler, String panelName) {
		// Without a handler the current visibility is left as it is.
		if(handler == null){return;}
		
		String key = UserConfigHandler.getKey("PANEL_SETTING","SHOWING_VISIBLILITY",panelName);
		
		try{
			// A missing entry defaults to "true", so the toolbar shows the first time; any other
			// value, even "TRUE", hides it because the comparison is case sensitive.
			String vis = handler.getProperty(key, "true");
			
			if (vis.equals("true")) {
				setVisible(true);
			} else{
				setVisible(false);	
			}
		} catch (Throwable err) {
			// On any failure the error is logged and the toolbar is shown.
			logger.log(Level.WARNING,"Err in initLayout - visiblility of Toolbar",err);
			setVisible(true);
		} 
	}

	/**
	 * Function to close the Toolbar
	 */
	public void close() throws Throwable {
		
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}

	public void onOrderListChange() {
		
	}

	public String getPanelName() {
		// The same name used as the key part in initLayout and saveLayout.
		return "Toolbar";
	}

	/**
	 * Retrieve the list which contains a menu ItemList to be added on mouse right click
	 * @return the ArrayList of the hide and show menu items
	 */
	public ArrayList getSettingConfigList() {
		// Each call builds fresh items and replaces the fields; the ButtonGroup keeps only one
		// selected, and the current flag decides which starts selected.
		ArrayList list = new ArrayList();
		
		ButtonGroup group = new ButtonGroup();
		
		hideItem = new JRadioButtonMenuItem(resources.t("Hide"));
		hideItem.addActionListener(new ActionListener(){
			public final void actionPerformed(ActionEvent ev) {

				hideItem.setSelected(true);
				
				// Goes through the overridden setVisible, so the app hides the toolbar and the
				// flag is updated for the next save.
				setVisible(false);
			}
		});
		
		showItem = new JRadioButtonMenuItem(resources.t("Show"));
		showItem.addActionListener(new ActionListener(){
			public final void actionPerformed(ActionEvent ev) {
				
				showItem.setSelected(true);
				setVisible(true);
			}			
		});
		list.add(hideItem);
		list.add(showItem);
		
		group.add(hideItem);
		group.add(showItem);
		
		if (visible){
			showItem.setSelected(true);
		}
		else{
			hideItem.setSelected(true);
		}
		
		return list;
	}
	
	public void onDesktopFront(Object evt) {
	}
	
	/**
	 * Pairs an icon view button with its untranslated view name so refresh can translate the name
	 * again.
	 */
	private final class ButtonText{
		private IFXJLabelButton button;
		private String text;
		
		public ButtonText(IFXJLabelButton button, String string){
			this.button = button;
			text = string;
		}
		
		public final IFXJLabelButton getButton(){
			return button;
		}
		public final String getText(){
			return text;
		}
	}
	
}
