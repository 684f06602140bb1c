/*
 * Runs a trading desktop client either as a browser applet or as a standalone program, in one
 * class that holds all the state. startup (or the applet host) sets the launch fields, then init
 * loads settings from a properties file, system properties or applet parameters. From them init
 * builds the channel address book, the language bundle, the FunctionControl feature flags, the
 * fonts, the date formats, the colour theme, the look and feel and the main JFrame. start builds
 * the desktop UI with it hidden and opens the login dialog. After login, prepareControlManager and
 * initWork connect the panels to the ControlManager, and stop saves the layout and tears
 * everything down.
 */
package com.zalrilio.feapp;

import com.zalrilio.Bootstrap.BootstrapSupport;
import com.zalrilio.feapp.RequestWorker.CheckUpdateWorker;
import com.zalrilio.feapp.market.chart.PanelTAChartControl;
import com.zalrilio.feapp.market.news.PanelMSNewsControl;
import com.zalrilio.feapp.ui.Account.PanelAccountSummary;
import com.zalrilio.feapp.ui.AdvancedQuote.PanelQuoteAdvancedV2;
import com.zalrilio.feapp.ui.ColorConfig;
import com.zalrilio.feapp.ui.LimitOrder.PanelLimitOpen;
import com.zalrilio.feapp.ui.LimitOrder.PanelLimitOpenLog;
import com.zalrilio.feapp.ui.LimitOrder.PanelLimitOrder;
import com.zalrilio.feapp.ui.LimitOrder.PanelLimitSettle;
import com.zalrilio.feapp.ui.LimitOrder.PanelLimitSettleLog;
import com.zalrilio.feapp.ui.MarketOrder.PanelEFP;
import com.zalrilio.feapp.ui.MarketOrder.PanelHistoricalTradingLog;
import com.zalrilio.feapp.ui.MarketOrder.PanelOptionFXOrderTab;
import com.zalrilio.feapp.ui.MarketOrder.PanelPortfolioSummary;
import com.zalrilio.feapp.ui.MenuMain;
import com.zalrilio.feapp.ui.PIPCalculator.PIPCalculator;
import com.zalrilio.feapp.ui.PanelAnnouncement.PanelAnnouncement;
import com.zalrilio.feapp.ui.PanelInfoBar;
import com.zalrilio.feapp.ui.PanelNotice;
import com.zalrilio.feapp.ui.PanelQuickBar;
import com.zalrilio.feapp.ui.PanelStatusBar;
import com.zalrilio.feapp.ui.PanelToolbar;
import com.zalrilio.feapp.ui.Product.PanelForexProductList;
import com.zalrilio.feapp.ui.Quote.PanelQuoteControl;
import com.zalrilio.feapp.ui.Quote.PanelQuoteReference;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.User.PanelLogin;
import com.zalrilio.feapp.ui.util.InternalFrameLayout;
import com.zalrilio.feapp.ui.util.InternalFrameManager;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
import com.zalrilio.feapp.ui.util.JInternalFrameManager;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.ui.util.frameInWorkspace;
import com.zalrilio.feapp.util.ChannelAddress;
import com.zalrilio.feapp.util.ChannelAddressBook;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.IFXFELogHandler;
import com.zalrilio.AutoUpdate.IFXFESimpleFormatter;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXClient;
import com.l2fprod.gui.SkinApplet;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

public class AppletMain extends SkinApplet implements BootstrapSupport {
    /**
     * One shared logger; init attaches a custom formatter and handler to its parent (the root
     * logger), so every logger in the process is affected, not just this one.
     */
    private static Logger logger = Logger.getLogger("AppletMain");
    /**
     * Static so that init can change its separator after the parameters load; the same instance is
     * set on the original root handler and on the added file handler.
     */
    private static IFXFESimpleFormatter logFormatter;
    /**
     * Working directory captured at init; set to null in browser-applet mode, which makes the
     * theme-pack loader in refreshLookAndFeel use lnfPath without a directory prefix.
     */
    private String currentDirectory;
    private String userConfigFileName;
    private String languageCode = null;
    private String urlAnnouncementHost;
    private String helpMenus;
    private String helpURLs;
    /**
     * Set by startup before init runs; chooses JVM system properties over applet parameters in
     * getParameter, decides where the user config file lives and how theme paths are resolved.
     */
    private boolean standalone = false;
    /**
     * Becomes true at the end of initWork and false in stop; while false, stop skips saving the
     * layout and popupAccountSummary does nothing.
     */
    private boolean workReady = false;
    /**
     * Raised from outside this class; popupAccountSummary acts only while it is true and clears it
     * once the frame opens or already exists.
     */
    public boolean accountSummaryAlertChange = false;
    private boolean agentModeAllowed;
    private ArrayList showingAdvancedOptionList = new ArrayList();
    private int clientSoTimeout;
    /**
     * Kept at 30000 ms or more by init; a configured 10000 becomes 30000.
     */
    private int chartRepairInterval;
    private long quoteStreamInterval;
    private boolean readOnly = false;
    private ControlManager controlManager;
    private boolean loginWindowShowing;
    private ChannelAddressBook channelAddressBook;
    private ChannelAddress channelAddress;
    private boolean channelSelectable;
    private boolean channelHistoryDisabled = false;
    private boolean crossServerAutoSwitch;
    private boolean debugMode = false;
    /**
     * Quote-server ports of the selected channel's first QS host, filled by prepareControlManager.
     */
    public int[] qsPortList;
    private String sIPGenerated;
    private boolean qsIndicatorOn = true;
    /**
     * Names of the panels the user may open, in display order, with "Separator" entries between
     * groups; built by rebuildAvailablePanelList, filtered by initCustomSetting, and checked by
     * isPanelNameValid before createPanel builds anything.
     */
    private ArrayList availablePanelList;
    /**
     * Whitelist read from the parameter spelled "availabePanelList"; when it is empty
     * initCustomSetting leaves availablePanelList untouched.
     */
    private ArrayList customPanelList = new ArrayList();
    private boolean cfdDisclaimerShow;
    private boolean quoteFgColorChange = false;
    private String javaDownloadLink;
    /**
     * Market-order entry mode string, defaulting to "SINGLE_ORDER_MODE", exposed through
     * getMarketOrderMode.
     */
    private String marketOrderMode = "SINGLE_ORDER_MODE";
    /**
     * The three lnf arrays are parallel: index i of names, classes and paths together describe one
     * look and feel, and the literal text "null" marks a missing class or path.
     */
    private String[] lnfNames;
    private String[] lnfClasses;
    private String[] lnfPaths;
    /**
     * Look and feel last applied by refreshLookAndFeel and written back by saveLookAndFeel; stays
     * null until the first refresh completes.
     */
    private String currentLnfName = null;
    private String currentLnfClass = null;
    private String currentLnfPath = null;
    /**
     * Resolved in init from the parameter, then overridden by the user config; initCustomSetting
     * later resets it from the parameter alone.
     */
    private int replyDispressStatus = 3;
    /**
     * Resolved like replyDispressStatus: parameter first, user config override, then reset from
     * the parameter by initCustomSetting.
     */
    private int confirmButtonStatus = 1;
    /**
     * Controls whether stop saves toolbar, info bar, internal frames and workspace; init takes the
     * final value from the user config key.
     */
    private boolean saveLayoutOnExit = true;
    private RS resourceBundle;
    private MenuMain menu;
    private JDesktopPane desktop;
    private PanelToolbar toolbar;
    private JPanel toolbarPanel;
    private JPanel topPanel;
    private JPanel menuBarPanel;
    private JPanel infoBarPanel;
    private PanelStatusBar statusBar;
    private PanelQuickBar quickBar;
    private PanelInfoBar infoBar;
    private boolean monthShow = false;
    private InternalFrameManager internalFrameManager;
    private int chartZoomInKeyValue;
    private int announcementRetry;
    private long announcementSleepTime;
    private FunctionControl functionControl;
    private long checkUpdateInterval;
    /**
     * Persists per-user settings (look and feel, layout, margin alert timestamps); init always
     * initialises it, with a null stream when loading fails.
     */
    private UserConfigHandler userConfigHandler = null;
    /**
     * When non-null, getParameter and getParameterNoTrim read from these loaded properties and
     * never consult applet parameters or the plain system properties path.
     */
    private Properties appletProperties;
    private String classConfigLocation;
    /**
     * When startup supplies it, init starts a CheckUpdateWorker polling every checkUpdateInterval
     * milliseconds.
     */
    private String updateCheckUrl;
    private CheckUpdateWorker checkUpdateWorker = null;
    public JDialog dlgLogin;
    public static ImageIcon imgAbout;
    /**
     * The single instance created by startup for standalone runs; an applet host creates its own
     * instance and leaves this unset.
     */
    public static AppletMain applet;
    private JFrame mainFrame;
    private MainFrameGlassPane glassPane;
    private WrapEventQueue eventQueue;
    public String appletTitle;
    public String FEName;
    public String companyTitle;
    private String newsLangCode;
    private String fontSize;
    private String fontSizeOfNewsHeadline;
    private String fontSizeOfStatement;
    private String chineseFontName;
    private String englishFontName;
    private String japaneseFontName;
    private String koreanFontName;
    private String chineseFontNameSecond;
    private String englishFontNameSecond;
    private String japaneseFontNameSecond;
    private String koreanFontNameSecond;
    private Font currentFont;
    /**
     * Language codes the user may pick; an explicit startup language outside this list is replaced
     * by defaultLangCode.
     */
    private String[] availableLanguageCodes;

    /**
     * Resolves a setting in a fixed order: the loaded properties file (under Java Web Start
     * falling back to the system property "jnlp."+key), else the JVM system property when
     * standalone, else the applet parameter, else def. The result is trimmed, so a key resolving
     * to "  true " compares equal to "true" later.
     */
    public String getParameter(String key, String def) {
        if (this.appletProperties != null) {
            try {
                // Under Web Start, a key missing from the properties file falls back to the system
                // property prefixed "jnlp.", then to def.
                if (this.isRunningJavaWebStart())
                    return this.appletProperties.getProperty(key, System.getProperty("jnlp." + key, def)).trim();
                else
                    return this.appletProperties.getProperty(key, def).trim();
            } catch (Exception e) {
                // Any failure here, including trim on a null result when both the key and def are
                // missing, returns def instead of propagating.
                logger.log(Level.WARNING, "Error in getParameter", e);
                return def;
            }
        }
        // Standalone without a properties file reads -D system properties; trim is applied to the
        // result, so def must be non-null on this path.
        if (this.standalone)
            return System.getProperty(key, def).trim();
        else {
            // Browser-applet mode reads the HTML applet parameter through Applet.getParameter,
            // calling it twice: once to test for null and once to read.
            if (this.getParameter(key) != null)
                return this.getParameter(key).trim();
            else
                return def;
        }
    }

    /**
     * Resolves the same sources as getParameter but keeps surrounding whitespace and has no
     * "jnlp." fallback; init uses it for loggerSeparator, whose default " | " depends on its
     * spaces.
     */
    public String getParameterNoTrim(String key, String def) {
        if (this.appletProperties != null) {
            try {
                return this.appletProperties.getProperty(key, def);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Error in getParameterNoTrim", e);
                return def;
            }
        }
        if (this.standalone)
            return System.getProperty(key, def);
        else {
            if (this.getParameter(key) != null)
                return this.getParameter(key);
            else
                return def;
        }
    }

    /**
     * Reads every setting once at launch and leaves the class ready for start; most later methods
     * depend on the fields filled here. Order matters: logging is set up first, then the user
     * config, then parameters that may fall back to the user config, then fonts, look and feel and
     * finally the main frame. A malformed number in any parsed parameter throws
     * NumberFormatException and ends init partway.
     */
    public void init() {
        // Handlers of the root logger, captured before the custom handler is added so handlers[0]
        // refers to the handler that was already there.
        Handler[] handlers = logger.getParent().getHandlers();
        logFormatter = new IFXFESimpleFormatter(" | ");
        // Reformats the existing console handler only when exactly one handler is present; with
        // zero or several the existing handlers keep their own formatters.
        if (handlers.length == 1) {
            handlers[0].setFormatter(logFormatter);
        }
        try {
            // Adds a second handler with the same formatter; in applet mode the original
            // handlers[0] is then removed. If the root had no handlers that index throws, the
            // catch logs it, and the added handler stays attached.
            IFXFELogHandler ifxfeLogHandler = new IFXFELogHandler(this.isStandalone());
            ifxfeLogHandler.setFormatter(logFormatter);
            logger.getParent().addHandler(ifxfeLogHandler);
            if (!this.standalone) {
                logger.getParent().removeHandler(handlers[0]);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Use old single logging", e);
        }
        logger.info("init applet");
        // new File("").getAbsolutePath() resolves to the process working directory.
        currentDirectory = new File("").getAbsolutePath();
        userConfigHandler = new UserConfigHandler();
        try {
            // Three ways to locate the configuration: a properties file given at startup, a
            // standalone run using the working directory, or a browser applet using the user's
            // home directory.
            if (classConfigLocation != null) {
                appletProperties = new Properties();
                InputStream is = null;
                if (classConfigLocation.startsWith("http://")
                        || classConfigLocation.startsWith("https://"))
                    is = new URL(classConfigLocation).openStream();
                else {
                    is = new FileInputStream(classConfigLocation);
                }
                // The finally block closes the stream even when load fails; a failure to close is
                // logged and does not hide the load exception.
                try {
                    appletProperties.load(is);
                } finally {
                    try {
                        is.close();
                    } catch (Throwable t) {
                        logger.log(Level.SEVERE, "Error in init - offline version - fail to loading FileInputStream to classConfig for retrieve properties", t);
                    }
                }
                // Read after the properties load, so the properties file itself can name the user
                // config file; the default name is "userConfig".
                userConfigFileName = this.getParameter("userConfig", "userConfig");
                File f = new File(currentDirectory + UtilWorker.separator +
                        userConfigFileName);
                logger.info("config File:" + f.getAbsolutePath());
                // Creating an empty file on first run lets the following FileInputStream open it
                // instead of throwing FileNotFoundException.
                if (!f.exists()) {
                    f.createNewFile();
                }
                // The handler receives both an open stream and the file's absolute path; the
                // stream is closed in the finally below right after init returns.
                InputStream fis = new FileInputStream(f);
                try {
                    userConfigHandler.init(fis, f.getAbsolutePath(), null,
                            false);
                } finally {
                    try {
                        fis.close();
                    } catch (Throwable t) {
                        logger.log(Level.SEVERE, "Error in init - offline version - init userConfigHandler", t);
                    }
                }
            } else {
                // Without a properties file, getParameter falls back to system properties or
                // applet parameters depending on standalone.
                appletProperties = null;
                userConfigFileName = this.getParameter("userConfig", "userConfig");
                if (this.standalone) {
                    File f = new File(currentDirectory + UtilWorker.separator +
                            userConfigFileName);
                    logger.info("config File:" + f.getAbsolutePath());
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    InputStream fis = new FileInputStream(f);
                    try {
                        userConfigHandler.init(fis, f.getAbsolutePath(), null,
                                false);
                    } finally {
                        try {
                            fis.close();
                        } catch (Throwable t) {
                            logger.log(Level.SEVERE,"Error in init - standalone - init userConfigHandler", t);
                        }
                    }
                } else {
                    // In a browser the working directory is not used; currentDirectory becomes
                    // null and the config lives in a fixed file name under user.home.
                    currentDirectory = null;
                    String fileName = System.getProperty("user.home") +
                            UtilWorker.separator +
                            "iTradingUserConfig2.ini";
                    File f = new File(fileName);
                    logger.info("config File:" + f.getAbsolutePath());
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    InputStream fis = new FileInputStream(f);
                    try {
                        userConfigHandler.init(fis, f.getAbsolutePath(), null,
                                false);
                    } finally {
                        try {
                            fis.close();
                        } catch (Throwable t) {
                            logger.log(Level.SEVERE, "Error in init - init userConfigHandler", t);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure locating, creating or reading the config file ends up here, and the
            // handler is initialised with no stream and no path.
            logger.log(Level.SEVERE, "Error in init - init userConfigHandler from user config", ex);
            userConfigHandler.init(null, null, null, false);
        }

        // Applied only now because the separator comes from a parameter, which may live in the
        // properties file loaded above.
        logFormatter.setSeparator(this.getParameterNoTrim("loggerSeparator",
                                                          " | "));
        // The is* boolean settings below are true only for the text "true" in any letter case; any
        // other value, including "yes" or "1", is false.
        channelSelectable = this.getParameter("isChannelSelectable",
                                              "false").equalsIgnoreCase("true");
        debugMode = this.getParameter("isDebugMode",
                                      "false").equalsIgnoreCase("true");
        // Selects between two configuration schemes: numbered per-channel keys (channelNames_1,
        // ASHosts_1, ...) when true, or semicolon-separated list keys otherwise.
        boolean newChannelMode = this.getParameter("channelNewMode",
                "false").equalsIgnoreCase("true");
        if (newChannelMode) {
            // Channels are numbered from 1 to channelNumber; the default 0 skips the loop and
            // yields an address book with no channels.
            int channelNumber = Integer.parseInt(this.getParameter(
                    "channelNumber", "0"));
            ArrayList channelNames = new ArrayList(channelNumber);
            ArrayList hostsList = new ArrayList(channelNumber);
            ArrayList fromPortsList = new ArrayList(channelNumber);
            ArrayList toPortsList = new ArrayList(channelNumber);
            ArrayList sslEnabledList = new ArrayList(channelNumber);
            ArrayList urlAnnouncementHosts = new ArrayList(channelNumber);
            ArrayList qsHosts = new ArrayList(channelNumber);
            ArrayList qsPorts = new ArrayList(channelNumber);
            ArrayList msHosts = new ArrayList(channelNumber);
            ArrayList msFromPorts = new ArrayList(channelNumber);
            ArrayList msToPorts = new ArrayList(channelNumber);

            // The switch lists stay null unless cross-server switching is on; ChannelAddressBook
            // receives them as null in that case.
            ArrayList switchServers = null;
            ArrayList switchHostsList = null;
            ArrayList switchFromPortsList = null;
            ArrayList switchToPortsList = null;
            ArrayList switchSslEnabledList = null;
            ArrayList switchUrlAnnouncementHosts = null;
            ArrayList switchQsHosts = null;
            ArrayList switchQsPorts = null;
            ArrayList switchMsHosts = null;
            ArrayList switchMsFromPorts = null;
            ArrayList switchMsToPorts = null;

            // Switching is enabled for all channels by the presence of SwitchServers_1 alone; when
            // it is on, every channel reads its own Switch* keys, with defaults when they are
            // missing.
            crossServerAutoSwitch = this.getParameter("SwitchServers_1",
                    "").length() != 0;
            if (crossServerAutoSwitch) {
                switchServers = new ArrayList(channelNumber);
                switchHostsList = new ArrayList(channelNumber);
                switchFromPortsList = new ArrayList(channelNumber);
                switchToPortsList = new ArrayList(channelNumber);
                switchSslEnabledList = new ArrayList(channelNumber);
                switchUrlAnnouncementHosts = new ArrayList(channelNumber);
                switchQsHosts = new ArrayList(channelNumber);
                switchQsPorts = new ArrayList(channelNumber);
                switchMsHosts = new ArrayList(channelNumber);
                switchMsFromPorts = new ArrayList(channelNumber);
                switchMsToPorts = new ArrayList(channelNumber);
            }
            // With channelNumber 2 the loop reads channelNames_1, ASHosts_1 and so on, then the
            // same keys ending in _2; each list gets exactly one entry per channel, so index i-1
            // of every list belongs to channel i.
            for (int i = 1; i <= channelNumber; i++) {
                channelNames.add(this.getParameter("channelNames_" + i,
                        "localhost"));
                hostsList.add(this.getParameter("ASHosts_" + i, "localhost"));
                fromPortsList.add(this.getParameter("ASFromPorts_" + i, "7850"));
                toPortsList.add(this.getParameter("ASToPorts_" + i, "7855"));
                sslEnabledList.add(this.getParameter("ASSslEnabled_" + i,
                        "true"));
                urlAnnouncementHosts.add(this.getParameter("AnnouncementHost_" +
                        i, "http://localhost/"));
                qsHosts.add(this.getParameter("QSHosts_" + i, "localhost"));
                qsPorts.add(this.getParameter("QSPorts_" + i, "7700-7709"));
                msHosts.add(this.getParameter("MSHosts_" + i, "localhost"));
                msFromPorts.add(this.getParameter("MSFromPorts_" + i, "7911"));
                msToPorts.add(this.getParameter("MSToPorts_" + i, "7914"));
                if (this.crossServerAutoSwitch) {
                    switchServers.add(this.getParameter("SwitchServers_" + i,
                            "localhost,localhost"));
                    switchHostsList.add(this.getParameter("SwitchASHosts_" + i,
                            "localhost,localhost"));
                    switchFromPortsList.add(this.getParameter(
                            "SwitchASFromPorts_" + i, "7850,7850"));
                    switchToPortsList.add(this.getParameter("SwitchASToPorts_" +
                            i,
                            "7855,7855"));
                    switchSslEnabledList.add(this.getParameter(
                            "SwitchASSslEnabled_" + i,
                            "true,true"));
                    switchUrlAnnouncementHosts.add(this.getParameter(
                            "SwitchAnnouncementHost_" + i,
                            "http://localhost/"));
                    switchQsHosts.add(this.getParameter("SwitchQSHosts_" + i,
                            "localhost"));
                    switchQsPorts.add(this.getParameter("SwitchQSPorts_" + i,
                            "7700-7709"));
                    switchMsHosts.add(this.getParameter("SwitchMSHosts_" + i,
                            "localhost"));
                    switchMsFromPorts.add(this.getParameter("SwitchMSFromPorts_" +
                            i,
                            "7911"));
                    switchMsToPorts.add(this.getParameter("SwitchMSToPorts_" + i,
                            "7914"));
                }
            }
            // All lists are passed by position, so the argument order must match the
            // ChannelAddressBook constructor; the switch lists may be null here.
            channelAddressBook = new ChannelAddressBook(channelNames,
                    hostsList,
                    fromPortsList,
                    toPortsList,
                    sslEnabledList,
                    urlAnnouncementHosts, qsHosts,
                    qsPorts,
                    msHosts,
                    msFromPorts,
                    msToPorts,
                    switchServers,
                    switchHostsList,
                    switchFromPortsList,
                    switchToPortsList,
                    switchSslEnabledList,
                    switchUrlAnnouncementHosts,
                    switchQsHosts,
                    switchQsPorts,
                    switchMsHosts,
                    switchMsFromPorts,
                    switchMsToPorts);
        } else {
            // Legacy scheme: a non-empty "servers" value turns on cross-server switching;
            // otherwise each key holds one semicolon-separated list with one entry per channel.
            String srv = this.getParameter("servers", "");
            if (srv == null || srv.equals("")) {
                crossServerAutoSwitch = false;
                // Each argument is a whole semicolon-separated string; splitting them into
                // channels happens inside ChannelAddressBook.
                channelAddressBook = new ChannelAddressBook(this.getParameter(
                        "channelNames",
                        "Localhost;OMS;PrePro"),
                        this.
                        getParameter("hosts",
                                     "localhost;server1.example;server2.example"),
                        this.
                        getParameter("fromPorts",
                                     "7850;7850;7850"),
                        this.
                        getParameter("toPorts",
                                     "7855;7855;7855"),
                        this.getParameter("sslEnabled",
                                          "false;true;true"),
                        this.
                        getParameter("urlAnnouncementHost",
                                     "http://203.0.113.10/;http://203.0.113.10/;http://203.0.113.20/"),
                        this.
                        getParameter("sIPGenerated",
                                     "203.0.113.10;203.0.113.10;203.0.113.20"),
                        this.
                        getParameter("ipList",
                                     "7700-7709;7700-7709;7700-7709"),
                        this.
                        getParameter("hostsMarketServer",
                                     "localhost;203.0.113.10;203.0.113.20"),
                        this.getParameter("fromPortsMarketServer", "7911;7911;7911"),
                        this.getParameter("toPortsMarketServer",
                                          "7914;7914;7914"));
            } else {
                // The number of server sets comes from the first ';' group of servers: for
                // "a,b;c,d" the first group "a,b" gives hostNos 2.
                crossServerAutoSwitch = true;
                final String hostDelimiter = ";";
                final String paramDelimiter = ",";
                final String[] serverGrp = srv.split(hostDelimiter);
                final int fromIndex = 0;
                int hostNos = serverGrp[fromIndex].split(paramDelimiter).length;
                ArrayList channelNames = new ArrayList();
                ArrayList hostsList = new ArrayList();
                ArrayList fromPortsList = new ArrayList();
                ArrayList toPortsList = new ArrayList();
                ArrayList sslEnabledList = new ArrayList();
                ArrayList urlAnnouncementHosts = new ArrayList();
                ArrayList qsHosts = new ArrayList();
                ArrayList qsPorts = new ArrayList();
                ArrayList msHosts = new ArrayList();
                ArrayList msFromPorts = new ArrayList();
                ArrayList msToPorts = new ArrayList();
                int j = 0;
                while (j < hostNos) {
                    // Set 0 reads the unsuffixed keys and set j reads keys ending in j+1; with
                    // hostNos 2 the loop reads "hosts" and then "hosts2".
                    String index = (j == 0) ? "" : Integer.toString(j + 1);
                    // channelNames has no suffix, so every set repeats the same channel-name list.
                    channelNames.add(this.getParameter("channelNames",
                            "Localhost;OMS;Prepro"));
                    hostsList.add(this.getParameter("hosts" + index,
                            "localhost;server1.example;server2.example"));
                    fromPortsList.add(this.getParameter("fromPorts" + index,
                            "7850;7850;7850"));
                    toPortsList.add(this.getParameter("toPorts" + index,
                            "7855;7855;7855"));
                    sslEnabledList.add(this.getParameter("sslEnabled" + index,
                            "false;true;true"));
                    urlAnnouncementHosts.add(this.getParameter(
                            "urlAnnouncementHost" +
                            index,
                            "http://203.0.113.10/;http://203.0.113.10/;http://203.0.113.20/"));
                    qsHosts.add(this.getParameter("sIPGenerated" + index,
                            "203.0.113.10;203.0.113.10;203.0.113.20"));
                    qsPorts.add(this.getParameter("ipList" + index,
                            "7700-7709;7700-7709;7700-7709"));
                    msHosts.add(this.getParameter("hostsMarketServer" + index,
                            "localhost;203.0.113.10;203.0.113.20"));
                    msFromPorts.add(this.getParameter("fromPortsMarketServer" +
                            index,
                            "7911;7911;7911"));
                    msToPorts.add(this.getParameter("toPortsMarketServer" + index,
                            "7914;7914;7914"));
                    j++;
                }
                // Receives the raw servers string alongside the per-set lists, one list entry per
                // set.
                channelAddressBook = new ChannelAddressBook(srv,
                        channelNames,
                        hostsList,
                        fromPortsList,
                        toPortsList,
                        sslEnabledList,
                        urlAnnouncementHosts, qsHosts,
                        qsPorts,
                        msHosts,
                        msFromPorts,
                        msToPorts);
            }
        }
        // Defaults to "" so appletTitle is non-null; the is* title predicates call toUpperCase on
        // it and would throw on null.
        appletTitle = this.getParameter("appletTitle", "");
        FEName = this.getParameter("FEName", "");
        companyTitle = this.getParameter("companyTitle", "");
        newsLangCode = this.getParameter("newsLangCodes", "en,zh_TW");
        // Comma-separated; the default allows five codes. setUIFont maps four of them (en,
        // zh_TW/zh_GB, ja, kr) to a font slot.
        availableLanguageCodes = this.
                                 getParameter("availableLanguageCode",
                                              "en,zh_TW,zh_GB,ja,kr").split(",");
        // languageCode is non-null only when startup passed a language. "zh_CN" is renamed to
        // "zh_GB", and a code outside availableLanguageCodes, for example "fr", is replaced by
        // defaultLangCode.
        if (languageCode == null) {
            languageCode = this.getParameter("defaultLangCode", "en");
        } else {
            languageCode = languageCode.equalsIgnoreCase("zh_CN") ? "zh_GB" :
                    languageCode;
            String availableLanguageCode[] = this.
                                             getAvailableLanguageCode();
            boolean exist = false;
            for (int i = 0; i < availableLanguageCode.length && !exist; i++) {
                exist = availableLanguageCode[i].equals(languageCode);
            }
            languageCode = exist ? languageCode :
                           this.getParameter("defaultLangCode", "en");
        }
        // The bundle is created before the branding flags below and before every translated UI
        // string; later code reaches it through resourceBundle.
        resourceBundle = new RS(languageCode);

        // Each predicate tests the upper-cased appletTitle against a prefix and turns on a
        // matching bundle flag. The prefixes are not mutually exclusive, so one title can set
        // several flags, and some predicates share a flag with another predicate.
        if (this.isHorizon()) {
            resourceBundle.setIsHorizon(true);
        }
        if (this.isHorizonCFD()) {
            resourceBundle.setIsHorizonCFD(true);
        }
        if (this.isOpera()) {
            resourceBundle.setIsOpera(true);
        }
        if (this.isMarketsTraderAvida()) {
            resourceBundle.setIsMarketsTraderAvida(true);
        }
        if (this.isCCCHKMarketsTrader()) {
            resourceBundle.setIsCCCHKMarketsTrader(true);
        }
        if (this.isIntervaloresTrading()) {
            resourceBundle.setisIntervaloresTrading(true);
        }
        if (this.isSWZTrader()) {
            resourceBundle.setisSWZTrader(true);
        }
        if (this.isCityTrader()) {
            resourceBundle.setIsCityTrader(true);
        }
        if (this.isCityTrader2()) {
            resourceBundle.setIsCityTrader2(true);
        }
        // Shares the flag that the isCityTrader2 check sets instead of a flag of its own.
        if (this.isSwissETrade()) {
            resourceBundle.setIsCityTrader2(true);
        }
        // Both this check and isASA below turn on the same ITradingStation flag.
        if (this.isROFEXTrader()) {
            resourceBundle.setIsITradingStation(true);
        }
        if (this.isASA()) {
            resourceBundle.setIsITradingStation(true);
        }
        if (this.isOperaBullion()) {
            resourceBundle.setIsOperaBullion(true);
        }
        if (this.isInterBankFX()) {
            resourceBundle.setIsInterBankFX(true);
        }
        if (this.isRMBGold()) {
            resourceBundle.setIsRMBGold(true);
        }
        if (this.isCCC()) {
            resourceBundle.setIsCCC(true);
        }
        if (this.isItradingFX()) {
            resourceBundle.setIsItradingFX(true);
        }
        if (this.isProItrading()) {
            resourceBundle.setIsProItrading(true);
        }
        if (this.isQuantTrading()) {
            resourceBundle.setIsQuantTrading(true);
        }
        if (this.isMasterPiece()) {
            resourceBundle.setIsMasterPiece(true);
        }
        // Turns on the ItradingFX flag, the same one set by isItradingFX above.
        if (this.isITradingStation()) {
            resourceBundle.setIsItradingFX(true);
        }
        if (this.isCCIBiTradingFX()) {
            resourceBundle.setIsCCIBiTradingFX(true);
        }
        if (this.isiGoldTrader()) {
            resourceBundle.setIsiGoldTrader(true);
        }
        if (this.isTaicom()) {
            resourceBundle.setIsTaicom(true);
        }
        if (this.isCAF()) {
            resourceBundle.setIsCAF(true);
        }
        if (this.isCocus()) {
            resourceBundle.setIsCocus(true);
        }
        if (this.isKingsway()) {
            resourceBundle.setIsKingsway(true);
        }
        if (this.isV8()) {
            resourceBundle.setIsV8(true);
        }
        if (this.isV9()) {
            resourceBundle.setIsV9(true);
        }
        if (this.isTheV9WhiteLabel()) {
            resourceBundle.setIsTheV9WhiteLabel(true);
        }
        if (this.isLEOSET()) {
            resourceBundle.setIsLEOSET(true);
        }
        if (this.isDv()) {
            resourceBundle.setIsDv(true);
        }
        if (this.isWinnerCap()) {
            resourceBundle.setIsWinnerCap(true);
        }
        if (this.isiStateTrader()) {
            resourceBundle.setIsiStateTrader(true);
        }
        if (this.isTradeSquare()) {
            resourceBundle.setIsTradeSquare(true);
        }
        if (this.isPTUA()) {
            resourceBundle.setIsPTUA(true);
        }
        if (this.isAYERSiTrader()) {
            resourceBundle.setIsAYERSiTrader(true);
        }
        if (this.isTKPB()) {
            resourceBundle.setIsTKPB(true);
        }
        if (this.isTXSpeed()) {
            resourceBundle.setIsTXSpeed(true);
        }
        if (this.isEFX()) {
            resourceBundle.setIsEFX(true);
        }
        // Runs after all branding flags are in place.
        resourceBundle.set(languageCode);
        int i = this.availableLanguageCodes.length;
        while (i-- > 0) {
            this.availableLanguageCodes[i] = this.availableLanguageCodes[i];
        }

        // Holds the feature switches read below; later code reads them through getFunctionCtrl,
        // and refreshLookAndFeel, createPanel and rebuildAvailablePanelList depend on them.
        this.functionControl = new FunctionControl(this);
        agentModeAllowed = this.getParameter("allowAgentMode", "false").
                           equalsIgnoreCase("true");
        readOnly = this.getParameter("isReadOnly", "false").equalsIgnoreCase("true");

        // Socket timeout in milliseconds, passed to the app-server connection in
        // prepareControlManager.
        clientSoTimeout = Integer.parseInt(this.getParameter("clientSoTimeout", "20000"));

        // A value below 30000, for example 10000, is raised to 30000.
        chartRepairInterval = Integer.parseInt(this.getParameter("chartRepairInterval", "30000"));
        if (chartRepairInterval < 30000) {
            chartRepairInterval = 30000;
        }
        // Milliseconds, handed to each QSManager created in prepareControlManager.
        quoteStreamInterval = Long.parseLong(this.getParameter("quoteStreamInterval", "300"));
        String param;
        // Optional settings are stored only when supplied; otherwise nothing is written to
        // FunctionControl for that key.
        param = this.getParameter("companyWebsite", "");
        if (param.length() > 0) {
            functionControl.setParameter("companyWebsite", param);
        }
        // These four intervals are stored unconditionally as Long values, using the defaults shown
        // when the parameter is missing.
        functionControl.setParameter("updateClientMapInterval",
                                     Long.parseLong(this.getParameter("updateClientMapInterval", "4500")));
        functionControl.setParameter("orderPollingInterval",
                                     Long.parseLong(this.getParameter("orderPollingInterval", "60000")));
        functionControl.setParameter("closingPollingInterval",
                                     Long.parseLong(this.getParameter("closingPollingInterval", "60000")));
        functionControl.setParameter("newsHBPollingInterval",
                                     Long.parseLong(this.getParameter("newsHBPollingInterval", "30000")));
        functionControl.setParameter("isAllowMultiInternalFrames",
                                     this.getParameter("isAllowMultiInternalFrames",
                                                       "false").
                                     equalsIgnoreCase("true"));
        // Pattern for the blocks that follow: a key is written only when its value is non-empty,
        // so the inner default can never take effect. With isBranchLabelDisplay="yes" the stored
        // value is false, because only "true" in any letter case counts as true.
        if (this.getParameter("version", "").length() > 0) {
            functionControl.setParameter("version", this.getParameter("version",
                    "5.0"));
        }
        if (this.getParameter("isBranchLabelDisplay", "").length() > 0) {
            functionControl.setParameter("isBranchLabelDisplay",
                                         this.getParameter("isBranchLabelDisplay",
                    "true").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isBranchInfoDisplay", "").length() > 0) {
            functionControl.setParameter("isBranchInfoDisplay",
                                         this.getParameter("isBranchInfoDisplay",
                    "true").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isDetailedCommission", "").length() > 0) {
            functionControl.setParameter("isDetailedCommission",
                                         this.getParameter("isDetailedCommission",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isCFDInterestWording", "").length() > 0) {
            functionControl.setParameter("isCFDInterestWording",
                                         this.getParameter("isCFDInterestWording",
                                                           "false").
                                         equalsIgnoreCase("true"));
        }
        if (this.getParameter("isRolloverCharge", "").length() > 0) {
            functionControl.setParameter("isRolloverCharge",
                                         this.getParameter("isRolloverCharge",
                                                           "false").
                                         equalsIgnoreCase("true"));
        }
        if (this.getParameter("isUserLoginByFrontEndTest", "").length() > 0) {
            functionControl.setParameter("isUserLoginByFrontEndTest",
                                         this.getParameter("isUserLoginByFrontEndTest",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isHolidayHideAccountSummary", "").length() > 0) {
            functionControl.setParameter("isHolidayHideAccountSummary",
                                         this.getParameter("isHolidayHideAccountSummary",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("showCSLoginAsOverrideByClientOrCSMsg", "").
            length() > 0) {
            functionControl.setParameter("showCSLoginAsOverrideByClientOrCSMsg",
                                         this.getParameter(
                                                 "showCSLoginAsOverrideByClientOrCSMsg",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isQuoteTWVersionUPDown", "").length() > 0) {
            functionControl.setParameter("isQuoteTWVersionUPDown",
                                         this.getParameter("isQuoteTWVersionUPDown",
                                                           "false").
                                         equalsIgnoreCase("true"));
        }
        if (this.getParameter("isQuoteSortColorDependOnTradability", "").
            length() > 0) {
            functionControl.setParameter("isQuoteSortColorDependOnTradability",
                                         this.getParameter(
                                                 "isQuoteSortColorDependOnTradability",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("tradableOrderList", "").length() > 0) {
            functionControl.setParameter("tradableOrderList",
                                         this.getParameter("tradableOrderList",
                    ""));
        }
        // Color settings are turned from text into Color objects by Helper.string2Color, which
        // also receives the Color shown; FunctionControl stores the Color object, not the text.
        if (this.getParameter("tradibilityQuoteColor", "").length() > 0) {
            param = this.getParameter("tradibilityQuoteColor", "");
            Color tradibilityQuoteColor = Helper.string2Color(param,
                    new Color(212, 214, 227));
            functionControl.setParameter("tradibilityQuoteColor",
                                         tradibilityQuoteColor);
        }
        if (this.getParameter("visiblityQuoteColor", "").length() > 0) {
            param = this.getParameter("visiblityQuoteColor", "");
            Color visiblityQuoteColor = Helper.string2Color(param,
                    Color.WHITE);
            functionControl.setParameter("visiblityQuoteColor",
                                         visiblityQuoteColor);
        }
        if (this.getParameter("priceRaiseQuoteColor", "").length() > 0) {
            param = this.getParameter("priceRaiseQuoteColor", "");
            Color priceRaiseQuoteColor = Helper.string2Color(param,
                    new Color(0,
                    128, 0));
            functionControl.setParameter("priceRaiseQuoteColor",
                                         priceRaiseQuoteColor);
        }
        if (this.getParameter("priceRaiseAQColor", "").length() > 0) {
            param = this.getParameter("priceRaiseAQColor", "");
            Color priceRaiseAQColor = Helper.string2Color(param,
                    new Color(113, 215,
                    83));
            functionControl.setParameter("priceRaiseAQColor",
                                         priceRaiseAQColor);
        }
        if (this.getParameter("priceRaiseChartColor", "").length() > 0) {
            param = this.getParameter("priceRaiseChartColor", "");
            Color priceRaiseChartColor = Helper.string2Color(param,
                    Color.GREEN);
            functionControl.setParameter("priceRaiseChartColor",
                                         priceRaiseChartColor);
        }
        if (this.getParameter("priceCandleHighChartColor", "").length() > 0) {
            param = this.getParameter("priceCandleHighChartColor", "");
            Color priceCandleHighChartColor = Helper.string2Color(param,
                    Color.
                    GREEN.
                    darker());
            functionControl.setParameter("priceCandleHighChartColor",
                                         priceCandleHighChartColor);
        }
        if (this.getParameter("priceCandleLowChartColor", "").length() > 0) {
            param = this.getParameter("priceCandleLowChartColor", "");
            Color priceCandleLowChartColor = Helper.string2Color(param,
                    Color.
                    RED);
            functionControl.setParameter("priceCandleLowChartColor",
                                         priceCandleLowChartColor);
        }
        if (this.getParameter("priceDropQuoteColor", "").length() > 0) {
            param = this.getParameter("priceDropQuoteColor", "");
            Color priceDropQuoteColor = Helper.string2Color(param, Color.RED);
            functionControl.setParameter("priceDropQuoteColor",
                                         priceDropQuoteColor);
        }
        if (this.getParameter("priceDropAQColor", "").length() > 0) {
            param = this.getParameter("priceDropAQColor", "");
            Color priceDropAQColor = Helper.string2Color(param,
                    new Color(234, 142,
                    145));
            functionControl.setParameter("priceDropAQColor", priceDropAQColor);
        }
        if (this.getParameter("priceDropChartColor", "").length() > 0) {
            param = this.getParameter("priceDropChartColor", "");
            Color priceDropChartColor = Helper.string2Color(param, Color.RED);
            functionControl.setParameter("priceDropChartColor",
                                         priceDropChartColor);
        }
        if (this.getParameter("copyrightMessage", "").length() > 0) {
            functionControl.setParameter("copyrightMessage",
                                         this.getParameter("copyrightMessage",
                    ""));
        }
        if (this.getParameter("copyright", "").length() > 0) {
            functionControl.setParameter("copyright",
                                         this.getParameter("copyright", ""));
        }
        if (this.getParameter("isServerQuoteTime", "").length() > 0) {
            functionControl.setParameter("isServerQuoteTime",
                                         this.getParameter("isServerQuoteTime",
                    "true").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isTodayClosePriceDisplay", "").length() > 0) {
            functionControl.setParameter("isTodayClosePriceDisplay",
                                         this.getParameter(
                                                 "isTodayClosePriceDisplay",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isClosePriceDisplay", "").length() > 0) {
            functionControl.setParameter("isClosePriceDisplay",
                                         this.getParameter("isClosePriceDisplay",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isPriceChangeDisplay", "").length() > 0) {
            functionControl.setParameter("isPriceChangeDisplay",
                                         this.getParameter("isPriceChangeDisplay",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isCategoryDisplay", "").length() > 0) {
            functionControl.setParameter("isCategoryDisplay",
                                         this.getParameter("isCategoryDisplay",
                    "true").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isProductNameDisplay", "").length() > 0) {
            functionControl.setParameter("isProductNameDisplay",
                                         this.getParameter("isProductNameDisplay",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isShowQuoteAdvanced", "").length() > 0) {
            functionControl.setParameter("isShowQuoteAdvanced",
                                         this.getParameter("isShowQuoteAdvanced",
                    "true").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isShowPipCalculator", "").length() > 0) {
            functionControl.setParameter("isShowPipCalculator",
                                         this.getParameter("isShowPipCalculator",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isCombinedLimitOrderFrame", "").length() > 0) {
            functionControl.setParameter("isCombinedLimitOrderFrame",
                                         this.getParameter(
                                                 "isCombinedLimitOrderFrame",
                    "true").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isInternalFrameNoUI", "").length() > 0) {
            functionControl.setParameter("isInternalFrameNoUI",
                                         this.getParameter("isInternalFrameNoUI",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isProductFactDateAddedFirst", "").length() > 0) {
            functionControl.setParameter("isProductFactDateAddedFirst",
                                         this.getParameter(
                                                 "isProductFactDateAddedFirst",
                    "true").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isHideChartTAAlligator", "").length() > 0) {
            functionControl.setParameter("isHideChartTAAlligator",
                                         this.getParameter("isHideChartTAAlligator",
                    "true").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isHideChartTAKD", "").length() > 0) {
            functionControl.setParameter("isHideChartTAKD",
                                         this.getParameter("isHideChartTAKD",
                                                           "true").
                                         equalsIgnoreCase("true"));
        }
        if (this.getParameter("isShowChartTAADX", "").length() > 0) {
            functionControl.setParameter("isShowChartTAADX",
                                         this.getParameter("isShowChartTAADX",
                                                           "false").
                                         equalsIgnoreCase("true"));
        }

        if (this.getParameter("isSimpleAdvancedQuote", "").length() > 0) {
            functionControl.setParameter("isSimpleAdvancedQuote",
                                         this.getParameter(
                                                 "isSimpleAdvancedQuote",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isShowDefaultLayoutButton", "").length() > 0) {
            functionControl.setParameter("isShowDefaultLayoutButton",
                                         this.getParameter(
                                                 "isShowDefaultLayoutButton",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isEnableSWIFTWithdrawal", "").length() > 0) {
            functionControl.setParameter("isEnableSWIFTWithdrawal",
                                         this.getParameter(
                                                 "isEnableSWIFTWithdrawal",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isEnableBankInfoOnlyWithdrawal", "").length() >
            0) {
            functionControl.setParameter("isEnableBankInfoOnlyWithdrawal",
                                         this.getParameter(
                                                 "isEnableBankInfoOnlyWithdrawal",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isLoginShowIP", "").length() > 0) {
            functionControl.setParameter("isLoginShowIP",
                                         this.getParameter("isLoginShowIP",
                    "true").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isLoginPanelShowDisclaimer", "").length() > 0) {
            functionControl.setParameter("isLoginPanelShowDisclaimer",
                                         this.getParameter(
                                                 "isLoginPanelShowDisclaimer",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isConfirmOnClose", "").length() > 0) {
            functionControl.setParameter("isConfirmOnClose",
                                         this.getParameter("isConfirmOnClose",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isShowAccountNameInPrintableAccountSummary", "").
            length() > 0) {
            functionControl.setParameter("isShowAccountNameInPrintableAccountSummary",
                                         this.
                                         getParameter("isShowAccountNameInPrintableAccountSummary",
                    "true").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isHideChart4HrMonthly", "").length() > 0) {
            functionControl.setParameter("isHideChart4HrMonthly",
                                         this.getParameter("isHideChart4HrMonthly",
                    "true").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isProductFactPanelShow", "").length() > 0) {
            functionControl.setParameter("isProductFactPanelShow",
                                         this.getParameter("isProductFactPanelShow",
                    "true").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isProductFactInterestTypeShow", "").length() >
            0) {
            functionControl.setParameter("isProductFactInterestTypeShow",
                                         this.getParameter(
                                                 "isProductFactInterestTypeShow",
                    "true").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isProductListInterestNAShow", "").length() > 0) {
            functionControl.setParameter("isProductListInterestNAShow",
                                         this.getParameter(
                                                 "isProductListInterestNAShow",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isAccountSummaryProductColFirst", "").length() >
            0) {
            functionControl.setParameter("isAccountSummaryProductColFirst",
                                         this.getParameter(
                                                 "isAccountSummaryProductColFirst",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isRequotePanelShowRejectAndDone", "").length() >
            0) {
            functionControl.setParameter("isRequotePanelShowRejectAndDone",
                                         this.getParameter(
                                                 "isRequotePanelShowRejectAndDone",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isShowPAMMSetting", "").length() > 0) {
            functionControl.setParameter("isShowPAMMSetting",
                                         this.getParameter("isShowPAMMSetting",
                    "false").equalsIgnoreCase("true"));
        }
        // Integer-valued optional settings are parsed only when present, so their text defaults
        // such as "4" are never used; a non-numeric value throws and ends init.
        if (this.getParameter("allowedLogSize", "").length() > 0) {
            functionControl.setParameter("allowedLogSize",
                                         Integer.parseInt(this.getParameter(
                    "allowedLogSize", "4")));
        }
        if (this.getParameter("isQuickBarShow", "").length() > 0) {
            functionControl.setParameter("isQuickBarShow",
                                         this.getParameter("isQuickBarShow",
                                                           "false").
                                         equalsIgnoreCase("true"));
        }
        if (this.getParameter("isQuoteReferenceShow", "").length() > 0) {
            functionControl.setParameter("isQuoteReferenceShow",
                                         this.getParameter("isQuoteReferenceShow",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isOCODisabled", "").length() > 0) {
            functionControl.setParameter("isOCODisabled",
                                         this.getParameter("isOCODisabled",
                                                           "false").
                                         equalsIgnoreCase("true"));
        }
        if (this.getParameter("isTimeOrderEnabled", "").length() > 0) {
            functionControl.setParameter("isTimeOrderEnabled",
                                         this.getParameter("isTimeOrderEnabled",
                    "false").equalsIgnoreCase("true"));
        }
        // The timeOrder* values are stored as Integer; String.valueOf(30) and the similar defaults
        // in the next blocks never apply because the key is known to be non-empty.
        if (this.getParameter("timeOrderBarrierRangePercent", "").length() > 0) {
            functionControl.setParameter("timeOrderBarrierRangePercent",
                                         Integer.
                                         parseInt(this.getParameter(
                                                 "timeOrderBarrierRangePercent",
                    String.
                    valueOf(30))));
        }
        if (this.getParameter("timeOrderMinInterval", "").length() > 0) {
            functionControl.setParameter("timeOrderMinInterval",
                                         Integer.parseInt(this.getParameter(
                    "timeOrderMinInterval",
                    String.valueOf(10))));
        }
        if (this.getParameter("timeOrderWeekRange", "").length() > 0) {
            functionControl.setParameter("timeOrderWeekRange",
                                         Integer.parseInt(this.getParameter(
                    "timeOrderWeekRange",
                    String.valueOf(1))));
        }
        if (this.getParameter("timeOrderProtection", "").length() > 0) {
            functionControl.setParameter("timeOrderProtection",
                                         Integer.parseInt(this.getParameter(
                    "timeOrderProtection",
                    String.
                    valueOf(0))));
        }
        if (this.getParameter("servicePinLength", "").length() > 0) {
            functionControl.setParameter("servicePinLength",
                                         Integer.parseInt(this.getParameter(
                                                 "servicePinLength", "20")));
        }

        if (this.getParameter("hideWorldClocksButton", "").length() > 0) {
            functionControl.setParameter("hideWorldClocksButton",
                                         this.getParameter(
                                                 "hideWorldClocksButton",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("hideChartMenuMode", "").length() > 0) {
            functionControl.setParameter("hideChartMenuMode",
                                         this.getParameter("hideChartMenuMode",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("showChartTAApplyButton", "").length() > 0) {
            functionControl.setParameter("showChartTAApplyButton",
                                         this.getParameter(
                                                 "showChartTAApplyButton",
                                                 "true").equalsIgnoreCase(
                    "true"));
        }
        if (this.getParameter("isProductFactMarginShow", "").length() > 0) {
            functionControl.setParameter("isProductFactMarginShow",
                                         this.getParameter("isProductFactMarginShow",
                    "true").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isMarketTicketContractSizeShow", "").length() >
            0) {
            functionControl.setParameter("isMarketTicketContractSizeShow",
                                         this.getParameter(
                                                 "isMarketTicketContractSizeShow",
                    "true").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isMarketTicketProductNameShow", "").length() > 0) {
            functionControl.setParameter("isMarketTicketProductNameShow",
                                         this.
                                         getParameter("isMarketTicketProductNameShow",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isMarketTicketMarginRequirementShow", "").length() >
            0) {
            functionControl.setParameter("isMarketTicketMarginRequirementShow",
                                         this.
                                         getParameter("isMarketTicketMarginRequirementShow",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isMarketTicketMinTradeSettingShow", "").length() >
            0) {
            functionControl.setParameter(
                    "isMarketTicketMinTradeSettingShow",
                    this.getParameter(
                    "isMarketTicketMinTradeSettingShow", "false").
                    equalsIgnoreCase("true"));
        }
        if (this.getParameter("isMarketTicketMaxDeviationShow", "").length() >
            0) {
            functionControl.setParameter("isMarketTicketMaxDeviationShow",
                                         this.
                                         getParameter("isMarketTicketMaxDeviationShow",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("hideCommission", "").length() > 0) {
            functionControl.setParameter("hideCommission",
                                         this.getParameter("hideCommission",
                                                           "false").
                                         equalsIgnoreCase("true"));
        }

        if (this.getParameter("hideMarketOrderProcessing", "").length() > 0) {
            functionControl.setParameter("hideMarketOrderProcessing",
                                         this.getParameter(
                                                 "hideMarketOrderProcessing",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("showIfDoneDetailLimitReply", "").length() > 0) {
            functionControl.setParameter("showIfDoneDetailLimitReply",
                                         this.getParameter(
                                                 "showIfDoneDetailLimitReply",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("showExecuteType", "").length() > 0) {
            functionControl.setParameter("showExecuteType",
                                         this.getParameter("showExecuteType",
                    "true").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isCorrectRebaseEnable", "").length() > 0) {
            functionControl.setParameter("isCorrectRebaseEnable",
                                         this.getParameter(
                                                 "isCorrectRebaseEnable",
                    "true").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isChartExtendedTrendLine", "").length() > 0) {
            functionControl.setParameter("isChartExtendedTrendLine",
                                         this.getParameter(
                                                 "isChartExtendedTrendLine",
                    "true").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isHorizonDefaultOpenLogSizeParameter", "").
            length() > 0) {
            functionControl.setParameter(
                    "isHorizonDefaultOpenLogSizeParameter",
                    this.getParameter(
                                                 "isHorizonDefaultOpenLogSizeParameter",
                                                 "false").equalsIgnoreCase(
                    "true"));
        }

        if (this.getParameter("isBatchSettleMarketOrder", "").length() > 0) {
            functionControl.setParameter("isBatchSettleMarketOrder",
                                         this.getParameter(
                                                 "isBatchSettleMarketOrder",
                                                 "false").equalsIgnoreCase(
                    "true"));
        }

        // Stored as a Double; text such as "1.5" parses, while text that is not a number throws
        // NumberFormatException.
        if (this.getParameter("advanceQuoteMultipleFactor", "").length() > 0) {
            functionControl.setParameter("advanceQuoteMultipleFactor",
                                         Double.
                                         parseDouble(this.getParameter(
                                                 "advanceQuoteMultipleFactor",
                                                 "1")));
        }

        if (this.getParameter("isShowAllTAChart", "").length() > 0) {
            functionControl.setParameter("isShowAllTAChart",
                                         this.getParameter(
                                                 "isShowAllTAChart", "false").
                                         equalsIgnoreCase("true"));
        }
        if (this.getParameter("isTAShiftLeftEnabled", "").length() > 0) {
            functionControl.setParameter("isTAShiftLeftEnabled",
                                         this.
                                         getParameter("isTAShiftLeftEnabled",
                                                      "false").
                                         equalsIgnoreCase("true"));
        }
        if (this.getParameter("isDefaultChartTAShifted", "").length() > 0) {
            functionControl.setParameter(
                    "isDefaultChartTAShifted",
                    this.getParameter("isDefaultChartTAShifted", "false").
                      equalsIgnoreCase("true"));
        }

        if (this.getParameter("nPriceIndicatorFontSize", "").length() > 0) {
            functionControl.setParameter(
                    "nPriceIndicatorFontSize",
                    Integer.
                    parseInt(this.getParameter(
                    "nPriceIndicatorFontSize",
                    "0")));
        }

        if (this.getParameter("showClientNameInOrderTicketAgentMode", "").
            length() > 0) {
            functionControl.setParameter(
                    "showClientNameInOrderTicketAgentMode",
                    this.getParameter("showClientNameInOrderTicketAgentMode",
                                      "false").
                                      equalsIgnoreCase("true"));
        }

        if (this.getParameter("newChartFeature_v1", "").length() > 0) {
            functionControl.setParameter("newChartFeature_v1",
                                         this.
                                         getParameter("newChartFeature_v1",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isSupportQuoteTab", "").length() > 0) {
            functionControl.setParameter("isSupportQuoteTab",
                                         this.getParameter("isSupportQuoteTab",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isEnableInternalTransfer", "").length() > 0) {
            functionControl.setParameter("isEnableInternalTransfer",
                                         this.getParameter(
                                                 "isEnableInternalTransfer",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isShowTradingCentralButton", "").length() > 0) {
            functionControl.setParameter("isShowTradingCentralButton",
                                         this.getParameter(
                                                 "isShowTradingCentralButton",
                                                 "false").equalsIgnoreCase(
                    "true"));
        }

        if (this.getParameter("isShowTradingCentralDemoButton", "").length() >
            0) {
            functionControl.setParameter(
                    "isShowTradingCentralDemoButton",
                    this.getParameter("isShowTradingCentralDemoButton", "false").
                    equalsIgnoreCase("true"));
        }

        if (this.getParameter("isLoginShowPopupDisclaimer", "").length() > 0) {
            functionControl.setParameter("isLoginShowPopupDisclaimer",
                                         this.getParameter(
                                                 "isLoginShowPopupDisclaimer",
                                                 "false").
                                         equalsIgnoreCase("true"));
        }

        if (this.getParameter("isInternalTransferOnly", "").length() > 0) {
            functionControl.setParameter("isInternalTransferOnly",
                                         this.getParameter(
                                                 "isInternalTransferOnly",
                                                 "false").
                                         equalsIgnoreCase("true"));
        }

        if (this.getParameter("isMultiAccountsTrade", "").length() > 0) {
            functionControl.setParameter("isMultiAccountsTrade",
                                         this.getParameter(
                                                 "isMultiAccountsTrade",
                                                 "false").
                                         equalsIgnoreCase("true"));
        }

        if (this.getParameter("advanceQuoteSmallFont", "").length() > 0) {
            functionControl.setParameter("advanceQuoteSmallFont",
                                         Integer.parseInt(this.getParameter(
                    "advanceQuoteSmallFont",
                    String.valueOf(10))));
        }

        if (this.getParameter("isTodayOpenPriceDisplay", "").length() > 0) {
            functionControl.setParameter("isTodayOpenPriceDisplay",
                                         this.getParameter(
                                                 "isTodayOpenPriceDisplay",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("accountTypeOrderList", "").length() > 0) {
            functionControl.setParameter("accountTypeOrderList",
                                         this.getParameter("accountTypeOrderList",
                    ""));
        }

        if (this.getParameter("isLimitOpenClientComboBox", "").length() > 0) {
            functionControl.setParameter("isLimitOpenClientComboBox",
                                         this.getParameter(
                                                 "isLimitOpenClientComboBox",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("showResetPassword", "").length() > 0) {
            functionControl.setParameter("showResetPassword",
                                         this.getParameter("showResetPassword",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("companyNameInMenuBar", "").length() > 0) {
            functionControl.setParameter("companyNameInMenuBar",
                                         this.getParameter("companyNameInMenuBar",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("showProjectedMargin", "").length() > 0) {
            functionControl.setParameter("showProjectedMargin",
                                         this.getParameter("showProjectedMargin",
                    "false").equalsIgnoreCase("true"));
        }

        // The icon file name stored here is used by refreshLookAndFeel to find icons inside theme
        // packs and under the images/general resource folder.
        if (this.getParameter("windowIcon", "").length() > 0) {
            functionControl.setParameter("windowIcon",
                                         this.getParameter("windowIcon",
                    "Window.gif"));
        }
        if (this.getParameter("isShowToolbar", "").length() > 0) {
            functionControl.setParameter("isShowToolbar",
                                         this.getParameter("isShowToolbar",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isShowToolbarIconText", "").length() > 0) {
            functionControl.setParameter("isShowToolbarIconText",
                                         this.getParameter("isShowToolbarIconText",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isServerTimePopup", "").length() > 0) {
            functionControl.setParameter("isServerTimePopup",
                                         this.getParameter("isServerTimePopup",
                    "true").equalsIgnoreCase("true"));
        }
        // Integer count stored only when supplied; the "5" default is never used.
        if (this.getParameter("nWorkspaceNumber", "").length() > 0) {
            functionControl.setParameter("nWorkspaceNumber",
                                         Integer.parseInt(this.getParameter(
                                                 "nWorkspaceNumber", "5")));
        }
        if (this.getParameter("PaymentSite", "").length() > 0) {
            functionControl.setParameter("PaymentSite",
                                         this.getParameter("PaymentSite", ""));
        }
        if (this.getParameter("sMarginInSite", "").length() > 0) {
            functionControl.setParameter("sMarginInSite",
                                         this.getParameter("sMarginInSite", ""));
        }
        if (this.getParameter("sMarginOutSite", "").length() > 0) {
            functionControl.setParameter("sMarginOutSite",
                                         this.getParameter("sMarginOutSite", ""));
        }

        if (this.getParameter("isShowLimitOrderInChart", "").length() > 0) {
            functionControl.setParameter("isShowLimitOrderInChart",
                                         this.getParameter(
                                                 "isShowLimitOrderInChart",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isDefaultShowLimitOrderInChart", "").length() >
            0) {
            functionControl.setParameter("isDefaultShowLimitOrderInChart",
                                         this.getParameter(
                                                 "isDefaultShowLimitOrderInChart",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isTAShiftDownEnabled", "").length() > 0) {
            functionControl.setParameter("isTAShiftDownEnabled",
                                         this.
                                         getParameter("isTAShiftDownEnabled",
                                                      "false").
                                         equalsIgnoreCase("true"));
        }
        if (this.getParameter("isNewLineFormatInSingleOrderMode", "").length() >
            0) {
            functionControl.setParameter("isNewLineFormatInSingleOrderMode",
                                         this.
                                         getParameter("isNewLineFormatInSingleOrderMode",
                    "true").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isNewChartIcon", "").length() > 0) {
            functionControl.setParameter("isNewChartIcon",
                                         this.getParameter("isNewChartIcon",
                    "true").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isShowWithdrawalMarginMenu", "").length() > 0) {
            functionControl.setParameter("isShowWithdrawalMarginMenu",
                                         this.
                                         getParameter("isShowWithdrawalMarginMenu",
                    "true").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isPlaySoundOnPendingOrderAccepted", "").length() >
            0) {
            functionControl.setParameter("isPlaySoundOnPendingOrderAccepted",
                                         this.
                                         getParameter("isPlaySoundOnPendingOrderAccepted",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isPlaySoundOnLimitOrderAccepted", "").length() >
            0) {
            functionControl.setParameter("isPlaySoundOnLimitOrderAccepted",
                                         this.
                                         getParameter("isPlaySoundOnLimitOrderAccepted",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("forgotPwdWebsite", "").length() > 0) {
            functionControl.setParameter("forgotPwdWebsite",
                                         this.getParameter("forgotPwdWebsite",
                    ""));
        }
        if (this.getParameter("isChartTextMarkerToolVisible", "").length() > 0) {
            functionControl.setParameter("isChartTextMarkerToolVisible",
                                         this.getParameter(
                                                 "isChartTextMarkerToolVisible",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isCustomizeRetracement", "").length() > 0) {
            functionControl.setParameter("isCustomizeRetracement",
                                         this.getParameter(
                                                 "isCustomizeRetracement",
                    "false").equalsIgnoreCase("true"));
         }
        if (this.getParameter("isShowAccSummExtras", "").length() > 0) {
            functionControl.setParameter("isShowAccSummExtras",
                                         this.getParameter("isShowAccSummExtras",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isShowLotsAndTotalsForMultiClientLogin", "").
            length() > 0) {
            functionControl.setParameter("isShowLotsAndTotalsForMultiClientLogin",
                                         this.
                                         getParameter(
                                                 "isShowLotsAndTotalsForMultiClientLogin",
                    "false").equalsIgnoreCase("true"));
        }
        if (this.getParameter("isTextOnlyToolbar", "").length() > 0) {
            functionControl.setParameter("isTextOnlyToolbar",
                                         this.getParameter("isTextOnlyToolbar",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("accountSummaryDateRangeEnhancement", "").length() >
            0) {
            functionControl.setParameter("accountSummaryDateRangeEnhancement",
                                         this.
                                         getParameter(
                                                 "accountSummaryDateRangeEnhancement",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isShowColorInOrderConfirm", "").length() > 0) {
            functionControl.setParameter("isShowColorInOrderConfirm",
                                         this.
                                         getParameter("isShowColorInOrderConfirm",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isUsePanelQuoteAdvancedV2", "").length() > 0) {
            functionControl.setParameter("isUsePanelQuoteAdvancedV2",
                                         this.
                                         getParameter("isUsePanelQuoteAdvancedV2",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("accountSummaryLimitOrderDisplay", "").length() >
            0) {
            functionControl.setParameter("accountSummaryLimitOrderDisplay",
                                         this.
                                         getParameter("accountSummaryLimitOrderDisplay",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isAllowAnnouncementNoShow", "").length() > 0) {
            functionControl.setParameter("isAllowAnnouncementNoShow",
                                         this.
                                         getParameter("isAllowAnnouncementNoShow",
                    "true").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isLimitOrderViewAllColumn", "").length() > 0) {
            functionControl.setParameter("isLimitOrderViewAllColumn",
                                         this.
                                         getParameter("isLimitOrderViewAllColumn",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("inactiveOrderPanelClose", "").length() > 0) {
            functionControl.setParameter("inactiveOrderPanelClose",
                                         this.
                                         getParameter("inactiveOrderPanelClose",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isDefaultLimitInAdvancedQuote", "").length() >
            0) {
            functionControl.setParameter("isDefaultLimitInAdvancedQuote",
                                         this.
                                         getParameter("isDefaultLimitInAdvancedQuote",
                    "true").equalsIgnoreCase("true"));
        }

        if (this.getParameter("ignoreUserConfigLang", "").length() > 0) {
            functionControl.setParameter("ignoreUserConfigLang",
                                         this.getParameter("ignoreUserConfigLang",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isEnableBankWithdrawalSelection", "").length() >
            0) {
            functionControl.setParameter("isEnableBankWithdrawalSelection",
                                         this.getParameter(
                                                 "isEnableBankWithdrawalSelection",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isHideNewsPanel", "").length() > 0) {
            functionControl.setParameter("isHideNewsPanel",
                                         this.getParameter("isHideNewsPanel",
                    "false").equalsIgnoreCase("true"));
        }

        if (this.getParameter("isShowNotice", "").length() > 0) {
            functionControl.setParameter("isShowNotice",
                                         this.getParameter("isShowNotice",
                                                           "false").
                                         equalsIgnoreCase("true"));
        }

        if (this.getParameter("noticeDownloadLink", "").length() > 0) {
            functionControl.setParameter("noticeDownloadLink",
                                         this.getParameter("noticeDownloadLink",
                    ""));
        }

        if (this.getParameter("noticeDetailsEN", "").length() > 0) {
            functionControl.setParameter("noticeDetailsEN",
                                         this.getParameter("noticeDetailsEN", ""));
        }
        if (this.getParameter("noticeDetailsTW", "").length() > 0) {
            functionControl.setParameter("noticeDetailsTW",
                                         this.getParameter("noticeDetailsTW", ""));
        }
        if (this.getParameter("noticeDetailsGB", "").length() > 0) {
            functionControl.setParameter("noticeDetailsGB",
                                         this.getParameter("noticeDetailsGB", ""));
        }
        if (this.getParameter("noticeDetailsJP", "").length() > 0) {
            functionControl.setParameter("noticeDetailsJP",
                                         this.getParameter("noticeDetailsJP", ""));
        }

        if (this.getParameter("customerServiceEmail", "").length() > 0) {
            functionControl.setParameter("customerServiceEmail",
                                         this.getParameter("customerServiceEmail",
                    ""));
        }

        // Stored unconditionally, as "" when not configured, because refreshLookAndFeel calls
        // length() on the value without a null check.
        functionControl.setParameter("customBackgroundColor",
                this.getParameter("customBackgroundColor", ""));

        // Called once, after every FunctionControl parameter has been set.
        functionControl.printConfig();
        quoteFgColorChange = this.getParameter("isQuoteFgColorChange",
                                               "false").equalsIgnoreCase("true");
        monthShow = this.getParameter("isMonthShow",
                                      "false").equalsIgnoreCase("true");
        // Milliseconds between update checks; the default 86400000 is 24 hours.
        checkUpdateInterval = Long.parseLong(this.getParameter(
                "checkUpdateInterval", "86400000"));

        cfdDisclaimerShow = this.getParameter("isCFDDisclaimerShow",
                "false").equalsIgnoreCase("true");

        javaDownloadLink = this.getParameter("javaDownloadLink",
                                             "http://www.vendor.example/download/j2re-1_4_2_05-windows-i586-p.exe");
        marketOrderMode = this.getParameter("marketOrderMode",
                                            "SINGLE_ORDER_MODE");
        chartZoomInKeyValue = Integer.parseInt(this.getParameter(
                "nChartZoomInKeyValue", "0"));

        channelHistoryDisabled = this.getParameter("isChannelHistoryDisabled",
                                                   "false").equalsIgnoreCase(
                "true");

        // Primary and secondary font names for each script, passed to PanelConst together;
        // PanelConst.getFont(languageCode) later returns the font used for the UI.
        chineseFontName = this.getParameter("chineseFontName", "MingLiU");
        englishFontName = this.getParameter("englishFontName", "Tahoma");
        japaneseFontName = this.getParameter("japaneseFontName", "MS Mincho");
        koreanFontName = this.getParameter("koreanFontName", "Gulim");
        chineseFontNameSecond = this.getParameter("chineseFontNameSecond",
                "MingLiU");
        englishFontNameSecond = this.getParameter("englishFontNameSecond",
                "Tahoma");
        japaneseFontNameSecond = this.getParameter("japaneseFontNameSecond",
                "MingLiU");
        koreanFontNameSecond = this.getParameter("koreanFontNameSecond", "Gulim");
        fontSize = this.getParameter("fontSize", "12");
        // One size for all four scripts; a non-numeric fontSize throws here.
        int size = Integer.parseInt(fontSize);
        PanelConst.setFont(chineseFontName, englishFontName, japaneseFontName,
                           koreanFontName,
                           chineseFontNameSecond, englishFontNameSecond,
                           japaneseFontNameSecond,
                           koreanFontNameSecond);
        PanelConst.setFontSize(size, size, size, size);
        fontSizeOfNewsHeadline = this.getParameter("fontSizeOfNewsHeadline",
                "12");
        // The parsed value is discarded, so the only effect is that a non-numeric setting throws
        // NumberFormatException here; the field keeps the text.
        Integer.parseInt(fontSizeOfNewsHeadline);
        fontSizeOfStatement = this.getParameter("fontSizeOfStatement", "12");
        Integer.parseInt(fontSizeOfStatement);


        // Entry 0 of each list is the fallback look and feel that initLookAndFeel applies when the
        // saved choice is missing or unknown.
        lnfNames = this.
                   getParameter("lnfName",
                                "new6,Elegant,Java,IFX,CCCL,Window,new1,new2,new3,new4,new5,CAF,Mayfair").
                   split(",");
        lnfClasses = this.
                     getParameter("lnfClass",
                                  "null,null,javax.swing.plaf.metal.MetalLookAndFeel,com.zalrilio.feapp.LookAndFeel.IFX.IFXLookAndFeel,null,com.sun.java.swing.plaf.windows.WindowsLookAndFeel,null,null,null,null,null,null,null").
                     split(",");
        lnfPaths = this.
                   getParameter("lnfPath",
                                "static_lib/new6themepack.zip,new5themepack.zip,null,null,cccprothemepack.zip,null,new1themepack.zip,new2themepack.zip,new3themepack.zip,new4themepack.zip,new5themepack.zip,CAFthemepack.zip,Mayfairthemepack.zip").
                   split(",");
        // Standalone theme paths are made absolute resource names: "new5themepack.zip" becomes
        // "/new5themepack.zip", which Class.getResource resolves from the classpath root, while
        // "./x.zip" and "/x.zip" stay unchanged.
        if (standalone == true) {
            int z = lnfPaths.length;
            while (z-- > 0) {
                if (!lnfPaths[z].startsWith("/") &&
                    !lnfPaths[z].startsWith(".")) {
                    lnfPaths[z] = "/" + lnfPaths[z];
                }
            }

        }

        saveLayoutOnExit = this.getParameter("saveLayoutOnExit", "TRUE").
                           equalsIgnoreCase("TRUE");
        // The user config value decides the final setting: a missing key yields "TRUE", and any
        // text other than "TRUE" in any letter case turns saving off.
        String key = UserConfigHandler.getKey("USER", "SAVE_LAYOUT_ON_EXIT");
        saveLayoutOnExit = this.userConfigHandler.getProperty(key, "TRUE")
                           .equalsIgnoreCase("TRUE");
        // The parameter value is the default for the user config lookup: with showConfirmButton=0
        // and no saved key the result is 0, and a saved "2" gives 2.
        confirmButtonStatus = Integer.parseInt(this.getParameter(
                "showConfirmButton", "1"));
        key = UserConfigHandler.getKey("USER", "SHOW_CONFIRM_BUTTON");
        confirmButtonStatus = Integer.parseInt(this.userConfigHandler.
                                               getProperty(key,
                String.valueOf(confirmButtonStatus)));
        // Resolved like confirmButtonStatus: the parameter value becomes the default and a saved
        // user config value wins.
        replyDispressStatus = Integer.parseInt(this.getParameter("replyDispressStatus",
                                                                 "3"));
        key = UserConfigHandler.getKey("USER", "REPLY_DISPRESS_STATUS");
        replyDispressStatus = Integer.parseInt(this.userConfigHandler.
                                               getProperty(key,
                String.valueOf(replyDispressStatus)));
        helpMenus = this.getParameter("helpMenus", "");
        helpURLs = this.getParameter("helpURLs", "");
        // Retry count and pause in milliseconds, exposed through getters for the announcement
        // code.
        announcementRetry = Integer.parseInt(this.getParameter(
                "announcementRetry", "30"));

        announcementSleepTime = Long.parseLong(this.getParameter(
                "announcementSleepTime", "5000"));

        // Chooses the colour theme from the first look-and-feel name; refreshLookAndFeel repeats
        // the same choice for whichever look and feel it applies.
        if (lnfNames[0].startsWith("CCCL")) {
            ColorConfig.setTheme("CCCL");
        } else if (lnfNames[0].startsWith("IFX")) {
            ColorConfig.setTheme("IFX");
        } else if (lnfNames[0].startsWith("V9")) {
            ColorConfig.setTheme("V9");
        } else {
            ColorConfig.setTheme("DEFAULT");
        }

        // Overrides run after setTheme: each colour key of the theme may be replaced by an applet
        // or system parameter with the same name, and empty values are ignored.
        Set keys = ColorConfig.getColorKeys();
        for (Object okey :keys) {
            String colorKey = (String) okey;
            String colorValue = this.getParameter(colorKey, "").trim();
            if (colorValue.length() > 0) {
                ColorConfig.setColor(colorKey, colorValue);
            }
        }

        // Empty entries are dropped, so a missing parameter ("" split into [""]) leaves
        // customPanelList empty and disables filtering; entries are added in reverse, which does
        // not matter for contains checks.
        String[] customPanelListArr = this.getParameter("availabePanelList",
                "").
                                      split(",");
        i = customPanelListArr.length;
        while (i-- > 0) {
            if (customPanelListArr[i].length() > 0) {
                customPanelList.add(customPanelListArr[i]);
            }
        }

        // Only launches through startup set updateCheckUrl, so an applet host never starts the
        // worker.
        if (updateCheckUrl != null) {
            checkUpdateWorker = new CheckUpdateWorker(checkUpdateInterval,
                    updateCheckUrl, this, resourceBundle);
            checkUpdateWorker.start();
        }
        // setUIFont records the font for the current language and refreshUIFont pushes it into
        // every Swing ".font" default before any component is created.
        setUIFont(PanelConst.getFont(languageCode));
        refreshUIFont(PanelConst.getFont(languageCode));
        // Must run after parameters are readable, because every date pattern comes from
        // getParameter.
        setClientDateFormat();

        // Runs while mainFrame is still null, so refreshLookAndFeel skips its frame handling now;
        // start calls initLookAndFeel again once the frame exists.
        initLookAndFeel();
        mainFrame = new JFrame() {
            // Keeps its own copy of the bounds so getMaximizedBounds returns exactly what
            // setExtendedState computed.
            private Rectangle maximizedBounds = null;

            public final Rectangle getMaximizedBounds() {
                return maximizedBounds;
            }

            public final synchronized void setMaximizedBounds(Rectangle bounds) {
                maximizedBounds = bounds;
                super.setMaximizedBounds(bounds);
            }

            // On maximize, limits the frame to the screen area outside the insets: a 1920x1080
            // screen with a 40-pixel bottom inset gives bounds (0, 0, 1920, 1040).
            public final synchronized void setExtendedState(int state) {
                if ((state & Frame.MAXIMIZED_BOTH) ==
                    Frame.MAXIMIZED_BOTH) {
                    Insets screenInsets = getToolkit().getScreenInsets(
                            getGraphicsConfiguration());
                    Rectangle screenBounds = getGraphicsConfiguration().getBounds();
                    setMaximizedBounds(new Rectangle(screenInsets.left,
                            screenInsets.top,
                            screenBounds.width -
                            screenInsets.right
                            - screenInsets.left,
                            screenBounds.height -
                            screenInsets.bottom
                            - screenInsets.top));
                }
                super.setExtendedState(state);
            }

            // On window close, asks for confirmation when isConfirmOnClose is set, then logs out,
            // stops and exits the JVM; other window events pass through unchanged.
            protected final void processWindowEvent(WindowEvent e) {
                if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                    if (AppletMain.this.getFunctionCtrl().getBoolean(
                            "isConfirmOnClose")) {
                        RS resourceBundle = AppletMain.this.
                                getResourceBundle();
                        MessagePopup msg = new MessagePopup(this,
                                resourceBundle.t("Confirm"),
                                resourceBundle.t("Close") + "?",
                                2,
                                resourceBundle);
                        msg.show();
                        // Returning before super.processWindowEvent drops the closing event, so
                        // the frame stays open when the user declines.
                        if (!msg.isOK()) {
                            return;
                        }
                    }
                    super.processWindowEvent(e);
                    try {
                        // A failed logout is only logged, so the window still closes and the
                        // process still exits.
                        if (AppletMain.getControlManagerOf(AppletMain.this) != null) {
                            AppletMain.getControlManagerOf(AppletMain.this).logoutUser();
                        }
                    } catch (Exception ex) {
                        AppletMain.getLogger().log(Level.WARNING,
                                "Error in init - fail to logout when window_closing" +
                                ex);
                    }
                    AppletMain.this.stop();
                    // stop() is called with closeBrowser true, then the JVM exits; nothing after
                    // this runs.
                    System.exit(0);
                } else {
                    super.processWindowEvent(e);
                }
            }

            public final synchronized void setTitle(String title) {
                // The window-event mask is enabled after every title change, so processWindowEvent
                // keeps receiving WINDOW_CLOSING.
                super.setTitle(title);
                enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            }
        };

        // Starting size; start centres the frame based on this size.
        mainFrame.setSize(1024, 740);
    }

    /**
     * Builds a new panel instance for a menu name; a name absent from availablePanelList throws
     * FXPanelException before any construction. Names that are listed but have no branch below
     * ("Account Statement", "Margin Withdrawal", "Margin Deposit", "Separator") return null.
     * "Product Facts" also needs isProductFactPanelShow, otherwise it falls through to null. The
     * limit-order branches call controlManager.isSLTP, so prepareControlManager must have run
     * first.
     */
    public JPanel createPanel(String panelName) throws FXPanelException {
        if (!isPanelNameValid(panelName)) {
            throw new FXPanelException("Invalid Panel");
        }
        // Chooses between the reference quote panel and the full quote control, depending on
        // isQuoteReferenceShow.
        if (panelName.equals("Quote")) {
            if (this.getFunctionCtrl().
                getBoolean("isQuoteReferenceShow")) {
                return new PanelQuoteReference(this
                        );
            } else {
                return new PanelQuoteControl(resourceBundle,
                                             quoteFgColorChange,
                                             monthShow, appletTitle,
                                             qsIndicatorOn, this);
            }
        } else if (panelName.equals("Advanced Quote")) {
            if (this.getFunctionCtrl().
                getBoolean("isUsePanelQuoteAdvancedV2")) {
                return new PanelQuoteAdvancedV2(resourceBundle);
            } else {
                return new PanelQuoteAdvancedV2(resourceBundle);
            }
        } else if (panelName.equals("Outstanding Orders")) {
            // Four names (Outstanding Orders, Trading Log, Liquidation, Requote) share one tab
            // panel class, told apart by the name passed in.
            return new PanelOptionFXOrderTab(resourceBundle,
                                             "Outstanding Orders");
        } else if (panelName.equals("Trading Log")) {
            return new PanelOptionFXOrderTab(resourceBundle, "Trading Log");
        } else if (panelName.equals("Liquidation")) {
            return new PanelOptionFXOrderTab(resourceBundle, "Liquidation");
        } else if (panelName.equals("EFP")) {
            return new PanelEFP(resourceBundle);
        } else if (panelName.equals("Portfolio Summary")) {
            return new PanelPortfolioSummary(resourceBundle);
        } else if (panelName.equals("Requote")) {
            return new PanelOptionFXOrderTab(resourceBundle, "Requote");
        } else if (panelName.equals("Product Facts") &&
                   this.getFunctionCtrl().
                   getBoolean("isProductFactPanelShow")) {
            return new PanelForexProductList(resourceBundle);
        } else if (panelName.equals("Limit Order")) {
            return new PanelLimitOrder(resourceBundle,
                                       controlManager.isSLTP());
        } else if (panelName.equals("Limit Open")) {
            return new PanelLimitOpen(resourceBundle, controlManager.isSLTP());
        } else if (panelName.equals("Limit Open Log")) {
            return new PanelLimitOpenLog(resourceBundle, controlManager.isSLTP());
        } else if (panelName.equals("Limit Settle")) {
            return new PanelLimitSettle(resourceBundle);
        } else if (panelName.equals("Limit Settle Log")) {
            return new PanelLimitSettleLog(resourceBundle);
        } else if (panelName.equals("Account Summary")) {
            return new PanelAccountSummary(resourceBundle);
        } else if (panelName.equals("Historical Trading Log")) {
            return new PanelHistoricalTradingLog(resourceBundle);
        } else if (panelName.equals("Chart")) {
            return new PanelTAChartControl(resourceBundle,
                                           this.getFunctionCtrl());
        } else if (panelName.equals("News")) {
            return new PanelMSNewsControl(this, resourceBundle);
        } else if (panelName.equals("Announcement")) {
            // Passes false as the third argument, where popUpAnnouncement passes its own popUpDlg
            // flag.
            return new PanelAnnouncement(controlManager, resourceBundle, false);
        } else if (panelName.equals("Pip Calculator")) {
            return new PIPCalculator(resourceBundle);
        }
        return null;
    }

    public void jbInit() throws Exception { //do nothing
    }

    /**
     * Fills the shared FEConst date formats from parameters. Every format uses Locale.ENGLISH, so
     * EEE always renders English weekday abbreviations whatever the default locale is.
     */
    public void setClientDateFormat() {
        FEConst.serverDateFormat = new SimpleDateFormat(this.getParameter(
                "serverDateFormat", "MM/dd/yyyy"), Locale.ENGLISH);
        FEConst.clientDateFormat = new SimpleDateFormat(this.getParameter(
                "clientDateFormat", "MM/dd/yyyy"), Locale.ENGLISH);
        FEConst.clientTimeFormat = new SimpleDateFormat(this.getParameter(
                "clientTimeFormat", "HH:mm:ss"), Locale.ENGLISH);
        FEConst.clientDateTimeFormat = new SimpleDateFormat(this.getParameter(
                "clientDateTimeFormat",
                "MM/dd/yyyy HH:mm:ss"), Locale.ENGLISH);
        FEConst.clientNewsDateTimeFormat = new SimpleDateFormat(this.
                getParameter(
                "clientNewsDateTimeFormat", "MM-dd HH:mm"), Locale.ENGLISH);
        FEConst.clientDateTimeWeekdayFormat = new SimpleDateFormat(this.
                getParameter(
                "clientDateTimeWeekdayFormat", "EEE, MM/dd/yyyy HH:mm:ss"),
                Locale.ENGLISH);
        FEConst.serverDateTimeFormat = new SimpleDateFormat(this.getParameter(
                "serverDateTimeFormat",
                "MM/dd/yyyy HH:mm:ss"), Locale.ENGLISH);
        FEConst.serverDateFormatSTZ = new SimpleDateFormat(this.getParameter(
                "serverDateFormatSTZ",
                "MM/dd/yyyy"), Locale.ENGLISH);
        FEConst.clientDateFormatSTZ = new SimpleDateFormat(this.getParameter(
                "clientDateFormatSTZ",
                "MM/dd/yyyy"), Locale.ENGLISH);
    }

    /**
     * Walks every Swing default key: keys ending in ".font" get the given font, the table
     * selection text turns blue, and the internal-frame title font is chosen separately. Then
     * internal-frame and file-chooser labels and tooltips are set from the bundle so built-in
     * Swing dialogs follow the UI language.
     */
    public void refreshUIFont(Font font) {
        UIDefaults defaults = UIManager.getDefaults();
        Enumeration enumeration = defaults.keys();
        Object key;
        while (enumeration.hasMoreElements()) {
            key = enumeration.nextElement();
            defaults.get(key);
            // endsWith is case-sensitive, so "InternalFrame.titleFont" does not match here and is
            // handled by the case-insensitive check below.
            if (key.toString().endsWith(".font")) {
                UIManager.put(key, font);
            }
            if (key.toString().equals("Table.selectionForeground")) {
                UIManager.put(key, Color.BLUE);
            }
            if (key.toString().equalsIgnoreCase("InternalFrame.titleFont")) {
                boolean isFEName;
                // When FEName is set, titles use the configured Chinese font name at size 12;
                // otherwise the language's font is used at 12 for zh_GB and zh_TW and 11 for other
                // languages.
                isFEName = FEName.equals("") ? false : true;
                if (isFEName) {
                    UIManager.put(key, new Font(chineseFontName, Font.PLAIN,
                            12));
                } else {
                    UIManager.put(key,
                                  PanelConst.getFont(resourceBundle.getLangCode(),
                                          Font.PLAIN,
                                          ((resourceBundle.getLangCode().
                                            equals("zh_GB") || resourceBundle.
                                            getLangCode().equals("zh_TW")) ? 12 : 11)));
                }
            }
        }
        UIManager.put("InternalFrame.closeButtonToolTip",
                      resourceBundle.t("Close"));
        UIManager.put("InternalFrame.iconButtonToolTip",
                      resourceBundle.t("Minimize"));
        UIManager.put("InternalFrame.restoreButtonToolTip",
                      resourceBundle.t("Restore"));
        UIManager.put("InternalFrame.maxButtonToolTip",
                      resourceBundle.t("Maximize"));
        UIManager.put("InternalFrameTitlePane.closeButtonText",
                      resourceBundle.t("InternalFrameTitlePane-Close"));
        UIManager.put("InternalFrameTitlePane.minimizeButtonText",
                      resourceBundle.t("InternalFrameTitlePane-Minimize"));
        UIManager.put("InternalFrameTitlePane.restoreButtonText",
                      resourceBundle.t("InternalFrameTitlePane-Restore"));
        UIManager.put("InternalFrameTitlePane.maximizeButtonText",
                      resourceBundle.t("InternalFrameTitlePane-Maximize"));
        UIManager.put("InternalFrameTitlePane.moveButtonText",
                      resourceBundle.t("InternalFrameTitlePane-Move"));
        UIManager.put("InternalFrameTitlePane.sizeButtonText",
                      resourceBundle.t("InternalFrameTitlePane-Shade"));

        UIManager.put("FileChooser.upFolderToolTipText",
                      resourceBundle.t("FileChooser-Up One Level"));
        UIManager.put("FileChooser.newFolderToolTipText",
                      resourceBundle.t("FileChooser-Create New Folder"));
        UIManager.put("FileChooser.listViewButtonToolTipText",
                      resourceBundle.t("FileChooser-List"));
        UIManager.put("FileChooser.detailsViewButtonToolTipText",
                      resourceBundle.t("FileChooser-Details"));
        UIManager.put("FileChooser.lookInLabelText",
                      resourceBundle.t("FileChooser-Look In"));
        UIManager.put("FileChooser.saveInLabelText",
                      resourceBundle.t("FileChooser-Save In"));
        UIManager.put("FileChooser.saveButtonText",
                      resourceBundle.t("FileChooser-Save"));
        UIManager.put("FileChooser.saveButtonToolTipText",
                      resourceBundle.t("FileChooser-Save selected file"));
        UIManager.put("FileChooser.openButtonText",
                      resourceBundle.t("FileChooser-Open File"));
        UIManager.put("FileChooser.openButtonToolTipText",
                      resourceBundle.t("FileChooser-Open selected file"));
        UIManager.put("FileChooser.directoryOpenButtonText",
                      resourceBundle.t("FileChooser-Open"));
        UIManager.put("FileChooser.directoryOpenButtonToolTipText",
                      resourceBundle.t("FileChooser-Open selected Directory"));
        UIManager.put("FileChooser.cancelButtonText",
                      resourceBundle.t("FileChooser-Cancel"));
        UIManager.put("FileChooser.cancelButtonToolTipText",
                      resourceBundle.t("FileChooser-Abort file chooser dialog"));

        UIManager.put("FileChooser.acceptAllFileFilterText",
                      resourceBundle.t("FileChooser-All Files"));
        UIManager.put("FileChooser.fileNameLabelText",
                      resourceBundle.t("FileChooser-File Name"));
        UIManager.put("FileChooser.filesOfTypeLabelText",
                      resourceBundle.t("FileChooser-Files of Type"));
        UIManager.put("FileChooser.saveDialogTitleText",
                      resourceBundle.t("FileChooser-Save"));
        UIManager.put("FileChooser.openDialogTitleText",
                      resourceBundle.t("FileChooser-Open File"));
        UIManager.put("FileChooser.fileNameHeaderText",
                      resourceBundle.t("FileChooser-Name"));
        UIManager.put("FileChooser.fileSizeHeaderText",
                      resourceBundle.t("FileChooser-Size"));
        UIManager.put("FileChooser.fileTypeHeaderText",
                      resourceBundle.t("FileChooser-Type"));
        UIManager.put("FileChooser.fileDateHeaderText",
                      resourceBundle.t("FileChooser-Modified"));
        UIManager.put("FileChooser.fileAttrHeaderText",
                      resourceBundle.t("FileChooser-Attributes"));



        UIManager.put("FileChooser.viewMenuLabelText",
                      resourceBundle.t("FileChooser-View"));
        UIManager.put("FileChooser.refreshActionLabelText",
                      resourceBundle.t("FileChooser-Refresh"));
        UIManager.put("FileChooser.newFolderActionLabelText",
                      resourceBundle.t("FileChooser-New Folder"));
        UIManager.put("FileChooser.listViewActionLabelText",
                      resourceBundle.t("FileChooser-List"));
        UIManager.put("FileChooser.detailsViewActionLabelText",
                      resourceBundle.t("FileChooser-Details"));
        UIManager.put("FileChooser.win32.newFolder",
                      resourceBundle.t("FileChooser-New Folder"));
        UIManager.put("FileChooser.other.newFolder",
                      resourceBundle.t("FileChooser-New Folder"));
        // The "{0}" placeholder is left in the text for the file chooser to fill with a counter
        // when several new folders are created.
        UIManager.put("FileChooser.win32.newFolder.subsequent",
                      resourceBundle.t("FileChooser-New Folder") + " ({0})");

        // menu is still null during init, so the refresh only happens on later calls.
        if (menu != null) {
            menu.refresh();
        }
    }

    /**
     * Stores the font in PanelConst's slot for the current language; "zh_TW" and "zh_GB" share the
     * Chinese slot, and an unmapped code such as "fr" only updates currentFont.
     */
    public void setUIFont(Font font) {
        if (languageCode.equals("en")) {
            PanelConst.englishFont = font;
        } else if (languageCode.equals("zh_TW") ||
                   languageCode.equals("zh_GB")) {
            PanelConst.chineseFont = font;
        } else if (languageCode.equals("ja")) {
            PanelConst.japaneseFont = font;
        } else if (languageCode.equals("kr")) {
            PanelConst.koreanFont = font;
        }
        this.currentFont = font;
    }

    /**
     * Redirects the applet's content pane to the JFrame's, so every add and remove in initApplet
     * and stop acts on the standalone window; it works only after init has created mainFrame.
     */
    public Container getContentPane() {
        return mainFrame.getContentPane();
    }

    /**
     * Sets the font on every component beneath p, depth first, visiting children last to first.
     */
    public static void setFontOfAllChildrenComponents(Container p, Font font) {
        Component[] comps = p.getComponents();
        for (int i = comps.length; i-- > 0; ) {
            comps[i].setFont(font);
            if (comps[i] instanceof Container) {
                setFontOfAllChildrenComponents((Container) comps[i], font);
            }
        }
    }

    /**
     * Persists the current look and feel as "name,class,path" under USER/UI_LOOK_AND_FEEL;
     * initLookAndFeel reads back only the name field.
     */
    public void saveLookAndFeel() throws Exception {
        String key = UserConfigHandler.getKey("USER", "UI_LOOK_AND_FEEL");
        String value = currentLnfName + "," + currentLnfClass + "," +
                       currentLnfPath;
        userConfigHandler.setProperty(key, value);
    }

    /**
     * Reapplies the saved look and feel by name, falling back to entry 0 of the configured list. A
     * saved "Java,..." matches the name "Java" in the default list; an empty or unknown value
     * throws inside the try. The catch then applies entry 0 with throwException false, so a
     * failure there switches to the system look and feel instead of propagating.
     */
    public void initLookAndFeel() {
        try {
            String key = UserConfigHandler.getKey("USER", "UI_LOOK_AND_FEEL");
            String value = userConfigHandler.getProperty(key, "");
            String[] lafInfo = value.split(",");
            String lafName = lafInfo[0];
            for (int i = 0; i < lnfNames.length; i++) {
                if (lnfNames[i].equals(lafName)) {
                    // isLoginFrame is true here, so refreshLookAndFeel does not schedule the frame
                    // to become visible; start shows it together with the login dialog.
                    refreshLookAndFeel(lnfNames[i], lnfClasses[i], lnfPaths[i],
                                       true, true);
                    if (this.getMenu() != null) {
                        this.getMenu().setLookAndFeelMenuSelected(lnfNames[i]);
                    }
                    return;
                }
            }
            throw new Exception("Cannot find the look and feel: " + lafName);
        } catch (Throwable e) {
            logger.log(Level.WARNING, "Error in initLookAndFeel using userconfig", e);
            try {
                refreshLookAndFeel(lnfNames[0], lnfClasses[0], lnfPaths[0],
                                   false, true);
                if (this.getMenu() == null) {
                    return;
                }
                this.getMenu().setLookAndFeelMenuSelected(lnfNames[0]);
            } catch (Throwable inner) {
                logger.log(Level.WARNING, "Error in initLookAndFeel using userconfig after catch", inner);
            }
        }
    }

    /**
     * Convenience form with an empty path; the boolean becomes throwException and isLoginFrame is
     * false.
     */
    public void refreshLookAndFeel(String lnfName, String lnfClass,
                                   boolean isInitChecking) throws Throwable {
        refreshLookAndFeel(lnfName, lnfClass, "", isInitChecking);
    }

    /**
     * isLoginFrame false makes the frame visible again after the change, which is what a
     * look-and-feel switch made while the program is running needs.
     */
    public void refreshLookAndFeel(String lnfName, String lnfClass,
                                   String lnfPath, boolean throwException) throws
            Throwable {
        refreshLookAndFeel(lnfName, lnfClass, lnfPath, throwException, false);
    }

    /**
     * Applies one look and feel in stages: colour theme, skin theme pack, optional class-based
     * look and feel, window decoration, frame icon, custom desktop colour, then a UI refresh of
     * the applet, the frame and every internal frame. The setLookAndFeel and updateComponentTreeUI
     * calls are queued on the event thread, so they take effect after this method returns. With
     * throwException true a failure propagates before the current* fields are updated; otherwise
     * the system look and feel is queued instead.
     */
    public void refreshLookAndFeel(String lnfName, String lnfClass,
                                   String lnfPath, boolean throwException,
                                   boolean isLoginFrame) throws Throwable {
        if (lnfName.startsWith("CCCL")) {
            ColorConfig.setTheme("CCCL");
        } else if (lnfName.startsWith("IFX")) {
            ColorConfig.setTheme("IFX");
        } else if (lnfName.startsWith("V9")) {
            ColorConfig.setTheme("V9");
        } else {
            ColorConfig.setTheme("DEFAULT");
        }
        Set keys = ColorConfig.getColorKeys();
        for (Object okey :keys) {
            String colorKey = (String) okey;
            String colorValue = this.getParameter(colorKey, "").trim();
            if (colorValue.length() > 0) {
                ColorConfig.setColor(colorKey, colorValue);
            }
        }
        Image img = null;
        try {
            // In applet mode a theme pack is named by a path ending in "themepack" and loaded
            // through the skin applet's initSkin; standalone paths must end in "themepack.zip".
            if (!standalone) {
                UIManager.removeAuxiliaryLookAndFeel(UIManager.
                                                     getLookAndFeel());
                if (lnfPath.toLowerCase().endsWith("themepack")) {
                    initSkin(lnfPath);
                }
            } else {
                UIManager.removeAuxiliaryLookAndFeel(UIManager.
                        getLookAndFeel());
                if (lnfPath.toLowerCase().endsWith("themepack.zip")) {
                    try {
                        try {
                            // Tries the pack first as a file under currentDirectory; if that
                            // throws, the fallback below tries it as a URL or classpath resource.
                            SkinLookAndFeel.setSkin(SkinLookAndFeel.
                                    loadThemePack(currentDirectory != null ?
                                    currentDirectory + UtilWorker.separator +
                                                  lnfPath : lnfPath));

                        } catch (Exception e) {
                            URL url = null;
                            // Paths with one of these schemes are opened as URLs; anything else is
                            // looked up as a classpath resource, which is why init gives
                            // standalone paths a leading slash.
                            if (lnfPath.startsWith("http://") ||
                                lnfPath.startsWith("https://") ||
                                lnfPath.startsWith("ftp://") ||
                                lnfPath.startsWith("file:/") ||
                                lnfPath.startsWith("jar:/")) {
                                url = new URL(lnfPath);
                            } else {
                                url = this.getClass().getResource(lnfPath);
                            }

                            SkinLookAndFeel.setSkin(SkinLookAndFeel.
                                    loadThemePack(url));
                        }
                        setLookAndFeel(new SkinLookAndFeel());
                    } catch (Throwable t) {
                        logger.log(Level.WARNING,
                                   "refreshLookAndFeel - Cannot find themepack for look and feel",
                                   t);
                    }
                    try {
                        // Builds a jar: URL pointing at icons/<windowIcon> inside the theme-pack
                        // archive; JOptionPane's shared root frame gets the image so dialogs
                        // without an owner show it.
                        StringBuilder pathBuilder = new StringBuilder();
                        pathBuilder.append("jar:file:/");
                        pathBuilder.append(lnfPath);
                        pathBuilder.append("/!");
                        pathBuilder.append("/");
                        pathBuilder.append("icons/");
                        pathBuilder.append(this.getFunctionCtrl().
                                           getString("windowIcon"));
                        ImageIcon icon = new ImageIcon(new URL(pathBuilder.
                                toString()));
                        img = icon.getImage();
                        if (img != null) {
                            JOptionPane.getRootFrame().setIconImage(img);
                        }
                    } catch (Throwable t) {
                        logger.log(Level.WARNING,
                                   "refreshLookAndFeel - Cannot find frame icon",
                                   t);
                    }
                }
            }

            // A class name other than empty or the text "null" installs a class-based look and
            // feel; when a path is also given the class is loaded from that jar with its own class
            // loader.
            if (lnfClass != null && lnfClass.length() > 0 &&
                !lnfClass.equalsIgnoreCase("null")) {
                if (lnfPath != null && lnfPath.length() > 0 &&
                    !lnfPath.equalsIgnoreCase("null")) {
                    File f = new File(lnfPath);
                    URL[] urls = {
                                 f.toURI().toURL()};
                    URLClassLoader loader = new URLClassLoader(urls);
                    LookAndFeel laf = (LookAndFeel) loader.loadClass(lnfClass).
                                      newInstance();

                    // Frames and dialogs are decorated by the look and feel only when it supports
                    // window decorations.
                    JFrame.setDefaultLookAndFeelDecorated(laf.
                            getSupportsWindowDecorations());
                    JDialog.setDefaultLookAndFeelDecorated(laf.
                            getSupportsWindowDecorations());

                    setLookAndFeel(laf);
                    // Swing looks up UI delegate classes through the "ClassLoader" default, so
                    // classes from the external jar resolve through this loader.
                    UIManager.getLookAndFeelDefaults().put("ClassLoader",
                            loader);
                } else {
                    setLookAndFeel(lnfClass);
                }
            }

            // Runs after the block above, so the decorated defaults end up true whatever
            // getSupportsWindowDecorations returned; a failure is only logged.
            try { //Using reflection to call setDefaultLookAndFeelDecorated

                Method method2 = JFrame.class.getMethod(
                        "setDefaultLookAndFeelDecorated",
                        new Class[] {boolean.class});
                method2.invoke(null, new Object[] {Boolean.TRUE});
                Method method = JDialog.class.getMethod(
                        "setDefaultLookAndFeelDecorated",
                        new Class[] {boolean.class});
                method.invoke(null, new Object[] {Boolean.TRUE});
            } catch (Throwable t) {
                logger.log(Level.WARNING,
                           "refreshLookAndFeel - fail to use reflection to invoke setDefaultLookAndFeelDecorated",
                           t);
            }
            // mainFrame is null during init's first call, so this block runs only from start or a
            // later switch.
            if (mainFrame != null) {
                // setUndecorated throws IllegalComponentStateException on a displayable frame, so
                // the frame is disposed before its decoration is changed.
                mainFrame.dispose();
                // Skins, a missing class and Metal get an undecorated frame with the FRAME
                // root-pane style, so the look and feel paints the title bar; other look and feels
                // keep the native window border.
                if ((standalone && lnfPath.toLowerCase().endsWith("themepack.zip")) ||
                    (!standalone && lnfPath.toLowerCase().endsWith("themepack")) ||
                    lnfClass == null ||
                    lnfClass.equalsIgnoreCase(
                            "javax.swing.plaf.metal.MetalLookAndFeel")) {
                    if (!mainFrame.isUndecorated()) {
                        mainFrame.setUndecorated(true);
                    }
                } else {
                    if (mainFrame.isUndecorated()) {
                        mainFrame.setUndecorated(false);
                    }
                }
                mainFrame.getRootPane().setWindowDecorationStyle(JRootPane.
                        FRAME);

                // The frame was disposed above; unless the caller shows it later, it is made
                // visible again on the event thread.
                if (!isLoginFrame) {
                    EventQueue.invokeLater(new Runnable() {
                        public final void run() {
                            getMainFrameOf(AppletMain.this).setVisible(true);
                        }
                    });
                }
                String strDialogIcon = this.getFunctionCtrl().getString(
                        "newsDialogIcon");
                String strDialogIconForLn = this.getFunctionCtrl().getString(
                        "newsDialogIconWithBack");
                // With the look and feel named "Window", a non-empty newsDialogIconWithBack
                // replaces newsDialogIcon; without either, the theme-pack icon loaded earlier is
                // used if present.
                if (lnfName.equals("Window") && strDialogIconForLn != null &&
                    !strDialogIconForLn.equals("")) {
                    strDialogIcon = strDialogIconForLn;
                }
                if (strDialogIcon != null) {
                    mainFrame.setIconImage(Helper.getImageIcon(this.getClass(),
                                              strDialogIcon).getImage());
                } else if (img != null) {
                    mainFrame.setIconImage(img);
                }
            }
        } catch (Throwable e) {
            // Wraps the cause and leaves the current* fields unchanged; otherwise the system look
            // and feel is queued and the fields below are still updated to the requested values.
            if (throwException) {
                throw new Throwable(e);
            } else {
                setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
        }
        this.currentLnfName = lnfName;
        this.currentLnfClass = lnfClass;
        this.currentLnfPath = lnfPath;
        // Accepts "r,g,b" in decimal or "#RRGGBB" in hex: "#1E90FF" gives 30, 144, 255 and
        // "10,20,30" gives 10, 20, 30. Other forms, a leading comma, or parts outside 0-255 leave
        // customColor null; parse and range errors are logged.
        String strCustomColor = functionControl.getString("customBackgroundColor");
        Color customColor = null;
        if (strCustomColor.length() > 0) {
            try {
                if(strCustomColor.indexOf(',')>0){
                    String arrCustomColor[]=strCustomColor.split("\\,");
                    if(arrCustomColor.length==3){
                        int r=Integer.parseInt(arrCustomColor[0]);
                        int g=Integer.parseInt(arrCustomColor[1]);
                        int b=Integer.parseInt(arrCustomColor[2]);
                        customColor=new Color(r,g,b);
                    }
                }else if(strCustomColor.startsWith("#")&&strCustomColor.length()==7){
                    String strR=strCustomColor.substring(1,3);
                    String strG=strCustomColor.substring(3,5);
                    String strB=strCustomColor.substring(5);
                    int r=Integer.parseInt(strR,16);
                    int g=Integer.parseInt(strG,16);
                    int b=Integer.parseInt(strB,16);
                    customColor=new Color(r,g,b);
                }
            } catch (Throwable t) {
                logger.log(Level.WARNING,
                        "refreshLookAndFeel - fail to load customBackgroundColor",
                        t);
            }
        }
        // The desktop exists only after initApplet, so a custom colour has no effect during init.
        if (customColor!=null&&this.getDesktop() != null) {
            this.getDesktop().setBackground(customColor);
        }
        updateComponentTreeUI(this);
        if (mainFrame != null) {
            updateComponentTreeUI(mainFrame);
        }
        // Internal frames are separate component trees, so each one is refreshed and given the
        // window icon from images/general.
        if (this.getInternalFrameManager() != null) {
            List lst = this.getInternalFrameManager().getWorkerList();
            InternalFrameWorker workerFrame;
            int size = lst.size();
            while (size-- > 0) {
                workerFrame = (InternalFrameWorker) lst.get(size);
                if (workerFrame.getFrame() != null) {
                    ImageIcon customImg = Helper.getImageIcon(this.getClass(),
                    "com/zalrilio/feapp/images/general/" +this.getFunctionCtrl().getString(
                        "windowIcon"));
                    img = customImg.getImage();
                    workerFrame.getFrame().setIconImage(img);
                    updateComponentTreeUI(workerFrame.getFrame());
                }
            }
        }

        UIManager.put("InternalFrame.icon", Helper.getImageIcon(this.getClass(),"com/zalrilio/feapp/images/general/" + this.getFunctionCtrl().getString("windowIcon")));
        // Fonts are pushed again after the look-and-feel change.
        refreshUIFont(PanelConst.getFont(languageCode));
        // Iconified frames are repositioned as the final step of the switch.
        reInitIconifyFrame();
    }

    /**
     * On the event thread, asks the desktop manager to iconify each workspace frame again. It runs
     * after look-and-feel changes and desktop resizes; any exception, including a desktop manager
     * of another type or a null desktop, is logged.
     */
    public void reInitIconifyFrame() {
        EventQueue.invokeLater(new Runnable() {
            public final void run() {
                try {
                    if (AppletMain.this.getInternalFrameManager() != null &&
                        AppletMain.this.getInternalFrameManager().
                        getWorkspaceList() != null) {
                        List wslist = AppletMain.this.getInternalFrameManager().
                                      getWorkspaceList();
                        for (int i = 0; i < wslist.size(); i++) {
                            frameInWorkspace fw = (frameInWorkspace) wslist.get(
                                    i);
                            InternalFrameWorker iternalFrameWorker = fw.
                                    getIternalFrameWorker();
                            ((JInternalFrameManager) AppletMain.getDesktopOf(AppletMain.this).
                             getDesktopManager()).reIconifyFrame(
                                    iternalFrameWorker.getInternalFrame(),
                                    iternalFrameWorker);
                        }

                    }
                } catch (Exception e) {
                    AppletMain.getLogger().log(Level.SEVERE,
                            "reInitIconifyFrame err", e);
                }
            }
        });

    }

    /**
     * Builds a fresh connection manager for the chosen channel and returns it, or returns null
     * after showing "No such channel". Any previous manager is closed first. The QS host and ports
     * come from entry 0 of the channel, and both server connections are set up before returning.
     */
    public ControlManager prepareControlManager(String channelName) {
        if (!channelAddressBook.contains(channelName)) {
            new MessagePopup(mainFrame,
                             this.resourceBundle.t("Login"),
                             this.resourceBundle.t("No such channel"),
                             -1,
                             this.resourceBundle).show();
            return null;
        }
        channelAddress = channelAddressBook.
                         getChannelAddress(channelName);
        urlAnnouncementHost = channelAddress.getAnnoucementHost();
        sIPGenerated = channelAddress.getQsHost(0);
        qsPortList = channelAddress.getQsPort(0);
        qsIndicatorOn = true;

        // Closing the old manager before replacing it means a repeated login releases the previous
        // connections.
        if (controlManager != null) {
            controlManager.close();
        }
        controlManager = new ControlManager(this);
        QSManager qsm = new QSManager(controlManager, channelAddress);
        // The quote-stream interval must be set on QSManager before it is attached to the control
        // manager.
        qsm.setQuoteStreamInterval(quoteStreamInterval);
        controlManager.setQSManager(qsm);

        controlManager.initAppServerConnection(
                channelAddress.getHosts(),
                channelAddress.getFromPorts(),
                channelAddress.getToPorts(),
                channelAddress.getSSLEnabled(),
                clientSoTimeout);
        controlManager.initMarketServerConnection(channelAddress.
                getMarketServerHosts(),
                                                  channelAddress.
                getMarketServerFromPorts(),
                                                  channelAddress.
                getMarketServerToPorts());
        return controlManager;

    }

    /**
     * Fills availablePanelList in display order from FunctionControl flags, with "Separator"
     * between groups. The existing list object is cleared rather than replaced, so references
     * returned earlier by getAvailablePanelList see the new content. With isFXMode true,
     * bAllowLimitOpen true, bAllowLimitSettle false and isCombinedLimitOrderFrame false, the limit
     * group becomes "Limit Open", "Limit Open Log", "Separator".
     */
    public void rebuildAvailablePanelList() {
        if (availablePanelList == null) {
            availablePanelList = new ArrayList();
        } else {
            availablePanelList.clear();
        }
        availablePanelList.add("Quote");
        if (this.getFunctionCtrl().getBoolean("isShowQuoteAdvanced")) {
            availablePanelList.add("Advanced Quote");
        }
        availablePanelList.add("Separator");
        availablePanelList.add("Outstanding Orders");
        availablePanelList.add("Trading Log");
        availablePanelList.add("Liquidation");
        availablePanelList.add("EFP");
        availablePanelList.add("Requote");

        if (this.getFunctionCtrl().getBoolean("isFXMode")) {
            availablePanelList.add("Portfolio Summary");
        }
        availablePanelList.add("Separator");
        // The limit group, together with its trailing separator, is added only in FX mode and only
        // when opening or settling limit orders is allowed.
        if (this.getFunctionCtrl().getBoolean("isFXMode") &&
            (this.getFunctionCtrl().getBoolean("bAllowLimitOpen") ||
             this.getFunctionCtrl().getBoolean("bAllowLimitSettle"))) {
            if (this.getFunctionCtrl().getBoolean(
                    "isCombinedLimitOrderFrame")) {
                availablePanelList.add("Limit Order");
            } else {
                if (this.getFunctionCtrl().getBoolean("bAllowLimitOpen")) {
                    availablePanelList.add("Limit Open");
                    availablePanelList.add("Limit Open Log");
                }
                if (this.getFunctionCtrl().getBoolean("bAllowLimitSettle")) {
                    availablePanelList.add("Limit Settle");
                    availablePanelList.add("Limit Settle Log");
                }
            }
            availablePanelList.add("Separator");
        }

        availablePanelList.add("Account Summary");

        availablePanelList.add("Account Statement");

        availablePanelList.add("Historical Trading Log");
        if (this.getFunctionCtrl().getBoolean("isShowWithdrawalMarginMenu")) {
            availablePanelList.add("Margin Withdrawal");
        }
        availablePanelList.add("Margin Deposit");

        availablePanelList.add("Separator");

        availablePanelList.add("Chart");
        if (!this.getFunctionCtrl().getBoolean("isHideNewsPanel")) {
            availablePanelList.add("News");
        }

        availablePanelList.add("Separator");

        if (this.getFunctionCtrl().getBoolean("isProductFactPanelShow")) {
            availablePanelList.add("Product Facts");
        }
        availablePanelList.add("Announcement");

        if (this.getFunctionCtrl().getBoolean("isShowPipCalculator")) {
            availablePanelList.add("Separator");
            availablePanelList.add("Pip Calculator");
        }
    }

    /**
     * Builds the desktop, bars, menu and toolbar with the top and bottom bars hidden until
     * initWork shows them. It runs from start and again after a failed login, each time creating
     * new bar and menu instances. Exceptions are logged and leave the UI partly built.
     */
    public void initApplet() {
        try {

            if (!FEName.equals("")) {
                mainFrame.setTitle(FEName);
            } else {
                mainFrame.setTitle(appletTitle);
            }
            internalFrameManager = new InternalFrameManager(this);
            String backgroundImageName;
            // The background image name comes from FunctionControl; when it is absent the desktop
            // paints no image.
            final ImageIcon backgroundImage = (backgroundImageName = this.
                    getFunctionCtrl().getString("backgroundImage")) == null ?
                    null :
                    Helper.getImageIcon(this.getClass(), backgroundImageName);
            desktop = new JDesktopPane() {
                public final void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    if (backgroundImage != null) {
                        int h = backgroundImage.getIconHeight();
                        int w = backgroundImage.getIconWidth();
                        int H = this.getHeight();
                        int W = this.getWidth();
                        // Centres the image: a 1000x700 desktop and a 200x100 image draw it at
                        // (400, 300).
                        g.drawImage(backgroundImage.getImage(), (W - w) / 2,
                                    (H - h) / 2, w, h, null);
                    }
                }
            };
            // Outline drag mode moves only an outline while dragging, so frames are repainted once
            // when the drag ends.
            desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
            desktop.setDoubleBuffered(true);
            this.getContentPane().add(desktop, BorderLayout.CENTER);
            if (this.isCityTrader()) {
                desktop.setBackground(new Color(145,
                                                165,
                                                188));
            }

            statusBar = new PanelStatusBar(this, resourceBundle);
            infoBar = new PanelInfoBar(this, statusBar);
            infoBarPanel = new JPanel();

            // With an upper info bar, the bottom strip holds only the status bar and the info bar
            // goes to the top panel below; otherwise the bottom strip stacks both in two rows.
            if (this.functionControl.getBoolean("isUpperInfoBar")) {
                infoBarPanel.setLayout(new GridLayout(1, 1));
                infoBarPanel.add(statusBar);
            } else {
                infoBarPanel.setLayout(new GridLayout(2, 1));
                infoBarPanel.add(infoBar);
                infoBarPanel.add(statusBar);
            }
            infoBarPanel.setVisible(false);
            this.getContentPane().add(infoBarPanel, BorderLayout.SOUTH);
            // Must precede the MenuMain construction on the next line.
            this.rebuildAvailablePanelList();
            menu = new MenuMain(this, agentModeAllowed);
            mainFrame.setJMenuBar(menu);
            if (this.functionControl.getBoolean("isQuickBarShow")) {
                // The 100-pixel height fits the quick-bar stack of 25 + 50 + 25 built below.
                topPanel = new JPanel(new BorderLayout());
                topPanel.setPreferredSize(new Dimension(900, 100));
            } else {
                topPanel = new JPanel(new BorderLayout());
            }
            menuBarPanel = new JPanel(new GridLayout(1, 2));
            menuBarPanel.add(menu.getTabbedWorkspaceMenuBar());
            menuBarPanel.add(menu.getTabbedMenuBar());
            toolbar = new PanelToolbar(this);
            FlowLayout toolbarLayout = new FlowLayout(FlowLayout.LEFT);
            toolbarLayout.setVgap(0);
            toolbarLayout.setHgap(0);
            toolbarPanel = new JPanel(toolbarLayout);
            toolbarPanel.add(toolbar);
            // right-click on the toolbar area offers to hide the toolbar
            toolbarPanel.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (3 != e.getButton()) {
                        return;
                    }
                    JPopupMenu popup = new JPopupMenu();
                    JMenuItem hideItem = new JMenuItem(
                            getResourceBundleOf(AppletMain.this).t("Hide Toolbar"));
                    hideItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                            // Hide the tool bar through its own setVisible, which also records
                            // the state that getVisible and saveLayout read.
                            getToolbarOf(AppletMain.this).setVisible(false);
                        }
                    });
                    popup.add(hideItem);
                    // Shows the popup at the click position, in the coordinates of toolbarPanel.
                    popup.show(getToolbarPanelOf(AppletMain.this), e.getX(), e.getY());
                }
            });
            // Top panel regions: NORTH holds the info bar when it is upper and the toolbar is off,
            // otherwise the toolbar; the quick bar, when enabled, takes CENTER; the two menu bars
            // take SOUTH.
            if (this.functionControl.getBoolean("isQuickBarShow")) {
                if (this.functionControl.getBoolean("isUpperInfoBar") &&
                    !functionControl.getBoolean("isShowToolbar")) {
                    infoBar.setPreferredSize(new Dimension(600, 25));
                    topPanel.add(infoBar, BorderLayout.NORTH);
                } else {
                    toolbarPanel.setPreferredSize(new Dimension(600, 25));
                    topPanel.add(toolbarPanel, BorderLayout.NORTH);
                }
                quickBar = new PanelQuickBar(resourceBundle);
                quickBar.setPreferredSize(new Dimension(600, 50));
                topPanel.add(quickBar, BorderLayout.CENTER);
                menuBarPanel.setPreferredSize(new Dimension(600, 25));
                topPanel.add(menuBarPanel, BorderLayout.SOUTH);

            } else {
                if (this.functionControl.getBoolean("isUpperInfoBar") &&
                    !functionControl.getBoolean("isShowToolbar")) {
                    topPanel.add(infoBar, BorderLayout.NORTH);
                } else {
                    topPanel.add(toolbarPanel, BorderLayout.NORTH);
                }
                topPanel.add(menuBarPanel, BorderLayout.SOUTH);
            }
            topPanel.setVisible(false);
            this.getContentPane().add(topPanel, BorderLayout.NORTH);

            mainFrame.repaint();
            menu.repaint();
            desktop.repaint();
            statusBar.repaint();
            infoBar.repaint();
            if (quickBar != null) {
                quickBar.repaint();
            }
            // Built over the desktop and the frame manager; reInitIconifyFrame later reaches it
            // through the desktop's getDesktopManager.
            JInternalFrameManager keyboardDeskMgr = new JInternalFrameManager(
                    desktop, internalFrameManager, true);
            keyboardDeskMgr.setMagnetSize(8);
            // Each resize re-iconifies minimised frames so they follow the new desktop size.
            desktop.addComponentListener(new ComponentAdapter() {
                public final void componentResized(ComponentEvent e) {
                    AppletMain.this.reInitIconifyFrame();
                }
            });
            this.validate();
            // The full toolbar layout is built first and then stripped by hideToolbar when the
            // toolbar is configured off.
            if (!this.functionControl.getBoolean("isShowToolbar")) {
                this.hideToolbar();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error Starting UI part of the applet", e);
        }
    }

    /**
     * Loads the three saved margin-call alert timestamps of the first activated client into the
     * control manager; missing keys yield "". For client code "C001" the keys are
     * MARGIN_CALL_ALERT1_TIMESTAMP-C001 through ALERT3. With no activated client it does nothing.
     */
    public void initMarginCallAlertLevel() {
        if (controlManager.getActivatedClientList().size() > 0) {
            String clientCode = ((FXClient) controlManager.
                                 getActivatedClientList().get(0)).getClientCode();
            String key = "MARGIN_CALL_ALERT1_TIMESTAMP-" + clientCode;
            String key2 = "MARGIN_CALL_ALERT2_TIMESTAMP-" + clientCode;
            String key3 = "MARGIN_CALL_ALERT3_TIMESTAMP-" + clientCode;

            controlManager.setnMCAlertTS1(getUserConfigHandler().getProperty(
                    key, ""));
            controlManager.setnMCAlertTS2(getUserConfigHandler().getProperty(
                    key2, ""));
            controlManager.setnMCAlertTS3(getUserConfigHandler().getProperty(
                    key3, ""));
        }

    }

    /**
     * Opens the login dialog unless one is already showing. When the dialog closes without a
     * session (or, on the closed event, before initWork has run), the program is stopped and its
     * UI rebuilt for a fresh attempt. stop() passes closeBrowser true, so in browser mode that
     * also asks the page to close.
     */
    public void popUpLoginDialog() {
        if (loginWindowShowing) {
            return;
        }
        loginWindowShowing = true;
        PanelLogin loginPanel = new PanelLogin(this);
        dlgLogin = Helper.createDialog(this.getResourceBundle().t("Login"),
                                       loginPanel, mainFrame, false);
        WindowAdapter wl = new WindowAdapter() {
            public final void windowOpened(WindowEvent e) {
                // The notice, when enabled, opens as soon as the login dialog is first shown.
                if (AppletMain.getFunctionCtrlOf(AppletMain.this).
                    getBoolean("isShowNotice")) {
                    popUpNotice();
                }
            }

            public final void windowClosed(WindowEvent e) {
                loginWindowShowing = false;
                menu.setEnabled(true);
                if (AppletMain.getControlManagerOf(AppletMain.this ) != null) {
                    AppletMain.getControlManagerOf(AppletMain.this).setConnecting(false);
                    // The closed handler also resets when initWork never ran, while the closing
                    // handler below checks only the session ID.
                    if (!AppletMain.isWorkReadyOf(AppletMain.this )
                            || AppletMain.getControlManagerOf(AppletMain.this).getSessionID().length()
                            <= 0) {
                        stop();
                        initApplet();
                    }
                }
            }

            public final void windowClosing(WindowEvent e) {
                loginWindowShowing = false;
                menu.setEnabled(true);
                if (AppletMain.getControlManagerOf(AppletMain.this ) != null) {
                    AppletMain.getControlManagerOf(AppletMain.this ).setConnecting(false);
                    if (AppletMain.getControlManagerOf(AppletMain.this).getSessionID().length() <= 0) {
                        stop();
                        initApplet();
                    }
                }
            }
        };
        (dlgLogin).addWindowListener(wl);
        dlgLogin.setVisible(true);
    }

    /**
     * With popUpDlg true the dialog opens only when an announcement is available; with false it
     * always opens. On close, both closing and closed handlers call the panel's finalize, each
     * after checking that component 0 is the announcement panel.
     */
    public void popUpAnnouncement(boolean popUpDlg) {
        PanelAnnouncement announcementPanel = new PanelAnnouncement(
                this.getControlManager(), resourceBundle, popUpDlg);
        announcementPanel.init(controlManager);
        if (announcementPanel.isAnnouncementAvailable() || !popUpDlg) {
            JDialog dlg = Helper.createDialog(resourceBundle.t("Announcement"),
                    announcementPanel,
                    mainFrame);
            WindowAdapter wl = new WindowAdapter() {
                public final void windowClosed(WindowEvent e) {
                    try {
                        JDialog dlg = (JDialog) e.getSource();
                        if (!(dlg.getContentPane().getComponent(0) instanceof
                              PanelAnnouncement)) {
                            return;
                        }
                        PanelAnnouncement announcementPanel = (
                                PanelAnnouncement)
                                dlg.getContentPane().getComponent(0);
                        announcementPanel.finalize();
                    } catch (Throwable t) {
                        logger.log(Level.WARNING,
                                   "Error in popUpAnnouncement - windowClosed",
                                   t);
                    }
                }

                public final void windowClosing(WindowEvent e) {
                    try {
                        JDialog dlg
                                = (JDialog) e.getSource();
                        if (!(dlg.getContentPane().getComponent(0) instanceof
                              PanelAnnouncement)) {
                            return;
                        }
                        PanelAnnouncement announcementPanel = (
                                PanelAnnouncement)
                                dlg.getContentPane().getComponent(0);
                        announcementPanel.finalize();
                    } catch (Throwable t) {
                        logger.log(Level.WARNING,
                                   "Error in popUpAnnouncement - windowClosing",
                                   t);
                    }
                }
            };
            dlg.addWindowListener(wl);
            dlg.setSize(550, 400);
            Helper.setComponentToCenter(dlg, mainFrame);
            dlg.setVisible(true);
        }
    }

    /**
     * Shows the notice panel in a dialog centred on the main frame.
     */
    public void popUpNotice() {
        PanelNotice panelNotice = new PanelNotice(this);
        JDialog noticeDlg = Helper.createDialog(resourceBundle.t("Notice"),
                                                panelNotice,
                                                mainFrame);
        Helper.setComponentToCenter(noticeDlg, mainFrame);
        noticeDlg.setVisible(true);
    }

    /**
     * Builds the UI, centres the frame, applies the look and feel again now that mainFrame exists,
     * and then shows the frame and the login dialog on the event thread.
     */
    public void start() {
        logger.info("System version " + this.getFunctionCtrl().getString(
                "version"));
        this.initApplet();
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

        // Centred and lifted 15 pixels: on a 1920x1080 screen a 1024x740 frame lands at (448,
        // 155).
        mainFrame.setLocation( (d.width - mainFrame.getSize().width) / 2,
                              (d.height - (mainFrame.getSize().height)) / 2 -
                              15);
        // This second call reaches the frame-decoration logic that init's call skipped because
        // mainFrame was null then.
        this.initLookAndFeel();
        EventQueue.invokeLater(new Runnable() {
            public final void run() {
                getMainFrameOf(AppletMain.this).setVisible(true);
                popUpLoginDialog();
            }
        });
    }

    /**
     * After confirmation, saves the toolbar, info bar and internal-frame layout; it uses the
     * two-argument saveLayout, while stop uses three arguments and also saves the workspace.
     */
    public void onUserSaveLayout() {
        MessagePopup msg = new MessagePopup(mainFrame,
                                            this.resourceBundle.t(
                                                    "Save Layout"),
                                            this.resourceBundle.t(
                                                    "Save Layout") + "?",
                                            2,
                                            this.resourceBundle);
        msg.show();
        if (msg.isOK()) {
            toolbar.saveLayout();
            infoBar.saveLayout();
            internalFrameManager.saveLayout(getUserConfigHandler(), true);
        }
    }

    /**
     * Rebuilds the top panel without the toolbar, as long as every part exists (the info bar is
     * required only when it lives on top). It returns early when the toolbar already reports
     * itself hidden. Preferred heights: 100 with upper info bar and quick bar, 75 with the quick
     * bar alone, otherwise a single 25-pixel menu row.
     */
    public void hideToolbar() {
        if (toolbar != null && topPanel != null && menuBarPanel != null &&
            toolbarPanel != null && (infoBar != null ||
                                     !this.functionControl.
                                     getBoolean("isUpperInfoBar"))) {
            if (toolbar.getVisible() == false) {
                return;
            }
            // Everything is removed and re-added, because the remaining components move to
            // different layout regions.
            topPanel.remove(toolbarPanel);
            topPanel.remove(menuBarPanel);
            if (this.functionControl.getBoolean("isUpperInfoBar")) {
                topPanel.remove(infoBar);
            }

            if (this.functionControl.getBoolean("isQuickBarShow")) {
                topPanel.setLayout(new BorderLayout());
                if (this.functionControl.getBoolean("isUpperInfoBar") &&
                    !functionControl.getBoolean("isShowToolbar")) {
                    topPanel.setPreferredSize(new Dimension(900, 100));
                    infoBar.setPreferredSize(new Dimension(600, 25));
                    topPanel.add(infoBar, BorderLayout.NORTH);
                } else {
                    topPanel.setPreferredSize(new Dimension(900, 75));
                }
                quickBar.setPreferredSize(new Dimension(600, 50));
                topPanel.add(quickBar, BorderLayout.CENTER);
                menuBarPanel.setPreferredSize(new Dimension(600, 25));
                topPanel.add(menuBarPanel, BorderLayout.SOUTH);
            } else {
                if (this.functionControl.getBoolean("isUpperInfoBar") &&
                    !functionControl.getBoolean("isShowToolbar")) {
                    topPanel.setLayout(new BorderLayout());
                    topPanel.add(infoBar, BorderLayout.NORTH);
                    topPanel.add(menuBarPanel, BorderLayout.SOUTH);
                } else {
                    topPanel.setLayout(new GridLayout(1, 1));
                    topPanel.setPreferredSize(new Dimension(900, 25));
                    topPanel.add(menuBarPanel);
                }
            }
            topPanel.validate();
            topPanel.repaint();
            this.validate();
            this.repaint();
        }
    }

    /**
     * Inverse of hideToolbar; returns early when the toolbar already reports itself visible.
     * Without the quick bar, the height is the sum of the current heights of the two rows, and
     * getHeight returns 0 for a component that has never been laid out.
     */
    public void displayToolbar() {
        if (toolbar != null && topPanel != null && menuBarPanel != null &&
            toolbarPanel != null && (infoBar != null ||
                                     !this.functionControl.
                                     getBoolean("isUpperInfoBar"))) {
            if (toolbar.getVisible()) {
                return;
            }
            topPanel.remove(menuBarPanel);
            if (this.functionControl.getBoolean("isQuickBarShow")) {
                topPanel.setLayout(new BorderLayout());
                topPanel.setPreferredSize(new Dimension(900, 100));
                if (this.functionControl.getBoolean("isUpperInfoBar") &&
                    !functionControl.getBoolean("isShowToolbar")) {
                    infoBar.setPreferredSize(new Dimension(600, 25));
                    topPanel.add(infoBar, BorderLayout.NORTH);
                } else {
                    toolbarPanel.setPreferredSize(new Dimension(600, 25));
                    topPanel.add(toolbarPanel, BorderLayout.NORTH);
                }
                quickBar.setPreferredSize(new Dimension(600, 25));
                topPanel.add(quickBar, BorderLayout.CENTER);
                menuBarPanel.setPreferredSize(new Dimension(600, 25));
                topPanel.add(menuBarPanel, BorderLayout.SOUTH);

            } else {
                topPanel.setLayout(new BorderLayout());
                if (this.functionControl.getBoolean("isUpperInfoBar") &&
                    !functionControl.getBoolean("isShowToolbar")) {
                    topPanel.setPreferredSize(new Dimension(900, infoBar.
                            getHeight() +
                            menuBarPanel.
                            getHeight()));
                    topPanel.add(infoBar, BorderLayout.NORTH);
                    topPanel.add(menuBarPanel, BorderLayout.SOUTH);
                } else {
                    topPanel.setPreferredSize(new Dimension(900, toolbarPanel.
                            getHeight() +
                            menuBarPanel.
                            getHeight()));
                    topPanel.add(toolbarPanel, BorderLayout.NORTH);
                    topPanel.add(menuBarPanel, BorderLayout.SOUTH);
                }
            }
            topPanel.validate();
            topPanel.repaint();
            this.validate();
            this.repaint();
        }
    }

    public PanelToolbar getToolbar() {
        return toolbar;
    }

    /**
     * Moves the info bar out of whichever panel holds it and shrinks the bottom strip to the
     * status bar alone, 20 pixels high; it returns early when the info bar is already hidden.
     */
    public void hideInfoBar() {
        if (infoBar != null && statusBar != null && infoBarPanel != null) {
            if (infoBar.getVisible() == false) {
                return;
            }
            // The status bar is told to drop its account details before the bar is rearranged.
            statusBar.delAccountInfo();
            if (this.functionControl.getBoolean("isUpperInfoBar") &&
                !functionControl.getBoolean("isShowToolbar")) {
                topPanel.remove(infoBar);

            } else {
                infoBarPanel.remove(infoBar);
            }
            infoBarPanel.remove(statusBar);
            infoBarPanel.setLayout(new GridLayout(1, 1));
            infoBarPanel.setPreferredSize(new Dimension(900, 20));
            infoBarPanel.add(statusBar);

            infoBarPanel.validate();
            infoBarPanel.repaint();
            this.validate();
            this.repaint();
        }
    }

    /**
     * Inverse of hideInfoBar: the info bar goes back to the top, or the bottom strip grows to two
     * 20-pixel rows (40 in total).
     */
    public void displayInfoBar() {
        if (infoBar != null && statusBar != null && infoBarPanel != null) {
            if (infoBar.getVisible()) {
                return;
            }
            statusBar.addAccountInfo();
            infoBarPanel.remove(statusBar);
            if (this.functionControl.getBoolean("isUpperInfoBar") &&
                !functionControl.getBoolean("isShowToolbar")) {
                topPanel.add(infoBar, BorderLayout.NORTH);
                infoBarPanel.setLayout(new GridLayout(1, 1));
                infoBarPanel.setPreferredSize(new Dimension(900, 20));
                infoBarPanel.add(statusBar);
            } else {
                infoBarPanel.setLayout(new GridLayout(2, 1));
                infoBarPanel.setPreferredSize(new Dimension(900, 40));
                infoBarPanel.add(infoBar);
                infoBarPanel.add(statusBar);
            }
            infoBarPanel.validate();
            infoBarPanel.repaint();
            this.validate();
            this.repaint();

        }
    }

    public PanelInfoBar getInfobar() {
        return infoBar;
    }

    /**
     * Delegates to the frame manager.
     */
    public void findAppletWindowLayout() {
        internalFrameManager.findAppletWindowLayout();
    }

    /**
     * Plain stop also closes the browser window in applet mode; call stop(false) to keep it open.
     */
    public void stop() {
        stop(true);
    }

    /**
     * Saves the layout when a logged-in session exists and saving is on, then logs out, closes
     * every worker and bar, marks work as not ready and optionally closes the browser page. A
     * missing controlManager makes the logout throw; that is caught and logged. Any failure in the
     * teardown block skips its remaining steps.
     */
    public void stop(boolean closeBrowser) {
        logger.info("Stopping the applet");
        // Layout is saved only while workReady and a session exist, so a stop before or during
        // login leaves the saved layout untouched.
        if (workReady && controlManager.getSessionID().length() > 0) {
            if ((saveLayoutOnExit)) {
                toolbar.saveLayout();
                infoBar.saveLayout();
                internalFrameManager.saveLayout(getUserConfigHandler(), true,
                        false);
                this.getMenu().saveWorkspace();
            }
        }
        try {
            controlManager.logoutUser();
        } catch (Exception ex) {
            logger.warning("stop - fail to logout when force logout - user may be logout already");
        }
        try {
            this.getMenu().resetMenu();
            internalFrameManager.closeAllWorkers();
            this.getContentPane().remove(desktop);
            statusBar.close();
            if (quickBar != null) {
                quickBar.close();
            }
            infoBar.close();
            infoBarPanel.setVisible(false);
            topPanel.setVisible(false);
            if (checkUpdateWorker != null) {
                checkUpdateWorker.setStop(true);
            }
            if (controlManager != null) {
                controlManager.close();
            }
            workReady = false;
            // In browser mode, runs the page's setNoWarning() function and then self.close()
            // through the JavaScript bridge; standalone runs skip this.
            if (!this.isStandalone()&&closeBrowser) {
                JSObject jso;
                if ((jso = JSObject.getWindow(this)) != null) {
                    try {
                        jso.eval("setNoWarning()");
                        jso.eval("self.close()");
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Error in close web broswer for applet mode", e);
                    }
                }
            }
            logger.info("applet Stopped");
        } catch (Throwable e) {
            logger.log(Level.WARNING, "Error in stop - applet Stopped", e);
        }
    }

    /**
     * Must run after login: it filters the panel list and enables personal settings for the login
     * ID. When customPanelList is non-empty every other name is removed, so "Quote,Chart" also
     * drops "Separator" unless listed. The confirm and reply statuses are then reset from
     * parameters alone, replacing any user config values applied in init.
     */
    public void initCustomSetting() {
        ArrayList removePanelList = new ArrayList();
        if (this.customPanelList.size() > 0) {
            int size = availablePanelList.size();
            while (size-- > 0) {
                String panelName = this.availablePanelList.get(size).toString();
                if (!this.customPanelList.contains(panelName) &&
                    !removePanelList.contains(panelName)) {
                    removePanelList.add(panelName);
                }
            }
        }
        // removeAll drops every occurrence, so repeated names like "Separator" are all removed at
        // once.
        this.availablePanelList.removeAll(removePanelList);

        userConfigHandler.setPersonalSettingEnable(controlManager.getLoginID());
        confirmButtonStatus = Integer.parseInt(this.getParameter(
                "showConfirmButton", "1"));
        replyDispressStatus = Integer.parseInt(this.getParameter(
                "replyDispressStatus",
                "3"));
    }

    /**
     * Connects the UI to a logged-in ControlManager, in order: market server, custom settings,
     * preferences, bars, role-specific menu, layouts and frames. workReady is set before the
     * requote check, so the requote popup and popupAccountSummary can run afterwards.
     */
    public void initWork() {
        controlManager.initMarketServer();
        initCustomSetting();
        controlManager.getPreferences().initSetting();
        if (controlManager.getFunctionCtrl().getBoolean("isMultiAccountsTrade")) {
            controlManager.refreshClientClusterView();
        }

        infoBar.init(controlManager);
        statusBar.init(controlManager);
        if (quickBar != null) {
            quickBar.init(controlManager, controlManager.getQSManager(),
                          qsIndicatorOn);
        }
        if (toolbar != null) {
            toolbar.init();
        }

        // Agents and clients get different menus from the same MenuMain instance.
        if (controlManager.isAgent()) {
            menu.initAgentMenu(controlManager);
        } else {
            menu.initClientMenu(controlManager);
        }

        menu.setMenuEnable(true);
        this.getMenu().initTabbedWorkspaceMenuBar();
        mainFrame.repaint();
        menu.repaint();
        infoBar.repaint();
        statusBar.repaint();
        if (quickBar != null) {
            quickBar.repaint();
        }
        this.validate();

        // The saved layouts are restored before the top panel and the bottom strip become visible.
        toolbar.initLayout();
        topPanel.setVisible(true);

        infoBar.initLayout();
        infoBarPanel.setVisible(true);

        internalFrameManager.init(controlManager);


        workReady = true;

        // Opens the requote window at once when the daily settle and order lists contain any
        // requote entries.
        if (UtilWorker.getRequoteDataCount(controlManager.getDailySettleList(),
                                           controlManager.getDailyOrderList()) >
            0) {
            popupRequoteAndPendingTickets();
        }

        this.getMenu().initGoToMenu();
        this.getMenu().initWorkspaceFocus();
        this.getMenu().getWorkspaceMenuBar().setFont(currentFont);
        controlManager.changeLastAccountType();
    }

    /**
     * Closes every internal frame and reinitialises the manager with the current ControlManager.
     */
    public void restartFrameManager() {
        internalFrameManager.closeAllWorkers();
        internalFrameManager.init(controlManager);
    }

    /**
     * The branding predicates below each upper-case appletTitle and test it for a fixed prefix;
     * appletTitle must be non-null, which init guarantees with its "" default.
     */
    public boolean isHorizon() {
        return appletTitle.toUpperCase().startsWith("HORIZON") ? true : false;
    }

    public boolean isTradeSquare() {
        return appletTitle.toUpperCase().startsWith("TRADESQUARE") ? true :
                false;
    }

    public boolean isHorizonCFD() {
        return (appletTitle.toUpperCase().startsWith("HORIZONPROCFD") ||
                appletTitle.toUpperCase().startsWith("HORIZONPRO CFD")) ? true :
                false;
    }

    /**
     * Excludes titles that also start with the bullion prefix, which isOperaBullion handles.
     */
    public boolean isOpera() {
        return (appletTitle.toUpperCase().startsWith("OPERA") &&
                !appletTitle.toUpperCase().startsWith("OPERABULLION")) ? true :
                false;
    }

    /**
     * A matching title that contains "TRADER" anywhere is excluded.
     */
    public boolean isCCC() {
        return (appletTitle.toUpperCase().startsWith("CCC") &&
                !appletTitle.toUpperCase().contains("TRADER")) ? true :
                false;
    }

    public boolean isMarketsTraderAvida() {
        return appletTitle.toUpperCase().startsWith(
                "MARKETSTRADER 2(AVIDA)") ? true : false;
    }

    public boolean isCCCHKMarketsTrader() {
        return appletTitle.toUpperCase().startsWith("CCCHK MARKETSTRADER") ?
                true : false;
    }

    public boolean isIntervaloresTrading() {
        return appletTitle.toUpperCase().startsWith("INTERVALORES TRADING") ?
                true : false;
    }

    public boolean isSWZTrader() {
        return appletTitle.toUpperCase().startsWith("SWZ TRADER") ?
                true : false;
    }

    /**
     * Returns a constant false, so the init branch and the desktop colour in initApplet keyed on
     * it do not run.
     */
    public boolean isCityTrader() {
        return false;
    }



    /**
     * True for any of six prefixes, unless the title contains "AVIDA" or "HK" anywhere.
     */
    public boolean isCityTrader2() {
        return (appletTitle.toUpperCase().startsWith("MARKETS TRADER") ||
                appletTitle.toUpperCase().startsWith("CITYTRADER2") ||
                appletTitle.toUpperCase().startsWith("CCC TRADER") ||
                appletTitle.toUpperCase().startsWith("CCCTRADER") ||
                appletTitle.toUpperCase().startsWith("CCCBULLION") ||
                appletTitle.toUpperCase().startsWith("CCC BULLION")) &&
                !(appletTitle.toUpperCase().contains("AVIDA") ||
                  appletTitle.toUpperCase().contains("HK")) ? true : false;
    }

    public boolean isCCCBullionMarketsTrader() {
        return (appletTitle.toUpperCase().startsWith("CCCBULLION") ||
                appletTitle.toUpperCase().startsWith("CCC BULLION")) ? true :
                false;
    }

    public boolean isROFEXTrader() {
        return appletTitle.toUpperCase().startsWith("ROFEX TRADER") ? true :
                false;
    }

    public boolean isSwissETrade() {
        return appletTitle.toUpperCase().startsWith("SWISS E-TRADE") ? true :
                false;
    }

    public boolean isOperaBullion() {
        return appletTitle.toUpperCase().startsWith("OPERABULLION") ? true :
                false;
    }

    public boolean isInterBankFX() {
        return appletTitle.toUpperCase().startsWith("INTERBANK") ? true : false;
    }

    public boolean isRMBGold() {
        return (appletTitle.toUpperCase().startsWith("RMBGOLD") ||
                appletTitle.toUpperCase().startsWith("BCM")) ? true : false;
    }

    public boolean isItradingFX() {
        return appletTitle.toUpperCase().startsWith("ITRADINGFX") ? true : false;
    }

    public boolean isProItrading() {
        return appletTitle.toUpperCase().startsWith("PROITRADING") ? true : false;
    }

    public boolean isQuantTrading() {
        return appletTitle.toUpperCase().startsWith("QUANTTRADING") ? true : false;
    }

    public boolean isMasterPiece() {
        return appletTitle.toUpperCase().startsWith("MASTERPIECE") ? true : false;
    }

    public boolean isITradingStation() {
        return appletTitle.toUpperCase().startsWith("ITRADINGSTATION") ? true :
                false;
    }

    public boolean isCCIBiTradingFX() {
        return appletTitle.toUpperCase().startsWith("CCIB") ? true : false;
    }

    public boolean isiGoldTrader() {
        return appletTitle.toUpperCase().startsWith("IGOLDTRADER") ? true :
                false;
    }

    /**
     * Needs both the shared prefix and "ASIA" anywhere in the title, so every title it accepts is
     * also accepted by isiGoldTrader.
     */
    public boolean isiGoldTraderAsia() {
        return (appletTitle.toUpperCase().startsWith("IGOLDTRADER") &&
                appletTitle.toUpperCase().indexOf("ASIA") > -1) ? true : false;
    }

    public boolean isTaicom() {
        return appletTitle.toUpperCase().startsWith("TAICOM") ? true : false;
    }

    public boolean isCAF() {
        return appletTitle.toUpperCase().startsWith("CAF") ?
                true : false;
    }

    public boolean isCocus() {
        return appletTitle.toUpperCase().startsWith("COCUS") ? true : false;
    }

    public boolean isInternationaliTrader() {
        return appletTitle.toUpperCase().startsWith("INTERNATIONALITRADER") ?
                true : false;
    }

    public boolean isJPM() {
        return appletTitle.toUpperCase().startsWith("JPM") ? true : false;
    }

    public boolean isMayfair() {
        return (appletTitle.toUpperCase().startsWith("MPTRADER") ||
                appletTitle.toUpperCase().startsWith("MP TRADER")) ? true :
                false;
    }

    public boolean isKingsway() {
        return appletTitle.toUpperCase().startsWith("KINGSWAY") ? true : false;
    }

    public boolean isV8() {
        return appletTitle.toUpperCase().startsWith("V8") ? true : false;
    }

    /**
     * Excludes titles that isTheV9WhiteLabel accepts, so the two predicates never both hold.
     */
    public boolean isV9() {
        return appletTitle.toUpperCase().startsWith("V9") &&
                !appletTitle.toUpperCase().startsWith("V9 WHITELABEL");
    }

    public boolean isTheV9WhiteLabel() {
        return appletTitle.toUpperCase().startsWith("V9 WHITELABEL") ? true :
                false;
    }

    public boolean isLEOSET() {
        return appletTitle.toUpperCase().startsWith("LEOSET") ? true : false;
    }

    public boolean isDv() {
        return appletTitle.toUpperCase().startsWith("DV") ? true : false;
    }

    public boolean isWinnerCap() {
        return appletTitle.toUpperCase().startsWith("WINNERCAP") ? true : false;
    }

    public boolean isiStateTrader() {
        return appletTitle.toUpperCase().startsWith("ISTATETRADER") ? true :
                false;
    }

    public boolean isAppleTimes() {
        return appletTitle.toUpperCase().startsWith("TIMES") ? true : false;
    }

    public boolean isPTUA() {
        return appletTitle.toUpperCase().startsWith("PTUATRADING") ? true :
                false;
    }

    public boolean isAYERSiTrader() {
        return appletTitle.toUpperCase().startsWith("AYERS ITRADER") ?
                true : false;
    }

    public boolean isASA() {
        return appletTitle.toUpperCase().startsWith("ASA") ? true : false;
    }

    public boolean isEternaWealth() {
        return appletTitle.toUpperCase().startsWith("ETERNA WEALTH") ? true :
                false;
    }

    public boolean isTKPB() {
        return appletTitle.toUpperCase().startsWith("TKPB") ? true : false;
    }

    public boolean isMSFGTrader() {
        return appletTitle.toUpperCase().startsWith("MSFG") ? true : false;

    }

    public boolean isTXSpeed() {
        return appletTitle.toUpperCase().startsWith("TX-SPEED") ? true : false;

    }

    public boolean isEFX() {
        return appletTitle.toUpperCase().startsWith("EFX") ? true : false;
    }

    public String getAppletInfo() {
        return "Applet Information";
    }

    /**
     * Parameter descriptions returned to the applet host; it lists only part of the parameters
     * init reads.
     */
    public String[][] getParameterInfo() {
        String pinfo[][] =
                {
                {"sessionid", "String", "User sessionid if logined"},
                {"loginid", "String", "User loginid"},
                {"userMode", "String", "User Mode, C for client mode, A for agent mode"},
                {"defaultLangCode", "String",
                "Default Language Code, possible codes: en, zh_TW and ja for English, Chinese Traditional and Japanese"},
                {"hosts", "String", "List of hosts separated by comma"},
                {"fromPorts", "String", "List of starting port number for each host"},
                {"toPorts", "String", "List of ending port number for each host"},
                {"sslEnabled", "String", "List of SSL enabled indicators for each host"},
                {"sIPGenerated", "Quote Server IP"},
                {"ipList", "String", "6000-6001"},
                {"newsLangCodes", "String", "News language codes, separated by ,, e.g. en,zh_TW,ja"},
                {"appletTitle", "String", "Applet Title"},
                {"updateClientMapInterval", "String", "Millisecond duration to poll the App server"},
                {"orderPollingInterval", "String", "Millisecond duration to poll the App server"},
                {"allowAgentMode", "String", "Whether to allow agent mode to login, either true or false"},
                {"isServerQuoteTime", "String", "Whether to use local time or server time for the quote update"}
            };
        return pinfo;
    }

    /**
     * Switches the UI language for fonts and menu text; the resource bundle itself is not replaced
     * here. menu must already exist.
     */
    public void setLanguageCode(String lang) {
        languageCode = lang;
        menu.refresh();
        this.setUIFont(PanelConst.getFont(languageCode));
        this.refreshUIFont(PanelConst.getFont(languageCode));
    }

    public void setLoginWindowShowing(boolean flag) {
        loginWindowShowing = flag;
    }

    /**
     * Opens the Requote frame centred on the desktop: a 1000x700 desktop with a 400x300 default
     * size places it at (300, 200). An FXPanelException is taken to mean the frame is already open
     * and is only logged.
     */
    public void popupRequoteAndPendingTickets() {
        try {
            Rectangle desktopBounds = this.getDesktop().getBounds();
            Dimension defaultDim = PanelConst.getPanelDefaultDimension(
                    "Requote");
            InternalFrameWorker theFrame = internalFrameManager.
                                           createInternalFrameWorker("Requote",
                    new InternalFrameLayout("Requote",
                                            -1,
                                            (int) (desktopBounds.width -
                    defaultDim.getWidth()) / 2,
                    (int) (desktopBounds.height -
                           defaultDim.getHeight()) / 2,
                    (int) defaultDim.getWidth(), (int) defaultDim.getHeight(),

                                            0,
                                            true));
            theFrame.init(controlManager, null, true, true);
        } catch (FXPanelException fxe) {
            logger.log(Level.WARNING,
                       "Error in popupRequoteAndPendingTickets - FXPanelException - requoteAndPendingTickets may poupup already");
        } catch (Exception e) {
            logger.log(Level.WARNING,
                       "Error in popupRequoteAndPendingTickets - Exception: ",
                       e);
        }
    }

    /**
     * Opens Account Summary centred on the desktop, only when work is ready, a session exists and
     * the alert flag is raised. The flag is cleared on success and on FXPanelException, but not
     * after other exceptions, so the next call tries again.
     */
    public void popupAccountSummary() {
        if (!workReady || controlManager.getSessionID().length() <= 0 ||
            !accountSummaryAlertChange) {
            return;
        }

        try {
            Rectangle desktopBounds = this.getDesktop().getBounds();
            Dimension defaultDim = PanelConst.getPanelDefaultDimension(
                    "Account Summary");
            InternalFrameWorker theFrame = internalFrameManager.
                                           createInternalFrameWorker(
                    "Account Summary",
                    new InternalFrameLayout("Account Summary",
                                            -1,
                                            (int) (desktopBounds.width -
                    defaultDim.getWidth()) / 2,
                    (int) (desktopBounds.height -
                           defaultDim.getHeight()) / 2,
                    (int) defaultDim.getWidth(), (int) defaultDim.getHeight(),
                                            0,
                                            true));

            theFrame.init(controlManager, null, true, true);
            accountSummaryAlertChange = false;
        } catch (FXPanelException fxe) {
            accountSummaryAlertChange = false;
            logger.log(Level.WARNING,
                       "Error in popupAccountSummary - FXPanelException - Account Summary may popup already ");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in popupAccountSummary - Exception",
                       e);
        }
    }

    public void setSaveLayoutOnExit(boolean flag) {
        saveLayoutOnExit = flag;
    }

    public void setConfirmStatus(int confirmStatus) {
        this.confirmButtonStatus = confirmStatus;
    }

    public void setReplyDispressStatus(int status) {
        this.replyDispressStatus = status;
    }

    public ControlManager getControlManager() {
        return controlManager;
    }

    public ChannelAddressBook getChannelAddressBook() {
        return channelAddressBook;
    }

    public UserConfigHandler getUserConfigHandler() {
        return userConfigHandler;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public boolean isLoginWindowShowing() {
        return loginWindowShowing;
    }

    public boolean isStandalone() {
        return standalone;
    }

    public MenuMain getMenu() {
        return menu;
    }

    public PanelStatusBar getStatusBar() {
        return statusBar;
    }

    public PanelQuickBar getQuickBar() {
        return quickBar;
    }

    public Frame getMainFrame() {
        return mainFrame;
    }

    public JFrame getMainFrameJFrame() {
        return mainFrame;
    }

    public void setFunctionCtrl(FunctionControl functionControl) {
        this.functionControl = functionControl;
    }

    public FunctionControl getFunctionCtrl() {
        return functionControl;
    }

    public boolean isChannelSelectable() {
        return channelSelectable;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public int getClinetSoTimeout() {
        return clientSoTimeout;
    }

    public int getChartRepairInterval() {
        return chartRepairInterval;
    }

    public String getJavaDownloadLink() {
        return javaDownloadLink;
    }

    public String[] getLnfName() {
        return lnfNames;
    }

    public String[] getLnfPath() {
        return lnfPaths;
    }

    public String[] getLnfClass() {
        return lnfClasses;
    }

    public int getConfirmButtonShowing() {
        return confirmButtonStatus;
    }

    public int getReplyDepressStatus() {
        return replyDispressStatus;
    }

    public int getAnnouncementRetry() {
        return announcementRetry;
    }

    public long getAnnouncementSleepTime() {
        return announcementSleepTime;
    }

    public void setResourceBundle(RS resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    public RS getResourceBundle() {
        return resourceBundle;
    }

    public String getsIPGenerated() {
        return sIPGenerated;
    }

    public void setsIPGenerated(String sIPGenerated) {
        this.sIPGenerated = sIPGenerated;
    }

    public boolean isQSIndicatorOn() {
        return qsIndicatorOn;
    }

    public void setQSIndicatorOn(boolean qsIndicatorOn) {
        this.qsIndicatorOn = qsIndicatorOn;
    }

    public int[] getQSPortList() {
        return qsPortList;
    }

    public void setQSPortList(int[] qsPortList) {
        this.qsPortList = qsPortList;
    }

    public void setAppletTitle(String appletTitle) {
        this.appletTitle = appletTitle;
    }

    public String getAppletTitle() {
        return this.appletTitle;
    }

    public Font getCurrentFont() {
        return this.currentFont;
    }

    public boolean isAgentModeAllow() {
        return agentModeAllowed;
    }

    public JDesktopPane getDesktop() {
        return desktop;
    }

    public InternalFrameManager getInternalFrameManager() {
        return internalFrameManager;
    }

    public ArrayList getAvailablePanelList() {
        return availablePanelList;
    }

    public String getURLAnnouncementHost() {
        return urlAnnouncementHost;
    }

    public void setURLAnnouncementHost(String urlAnnouncementHost) {
        this.urlAnnouncementHost = urlAnnouncementHost;
    }

    public String getHelpMenus() {
        return helpMenus;
    }

    public String getHelpURLs() {
        return helpURLs;
    }

    public String getNewsLangCode() {
        return newsLangCode;
    }

    /**
     * Throws FXPanelException when the frame manager has no worker for that name and partition.
     */
    public JPanel getPanel(String name, int partition) throws FXPanelException {
        return internalFrameManager.getInternalFrameWorker(name, partition).
                getPanelMain();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String[] getAvailableLanguageCode() {
        return availableLanguageCodes;
    }

    public ChannelAddress getChannelAddress() {
        return channelAddress;
    }

    public void setChannelAddress(ChannelAddress channelAddress) {
        this.channelAddress = channelAddress;
    }

    public boolean isCFDDisclaimerShow() {
        return cfdDisclaimerShow;
    }

    public String getCurrentLnfName() {
        return this.currentLnfName;
    }

    public String getCurrentLnfClass() {
        return this.currentLnfClass;
    }

    public String getCurrentLnfPath() {
        return this.currentLnfPath;
    }

    public String getMarketOrderMode() {
        return marketOrderMode;
    }

    public boolean isLayoutSaveOnExit() {
        return saveLayoutOnExit;
    }

    public boolean isChannelHistoryDisabled() {
        return channelHistoryDisabled;
    }

    /**
     * Exact, case-sensitive match against availablePanelList, which must already have been built
     * by rebuildAvailablePanelList.
     */
    public boolean isPanelNameValid(String panelName) {
        int i = availablePanelList.size();
        while (i-- > 0) {
            if (panelName.equals(availablePanelList.get(i).toString())) {
                return true;
            }
        }
        return false;

    }

    public int getChartZoomInKeyValue() {
        return chartZoomInKeyValue;
    }

    public boolean isCrossServerAutoSwitch() {
        return this.crossServerAutoSwitch;
    }

    public MenuMain getMenuMain() {
        return this.menu;
    }

    /**
     * Queues the change on the event thread and returns immediately; failures are logged inside
     * the task and never reach the caller, whatever the throws clause says.
     */
    public void setLookAndFeel(LookAndFeel laf) throws Throwable {
        EventQueue.invokeLater(new SetLookAndFeelThread(laf));
    }

    public void setLookAndFeel(String name) throws Throwable {
        EventQueue.invokeLater(new SetLookAndFeelThread(name));
    }

    public ArrayList getShowingAdvancedOptionList() {
        return showingAdvancedOptionList;
    }

    /**
     * Queued on the event thread like setLookAndFeel, so it runs after any look-and-feel change
     * queued before it.
     */
    public void updateComponentTreeUI(Component c) throws Throwable {
        EventQueue.invokeLater(new UpdateComponentTreeUIThread(c));
    }

    /**
     * Arguments: properties location, update-check URL and an optional language. With zero or one
     * argument both locations are null. A language is taken only when there are exactly three
     * arguments; four or more leave it null.
     */
    public static void main(String[] args) {
        if (args.length > 1) {
            startup(args[0], args[1], true, args.length == 3 ? args[2] : null);
        } else {
            startup(null, null, true, null);
        }
    }

    /**
     * Same argument handling as main, for launches that go through the bootstrap interface.
     */
    public void boot(String[] args) {
        if (args.length > 1) {
            startup(args[0], args[1], true, args.length == 3 ? args[2] : null);
        } else {
            startup(null, null, true, null);
        }
    }

    /**
     * Calls destroy and then exits the JVM; stop is not called here.
     */
    public void shutdown() {
        destroy();
        System.exit(0);
    }

    /**
     * In browser mode, draws the about image at the top-left of the applet area; it is loaded once
     * into the static field and reused.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (this.standalone) {
            return;
        }
        if (imgAbout == null) {
            imgAbout =
                    Helper.getImageIcon(this.getClass(),
                                        this.getFunctionCtrl().getString(
                                                "aboutImage"));
        }
        if (imgAbout != null) {
            g.
                    drawImage(imgAbout.getImage(), 0, 0, imgAbout.getIconWidth(),
                              imgAbout.getIconHeight(), this);
        }
    }

    public static void startup(String classConfigLocation, String updateCheckUrl,
                               boolean isStandalone) {
        startup(classConfigLocation, updateCheckUrl, isStandalone, null);
    }

    /**
     * Creates the instance and sets the fields init depends on (mode, config location, update URL,
     * language) before calling init and then start.
     */
    public static void startup(String classConfigLocation, String updateCheckUrl,
                               boolean isStandalone, String lang) {
        applet = new AppletMain();
        applet.standalone = isStandalone;
        logger.info("in the start up");
        applet.classConfigLocation = classConfigLocation;
        applet.updateCheckUrl = updateCheckUrl;
        applet.languageCode = lang;
        applet.init();
        applet.start();
    }

    /**
     * Detects Java Web Start by whether the JNLP API class can be loaded.
     */
    public boolean isRunningJavaWebStart() {
        try {
            Class.forName("javax.jnlp.ServiceManager");
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    public JComponent getMainFrameGlassPane() {
        return this.glassPane;
    }

    public WrapEventQueue getEventQueue() {
        return eventQueue;
    }

    final class MainFrameGlassPane extends JComponent {
    }

    /**
     * Event queue that drops events whose source is in a filter list; the list is copied on set
     * and on get, so callers cannot change it after handing it over.
     */
    public class WrapEventQueue extends EventQueue {
        private ArrayList unHandleObjectList = new ArrayList();

        public void setUnHandleObjectList(ArrayList _unHandleObjectList) {
            this.unHandleObjectList = (ArrayList) _unHandleObjectList.clone();
        }

        public ArrayList getUnHandleObjectList() {
            return (ArrayList) this.unHandleObjectList.clone();
        }

        public void clearUnHandleObjectList() {
            unHandleObjectList.clear();
        }

        public void pop() {
            super.pop();
        }

        /**
         * An event is dispatched only when no list entry equals its source: with a dialog in the
         * list, all of that dialog's events are discarded.
         */
        public void dispatchEvent(AWTEvent newEvent) {
            boolean flag = false;
            for (int i = 0; i < unHandleObjectList.size() && !flag; i++) {
                if (newEvent.getSource().equals(unHandleObjectList.get(i))) {
                    flag = true;
                }
            }
            if (!flag) {
                super.dispatchEvent(newEvent);
            }
        }
    }

    /**
     * Event-thread task that installs a look and feel either by class name or by instance, as
     * chosen by the constructor used.
     */
    final class SetLookAndFeelThread implements Runnable {
        private LookAndFeel laf;
        private String lnfName;
        boolean nameReq = false;

        public SetLookAndFeelThread(LookAndFeel laf) {
            nameReq = false;
            this.laf = laf;
        }

        public SetLookAndFeelThread(String lnfName) {
            nameReq = true;
            this.lnfName = lnfName;
        }

        public final void run() {
            try {
                if (nameReq) {
                    UIManager.setLookAndFeel(lnfName);
                } else {
                    UIManager.setLookAndFeel(laf);
                }
            } catch (Throwable e) {
                logger.log(Level.WARNING, "Error in SetLookAndFeelThread", e);
            }
        }
    }

    /**
     * Event-thread task that refreshes the UI delegates of one component tree and logs any
     * failure.
     */
    final class UpdateComponentTreeUIThread implements Runnable {
        private Component c;

        public UpdateComponentTreeUIThread(Component c) {
            this.c = c;
        }

        public final void run() {
            try {
                SwingUtilities.updateComponentTreeUI(c);
            } catch (Throwable e) {
                logger.log(Level.WARNING, "Error in UpdateComponentTreeUIThread",
                           e);
            }
        }
    }

    static final Logger getLogger() {
        return logger;
    }

    /**
     * Static accessors that read instance fields of a given AppletMain; the anonymous listeners
     * above use them instead of touching the fields directly.
     */
    static final ControlManager getControlManagerOf(AppletMain applet) {
        return applet.controlManager;
    }

    static final JFrame getMainFrameOf(AppletMain applet) {
        return applet.mainFrame;
    }

    static final JDesktopPane getDesktopOf(AppletMain applet) {
        return applet.desktop;
    }

    static final RS getResourceBundleOf(AppletMain applet) {
        return applet.resourceBundle;
    }

    static final PanelToolbar getToolbarOf(AppletMain applet) {
        return applet.toolbar;
    }

    static final JPanel getToolbarPanelOf(AppletMain applet) {
        return applet.toolbarPanel;
    }

    static final FunctionControl getFunctionCtrlOf(AppletMain applet) {
        return applet.functionControl;
    }

    static final void setLoginWindowShowingOf(AppletMain applet, boolean flag) {
        applet.loginWindowShowing = flag;
    }

    static final MenuMain getMenuOf(AppletMain applet) {
        return applet.menu;
    }

    static final boolean isWorkReadyOf(AppletMain applet) {
        return applet.workReady;
    }
}
