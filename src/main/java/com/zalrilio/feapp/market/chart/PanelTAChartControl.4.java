package com.zalrilio.feapp.market.chart;

import com.zalrilio.chart.TA.FXTAChart;
import com.zalrilio.chart.TA.PointValueListener;
import com.zalrilio.chart.TA.Study;
import com.zalrilio.chart.TA.StudySelectedListener;
import com.zalrilio.chart.TA.ZoomListener;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FunctionControl;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.market.MarketControlManager;
import com.zalrilio.feapp.ui.JLongMenu;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.SwingWorker;
import com.zalrilio.feapp.util.GenUtil;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.market.common.ChartData;
import com.zalrilio.market.common.MessageConst;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXLimitSettle;
import com.zalrilio.model.exception.FXFieldNotFoundException;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

public class PanelTAChartControl extends JPanel implements ZoomListener,  
                        AdjustmentListener, StreamProductTradingListener, PointValueListener,
                        StudySelectedListener, IFXPanel, MessageConst.QuoteData_Interval {

    private static Logger logger = Logger.getLogger("PanelTAChartControl");
    
    private Font font = new Font("Arial", Font.PLAIN, 10);
    private int barWidth = 1;
    private boolean showGrid = true;
    private boolean showLegend = true;
    private boolean showLimitOpen = false;
    private boolean showLimitSettle = false;
    private Locale[] locales = {new Locale("en", "US"), new Locale("zh", "TW")};
    private ArrayList itemList  = new ArrayList();
    private HashMap studyMap = new HashMap();
    private HashMap colorMap = new HashMap();
    private ArrayList studyList = new ArrayList();
    private Study study;
    private RS resources;
    private JMenu tradeMenu;
    private JMenuItem buyOrderMenu;
    private JMenuItem sellOrderMenu;
    private String chartTitle;
    private Long lastPrice;
    private long lastTimestamp;
    private List limitOpenOrders;
    private List limitSettleOrders;
    private int selectedIndex = 0;
    /** true while a chart request is in progress. */
    private boolean chartReady = false; 
    private boolean updating = false;
    private boolean firstLoad = false;
    private FXTAChart chart = new FXTAChart(){        
        /**
         * Mouse presses are offered to the panel first; the event is only
         * processed further when the panel lets it through.
         */
        protected final void processMouseEvent(MouseEvent evt){
            boolean doIt = true;
            
            if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
                doIt = PanelTAChartControl.dispatchMouseEvent(PanelTAChartControl.this, evt);
            }
            if (doIt) {
                super.processMouseEvent(evt);
            }
        }
    };
    private ArrayList chartAnnotations = new ArrayList();
    
    // menu items
    private javax.swing.JMenuItem newWindowItem = new javax.swing.JMenuItem();
    private JMenuItem[] currencyButtons;
    private javax.swing.JCheckBoxMenuItem limitOrderCheck = new javax.swing.JCheckBoxMenuItem();
    private JRadioButtonMenuItem barChartItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem candleChartItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem[] intervalItems;
    private JRadioButtonMenuItem[] pointValueMenuItems;
    private JLongMenu studyMenu = new JLongMenu();
    private JMenuItem addStudyItem = new JMenuItem();
    private JMenuItem deleteStudyItem = new JMenuItem();
    private JMenuItem editStudyItem = new JMenuItem();
    
    private IFXJToggleButton barChartButton2 = new IFXJToggleButton();
    private IFXJToggleButton barModeButton = new IFXJToggleButton();
    
    
    private ControlManager controlManager;
    private Map currencyPairMap;
    private String qsDescription;
    private String productName;
    private Integer marketCode;
    private int chartInterval;
    private int chartHeight;
    private ChartDataView chartDataView = new ChartDataView();
    private FunctionControl functionControl;
    
    private int[] intervalValues;
    private String[] intervalNames;

    private HashMap toolSettings = new HashMap();
    private int hoveredIndex = -1;
    private int draggedIndex = -1;
    private ChartData chartData;
    private long lastChartTime = 0;
    private Color accentColor = Color.PINK;
    private ArrayList horizontalLines = new ArrayList();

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

        
        this.studyMenu.removeAll();
        this.studyMenu.add(addStudyItem);
        this.studyMenu.add(deleteStudyItem);
        this.studyMenu.add(editStudyItem);
        this.studyMenu.addSeparator();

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
            studyMenu.add(mItem);
            itemList.add(mItem);
            mItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    PanelTAChartControl.handleStudyItemAction(PanelTAChartControl.this, e);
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
                    buyOrderMenu.setText( resources.t(UtilWorker.getOptionBuySellName(0, draggedIndex)));
                    sellOrderMenu.setText( resources.t(UtilWorker.getOptionBuySellName(1, draggedIndex)));
                    buyOrderMenu.setToolTipText(resources.t(UtilWorker.getOptionBuySellName(0, draggedIndex)));
                    sellOrderMenu.setToolTipText(resources.t(UtilWorker.getOptionBuySellName(1, draggedIndex)));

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
                barChartButton2.setEnabled(!tickData);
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
	                prepareChartData(PanelTAChartControl.this);
	                PanelTAChartControl.this.repaint();
	                Helper.showWaitCursor(PanelTAChartControl.this);
	                loadChartInBackground(PanelTAChartControl.this);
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
}
