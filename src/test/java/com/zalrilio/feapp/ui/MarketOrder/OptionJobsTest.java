/*
 * Tests the one-touch option ticket against a client logged in once for the whole class. Each test
 * opens a fresh GBPJPY ticket from the quote board's Ask cell and waits until its rate table has
 * rows. Then it picks the rate in column 2 of the first row and types a size. The first test
 * confirms the order and finds it in the option orders tab by its payout rate. The second test
 * cancels at the confirmation and checks that the still-open ticket keeps updating its strike
 * prices.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.StandInClient;
import com.zalrilio.feapp.ui.Quote.PanelQuote;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.Callable;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalrilio.feapp.StandInClient.*;
import static com.zalrilio.feapp.ui.MarketOrder.OrderTestSupport.*;
import static org.junit.Assert.*;

/**
 * The payout option job of a client of the stand-in's option-mode branch: the quote board's ticket of
 * an option product, and the option order in the option orders tab.
 */
public class OptionJobsTest {
    private static StandInClient client;

    @BeforeClass
    public static void login() throws Exception {
        client = new StandInClient("option-orders", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        // Both tests share this session, and each opens and uses its own ticket dialog.
        client.login("option1", "option123");
    }

    @AfterClass
    public static void stop() {
        // The client is null if the constructor threw, so there is nothing to stop.
        if (client != null) client.stop();
    }

    /** Opens the quote board's ticket of GBPJPY, a one-touch payout option of the stand-in's option-mode branch. */
    private static JDialog openTicket() throws Exception {
        JTable quotes = table(client.app.getMainFrame(), PanelQuote.class);
        // The windows already showing are noted so that dialog() can pick out the ticket as a new
        // one.
        List<Window> old = showing();
        clickCell(quotes, row(quotes, 0, "GBPJPY"), column(quotes, client.rs.t("Ask")));
        JDialog ticket = dialog(client.rs.t("One-Touch Option"), old);
        final JTable rates = table(ticket, PanelPayoutOption.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Returning null keeps waitFor polling until the rate table has at least one row.
                return rates.getRowCount() > 0 ? Boolean.TRUE : null;
            }
        });
        return ticket;
    }

    @Test
    public void payoutOptionTicketUsesTheRateChosenAndListsTheOptionOrder() throws Exception {
        final JDialog ticket = openTicket();
        JTable rates = table(ticket, PanelPayoutOption.class);
        // The rate is read before the click so the order can later be found by its Payout Rate
        // cell.
        String rate = String.valueOf(rates.getValueAt(0, 2));
        clickCell(rates, 0, 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The translated 5M label appearing in the ticket's text is the sign that the
                // chosen rate has been applied.
                return text(ticket).contains(client.rs.t("5M")) ? Boolean.TRUE : null;
            }
        });
        // Size 2 is typed into the ticket's first field; the premium check below depends on it.
        type(ticket, 0, "2");
        String reply = submit(client, ticket, client.rs.t("Submit"), client.rs.t("Option Order"), client.rs.t("OK"),
                client.rs.t("Market Order Reply"));
        assertTrue(reply, reply.contains(client.rs.t("Success_Order")));
        tab(client.app.getMainFrame(), client.rs.t("Outstanding Orders - Option"));
        JTable options = table(client.app.getMainFrame(), PanelOptionOrder.class);
        // The row is found by value, so the check does not depend on where the order sits in the
        // list.
        int row = row(options, column(options, client.rs.t("Payout Rate")), rate);
        // the premium is the size times the premium of one lot (the stand-in's 100 per lot)
        assertEquals("$200.00", String.valueOf(options.getValueAt(row, column(options, client.rs.t("Premium")))));
        tab(client.app.getMainFrame(), client.rs.t("Outstanding Orders"));
    }

    @Test
    public void payoutOptionTicketStillFollowsTheQuotesWhenItsOrderIsNotConfirmed() throws Exception {
        final JDialog ticket = openTicket();
        final JTable rates = table(ticket, PanelPayoutOption.class);
        clickCell(rates, 0, 2);
        type(ticket, 0, "1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Submit is pressed only once it is enabled after the rate and size are set.
                return findButton(ticket, client.rs.t("Submit")).isEnabled() ? Boolean.TRUE : null;
            }
        });
        // The windows are noted before pressing Submit so the Option Order confirmation can be
        // picked out as new.
        List<Window> old = showing();
        press(ticket, client.rs.t("Submit"));
        press(dialog(client.rs.t("Option Order"), old), client.rs.t("Cancel"));
        // the stand-in moves GBPJPY all the time, so the strike prices of the open ticket move too
        final int strike = column(rates, client.rs.t("Strike Price"));
        final Object before = rates.getValueAt(0, strike);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The condition is the reverse of the others: it keeps polling while the strike is
                // unchanged and stops on the first change.
                return before.equals(rates.getValueAt(0, strike)) ? null : Boolean.TRUE;
            }
        });
        press(ticket, client.rs.t("Cancel"));
        // The test ends only after the ticket dialog has closed.
        waitGone(ticket);
    }
}
