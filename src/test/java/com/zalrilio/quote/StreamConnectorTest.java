/*
 * Runs StreamConnector against a local QuoteServer and watches it only through StreamListener
 * callbacks, each pushed into a queue as a {name, args...} array. setUp starts a server on a free
 * port, and each test opens a connector through connect. The test then waits for named events with
 * await, which drops events of other names and fails after ten seconds. The tests cover the start
 * reply and quotes in binary and text mode, loss and resumption when the server stops and restarts
 * on the same port, and switching the product list.
 */
package com.zalrilio.quote;

import com.zalrilio.stubs.quote.QuoteServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class StreamConnectorTest {
    private int port;
    private QuoteServer server;
    private StreamConnector connector;
    /**
     * A blocking queue lets await wait with a timeout for the next callback instead of spinning.
     */
    private final LinkedBlockingQueue events = new LinkedBlockingQueue();

    /** Records each call as {name, args...}. */
    private final StreamListener listener = new StreamListener() {
        public void onStreamStartReply(boolean success) {
            events.add(new Object[]{"start", success});
        }

        // Heartbeats are not recorded, so await never has to skip them.
        public void onHeartBeat() {
        }

        public void onQuoteDataChange(Map quoteMap, ArrayList updates, ArrayList secondaryUpdates) {
            events.add(new Object[]{"quote", updates, secondaryUpdates});
        }

        public void onQuoteServerLost() {
            events.add(new Object[]{"lost"});
        }

        public void onQuoteServerResumeSuccess() {
            events.add(new Object[]{"resume"});
        }

        public void onInvalidChange(String invalidMessage) {
            events.add(new Object[]{"invalid", invalidMessage});
        }
    };

    @Before
    public void setUp() throws Exception {
        // a port below the ephemeral range, so the client's reconnects can never take it while it is closed
        for (port = 27700; server == null; port++) {
            try {
                server = new QuoteServer(port);
                server.start();
            } catch (java.net.BindException e) {
                // A port already in use throws BindException; clearing server keeps the loop
                // trying the next port.
                server = null;
            }
        }
        // The loop's port++ runs once more after the successful bind, so step back to the port the
        // server holds; a bind at 27700 leaves port at 27701 until this line.
        port--;
    }

    @After
    public void tearDown() {
        // connector stays null if a test fails before connect, while setUp always leaves a started
        // server to stop.
        if (connector != null)
            connector.close();
        server.stop();
    }

    private StreamConnector connect(boolean binary, String products) {
        // Both port arrays hold the single test port; products is passed through as given, an
        // empty string in some tests and "EURUSD" in another.
        StreamConnector sc = new StreamConnector(listener, new String[]{"localhost"},
                new int[]{port}, new int[]{port}, true, "C", "S1", 1, 50, 0, products);
        sc.setBinary(binary);
        sc.start();
        return sc;
    }

    /** Waits for the next event of that name, skipping others. */
    private Object[] await(String name) throws InterruptedException {
        // Deadline of ten seconds from now; each poll waits only for the time still left, and a
        // null result at timeout just rechecks the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Object[] e = (Object[]) events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (e != null && e[0].equals(name))
                return e;
        }
        fail("no " + name);
        // fail always throws, so this return only satisfies the compiler.
        return null;
    }

    @Test
    public void quoteChangeReachesListenerInBothModes() throws Exception {
        // Both modes run in one test; closing the connector and clearing the queue at the end of
        // each pass keeps events from the binary pass out of the text pass.
        for (boolean binary : new boolean[]{true, false}) {
            connector = connect(binary, "");
            assertEquals(Boolean.TRUE, await("start")[1]);
            // The first quote event goes with the product list, which holds 8 products when an
            // empty product string is given.
            await("quote"); // the product list
            assertEquals(8, connector.getStreamProductTradingList().size());
            // a later change carries the product's previous price
            ArrayList updates = (ArrayList) await("quote")[1];
            QuotePriceUpdate q = (QuotePriceUpdate) updates.get(0);
            assertNotNull(connector.getQuotePriceUpdateMap().get(q.getQSDescription()));
            BigDecimal bid = new BigDecimal(q.getBid());
            // Prices arrive as strings and are compared as BigDecimal: ask above bid, with the
            // high bid at or above it and the low bid at or below it.
            assertTrue(new BigDecimal(q.getAsk()).compareTo(bid) > 0);
            assertTrue(new BigDecimal(q.getHighBid()).compareTo(bid) >= 0);
            assertTrue(new BigDecimal(q.getLowBid()).compareTo(bid) <= 0);
            assertEquals("A", q.getIndicator());
            for (Object o : connector.getStreamProductTradingList()) {
                StreamProductTrading p = (StreamProductTrading) o;
                if (p.getMarketCode() == q.getMarketCode()) {
                    // The product's current price must be no older than the update just received,
                    // and a previous price must exist once a change has arrived.
                    assertTrue(p.getCurrPrice().getTimestamp() >= q.getTimestamp());
                    assertNotNull(p.getPrevPrice());
                }
            }
            connector.close();
            events.clear();
        }
    }

    @Test
    public void lostServerIsReportedAndResumed() throws Exception {
        connector = connect(true, "EURUSD");
        await("start");
        server.stop();
        await("lost");
        // A new server on the same port is needed because the connector was only given this port
        // to reconnect to.
        server = new QuoteServer(port);
        server.start();
        await("resume");
        ArrayList updates = (ArrayList) await("quote")[1];
        // After resuming, quotes again come for EURUSD, the one product this connector asked for.
        assertEquals("EURUSD", ((QuotePriceUpdate) updates.get(0)).getQSDescription());
    }

    @Test
    public void changeSettingSwitchesProductList() throws Exception {
        connector = connect(true, "");
        await("quote");
        connector.changeSetting(1, 0, "USDJPY+GBPUSD+NOSUCH");
        // NOSUCH is the unknown name in the new list, so it alone is reported as invalid.
        assertEquals("NOSUCH", await("invalid")[1]);
        Object[] e = await("quote");
        ArrayList removed = (ArrayList) e[2];
        // Going from 8 products to the 2 kept leaves 8 - 2 = 6 removals, delivered in the
        // secondary list and marked with indicator "I".
        assertEquals(6, removed.size());
        assertEquals("I", ((QuotePriceUpdate) removed.get(0)).getIndicator());
        assertEquals(2, connector.getStreamProductTradingList().size());
        assertEquals(2, connector.getQuotePriceUpdateMap().size());
        // EURUSD was in the first list but not the new one, so its entry is gone from the price
        // map.
        assertNull(connector.getQuotePriceUpdateMap().get("EURUSD"));
    }
}
