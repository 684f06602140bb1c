/*
 * Stand-in for the quote server (QS) that com.zalrilio.quote.StreamConnector connects to, on
 * localhost; the client tries the range 7700-7709 and this listens on one port of it (7700 by
 * default). It speaks the wire format described in StreamConnector: after LOGIN it answers START
 * and LIST, then every asked interval moves the asked products in PriceBook by a random walk and
 * sends the quotes that changed, and sends a heartbeat every two seconds. High and low bids are
 * kept per product from the bids it sent. An empty product list asks for every product of the book,
 * the branch's product list of the app-server stand-in.
 */
package com.zalrilio.stubs.quote;

import java.io.BufferedReader;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class QuoteServer {
    public static final int DEFAULT_PORT = 7700;
    private static final long HEARTBEAT_INTERVAL = 2000;
    private static final int LIST = 2;
    private static final int QUOTE = 3;

    private final int port;
    private volatile ServerSocket serverSocket;
    private final List sessions = new CopyOnWriteArrayList();
    /** market code -> {highBid, lowBid} of the bids sent */
    private final Map highLow = new HashMap();

    public QuoteServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        QuoteServer server = new QuoteServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println("Quote server stand-in on port " + server.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return port;
    }

    public void start() throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        serverSocket = ss;
        Thread acceptor = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Session session = new Session(ss.accept());
                    sessions.add(session);
                    session.start();
                } catch (IOException e) {
                    // closed by stop
                }
            }
        }, "QuoteServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Closes the port and every open stream, so the clients see the server lost.
     */
    public void stop() {
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
            // closed
        }
        for (int i = 0; i < sessions.size(); i++)
            ((Session) sessions.get(i)).close();
        sessions.clear();
    }

    /**
     * Builds the quote of a market from the book and widens its kept high and low by the bid.
     * Returns {marketCode, name, bid, ask, highBid, lowBid}.
     */
    private Object[] quote(int marketCode) {
        BigDecimal bid = PriceBook.bid(marketCode);
        BigDecimal ask = PriceBook.ask(marketCode);
        BigDecimal[] hl;
        synchronized (highLow) {
            hl = (BigDecimal[]) highLow.get(marketCode);
            if (hl == null) {
                hl = new BigDecimal[]{bid, bid};
                highLow.put(marketCode, hl);
            }
            if (bid.compareTo(hl[0]) > 0)
                hl[0] = bid;
            if (bid.compareTo(hl[1]) < 0)
                hl[1] = bid;
            hl = hl.clone();
        }
        return new Object[]{marketCode, PriceBook.name(marketCode), bid, ask, hl[0], hl[1]};
    }

    /**
     * One client stream: this thread reads the client's lines, a second one sends the quotes.
     */
    private class Session extends Thread {
        private final Socket socket;
        private OutputStream out;
        private boolean binary;
        private long interval = 200;
        private volatile int[] products = new int[0];
        private final Map lastSent = new HashMap();
        private volatile boolean listChanged = false;

        Session(Socket socket) {
            super("QuoteServer-session");
            setDaemon(true);
            this.socket = socket;
        }

        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                        StandardCharsets.UTF_8));
                out = new BufferedOutputStream(socket.getOutputStream());
                String line = in.readLine();
                String[] f = line == null ? new String[0] : line.split("\\|", -1);
                // LOGIN|mode|userType|sessionID|branchCode|intervalMs|quoteType|extraProducts
                if (f.length != 8 || !f[0].equals("LOGIN")) {
                    close();
                    return;
                }
                binary = f[1].equals("B");
                if (f[3].length() == 0) {
                    sendStart(false, "No session");
                    close();
                    return;
                }
                long asked = Long.parseLong(f[5]);
                if (asked > 0)
                    interval = asked;
                sendStart(true, "");
                setProducts(f[7]);
                Thread sender = new Thread(this::sendLoop, "QuoteServer-send");
                sender.setDaemon(true);
                sender.start();
                while ((line = in.readLine()) != null) {
                    f = line.split("\\|", -1);
                    if (f[0].equals("SETTING") && f.length == 4) {
                        setProducts(f[3]);
                    } else if (f[0].equals("CLOSE")) {
                        break;
                    }
                }
            } catch (IOException e) {
                // the client went away
            }
            close();
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }

        /**
         * Takes the products named in "A+B+C" (empty: every product of the book), reports the
         * unknown ones as invalid, and sends the new list.
         */
        private synchronized void setProducts(String names) throws IOException {
            int[] codes;
            if (names.length() == 0) {
                codes = PriceBook.marketCodes();
            } else {
                ArrayList list = new ArrayList();
                String[] parts = names.split("\\+");
                for (int i = 0; i < parts.length; i++) {
                    int code = PriceBook.marketCode(parts[i]);
                    if (code == -1)
                        sendInvalid(parts[i]);
                    else if (!list.contains(code))
                        list.add(code);
                }
                codes = new int[list.size()];
                for (int i = 0; i < codes.length; i++)
                    codes[i] = ((Integer) list.get(i)).intValue();
            }
            ArrayList quotes = new ArrayList();
            products = codes;
            for (int i = 0; i < codes.length; i++) {
                Object[] q = quote(codes[i]);
                lastSent.put(codes[i], q);
                quotes.add(q);
            }
            sendQuotes(LIST, quotes);
        }

        private void sendLoop() {
            long lastHeartBeat = System.currentTimeMillis();
            try {
                while (!socket.isClosed()) {
                    Thread.sleep(interval);
                    ArrayList quotes = new ArrayList();
                    synchronized (this) {
                        int[] codes = products;
                        for (int i = 0; i < codes.length; i++) {
                            PriceBook.move(codes[i]);
                            Object[] q = quote(codes[i]);
                            Object[] last = (Object[]) lastSent.get(codes[i]);
                            if (last == null || ((BigDecimal) q[2]).compareTo((BigDecimal) last[2]) != 0
                                    || ((BigDecimal) q[3]).compareTo((BigDecimal) last[3]) != 0) {
                                lastSent.put(codes[i], q);
                                quotes.add(q);
                            }
                        }
                        if (quotes.size() > 0)
                            sendQuotes(QUOTE, quotes);
                        long now = System.currentTimeMillis();
                        if (now - lastHeartBeat >= HEARTBEAT_INTERVAL) {
                            lastHeartBeat = now;
                            sendHeartBeat(now);
                        }
                    }
                }
            } catch (InterruptedException | IOException e) {
                // the stream is closed
            }
            close();
        }

        private synchronized void sendStart(boolean ok, String message) throws IOException {
            if (binary) {
                DataOutputStream d = new DataOutputStream(out);
                d.writeByte(1);
                d.writeBoolean(ok);
                d.writeUTF(message);
                d.flush();
            } else {
                sendLine("START|" + (ok ? "1" : "0|" + message));
            }
        }

        private synchronized void sendInvalid(String product) throws IOException {
            if (binary) {
                DataOutputStream d = new DataOutputStream(out);
                d.writeByte(5);
                d.writeUTF(product);
                d.flush();
            } else {
                sendLine("INVALID|" + product);
            }
        }

        private synchronized void sendHeartBeat(long time) throws IOException {
            if (binary) {
                DataOutputStream d = new DataOutputStream(out);
                d.writeByte(4);
                d.writeLong(time);
                d.flush();
            } else {
                sendLine("HEARTBEAT|" + time);
            }
        }

        /**
         * Sends a LIST (2) or QUOTE (3) message of quotes {marketCode, name, bid, ask, high, low}.
         */
        private synchronized void sendQuotes(int type, List quotes) throws IOException {
            long time = System.currentTimeMillis();
            if (binary) {
                DataOutputStream d = new DataOutputStream(out);
                d.writeByte(type);
                d.writeShort(quotes.size());
                for (int i = 0; i < quotes.size(); i++) {
                    Object[] q = (Object[]) quotes.get(i);
                    d.writeInt(((Integer) q[0]).intValue());
                    d.writeUTF((String) q[1]);
                    for (int j = 2; j < 6; j++) {
                        BigDecimal price = (BigDecimal) q[j];
                        d.writeByte(price.scale());
                        d.writeLong(price.unscaledValue().longValue());
                    }
                    d.writeByte('A');
                    d.writeLong(time);
                }
                d.flush();
            } else {
                StringBuilder sb = new StringBuilder(type == LIST ? "LIST|" : "QUOTE|");
                sb.append(quotes.size());
                for (int i = 0; i < quotes.size(); i++) {
                    Object[] q = (Object[]) quotes.get(i);
                    sb.append('|').append(q[0]).append(',').append(q[1]);
                    for (int j = 2; j < 6; j++)
                        sb.append(',').append(((BigDecimal) q[j]).toPlainString());
                    sb.append(",A,").append(time);
                }
                sendLine(sb.toString());
            }
        }

        private void sendLine(String line) throws IOException {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}
