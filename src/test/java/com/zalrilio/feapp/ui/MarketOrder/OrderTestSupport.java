/*
 * Static helpers that find Swing components under a container by class, title or text and work
 * them as a user would, so the order tests can read tables and fill tickets. Lookups that may run
 * before the UI is ready (table, panel, tab, row and the menu item in view) go through waitFor,
 * with callables that return null while nothing matches. Actions that change components run
 * through onEventThread. Actions that may open a modal dialog (clickCell, and the menu click in
 * view) are queued with later so the test thread is not held. submit and refusal record the
 * showing windows before pressing a button and pass that list to dialog to pick up the
 * confirmation, reply or Error window that follows.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.StandInClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.Callable;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import static com.zalrilio.feapp.StandInClient.*;

/**
 * Test support for the order jobs: finds the tables and fields of the client's panels and works
 * them as a user would (cell clicks through the table's own mouse handling, typed text, buttons).
 */
public class OrderTestSupport {

    /** The first showing table under a component of the given panel class. */
    public static JTable table(final Container root, final Class panel) throws Exception {
        // Only a showing table inside a showing panel of the class counts, so a table on an
        // unselected tab is skipped. The first match in components order wins.
        return waitFor(new Callable<JTable>() {
            public JTable call() {
                for (Component c : components(root))
                    if (panel.isInstance(c) && c.isShowing())
                        for (Component k : components(c))
                            if (k instanceof JTable && k.isShowing()) return (JTable) k;
                return null;
            }
        });
    }

    /** The first showing component of a class under root. */
    public static <T extends Component> T panel(final Container root, final Class<T> type) throws Exception {
        return waitFor(new Callable<T>() {
            public T call() {
                for (Component c : components(root))
                    if (type.isInstance(c) && c.isShowing()) return type.cast(c);
                return null;
            }
        });
    }

    /** Shows the tab of this title of the tabbed pane under root that has it. */
    public static void tab(final Container root, final String title) throws Exception {
        // Only a tabbed pane that has a tab of exactly this title is taken, so the right pane is
        // chosen when several are showing.
        final javax.swing.JTabbedPane tabs = waitFor(new Callable<javax.swing.JTabbedPane>() {
            public javax.swing.JTabbedPane call() {
                for (Component c : components(root))
                    if (c instanceof javax.swing.JTabbedPane && c.isShowing() && ((javax.swing.JTabbedPane) c).indexOfTab(title) >= 0)
                        return (javax.swing.JTabbedPane) c;
                return null;
            }
        });
        onEventThread(new Runnable() {
            public void run() {
                // indexOfTab is looked up again on the event thread at the moment of selection.
                tabs.setSelectedIndex(tabs.indexOfTab(title));
            }
        });
    }

    /**
     * The header text must match exactly, so callers pass the translated name from client.rs.t. An
     * unknown name fails at once instead of being waited for.
     */
    public static int column(JTable table, String name) {
        for (int c = 0; c < table.getColumnCount(); c++)
            if (name.equals(table.getColumnName(c))) return c;
        throw new AssertionError("no column " + name);
    }

    /**
     * Each cell is compared through String.valueOf, so a null cell reads as "null" and a number as
     * its toString. The call waits until some row matches and returns the first such row.
     */
    public static int row(final JTable table, final int column, final String value) throws Exception {
        return waitFor(new Callable<Integer>() {
            public Integer call() {
                for (int r = 0; r < table.getRowCount(); r++)
                    if (value.equals(String.valueOf(table.getValueAt(r, column)))) return r;
                return null;
            }
        });
    }

    /** Clicks a table cell with the mouse, without waiting (the click may open a modal dialog). */
    public static void clickCell(final JTable table, final int row, final int column) {
        // The events are dispatched straight to the table so its own mouse listeners run. The call
        // is queued with later because a listener may open a modal dialog, which would block any
        // call that waits for it.
        StandInClient.later(new Runnable() {
            public void run() {
                Rectangle r = table.getCellRect(row, column, true);
                // The click lands in the centre of the cell: a cell at x 100 and width 80 is
                // clicked at x 140.
                int x = r.x + r.width / 2, y = r.y + r.height / 2;
                long now = System.currentTimeMillis();
                // Press, release and click are sent in that order, with a click count of 1 and
                // button 1, as a real left click produces.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    /** All cell values of the tables in a component, to read a reply dialog. */
    public static String tableText(Component root) {
        // Each cell ends with '|' and each row with a newline, so a row holding EURUSD and 1.1000
        // reads "EURUSD|1.1000|". Every table under root is included, whether showing or not.
        StringBuilder text = new StringBuilder();
        for (Component c : components(root))
            if (c instanceof JTable) {
                JTable t = (JTable) c;
                for (int r = 0; r < t.getRowCount(); r++) {
                    for (int col = 0; col < t.getColumnCount(); col++) text.append(t.getValueAt(r, col)).append('|');
                    text.append('\n');
                }
            }
        return text.toString();
    }

    /** The editable text fields of a dialog in screen order (size and price fields). */
    public static JTextComponent field(Container root, int index) {
        // Only showing, enabled and editable text components are counted, so index 0 is the first
        // field a user can type into, and disabled or read-only fields do not shift the numbering.
        int i = 0;
        for (Component c : components(root))
            if (c instanceof JTextComponent && c.isShowing() && c.isEnabled() && ((JTextComponent) c).isEditable())
                if (i++ == index) return (JTextComponent) c;
        throw new AssertionError("no field " + index + " in " + text(root));
    }

    public static void type(final Container root, final int index, final String value) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                // setText replaces the whole content, so the field need not be cleared first. The
                // field is also looked up on the event thread.
                field(root, index).setText(value);
            }
        });
    }

    /**
     * Clicks the first showing radio button whose text equals radio. doClick fires its action
     * listeners as a user click does, and when no button matches an AssertionError is thrown
     * there.
     */
    public static void choose(final Container root, final String radio) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                for (Component c : components(root))
                    if (c instanceof JRadioButton && radio.equals(((JRadioButton) c).getText()) && c.isShowing()) {
                        ((JRadioButton) c).doClick();
                        return;
                    }
                throw new AssertionError("no choice " + radio);
            }
        });
    }

    /**
     * Selects the first matching item in the first showing combo box that has it, comparing items
     * through String.valueOf. Later boxes are not searched once a match is found.
     */
    public static void selectItem(final Container root, final String item) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                for (Component c : components(root))
                    if (c instanceof JComboBox && c.isShowing()) {
                        JComboBox box = (JComboBox) c;
                        for (int i = 0; i < box.getItemCount(); i++)
                            if (item.equals(String.valueOf(box.getItemAt(i)))) {
                                box.setSelectedIndex(i);
                                return;
                            }
                    }
                throw new AssertionError("no item " + item);
            }
        });
    }

    /** Opens a view from the View menu of the main window. */
    public static void view(final StandInClient client, final String name) throws Exception {
        // Waits until the main frame's View menu holds an item whose text equals the translated
        // name.
        final JMenuItem item = waitFor(new Callable<JMenuItem>() {
            public JMenuItem call() {
                for (Component c : components(client.app.getMainFrame()))
                    if (c instanceof javax.swing.JMenu && client.rs.t("View").equals(((javax.swing.JMenu) c).getText()))
                        for (Component k : ((javax.swing.JMenu) c).getMenuComponents())
                            if (k instanceof JMenuItem && client.rs.t(name).equals(((JMenuItem) k).getText())) return (JMenuItem) k;
                return null;
            }
        });
        // The item is clicked with later because the view it opens may show a dialog.
        later(new Runnable() {
            public void run() {
                item.doClick();
            }
        });
    }

    /**
     * Presses the ticket's submit button, confirms the "are you sure" question and returns the
     * reply dialog's table text after closing it.
     */
    public static String submit(StandInClient client, final JDialog ticket, final String button, String replyTitle) throws Exception {
        // The ticket's own title is used as the confirmation's title, and the text of
        // Order_Confirm as the confirming button.
        return submit(client, ticket, button, ticket.getTitle(), client.rs.t("Order_Confirm"), replyTitle);
    }

    public static String submit(StandInClient client, final JDialog ticket, final String button, String confirmTitle,
                                String confirmButton, String replyTitle) throws Exception {
        // The windows showing before the press, so each dialog looked for afterwards is one that
        // was not already there.
        List<Window> old = showing();
        // Waits until the button exists and is enabled before pressing it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AbstractButton b = findButton(ticket, button);
                return b != null && b.isEnabled() ? Boolean.TRUE : null;
            }
        });
        press(ticket, button);
        JDialog confirm;
        // When no confirmation appears, the failure message lists the title and text of every
        // showing window, which reveals, for example, an Error message raised by the press.
        try {
            confirm = dialog(confirmTitle, old);
        } catch (AssertionError e) {
            StringBuilder shown = new StringBuilder();
            for (Window w : showing()) shown.append(w instanceof JDialog ? ((JDialog) w).getTitle() : "").append(": ").append(text(w)).append('\n');
            throw new AssertionError("no confirmation; showing:\n" + shown);
        }
        press(confirm, confirmButton);
        // The reply is looked for against the same old list; the confirmation was new as well, but
        // it carries a different title.
        JDialog reply = dialog(replyTitle, old);
        // The table text is read before OK closes the reply.
        String text = tableText(reply);
        press(reply, client.rs.t("OK"));
        waitGone(reply);
        return text;
    }

    /** Presses a ticket button and returns the text of the error message it shows (then closed). */
    public static String refusal(StandInClient client, JDialog ticket, String button) throws Exception {
        List<Window> old = showing();
        press(ticket, button);
        // An Error dialog is expected here, and its text is returned after dismiss has closed it.
        return dismiss(dialog(client.rs.t("Error"), old));
    }

    /** Closes a message with its (only) button and returns its text. */
    public static String dismiss(final JDialog message) throws Exception {
        // The text is read before the press, because the dialog is gone afterwards.
        String text = text(message);
        // The first showing button with a non-empty label is pressed, which closes a message that
        // has a single button.
        for (Component c : components(message))
            if (c instanceof AbstractButton && c.isShowing() && ((AbstractButton) c).getText() != null
                    && ((AbstractButton) c).getText().length() > 0) {
                press(message, ((AbstractButton) c).getText());
                break;
            }
        waitGone(message);
        return text;
    }
}
