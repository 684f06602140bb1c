package com.zalrilio.feapp.ui.User;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.StandInClient;
import com.zalrilio.feapp.ui.LimitOrder.LimitOrderJobsTest;
import com.zalrilio.feapp.ui.LimitOrder.PanelLimitOpen;
import com.zalrilio.feapp.ui.LimitOrder.PanelLimitOpenLog;
import com.zalrilio.feapp.ui.MarketOrder.MarketOrderJobsTest;
import com.zalrilio.feapp.ui.MarketOrder.OrderTestSupport;
import com.zalrilio.feapp.ui.MarketOrder.PanelOutstandingOrder;
import com.zalrilio.feapp.ui.MarketOrder.PanelTradingLog;
import com.zalrilio.feapp.ui.PanelAccountSize;
import com.zalrilio.feapp.ui.PanelOCO;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXLogin;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.RequestCmd;
import org.junit.After;
import org.junit.Test;

import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static com.zalrilio.feapp.StandInClient.*;
import static org.junit.Assert.*;

/**
 * The account jobs of PanelLogin's second step and of the Connection, Account and Setting menus,
 * against the stand-ins: the one-time password at login, Switch Account of a multi-account user,
 * SMS Notification, Manage CS and a customer-service user acting for a client.
 */
public class AccountJobsTest {
    /**
     * One client per test, set by the test itself or by csLogin, so stopAll can stop whichever one
     * was started.
     */
    private StandInClient client;

    @After
    public void stopAll() {
        // JUnit makes a new instance for each test, so client is still null when a test failed
        // before creating it.
        if (client != null) client.stop();
    }

    @Test
    public void oneTimePasswordIsAskedAfterThePasswordAndAWrongCodeIsRefused() throws Exception {
        client = new StandInClient("login-otp", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        // The windows showing before the login press, so the second-step dialog is found as a new
        // window.
        List<Window> old = showing();
        client.pressLogin("otp1", "otp123");
        final JDialog otp = dialog(client.rs.t("Second Authentication"), old);
        // The one-time-password step appears while the login window is still up.
        assertTrue(client.app.isLoginWindowShowing());

        // A wrong code is tried first. Its refusal is looked for under the key Second
        // Authentification, which is a different key from the one for the dialog's own title, and
        // the refusal is closed with Close.
        type(otp, "000000");
        List<Window> before = showing();
        press(otp, client.rs.t("Verify"));
        String shown = answer(client.rs.t("Second Authentification"), before, client.rs.t("Close"));
        assertTrue(shown, shown.contains(client.rs.t("Err_Invalid_OTP")));
        // The code dialog stays open after a refusal, so a second code can be typed into it.
        assertTrue(otp.isShowing());

        // the code the user's authenticator shows now (the stand-in's own codes for the user's secret)
        type(otp, codeNow("otp1"));
        press(otp, client.rs.t("Verify"));
        // Login counts as done once the login window is gone and there is at least one internal
        // frame worker; only then is the control manager taken.
        ControlManager cm = waitFor(new Callable<ControlManager>() {
            public ControlManager call() {
                ControlManager c = client.app.getControlManager();
                return !client.app.isLoginWindowShowing() && client.app.getInternalFrameManager().getWorkerList().size() > 0 ? c : null;
            }
        });
        assertEquals("C004", ((FXClient) cm.getActivatedClientList().get(0)).getClientCode());
    }

    @Test
    public void multiAccountUserSwitchesToHisOtherAccountType() throws Exception {
        client = new StandInClient("login-switch", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        final ControlManager cm = client.login("multi1", "multi123");
        assertEquals("FX", cm.getCurrentAccountType());
        // The session id before the switch, so the test can show that switching opens a new
        // session.
        String before = cm.getSessionID();
        List<Window> old = showing();
        // The menu handler is called with a null event through later, because it opens a modal
        // dialog.
        later(new Runnable() {
            public void run() {
                client.app.getMenu().mnuSwitchAccount_actionPerformed(null);
            }
        });
        final JDialog dialog = dialog(client.rs.t("Switch Account"), old);
        onEventThread(new Runnable() {
            public void run() {
                // Every combo box in the dialog is set to the translated CFD account type.
                // setSelectedItem leaves a non-editable box unchanged if it lacks that item.
                for (Component c : components(dialog))
                    if (c instanceof JComboBox) ((JComboBox) c).setSelectedItem(client.rs.t("CFD"));
            }
        });
        press(dialog, client.rs.t("Switch"));
        String shown = answer(client.rs.t("Success"), old, client.rs.t("Close"));
        assertTrue(shown, shown.contains(client.rs.t("Success to switch account")));
        // After the switch, the same ControlManager reports CFD, a new session id and M002 as the
        // first active client.
        assertEquals("CFD", cm.getCurrentAccountType());
        assertFalse(before.equals(cm.getSessionID()));
        assertEquals("M002", ((FXClient) cm.getActivatedClientList().get(0)).getClientCode());
    }

    @Test
    public void smsNotificationIsTurnedOffAndStaysOff() throws Exception {
        client = new StandInClient("login-sms", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        ControlManager cm = client.login("client1", "client123");
        JDialog sms = openSms();
        JCheckBox box = checkBox(sms);
        // client1 starts with SMS notification switched on.
        assertTrue(box.isSelected());
        box.setSelected(false);
        press(sms, client.rs.t("Confirm"));
        waitGone(sms);
        // the next login carries the client's own value
        cm = client.relogin("client1", "client123");
        // After the relogin the client's SMS setting reads 0, the off value, and the dialog shows
        // it unticked.
        assertEquals(0, cm.getAgentClientSMSEnable());
        sms = openSms();
        assertFalse(checkBox(sms).isSelected());
        press(sms, client.rs.t("Close"));
    }

    @Test
    public void customerServiceManagesItsClusterOfCsLogins() throws Exception {
        // cs1 logs in, and OK accepts the Client Accounts dialog as it stands.
        JDialog accounts = csLogin("login-cs");
        press(accounts, client.rs.t("OK"));
        final ControlManager cm = waitFor(new Callable<ControlManager>() {
            public ControlManager call() {
                return !client.app.isLoginWindowShowing() && client.app.getInternalFrameManager().getWorkerList().size() > 0
                        ? client.app.getControlManager() : null;
            }
        });
        assertTrue(cm.isCS());

        JDialog manage = openManageCs();
        // The Manage CS list already holds cs1, the user who is logged in.
        assertTrue(text(table(manage)), text(table(manage)).contains("cs1"));
        List<Window> before = showing();
        press(manage, client.rs.t("Add"));
        // Add opens a second dialog with the same Manage CS title, which the before list tells
        // apart from the first.
        final JDialog add = dialog(client.rs.t("Manage CS"), before);
        onEventThread(new Runnable() {
            public void run() {
                // The password field gets cs234 and every other editable text field gets cs2.
                // JPasswordField is tested first because it is itself a JTextField.
                for (Component c : components(add)) {
                    if (c instanceof javax.swing.JPasswordField) ((JTextField) c).setText("cs234");
                    else if (c instanceof JTextField && ((JTextField) c).isEditable()) ((JTextField) c).setText("cs2");
                }
            }
        });
        before = showing();
        press(add, client.rs.t("Submit"));
        String shown = answer(client.rs.t("Manage CS"), before, client.rs.t("Close"));
        // The reply must hold the text StatusMessageConst gives for a cluster-list manage result
        // with argument 1.
        assertTrue(shown, shown.contains(com.zalrilio.feapp.StatusMessageConst.getCSClusterListManageDesc(client.rs, 1)));
        // The cluster list is rebuilt before it is read, so that it includes the login just added.
        cm.rebuildCSClusterList();
        String logins = "";
        // Each login id is followed by ';', so a longer id such as cs23 does not match "cs2;".
        for (Object cs : cm.getCSClusterList()) logins += ((CSCluster) cs).getLoginID() + ";";
        assertTrue(logins, logins.contains("cs2;"));
    }

    @Test
    public void customerServiceActsForAClientAndItsOrdersAreMarkedSo() throws Exception {
        JDialog accounts = csLogin("login-cs-client");
        JTable clients = table(accounts);
        // The C002 row of the Client Accounts table, found by its first column.
        int row = OrderTestSupport.row(clients, 0, "C002");
        // Login on the row asks for the client's service password: a wrong one is refused with the client's message
        List<Window> old = showing();
        // Column 4 is the Login action and column 5 the Logout action. After a login column 5
        // reads enable, and after a logout column 4 does.
        OrderTestSupport.clickCell(clients, row, 4);
        JDialog password = dialog(client.rs.t("Client Accounts"), old);
        type(password, "9999");
        old = showing();
        press(password, client.rs.t("Submit"));
        // The refusal comes in a message titled Login and is closed with its only button.
        String shown = OrderTestSupport.dismiss(dialog(client.rs.t("Login"), old));
        assertTrue(shown, shown.contains(client.rs.t("Err_Invalid_Password")));
        // The password dialog stays open, so the right password goes into the same dialog.
        type(password, "1234");
        press(password, client.rs.t("Submit"));
        waitGone(password);
        assertEquals("enable", clients.getValueAt(row, 5));
        press(accounts, client.rs.t("OK"));
        // Waits until exactly one client, the one just logged in for, is active.
        final ControlManager cm = waitFor(new Callable<ControlManager>() {
            public ControlManager call() {
                ControlManager c = client.app.getControlManager();
                return !client.app.isLoginWindowShowing() && c.getActivatedClientList().size() == 1 ? c : null;
            }
        });
        assertEquals("C002", ((FXClient) cm.getActivatedClientList().get(0)).getClientCode());

        // an order placed for the client, and its settlement, carry the customer-service mark in the views
        MarketOrderJobsTest.openFromQuoteBoard(client, "EURUSD", "Ask", "1");
        final JTable outstanding = OrderTestSupport.table(client.app.getMainFrame(), PanelOutstandingOrder.class);
        // The mark is looked for in detail mode, as text prefixed with " -".
        detailMode(outstanding);
        assertTrue(OrderTestSupport.tableText(outstanding), OrderTestSupport.tableText(outstanding).contains(
                " -" + client.rs.t("Customer_Service_Trading_Log")));
        old = showing();
        // Clicking the Settle cell of the first row opens the Market Settle ticket. It is
        // submitted through its confirmation to the Market Settle Ticket Reply.
        OrderTestSupport.clickCell(outstanding, 0, OrderTestSupport.column(outstanding, client.rs.t("Settle")));
        OrderTestSupport.submit(client, dialog(client.rs.t("Market Settle"), old), client.rs.t("Submit Order"),
                client.rs.t("Market Settle Ticket Reply"));
        OrderTestSupport.view(client, "Trading Log");
        final JTable log = OrderTestSupport.table(client.app.getMainFrame(), PanelTradingLog.class);
        detailMode(log);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A split length of 3 means the mark appears twice: once for the opening order and
                // once for its settlement. tableText ends with '|' and a newline, so the mark
                // never ends the text and no trailing empty part is dropped.
                return OrderTestSupport.tableText(log).split(client.rs.t("Customer_Service_Trading_Log")).length == 3 ? Boolean.TRUE : null;
            }
        });

        // and so does its limit order, from its first state in the Limit Open Log
        OrderTestSupport.view(client, "Limit Order");
        JDialog ticket = LimitOrderJobsTest.addLimitOpenTicket(client, "Buy");
        // The first field of the PanelOCO gets the price 1.0000, and the first field of the
        // PanelAccountSize gets the size 1.
        OrderTestSupport.type(OrderTestSupport.panel(ticket, PanelOCO.class), 0, "1.0000");
        OrderTestSupport.type(OrderTestSupport.panel(ticket, PanelAccountSize.class), 0, "1");
        OrderTestSupport.submit(client, ticket, client.rs.t("Submit Order"), client.rs.t("Add Limit Open Reply"));
        // Selecting this tab makes its table the showing one that table looks for.
        OrderTestSupport.tab(client.app.getMainFrame(), client.rs.t("Limit Open Log"));
        final JTable limits = OrderTestSupport.table(client.app.getMainFrame(), PanelLimitOpenLog.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return OrderTestSupport.tableText(limits).contains(" -" + client.rs.t("Customer_Service_Limit_Log")) ? Boolean.TRUE : null;
            }
        });
        // and on its last state, the cancel (change 9999), too
        OrderTestSupport.tab(client.app.getMainFrame(), client.rs.t("Limit Open"));
        JTable opens = OrderTestSupport.table(client.app.getMainFrame(), PanelLimitOpen.class);
        old = showing();
        // The Cancel cell of the first Limit Open row opens Cancel Limit Open, which is confirmed
        // with Order_Confirm. The reply is found against the same old list.
        OrderTestSupport.clickCell(opens, 0, OrderTestSupport.column(opens, client.rs.t("Cancel")));
        press(dialog(client.rs.t("Cancel Limit Open"), old), client.rs.t("Order_Confirm"));
        press(dialog(client.rs.t("Cancel Limit Open Reply"), old), client.rs.t("OK"));
        OrderTestSupport.tab(client.app.getMainFrame(), client.rs.t("Limit Open Log"));
        // The order list is refreshed on each try until the log holds two marks, one for the add
        // and one for the cancel.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                cm.refreshOrderList();
                return OrderTestSupport.tableText(limits).split(client.rs.t("Customer_Service_Limit_Log")).length == 3 ? Boolean.TRUE : null;
            }
        });

        // Logout on the row frees the client
        old = showing();
        // The Client Accounts dialog is opened again from the agent login menu.
        later(new Runnable() {
            public void run() {
                client.app.getMenu().mnuAgentLogin_actionPerformed(null);
            }
        });
        accounts = dialog(client.rs.t("Client Accounts"), old);
        clients = table(accounts);
        old = showing();
        // Column 5 is Logout on the C002 row. Its message is dismissed, and column 4 then reads
        // enable again.
        OrderTestSupport.clickCell(clients, OrderTestSupport.row(clients, 0, "C002"), 5);
        OrderTestSupport.dismiss(dialog(client.rs.t("Logout"), old));
        assertEquals("enable", clients.getValueAt(OrderTestSupport.row(clients, 0, "C002"), 4));
        // Once the client is logged out, no client remains active.
        assertTrue(cm.getActivatedClientList().isEmpty());
    }

    /** Logs in as the CS user cs1: a CS login chooses its clients in the Client Accounts dialog first. */
    private JDialog csLogin(String name) throws Exception {
        client = new StandInClient(name, "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        List<Window> old = showing();
        client.pressLogin("cs1", "cs123");
        return dialog(client.rs.t("Client Accounts"), old);
    }

    /** Shows a view's detail columns with its own mode button. */
    private void detailMode(final JTable view) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                // Clicks every button in the view's internal frame whose tooltip is the translated
                // To Detail Mode.
                for (Component c : components(SwingUtilities.getAncestorOfClass(javax.swing.JInternalFrame.class, view)))
                    if (c instanceof AbstractButton && client.rs.t("To Detail Mode").equals(((AbstractButton) c).getToolTipText()))
                        ((AbstractButton) c).doClick();
            }
        });
    }

    private JDialog openSms() throws Exception {
        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                client.app.getMenu().mnuSMSEnable_actionPerformed(null);
            }
        });
        return dialog(client.rs.t("SMS Notification"), old);
    }

    private JDialog openManageCs() throws Exception {
        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                client.app.getMenu().mnuCSManage_actionPerformed(null);
            }
        });
        return dialog(client.rs.t("Manage CS"), old);
    }

    /**
     * Returns the first check box in the dialog, or null when there is none.
     */
    private static JCheckBox checkBox(JDialog dialog) {
        for (Component c : components(dialog)) if (c instanceof JCheckBox) return (JCheckBox) c;
        return null;
    }

    /**
     * Waits until a table in the dialog has rows, so a list that is still loading is not read
     * while empty.
     */
    private static JTable table(final JDialog dialog) throws Exception {
        return waitFor(new Callable<JTable>() {
            public JTable call() {
                for (Component c : components(dialog)) if (c instanceof JTable && ((JTable) c).getRowCount() > 0) return (JTable) c;
                return null;
            }
        });
    }

    /**
     * Cells joined with '|' and no row breaks, for contains checks such as "cs1".
     */
    private static String text(JTable table) {
        String all = "";
        for (int r = 0; r < table.getRowCount(); r++)
            for (int k = 0; k < table.getColumnCount(); k++) all += table.getValueAt(r, k) + "|";
        return all;
    }

    /**
     * Writes the code into every showing, editable text field of the dialog.
     */
    private static void type(final JDialog otp, final String code) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                for (Component c : components(otp))
                    if (c instanceof JTextField && c.isShowing() && ((JTextField) c).isEditable()) ((JTextField) c).setText(code);
            }
        });
    }

    /** A code valid now for the user's secret, as the user's authenticator would show it. */
    private String codeNow(String login) throws Exception {
        // A separate socket to the same app server port, so the test client's own session is left
        // alone.
        Socket other = new Socket("127.0.0.1", client.appServer.getPort());
        try {
            // The user's secret is read from the login record. A second login as client2 then
            // opens a session for the code query, and that session is logged out afterwards.
            String secret = string(ask(other, command("spBOLoginGet", login)), "sOTPSecret");
            FXLogin session = loginElsewhere(other, "client2", "client234", false);
            String codes = string(ask(other, command("spNSOneTimePasswordGet", secret)), "sOTP");
            logoutElsewhere(other, session.getSessionID());
            // sOTP holds codes separated by ';', and the second entry is taken as the code valid
            // now.
            return codes.split(";")[1];
        } finally {
            other.close();
        }
    }

    private static RequestCmd command(String name, String param) {
        // A command with this name and one appended parameter; the 2 is passed as it stands.
        RequestCmd cmd = new RequestCmd(name, 2);
        cmd.append(param);
        return cmd;
    }

    private static Serializable ask(Socket socket, RequestCmd cmd) throws Exception {
        // One base64 line goes out per command, and one line comes back and is decoded into the
        // reply object.
        new PrintWriter(socket.getOutputStream(), true).println(Helper.toBase64String(cmd));
        return Helper.fromBase64String(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
    }

    private static String string(Serializable reply, String column) throws Exception {
        FXResultSet rs = (FXResultSet) reply;
        // Moves to the first row before reading the column, and only that row is read.
        rs.next();
        return rs.getString(column);
    }
}
