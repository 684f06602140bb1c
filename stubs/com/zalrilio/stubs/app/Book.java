/*
 * Stand-in for the trading database behind the app server: users, accounts, branch settings,
 * product parameters, orders, settlements and limit orders held in memory, loaded from a small
 * data file (stubs/data/appserver.txt). Market orders fill at the price book of the quote
 * stand-in; limit orders fill there once their price is reached; payout options pay when their
 * strike is touched (or not) before expiry. Every money movement (deposit, withdrawal, P/L,
 * commission) is a dated entry of a ledger, so the balance of any day is worked out from it.
 * The server's past EFPs (exchange for physical: a position settled at an EFP price off the
 * market) are data lines, booked at load as orders closed by EFP.
 */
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

public class Book {
    /** Order status: 1 outstanding, 2 partly settled, 3 settled, 4 cancelled, 6 requote, 8 price expired. */
    static final int OUTSTANDING = 1, PARTLY_SETTLED = 2, SETTLED = 3, CANCELLED = 4, REQUOTE = 6, EXPIRED = 8;
    /** Settle status: 2 executed, 5 waiting for the client's answer to a requote, 7 requote refused. */
    static final int DONE = 2, SETTLE_REQUOTE = 5, REJECTED = 7;
    /** Option status: 2 effective, 3 hit (paid), 6 expired (not paid). */
    static final int EFFECTIVE = 2, HIT = 3, EXPIRED_OPTION = 6;
    /** EFP status of a settlement: 1 settled by EFP (0 none; the stand-in clears no EFP). */
    static final int EFP_DONE = 1;
    /** Order type of a payout option. */
    static final int OPTION = 8;
    /** Ledger kinds; deposits and P/L add to the balance, withdrawals and commission take from it. */
    static final int DEPOSIT = 0, WITHDRAWAL = 1, PL = 2, COMMISSION = 3;

    static class User {
        String login, password, servicePassword, code, first, last, cluster;
        Branch branch;
        boolean agent;
        int groupType;
        List<String> clients = new ArrayList<String>();
        /** Parameters set from the client (SMS and OTP flags, the OTP secret), as text. */
        HashMap<String, String> parameters = new HashMap<String, String>();
    }

    static class Client {
        String code, login, agentCode, first, last, accountType;
        /** The balance before the first entry of the ledger. */
        BigDecimal opening;
        /** The agent who holds the client now ("" none) and whether the client is logged in (1) or out (0). */
        String holder;
        int loginStatus = 1;
    }

    static class Entry {
        String client;
        int kind;
        BigDecimal amount;
        Timestamp time;
    }

    static class Session {
        String id;
        User user;
        boolean valid = true;
        int overrideStatus = -1;
        long seenChange;
        /** The clients of the user when the session was last sent its client list. */
        List<String> clients;
        /** The CS sessions one CS user may switch between (shared by all of them). */
        List<Session> csCluster = new ArrayList<Session>();
    }

    /**
     * Who placed an order, a settlement or a limit order: the agent code and group type (27 customer
     * service) of the agent or CS session that placed it; one the client placed carries its agent and 0.
     */
    static class Placed {
        String agentCode;
        int groupType;

        void by(String agentCode, int groupType) {
            this.agentCode = agentCode;
            this.groupType = groupType;
        }
    }

    static class Order extends Placed {
        long id;
        int ticket, market, side, type, status = OUTSTANDING;
        String client;
        BigDecimal size, outstanding, price, askedPrice;
        Timestamp created;
        /** Payout options: type, status, level and strike, rate, premium, expiry. */
        int optionType, optionStatus, expiryType;
        BigDecimal strikeLevel, strike, payoutRate, premium;
        String expiryDesc, payoutName;
        Timestamp expiry;
    }

    static class Settle extends Placed {
        long id;
        int ticket, side, type = 1, status = DONE, efp;
        Order open;
        BigDecimal size, price, askedPrice, pl, commission;
        Timestamp created;
    }

    /**
     * A limit open (order == null) or a limit settle order of an outstanding order; a time order
     * (TAO) waits for its activation time, then fills when the price reaches a barrier (at once
     * without barriers).
     */
    static class Limit extends Placed implements Cloneable {
        long id;
        int ticket, market, side, type, status = OUTSTANDING;
        String client;
        Order order;
        BigDecimal size, limit, stop, stopLoss, takeProfit, filledPrice, upper, lower;
        Timestamp created, changed, activation;

        Limit copy() {
            try {
                return (Limit) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A branch: its users trade with its settings (the users listed after it in the data file). */
    static class Branch {
        int code, currencyType;
        String name, company, timeZone;
        /** Branch parameters, as text; a branch starts with those of the branch before it. */
        HashMap<String, String> parameters = new HashMap<String, String>();
    }

    final LinkedHashMap<Integer, Branch> branches = new LinkedHashMap<Integer, Branch>();
    private Branch branch;
    final HashMap<String, int[]> security = new HashMap<String, int[]>();
    /**
     * marketCode -> {contract size, min trade, min multiple, margin per lot, commission per lot,
     * buy interest, sell interest, deviation in points a market order's price may have before it is requoted}
     */
    final LinkedHashMap<Integer, BigDecimal[]> products = new LinkedHashMap<Integer, BigDecimal[]>();
    final LinkedHashMap<String, User> users = new LinkedHashMap<String, User>();
    final LinkedHashMap<String, Client> clients = new LinkedHashMap<String, Client>();
    final HashMap<String, Session> sessions = new HashMap<String, Session>();
    final List<Order> orders = new ArrayList<Order>();
    final List<Settle> settles = new ArrayList<Settle>();
    final List<Limit> limits = new ArrayList<Limit>();
    /** Every state a limit order had, in order: set, amended, cancelled, filled. */
    final List<Limit> limitHistory = new ArrayList<Limit>();
    final List<Entry> ledger = new ArrayList<Entry>();
    /** Payout options by nOptionID: {market, option type, payout name, premium per lot}; expiry types: {type, description, minutes}. */
    final LinkedHashMap<Integer, String[]> options = new LinkedHashMap<Integer, String[]>();
    final List<String[]> expiries = new ArrayList<String[]>();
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
                    Branch b = new Branch();
                    b.code = Integer.parseInt(f[1]);
                    b.name = f[2];
                    b.currencyType = Integer.parseInt(f[3]);
                    b.company = f[4];
                    b.timeZone = f[5];
                    if (branch != null) b.parameters.putAll(branch.parameters);
                    branches.put(b.code, b);
                    branch = b;
                } else if (f[0].equals("branchParam")) {
                    branch.parameters.put(f[1], f[2]);
                } else if (f[0].equals("security")) {
                    int[] v = new int[6];
                    for (int i = 0; i < 6; i++) v[i] = Integer.parseInt(f[i + 2]);
                    security.put(f[1], v);
                } else if (f[0].equals("product")) {
                    BigDecimal[] v = new BigDecimal[8];
                    for (int i = 0; i < 8; i++) v[i] = new BigDecimal(f[i + 2]);
                    products.put(Integer.valueOf(f[1]), v);
                } else if (f[0].equals("agent")) {
                    User u = user(f[1], f[2], f[3], f[4], f[5]);
                    u.agent = true;
                    u.groupType = Integer.parseInt(f[6]);
                    u.servicePassword = f[7];
                } else if (f[0].equals("client")) {
                    Client c = new Client();
                    c.login = f[1];
                    c.code = f[3];
                    c.agentCode = f[4];
                    c.holder = f[4];
                    c.first = f[5];
                    c.last = f[6];
                    c.opening = new BigDecimal(f[7]);
                    c.accountType = f[9];
                    clients.put(c.code, c);
                    User u = user(f[1], f[2], f[3], f[5], f[6]);
                    u.cluster = f[8].length() == 0 ? null : f[8];
                    u.servicePassword = f[10];
                    u.clients.add(c.code);
                    for (User a : users.values())
                        if (a.agent && a.code.equals(c.agentCode)) a.clients.add(c.code);
                } else if (f[0].equals("param")) {
                    user(f[1]).parameters.put(f[2], f[3]);
                } else if (f[0].equals("option")) {
                    options.put(Integer.valueOf(f[1]), new String[]{f[2], f[3], f[4], f[5]});
                } else if (f[0].equals("expiry")) {
                    expiries.add(new String[]{f[1], f[2], f[3]});
                } else if (f[0].equals("efp")) {
                    efp(f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), new BigDecimal(f[4]), new BigDecimal(f[5]), new BigDecimal(f[6]));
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
        u.branch = branch;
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
        // A new login of the same user ends the session it had; the poller of that session is told
        // (3: logged in elsewhere).
        for (Session s : sessions.values()) {
            if (s.valid && s.user == user) {
                s.valid = false;
                s.overrideStatus = 3;
            }
        }
        Session s = new Session();
        s.id = UUID.randomUUID().toString();
        s.user = user;
        s.clients = new ArrayList<String>(user.clients);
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
        Order o = newOrder(client, market, side, size, type);
        book(client, COMMISSION, product(market, 4).multiply(size));
        return o;
    }

    /** A new order of the book, outstanding in full at the book's price. */
    private Order newOrder(String client, int market, int side, BigDecimal size, int type) {
        Order o = new Order();
        o.id = newID();
        o.ticket = (int) o.id;
        o.client = client;
        o.agentCode = clients.get(client).agentCode;
        o.market = market;
        o.side = side;
        o.type = type;
        o.size = size;
        o.outstanding = size;
        o.price = fillPrice(market, side);
        o.created = now();
        orders.add(o);
        change++;
        return o;
    }

    /** A new settlement of size lots of an order at a price, with its P/L. */
    private Settle newSettle(Order o, BigDecimal size, BigDecimal price) {
        Settle s = new Settle();
        s.id = newID();
        s.ticket = (int) s.id;
        s.open = o;
        s.agentCode = clients.get(o.client).agentCode;
        s.side = 1 - o.side;
        s.size = size;
        s.price = price;
        s.pl = o.type == OPTION ? BigDecimal.ZERO : profit(o, size, price);
        s.commission = BigDecimal.ZERO;
        s.created = now();
        settles.add(s);
        change++;
        return s;
    }

    /** Adds an entry to the ledger (amounts are positive; the kind gives the sign). */
    synchronized void book(String client, int kind, BigDecimal amount) {
        Entry e = new Entry();
        e.client = client;
        e.kind = kind;
        e.amount = amount;
        e.time = now();
        ledger.add(e);
        change++;
    }

    /** The sum of the client's entries of a kind in [from, to). */
    synchronized BigDecimal sum(String client, int kind, java.util.Date from, java.util.Date to) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Entry e : ledger)
            if (e.client.equals(client) && e.kind == kind && !e.time.before(from) && e.time.before(to)) sum = sum.add(e.amount);
        return sum;
    }

    /** The client's balance before a time: the opening balance with every earlier entry. */
    synchronized BigDecimal balance(Client c, java.util.Date before) {
        java.util.Date start = new java.util.Date(0);
        return c.opening.add(sum(c.code, DEPOSIT, start, before)).subtract(sum(c.code, WITHDRAWAL, start, before))
                .add(sum(c.code, PL, start, before)).subtract(sum(c.code, COMMISSION, start, before));
    }

    /**
     * Opens a market order, unless the price asked is more than deviation points off the book's
     * price: then it waits in status 6 (requote) with the book's price as the new offer.
     */
    synchronized Order openOrRequote(String client, int market, int side, BigDecimal size, int type, BigDecimal asked, int deviation) {
        BigDecimal price = fillPrice(market, side);
        if (within(market, asked, price, deviation)) return open(client, market, side, size, type);
        Order o = newOrder(client, market, side, size, type);
        o.outstanding = BigDecimal.ZERO;
        o.askedPrice = asked;
        o.status = REQUOTE;
        return o;
    }

    /** Whether a price asked (null: any) is at most deviation points off the book's price. */
    static boolean within(int market, BigDecimal asked, BigDecimal price, int deviation) {
        return asked == null || asked.subtract(price).abs().movePointRight(PriceBook.decimals(market)).intValue() <= deviation;
    }

    /**
     * The client's answer to a requote of an open (s == null) or of a settlement: accepted, it
     * fills at the offered price; refused, the open expires and the settlement is rejected.
     */
    synchronized boolean answerRequote(Order o, Settle s, boolean accept) {
        if (o == null || (s == null ? o.status != REQUOTE : s.open != o || s.status != SETTLE_REQUOTE)) return false;
        if (s != null) {
            if (accept && s.size.compareTo(o.outstanding) > 0) return false;
            if (accept) execute(s);
            else s.status = REJECTED;
        } else {
            o.status = accept ? OUTSTANDING : EXPIRED;
            if (accept) {
                o.outstanding = o.size;
                book(o.client, COMMISSION, product(o.market, 4).multiply(o.size));
            }
        }
        change++;
        return true;
    }

    /**
     * The payout rate of an option level: 0.9 over the chance of being paid, the chance of a
     * touch being e^(-distance / (5 points x the square root of the minutes)), kept in 5%..95%.
     */
    BigDecimal payoutRate(int market, int optionType, BigDecimal level, int minutes) {
        double sigma = 5 * Math.pow(10, -PriceBook.decimals(market)) * Math.sqrt(minutes);
        double touch = Math.min(0.95, Math.max(0.05, Math.exp(-Math.abs(level.doubleValue()) / sigma)));
        double rate = 0.9 / (optionType == 0 ? 1 - touch : touch);
        return BigDecimal.valueOf(rate).setScale(2, RoundingMode.HALF_UP);
    }

    /** Buys a payout option: the premium is paid at once as a loss. */
    synchronized Order openOption(String client, int optionID, int side, BigDecimal size, int expiryType, BigDecimal level) {
        String[] opt = options.get(optionID);
        String[] expiry = null;
        for (String[] e : expiries)
            if (Integer.parseInt(e[0]) == expiryType) expiry = e;
        if (opt == null || expiry == null) return null;
        int market = Integer.parseInt(opt[0]);
        Order o = newOrder(client, market, side, size, OPTION);
        o.price = PriceBook.bid(market);
        o.optionType = Integer.parseInt(opt[1]);
        o.optionStatus = EFFECTIVE;
        o.expiryType = expiryType;
        o.expiryDesc = expiry[1];
        o.payoutName = opt[2];
        o.strikeLevel = level;
        o.strike = o.price.add(level);
        o.payoutRate = payoutRate(market, o.optionType, level, Integer.parseInt(expiry[2]));
        o.premium = new BigDecimal(opt[3]).multiply(size);
        o.expiry = new Timestamp(o.created.getTime() + Long.parseLong(expiry[2]) * 60000);
        book(client, PL, o.premium.negate());
        return o;
    }

    /**
     * Settles the options whose strike the bid has touched or whose expiry has passed: a touch
     * option pays premium x rate when touched, a no-touch option when it expires untouched.
     */
    synchronized void settleOptions() {
        for (Order o : new ArrayList<Order>(orders)) {
            if (o.type != OPTION || o.outstanding.signum() == 0) continue;
            BigDecimal bid = PriceBook.bid(o.market);
            boolean touched = o.strikeLevel.signum() >= 0 ? bid.compareTo(o.strike) >= 0 : bid.compareTo(o.strike) <= 0;
            boolean expired = !now().before(o.expiry);
            if (!touched && !expired) continue;
            boolean paid = o.optionType == 0 ? !touched : touched;
            Settle s = newSettle(o, o.size, bid);
            if (paid) s.pl = o.premium.multiply(o.payoutRate).setScale(2, RoundingMode.HALF_UP);
            s.type = OPTION;
            s.status = paid ? HIT : EXPIRED_OPTION;
            o.outstanding = BigDecimal.ZERO;
            o.status = SETTLED;
            o.optionStatus = s.status;
            if (paid) book(o.client, PL, s.pl);
        }
    }

    /** Books an EFP: an order opened at a price and settled in full by EFP at the EFP price, with its P/L. */
    synchronized Settle efp(String client, int market, int side, BigDecimal size, BigDecimal openPrice, BigDecimal efpPrice) {
        Order o = open(client, market, side, size, 1);
        o.price = openPrice;
        Settle s = newSettle(o, size, efpPrice);
        s.efp = EFP_DONE;
        execute(s);
        return s;
    }

    /** Settles size lots of an outstanding order at the book's price of the opposite side. */
    synchronized Settle settle(Order o, BigDecimal size) {
        return settle(o, size, null, 0);
    }

    /**
     * Settles size lots of an outstanding order at the book's price of the opposite side, or,
     * when the price asked is more than deviation points off it, offers that price in a requote.
     */
    synchronized Settle settle(Order o, BigDecimal size, BigDecimal asked, int deviation) {
        Settle s = newSettle(o, size, fillPrice(o.market, 1 - o.side));
        s.askedPrice = asked;
        if (within(o.market, asked, s.price, deviation)) execute(s);
        else s.status = SETTLE_REQUOTE;
        return s;
    }

    /** Books a settlement: the order's outstanding size falls and its P/L goes to the account. */
    private void execute(Settle s) {
        Order o = s.open;
        s.status = DONE;
        o.outstanding = o.outstanding.subtract(s.size);
        o.status = o.outstanding.signum() == 0 ? SETTLED : PARTLY_SETTLED;
        book(o.client, PL, s.pl);
        // A settled order takes its limit settle orders with it.
        for (Limit l : limits)
            if (l.order == o && l.status == OUTSTANDING && o.status == SETTLED) logLimit(l, CANCELLED);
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
            if (l.status != OUTSTANDING || (l.activation != null && now().before(l.activation))) continue;
            BigDecimal p = fillPrice(l.market, l.side);
            boolean reached = l.activation != null
                    ? (l.upper == null && l.lower == null) || (l.upper != null && p.compareTo(l.upper) >= 0)
                            || (l.lower != null && p.compareTo(l.lower) <= 0)
                    : l.side == 0
                    ? (l.limit != null && p.compareTo(l.limit) <= 0) || (l.stop != null && p.compareTo(l.stop) >= 0)
                    : (l.limit != null && p.compareTo(l.limit) >= 0) || (l.stop != null && p.compareTo(l.stop) <= 0);
            if (!reached) continue;
            l.filledPrice = p;
            logLimit(l, SETTLED);
            // What a limit order fills is placed by who placed the limit order.
            if (l.order == null) {
                Order o = placed(open(l.client, l.market, l.side, l.size, l.type), l.agentCode, l.groupType);
                if (l.takeProfit != null || l.stopLoss != null)
                    placed(limitSettle(o, o.size, l.type, l.takeProfit, l.stopLoss, null, null, null), l.agentCode, l.groupType);
            } else if (l.order.outstanding.signum() > 0) {
                placed(settle(l.order, l.size.min(l.order.outstanding)), l.agentCode, l.groupType);
            }
            change++;
        }
    }

    synchronized Limit limitOpen(String client, int market, int side, BigDecimal size, int type, BigDecimal limit, BigDecimal stop,
                                 BigDecimal stopLoss, BigDecimal takeProfit, Timestamp activation, BigDecimal upper, BigDecimal lower) {
        return limit(null, client, market, side, size, type, limit, stop, stopLoss, takeProfit, activation, upper, lower);
    }

    synchronized Limit limitSettle(Order o, BigDecimal size, int type, BigDecimal limit, BigDecimal stop,
                                   Timestamp activation, BigDecimal upper, BigDecimal lower) {
        return limit(o, o.client, o.market, 1 - o.side, size, type, limit, stop, null, null, activation, upper, lower);
    }

    /** A new limit order: a limit open (order null) or a limit settle of the order. */
    private Limit limit(Order order, String client, int market, int side, BigDecimal size, int type, BigDecimal limit,
                        BigDecimal stop, BigDecimal stopLoss, BigDecimal takeProfit, Timestamp activation, BigDecimal upper, BigDecimal lower) {
        Limit l = new Limit();
        l.order = order;
        l.activation = activation;
        l.upper = upper;
        l.lower = lower;
        l.id = newID();
        l.ticket = (int) l.id;
        l.client = client;
        l.agentCode = clients.get(client).agentCode;
        l.market = market;
        l.side = side;
        l.size = size;
        l.type = type;
        l.limit = limit;
        l.stop = stop;
        l.stopLoss = stopLoss;
        l.takeProfit = takeProfit;
        l.created = now();
        limits.add(l);
        logLimit(l, OUTSTANDING);
        return l;
    }

    /** Marks a new order, settlement or limit order as placed by an agent; a limit order's history from its first state. */
    synchronized <T extends Placed> T placed(T p, String agentCode, int groupType) {
        p.by(agentCode, groupType);
        for (Limit h : limitHistory)
            if (p instanceof Limit && h.id == ((Limit) p).id) h.by(agentCode, groupType);
        return p;
    }

    /** Gives a limit order a new status (or the same, when amended) and keeps the state in its history. */
    synchronized void logLimit(Limit l, int status) {
        l.status = status;
        l.changed = now();
        limitHistory.add(l.copy());
        change++;
    }

    synchronized BigDecimal balance(Client c) {
        return balance(c, new java.util.Date(Long.MAX_VALUE));
    }

    /** The size of an order still outstanding at a time: its size less the settlements made before. */
    synchronized BigDecimal outstandingAt(Order o, java.util.Date at) {
        if (o.status == REQUOTE || o.status == EXPIRED || !o.created.before(at)) return BigDecimal.ZERO;
        BigDecimal size = o.size;
        for (Settle s : settles)
            if (s.open == o && s.created.before(at) && executed(s)) size = size.subtract(s.size);
        return size;
    }

    /** The floating P/L of the client's FX positions at the book's price now (options have none). */
    synchronized BigDecimal floatingPL(String client) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Order o : orders)
            if (o.client.equals(client) && o.outstanding.signum() > 0 && o.type != OPTION)
                sum = sum.add(profit(o, o.outstanding, fillPrice(o.market, 1 - o.side)));
        return sum;
    }

    synchronized BigDecimal necessaryMargin(String client) {
        return necessaryMargin(client, new java.util.Date(Long.MAX_VALUE));
    }

    /** The margin of the client's FX positions outstanding at a time (an option's premium is paid, not held). */
    synchronized BigDecimal necessaryMargin(String client, java.util.Date at) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Order o : orders)
            if (o.client.equals(client) && o.type != OPTION) sum = sum.add(outstandingAt(o, at).multiply(product(o.market, 3)));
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

    /** Whether a settlement was carried out (not a requote waiting or refused). */
    static boolean executed(Settle s) {
        return s.status != SETTLE_REQUOTE && s.status != REJECTED;
    }

    static boolean isToday(java.util.Date d) {
        return !d.before(tradeDate());
    }
}
