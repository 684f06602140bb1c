package com.zalrilio.feapp;

import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.model.FXLogin;
import com.zalrilio.model.RequestCmd;
import com.zalrilio.stubs.app.AppServer;
import com.zalrilio.stubs.market.MarketServer;
import com.zalrilio.stubs.quote.QuoteServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test support: the app, quote and market stand-ins on free ports and the client started from
 * the shipped client settings pointed at them, with a fresh user settings file under target/.
 * The login dialog and the program's message dialogs are driven through their own buttons.
 */
public class StandInClient {
    public AppServer appServer;
    public QuoteServer quoteServer;
    public MarketServer marketServer;
    public AppletMain app;
    public RS rs;
    public final File userConfig;

    /** Starts the stand-ins and the client up to its login dialog; extra settings override the shipped ones. */
    public StandInClient(String name, String... extraSettings) throws Exception {
        int appPort = freePort(), quotePort = freePort(), marketPort = freePort();
        appServer = new AppServer(appPort, appPort);
        appServer.start();
        quoteServer = new QuoteServer(quotePort);
        quoteServer.start();
        marketServer = new MarketServer(marketPort, marketPort);
        marketServer.start();
        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/data/test.properties")) {
            config.load(in);
        }
        config.setProperty("fromPorts", String.valueOf(appPort));
        config.setProperty("toPorts", String.valueOf(appPort));
        // The quote server list is a "from-to" port range, here of one port.
        config.setProperty("ipList", quotePort + "-" + quotePort);
        config.setProperty("fromPortsMarketServer", String.valueOf(marketPort));
        config.setProperty("toPortsMarketServer", String.valueOf(marketPort));
        new File("target").mkdirs();
        userConfig = new File("target", name + "-userConfig");
        // Deleted first so that each run starts without saved user settings.
        userConfig.delete();
        config.setProperty("userConfig", userConfig.getPath());
        for (String setting : extraSettings) {
            // Split at the first '=', so values may hold '='; a setting without '=' throws
            // StringIndexOutOfBoundsException.
            config.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        }
        File file = File.createTempFile(name, ".properties");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            config.store(out, null);
        }
        AppletMain.startup(file.getPath(), null, true);
        app = AppletMain.applet;
        rs = app.getResourceBundle();
        // The constructor returns only once the login dialog is showing.
        loginDialog();
    }

    public void stop() {
        if (app != null) {
            app.stop(false);
            app.getMainFrame().dispose();
            // Every window is disposed so the next client starts with none left over.
            for (Window w : Window.getWindows()) w.dispose();
        }
        if (marketServer != null) marketServer.stop();
        if (quoteServer != null) quoteServer.stop();
        if (appServer != null) appServer.stop();
        userConfig.delete();
    }

    /** The showing login dialog (the program opens it at start and after a logout). */
    public JDialog loginDialog() throws Exception {
        return waitFor(new Callable<JDialog>() {
            public JDialog call() {
                // The dialog object can exist while hidden, so both checks are needed.
                return app.isLoginWindowShowing() && app.dlgLogin.isShowing() ? app.dlgLogin : null;
            }
        });
    }

    /** Types id and password into the login dialog and presses its Login button (the login runs on its own thread). */
    public void pressLogin(final String id, final String password) throws Exception {
        final JDialog dialog = loginDialog();
        // Waits until the Login button is enabled, not just present.
        final AbstractButton login = waitFor(new Callable<AbstractButton>() {
            public AbstractButton call() {
                AbstractButton b = findButton(dialog, rs.t("Login"));
                return b != null && b.isEnabled() ? b : null;
            }
        });
        // Text is set and the button clicked on the event thread; the login itself goes on after
        // this returns.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Component c : components(dialog)) {
                    if (c instanceof JPasswordField) ((JPasswordField) c).setText(password);
                    else if (c instanceof JTextField && ((JTextField) c).isEditable()) ((JTextField) c).setText(id);
                }
                login.doClick();
            }
        });
    }

    /** Logs in and waits until the work area is ready (session, quotes, login dialog gone). */
    public ControlManager login(String id, String password) throws Exception {
        pressLogin(id, password);
        return waitFor(new Callable<ControlManager>() {
            public ControlManager call() {
                ControlManager c = app.getControlManager();
                // All three must hold: a session, no login dialog and at least one worker.
                return c != null && c.getSessionID().length() > 0 && !app.isLoginWindowShowing()
                        && app.getInternalFrameManager().getWorkerList().size() > 0 ? c : null;
            }
        });
    }

    /** Logs out through Connection > Logout and logs in again through Connection > Login. */
    public ControlManager relogin(String id, String password) throws Exception {
        // Taken before the action so dialogs that were already showing are not mistaken for new
        // ones.
        List<Window> old = showing();
        // Not invokeAndWait: logout opens a modal dialog that would block the caller.
        later(new Runnable() {
            public void run() {
                app.getMenu().mnuLogout_actionPerformed(null);
            }
        });
        // Logout shows two dialogs with the same title: the first is confirmed with OK, the second
        // closed with Close.
        answer(rs.t("Logout"), old, rs.t("OK"));
        answer(rs.t("Logout"), old, rs.t("Close"));
        later(new Runnable() {
            public void run() {
                app.getMenu().mnuUserLogin_actionPerformed(null);
            }
        });
        return login(id, password);
    }

    /** Runs an action of the program on the event thread without waiting (it may open a modal dialog). */
    public static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    public static void onEventThread(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    /** Waits for a new showing dialog with this title. */
    public static JDialog dialog(final String title, final List<Window> old) throws Exception {
        return waitFor(new Callable<JDialog>() {
            public JDialog call() {
                Window[] windows = Window.getWindows();
                // Searched from the end of the window list.
                for (int i = windows.length - 1; i >= 0; i--) {
                    Window w = windows[i];
                    if (w instanceof JDialog && w.isShowing() && !old.contains(w) && title.equals(((JDialog) w).getTitle()))
                        return (JDialog) w;
                }
                return null;
            }
        });
    }

    /** The windows showing now, to tell a dialog opened later from them. */
    public static List<Window> showing() {
        List<Window> old = new ArrayList<Window>();
        for (Window w : Window.getWindows()) if (w.isShowing()) old.add(w);
        return old;
    }

    /** Presses a button of a dialog by its text, on the event thread, without waiting. */
    public static void press(Container dialog, String text) throws Exception {
        final AbstractButton b = findButton(dialog, text);
        // The message lists the dialog's texts to show what was there instead.
        if (b == null) throw new AssertionError("no button " + text + " in " + text(dialog));
        later(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /** Waits for a dialog, returns its texts and closes it with the given button. */
    public static String answer(String title, List<Window> old, String button) throws Exception {
        JDialog d = dialog(title, old);
        String text = text(d);
        press(d, button);
        // Waits until it is gone so a following search with the same title does not find it again.
        waitGone(d);
        return text;
    }

    public static void waitGone(final Window w) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return w.isShowing() ? null : Boolean.TRUE;
            }
        });
    }

    public static String text(Component c) {
        StringBuilder text = new StringBuilder();
        for (Component k : components(c)) {
            if (k instanceof JLabel) text.append(((JLabel) k).getText()).append('\n');
            // Password fields are left out so passwords never reach the collected text.
            if (k instanceof JTextComponent && !(k instanceof JPasswordField)) text.append(((JTextComponent) k).getText()).append('\n');
            if (k instanceof JOptionPane) text.append(((JOptionPane) k).getMessage()).append('\n');
        }
        return text.toString();
    }

    public static List<Component> components(Component c) {
        List<Component> all = new ArrayList<Component>();
        all.add(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) all.addAll(components(child));
        return all;
    }

    public static AbstractButton findButton(Container c, String text) {
        for (Component k : components(c))
            if (k instanceof AbstractButton && k.isShowing() && text.equals(((AbstractButton) k).getText()))
                return (AbstractButton) k;
        return null;
    }

    public static <T> T waitFor(Callable<T> probe) throws Exception {
        // Polls every 100 ms for up to 60 seconds, then fails the test.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            T t = null;
            try {
                // A RuntimeException counts as "not ready yet"; checked exceptions end the wait.
                t = probe.call();
            } catch (RuntimeException e) {
                // not there yet
            }
            if (t != null) return t;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Logs the user in on another connection of the app server, as a second program would. */
    public static FXLogin loginElsewhere(Socket socket, String id, String password, boolean override) throws Exception {
        RequestCmd cmd = new RequestCmd("loginUserByFrontEndEx2", 2);
        cmd.append(id);
        cmd.append(password);
        // The override flag is sent as 1 or 0.
        cmd.append(override ? 1 : 0);
        cmd.append("test");
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        // One Base64 line per request and one per reply.
        out.println(Helper.toBase64String(cmd));
        return (FXLogin) Helper.fromBase64String(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
    }

    /** Logs that other connection's session out again. */
    public static void logoutElsewhere(Socket socket, String sessionID) throws Exception {
        RequestCmd cmd = new RequestCmd("spUserLogout", 1);
        cmd.append(sessionID);
        cmd.append(0);
        new PrintWriter(socket.getOutputStream(), true).println(Helper.toBase64String(cmd));
        // The reply is read and dropped so the logout has completed before returning.
        new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
    }
}
