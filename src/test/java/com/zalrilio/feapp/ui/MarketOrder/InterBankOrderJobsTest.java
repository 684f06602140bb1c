package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.StandInClient;
import com.zalrilio.model.FXOrder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalrilio.feapp.StandInClient.*;
import static org.junit.Assert.*;

/**
 * The market order job of a client started with an inter-bank title, which hides a column of the
 * ticket's settle table: the quote board's ticket still comes up whole and places its order.
 */
public class InterBankOrderJobsTest {
    private static StandInClient client;

    @BeforeClass
    public static void login() throws Exception {
        client = new StandInClient("interbank-orders", "appletTitle=InterBank FX",
                "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        client.login("client1", "client123");
    }

    @AfterClass
    public static void stop() {
        if (client != null) client.stop();
    }

    @Test
    public void quoteBoardTicketPlacesAnOrderInInterBankMode() throws Exception {
        assertTrue(client.app.isInterBankFX());
        FXOrder order = MarketOrderJobsTest.openFromQuoteBoard(client, "EURUSD", "Ask", "1");
        assertEquals(0, order.getSide());
    }
}
