package com.zalrilio.feapp.market.chart;

import com.zalrilio.chart.TA.FXTAChart;
import com.zalrilio.chart.TA.PointValueListener;
import com.zalrilio.chart.TA.PointValueSet;
import com.zalrilio.chart.TA.Study;
import com.zalrilio.chart.TA.StudySelectedListener;
import com.zalrilio.chart.TA.ZoomListener;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FunctionControl;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.JLongMenu;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.market.common.ChartData;
import com.zalrilio.market.common.MessageConst;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JToggleButton;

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
    private JMenuItem openOrderItem;
    private JMenuItem addStudyItem;
    private JMenu sellOrderMenu;
    private JMenuItem deleteSelectedStudyItem;
    private JMenuItem deleteStudyItem;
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
    private FXTAChart chartPanel = new FXTAChart() {

        // mouse presses go to the panel first; the chart handles them only if the panel lets them pass
        @Override
        protected final void processMouseEvent(MouseEvent e) {
            boolean pass = true;
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                // Only a mouse press is offered to the panel first. A false result from
                // dispatchMouseEvent swallows the press, so the chart never sees it. Every other
                // mouse event ID always reaches the chart.
                pass = PanelTAChartControl.dispatchMouseEvent(PanelTAChartControl.this, e);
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
    private JPanel chartPanelHolder = new JPanel();
    private JLabel statusLabel = new JLabel();
    private JMenuBar menuBar = new JMenuBar();
    private JLongMenu currencyMenu = new JLongMenu();

    private ArrayList chartAnnotations = new ArrayList();


    private JMenuItem newWindowItem = new JMenuItem();
   private JMenuItem detachItem = new JMenuItem();
    private JMenuItem exportImageItem = new JMenuItem();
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
    private JMenuItem copyClipboardItem;
    private JMenuItem saveImageItem;

  
 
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
   
    private JMenuItem addStudyItem3 = new JMenuItem();
    private JMenuItem deleteSelectedStudyItem2 = new JMenuItem();
    private JMenuItem deleteStudyItem2 = new JMenuItem();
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
    private JRadioButtonMenuItem styleItem1 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem selectDrawnLineItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem lineToolMenuItem = new JRadioButtonMenuItem();

    
    
    private JRadioButtonMenuItem timeframeItem4 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem handToolItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem styleItem5 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem styleItem6 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem styleItem7 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem styleItem8 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem styleItem9 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem styleItem10 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem retracementItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem styleItem12 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem styleItem13 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem noneTypeItem = new JRadioButtonMenuItem();

    private JMenuItem copyItem = new JMenuItem();
    private JMenuItem pasteItem = new JMenuItem();

    private JPanel buttonPanel = new JPanel();

  
    private IFXJButton applyButton = new IFXJButton();
    private IFXJButton cancelButton = new IFXJButton();
    private IFXJToggleButton barChartButton = new IFXJToggleButton();
    
    private IFXJToggleButton barChartButton2 = new IFXJToggleButton();
    
    private IFXJToggleButton barModeButton = new IFXJToggleButton();
    private IFXJToggleButton crossHairButton = new IFXJToggleButton();
    private IFXJToggleButton cumulativeButton = new IFXJToggleButton();
    
    private IFXJToggleButton toolToggle6 = new IFXJToggleButton();
    private IFXJToggleButton gridButton = new IFXJToggleButton();
    private IFXJToggleButton toggleButton7 = new IFXJToggleButton();
    private IFXJToggleButton toggleButton8 = new IFXJToggleButton();
    private IFXJToggleButton toggleButton9 = new IFXJToggleButton();
    private IFXJToggleButton toggleButton10 = new IFXJToggleButton();
    private IFXJToggleButton lineToolButton = new IFXJToggleButton();
    
    private IFXJButton refreshButton = new IFXJButton();
    private IFXJToggleButton toggleButton12 = new IFXJToggleButton();
    private IFXJToggleButton toggleButton13 = new IFXJToggleButton();
    private IFXJToggleButton toggleButton14 = new IFXJToggleButton();
    private IFXJToggleButton toggleButton15 = new IFXJToggleButton();
    private IFXJToggleButton toggleButton16 = new IFXJToggleButton();
    private IFXJToggleButton toggleButton17 = new IFXJToggleButton();
    private IFXJToggleButton retracementButton = new IFXJToggleButton();
    private IFXJToggleButton toggleButton19 = new IFXJToggleButton();
    private IFXJToggleButton toggleButton20 = new IFXJToggleButton();
    private IFXJToggleButton toggleButton21 = new IFXJToggleButton();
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
    private String productNameInIntervalMenu;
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



}
