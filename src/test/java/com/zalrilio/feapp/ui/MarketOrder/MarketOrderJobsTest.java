/*
 * Exercises the market order screens of one client, logged in once and shared through static
 * fields by every test, so orders and settles pile up from test to test. Each test therefore works
 * on its own product and waits, through gone, until its orders have left the outstanding list. The
 * UI is driven through the OrderTestSupport and StandInClient helpers with translated labels. The
 * usual pattern is to snapshot the showing windows, click or press, and then find the new dialog
 * by its title among windows not in the snapshot. openFromQuoteBoard, requoted and answerRequote
 * are public and take the client as a parameter, so InterBankOrderJobsTest reuses them with a
 * client of its own.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.StandInClient;
import com.zalrilio.feapp.ui.Quote.PanelQuote;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXOrderSettle;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalrilio.feapp.StandInClient.*;
import static com.zalrilio.feapp.ui.MarketOrder.OrderTestSupport.*;
import static org.junit.Assert.*;

/**
 * The market order jobs as a client reaches them after a login: the quote board's ticket, the
 * order in Outstanding Orders with its floating P/L, Market Settle, Hedge Settle and the settled
 * order in the Liquidation list; the Order Entry ticket of the combined order mode.
 */
public class MarketOrderJobsTest {
    private static StandInClient client;
    private static ControlManager cm;

    @BeforeClass
    public static void login() throws Exception {
        // The announcement host is pointed at a free local port.
        client = new StandInClient("market-orders", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        cm = client.login("client1", "client123");
    }

    @AfterClass
    public static void stop() {
        if (client != null) client.stop();
    }

    /** Opens the quote board's ticket on a product's bid or ask and fills one order of this size. */
    public static FXOrder openFromQuoteBoard(StandInClient client, String product, String priceColumn, String size) throws Exception {
        // The control manager comes from the client passed in, not from the static field, so
        // callers with another client get their own.
        final ControlManager cm = client.app.getControlManager();
        // The count before the order lets the wait below tell when the new order has arrived.
        final int before = cm.getOutstandingOrderList().size();
        JTable quotes = table(client.app.getMainFrame(), PanelQuote.class);
        // The windows already showing are handed to dialog together with the title, so the ticket
        // that opens next is told apart from earlier windows.
        List<Window> old = showing();
        // Clicks the product's cell in the bid or ask column; the row is looked up by the product
        // name in column 0.
        clickCell(quotes, row(quotes, 0, product), column(quotes, client.rs.t(priceColumn)));
        JDialog ticket = dialog(client.rs.t("Market Order"), old);
        type(ticket, 0, size);
        String reply = submit(client, ticket, client.rs.t("Submit Order"), client.rs.t("Market Order Reply"));
        assertTrue(reply, reply.contains(client.rs.t("Success_Order")));
        // Returns the last entry once the outstanding list has grown, which takes it for granted
        // that a new order is appended at the end.
        return waitFor(new Callable<FXOrder>() {
            public FXOrder call() {
                List orders = cm.getOutstandingOrderList();
                return orders.size() > before ? (FXOrder) orders.get(orders.size() - 1) : null;
            }
        });
    }

    @Test
    public void quoteBoardOrderIsListedWithFloatingPLAndMarketSettleBooksItsPL() throws Exception {
        final FXOrder order = openFromQuoteBoard(client, "EURUSD", "Ask", "2");
        assertEquals(0, order.getSide());
        // compareTo is used so the scale of the size does not matter.
        assertEquals(0, new BigDecimal(2).compareTo(order.getOutstandingSize()));
        BigDecimal pl = waitFor(new Callable<BigDecimal>() {
            public BigDecimal call() {
                return cm.getOrderFloatingPL(order.getID());
            }
        });
        JTable outstanding = table(client.app.getMainFrame(), PanelOutstandingOrder.class);
        // Looking up the EURUSD row also checks that the new order is listed in Outstanding
        // Orders.
        int row = row(outstanding, column(outstanding, client.rs.t("Curr.")), "EURUSD");
        assertNotNull(pl);

        List<Window> old = showing();
        clickCell(outstanding, row, column(outstanding, client.rs.t("Settle")));
        JDialog settle = dialog(client.rs.t("Market Settle"), old);
        String reply = submit(client, settle, client.rs.t("Submit Order"), client.rs.t("Market Settle Ticket Reply"));
        assertTrue(reply, reply.contains(client.rs.t("Done")));
        // The settle is matched to the order by identity of the open order object, not by an ID.
        FXOrderSettle done = waitFor(new Callable<FXOrderSettle>() {
            public FXOrderSettle call() {
                for (Object o : cm.getDailySettleList())
                    if (((FXOrderSettle) o).getOpenOrder() == order.getOrder()) return (FXOrderSettle) o;
                return null;
            }
        });
        // closing a buy sells: P/L = (settle price - open price) x size x contract size
        BigDecimal expected = done.getPrice().subtract(order.getPrice()).multiply(new BigDecimal(200000));
        assertEquals(0, expected.compareTo(done.getPL()));
        // The settle is complete only once no EURUSD order is left outstanding.
        gone(order.getMarketCode());
        // the account books it: the account list the poller brings carries the P/L of the day's settles
        try {
            // If the wait ends in an AssertionError, the failure message shows both the account
            // P/L and the sum of the day's settles.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return booked().compareTo(cm.getClientAccount("C001").getPL()) == 0 ? Boolean.TRUE : null;
                }
            });
        } catch (AssertionError e) {
            fail("account P/L " + cm.getClientAccount("C001").getPL() + ", settled today " + booked());
        }
        view(client, "Liquidation");
        final JTable liquidation = table(client.app.getMainFrame(), PanelLiquidation.class);
        // The Liquidation view is expected to show the settle P/L with two decimals, for example
        // 1000 as "1000.00"; setScale(2) without a rounding mode throws ArithmeticException if
        // there are more nonzero decimals.
        row(liquidation, column(liquidation, client.rs.t("P/L")), done.getPL().setScale(2).toPlainString());
        // the view's tool bar switches it to the detail columns
        onEventThread(new Runnable() {
            public void run() {
                // The button is looked up within the Liquidation panel only, so a button with the
                // same tooltip elsewhere in the frame is not clicked.
                findButton((Container) SwingUtilities.getAncestorOfClass(PanelLiquidation.class, liquidation), client.rs.t("To Detail Mode")).doClick();
            }
        });
        // Looking up the Order No. column confirms that the detail columns are now shown.
        column(liquidation, client.rs.t("Order No."));
    }

    @Test
    public void marketSettleStillOpensAfterTheSettleColumnIsDraggedElsewhere() throws Exception {
        final FXOrder order = openFromQuoteBoard(client, "USDCHF", "Ask", "1");
        final JTable outstanding = table(client.app.getMainFrame(), PanelOutstandingOrder.class);
        // Both indexes are view positions, taken before the move so that the finally block can
        // undo it.
        final int settle = column(outstanding, client.rs.t("Settle")), last = outstanding.getColumnCount() - 1;
        onEventThread(new Runnable() {
            public void run() {
                // moveColumn changes only the view order; the click below looks up the Settle
                // column by its header again, so it lands on the column's new place.
                outstanding.moveColumn(settle, last);
                // lay the columns out as after a drag with the mouse
                outstanding.doLayout();
            }
        });
        try {
            List<Window> old = showing();
            clickCell(outstanding, row(outstanding, column(outstanding, client.rs.t("Curr.")), "USDCHF"),
                    column(outstanding, client.rs.t("Settle")));
            submit(client, dialog(client.rs.t("Market Settle"), old), client.rs.t("Submit Order"), client.rs.t("Market Settle Ticket Reply"));
            gone(order.getMarketCode());
        } finally {
            // The column is moved back from the last place to its old index, so later tests see
            // the usual order.
            onEventThread(new Runnable() {
                public void run() {
                    outstanding.moveColumn(last, settle);
                }
            });
        }
    }

    /** Waits until no outstanding order of the product is left. */
    private static void gone(final int marketCode) throws Exception {
        // Market codes are compared rather than order IDs, so any order left outstanding on the
        // same product keeps the wait going.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Object o : cm.getOutstandingOrderList())
                    if (((FXOrder) o).getMarketCode() == marketCode) return null;
                return Boolean.TRUE;
            }
        });
    }

    /**
     * Sums the P/L of every settle in the day's list; an empty list gives zero.
     */
    private static BigDecimal booked() {
        BigDecimal sum = BigDecimal.ZERO;
        for (Object o : cm.getDailySettleList()) sum = sum.add(((FXOrderSettle) o).getPL());
        return sum;
    }

    @Test
    public void hedgeSettleClosesABuyAgainstASell() throws Exception {
        // Buys USDJPY on the Ask and then sells it on the Bid, leaving a pair that hedge settle
        // can close against each other.
        openFromQuoteBoard(client, "USDJPY", "Ask", "1");
        openFromQuoteBoard(client, "USDJPY", "Bid", "1");
        List<Window> old = showing();
        press(client.app.getMainFrame(), client.rs.t("Hedge Settle"));
        JDialog pick = dialog(client.rs.t("Hedge Settle"), old);
        press(pick, client.rs.t("Hedge Settle"));
        JDialog ticket = dialog(client.rs.t("Hedge Settle Ticket"), old);
        type(ticket, 0, "1");
        type(ticket, 1, "1");
        // A new snapshot is taken here because the confirmation that follows has the same title as
        // the ticket, which is already showing and must not match.
        List<Window> before = showing();
        press(ticket, client.rs.t("Submit Order"));
        press(dialog(client.rs.t("Hedge Settle Ticket"), before), client.rs.t("OK"));
        JDialog reply = dialog(client.rs.t("Hedge Settle Reply"), before);
        String text = tableText(reply);
        press(reply, client.rs.t("OK"));
        // split with a limit of -1 keeps trailing empty parts, so the number of parts minus one
        // counts every "Done"; for example "x Done y Done" splits into 3 parts, which means 2 legs
        // were done.
        assertEquals(text, 2, text.split(client.rs.t("Done"), -1).length - 1);
        gone(8);
    }

    @Test
    public void tradedOrdersAreListedInPortfolioSummaryAndTradingLog() throws Exception {
        // An order taken on the Bid column is a sell, which the B/S column below checks.
        openFromQuoteBoard(client, "EURJPY", "Bid", "1");
        view(client, "Portfolio Summary");
        JTable portfolio = table(client.app.getMainFrame(), PanelPortfolioSummary.class);
        int row = row(portfolio, column(portfolio, client.rs.t("Curr.")), "EURJPY");
        assertEquals(client.rs.t("Sell"), portfolio.getValueAt(row, column(portfolio, client.rs.t("B/S"))));

        JTable outstanding = table(client.app.getMainFrame(), PanelOutstandingOrder.class);
        List<Window> old = showing();
        clickCell(outstanding, row(outstanding, column(outstanding, client.rs.t("Curr.")), "EURJPY"),
                column(outstanding, client.rs.t("Settle")));
        submit(client, dialog(client.rs.t("Market Settle"), old), client.rs.t("Submit Order"), client.rs.t("Market Settle Ticket Reply"));
        view(client, "Trading Log");
        final JTable log = table(client.app.getMainFrame(), PanelTradingLog.class);
        // the open row shows its order settled, the settle row is done
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String rows = tableText(log);
                return rows.contains("EURJPY|" + client.rs.t("Sell")) && rows.contains(client.rs.t("Fully Settled"))
                        && rows.contains("|" + client.rs.t("Settle") + "|" + client.rs.t("Done")) ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void oneClickLiquidationSettlesFromTheRowWithoutTheMarketSettleTicket() throws Exception {
        // brand settings show the check box; Default Layout builds the Outstanding Orders view anew
        cm.getFunctionCtrl().setParameter("isShowOneClickSettle", true);
        // Default Layout rebuilds the Outstanding Orders view, so the parameter just set takes
        // effect and the check box appears.
        onEventThread(new Runnable() {
            public void run() {
                client.app.getMenu().mnuDefaultLayout_actionPerformed(null);
            }
        });
        final JCheckBox oneClick = waitFor(new Callable<JCheckBox>() {
            public JCheckBox call() {
                return (JCheckBox) findButton(client.app.getMainFrame(), client.rs.t("Enable One Click Liquidation"));
            }
        });
        try {
            final FXOrder order = openFromQuoteBoard(client, "GBPUSD", "Ask", "1");
            List<Window> old = showing();
            // The click is queued rather than waited for, because it brings up a Confirm question
            // that answer replies to on this thread.
            later(new Runnable() {
                public void run() {
                    oneClick.doClick();
                }
            });
            answer(client.rs.t("Confirm"), old, client.rs.t("Confirm"));
            // The option counts as on only once the question has been confirmed.
            assertTrue(oneClick.isSelected());
            JTable outstanding = table(client.app.getMainFrame(), PanelOutstandingOrder.class);
            clickCell(outstanding, row(outstanding, column(outstanding, client.rs.t("Curr.")), "GBPUSD"),
                    column(outstanding, client.rs.t("Settle")));
            // only the order question comes up, not the ticket
            JDialog confirm = dialog(client.rs.t("Market Settle"), old);
            // No part of the dialog may be the Market Settle ticket panel, which proves that only
            // the question came up.
            for (Component c : components(confirm)) assertFalse(c instanceof PanelMarketSettleTicket);
            press(confirm, client.rs.t("Order_Confirm"));
            JDialog reply = dialog(client.rs.t("Market Settle Ticket Reply"), old);
            assertTrue(tableText(reply), tableText(reply).contains(client.rs.t("Done")));
            press(reply, client.rs.t("OK"));
            gone(order.getMarketCode());
        } finally {
            // The brand setting and the check box are reset even when a check fails, so later
            // settles go through the ticket again.
            cm.getFunctionCtrl().setParameter("isShowOneClickSettle", false);
            onEventThread(new Runnable() {
                public void run() {
                    oneClick.setSelected(false);
                }
            });
        }
    }

    @Test
    public void detailModeTotalsStayUnderSizeAndFloatingPLWithoutTheExecuteTypeColumn() throws Exception {
        openFromQuoteBoard(client, "EURUSD", "Ask", "1");
        // a brand's totals row, with the Execute Type column turned off in the config;
        // Default Layout builds the Outstanding Orders view anew
        cm.getFunctionCtrl().setParameter("isShowAccSummExtras", true);
        cm.getFunctionCtrl().setParameter("showExecuteType", false);
        try {
            // The view is rebuilt, so the totals row and the hidden Execute Type column take
            // effect.
            defaultLayout();
            final JTable outstanding = table(client.app.getMainFrame(), PanelOutstandingOrder.class);
            final Container panel = (Container) SwingUtilities.getAncestorOfClass(PanelOutstandingOrder.class, outstanding);
            onEventThread(new Runnable() {
                public void run() {
                    for (Component c : components(panel))
                        if (c instanceof AbstractButton && client.rs.t("To Detail Mode").equals(((AbstractButton) c).getToolTipText()))
                            ((AbstractButton) c).doClick();
                }
            });
            column(outstanding, client.rs.t("Order No.")); // the detail columns are shown
            JTable totals = null;
            // The totals table is taken to be the other JTable in the panel; if there are several,
            // the last one found wins.
            for (Component c : components(panel))
                if (c instanceof JTable && c != outstanding) totals = (JTable) c;
            // The expected total covers every outstanding order, including those left by earlier
            // tests.
            BigDecimal size = BigDecimal.ZERO;
            for (Object o : cm.getOutstandingOrderList()) size = size.add(((FXOrder) o).getOutstandingSize());
            // The totals table is read with the outstanding table's column indexes, which takes it
            // for granted that the two share the same column layout.
            Object cell = totals.getValueAt(0, column(outstanding, client.rs.t("Size")));
            assertTrue(String.valueOf(cell), cell instanceof BigDecimal && size.compareTo((BigDecimal) cell) == 0);
            assertNotNull(totals.getValueAt(0, column(outstanding, client.rs.t("Floating P/L"))));
            // Open Price gets no total, so its cell stays null.
            assertNull(totals.getValueAt(0, column(outstanding, client.rs.t("Open Price"))));
        } finally {
            // Restores both parameters and rebuilds the view, so later tests get the usual
            // columns.
            cm.getFunctionCtrl().setParameter("isShowAccSummExtras", false);
            cm.getFunctionCtrl().setParameter("showExecuteType", true);
            defaultLayout();
        }
    }

    private static void defaultLayout() throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                client.app.getMenu().mnuDefaultLayout_actionPerformed(null);
            }
        });
    }

    /** Asks for a market order at a price far off the market, as a stale ticket would: it waits as a requote. */
    public static FXOrder requoted(StandInClient client, final BigDecimal asked) throws Exception {
        final ControlManager cm = client.app.getControlManager();
        // The command is built directly with the asked price, so no ticket is involved and the
        // price can be set far from the market.
        com.zalrilio.model.RequestCmd open = new com.zalrilio.feapp.RequestWorker.MarketOrderWorker(cm).createCommandOpenMarketOrderEx(
                cm.getSessionID(), cm.isAgent(), "C001", cm.getBranchCode(), 11, false, 0, BigDecimal.ONE, asked, 3, null, null, null, -1);
        cm.sendRequestReply(open);
        // The order list is refreshed after sending, so the daily list can show the order that
        // waits for an answer.
        cm.refreshOrderList();
        return waitFor(new Callable<FXOrder>() {
            public FXOrder call() {
                // The order is matched by its pre-requote price using compareTo, so 0.5 and 0.5000
                // count as the same price.
                for (Object o : cm.getDailyOrderList())
                    if (((FXOrder) o).getOrderStatusType() == 6 && asked.compareTo(((FXOrder) o).getPreRequotePrice()) == 0) return (FXOrder) o;
                return null;
            }
        });
    }

    public static String answerRequote(StandInClient client, FXOrder order, String answer) throws Exception {
        view(client, "Requote");
        JTable requotes = table(client.app.getMainFrame(), PanelMarketOrderRequote.class);
        List<Window> old = showing();
        // the view lists the one order waiting for an answer
        clickCell(requotes, row(requotes, column(requotes, client.rs.t("Curr.")), "AUDUSD"), column(requotes, client.rs.t(answer)));
        // The answer is confirmed in the Requote dialog before the server is asked.
        press(dialog(client.rs.t("Requote"), old), client.rs.t("Confirm"));
        JDialog reply = dialog(client.rs.t("Requote Confirmation"), old);
        String text = tableText(reply);
        press(reply, client.rs.t("OK"));
        // Waits until the reply has closed, so a window snapshot taken by the caller right after
        // does not include it.
        waitGone(reply);
        return text;
    }

    @Test
    public void requoteIsAcceptedOrRejectedFromTheRequoteView() throws Exception {
        // Two different asked prices keep the two requotes apart, since requoted finds its order
        // by that price.
        final FXOrder accepted = requoted(client, new BigDecimal("0.5000"));
        assertTrue(answerRequote(client, accepted, "Accept").contains(client.rs.t("Success")));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Object o : cm.getOutstandingOrderList())
                    if (((FXOrder) o).getID() == accepted.getID()) return Boolean.TRUE;
                return null;
            }
        });
        final FXOrder rejected = requoted(client, new BigDecimal("0.6000"));
        // The snapshot is taken before rejecting, so the Market Order Reply that the rejection
        // brings up can be found.
        List<Window> old = showing();
        assertTrue(answerRequote(client, rejected, "Reject").contains(client.rs.t("Success")));
        // the order turned down is reported as failed
        JDialog expired = dialog(client.rs.t("Market Order Reply"), old);
        // The ticket is looked for with '|' on both sides, so it must be a whole cell, not part of
        // a longer number.
        assertTrue(tableText(expired), tableText(expired).contains("|" + rejected.getTicket() + "|"));
        dismiss(expired);
        // Waits until the rejected order no longer has status 6, the status requoted waited for.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Object o : cm.getDailyOrderList())
                    if (((FXOrder) o).getID() == rejected.getID() && ((FXOrder) o).getOrderStatusType() != 6) return Boolean.TRUE;
                return null;
            }
        });
        // The rejected order must not have become an outstanding order.
        for (Object o : cm.getOutstandingOrderList()) assertTrue(((FXOrder) o).getID() != rejected.getID());
    }

}
