package com.zalrilio.feapp.market.chart;

import com.zalrilio.chart.TA.FXTAChart;
import com.zalrilio.chart.TA.PointValueListener;
import com.zalrilio.chart.TA.PointValueSet;
import com.zalrilio.chart.TA.Study;
import com.zalrilio.chart.TA.StudySelectedListener;
import com.zalrilio.chart.TA.ZoomEvent;
import com.zalrilio.chart.TA.ZoomListener;
import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FunctionControl;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.market.MarketControlManager;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.JLongMenu;
import com.zalrilio.feapp.ui.LimitOrder.PanelLimitOpenTicket;
import com.zalrilio.feapp.ui.LimitOrder.PanelLimitSettleTicket;
import com.zalrilio.feapp.ui.MarketOrder.PanelMarketOrderLimitOpenCombineTicket;
import com.zalrilio.feapp.ui.MarketOrder.PanelMarketOrderTicket;
import com.zalrilio.feapp.ui.MarketOrder.PanelMarketSettleTicket;
import com.zalrilio.feapp.ui.MarketOrder.PanelPayoutOption;
import com.zalrilio.feapp.ui.PanelGeneral;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.SwingWorker;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.TextFieldDocument;
import com.zalrilio.feapp.util.DialogGeneralEdit;
import com.zalrilio.feapp.util.FloatValidator;
import com.zalrilio.feapp.util.GenUtil;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.NumberValidator;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.market.common.ChartData;
import com.zalrilio.market.common.ChartDataForMS;
import com.zalrilio.market.common.MessageConst;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXLimitOpen;
import com.zalrilio.model.FXLimitSettle;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.exception.FXFieldNotFoundException;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.model.servermodel.FXOrderEx;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamProductTrading;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.PrintJob;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class PanelTAChartControl extends JPanel implements ZoomListener, AdjustmentListener, StreamProductTradingListener,
        PointValueListener, StudySelectedListener, IFXPanel,MessageConst.QuoteData_Interval

{

    /**
     * The logger is looked up by a plain string name rather than the class name, so logging
     * configuration must use this exact name.
     */
    private static Logger logger = Logger.getLogger("PanelTAChartControl");
   private Font font = new Font("Arial", Font.PLAIN, 10);
    
    // Color theme settings
    public static final int THEME_COLOR_DARK = 1;
    public static final int THEME_COLOR_LIGHT = 2;
    public static final int THEME_COLOR_CUSTOM = 3;
    /**
     * The dark theme is the default. Code that compares against THEME_COLOR_DEFAULT follows any
     * change made here.
     */
    public static final int THEME_COLOR_DEFAULT = THEME_COLOR_DARK;
   
    public static final int MENU_MODE_ONE = 1;
    public static final int MENU_MODE_TWO = 2;
    /**
     * This is the literal 1, not a reference to MENU_MODE_ONE. Changing MENU_MODE_ONE will not
     * move the default with it.
     */
    public static final int MENU_MODE_DEFAULT = 1;
      

// Order type constants
    protected static final int LIMIT_OPEN_BUY = 0;
    protected static final int LIMIT_OPEN_SELL = 1;
    /**
     * These reuse the same values as LIMIT_OPEN_BUY and LIMIT_OPEN_SELL, 0 and 1. A bare int
     * cannot tell a market order from a limit order, so the caller must know which pair it is
     * using.
     */
    protected static final int MARKET_OPEN_BUY = 0;
    protected static final int MARKET_OPEN_SELL = 1;
    /**
     * These start at 1, unlike the buy/sell constants above, which start at 0.
     */
    protected static final int LIMIT_TYPE = 1;
    protected static final int STOP_TYPE = 2;
    
    protected static final int NOT_ACTIVE = 0;
    protected static final int ACTIVE = 1;


    private int barWidth = 1;
    private int barSpacing = 1;

    public static final boolean SHOW_TOOL_DEFAULT = true;
    public static final boolean SHOW_TOOL_OUTSTANDING_ORDER_DEFAULT = true;
    public static final boolean SHOW_TOOL_LIMIT_OPEN_DEFAULT = false;
    public static final boolean SHOW_TOOL_LIMIT_SETTLE_DEFAULT = false;

    private boolean showGrid = true;
    private boolean showLegend = true;
    /**
     * These defaults are overwritten in the constructor, so they only matter until the constructor
     * runs.
     */
    private boolean showLimitOpen = SHOW_TOOL_LIMIT_OPEN_DEFAULT;
    private boolean showLimitSettle = SHOW_TOOL_LIMIT_SETTLE_DEFAULT;
    /**
     * The array order fixes which locale each index stands for: 0 is en_US and 1 is zh_TW.
     */
    private Locale[] locales = {new Locale("en", "US"), new Locale("zh", "TW")};

 /**
  * This palette has 11 entries. Some colours are darkened so they stay readable against a plain
  * background.
  */
 public static final Color[] ALL_COLORS = new Color[]{
            Color.blue, Color.red, Color.cyan.darker(), Color.yellow.darker(),
            Color.green, Color.pink.darker(), Color.orange, Color.magenta,
            Color.darkGray, Color.white.darker(), Color.gray
    };

 /**
  * One static generator is shared by every panel instance.
  */
 private static Random random = new Random();

    private ArrayList itemList = new ArrayList();
    private JPopupMenu popupMenu = new JPopupMenu();

    private HashMap studyMap = new HashMap();
    private HashMap colorMap = new HashMap();
    private ArrayList studyList = new ArrayList();
    private Study pane2Study;
    private Study pane3Study;
    private Study pane4Study;
    private Study study;
    private RS resources;
    private JLabel statusLabel2 = new JLabel();
    private JLabel infoLabel = new JLabel();
    private JMenu studyMenu;
    private JMenuItem addStudyItem2;
    private JMenuItem detachMenuItem;
    private JMenu buyOrderMenu;
    private JMenuItem addLimitOpenItem;
    private JMenuItem addLimitSettleItem;
    private JMenu limitSettleMenu;
    private JMenuItem aboutItem;
    private JMenuItem payoutSellItem;
    private String chartTitle;
    private Long lastPrice;
    private long lastTimestamp;
    private PointValueSet pointValues;
    private List outstandingOrders;
    private List limitOpenOrders;
    private List limitSettleOrders;
    private int selectedIndex = 0;
    private boolean chartReady = false;


    private boolean updating = false;
    private boolean firstLoad = false;
    private BorderLayout borderLayout = new BorderLayout();
    private FXTAChart chart = new FXTAChart() {

        // mouse presses go to the panel first; the chart handles them only if the panel lets them pass
        @Override
        protected final void processMouseEvent(MouseEvent e) {
            boolean pass = true;
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                // Only a mouse press is offered to the panel first. A false result from
                // handleChartMouse swallows the press, so the chart never sees it. Every other
                // mouse event ID always reaches the chart.
                pass = handleChartMouse(e);
            }
            if (pass) {
                super.processMouseEvent(e);
            }
        }

    };
    /**
     * The value, extent, min and max are all 0, so the bar has no range to scroll until it is
     * given one.
     */
    private JScrollBar scrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 0, 0, 0);
    private JPanel controlPanel = new JPanel();
    private JPanel chartPanel = new JPanel();
    private JLabel statusLabel = new JLabel();
    private JMenuBar menuBar = new JMenuBar();
    private JLongMenu currencyMenu = new JLongMenu();

    private ArrayList chartAnnotations = new ArrayList();


    private JMenuItem newWindowItem = new JMenuItem();
   private JMenuItem detachItem = new JMenuItem();
    private JMenuItem printItem = new JMenuItem();
    /**
     * Each row holds a label and then the width and height that fill %1 and %2. For example, the
     * second row reads "As Size Of 800x600". The first row keeps the chart's current size, so its
     * size entries are empty.
     */
    private String[][] sizePresets = new String[][]{
            {"As Current Size", "", ""},
            {"As Size Of %1x%2", "800", "600"},
            {"As Size Of %1x%2", "1024", "768"}
    };
    private JMenuItem copyToClipboardItem;
    private JMenuItem saveChartItem;

  
 
    private JMenuItem exportDataItem = new JMenuItem();
   private JMenuItem[] currencyButtons;
   private JMenu chartMenu = new JMenu();
    private JCheckBoxMenuItem gridItem3 = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem axisItem = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem legendItem = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem limitOrderCheck = new JCheckBoxMenuItem();
    private JMenu lookAndFeelMenu = new JMenu();
    private JRadioButtonMenuItem darkItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem barTypeItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem customThemeItem = new JRadioButtonMenuItem();

    private JMenu menuModeMenu = new JMenu();
    private JRadioButtonMenuItem arithmeticScaleItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem chartRadioItem = new JRadioButtonMenuItem();

    /**
     * A value of -1 stands for no mode chosen yet. Valid modes start at 1.
     */
    private int selectedMode = -1;

    private JMenu chartTypeMenu = new JMenu();

    private JRadioButtonMenuItem lineChartItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem barChartItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem candleChartItem = new JRadioButtonMenuItem();
    private JMenu lineMenu = new JMenu();
    private JRadioButtonMenuItem[] intervalItems;
    private JRadioButtonMenuItem[] pointValueMenuItems;
    private JLongMenu studyListMenu = new JLongMenu();
   
    private JMenuItem addStudyItem = new JMenuItem();
    private JMenuItem deleteSelectedStudyItem = new JMenuItem();
    private JMenuItem deleteStudyItem = new JMenuItem();
    private JMenuItem editStudyItem = new JMenuItem();
    private JMenu drawViewMenu = new JMenu();
    private JCheckBoxMenuItem gridItem = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem gridItem2 = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem pane2Item = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem pane3Item = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem pane4Item = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem pane5Item = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem autoScaleItem = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem crosshairItem = new JCheckBoxMenuItem();
  
    private JMenuItem resetZoomItem = new JMenuItem();
    private JRadioButtonMenuItem turnOffLineToolItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem selectDrawnLineItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem lineToolMenuItem = new JRadioButtonMenuItem();

    
    
    private JRadioButtonMenuItem zoomOutItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem handToolItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem drawTrendLineItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem drawProjectedTrendLineItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem drawHorizontalLineItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem drawParallelLineItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem drawProjectedParallelLineItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem drawArcsItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem drawRetracementsItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem drawFansLineItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem drawCyclesItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem textMarkerItem = new JRadioButtonMenuItem();

    private JMenuItem deleteSelectedToolsItem = new JMenuItem();
    private JMenuItem deleteAllToolsItem = new JMenuItem();

    private JPanel buttonPanel = new JPanel();

  
    private IFXJButton applyButton = new IFXJButton();
    private IFXJButton cancelButton = new IFXJButton();
    private IFXJToggleButton barChartButton = new IFXJToggleButton();
    
    private IFXJToggleButton ohlcBarButton = new IFXJToggleButton();
    
    private IFXJToggleButton barModeButton = new IFXJToggleButton();
    private IFXJToggleButton crossHairButton = new IFXJToggleButton();
    private IFXJToggleButton cumulativeButton = new IFXJToggleButton();
    
    private IFXJToggleButton shiftDownButton = new IFXJToggleButton();
    private IFXJToggleButton gridButton = new IFXJToggleButton();
    private IFXJToggleButton verticalGridButton = new IFXJToggleButton();
    private IFXJToggleButton noLineToolButton = new IFXJToggleButton();
    private IFXJToggleButton selectDrawnLineButton = new IFXJToggleButton();
    private IFXJToggleButton handToolButton = new IFXJToggleButton();
    private IFXJToggleButton lineToolButton = new IFXJToggleButton();
    
    private IFXJButton refreshButton = new IFXJButton();
    private IFXJToggleButton trendLineButton = new IFXJToggleButton();
    private IFXJToggleButton projectedTrendLineButton = new IFXJToggleButton();
    private IFXJToggleButton horizontalLineButton = new IFXJToggleButton();
    private IFXJToggleButton parallelLineButton = new IFXJToggleButton();
    private IFXJToggleButton projectedParallelLineButton = new IFXJToggleButton();
    private IFXJToggleButton arcsButton = new IFXJToggleButton();
    private IFXJToggleButton retracementButton = new IFXJToggleButton();
    private IFXJToggleButton fansLineButton = new IFXJToggleButton();
    private IFXJToggleButton cyclesButton = new IFXJToggleButton();
    private IFXJToggleButton textMarkerButton = new IFXJToggleButton();
    /**
     * This is an inner class, so each button holds a reference to its enclosing panel. It must be
     * created from an instance, as the field initialisers above do.
     */
    final class IFXJToggleButton extends JToggleButton {

        public IFXJToggleButton()  {
            super();
            // Every toggle button of this type shows a hand cursor on hover.
            setCursor(new Cursor(Cursor.HAND_CURSOR));
           
            
        }

    }

    private ControlManager controlManager;
    private RepairThread repairThread;
    private boolean placeAtBottom;

    private Map currencyPairMap;

    private String productName;
    private String qsDescription;
    private Integer marketCode;
    private int chartInterval;
    private int chartHeight;
    private String colorSettings;
    private String dataSource;
  
    private ChartDataView chartDataView = new ChartDataView();
    private FunctionControl functionControl;
 

    private int[] intervalValues;
    private String[] intervalNames;

    private JFrame frame = null;
    private JPanel basePanel;

   
    private JPanel bottomPanel;

    private String[] intervalNames2;

 

    private HashMap toolSettings = new HashMap();
 

    
    private boolean editable;
    private boolean chartShifted;
    /**
     * Starts at 0, meaning no empty slots are reserved past the last bar.
     */
    private int futureSlotCount = 0;
    private boolean autoScroll = false;

    private double minValue = 0.0;
    /**
     * These shift and decay rates are plain fractions. For example, 0.02 stands for 2 percent and
     * 0.98 for 98 percent.
     */
    private double shiftDownRateLevel1 = 0.02;
    private double shiftDownRateLevel2 = 0.1;
    private double decayFactor = 0.3;
    private double scaleFactor = 1.0;
    private double retentionRate = 0.98;
    private double shiftUpRateLevel2 = 0.7;
    private double shiftUpRateLevel3 = 0.5;
    private int paneSizeA = 0;
    private int endIndex = 0;
    /**
     * A value of -1 means no bar index is hovered, dragged or focused. Any real index is 0 or
     * more.
     */
    private int hoveredIndex = -1;
    private int draggedIndex = -1;
    private int focusedIndex = -1;
   
    private ChartData chartData;
    private long lastChartTime = 0;

    private Color highlightColor = Color.ORANGE;
    private Color accentColor = Color.PINK;
 
    
    
      /**
       * Study type codes are chained so that each is the previous one plus one, starting at BOL =
       * 0. Inserting a line in the middle renumbers everything after it. Any code value stored or
       * sent elsewhere would then mean a different study.
       */
      public static final int BOL = 0;
    public static final int RSI = BOL +1;
    public static final int ATR = RSI +1;
    public static final int EOM = ATR +1;
    public static final int MACD = EOM +1;
    public static final int MOM = MACD +1;
    public static final int WAD = MOM +1;
    public static final int MI = WAD +1;
    public static final int ROC = MI +1;
    public static final int SD = ROC +1;
    public static final int WC = SD +1;
    public static final int SMA = WC +1;
    public static final int EMA = SMA +1;
    public static final int WMA = EMA +1;
    public static final int CV = WMA +1;
    public static final int DPO = CV +1;
    public static final int PO = DPO +1;
    public static final int SSTO = PO +1;
    public static final int FSTO = SSTO +1;
    public static final int WR = FSTO +1;
    public static final int ALF = WR +1;
    public static final int BIAS = ALF +1;
    public static final int ENV = BIAS +1;
    public static final int SAR = ENV +1;
    public static final int ALLIGATOR = SAR +1;
    
    public static final int KD = ALLIGATOR +1;
    public static final int ADX = KD +1;
    public static final int KC = ADX +1;
    public static final int PP = KC +1;
    public static final int AO = PP +1;
    public static final int CCI = AO +1;
    /**
     * This steps by 2, not 1, so no constant here takes the value 31. CCI is 30, AMA is 32 and
     * KURTOSIS is 44. The codes are not contiguous, so the highest code plus one does not equal
     * the number of studies. Any array or loop indexed by these codes has to allow for the gap.
     */
    public static final int AMA = CCI+2;
    public static final int MAE = AMA +1;
    public static final int SRSI = MAE +1;
    public static final int FDI = SRSI +1;
    public static final int TSI = FDI +1;
    public static final int VR = TSI +1;
    public static final int ZZ = VR +1;
    public static final int ADXR = ZZ +1;
    public static final int FSK = ADXR +1;
    public static final int DI = FSK +1;
    public static final int IKH = DI +1;
    public static final int CCIX = IKH +1;
    public static final int KURTOSIS = CCIX +1;
  
    
     private ArrayList bandList = new ArrayList();
     private ArrayList outstandingLines = new ArrayList();
      private ArrayList histogramList = new ArrayList();
       private ArrayList horizontalLines = new ArrayList();
 

    /**
     * Starts as an empty string rather than null, so it can be appended to or compared without a
     * null check.
     */
    private String settingsBuffer = "";
 

    public PanelTAChartControl(RS resources, FunctionControl functionControl) {
        this.resources = resources;
        this.functionControl = functionControl;
        
        // This uses the one-argument lookup, while the settings below pass an explicit false
        // default.
        editable = functionControl.getBoolean("showChartTAApplyButton");
        chartShifted = functionControl.getBoolean("isDefaultChartTAShifted", false);
        
        // Both limit-open and limit-settle visibility read the same setting. They therefore always
        // start out equal, whatever the field defaults say.
        showLimitOpen = functionControl.getBoolean("isDefaultShowLimitOrderInChart", false);
        showLimitSettle = functionControl.getBoolean("isDefaultShowLimitOrderInChart", false);
        // A failure inside initUi is logged and swallowed, and construction still completes. The
        // panel may then exist with only part of its components built and wired.
        try {
            logger.info("PanelTAChartControl jbInit() start.....");
            initUi();
            logger.info("PanelTAChartControl jbInit() end.....");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in constructor", ex);
        }
    }

    /*
     * Chart panel that builds the technical-analysis chart with its menus, toolbar buttons and order
     * actions, and listens to the chart for zoom, point-value and study-selection events.
     */

    /**
     * Builds every menu, menu item, toolbar button and listener, then lays out the panel.
     * resources and functionControl must be set before this runs, since almost every step reads
     * them. Items must exist before the apply and setup calls at the end, which read their
     * selection state.
     */
    final void initUi() throws Exception
    {
        setSize(new Dimension(450, 350));

        // The flag picks one of two interval tables. intervalNames and intervalValues always come
        // from the same table, so an index into one is valid for the other.
        if (functionControl.getBoolean("isHideChart4HrMonthly", true)) {
            intervalNames = MarketControlManager.CHART_INTERVAL_DESC_VALUES_OLD;
            intervalValues = MarketControlManager.CHART_INTERVAL_VALUES_OLD;
        } else {
            intervalNames = MarketControlManager.CHART_INTERVAL_DESC_VALUES;
            intervalValues = MarketControlManager.CHART_INTERVAL_VALUES;
        }

        intervalItems = new JRadioButtonMenuItem[intervalNames.length];

        ButtonGroup intervalGroup = new ButtonGroup();

        // Item 5 starts selected. With fewer than six intervals no interval would start selected.
        for (int i = 0; i < intervalNames.length; i++)
        {
            intervalItems[i] = new JRadioButtonMenuItem(resources.t(intervalNames[i]), (i == 5));
            lineMenu.add(intervalItems[i]);
            intervalGroup.add(intervalItems[i]);
            intervalItems[i].addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    refreshChart();
                }
            });
        }

        lineMenu.addSeparator();
        // Point-value items share the Time Scale menu with the intervals, after a separator. Both
        // groups call intervalItemActionPerformed, so changing either one reloads the same way.
        pointValueMenuItems = new JRadioButtonMenuItem[MarketControlManager.POINT_VALUES.length];
        ButtonGroup pointGroup = new ButtonGroup();

        for (int i = 0; i < MarketControlManager.POINT_VALUES.length; i++)
        {
            int spaceStringWidth = getFontMetrics(getFont()).stringWidth(" ");
            int pointsStringWidth = getFontMetrics(getFont()).stringWidth(resources.t("Points"));
            // pad the label with spaces so the painted "Points" text has room
            String spaces = "";
            for (int k = 0; k < pointsStringWidth; k += spaceStringWidth) {
                spaces += " ";
            }
            pointValueMenuItems[i] = new JRadioButtonMenuItem(Integer.toString(MarketControlManager.POINT_VALUES[i]) + spaces)
            {
                // Paints the translated "Points" at the same x on every item. The x is measured
                // from the last POINT_VALUES entry plus a space, plus 30 px, with the baseline at
                // 14, so the word lines up in one column whatever the number on each item.
                public void paint(Graphics g)
                {
                    super.paint(g);
                    int posStringWidth = getFontMetrics(getFont()).stringWidth(MarketControlManager.POINT_VALUES[MarketControlManager.POINT_VALUES.length - 1] + " ");
                    g.drawString(resources.t("Points"), posStringWidth + 30, 14);
                }
            };
            lineMenu.add(pointValueMenuItems[i]);
            pointGroup.add(pointValueMenuItems[i]);
            pointValueMenuItems[i].addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    refreshChart();
                }
            });
        }

        // Selects the first point value by default. This assumes POINT_VALUES is not empty.
        pointValueMenuItems[0].setSelected(true);

        currencyMenu.setMoreText(resources.t("More"));
        // Past 25 currencies the menu puts the rest under a "More" entry. The studies menu below
        // does the same past 26.
        currencyMenu.setMaxItems(25);
        currencyMenu.setText(resources.t("Curr."));

        chartMenu.setText(resources.t("Setting"));
        gridItem3.setText(resources.t("Show Outstanding Order"));

        legendItem.setText(resources.t("Show Limit Open"));
        limitOrderCheck.setText(resources.t("Show Limit Settle"));
        axisItem.setText(resources.t("Show Toolbar"));

        lookAndFeelMenu.setText(resources.t("Look And Feel"));
        darkItem.setText(resources.t("Dark"));
        barTypeItem.setText(resources.t("Light"));
        customThemeItem.setText(resources.t("Customize Color"));
        // barWidth chooses which theme radio starts selected: 1 selects Dark, 2 selects Light, and
        // any other value selects Customize Color.
        if (barWidth == 1) {
            darkItem.setSelected(true);
        } else if (barWidth == 2) {
            barTypeItem.setSelected(true);
        } else {
            customThemeItem.setSelected(true);
        }

        menuModeMenu.setText(resources.t("Menu Mode"));

        arithmeticScaleItem.setText(resources.t("Mode 1"));
        chartRadioItem.setText(resources.t("Mode 2"));

        // barSpacing 1 starts in Mode 1. Any other value starts in Mode 2.
        if (barSpacing == 1) {
            arithmeticScaleItem.setSelected(true);
        } else {
            chartRadioItem.setSelected(true);
        }

        chartTypeMenu.setText(resources.t("Chart Type"));
        lineChartItem.setText(resources.t("Line"));
        barChartItem.setText(resources.t("OHLC Bar"));
        candleChartItem.setText(resources.t("Candle Stick"));

        lineMenu.setText(resources.t("Time Scale"));

        studyListMenu.setText(resources.t("Studies"));
        studyListMenu.setMoreText(resources.t("More"));
        studyListMenu.setMaxItems(26);

        drawViewMenu.setText(resources.t("Draw / View"));

        addStudyItem.setText(resources.t("Delete All Studies"));
        deleteSelectedStudyItem.setText(resources.t("Delete Selected Study"));

        deleteStudyItem.setText(resources.t("Delete Study"));
        editStudyItem.setText(resources.t("Edit Study"));

        gridItem.setText(resources.t("Vertical Grid"));

        gridItem2.setText(resources.t("Horizontal Grid"));

        pane2Item.setText(resources.t("Show Study Pane"));

        pane3Item.setText(resources.t("Show Study Pane 2"));

        pane4Item.setText(resources.t("Show Study Pane 3"));

        pane5Item.setText(resources.t("Show Study Pane 4"));

        autoScaleItem.setText(resources.t("Cross Hair"));

        crosshairItem.setText(resources.t("Shift Left"));

        resetZoomItem.setText(resources.t("Shift Down"));

        // Order submenus are built here but not added to a menu in this method.
        studyMenu = new JMenu( resources.t("Buy").concat("/").concat(resources.t("Sell")) );

        addStudyItem2 = new JMenuItem( resources.t("Open Buy on chart") );
        detachMenuItem = new JMenuItem( resources.t("Open Sell on chart") );
        buyOrderMenu = new JMenu( resources.t("Market Settle on chart") );
        addLimitOpenItem = new JMenuItem( resources.t("Limit Open Buy") );
        addLimitSettleItem = new JMenuItem( resources.t("Limit Open Sell") );

        limitSettleMenu = new JMenu( resources.t("Limit Settle on chart") );

        aboutItem = new JMenuItem( resources.t("Payout Option Buy") );
        payoutSellItem = new JMenuItem( resources.t("Payout Option Sell") );

        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));

        controlPanel.add(Box.createHorizontalGlue());
        controlPanel.add(statusLabel);
        controlPanel.add(Box.createHorizontalGlue());

        // The panel registers itself as the chart's listener, so chart zoom, point-value and
        // study-selection events come back into this class.
        chart.addZoomListener(this);
        chart.addPointValueListener(this);
        chart.addStudySelectedListener(this);
        scrollBar.addAdjustmentListener(this);
        // The scroll bar stays hidden until something makes it visible.
        scrollBar.setVisible(false);

        currencyMenu.setAutoscrolls(true);

        lookAndFeelMenu.add(darkItem);
        lookAndFeelMenu.add(barTypeItem);
        lookAndFeelMenu.add(customThemeItem);
        chartMenu.add(lookAndFeelMenu);

        menuModeMenu.add(arithmeticScaleItem);
        menuModeMenu.add(chartRadioItem);
        chartMenu.add(this.menuModeMenu);

        chartMenu.add(axisItem);

        chartMenu.add(gridItem3);

        chartMenu.add( legendItem );
        chartMenu.add( limitOrderCheck );

        deleteSelectedToolsItem.setText(resources.t("Delete Selected Tools"));
        deleteSelectedToolsItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteSelectedToolsActionPerformed(e);
            }
        });

        deleteAllToolsItem.setText(resources.t("Delete All Tools"));
        deleteAllToolsItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteAllToolsActionPerformed(e);
            }
        });

        drawTrendLineItem.setText(resources.t("Draw Trend Line"));
        drawTrendLineItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                drawTrendLineItemStateChanged(e);
            }
        });

        drawProjectedTrendLineItem.setText(resources.t("Draw Projected Trend Line"));
        drawProjectedTrendLineItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                drawProjectedTrendLineItemStateChanged(e);
            }
        });

        drawParallelLineItem.setText(resources.t("Draw Parallel Line"));
        drawParallelLineItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                drawParallelLineItemStateChanged(e);
            }
        });

        drawProjectedParallelLineItem.setText(resources.t("Draw Projected Parallel Line"));
        drawProjectedParallelLineItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                drawProjectedParallelLineItemStateChanged(e);
            }
        });

        drawHorizontalLineItem.setText(resources.t("Draw Horizontal Line"));
        drawHorizontalLineItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                drawHorizontalLineItemStateChanged(e);
            }
        });

        drawArcsItem.setText(resources.t("Draw Arcs"));
        drawArcsItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                drawArcsItemStateChanged(e);
            }
        });

        drawRetracementsItem.setText(resources.t("Draw Retracements"));
        drawRetracementsItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                drawRetracementsItemStateChanged(e);
            }
        });

        drawFansLineItem.setText(resources.t("Draw Fans Line"));
        drawFansLineItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                drawFansLineItemStateChanged(e);
            }
        });

        drawCyclesItem.setText(resources.t("Draw Cycles"));
        drawCyclesItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                drawCyclesItemStateChanged(e);
            }
        });

        textMarkerItem.setText(resources.t("Text Marker"));
        textMarkerItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                textMarkerItemStateChanged(e);
            }
        });

        lineToolMenuItem.setText(resources.t("Zoom In"));
        lineToolMenuItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                zoomInItemStateChanged(e);
            }
        });

        zoomOutItem.setText(resources.t("Zoom Out"));
        zoomOutItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                zoomOutActionPerformed(e);
            }
        });

        turnOffLineToolItem.setText(resources.t("Turn Off Line-Tool"));
        turnOffLineToolItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                turnOffLineToolItemStateChanged(e);
            }
        });

        selectDrawnLineItem.setText(resources.t("Select Drawn Line"));
        selectDrawnLineItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                selectDrawnLineItemStateChanged(e);
            }
        });

        handToolItem.setText(resources.t("Hand Tool"));
        handToolItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                handToolItemStateChanged(e);
            }
        });

        newWindowItem.setText(resources.t("New Window"));
        newWindowItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                newWindowActionPerformed(e);
            }
        });

        detachItem.setText(resources.t("Detach"));
        detachItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                detachActionPerformed(e);
            }
        });

        printItem.setText(resources.t("Print Chart"));
        printItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                printActionPerformed(e);
            }
        });

        // When the flag is on, Save Chart becomes a submenu with one entry per size preset. JMenu
        // extends JMenuItem, so the same field holds either kind. The flag is read again below and
        // must give the same answer in each place, or the menu type and its contents would not
        // match.
        saveChartItem = functionControl.getBoolean("newChartFeature_v1", false) ? new JMenu() : new JMenuItem();
        saveChartItem.setText(resources.t("Save Chart"));

        copyToClipboardItem = functionControl.getBoolean("newChartFeature_v1", false) ? new JMenu() : new JMenuItem();
        copyToClipboardItem.setText(resources.t("Copy To Clipboard"));

        if (functionControl.getBoolean("newChartFeature_v1", false)) {

            for (int i = 0; i < sizePresets.length; i++)
            {
                JMenuItem item = new JMenuItem(resources.t(sizePresets[i][0], sizePresets[i][1], sizePresets[i][2]));

                // An empty width marks the "current size" row. Its 1024x768 is only a placeholder:
                // the handler reads chart.getSize() when clicked, so the saved image follows
                // whatever the chart's size is at that moment.
                final boolean def = sizePresets[i][1].length() == 0;

                // Non-empty widths and heights are parsed as integers. A preset that is not
                // numeric would throw here and stop initUi.
                final int x = def ? 1024 : Integer.parseInt(sizePresets[i][1]);
                final int y = def ? 768 : Integer.parseInt(sizePresets[i][2]);

                final Dimension size = new Dimension(x, y);

                item.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        if (def)
                        {
                            saveChart(chart.getSize());
                            return;
                        }
                        saveChart(size);
                    }
                });

                saveChartItem.add(item);
            }

            // Same preset loop as for Save Chart, but it copies to the clipboard instead.
            for (int i = 0; i < sizePresets.length; i++)
            {
                JMenuItem item = new JMenuItem(resources.t(sizePresets[i][0], sizePresets[i][1], sizePresets[i][2]));

                final boolean def = sizePresets[i][1].length() == 0;

                final int x = def ? 1024 : Integer.parseInt(sizePresets[i][1]);
                final int y = def ? 768 : Integer.parseInt(sizePresets[i][2]);

                final Dimension size = new Dimension(x, y);

                item.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        if (def)
                        {
                            copyToClipboard(chart.getSize());
                            return;
                        }
                        copyToClipboard(size);
                    }
                });

                copyToClipboardItem.add(item);
            }
        } else {

            saveChartItem.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    saveChart(chart.getSize());
                }
            });

            copyToClipboardItem.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    copyToClipboard(chart.getSize());
                }
            });
        }

        exportDataItem.setText(resources.t("Export Chart Data"));
        exportDataItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                exportActionPerformed(e);
            }
        });

        axisItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showToolbarActionPerformed(e);
            }
        });

        gridItem3.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showOutstandingOrderActionPerformed(e);
            }
        });

        legendItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showLimitOpenActionPerformed(e);
            }
        });

        limitOrderCheck.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showLimitSettleActionPerformed(e);
            }
        });

        deleteSelectedStudyItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteSelectedStudyActionPerformed(e);
            }
        });

        deleteStudyItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteStudyActionPerformed(e);
            }
        });

        addStudyItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteAllStudiesActionPerformed(e);
            }
        });

        editStudyItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                editStudyActionPerformed(e);
            }
        });

        gridItem2.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                horizontalGridItemStateChanged(e);
            }
        });

        gridItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                verticalGridItemStateChanged(e);
            }
        });

        pane2Item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showStudyPaneActionPerformed(e);
            }
        });

        pane3Item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showStudyPane2ActionPerformed(e);
            }
        });

        pane4Item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showStudyPane3ActionPerformed(e);
            }
        });

        pane5Item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showStudyPane4ActionPerformed(e);
            }
        });

        autoScaleItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                crossHairItemStateChanged(e);
            }
        });

        darkItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                darkThemeActionPerformed(e);
            }
        });

        barTypeItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                lightThemeActionPerformed(e);
            }
        });

        customThemeItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                customColorActionPerformed(e);
            }
        });

        arithmeticScaleItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuMode1ActionPerformed(e);
            }
        });
        chartRadioItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuMode2ActionPerformed(e);
            }
        });

        candleChartItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                candleStickItemStateChanged(e);
            }
        });
        barChartItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                ohlcBarItemStateChanged(e);
            }
        });

        lineChartItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                lineChartItemStateChanged(e);
            }
        });

        crosshairItem.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                shiftLeftItemStateChanged(e);
            }
        });
        resetZoomItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                shiftDownActionPerformed(e);
            }
        });

        // Each ButtonGroup makes its radio items mutually exclusive: theme, menu mode, chart type,
        // and line tool.
        ButtonGroup buttonGroup1 = new ButtonGroup();

        buttonGroup1.add( darkItem );
        buttonGroup1.add( barTypeItem );
        buttonGroup1.add( customThemeItem);

        ButtonGroup buttonGroup2 = new ButtonGroup();

        buttonGroup2.add( arithmeticScaleItem );
        buttonGroup2.add( chartRadioItem );

        chartTypeMenu.add( lineChartItem);
        chartTypeMenu.add( barChartItem );
        chartTypeMenu.add( candleChartItem);

        ButtonGroup buttonGroup4 = new ButtonGroup();
        buttonGroup4.add( lineChartItem );
        buttonGroup4.add( barChartItem );
        buttonGroup4.add( candleChartItem);

        ButtonGroup buttonGroup3 = new ButtonGroup();
        buttonGroup3.add( turnOffLineToolItem );
        buttonGroup3.add( selectDrawnLineItem );
        buttonGroup3.add( lineToolMenuItem );
        buttonGroup3.add( handToolItem );
        buttonGroup3.add( drawTrendLineItem );

        // The projected line tools join the group only under the same flag that adds them to the
        // menu and toolbar. All these checks must agree, or a tool could show in one place without
        // being part of the exclusive group.
        if (functionControl.getBoolean("newChartFeature_v1", false))
            buttonGroup3.add( drawProjectedTrendLineItem );

        buttonGroup3.add( drawParallelLineItem );

        if (functionControl.getBoolean("newChartFeature_v1", false))
            buttonGroup3.add( drawProjectedParallelLineItem );

        buttonGroup3.add( drawArcsItem );

        buttonGroup3.add( drawHorizontalLineItem );
        buttonGroup3.add( drawRetracementsItem);
        buttonGroup3.add( drawFansLineItem);
        buttonGroup3.add( drawCyclesItem);
        if (functionControl.getBoolean("isChartTextMarkerToolVisible", false)) {
            buttonGroup3.add( textMarkerItem );
        }

        drawViewMenu.add( deleteSelectedToolsItem );
        drawViewMenu.add( deleteAllToolsItem );
        drawViewMenu.addSeparator();
        drawViewMenu.add( gridItem2 );
        drawViewMenu.add( gridItem );
        drawViewMenu.add( autoScaleItem );
        // Shift Left and Shift Down show only when their flags are on. The same flags decide
        // whether the matching toolbar buttons are added below.
        if (functionControl.getBoolean("isTAShiftLeftEnabled")) {
            drawViewMenu.add( crosshairItem );
        }
        if (functionControl.getBoolean("isTAShiftDownEnabled")) {
            // The separator is added only with Shift Down, so no empty separator appears when that
            // item is hidden.
            drawViewMenu.addSeparator();
            drawViewMenu.add( resetZoomItem );
        }

        drawViewMenu.addSeparator();

        drawViewMenu.add( turnOffLineToolItem );
        drawViewMenu.add( selectDrawnLineItem );
        drawViewMenu.add( lineToolMenuItem );
        drawViewMenu.add( zoomOutItem);
        drawViewMenu.add( drawTrendLineItem);
        if (functionControl.getBoolean("newChartFeature_v1", false))
            drawViewMenu.add( drawProjectedTrendLineItem);
        drawViewMenu.add( drawHorizontalLineItem);
        drawViewMenu.add( drawParallelLineItem);
        if (functionControl.getBoolean("newChartFeature_v1", false))
            drawViewMenu.add( drawProjectedParallelLineItem);
        drawViewMenu.add( drawArcsItem);
        drawViewMenu.add( drawRetracementsItem);
        drawViewMenu.add( drawFansLineItem);
        drawViewMenu.add( drawCyclesItem);
        if (functionControl.getBoolean("isChartTextMarkerToolVisible", false)) {
            drawViewMenu.add( textMarkerItem );
        }

        // Check states are set before applyViewSettings and applyOrderSettings run, because those
        // read them. The null event marks a call made at startup rather than from a user click.
        gridItem3.setSelected( showLegend );
        legendItem.setSelected( showLimitOpen );
        limitOrderCheck.setSelected( showLimitSettle);
        axisItem.setSelected( showGrid );
        gridItem2.setSelected( true );
        gridItem.setSelected( true );
        autoScaleItem.setSelected( true );

        crosshairItem.setSelected( chartShifted );


        // The menu item and the toolbar button are both selected so they agree from the start. The
        // same pairing is used for candle stick.
        turnOffLineToolItem.setSelected( true );
        noLineToolButton.setSelected( true );

        candleChartItem.setSelected(true);
        barModeButton.setSelected(true);

        statusLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel2.setFont(statusLabel2.getFont().deriveFont(Font.BOLD));

        infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        infoLabel.setFont(infoLabel.getFont().deriveFont(Font.BOLD));

        addStudyItem2.setToolTipText(resources.t("Market Open Buy At Market Price"));
        addStudyItem2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openMarketOrder(0);
            }
        });
        detachMenuItem.setToolTipText(resources.t("Market Open Sell At Market Price"));
        detachMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openMarketOrder(1);
            }
        });

        addLimitOpenItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openLimitOrder(0);
            }
        });
        addLimitSettleItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openLimitOrder(1);
            }
        });

        aboutItem.setToolTipText(resources.t("Payout Option Buy"));
        aboutItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openPayoutOption(0);
            }
        });
        payoutSellItem.setToolTipText(resources.t("Payout Option Sell"));
        payoutSellItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openPayoutOption(1);
            }
        });

        basePanel = new JPanel();
        basePanel.setLayout( new BorderLayout() );

        basePanel.add( statusLabel2, BorderLayout.CENTER );

        bottomPanel = new JPanel();
        bottomPanel.setLayout( new BorderLayout() );

        bottomPanel.add( infoLabel, BorderLayout.CENTER);

        JPanel chartStylePanel = new JPanel();
        JPanel chartStyleLeft = new JPanel();
        JPanel chartStyleRight = new JPanel();

        JPanel gridPanel = new JPanel();
        JPanel gridLeft = new JPanel();
        JPanel gridRight = new JPanel();

        JPanel drawToolPanel = new JPanel();
        JPanel drawToolLeft = new JPanel();
        JPanel drawToolRight = new JPanel();

        JPanel toolPanel = new JPanel();

        // Toolbar: three stacked groups (chart style, grid, draw tools), each split into a left
        // column and a right column.
        buttonPanel.setLayout( new BorderLayout());

        buttonPanel.add( toolPanel, BorderLayout.NORTH);

        toolPanel.setLayout( new BoxLayout(toolPanel, BoxLayout.Y_AXIS));

        toolPanel.add( chartStylePanel );
        toolPanel.add( gridPanel );
        toolPanel.add( drawToolPanel );

        chartStylePanel.setLayout( new BorderLayout());
        chartStylePanel.add(chartStyleLeft, BorderLayout.WEST);
        chartStylePanel.add(chartStyleRight, BorderLayout.EAST);

        chartStyleLeft.setLayout( new BoxLayout(chartStyleLeft, BoxLayout.Y_AXIS));
        chartStyleRight.setLayout( new BoxLayout(chartStyleRight, BoxLayout.Y_AXIS));

        chartStyleLeft.add( barChartButton );
        chartStyleRight.add( ohlcBarButton );
        chartStyleLeft.add( barModeButton );
        chartStyleRight.add( crossHairButton );

        gridPanel.setLayout( new BorderLayout());
        gridPanel.add(gridLeft, BorderLayout.WEST);
        gridPanel.add(gridRight, BorderLayout.EAST);

        gridLeft.setLayout( new BoxLayout(gridLeft, BoxLayout.Y_AXIS));
        gridRight.setLayout( new BoxLayout(gridRight, BoxLayout.Y_AXIS));

        gridLeft.add( gridButton );
        gridRight.add( verticalGridButton );
        if (functionControl.getBoolean("isTAShiftLeftEnabled")) {
            gridLeft.add( cumulativeButton );
        }
        if (functionControl.getBoolean("isTAShiftDownEnabled")) {
            gridRight.add( shiftDownButton );
        }

        drawToolPanel.setLayout( new BorderLayout() );
        drawToolPanel.add(drawToolLeft, BorderLayout.WEST);
        drawToolPanel.add(drawToolRight, BorderLayout.EAST);

        drawToolLeft.setLayout( new BoxLayout(drawToolLeft, BoxLayout.Y_AXIS));
        drawToolRight.setLayout( new BoxLayout(drawToolRight, BoxLayout.Y_AXIS));

        // Each addAlternating call gets the next index to choose the left or right column. A
        // button skipped by a flag moves every later button to the other column.
        int i = 0;
        addAlternating( drawToolLeft, drawToolRight , i++, applyButton );
        addAlternating( drawToolLeft, drawToolRight , i++, cancelButton );
        addAlternating( drawToolLeft, drawToolRight , i++, noLineToolButton );
        addAlternating( drawToolLeft, drawToolRight , i++, selectDrawnLineButton );
        addAlternating( drawToolLeft, drawToolRight , i++, lineToolButton );
        addAlternating( drawToolLeft, drawToolRight , i++, refreshButton );
        addAlternating( drawToolLeft, drawToolRight , i++, trendLineButton );

        if (functionControl.getBoolean("newChartFeature_v1", false))
            addAlternating( drawToolLeft, drawToolRight , i++, projectedTrendLineButton );

        addAlternating( drawToolLeft, drawToolRight , i++, parallelLineButton );

        if (functionControl.getBoolean("newChartFeature_v1", false))
            addAlternating( drawToolLeft, drawToolRight , i++, projectedParallelLineButton );

        addAlternating( drawToolLeft, drawToolRight , i++, horizontalLineButton );
        addAlternating( drawToolLeft, drawToolRight , i++, arcsButton );
        addAlternating( drawToolLeft, drawToolRight , i++, retracementButton );
        addAlternating( drawToolLeft, drawToolRight , i++, fansLineButton );
        addAlternating( drawToolLeft, drawToolRight , i++, cyclesButton );

        // The text marker goes last, so its index is not incremented.
        if (functionControl.getBoolean("isChartTextMarkerToolVisible", false))
            addAlternating( drawToolLeft, drawToolRight , i, textMarkerButton );

        // The flag chooses the PNG icon set or the older GIF set. Both branches set the same
        // buttons, so every button gets an icon either way.
        if (functionControl.getBoolean("isNewChartIcon", false)) {

            noLineToolButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/toolnone_16x16.png"));
            selectDrawnLineButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/toolselect_16x16.png"));
            lineToolButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/zoomin_16x16.png"));
            refreshButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/zoomout_16x16.png"));
            shiftDownButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/chartshiftdown_16x16.png"));
            applyButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/tooldeleteall_16x16.png"));
            cancelButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/tooldeleteselected_16x16.png"));
            cumulativeButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/chartshiftleft_16x16.png"));
            verticalGridButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/toolgridvertical_16x16.png"));
            gridButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/toolgridhorizontal_16x16.png"));
            crossHairButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/toolcrosshair_16x16.png") );
            barModeButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/chartcandle_16x16.png") );
            ohlcBarButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/chartbar_16x16.png"));
            barChartButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/chartline_16x16.png"));
            cyclesButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/toolcycles_16x16.png"));
            fansLineButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/toolfansline_16x16.png"));
            retracementButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/toolretracements_16x16.png"));
            arcsButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/toolarcs_16x16.png"));
            horizontalLineButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/tooltargetline_16x16.png"));
            parallelLineButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/toolparallelline_16x16.png"));
            projectedTrendLineButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/tooltrendline_projected_16x16.png"));
            trendLineButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/tooltrendline_16x16.png"));
            handToolButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/toolhand_16x16.png"));
            projectedParallelLineButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/toolparallelline_projected_16x16.png"));
            textMarkerButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/newChartIcon/tooltextmarker_16x16.png"));

        } else {
            noLineToolButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/toolnone_16x16.gif"));
            selectDrawnLineButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/toolselect_16x16.gif"));
            lineToolButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/zoomin_16x16.gif"));
            refreshButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/zoomout_16x16.gif"));
            shiftDownButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/chartshiftdown_16x16.gif"));
            applyButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/tooldeleteall_16x16.gif"));
            cancelButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/tooldeleteselected_16x16.gif"));
            cumulativeButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/chartshiftleft_16x16.gif"));
            verticalGridButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/toolgridvertical_16x16.gif"));
            gridButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/toolgridhorizontal_16x16.gif"));
            crossHairButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/toolcrosshair_16x16.gif") );
            barModeButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/chartcandle_16x16.gif") );
            ohlcBarButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/chartbar_16x16.gif"));
            barChartButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/chartline_16x16.gif"));
            cyclesButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/toolcycles_16x16.gif"));
            fansLineButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/toolfansline_16x16.gif"));
            retracementButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/toolretracements_16x16.gif"));
            arcsButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/toolarcs_16x16.gif"));
            horizontalLineButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/tooltargetline_16x16.gif"));
            parallelLineButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/toolparallelline_16x16.gif"));
            projectedTrendLineButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/tooltrendline_projected_16x16.gif"));
            trendLineButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/tooltrendline_16x16.gif"));
            handToolButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/toolhand_16x16.gif"));
            projectedParallelLineButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/toolparallelline_projected_16x16.gif"));
            textMarkerButton.setIcon(Helper.getImageIcon( this.getClass(),"com/zalrilio/chart/images/icon/tooltextmarker_16x16.png"));
        }

        // Every tool button gets a 1 px margin so the 16x16 icons sit close together.
        Insets defaultMargin = new Insets(1, 1, 1, 1);

        noLineToolButton.setToolTipText(resources.t("Turn Off Line-Tool"));
        noLineToolButton.setMargin(defaultMargin);
        // Each toolbar button only copies its state onto the matching menu item. The menu item's
        // own listener does the work, which keeps the menu and toolbar in step and runs the action
        // once.
        noLineToolButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                turnOffLineToolItem.setSelected( noLineToolButton.isSelected() );
            }
        });

        selectDrawnLineButton.setToolTipText(resources.t("Select Drawn Line"));
        selectDrawnLineButton.setMargin(defaultMargin);
        selectDrawnLineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectDrawnLineItem.setSelected(selectDrawnLineButton.isSelected());
            }
        });

        lineToolButton.setToolTipText(resources.t("Zoom In"));
        lineToolButton.setMargin(defaultMargin);
        lineToolButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                lineToolMenuItem.setSelected(lineToolButton.isSelected());
            }
        });

        refreshButton.setToolTipText(resources.t("Zoom Out"));
        refreshButton.setMargin(defaultMargin);
        // Zoom Out and Shift Down are one-shot actions, so their buttons call the handler directly
        // instead of mirroring a menu item.
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                zoomOutActionPerformed(evt);
            }
        });

        handToolButton.setToolTipText(resources.t("Hand Tool"));
        handToolButton.setMargin(defaultMargin);
        handToolButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handToolItem.setSelected(handToolButton.isSelected());
            }
        });

        trendLineButton.setToolTipText(resources.t("Draw Trend Line"));
        trendLineButton.setMargin(defaultMargin);
        trendLineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                drawTrendLineItem.setSelected( trendLineButton.isSelected() );
            }
        });

        projectedTrendLineButton.setToolTipText(resources.t("Draw Projected Trend Line"));
        projectedTrendLineButton.setMargin(defaultMargin);
        projectedTrendLineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                drawProjectedTrendLineItem.setSelected( projectedTrendLineButton.isSelected() );
            }
        });

        parallelLineButton.setToolTipText(resources.t("Draw Parallel Line"));
        parallelLineButton.setMargin(defaultMargin);
        parallelLineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                drawParallelLineItem.setSelected( parallelLineButton.isSelected() );
            }
        });

        projectedParallelLineButton.setToolTipText(resources.t("Draw Projected Parallel Line"));
        projectedParallelLineButton.setMargin(defaultMargin);
        projectedParallelLineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                drawProjectedParallelLineItem.setSelected( projectedParallelLineButton.isSelected() );
            }
        });

        horizontalLineButton.setToolTipText(resources.t("Draw Horizontal Line"));
        horizontalLineButton.setMargin(defaultMargin);
        horizontalLineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                drawHorizontalLineItem.setSelected( horizontalLineButton.isSelected() );
            }
        });

        arcsButton.setToolTipText(resources.t("Draw Arcs"));
        arcsButton.setMargin(defaultMargin);
        arcsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                drawArcsItem.setSelected( arcsButton.isSelected() );
            }
        });

        retracementButton.setToolTipText(resources.t("Draw Retracements"));
        retracementButton.setMargin(defaultMargin);
        retracementButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                drawRetracementsItem.setSelected( retracementButton.isSelected() );
            }
        });

        textMarkerButton.setToolTipText(resources.t("Text Marker"));
        textMarkerButton.setMargin(defaultMargin);
        textMarkerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                textMarkerItem.setSelected( textMarkerButton.isSelected() );
            }
        });

        fansLineButton.setToolTipText(resources.t("Draw Fans Line"));
        fansLineButton.setMargin(defaultMargin);
        fansLineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                drawFansLineItem.setSelected( fansLineButton.isSelected() );
            }
        });

        cyclesButton.setToolTipText(resources.t("Draw Cycles"));
        cyclesButton.setMargin(defaultMargin);
        cyclesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                drawCyclesItem.setSelected( cyclesButton.isSelected() );
            }
        });

        barChartButton.setToolTipText(resources.t("Line"));
        barChartButton.setMargin(defaultMargin);
        barChartButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                lineChartItem.setSelected(barChartButton.isSelected());
            }
        });

        ohlcBarButton.setToolTipText(resources.t("OHLC Bar"));
        ohlcBarButton.setMargin(defaultMargin);
        ohlcBarButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                barChartItem.setSelected(ohlcBarButton.isSelected());
            }
        });

        barModeButton.setToolTipText(resources.t("Candle Stick"));
        barModeButton.setMargin(defaultMargin);
        barModeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                candleChartItem.setSelected(barModeButton.isSelected());
            }
        });

        crossHairButton.setToolTipText(resources.t("Cross Hair"));
        crossHairButton.setMargin(defaultMargin);
        crossHairButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                autoScaleItem.setSelected(crossHairButton.isSelected());
            }
        });

        gridButton.setToolTipText(resources.t("Horizontal Grid"));
        gridButton.setMargin(defaultMargin);
        gridButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                gridItem2.setSelected(gridButton.isSelected());
            }
        });

        verticalGridButton.setToolTipText(resources.t("Vertical Grid"));
        verticalGridButton.setMargin(defaultMargin);
        verticalGridButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                gridItem.setSelected(verticalGridButton.isSelected());
            }
        });

        cumulativeButton.setToolTipText(resources.t("Shift Left"));
        cumulativeButton.setMargin(defaultMargin);
        cumulativeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                crosshairItem.setSelected(cumulativeButton.isSelected());
            }
        });

        shiftDownButton.setToolTipText(resources.t("Shift Down"));
        shiftDownButton.setMargin(defaultMargin);
        shiftDownButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                shiftDownActionPerformed(evt);
            }
        });

        applyButton.setToolTipText(resources.t("Delete All Tools"));
        applyButton.setMargin(defaultMargin);
        applyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteAllToolsActionPerformed(e);
            }
        });

        cancelButton.setToolTipText(resources.t("Delete Selected Tools"));
        cancelButton.setMargin(defaultMargin);
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteSelectedToolsActionPerformed(e);
            }
        });

        // The toolbar groups copy the menu groups so only one drawing tool and one chart style can
        // be pressed at a time.
        ButtonGroup toolButtonGroup = new ButtonGroup();
        toolButtonGroup.add( noLineToolButton );
        toolButtonGroup.add( selectDrawnLineButton );
        toolButtonGroup.add( lineToolButton );
        toolButtonGroup.add( handToolButton );
        toolButtonGroup.add( trendLineButton );

        if (functionControl.getBoolean("newChartFeature_v1", false))
            toolButtonGroup.add( projectedTrendLineButton );

        toolButtonGroup.add( horizontalLineButton );

        toolButtonGroup.add( parallelLineButton);
        if (functionControl.getBoolean("newChartFeature_v1", false))
            toolButtonGroup.add( projectedParallelLineButton);

        toolButtonGroup.add( arcsButton);
        toolButtonGroup.add( retracementButton);
        toolButtonGroup.add( fansLineButton);
        toolButtonGroup.add( cyclesButton);
        toolButtonGroup.add( textMarkerButton);

        ButtonGroup chartStyleButtonGroup = new ButtonGroup();
        chartStyleButtonGroup.add(barChartButton);
        chartStyleButtonGroup.add(ohlcBarButton);
        chartStyleButtonGroup.add(barModeButton);

        // These run last because they rely on the items and panels built above.
        buildStudyMenu();
        setupMainLayout();
    }

    /*
     * This is a control panel for the chart
     */
	
	private void addAlternating(JPanel panel, JPanel panel2, int counter, Component c) {
		// Even counters go to the first panel and odd counters to the second, splitting items into
		// two alternating columns.
		if( counter % 2 == 0 ) {
			panel.add( c );
		} else {
			panel2.add( c );
		}
	}
	
    public void setupMainLayout()
    {
        // Children are cleared first because each branch adds its own set of components into the
        // same BorderLayout regions.
        removeAll();
        setLayout(borderLayout);
        
        // There are three layouts: the loading message only, the "not available" message with the
        // menu bar, or the chart with its scroll bar. The menu strip goes on top only in menu-bar
        // mode, and the button panel on the left only when the axis item is checked.
        if( chartReady ) { // chart loading
            statusLabel.setText( resources.t("Loading") + " ...");
            add(controlPanel, BorderLayout.CENTER);
        	
        } else if( updating ) {
        	statusLabel.setText( resources.t("Chart data of \"%1\" is not available", productName));
        	
            add(chartPanel, BorderLayout.NORTH);
            add(controlPanel, BorderLayout.CENTER);
        	
        } else {
            JPanel panel = new JPanel();
        	panel.setLayout( new BorderLayout() );
        	
            panel.add(chart, BorderLayout.CENTER);
            panel.add(scrollBar, BorderLayout.SOUTH);
            
            add(panel, BorderLayout.CENTER);
    		if( !chartRadioItem.isSelected() )
    			add(chartPanel, BorderLayout.NORTH);
    		
    		if( axisItem.isSelected() )
    			add( buttonPanel, BorderLayout.WEST );
        }

        validate();
        repaint();
    }
	
	/**
	 * Initilial the chart
	 * @param controlManager
	 * @param frame
	 */
	public void init(ControlManager controlManager, JFrame frame, boolean placeAtBottom)
	{
		this.controlManager = controlManager;
		this.placeAtBottom = placeAtBottom;
		
		// product prefixes that set the order of the currency list
		intervalNames2 = functionControl.getString("tradableOrderList").split(",");

		if( functionControl.getBoolean("hideChartMenuMode")) {
			chartMenu.remove(menuModeMenu);
		}
		
		if( !functionControl.getBoolean("isShowLimitOrderInChart", false) ) {
			legendItem.setVisible(false);
			limitOrderCheck.setVisible(false);
		}
		
		this.frame = frame;
		
		// The previous repair thread is stopped before a new one starts, so repeated init() calls
		// never leave two running.
		if( repairThread != null )
			repairThread.requestStop();
		repairThread = new RepairThread();
		repairThread.start();
		
		buildCurrencyButtons( controlManager.getProductParamList() );

		boolean configureChart = false;
		
		int lastIndex = 0;
		String currencyName = null;
		
		for( int i=0; currencyButtons != null && i < currencyButtons.length; i++ ) {
			if( currencyButtons[i] != null && currencyButtons[i].isSelected() ) {
				currencyName = currencyButtons[i].getText();
				
				break;
			}
		}
		
		// This confirms that the selected name still names a button. If the loop reaches the last
		// button without a match, the name is cleared, which makes init() configure the chart from
		// scratch.
		for( int i=0; currencyName != null && i < currencyButtons.length; i++ ) {
			if( currencyButtons[i] != null && currencyButtons[i].getText().equals(currencyName) ) {
				lastIndex = i;
				
				break;
			}
			
			if( i == currencyButtons.length - 1)
				currencyName = null;
		}
		
		// If no product is carried over, there is no previous chart state, so the default chart
		// settings are applied.
		if( currencyName == null )
			configureChart = true;
		
		if( configureChart ) {
			configureChart();
		}
		
		// If there are no buttons, nothing is selected and productName, qsDescription and
		// marketCode keep their old values.
		if( currencyButtons.length > 0 ) {
			// If no earlier selection survived, lastIndex stays 0 and the first product is shown.
			currencyButtons[lastIndex].setSelected( true );
			
			productName = currencyButtons[lastIndex].getText();
			qsDescription = (String) ((Object[]) currencyPairMap.get(productName))[1];
			marketCode = (Integer) ((Object[]) currencyPairMap.get(productName))[0];
			
			// Because || short-circuits, once one list reports an update the remaining lists are
			// not initialised here. Any update leads to a single chart refresh.
			if( (initOutstandOrderList(true) || initLimitOpenList(true) || initLimitSettleList(true)) )
				chart.updateChart();
		}
		
		rebuildMenus();
		
		// listen to settings
		controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
		controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
		
		controlManager.getMarketControlManager().addChartListener(this);
    }	

	private void configureChart()
	{
		chart.setChartDataFormat(2, 4);
		// Index 0 of locales is en_US.
		chart.setLocale(1, locales[0]);

		chart.setServerTimeZone(controlManager.getServerTimeZone());
		chart.setTimeZone(TimeZone.getDefault());
		
		chart.setFont(font);
        if (controlManager != null)
		{
			chart.setDataFont(controlManager.getApplet().getCurrentFont().deriveFont(11f));
		}

		// The starting interval is set once here. A chart that is being kept is not reset.
		chart.setTimeInterval((byte) 6);
		
		// These toggles are only used when the grid is off, so this ensures the grids are shown
		// without flipping them off when they are already on.
		if( !chart.getShowGridState() )
			chart.toggleShowGrid();
		
		if( !chart.getShowVerticalGridState() )
			chart.toggleShowVerticalGrid();
		
		chart.enableCrossHair(true);
		
		chart.setNewLabelStyle(true);
		
		setThemeColorMode(barWidth);
	}
	
	/**
	 * Build the currency buttons
	 * @param productParamList
	 */
	private synchronized void buildCurrencyButtons(List productParamList ) {
		List qsDescriptions=null, productCode=null, productMarketCodeList=null;
		
		chartAnnotations.clear();
		
		currencyPairMap = new HashMap();
		
		// visibility per product description
		HashMap visibilityMap = new HashMap();
		List allProductParams = controlManager.getProductParamList();
		if ( allProductParams != null && allProductParams.size() != 0) {
			int val;
			for( int i=0; i < allProductParams.size(); i++ ) {
				FXClientProductParamEx fxProduct =  (FXClientProductParamEx)allProductParams.get(i); 
				try
				{
					if(controlManager.isAgent()) {
						fxProduct.getFXRowSet().getString("sClientCode").equals("");
					}
				} catch(Throwable t) {;}
				
				try
				{
					val = fxProduct.getFXRowSet().getInt("nVisibility");                            
					// Visibility codes 2 and 3 count as visible. Every other value, and any read
					// failure below, counts as hidden.
					if (val==2 || val==3) {
	                	visibilityMap.put( fxProduct.getDescription() , new Boolean(true));
	                } else {
	                	visibilityMap.put( fxProduct.getDescription(), new Boolean(false));
	                }
				}
				catch(Throwable t)
				{
					logger.log(Level.WARNING, "Err in initCurrList - checking visibility - set to false", t);
					visibilityMap.put( fxProduct.getDescription(), new Boolean(false));
				}
			}
		
			if (productParamList != null && productParamList.size() != 0) {
				qsDescriptions=new ArrayList();
				productCode=new ArrayList();
				productMarketCodeList = new ArrayList();
				// Products are regrouped by the first prefix in tradableOrderList that their QS
				// description starts with, in prefix order. Unmatched products follow in their
				// original order. For example, with prefixes "EUR,USD", the list USDJPY, GBPUSD,
				// EURUSD becomes EURUSD, USDJPY, GBPUSD.
				if(intervalNames2.length > 0) {
					List tempList = new ArrayList();
					
					List unintendedList = new ArrayList();
					// rearrange the product pair
					HashMap groupControlMap = new HashMap();
					for( int m=0; m < productParamList.size(); m++ ) {
						String qsDescription = ((FXClientProductParamEx) productParamList.get(m)).getQSDescription();
						
						FXClientProductParamEx fxProductParam = (FXClientProductParamEx) productParamList.get(m);
						
						boolean fi = false;
						// Only the first matching prefix counts, so a product is never placed in
						// two groups.
						for ( int i=0; i < intervalNames2.length; i++ ) {
							if( qsDescription.startsWith(intervalNames2[i]) ) {
								ArrayList list = (ArrayList) groupControlMap.get(intervalNames2[i]);
								if( list == null ) {
									list = new ArrayList();
									groupControlMap.put(intervalNames2[i], list);
								}
								
								list.add(fxProductParam);
								
								fi = true;
								
								break;
							}
						}
						
						if( !fi ) {
							unintendedList.add(fxProductParam);
						}
					}
						
					for ( int i=0; i < intervalNames2.length; i++ ) {
						ArrayList list = (ArrayList) groupControlMap.get(intervalNames2[i]);
						if( list != null && list.size() > 0 )
							tempList.addAll( list );
					}
				
					productParamList = new ArrayList();
					productParamList.addAll(tempList);
					productParamList.addAll(unintendedList);
				}
				
				for ( int i=0; i < productParamList.size(); i++ ) {
					FXClientProductParamEx fxProductParam = (FXClientProductParamEx) productParamList.get(i);
					
					// A product gets a button only if it is marked visible and its QS description
					// has not already been added, so duplicates collapse to the first occurrence.
					if( ((Boolean) visibilityMap.get(fxProductParam.getQSDescription())).booleanValue()
							&& !productCode.contains(fxProductParam.getQSDescription()) ) {
						qsDescriptions.add(fxProductParam.getQSDescription());
						
						productCode.add(fxProductParam.getQSDescription());
						productMarketCodeList.add(new Integer(fxProductParam.getMarketCode()));
					}
				}
				
			} else if( controlManager != null && controlManager.getProductQSDescriptionList() != null && !controlManager.getProductQSDescriptionList().
	            isEmpty())
	        {
	            qsDescriptions = new ArrayList(controlManager.getProductQSDescriptionList().
	                                           size());
	            productCode = new ArrayList(controlManager.getProductQSDescriptionList().
	                                              size());
	            productMarketCodeList = new ArrayList(controlManager.getProductQSDescriptionList().
	            		size());
	            
	            for (int i = 0; i < controlManager.getProductQSDescriptionList().size(); i++) {
					if( ((Boolean) visibilityMap.get(controlManager.getProductQSDescriptionList().get(i))).booleanValue() ) {
		                qsDescriptions.add(controlManager.getProductQSDescriptionList().get(i));
		                productCode.add(controlManager.getProductQSDescriptionList().get(i));
		                productMarketCodeList.add(controlManager.getProductMarketCodeList().get(i));
					}
	            }
	        } else {
	        	logger.warning("Currency pair is not found ...");
	        	
	            qsDescriptions = new ArrayList();
	            productCode = new ArrayList();
	            productMarketCodeList = new ArrayList();
	        }

			// There is one radio item per visible product. The array may be empty when nothing is
			// visible.
			currencyButtons = new JRadioButtonMenuItem[qsDescriptions.size()];
			
			ButtonGroup currencyGroup=new ButtonGroup();
			
			for ( int i = 0; i < qsDescriptions.size(); i++ ) {
				Integer p = (Integer) productMarketCodeList.get(i);
				// Each map value is {market code, QS description}. init() reads index 0 as the
				// Integer market code and index 1 as the description.
				currencyPairMap.put(productCode.get(i), new Object[] {p, qsDescriptions.get(i)});
				currencyButtons[i] = new JRadioButtonMenuItem( (String)productCode.get(i),
						productName != null && productName.equals(productCode.get(i)) );
				chartAnnotations.add(currencyButtons[i]);
				currencyGroup.add(currencyButtons[i]);
				
		  		currencyButtons[i].addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						refreshChart();
					}
		  		});
			}
		}
	}
	
	// re construct the menus
	private void rebuildMenus() {
		currencyMenu.removeAll();
		
		// In chart-radio mode, every menu lives in the popup and the menu strip is taken off the
		// panel. Otherwise, the order and study items go in the popup and the rest go into a menu
		// bar placed at the top.
		if( chartRadioItem.isSelected() ) {
			
			currencyMenu.setText( resources.t("Currency") );
			studyMenu.removeAll();
			studyMenu.add( basePanel );
			
			studyMenu.addSeparator();
			studyMenu.add( addStudyItem2 );
			studyMenu.add( detachMenuItem );
			studyMenu.add( buyOrderMenu );
			
			studyMenu.addSeparator();
			studyMenu.add( bottomPanel );
			studyMenu.addSeparator();
			
			studyMenu.add( addLimitOpenItem );
			studyMenu.add( addLimitSettleItem );
			studyMenu.add( limitSettleMenu );

			studyMenu.addSeparator();
			studyMenu.add(aboutItem);
			studyMenu.add(payoutSellItem);
	
			popupMenu.removeAll();
			popupMenu.add(currencyMenu);
			popupMenu.add(chartTypeMenu);
			popupMenu.add(lineMenu);
			popupMenu.add( studyMenu );
			popupMenu.addSeparator();
			
			popupMenu.add(studyListMenu);
			popupMenu.add( drawViewMenu );
			popupMenu.addSeparator();
			
			popupMenu.add(chartMenu);
			popupMenu.add(printItem);
			popupMenu.add(saveChartItem);
			popupMenu.add(copyToClipboardItem);

	        if( functionControl.getBoolean("newChartFeature_v1", false))
	        	popupMenu.add(exportDataItem);
			
			// The strip is added again when the other mode rebuilds the menus.
			remove(chartPanel); // waiting for another adding
			
		} else {
			currencyMenu.setText( resources.t("Curr.") );
			
			currencyMenu.add(printItem);
			currencyMenu.add(saveChartItem);
			currencyMenu.add(copyToClipboardItem);
	        if( functionControl.getBoolean("newChartFeature_v1", false))
	        	currencyMenu.add(exportDataItem);
			currencyMenu.addSeparator();
			
			popupMenu.removeAll();
			popupMenu.add( basePanel );
			
			popupMenu.addSeparator();
			popupMenu.add( addStudyItem2 );
			popupMenu.add( detachMenuItem );
			popupMenu.add( buyOrderMenu );
			
			popupMenu.addSeparator();
			popupMenu.add( bottomPanel );
			
			popupMenu.addSeparator();
			popupMenu.add( addLimitOpenItem );
			popupMenu.add( addLimitSettleItem );
			popupMenu.add( limitSettleMenu );

			popupMenu.addSeparator();
			popupMenu.add(aboutItem);
			popupMenu.add(payoutSellItem);
			
			menuBar.removeAll();
			menuBar.add(currencyMenu);
			menuBar.add( chartMenu );
			menuBar.add(chartTypeMenu);
			menuBar.add(lineMenu);
			menuBar.add( studyListMenu );
			menuBar.add( drawViewMenu );
			
			chartPanel.removeAll();
			// A single-cell grid lets the menu bar fill the full width of the strip.
			chartPanel.setLayout(new GridLayout(1,1));
			chartPanel.add(menuBar);
			
			add(chartPanel, BorderLayout.NORTH);
		}
		
		// Currency radio items always come last in the currency menu, after any command items
		// added above.
		for( int i=0; i < chartAnnotations.size(); i++ ) {
			currencyMenu.add((JMenuItem) chartAnnotations.get(i));
		}

		validate();
		repaint();
	}
	
	// Re get the list status
	public void refreshOutstandingOrderList() {
		// The chart is repainted only when the list reports a change.
		if( initOutstandOrderList(false) )
			chart.updateChart();
	}
	public boolean initOutstandOrderList(boolean forced) {
		boolean updated = false;
		
		try {
			if( forced )
				outstandingOrders = null;
		
			if(gridItem3.isSelected() && controlManager != null) {
				List currentOutstandingOrders = controlManager.getOutstandingOrderList();
				
				// Lines are redrawn on the first pass (or after a forced reset) and whenever the
				// manager hands back a different list object. The same reference means the lines
				// already drawn stay as they are.
				if( outstandingOrders == null || (outstandingOrders != null
				  && currentOutstandingOrders != null
				  && outstandingOrders != currentOutstandingOrders)) {

					// This is true when the order count changed. Any drawn line below also sets it
					// true, so the result is false only when nothing changed in size and nothing
					// was drawn.
					updated = (outstandingOrders != null && outstandingOrders.size() != currentOutstandingOrders.size());
					
					this.clearPrimaryHorizontalLines();
					FXOrder order;
	
					for ( int i = 0; i < currentOutstandingOrders.size(); i++ )
					{
						if( (order = (FXOrder) currentOutstandingOrders.get(i)) == null )
							continue;
						
						// Orders whose market does not map to the shown product's QS description
						// are skipped, so only the displayed product's orders are drawn.
						FXCurrencyPair fxCurrencyPair = controlManager.getFXCurrencyPair(order.getMarketCode());
						if( !(this.qsDescription != null && fxCurrencyPair != null && fxCurrencyPair.getQSDescription() != null &&
						  fxCurrencyPair.getQSDescription().equals(qsDescription)) )
							continue;
						
						// In agent mode each label starts with the client code, so lines from
						// different clients can be told apart.
						String orderDesp = controlManager.isAgent() ? order.getClientCode().concat(":") : "";
		                  
		                  // option type is here
		                  if( order.getOrderType() == 8 ) {
		                	  // Order type 8 is labelled through the option buy/sell name, using
		                	  // the row's nOptionType. Every other type is labelled as open buy or
		                	  // sell by side.
		                	  orderDesp = orderDesp.concat(resources.t(UtilWorker.getOptionBuySellName(order.getSide(),((FXOrderEx) order).getFXRowSet().getInt("nOptionType"))));
		                  } else
		                	  orderDesp = orderDesp.concat(order.getSide()==0?resources.t("[[Open]] [[Buy]]"):resources.t("[[Open]] [[Sell]]"));
		                  
		                  orderDesp = orderDesp.concat("#").concat(String.valueOf(order.getOutstandingSize())).concat("@");

		                  orderDesp = orderDesp.concat(String.valueOf(Helper.formatDecimal(order.getPrice(), fxCurrencyPair)));
		
						orderDesp = orderDesp.concat("(").concat(String.valueOf(order.getOrder())).concat(")");
		                  
						Object horLine = chart.drawHorizontalLineAtValue(					
								  orderDesp,
								  Math.round(order.getPrice().doubleValue() * Math.pow(10.0, fxCurrencyPair.getDecimal())),
								  chart.getForeground(),
								  true,
								  true);
		    					
						outstandingLines.add( horLine );
		
						updated = true;
					}
				}
				
				// The list reference is remembered so the next refresh can tell whether the
				// manager supplied a new list.
				outstandingOrders = currentOutstandingOrders;
			} else if( forced ) {
				this.clearPrimaryHorizontalLines();
			}
		} catch( Throwable t ) {
			logger.log(Level.WARNING, "Error in initOutstandOrderList", t);
		}
		
		return updated;
	}
	
	// Re get the list status
	public void refreshLimitOpenList() {
		if( initLimitOpenList(false) )
			chart.updateChart();
	}
	public boolean initLimitOpenList(boolean forced) {
		boolean updated = false;
		
		try {
			if( forced )
				limitOpenOrders = null;
		
			if(legendItem.isSelected() && controlManager != null) {
				List currentLimitOpenOrders = controlManager.getLimitOpenList();
				
				// unchanged list: nothing to redraw
				if( limitOpenOrders != null && !(limitOpenOrders != null
				  && currentLimitOpenOrders != null
				  && limitOpenOrders != currentLimitOpenOrders)) {
					return updated;
				}
				
				// This is true when the order count changed. It also becomes true below as soon as
				// any line is drawn.
				updated = (limitOpenOrders != null && limitOpenOrders.size() != currentLimitOpenOrders.size());
				
				this.clearSecondaryHorizontalLines();
				FXLimitOpen limitOpen;

				for ( int i = 0; i < currentLimitOpenOrders.size(); i++ )
				{
					if( (limitOpen = (FXLimitOpen) currentLimitOpenOrders.get(i)) == null )
						continue;
					
					FXCurrencyPair fxCurrencyPair = controlManager.getFXCurrencyPair(limitOpen.getMarketCode());
					if( !(this.qsDescription != null && fxCurrencyPair != null && fxCurrencyPair.getQSDescription() != null &&
					  fxCurrencyPair.getQSDescription().equals(qsDescription)) )
						continue;
					
					// The limit price and the stop price each get their own highlighted line, so a
					// single limit-open order can draw two lines.
					if( limitOpen.getLimitPrice() != null )
					{
						String orderDesp = "";
						
						orderDesp = orderDesp.concat(controlManager.isAgent()?limitOpen.getClientCode().concat(":"):"");
                  
						orderDesp = orderDesp.concat(limitOpen.getSide()==0?resources.t("[[Limit Open]] [[Buy]]"):resources.t("[[Limit Open]] [[Sell]]")).concat("#");
		                  
						orderDesp = orderDesp.concat(String.valueOf(limitOpen.getSize())).concat("@ LP:");

						orderDesp = orderDesp.concat(String.valueOf(Helper.formatDecimal(limitOpen.getLimitPrice(), fxCurrencyPair)).concat("(").concat(String.valueOf(limitOpen.getTicket())).concat(")"));
						
						Object horLine = chart.drawHorizontalLineAtValue(					
								  orderDesp,
								  Math.round(limitOpen.getLimitPrice().doubleValue() * Math.pow(10.0, fxCurrencyPair.getDecimal())),
								  highlightColor,
								  true,
								  true);
		    					
						histogramList.add( horLine );
	
						updated = true;
					}
					
					if( limitOpen.getStopPrice() != null )
					{
						String orderDesp = "";
						orderDesp = orderDesp.concat(controlManager.isAgent()?limitOpen.getClientCode().concat(":"):"");
                  
						orderDesp = orderDesp.concat(limitOpen.getSide()==0?resources.t("[[Limit Open]] [[Buy]]"):resources.t("[[Limit Open]] [[Sell]]")).concat("#");
		                  
						orderDesp = orderDesp.concat(String.valueOf(limitOpen.getSize())).concat("@ SP:");

						orderDesp = orderDesp.concat(String.valueOf(Helper.formatDecimal(limitOpen.getStopPrice(), fxCurrencyPair)).concat("(").concat(String.valueOf(limitOpen.getTicket())).concat(")"));

						Object horLine = chart.drawHorizontalLineAtValue(					
								  orderDesp,
								  Math.round(limitOpen.getStopPrice().doubleValue() * Math.pow(10.0, fxCurrencyPair.getDecimal())),
								  highlightColor,
								  true,
								  true);
		    					
						histogramList.add( horLine );
	
						updated = true;
					}
				
				}
				
				limitOpenOrders = currentLimitOpenOrders;
			} else if( forced ) {
				this.clearSecondaryHorizontalLines();
			}
		} catch( Throwable t ) {
			logger.log(Level.WARNING, "Error in initLimitOpenList", t);
		}
		
		return updated;
	}
	
	// Re get the list status
	public void refreshLimitSettleList() {
		if( initLimitSettleList(false) )
			chart.updateChart();
	}


    /**
     * Draws a horizontal line for each limit and stop price of the limit settle orders on the
     * current product and reports whether the drawn set changed.
     */
    public boolean initLimitSettleList(boolean clearFirst) {
        boolean hasNewChange = false;
        
        try{
            // Passing true forces a full redraw by forgetting the last list, so the identity check
            // below always passes.
            if (clearFirst) {
                limitSettleOrders = null;
            }
            
            if(limitOrderCheck.isSelected() && controlManager!=null){
                List lfxlimitlist = controlManager.getLimitSettleList();
                
                // Redraws when nothing has been drawn yet or the manager hands back a different
                // list object; the same list instance is skipped.
                if (limitSettleOrders == null || 
                        (limitSettleOrders != null && lfxlimitlist != null && limitSettleOrders != lfxlimitlist)) {

                    // A change counts only when an earlier list existed and its size differs; a
                    // first load with no drawable orders reports false.
                    hasNewChange = limitSettleOrders != null && limitSettleOrders.size() != lfxlimitlist.size();
                    clearTertiaryHorizontalLines();
                    for(int i=0;i<lfxlimitlist.size();i++){
                        FXLimitSettle limitSettle = (FXLimitSettle)lfxlimitlist.get(i);
                        if (limitSettle != null) {
                            // only orders whose quote stream symbol matches the current product are drawn
                            FXCurrencyPair pair = controlManager.getFXCurrencyPair(limitSettle.getMarketCode());												  
                            if(qsDescription!=null && pair != null && pair.getQSDescription()!=null &&  pair.getQSDescription().equals(qsDescription)){
                                if(limitSettle.getLimitPrice() != null) {
                                    String label = "";
                                    // Agents see the client code as a label prefix so orders from
                                    // several clients can be told apart.
                                    label += controlManager.isAgent() ? (limitSettle.getClientCode() + ":") : "";
                                    // Side 0 is labelled as buy; any other side value is labelled
                                    // as sell.
                                    label += limitSettle.getSide() == 0 ? resources.t("[[Limit Settle]] [[Buy]]") : 
                                        resources.t("[[Limit Settle]] [[Sell]]");
                                    label +=  "#" + limitSettle.getSize() + "@ LP:" + Helper.formatDecimal(limitSettle.getLimitPrice(),pair) + "(" + limitSettle.getTicket() + ")"; 
                                
                                    Object tertiaryLine =
                                    chart.drawHorizontalLineAtValue(label, 
                                              Math.round(limitSettle.getLimitPrice().doubleValue() * Math.pow(10,pair.getDecimal())), 
                                                                    accentColor, true, true);
                                    horizontalLines.add(tertiaryLine);
                                    hasNewChange = true;
                                }
                                if(limitSettle.getStopPrice() != null){
                                
                                    String label = "";
                                    label += controlManager.isAgent() ? (limitSettle.getClientCode() + ":") : "";
                                    label += limitSettle.getSide() == 0 ? resources.t("[[Limit Settle]] [[Buy]]") : 
                                        resources.t("[[Limit Settle]] [[Sell]]");
                                    label +=  "#" + limitSettle.getSize() + "@ SP:" + Helper.formatDecimal(limitSettle.getStopPrice(),pair) + "(" + limitSettle.getTicket() + ")"; 
                                    Object tertiaryLine =
                                    chart.drawHorizontalLineAtValue(label, 
                                                      Math.round( limitSettle.getStopPrice().doubleValue() * Math.pow(10,pair.getDecimal())),
                                                      accentColor, true, true);
                                    horizontalLines.add(tertiaryLine);
                                    hasNewChange = true;
                                }
                            }
                        }
                    }
                    // The fetched settle list is kept in limitOpenOrders, so the next call
                    // compares limitSettleOrders, not this field, against the manager's list.
                    limitOpenOrders = lfxlimitlist;
                    return hasNewChange;
                } 
            } else {
                // With limit orders unchecked, existing lines are removed only on a forced
                // refresh; otherwise they stay as drawn.
                if (clearFirst) {
                    clearTertiaryHorizontalLines();
                }
            }
        }catch (Throwable ex){
             logger.log(Level.WARNING, "Error in initLimitSettleList", ex);
        }
        return hasNewChange;
    }

    /**
     * Rebuilds the study menu from scratch: three action items, a separator, then every available
     * study sorted by its translated label.
     */
    private void buildStudyMenu(){
        studyMap.clear();
        colorMap.clear();
        itemList.clear();
        
        // studyMap keys are the translated menu labels, so lookups from menu actions must use the
        // same translated text; colorMap is keyed by short study codes.
        studyMap.put(resources.t("Bollinger Bands - BOL"),         new Integer(0));
        colorMap.put("BOL", new Integer(0));        
        studyMap.put(resources.t("Rate of Change - ROC"),          new Integer(8));
        colorMap.put("ROC", new Integer(8));
        studyMap.put(resources.t("Standard Deviation - StdDev"),   new Integer(9));
        colorMap.put("SD", new Integer(9));
        studyMap.put(resources.t("Weighted Close - WC"),           new Integer(10));
        colorMap.put("WC", new Integer(10));
        studyMap.put(resources.t("Mass Index - MI"), new Integer(7));
        colorMap.put("MI", new Integer(7));    
        studyMap.put(resources.t("Relative Strength Index - RSI"),  new Integer(1));
        colorMap.put("RSI", new Integer(1));    
        studyMap.put(resources.t("Simple Moving Average - SMA"),   new Integer(11));
        colorMap.put("SMA", new Integer(11));
        studyMap.put(resources.t("Exponential Moving Average - EMA"), new Integer(12));
        colorMap.put("EMA", new Integer(12));
        studyMap.put(resources.t("Weighted Moving Average - WMA"),  new Integer(13));
        colorMap.put("WMA", new Integer(13));
        studyMap.put(resources.t("Average True Range - ATR"),      new Integer(2));
        colorMap.put("ATR", new Integer(2));
        studyMap.put(resources.t("Chaikin Volatility - CV"), new Integer(14));
        colorMap.put("CV", new Integer(14));
        studyMap.put(resources.t("Detrended Price Oscillator - DPO"), new Integer(15));
        colorMap.put("DPO", new Integer(15));
        studyMap.put(resources.t("MACD"),        new Integer(4));
        colorMap.put("MACD", new Integer(4));
        studyMap.put(resources.t("MOM"),         new Integer(5));
        colorMap.put("MOM", new Integer(5));
        studyMap.put(resources.t("Price Oscillator - PO"), new Integer(16));
        colorMap.put("PO", new Integer(16));
        studyMap.put(resources.t("Slow Stochastic Oscillator - SSTO"), new Integer(17));
        colorMap.put("SSTO", new Integer(17));        
        studyMap.put(resources.t("Fast Stochastic Oscillator - FSTO"), new Integer(18));
        colorMap.put("FSTO", new Integer(18)); 
        // Some studies are added only when the function control flags allow them, so the menu
        // contents vary by configuration.
        if (!functionControl.getBoolean("isHideChartTAKD")) {
            studyMap.put(resources.t("Stochastic Lines - KD"), new Integer(25));
            colorMap.put("KD", new Integer(25)); 
        }
        studyMap.put(resources.t("Williams Accumulation Distribution - WAD"),  new Integer(6));
        colorMap.put("WAD", new Integer(6));
        studyMap.put(resources.t("Williams % R - W%R"),            new Integer(19));
        colorMap.put("W%R", new Integer(19));
        studyMap.put(resources.t("Parabolic - SAR"),               new Integer(23));
        colorMap.put("SAR", new Integer(23));
        if (!functionControl.getBoolean("isHideChartTAAlligator")) {
            studyMap.put(resources.t("Alligator"), new Integer(24));
            colorMap.put("Alligator", new Integer(24));
        }
        if (functionControl.getBoolean("isShowAllTAChart") || functionControl.getBoolean("isShowChartTAADX")) {
            studyMap.put(resources.t("Average Directional Index - ADX"), new Integer (26));
            colorMap.put("ADX", new Integer(26));        
        }
        if (functionControl.getBoolean("isShowAllTAChart")) {
            studyMap.put(resources.t("Keltner Channel - KC"),          new Integer (27));
            colorMap.put("KC", new Integer(27));        
            studyMap.put(resources.t("Pivot Point - PP"),              new Integer (28));
            colorMap.put("PP", new Integer(28));
            studyMap.put(resources.t("Awesome Oscillator - AO"),                   new Integer (29));
            colorMap.put("AO", new Integer(29));        
            studyMap.put(resources.t("Commodity Channel Index - CCI"),                   new Integer (30));
            colorMap.put("CCI", new Integer(30));        
            studyMap.put(resources.t("Adaptive Moving Average - AMA"),  new Integer(32));
            colorMap.put("AMA", new Integer(32));
            studyMap.put(resources.t("Moving Average Envelopes - MAE"),   new Integer(33));
            colorMap.put("MAE", new Integer(33));
            studyMap.put(resources.t("Stochastis RSI - SRSI"),   new Integer(34));
            colorMap.put("SRSI", new Integer(34));            
            studyMap.put(resources.t("Fractal Dimension Index - FDI"),   new Integer(35));
            colorMap.put("FDI", new Integer(35));
            studyMap.put(resources.t("True Strength Indicator - TSI"),   new Integer(36));
            colorMap.put("TSI", new Integer(36));        
            studyMap.put(resources.t("Volatility Ratio - VR"),   new Integer(37));
            colorMap.put("VR", new Integer(37));
            studyMap.put(resources.t("ZigZag - ZZ"),   new Integer(38));
            colorMap.put("ZZ", new Integer(38));
            studyMap.put(resources.t("ADXR"),   new Integer(39));
            colorMap.put("ADXR", new Integer(39));
            studyMap.put(resources.t("Fast Slow Kurtosis - FSK"),   new Integer(40));
            colorMap.put("FSK", new Integer(40));
            studyMap.put(resources.t("Disparity Index - DI"),   new Integer(41));
            colorMap.put("DI", new Integer(41));
            studyMap.put(resources.t("Ichimoku Kinko Hyo - IKH"),   new Integer(42));
            colorMap.put("IKH", new Integer(42));
            studyMap.put(resources.t("CCI Crossover - CCIX"),   new Integer(43));
            colorMap.put("CCIX", new Integer(43));
            studyMap.put(resources.t("Kurtosis"),   new Integer(44));
            colorMap.put("KURTOSIS", new Integer(44));
        }

        
        this.studyListMenu.removeAll();
        this.studyListMenu.add(addStudyItem);
        this.studyListMenu.add(deleteStudyItem);
        this.studyListMenu.add(editStudyItem);
        this.studyListMenu.addSeparator();

        // Sorted by translated text, so the menu order follows the current language rather than
        // the numeric study ids.
        List allStudyList = new ArrayList(studyMap.keySet());
        Collections.sort(allStudyList, new Comparator(){
            public int compare(Object obj1, Object obj2) {
                return ((String)obj1).compareTo((String)obj2);
            }
        });

        // append study list
        for(int i=0;i<allStudyList.size();i++){
            String label = (String) allStudyList.get(i);
            JMenuItem mItem = new JMenuItem(label);
            // The action command carries the translated label, which matches the studyMap key for
            // this item.
            mItem.setActionCommand(label);
            studyListMenu.add(mItem);
            itemList.add(mItem);
            mItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onStudyMenuAction(e);
                }
            });
        }

    }

    /**
     * Reads the selected product, interval and point value from the menus, resets per-product
     * state, and starts loading chart data in a background worker.
     */
    private void refreshChart(){
        
        try{
            // if earlier calling for this function is not finished, wait it for couple of times until it finished.
            while(chartReady) {
                Thread.sleep(500);
            }
            
        }catch (InterruptedException ex) {
        }
        chartReady = true;

        setupMainLayout();

        // save settings
        if (productName != null) {
            String oldSetting = chart.getAllToolSetting();
            if (oldSetting != null && oldSetting.length() > 0) {
                toolSettings.put(productName, oldSetting);
            } else {
                toolSettings.remove(productName);
            }
        }

        // Product fields are cleared first so that, when no currency item is selected, they stay
        // null and the chart is not requested.
        productName = null;
        qsDescription = null;
        marketCode = null;
        lastPrice = null;
        firstLoad = false;
        
        for(int i=0;i<currencyButtons.length;i++){
            JMenuItem currencyButton = currencyButtons[i];
            if(currencyButton.isSelected()){
                if(controlManager.getIsSupportQuoteTab()) {
                    controlManager.getQSManager().addChartProduct(currencyButton.getText());
                    controlManager.getQSManager().changeSetting();
                }
                productName = currencyButton.getText();
                // currencyPairMap values are arrays holding the market code at index 0 and the
                // quote stream description at index 1.
                qsDescription = (String) ((Object[]) currencyPairMap.get(productName))[1];
                marketCode = (Integer)((Object[])currencyPairMap.get(productName))[0];

                int optionId = -1;
                int optionType = -1;
                try {
                    List prodList = controlManager.getProductParamList();
                    FXClientProductParamEx prod = null;
                    for(int j = 0; j < prodList.size(); j++){
                        prod = (FXClientProductParamEx)prodList.get(j);
    
                        if(prod.getMarketCode() == marketCode.intValue()){

                            // Option id and type are read only when the row set has a non-null
                            // option id column; otherwise both stay -1.
                            if (prod.getFXRowSet().containsColumn("nOptionID") && !prod.getFXRowSet().isNull("nOptionID")) {
                                optionId = prod.getFXRowSet().getInt("nOptionID"); 
                                optionType = prod.getFXRowSet().getInt("nOptionType");
                            }
                            break;
                        }
                    }
                    // hoveredIndex and draggedIndex hold the option id and option type here; the
                    // option type picks the buy and sell menu texts.
                    this.hoveredIndex= optionId;
                    this.draggedIndex = optionType;
                    aboutItem.setText( resources.t(UtilWorker.getOptionBuySellName(0, draggedIndex)));
                    payoutSellItem.setText( resources.t(UtilWorker.getOptionBuySellName(1, draggedIndex)));
                    aboutItem.setToolTipText(resources.t(UtilWorker.getOptionBuySellName(0, draggedIndex)));
                    payoutSellItem.setToolTipText(resources.t(UtilWorker.getOptionBuySellName(1, draggedIndex)));

                } catch (FXFieldNotFoundException ex) {
                    this.hoveredIndex = -1;
                    this.draggedIndex = -1;
                    logger.log(Level.WARNING, "Cannot find option id in refreshChart", ex);
                }
                
                this.initOutstandOrderList(true);
                this.initLimitOpenList(true);
                this.initLimitSettleList(true);
                this.chart.updateChart();
                break;
            }
        }
        
        int previousInterval = chartInterval;
        chartInterval = -1;
        for(int i=0;i<intervalItems.length;i++){
            JMenuItem intervalItem = intervalItems[i];
            if(intervalItem.isSelected()){
                // Only an interval change zooms out fully and redraws the order lines; reselecting
                // the same interval keeps the zoom.
                if(intervalValues[i] != previousInterval){
                    chart.zoomOutChartAll();
                    this.initOutstandOrderList(true);
                    this.initLimitOpenList(true);
                    this.initLimitSettleList(true);
                    this.chart.updateChart();
                }
                chartInterval = intervalValues[i];
                
                // Interval 0 is tick data, which cannot be shown as bars or candles, so those
                // chart modes are disabled.
                boolean tickData = (chartInterval == 0);
                barChartItem.setEnabled(!tickData);
                ohlcBarButton.setEnabled(!tickData);
                candleChartItem.setEnabled(!tickData);
                barModeButton.setEnabled(!tickData);
                break;
            }
        }
        
        // Stays 0 when no point value is selected, which blocks the request below.
        chartHeight = 0;
        for(int i=0;i<pointValueMenuItems.length;i++){
            JRadioButtonMenuItem pointValueMenuItem = pointValueMenuItems[i];
            if(pointValueMenuItem.isSelected()){
                chartHeight = MarketControlManager.POINT_VALUES[i];
                break;
            }
        }

		// Without a product, point value or interval, the in-progress flag is released and only
		// the layout is refreshed.
		if(qsDescription == null || chartHeight==0 || chartInterval==-1){
			chartReady = false;
			setupMainLayout();
		} else {
	        chartTitle = null;
	        lastTimestamp = 0;
	        
	        // The quote listener is removed until the first chart data arrives, where it is added
	        // again; the chart subscription is reset before the new load.
	        controlManager.getQSManager().removeListener(this);	        
                controlManager.getMarketControlManager().unsubscribeChart(this);
                controlManager.getMarketControlManager().removeAndAddChartListener(this);
	        SwingWorker wk = new SwingWorker() {
	            public Object construct() {
	                updateFrameTitle();
	                PanelTAChartControl.this.repaint();
	                Helper.showWaitCursor(PanelTAChartControl.this);
	                requestChartData();
	                return null;
	            }
	
	            public void finished(){
	                Helper.showDefaultCursor(PanelTAChartControl.this);
	                PanelTAChartControl.this.repaint();
	            }
	        };
	
	        wk.start();            
		}
    }
    
    /**
     * Builds the frame title as description, interval name and point count; assumes the current
     * interval is in intervalValues and qsDescription is set.
     */
    private void updateFrameTitle() {
        JInternalFrame frame = Helper.findParentInternalFrame(this);
        if (frame != null) {
            int intIndex = GenUtil.indexOf(intervalValues, chartInterval);
            String strIntervalValue = intervalNames[intIndex];
            
            frame.setTitle(qsDescription.concat(" (").concat(resources.t(strIntervalValue)).concat(" - ").concat(String.valueOf(chartHeight)) + " " + resources.t("Points") + ")");
        }
    }
    
    /**
     * Applies the enabled retracement levels, marks a request in progress and subscribes for chart
     * data, clearing any previous data.
     */
    private void requestChartData(){       
        if(this.controlManager.getPreferences().getChartToolSettings() != null) {
            double[] d = this.controlManager.getPreferences().getChartToolSettings();
            boolean [] b = this.controlManager.getPreferences().getRetracementToggleSettings();
            double d2[] = new double[10];
            int j = 0;
            // Only levels whose toggle is on are packed to the front of d2; j is the count of
            // enabled levels passed to the chart.
            for(int i=0;i<10;i++) {
                if(b[i]) {
                  d2[j]=d[i];
                  ++j;
                }
            }
            this.chart.setRetracementLevels(d2,j);
        }
        
        chartReady = true;
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Begin getting chart data " + productName + " interval: " + chartInterval + " points: " + chartHeight);
        }
        this.lastChartTime = 0;
	    controlManager.getMarketControlManager().subscribeChart(this);
        chartDataView.setChartData(null);
        this.chartData = null;
    }
    
    /**
     * A null publication clears the chart; the first non-null one loads the full data set, later
     * ones are kept as the latest delta.
     */
    public void onChartDataPublication(boolean isDelta, ChartData chartData) {
        if(chartData == null){
            // no data: clear the chart
            updating = true;
            chartDataView.setChartData(null);
        }else{
            // Any data arrival ends the in-progress state that refreshChart waits on.
            chartReady = false;
            updating = false;
            if (chartDataView.getChartData() == null){
                // The decimal point from the currency pair is set before loading so prices scale
                // the same way as the order lines.
                chartData.setDecimalPoint(controlManager.getFXCurrencyPair(marketCode).getDecimal());
                chartDataView.setChartData(chartData);
                this.loadChartData(false);
                // Quote updates are listened to only once initial data is loaded, then applied
                // once immediately.
                controlManager.getQSManager().addListener(this);
                onQuoteDataChange(null);
                this.setupMainLayout();
            } else {
                this.chartData = chartData;

                if(chartData.getRecordCount()>0){
                    // Takes the first field of the last record as the latest chart time; it is a
                    // double converted to long.
                    this.lastChartTime = (new Double(chartData.getData(chartData.getRecordCount()-1, chartData.getRecordCount())[0][0])).longValue();
                }
            }
        }
        
    }
    
    /**
     * On subscription failure the selection resets to the first entry and the menus are disabled.
     */
    public void onSubscribeChartFail() {
        selectedIndex = 0;
        setMenuItemsEnabled(false);        
    }
    
    public void onUnsubscribeChartAck() {
    }
    
    public void onConnectionFailed() {
        // Only a request still in progress is cancelled; the updating flag marks the chart as
        // waiting for data.
        if(chartReady){
            chartReady = false;
            updating = true;
            setupMainLayout();
        }
    }


    private String m_lastBid;
    private int m_indicator = 0;

    private void refreshChartData(boolean append)
    {
        if(chartDataView.getChartData() == null)
            return;
        ChartData chart_data = chartDataView.getChartData();
        double rawData[][] = chart_data.getRawData();
        int length = chart_data.getRecordCount();
        // Prices are scaled to whole units for the chart, e.g. 3 decimal places gives a multiplier
        // of 1000, so 1.2345 becomes 1235 after rounding.
        int multiplier = (int)Math.pow(10D, chart_data.getDecimalPoint());
        int last = length - 1;
        // Column 0 of the raw data holds the bar timestamp; the last record is the newest bar, so
        // an empty record set would index -1 here.
        long timeStamp = Math.round(rawData[0][last]);
        long lastTimeStamp;
        long r;
        // Interval 0 is the tick chart: only the close in column 1 is drawn, with open, high, low
        // and volume passed as 0.
        if(chartInterval == 0)
        {
            long n = Math.round(rawData[1][last] * (double)multiplier);
            if(append)
            {
                chart.insertITACanvasData(timeStamp, 0, 0, n, 0, 0, futureSlotCount);
                // re-stamp the empty future slots after the new bar
                lastTimeStamp = timeStamp;
                // Future slots are indexed from the newest bar outward, so the highest index is
                // stamped first, one interval after the new bar, and each lower index one interval
                // later still.
                for(int i1 = futureSlotCount - 1; i1 >= 0; i1--)
                {
                    lastTimeStamp = ChartDataForMS.getNextTime(lastTimeStamp, chartDataView.getChartData().getInterval(), controlManager.getServerTimeZone());
                    chart.replaceITACanvasData(lastTimeStamp, i1);
                }
            }
            else
                chart.replaceITACanvasData(timeStamp, 0, 0, n, 0, 0, futureSlotCount);
            Color color = Color.LIGHT_GRAY;
            // The price label is coloured against the previous price: higher uses the raise
            // colour, lower the drop colour, and equal or no previous price stays light gray.
            if(lastPrice != null)
            {
                r = lastPrice;
                if(n > r)
                    color = functionControl.getColor("priceRaiseChartColor");
                else
                if(n < r)
                    color = functionControl.getColor("priceDropChartColor");
            }
            chart.showValueAtLabelY(n, color);
            if (functionControl.getBoolean("newChartFeature_v1", false))
                chart.showTimeAtLabelX(futureSlotCount, timeStamp, color);
            // The stored price is the same scaled close just drawn, so the next update compares
            // against it.
            lastPrice = new Long(Math.round(rawData[1][last] * (double)multiplier));
        }
        else
        {
            // Raw data columns are 0 time, 1 close, 2 open, 3 high, 4 low; volume is always sent
            // as 0.
            long open = Math.round(rawData[2][last] * (double)multiplier);
            long high = Math.round(rawData[3][last] * (double)multiplier);
            long close = Math.round(rawData[1][last] * (double)multiplier);
            long low = Math.round(rawData[4][last] * (double)multiplier);
            long volume = 0;
            if(append)
            {
                chart.insertITACanvasData(timeStamp, open, high, low, close, volume, futureSlotCount);
                // re-stamp the empty future slots after the new bar
                lastTimeStamp = timeStamp;
                for(int i1 = futureSlotCount - 1; i1 >= 0; i1--)
                {
                    lastTimeStamp = ChartDataForMS.getNextTime(lastTimeStamp, chartDataView.getChartData().getInterval(), controlManager.getServerTimeZone());
                    chart.replaceITACanvasData(lastTimeStamp, i1);
                }
            }
            else
                chart.replaceITACanvasData(timeStamp, open, high, low, close, volume, futureSlotCount);

            Color color = Color.LIGHT_GRAY;
            if(lastPrice != null)
            {
                r = lastPrice;
                // For bar intervals the label and the comparison use the column 4 value, which is
                // also what is kept as the last price.
                if(low > r)
                    color = functionControl.getColor("priceRaiseChartColor");
                else
                if(low < r)
                    color = functionControl.getColor("priceDropChartColor");
            }
            chart.showValueAtLabelY(low, color);
            if (functionControl.getBoolean("newChartFeature_v1", false))
                chart.showTimeAtLabelX(futureSlotCount, timeStamp, color);
            lastPrice = new Long(Math.round(rawData[4][last] * (double)multiplier));
        }
        // Order overlays are redrawn after the bar changes so they match the new price scale
        // before the single repaint.
        refreshOutstandingOrderList();
        refreshLimitOpenList();
        refreshLimitSettleList();
        chart.updateChart();

    }


    /**
     * Adds one empty bar per future slot, each one interval after the previous, starting from the
     * timestamp of the last bar.
     */
    private void appendFutureSlots()
    {
        double rawData[][] = chartDataView.getChartData().getRawData();
        int len = rawData[0].length;
        long pos = Math.round(rawData[0][len - 1]);
        long frontTimeStamp = pos;
        for(int i = 0; i < futureSlotCount; i++)
        {
            frontTimeStamp = ChartDataForMS.getNextTime(frontTimeStamp, chartDataView.getChartData().getInterval(), controlManager.getServerTimeZone());
            chart.insertITACanvasData(frontTimeStamp, 0, 0, 0, 0, 0, i);
        }
    }

    /**
     * flag true keeps the drawing tools already on the chart; false clears them and restores the
     * tools saved under the current chart description.
     */
    private void loadChartData(boolean flag)
    {
        if(chartDataView.getChartData() == null)
        {
            // With no data yet, the load is flagged as pending so it can be done once data
            // arrives.
            updating = true;
            return;
        }
        ChartData chart_data = chartDataView.getChartData();
        double rawData[][] = chart_data.getRawData();
        int nRecordCount = chart_data.getRecordCount();
        int numDigits = chart_data.getDecimalPoint();
        int multiplier = (int)Math.pow(10D, numDigits);
        // reserve empty slots after the last bar, a fifth of the record count
        if(chartShifted)
        {
            // With end-of-chart spacing on, a fifth of the record count is left empty to the
            // right; 250 records give 50 future bars, and fewer than 5 give none.
            futureSlotCount = chartDataView.getChartData().getRecordCount() / 5;
        } else
        {
            futureSlotCount = 0;
        }
        appendFutureSlots();
        chart.setChartDataFormat(2, numDigits);
        boolean showOnlyClose = false;
        // Marks the first quote after a load so onQuoteDataChange can treat it specially.
        firstLoad = true;
        // Maps the data interval to the chart's own interval code; any interval not listed falls
        // to code 7.
        switch(chartInterval)
        {
            // Tick data is always drawn with close only.
            case 0:
                showOnlyClose = true;
                chart.setTimeInterval((byte)1);
                break;

            case 1:
                chart.setTimeInterval((byte)2);
                break;

            case 5:
                chart.setTimeInterval((byte)3);
                break;

            case 15:
                chart.setTimeInterval((byte)4);
                break;

            case 30:
                chart.setTimeInterval((byte)5);
                break;

            case 31:
                chart.setTimeInterval((byte)9);
                break;

            case 60:
                chart.setTimeInterval((byte)6);
                break;

            case 240:
                chart.setTimeInterval((byte)10);
                break;

            case 32767:
                chart.setTimeInterval((byte)8);
                break;

            default:
                chart.setTimeInterval((byte)7);
                break;
        }
        // -1 marks that no record was read, so the price label is skipped for empty data.
        long lastPrice = -1;
        long latstTime = -1;
        for(int k = 0; k < nRecordCount; k++)
        {
            latstTime = Math.round(rawData[0][k]);
            long volume;
            if(showOnlyClose)
            {
                lastPrice = Math.round(rawData[1][k] * (double)multiplier);
                volume = 0;
                chart.addITACanvasData(latstTime, 0, 0, lastPrice, 0, volume);
            } else
            {
                long open = Math.round(rawData[2][k] * (double)multiplier);
                long high = Math.round(rawData[3][k] * (double)multiplier);
                long close = Math.round(rawData[1][k] * (double)multiplier);
                // The value for the low argument comes from column 4 and becomes the price shown
                // on the label.
                lastPrice = Math.round(rawData[4][k] * (double)multiplier);
                volume = 0;
                chart.addITACanvasData(latstTime, open, high, lastPrice, close, volume);
            }
        }

        // Future slots are added after all real bars so the real bars keep their indexes from 0.
        long frontTimeStamp = Math.round(rawData[0][nRecordCount - 1]);
        for(int l = 0; l < futureSlotCount; l++)
        {
            frontTimeStamp = ChartDataForMS.getNextTime(frontTimeStamp, chartDataView.getChartData().getInterval(), controlManager.getServerTimeZone());
            chart.addITACanvasData(frontTimeStamp);
        }

        if(lastPrice != -1L)
        {
            chart.showValueAtLabelY(lastPrice, Color.LIGHT_GRAY);
            if (functionControl.getBoolean("newChartFeature_v1", false))
                chart.showTimeAtLabelX(futureSlotCount, latstTime, Color.LIGHT_GRAY);
        }

        // Tick charts are always line charts; for other intervals the selected chart-type item
        // decides, and with none selected the type is left as it was.
        if(chartInterval == 0)
        {
            chart.setChartType(2);
        } else
        if(lineChartItem.isSelected())
            chart.setChartType(2);
        else
        if(barChartItem.isSelected())
            chart.setChartType(1);
        else
            if(candleChartItem.isSelected())
                chart.setChartType(3);
        setChartFrameTitle(new StringBuilder(String.valueOf(resources.t("Chart"))).append(": ").append(chartDataView.getChartData().getDesc()).toString());
        chart.setCaption(chartDataView.getChartData().getDesc());
        chart.setActivePane(1);
        // The view is reset to all data before the saved zoom key is applied, so zooming always
        // starts from the full range.
        chart.zoomOutChartAll();
        if(!flag)
        {
            chart.clearAllToolObjects();
            String s1;
            if((s1 = (String)toolSettings.get(productName)) != null)
            {
                chart.setAllToolSetting(s1);
            }
        }
        // A zoom key of 0 or less leaves the chart fully zoomed out.
        int nFinalKey = controlManager.getApplet().getChartZoomInKeyValue();
        if(nFinalKey > 0)
        {
            chart.zoomInKey(nFinalKey);
        }
        chart.updateChart();
        // The pending-load flag is cleared only after a complete load.
        updating = false;
    }

    public boolean isChartProductActive()
    {
        if(1 == m_indicator)
            return true;
        return false;
    }

    /**
     * Modes 1 and 2 click the matching menu item so its own handler applies the theme; mode 3
     * applies the custom colour string here and redraws the order lists with it. Other values do
     * nothing.
     */
    public void setThemeColor(int colorMode, String themeColor)
    {
        switch(colorMode)
        {
            case 1:
                darkItem.doClick();
                darkItem.setSelected(true);
                break;
            case 2:
                barTypeItem.doClick();
                barTypeItem.setSelected(true);
                break;
            case 3:
                colorSettings = themeColor;
                setThemeColorMode(3);
                initOutstandOrderList(true);
                initLimitOpenList(true);
                initLimitSettleList(true);
                chart.updateChart();
                customThemeItem.setSelected(true);
                break;
        }

    }

    /**
     * Any state other than the dark or bar-type item counts as the custom theme, 3.
     */
    public int getThemeColor()
    {
        if(darkItem.isSelected())
            return 1;
        else
        if(barTypeItem.isSelected())
            return 2;
        return 3;
    }

    /**
     * 1 selects the arithmetic scale item; any other value selects the chart radio item.
     */
    public void setMenuMode(int value)
    {
        if(value == 1)
            arithmeticScaleItem.doClick();
        else
            chartRadioItem.doClick();
    }

    public int getMenuMode()
    {
        if(arithmeticScaleItem.isSelected())
            return 1;
        else
            return 2;
    }

    public void setShowMenuTool(boolean value)
    {
        axisItem.setSelected(value);
        setupMainLayout();
    }

    public boolean getShowMenuTool()
    {
        return axisItem.isSelected();
    }

    public void setShowOutstandingOrder(boolean value)
    {
        gridItem3.setSelected(value);
        showOutstandingOrderActionPerformed(null);

    }

    public boolean getShowOutstandingOrder()
    {
        return gridItem3.isSelected();
    }

    public void setShowLimitOpen(boolean value)
    {
        legendItem.setSelected(value);
        showLimitOpenActionPerformed(null);

    }

    public boolean getShowLimitOpen()
    {
        return legendItem.isSelected();
    }

    public void setShowLimitSettle(boolean value)
    {
        limitOrderCheck.setSelected(value);
        showLimitSettleActionPerformed(null);

    }

    public boolean getShowLimitSettle()
    {
        return limitOrderCheck.isSelected();
    }

    public void setChartColorSettings(String colorSettings)
    {
        colorSettings = colorSettings;

    }

    // Quote handling
    public synchronized void onAuthReply(List list)
    {
        onQuoteDataChange(list);
    }

    private void setMenuItemsEnabled(boolean enabled)
    {
        this.addStudyItem2.setEnabled(enabled);
        this.detachMenuItem.setEnabled(enabled);
        // Submenus are enabled only when they have entries, even when everything else is enabled.
        this.buyOrderMenu.setEnabled(buyOrderMenu.getItemCount() > 0 && enabled);
        this.addLimitOpenItem.setEnabled(enabled);
        this.addLimitSettleItem.setEnabled(enabled);
        this.limitSettleMenu.setEnabled(limitSettleMenu.getItemCount() > 0 && enabled);
        this.aboutItem.setEnabled(enabled);
        payoutSellItem.setEnabled(enabled);
    }

    public synchronized void onQuoteDataChange(List list)
    {
        // Quotes are ignored until a product and chart data are set, and also while m_initialized
        // is true.
        if(chartReady || qsDescription == null || chartDataView.getChartData() == null)
            return;
        // A null list means the current list is fetched from the quote manager.
        if(list == null)
            list = controlManager.getQSManager().getStreamProductTradingList();
        if(list == null)
            return;


        QuotePriceUpdate quoteupdate = null;
        int index = list.size();
        // The list is scanned from the end, and the first entry for this product with a current
        // price is used.
        while (index-- > 0)
        {
            StreamProductTrading spt = (StreamProductTrading)list.get(index);

            if(!spt.getQSDescription().equals(qsDescription))
                continue;
            quoteupdate = spt.getCurrPrice();
            if(quoteupdate == null)
                continue;
            // the same bid at the same time was already handled
            if(m_lastBid != null && m_lastBid.equals(quoteupdate.getBid()) && lastTimestamp == quoteupdate.getTimestamp())
                return;
            m_lastBid = quoteupdate.getBid();
            lastTimestamp = quoteupdate.getTimestamp();
            statusLabel2.setText((new StringBuffer()).append("<<").append(productName).append(" @ ").append(quoteupdate.getBid()).append("/").append(quoteupdate.getAsk()).append(">>").toString());
            break;
        }
        if(m_lastBid != null && quoteupdate != null)
        {
            // Trading menus are enabled only when there is at least one activated client and the
            // quote is not marked "I" while the quote indicator option is on.
            if(!controlManager.getApplet().isQSIndicatorOn() || !quoteupdate.getIndicator().equalsIgnoreCase("I"))
            {
                if(controlManager.getActivatedClientList().size() > 0)
                {
                    m_indicator = 1;
                    setMenuItemsEnabled(true);
                }
                else
                {
                    m_indicator = 0;
                    setMenuItemsEnabled(false);
                }
            } else
            {
                m_indicator = 0;
                setMenuItemsEnabled(false);
            }
            if(logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, (new StringBuilder(String.valueOf(qsDescription))).append(" update ").append(m_lastBid).toString());
            long currentTime = 0;
            long userDefinedDST = -1;
            // Daily (1440), 32767 and 31 interval bars are grouped by trade date, so the server
            // trade date is fetched; if that fails, -1 is passed on and the update continues.
            if(chartDataView.getChartData().getInterval() == 1440 || chartDataView.getChartData().getInterval() == 32767 || chartDataView.getChartData().getInterval() == 31)
            {
                try
                {
                    userDefinedDST = controlManager.getCurrentServerTradeDateMillis();
                } catch(Exception e)
                {
                    logger.log(Level.WARNING, "Err in onQuoteDataChange - get currentTradeDate", e);
                }
            }

            setChartFrameTitle(new StringBuilder(String.valueOf(resources.t("Chart"))).append(": ").append(chartDataView.getChartData().getDesc()).toString());
            // On the first update after a load, a quote marked "I" is not merged into the data.
            if(!firstLoad || !quoteupdate.getIndicator().equalsIgnoreCase("I"))
            {
                currentTime = controlManager.getCurrentServerTime();
                boolean append = chartDataView.getChartData().onQuoteRefresh(currentTime, controlManager.getServerTimeZone(), userDefinedDST, quoteupdate);
                boolean appendForZeroSpeciallly = true;
                // On the first update after loading a tick chart, the quote replaces the last
                // point instead of adding one.
                if(firstLoad && chartInterval == 0)
                    appendForZeroSpeciallly = false;
                refreshChartData((append && appendForZeroSpeciallly));
            }
            // The first-load flag is cleared after any update that gets this far, merged or not.
            if(firstLoad)
                firstLoad = false;

        }
    }

    /**
     * Losing the quote server disables trading actions until a later quote enables them again.
     */
    public void onQuoteServerLost()
    {
        m_indicator = 0;
        setMenuItemsEnabled(false);
    }

    public void onQuoteServerResumeSuccess()
    {
    }

    private Frame getOwnerFrame()
    {
        // A docked panel has no frame of its own, so dialogs are owned by the main frame.
        if(frame == null)
            return controlManager.getMainFrame();
        return frame;
    }

    private boolean hasChartFrame()
    {
        if(frame != null)
            return true;
        return false;
    }

    private void setChartFrameTitle(String s)
    {
        if(frame != null)
            frame.setTitle(s);

    }

    public void adjustmentValueChanged(AdjustmentEvent adjustmentevent)
    {
        int sampleCnt = this.scrollBar.getVisibleAmount();
        // the scroll bar runs opposite to the chart index
        int start = scrollBar.getMaximum() - sampleCnt - adjustmentevent.getValue();
        int end = start + sampleCnt - 1;
        chart.setStartIndex(start);
        chart.setEndIndex(end);
        chart.updateChart();
    }

    public void chartZoomed(ZoomEvent zoomevent)
    {
        // The listener is removed while the bar is synced to the zoom, so these changes do not
        // feed back into the chart as a scroll.
        scrollBar.removeAdjustmentListener(this);
        scrollBar.setMaximum(zoomevent.getMaximum());
        scrollBar.setVisibleAmount(zoomevent.getVisibleAmount());
        scrollBar.setValue(zoomevent.getValue());
        // The bar is hidden when the whole range is visible.
        scrollBar.setVisible(zoomevent.getMaximum() != zoomevent.getVisibleAmount());
        scrollBar.addAdjustmentListener(this);
    }

    public void valueAtMousePressed(PointValueSet pointvalueset)
    {
        if(drawHorizontalLineItem.isSelected())
        {
            drawHorizontalLine(pointvalueset);
        }
    }

    public void valueAtMouseClicked(MouseEvent mouseevent, PointValueSet pointvalueset)
    {
        if(mouseevent.getClickCount() == 2)
            mouseevent.getButton();
    }

    public void studyAtMouseClicked(MouseEvent mouseevent, Study study)
    {
        if(mouseevent.getClickCount() == 2 && mouseevent.getButton() == MouseEvent.BUTTON1)
        {
            applyStudyParams(null, true, study);
        }
    }


    private void drawHorizontalLine(PointValueSet pointvalueset)
    {
        DialogGeneralEdit generalEditDialog = new DialogGeneralEdit(getOwnerFrame(), resources.t("Draw Horizontal Line"), true, resources);
        // m_value is in scaled units; with 2 decimals, 12345 is shown as 123.45, and with 0
        // decimals it is shown as a whole number.
        if(pointvalueset.m_decimal == 0)
        {
            generalEditDialog.addField("PriceValue", "Price Value", new Long(Math.round(pointvalueset.m_value)), null, true, false, new FloatValidator(), new TextFieldDocument(pointvalueset.m_decimal));
        } else
        {
            generalEditDialog.addField("PriceValue", "Price Value", new Double((1.0D * (double)Math.round(pointvalueset.m_value)) / Math.pow(10D, pointvalueset.m_decimal)), null, true, false, new FloatValidator(), new TextFieldDocument(pointvalueset.m_decimal));
        }
        // Each new line gets a random palette colour as its default, which the user can change.
        generalEditDialog.addField("Color", "Line Color", ALL_COLORS[random.nextInt(ALL_COLORS.length)], null, true, false, null);
        generalEditDialog.pack();
        Helper.show(PanelTAChartControl.this, generalEditDialog, true);
        if(generalEditDialog.isCancelled())
            return;
        Object bd1;
        try
        {
            double val;
            val = Double.parseDouble(generalEditDialog.getNewString("PriceValue"));
            Color cl = (Color)generalEditDialog.getNewValue("Color");
            // The entered price is scaled back to chart units, e.g. 123.45 with 2 decimals becomes
            // 12345.
            bd1 = chart.drawHorizontalLineAtValue(null, Math.round(val * Math.pow(10D, pointvalueset.m_decimal)), cl, false);
        } catch(NumberFormatException nfe)
        {
            return;
        }
        // Drawn lines are kept so they can be referred to later.
        bandList.add(bd1);
    }

    /*
     * Chart panel that bridges the FXTAChart widget with the surrounding app. Menu items and toolbar
     * toggle buttons are kept in step by the handlers below, and each handler that changes chart state
     * calls updateChart afterwards so the change is repainted.
     */
	private int optionIndex1 = 0;
	private int optionIndex2 = 0;

	/**
	 * Modal dialog used to pick shift-down and shift-up levels. doApply is empty because the
	 * caller reads the chosen values after the dialog closes.
	 */
	private final class DialogShiftDownEdit extends DialogGeneralEdit
	{
		public AppletMain applet;
		public String title;

		public DialogShiftDownEdit(AppletMain applet, Frame frame, String title, boolean modal, boolean closable, boolean sizable)
		{
			super(frame, title, modal, closable, resources);
			setResizable(false);
			this.applet = applet;
			this.title = title;
		}

		/**
		 * Widens the dialog so the whole title fits: the title's text width plus 50 pixels, or the
		 * packed width if that is larger. For example, a 120-pixel title on a 100-pixel dialog
		 * gives 170. The second pack lays the dialog out again at the new preferred size.
		 */
		@Override
		public final void pack()
		{
			super.pack();
			if (this.applet != null)
			{
				FontMetrics metrics = this.applet.getFontMetrics(this.applet.getCurrentFont());
				int i = metrics.stringWidth(this.title) + 50;
				Dimension dimension = new Dimension(Math.max(i, this.getWidth()), this.getHeight());
				this.setPreferredSize(dimension);
				super.pack();
			}
		}

		@Override
		public final void doApply()
		{
		}
	}

	/**
	 * Puts a rendered chart image on the clipboard. It offers only imageFlavor, so asking for any
	 * other flavor throws UnsupportedFlavorException.
	 */
	final class ImageSelection implements Transferable, ClipboardOwner 
	{
		private Image image;

		public ImageSelection(Image image)
		{
			this.image = image;
		}

		public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
		{
			if (flavor.equals(DataFlavor.imageFlavor))
			{
				return this.image;
			}
			else
			{
				throw new UnsupportedFlavorException(flavor);
			}
		}

		public final boolean isDataFlavorSupported(DataFlavor flavor)
		{
			if (flavor.equals(DataFlavor.imageFlavor))
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final DataFlavor[] getTransferDataFlavors()
		{
			DataFlavor[] flavors = new DataFlavor[]
			{
				DataFlavor.imageFlavor
			};
			return flavors;
		}

		public final void lostOwnership(Clipboard clipboard, Transferable transferable)
		{
		}
	}

	final class SaveFileFilter extends FileFilter 
	{
		String description;
		String[] extensions;
		String defaultExtension;

		/**
		 * The empty defaults are overwritten at once by the arguments, so a null argument stays
		 * null.
		 */
		public SaveFileFilter(String description, String[] extensions, String defaultExtension)
		{
			this.description = "";
			this.extensions = new String[0];
			this.defaultExtension = "";
			this.description = description;
			this.extensions = extensions;
			this.defaultExtension = defaultExtension;
		}

		/**
		 * Directories are always accepted so the user can browse into them. A file is accepted
		 * only if its extension is in the list. The extension is lowercased before comparing, so
		 * the listed extensions must themselves be lowercase.
		 */
		@Override
		public final boolean accept(File file)
		{
			if (file.isDirectory())
			{
				return true;
			}
			else
			{
				String extension = null;
				String name = file.getName();
				int idx = name.lastIndexOf('.');
				// A dot at index 0 (for example ".csv") or a trailing dot does not count as an
				// extension, so such files are rejected.
				if ((idx > 0) && (idx < name.length() - 1))
				{
					extension = name.substring(idx + 1).toLowerCase();
				}

				String ext = extension;
				if (ext != null)
				{
					for (int i = 0; i < this.extensions.length; ++i)
					{
						if (ext.equals(this.extensions[i]))
						{
							return true;
						}
					}

					return false;
				}
				else
				{
					return false;
				}
			}
		}

		@Override
		public final String getDescription()
		{
			return this.description;
		}

		public final String getDefaultExtension()
		{
			return this.defaultExtension;
		}
	}

	/////////////////////////////////////
	// Menu and button events handle start
	/////////////////////////////////////
	private void exportActionPerformed(ActionEvent event)
	{
		// Exports the current chart data as CSV. Any failure, including an unexpected chooser
		// result, is caught below and shown as an error popup.
		try
		{
			if (this.chartDataView.getChartData() == null)
			{
				MessagePopup mp = new MessagePopup(this, this.resources.t("Error"), this.resources.t("No data can export!"), 0, this.resources, null, 1);
				mp.show();
				return;
			}
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new SaveFileFilter("CSV (*.csv)", new String[]
			{
				"csv"
			}, "csv"));
			int ret = fileChooser.showSaveDialog(this);
			File file;
			String fileName;
			String extension;
			switch (ret) 
			{
				case JFileChooser.APPROVE_OPTION:
					file = fileChooser.getSelectedFile();

					Object[] options =
					{
						this.resources.t("OK"), this.resources.t("Cancel")
					};
					// Overwrite is confirmed only when the chosen file already exists. Choosing
					// anything other than OK aborts without writing.
					if
					(
						file.exists() &&
						JOptionPane.showOptionDialog(this, this.resources.t("Confirm Overwrite"), this.resources.t("Confirm Overwrite"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) != JOptionPane.YES_OPTION
					)
					{
						return;
					}
					fileName = file.getName();
					if (fileName == null)
					{
						return;
					}
					extension = "csv";

					if (fileChooser.getFileFilter() instanceof SaveFileFilter)
					{
						extension = ((SaveFileFilter) fileChooser.getFileFilter()).getDefaultExtension();
					}
					extension = "." + extension;

					// The extension is appended only to a new file whose path lacks it. An
					// existing file keeps its name exactly as chosen, even without the extension.
					fileName = file.getPath() + ((file.exists()) ? "" : (file.getPath().endsWith(extension) ? "" : extension));

					ChartData chartData = this.chartDataView.getChartData();
					int decimalPoint = chartData.getDecimalPoint();
					double[][] mds = chartData.getRawData();
					int size = chartData.getRecordCount();
					Date date = new Date();
					StringBuffer buffer = new StringBuffer();
					SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss.SSS", Locale.ENGLISH);
					// interval 0 holds tick data, the others OHLC bars
					if (this.chartInterval == 0)
					{
						buffer.append("Time,Tick\r\n");
					}
					else
					{
						buffer.append("Time,Open,High,Low,Close\r\n");
					}

					for (int i = 0; i < size; i++)
					{
						// Row 0 of the raw data holds timestamps as epoch milliseconds stored in
						// doubles. They are rounded before being formatted.
						date.setTime(Math.round(mds[0][i]));
						// The time is written as ="..." so that spreadsheet programs keep it as
						// text rather than reparsing the date.
						buffer.append("=\"").append(sdf.format(date)).append("\"");
						if (this.chartInterval == 0)
						{
							double bid = mds[1][i];
							buffer.append(",").append(bid);
						}
						else
						{
							BigDecimal open = new BigDecimal(mds[1][i]);
							// Rounding mode 4 is ROUND_HALF_UP. With 3 decimal points, 1.23450
							// becomes 1.235. new BigDecimal(double) keeps the binary expansion of
							// the double, so the scale is set before printing.
							open = open.setScale(decimalPoint, 4);
							buffer.append(",").append(open);
							BigDecimal high = new BigDecimal(mds[2][i]);
							high = high.setScale(decimalPoint, 4);
							buffer.append(",").append(high);
							BigDecimal low = new BigDecimal(mds[3][i]);
							low = low.setScale(decimalPoint, 4);
							buffer.append(",").append(low);
							BigDecimal close = new BigDecimal(mds[4][i]);
							close = close.setScale(decimalPoint, 4);
							buffer.append(",").append(close);
						}

						buffer.append("\r\n");
					}

					FileOutputStream out = new FileOutputStream(new File(fileName), false);
					try 
					{
						// getBytes uses the platform default charset.
						out.write(buffer.toString().getBytes());
						// The break runs after the finally block closes the stream, so the switch
						// does not fall through into CANCEL_OPTION.
						break;
					}
					finally 
					{
						out.close();
					}
				case JFileChooser.CANCEL_OPTION:
					break;
				default:
					// ERROR_OPTION and any other chooser result are turned into an exception so
					// they take the shared error path.
					throw new Exception();
			}

		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Err in exporting chart data", e);
			MessagePopup mp = new MessagePopup(this, this.resources.t("Error"), this.resources.t("Chart Exporting Fail, cannot write file"), 0, this.resources, null, 1);
			mp.show();
		}
	}

	/**
	 * Renders the chart at the given size and saves it in the format of the selected filter. The
	 * jpg default applies only if the filter is not a SaveFileFilter.
	 */
	private void saveChart(Dimension dimension)
	{
		try
		{
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new SaveFileFilter("Bitmap (*.bmp)", new String[]
			{
				"bmp"
			}, "bmp"));
			fileChooser.addChoosableFileFilter(new SaveFileFilter("PNG (*.png)", new String[]
			{
				"png"
			}, "png"));
			fileChooser.addChoosableFileFilter(new SaveFileFilter("JPEG (*.jpg;*.jpeg;*.jpg)", new String[]
			{
				"jpg", "jpeg"
			}, "jpg"));
			fileChooser.addChoosableFileFilter(new SaveFileFilter("GIF (*.gif)", new String[]
			{
				"gif"
			}, "gif"));
			int ret = fileChooser.showSaveDialog(this);

			switch (ret) 
			{
				case JFileChooser.APPROVE_OPTION:
					File file = fileChooser.getSelectedFile();

					Object[] options =
					{
						this.resources.t("OK"), this.resources.t("Cancel")
					};
					if
					(
						file.exists() &&
						JOptionPane.showOptionDialog(this, this.resources.t("Confirm Overwrite"), this.resources.t("Confirm Overwrite"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) != JOptionPane.YES_OPTION
					)
					{
						return;
					}
					String fileName = file.getName();
					if (fileName == null)
					{
						return;
					}
					String extension = "jpg";

					if (fileChooser.getFileFilter() instanceof SaveFileFilter)
					{
						extension = ((SaveFileFilter) fileChooser.getFileFilter()).getDefaultExtension();
					}
					String suffix = "." + extension;

					// Same rule as for CSV: the suffix is appended only to files that don't exist
					// yet and lack it.
					fileName = file.getPath() + ((file.exists()) ? "" : (file.getPath().endsWith(suffix) ? "" : suffix));

					Image image = createImage(dimension.width, dimension.height);
					Graphics graphics = image.getGraphics();
					this.chart.drawChart(graphics, dimension);

					// The cast relies on Component.createImage returning a BufferedImage.
					// createImage returns null for a component that isn't displayable, and the
					// failure then ends in the catch.
					ImageIO.write((BufferedImage) image, extension, new File(fileName));
					break;
				case JFileChooser.CANCEL_OPTION:
					break;
				default:
					throw new Exception();
			}

		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Err in save chart", e);
			MessagePopup mp = new MessagePopup(
							this,
							this.resources.t("Error"),
							this.resources.t("Chart Saving Fail, cannot write file"), 0, this.resources, null, 1);
			mp.show();
		}
	}

	/**
	 * No check for empty chart data is made here. The rendered image is handed to the system
	 * clipboard, and the selection object itself is the owner.
	 */
	private void copyToClipboard(Dimension dimension)
	{
		Image image = createImage(dimension.width, dimension.height);
		Graphics graphics = image.getGraphics();
		this.chart.drawChart(graphics, dimension);

		Transferable trans = new ImageSelection(image);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(trans, (ClipboardOwner) trans);
	}

	private void printActionPerformed(ActionEvent event)
	{
		printChart();
	}

	/**
	 * Prints the chart landscape on A4 through the native print dialog. Nothing happens if there
	 * is no chart data or the dialog is cancelled.
	 */
	public void printChart()
	{
		if (this.chart.getChartData() == null)
		{
			logger.info("No data to print.");
			return;
		}

		// Get page setting
		PageAttributes page = new PageAttributes();
		page.setMedia(PageAttributes.MediaType.A4);
		page.setOrientationRequested(PageAttributes.OrientationRequestedType.LANDSCAPE);

		// Set job attributes
		JobAttributes job = new JobAttributes();
		job.setDialog(JobAttributes.DialogType.NATIVE);

		// Create print job
		PrintJob pjob = Toolkit.getDefaultToolkit().getPrintJob(getOwnerFrame(), getOwnerFrame().getTitle(), job, page);
		if (pjob == null)
		{
			logger.info("Cannot get a print job.");
			return; // return due to cancel or other errors
		}

		// Gets graphics for the page
		Graphics pg = pjob.getGraphics();
		pg.setFont(new Font("Arial", 1, 15));
		FontMetrics metrics = pg.getFontMetrics();
		int fontHeight = metrics.getHeight();
		Dimension dimension = pjob.getPageDimension();
		// Leaves a 20-pixel side margin on each side. The vertical space removes 50 pixels plus
		// one line of the 15-point title font for the header.
		dimension.width -= 40;
		dimension.height -= (50 + fontHeight);

		Image image = createImage(dimension.width, dimension.height);
		Graphics graphics = image.getGraphics();
		this.chart.drawChart(graphics, dimension);
		// The chart is drawn below the header line: with a font height of 18, it starts at y=48,
		// below the rule drawn at y=43.
		pg.drawImage(image, 20, 30 + fontHeight, this);

		// Get title
		AppletMain applet = this.controlManager.getApplet();
		String title = applet.getAppletTitle();

		// Get icon
		ImageIcon icon = Helper.getImageIcon(getClass(), this.functionControl.getString("mainFrameIcon"));
		// The icon is scaled to two-thirds of the font height. With a font height of 18 it is 12
		// by 12 pixels.
		int h = fontHeight * 2 / 3;
		int w = fontHeight * 2 / 3;
		int titleMargin = 0;
		if (icon != null)
		{
			titleMargin = 5 + w;

			// Draw icon
			BufferedImage bImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

			Graphics2D graphics2D = bImage.createGraphics();
			graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics2D.setColor(Color.white);
			graphics2D.fillRect(0, 0, w, h);
			graphics2D.drawImage(icon.getImage(), 0, 0, w, h, null);
			// The icon is painted onto a white background first, so transparent areas print white.
			// Width and height are passed here in the order h, w, which only matters if they ever
			// differ.
			pg.drawImage(bImage, fontHeight + dimension.width - w, 20 + fontHeight - h, h, w, null);
		}
		// The title is right-aligned and placed left of the icon. titleMargin is 0 when there is
		// no icon.
		pg.drawString(title, dimension.width + fontHeight - metrics.stringWidth(title) - titleMargin, 20 + fontHeight);
		pg.drawLine(20, 25 + fontHeight, 20 + dimension.width, 25 + fontHeight);

		// dispose the graphics
		pg.dispose();
		// dispose sends the page, and end finishes the job. Both are needed before the printer
		// receives anything.
		pjob.end();
	}

	private void showToolbarActionPerformed(ActionEvent event)
	{
		setupMainLayout();
	}

	/**
	 * The cached list is cleared before reloading, so initOutstandOrderList(true) fetches it
	 * fresh. The two reload handlers below follow the same order.
	 */
	private void showOutstandingOrderActionPerformed(ActionEvent event)
	{
		this.outstandingOrders = null;
		initOutstandOrderList(true);
		this.chart.updateChart();
	}

	private void showLimitOpenActionPerformed(ActionEvent event)
	{
		this.limitOpenOrders = null;
		initLimitOpenList(true);
		this.chart.updateChart();
	}

	private void showLimitSettleActionPerformed(ActionEvent event)
	{
		this.limitSettleOrders = null;
		initLimitSettleList(true);
		this.chart.updateChart();
	}

	/**
	 * FXTAChart exposes only a toggle, so the chart's current state is checked first. The toggle
	 * runs only when the menu and chart disagree, which keeps repeated events from flipping the
	 * grid back.
	 */
	private void horizontalGridItemStateChanged(ItemEvent event)
	{
		this.gridButton.setSelected(this.gridItem2.isSelected());
		if ((this.gridItem2.isSelected()) && (!this.chart.isShowGrid()))
		{
			this.chart.toggleShowGrid();
			this.chart.updateChart();
		}
		else
		{
			if ((this.gridItem2.isSelected()) || (!this.chart.isShowGrid()))
			{
				return;
			}

			this.chart.toggleShowGrid();
			this.chart.updateChart();
		}
	}

	private void verticalGridItemStateChanged(ItemEvent event)
	{
		this.verticalGridButton.setSelected(this.gridItem.isSelected());
		if ((this.gridItem.isSelected()) && (!this.chart.isShowVerticalGrid()))
		{
			this.chart.toggleShowVerticalGrid();
			this.chart.updateChart();
		}
		else
		{
			if ((this.gridItem.isSelected()) || (!this.chart.isShowVerticalGrid()))
			{
				return;
			}

			this.chart.toggleShowVerticalGrid();
			this.chart.updateChart();
		}
	}

	private void showStudyPaneActionPerformed(ActionEvent event)
	{
		this.chart.setPaneVisible(2, this.pane2Item.isSelected());
		this.chart.updateChart();
	}

	private void showStudyPane2ActionPerformed(ActionEvent event)
	{
		this.chart.setPaneVisible(3, this.pane3Item.isSelected());
		this.chart.updateChart();
	}

	private void showStudyPane3ActionPerformed(ActionEvent event)
	{
		this.chart.setPaneVisible(4, this.pane4Item.isSelected());
		this.chart.updateChart();
	}

	private void showStudyPane4ActionPerformed(ActionEvent event)
	{
		this.chart.setPaneVisible(5, this.pane5Item.isSelected());
		this.chart.updateChart();
	}

	private void crossHairItemStateChanged(ItemEvent event)
	{
		// The crosshair button and chart follow autoScaleItem, not crosshairItem. The pairing of
		// fields in the toggle handlers must be kept as written.
		this.crossHairButton.setSelected(this.autoScaleItem.isSelected());
		if (this.autoScaleItem.isSelected())
		{
			this.chart.enableCrossHair(true);
		}
		else
		{
			this.chart.enableCrossHair(false);
		}
		this.chart.updateChart();
	}

	private void shiftLeftItemStateChanged(ItemEvent event)
	{
		// The cumulative state follows crosshairItem. Changing it reloads the chart data, not just
		// a repaint.
		this.cumulativeButton.setSelected(this.crosshairItem.isSelected());
		if (this.crosshairItem.isSelected())
		{
			this.chartShifted = true;
		}
		else
		{
			this.chartShifted = false;
		}

		loadChartData(true);
	}

	/**
	 * Does nothing until a control manager is set. Cancelling leaves the previous levels
	 * untouched.
	 */
	private void shiftDownActionPerformed(ActionEvent event)
	{
		if (this.controlManager == null)
		{
			return;
		}

		DialogShiftDownEdit dialog = new DialogShiftDownEdit(this.controlManager.getApplet(), getOwnerFrame(), this.resources.t("Shift"), true, false, false);
		ArrayList options = new ArrayList(4);
		options.add(this.resources.t("No Shift"));
		options.add(this.resources.t("Level 1"));
		options.add(this.resources.t("Level 2"));
		options.add(this.resources.t("Level 3"));

		dialog.addField("Shift Down", this.resources.t("Shift Down"), (String) options.get(this.optionIndex1), options, true, false, null);
		dialog.addField("Shift Up", this.resources.t("Shift Up"), (String) options.get(this.optionIndex2), options, true, false, null);

		dialog.pack();

		Helper.show(this, dialog, true);

		if (dialog.isCancelled())
		{
			return;
		}

		this.autoScroll = false;
		// The index is looked up from the translated text. Index 0 means no shift; -1 (text not
		// found) falls to the default rates in applyShift.
		this.optionIndex1 = options.indexOf(dialog.getNewString("Shift Down"));
		this.optionIndex2 = options.indexOf(dialog.getNewString("Shift Up"));

		applyShift();
	}

	/**
	 * Any non-zero level turns auto-scroll on. showShiftDialog resets it to false first, so
	 * choosing No Shift for both turns it off.
	 */
	private void applyShift()
	{
		if ((this.optionIndex2 != 0) || (this.optionIndex1 != 0))
		{
			this.autoScroll = true;
		}

		this.chart.setShiftDown(this.autoScroll);

		// Shift-down levels 1 to 3 use rates 0.02, 0.1 and 0.3. Otherwise the rate is 0.0.
		switch (this.optionIndex1)
		{
			case 1:
				this.chart.setShiftDownRate(this.shiftDownRateLevel1);
				break;
			case 2:
				this.chart.setShiftDownRate(this.shiftDownRateLevel2);
				break;
			case 3:
				this.chart.setShiftDownRate(this.decayFactor);
				break;
			default:
				this.chart.setShiftDownRate(this.minValue);
		}

		// Shift-up levels 1 to 3 use rates 0.98, 0.7 and 0.5. Otherwise the rate is 1.0.
		switch (this.optionIndex2)
		{
			case 1:
				this.chart.setShiftUpRate(this.retentionRate);
				break;
			case 2:
				this.chart.setShiftUpRate(this.shiftUpRateLevel2);
				break;
			case 3:
				this.chart.setShiftUpRate(this.shiftUpRateLevel3);
				break;
			default:
				this.chart.setShiftUpRate(this.scaleFactor);
		}

		this.chart.updateChart();
	}

	/**
	 * Unlike the draw-tool handlers, this one changes the tool without calling updateChart.
	 */
	private void zoomInItemStateChanged(ItemEvent event)
	{
		this.lineToolButton.setSelected(this.lineToolMenuItem.isSelected());
		if (this.lineToolMenuItem.isSelected())
		{
			this.chart.setCurrentTool(3);
		}
		else
		{
			this.chart.setCurrentTool(0);
		}
	}

	private void zoomOutActionPerformed(ActionEvent event)
	{
		this.chart.zoomOutChart();
		this.chart.updateChart();
		// After zooming out, the chosen timeframe no longer matches, so its menu item is
		// deselected.
		this.zoomOutItem.setSelected(false);
	}

	/////////////////////////////////////
	// DrawTool Start
	/////////////////////////////////////
	private void turnOffLineToolItemStateChanged(ItemEvent event)
	{
		this.noLineToolButton.setSelected(this.turnOffLineToolItem.isSelected());
		if (turnOffLineToolItem.isSelected())
		{
			this.chart.setCurrentTool(0);
			chart.updateChart();
		}
	}

	private void selectDrawnLineItemStateChanged(ItemEvent event)
	{
		this.selectDrawnLineButton.setSelected(this.selectDrawnLineItem.isSelected());
		if (selectDrawnLineItem.isSelected())
		{
			this.chart.setCurrentTool(10);
		}
		else
		{
			this.chart.setCurrentTool(0);
		}
		chart.updateChart();
	}

	private void handToolItemStateChanged(ItemEvent event)
	{
		this.handToolButton.setSelected(this.handToolItem.isSelected());
		if (handToolItem.isSelected())
		{
			this.chart.setCurrentTool(11);
		}
		else
		{
			this.chart.setCurrentTool(0);
		}
		chart.updateChart();
	}

	private void drawTrendLineItemStateChanged(ItemEvent event)
	{
		this.trendLineButton.setSelected(this.drawTrendLineItem.isSelected());
		if (drawTrendLineItem.isSelected())
		{
			this.chart.setCurrentTool(1);
		}
		else
		{
			this.chart.setCurrentTool(0);
		}
		chart.updateChart();
	}

	private void drawProjectedTrendLineItemStateChanged(ItemEvent event)
	{
		this.projectedTrendLineButton.setSelected(this.drawProjectedTrendLineItem.isSelected());
		if (drawProjectedTrendLineItem.isSelected())
		{
			this.chart.setCurrentTool(13);
		}
		else
		{
			this.chart.setCurrentTool(0);
		}
		chart.updateChart();
	}

	/**
	 * Always returns to tool 0, whatever the item's state.
	 */
	private void drawHorizontalLineItemStateChanged(ItemEvent event)
	{
		this.horizontalLineButton.setSelected(this.drawHorizontalLineItem.isSelected());
		this.chart.setCurrentTool(0);
		chart.updateChart();
	}

	/////////////////////////////////////
	// DrawTool End
	/////////////////////////////////////
	private void clearPrimaryHorizontalLines()
	{
		for (int i = 0; i < this.outstandingLines.size(); i++)
		{

			this.chart.removeHorizontalLine(this.outstandingLines.get(i));
		}
		this.outstandingLines.clear();
	}

	private void clearSecondaryHorizontalLines()
	{
		for (int i = 0; i < this.histogramList.size(); i++)
		{

			this.chart.removeHorizontalLine(this.histogramList.get(i));
		}
		this.histogramList.clear();
	}

	private void clearTertiaryHorizontalLines()
	{
		for (int i = 0; i < this.horizontalLines.size(); i++)
		{

			this.chart.removeHorizontalLine(this.horizontalLines.get(i));
		}
		this.horizontalLines.clear();
	}



    private void drawRetracementsItemStateChanged(ItemEvent e){
        retracementButton.setSelected(drawRetracementsItem.isSelected());
        
        // Levels are asked for only when the tool is being switched on; switching it off skips
        // straight to choosing the current tool.
        if(retracementButton.isSelected() && drawRetracementsItem.isSelected()){
            String[] retracenmentPar = new String[10];
            double[] retracementValues = new double[10];
            int i = 0;
            if(functionControl.getBoolean("isCustomizeRetracement", false)){
                double[] retracementSettings = new double[10];
                boolean[] retracementToggleSettings = new boolean[10];
           
                if(controlManager.getPreferences().getChartToolSettings() != null){
                    retracementSettings = controlManager.getPreferences().getChartToolSettings();
                    retracementToggleSettings = controlManager.getPreferences().getRetracementToggleSettings();
                }else{
                    retracementSettings[0] = 000.0;
                    retracementSettings[1] = 023.6;
                    retracementSettings[2] = 038.2;
                    retracementSettings[3] = 050.0;
                    retracementSettings[4] = 061.8;
                    retracementSettings[5] = 100.0;
                    retracementSettings[6] = 110.0;
                    retracementSettings[7] = 125.0;
                    retracementSettings[8] = -010.0;
                    retracementSettings[9] = -025.0;
                    
                    retracementToggleSettings[0] = true;
                    retracementToggleSettings[1] = true;
                    retracementToggleSettings[2] = true;
                    retracementToggleSettings[3] = true;
                    retracementToggleSettings[4] = true;
                    retracementToggleSettings[5] = true;
                    retracementToggleSettings[6] = false;
                    retracementToggleSettings[7] = false;
                    retracementToggleSettings[8] = false;
                    retracementToggleSettings[9] = false;
                    
                    controlManager.getPreferences().setChartToolSettings(retracementSettings, retracementToggleSettings);
                    controlManager.getPreferences().saveChartToolSetting();
                }
                DialogGeneralEdit dle = new DialogGeneralEdit(
                        getOwnerFrame(),
                        resources.t("Retracement"),
                        true,
                        resources);
                dle.addField("retracementTitle",  "Enter Retracement Levels", null, null, false, false, null, false);
                dle.addField("retracement1", null, Double.toString(retracementSettings[0]), null, true, false, dle.numberValidator, retracementToggleSettings[0]);
                dle.addField("retracement2", null, Double.toString(retracementSettings[1]), null, true, false, dle.numberValidator, retracementToggleSettings[1]);
                dle.addField("retracement3", null, Double.toString(retracementSettings[2]), null, true, false, dle.numberValidator, retracementToggleSettings[2]);
                dle.addField("retracement4", null, Double.toString(retracementSettings[3]), null, true, false, dle.numberValidator, retracementToggleSettings[3]);
                dle.addField("retracement5", null, Double.toString(retracementSettings[4]), null, true, false, dle.numberValidator, retracementToggleSettings[4]);
                dle.addField("retracement6", null, Double.toString(retracementSettings[5]), null, true, false, dle.numberValidator, retracementToggleSettings[5]);
                dle.addField("retracement7", null, Double.toString(retracementSettings[6]), null, true, false, dle.numberValidator, retracementToggleSettings[6]);
                dle.addField("retracement8", null, Double.toString(retracementSettings[7]), null, true, false, dle.numberValidator, retracementToggleSettings[7]);
                dle.addField("retracement9", null, Double.toString(retracementSettings[8]), null, true, false, dle.numberValidator, retracementToggleSettings[8]);
                dle.addField("retracement10", null, Double.toString(retracementSettings[9]), null, true, false, dle.numberValidator, retracementToggleSettings[9]);
                dle.pack();
                Helper.show(this,  dle, true);
                if (dle.isCancelled())
                    return;
                retracenmentPar[0] = dle.getNewString("retracement1");
                retracenmentPar[1] = dle.getNewString("retracement2");
                retracenmentPar[2] = dle.getNewString("retracement3");
                retracenmentPar[3] = dle.getNewString("retracement4");
                retracenmentPar[4] = dle.getNewString("retracement5");
                retracenmentPar[5] = dle.getNewString("retracement6");
                retracenmentPar[6] = dle.getNewString("retracement7");
                retracenmentPar[7] = dle.getNewString("retracement8");
                retracenmentPar[8] = dle.getNewString("retracement9");
                retracenmentPar[9] = dle.getNewString("retracement10");
                
                // only the levels that were filled in are used; the rest are toggled off
                for(int j=0; j<10; j++){
                    // A blank level comes back as null and is switched off; filled levels are
                    // packed to the front of retracementValues, so i counts them and the tail
                    // stays 0.0. Example: levels 1, 2 and 4 filled gives i = 3 and values[0..2]
                    // set. A non-numeric entry throws NumberFormatException here and nothing is
                    // saved.
                    if(retracenmentPar[j] != null){
                        retracementValues[i] = Double.parseDouble(retracenmentPar[j]);
                        // retracementSettings keeps each level at its own slot j, unlike
                        // retracementValues, so the dialog shows it in the same row next time.
                        retracementSettings[j] = Double.parseDouble(retracenmentPar[j]);
                        retracementToggleSettings[j] = true;
                        i++;
                    }else{
                        retracementToggleSettings[j] = false;
                    }
                }
                controlManager.getPreferences().setChartToolSettings(retracementSettings, retracementToggleSettings);
                controlManager.getPreferences().saveChartToolSetting();
            }else{
                // Without customizing only the first six standard levels are used, and nothing is
                // read from or written to preferences.
                i = 6;
                retracementValues[0] = 000.0;
                retracementValues[1] = 023.6;
                retracementValues[2] = 038.2;
                retracementValues[3] = 050.0;
                retracementValues[4] = 061.8;
                retracementValues[5] = 100.0;
                
            }
            
            // Only the first i entries of retracementValues are meant as levels; i may be 0 when
            // every field was left blank.
            chart.setRetracementLevels(retracementValues, i);
            logger.info("Retracement levels set to " + Arrays.toString(retracementValues));
        }
        
        if(drawRetracementsItem.isSelected()){
            // The tool number chosen depends on the "TaChartRetracementEx" flag; either way it is
            // used only while the menu item is selected.
            if(!functionControl.getBoolean("TaChartRetracementEx"))
                chart.setCurrentTool(16);
            else
                chart.setCurrentTool(5);
        }else  // by default the selection tool is zero
            chart.setCurrentTool(0);
        chart.updateChart();        
    }
    
    private void drawFansLineItemStateChanged(ItemEvent e){
        // Each tool toggle keeps its toolbar button in step with its menu item; deselecting
        // returns the chart to tool 0.
        fansLineButton.setSelected(drawFansLineItem.isSelected());
        if(drawFansLineItem.isSelected())
            chart.setCurrentTool(6);
        else  // by default the selection tool is zero
            chart.setCurrentTool(0);
        chart.updateChart();        
    }
    
    private void drawCyclesItemStateChanged(ItemEvent e){
        cyclesButton.setSelected(drawCyclesItem.isSelected());
        if(drawCyclesItem.isSelected())
            chart.setCurrentTool(7);
        else  // by default the selection tool is zero
            chart.setCurrentTool(0);
        chart.updateChart();        
    }
    
    
    
    private void textMarkerItemStateChanged(AWTEvent e){
        textMarkerButton.setSelected(textMarkerItem.isSelected());
        if(textMarkerItem.isSelected())
            chart.setCurrentTool(15);
        else  // by default the selection tool is zero
            chart.setCurrentTool(0);
        chart.updateChart();        
    }
    private boolean editTextMarker() {
        DialogGeneralEdit dle = new DialogGeneralEdit(
                getOwnerFrame(),
                resources.t("Text Marker"), 
                true,
                resources);

        String textMarkerText = controlManager.getPreferences().getTextMarkerText();

        Color textMarkerColor = controlManager.getPreferences().getTextMarkerColor();

        dle.addField(
                "textMarkerText", 
                "Text : ",
                textMarkerText, 
                null, 
                true, 
                true, 
                null);
        
        dle.addField(
                "textMarkerColor", 
                "Text Color : ",
                textMarkerColor, 
                null, 
                true, 
                false, 
                null);        
   
        controlManager.getPreferences().getTextMarkerText();

        dle.pack();
        // The fixed size set after pack decides the final dialog size.
        dle.setSize(400, 120);
        
        Helper.show(this, dle, true);
        if(dle.isCancelled())
           return false;

        String newString = dle.getNewString("textMarkerText");        
        Color newColor = (Color)dle.getNewValue("textMarkerColor");
                
        // The new text and color are saved to preferences before being given to the chart, so they
        // stay for later sessions.
        controlManager.getPreferences().setTextMarkerToolSettings(newString, newColor);
        controlManager.getPreferences().saveChartToolSetting();
        chart.setTextMarkerToolSettings(newString, newColor);
        
        return true;
    }
    
    private void drawParallelLineItemStateChanged(ItemEvent e){
        parallelLineButton.setSelected(drawParallelLineItem.isSelected());
        
        if(drawParallelLineItem.isSelected())
            chart.setCurrentTool(9);
        else  // by default the selection tool is zero
            chart.setCurrentTool(0);
        chart.updateChart();        
    }
    
    private void drawProjectedParallelLineItemStateChanged(ItemEvent e){
        projectedParallelLineButton.setSelected(drawProjectedParallelLineItem.isSelected());
        if(drawProjectedParallelLineItem.isSelected())
            chart.setCurrentTool(14);
        else  // by default the selection tool is zero
            chart.setCurrentTool(0);
        chart.updateChart();        
    }
    private void drawArcsItemStateChanged(ItemEvent e){
        arcsButton.setSelected(drawArcsItem.isSelected());
        if(drawArcsItem.isSelected())
            chart.setCurrentTool(2);
        else  // by default the selection tool is zero
            chart.setCurrentTool(0);
        chart.updateChart();
    }
    
    
    private void deleteSelectedToolsActionPerformed(ActionEvent e){
        chart.deleteSelectedDrawingTools();
        chart.updateChart();        
    }
    
    private void deleteAllToolsActionPerformed(ActionEvent e){
        chart.clearAllToolObjects();
        chart.updateChart();        
    }
    private void deleteSelectedStudyActionPerformed(ActionEvent e){
        chart.deleteSelectedIndicator();
        chart.updateChart();        
    }

    private void deleteStudyActionPerformed(ActionEvent e) {
        
        // The dialog defaults to the last legend, so an empty list must return before
        // al.get(al.size()-1) is reached.
        if(studyList.size() <=0) return;
        Study study = null;
        
        
        ArrayList al = new ArrayList();
        for(int i=0; i<studyList.size();i++){                            
            al.add((((Study)studyList.get(i)).getLegend()));
        }

        DialogGeneralEdit dle = new DialogGeneralEdit(
                getOwnerFrame(),
                resources.t("Delete Study"), 
                true,
                resources);

        dle.addField(
                "SelectedStudy", 
                resources.t("Select study to delete") + ": ",
                al.get(al.size()-1), 
                al, 
                true, 
                false, 
                null);

        dle.pack();
        Helper.show(this, dle, true);
        if(dle.isCancelled())
           return;
        
        String newString = dle.getNewString("SelectedStudy");                

        for(int i=0; i<studyList.size();i++){                            
            study = (Study)studyList.get(i);
            if(newString.equals(study.getLegend())){                              
               studyList.remove(i);
               break;
            }
            study = null;
        }
        // study is non-null here only if a legend matched, because the loop resets it to null
        // after each miss. A removed study that held a pane frees that pane, clears its menu tick
        // and hides it.
        if(study!=null){
            if(study == pane2Study){
                pane2Study = null;
                pane2Item.setSelected(false);
                if(chart.getPane(2).isVisible())
                   chart.setPaneVisible(2, false);
            }
            if(study == pane3Study){
               pane3Study = null;
               pane3Item.setSelected(false);
               if(chart.getPane(3).isVisible())
                    chart.setPaneVisible(3, false);
            }
            if(study == pane4Study){
                pane4Study = null;
                pane4Item.setSelected(false);
                if(chart.getPane(4).isVisible())
                    chart.setPaneVisible(4, false);
            }
            if(study == this.study){
                this.study = null;
                pane5Item.setSelected(false);
                if(chart.getPane(5).isVisible())
                    chart.setPaneVisible(5, false);
            }
            chart.removeStudy(study);
        }
        chart.updateChart();
        // Apply keeps the dialog going: deleteStudy runs again on the shortened list and returns
        // at once once it is empty.
        if(dle.isApplied())
            deleteStudyActionPerformed(null);

    }

    private void editStudyActionPerformed(ActionEvent e){
        
        // Guards al.get(al.size()-1) below, which would fail on an empty list.
        if(studyList.size() <=0) return;
        
        Study study = null;
        
        
        ArrayList al = new ArrayList();
        for(int i=0; i<studyList.size();i++){                            
            al.add((((Study)studyList.get(i)).getLegend()));
        }

        DialogGeneralEdit dle = new DialogGeneralEdit(
                getOwnerFrame(),
                resources.t("Edit Study"), 
                true,
                resources);

        dle.addField(
                "SelectedStudy", 
                resources.t("Select study to edit") + ": ",
                al.get(al.size()-1), 
                al, 
                true, 
                false, 
                null);

        dle.pack();
        Helper.show(this, dle, true);
        if(dle.isCancelled())
           return;
        
        String newString = dle.getNewString("SelectedStudy");
        
        // Legends are matched by equals, so with duplicate legends only the first matching study
        // is edited or deleted.
        for(int i=0; i<studyList.size();i++){
            study = (Study)studyList.get(i);
            if(newString.equals(study.getLegend())){                              
               applyStudyParams(null, true, study);
               break;
            }else{
                study = null;
            }
        }        

    }

    private void deleteAllStudiesActionPerformed(ActionEvent e) {
        clearStudyState();
    }
    
    private void clearStudyState(){
        // Clears the list, every pane slot, its menu tick and its visibility, and then the chart's
        // own study objects, so panel and chart state stay in step.
        while(studyList.size() > 0)
            studyList.remove(0);
        pane2Study = null;
        pane2Item.setSelected(false);
        if(chart.getPane(2).isVisible())
            chart.setPaneVisible(2, false);
        pane3Study = null;
        pane3Item.setSelected(false);
        if(chart.getPane(3).isVisible())
            chart.setPaneVisible(3, false);
        pane4Study = null;
        pane4Item.setSelected(false);
        if(chart.getPane(4).isVisible())
            chart.setPaneVisible(4, false);
        study = null;
        pane5Item.setSelected(false);
        if(chart.getPane(5).isVisible())
            chart.setPaneVisible(5, false);
        chart.clearAllStudyObjects();
        chart.updateChart();
    }

    private void menuMode1ActionPerformed(ActionEvent e) {
        rebuildMenus();
    }
    private void menuMode2ActionPerformed(ActionEvent e) {
        rebuildMenus();
    }
        
    
        
    

    private void lightThemeActionPerformed(ActionEvent e){
        setThemeColorMode(2);
        // The order and limit line lists are rebuilt after a theme change, before the chart is
        // redrawn.
        initOutstandOrderList(true);
        initLimitOpenList(true);
        initLimitSettleList(true);
        chart.updateChart();
    }
    private void darkThemeActionPerformed(ActionEvent e){
        setThemeColorMode(1);
        initOutstandOrderList(true);
        initLimitOpenList(true);
        initLimitSettleList(true);
        chart.updateChart();
    }
    
    private void customColorActionPerformed(ActionEvent e){
        JChartColorPane editor = new JChartColorPane(controlManager);
        int i = 0;
        Color[] colorArray = parseColorSettings(colorSettings); 
        
        // Stored colors are used only when at least ten were parsed; otherwise each row falls back
        // to its built-in default. The order here matches the slots read in setThemeColorMode mode
        // 3.
        editor.addSetting(resources.t("Foreground Color") + " : ", 
                colorArray.length >= 10?colorArray[i++]:Color.black);
        editor.addSetting(resources.t("Background Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:Color.white);
        editor.addSetting(resources.t("Chart Line Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:Color.green.darker());
        editor.addSetting(resources.t("Axis Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:Color.gray);
        editor.addSetting(resources.t("Label Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:Color.darkGray);
        editor.addSetting(resources.t("Candle High Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:Color.green.darker());
        editor.addSetting(resources.t("Candle Low Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:Color.red);
        editor.addSetting(resources.t("Grid Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:new Color(234, 234, 234));
        editor.addSetting(resources.t("Cross Hair Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:Color.cyan);
        editor.addSetting(resources.t("Tool Color") + " : ",
                colorArray.length >= 10?colorArray[i]:Color.gray);
        
        JDialog dialog = Helper.createDialog(resources.t("Customize Chart Color"), editor, getOwnerFrame(), true);
        
        Helper.show(this, dialog, true);
        
        if(editor.isSave()){
            colorSettings = editor.getColorSettings();
            setThemeColorMode(3);
            initOutstandOrderList(true);
            initLimitOpenList(true);
            initLimitSettleList(true);
            chart.updateChart();
        }else{
            switch(selectedMode){
                case 1:darkItem.setSelected(true);break;
                case 3:customThemeItem.setSelected(true);break;
                default:barTypeItem.setSelected(true);
            }
            return;
        }


    }    
    
    // mode 1: dark colors, mode 3: custom colors, anything else: default colors
    public void setThemeColorMode(int mode){
        if(1 == mode){
            darkItem.setSelected(true);
            applyChartColors(Color.white, Color.black, 
                             Color.green, Color.white,
                             Color.white, Color.white,
                             functionControl.getColor("priceCandleHighChartColor"), 
                             functionControl.getColor("priceCandleLowChartColor"), 
                             null, Color.darkGray, Color.cyan,
                             Color.white);
        }
        else if(3 == mode){
            try{
                customThemeItem.setSelected(true);
                Color[] clrArray = parseColorSettings(colorSettings);
                // Fewer than ten parsed colors count as a failure; the catch reselects the item of
                // the previous mode and selectedMode stays unchanged.
                if(clrArray.length < 10)
                    throw new Exception();

                // Custom slot 3 feeds both axis and active-pane colors, and the candle border is
                // left null.
                applyChartColors(clrArray[0], clrArray[1], clrArray[2], 
                                 clrArray[3], clrArray[3], clrArray[4], 
                                 clrArray[5], clrArray[6], null, clrArray[7], clrArray[8],
                        clrArray[9]);
                selectedMode = mode;
                return;
            }catch(Throwable e){
                // Any failure, including a null slot from a malformed entry, ends here, so the
                // chart colors are not changed.
                switch(selectedMode){
                    case 1:darkItem.setSelected(true);break;
                    case 3:customThemeItem.setSelected(true);break;
                    default:barTypeItem.setSelected(true);
                }
            }
        }else{
            barTypeItem.setSelected(true);
            applyChartColors(Color.black, Color.white, 
                             Color.green.darker(), Color.gray, 
                             Color.gray, Color.darkGray,
                             functionControl.getColor("priceCandleHighChartColor"), 
                             functionControl.getColor("priceCandleLowChartColor"), 
                             Color.darkGray, new Color(236, 236, 236), Color.cyan,
                             Color.gray);
        }
        selectedMode = mode;
    }
    
    // colors are separated by '^', each one written as three "key=value" parts separated by ','
    private Color[] parseColorSettings(String colorString){
        if(colorString == null)
            return new Color[0];
        // The -1 limit keeps trailing empty entries, so the array length counts every
        // '^'-separated slot, and that length is what the ten-color checks use. Example:
        // "r=1,g=2,b=3^r=4,g=5,b=6" gives two colors.
        String[] itemArray = colorString.split("\\^",-1);
        Color[] colorsArray = new Color[itemArray.length];
        String[] colorArray = null;
        int r;
        int g;
        int b;
        for(int i=0; i<itemArray.length; i++){
            colorArray = itemArray[i].split(",",-1);
            // Entries without exactly three parts leave a null at their index rather than shifting
            // later colors forward.
            if(colorArray.length != 3)
                continue;
            // Only the text after each '=' is read; the key names are not checked, so the order
            // must be red, green, blue.
            r = Helper.parseInt((colorArray[0].split("=",-1))[1]);
            g = Helper.parseInt((colorArray[1].split("=",-1))[1]);
            b = Helper.parseInt((colorArray[2].split("=",-1))[1]);
            colorsArray[i] = new Color(r,g,b);
        }
        return colorsArray;
    }


    private void applyChartColors(Color cForeground,
                                  Color cBackground,
                                  Color cChartLine,
                                  Color cAxis,
                                  Color cActivePane,
                                  Color cLabel,
                                  Color cHigh,
                                  Color cLow,
                                  Color cBorder,
                                  Color cGrid,
                                  Color cCrossHair,
                                  Color cToolColor){

            chart.setForeground(cForeground);
            chart.setBackground(cBackground);
            chart.setChartColor(cChartLine);
            chart.setAxisColor(cAxis);
            chart.setPaneActiveColor(cActivePane);
            chart.setLabelColor(cLabel);
            chart.setHighColor(cHigh);
            chart.setLowColor(cLow);
            
            chart.setCandleBorderColor(cBorder);
            chart.setGridColor(cGrid);
            chart.setCrossHairColor(cCrossHair);
            chart.setToolColor(cToolColor);
    }

    private void lineChartItemStateChanged(ItemEvent e) {
        // Chart type is changed only for interval data that is loaded; tick data keeps its own
        // type.
        if(chartDataView.getChartData() == null) return;
        if(chartDataView.getChartData().isTick()) return; //if it is tick, does nothing
        
        barChartButton.setSelected(lineChartItem.isSelected());
        if (lineChartItem.isSelected()){
            // An interval of 0 uses a different chart type number than other intervals.
            if(chartInterval == 0)
                chart.setChartType(5);
            else
                chart.setChartType(2);
            chart.updateChart();   
        }
    }
    
    private void ohlcBarItemStateChanged(ItemEvent e) {
        if(chartDataView.getChartData() == null) return;
        if(chartDataView.getChartData().isTick()) return; //if it is tick, does nothing
        
        ohlcBarButton.setSelected(barChartItem.isSelected());
        if (barChartItem.isSelected()){
            // Same split as the candle toggle: interval 0 has its own type number.
            if(chartInterval == 0)
                chart.setChartType(4);
            else
                chart.setChartType(1);
            chart.updateChart();                    
        }
    }


    /**
     * Tick data and a missing data set leave the chart type untouched. A candle chart uses type 6
     * at interval 0 and type 3 otherwise. Nothing is redrawn when the candle item is deselected.
     */
    private void candleStickItemStateChanged(ItemEvent event) {
        if (chartDataView.getChartData() == null) {
            return;
        }
        if (chartDataView.getChartData().isTick()) {
            return;
        }
        barModeButton.setSelected(candleChartItem.isSelected());
        if (candleChartItem.isSelected()) {
            if (chartInterval == 0) {
                chart.setChartType(6);
            } else {
                chart.setChartType(3);
            }
            chart.updateChart();
        }
    }

    private void openMarketOrder(final int side) {
        try {
            // Only side 0 and side 1 are accepted. Any other value returns without opening a
            // dialog.
            if (side != 0 && 1 != side) {
                return;
            }

            List streamProductTradingList = (controlManager.getQSManager().getStreamProductTradingList());
            if (marketCode == null || streamProductTradingList == null) {
                return;
            }

            StreamProductTrading spt = null;
            int nMarketCode = marketCode;
            // The loop stops at the first product whose market code matches. If nothing matches,
            // no ticket is opened.
            for (int i = 0; i < streamProductTradingList.size()
                    && (spt = (StreamProductTrading) streamProductTradingList.get(i)).getMarketCode() != nMarketCode; i++) {
            }
            if (spt == null || spt.getMarketCode() != nMarketCode) {
                return;
            }

            // In combine order mode one ticket carries both bid and ask, so the side is not
            // passed. The other mode fixes the side and uses the bid for side 1 and the ask for
            // side 0.
            if (controlManager.getApplet().getMarketOrderMode().equals("COMBINE_ORDER_MODE")) {
                final PanelMarketOrderLimitOpenCombineTicket ticket = new PanelMarketOrderLimitOpenCombineTicket(controlManager, spt.getMarketCode(), spt.getCurrPrice().getBid(), spt.getCurrPrice().getAsk(), controlManager.isSLTP(), resources);
                final JDialog dlg = new JDialog(Helper.findParentFrame(this), resources.t("Order Entry"), true);
                dlg.getContentPane().add(ticket);
                dlg.pack();
                if (dlg.getHeight() > PanelGeneral.maxHeight) {
                    dlg.setSize(dlg.getWidth(), PanelGeneral.maxHeight);
                }
                Helper.setComponentToCenter(dlg, Helper.findParentFrame(this));
                ticket.setMarketOrderLimitSettleVisible(false);
                // Both closing and closed can fire for the same dialog, so finalize may run twice.
                // The instanceof check guards the cast in case the content pane holds something
                // else.
                dlg.addWindowListener(new WindowAdapter() {
                    @Override
                    public final void windowClosed(WindowEvent e) {
                        try {
                            final JDialog dlg = (JDialog) e.getSource();
                            if (!(dlg.getContentPane().getComponent(0) instanceof PanelMarketOrderLimitOpenCombineTicket)) {
                                return;
                            }
                            final PanelMarketOrderLimitOpenCombineTicket controlPanel = (PanelMarketOrderLimitOpenCombineTicket) dlg.getContentPane().getComponent(0);
                            controlPanel.finalize();
                        } catch (Exception e3) {
                            PanelTAChartControl.logger.log(Level.WARNING, "Err in addOpenOrder - closing PanelMarketOrderLimitOpenCombineTicket", e3);
                        }
                    }

                    @Override
                    public final void windowClosing(WindowEvent e) {
                        try {
                            final JDialog dlg = (JDialog) e.getSource();
                            if (!(dlg.getContentPane().getComponent(0) instanceof PanelMarketOrderLimitOpenCombineTicket)) {
                                return;
                            }
                            final PanelMarketOrderLimitOpenCombineTicket controlPanel = (PanelMarketOrderLimitOpenCombineTicket) dlg.getContentPane().getComponent(0);
                            controlPanel.finalize();
                        } catch (Exception e3) {
                            PanelTAChartControl.logger.log(Level.WARNING, "Err in addOpenOrder - closing PanelMarketOrderLimitOpenCombineTicket", e3);
                        }
                    }
                });
                // The dialog is modal, so this call blocks until the ticket is closed.
                dlg.setVisible(true);
            } else {
                final PanelMarketOrderTicket ticket = new PanelMarketOrderTicket(spt.getMarketCode(),
                        1 == side ? 1 : 0,
                        1 == side ? spt.getCurrPrice().getBid() : spt.getCurrPrice().getAsk(),
                        controlManager, controlManager.canCustomeReduceLimitSettleSize(), null, null, null, resources);
                final JDialog dlg = new JDialog(Helper.findParentFrame(this), resources.t("Market Order"), true);
                dlg.getContentPane().add(ticket);
                dlg.pack();
                if (dlg.getHeight() > PanelGeneral.maxHeight) {
                    dlg.setSize(dlg.getWidth(), PanelGeneral.maxHeight);
                }
                Helper.setComponentToCenter(dlg, Helper.findParentFrame(this));
                ticket.setLimitStopVisible(false);
                dlg.addWindowListener(new WindowAdapter() {
                    @Override
                    public final void windowClosed(WindowEvent e) {
                        try {
                            final JDialog dlg = (JDialog) e.getSource();
                            if (!(dlg.getContentPane().getComponent(0) instanceof PanelMarketOrderTicket)) {
                                return;
                            }
                            final PanelMarketOrderTicket controlPanel = (PanelMarketOrderTicket) dlg.getContentPane().getComponent(0);
                            controlPanel.finalize();
                        } catch (Exception e3) {
                            PanelTAChartControl.logger.log(Level.WARNING, "Err in addOpenOrder - closing PanelMarketOrderTicket", e3);
                        }
                    }

                    @Override
                    public final void windowClosing(WindowEvent e) {
                        try {
                            final JDialog dlg = (JDialog) e.getSource();
                            if (!(dlg.getContentPane().getComponent(0) instanceof PanelMarketOrderTicket)) {
                                return;
                            }
                            final PanelMarketOrderTicket controlPanel = (PanelMarketOrderTicket) dlg.getContentPane().getComponent(0);
                            controlPanel.finalize();
                        } catch (Exception e3) {
                            PanelTAChartControl.logger.log(Level.WARNING, "Err in addOpenOrder - closing PanelMarketOrderTicket", e3);
                        }
                    }
                });
                dlg.setVisible(true);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Err in addOpenOrder", e);
        }
    }

    private void onOutstandingOrderSelected(final FXOrder order) {
        try {
            List orderList = controlManager.getOutstandingOrderList();
            if (orderList == null || orderList.size() <= 0) {
                return;
            }
            // The passed order is opened only if it is still in the outstanding list, matched by
            // equals. Every matching entry opens its own modal dialog, one after another.
            for (int i = 0; i < orderList.size(); ++i) {
                final FXOrder o1 = (FXOrder) orderList.get(i);
                if (o1 == null) continue;
                if (!o1.equals((Object) order)) continue;
                final PanelMarketSettleTicket ticket;
                final JDialog dlg = Helper.createDialog(resources.t("Market Settle"), ticket = new PanelMarketSettleTicket(order, controlManager, controlManager.canCustomeReduceLimitSettleSize(), resources), Helper.findParentFrame(this));
                dlg.addWindowListener(new WindowAdapter() {
                    @Override
                    public final void windowClosed(WindowEvent e) {
                        try {
                            final JDialog dlg = (JDialog) e.getSource();
                            if (!(dlg.getContentPane().getComponent(0) instanceof PanelMarketSettleTicket)) {
                                return;
                            }
                            final PanelMarketSettleTicket controlPanel = (PanelMarketSettleTicket) dlg.getContentPane().getComponent(0);
                            controlPanel.finalize();
                        } catch (Exception e3) {
                            PanelTAChartControl.logger.log(Level.WARNING, "Err in settleOrder - closing PanelMarketSettleTicket", e3);
                        }
                    }

                    @Override
                    public final void windowClosing(WindowEvent e) {
                        try {
                            final JDialog dlg = (JDialog) e.getSource();
                            if (!(dlg.getContentPane().getComponent(0) instanceof PanelMarketSettleTicket)) {
                                return;
                            }
                            final PanelMarketSettleTicket controlPanel = (PanelMarketSettleTicket) dlg.getContentPane().getComponent(0);
                            controlPanel.finalize();
                        } catch (Exception e3) {
                            PanelTAChartControl.logger.log(Level.WARNING, "Err in settleOrder - closing PanelMarketSettleTicket", e3);
                        }
                    }
                });
                dlg.setVisible(true);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Err in settleOrder", e);
        }
    }

    private void openLimitOrder(final int side) {
        try {
            // Any side other than 0 or 1 is ignored, matching addOpenOrder.
            if (side != 0 && 1 != side) {
                return;
            }
            if (marketCode == null) {
                return;
            }
            int nMarketCode = marketCode.intValue();
            // The clicked chart point is held as a scaled integer, so it is divided by 10^decimal
            // and formatted before it becomes a BigDecimal. Example: m_value 123456 with m_decimal
            // 4 gives "12.3456".
            String strPrice = Helper.formatPrice(pointValues.m_value / Math.pow(10.0, pointValues.m_decimal), pointValues.m_decimal);
            BigDecimal order_price = new BigDecimal(strPrice);
            // lastPrice uses the same decimal scale as the clicked point. It is unboxed here, so a
            // null lastPrice throws and the outer catch only logs it.
            BigDecimal curPrice = new BigDecimal((double) lastPrice.longValue() / Math.pow(10.0, pointValues.m_decimal));
            if (controlManager.getActivatedClientList() != null && controlManager.getActivatedClientList().size() > 0) {
                String nClientCode = ((FXClient) controlManager.getActivatedClientList().get(0)).getClientCode();
                FXClientProductParamEx proParm = controlManager.getProductParam(nClientCode, nMarketCode);
                int spread = proParm.getPriceSpread();
                // Only side 0 has the spread added, so its comparison runs against the offer side
                // while side 1 compares against the raw last price. When no activated client
                // exists, no spread is added for either side.
                if (side == 0) {
                    double d_spread = (double) spread / Math.pow(10.0, pointValues.m_decimal);
                    curPrice = curPrice.add(new BigDecimal(d_spread));
                }
            }

            // 1 = limit price, 2 = stop price
            int limitType;
            // Stop is chosen when the clicked price is on the far side of the current price for
            // the side: side 0 with current below the order price, or side 1 with current above
            // it. Otherwise the ticket opens as a limit. Example: side 0, current 1.2345 plus
            // spread, click at 1.2400 gives a stop.
            if (side == 0 && curPrice.doubleValue() < order_price.doubleValue() || 1 == side && curPrice.doubleValue() > order_price.doubleValue()) {
                limitType = 2;
            } else {
                limitType = 1;
            }
            ChartLimitOpen clo = new ChartLimitOpen(nMarketCode, side, limitType, order_price);
            final PanelLimitOpenTicket ticket = new PanelLimitOpenTicket(controlManager, controlManager.isSLTP(), null, clo, resources, true);
            JDialog dlg = Helper.createDialog(resources.t("Add Limit Open Ticket"), ticket, Helper.findParentFrame(this));

            // Both window events call close(), so close may run twice per dialog. Throwable is
            // caught so that a failure in close cannot escape the event thread.
            dlg.addWindowListener(new WindowAdapter() {
                @Override
                public final void windowClosed(WindowEvent e) {
                    try {
                        ticket.close();
                    } catch (Throwable t) {
                        PanelTAChartControl.logger.log(Level.WARNING, "Err in addLimitOpenOrder - closing PanelLimitOpenTicket", t);
                    }
                }

                @Override
                public final void windowClosing(WindowEvent e) {
                    try {
                        ticket.close();
                    } catch (Throwable t) {
                        PanelTAChartControl.logger.log(Level.WARNING, "Err in addLimitOpenOrder - closing PanelLimitOpenTicket", t);
                    }
                }
            });
            dlg.setVisible(true);

        } catch (Exception e) {
            PanelTAChartControl.logger.log(Level.WARNING, "Err in addLimitOpenOrder", e);
        }
    }

    private void onLimitSettleOrderSelected(final FXOrder order) {
        try {
            List orderList = controlManager.getOutstandingOrderList();
            if (orderList == null || orderList.size() <= 0) {
                return;
            }
            // As in settleMarketOrder, a limit settle ticket opens only for an order still
            // outstanding. An empty or null list returns without showing anything.
            for (int i = 0; i < orderList.size(); ++i) {
                final FXOrder o1 = (FXOrder) orderList.get(i);
                if (o1 == null) continue;
                if (!o1.equals((Object) order)) {
                    continue;
                }
                String strPrice;
                // marketCode is unboxed without a null check, unlike the open paths. A null value
                // throws here and is caught and logged by the outer handler.
                int nMarketCode = marketCode.intValue();
                strPrice = Helper.formatPrice(pointValues.m_value / Math.pow(10.0, pointValues.m_decimal), pointValues.m_decimal);
                BigDecimal order_price = new BigDecimal(strPrice);
                BigDecimal curPrice = new BigDecimal((double) lastPrice.longValue() / Math.pow(10.0, pointValues.m_decimal));
                if (controlManager.getActivatedClientList() != null && controlManager.getActivatedClientList().size() > 0) {
                    String nClientCode = ((FXClient) controlManager.getActivatedClientList().get(0)).getClientCode();
                    FXClientProductParamEx proParm = controlManager.getProductParam(nClientCode, nMarketCode);
                    int spread = proParm.getPriceSpread();
                    // The spread is added only when the order being settled is on side 1. This is
                    // the reverse of addLimitOpenOrder.
                    if (1 == order.getSide()) {
                        double d_spread = (double) spread / Math.pow(10.0, pointValues.m_decimal);
                        curPrice = curPrice.add(new BigDecimal(d_spread));
                    }
                }

                // 1 = limit price, 2 = stop price
                int limitType;
                // This mirrors the open-order rule with the sides swapped, because settling closes
                // the opposite position. An order on side 1 is settled against the spread-adjusted
                // price, and reaching the far side of it means a stop.
                if (1 == order.getSide() && curPrice.doubleValue() < order_price.doubleValue() ||
                        order.getSide() == 0 && curPrice.doubleValue() > order_price.doubleValue()) {
                    limitType = 2;
                } else {
                    limitType = 1;
                }

                // Exactly one of the limit and stop prices is passed, and the other is null,
                // following the chosen limitType.
                final PanelLimitSettleTicket ticket = new PanelLimitSettleTicket(order, controlManager, controlManager.getLimitSettleSizeLeft(order), resources,
                        1 == limitType ? order_price : null,
                        1 == limitType ? null : order_price, true);
                JDialog dlg = Helper.createDialog(resources.t("Add Limit Settle Ticket"), ticket, Helper.findParentFrame(this));
                dlg.addWindowListener(new WindowAdapter() {
                    @Override
                    public final void windowClosed(WindowEvent e) {
                        try {
                            ticket.close();
                        } catch (Throwable t) {
                            PanelTAChartControl.logger.log(Level.WARNING, "Err in addLimitSettleOrder - closing PanelLimitSettleTicket", t);
                        }
                    }

                    @Override
                    public final void windowClosing(WindowEvent e) {
                        try {
                            ticket.close();
                        } catch (Throwable t) {
                            PanelTAChartControl.logger.log(Level.WARNING, "Err in addLimitSettleOrder - closing PanelLimitSettleTicket", t);
                        }
                    }
                });
                dlg.setVisible(true);
            }
        } catch (Exception e) {
            PanelTAChartControl.logger.log(Level.WARNING, "Err in addLimitSettleOrder", e);
        }
    }

    /**
     * This does nothing unless a market is set and a point is hovered. draggedIndex picks the
     * dialog title: 0 is no-touch, 1 is one-touch, and anything else is binary.
     */
    private void openPayoutOption(int type) {
        if (marketCode != null && hoveredIndex != -1) {
            final int nMarketCode = marketCode.intValue();
            final PanelPayoutOption option;
            (option = new PanelPayoutOption(controlManager, controlManager.getApplet().getResourceBundle())).init(nMarketCode, hoveredIndex, type, draggedIndex);
            final JDialog dlg = new JDialog(Helper.findParentFrame(this), draggedIndex == 0 ? resources.t("No-Touch Option") : (draggedIndex == 1 ? resources.t("One-Touch Option") : resources.t("Binary Option")), true);
            dlg.getContentPane().add(option);
            dlg.setResizable(true);
            dlg.pack();
            if (dlg.getHeight() > PanelGeneral.maxHeight) {
                dlg.setSize(dlg.getWidth(), PanelGeneral.maxHeight);
            }
            Helper.setComponentToCenter(dlg, Helper.findParentFrame(this));
            Helper.setLocation(dlg);
            dlg.addWindowListener(new WindowAdapter() {
                @Override
                public final void windowClosed(WindowEvent e) {
                    try {
                        final JDialog dlg = (JDialog) e.getSource();
                        if (!(dlg.getContentPane().getComponent(0) instanceof PanelPayoutOption)) {
                            return;
                        }
                        final PanelPayoutOption controlPanel = (PanelPayoutOption) dlg.getContentPane().getComponent(0);
                        controlPanel.finalize();
                    } catch (Exception e3) {
                        PanelTAChartControl.logger.log(Level.WARNING, "Err in inputHandler - closing PanelPayoutOption", e3);
                    }
                }

                @Override
                public final void windowClosing(WindowEvent e) {
                    try {
                        final JDialog dlg = (JDialog) e.getSource();
                        if (!(dlg.getContentPane().getComponent(0) instanceof PanelPayoutOption)) {
                            return;
                        }
                        final PanelPayoutOption controlPanel = (PanelPayoutOption) dlg.getContentPane().getComponent(0);
                        controlPanel.finalize();
                    } catch (Exception e3) {
                        PanelTAChartControl.logger.log(Level.WARNING, "Err in inputHandler - closing PanelPayoutOption", e3);
                    }
                }
            });
            dlg.setVisible(true);
        }
    }

    /**
     * The flag selects between the full menu and the base panel alone. In chart mode the study
     * menu is rebuilt, and otherwise the popup menu is. The trading items appear only in FX mode
     * with nothing hovered. The option items need option mode, a hovered point and a non-agent
     * user.
     */
    private void updateMenuItems(boolean flag) {
        if (chartRadioItem.isSelected()) {
            if (!flag) {
                studyMenu.removeAll();
                studyMenu.add(basePanel);
            } else {
                studyMenu.removeAll();
                studyMenu.add(basePanel);
                if (controlManager.getFunctionCtrl().getBoolean("isFXMode") && hoveredIndex == -1) {
                    studyMenu.addSeparator();
                    studyMenu.add(addStudyItem2);
                    studyMenu.add(detachMenuItem);
                    studyMenu.add(buyOrderMenu);
                    studyMenu.addSeparator();
                    studyMenu.add(bottomPanel);
                    studyMenu.addSeparator();
                    if (controlManager.getFunctionCtrl().getBoolean("bAllowLimitOpen")) {
                        studyMenu.add(addLimitOpenItem);
                        studyMenu.add(addLimitSettleItem);
                    }
                    if (controlManager.getFunctionCtrl().getBoolean("bAllowLimitSettle")) {
                        studyMenu.add(limitSettleMenu);
                    }
                } else if (controlManager.getFunctionCtrl().getBoolean("isOptionMode") && hoveredIndex != -1 && !controlManager.isAgent()) {
                    studyMenu.addSeparator();
                    studyMenu.add(aboutItem);
                    studyMenu.add(payoutSellItem);
                }
            }
        } else if (flag) {
            popupMenu.removeAll();
            popupMenu.add(basePanel);
            if (controlManager.getFunctionCtrl().getBoolean("isFXMode") && hoveredIndex == -1) {
                popupMenu.addSeparator();
                popupMenu.add(addStudyItem2);
                popupMenu.add(detachMenuItem);
                popupMenu.add(buyOrderMenu);
                popupMenu.addSeparator();
                popupMenu.add(bottomPanel);
                popupMenu.addSeparator();
                if (controlManager.getFunctionCtrl().getBoolean("bAllowLimitOpen")) {
                    popupMenu.add(addLimitOpenItem);
                    popupMenu.add(addLimitSettleItem);
                }
                if (controlManager.getFunctionCtrl().getBoolean("bAllowLimitSettle")) {
                    popupMenu.add(limitSettleMenu);
                }
            }
            if (controlManager.getFunctionCtrl().getBoolean("isOptionMode") && hoveredIndex != -1 && !controlManager.isAgent()) {
                popupMenu.addSeparator();
                popupMenu.add(aboutItem);
                popupMenu.add(payoutSellItem);
            }
        } else {
            popupMenu.removeAll();
            popupMenu.add(basePanel);
        }
    }

    /**
     * A FXLimitOpen built from a chart click. Any side other than 0 or 1, or an order type other
     * than 1 or 2, leaves the matching field at its inherited default.
     */
    private final class ChartLimitOpen extends FXLimitOpen {
        // orderType 1 sets the limit price, 2 sets the stop price
        public ChartLimitOpen(int marketCode, int side, int orderType, BigDecimal price) {
            if (side == 0) {
                this.nSide = 0;
            } else if (1 == side) {
                this.nSide = 1;
            }
            if (1 == orderType) {
                this.numLimitPrice = price;
            } else if (2 == orderType) {
                this.numStopPrice = price;
            }
            this.nMarketCode = marketCode;
        }
    }


  private boolean handleChartMouse(MouseEvent mouseevent) {
    // Only right-button presses open the context menu; the method's result decides whether the
    // press also reaches the chart's own mouse handling.
    if (mouseevent.getButton() == MouseEvent.BUTTON3) {
      // Returning false here stops the press from reaching the chart, so a read-only session or a
      // chart with no product or market never gets the default right-click behaviour.
      if (this.controlManager.isReadOnly() || this.productName == null
        || this.marketCode == null) {
        return false;
      }

      PointValueSet pointValueSet = chart.getDataRecordValue(mouseevent.getPoint());
      // Cleared before the lookup so a right click on empty chart area leaves no stale point for
      // the order actions.
      pointValues = null;
      if (pointValueSet != null) {
        boolean toShow = true;
        List productParamList = this.controlManager.getProductParamList();
        // Only the first parameter row that matches decides the menu state, because the loop
        // breaks after handling it; with no match the menu items keep their previous state.
        for (int i = 0; i < productParamList.size(); i++) {
          FXClientProductParamEx productParam = (FXClientProductParamEx)productParamList.get(i);
          boolean matches = false;
          if (productParam.getDescription().equals(productName)) {
            try {

              // An agent only accepts the row whose sClientCode is empty; for any other user a
              // matching description is enough.
              if(this.controlManager.isAgent()){
                  matches = "".equals(productParam.getFXRowSet().getString("sClientCode"));
              }else{
                  matches = true;
              }
            } catch (Throwable e) {
              e.printStackTrace();
              matches = false;
            }
          }

          if (matches) {
            try {
              Calendar calendar = Calendar.getInstance();
              calendar.setTimeZone(controlManager.getServerTimeZone());
              calendar.setTimeInMillis(controlManager.getCurrentServerTime());
              // Server wall-clock time packed as HHMM in the server time zone, e.g. 14:05 becomes
              // 1405, so it can be compared directly with the stored open and close times.
              int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
	    // hoveredIndex of -1 takes the tradability branch; any other value takes the option-hours
	    // branch instead, and the two branches never combine.
	    if (this.hoveredIndex==-1) {
			      // nTradability 2 and 3 enable the order menu items; 1 and every other value
			      // disable them and hide the order entries.
			      switch (productParam.getFXRowSet().getInt("nTradability")) {
			      case 1:
			        toShow = false;
			        updateMenuItems(false);
			        break;
			      case 2:
			        toShow = true;
			        updateMenuItems(true);
			        break;
			      case 3:
			        toShow = true;
			        updateMenuItems(true);
			        break;
			      default:
			        toShow = false;
			        updateMenuItems(false);
			        break;
			      }
            } else {
	            if (productParam.getFXRowSet().containsColumn("nOptionOpenTime")
	            && !productParam.getFXRowSet().isNull("nOptionOpenTime")) {
		  boolean overnight = false; 
		    // Only nOptionOpenTime is checked for presence and null; nOptionCloseTime is read
		    // without the same check.
		    int openTime = productParam.getFXRowSet().getInt("nOptionOpenTime");
		    int closeTime = productParam.getFXRowSet().getInt("nOptionCloseTime");
		    // A close time earlier than the open time means the session runs past midnight, e.g.
		    // open 2200 and close 0500.
		    if (closeTime < openTime) {
		        overnight = true;
		    }
		    // outside the option trading hours; the session may wrap past midnight
		    if ((!overnight && (currentTime < openTime || currentTime >= closeTime))
		        || (overnight && currentTime < openTime && currentTime >= closeTime)) {
            toShow = false; 
            }
            }

                updateMenuItems(toShow);
              }

            } catch (Throwable e) {
              e.printStackTrace();
              updateMenuItems(false);
            }
            break;
          }
        }

        pointValues = pointValueSet;
        // m_value is a scaled integer price, e.g. m_value 12345 with m_decimal 2 formats as
        // 123.45.
        String strPrice = Helper.formatPrice(pointValueSet.m_value*1.0/Math.pow(10, pointValueSet.m_decimal), pointValueSet.m_decimal);
        infoLabel.setText("<<".concat(productName).concat(" @ ").concat(strPrice).concat(">>"));
        addLimitOpenItem.setToolTipText(resources.t("Limit Open Buy At", strPrice));
        addLimitSettleItem.setToolTipText(resources.t("Limit Open Sell At", strPrice));
        boolean hasOutstandingSize = false;
        int i = 0;
        // Both order submenus are rebuilt on every right click so they list only the orders
        // outstanding at that moment.
        buyOrderMenu.removeAll();
        limitSettleMenu.removeAll();
        List outstandingList = this.controlManager.getOutstandingOrderList();
        if (outstandingList != null && outstandingList.size() > 0)
          for (i = 0; i < outstandingList.size(); i++) {
            FXOrder order = (FXOrder)outstandingList.get(i);
            if (order == null)
              continue;

            FXCurrencyPair pair = this.controlManager.getFXCurrencyPair(order.getMarketCode());
            // Orders are listed only when this chart has a QS description, and only those whose
            // pair description equals it.
            if (this.qsDescription != null) {
              String description = pair.getQSDescription();
              if (description.equals(qsDescription)) {
                // limitClosedSizeLeft is final so the anonymous listeners can capture it; a value
                // of zero or less leaves the settle entry disabled, with no listener attached.
                final BigDecimal limitClosedSizeLeft = controlManager.getLimitSettleSizeLeft(order);
                String prefix = "";
                String buy = "".concat(this.controlManager.isAgent() ? order.getClientCode().concat(":") : "").concat(order.getSide() == 0 ? this.resources.t("Buy") : this.resources.t("Sell")).concat("#").concat(String.valueOf(order.getOutstandingSize())).concat("@").concat(String.valueOf(Helper.formatDecimal(order.getPrice(), pair))).concat("(").concat(String.valueOf(order.getOrder())).concat(")");
                JMenuItem gtcOrderItem = new JMenuItem(buy);
                gtcOrderItem.addActionListener(new ActionListener() {
                  public final void actionPerformed(ActionEvent actionevent) {
                    onOutstandingOrderSelected(order);
                  }

                });
                buyOrderMenu.add(gtcOrderItem);
                JMenuItem orderSettleItem = new JMenuItem(buy);
                orderSettleItem.setToolTipText(limitClosedSizeLeft.compareTo(BigDecimal.ZERO) > 0 ? null
                  : "No Limit Settle Size Left");
                if (limitClosedSizeLeft.compareTo(BigDecimal.ZERO) <= 0) {
                  orderSettleItem.setEnabled(false);
                } else {
                  orderSettleItem.addActionListener(new ActionListener() {
                    public final void actionPerformed(ActionEvent actionevent) {
                      onLimitSettleOrderSelected(order);
                    }

                  });
                }
                limitSettleMenu.add(orderSettleItem);
                hasOutstandingSize = true;
              }
            }
          }

        // Both submenus stay disabled unless the product is active and at least one order matched.
        buyOrderMenu.setEnabled(isChartProductActive() && hasOutstandingSize);
        limitSettleMenu.setEnabled(isChartProductActive() && hasOutstandingSize);
        popupMenu.menuSelectionChanged(false);
        // show menu
        popupMenu.show(this, mouseevent.getX(), mouseevent.getY() + 20);

      }
    } else {
      // With the none-type item selected, left and middle presses go to text-marker editing, and
      // its result decides whether the chart also sees the event.
      if (this.textMarkerItem.isSelected())
      {
        return editTextMarker();
      }
    }
    return true;
  }

  private void newWindowActionPerformed(ActionEvent actionevent) {
    // A new independent chart panel opens in its own frame; this panel stays where it is.
    PanelTAChartControl chartPanel = new PanelTAChartControl(this.resources, this.functionControl);
    chartPanel.setPreferredSize(new Dimension(450, 380));
    JFrame frame = new JFrame(this.resources.t("Chart"));
    frame.setSize(450, 380);
    chartPanel.init(controlManager, frame, this.placeAtBottom);
    frame.getContentPane().add(chartPanel);
    chartPanel.detachItem.setText(this.resources.t("Embed"));
    Helper.showRandom(frame, true, 50);
  }

  private void detachActionPerformed(ActionEvent actionevent) {
    // When already detached, the frame is disposed and this panel is not put back into its old
    // container; the copy created on detach stays in that container.
    if (hasChartFrame()) {
      this.frame.remove(this);
      this.frame.dispose();
      this.frame = null;
      this.detachItem.setText(this.resources.t("Detach"));
      return;
    }
    // On detach a fresh copy takes this panel's place in the parent container, at the same size,
    // and this instance moves into a new frame.
    PanelTAChartControl panelTAChartControl = new PanelTAChartControl(this.resources, this.functionControl);
    panelTAChartControl.setPreferredSize(getSize(new Dimension()));
    Container container = getParent();
    container.remove(this);
    panelTAChartControl.init(controlManager, null, this.placeAtBottom);
    // The layout key decides the slot in the parent: "bottom" when placeAtBottom is set, else
    // "top".
    container.add(panelTAChartControl, this.placeAtBottom ? "bottom"
      : "top");
    JFrame jframe = new JFrame((new StringBuilder()).append(this.resources.t("Chart")).append(": ").append(chartDataView.getChartData().getDesc()).toString());
    jframe.setSize(450, 380);
    jframe.getContentPane().add(this);
    frame = jframe;
    detachItem.setText(resources.t("Embed"));
    Helper.show(jframe, true);
  }

  private void onStudyMenuAction(ActionEvent actionevent) {
    String s = actionevent.getActionCommand();
    Integer studyCode = (Integer) studyMap.get(s);
    applyStudyParams(studyCode, false, null);
  }

  private void applyStudyParams(Integer studyCode, boolean restore, Study savedStudy) {
    // Restoring needs a saved study that has params; otherwise the study is added fresh with
    // default params.
    if (restore && savedStudy != null && savedStudy.getParams() != null) {
      // Params and factors are cloned, so reading them here never changes the saved study.
      Vector params = (Vector) savedStudy.getParams().clone();
      Vector factors = (savedStudy.getFactors() != null ? (Vector) savedStudy.getFactors().clone()
        : new Vector());
      Vector paramValues = new Vector(params.size());
      Vector factorStrings = new Vector(factors.size());
      // The trimmed display name is the key into colorMap that gives the study code on restore.
      String displayName = savedStudy.getDisplayName().trim();
      if (displayName != null) {
        for (int j = 0; j < params.size(); j++) {
          String text = params.get(j).toString();
          if (text.startsWith("java.awt.Color")) {
            // rebuild a Color from its toString() form "java.awt.Color[r=..,g=..,b=..]"
            String rgbText = text.replaceAll("java.awt.Color", "");
            rgbText = rgbText.replaceAll("\\[", "");
            rgbText = rgbText.replaceAll("\\]", "");
            // A Color param is rebuilt from its toString form, e.g.
            // "java.awt.Color[r=255,g=0,b=0]" becomes "r=255","g=0","b=0" and then new
            // Color(255,0,0). Any other shape is dropped, which leaves paramValues shorter than
            // params.
            String parts[] = rgbText.split(",", -1);
            if (parts.length == 3) {
              int red = Helper.parseInt(parts[0].split("=", -1)[1]);
              int green = Helper.parseInt(parts[1].split("=", -1)[1]);
              int blue = Helper.parseInt(parts[2].split("=", -1)[1]);
              paramValues.add(new Color(red, green, blue));
            }
          } else {
            paramValues.add(text);
          }
        }

        for (int k = 0; k < factors.size(); k++) {
          factorStrings.add(factors.get(k).toString());
        }

        addStudyToPane((Integer) colorMap.get(displayName), paramValues, factorStrings, true, true, savedStudy);
      }
    } else {
      addStudyToPane(studyCode, null, null, true, false, null);
    }
  }

  private StudyReturnSet addStudy(Integer studyCode, Vector params, Vector factors) {
    return addStudyToPane(studyCode, params, factors, false, false, null);
  }

  private StudyReturnSet addStudyToPane(Integer studyCode, Vector params, Vector factors, boolean interactive,
                                        boolean restore, Study savedStudy) {
    if (studyCode == null) {
      return null;
    }
    int j = 0;
    // The active pane is saved because the study builders may change it; it is set back after the
    // switch.
    int activePane = chart.getActivePane();
    StudyReturnSet studyreturnset = null;
    // The second argument is the target pane: 1 draws the study over the price pane, and -1 lets
    // selectPane pick an indicator pane.
    switch (studyCode) {
    case 0:
      studyreturnset = addBollingerStudy(studyCode, 1, params, factors, interactive, restore, savedStudy);
      break;

    case 1:
      studyreturnset = addRsiStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 2:
      studyreturnset = addAtrStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 4:
      studyreturnset = createMacdStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 5:
      studyreturnset = createMomStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 6:
      studyreturnset = createWadStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 7:
      studyreturnset = addMassIndexStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 8:
      studyreturnset = createRocStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 9:
      studyreturnset = createStdDevStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 10:
      studyreturnset = createWcStudy(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 11:
      studyreturnset = createSmaStudy(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 12:
      studyreturnset = createEmaStudy(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 13:
      studyreturnset = createWmaStudy(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 14:
      studyreturnset = createCvStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 15:
      studyreturnset = createDpoStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 16:
      studyreturnset = createPoStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 17:
      studyreturnset = createSstoStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 18:
      studyreturnset = createFstoStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 19:
      studyreturnset = createWilliamsStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 22:
      studyreturnset = createEnvelopeStudy(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 23:
      studyreturnset = createSarStudy(studyCode, 1, params, factors, interactive, restore, savedStudy);
      break;

    case 24:
      studyreturnset = addAlligator(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 25:
      studyreturnset = createKdStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 26:
      studyreturnset = addAdx(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 27:
      studyreturnset = addKeltner(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 28:
      studyreturnset = addPivotPoint(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 29:
      studyreturnset = addAwesomeOscillator(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 30:
      studyreturnset = addCci(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 32:
      studyreturnset = addAma(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 33:
      studyreturnset = addMaEnvelopes(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 34:
      studyreturnset = createSrsiStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 35:
      studyreturnset = createFdiStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 36:
      studyreturnset = createTsiStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 37:
      studyreturnset = createVrStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 38:
      studyreturnset = createZigzagStudy(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 39:
      studyreturnset = createAdxrStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 40:
      studyreturnset = createFskStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;
    case 41:
      studyreturnset = createDiStudy(studyCode, -1, params, interactive , restore, savedStudy);
      break;
    case 42:
      studyreturnset = createIchimokuStudy(studyCode, 1, params, interactive , restore, savedStudy);
      break;
    case 43:
      studyreturnset = createCciStudy(studyCode, -1, params, interactive , restore, savedStudy);
      break;
    case 44:
      studyreturnset = createKurtosisStudy(studyCode, -1, params, interactive , restore, savedStudy);
      break;

    default:
      break;
    }
    // study added
    chart.setActivePane(activePane);
    if (studyreturnset != null) {
      // Only one study is kept per indicator pane 2 to 5. The pane's drawing tools are cleared and
      // the new study is recorded for that pane; overlays in pane 1 just build up in studyList.
      if (studyreturnset.index == 2) {
        chart.clearAllToolsInPane(studyreturnset.index);
        pane2Study = studyreturnset.study;
      } else if (studyreturnset.index == 3) {
        chart.clearAllToolsInPane(studyreturnset.index);
        pane3Study = studyreturnset.study;
      } else if (studyreturnset.index == 4) {
        chart.clearAllToolsInPane(studyreturnset.index);
        pane4Study = studyreturnset.study;
      } else if (studyreturnset.index == 5) {
        chart.clearAllToolsInPane(studyreturnset.index);
        study = studyreturnset.study;
      }
      studyList.add(studyreturnset.study);
    }
    chart.updateChart();
    return studyreturnset;
  }

  /**
   * With -1, the first empty pane among 2, 3 and 4 is used. Without newChartFeature_v1 the study
   * in pane 3 is replaced, and with it the study in pane 5 is replaced once panes 2 to 4 are full.
   * An explicit pane from 2 to 5 always replaces that pane's study, and any other value maps to
   * pane 1.
   */
  private int selectPane(int i) {
    int j;
    if (i == -1) {
      if (pane2Study == null) {
        j = 2;
        pane2Item.setSelected(true);
      } else if (pane3Study != null
        && functionControl.getBoolean("newChartFeature_v1", false)) {
        if (pane4Study == null) {
          j = 4;
          pane4Item.setSelected(true);
        } else {
          if (study != null) {
            studyList.remove(study);
            chart.removeStudy(study);
          }
          j = 5;
          pane5Item.setSelected(true);
        }
      } else {
        if (pane3Study != null) {
          studyList.remove(pane3Study);
          chart.removeStudy(pane3Study);
        }
        j = 3;
        pane3Item.setSelected(true);
      }
    } else if (i == 2) {
      if (pane2Study != null) {
        studyList.remove(pane2Study);
        chart.removeStudy(pane2Study);
      }
      j = 2;
      pane2Item.setSelected(true);
    } else if (i == 3) {
      if (pane3Study != null) {
        studyList.remove(pane3Study);
        chart.removeStudy(pane3Study);
      }
      j = 3;
      pane3Item.setSelected(true);
    } else if (i == 4) {
      if (pane4Study != null) {
        studyList.remove(pane4Study);
        chart.removeStudy(pane4Study);
      }
      j = 4;
      pane4Item.setSelected(true);
    } else if (i == 5){
      if (study != null) {
        studyList.remove(study);
        chart.removeStudy(study);
      }
      j = 5;
      pane5Item.setSelected(true);
    }else {
        j = 1;
    }
    // The chosen pane is made visible before it becomes active so the study shows up at once.
    if (!chart.getPane(j).isVisible()) {
      chart.setPaneVisible(j, true);
    }
    chart.setActivePane(j);
    return j;
  }

  /**
   * The result is a "|"-separated record whose field order is fixed, so any reader of these
   * settings depends on that order. productName must not be null here, or the first concat fails.
   */
  public String getChartSettings() {
    settingsBuffer = productName.concat("|");
    settingsBuffer = settingsBuffer.concat(String.valueOf(chart.getChartType())).concat("|");
    settingsBuffer = settingsBuffer.concat(String.valueOf(chartInterval)).concat("|");
    settingsBuffer = settingsBuffer.concat(String.valueOf(chartHeight)).concat("|");
    settingsBuffer = settingsBuffer.concat(
        darkItem.isSelected() ? "1"
        : barTypeItem.isSelected() ? "2"
        : "3");
    settingsBuffer = settingsBuffer.concat("|");
    settingsBuffer = settingsBuffer.concat(gridItem3.isSelected() ? "1" : "0").concat(
        legendItem.isSelected() ? "1" : "0").concat(
        limitOrderCheck.isSelected() ? "1" : "0").concat("|");
    settingsBuffer = settingsBuffer.concat(axisItem.isSelected() ? "1" : "0").concat("|");
    settingsBuffer = settingsBuffer.concat(gridItem2.isSelected() ? "1" : "0").concat("|");
    settingsBuffer = settingsBuffer.concat(gridItem.isSelected() ? "1" : "0").concat("|");
    settingsBuffer = settingsBuffer.concat(autoScaleItem.isSelected() ? "1" : "0").concat("|");
    settingsBuffer = settingsBuffer.concat(
        arithmeticScaleItem.isSelected() ? "1"
        : chartRadioItem.isSelected() ? "2"
        : "3");
    settingsBuffer = settingsBuffer.concat("|");
    // Crosshair flag, paneSizeA and endIndex are joined with no separator, so that field cannot be
    // split back apart when the numbers have more than one digit.
    settingsBuffer = settingsBuffer.concat(crosshairItem.isSelected() ? "1" : "0").concat(String.valueOf(paneSizeA)).concat(String.valueOf(endIndex)).concat(
        "|");
    
    settingsBuffer = settingsBuffer.concat(getAllToolSetting()).concat("|");
    settingsBuffer = settingsBuffer.concat(chart.getPaneHeightSetting()).concat("|");
    settingsBuffer = settingsBuffer.concat(getStudiesString()).concat("|");

    // colorSettings is the last field and becomes an empty string when it is null.
    settingsBuffer = settingsBuffer.concat(colorSettings != null ? colorSettings
        : "");

    return settingsBuffer;
  }

  /**
   * Pairs an added study with the pane index it went into, so addStudyToPane can track one study
   * per indicator pane.
   */
  final class StudyReturnSet {

    public int index;
    public Study study;

    public StudyReturnSet(Study study, int index) {
      this.study = study;
      this.index = index;
    }
  }


	// Settings are '|'-separated; studies, pane heights and tool settings
	// are read at fixed offsets from the end.
	public void setChartSettings(String string) {
		String[] saString;
		// Fewer than 12 fields means the whole restore is skipped, but the menus are still rebuilt
		// and the chart refreshed below. The -1 limit keeps trailing empty fields, so the offsets
		// counted from the end stay in place when the last fields are blank.
		if ((saString = string.split("\\|", -1)).length >= 12) {
			int index = 0;
			String currentChart = saString[index++];
			int chartType = Helper.parseInt(saString[index++]);
			int intervalValue = Helper.parseInt(saString[index++]);
			int pointValue = Helper.parseInt(saString[index++]);
			int themeMode = Helper.parseInt(saString[index++]);
			String string2 = saString[index++];
			int showAxis = Helper.parseInt(saString[index++]);
			int showGrid = Helper.parseInt(saString[index++]);
			int showVerticalGrid = Helper.parseInt(saString[index++]);
			int autoScale = Helper.parseInt(saString[index++]);

			int flag = 1;
			// With exactly 12 fields there is no arithmetic flag, so arithmetic scale (1) is the
			// default.
			if (saString.length >= 13) {
				flag = Helper.parseInt(saString[index++]);
			}
			int arithmeticMode = flag;
			// The three-character flag string exists only when there are 15 or more fields.
			// Otherwise a default is built from chartShifted, with the first flag set to '1' only
			// when the chart is shifted.
			String string4 = saString.length >= 15 ? saString[index++]
					: (this.chartShifted ? "100" : "000");

			// index is reset to 0 here and reused as a cursor into string4. Each later
			// pre-increment reads one more flag only if the string is long enough.
			crosshairItem.setSelected(string4.charAt(index = 0) == '1');
			shiftLeftItemStateChanged((ItemEvent) null);
			if (string4.length() > ++index) {
				// getNumericValue turns a digit character into its value, for example '3' becomes
				// 3. A non-digit gives -1, or a letter's radix value.
				this.paneSizeA = Character.getNumericValue(string4
						.charAt(index));
			}

			if (string4.length() > ++index) {
				this.endIndex = Character.getNumericValue(string4
						.charAt(index));
			}

			applyShift();
			if (chartType == 2) {
				this.lineChartItem.setSelected(true);
				this.barChartButton.setSelected(true);
				this.chart.setChartType(2);
			} else if (chartType == 1) {
				this.barChartItem.setSelected(true);
				this.ohlcBarButton.setSelected(true);
				this.chart.setChartType(1);
			} else if (chartType == 3) {
				this.candleChartItem.setSelected(true);
				this.barModeButton.setSelected(true);
				this.chart.setChartType(3);
			}

			int i;
			// Each selection loop stops at the first match. No match leaves the current selection
			// as it is. The point-value loop assumes POINT_VALUES is at least as long as the menu
			// item array.
			for (i = 0; i < this.currencyButtons.length; i++) {
				if (this.currencyButtons[i].getText().equals(currentChart)) {
					this.currencyButtons[i].setSelected(true);
					break;
				}
			}

			for (i = 0; i < this.intervalItems.length; i++) {
				if (this.intervalValues[i] == intervalValue) {
					this.intervalItems[i].setSelected(true);
					break;
				}
			}

			for (i = 0; i < this.pointValueMenuItems.length; i++) {
				if (MarketControlManager.POINT_VALUES[i] == pointValue) {
					this.pointValueMenuItems[i].setSelected(true);
					break;
				}
			}

			if (themeMode == 1) {
				setThemeColorMode(1);
				this.darkItem.setSelected(true);
			} else if (themeMode == 2) {
				setThemeColorMode(2);
				this.barTypeItem.setSelected(true);
			} else if (themeMode == 3) {
				// The custom theme colours are always the last field, so with theme mode 3 the
				// studies string must sit second from the end.
				this.colorSettings = saString[saString.length - 1];
				setThemeColorMode(3);
				this.customThemeItem.setSelected(true);
			}

			if (arithmeticMode == 1) {
				this.arithmeticScaleItem.setSelected(true);
			} else {
				this.chartRadioItem.setSelected(true);
			}

			// string2 must not be empty or charAt(0) throws. If it has a second character it must
			// also have a third, because charAt(2) is read whenever the length is greater than 1.
			this.gridItem3.setSelected(string2.charAt(0) == '1');
			if (string2.length() > 1) {
				this.legendItem.setSelected(string2.charAt(1) == '1');
				this.limitOrderCheck.setSelected(string2.charAt(2) == '1');
			}

			if (showAxis == 1) {
				this.axisItem.setSelected(true);
			} else {
				this.axisItem.setSelected(false);
			}

			if (showGrid == 1) {
				this.gridItem2.setSelected(true);
				// The chart offers only toggles, so the current state is checked first so that the
				// toggle lands on the requested state.
				if (!this.chart.getShowGridState()) {
					this.chart.toggleShowGrid();
				}
			} else {
				this.gridItem2.setSelected(false);
				if (this.chart.getShowGridState()) {
					this.chart.toggleShowGrid();
				}
			}

			if (showVerticalGrid == 1) {
				this.gridItem.setSelected(true);
				if (!this.chart.getShowVerticalGridState()) {
					this.chart.toggleShowVerticalGrid();
				}
			} else {
				this.gridItem.setSelected(false);
				if (this.chart.getShowVerticalGridState()) {
					this.chart.toggleShowVerticalGrid();
				}
			}

			this.autoScaleItem.setSelected(autoScale == 1);

			// Studies are read at length-2, pane heights at length-3 and tool settings at
			// length-4. These offsets count from the end, so a new field must be added before them
			// or every offset shifts.
			loadStudies(saString[saString.length - 2]);
			if (saString.length >= 14) {
				String string7 = saString[saString.length - 3];
				this.chart.setPaneHeightSetting(string7);
			}

			if (saString.length >= 15) {
				String string8 = saString[saString.length - 4];
				String[] array2;
				// Tool settings look like "product@setting~product@setting". Entries that do not
				// split into exactly two parts are dropped. All entries are kept, but only the one
				// for the current product is applied to the chart.
				if ((array2 = string8.split("~")).length > 0) {
					for (i = 0; i < array2.length; ++i) {
						String[] array3;
						if ((array3 = array2[i].split("@")).length == 2) {
							this.toolSettings.put(array3[0], array3[1]);
							if (array3[0].equals(currentChart)) {
								this.chart.setAllToolSetting(array3[1]);
							}
						}
					}
				}
			}
		}

		rebuildMenus();
		refreshChart();
	}

	/**
	 * Each '~' entry is "acronym^param^...^*ftfactor^..." and all existing tools and studies are
	 * cleared first. A bad entry is logged and skipped, so the other studies still load.
	 */
	private void loadStudies(String string) {
		this.chart.clearAllToolObjects();
		clearStudyState();
		Vector vector = parseStudies(string);

		for (int i = 0; i < vector.size(); i++) {
			try {
				String[] strings = ((String) vector.get(i)).split("\\^");
				String acronym = null;
				if (strings.length > 0) {
					acronym = strings[0];
				}

				if (acronym != null) {
					Vector params = new Vector();
					Vector factors = new Vector();
					for (int j = 1; j < strings.length; j++) {
						String str;
						if ((str = strings[j]).startsWith("*ft")) {
							factors.add(str.replaceAll("\\*ft", ""));
						} else if (str.startsWith("java.awt.Color")) {
							// A colour is read back from Color.toString form, for example
							// "java.awt.Color[r=255,g=0,b=0]" gives (255,0,0). Any other shape
							// with a count other than three is dropped, which shifts the positions
							// of the later params.
							String tempStr = str.replaceAll("java.awt.Color",
									"");

							tempStr = tempStr.replaceAll("\\[", "");
							tempStr = tempStr.replaceAll("\\]", "");

							String[] tempString;
							if ((tempString = tempStr.split(",", -1)).length == 3) {
								int r = Helper
										.parseInt((tempString[0].split("=", -1))[1]);
								int g = Helper
										.parseInt((tempString[1].split("=", -1))[1]);
								int b = Helper
										.parseInt((tempString[2].split("=", -1))[1]);

								params.add(new Color(r, g, b));
							}
						} else {
							params.add(str);
						}
					}

					// The acronym is mapped to a study id through acronymColorMap. An unknown
					// acronym passes null.
					addStudy((Integer) this.colorMap.get(acronym), params, factors);
				}
			} catch (Throwable error) {
				logger.log(Level.WARNING,
						"Error parsing studies setting", error);
			}
		}
	}

	/**
	 * This builds the format that loadStudies reads. The display name comes first, then params,
	 * then factors with the "*ft" prefix, with every element ended by '^' and every study ended by
	 * '~'. The trailing '~' yields an empty last entry when parsed.
	 */
	public String getStudiesString() {
		if (this.studyList.size() > 0) {
			String string = "";
			Vector params;
			for (int i = 0; i < this.studyList.size(); i++) {
				Study study;
				// The params and factors are cloned so that inserting the display name does not
				// change the study's own vectors.
				params = (Vector) (study = (Study) this.studyList.get(i))
						.getParams().clone();
				Vector vector2 = study.getFactors() != null ? (Vector) study
						.getFactors().clone() : new Vector();
				params.add(0, study.getDisplayName().trim());

				String string3 = "";

				for (int j = 0; j < params.size(); j++) {
					string3 = string3.concat(params.get(j).toString()).concat(
							"^");
				}

				for (int j = 0; j < vector2.size(); j++) {
					string3 = string3.concat("*ft")
							.concat(vector2.get(j).toString()).concat("^");
				}

				string = string.concat(string3).concat("~");
			}

			return string;
		}

		return "";
	}

	public Vector parseStudies(String string) {
		Vector vector = new Vector();
		String[] strings = string.split("\\~", -1);
		for (int i = 0; i < strings.length; i++) {
			vector.add(strings[i]);
		}

		return vector;
	}

	/**
	 * Before joining, the map entry for the current product is refreshed from the chart, and
	 * removed if the chart has no tools. The for-update appends "key@value" after each body run,
	 * and the body puts a '~' in front of every entry except the first.
	 */
	public String getAllToolSetting() {
		String string;
		if (this.productName != null) {
			if ((string = this.chart.getAllToolSetting()) != null
					&& string.length() > 0) {
				this.toolSettings.put(this.productName, string);
			} else {
				this.toolSettings.remove(this.productName);
			}
		}

		StringBuffer stringBuffer = new StringBuffer();

		String string3;
		for (Iterator iterator = this.toolSettings.keySet().iterator(); iterator
				.hasNext(); stringBuffer = stringBuffer
				.append(string3)
				.append("@")
				.append((String) this.toolSettings
						.get(string3))) {
			string3 = (String) iterator.next();
			if (stringBuffer.length() > 0) {
				stringBuffer = stringBuffer.append("~");
			}
		}

		return stringBuffer.toString();
	}

	/**
	 * This returns null when the dialog is cancelled, when a number fails to parse, or when an
	 * existing study is updated in place. A new study is returned only for a fresh add. Stored
	 * params must hold at least four entries to override the defaults, and the factor is read
	 * separately.
	 */
	private StudyReturnSet addBollingerStudy(Integer id,
			int paneIndex, Vector params, Vector factors, boolean askSettings,
			boolean update, Study existingStudy) {
		final String BOL_Interval = "10";
		final Color BOL_Color1 = Color.red;
		final Color BOL_Color2 = Color.blue;
		final Color BOL_Color3 = Color.green;
		final String BOL_Factor1 = "2";

		String bolInterval = BOL_Interval;
		Color bolColor1 = BOL_Color1;
		Color bolColor2 = BOL_Color2;
		Color bolColor3 = BOL_Color3;
		String bolFactor1 = BOL_Factor1;

		// A wrong type in the stored params stops the copy partway through. Values assigned before
		// the failure are kept and the rest stay at the defaults.
		if (params != null && params.size() >= 4) {
			try {
				bolInterval = (String) params.get(0);
				bolColor1 = (Color) params.get(1);
				bolColor2 = (Color) params.get(2);
				bolColor3 = (Color) params.get(3);
			} catch (Throwable error) {
				error.printStackTrace();
			}
		}

		if (factors != null && factors.size() >= 1) {
			try {
				bolFactor1 = (String) factors.get(0);
			} catch (Throwable error) {
				error.printStackTrace();
			}
		}

		if (askSettings) {
			DialogStudyEdit dialogStudyEdit;
			(dialogStudyEdit = new DialogStudyEdit(
					this.controlManager.getApplet(), getOwnerFrame(),
					this.resources.t("Bollinger Bands - BOL"), true, this.editable,
					update, existingStudy, id) {
				@Override
				public final Vector getFirstVector() {
					String interval = super
							.getNewString("Interval1");

					Color color1 = (Color) super
							.getNewValue("Color1");

					Color color2 = (Color) super
							.getNewValue("Color2");

					Color color3 = (Color) super
							.getNewValue("Color3");

					Vector params;
					(params = new Vector()).add(interval);
					params.add(color1);
					params.add(color2);
					params.add(color3);

					return params;
				}

				@Override
				public final Vector getSecondVector() {
					String factor1 = super.getNewString("Factor1");
					Vector factors;
					(factors = new Vector()).add(factor1);

					return factors;
				}

			}).addField("Interval1",
					this.resources.t("BOL Interval").concat(" : "), bolInterval,
					null, true, false, new NumberValidator(true));
			dialogStudyEdit.addField("Color1",
					this.resources.t("UB Color").concat(" : "), bolColor1,
					null, true, false, null);
			dialogStudyEdit.addField("Color2",
					this.resources.t("MB Color").concat(" : "), bolColor2,
					null, true, false, null);
			dialogStudyEdit.addField("Color3",
					this.resources.t("LB Color").concat(" : "), bolColor3,
					null, true, false, null);
			dialogStudyEdit.addField("Factor1",
					this.resources.t("Number of Standard Deviations").concat(
							" : "), bolFactor1, null, true, false,
					new NumberValidator(true));
			dialogStudyEdit.pack();
			Helper.show(this, dialogStudyEdit, true);
			if (dialogStudyEdit.isCancelled()) {
				return null;
			}

			bolInterval = dialogStudyEdit
					.getNewString("Interval1");
			bolColor1 = (Color) dialogStudyEdit
					.getNewValue("Color1");
			bolColor2 = (Color) dialogStudyEdit
					.getNewValue("Color2");
			bolColor3 = (Color) dialogStudyEdit
					.getNewValue("Color3");
			bolFactor1 = dialogStudyEdit
					.getNewString("Factor1");
		}

		try {
			int bolInterval2 = Integer.parseInt(bolInterval);
			Color bolColor1_ = bolColor1;
			Color bolColor2_ = bolColor2;
			Color bolColor3_ = bolColor3;
			// The standard-deviation factor must be a whole number. For example, "2.5" throws and
			// the study is silently not added.
			int bolFactor1_ = Integer.parseInt(bolFactor1);
			// When updating, the params are stored back as Integer and Color, not as the String
			// that was read in.
			if (update && existingStudy != null) {
				Vector vector2;
				(vector2 = new Vector()).add(new Integer(bolInterval2));
				vector2.add(bolColor1_);
				vector2.add(bolColor2_);
				vector2.add(bolColor3_);
				existingStudy.setParams(vector2);
				(vector2 = new Vector()).add(Integer.valueOf(bolFactor1_));
				existingStudy.setFactors(vector2);
				return null;
			}

			paneIndex = selectPane(paneIndex);
			return new StudyReturnSet(this.chart.addCanvasTA(16, bolInterval2,
					bolColor1_, bolColor2_, bolColor3_, bolFactor1_),
					paneIndex);
		} catch (NumberFormatException numberFormatException) {
			return null;
		}
	}

	/**
	 * This follows the same contract as addBollingerStudy. With no stored params, the colour is
	 * picked at random from ALL_COLORS. Stored params override the defaults only when there are
	 * exactly two of them.
	 */
	private StudyReturnSet addMassIndexStudy(Integer id,
			int paneIndex, Vector params, boolean askSettings, boolean update,
			Study existingStudy) {
		final String MI_Interval = "25";
		String string = MI_Interval;
		Color color1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];

		if (params != null && params.size() == 2) {
			try {
				string = (String) params.get(0);
				color1 = (Color) params.get(1);
			} catch (Throwable error) {
				error.printStackTrace();
			}
		}

		if (askSettings) {
			DialogStudyEdit dialogStudyEdit;
			(dialogStudyEdit = new DialogStudyEdit(
					this.controlManager.getApplet(), getOwnerFrame(),
					this.resources.t("Mass Index - MI"), true, this.editable,
					update, existingStudy, id) {
				@Override
				public final Vector getFirstVector() {
					String interval = super
							.getNewString("Interval1");

					Color color1 = (Color) super
							.getNewValue("Color1");

					Vector params;
					(params = new Vector()).add(interval);
					params.add(color1);

					return params;
				}

			}).addField("Interval1",
					this.resources.t("MI Interval").concat(" : "), string,
					null, true, false, new NumberValidator());
			dialogStudyEdit.addField("Color1",
					this.resources.t("MI Color").concat(" : "), color1, null,
					true, false, null);
			dialogStudyEdit.pack();
			Helper.show(this, dialogStudyEdit, true);
			if (dialogStudyEdit.isCancelled()) {
				return null;
			}

			string = dialogStudyEdit
					.getNewString("Interval1");
			color1 = (Color) dialogStudyEdit
					.getNewValue("Color1");
		}

		try {
			int miInterval = Integer.parseInt(string);
			Color color1_ = color1;
			if (update && existingStudy != null) {
				Vector vector;
				(vector = new Vector()).add(new Integer(miInterval));
				vector.add(color1_);
				existingStudy.setParams(vector);
				return null;
			}

			paneIndex = selectPane(paneIndex);
			return new StudyReturnSet(this.chart.addCanvasTA(29, miInterval,
					color1_), paneIndex);
		} catch (NumberFormatException numberFormatException) {
			return null;
		}
	}

	/**
	 * This follows the same contract as addMassIndexStudy, with RSI defaults. The interval
	 * defaults to 14 and the colour is random unless exactly two params are stored.
	 */
	private StudyReturnSet addRsiStudy(Integer id, int paneIndex,
			Vector params, boolean askSettings, boolean update,
			Study existingStudy) {
		final String RSI_Interval = "14";
		String string = RSI_Interval;
		Color color1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];

		if (params != null && params.size() == 2) {
			try {
				string = (String) params.get(0);
				color1 = (Color) params.get(1);
			} catch (Throwable error) {
				error.printStackTrace();
			}
		}

		if (askSettings) {
			DialogStudyEdit dialogStudyEdit;
			(dialogStudyEdit = new DialogStudyEdit(
					this.controlManager.getApplet(), getOwnerFrame(),
					this.resources.t("Relative Strength Index - RSI"), true,
					this.editable, update, existingStudy, id) {
				@Override
				public final Vector getFirstVector() {
					String interval = super
							.getNewString("Interval1");

					Color color1 = (Color) super
							.getNewValue("Color1");

					Vector params;
					(params = new Vector()).add(interval);
					params.add(color1);

					return params;
				}

			}).addField("Interval1",
					this.resources.t("RSI Interval").concat(" : "), string,
					null, true, false, new NumberValidator());
			dialogStudyEdit.addField("Color1",
					this.resources.t("RSI Color").concat(" : "), color1, null,
					true, false, null);
			dialogStudyEdit.pack();
			Helper.show(this, dialogStudyEdit, true);
			if (dialogStudyEdit.isCancelled()) {
				return null;
			}

			string = dialogStudyEdit
					.getNewString("Interval1");
			color1 = (Color) dialogStudyEdit
					.getNewValue("Color1");
		}

		try {
			int rsiInterval = Integer.parseInt(string);
			Color color1_ = color1;
			if (update && existingStudy != null) {
				Vector vector;
				(vector = new Vector()).add(new Integer(rsiInterval));
				vector.add(color1_);
				existingStudy.setParams(vector);
				return null;
			}

			paneIndex = selectPane(paneIndex);
			return new StudyReturnSet(this.chart.addCanvasTA(4, rsiInterval,
					color1_), paneIndex);
		} catch (NumberFormatException numberFormatException) {
			return null;
		}
	}

	/**
	 * This follows the same contract as addMassIndexStudy, with ATR defaults. The interval
	 * defaults to 10 and the colour is random unless exactly two params are stored.
	 */
	private StudyReturnSet addAtrStudy(Integer id,
			int paneIndex, Vector params, boolean askSettings, boolean update,
			Study existingStudy) {
		final String ATR_Interval = "10";
		String string = ATR_Interval;
		Color color1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];

		if (params != null && params.size() == 2) {
			try {
				string = (String) params.get(0);
				color1 = (Color) params.get(1);
			} catch (Throwable error) {
				error.printStackTrace();
			}
		}

		if (askSettings) {
			DialogStudyEdit dialogStudyEdit;
			(dialogStudyEdit = new DialogStudyEdit(
					this.controlManager.getApplet(), getOwnerFrame(),
					this.resources.t("Average True Range - ATR"), true,
					this.editable, update, existingStudy, id) {
				@Override
				public final Vector getFirstVector() {
					String interval = super
							.getNewString("Interval1");

					Color color1 = (Color) super
							.getNewValue("Color1");

					Vector params;
					(params = new Vector()).add(interval);
					params.add(color1);

					return params;
				}

			}).addField("Interval1",
					this.resources.t("ATR Interval").concat(" : "), string,
					null, true, false, new NumberValidator());
			dialogStudyEdit.addField("Color1",
					this.resources.t("ATR Color").concat(" : "), color1, null,
					true, false, null);
			dialogStudyEdit.pack();
			Helper.show(this, dialogStudyEdit, true);
			if (dialogStudyEdit.isCancelled()) {
				return null;
			}

			string = dialogStudyEdit
					.getNewString("Interval1");
			color1 = (Color) dialogStudyEdit
					.getNewValue("Color1");
		}

		try {
			int atrInterval = Integer.parseInt(string);
			Color color1_ = color1;

			if (update && existingStudy != null) {
				Vector params2;
				(params2 = new Vector()).add(new Integer(atrInterval));
				params2.add(color1_);
				existingStudy.setParams(params2);
				return null;
			}

			paneIndex = selectPane(paneIndex);
			return new StudyReturnSet(this.chart.addCanvasTA(24, atrInterval,
					color1_), paneIndex);
		} catch (NumberFormatException numberFormatException) {
			return null;
		}
	}

    /*
     * Chart panel that builds technical-analysis studies; each create method shows an optional edit
     * dialog, parses its interval text and either updates an existing study or adds a new one.
     */

	private StudyReturnSet createMacdStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		String p1 = "12", p2 = "26", p3 = "9";
		Color c1 = Color.gray, c2 = Color.red, c3 = Color.blue;
		// MACD accepts six or more entries and reads the first six, unlike the other studies,
		// which need an exact size.
		if (params != null && params.size() >= 6) {
			// A wrong element type throws ClassCastException part way through, so the fields
			// assigned before the failure keep the stored values and the rest keep the defaults.
			try {
				p1 = (String) params.get(0);
				p2 = (String) params.get(1);
				p3 = (String) params.get(2);
				c1 = (Color) params.get(3);
				c2 = (Color) params.get(4);
				c3 = (Color) params.get(5);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("MACD"), true, this.editable, update, study,
					type) {
				@Override
				public final Vector getFirstVector() {
					String param1 = super.getNewString("Interval1");
					String param2 = super.getNewString("Interval2");
					String param3 = super.getNewString("Interval3");
					Color color1 = (Color) super.getNewValue("Color1");
					Color color2 = (Color) super.getNewValue("Color2");
					Color color3 = (Color) super.getNewValue("Color3");

					Vector result = new Vector();
					result.add(param1);
					result.add(param2);
					result.add(param3);
					result.add(color1);
					result.add(color2);
					result.add(color3);
					return result;
				}
			};
			// The field keys must match those read in getFirstVector and after the dialog closes;
			// a key mismatch yields missing values.
			dialog.addField("Interval1", this.resources.t("MACD Short-Interval").concat(" : "), p1,
					null, true, false, new NumberValidator());
			dialog.addField("Interval2", this.resources.t("MACD Long-Interval").concat(" : "), p2,
					null, true, false, new NumberValidator());
			dialog.addField("Interval3", this.resources.t("MACD Signal-Interval").concat(" : "),
					p3, null, true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("Histogram Color").concat(" : "), c1, null,
					true, false, null);
			dialog.addField("Color2", this.resources.t("MACD Color").concat(" : "), c2, null, true,
					false, null);
			dialog.addField("Color3", this.resources.t("Signal Color").concat(" : "), c3, null,
					true, false, null);

			dialog.pack();
			// The dialog is shown modally, so the cancel check below runs only after the user
			// closes it.
			Helper.show(this, dialog, true);

			// A cancelled dialog returns null before any parsing, so neither setParams nor
			// addCanvasTA runs.
			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				p2 = dialog.getNewString("Interval2");
				p3 = dialog.getNewString("Interval3");
				c1 = (Color) dialog.getNewValue("Color1");
				c2 = (Color) dialog.getNewValue("Color2");
				c3 = (Color) dialog.getNewValue("Color3");
			}
		}
		try {
			// All three intervals are parsed before anything is changed, so one bad value leaves
			// the study untouched and the method returns null.
			int interval1 = Integer.parseInt(p1);
			int interval2 = Integer.parseInt(p2);
			int interval3 = Integer.parseInt(p3);
			Color color1 = c1, color2 = c2, color3 = c3;

			// With update set but study null, control falls through to the add branch and a new
			// study is created instead.
			if (update && study != null) {
				Vector newParam = new Vector();
				// The study receives Integer objects, while the dialog and stored params use
				// Strings; conversion happens only here.
				newParam.add(new Integer(interval1));
				newParam.add(new Integer(interval2));
				newParam.add(new Integer(interval3));
				newParam.add(color1);
				newParam.add(color2);
				newParam.add(color3);
				study.setParams(newParam);
			} else {
				// selectPane runs before addCanvasTA, and its result is returned as the index
				// alongside the new study.
				int org_panel = this.selectPane(select);
				// Argument order is interval then colour for each line: short interval with
				// histogram colour, long with MACD colour, signal with signal colour.
				Study ta = this.chart.addCanvasTA(8, interval1, color1, interval2, color2, interval3,
						color3);
				// Only the add branch returns a result; a successful update falls through to
				// return null, the same as a parse failure.
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createMomStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		String p1 = "10";
		// The default colour is drawn at random from ALL_COLORS, so two new studies made without
		// params may differ in colour; SMA and MACD use fixed defaults instead.
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		// Stored params count only when there are exactly two entries, the interval String
		// followed by its Color.
		if (params != null && params.size() == 2) {
			try {
				p1 = (String) params.get(0);
				c1 = (Color) params.get(1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("MOM"), true, this.editable, update, study,
					type) {
				@Override
				public final Vector getFirstVector() {
					String str1 = super.getNewString("Interval1");
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("MOM Interval").concat(" : "), p1, null,
					true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("MOM Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval = Integer.parseInt(p1);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(11, interval, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createWadStudy(Integer type, int select, Vector params,
			boolean showDlg, boolean update, Study study) {
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		// WAD has no interval, so its only stored parameter is the colour.
		if (params != null && params.size() == 1) {
			try {
				c1 = (Color) params.get(0);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources
							.t("Williams Accumulation Distribution - WAD"), true, this.editable,
					update, study, type) {
				@Override
				public final Vector getFirstVector() {
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Color1", this.resources.t("WAD Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else
				c1 = (Color) dialog.getNewValue("Color1");
		}
		// Nothing in this block parses text, so the NumberFormatException handler is never reached
		// here.
		try {
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(20, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createRocStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		String p1 = "10";
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		if (params != null && params.size() == 2) {
			try {
				p1 = (String) params.get(0);
				c1 = (Color) params.get(1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("Rate of Change - ROC"), true,
					this.editable, update, study, type) {
				@Override
				public final Vector getFirstVector() {
					String str1 = super.getNewString("Interval1");
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("ROC Interval").concat(" : "), p1, null,
					true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("ROC Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval = Integer.parseInt(p1);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(9, interval, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createStdDevStudy(Integer type, int select, Vector params,
			boolean showDlg, boolean update, Study study) {
		// Without a dialog or stored params, the second value stays "2"; only the dialog path
		// forces it to "1".
		String p1 = "10";
		String p2 = "2";
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		// Stored params are used only when there are exactly three entries (interval, second
		// value, colour); any other size keeps the defaults.
		if (params != null && params.size() == 3) {
			try {
				p1 = (String) params.get(0);
				p2 = (String) params.get(1);
				c1 = (Color) params.get(2);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("Standard Deviation - StdDev"), true,
					this.editable, update, study, type) {
				@Override
				public final Vector getFirstVector() {
					String str1 = super.getNewString("Interval1");
					// The dialog has no field for the second StdDev value, so the vector it hands
					// back always carries "1" here.
					String str2 = "1";
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(str2);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("SD Interval").concat(" : "), p1, null,
					true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("SD Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				// A dialog-edited StdDev study always gets a second value of "1", even when the
				// stored params held another number such as "2".
				p2 = "1";
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval1 = Integer.parseInt(p1);
			int interval2 = Integer.parseInt(p2);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval1));
				newParam.add(new Integer(interval2));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(22, interval1, interval2, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createWcStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		// The WC weight defaults to 2, and its text passes through the same number check and
		// parsing as the intervals.
		String p1 = "2";
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		if (params != null && params.size() == 2) {
			try {
				p1 = (String) params.get(0);
				c1 = (Color) params.get(1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("Weighted Close - WC"), true, this.editable,
					update, study, type) {
				@Override
				public final Vector getFirstVector() {
					String str1 = super.getNewString("Interval1");
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("WC Weight").concat(" : "), p1, null, true,
					false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("WC Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval = Integer.parseInt(p1);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(19, interval, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createSmaStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		String p1 = "10";
		// SMA defaults to red rather than a random palette colour.
		Color c1 = Color.red;
		if (params != null && params.size() == 2) {
			try {
				p1 = (String) params.get(0);
				c1 = (Color) params.get(1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("Simple Moving Average - SMA"), true,
					this.editable, update, study, type) {
				@Override
				public final Vector getFirstVector() {
					String str1 = super.getNewString("Interval1");
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("SMA Interval").concat(" : "), p1, null,
					true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("SMA Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval = Integer.parseInt(p1);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(1, interval, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createEmaStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		String p1 = "10";
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];

		if (params != null && params.size() == 2) {
			try {
				p1 = (String) params.get(0);
				c1 = (Color) params.get(1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("Exponential Moving Average - EMA"), true,
					this.editable, update, study, type) {
				@Override
				public final Vector getFirstVector() {
					String str1 = super.getNewString("Interval1");
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("EMA Interval").concat(" : "), p1, null,
					true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("EMA Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval = Integer.parseInt(p1);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(2, interval, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createWmaStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		String p1 = "10";
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		if (params != null && params.size() == 2) {
			try {
				p1 = (String) params.get(0);
				c1 = (Color) params.get(1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("Weighted Moving Average - WMA"), true,
					this.editable, update, study, type) {
				@Override
				public final Vector getFirstVector() {
					String str1 = super.getNewString("Interval1");
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("WMA Interval").concat(" : "), p1, null,
					true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("WMA Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval = Integer.parseInt(p1);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(3, interval, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createCvStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		String p1 = "10";
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		if (params != null && params.size() == 2) {
			try {
				p1 = (String) params.get(0);
				c1 = (Color) params.get(1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("Chaikin Volatility - CV"), true,
					this.editable, update, study, type) {
				@Override
				public final Vector getFirstVector() {
					String str1 = super.getNewString("Interval1");
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("CV Interval").concat(" : "), p1, null,
					true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("CV Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval = Integer.parseInt(p1);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(21, interval, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}


    /**
     * Builds or updates a DPO study. Saved params must be exactly [interval text, Color]; any
     * other size falls back to interval "10" and a random palette color. Returns null when the
     * dialog is cancelled, when the interval is not an integer, and also whenever an existing
     * study is updated in place.
     */
    private StudyReturnSet createDpoStudy(final Integer strStdyID, int strParam, Vector params, boolean openDialog, boolean avoidStudy, Study study) {
        String interval1Text = "10";
        // Picked before params are read, so the random draw happens even when saved params replace
        // it.
        Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
        if (params != null && params.size() == 2) {
            try {
                interval1Text = (String) params.get(0);
                color = (Color) params.get(1);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Detrended Price Oscillator - DPO"), true, this.editable, avoidStudy, study, strStdyID) {
                @Override
                public final Vector getFirstVector() {
                    String newInterval1 = super.getNewString("Interval1");
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Vector result;
                    (result = new Vector()).add(newInterval1);
                    result.add(newColor1);
                    return result;
                }
            };
            dialog.addField("Interval1", resources.t("DPO Interval") + " : ", interval1Text, null, true, false, new NumberValidator());
            dialog.addField("Color1", resources.t("DPO Color") + " : ", color, null, true, false, null);
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            interval1Text = dialog.getNewString("Interval1");
            color = (Color) dialog.getNewValue("Color1");
        }

        StudyReturnSet returnSet = null;
        try {
            int interval1 = Integer.parseInt(interval1Text);
            Color studyColor = color;
            // an existing study is only updated in place
            if (avoidStudy && study != null) {
                Vector params1;
                (params1 = new Vector()).add(new Integer(interval1));
                params1.add(studyColor);
                study.setParams(params1);
            }
            else {
                // The pane is chosen before the chart study is created; selectPane is called even
                // though the study id passed to addCanvasTA is fixed.
                int pane1 = selectPane(strParam);
                Study study2 = chart.addCanvasTA(28, interval1, studyColor);
                returnSet = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return returnSet;
    }

    /**
     * Builds or updates a PO study from a long and a short interval. Saved params must have
     * exactly 4 elements, [long, short, color, color], matching what getFirstVector returns; the
     * fourth element is never read.
     */
    private StudyReturnSet createPoStudy(final Integer strStdyID, int strParam, Vector params, boolean openDialog, boolean avoidStudy, Study study) {
        String interval1Text = "14";
        String interval2Text = "9";
        Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
        if (params != null && params.size() == 4) {
            try {
                interval1Text = (String) params.get(0);
                interval2Text = (String) params.get(1);
                color = (Color) params.get(2);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Price Oscillator - PO"), true, this.editable, avoidStudy, study, strStdyID) {
                @Override
                public final Vector getFirstVector() {
                    String newInterval1 = super.getNewString("Interval1");
                    String newInterval2 = super.getNewString("Interval2");
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Vector result;
                    (result = new Vector()).add(newInterval1);
                    result.add(newInterval2);
                    result.add(newColor1);
                    // The single color is stored twice so the saved list keeps 4 entries, which is
                    // the size check the loader requires.
                    result.add(newColor1);
                    return result;
                }

            };
            dialog.addField("Interval1", resources.t("PO LongInterval") + " : ", interval1Text, null, true, false, new NumberValidator());
            dialog.addField("Interval2", resources.t("PO ShortInterval") + " : ", interval2Text, null, true, false, new NumberValidator());
            dialog.addField("Color1", resources.t("PO Color") + " : ", color, null, true, false, null);
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            interval1Text = dialog.getNewString("Interval1");
            interval2Text = dialog.getNewString("Interval2");
            color = (Color) dialog.getNewValue("Color1");
        }

        StudyReturnSet returnSet = null;
        try {
            int interval1 = Integer.parseInt(interval1Text);
            int interval2 = Integer.parseInt(interval2Text);
            Color studyColor = color;
            if (avoidStudy && study != null) {
                Vector params1;
                (params1 = new Vector()).add(new Integer(interval1));
                params1.add(new Integer(interval2));
                params1.add(studyColor);
                // The study receives the same color for both of its lines, mirroring the two color
                // arguments passed to addCanvasTA below.
                params1.add(studyColor);
                study.setParams(params1);
            }
            else {
                int pane1 = selectPane(strParam);
                // Argument order is (long interval, color, short interval, color); with defaults
                // this is addCanvasTA(10, 14, c, 9, c).
                Study study2 = chart.addCanvasTA(10, interval1, studyColor, interval2, studyColor);
                returnSet = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return returnSet;
    }

    /**
     * Builds or updates an SSTO study with three intervals and two colors; saved params must be
     * exactly [K fast, K slow, D slow, K color, D color]. Defaults are 14, 3, 9 with red and blue
     * rather than a random color.
     */
    private StudyReturnSet createSstoStudy(final Integer strStdyID, int strParam, Vector params, boolean openDialog, boolean avoidStudy, Study study) {
        String interval1Text = "14";
        String interval2Text = "3";
        String interval3Text = "9";
        Color color = Color.red;
        Color color2 = Color.blue;
        if (params != null && params.size() == 5) {
            try {
                interval1Text = (String) params.get(0);
                interval2Text = (String) params.get(1);
                interval3Text = (String) params.get(2);
                color = (Color) params.get(3);
                color2 = (Color) params.get(4);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Slow Stochastic Oscillator - SSTO"), true, this.editable, avoidStudy, study, strStdyID) {
                @Override
                public final Vector getFirstVector() {
                    String newInterval1 = super.getNewString("Interval1");
                    String newInterval2 = super.getNewString("Interval2");
                    String newInterval3 = super.getNewString("Interval3");
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Color newColor2 = (Color) super.getNewValue("Color2");
                    Vector result;
                    (result = new Vector()).add(newInterval1);
                    result.add(newInterval2);
                    result.add(newInterval3);
                    result.add(newColor1);
                    result.add(newColor2);
                    return result;
                }
            };
            dialog.addField("Interval1", resources.t("K Fast Interval") + " : ", interval1Text, null, true, false, new NumberValidator());
            dialog.addField("Interval2", resources.t("K Slow Interval") + " : ", interval2Text, null, true, false, new NumberValidator());
            dialog.addField("Interval3", resources.t("D Slow Interval") + " : ", interval3Text, null, true, false, new NumberValidator());
            dialog.addField("Color1", resources.t("SSTO K Color") + " : ", color, null, true, false, null);
            dialog.addField("Color2", resources.t("SSTO D Color") + " : ", color2, null, true, false, null);
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            interval1Text = dialog.getNewString("Interval1");
            interval2Text = dialog.getNewString("Interval2");
            interval3Text = dialog.getNewString("Interval3");
            color = (Color) dialog.getNewValue("Color1");
            color2 = (Color) dialog.getNewValue("Color2");
        }
        StudyReturnSet p = null;
        try {
            int interval1 = Integer.parseInt(interval1Text);
            int interval2 = Integer.parseInt(interval2Text);
            int interval3 = Integer.parseInt(interval3Text);
            Color color3 = color;
            Color color4 = color2;
            if (avoidStudy && study != null) {
                Vector params1;
                (params1 = new Vector()).add(new Integer(interval1));
                params1.add(new Integer(interval2));
                params1.add(new Integer(interval3));
                params1.add(color3);
                params1.add(color4);
                study.setParams(params1);
            }
            else {
                int pane1 = selectPane(strParam);
                // Intervals and colors interleave here, (14, red, 3, blue, 9) by default, whereas
                // setParams above receives all three intervals first and then both colors.
                Study study2 = chart.addCanvasTA(6, interval1, color3, interval2, color4, interval3);
                p = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return p;
    }

    /**
     * Builds or updates an FSTO study; saved params must be exactly [K interval, D interval, K
     * color, D color]. Defaults are 14 and 9 with red and blue.
     */
    private StudyReturnSet createFstoStudy(final Integer strStdyID, int strParam, Vector params, boolean openDialog, boolean avoidStudy, Study study) {
        String interval1Text = "14";
        String interval2Text = "9";
        Color color = Color.red;
        Color color2 = Color.blue;
        if (params != null && params.size() == 4) {
            try {
                interval1Text = (String) params.get(0);
                interval2Text = (String) params.get(1);
                color = (Color) params.get(2);
                color2 = (Color) params.get(3);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Fast Stochastic Oscillator - FSTO"), true, this.editable, avoidStudy, study, strStdyID) {
                @Override
                public final Vector getFirstVector() {
                    String newInterval1 = super.getNewString("Interval1");
                    String newInterval2 = super.getNewString("Interval2");
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Color newColor2 = (Color) super.getNewValue("Color2");
                    Vector result;
                    (result = new Vector()).add(newInterval1);
                    result.add(newInterval2);
                    result.add(newColor1);
                    result.add(newColor2);
                    return result;
                }
            };
            dialog.addField("Interval1", resources.t("K Interval") + " : ", interval1Text, null, true, false, new NumberValidator());
            dialog.addField("Interval2", resources.t("D Interval") + " : ", interval2Text, null, true, false, new NumberValidator());
            dialog.addField("Color1", resources.t("FSTO K Color") + " : ", color, null, true, false, null);
            dialog.addField("Color2", resources.t("FSTO D Color") + " : ", color2, null, true, false, null);
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            interval1Text = dialog.getNewString("Interval1");
            interval2Text = dialog.getNewString("Interval2");
            color = (Color) dialog.getNewValue("Color1");
            color2 = (Color) dialog.getNewValue("Color2");
        }
        StudyReturnSet p = null;
        try {
            int interval1 = Integer.parseInt(interval1Text);
            int interval2 = Integer.parseInt(interval2Text);
            Color color3 = color;
            Color color4 = color2;
            if (avoidStudy && study != null) {
                Vector params1;
                (params1 = new Vector()).add(new Integer(interval1));
                params1.add(new Integer(interval2));
                params1.add(color3);
                params1.add(color4);
                study.setParams(params1);
            }
            else {
                int pane1 = selectPane(strParam);
                // Interleaved order (K interval, K color, D interval, D color), e.g. (14, red, 9,
                // blue) by default.
                Study study2 = chart.addCanvasTA(5, interval1, color3, interval2, color4);
                p = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return p;
    }

    /**
     * Builds or updates a KD study with one interval and two colors; saved params must be exactly
     * [interval, K color, D color]. The dialog key here is "Interval", not "Interval1" as in the
     * other studies.
     */
    private StudyReturnSet createKdStudy(final Integer strStdyID, int strParam, Vector params, boolean openDialog, boolean avoidStudy, Study study) {
        String interval1Text = "9";
        Color color = Color.red;
        Color color2 = Color.blue;
        if (params != null && params.size() == 3) {
            try {
                interval1Text = (String) params.get(0);
                color = (Color) params.get(1);
                color2 = (Color) params.get(2);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Stochastic Lines - KD"), true, this.editable, avoidStudy, study, strStdyID) {
                @Override
                public final Vector getFirstVector() {
                    String newInterval = super.getNewString("Interval");
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Color newColor2 = (Color) super.getNewValue("Color2");
                    Vector result;
                    (result = new Vector()).add(newInterval);
                    result.add(newColor1);
                    result.add(newColor2);
                    return result;
                }
            };
            dialog.addField("Interval", resources.t("KD Interval") + " : ", interval1Text, null, true, false, new NumberValidator());
            dialog.addField("Color1", resources.t("K Color") + " : ", color, null, true, false, null);
            dialog.addField("Color2", resources.t("D Color") + " : ", color2, null, true, false, null);
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            interval1Text = dialog.getNewString("Interval");
            color = (Color) dialog.getNewValue("Color1");
            color2 = (Color) dialog.getNewValue("Color2");
        }
        StudyReturnSet p = null;
        try {
            int interval1 = Integer.parseInt(interval1Text);
            Color color3 = color;
            Color color4 = color2;
            if (avoidStudy && study != null) {
                Vector params1;
                (params1 = new Vector()).add(new Integer(interval1));
                params1.add(color3);
                params1.add(color4);
                study.setParams(params1);
            }
            else {
                int pane1 = selectPane(strParam);
                // The D color is passed for both of the last two color arguments, while setParams
                // above stores only two colors.
                Study study2 = chart.addCanvasTA(52, interval1, color3, color4, color4);
                p = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return p;
    }

    /**
     * Builds or updates a W%R study; saved params must be exactly [interval text, Color],
     * defaulting to interval "10" and a random palette color.
     */
    private StudyReturnSet createWilliamsStudy(final Integer strStdyID, int strParam, Vector params, boolean openDialog, boolean avoidStudy, Study study) {
        String interval1Text = "10";
        Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
        if (params != null && params.size() == 2) {
            try {
                interval1Text = (String) params.get(0);
                color = (Color) params.get(1);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Williams % R - W%R"), true, this.editable, avoidStudy, study, strStdyID) {
                @Override
                public final Vector getFirstVector() {
                    String newInterval1 = super.getNewString("Interval1");
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Vector result;
                    (result = new Vector()).add(newInterval1);
                    result.add(newColor1);
                    return result;
                }
            };
            dialog.addField("Interval1", resources.t("W%R Interval") + " : ", interval1Text, null, true, false, new NumberValidator());
            dialog.addField("Color1", resources.t("W%R Color") + " : ", color, null, true, false, null);
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            interval1Text = dialog.getNewString("Interval1");
            color = (Color) dialog.getNewValue("Color1");
        }

        StudyReturnSet returnSet = null;
        try {
            int interval1 = Integer.parseInt(interval1Text);
            Color studyColor = color;
            if (avoidStudy && study != null) {
                Vector params1;
                (params1 = new Vector()).add(new Integer(interval1));
                params1.add(studyColor);
                study.setParams(params1);
            }
            else {
                int pane1 = selectPane(strParam);
                Study study2 = chart.addCanvasTA(13, interval1, studyColor);
                returnSet = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return returnSet;
    }

    /**
     * Builds or updates an envelope study from an interval and a percent, both parsed as integers,
     * so a fractional percent such as "1.5" makes the method return null. Saved params use the
     * same 4-element layout as PO with the color repeated.
     */
    private StudyReturnSet createEnvelopeStudy(final Integer strStdyID, int strParam, Vector params, boolean openDialog, boolean avoidStudy, Study study) {
        String interval1Text = "10";
        String interval2Text = "1";
        Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
        if (params != null && params.size() == 4) {
            try {
                interval1Text = (String) params.get(0);
                interval2Text = (String) params.get(1);
                color = (Color) params.get(2);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Envelopes - ENV"), true, this.editable, avoidStudy, study, strStdyID) {
                @Override
                public final Vector getFirstVector() {
                    String newInterval1 = super.getNewString("Interval1");
                    String newInterval2 = super.getNewString("Interval2");
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Vector result;
                    (result = new Vector()).add(newInterval1);
                    result.add(newInterval2);
                    result.add(newColor1);
                    // Stored twice to keep the saved list at the 4 elements the size check above
                    // requires.
                    result.add(newColor1);
                    return result;
                }
            };
            dialog.addField("Interval1", resources.t("ENV Interval") + " : ", interval1Text, null, true, false, new NumberValidator());
            dialog.addField("Interval2", resources.t("ENV Percent") + " : ", interval2Text, null, true, false, new NumberValidator());
            dialog.addField("Color1", resources.t("ENV Color") + " : ", color, null, true, false, null);
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            interval1Text = dialog.getNewString("Interval1");
            interval2Text = dialog.getNewString("Interval2");
            color = (Color) dialog.getNewValue("Color1");
        }

        StudyReturnSet returnSet = null;
        try {
            int interval1 = Integer.parseInt(interval1Text);
            int interval2 = Integer.parseInt(interval2Text);
            Color studyColor = color;
            if (avoidStudy && study != null) {
                Vector params1;
                (params1 = new Vector()).add(new Integer(interval1));
                params1.add(new Integer(interval2));
                params1.add(studyColor);
                params1.add(studyColor);
                study.setParams(params1);
            }
            else {
                int pane1 = selectPane(strParam);
                Study study2 = chart.addCanvasTA(12, interval1, studyColor, interval2, studyColor);
                returnSet = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return returnSet;
    }

    /**
     * Builds or updates a SAR study. Color and factors are kept in two separate vectors:
     * colorParams must be exactly [Color] and factorParams exactly [step text, max step text],
     * each falling back independently to defaults (random color, 0.02, 0.2).
     */
    private StudyReturnSet createSarStudy(final Integer strStdyID, int strParam, Vector colorParams, Vector factorParams, boolean openDialog, boolean avoidStudy, Study study) {
        Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
        String step = "0.02";
        String maxStep = "0.2";
        if (colorParams != null && colorParams.size() == 1) {
            try {
                color = (Color) colorParams.get(0);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }
        if (factorParams != null && factorParams.size() == 2) {
            try {
                step = (String) factorParams.get(0);
                maxStep = (String) factorParams.get(1);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Parabolic - SAR"), true, this.editable, avoidStudy, study, strStdyID) {

                @Override
                public final Vector getFirstVector() {
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Vector result;
                    (result = new Vector()).add(newColor1);
                    return result;
                }

                // Factors travel separately from params because SAR needs decimal values; the
                // other studies only return getFirstVector.
                @Override
                public final Vector getSecondVector() {
                    String newFactor1 = super.getNewString("Factor1");
                    String newFactor2 = super.getNewString("Factor2");
                    Vector result;
                    (result = new Vector()).add(newFactor1);
                    result.add(newFactor2);
                    return result;
                }

            };
            dialog.addField("Color1", resources.t("SAR Color") + " : ", color, null, true, false, null);
            dialog.addField("Factor1", resources.t("Step") + " : ", step, null, true, false, new NumberValidator());
            dialog.addField("Factor2", resources.t("Max. Step") + " : ", maxStep, null, true, false, new NumberValidator());
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            color = (Color) dialog.getNewValue("Color1");
            step = dialog.getNewString("Factor1");
            maxStep = dialog.getNewString("Factor2");
        }

        StudyReturnSet returnSet = null;
        try {
            Color studyColor = color;
            // Parsed as doubles, unlike the integer intervals of the other studies, so "0.02" is
            // accepted here; a non-numeric value still returns null.
            double stepValue = Double.parseDouble(step);
            double maxStepValue = Double.parseDouble(maxStep);
            if (avoidStudy && study != null) {
                // On update, color and factors are applied in two separate calls; the params1
                // variable is reused for the factor vector.
                Vector params1;
                (params1 = new Vector()).add(studyColor);
                study.setParams(params1);
                (params1 = new Vector()).add(Double.valueOf(stepValue));
                params1.add(Double.valueOf(maxStepValue));
                study.setFactors(params1);
            }
            else {
                int pane1 = selectPane(strParam);
                // Default call is addCanvasTA(15, color, 0.02, 0.2).
                Study study2 = chart.addCanvasTA(15, studyColor, stepValue, maxStepValue);
                returnSet = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return returnSet;
    }

    // Control for Technical Analysis chart
    //

	/**
	 * Show parameter setting dialog for Alligator Study and if user confirm it
	 * will be added to chart. If user cancels the dialog, no study is created.
	 * If readOnly is set and a study is given, only its parameters are changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addAlligator(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {
		String jawPeriod = "13";
		String teethPeriod = "8";
		String lipsPeriod = "5";
		// Final copies of the period strings, so the anonymous dialog subclass below can capture
		// them.
		String preJawPeriod = jawPeriod;
		String preTeethPeriod = teethPeriod;
		String preLipsPeriod = lipsPeriod;
		Color jawColor = Color.blue;
		Color teethColor = Color.red;
		Color lipsColor = Color.green;

		// Saved parameters replace the defaults only when exactly six entries are present. Entries
		// are read in order: jaw, teeth and lips periods as strings, then their three colors.
		if (params != null && params.size() == 6) {
			try {
				jawPeriod = (String) params.get(0);
				teethPeriod = (String) params.get(1);
				lipsPeriod = (String) params.get(2);
				jawColor = (Color) params.get(3);
				teethColor = (Color) params.get(4);
				lipsColor = (Color) params.get(5);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Alligator"), true, this.editable, readOnly, reference,
					oldStudyId) {

				@Override
				public final Vector getFirstVector() {

					// Periods are not fields in this dialog, so the returned vector always carries
					// the periods in effect when the dialog opened.
					String newJawPeriod = preJawPeriod;
					String newTeethPeriod = preTeethPeriod;
					String newLipsPeriod = preLipsPeriod;

					Color jawColor;
					Color teethColor;
					Color lipsColor;

					jawColor = (Color) getNewValue("Color1");
					teethColor = (Color) getNewValue("Color2");
					lipsColor = (Color) getNewValue("Color3");

					Vector params = new Vector();
					params.add(newJawPeriod); // #0 Jaw Time Periods
					params.add(newTeethPeriod); // #1 Teeth Time Periods
					params.add(newLipsPeriod); // #2 Lips Time Periods
					params.add(jawColor); // #3 Jaw Color
					params.add(teethColor); // #4 Teeth Color
					params.add(lipsColor); // #5 Lips Color
					return params;
				}
			};

			dialog.addField("Color1", resources.t("Alligator's Jaw Color").concat(" : "), jawColor, null, true, false, null);
			dialog.addField("Color2", resources.t("Alligator's Teeth Color").concat(" : "), teethColor, null, true, false, null);
			dialog.addField("Color3", resources.t("Alligator's Lips Color").concat(" : "), lipsColor, null, true, false, null);

			dialog.pack();

			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			// Only the three colors are read back; the period strings kept above are what gets
			// parsed below.
			jawColor = (Color) dialog.getNewValue("Color1");
			teethColor = (Color) dialog.getNewValue("Color2");
			lipsColor = (Color) dialog.getNewValue("Color3");
		}

		try {
			// A non-numeric period throws NumberFormatException, which makes the method return
			// null without creating or modifying anything.
			int jawPeriodInt = Integer.parseInt(jawPeriod);
			int teethPeriodInt = Integer.parseInt(teethPeriod);
			int lipsPeriodInt = Integer.parseInt(lipsPeriod);

			Color jaw = jawColor;
			Color teeth = teethColor;
			Color lips = lipsColor;

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				newParams.add(new Integer(jawPeriodInt));
				newParams.add(new Integer(teethPeriodInt));
				newParams.add(new Integer(lipsPeriodInt));
				newParams.add(jaw);
				newParams.add(teeth);
				newParams.add(lips);
				reference.setParams(newParams);

				// no study available to return
				return null;
			}

			// create
			int n = selectPane(pane);
			// The leading number is the study-type code passed to addCanvasTA; the remaining
			// arguments follow the order this overload expects.
			Study study = chart.addCanvasTA(51, jawPeriodInt, jaw, teethPeriodInt, teeth, lipsPeriodInt, lips);

			// return newly created instance and index
			return new StudyReturnSet(study, n);

		} catch (NumberFormatException ex) {

		}
		return null;
	}

	/**
	 * Show parameter setting dialog for Average Directional Index - ADX Study and
	 * if user confirm it will be added to chart. If user cancels the dialog, no
	 * study is created. If readOnly is set and a study is given, only its
	 * parameters are changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addAdx(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {
		String period = "14";
		Color adxColor = Color.blue;
		Color pdiColor = Color.green;
		Color mdiColor = Color.red;
		// At least four entries are required: period string, then ADX, +DI and -DI colors. Extra
		// entries are ignored.
		if (params != null && params.size() >= 4) {
			try {
				period = (String) params.get(0);
				adxColor = (Color) params.get(1);
				pdiColor = (Color) params.get(2);
				mdiColor = (Color) params.get(3);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Average Directional Index - ADX"), true, this.editable,
					readOnly, reference, oldStudyId) {
				@Override
				public final Vector getFirstVector() {
					// The interval is read as text; it is parsed to int only after the dialog
					// closes.
					String p = getNewString("Interval1");

					Color vadx, vpdi, vmdi;
					vadx = (Color) getNewValue("Color1");
					vpdi = (Color) getNewValue("Color2");
					vmdi = (Color) getNewValue("Color3");

					Vector params = new Vector();
					params.add(p); // #0
					params.add(vadx); // #1
					params.add(vpdi); // #2
					params.add(vmdi); // #3
					return params;
				}
			};

			// The NumberValidator is attached to the interval field, and Integer.parseInt below is
			// still caught in case the text is not an integer.
			dialog.addField("Interval1", resources.t("ADX Interval").concat(" : "), period, null, true, false, new NumberValidator());
			dialog.addField("Color1", resources.t("Average Directional Index").concat(" : "), adxColor, null, true, false, null);
			dialog.addField("Color2", resources.t("Positive Directional Indicator").concat(" : "), pdiColor, null, true, false, null);
			dialog.addField("Color3", resources.t("Negative Directional Indeicator").concat(" : "), mdiColor, null, true, false, null);
			dialog.pack();
			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			period = dialog.getNewString("Interval1");
			adxColor = (Color) dialog.getNewValue("Color1");
			pdiColor = (Color) dialog.getNewValue("Color2");
			mdiColor = (Color) dialog.getNewValue("Color3");
		}

		try {
			int aInt = Integer.parseInt(period);

			Color a = adxColor;
			Color pdi = pdiColor;
			Color mdi = mdiColor;

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				// Edited parameters use the same order as creation: period as Integer, then the
				// three colors.
				newParams.add(new Integer(aInt));
				newParams.add(a);
				newParams.add(pdi);
				newParams.add(mdi);
				reference.setParams(newParams);
				// no study available to return
				return null;
			}

			int n = selectPane(pane);
			// Argument order is period, ADX color, +DI color, -DI color.
			Study study = chart.addCanvasTA(53, aInt, a, pdi, mdi);

			// return newly created instance and index
			return new StudyReturnSet(study, n);

		} catch (NumberFormatException ex) {

		}
		return null;
	}

	/**
	 * Show parameter setting dialog for Keltner Channel - KC Study and if user
	 * confirm it will be added to chart. If user cancels the dialog, no study is
	 * created. If readOnly is set and a study is given, only its parameters are
	 * changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addKeltner(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {
		Color mac = Color.white.darker();
		Color hlc = Color.blue;
		String interval = "12";
		String factor = "1.0";
		// The saved layout is interval, center color, band color, then factor. This differs from
		// the argument order of addCanvasTA below.
		if (params != null && params.size() >= 4) {
			try {
				interval = (String) params.get(0);
				mac = (Color) params.get(1);
				hlc = (Color) params.get(2);
				factor = (String) params.get(3);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Keltner Channel - KC"), true, this.editable, readOnly,
					reference, oldStudyId) {
				@Override
				public final Vector getFirstVector() {
					String p, f;
					p = getNewString("Interval1");
					f = getNewString("Factor1");

					Color cma, chlb;
					cma = (Color) getNewValue("Color1");
					chlb = (Color) getNewValue("Color2");

					Vector params = new Vector();
					params.add(p); // #0
					params.add(cma); // #1
					params.add(chlb); // #2
					params.add(f); // #3
					return params;
				}
			};

			dialog.addField("Interval1", resources.t("KC Interval").concat(" : "), interval, null, true, false, new NumberValidator());
			dialog.addField("Factor1", resources.t("High/Low Band Factor").concat(" : "), factor, null, true, false, new NumberValidator());
			dialog.addField("Color1", resources.t("Center Line Color").concat(" : "), mac, null, true, false, null);
			dialog.addField("Color2", resources.t("High/Low Band Color").concat(" : "), hlc, null, true, false, null);

			dialog.pack();
			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			interval = dialog.getNewString("Interval1");
			mac = (Color) dialog.getNewValue("Color1");
			hlc = (Color) dialog.getNewValue("Color2");
			factor = dialog.getNewString("Factor1");
		}

		try {
			Color c1, c2;
			c1 = mac;
			c2 = hlc;
			int ii = Integer.parseInt(interval);
			// The factor is parsed as a double, so "1.0" or "1.5" is accepted. Invalid text ends
			// in the NumberFormatException catch and returns null.
			double f = Double.parseDouble(factor);

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				newParams.add(new Integer(ii));
				newParams.add(c1);
				newParams.add(c2);
				// The factor is stored as a Double in fourth position, matching the
				// saved-parameter layout.
				newParams.add(new Double(f));
				reference.setParams(newParams);
				// no study available to return
				return null;
			}

			int n = selectPane(pane);
			// Argument order is interval, center color, band color, factor.
			Study st = chart.addCanvasTA(54, ii, c1, c2, f);

			// return newly created instance and index
			return new StudyReturnSet(st, n);

		} catch (NumberFormatException ex) {

		}

		return null;
	}

	/**
	 * Show parameter setting dialog for Pivot Point - PP Study and if user
	 * confirm it will be added to chart. If user cancels the dialog, no study is
	 * created. If readOnly is set and a study is given, only its parameters are
	 * changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addPivotPoint(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {
		Color c1 = Color.cyan.darker();
		Color c2 = Color.orange;
		Color c3 = Color.white.darker();

		// Entry 0 is not read; the period is fixed at 1, and only the colors at positions 1 to 3
		// come from saved parameters.
		if (params != null && params.size() >= 4) {
			try {
				c1 = (Color) params.get(1);
				c2 = (Color) params.get(2);
				c3 = (Color) params.get(3);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Pivot Point - PP"), true, this.editable, readOnly, reference,
					oldStudyId) {
				@Override
				public final Vector getFirstVector() {
					Color color1, color2, color3;
					color1 = (Color) getNewValue("Color1");
					color2 = (Color) getNewValue("Color2");
					color3 = (Color) getNewValue("Color3");

					Vector params = new Vector();
					// Position 0 holds the constant 1, so the vector keeps the same four-entry
					// layout that the loader above skips over.
					params.add(Integer.valueOf(1)); // #0
					params.add(color1); // #1
					params.add(color2); // #2
					params.add(color3); // #3
					return params;
				}
			};

			dialog.addField("Color1", resources.t("Pivot Point Color").concat(" : "), c1, null, true, false, null);
			dialog.addField("Color2", resources.t("Support Color").concat(" : "), c2, null, true, false, null);
			dialog.addField("Color3", resources.t("Resistant Color").concat(" : "), c3, null, true, false, null);

			dialog.pack();
			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			c1 = (Color) dialog.getNewValue("Color1");
			c2 = (Color) dialog.getNewValue("Color2");
			c3 = (Color) dialog.getNewValue("Color3");
		}

		// Nothing here parses text, so the NumberFormatException catch cannot be reached on this
		// path.
		try {
			Color color1, color2, color3;
			color1 = c1;
			color2 = c2;
			color3 = c3;

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				newParams.add(Integer.valueOf(1));
				newParams.add(color1);
				newParams.add(color2);
				newParams.add(color3);
				reference.setParams(newParams);
				// no study available to return
				return null;
			}

			int n = selectPane(pane);
			// The period argument is fixed at 1; only the three colors can be changed.
			Study st = chart.addCanvasTA(55, 1, color1, color2, color3);

			// return newly created instance and index
			return new StudyReturnSet(st, n);
		} catch (NumberFormatException ex) {

		}
		return null;
	}

	/**
	 * Show parameter setting dialog for Awesome Oscillator - AO Study and if user
	 * confirm it will be added to chart. If user cancels the dialog, no study is
	 * created. If readOnly is set and a study is given, only its parameters are
	 * changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addAwesomeOscillator(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {

		Color c1 = Color.green;
		Color c2 = Color.red;
		// Saved layout is rise color, then drop color. No period is involved.
		if (params != null && params.size() >= 2) {
			try {
				c1 = (Color) params.get(0);
				c2 = (Color) params.get(1);

			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Awesome Oscillator - AO"), true, this.editable, readOnly,
					reference, oldStudyId) {
				@Override
				public final Vector getFirstVector() {
					Color color1, color2;
					color1 = (Color) getNewValue("Color1");
					color2 = (Color) getNewValue("Color2");

					Vector params = new Vector();
					params.add(color1); // #0
					params.add(color2); // #1
					return params;
				}
			};
			dialog.addField("Color1", resources.t("Rise Color").concat(" : "), c1, null, true, false, null);
			dialog.addField("Color2", resources.t("Drop Color").concat(" : "), c2, null, true, false, null);

			dialog.pack();
			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			c1 = (Color) dialog.getNewValue("Color1");
			c2 = (Color) dialog.getNewValue("Color2");
		}

		try {
			Color color1, color2;
			color1 = c1;
			color2 = c2;

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				newParams.add(color1);
				newParams.add(color2);
				reference.setParams(newParams);
				// no study available to return
				return null;
			}
			int n = selectPane(pane);
			// This overload takes only the two colors after the type code.
			Study st = chart.addCanvasTA(56, color1, color2);

			// return newly created instance and index
			return new StudyReturnSet(st, n);
		} catch (NumberFormatException ex) {

		}
		return null;
	}

	/**
	 * Show parameter setting dialog for Commodity Channel Index - CCI Study and if
	 * user confirm it will be added to chart. If user cancels the dialog, no
	 * study is created. If readOnly is set and a study is given, only its
	 * parameters are changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addCci(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {
		// The default color is picked at random from ALL_COLORS, so two new CCI studies may look
		// different. Saved or dialog values override it.
		Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		String interval = "14";
		if (params != null && params.size() >= 2) {
			try {
				interval = (String) params.get(0);
				color = (Color) params.get(1);

			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Commodity Channel Index - CCI"), true, this.editable,
					readOnly, reference, oldStudyId) {
				@Override
				public final Vector getFirstVector() {
					String p = getNewString("Interval1");
					Color c = (Color) getNewValue("Color1");
					Vector params = new Vector();
					params.add(p); // #0
					params.add(c); // #1
					return params;
				}
			};

			dialog.addField("Interval1", resources.t("CCI Interval").concat(" : "), interval, null, true, false, new NumberValidator());
			dialog.addField("Color1", resources.t("CCI Color").concat(" : "), color, null, true, false, null);
			dialog.pack();
			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			interval = dialog.getNewString("Interval1");
			color = (Color) dialog.getNewValue("Color1");
		}

		try {
			// Only the interval needs parsing. A bad value aborts both creation and editing.
			int iInt = Integer.parseInt(interval);
			Color color1 = color;

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				newParams.add(new Integer(iInt));
				newParams.add(color1);
				reference.setParams(newParams);
				// no study available to return
				return null;
			}

			int n = selectPane(pane);
			Study st = chart.addCanvasTA(27, iInt, color1);

			// return newly created instance and index
			return new StudyReturnSet(st, n);
		} catch (NumberFormatException ex) {

		}
		return null;
	}

	/**
	 * Show parameter setting dialog for Adaptive Moving Average - AMA Study and if
	 * user confirm it will be added to chart. If user cancels the dialog, no
	 * study is created. If readOnly is set and a study is given, only its
	 * parameters are changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addAma(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {
		String period = "10";
		String fast = "2";
		String slow = "30";
		Color color = Color.red;
		// Layout is period, fast interval, slow interval, color; all three intervals are stored as
		// strings.
		if (params != null && params.size() >= 4) {
			try {

				period = (String) params.get(0);
				fast = (String) params.get(1);
				slow = (String) params.get(2);
				color = (Color) params.get(3);

			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Adaptive Moving Average - AMA"), true, this.editable,
					readOnly, reference, oldStudyId) {
				@Override
				public final Vector getFirstVector() {
					String p, f, s;
					p = getNewString("Interval1");
					f = getNewString("Interval2");
					s = getNewString("Interval3");
					Color c = (Color) getNewValue("Color1");
					Vector params = new Vector();
					params.add(p); // #0
					params.add(f); // #1
					params.add(s); // #2
					params.add(c); // #3
					return params;
				}
			};

			dialog.addField("Interval1", resources.t("AMA Interval").concat(" : "), period, null, true, false, new NumberValidator());
			dialog.addField("Interval2", resources.t("Fast SC Interval").concat(" : "), fast, null, true, false, new NumberValidator());
			dialog.addField("Interval3", resources.t("Slow SC Interval").concat(" : "), slow, null, true, false, new NumberValidator());
			dialog.addField("Color1", resources.t("AMA Color").concat(" : "), color, null, true, false, null);
			dialog.pack();
			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			period = dialog.getNewString("Interval1");
			fast = dialog.getNewString("Interval2");
			slow = dialog.getNewString("Interval3");
			color = (Color) dialog.getNewValue("Color1");
		}

		try {
			// All three intervals must parse. If any one fails, nothing is created or changed.
			int pInt = Integer.parseInt(period);
			int fInt = Integer.parseInt(fast);
			int sInt = Integer.parseInt(slow);
			Color color1 = color;

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				newParams.add(Integer.valueOf(pInt));
				newParams.add(Integer.valueOf(fInt));
				newParams.add(Integer.valueOf(sInt));
				newParams.add(color1);
				reference.setParams(newParams);
				// no study available to return
				return null;
			}

			int n = selectPane(pane);
			// Argument order is period, fast, slow, color. Example with defaults: 10, 2, 30, red.
			Study st = chart.addCanvasTA(58, pInt, fInt, sInt, color1);

			// return newly created instance and index
			return new StudyReturnSet(st, n);
		} catch (NumberFormatException ex) {

		}
		return null;
	}

	/**
	 * Show parameter setting dialog for MA Envelopes - MAE Study and if user
	 * confirm it will be added to chart. If user cancels the dialog, no study is
	 * created. If readOnly is set and a study is given, only its parameters are
	 * changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addMaEnvelopes(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {
		Color mac = Color.white.darker();
		Color hlc = Color.blue;
		String interval = "12";
		String width = "3";
		// Saved layout is interval, width, center color, band color.
		if (params != null && params.size() >= 4) {
			try {
				interval = (String) params.get(0);
				width = (String) params.get(1);
				mac = (Color) params.get(2);
				hlc = (Color) params.get(3);

			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("MA Envelopes - MAE"), true, this.editable, readOnly,
					reference, oldStudyId) {
				@Override
				public final Vector getFirstVector() {
					String p, w;
					p = getNewString("Interval1");
					w = getNewString("Interval2");

					Color cma, chlb;
					cma = (Color) getNewValue("Color1");
					chlb = (Color) getNewValue("Color2");

					Vector params = new Vector();
					params.add(p); // #0
					params.add(w); // #1
					params.add(cma); // #2
					params.add(chlb); // #3
					return params;
				}
			};

			dialog.addField("Interval1", resources.t("Simple Moving Average Interval").concat(" : "), interval, null, true, false, new NumberValidator());
			// The width is an integer percentage, parsed with Integer.parseInt below, so a value
			// like 2.5 returns null.
			dialog.addField("Interval2", resources.t("High/Low Band percentage(%)").concat(" : "), width, null, true, false, new NumberValidator());
			dialog.addField("Color1", resources.t("EMA Color").concat(" : "), mac, null, true, false, null);
			dialog.addField("Color2", resources.t("High/Low Band Color").concat(" : "), hlc, null, true, false, null);

			dialog.pack();
			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			interval = dialog.getNewString("Interval1");
			mac = (Color) dialog.getNewValue("Color1");
			hlc = (Color) dialog.getNewValue("Color2");
			width = dialog.getNewString("Interval2");
		}

		try {
			Color c1, c2;
			c1 = mac;
			c2 = hlc;
			int ii = Integer.parseInt(interval);
			int w = Integer.parseInt(width);

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				newParams.add(Integer.valueOf(ii));
				newParams.add(Integer.valueOf(w));
				newParams.add(c1);
				newParams.add(c2);
				reference.setParams(newParams);
				// no study available to return
				return null;
			}

			int n = selectPane(pane);
			// The band width is passed between the two colors, unlike the stored order where both
			// colors come last.
			Study st = chart.addCanvasTA(59, ii, c1, w, c2);

			// return newly created instance and index
			return new StudyReturnSet(st, n);

		} catch (NumberFormatException ex) {

		}

		return null;
	}


  /**
   * Builds or edits a Stochastic RSI study. The vector holds saved parameters in the same layout
   * getFirstVector returns: three interval strings, then two colors. When flag is set, the edit
   * dialog is shown first. When flag1 is set and a study is given, that study's parameters are
   * replaced and null is returned. Otherwise a new study is added to a pane. Returns null on
   * cancel or on any interval that does not parse.
   */
  private StudyReturnSet createSrsiStudy(Integer integer, int i, Vector vector, boolean flag, boolean flag1, Study study)
  {
    Color color = Color.cyan.darker();
    Color color1 = Color.yellow.darker();
    String s = "5";
    String s1 = "14";
    String s2 = "10";

    // Fewer than five saved entries keeps all defaults. If a cast fails partway, entries read
    // before the failure are kept and the rest stay at their defaults.
    if(vector != null && vector.size() >= 5)
    {
      try
      {
        s = (String)vector.get(0);
        s1 = (String)vector.get(1);
        s2 = (String)vector.get(2);
        color = (Color)vector.get(3);
        color1 = (Color)vector.get(4);
      }
      catch(Throwable throwable)
      {
        throwable.printStackTrace();
      }
    }

    if(flag)
    {
      DialogStudyEdit dialogstudyedit = new DialogStudyEdit(
          controlManager.getApplet(), getOwnerFrame(), resources.t("Stochastic RSI - SRSI"), true, 
          editable, flag1, study, integer) {

          // The dialog's saved-parameter layout must match the read order at the top of this
          // method, or a later reload casts the wrong entry.
          @Override
          public final Vector getFirstVector()
          {
            String s3 = getNewString("Interval1");
            String s5 = getNewString("Interval2");
            String s7 = getNewString("Interval3");
            Color color2 = (Color)getNewValue("Color1");
            Color color4 = (Color)getNewValue("Color2");
            Vector vector1 = new Vector();
            vector1.add(s3);
            vector1.add(s5);
            vector1.add(s7);
            vector1.add(color2);
            vector1.add(color4);
            return vector1;
          }

      };
      // Interval2 (RSI) is added before Interval1 (K%), so the dialog lists RSI first. The keys,
      // not the display order, decide which variable each value lands in.
      dialogstudyedit.addField("Interval2", resources.t("RSI Interval").concat(" : "), s1, null, true, false, new NumberValidator());
      dialogstudyedit.addField("Interval1", resources.t("K% Interval").concat(" : "), s, null, true, false, new NumberValidator());
      dialogstudyedit.addField("Interval3", resources.t("D% Interval").concat(" : "), s2, null, true, false, new NumberValidator());
      dialogstudyedit.addField("Color1", resources.t("SRSI Color").concat(" : "), color, null, true, false, null);
      dialogstudyedit.addField("Color2", resources.t("D% Color").concat(" : "), color1, null, true, false, null);
      dialogstudyedit.pack();
      Helper.show(this, dialogstudyedit, true);
      // Returning before reading the fields leaves the study and chart untouched on cancel.
      if(dialogstudyedit.isCancelled())
        return null;
      s = dialogstudyedit.getNewString("Interval1");
      s1 = dialogstudyedit.getNewString("Interval2");
      s2 = dialogstudyedit.getNewString("Interval3");
      color = (Color)dialogstudyedit.getNewValue("Color1");
      color1 = (Color)dialogstudyedit.getNewValue("Color2");
    }
    int j;
    int k;
    int i1;
    Color color3;
    Vector vector2;
    try
    {
      color3 = color;
      Color color5 = color1;
      // s is the K% interval and s1 the RSI interval, so j carries K% and k carries RSI into both
      // setParams and addCanvasTA.
      j = Integer.parseInt(s);
      k = Integer.parseInt(s1);
      i1 = Integer.parseInt(s2);
      // On the edit path the parameters go to setParams as Integer objects, not Strings, and no
      // pane is selected.
      if(flag1 && study != null)
      {
        vector2 = new Vector();
        vector2.add(new Integer(j));
        vector2.add(new Integer(k));
        vector2.add(new Integer(i1));
        vector2.add(color3);
        vector2.add(color5);
        study.setParams(vector2);
        return null;
      }

      // selectPane runs only when a new study is added, after all intervals have parsed. A bad
      // number therefore never changes the selected pane.
      int j1 = selectPane(i);
      // Argument order is K% interval, SRSI color, RSI interval, D% color, D% interval, matching
      // the parameter vector built for setParams.
      return new StudyReturnSet(chart.addCanvasTA(60, j, color3, k, color5, i1), j1);
    }
    catch(NumberFormatException numberformatexception)
    {
      return null;
    }
  }

  /**
   * Builds or edits a Fractal Dimension Index study from a saved layout of one interval string and
   * one color. Follows the same cancel, edit and parse-failure rules as the SRSI builder.
   */
  private StudyReturnSet createFdiStudy(Integer integer, int i, Vector vector, boolean flag, boolean flag1, Study study)
  {
    // With no saved color, each new study gets a random palette color, so repeated adds usually
    // differ.
    Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
    String s = "30";

    if(vector != null && vector.size() >= 2)
    {
      try
      {
        s = (String)vector.get(0);
        color = (Color)vector.get(1);
      }
      catch(Throwable throwable)
      {
        throwable.printStackTrace();
      }
    }

    if(flag)
    {
      DialogStudyEdit dialogstudyedit = new DialogStudyEdit(
          controlManager.getApplet(), getOwnerFrame(), resources.t("Fractal Dimension Index - FDI"), 
          true, editable, flag1, study, integer) {

          @Override
          public final Vector getFirstVector()
          {
            String s1 = getNewString("Interval1");
            Color color2 = (Color)getNewValue("Color1");
            Vector vector1 = new Vector();
            vector1.add(s1);
            vector1.add(color2);
            return vector1;
          }

      };
      dialogstudyedit.addField("Interval1", resources.t("FDI Interval").concat(" : "), s, null, true, false, new NumberValidator());
      dialogstudyedit.addField("Color1", resources.t("FDI Color").concat(" : "), color, null, true, false, null);
      dialogstudyedit.pack();
      Helper.show(this, dialogstudyedit, true);
      if(dialogstudyedit.isCancelled())
        return null;
      s = dialogstudyedit.getNewString("Interval1");
      color = (Color)dialogstudyedit.getNewValue("Color1");
    }
    int j;
    Color color1;
    try
    {
      color1 = color;
      j = Integer.parseInt(s);
      if(flag1 && study != null)
      {
        Vector vector2;
        (vector2 = new Vector()).add(new Integer(j));
        vector2.add(color1);
        study.setParams(vector2);
        return null;
      }

      int l = selectPane(i);
      return new StudyReturnSet(chart.addCanvasTA(61, j, color1), l);
    }
    catch(NumberFormatException numberformatexception)
    {
      return null;
    }
  }

  /**
   * Builds or edits a True Strength Indicator study. The saved layout is long, short and signal
   * interval strings, then the TSI color and the signal color.
   */
  private StudyReturnSet createTsiStudy(Integer integer, int i, Vector vector, boolean flag, boolean flag1, Study study)
  {
    Color color = Color.blue;
    Color color1 = Color.white.darker();
    String s = "25";
    String s1 = "13";
    String s2 = "7";

    // Needs all five entries, otherwise the defaults 25/13/7 are used.
    if(vector != null && vector.size() >= 5)
    {
      try
      {
        s = (String)vector.get(0);
        s1 = (String)vector.get(1);
        s2 = (String)vector.get(2);
        color = (Color)vector.get(3);
        color1 = (Color)vector.get(4);
      }
      catch(Throwable throwable)
      {
        throwable.printStackTrace();
      }
    }

    if(flag)
    {
      DialogStudyEdit dialogstudyedit = new DialogStudyEdit(
          controlManager.getApplet(), getOwnerFrame(), resources.t("True Strength Indicator - TSI"), true, 
          editable, flag1, study, integer) {

          @Override
          public final Vector getFirstVector()
          {
            String s3 = getNewString("Interval1");
            String s5 = getNewString("Interval2");
            String s7 = getNewString("Interval3");
            Color color2 = (Color)getNewValue("Color1");
            Color color4 = (Color)getNewValue("Color2");
            Vector vector1 = new Vector();
            vector1.add(s3);
            vector1.add(s5);
            vector1.add(s7);
            vector1.add(color2);
            vector1.add(color4);
            return vector1;
          }

      };
      dialogstudyedit.addField("Interval1", resources.t("Long Interval").concat(" : "), s, null, true, false, new NumberValidator());
      dialogstudyedit.addField("Interval2", resources.t("Short Interval").concat(" : "), s1, null, true, false, new NumberValidator());
      dialogstudyedit.addField("Interval3", resources.t("Signal Interval").concat(" : "), s2, null, true, false, new NumberValidator());
      dialogstudyedit.addField("Color1", resources.t("TSI Color").concat(" : "), color, null, true, false, null);
      dialogstudyedit.addField("Color2", resources.t("Signal Color").concat(" : "), color1, null, true, false, null);
      dialogstudyedit.pack();
      Helper.show(this, dialogstudyedit, true);
      if(dialogstudyedit.isCancelled())
        return null;
      s = dialogstudyedit.getNewString("Interval1");
      s1 = dialogstudyedit.getNewString("Interval2");
      s2 = dialogstudyedit.getNewString("Interval3");
      color = (Color)dialogstudyedit.getNewValue("Color1");
      color1 = (Color)dialogstudyedit.getNewValue("Color2");
    }
    int j;
    int k;
    int i1;
    try
    {
      Color color4 = color;
      Color color5 = color1;
      j = Integer.parseInt(s);
      k = Integer.parseInt(s1);
      i1 = Integer.parseInt(s2);
      if(flag1 && study != null)
      {
        Vector vector2;
        (vector2 = new Vector()).add(new Integer(j));
        vector2.add(new Integer(k));
        vector2.add(new Integer(i1));
        vector2.add(color4);
        vector2.add(color5);
        study.setParams(vector2);
        return null;
      }

      int j1 = selectPane(i);
      // Argument order is long interval, TSI color, short interval, signal color, signal interval.
      return new StudyReturnSet(chart.addCanvasTA(62, j, color4, k, color5, i1), j1);
    }
    catch(NumberFormatException numberformatexception)
    {
      return null;
    }
  }

  /**
   * Builds or edits a Volatility Ratio study from a saved layout of one interval string and one
   * color.
   */
  private StudyReturnSet createVrStudy(Integer integer, int i, Vector vector, boolean flag, boolean flag1, Study study)
  {
    Color color = Color.blue;
    String s = "10";

    if(vector != null && vector.size() >= 2)
    {
      try
      {
        s = (String)vector.get(0);
        color = (Color)vector.get(1);
      }
      catch(Throwable throwable)
      {
        throwable.printStackTrace();
      }
    }

    if(flag)
    {
      DialogStudyEdit dialogstudyedit = new DialogStudyEdit(
          controlManager.getApplet(), getOwnerFrame(), resources.t("Volatility Ratio - VR"), true, 
          editable, flag1, study, integer) {

          @Override
          public final Vector getFirstVector()
          {
            String s1 = getNewString("Interval1");
            Color color2 = (Color)getNewValue("Color1");
            Vector vector1 = new Vector();
            vector1.add(s1);
            vector1.add(color2);
            return vector1;
          }

      };
      dialogstudyedit.addField("Interval1", resources.t("VR Interval").concat(" : "), s, null, true, false, new NumberValidator());
      dialogstudyedit.addField("Color1", resources.t("VR Color").concat(" : "), color, null, true, false, null);
      dialogstudyedit.pack();
      Helper.show(this, dialogstudyedit, true);
      if(dialogstudyedit.isCancelled())
        return null;
      s = dialogstudyedit.getNewString("Interval1");
      color = (Color)dialogstudyedit.getNewValue("Color1");
    }
    int j;
    Color color1;
    try
    {
      color1 = color;
      j = Integer.parseInt(s);
      if(flag1 && study != null)
      {
        Vector vector2;
        (vector2 = new Vector()).add(Integer.valueOf(j));
        vector2.add(color1);
        study.setParams(vector2);
        return null;
      }

      int l = selectPane(i);
      return new StudyReturnSet(chart.addCanvasTA(63, j, color1), l);
    }
    catch(NumberFormatException numberformatexception)
    {
      return null;
    }
  }

  /**
   * Builds or edits a Zigzag study. The single numeric field is the minimum price change, and it
   * must parse as a whole number. A decimal entry such as "2.5" makes the method return null.
   */
  private StudyReturnSet createZigzagStudy(Integer integer, int i, Vector vector, boolean flag, boolean flag1, Study study)
  {
    // With no saved color, each new zigzag gets a random palette color.
    Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
    String s = "5";

    if(vector != null && vector.size() >= 2)
    {
      try
      {
        s = (String)vector.get(0);
        color = (Color)vector.get(1);
      }
      catch(Throwable throwable)
      {
        throwable.printStackTrace();
      }
    }

    if(flag)
    {
      DialogStudyEdit dialogstudyedit = new DialogStudyEdit(
          controlManager.getApplet(), getOwnerFrame(), resources.t("Zigzag - ZZ"), true, 
          editable, flag1, study, integer) {

          @Override
          public final Vector getFirstVector()
          {
            String s1 = getNewString("Interval1");
            Color color2 = (Color)getNewValue("Color1");
            Vector vector1 = new Vector();
            vector1.add(s1);
            vector1.add(color2);
            return vector1;
          }

      };
      dialogstudyedit.addField("Interval1", resources.t("Min Price Change").concat(" : "), s, null, true, false, new NumberValidator());
      dialogstudyedit.addField("Color1", resources.t("ZZ Color").concat(" : "), color, null, true, false, null);
      dialogstudyedit.pack();
      Helper.show(this, dialogstudyedit, true);
      if(dialogstudyedit.isCancelled())
        return null;
      s = dialogstudyedit.getNewString("Interval1");
      color = (Color)dialogstudyedit.getNewValue("Color1");
    }
    int j;
    Color color1;
    try
    {
      color1 = color;
      j = Integer.parseInt(s);
      if(flag1 && study != null)
      {
        Vector vector2;
        (vector2 = new Vector()).add(new Integer(j));
        vector2.add(color1);
        study.setParams(vector2);
        return null;
      }

      int l = selectPane(i);
      return new StudyReturnSet(chart.addCanvasTA(64, j, color1), l);
    }
    catch(NumberFormatException numberformatexception)
    {
      return null;
    }
  }

  /**
   * Builds or edits an ADXR study. The saved layout is the ADX interval string, then the ADXR
   * color, then the ADX color.
   */
  private StudyReturnSet createAdxrStudy(Integer integer, int i, Vector vector, boolean flag, boolean flag1, Study study)
  {
    String s = "14";
    Color color = Color.green;
    Color color1 = Color.white.darker();

    if(vector != null && vector.size() >= 3)
    {
      try
      {
        s = (String)vector.get(0);
        color = (Color)vector.get(1);
        color1 = (Color)vector.get(2);
      }
      catch(Throwable throwable)
      {
        throwable.printStackTrace();
      }
    }

    if(flag)
    {
      DialogStudyEdit dialogstudyedit = new DialogStudyEdit(
          controlManager.getApplet(), getOwnerFrame(), resources.t("ADXR"), true, 
          editable, flag1, study, integer) {

          @Override
          public final Vector getFirstVector()
          {
            String s3 = getNewString("Interval1");
            Color color2 = (Color)getNewValue("Color1");
            Color color3 = (Color)getNewValue("Color2");
            Vector vector1 = new Vector();
            vector1.add(s3);
            vector1.add(color2);
            vector1.add(color3);
            return vector1;
          }

      };
      dialogstudyedit.addField("Interval1", resources.t("ADX Interval").concat(" : "), s, null, true, false, new NumberValidator());
      // Color1 holds the ADXR line color and Color2 the ADX line color. Both go to addCanvasTA in
      // that order.
      dialogstudyedit.addField("Color1", resources.t("ADXR").concat(" : "), color, null, true, false, null);
      dialogstudyedit.addField("Color2", resources.t("ADX").concat(" : "), color1, null, true, false, null);
      dialogstudyedit.pack();
      Helper.show(this, dialogstudyedit, true);
      if(dialogstudyedit.isCancelled())
        return null;
      s = dialogstudyedit.getNewString("Interval1");
      color = (Color)dialogstudyedit.getNewValue("Color1");
      color1 = (Color)dialogstudyedit.getNewValue("Color2");
    }
    int j;
    Color color2;
    Color color3;
    try
    {
      // Here the interval is parsed before the colors are copied. A parse failure still returns
      // null before anything is changed.
      j = Integer.parseInt(s);
      color2 = color;
      color3 = color1;
      if(flag1 && study != null)
      {
        Vector vector2;
        (vector2 = new Vector()).add(new Integer(j));
        vector2.add(color2);
        vector2.add(color3);
        study.setParams(vector2);
        return null;
      }

      int l = selectPane(i);
      return new StudyReturnSet(chart.addCanvasTA(65, j, color2, color3), l);
    }
    catch(NumberFormatException numberformatexception)
    {
      return null;
    }
  }

  /**
   * Builds or edits a Fast Slow Kurtosis study. The saved layout is three interval strings
   * followed by one color, so it needs at least four entries.
   */
  private StudyReturnSet createFskStudy(Integer integer, int i, Vector vector, boolean flag, boolean flag1, Study study)
  {
    String s = "3";
    String s1 = "66";
    String s2 = "3";
    Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];

    if(vector != null && vector.size() >= 4)
    {
      try
      {
         s = "3";
         s1 = "66";
         s2 = "3";
        // The color is the fourth entry, after the three intervals.
        color = (Color)vector.get(3);
      }
      catch(Throwable throwable)
      {
        throwable.printStackTrace();
      }
    }

    if(flag)
    {
      DialogStudyEdit dialogstudyedit = new DialogStudyEdit(
          controlManager.getApplet(), getOwnerFrame(), resources.t("Fast Slow Kurtosis - FSK"), true, 
          editable, flag1, study, integer) {

          @Override
          public final Vector getFirstVector() 
          {
            String s3 = getNewString("Interval1");
            String s5 = getNewString("Interval2");
            String s7 = getNewString("Interval3");
            Color color2 = (Color)getNewValue("Color1");
            Vector vector1 = new Vector();
            vector1.add(s3);
            vector1.add(s5);
            vector1.add(s7);
            vector1.add(color2);
            return vector1;
          }

      };
      dialogstudyedit.addField("Interval1", resources.t("Kurtosis Interval").concat(" : "), s, null, true, false, new NumberValidator());
      dialogstudyedit.addField("Interval2", resources.t("Fast Kurtosis Interval").concat(" : "), s1, null, true, false, new NumberValidator());
      dialogstudyedit.addField("Interval3", resources.t("Fast/Slow Kurtosis Interval").concat(" : "), s2, null, true, false, new NumberValidator());
      dialogstudyedit.addField("Color1", resources.t("Fast/Slow Kurtosis Color").concat(" : "), color, null, true, false, null);
      dialogstudyedit.pack();
      Helper.show(this, dialogstudyedit, true);
      if(dialogstudyedit.isCancelled())
        return null;
      s = dialogstudyedit.getNewString("Interval1");
      s1 = dialogstudyedit.getNewString("Interval2");
      s2 = dialogstudyedit.getNewString("Interval3");
      color = (Color)dialogstudyedit.getNewValue("Color1");
    }
    int j;
    int k;
    int i1;
    Color color1;
    try
    {
      j = Integer.parseInt(s);
      k = Integer.parseInt(s1);
      i1 = Integer.parseInt(s2);
      color1 = color;
      if(flag1 && study != null)
      {
        Vector vector2;
        (vector2 = new Vector()).add(new Integer(j));
        vector2.add(new Integer(k));
        vector2.add(new Integer(i1));
        vector2.add(color1);
        study.setParams(vector2);
        return null;
      }

      int j1 = selectPane(i);
      // Unlike the other builders, all three intervals come before the single color in this call.
      return new StudyReturnSet(chart.addCanvasTA(66, j, k, i1, color1), j1);
    }
    catch(NumberFormatException numberformatexception)
    {
      return null;
    }
  }

  /**
   * Builds or edits a Disparity Index study from a saved layout of one interval string and one
   * color.
   */
  private StudyReturnSet createDiStudy(Integer integer, int i, Vector vector, boolean flag, boolean flag1, Study study)
  {
    // With no saved color, each new study gets a random palette color.
    Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
    String s = "13";

    if(vector != null && vector.size() >= 2)
    {
      try
      {
        s = (String)vector.get(0);
        color = (Color)vector.get(1);
      }
      catch(Throwable throwable)
      {
        throwable.printStackTrace();
      }
    }

    if(flag)
    {
      DialogStudyEdit dialogstudyedit = new DialogStudyEdit(
          controlManager.getApplet(), getOwnerFrame(), resources.t("Disparity Index - DI"), true, 
          editable, flag1, study, integer) {

          @Override
          public final Vector getFirstVector()
          {
            String s1 = getNewString("Interval1");
            Color color2 = (Color)getNewValue("Color1");
            Vector vector1 = new Vector();
            vector1.add(s1);
            vector1.add(color2);
            return vector1;
          }

      };
      dialogstudyedit.addField("Interval1", resources.t("Disparity Index Interval").concat(" : "), s, null, true, false, new NumberValidator());
      dialogstudyedit.addField("Color1", resources.t("Disparity Index Color").concat(" : "), color, null, true, false, null);
      dialogstudyedit.pack();
      Helper.show(this, dialogstudyedit, true);
      if(dialogstudyedit.isCancelled())
        return null;
      s = dialogstudyedit.getNewString("Interval1");
      color = (Color)dialogstudyedit.getNewValue("Color1");
    }
    int j;
    Color color1;
    try
    {
      color1 = color;
      j = Integer.parseInt(s);
      if(flag1 && study != null)
      {
        Vector vector2;
        (vector2 = new Vector()).add(new Integer(j));
        vector2.add(color1);
        study.setParams(vector2);
        return null;
      }

      int l = selectPane(i);
      return new StudyReturnSet(chart.addCanvasTA(67, j, color1), l);
    }
    catch(NumberFormatException numberformatexception)
    {
      return null;
    }
  }


    private StudyReturnSet createIchimokuStudy(Integer id, int pane, Vector v, boolean showGUI, boolean isModify, Study study0) {
        Color c1 = Color.cyan.darker(), c2 = Color.yellow.darker(), c3 = Color.pink.darker(), c4 = Color.red, c5 = Color.orange, c6 = Color.yellow;
        String d1 = "9", d2 = "26", d3 = "52";
        // Saved parameters replace the defaults only when all nine entries are present: three
        // interval strings followed by six colors, in that order. A shorter vector keeps every
        // default.
        if (v != null && v.size() >= 9) {
            // A wrong element type stops assignment at that element. Values read before it are
            // kept and later ones stay at their defaults, so a bad saved entry never aborts study
            // creation.
            try {
                d1 = (String) v.get(0);
                d2 = (String) v.get(1);
                d3 = (String) v.get(2);
                c1 = (Color) v.get(3);
                c2 = (Color) v.get(4);
                c3 = (Color) v.get(5);
                c4 = (Color) v.get(6);
                c5 = (Color) v.get(7);
                c6 = (Color) v.get(8);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (showGUI) {
            DialogStudyEdit dlg = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Ichimoku Kinko Hyo - IKH"), true, editable, isModify, study0, id) {
                @Override
                public final Vector getFirstVector() {
                    String v1 = super.getNewString("Interval1");
                    String v2 = super.getNewString("Interval2");
                    String v3 = super.getNewString("Interval3");
                    Color vc1 = (Color) super.getNewValue("Color1");
                    Color vc2 = (Color) super.getNewValue("Color2");
                    Color vc3 = (Color) super.getNewValue("Color3");
                    Color vc4 = (Color) super.getNewValue("Color4");
                    Color vc5 = (Color) super.getNewValue("Color5");
                    Color vc6 = (Color) super.getNewValue("Color6");
                    Vector v = new Vector();
                    v.add(v1);
                    v.add(v2);
                    v.add(v3);
                    v.add(vc1);
                    v.add(vc2);
                    v.add(vc3);
                    v.add(vc4);
                    v.add(vc5);
                    v.add(vc6);
                    return v;
                }
            };
            dlg.addField("Color1", resources.t("Tenkan Sen Color") + " : ", c1, null, true, false, null);
            dlg.addField("Color2", resources.t("Dijun Sen Color") + " : ", c2, null, true, false, null);
            dlg.addField("Color3", resources.t("Chikou Sen Color") + " : ", c3, null, true, false, null);
            dlg.addField("Color4", resources.t("Senkou Span A Color") + " : ", c4, null, true, false, null);
            dlg.addField("Color5", resources.t("Senkou Span B Color") + " : ", c5, null, true, false, null);
            dlg.addField("Color6", resources.t("Kumo Color") + " : ", c6, null, true, false, null);
			dlg.pack();
            Helper.show(this, dlg, true);
            // A cancelled dialog returns null, the same result as a parse failure, so callers
            // cannot tell cancellation apart from bad input.
            if (dlg.isCancelled()) {
				return null;
			}
            c1 = (Color) dlg.getNewValue("Color1");
            c2 = (Color) dlg.getNewValue("Color2");
            c3 = (Color) dlg.getNewValue("Color3");
            c4 = (Color) dlg.getNewValue("Color4");
            c5 = (Color) dlg.getNewValue("Color5");
            c6 = (Color) dlg.getNewValue("Color6");
        }

        try {
            // Non-numeric interval text throws NumberFormatException, which the catch below turns
            // into a null result. No study is created or modified in that case.
            int i1 = Integer.parseInt(d1);
            int i2 = Integer.parseInt(d2);
            int i3 = Integer.parseInt(d3);
            // In modify mode the existing study is updated in place and null is returned, so
            // callers must not expect a StudyReturnSet when editing.
            if (isModify && study0 != null) {
                Vector v1 = new Vector();
                v1.add(new Integer(i1));
                v1.add(c1);
                v1.add(c2);
                v1.add(c3);
                study0.setParams(v1);
                return null;
            } else {
                // The pane is resolved only for a new study; in modify mode the pane argument is
                // never used.
                pane = selectPane(pane);
				return new StudyReturnSet(this.chart.addCanvasTA(68, i1, c1, i2, c2, i3, c3, c4, c5, c6), pane);
            }
        } catch (NumberFormatException n) {
            return null;
        }
    }

    private StudyReturnSet createCciStudy(Integer id, int pane, Vector v, boolean showGUI, boolean isModify, Study study0) {
        Color c1 = Color.cyan.darker(), c2 = Color.yellow.darker();
        String d1 = "12", d2 = "30";
        // Saved parameters are used only when all four entries are present: two interval strings,
        // then two colors.
        if (v != null && v.size() >= 4) {
            try {
                d1 = (String) v.get(0);
                d2 = (String) v.get(1);
                c1 = (Color) v.get(2);
                c2 = (Color) v.get(3);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (showGUI) {
            DialogStudyEdit dlg = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("CCI Crossover - CCIX"), true, editable, isModify, study0, id) {
                @Override
                public final Vector getFirstVector() {
                    String v1 = super.getNewString("Interval1");
                    String v2 = super.getNewString("Interval2");
                    Color cv1 = (Color) super.getNewValue("Color1");
                    Color cv2 = (Color) super.getNewValue("Color2");
                    Vector v = new Vector();
                    v.add(v1);
                    v.add(v2);
                    v.add(cv1);
                    v.add(cv2);
                    return v;
                }
            };
            // Each interval field gets its own validator, so user input is checked before parseInt
            // runs below.
            NumberValidator valid1 = new NumberValidator();
            NumberValidator valid2 = new NumberValidator();
            dlg.addField("Interval1", resources.t("CCI1 Interval") + " : ", d1, null, true, false, valid1);
            dlg.addField("Interval2", resources.t("CCI2 Interval") + " : ", d2, null, true, false, valid2);
            dlg.addField("Color1", resources.t("CCI1 Color") + " : ", c1, null, true, false, null);
            dlg.addField("Color2", resources.t("CCI2 Color") + " : ", c2, null, true, false, null);
			dlg.pack();
            Helper.show(this, dlg, true);
            if (dlg.isCancelled()) {
				return null;
			}
            // Values confirmed in the dialog override both the defaults and any saved vector.
            d1 = dlg.getNewString("Interval1");
            d2 = dlg.getNewString("Interval2");
            c1 = (Color) dlg.getNewValue("Color1");
            c2 = (Color) dlg.getNewValue("Color2");
        }

        try {
            int i1 = Integer.parseInt(d1);
            int i2 = Integer.parseInt(d2);
            if (isModify && study0 != null) {
                // Both intervals are passed as Integer objects, followed by the two colors, in the
                // order the study expects.
                Vector v1 = new Vector();
                v1.add(new Integer(i1));
                v1.add(new Integer(i2));
                v1.add(c1);
                v1.add(c2);
                study0.setParams(v1);
                return null;
            } else {
                pane = selectPane(pane);
                return new StudyReturnSet(this.chart.addCanvasTA(69, i1, c1, i2, c2), pane);
            }
        } catch (NumberFormatException n) {
            return null;
        }
    }

    private StudyReturnSet createKurtosisStudy(Integer id, int pane, Vector v, boolean showGUI, boolean isModify, Study study0) {
        String d1 = "3";
        // With no saved color, a random entry from ALL_COLORS is chosen. Two kurtosis studies
        // created with defaults may therefore differ in color.
        Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
        // Saved parameters need at least two entries: the interval string, then the color.
        if (v != null && v.size() >= 2) {
            try {
                d1 = (String) v.get(0);
                c1 = (Color) v.get(1);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (showGUI) {
            DialogStudyEdit dlg = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Kurtosis"), true, editable, isModify, study0, id) {
                @Override
                public final Vector getFirstVector() {
                    String v1 = super.getNewString("Interval1");
                    Color c1 = (Color) super.getNewValue("Color1");
                    Vector v = new Vector();
                    v.add(v1);
                    v.add(c1);
                    return v;
                }
            };
            NumberValidator valid1 = new NumberValidator();
            dlg.addField("Interval1", resources.t("Kurtosis Interval") + " : ", d1, null, true, false, valid1);
            dlg.addField("Color1", resources.t("Kurtosis Color") + " : ", c1, null, true, false, null);
			dlg.pack();
            Helper.show(this, dlg, true);
            if (dlg.isCancelled()) {
				return null;
			}
            d1 = dlg.getNewString("Interval1");
            c1 = (Color) dlg.getNewValue("Color1");
        }

        try {
            int i1 = Integer.parseInt(d1);
            if (isModify && study0 != null) {
                Vector v1 = new Vector();
                v1.add(new Integer(i1));
                v1.add(c1);
                study0.setParams(v1);
                return null;
            } else {
                pane = selectPane(pane);
				return new StudyReturnSet(this.chart.addCanvasTA(70, i1, c1), pane);
            }
        } catch (NumberFormatException n) {
            return null;
        }
    }
	
	public void init(ControlManager controlManager) {
        // This uses the same setup as the three-argument overload, with no extra setup object and
        // the false flag.
        init(controlManager, null, false);
    }
	
	/**
	 * Order-list changes refresh the outstanding, limit-open and limit-settle overlays in that
	 * order.
	 */
	public void onOrderListChange() {
        refreshOutstandingOrderList();
        refreshLimitOpenList();
        refreshLimitSettleList();
    }

    public String getPanelName() {
        return "Chart";
    }

    public void saveLayout(String path, UserConfigHandler ucon) throws Exception {
        // A null config handler skips saving entirely, so neither the frame geometry nor the chart
        // settings are written.
        if (ucon == null) {
            return;
        }

        ControlManager c = controlManager;
        c.getApplet().getInternalFrameManager().savePositionAndSize(path, this, ucon);
        // Chart settings are stored under the same PANEL_SETTING / SHOWING_CHART_SETTING key that
        // initLayout reads back.
        ucon.setProperty(UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_CHART_SETTING", path), getChartSettings());
    }

    public void initLayout(UserConfigHandler ucon, String path) {
        // A missing key yields an empty string rather than null, so the equals check below is safe
        // to call.
        String chartSettings = ucon.getProperty(UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_CHART_SETTING", path), "");
        setChartSettings(chartSettings);

        // The main layout is built after the saved settings are applied and before any preference
        // defaults are applied.
        setupMainLayout();
        // Global chart preferences are applied only when this panel has no saved settings of its
        // own. Saved panel settings always take precedence.
        if (chartSettings.equals("")) {
            try {
                this.setChartColorSettings(controlManager.getPreferences().getChartColorSettings());
                this.setThemeColorMode(controlManager.getPreferences().getChartLookAndFeel());
                this.setMenuMode(controlManager.getPreferences().getChartShowMenu());
                this.setShowMenuTool(controlManager.getPreferences().getChartShowTool());
                this.setShowOutstandingOrder(controlManager.getPreferences().getChartShowOutstandingOrder());
                this.setShowLimitOpen(controlManager.getPreferences().getChartShowLimitOpen());
                this.setShowLimitSettle(controlManager.getPreferences().getChartShowLimitSettle());
            } catch (Exception e) {
                logger.log(Level.WARNING, "Err in initLayout - using preferences setting");
            }
        }
    }

    public void setDescription(String description) {
        this.dataSource = description;
    }

    public String getDescription() {
        return dataSource;
    }

    public ArrayList getSettingConfigList() {
        return null;
    }

    public void close() {
        // The repair thread is stopped only if one was started.
        if (repairThread != null) {
            repairThread.requestStop();
        }
        // This detaches from chart subscriptions, chart listeners and the quote service for this
        // product, so no further updates reach a closed panel.
        controlManager.getMarketControlManager().unsubscribeChart(this);
        this.controlManager.getMarketControlManager().removeChartListener(this);
        this.controlManager.getQSManager().removeChartProduct(productName);
        this.controlManager.getQSManager().removeListener(this);
        // The owner frame's cursor is reset in case a busy cursor was left set when the panel
        // closed.
        this.getOwnerFrame().setCursor(Cursor.getDefaultCursor());
        controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
    }

    public void onDesktopFront(Object desktop) {
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // updateUI can run during the superclass constructor, before field initializers have run,
        // so these fields may still be null here.
        if (popupMenu != null) {
            SwingUtilities.updateComponentTreeUI(popupMenu);
        }
        if (statusLabel != null) {
            SwingUtilities.updateComponentTreeUI(statusLabel);
        }
        if (controlPanel != null) {
            SwingUtilities.updateComponentTreeUI(controlPanel);
        }
    }

    public static JPanel getFormPanel(JComponent labelCom, Dimension labelDimension, JComponent com, Dimension comDimension) {
        return getFormPanel(labelCom, labelDimension, com, comDimension, null, null);
    }

    /**
     * Layout: the label is right-aligned in the WEST area and the component plus optional ext are
     * left-aligned in CENTER, with 5px horizontal gaps. Each size given is applied as both the
     * preferred and the minimum size.
     */
    public static JPanel getFormPanel(JComponent labelCom, Dimension labelDimension, JComponent com, Dimension comDimension, JComponent ext, Dimension extDimension) {
        JPanel leftP = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        leftP.add(labelCom);
        JPanel rightP = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        rightP.add(com);
        if (labelDimension != null) {
            leftP.setPreferredSize(labelDimension);
            leftP.setMinimumSize(labelDimension);
        }
        if (comDimension != null) {
            com.setPreferredSize(comDimension);
            com.setMinimumSize(comDimension);
        }

        JPanel formP = new JPanel(new BorderLayout());
        formP.add(leftP, BorderLayout.WEST);
        formP.add(rightP, BorderLayout.CENTER);

        if (ext != null) {
            rightP.add(ext);
            if (extDimension != null) {
                ext.setPreferredSize(extDimension);
                ext.setMinimumSize(extDimension);
            }
        }
        return formP;
    }
	
	/**
	 * The request ID is kept in focusedIndex, which starts at -1 until it is set.
	 */
	public void setRequestID(int focusedIndex) {
        this.focusedIndex = focusedIndex;
    }

    public int getRequestID() {
        return this.focusedIndex;
    }

    /**
     * Auto-unboxing throws NullPointerException if marketCode has not been assigned yet.
     */
    public int getMarketCode() {
        return marketCode;
    }

    public int getInterval() {
        return chartInterval;
    }

    /**
     * This returns chartHeight.
     */
    public int getPoint() {
        return chartHeight;
    }

    /**
     * This returns 0 until lastChartTime is set.
     */
    public long getLastChartTime() {
        return lastChartTime;
    }


  /**
   * These static helpers let other classes in the package reach private members and methods of
   * this panel.
   */
  static final void invokeShowShiftDialog(PanelTAChartControl value, ActionEvent actionEvent) {
    value.shiftDownActionPerformed(actionEvent);
  }

  static final void invokeAddOpenOrder(PanelTAChartControl value, int nSide) {
    value.openMarketOrder(nSide);
  }

  static final void invokeAddLimitOpenOrder(PanelTAChartControl value, int nSide) {
    value.openLimitOrder(nSide);
  }

  static final void invokeOpenPayoutOption(PanelTAChartControl value, int nSide) {
    value.openPayoutOption(nSide);
  }

  static final JRadioButtonMenuItem getStyleItem1(PanelTAChartControl value) {
    return value.turnOffLineToolItem;
  }

  static final IFXJToggleButton getToggleButton8(PanelTAChartControl value) {
    return value.noLineToolButton;
  }

  static final JRadioButtonMenuItem getSelectDrawnLineItem(PanelTAChartControl value) {
    return value.selectDrawnLineItem;
  }

  static final IFXJToggleButton getToggleButton9(PanelTAChartControl value) {
    return value.selectDrawnLineButton;
  }

  static final JRadioButtonMenuItem getLineToolMenuItem(PanelTAChartControl value) {
    return value.lineToolMenuItem;
  }

  static final IFXJToggleButton getLineToolButton(PanelTAChartControl value) {
    return value.lineToolButton;
  }

  static final JRadioButtonMenuItem getHandToolItem(PanelTAChartControl value) {
    return value.handToolItem;
  }

  static final IFXJToggleButton getToggleButton10(PanelTAChartControl value) {
    return value.handToolButton;
  }

  static final JRadioButtonMenuItem getStyleItem5(PanelTAChartControl value) {
    return value.drawTrendLineItem;
  }

  static final IFXJToggleButton getToggleButton12(PanelTAChartControl value) {
    return value.trendLineButton;
  }

  static final JRadioButtonMenuItem getStyleItem6(PanelTAChartControl value) {
    return value.drawProjectedTrendLineItem;
  }

  static final IFXJToggleButton getToggleButton13(PanelTAChartControl value) {
    return value.projectedTrendLineButton;
  }

  static final JRadioButtonMenuItem getStyleItem8(PanelTAChartControl value) {
    return value.drawParallelLineItem;
  }

  static final IFXJToggleButton getToggleButton15(PanelTAChartControl value) {
    return value.parallelLineButton;
  }

  static final JRadioButtonMenuItem getStyleItem9(PanelTAChartControl value) {
    return value.drawProjectedParallelLineItem;
  }

  static final IFXJToggleButton getToggleButton16(PanelTAChartControl value) {
    return value.projectedParallelLineButton;
  }

  static final JRadioButtonMenuItem getStyleItem7(PanelTAChartControl value) {
    return value.drawHorizontalLineItem;
  }

  static final IFXJToggleButton getToggleButton14(PanelTAChartControl value) {
    return value.horizontalLineButton;
  }

  static final JRadioButtonMenuItem getStyleItem10(PanelTAChartControl value) {
    return value.drawArcsItem;
  }

  static final IFXJToggleButton getToggleButton17(PanelTAChartControl value) {
    return value.arcsButton;
  }

  static final JRadioButtonMenuItem getRetracementItem(PanelTAChartControl value) {
    return value.drawRetracementsItem;
  }

  static final IFXJToggleButton getRetracementButton(PanelTAChartControl value) {
    return value.retracementButton;
  }

  static final JRadioButtonMenuItem getNoneTypeItem(PanelTAChartControl value) {
    return value.textMarkerItem;
  }

  static final IFXJToggleButton getToggleButton21(PanelTAChartControl value) {
    return value.textMarkerButton;
  }

  static final JRadioButtonMenuItem getStyleItem12(PanelTAChartControl value) {
    return value.drawFansLineItem;
  }

  static final IFXJToggleButton getToggleButton19(PanelTAChartControl value) {
    return value.fansLineButton;
  }

  static final JRadioButtonMenuItem getStyleItem13(PanelTAChartControl value) {
    return value.drawCyclesItem;
  }

  static final IFXJToggleButton getToggleButton20(PanelTAChartControl value) {
    return value.cyclesButton;
  }

  static final JRadioButtonMenuItem getLineChartItem(PanelTAChartControl value) {
    return value.lineChartItem;
  }

  static final IFXJToggleButton getBarChartButton(PanelTAChartControl value) {
    return value.barChartButton;
  }

  static final JRadioButtonMenuItem getBarChartItem(PanelTAChartControl value) {
    return value.barChartItem;
  }

  static final IFXJToggleButton getBarChartButton2(PanelTAChartControl value) {
    return value.ohlcBarButton;
  }

  static final JRadioButtonMenuItem getCandleChartItem(PanelTAChartControl value) {
    return value.candleChartItem;
  }

  static final IFXJToggleButton getBarModeButton(PanelTAChartControl value) {
    return value.barModeButton;
  }

  static final JCheckBoxMenuItem getAutoScaleItem(PanelTAChartControl value) {
    return value.autoScaleItem;
  }

  static final IFXJToggleButton getCrossHairButton(PanelTAChartControl value) {
    return value.crossHairButton;
  }

  static final JCheckBoxMenuItem getGridItem2(PanelTAChartControl value) {
    return value.gridItem2;
  }

  static final IFXJToggleButton getGridButton(PanelTAChartControl value) {
    return value.gridButton;
  }

  static final JCheckBoxMenuItem getGridItem(PanelTAChartControl value) {
    return value.gridItem;
  }

  static final IFXJToggleButton getToggleButton7(PanelTAChartControl value) {
    return value.verticalGridButton;
  }

  static final JCheckBoxMenuItem getCrosshairItem(PanelTAChartControl value) {
    return value.crosshairItem;
  }

  static final IFXJToggleButton getCumulativeButton(PanelTAChartControl value) {
    return value.cumulativeButton;
  }

  static final void invokeOnStudyMenuAction(PanelTAChartControl value, ActionEvent actionEvent) {
    value.onStudyMenuAction(actionEvent);
  }

  static final void invokeUpdateFrameTitle(PanelTAChartControl value) {
    value.updateFrameTitle();
  }

  static final void invokeRequestChartData(PanelTAChartControl value) {
    value.requestChartData();
  }

  static final void invokeSettleMarketOrder(PanelTAChartControl value, FXOrder order) {
    value.onOutstandingOrderSelected(order);
  }

  static final void invokeAddLimitSettleOrder(PanelTAChartControl value, FXOrder order) {
    value.onLimitSettleOrderSelected(order);
  }

  private class DialogStudyEdit
      extends DialogGeneralEdit {
    public AppletMain applet;
    public String title;
    public boolean applied;
    public Study study;
    public Integer studyId;

    public DialogStudyEdit(AppletMain applet, Frame owner, String title, boolean b,
                           boolean modal, boolean applied, Study study, Integer studyId) {
      super(owner, title, b, modal, resources);

      setResizable(false);
      this.applet = applet;
      this.title = title;
      this.applied = applied;
      this.study = study;
      this.studyId = studyId;
    }

    public Vector getFirstVector() {
      return null;
    }

    public Vector getSecondVector() {
      return null;
    }

    public final void doOK() {
      // Once the dialog has applied a study, OK and Apply update that same study in place. Before
      // that, Apply creates a new study and keeps it, so a later Apply edits it instead of adding
      // another.
      if (applied) {
        addStudyToPane(studyId, getFirstVector(),
            getSecondVector(), false, true, study);
        super.dispose();
      } else {
        super.doOK();
      }
    }

    public final void doApply() {
      if (applied) {
        addStudyToPane(studyId, getFirstVector(),
            getSecondVector(), false, true, study);
      } else {
        StudyReturnSet returnSet = addStudyToPane(studyId,
            getFirstVector(), getSecondVector(), false, false, null);

        // If creation returns null, study stays as it was. applied is still set, so later applies
        // pass that study to be updated.
        if (returnSet != null) {
          study = returnSet.study;
        }

        applied = true;
      }
    }

    /**
     * The dialog is packed once, then widened to at least the title width plus 50 pixels and
     * packed again, so the title is not cut off. For example, a 180-pixel title gives a width of
     * at least 230.
     */
    public final void pack() {
      super.pack();
      if (applet != null) {
        FontMetrics fm = applet.getFontMetrics(applet.getCurrentFont());
        int length = fm.stringWidth(title) + 50;
        setPreferredSize(new Dimension(Math.max(length, this.getWidth()),
            this.getHeight()));
        super.pack();
      }
    }
  }

  private final class RepairThread
      extends Thread {
    boolean stopRequested = false;

    public RepairThread() {
    }

    /**
     * The interrupt wakes the thread from its sleep so that it stops without waiting out the full
     * repair interval.
     */
    public final void requestStop() {
      stopRequested = true;
      interrupt();
    }

    // Compares the latest bars of newly received chart data with the displayed bars
    // and patches changed or missing bars into the chart.
    public final void run() {
      while (!stopRequested) {
        try {
          // No repair runs while the limit-open state is shown, and the loop just sleeps until the
          // next interval.
          if (!updating) {
            boolean requstUpdate = false;

            if (PanelTAChartControl.this.chartData != null) {
              ChartData chartData = PanelTAChartControl.this.chartData;
              // The pending chart data is cleared before processing. Each received set is
              // therefore applied only once, even if processing throws.
              PanelTAChartControl.this.chartData = null;

              double[][] data2 = chartData.getRawData();
              double[][] data =
                  chartDataView.getChartData().getRawData();

              // Prices are compared as longs after scaling by 10^decimalPoint, so small
              // floating-point differences in the raw doubles do not count as changes. For
              // example, with 4 decimals, 1.23456 times 10000 rounds to 12346.
              int scale =
                  (int) Math.
                      pow(
                          10.0,
                          chartDataView.
                              getChartData().getDecimalPoint());

              for (int i = 0; i < data2[0].length; i++) {

                // Only the last five rows of the new data are compared, because i > length - 6
                // holds for exactly the final five indices. For example, with 100 rows, indices 95
                // to 99 are checked.
                if (i > data2[0].length - 6) {
                  // Rows of the raw data are indexed as 0 time, 1 open, 2 high, 3 low and 4 close.
                  // The names x, y, z, o and c keep that order for the canvas calls below.
                  long x = Math.round(data2[0][i]),
                      y = Math.round(data2[2][i] * scale),
                      z = Math.round(data2[3][i] * scale),
                      o = Math.round(data2[1][i] * scale),
                      c = Math.round(data2[4][i] * scale),
                      t2 = 0, lastX = -1;

                  int total = chartDataView.getChartData().
                      getRecordCount();

                  // Only the last five displayed bars are searched. The total >= 5 guard skips the
                  // search entirely when fewer than five bars exist, so j never goes negative.
                  for (int j = total - 5; total >= 5 && j < total; j++) {
                    if ((t2 = Math.round(data[0][j])) == x) {
                      if (Math.round(data[2][j] * scale) != y ||
                          Math.round(data[3][j] * scale) != z ||
                          Math.round(data[1][j] * scale) != o ||
                          Math.round(data[4][j] * scale) != c) {

                        requstUpdate = true;

                        // The canvas position counts back from the newest bar. The bar at j =
                        // total - 1 maps to getSequence() + 0, and each older bar adds one.
                        chart.replaceITACanvasData(
                            x, y,
                            z, c,
                            o, 0, futureSlotCount + total - j - 1);

                        ((ChartDataForMS) chartDataView.getChartData())
                            .updateQuote(data2[1][i], data2[2][i],
                                         data2[3][i], data2[4][i], x);
                      }
                    }

                    // A new bar is inserted only when its time falls strictly between two
                    // consecutive displayed bars (lastX < x < t2). The quote model must also
                    // accept it, because updateQuote's result both gates the insert and sets
                    // requstUpdate. The insert position is one beyond the replace formula, total -
                    // j instead of total - j - 1, so it lands just before bar j.
                    if (lastX != -1 && x > lastX && x < t2
                        && (requstUpdate = ((ChartDataForMS) chartDataView
                            .getChartData()).updateQuote(data2[1][i],
                            data2[2][i],
                            data2[3][i],
                            data2[4][i],
                            x))) {
                      chart.insertITACanvasData(
                          x, y,
                          z, c,
                          o, 0, futureSlotCount + total - j);

                      // The raw array is fetched again after an insert because the row count and
                      // positions have shifted. Comparing against the stale array would misalign
                      // j.
                      data = chartDataView.getChartData().
                          getRawData();

                      // Setting i to 0 and breaking restarts the outer scan. After the loop's i++
                      // it resumes at index 1, and only the last five indices are compared anyway,
                      // so the whole tail is re-examined against the updated bars.
                      i = 0;
                      break;
                    }

                    // t2 keeps the time of bar j even when it did not match x. That way the next
                    // iteration can test whether x lies between bar j and bar j + 1.
                    lastX = t2;
                  }
                }
              }
            }

            // Order lists are refreshed before the chart redraws, so that updateChart draws with
            // the refreshed lists.
            if (requstUpdate) {
              refreshOutstandingOrderList();
              refreshLimitOpenList();
              refreshLimitSettleList();

              chart.updateChart();
            }
          }
        } catch (Throwable t) {
          logger.log(Level.WARNING, "Err in RepairThread.run", t);
        } finally {
          // The sleep in finally runs after every pass, including failures. An interrupt from
          // requestStop ends the sleep early, and the loop then exits on stopRequested.
          try {
            sleep(controlManager.getApplet()
                .getChartRepairInterval());
          } catch (InterruptedException ie) {
          }
        }
      }
    }
  }

}
