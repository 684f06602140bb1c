package com.zalrilio.feapp.market.chart;

import com.zalrilio.chart.TA.FXTAChart;
import com.zalrilio.chart.TA.PointValueListener;
import com.zalrilio.chart.TA.Study;
import com.zalrilio.chart.TA.StudySelectedListener;
import com.zalrilio.chart.TA.ZoomListener;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.NumberValidator;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.market.common.ChartData;
import com.zalrilio.market.common.MessageConst;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PanelTAChartControl extends JPanel implements ZoomListener, AdjustmentListener, StreamProductTradingListener, PointValueListener, StudySelectedListener, IFXPanel, MessageConst.QuoteData_Interval {

    private static Logger logger = Logger.getLogger("PanelTAChartControl");

    private Font font = new Font("Arial", Font.PLAIN, 10);
    private int barWidth = 1;
    private int barSpacing = 1;
    private boolean showGrid = true;
    private boolean showLegend = true;
    private boolean showLimitOpen = false;
    private boolean showLimitSettle = false;
    private Locale[] locales = new Locale[]{new Locale("en", "US"), new Locale("zh", "TW")};
    public static final Color[] ALL_COLORS = new Color[]{Color.blue, Color.red, Color.cyan.darker(), Color.yellow.darker(), Color.green,
        Color.pink.darker(), Color.orange, Color.magenta, Color.darkGray, Color.white.darker(), Color.gray};
    private static Random random = new Random();

    private ArrayList itemList = new ArrayList();

    private JPopupMenu popupMenu = new JPopupMenu();
    private HashMap studyMap = new HashMap();
    private HashMap colorMap = new HashMap();
    private ArrayList studyList = new ArrayList();
    private Study pane2Study, pane3Study, pane4Study, study;
    private RS resources;
    private JLabel statusLabel2 = new JLabel();
    private JLabel infoLabel = new JLabel();
    private JMenu studyMenu;
    private JMenuItem addStudyItem2, detachMenuItem;
    private List limitOpenOrders, limitSettleOrders;
    private int selectedIndex = 0;
    private boolean chartReady = false;
    private FXTAChart chart = new FXTAChart() {
        // Mouse presses go through the panel's handler first; it decides whether the chart still sees them.
        @Override
        protected final void processMouseEvent(MouseEvent e) {
            // Only MOUSE_PRESSED is routed through handleChartMouse; every other mouse event
            // always reaches the chart unchanged.
            boolean superProcess = true;
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                // A false return from the panel handler means the press is consumed here and the
                // chart never receives it.
                superProcess = handleChartMouse(e);
            }
            if (superProcess) {
                super.processMouseEvent(e);
            }
        }
    };
    private JPanel controlPanel = new JPanel();
    private JLabel statusLabel = new JLabel();
    private ControlManager controlManager;
    private RepairThread repairThread;
    private String productName;
    private Integer marketCode;
    private int chartInterval;
    private int chartHeight;
    private String dataSource;
    private ChartDataView chartDataView = new ChartDataView();
    private boolean editable;
    private int futureSlotCount = 0;
    private int focusedIndex = -1;
    private ChartData chartData;
    private long lastChartTime = 0;

    final class StudyReturnSet {

        public Study study;
        public int index;

        public StudyReturnSet(Study study, int index) {
            this.study = study;
            this.index = index;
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
                public final Vector getParamVector() {
                    String v1 = (String) super.getNewString("Interval1");
                    String v2 = (String) super.getNewString("Interval2");
                    String v3 = (String) super.getNewString("Interval3");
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
                public final Vector getParamVector() {
                    String v1 = (String) super.getNewString("Interval1");
                    String v2 = (String) super.getNewString("Interval2");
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
            d1 = (String) dlg.getNewString("Interval1");
            d2 = (String) dlg.getNewString("Interval2");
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
                public final Vector getParamVector() {
                    String v1 = (String) super.getNewString("Interval1");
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
            d1 = (String) dlg.getNewString("Interval1");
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
            repairThread.stopRepair();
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
        controlManager.getApplet().getInternalFrameManager().removeCustomSettingSavingListenerList(this);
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

}
