package com.zalrilio.stubs.app;

import com.zalrilio.stubs.quote.PriceBook;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the trading database behind the app server: users, accounts, branch settings,
 * product parameters, orders, settlements and limit orders held in memory, loaded from a small
 * data file (stubs/data/appserver.txt). Market orders fill at the price book of the quote
 * stand-in; limit orders fill there once their price is reached. P/L, margin and balance are
 * worked out from the orders.
 */
public class Book {
    /** Order status: 1 outstanding, 2 partly settled, 3 settled, 4 cancelled. */
    static final int OUTSTANDING = 1, PARTLY_SETTLED = 2, SETTLED = 3, CANCELLED = 4;

    static class User {
        String login, password, code, first, last, cluster;
        boolean agent;
        List<String> clients = new ArrayList<String>();
        /** Parameters set from the client (SMS and OTP flags, the OTP secret), as text. */
        HashMap<String, String> parameters = new HashMap<String, String>();
    }

    static class Client {
        String code, login, agentCode, first, last;
        BigDecimal deposit = BigDecimal.ZERO, withdrawal = BigDecimal.ZERO, pl = BigDecimal.ZERO, commission = BigDecimal.ZERO;
    }

    static class Session {
        String id;
        User user;
        boolean valid = true;
        int overrideStatus = -1;
        long seenChange;
    }

    static class Order {
        long id;
        int ticket, market, side, type, status = OUTSTANDING;
        String client;
        BigDecimal size, outstanding, price;
        Timestamp created;
    }

    static class Settle {
        long id;
        int ticket, side;
        Order open;
        BigDecimal size, price, pl, commission;
        Timestamp created;
    }

    /** A limit open (order == null) or a limit settle order of an outstanding order. */
    static class Limit {
        long id;
        int ticket, market, side, type, status = OUTSTANDING;
        String client;
        Order order;
        BigDecimal size, limit, stop, stopLoss, takeProfit, filledPrice;
        Timestamp created, changed;
    }

    int branchCode, branchCurrencyType;
    String branchName, companyName, timeZone;
    final HashMap<String, String> branchParameters = new HashMap<String, String>();
    final HashMap<String, int[]> security = new HashMap<String, int[]>();
    /** marketCode -> {contract size, min trade, min multiple, margin per lot, commission per lot, buy interest, sell interest} */
    final LinkedHashMap<Integer, BigDecimal[]> products = new LinkedHashMap<Integer, BigDecimal[]>();
    final LinkedHashMap<String, User> users = new LinkedHashMap<String, User>();
    final LinkedHashMap<String, Client> clients = new LinkedHashMap<String, Client>();
    final HashMap<String, Session> sessions = new HashMap<String, Session>();
    final List<Order> orders = new ArrayList<Order>();
    final List<Settle> settles = new ArrayList<Settle>();
    final List<Limit> limits = new ArrayList<Limit>();
    private long nextID = 1000;
    /** Raised by every change of orders or accounts; the poller is sent its lists again when it grew. */
    long change = 1;

    public Book(String dataFile) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() == 0 || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                if (f[0].equals("branch")) {
                    branchCode = Integer.parseInt(f[1]);
                    branchName = f[2];
                    branchCurrencyType = Integer.parseInt(f[3]);
                    companyName = f[4];
                    timeZone = f[5];
                } else if (f[0].equals("branchParam")) {
                    branchParameters.put(f[1], f[2]);
                } else if (f[0].equals("security")) {
                    int[] v = new int[6];
                    for (int i = 0; i < 6; i++) v[i] = Integer.parseInt(f[i + 2]);
                    security.put(f[1], v);
                } else if (f[0].equals("product")) {
                    BigDecimal[] v = new BigDecimal[7];
                    for (int i = 0; i < 7; i++) v[i] = new BigDecimal(f[i + 2]);
                    products.put(Integer.valueOf(f[1]), v);
                } else if (f[0].equals("agent")) {
                    User u = user(f[1], f[2], f[3], f[4], f[5]);
                    u.agent = true;
                } else if (f[0].equals("client")) {
                    Client c = new Client();
                    c.login = f[1];
                    c.code = f[3];
                    c.agentCode = f[4];
                    c.first = f[5];
                    c.last = f[6];
                    c.deposit = new BigDecimal(f[7]);
                    clients.put(c.code, c);
                    User u = user(f[1], f[2], f[3], f[5], f[6]);
                    u.cluster = f[8].length() == 0 ? null : f[8];
                    u.clients.add(c.code);
                    for (User a : users.values())
                        if (a.agent && a.code.equals(c.agentCode)) a.clients.add(c.code);
                }
            }
        } finally {
            in.close();
        }
    }

    private User user(String login, String password, String code, String first, String last) {
        User u = new User();
        u.login = login;
        u.password = password;
        u.code = code;
        u.first = first;
        u.last = last;
        users.put(login, u);
        return u;
    }

    /** The user of a login ID or of a user code. */
    User user(String loginOrCode) {
        for (User u : users.values())
            if (u.login.equals(loginOrCode) || u.code.equals(loginOrCode)) return u;
        return null;
    }

    synchronized long newID() {
        return ++nextID;
    }

    synchronized Session newSession(User user) {
        // A new login of the same user ends the session it had; the poller of that session is told.
        for (Session s : sessions.values()) {
            if (s.valid && s.user == user) {
                s.valid = false;
                s.overrideStatus = 1;
            }
        }
        Session s = new Session();
        s.id = UUID.randomUUID().toString();
        s.user = user;
        sessions.put(s.id, s);
        return s;
    }

    synchronized boolean isLoggedIn(User user) {
        for (Session s : sessions.values())
            if (s.valid && s.user == user) return true;
        return false;
    }

    static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    static java.sql.Date tradeDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new java.sql.Date(c.getTimeInMillis());
    }

    BigDecimal product(int market, int field) {
        BigDecimal[] p = products.get(Integer.valueOf(market));
        return p == null ? BigDecimal.ZERO : p[field];
    }

    /** The price a market order of this side fills at: buy (0) at the ask, sell (1) at the bid. */
    static BigDecimal fillPrice(int market, int side) {
        return side == 0 ? PriceBook.ask(market) : PriceBook.bid(market);
    }

    /**
     * P/L in the branch currency of closing size lots of an order at closePrice. Quote currencies
     * other than USD are turned into USD at the book's price of the pair with USD.
     */
    BigDecimal profit(Order o, BigDecimal size, BigDecimal closePrice) {
        BigDecimal diff = closePrice.subtract(o.price);
        if (o.side == 1) diff = diff.negate();
        BigDecimal pl = diff.multiply(size).multiply(product(o.market, 0));
        String quote = PriceBook.name(o.market).substring(3);
        if (!quote.equals("USD")) {
            int usdQuote = PriceBook.marketCode("USD" + quote);
            int quoteUsd = PriceBook.marketCode(quote + "USD");
            if (usdQuote != -1) pl = pl.divide(PriceBook.bid(usdQuote), 10, RoundingMode.HALF_UP);
            else if (quoteUsd != -1) pl = pl.multiply(PriceBook.bid(quoteUsd));
        }
        return pl.setScale(2, RoundingMode.HALF_UP);
    }

    /** Opens a market order at the book's price and books its commission. */
    synchronized Order open(String client, int market, int side, BigDecimal size, int type) {
        Order o = new Order();
        o.id = newID();
        o.ticket = (int) o.id;
        o.client = client;
        o.market = market;
        o.side = side;
        o.type = type;
        o.size = size;
        o.outstanding = size;
        o.price = fillPrice(market, side);
        o.created = now();
        orders.add(o);
        Client c = clients.get(client);
        c.commission = c.commission.add(product(market, 4).multiply(size));
        change++;
        return o;
    }

    /** Settles size lots of an outstanding order at the book's price of the opposite side. */
    synchronized Settle settle(Order o, BigDecimal size) {
        Settle s = new Settle();
        s.id = newID();
        s.ticket = (int) s.id;
        s.open = o;
        s.side = 1 - o.side;
        s.size = size;
        s.price = fillPrice(o.market, s.side);
        s.pl = profit(o, size, s.price);
        s.commission = BigDecimal.ZERO;
        s.created = now();
        settles.add(s);
        o.outstanding = o.outstanding.subtract(size);
        o.status = o.outstanding.signum() == 0 ? SETTLED : PARTLY_SETTLED;
        Client c = clients.get(o.client);
        c.pl = c.pl.add(s.pl);
        // A settled order takes its limit settle orders with it.
        for (Limit l : limits)
            if (l.order == o && l.status == OUTSTANDING && o.status == SETTLED) l.status = CANCELLED;
        change++;
        return s;
    }

    synchronized Order order(long id) {
        for (Order o : orders)
            if (o.id == id) return o;
        return null;
    }

    synchronized Limit limit(long id) {
        for (Limit l : limits)
            if (l.id == id) return l;
        return null;
    }

    /**
     * Fills the limit orders whose price the book has reached: a buy at the ask, a sell at the
     * bid, when the price is at or better than the limit or at or worse than the stop.
     */
    synchronized void fillReachedLimits() {
        for (Limit l : new ArrayList<Limit>(limits)) {
            if (l.status != OUTSTANDING) continue;
            BigDecimal p = fillPrice(l.market, l.side);
            boolean reached = l.side == 0
                    ? (l.limit != null && p.compareTo(l.limit) <= 0) || (l.stop != null && p.compareTo(l.stop) >= 0)
                    : (l.limit != null && p.compareTo(l.limit) >= 0) || (l.stop != null && p.compareTo(l.stop) <= 0);
            if (!reached) continue;
            l.status = SETTLED;
            l.changed = now();
            l.filledPrice = p;
            if (l.order == null) {
                Order o = open(l.client, l.market, l.side, l.size, l.type);
                if (l.takeProfit != null || l.stopLoss != null) limitSettle(o, o.size, l.type, l.takeProfit, l.stopLoss);
            } else if (l.order.outstanding.signum() > 0) {
                settle(l.order, l.size.min(l.order.outstanding));
            }
            change++;
        }
    }

    synchronized Limit limitOpen(String client, int market, int side, BigDecimal size, int type,
                                 BigDecimal limit, BigDecimal stop, BigDecimal stopLoss, BigDecimal takeProfit) {
        Limit l = new Limit();
        l.id = newID();
        l.ticket = (int) l.id;
        l.client = client;
        l.market = market;
        l.side = side;
        l.size = size;
        l.type = type;
        l.limit = limit;
        l.stop = stop;
        l.stopLoss = stopLoss;
        l.takeProfit = takeProfit;
        l.created = now();
        l.changed = l.created;
        limits.add(l);
        change++;
        return l;
    }

    synchronized Limit limitSettle(Order o, BigDecimal size, int type, BigDecimal limit, BigDecimal stop) {
        Limit l = limitOpen(o.client, o.market, 1 - o.side, size, type, limit, stop, null, null);
        l.order = o;
        return l;
    }

    /** The client codes a session may trade and see. */
    List<String> codes(Session s) {
        return s.user.clients;
    }

    synchronized BigDecimal balance(Client c) {
        return c.deposit.subtract(c.withdrawal).add(c.pl).subtract(c.commission);
    }

    synchronized BigDecimal floatingPL(String client) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Order o : orders)
            if (o.client.equals(client) && o.outstanding.signum() > 0)
                sum = sum.add(profit(o, o.outstanding, fillPrice(o.market, 1 - o.side)));
        return sum;
    }

    synchronized BigDecimal necessaryMargin(String client) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Order o : orders)
            if (o.client.equals(client) && o.outstanding.signum() > 0)
                sum = sum.add(o.outstanding.multiply(product(o.market, 3)));
        return sum;
    }

    synchronized BigDecimal lots(String client, boolean outstanding) {
        BigDecimal sum = BigDecimal.ZERO;
        if (outstanding) {
            for (Order o : orders)
                if (o.client.equals(client)) sum = sum.add(o.outstanding);
        } else {
            for (Settle s : settles)
                if (s.open.client.equals(client)) sum = sum.add(s.size);
        }
        return sum;
    }

    static boolean isToday(java.util.Date d) {
        return !d.before(tradeDate());
    }
}
