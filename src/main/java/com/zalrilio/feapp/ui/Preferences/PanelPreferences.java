/*
 * Builds a tabbed preferences editor for the toolbar, infobar, workspace names, sound, advanced
 * quote, order entry, chart, quote and news settings, then applies or stores what the user picks.
 * The constructor takes the control manager, frame manager and Preferences store from the applet.
 * buildLayout first gathers the open Advanced Quote, Chart, Quote and News panels so that Save can
 * push changes into them. Each create method fills its widgets from the Preferences store and
 * keeps them in fields that restoreDefaults and save read back later. Restore Defaults only resets
 * the widgets, Save writes to the live panels and the store and reports one overall result, and
 * Close disposes the enclosing dialog.
 */
package com.zalrilio.feapp.ui.Preferences;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.market.chart.PanelTAChartControl;
import com.zalrilio.feapp.market.news.PanelMSNewsControl;
import com.zalrilio.feapp.ui.AdvancedQuote.PanelQuoteAdvancedV2;
import com.zalrilio.feapp.ui.DialogNewsStory;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.PanelInfoBar;
import com.zalrilio.feapp.ui.PanelToolbar;
import com.zalrilio.feapp.ui.Quote.PanelQuote;
import com.zalrilio.feapp.ui.Quote.PanelQuoteControl;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.InternalFrameManager;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The widget fields are created once by buildLayout and then read by the button handlers, so the
 * handlers rely on the whole layout having been built.
 */
public class PanelPreferences extends JPanel {
    
    /**
     * Construction failures and each failed section of save are logged here at WARNING level.
     */
    private Logger logger = Logger.getLogger("PanelPreferences");
    private AppletMain applet;
    private ControlManager controlManager;
    private RS rs;
    /**
     * Preferences store from the control manager; it supplies every initial widget value and
     * receives the set and save calls in save.
     */
    private Preferences preferences;
    private InternalFrameManager internalFrameManager;
    
    // panel
    private JPanel tabPanel;
    
    // general panel
    private JPanel generalPanel;
    
    // workspace name panel
    private JPanel workspacePanel;
    /**
     * Parallel to workspaceFields: entry i is the label for workspace tab i.
     */
    private ArrayList workspaceLabels;
    /**
     * Entry i is the text field holding the title of workspace tab i; save reads entry i back for
     * tab i.
     */
    private ArrayList workspaceFields;
    
    // toolbar panel
    private JPanel toolbarPanel;
    private PanelToolbar toolbar;
    private JRadioButton toolbarShowButton;
    private JRadioButton toolbarHideButton;
    private ButtonGroup toolbarGroup;
    
    // infobar panel
    private JPanel infobarPanel;
    private PanelInfoBar infobar;
    private JRadioButton infobarShowButton;
    private JRadioButton infobarHideButton;
    private ButtonGroup infobarGroup;
    
    // sound effect panel
    private JPanel soundPanel;
    private JRadioButton soundEnableButton;
    private JRadioButton soundDisableButton;
    private ButtonGroup soundGroup;
    
    // advanced quote panel
    private JPanel advancedQuotePanel;
    private PanelQuoteAdvancedSetting advancedQuoteSetting;
    /**
     * Every open frame whose panel name is "Advanced Quote"; save pushes confirm, reply and lot
     * size into each one.
     */
    private ArrayList advancedQuotePanels;
    
    // order entry panel
    private JPanel orderEntryPanel;
    private PanelOrderEntrySetting orderEntrySetting;
    
    // chart panel
    private JPanel chartPanel;
    private PanelChartSetting chartSetting;
    /**
     * Every open frame whose panel name is "Chart"; save casts each to PanelTAChartControl and
     * applies the chart settings.
     */
    private ArrayList chartPanels;
    
    // quote panel
    private JPanel quotePanel;
    private PanelQuoteSetting quoteSetting;
    /**
     * The last "Quote" panel found by loadPanels, or null when none is open; null sends the quote
     * settings straight to the Preferences store instead.
     */
    private PanelQuoteControl quoteControl;
    
    // news panel
    private JPanel newsPanel;
    private PanelNewsSetting newsSetting;   
    /**
     * The last "News" panel found by loadPanels, or null; null skips the live font update, but the
     * fonts are still stored.
     */
    private PanelMSNewsControl newsControl;   
    
    // button panel
    private JPanel buttonPanel;
    private IFXJButton btnSave;
    private IFXJButton btnClose;
    private IFXJButton btnRestore;
    
    /**
     * Needs an applet whose control manager and internal frame manager are already available,
     * since the fields read from them feed every create method.
     */
    public PanelPreferences(AppletMain applet, RS rs) {
        
        this.applet = applet;
        this.rs = rs;
        this.controlManager = applet.getControlManager();
        this.internalFrameManager = applet.getInternalFrameManager();
        // Must be set before buildLayout, because each create method reads its initial values from
        // this store.
        this.preferences = controlManager.getPreferences();
        
        try {
            // Any exception while building is logged and swallowed, so the constructor still
            // returns, holding only the components added before the failure.
            buildLayout();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in constructor", ex);
        }
    }

    /**
     * Runs loadPanels before any tab is built, because createQuotePanel checks quoteControl to
     * decide whether to read the stored currency setting. The tabs are then built in display order
     * and the button row is added last.
     */
    private void buildLayout() throws Exception {        
        
        // load the panels from internal frame manager
        loadPanels();
        
        this.setLayout(new BorderLayout());
        
        // Vertical box holding the single tabbed pane; it sits in CENTER and the button row sits
        // in SOUTH of this panel's BorderLayout.
        tabPanel = new JPanel();
        tabPanel.setLayout(new BoxLayout(tabPanel, BoxLayout.Y_AXIS));
        
        JTabbedPane tabbedPanel = new JTabbedPane();
        
        // build the individual panels
        generalPanel = new JPanel();
        generalPanel.setLayout(new BoxLayout(generalPanel, BoxLayout.Y_AXIS));

        // In the vertical general tab, sections stack top to bottom in the order they are added:
        // toolbar, infobar, workspace names, sound.
        generalPanel.add(createToolbarPanel());
        
        // This local shadows the infobarPanel field, but createInfobarPanel assigns the field and
        // returns the same object, so both refer to one panel.
        JPanel infobarPanel = createInfobarPanel();
        generalPanel.add(infobarPanel);
        
        // Agents that are not CS see the infobar show/hide buttons disabled. restoreDefaults and
        // save test the same condition and leave the infobar alone in this case.
        if (controlManager.isAgent() && !controlManager.isCS()) {
            for (int i = 0; i < infobarPanel.getComponentCount(); i++) {
                infobarPanel.getComponent(i).setEnabled(false);
            }
        }             
        
        generalPanel.add(createWorkspacePanel());
        generalPanel.add(createSoundPanel());        

        tabbedPanel.addTab(rs.t("General"), generalPanel);
        
        // With isSimpleAdvancedQuote set, no Advanced Quote tab is built and advancedQuoteSetting
        // stays null. restoreDefaults checks for that null, and save skips the section on the same
        // flag.
        if(!controlManager.getApplet().getFunctionCtrl().getBoolean("isSimpleAdvancedQuote")) {
            tabbedPanel.addTab(rs.t("Advanced Quote"), createAdvancedQuotePanel());
        }
        // These four tabs are always built, so their setting fields are non-null once buildLayout
        // completes.
        tabbedPanel.addTab(rs.t("Order Entry"), createOrderEntryPanel());
        tabbedPanel.addTab(rs.t("Chart"), createChartPanel());
        tabbedPanel.addTab(rs.t("Quote"), createQuotePanel());        
        tabbedPanel.addTab(rs.t("News"), createNewsPanel());       
        
        tabPanel.add(tabbedPanel);
        
        this.add(tabPanel, BorderLayout.CENTER);
        
        // create buttons and layout
        createButtons();
        this.add(buttonPanel, BorderLayout.SOUTH);
    }
    
    /**
     * Sorts the open internal frames by the name their main panel reports; each worker's main
     * panel is cast to IFXPanel.
     */
    private void loadPanels() {
        // Recreated on every call, so the lists hold only the frames open when the panel was
        // built.
        advancedQuotePanels = new ArrayList();
        chartPanels = new ArrayList();        
            
        List list = internalFrameManager.getWorkerList();
                
        for (int i = 0; i < list.size(); i++) {
            
            InternalFrameWorker worker = (InternalFrameWorker) list.get(i);
            IFXPanel ifxPanel = (IFXPanel) worker.getPanelMain();
            String name = ifxPanel.getPanelName();
                        
            // Names are compared exactly and case-sensitively. Advanced Quote and Chart collect
            // every match, while Quote and News keep only the last match, because later matches
            // overwrite the field.
            if (name.equals("Advanced Quote")) {
                advancedQuotePanels.add(ifxPanel);
            } else if (name.equals("Chart")) {
                chartPanels.add(ifxPanel);
            }
            
            if (name.equals("Quote")) {
                // Assumes a panel named "Quote" is a PanelQuoteControl; any other type throws
                // here, and the constructor's catch ends the build.
                quoteControl = (PanelQuoteControl) ifxPanel;
            }
            
            if (name.equals("News")) {
                newsControl = (PanelMSNewsControl) ifxPanel;
            }
        }  
    }    

    /**
     * Builds one label and text field row for each workspace tab in the main menu's tabbed bar,
     * prefilled with the tab's current title.
     */
    private JPanel createWorkspacePanel() {
        workspacePanel = new JPanel();
        workspacePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        // panel border
        workspacePanel.setBorder(BorderFactory.createTitledBorder(rs.t("Workspace Name")));
        
        // get the workspace tabs
        JTabbedPane tabbedPane = applet.getMenuMain().getTabbedWorkspaceMenuBar();
        
        // Both lists are rebuilt here, and each row adds one entry to each, so index i matches
        // workspace tab i.
        workspaceLabels = new ArrayList();
        workspaceFields = new ArrayList();
        JPanel gridPanel = new JPanel();
        gridPanel.setLayout(new GridBagLayout());
        // One constraints object is reused for every cell; only gridx and gridy change, so fill,
        // weights and insets apply to every cell.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(3,3,3,3);
        c.gridwidth = 1;
        
        // With three tabs, rows 0 to 2 get labels from keys "Workspace-1" to "Workspace-3", and
        // each field shows that tab's current title.
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            // column 0
            c.gridx = 0;
            c.gridy = i;
            // The key uses i+1, so row 0 is labelled from "Workspace-1".
            String workspaceName = rs.t("Workspace-" + (i+1));
            
            JLabel label = new JLabel(workspaceName);
            
            // column 2
            JTextField field = new JTextField(tabbedPane.getTitleAt(i));
            // Fixed preferred size keeps every name field 100 by 21 pixels, whatever the length of
            // the title.
            field.setPreferredSize(new Dimension(100, 21));
            
            workspaceLabels.add(label);
            workspaceFields.add(field);
            
            gridPanel.add(label, c);
            
            // column 1
            c.gridx = 1;
            // Column 1 holds only a 3-pixel-wide rigid area, as a gap between label and field.
            gridPanel.add(Box.createRigidArea(new Dimension(3, 10)), c);
            
            // column 2
            c.gridx = 2;            
            gridPanel.add(field, c);
        }
        
        workspacePanel.add(gridPanel);
        
        // When nWorkspaceNumber is 1 or less the section is hidden, but its fields still exist,
        // and save still writes their text back to the tab titles.
        int workspaceCount = controlManager.getFunctionCtrl().getInt("nWorkspaceNumber");
        
        if (workspaceCount <= 1) {
            // not more than one workspace, no need to show
            workspacePanel.setVisible(false);
        }
        
        return workspacePanel;
    }
    
    /**
     * Sets the show/hide choice from the applet toolbar's current visibility; save applies the
     * selected button to the toolbar.
     */
    private JPanel createToolbarPanel() {
        // get panel
        toolbar = applet.getToolbar();
        
        // create panel
        toolbarPanel = new JPanel();
        toolbarPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        // panel border
        if (toolbar != null) {
            String panelDescription = toolbar.getDescription();
            String panelName = toolbar.getPanelName();
            String title = null;
            
            // The title is the translated panel name, with the description appended directly and
            // no separator when it is not null.
            if (panelDescription == null) {
                title = rs.t(panelName);
            } else {
                title = rs.t(panelName) + panelDescription;
            }
            toolbarPanel.setBorder(BorderFactory.createTitledBorder(title));
        }        
        
        // show/hide
        toolbarShowButton = new JRadioButton(rs.t("Show"));
        toolbarHideButton = new JRadioButton(rs.t("Hide"));
        
        // The selection mirrors the toolbar's current visibility, and the ButtonGroup keeps
        // exactly one of the two buttons selected.
        if (toolbar.getVisible()) {
            toolbarShowButton.setSelected(true);
        } else {
            toolbarHideButton.setSelected(true);
        }
        
        // radio button group
        toolbarGroup = new ButtonGroup();
        toolbarGroup.add(toolbarShowButton);
        toolbarGroup.add(toolbarHideButton);
        
        // add to panel
        toolbarPanel.add(toolbarShowButton);
        toolbarPanel.add(toolbarHideButton);
        
        
        // The isShowToolbar flag only hides the section. save still applies the selected button,
        // which matches the current visibility unless Restore Defaults changed it.
        boolean show = controlManager.getFunctionCtrl().getBoolean("isShowToolbar");
        if (show) {
            toolbarPanel.setVisible(true);
        } else {
            toolbarPanel.setVisible(false);
        }
        
        return toolbarPanel;
    }
    
    /**
     * Same pattern as the toolbar panel, but with no feature flag hiding it; buildLayout disables
     * its buttons for agents that are not CS.
     */
    private JPanel createInfobarPanel() {
        // get panel
        infobar = applet.getInfobar();
        
        // create panel
        infobarPanel = new JPanel();
        infobarPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        // panel border
        if (infobarPanel != null) {
            String panelDescription = infobar.getDescription();
            String panelName = infobar.getPanelName();
            String title = null;
            
            if (panelDescription == null) {
                title = rs.t(panelName);
            } else {
                title = rs.t(panelName) + panelDescription;
            }
            infobarPanel.setBorder(BorderFactory.createTitledBorder(title));
        }        
        
        // show/hide
        infobarShowButton = new JRadioButton(rs.t("Show"));
        infobarHideButton = new JRadioButton(rs.t("Hide"));
        
        // Preselects the button that matches the infobar's current visibility.
        if (infobar.getVisible()) {
            infobarShowButton.setSelected(true);
        } else {
            infobarHideButton.setSelected(true);
        }
        
        // radio button group
        infobarGroup = new ButtonGroup();
        infobarGroup.add(infobarShowButton);
        infobarGroup.add(infobarHideButton);
        
        // add to panel
        infobarPanel.add(infobarShowButton);
        infobarPanel.add(infobarHideButton);
        
        return infobarPanel;
    }
    
    
    
    /**
     * Shows an enable/disable choice that starts from the stored sound-effect preference.
     */
    private JPanel createSoundPanel() {
        // create panel
        soundPanel = new JPanel();
        soundPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        // panel border
        String title = rs.t("Sound Effect");
        soundPanel.setBorder(BorderFactory.createTitledBorder(title));
        
        soundEnableButton = new JRadioButton(rs.t("Enable"));
        soundDisableButton = new JRadioButton(rs.t("Disable"));
        
        if (preferences.getEnableSoundEffect()) {
            soundEnableButton.setSelected(true);
        } else {
            soundDisableButton.setSelected(true);
        }
        
        soundGroup = new ButtonGroup();
        soundGroup.add(soundEnableButton);
        soundGroup.add(soundDisableButton);
        
        soundPanel.add(soundEnableButton);
        soundPanel.add(soundDisableButton);
        
        // Hidden unless at least one of the two order-accepted sound flags is true. save writes
        // the sound setting only while this panel is visible, so hiding it also keeps the stored
        // value unchanged.
        if (!controlManager.getApplet().getFunctionCtrl().getBoolean("isPlaySoundOnPendingOrderAccepted")
                && !controlManager.getApplet().getFunctionCtrl().getBoolean("isPlaySoundOnLimitOrderAccepted")){
            soundPanel.setVisible(false);
        }
        return soundPanel;
    }
    
    /**
     * Seeds the setting panel with the stored confirm and reply values (both ints) and the stored
     * font.
     */
    private JPanel createAdvancedQuotePanel() {
        int replySet = 0;
        int confirmShow = 0;
        
        confirmShow = preferences.getConfirmAQ();
        replySet = preferences.getReplyAQ();
        Font f = preferences.getFontAQ();

        this.advancedQuoteSetting = new PanelQuoteAdvancedSetting(rs, confirmShow, replySet, f);
        this.advancedQuotePanel = new JPanel();
        this.advancedQuotePanel.setLayout(new BoxLayout(this.advancedQuotePanel, BoxLayout.Y_AXIS));
        
        // isUsePanelQuoteAdvancedV2 defaults to false. When it is true, validateForAQV2 runs on
        // the setting before it is added; both branches add the same setting panel.
        if (controlManager.getFunctionCtrl().getBoolean("isUsePanelQuoteAdvancedV2", false)){
        	this.advancedQuoteSetting.validateForAQV2();        
        	this.advancedQuotePanel.add(this.advancedQuoteSetting);
        }
        else {
        	this.advancedQuotePanel.add(this.advancedQuoteSetting);
        }

        
        
        return this.advancedQuotePanel;
    }
    
    /**
     * Order size is passed as a String; save checks it with isValidOrderSize and converts it to a
     * lot size.
     */
    private JPanel createOrderEntryPanel() {
        String orderSize = this.preferences.getOrderSizeOE();
        int orderType = this.preferences.getOrderTypeOE();
        int confirmShow = this.preferences.getConfirmOE();
        int replySet = this.preferences.getReplyOE();

        this.orderEntryPanel = new JPanel();
        this.orderEntryPanel.setLayout(new BoxLayout(this.orderEntryPanel, BoxLayout.Y_AXIS));
        this.orderEntrySetting = new PanelOrderEntrySetting(controlManager, rs, orderSize, orderType, confirmShow, replySet);
        this.orderEntryPanel.add(this.orderEntrySetting);
        return this.orderEntryPanel;
    }
    
    /**
     * The starting values declared here are replaced at once by the stored chart preferences.
     */
    private JPanel createChartPanel() {
        int lookAndFeel = 0, showMenu = 0;
        boolean showTool = true, showOutstandingOrder = true, showLimitOpen = true, showLimitSettle = true;
        
        lookAndFeel = preferences.getChartLookAndFeel();
        showMenu = preferences.getChartShowMenu();
        showTool = preferences.getChartShowTool();
        showOutstandingOrder = preferences.getChartShowOutstandingOrder();
        showLimitOpen = preferences.getChartShowLimitOpen();
        showLimitSettle = preferences.getChartShowLimitSettle();
        
        this.chartPanel = new JPanel();
        this.chartPanel.setLayout(new BoxLayout(this.chartPanel, BoxLayout.Y_AXIS));
        this.chartSetting = new PanelChartSetting(this.controlManager, this.rs, lookAndFeel, showMenu, showTool, 
                showOutstandingOrder, showLimitOpen, showLimitSettle);
        
        // Colour settings are set after construction; save reads them back through
        // getChartColorSettings for both the live charts and the store.
        this.chartSetting.setChartColorSettings(preferences.getChartColorSettings());
        
        this.chartPanel.add(this.chartSetting);
        return this.chartPanel;
    }
    
    /**
     * Initialises the quote setting with the full and stored currency and column lists. The
     * default selection is an empty currency list and the single column "Quote-Curr.", the same
     * defaults restoreDefaults builds.
     */
    private JPanel createQuotePanel() {
        this.quotePanel = new JPanel();
        this.quotePanel.setLayout(new BoxLayout(this.quotePanel, BoxLayout.Y_AXIS));
        this.quoteSetting = new PanelQuoteSetting(this.rs, preferences.getQuoteFont());
        ArrayList defaultSelectedCurrList = new ArrayList();        
        ArrayList tempDefaultSelectedColList = new ArrayList();
        tempDefaultSelectedColList.add("Quote-Curr.");
        
        // With no Quote panel open, the SHOWING_CURRENCY entry is looked up under a key built from
        // the branch code and this panel's frame key; an unset entry reads as an empty string.
        if (this.quoteControl == null) {            
            String currKey = UserConfigHandler.getKey("PANEL_SETTING",
                    "SHOWING_CURRENCY", controlManager.getBranchCode(), 
                    controlManager.getApplet().getInternalFrameManager().getKey(this, ""));
            
            String currString = controlManager.getApplet().getUserConfigHandler().getProperty(currKey, "");
            
            // the parsed list is not passed on; the default selection stays empty
            ArrayList currStringList = new ArrayList();
            
            if (currString.length() > 0) {
                // Comma-separated: a value "X,Y" gives two entries, and an empty value leaves the
                // list empty.
                String[] split = currString.split(",");
                
                for (int i = 0; i < split.length; i++) {
                    currStringList.add(split[i]);
                }
            }            
        }

        // The product quote type list and tab map are passed only when quote tabs are supported;
        // otherwise both arguments are null.
        this.quoteSetting.init(preferences.getQuoteAllCurrList(), preferences.getQuoteCurrList(), defaultSelectedCurrList,
                PanelQuote.getAllColListDefault(controlManager), preferences.getQuoteColList(), 
                tempDefaultSelectedColList, controlManager.getIsSupportQuoteTab() ? 
                        controlManager.getProductQuoteTypeList() : null, 
                        controlManager.getIsSupportQuoteTab() ? controlManager.getProductQuoteTabMap() : null);

        this.quotePanel.add(this.quoteSetting);
        return this.quotePanel;
    }
    
    /**
     * Passes the five stored per-language news fonts to the setting panel, which fills the tab's
     * CENTER.
     */
    private JPanel createNewsPanel() {
        newsPanel = new JPanel();
        newsPanel.setLayout(new BorderLayout());
        newsSetting = new PanelNewsSetting(this.controlManager, this.rs,
                preferences.getFontEngNews(), 
                preferences.getFontTraChinNews(), 
                preferences.getFontSimChinNews(), 
                preferences.getFontJapNews(), 
                preferences.getFontKorNews());
                
        newsPanel.add(newsSetting, BorderLayout.CENTER);
        
        return newsPanel;
    }    
    
    /**
     * Places Restore Defaults alone on the left and Save and Close on the right, via WEST and EAST
     * of one BorderLayout row.
     */
    private void createButtons() {
        JPanel p1 = new JPanel(new BorderLayout());
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.btnRestore = new IFXJButton(rs.t("Restore Defaults"));
        this.btnRestore.addActionListener(new ActionListener(){
            public final void actionPerformed(ActionEvent e) {
                restoreDefaults(e);
            }
        });
        JPanel p3 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        this.btnSave = new IFXJButton(rs.t("Preferences-Save"));
        this.btnSave.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                save(e);
            }
        });
        this.btnClose = new IFXJButton(rs.t("Close"));
        this.btnClose.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                close(e);
            }
        });
        p2.add(this.btnRestore);
        p3.add(this.btnSave);
        p3.add(this.btnClose);
        p1.add(p2, BorderLayout.WEST);
        p1.add(p3, BorderLayout.EAST);
        this.buttonPanel = p1;
    }
    
    /**
     * Only resets the widgets to the DefaultPreferences values; nothing is applied or stored until
     * the user presses Save.
     */
    private void restoreDefaults(ActionEvent e) {
        DefaultPreferences defaultPreferences = new DefaultPreferences(controlManager);
        defaultPreferences.init();
        
        // update the workspace text fields
        for (int i = 0; i < workspaceFields.size(); i++) {
            JTextField field = (JTextField) workspaceFields.get(i);
            field.setText(defaultPreferences.getWorkspaceName(i));
        }
        
        // parity the toolbar
        if (defaultPreferences.isToolbarVisibleT()) {
            // The ButtonGroup deselects the other button, so one call per group is enough.
            toolbarShowButton.setSelected(true);
        } else {
            toolbarHideButton.setSelected(true);
        }
        
        // parity sound effect
        if (defaultPreferences.getEnableSoundEffectDefaultT()) {
            soundEnableButton.setSelected(true);
        } else {
            soundDisableButton.setSelected(true);
        }
        
        // parity the infobar
        if (!controlManager.isAgent() ||
                (controlManager.isAgent() && controlManager.isCS())) {
            // Same agent/CS test as buildLayout and save; for agents that are not CS the disabled
            // infobar buttons keep their current choice.
            if (defaultPreferences.isInfobarVisibleT()) {
                infobarShowButton.setSelected(true);
            } else {
                infobarHideButton.setSelected(true);
            }
        }
        
        // Null when the Advanced Quote tab was not built because of isSimpleAdvancedQuote.
        if (advancedQuoteSetting != null) {
            // font
            advancedQuoteSetting.setAll(defaultPreferences.getFontAQDefaultT(), defaultPreferences.getConfirmStatusAQDefaultT(),
                    defaultPreferences.getReplyStatusAQDefaultT());
        }
        
        // parity order entry
        this.orderEntrySetting.setAll(defaultPreferences.getOrderSizeOEDefault(), defaultPreferences.getOrderTypeOEDefaultT(),
                defaultPreferences.getConfirmStatusOEDefaultT(), defaultPreferences.getReplyStatusOEDefaultT());
        
        // parity the chart
        this.chartSetting.setAll(defaultPreferences.getChartLookAndFeelDefaultT(), defaultPreferences.getChartShowMenuDefaultT(), 
                defaultPreferences.getChartShowToolDefaultT(), defaultPreferences.getChartShowOutstandingOrderDefaultT(), 
                defaultPreferences.getChartShowLimitOpenDefaultT(), defaultPreferences.getChartShowLimitSettleDefaultT());
        
        // parity the quote
        ArrayList defaultSelectedCurrList = new ArrayList();        
        // Rebuilds the same defaults createQuotePanel uses: no preselected currency and the single
        // column "Quote-Curr.".
        ArrayList tempDefaultSelectedColList = new ArrayList();
        tempDefaultSelectedColList.add("Quote-Curr.");
        
        // Unlike init, this call also receives the control manager's product description list.
        this.quoteSetting.setAll(defaultPreferences.getQuoteFontDefaultT(), 
                defaultPreferences.getQuoteAllCurrListDefault(),
                defaultPreferences.getQuoteCurrListDefault(), defaultSelectedCurrList, 
                new ArrayList<String>(controlManager.getProductDescriptionList()),
                PanelQuote.getAllColListDefault(controlManager), defaultPreferences.getQuoteColListDefault(), 
                tempDefaultSelectedColList, 
                controlManager.getIsSupportQuoteTab() ? controlManager.getProductQuoteTypeList() : null,
                controlManager.getIsSupportQuoteTab() ? controlManager.getProductQuoteTabMap() : null);
        
        // The lists inside the setting panel were replaced, so it is laid out again and repainted
        // to show them.
        this.quoteSetting.validate();
        this.quoteSetting.repaint();

        // parity the news
        this.newsSetting.setAll(
                defaultPreferences.getFontEngNewsDefaultT(),
                defaultPreferences.getFontTraChinNewsDefaultT(),
                defaultPreferences.getFontSimChinNewsDefaultT(),
                defaultPreferences.getFontJapNewsDefaultT(),
                defaultPreferences.getFontKorNewsDefaultT()); 
        
        // Closes the DefaultPreferences instance created at the start of this method once every
        // default has been read.
        defaultPreferences.close();
        defaultPreferences = null;
    }
    
    /**
     * Applies each section to the live components and the store in a fixed order: toolbar,
     * infobar, workspace titles, sound, advanced quote, order entry, chart, quote, news. Each
     * store write has its own try, so a failing section clears myResult but the later sections
     * still run.
     */
    private void save(ActionEvent e){
        // Starts true, and any failed or rejected section sets it false; the finally block turns
        // it into a single success or error popup.
        boolean myResult = true;

        try {
            // update the toolbar
            toolbar.setVisible(toolbarShowButton.isSelected());
            
            // update the infobar - if it's agent, only if it's CS can change
            if (!controlManager.isAgent() ||
                    (controlManager.isAgent() && controlManager.isCS())) {
                // Only non-agents, or agents that are CS, may change the infobar; this matches the
                // buttons disabled in buildLayout.
                infobar.setVisible(infobarShowButton.isSelected());
            }
            
            // update the workspace tab
            JTabbedPane tabbedPane = applet.getMenuMain().getTabbedWorkspaceMenuBar();
            // Reads field i for each current tab. If the tab bar now has more tabs than fields,
            // get throws, and the outer catch skips every remaining section.
            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                String workspaceName = ((JTextField) workspaceFields.get(i)).getText();
                tabbedPane.setTitleAt(i, workspaceName);
            }
            
            // update the sound effect setting
            if (soundPanel.isVisible()) {
                try {
                    preferences.setEnableSoundEffect(soundEnableButton.isSelected());
                    preferences.saveSoundEffectSetting();
                } catch (Exception ex) {
                    myResult = false;
                    logger.log(Level.WARNING, "Err in btnSave_actionPerformed - save sound effect preferences", ex);
                }
            }

            // Same flag that left out the Advanced Quote tab, so advancedQuoteSetting is never
            // read here while it is null.
            if(!controlManager.getApplet().getFunctionCtrl().getBoolean("isSimpleAdvancedQuote")) {
                // update the advance quote
                for (int i = 0; i < advancedQuotePanels.size(); i++) {
                    // The V2 flag is checked for each panel. Both branches cast to
                    // PanelQuoteAdvancedV2 and set confirm and reply; only the non-V2 branch also
                    // pushes the selected font, and only when one is selected.
                    if (controlManager.getFunctionCtrl().getBoolean("isUsePanelQuoteAdvancedV2", false)){
                    	PanelQuoteAdvancedV2 temp = (PanelQuoteAdvancedV2) advancedQuotePanels.get(i);
                    	temp.setConfirmStatus(this.advancedQuoteSetting.getConfirmShow());
                    	temp.setReplyDispressStatus(this.advancedQuoteSetting.getReplySet());
                    }
                    else {
                    	PanelQuoteAdvancedV2 temp = (PanelQuoteAdvancedV2) advancedQuotePanels.get(i);
                    	temp.setConfirmStatus(this.advancedQuoteSetting.getConfirmShow());
                    	temp.setReplyDispressStatus(this.advancedQuoteSetting.getReplySet());
                    	if (advancedQuoteSetting.getSelectedFont() != null) {
                    		temp.setPanelFont(advancedQuoteSetting.getSelectedFont());
                    	}
                    }                	
                }        
                try {
                    // The store is updated even when no Advanced Quote frame is open, since this
                    // block sits outside the loop.
                    preferences.setConfirmAQ(this.advancedQuoteSetting.getConfirmShow());
                    preferences.setReplyAQ(this.advancedQuoteSetting.getReplySet());
                    // The font is stored only when V2 is off, matching the branch above that
                    // pushes it into the live panels.
                    if (!controlManager.getFunctionCtrl().getBoolean("isUsePanelQuoteAdvancedV2", false)){
                    	preferences.setFontAQ(this.advancedQuoteSetting.getSelectedFont());    
                    }
                    preferences.saveAQSetting();
                } catch (Exception ex) {
                    myResult = false;
                    logger.log(Level.WARNING, "Err in btnSave_actionPerformed - save advance quote preferences", ex);
                }         
            }
            // update the order entry
            if (this.orderEntrySetting.isValidOrderSize()) {
                for (int i = 0; i < advancedQuotePanels.size(); i++) {
                    if (controlManager.getFunctionCtrl().getBoolean("isUsePanelQuoteAdvancedV2", false)){
                        PanelQuoteAdvancedV2 temp = (PanelQuoteAdvancedV2) advancedQuotePanels.get(i);
                        String lotSize = this.orderEntrySetting.getOrderSize();
                        // Both paths read the order size text as a BigDecimal and pass an int lot
                        // size; an empty string becomes zero in both, e.g. "" gives 0 and "2.5"
                        // gives BigDecimal 2.5, cut to 2.
                        temp.setLotSize(lotSize.equals("") ? 0 : new BigDecimal(lotSize).intValue());
                    }
                    else {
                        PanelQuoteAdvancedV2 temp = (PanelQuoteAdvancedV2) advancedQuotePanels.get(i);
                        String lotSize = this.orderEntrySetting.getOrderSize();
                        temp.setLotSize(lotSize.equals("") ? 0 : new BigDecimal(lotSize).intValue());
                    }
                }    
                try {
                    // Stores the size text as typed, while the live panels above receive its
                    // integer part.
                    preferences.setOrderSize(this.orderEntrySetting.getOrderSize());
                    preferences.setOrderTypeOE(this.orderEntrySetting.getOrderType());
                    preferences.setConfirmOE(this.orderEntrySetting.getConfirmShow());
                    preferences.setReplyOE(this.orderEntrySetting.getReplySet());
                    preferences.saveOESetting();
                } catch (Exception ex) {
                    myResult = false;
                    logger.log(Level.WARNING, "Err in btnSave_actionPerformed - save open entry preferences", ex);
                }
            } else {
                JOptionPane.showMessageDialog(this, RS.T("Val_Invalid_Size_Enter_Again"));
                myResult = false;
            }
            
            // update the chart
            for (int i = 0; i < chartPanels.size(); i++) {
                PanelTAChartControl temp = (PanelTAChartControl) chartPanels.get(i);
                temp.setThemeColor(this.chartSetting.getLookAndFeel(), 
                        this.chartSetting.getChartColorSettings());
                temp.setMenuMode(this.chartSetting.getShowMenu());
                temp.setShowMenuTool(this.chartSetting.getShowTool());
                temp.setShowOutstandingOrder(this.chartSetting.getShowOutstandingOrder());
                temp.setShowLimitOpen(this.chartSetting.getShowLimitOpen());
                temp.setShowLimitSettle(this.chartSetting.getShowLimitSettle());
            }
            try {
                // The chart preferences are stored even when no chart frame is open.
                preferences.setChartLookAndFeel(this.chartSetting.getLookAndFeel());
                preferences.setChartColorSettings(this.chartSetting.getChartColorSettings());
                preferences.setChartShowMenu(this.chartSetting.getShowMenu());
                preferences.setChartShowTool(this.chartSetting.getShowTool());
                preferences.setChartShowOutstandingOrder(this.chartSetting.getShowOutstandingOrder());
                preferences.setChartShowLimitOpen(this.chartSetting.getShowLimitOpen());
                preferences.setChartShowLimitSettle(this.chartSetting.getShowLimitSettle());
                preferences.saveChartSetting();
            } catch (Exception ex) {
                myResult = false;
                logger.log(Level.WARNING, "Err in btnSave_actionPerformed - save chart preferences", ex);
            }     
            
            // update the Quote Panel Preferences
            try {
                // With a live Quote panel the choices go to that panel; without one they go to the
                // store, or, in tab mode, only the tab currency list is saved.
                if (this.quoteControl != null) {
                    // In tab mode, the tab currency list is saved first, then the tabs are reset
                    // with the chosen columns and the selected tab is shown. Otherwise the showing
                    // PanelQuote saves the chosen currencies and columns and rebuilds its table.
                    if (controlManager.getIsSupportQuoteTab()){
                        quoteSetting.saveQuoteTabCurrList();
                        this.quoteControl.resetQuoteTabPreference(this.quoteSetting.getColSelectionList());
                        this.quoteControl.setShowingTab(this.quoteSetting.getSelectedTab());                      
                    } else {
                        this.quoteControl.getShowingPanelQuote().saveColAndCurr(null, this.quoteSetting.getCurrSelectionList(), null, 
                            this.quoteSetting.getColSelectionList(), true);
                        this.quoteControl.getShowingPanelQuote().rebuildQuoteTable();                    
                    }     
                    
                    // The selected font goes to the live panel in both modes.
                    this.quoteControl.setQuoteTableFont(this.quoteSetting.getSelectedFont());  
                    
                } else {       
                    if (controlManager.getIsSupportQuoteTab()){
                        quoteSetting.saveQuoteTabCurrList();
                    } else {
                        // Without quote tabs and without a live panel, currencies, columns and
                        // font are written to the store together and saved in one call.
                        preferences.setQuoteCurrList(this.quoteSetting.getCurrSelectionList());
                        preferences.setQuoteColList(this.quoteSetting.getColSelectionList());
                        preferences.setQuoteFont(this.quoteSetting.getSelectedFont());
                        preferences.saveQuoteSetting();                        
                    }
                }
            } catch (Exception ex) {
                myResult = false;
                logger.log(Level.WARNING, "Err in btnSave_actionPerformed - save quote preferences", ex);
            }    
                        
            // update the News Preferences
            if (newsControl != null) {
                if (newsSetting.isEngFontAva()) {
                    // When no English font is selected, the control falls back to the stored
                    // English font, while the open dialogs receive the getEngFont result as it is;
                    // the other four languages follow the same rule.
                    newsControl.setNewsStoryFont(newsSetting.getEngFont()==null ? preferences.getFontEngNews() : newsSetting.getEngFont(), "SHOWING_STORY_FONT_ENGLISH");
                    Object[] engDlgs = newsControl.getDlgEngNewsMap().values().toArray();
                    for (int j=0; j<engDlgs.length; j++) {
                        ((DialogNewsStory)engDlgs[j]).setNewsStoryFont(newsSetting.getEngFont());
                    }
                }
                if (newsSetting.isTraChinFontAva()) {
                    newsControl.setNewsStoryFont(newsSetting.getTraChinFont()==null ? preferences.getFontTraChinNews() : newsSetting.getTraChinFont(), "SHOWING_STORY_FONT_TRADITIONALCHINESE");
                    Object[] tChnDlgs = newsControl.getDlgTraChinNewsMap().values().toArray();
                    for (int j=0; j<tChnDlgs.length; j++) {
                        ((DialogNewsStory)tChnDlgs[j]).setNewsStoryFont(newsSetting.getTraChinFont());
                    }
                }
                if (newsSetting.isSimChinFontAva()) {
                    newsControl.setNewsStoryFont(newsSetting.getSimChinFont()==null ? preferences.getFontSimChinNews() : newsSetting.getSimChinFont(), "SHOWING_STORY_FONT_SIMPLECHINESE");
                    Object[] sChnDlgs = newsControl.getDlgSimChinNewsMap().values().toArray();
                    for (int j=0; j<sChnDlgs.length; j++) {
                        ((DialogNewsStory)sChnDlgs[j]).setNewsStoryFont(newsSetting.getSimChinFont());
                    }
                }
                if (newsSetting.isJapFontAva()) {
                    newsControl.setNewsStoryFont(newsSetting.getJapFont()==null ? preferences.getFontJapNews() : newsSetting.getJapFont(), "SHOWING_STORY_FONT_JAPANESE");
                    Object[] japDlgs = newsControl.getDlgJapNewsMap().values().toArray();
                    for (int j=0; j<japDlgs.length; j++) {
                        ((DialogNewsStory)japDlgs[j]).setNewsStoryFont(newsSetting.getJapFont());
                    }
                }
                if (newsSetting.isKorFontAva()) {
                    newsControl.setNewsStoryFont(newsSetting.getKorFont()==null ? preferences.getFontKorNews() : newsSetting.getKorFont(), "SHOWING_STORY_FONT_KOREAN");
                    Object[] korDlgs = newsControl.getDlgKorNewsMap().values().toArray();
                    for (int j=0; j<korDlgs.length; j++) {
                        ((DialogNewsStory)korDlgs[j]).setNewsStoryFont(newsSetting.getKorFont());
                    }
                }
            }            
            // Stores fonts only for the available languages, then always calls saveNewsSetting,
            // even when none is available.
            try {          
                if (newsSetting.isEngFontAva()) {
                    preferences.setFontEngNews(newsSetting.getEngFont());
                }
                if (newsSetting.isTraChinFontAva()) {
                    preferences.setFontTraChinNews(newsSetting.getTraChinFont());
                }
                if (newsSetting.isSimChinFontAva()) {
                    preferences.setFontSimChinNews(newsSetting.getSimChinFont());
                }
                if (newsSetting.isJapFontAva()) {
                    preferences.setFontJapNews(newsSetting.getJapFont());
                }
                if (newsSetting.isKorFontAva()) {
                    preferences.setFontKorNews(newsSetting.getKorFont());
                }
                preferences.saveNewsSetting();
               
            } catch (Exception ex) {
                myResult = false;
                logger.log(Level.WARNING, "Err in btnSave_actionPerformed - save news preferences", ex);
            }
        } catch (Throwable ex) {
            myResult = false;
            logger.log(Level.WARNING, "Err in btnSave_actionPerformed", ex);
            
        } finally {
            // Exactly one popup is shown, chosen by whether any section failed or was rejected.
            if (myResult) {
                MessagePopup popup = new MessagePopup(this, rs.t("Success"), rs.t("Preferences have been updated"), 0, rs, null, 1);
                popup.show();
            } else {
                MessagePopup popup = new MessagePopup(this, rs.t("Error"), rs.t("Error in update preferences"), 0, rs);
                popup.show();
            }
        }        
    }
    
    /**
     * Closes the enclosing dialog without applying or storing anything, so unsaved edits are
     * dropped.
     */
    private void close(ActionEvent e){
        Helper.disposeParentDialog(this);
    }
}
