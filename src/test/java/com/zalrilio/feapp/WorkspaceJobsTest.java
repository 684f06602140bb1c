/*
 * Drives the workspace, layout, preferences and tool views of one client that logs in once for the
 * whole class. Tests call the main menu's action handlers and Swing components on the event
 * thread, then poll the desktop until the expected state appears. The client, app and control
 * manager are static and shared by all tests, so each test starts from the default layout of three
 * visible frames in the first workspace. Some tests put back what they change in finally blocks,
 * and the poller test logs in again at its end. Helpers find visible frames by title prefix and
 * workers by name, press tabs with synthetic mouse presses, and answer file choosers and dialogs
 * that open after a recorded set of windows.
 */
package com.zalrilio.feapp;

import com.zalrilio.feapp.ui.MarketOrder.MarketOrderJobsTest;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.model.FXLogin;
import com.zalrilio.model.FXOrder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

import static com.zalrilio.feapp.StandInClient.*;
import static org.junit.Assert.*;

/**
 * The workspace, preferences and tools jobs of a logged-in client, each through MenuMain's own
 * handlers: Window menu, frame tab bar, workspaces, layouts, Preferences, Look And Feel, the News,
 * Product Facts and Pip Calculator views, About, and the poller's end of an overridden session.
 */
public class WorkspaceJobsTest {
    /**
     * Shared by every test; the poller test's client.login replaces cm, so the tests after it use
     * the new control manager.
     */
    private static StandInClient client;
    private static AppletMain app;
    private static ControlManager cm;

    @BeforeClass
    public static void logIn() throws Exception {
        // Two setting lines are passed on: one shows the Pip Calculator view that the pip test
        // opens, and one builds the announcement host URL from a local port taken from freePort.
        client = new StandInClient("workspace", "isShowPipCalculator=true",
                "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        cm = client.login("client1", "client123");
        app = client.app;
    }

    @AfterClass
    public static void stopAll() {
        // client stays null if the constructor in logIn threw, so nothing is stopped then.
        if (client != null) client.stop();
    }

    /** Every test starts from the default layout in the first workspace. */
    @Before
    public void defaultLayout() throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                // Menu handlers are invoked directly with a null event rather than through menu
                // clicks; this class calls them all this way.
                app.getMenu().mnuDefaultLayout_actionPerformed(null);
            }
        });
        // Waiting for exactly three visible frames keeps a test from starting while frames opened
        // by the previous test are still open or closing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return frames().size() == 3 ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void windowMenuTilesCascadesMinimizesAndClosesAll() throws Exception {
        open("News");
        open("Product Facts");
        final List<JInternalFrame> frames = frames();
        // The three frames of the default layout plus News and Product Facts give five.
        assertEquals(5, frames.size());
        onEventThread(new Runnable() {
            public void run() {
                app.getMenu().mnuTiledWindow_actionPerformed(null);
            }
        });
        // Tiled frames may share an edge, so only an overlap wider and taller than one pixel
        // counts as one frame covering another; frames meeting along one x give an intersection 0
        // or 1 wide and pass.
        for (JInternalFrame a : frames)
            for (JInternalFrame b : frames)
                if (a != b) assertFalse(a.getTitle() + " over " + b.getTitle(), a.getBounds().intersection(b.getBounds()).width > 1
                        && a.getBounds().intersection(b.getBounds()).height > 1);
        onEventThread(new Runnable() {
            public void run() {
                app.getMenu().mnuCascadeAll_actionPerformed(null);
            }
        });
        List<Integer> xs = new ArrayList<Integer>();
        for (JInternalFrame f : frames) xs.add(f.getX());
        // Cascading shifts each frame from the one before, so all five x positions must differ:
        // the set built from them must keep five entries.
        assertEquals(frames.size(), new java.util.HashSet<Integer>(xs).size());
        // Minimize All and Close All in the second workspace leave the first one's frames alone
        final JTabbedPane workspaces = app.getMenu().getTabbedWorkspaceMenuBar();
        // Switching to workspace 1 hides the five frames of workspace 0, so the minimize and close
        // below reach only the Pip Calculator.
        pressTab(workspaces, 1);
        open("Pip Calculator");
        onEventThread(new Runnable() {
            public void run() {
                app.getMenu().mnuMinimizeAll_actionPerformed(null);
                app.getMenu().mnuCloseAll_actionPerformed(null);
            }
        });
        // Closing is checked by the Pip Calculator worker leaving the manager's worker list rather
        // than by frame visibility.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return worker("Pip Calculator") == null ? Boolean.TRUE : null;
            }
        });
        pressTab(workspaces, 0);
        // Back in workspace 0, each of the five frames must be visible and not iconified, proving
        // the actions in workspace 1 left them alone.
        for (JInternalFrame f : frames) assertTrue(f.getTitle(), f.isVisible() && !f.isIcon());
        onEventThread(new Runnable() {
            public void run() {
                app.getMenu().mnuMinimizeAll_actionPerformed(null);
            }
        });
        for (JInternalFrame f : frames) assertTrue(f.getTitle(), f.isIcon());
        onEventThread(new Runnable() {
            public void run() {
                app.getMenu().mnuCloseAll_actionPerformed(null);
            }
        });
        // The Pip Calculator worker is already gone, so Close All here must empty the whole worker
        // list.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getInternalFrameManager().getWorkerList().isEmpty() ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void frameTabBarAndWorkspacesShowTheirOwnFrames() throws Exception {
        final JTabbedPane tabs = app.getMenu().getTabbedMenuBar();
        // The frame tab bar has one tab per visible frame of the current workspace: three for the
        // default layout.
        assertEquals(3, tabs.getTabCount());
        final List<JInternalFrame> first = frames();
        // a press on the second workspace tab switches to it: the first workspace's frames hide
        final JTabbedPane workspaces = app.getMenu().getTabbedWorkspaceMenuBar();
        pressTab(workspaces, 1);
        assertEquals(1, app.getInternalFrameManager().getCurrentWorkspace());
        // Frames of the first workspace stay open but become invisible, which is also why frames()
        // drops them.
        for (JInternalFrame f : first) assertFalse(f.getTitle(), f.isVisible());
        open("News");
        assertEquals(1, frames().size());
        // The new workspace holds only News, and the tab bar follows it with a single tab.
        assertEquals(1, tabs.getTabCount());
        pressTab(workspaces, 0);
        for (JInternalFrame f : first) assertTrue(f.getTitle(), f.isVisible());
        assertEquals(3, tabs.getTabCount());
        String titles = "";
        // Tab titles are joined with ';' so each first-workspace frame title can be looked for as
        // a substring of the joined text.
        for (int i = 0; i < tabs.getTabCount(); i++) titles += tabs.getTitleAt(i) + ";";
        for (JInternalFrame f : first) assertTrue(titles, titles.contains(f.getTitle()));
    }

    @Test
    public void layoutSavedAsAFileIsLoadedBackAndListedAsRecent() throws Exception {
        open("News");
        final Rectangle newsBounds = frame("News").getBounds();
        File file = new File("target", "workspace-test-layout.ini");
        // Deleted first so that the file read below can only be the one this save wrote.
        file.delete();
        // Windows showing before the save are recorded so answer looks only at the message that
        // appears afterwards.
        List<Window> old = showing();
        chooseFile(new Runnable() {
            public void run() {
                app.getMenu().mnuSaveLayoutAs_actionPerformed(null);
            }
        }, file);
        // answer returns the text of the Save Layout message it closes, which must hold the
        // success wording.
        String shown = answer(client.rs.t("Save Layout"), old, client.rs.t("Close"));
        assertTrue(shown, shown.contains(client.rs.t("Layout Saving Success")));
        UserConfigHandler saved = new UserConfigHandler();
        try (FileInputStream in = new FileInputStream(file)) {
            saved.init(in, file.getAbsolutePath(), null, false);
        }
        // The saved file must list News among the frames of its showing queue.
        assertTrue(saved.getProperty("UI_SHOWING_QUEUE", "").contains("News"));

        onEventThread(new Runnable() {
            public void run() {
                app.getMenu().mnuCloseAll_actionPerformed(null);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return frames().isEmpty() ? Boolean.TRUE : null;
            }
        });
        // The same chooser helper answers the Load Layout dialog with the file just written.
        chooseFile(new Runnable() {
            public void run() {
                app.getMenu().mnuLoadLayout_actionPerformed(null);
            }
        }, file);
        // Loading restores the default three frames plus News, four in all, and News must come
        // back with the bounds it had when saved.
        JInternalFrame news = waitFor(new Callable<JInternalFrame>() {
            public JInternalFrame call() {
                return frames().size() == 4 ? frame("News") : null;
            }
        });
        assertEquals(newsBounds, news.getBounds());
        // The loaded file becomes the first entry of the recent layouts.
        assertEquals(file.getAbsolutePath(), app.getInternalFrameManager().getRecentLayout(0));
        file.delete();
    }

    @Test
    public void layoutIsSavedOnExitIntoTheUserSettings() throws Exception {
        open("Product Facts");
        app.setSaveLayoutOnExit(true);
        onEventThread(new Runnable() {
            public void run() {
                // saveLayout is called directly on the event thread instead of through an exit,
                // with the app's own user config handler as the target.
                app.getInternalFrameManager().saveLayout(app.getUserConfigHandler(), true, false);
            }
        });
        // the layout is kept per login id, so it is read back the same way
        UserConfigHandler saved = new UserConfigHandler();
        try (FileInputStream in = new FileInputStream(client.userConfig)) {
            saved.init(in, client.userConfig.getAbsolutePath(), null, false);
        }
        saved.setPersonalSettingEnable(cm.getLoginID());
        // Product Facts, opened at the start of the test, must be among the saved showing frames.
        assertTrue(saved.getProperty("UI_SHOWING_QUEUE", "").contains("Product Facts"));
        assertTrue(app.isLayoutSaveOnExit());
    }

    @Test
    public void floatWindowDetachesAndAttachesTheQuoteBoard() throws Exception {
        // The Quote worker comes from the default layout set up before each test.
        final InternalFrameWorker quote = worker("Quote");
        onEventThread(new Runnable() {
            public void run() {
                app.getInternalFrameManager().detachFrame(quote.getPanelMain());
            }
        });
        // Detaching moves the panel into a window of its own: the worker's frame shows and
        // isInternalFrame turns false.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return quote.getFrame() != null && quote.getFrame().isShowing() ? Boolean.TRUE : null;
            }
        }));
        assertFalse(quote.isInternalFrame());
        onEventThread(new Runnable() {
            public void run() {
                app.getInternalFrameManager().attachFrame(quote.getPanelMain());
            }
        });
        // Attaching reverses it: the worker is internal again and its internal frame is showing.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return quote.isInternalFrame() && quote.getInternalFrame().isShowing() ? Boolean.TRUE : null;
            }
        }));
    }

    @Test
    public void preferencesHideToolbarAndInfoBarAndRestoreDefaultsShowsThem() throws Exception {
        JDialog prefs = openPreferences();
        String tabs = "";
        // Titles of every tabbed pane in the dialog are joined with ';', and the ';' after each
        // expected name requires that name to end a title.
        for (Component c : components(prefs))
            if (c instanceof JTabbedPane) for (int i = 0; i < ((JTabbedPane) c).getTabCount(); i++) tabs += ((JTabbedPane) c).getTitleAt(i) + ";";
        for (String tab : new String[]{"General", "Advanced Quote", "Order Entry", "Chart", "Quote", "News"})
            assertTrue(tabs, tabs.contains(client.rs.t(tab) + ";"));
        // Clicks every showing radio button labelled Hide; the toolbar and info bar ones are among
        // them, as the assertions below require.
        selectAll(prefs, client.rs.t("Hide"));
        save(prefs);
        assertFalse(app.getToolbar().getVisible());
        assertFalse(app.getInfobar().getVisible());
        // Hiding the toolbar also takes its container off screen, not only the toolbar's own flag.
        assertFalse(app.getToolbar().getParent().isShowing());

        prefs = openPreferences();
        press(prefs, client.rs.t("Restore Defaults"));
        final JDialog shown = prefs;
        // Restore Defaults may update the buttons after the press returns, so the poll waits until
        // no Hide button is still selected before saving.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Component c : components(shown))
                    if (c instanceof JRadioButton && client.rs.t("Hide").equals(((JRadioButton) c).getText()) && ((JRadioButton) c).isSelected())
                        return null;
                return Boolean.TRUE;
            }
        });
        save(prefs);
        assertTrue(app.getToolbar().getVisible());
        assertTrue(app.getInfobar().getVisible());
        assertTrue(app.getToolbar().isShowing());
    }

    @Test
    public void lookAndFeelMenuInstallsTheChosenLook() throws Exception {
        final String[] names = app.getLnfName();
        // The names, classes and paths arrays are parallel: the index of "IFX" in the names picks
        // its class and path.
        int ifx = java.util.Arrays.asList(names).indexOf("IFX");
        final String cls = app.getLnfClass()[ifx], path = app.getLnfPath()[ifx];
        onEventThread(new Runnable() {
            public void run() {
                app.getMenu().refreshLookAndFeel("IFX", cls, path);
            }
        });
        // The look is installed once UIManager reports a look-and-feel object of the chosen class.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UIManager.getLookAndFeel().getClass().getName().equals(cls) ? Boolean.TRUE : null;
            }
        });
        assertEquals("IFX", app.getCurrentLnfName());
    }

    @Test
    public void fontItemOfTheSettingMenuAppliesTheChosenFont() throws Exception {
        javax.swing.JMenu setting = null;
        // The Setting menu is found by its translated text; if it were missing, setting stays null
        // and the loop below fails the test.
        for (int i = 0; i < app.getMenu().getMenuCount(); i++)
            if (client.rs.t("Setting").equals(app.getMenu().getMenu(i).getText())) setting = app.getMenu().getMenu(i);
        javax.swing.JMenuItem fontItem = null;
        for (Component c : setting.getMenuComponents())
            if (c instanceof javax.swing.JMenuItem && client.rs.t("Font").equals(((javax.swing.JMenuItem) c).getText())) fontItem = (javax.swing.JMenuItem) c;
        assertTrue(fontItem.isVisible());
        // The font in use before is chosen again in the finally block, so later tests keep it.
        java.awt.Font before = app.getCurrentFont();
        try {
            chooseFont(fontItem, new java.awt.Font("Dialog", java.awt.Font.PLAIN, 16));
            assertEquals(16, app.getCurrentFont().getSize());
            // The frame tab bar takes the new size too, so the choice reaches components beyond
            // the app's own font field.
            assertEquals(16, app.getMenu().getTabbedMenuBar().getFont().getSize());
        } finally {
            chooseFont(fontItem, before);
        }
    }

    /**
     * Clicks the item through later, the way this class starts every action that opens a dialog,
     * so this thread goes on to find the Font dialog; the font is set on each NwFontChooserS
     * inside, OK is pressed and the dialog must close.
     */
    private static void chooseFont(final javax.swing.JMenuItem item, final java.awt.Font font) throws Exception {
        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                item.doClick();
            }
        });
        final JDialog dialog = dialog(client.rs.t("Font"), old);
        onEventThread(new Runnable() {
            public void run() {
                for (Component c : components(dialog))
                    if (c instanceof com.zalrilio.feapp.ui.util.NwFontChooserS) ((com.zalrilio.feapp.ui.util.NwFontChooserS) c).setAll(font);
            }
        });
        press(dialog, client.rs.t("OK"));
        waitGone(dialog);
    }

    @Test
    public void newsViewListsHeadlinesAndOpensAndSavesAStory() throws Exception {
        final JInternalFrame news = open("News");
        // Headlines load after the view opens, so the poll waits for a table that has rows.
        final JTable table = waitFor(new Callable<JTable>() {
            public JTable call() {
                for (Component c : components(news))
                    if (c instanceof JTable && ((JTable) c).getRowCount() > 0) return (JTable) c;
                return null;
            }
        });
        // a headline of the stand-in's news that has a story
        int found = -1;
        // Column 1 holds the headline; the loop keeps the last row that starts with the text.
        for (int r = 0; r < table.getRowCount(); r++) if (String.valueOf(table.getValueAt(r, 1)).startsWith("Sterling slips")) found = r;
        assertTrue(found >= 0);
        final int row = found;
        final String headline = String.valueOf(table.getValueAt(row, 1));
        // a double click on the headline asks the market server for the story
        onEventThread(new Runnable() {
            public void run() {
                table.setRowSelectionInterval(row, row);
                Rectangle r = table.getCellRect(row, 1, true);
                // Two MOUSE_CLICKED events with click counts 1 and 2 make a double click, 5 pixels
                // inside the top left of the headline cell.
                for (int clicks = 1; clicks <= 2; clicks++)
                    table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                            r.x + 5, r.y + 5, clicks, false, MouseEvent.BUTTON1));
            }
        });
        // The story dialog counts only once its text is non-empty, that is once the story has
        // arrived.
        final com.zalrilio.feapp.ui.DialogNewsStory story = waitFor(new Callable<com.zalrilio.feapp.ui.DialogNewsStory>() {
            public com.zalrilio.feapp.ui.DialogNewsStory call() {
                for (Window w : Window.getWindows())
                    if (w instanceof com.zalrilio.feapp.ui.DialogNewsStory && w.isShowing()
                            && ((com.zalrilio.feapp.ui.DialogNewsStory) w).getTxtStory().getText().length() > 0)
                        return (com.zalrilio.feapp.ui.DialogNewsStory) w;
                return null;
            }
        });
        assertEquals(headline, story.getTitle());
        // Save writes the headline and the story to a text file
        File file = new File("target", "workspace-test-story.txt");
        file.delete();
        chooseFile(new Runnable() {
            public void run() {
                story.lblSave_actionPerformed(null);
            }
        }, file);
        // Waits until the file has content and reads it as UTF-8.
        String saved = waitFor(new Callable<String>() {
            public String call() throws Exception {
                return file.length() > 0 ? new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8") : null;
            }
        });
        // The file begins with the headline followed by a blank line in CRLF form.
        assertTrue(saved, saved.startsWith(headline + "\r\n\r\n"));
        // Line breaks are dropped from both sides before comparing, since the file uses CRLF and
        // the text area may hold bare LF; then the first 20 characters of the story must appear,
        // so the story must be at least 20 characters long.
        assertTrue(saved, saved.replace("\r\n", "").contains(story.getTxtStory().getText().replace("\r\n", "").replace("\n", "").substring(0, 20)));
        file.delete();
        onEventThread(new Runnable() {
            public void run() {
                // The story dialog is disposed so it is not left showing for later tests.
                story.dispose();
            }
        });
    }

    @Test
    public void productFactsListsTheProductsOfTheAppServer() throws Exception {
        final JInternalFrame facts = open("Product Facts");
        JTable table = waitFor(new Callable<JTable>() {
            public JTable call() {
                for (Component c : components(facts))
                    if (c instanceof JTable && ((JTable) c).getRowCount() > 0) return (JTable) c;
                return null;
            }
        });
        String rows = "";
        for (int r = 0; r < table.getRowCount(); r++)
            for (int k = 0; k < table.getColumnCount(); k++) rows += table.getValueAt(r, k) + "|";
        assertTrue(rows, rows.contains("EURUSD") && rows.contains("USDJPY"));
    }

    @Test
    public void productFactsWithoutTheInterestTypeColumnShowTheInterest() throws Exception {
        // as the setting isProductFactInterestTypeShow=false does
        cm.getFunctionCtrl().setParameter("isProductFactInterestTypeShow", false);
        try {
            final JInternalFrame facts = open("Product Facts");
            // A table counts once rows exist and the Buy Interest column already has a renderer
            // set, not only when data has loaded.
            final JTable table = waitFor(new Callable<JTable>() {
                public JTable call() {
                    for (Component c : components(facts))
                        if (c instanceof JTable && ((JTable) c).getRowCount() > 0 && ((JTable) c).getColumnModel().getColumn(((JTable) c)
                                .getColumnModel().getColumnIndex(client.rs.t("Buy Interest"))).getCellRenderer() != null) return (JTable) c;
                    return null;
                }
            });
            final String[] cell = new String[2];
            onEventThread(new Runnable() {
                public void run() {
                    // getColumnIndex gives the view index, which getValueAt and prepareRenderer
                    // both take, so model and rendered values come from the same cell.
                    int col = table.getColumnModel().getColumnIndex(client.rs.t("Buy Interest"));
                    cell[0] = String.valueOf(table.getValueAt(0, col));
                    // prepareRenderer returns the component the cell paints with; its label text
                    // is what the user sees.
                    cell[1] = ((javax.swing.JLabel) table.prepareRenderer(table.getCellRenderer(0, col), 0, col)).getText();
                }
            });
            // The value must read as a plain decimal number, such as -0.25 or 1.50.
            assertTrue(cell[0], cell[0].matches("-?\\d+\\.\\d+"));
            // The rendered text must equal that value, so the cell shows the interest number
            // itself.
            assertEquals(cell[0], cell[1]);
        } finally {
            // The parameter is put back even if an assertion failed, so later views show the
            // interest type column again.
            cm.getFunctionCtrl().setParameter("isProductFactInterestTypeShow", true);
        }
    }

    @Test
    public void pipCalculatorShowsTheLivePriceAndPipValue() throws Exception {
        final JInternalFrame pip = open("Pip Calculator");
        final String[] first = new String[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String all = "";
                // The text of every showing text field is joined with '|', in component order.
                for (Component c : components(pip)) if (c instanceof JTextField && c.isShowing()) all += ((JTextField) c).getText() + "|";
                // price of EURUSD, 1 lot, contract size 100000: a pip (0.0001) is worth 10
                if (!all.matches("1\\.\\d{4}\\|1\\.00\\|100000\\|10\\.0000\\|")) return null;
                // The first text that matches is kept; the poll ends only when a later matching
                // text differs, which can only be the price because the pattern pins the other
                // three fields.
                if (first[0] == null) first[0] = all;
                // the price follows the quote stream
                return all.equals(first[0]) ? null : Boolean.TRUE;
            }
        });
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                app.getMenu().mnuAbout_actionPerformed(null);
            }
        });
        String shown = answer(client.rs.t("About"), old, client.rs.t("Close"));
        // The About message must contain the version string of the function settings.
        assertTrue(shown, shown.contains(app.getFunctionCtrl().getString("version")));
    }

    @Test
    public void pollerKeepsServerTimeAndEndsASessionOverriddenElsewhere() throws Exception {
        final long before = cm.getServerTime().getTime();
        // Server time must move past its value at the start, showing that the poller keeps
        // updating it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cm.getServerTime().getTime() > before ? Boolean.TRUE : null;
            }
        });
        List<Window> old = showing();
        // A second connection to the same app server port logs the same user in a second time.
        Socket other = new Socket("127.0.0.1", client.appServer.getPort());
        try {
            FXLogin elsewhere = loginElsewhere(other, "client1", "client123", true);
            assertEquals(2, elsewhere.getLoginStatus());
            // The first client must show the Login Overridden message; once it is closed, no
            // worker remains.
            answer(client.rs.t("Login Overridden"), old, client.rs.t("Close"));
            assertTrue(app.getInternalFrameManager().getWorkerList().isEmpty());
            // The second session is logged out with its own session id before the socket closes.
            logoutElsewhere(other, elsewhere.getSessionID());
        } finally {
            other.close();
            // log in again for the other tests
            if (!app.isLoginWindowShowing()) {
                later(new Runnable() {
                    public void run() {
                        app.popUpLoginDialog();
                    }
                });
            }
            // cm is replaced with the new login's control manager, which every later test reads.
            cm = client.login("client1", "client123");
        }
    }

    @Test
    public void dealerAcceptedOrderPlaysTheSound() throws Exception {
        // A one-element array lets the anonymous clip count plays from inside its method.
        final int[] played = new int[1];
        // The real clip is kept and put back in the finally block.
        java.applet.AudioClip sound = cm.soundClip;
        cm.soundClip = new java.applet.AudioClip() {
            public void play() {
                played[0]++;
            }

            public void loop() {
            }

            public void stop() {
            }
        };
        try {
            // the shipped settings turn the sound on; the sound effect of Preferences is on by default
            assertTrue(cm.getPreferences().getEnableSoundEffect());
            final FXOrder order = MarketOrderJobsTest.requoted(client, new BigDecimal("0.5000"));
            assertTrue(MarketOrderJobsTest.answerRequote(client, order, "Accept").contains(client.rs.t("Success")));
            // Waits until the order is outstanding and the clip has played at least once; exactly
            // one play is then required.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    for (Object o : cm.getOutstandingOrderList())
                        if (((FXOrder) o).getID() == order.getID()) return played[0] > 0 ? Boolean.TRUE : null;
                    return null;
                }
            });
            assertEquals(1, played[0]);
        } finally {
            cm.soundClip = sound;
        }
    }

    /**
     * Opens a view through showFrame and waits until the count of visible frames grows, then
     * returns the frame titled with the view's translated name; a view that adds no frame would
     * keep the wait going.
     */
    private static JInternalFrame open(final String view) throws Exception {
        final int before = frames().size();
        onEventThread(new Runnable() {
            public void run() {
                app.getMenu().showFrame(view, null);
            }
        });
        return waitFor(new Callable<JInternalFrame>() {
            public JInternalFrame call() {
                return frames().size() > before ? frame(view) : null;
            }
        });
    }

    /**
     * Only visible frames count, so frames of a workspace not shown are left out.
     */
    private static List<JInternalFrame> frames() {
        List<JInternalFrame> list = new ArrayList<JInternalFrame>();
        for (JInternalFrame f : app.getDesktop().getAllFrames()) if (f.isVisible()) list.add(f);
        return list;
    }

    private static JInternalFrame frame(String view) {
        // Titles are matched by prefix against the translated view name; the first match wins and
        // null means none.
        for (JInternalFrame f : frames()) if (f.getTitle() != null && f.getTitle().startsWith(client.rs.t(view))) return f;
        return null;
    }

    private static InternalFrameWorker worker(String view) {
        List workers = app.getInternalFrameManager().getWorkerList();
        // Workers are matched by their untranslated name, unlike frame, which uses translated
        // titles.
        for (Object w : workers) if (((InternalFrameWorker) w).getName().equals(view)) return (InternalFrameWorker) w;
        return null;
    }

    private static void pressTab(final JTabbedPane tabs, final int index) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                Rectangle r = tabs.getBoundsAt(index);
                // A single press at the middle of the tab's bounds selects it the way a user's
                // press does, instead of setting the index directly.
                tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                        r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    /** Runs a Layout menu action and answers its file dialog with this file. */
    private static void chooseFile(Runnable action, final File file) throws Exception {
        // Windows already showing are recorded so only a chooser opened by the action is answered.
        final List<Window> old = showing();
        later(action);
        waitFor(new Callable<Boolean>() {
            // Time of the last approval sent; 0 means none yet.
            long approved;

            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    // Windows that are hidden or were showing before the action are skipped.
                    if (!w.isShowing() || old.contains(w)) continue;
                    for (Component c : components(w)) {
                        if (!(c instanceof JFileChooser)) continue;
                        final JFileChooser chooser = (JFileChooser) c;
                        // approve (again, if the dialog was not ready for the first one)
                        if (System.currentTimeMillis() - approved > 2000) {
                            // The time is set before the approval runs, so approvals are sent at
                            // most every 2000 ms while a chooser is still showing.
                            approved = System.currentTimeMillis();
                            later(new Runnable() {
                                public void run() {
                                    chooser.setSelectedFile(file.getAbsoluteFile());
                                    chooser.approveSelection();
                                }
                            });
                        }
                        // While a chooser is showing the poll returns null, so the wait ends only
                        // after the chooser is gone and at least one approval was sent.
                        return null;
                    }
                }
                return approved > 0 ? Boolean.TRUE : null;
            }
        });
    }

    private static JDialog openPreferences() throws Exception {
        List<Window> old = showing();
        later(new Runnable() {
            public void run() {
                app.getMenu().mnuPreferences_actionPerformed(null);
            }
        });
        // Opened through later, like the other dialogs here, and found as a new dialog titled
        // Preferences.
        return dialog(client.rs.t("Preferences"), old);
    }

    private static void selectAll(final JDialog dialog, final String text) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                for (Component c : components(dialog))
                    if (c instanceof JRadioButton && c.isShowing() && text.equals(((JRadioButton) c).getText())) ((JRadioButton) c).doClick();
            }
        });
    }

    /** Presses Save, answers its message and closes Preferences. */
    private static void save(JDialog prefs) throws Exception {
        // Windows are recorded before Save so the Success message is found as a new window.
        List<Window> old = showing();
        press(prefs, client.rs.t("Preferences-Save"));
        answer(client.rs.t("Success"), old, client.rs.t("OK"));
        press(prefs, client.rs.t("Close"));
        waitGone(prefs);
    }
}
