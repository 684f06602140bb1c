/*
 * Shows an agent the client accounts under their session, with login status, a password or action
 * checkbox per client, margin figures and, when enabled, allocation settings; on save it logs
 * clients in or out. refresh asks an AccountWorker for the client list, updates one ClientInfo per
 * client code in clientInfoMap, and then calls buildPanel. buildPanel throws away the scroll pane
 * and lays out a new grid in clientCodes order, reusing each record's components.
 * btnSubmit_actionPerformed reads what the user entered, sends allocation records through the
 * ControlManager, refreshes, issues per-client login or logout calls and refreshes again. Generate
 * and Refresh both rebuild the grid, but only Generate recomputes allocations from effective
 * margins.
 */
package com.zalrilio.feapp.ui.User;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.RequestWorker.AccountWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.DocumentSizeFilter;
import com.zalrilio.feapp.util.FastArrayList;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.model.FXLogin;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.ModelConst;
import com.zalrilio.model.servermodel.FXPAMM;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class PanelLoginClient extends JPanel
{
    private Logger logger = Logger.getLogger("PanelLoginClient");
    private ControlManager controlManager;
    private RS resourceStrings;
    private JLabel titleLabel;
    private JScrollPane scrollPane;
    private JPanel accountsPanel;
    private JPanel buttonPanel;
    private IFXJButton generateButton;
    private IFXJButton saveButton;
    private IFXJButton closeButton;
    private IFXJButton refreshButton;
    /**
     * Maps a client code string to its ClientInfo. Records are never removed, so pending actions,
     * last results and modified flags survive every rebuild.
     */
    private HashMap clientInfoMap;
    /**
     * Row order for buildPanel and index order for the arrays in btnSubmit_actionPerformed.
     * refresh appends a code only when clientInfoMap does not already hold it, and nothing here
     * removes codes.
     */
    private FastArrayList clientCodes;
    /**
     * Maps each Override checkbox to the password field it unlocks. buildPanel replaces it on
     * every build, so only checkboxes from the current grid are found.
     */
    private HashMap overridePasswordFields;
    /**
     * Read once from the function control and handed to the DocumentSizeFilter that limits key
     * presses in every allocation field.
     */
    private int allowedLogSize;
    /**
     * When false, a client already logged in under another agent gets no password field and is
     * skipped on submit. When true, the current agent can log it in as well.
     */
    private boolean allowConcurrentAgent = false;
    /**
     * Computed at the end of each refresh. It decides the extra balance, margin and allocation
     * columns, whether Generate is shown, and whether submit builds allocation records.
     */
    private boolean showPammSettings;
    /**
     * Sum of the non-negative effective margins of clients whose latest agent code is the current
     * user. It is the divisor for recomputed allocations and is reset at the start of each
     * refresh.
     */
    private BigDecimal totalEffMargin = BigDecimal.ZERO;

    /**
     * panel for multi client login
     * 
     * @param cm
     * @param rs
     */
    public PanelLoginClient(ControlManager cm, RS rs)
    {
        // Any exception here, from the function control, initComponents or the first refresh, is
        // only logged, so the panel can be left without rows.
        try
        {
            this.controlManager = cm;
            this.clientInfoMap = new HashMap();
            this.clientCodes = new FastArrayList();

            // Both flags are read before refresh runs below, because refresh and submit consult
            // allowConcurrentAgent, and the allocation key listener reads allowedLogSize.
            this.allowConcurrentAgent = this.controlManager.getFunctionCtrl().getBoolean("isAllowConcurrentAgent");
            this.allowedLogSize = this.controlManager.getFunctionCtrl().getInt("allowedLogSize");

            this.resourceStrings = rs;

            // Must come before refresh: buildPanel removes the scroll pane and toggles the
            // Generate button, and both are created in initComponents.
            initComponents();

            refresh(false);
        }
        catch (Exception e)
        {
            this.logger.log(Level.WARNING, "Err in constructor", e);
        }
    }

    /**
     * 
     * @throws java.lang.Exception
     */
    final void initComponents() throws Exception
    {
        this.titleLabel = new JLabel(this.resourceStrings.t("Client Accounts"));

        this.scrollPane = new JScrollPane();
        this.accountsPanel = new JPanel();
        this.buttonPanel = new JPanel();

        this.generateButton = new IFXJButton(this.resourceStrings.t("Generate"));
        this.saveButton = new IFXJButton(this.resourceStrings.t("Save"));
        this.closeButton = new IFXJButton(this.resourceStrings.t("Close"));
        this.refreshButton = new IFXJButton(this.resourceStrings.t("Refresh"));

        // Replaces the collections the constructor created, so calling this method again drops
        // every client record.
        this.clientInfoMap = new HashMap();
        this.clientCodes = new FastArrayList();
        this.overridePasswordFields = new HashMap();

        // This scroll pane and accounts panel are only a first placeholder. Every buildPanel
        // removes the scroll pane and installs a new one with a new accounts panel.
        this.scrollPane.getViewport().add(this.accountsPanel);

        setLayout(new BorderLayout());
        add(this.titleLabel, "North");
        add(this.scrollPane, "Center");
        add(this.buttonPanel, "South");

        // BoxLayout axis 0 is X_AXIS. The leading glue pushes the buttons to the right, and rigid
        // areas keep 5 pixels between them.
        this.buttonPanel.setLayout(new BoxLayout(this.buttonPanel, 0));
        this.buttonPanel.add(Box.createHorizontalGlue());

        this.buttonPanel.add(this.generateButton);

        // Generate rebuilds with recalculate set, so client rows that show an editable allocation
        // get it recomputed from their share of totalEffMargin. buildPanel hides this button
        // unless showPammSettings is true.
        this.generateButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                PanelLoginClient.this.refresh(true);
            }
        });
        this.buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));

        this.buttonPanel.add(this.refreshButton);

        // Refresh reloads from the server and rebuilds without touching allocation values.
        this.refreshButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                PanelLoginClient.this.refresh(false);
            }
        });
        this.buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        this.buttonPanel.add(this.saveButton);

        // Save gathers input, applies allocation settings and performs the requested logins and
        // logouts.
        this.saveButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                PanelLoginClient.this.btnSubmit_actionPerformed(e);
            }
        });
        this.buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));

        this.buttonPanel.add(this.closeButton);

        this.closeButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                PanelLoginClient.this.btnCancel_actionPerformed(e);
            }
        });
        this.buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
    }

    /**
     * Reloads the client list for the session and updates the ClientInfo records, then calls
     * buildPanel. recalculate is only passed on to buildPanel. If fetching the list, the
     * allocation list or the branch currency type fails, the parent dialog is disposed, a
     * lost-server popup is shown and no rebuild happens.
     */
    public void refresh(boolean recalculate)
    {
        String currency = this.controlManager.getBranchCurrency().getSymbol();
        String agentCode = null;

        AccountWorker aw = null;

        int calcDecimal = 0;
        FXResultSet clientListResultSet = null;
        // Cleared here so the loop below sums effective margins only from this load.
        this.totalEffMargin = BigDecimal.ZERO;

        try
        {
            aw = new AccountWorker(this.controlManager);
            clientListResultSet = aw.getClientListWithEffMarginByAgent(this.controlManager.getSessionID());
            // Runs before getMmModeMap is read further down, which supplies per-client allocation
            // records.
            this.controlManager.refreshAEPAMMList();

            int currencyType = aw.getBranchCurrencyType(this.controlManager.getBranchCode());

            // calcDecimal is the scale used for every amount below, looked up from the branch
            // currency type returned by the server.
            calcDecimal = ModelConst.BranchCurrency.get(currencyType).getCalcDecimal();

        }
        catch (Exception e)
        {
            // The method returns right after, so the grid keeps whatever it showed before.
            this.logger.log(Level.WARNING, "Err in refresh - get the client list control by agent and current status", e);

            Helper.disposeParentDialog(this);
            Helper.popupLostAppServerMessage(this, this.resourceStrings);

            return;
        }

        String clientCode = null;
        ClientInfo clientInfo = null;
        JLabel statusLabel = null;

        this.accountsPanel.add(new JLabel(this.resourceStrings.t("Account No.")));
        this.accountsPanel.add(new JLabel(this.resourceStrings.t("Status")));
        this.accountsPanel.add(new JLabel(this.resourceStrings.t("Password")));
        this.accountsPanel.add(new JLabel(this.resourceStrings.t("Balance")));
        this.accountsPanel.add(new JLabel(this.resourceStrings.t("Floating P/L")));
        this.accountsPanel.add(new JLabel(this.resourceStrings.t("Effective Margin")));
        this.accountsPanel.add(new JLabel(this.resourceStrings.t("Necessary Margin")));
        this.accountsPanel.add(new JLabel(this.resourceStrings.t("Variation Margin")));
        this.accountsPanel.add(new JLabel(this.resourceStrings.t("Allocation")));
        this.accountsPanel.add(new JLabel(this.resourceStrings.t("Unselected")));

        Object statusComp = null;
        JPasswordField pwdField = null;
        // Fixed 70x20 bounds for each new password field, so the password column keeps one width.
        Dimension d = new Dimension(70, 20);
        // Keyed by client code. A null map or a missing entry leaves that client's allocation
        // field and Unselected box unchanged.
        HashMap mmModeMap = this.controlManager.getMmModeMap();
        FXPAMM pammRecord = null;
        BigDecimal necessaryMargin = null;

        // Reset stale flags
        for (int k = 0; k < this.clientCodes.size(); k++)
        {
            // Marks every known record stale. The first result row for a code then clears its
            // agentCodes, so agents no longer returned drop out, while several rows for one code
            // accumulate. For example, rows (C, A) and (C, B) leave client C with agentCodes [A,
            // B].
            clientInfo = (ClientInfo) this.clientInfoMap.get(this.clientCodes.get(k).toString());
            clientInfo.stale = true;
        }

        // Each result row is one client and agent pair. An exception in a row is logged and the
        // loop goes on, so that record may be only partly updated.
        while (clientListResultSet.next())
            try
            {
                clientInfo = null;
                clientCode = clientListResultSet.get("sClientCode").toString();
                // A null agent code becomes an empty string, so the equals calls further down do
                // not fail on it.
                agentCode = clientListResultSet.get("sAgentCode") != null ? clientListResultSet.get("sAgentCode").toString() : "";
                statusLabel = new JLabel(clientCode);
                statusComp = null;

                // A known code only refreshes its agent list. A new code is appended to
                // clientCodes so that buildPanel gives it a row.
                if (this.clientInfoMap.containsKey(clientCode))
                {
                    clientInfo = (ClientInfo) this.clientInfoMap.get(clientCode);

                    if (clientInfo.stale)
                    {
                        clientInfo.agentCodes.clear();
                        clientInfo.stale = false;
                    }

                    if (!clientInfo.agentCodes.contains(agentCode))
                    {
                        clientInfo.agentCodes.add(agentCode);
                    }

                }
                else
                {
                    this.clientCodes.addSet(clientCode);
                    // A new record starts stale, so the block below clears its empty agent list
                    // and marks it current before the first agent is added.
                    clientInfo = new ClientInfo(clientCode);

                    if (clientInfo.stale)
                    {
                        clientInfo.agentCodes.clear();
                        clientInfo.stale = false;
                    }

                    this.clientInfoMap.put(clientCode, clientInfo);

                    if (!clientInfo.agentCodes.contains(agentCode))
                    {
                        clientInfo.agentCodes.add(agentCode);
                    }

                }

                // A new password field is made on every refresh, so typed text is dropped on
                // rebuild. Submit reads the passwords before it calls refresh.
                pwdField = new JPasswordField(20);

                pwdField.setEchoChar('*');
                pwdField.setSize(d);
                pwdField.setPreferredSize(d);
                pwdField.setMaximumSize(d);
                pwdField.setMinimumSize(d);
                clientInfo.setPasswordField(pwdField);

                // Defaults to 0 when the column is null, which never equals the CS group type
                // unless that constant is 0.
                int agentGroupType = 0;

                if (clientListResultSet.get("nAgentGroupType") != null)
                {
                    agentGroupType = Integer.parseInt(clientListResultSet.get("nAgentGroupType").toString());
                }

                clientInfo.setAgentGroupType(agentGroupType);

                // Scaled to calcDecimal with rounding mode 4 (half up). For example, with
                // calcDecimal 2, 12.345 becomes 12.35. The label text is formatted from this
                // value, and buildPanel later parses that text back for the total.
                clientInfo.setEffectiveMargin(new BigDecimal(clientListResultSet.get("numEffMargin").toString()).setScale(calcDecimal, 4));

                clientInfo.setEffMarginLabelText(Helper.format(currency, clientInfo.getEffectiveMargin()));
                clientInfo.setFloatingPLLabelText(Helper.format(currency, new BigDecimal(clientListResultSet.get("numFloatingPL").toString()).setScale(calcDecimal, 4)));
                clientInfo.setBalanceLabelText(Helper.format(currency, new BigDecimal(clientListResultSet.get("numBalance").toString()).setScale(calcDecimal, 4)));

                // Lots labels are filled only under this flag. buildPanel parses them only under
                // the same flag, so the empty default texts are never parsed.
                if (this.controlManager.getFunctionCtrl().getBoolean("isShowLotsAndTotalsForMultiClientLogin", false))
                {
                    clientInfo.setOpenLotsLabelText(clientListResultSet.get("numOutstandingLots").toString());
                    clientInfo.setClosedLotsLabelText(clientListResultSet.get("numSettledLots").toString());
                }

                // Overwritten on every row for the client, so it ends up holding the agent of the
                // last row returned for that code.
                clientInfo.setAgentCode(agentCode);
                clientInfo.setLoginStatus(Integer.parseInt(clientListResultSet.get("nLoginStatus").toString()));
                // Cleared so that a Logout or Override box from an earlier grid is not read.
                // buildPanel sets a new one for status 1 and 2 rows.
                clientInfo.setActionCheckBox(null);

                necessaryMargin = null;

                try
                {
                    // If this column is missing or not numeric, the failure is logged and the
                    // necessary margin label keeps its previous text.
                    necessaryMargin = new BigDecimal(clientListResultSet.get("numNecessaryMargin").toString());
                    clientInfo.setNecessaryMarginLabelText(Helper.format(currency, necessaryMargin.setScale(calcDecimal, 4)));
                }
                catch (Exception dne)
                {
                    this.logger.log(Level.WARNING, "Err in refresh - get numNecessaryMargin", dne);
                }

                // If numNecessaryMargin could not be read, necessaryMargin is still null here, and
                // the variation margin label keeps its previous text.
                if (necessaryMargin != null)
                {
                    // For example, an effective margin of 500 and a necessary margin of 120 give a
                    // variation margin of 380.
                    clientInfo.setVariationMarginLabelText(Helper.format(currency, clientInfo.getEffectiveMargin().subtract(necessaryMargin).setScale(calcDecimal, 4)));
                }

                if (mmModeMap != null)
                {
                    pammRecord = (FXPAMM) mmModeMap.get(clientCode);

                    if (pammRecord != null)
                    {
                        // setAllocationText and setCheckBoxSelected both clear modified, so values
                        // loaded from the server do not count as edits. Unselected is checked when
                        // getBStatus is false, and when getBClientActive is false the checkbox
                        // listener reverts user clicks.
                        clientInfo.setAllocationText(pammRecord.getNCoeff());
                        clientInfo.setCheckBoxSelected(!pammRecord.getBStatus());
                        clientInfo.setCheckBoxEventsEnabled(pammRecord.getBClientActive());
                    }

                }

                // pendingAction is set by submit: 2 before a logout call and 1 before a login
                // call. In those cases the label describes the result of that call rather than the
                // server's login status.
                if (clientInfo.getPendingAction() == 2)
                {
                    statusLabel = new JLabel(StatusMessageConst.getLogoutClientByAgentDesc(this.resourceStrings, clientInfo.getLastLoginResult()));
                    clientInfo.setStatusComponent(statusLabel);

                }
                else if (clientInfo.getPendingAction() == 1)
                {
                    statusLabel = new JLabel(StatusMessageConst.getLoginClientByAgentDesc(this.resourceStrings, clientInfo.getLastLoginResult()));
                    clientInfo.setStatusComponent(statusLabel);

                }
                else
                {
                    statusLabel = new JLabel(StatusMessageConst.getLoginClientByAgentDesc(this.resourceStrings, clientInfo.getLoginStatus()));
                    clientInfo.setStatusComponent(statusLabel);

                }

                // Reset so the call result is shown on this refresh only, and later refreshes show
                // the server status again.
                clientInfo.setPendingAction(0);

                // A status 1 client held by another agent in the CS group gets the Err_CS_Logged
                // text in place of the status description.
                if (clientInfo.getLoginStatus() == 1 && !agentCode.equals(this.controlManager.getUserCode()) && clientInfo.getAgentGroupType() == FXLogin.CS_AGENT_GROUP_TYPE)
                {
                    statusLabel.setText(this.resourceStrings.t("Err_CS_Logged"));
                }

                // With concurrent agents disallowed, a status 1 client held by another agent
                // outside the CS group is labelled as logged in by an agent.
                if (clientInfo.getLoginStatus() == 1 && !agentCode.equals(this.controlManager.getUserCode()) && !this.allowConcurrentAgent && clientInfo.getAgentGroupType() != FXLogin.CS_AGENT_GROUP_TYPE)
                {
                    statusLabel.setText(this.resourceStrings.t("Login By Agent"));
                }

                // Negative margins count as zero. For example, the user's clients with margins
                // 300, -50 and 200 give a totalEffMargin of 500.
                if (clientInfo.getAgentCode().equals(this.controlManager.getUserCode()))
                {
                    this.totalEffMargin = this.totalEffMargin.add(clientInfo.getEffectiveMargin().compareTo(BigDecimal.ZERO) == -1 ? BigDecimal.ZERO : clientInfo.getEffectiveMargin());
                }

            }
            catch (Exception e)
            {
                this.logger.log(Level.WARNING, "Err in refresh", e);
            }

        // Needs the function flag, an agent session that is not CS, and a mode above 0. It is
        // computed after the loop but before buildPanel, which reads it.
        this.showPammSettings = (this.controlManager.getFunctionCtrl().getBoolean("isShowPAMMSetting", false)) && (this.controlManager.isAgent()) && (!this.controlManager.isCS()) && (this.controlManager.getMmMode() > 0);

        buildPanel(recalculate);
    }

    /**
     * Builds a new accounts grid from clientInfoMap in clientCodes order and swaps it into the
     * center. The labels, fields and checkboxes come from the ClientInfo records and are reused
     * across builds; only the containers and the action checkboxes are new. Columns depend on
     * login status, whether the user is among the client's agent codes, the concurrent-agent flag,
     * the lots flag and showPammSettings.
     */
    private void buildPanel(boolean recalculate)
    {
        // The old scroll pane is removed first, so the BorderLayout center holds only the new one
        // added at the end.
        remove(this.scrollPane);

        this.scrollPane = new JScrollPane();
        this.accountsPanel = new JPanel();

        if (this.showPammSettings)
        {
            this.generateButton.setVisible(true);
        }
        else
        {
            this.generateButton.setVisible(false);
        }

        ClientInfo clientInfo = null;
        // A new map, so Override checkboxes from the previous grid no longer unlock anything.
        this.overridePasswordFields = new HashMap();

        GridBagLayout gl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        this.accountsPanel.setLayout(gl);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // fill 2 is HORIZONTAL and anchor 10 is CENTER. Every cell gets a 10-pixel top and left
        // inset.
        gbc.fill = 2;
        gbc.anchor = 10;
        gbc.weightx = 1.0D;
        gbc.weighty = 0.0D;
        gbc.insets = new Insets(10, 10, 0, 0);
        gbc.ipadx = 0;
        gbc.ipady = 0;

        // Counts grid rows, including headers, client rows, the second line of status 2 rows and
        // the totals row, for the preferred height set at the end.
        int rowCount = 0;

        // Puts the lots headings in columns 2 and 3, which is where each client row puts its lots
        // labels, right after the status column.
        if (this.controlManager.getFunctionCtrl().getBoolean("isShowLotsAndTotalsForMultiClientLogin", false))
        {
            this.accountsPanel.add(new JLabel(""), gbc);
            gbc.gridx += 1;
            this.accountsPanel.add(new JLabel(""), gbc);
            gbc.gridx += 1;
            this.accountsPanel.add(new JLabel(this.resourceStrings.t("Open Lots")), gbc);
            gbc.gridx += 1;
            this.accountsPanel.add(new JLabel(this.resourceStrings.t("Closed Lots")), gbc);
            gbc.gridx += 1;
            this.accountsPanel.add(new JLabel(""), gbc);
            gbc.gridx += 1;
            this.accountsPanel.add(new JLabel(""), gbc);
            gbc.gridx += 1;
            rowCount++;
            gbc.gridx = 0;
            gbc.gridy += 1;
        }

        if (this.showPammSettings)
        {
            // deriveFont(1) is Font.BOLD. These headings are only built in allocation mode.
            JLabel label1 = new JLabel(this.resourceStrings.t("Account No."));
            label1.setFont(label1.getFont().deriveFont(1));
            this.accountsPanel.add(label1, gbc);
            gbc.gridx += 1;

            JLabel label2 = new JLabel(this.resourceStrings.t("Status"));
            label2.setFont(label2.getFont().deriveFont(1));
            this.accountsPanel.add(label2, gbc);
            gbc.gridx += 1;

            JLabel label3 = new JLabel(this.resourceStrings.t("Password"));
            label3.setFont(label3.getFont().deriveFont(1));
            this.accountsPanel.add(label3, gbc);
            gbc.gridx += 1;

            JLabel label4 = new JLabel(this.resourceStrings.t("Balance"));
            label4.setFont(label4.getFont().deriveFont(1));
            this.accountsPanel.add(label4, gbc);
            gbc.gridx += 1;

            JLabel label5 = new JLabel(this.resourceStrings.t("Floating P/L"));
            label5.setFont(label5.getFont().deriveFont(1));
            this.accountsPanel.add(label5, gbc);
            gbc.gridx += 1;

            JLabel label6 = new JLabel(this.resourceStrings.t("Effective Margin"));
            label6.setFont(label6.getFont().deriveFont(1));
            this.accountsPanel.add(label6, gbc);
            gbc.gridx += 1;

            JLabel label7 = new JLabel(this.resourceStrings.t("Necessary Margin"));
            label7.setFont(label7.getFont().deriveFont(1));
            this.accountsPanel.add(label7, gbc);
            gbc.gridx += 1;

            JLabel label8 = new JLabel(this.resourceStrings.t("Variation Margin"));
            label8.setFont(label8.getFont().deriveFont(1));
            this.accountsPanel.add(label8, gbc);
            gbc.gridx += 1;

            JLabel label9 = new JLabel(this.resourceStrings.t("Allocation"));
            label9.setFont(label9.getFont().deriveFont(1));
            this.accountsPanel.add(label9, gbc);
            gbc.gridx += 1;

            JLabel label10 = new JLabel(this.resourceStrings.t("Unselected"));
            label10.setFont(label10.getFont().deriveFont(1));
            this.accountsPanel.add(label10, gbc);
            gbc.gridx = 0;
            gbc.gridy += 1;
            rowCount++;
        }

        // Running totals for the footer row. The lots totals are only added up under the lots
        // flag.
        BigDecimal totalShowAmount = new BigDecimal(0);
        BigDecimal totalOpenLots = new BigDecimal(0);
        BigDecimal totalClosedLots = new BigDecimal(0);

        for (int k = 0; k < this.clientCodes.size(); k++)
            try
            {
                clientInfo = (ClientInfo) this.clientInfoMap.get(this.clientCodes.get(k).toString());

                if (clientInfo == null) continue;
                // The total is recovered from the label text with commas and the currency symbol
                // removed. For example, a symbol followed by 1,234.50 becomes 1234.50. If the text
                // does not parse, the catch below logs it and that client gets no row.
                totalShowAmount = totalShowAmount.add(new BigDecimal(clientInfo.getEffMarginLabel().getText().replace(",", "").replace(this.controlManager.getBranchCurrency().getSymbol(), ""))).setScale(this.controlManager.getBranchCurrency().getCalcDecimal(), 4);

                if (this.controlManager.getFunctionCtrl().getBoolean("isShowLotsAndTotalsForMultiClientLogin", false))
                {
                    totalOpenLots = totalOpenLots.add(new BigDecimal(clientInfo.getOpenLotsLabel().getText()));
                    totalClosedLots = totalClosedLots.add(new BigDecimal(clientInfo.getClosedLotsLabel().getText()));
                }

                // Login status picks the row layout. A status other than 0, 1 or 2 adds no cells,
                // but the row counter and gridy still advance at the end.
                switch (clientInfo.getLoginStatus())
                {
                // Status 0: a password field for logging in. In allocation mode the allocation
                // field is read-only, and the client is dropped from the control manager's
                // activated clients.
                case 0:
                    this.accountsPanel.add(new JLabel(clientInfo.getClientCode()), gbc);

                    gbc.gridx += 1;
                    this.accountsPanel.add((Component) clientInfo.getStatusComponent(), gbc);

                    gbc.gridx += 1;

                    if (this.controlManager.getFunctionCtrl().getBoolean("isShowLotsAndTotalsForMultiClientLogin", false))
                    {
                        this.accountsPanel.add(clientInfo.getOpenLotsLabel(), gbc);
                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getClosedLotsLabel(), gbc);
                        gbc.gridx += 1;
                    }

                    this.accountsPanel.add(clientInfo.getPasswordField(), gbc);

                    if (this.showPammSettings)
                    {
                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getBalanceLabel(), gbc);
                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getFloatingPLLabel(), gbc);
                    }

                    gbc.gridx += 1;
                    this.accountsPanel.add(clientInfo.getEffMarginLabel(), gbc);

                    if (this.showPammSettings)
                    {
                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getNecessaryMarginLabel(), gbc);
                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getVariationMarginLabel(), gbc);
                        gbc.gridx += 1;
                        // Made read-only here, but it is the same field instance that status 1
                        // rows make editable, so the flag is set on every build.
                        clientInfo.getAllocationField().setEditable(false);
                        this.accountsPanel.add(clientInfo.getAllocationField(), gbc);
                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getUnselectedCheckBox(), gbc);

                    }

                    this.controlManager.removeActivatedClient(clientInfo.getClientCode());

                    break;
                // Status 1 has four layouts. The user is among the agent codes; or another agent
                // in the CS group holds it; or another agent holds it with concurrent agents
                // allowed; or another agent holds it with concurrent agents disallowed. Together
                // these four tests cover every status 1 client.
                case 1:
                    // The user holds this client: a Logout checkbox takes the password column, the
                    // allocation field is editable, and the client is added to the activated
                    // clients.
                    if (clientInfo.agentCodes.contains(this.controlManager.getUserCode()))
                    {
                        this.accountsPanel.add(new JLabel(clientInfo.getClientCode()), gbc);

                        gbc.gridx += 1;
                        this.accountsPanel.add((Component) clientInfo.getStatusComponent(), gbc);

                        gbc.gridx += 1;

                        if (this.controlManager.getFunctionCtrl().getBoolean("isShowLotsAndTotalsForMultiClientLogin", false))
                        {
                            this.accountsPanel.add(clientInfo.getOpenLotsLabel(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getClosedLotsLabel(), gbc);
                            gbc.gridx += 1;
                        }

                        // Stored as the record's action checkbox. Submit reads its selected state
                        // before refreshing, to decide whether to log this client out.
                        JCheckBox logoutCheckBox = new JCheckBox(this.resourceStrings.t("Logout"));

                        logoutCheckBox.setPreferredSize(new Dimension(100, 15));
                        clientInfo.setActionCheckBox(logoutCheckBox);
                        this.accountsPanel.add(logoutCheckBox, gbc);

                        if (this.showPammSettings)
                        {
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getBalanceLabel(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getFloatingPLLabel(), gbc);
                        }

                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getEffMarginLabel(), gbc);

                        if (this.showPammSettings)
                        {
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getNecessaryMarginLabel(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getVariationMarginLabel(), gbc);

                            if (recalculate)
                            {
                                // The allocation is the client's share of totalEffMargin as a
                                // whole percent. The share is divided to two decimals with
                                // rounding mode 4 (half up) and then multiplied by 100. For
                                // example, 300 out of 500 gives 0.60, so the allocation is 60. If
                                // totalEffMargin is zero, the share is taken as 0.
                                int updateAMountValue = this.totalEffMargin.signum() == 0 ? 0 : clientInfo.getEffectiveMargin().divide(this.totalEffMargin, 2, 4).multiply(new BigDecimal(100)).intValue();

                                // A positive margin never gets 0. For example, 2 out of 500 gives
                                // 0.004, which rounds to 0.00 and becomes 0, and is then raised to
                                // 1.
                                updateAMountValue = updateAMountValue == 0 && clientInfo.getEffectiveMargin().compareTo(BigDecimal.ZERO) == 1 ? 1 : updateAMountValue;

                                // A negative margin gets 0. setModified comes after
                                // setAllocationText because that setter clears modified, and the
                                // recomputed value must be sent as an update on the next save.
                                clientInfo.setAllocationText(clientInfo.getEffectiveMargin().compareTo(BigDecimal.ZERO) == -1 ? 0 : updateAMountValue);
                                clientInfo.setModified(true);
                            }

                            gbc.gridx += 1;
                            clientInfo.getAllocationField().setEditable(true);
                            this.accountsPanel.add(clientInfo.getAllocationField(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getUnselectedCheckBox(), gbc);
                            gbc.gridx += 1;
                        }

                        this.controlManager.addActivatedClient(clientInfo.getClientCode());

                    }

                    else if ((!clientInfo.agentCodes.contains(this.controlManager.getUserCode())) && (clientInfo.getAgentGroupType() == FXLogin.CS_AGENT_GROUP_TYPE))
                    {
                        this.accountsPanel.add(new JLabel(clientInfo.getClientCode()), gbc);

                        gbc.gridx += 1;
                        this.accountsPanel.add(new JLabel(this.resourceStrings.t("Inactive")), gbc);

                        gbc.gridx += 1;

                        if (this.controlManager.getFunctionCtrl().getBoolean("isShowLotsAndTotalsForMultiClientLogin", false))
                        {
                            this.accountsPanel.add(clientInfo.getOpenLotsLabel(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getClosedLotsLabel(), gbc);
                            gbc.gridx += 1;
                        }

                        this.accountsPanel.add((Component) clientInfo.getStatusComponent(), gbc);

                        if (this.showPammSettings)
                        {
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getBalanceLabel(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getFloatingPLLabel(), gbc);
                        }

                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getEffMarginLabel(), gbc);

                        if (this.showPammSettings)
                        {
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getNecessaryMarginLabel(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getVariationMarginLabel(), gbc);

                            gbc.gridx += 1;
                            clientInfo.getAllocationField().setEditable(true);
                            this.accountsPanel.add(clientInfo.getAllocationField(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getUnselectedCheckBox(), gbc);
                            gbc.gridx += 1;
                        }

                    }

                    else if ((!clientInfo.agentCodes.contains(this.controlManager.getUserCode())) && (this.allowConcurrentAgent))
                    {
                        this.accountsPanel.add(new JLabel(clientInfo.getClientCode()), gbc);

                        gbc.gridx += 1;
                        this.accountsPanel.add((Component) clientInfo.getStatusComponent(), gbc);

                        gbc.gridx += 1;

                        if (this.controlManager.getFunctionCtrl().getBoolean("isShowLotsAndTotalsForMultiClientLogin", false))
                        {
                            this.accountsPanel.add(clientInfo.getOpenLotsLabel(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getClosedLotsLabel(), gbc);
                            gbc.gridx += 1;
                        }

                        this.accountsPanel.add(clientInfo.getPasswordField(), gbc);

                        if (this.showPammSettings)
                        {
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getBalanceLabel(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getFloatingPLLabel(), gbc);
                        }

                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getEffMarginLabel(), gbc);

                        if (this.showPammSettings)
                        {
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getNecessaryMarginLabel(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getVariationMarginLabel(), gbc);

                            if (recalculate)
                            {
                                // Same allocation recomputation as in the user's own branch: a
                                // share of totalEffMargin as a whole percent, at least 1 for a
                                // positive margin, and 0 for a negative one.
                                int updateAMountValue_1 = this.totalEffMargin.signum() == 0 ? 0 : clientInfo.getEffectiveMargin().divide(this.totalEffMargin, 2, 4).multiply(new BigDecimal(100)).intValue();

                                updateAMountValue_1 = updateAMountValue_1 == 0 && clientInfo.getEffectiveMargin().compareTo(BigDecimal.ZERO) == 1 ? 1 : updateAMountValue_1;

                                clientInfo.setAllocationText(clientInfo.getEffectiveMargin().compareTo(BigDecimal.ZERO) == -1 ? 0 : updateAMountValue_1);
                                clientInfo.setModified(true);
                            }

                            gbc.gridx += 1;
                            clientInfo.getAllocationField().setEditable(true);

                            this.accountsPanel.add(clientInfo.getAllocationField(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getUnselectedCheckBox(), gbc);
                            gbc.gridx += 1;
                        }

                    }

                    else if ((!clientInfo.agentCodes.contains(this.controlManager.getUserCode())) && (!this.allowConcurrentAgent))
                    {
                        this.accountsPanel.add(new JLabel(clientInfo.getClientCode()), gbc);

                        gbc.gridx += 1;
                        this.accountsPanel.add(new JLabel(this.resourceStrings.t("Inactive")), gbc);

                        gbc.gridx += 1;

                        if (this.controlManager.getFunctionCtrl().getBoolean("isShowLotsAndTotalsForMultiClientLogin", false))
                        {
                            this.accountsPanel.add(clientInfo.getOpenLotsLabel(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getClosedLotsLabel(), gbc);
                            gbc.gridx += 1;
                        }

                        this.accountsPanel.add((Component) clientInfo.getStatusComponent(), gbc);

                        if (this.showPammSettings)
                        {
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getBalanceLabel(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getFloatingPLLabel(), gbc);
                        }

                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getEffMarginLabel(), gbc);

                        if (this.showPammSettings)
                        {
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getNecessaryMarginLabel(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getVariationMarginLabel(), gbc);

                            if (recalculate)
                            {
                                // Same allocation recomputation as the branches above, applied to
                                // a client the user cannot log in.
                                int updateAMountValue_2 = this.totalEffMargin.signum() == 0 ? 0 : clientInfo.getEffectiveMargin().divide(this.totalEffMargin, 2, 4).multiply(new BigDecimal(100)).intValue();

                                updateAMountValue_2 = updateAMountValue_2 == 0 && clientInfo.getEffectiveMargin().compareTo(BigDecimal.ZERO) == 1 ? 1 : updateAMountValue_2;

                                clientInfo.setAllocationText(clientInfo.getEffectiveMargin().compareTo(BigDecimal.ZERO) == -1 ? 0 : updateAMountValue_2);
                                clientInfo.setModified(true);
                            }

                            gbc.gridx += 1;
                            clientInfo.getAllocationField().setEditable(true);
                            this.accountsPanel.add(clientInfo.getAllocationField(), gbc);
                            gbc.gridx += 1;
                            this.accountsPanel.add(clientInfo.getUnselectedCheckBox(), gbc);
                            gbc.gridx += 1;
                        }

                    }

                    break;
                // Status 2: an Override checkbox on the first line, and the password field on a
                // second line, disabled until the box is checked.
                case 2:
                    this.accountsPanel.add(new JLabel(clientInfo.getClientCode()), gbc);

                    gbc.gridx += 1;
                    this.accountsPanel.add((Component) clientInfo.getStatusComponent(), gbc);

                    gbc.gridx += 1;

                    if (this.controlManager.getFunctionCtrl().getBoolean("isShowLotsAndTotalsForMultiClientLogin", false))
                    {
                        this.accountsPanel.add(clientInfo.getOpenLotsLabel(), gbc);
                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getClosedLotsLabel(), gbc);
                        gbc.gridx += 1;
                    }

                    JCheckBox overrideCheckBox = new JCheckBox(this.resourceStrings.t("Override"));

                    overrideCheckBox.setPreferredSize(new Dimension(100, 15));
                    clientInfo.setActionCheckBox(overrideCheckBox);
                    this.accountsPanel.add(overrideCheckBox, gbc);
                    // Registered so ckbOverride_actionPerformed can find the password field that
                    // belongs to the clicked checkbox.
                    this.overridePasswordFields.put(overrideCheckBox, clientInfo.getPasswordField());
                    overrideCheckBox.addActionListener(new ActionListener()
                    {
                        public final void actionPerformed(ActionEvent ae)
                        {
                            PanelLoginClient.this.ckbOverride_actionPerformed(ae);
                        }

                    });
                    if (this.showPammSettings)
                    {
                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getBalanceLabel(), gbc);
                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getFloatingPLLabel(), gbc);
                    }

                    gbc.gridx += 1;
                    this.accountsPanel.add(clientInfo.getEffMarginLabel(), gbc);

                    if (this.showPammSettings)
                    {
                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getNecessaryMarginLabel(), gbc);
                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getVariationMarginLabel(), gbc);
                        gbc.gridx += 1;
                        clientInfo.getAllocationField().setEditable(false);
                        this.accountsPanel.add(clientInfo.getAllocationField(), gbc);
                        gbc.gridx += 1;
                        this.accountsPanel.add(clientInfo.getUnselectedCheckBox(), gbc);

                    }

                    // The second line starts at column 0 with blanks in columns 0 and 1.
                    gbc.gridx = 0;
                    gbc.gridy += 1;
                    this.accountsPanel.add(new JLabel(""), gbc);
                    gbc.gridx += 1;
                    this.accountsPanel.add(new JLabel(""), gbc);

                    JPasswordField pwdField = clientInfo.getPasswordField();
                    pwdField.setEnabled(false);
                    // Places the password field under the Override checkbox. With lots shown it
                    // moves from column 1 by 3 to column 4, after status and the two lots columns;
                    // without lots it moves by 1 to column 2.
                    gbc.gridx += this.controlManager.getFunctionCtrl().getBoolean("isShowLotsAndTotalsForMultiClientLogin", false) ? 3 : 1;
                    this.accountsPanel.add(pwdField, gbc);
                    gbc.gridx += 1;
                    this.accountsPanel.add(new JLabel(""), gbc);
                    // Counts the extra line. The common increment below counts the first line.
                    rowCount++;
                }

                // Every status case ends here, so each client advances at least one grid row.
                rowCount++;
                gbc.gridx = 0;
                gbc.gridy += 1;

            }
            catch (Exception e)
            {
                this.logger.log(Level.WARNING, "Err in buildPanel", e);
            }

        // Footer cells: TOTAL in column 1, the lots sums in columns 2 and 3, and the summed
        // effective margin in column 5, which is the effective margin column when allocation
        // columns are off.
        if (this.controlManager.getFunctionCtrl().getBoolean("isShowLotsAndTotalsForMultiClientLogin", false))
        {
            this.accountsPanel.add(new JLabel(""), gbc);
            gbc.gridx += 1;
            this.accountsPanel.add(new JLabel(this.resourceStrings.t("TOTAL")), gbc);
            gbc.gridx += 1;
            this.accountsPanel.add(new JLabel(totalOpenLots.toString()), gbc);
            gbc.gridx += 1;
            this.accountsPanel.add(new JLabel(totalClosedLots.toString()), gbc);
            gbc.gridx += 1;
            this.accountsPanel.add(new JLabel(""), gbc);
            gbc.gridx += 1;
            this.accountsPanel.add(new JLabel(Helper.format(totalShowAmount)), gbc);
            rowCount++;
            gbc.gridx = 0;
            gbc.gridy += 1;
        }

        try
        {
            // A failure here is only logged; the new grid is still installed below.
            this.controlManager.refreshOrderList();
        }
        catch (Exception e)
        {
            this.logger.log(Level.WARNING, "Err in buildPanel - refreshOrderList", e);
        }

        this.scrollPane.getViewport().add(this.accountsPanel);

        // The preferred size is set next. For example, in allocation mode with 4 rows and no V9
        // applet, width is 960 and height is 20 + 4 × 16 + 4 + 120 = 208. Without allocation and
        // with 10 rows, width is 600 and height is 6 × 10 + 4 + 120 = 184.
        add(this.scrollPane, "Center");

        // size depends on the PAMM columns, the visible row count (at most 6) and the applet type
        setPreferredSize(new Dimension(this.showPammSettings ? 960 : this.controlManager.getApplet().isV9() || this.controlManager.getApplet().isTheV9WhiteLabel() ? 750 : 600, (this.showPammSettings ? 20 : 0) + (
                rowCount > 6 ? 6 : rowCount) * (2 + (this.showPammSettings ? 14 : 8)) + 2 + 2 + (
                this.controlManager.getApplet().isV9() || this.controlManager.getApplet().isTheV9WhiteLabel() ? 150 : 120)));

        // validateTree must be called holding the component tree lock. It lays out the new scroll
        // pane right away instead of waiting for a later validation.
        synchronized (getTreeLock())
        {
            validateTree();
        }
    }

    /**
     * 
     * @param e
     *            submit button
     */
    public void btnSubmit_actionPerformed(ActionEvent e)
    {
        // Works in two passes. The first reads passwords, action checkboxes and allocation records
        // before refresh(false) replaces the password fields and checkboxes. The second acts on
        // each client through those arrays by clientCodes index, which stays aligned because
        // refresh only appends codes.
        AccountWorker aw = new AccountWorker(this.controlManager);
        int clientCodeNumber = 0;
        // All allocation records go to the control manager, along with the subset whose rows were
        // edited or recomputed.
        ArrayList allClientPAMM = new ArrayList();
        ArrayList updatedClientPAMM = new ArrayList();
        String[] pwds = new String[this.clientCodes.size()];
        Object[] overrideCBs = new Object[this.clientCodes.size()];

        // Elements of pwds stay null for indices that have no record.
        for (int k = 0; k < this.clientCodes.size(); k++) try
        {
            ClientInfo clientInfo = (ClientInfo) this.clientInfoMap.get(this.clientCodes.get(k).toString());
            if (clientInfo != null)
            {
                if (this.showPammSettings)
                {
                    // Throws NumberFormatException if the allocation field is not an integer (an
                    // empty field, for example). Its catch below stops the submit with a message.
                    FXPAMM pamm = new FXPAMM(clientInfo.getClientCode(), Integer.parseInt(clientInfo.getAllocationField().getText()), !clientInfo.getUnselectedCheckBox().isSelected());
                    allClientPAMM.add(pamm);

                    // Modified is cleared as each record is taken. The NumberFormatException
                    // handler sets it again for records taken before the failure.
                    if (clientInfo.isModified())
                    {
                        updatedClientPAMM.add(pamm);
                        clientInfo.setModified(false);
                    }
                }

                // The password is copied into a String here because the field itself is replaced
                // by the refresh before the logins.
                if ((clientInfo.getPasswordField() != null) && (clientInfo.getPasswordField().getPassword() != null))
                {
                    pwds[k] = new String(clientInfo.getPasswordField().getPassword());
                }

                // Only a JCheckBox counts; status 0 rows have no action box, so their element
                // stays null.
                Object overrideCB = clientInfo.getActionCheckBox();
                if ((overrideCB != null) && ((overrideCB instanceof JCheckBox)))
                    overrideCBs[k] = ((JCheckBox) overrideCB);
                else
                    overrideCBs[k] = null;
            }
        }
        catch (NumberFormatException nfe)
        {
            // Nothing is saved and no client is logged in or out. The rows already read are
            // marked modified again, so the next save still sends them.
            for (int i = 0; i < updatedClientPAMM.size(); i++)
                ((ClientInfo) this.clientInfoMap.get(((FXPAMM) updatedClientPAMM.get(i)).getSClientCode())).setModified(true);

            // The message names the client at index k, whose allocation field failed to parse.
            MessagePopup mp = new MessagePopup(this, this.resourceStrings.t("Error"), this.resourceStrings.t("Invalid number: ") + this.resourceStrings.t("Allocation") + " (" + this.clientCodes.get(k) + ")", 0, this.resourceStrings);

            mp.show();

            return;
        }
        catch (Throwable e2)
        {
            this.logger.log(Level.WARNING, "Err in btnSubmit_actionPerformed - prepare information for PAMM ", e2);
        }

        // Stays 1 when allocation mode is off. setAEPAMMList's result drives the messages below:
        // -1 with no login or logout attempted gives the no-action error, 1 the singular success
        // text and more than 1 the plural.
        int result = 1;

        if (this.showPammSettings)
        {
            result = this.controlManager.setAEPAMMList(this, allClientPAMM, updatedClientPAMM);
        }

        // Reloads the login statuses and agent codes that the decisions below use. It also
        // rebuilds the grid, but the call results are only shown by the final refresh.
        refresh(false);

        for (int k = 0; k < this.clientCodes.size(); k++) try
        {
            ClientInfo clientInfo = (ClientInfo) this.clientInfoMap.get(this.clientCodes.get(k).toString());

            if (clientInfo != null)
            {
                // Logout needs a status other than 2, the user among the agent codes and a checked
                // action box captured before the refresh. Any other client is a login candidate
                // when its captured password is not empty.
                if ((clientInfo.getLoginStatus() != 2) && (clientInfo.agentCodes.contains(this.controlManager.getUserCode())))
                {
                    if ((clientInfo.agentCodes.contains(this.controlManager.getUserCode())) && (overrideCBs[k] != null) && (((JCheckBox) overrideCBs[k]).isSelected()))
                    {
                        try
                        {
                            // Set before the call, so the next refresh describes lastLoginResult
                            // as a logout result. If the call throws, the previous result is
                            // shown.
                            clientInfo.setPendingAction(2);
                            clientCodeNumber++;
                            int loginStatus = aw.logoutClientByAgent(this.controlManager.getSessionID(), clientInfo.getClientCode(), this.controlManager.getBranchCode());
                            clientInfo.setLastLoginResult(loginStatus);

                            // A result of 1 is treated as success: the client leaves the activated
                            // set and the user leaves its agent codes.
                            if (loginStatus == 1)
                            {
                                this.controlManager.removeActivatedClient(clientInfo.getClientCode());
                                clientInfo.agentCodes.remove(this.controlManager.getUserCode());
                            }

                        }
                        catch (FXConnectionException fxe)
                        {
                            // A lost connection stops the whole submit, so the remaining clients
                            // are not processed and the final refresh does not run.
                            Helper.popupLostAppServerMessage(this, this.resourceStrings);
                            this.logger.log(Level.WARNING, "FXConnectionException in btnSubmit_actionPerformed - logout client by agent ", fxe);

                            return;
                        }
                        catch (Exception e1)
                        {
                            this.logger.log(Level.WARNING, "Exception in btnSubmit_actionPerformed - logout client by agent ", e1);
                        }

                    }

                }
                else if (pwds[k].length() > 0) try
                {
                    // Counted as an attempt even when the next check skips the server call, so a
                    // skipped client still avoids the no-action message.
                    clientInfo.setPendingAction(1);
                    clientCodeNumber++;

                    // Logged in elsewhere with concurrent agents disallowed: no call is made. The
                    // pending action still makes the next refresh show the description of the last
                    // result.
                    if ((clientInfo.getLoginStatus() == 1) && (!this.allowConcurrentAgent))
                    {
                        continue;
                    }

                    int loginStatus = aw.loginClientByAgent(this.controlManager.getSessionID(), clientInfo.getClientCode(), this.controlManager.getBranchCode(), pwds[k]);

                    clientInfo.setLastLoginResult(loginStatus);

                    // A result of 1 is treated as success and adds the client to the activated
                    // set.
                    if (loginStatus == 1)
                    {
                        this.controlManager.addActivatedClient(clientInfo.getClientCode());
                    }

                }
                catch (FXConnectionException fxe)
                {
                    // Unlike the logout path, a lost connection during login also closes the
                    // dialog before the popup.
                    Helper.disposeParentDialog(this);
                    Helper.popupLostAppServerMessage(this, this.resourceStrings);

                    this.logger.log(Level.WARNING, "FXConnectionException in btnSubmit_actionPerformed - login client by agent ", fxe);

                    return;
                }
                catch (Exception e1)
                {
                    this.logger.log(Level.WARNING, "Exception in btnSubmit_actionPerformed - login client by agent ", e1);
                }

            }

        }
        catch (Exception e2)
        {
            this.logger.log(Level.WARNING, "Err in btnSubmit_actionPerformed ", e2);
        }

        // The error is shown only when no client was acted on and the allocation call reported -1.
        // An allocation success still returns through the messages below.
        if ((clientCodeNumber <= 0) && (result == -1))
        {
            MessagePopup mp = new MessagePopup(this, this.resourceStrings.t("Error"), this.resourceStrings.t("Msg_No_Action"), 0, this.resourceStrings);

            mp.show();

            return;
        }

        if ((this.showPammSettings) && (result == 1))
        {
            MessagePopup mp = new MessagePopup(this, this.resourceStrings.t("Success"), result + " " + this.resourceStrings.t("Client PAMM setting have been updated"), 0, this.resourceStrings, null, 1);

            mp.show();
        }

        if ((this.showPammSettings) && (result > 1))
        {
            MessagePopup mp = new MessagePopup(this, this.resourceStrings.t("Success"), result + " " + this.resourceStrings.t("Clients PAMM setting have been updated"), 0, this.resourceStrings, null, 1);

            mp.show();
        }

        try
        {
            // These reloads run after all calls. The closing refresh(false) shows each client's
            // call result through its pending action.
            this.controlManager.refreshDailyOrderList();
            this.controlManager.refreshDailySettleList();
            this.controlManager.refreshSetting();

            this.controlManager.refreshOrderList();
            refresh(false);
        }
        catch (Exception e1)
        {
            this.logger.log(Level.WARNING, "Exception in btnSubmit_actionPerformed - refresh; refresh order list  ", e1);
        }

    }

    /**
     * 
     * @param e
     *            cancel button
     */
    public void btnCancel_actionPerformed(ActionEvent e)
    {
        // Closes the dialog without saving. Typed passwords and unsaved allocation edits stay only
        // in the field objects, and the password fields are replaced on the next refresh.
        Helper.disposeParentDialog(this);
    }

    /**
     * 
     * @param e
     *            Override checkBox
     */
    public void ckbOverride_actionPerformed(ActionEvent e)
    {
        // The source is expected to be one of the Override boxes registered in
        // overridePasswordFields. A box from an earlier grid finds no field and is ignored.
        JCheckBox cb = (JCheckBox) e.getSource();

        JPasswordField pwdField = (JPasswordField) this.overridePasswordFields.get(cb);

        if (pwdField == null) return;

        // Checking the box unlocks the field. Unchecking it empties the field, so submit captures
        // an empty password and makes no login attempt for the client.
        if (cb.isSelected())
        {
            pwdField.setEnabled(true);
            pwdField.requestFocus();
        }
        else
        {
            pwdField.setText("");
            pwdField.setEnabled(false);
        }

    }

    /**
     * Per-client state kept across refreshes: server figures, the Swing components that buildPanel
     * places, and submit bookkeeping (pending action, last result, modified). It is an inner class
     * because the allocation key listener reads the outer panel's allowedLogSize.
     */
    final class ClientInfo
    {
        String clientCode = null;

        /**
         * Held as Object and cast to Component when buildPanel adds it. refresh always stores a
         * JLabel here.
         */
        Object statusComponent = null;

        /**
         * The Logout or Override checkbox from the current grid, or null. Submit only honors a
         * JCheckBox.
         */
        Object actionCheckBox = null;
        JPasswordField passwordField = null;

        BigDecimal effectiveMargin = BigDecimal.ZERO;

        JLabel effMarginLabel = new JLabel();
        JLabel floatingPLLabel = new JLabel();
        JLabel necessaryMarginLabel = new JLabel();
        JLabel variationMarginLabel = new JLabel();
        JLabel balanceLabel = new JLabel();
        JTextField allocationField = new JTextField();
        JCheckBox unselectedCheckBox = new JCheckBox();

        /**
         * When false, user changes to the Unselected box are reverted to checkBoxSelected by the
         * item listener.
         */
        boolean checkBoxEventsEnabled = true;

        /**
         * Marks the record for the updated-allocation list. It is set by key presses, by checkbox
         * changes and by recomputation, and cleared by the two setters that load server values and
         * by submit.
         */
        boolean modified = false;

        /**
         * True until the first result row of a refresh for this client clears its agentCodes.
         */
        boolean stale = true;

        JLabel openLotsLabel = new JLabel();
        JLabel closedLotsLabel = new JLabel();

        String agentCode = null;

        /**
         * 0 means nothing pending. Submit sets 1 before a login call and 2 before a logout call,
         * and refresh resets it to 0 after choosing the status text.
         */
        int pendingAction = 0;

        /**
         * The return value of the last login or logout call, described in the status label on the
         * next refresh.
         */
        int lastLoginResult = 0;

        int loginStatus = 0;

        int agentGroupType = 0;

        /**
         * The last Unselected state loaded from the server, restored when user clicks are not
         * allowed.
         */
        boolean checkBoxSelected = false;

        /**
         * Agent codes from the result rows of the latest refresh. Submit also removes the user
         * after a successful logout.
         */
        FastArrayList agentCodes = new FastArrayList();

        /**
         * 
         * @param code
         */
        public ClientInfo(String code)
        {
            this.clientCode = code;
            // Fires for user clicks and for setSelected calls. The setters that call setSelected
            // clear modified afterwards, so loading from the server does not count as an edit.
            this.unselectedCheckBox.addItemListener(new ItemListener()
            {
                public final void itemStateChanged(ItemEvent ie)
                {
                    if (PanelLoginClient.ClientInfo.this.checkBoxEventsEnabled)
                    {
                        PanelLoginClient.ClientInfo.this.modified = true;
                    }
                    else
                    {
                        // Restoring the saved state fires the listener once more, but that second
                        // setSelected call does not change the state, so no further event follows.
                        PanelLoginClient.ClientInfo.this.unselectedCheckBox.setSelected(PanelLoginClient.ClientInfo.this.checkBoxSelected);
                    }
                }
            });
            this.allocationField.addKeyListener(new KeyListener()
            {
                public final void keyPressed(KeyEvent evt)
                {
                    try
                    {
                        // Each key press is checked against an INT filter sized by allowedLogSize,
                        // and then marks the record modified. Any error from the filter is
                        // swallowed, and in that case modified is not set.
                        Helper.textFieldKeyPressedSizeRetristion(evt, new DocumentSizeFilter(PanelLoginClient.getAllowedLogSize(PanelLoginClient.this), "INT"));
                        PanelLoginClient.ClientInfo.this.modified = true;
                    }
                    catch (Throwable e)
                    {
                    }
                }

                public final void keyReleased(KeyEvent evt)
                {
                }

                public final void keyTyped(KeyEvent evt)
                {
                }
            });
        }

        /**
         * 
         * @param margin
         */
        public final void setEffectiveMargin(BigDecimal margin)
        {
            this.effectiveMargin = margin;
        }

        /**
         * 
         * @param checkBox
         */
        public final void setStatusComponent(Object checkBox)
        {
            this.statusComponent = checkBox;
        }

        /**
         * 
         * @param checkBox
         */
        public final void setActionCheckBox(Object checkBox)
        {
            this.actionCheckBox = checkBox;
        }

        /**
         * 
         * @param status
         */
        public final void setLoginStatus(int status)
        {
            this.loginStatus = status;
        }

        /**
         * 
         * @param pwd
         */
        public final void setPasswordField(JPasswordField pwd)
        {
            this.passwordField = pwd;
        }

        /**
         * 
         * @param labelText
         */
        public final void setEffMarginLabelText(String labelText)
        {
            this.effMarginLabel.setText(labelText);
        }

        /**
         * 
         * @param labelText
         */
        public final void setBalanceLabelText(String labelText)
        {
            this.balanceLabel.setText(labelText);
        }

        /**
         * 
         * @param labelText
         */
        public final void setFloatingPLLabelText(String labelText)
        {
            this.floatingPLLabel.setText(labelText);
        }

        /**
         * 
         * @param labelText
         */
        public final void setNecessaryMarginLabelText(String labelText)
        {
            this.necessaryMarginLabel.setText(labelText);
        }

        /**
         * 
         * @param labelText
         */
        public final void setVariationMarginLabelText(String labelText)
        {
            this.variationMarginLabel.setText(labelText);
        }

        /**
         * 
         * @param allocation
         */
        public final void setAllocationText(int allocation)
        {
            // Sets the preferred width on every call so the allocation column stays 40 pixels
            // wide.
            this.allocationField.setPreferredSize(new Dimension(40, 20));
            this.allocationField.setText(String.valueOf(allocation));
            // Cleared so that loaded or recomputed values are not treated as user edits. The
            // Generate path sets it again right after calling this.
            this.modified = false;
        }

        /**
         * 
         * @param selected
         */
        public final void setCheckBoxSelected(boolean selected)
        {
            this.checkBoxSelected = selected;
            this.unselectedCheckBox.setSelected(selected);
            // Must come after setSelected, because the item listener may have set modified during
            // that call.
            this.modified = false;
        }

        /**
         * 
         * @param pendingAction
         */
        public final void setPendingAction(int pendingAction)
        {
            this.pendingAction = pendingAction;
        }

        /**
         * 
         * @param lastLoginResult
         */
        public final void setLastLoginResult(int lastLoginResult)
        {
            this.lastLoginResult = lastLoginResult;
        }

        /**
         * 
         * @param agentCode
         */
        public final void setAgentCode(String agentCode)
        {
            this.agentCode = agentCode;
        }

        /**
         * 
         * @param agentGroupType
         */
        public final void setAgentGroupType(int agentGroupType)
        {
            this.agentGroupType = agentGroupType;
        }

        /**
         * 
         * @param isModified
         */
        public final void setModified(boolean isModified)
        {
            this.modified = isModified;
        }

        /**
         * 
         * @param checkBoxEventsEnabled
         *            the checkBoxEventsEnabled to set
         */
        public final void setCheckBoxEventsEnabled(boolean checkBoxEventsEnabled)
        {
            this.checkBoxEventsEnabled = checkBoxEventsEnabled;
        }

        /**
         * 
         * @param openLotsLabelText
         */
        public final void setOpenLotsLabelText(String openLotsLabelText)
        {
            this.openLotsLabel.setText(openLotsLabelText);
        }

        /**
         * 
         * @param closedLotsLabelText
         */
        public final void setClosedLotsLabelText(String closedLotsLabelText)
        {
            this.closedLotsLabel.setText(closedLotsLabelText);
        }

        /**
         * The scaled value set by refresh. buildPanel uses it for allocation shares and refresh
         * uses it for totalEffMargin.
         */
        public final BigDecimal getEffectiveMargin()
        {
            return this.effectiveMargin;
        }

        public final String getClientCode()
        {
            return this.clientCode;
        }

        public final Object getStatusComponent()
        {
            return this.statusComponent;
        }

        public final int getLoginStatus()
        {
            return this.loginStatus;
        }

        public final JPasswordField getPasswordField()
        {
            return this.passwordField;
        }

        public final Object getActionCheckBox()
        {
            return this.actionCheckBox;
        }

        public final JLabel getEffMarginLabel()
        {
            return this.effMarginLabel;
        }

        public final JLabel getBalanceLabel()
        {
            return this.balanceLabel;
        }

        public final JLabel getFloatingPLLabel()
        {
            return this.floatingPLLabel;
        }

        public final JLabel getNecessaryMarginLabel()
        {
            return this.necessaryMarginLabel;
        }

        /**
         * 
         * @return the variationMarginLabel
         */
        public final JLabel getVariationMarginLabel()
        {
            return this.variationMarginLabel;
        }

        public final JTextField getAllocationField()
        {
            return this.allocationField;
        }

        public final JCheckBox getUnselectedCheckBox()
        {
            return this.unselectedCheckBox;
        }

        /**
         * @return the pendingAction
         */
        public final int getPendingAction()
        {
            return this.pendingAction;
        }

        /**
         * @return the lastLoginResult
         */
        public final int getLastLoginResult()
        {
            return this.lastLoginResult;
        }

        /**
         * @return the agentCode
         */
        public final String getAgentCode()
        {
            return this.agentCode;
        }

        /**
         * @return the agentGroupType
         */
        public final int getAgentGroupType()
        {
            return this.agentGroupType;
        }

        public final JLabel getOpenLotsLabel()
        {
            return this.openLotsLabel;
        }

        public final JLabel getClosedLotsLabel()
        {
            return this.closedLotsLabel;
        }

        /**
         * @return the modified
         */
        public final boolean isModified()
        {
            return this.modified;
        }

    }

    /**
     * @return the allowedLogSize
     */
    static final int getAllowedLogSize(PanelLoginClient plc)
    {
        // Static accessor that the allocation field's key listener in ClientInfo uses to reach the
        // panel's length limit.
        return plc.allowedLogSize;
    }

}
