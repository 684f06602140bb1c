/*
 * Starts every stand-in server on this machine with its default ports: the trading (app) server,
 * the quote server, the market (chart and news) server and the HTTP server of announcements and
 * updates. They run in one process, so orders fill at the prices the quote stand-in last sent.
 * Run it from the project's root (the data files are read from stubs/data).
 */
package com.zalrilio.stubs;

import com.zalrilio.stubs.app.AppServer;
import com.zalrilio.stubs.http.HttpServerStub;
import com.zalrilio.stubs.market.MarketServer;
import com.zalrilio.stubs.quote.QuoteServer;

public class StandIns {

    public static void main(String[] args) throws Exception {
        QuoteServer.main(args);
        AppServer.main(args);
        MarketServer.main(args);
        HttpServerStub.main(args);
        System.out.println("Stand-in servers running; Ctrl+C stops them.");
        Thread.currentThread().join();
    }
}
