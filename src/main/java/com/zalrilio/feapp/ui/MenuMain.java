/*
 * Builds the applet's main menu bar and two tab strips, and keeps them in step with the internal
 * frame manager. The Connection, Account, Setting, View, Window and Help menus are all created
 * once; resetMenu, initAgentMenu and initClientMenu then switch which items are visible for the
 * logged-out, agent and client states. paint draws the user code, channel and optional branch name
 * at the right edge once a ControlManager has been supplied. tabbedMenuBar holds one tab per frame
 * of the current workspace and mirrors the Window > Go To menu through three lookup maps. Only
 * initGoToMenu rebuilds those maps. workspaceTabs lists the workspaces and lets the user rename a
 * tab in place, with a marker character standing for the caret. The layout items load and save
 * frame layouts through the InternalFrameManager and then return to the first workspace.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.FXPanelException;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.ui.Account.PanelAccountSummary;
import com.zalrilio.feapp.ui.AdvancedQuote.PanelQuoteAdvancedConfig;
import com.zalrilio.feapp.ui.Preferences.PanelPreferences;
import com.zalrilio.feapp.ui.User.PanelAccountSwitch;
import com.zalrilio.feapp.ui.User.PanelCSManage;
import com.zalrilio.feapp.ui.User.PanelChangePassword;
import com.zalrilio.feapp.ui.User.PanelLoginClient;
import com.zalrilio.feapp.ui.User.PanelLoginMultipleClient;
import com.zalrilio.feapp.ui.User.PanelSMSEnable;
import com.zalrilio.feapp.ui.util.DesktopUtils;
import com.zalrilio.feapp.ui.util.GBEFileSystemView;
import com.zalrilio.feapp.ui.util.InternalFrameLayout;
import com.zalrilio.feapp.ui.util.InternalFrameManager;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.ui.util.frameInWorkspace;
import com.zalrilio.feapp.util.BrowserLauncher;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.model.FXClient;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.ColorUIResource;

public class MenuMain extends JMenuBar implements ChangeListener, KeyListener {
    private static Logger logger = Logger.getLogger("MenuMain");
    public static Font FontMSMincho = new Font("MS Mincho", 0, 12);
    
    /**
     * Null until initAgentMenu or initClientMenu stores it. paint checks for null, but most
     * handlers and getToolTipText dereference it directly, so they assume a login has already
     * happened.
     */
    private ControlManager controlManager = null;
    private AppletMain applet;

    private InternalFrameManager internalFrameManager; 
    /**
     * Every visible label in this class is passed through this object's t method before it is
     * shown.
     */
    private RS resourceBundle; 

    private JMenu connectionMenu;
    private JMenuItem clientAccountsItem;
    private JMenuItem loginItem;
    private JMenuItem manageCsItem;
    private JMenuItem logoutItem;
    
    private JMenu accountMenu;
    private JMenuItem switchAccountItem;
    
    private JMenu settingMenu;
    private JMenu configMenu;
    private JMenuItem preferencesItem;
    private JMenu lookAndFeelMenu;
    private JMenuItem fontItem;
    private JMenuItem changePasswordItem;
    private JMenuItem changeServicePasswordItem;
    private JMenuItem smsNotificationItem;
    private JMenuItem otpVerificationItem;
    private ButtonGroup chartGroup;
    private JRadioButtonMenuItem chartItem;
    private JRadioButtonMenuItem newChartItem;
    private JMenu layoutMenu;
    private JMenuItem loadLayoutItem;
    private JMenu recentLayoutMenu;
    private JMenuItem saveLayoutItem;
    private JMenuItem saveLayoutAsItem;
    private JCheckBoxMenuItem saveLayoutOnExitItem;
    private JMenuItem defaultLayoutItem;
    
    private JTabbedPane tabbedMenuBar;
    private JPopupMenu popupMenu;
    private JMenuItem closeItem;
    private JMenuItem closeAllExceptItem;
    private JMenuItem restoreItem;
    private JMenuItem minimizeItem;
    private JMenuItem maximizeItem;
    
    /**
     * Maps each Go To menu item to the JLabel used as its tab component in tabbedMenuBar. Frames
     * without a tab have no entry. The popup actions find the menu item, and from it the worker,
     * by matching the right-clicked tab component against these values.
     */
    private HashMap gotoTabLabels;
    /**
     * Index of the tab under the last right-click that opened the popup menu. Every popup action
     * reads the tab component at this index.
     */
    private int rightClickTabIndex = -1;
    
    private JTabbedPane workspaceTabs;
    
    /**
     * True while a workspace tab title is being edited. It is set by a double-click and cleared by
     * Enter, Escape, focus loss or the next mouse press on workspaceTabs.
     */
    private boolean renaming = false;
    /**
     * Set when editing starts and cleared by the first key event. If it is still set when the edit
     * is committed, nothing was typed and the old title is put back, which removes the caret
     * marker.
     */
    private boolean renamePending = false;
    private String oldTitle = "";
    /**
     * Tab index under the most recent click or press on workspaceTabs, or -1 when the pointer was
     * not over a tab.
     */
    private int renameTabIndex;
    /**
     * Tab index recorded by the previous mouse press. commitRename writes the edited title here,
     * and for a double-click this equals renameTabIndex, because the press always precedes the
     * click.
     */
    private int pendingTabIndex = 0;
    /**
     * Colours saved when editing starts, so that they can be restored on every path that ends the
     * edit.
     */
    private Color renameBackground;
    private Color renameForeground;
    
    private JMenu viewMenu;
    /**
     * Maps each View menu item to the untranslated panel name it was built from. The handler
     * therefore receives the key rather than the displayed label.
     */
    private HashMap viewItemMap;
    private JMenu windowMenu;
    private JMenu goToMenu;
    private JMenuItem tiledWindowItem;
    private JMenuItem cascadeItem;
    private JMenuItem closeAllItem;
    private JMenuItem minimizeAllItem;
    /**
     * Go To menu item to InternalFrameWorker. It is replaced by a new map on every initGoToMenu
     * call.
     */
    private HashMap gotoFrameMap;
    /**
     * Tab title, for example "2. Quote", to InternalFrameWorker. Lookups go by the exact title
     * text, so a tab title must only be changed through renameTabbedMenu, which re-keys the entry.
     */
    private HashMap gotoTabFrameMap;
    
    /**
     * Recent-layout menu item to the file path it opens.
     */
    private HashMap recentLayoutMap;
    
    private JMenu helpMenu;
    private JMenuItem aboutItem;
    private JMenuItem disclaimerItem;
    private JSeparator helpSeparator;
    private JSeparator disclaimerSeparator;
    
    /**
     * Becomes true once initHelpMenu adds at least one help link. It decides whether helpSeparator
     * is shown.
     */
    private boolean hasHelpUrls = false;
    
    private String newTitle;
    private String currentTitle;
    
    /**
     * Lets keyPressed suppress the character insertion of the keyTyped event that follows the same
     * key.
     */
    private boolean keyTypedAllowed = true;
    /**
     * True only while initGoToMenu rebuilds the tabs, so that stateChanged skips the selection
     * events caused by removeAll and addTab.
     */
    private boolean refreshingGoTo = false;
    
    /**
     * Pixel width of the branch name measured in the last paint. getToolTipText uses it to limit
     * the tooltip to the right-hand end of the bar.
     */
    private int tabTitleWidth = 0;
    
    // marks the caret position while a workspace tab is being renamed
    private String renameSeparator = "*";

    /**
     * The resource bundle and frame manager are taken from the applet before initComponents,
     * because building the menus uses both. Any exception from building or labelling is only
     * logged, which leaves a partly built bar.
     */
    public MenuMain(AppletMain app, boolean b) { 
    	applet = app;
    	resourceBundle = applet.getResourceBundle();
    	
        internalFrameManager = applet.getInternalFrameManager();  
        
        try {
            initComponents();
            refresh();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Err in constructor",  e);
        }
    } 
    
    @Override
    public void paint(Graphics g) {
        // The text is drawn after super.paint so that it sits on top of the menus. Nothing extra
        // is drawn before a ControlManager has been set.
        super.paint(g);
        
        if (controlManager != null) {
	        String code = controlManager.getUserCode();
	        
	        String makeup = null;
	        try {
	        	// A failure here is logged and handled like a null result, so the plain "code @
	        	// channel" format is used.
	        	makeup = controlManager.getExternalCode();
	        } catch (Exception ex) {
	        	logger.info("failed in geting external code");
	        }
	        
	        if (makeup == null) {
	        	// Example: user code C001 on a read-only session gives "C001" + " (Read Only)" + "
	        	// @ " + the channel name, with each fixed part passed through resourceBundle.t.
	        	code += controlManager.isReadOnly() ? resourceBundle.t(" (Read Only)") : "";
	        	
	        	code += " @ " + resourceBundle.t(applet.getChannelAddress().getChannelName());
	        	
	        } else {
	        	code = resourceBundle.t("Account") + ":" + makeup + " DV " + resourceBundle.t("Trading Platform") + "\n "
	        		+ resourceBundle.t("Account") + ":" + controlManager.getUserCode();
	        }
	        
	        g.setFont(applet.getCurrentFont());
	
	        // The branch suffix and the branch tooltip appear only when both function flags are
	        // true. The branch name width stored here is what getToolTipText later tests against.
	        if (controlManager.getFunctionCtrl().getBoolean("isBranchInfoDisplay") && controlManager.getFunctionCtrl().getBoolean("companyNameInMenuBar")) {
	        	String branchName = controlManager.getBranchCompanyName();
	        		
	        	tabTitleWidth = applet.getFontMetrics(applet.getCurrentFont()).stringWidth(branchName);
	        	
	        	code += " - " + branchName;
	        	
	        	String phone = controlManager.getBranchSetting().getBranchPhone();
	        	// A missing branch phone is shown as N/A in the tooltip rather than as "null".
	        	if (phone == null) {
	        		phone = "N/A";
	        	}
	        	
	        	// tooltip
	        	this.setToolTipText(new StringBuffer().append("<html>")
	        										  .append("&nbsp;").append(resourceBundle.t("Branch")).append(": ").append(controlManager.getBranchCompanyName()).append("&nbsp;")
	        										  .append("<br>")
	        										  .append("&nbsp;").append(resourceBundle.t("Hotline")).append(": ").append(phone).append("&nbsp;")
	        										  .append("</html>").toString());
	        }
	        
	        int width = applet.getFontMetrics(applet.getCurrentFont()).stringWidth(code);
	        
	        // Right-aligned against the main frame's width, not the menu bar's width. For example,
	        // a 1200 px frame and 300 px of text draw at x = 1200 - 300 - 14 = 886, with the
	        // baseline 14 px from the top.
	        g.drawString(code, applet.getMainFrame().getWidth() - width - 14, 14);
        }
    } 
    
    @Override
    public String getToolTipText(MouseEvent event) {
    	// A tooltip is returned only when both branch flags are on and the pointer lies in the
    	// last tabTitleWidth pixels of the frame width. For example, with a 1200 px frame and a
    	// 150 px branch name, only x > 1050 shows it. This reads controlManager without a null
    	// check.
    	if (controlManager.getFunctionCtrl().getBoolean("isBranchInfoDisplay") && 
    			controlManager.getFunctionCtrl().getBoolean("companyNameInMenuBar") && 
    			event.getX() > applet.getMainFrame().getWidth() - tabTitleWidth) {
    		return getToolTipText();
    	} else {
    		return null;
    	}
    }

    /**
     * Creates every menu component first and wires them afterwards. The order matters:
     * lookAndFeelMenu must exist before initLookAndFeelMenu fills it, tabbedMenuBar and
     * gotoTabLabels before initGoToMenu, both separators before initHelpMenu, and workspaceTabs
     * before resetMenu hides it.
     */
    final void initComponents() throws Exception { 
        // file menu item
        connectionMenu = new JMenu();
        clientAccountsItem = new JMenuItem();
        loginItem = new JMenuItem();
        loginItem.setName("MenuLogin");
        manageCsItem = new JMenuItem();
        logoutItem = new JMenuItem();
        logoutItem.setName("MenuLogout");

        //account menu item
        accountMenu = new JMenu();
        switchAccountItem = new JMenuItem();
        
        //setting menu item
        settingMenu = new JMenu();
        configMenu = new JMenu();
        preferencesItem = new JMenuItem();
        lookAndFeelMenu = new JMenu();
        fontItem = new JMenuItem();
        changePasswordItem = new JMenuItem();
        changeServicePasswordItem = new JMenuItem();
        smsNotificationItem = new JMenuItem();
        otpVerificationItem = new JMenuItem();
        
        chartGroup = new ButtonGroup();
        chartItem = new JRadioButtonMenuItem();
        newChartItem= new JRadioButtonMenuItem();
        layoutMenu = new JMenu();
        loadLayoutItem = new JMenuItem();
        recentLayoutMenu = new JMenu();
        saveLayoutItem = new JMenuItem();
        saveLayoutAsItem = new JMenuItem();
        saveLayoutOnExitItem = new JCheckBoxMenuItem();
        defaultLayoutItem = new JMenuItem();
        
        // view menu
        viewMenu =  new JMenu();
        
        // window menu
        windowMenu = new JMenu();
        goToMenu = new JMenu();
        
        tiledWindowItem = new JMenuItem();
        cascadeItem = new JMenuItem();
        closeAllItem = new JMenuItem();
        minimizeAllItem = new JMenuItem();
        
        // help menu
        helpMenu = new JMenu();
        aboutItem = new JMenuItem();
        disclaimerItem = new JMenuItem();
        
        // Filled before lookAndFeelMenu is attached to the Setting menu. It relies on the applet's
        // name, path and class arrays.
        initLookAndFeelMenu();

        this.add(connectionMenu); 
        connectionMenu.add(clientAccountsItem);
        connectionMenu.add(manageCsItem);
        connectionMenu.add(loginItem);
        connectionMenu.add(logoutItem);
        this.clientAccountsItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuAgentLogin_actionPerformed(e);
            }
        });
        this.loginItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuUserLogin_actionPerformed(e);
            }
        });
        this.manageCsItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuCSManage_actionPerformed(e);
            }
        });
        this.logoutItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuLogout_actionPerformed(e);
            }
        });

        this.add(accountMenu);
        this.accountMenu.add(switchAccountItem);
        this.switchAccountItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuSwitchAccount_actionPerformed(e);
            }
        });

        this.add(settingMenu);
        
        settingMenu.add(preferencesItem);
        settingMenu.add(lookAndFeelMenu);
        settingMenu.add(fontItem);
        layoutMenu.add(loadLayoutItem);
        layoutMenu.add(recentLayoutMenu);
        layoutMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
        layoutMenu.add(saveLayoutItem);
        layoutMenu.add(saveLayoutAsItem);
        layoutMenu.add(saveLayoutOnExitItem);
        layoutMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
        layoutMenu.add(defaultLayoutItem);
        settingMenu.add(layoutMenu);
        // The config submenu has no fixed contents. It is rebuilt by initConfigMenu every time the
        // Setting menu is opened, so it reflects the frames that are open at that moment.
        settingMenu.addMenuListener (
                new MenuListener() {
                    public void	menuCanceled(MenuEvent	e) {}
                    public void	menuDeselected(MenuEvent e){}
                    public void menuSelected(MenuEvent e) {
                        mnuConfig_menuSelected(e);
                    }
                }
        );

        this.preferencesItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuPreferences_actionPerformed(e);
            }
        });
        this.fontItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuFontChange_actionPerformed(e);
            }
        });
        settingMenu.add(changePasswordItem);
        settingMenu.add(changeServicePasswordItem);
        settingMenu.add(smsNotificationItem);
        smsNotificationItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuSMSEnable_actionPerformed(e);
            }
        });
        settingMenu.add(otpVerificationItem);
        // The group makes the two chart options mutually exclusive.
        chartGroup.add(chartItem);
        chartGroup.add(newChartItem);
        // init recent layout
        initRecentLayoutMenu();
        this.changePasswordItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuChangePassword_actionPerformed(e);
            }
        });
        this.changeServicePasswordItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuChangeServicePassword_actionPerformed(e);
            }
        });
        this.loadLayoutItem.addActionListener(new ActionListener() {
           public final void actionPerformed(ActionEvent e) {
               mnuLoadLayout_actionPerformed(e);
          }
       });
        this.saveLayoutItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuSaveLayout_actionPerformed(e);
            }
        });
        this.saveLayoutAsItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                 mnuSaveLayoutAs_actionPerformed(e);
            }
        });
        this.saveLayoutOnExitItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuSaveLayoutOnExit_actionPerformed(e);
            }
        });

        // Chart is the default choice. Both chart items stay hidden until a login makes them
        // visible.
        chartItem.setSelected(true);
        chartItem.setVisible(false);
        chartItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuChart_actionPerformed(e);
            }
        });

        newChartItem.setVisible(false);
        newChartItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuNewChart_actionPerformed(e);
            }
        });

        this.defaultLayoutItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuDefaultLayout_actionPerformed(e);
            }
        });
        
        this.add(viewMenu);
        
        // added pop up menu for tab
        gotoTabLabels = new HashMap();
        
        tabbedMenuBar = new JTabbedPane();
        // Scroll layout keeps every frame tab on one 24 px row instead of wrapping into more rows.
        tabbedMenuBar.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        
        
        // A right-click over a tab remembers its index and opens the popup. A left-click over a
        // tab activates its frame. Clicks outside any tab do nothing.
        tabbedMenuBar.addMouseListener(new MouseAdapter() {
        	@Override
        	public final void mouseClicked(MouseEvent e) {
        		int selectedIndex;
        		
	        	if (MouseEvent.BUTTON3 == e.getButton()) {
	        		if ((selectedIndex = tabbedMenuBar.indexAtLocation(e.getX(), e.getY())) != -1) { 
	        			rightClickTabIndex = selectedIndex;
	        			popupMenu.menuSelectionChanged(false);
	        			popupMenu.show(e.getComponent(), e.getX(), e.getY());
	        		}
	        	}
	        	
	        	if (MouseEvent.BUTTON1 == e.getButton()) {
	        		if ((selectedIndex = tabbedMenuBar.indexAtLocation(e.getX(), e.getY())) != -1) { 
	        			// Called directly because clicking the tab that is already selected fires
	        			// no ChangeEvent. Without this call, clicking that tab would not bring its
	        			// hidden or minimised frame back.
	        			tabbedMenuBar_actionPerformed(selectedIndex);
	        		}
	        	}
        	}
        });
        // Selection changes reach stateChanged, which restores the frame of the newly selected
        // tab.
        tabbedMenuBar.addChangeListener(this);
        tabbedMenuBar.setPreferredSize(new Dimension(0, 24));
        tabbedMenuBar.setVisible(true);
        
        
        popupMenu = new JPopupMenu();
        
        // Finds the menu item whose tab label is the right-clicked component, closes its worker
        // and removes it from the manager's list, then rebuilds Go To and the tabs. For example,
        // closing tab 2 of "1., 2., 3." leaves the tabs renumbered as "1., 2.".
        closeItem = new JMenuItem(resourceBundle.t("Close"));
        closeItem.addActionListener(new ActionListener() {
        	public final void actionPerformed(ActionEvent e) {
        		InternalFrameWorker worker;
        		JLabel tab = (JLabel)tabbedMenuBar.getComponentAt(rightClickTabIndex);
        		Object key;
        		
        		Iterator iterator = gotoTabLabels.keySet().iterator();
        		while (iterator.hasNext()) {
        			key = iterator.next();
        			
        			if (gotoTabLabels.get(key).equals(tab)) {
        				worker = (InternalFrameWorker)gotoFrameMap.get(key);
		        		if (worker != null) {
		        			worker.close();
		        			internalFrameManager.getWorkerList().remove(worker);
		        		}
		        		
		            	break;
        			}
        		}
        		
        		// re-arrange the index for GoTo menu
        		initMenuWhenLayoutChange();
        	}
        });
        
        closeAllExceptItem = new JMenuItem(resourceBundle.t("Close All Except This"));
        closeAllExceptItem.addActionListener(new ActionListener() {
        	public final void actionPerformed(ActionEvent e) {
        		Object key;
        		InternalFrameWorker worker;
        		JLabel tab = (JLabel)tabbedMenuBar.getComponentAt(rightClickTabIndex);
        		
        		// Iterates over a copy, so the loop is not disturbed if the map changes while
        		// workers are being closed. Frames without a tab, such as Advanced Quote, are not
        		// keys of gotoTabLabels and therefore stay open.
        		Iterator iterator = ((HashMap)gotoTabLabels.clone()).keySet().iterator();
        		while (iterator.hasNext()) {
        			key = iterator.next();
        			
        			if (!gotoTabLabels.get(key).equals(tab)) { 
		        		worker = (InternalFrameWorker)gotoFrameMap.get(key);
		        		if (worker != null) {
		        			worker.close();
		        			internalFrameManager.getWorkerList().remove(worker);
		        		}
        			}
        		}
        		
        		initMenuWhenLayoutChange();
        	}
        });
        
        // Acts only on a visible frame. It de-iconifies and selects the frame, then un-maximises
        // it. Each step has its own try block, so a veto of the first step still lets the frame be
        // un-maximised.
        restoreItem = new JMenuItem(resourceBundle.t("Restore"));
        restoreItem.addActionListener(new ActionListener()  {
        	public final void actionPerformed(ActionEvent e) {
        		InternalFrameWorker worker;
        		Object key;
        		JLabel tab = (JLabel)tabbedMenuBar.getComponentAt(rightClickTabIndex);
        		
        		Iterator iterator = gotoTabLabels.keySet().iterator();
        		while (iterator.hasNext()) {
        			key = iterator.next();
        			
        			if (gotoTabLabels.get(key).equals(tab)) { 
		        		worker = (InternalFrameWorker)gotoFrameMap.get(key);
		        		if (worker.getInternalFrame() != null) {
			        		if (worker.getInternalFrame().isVisible()) {
			        			try {
			        				if (worker.getInternalFrame().isIcon()) {
			        					worker.getInternalFrame().setIcon(false);
			        				}
			        				
									worker.getInternalFrame().setSelected(true);
								} catch (PropertyVetoException ex1) {
									logger.log(Level.WARNING, "PropertyVetoException in Restore 1", ex1);
								}
								
			        			try {
			        				worker.getInternalFrame().setMaximum(false);
								} catch (PropertyVetoException ex) {
									logger.log(Level.WARNING, "PropertyVetoException in Restore 2", ex);
								}
			        		}
		        		}
		        		
		        		break;
        			}
        		}
        	}
        });

        
        // Iconifies the frame only when it is visible and allows iconifying. A veto is logged.
        minimizeItem = new JMenuItem(resourceBundle.t("Minimize"));
        minimizeItem.addActionListener(new ActionListener() {
        	public final void actionPerformed(ActionEvent e) {
        		Object key;
        		InternalFrameWorker worker;
        		JLabel tab = (JLabel)tabbedMenuBar.getComponentAt(rightClickTabIndex);
        		
        		Iterator iterator = gotoTabLabels.keySet().iterator();
        		while (iterator.hasNext()) {
        			key = iterator.next();
        			
        			if (gotoTabLabels.get(key).equals(tab)) { 
		        		worker = (InternalFrameWorker)gotoFrameMap.get(key);
		        		if (worker.getInternalFrame() != null) {
			        		if (worker.getInternalFrame().isVisible() && worker.getInternalFrame().isIconifiable()) {
	        					try { 
									worker.getInternalFrame().setIcon(true);
								} catch (PropertyVetoException ex) {
									logger.log(Level.WARNING, "PropertyVetoException in Minimize" , ex);
								}
			        		}
		        		}
		        		
		        		break;
        			}
        		}
        	}
        });

        // Mirrors Restore, except that the last step maximises the frame.
        maximizeItem = new JMenuItem(resourceBundle.t("Maximize"));
        maximizeItem.addActionListener(new ActionListener() {
        	public final void actionPerformed(ActionEvent e) {
        		Object key;
        		InternalFrameWorker worker;
        		JLabel tab = (JLabel)tabbedMenuBar.getComponentAt(rightClickTabIndex);
        		
        		Iterator iterator = gotoTabLabels.keySet().iterator();
        		while (iterator.hasNext()) {
        			key = iterator.next();
        			
        			if (gotoTabLabels.get(key).equals(tab)) { 
		        		worker = (InternalFrameWorker)gotoFrameMap.get(key);
		        		if (worker.getInternalFrame() != null) {
			        		if (worker.getInternalFrame().isVisible()) {
			        			try {
			        				if (worker.getInternalFrame().isIcon()) {
			        					worker.getInternalFrame().setIcon(false);
			        				}
									worker.getInternalFrame().setSelected(true);
								} catch (PropertyVetoException ex) {
									logger.log(Level.WARNING, "PropertyVetoException in Maximize 1", ex);
								}
								
			        			try {
									worker.getInternalFrame().setMaximum(true);
								} catch (PropertyVetoException ex) {
									logger.log(Level.WARNING, "PropertyVetoException in Maximize 2", ex);
								}
			        		}
		        		}
		        		
		        		break;
        			}
        		}
        	}
        });
        
        this.popupMenu.add(restoreItem);
        this.popupMenu.add(minimizeItem);
        this.popupMenu.add(maximizeItem);
        this.popupMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
        this.popupMenu.add(closeItem);
        this.popupMenu.add(closeAllExceptItem);
        
        // Builds the Go To items and the frame tabs for the workspace that is current at start-up.
        initGoToMenu();
        this.add(windowMenu);
        windowMenu.add(goToMenu);
        windowMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
        windowMenu.add(tiledWindowItem);
        windowMenu.add(cascadeItem);
        windowMenu.add(minimizeAllItem);
        windowMenu.add(closeAllItem);
        
        this.tiledWindowItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuTiledWindow_actionPerformed(e);
            }
        });
        this.cascadeItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuCascadeAll_actionPerformed(e);
            }
        });
        this.minimizeAllItem.addActionListener(new ActionListener() {
        	public final void actionPerformed(ActionEvent e) {
        		mnuMinimizeAll_actionPerformed(e);
        	}
        });
        this.closeAllItem.addActionListener(new ActionListener() {
        	public final void actionPerformed(ActionEvent e) {
        		mnuCloseAll_actionPerformed(e);
        	}
        });

        this.add(helpMenu);
        // Created before initHelpMenu, which adds it, and before resetMenu, which toggles its
        // visibility.
        helpSeparator = new JSeparator(SwingConstants.HORIZONTAL);
        
        this.disclaimerItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mnuCFDDisclaimer_actionPerformed(e);
            }
        });
        disclaimerSeparator  = new JSeparator(SwingConstants.HORIZONTAL);
        
        
        this.aboutItem.addActionListener(new ActionListener() { 
            public final void actionPerformed(ActionEvent e) {
                mnuAbout_actionPerformed(e);
            }
        });
        initHelpMenu();

        try {
        	// A failure is logged and construction continues.
        	initWorkspaceMenuBar2(); // init workplace tab first
        } catch (Exception ex) {
        	logger.log(Level.SEVERE, "Fail to call initWorkspaceMenuBar()", ex);
        }
        
        // Starts the bar in the logged-out state.
        resetMenu();
    }
    
    /**
     * Returns the same pane as getTabbedWorkspaceMenuBar.
     */
    public JTabbedPane getWorkspaceMenuBar() {
    	return workspaceTabs;
    }
    
    /**
     * Creates the workspace pane empty and hidden. Its tabs are added later by
     * initTabbedWorkspaceMenuBar. The listeners here, together with keyPressed and keyTyped,
     * implement in-place renaming: a double-click starts the edit, keys move the marker or change
     * the text, and Enter, focus loss or the next press commits the edit.
     */
    private void initWorkspaceMenuBar2() throws Exception { 
    	workspaceTabs = new JTabbedPane();
    	
    	workspaceTabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    	workspaceTabs.addFocusListener(new FocusListener() {
    		public final void focusGained(FocusEvent e) {
    		}
    		
			public final void focusLost(FocusEvent e) {
				// Leaving the pane while editing commits the title and restores the colours.
				// keyTypedAllowed is cleared so that a pending keyTyped event inserts nothing.
				if (renaming && renameTabIndex != -1)  {
					commitRename();
					workspaceTabs.setForegroundAt(renameTabIndex, renameForeground);
					workspaceTabs.setBackgroundAt(renameTabIndex, renameBackground);
					renaming = false;	
					keyTypedAllowed = false;
				}
			}
    	});
    	
    	workspaceTabs.addMouseListener(new MouseAdapter() {
	    	@Override
	    	public final void mouseClicked(MouseEvent e) {
	    		// Every click updates renameTabIndex. A double-click on a tab starts editing: the
	    		// old title is saved, the tab turns white on light grey, and the marker is
	    		// appended as the caret at the end. For example, "Workspace-1" becomes
	    		// "Workspace-1*". An empty title is replaced by a prompt instead.
	    		if ((renameTabIndex = workspaceTabs.indexAtLocation(e.getX(), e.getY())) != -1) {
	    			if (e.getClickCount() == 2) {
		    			renaming = true; 
		    			
		    			oldTitle = workspaceTabs.getTitleAt(renameTabIndex);
		    			workspaceTabs.setForegroundAt(renameTabIndex, new ColorUIResource(Color.white));
		    			renameBackground = workspaceTabs.getBackgroundAt(renameTabIndex);
		    			renameForeground = workspaceTabs.getForeground();
		    			workspaceTabs.setBackgroundAt(renameTabIndex, new ColorUIResource(Color.LIGHT_GRAY));
		    			if (oldTitle.length() > 0) {
		    				workspaceTabs.setTitleAt(renameTabIndex, oldTitle.concat(renameSeparator));
		    			} else {
		    				workspaceTabs.setTitleAt(renameTabIndex, resourceBundle.t("Please Enter a New Name"));
		    			}
		    			
		    			// Focus is needed so that key events reach this class's KeyListener and so
		    			// that a later focus loss can commit the edit.
		    			workspaceTabs.requestFocus();
		    			
		    			renamePending = true;
	    			}
	    		}
	    	}
    	
    		// if the rename mode is active and another tab is clicked,
    		// clear the rename mode.
    		@Override
    		public final void mousePressed(MouseEvent e) {
    			// Every press on a tab switches the frame manager to that workspace before any
    			// edit is resolved.
    			if ((renameTabIndex = workspaceTabs.indexAtLocation(e.getX(), e.getY())) != -1) {
    				applet.getInternalFrameManager().changeWorkspace(renameTabIndex);
    			}
    			
    			if (renamePending) {
    				// If the user typed nothing since the double-click, the old title is what gets
    				// written back.
    				newTitle = oldTitle; 
    			}
    			
    			// Commits the edit on the tab from the previous press. Example: editing tab 2 and
    			// then pressing tab 3 writes the cleaned title to tab 2, restores its colours and
    			// makes 3 the new pending index. When no edit is active, commitRename changes
    			// nothing.
    			if (pendingTabIndex != -1) {
    				commitRename();
    				workspaceTabs.setForegroundAt(pendingTabIndex, renameForeground);
    				workspaceTabs.setBackgroundAt(pendingTabIndex, renameBackground);
    			}
    			
    			renaming = false;
    			pendingTabIndex = renameTabIndex;
    			renamePending = false;
    		}
    	});
    	// Key handling for renaming lives in keyPressed, keyTyped and keyReleased of this class.
    	workspaceTabs.addKeyListener(this);
    	workspaceTabs.setPreferredSize(new Dimension(0, 24));
    	
    	workspaceTabs.validate();
    	workspaceTabs.repaint();
    	// Hidden until a login with more than one workspace shows it.
    	workspaceTabs.setVisible(false);
    }
       
    /**
     * Handles the keys that move or delete around the marker, plus Enter and Escape. Every other
     * key is left for keyTyped. Nothing happens unless an edit is active on a real tab.
     */
    public void keyPressed(KeyEvent e) {
		if (renaming && renameTabIndex != -1) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				commitRename();
				workspaceTabs.setForegroundAt(renameTabIndex, renameForeground);
				workspaceTabs.setBackgroundAt(renameTabIndex, renameBackground);
				renaming = false;	
				keyTypedAllowed = false;
			} else { 
				currentTitle = workspaceTabs.getTitleAt(renameTabIndex);
				// The prompt shown for an empty title is replaced by a lone marker, so typing
				// starts from an empty name.
				if (currentTitle.equals(resourceBundle.t("Please Enter a New Name"))) {
					currentTitle = renameSeparator;
				}
				
				if (renamePending) {
					renamePending = false;
				}
				
				// For "Abc*d" the marker is at 3. Left gives "Ab" + "*" + "c" + "d" = "Ab*cd", and
				// Backspace drops the "c" to give "Ab*d". With the marker at 0 the title is
				// unchanged.
				if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) { // <- || backspace
					newTitle = currentTitle;
					int start = currentTitle.indexOf(renameSeparator);
					if (start > 0) {
						newTitle = currentTitle.substring(0, start - 1).concat(renameSeparator).concat(e.getKeyCode() == KeyEvent.VK_LEFT ? currentTitle.substring(start - 1, start) : "").concat(currentTitle.substring(start + 1));
					}
					
					updateRenameTitle();
					keyTypedAllowed = e.getKeyCode() == KeyEvent.VK_LEFT;
					// Consuming the event stops the tabbed pane's own arrow-key bindings from
					// switching tabs while the user edits.
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_DELETE) { // -> || delete 
					newTitle = currentTitle;
					int start = currentTitle.indexOf(renameSeparator);
					// For "Ab*cd", Right gives "Abc*d" and Delete gives "Ab*d". With the marker
					// already last, the test fails and the title is unchanged.
					if (start >= 0 && start < newTitle.length() - 1) {
						newTitle = currentTitle.substring(0, start).concat(e.getKeyCode() == KeyEvent.VK_RIGHT ? currentTitle.substring(start + 1, start + 2) : "").concat(renameSeparator).concat(currentTitle.substring(start + 2));
					}
					
					updateRenameTitle();
					keyTypedAllowed = e.getKeyCode() == KeyEvent.VK_RIGHT;
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) { // ESC
					newTitle = oldTitle;
					renaming = false;
					workspaceTabs.setForegroundAt(renameTabIndex, renameForeground);
					workspaceTabs.setBackgroundAt(renameTabIndex, renameBackground);
					workspaceTabs.setTitleAt(renameTabIndex, newTitle);
					keyTypedAllowed = false;
				}
			}
		}
    }

    /**
     * Inserts the typed character just before the marker, so "Ab*" plus 'c' becomes "Abc*". If no
     * marker is present, the character and a new marker are appended.
     */
    public void keyTyped(KeyEvent e) {
    	currentTitle = workspaceTabs.getTitleAt(renameTabIndex);
        if (currentTitle.equals(resourceBundle.t("Please Enter a New Name"))) {
            currentTitle = renameSeparator;
        }
        
        if (renamePending) {
        	renamePending = false;
        }
        
        if (renaming && renameTabIndex != -1 && keyTypedAllowed) {
        	// Typing the marker character itself is ignored, which keeps exactly one marker in the
        	// title.
        	if (e.getKeyChar() != renameSeparator.charAt(0)) {
	            int start = currentTitle.indexOf(renameSeparator);
	        	
	            newTitle = currentTitle;
	            try {
		        	if (start >= 0) {
		        		newTitle = currentTitle.substring(0, start) + e.getKeyChar() + currentTitle.substring(start);
		        	} else {
		        		newTitle = currentTitle + e.getKeyChar() + renameSeparator;
		        	}
	            } catch (Exception ex) {
	            }
            	
	            updateRenameTitle(); 
        	}
        }
        
        // keyPressed clears this flag after a Backspace, Delete, Enter or Escape key so the keyTyped
        // event that follows the same key does not insert a character; it is set again here for
        // the next key.
        keyTypedAllowed = true;
    }
    
    public void keyReleased(KeyEvent e) {
    }
    
    /**
     * Writes the working title to the tab only while an edit is active. This keeps currentTitle
     * equal to what is displayed.
     */
    private void updateRenameTitle() {
    	if (renaming && renameTabIndex != -1 && newTitle != null) {
        	currentTitle = newTitle;
        	workspaceTabs.setTitleAt(renameTabIndex, newTitle);
    	}
    }
    
    /**
     * Removes every marker and writes the result to pendingTabIndex, so "Abc*d" is committed as
     * "Abcd". Only the tab title changes: the name is not stored in the user config here.
     */
    private void commitRename() {
    	if (renamePending) {
    		newTitle = oldTitle;
    	}
    	
    	if (renaming && newTitle != null && pendingTabIndex != -1) { 
			newTitle = newTitle.replace(renameSeparator, "");
			currentTitle = newTitle;
			workspaceTabs.setTitleAt(pendingTabIndex, newTitle);
		}
    }
    
    /**
     * Appends one tab per configured workspace. The title comes from the user config key built
     * from UI_WORKSPACE_NAME and the index, and defaults to a 1-based name, so index 0 gives
     * "Workspace-1". Each call appends tabs; reinitTabbedWorkspaceMenuBar retitles existing ones
     * instead.
     */
    public void initTabbedWorkspaceMenuBar() { 
       synchronized (workspaceTabs) {
    	   for (int i = 0; i < controlManager.getFunctionCtrl().getInt("nWorkspaceNumber"); i++) {
    		   String workspaceName = UserConfigHandler.getKey("UI_WORKSPACE_NAME", String.valueOf(i));
    		   String defaultValue = "Workspace-" + (i + 1);
    		   workspaceName = resourceBundle.t(applet.getUserConfigHandler().getProperty(workspaceName, defaultValue)); 
    		   workspaceTabs.addTab(workspaceName, null, null);
    		   workspaceTabs.setToolTipTextAt(i, "To Rename: Double Click, Type new name & Press Enter.");
    		   workspaceTabs.validate();
    		   workspaceTabs.repaint();
    	   }
       }
    }
 
    /**
     * Retitles the existing tabs from the same config keys. setTitleAt needs a tab at every index
     * below nWorkspaceNumber, so initTabbedWorkspaceMenuBar must have run first.
     */
    public void reinitTabbedWorkspaceMenuBar() { 
       synchronized (workspaceTabs) {
    	   for (int i = 0; i < controlManager.getFunctionCtrl().getInt("nWorkspaceNumber"); i++) {
    		   String workspaceName = UserConfigHandler.getKey("UI_WORKSPACE_NAME", String.valueOf(i));
    		   String defaultValue = "Workspace-" + (i + 1);
    		   workspaceName = resourceBundle.t(applet.getUserConfigHandler().getProperty(workspaceName, defaultValue)); 
    		   workspaceTabs.setTitleAt(i, workspaceName);
    		   workspaceTabs.validate();
    		   workspaceTabs.repaint();
    	   }
       }
    }
  
    /**
     * Stores the current workspace index as text under UI_WORKSPACE_FOCUS, where
     * initWorkspaceFocus reads it back. Failures are only logged.
     */
    public void saveWorkspace() { // save current workspace index
    	 try {
    		 applet.getUserConfigHandler().setProperty("UI_WORKSPACE_FOCUS", String.valueOf(applet.getInternalFrameManager().getCurrentWorkspace()));
    	 } catch (Exception ex) {
    		 logger.log(Level.WARNING, "Err in saveWorkspace", ex);
    	 }
    }
    
    /**
     * Runs only with more than one workspace. The stored value defaults to "0", must parse as an
     * integer and must be a valid tab index. The selected tab and the frame manager's workspace
     * are set to the same index.
     */
    public void initWorkspaceFocus() { // init workspace focus
    	if (controlManager.getFunctionCtrl().getInt("nWorkspaceNumber") > 1) { 
	    	int workspaceFocus = Integer.parseInt(applet.getUserConfigHandler().getProperty("UI_WORKSPACE_FOCUS", "0")); 
	    	
	    	synchronized (workspaceTabs) {
	    		workspaceTabs.setSelectedIndex(workspaceFocus);
	    	}
	    	
	    	applet.getInternalFrameManager().changeWorkspace(workspaceFocus);
    	}
    }
    
    private void initLookAndFeelMenu() { 
        // generates the look and feel radio button menu items
        ButtonGroup  lookAndFeelGroup = new ButtonGroup();
        JRadioButtonMenuItem lookAndFeelMenuItem; 
        
        // The three arrays are read by the same index, so they must have equal length. Each
        // listener captures its own name, class and path through final locals.
        String lnfName[] = this.applet.getLnfName();
        String lnfPath[] = this.applet.getLnfPath();
        String lnfClass[] = this.applet.getLnfClass();
        for (int i = 0; i < lnfName.length; i++) {
            lookAndFeelMenuItem = new JRadioButtonMenuItem(lnfName[i]);
            
            final String itemName = lnfName[i];
            final String itemPath = lnfPath[i];
            final String itemClass = lnfClass[i];
            lookAndFeelMenuItem.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    refreshLookAndFeel(itemName, itemClass, itemPath);
                }
            });
            this.lookAndFeelMenu.add(lookAndFeelMenuItem);
            lookAndFeelGroup.add(lookAndFeelMenuItem);
        }
        
        if (this.applet != null) {
            if (this.applet.getCurrentLnfName() != null) {
                this.setLookAndFeelMenuSelected(this.applet.getCurrentLnfName());
            }
        }
    }
    
    /**
     * Selects every item whose text equals the given name exactly. Every item of lookAndFeelMenu
     * is cast to a radio item.
     */
    public void setLookAndFeelMenuSelected(String lnf) {
        for (int i = 0; i < this.lookAndFeelMenu.getItemCount(); i++) {
            JRadioButtonMenuItem item = (JRadioButtonMenuItem) this.lookAndFeelMenu.getItem(i);
            if (item.getText().equals(lnf)) {
                item.setSelected(true);
            }
        }
    }
    /**
     * Logged-out state: Login and the Look And Feel menu stay available, while account, layout,
     * view, window and workspace items are hidden. The help separator is shown only when help
     * links exist.
     */
    public void resetMenu() {
        //file menu item
        loginItem.setVisible(true);
        clientAccountsItem.setVisible(false);
        manageCsItem.setVisible(false);
        logoutItem.setVisible(false);
        
        //account menu item
        accountMenu.setVisible(false);

        //setting menu item
        preferencesItem.setVisible(false);
        changePasswordItem.setVisible(false);
        changeServicePasswordItem.setVisible(false);
        smsNotificationItem.setVisible(false);
        otpVerificationItem.setVisible(false);
        layoutMenu.setVisible(false);
        loadLayoutItem.setVisible(false);
        recentLayoutMenu.setVisible(false);
        saveLayoutItem.setVisible(false);
        saveLayoutAsItem.setVisible(false);
        saveLayoutOnExitItem.setVisible(false);
        
        chartItem.setVisible(false);
        newChartItem.setVisible(false);
        fontItem.setVisible(false);
                
        //view menu item
        viewMenu.setVisible(false);

        //window menu item
        windowMenu.setVisible(false);
        
        //help menu item 
        disclaimerItem.setVisible(false);
        disclaimerSeparator.setVisible(false);
        helpSeparator.setVisible(hasHelpUrls);
        workspaceTabs.setVisible(false);
    }
    
    /**
     * Agent state: it stores the ControlManager that paint and the handlers use, shows Client
     * Accounts, and shows Manage CS only for CS users. The account menu appears only with
     * multi-account trading and more than one account type.
     */
    public void initAgentMenu(ControlManager _controlManager) {
        controlManager = _controlManager;
        
        //file menu item
        clientAccountsItem.setVisible(true);

        if(_controlManager.isCS())
            manageCsItem.setVisible(true);
        else
            manageCsItem.setVisible(false);
        loginItem.setVisible(false);
        logoutItem.setVisible(true);

        //account menu item
        if (controlManager.getFunctionCtrl().getBoolean("isMultiAccountsTrade")) {
	        if (controlManager.getAccountTypeCount() > 1) {
	        	accountMenu.setVisible(true);
	        }
        }
        
        // setting menu item
        preferencesItem.setVisible(true);
        // Shown only when the flag is set. When the flag is off, nothing hides it here, so it
        // keeps the hidden state from resetMenu.
        if (controlManager.getFunctionCtrl().getBoolean("showResetPassword")) {
            changePasswordItem.setVisible(true);
        }
        changeServicePasswordItem.setVisible(false);
        // SMS alert
        if ((controlManager.getBranchSMSFrontEndUIEnable() == 1) && (controlManager.getAgentClientSMSFrontEndUIEnable() == 1 || controlManager.getAgentClientSMSFrontEndUIEnable() == -1)) {
        	smsNotificationItem.setVisible(true);
        } else {
        	smsNotificationItem.setVisible(false);
        }
        // OTP
        otpVerificationItem.setVisible(false);
        //layout menu item
        layoutMenu.setVisible(true);
        loadLayoutItem.setVisible(true);
        recentLayoutMenu.setVisible(true);
        saveLayoutItem.setVisible(true);
        saveLayoutAsItem.setVisible(true);
        saveLayoutOnExitItem.setVisible(true);
        
        chartItem.setVisible(true);
        newChartItem.setVisible(true);
        fontItem.setVisible(true);
       
        //view menu item
        initViewMenu(controlManager.isEFPShow());
        viewMenu.setVisible(true);

        //window menu item
        windowMenu.setVisible(true);
        workspaceTabs.setVisible(true);
        
        // init setting menu
        initSaveLayoutOnExitStatus();
        initRecentLayoutMenu();
        
        // Overrides the earlier setVisible(true): the workspace tabs appear only when more than
        // one workspace is configured.
        if (controlManager.getFunctionCtrl().getInt("nWorkspaceNumber") > 1) {
        	workspaceTabs.setVisible(true);
        } else {
        	workspaceTabs.setVisible(false);
        }
    }
    
    /**
     * Client state: Login, Client Accounts and Manage CS are hidden, and Logout is shown. Unlike
     * the agent state, Change Password is explicitly hidden when its flag is off.
     */
    public void initClientMenu(ControlManager _controlManager) {
        controlManager = _controlManager;
        
            //file menu item
            clientAccountsItem.setVisible(false);
            loginItem.setVisible(false);
            manageCsItem.setVisible(false);
            logoutItem.setVisible(true);

        	//account menu item
        	if (controlManager.getFunctionCtrl().getBoolean("isMultiAccountsTrade")) {
		        if (controlManager.getAccountTypeCount() > 1) {
		        	accountMenu.setVisible(true);
		        }
           	}
            

            //setting menu item
            preferencesItem.setVisible(true);
            if (controlManager.getFunctionCtrl().getBoolean("showResetPassword")){
                changePasswordItem.setVisible(true);
            } else {
                changePasswordItem.setVisible(false);
            }
            
            // SMS alert
	        if ((controlManager.getBranchSMSFrontEndUIEnable() == 1) && 
	        		(controlManager.getAgentClientSMSFrontEndUIEnable() == 1 || 
	        				controlManager.getAgentClientSMSFrontEndUIEnable() == -1)) {
	        	smsNotificationItem.setVisible(true);
	        } else {
	        	smsNotificationItem.setVisible(false);
	        }
	        
            otpVerificationItem.setVisible(false);
            
	    // Change Service Password needs both a password-disabled setting of 0 and the reset flag.
	    // This setting is read from the applet's ControlManager.
	    if (applet.getControlManager().getSecuritySetting().getPasswordDisabled() == 0 && controlManager.getFunctionCtrl().getBoolean("showResetPassword")) { 
	        changeServicePasswordItem.setVisible(true);
	    } else {
	        changeServicePasswordItem.setVisible(false);
	    }

            //layout menu item
            layoutMenu.setVisible(true);
            loadLayoutItem.setVisible(true);
            recentLayoutMenu.setVisible(true);
            saveLayoutItem.setVisible(true);
            saveLayoutAsItem.setVisible(true);
            saveLayoutOnExitItem.setVisible(true);
            chartItem.setVisible(true);
            newChartItem.setVisible(true);
            fontItem.setVisible(true);

            //view menu item
            initViewMenu(controlManager.isEFPShow());
            viewMenu.setVisible(true);

            //window menu item
            windowMenu.setVisible(true);
            workspaceTabs.setVisible(true);
            
            // init setting menu
            initRecentLayoutMenu();
            initSaveLayoutOnExitStatus();
            
            if (controlManager.getFunctionCtrl().getInt("nWorkspaceNumber") > 1) {
	        	workspaceTabs.setVisible(true);
	        } else {
	        	workspaceTabs.setVisible(false);
	        }
    }

    
    /**
     * Rebuilds the config submenu. It adds one submenu per bar or open frame whose panel supplies
     * setting items, and a Quote entry when no Quote panel is open. The menu is disabled when
     * nothing was added.
     */
    private void initConfigMenu(){
        configMenu.removeAll();
        IFXPanel panel;
        
        ArrayList barList = new ArrayList();
        barList.add(applet.getToolbar());
        if (this.controlManager != null) {
	        // The info bar is offered to every non-agent user and to CS users, but not to plain
	        // agents.
	        if (!this.controlManager.isAgent() || this.controlManager.isCS()){
		        barList.add(applet.getInfobar());
	        }
        }
        
        for (int i=0; i<barList.size(); i++) {
            panel = (IFXPanel) barList.get(i);
            ArrayList settingConfigList = panel.getSettingConfigList();
            
            if (settingConfigList != null) {
                JMenuItem menuItem;
                String desc = panel.getDescription();
                String panelName = panel.getPanelName();

                // The submenu title is the panel name passed through t, followed by the
                // description when there is one, for example t("Quote") + " - EUR".
                if (desc == null) {
                    desc = resourceBundle.t(panelName);
                } else {
                    desc = resourceBundle.t(panelName) + desc;
                }
                
                JMenu barMenu = new JMenu(desc);
                
                for (int j=0; j<settingConfigList.size(); j++) {
                    try {
                        // The panel's own JMenuItem instances are added. A Swing component has one
                        // parent, so adding them here moves them out of any earlier menu.
                        menuItem = (JMenuItem) settingConfigList.get(j);
                        barMenu.add(menuItem);
                    } catch (Exception ex) {
                        logger.log(Level.WARNING, "initConfigMenu - fail to add bar configlist", ex);
                    }
                }
                
                configMenu.add(barMenu);
            }
        }

        List panelList = internalFrameManager.getWorkerList();
        ArrayList panelNameList = new ArrayList();		// add for quote config menu init
        for (int i=0; i<panelList.size(); i++) {
            InternalFrameWorker iternalFrameWorker = (InternalFrameWorker) panelList.get(i); 
            
            panel = (IFXPanel) iternalFrameWorker.getPanelMain();
            ArrayList settingConfigList = panel.getSettingConfigList();
            
            if (settingConfigList != null) {
                JMenuItem menuItem;
                
                panel = (IFXPanel) iternalFrameWorker.getPanelMain();
                String desc = panel.getDescription();
                String panelName = panel.getPanelName();
                panelNameList.add(panelName);
                if (desc == null) {
                    desc = resourceBundle.t(panelName);
                } else {
                    desc = resourceBundle.t(panelName) + desc;
                }
                
                JMenu barMenu = new JMenu(desc);
                
                for (int j=0; j<settingConfigList.size(); j++) {
                    try {
                        menuItem = (JMenuItem) settingConfigList.get(j);
                        barMenu.add(menuItem);
                    } catch (Exception ex) {
                        logger.log(Level.WARNING, "initConfigMenu - fail to add panel configlist", ex);
                    }
                }
                
                configMenu.add(barMenu);
            }
        }
        
        // quote config menu
        if (!panelNameList.contains("Quote")) {
        	JMenuItem menuItem;

        	JMenu quoteMenu = new JMenu(resourceBundle.t("Quote"));
        	menuItem = new JMenuItem(resourceBundle.t("Config"));
        	menuItem.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					// popup quote config menu
					PanelQuoteAdvancedConfig panel = new PanelQuoteAdvancedConfig(resourceBundle, controlManager);
					JDialog popupDialog = Helper.createDialog(
							resourceBundle.t("Quote"), panel, controlManager.getMainFrame());
					popupDialog.pack();
					popupDialog.setVisible(true);
				}
        	});
        	quoteMenu.add(menuItem);
        	
        	configMenu.add(quoteMenu);
        }
        
        // Disabled when empty, so the submenu cannot be opened with no items.
        configMenu.setEnabled(configMenu.getItemCount() > 0);
    }
    
    /**
     * Pairs comma-separated help titles with URLs by position. The loop stops at the first empty
     * title and skips titles that have no URL. For example, titles "Guide,FAQ,Contact" with two
     * URLs give two items. An empty title string splits to one empty entry, so no links are added.
     */
    private void initHelpMenu() {
        helpMenu.removeAll();
        
    	String[] helpTitle = applet.getHelpMenus().split(",");
    	final String[] helpURL = applet.getHelpURLs().split(",");
    	
    	int i = 0;
    	for (; i < helpTitle.length && helpTitle[i].length() > 0; i++) {
    		if (i < helpURL.length) {
    			JMenuItem item;
        		// A final copy of the index for the listener, which opens the URL in the browser.
        		// Launch failures are logged.
        		final int m = i;
        		hasHelpUrls = true;
        		
        		item = new JMenuItem(resourceBundle.t(helpTitle[i]));
        		item.addActionListener(new ActionListener() {
					public final void actionPerformed(ActionEvent e) {
        				try { 
        					BrowserLauncher.openURL(helpURL[m]);
        				} catch (Throwable ex) {
        					logger.log(Level.WARNING, "Fail to launch default browser for " + helpURL[m], ex);
        					return;
        				}
					}
        		});
        		
        		helpMenu.add(item);
    		}
    	}
    	
    	if (hasHelpUrls) {
    		helpMenu.add(helpSeparator); 
    	}
    	
        // Disclaimer, its separator and About always come last. Their visibility is set elsewhere.
        helpMenu.add(disclaimerItem);
        helpMenu.add(disclaimerSeparator);
        helpMenu.add(aboutItem);
    }
    
    private void initViewMenu(boolean isShowEFP) {
    	// view
        List list = new ArrayList(applet.getAvailablePanelList());
        
    	list.remove("Account Statement");
    	// Account Statement is never offered. Margin Deposit is offered only when sMarginInSite is
    	// configured.
    	if (controlManager.getFunctionCtrl().getString("sMarginInSite") == null) {
    		list.remove("Margin Deposit");
    	}
    	
    	viewMenu.removeAll();
        viewItemMap = new HashMap();
        
        JMenuItem item;
        
        for (int i = 0; i < list.size(); i++) {
            // special item
            if (applet.isCityTrader() && list.get(i).toString().equals("Requote")) continue;
            
            // Requote is skipped for City Trader and EFP when it is not enabled. A "Separator"
            // entry becomes a menu separator instead of an item.
            if (!isShowEFP && list.get(i).toString().equals("EFP")) continue;
            if (list.get(i).toString().equals("Separator")) {
            	viewMenu.add(new JSeparator());
            	
            } else {
            	// Margin Withdrawal is offered only when the branch has an nMarginOutMultiply
            	// parameter and the user is not read-only, agent or CS. It is labelled Internal
            	// Transfer when isInternalTransferOnly is set.
            	if (list.get(i).toString().equals("Margin Withdrawal")) {
            		HashMap branchParameters = controlManager.getBranchSetting().getBranchParameters();
                    String nMarginOutMultiply = (branchParameters.containsKey("nMarginOutMultiply") ? branchParameters.get("nMarginOutMultiply").toString() : null);
                    
                	if (nMarginOutMultiply != null) {
                		if (controlManager.isReadOnly() || controlManager.isAgent() || controlManager.isCS()) continue;
                		item = new JMenuItem(controlManager.getFunctionCtrl().getBoolean("isInternalTransferOnly") ? resourceBundle.t("Internal Transfer") : resourceBundle.t("Margin Withdrawal"));
                	} else {
                		continue;
                	}
                } else if (list.get(i).toString().equals("Account Summary")) {
                	// Account Summary gets a platform-specific label. On EFX, a channel whose name
                	// contains "Demo Account" chooses the demo variant. On the other listed
                	// platforms, the same channel test chooses the plain demo label.
                	if (controlManager.getApplet().isEFX()) {
                            if (controlManager.getApplet().getChannelAddress().getChannelName().contains("Demo Account")) {
                                item = new JMenuItem(resourceBundle.t("Account Summary-Demo Account-EFX"));
                            } else {
                                item = new JMenuItem(resourceBundle.t("Account Summary-EFX"));
                            }

                	}else 
                    if ((controlManager.getApplet().isHorizon() ||
                         controlManager.getApplet().isTradeSquare() ||
                         controlManager.getApplet().isLEOSET() ||
                         controlManager.getApplet().isTKPB() ||
                         controlManager.getApplet().isTXSpeed()        
                            		)&& (controlManager.getApplet().getChannelAddress().getChannelName().contains("Demo Account"))) {
                        
                        item = new JMenuItem(resourceBundle.t("Account Summary-Demo Account"));
                    } else {
                	item = new JMenuItem(resourceBundle.t("Account Summary"));
                    }
                } else {
                	item = new JMenuItem(resourceBundle.t(list.get(i).toString()));
                }
                
	            viewMenu.add(item);
	            item.addActionListener(new ActionListener() {
	                public final void actionPerformed(ActionEvent e) {
	                    mnuViewItem_actionPerformed(e);
	                }
	            });
	            
	            // The key is the original list entry, so the handler sees, for example, "Margin
	            // Withdrawal" even when the item shows "Internal Transfer".
	            viewItemMap.put(item, list.get(i));
            }
        }
    }
    
    
    /**
     * Rebuilds the Go To items, the frame tabs and all three maps from the frames of the current
     * workspace. i numbers the menu items and j numbers the tabs; Advanced Quote frames get an
     * item but no tab. For example, Quote, Advanced Quote and Order give items 1., 2., 3. and tabs
     * "1. Quote" and "2. Order". The try/finally always clears refreshingGoTo.
     */
    public void initGoToMenu() {
    	try {
	    	refreshingGoTo = true;
	    	
	    	goToMenu.removeAll();
	    	
	        JMenuItem item;
	        synchronized (tabbedMenuBar) {
		        gotoTabLabels.clear();
		        tabbedMenuBar.removeAll();
		        tabbedMenuBar.setFont(applet.getCurrentFont());
		        
		        gotoFrameMap = new HashMap();
		        gotoTabFrameMap = new HashMap();
		        
		        List workspacePanelList = internalFrameManager.getWorkspaceList();
		        
		        for (int k = 0, i = 0, j = 0, workspace; k < workspacePanelList.size(); k++) {
		        	if ((workspace = ((frameInWorkspace)workspacePanelList.get(k)).getWorkspace()) == internalFrameManager.getCurrentWorkspace()) {
		        		InternalFrameWorker iternalFrameWorker = ((frameInWorkspace)workspacePanelList.get(k)).getIternalFrameWorker();
		        		// The frame's iconified and maximised state is read here and set again
		        		// after its entry is rebuilt.
		        		boolean isIcon = false; 
		        		boolean isMaximum = false;
		        		
		        		if (iternalFrameWorker.getInternalFrame() != null) {
		        			isIcon = iternalFrameWorker.getInternalFrame().isIcon();
		        			isMaximum = iternalFrameWorker.getInternalFrame().isMaximum();
		        		}

		        		IFXPanel panel = (IFXPanel) iternalFrameWorker.getPanelMain();
		                String desc = panel.getDescription();
		                String panelName = panel.getPanelName();
		                String newDesc = null;
                                // On the listed platforms, a demo channel switches the Account
                                // Summary name to its demo variant.
                                if(panel.getPanelName().equals("Account Summary")) {
                                    if ((controlManager.getApplet().isHorizon() ||
                                         controlManager.getApplet().isTradeSquare() ||
                                         controlManager.getApplet().isLEOSET() ||
                                         controlManager.getApplet().isTKPB() ||
                                         controlManager.getApplet().isTXSpeed() ||         
                                            controlManager.getApplet().isEFX() )&& 
                                            (controlManager.getApplet().getChannelAddress().getChannelName().contains("Demo Account"))) {
                                                if(controlManager.getApplet().isEFX()) {
                                                    panelName = "Account Summary-Demo Account-EFX";
                                                } else {
                                                    panelName = "Account Summary-Demo Account";
                                                }
                                        }
                                }
		                if (desc == null) {
                                    if(panel.getPanelName().equals("Account Summary")) {
                                    // For an Account Summary panel on EFX, panelName becomes the
                                    // text for "Account Summary-EFX" in both branches, which
                                    // replaces the demo name chosen above. In every case, newDesc
                                    // is t(panelName) followed by the description when there is
                                    // one.
                                    if (controlManager.getApplet().isEFX()) {
                                        panelName = resourceBundle.t("Account Summary-EFX");
                                        newDesc = resourceBundle.t(panelName);
                                    } else {
                                        newDesc = resourceBundle.t(panelName);
                                    }
                                    } else {
                                        newDesc = resourceBundle.t(panelName);
                                    }
                                    
		                } else {
                                    if(panel.getPanelName().equals("Account Summary")) {
                                    if (controlManager.getApplet().isEFX()) {
                                        panelName = resourceBundle.t("Account Summary-EFX");
                                        newDesc = resourceBundle.t(panelName) + desc;
                                    } else {
                                        newDesc = resourceBundle.t(panelName) + desc;
                                    }
                                    } else {
                                        newDesc = resourceBundle.t(panelName) + desc;
                                    }
                                    
		                }
		                
		                
		                // The menu label is "(i+1). description". renameGotoMenu later keeps
		                // everything up to the first ". ".
		                item = new JMenuItem((i+1) + ". " + newDesc);
		                goToMenu.add(item);
		                
		                item.addActionListener(new ActionListener() {
		                    public final void actionPerformed(ActionEvent e) {
		                        mnuWindowItem_actionPerformed(e);
		                    }
		                });
		                
		                gotoFrameMap.put(item, iternalFrameWorker);
		              
		                
	                    if(!panel.getPanelName().equals("Advanced Quote")) {
			                // The tab title doubles as the map key. It is unique because of its
			                // number prefix.
			                gotoTabFrameMap.put(++j + ". " + newDesc, iternalFrameWorker);
			                
			                // The tab component is a label whose text is the worker key. It is
			                // drawn in its own background colour, and activateMenuBarComponent
			                // finds tabs by this text.
			                JLabel tabLabel = new JLabel(iternalFrameWorker.getKey(), null, SwingConstants.CENTER);
			                tabLabel.setForeground(tabLabel.getBackground());
			                
			                tabbedMenuBar.addTab(j + ". " + newDesc, null, tabLabel);
			                
			                gotoTabLabels.put(item, tabLabel);
	                    }
		                
		                try {
		                	if (iternalFrameWorker.getInternalFrame() != null) {
			                	iternalFrameWorker.getInternalFrame().setIcon(isIcon);	
			                	iternalFrameWorker.getInternalFrame().setMaximum(isMaximum);
		                	}
		                } catch (PropertyVetoException ex) {
		                	logger.warning("Err in initGoToMenu - set Icon or set Maximum for a InternalFrame" + ex);
		                }
		
		                ++i;
		            }
		        }
		        
		        // Disabled when the current workspace has no frames.
		        goToMenu.setEnabled(goToMenu.getItemCount() > 0);
		
		        tabbedMenuBar.validate();
		        tabbedMenuBar.repaint();
	        }
    	} finally {
    		refreshingGoTo = false;
    	}
    	
        
    }
    
    /**
     * Updates the descriptions of existing items and tabs in the current workspace while keeping
     * their number prefixes. It neither adds nor removes entries. It uses the plain t(panelName) +
     * description form, without the Account Summary variants of initGoToMenu.
     */
    public synchronized void refreshGoToMenu() {
    	InternalFrameWorker iternalFrameWorker;
    	List workspacePanelList = internalFrameManager.getWorkspaceList();
    	
    	for (int k = 0; k < workspacePanelList.size(); k++) {
        	if (((frameInWorkspace)workspacePanelList.get(k)).getWorkspace() == internalFrameManager.getCurrentWorkspace()) {
        		iternalFrameWorker = ((frameInWorkspace)workspacePanelList.get(k)).getIternalFrameWorker();
        		if (iternalFrameWorker != null) {
			        if (iternalFrameWorker.getPanelMain() instanceof IFXPanel) {
				        IFXPanel panel = (IFXPanel) iternalFrameWorker.getPanelMain();
				        String desc = panel.getDescription();
				        String newDesc = null;
				      
				        if (desc == null) {
				        	newDesc = resourceBundle.t(panel.getPanelName());
		                } else {
		                	newDesc = resourceBundle.t(panel.getPanelName())
                                                        + desc;
		                }
				        
				        renameGotoMenu(iternalFrameWorker, newDesc);
				        renameTabbedMenu(iternalFrameWorker, newDesc);
			        }
        		}
        	}
    	}
    	
    }
    
    /**
     * Lists the manager's recent layouts as "1. path", "2. path" and so on, and maps each item to
     * its path. The submenu is disabled when the list is empty.
     */
    public void initRecentLayoutMenu() {
    	recentLayoutMenu.removeAll();
    	
    	recentLayoutMap = new HashMap();
    	
    	int count =  internalFrameManager.getRecentLayoutCnt();
    	for (int i = 0; i < count; i++) {
	    	String layoutPath = internalFrameManager.getRecentLayout(i);
	    	JMenuItem item = new JMenuItem(String.valueOf(i + 1) + ". " + layoutPath);
	    	
	    	recentLayoutMenu.add(item);
	    	item.addActionListener(new ActionListener() {
	    		public final void actionPerformed(ActionEvent e) {
	    			mnuRecentLayoutItem_actionPerformed(e);
	    		}
	    	});
	    	
	    	recentLayoutMap.put(item, layoutPath);
    	}
        
        recentLayoutMenu.setEnabled(recentLayoutMenu.getItemCount() > 0);
    }
    
    /**
     * Copies the applet's save-on-exit flag into the checkbox. mnuSaveLayoutOnExit_actionPerformed
     * copies it the other way.
     */
    public void initSaveLayoutOnExitStatus() {
    	if (applet.isLayoutSaveOnExit()) {
    		saveLayoutOnExitItem.setSelected(true);
    	} else {
    		saveLayoutOnExitItem.setSelected(false);
    	}
    }
    
    /**
     * Called after frames change: it rebuilds Go To and the tabs, and syncs the save-on-exit
     * checkbox.
     */
    public void initMenuWhenLayoutChange() {
    	initGoToMenu();
    	initSaveLayoutOnExitStatus();
    }
    

    /**
     * Reapplies the current font and the texts from resourceBundle.t to the fixed menus, popup
     * items and help menu. The View, Go To and recent-layout items get their text only when those
     * menus are rebuilt.
     */
    public void refresh() {
        connectionMenu.setFont(applet.getCurrentFont());
        connectionMenu.setText(resourceBundle.t("Connection"));
        clientAccountsItem.setFont(applet.getCurrentFont());
        clientAccountsItem.setText(resourceBundle.t("Client Accounts"));
        loginItem.setFont(applet.getCurrentFont());
        loginItem.setText(resourceBundle.t("Login"));
        manageCsItem.setFont(applet.getCurrentFont());
        manageCsItem.setText(resourceBundle.t("Manage CS"));
        logoutItem.setFont(applet.getCurrentFont());
        logoutItem.setText(resourceBundle.t("Logout"));
        
        //account menu item
        accountMenu.setFont(applet.getCurrentFont());
        accountMenu.setText(resourceBundle.t("Account"));
        switchAccountItem.setFont(applet.getCurrentFont());
        switchAccountItem.setText(resourceBundle.t("Switch Account"));

        //setting menu item
        settingMenu.setFont(applet.getCurrentFont());
        settingMenu.setText(resourceBundle.t("Setting"));
        changePasswordItem.setFont(applet.getCurrentFont());
        changePasswordItem.setText(resourceBundle.t("Change Password"));
        changeServicePasswordItem.setFont(applet.getCurrentFont());
        changeServicePasswordItem.setText(resourceBundle.t("Change Service Password"));
        smsNotificationItem.setFont(applet.getCurrentFont());
        smsNotificationItem.setText(resourceBundle.t("SMS Notification"));
        otpVerificationItem.setFont(applet.getCurrentFont());
        otpVerificationItem.setText(resourceBundle.t("OTP Verification"));
        preferencesItem.setFont(applet.getCurrentFont());
        preferencesItem.setText(resourceBundle.t("Preferences"));
        
        lookAndFeelMenu.setFont(applet.getCurrentFont());
        lookAndFeelMenu.setText(resourceBundle.t("Look And Feel"));
       
        chartItem.setFont(this.applet.getCurrentFont());
        chartItem.setText(this.resourceBundle.t("Chart"));
        newChartItem.setFont(this.applet.getCurrentFont());
        newChartItem.setText(this.resourceBundle.t("New Chart"));
        layoutMenu.setFont(this.applet.getCurrentFont());
        layoutMenu.setText(this.resourceBundle.t("Layout"));
        recentLayoutMenu.setFont(this.applet.getCurrentFont());
        recentLayoutMenu.setText(this.resourceBundle.t("Recent Layout"));
        loadLayoutItem.setFont(this.applet.getCurrentFont());
        loadLayoutItem.setText(this.resourceBundle.t("Load Layout"));
        saveLayoutItem.setFont(this.applet.getCurrentFont());
        saveLayoutItem.setText(this.resourceBundle.t("Save Layout"));
        saveLayoutAsItem.setFont(this.applet.getCurrentFont());
        saveLayoutAsItem.setText(this.resourceBundle.t("Save Layout As"));
        saveLayoutOnExitItem.setFont(this.applet.getCurrentFont());
        saveLayoutOnExitItem.setText(this.resourceBundle.t("Save Layout On Exit"));
    	fontItem.setText(resourceBundle.t("Font"));
       fontItem.setFont(this.applet.getCurrentFont());

        helpMenu.setFont(applet.getCurrentFont());
        helpMenu.setText(resourceBundle.t("Help"));
        aboutItem.setFont(applet.getCurrentFont());
        aboutItem.setText(resourceBundle.t("About"));
        disclaimerItem.setFont(applet.getCurrentFont());
        disclaimerItem.setText(resourceBundle.t("Disclaimer"));
        // The help menu is rebuilt, because its item titles are text from resourceBundle.t as
        // well.
        initHelpMenu();
        
        viewMenu.setFont(applet.getCurrentFont());
        viewMenu.setText(resourceBundle.t("View"));
        
        windowMenu.setFont(applet.getCurrentFont());
        windowMenu.setText(resourceBundle.t("Window"));
        goToMenu.setFont(applet.getCurrentFont());
        goToMenu.setText(resourceBundle.t("Go To"));
        tiledWindowItem.setFont(applet.getCurrentFont());
        tiledWindowItem.setText(resourceBundle.t("Tiled Window"));
        cascadeItem.setFont(applet.getCurrentFont());
        cascadeItem.setText(resourceBundle.t("Cascade"));
        closeAllItem.setFont(applet.getCurrentFont());
        closeAllItem.setText(resourceBundle.t("Close All"));
        minimizeAllItem.setFont(applet.getCurrentFont());
        minimizeAllItem.setText(resourceBundle.t("Minimize All"));
        defaultLayoutItem.setFont(applet.getCurrentFont());
        defaultLayoutItem.setText(resourceBundle.t("Default Layout"));
        
        // pop up menu
        popupMenu.setFont(applet.getCurrentFont());
        closeItem.setFont(applet.getCurrentFont());
        closeItem.setText(resourceBundle.t("Close"));
        closeAllExceptItem.setFont(applet.getCurrentFont());
        closeAllExceptItem.setText(resourceBundle.t("Close All Except This"));
        restoreItem.setFont(applet.getCurrentFont());
        restoreItem.setText(resourceBundle.t("Restore"));
        minimizeItem.setFont(applet.getCurrentFont());
        minimizeItem.setText(resourceBundle.t("Minimize"));
        maximizeItem.setFont(applet.getCurrentFont());
        maximizeItem.setText(resourceBundle.t("Maximize"));
    }


    public void mnuPreferences_actionPerformed(AWTEvent e) {
    	PanelPreferences preference = new PanelPreferences(applet, resourceBundle);
    	
		JDialog popupDialog = Helper.createDialog(
				resourceBundle.t("Preferences"), preference, applet.getMainFrame());
        popupDialog.setVisible(true);
    }
    
    public void mnuChart_actionPerformed(AWTEvent e) {
        boolean selected = this.chartItem.isSelected();
    }
    
    public void mnuNewChart_actionPerformed(AWTEvent e) { 
        boolean selected = this.newChartItem.isSelected();
    }
    
    public void mnuSwitchAccount_actionPerformed(AWTEvent e) {
        try {
            PanelAccountSwitch panelSwitchAccount = new PanelAccountSwitch(applet);
			JDialog popupDialog = Helper.createDialog(
					resourceBundle.t("Switch Account"), panelSwitchAccount, applet.getMainFrame());
	        popupDialog.setVisible(true);
        } catch (Exception ex){
            logger.log(Level.SEVERE, "Err in mnuSwitchAccount_actionPerformed", ex);
        }
    }

    /**
     * CS users get a multi-client dialog whose panel.close runs from both the windowClosing and
     * windowClosed callbacks, with errors logged. Other agents have their client list refreshed
     * before PanelLoginClient is built from it.
     */
    public void mnuAgentLogin_actionPerformed(AWTEvent e) {
        try{
            if(controlManager.isCS()) {
                final PanelLoginMultipleClient multipleClientPanel = new PanelLoginMultipleClient(resourceBundle);
                multipleClientPanel.init(controlManager);
                
                JDialog popupDialog = Helper.createDialog(resourceBundle.t("Client Accounts"), multipleClientPanel, Helper.findParentFrame(this));
                popupDialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public final void windowClosed(WindowEvent e) {
                        try {
                            multipleClientPanel.close();
                        } catch (Throwable ex) {
                            logger.log(Level.WARNING, "Err in closing PanelLoginMultipleClient", ex);
                        }
                    }

                    @Override
                    public final void windowClosing(WindowEvent e) {
                        try {
                            multipleClientPanel.close();
                        } catch (Throwable ex) {
                            logger.log(Level.WARNING, "Err in closing PanelLoginMultipleClient", ex);
                        }
                    }
                });
                popupDialog.setVisible(true);
                
            } else {
                controlManager.refreshAEClientList();
                PanelLoginClient panelLoginClient = new PanelLoginClient(controlManager, resourceBundle);
                Helper.dialogPopup(resourceBundle.t("Client Accounts"), panelLoginClient, Helper.findParentFrame(this));
            }
        } catch (Exception ex){
            logger.log(Level.SEVERE, "Err in mnuAgentLogin_actionPerformed", ex);
        }
    }

    public void mnuCSManage_actionPerformed(AWTEvent e) {
        PanelCSManage panelCSManage = new PanelCSManage(resourceBundle);
        panelCSManage.init(controlManager);
        
        Helper.dialogPopup(resourceBundle.t("Manage CS"), panelCSManage, Helper.findParentFrame(this));
    }
    
    public void mnuUserLogin_actionPerformed(AWTEvent e) {
        applet.popUpLoginDialog();
    }

    
    /**
     * Logs out only after the user confirms. Connection and IO failures show the lost-server
     * message. The finally block runs whenever the user confirmed, even if the logout threw: it
     * stops and reinitialises the applet, then reports statusId, which stays 0 if the logout did
     * not return.
     */
    public void mnuLogout_actionPerformed(AWTEvent e) {
        MessagePopup confirmDialog = null;
        int statusId = 0;
        try {
            confirmDialog = new MessagePopup(applet.getMainFrame(), resourceBundle.t("Logout"), resourceBundle.t("Msg_Logout_Confirm"), JOptionPane.OK_CANCEL_OPTION, resourceBundle);
        	confirmDialog.show();

        	if (confirmDialog.isOK()) {
        		statusId = controlManager.logoutUser();
        	}
            
        } catch (IOException ex) {
        	logger.log(Level.WARNING, "IOException in mnuLogout_actionPerformed", ex);
        	Helper.popupLostAppServerMessage(this, resourceBundle);
        } catch (FXConnectionException ex) {
        	logger.log(Level.WARNING, "FXConnectionException in mnuLogout_actionPerformed", ex);
        	Helper.popupLostAppServerMessage(this, resourceBundle);
        } catch (Exception ex) {
        	logger.log(Level.WARNING, "Exception in mnuLogout_actionPerformed", ex);
            ex.printStackTrace();
        } finally {
            if(confirmDialog != null && confirmDialog.isOK()) {
                applet.stop();
                applet.initApplet();
            
                // use applet title
                MessagePopup messageDialog = new MessagePopup(applet.getMainFrame(), resourceBundle.t("Logout"), StatusMessageConst.getUserLogoutDesc(resourceBundle, statusId, controlManager.getApplet().getAppletTitle()), JOptionPane.DEFAULT_OPTION, resourceBundle);
                messageDialog.show();
                
                // On DV the whole JVM exits after the logout message.
                if (applet.isDv()) {
                	System.exit(0);
                }
            }
        }
    }
    
    //Load Config menu items handler 
    public void mnuConfig_menuSelected(MenuEvent e) {
        initConfigMenu();	
    }
    
    /**
     * The font chooser dialog always opens at a fixed 440 by 440 size.
     */
    public void mnuFontChange_actionPerformed(AWTEvent e) { 
    	JDialog popupDialog = Helper.createDialog(
        		resourceBundle.t("Font"),
        		new PanelMenuPopupFontSelection(applet), 
        		Helper.findParentFrame(this));
        popupDialog.setSize(440, 440);
        popupDialog.setVisible(true);
    }

    public void mnuChangePassword_actionPerformed(AWTEvent e) {
    	// The field is refreshed from the applet first, so the dialog uses the applet's current
    	// ControlManager. The service-password variant differs only in its fifth argument, true.
    	controlManager = applet.getControlManager();
        PanelChangePassword panel = new PanelChangePassword(controlManager, controlManager.getSessionID(), controlManager.isAgent(), -2, false, resourceBundle);
        Helper.dialogPopup(resourceBundle.t("Change Password"), panel, Helper.findParentFrame(this));
    }
    
    public void mnuChangeServicePassword_actionPerformed(AWTEvent e) {
    	controlManager = applet.getControlManager();
        PanelChangePassword panel = new PanelChangePassword(controlManager, controlManager.getSessionID(), controlManager.isAgent(), -2, true, resourceBundle);
        Helper.dialogPopup(resourceBundle.t("Change Service Password"), panel, Helper.findParentFrame(this));
    }
    
    public void mnuSMSEnable_actionPerformed(AWTEvent e) {
        try {
            PanelSMSEnable panelSMSEnable = new PanelSMSEnable(applet);
            JDialog popupDialog = Helper.createDialog(resourceBundle.t("SMS Notification"), panelSMSEnable, applet.getMainFrame());
            popupDialog.setVisible(true);
        } catch (Exception ex){
            logger.log(Level.SEVERE, "Err in mnuSMSEnable_actionPerformed", ex);
        }
    }
    
    /**
     * Opens a chooser on the layout file system view. On approval, the file is read into a new
     * UserConfigHandler, the main window bounds are applied, all workers are closed and frames are
     * recreated from the minimised, showing and popup queues in that order. The path is added to
     * the recent list only after that succeeds. Cancel does nothing, and any other outcome shows
     * the load error.
     */
    public void mnuLoadLayout_actionPerformed(AWTEvent e) { 
    	JFileChooser fileChooser = null;
    	
    	try { 
        	fileChooser = new JFileChooser(new GBEFileSystemView()); 
        	fileChooser.setFont(PanelConst.chineseFont); 
        	
        	// try to set font to some chinese dialog
        	ArrayList componentList = Helper.getComponentList(fileChooser); 
        	JComponent component;
        	
        	// Walks the components from last to first. For example, with size 3 it visits 2, 1 and
        	// 0, and a failure on one component is logged without stopping the rest.
        	for (int i = componentList.size(); i-- > 0; ) {
        		try {
        			component = (JComponent) componentList.get(i); 
        			component.setFont(PanelConst.chineseFont);
        			
        			String tips = component.getToolTipText();
        			if (tips != null) {
        				tips = tips.length() + "";
        			}
        		} catch (Exception ex) {
        			logger.log(Level.WARNING, "mnuLoadLayout_actionPerformed - fail to init JFileChooser", ex);
        		}
        	}
        	
        	// A missing file or a chooser result other than approve or cancel throws here, and the
        	// catch turns that into the error dialog.
        	int result = fileChooser.showOpenDialog(this);
        	if (result == JFileChooser.APPROVE_OPTION) {
	        	File file = fileChooser.getSelectedFile();
	        	
	        	UserConfigHandler userConfig = new UserConfigHandler();
		        	
	        	if (file.exists()) {
	        		FileInputStream inputStream = new FileInputStream(file); 
	        		try { 
		        		userConfig.init(inputStream, file.getAbsolutePath(), null, false);
		        		
		        		logger.info("Load layout at:" + file.getAbsolutePath());
		        		
		        		// apply main window size, location
		        		applet.getInternalFrameManager().loadMainWindowLayout(userConfig);
		
		        		// init worker
		        		applet.getInternalFrameManager().closeAllWorkers();
		        		applet.getInternalFrameManager().initFrameByUserConfig(userConfig, "UI_MINIMIZED_QUEUE");
		        		applet.getInternalFrameManager().initFrameByUserConfig(userConfig, "UI_SHOWING_QUEUE");
		        		applet.getInternalFrameManager().initFrameByUserConfig(userConfig, "UI_POPUP_QUEUE");
		        		applet.getInternalFrameManager().addRecentLayout(file.getAbsolutePath());
	        		} finally {
	        			try {
	        				inputStream.close(); 
	        			} catch (Throwable ex) {
	        				logger.log(Level.WARNING, "mnuLoadLayout_actionPerformed - fail to close Layout file " + file.getAbsolutePath(), ex);
	        			}
	        		}
	        	} else {
	        		throw new Exception();
	        	}
        	} else if (result != JFileChooser.CANCEL_OPTION) {
        		throw new Exception();
        	}	
    	} catch (Exception ex) {
    		logger.log(Level.WARNING, "mnuLoadLayout_actionPerformed - Layout Loading Fail, cannot read file", ex);
    		
    		MessagePopup messageDialog = new MessagePopup(
    				applet.getMainFrame(), resourceBundle.t("Error"), resourceBundle.t("Layout Loading Fail, cannot read file"), JOptionPane.ERROR_MESSAGE, resourceBundle);
    		messageDialog.show();
    	}
    	
    	// Runs whatever the outcome: the recent list is rebuilt, and the first workspace is
    	// selected in both the tabs and the frame manager.
    	initRecentLayoutMenu();
    	
    	// show the first workspace after a layout is loaded
		synchronized (workspaceTabs) {
			workspaceTabs.setSelectedIndex(0);
		}
		applet.getInternalFrameManager().changeWorkspace(0);
    	
    }
    
    public void mnuSaveLayout_actionPerformed(AWTEvent e) {  
    	// Saves into the applet's own user config. Save As passes false here instead.
    	applet.getInternalFrameManager().saveLayout(applet.getUserConfigHandler(), true);
    }
    
    /**
     * Like loading, but the file is created when it does not exist. Its existing contents are read
     * into a new handler, which saveLayout then receives, and the path is added to the recent
     * list. A file that can be neither found nor created leads to the save error dialog.
     */
    public void mnuSaveLayoutAs_actionPerformed(AWTEvent e) {
    	JFileChooser fileChooser = null;
    	
    	try { 
        	fileChooser = new JFileChooser(new GBEFileSystemView());
        	fileChooser.setFont(PanelConst.chineseFont);
        	
        	// try to set font to some chinese dialog
        	ArrayList componentList = Helper.getComponentList(fileChooser); 
        	JComponent component;
        	
        	for (int i = componentList.size(); i-- > 0; ) {
        		try {
        			component = (JComponent) componentList.get(i); 
        			component.setFont(PanelConst.chineseFont);
        			
        			String tips = component.getToolTipText();
        			if (tips != null) {
        				tips = tips.length() + "";
        			}
        		} catch (Exception ex) {
        			logger.log(Level.WARNING, "mnuSaveLayoutAs_actionPerformed - fail to init JFileChooser", ex);
        		}
        	}
        	
        	int result = fileChooser.showSaveDialog(this);
        	if (result == JFileChooser.APPROVE_OPTION) {
	        	File file = fileChooser.getSelectedFile();
	        	
	        	UserConfigHandler userConfig = new UserConfigHandler();
	        	if (file.exists() || file.createNewFile()) {
	        		FileInputStream inputStream = new FileInputStream(file);
	        		try { 
		        		userConfig.init(inputStream, file.getAbsolutePath(), null, false);
		        		
	        			logger.info("Save layout at:" + file.getAbsolutePath());
	        			
		        		applet.getInternalFrameManager().saveLayout(userConfig, false);
		        		applet.getInternalFrameManager().addRecentLayout(file.getAbsolutePath());
	        		} finally { 
	        			try {
	        				inputStream.close(); 
	        			} catch (Throwable ex) {
	        				logger.log(Level.WARNING, 
	        						"mnuSaveLayoutAs_actionPerformed - fail to close Layout file " + file.getAbsolutePath(), ex);
	        			}
	        		}
	        	} else {
	        		throw new Exception();
	        	}
        	} else if (result != JFileChooser.CANCEL_OPTION) {
        		throw new Exception();
        	}
    	} catch (Exception ex) {
    		logger.log(Level.WARNING, "mnuLoadLayout_actionPerformed - Layout Saving Fail, cannot write file", ex);
    		 
    		MessagePopup messageDialog = new MessagePopup(
    				applet.getMainFrame(), 
    				resourceBundle.t("Error"), 
    				resourceBundle.t("Layout Saving Fail, cannot write file"), 
    				JOptionPane.ERROR_MESSAGE,
    				resourceBundle,
    				null, 
    				1);
    		messageDialog.show();
    	}
    	
    	initRecentLayoutMenu();
    }
    
    public void mnuViewItem_actionPerformed(AWTEvent e) {
        // Uses the untranslated key stored by initViewMenu, not the item's displayed text.
        String itemName = viewItemMap.get((JMenuItem) e.getSource()).toString();
        if (itemName.equals("Margin Withdrawal")) {
        	List clientList = controlManager.getActivatedClientList();
        	
        	// Opens the margin-out dialog for the first activated client only, with the branch
        	// multiplier and a starting amount of 0.00. The item exists only when
        	// nMarginOutMultiply is present, so the BigDecimal parse has a value. With no
        	// activated client, nothing happens.
        	if (clientList.size() > 0) {
        		FXClient client = (FXClient)clientList.get(0);
        		
        		HashMap branchParameters = controlManager.getBranchSetting().getBranchParameters();
        		String nMarginOutMultiply = (branchParameters.containsKey("nMarginOutMultiply") ? branchParameters.get("nMarginOutMultiply").toString() : null);
	        	
	        	PanelAccountSummary.popupMarginOutDialog(
	        			controlManager, 
	        			client.getClientCode(), 
	        			new BigDecimal(nMarginOutMultiply), 
	        			new BigDecimal("0.00"),  
	        			resourceBundle, 
	        			applet.getContentPane()
	        	);
        	}
            
        } else {
            showFrame(itemName, null);
        }
    }

    // Show applet frame here
    public void showFrame(final String panelName, HashMap parametersMap) {

        InternalFrameWorker internalFrameWorker = null;
        
        if (panelName.equals("Margin Deposit")) {
            PanelAccountSummary marginPanel = new PanelAccountSummary(resourceBundle);
            marginPanel.init(controlManager);
            marginPanel.MarginIn();
            return;
        }
        
        Dimension dim = PanelConst.getPanelDefaultDimension(panelName);
        
        try {
            Rectangle desktopSize = applet.getDesktop().getBounds();
            
            int width = (int)dim.getWidth();
            int height = (int)dim.getHeight();
            int x = (desktopSize.width - width) / 2;
            int y = (desktopSize.height - height) / 2;
            
            InternalFrameLayout layout = new InternalFrameLayout(panelName, -1, x, y, width, height, 0, true);
            
            internalFrameWorker = internalFrameManager.createInternalFrameWorker(panelName, layout);
            UserConfigHandler userConfigHandler = null;
            
            // Each parameter is copied into the user config, with DEFAULT_PANEL_KEY in the key
            // replaced by the new worker's key. For example, "DEFAULT_PANEL_KEY.x" becomes
            // "<key>.x". Null keys and values are skipped, and with no map the worker is
            // initialised with a null handler.
            if (parametersMap != null){ 
                userConfigHandler = controlManager.getApplet().getUserConfigHandler();
                
                String key, value;
                Iterator it = parametersMap.keySet().iterator();
                while (it.hasNext()){
                    key =  (String)it.next();
                    
                    if (key != null){
                    	value = (String) parametersMap.get(key);

                        if (value != null)
                            userConfigHandler.setProperty(key.replaceAll("DEFAULT_PANEL_KEY", internalFrameWorker.getKey()), value);
                    }
                }
            }
            
            internalFrameWorker.init(controlManager, userConfigHandler, true, true);
            
        } catch (FXPanelException ex) {
            logger.info(ex.getMessage());
        } catch (Exception ex) {
            logger.info(ex.getMessage());
        }
    }
    

    /**
     * A linear search by reference over the Go To items. It returns null when the worker has no
     * item in the current workspace.
     */
    public JMenuItem getGotoMenu(InternalFrameWorker iternalFrameWorker) {
    	JMenuItem gotoItem = null;
    	InternalFrameWorker gotoItemIternalFrameWorker;
    	
    	Iterator it = gotoFrameMap.keySet().iterator();
    	
    	while (it.hasNext()) {
    		gotoItem = (JMenuItem)it.next();
    		
    		gotoItemIternalFrameWorker = (InternalFrameWorker)gotoFrameMap.get(gotoItem);
    		if (gotoItemIternalFrameWorker == iternalFrameWorker) {
    			return gotoItem;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Keeps the prefix up to and including the first ". " and replaces the rest. For example, "3.
     * Quote" with "Quote - EUR" becomes "3. Quote - EUR". Titles without ". " are left unchanged.
     */
    public synchronized void renameGotoMenu(InternalFrameWorker iternalFrameWorker, String newDesc) {
    	JMenuItem menuItem;
    	String title;
    	int n;
    	
    	menuItem = getGotoMenu(iternalFrameWorker);
    	if (menuItem != null) {
	    	title = menuItem.getText();
	    	if ((n = title.indexOf(". ")) >= 0) {
	    		menuItem.setText(title.substring(0, n + ". ".length()).concat(newDesc));
	    	}
    	}
    }
    
    /**
     * First finds the title that gotoTabFrameMap holds for the worker, then the tab with that
     * exact title. It returns -1 when either is missing, for example for Advanced Quote frames.
     */
    public int getTabbedMenuIdx(InternalFrameWorker iternalFrameWorker) {
    	String title;
    	InternalFrameWorker goToFrameWorker;
    	
    	Iterator iterator = gotoTabFrameMap.keySet().iterator();
    	
    	while(iterator.hasNext()) {
    		title = (String)iterator.next(); 
    		
    		goToFrameWorker = (InternalFrameWorker)gotoTabFrameMap.get(title);
    		
    		if (goToFrameWorker == iternalFrameWorker) {	
	    		for (int i=0;i < tabbedMenuBar.getTabCount();i++) { 
	    			if (title.equals(tabbedMenuBar.getTitleAt(i))) { 
	    				return i;
	    			}
	    		}
    		}
    	}
    	
    	return -1;
    }
    
    /**
     * Replaces the description after the number prefix and re-keys gotoTabFrameMap under the new
     * title. Without the re-keying, title lookups in tabbedMenuBar_actionPerformed would fail.
     */
    public synchronized void renameTabbedMenu(InternalFrameWorker iternalFrameWorker, String newDesc) {
    	int idx;
    	
    	if ((idx = getTabbedMenuIdx(iternalFrameWorker)) != -1) {
    		synchronized (tabbedMenuBar) {
		    	String title = tabbedMenuBar.getTitleAt(idx);
		    	int n;
		    	
		    	// keep the "n. " prefix and replace the description
		    	if ((n = title.indexOf(". ")) >= 0) {
		    		gotoTabFrameMap.remove(title);
		    		title = title.substring(0, n + ". ".length()).concat(newDesc); 
		    		
		    		tabbedMenuBar.setTitleAt(idx, title);
		    		gotoTabFrameMap.put(title, iternalFrameWorker);
		        	
		        	tabbedMenuBar.revalidate();
		    	}
    		}
	    }
    }
    
    /**
     * Finds the worker by the tab's title, then restores and raises either its internal frame or
     * its separate top-level frame. It relies on every tab title being a key of gotoTabFrameMap.
     */
    public void tabbedMenuBar_actionPerformed(int tabIndex) { 
        InternalFrameWorker iternalFrameWorker = (InternalFrameWorker) gotoTabFrameMap.get(tabbedMenuBar.getTitleAt(tabIndex));
        if (iternalFrameWorker.isInternalFrame() && iternalFrameWorker.getInternalFrame() != null) {
        	Helper.restoreJInternalFrameSizeAndPosition(applet.getDesktop(), iternalFrameWorker.getInternalFrame());
        } else {
        	if (iternalFrameWorker.getFrame() != null) {
        		Helper.restoreJFrameSizeAndPosition(iternalFrameWorker.getFrame()); 
        	}
        }
    } 
    
    /**
     * Restores the item's frame, then selects its tab. A change of selection also reaches
     * stateChanged, which restores the same frame through tabbedMenuBar_actionPerformed.
     */
    public void mnuWindowItem_actionPerformed(AWTEvent e) { 
        JMenuItem item = (JMenuItem) e.getSource();
        InternalFrameWorker iternalFrameWorker = (InternalFrameWorker) gotoFrameMap.get(item);
        if (iternalFrameWorker.isInternalFrame()) {
        	Helper.restoreJInternalFrameSizeAndPosition(applet.getDesktop(), iternalFrameWorker.getInternalFrame());
        } else {
        	Helper.restoreJFrameSizeAndPosition(iternalFrameWorker.getFrame());
        }
        
		synchronized (tabbedMenuBar) {
			JLabel tab = (JLabel)gotoTabLabels.get(item);
			tabbedMenuBar.setSelectedComponent(tab);
		}
    } 
    
    /**
     * Loads a layout like the Load Layout item, except that the path goes to the recent list
     * before the frames are rebuilt. A missing file shows the load error. Afterwards the recent
     * menu is rebuilt and the first workspace is shown.
     */
    public void mnuRecentLayoutItem_actionPerformed(AWTEvent e) {  
    	if (!(e.getSource() instanceof JMenuItem)) {
    		return;	
    	}
    	
    	try {
	    	String layoutPath = recentLayoutMap.get((JMenuItem)e.getSource()).toString();
	    	
	    	File file = new File(layoutPath);
	    	UserConfigHandler userConfig = new UserConfigHandler();
	    	
	    	if (file.exists()) {
	    		FileInputStream inputStream = new FileInputStream(file);
	    		try {
		    		userConfig.init(inputStream, file.getAbsolutePath(), null, false);
		    		
		    		logger.info("Load layout at:" + file.getAbsolutePath());
		    		
		    		// apply main window size, location
		    		applet.getInternalFrameManager().loadMainWindowLayout(userConfig);
		    		applet.getInternalFrameManager().addRecentLayout(layoutPath);
		    		
		    		// init worker
		    		applet.getInternalFrameManager().closeAllWorkers();
		    		applet.getInternalFrameManager().initFrameByUserConfig(userConfig, "UI_MINIMIZED_QUEUE");
		    		applet.getInternalFrameManager().initFrameByUserConfig(userConfig, "UI_SHOWING_QUEUE");
		    		applet.getInternalFrameManager().initFrameByUserConfig(userConfig, "UI_POPUP_QUEUE");
	    		} finally {
	    			try { 
	    				inputStream.close(); 
	    			} catch (Throwable ex) {
	        			logger.log(Level.WARNING, "mnuRecentLayoutItem_actionPerformed - fail to close layout file", ex);
	    			}
	    		}
	    	} else {
	    		throw new Exception();
	    	}	
    	} catch (Exception ex) {
    		logger.log(Level.WARNING, "mnuRecentLayoutItem_actionPerformed - Layout Loading Fail, cannot read file", ex);
    		 
    		MessagePopup messageDialog = new MessagePopup(
    				applet.getMainFrame(), resourceBundle.t("Error"), resourceBundle.t("Layout Loading Fail, cannot read file"), JOptionPane.ERROR_MESSAGE, resourceBundle, null, 1);
    		messageDialog.show();
    	}
    	
    	initRecentLayoutMenu();
    	
    	// show the first workspace after a layout is loaded
		synchronized (workspaceTabs) {
			workspaceTabs.setSelectedIndex(0);
		}
		applet.getInternalFrameManager().changeWorkspace(0);
		
    } 
    
    /**
     * Checks every worker, last to first, against each workspace entry, and restores those in the
     * current workspace so that minimised frames take part. Then the desktop tiles its windows.
     * Cascade uses the same loop.
     */
    public void mnuTiledWindow_actionPerformed(AWTEvent e) { 
    	List workerList = this.internalFrameManager.getWorkerList();
    	
    	List workspacePanelList;
    	InternalFrameWorker worker;
    	
        for (int i = workerList.size(); i-- > 0;) {
        	worker = (InternalFrameWorker)workerList.get(i);
        	
        	int k;
        	frameInWorkspace workspace;
        	InternalFrameManager frameManager = applet.getInternalFrameManager();
        	workspacePanelList = frameManager.getWorkspaceList();
        	
        	for (k = 0; k < workspacePanelList.size(); k++) { 
        		if ((workspace = (frameInWorkspace)workspacePanelList.get(k)).getIternalFrameWorker().equals(worker) && workspace.getWorkspace() == frameManager.getCurrentWorkspace()) {
	        		if (worker.isInternalFrame()) {
	        			Helper.restoreJInternalFrameSizeAndPosition(applet.getDesktop(), worker.getInternalFrame());
	        		} else {
	        			Helper.restoreJFrameSizeAndPosition(worker.getFrame());
	        		}
        		}
        	}
        }
        
        DesktopUtils.tileWindows(applet.getDesktop());
    }
     
    public void mnuCascadeAll_actionPerformed(AWTEvent e) {
    	List workerList = this.internalFrameManager.getWorkerList();
    	
    	List workspacePanelList;
    	InternalFrameWorker worker;
    	
        for (int i = workerList.size(); i-- > 0;) {
        	worker = (InternalFrameWorker)workerList.get(i);
        	
        	int k;
        	frameInWorkspace workspace;
        	InternalFrameManager frameManager = applet.getInternalFrameManager();
        	workspacePanelList = frameManager.getWorkspaceList();
        	
        	for (k = 0; k < workspacePanelList.size(); k++) { 
        		if ((workspace = (frameInWorkspace)workspacePanelList.get(k)).getIternalFrameWorker().equals(worker) && workspace.getWorkspace() == frameManager.getCurrentWorkspace()) {
	        		if (worker.isInternalFrame()) {
	        			Helper.restoreJInternalFrameSizeAndPosition(applet.getDesktop(), worker.getInternalFrame());
	        		} else {
	        			Helper.restoreJFrameSizeAndPosition(worker.getFrame());
	        		}
        		}
        	}
        }
        
        DesktopUtils.cascadeAll(applet.getDesktop());
    }
    
    public void mnuMinimizeAll_actionPerformed(AWTEvent e) { 
    	DesktopUtils.minimizeAll(applet.getDesktop());
    }
    
    public void mnuCloseAll_actionPerformed(AWTEvent e) {
        DesktopUtils.closeAll(applet.getDesktop());
    }
    
    /**
     * Selects workspace 0 in the tabs and the frame manager before the default frames are created.
     */
    public void mnuDefaultLayout_actionPerformed(AWTEvent e) { 
    	// show the first workspace after the default layout is loaded
		synchronized (workspaceTabs) {
			workspaceTabs.setSelectedIndex(0);
		}
		applet.getInternalFrameManager().changeWorkspace(0);
		applet.getInternalFrameManager().initFrameByDefaultStyle();
    }

    public void mnuAbout_actionPerformed(AWTEvent e) {
        PanelAbout panelAbout = new PanelAbout(applet);
        Helper.dialogPopup(resourceBundle.t("About"), panelAbout, Helper.findParentFrame(this));
    }
    
    public void mnuCFDDisclaimer_actionPerformed(AWTEvent e) {
        PanelCFDDisclaimer panelCFDDisclaimer = new PanelCFDDisclaimer(applet);
        Helper.dialogPopup(resourceBundle.t("Disclaimer"), panelCFDDisclaimer, Helper.findParentFrame(this));
    }
    
    /**
     * A failure to switch the look and feel is only logged, and the radio selection is not
     * reverted.
     */
    public void refreshLookAndFeel(String itemName, String itemClass, String itemPath) {
        try {
            applet.refreshLookAndFeel(itemName, itemClass, itemPath, false, false); 
        } catch (Throwable ex) {
            logger.log(Level.WARNING, "Err in refreshLookAndFeel", ex);
            return;
        }
    } 

    
    /**
     * The Account menu is not included, so its enabled state does not change.
     */
    public void setMenuEnable(boolean b){
        connectionMenu.setEnabled(b);
        settingMenu.setEnabled(b);
        viewMenu.setEnabled(b);
        windowMenu.setEnabled(b);
        helpMenu.setEnabled(b);
    }
    
    public void setCFDDisclaimerVisible(boolean b) {        
        disclaimerItem.setVisible(b);
        disclaimerSeparator.setVisible(b);
    }

    /**
     * Mirrors the checkbox into the applet flag, the reverse of initSaveLayoutOnExitStatus.
     */
    public void mnuSaveLayoutOnExit_actionPerformed(AWTEvent e) {
    	if (saveLayoutOnExitItem.isSelected()) {
    		applet.setSaveLayoutOnExit(true);
    	} else {
    		applet.setSaveLayoutOnExit(false);
    	}
    }
    
    /**
     * tabbedMenuBar is the only pane that this class registers this listener on.
     */
    public void stateChanged(ChangeEvent e) {
    	int idx;
    	JTabbedPane tabbedPane = (JTabbedPane)e.getSource();
    	
    	// ignore changes while the go-to menu is being rebuilt
    	if (!refreshingGoTo && ((idx = tabbedPane.getSelectedIndex()) != -1)) {
    		tabbedMenuBar_actionPerformed(idx);
    	}
    }

	public JTabbedPane getTabbedMenuBar() {
		return tabbedMenuBar;
	}
	
	/**
	 * Finds the tab whose hidden label text equals the worker key and selects it, which restores
	 * that frame through stateChanged. It returns false when the key has no tab, for example for
	 * Advanced Quote frames or frames in another workspace.
	 */
	public boolean activateMenuBarComponent(String key) {
		synchronized (tabbedMenuBar) {
			Iterator iterator = gotoTabLabels.values().iterator();
			JLabel component;
			
			while (iterator.hasNext()) {
				if ((component = (JLabel)iterator.next()).getText().equals(key) && tabbedMenuBar.indexOfComponent(component) != -1) {
					tabbedMenuBar.setSelectedComponent(component);
					return true;
				}
			}
			
			return false;
		}
	}
     
	public JTabbedPane getTabbedWorkspaceMenuBar() {
		return workspaceTabs;
	} 
	
    @Override
    public void updateUI() {
    	// The popup is not part of the bar's component tree, so a look-and-feel change must update
    	// it explicitly. The null check is needed because JMenuBar's constructor calls updateUI
    	// before popupMenu exists.
    	super.updateUI();
    	
    	if (popupMenu != null) {
    		SwingUtilities.updateComponentTreeUI(popupMenu);
    	}
    }
}
