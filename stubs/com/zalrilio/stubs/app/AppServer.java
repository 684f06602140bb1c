package com.zalrilio.stubs.app;

import com.zalrilio.feapp.util.Helper;
import com.zalrilio.model.FXLogin;
import com.zalrilio.model.FXLoginEx;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.MatrixPL;
import com.zalrilio.model.MatrixPLKey;
import com.zalrilio.model.RequestCmd;
import com.zalrilio.model.servermodel.FXAgentEx;
import com.zalrilio.model.servermodel.FXBranchSettingEx;
import com.zalrilio.model.servermodel.FXClientAccountEx;
import com.zalrilio.model.servermodel.FXClientEx;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.model.servermodel.FXLimitOpenEx;
import com.zalrilio.model.servermodel.FXLimitSettleEx;
import com.zalrilio.model.servermodel.FXOrderEx;
import com.zalrilio.model.servermodel.FXOrderSettleEx;
import com.zalrilio.stubs.app.Book.Client;
import com.zalrilio.stubs.app.Book.Limit;
import com.zalrilio.stubs.app.Book.Order;
import com.zalrilio.stubs.app.Book.Session;
import com.zalrilio.stubs.app.Book.Settle;
import com.zalrilio.stubs.app.Book.User;
import com.zalrilio.stubs.quote.PriceBook;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Stand-in for the trading application server (protocol.md §2-3). Listens on localhost ports
 * 7850-7855; each connection sends one line per request, Helper.toBase64String of a RequestCmd or
 * of a LinkedHashMap batch of them, and reads one line back: "Done!" (no result), "Error!",
 * "Not Yet Authenticated!" (no session on this connection), or the Base64 reply (for a batch a
 * LinkedHashMap with the same keys). Replies are the project's own model classes, built from
 * in-memory rows the way the server builds them from stored-procedure results. State: Book.
 */
public class AppServer {
    public static final String DATA_FILE = "stubs/data/appserver.txt";

    interface Handler {
        Serializable run(Conn conn, RequestCmd cmd) throws Exception;
    }

    /** Commands answered without a session on the connection. */
    private static final List<String> OPEN_COMMANDS = Arrays.asList("loginUserEx2", "loginUserByFrontEndEx2",
            "loginUserByAutoSwitch", "loginUserByCSEx", "loginUserByBS", "authUserEx", "authUser",
            "getBranchCurrencyType", "spSecuritySettingGet", "spBOParameterSettingGet", "spLoginUserByFrontEndTest",
            "spBOLoginGet", "spNSOneTimePasswordSMSSend");

    private final int fromPort, toPort;
    private final Book book;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();
    private final List<Thread> acceptors = new ArrayList<Thread>();
    private final List<Socket> clients = new java.util.concurrent.CopyOnWriteArrayList<Socket>();
    private final Map<Integer, String[]> closing = new HashMap<Integer, String[]>();
    private final Random random = new java.security.SecureRandom();

    /** One client connection; its session once it has logged in or resumed. */
    class Conn {
        Session session;
    }

    public AppServer(int fromPort, int toPort) throws IOException {
        this.fromPort = fromPort;
        this.toPort = toPort;
        this.book = new Book(DATA_FILE);
        for (int code : PriceBook.marketCodes()) {
            String close = PriceBook.bid(code).toPlainString();
            closing.put(code, new String[]{close, close});
        }
        registerHandlers();
    }

    public void start() throws IOException {
        for (int port = fromPort; port <= toPort; port++) {
            final ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
            sockets.add(server);
            Thread t = new Thread("AppServer-" + port) {
                public void run() {
                    while (!server.isClosed()) {
                        try {
                            serve(server.accept());
                        } catch (IOException e) {
                            // closed by stop()
                        }
                    }
                }
            };
            t.setDaemon(true);
            t.start();
            acceptors.add(t);
        }
    }

    public void stop() {
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
        for (ServerSocket s : sockets) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
        sockets.clear();
        // The port is free once the thread blocked in accept has left it.
        for (Thread t : acceptors) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                break;
            }
        }
        acceptors.clear();
    }

    public int getPort() {
        return fromPort;
    }

    public int[] getPorts() {
        return new int[]{fromPort, toPort};
    }

    public static void main(String[] args) throws IOException {
        new AppServer(7850, 7855).start();
        System.out.println("App server stand-in on localhost:7850-7855");
        synchronized (AppServer.class) {
            try {
                AppServer.class.wait();
            } catch (InterruptedException e) {
                // end
            }
        }
    }

    private void serve(final Socket socket) {
        clients.add(socket);
        Thread t = new Thread("AppServer-conn") {
            public void run() {
                Conn conn = new Conn();
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                    String line;
                    while ((line = in.readLine()) != null) {
                        out.println(answer(conn, line));
                    }
                } catch (IOException e) {
                    // connection dropped
                } finally {
                    clients.remove(socket);
                    try {
                        socket.close();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** The reply line of one request line. */
    String answer(Conn conn, String line) {
        try {
            Serializable request = Helper.fromBase64String(line);
            Serializable reply;
            if (request instanceof LinkedHashMap) {
                LinkedHashMap<Object, Object> batch = (LinkedHashMap<Object, Object>) request;
                LinkedHashMap<Object, Object> replies = new LinkedHashMap<Object, Object>();
                for (Map.Entry<Object, Object> e : batch.entrySet()) {
                    if (!allowed(conn, (RequestCmd) e.getValue())) return "Not Yet Authenticated!";
                    replies.put(e.getKey(), run(conn, (RequestCmd) e.getValue()));
                }
                reply = replies;
            } else {
                if (!allowed(conn, (RequestCmd) request)) return "Not Yet Authenticated!";
                reply = run(conn, (RequestCmd) request);
            }
            return reply == null ? "Done!" : Helper.toBase64String(reply);
        } catch (Exception e) {
            e.printStackTrace();
            return "Error!";
        }
    }

    /** A session ended by another login may still poll, to learn that it has ended. */
    private boolean allowed(Conn conn, RequestCmd cmd) {
        return OPEN_COMMANDS.contains(cmd.getName())
                || (conn.session != null && (conn.session.valid || cmd.isName("getClientUpdateMapLite")));
    }

    private Serializable run(Conn conn, RequestCmd cmd) throws Exception {
        Handler h = handlers.get(cmd.getName());
        if (h == null) throw new IllegalArgumentException("Unknown command " + cmd.getName());
        book.fillReachedLimits();
        synchronized (book) {
            return h.run(conn, cmd);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Rows

    /**
     * A table whose column types follow the naming of the columns: s text, num decimal, dt
     * timestamp (dt...Trade a date), b bit, n integer, except the sizes (decimal) and the IDs and
     * change counters (bigint).
     */
    static Table table(String names) {
        StringBuilder spec = new StringBuilder();
        for (String n : names.trim().split("\\s+")) {
            char kind;
            if (n.startsWith("num") || (n.startsWith("n") && n.endsWith("Size"))) kind = 'd';
            else if (n.equals("nID") || n.equals("nLimitOpenID") || n.startsWith("nChg")) kind = 'l';
            else if (n.startsWith("dt")) kind = n.endsWith("Trade") || n.equals("dtDate") ? 'D' : 't';
            else if (n.startsWith("b")) kind = 'b';
            else if (n.startsWith("n")) kind = 'i';
            else kind = 's';
            spec.append(n).append(':').append(kind).append(' ');
        }
        return new Table(spec.toString());
    }

    static FXResultSet rs(Table t) throws Exception {
        return new FXResultSet(t);
    }

    /** The usual one-row answer of an order command. */
    static FXResultSet result(int nResult, String message, String names, Object... values) throws Exception {
        Table t = table("nResult nReply sMessage " + names);
        Object[] row = new Object[3 + values.length];
        row[0] = nResult;
        row[1] = nResult;
        row[2] = message;
        System.arraycopy(values, 0, row, 3, values.length);
        return rs(t.add(row));
    }

    private static final String ORDER_COLUMNS = "nID nOrder nTicket dtCreate dtCreateTrade dtOutstanding dtOutstandingTrade "
            + "sClientCode nMarketCode nSide nSize nOrgOrderSize numPrice numPreRequotePrice nOrderType nOrderStatusType "
            + "nOutstandingSize sAgentCode nAgentGroupType nSourceType numOpenCommission sDescription";

    private Object[] orderRow(Order o) {
        Client c = book.clients.get(o.client);
        return new Object[]{o.id, o.ticket, o.ticket, o.created, o.created, o.created, o.created, o.client, o.market,
                o.side, o.size, o.size, o.price, o.price, o.type, o.status, o.outstanding, c.agentCode, null, 1,
                BigDecimal.ZERO, PriceBook.name(o.market)};
    }

    private static final String SETTLE_COLUMNS = "nID nSettleID nOrder nTicket sClientCode nMarketCode nSide nSize nOrgOrderSize "
            + "numPrice numPreRequotePrice nOrderSettleType nOrderSettleStatusType dtCreate dtCreateTrade dtExecute dtExecuteTrade "
            + "nOpenOrder numOpenPrice dtOpenTrade numPL numCommission sAgentCode nAgentGroupType nSourceType nOpenSide sDescription";

    private Object[] settleRow(Settle s) {
        Order o = s.open;
        return new Object[]{s.id, s.ticket, s.ticket, s.ticket, o.client, o.market, s.side, s.size, s.size, s.price, s.price,
                1, Book.SETTLED, s.created, s.created, s.created, s.created, o.ticket, o.price, o.created, s.pl, s.commission,
                book.clients.get(o.client).agentCode, null, 1, o.side, PriceBook.name(o.market)};
    }

    private static final String LIMIT_OPEN_COLUMNS = "nLimitOpenID nID nOrder nTicket dtCreate dtCreateTrade dtOutstanding "
            + "dtOutstandingTrade sClientCode nMarketCode nSide nSize nOrgOrderSize nFilledSize nRemainSize nRemainOrderSize nOrderType "
            + "numLimitPrice numStopPrice numStopLoss numTakeProfit nOrderStatusType dtLimitReached dtLimitReachedTrade dtActivated "
            + "dtChgTimestamp nChangeID sAgentCode nAgentGroupType numUpperBarrier numLowerBarrier sDescription";

    private Object[] limitOpenRow(Limit l) {
        boolean filled = l.status == Book.SETTLED;
        return new Object[]{l.id, l.id, l.ticket, l.ticket, l.created, l.created, l.created, l.created, l.client, l.market,
                l.side, l.size, l.size, filled ? l.size : BigDecimal.ZERO, filled ? BigDecimal.ZERO : l.size,
                filled ? BigDecimal.ZERO : l.size, l.type, l.limit, l.stop, l.stopLoss, l.takeProfit, l.status,
                filled ? l.changed : null, filled ? l.changed : null, l.created, l.changed, (int) l.id,
                book.clients.get(l.client).agentCode, null, null, null, PriceBook.name(l.market)};
    }

    private static final String LIMIT_SETTLE_COLUMNS = "nID nLimitStopID nOrder nTicket dtCreate dtCreateTrade dtExecute "
            + "dtExecuteTrade dtOutstandingTrade sClientCode nMarketCode nSide nSize nOrgOrderSize nOrderSize nFilledSize nRemainSize "
            + "nRemainOrderSize numLimitPrice numStopPrice numPrice nOrderSettleStatusType nOrderSettleType dtLimitReached "
            + "dtLimitReachedTrade dtActivated dtChgTimestamp nChangeID sAgentCode nAgentGroupType numUpperBarrier numLowerBarrier sDescription";

    private Object[] limitSettleRow(Limit l) {
        boolean filled = l.status == Book.SETTLED;
        return new Object[]{l.order.id, (int) l.id, l.order.ticket, l.ticket, l.created, l.created, l.changed, l.changed,
                l.order.created, l.client, l.market, l.side, l.size, l.size, l.size, filled ? l.size : BigDecimal.ZERO,
                filled ? BigDecimal.ZERO : l.size, filled ? BigDecimal.ZERO : l.size, l.limit, l.stop, l.order.price,
                l.status, l.type, filled ? l.changed : null, filled ? l.changed : null, l.created, l.changed, (int) l.id,
                book.clients.get(l.client).agentCode, null, null, null, PriceBook.name(l.market)};
    }

    /** The outstanding orders, limit opens, limit settles, daily orders and daily settles of the codes. */
    private ArrayList[] lists(List<String> codes) throws Exception {
        Table outstanding = table(ORDER_COLUMNS), daily = table(ORDER_COLUMNS), dailySettle = table(SETTLE_COLUMNS);
        Table limitOpen = table(LIMIT_OPEN_COLUMNS), limitSettle = table(LIMIT_SETTLE_COLUMNS);
        for (Order o : book.orders) {
            if (!codes.contains(o.client)) continue;
            if (o.outstanding.signum() > 0) outstanding.add(orderRow(o));
            if (Book.isToday(o.created)) daily.add(orderRow(o));
        }
        for (Settle s : book.settles)
            if (codes.contains(s.open.client) && Book.isToday(s.created)) dailySettle.add(settleRow(s));
        for (Limit l : book.limits) {
            if (!codes.contains(l.client) || l.status != Book.OUTSTANDING) continue;
            if (l.order == null) limitOpen.add(limitOpenRow(l));
            else limitSettle.add(limitSettleRow(l));
        }
        ArrayList[] lists = new ArrayList[5];
        for (int i = 0; i < 5; i++) lists[i] = new ArrayList();
        while (outstanding.next()) lists[0].add(new FXOrderEx(outstanding));
        while (limitOpen.next()) lists[1].add(new FXLimitOpenEx(limitOpen));
        while (limitSettle.next()) lists[2].add(new FXLimitSettleEx(limitSettle));
        while (daily.next()) lists[3].add(new FXOrderEx(daily));
        while (dailySettle.next()) lists[4].add(new FXOrderSettleEx(dailySettle));
        return lists;
    }

    private static final String CLIENT_COLUMNS = "sClientCode nBranchCode sAgentCode sLoginID nClientStatusType bAutoMargin "
            + "sAgentPassword nChgDiscount nChgAccount nChgProductParam nChgOrder nChgOrderSettle nChgLimitOpen nChgLimitSettle "
            + "dtChgTimestamp sFirstName sLastName bFreeMargin";

    private ArrayList clientList(List<String> codes) throws Exception {
        Table t = table(CLIENT_COLUMNS);
        for (String code : codes) {
            Client c = book.clients.get(code);
            long chg = book.change;
            t.add(c.code, book.branchCode, c.agentCode, c.login, 1, false, "", chg, chg, chg, chg, chg, chg, chg, Book.now(),
                    c.first, c.last, false);
        }
        ArrayList list = new ArrayList();
        while (t.next()) {
            FXClientEx client = new FXClientEx(t);
            User u = book.user(t.getString("sClientCode"));
            client.setClientParameters(u == null ? new HashMap() : new HashMap(u.parameters));
            list.add(client);
        }
        return list;
    }

    private ArrayList accountList(List<String> codes) throws Exception {
        Table t = table("sClientCode dtDate numCommission numCommissionAdjustment numAgentCommission numInterest "
                + "numInterestAdjustment numPL numPLAdjustment numFloatingPL numBalance numStorageAdjustment numMarginIncentive "
                + "numBOE numDeposit numWithdrawal numNecessaryMargin numCredit numDividend numEFPPledge numEFPKeep bFreeMargin");
        for (String code : codes) {
            Client c = book.clients.get(code);
            t.add(code, Book.tradeDate(), c.commission, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO,
                    c.pl, BigDecimal.ZERO, book.floatingPL(code), book.balance(c), BigDecimal.ZERO, BigDecimal.ZERO,
                    BigDecimal.ZERO, c.deposit, c.withdrawal, book.necessaryMargin(code), BigDecimal.ZERO, BigDecimal.ZERO,
                    BigDecimal.ZERO, BigDecimal.ZERO, false);
        }
        ArrayList list = new ArrayList();
        while (t.next()) {
            Client c = book.clients.get(t.getString("sClientCode"));
            list.add(new FXClientAccountEx(t, c.withdrawal, c.deposit));
        }
        return list;
    }

    private ArrayList productParamList(List<String> codes) throws Exception {
        Table t = table("sClientCode nMarketCode sDescription sQSDescription nMarketType nBidSide nAskSide nDecimal nPriceSpread "
                + "nOCOLimit nOCOStop nPriceLimitVariationLimit nPriceStopVariationLimit nSLTPVariationLimit nInterestDayCount "
                + "nForexProductCode nContractSize numBuyInterest numSellInterest nDay numDayCommission numDayMargin numDayHedgeMargin "
                + "nInterestType nMarginType nCommissionType sCategory sName sSuffix nMonth nLimitOpenPerm nLimitStopPerm nMinChange "
                + "nVisibility nTradability numMinTrade numMinTradeMultiple bMinTradeBySize numDiscountCommission numMarginPct "
                + "numHedgeMarginPct nMarginPctRoundUp nDecimalTrade nMasterType");
        for (String code : codes) {
            for (Map.Entry<Integer, BigDecimal[]> e : book.products.entrySet()) {
                int m = e.getKey();
                BigDecimal[] p = e.getValue();
                String name = PriceBook.name(m);
                t.add(code, m, name, name, 1, 1, 1, PriceBook.decimals(m), 2, 5, 5, 5, 5, 5, 365, m, p[0].intValue(), p[5], p[6],
                        1, p[4], p[3], p[3].divide(BigDecimal.valueOf(2)), 1, 1, 1, "Forex", name, "", "0", 1, 1, 1, 3, 1, p[1],
                        p[2], false, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 0, 2, 0);
            }
        }
        ArrayList list = new ArrayList();
        while (t.next()) list.add(new FXClientProductParamEx(t));
        return list;
    }

    private FXBranchSettingEx branchSetting() throws Exception {
        String[] rates = {"numUSDRate", "numJPYRate", "numCHFJPYRate", "numCADJPYRate", "numEURGBPRate", "numUSDIDRRate",
                "numAUDUSDRate", "numEURAUDRate", "numAUDJPYRate", "numEURRate", "numGBPRate", "numEURJPYRate", "numGBPJPYRate"};
        StringBuilder names = new StringBuilder("nBranchCode sBranchName nBranchCurrencyType nMarketType sPhone dtCurrentTradeDate "
                + "nOutstandingSizeLimit nMinSize nMaxSize nOCOLimit nPriceLimitVariationLimit nPriceStopVariationLimit "
                + "nSLTPVariationLimit nAutoRejectLimit nAutoSizeLimit numAutoHedgeStrikePoint numAutoSettleStrikePoint "
                + "numAgentCommissionOpen numAgentCommissionSettle nChgOverall");
        List<Object> row = new ArrayList<Object>(Arrays.<Object>asList(book.branchCode, book.branchName, book.branchCurrencyType,
                1, "", Book.tradeDate(), 1000, 1, 100, 5, 5, 5, 5, 0, 0, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO,
                BigDecimal.ZERO, book.change));
        for (String r : rates) {
            names.append(' ').append(r);
            row.add(rate(r.substring(3, r.length() - 4)));
        }
        Table t = table(names.toString()).add(row.toArray());
        t.next();
        return new FXBranchSettingEx(t, new HashMap(book.branchParameters));
    }

    /** A rate of the price book: "USD" alone is 1, a three-letter currency its USD rate, a pair its bid. */
    private static BigDecimal rate(String name) {
        if (name.equals("USD")) return BigDecimal.ONE;
        if (name.length() == 3) name = PriceBook.marketCode(name + "USD") != -1 ? name + "USD" : "USD" + name;
        int code = PriceBook.marketCode(name);
        return code == -1 ? BigDecimal.ONE : PriceBook.bid(code);
    }

    private FXAgentEx agent(Session s) throws Exception {
        String code = s.user.agent ? s.user.code : book.clients.get(s.user.clients.get(0)).agentCode;
        Table t = table("nBranchCode sAgentCode sLoginID").add(book.branchCode, code, s.user.login);
        t.next();
        FXAgentEx agent = new FXAgentEx(t);
        agent.setAgentParmeters(s.user.agent ? new HashMap(s.user.parameters) : new HashMap());
        return agent;
    }

    private FXLogin login(Conn conn, String loginID, String password, boolean override) throws Exception {
        FXLoginEx login = new FXLoginEx();
        login.setLoginID(loginID);
        User u = book.users.get(loginID);
        if (u == null || !u.password.equals(password)) {
            login.setLoginStatus(10);
            return login;
        }
        if (book.isLoggedIn(u) && !override) {
            login.setLoginStatus(13);
            return login;
        }
        Session s = book.newSession(u);
        conn.session = s;
        login.setLoginStatus(u.agent ? 1 : 2);
        login.setSessionID(s.id);
        login.setIsAgent(u.agent);
        login.setUserCode(u.code);
        login.setBranchCode(book.branchCode);
        login.setFirstName(u.first);
        login.setLastName(u.last);
        login.setBranchCompanyName(book.companyName);
        login.setBranchCurrency("USD");
        login.setSecurityStatus(-2);
        login.setAgentGroupType(0);
        login.setClientList(clientList(u.clients));
        login.setServerGMT(TimeZone.getTimeZone(book.timeZone).getOffset(System.currentTimeMillis()));
        login.setServerTimeZone(book.timeZone);
        return login;
    }

    /** The clients a request names among its parameters, else every client of the session. */
    private List<String> clientsOf(Conn conn, RequestCmd cmd) {
        for (int i = 0; i < cmd.getParamCount(); i++) {
            Object o = cmd.getObject(i);
            if (o instanceof String && conn.session.user.clients.contains(o)) return Arrays.asList((String) o);
        }
        return conn.session.user.clients;
    }

    private static Timestamp date(Object o, Timestamp otherwise) throws Exception {
        if (o instanceof Date) return new Timestamp(((Date) o).getTime());
        if (o instanceof String && ((String) o).length() >= 10)
            return new Timestamp(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS").parse(((String) o).length() > 10 ? (String) o : o + " 00:00:00.000").getTime());
        return otherwise;
    }

    private static BigDecimal decimal(RequestCmd cmd, int idx) {
        Object o = cmd.getObject(idx);
        return o == null ? null : new BigDecimal(o.toString());
    }

    private static long longParam(RequestCmd cmd, int idx) {
        Object o = cmd.getObject(idx);
        return o == null ? -1 : Long.parseLong(o.toString());
    }

    private HashMap priceMap(Object since, boolean open) {
        HashMap map = new HashMap();
        if (since != null) {
            map.put("dtMaxUpdate", since);
            return map;
        }
        for (Map.Entry<Integer, String[]> e : closing.entrySet())
            map.put(String.valueOf(e.getKey()), open ? e.getValue()[0] : e.getValue().clone());
        map.put("dtLastUpdate", Book.now());
        return map;
    }

    /**
     * How the client turns a product's P/L into the branch currency (USD), as Book.profit does:
     * divided by the USD/quote rate (operator 2) or multiplied by the quote/USD rate (operator 1);
     * currency 0 is the product's own rate. Products quoted in USD need no entry.
     */
    private HashMap matrixPL() {
        HashMap map = new HashMap();
        for (int m : book.products.keySet()) {
            String quote = PriceBook.name(m).substring(3);
            if (quote.equals("USD")) continue;
            int usdQuote = PriceBook.marketCode("USD" + quote), quoteUsd = PriceBook.marketCode(quote + "USD");
            int operator = usdQuote != -1 ? 2 : 1, rate = usdQuote != -1 ? usdQuote : quoteUsd;
            if (rate == -1) continue;
            map.put(new MatrixPLKey(book.branchCurrencyType, 0, m),
                    new MatrixPL(m, book.branchCurrencyType, 0, m, operator, rate == m ? 0 : rate, 0, 0));
        }
        return map;
    }

    private static ArrayList listOf(Object... items) {
        return new ArrayList(Arrays.asList(items));
    }

    private Order ownOrder(Conn conn, long id) {
        Order o = book.order(id);
        return o != null && conn.session.user.clients.contains(o.client) ? o : null;
    }

    private Limit ownLimit(Conn conn, long id) {
        Limit l = book.limit(id);
        return l != null && conn.session.user.clients.contains(l.client) ? l : null;
    }

    private FXResultSet settleResult(Order o, BigDecimal size) throws Exception {
        if (o == null || o.outstanding.signum() <= 0) return result(18, "Order not outstanding", "nLimitVariation bManual nTicket nOrder numSettlePrice nSettleSize nID", 0, false, null, null, null, BigDecimal.ZERO, -1L);
        if (size == null || size.signum() <= 0 || size.compareTo(o.outstanding) > 0)
            return result(15, "Size exceeds outstanding", "nLimitVariation bManual nTicket nOrder numSettlePrice nSettleSize nID", 0, false, null, null, null, BigDecimal.ZERO, o.id);
        Settle s = book.settle(o, size);
        return result(1, "", "nLimitVariation bManual nTicket nOrder numSettlePrice nSettleSize nID numPL", 0, false, s.ticket, s.ticket, s.price, size, o.id, s.pl);
    }

    /** Combine settle: one row for each order of the ";id;id;" list with its size of the ";size;size;" list. */
    private FXResultSet combineSettle(Conn conn, String ids, String sizes) throws Exception {
        Table t = table("nResult nReply sMessage nLimitVariation bManual nTicket nOrder numSettlePrice nSettleSize nID");
        String[] idList = ids.replaceAll("^;|;$", "").split(";");
        String[] sizeList = sizes.replaceAll("^;|;$", "").split(";");
        for (int i = 0; i < idList.length; i++) {
            if (idList[i].length() == 0) continue;
            Order o = ownOrder(conn, Long.parseLong(idList[i]));
            BigDecimal size = i < sizeList.length && sizeList[i].length() > 0 ? new BigDecimal(sizeList[i]) : (o == null ? null : o.outstanding);
            FXResultSet one = settleResult(o, size);
            one.next();
            t.add(one.get("nResult"), one.get("nReply"), one.get("sMessage"), 0, false, one.get("nTicket"), one.get("nOrder"),
                    one.get("numSettlePrice"), one.get("nSettleSize"), o == null ? -1L : o.id);
        }
        return rs(t);
    }

    private FXResultSet accountBalance(String code) throws Exception {
        Client c = book.clients.get(code);
        Table t = table("sClientCode sFirstName sLastName numAdjustment numCommission numClientCommission numAgentCommission "
                + "numInterest numCustodianFee numPL numBalance numPreviousBalance numDeposit numWithdrawal numNecessaryMargin numBOE "
                + "numFloatingPL numCredit numPremium numDividend numPerformanceFees numEFPKeep numEFPPledge numSettlementLimit "
                + "dtRecordTrade bFreeMargin");
        BigDecimal zero = BigDecimal.ZERO;
        t.add(code, c.first, c.last, zero, c.commission, c.commission, zero, zero, zero, c.pl, book.balance(c), c.deposit,
                c.deposit, c.withdrawal, book.necessaryMargin(code), zero, book.floatingPL(code), zero, zero, zero, zero, zero,
                zero, zero, Book.tradeDate(), false);
        return rs(t);
    }

    /** Orders (open and settle) of the codes created between from and to, for the logs and statements. */
    private FXResultSet tradingLog(List<String> codes, Timestamp from, Timestamp to, boolean opens, boolean settles) throws Exception {
        Table t = table("sClientCode nMarketCode sDescription nOrder nTicket nSide nSize numPrice nOrderType nOrderStatusType "
                + "nOrderSettleStatusType nOrderSettleType dtCreate dtExecute dtExecuteTrade dtOutstandingTrade nOpenClose nOpenOrder "
                + "nSettleOrder nOpenSide nSettleSide numOpenPrice numSettlePrice numPL numCommission numOpenCommission numInterest "
                + "numCustodianFee dtOpenOutstandingDate sAgentCode nAgentGroupType nSourceType nOutstandingSize nSettleSize "
                + "nDecimal nDecimalTrade numFloatingPL numMarketPrice sOrderType nEFPStatus numEFP numEFPPrice");
        if (opens) {
            for (Order o : book.orders) {
                if (!codes.contains(o.client) || o.created.before(from) || o.created.after(to)) continue;
                BigDecimal market = Book.fillPrice(o.market, 1 - o.side);
                t.add(o.client, o.market, PriceBook.name(o.market), o.ticket, o.ticket, o.side, o.size, o.price, o.type, o.status,
                        null, null, o.created, o.created, o.created, o.created, 0, o.ticket, null, o.side, null, o.price, null,
                        null, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, o.created,
                        book.clients.get(o.client).agentCode, 0, 1, o.outstanding, null, PriceBook.decimals(o.market), 2,
                        book.profit(o, o.outstanding, market), market, "Market", 0, BigDecimal.ZERO, null);
            }
        }
        if (settles) {
            for (Settle s : book.settles) {
                Order o = s.open;
                if (!codes.contains(o.client) || s.created.before(from) || s.created.after(to)) continue;
                t.add(o.client, o.market, PriceBook.name(o.market), s.ticket, s.ticket, s.side, s.size, s.price, o.type, Book.SETTLED,
                        Book.SETTLED, 1, s.created, s.created, s.created, o.created, 1, o.ticket, s.ticket, o.side, s.side, o.price,
                        s.price, s.pl, s.commission, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, o.created,
                        book.clients.get(o.client).agentCode, 0, 1, o.outstanding, s.size, PriceBook.decimals(o.market), 2,
                        BigDecimal.ZERO, s.price, "Market", 0, BigDecimal.ZERO, null);
            }
        }
        return rs(t);
    }

    private FXResultSet limitLog(List<String> codes, Timestamp from, Timestamp to, boolean settle) throws Exception {
        Table t = table(settle ? LIMIT_SETTLE_COLUMNS : LIMIT_OPEN_COLUMNS);
        for (Limit l : book.limits) {
            if (!codes.contains(l.client) || (l.order != null) != settle || l.created.before(from) || l.created.after(to)) continue;
            t.add(settle ? limitSettleRow(l) : limitOpenRow(l));
        }
        return rs(t);
    }

    // ----------------------------------------------------------------------------------------
    // Commands

    private void registerHandlers() {
        Handler loginHandler = (conn, cmd) -> {
            // loginUserByCSEx: [id, pwd, register, override, info]; the others: [id, pwd, override, ...]
            return login(conn, cmd.getString(0), cmd.getString(1), cmd.getInt(cmd.isName("loginUserByCSEx") ? 3 : 2) == 1);
        };
        for (String name : new String[]{"loginUserEx2", "loginUserByFrontEndEx2", "loginUserByAutoSwitch", "loginUserByCSEx", "loginUserByBS"})
            handlers.put(name, loginHandler);
        Handler auth = (conn, cmd) -> {
            Session s = book.sessions.get(cmd.getString(0));
            if (s == null || !s.valid) {
                return rs(table("sReturn nLoginOverrideStatus").add("Invalid Session!", s == null ? -1 : s.overrideStatus));
            }
            conn.session = s;
            return clientList(s.user.clients);
        };
        handlers.put("authUserEx", auth);
        handlers.put("authUser", auth);
        handlers.put("spLoginUserByFrontEndTest", (conn, cmd) -> {
            // [override, front end]: the sessions of the user of this connection
            Table t = table("sLoginID nLoginStatus nAgent nBranchCode sUserCode sFirstName sLastName");
            if (conn.session != null) {
                for (Session s : book.sessions.values())
                    if (s.user == conn.session.user)
                        t.add(s.user.login, s.valid ? (s.user.agent ? 1 : 2) : 0, s.user.agent ? 1 : 0, book.branchCode, s.user.code, s.user.first, s.user.last);
            }
            return rs(t);
        });
        handlers.put("spUserLogout", (conn, cmd) -> {
            conn.session.valid = false;
            conn.session.overrideStatus = -1;
            conn.session = null;
            return 1;
        });
        handlers.put("getBranchCurrencyType", (conn, cmd) -> {
            return book.branchCurrencyType;
        });
        handlers.put("spSecuritySettingGet", (conn, cmd) -> {
            int[] v = book.security.get(cmd.getString(1));
            Table t = table("nBranchCode sType nLoginFailLock nPasswordAgeDay nPasswordRemindDay nPasswordMinLength nPasswordKeep nPasswordDisabled");
            if (v != null) t.add(book.branchCode, cmd.getString(1), v[0], v[1], v[2], v[3], v[4], v[5]);
            return rs(t);
        });
        handlers.put("spBOParameterSettingGet", (conn, cmd) -> {
            // [session, 3, level, branch, key, user]; an unset key has no row
            Table t = table("sValue");
            User u = book.user(cmd.getString(5));
            String value = u == null ? null : u.parameters.get(cmd.getString(4));
            if (value != null) t.add(value);
            return rs(t);
        });
        handlers.put("getLatestSettingList", (conn, cmd) -> {
            List<String> codes = conn.session.user.clients;
            return listOf(branchSetting(), productParamList(codes), accountList(codes), agent(conn.session));
        });
        handlers.put("getProductSettingList", (conn, cmd) -> {
            return listOf(matrixPL(), priceMap(null, false), priceMap(null, true), new HashMap(), new HashMap());
        });
        handlers.put("getLatestDataListEx", (conn, cmd) -> {
            ArrayList[] l = lists(conn.session.user.clients);
            conn.session.seenChange = book.change;
            return listOf(l[0], l[1], l[2], l[3], l[4], new ArrayList(), new ArrayList());
        });
        handlers.put("getDailyOrderListEx", (conn, cmd) -> {
            return lists(conn.session.user.clients)[3];
        });
        handlers.put("getDailyOrderSettleListEx", (conn, cmd) -> {
            return lists(conn.session.user.clients)[4];
        });
        handlers.put("getDailyOrderEFPListEx", (conn, cmd) -> {
            return new ArrayList();
        });
        handlers.put("getClientUpdateMapLite", (conn, cmd) -> {
            Session s = conn.session;
            HashMap map = new HashMap();
            map.put("serverTime", new Date());
            map.put("isSessionValid", s.valid ? "1" : "0");
            map.put("nLoginOverrideStatus", s.overrideStatus);
            map.put("isClientUpdated", 0);
            if (book.change > s.seenChange) {
                ArrayList[] l = lists(s.user.clients);
                map.put("outstandingOrderList", l[0]);
                map.put("limitOpenList", l[1]);
                map.put("limitSettleList", l[2]);
                map.put("dailyOrderList", l[3]);
                map.put("dailyOrderSettleList", l[4]);
                map.put("clientAccountList", accountList(s.user.clients));
                s.seenChange = book.change;
            }
            return map;
        });
        Handler closingHandler = (conn, cmd) -> {
            if (cmd.isName("spCloseExRateView")) {
                HashMap map = new HashMap();
                map.put(cmd.getObject(1) == null ? "dtLastUpdate" : "dtMaxUpdate", Book.now());
                return listOf(map);
            }
            return listOf(priceMap(cmd.getObject(1), cmd.isName("spOpenPriceGet")));
        };
        handlers.put("getLatestClosingList", closingHandler);
        handlers.put("spOpenPriceGet", closingHandler);
        handlers.put("spCloseExRateView", closingHandler);

        // Market orders
        handlers.put("spMarketOrderBatch", (conn, cmd) -> {
            // [session, branch, market, side, price, "CL1;CL2;", "size1;size2;"]
            return result(1, "", "nBatchID", (int) book.newID());
        });
        handlers.put("spMarketOrderOpen", (conn, cmd) -> {
            // [session, agent, client, branch, market, isSell, side, size, price, orderType, limit, stop, null, batch, ...]
            String client = cmd.getString(2);
            int market = cmd.getInt(4);
            BigDecimal size = decimal(cmd, 7);
            String names = "nLimitVariation bManual nTicket nOrder numOrderPrice sSettleExecutions nID";
            if (!conn.session.user.clients.contains(client)) return result(10, "Invalid client", names, 0, false, null, null, null, "", -1L);
            if (!book.products.containsKey(market)) return result(11, "Market inactive", names, 0, false, null, null, null, "", -1L);
            if (size == null || size.compareTo(book.product(market, 1)) < 0) return result(12, "Size below minimum", names, 0, false, null, null, null, "", -1L);
            Order o = book.open(client, market, cmd.getInt(6), size, cmd.getInt(9));
            BigDecimal limit = decimal(cmd, 10), stop = decimal(cmd, 11);
            if (limit != null || stop != null) book.limitSettle(o, size, o.type, limit, stop);
            return result(1, "", names, 0, false, o.ticket, o.ticket, o.price, "", o.id);
        });
        handlers.put("spMarketOrderSettle", (conn, cmd) -> {
            // [session, agent, order nID, client, branch, market, isSell, side, size, price, cancelLimit, ...]
            return settleResult(ownOrder(conn, longParam(cmd, 2)), decimal(cmd, 8));
        });
        handlers.put("spMarketOrderCombineSettle", (conn, cmd) -> {
            // [session, agent, ";id;id;", client, branch, market, isSell, side, ";size;size;", price, ...]
            return combineSettle(conn, cmd.getString(2), cmd.getString(8));
        });
        handlers.put("spMarketOrderCombineHedgeSettle", (conn, cmd) -> {
            // [session, agent, branch, client, market, bid, ask, ";id;id;", ";size;size;", ";closeFull;", ...]
            return combineSettle(conn, cmd.getString(7), cmd.getString(8));
        });
        handlers.put("spMarketOrderRequote", (conn, cmd) -> {
            // Orders fill at once, so none waits for a requote answer.
            return 18;
        });

        // Limit orders
        handlers.put("spLimitOpenOrderSetWithSLTP", (conn, cmd) -> {
            // [session, agent, limitOpenID|null, client, branch, market, side, size, orderType, limit, stop, SL, TP, ...]
            String names = "nTicket nLimitVariation nID";
            String client = cmd.getString(3);
            if (!conn.session.user.clients.contains(client)) return result(10, "Invalid client", names, null, 0, -1L);
            BigDecimal limit = decimal(cmd, 9), stop = decimal(cmd, 10);
            if (limit == null && stop == null) return result(19, "No limit or stop price", names, null, 0, -1L);
            Limit l;
            if (cmd.getObject(2) != null) {
                l = ownLimit(conn, longParam(cmd, 2));
                if (l == null || l.status != Book.OUTSTANDING) return result(18, "Limit order not outstanding", names, null, 0, -1L);
                l.size = decimal(cmd, 7);
                l.type = cmd.getInt(8);
                l.limit = limit;
                l.stop = stop;
                l.stopLoss = decimal(cmd, 11);
                l.takeProfit = decimal(cmd, 12);
                l.changed = Book.now();
                book.change++;
            } else {
                l = book.limitOpen(client, cmd.getInt(5), cmd.getInt(6), decimal(cmd, 7), cmd.getInt(8), limit, stop,
                        decimal(cmd, 11), decimal(cmd, 12));
            }
            return result(1, "", names, l.ticket, 0, l.id);
        });
        handlers.put("spLimitOpenOrderCancel", (conn, cmd) -> {
            // [session, agent, limitOpenID, client, branch]
            return cancel(ownLimit(conn, longParam(cmd, 2)));
        });
        handlers.put("spLimitStopOrderSet", (conn, cmd) -> {
            // [session, agent, order nID, limitSettleID|null, client, branch, market, order side, size, orderType, limit, stop, ...]
            String names = "nTicket nLimitVariation nID";
            Order o = ownOrder(conn, longParam(cmd, 2));
            if (o == null || o.outstanding.signum() <= 0) return result(18, "Order not outstanding", names, null, 0, -1L);
            BigDecimal size = decimal(cmd, 8), limit = decimal(cmd, 10), stop = decimal(cmd, 11);
            if (size == null || size.compareTo(o.outstanding) > 0) return result(15, "Size exceeds outstanding", names, null, 0, -1L);
            Limit l;
            if (cmd.getObject(3) != null) {
                l = ownLimit(conn, longParam(cmd, 3));
                if (l == null || l.status != Book.OUTSTANDING) return result(18, "Limit order not outstanding", names, null, 0, -1L);
                l.size = size;
                l.type = cmd.getInt(9);
                l.limit = limit;
                l.stop = stop;
                l.changed = Book.now();
                book.change++;
            } else {
                l = book.limitSettle(o, size, cmd.getInt(9), limit, stop);
            }
            return result(1, "", names, l.ticket, 0, l.id);
        });
        handlers.put("spLimitStopOrderCancel", (conn, cmd) -> {
            // [session, agent, order nID, limitSettleID, client, branch]
            return cancel(ownLimit(conn, longParam(cmd, 3)));
        });
        handlers.put("spLimitOpenOrderHistoryGet", (conn, cmd) -> {
            return limitLog(conn.session.user.clients, date(cmd.getObject(2), null), date(cmd.getObject(3), null), false);
        });
        handlers.put("spLimitStopOrderHistoryGet", (conn, cmd) -> {
            return limitLog(conn.session.user.clients, date(cmd.getObject(2), null), date(cmd.getObject(3), null), true);
        });

        // Account and reports
        handlers.put("spAccountBalanceGet", (conn, cmd) -> {
            // [client, branch, date]
            return accountBalance(clientsOf(conn, cmd).get(0));
        });
        handlers.put("spAccountStatementMonthlyAccountGet", handlers.get("spAccountBalanceGet"));
        Handler statement = (conn, cmd) -> {
            String name = cmd.getName();
            List<String> codes = clientsOf(conn, cmd);
            Timestamp from = new Timestamp(0), to = Book.now();
            for (int i = 0, dates = 0; i < cmd.getParamCount(); i++) {
                Timestamp d = date(cmd.getObject(i) instanceof String && codes.contains(cmd.getObject(i)) ? null : cmd.getObject(i), null);
                if (d != null && dates++ == 0) from = d;
                else if (d != null) to = d;
            }
            if (!name.contains("Monthly")) {
                from = new Timestamp(Book.tradeDate().getTime());
            }
            if (name.contains("EFP")) return rs(table("sClientCode nMarketCode nOrder nSize numEFP numEFPPrice nEFPStatus"));
            if (name.contains("LimitOpen")) return limitLog(codes, from, to, false);
            if (name.contains("LimitStop")) return limitLog(codes, from, to, true);
            if (name.contains("Outstanding")) return outstanding(codes);
            return tradingLog(codes, from, to, false, true);
        };
        for (String name : new String[]{"spAccountStatementOutstandingOrderGet", "spAccountStatementSettleOrderGet",
                "spAccountStatementEFPOrderGet", "spAccountStatementMonthlyOutstandingOrderGet",
                "spAccountStatementMonthlySettleOrderGet", "spAccountStatementMonthlyEFPOrderGet",
                "spAccountStatementMonthlyLimitOpenOrderGet", "spAccountStatementMonthlyLimitStopOrderGet"})
            handlers.put(name, statement);
        handlers.put("spTradingLogHistoryGet", (conn, cmd) -> {
            // [session, agent, from, to]
            return tradingLog(conn.session.user.clients, date(cmd.getObject(2), null), date(cmd.getObject(3), null), true, true);
        });
        handlers.put("spForexProductListGet", (conn, cmd) -> {
            Table t = table("nMarketCode sForexProductDescription sUnit nContractSize nDecimal numMinTrade numMinTradeMultiple "
                    + "bMinTradeBySize numDayMargin numDayHedgeMargin numBuyInterest numSellInterest nInterestType dtDateAdded "
                    + "dtInterestDateAdded dtExpiryDate numPrice numRescaleRatio bCurrent");
            for (Map.Entry<Integer, BigDecimal[]> e : book.products.entrySet()) {
                int m = e.getKey();
                BigDecimal[] p = e.getValue();
                t.add(m, PriceBook.name(m), PriceBook.name(m).substring(0, 3), p[0].intValue(), PriceBook.decimals(m), p[1], p[2],
                        false, p[3], p[3].divide(BigDecimal.valueOf(2)), p[5], p[6], 1, Book.now(), Book.now(), null,
                        PriceBook.bid(m), BigDecimal.ONE, true);
            }
            return rs(t);
        });
        handlers.put("spQuoteRefSettingGet", (conn, cmd) -> {
            Table t = table("nMarketCode sClientCode sDescription nVisibility sSide");
            for (int m : book.products.keySet()) t.add(m, "", PriceBook.name(m), 1, "Bid");
            return rs(t);
        });
        Handler password = (conn, cmd) -> {
            // [session, agent, old, new]: 1 changed, 10 wrong old password
            User u = conn.session.user;
            if (!u.password.equals(cmd.getString(2))) return 10;
            u.password = cmd.getString(3);
            return 1;
        };
        handlers.put("spUserPasswordSet", password);
        handlers.put("spUserAgentPasswordSet", password);
        handlers.put("spClientFundExSet", (conn, cmd) -> {
            // [session, agent, destination, currency, amount, password]: withdrawal of the free balance
            Client c = book.clients.get(conn.session.user.clients.get(0));
            BigDecimal amount = decimal(cmd, 4);
            if (!conn.session.user.password.equals(cmd.getString(5))) return 10;
            if (amount == null || amount.signum() <= 0 || amount.compareTo(book.balance(c).subtract(book.necessaryMargin(c.code))) > 0) return 20;
            c.withdrawal = c.withdrawal.add(amount);
            book.change++;
            return 1;
        });
        handlers.put("spCheckInternalLink", (conn, cmd) -> {
            // [from, to, currency]: accounts of one user are linked
            Table t = table("nResult sLinkedClientCode sLinkedAccountType");
            boolean linked = conn.session.user.clients.contains(cmd.getString(0)) && conn.session.user.clients.contains(cmd.getString(1));
            return rs(t.add(linked ? 1 : 0, cmd.getString(1), "FX"));
        });
        handlers.put("spClientFundInternalTransferSet", (conn, cmd) -> {
            // [session, agent, source, currency, destination, amount]
            Client from = book.clients.get(cmd.getString(2)), to = book.clients.get(cmd.getString(4));
            BigDecimal amount = decimal(cmd, 5);
            if (from == null || to == null || !conn.session.user.clients.contains(from.code)) return 10;
            if (amount == null || amount.signum() <= 0 || amount.compareTo(book.balance(from).subtract(book.necessaryMargin(from.code))) > 0) return 20;
            from.withdrawal = from.withdrawal.add(amount);
            to.deposit = to.deposit.add(amount);
            book.change++;
            return 1;
        });
        handlers.put("spClientMaxSizeNetOpenGet", (conn, cmd) -> {
            return branchSetting().getFXRowSet().getInt("nMaxSize");
        });
        Handler parameterSet = (conn, cmd) -> {
            // [..., key, SQL type name, value, ...]: a parameter of the user (SMS and OTP flags)
            for (int i = 0; i + 2 < cmd.getParamCount(); i++) {
                Object type = cmd.getObject(i + 1);
                if (cmd.getObject(i) instanceof String && ("bit".equals(type) || "int".equals(type) || "varchar".equals(type))) {
                    conn.session.user.parameters.put(cmd.getString(i), String.valueOf(cmd.getObject(i + 2)));
                    return 1;
                }
            }
            return 0;
        };
        for (String name : new String[]{"spClientAgentParameterSet", "spBOAgentParameterSet", "spBOClientParameterSet"})
            handlers.put(name, parameterSet);
        handlers.put("spBOSecretKeySet", (conn, cmd) -> {
            // [login, secret, two-factor 1/0]
            User u = book.user(cmd.getString(0));
            if (u == null) return 0;
            u.parameters.put("sOTPSecret", cmd.getString(1));
            u.parameters.put("bEnableOTP", String.valueOf(cmd.getInt(2)));
            return 1;
        });
        handlers.put("spBOLoginGet", (conn, cmd) -> {
            User u = book.user(cmd.getString(0));
            return rs(table("sLoginID sOTPSecret").add(cmd.getString(0), u == null ? null : u.parameters.get("sOTPSecret")));
        });
        handlers.put("spNSOneTimePasswordGet", (conn, cmd) -> {
            // [secret, (minutes)]: the codes valid now, ';' between them: the time-based codes of
            // the secret (30-second steps, one step either side) and the code last sent by SMS
            String secret = cmd.getString(0);
            long step = System.currentTimeMillis() / 30000;
            StringBuilder codes = new StringBuilder();
            for (long s = step - 1; secret != null && secret.length() > 0 && s <= step + 1; s++) codes.append(totp(secret, s)).append(';');
            String sms = conn.session == null ? null : conn.session.user.parameters.get("sOTP");
            if (sms != null) codes.append(sms);
            return rs(table("sOTP").add(codes.toString()));
        });
        handlers.put("spNSOneTimePasswordSMSSend", (conn, cmd) -> {
            // [branch, user code, agent, secret, minutes]: the code goes to the user's phone
            User u = book.user(cmd.getString(1));
            if (u == null) return 0;
            u.parameters.put("sOTP", String.format("%06d", random.nextInt(1000000)));
            return 1;
        });

        // Agent, multi-account and CS users
        handlers.put("spClientListWithEffMarginByAgentGet", (conn, cmd) -> {
            Table t = table("sClientCode sAgentCode sFirstName sLastName nLoginStatus nAgentGroupType numBalance numEffMargin "
                    + "numFloatingPL numNecessaryMargin numOutstandingLots numSettledLots");
            for (String code : conn.session.user.clients) {
                Client c = book.clients.get(code);
                BigDecimal floating = book.floatingPL(code);
                t.add(code, c.agentCode, c.first, c.last, 1, 0, book.balance(c), book.balance(c).add(floating), floating,
                        book.necessaryMargin(code), book.lots(code, true), book.lots(code, false));
            }
            return rs(t);
        });
        handlers.put("spClientListForAgentLogin", (conn, cmd) -> {
            Table t = table("sClientCode sLoginID sLoginByAgentCode dtActivateByClient");
            for (String code : conn.session.user.clients) t.add(code, book.clients.get(code).login, conn.session.user.code, null);
            return rs(t);
        });
        Handler clientLogin = (conn, cmd) -> {
            // The agent acts for a client of his.
            return clientsOf(conn, cmd).size() == 1 ? 1 : 0;
        };
        handlers.put("spUserLoginClient", clientLogin);
        handlers.put("spUserLoginClientByAutoSwitch", clientLogin);
        handlers.put("spUserLogoutClient", clientLogin);
        handlers.put("spUserSessionOverrideCheckByAgent", (conn, cmd) -> {
            return rs(table("nResult").add(conn.session.valid ? 1 : 0));
        });
        handlers.put("spMMModeGet", (conn, cmd) -> {
            return rs(table("nMMMode").add(0));
        });
        handlers.put("spMMModeAllocationSet", (conn, cmd) -> {
            return rs(table("nResult").add(1));
        });
        handlers.put("spUserClientClusterViewGet", (conn, cmd) -> {
            Table t = table("nBranchCode sClientLoginID sClientCode sAgentLoginID sAgentCode sAccountType sServerName bCurrent sLastAccountType");
            User me = conn.session.user;
            for (User u : book.users.values()) {
                if (u == me || (me.cluster != null && me.cluster.equals(u.cluster))) {
                    Client c = book.clients.get(u.code);
                    t.add(book.branchCode, u.login, u.code, "", c == null ? "" : c.agentCode, "FX", "", u == me, "FX");
                }
            }
            return rs(t);
        });
        handlers.put("spCSClusterListGet", (conn, cmd) -> {
            Table t = table("sLoginID sClientCode sFirstName sLastName nBranchCode");
            for (String code : conn.session.user.clients) {
                Client c = book.clients.get(code);
                t.add(c.login, code, c.first, c.last, book.branchCode);
            }
            return rs(t);
        });
        handlers.put("spCSClusterListSet", (conn, cmd) -> {
            return 1;
        });
        handlers.put("spCSClusterListManage", (conn, cmd) -> {
            return rs(table("nResult").add(conn.session.user.clients.size()));
        });

        // Options: no option products are quoted by the price book.
        handlers.put("spPayoutRateGet", (conn, cmd) -> {
            return rs(table("nMarketCode nOptionType sPayoutName numPayoutRate numStrikeLevel numStrikePrice sExpiryDesc "
                    + "dtCut dtCutDate nCutTime nOptionExpiryType nTradability nDecimalTrade dtLastUpdate"));
        });
        handlers.put("spOptionTypeByIDGet", (conn, cmd) -> {
            return rs(table("nOptionType sTypeName"));
        });
        handlers.put("spOptionOrderOpen", (conn, cmd) -> {
            return result(11, "Market inactive", "bManual nTicket nOrder", false, null, null);
        });
    }

    /** The six-digit time-based one-time password (RFC 6238, HMAC-SHA1) of a Base32 secret at a time step. */
    static String totp(String secret, long step) throws Exception {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        java.io.ByteArrayOutputStream key = new java.io.ByteArrayOutputStream();
        int buffer = 0, bits = 0;
        for (char ch : secret.toUpperCase().toCharArray()) {
            int v = alphabet.indexOf(ch);
            if (v < 0) continue;
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                key.write(buffer >> (bits - 8));
                bits -= 8;
            }
        }
        if (key.size() == 0) throw new IllegalArgumentException("Not a Base32 secret: " + secret);
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new javax.crypto.spec.SecretKeySpec(key.toByteArray(), "HmacSHA1"));
        byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
        int o = h[h.length - 1] & 0xf;
        int code = ((h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff)) % 1000000;
        return String.format("%06d", code);
    }

    private FXResultSet outstanding(List<String> codes) throws Exception {
        Table t = table(ORDER_COLUMNS + " numMarketPrice numFloatingPL nDecimal nDecimalTrade sOrderType");
        for (Order o : book.orders) {
            if (!codes.contains(o.client) || o.outstanding.signum() <= 0) continue;
            BigDecimal market = Book.fillPrice(o.market, 1 - o.side);
            List<Object> row = new ArrayList<Object>(Arrays.asList(orderRow(o)));
            row.addAll(Arrays.<Object>asList(market, book.profit(o, o.outstanding, market), PriceBook.decimals(o.market), 2, "Market"));
            t.add(row.toArray());
        }
        return rs(t);
    }

    private Integer cancel(Limit l) {
        if (l == null || l.status != Book.OUTSTANDING) return 18;
        l.status = Book.CANCELLED;
        l.changed = Book.now();
        book.change++;
        return 1;
    }
}
