/*
 * Drives the Change Password and Change Service Password dialogs of one client that logs in once
 * for the whole class. Each submit types into the form's password fields on the event thread,
 * presses Submit, and returns the text of the message dialog that opens. The static password field
 * follows client1's live password, so whichever order JUnit runs the tests in, each one types the
 * right old password. Effects on the server are checked by logging client1 in on a second socket
 * and reading the status that login returns.
 */
package com.zalrilio.feapp.ui.User;

import com.zalrilio.feapp.StandInClient;
import com.zalrilio.feapp.StatusMessageConst;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.Component;
import java.awt.Window;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JPasswordField;

import static com.zalrilio.feapp.StandInClient.*;
import static org.junit.Assert.*;

/**
 * Change Password and Change Service Password from the Setting menu of a logged-in client: the
 * server's answer to a wrong and a right old password, and the rules checked before sending.
 */
public class PanelChangePasswordTest {
    private static StandInClient client;
    /**
     * client1's current password on the server. The first test reassigns it after a successful
     * change, and every later old-password field and loginStatus check reads it from here.
     */
    private static String password = "client123";

    @BeforeClass
    public static void logIn() throws Exception {
        client = new StandInClient("change-password", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        client.login("client1", password);
    }

    @AfterClass
    public static void stopAll() {
        // client stays null when the StandInClient constructor throws, and this guard keeps
        // teardown from adding a NullPointerException to that failure.
        if (client != null) client.stop();
    }

    @Test
    public void wrongOldPasswordIsRefusedAndTheRightOneChangesIt() throws Exception {
        String title = client.rs.t("Change Password");
        JDialog form = open(false);
        // A wrong old password brings status 10's message and leaves the form open for another
        // try, and a second login still gets 13 with the unchanged password.
        String shown = submit(form, title, "notmine", "secret77", "secret77");
        assertTrue(shown, shown.contains(StatusMessageConst.getUserPasswordSetDesc(client.rs, 10)));
        assertTrue(form.isShowing());
        assertEquals(13, loginStatus(password));

        shown = submit(form, title, password, "secret77", "secret77");
        assertTrue(shown, shown.contains(StatusMessageConst.getUserPasswordSetDesc(client.rs, 1)));
        // Only an accepted change closes the form, so waitGone fails the test if the dialog stays
        // up.
        waitGone(form);
        // This is set before the login checks so that, if one of them fails, the other tests still
        // use the password the server now holds.
        password = "secret77";
        // the server now takes the new password (13: right password, user already logged in)
        assertEquals(13, loginStatus("secret77"));
        // The former password now gets status 10, the same status the wrong old password got
        // above.
        assertEquals(10, loginStatus("client123"));
    }

    @Test
    public void passwordRulesAreCheckedBeforeSending() throws Exception {
        String title = client.rs.t("Change Password");
        JDialog form = open(false);
        // Each case is caught by a rule message, in this order: empty new password, too short,
        // confirmation not matching, same as the old one. The final loginStatus check shows that
        // none of them changed the server's password.
        assertTrue(submit(form, title, password, "", "").contains(client.rs.t("Please Enter New Password")));
        // "abc12" has five characters, one below the minimum of 6 passed to Err_Min_Length.
        assertTrue(submit(form, title, password, "abc12", "abc12").contains(client.rs.t("Err_Min_Length", "6")));
        assertTrue(submit(form, title, password, "abcdef12", "abcdef13").contains(client.rs.t("Err_Unmatch_Password")));
        assertTrue(submit(form, title, password, password, password).contains(client.rs.t("Err_Same_As_Old_Password")));
        press(form, client.rs.t("Cancel"));
        waitGone(form);
        assertEquals(13, loginStatus(password));
    }

    @Test
    public void servicePasswordIsChangedOnlyWithTheRightOldOne() throws Exception {
        String title = client.rs.t("Change Service Password");
        JDialog form = open(true);
        // The PIN follows the same refuse-then-accept pattern, with 1234 as the PIN the server
        // holds at the start.
        String shown = submit(form, title, "9999", "5678", "5678");
        assertTrue(shown, shown.contains(StatusMessageConst.getUserAgentPasswordSetDesc(client.rs, 10)));
        assertTrue(form.isShowing());
        shown = submit(form, title, "1234", "5678", "5678");
        assertTrue(shown, shown.contains(StatusMessageConst.getUserAgentPasswordSetDesc(client.rs, 1)));
        waitGone(form);
        // the new PIN is now the old one the server checks
        form = open(true);
        // After the change to 5678, the former PIN 1234 is refused with status 10.
        shown = submit(form, title, "1234", "4321", "4321");
        assertTrue(shown, shown.contains(StatusMessageConst.getUserAgentPasswordSetDesc(client.rs, 10)));
        // Changing back to 1234 restores the starting PIN, which the rule test also types as the
        // old PIN, so the two service tests pass in either order.
        shown = submit(form, title, "5678", "1234", "1234");
        assertTrue(shown, shown.contains(StatusMessageConst.getUserAgentPasswordSetDesc(client.rs, 1)));
        waitGone(form);
    }

    @Test
    public void servicePasswordRulesAreCheckedBeforeSending() throws Exception {
        String title = client.rs.t("Change Service Password");
        JDialog form = open(true);
        // The minimum PIN length is 4, so two digits fail. Then digits only, a matching
        // confirmation and a difference from the old PIN are each checked in turn.
        assertTrue(submit(form, title, "1234", "12", "12").contains(client.rs.t("Err_Min_Svc_Length", "4")));
        assertTrue(submit(form, title, "1234", "12ab", "12ab").contains(client.rs.t("Err_Non_Numerical_Svc_Pin")));
        assertTrue(submit(form, title, "1234", "5678", "5679").contains(client.rs.t("Err_Unmatch_Svc_Password")));
        assertTrue(submit(form, title, "1234", "1234", "1234").contains(client.rs.t("Err_Same_As_Old_Svc_Password")));
        press(form, client.rs.t("Cancel"));
        waitGone(form);
    }

    /** Opens the form from the Setting menu's handler. */
    private static JDialog open(final boolean service) throws Exception {
        // The windows showing before the menu action are passed to dialog along with the title to
        // pick out the form this call opens.
        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                // The Setting menu's handlers are called directly with a null event rather than
                // through a click on the menu item.
                if (service) client.app.getMenu().mnuChangeServicePassword_actionPerformed(null);
                else client.app.getMenu().mnuChangePassword_actionPerformed(null);
            }
        });
        return dialog(client.rs.t(service ? "Change Service Password" : "Change Password"), old);
    }

    /** Types the three fields, presses Submit and returns the message it shows (closing it). */
    private static String submit(final JDialog form, String title, final String old, final String new1, final String new2) throws Exception {
        // The windows open before Submit let dialog find the message that Submit opens, which
        // carries the same title as the form.
        List<Window> before = showing();
        // Swing components are changed only on the event dispatch thread, so the fields are filled
        // there.
        onEventThread(new Runnable() {
            public void run() {
                List<JPasswordField> fields = new ArrayList<JPasswordField>();
                // The fields are taken in the order components returns them: old password, new
                // password, confirmation. A form with fewer than three password fields makes get
                // throw.
                for (Component c : components(form)) if (c instanceof JPasswordField) fields.add((JPasswordField) c);
                fields.get(0).setText(old);
                fields.get(1).setText(new1);
                fields.get(2).setText(new2);
            }
        });
        press(form, client.rs.t("Submit"));
        JDialog message = dialog(title, before);
        // The text is read before Close, because the message dialog is gone afterwards.
        String text = text(message);
        press(message, client.rs.t("Close"));
        // Waiting for the message to close keeps the next submit or dialog lookup from finding it
        // still showing.
        waitGone(message);
        return text;
    }

    /** The login status the app server gives this password of client1 on another connection. */
    private static int loginStatus(String pwd) throws Exception {
        // A separate connection to the app server checks the password without touching the
        // logged-in client's own session.
        Socket other = new Socket("127.0.0.1", client.appServer.getPort());
        try {
            return loginElsewhere(other, "client1", pwd, false).getLoginStatus();
        } finally {
            // Closing in finally frees the socket even when the login exchange throws.
            other.close();
        }
    }
}
