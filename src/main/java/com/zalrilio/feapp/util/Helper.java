package com.zalrilio.feapp.util;

import com.zalrilio.feapp.ui.Quote.QuoteHelper;
import com.zalrilio.AutoUpdate.AutoUpdateUI;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.ui.ColorConfig;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.ResetUI;
import com.zalrilio.feapp.ui.util.JCustomInternalFrame;
import com.zalrilio.model.FXBranchCurrency;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.servermodel.FXClientProductParamEx;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

/**
 * Static helpers shared by the panels: number and date formatting, the app-server codec,
 * dialogs and frames, and table utilities. The class is never instantiated.
 */
public final class Helper {

    private static Logger logger = Logger.getLogger("Helper");

    /**
     * Zero used as the default amount, e.g. when a result column is missing.
     */
    public static final BigDecimal ZERO = new BigDecimal(0);

    /**
     * Decimals shown by format(BigDecimal); set from the branch currency at login, 2 until then.
     */
    private static int currencyDecimal = 2;

    private static Random random = new Random();

    private Helper() {
    }

    /* ---------------------------------------------------------------- codec */

    /**
     * Serializes obj (Java serialization) and returns it as one line of Base64 text without line
     * breaks, the form the app server reads, e.g. a RequestCmd or a LinkedHashMap batch of them.
     * An object that cannot be serialized throws UncheckedIOException.
     */
    public static String toBase64String(Serializable obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // The stream is closed before toByteArray so its buffered block data is flushed into
            // bos; reading bos earlier would give a truncated object.
            oos.close();
            return Base64.encodeBytes(bos.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reverses toBase64String: decodes the Base64 line and reads back the serialized object.
     * A line that is not Base64 throws IllegalArgumentException, one that holds no serialized
     * object UncheckedIOException, and a null line NullPointerException.
     */
    public static Serializable fromBase64String(String s) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s)));
            try {
                // The read object must be Serializable or the cast throws ClassCastException. A
                // class that is missing from the client classpath surfaces as
                // IllegalStateException, not as an I/O error.
                return (Serializable) ois.readObject();
            } finally {
                ois.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /* ---------------------------------------------------------------- numbers */

    /**
     * Rounds value half up to the decimals of the currency pair.
     */
    public static BigDecimal formatDecimal(BigDecimal value, FXCurrencyPair pair) {
        return formatDecimal(value, pair.getDecimal());
    }

    /**
     * Rounds value half up to the given number of decimals, e.g. 1.234567 with 4 gives 1.2346.
     * A null value gives null.
     */
    public static BigDecimal formatDecimal(BigDecimal value, int decimal) {
        if (value == null) {
            return null;
        }
        return value.setScale(decimal, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Rounds a number read from a result row or typed as text to the decimals of the currency
     * pair.
     */
    public static BigDecimal formatDecimal(Object value, FXCurrencyPair pair) {
        return formatDecimal(value, pair.getDecimal());
    }

    /**
     * Rounds a number read from a result row (a BigDecimal or other Number) or typed as text half
     * up to the given number of decimals. A null value gives null.
     */
    public static BigDecimal formatDecimal(Object value, int decimal) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return formatDecimal((BigDecimal) value, decimal);
        }
        // Any other Number goes through its text form, so a Double 0.1 becomes 0.1 rather than its
        // binary expansion. Text that is not a number throws NumberFormatException, and so does a
        // Double NaN or Infinity.
        return formatDecimal(new BigDecimal(value.toString().trim()), decimal);
    }

    /**
     * Formats value with exactly decimal digits after the point and no grouping,
     * e.g. 1234.5 with 2 gives "1234.50".
     */
    public static String formatPrice(BigDecimal value, int decimal) {
        return formatPrice(value, decimal, false);
    }

    /**
     * Formats value rounded half up to decimal digits; with grouping thousands are separated by
     * commas, e.g. 1234567.891 with 2 gives "1,234,567.89". A negative decimal counts as 0 and a
     * null value gives "".
     */
    public static String formatPrice(BigDecimal value, int decimal, boolean grouping) {
        if (value == null) {
            return "";
        }
        // Rounding is done in BigDecimal with the same scale the format prints, so DecimalFormat
        // never rounds a second time. A negative decimal is clamped here and in getDecimalFormat
        // alike.
        return getDecimalFormat(decimal, grouping).format(formatDecimal(value, Math.max(decimal, 0)));
    }

    /**
     * Formats a price held as a double, e.g. a chart value, as formatPrice(BigDecimal, int) does.
     */
    public static String formatPrice(double value, int decimal) {
        // valueOf uses the shortest text of the double, so 0.1 formats as 0.1 and not as its
        // binary expansion.
        return formatPrice(BigDecimal.valueOf(value), decimal);
    }

    /**
     * Formats an amount in the branch currency set by setBigDecimalFormatCurrency, with commas.
     */
    public static String format(BigDecimal value) {
        return formatPrice(value, currencyDecimal, true);
    }

    /**
     * Formats an amount in the given currency: its symbol, then the amount with its decimals.
     */
    public static String format(FXBranchCurrency currency, BigDecimal value) {
        // The currency's own calc decimals are used. The symbol goes directly before the number,
        // e.g. "$" with 2 decimals and 1234.5 gives "$1,234.50", and -5 gives "$-5.00".
        return currency.getSymbol() + formatPrice(value, currency.getCalcDecimal(), true);
    }

    /**
     * Formats an amount in the branch currency behind the given prefix, e.g. a currency symbol.
     */
    public static String format(String prefix, BigDecimal value) {
        return prefix + format(value);
    }

    /**
     * Sets the currency whose decimals format(BigDecimal) uses.
     */
    public static void setBigDecimalFormatCurrency(FXBranchCurrency currency) {
        // A negative calc decimal is stored as 0, so format(BigDecimal) always gets a valid scale.
        currencyDecimal = Math.max(currency.getCalcDecimal(), 0);
    }

    private static DecimalFormat getDecimalFormat(int decimal, boolean grouping) {
        // ENGLISH symbols keep "." as the decimal point and "," as the separator whatever the
        // default locale is. The "0" pattern keeps one integer digit, e.g. 0.5 with 2 gives
        // "0.50".
        DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        df.setGroupingUsed(grouping);
        df.setGroupingSize(3);
        df.setMinimumFractionDigits(Math.max(decimal, 0));
        df.setMaximumFractionDigits(Math.max(decimal, 0));
        df.setRoundingMode(java.math.RoundingMode.HALF_UP);
        return df;
    }

    /**
     * Rounds a lot size to 6 decimals so that repeated subtraction leaves no binary residue,
     * e.g. 0.3 - 0.1 - 0.2 gives 0.0.
     */
    public static double roundDouble(double d) {
        // valueOf goes through Double.toString, so 0.1 + 0.2 (0.30000000000000004) becomes 0.3.
        // Sizes finer than 6 decimals are rounded away.
        return BigDecimal.valueOf(d).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Parses an int; empty text or text that is not a number gives 0.
     */
    public static int parseInt(String s) {
        return UtilWorker.parseInt(s, 0);
    }

    /**
     * Size typed by the user as a whole number above 0; else -1 for empty text, -2 for a number
     * that is 0 or less and -3 for text that is not a whole number.
     */
    public static int getPositiveSize(String s) {
        if (s == null || s.trim().length() == 0) {
            return -1;
        }
        try {
            int i = Integer.parseInt(s.trim());
            // Text beyond the int range throws NumberFormatException and gives -3, not -2.
            return i > 0 ? i : -2;
        } catch (NumberFormatException e) {
            return -3;
        }
    }

    /**
     * Size typed by the user as a number above 0; else -1 for empty text, -2 for a number that is
     * 0 or less and -3 for text that is not a number.
     */
    public static BigDecimal getPositiveBigDecimalSize(String s) {
        BigDecimal bd = getNonNegativeBigDecimalSize(s);
        // Only a valid 0 is turned into -2. The codes -1, -2 and -3 from
        // getNonNegativeBigDecimalSize are non-zero and pass through unchanged. A valid size is
        // never negative, so the codes cannot collide with one.
        if (bd.signum() == 0) {
            return new BigDecimal(-2);
        }
        return bd;
    }

    /**
     * Size typed by the user as a number of 0 or more; else -1 for empty text, -2 for a negative
     * number and -3 for text that is not a number.
     */
    public static BigDecimal getNonNegativeBigDecimalSize(String s) {
        if (s == null || s.trim().length() == 0) {
            return new BigDecimal(-1);
        }
        try {
            // BigDecimal also accepts exponent text such as "1E3", which counts as 1000 here.
            BigDecimal bd = new BigDecimal(s.trim());
            return bd.signum() < 0 ? new BigDecimal(-2) : bd;
        } catch (NumberFormatException e) {
            return new BigDecimal(-3);
        }
    }

    /**
     * Reads a colour written as "r,g,b"; text that cannot be read gives def.
     */
    public static Color string2Color(String s, Color def) {
        try {
            // A null s, fewer than three parts, a non-number, or a part outside 0..255 (rejected
            // by Color) all end in the catch and give def. Parts after the third are ignored.
            String[] rgb = s.split(",");
            return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
                    Integer.parseInt(rgb[2].trim()));
        } catch (Exception e) {
            return def;
        }
    }

    /* ---------------------------------------------------------------- dates */

    /**
     * Client date, e.g. "12/31/2008".
     */
    public static String getFormatDate(Date date) {
        return format(FEConst.clientDateFormat, date);
    }

    /**
     * Client date and time, e.g. "12/31/2008 23:59:59".
     */
    public static String getFormatDateAndTime(Date date) {
        return format(FEConst.clientDateTimeFormat, date);
    }

    /**
     * Client date in the server time zone, which ControlManager sets at login.
     */
    public static String getFormatDateSTZ(Date date) {
        return format(FEConst.clientDateFormatSTZ, date);
    }

    /**
     * Date as the server's stored procedures take it.
     */
    public static String getServerFormatDate(Date date) {
        return format(FEConst.serverDateFormat, date);
    }

    /**
     * Server date in the server time zone, which ControlManager sets at login.
     */
    public static String getServerFormatDateSTZ(Date date) {
        return format(FEConst.serverDateFormatSTZ, date);
    }

    private static String format(SimpleDateFormat df, Date date) {
        if (date == null) {
            return "";
        }
        // SimpleDateFormat keeps parse and format state in the instance, and the FEConst formats
        // are shared by every caller, so each use locks the format itself. Callers that use the
        // same format elsewhere should lock it too.
        synchronized (df) {
            return df.format(date);
        }
    }

    /**
     * Parses s with df into a Calendar; text that cannot be parsed gives the current time.
     */
    public static Calendar getCalendarFromString(SimpleDateFormat df, String s) {
        Calendar cal = Calendar.getInstance();
        try {
            // Same lock as in format, since parse uses the same shared state. When parsing fails,
            // cal keeps the current time and only a warning is logged, so callers cannot tell bad
            // text from "now".
            synchronized (df) {
                cal.setTime(df.parse(s));
            }
        } catch (ParseException e) {
            logger.log(Level.WARNING, "Cannot parse date " + s, e);
        }
        return cal;
    }

    /**
     * The one-month period starting on day: [start at 00:00:00, one month later less a day at
     * 23:59:59], both Calendars.
     */
    public static ArrayList getPeriodByStartDay(Date day) {
        Calendar from = startOfDay(day);
        Calendar to = (Calendar) from.clone();
        // Calendar.add clamps to the last day of a shorter month. From Jan 15 the period ends Feb
        // 14 23:59:59.999, but from Jan 31 it ends Feb 27 (or Feb 28 in a leap year), not at the
        // month end.
        to.add(Calendar.MONTH, 1);
        to.add(Calendar.DATE, -1);
        // Millisecond 999 lets a time stamp up to the last instant of the day fall inside the
        // period.
        endOfDay(to);
        ArrayList period = new ArrayList(2);
        period.add(from);
        period.add(to);
        return period;
    }

    /**
     * The one-month period ending on day: [one month earlier plus a day at 00:00:00, day at
     * 23:59:59], both Calendars.
     */
    public static ArrayList getPeriodByEndDay(Date day) {
        Calendar to = startOfDay(day);
        endOfDay(to);
        // from is built from day again, not cloned from to, because to already carries the
        // end-of-day time. From Feb 14 it gives Jan 15 00:00. From Mar 31 it gives Feb 28 (or 29),
        // then Mar 1.
        Calendar from = startOfDay(day);
        from.add(Calendar.MONTH, -1);
        from.add(Calendar.DATE, 1);
        ArrayList period = new ArrayList(2);
        period.add(from);
        period.add(to);
        return period;
    }

    private static Calendar startOfDay(Date day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private static void endOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
    }

    /* ---------------------------------------------------------------- dialogs and frames */

    /**
     * Modal dialog holding panel, centred over owner.
     */
    public static JDialog createDialog(String title, JPanel panel, Frame owner) {
        return createDialog(title, panel, owner, true);
    }

    public static JDialog createDialog(String title, JPanel panel, Frame owner, boolean modal) {
        return AutoUpdateUI.createDialog(title, panel, owner, modal);
    }

    /**
     * Shows panel in a modal dialog and returns when it is closed.
     */
    public static void dialogPopup(String title, JPanel panel, Frame owner) {
        JDialog dialog = createDialog(title, panel, owner, true);
        // The dialog is modal, so setVisible blocks until it is closed.
        dialog.setVisible(true);
    }

    /**
     * Packs dialog, centres it over the frame of panel and shows it.
     */
    public static void show(JPanel panel, JDialog dialog, boolean visible) {
        dialog.pack();
        // pack comes first so the dialog has its size when it is centred.
        setComponentToCenter(dialog, findParentFrame(panel));
        dialog.setVisible(visible);
    }

    /**
     * Frame holding panel, centred over owner; the caller shows it.
     */
    public static JFrame createFrame(String title, JPanel panel, Frame owner) {
        JFrame frame = new JFrame(title);
        frame.getContentPane().add(panel);
        // The frame is packed before centring for the same reason as in show.
        frame.pack();
        setComponentToCenter(frame, owner);
        return frame;
    }

    /**
     * Internal frame holding panel; the caller adds it to the desktop.
     */
    public static JInternalFrame createInternalFrame(String title, JPanel panel, Frame owner) {
        JInternalFrame frame = new JCustomInternalFrame(title, true, true, true, true);
        frame.getContentPane().add(panel);
        frame.pack();
        return frame;
    }

    public static void disposeParentDialog(Component comp) {
        AutoUpdateUI.disposeParentDialog(comp);
    }

    public static JDialog findParentDialog(Component comp) {
        return (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, comp);
    }

    /**
     * The Frame that holds comp (comp itself if it is one), or null.
     */
    public static Frame findParentFrame(Component comp) {
        if (comp instanceof Frame) {
            return (Frame) comp;
        }
        Component c = comp;
        while (c != null) {
            if (c instanceof Frame) {
                return (Frame) c;
            }
            if (c instanceof java.awt.Window) {
                // a dialog: carry on with its owner
                c = ((java.awt.Window) c).getOwner();
            } else {
                c = c.getParent();
            }
        }
        return null;
    }

    public static JFrame findParentJFrame(Container comp) {
        return (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, comp);
    }

    public static JInternalFrame findParentInternalFrame(Component comp) {
        return (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, comp);
    }

    /**
     * The first of the two that is not null.
     */
    public static Object nvl(Object o1, Object o2) {
        return o1 != null ? o1 : o2;
    }

    public static void setComponentToCenter(Component comp, Component parent) {
        AutoUpdateUI.setComponentToCenter(comp, parent);
    }

    /**
     * Moves the dialog, where it has been placed, just far enough to lie wholly on the screen's
     * usable area (the top-left corner wins when the dialog is larger).
     */
    public static void setLocation(JDialog dialog) {
        Rectangle screen = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // min first and max second, so when the dialog is larger than the usable area the top-left
        // corner stays on screen. Example: usable width 1280 and a 400-wide dialog at x 1000 moves
        // to 880.
        int x = Math.min(dialog.getX(), screen.x + screen.width - dialog.getWidth());
        int y = Math.min(dialog.getY(), screen.y + screen.height - dialog.getHeight());
        dialog.setLocation(Math.max(x, screen.x), Math.max(y, screen.y));
    }

    /**
     * The bounds comp would have centred on the screen.
     */
    public static Rectangle getCenterRectangle(Component comp) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = comp.getSize();
        // Example: a 1280x1024 screen and a 400x300 component give x 440, y 362. The component
        // must already have its size, e.g. after pack; with a size of 0 its corner lands on the
        // centre.
        return new Rectangle((screen.width - size.width) / 2, (screen.height - size.height) / 2,
                size.width, size.height);
    }

    /**
     * Shows the window centred on the screen.
     */
    public static void show(Window window, boolean visible) {
        window.setBounds(getCenterRectangle(window));
        window.setVisible(visible);
    }

    /**
     * Shows the window shifted by a random offset of up to range pixels from the centre of the
     * screen, so that several windows of the same kind do not hide each other.
     */
    public static void showRandom(Window dialog, boolean visible, int range) {
        Rectangle r = getCenterRectangle(dialog);
        // nextInt(range * 2 + 1) - range gives an offset from -range to range, e.g. -20..20 for
        // 20. range 0 gives no offset, and a negative range throws IllegalArgumentException.
        // max(0, ...) keeps the corner from going off the top or left.
        dialog.setLocation(Math.max(0, r.x + random.nextInt(range * 2 + 1) - range),
                Math.max(0, r.y + random.nextInt(range * 2 + 1) - range));
        dialog.setVisible(visible);
        dialog.toFront();
    }

    /**
     * As showRandom, then lets the shown dialog fit its components to the current fonts.
     */
    public static void showResetUIRandom(Window dialog, boolean visible, int range) {
        showRandom(dialog, visible, range);
        // resetUI runs only after the window has been shown by showRandom.
        if (dialog instanceof ResetUI) {
            ((ResetUI) dialog).resetUI();
        }
    }

    public static void showWaitCursor(Component comp) {
        comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public static void showDefaultCursor(Component comp) {
        comp.setCursor(Cursor.getDefaultCursor());
    }

    public static void showPopupMenu(Component invoker, JPopupMenu menu, int x, int y) {
        menu.show(invoker, x, y);
    }

    /**
     * Tells the user that the app server cannot be reached.
     */
    public static void popupLostAppServerMessage(Component comp, RS rs) {
        JOptionPane.showMessageDialog(comp, rs.t("No connection is available"), rs.t("Connection Failure"),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Tells the user that the quote server cannot be reached.
     */
    public static void popupLostQuoteServerMessage(Component comp, RS rs) {
        JOptionPane.showMessageDialog(comp, rs.t("No connection is available"), rs.t("Connection Failure"),
                JOptionPane.ERROR_MESSAGE);
    }

    /* ---------------------------------------------------------------- desktop frames */

    /**
     * The visible internal frame in front on the desktop, or null when there is none.
     */
    public static Component getTopMostComponentFromDesktop(JDesktopPane desktop) {
        // a layered pane keeps its children from front (index 0) to back
        Component[] comps = desktop.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JInternalFrame && comps[i].isVisible()) {
                return comps[i];
            }
        }
        return null;
    }

    /**
     * Moves frame to x, y, kept inside the desktop.
     */
    public static void setJInternalFrameLocation(JDesktopPane desktop, JInternalFrame frame, int x, int y) {
        Dimension d = desktop.getSize();
        // A desktop with size 0 has not been laid out yet, so the position is not clamped. After
        // clamping, max(0) keeps the top-left corner inside when the frame is larger than the
        // desktop.
        if (d.width > 0 && x + frame.getWidth() > d.width) {
            x = d.width - frame.getWidth();
        }
        if (d.height > 0 && y + frame.getHeight() > d.height) {
            y = d.height - frame.getHeight();
        }
        frame.setLocation(Math.max(x, 0), Math.max(y, 0));
    }

    /**
     * Resizes frame to width, height, no larger than the desktop.
     */
    public static void setJInternalFrameSize(JDesktopPane desktop, JInternalFrame frame, int width, int height) {
        Dimension d = desktop.getSize();
        // Same size-0 guard as setJInternalFrameLocation: an unlaid desktop leaves the size as
        // asked.
        if (d.width > 0 && width > d.width) {
            width = d.width;
        }
        if (d.height > 0 && height > d.height) {
            height = d.height;
        }
        frame.setSize(width, height);
    }

    /**
     * Moves a detached frame to x, y, kept on the screen.
     */
    public static void setJFrameLocation(JDesktopPane desktop, JFrame frame, int x, int y) {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // The screen size is used here, so the desktop argument is not read;
        // restoreJFrameSizeAndPosition passes null.
        if (x + frame.getWidth() > d.width) {
            x = d.width - frame.getWidth();
        }
        if (y + frame.getHeight() > d.height) {
            y = d.height - frame.getHeight();
        }
        frame.setLocation(Math.max(x, 0), Math.max(y, 0));
    }

    /**
     * Resizes a detached frame to width, height, no larger than the screen.
     */
    public static void setJFrameSize(JDesktopPane desktop, JFrame frame, int width, int height) {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        frame.setSize(Math.min(width, d.width), Math.min(height, d.height));
    }

    /**
     * Brings a minimized internal frame back, inside the desktop, in front and selected.
     */
    public static void restoreJInternalFrameSizeAndPosition(JDesktopPane desktop, JInternalFrame frame) {
        try {
            if (frame.isIcon()) {
                frame.setIcon(false);
            }
            // Size is clamped before location because the location clamp uses the frame's width
            // and height; the other order would place the frame by its old size.
            setJInternalFrameSize(desktop, frame, frame.getWidth(), frame.getHeight());
            setJInternalFrameLocation(desktop, frame, frame.getX(), frame.getY());
            frame.setVisible(true);
            frame.toFront();
            // setSelected may be vetoed. The frame then stays restored and in front but
            // unselected, and the veto is only logged.
            frame.setSelected(true);
        } catch (java.beans.PropertyVetoException e) {
            logger.log(Level.FINE, "Frame refused to restore", e);
        }
    }

    /**
     * Brings a minimized detached frame back, on the screen and in front.
     */
    public static void restoreJFrameSizeAndPosition(JFrame frame) {
        if ((frame.getExtendedState() & Frame.ICONIFIED) != 0) {
            // Only the ICONIFIED bit is cleared, so a frame that was maximized before it was
            // minimized comes back maximized.
            frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
        }
        setJFrameSize(null, frame, frame.getWidth(), frame.getHeight());
        setJFrameLocation(null, frame, frame.getX(), frame.getY());
        frame.setVisible(true);
        frame.toFront();
    }

    /* ---------------------------------------------------------------- components */

    /**
     * Every component inside comp, at any depth.
     */
    public static ArrayList getComponentList(JComponent comp) {
        ArrayList list = new ArrayList();
        addComponents(comp, list);
        return list;
    }

    private static void addComponents(Container c, ArrayList list) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            list.add(children[i]);
            // Every AWT Component that is a Container is walked. The list holds each parent before
            // its own children, depth first.
            if (children[i] instanceof Container) {
                addComponents((Container) children[i], list);
            }
        }
    }

    /**
     * Widest of the texts in labels measured as a label draws them.
     */
    public static int getComponentTextMaxWidth(ArrayList labels) {
        JLabel label = new JLabel();
        int max = 0;
        for (int i = 0; i < labels.size(); i++) {
            // One label is reused only for its font. An entry that cannot be measured counts as 0,
            // and a null entry is measured as the text "null".
            max = Math.max(max, getComponentTextWidth(label, String.valueOf(labels.get(i)), 0));
        }
        return max;
    }

    /**
     * Tallest of the texts in labels measured as a label draws them.
     */
    public static int getComponentTextMaxHeight(ArrayList labels) {
        JLabel label = new JLabel();
        int max = 0;
        for (int i = 0; i < labels.size(); i++) {
            label.setText(String.valueOf(labels.get(i)));
            max = Math.max(max, label.getPreferredSize().height);
        }
        return max;
    }

    /**
     * Width of text in the font of label; def when it cannot be measured.
     */
    public static int getComponentTextWidth(JLabel label, String text, int def) {
        try {
            FontMetrics fm = label.getFontMetrics(label.getFont());
            return fm.stringWidth(text) + label.getInsets().left * 3 + 5;
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Gives the button the size its text needs, but not less than minWidth by minHeight.
     */
    public static void setComponentOptimumSize(JComponent comp, String text, int minWidth, int minHeight) {
        FontMetrics fm = comp.getFontMetrics(comp.getFont());
        java.awt.Insets in = comp.getInsets();
        int w = Math.max(minWidth, fm.stringWidth(text) + in.left + in.right + 10);
        int h = Math.max(minHeight, fm.getHeight() + in.top + in.bottom);
        Dimension d = new Dimension(w, h);
        // Preferred, minimum and maximum are all set to the same size, so layout managers keep the
        // component at exactly this size.
        comp.setPreferredSize(d);
        comp.setMinimumSize(d);
        comp.setMaximumSize(d);
    }

    /**
     * Sets the display name shown on the chooser panel's tab to text.
     */
    public static void setChildLabelText(AbstractColorChooserPanel panel, String text) {
        ArrayList list = getComponentList(panel);
        for (int i = 0; i < list.size(); i++) {
            // Only the first JLabel found, in the depth-first order of getComponentList, gets the
            // text.
            if (list.get(i) instanceof JLabel) {
                ((JLabel) list.get(i)).setText(text);
                return;
            }
        }
    }

    /**
     * Limits what can be typed into the text field the key event comes from.
     */
    public static void textFieldKeyPressedSizeRetristion(KeyEvent e, DocumentSizeFilter filter) {
        if (e.getSource() instanceof JTextComponent) {
            javax.swing.text.Document doc = ((JTextComponent) e.getSource()).getDocument();
            if (doc instanceof AbstractDocument) {
                ((AbstractDocument) doc).setDocumentFilter(filter);
            }
        }
    }

    /**
     * Font able to show the branch currency symbols ($, yen, euro, pound) together with the
     * script of the language ("zh_TW", "zh_GB", "ja", else Latin): the first logical font that
     * can, "Dialog" when none can.
     */
    public static Font getCurrencySymbolFont(String langCode) {
        String sample = "$\u00A5\u20AC\u00A3";
        // Any code starting with "zh" gets the Chinese sample, so the font must also cover Han
        // characters.
        if (langCode != null && langCode.startsWith("zh")) {
            sample += "\u4E2D\u6587";
        } else if ("ja".equals(langCode)) {
            sample += "\u65E5\u672C\u8A9E";
        }
        String[] names = {"Dialog", "SansSerif", "Serif"};
        for (int i = 0; i < names.length; i++) {
            Font f = new Font(names[i], Font.PLAIN, 12);
            // -1 means the font can show every character of the sample.
            if (f.canDisplayUpTo(sample) == -1) {
                return f;
            }
        }
        return new Font("Dialog", Font.PLAIN, 12);
    }

    /**
     * Font able to show the symbol of currency for the language.
     */
    public static Font getCurrencySymbolFont(String langCode, FXBranchCurrency currency) {
        Font font = getCurrencySymbolFont(langCode);
        // The language font is tried first at its own size, so the symbol matches the surrounding
        // text when possible.
        String[] names = {font.getName(), "SansSerif", "Serif"};
        for (int i = 0; i < names.length; i++) {
            Font f = new Font(names[i], Font.PLAIN, font.getSize());
            if (f.canDisplayUpTo(currency.getSymbol()) == -1) {
                return f;
            }
        }
        return font;
    }

    public static ImageIcon getImageIcon(Class c, String resource) {
        return QuoteHelper.getImageIcon(c, resource);
    }

    public static ImageIcon getImageIconAdd(Class c) {
        return getImageIcon(c, "com/zalrilio/feapp/images/general/Add16.gif");
    }

    public static ImageIcon getImageIconDelete(Class c) {
        return getImageIcon(c, "com/zalrilio/feapp/images/general/Delete16.gif");
    }

    public static ImageIcon getImageIconRefresh(Class c) {
        return getImageIcon(c, "com/zalrilio/feapp/images/general/Refresh16.gif");
    }

    /* ---------------------------------------------------------------- tables */

    /**
     * Colours a cell of a buy row with the buy colours and of a sell row with the sell colours.
     * Button columns keep their own look.
     */
    public static Component prepareRenderer(int column, Component comp, int[] buttonColumns, boolean isBuy) {
        // isSell is the opposite of isBuy, so every row gets either the buy or the sell colours.
        return prepareRenderer(column, comp, buttonColumns, isBuy, !isBuy);
    }

    /**
     * Colours a cell of a buy row with the buy colours and of a sell row with the sell colours;
     * other rows, button columns and selected cells (drawn in the table's selection colour) keep
     * their look.
     */
    public static Component prepareRenderer(int column, Component comp, int[] buttonColumns, boolean isBuy, boolean isSell) {
        // A selected cell is recognised only by its background being the look-and-feel selection
        // colour. The renderer must have painted it so before this call, or the cell is recoloured
        // as buy or sell.
        if (comp.getBackground() != null
                && comp.getBackground().equals(javax.swing.UIManager.getColor("Table.selectionBackground"))) {
            return comp;
        }
        if (buttonColumns != null) {
            for (int i = 0; i < buttonColumns.length; i++) {
                if (buttonColumns[i] == column) {
                    return comp;
                }
            }
        }
        if (isBuy) {
            comp.setBackground(ColorConfig.getColor("ColorTblBgBuy"));
            comp.setForeground(ColorConfig.getColor("ColorTblFgBuy"));
        } else if (isSell) {
            comp.setBackground(ColorConfig.getColor("ColorTblBgSell"));
            comp.setForeground(ColorConfig.getColor("ColorTblFgSell"));
        }
        return comp;
    }

    /**
     * Shared row styling of the plain tables: even and odd rows get the alternating colours, the
     * selected row is highlighted by its text colour, and the cell border is removed. Button
     * columns keep their own look.
     */
    public static Component prepareRenderer(JTable table, int row, int column, Component comp, int[] buttonColumns) {
        if (buttonColumns != null) {
            for (int i = 0; i < buttonColumns.length; i++) {
                if (buttonColumns[i] == column) {
                    return comp;
                }
            }
        }
        // Alternation follows the view row index: row 0 and every even row use the Even colours.
        if (row % 2 == 0) {
            comp.setBackground(ColorConfig.getColor("ColorTblBgAlternateEven"));
            comp.setForeground(ColorConfig.getColor("ColorTblFgAlternateEven"));
        } else {
            comp.setBackground(ColorConfig.getColor("ColorTblBgAlternateOdd"));
            comp.setForeground(ColorConfig.getColor("ColorTblFgAlternateOdd"));
        }
        // This runs after the alternating colours so the selected text colour replaces them. The
        // background stays alternating.
        if (table.isRowSelected(row)) {
            comp.setForeground(ColorConfig.getColor("ColorTblFgSelected"));
        }
        // Removing the border also drops the focus border the default renderer draws on the
        // focused cell.
        if (comp instanceof JComponent) {
            ((JComponent) comp).setBorder(null);
        }
        return comp;
    }

    public static void setTableReorderingAllowed(JTable table, boolean b) {
        QuoteHelper.setTableReorderingAllowed(table, b);
    }

    /**
     * Index of the column named colname, -1 when there is none.
     */
    public static int getColumnIndex(TableModel2DArray model, String colname) {
        return QuoteHelper.getColumnIndex(model, colname);
    }

    private static JTable[] getTables(TableModel2DArray model) {
        EventListener[] els = model.getListeners(TableModelListener.class);
        ArrayList tables = new ArrayList();
        for (int i = 0; i < els.length; i++) {
            // A JTable registers itself as a TableModelListener of its model, so the listeners
            // that are JTables are the tables showing this model.
            if (els[i] instanceof JTable) {
                tables.add(els[i]);
            }
        }
        return (JTable[]) tables.toArray(new JTable[tables.size()]);
    }

    /**
     * Width each column of table needs for its header and cells, plus spacing on both sides.
     */
    private static int getColumnPackWidth(JTable table, int column, int spacing) {
        TableColumn tc = table.getColumnModel().getColumn(column);
        TableCellRenderer hr = tc.getHeaderRenderer();
        if (hr == null && table.getTableHeader() != null) {
            hr = table.getTableHeader().getDefaultRenderer();
        }
        int w = 0;
        if (hr != null) {
            // Row -1 is the convention for asking a renderer for the header cell.
            w = hr.getTableCellRendererComponent(table, tc.getHeaderValue(), false, false, -1, column)
                    .getPreferredSize().width;
        }
        for (int row = 0; row < table.getRowCount(); row++) {
            // table.prepareRenderer applies the table's own styling, so the width includes it.
            // Every row is rendered, so the cost grows with the row count.
            Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
            w = Math.max(w, c.getPreferredSize().width);
        }
        return w + spacing * 2;
    }

    /**
     * Sets each column of the tables showing model to the width its content needs, at least
     * minWidth.
     */
    public static void adjustColumnsWidth(TableModel2DArray model, int spacing, int minWidth) {
        JTable[] tables = getTables(model);
        for (int t = 0; t < tables.length; t++) {
            for (int i = 0; i < tables[t].getColumnCount(); i++) {
                int w = Math.max(minWidth, getColumnPackWidth(tables[t], i, spacing));
                tables[t].getColumnModel().getColumn(i).setPreferredWidth(w);
            }
        }
    }

    /**
     * Sets each column of the tables showing model to the width its header and cells need plus
     * spacing on both sides, at most maxWidth. When the columns then overflow the visible width,
     * auto-resize is turned off so the table scrolls sideways; otherwise the columns share the
     * width.
     */
    public static void setTableAutoResize(TableModel2DArray model, int spacing, int maxWidth) {
        JTable[] tables = getTables(model);
        for (int t = 0; t < tables.length; t++) {
            JTable table = tables[t];
            int w = 0;
            for (int i = 0; i < table.getColumnCount(); i++) {
                int cw = Math.min(maxWidth, getColumnPackWidth(table, i, spacing));
                table.getColumnModel().getColumn(i).setPreferredWidth(cw);
                w += cw;
            }
            int width = table.getWidth();
            // Inside a scroll pane the viewport width is what the user sees; the table itself may
            // already be as wide as its columns.
            if (table.getParent() instanceof javax.swing.JViewport) {
                width = table.getParent().getWidth();
            }
            // Columns that exactly fill the width also turn auto-resize off.
            if (w >= width) {
                table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            } else {
                table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            }
        }
    }

    /**
     * Gives each row of the tables showing model the height its tallest cell needs at the current
     * column widths, plus spacing.
     */
    public static void adjustRowsHeight(TableModel2DArray model, int spacing) {
        JTable[] tables = getTables(model);
        for (int t = 0; t < tables.length; t++) {
            JTable table = tables[t];
            for (int row = 0; row < table.getRowCount(); row++) {
                int h = 0;
                for (int col = 0; col < table.getColumnCount(); col++) {
                    Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                    // The column width is set before the preferred height is asked for, so
                    // renderers that wrap text report the height they need at that width.
                    c.setSize(table.getColumnModel().getColumn(col).getWidth(), Integer.MAX_VALUE);
                    h = Math.max(h, c.getPreferredSize().height);
                }
                h += spacing;
                // setRowHeight rejects a height of 0 or less. Rows are set only when the height
                // changes, since each set makes the table lay out again.
                if (h > 0 && table.getRowHeight(row) != h) {
                    table.setRowHeight(row, h);
                }
            }
        }
    }

    /**
     * Tells the tables showing model that the rows and header changed, so that they repaint.
     */
    public static void fireTableRowHeaderChanged(TableModel2DArray model) {
        // A structure change makes a JTable that creates its columns from the model rebuild them,
        // which loses widths set here and columns hidden by hideColumn; reapply them afterwards.
        model.fireTableStructureChanged();
    }

    /**
     * Hides column colname of table by shrinking it to no width.
     */
    public static void hideColumn(JTable table, TableModel2DArray model, String colname) {
        int i = getColumnIndex(model, colname);
        if (i < 0) {
            return;
        }
        // The column is found by model index and converted to the view index because the user may
        // have reordered the columns.
        TableColumn tc = table.getColumnModel().getColumn(table.convertColumnIndexToView(i));
        // TableColumn keeps max at least min and clamps preferred between them, so min must drop
        // to 0 first or max and preferred cannot reach 0.
        tc.setMinWidth(0);
        tc.setMaxWidth(0);
        tc.setPreferredWidth(0);
        tc.setWidth(0);
    }

    /**
     * Shows a column hidden by hideColumn again.
     */
    public static void showColumn(JTable table, TableModel2DArray model, String colname) {
        int i = getColumnIndex(model, colname);
        if (i < 0) {
            return;
        }
        TableColumn tc = table.getColumnModel().getColumn(table.convertColumnIndexToView(i));
        // For the same reason max is raised first here; otherwise preferred and width stay clamped
        // at 0.
        tc.setMaxWidth(Integer.MAX_VALUE);
        tc.setMinWidth(15);
        tc.setPreferredWidth(75);
        tc.setWidth(75);
    }

    /**
     * Lets the user copy and paste the table's cells as tab-separated text.
     */
    public static void addExcelAdapter(JTable table) {
        // The adapter hooks itself to the table when built, so no reference is kept.
        new ExcelAdapter(table);
    }

    /* ---------------------------------------------------------------- product */

    /**
     * Name of the product in the language the resource strings are set to; "" when there is no
     * product. The caller's ControlManager is not needed for this.
     */
    public static String getProductName(FXClientProductParamEx param, Object controlManager) {
        if (param == null) {
            return "";
        }
        return RS.T(param.getName());
    }

    /* ---------------------------------------------------------------- cookies */

    /**
     * Reads a cookie of the page holding the applet; def when there is none or no page.
     */
    public static String getCookie(Applet applet, String name, String def) {
        try {
            netscape.javascript.JSObject doc = (netscape.javascript.JSObject)
                    netscape.javascript.JSObject.getWindow(applet).getMember("document");
            String cookies = (String) doc.getMember("cookie");
            // document.cookie is "a=1; b=2". Matching on name + "=" keeps cookie "ab" from
            // answering for "a". The value is URL-decoded to undo setCookie's encoding. A page
            // with no JavaScript access, or a null cookie string, ends in the catch and gives def.
            String[] parts = cookies.split(";");
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i].trim();
                if (p.startsWith(name + "=")) {
                    return java.net.URLDecoder.decode(p.substring(name.length() + 1), "UTF-8");
                }
            }
        } catch (Exception e) {
            logger.log(Level.FINE, "Cookie " + name + " not read", e);
        }
        return def;
    }

    /**
     * Writes a cookie to the page holding the applet.
     */
    public static void setCookie(Applet applet, String name, String value, Calendar expires,
            String path, String domain, boolean secure) {
        try {
            StringBuffer sb = new StringBuffer();
            // The value is URL-encoded so a ";" or "," in it cannot end the cookie, and getCookie
            // decodes it again.
            sb.append(name).append('=').append(java.net.URLEncoder.encode(value, "UTF-8"));
            if (expires != null) {
                // The expires attribute is written in GMT with English day and month names,
                // whatever the client's locale and time zone.
                SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
                df.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
                sb.append("; expires=").append(df.format(expires.getTime()));
            }
            if (path != null) {
                sb.append("; path=").append(path);
            }
            if (domain != null) {
                sb.append("; domain=").append(domain);
            }
            if (secure) {
                sb.append("; secure");
            }
            netscape.javascript.JSObject doc = (netscape.javascript.JSObject)
                    netscape.javascript.JSObject.getWindow(applet).getMember("document");
            // Assigning document.cookie adds or replaces this one cookie; the page's other cookies
            // stay. Any failure is only logged.
            doc.setMember("cookie", sb.toString());
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cookie " + name + " not written", e);
        }
    }
}
