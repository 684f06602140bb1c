/*
 * Builds a panel that holds four limit-order sub-panels (open, open log, settle, settle log) and
 * shows them either as tabs in one pane or split vertically, with open tabs above and settle tabs
 * below. The constructor only creates components. init must run before any layout is applied,
 * because applyDisplayMode reads permission flags through the ControlManager. The toolbar button
 * switches between the two modes. saveLayout and initLayout store and restore the chosen mode
 * under a per-user key, and order-list changes are passed on to all four sub-panels.
 */
package com.zalrilio.feapp.ui.LimitOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class PanelLimitOrder extends JPanel implements IFXPanel {

    private static Logger logger = Logger.getLogger("Panel Limit Order");

    private boolean readOnly;
    private ControlManager controlManager;
    private String  description;
    // 0 = normal mode (single tab pane), 1 = split mode (open on top, settle below)
    private int     displayMode = -1;
    private RS resources;

    private IFXJTabbedPane topTabs;
    private IFXJTabbedPane bottomTabs;

    private JSplitPane splitPane;
    private IFXJButton toggleButton;
    private JPanel toolbarPanel;

    private PanelLimitOpen        openPanel;
    private PanelLimitOpenLog     openLogPanel;
    private PanelLimitSettle      settlePanel;
    private PanelLimitSettleLog   settleLogPanel;

    /**
     * Any exception while building components is logged and swallowed, so the object is still
     * returned even if some fields were left null.
     */
    public PanelLimitOrder(RS resources, boolean readOnly) {
        try
        {
            this.resources = resources;
            this.readOnly = readOnly;
            initComponents();
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Err in constructor", e);
        }
    }

    /**
     * Nothing is added to this panel here; the sub-panels and tab panes are only attached when
     * applyDisplayMode runs.
     */
    private void initComponents() throws Exception {
        toggleButton = new IFXJButton();
        toggleButton.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/navigation/UpDown16.gif"));
        toggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleButton_actionPerformed(e);
            }
        });

        toolbarPanel = new JPanel();
        toolbarPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
        toolbarPanel.add(toggleButton);

        openPanel = new PanelLimitOpen(resources, readOnly);
        openLogPanel = new PanelLimitOpenLog(resources, readOnly);
        settlePanel = new PanelLimitSettle(resources);
        settleLogPanel = new PanelLimitSettleLog(resources);

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        topTabs = new IFXJTabbedPane();
        bottomTabs = new IFXJTabbedPane();
    }

    /**
     * displayMode starts at -1, so the first call always builds the layout and later calls with
     * the current mode return at once. This panel and both tab panes are cleared first because the
     * same sub-panel instances are reused, and a Swing component can have only one parent. Any
     * mode other than 1 takes the normal branch: a restored value of 2 shows the normal layout
     * while getDisplayMode still reports 2.
     */
    private void applyDisplayMode(int mode) {
        if(displayMode==mode)
            return;
        displayMode=mode;
        removeAll();
        topTabs.removeAll();
        bottomTabs.removeAll();
        setLayout(new BorderLayout());
        if(1 == mode) {
            if(this.controlManager.getFunctionCtrl().getBoolean("bAllowLimitOpen")) {
                topTabs.addTab(resources.t("Limit Open"), this.openPanel);
                topTabs.addTab(resources.t("Limit Open Log"), this.openLogPanel);
            }
            if(this.controlManager.getFunctionCtrl().getBoolean("bAllowLimitSettle")) {
                bottomTabs.addTab(resources.t("Limit Settle"), this.settlePanel);
                bottomTabs.addTab(resources.t("Limit Settle Log"), this.settleLogPanel);
            }
            
            topTabs.addSpecial(resources.t("Limit Open"), new JLabel("Hello"));
            
            splitPane.setOneTouchExpandable(false);
            splitPane.setTopComponent(topTabs);
            splitPane.setBottomComponent(bottomTabs);
            // A weight of 0.5 shares extra height equally between the open and settle panes.
            splitPane.setResizeWeight(0.5);
            add(splitPane, BorderLayout.CENTER);
            // The icon and tooltip describe the mode the next click will switch to, not the
            // current one.
            toggleButton.setIcon(Helper.getImageIcon(getClass(),"com/zalrilio/feapp/images/navigation/LeftRight16.gif"));
            toggleButton.setToolTipText(resources.t("Switch to Normal Mode"));            
        } else { //NORMAL MODE
            if(this.controlManager.getFunctionCtrl().getBoolean("bAllowLimitOpen")) {
                topTabs.addTab(resources.t("Limit Open"), this.openPanel);
            }
            if(this.controlManager.getFunctionCtrl().getBoolean("bAllowLimitSettle")) {
                topTabs.addTab(resources.t("Limit Settle"), this.settlePanel);
            }
            if(this.controlManager.getFunctionCtrl().getBoolean("bAllowLimitOpen")) {
                topTabs.addTab(resources.t("Limit Open Log"), this.openLogPanel);
            }
            if(this.controlManager.getFunctionCtrl().getBoolean("bAllowLimitSettle")) {
                topTabs.addTab(resources.t("Limit Settle Log"), this.settleLogPanel);
            }
            add(topTabs, BorderLayout.CENTER);
            toggleButton.setIcon(Helper.getImageIcon(getClass(),"com/zalrilio/feapp/images/navigation/UpDown16.gif"));
            toggleButton.setToolTipText(resources.t("Switch to Split Mode"));
        }
        // The toolbar is added again on every rebuild because removeAll above detached it.
        add(toolbarPanel, BorderLayout.NORTH);
        // validate is needed after changing the children of a container that may already be shown.
        validate();
        repaint();
    }

    /**
     * controlManager must be assigned before applyDisplayMode(0), which reads the function flags
     * through it.
     */
    public void init(ControlManager cm) {
        this.controlManager = cm;
        openPanel.init(cm);
        openLogPanel.init(cm);
        settlePanel.init(cm);
        settleLogPanel.init(cm);

        applyDisplayMode(0);

        // When only one order kind is allowed, split mode would leave one pane with no tabs, so
        // the toggle is hidden and the normal layout stays.
        if (!this.controlManager.getFunctionCtrl().getBoolean("bAllowLimitOpen") || !this.controlManager.getFunctionCtrl().getBoolean("bAllowLimitSettle")) {
            toggleButton.setVisible(false);
        }

        // Registration depends on this flag, and close reads the same flag to undo it.
        if (this.controlManager.getFunctionCtrl().getBoolean("isCombinedLimitOrderFrame")) {
            cm.addOrderListListener(this);
            cm.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
        }
    }

    /**
     * This removes exactly what init added, as long as the flag has not changed in between.
     */
    public void close() throws Throwable{
        if (this.controlManager.getFunctionCtrl().getBoolean("isCombinedLimitOrderFrame")) {
            this.controlManager.removeOrderListListener(this);
            this.controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
        }
    }

    public String getPanelName() {
        return "Limit Order";
    }

    /**
     * Failures are logged, not rethrown, despite the throws clause. The mode is stored as its
     * decimal string, for example "1" for split mode.
     */
    public void saveLayout(String userId, UserConfigHandler ch) throws Exception {
        try {
            controlManager.getApplet().getInternalFrameManager().savePositionAndSize(userId, this, ch);
            ch.setProperty(UserConfigHandler.getKey("PANEL_SETTING","SHOWING_LIMITORDER_MODE", userId), String.valueOf(getDisplayMode()));
        } catch(Exception e) {
            logger.log(Level.WARNING, "Err in saveLayout", e);
        }
    }

    /**
     * A missing key yields "", and parseInt then throws NumberFormatException. That exception is
     * ignored, so the mode set by init stays. This method must run after init, because
     * applyDisplayMode needs controlManager.
     */
    public void initLayout(UserConfigHandler ch, String userId) {
        String orderPanelDisplayMode = ch.getProperty(UserConfigHandler.getKey("PANEL_SETTING","SHOWING_LIMITORDER_MODE", userId), "");
        try {
            applyDisplayMode(Integer.parseInt(orderPanelDisplayMode));
        } catch (NumberFormatException e)   {
            ;
        }
    }

    private void toggleButton_actionPerformed(ActionEvent e) {
        // Mode 0 goes to 1, and any other value, including 1, -1 or 2, goes to 0.
        applyDisplayMode(getDisplayMode()==0?1:0);
    }
    public int getDisplayMode() {
        return displayMode;
    }


    /**
     * All four sub-panels are notified whether or not the permission flags placed them in a tab.
     */
    public void onOrderListChange() {
        openPanel.onOrderListChange();
        openLogPanel.onOrderListChange();
        settlePanel.onOrderListChange();
        settleLogPanel.onOrderListChange();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public ArrayList getSettingConfigList() {
        return null;
    }

    public void onDesktopFront(Object desktop) {
    }

    /**
     * A tabbed pane in which a SpecialPanel passed to addTab becomes a hidden child with no tab,
     * while any other component becomes a normal tab.
     */
    public class IFXJTabbedPane extends JTabbedPane  {
        private SpecialPanel specialPanel = new SpecialPanel();

        public Component addSpecial(String s, Component component) {
            return component;
        }

        public void removeSpecial(Component component) {
            specialPanel.remove(component);
        }

        final class SpecialPanel extends JPanel {
            public SpecialPanel() {
            }
        }

        /**
         * JTabbedPane.addTab routes through insertTab. A SpecialPanel is therefore hidden and
         * appended with addImpl at index -1, so it gets no title or tab entry.
         */
        @Override
        public void insertTab(String title, Icon icon, Component component, String s, int i) {
            if(component instanceof SpecialPanel) {
                if(component != null) {
                    component.setVisible(false);
                    addImpl(component, null, -1);
                }

            } else {
                super.insertTab(title, icon, component, s, i);
            }
        }

        /**
         * An index below zero or at or beyond the tab count returns null instead of raising
         * JTabbedPane's IndexOutOfBoundsException.
         */
        @Override
        public String getTitleAt(int i) {
            if(i<0) {
                return null;
            }
            if (this.getTabCount()>i)
                return super.getTitleAt(i);
            else
                return null;
        }
    }
}
