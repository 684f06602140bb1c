/*
 * Stand-in for the trading application server (protocol.md §2-3). Listens on localhost ports
 * 7850-7855; each connection sends one line per request, Helper.toBase64String of a RequestCmd or
 * of a LinkedHashMap batch of them, and reads one line back: "Done!" (no result), "Error!",
 * "Not Yet Authenticated!" (no session on this connection), or the Base64 reply (for a batch a
 * LinkedHashMap with the same keys). Replies are the project's own model classes, built from
 * in-memory rows the way the server builds them from stored-procedure results. State: Book.
 */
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
import com.zalrilio.stubs.app.Book.Branch;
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
        book.settleOptions();
        synchronized (book) {
            return h.run(conn, cmd);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Rows

    /**
     * A table whose column types follow the naming of the columns: s text, num decimal, dt
     * timestamp (dt...Trade a date), b bit, n integer, except the sizes (decimal) and the IDs and
     * change counters (bigint); "name:kind" gives a column's kind as Table takes it.
     */
    static Table table(String names) {
        StringBuilder spec = new StringBuilder();
        for (String n : names.trim().split("\\s+")) {
            char kind;
            if (n.contains(":")) {
                spec.append(n).append(' ');
                continue;
            }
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

    /** The columns of a payout option, on its order and on its settlement. */
    private static final String OPTION_COLUMNS = "nOptionType nOptionStatusType numSpotPrice numStrikeLevel numPayoutRate "
            + "numPremium sExpiryDesc dtOptionExpiry";

    private static final String ORDER_COLUMNS = "nID nOrder nTicket dtCreate dtCreateTrade dtOutstanding dtOutstandingTrade "
            + "sClientCode nMarketCode nSide nSize nOrgOrderSize numPrice numPreRequotePrice nOrderType nOrderStatusType "
            + "nOutstandingSize sAgentCode nAgentGroupType nSourceType numOpenCommission sDescription nDecimal " + OPTION_COLUMNS;

    /** An order's row; an option's price is its strike, the book's price when bought its spot reference. */
    private Object[] orderRow(Order o) {
        boolean option = o.type == Book.OPTION;
        return new Object[]{o.id, o.ticket, o.ticket, o.created, o.created, o.created, o.created, o.client, o.market,
                o.side, o.size, o.size, option ? o.strike : o.price, o.askedPrice == null ? o.price : o.askedPrice, o.type,
                o.status, o.outstanding, o.agentCode, o.groupType, 1, BigDecimal.ZERO, PriceBook.name(o.market), PriceBook.decimals(o.market),
                o.optionType, o.optionStatus, option ? o.price : null, o.strikeLevel, o.payoutRate, o.premium, o.expiryDesc, o.expiry};
    }

    private static final String SETTLE_COLUMNS = "nID nSettleID nOrder nTicket sClientCode nMarketCode nSide nSize nOrgOrderSize "
            + "numPrice numPreRequotePrice nOrderSettleType nOrderSettleStatusType dtCreate dtCreateTrade dtExecute dtExecuteTrade "
            + "nOpenOrder numOpenPrice dtOpenTrade numPL numCommission sAgentCode nAgentGroupType nSourceType nOpenSide sDescription "
            + "nDecimal " + OPTION_COLUMNS + " numEFPPrice numEFP nEFPStatus";

    /** A settlement's row; one settled by EFP carries its EFP price and P/L. */
    private Object[] settleRow(Settle s) {
        Order o = s.open;
        return new Object[]{s.id, s.ticket, s.ticket, s.ticket, o.client, o.market, s.side, s.size, s.size, s.price,
                s.askedPrice == null ? s.price : s.askedPrice, s.type, s.status, s.created, s.created, s.created, s.created,
                o.ticket, o.price, o.created, s.pl, s.commission, s.agentCode, s.groupType, 1, o.side,
                PriceBook.name(o.market), PriceBook.decimals(o.market),
                o.optionType, o.optionStatus, o.type == Book.OPTION ? o.price : null, o.strikeLevel, o.payoutRate, o.premium,
                o.expiryDesc, o.expiry, s.efp == 0 ? null : s.price, s.efp == 0 ? null : s.pl, s.efp};
    }

    private static final String LIMIT_OPEN_COLUMNS = "nLimitOpenID nID nOrder nTicket dtCreate dtCreateTrade dtOutstanding "
            + "dtOutstandingTrade sClientCode nMarketCode nSide nSize nOrgOrderSize nFilledSize nRemainSize nRemainOrderSize nOrderType "
            + "numLimitPrice numStopPrice numStopLoss numTakeProfit nOrderStatusType dtLimitReached dtLimitReachedTrade dtActivated "
            + "dtChgTimestamp nChangeID sAgentCode nAgentGroupType numUpperBarrier numLowerBarrier sDescription nDecimal";

    /** The change number of a limit order's row in its log: 9999 for its last, the execution or the cancel. */
    private static int changeID(Limit l, int index) {
        return l.status != Book.OUTSTANDING ? 9999 : index;
    }

    /**
     * A limit open's row, in the client's limit open codes: 9 effective, 1 done, 4 cancelled. nSize is
     * the order's size in the outstanding list (change 0) and the size filled in the log.
     */
    private Object[] limitOpenRow(Limit l, int change) {
        boolean filled = l.status == Book.SETTLED;
        return new Object[]{l.id, l.id, l.ticket, l.ticket, l.created, l.created, filled ? l.changed : null, filled ? l.changed : null,
                l.client, l.market, l.side, change == 0 || filled ? l.size : BigDecimal.ZERO, l.size, filled ? l.size : BigDecimal.ZERO,
                filled ? BigDecimal.ZERO : l.size, filled ? BigDecimal.ZERO : l.size, l.type, l.limit, l.stop, l.stopLoss, l.takeProfit,
                filled ? 1 : l.status == Book.CANCELLED ? 4 : 9, filled ? l.changed : null, filled ? l.changed : null,
                l.activation == null ? l.created : l.activation, l.changed, change, l.agentCode, l.groupType, l.upper,
                l.lower, PriceBook.name(l.market), PriceBook.decimals(l.market)};
    }

    private static final String LIMIT_SETTLE_COLUMNS = "nID nLimitStopID nOrder nTicket dtCreate dtCreateTrade dtExecute "
            + "dtExecuteTrade dtOutstandingTrade sClientCode nMarketCode nSide nSize nOrgOrderSize nOrderSize nFilledSize nRemainSize "
            + "nRemainOrderSize numLimitPrice numStopPrice numPrice nOrderSettleStatusType nOrderSettleType dtLimitReached "
            + "dtLimitReachedTrade dtActivated dtChgTimestamp nChangeID sAgentCode nAgentGroupType numUpperBarrier numLowerBarrier sDescription "
            + "nDecimal";

    /**
     * A limit settle's row: nSide and nOrderSize are those of the order it settles, the status in the
     * client's limit settle codes (1 effective, 2 done, 3 cancelled), nSize as in a limit open's row.
     */
    private Object[] limitSettleRow(Limit l, int change) {
        boolean filled = l.status == Book.SETTLED;
        return new Object[]{l.order.id, (int) l.id, l.order.ticket, l.ticket, l.created, l.created, filled ? l.changed : null,
                filled ? l.changed : null, l.order.created, l.client, l.market, l.order.side, change == 0 || filled ? l.size : BigDecimal.ZERO,
                l.size, l.order.size, filled ? l.size : BigDecimal.ZERO, filled ? BigDecimal.ZERO : l.size, filled ? BigDecimal.ZERO : l.size,
                l.limit, l.stop, l.order.price, filled ? 2 : l.status == Book.CANCELLED ? 3 : 1, l.type, filled ? l.changed : null,
                filled ? l.changed : null, l.activation == null ? l.created : l.activation, l.changed, change,
                l.agentCode, l.groupType, l.upper, l.lower, PriceBook.name(l.market), PriceBook.decimals(l.market)};
    }

    /** The client's names of the order types (FEConst.getOrderTypeDesc), by their codes. */
    private static final String[] ORDER_TYPES = {null, "Market Auto", "Market Manual", "Limit Daily", "Limit GTF", "Limit GTC",
            "Limit MOC", "Limit TAO", "Option Order"};

    /**
     * The limit opens (or limit settles) of the codes set between from and to, one row each as the account
     * statement shows it: the order's own side and size, its type's name, its status now in the client's codes;
     * a limit settle names the order it settles, with that order's date, price and size.
     */
    private FXResultSet statementLimits(List<String> codes, Date from, Date to, boolean settle) throws Exception {
        Table t = table("dtCreate nTicket sDescription nSide nDecimal nSize numLimitPrice numStopPrice "
                + (settle ? "dtOutstandingTrade nOrder numPrice nOutstandingSize sOrderType nOrderSettleStatusType"
                : "numStopLoss numTakeProfit sOrderType nOrderStatusType"));
        for (Limit l : book.limits) {
            if (!codes.contains(l.client) || (l.order != null) != settle || l.created.before(from) || !l.created.before(to)) continue;
            boolean filled = l.status == Book.SETTLED, cancelled = l.status == Book.CANCELLED;
            String name = PriceBook.name(l.market), type = ORDER_TYPES[l.type];
            int decimals = PriceBook.decimals(l.market);
            if (settle) t.add(l.created, l.ticket, name, l.side, decimals, l.size, l.limit, l.stop, l.order.created, l.order.ticket,
                    l.order.price, l.order.size, type, filled ? 2 : cancelled ? 3 : 1);
            else t.add(l.created, l.ticket, name, l.side, decimals, l.size, l.limit, l.stop, l.stopLoss, l.takeProfit, type,
                    filled ? 1 : cancelled ? 4 : 9);
        }
        return rs(t);
    }

    /**
     * The outstanding orders, limit opens, limit settles, daily orders, daily settles, daily EFPs
     * and outstanding (not cleared) EFPs of the codes; an EFP is its settlement's row.
     */
    private ArrayList[] lists(List<String> codes) throws Exception {
        Table outstanding = table(ORDER_COLUMNS), daily = table(ORDER_COLUMNS), dailySettle = table(SETTLE_COLUMNS);
        Table dailyEFP = table(SETTLE_COLUMNS), outstandingEFP = table(SETTLE_COLUMNS);
        Table limitOpen = table(LIMIT_OPEN_COLUMNS), limitSettle = table(LIMIT_SETTLE_COLUMNS);
        for (Order o : book.orders) {
            if (!codes.contains(o.client)) continue;
            if (o.outstanding.signum() > 0) outstanding.add(orderRow(o));
            if (Book.isToday(o.created)) daily.add(orderRow(o));
        }
        for (Settle s : book.settles) {
            if (!codes.contains(s.open.client)) continue;
            if (Book.isToday(s.created)) dailySettle.add(settleRow(s));
            if (s.efp != 0 && Book.isToday(s.created)) dailyEFP.add(settleRow(s));
            if (s.efp == Book.EFP_DONE) outstandingEFP.add(settleRow(s));
        }
        for (Limit l : book.limits) {
            if (!codes.contains(l.client) || l.status != Book.OUTSTANDING) continue;
            if (l.order == null) limitOpen.add(limitOpenRow(l, 0));
            else limitSettle.add(limitSettleRow(l, 0));
        }
        ArrayList[] lists = new ArrayList[7];
        for (int i = 0; i < 7; i++) lists[i] = new ArrayList();
        while (outstanding.next()) lists[0].add(new FXOrderEx(outstanding));
        while (limitOpen.next()) lists[1].add(new FXLimitOpenEx(limitOpen));
        while (limitSettle.next()) lists[2].add(new FXLimitSettleEx(limitSettle));
        while (daily.next()) lists[3].add(new FXOrderEx(daily));
        while (dailySettle.next()) lists[4].add(new FXOrderSettleEx(dailySettle));
        while (dailyEFP.next()) lists[5].add(new FXOrderSettleEx(dailyEFP));
        while (outstandingEFP.next()) lists[6].add(new FXOrderSettleEx(outstandingEFP));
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
            t.add(c.code, book.user(code).branch.code, c.agentCode, c.login, 1, false, "", chg, chg, chg, chg, chg, chg, chg, Book.now(),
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

    private static final long DAY = 24L * 60 * 60 * 1000;
    /** The order type of a time order. */
    private static final int TAO = 7;
    private static final Date END = new Date(Long.MAX_VALUE);

    /** {balance before from, deposits, withdrawals, P/L, commission between from and to} of a client. */
    private BigDecimal[] figures(Client c, Date from, Date to) {
        return new BigDecimal[]{book.balance(c, from), book.sum(c.code, Book.DEPOSIT, from, to),
                book.sum(c.code, Book.WITHDRAWAL, from, to), book.sum(c.code, Book.PL, from, to), book.sum(c.code, Book.COMMISSION, from, to)};
    }

    /** The accounts on the trade date: today's movements, the balance now. */
    private ArrayList accountList(List<String> codes) throws Exception {
        ArrayList list = new ArrayList();
        BigDecimal zero = BigDecimal.ZERO;
        for (String code : codes) {
            Client c = book.clients.get(code);
            BigDecimal[] f = figures(c, Book.tradeDate(), END);
            Table t = table("sClientCode dtDate numCommission numCommissionAdjustment numAgentCommission numInterest "
                    + "numInterestAdjustment numPL numPLAdjustment numFloatingPL numBalance numStorageAdjustment numMarginIncentive "
                    + "numBOE numDeposit numWithdrawal numNecessaryMargin numCredit numDividend numEFPPledge numEFPKeep bFreeMargin");
            t.add(code, Book.tradeDate(), f[4], zero, zero, zero, zero, f[3], zero, book.floatingPL(code), book.balance(c), zero,
                    zero, zero, f[1], f[2], book.necessaryMargin(code), zero, zero, zero, zero, false).next();
            list.add(new FXClientAccountEx(t, f[2], f[1]));
        }
        return list;
    }

    /**
     * The product parameters of the clients; an agent also gets his own ("" client) rows. In a
     * branch trading options a product named by an option line is that payout option (nOptionID
     * set, numDayMargin its premium per lot).
     */
    private ArrayList productParamList(Session session) throws Exception {
        List<String> codes = new ArrayList<String>(session.user.clients);
        if (session.user.agent) codes.add(0, "");
        boolean options = tradesOptions(session.user.branch);
        Table t = table("sClientCode nMarketCode sDescription sQSDescription nMarketType nBidSide nAskSide nDecimal nPriceSpread "
                + "nOCOLimit nOCOStop nPriceLimitVariationLimit nPriceStopVariationLimit nSLTPVariationLimit nInterestDayCount "
                + "nForexProductCode nContractSize numBuyInterest numSellInterest nDay numDayCommission numDayMargin numDayHedgeMargin "
                + "nInterestType nMarginType nCommissionType sCategory sName sSuffix nMonth nLimitOpenPerm nLimitStopPerm nMinChange "
                + "nVisibility nTradability numMinTrade numMinTradeMultiple bMinTradeBySize numDiscountCommission numMarginPct "
                + "numHedgeMarginPct nMarginPctRoundUp nDecimalTrade nMasterType nOptionID nOptionType sPayoutName");
        for (String code : codes) {
            for (Map.Entry<Integer, BigDecimal[]> e : book.products.entrySet()) {
                int m = e.getKey();
                BigDecimal[] p = e.getValue();
                String name = PriceBook.name(m);
                Integer optionID = null;
                for (Map.Entry<Integer, String[]> o : book.options.entrySet())
                    if (options && Integer.parseInt(o.getValue()[0]) == m) optionID = o.getKey();
                String[] option = optionID == null ? new String[4] : book.options.get(optionID);
                BigDecimal margin = optionID == null ? p[3] : new BigDecimal(option[3]);
                // a CFD account trades its products as CFDs, which shows the CFD disclaimer
                String category = book.clients.containsKey(code) && "CFD".equals(book.clients.get(code).accountType) ? "CFD" : "Forex";
                t.add(code, m, name, name, 1, 1, 1, PriceBook.decimals(m), 2, 5, 5, 5, 5, 5, 365, m, p[0].intValue(), p[5], p[6],
                        1, p[4], margin, margin.divide(BigDecimal.valueOf(2)), 1, 1, 1, category, name, "", 0, 120, 120, 1, 3, 3, p[1],
                        p[2], false, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 0, 2, 0, optionID,
                        option[1] == null ? null : Integer.valueOf(option[1]), option[2]);
            }
        }
        ArrayList list = new ArrayList();
        while (t.next()) list.add(new FXClientProductParamEx(t));
        return list;
    }

    /** Whether a branch trades payout options (its sTradingMode has "Option"). */
    private static boolean tradesOptions(Branch b) {
        String mode = b.parameters.get("sTradingMode");
        return mode != null && mode.contains("Option");
    }

    private FXBranchSettingEx branchSetting(Branch b) throws Exception {
        String[] rates = {"numUSDRate", "numJPYRate", "numCHFJPYRate", "numCADJPYRate", "numEURGBPRate", "numUSDIDRRate",
                "numAUDUSDRate", "numEURAUDRate", "numAUDJPYRate", "numEURRate", "numGBPRate", "numEURJPYRate", "numGBPJPYRate"};
        StringBuilder names = new StringBuilder("nBranchCode sBranchName nBranchCurrencyType nMarketType sPhone dtCurrentTradeDate "
                + "nOutstandingSizeLimit nMinSize nMaxSize nOCOLimit nPriceLimitVariationLimit nPriceStopVariationLimit "
                + "nSLTPVariationLimit nAutoRejectLimit nAutoSizeLimit numAutoHedgeStrikePoint numAutoSettleStrikePoint "
                + "numAgentCommissionOpen numAgentCommissionSettle nChgOverall");
        List<Object> row = new ArrayList<Object>(Arrays.<Object>asList(b.code, b.name, b.currencyType,
                1, "", Book.tradeDate(), 1000, 1, 100, 5, 5, 5, 5, 0, 0, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO,
                BigDecimal.ZERO, book.change));
        for (String r : rates) {
            names.append(' ').append(r);
            row.add(rate(r.substring(3, r.length() - 4)));
        }
        Table t = table(names.toString()).add(row.toArray());
        t.next();
        return new FXBranchSettingEx(t, new HashMap(b.parameters));
    }

    /** A rate of the price book: "USD" alone is 1, a three-letter currency its USD rate, a pair its bid. */
    private static BigDecimal rate(String name) {
        if (name.equals("USD")) return BigDecimal.ONE;
        if (name.length() == 3) name = PriceBook.marketCode(name + "USD") != -1 ? name + "USD" : "USD" + name;
        int code = PriceBook.marketCode(name);
        return code == -1 ? BigDecimal.ONE : PriceBook.bid(code);
    }

    /** The group type of customer service users. */
    private static final int CS = 27;

    /** The clients a user may log in for: an agent's own; customer service may act for every client of its branch. */
    private List<String> clientsToActFor(User u) {
        if (u.groupType != CS) return u.clients;
        List<String> codes = new ArrayList<String>();
        for (Client c : book.clients.values())
            if (book.user(c.code).branch == u.branch) codes.add(c.code);
        return codes;
    }

    private FXAgentEx agent(Session s) throws Exception {
        String code = s.user.agent ? s.user.code : book.clients.get(s.user.clients.get(0)).agentCode;
        Table t = table("nBranchCode sAgentCode sLoginID").add(s.user.branch.code, code, s.user.login);
        t.next();
        FXAgentEx agent = new FXAgentEx(t);
        agent.setAgentParmeters(s.user.agent ? new HashMap(s.user.parameters) : new HashMap());
        return agent;
    }

    /**
     * A login of a user with his password (null: trusted, switching within his cluster). The
     * connection takes the new session when bind (not when a CS user adds another CS login).
     */
    private FXLogin login(Conn conn, String loginID, String password, boolean override, boolean bind) throws Exception {
        FXLoginEx login = new FXLoginEx();
        login.setLoginID(loginID);
        User u = book.users.get(loginID);
        if (u == null || (password != null && !u.password.equals(password))) {
            login.setLoginStatus(10);
            return login;
        }
        if (book.isLoggedIn(u) && !override) {
            login.setLoginStatus(13);
            return login;
        }
        Session s = book.newSession(u);
        s.csCluster.add(s);
        if (bind) conn.session = s;
        login.setLoginStatus(u.agent ? 1 : 2);
        login.setSessionID(s.id);
        login.setIsAgent(u.agent);
        login.setUserCode(u.code);
        login.setBranchCode(u.branch.code);
        login.setFirstName(u.first);
        login.setLastName(u.last);
        login.setBranchCompanyName(u.branch.company);
        login.setBranchCurrency("USD");
        login.setSecurityStatus(-2);
        login.setAgentGroupType(u.groupType);
        login.setClientList(clientList(u.clients));
        login.setServerGMT(TimeZone.getTimeZone(u.branch.timeZone).getOffset(System.currentTimeMillis()));
        login.setServerTimeZone(u.branch.timeZone);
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

    /** A date parameter: a Date, or "MM/dd/yyyy" with or without " HH:mm:ss" and ".SSS". */
    private static Timestamp date(Object o, Timestamp otherwise) throws Exception {
        if (o instanceof Date) return new Timestamp(((Date) o).getTime());
        if (!(o instanceof String) || ((String) o).length() < 10) return otherwise;
        String text = (String) o;
        text += " 00:00:00.000".substring(Math.min(text.length() - 10, 13));
        return new Timestamp(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS").parse(text).getTime());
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
    private HashMap matrixPL(Branch b) {
        HashMap map = new HashMap();
        for (int m : book.products.keySet()) {
            String quote = PriceBook.name(m).substring(3);
            if (quote.equals("USD")) continue;
            int usdQuote = PriceBook.marketCode("USD" + quote), quoteUsd = PriceBook.marketCode(quote + "USD");
            int operator = usdQuote != -1 ? 2 : 1, rate = usdQuote != -1 ? usdQuote : quoteUsd;
            if (rate == -1) continue;
            map.put(new MatrixPLKey(b.currencyType, 0, m), new MatrixPL(m, b.currencyType, 0, m, operator, rate == m ? 0 : rate, 0, 0));
        }
        return map;
    }

    private static ArrayList listOf(Object... items) {
        return new ArrayList(Arrays.asList(items));
    }

    /** Marks what an agent or CS session placed with its agent code and group type (27 customer service). */
    private <T extends Book.Placed> T placedBy(Session s, T placed) {
        return placed != null && s.user.agent ? book.placed(placed, s.user.code, s.user.groupType) : placed;
    }

    private Order ownOrder(Conn conn, long id) {
        Order o = book.order(id);
        return o != null && conn.session.user.clients.contains(o.client) ? o : null;
    }

    private Limit ownLimit(Conn conn, long id) {
        Limit l = book.limit(id);
        return l != null && conn.session.user.clients.contains(l.client) ? l : null;
    }

    /** A settlement at the book's price, or its requote when the price asked is more than deviation points off. */
    private FXResultSet settleResult(Session session, Order o, BigDecimal size, BigDecimal asked, int deviation) throws Exception {
        if (o == null || o.outstanding.signum() <= 0) return result(18, "Order not outstanding", "nLimitVariation bManual nTicket nOrder numSettlePrice nSettleSize nID", 0, false, null, null, null, BigDecimal.ZERO, -1L);
        if (size == null || size.signum() <= 0 || size.compareTo(o.outstanding) > 0)
            return result(15, "Size exceeds outstanding", "nLimitVariation bManual nTicket nOrder numSettlePrice nSettleSize nID", 0, false, null, null, null, BigDecimal.ZERO, o.id);
        Settle s = placedBy(session, book.settle(o, size, asked, deviation));
        boolean requote = s.status == Book.SETTLE_REQUOTE;
        return result(1, requote ? "Requote" : "", "nLimitVariation bManual nTicket nOrder numSettlePrice nSettleSize nID numPL", 0, requote,
                s.ticket, s.ticket, s.price, size, o.id, s.pl);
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
            FXResultSet one = settleResult(conn.session, o, size, null, 0);
            one.next();
            t.add(one.get("nResult"), one.get("nReply"), one.get("sMessage"), 0, false, one.get("nTicket"), one.get("nOrder"),
                    one.get("numSettlePrice"), one.get("nSettleSize"), o == null ? -1L : o.id);
        }
        return rs(t);
    }

    /**
     * The account of a day or a range: numBalance (= numPreviousBalance) is the balance before
     * from, the movements those between from and to, the margin that of the positions at to.
     */
    private FXResultSet accountBalance(String code, Date from, Date to) throws Exception {
        Client c = book.clients.get(code);
        BigDecimal[] f = figures(c, from, to);
        Table t = table("sClientCode sFirstName sLastName numAdjustment numCommission numClientCommission numAgentCommission "
                + "numInterest numCustodianFee numPL numBalance numPreviousBalance numDeposit numWithdrawal numNecessaryMargin numBOE "
                + "numFloatingPL numCredit numPremium numDividend numPerformanceFees numEFPKeep numEFPPledge numSettlementLimit "
                + "dtRecordTrade bFreeMargin");
        BigDecimal zero = BigDecimal.ZERO;
        t.add(code, c.first, c.last, zero, f[4], f[4], zero, zero, zero, f[3], f[0], f[0], f[1], f[2],
                book.necessaryMargin(code, to), zero, to.after(new Date()) ? book.floatingPL(code) : zero, zero, zero, zero, zero,
                zero, zero, zero, new java.sql.Date(from.getTime()), false);
        return rs(t);
    }

    /** The FX orders (or the options) of the codes outstanding at a time, valued at the book's price now. */
    private FXResultSet outstanding(List<String> codes, Date at, boolean options) throws Exception {
        Table t = table(ORDER_COLUMNS + " numMarketPrice numClosingPrice numFloatingPL numInterest numCustodianFee nDecimalTrade sOrderType "
                + "sPayoutName");
        for (Order o : book.orders) {
            BigDecimal size = book.outstandingAt(o, at);
            if (!codes.contains(o.client) || size.signum() <= 0 || (o.type == Book.OPTION) != options) continue;
            BigDecimal market = Book.fillPrice(o.market, 1 - o.side);
            List<Object> row = new ArrayList<Object>(Arrays.asList(orderRow(o)));
            row.set(16, size);
            row.addAll(Arrays.<Object>asList(market, market, options ? BigDecimal.ZERO : book.profit(o, size, market), BigDecimal.ZERO,
                    BigDecimal.ZERO, 2, "Market", o.payoutName));
            t.add(row.toArray());
        }
        return rs(t);
    }

    /**
     * The FX settlements (or the settled options, or only those settled by EFP) of the codes executed
     * between from and to, with their open order.
     */
    private FXResultSet settled(List<String> codes, Date from, Date to, boolean options, boolean efp) throws Exception {
        Table t = table("sClientCode nMarketCode sDescription nDecimal dtExecuteTrade dtOutstandingTrade nSettleOrder nSettleSide nSide "
                + "nOpenSide numSettlePrice nSize nSettleSize numPL numCommission nOrder numPrice nOSOrder numOSPrice numEFP numEFPPrice "
                + "nEFPStatus nOrderType nOrderSettleType nDecimalTrade sPayoutName bExercise " + OPTION_COLUMNS);
        for (Settle s : book.settles) {
            Order o = s.open;
            if (!codes.contains(o.client) || !Book.executed(s) || (o.type == Book.OPTION) != options || s.created.before(from)
                    || !s.created.before(to) || (efp && s.efp == 0)) continue;
            t.add(o.client, o.market, PriceBook.name(o.market), PriceBook.decimals(o.market), s.created, o.created, s.ticket, s.side,
                    o.side, o.side, s.price, s.size, s.size, s.pl, s.commission, o.ticket, o.price, o.ticket, o.price,
                    s.efp == 0 ? null : s.pl, s.efp == 0 ? null : s.price, s.efp,
                    o.type, s.type, 2, o.payoutName, s.status == Book.HIT, o.optionType, o.optionStatus, options ? o.price : null,
                    o.strikeLevel, o.payoutRate, o.premium, o.expiryDesc, o.expiry);
        }
        return rs(t);
    }

    /**
     * Every open and settle of the codes executed between from and to: an open row has no
     * nOpenOrder, a settle row names its open order, price and date; option rows carry the option.
     */
    private FXResultSet tradingLog(List<String> codes, Date from, Date to) throws Exception {
        Table t = table("sClientCode nMarketCode sDescription nTicket nOrder nSide nSize numPrice nOrderType nOrderStatusType "
                + "dtCreate dtExecute nOpenClose nOpenOrder nOpenSide numOpenPrice dtOpenOutstandingDate numPL sAgentCode "
                + "nAgentGroupType nSourceType nDecimal numEFP nEFPStatus nDecimalTrade sPayoutName " + OPTION_COLUMNS);
        for (Order o : book.orders) {
            if (!codes.contains(o.client) || o.created.before(from) || !o.created.before(to)) continue;
            t.add(o.client, o.market, PriceBook.name(o.market), o.ticket, o.ticket, o.side, o.size,
                    o.type == Book.OPTION ? o.strike : o.price, o.type, o.status, o.created, o.created, 0, null, o.side, null, null,
                    null, o.agentCode, o.groupType, 1, PriceBook.decimals(o.market), null, 0, 2, o.payoutName,
                    o.optionType, o.optionStatus, o.price, o.strikeLevel, o.payoutRate, o.premium, o.expiryDesc, o.expiry);
        }
        for (Settle s : book.settles) {
            Order o = s.open;
            if (!codes.contains(o.client) || !Book.executed(s) || s.created.before(from) || !s.created.before(to)) continue;
            t.add(o.client, o.market, PriceBook.name(o.market), s.ticket, s.ticket, s.side, s.size, s.price, s.type, s.status,
                    s.created, s.created, 1, o.ticket, o.side, o.price, o.created, s.pl, s.agentCode, s.groupType, 1,
                    PriceBook.decimals(o.market), s.efp == 0 ? null : s.pl, s.efp, 2, o.payoutName, o.optionType, o.optionStatus,
                    o.price, o.strikeLevel, o.payoutRate, o.premium, o.expiryDesc, o.expiry);
        }
        return rs(t);
    }


    /** Every state of the limit orders set between from and to, the rows of one ticket together. */
    private FXResultSet limitLog(List<String> codes, Timestamp from, Timestamp to, boolean settle) throws Exception {
        Table t = table(settle ? LIMIT_SETTLE_COLUMNS : LIMIT_OPEN_COLUMNS);
        for (Limit l : book.limits) {
            if (!codes.contains(l.client) || (l.order != null) != settle || l.created.before(from) || l.created.after(to)) continue;
            int change = 0;
            for (Limit h : book.limitHistory)
                if (h.id == l.id) t.add(settle ? limitSettleRow(h, changeID(h, ++change)) : limitOpenRow(h, changeID(h, ++change)));
        }
        return rs(t);
    }

    // ----------------------------------------------------------------------------------------
    // Commands

    private void registerHandlers() {
        Handler loginHandler = (conn, cmd) -> {
            // loginUserByCSEx: [id, pwd, register, override, info]; the others: [id, pwd, override, ...]
            boolean cs = cmd.isName("loginUserByCSEx");
            return login(conn, cmd.getString(0), cmd.getString(1), cmd.getInt(cs ? 3 : 2) == 1,
                    !cs || conn.session == null || !conn.session.valid);
        };
        for (String name : new String[]{"loginUserEx2", "loginUserByFrontEndEx2", "loginUserByCSEx", "loginUserByBS"})
            handlers.put(name, loginHandler);
        handlers.put("loginUserByAutoSwitch", (conn, cmd) -> {
            // [current session, target login, agent, old server]: no password within the user's cluster
            Session s = book.sessions.get(cmd.getString(0));
            User target = book.users.get(cmd.getString(1));
            if (s == null || !s.valid || target == null || s.user.cluster == null || !s.user.cluster.equals(target.cluster)) {
                FXLoginEx login = new FXLoginEx();
                login.setLoginID(cmd.getString(1));
                login.setLoginStatus(10);
                return login;
            }
            return login(conn, target.login, null, true, true);
        });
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
                        t.add(s.user.login, s.valid ? (s.user.agent ? 1 : 2) : 0, s.user.agent ? 1 : 0, s.user.branch.code, s.user.code,
                                s.user.first, s.user.last);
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
            return book.branches.get(cmd.getInt(0)).currencyType;
        });
        handlers.put("spSecuritySettingGet", (conn, cmd) -> {
            int[] v = book.security.get(cmd.getString(1));
            Table t = table("nBranchCode sType nLoginFailLock nPasswordAgeDay nPasswordRemindDay nPasswordMinLength nPasswordKeep nPasswordDisabled");
            if (v != null) t.add(cmd.getInt(0), cmd.getString(1), v[0], v[1], v[2], v[3], v[4], v[5]);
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
            return listOf(branchSetting(conn.session.user.branch), productParamList(conn.session), accountList(conn.session.user.clients), agent(conn.session));
        });
        handlers.put("getProductSettingList", (conn, cmd) -> {
            return listOf(matrixPL(conn.session.user.branch), priceMap(null, false), priceMap(null, true), new HashMap(), new HashMap());
        });
        handlers.put("getLatestDataListEx", (conn, cmd) -> {
            ArrayList[] l = lists(conn.session.user.clients);
            return listOf(l[0], l[1], l[2], l[3], l[4], l[5], l[6]);
        });
        handlers.put("getDailyOrderListEx", (conn, cmd) -> {
            return lists(conn.session.user.clients)[3];
        });
        handlers.put("getDailyOrderSettleListEx", (conn, cmd) -> {
            return lists(conn.session.user.clients)[4];
        });
        handlers.put("getDailyOrderEFPListEx", (conn, cmd) -> {
            return lists(conn.session.user.clients)[5];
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
                map.put("dailyOrderEFPList", l[5]);
                map.put("outstandingEFPList", l[6]);
                map.put("clientAccountList", accountList(s.user.clients));
                if (!s.user.clients.equals(s.clients)) {
                    map.put("clientList", clientList(s.user.clients));
                    s.clients = new ArrayList<String>(s.user.clients);
                }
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
            // The deviation the client allows (points), else the product's
            int deviation = cmd.getParamCount() > 18 && cmd.getObject(18) != null ? cmd.getInt(18) : book.product(market, 7).intValue();
            // a market order is of type 1 (Market Auto); the ticket's order type is that of its limit settle
            Order o = placedBy(conn.session, book.openOrRequote(client, market, cmd.getInt(6), size, 1, decimal(cmd, 8), deviation));
            if (o.status == Book.REQUOTE) return result(1, "Requote", names, 0, true, o.ticket, o.ticket, o.price, "", o.id);
            // A limit settle with it: a limit and/or stop, or a time order [14 time, 15 upper, 16 lower]
            BigDecimal limit = decimal(cmd, 10), stop = decimal(cmd, 11);
            Timestamp time = cmd.getInt(9) == TAO ? date(cmd.getObject(14), null) : null;
            if (limit != null || stop != null || time != null)
                placedBy(conn.session, book.limitSettle(o, size, cmd.getInt(9), limit, stop, time, time == null ? null : decimal(cmd, 15), time == null ? null : decimal(cmd, 16)));
            return result(1, "", names, 0, false, o.ticket, o.ticket, o.price, "", o.id);
        });
        handlers.put("spMarketOrderSettle", (conn, cmd) -> {
            // [session, agent, order nID, client, branch, market, isSell, side, size, price, cancelLimit, customA, customB,
            //  (null, null, deviation, type)]
            Order o = ownOrder(conn, longParam(cmd, 2));
            int deviation = cmd.getParamCount() > 15 && cmd.getObject(15) != null ? cmd.getInt(15) : book.product(cmd.getInt(5), 7).intValue();
            return settleResult(conn.session, o, decimal(cmd, 8), decimal(cmd, 9), deviation);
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
            // [session, agent, order nID, settle ID (0 for an open), client, branch, accept 1/0]: 12 when it no longer waits
            Settle settle = null;
            for (Settle s : book.settles)
                if (s.id == longParam(cmd, 3)) settle = s;
            Order o = ownOrder(conn, settle == null ? longParam(cmd, 2) : settle.open.id);
            return book.answerRequote(o, settle, cmd.getInt(6) == 1) ? 1 : 12;
        });

        // Limit orders
        handlers.put("spLimitOpenOrderSetWithSLTP", (conn, cmd) -> {
            // [session, agent, limitOpenID|null, client, branch, market, side, size, orderType, limit, stop, SL, TP, null,
            //  time order: activation time, upper, lower barrier, null]
            String names = "nTicket nLimitVariation nID";
            String client = cmd.getString(3);
            if (!conn.session.user.clients.contains(client)) return result(10, "Invalid client", names, null, 0, -1L);
            BigDecimal limit = decimal(cmd, 9), stop = decimal(cmd, 10);
            Timestamp time = cmd.getInt(8) == TAO ? date(cmd.getObject(14), null) : null;
            if (limit == null && stop == null && time == null) return result(19, "No limit or stop price", names, null, 0, -1L);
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
                l.activation = time;
                l.upper = decimal(cmd, 15);
                l.lower = decimal(cmd, 16);
                book.logLimit(l, Book.OUTSTANDING);
            } else {
                l = placedBy(conn.session, book.limitOpen(client, cmd.getInt(5), cmd.getInt(6), decimal(cmd, 7), cmd.getInt(8), limit, stop,
                        decimal(cmd, 11), decimal(cmd, 12), time, decimal(cmd, 15), decimal(cmd, 16)));
            }
            return result(1, "", names, l.ticket, 0, l.id);
        });
        handlers.put("spLimitOpenOrderCancel", (conn, cmd) -> {
            // [session, agent, limitOpenID, client, branch]
            return cancel(ownLimit(conn, longParam(cmd, 2)));
        });
        handlers.put("spLimitStopOrderSet", (conn, cmd) -> {
            // [session, agent, order nID, limitSettleID|null, client, branch, market, order side, size, orderType, limit, stop,
            //  null, (time order: activation time, upper, lower barrier, null)]
            String names = "nTicket nLimitVariation nID";
            Order o = ownOrder(conn, longParam(cmd, 2));
            if (o == null || o.outstanding.signum() <= 0) return result(18, "Order not outstanding", names, null, 0, -1L);
            BigDecimal size = decimal(cmd, 8), limit = decimal(cmd, 10), stop = decimal(cmd, 11);
            Timestamp time = cmd.getInt(9) == TAO ? date(cmd.getObject(13), null) : null;
            BigDecimal upper = time == null ? null : decimal(cmd, 14), lower = time == null ? null : decimal(cmd, 15);
            if (size == null || size.compareTo(o.outstanding) > 0) return result(15, "Size exceeds outstanding", names, null, 0, -1L);
            Limit l;
            if (cmd.getObject(3) != null) {
                l = ownLimit(conn, longParam(cmd, 3));
                if (l == null || l.status != Book.OUTSTANDING) return result(18, "Limit order not outstanding", names, null, 0, -1L);
                l.size = size;
                l.type = cmd.getInt(9);
                l.limit = limit;
                l.stop = stop;
                l.activation = time;
                l.upper = upper;
                l.lower = lower;
                book.logLimit(l, Book.OUTSTANDING);
            } else {
                l = placedBy(conn.session, book.limitSettle(o, size, cmd.getInt(9), limit, stop, time, upper, lower));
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
            // [client, branch, date]: the account of that day
            Date day = date(cmd.getObject(2), new Timestamp(Book.tradeDate().getTime()));
            return accountBalance(clientsOf(conn, cmd).get(0), day, new Date(day.getTime() + DAY));
        });
        Handler statement = (conn, cmd) -> {
            // daily [client, branch, date, (1 options)]; monthly [from, to, client, branch, (1 options)]
            String name = cmd.getName();
            List<String> codes = clientsOf(conn, cmd);
            boolean monthly = name.contains("Monthly");
            Timestamp from = date(cmd.getObject(monthly ? 0 : 2), new Timestamp(Book.tradeDate().getTime()));
            Timestamp to = monthly ? date(cmd.getObject(1), Book.now()) : new Timestamp(from.getTime() + DAY);
            int flag = monthly ? 4 : 3;
            boolean options = cmd.getParamCount() > flag && cmd.getObject(flag) != null && cmd.getInt(flag) == 1;
            if (name.contains("EFP")) return settled(codes, from, to, false, true);
            if (name.contains("Outstanding")) return outstanding(codes, to, options);
            if (name.endsWith("AccountGet")) return accountBalance(codes.get(0), from, to);
            return settled(codes, from, to, options, false);
        };
        for (String name : new String[]{"spAccountStatementOutstandingOrderGet", "spAccountStatementSettleOrderGet",
                "spAccountStatementEFPOrderGet", "spAccountStatementMonthlyAccountGet", "spAccountStatementMonthlyOutstandingOrderGet",
                "spAccountStatementMonthlySettleOrderGet", "spAccountStatementMonthlyEFPOrderGet"})
            handlers.put(name, statement);
        Handler statementLimits = (conn, cmd) -> {
            // [session, agent, branch, client, from day, to day ("MM/dd/yyyy"), 1]
            Timestamp from = date(cmd.getObject(4), null);
            return statementLimits(clientsOf(conn, cmd), from, new Date(date(cmd.getObject(5), from).getTime() + DAY),
                    cmd.isName("spAccountStatementMonthlyLimitStopOrderGet"));
        };
        handlers.put("spAccountStatementMonthlyLimitOpenOrderGet", statementLimits);
        handlers.put("spAccountStatementMonthlyLimitStopOrderGet", statementLimits);
        handlers.put("spTradingLogHistoryGet", (conn, cmd) -> {
            // [session, agent, from, to]
            return tradingLog(conn.session.user.clients, date(cmd.getObject(2), null), date(cmd.getObject(3), null));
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
            // [branch]: the products of the two sides of the quote reference board, by turns
            Table t = table("nMarketCode sClientCode sDescription nVisibility sSide");
            for (int m : book.products.keySet()) t.add(m, "", PriceBook.name(m), 1, t.size() % 2 == 0 ? "LEFT" : "RIGHT");
            return rs(t);
        });
        Handler password = (conn, cmd) -> {
            // [session, agent, old, new]: 1 changed, 10 wrong old password; the agent command sets the service password
            User u = conn.session.user;
            boolean service = cmd.isName("spUserAgentPasswordSet");
            if (!cmd.getString(2).equals(service ? u.servicePassword : u.password)) return 10;
            if (service) u.servicePassword = cmd.getString(3);
            else u.password = cmd.getString(3);
            return 1;
        };
        handlers.put("spUserPasswordSet", password);
        handlers.put("spUserAgentPasswordSet", password);
        handlers.put("spClientFundExSet", (conn, cmd) -> {
            // [session, agent, client, branch, amount, bank details]: 14 more than the free margin
            Client c = book.clients.get(cmd.getString(2));
            BigDecimal amount = decimal(cmd, 4);
            if (c == null || !conn.session.user.clients.contains(c.code)) return 10;
            if (amount == null || amount.signum() <= 0 || amount.compareTo(freeMargin(c)) > 0) return 14;
            book.book(c.code, Book.WITHDRAWAL, amount);
            return 1;
        });
        handlers.put("spCheckInternalLink", (conn, cmd) -> {
            // [session, client, branch]: one row for each other account of the client's cluster
            Table t = table("sAccountType sLinkedClientCode sLinkedAccountType");
            Client c = book.clients.get(cmd.getString(1));
            if (c != null && conn.session.user.clients.contains(c.code))
                for (Client other : linked(c)) t.add(c.accountType, other.code, other.accountType);
            return rs(t);
        });
        handlers.put("spClientFundInternalTransferSet", (conn, cmd) -> {
            // [session, agent, client, branch, linked account type, amount]
            Client from = book.clients.get(cmd.getString(2)), to = null;
            BigDecimal amount = decimal(cmd, 5);
            if (from == null || !conn.session.user.clients.contains(from.code)) return 10;
            for (Client other : linked(from))
                if (other.accountType.equals(cmd.getString(4))) to = other;
            if (to == null) return 16;
            if (amount == null || amount.signum() <= 0 || amount.compareTo(freeMargin(from)) > 0) return 14;
            book.book(from.code, Book.WITHDRAWAL, amount);
            book.book(to.code, Book.DEPOSIT, amount);
            return 1;
        });
        handlers.put("spClientMaxSizeNetOpenGet", (conn, cmd) -> {
            return branchSetting(conn.session.user.branch).getFXRowSet().getInt("nMaxSize");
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
                t.add(code, c.holder, c.first, c.last, c.loginStatus, conn.session.user.groupType, book.balance(c),
                        book.balance(c).add(floating), floating, book.necessaryMargin(code), book.lots(code, true), book.lots(code, false));
            }
            return rs(t);
        });
        handlers.put("spClientListForAgentLogin", (conn, cmd) -> {
            // the clients the user may log in for, each with the login of the user who holds it now
            Table t = table("sClientCode sLoginID sLoginByAgentCode dtActivateByClient");
            for (String code : clientsToActFor(conn.session.user)) {
                User holder = book.user(book.clients.get(code).holder);
                t.add(code, book.clients.get(code).login, holder == null ? null : holder.login, null);
            }
            return rs(t);
        });
        handlers.put("spUserLoginClient", (conn, cmd) -> {
            // [session, client, branch, client password (a CS user gives the client's service password)]: the agent
            // holds the client from now on; a CS user acts for it (it joins his clients) until he logs it out
            Client c = book.clients.get(cmd.getString(1));
            User me = conn.session.user;
            if (c == null || !clientsToActFor(me).contains(c.code)) return 0;
            User u = book.user(c.code);
            if (!(me.groupType == CS ? u.servicePassword : u.password).equals(cmd.getString(3))) return 11;
            c.holder = me.code;
            c.loginStatus = 1;
            if (!me.clients.contains(c.code)) me.clients.add(c.code);
            book.change++;
            return 1;
        });
        handlers.put("spUserLogoutClient", (conn, cmd) -> {
            // [session, client, branch]
            Client c = book.clients.get(cmd.getString(1));
            User me = conn.session.user;
            if (c == null || !me.clients.contains(c.code)) return 0;
            c.holder = "";
            c.loginStatus = 0;
            if (me.groupType == CS) me.clients.remove(c.code);
            book.change++;
            return 1;
        });
        handlers.put("spUserLoginClientByAutoSwitch", (conn, cmd) -> {
            // [session, ";CL1;CL2;", branch]: the agent's clients of a switched account
            for (String code : cmd.getString(1).split(";"))
                if (code.length() > 0 && !conn.session.user.clients.contains(code)) return 0;
            return 1;
        });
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
            Table t = table("nBranchCode sClientLoginID sClientCode sAgentLoginID sAgentCode sAccountType sServerName bCurrent:i sLastAccountType");
            User me = conn.session.user;
            for (User u : book.users.values()) {
                if (u == me || (me.cluster != null && me.cluster.equals(u.cluster))) {
                    // an agent or CS login is its own row, of the FX account type
                    Client c = book.clients.get(u.code);
                    t.add(u.branch.code, u.login, u.code, u.agent ? u.login : "", c == null ? u.code : c.agentCode, c == null ? "FX" : c.accountType, "",
                            u == me ? 1 : 0, me.clients.isEmpty() ? "FX" : book.clients.get(me.clients.get(0)).accountType);
                }
            }
            return rs(t);
        });
        handlers.put("spCSClusterListGet", (conn, cmd) -> {
            // [session, branch]: the CS logins this one may switch to, itself included
            Table t = table("sLoginID sSessionID sAgentCode nBranchCode sFirstName sLastName nAgentGroupType sBranchCompanyName sBranchCurrency");
            for (Session s : conn.session.csCluster)
                if (s.valid) t.add(s.user.login, s.id, s.user.code, s.user.branch.code, s.user.first, s.user.last, s.user.groupType,
                        s.user.branch.company, "USD");
            return rs(t);
        });
        handlers.put("spCSClusterListManage", (conn, cmd) -> {
            // [session, branch, login, delete 1/0, override 1/0]: 1 done, 100 already in, 200 not removable, 201 no such CS login
            List<Session> cluster = conn.session.csCluster;
            Session other = null;
            for (Session s : book.sessions.values())
                if (s.valid && s.user.login.equals(cmd.getString(2)) && s.user.groupType == conn.session.user.groupType) other = s;
            int result;
            if (other == null) result = 201;
            else if (cmd.getInt(3) == 1) result = other == conn.session || !cluster.remove(other) ? 200 : 1;
            else if (cluster.contains(other)) result = 100;
            else {
                cluster.add(other);
                other.csCluster = cluster;
                result = 1;
            }
            return rs(table("nResult").add(result));
        });
        handlers.put("spCSClusterListSet", (conn, cmd) -> {
            // [session, branch, CS session, CS branch, CS login]: the connection goes on as that CS login
            Session target = book.sessions.get(cmd.getString(2));
            if (target == conn.session) return 4;
            if (target == null || !target.valid || !conn.session.csCluster.contains(target)) return 3;
            conn.session = target;
            return 1;
        });

        // Payout options
        handlers.put("spPayoutRateGet", (conn, cmd) -> {
            // [session, option ID, last update|null, direction 0 up / 1 down]: levels of 5 to 20 points each way, cut
            // times to the minute; nothing (no change) when asked again within the minute of the last update
            String[] option = book.options.get(cmd.getInt(1));
            Table t = table("nMarketCode nOptionType sPayoutName numPayoutRate numStrikeLevel numStrikePrice sExpiryDesc dtCut "
                    + "dtCutDate nCutTime nOptionExpiryType nTradability nDecimalTrade dtLastUpdate");
            Timestamp now = Book.now(), since = date(cmd.getObject(2), null);
            if (option == null || (since != null && since.getTime() / 60000 == now.getTime() / 60000)) return rs(t);
            int market = Integer.parseInt(option[0]), type = Integer.parseInt(option[1]);
            for (String[] e : book.expiries) {
                Timestamp cut = new Timestamp((now.getTime() + Long.parseLong(e[2]) * 60000) / 60000 * 60000);
                for (int points = 5; points <= 20; points += 5) {
                    BigDecimal level = BigDecimal.valueOf(cmd.getInt(3) == 0 ? points : -points, PriceBook.decimals(market));
                    t.add(market, type, option[2], book.payoutRate(market, type, level, Integer.parseInt(e[2])), level,
                            PriceBook.bid(market).add(level), e[1], cut, cut, 0, Integer.valueOf(e[0]), 1, 2, now);
                }
            }
            return rs(t);
        });
        handlers.put("spOptionTypeByIDGet", (conn, cmd) -> {
            // [branch]: the option types the branch trades
            Table t = table("nOptionID nOptionType sTypeName sPayoutName");
            for (Map.Entry<Integer, String[]> e : book.options.entrySet())
                t.add(e.getKey(), Integer.valueOf(e.getValue()[1]), e.getValue()[1].equals("0") ? "No-Touch" : "One-Touch", e.getValue()[2]);
            return rs(t);
        });
        handlers.put("spOptionOrderOpen", (conn, cmd) -> {
            // [session, agent, client, branch, option ID, direction, size, spot, expiry type, level, rate, expiry]; a refusal
            // repeats the strike asked
            String names = "bManual nTicket nOrder numStrikePrice numStrikeLevel dtCutDate";
            String client = cmd.getString(2);
            Order o = conn.session.user.clients.contains(client) && tradesOptions(conn.session.user.branch)
                    ? placedBy(conn.session, book.openOption(client, cmd.getInt(4), cmd.getInt(5), decimal(cmd, 6), cmd.getInt(8), decimal(cmd, 9))) : null;
            if (o == null) return result(11, "Market inactive", names, false, 0, 0, decimal(cmd, 7).add(decimal(cmd, 9)), decimal(cmd, 9),
                    date(cmd.getObject(11), null));
            return result(1, "", names, false, o.ticket, o.ticket, o.strike, o.strikeLevel, o.expiry);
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

    /** What a client may take out: balance and floating P/L less the margin held. */
    private BigDecimal freeMargin(Client c) {
        return book.balance(c).add(book.floatingPL(c.code)).subtract(book.necessaryMargin(c.code));
    }

    /** The other accounts of a client's cluster (accounts of one user may move funds between them). */
    private List<Client> linked(Client c) {
        List<Client> list = new ArrayList<Client>();
        User u = book.user(c.code);
        for (User other : book.users.values())
            if (other != u && u.cluster != null && u.cluster.equals(other.cluster))
                for (String code : other.clients) list.add(book.clients.get(code));
        return list;
    }

    private Integer cancel(Limit l) {
        if (l == null || l.status != Book.OUTSTANDING) return 18;
        book.logLimit(l, Book.CANCELLED);
        return 1;
    }
}
