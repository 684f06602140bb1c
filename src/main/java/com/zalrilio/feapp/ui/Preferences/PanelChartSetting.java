/*
 * Swing panel for editing chart preferences, with a look-and-feel radio group plus a
 * customise-colour button, a menu-mode radio group and show-option check boxes. The constructor
 * stores the initial values, builds the components and then calls setAll. Callers read choices
 * back through getters that use the same 1-based codes as setAll. Colour settings are held as a
 * caret-separated string; it is parsed into a fresh JChartColorPane before each colour dialog and
 * replaced only when the dialog reports a save. Function-control flags decide whether the
 * menu-mode panel and the two limit-order boxes are shown.
 */
package com.zalrilio.feapp.ui.Preferences;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.market.chart.JChartColorPane;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelChartSetting extends JPanel {

    private Logger logger              = Logger.getLogger("PanelChartSetting");
    
    private ControlManager controlManager;
    private RS resourceBundle;
    
    /**
     * These initial values are only passed to setAll; the getters read the components, so user
     * edits never reach these fields.
     */
    private int lookAndFeel;
    private int showMenu;
    private boolean showTool;
    private boolean showOutstandingOrder;
	private boolean showLimitOpen;
	private boolean showLimitSettle;
	
    private JPanel    lookAndFeelPanel;
    private JRadioButton   darkButton;
    private JRadioButton   lightButton;
    private JRadioButton   customColorButton;
    private IFXJButton customizeButton;
    
    private JChartColorPane colorPane;
    /**
     * Entries are separated by '^'; each entry has three comma-separated key=value parts holding
     * red, green and blue. The field stays null until setChartColorSettings is called or a dialog
     * save happens.
     */
    private String colorSettings;

    private ButtonGroup   lookAndFeelGroup;

    private JPanel menuPanel;
    private JRadioButton   mode1Button;
    private JRadioButton   mode2Button;

    private ButtonGroup   menuGroup;

    private JPanel showPanel;
    private JCheckBox toolbarCheckBox;
    private JCheckBox outstandingOrderCheckBox;
	private JCheckBox limitOpenCheckBox;
	private JCheckBox limitSettleCheckBox;

    public PanelChartSetting(ControlManager controlManager, RS resourceBundle, int lookAndFeel, int showMenu, boolean showTool, boolean showOutstandingOrder, boolean showLimitOpen, boolean showLimitSettle) {
        // Any exception while building is logged and not rethrown, so a failure can leave some
        // components unassigned.
        try {
            this.controlManager = controlManager;
            this.resourceBundle = resourceBundle;
            
            this.lookAndFeel = lookAndFeel;
            this.showMenu = showMenu;
            this.showTool = showTool;
            this.showOutstandingOrder = showOutstandingOrder;
            
			this.showLimitOpen = showLimitOpen;
			this.showLimitSettle = showLimitSettle;
            
            initComponents();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in constructor", ex);
        }
    }

    private void initComponents() throws Exception {

		setLayout( new BoxLayout(this, BoxLayout.Y_AXIS) );

        // look and feel
        lookAndFeelPanel = new JPanel();
        lookAndFeelPanel.setLayout( new FlowLayout(FlowLayout.LEFT) );
        lookAndFeelPanel.setBorder( BorderFactory.createTitledBorder(resourceBundle.t("Look And Feel")) );

        darkButton = new JRadioButton(resourceBundle.t("Dark"));
		// Choosing a preset disables the customise button; only the custom option enables it
		// again.
		darkButton.addActionListener( new ActionListener() {
			public final void actionPerformed(ActionEvent actionEvent) {
				customizeButton.setEnabled(false);
			}
		});
		
        lightButton = new JRadioButton(resourceBundle.t("Light"));
		lightButton.addActionListener( new ActionListener() {
			public final void actionPerformed(ActionEvent actionEvent) {
				customizeButton.setEnabled(false);
			}
		});
		
		customColorButton = new JRadioButton(resourceBundle.t("Customize Color"));
        
        lookAndFeelGroup = new ButtonGroup();
		lookAndFeelGroup.add(darkButton);
		lookAndFeelGroup.add(lightButton);
		lookAndFeelGroup.add(customColorButton);
		
		customColorButton.addActionListener( new ActionListener() {
			public final void actionPerformed(ActionEvent actionEvent) {
				btnCustomized_actionPerformed();
			}
		});
		
		customizeButton = new IFXJButton(resourceBundle.t("Customize Color"));
		customizeButton.addActionListener( new ActionListener() {
			public final void actionPerformed(ActionEvent actionEvent) {
				btnCustomizedDetails_actionPerformed();
			}
		});
		
		// setChartColorPanel replaces this pane with a newly filled one before each dialog is
		// shown.
		colorPane = new JChartColorPane(controlManager);
		
		lookAndFeelPanel.add( darkButton );
		lookAndFeelPanel.add( lightButton );
		lookAndFeelPanel.add( customColorButton );
		lookAndFeelPanel.add( customizeButton );
        //-------------------------------------------------

        // menu
        menuPanel = new JPanel();
        menuPanel.setLayout( new FlowLayout(FlowLayout.LEFT) );
        menuPanel.setBorder( BorderFactory.createTitledBorder(resourceBundle.t("Menu Mode")) );

        mode1Button = new JRadioButton(resourceBundle.t("Mode 1"));
        mode2Button = new JRadioButton(resourceBundle.t("Mode 2"));
        
        menuGroup = new ButtonGroup();
		menuGroup.add(mode1Button);
		menuGroup.add(mode2Button);
        
		menuPanel.add( mode1Button );
		menuPanel.add( mode2Button );
        //-------------------------------------------------

        // show
        showPanel = new JPanel();
        showPanel.setLayout( new FlowLayout(FlowLayout.LEFT) );
        showPanel.setBorder( BorderFactory.createTitledBorder(resourceBundle.t("Show")) );
        
        toolbarCheckBox = new JCheckBox(resourceBundle.t("Show Toolbar"));
        outstandingOrderCheckBox = new JCheckBox(resourceBundle.t("Show Outstanding Order"));
		// All four boxes are created even when the limit boxes are not added, so setAll and the
		// getters can use them either way.
		limitOpenCheckBox = new JCheckBox(resourceBundle.t("Show Limit Open"));
		limitSettleCheckBox = new JCheckBox(resourceBundle.t("Show Limit Settle"));
        
		showPanel.add( toolbarCheckBox );
		showPanel.add( outstandingOrderCheckBox );
		if (controlManager.getFunctionCtrl().getBoolean("isShowLimitOrderInChart")) {
			showPanel.add( limitOpenCheckBox );
			showPanel.add( limitSettleCheckBox );
		}
        //-------------------------------------------------

        this.add(lookAndFeelPanel);
        
        // When hideChartMenuMode is set, the menu-mode buttons are left off the panel but still
        // receive values from setAll.
        if (!controlManager.getFunctionCtrl().getBoolean("hideChartMenuMode")) {
        	this.add(menuPanel);
        }
        
        this.add(showPanel);
        
        setAll(lookAndFeel, showMenu, showTool, showOutstandingOrder, showLimitOpen, showLimitSettle);
    }
	
    public void setAll(int lookAndFeel, int showMenu, boolean showTool, boolean showOutstandingOrder, boolean showLimitOpen, boolean showLimitSettle) {
    	// Disabling first means the customise button ends up enabled only for code 3. Codes
    	// outside 1–3 or 1–2 select nothing in that group.
    	customizeButton.setEnabled(false);
    	switch (lookAndFeel) {
    		case 1: darkButton.setSelected(true); break;
    		case 2: lightButton.setSelected(true); break;
    		case 3: customizeButton.setEnabled(true);customColorButton.setSelected(true); break;
    	}
    	
    	switch (showMenu) {
			case 1: mode1Button.setSelected(true); break;
			case 2: mode2Button.setSelected(true); break;
		}
    	
    	toolbarCheckBox.setSelected(showTool);
    	outstandingOrderCheckBox.setSelected(showOutstandingOrder);
    	limitOpenCheckBox.setSelected(showLimitOpen);
    	limitSettleCheckBox.setSelected(showLimitSettle);
    }
    	
    
    public void btnCustomized_actionPerformed() {
    	// Picking the custom option enables the button and opens the dialog at once. colorSettings
    	// changes only if the pane reports a save once Helper.show returns; otherwise the previous
    	// string stays.
    	customizeButton.setEnabled(true);
    	// set chart color setting to jpanel before showing, last save will be shown to user
    	setChartColorPanel(colorSettings);
    	Helper.show(PanelChartSetting.this, Helper.createDialog(resourceBundle.t("Customize Chart Color"), colorPane, controlManager.getMainFrame(), true), true);
    	if (colorPane.isSave() == true) {
    		colorSettings = colorPane.getColorSettings();
    	}
	}

    /**
     * Same dialog flow as btnCustomized_actionPerformed, without touching the button state.
     */
    public void btnCustomizedDetails_actionPerformed() {
    	// set chart color setting to jpanel before showing, last save will be shown to user
    	setChartColorPanel(colorSettings);
    	Helper.show(PanelChartSetting.this, Helper.createDialog(resourceBundle.t("Customize Chart Color"), colorPane, controlManager.getMainFrame(), true), true);
    	if (colorPane.isSave() == true) {
    		colorSettings = colorPane.getColorSettings();
    	}
	}
    
    // mode start from 1 !!!
    public int getLookAndFeel() {
    	// Anything other than dark or light, including no selection at all, is reported as 3.
    	if (darkButton.isSelected()) return 1;
    	else if (lightButton.isSelected()) return 2;
    	else return 3;
    }
    
    public void setChartColorSettings(String colorSettings) {
    	// Stores the string and also rebuilds the pane, so the next dialog starts from these
    	// colours.
    	this.colorSettings = colorSettings;
    	setChartColorPanel(colorSettings);
    }
    
    public String getChartColorSettings() {
    	return colorSettings;
    }
    
    public void setChartColorPanel(String colorSettings) {
    	// Creates a new pane holding ten labelled colour rows in fixed order. Parsed colours are
    	// used only when the string has at least ten entries; otherwise every row takes its
    	// built-in default. For example, null settings give an empty array and all ten defaults.
    	this.colorPane = new JChartColorPane(controlManager);
    	Color[] color = parseChartColors(colorSettings);
    	int i = 0;
    	this.colorPane.addSetting(resourceBundle.t("Foreground Color") + " : ", (color.length >= 10 ? color[i++] : Color.black));
    	this.colorPane.addSetting(resourceBundle.t("Background Color") + " : ", (color.length >= 10 ? color[i++] : Color.white));
		this.colorPane.addSetting(resourceBundle.t("Chart Line Color") + " : ", (color.length >= 10 ? color[i++] : Color.green.darker()));
		this.colorPane.addSetting(resourceBundle.t("Axis Color") + " : ", (color.length >= 10 ? color[i++] : Color.gray));
		this.colorPane.addSetting(resourceBundle.t("Label Color") + " : ", (color.length >= 10 ? color[i++] : Color.darkGray));
		this.colorPane.addSetting(resourceBundle.t("Candle High Color") + " : ", (color.length >= 10 ? color[i++] : Color.green.darker()));
		this.colorPane.addSetting(resourceBundle.t("Candle Low Color") + " : ", (color.length >= 10 ? color[i++] : Color.red));
		this.colorPane.addSetting(resourceBundle.t("Grid Color") + " : ", (color.length >= 10 ? color[i++] : new Color(234, 234, 234)));
		this.colorPane.addSetting(resourceBundle.t("Cross Hair Color") + " : ", (color.length >= 10 ? color[i++] : Color.cyan));
		this.colorPane.addSetting(resourceBundle.t("Tool Color") + " : ", (color.length >= 10 ? color[i] : Color.gray));
    }
    
    // mode start from 1 !!!
    public int getShowMenu() {
    	// No selection also reports 2.
    	if (mode1Button.isSelected()) return 1;
    	else return 2; 
    }

    public boolean getShowTool() {
    	return toolbarCheckBox.isSelected();
    }

    public boolean getShowOutstandingOrder() {
    	return outstandingOrderCheckBox.isSelected();
    }

	public boolean getShowLimitOpen() {
		return limitOpenCheckBox.isSelected();
	}

	public boolean getShowLimitSettle() {
		return limitSettleCheckBox.isSelected();
	}

	@Override
	public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        // super.setEnabled does not reach child components, hence the recursive pass.
        setEnabledAll(this, enable);
    }
	
	public void setEnabledAll(JPanel panel, boolean bEnabled)
	{
	    Component o;
		// Recurses into nested JPanels so the buttons inside the titled sub-panels follow the
		// state.
		for (int i=0;i<panel.getComponentCount();i++)
    	{
    		o = panel.getComponent(i);
    		o.setEnabled(bEnabled);
    		if (o instanceof JPanel)
    			setEnabledAll((JPanel)o, bEnabled);
    	}
		
		// Overrides the loop's setting so the customise button is enabled only while the panel is
		// enabled and the custom option is selected.
		customizeButton.setEnabled(bEnabled && customColorButton.isSelected());
	}
	
	private Color[] parseChartColors(String sSettings) {
		if (sSettings == null) return new Color[0];
		
		//-- parse colors --------------------------------------------
        String sArr[] = sSettings.split("\\^", -1);
        Color[] colArr = new Color[sArr.length];
        for (int i = 0; i < sArr.length; i++) {
        	String sArr2[] = sArr[i].split(",", -1);
        	// An entry without exactly three parts leaves its slot null. Each colour value is the
        	// text after '=', so "r=255,g=0,b=0^r=0,g=0,b=255" gives red then blue.
        	if (sArr2.length == 3) {
	        	int r = Helper.parseInt(sArr2[0].split("=", -1)[1]);
	        	int g = Helper.parseInt(sArr2[1].split("=", -1)[1]);
	        	int b = Helper.parseInt(sArr2[2].split("=", -1)[1]);
	
	        	colArr[i] = new Color(r,g,b);
        	}
        }

        return colArr;
	}
}
