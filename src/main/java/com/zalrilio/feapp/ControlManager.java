/*
 * Keeps the client-side session and data for a trading front end, and is the only path by which
 * requests reach the application server. The login methods walk the configured host addresses
 * until one accepts. Every later request goes through the synchronized sendRequestReply, which
 * reconnects and re-authenticates when the link has dropped. After login, refreshSetting loads
 * branch, security and product settings, and refreshOrderList loads seven order lists; these feed
 * pending-ticket alerts, outstanding premium and product lookup tables. Open panels are refreshed
 * by name through the applet's internal frame manager. Account and CS switches reset the session
 * fields, then run those same refreshes again.
 */
package com.zalrilio.feapp;

import com.zalrilio.conn.client.FXClientConnection;
import com.zalrilio.conn.client.ServerAddress;
import com.zalrilio.conn.client.ServerAddressBook;
import com.zalrilio.feapp.RequestWorker.AccountWorker;
import com.zalrilio.feapp.market.MarketControlManager;
import com.zalrilio.feapp.market.chart.PanelTAChartControl;
import com.zalrilio.feapp.ui.Account.PanelAccountSummary;
import com.zalrilio.feapp.ui.ConfrmObject;
import com.zalrilio.feapp.ui.PanelConfirmation;
import com.zalrilio.feapp.ui.Preferences.Preferences;
import com.zalrilio.feapp.ui.Quote.PanelQuoteControl;
import com.zalrilio.feapp.ui.Quote.QuoteHelper;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.User.CSCluster;
import com.zalrilio.feapp.ui.User.LoginStatusHelper;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.QuoteTabDetail;
import com.zalrilio.feapp.util.ChannelAddress;
import com.zalrilio.feapp.util.FastArrayList;
import com.zalrilio.feapp.util.GetClientUpdateThread;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.CloseExRate;
import com.zalrilio.model.FXAgent;
import com.zalrilio.model.FXBranchCurrency;
import com.zalrilio.model.FXBranchSetting;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXClientAccount;
import com.zalrilio.model.FXClientDiscount;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXLimitSettle;
import com.zalrilio.model.FXLogin;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXOrderSettle;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.FXRowSet;
import com.zalrilio.model.FXSecuritySetting;
import com.zalrilio.model.MatrixPL;
import com.zalrilio.model.MatrixPLKey;
import com.zalrilio.model.MatrixRebase;
import com.zalrilio.model.MatrixRebaseKey;
import com.zalrilio.model.ModelConst;
import com.zalrilio.model.RequestCmd;
import com.zalrilio.model.exception.FXFieldNotFoundException;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.model.servermodel.FXOrderEx;
import com.zalrilio.model.servermodel.FXOrderSettleEx;
import com.zalrilio.model.servermodel.FXPAMM;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLHandshakeException;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * One instance serves the whole front end. The no-argument constructor leaves applet null, and
 * many methods check for that and skip all UI work; that same path skips panel refreshes after
 * product or order changes.
 */
public class ControlManager {
   /**
    * Shared logger for every connection, login and refresh step; severe entries mark failures that
    * were swallowed and not rethrown to the caller.
    */
   private static Logger log = Logger.getLogger(
      "ControlManager"
   );

   // connections
   private FXClientConnection connection;
   /**
    * Parallel arrays, kept together by position, that are passed unchanged to every
    * FXClientConnection and ServerAddressBook built here. Replacing them through
    * initAppServerConnection redirects the next login loop or reconnect.
    */
   private String[] appServerHosts;
   /**
    * Port arrays that go with appServerHosts by position; they are handed on as they are, with no
    * checks or changes here.
    */
   private int[] appServerFromPorts, appServerToPorts;
   /**
    * Per-host SSL flags, in the same order as appServerHosts; the address book reports the flag
    * for each entry, which also shows in the login progress text.
    */
   private boolean[] appServerSSL;
   /**
    * Compile-time constant that other classes can read; nothing in this class branches on it.
    */
   public static final boolean isEnhancedUI = true;
   /**
    * Market server host and port arrays, stored by initMarketServerConnection and passed to
    * MarketControlManager.init when initMarketServer runs after login.
    */
   private String[] marketServerHosts;
   private int[] marketServerFromPorts, marketServerToPorts;
   /**
    * Replaced with a new manager each time initMarketServerConnection runs, so a cross-server
    * switch discards the old market connection object; logoutUser closes it.
    */
   private MarketControlManager marketControlManager;
   /**
    * Socket timeout passed to each FXClientConnection and to the market server manager, and logged
    * before every connection attempt.
    */
   private int soTimeout;
   /**
    * Set true before any connect attempt and again by closeConnectionOnError, and cleared only
    * after connectToAppServer succeeds. While it is true and a session exists, the next
    * sendRequestReply reconnects first; isAppServerAvailable reports its inverse.
    */
   private boolean appServerDown = false;

   // general connection settings
   private TimeZone serverTimeZone;
   /**
    * Last server time pushed in through setServerTime; returned as it is by getServerTime and not
    * advanced locally.
    */
   private Date serverTime; 
   /**
    * Stays -1 until a login stores the server's branch code, and close puts it back. getClient
    * only returns clients whose branch equals this value.
    */
   private int branchCode = -1;
   /**
    * An empty string means no session: sendRequestReply only tries an automatic reconnect and
    * re-authentication when this is non-empty.
    */
   private String sessionID = ""; // session ID from application server
   private String loginID;
   /**
    * Sent as 1 or 0 in most requests, and used to choose agent or client handling for client
    * lists, product-parameter merging and parameter loading.
    */
   private boolean agent;
   private FXAgent agentInfo;
   /**
    * Keys are market codes as strings and values are String arrays, read at index 0 for today's
    * close and index 1 for the previous close.
    */
   private HashMap priceMap;
   private String userCode, branchCompanyName, externalCode;
   /**
    * Copied from the login or CS reply; loadLatestSettings compares it with the CS agent group
    * type to set the cs flag in branch agent mode 3.
    */
   private int agentGroupType = 0;
   /**
    * True for customer-service logins; agent-only PAMM and AE client features check it and do
    * nothing when it is set.
    */
   private boolean cs = false;

   /**
    * Milliseconds added to the local clock to estimate server time in getCurrentServerTime; it
    * comes from setServerTime.
    */
   private long serverLocalTimeDiff;
   /**
    * True only while a login loop runs. Another thread can call setConnecting(false), and the
    * loops stop at their next check. sendRequestReply also skips closing the connection on an
    * empty reply while this is true.
    */
   private boolean connecting;
   /**
    * Stays -1 until the first setServerTime call records the server time then; getLoginTimeMillis
    * measures elapsed session time from it.
    */
   private long serverTimeAtLogin = -1;

   /**
    * Keys are market codes as strings and values are opening-price strings, read by
    * getTodayOpenPrice.
    */
   private HashMap openPriceMap;

   /**
    * Static, so every instance and the static getCloseExRate share one map; it is filled only when
    * rebasing is enabled, or through setCloseExRateMap.
    */
   private static HashMap closeExRateMap = null;

   /**
    * Static lookup tables keyed by MatrixPLKey and MatrixRebaseKey, loaded by loadProductSettings
    * and read through the static getters.
    */
   private static Map matrixPLMap = null;
   /**
    * Stays null unless the isCorrectRebaseEnable function flag asks the server for the two extra
    * product-setting items; getMatrixRebase returns null in that case.
    */
   private static Map matrixRebaseMap = null;

   private QSManager qsManager; // quote server manager
   /**
    * Defaults to true in initDefaults and changes only through setQuoteServerAvailable.
    */
   private boolean quoteServerAvailable;
   /**
    * Owner frame for message popups and for the windows that loginOverrided closes; taken from the
    * applet in the constructor.
    */
   private Frame mainFrame;
   private AppletMain applet;
   /**
    * Translation lookup used for every user-facing label, column header and popup text built here.
    */
   private RS resourceBundle;
   private boolean canCustomReduceLimitSettleSize = true; // false for inter-bank FX
   /**
    * Static offsets in milliseconds. clientGMT is the local zone plus daylight-saving offset,
    * taken at construction; serverGMT comes from the login reply.
    */
   public static long clientGMT, serverGMT;
   private int hedgeMode = 1; // 1: hedge allowed, 2: settle type F, 3: settle type L
   /**
    * Becomes true only when the branch parameter nServiceCommission has the string value 1.
    */
   private boolean serviceCommission = false;
   /**
    * Set true when the branch parameter nStopLossTakeProfitDisabled equals 0, and returned as it
    * is by isSLTP.
    */
   private boolean slTpDisabled = false;
   /**
    * Cleared at the start of loadLatestSettings, then set true by the branch flag, the applet's
    * read-only property, or the agent or client nReadOnly parameter.
    */
   private boolean readOnly = false;
   /**
    * Reflects the branch parameter nEFPShow equal to 1; it stays unchanged when the parameter is
    * missing.
    */
   private boolean efpShow = false;
   /**
    * Turns true the first time rebuildProductList sees a product whose category is not Forex, and
    * nothing here sets it back.
    */
   private boolean cfdProductTrading = false; // false: allow Forex Only / true:
                                             // allow CFD
   private boolean forexBranchHide = false;
   /**
    * Stays 0 until loadLatestSettings. It then becomes 1 (password disabled, single agent), 2
    * (password enabled, multi-agent) or 3 (password enabled, single agent); password disabled with
    * multi-agent keeps the previous value.
    */
   private int branchAgentMode = 0;
   /**
    * Parsed with the plain server date format from the branch trade date string; left unchanged
    * when parsing fails.
    */
   private long currentTradeDateMillis; // adjusted trade date
   /**
    * Parsed from the same trade date string, using the format whose time zone login sets to the
    * server zone.
    */
   private long currentServerTradeDateMillis; // adjusted trade date

   /**
    * True when the branch parameter nDemo is anything but 1; when nDemo is missing it keeps its
    * previous value, even though the function flag is set to true.
    */
   private boolean showTradingCentralButton = false;
   private int branchSMSFrontEndUIEnable = -1; // -1 when not set
   private int branchSMSEnable = -1; // -1 when not set
   /**
    * Read from the isSupportQuoteTab function flag on every product rebuild. It is switched off
    * again if a product's quote-type lookup throws, or if no quote types are found.
    */
   private boolean supportQuoteTab = false;
   /**
    * Set true once numCreditStrikePoint appears in the branch parameters; nothing here resets it.
    */
   private boolean creditBranch = false;

   /**
    * Taken from agent parameters for agents and client parameters for clients; -1 when the key is
    * missing or when the parameter map itself is absent.
    */
   private int agentClientSMSFrontEndUIEnable = -1; // -1 when not set
   private int agentClientSMSEnable = -1; // -1 when not set

   /**
    * Margin call alert timestamp strings, kept only for other classes through the setnMCAlertTS
    * and getnMCAlertTS methods.
    */
   private String marginCallAlertTs1 = new String("");
   private String marginCallAlertTs2 = new String("");
   private String marginCallAlertTs3 = new String("");
   /**
    * Changed only through setCurrentMarginAlertLevel, which flags the applet's account summary
    * only when the level really changes.
    */
   private int currentMarginAlertLevel = 0;

   /**
    * First item of the latest-settings reply; applyBranchParameters reads its parameter map and
    * trade date.
    */
   private FXBranchSetting branchSetting;  
   /**
    * Looked up from the branch currency type after each settings load, and also pushed into Helper
    * for currency formatting.
    */
   private FXBranchCurrency branchCurrency;
   /**
    * Replaced as a whole by setClientDiscountList; getClientDiscount scans it from the end by
    * client code.
    */
   private ArrayList clientDiscountList;
   /**
    * Server product rows. For agents it is reduced to representative rows by
    * rebuildProductParamLightMap, and then it may be reordered by the tradable order list.
    */
   private ArrayList productParamList;
   /**
    * Copy of the last product list, compared with new lists in setClientProductParamList to decide
    * whether open quote windows need a full refresh.
    */
   private ArrayList prevProductParamList = new ArrayList();
   /**
    * These four lists, plus the quote tab map and type list, are rebuilt from scratch together in
    * rebuildProductList each time the product parameters change.
    */
   private FastArrayList productDescriptionList;
   private FastArrayList productQSDescriptionList;
   private FastArrayList productMarketCodeList;
   private FastArrayList productFXCurrencyPairList;
   /**
    * Maps quote type names to QuoteTabDetail; it also holds a Custom tab that lists every product
    * when quote tabs are supported.
    */
   private HashMap productQuoteTabMap;
   private ArrayList productQuoteTypeList;
   /**
    * Third item of the latest-settings reply, also replaced by setClientAccountList; searched by
    * client code in getClientAccount.
    */
   private ArrayList clientAccountList;
   /**
    * These seven order lists are replaced as whole lists from refreshOrderList or the individual
    * setters, never merged entry by entry.
    */
   private ArrayList outstandingOrderList;
   private ArrayList dailyOrderList;
   private ArrayList dailySettleList;
   private ArrayList dailyEFPList;
   private ArrayList outstandingEFPList;
   private ArrayList limitOpenList;
   private ArrayList limitSettleList;
   /**
    * Synchronized lists, because the polling thread and the Swing thread both reach them; it holds
    * FXClient objects.
    */
   private List clientList = Collections.synchronizedList(new ArrayList());
   /**
    * Client codes returned by the agent effective-margin query; emptied for non-agents and for CS
    * users.
    */
   private List aeClientList = Collections.synchronizedList(new ArrayList());
   /**
    * Client codes whose data this session shows; agents start with every client and clients with
    * their own code.
    */
   private List activatedClientList = Collections.synchronizedList(
      new ArrayList()
   );
   /**
    * Panels told through onOrderListChange after each full refreshOrderList, in reverse order of
    * registration.
    */
   private List orderListListeners = Collections.synchronizedList(
      new ArrayList()
   );
   private FXSecuritySetting securitySetting;

   /**
    * Background poller started by startClientMapPolling; stopClientMapPolling sets this back to
    * null so that a later start creates a fresh thread.
    */
   private GetClientUpdateThread clientUpdateThread = null;

   /**
    * Other CS sessions that this user can switch to, rebuilt from the server by
    * rebuildCSClusterList.
    */
   private List csClusterList = Collections
         .synchronizedList(new ArrayList<CSCluster>());
   /**
    * Margin call alert levels copied from branch parameters 1 to 3; isMarginCallAlertLevelExist
    * reports whether any were added.
    */
   private List marginCallAlertLevelList = Collections
         .synchronizedList(new ArrayList<Integer>());
   private Preferences preferences;
   private QuoteHelper quoteHelper;
   /**
    * Active, enabled PAMM allocations, sorted by coefficient from high to low and then by client
    * code.
    */
   private ArrayList mmModeList = new ArrayList();
   /**
    * Every PAMM allocation row by client code, including inactive ones, so edits can look up rows
    * that are hidden from mmModeList.
    */
   private HashMap mmModeMap = new HashMap();
   /**
    * Money-management mode from spMMModeGet; allocations are only loaded when it is above 0.
    */
   private int mmMode = 0;
   
   /**
    * Set when refreshAEPAMMList throws; the two PAMM getters then retry once and return null if
    * the retry also fails.
    */
   private boolean aepammRefreshFailed = false;
   /**
    * Account type name to ClientCluster, built by refreshClientClusterView and used to pick login
    * IDs and the server name for auto switching.
    */
   private HashMap clientClusterMap;
   /**
    * Number of distinct account types seen in the last cluster view.
    */
   private int accountTypeCount;
   private String currentAccountType;
   private String lastAccountType;
   /**
    * Open market ticket, told about product parameter changes if it implements
    * MarketTicketRefreshListener.
    */
   private JPanel marketTicketPanel;
   /**
    * Floating P&L calculator injected through setPLManager; the P&L listener and floating-P&L
    * methods pass straight to it.
    */
   private IFXOrderPLManager plManager;
   /**
    * Client code to premium sum, rebuilt from scratch by recalculateOutstandingPremium.
    */
   private HashMap outstandingPremiumMap;

   /**
    * While true, loginOverrided ignores invalid-session notices so that an account switch in
    * progress is not treated as being logged out.
    */
   private boolean accountSwitching = false;
   /**
    * For agents, maps a client and product key to the client code whose product row stands in for
    * it, so identical rows are kept once.
    */
   private HashMap productParamLightMap = new HashMap();
   /**
    * Played when pending or limit orders are accepted, if the function flag and the user's sound
    * preference both allow it.
    */
   AudioClip soundClip;
   private URL soundUrl = null;
   /**
    * Stress-test mode skips status bar updates and panel refresh loops, and logs in without the
    * front-end channel title.
    */
   private boolean stressTest = false;

   /**
    * Tickets waiting for dealer action. processOrderChanges removes a ticket once its final state
    * is seen, so each result is reported once.
    */
   private ArrayList pendingSettleTickets = new ArrayList();
   private ArrayList pendingOrderTickets = new ArrayList();
   /**
    * Newest outstanding and execute times already seen. They start null and are set from the first
    * loaded lists; only orders newer than them count as new limit fills.
    */
   private Timestamp lastSeenOutstanding = null;
   private Timestamp lastSeenExecute = null;

   /**
    * Creates an instance with no applet, so every applet-dependent UI step in the methods below is
    * skipped or must not be reached.
    */
   public ControlManager() {
      initDefaults();
   }

   /**
    * Same as the full constructor with stress testing off.
    */
   public ControlManager(AppletMain applet) {
      this(applet, false);
   }

   /**
    * Stores the stress flag before initDefaults runs; it then pulls the frame and translations
    * from the applet, which must not be null here.
    */
   public ControlManager(AppletMain applet, boolean stressTest) {
      this.stressTest = stressTest;
      initDefaults();

      this.applet = applet;
      mainFrame = applet.getMainFrame();
      resourceBundle = applet.getResourceBundle();
      // Inter-bank FX mode turns off custom reduction of limit settle sizes, for the whole
      // lifetime of the object.
      if(applet.isInterBankFX()) {
         canCustomReduceLimitSettleSize = false;
      }
      // Preferences gets this manager and is created last, once the applet fields it may read are
      // set.
      this.preferences = new Preferences(this);
   }

   /**
    * Sets the client time offset, marks the quote server available and loads the default alert
    * sound.
    */
   private void initDefaults() {
      // For example, a machine at UTC+8 with no daylight saving gives 28,800,000 plus 0, so
      // clientGMT becomes 28,800,000 milliseconds.
      clientGMT = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
      clientGMT += Calendar.getInstance().get(Calendar.DST_OFFSET);
      quoteServerAvailable = true;
      serviceCommission = false;
      quoteHelper = new QuoteHelper();
      
      // soundUrl is still null here, so this loads the bundled DING.WAV from the class path.
      setSound(soundUrl);
   }

   /**
    * Only stores connection settings; nothing connects until a login loop, or a reconnect in
    * sendRequestReply, builds a new FXClientConnection from them.
    */
   public void initAppServerConnection(String[] hosts, int[] fromPorts,
         int[] toPorts, boolean[] sslEnabled, int soTimeout) {
      this.appServerHosts = hosts;
      this.appServerFromPorts = fromPorts;
      this.appServerToPorts = toPorts;
      this.appServerSSL = sslEnabled;
      this.soTimeout = soTimeout;
   }

   /**
    * Creates a new MarketControlManager each call, so it must run before initMarketServer, which
    * calls init on that manager.
    */
   public void initMarketServerConnection(String[] hosts, int[] fromPorts,
         int[] toPorts) {
      this.marketServerHosts = hosts;
      this.marketServerFromPorts = fromPorts;
      this.marketServerToPorts = toPorts;
      this.marketControlManager = new MarketControlManager(this, resourceBundle);
   }

   /**
    * Needs a logged-in session, because it passes the session ID, branch code and login ID; the
    * user type is sent as 2 for agents and 1 for clients.
    */
   public void initMarketServer() {
      marketControlManager.init(
         this.getMarketServerHost(),
         this.getMarketServerFromPorts(),
         this.getMarketServerToPorts(),
         this.getSoTimeout(),
         getApplet().getLanguageCode(),
         getApplet().getNewsLangCode(),
         this.getSessionID(),
         this.getBranchCode(),
         this.isAgent() ? 2 : 1,
         this.getLoginID()
      );
   }

   /**
    * A null URL falls back to the bundled DING.WAV; any other URL replaces the clip, and getSound
    * reports the URL that was set.
    */
   public void setSound(URL u) {
      soundUrl = u;
      if(soundUrl == null) {
         soundClip = Applet.newAudioClip(
            getClass().getClassLoader().getResource(
               "DING.WAV"
            )
         );
      } else {
         soundClip = Applet.newAudioClip(soundUrl);
      }
   }

   public URL getSound() {
      return soundUrl;
   }

   /**
    * Builds a fresh connection from the stored host arrays and connects it. Any failure is logged
    * and rethrown, and appServerDown stays true.
    */
   private void connectToAppServer() throws Exception {
      // Marked down before trying, so a thrown exception leaves the flag saying the server is
      // unavailable.
      appServerDown = true;
      try {
         log.info(
            "Connecting to AppServer using timeout:" + soTimeout
         );
         // Closes any previous connection so only one socket stays open.
         if(connection != null) {
            connection.close();
         }
         connection = new FXClientConnection(
            appServerHosts,
            appServerFromPorts,
            appServerToPorts,
            appServerSSL,
            soTimeout
         );
         connection.connect();
         // Reached only after connect returns normally.
         appServerDown = false;
      } catch(Exception e) {
         log.log(
            Level.SEVERE,
            "Error connecting to the application server!",
            e
         );
         throw e;
      }
   }

   /**
    * Marks the link as lost: it shows a zero connection level in the status bar, closes the
    * socket, and in the finally block clears the reference and sets appServerDown, even if closing
    * fails.
    */
   private void closeConnectionOnError() {
      try {
         // Level 0 in the connection indicator; sendRequestReply sets 2 after a request that
         // completes.
         if(applet != null) {
            applet.getStatusBar().setConnectionIndicator(
               resourceBundle.t(applet.getChannelAddress().getChannelName()),
               0
            );
         }
         if(connection != null) {
            connection.close();
         }
      } catch(Exception e) {
         log.log(
            Level.SEVERE,
            "onSendRequestReplyError - fail to close connection",
            e
         );
      } finally {
         // Running in finally means the next sendRequestReply always sees a down server and
         // reconnects, provided a session ID exists.
         connection = null;
         appServerDown = true;
      }
   }
   
   /**
    * Sends a REQUEST and receives a REPLY synchronously
    */
   public synchronized Serializable sendRequestReply(Object cmd)
         throws IOException, FXException {
      // Request strings are Base64-encoded serialized commands, one line per request and one line
      // per reply, handled under this object's monitor. Java monitors are reentrant, so
      // setClientList, which can call back into this method from inside it, does not deadlock.
      String reqs = null, reps = null;
      String s = null;

      // A LinkedHashMap command is encoded as it is; anything else is cast to RequestCmd, so other
      // command types fail with a ClassCastException before any network work starts.
      if(cmd instanceof LinkedHashMap) {
         reqs = Helper.toBase64String((LinkedHashMap) cmd);
      } else {
         reqs = Helper.toBase64String((RequestCmd) cmd);
      }

      try {
         // Reconnects only after a recorded failure and only while logged in, so calls before
         // login go straight to the current connection, or none.
         if(appServerDown == true && sessionID.length() > 0) {
            connectToAppServer();

            // Re-authenticates the existing session on the new socket, with the user type as 1 or
            // 0, login ID, user code and branch code.
            RequestCmd rc = new RequestCmd(
               "authUserEx",
               2
            );
            rc.append(sessionID);
            rc.append((agent) ? 1 : 0);
            rc.append(loginID);
            rc.append(getUserCode());
            rc.append(getBranchCode());
            s = Helper.toBase64String(rc);

            // connectToAppServer either sets connection or throws, so this check only protects
            // against a null left by another path.
            if(connection != null) {
               connection.writeLine(s);
               Serializable retObj = Helper.fromBase64String(
                  connection.readLine()
               );

               // An FXResultSet reply means the server refused the session. The call returns null
               // here, and the original request is never sent on this path.
               if(retObj instanceof FXResultSet) {
                  int loginOverrideStatus = -1;
                  FXResultSet fxs = (FXResultSet) retObj;
                  String sReturn = "";
                  try {
                     // A first row supplies the server's return text and the override status; with
                     // no row, sReturn stays empty and no override popup follows.
                     if(fxs.next()) {
                        sReturn = fxs.getString("sReturn");
                        loginOverrideStatus = fxs.getInt("nLoginOverrideStatus");
                     }
                  } catch(FXFieldNotFoundException e) {
                     loginOverrideStatus = -1;
                     log.log(
                        Level.SEVERE,
                        "AUTH_USER_EX get nLoginOverrideStatus error ",
                        e
                     );
                  }
                  // Only this exact text counts as an invalid session; any other text in the
                  // result set also ends the call with null.
                  if(sReturn.equals("Invalid Session!")) {
                     // A logout request that finds the session already gone does not trigger the
                     // override popup.
                     if(!(cmd instanceof RequestCmd && ((RequestCmd) cmd)
                           .getName().equals("spUserLogout"))) {
                        log.log(
                           Level.INFO,
                           "sendRequestReply call loginOverrided("
                                 + loginOverrideStatus + ")"
                        );
                        // the user is overrided by client
                        loginOverrided(loginOverrideStatus);
                     }
                  }
                  return null;
               }

               // Any reply that is not a result set is treated as the refreshed client list;
               // setClientList may then report clients lost to another login.
               setClientList((ArrayList) retObj);
            }

         }

         // With no connection, reps stays null and the call ends in FXProcessException below.
         if(connection != null) {
            connection.writeLine(reqs);
            reps = connection.readLine();
         }

         // Level 2 in the connection indicator marks a working link; a status bar failure is only
         // logged, so it never fails the request.
         if(applet != null && false == stressTest) {
            try {
               applet.getStatusBar().setConnectionIndicator(
                  resourceBundle.t(applet.getChannelAddress().getChannelName()),
                  2
               );
            } catch(Exception e) {
               log.warning(
                  "Error in sendRequestReply - update status bar: " + e
               );
            }
         }
      } catch(SocketTimeoutException e) {
         // A read timeout drops the connection; the next call reconnects if a session exists.
         log.log(
            Level.SEVERE,
            "socket Timeout",
            e
         );
         closeConnectionOnError();

         throw new FXConnectionException(e);
      } catch(ConnectException e) {
         // ConnectException is a subclass of SocketException, so its handler has to come before
         // the SocketException handler; it is also wrapped as FXConnectionException.
         e.printStackTrace();

         log.log(
            Level.SEVERE,
            "connection exception",
            e
         );
         closeConnectionOnError();

         throw new FXConnectionException(e);
      } catch(NullPointerException e) {
         // A NullPointerException inside the exchange is treated as a lost connection, not a
         // programming error.
         log.log(
            Level.SEVERE,
            "connection is null",
            e
         );
         closeConnectionOnError();

         throw new FXConnectionException(e);

      } catch(SocketException e) {
         // Other socket failures are also wrapped in FXConnectionException, so callers can tell
         // connection loss from processing errors.
         log.log(
            Level.SEVERE,
            "Socket Error",
            e
         );
         closeConnectionOnError();
         throw new FXConnectionException(e);
      } catch(SSLHandshakeException e) {
         // The handshake failure is rethrown as it is, an IOException and not
         // FXConnectionException, so callers see the certificate problem directly.
         log.log(
            Level.SEVERE,
            "ssl hand shake validation error",
            e
         );
         closeConnectionOnError();
         throw e;
      } catch(Exception e) {
         // Any other failure, including re-authentication problems, closes the link and is wrapped
         // as a connection error.
         log.severe("send request reply Error");
         closeConnectionOnError();
         throw new FXConnectionException(e);
      }

      // Process reply string
      if(reps == null) {
         // A null reply during a login loop leaves the connection open, so the loop can keep
         // trying; outside login the connection is closed.
         if(connecting == false) {
            closeConnectionOnError();
         }
         throw new FXProcessException("Error!");
      } else if(reps.equals("Done!")) {
         // The server sends this text for commands with nothing to return, and callers get null.
         return null;
      } else if(reps.equals("Not Yet Authenticated!")) {
         // The server has not accepted this session on this socket; the reply becomes
         // FXSessionException for callers.
         throw new FXSessionException("Not Yet Authenticated!");
      } else if(reps.equals("Error!")) {
         // Error text from the server becomes FXProcessException, but the connection stays open.
         throw new FXProcessException("Error!");
      }
      // Any other text is decoded as a Base64 serialized object and returned to the caller for a
      // cast.
      return Helper.fromBase64String(reps);
   }

   /**
    * Walks the address book up to twice, stopping at the first address where both connect and
    * login succeed. Login statuses above 2 are returned untouched. Otherwise the session fields,
    * client list and server time zone are stored, and the result is returned.
    */
   public FXLogin loginUser(
         String userLoginID, 
         String password, 
         boolean override, // true: override
         LoginStatusHelper helper // helper may be null
   ) throws IOException, FXException {
      FXLogin returnObj = null;
      int iCount = 0;
      boolean connectSuccess = false;
      Exception lastException = null;
      AccountWorker worker = new AccountWorker(this);
      ServerAddressBook sab;
      ServerAddress nextSAB = null;
      String connectionDetail = "";
      // With 2, the outer loop runs at most two passes, because retryCount-- > 0 is checked before
      // each pass.
      int retryCount = 2;

      // Cleared at the end; setConnecting(false) from another thread meanwhile makes both loops
      // stop early.
      connecting = true;

      // Each pass builds a new connection and address book, so settings changed by
      // initAppServerConnection take effect on the second pass.
      while(connecting == true && retryCount-- > 0) {
         log.info("Client Socket Timeout:" + soTimeout);
         if(connection != null) {
            connection.close();
         }
         // The old socket is closed first so a failed attempt does not leave two connections open.
         connection = new FXClientConnection(
            appServerHosts,
            appServerFromPorts,
            appServerToPorts,
            appServerSSL,
            soTimeout
         );
         sab = new ServerAddressBook(
            appServerHosts,
            appServerFromPorts,
            appServerToPorts,
            appServerSSL
         );

         sab.reset(); // start with the first address
         nextSAB = sab.next();

         // Stops when the address book returns null after its last entry, or when connecting is
         // cleared.
         while(connecting == true && nextSAB != null) {
            try {
               // iCount keeps counting across both passes; with three addresses that all fail, the
               // attempts are numbered 1 to 6 in the status text.
               ++iCount;
               connectionDetail = iCount + ". " + userLoginID
                     + " tried connecting to " + nextSAB.getIP() + ":"
                     + nextSAB.getPort()
                     + ((nextSAB.isSSL()) ? " SSL " : " ");
               // The helper is optional; these progress calls and the status lines below are
               // skipped when it is null.
               if(helper != null) {
                  helper.resetProgressStatus(
                     nextSAB.getIP(), String.valueOf(nextSAB.getPort()), 
                     getFunctionCtrl()
                  );
                  helper.setProgressBarValue(5);
               }

               // connectSuccess holds the result of the latest attempt only, which decides whether
               // an earlier exception is rethrown after the loops.
               if((connectSuccess = connection.connect(
                  nextSAB.getIP(),
                  nextSAB.getPort(),
                  nextSAB.isSSL()
               )) == true) {
                  // With an applet, the login carries the applet title and channel name joined by
                  // a dash; stress tests and headless use skip that.
                  if(applet != null && false == stressTest) {
                     returnObj = worker
                           .loginUserByFrontEnd(
                              userLoginID, 
                              password, 
                              override,
                              applet.getAppletTitle().trim() + "-"
                                 + applet.getChannelAddress().getChannelName()
                                       .trim()
                     );
                  } else {
                     // Plain login with no front-end identification string.
                     returnObj = worker.loginUser(
                        userLoginID, 
                        password, 
                        override
                     );
                  }

                  // A null login reply counts as a failure; the loop then moves on to the next
                  // address without logging a status line.
                  if(returnObj != null) {
                     // If you made it this far, you are good to go!
                     if(helper != null) {
                        helper
                              .appendLoginStatus(
                                 connectionDetail,
                                 applet.getResourceBundle().t("Success")
                              );
                     }
                     retryCount = -1; // stop the outer while
                     break; // this stops the inner while loop
                  }
               } else {
                  // successful is false
                  if(helper != null) {
                     helper.appendLoginStatus(
                        connectionDetail, 
                        applet.getResourceBundle().t("Fail")
                     );
                  }

               }
            } catch(Exception e) {
               // Remembers the latest failure. It is rethrown as FXException only if the last
               // connect attempt also failed.
               lastException = e;
               if(helper != null) {
                  helper.appendLoginStatus(connectionDetail, e);
               }
               log.log(
                  Level.WARNING,
                  "Error in loginUser - " + connectionDetail,
                  e
               );
            } finally {
               // read the next address on the address book
               nextSAB = sab.next();
            }// end finally

         }// end inner while, it stops when we have a successful login

      }// end outer while, retries the address book until a login succeeds

      // Cleared before returning, so isConnecting stops reporting login activity even when an
      // exception follows.
      connecting = false;
      // handle connection exceptions
      if(connectSuccess == false && lastException != null) {
         // A successful final connect hides earlier exceptions, so the caller then gets null or
         // the login result, not the error.
         throw new FXException(lastException);
      }

      // handle case of no exception
      if(returnObj == null) {
         // Happens when every address connected but returned no login, or when all addresses
         // failed without throwing.
         return null;
      }

      log.info("loginUser status: " + returnObj.getLoginStatus());
      // Statuses above 2 go back to the caller without storing a session, so the previous session
      // state stays as it was.
      if(returnObj.getLoginStatus() > 2) {
         return returnObj;
      }

      // Completed Successfully
      sessionID = returnObj.getSessionID();
      // A null session ID becomes empty, so sendRequestReply's length check never meets a null.
      if(this.sessionID == null) {
         this.sessionID = "";
      }
      this.loginID = returnObj.getLoginID();
      this.agent = returnObj.isAgent();
      this.branchCode = returnObj.getBranchCode();
      this.userCode = returnObj.getUserCode();
      this.branchCompanyName = returnObj.getBranchCompanyName();
      this.agentGroupType = returnObj.getAgentGroupType();
       // Stores the clients and resets the activated list: all clients for agents, the first
       // client otherwise.
       this.setClientList(returnObj.getClientList());

      // Writes the static serverGMT, so every instance sees this login's server offset.
      this.serverGMT = returnObj.getServerGMT();
      this.serverTimeZone = TimeZone.getTimeZone(returnObj.getServerTimeZone());
      // Both shared date formats switch to the server zone, which changes how dates parse and
      // display everywhere they are used.
      FEConst.serverDateFormatSTZ.setTimeZone(serverTimeZone);
      FEConst.clientDateFormatSTZ.setTimeZone(serverTimeZone);
      log.info(
         "loginUser Successfully, branch: " + branchCode + " " + clientList
      );
      return returnObj;
   }

   // Verifies authorization only
   public FXResultSet loginUserTest(
         boolean override, // true: override
         LoginStatusHelper helper // helper may be null
   ) throws IOException, FXException {
      // Runs the same two-pass address walk as loginUser, but only checks authorization and
      // returns the server's result set. It stores no session fields, and the applet must be
      // present because the channel title is built from it.
      FXResultSet retHashMap = null;
      int iCount = 0;
      boolean connectSuccess = false;
      Exception lastException = null;
      AccountWorker worker = new AccountWorker(this);
      ServerAddressBook sab;
      ServerAddress nextSAB = null;
      String connectionDetail = "";
      int retryCount = 2;

      connecting = true;

      while(connecting == true && retryCount-- > 0) {
         log.info("Client Socket Timeout:" + soTimeout);
         if(connection != null) {
            connection.close();
         }
         connection = new FXClientConnection(
            appServerHosts,
            appServerFromPorts,
            appServerToPorts,
            appServerSSL,
            soTimeout
         );
         sab = new ServerAddressBook(
            appServerHosts,
            appServerFromPorts,
            appServerToPorts,
            appServerSSL
         );

         sab.reset(); // start with the first address
         nextSAB = sab.next();

         while(connecting == true && nextSAB != null) {
            try {
               ++iCount;
               // Progress text uses the stored loginID, because this method takes no user ID.
               connectionDetail = iCount + ". " + loginID
                     + " tried connecting to " + nextSAB.getIP() + ":"
                     + nextSAB.getPort()
                     + ((nextSAB.isSSL()) ? " SSL " : " ");
               if(helper != null) {
                  helper.resetProgressStatus(
                     nextSAB.getIP(), String.valueOf(nextSAB.getPort()), 
                     getFunctionCtrl()
                  );
                  helper.setProgressBarValue(5);
               }

               if((connectSuccess = connection.connect(
                  nextSAB.getIP(),
                  nextSAB.getPort(),
                  nextSAB.isSSL()
               )) == true) {
                  // Dereferences applet without a null check, so this method needs a full front
                  // end.
                  retHashMap = worker
                        .loginUserByFrontEndTest(
                           override,
                           applet.getAppletTitle().trim() + "-"
                                 + applet.getChannelAddress().getChannelName()
                                       .trim()
                        );

                  if(retHashMap != null) {
                     // If you made it this far, you are good to go!
                     if(helper != null) {
                        helper
                              .appendLoginStatus(
                                 connectionDetail,
                                 applet.getResourceBundle().t("Success")
                              );
                     }
                     retryCount = -1; // stop the outer while
                     break; // this stops the inner while loop
                  }
               } else {
                  // successful is false
                  if(helper != null) {
                     helper.appendLoginStatus(
                        connectionDetail, 
                        applet.getResourceBundle().t("Fail")
                     );
                  }

               }
            } catch(Exception e) {
               lastException = e;
               if(helper != null) {
                  helper.appendLoginStatus(connectionDetail, e);
               }
               log.log(
                  Level.WARNING,
                  "Error in LoginUserTest - " + connectionDetail,
                  e
               );
            } finally {
               // read the next address on the address book
               nextSAB = sab.next();
            }// end finally

         }// end inner while, it stops when we have a successful login

      }// end outer while, retries the address book until a login succeeds

      connecting = false;
      // handle connection exceptions
      if(connectSuccess == false && lastException != null) {
         throw new FXException(lastException);
      }

      // Null when every address connected but none returned a result.
      return retHashMap;
   }

   /**
    * Moves the session to another account type of the same user. It stops polling and quote
    * streaming, logs in again with the old session ID, restores activated clients for agents, then
    * rebuilds settings, orders and panels. Statuses above 2 restart polling and return early.
    */
   public FXLogin loginUserByAutoSwitch(String resourceName)
         throws IOException, FXException {
      FXLogin returnObj = null;
      int iCount = 0;
      boolean connectSuccess = false;
      Exception lastException = null;
      AccountWorker worker = new AccountWorker(this);
      ServerAddressBook sab;
      ServerAddress nextSAB = null;
      String connectionDetail = "";
      int retryCount = 2;
      
      // The server of the current account type is only needed for cross-server switching;
      // otherwise an empty name is sent.
      String oldServerName = applet.isCrossServerAutoSwitch() ? ((ClientCluster) clientClusterMap.get(getCurrentAccountType()))
            .getServerName() : "";

      // Saves the window layout before the switch, so the rebuilt workspace can restore it.
      applet.getInternalFrameManager().saveLayout(
         applet.getUserConfigHandler(), 
         true, 
         false
      );
      // Polling and streaming stop first, so no refresh runs with the old session while the new
      // one is set up.
      stopClientMapPolling();
      getQSManager().stopStreamConnector();

      String id = null;
      // The target cluster gives the login ID: the agent's own ID for agents, or the first client
      // login ID for clients.
      ClientCluster cc = (ClientCluster) clientClusterMap.get(resourceName);
      if(isAgent()) {
         id = cc.getAgentLoginID();
      } else {
         id = (String) cc.getClientLoginIDList().get(0);
      }
      
      // Stays true unless the target account lives on a different server, which also sends
      // refreshSetting(true) below.
      boolean sameServerOnAutoSwitch = true;
      String newServerName = ((ClientCluster) clientClusterMap.get(resourceName))
            .getServerName();
      // Reset connection if oldServerName != newServerName
      if(applet.isCrossServerAutoSwitch() && 
         !newServerName.equals(oldServerName)) {
         // Repoints the channel, quote server and connection settings before the login loop below
         // builds its connection from them.
         resetByCrossServerAutoSwitch(newServerName);
         sameServerOnAutoSwitch = false;
      }

      connecting = true;

      while(connecting == true && retryCount-- > 0) {
         log.info("Client Socket Timeout:" + soTimeout);
         if(connection != null) {
            connection.close();
         }
         connection = new FXClientConnection(
            appServerHosts,
            appServerFromPorts,
            appServerToPorts,
            appServerSSL,
            soTimeout
         );
         sab = new ServerAddressBook(
            appServerHosts,
            appServerFromPorts,
            appServerToPorts,
            appServerSSL
         );

         sab.reset(); // start with the first address
         nextSAB = sab.next();

         while(connecting == true && nextSAB != null) {
            try {
               ++iCount;
               connectionDetail = iCount + ". " + loginID
                     + " tried connecting to " + nextSAB.getIP() + ":"
                     + nextSAB.getPort()
                     + ((nextSAB.isSSL()) ? " SSL " : " ");
               if((connectSuccess = connection.connect(
                  nextSAB.getIP(),
                  nextSAB.getPort(),
                  nextSAB.isSSL()
               )) == true) {
                  // Passes the current session and the previous server name, so the server can
                  // link the new login to the old session.
                  returnObj = worker.loginUserByAutoSwitch(
                     getSessionID(), 
                     id, 
                     isAgent(), 
                     oldServerName
                  );
                  if(returnObj != null) {
                     retryCount = -1;
                     break;
                  }
               }
            } catch(Exception e) {
               lastException = e;
               log.log(
                  Level.WARNING,
                  "Error in loginUserByAutoSwitch - " + connectionDetail,
                  e
               );
            } finally {
               nextSAB = sab.next();
            }
         }
      }
      connecting = false;
      if(connectSuccess == false && lastException != null) {
         throw new FXException(lastException);
      }

      if(returnObj == null) {
         return null;
      }

      log.info(
         "loginUserByAutoSwitch status: " + returnObj.getLoginStatus()
      );
      // A login error restarts the polling stopped above, so the old session keeps updating.
      if(returnObj.getLoginStatus() > 2) {
         startClientMapPolling();
         return returnObj;
      }

      // log the activated clients in with the new agent session
      if(isAgent() && activatedClientList.size() > 0) {
         // Client codes are joined with trailing semicolons, for example C1;C2; for two clients,
         // and logged into the new agent session.
         if(returnObj.getSessionID() != null) {
            String clientCodes = "";
            for(int i = 0; i < activatedClientList.size(); i++) {
               clientCodes += activatedClientList.get(i) + ";";
            }
            // Starts at 1, so a thrown call is logged once by the catch and not again as a bad
            // reply.
            int logoutAgentReply = 1;
            try {
               logoutAgentReply = worker.loginClientUserByAutoSwitch(
                  returnObj.getSessionID(), 
                  clientCodes, 
                  branchCode
               );
            } catch(Exception e) {
               log.log(
                  Level.SEVERE,
                  "Err in login clients by auto switch in agent mode",
                  e
               );
            }

            if(logoutAgentReply != 1) {
               log.log(
                  Level.SEVERE,
                  "Err in login clients by auto switch in agent mode, reply = "
                        + logoutAgentReply
               );
            }
         }
      }

      // Old clients and their account summaries are cleared before the new session's client list
      // replaces them.
      clientList.clear();
      activatedClientList.clear();
      clearAccountSummary();
      getApplet().getInfobar().resetClient("");

      // Same session-field update as loginUser, but the server time zone and offset stay as they
      // were.
      sessionID = returnObj.getSessionID();
      if(this.sessionID == null) {
         this.sessionID = "";
      }
      this.loginID = returnObj.getLoginID();
      this.agent = returnObj.isAgent();
      this.branchCode = returnObj.getBranchCode();
      this.userCode = returnObj.getUserCode();
      this.branchCompanyName = returnObj.getBranchCompanyName();
      this.agentGroupType = returnObj.getAgentGroupType();
      this.setClientList(returnObj.getClientList());

      // setClientList already activated the clients; this makes sure the logged-in user's own code
      // is also present.
      addActivatedClient(userCode);
      // A null argument resets the floating P&L totals before orders are reloaded.
      plManager.resetClientTotalFloatingPLMap(null);
      if(isAgent() == false) {
         getApplet().getInfobar().resetClient(userCode);
      }
      
      // Restarts the market server session with the new session ID and branch.
      this.initMarketServer();

      try {
         // The boolean is passed down to the quote panel's product-list refresh as its chart flag.
         if (sameServerOnAutoSwitch)
            refreshSetting();
         else
            refreshSetting(true);  // reload the product list after a cross-server switch
         refreshOrderList();

      } catch(Exception e) {
         log.log(
            Level.SEVERE,
            "Error in setClientList - refresh order list & setting",
            e
         );
      }
         
      // Polling restarts only after settings and orders are loaded, so the first poll sees a
      // consistent state.
      startClientMapPolling();

      // UI rebuild order: available panels, custom settings, quote stream, preferences, frames,
      // then menus.
      applet.rebuildAvailablePanelList();
      applet.initCustomSetting();

      getQSManager().startStreamConnector();
      getPreferences().initSetting();
      applet.restartFrameManager();
      applet.getMenuMain().reinitTabbedWorkspaceMenuBar();
      applet.getMenu().initGoToMenu();
      applet.getMenu().initWorkspaceFocus();

      // Premium and P&L are recalculated after the new orders and clients are in place.
      recalculateOutstandingPremium();
      plManager.recalculateOrderPL(null, null);

      try {
         // Refreshes each order-related panel by name; one Throwable handler logs the first
         // failure and skips the remaining refreshes.
         refreshPanel("Outstanding Orders");
         refreshPanel("Trading Log");
         refreshPanel("Liquidation");
         refreshPanel("EFP");
         refreshPanel("Requote");
         refreshPanel("Limit Order");
         refreshPanel("Limit Open");
         refreshPanel("Limit Open Log");
         refreshPanel("Limit Settle");
         refreshPanel("Limit Settle Log");
         refreshPanel("Portfolio Summary");
         refreshPanel("Account Statement");
         refreshPanel("Account Summary Bar");

      } catch(Throwable t) {
         log.log(Level.SEVERE, "Err in initLayout - refresh panel", t);
      }

      log.info(
         "loginUserByAutoSwitch Successfully, branch: " + branchCode + " "
               + clientList
      );
      return returnObj;
   }

   /**
    * Same address walk and session storage as loginUser, without the override flag or channel
    * title. It also loads the external client code after a successful login.
    */
   public FXLogin loginBSUser(
         String userLoginID, 
         String password, 
         LoginStatusHelper helper // helper may be null
   ) throws IOException, FXException {
      FXLogin returnObj = null;
      int iCount = 0;
      boolean connectSuccess = false;
      Exception lastException = null;
      AccountWorker worker = new AccountWorker(this);
      ServerAddressBook sab;
      ServerAddress nextSAB = null;
      String connectionDetail = "";
      int retryCount = 2;

      connecting = true;

      while(connecting == true && retryCount-- > 0) {
         log.info("Client Socket Timeout:" + soTimeout);
         if(connection != null) {
            connection.close();
         }
         connection = new FXClientConnection(
            appServerHosts,
            appServerFromPorts,
            appServerToPorts,
            appServerSSL,
            soTimeout
         );
         sab = new ServerAddressBook(
            appServerHosts,
            appServerFromPorts,
            appServerToPorts,
            appServerSSL
         );

         sab.reset(); // start with the first address
         nextSAB = sab.next();

         while(connecting == true && nextSAB != null) {
            try {
               ++iCount;
               connectionDetail = iCount + ". " + userLoginID
                     + " tried connecting to " + nextSAB.getIP() + ":"
                     + nextSAB.getPort()
                     + ((nextSAB.isSSL()) ? " SSL " : " ");
               if(helper != null) {
                  helper.resetProgressStatus(
                     nextSAB.getIP(), String.valueOf(nextSAB.getPort()),
                     getFunctionCtrl()
                  );
                  helper.setProgressBarValue(5);
               }

               if((connectSuccess = connection.connect(
                  nextSAB.getIP(),
                  nextSAB.getPort(),
                  nextSAB.isSSL()
               )) == true) {
                  // Back-office style login with only ID and password; a null reply moves on to
                  // the next address.
                  returnObj = worker.loginBSUser(userLoginID, password);
                  if(returnObj != null) {
                     // If you made it this far, you are good to go!
                     if(helper != null) {
                        helper
                              .appendLoginStatus(
                                 connectionDetail,
                                 applet.getResourceBundle().t("Success")
                              );
                     }
                     retryCount = -1; // stop the outer while
                     break; // this stops the inner while loop
                  }
               } else {
                  // successful is false
                  if(helper != null) {
                     helper.appendLoginStatus(
                        connectionDetail, 
                        applet.getResourceBundle().t("Fail")
                     );
                  }

               }
            } catch(Exception e) {
               lastException = e;
               e.printStackTrace();
               if(helper != null) {
                  helper.appendLoginStatus(connectionDetail, e);
               }
               log.log(
                  Level.WARNING,
                  "Error in loginUser - " + connectionDetail,
                  e
               );
            } finally {
               // read the next address on the address book
               nextSAB = sab.next();
            }// end finally

         }// end inner while, it stops when we have a successful login

      }// end outer while, retries the address book until a login succeeds

      connecting = false;
      // handle connection exceptions
      if(connectSuccess == false && lastException != null) {
         throw new FXException(lastException);
      }

      // handle case of no exception
      if(returnObj == null) {
         return null;
      }

      log.info("loginUser status: " + returnObj.getLoginStatus());
      if(returnObj.getLoginStatus() > 2) {
         return returnObj;
      }

      // Completed Successfully
      sessionID = returnObj.getSessionID();
      if(this.sessionID == null) {
         this.sessionID = "";
      }
      this.loginID = returnObj.getLoginID();
      this.agent = returnObj.isAgent();
      this.branchCode = returnObj.getBranchCode();
      this.userCode = returnObj.getUserCode();
      this.branchCompanyName = returnObj.getBranchCompanyName();
      this.agentGroupType = returnObj.getAgentGroupType();

      this.setClientList(returnObj.getClientList());

      this.serverGMT = returnObj.getServerGMT();
      this.serverTimeZone = TimeZone.getTimeZone(returnObj.getServerTimeZone());
      FEConst.serverDateFormatSTZ.setTimeZone(serverTimeZone);
      FEConst.clientDateFormatSTZ.setTimeZone(serverTimeZone);
      log.info(
         "loginUser Successfully, branch: " + branchCode + " " + clientList
      );
      // Runs only after branchCode and userCode are stored, because the request sends both.
      initExternalCode();
      return returnObj;
   }
   
   /**
    * Repoints everything at the named server: channel address, announcement host, first quote host
    * and port, and the app and market server settings. The next login loop then connects there.
    */
   public void resetByCrossServerAutoSwitch(String newServerName) {
      ChannelAddress newChA = applet.getChannelAddressBook()
            .getChannelAddress(
               newServerName, 
               applet.getChannelAddress().getChannelName()
            );
      applet.setChannelAddress(newChA);
      applet.setURLAnnouncementHost(newChA.getAnnoucementHost());
      // Index 0 takes the first quote server host and port of the new channel.
      applet.setsIPGenerated(newChA.getQsHost(0));
      applet.setQSPortList(newChA.getQsPort(0));
      applet.setQSIndicatorOn(true);
      this.getQSManager().setChannelAddress(newChA);
      // Only stores the new addresses; the connection is rebuilt by the login loop that follows.
      initAppServerConnection(
         newChA.getHosts(),
         newChA.getFromPorts(),
         newChA.getToPorts(),
         newChA.getSSLEnabled(),
         applet.getClinetSoTimeout()
      );
      initMarketServerConnection(
         newChA.getMarketServerHosts(),
         newChA.getMarketServerFromPorts(),
         newChA.getMarketServerToPorts()
      );
   }

   /**
    * Asks the server for the external code that goes with this branch and user code; the reply
    * must be a String, and a null reply stays null.
    */
   public void initExternalCode() throws IOException, FXException {
      RequestCmd rc = new RequestCmd(
         "spExternalClientCodeGet",
         5
      );
      rc.append(branchCode);
      rc.append(userCode);
      // Request code 5 goes with this stored procedure; the reply is cast directly.
      externalCode = (String) sendRequestReply(rc);
      log.info(
         "spExternalClientCodeGet:" + externalCode
      );
   }

   /**
    * Stops polling, clears floating P&L, stops quote streaming and closes the market connection
    * before sending the logout. It returns the server's integer, or -1 for a null reply.
    */
   public int logoutUser() throws IOException, FXException {
      // Only flags the poller to stop, with no join, unlike stopClientMapPolling; it throws if
      // polling was never started.
      clientUpdateThread.setStop(true);

      RequestCmd rc = new RequestCmd("spUserLogout",
            1);
      rc.append(sessionID);
      rc.append((agent) ? 1 : 0);

      // Local shutdown happens before the logout request, so a failed request still leaves streams
      // stopped.
      this.plManager.clearAllFloatingPL();
      this.getQSManager().stopStreamConnector();
      this.marketControlManager.close();

      // sendRequestReply skips the override popup for spUserLogout, so logging out after losing
      // the session is quiet.
      Integer returnObj = ((Integer) sendRequestReply(rc));
      log.info("spUserLogout:" + returnObj);
      if(returnObj == null) {
         return -1;
      }
      return returnObj.intValue();
   }

   /**
    * Authenticates user by the given session.
    */
   public ArrayList authUser() throws IOException, FXException {
      // Checks the stored session on the current connection; it returns null when the reply is the
      // invalid-session text and otherwise casts the reply to ArrayList.
      RequestCmd rc = new RequestCmd("authUser",
            2);
      rc.append(sessionID);
      rc.append((agent) ? 1 : 0);
      rc.append(loginID);

      Serializable retObj = sendRequestReply(rc);

      // String comparison against the reply object; any other String would fail the cast below.
      if("Invalid Session!".equals(retObj)) {
         return null;
      }

      log.info("authUser Successfully");

      return (ArrayList) retObj;
   }

   public void loginOverrided(
      final int loginOverrideStatus
   ) {
      // return if it's in account switching
      if(this.accountSwitching) {
         return;
      }

      // The override reason text is resolved right away, so the Swing task below only shows it.
      final String loginOverrideMsg = StatusMessageConst.getLoginOverrideDesc(
         resourceBundle, 
         loginOverrideStatus
      );
      // Runs on the Swing event thread, because it disposes windows and restarts the applet UI.
      SwingUtilities.invokeLater(new Runnable() {
         public final void run() {
            log.info(
               "loginOverrided() " + resourceBundle.t("Err_Invalid_Session_Override")
            );
            // Disposes visible owned windows from last to first, so no dialog for the lost session
            // stays open.
            Window[] windows = mainFrame.getOwnedWindows();
            int i = windows.length;
            while(i-- > 0) {
               if(windows[i].isVisible()) {
                  windows[i].dispose();
               }
            }
            // Clearing the session stops sendRequestReply from trying to reconnect with it.
            sessionID = "";
            // Stops and reinitialises the applet, returning to its start state, before the message
            // is shown.
            applet.stop(false);
            applet.initApplet();
            new MessagePopup(
               applet.getMainFrame(), 
               resourceBundle.t("Login Overridden"), 
               loginOverrideMsg, 
               -1, 
               applet.getResourceBundle(),
               null,
               1
            ).show();
         }
      });
   }
   
   /**
    * Reloads settings with the product-list chart flag off.
    */
   public void refreshSetting() throws IOException, FXException {
      refreshSetting(false);
   }
   
   /**
    * Branch, agent and product-parameter settings load first, then price and matrix tables; the
    * second step needs the session and branch the first used.
    */
   public void refreshSetting(boolean reloadProductList) throws IOException, FXException {
      loadLatestSettings(reloadProductList);
      loadProductSettings();
   }

   /**
    * Reads a four-item reply: branch setting, product parameters, client accounts and agent info.
    * It applies the branch parameters, rebuilds product lists, loads security settings and derives
    * branch agent mode and the CS flag.
    */
   private void loadLatestSettings(boolean reloadProductList)
         throws IOException, FXException {
      RequestCmd rc = new RequestCmd("getLatestSettingList",
            2);

      rc.append(sessionID);
      rc.append((agent) ? 1 : 0);
      rc.append(branchCode);

      Serializable retObj = sendRequestReply(rc);

      ArrayList retArrayList = ((ArrayList) retObj);

      // More than four items is only logged; fewer than four throws, because the indexed reads
      // below need all four.
      if(retArrayList.size() != 4) {
         log.severe(
            "Expected 4 items while getting latest setting, now: "
                  + retArrayList.size()
         );

         if(retArrayList.size() < 4) {
            throw new IllegalStateException(
               "Expected 4 items while getting latest setting, now: "
                     + retArrayList.size()
            );
         }
      }
      readOnly = false; // Reset read-only flag in case it was true before
      // Branch parameters are applied before the product list is rebuilt, because they write the
      // tradableOrderList setting that the rebuild reads.
      this.branchSetting = (FXBranchSetting) retArrayList.get(0);
      applyBranchParameters();

      this.productParamList = (ArrayList) retArrayList.get(1);
      // For agents this trims the list object in place, so the previous-list copy below takes the
      // trimmed rows.
      rebuildProductParamLightMap();
      this.setPrevProductParamList((ArrayList) retArrayList.get(1));
      // May replace productParamList with a reordered list and refreshes open product panels.
      this.reloadProductList(reloadProductList);

      this.clientAccountList = (ArrayList) retArrayList.get(2);

      // Always true once the size check passes; for clients the fourth item is still read and
      // stored.
      if(retArrayList.size() > 3) {
         this.agentInfo = (FXAgent) retArrayList.get(3);
      }
      // Reads agentInfo or the first client, so it must follow both the client list update and the
      // agentInfo assignment.
      applyAgentOrClientParameters();

      // Security settings must load before the agent-mode choice below, which reads the
      // password-disabled value.
      this.refreshSecuritySetting(
         branchCode, 
         (this.agent) ? "Agent" : "Client"
      );
      
      // Resolves the currency object from the branch currency type and hands it to the shared
      // number formatter.
      this.branchCurrency = 
         ModelConst.BranchCurrency.get(
            branchSetting.getBranchCurrencyType()
         );
      Helper.setBigDecimalFormatCurrency(branchCurrency);
      
      // Password disabled and multi-agent together match none of these branches, so the earlier
      // mode and CS flag stay.
      if (this.getSecuritySetting().getPasswordDisabled() == 1 && !this.getBranchSetting().isMultiAgent()) {
         this.branchAgentMode = 1;
         this.cs = false;
      } else if (this.getSecuritySetting().getPasswordDisabled() == 0 && this.getBranchSetting().isMultiAgent()) {
         // CS login
         this.branchAgentMode = 2;
         this.cs = true;
      } else if (this.getSecuritySetting().getPasswordDisabled() == 0 && !this.getBranchSetting().isMultiAgent()) {
         this.branchAgentMode = 3;
         if (this.agentGroupType == FXLogin.CS_AGENT_GROUP_TYPE) {
            // Agent Group Type is CS login
            this.cs = true;
         } else {
            this.cs = false;
         }
      }
   }

   /**
    * Loads the P&L matrix and the today and open price maps, plus rebase and close-rate maps when
    * the isCorrectRebaseEnable flag is set. It expects 3 items, or 5 with rebasing, and throws if
    * fewer arrive.
    */
   private void loadProductSettings() throws IOException, FXException {
      RequestCmd rc = new RequestCmd("getProductSettingList",
            2);

      rc.append(sessionID);
      rc.append((agent) ? 1 : 0);
      rc.append(branchCode);

      Serializable retObj = sendRequestReply(rc);

      // The item count depends on a function flag, so client and server must agree on that flag.
      int expectedSize = 3;
      // build Matrix Rebasing Function control
      if(this.getFunctionCtrl().getBoolean("isCorrectRebaseEnable")) {
         expectedSize = 5;
      }

      ArrayList retArrayList = ((ArrayList) retObj);
      if(retArrayList.size() != expectedSize) {
         log.severe(
            "Expected " + expectedSize
                  + " items while getting product setting, now: "
                  + retArrayList.size()
         );

         if(retArrayList.size() < expectedSize) {
            throw new IllegalStateException(
               "Expected " + expectedSize
                     + " items while getting product setting, now: "
                     + retArrayList.size()
            );
         }
      }

      // The guards also keep extra items from being read as the wrong maps when more items arrive
      // than expected.
      if(retArrayList.size() > 0) {
         matrixPLMap = (HashMap) retArrayList.get(0);
      }

      if(retArrayList.size() > 1) {
         priceMap = (HashMap) retArrayList.get(1);
      }

      if(retArrayList.size() > 2) {
         openPriceMap = (HashMap) retArrayList.get(2);
      }

      // build Matrix Rebasing Function control
      if(this.getFunctionCtrl().getBoolean("isCorrectRebaseEnable")) {
         // Rebase and close-rate maps are only replaced when rebasing is on; otherwise their
         // earlier values stay.
         if(retArrayList.size() > 3) {
            matrixRebaseMap = (HashMap) retArrayList.get(3);
         }

         if(retArrayList.size() > 4) {
            closeExRateMap = (HashMap) retArrayList.get(4);
         }
      }
   }

   /**
    * Static lookup in the shared P&L matrix by settle type, product and currency; it returns null
    * for an unknown key.
    */
   public static MatrixPL getMatrixPL(int settleType, int orderProductCode,
         int orderCurrencyCode) {
      MatrixPLKey key = new MatrixPLKey(
         settleType, 
         orderProductCode, 
         orderCurrencyCode
      );
      MatrixPL matrixPL = (MatrixPL) matrixPLMap.get(key);
      return matrixPL;
   }

   /**
    * Returns null both when rebasing data was never loaded and when the key is missing.
    */
   public static MatrixRebase getMatrixRebase(int settleType,
         int orderProductCode, int orderCurrencyCode) throws NullPointerException {
      MatrixRebaseKey key = new MatrixRebaseKey(
         settleType, 
         orderProductCode, 
         orderCurrencyCode
      );
      if(matrixRebaseMap == null) {
         return null;
      }
      MatrixRebase matrixRebase = (MatrixRebase) matrixRebaseMap.get(key);
      return matrixRebase;
   }
   
   /**
    * Copies branch parameters into fields and into the shared function control. Most keys fall
    * back to a default when missing, but some keep whatever earlier value they had. It ends by
    * rebuilding the applet's panel list, so applet must not be null when branchSetting is set.
    */
   private void applyBranchParameters() {
      if (this.branchSetting != null) {
         try {
            // Both trade-date forms parse the same string; the STZ format uses the server time
            // zone set at login.
            this.currentTradeDateMillis = this.getServerDateFormat().parse(
               this.branchSetting.getCurrentTradeDate()
            ).getTime();
            this.currentServerTradeDateMillis = this.getServerDateFormatSTZ().parse(
               this.branchSetting.getCurrentTradeDate()
            ).getTime();
         } catch(Exception e) {
            log.log(
               Level.WARNING,
               "rebuildBranchParameter - fail to get currentTradeDate",
               e
            );
         }

         this.branchSetting.getCurrentTradeDate();

         // update the "Service Commission" settings
         HashMap branchParameters = branchSetting.getBranchParameters();
         // Without a parameter map, the trade date is the only thing updated, and the panel list
         // is not rebuilt.
         if(branchParameters == null) {
            return;
         }

         // Only the exact text 1 enables service commission; a missing key keeps the previous
         // value.
         if(branchParameters.containsKey("nServiceCommission")) {
            serviceCommission = branchParameters.get("nServiceCommission")
                  .toString().equals("1");
         }

         // read-only (protection)
         if(branchParameters.containsKey("nReadOnlyBranch")
               && branchParameters.get("nReadOnlyBranch").toString().equals("1")) {
            // Read-only flags here only ever set true; loadLatestSettings clears the flag before
            // calling this.
            readOnly = true;
         }

         // read-only (protection)
         // Check appletProperties readOnly is on or off
         if(applet != null && applet.isReadOnly()) {
            // The applet's own read-only property makes the session read-only whatever the branch
            // says.
            readOnly = true;
         }

         // percent margin in
         if(branchParameters.containsKey("sMarginInSite")) {
            // Branch margin sites go in first; client parameters may later replace or remove them
            // for client logins.
            this.getFunctionCtrl().setParameter(
               "sMarginInSite",
               branchParameters.get("sMarginInSite").toString()
            );
         }

         // percent margin out
         if(branchParameters.containsKey("sMarginOutSite")) {
            this.getFunctionCtrl().setParameter(
               "sMarginOutSite",
               branchParameters.get("sMarginOutSite").toString()
            );
         }

         // SL/TP
         if(branchParameters.containsKey("nStopLossTakeProfitDisabled")) {
            // The field becomes true when the parameter is 0 and false for any other value.
            slTpDisabled = branchParameters.get("nStopLossTakeProfitDisabled")
                  .toString().equals("0");
         }

         if(branchParameters.containsKey("nForexBranchHide")) {
            forexBranchHide = branchParameters.get("nForexBranchHide")
                  .toString().equals("1");
         }

         // branch settle type: F/L, anything else allows hedging
         if(branchParameters.containsKey("sSettleType")) {
            // F and L match in any letter case; any other value, or a missing key, gives mode 1.
            String setType = branchParameters.get("sSettleType").toString();
            if(setType.equalsIgnoreCase("F")) {
               hedgeMode = 2;
            } else if(setType.equalsIgnoreCase("L")) {
               hedgeMode = 3;
            } else {
               hedgeMode = 1;
            }
         } else {
            hedgeMode = 1;
         }

         if(branchParameters.containsKey("nEFPShow")) {
            efpShow = branchParameters.get("nEFPShow").toString().equals("1");
         }

         // nSWIFTWithdrawalShow
         boolean nSWIFTWithdrawalShow = false;
         // The SWIFT withdrawal flag is always written, false when the key is missing, so a
         // previous branch's true does not carry over.
         if(branchParameters.containsKey("nSWIFTWithdrawalShow")) {
            nSWIFTWithdrawalShow = branchParameters
                  .get("nSWIFTWithdrawalShow").toString().equals("1");
         }
         // Boolean parameters written to the function control are read back elsewhere with
         // getBoolean under the same key.
         this.getFunctionCtrl().setParameter(
            "isEnableSWIFTWithdrawal",
            nSWIFTWithdrawalShow
         );

         if(branchParameters.containsKey("nEnableBankInfoOnlyWithdrawal")) {
            this.getFunctionCtrl().setParameter(
               "isEnableBankInfoOnlyWithdrawal",
               branchParameters.get("nEnableBankInfoOnlyWithdrawal").toString()
                  .equals("1")
            );
         }

         // news details enable/disable
         boolean isDisableNewsDetails = false;
         if(branchParameters.containsKey("nDisableNewsDetails")) {
            isDisableNewsDetails = branchParameters
                  .get("nDisableNewsDetails").toString().equals("1");
         }
         this.getFunctionCtrl().setParameter(
            "isDisableNewsDetails",
            isDisableNewsDetails
         );

         // margin call alert setting
         if(branchParameters.containsKey("nFEMarginCallAlertLevel1")) {
            // Each present level is appended as the raw parameter object, with no type conversion.
            marginCallAlertLevelList.add(branchParameters
                  .get("nFEMarginCallAlertLevel1"));
         }
         if(branchParameters.containsKey("nFEMarginCallAlertLevel2")) {
            marginCallAlertLevelList.add(branchParameters
                  .get("nFEMarginCallAlertLevel2"));
         }
         if(branchParameters.containsKey("nFEMarginCallAlertLevel3")) {
            marginCallAlertLevelList.add(branchParameters
                  .get("nFEMarginCallAlertLevel3"));
         }

         // Show/Hide trading central+ button
         if(branchParameters.containsKey("nDemo")) {
            boolean nDemo = branchParameters.get("nDemo").toString()
                  .equals("1");
            // Exactly one of the two Trading Central flags is true afterwards; a demo branch
            // (nDemo 1) shows only the demo button.
            showTradingCentralButton = !nDemo;
            this.getFunctionCtrl()
                  .setParameter(
                     "isShowTradingCentralButton",
                     showTradingCentralButton
                  );
            this.getFunctionCtrl().setParameter(
               "isShowTradingCentralDemoButton",
               !showTradingCentralButton
            );
         } else {
            // With no nDemo key, the normal button flag turns on, but the showTradingCentralButton
            // field keeps its old value.
            this.getFunctionCtrl().setParameter(
               "isShowTradingCentralButton", 
               true
            );
            this.getFunctionCtrl().setParameter(
               "isShowTradingCentralDemoButton", 
               false
            );
         }

         // These flags default to false when missing, so they always reflect the current branch.
         if(branchParameters.containsKey("nPaymentEnable")) {
            boolean value = branchParameters.get("nPaymentEnable").toString()
                  .equals("1");
            this.getFunctionCtrl().setParameter("isPaymentEnable", value);
         } else {
            this.getFunctionCtrl().setParameter("isPaymentEnable", false);
         }

         if(branchParameters.containsKey("nDetailedCommissionShow")) {
            boolean value = branchParameters.get("nDetailedCommissionShow")
                  .toString().equals("1");
            this.getFunctionCtrl().setParameter("isDetailedCommission", value);
         } else {
            this.getFunctionCtrl().setParameter("isDetailedCommission", false);
         }

         if(branchParameters.containsKey("nCFDInterestWording")) {
            boolean value = branchParameters.get("nCFDInterestWording")
                  .toString().equals("1");
            this.getFunctionCtrl().setParameter("isCFDInterestWording", value);
         } else {
            this.getFunctionCtrl().setParameter("isCFDInterestWording", false);
         }

         // check bRolloverCharge
         if(branchParameters.containsKey("bRolloverCharge")) {
            boolean value = branchParameters.get("bRolloverCharge").toString()
                  .equals("1");
            this.getFunctionCtrl().setParameter("isRolloverCharge", value);
         } else {
            this.getFunctionCtrl().setParameter("isRolloverCharge", false);
         }

         // get tradable order only
         if(branchParameters.containsKey("tradableOrderList")) {
            // Stored as the raw comma-separated text; rebuildProductList splits it to order
            // products by prefix.
            String tradableOrderList = branchParameters.get(
               "tradableOrderList"
            ).toString();
            this.getFunctionCtrl().setParameter(
               "tradableOrderList",
               tradableOrderList
            );
         }

         // get OCO Disabled
         if(branchParameters.containsKey("nOCODisabled")) {
            boolean isOCODisabled = branchParameters.get("nOCODisabled")
                  .toString().equals("1");
            this.getFunctionCtrl().setParameter(
               "isOCODisabled",
               isOCODisabled
            );
         }

         // get time order enabled
         if(branchParameters.containsKey("nTimeOrderEnabled")) {
            boolean isTimeOrderEnabled = branchParameters
                  .get("nTimeOrderEnabled").toString().equals("1");
            this.getFunctionCtrl().setParameter(
               "isTimeOrderEnabled",
               isTimeOrderEnabled
            );
         }

         // Configure Time Order barrier range in percentage
         if(branchParameters.containsKey("nTimeOrderBarrierRangePercent")) {
            // Integer.parseInt throws NumberFormatException on non-numeric text, and nothing here
            // catches it, so the rest of this method is skipped.
            int timeOrderBarrierRangePercent = Integer
                  .parseInt(branchParameters.get(
                     "nTimeOrderBarrierRangePercent"
                  ).toString());
            this.getFunctionCtrl().setParameter(
               "timeOrderBarrierRangePercent",
               timeOrderBarrierRangePercent
            );
         }

         // Configure Time Order minimum trigger time interval
         if(branchParameters.containsKey("nTimeOrderMinInterval")) {
            int timeOrderMinInterval = Integer.parseInt(branchParameters.get(
               "nTimeOrderMinInterval"
            ).toString());
            this.getFunctionCtrl().setParameter(
               "timeOrderMinInterval",
               timeOrderMinInterval
            );
         }

         // Configure Time Order one week range
         if(branchParameters.containsKey("nTimeOrderWeekRange")) {
            int timeOrderWeekRange = Integer.parseInt(branchParameters.get(
               "nTimeOrderWeekRange"
            ).toString());
            this.getFunctionCtrl().setParameter(
               "timeOrderWeekRange",
               timeOrderWeekRange
            );
         }

         // Configure Time Order minute before day end
         if(branchParameters.containsKey("nTimeOrderMinBeforeDayend")) {
            int timeOrderMinBeforeDayend = Integer.parseInt(branchParameters
                  .get("nTimeOrderMinBeforeDayend").toString());
            this.getFunctionCtrl().setParameter(
               "timeOrderMinBeforeDayend",
               timeOrderMinBeforeDayend
            );
         }

         // Configure Time Order minute after day end
         if(branchParameters.containsKey("nTimeOrderMinAfterDayend")) {
            int timeOrderMinAfterDayend = Integer.parseInt(branchParameters
                  .get("nTimeOrderMinAfterDayend").toString());
            this.getFunctionCtrl().setParameter(
               "timeOrderMinAfterDayend",
               timeOrderMinAfterDayend
            );
         }

         // Configure Time Order protection
         if(branchParameters.containsKey("nTimeOrderProtection")) {
            int timeOrderProtection = Integer.parseInt(branchParameters
                  .get("nTimeOrderProtection").toString());
            this.getFunctionCtrl().setParameter(
               "timeOrderProtection",
               timeOrderProtection
            );
         }

         // Hide commission
         if(branchParameters.containsKey("nHideCommission")) {
            boolean nHideCommission = branchParameters.get("nHideCommission")
                  .toString().equals("1");
            this.getFunctionCtrl().setParameter(
               "hideCommission",
               nHideCommission
            );
         } else {
            this.getFunctionCtrl().setParameter("hideCommission", false);
         }

         if(branchParameters.containsKey("nInternalTransferOnly")) {
            boolean nDemo = branchParameters.get("nInternalTransferOnly")
                  .toString().equals("1");
            this.getFunctionCtrl().setParameter(
               "isInternalTransferOnly",
               nDemo
            );
         } else {
            this.getFunctionCtrl().setParameter("isInternalTransferOnly", false);
         }

         // Credit Branch Parameters
         if(branchParameters.containsKey("numCreditPerLot")) {
            // Credit values keep full decimal precision as BigDecimal; a missing key leaves any
            // earlier value in the function control.
            BigDecimal b = new BigDecimal(branchParameters.get("numCreditPerLot")
                  .toString());
            this.getFunctionCtrl().setParameter("numCreditPerLot", b);
         }

         if(branchParameters.containsKey("numCreditStrikePoint")) {
            BigDecimal b = new BigDecimal(branchParameters.get("numCreditStrikePoint").toString());
            this.getFunctionCtrl().setParameter("numCreditStrikePoint", b);
            // Only the strike point marks the branch as a credit branch; per-lot credit alone does
            // not.
            this.creditBranch = true;
         }
         
         // Check if in FX mode or Option Mode
         if (branchParameters.containsKey("sTradingMode")) {
            // Both flags are substring tests, so a mode text that contains both FX and Option
            // turns on both.
            this.getFunctionCtrl().setParameter("isOptionMode", ((String) branchParameters.get("sTradingMode")).contains("Option"));
            this.getFunctionCtrl().setParameter("isFXMode", ((String) branchParameters.get("sTradingMode")).contains("FX"));
         } else {
            this.getFunctionCtrl().setParameter("isFXMode", true);
            this.getFunctionCtrl().setParameter("isOptionMode", false);
         }
         
         // "Market Ticket max deviation"
         if (this.getFunctionCtrl().getBoolean("isMarketTicketMaxDeviationShow")) {
            // Read only when the market ticket max-deviation feature is on; otherwise the
            // nMaxDeviationShow flag keeps its earlier value.
            if(branchParameters.containsKey("nMaxDeviationShow")) {
               boolean nMaxDeviationShow = branchParameters.get("nMaxDeviationShow").toString().equals("1");
               this.getFunctionCtrl().setParameter("nMaxDeviationShow", nMaxDeviationShow);
            } else {
               this.getFunctionCtrl().setParameter("nMaxDeviationShow", false);
            }            
         }
         
         //Check which Delay Max Deviation Product list to show
         if(branchParameters.containsKey("sDelayMaxDeviationProduct")) {
            String tt = branchParameters.get("sDelayMaxDeviationProduct").toString();
            this.getFunctionCtrl().setParameter("sDelayMaxDeviationProduct",tt);
         } else {
            this.getFunctionCtrl().setParameter("sDelayMaxDeviationProduct","");
         }
         
         //Check range in "Delay from ... to ..."
         if(branchParameters.containsKey("sDelayMaxDeviationFromTo")) {
            String tt = branchParameters.get("sDelayMaxDeviationFromTo").toString();
            this.getFunctionCtrl().setParameter("sDelayMaxDeviationFromTo",tt);
         } else {
            // Range text used when the branch gives none.
            this.getFunctionCtrl().setParameter("sDelayMaxDeviationFromTo","1-10");
         }
         
         if(branchParameters.containsKey("bSMSFrontEndUI")) {
            // The value is stored as a number; -1 marks the key as missing.
            this.branchSMSFrontEndUIEnable = Integer.parseInt(branchParameters.get("bSMSFrontEndUI").toString());
         }else {
            this.branchSMSFrontEndUIEnable = -1;
         }
         
         if(branchParameters.containsKey("bEnableSMS")) {
            this.branchSMSEnable = Integer.parseInt(branchParameters.get("bEnableSMS").toString());
         }else {
            this.branchSMSEnable = -1;
         }
         
         if(branchParameters.containsKey("nLimitOrderDisableType")) {
            // Codes 0 to 3 set both limit flags; any other code leaves the previous limit flags as
            // they were.
            switch(Integer.parseInt(branchParameters.get("nLimitOrderDisableType").toString())) {
            case 0:   // Both Limit Open/Limit Settle is allow
               this.getFunctionCtrl().setParameter("bAllowLimitOpen", true);
               this.getFunctionCtrl().setParameter("bAllowLimitSettle", true);
               break;
            case 1:   // Both Limit Open/Limit Settle is disable
               this.getFunctionCtrl().setParameter("bAllowLimitOpen", false);
               this.getFunctionCtrl().setParameter("bAllowLimitSettle", false);
               break;
            case 2:   // Limit Open disable but Limit Settle is allow
               this.getFunctionCtrl().setParameter("bAllowLimitOpen", false);
               this.getFunctionCtrl().setParameter("bAllowLimitSettle", true);
               break;
            case 3:   // Limit Settle disable but Limit Open is allow
               this.getFunctionCtrl().setParameter("bAllowLimitOpen", true);
               this.getFunctionCtrl().setParameter("bAllowLimitSettle", false);
               break;
            }
         }else {
            this.getFunctionCtrl().setParameter("bAllowLimitOpen", true);
            this.getFunctionCtrl().setParameter("bAllowLimitSettle", true);
         }
         // Panels that depend on the flags above are rebuilt after every parameter is applied.
         applet.rebuildAvailablePanelList();
      }

   }
   
   /**
    * For agents, reads read-only and SMS settings from agent parameters. For clients, reads them
    * from the first client, where margin site keys are replaced or removed. Nothing happens for an
    * agent without agentInfo.
    */
   private void applyAgentOrClientParameters(){
      // Prepare Agent Parameter
      if(isAgent()) {
         if(agentInfo != null) {         
            // The read-only test uses equals on the stored object, so only a String 1 matches, not
            // an Integer 1.
            HashMap agentParameters = agentInfo.getAgentParmeters();

            // If nReadOnlyBranch = 1 , System is read-only for all users.
            // Else if: nReadOnly = 1,  System is read-only for this user.
            if(
                  agentParameters.containsKey("nReadOnly") && 
                  agentParameters.get("nReadOnly").equals("1")
            ) {
               readOnly = true;
            }
            
            if(agentParameters.containsKey("bSMSFrontEndUI")) {
               this.agentClientSMSFrontEndUIEnable = Integer.parseInt(agentParameters.get("bSMSFrontEndUI").toString());
            }else {
               this.agentClientSMSFrontEndUIEnable = -1;
            }
            
            if(agentParameters.containsKey("bEnableSMS")) {
               this.agentClientSMSEnable = Integer.parseInt(agentParameters.get("bEnableSMS").toString());
            }else {
               this.agentClientSMSEnable = -1;
            }
         }
      }else{
         // Prepare Client Parameter
         FXClient client = (FXClient) clientList.get(0);
         // Assumes the client list is not empty for client logins; a client with no parameter map
         // leaves every value here as it was.
         HashMap clientParameters = client.getClientParameters();
         if(clientParameters != null) {
            if(clientParameters.containsKey("nReadOnly")
                  && clientParameters.get("nReadOnly").equals("1")) {
               readOnly = true;
            }
            
            // percent margin in
            if(clientParameters.containsKey("sMarginInSite")) {
               this.getFunctionCtrl().setParameter(
                  "sMarginInSite",
                  clientParameters.get("sMarginInSite").toString()
               );
            } else {
               // Removing the key drops the branch value set earlier, so a client without a margin
               // site setting shows none.
               this.getFunctionCtrl().removeParameter("sMarginInSite");
            }

            // percent margin out
            if(clientParameters.containsKey("sMarginOutSite")) {
               this.getFunctionCtrl().setParameter(
                  "sMarginOutSite",
                  clientParameters.get("sMarginOutSite").toString()
               );
            } else {
               this.getFunctionCtrl().removeParameter("sMarginOutSite");
            }
            
            if(clientParameters.containsKey("bSMSFrontEndUI")) {
               this.agentClientSMSFrontEndUIEnable = Integer.parseInt(clientParameters.get("bSMSFrontEndUI").toString());
            }else {
               this.agentClientSMSFrontEndUIEnable = -1;
            }
            
            if(clientParameters.containsKey("bEnableSMS")) {
               this.agentClientSMSEnable = Integer.parseInt(clientParameters.get("bEnableSMS").toString());
            }else {
               this.agentClientSMSEnable = -1;
            }
         }
      }
   }

   /**
    * Reloads all order lists without forcing the per-list panel refreshes.
    */
   public void refreshOrderList() throws IOException, FXException {
      refreshOrderList(false);
   }

   /**
    * Obtains the orders and order settles of all clients. Their information is
    * then stored in their respective variables and the order list listeners
    * are notified.
    */
   public void refreshOrderList(boolean bShowSettleRefMsg)
         throws IOException, FXException {
      // Fetches seven order lists in one request and installs them in a fixed order. It
      // recalculates P&L, subscribes extra prices, recalculates premium, then notifies the
      // listeners. When the flag is set, each list setter also refreshes its own panels.
      RequestCmd rc = new RequestCmd("getLatestDataListEx",
            2);

      rc.append(sessionID);
      rc.append((agent) ? 1 : 0);

      Serializable retObj = sendRequestReply(rc);
      ArrayList retArrayList = ((ArrayList) retObj);
      // The outstanding list is installed first; its timestamp baseline must exist before the
      // daily lists are checked for newly accepted limit orders.
      if(retArrayList.size() != 7) {
         log.severe("Expected 7 items while getting latest data list, now: "
               + retArrayList.size());

         if(retArrayList.size() < 7) {
            throw new IllegalStateException(
               "Expected 7 items while getting latest data list, now: "
                     + retArrayList.size()
            );
         }
      }

      // Outstanding Order List
      setOutstandingOrderList((ArrayList) retArrayList.get(0), 
         bShowSettleRefMsg);

      // recalculate P&L so the floating P&L is updated without delay
      if(plManager != null) {
         // A manager that has not been set yet is skipped; P&L then catches up on its next
         // recalculation.
         plManager.recalculateOrderPL(null, null);
      }

      // Limit Open List
      setLimitOpenList((ArrayList) retArrayList.get(1), 
         bShowSettleRefMsg);

      // Limit Settle List
      setLimitSettleList((ArrayList) retArrayList.get(2), 
         bShowSettleRefMsg);

      // Daily Order List
      setDailyOrderList((ArrayList) retArrayList.get(3), 
         bShowSettleRefMsg);

      // Daily Order Settle List
      setDailyOrderSettleList((ArrayList) retArrayList.get(4), 
         bShowSettleRefMsg);

      // Daily Order EFP List
      this.setDailyOrderEFPList((ArrayList) retArrayList.get(5), 
         bShowSettleRefMsg);

      // Outstanding EFP List
      this.setOutstandingEFPList((ArrayList) retArrayList.get(6), 
         bShowSettleRefMsg);

      // add extra price
      if(this.supportQuoteTab) {
         // Extra price products need the new outstanding orders, so this runs after all lists are
         // in place.
         addExtraPriceProducts();
      }

      // Premium is recalculated again after all lists are set, with the current activated clients.
      recalculateOutstandingPremium();

      // Each listener's failure is logged on its own, so one broken panel does not stop the others
      // from updating.
      for(int i = orderListListeners.size(); i-- > 0;) {
         try {
            ((IFXPanel) orderListListeners.get(i)).onOrderListChange();
         } catch(Exception e) {
            log.log(
               Level.SEVERE,
               "Error in refreshOrderList - refresh IFXPanel.onOrderListChange",
               e
            );
         }
      }
   }

   /**
    * Loads the security row for the branch and user type. Missing fields keep the defaults of the
    * new FXSecuritySetting, except password-disabled, which defaults to 0.
    */
   public void refreshSecuritySetting(
         int nBranchCode, 
         String sType // {Agent|Client}
   ) throws IOException, FXException {
      RequestCmd rc = new RequestCmd("spSecuritySettingGet",
            2);
      rc.append(nBranchCode);
      rc.append(sType);
      Serializable retObj = sendRequestReply(rc);
      log.info("refresh Security Setting:" + retObj);
      FXResultSet securitySettingSet = (FXResultSet) retObj;
      // Only the first row is read; with no row, the field lookups below may throw and are logged.
      securitySettingSet.next();

      securitySetting = new FXSecuritySetting();
      try {
         // Stores this manager's branch code, not the nBranchCode argument.
         securitySetting.setBranchCode(branchCode);
         securitySetting.setType(sType);
         if(securitySettingSet.get("nLoginFailLock") != null) {
            securitySetting.setLoginFailLock(Integer
                  .parseInt(securitySettingSet.get("nLoginFailLock").toString()));
         }
         if(securitySettingSet.get("nPasswordAgeDay") != null) {
            securitySetting.setPasswordAgeDay(Integer
                  .parseInt(securitySettingSet.get("nPasswordAgeDay")
                        .toString()));
         }
         if(securitySettingSet.get("nPasswordRemindDay") != null) {

            securitySetting
                  .setPasswordRemindDay(Integer.parseInt(securitySettingSet
                        .get("nPasswordRemindDay").toString()));
         }
         if(securitySettingSet.get("nPasswordMinLength") != null) {
            securitySetting
                  .setPasswordMinLength(Integer.parseInt(securitySettingSet
                        .get("nPasswordMinLength").toString()));
         }
         if(securitySettingSet.get("nPasswordKeep") != null) {
            securitySetting.setPasswordKeep(Integer.parseInt(securitySettingSet
                  .get("nPasswordKeep").toString()));
         }
         if(securitySettingSet.get("nPasswordDisabled") != null) {
            securitySetting
                  .setPasswordDisabled(Integer.parseInt(securitySettingSet
                        .get("nPasswordDisabled").toString()));
         } else {
            securitySetting.setPasswordDisabled(0); // set default open password
                                                   // check
         }
      } catch(FXFieldNotFoundException fe) {
         log.log(
            Level.SEVERE,
            "Error in refreshSecuritySetting",
            fe
         );
      }
   }

   /**
    * Rebuilds the product lists.
    */
   private void reloadProductList(boolean refreshChart) {
      // Always rebuilds with the full window refresh on; the argument is passed through as the
      // chart flag.
      this.rebuildProductList(refreshChart, true);
   }

   /**
    * Rebuilds every product lookup list from productParamList: it reorders by the tradable prefix
    * list, then creates currency pairs, descriptions and codes, and quote tabs when supported. It
    * refreshes open chart, summary, product facts, advanced quote and quote panels unless running
    * headless or in a stress test.
    */
   private void rebuildProductList(boolean refreshChart, boolean refreshAllWindows) {
      productDescriptionList = new FastArrayList();
      productQSDescriptionList = new FastArrayList();
      productMarketCodeList = new FastArrayList();
      productFXCurrencyPairList = new FastArrayList();

      productQuoteTabMap = new HashMap();
      productQuoteTypeList = new ArrayList();

      // Read with a false default, so a missing flag turns quote tabs off for this rebuild.
      supportQuoteTab = this.getFunctionCtrl().getBoolean(
         "isSupportQuoteTab", 
         false
      );

      // make ordered productList
      String[] orderList = this.getFunctionCtrl().getString("tradableOrderList").split(",");
      // For example, the prefix list EUR,USD with products USD/JPY, EUR/USD, GBP/USD and EUR/JPY
      // gives EUR/USD, EUR/JPY, USD/JPY, then GBP/USD.
      if(orderList.length > 0) {
         ArrayList orderSets = new ArrayList();
         ArrayList nomatchs = new ArrayList();
         HashMap orderMaps = new HashMap();
         for(int i = 0; i < productParamList.size(); i++) {
            String ss = ((FXClientProductParamEx) productParamList
                  .get(i)).getQSDescription();
            FXClientProductParamEx cpe = (FXClientProductParamEx) productParamList
                  .get(i);

            boolean match = false;
            // Check prefix
            for(int j = 0; j < orderList.length; j++) {
               // A product joins the first prefix it matches, so overlapping prefixes earlier in
               // the list take priority.
               if(ss.startsWith(orderList[j])) {
                  // add ordered list
                  ArrayList ol = (ArrayList) orderMaps.get(orderList[j]);
                  if(ol == null) {
                     ol = new ArrayList();
                     orderMaps.put(orderList[j], ol);
                  }
                  ol.add(cpe);
                  match = true;
                  break;
               }
            }

            // if no match put in the nomatch product list
            if(!match) {
               nomatchs.add(cpe);
            }
         }

         // sorted product list by the order
         for(int i = 0; i < orderList.length; i++) {
            // Groups are added in prefix order, and each group keeps the server's order inside it.
            ArrayList ol = (ArrayList) orderMaps.get(orderList[i]);
            if(ol != null && ol.size() > 0) {
               orderSets.addAll(ol);
            }
         }

         // A new list replaces the old one; products that match no prefix go after every matched
         // group.
         this.productParamList = new ArrayList();
         this.productParamList.addAll(orderSets);
         this.productParamList.addAll(nomatchs);
      }

      // Builds the lookup lists in the final product order, so lists read by index follow the same
      // sequence.
      for(int i = 0; i < productParamList.size(); i++) {
         FXClientProductParamEx fxc = (FXClientProductParamEx) productParamList
               .get(i);

         // The currency pair takes its market code, sides, decimals and quote server name from the
         // product row.
         FXCurrencyPair cp = new FXCurrencyPair(
            fxc.getMarketCode(),
            fxc.getDescription(),
            fxc.getMarketType(),
            fxc.getBidSide(),
            fxc.getAskSide(),
            fxc.getDecimal(),
            fxc.getQSDescription()
         );

         productFXCurrencyPairList.addSet(cp);
         productDescriptionList.addSet(fxc.getDescription());
         productQSDescriptionList.addSet(fxc.getQSDescription());
         productMarketCodeList.addSet(new Integer(fxc.getMarketCode()));

         // A failure while building quote tabs turns tab support off for the rest of this rebuild.
         if(supportQuoteTab) {
            try {
               updateQuoteTab(fxc);
            } catch(Throwable e) {
               this.supportQuoteTab = false; // don't support quote tab if any
                                            // error
               log.log(
                  Level.SEVERE,
                  "sQuoteTypeName and nType not found, Not Supporting quote tab",
                  e
               );
            }
         }

         int MarketCode = fxc.getMarketCode();

         // CFD trading turns on the first time a product outside the Forex category appears, and
         // the disclaimer menu is shown if the applet allows it.
         if(null != applet) {
            String sCategory = fxc.getCategory();
            if(sCategory.equals("Forex") == false) {
               if(isCFDProductTrading() == false) {
                  cfdProductTrading = true;
                  if(applet.isCFDDisclaimerShow()) {
                     applet.getMenu().setCFDDisclaimerVisible(true);
                  }
               }
            }
         }
      }

      // for quote tab
      if(supportQuoteTab) {
         // if there is no quote type, disable quote tab.
         if(productQuoteTypeList.size() == 0) {
            // With quote types missing on every product, the tab view is turned off.
            this.supportQuoteTab = false;
         } else {
            // add to "Custom" tab
            QuoteTabDetail customQuoteTabDetail = new QuoteTabDetail();
            // Type code 0 marks the Custom tab, which lists every product's quote server name.
            customQuoteTabDetail.setQuoteTypeCode(0);
            customQuoteTabDetail.setQuoteTypeName("Custom");
            productQuoteTabMap.put("Custom", customQuoteTabDetail);
            productQuoteTypeList.add("Custom");
            // Every entry in productQSDescriptionList is added to the Custom tab.
            for(int j = 0; j < productQSDescriptionList.size(); j++) {
               QuoteTabDetail quoteTabDetail = customQuoteTabDetail;
               String sQSDescription = (productQSDescriptionList.get(j))
                     .toString();
               quoteTabDetail.addAllCurrList(sQSDescription);
            }
         }
      }

      // Headless use stops here, after the lists are rebuilt and before any panel is touched.
      if(applet == null) {
         return;
      }

      // refresh chart fields(Include price deviation)
      // refresh account summary fields
      // refresh product facts fields
      // refresh advanced quote fields
      if(false == stressTest) {
         // Panels are reached through the frame manager's worker list, from last to first.
         InternalFrameWorker worker;
         List all = applet.getInternalFrameManager().getWorkerList();
         for(int i = all.size(); i-- > 0;) {
            worker = (InternalFrameWorker) all.get(i);
            JPanel panel = worker.getPanelMain();
            if(panel instanceof IFXPanel) {
               IFXPanel iFXPanel = (IFXPanel) panel;
               if(iFXPanel.getPanelName().equals("Chart")
                     || iFXPanel.getPanelName().equals(
                        "Account Summary"
                     )
                     || iFXPanel.getPanelName().equals(
                        "Product Facts"
                     )) {
                  iFXPanel.init(this); // Rebuild client product parameter according latest client product parameter
               }
               // Advanced Quote panels must implement IFXPanelEx; the cast fails for any other
               // class under that name.
               if(iFXPanel.getPanelName().equals("Advanced Quote")) {
                  IFXPanelEx panelEx = (IFXPanelEx) panel;
                  panelEx.onClientProductParamList();
               }
               // The Quote panel gets both flags, which control chart and full-window refreshes.
               if(true == (iFXPanel.getPanelName().equals("Quote"))) {
                  PanelQuoteControl quote = (PanelQuoteControl) panel;
                  
                  quote.onClientProductParamList(refreshChart, refreshAllWindows);
               }
            }
         }
      }
   }

   /**
    * Adds one product to its quote type tab. It creates the tab the first time a type name
    * appears, with the type code from nType, and skips products whose type name is missing or
    * already listed.
    */
   private void updateQuoteTab(FXClientProductParamEx fxClientProductParamEx)
         throws Exception {
      // A product without a type name belongs to no type tab, only to Custom.
      if(fxClientProductParamEx.getFXRowSet().isNull("sTypeName")) {
         return;
      }
      if(fxClientProductParamEx.getFXRowSet().getString("sTypeName") == null) {
         return;
      }

      QuoteTabDetail quoteTabDetail = null;
      // The type name is the tab key, so rows with the same name but different codes share the
      // first code seen.
      if(productQuoteTabMap.containsKey(fxClientProductParamEx.getFXRowSet()
            .getString("sTypeName")) == false) {
         quoteTabDetail = new QuoteTabDetail();
         quoteTabDetail.setQuoteTypeCode(fxClientProductParamEx.getFXRowSet()
               .getInt("nType"));
         quoteTabDetail.setQuoteTypeName(fxClientProductParamEx.getFXRowSet()
               .getString("sTypeName"));
         productQuoteTabMap.put(
            quoteTabDetail.getQuoteTypeName(),
            quoteTabDetail
         );
         productQuoteTypeList.add(quoteTabDetail.getQuoteTypeName());
      } else {
         quoteTabDetail = (QuoteTabDetail) productQuoteTabMap
               .get(fxClientProductParamEx.getFXRowSet().getString("sTypeName"));
      }
      String sQSDescription = fxClientProductParamEx.getFXRowSet().getString(
         "sDescription"
      );
      // Duplicate product names are skipped, so each tab lists each product once.
      if(quoteTabDetail.getAllProductList().contains(sQSDescription) == false) {
         quoteTabDetail.addAllCurrList(sQSDescription);
      }
   }

   /**
    * Replaces the daily EFP list from the server and returns it; no panels are refreshed.
    */
   public List refreshDailyEFPList() throws IOException, FXException {
      RequestCmd rc = new RequestCmd("getDailyOrderEFPListEx",
            2);
      rc.append(sessionID);
      rc.append((agent) ? 1 : 0);
      this.dailyEFPList = (ArrayList) sendRequestReply(rc);
      return this.dailyEFPList;
   }

   /**
    * Replaces the daily settle list and starts the execute-time baseline if it has none yet.
    */
   public List refreshDailySettleList() throws IOException, FXException {
      RequestCmd rc = new RequestCmd("getDailyOrderSettleListEx",
            2);
      rc.append(sessionID);
      rc.append((agent) ? 1 : 0);
      this.dailySettleList = (ArrayList) sendRequestReply(rc);
      updateSettleTimestamp();
      return this.dailySettleList;
   }

   /**
    * Replaces the daily order list only; unlike setDailyOrderList, it does not check for accepted
    * or failed pending orders.
    */
   public List refreshDailyOrderList() throws IOException, FXException {
      RequestCmd rc = new RequestCmd("getDailyOrderListEx",
            2);
      rc.append(sessionID);
      rc.append((agent) ? 1 : 0);
      this.dailyOrderList = (ArrayList) sendRequestReply(rc);
      return this.dailyOrderList;
   }

   /**
    * Reloads the client codes returned by the agent effective-margin query; CS users and clients
    * just get an empty list. Failures are logged and leave whatever was added so far.
    */
   public void refreshAEClientList() {
      AccountWorker accountWorker = null;
      FXResultSet fxResultSet = null;
      try {
         // Only non-CS agents query the server.
         if(isAgent() && !isCS()) {
            accountWorker = new AccountWorker(this);
            fxResultSet = accountWorker.getClientListWithEffMarginByAgent(
               this.getSessionID()
            );
            // Emptied before reading, so the list shows only the latest reply.
            this.aeClientList.clear();
            while(fxResultSet.next()) {
               try {
                  aeClientList.add(fxResultSet.getString("sClientCode")
                        .toString());
               } catch(Exception fe) {
                  fe.printStackTrace();
               }
            }
         } else {
            this.aeClientList.clear();
         }
      } catch(Exception e) {
         log.log(
            Level.SEVERE,
            "Error in refreshAEClientList",
            e
         );
      }
   }

   /**
    * For non-CS agents, reads the money-management mode. When it is positive, it reloads the PAMM
    * allocations into mmModeMap (all rows) and mmModeList (active and enabled rows), then sorts
    * the list. The failure flag records whether the whole refresh succeeded.
    */
   public void refreshAEPAMMList() {
      FXResultSet fxResultSet = null;
      try {
         if(isAgent() && !isCS()) {
            RequestCmd mmModeRq = new RequestCmd("spMMModeGet",
                  2);
            mmModeRq.append(sessionID);
            mmModeRq.append(this.branchCode);
            mmModeRq.append(this.agentInfo.getAgentCode());
            // The trailing 0 is a fixed request argument; agentInfo must already be loaded by
            // refreshSetting.
            mmModeRq.append(0);
            Serializable mmModeObj = sendRequestReply(mmModeRq);
            fxResultSet = (FXResultSet) mmModeObj;
            if(fxResultSet != null && fxResultSet.next()) {
               this.mmMode = fxResultSet.getInt("nMMMode");
            }
            // Mode 0 skips the allocation reload, so the previous list and map stay as they were.
            if(mmMode > 0) {
               RequestCmd mmModeAllocRq = new RequestCmd(
                  "spMMModeAllocationGet",
                  2
               );
               mmModeAllocRq.append(sessionID);
               mmModeAllocRq.append(0);
               Serializable mmModeAllocObj = sendRequestReply(mmModeAllocRq);
               fxResultSet = (FXResultSet) mmModeAllocObj;
               mmModeList.clear();
               FXPAMM fxpamm;
               // mmModeMap is not cleared first, so client codes missing from this reply keep
               // their old entries.
               while(fxResultSet != null && fxResultSet.next()) {
                  fxpamm = new FXPAMM(fxResultSet.getString("sClientCode"),
                        fxResultSet.getInt("nParam"), fxResultSet
                              .getInt("nStatus") == 1, fxResultSet.getInt("nClientActive") == 1);
                  mmModeMap.put(fxResultSet.getString("sClientCode"), fxpamm);
                  // Only rows with an active client and enabled status reach the sorted list.
                  if(fxpamm.getBClientActive() && fxpamm.getBStatus()) {
                     mmModeList.add(fxpamm);
                  }
               }
            }
            // sort by coefficient descending, then by client code
            for(int i = 0; i < mmModeList.size(); i++) {
               // A swap-based selection sort: each position ends up holding the highest
               // coefficient among the remaining rows, with ties going to the smaller client code.
               FXPAMM fxp = null, fxq = null, fxr = null;
               for(int j = i + 1; j < mmModeList.size(); j++) {
                  int u, v;
                  String w, x;
                  u = (fxp = (FXPAMM) mmModeList.get(i)).getNCoeff();
                  w = fxp.getSClientCode();
                  v = ((FXPAMM) mmModeList.get(j)).getNCoeff();
                  x = ((FXPAMM) mmModeList.get(j)).getSClientCode();
                  // Coefficients 5 and 5 with codes B and A swap, because B comes after A;
                  // coefficients 3 and 5 swap because 5 is higher.
                  if(u < v || (u == v && w.compareTo(x) > 0)) {
                     // Removing i first shifts the later element to j-1, and re-adding at i and
                     // then j puts the two rows back with their places swapped.
                     fxq = (FXPAMM) mmModeList.remove(i);
                     fxr = (FXPAMM) mmModeList.remove(j - 1);
                     mmModeList.add(i, fxr);
                     mmModeList.add(j, fxq);
                  }
               }
            }
         }
      } catch(Exception e) {
         // The PAMM getters see this flag and retry the refresh before returning data.
         this.aepammRefreshFailed = true;
         log.log(
            Level.SEVERE,
            "Error in refreshAEPAMMList",
            e
         );
         return;
      }
      this.aepammRefreshFailed = false;
   }

   /**
    * Sends the modified PAMM rows to the server as three semicolon-joined lists. On a non-negative
    * result, the local list and map are replaced with inPammArrayList; a negative result is
    * returned unchanged and -1 marks an exception.
    */
   public int setAEPAMMList(ArrayList inPammArrayList,
         ArrayList modifiedPammArrayList) {
      int result = 0;
      try {
         String clientCode = "";
         String nParam = "";
         String nStatus = "";
         if(isAgent() && !isCS()) {
            // For example, clients A and B with coefficients 3 and 5 and statuses on and off
            // become A;B;, 3;5; and 1;0;.
            for(int i = 0; i < modifiedPammArrayList.size(); i++) {
               FXPAMM fxpamm = (FXPAMM) modifiedPammArrayList.get(i);
               clientCode = clientCode + fxpamm.getSClientCode() + ";";
               nParam = nParam + (fxpamm.getNCoeff()) + ";";
               nStatus = nStatus + ((fxpamm.getBStatus()) ? 1 : 0) + ";";
            }

            // Only the changed rows are sent, while the full input list becomes the new local
            // state.
            RequestCmd rc = new RequestCmd("spMMModeAllocationSet",
                  2);
            rc.append(sessionID);

            rc.append(clientCode);
            rc.append(nParam);
            rc.append(nStatus);
            Serializable res = sendRequestReply(rc);
            FXResultSet fxResultSet = (FXResultSet) res;
            if(fxResultSet != null && fxResultSet.next()) {
               // The result is column 0 of the first row; with no row it stays 0, which counts as
               // success.
               result = fxResultSet.getInt(0);
            }
            if(result >= 0) {
               mmModeList.clear();
               // The list gets a shallow clone of the input, so the FXPAMM objects are shared with
               // the caller.
               mmModeList.addAll((ArrayList) inPammArrayList.clone());
               mmModeMap.clear();
               for(int i = 0; i < inPammArrayList.size(); i++) {
                  FXPAMM fxp = (FXPAMM) inPammArrayList.get(i);
                  mmModeMap.put(fxp.getSClientCode(), fxp);
               }
            } else {
               return result;
            }
         }
      } catch(Exception e) {
         log.log(
            Level.SEVERE,
            "Error in setAEPAMMList",
            e
         );
         return -1;
      }
      return result;
   }

   /**
    * Same as the other setAEPAMMList, but a connection failure shows the lost-server popup over
    * the given parent and returns -2.
    */
   public int setAEPAMMList(Component parent, 
         ArrayList inPammArrayList,
         ArrayList modifiedPammArrayList
   ) {
      int result = 0;
      try {
         String clientCode = "";
         String nParam = "";
         String nStatus = "";
         if(isAgent() && !isCS()) {
            for(int i = 0; i < modifiedPammArrayList.size(); i++) {
               FXPAMM fxpamm = (FXPAMM) modifiedPammArrayList.get(i);
               clientCode = clientCode + fxpamm.getSClientCode() + ";";
               nParam = nParam + (fxpamm.getNCoeff()) + ";";
               nStatus = nStatus + ((fxpamm.getBStatus()) ? 1 : 0) + ";";
            }

            RequestCmd rc = new RequestCmd("spMMModeAllocationSet",
                  2);
            rc.append(sessionID);

            rc.append(clientCode);
            rc.append(nParam);
            rc.append(nStatus);
            Serializable res = sendRequestReply(rc);
            FXResultSet fxResultSet = (FXResultSet) res;
            if(fxResultSet != null && fxResultSet.next()) {
               result = fxResultSet.getInt(0);
            }
            if(result >= 0) {
               mmModeList.clear();
               mmModeList.addAll((ArrayList) inPammArrayList.clone());
               mmModeMap.clear();
               for(int i = 0; i < inPammArrayList.size(); i++) {
                  FXPAMM fxp = (FXPAMM) inPammArrayList.get(i);
                  mmModeMap.put(fxp.getSClientCode(), fxp);
               }
            } else {
               return result;
            }
         }
      } catch(FXConnectionException e) {
         // The popup appears only for connection loss; other errors return -1 silently, after
         // logging.
         Helper.popupLostAppServerMessage(parent, resourceBundle);
         log.log(
            Level.SEVERE,
            "Error in setAEPAMMList - connection problem",
            e
         );
         return -2;
      } catch(Exception e) {
         log.log(
            Level.SEVERE,
            "Error in setAEPAMMList",
            e
         );
         return -1;
      }
      return result;
   }

   /**
    * Adds the specified client code into the list of activated clients.
    */
   public boolean addActivatedClient(String clientCode) {
      // Client codes are unique in the activated list; a duplicate returns false and leaves the
      // list unchanged.
      if(activatedClientList.contains(clientCode)) {
         return false;
      }
      return activatedClientList.add(clientCode);
   }

   /**
    * Returns false when the code was not activated.
    */
   public boolean removeActivatedClient(String clientCode) {
      return activatedClientList.remove(clientCode);
   }

   public boolean isActivatedClient(String clientCode) {
      return activatedClientList.contains(clientCode);
   }

   /**
    * Sorts the activated codes and maps each to its FXClient in the current branch. Codes with no
    * matching client are left out, so the result can be shorter than the activated list.
    */
   public ArrayList getActivatedClientList() {
      Object[] list = activatedClientList.toArray();

      // Sorting gives a stable order, so the first entry, used as the default client elsewhere, is
      // predictable.
      Arrays.sort(list);

      FXClient client;
      ArrayList returnList = new ArrayList(list.length);

      for(int i = 0; i < list.length; i++) {
         client = getClient((String) list[i]);
         if(client != null) {
            returnList.add(client);
         }
      }

      return returnList;
   }

   /**
    * Replaces the client list and resets activation. Clients active before but now missing count
    * as overridden; they trigger a popup, a settings and order reload, and panel refreshes. The
    * client parameters are always logged at the end.
    */
   public void setClientList(ArrayList newClientList) {
      // Taken before the list is cleared, so the earlier activated clients can be compared with
      // the new list.
      ArrayList preClient = new ArrayList(getActivatedClientList());
      String overrideClient = "";
      clientList.clear();
      for(int i = 0; i < newClientList.size(); i++) {
         clientList.add(newClientList.get(i));
      }

      // Clear activatedClientList
      activatedClientList.clear();

      // All client codes in branch are set as default activated clients on
      // start-up
      if(isAgent()) {
         // Agents start with every client activated; the reverse loop order does not matter,
         // because getActivatedClientList sorts.
         for(int i = clientList.size(); i-- > 0;) {
            addActivatedClient(((FXClient) clientList.get(i)).getClientCode());
         }
      } else {
         if(clientList != null && clientList.size() > 0) {
            // A client login activates only the first entry in the list.
            addActivatedClient(((FXClient) clientList.get(0)).getClientCode());
         }
      }
      // For example, earlier active C1 and C2 with only C1 left give overrideClient C2, and the
      // agent query string ;C2;.
      String overrideClientByAgent = ";";
      for(int i = 0; i < preClient.size(); ++i) {
         // getClient also checks the branch, so a client that moved to another branch also counts
         // as overridden.
         if(getClient(preClient.get(i).toString()) == null) {
            overrideClient += preClient.get(i).toString() + ",";
            overrideClientByAgent += preClient.get(i).toString() + ";";
         }
      }

      // Any missing client leaves a trailing comma, so a non-empty string means at least one
      // override.
      if(overrideClient.length() > 0) {
         // client overridden by a CS login, show warning MessageBox
         if(this.getFunctionCtrl().getBoolean(
            "showCSLoginAsOverrideByClientOrCSMsg"
         )) {
            // This popup keeps the trailing comma in the client list text; the other two popups
            // trim it.
            new MessagePopup(
               mainFrame, 
               this.resourceBundle.t("Override"),
               overrideClient + ": " + this.resourceBundle.t("CS Login"),
               -1, 
               this.applet.getResourceBundle()
            ).show();
         }
         // agent override client, popup warning with the override details
         else if(this.getFunctionCtrl().getBoolean("isNewAgentLoginError")) {
            // find which client get overrided by client or CS
            boolean isOverridedByAgent = true;
            // Collects one label per client that was overridden by someone other than this agent,
            // stacked vertically.
            JPanel message = new JPanel();
            message.setLayout(new BoxLayout(message, BoxLayout.Y_AXIS));

            try {
               AccountWorker worker = new AccountWorker(this);
               // Asks the server which listed clients were overridden and why; rows without a
               // client code are ignored.
               FXResultSet fxResultSet = worker
                     .getUserSessionOverrideCheckByAgent(
                        overrideClientByAgent,
                        this.getBranchCode()
                     );

               while(fxResultSet != null && fxResultSet.next()) {
                  String clientCode = "";
                  int loginOverrideStatus = -1;
                  try {
                     clientCode = fxResultSet.getString("sClientCode");
                     loginOverrideStatus = fxResultSet
                           .getInt("nLoginOverrideStatus");
                  } catch(FXFieldNotFoundException e) {
                     log
                           .log(
                              Level.WARNING,
                              " error get sClientCode, nLoginOverrideStatus from getUserSessionOverrideCheckByAgent",
                              e
                           );
                  }
                  // A row with a client code means some other login took over, so the detailed
                  // list is shown instead of the plain text.
                  if(!clientCode.equals("")) {
                     isOverridedByAgent = false; // have other override case,
                                                // not pure agent override
                                                // client
                     JLabel jlabel = new JLabel(
                        clientCode
                              + StatusMessageConst
                                    .getLoginOverrideByAgentDesc(
                                       resourceBundle,
                                       loginOverrideStatus
                                    )
                     );
                     message.add(jlabel);
                  }
               }
            } catch(Exception e) {
               log
                     .log(
                        Level.WARNING,
                        "find overrided by client/cs getUserSessionOverrideCheckByAgent",
                        e
                     );
            }

            // When the query names no other override, or fails, the plain client list message is
            // shown.
            if(isOverridedByAgent) {
               overrideClient = overrideClient.substring(
                  0, 
                  overrideClient.length() - 1
               ); // remove trailing comma
               new MessagePopup(
                  mainFrame, 
                  this.resourceBundle.t("Override"), 
                  overrideClient + " overrided by Client/CS", 
                  -1, 
                  this.applet.getResourceBundle(),
                  null,
                  1 
               ).show();
            } else {
               new MessagePopup(
                  mainFrame, 
                  this.resourceBundle.t("Override"), 
                  message, 
                  -1, 
                  this.applet.getResourceBundle(),
                  null,
                  1
               ).show();
            }

         } else {
            overrideClient = overrideClient.substring(
               0, 
               overrideClient.length() - 1
            ); // remove trailing comma
            new MessagePopup(
               mainFrame, 
               this.resourceBundle.t("Override"), 
               overrideClient + " overrided by Client/CS", 
               -1, 
               this.applet.getResourceBundle(),
               null,
               1
            ).show();
         }

         plManager.resetClientTotalFloatingPLMap(null); // current clients only

         recalculateOutstandingPremium();
         // Settings and orders reload under the reduced client set; failures are logged and the
         // panel refreshes still run.
         try {
            refreshSetting();
            refreshOrderList();
         } catch(Exception e) {
            log.log(
               Level.SEVERE,
               "Error in setClientList - refresh order list & setting",
               e
            );
         }

         refreshPanel("Outstanding Orders");
         refreshPanel("Trading Log");
         refreshPanel("Liquidation");
         refreshPanel("EFP");
         refreshPanel("Requote");
         refreshPanel("Limit Order");
         refreshPanel("Limit Open");
         refreshPanel("Limit Open Log");
         refreshPanel("Limit Settle");
         refreshPanel("Limit Settle Log");
         refreshPanel("Portfolio Summary");
      }

      // log the client parameters
      for(int i = 0; i < clientList.size(); i++) {
         // Logs each client's parameter keys and values, for diagnosis after every client list
         // change.
         FXClient client = (FXClient) clientList.get(i);
         HashMap clientParameters = client.getClientParameters();
         if(clientParameters != null) {
            Object[] keys = clientParameters.keySet().toArray();
            for(int j = 0; j < keys.length; ++j) {
               log.info(
                  keys
                        [j] + ":" + clientParameters.get(keys[j])
               );
            }
         }
      }
   }

   /**
    * Stores a shallow clone, so later changes to the caller's map are not seen here.
    */
   public void setPriceMap(HashMap pMap) {
      this.priceMap = (HashMap) pMap.clone();
   }

   public void setOpenPriceMap(HashMap pMap) {
      this.openPriceMap = (HashMap) pMap.clone();
   }

   /**
    * Writes the static map, so every instance and getCloseExRate see the new rates.
    */
   public void setCloseExRateMap(HashMap closeExRate) {
      ControlManager.closeExRateMap = (HashMap) closeExRate.clone();
   }

   /**
    * Starts a poller only when none is running, so repeated calls do not create extra threads.
    */
   public void startClientMapPolling() {
      // start the client map polling
      if(clientUpdateThread == null) {
         clientUpdateThread = new GetClientUpdateThread(this);
         clientUpdateThread.start();
      }
   }

   /**
    * Asks the poller to stop and waits up to one second for it to end, then drops the reference
    * whether or not it has finished.
    */
   public void stopClientMapPolling() {
      // stop the client map polling
      if(clientUpdateThread != null) {
         clientUpdateThread.setStop(true);
         try {
            // The wait is 1000 × 1 milliseconds, one second, so a stuck poll cannot block an
            // account switch for long.
            clientUpdateThread.join(1000 * 1);
         } catch(InterruptedException e) {
            log
                  .info("Unable to wait for client update thread to stop gracefully!");
         }
      }
      clientUpdateThread = null;
   }

   /**
    * Clears every open Account Summary panel; panels of another type that fail the cast are logged
    * and skipped.
    */
   public void clearAccountSummary() {
      if(applet == null) {
         return;
      }

      InternalFrameWorker worker;
      List all = applet.getInternalFrameManager().getWorkerList();
      for(int i = all.size(); i-- > 0;) {
         try {
            worker = (InternalFrameWorker) all.get(i);
            // Each worker panel is cast to IFXPanel; a failure affects only that panel.
            IFXPanel iFXPanel = (IFXPanel) worker.getPanelMain();
            if(iFXPanel.getPanelName().equals(
               "Account Summary"
            )) {
               ((PanelAccountSummary) iFXPanel).clearAccountSummary();
            }
         } catch(Exception e2) {
            log.log(
               Level.WARNING,
               "Error in clearAccountSummary",
               e2
            );
         }
      }
   }

   public MarketControlManager getMarketControlManager() {
      return this.marketControlManager;
   }

   /**
    * Sends an order-list change to the first open panel with this name. The account summary bar
    * goes to the info bar instead. Afterwards it pops up requote and pending tickets when the
    * daily lists hold any.
    */
   public void refreshPanel(String panelName) {
      if(applet == null) {
         return;
      }
      
      // for external info bar
      if(panelName.equals("Account Summary Bar")) {
         // The summary bar lives outside the internal frames, so it returns right after updating
         // the info bar.
         applet.getInfobar().onOrderListChange();
         return;
      }

      // remove all defunct worker threads
      applet.getInternalFrameManager().workerThreadListJoin();

      // Extra price subscriptions are renewed on every panel refresh while quote tabs are
      // supported.
      if(this.supportQuoteTab) {
         addExtraPriceProducts();
      }

      // for specify panel
      InternalFrameWorker worker;
      List all = applet.getInternalFrameManager().getWorkerList();
      for(int i = all.size(); i-- > 0;) {
         try {
            worker = (InternalFrameWorker) all.get(i);
            IFXPanel iFXPanel = (IFXPanel) worker.getPanelMain();
            if(iFXPanel.getPanelName().equals(panelName)) {
               iFXPanel.onOrderListChange();
               // Stops at the first match, so a second panel with the same name is not refreshed.
               break;
            }
         } catch(Exception e2) {
            log
                  .log(
                     Level.SEVERE,
                     "Error in refreshPanel - IFXPanel.onOrderListChange",
                     e2
                  );
         }
      }

      if(applet != null) {
         // Counts requote data in the daily settle and order lists; any positive count brings up
         // the ticket popup.
         if(UtilWorker.getRequoteDataCount(dailySettleList, dailyOrderList) > 0) {
            applet.popupRequoteAndPendingTickets();
         }
      }
   }

   /**
    * Clears clients, resets the branch and session to their logged-out values, stops polling and
    * closes the socket; appServerDown is left as it was.
    */
   public void close() {
      clientList.clear();
      activatedClientList.clear();
      // the user has been logged-out, so reset the values
      branchCode = -1;
      sessionID = "";
      stopClientMapPolling();
      if(connection != null) {
         connection.close();
      }
   }

   /**
    * Replacing the account list refreshes both the summary panel and the summary bar.
    */
   public void setClientAccountList(ArrayList newList) {
      this.clientAccountList = newList;

      refreshPanel("Account Summary");
      refreshPanel("Account Summary Bar");
   }

   public void setClientDiscountList(ArrayList newList) {
      this.clientDiscountList = newList;

      refreshPanel("Account Summary");
   }

   /**
    * Copies the entries into the same list object, so references held through
    * getPrevProductParamList see the update; null leaves it empty.
    */
   public void setPrevProductParamList(ArrayList _productParamList) {
      if(prevProductParamList.isEmpty() == false) {
         prevProductParamList.clear();
      }

      if(_productParamList == null) {
         return;
      }

      for(int i = 0; i < _productParamList.size(); i++) {
         prevProductParamList.add(_productParamList.get(i));
      }
   }

   /**
    * Installs a new product list from polling. It rebuilds the light map, compares the new rows
    * with the previous list, stores the new copy, and rebuilds lists and panels. The comparison
    * result is passed as the full-window refresh flag.
    */
   public void setClientProductParamList(ArrayList newList) {
      this.productParamList = newList;

      // build clientProductParamLight
      rebuildProductParamLightMap();

      // isProductParamListChanged returns false when rows differ, so the negation is true when a
      // refresh is needed.
      boolean isNeedRefreshChart = true;
      if(prevProductParamList != null) {
         isNeedRefreshChart = !isProductParamListChanged(
            productParamList,
            prevProductParamList
         );
      } else {
         // Set true for first time
         isNeedRefreshChart = true;
      }

      // Remember to update PrevClientProductParamlist
      this.setPrevProductParamList(productParamList);

      // The chart flag is false here; only the window refresh depends on the comparison.
      this.rebuildProductList(false, isNeedRefreshChart);

      // Product-related panels are refreshed by name after the lists are rebuilt.
      refreshPanel("Chart");
      refreshPanel("Quote");
      refreshPanel("Account Summary");
      refreshPanel("Product Facts");
      try {
         if(this.marketTicketPanel == null){
            return;
         }
         // Only market tickets that implement the listener are told; a missing ticket returns
         // early.
         if(this.marketTicketPanel instanceof MarketTicketRefreshListener){
            MarketTicketRefreshListener listener = (MarketTicketRefreshListener)this.marketTicketPanel;
            listener.onClientProductParamListRefresh();
         }
      } catch(Exception e) {
         log.log(
            Level.SEVERE,
            "err in refresh market ticket client product param",
            e
         );
      }
   }

   // returns false when a product row differs between the two lists
   private boolean isProductParamListChanged(ArrayList newParamList,
         ArrayList oldParamList) {
      // Also returns false for a null list, different sizes or an empty new list. True means every
      // row matched by market and client code has the same compared fields.
      if(oldParamList == null || newParamList == null) {
         return false;
      }

      if(oldParamList.size() != newParamList.size()) {
         return false;
      }

      if(newParamList.size() <= 0) {
         return false;
      }

      // Pairs rows by market and client code in nested loops; a new row with no match in the old
      // list is skipped, not counted as a change.
      for(int i = 0; i < newParamList.size(); i++) {
         FXClientProductParamEx newClientProductParamEx = (FXClientProductParamEx) newParamList
               .get(i);
         for(int j = 0; j < oldParamList.size(); j++) {
            FXClientProductParamEx oldClientProductParamEx = (FXClientProductParamEx) oldParamList
                  .get(j);
            // The first old row with the same market and client is the only one compared for this
            // new row.
            if(newClientProductParamEx.getMarketCode() == oldClientProductParamEx
                  .getMarketCode()
                  && newClientProductParamEx.getClientCode().equals(
                     oldClientProductParamEx.getClientCode()
                  )) {
               // has same marketCode, compare dirty field
               boolean ff = isProductRowChanged(
                  newClientProductParamEx,
                  oldClientProductParamEx
               );
               if(ff) {
                  return false;
               } else {
                  break;
               }
            } else {
               continue;
            }
         }
      }

      return true;
   }

   /**
    * Compares nine fields between two product rows and returns true at the first difference:
    * contract size, commission, margins, types, discount, tradability and visibility.
    */
   private boolean isProductRowChanged(
      FXClientProductParamEx newRow, 
      FXClientProductParamEx oldRow
   ) {
      // A null value in the new row throws inside equals; the Throwable handler then reports a
      // change.
      try {
         // check contractSize
         if(!newRow.getFXRowSet().get("nContractSize").equals(
            oldRow.getFXRowSet().get("nContractSize")
         )) {
            return true;
         }

         // check commission
         if(!newRow.getFXRowSet().get("numDayCommission").equals(
            oldRow.getFXRowSet().get("numDayCommission")
         )) {
            return true;
         }

         // check Margin Day
         if(!newRow.getFXRowSet().get("numDayMargin").equals(
            oldRow.getFXRowSet().get("numDayMargin")
         )) {
            return true;
         }

         // check Margin day hedge
         if(!newRow.getFXRowSet().get("numDayHedgeMargin").equals(
            oldRow.getFXRowSet().get("numDayHedgeMargin")
         )) {
            return true;
         }

         // check Margin type
         if(!newRow.getFXRowSet().get("nMarginType").equals(
            oldRow.getFXRowSet().get("nMarginType")
         )) {
            return true;
         }

         // check Commission type
         if(!newRow.getFXRowSet().get("nCommissionType").equals(
            oldRow.getFXRowSet().get("nCommissionType")
         )) {
            return true;
         }

         // check numDiscountCommission
         if(!newRow.getFXRowSet().get("numDiscountCommission").equals(
            oldRow.getFXRowSet().get("numDiscountCommission")
         )) {
            return true;
         }

         // check Tradability
         if(!newRow.getFXRowSet().get("nTradability").equals(
            oldRow.getFXRowSet().get("nTradability")
         )) {
            return true;
         }

         // check Visibility
         if(!newRow.getFXRowSet().get("nVisibility").equals(
            oldRow.getFXRowSet().get("nVisibility")
         )) {
            return true;
         }
      } catch(Throwable t) {
         log.log(
            Level.SEVERE,
            "isRowRefreshRequired Error",
            t
         );
         return true; // use worst case, let outer loop to refresh chart
      }

      return false;
   }

   /**
    * Stores the list of the client's outstanding orders and recalculates the
    * outstanding premium
    */
   public void setOutstandingOrderList(ArrayList oList, boolean bShowSettleRefMsg) {
      // Sets the outstanding-time baseline the first time, then recalculates premium, optionally
      // refreshes panels, then recalculates P&L.
      this.outstandingOrderList = oList;

      // The baseline is set only while it is null, so later calls keep the first value until
      // processOrderChanges moves it forward.
      updateOutstandingTimestamp();

      recalculateOutstandingPremium();

      // Outstanding changes touch five views, including the summary bar, which goes to the info
      // bar.
      if(bShowSettleRefMsg) {
         System.out.println("Refresh outstanding list");
         refreshPanel("Outstanding Orders");
         refreshPanel("Account Summary");
         refreshPanel("Trading Log");
         refreshPanel("Requote");
         refreshPanel("Account Summary Bar");
      }

      // recalculate P&L so the floating P&L is updated without delay
      if(plManager != null) {
         plManager.recalculateOrderPL(null, null);
      }
   }

   /**
    * Stores the list of the client's outstanding EFP orders
    */
   public void setOutstandingEFPList(ArrayList eList, boolean bShowSettleRefMsg) {
      // Stores the list; panels refresh only when the flag is set.
      this.outstandingEFPList = eList;

      if(bShowSettleRefMsg) {
         refreshPanel("Outstanding Orders");
         refreshPanel("Trading Log");
         refreshPanel("Liquidation");
         refreshPanel("EFP");
      }
   }

   /**
    * Updates the list of the client's daily orders.
    */
   public void setDailyOrderList(ArrayList dList, boolean bShowSettleRefMsg) {
      // Order acceptance and failure are checked right after the list is stored; the daily settle
      // list is not examined here.
      this.dailyOrderList = dList;
      // Checks only the order side, leaving pending settle tickets alone.
      processOrderChanges(true, false);

      // update requote/market, delay and pending price tickets
      if(bShowSettleRefMsg) {
         refreshPanel("Outstanding Orders");
         refreshPanel("Trading Log");
         refreshPanel("Requote");
         refreshPanel("Advanced Option View");
      }
   }

   /**
    * Updates the list of the client's daily order settles.
    */
   public void setDailyOrderSettleList(ArrayList sList, boolean bShowSettleRefMsg) {
      // The execute-time baseline is set before processing, so on the first load, settles that are
      // already executed are not reported as new.
      this.dailySettleList = sList;
      updateSettleTimestamp();
      processOrderChanges(false, true);

      // update requote/market, delay and pending price tickets
      if(bShowSettleRefMsg) {
         refreshPanel("Outstanding Orders");
         refreshPanel("Trading Log");
         refreshPanel("Liquidation");
         refreshPanel("EFP");
         refreshPanel("Requote");
      }
   }

   /**
    * Only while unset: it takes the newest outstanding time among current orders, or Timestamp(0)
    * when none has one.
    */
   private void updateOutstandingTimestamp() {
      if(lastSeenOutstanding == null && outstandingOrderList != null) {
         Object orderObj;
         FXOrder order;
         // Timestamp(0) is the epoch, so any real outstanding time is after it.
         Timestamp tempDate, newDate = new Timestamp(0);

         for(Iterator it = outstandingOrderList.iterator(); it.hasNext();) {
            orderObj = it.next();
            order = (FXOrder) orderObj;
            if((tempDate = order.getOutstanding()) != null) {
               if(tempDate.after(newDate)) {
                  newDate = tempDate;
               }
            }
         }
         lastSeenOutstanding = newDate;
      }
   }

   /**
    * Same as the outstanding baseline, but only settles with status 2 count toward the newest
    * execute time.
    */
   private void updateSettleTimestamp() {
      if(lastSeenExecute == null && dailySettleList != null) {
         Object settleObj;
         FXOrderSettle settle;
         Timestamp tempDate, newDate = new Timestamp(0);
         int iStatus;

         for(Iterator it = dailySettleList.iterator(); it.hasNext();) {
            settleObj = it.next();
            settle = (FXOrderSettle) settleObj;
            // Status 2 is the executed settle status that processOrderChanges also uses for
            // acceptance.
            if((iStatus = settle.getOrderSettleStatusType()) == 2) {
               if((tempDate = settle.getExecute()) != null) {
                  if(tempDate.after(newDate)) {
                     newDate = tempDate;
                  }
               }
            }

         }
         lastSeenExecute = newDate;
      }
   }

   /**
    * Compares daily orders and settles with pending tickets and the last-seen times. It plays
    * sounds for accepted pending or newer limit orders, collects partial fills and failures into a
    * reply table, moves the last-seen times forward, and shows the table when there are any rows.
    */
   private void processOrderChanges(boolean isOrder, boolean isSettle) {
      int iStatus, orderSettleType;
      ArrayList replies = null;
      FXOrder order;
      FXOrderSettle settle;
      Long ticketNo;
      Timestamp tempDate, newOutstanding, newExecute;
      FXCurrencyPair fxCurrencyPair = null;

      // The working times start from the last-seen values, or the epoch, and only move later
      // during the scan.
      if(lastSeenOutstanding == null) {
         newOutstanding = null;
      } else {
         newOutstanding = lastSeenOutstanding;
      }
      if(newOutstanding == null) {
         newOutstanding = new Timestamp(0);
      }

      if(lastSeenExecute == null) {
         newExecute = null;
      } else {
         newExecute = lastSeenExecute;
      }
      if(newExecute == null) {
         newExecute = new Timestamp(0);
      }

      // The daily order list must be set; each order is handled in its own try, so one bad row is
      // logged and skipped.
      if(isOrder) {
         for(int i = 0; i < dailyOrderList.size(); ++i) {
            try {
               order = (FXOrder) dailyOrderList.get(i);
               iStatus = order.getOrderStatusType();
               orderSettleType = order.getOrderType();

               // A pending open order is only remembered here; it is reported once a later call
               // sees its final state.
               if(FEConst.isOpenOrderPending(order, 1)) {
                  // only add to pending list, do not alert
                  ticketNo = new Long(order.getTicket());
                  if(!pendingOrderTickets.contains(ticketNo)) {
                     pendingOrderTickets.add(ticketNo);
                  }
               } else if(iStatus != 8 && iStatus != 10) {
                  // Status 8 and 10 go to the failure branch below; status 1 records the
                  // outstanding time and checks for acceptance.
                  if(iStatus == 1) {
                     // remember the latest outstanding time
                     tempDate = order.getOutstanding();
                     if(tempDate != null && tempDate.after(newOutstanding)) {
                        newOutstanding = tempDate;
                     }
                     // Removing the ticket here means the acceptance sound and partial-fill row
                     // happen once per ticket.
                     ticketNo = new Long(order.getTicket());
                     if(pendingOrderTickets.contains(ticketNo)) { // the trade
                                                               // was created in
                                                               // online mode
                                                               // remove from
                                                               // the pending
                                                               // list
                        pendingOrderTickets.remove(ticketNo);
                        log
                              .info("Dealer accepted OPEN order. Sound is "
                                    + ((this.getFunctionCtrl().getBoolean(
                                       "isPlaySoundOnPendingOrderAccepted"
                                    )) ? "on" : "off") + ". Sound effect is "
                                    + ((preferences.getEnableSoundEffect()) ? "enabled"
                                          : "disabled"));
                        // Sound plays only when the function flag and the user's preference are
                        // both on.
                        if(this.getFunctionCtrl().getBoolean(
                           "isPlaySoundOnPendingOrderAccepted"
                        ) && preferences.getEnableSoundEffect()) {
                           soundClip.play();
                        }

                        // A partial fill shows as an original size different from the current
                        // size.
                        FXOrderEx ex = (FXOrderEx) dailyOrderList.get(i);
                        // report a partial fill
                        if(ex.getFXRowSet().getBigDecimal("nOrgOrderSize")
                              .compareTo(order.getSize()) != 0) {
                           // The first row of replies is the column header, added once before the
                           // first data row.
                           if(replies == null) {
                              replies = new ArrayList();

                              ArrayList columnNames = new ArrayList();
                              columnNames.add(this.resourceBundle
                                    .t("Account No."));
                              columnNames.add(this.resourceBundle
                                    .t("Open/Settle"));
                              columnNames.add(this.resourceBundle
                                    .t("Curr."));
                              columnNames.add(this.resourceBundle
                                    .t("B/S"));
                              columnNames.add(this.resourceBundle
                                    .t("Status"));
                              columnNames.add(this.resourceBundle
                                    .t("Ticket No."));
                              columnNames.add(this.resourceBundle
                                    .t("Price"));
                              columnNames.add(this.resourceBundle
                                    .t("Size"));
                              columnNames.add(this.resourceBundle
                                    .t("To Settle"));
                              replies.add(columnNames);

                           }

                           // Currency pair lookup falls back to the built-in pairs for codes
                           // missing from the product list.
                           fxCurrencyPair = this.getFXCurrencyPair(order
                                 .getMarketCode());

                           // Columns in order: account, open or settle, pair, side, status,
                           // ticket, price, size, and To Settle as N/A for opens.
                           ArrayList rlist = new ArrayList();
                           rlist.add(order.getClientCode());
                           rlist.add(this.resourceBundle.t("Open"));
                           rlist.add(this.getFXCurrencyPair(order.getMarketCode()));
                           rlist.add(
                              (order.getSide() == 1) ? this.resourceBundle.t("Sell") : this.resourceBundle
                                    .t("Buy")
                           );

                           rlist.add(this.resourceBundle.t("Partially Filled"));
                           rlist.add(ticketNo.toString());
                           rlist.add(Helper.formatDecimal(
                              order.getPrice(),
                              fxCurrencyPair
                           ));
                           rlist.add(String.valueOf(order.getSize()));
                           rlist.add(this.resourceBundle.t("N/A"));

                           replies.add(rlist);
                        }
                     } else if((orderSettleType >= 3 && orderSettleType <= 7)
                           && tempDate != null && lastSeenOutstanding != null
                           && tempDate.after(lastSeenOutstanding)) {
                        // Limit open types 3 to 7 count as accepted when their outstanding time is
                        // after the baseline from the start of this call.
                        log
                              .info("Limit OPEN order is accepted. Sound is "
                                    + ((this.getFunctionCtrl().getBoolean(
                                       "isPlaySoundOnLimitOrderAccepted"
                                    )) ? "on" : "off") + ". Sound effect is "
                                    + ((preferences.getEnableSoundEffect()) ? "enabled"
                                          : "disabled"));
                        if(this.getFunctionCtrl().getBoolean(
                           "isPlaySoundOnLimitOrderAccepted"
                        ) && preferences.getEnableSoundEffect()) {
                           soundClip.play();
                        }
                     }
                  }
               } else {
                  // price expired or timed out
                  ticketNo = new Long(order.getTicket());
                  if(pendingOrderTickets.contains(ticketNo)) { // the trade was
                                                            // created in online
                                                            // mode remove from
                                                            // the pending list
                     pendingOrderTickets.remove(ticketNo);

                     if(replies == null) {
                        replies = new ArrayList();

                        ArrayList columnNames = new ArrayList();
                        columnNames.add(this.resourceBundle
                              .t("Account No."));
                        columnNames.add(this.resourceBundle
                              .t("Open/Settle"));
                        columnNames.add(this.resourceBundle
                              .t("Curr."));
                        columnNames.add(this.resourceBundle
                              .t("B/S"));
                        columnNames.add(this.resourceBundle
                              .t("Status"));
                        columnNames
                              .add(this.resourceBundle.t("Ticket No."));
                        columnNames.add(this.resourceBundle
                              .t("Price"));
                        columnNames.add(this.resourceBundle
                              .t("Size"));
                        columnNames.add(this.resourceBundle
                              .t("To Settle"));
                        replies.add(columnNames);

                     }

                     // add to error list
                     fxCurrencyPair = this.getFXCurrencyPair(order
                           .getMarketCode());

                     ArrayList rlist = new ArrayList();
                     rlist.add(order.getClientCode());
                     rlist.add(this.resourceBundle.t("Open"));
                     rlist.add(this.getFXCurrencyPair(order.getMarketCode()));
                     rlist.add(
                        (order.getSide() == 1) ? this.resourceBundle.t("Sell") : this.resourceBundle.t("Buy")
                     );

                     // Status 8 shows as price expired; status 10 shows as timeout, in red.
                     String cancelledStatus = (iStatus == 8) ? this.resourceBundle
                           .t("Price Expired - Failed") : this.resourceBundle
                              .t("Timeout");
                     // ConfrmObject carries the text plus a red colour for the confirmation table.
                     rlist.add(new ConfrmObject(cancelledStatus, Color.RED, null));
                     rlist.add(ticketNo.toString());
                     rlist.add(Helper.formatDecimal(
                        order.getPrice(),
                        fxCurrencyPair
                     ));
                     rlist.add(String.valueOf(order.getSize()));
                     rlist.add(this.resourceBundle.t("N/A"));

                     replies.add(rlist);
                  }
               }
            } catch(Exception pe) {
               log.log(
                  Level.WARNING,
                  "Error in processingOrderInfo - dailyOrderList",
                  pe
               );
            }
         }
      }

      // Settle processing mirrors the order side, with failure statuses 7 and 9 and executed
      // status 2.
      if(isSettle) {
         for(int i = 0; i < dailySettleList.size(); ++i) {
            try {
               settle = (FXOrderSettle) dailySettleList.get(i);
               ticketNo = new Long(settle.getTicket());
               iStatus = settle.getOrderSettleStatusType();
               orderSettleType = settle.getOrderSettleType();

               // Pending settles are remembered until a final status arrives.
               if(FEConst.isSettleOrderPending(settle, 1)) {
                  // only add to pending list, do not alert
                  if(!pendingSettleTickets.contains(ticketNo)) {
                     pendingSettleTickets.add(ticketNo);
                  }
               } else if(iStatus != 7 && iStatus != 9) {
                  // Only executed settles move the execute time forward and can count as accepted.
                  if(iStatus == 2) {
                     // remember the latest execute time
                     tempDate = settle.getExecute();
                     if(tempDate != null && tempDate.after(newExecute)) {
                        newExecute = tempDate;
                     }
                     if(pendingSettleTickets.contains(ticketNo)) { // the trade
                                                                 // was created
                                                                 // in online
                                                                 // mode remove
                                                                 // from the
                                                                 // pending
                                                                 // list
                        pendingSettleTickets.remove(ticketNo);
                        log
                              .info("Dealer accepted SETTLE order. Sound is "
                                    + ((this.getFunctionCtrl().getBoolean(
                                       "isPlaySoundOnPendingOrderAccepted"
                                    )) ? "on" : "off") + ". Sound effect is "
                                    + ((preferences.getEnableSoundEffect()) ? "enabled"
                                          : "disabled"));
                        if(this.getFunctionCtrl().getBoolean(
                           "isPlaySoundOnPendingOrderAccepted"
                        ) && preferences.getEnableSoundEffect()) {
                           soundClip.play();
                        }

                        // The Ex subclass supplies the original size used to detect a partial
                        // fill.
                        FXOrderSettleEx ex = (FXOrderSettleEx) dailySettleList
                              .get(i);
                        // report a partial fill
                        if(ex.getFXRowSet().getBigDecimal("nOrgOrderSize")
                              .compareTo(settle.getSize()) != 0) {
                           if(replies == null) {
                              replies = new ArrayList();

                              ArrayList columnNames = new ArrayList();
                              columnNames.add(this.resourceBundle
                                    .t("Account No."));
                              columnNames.add(this.resourceBundle
                                    .t("Open/Settle"));
                              columnNames.add(this.resourceBundle
                                    .t("Curr."));
                              columnNames.add(this.resourceBundle
                                    .t("B/S"));
                              columnNames.add(this.resourceBundle
                                    .t("Status"));
                              columnNames
                                    .add(this.resourceBundle
                                          .t("Ticket No."));
                              columnNames.add(this.resourceBundle
                                    .t("Price"));
                              columnNames.add(this.resourceBundle
                                    .t("Size"));
                              columnNames.add(this.resourceBundle
                                    .t("To Settle"));
                              replies.add(columnNames);
                           }
                           FXCurrencyPair fxCurrencyPair1 = this
                                 .getFXCurrencyPair(settle.getMarketCode());
                           ArrayList rlist = new ArrayList();
                           rlist.add(settle.getClientCode());
                           rlist.add(this.resourceBundle
                                 .t("Settle"));
                           rlist
                                 .add(this.getFXCurrencyPair(settle
                                       .getMarketCode()));
                           rlist.add(
                              (settle.getSide() == 1) ? this.resourceBundle
                                    .t("Sell")
                                    : this.resourceBundle.t("Buy")
                           );

                           rlist.add(this.resourceBundle
                                 .t("Partially Filled"));
                           rlist.add(ticketNo.toString());
                           rlist.add(Helper.formatDecimal(
                              settle.getPrice(),
                              fxCurrencyPair1
                           ));
                           rlist.add(String.valueOf(settle.getSize()));
                           // The To Settle column shows the opened position as open date, #open
                           // order and open price; the date is empty when missing.
                           String openDateStr = (settle.getOpenDate() == null) ? ""
                                 : Helper.getServerFormatDateSTZ(settle.getOpenDate());
                           String openOrderStr = openDateStr + " #"
                                 + String.valueOf(settle.getOpenOrder()) + " "
                                 + Helper.formatDecimal(
                                    settle.getOpenPrice(),
                                    fxCurrencyPair1
                                 );
                           rlist.add(openOrderStr);
                           replies.add(rlist);
                        }

                     } else if((orderSettleType >= 3 && orderSettleType <= 7)
                           && tempDate != null && lastSeenExecute != null
                           && tempDate.after(lastSeenExecute)) {
                        // Newer limit settles of types 3 to 7 only play a sound; they add no row
                        // to the reply table.
                        log
                              .info("Limit SETTLE order is accepted. Sound is "
                                    + ((this.getFunctionCtrl().getBoolean(
                                       "isPlaySoundOnLimitOrderAccepted"
                                    )) ? "on" : "off") + ". Sound effect is "
                                    + ((preferences.getEnableSoundEffect()) ? "enabled"
                                          : "disabled"));
                        if(this.getFunctionCtrl().getBoolean(
                           "isPlaySoundOnLimitOrderAccepted"
                        ) && preferences.getEnableSoundEffect()) {
                           soundClip.play();
                        }
                     }
                  } else {
                     // any other status ends the pending state; remove it so
                     // the same order is not reported again
                     if(pendingSettleTickets.contains(ticketNo)) {
                        // Statuses other than executed or failed still end the pending state, so
                        // no popup follows later.
                        pendingSettleTickets.remove(ticketNo);
                     }
                  }
               } else if(pendingSettleTickets.contains(ticketNo)) { // price
                                                                  // expired or
                                                                  // timed out
                  pendingSettleTickets.remove(ticketNo);

                  // A failed settle is only reported when its ticket was pending, so failures from
                  // other sessions are not shown.
                  if(replies == null) {
                     replies = new ArrayList();

                     ArrayList columnNames = new ArrayList();
                     columnNames.add(this.resourceBundle
                           .t("Account No."));
                     columnNames.add(this.resourceBundle
                           .t("Open/Settle"));
                     columnNames.add(this.resourceBundle
                           .t("Curr."));
                     columnNames.add(this.resourceBundle
                           .t("B/S"));
                     columnNames.add(this.resourceBundle
                           .t("Status"));
                     columnNames
                           .add(this.resourceBundle.t("Ticket No."));
                     columnNames.add(this.resourceBundle
                           .t("Price"));
                     columnNames.add(this.resourceBundle
                           .t("Size"));
                     columnNames.add(this.resourceBundle
                           .t("To Settle"));
                     replies.add(columnNames);
                  }

                  // add to error list
                  fxCurrencyPair = this.getFXCurrencyPair(settle
                        .getMarketCode());

                  ArrayList rlist = new ArrayList();
                  rlist.add(settle.getClientCode());
                  rlist.add(this.resourceBundle.t("Settle"));
                  rlist.add(this.getFXCurrencyPair(settle.getMarketCode()));
                  rlist.add(
                     (settle.getSide() == 1) ? this.resourceBundle.t("Sell") : this.resourceBundle
                           .t("Buy")
                  );

                  // Status 7 shows as price expired, and any other failure status shows as
                  // timeout.
                  String cancelledStatus = (iStatus == 7) ? this.resourceBundle
                        .t("Price Expired - Failed") : this.resourceBundle
                           .t("Timeout");
                  rlist.add(new ConfrmObject(cancelledStatus, Color.RED, null));
                  rlist.add(ticketNo.toString());
                  rlist.add(Helper.formatDecimal(
                     settle.getPrice(),
                     fxCurrencyPair
                  ));
                  rlist.add(String.valueOf(settle.getSize()));

                  String openDateStr = (settle.getOpenDate() == null) ? ""
                        : Helper.getServerFormatDateSTZ(settle.getOpenDate());
                  String openOrderStr = openDateStr + " #"
                        + String.valueOf(settle.getOpenOrder()) + " "
                        + Helper.formatDecimal(
                           settle.getOpenPrice(),
                           fxCurrencyPair
                        );
                  rlist.add(openOrderStr);

                  replies.add(rlist);
               }
            } catch(Exception pe) {
               log.log(
                  Level.WARNING,
                  "Error in processingOrderInfo - dailySettleList",
                  pe
               );
            }
         }
      }

      // The times only move forward if a baseline was set earlier; otherwise the scan result is
      // dropped and a warning is logged.
      if(lastSeenOutstanding != null) {
         lastSeenOutstanding = newOutstanding;
      } else {
         log
               .log(
                  Level.WARNING,
                  "Warning in processingOrderInfo - dtLastSeenOutstanding is not initialized."
               );
      }

      if(lastSeenExecute != null) {
         lastSeenExecute = newExecute;
      } else {
         log
               .log(
                  Level.WARNING,
                  "Warning in processingOrderInfo - dtLastSeenExecute is not initialized."
               );
      }

      if(replies != null) {
         // display the reply messages
         ArrayList[] al = new ArrayList[replies.size()];
         // Turns the header row and data rows into the array form that PanelConfirmation takes.
         for(int ii = 0; ii < replies.size(); ii++) {
            al[ii] = (ArrayList) replies.get(ii);
         }
         // The confirmation panel is shown as a dialog over the main frame, titled as the market
         // order reply.
         PanelConfirmation pc = new PanelConfirmation(this.resourceBundle);
         pc.init(null, new int[1], al, this.resourceBundle.t("Market Order Reply"), null);
         Helper.dialogPopup(
            this.resourceBundle.t("Market Order Reply"), 
            pc, 
            getMainFrame()
         );
      }

   }

   /**
    * Registers a newly placed open ticket so the next refresh can report its acceptance or
    * failure; duplicates are ignored.
    */
   public void addPendingOrder(Long ticketNo) {
      if(pendingOrderTickets.contains(ticketNo) == false) {
         pendingOrderTickets.add(ticketNo);
      }
   }

   /**
    * Same as addPendingOrder, for settle tickets checked against the daily settle list.
    */
   public void addPendingSettleOrder(Long ticketNo) {
      if(pendingSettleTickets.contains(ticketNo) == false) {
         pendingSettleTickets.add(ticketNo);
      }
   }

   /**
    * Stores the daily EFP list; no pending-ticket processing applies to EFP rows.
    */
   public void setDailyOrderEFPList(ArrayList efpList, boolean bShowSettleRefMsg) {
      this.dailyEFPList = efpList;

      if(bShowSettleRefMsg) {
         refreshPanel("Outstanding Orders");
         refreshPanel("Trading Log");
         refreshPanel("Liquidation");
         refreshPanel("EFP");
      }
   }

   /**
    * Stores limit open orders and optionally refreshes all five limit views.
    */
   public void setLimitOpenList(ArrayList limitOpList, boolean bShowSettleRefMsg) {
      this.limitOpenList = limitOpList;

      if(bShowSettleRefMsg) {
         refreshPanel("Limit Order");
         refreshPanel("Limit Open");
         refreshPanel("Limit Open Log");
         refreshPanel("Limit Settle");
         refreshPanel("Limit Settle Log");
      }
   }

   /**
    * Limit settle changes refresh only the limit order and limit settle views.
    */
   public void setLimitSettleList(ArrayList limitSettList, boolean bShowSettleRefMsg) {
      this.limitSettleList = limitSettList;

      if(bShowSettleRefMsg) {
         refreshPanel("Limit Order");
         refreshPanel("Limit Settle");
         refreshPanel("Limit Settle Log");
      }
   }

   /**
    * The first call fixes the login-time reference from the current server-time estimate; later
    * calls only update the server time and offset.
    */
   public void setServerTime(Date time, long localTimeDiff) {
      this.serverTime = time;
      this.serverLocalTimeDiff = localTimeDiff;
      if(serverTimeAtLogin == -1) {
         this.serverTimeAtLogin = getCurrentServerTime();
      }
   }

   /**
    * For example, a login reference of 1,000,000 and current server time of 1,060,000 gives 60,000
    * milliseconds; before any server time arrives it gives 0.
    */
   public long getLoginTimeMillis() {
      if(serverTimeAtLogin == -1) {
         return 0;
      }
      return getCurrentServerTime() - serverTimeAtLogin;
   }

   /**
    * Only a change of level flags the applet's account summary, so repeats of the same level cause
    * no redraw.
    */
   public void setCurrentMarginAlertLevel(int marginAlertLevel) {
      if(this.currentMarginAlertLevel != marginAlertLevel) {
         this.currentMarginAlertLevel = marginAlertLevel;
         this.applet.accountSummaryAlertChange = true;
      }
   }

   public int getCurrentMarginAlertLevel() {
      return this.currentMarginAlertLevel;
   }

   /**
    * Plain setter for the first margin call alert timestamp string; the second and third setters
    * below work the same way.
    */
   public void setnMCAlertTS1(String ms) {
      this.marginCallAlertTs1 = ms;
   }

   public void setnMCAlertTS2(String ms) {
      this.marginCallAlertTs2 = ms;
   }

   public void setnMCAlertTS3(String ms) {
      this.marginCallAlertTs3 = ms;
   }

   /**
    * Retrieves the order object from a List that contains it.
    */
   public FXOrder getFXOrder(long ticket, List list) {
      // Scans from the end and returns the last list entry whose ID equals the ticket, or null
      // when none matches.
      FXOrder order = null;
      int i = list.size();
      while(i-- > 0) {
         if(((FXOrder) list.get(i)).getID() == ticket) {
            order = (FXOrder) list.get(i);
            break;
         }
      }
      return order;
   }

   /**
    * Always the two translated labels Daily and GTF, in that order.
    */
   public ArrayList getAvailableOrderType() {
      ArrayList availableOrderList = null;
      availableOrderList = new ArrayList();

      availableOrderList.add(resourceBundle.t("Daily"));
      availableOrderList.add(resourceBundle.t("GTF"));
      return availableOrderList;
   }

   /**
    * Uses the first activated client in sorted order, through its string form, to pick the product
    * row, then maps its limit-open permission to order type labels.
    */
   public ArrayList getLimitOpenOrderType(int productCode) {
      String clientCode = "";
      if(this.getActivatedClientList().size() > 0) {
         // With no activated client the code stays empty, so getProductParam can only return a
         // generic row.
         clientCode = this.getActivatedClientList().get(0).toString();
      }
      FXClientProductParamEx fxClientProductParamEx = this.getProductParam(
         clientCode, 
         productCode
      );
      return UtilWorker.getOrderType(
         fxClientProductParamEx.getLimitOpenPerm(), 
         this.resourceBundle
      );
   }

   /**
    * Same lookup as getLimitOpenOrderType, but reads the limit-stop permission.
    */
   public ArrayList getLimitStopOrderType(int productCode) {
      String clientCode = "";
      if(this.getActivatedClientList().size() > 0) {
         clientCode = this.getActivatedClientList().get(0).toString();
      }
      FXClientProductParamEx fxClientProductParamEx = this.getProductParam(
         clientCode, 
         productCode
      );
      return UtilWorker.getOrderType(
         fxClientProductParamEx.getLimitStopPerm(), 
         this.resourceBundle
      );
   }

   /**
    * Returns the order's outstanding size minus the sizes of limit settles with the same ID, or -1
    * when data is missing or the status is above 2.
    */
   public BigDecimal getLimitSettleSizeLeft(FXOrder order) {
      FXLimitSettle limitSettle;
      List limitSettles = this.getLimitSettleList();
      int i;
      BigDecimal size = BigDecimal.ZERO;

      // -1 is the no-value marker that callers show as not available.
      if(limitSettles == null || order == null) {
         return new BigDecimal(-1);
      }

      if(order.getOrderStatusType() > 2) {
         return new BigDecimal(-1); // display NA.
      }
      i = limitSettles.size();
      while(i-- > 0) {
         limitSettle = (FXLimitSettle) limitSettles.get(i);

         if(order.getID() == limitSettle.getID()) {
            size = size.add(limitSettle.getSize());
         }
      }

      // For example, outstanding 10 with limit settles of 3 and 2 leaves 5.
      return order.getOutstandingSize().subtract(size);
   }

   /**
    * Counts outstanding orders on the product whose side is different from the given side.
    */
   public int getOppositePositionCount(int productCode, int traderSide) {
      int i = outstandingOrderList.size();
      int counter = 0;
      FXOrder order;

      while(i-- > 0) {
         order = (FXOrder) outstandingOrderList.get(i);
         if(order.getMarketCode() == productCode
               && order.getSide() != traderSide) {
            ++counter;
         }
      }

      return counter;
   }

   /**
    * Returns the FXClient with the respective client code number.
    */
   public FXClient getClient(String code) {
      // Matches the client code and the current branch, so a code from another branch returns
      // null.
      if(clientList == null) {
         return null;
      }

      FXClient client;
      for(int i = clientList.size(); i-- > 0;) {
         client = (FXClient) clientList.get(i);
         if(client.getClientCode().equals(code)) {
            if(client.getBranchCode() == this.branchCode) {
               return client;
            }
         }
      }
      return null;
   }

   /**
    * Tells every open technical chart to reload its outstanding order markers; the applet must be
    * present.
    */
   public void refreshChartOutstandOrder() {
      List all = applet.getInternalFrameManager().getWorkerList();
      for(int i = all.size(); i-- > 0;) {
         Object o = ((InternalFrameWorker) all.get(i)).getPanelMain();
         if(o instanceof PanelTAChartControl) {
            PanelTAChartControl chart = (PanelTAChartControl) o;
            if(chart != null) {
               chart.refreshOutstandingOrderList();
            }
         }
      }
   }

   /**
    * Switches the session to the given CS cluster.
    */
   public int switchCS(CSCluster csCluster) throws Exception {
      // Asks the server to move to another CS session. Any reply whose message is not the success
      // text is returned without changes. On success, it replaces the session fields, clears
      // clients, reloads settings and orders, restarts polling and streams, and reinitialises the
      // panels.
      int reply = 0;
      try {
         AccountWorker aw = new AccountWorker(this);
         // Sends both the current and the target session so the server can link them; an exception
         // returns reply, still 0 if the call never completed.
         reply = aw.setCSClusterList(
            this.sessionID, 
            this.branchCode, 
            csCluster.getSessionID(), 
            csCluster.getBranchCode(), 
            csCluster.getLoginID()
         );
         String message = StatusMessageConst.getCSClusterSetDesc(
            resourceBundle, 
            reply
         );
         // Success is checked through the translated message text for the reply code, not the
         // number.
         if(!message.equals(resourceBundle.t("Success_CS_Switch"))) {
            return reply;
         }
      } catch(Exception e) {
         log.log(
            Level.WARNING,
            "Error in swichCS",
            e
         );
         return reply;
      }

      // Local client state is cleared and background updates stop before the session fields
      // change.
      clientList.clear();
      activatedClientList.clear();

      stopClientMapPolling();
      this.getQSManager().stopStreamConnector();

      sessionID = csCluster.getSessionID();
      if(this.sessionID == null) {
         this.sessionID = "";
      }
      this.loginID = csCluster.getLoginID();
      // A CS session is always treated as an agent session.
      this.agent = true;
      this.branchCode = csCluster.getBranchCode();
      this.userCode = csCluster.getAgentCode();
      this.branchCompanyName = csCluster.getBranchCompanyName();
      this.agentGroupType = csCluster.getAgentGroupType();
      // An empty list clears activation; clients then arrive through polling or later refreshes.
      this.setClientList(new ArrayList());
      this.refreshSetting();
      this.refreshOrderList();

      startClientMapPolling();

      applet.rebuildAvailablePanelList();
      applet.initCustomSetting();
      List all = applet.getInternalFrameManager().getWorkerList();
      for(int i = all.size(); i-- > 0;) {
         InternalFrameWorker iFWorker = (InternalFrameWorker) all.get(i);
         JPanel panel = iFWorker.getPanelMain();
         if(panel instanceof IFXPanel) {
            IFXPanel iFXPanel = (IFXPanel) panel;
            if(iFXPanel.getPanelName().equals("Chart")
                  || iFXPanel.getPanelName().equals(
                     "Account Summary"
                  )
                  || iFXPanel.getPanelName().equals(
                     "Product Facts"
                  )) {
               // Important to get the new client list
               iFXPanel.init(this);
            }
            // Account Statement panels are closed on a switch; every IFXPanel still gets
            // initLayout with its key.
            if(iFXPanel.getPanelName().equals("Account Statement")) {
               // close the account statement panel on switch
               iFWorker.close();
            }
            iFXPanel.initLayout(applet.getUserConfigHandler(), iFWorker.getKey());
         }
      }

      getQSManager().startStreamConnector();
      applet.getStatusBar().setBranch(this.branchCompanyName);
      // Status bar branch name and phone come from the newly loaded branch setting.
      applet.getStatusBar().setHotline(branchSetting.getBranchPhone());
      return reply;
   }

   /**
    * Reloads the CS sessions available to this user. The list is emptied first, so a failed or
    * null reply leaves it empty, and a bad row is logged and skipped.
    */
   public void rebuildCSClusterList() {
      AccountWorker aw = new AccountWorker(this);
      FXResultSet fxResultSet = null;
      // Emptied before the request, so callers never see a mix of old and new clusters.
      this.csClusterList.clear();
      try {
         fxResultSet = aw.getCSClusterList(
            this.sessionID, 
            this.branchCode
         );
         if(fxResultSet == null) {
            return;
         }
      } catch(Exception e) {
         log
               .log(
                  Level.SEVERE,
                  "rebuildCSClusterList - fail to getCSClusterList from account worker",
                  e
               );
         return;
      }

      // Each row becomes a CSCluster built from nine columns: login ID, session, agent, branch,
      // names, group type, company and currency.
      while(fxResultSet.next()) {
         try {
            this.addCSCluster(new CSCluster(
               fxResultSet.getString("sLoginID"),
               fxResultSet.getString("sSessionID"),
               fxResultSet.getString("sAgentCode"),
               fxResultSet.getInt("nBranchCode"),
               fxResultSet.getString("sFirstName"),
               fxResultSet.getString("sLastName"),
               fxResultSet.getInt("nAgentGroupType"),
               fxResultSet.getString("sBranchCompanyName"),
               fxResultSet.getString("sBranchCurrency")
            ));
         } catch(Exception e) {
            log
                  .log(
                     Level.SEVERE,
                     "rebuildCSClusterList - fail to addCSCluster",
                     e
                  );
         }
      }
   }

   /**
    * An equal cluster is removed before adding, so the new object replaces it and moves to the end
    * of the list.
    */
   public boolean addCSCluster(CSCluster csCluster) {
      if(this.csClusterList.contains(csCluster) == true) {
         this.csClusterList.remove(csCluster);
      }
      return this.csClusterList.add(csCluster);
   }

   /**
    * Returns false when the cluster is not in the list.
    */
   public boolean removeCSCluster(CSCluster csCluster) {
      return this.csClusterList.remove(csCluster);
   }

   /**
    * Applies the new branch parameters right away, with the same side effects on flags and the
    * panel list as a settings load.
    */
   public void setBranchSetting(FXBranchSetting branchSetting) {
      this.branchSetting = branchSetting;
      applyBranchParameters();
   }

   public FXBranchSetting getBranchSetting() {
      return branchSetting;
   }

   public FXBranchCurrency getBranchCurrency() {
      return branchCurrency;
   }

   public List getClientDiscountList() {
      return clientDiscountList;
   }

   /**
    * Scans from the end for the client code; it needs a discount list set earlier, and returns
    * null when no code matches.
    */
   public FXClientDiscount getClientDiscount(String clientCode) {
      FXClientDiscount fxClientDiscount = null;
      int i = clientDiscountList.size();
      while(i-- > 0) {
         fxClientDiscount = (FXClientDiscount) clientDiscountList.get(i);
         if(fxClientDiscount.getClientCode().equals(clientCode)) {
            return fxClientDiscount;
         }
      }
      return null;
   }

   public List getProductParamList() {
      return productParamList;
   }

   public List getPrevProductParamList() {
      return prevProductParamList;
   }

   /**
    * Scans rows from the end for the product. A row whose client code is the given one, or the
    * representative from the light map, returns at once; otherwise the generic blank-client row is
    * the fallback, or null.
    */
   public FXClientProductParamEx getProductParam(String clientCode,
         int productCode) {
      FXClientProductParamEx param = null;
      FXClientProductParamEx genParam = null;
      int i = productParamList.size();
      while(i-- > 0) {
         param = (FXClientProductParamEx) productParamList.get(i);
         if(param.getMarketCode() == productCode) {
            // Rows with a blank client code are generic; with several, the last one met in the
            // reverse scan wins, which is the lowest index.
            if(param.getClientCode().equals("")) {
               genParam = param;
            }

            // if getClientCode isEqualClientCode
            // or getClientCode is representative clientCode
            String rClientCode = (String) productParamLightMap
                  .get(new ProductParamListLightKey(clientCode, productCode));
            // For example, if the light map links C2 and product 5 to C1, a lookup for C2 returns
            // C1's row, since C2's own row was removed as identical.
            if(param.getClientCode().equals(clientCode)
                  || (rClientCode != null && param.getClientCode().equals(
                     rClientCode
                  ))) {
               return param;
            }
         }
      }
      // A generic row is used only when no client-specific or representative row matched.
      if(genParam != null) {
         return genParam;
      }
      return null;
   }

   public List getProductDescriptionList() {
      return productDescriptionList;
   }

   public List getProductQSDescriptionList() {
      return productQSDescriptionList;
   }

   public List getProductMarketCodeList() {
      return productMarketCodeList;
   }

   public List getProductFXCurrencyPair() {
      return productFXCurrencyPairList;
   }

   public ArrayList getProductQuoteTypeList() {
      return productQuoteTypeList;
   }

   public HashMap getProductQuoteTabMap() {
      return productQuoteTabMap;
   }

   public boolean getIsSupportQuoteTab() {
      return this.supportQuoteTab;
   }

   public List getClientAccountList() {
      return clientAccountList;
   }

   /**
    * Scans from the end and returns the first account with the client code, or null.
    */
   public FXClientAccount getClientAccount(String clientCode) {
      // return object
      FXClientAccount fxClientAccount = null;
      int i = clientAccountList.size();
      while(i-- > 0) {
         fxClientAccount = (FXClientAccount) clientAccountList.get(i);
         if(fxClientAccount.getClientCode().equals(clientCode)) {
            return fxClientAccount;
         }
      }
      return null;
   }

   public List getOutstandingOrderList() {
      return outstandingOrderList;
   }

   public List getOutstandingEFPList() {
      return outstandingEFPList;
   }

   public List getDailyOrderList() {
      return dailyOrderList;
   }

   public List getDailySettleList() {
      return dailySettleList;
   }

   public List getDailyEFPList() {
      return dailyEFPList;
   }

   public List getLimitOpenList() {
      return limitOpenList;
   }

   public List getLimitSettleList() {
      return limitSettleList;
   }

   public List getCSClusterList() {
      return csClusterList;
   }

   public void setQSManager(QSManager qsManager) {
      this.qsManager = qsManager;
   }

   public QSManager getQSManager() {
      return qsManager;
   }

   public FXClientConnection getCurrentConnection() {
      return this.connection;
   }

   /**
    * Listeners are unique; a second registration of the same panel returns false.
    */
   public boolean addOrderListListener(IFXPanel iFXPanel) {
      if(orderListListeners.contains(iFXPanel)) {
         return false;
      }
      return orderListListeners.add(iFXPanel);
   }

   public boolean removeOrderListListener(IFXPanel iFXPanel) {
      return orderListListeners.remove(iFXPanel);
   }

   public int getAgentGroupType() {
      return agentGroupType;
   }

   /**
    * Returns the server time. This is calculated by the local time and the
    * difference between the local time and server time.
    */
   public long getCurrentServerTime() {
      // For example, a local time of 1,000,000 with an offset of -5,000 gives a server time of
      // 995,000.
      return System.currentTimeMillis() + serverLocalTimeDiff;
   }

   /**
    * @return the localTimeDiff
    */
   public long getServerLocalTimeDiff() {
      return serverLocalTimeDiff;
   }

   public TimeZone getServerTimeZone() {
      return serverTimeZone;
   }

   /**
    * False only for inter-bank FX applets, as set in the constructor.
    */
   public boolean canCustomeReduceLimitSettleSize() {
      return this.canCustomReduceLimitSettleSize;
   }

   public AppletMain getApplet() {
      return applet;
   }

   /**
    * Function flags live on the applet, so every method that reads them needs a non-null applet.
    */
   public FunctionControl getFunctionCtrl() {
      return applet.getFunctionCtrl();
   }

   /**
    * Returns null when no applet is present, unlike getFunctionCtrl, which requires one.
    */
   public Frame getMainFrame() {
      if(applet != null) {
         return applet.getMainFrame();
      }
      return null;
   }

   public void setQuoteServerAvailable(boolean isAvailable) {
      quoteServerAvailable = isAvailable;
   }

   public boolean isQuoteServerAvailable() {
      return quoteServerAvailable;
   }

   /**
    * False after any connection failure, until a reconnect succeeds.
    */
   public boolean isAppServerAvailable() {
      if(appServerDown == true) {
         return false;
      }
      return true;
   }

   public boolean isReadOnly() {
      return readOnly;
   }

   public boolean isEFPShow() {
      return (this.efpShow);
   }

   public String getSessionID() {
      return sessionID;
   }

   public int getBranchCode() {
      return branchCode;
   }

   public boolean isAgent() {
      return agent;
   }

   public String getUserCode() {
      return userCode;
   }

   public String getLoginID() {
      return loginID;
   }

   public String getBranchCompanyName() {
      // An applet in master-piece mode always shows a fixed company line instead of the server's
      // branch name.
      if(applet.isMasterPiece()) {
         return "Northwind Capital - Introducing Broker for Contoso Markets Ltd.";
      } else {
         return branchCompanyName;
      }
   }

   public String getExternalCode() {
      return externalCode;
   }

   public FXSecuritySetting getSecuritySetting() {
      return this.securitySetting;
   }

   /**
    * To retrieve the client's time zone.
    */
   public long getClientGMT() {
      return clientGMT;
   }

   /**
    * To retrieve the server's time zone.
    */
   public long getServerGMT() {
      return serverGMT;
   }

   public boolean isServiceCommission() {
      return serviceCommission;
   }

   public int getBranchAgentMode() {
      return this.branchAgentMode;
   }
   public boolean isCS() {
      return cs;
   }

   public int getHedgeMode() {
      return this.hedgeMode;
   }
   /**
    * Only mode 1 allows hedging; F and L settle modes do not.
    */
   public boolean isHedgeAllow() {
      if(hedgeMode == 1)
         return true;
      return false;
   }

   public boolean isShowTradingCentralButton() {
      return this.showTradingCentralButton;
   }
   public List getClientList() {
      return this.clientList;
   }

   /**
    * To obtain server time, returns a Date object
    * 
    * @return serverTime
    */
   public Date getServerTime() {
      return serverTime;
   }

   /**
    * Returns the raw trade date string, or null before the branch setting loads.
    */
   public String getCurrentTradeDate() {
      if(this.branchSetting != null) {
         return this.branchSetting.getCurrentTradeDate();
      }
      return null;
   }

   public long getCurrentTradeDateMillis() {
      return this.currentTradeDateMillis;
   }

   public long getCurrentServerTradeDateMillis() {
      return this.currentServerTradeDateMillis;
   }

   /**
    * Both formats are shared static objects, so time zone changes made at login affect every user
    * of them.
    */
   public SimpleDateFormat getServerDateFormat() {
      return FEConst.serverDateFormat;
   }

   public SimpleDateFormat getServerDateFormatSTZ() {
      return FEConst.serverDateFormatSTZ;
   }

   /**
    * Returns whether the control manager is currently attempting to connect to
    * the server.
    * 
    * @return boolean
    */
   public boolean isConnecting() {
      return this.connecting;
   }

   /**
    * Sets whether the client keeps trying to connect; false stops connecting.
    * 
    * @param connecting
    */
   public void setConnecting(boolean connecting) {
      this.connecting = connecting;
   }

   /**
    * Returns the flag that is true when the branch parameter was 0.
    */
   public boolean isSLTP() {
      return this.slTpDisabled;
   }
   public List getAEClientList() {
      return aeClientList;
   }

   public boolean isCFDProductTrading() {
      return this.cfdProductTrading;
   }

   public boolean isForexBranchHide() {
      return this.forexBranchHide;
   }

   public String[] getMarketServerHost() {
      return this.marketServerHosts;
   }
   public int[] getMarketServerFromPorts() {
      return this.marketServerFromPorts;
   }
   public int[] getMarketServerToPorts() {
      return this.marketServerToPorts;
   }	

   public int getSoTimeout() {
      return soTimeout;
   }

   /**
    * True once any margin call alert level has been loaded from the branch parameters.
    */
   public boolean isMarginCallAlertLevelExist() {
      if(marginCallAlertLevelList.isEmpty())
         return false;
      else
         return true;
   }

   public List getMarginCallAlertLevelList() {
      return this.marginCallAlertLevelList;
   }

   public String getnMCAlertTS1() {
      return this.marginCallAlertTs1;
   }

   public String getnMCAlertTS2() {
      return this.marginCallAlertTs2;
   }
   public String getnMCAlertTS3() {
      return this.marginCallAlertTs3;
   }

   /**
    * Scans the loaded currency pairs from the end. Codes that are not loaded fall back to built-in
    * pairs for codes 7 to 27, except 14; anything else returns null.
    */
   public FXCurrencyPair getFXCurrencyPair(int marketCode) {
      FXCurrencyPair fXCurrencyPair;
      int i = productFXCurrencyPairList.size();
      while(i-- > 0) {
         fXCurrencyPair = (FXCurrencyPair) productFXCurrencyPairList.get(i);
         if(fXCurrencyPair.getMarketCode() == marketCode) {
            return fXCurrencyPair;
         }
      }

      // fall back to the built-in currency pairs
      if(marketCode == 7) {
         // Each fallback code returns a fixed ModelConst pair, so order rows still format when
         // their product is missing from the current list.
         return ModelConst.CurrencyPair.EURUSD;
      }

      if(marketCode == 8) {
         return ModelConst.CurrencyPair.USDJPY;
      }

      if(marketCode == 9) {
         return ModelConst.CurrencyPair.GBPUSD;
      }

      if(marketCode == 10) {
         return ModelConst.CurrencyPair.USDCHF;
      }

      if(marketCode == 11) {
         return ModelConst.CurrencyPair.AUDUSD;
      }

      if(marketCode == 12) {
         return ModelConst.CurrencyPair.USDCAD;
      }

      if(marketCode == 13) {
         return ModelConst.CurrencyPair.NZDUSD;
      }

      if(marketCode == 15) {
         return ModelConst.CurrencyPair.EURJPY;
      }

      if(marketCode == 16) {
         return ModelConst.CurrencyPair.GBPJPY;
      }

      if(marketCode == 17) {
         return ModelConst.CurrencyPair.CHFJPY;
      }

      if(marketCode == 18) {
         return ModelConst.CurrencyPair.AUDJPY;
      }

      if(marketCode == 19) {
         return ModelConst.CurrencyPair.CADJPY;
      }

      if(marketCode == 20) {
         return ModelConst.CurrencyPair.EURGBP;
      }

      if(marketCode == 21) {
         return ModelConst.CurrencyPair.EURCHF;
      }

      if(marketCode == 22) {
         return ModelConst.CurrencyPair.GBPCHF;
      }

      if(marketCode == 23) {
         return ModelConst.CurrencyPair.EURCAD;
      }

      if(marketCode == 24) {
         return ModelConst.CurrencyPair.EURAUD;
      }

      if(marketCode == 25) {
         return ModelConst.CurrencyPair.AUDCAD;
      }

      if(marketCode == 26) {
         return ModelConst.CurrencyPair.AUDNZD;
      }

      if(marketCode == 27) {
         return ModelConst.CurrencyPair.NZDJPY;
      }
      return null;
   }

   /**
    * Used to compare the time of the server (Calendar) against the
    * corresponding
    * server trade date in String.
    * 
    * {@link #getCurrentTradeDate() GetCurrentTradeDate}
    * 
    * @param serverTime
    *           Calendar
    * @return boolean
    */

   public boolean isCurrentTradeDate(Calendar serverTime) {
      // Parses the current trade date with the shared server format and compares its calendar day
      // with the given time.
      Calendar c = GregorianCalendar.getInstance();
      c
            .setTime(Helper.getCalendarFromString(
               FEConst.serverDateFormat,
               this.getCurrentTradeDate()
            ).getTime());
      return UtilWorker.isSameDate(serverTime, c);
   }

   /**
    * Gets an specific client's outstanding orders.
    */
   public ArrayList getOutstandingListByClient(String clientCode) {
      // For agents, returns a new list of that activated client's outstanding orders, or an empty
      // list for an inactive client. For clients, returns the stored outstanding list itself, not
      // a copy.
      ArrayList outstandingList = new ArrayList();
      if(isAgent()) {
         if(!isActivatedClient(clientCode)) {
            return outstandingList;
         }
         List orders = this.getOutstandingOrderList();
         int i = orders.size();
         while(i-- > 0) {
            try {
               FXOrder order = (FXOrder) orders.get(i);
               if(order.getClientCode().equals(clientCode)) {
                  outstandingList.add(order);
               }
            } catch(Exception e) {
               log.log(
                  Level.WARNING,
                  "Error in getOutstadningListByClient",
                  e
               );
            }
         }
      } else {
         // The whole list is returned here, with no client filter and no copy.
         outstandingList = (ArrayList) this.getOutstandingOrderList();
      }
      return outstandingList;
   }

   /**
    * Decided from the first product row only: interest type 1 means swap interest; an empty list
    * or an error gives false.
    */
   public boolean isInterestSwap() {
      try {
         if(this.productParamList.size() <= 0) {
            return false;
         }
         FXClientProductParamEx fxClientProductParamEx = (FXClientProductParamEx) this.productParamList
               .get(0);
         if(fxClientProductParamEx.getInterestType() == 1) {
            return true;
         } else {
            return false;
         }
      } catch(Exception e) {
         log.log(
            Level.WARNING,
            "Error in isInterestSwap",
            e
         );
      }
      return false;
   }

   /**
    * Today's close is index 0 of the price array, and it needs a product row for the first
    * activated client; a missing key throws, is logged at FINE level, and gives null.
    */
   public BigDecimal getTodayClosingPrice(int marketCode) {
      BigDecimal todayClosingPrice = null;
      String clientCode = "";
      if(this.getActivatedClientList().size() > 0) {
         clientCode = this.getActivatedClientList().get(0).toString();
      }
      FXClientProductParamEx fxClientProductParamEx = this.getProductParam(
         clientCode, 
         marketCode
      );

      try {
         String tClose;
         if(priceMap != null && fxClientProductParamEx != null
               && fxClientProductParamEx.getFXRowSet() != null) {
            // A market code missing from the price map makes the array null, and the Throwable
            // handler turns that into a null result.
            if((tClose = ((String[]) priceMap.get(String.valueOf(marketCode)))[0]) != null) {
               todayClosingPrice = new BigDecimal(tClose);
            }
         }
      } catch(Throwable t) {
         log.log(
            Level.FINE,
            "Error in getTodayClosingPrice",
            t
         );
      }
      return todayClosingPrice;
   }

   /**
    * The previous close is index 1; unlike today's close, no product row check applies.
    */
   public BigDecimal getPrevClosingPrice(int marketCode) {
      BigDecimal prevClosingPrice = null;

      try {
         String pClose;
         if(priceMap != null) {
            if((pClose = ((String[]) priceMap.get(String.valueOf(marketCode)))[1]) != null) {
               prevClosingPrice = new BigDecimal(pClose);
            }
         }
      } catch(Throwable t) {
         log.log(
            Level.FINE,
            "Error in getPrevClosingPrice",
            t
         );
      }
      return prevClosingPrice;
   }

   /**
    * Open prices are single strings per market code, read after the same product row check as
    * today's close.
    */
   public BigDecimal getTodayOpenPrice(int marketCode) {
      BigDecimal todayOpenPrice = null;
      String clientCode = "";
      if(this.getActivatedClientList().size() > 0) {
         clientCode = this.getActivatedClientList().get(0).toString();
      }
      FXClientProductParamEx fxClientProductParamEx = this.getProductParam(
         clientCode, 
         marketCode
      );

      try {
         String tOpen;
         if(openPriceMap != null && fxClientProductParamEx != null
               && fxClientProductParamEx.getFXRowSet() != null) {
            // A missing open price leaves the result null.
            if((tOpen = (String) openPriceMap.get(String.valueOf(marketCode))) != null) {
               todayOpenPrice = new BigDecimal(tOpen);
            }
         }
      } catch(Throwable t) {
         log.log(
            Level.FINE,
            "Error in getTodayClosingPrice",
            t
         );
      }
      return todayOpenPrice;
   }

   /**
    * Static, because the close-rate map is static; it returns null when the map is missing or has
    * no entry for the code.
    */
   public static CloseExRate getCloseExRate(int marketCode) {
      try {
         if(closeExRateMap == null) {
            return null;
         }

         CloseExRate closeExRate = (CloseExRate) closeExRateMap.get(String
               .valueOf(marketCode));
         return closeExRate;
      } catch(Throwable t) {
         log.log(
            Level.FINE,
            "Error in getCloseExRate",
            t
         );
      }
      return null;
   }

   /**
    * Replaces the list reference; mmModeMap is not updated to match.
    */
   public void setMmModeList(ArrayList mmModeList) {
      this.mmModeList = mmModeList;
   }

   /**
    * Retries a failed refresh once before answering, and returns null while the server stays
    * unreachable.
    */
   public ArrayList getMmModeList() {
      if(this.aepammRefreshFailed) {
         this.refreshAEPAMMList();
      }
      if(this.aepammRefreshFailed) {
         return null;
      }
      return this.mmModeList;
   }

   /**
    * Same retry rule as getMmModeList, for the full allocation map.
    */
   public HashMap getMmModeMap() {
      if(this.aepammRefreshFailed) {
         this.refreshAEPAMMList();
      }
      if(this.aepammRefreshFailed) {
         return null;
      }
      return mmModeMap;
   }

   public void setMmMode(int mode) {
      this.mmMode = mode;
   }

   public int getMmMode() {
      return mmMode;
   }

   public Preferences getPreferences() {
      return preferences;
   }

   /**
    * Agents only: it cuts productParamList down to generic rows and one representative row per
    * distinct parameter set for each product. Each removed client row is linked to its
    * representative through productParamLightMap.
    */
   private void rebuildProductParamLightMap() {
      // rebuild productParamListLight
      productParamLightMap.clear();
      if(isAgent()) {
         ArrayList productParamListLight = new ArrayList();
         ArrayList _uniqueProductParamList = new ArrayList();

         FXClientProductParamEx fxClientProductParamEx = null;
         for(int i = 0; i < this.productParamList.size(); ++i) {
            fxClientProductParamEx = (FXClientProductParamEx) productParamList
                  .get(i);
            // Generic rows are kept as they are and can serve as the reference for later client
            // rows.
            if(fxClientProductParamEx.getClientCode().equals("")) {
               // default agent parameter.
               productParamListLight.add(fxClientProductParamEx);
            } else {
               // customized client product paramter
               if(_uniqueProductParamList.contains(fxClientProductParamEx
                     .getMarketCode())) {
                  // A repeated product compares the client row against every kept row in order;
                  // rows for other products are not counted as different.
                  for(int j = 0; j < productParamListLight.size(); ++j) {
                     FXClientProductParamEx refProdPara = (FXClientProductParamEx) productParamListLight
                           .get(j);
                     // check the all parameters which are shared between every
                     // clients
                     if(isLightRowChanged(fxClientProductParamEx, refProdPara)) {
                        // add all non-representative parameter into list
                        productParamListLight.add(fxClientProductParamEx);
                        // A client row that differs from a kept row is kept itself, and the scan
                        // for it stops.
                        break;
                     } else {
                        // build Light Key (clientCode + ":" + productCode) --->
                        // ClientCode
                        if(fxClientProductParamEx.getMarketCode() == refProdPara
                              .getMarketCode()
                              && !fxClientProductParamEx.getClientCode()
                                    .equals(refProdPara.getClientCode())) {

                           // For example, C1 and C2 with equal fields for product 5 and no generic
                           // row keep only C1's row and map C2 with 5 to C1.
                           ProductParamListLightKey lightKey = new ProductParamListLightKey(
                              fxClientProductParamEx.getClientCode(),
                              fxClientProductParamEx.getMarketCode()
                           );
                           if(productParamLightMap.containsKey(lightKey) == false) {
                              productParamLightMap.put(
                                 lightKey,
                                 refProdPara.getClientCode()
                              );
                           }
                        }
                     }
                  }

               } else {
                  // first product code for product param list light
                  productParamListLight.add(fxClientProductParamEx);
                  // The first client row for each product is always kept and marks that product as
                  // seen.
                  _uniqueProductParamList.add(fxClientProductParamEx
                        .getMarketCode());
               }
            }
         }

         // An empty result leaves productParamList untouched, so a reply with no rows is not
         // wiped.
         if(productParamListLight.size() == 0) {
            return;
         }

         // Clears and refills the same list object, so anyone holding it sees the reduced rows.
         this.productParamList.clear();
         this.productParamList.addAll(productParamListLight);
      }
   }

   /**
    * To check any major difference between the 2 ClientProductParamEx.
    */
   private boolean isLightRowChanged(
      FXClientProductParamEx fxClientProductParamEx, 
      FXClientProductParamEx fxClientProductParamExRepresentative
   ) {
      // Returns false for rows of different products and for generic rows; otherwise it returns
      // true at the first of the nine compared fields that differs.
      try {
         if(fxClientProductParamEx.getMarketCode() != fxClientProductParamExRepresentative
               .getMarketCode()
               || fxClientProductParamEx.getClientCode().equals("")) {
            return false; // not target client code
         }

         // check contractSize
         if(!fxClientProductParamEx.getFXRowSet().get("nContractSize")
               .equals(
                  fxClientProductParamExRepresentative.getFXRowSet().get(
                     "nContractSize"
                  )
               )) {
            return true;
         }

         // check commission
         if(!fxClientProductParamEx.getFXRowSet().get("numDayCommission")
               .equals(
                  fxClientProductParamExRepresentative.getFXRowSet().get(
                     "numDayCommission"
                  )
               )) {
            return true;
         }

         // check Margin Day
         if(!fxClientProductParamEx.getFXRowSet().get("numDayMargin").equals(
            fxClientProductParamExRepresentative.getFXRowSet()
                  .get("numDayMargin")
         )) {
            return true;
         }

         // check Margin day hedge
         if(!fxClientProductParamEx.getFXRowSet().get("numDayHedgeMargin")
               .equals(
                  fxClientProductParamExRepresentative.getFXRowSet().get(
                     "numDayHedgeMargin"
                  )
               )) {
            return true;
         }

         // check Margin type
         if(!fxClientProductParamEx.getFXRowSet().get("nMarginType").equals(
            fxClientProductParamExRepresentative.getFXRowSet().get(
               "nMarginType"
            )
         )) {
            return true;
         }

         // check Commission type
         if(!fxClientProductParamEx.getFXRowSet().get("nCommissionType")
               .equals(
                  fxClientProductParamExRepresentative.getFXRowSet().get(
                     "nCommissionType"
                  )
               )) {
            return true;
         }

         // check numDiscountCommission
         if(!fxClientProductParamEx.getFXRowSet().get("numDiscountCommission")
               .equals(
                  fxClientProductParamExRepresentative.getFXRowSet().get(
                     "numDiscountCommission"
                  )
               )) {
            return true;
         }

         // check Tradability
         if(!fxClientProductParamEx.getFXRowSet().get("nTradability").equals(
            fxClientProductParamExRepresentative.getFXRowSet().get(
               "nTradability"
            )
         )) {
            return true;
         }

         // check Visibility
         if(!fxClientProductParamEx.getFXRowSet().get("nVisibility").equals(
            fxClientProductParamExRepresentative.getFXRowSet().get("nVisibility")
         )) {
            return true;
         }
      } catch(Throwable t) {
         // Errors count as no change here, the opposite of isProductRowChanged, so a bad row is
         // merged into its representative.
         log.log(
            Level.SEVERE,
            "build clientProductParamLight Error",
            t
         );
      }
      return false;
   }

   /**
    * Loads the user's account types and groups the rows by type into ClientClusters. It also finds
    * the current account type and the last account type. Any error, including the checks below, is
    * only logged, and the map keeps what was built so far.
    */
   public void refreshClientClusterView() {
      try {
         AccountWorker aw = new AccountWorker(this);
         FXResultSet fxResultSet = aw.getClientClusterView(
            this.getBranchCode(), 
            this.getUserCode(), 
            this.isAgent()
         );

         // A new map replaces the old one, so auto switching always sees the latest cluster view.
         this.clientClusterMap = new HashMap();
         ArrayList accountTypeArrayList = new ArrayList();

         accountTypeCount = 0;
         int branchCode;
         String clientLoginID, clientCode, agentLoginID, agentCode, accountType, serverName;
         int bCurrent;
         ArrayList clientLoginIDList = null;
         ArrayList clientCodeList = null;

         log.log(
            Level.INFO,
            "Client Cluster View :" + fxResultSet.getAbsoluteResult()
         );

         // One row per client login; rows with the same account type add their client ID and code
         // to one cluster.
         while(fxResultSet.next()) {
            branchCode = fxResultSet.getInt("nBranchCode");
            clientLoginID = fxResultSet.getString("sClientLoginID");
            clientCode = fxResultSet.getString("sClientCode");
            agentLoginID = fxResultSet.getString("sAgentLoginID");
            agentCode = fxResultSet.getString("sAgentCode");
            accountType = fxResultSet.getString("sAccountType");
            serverName = fxResultSet.getString("sServerName");
            bCurrent = fxResultSet.getInt("bCurrent");
            // Overwritten by each row, so the value from the final row is the one that stays.
            lastAccountType = fxResultSet.getString("sLastAccountType");
            // The current type comes from the row that matches this login, ignoring letter case,
            // in the same branch and flagged current.
            if(isAgent()) {
               // match the agent's login ID
               if(this.loginID.toUpperCase().equals(agentLoginID.toUpperCase())
                     && this.branchCode == branchCode && bCurrent == 1) {
                  this.currentAccountType = accountType;
               }
            } else {
               // match the client's login ID
               if(this.loginID.toUpperCase().equals(
                  clientLoginID.toUpperCase()
               )
                     && this.branchCode == branchCode && bCurrent == 1) {
                  this.currentAccountType = accountType;
               }
            }

            if(accountType == null) {
               throw new Exception("sAccountType is null");
            }
            if(accountType == "") {
               throw new Exception("sAccountType is empty");
            }
            // Counts distinct account types; each first sighting adds one.
            if(accountTypeArrayList.contains(accountType) == false) {
               accountTypeArrayList.add(accountType);
               accountTypeCount++;
            }

            // A new cluster takes the branch, agent and server name from the first row of its
            // type; later rows only add client entries.
            ClientCluster clientCluster = (ClientCluster) clientClusterMap
                  .get(accountType);
            if(clientCluster == null) {
               clientLoginIDList = new ArrayList();
               clientLoginIDList.add(clientLoginID);

               clientCodeList = new ArrayList();
               clientCodeList.add(clientCode);
               clientCluster = this.new ClientCluster(
                  branchCode, 
                  agentLoginID, 
                  agentCode, 
                  clientLoginIDList, 
                  clientCodeList, 
                  serverName
               );
               clientClusterMap.put(accountType, clientCluster);
            } else {
               clientLoginIDList = clientCluster.getClientLoginIDList();
               clientLoginIDList.add(clientLoginID);

               clientCodeList = clientCluster.getClientCodeList();
               clientCodeList.add(clientCode);
            }

         }

         // No rows, or no row matching the current login, is reported as an error, with only a log
         // entry.
         if(accountTypeCount == 0) {
            throw new Exception("accountTypeCount = 0");
         }
         if(currentAccountType == null) {
            throw new Exception("currentAccountType is null");
         }

      } catch(Exception e) {
         log.log(
            Level.SEVERE,
            "Err in getting Client Cluster View",
            e
         );
      }
   }

   /**
    * Switches back to the last used account type when it differs from the current one and
    * cross-server auto switch is off. Success updates the current type; a login error shows a
    * message and starts a watcher that returns to the login dialog.
    */
   public void changeLastAccountType() {
      int nback = 1;
      try {
         // An empty or missing last type does nothing.
         if(lastAccountType != null && lastAccountType.equals("") == false) {
            if(this.currentAccountType.equals(lastAccountType) == false) { // not
                                                                          // selected
                                                                          // the
                                                                          // same
                                                                          // account
                if(applet.isCrossServerAutoSwitch() == false) {
                  // Reuses the full auto-switch login, including the UI rebuild, for the stored
                  // account type.
                  FXLogin returnObj = loginUserByAutoSwitch(lastAccountType);
                  if(returnObj == null) {
                     throw new Exception("fxLogin is Null");
                  }

                  if(returnObj.getLoginStatus() > 2) {
                     // Return gracefully on login error.
                     new MessagePopup(
                        applet.getMainFrame(), 
                        resourceBundle.t("Error"), 
                        resourceBundle.t("Error in switch account"), 
                        -1, 
                        this.resourceBundle,
                        null,
                        1
                     ).show();
                     // After a failed switch this thread waits for any login window to close,
                     // then resets the applet and shows the login dialog again.
                     Thread logouot = new LoginWindowWatcher(this);
                     // The watcher thread waits for login windows to close before resetting the
                     // applet, so this method returns at once.
                     logouot.start();
                  } else {
                     nback = 0;
                  }
               }
            }
         }
      } catch(Exception e1) {
         log.log(
            Level.SEVERE,
            "Err in change last acc type",
            e1
         );
         nback = 1;
      }
      // The current type changes only after a successful switch, leaving it as it was on any
      // failure.
      if(nback == 0 && lastAccountType != null
            && lastAccountType.equals("") == false) {
         this.setCurrentAccountType(lastAccountType);
      }
   }

   public HashMap getClientClusterMap() {
      return this.clientClusterMap;
   }

   public int getAccountTypeCount() {
      return this.accountTypeCount;
   }

   public String getCurrentAccountType() {
      return this.currentAccountType;
   }

   public void setCurrentAccountType(String accountCode) {
      this.currentAccountType = accountCode;
   }

   /**
    * The panel is kept so product parameter changes can reach it; resetMarketTicket drops it.
    */
   public void setMarketTicket(JPanel marketTicket) {
      this.marketTicketPanel = marketTicket;
   }
   public void resetMarketTicket() {
      this.marketTicketPanel = null;
   }
   /**
    * The P&L manager must be set before the listener and floating-P&L methods are used, since they
    * pass straight to it.
    */
   public void setPLManager(IFXOrderPLManager manager) {
      this.plManager = manager;
   }

   public IFXOrderPLManager getPLManager() {
      return this.plManager;
   }

   /**
    * Listener methods forward to the P&L manager, which must be set.
    */
   public void addPLListener(OrderPLListener listener) {
      plManager.addOrderPLListener(listener);
   }

   public void removePLListener(OrderPLListener listener) {
      plManager.removeOrderPLListener(listener);
   }

   public BigDecimal getOrderFloatingPL(long ticketNo) {
      return plManager.getFloatingPL(ticketNo);
   }

   public ImageIcon getQuoteUpTw16Icon() {
      return quoteHelper.getQuoteUpTw16Icon();
   }

   public ImageIcon getQuoteDownTw16Icon() {
      return quoteHelper.getQuoteDownTw16Icon();
   }

   public ImageIcon getQuoteUp16Icon() {
      return quoteHelper.getQuoteUp16Icon();
   }

   public ImageIcon getQuoteDown16Icon() {
      return quoteHelper.getQuoteDown16Icon();
   }

   public ImageIcon getQuoteDown12Icon() {
      return quoteHelper.getQuoteDown12Icon();
   }

   public ImageIcon getQuoteUp12Icon() {
      return quoteHelper.getQuoteUp12Icon();
   }

   /**
    * Subscribes extra quote prices for every product with outstanding orders and its related
    * exchange-rate products, then applies the subscription change once at the end.
    */
   private void addExtraPriceProducts() {

      List orders = this.getOutstandingOrderList();
      for(int i = 0; i < orders.size(); i++) {
         FXOrder fxOrder = (FXOrder) orders.get(i);
         // The pair lookup must find the market code, because its description is the name the
         // quote server subscribes by.
         String QsCurrency = this.getFXCurrencyPair(
            ((FXOrder) orders.get(i)).getMarketCode()
         ).getDescription();
         getQSManager().addPriceExtraProduct(QsCurrency);
         // Related market codes come from the calculation manager for the order's product row and
         // branch currency; -1 entries are skipped.
         int[] ids = FXCalcManager.getRelatedExchangeRateMarketCode(
            this.getProductParam(
               fxOrder.getClientCode(), 
               fxOrder.getMarketCode()
            ), 
            this.getBranchCurrency(), 
            fxOrder.getMarketCode()
         );
         if(ids != null) {
            for(int j = 0; j < ids.length; ++j) {
               if(ids[j] == -1) {
                  continue;
               }
               QsCurrency = this.getFXCurrencyPair(ids[j]).getDescription();
               getQSManager().addPriceExtraProduct(QsCurrency);
            }
         }
      }
      // Called once after all additions, so the quote server setting changes in one step.
      getQSManager().changeSetting();
   }

   /**
    * Null for a client that was not activated when the premium was last calculated.
    */
   public BigDecimal getOutstandingPremium(String clientCode) {
      return (BigDecimal) outstandingPremiumMap.get(clientCode);
   }

   /**
    * Rebuilds the premium map from scratch: every activated client starts at zero, and each
    * outstanding order of type 8 adds its premium to its client's total. Missing fields or index
    * errors on a row are logged and that row is skipped.
    */
   public void recalculateOutstandingPremium() {
      // sum the premium of outstanding option orders per activated client
      outstandingPremiumMap = new HashMap(this.activatedClientList.size());
      for(int i = 0; i < this.activatedClientList.size(); ++i) {
         outstandingPremiumMap.put(
            (String) this.activatedClientList.get(i), 
            BigDecimal.ZERO
         );
      }

      FXRowSet fxRowSet;
      for(int i = 0; i < this.outstandingOrderList.size(); ++i) {
         FXOrderEx fxOrderEx = (FXOrderEx) outstandingOrderList.get(i);
         // Only order type 8 carries a premium to sum.
         if(fxOrderEx.getOrderType() == 8) {
            fxRowSet = fxOrderEx.getFXRowSet();
            try {
               // For example, two type-8 orders for C1 with premiums 10 and 5 leave C1 at 15.
               outstandingPremiumMap.put(
                  fxRowSet.getString("sClientCode"), 
                  ((BigDecimal) outstandingPremiumMap.get(fxRowSet
                        .getString("sClientCode")))
                        .add(fxRowSet.getBigDecimal("numPremium"))
               );
            } catch(FXFieldNotFoundException e) {
               log.log(
                  Level.WARNING,
                  "Failed to recalculate premium",
                  e
               );
            } catch(ArrayIndexOutOfBoundsException e) {
               log.log(
                  Level.WARNING,
                  "Failed to recalculate premium",
                  e
               );
            }
         }
      }
   }

   public boolean isCreditBranch() {
      return this.creditBranch;
   }

   /**
    * Set around account switches, so invalid-session replies during the switch do not log the user
    * out.
    */
   public void setAccountSwitching(boolean b) {
      this.accountSwitching = b;
   }
   public boolean getAccountSwitching() {
      return this.accountSwitching;
   }

   public boolean isStressTest() {
      return this.stressTest;
   }

   public int getBranchSMSFrontEndUIEnable() {
      return this.branchSMSFrontEndUIEnable;
   }
   
   public int getBranchSMSEnable() {
      return this.branchSMSEnable;
   }
   
   public int getAgentClientSMSFrontEndUIEnable() {
      return this.agentClientSMSFrontEndUIEnable;
   }
   
   public int getAgentClientSMSEnable() {
      return this.agentClientSMSEnable;
   }
   
   /**
    * Map key for the product-parameter light map: a client code and market code pair.
    */
   final class ProductParamListLightKey {
      public String clientCode;
      public int marketCode;

      public ProductParamListLightKey(String clientCode, int marketCode) {
         this.clientCode = clientCode;
         this.marketCode = marketCode;
      }

      @Override
      public final String toString() {
         return this.clientCode + ":" + this.marketCode;
      }

      @Override
      public final int hashCode() {
         // Hashes on the client code only, so keys that differ just by market code share a bucket;
         // equals still tells them apart.
         return this.clientCode.hashCode();
      }

      @Override
      public final boolean equals(Object o) {
         // Two keys are equal when both the client code and market code match.
         if(this == o) {
            return true;
         } else if(o instanceof ProductParamListLightKey) {
            if(((ProductParamListLightKey) o).clientCode.equals(clientCode)
                  && ((ProductParamListLightKey) o).marketCode == marketCode) {
               return true;
            } else {
               return false;
            }
         } else {
            return false;
         }
      }
   }
   
   /**
    * Inner class built with this.new; it groups one account type's branch, agent, client login
    * IDs, client codes and server name.
    */
   public class ClientCluster {
      int branchCode;
      String agentLoginID;
      String agentCode;
      ArrayList clientLoginIDList;
      ArrayList clientCodeList;
      String serverName = "";

      /**
       * The lists are stored, not copied, so refreshClientClusterView keeps adding to them through
       * the getters.
       */
      public ClientCluster(
         int branchCode,
         String agentLoginID,
         String agentCode,
         ArrayList clientLoginIDList,
         ArrayList clientCode,
         String serverName) {
         this.branchCode = branchCode;
         this.agentLoginID = agentLoginID;
         this.agentCode = agentCode;
         this.clientLoginIDList = clientLoginIDList;
         // The clientCode parameter is the list of client codes for the cluster.
         this.clientCodeList = clientCode;
         this.serverName = serverName;
      }

      public int getBranchCode() {
         return this.branchCode;
      }

      public String getAgentLoginID() {
         return this.agentLoginID;
      }

      public String getAgentCode() {
         return this.agentCode;
      }

      public ArrayList getClientLoginIDList() {
         return this.clientLoginIDList;
      }

      public ArrayList getClientCodeList() {
         return this.clientCodeList;
      }
      
      public String getServerName() {
         return this.serverName;
      }

   }
}
