package com.zalrilio.model;

import com.zalrilio.conn.client.FXClientConnection;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.model.servermodel.FXLimitOpenEx;
import com.zalrilio.model.servermodel.FXOrderEx;
import com.zalrilio.stubs.app.AppServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import static org.junit.Assert.*;

/**
 * The client's requests as ControlManager.sendRequestReply sends them (a RequestCmd or a
 * LinkedHashMap batch, one Base64 line over FXClientConnection) and the model objects that come
 * back, against the app-server stand-in: login and the login-time loads, a market order opened and
 * settled, a limit open order set, amended and cancelled.
 */
public class TradingRequestTest {
    private int port;
    private AppServer server;
    private FXClientConnection connection;
    private String sessionID;

    @Before
    public void setUp() throws Exception {
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        server = new AppServer(port, port);
        server.start();
        connection = new FXClientConnection();
        connection.setSoTimeout(5000);
        assertTrue(connection.connect("127.0.0.1", port, false));
    }

    @After
    public void tearDown() {
        connection.close();
        server.stop();
    }

    /** ControlManager.sendRequestReply's handling of the reply line. */
    private Serializable send(Object cmd) throws Exception {
        connection.writeLine(Helper.toBase64String((Serializable) cmd));
        String reply = connection.readLine();
        if (reply.equals("Done!")) return null;
        if (reply.equals("Not Yet Authenticated!") || reply.equals("Error!")) throw new IllegalStateException(reply);
        return Helper.fromBase64String(reply);
    }

    private FXLogin login(String id, String password) throws Exception {
        RequestCmd rc = new RequestCmd("loginUserByFrontEndEx2", 2);
        rc.append(id);
        rc.append(password);
        rc.append(0);
        rc.append("Trader-Demo");
        FXLogin login = (FXLogin) send(rc);
        sessionID = login.getSessionID();
        return login;
    }

    private RequestCmd sessionCmd(String name) {
        RequestCmd rc = new RequestCmd(name, 2);
        rc.append(sessionID);
        rc.append(0);
        return rc;
    }

    private ArrayList dataList() throws Exception {
        return (ArrayList) send(sessionCmd("getLatestDataListEx"));
    }

    @Test
    public void loginWithGoodAndWrongPasswordAndLoadUserData() throws Exception {
        try {
            send(sessionCmd("getLatestDataListEx"));
            fail("answered before login");
        } catch (IllegalStateException e) {
            assertEquals("Not Yet Authenticated!", e.getMessage());
        }
        assertEquals(10, login("client1", "wrong").getLoginStatus());

        FXLogin login = login("client1", "client123");
        assertEquals(2, login.getLoginStatus());
        assertFalse(login.isAgent());
        assertEquals("C001", ((FXClient) login.getClientList().get(0)).getClientCode());

        // loadUserData: settings, security setting, product settings, data lists
        RequestCmd settings = sessionCmd("getLatestSettingList");
        settings.append(login.getBranchCode());
        ArrayList list = (ArrayList) send(settings);
        assertNotNull(((FXBranchSetting) list.get(0)).getBranchParameters());
        assertEquals(3, ((FXBranchSetting) list.get(0)).getBranchCurrencyType());
        assertFalse(((ArrayList) list.get(1)).isEmpty());
        assertNotNull(((FXAgent) list.get(3)).getAgentParmeters());
        RequestCmd security = new RequestCmd("spSecuritySettingGet", 2);
        security.append(login.getBranchCode());
        security.append("Client");
        FXResultSet rs = (FXResultSet) send(security);
        assertTrue(rs.next());
        assertNotNull(rs.get("nPasswordDisabled"));
        assertEquals(7, dataList().size());

        // a second login of the same user is refused until it overrides
        assertEquals(13, login("client1", "client123").getLoginStatus());
    }

    @Test
    public void marketOrderOpenSettleAndBalance() throws Exception {
        login("client1", "client123");
        // PanelMarketOrderTicket: one spMarketOrderOpen a client, batched by client code
        RequestCmd open = sessionCmd("spMarketOrderOpen");
        open.append("C001");
        open.append(1);
        open.append(7);
        open.append(0);
        open.append(0);
        open.append(new BigDecimal("2"));
        open.append(new BigDecimal("1.1002"));
        open.append(3);
        open.append((BigDecimal) null);
        open.append((BigDecimal) null);
        open.append((String) null);
        open.append(1);
        LinkedHashMap batch = new LinkedHashMap();
        batch.put("C001", open);
        FXResultSet opened = (FXResultSet) ((LinkedHashMap) send(batch)).get("C001");
        assertTrue(opened.next());
        assertEquals(1, opened.getInt("nResult"));
        BigDecimal openPrice = opened.getBigDecimal("numOrderPrice");

        ArrayList outstanding = (ArrayList) dataList().get(0);
        assertEquals(1, outstanding.size());
        FXOrderEx order = (FXOrderEx) outstanding.get(0);
        assertEquals(0, order.getPrice().compareTo(openPrice));

        // PanelMarketSettleTicket: spMarketOrderSettle of the whole order
        RequestCmd settle = sessionCmd("spMarketOrderSettle");
        settle.append(order.getID());
        settle.append("C001");
        settle.append(1);
        settle.append(7);
        settle.append(1);
        settle.append(1);
        settle.append(new BigDecimal("2"));
        settle.append(openPrice);
        FXResultSet settled = (FXResultSet) send(settle);
        assertTrue(settled.next());
        assertEquals(1, settled.getInt("nResult"));
        BigDecimal pl = settled.getBigDecimal("numPL");
        assertEquals(0, pl.compareTo(settled.getBigDecimal("numSettlePrice").subtract(openPrice).multiply(new BigDecimal("200000"))));
        assertTrue(((ArrayList) dataList().get(0)).isEmpty());

        RequestCmd balance = new RequestCmd("spAccountBalanceGet", 2);
        balance.append("C001");
        balance.append(1);
        balance.append("01/01/2026 00:00:00.000");
        FXResultSet account = (FXResultSet) send(balance);
        assertTrue(account.next());
        assertEquals(0, pl.compareTo(account.getBigDecimal("numPL")));
        assertEquals(0, new BigDecimal("100000").add(pl).compareTo(account.getBigDecimal("numBalance")));
        assertEquals(0, account.getBigDecimal("nuMWithdrawal").signum());
    }

    private FXResultSet setLimitOpen(Long limitOpenID, String limitPrice) throws Exception {
        RequestCmd rc = sessionCmd("spLimitOpenOrderSetWithSLTP");
        if (limitOpenID == null) rc.append(-1, -1); else rc.append(limitOpenID.longValue());
        rc.append("C001");
        rc.append(1);
        rc.append(7);
        rc.append(0);
        rc.append(new BigDecimal("1"));
        rc.append(5);
        rc.append(new BigDecimal(limitPrice));
        for (int i = 0; i < 8; i++) rc.append((String) null); // stop, SL, TP, null, TAO time, upper, lower, null
        LinkedHashMap batch = new LinkedHashMap();
        batch.put("C001", rc);
        FXResultSet rs = (FXResultSet) ((LinkedHashMap) send(batch)).get("C001");
        assertTrue(rs.next());
        return rs;
    }

    @Test
    public void limitOpenSetAmendCancel() throws Exception {
        login("client1", "client123");
        assertEquals(1, setLimitOpen(null, "0.5000").getInt("nResult"));
        FXLimitOpenEx limit = (FXLimitOpenEx) ((ArrayList) dataList().get(1)).get(0);

        assertEquals(1, setLimitOpen(limit.getLimitOpenID(), "0.6000").getInt("nResult"));
        limit = (FXLimitOpenEx) ((ArrayList) dataList().get(1)).get(0);
        assertEquals(0, new BigDecimal("0.6000").compareTo(limit.getFXRowSet().getBigDecimal("numLimitPrice")));

        RequestCmd cancel = new RequestCmd("spLimitOpenOrderCancel", 1);
        cancel.append(sessionID);
        cancel.append(0);
        cancel.append(limit.getLimitOpenID());
        cancel.append("C001");
        cancel.append(1);
        assertEquals(1, ((Integer) send(cancel)).intValue());
        assertTrue(((ArrayList) dataList().get(1)).isEmpty());
        assertEquals(18, ((Integer) send(cancel)).intValue());
    }
}
