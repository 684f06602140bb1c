package com.zalrilio.feapp.market.chart;

import com.zalrilio.chart.TA.FXTAChart;
import com.zalrilio.chart.TA.PointValueListener;
import com.zalrilio.chart.TA.PointValueSet;
import com.zalrilio.chart.TA.Study;
import com.zalrilio.chart.TA.StudySelectedListener;
import com.zalrilio.chart.TA.ZoomEvent;
import com.zalrilio.chart.TA.ZoomListener;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FunctionControl;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.TextFieldDocument;
import com.zalrilio.feapp.util.DialogGeneralEdit;
import com.zalrilio.feapp.util.FloatValidator;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.market.common.ChartData;
import com.zalrilio.market.common.ChartDataForMS;
import com.zalrilio.market.common.MessageConst;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamProductTrading;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;

public class PanelTAChartControl extends JPanel implements ZoomListener, AdjustmentListener, StreamProductTradingListener, PointValueListener, StudySelectedListener, IFXPanel, MessageConst.QuoteData_Interval

{
    static private Logger logger = Logger.getLogger("PanelTAChartControl");

    private Font m_font = new Font("Arial", Font.PLAIN, 10);
    private int m_barWidth = 1;
    private int m_barSpace = 1;
    private boolean m_showGrid = true;
    private boolean m_showLegend = true;
    private Locale m_locales[] = {new Locale("en", "US"), new Locale("zh", "TW")};

    static public final Color ALL_COLORS[] = {Color.blue, Color.red, Color.cyan.darker(), Color.yellow.darker(), Color.green, Color.pink.darker(), Color.orange, Color.magenta, Color.darkGray, Color.white.darker(), Color.gray};
    private static Random m_random = new Random();

    // Popup menu
    private ArrayList m_itemList = new ArrayList();
    private JPopupMenu m_popupMenu = new JPopupMenu();

    private ArrayList m_studyList = new ArrayList();
    private Study m_study;
    // Status
    private RS resources;
    private JLabel statusLabel2 = new JLabel();

    private JMenuItem addStudyItem2;
    private JMenuItem detachMenuItem;
    private JMenu buyOrderMenu;
    private JMenuItem addLimitOpenItem;
    private JMenuItem addLimitSettleItem;
    private JMenu limitSettleMenu;
    private JMenuItem aboutItem;
    private JMenuItem tradeActionItem;

    private String m_lastBid;
    private Long m_lastPrice;
    private long m_lastTimeStamp;
    private int m_indicator = 0;
    private boolean m_initialized = false;
    private boolean m_updateData = false;
    private boolean m_firstTimeLoad = false;

    private FXTAChart m_chart = new FXTAChart()
    {
        @Override
        protected final void processMouseEvent(java.awt.event.MouseEvent mouseevent)
        {
            boolean handled = true;
            if(mouseevent.getID() == MouseEvent.MOUSE_PRESSED)
                handled = PanelTAChartControl.dispatchMouseEvent(PanelTAChartControl.this, mouseevent);
            if(handled)
                super.processMouseEvent(mouseevent);
        }
    };
    private JScrollBar m_scrollBar = new JScrollBar(0, 0, 0, 0, 0);

    // Menu
    private JCheckBoxMenuItem gridItem3 = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem axisItem = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem limitOrderCheck = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem legendItem = new JCheckBoxMenuItem();

    private JRadioButtonMenuItem darkItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem barTypeItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem customThemeItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem arithmeticScaleItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem chartRadioItem = new JRadioButtonMenuItem();

    private JRadioButtonMenuItem lineChartItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem barChartItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem candleChartItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem styleItem7 = new JRadioButtonMenuItem();

    private ControlManager m_controlManager;
    private String m_strQSDescription;
    private String m_chartDesc;
    private int m_interval;
    private String m_colorSettings;
    private ChartDataView m_chartDataView = new ChartDataView();
    private FunctionControl m_FunctionControl;
    private JFrame m_frame = null;

    private HashMap m_toolSettings = new HashMap();
    private boolean m_endOfChart;
    private int m_numFutureBars = 0;
    private ArrayList m_bandList = new ArrayList();

    private void refreshChartData(boolean append)
    {
        if(m_chartDataView.getChartData() == null)
            return;
        ChartData chart_data = m_chartDataView.getChartData();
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
        if(m_interval == 0)
        {
            long n = Math.round(rawData[1][last] * (double)multiplier);
            if(append)
            {
                m_chart.insertITACanvasData(timeStamp, 0, 0, n, 0, 0, m_numFutureBars);
                // re-stamp the empty future slots after the new bar
                lastTimeStamp = timeStamp;
                // Future slots are indexed from the newest bar outward, so the highest index is
                // stamped first, one interval after the new bar, and each lower index one interval
                // later still.
                for(int i1 = m_numFutureBars - 1; i1 >= 0; i1--)
                {
                    lastTimeStamp = ChartDataForMS.getNextTime(lastTimeStamp, m_chartDataView.getChartData().getInterval(), m_controlManager.getServerTimeZone());
                    m_chart.replaceITACanvasData(lastTimeStamp, i1);
                }
            }
            else
                m_chart.replaceITACanvasData(timeStamp, 0, 0, n, 0, 0, m_numFutureBars);
            Color color = Color.LIGHT_GRAY;
            // The price label is coloured against the previous price: higher uses the raise
            // colour, lower the drop colour, and equal or no previous price stays light gray.
            if(m_lastPrice != null)
            {
                r = m_lastPrice;
                if(n > r)
                    color = m_FunctionControl.getColor("priceRaiseChartColor");
                else
                if(n < r)
                    color = m_FunctionControl.getColor("priceDropChartColor");
            }
            m_chart.showValueAtLabelY(n, color);
            if (m_FunctionControl.getBoolean("newChartFeature_v1", false))
                m_chart.showTimeAtLabelX(m_numFutureBars, timeStamp, color);
            // The stored price is the same scaled close just drawn, so the next update compares
            // against it.
            m_lastPrice = new Long(Math.round(rawData[1][last] * (double)multiplier));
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
                m_chart.insertITACanvasData(timeStamp, open, high, low, close, volume, m_numFutureBars);
                // re-stamp the empty future slots after the new bar
                lastTimeStamp = timeStamp;
                for(int i1 = m_numFutureBars - 1; i1 >= 0; i1--)
                {
                    lastTimeStamp = ChartDataForMS.getNextTime(lastTimeStamp, m_chartDataView.getChartData().getInterval(), m_controlManager.getServerTimeZone());
                    m_chart.replaceITACanvasData(lastTimeStamp, i1);
                }
            }
            else
                m_chart.replaceITACanvasData(timeStamp, open, high, low, close, volume, m_numFutureBars);

            Color color = Color.LIGHT_GRAY;
            if(m_lastPrice != null)
            {
                r = m_lastPrice;
                // For bar intervals the label and the comparison use the column 4 value, which is
                // also what is kept as the last price.
                if(low > r)
                    color = m_FunctionControl.getColor("priceRaiseChartColor");
                else
                if(low < r)
                    color = m_FunctionControl.getColor("priceDropChartColor");
            }
            m_chart.showValueAtLabelY(low, color);
            if (m_FunctionControl.getBoolean("newChartFeature_v1", false))
                m_chart.showTimeAtLabelX(m_numFutureBars, timeStamp, color);
            m_lastPrice = new Long(Math.round(rawData[4][last] * (double)multiplier));
        }
        // Order overlays are redrawn after the bar changes so they match the new price scale
        // before the single repaint.
        refreshOutstandingOrderList();
        refreshLimitOpenList();
        refreshLimitSettleList();
        m_chart.updateChart();

    }


    /**
     * Adds one empty bar per future slot, each one interval after the previous, starting from the
     * timestamp this reads from the raw data.
     */
    private void appendFutureSlots()
    {
        double rawData[][] = m_chartDataView.getChartData().getRawData();
        int len = rawData.length;
        // This reads from the row at the array's length minus one, not from the record count used
        // elsewhere.
        long pos = Math.round(rawData[0][len - 1]);
        long frontTimeStamp = pos;
        for(int i = 0; i < m_numFutureBars; i++)
        {
            frontTimeStamp = ChartDataForMS.getNextTime(frontTimeStamp, m_chartDataView.getChartData().getInterval(), m_controlManager.getServerTimeZone());
            m_chart.insertITACanvasData(frontTimeStamp, 0, 0, 0, 0, 0, i);
        }
    }

    /**
     * flag true keeps the drawing tools already on the chart; false clears them and restores the
     * tools saved under the current chart description.
     */
    private void loadChartData(boolean flag)
    {
        if(m_chartDataView.getChartData() == null)
        {
            // With no data yet, the load is flagged as pending so it can be done once data
            // arrives.
            m_updateData = true;
            return;
        }
        ChartData chart_data = m_chartDataView.getChartData();
        double rawData[][] = chart_data.getRawData();
        int nRecordCount = chart_data.getRecordCount();
        int numDigits = chart_data.getDecimalPoint();
        int multiplier = (int)Math.pow(10D, numDigits);
        // reserve empty slots after the last bar, a fifth of the record count
        if(m_endOfChart)
        {
            // With end-of-chart spacing on, a fifth of the record count is left empty to the
            // right; 250 records give 50 future bars, and fewer than 5 give none.
            m_numFutureBars = m_chartDataView.getChartData().getRecordCount() / 5;
        } else
        {
            m_numFutureBars = 0;
        }
        appendFutureSlots();
        m_chart.setChartDataFormat(2, numDigits);
        boolean showOnlyClose = false;
        // Marks the first quote after a load so onQuoteDataChange can treat it specially.
        m_firstTimeLoad = true;
        // Maps the data interval to the chart's own interval code; any interval not listed falls
        // to code 7.
        switch(m_interval)
        {
            // Tick data is always drawn with close only.
            case 0:
                showOnlyClose = true;
                m_chart.setTimeInterval((byte)1);
                break;

            case 1:
                m_chart.setTimeInterval((byte)2);
                break;

            case 5:
                m_chart.setTimeInterval((byte)3);
                break;

            case 15:
                m_chart.setTimeInterval((byte)4);
                break;

            case 30:
                m_chart.setTimeInterval((byte)5);
                break;

            case 31:
                m_chart.setTimeInterval((byte)9);
                break;

            case 60:
                m_chart.setTimeInterval((byte)6);
                break;

            case 240:
                m_chart.setTimeInterval((byte)10);
                break;

            case 32767:
                m_chart.setTimeInterval((byte)8);
                break;

            default:
                m_chart.setTimeInterval((byte)7);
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
                m_chart.addITACanvasData(latstTime, 0, 0, lastPrice, 0, volume);
            } else
            {
                long open = Math.round(rawData[2][k] * (double)multiplier);
                long high = Math.round(rawData[3][k] * (double)multiplier);
                long close = Math.round(rawData[1][k] * (double)multiplier);
                // The value for the low argument comes from column 4 and becomes the price shown
                // on the label.
                lastPrice = Math.round(rawData[4][k] * (double)multiplier);
                volume = 0;
                m_chart.addITACanvasData(latstTime, open, high, lastPrice, close, volume);
            }
        }

        // Future slots are added after all real bars so the real bars keep their indexes from 0.
        long frontTimeStamp = Math.round(rawData[0][nRecordCount - 1]);
        for(int l = 0; l < m_numFutureBars; l++)
        {
            frontTimeStamp = ChartDataForMS.getNextTime(frontTimeStamp, m_chartDataView.getChartData().getInterval(), m_controlManager.getServerTimeZone());
            m_chart.addITACanvasData(frontTimeStamp);
        }

        if(lastPrice != -1L)
        {
            m_chart.showValueAtLabelY(lastPrice, Color.LIGHT_GRAY);
            if (m_FunctionControl.getBoolean("newChartFeature_v1", false))
                m_chart.showTimeAtLabelX(m_numFutureBars, latstTime, Color.LIGHT_GRAY);
        }

        // Tick charts are always line charts; for other intervals the selected chart-type item
        // decides, and with none selected the type is left as it was.
        if(m_interval == 0)
        {
            m_chart.setChartType(2);
        } else
        if(lineChartItem.isSelected())
            m_chart.setChartType(2);
        else
        if(barChartItem.isSelected())
            m_chart.setChartType(1);
        else
            if(candleChartItem.isSelected())
                m_chart.setChartType(3);
        setChartFrameTitle(new StringBuilder(String.valueOf(resources.t("Chart"))).append(": ").append(m_chartDataView.getChartData().getDesc()).toString());
        m_chart.setCaption(m_chartDataView.getChartData().getDesc());
        m_chart.setActivePane(1);
        // The view is reset to all data before the saved zoom key is applied, so zooming always
        // starts from the full range.
        m_chart.zoomOutChartAll();
        if(!flag)
        {
            m_chart.clearAllToolObjects();
            String s1;
            if((s1 = (String)m_toolSettings.get(m_chartDesc)) != null)
            {
                m_chart.setAllToolSetting(s1);
            }
        }
        // A zoom key of 0 or less leaves the chart fully zoomed out.
        int nFinalKey = m_controlManager.getApplet().getChartZoomInKeyValue();
        if(nFinalKey > 0)
        {
            m_chart.zoomInKey(nFinalKey);
        }
        m_chart.updateChart();
        // The pending-load flag is cleared only after a complete load.
        m_updateData = false;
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
                m_colorSettings = themeColor;
                setThemeColorMode(3);
                initOutstandOrderList(true);
                initLimitOpenList(true);
                initLimitSettleList(true);
                m_chart.updateChart();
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
        reloadOutstandOrders(null);

    }

    public boolean getShowOutstandingOrder()
    {
        return gridItem3.isSelected();
    }

    public void setShowLimitOpen(boolean value)
    {
        limitOrderCheck.setSelected(value);
        reloadLimitOpenOrders(null);

    }

    public boolean getShowLimitOpen()
    {
        return limitOrderCheck.isSelected();
    }

    public void setShowLimitSettle(boolean value)
    {
        legendItem.setSelected(value);
        reloadLimitSettleOrders(null);

    }

    public boolean getShowLimitSettle()
    {
        return legendItem.isSelected();
    }

    public void setChartColorSettings(String colorSettings)
    {
        m_colorSettings = colorSettings;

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
        tradeActionItem.setEnabled(enabled);
    }

    public synchronized void onQuoteDataChange(List list)
    {
        // Quotes are ignored until a product and chart data are set, and also while m_initialized
        // is true.
        if(m_initialized || m_strQSDescription == null || m_chartDataView.getChartData() == null)
            return;
        // A null list means the current list is fetched from the quote manager.
        if(list == null)
            list = m_controlManager.getQSManager().getStreamProductTradingList();
        if(list == null)
            return;


        QuotePriceUpdate quoteupdate = null;
        int index = list.size();
        // The list is scanned from the end, and the first entry for this product with a current
        // price is used.
        while (index-- > 0)
        {
            StreamProductTrading spt = (StreamProductTrading)list.get(index);

            if(!spt.getQSDescription().equals(m_strQSDescription))
                continue;
            quoteupdate = spt.getCurrPrice();
            if(quoteupdate == null)
                continue;
            // the same bid at the same time was already handled
            if(m_lastBid != null && m_lastBid.equals(quoteupdate.getBid()) && m_lastTimeStamp == quoteupdate.getTimestamp())
                return;
            m_lastBid = quoteupdate.getBid();
            m_lastTimeStamp = quoteupdate.getTimestamp();
            statusLabel2.setText((new StringBuffer()).append("<<").append(m_chartDesc).append(" @ ").append(quoteupdate.getBid()).append("/").append(quoteupdate.getAsk()).append(">>").toString());
            break;
        }
        if(m_lastBid != null && quoteupdate != null)
        {
            // Trading menus are enabled only when there is at least one activated client and the
            // quote is not marked "I" while the quote indicator option is on.
            if(!m_controlManager.getApplet().isQSIndicatorOn() || !quoteupdate.getIndicator().equalsIgnoreCase("I"))
            {
                if(m_controlManager.getActivatedClientList().size() > 0)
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
                logger.log(Level.FINE, (new StringBuilder(String.valueOf(m_strQSDescription))).append(" update ").append(m_lastBid).toString());
            long currentTime = 0;
            long userDefinedDST = -1;
            // Daily (1440), 32767 and 31 interval bars are grouped by trade date, so the server
            // trade date is fetched; if that fails, -1 is passed on and the update continues.
            if(m_chartDataView.getChartData().getInterval() == 1440 || m_chartDataView.getChartData().getInterval() == 32767 || m_chartDataView.getChartData().getInterval() == 31)
            {
                try
                {
                    userDefinedDST = m_controlManager.getCurrentServerTradeDateMillis();
                } catch(Exception e)
                {
                    logger.log(Level.WARNING, "Err in onQuoteDataChange - get currentTradeDate", e);
                }
            }

            setChartFrameTitle(new StringBuilder(String.valueOf(resources.t("Chart"))).append(": ").append(m_chartDataView.getChartData().getDesc()).toString());
            // On the first update after a load, a quote marked "I" is not merged into the data.
            if(!m_firstTimeLoad || !quoteupdate.getIndicator().equalsIgnoreCase("I"))
            {
                currentTime = m_controlManager.getCurrentServerTime();
                boolean append = m_chartDataView.getChartData().onQuoteRefresh(currentTime, m_controlManager.getServerTimeZone(), userDefinedDST, quoteupdate);
                boolean appendForZeroSpeciallly = true;
                // On the first update after loading a tick chart, the quote replaces the last
                // point instead of adding one.
                if(m_firstTimeLoad && m_interval == 0)
                    appendForZeroSpeciallly = false;
                refreshChartData((append && appendForZeroSpeciallly));
            }
            // The first-load flag is cleared after any update that gets this far, merged or not.
            if(m_firstTimeLoad)
                m_firstTimeLoad = false;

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
        if(m_frame == null)
            return m_controlManager.getMainFrame();
        return m_frame;
    }

    private boolean hasChartFrame()
    {
        if(m_frame != null)
            return true;
        return false;
    }

    private void setChartFrameTitle(String s)
    {
        if(m_frame != null)
            m_frame.setTitle(s);

    }

    public void adjustmentValueChanged(AdjustmentEvent adjustmentevent)
    {
        int sampleCnt = this.m_scrollBar.getVisibleAmount();
        // the scroll bar runs opposite to the chart index
        int start = m_scrollBar.getMaximum() - sampleCnt - adjustmentevent.getValue();
        int end = start + sampleCnt - 1;
        m_chart.setStartIndex(start);
        m_chart.setEndIndex(end);
        m_chart.updateChart();
    }

    public void chartZoomed(ZoomEvent zoomevent)
    {
        // The listener is removed while the bar is synced to the zoom, so these changes do not
        // feed back into the chart as a scroll.
        m_scrollBar.removeAdjustmentListener(this);
        m_scrollBar.setMaximum(zoomevent.getMaximum());
        m_scrollBar.setVisibleAmount(zoomevent.getVisibleAmount());
        m_scrollBar.setValue(zoomevent.getValue());
        // The bar is hidden when the whole range is visible.
        m_scrollBar.setVisible(zoomevent.getMaximum() != zoomevent.getVisibleAmount());
        m_scrollBar.addAdjustmentListener(this);
    }

    public void valueAtMousePressed(PointValueSet pointvalueset)
    {
        if(styleItem7.isSelected())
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
            showStudyDialog(null, true, study);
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
        generalEditDialog.addField("Color", "Line Color", ALL_COLORS[m_random.nextInt(ALL_COLORS.length)], null, true, false, null);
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
            bd1 = m_chart.drawHorizontalLineAtValue(null, Math.round(val * Math.pow(10D, pointvalueset.m_decimal)), cl, false);
        } catch(NumberFormatException nfe)
        {
            return;
        }
        // Drawn lines are kept so they can be referred to later.
        m_bandList.add(bd1);
    }
}
