package com.zalrilio.feapp.RequestWorker;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.model.FXLogin;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.servermodel.FXLimitOpenEx;
import com.zalrilio.model.servermodel.FXOrderEx;
import com.zalrilio.stubs.app.AppServer;
import com.zalrilio.stubs.quote.PriceBook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.LinkedHashMap;

import static org.junit.Assert.*;

/**
 * The trading jobs as the tickets send them, through ControlManager and the request workers,
 * against the app-server stand-in: login, a market order opened and settled and the balance it
 * leaves, a limit open order set, amended and cancelled.
 */
public class TradingWorkerTest {
    private int port;
    private AppServer server;
    private ControlManager cm;

    @Before
    public void setUp() throws Exception {
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        // One port serves both connections.
        server = new AppServer(port, port);
        server.start();
        cm = new ControlManager();
        // The arrays run in parallel, one entry per server.
        cm.initAppServerConnection(new String[]{"127.0.0.1"}, new int[]{port}, new int[]{port}, new boolean[]{false}, 5000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginWithGoodAndWrongPassword() throws Exception {
        // Status 10 is a wrong password, 2 a successful login.
        assertEquals(10, cm.loginUser("client1", "wrong", false, null).getLoginStatus());
        FXLogin login = cm.loginUser("client1", "client123", false, null);
        assertEquals(2, login.getLoginStatus());
        assertEquals(login.getSessionID(), cm.getSessionID());
        assertEquals("C001", cm.getUserCode());
        // the settings loaded after login: the client's password rules of the branch
        cm.refreshSecuritySetting(cm.getBranchCode(), "Client");
        assertEquals(6, cm.getSecuritySetting().getPasswordMinLength());
        // a second login of the same user is refused until it overrides
        ControlManager other = new ControlManager();
        other.initAppServerConnection(new String[]{"127.0.0.1"}, new int[]{port}, new int[]{port}, new boolean[]{false}, 5000);
        // 13 refuses the second login while the first is active; passing true overrides it and
        // gives 2.
        assertEquals(13, other.loginUser("client1", "client123", false, null).getLoginStatus());
        assertEquals(2, other.loginUser("client1", "client123", true, null).getLoginStatus());
    }

    @Test
    public void marketOrderOpenSettleAndBalance() throws Exception {
        cm.loginUser("client1", "client123", false, null);
        // PanelMarketOrderTicket: one spMarketOrderOpen a client, sent as a batch by client code
        LinkedHashMap batch = new LinkedHashMap();
        batch.put("C001", new MarketOrderWorker(cm).createCommandOpenMarketOrderEx(cm.getSessionID(), cm.isAgent(), "C001",
                cm.getBranchCode(), 7, false, 0, new BigDecimal("2"), PriceBook.ask(7), 3, null, null, null, 1));
        // The batch reply is keyed by client code, as the batch was.
        FXResultSet opened = (FXResultSet) new MiscellaneousWorker(cm).sendLinkedHashMapRequest(batch).get("C001");
        assertTrue(opened.next());
        assertEquals(1, opened.getInt("nResult"));

        cm.refreshOrderList();
        FXOrderEx order = (FXOrderEx) cm.getOutstandingOrderList().get(0);
        // compareTo ignores scale, so 1.10 equals 1.1.
        assertEquals(0, order.getPrice().compareTo(opened.getBigDecimal("numOrderPrice")));

        // PanelMarketSettleTicket: the whole order at the market
        FXResultSet settled = new MarketOrderWorker(cm).settleMarketOrder(cm.getSessionID(), cm.isAgent(), order.getID(), "C001",
                cm.getBranchCode(), 7, true, 1, new BigDecimal("2"), order.getPrice(), false, null, null);
        assertTrue(settled.next());
        assertEquals(1, settled.getInt("nResult"));
        // P/L is (settle - open) times 200000; e.g. 1.1000 to 1.0998 gives -0.0002 x 200000 = -40.
        BigDecimal pl = settled.getBigDecimal("numSettlePrice").subtract(order.getPrice()).multiply(new BigDecimal("200000"));
        cm.refreshOrderList();
        assertTrue(cm.getOutstandingOrderList().isEmpty());

        // the day's P/L beside the balance the day started with, which the account summary adds up
        String today = new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date());
        FXResultSet account = new AccountWorker(cm).getAccountBalance("C001", cm.getBranchCode(), today);
        assertTrue(account.next());
        assertEquals(0, pl.compareTo(account.getBigDecimal("numPL")));
        // The day's opening balance of 100000 is unchanged; the settled P/L is reported beside it.
        assertEquals(0, new BigDecimal("100000").compareTo(account.getBigDecimal("numBalance")));
    }

    /** PanelLimitOpenTicket: a buy limit of one lot of EURUSD, batched by client code; the reply's nResult. */
    private int setLimitOpen(LimitOrderWorker worker, long limitOpenID, String limitPrice) throws Exception {
        LinkedHashMap batch = new LinkedHashMap();
        batch.put("C001", worker.createCommandLimitOpenWithSLTPEx(cm.getSessionID(), cm.isAgent(), limitOpenID, "C001", cm.getBranchCode(),
                7, 0, new BigDecimal("1"), 5, new BigDecimal(limitPrice), null, null, null, null, null, null));
        FXResultSet set = (FXResultSet) new MiscellaneousWorker(cm).sendLinkedHashMapRequest(batch).get("C001");
        assertTrue(set.next());
        return set.getInt("nResult");
    }

    @Test
    public void limitOpenSetAmendAndCancel() throws Exception {
        cm.loginUser("client1", "client123", false, null);
        LimitOrderWorker worker = new LimitOrderWorker(cm);
        // An ID of -1 sets a new limit open order.
        assertEquals(1, setLimitOpen(worker, -1, "0.5000"));
        cm.refreshOrderList();
        FXLimitOpenEx limit = (FXLimitOpenEx) cm.getLimitOpenList().get(0);

        // PanelLimitOpenTicket amends by sending the same command with the limit open ID
        assertEquals(1, setLimitOpen(worker, limit.getLimitOpenID(), "0.6000"));
        cm.refreshOrderList();
        limit = (FXLimitOpenEx) cm.getLimitOpenList().get(0);
        // The amended price is read from the order's row set.
        assertEquals(0, new BigDecimal("0.6000").compareTo(limit.getFXRowSet().getBigDecimal("numLimitPrice")));

        assertEquals(1, worker.cancelLimitOpen(cm.getSessionID(), cm.isAgent(), limit.getLimitOpenID(), "C001", cm.getBranchCode()));
        cm.refreshOrderList();
        assertTrue(cm.getLimitOpenList().isEmpty());
        // 18 is the answer for a limit open order that no longer exists.
        assertEquals(18, worker.cancelLimitOpen(cm.getSessionID(), cm.isAgent(), limit.getLimitOpenID(), "C001", cm.getBranchCode()));
    }
}
