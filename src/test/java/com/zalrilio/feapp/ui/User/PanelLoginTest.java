package com.zalrilio.feapp.ui.User;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.StandInClient;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.model.FXClient;
import org.junit.After;
import org.junit.Test;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPasswordField;

import static com.zalrilio.feapp.StandInClient.*;
import static org.junit.Assert.*;

/**
 * The session jobs through the login dialog (PanelLogin) and the Connection menu, against the
 * stand-ins: client and agent login, the login errors, Override, logout and the close confirm.
 */
public class PanelLoginTest {
    /**
     * Set per test, and still null if the constructor threw, so stopAll stops only a client that
     * was actually made.
     */
    private StandInClient client;

    @After
    public void stopAll() {
        if (client != null) client.stop();
    }

    @Test
    public void clientLogsInAndLogsOutAfterConfirm() throws Exception {
        client = new StandInClient("login-client", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        ControlManager cm = client.login("client1", "client123");
        assertFalse(cm.isAgent());
        // client1's single activated account has the code C001.
        assertEquals("C001", ((FXClient) cm.getActivatedClientList().get(0)).getClientCode());
        // A login opens worker frames, and the logout check later expects their list to be empty.
        assertTrue(client.app.getInternalFrameManager().getWorkerList().size() > 0);

        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                client.app.getMenu().mnuLogout_actionPerformed(null);
            }
        });
        // The first Logout dialog is the confirm and gets OK. The second is the result message,
        // closed after its text is taken.
        answer(client.rs.t("Logout"), old, client.rs.t("OK"));
        String shown = answer(client.rs.t("Logout"), old, client.rs.t("Close"));
        assertTrue(shown, shown.contains(StatusMessageConst.getUserLogoutDesc(client.rs, 1, client.app.getAppletTitle())));
        assertEquals(0, client.app.getInternalFrameManager().getWorkerList().size());
    }

    @Test
    public void wrongPasswordAndEmptyIdGetTheLoginError() throws Exception {
        client = new StandInClient("login-errors", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        // The wrong password and the empty id expect the same message, status 10 with -1 and null
        // as the other arguments.
        String expected = StatusMessageConst.getUserLoginDesc(client.rs, 10, -1, null);
        for (String id : new String[]{"client1", ""}) {
            List<Window> old = showing();
            client.pressLogin(id, "wrong");
            assertTrue(answer(client.rs.t("Login"), old, client.rs.t("Close")).contains(expected));
            // the dialog stays for another try, with the password cleared
            JDialog login = client.loginDialog();
            for (Component c : components(login))
                if (c instanceof JPasswordField) assertEquals(0, ((JPasswordField) c).getPassword().length);
            // A failed login leaves the session ID as an empty string, not null.
            assertEquals("", client.app.getControlManager().getSessionID());
        }
    }

    @Test
    public void secondLoginOfTheSameUserOffersOverride() throws Exception {
        client = new StandInClient("login-override", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        Socket other = new Socket("127.0.0.1", client.appServer.getPort());
        try {
            // Logging client1 in first on a separate socket, which returns status 2, makes the
            // dialog's login a second login of the same user.
            assertEquals(2, loginElsewhere(other, "client1", "client123", false).getLoginStatus());
            List<Window> old = showing();
            client.pressLogin("client1", "client123");
            String shown = answer(client.rs.t("Login"), old, client.rs.t("Close"));
            assertTrue(shown, shown.contains(StatusMessageConst.getUserLoginDesc(client.rs, 13, -1, null)));
            JCheckBox override = null;
            for (Component c : components(client.loginDialog()))
                if (c instanceof JCheckBox && client.rs.t("Override").equals(((JCheckBox) c).getText())) override = (JCheckBox) c;
            // After the status 13 reply, Override is shown and already ticked, so a plain second
            // login goes through and takes a session while the other connection is still open.
            assertTrue(override.isShowing());
            assertTrue(override.isSelected());
            ControlManager cm = client.login("client1", "client123");
            assertTrue(cm.getSessionID().length() > 0);
        } finally {
            other.close();
        }
    }

    @Test
    public void agentChoosesClientAccountsAndLogsOneOut() throws Exception {
        client = new StandInClient("login-agent", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        List<Window> old = showing();
        // agent1's login opens the Client Accounts dialog, which lists C002 and C003 with both
        // activated.
        client.pressLogin("agent1", "agent123");
        final JDialog accounts = dialog(client.rs.t("Client Accounts"), old);
        String shown = text(accounts);
        assertTrue(shown, shown.contains("C002") && shown.contains("C003"));
        final ControlManager cm = client.app.getControlManager();
        assertTrue(cm.isAgent());
        assertEquals(2, cm.getActivatedClientList().size());
        // tick Logout on the first client (C002) and save
        onEventThread(new Runnable() {
            public void run() {
                for (Component c : components(accounts))
                    if (c instanceof JCheckBox && client.rs.t("Logout").equals(((JCheckBox) c).getText())) {
                        ((JCheckBox) c).setSelected(true);
                        return;
                    }
            }
        });
        press(accounts, client.rs.t("Save"));
        // Saving finishes later, so the test polls. The callable returns null rather than FALSE
        // while the list still has two entries.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cm.getActivatedClientList().size() == 1 ? Boolean.TRUE : null;
            }
        });
        assertEquals("C003", ((FXClient) cm.getActivatedClientList().get(0)).getClientCode());
        // the logged-out client's row now asks for its password: logging it in again
        waitFor(new Callable<JPasswordField>() {
            public JPasswordField call() {
                for (Component c : components(accounts))
                    if (c instanceof JPasswordField && c.isShowing()) return (JPasswordField) c;
                return null;
            }
        });
        onEventThread(new Runnable() {
            public void run() {
                for (Component c : components(accounts))
                    if (c instanceof JPasswordField && c.isShowing()) ((JPasswordField) c).setText("client234");
            }
        });
        press(accounts, client.rs.t("Save"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cm.getActivatedClientList().size() == 2 ? Boolean.TRUE : null;
            }
        });
        // Closing Client Accounts should end at the main window, with the login window gone and
        // worker frames open.
        press(accounts, client.rs.t("Close"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !client.app.isLoginWindowShowing() && client.app.getInternalFrameManager().getWorkerList().size() > 0 ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void closingTheWindowAsksFirstAndCancelKeepsTheSession() throws Exception {
        client = new StandInClient("login-close", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        ControlManager cm = client.login("client1", "client123");
        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                // WINDOW_CLOSING is the event a window's close button sends. Dispatching it later
                // on the frame brings up the confirm without blocking this thread.
                client.app.getMainFrame().dispatchEvent(new WindowEvent(client.app.getMainFrame(), WindowEvent.WINDOW_CLOSING));
            }
        });
        String shown = answer(client.rs.t("Confirm"), old, client.rs.t("Cancel"));
        // The confirm asks about Close, and Cancel leaves both the frame and the session in place.
        assertTrue(shown, shown.contains(client.rs.t("Close") + "?"));
        assertTrue(client.app.getMainFrame().isShowing());
        assertTrue(cm.getSessionID().length() > 0);
    }

    @Test
    public void loginStatusesMapToTheirMessages() throws Exception {
        client = new StandInClient("login-statuses", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        assertEquals(client.rs.t("Err_Invalid_Login"), StatusMessageConst.getUserLoginDesc(client.rs, 10, -1, null));
        assertEquals(client.rs.t("Err_Account_Not_Active"), StatusMessageConst.getUserLoginDesc(client.rs, 11, -1, null));
        // with a customer service address the inactive message points there
        assertEquals(client.rs.t("Err_Account_Not_Active_Contact_Customer_Support", "help@example.com"),
                StatusMessageConst.getUserLoginDesc(client.rs, 11, -1, "help@example.com"));
        assertEquals(client.rs.t("Err_Logged"), StatusMessageConst.getUserLoginDesc(client.rs, 13, -1, null));
        // Statuses 12 and 17 share messages: with -1 as the third argument they give
        // Err_Agent_Logged, and with 1 they give Err_CS_Logged.
        for (int status : new int[]{12, 17}) {
            assertEquals(client.rs.t("Err_Agent_Logged"), StatusMessageConst.getUserLoginDesc(client.rs, status, -1, null));
            assertEquals(client.rs.t("Err_CS_Logged"), StatusMessageConst.getUserLoginDesc(client.rs, status, 1, null));
        }
    }
}
