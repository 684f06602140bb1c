/*
 * Builds the Swing login form, collects a login ID, password, language and channel, and runs the
 * login on a worker thread so the dialog stays responsive. The button, the Enter key and an
 * automatic session login in isDv mode all lead into the prepare/perform methods. Those methods
 * swap in a ControlManager for the chosen channel and send the request. They then check status,
 * one-time passwords and password changes, load user data and close the parent dialog. Shared
 * fields such as loginInProgress, statusHelper, controlManager and selectedChannel carry state
 * between the UI thread and the worker. Any failure goes through resetAfterFailure, which either
 * restores the form or exits the JVM.
 */
package com.zalrilio.feapp.ui.User;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.AutoUpdateEx;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXException;
import com.zalrilio.feapp.IFXOrderPLManager;
import com.zalrilio.feapp.RequestWorker.AccountWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.BareBonesBrowserLaunch;
import com.zalrilio.feapp.util.GridLayout2;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXLogin;
import com.zalrilio.model.FXLoginEx;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.RequestCmd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLHandshakeException;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

public class PanelLogin extends JPanel {

	private Logger logger = Logger.getLogger("PanelLogin");

	/**
	 * Keys into the "USER" section of the user config. loadUserConfig reads them to prefill the
	 * form, and prepareLogin and prepareAutoLogin write them back once a channel is known.
	 */
	public final static String LOGIN_ID = UserConfigHandler.getKey("USER", "LOGIN_ID");
	public final static String LANG_CODE = UserConfigHandler.getKey("USER", "LANG_CODE");
	public final static String CHANNEL_NAME = UserConfigHandler.getKey("USER", "CHANNEL_NAME");

	/**
	 * Filled by prepareLogin from the fields or from system properties, and read by
	 * loginUserCredentials. In auto login, loginId comes from the BSLoginID parameter and is later
	 * replaced by the ID the server returns.
	 */
	private String loginId = "";
	private String password = "";
	/**
	 * Assigned only here. It controls whether the about image is added at the top, whether the
	 * white background is applied and whether showLoginStatus re-adds the progress panel.
	 */
	private boolean showBanner = true;
	/**
	 * Set to true just before a login request is sent and cleared by every failure path. When a
	 * perform method finds it already set, it only disposes the dialog and returns.
	 */
	private boolean loginInProgress = false;
	private ControlManager controlManager;
	private AppletMain applet;
	private boolean agentModeAllowed;
	private UserConfigHandler userConfig;
	/**
	 * Starts as "" and is given the first channel by loadUserConfig unless channel history is
	 * disabled. An empty value makes prepareLogin and prepareAutoLogin return false, so no request
	 * is sent.
	 */
	private String selectedChannel;
	/**
	 * Maps each untranslated channel name to its radio button, so refreshLocalizedText can put
	 * fresh translated text on the buttons after a language change.
	 */
	private HashMap channelButtons;
	/**
	 * Decided in the constructor before initComponents runs. When it is false, forgotPasswordLabel
	 * is never created, so every use of that label is guarded by this flag.
	 */
	private boolean forgotPasswordEnabled = false;
	private String forgotPasswordUrl;
	/**
	 * Holds the language value appended to the forgot-password URL. It is rewritten by
	 * refreshLocalizedText and read when the label is clicked.
	 */
	private StringBuilder languageParam = new StringBuilder();
	private RS resources;
	private JLabel aboutLabel;
	private JPanel formPanel;
	private JLabel userCodeLabel;
	private JTextField loginIdField;
	private JCheckBox overrideCheckBox;
	private JLabel passwordLabel;
	private JPasswordField passwordField;
	private JLabel languageLabel;
	private JComboBox languageCombo;
	private ButtonGroup channelGroup;
	private JPanel channelPanel;
	private JLabel serverLabel;
	private JPanel buttonPanel;
	private IFXJButton loginButton;
	/**
	 * Passed into each login request to report progress. showLoginStatus replaces it with a new
	 * instance for every attempt, so earlier references go stale.
	 */
	private LoginStatusHelper statusHelper;
	private JPanel statusPanel;
	private JLabel forgotPasswordLabel;
	private boolean loginTestEnabled;
	private JButton loginTestButton;
	private JCheckBox loginTestOverrideCheckBox;
	private JToolTip capsLockTip = new JToolTip();
	private PopupFactory popupFactory = PopupFactory.getSharedInstance();
	/**
	 * Non-null only while the caps-lock hint is showing. PopupHideTimer reads and clears it
	 * through the static accessors at the end of the class.
	 */
	private Popup capsLockPopup;
	
	/**
	 * Every border set on this panel is dropped, so layout spacing comes only from the child
	 * components' own borders.
	 */
	public void setBorder(Border border) {
		/* borders are ignored */
	}

	public PanelLogin(AppletMain applet) {
		try {
			this.applet = applet;
			this.controlManager = applet.getControlManager();
			this.agentModeAllowed = applet.isAgentModeAllow();
			this.resources = applet.getResourceBundle();
			channelButtons = new HashMap();
			this.loginTestEnabled = applet.getFunctionCtrl().getBoolean("isUserLoginByFrontEndTest");
			this.forgotPasswordUrl = applet.getFunctionCtrl().getString("forgotPwdWebsite", "");
			
			// The flag ends up true only for a non-null, non-empty URL taken from the
			// forgotPwdWebsite setting.
			if(forgotPasswordUrl != null && forgotPasswordUrl != "" && forgotPasswordUrl.length() > 0){
				forgotPasswordEnabled = true;
			}
			else{
				forgotPasswordEnabled = false;
			}

			// Must run after forgotPasswordEnabled is decided, because initComponents creates
			// forgotPasswordLabel only when the flag is set.
			initComponents();
			refreshLocalizedText();
			// With isDv and both BSSessionID and BSLoginID present, the user does not type
			// anything: the session login starts on a background thread straight from the
			// constructor.
			if (this.applet != null && this.applet.getParameter("BSSessionID", "").length() > 0 && this.applet.getParameter("BSLoginID", "").length() > 0 && this.applet.isDv()){//Dummy client for BS
				this.loginId = this.applet.getParameter("BSLoginID", "");
				startBsSessionLogin();
			} else if (this.applet.isDv()){//Dummy client for BS with invalid Session ID and Login ID
				this.loginId = this.applet.getParameter("BSLoginID", "fail");
				new MessagePopup(applet.getMainFrame(), resources.t("Login"),
						resources.t("Err_Invalid_Login"), -1, resources, null, 1).show();
				resetAfterFailure();
			}
		} catch (Exception e) {
			// A failure anywhere in construction is only logged, so the panel may be left partly
			// built.
			logger.log(Level.WARNING, "Err in constructor", e);
		}
	}
	
	
	private void initComponents() throws Exception {
		
		String aboutImage;
		BorderLayout borderLayout = new BorderLayout();
		aboutLabel = new JLabel();
		formPanel = new JPanel();
		// The three leading spaces indent the labels, and refreshLocalizedText uses the same
		// prefix when it puts the text back.
		userCodeLabel = new JLabel("   " + resources.t("User code"));
		loginIdField = new JTextField(15);
		loginIdField.setName("LoginLoginID");
		overrideCheckBox = new JCheckBox(resources.t("Override"));
		passwordLabel = new JLabel("   " + resources.t("Password"));
		passwordField = new JPasswordField(15);
		passwordField.setName("LoginPassword");
		languageLabel = new JLabel("   " + resources.t("Language"));
		channelGroup = new ButtonGroup();
		channelPanel = new JPanel();
		serverLabel = new JLabel("   " + resources.t("Server"));
		buttonPanel = new JPanel();
		loginButton = new IFXJButton(resources.t("Login"));
		loginButton.setName("LoginButtonLogin");
		statusHelper = new LoginStatusHelper(resources);
		statusPanel = new JPanel();
		selectedChannel = ""; /* pending selection from configuration */
		if(forgotPasswordEnabled){
			forgotPasswordLabel = new JLabel("   " + resources.t("Forgot Password?"));
		}

		// languages is parallel to the available language codes. The combo shows display names,
		// and onLanguageChanged maps the chosen name back to a code.
		String[] tempLangCodes = applet.getAvailableLanguageCode();
		String[] languages = new String[tempLangCodes.length];
		String langCode;
		for (int i = 0; i < applet.getAvailableLanguageCode().length; i++) {
			langCode = applet.getAvailableLanguageCode()[i];
			languages[i] = resources.getNameByLangCode(langCode);
		}
		languageCombo = new JComboBox(languages);
		// Called again after loadUserConfig, because that method may change the applet's language
		// code.
		syncLanguageCombo();

		setLayout(borderLayout);
		this.setOpaque(true);

		// load the about image
		if ((aboutImage = applet.getFunctionCtrl()
				.getString("aboutImage")) != null) {
			// The about image is loaded only when the aboutImage setting is non-null.
			aboutLabel.setIcon(Helper.getImageIcon(this.getClass(), aboutImage));
			aboutLabel.invalidate();
			aboutLabel.validate();
			aboutLabel.repaint();
		}
		aboutLabel.setBorder(new EmptyBorder(0, 0, 10, 0));
		if (showBanner) {
			add(aboutLabel, BorderLayout.NORTH);
		}

		// set the custom fields visibility
		overrideCheckBox.setSelected(false);
		// Stays hidden until handleLoginStatus sees login status 13 or 17, which reveals and ticks
		// it.
		overrideCheckBox.setVisible(false);

		// layout the form
		formPanel.setOpaque(true);
		// Rows of three cells filled in add order. Row one holds the user code, the field and the
		// override box, and row two holds the password, the field and a filler. The language row
		// has only two entries, so the next component added fills its third cell. That is either
		// an empty label, followed by the server label, the channel panel and the button panel, or
		// the button panel itself.
		formPanel.setLayout(new GridLayout2(0, 3));
		formPanel.add(userCodeLabel);
		formPanel.add(loginIdField);
		formPanel.add(overrideCheckBox);

		formPanel.add(passwordLabel);
		formPanel.add(passwordField);
		formPanel.add(new javax.swing.JLabel("   "));

		formPanel.add(languageLabel);
		formPanel.add(languageCombo);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		// The glue pushes the login button to the bottom of its grid cell.
		buttonPanel.add(Box.createVerticalGlue());
		buttonPanel.add(loginButton);
		if (applet.isChannelSelectable()) {
			formPanel.add(new JLabel(""));

			serverLabel.setVerticalAlignment(SwingConstants.TOP);
			formPanel.add(serverLabel);
			// channel group panel
			String[] channelNames = applet.getChannelAddressBook()
					.getChannelNames();
			channelPanel.setLayout(new java.awt.GridLayout(0, 1));
			// w becomes the width of the widest translated channel name. Each button is sized to
			// its own text width and 14 pixels high.
			int w = 0;
			for (int i = 0; i < channelNames.length; i++) {
				JRadioButton tempBtn = new JRadioButton(resources
						.t(channelNames[i]));
				FontMetrics fm = applet
						.getFontMetrics(applet.getCurrentFont());
				int itemSize = fm.stringWidth(resources.t(channelNames[i]));
				w = w < itemSize ? itemSize : w;
				
				tempBtn.setPreferredSize(new Dimension(itemSize, 14));
				tempBtn.setName("LoginChannel"+channelNames[i]);
				channelGroup.add(tempBtn);
				channelPanel.add(tempBtn);
				channelButtons.put(channelNames[i], tempBtn);
			}
			FontMetrics fm = applet.getFontMetrics(applet.getCurrentFont());
			int h = fm.getHeight();
			// The height depends on isCocus. With 3 channels and a font height of 15, the channel
			// panel is 15*(3*2-1)=75 pixels tall instead of 15*3=45.
			if(applet.isCocus()) {
				channelPanel.setPreferredSize(new Dimension(w,
								h * (channelNames.length * 2 - 1)));
			} else {
				channelPanel.setPreferredSize(new Dimension(w,
								h * (channelNames.length)));
			}
			formPanel.add(channelPanel);
			formPanel.add(buttonPanel);
		} else {
			formPanel.add(buttonPanel);
		}
		
		if(forgotPasswordEnabled){
			formPanel.add(forgotPasswordLabel);
			forgotPasswordLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
			forgotPasswordLabel.addMouseListener(new MouseListener(){
				public final void mouseClicked(MouseEvent arg0) {
					// Opens the URL with the current language, for example "?lang=jp" when the
					// applet language is ja.
					BareBonesBrowserLaunch.openURL(forgotPasswordUrl + "?lang=" + languageParam.toString());
				}
				public final void mouseEntered(MouseEvent arg0) {}
				public final void mouseExited(MouseEvent arg0) {}
				public final void mousePressed(MouseEvent arg0) {}
				public final void mouseReleased(MouseEvent arg0) {}
			});
			
		}

		add(formPanel, BorderLayout.CENTER);

		// add actions
		loginButton.addActionListener(new java.awt.event.ActionListener() {
			public final void actionPerformed(java.awt.event.ActionEvent e) {
				onLoginClicked(e);
			}
		});

		languageCombo.addActionListener(new java.awt.event.ActionListener() {
			public final void actionPerformed(java.awt.event.ActionEvent e) {
				onLanguageChanged(e);
			}
		});

		// layout the status
		statusHelper.getProgressPanel().setVisible(false);
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
		statusPanel.add(Box.createRigidArea(new Dimension(2, 20)));
		statusPanel.add(statusHelper.getProgressPanel());
		this.add(statusPanel, BorderLayout.SOUTH);

		// apply background color
		if (showBanner && !applet.isiStateTrader()) {
			applyBackground(Color.WHITE);
		}

		// load user config
		loadUserConfig();
		syncLanguageCombo();
		
		ArrayList comps = Helper.getComponentList(this);
		int i = comps.size();
		// Walks every component returned by Helper.getComponentList. The cast throws for anything
		// that is not a JTextComponent and the catch skips it, so only text components get the key
		// listener.
		while(i-- > 0) {
			try {
				JTextComponent comp = (JTextComponent)comps.get(i);
				comp.addKeyListener(new KeyAdapter() {
					public final void keyPressed(KeyEvent keyEvent) {
						try {
							// The caps-lock state is checked on every key press. The popup is
							// placed 30 pixels below the password field's origin in screen terms.
							// For example, a field at (100,50) in a frame at (200,300) puts the
							// popup at (300,380).
							if (Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK)) {
								Point parentPoint = SwingUtilities.convertPoint(passwordField, 0, 0, PanelLogin.this);
								Point framePoint = SwingUtilities.convertPoint(PanelLogin.this, parentPoint, applet.getMainFrame());
								Rectangle frameRect = applet.getMainFrame().getBounds();
								Point screenPoint = new Point(framePoint.x + frameRect.x, framePoint.y + frameRect.y + 30);
								// Only one hint popup exists at a time, and a PopupHideTimer is
								// started each time a new one is shown.
								if (capsLockPopup == null) {
									capsLockTip.setTipText(resources.t("Caps Lock is on"));
									capsLockPopup = popupFactory.getPopup(passwordField, capsLockTip, screenPoint.x, screenPoint.y);
									capsLockPopup.show();
									// PopupHideTimer receives this panel and is started each time
									// a new popup is shown.
									new PopupHideTimer(PanelLogin.this).start();
								}
							} else {
								if (capsLockPopup != null) {
									capsLockPopup.hide();
									capsLockPopup = null;
								}
							}
						} catch (Throwable e) {
						}
						int keyCode = keyEvent.getKeyCode();
						// Enter in any text field starts the same login as the button.
						if (keyCode == KeyEvent.VK_ENTER) {
							onEnterKey(keyEvent);
						}
					}
				});
			} catch (Exception ex) {
				//Ignore if the component is not JTextComponent
			}
		}

		// The test button and its override box are added last, so they take the next free cells at
		// the end of the grid.
		if (loginTestEnabled) {
			loginTestButton = new JButton(resources.t("User Login Test"));
			loginTestButton.addActionListener(new java.awt.event.ActionListener() {
				public final void actionPerformed(java.awt.event.ActionEvent e) {
					onLoginTest(e);
				}
			});
			loginTestOverrideCheckBox = new JCheckBox(resources.t("User Login Test - Override"));
			formPanel.add(loginTestButton);
			formPanel.add(loginTestOverrideCheckBox);
		}
	}

	public void addNotify() {
		super.addNotify();
		// Runs once the panel joins a window. It focuses the password field when the login ID was
		// prefilled from the user config, and the login ID field otherwise.
		if (loginIdField.getText() != null && loginIdField.getText().length() > 0){
			passwordField.requestFocus();
		}else{
			loginIdField.requestFocus();
		}
	}

	private void loadUserConfig() {
		userConfig = applet.getUserConfigHandler();
		loginIdField.setText(userConfig.getProperty(LOGIN_ID, ""));
		String langCode = applet.getLanguageCode(); 
		// Unless ignoreUserConfigLang is set, the saved language code is used only if it is among
		// the available codes. For example, a saved code missing from the list falls back to the
		// applet's current code.
		if(!(applet.getFunctionCtrl().getBoolean("ignoreUserConfigLang"))) {
			langCode = userConfig.getProperty(LANG_CODE, langCode);
			String[] tempLangCodes = applet.getAvailableLanguageCode();
			boolean found = false;
			for (int i = 0; i < tempLangCodes.length && !found; i++) {
				found = tempLangCodes[i].equals(langCode);
			}
			if (!found) {
				langCode = applet.getLanguageCode();
			}
		}
		applet.setLanguageCode(langCode);

		String[] channelNames = applet.getChannelAddressBook().getChannelNames();
		
		// With channel history disabled and channels selectable, no channel is preselected and
		// selectedChannel stays "". The user must pick one, or readSelectedChannel shows a prompt.
		if(applet.isChannelHistoryDisabled() && applet.isChannelSelectable()) {
			return;
		} else {		
			// Requires at least one channel name. The first channel is the default, and its button
			// is found by comparing translated text without regard to case.
			selectedChannel = channelNames[0];
			if (applet.isChannelSelectable()) {
				Enumeration e = channelGroup.getElements();
				while (e.hasMoreElements()) {
					JRadioButton tempBtn = (JRadioButton) e.nextElement();
					if (tempBtn.getText().equalsIgnoreCase(resources.t(selectedChannel))) {
						tempBtn.setSelected(true);
						break;
					}
				}
			}
	
			if (applet.isChannelSelectable()) {
				// A saved channel whose translated name matches a button overrides the default.
				// selectedChannel then holds the button text, which prepareLogin replaces through
				// readSelectedChannel when channels are selectable.
				String channelName = userConfig.getProperty(CHANNEL_NAME, "");
				Enumeration e = channelGroup.getElements();
				while (e.hasMoreElements()) {
					JRadioButton tempBtn = (JRadioButton) e.nextElement();
					if (tempBtn.getText().equalsIgnoreCase(resources.t(channelName))) {
						selectedChannel = tempBtn.getText();
						tempBtn.setSelected(true);
						break;
					}
				}
			}
		}
	}

	private String readSelectedChannel() {
		// Takes the text of the selected button and maps it back to the untranslated channel name
		// by comparing it with each translation.
		String channelName = "";
		Enumeration e = channelGroup.getElements();
		while (e.hasMoreElements()) {
			JRadioButton tempBtn = (JRadioButton) e.nextElement();
			if (tempBtn.isSelected()) {
				channelName = tempBtn.getText();
			}
		}
		if (channelName.length() > 0) {
			String[] channelNames = applet.getChannelAddressBook()
					.getChannelNames();
			for (int i = 0; i < channelNames.length; i++) {
				if (channelName.equalsIgnoreCase(resources
						.t(channelNames[i]))) {
					return channelNames[i];
				}
			}
		}
		// Reached when no button is selected or no translation matches. The user is prompted, and
		// the empty result makes the prepare methods return false.
		new MessagePopup(applet.getMainFrame(), resources.t("Login"), resources
				.t("Please Select a Login Channel"), -1,
				resources, null, 1).show();
		return "";
	}

	private void applyBackground(Color color) {
		this.setBackground(color);
		overrideCheckBox.setBackground(color);
		formPanel.setBackground(color);
		statusPanel.setBackground(color);
		channelPanel.setBackground(color);
		buttonPanel.setBackground(color);
		statusHelper.getProgressPanel().setBackground(color);
		Enumeration e = channelGroup.getElements();
		while (e.hasMoreElements()) {
			((JRadioButton) e.nextElement()).setBackground(color);
		}
	}


	private void onLanguageChanged(java.awt.event.ActionEvent e) {
		// Converts the chosen display name back to a code, switches both the resource bundle and
		// the applet language, and then retranslates this panel and the menu. A failure while
		// refreshing is only logged.
		String langCode = resources.getLangCodeByName((String) languageCombo
				.getSelectedItem());
		applet.getResourceBundle().set(langCode);
		applet.setLanguageCode(langCode);
		try {
			refreshLocalizedText();
			applet.getMenu().refresh();
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Err in cboLanguage_actionPerformed - refresh; applet.getMenu().refresh",
					ex);
		}
	}

	private void syncLanguageCombo() {
		// Selects the display name of the applet's current language code. The combo items come
		// from the same getNameByLangCode mapping.
		String langName = resources.getNameByLangCode(applet.getLanguageCode());
		languageCombo.setSelectedItem(langName);
	}

	private void refreshLocalizedText() throws Exception {
		syncLanguageCombo();
		// Fonts are reapplied because the current font may depend on the language just selected.
		userCodeLabel.setFont(applet.getCurrentFont());
		loginIdField.setFont(applet.getCurrentFont());
		overrideCheckBox.setFont(applet.getCurrentFont());
		passwordLabel.setFont(applet.getCurrentFont());
		languageLabel.setFont(applet.getCurrentFont());
		loginButton.setFont(applet.getCurrentFont());
		serverLabel.setFont(applet.getCurrentFont());
		if(forgotPasswordEnabled){
			forgotPasswordLabel.setFont(applet.getCurrentFont());
		}
		// Each button is retranslated from its untranslated key. One failing button is logged and
		// does not stop the rest.
		for (Iterator iter = channelButtons.keySet().iterator(); iter.hasNext();) {
			try {
				String channel = iter.next().toString();
				JRadioButton tempBtn = (JRadioButton) channelButtons
						.get(channel);
				tempBtn.setFont(applet.getCurrentFont());
				tempBtn.setText(resources.t(channel));
			} catch (Exception ex) {
				logger.log(Level.WARNING,
						"Err in referesh - set channel font", ex);
			}
		}
		
		userCodeLabel.setText("   " + resources.t("User code"));
		overrideCheckBox.setText(resources.t("Override"));
		passwordLabel.setText("   " + resources.t("Password"));
		languageLabel.setText("   " + resources.t("Language"));
		serverLabel.setText("   " + resources.t("Server"));
		loginButton.setText(resources.t("Login"));
		
		if(forgotPasswordEnabled){
			// The leading HTML line breaks push the link text down inside its grid cell.
			forgotPasswordLabel.setText("<html><br><br>&nbsp;&nbsp;&nbsp;<FONT color=\"#000099\"><u>" + resources.t("Forgot Password?") + "</u></html>");
			// Maps the applet language to the forgot-password parameter: en, zh_TW and zh_GB pass
			// through, ja becomes jp, and any other code falls back to en.
			if(applet.getLanguageCode().equals("en")){
				languageParam.delete(0, languageParam.length());
				languageParam.insert(0, "en");
			}else if(applet.getLanguageCode().equals("zh_TW")){
				languageParam.delete(0, languageParam.length());
				languageParam.insert(0, "zh_TW");
			}else if(applet.getLanguageCode().equals("zh_GB")){
				languageParam.delete(0, languageParam.length());
				languageParam.insert(0, "zh_GB");
			}else if(applet.getLanguageCode().equals("ja")){
				languageParam.delete(0, languageParam.length());
				languageParam.insert(0, "jp");
			}else{
				languageParam.delete(0, languageParam.length());
				languageParam.insert(0, "en");
			}
		}
		final JDialog parentFrame;
		// The parent dialog is repacked so it fits the new text widths, and its title is
		// retranslated. Both steps are skipped when no parent dialog is found.
		if ((parentFrame = Helper.findParentDialog(this)) != null) {
			parentFrame.pack();
			parentFrame.setTitle(resources.t("Login"));
		}
	}

	private void setFormEnabled(boolean enabled) {
		// Locks or unlocks every input while a login runs. The password field is made both
		// non-editable and disabled.
		loginButton.setEnabled(enabled);
		loginIdField.setEnabled(enabled);
		passwordField.setEditable(enabled);
		languageCombo.setEnabled(enabled);
		overrideCheckBox.setEnabled(enabled);
		Enumeration e = channelGroup.getElements();
		while (e.hasMoreElements()) {
			((JRadioButton) e.nextElement()).setEnabled(enabled);
		}
		passwordField.setEnabled(enabled);
	}

	private void resetAfterFailure() {
		// Clears the in-progress flag and hides the progress panel before any other recovery step,
		// so a later attempt can start.
		loginInProgress = false;
		statusHelper.getProgressPanel().setVisible(false);
		// Outside isDv mode the form is reused: the ControlManager is closed, the password is
		// cleared, and focus returns to the password field on the event thread. Focus is queued
		// with invokeLater because this method is called from login worker threads.
		if (!applet.isDv()) {
			if (controlManager != null)
				controlManager.close();
			passwordField.setText("");
			SwingUtilities.invokeLater(new Runnable() {
				public final void run() {
					Helper.findParentDialog(PanelLogin.this)
							.requestFocus();
					passwordField.requestFocusInWindow();
					passwordField.requestFocus();
					passwordField.setCaretPosition(0);
				}
			});
			setFormEnabled(true);
			applet.getMenu().setMenuEnable(true);
		} else {
			// In isDv mode there is no form to return to, so the dialog is disposed, the login
			// window is marked hidden and the JVM exits with status 0.
			Helper.disposeParentDialog(PanelLogin.this);
			applet.setLoginWindowShowing(false);
			if (controlManager != null) {
				controlManager.close();
			}
			System.exit(0);
		}
	}

	private void startBsSessionLogin() {
		// The form and menu are disabled before the worker starts, so no second login can be
		// triggered while the session login runs.
		setFormEnabled(false);
		applet.getMenu().setMenuEnable(false);
		new Thread(new Runnable() {
			public final void run() {
				performAutoLogin();
			}
		}).start();
	}

	private void onEnterKey(KeyEvent e) {
		startLoginThread();
	}

	private void onLoginClicked(ActionEvent e) {
		startLoginThread();
	}

	private void startLoginThread() {
		// Before the worker thread starts, saving to the default config is switched off and the
		// function configuration is reset, so settings loaded during login start from the reset
		// state.
		setFormEnabled(false);
		applet.getMenu().setMenuEnable(false);
		applet.getFunctionCtrl().setSaveToDefaultConfig(false);
		applet.getFunctionCtrl().resetFunctionConfig();
		new Thread(new Runnable() {
			public final void run() {
				performLogin();
			}
		}).start();
	}

	private void onLoginTest(ActionEvent e) {
		// Same as a normal login start, except that the function configuration is not reset before
		// the test runs.
		setFormEnabled(false);
		applet.getMenu().setMenuEnable(false);
		new Thread(new Runnable() {
			public final void run() {
				performLoginTest();
			}
		}).start();
	}

	private boolean prepareLogin() {
		loginId = loginIdField.getText();
		password = new String(passwordField.getPassword());
		// With an empty login ID, both values fall back to the IFX_LOGINID and IFX_PASSWORD system
		// properties. A property that is not set keeps the current value.
		if (loginId == null || loginId.length() == 0) {
			loginId = System.getProperty("IFX_LOGINID", loginId);
			password = System.getProperty("IFX_PASSWORD", password);
		}
		if(applet.isChannelSelectable()) {
			selectedChannel = readSelectedChannel();
		}

		// Only when a channel is known are the login ID, language and channel saved and a
		// ControlManager prepared for that channel. All later requests use this ControlManager. A
		// failed config save is logged and does not stop the login.
		if (selectedChannel != null && selectedChannel.length() > 0) {
			try {
				userConfig.setProperty(LOGIN_ID, loginId);
				userConfig.setProperty(LANG_CODE, applet.getLanguageCode());
				userConfig.setProperty(CHANNEL_NAME, selectedChannel);
			} catch (Exception e) {
				logger
						.log(Level.WARNING,
								"Err in initLoginData - save user config", e);
			}
			controlManager = applet.prepareControlManager(selectedChannel);
			return true;
		}
		return false;
	}
	
	private boolean prepareAutoLogin() {
		// Same as prepareLogin, except that loginId already comes from the BSLoginID parameter and
		// no password is read.
		if(applet.isChannelSelectable()) {
			selectedChannel = readSelectedChannel();
		}
		
		if (selectedChannel != null && selectedChannel.length() > 0) {
			try {
				userConfig.setProperty(LOGIN_ID, loginId);
				userConfig.setProperty(LANG_CODE, applet.getLanguageCode());
				userConfig.setProperty(CHANNEL_NAME, selectedChannel);
			} catch (Exception e) {
				logger.log(Level.WARNING,
						"Err in initLoginData - save user config", e);
			}
			controlManager = applet.prepareControlManager(selectedChannel);
			return true;
		}
		return false;
	}

	private void showLoginStatus() {
		// Removes the old progress panel and creates a new LoginStatusHelper, so each attempt
		// starts with a fresh progress display. This must run before the login call, which
		// receives statusHelper.
		statusPanel.remove(statusHelper.getProgressPanel());
		synchronized (getTreeLock()) {
			validateTree();
		}
		statusHelper = new LoginStatusHelper(resources);
		if (showBanner)
			statusPanel.add(statusHelper.getProgressPanel(), BorderLayout.SOUTH);
		statusHelper.getProgressPanel().setVisible(true);
		validate();
	}
	
	private FXLogin loginBsSession() throws Exception {
		// The flag is set before the request, so a perform method entered while this request is
		// running only closes the dialog.
		loginInProgress = true;
		// send login request
		return controlManager.loginBSUser(loginId, applet.getParameter("BSSessionID", ""), statusHelper);
	}

	private FXLogin loginUserCredentials() throws Exception {
		loginInProgress = true;
		// send login request
		return controlManager.loginUser(loginId, password, overrideCheckBox
				.isSelected(), statusHelper);
	}

	private boolean handleLoginStatus(FXLogin result) {
		// Login statuses above 2 are failures: the user sees a description from
		// StatusMessageConst, the form is reset and false is returned.
		if (result.getLoginStatus() > 2) {
			if (result.getLoginStatus() == 13 || result.getLoginStatus() == 17) {
				overrideCheckBox.setVisible(true);
				overrideCheckBox.setSelected(true);
			}
			boolean isExFlg = false;
			// For statuses 12 and 17, an FXLoginEx result adds its error login type to the
			// message; otherwise -1 is passed.
			if( result.getLoginStatus() == 17 ||
				result.getLoginStatus() == 12 )
			{
				if( result instanceof FXLoginEx )
				{	
					isExFlg = true;
				}
			}
			new MessagePopup(applet.getMainFrame(), resources.t("Login"),
					StatusMessageConst.getUserLoginDesc(resources, result.getLoginStatus(), 
									isExFlg?((FXLoginEx)result).getErrorLoginType():-1,
									controlManager.getFunctionCtrl().getString("customerServiceEmail")==null?null:controlManager.getFunctionCtrl().getString("customerServiceEmail")),
					-1, resources, null, 1)
					.show();
			resetAfterFailure();
			return false;
		}

		// An agent in the CS agent group is rejected when agent mode is not allowed, even though
		// the server accepted the login.
		if (result.isAgent() && !agentModeAllowed
				&& result.getAgentGroupType() == FXLogin.CS_AGENT_GROUP_TYPE) {
			new MessagePopup(applet.getMainFrame(), resources.t("Login"),
					resources.t("Msg_Agent_Mode_Not_Allowed"),
					-1, resources, null, 1).show();
			resetAfterFailure();
			return false;
		}
		return true;
	}

	private boolean verifyFirstTimeOtp () {
		// A one-element DataBufferInt acts as a mutable flag that the window listener can change,
		// because a captured local must be final. A value of 1 means the dialog was not closed.
		final DataBufferInt otpFlag = new DataBufferInt(1);
		otpFlag.setElem(0, 1);

		PanelOTPLogin panel = new PanelOTPLogin(applet, 2);
		AccountWorker worker = new AccountWorker(controlManager);
		try {
			FXResultSet userSecretKeyResultSet = null;
			String userSecretKey = worker.getUserSecretKey();
			
			// When the worker reports "NULL", a new secret is generated by the OTP panel and
			// stored before the SMS request is sent.
			if (userSecretKey.equals("NULL")) {
				userSecretKey = panel.secretCodeGenerator();
				worker.storeUserSecretKey(userSecretKey, false);
			}
			
			// The SMS request carries the branch code, the user code, 1 or 0 for agent, the secret
			// and 5. A failure here is only logged, and the dialog is still shown.
			RequestCmd cmdSend = new RequestCmd("spNSOneTimePasswordSMSSend",
					1);
			cmdSend.append(controlManager.getBranchCode()); // branch code
			cmdSend.append(controlManager.getUserCode());
			cmdSend.append(controlManager.isAgent() ? 1:0);
			cmdSend.append(userSecretKey); // secret code
			cmdSend.append(5);
			
			Integer returnValue = (Integer) controlManager.sendRequestReply(cmdSend);
			if (returnValue.intValue() == -1) 
				System.out.println("Err in Frist time login OTP");
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Err in Frist time login OTP", ex);
		}
			
		WindowAdapter changelistener = new WindowAdapter () {
			public final void windowClosing(WindowEvent e) {
				otpFlag.setElem(0, 0);
			}
			public final void windowClosed(WindowEvent e) {
				otpFlag.setElem(0, 0);
			}
			};
			final JDialog dialog = Helper.createDialog(resources.t("One time Verification Code"),
					panel, Helper.findParentFrame(this));
	        dialog.addWindowListener(changelistener);
	        dialog.setVisible(true);
		// Read right after setVisible returns. A wrong code or a closed window logs the user out
		// and restarts the applet, and then the form is reset.
		if (!panel.isOTPCorrect() || otpFlag.getElem(0) == 0){
			try {
				controlManager.logoutUser();
				applet.stop();
				applet.initApplet();
			} catch (Exception e) {
				logger.log(Level.WARNING, "Err in onOTPChange", e);
			}
			resetAfterFailure();
			return false;
		} else {
			return true;
		}
	}
	
	private boolean checkPasswordChange(FXLogin result) {
		// Two SMS OTP settings are read, one for the user and one for the branch. If either query
		// fails, the login is aborted.
		int securityStatus = result.getSecurityStatus();
		int EnableOTPbySMS = 0;
		int EnableOTPbySMSOnBranch = 0;
		try {
			EnableOTPbySMS = queryOtpSetting (false, true);
			EnableOTPbySMSOnBranch = queryOtpSetting (true, true);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Err in "
					+ "onPasswordChange - isOTPAllowed checking failed ", e);
			resetAfterFailure();
			return false;
		}
		// OTP is required when the user setting is 1, or when it is -1 (not found) and the branch
		// setting is 1. For example, user 0 skips OTP whatever the branch says, and user -1 with
		// branch 0 also skips it.
		if(EnableOTPbySMS!=1 && (EnableOTPbySMS!=-1 || EnableOTPbySMSOnBranch!=1) || verifyFirstTimeOtp() ) {
			// Security status -1 or -3 forces a password change. Closing the dialog counts as
			// refusing, which logs out, restarts the applet and resets the form.
			if (securityStatus == -1 || securityStatus == -3) {
				final DataBufferInt changeFlag = new DataBufferInt(1);
				changeFlag.setElem(0, 1);
				PanelChangePassword cp = new PanelChangePassword(controlManager,
						controlManager.getSessionID(), controlManager
								.isAgent(), result.getSecurityStatus(), false, resources);
				WindowAdapter changelistener = new WindowAdapter () {
				public final void windowClosing(WindowEvent e) {
					changeFlag.setElem(0, 0);
				}
				public final void windowClosed(WindowEvent e) {
					changeFlag.setElem(0, 0);
				}
				};
				final JDialog dialog = Helper.createDialog(resources.t("Change Password"),
						cp, Helper.findParentFrame(this));
		        dialog.addWindowListener(changelistener);
		        dialog.setVisible(true);
				if (changeFlag.getElem(0) == 0){
					try {
						controlManager.logoutUser();
						applet.stop();
						applet.initApplet();
					} catch (Exception e) {
						logger.log(Level.WARNING,
								"Err in onPasswordChange - handle user does not change password - fail to logout ", e);
					}
					resetAfterFailure();
					return false;
				}
			}
			// For non-agents with passwords not disabled, status -1 or -4 forces a service
			// password change. Only windowClosing counts as refusing here, and status -1 can lead
			// to both dialogs in turn.
			if (controlManager.getSecuritySetting().getPasswordDisabled() == 0 && !controlManager.isAgent() && (securityStatus == -1 || securityStatus == -4)){
	            final DataBufferInt serviceFlag = new DataBufferInt(1);
	            serviceFlag.setElem(0, 1);
	            
	            PanelChangePassword cp = new PanelChangePassword(controlManager,
						controlManager.getSessionID(), controlManager
								.isAgent(), result.getSecurityStatus(), true, resources);
	            WindowAdapter changelistener = new WindowAdapter(){
	                @Override
	                public void windowClosing(WindowEvent e) {
	                	serviceFlag.setElem(0, 0);
	                }
	            };
	            final JDialog dialog = Helper.createDialog(resources.t("Change Service Password"),
	            		cp, Helper.findParentFrame(this));
				dialog.addWindowListener(changelistener);
	            dialog.setVisible(true);
	            if (serviceFlag.getElem(0) == 0)  {
	                try {
	                    controlManager.logoutUser();
	                    applet.stop();
	                    applet.initApplet();
	                } catch (Exception e) {
	                	logger.log(Level.WARNING, 
								"Err in onPasswordChange - handle user does not change service pin - fail to logout ", e);
	                }
	                resetAfterFailure();
	                return false;
	            }
	        }
			return true;
		}
		else {
			// Reached only when verifyFirstTimeOtp returned false.
			resetAfterFailure();
			return false;
		}
	}

	private void loadUserData() throws Throwable {
		// Loads settings, orders, the P&L manager and margin call alert levels, moving the
		// progress bar from 10 to 40. Any Throwable stops the login in the caller.
		statusHelper.setProgressBarValue(10);
		// get settings
		controlManager.refreshSetting();

		statusHelper.setProgressBarValue(20);
		controlManager.refreshOrderList();

		statusHelper.setProgressBarValue(30);
		IFXOrderPLManager plManager = new IFXOrderPLManager(controlManager);
		controlManager.setPLManager(plManager);

		statusHelper.setProgressBarValue(40);
		applet.initMarginCallAlertLevel();
		
		return;
	}

	private void initQuoteStream() {
		// start connect to stream server, after login
		try {

			statusHelper.setProgressBarValue(50);

			statusHelper.setProgressBarValue(60);

			// Progress moves to 70 only if the stream connector started. A failure is logged as
			// severe, but the login carries on without quotes.
			controlManager.getQSManager().startStreamConnector();

			statusHelper.setProgressBarValue(70);
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					"Err in initStreamConnector - init the ui and start quote data polling",
					e);
		}
	}

	private void showClientAccounts() {
		// For CS users, a multiple-client panel is filled from the ControlManager. Other agents
		// first refresh the AE client list and then see PanelLoginClient.
		if (controlManager.isCS()) {
			final PanelLoginMultipleClient clientListPanel = new PanelLoginMultipleClient(
					resources);
			clientListPanel.init(controlManager);
			Helper.dialogPopup(resources.t("Client Accounts"),
                    clientListPanel, Helper
							.findParentFrame(PanelLogin.this));
		} else {
			// get client accounts
			controlManager.refreshAEClientList(); // refresh this list
			// display client accounts if any
			final PanelLoginClient clientListPanel = new PanelLoginClient(controlManager, resources);
			Helper.dialogPopup(resources.t("Client Accounts"), clientListPanel, Helper
							.findParentFrame(PanelLogin.this));
		}

		statusHelper.setProgressBarValue(80);

		// After the client choice, the applet's work is started and client map polling begins,
		// with progress moving from 80 to 90.
		applet.initWork();
		statusHelper.setProgressBarValue(90);

		controlManager.startClientMapPolling();
	}

	private void selectSingleClient() {
		// add this client account to activate list (default)
		FXClient client = (FXClient) controlManager.getClientList().get(0);
		controlManager.addActivatedClient(client.getClientCode());
		statusHelper.setProgressBarValue(80);

		applet.initWork();
		statusHelper.setProgressBarValue(90);

		controlManager.startClientMapPolling();
	}

	private void performLogin() {
		
		try {
			// An auto-update runs only in standalone, non-debug mode with a non-empty properties
			// name and outside Java Web Start. Creating AutoUpdateEx is the whole step, and any
			// error is printed while the login carries on.
			if(this.applet.isStandalone() && 
				!this.applet.isDebugMode()) {
				String autoUpdateConfigFileName = null;
				autoUpdateConfigFileName = this.applet.getParameter("AutoUpdateProperties", "AutoUpdate.properties");
				if (!autoUpdateConfigFileName.isEmpty() && !this.applet.isRunningJavaWebStart()){
					AutoUpdateEx autoUpdImp = new AutoUpdateEx(this.applet, autoUpdateConfigFileName);
					autoUpdateConfigFileName = null;
					autoUpdImp = null;
				}
			}
		} catch (Throwable e1) {
			e1.printStackTrace();
		}						
		// When an attempt is already in progress, the dialog is simply closed.
		if (loginInProgress) {
			Helper.disposeParentDialog(PanelLogin.this);
			return;
		}

		FXLogin result;
		try {
			// prepare the control manager
			if (!prepareLogin()) {
				resetAfterFailure();
				return;
			}

			// show the login progress
			showLoginStatus();

			result = new FXLogin();
			// The status is preset to 10 so that skipping the request still leads to a failure.
			// For example, a 21-character password sends nothing, and handleLoginStatus rejects
			// status 10 because it is above 2.
			result.setLoginStatus(10);
			
			if(password.length() > 20){
				result.setLoginStatus(10);				
			}else{
				result = loginUserCredentials();
			}
			
			// A null result resets the form and shows the helper's status panel in its own dialog.
			if (result == null) {
				resetAfterFailure();
				Helper.createDialog(resources.t("Login"), statusHelper
						.getLoginStatusPanel(), applet.getMainFrame()).setVisible(true);
				return;
			}
		} catch (SSLHandshakeException e) {
			resetAfterFailure();
			logger.log(Level.SEVERE,
					"SSLHandshakeException in login - sendLoginRequest", e);
			new MessagePopup(applet.getMainFrame(), resources.t("Login"),
					resources.t("SSL Certificate validation Error"), -1, resources, null, 1).show();
			return;
		} catch (Exception e) {
			resetAfterFailure();
			logger.log(Level.SEVERE,
					"Exception in login - sendLoginRequest", e);
			Helper.createDialog(resources.t("Login"), statusHelper
					.getLoginStatusPanel(), applet.getMainFrame()).setVisible(true);
			return;
		}

		// check the result of the sending login request, if falied display the
		// error message
		if (!handleLoginStatus(result)) {
			return;
		}
		int status = result.getSecurityStatus();
        if (status == -2) { // OTP
            try {
                // For security status -2, a second factor is asked only when the user's bEnableOTP
                // setting is exactly 1. A missing setting gives 0 and skips it.
                if (getOtpStatus() == 1) {
                    final PanelOTPLogin otplogin = new PanelOTPLogin(applet, 1);
                    final JDialog dialog = Helper.createDialog(resources.t("Second Authentication"),
                    		otplogin, applet.getMainFrame());
                    dialog.setVisible(true);
                    if (!otplogin.isOTPCorrect()) {
                        new MessagePopup(applet.getMainFrame(), resources.t("Second Authentication"),
                                resources.t("Err_Invalid_OTP"), -1, resources, null, 1).show();
                        resetAfterFailure();
                        return;
                    }
                }
            } catch (Exception e) {
                resetAfterFailure();
                Helper.createDialog(resources.t("Second Authentication"), statusHelper
                        .getLoginStatusPanel(), applet.getMainFrame()).setVisible(true);
                return;
            }
        }
        // get the user data (progress is shown in the progress bar)
        try {
			// User data is loaded after the OTP step but before the password-change check.
			loadUserData();
		} catch (Throwable e) {
			resetAfterFailure();
			logger
					.log(Level.SEVERE,
							"Err in login - onLoginSuccess - fail to get user data start polling",
							e);
			Helper.createDialog(resources.t("Login"), statusHelper
					.getLoginStatusPanel(), applet.getMainFrame()).setVisible(true);
			return;
		}

		// check the password change unless OTP was required
		if (result.getSecurityStatus() != -2){
			if (!checkPasswordChange(result))
				return;
		}
		initQuoteStream();

		// agents choose client accounts, other users use their own client
		if (controlManager.isAgent()) {
			showClientAccounts();
		} else {
			selectSingleClient();
		}

		// display the login status
		statusHelper.setProgressBarValue(100);

		// dispose the login panel
		Helper.disposeParentDialog(PanelLogin.this);
		applet.setLoginWindowShowing(false);

		// show announcements
		applet.popUpAnnouncement(true);
	}

	private void performAutoLogin() {
		
		try {
			// Unlike performLogin, the auto-update here is not limited by an empty properties name
			// or by Java Web Start.
			if (this.applet.isStandalone() && !this.applet.isDebugMode()) {
				String autoUpdateConfigFileName = null;
				autoUpdateConfigFileName = this.applet.getParameter("AutoUpdateProperties", "AutoUpdate.properties");
				AutoUpdateEx autoUpdImp = new AutoUpdateEx(this.applet, autoUpdateConfigFileName);
				autoUpdateConfigFileName = null;
				autoUpdImp = null;
			}
		} catch (Throwable e1) {
			e1.printStackTrace();
		}	
		if (loginInProgress) {
			Helper.disposeParentDialog(PanelLogin.this);
			return;
		}

		FXLogin result;
		try {
			// prepare the control manager
			if (!prepareAutoLogin()) {
				loginInProgress = false;
				statusHelper.getProgressPanel().setVisible(false);
				System.exit(0);
				return;
			}

			// show the login progress
			showLoginStatus();

			result = new FXLogin();
			result.setLoginStatus(10);
			result = loginBsSession();
			if (result == null) {
				loginInProgress = false;
				statusHelper.getProgressPanel().setVisible(false);
				Helper.createDialog(resources.t("Login"), statusHelper
						.getLoginStatusPanel(), applet.getMainFrame()).setVisible(true);
				System.exit(0);
				return;
			}
			// loginId is replaced with the ID the server returns, rather than the BSLoginID
			// parameter.
			loginId = result.getLoginID();
		} catch (SSLHandshakeException e) {
			loginInProgress = false;
			statusHelper.getProgressPanel().setVisible(false);
			logger.log(Level.SEVERE,
					"SSLHandshakeException in login - sendLoginRequest", e);
			new MessagePopup(applet.getMainFrame(), resources.t("Login"),
					resources.t("SSL Certificate validation Error"), -1, resources, null, 1).show();
			System.exit(0);
			return;
		} catch (Exception e) {
			loginInProgress = false;
			statusHelper.getProgressPanel().setVisible(false);
			logger.log(Level.SEVERE,
					"Exception in login - sendLoginRequest", e);
			Helper.createDialog(resources.t("Login"), statusHelper
					.getLoginStatusPanel(), applet.getMainFrame()).setVisible(true);
			System.exit(0);
			return;
		}

		// check the result of the sending login request, if falied display the
		// error message
		if (!handleLoginStatus(result)) {
			return;
		}
		// get the user data (progress is shown in the progress bar)
		try {
			loadUserData();
		} catch (Throwable e) {
			loginInProgress = false;
			statusHelper.getProgressPanel().setVisible(false);
			logger
					.log(Level.SEVERE,
							"Err in login - onLoginSuccess - fail to get user data start polling",
							e);
			Helper.createDialog(resources.t("Login"), statusHelper
					.getLoginStatusPanel(), applet.getMainFrame()).setVisible(true);
			System.exit(0);
			return;
		}

		initQuoteStream();

		// Always activates the first client, even for agents.
		selectSingleClient();

		// display the login status
		statusHelper.setProgressBarValue(100);

		// dispose the login panel
		Helper.disposeParentDialog(PanelLogin.this);
		applet.setLoginWindowShowing(false);

		// show announcements
		applet.popUpAnnouncement(true);
	}

	private void performLoginTest() {
		// Sends a test login, saves the returned rows to a user-chosen CSV file and closes the
		// dialog. No user data, stream or client setup is done.
		if (loginInProgress) {
			Helper.disposeParentDialog(PanelLogin.this);
			return;
		}
		try {
			if (!prepareLogin()) {
				resetAfterFailure();
				return;
			}

			showLoginStatus();
			loginInProgress = true;
			FXResultSet result = controlManager.loginUserTest(loginTestOverrideCheckBox.isSelected(), statusHelper);
			if (result == null){
				resetAfterFailure();
				Helper.createDialog(resources.t("Login"), statusHelper
						.getLoginStatusPanel(), applet.getMainFrame()).setVisible(true);
				return;
			}
			String record = "";
			// Each row becomes seven values, each followed by a comma, and ends with CRLF. Column
			// 2 becomes true or false from an int equal to 1. For example,
			// ("A1",5,1,0,"HK","ok","Co") gives "A1,5,true,0,HK,ok,Co,\r\n".
			while (result.next()) {
				record += result.getString(0) + ","
						+ result.getInt(1) + ","
						+ (result.getInt(2)==1) + ","
						+ result.getInt(3) + "," 
						+ result.getString(4) + ","
						+ result.getString(5) + "," 
						+ result.getString(6) + "," 
						+ "\r\n";
			}
			try {
				JFileChooser chooser = new JFileChooser();
				int returnVal = chooser.showSaveDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					// A title line with the applet title and channel name and a header line are
					// written before the rows, all in UTF-8. Cancel writes nothing. Any other
					// chooser result, or a failure to create the file, is thrown, logged, and the
					// flow still closes the dialog.
					if (file.exists() || file.createNewFile()) {
						FileOutputStream fout = new FileOutputStream(file);
						try {
							String title = "User Login Test: "
								+ applet.getAppletTitle().trim() 
								+ "-"
								+ applet.getChannelAddress().getChannelName().trim()
								+ "\r\n";
							String cloumTitle = "ClientORAgentCode, branchCode, Agent, Status, branchName, Description, CompanyName"+"\r\n";
							fout.write(title.getBytes("UTF8"));
							fout.write(cloumTitle.getBytes("UTF8"));
							fout.write(record.getBytes("UTF8"));
						} catch (Throwable t){
							throw t;
						} finally {
							try {
								fout.close();
							} catch (IOException ioe) {
								logger.log(Level.WARNING, "FileOutputStream close Error", ioe);
							}
						}
						
					} else throw new Exception();
				} else if (returnVal == JFileChooser.CANCEL_OPTION) {
				} else throw new Exception();
			} catch (Exception e) {
				logger.log(Level.SEVERE,
						"Err in loginTest - record testing statistic", e);
			}
		} catch (SSLHandshakeException e) {
			resetAfterFailure();
			logger.log(Level.SEVERE,
					"SSLHandshakeException in loginTest - sendLoginRequest", e);
			new MessagePopup(applet.getMainFrame(), resources.t("Login"),
					resources.t("SSL Certificate validation Error"), -1, resources).show();
			return;
		} catch (Exception e) {
			resetAfterFailure();
			logger.log(Level.SEVERE,
					"Exception in loginTest - sendLoginRequest", e);
			Helper.createDialog(resources.t("Login"), statusHelper
					.getLoginStatusPanel(), applet.getMainFrame()).setVisible(true);
			return;
		}
		statusHelper.setProgressBarValue(100);
		Helper.disposeParentDialog(PanelLogin.this);
		applet.setLoginWindowShowing(false);
	}
	
    /*
     * Returns the user's OTP setting value (0 when not found)
     */
    private int getOtpStatus() throws FXException, IOException, Exception {
    	// The user-level bEnableOTP setting. performLogin asks for a second factor only when this
    	// returns exactly 1.
    	return queryOtpSetting(false,false);
    }
    
	/*
	 * Returns the OTP setting value: 1 enabled, 0 disabled.
	 * When the setting is not found, returns -1 for the SMS setting and 0 otherwise.
	 */
	private int queryOtpSetting(boolean isBranch, boolean isEnableOTPbySMS) throws FXException, IOException, Exception {
		// Builds a spBOParameterSettingGet request with the session, 3, a scope (0 for branch,
		// otherwise 1 for agents and 2 for others), the branch code, the parameter name and the
		// user code.
		RequestCmd cmd = new RequestCmd("spBOParameterSettingGet",
				2);
		cmd.append(controlManager.getSessionID());
		cmd.append(3);
		if(isBranch) {
			cmd.append(0);
		} else {
			if(controlManager.isAgent()) {
				cmd.append(1);
			} else {
				cmd.append(2);
			}
		}
		cmd.append(controlManager.getBranchCode());
		if(isEnableOTPbySMS) {
			cmd.append("bEnableOTPbySMS"); //parameter name
		} else {
			cmd.append("bEnableOTP"); //parameter name
		}
		cmd.append(controlManager.getUserCode());
		try {
			FXResultSet rs = (FXResultSet) controlManager.sendRequestReply(cmd);
			if(rs.size()==0) {
				if(isEnableOTPbySMS) return -1;
				else return 0;
			} else {
				// Otherwise the first row's sValue is parsed as an int. A non-numeric value throws
				// NumberFormatException, which is logged and rethrown like every other failure.
				rs.next();
				return Integer.parseInt(rs.getString("sValue"));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in PanelLogin-isOTPAllowed",e);
			throw e;
		}
	}

	/**
	 * Static accessors used by PopupHideTimer to reach the private capsLockPopup.
	 */
	static final Popup getCapsLockPopup(PanelLogin panelLogin) {
		return panelLogin.capsLockPopup;
	}

	/**
	 * Setting null here lets the key listener create a new hint popup on the next key press while
	 * caps lock is on.
	 */
	static final void setCapsLockPopup(PanelLogin panelLogin, Popup popup) {
		panelLogin.capsLockPopup = popup;
	}
}
