/*
 * Shows a table of the client accounts an agent can act for and lets the agent log in to or log
 * out of each one. init stores the ControlManager and calls refresh. refresh reloads the client
 * list from AccountWorker into the shared clients list, turns each entry into a row whose last two
 * cells mark Login or Logout as enabled, and resizes the scroll pane. The editors installed by
 * configureColumns are given this panel. Its inputHandler opens a password dialog or logs the
 * client out, then refreshes again. OK runs close, which refreshes the order, daily and setting
 * lists, and then disposes the dialog.
 */
package com.zalrilio.feapp.ui.User;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.RequestWorker.AccountWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.InputListener;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.model.FXResultSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;

public class PanelLoginMultipleClient extends JPanel implements InputListener,
        IFXPanel {
    private static Logger logger = Logger.getLogger("PanelLoginMultipleClient");

    /**
     * One row of the client list. equals and hashCode use only clientCode, so two entries with the
     * same code are equal whatever their other fields hold, and a null code would make both
     * methods throw. loadClientList substitutes an empty string for a null code.
     */
    public class AvailableClient {
        public AvailableClient(String c, String l, Date d, String a) {
            clientCode = c;
            loginID = l;
            dtActivateByClient = d;
            agentLoginID = a;
        }

        public String getClientCode() {
            return clientCode;
        }

        public String getLoginID() {
            return loginID;
        }

        public Date getDtActivateByClient() {
            return dtActivateByClient;
        }

        public String getAgentLoginID() {
            return agentLoginID;
        }

        public String toString() {
            return clientCode;
        }

        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj instanceof AvailableClient) {
                return ((AvailableClient) obj).clientCode.equals(clientCode);
            } else
                return false;
        }

        public int hashCode() {
            return clientCode.hashCode();
        }

        private String clientCode;
        private String loginID;
        private Date dtActivateByClient;
        private String agentLoginID;
    }

    /**
     * Any exception while building the components is logged and swallowed, so a failure leaves a
     * partly built panel. controlManager stays null until init is called, and refresh, the worker
     * calls and close all use it.
     */
    public PanelLoginMultipleClient(RS strings) {
        try {
            this.strings = strings;
            // A synchronized list, refilled in place by loadClientList and passed to the table
            // model on each refresh.
            clients = Collections.synchronizedList(new ArrayList());
            initComponents();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Err in constructor ", e);
        }
    }

    private void initComponents() {
        // Columns 4 and 5 are the Login and Logout columns of the header below. They are the only
        // ones given the custom renderer and editor.
        editableColumns = new int[]{4, 5};

        tableModel = new TableModel2DArray(new String[]{strings.t("Account No."),
                                                        strings.t("User code"),
                                                        strings.t("Time Activate By Client"),
                                                        strings.t("Login By Agent"),
                                                        strings.t("Login"),
                                                        strings.t("Logout")},
                                           editableColumns);

        table = new JTable(tableModel) {
            // Each cell's renderer component is passed to Helper.prepareRenderer together with the
            // editable column indices.
            public final Component prepareRenderer(TableCellRenderer renderer, int row,
                                                   int column) {
                return Helper.prepareRenderer(this, row, column,
                                              super.prepareRenderer(renderer, row, column),
                                              getEditableColumns(PanelLoginMultipleClient.this));
            }

            // With auto-resize off, the table fills the viewport only when the viewport is wider
            // than the table's preferred width. A 700-pixel viewport around a 600-pixel table
            // returns true and stretches it. A 500-pixel viewport returns false and leaves
            // horizontal scrolling.
            public final boolean getScrollableTracksViewportWidth() {
                if (autoResizeMode == AUTO_RESIZE_OFF) {
                    Container parent;
                    if ((parent = getParent()) instanceof JViewport) {
                        if (parent.getSize().getWidth() > getPreferredSize().getWidth()) {
                            return true;

                        } else
                            return false;
                    }
                }
                return super.getScrollableTracksViewportWidth();
            }
        };


        scrollPane = new JScrollPane();
        new JPanel();
        buttonPanel = new JPanel();
        refreshButton = new IFXJButton(strings.t("Refresh"));
        okButton = new IFXJButton(strings.t("OK"));
        table.getTableHeader().setReorderingAllowed(false);
        Helper.setTableReorderingAllowed(table, false);
        Helper.addExcelAdapter(table);
        setLayout(new BorderLayout());
        add(new JLabel("    "), BorderLayout.NORTH);
        tableModel.addMouseListenerToHeaderInTable(table);
        scrollPane.getViewport().add(table, null);
        add(scrollPane, BorderLayout.CENTER);
        add(new JLabel("    "), BorderLayout.WEST);
        add(new JLabel("    "), BorderLayout.EAST);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(refreshButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));

        refreshButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                refresh();
            }
        });

        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                dispatchOkAction(PanelLoginMultipleClient.this, e);
            }
        });

        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Reloads from the server first, so the rows mirror the list just fetched. When the server
     * returns no result set, the list is left empty and the table is cleared.
     */
    public void refresh() {
        int tableHeight;
        loadClientList();
        logger.info("refeshing");
        Object[][] data = new Object[clients.size()][tableModel.getColumnCount()];
        for (int i = 0; i < clients.size(); i++) {
            AvailableClient client = (AvailableClient) clients.get(i);
            data[i][0] = client.getClientCode();
            data[i][1] = client.getLoginID();
            data[i][2] = Helper.getFormatDateAndTime(client.getDtActivateByClient());
            data[i][3] = client.getAgentLoginID();
            // A null agent ID, or one that differs from the current login ID, means this agent has
            // not logged in for the client, so Login is enabled and Logout disabled. A matching ID
            // swaps them.
            if (client.getAgentLoginID() == null || !client.getAgentLoginID().equals(controlManager.getLoginID())) {
                data[i][4] = "enable";
                data[i][5] = "disable";
            } else {
                data[i][4] = "disable";
                data[i][5] = "enable";
            }
        }

        tableModel.setData(data, clients);
        configureColumns();
        // The viewport height starts at 20 plus the header height for an empty table. With rows,
        // it becomes the row height times the row count, capped at the main frame height minus
        // 100. For example, 5 rows of 16 pixels give 80, while 40 rows give 640, which against a
        // 500-pixel frame becomes 400.
        tableHeight = 20 + table.getTableHeader().getHeight();
        if (tableModel.getRowCount() > 0) tableHeight = table.getRowHeight() * tableModel.getRowCount();
        if (tableHeight > (int) controlManager.getApplet().getMainFrame().getBounds().getHeight())
            tableHeight = (int) controlManager.getApplet().getMainFrame().getBounds().getHeight() - 100;
        scrollPane.getViewport().setPreferredSize(new Dimension(600, tableHeight));
        Helper.setTableAutoResize(tableModel, 3, 500);
    }

    /**
     * New renderer and editor objects are installed on the Login and Logout columns on every
     * refresh. Each editor gets this panel as its InputListener.
     */
    private void configureColumns() {
        for (int i = 0; i < editableColumns.length; i++) {
            table.getColumnModel().getColumn(editableColumns[i]).setCellRenderer(new LoginMultipleClientRenderer(strings));
            table.getColumnModel().getColumn(editableColumns[i]).setCellEditor(new LoginMultipleClientEditor(strings, new JCheckBox(), this));
        }
    }

    private void loadClientList() {
        AccountWorker accountWorker = new AccountWorker(this.controlManager);
        FXResultSet rs = null;
        // The list is cleared before the request, so an early return leaves it empty rather than
        // holding the previous entries.
        clients.clear();
        try {
            rs = accountWorker.getClientListForAgentLogin(this.controlManager.getSessionID());
            if (rs == null) {
                logger.warning("sp return null for the client list");
                return;
            }
        } catch (FXConnectionException fxce) {
            // On a lost connection, the dialog is closed before the lost-server popup, and the
            // method returns with an empty list.
            Helper.disposeParentDialog(this);
            Helper.popupLostAppServerMessage(this, strings);
            logger.log(Level.WARNING, "FXConnectionException in buildClientList - accountWorker.getClientListForAgentLogin", fxce);
            return;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in buildClientList - accountWorker.getClientListForAgentLogin", e);
        }
        // Each row is read in its own try. A row that fails, for example when dtActivateByClient
        // is not a Date and the cast throws, is logged and skipped while the rest still load. A
        // missing client code or login ID becomes an empty string; a missing agent ID stays null.
        while (rs.next()) {
            try {
                Object objClientCode = rs.get("sClientCode");
                Object objLoginID = rs.get("sLoginID");
                Object objDtActivateByClient = rs.get("dtActivateByClient");
                Object objAgentLoginID = rs.get("sLoginByAgentCode");
                AvailableClient client = new AvailableClient(objClientCode != null ? objClientCode.toString() : "",
                                                             objLoginID != null ? objLoginID.toString() : "",
                                                             objDtActivateByClient != null ? (Date) objDtActivateByClient : null,
                                                             objAgentLoginID != null ? objAgentLoginID.toString() : null);
                clients.add(client);

            } catch (Exception e) {
                logger.log(Level.WARNING, "Err in buildClientList - get clinet information", e);
            }

        }
    }

    /**
     * Opens a dialog holding the password panel for the target's client code. inputHandler
     * refreshes the table after this returns.
     */
    private void openClientPasswordDialog(AvailableClient target) {
        PanelLoginMultipleClientPassword clientPasswordPanel = new PanelLoginMultipleClientPassword(controlManager, target.getClientCode(),
                                                                                                    strings);
        Helper.dialogPopup(strings.t("Client Accounts"), clientPasswordPanel,
                           Helper.findParentFrame(this));
    }

    private void logoutClient(AvailableClient target) {
        try {
            AccountWorker accountWorker = new AccountWorker(controlManager);
            int statusCode = accountWorker.logoutClientByAgent(controlManager.getSessionID(),
                                                               target.getClientCode(),
                                                               controlManager.getBranchCode());
            MessagePopup popup = null;
            Object status = null;
            String message = "";
            // Success is judged by text: the status description for the code must equal the
            // translated "Inactive" string. Only then is the client removed from the activated set
            // and the order list, account summary and info bar reset.
            if (StatusMessageConst.getLogoutClientByAgentDesc(strings, statusCode).equals(strings.t("Inactive"))) {
                message = strings.t("Logout") + " " + strings.t("Success");
                controlManager.removeActivatedClient(target.getClientCode());
                this.controlManager.refreshOrderList();
                this.controlManager.clearAccountSummary();
                controlManager.getApplet().getInfobar().resetClient("");
            } else {
                message = strings.t("Err_Logout");
            }


            popup = new MessagePopup(Helper.findParentFrame(this), strings.t("Logout"), message, 0, strings, null, 1);

            popup.show();
        } catch (FXConnectionException fxce) {
            // A lost connection shows the lost-server popup but, unlike loadClientList, does not
            // close the dialog.
            Helper.popupLostAppServerMessage(this, strings);
            logger.log(Level.WARNING, "FXConnectionException in buildClientList - accountWorker.logoutClientByAgent", fxce);
            return;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in buildClientList - accountWorker.logoutClientByAgent", e);
        }
    }

    public void inputHandler(ActionEvent e) {
        // The row acted on is the table's selected item. The action command is compared with the
        // translated Login and Logout texts, so the command must come from the same RS strings.
        // The table is refreshed afterwards in every case.
        AvailableClient target = (AvailableClient) tableModel.getSelectedItem(table);
        if (e.getActionCommand().equals(strings.t("Login"))) {
            openClientPasswordDialog(target);
        } else if (e.getActionCommand().equals(strings.t("Logout"))) {
            logoutClient(target);
        }
        refresh();
    }

    /**
     * Any Throwable from close is logged, so the dialog is disposed even when close fails.
     */
    private void onOkAction(ActionEvent e) {
        try {
            close();
        } catch (Throwable excp) {
            logger.log(Level.WARNING, "Err in buildClientList - close", excp);
        }
        Helper.disposeParentDialog(this);
    }

    public void init(ControlManager controlManager) {
        this.controlManager = controlManager;
        try {
            refresh();
        } catch (Exception excp) {
            logger.log(Level.WARNING, "Err in init - refresh", excp);
        }
    }

    public void close() throws Throwable {
        try {
            // The four refreshes share one try, so an exception in one skips those after it.
            this.controlManager.refreshDailyOrderList();
            this.controlManager.refreshDailySettleList();
            this.controlManager.refreshSetting();
            this.controlManager.refreshOrderList();
        } catch (Exception excp) {
            logger.log(Level.WARNING, "Err in close - refresh order list", excp);
        }
        // finalize is called directly here, which is why close declares Throwable.
        finalize();
    }

    /**
     * IFXPanel hooks that this panel does not use are left empty.
     */
    public void onOrderListChange() {
    }

    public String getPanelName() {
        return "loginMultipleClient";
    }

    public void saveLayout(String amount, UserConfigHandler userConfigHandler) throws Exception {
    }

    public void initLayout(UserConfigHandler userConfigHandler, String suffixPanelName) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList getSettingConfigList() {
        // Returns null rather than an empty list, so callers must handle null.
        return null;
    }

    public void onDesktopFront(Object o) {
    }

    /**
     * Static accessors that let the anonymous JTable subclass and the OK listener reach private
     * state of the given panel.
     */
    static final int[] getEditableColumns(PanelLoginMultipleClient panelLoginMultipleClient) {
        return panelLoginMultipleClient.editableColumns;
    }

    static final void dispatchOkAction(PanelLoginMultipleClient panelLoginMultipleClient, ActionEvent e) {
        panelLoginMultipleClient.onOkAction(e);
    }

    private ControlManager controlManager;
    private String description;
    private RS strings;
    private JScrollPane scrollPane;
    private JTable table;
    private JPanel buttonPanel;
    private IFXJButton refreshButton;
    private IFXJButton okButton;
    private List clients; // AvailableClient entries

    private TableModel2DArray tableModel;
    /**
     * Indices of the Login and Logout columns, set once in initComponents.
     */
    private int[] editableColumns;


}
