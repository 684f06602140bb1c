/*
 * Starts every stand-in server on this machine with its default ports: the trading (app) server,
 * the quote server, the market (chart and news) server and the HTTP server of announcements and
 * updates. They run in one process, so orders fill at the prices the quote stand-in last sent.
 * Run it from the project's root (the data files are read from stubs/data).
 */
package com.zalrilio.stubs;

import java.io.File;

import com.zalrilio.stubs.app.AppServer;
import com.zalrilio.stubs.http.HttpServerStub;
import com.zalrilio.stubs.market.MarketServer;
import com.zalrilio.stubs.quote.QuoteServer;

public class StandIns {

    public static void main(String[] args) throws Exception {
        new QuoteServer(QuoteServer.DEFAULT_PORT).start();
        new AppServer(7850, 7855).start();
        new MarketServer(MarketServer.DEFAULT_FROM_PORT, MarketServer.DEFAULT_TO_PORT).start();
        new HttpServerStub(HttpServerStub.DEFAULT_PORT, new File("stubs/data/codebase"),
                new File("stubs/data/announcement.properties")).start();
        System.out.println("Stand-in servers running; Ctrl+C stops them.");
        Thread.currentThread().join();
    }
}
