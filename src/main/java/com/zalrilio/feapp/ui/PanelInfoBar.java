/*
 * Shows a client's margin figures in a toolbar and writes balance and margin-percentage figures
 * into a separate status bar. The constructors only style the toolbar. init wires the bar to a
 * ControlManager, picks the first activated client, computes the necessary margin and contract
 * value, builds the labels for the branch type, and runs a first refresh. onOrderListChange
 * recomputes the necessary margin and then calls onOrderPLChange, which rebuilds every figure from
 * the client account and its floating P/L. resetClient blanks the figures and switches client.
 * Visibility goes through the applet and is saved under a UserConfigHandler key.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXCalcManager;
import com.zalrilio.feapp.FXClientAccountSummary;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.OrderPLListener;
import com.zalrilio.feapp.RequestWorker.AccountWorker;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXClientAccount;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * This is the account summary bar that shows the margin information.
 */
public class PanelInfoBar extends JToolBar implements OrderPLListener, IFXPanel {
    private Logger logger = Logger.getLogger("PanelInfoBar");

    private RS resourceBundle;
    private JPanel infoPanel;

    private JLabel effectiveMarginLabel;
    private JLabel necessaryMarginLabel;
    private JLabel variationMarginLabel;
    private JLabel floatingPLLabel;
    private JLabel creditLabel;
    private JLabel settlementLimitLabel;
    private ControlManager controlManager;

    /**
     * Stays empty until init finds an activated client or resetClient supplies a code. While it is
     * empty, resetClient does not trigger a refresh.
     */
    private String clientCode = "";
    /**
     * Guards onOrderPLChange against re-entry. It is set before the refresh work starts and
     * cleared in its finally block.
     */
    private boolean refreshing = false;
    /**
     * Only the two-argument constructor sets this. resetClient and onOrderPLChange write into it,
     * so they rely on that constructor having been used.
     */
    private PanelStatusBar statusBar;
    /**
     * Holds the last value passed to the overridden setVisible, which never calls the superclass
     * method. saveLayout and getSettingConfigList read this flag, not the component's own
     * visibility.
     */
    private boolean visible = true;
    private AppletMain applet;
    private String description;

    private JRadioButtonMenuItem showItem;
    private JRadioButtonMenuItem hideItem;
    /**
     * True from the start of resetClient until a non-empty client code arrives. While it is true,
     * onOrderPLChange returns at once.
     */
    private boolean clientResetPending = false;
    /**
     * Read once in init from the "isOptionMode" flag. When true, the necessary-margin label also
     * names Premium.
     */
    private boolean optionMode;

    /**
     * Read once in init. When true, the credit and settlement-limit labels are placed on the bar
     * instead of the necessary and variation margin labels.
     */
    private boolean creditBranch;
    /**
     * necessaryMargin is recomputed only in init and onOrderListChange. contractValue is
     * recomputed on every onOrderPLChange.
     */
    private BigDecimal necessaryMargin, contractValue;

    /**
     * Only styles the toolbar (fixed, etched border). No labels exist until init runs.
     */
    public PanelInfoBar(AppletMain parent) {
        super("Status Bar", SwingConstants.HORIZONTAL);
        this.applet = parent;
        this.resourceBundle = parent.getResourceBundle();

        setFloatable(false);
        setBorderPainted(true);
        setBorder(BorderFactory.createEtchedBorder());
    }

    public PanelInfoBar(AppletMain parent, PanelStatusBar statusBar) {
        this(parent);
        this.statusBar = statusBar;
    }

    /**
     * Must run before onOrderPLChange or initLayout, since they dereference controlManager and the
     * labels created here; resetClient does nothing before it.
     */
    public void init(ControlManager controlManager) {
        this.controlManager = controlManager;
        // Both flags are cached here, so later changes to them are not seen by this bar.
        optionMode = controlManager.getFunctionCtrl().getBoolean( "isOptionMode" );
        creditBranch = controlManager.isCreditBranch();
        infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // add listener to PL and order list
        controlManager.addPLListener(this);
        controlManager.addOrderListListener(this);

        // get defaultClientCode
        try {
            // With no activated client, clientCode stays empty. Any failure here is only logged,
            // and the margin calculations below still run with the current code.
            if (controlManager.getActivatedClientList().size() > 0) {
                clientCode = ((FXClient) controlManager.getActivatedClientList().get(0)).getClientCode();
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Err in init - get clientCode & refresh", ex);
        }

        // calculate necessary margin and contract value
        necessaryMargin = FXCalcManager.getNecessaryMargin(clientCode,
            (ArrayList)controlManager.getProductParamList(),
            controlManager.getOutstandingListByClient(clientCode),
            controlManager.getBranchCurrency());
        // In CCC mode contractValue comes from getContractValue. Otherwise it comes from a
        // getNecessaryMargin overload that takes an extra true flag plus the branch setting and
        // streaming product list. Either way it later serves as the divisor for the projected
        // percentage.
        if (controlManager.getApplet().isCCC()) {
            contractValue =
                FXCalcManager.getContractValue(clientCode,
                    (ArrayList)controlManager.getProductParamList(),
                    controlManager.getOutstandingListByClient(clientCode),
                    controlManager.getBranchCurrency(),
                    controlManager.getBranchSetting(),
                    controlManager.getQSManager().getStreamProductTradingList());
        }
        else {
            contractValue =
            FXCalcManager.getNecessaryMargin(clientCode,
                (ArrayList)controlManager.getProductParamList(),
                controlManager.getOutstandingListByClient(clientCode),
                controlManager.getBranchCurrency(), true,
                controlManager.getBranchSetting(),
                controlManager.getQSManager().getStreamProductTradingList());
        }

        // FlowLayout with zero gaps, so spacing comes only from these 15-pixel rigid areas placed
        // between labels.
        infoPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        effectiveMarginLabel = new JLabel(new StringBuilder().append(resourceBundle.t("Effective Margin")).append(": ").append(resourceBundle.t("N/A")).toString(),
            SwingConstants.RIGHT);
        necessaryMarginLabel = new JLabel("", SwingConstants.RIGHT);
        variationMarginLabel = new JLabel(new StringBuilder().append(resourceBundle.t("Variation Margin")).append(": ").append(resourceBundle.t("N/A")).toString(),
            SwingConstants.RIGHT);
        floatingPLLabel = new JLabel(new StringBuilder().append(resourceBundle.t("Floating P/L")).append(": ").append(resourceBundle.t("N/A")).toString(),
            SwingConstants.RIGHT);
        // The credit and settlement-limit labels start as bare captions and receive values only in
        // the credit-branch block at the end of init.
        creditLabel = new JLabel(new StringBuilder().append(resourceBundle.t("Credit")).append(": ").toString(), SwingConstants.RIGHT);
        settlementLimitLabel = new JLabel(new StringBuilder().append(resourceBundle.t("Settlement Limit")).append(": ").toString(), SwingConstants.RIGHT);

        infoPanel.add(effectiveMarginLabel);
        infoPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        // Necessary margin is shown straight away from the value computed above. The other figures
        // read N/A until onOrderPLChange succeeds.
        if (optionMode) {
            necessaryMarginLabel.setText(new StringBuilder().append(resourceBundle.t("Necessary Margin")).append(" / ").append(resourceBundle.t("Premium")).append(": ").append( Helper.format(controlManager.getBranchCurrency(), necessaryMargin)).toString());
        }
        else {
            necessaryMarginLabel.setText(new StringBuilder().append(resourceBundle.t("Necessary Margin")).append(": ").append( Helper.format(controlManager.getBranchCurrency(), necessaryMargin)).toString());
        }
        // In a credit branch the necessary and variation margin labels are never added to the
        // panel, yet onOrderPLChange still updates their text.
        if (!creditBranch) {
            infoPanel.add(necessaryMarginLabel);
            infoPanel.add(Box.createRigidArea(new Dimension(15, 0)));
            variationMarginLabel.setOpaque(true);
            infoPanel.add(variationMarginLabel);
            infoPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        }
        else {
            infoPanel.add(creditLabel);
            infoPanel.add(Box.createRigidArea(new Dimension(15, 0)));
            infoPanel.add(settlementLimitLabel);
            infoPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        }
        
        floatingPLLabel.setOpaque(true);
        // The floating P/L label appears only in FX mode. The gap after it is added in every mode.
        if (controlManager.getFunctionCtrl().getBoolean("isFXMode")) {
            infoPanel.add(floatingPLLabel);
        }
        infoPanel.add(Box.createRigidArea(new Dimension(15, 0)));

        add(infoPanel);
        setMargin(new Insets(0, 0, 0, 0));
        setVisible(true);
        repaint();
        validate();

        // A right-click opens a one-item popup. Its Hide item calls the overridden
        // setVisible(false), so hiding goes through the applet.
        addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent e) {
                if (MouseEvent.BUTTON3 == e.getButton()) {
                    JPopupMenu pop = new JPopupMenu();
                    JMenuItem menuItem = new JMenuItem(resourceBundle.t("Hide"));
                    pop.add(menuItem);
                    menuItem.addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent e) {
                            setVisible(false);
                        }
                    });
                    pop.show(PanelInfoBar.this, e.getX(), e.getY());
                }
            }
        });

        // calculate credit and settlement limit
        if (creditBranch) {
            // Credit is credit-per-lot times the client's max net open size, at the currency's
            // calc scale. Settlement limit is credit times the strike point over 100, half-up to 2
            // places. For example, 1000 per lot × 5 gives a credit of 5000, and a strike point of
            // 80 gives 5000 × 80 / 100 = 4000.00. setScale without a rounding mode throws
            // ArithmeticException when the product has more decimals than that scale. That
            // exception, or a failure fetching the size, is logged and leaves both labels as bare
            // captions.
            try {
                AccountWorker accountWorker = new AccountWorker(controlManager);
                BigDecimal maxSizeNetOpenBD = new BigDecimal(accountWorker.getClientMaxSizeNetOpen(controlManager.getSessionID(), controlManager.isAgent(), clientCode, controlManager.getBranchCode()));
                BigDecimal creditPerLot = controlManager.getFunctionCtrl().getBigDecimal("numCreditPerLot");
                BigDecimal creditStrikePoint = controlManager.getFunctionCtrl().getBigDecimal("numCreditStrikePoint");
                BigDecimal credit = creditPerLot.multiply(maxSizeNetOpenBD).setScale(controlManager.getBranchCurrency().getCalcDecimal());
                BigDecimal settlementLimit = credit.multiply(creditStrikePoint).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
                creditLabel.setText(new StringBuilder().append(resourceBundle.t("Credit")).append(": ").append( Helper.format(controlManager.getBranchCurrency(), credit)).toString());
                settlementLimitLabel.setText(new StringBuilder().append(resourceBundle.t("Settlement Limit")).append(": ").append( Helper.format(controlManager.getBranchCurrency(), settlementLimit)).toString());
            }
            catch (Exception ex) {
                logger.log(Level.SEVERE,"Cannot get client max size net open for a credit branch's client", ex);
            }
        }
        // First refresh, using the necessary margin just computed.
        onOrderPLChange();
    }

    public void resetClient(String clientCode) {
        // A client activated in the login's client dialog comes before init, which takes it then.
        if (controlManager == null) return;
        // Set first so that any P/L callback arriving during the reset returns early instead of
        // repainting the old client's figures.
        clientResetPending = true;
        effectiveMarginLabel.setText(new StringBuilder().append(resourceBundle.t("Effective Margin")).append(": ").toString());
        necessaryMarginLabel.setText(new StringBuilder().append(resourceBundle.t("Necessary Margin")).append(": ").toString());
        variationMarginLabel.setText(new StringBuilder().append(resourceBundle.t("Variation Margin")).append(": ").toString());
        floatingPLLabel.setText(new StringBuilder().append(resourceBundle.t("Floating P/L")).append(": ").toString());
        // These two captions are reset without the trailing ": " used elsewhere.
        creditLabel.setText(resourceBundle.t("Credit"));
        settlementLimitLabel.setText(resourceBundle.t("Settlement Limit"));
        if (optionMode) {
            necessaryMarginLabel.setText( new StringBuilder().append(resourceBundle.t("Necessary Margin")).append(" / ").append(resourceBundle.t("Premium")).append(": ").toString());
        }
        // Clears the status-bar figures too, which requires statusBar to be set.
        statusBar.getLblBalance().setText(new StringBuilder().append(resourceBundle.t("Balance")).append(": ").toString());
        statusBar.getLblMarginPercentage().setText(new StringBuilder().append(resourceBundle.t("Current Margin Percentage")).append(": ").toString());
        if (controlManager.getApplet().isCCC()) {
            statusBar.getLblProjectedMarginPercentage().setText(new StringBuilder().append(resourceBundle.t("Projected Leverage %")).append(": ").toString());
        }
        else {
            statusBar.getLblProjectedMarginPercentage().setText(new StringBuilder().append(resourceBundle.t("Projected Margin (%)")).append(": ").toString());
        }

        // The code is stored before the empty check. An empty code leaves refreshes suppressed,
        // and a null code throws at the equals call.
        this.clientCode = clientCode;
        if (!this.clientCode.equals("")) {
            // Must be cleared before onOrderListChange, or onOrderPLChange would return at its
            // first check.
            clientResetPending = false;
            onOrderListChange();
        }

    }

    /**
     * Hides through the overridden setVisible, so the applet's hideInfoBar runs.
     */
    public void close() {
        setVisible(false);
        validate();
    }

    public boolean getVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean b) {
        // Showing and hiding are delegated to the applet, and the floating popup, if present, gets
        // one fixed setRef pair for each state.
        if (!b) {
            applet.hideInfoBar();
            if (applet.getStatusBar().getFloatingPopup() != null) {
                applet.getStatusBar().getFloatingPopup().setRef(4, 22);
            }
        }
        else {
            applet.displayInfoBar();
            if (applet.getStatusBar().getFloatingPopup() != null) {
                applet.getStatusBar().getFloatingPopup().setRef(4, 42);
            }
        }
        // Updated after the applet call, so saveLayout and the menu see the new state.
        visible = b;
    }

    /**
     * Uses the same panel name as getPanelName and saveLayout, so both build the same config key.
     */
    public void initLayout() {
        initLayout(applet.getUserConfigHandler(), "Account Summary Bar");
    }

    public void saveLayout() {
        try {
            saveLayout("Account Summary Bar", applet.getUserConfigHandler());
        }
        catch (Throwable ex) {
            logger.log(Level.WARNING, "Err in saveLayout()", ex);
        }
    }

    public String getPanelName() {
        return "Account Summary Bar";
    }

    /**
     * Writes "true" or "false" under the PANEL_SETTING / SHOWING_VISIBLE key for the name. A null
     * handler skips the write, and write failures are only logged.
     */
    public void saveLayout(String name, UserConfigHandler layoutManager) throws Exception {
        if (layoutManager == null)
            return;

        try {
            layoutManager.setProperty(UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_VISIBLE", name), Boolean.toString(visible));
        }
        catch (Throwable t) {
            logger.log(Level.WARNING, "Err in saveLayout - save visiblility of toolbar", t);
        }
    }

    public void initLayout(UserConfigHandler layoutManager, String name) {
        if (layoutManager == null)
            return;

        // Built exactly as in saveLayout, so a saved value is read back under the same key.
        String visibleKey = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_VISIBLE", name);

        // An agent that is not CS is always hidden, whatever was saved. This line dereferences
        // controlManager, so init must run first.
        if (controlManager.isAgent() && !controlManager.isCS()) { // agent cannot view
            setVisible(false);
        }
        else {
            try {

                // A missing key defaults to shown. Any stored value other than exactly "true"
                // hides the bar.
                String visible = layoutManager.getProperty(visibleKey, "true");
                if (visible.equals("true"))
                    setVisible(true);
                else
                    setVisible(false);
            }
            catch (Throwable t) {
                t.printStackTrace();
                logger.log(Level.WARNING, "Err in initLayout - selected lot size", t);
            }
        }
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Get config items for popup menu display.
     */
    public ArrayList getSettingConfigList() {
        // Each call builds fresh radio items and replaces the showItem and hideItem fields. The
        // ButtonGroup makes them mutually exclusive, and the initial selection follows the current
        // visible flag.
        ArrayList result = new ArrayList();

        ButtonGroup bg = new ButtonGroup();
        hideItem = new JRadioButtonMenuItem(resourceBundle.t("Hide"));
        hideItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                hideItem.setSelected(true);
                setVisible(false);
            }
        });

        showItem = new JRadioButtonMenuItem(resourceBundle.t("Show"));
        showItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                showItem.setSelected(true);
                setVisible(true);
            }
        });

        result.add(hideItem);
        result.add(showItem);

        bg.add(hideItem);
        bg.add(showItem);

        if (visible)
            showItem.setSelected(true);
        else
            hideItem.setSelected(true);

        return result;
    }

    /**
     * No action is taken when a desktop comes to the front.
     */
    public void onDesktopFront(Object desktop) {
    }

    public void onOrderListChange() {
        // Recomputes the necessary margin from the client's current outstanding list, then runs
        // the full refresh.
        necessaryMargin = FXCalcManager.getNecessaryMargin(clientCode,
             (ArrayList)controlManager.getProductParamList(),
             controlManager.getOutstandingListByClient(clientCode),
             controlManager.getBranchCurrency());
        onOrderPLChange();
    }

    public void onOrderPLChange() {
        // Returns while a client reset is pending, while a refresh is already running, when the
        // quote server is unavailable, or for agents.
        if (clientResetPending || refreshing || !controlManager.isQuoteServerAvailable() || controlManager.isAgent()) {
            return;
        }
        refreshing = true;

        try {
            FXClientAccount clientAccount = controlManager.getClientAccount(clientCode);
            FXClientAccountSummary clientAccountSummary = null;
            BigDecimal fpl = controlManager.getPLManager().getClientTotalFPL(clientCode);

            try {
                // If the summary cannot be built, the method returns and leaves the labels as they
                // were. The outer finally still clears refreshing.
                clientAccountSummary = FXCalcManager.getClientAccountSummary(clientAccount, fpl, necessaryMargin);
            }
            catch (Exception e) {
                logger.log(Level.WARNING, "Err in refresh - FXCalcManager.getClientAccountSummary", e);
                return;
            }
            // Unlike necessaryMargin, the contract value is recalculated on every refresh, using
            // the same choice as in init.
            if (controlManager.getApplet().isCCC()) {
                contractValue =
                    FXCalcManager.getContractValue(clientCode,
                        (ArrayList)controlManager.getProductParamList(),
                        controlManager.getOutstandingListByClient(clientCode),
                        controlManager.getBranchCurrency(),
                        controlManager.getBranchSetting(),
                        controlManager.getQSManager().getStreamProductTradingList());
            }
            else {
            contractValue =
            FXCalcManager.getNecessaryMargin(clientCode,
                (ArrayList)controlManager.getProductParamList(),
                controlManager.getOutstandingListByClient(clientCode),
                controlManager.getBranchCurrency(), true,
                controlManager.getBranchSetting(),
                controlManager.getQSManager().getStreamProductTradingList());
            }
            BigDecimal effectiveMargin = clientAccountSummary.getEffectiveMargin();
            // For example, effective 12,000 against necessary 10,000 gives a variation of 2,000.
            // An effective margin of 9,000 gives -1,000, which is then shown in red.
            BigDecimal variationMargin = effectiveMargin.subtract(necessaryMargin);
            effectiveMarginLabel.setText(new StringBuilder().append(resourceBundle.t("Effective Margin")).append(": ").append( Helper.format(controlManager.getBranchCurrency(), effectiveMargin)).toString());

            if (optionMode) {
                necessaryMarginLabel.setText(new StringBuilder().append(resourceBundle.t("Necessary Margin")).append(" / ").append(resourceBundle.t("Premium")).append(": ").append( Helper.format(controlManager.getBranchCurrency(), necessaryMargin)).toString());
            }
            else {
                necessaryMarginLabel.setText(new StringBuilder().append(resourceBundle.t("Necessary Margin")).append(": ").append( Helper.format(controlManager.getBranchCurrency(), necessaryMargin)).toString());
            }
            variationMarginLabel.setText(new StringBuilder().append(resourceBundle.t("Variation Margin")).append(": ").append( Helper.format(controlManager.getBranchCurrency(), variationMargin)).toString());

            // Negative figures turn red. Otherwise the label copies necessaryMarginLabel's
            // foreground, which is never changed here and so serves as the default colour.
            if (effectiveMargin.doubleValue() < 0) {
                effectiveMarginLabel.setForeground(Color.RED);
            }
            else {
                effectiveMarginLabel.setForeground(necessaryMarginLabel.getForeground());
            }
            if (variationMargin.doubleValue() < 0) {
                variationMarginLabel.setForeground(Color.RED);
            }
            else {
                variationMarginLabel.setForeground(necessaryMarginLabel.getForeground());
            }
            floatingPLLabel.setText(new StringBuilder().append(resourceBundle.t("Floating P/L")).append(": ").append( Helper.format(controlManager.getBranchCurrency(), clientAccountSummary.getFloatingPL())).toString());
            if (clientAccountSummary.getFloatingPL().doubleValue() < 0) {
                floatingPLLabel.setForeground(Color.RED);
            }
            else {
                floatingPLLabel.setForeground(necessaryMarginLabel.getForeground());
            }

            statusBar.getLblBalance().setText(new StringBuilder().append(resourceBundle.t("Balance")).append(": ").append(Helper.format(controlManager.getBranchCurrency(), clientAccountSummary.getBalance())).toString());

            if (clientAccountSummary.getBalance().doubleValue() < 0) {
                statusBar.getLblBalance().setForeground(Color.RED);
            }
            else {
                statusBar.getLblBalance().setForeground(necessaryMarginLabel.getForeground());
            }

            statusBar.getLblBalance().repaint();
            statusBar.getLblBalance().validate();

            // Both figures stay N/A when the guards below skip their calculation.
            String marginPercentage = resourceBundle.t("N/A"), projectedMarginPercentage = resourceBundle.t("N/A");
            BigDecimal outStandingPremium = controlManager.getOutstandingPremium(clientCode);
            // Outstanding premium is taken off the necessary margin in every mode. It is taken off
            // the contract value only outside CCC mode.
            BigDecimal netNecessaryMargin = necessaryMargin.subtract(outStandingPremium);
            BigDecimal netContractValue = controlManager.getApplet().isCCC() ? contractValue : contractValue.subtract(outStandingPremium);

            // The status-bar percentage labels are updated only for an activated client. Otherwise
            // they keep their previous text.
            if (controlManager.isActivatedClient(clientCode)) {
                // Skipped for credit branches and when the net necessary margin is zero, which
                // keeps the division below from failing.
                if (!creditBranch && necessaryMargin!=null && netNecessaryMargin.compareTo(BigDecimal.ZERO) != 0) {
                  // Legacy divide with rounding mode 1 (ROUND_DOWN): the quotient keeps the
                  // dividend's scale and is truncated, then rounded up to a whole percent. For
                  // example, 12000.00 / 10000.00 = 1.20, then 120.00, giving "120%".
                  BigDecimal marginPercentageBD = effectiveMargin.subtract(outStandingPremium).divide(netNecessaryMargin, 1).multiply(new BigDecimal("100"));
                    NumberFormat nf = NumberFormat.getInstance();
                  marginPercentage = nf.format(marginPercentageBD.setScale(0, BigDecimal.ROUND_UP)) + "%";

                    // Outside CCC mode the projected text begins with the formatted contract
                    // value, and the percentage is appended in parentheses below.
                    if (!controlManager.getApplet().isCCC()) {
                        projectedMarginPercentage = Helper.format(controlManager.getBranchCurrency(), contractValue); 
                    }
                    if (netContractValue!=null && netContractValue.compareTo(BigDecimal.ZERO) != 0) {
                        if (controlManager.getApplet().isCCC()) {
                            // The quotient is rounded half-up to 2 places before multiplying by
                            // 100, so the result is always a whole percent. For example, 12000 /
                            // 36000 = 0.33, giving 33.00 and then "33%".
                            projectedMarginPercentage = nf.format(effectiveMargin.subtract(outStandingPremium).divide(netContractValue, 2, RoundingMode.HALF_UP).multiply(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_UP)) + "%";
                        }
                        else {
                      // Same truncating division as the current percentage. For example, 12000.00
                      // / 25000.00 = 0.48, giving 48, so the text ends with " (48%)".
                      BigDecimal projectedMarginPercentageBD = effectiveMargin.subtract(outStandingPremium).divide(netContractValue, 1).multiply(new BigDecimal("100"));
                      projectedMarginPercentage = projectedMarginPercentage.concat(" (").concat(nf.format(projectedMarginPercentageBD.setScale(0, BigDecimal.ROUND_UP))).concat("%)");
                    }
                    }

                }

                statusBar.getLblMarginPercentage().setText(new StringBuilder(" ").append(resourceBundle.t("Current Margin Percentage")).append(": ").append(marginPercentage).append(" ").toString());

                statusBar.getLblMarginPercentage().repaint();
                statusBar.getLblMarginPercentage().validate();

                if (controlManager.getApplet().isCCC()) {
                    statusBar.getLblProjectedMarginPercentage().setText(new StringBuilder(" ").append(resourceBundle.t("Projected Leverage %")).append(": ").append(projectedMarginPercentage).append(" ").toString());
        }
                else {
                    statusBar.getLblProjectedMarginPercentage().setText(new StringBuilder(" ").append(resourceBundle.t("Projected Margin (%)")).append(": ").append(projectedMarginPercentage).append(" ").toString());
                }
                statusBar.getLblProjectedMarginPercentage().repaint();
                statusBar.getLblProjectedMarginPercentage().validate();

            }

        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Err in refresh", ex);
        }
        finally {
            // Runs on every exit path, including the early return after a summary failure, so
            // later refreshes are not blocked.
            refreshing = false;
        }
    }
}
