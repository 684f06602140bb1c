/*
 * Stand-in for the charting library's chart component (com.zalrilio.chart.TA.FXTAChart), which is
 * not available. A plain Swing component: it keeps the bars it is given (prices in chart units,
 * the price times 10^decimals) and draws them as a line, bar or candle chart in the colours set;
 * keeps the studies and drawing-tool settings it is handed and lists the studies in a legend;
 * zooms and scrolls over the bars and fires ZoomEvent; answers getDataRecordValue from the bar
 * under a point; draws the horizontal lines it is asked to. It computes no indicator.
 */
package com.zalrilio.chart.TA;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import javax.swing.JPanel;

public class FXTAChart extends JPanel {

    private static final int CHART_TYPE_LINE = 2;
    private static final int CHART_TYPE_CANDLE = 3;

    private static final int AXIS_WIDTH = 70;
    private static final int TIME_HEIGHT = 18;
    private static final int PANES = 5;

    /** One bar: time, high, low, close, open, volume; empty bars are future slots. */
    private static final class Bar {
        long time, high, low, close, open, volume;
        boolean empty;

        Bar(long time) {
            this.time = time;
            empty = true;
        }

        Bar(long time, long high, long low, long close, long open, long volume) {
            this.time = time;
            this.high = high;
            this.low = low;
            this.close = close;
            this.open = open;
            this.volume = volume;
        }
    }

    private static final class HorizontalLine {
        String label;
        long value;
        Color color;
        boolean dashed;
        boolean showLabel;
    }

    private final List bars = new ArrayList();
    private final List studies = new ArrayList();
    private final List lines = new ArrayList();
    private final List toolLines = new ArrayList();
    private final List zoomListeners = new ArrayList();
    private final List pointValueListeners = new ArrayList();
    private final List studySelectedListeners = new ArrayList();
    private final JPanel[] panes = new JPanel[PANES + 1];
    private final List legendBoxes = new ArrayList();

    private int chartType = CHART_TYPE_LINE;
    private int decimals = 0;
    private int startIndex = 0;
    private int endIndex = -1;
    private boolean followEnd = true;
    private int activePane = 1;
    private int currentTool = 0;
    private String caption = "";
    private byte timeInterval = 7;
    private TimeZone timeZone = TimeZone.getDefault();
    private Font dataFont = new Font("Dialog", Font.PLAIN, 10);
    private boolean showGrid = true;
    private boolean showVerticalGrid = true;
    private boolean crossHair = false;
    private Point mouse;
    private Point dragStart;
    private Study selectedStudy;
    private int selectedTool = -1;
    private String paneHeightSetting = "";
    private String textMarker = "";
    private Color textMarkerColor = Color.white;
    private double[] retracementLevels = {0.382, 0.5, 0.618};
    private boolean shiftDown;
    private double shiftDownRate;
    private double shiftUpRate;
    private Long labelValue;
    private Color labelValueColor = Color.lightGray;
    private Long labelTime;
    private Color labelTimeColor = Color.lightGray;

    private Color axisColor = Color.gray;
    private Color candleBorderColor = Color.lightGray;
    private Color chartColor = Color.cyan;
    private Color crossHairColor = Color.lightGray;
    private Color gridColor = Color.darkGray;
    private Color highColor = Color.green;
    private Color lowColor = Color.red;
    private Color labelColor = Color.lightGray;
    private Color paneActiveColor = Color.yellow;
    private Color toolColor = Color.white;

    public FXTAChart() {
        setBackground(Color.black);
        setForeground(Color.lightGray);
        for (int i = 1; i <= PANES; i++) {
            panes[i] = new JPanel();
            panes[i].setVisible(i == 1);
        }
        enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK | java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK
                | java.awt.AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }

    // ---------------------------------------------------------------- data

    public synchronized void addITACanvasData(long time) {
        bars.add(new Bar(time));
    }

    public synchronized void addITACanvasData(long time, long high, long low, long close, long open, long volume) {
        bars.add(new Bar(time, high, low, close, open, volume));
    }

    /** Inserts a bar before the last futureBars bars (the empty future slots). */
    public synchronized void insertITACanvasData(long time, long high, long low, long close, long open, long volume,
            int futureBars) {
        int at = Math.max(0, bars.size() - futureBars);
        Bar bar = new Bar(time, high, low, close, open, volume);
        bar.empty = high == 0 && low == 0 && close == 0 && open == 0;
        bars.add(at, bar);
        if (followEnd) {
            endIndex++;
            startIndex++;
        }
    }

    /** Replaces the newest real bar, the one before the last futureBars bars. */
    public synchronized void replaceITACanvasData(long time, long high, long low, long close, long open, long volume,
            int futureBars) {
        int at = bars.size() - futureBars - 1;
        if (at < 0) {
            addITACanvasData(time, high, low, close, open, volume);
            return;
        }
        bars.set(at, new Bar(time, high, low, close, open, volume));
    }

    /** Re-stamps the future slot futureIndex, counted back from the last bar. */
    public synchronized void replaceITACanvasData(long time, int futureIndex) {
        int at = bars.size() - 1 - futureIndex;
        if (at >= 0 && at < bars.size()) {
            ((Bar) bars.get(at)).time = time;
        }
    }

    /** The bars as {time, high, low, close, open, volume} rows, or null when there are none. */
    public synchronized List getChartData() {
        if (bars.isEmpty()) {
            return null;
        }
        List data = new ArrayList();
        for (int i = 0; i < bars.size(); i++) {
            Bar b = (Bar) bars.get(i);
            if (!b.empty) {
                data.add(new long[]{b.time, b.high, b.low, b.close, b.open, b.volume});
            }
        }
        return data;
    }

    /** Starts a new data set with prices of the given decimals: the bars given before are dropped. */
    public synchronized void setChartDataFormat(int format, int decimals) {
        this.decimals = decimals;
        bars.clear();
        labelValue = null;
        labelTime = null;
        startIndex = 0;
        endIndex = -1;
        followEnd = true;
    }

    public void setTimeInterval(byte interval) {
        timeInterval = interval;
    }

    public void setTimeZone(TimeZone tz) {
        timeZone = tz;
    }

    public void setServerTimeZone(TimeZone tz) {
        timeZone = tz;
    }

    public void setLocale(int index, Locale locale) {
        setLocale(locale);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDataFont(Font font) {
        dataFont = font;
    }

    public void setNewLabelStyle(boolean b) {
    }

    // ---------------------------------------------------------------- look

    /** 1 bar, 2 line, 3 candle; 4, 5 and 6 are the same for tick data. */
    public void setChartType(int type) {
        chartType = type;
    }

    public int getChartType() {
        return chartType;
    }

    private int style() {
        return (chartType - 1) % 3 + 1;
    }

    public void setAxisColor(Color c) { axisColor = c; }
    public void setCandleBorderColor(Color c) { candleBorderColor = c; }
    public void setChartColor(Color c) { chartColor = c; }
    public void setCrossHairColor(Color c) { crossHairColor = c; }
    public void setGridColor(Color c) { gridColor = c; }
    public void setHighColor(Color c) { highColor = c; }
    public void setLowColor(Color c) { lowColor = c; }
    public void setLabelColor(Color c) { labelColor = c; }
    public void setPaneActiveColor(Color c) { paneActiveColor = c; }
    public void setToolColor(Color c) { toolColor = c; }

    public void toggleShowGrid() {
        showGrid = !showGrid;
    }

    public void toggleShowVerticalGrid() {
        showVerticalGrid = !showVerticalGrid;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public boolean isShowVerticalGrid() {
        return showVerticalGrid;
    }

    public boolean getShowGridState() {
        return showGrid;
    }

    public boolean getShowVerticalGridState() {
        return showVerticalGrid;
    }

    public void enableCrossHair(boolean b) {
        crossHair = b;
        repaint();
    }

    public void setShiftDown(boolean b) { shiftDown = b; }
    public void setShiftDownRate(double r) { shiftDownRate = r; }
    public void setShiftUpRate(double r) { shiftUpRate = r; }

    public void showValueAtLabelY(long value, Color c) {
        labelValue = Long.valueOf(value);
        labelValueColor = c;
    }

    public void showTimeAtLabelX(int futureBars, long time, Color c) {
        labelTime = Long.valueOf(time);
        labelTimeColor = c;
    }

    public void updateChart() {
        repaint();
    }

    // ---------------------------------------------------------------- panes

    public JPanel getPane(int i) {
        return panes[i];
    }

    public void setPaneVisible(int i, boolean visible) {
        panes[i].setVisible(visible);
    }

    public void setActivePane(int i) {
        activePane = i;
    }

    public int getActivePane() {
        return activePane;
    }

    public String getPaneHeightSetting() {
        return paneHeightSetting;
    }

    public void setPaneHeightSetting(String s) {
        paneHeightSetting = s;
    }

    // ---------------------------------------------------------------- studies

    private Study add(int type, Object[] args) {
        Study s = new Study(type, activePane, args);
        studies.add(s);
        return s;
    }

    private static Integer I(int i) { return Integer.valueOf(i); }
    private static Double D(double d) { return Double.valueOf(d); }

    public Study addCanvasTA(int type, Color c) { return add(type, new Object[]{c}); }
    public Study addCanvasTA(int type, Color c1, Color c2) { return add(type, new Object[]{c1, c2}); }
    public Study addCanvasTA(int type, Color c, double d1, double d2) { return add(type, new Object[]{c, D(d1), D(d2)}); }
    public Study addCanvasTA(int type, int p1, Color c) { return add(type, new Object[]{I(p1), c}); }
    public Study addCanvasTA(int type, int p1, Color c1, Color c2) { return add(type, new Object[]{I(p1), c1, c2}); }
    public Study addCanvasTA(int type, int p1, Color c1, Color c2, Color c3) { return add(type, new Object[]{I(p1), c1, c2, c3}); }
    public Study addCanvasTA(int type, int p1, Color c1, Color c2, Color c3, int p2) { return add(type, new Object[]{I(p1), c1, c2, c3, I(p2)}); }
    public Study addCanvasTA(int type, int p1, Color c1, Color c2, double d) { return add(type, new Object[]{I(p1), c1, c2, D(d)}); }
    public Study addCanvasTA(int type, int p1, Color c1, int p2, Color c2) { return add(type, new Object[]{I(p1), c1, I(p2), c2}); }
    public Study addCanvasTA(int type, int p1, Color c1, int p2, Color c2, int p3) { return add(type, new Object[]{I(p1), c1, I(p2), c2, I(p3)}); }
    public Study addCanvasTA(int type, int p1, Color c1, int p2, Color c2, int p3, Color c3) { return add(type, new Object[]{I(p1), c1, I(p2), c2, I(p3), c3}); }
    public Study addCanvasTA(int type, int p1, Color c1, int p2, Color c2, int p3, Color c3, Color c4, Color c5, Color c6) {
        return add(type, new Object[]{I(p1), c1, I(p2), c2, I(p3), c3, c4, c5, c6});
    }
    public Study addCanvasTA(int type, int p1, int p2, Color c) { return add(type, new Object[]{I(p1), I(p2), c}); }
    public Study addCanvasTA(int type, int p1, int p2, int p3, Color c) { return add(type, new Object[]{I(p1), I(p2), I(p3), c}); }

    public void removeStudy(Study s) {
        studies.remove(s);
        if (selectedStudy == s) {
            selectedStudy = null;
        }
        repaint();
    }

    public void clearAllStudyObjects() {
        studies.clear();
        selectedStudy = null;
        repaint();
    }

    public void deleteSelectedIndicator() {
        if (selectedStudy != null) {
            removeStudy(selectedStudy);
        }
    }

    // ---------------------------------------------------------------- drawing tools

    public void setCurrentTool(int tool) {
        currentTool = tool;
    }

    public void setRetracementLevels(double[] levels, int count) {
        retracementLevels = new double[Math.min(count, levels.length)];
        System.arraycopy(levels, 0, retracementLevels, 0, retracementLevels.length);
    }

    public void setTextMarkerToolSettings(String text, Color c) {
        textMarker = text;
        textMarkerColor = c;
    }

    /** The drawn tools as "tool,pane,time1,value1,time2,value2,rgb" entries joined by ";". */
    public String getAllToolSetting() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < toolLines.size(); i++) {
            long[] t = (long[]) toolLines.get(i);
            if (b.length() > 0) {
                b.append(';');
            }
            for (int j = 0; j < t.length; j++) {
                b.append(j == 0 ? "" : ",").append(t[j]);
            }
        }
        return b.toString();
    }

    public void setAllToolSetting(String s) {
        toolLines.clear();
        if (s == null || s.length() == 0) {
            return;
        }
        String[] items = s.split(";");
        for (int i = 0; i < items.length; i++) {
            String[] f = items[i].split(",");
            if (f.length == 7) {
                long[] t = new long[7];
                for (int j = 0; j < 7; j++) {
                    t[j] = Long.parseLong(f[j].trim());
                }
                toolLines.add(t);
            }
        }
    }

    public void clearAllToolObjects() {
        toolLines.clear();
        repaint();
    }

    public void clearAllToolsInPane(int pane) {
        for (int i = toolLines.size() - 1; i >= 0; i--) {
            if (((long[]) toolLines.get(i))[1] == pane) {
                toolLines.remove(i);
            }
        }
        repaint();
    }

    public void deleteSelectedDrawingTools() {
        if (selectedTool >= 0 && selectedTool < toolLines.size()) {
            toolLines.remove(selectedTool);
        }
        selectedTool = -1;
        repaint();
    }

    // ---------------------------------------------------------------- horizontal lines

    public Object drawHorizontalLineAtValue(String label, long value, Color c, boolean dashed) {
        return drawHorizontalLineAtValue(label, value, c, dashed, label != null);
    }

    public Object drawHorizontalLineAtValue(String label, long value, Color c, boolean dashed, boolean showLabel) {
        HorizontalLine l = new HorizontalLine();
        l.label = label;
        l.value = value;
        l.color = c;
        l.dashed = dashed;
        l.showLabel = showLabel;
        lines.add(l);
        repaint();
        return l;
    }

    public void removeHorizontalLine(Object line) {
        lines.remove(line);
        repaint();
    }

    // ---------------------------------------------------------------- zoom and scroll

    public void addZoomListener(ZoomListener l) {
        zoomListeners.add(l);
    }

    public void addPointValueListener(PointValueListener l) {
        pointValueListeners.add(l);
    }

    public void addStudySelectedListener(StudySelectedListener l) {
        studySelectedListeners.add(l);
    }

    /** The start index counts back from the newest bar: 0 shows the newest bar at the right end. */
    public void setStartIndex(int i) {
        endIndex = bars.size() - 1 - i;
        followEnd = endIndex >= bars.size() - 1;
    }

    public void setEndIndex(int i) {
        startIndex = bars.size() - 1 - i;
    }

    public void zoomOutChartAll() {
        startIndex = 0;
        endIndex = bars.size() - 1;
        followEnd = true;
        fireZoom();
    }

    public void zoomOutChart() {
        int visible = (endIndex - startIndex + 1) * 2;
        startIndex = Math.max(0, endIndex - visible + 1);
        fireZoom();
    }

    /** Shows the last key bars. */
    public void zoomInKey(int key) {
        endIndex = bars.size() - 1;
        startIndex = Math.max(0, endIndex - key + 1);
        followEnd = true;
        fireZoom();
    }

    private void zoomIn() {
        int visible = Math.max(10, (endIndex - startIndex + 1) / 2);
        startIndex = Math.max(0, endIndex - visible + 1);
        fireZoom();
    }

    private void fireZoom() {
        clampRange();
        int max = bars.size();
        int visible = endIndex - startIndex + 1;
        ZoomEvent e = new ZoomEvent(this, startIndex, visible, max);
        // Told twice: a scroll bar given the visible amount before the value cuts it to fit the old value.
        for (int i = 0; i < zoomListeners.size() * 2; i++) {
            ((ZoomListener) zoomListeners.get(i % zoomListeners.size())).chartZoomed(e);
        }
        repaint();
    }

    private synchronized void clampRange() {
        int n = bars.size();
        if (followEnd || endIndex > n - 1) {
            int visible = endIndex - startIndex + 1;
            endIndex = n - 1;
            startIndex = followEnd ? Math.max(0, endIndex - Math.max(visible, 1) + 1) : startIndex;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        if (startIndex > endIndex) {
            startIndex = Math.max(0, endIndex);
        }
    }

    // ---------------------------------------------------------------- geometry

    private Rectangle priceArea(Dimension d) {
        int indicators = 0;
        for (int i = 2; i <= PANES; i++) {
            if (panes[i].isVisible()) {
                indicators++;
            }
        }
        int h = d.height - TIME_HEIGHT;
        int priceHeight = h * (5 - Math.min(indicators, 3)) / 5;
        return new Rectangle(0, 0, d.width - AXIS_WIDTH, priceHeight);
    }

    private int indexAt(int x, Dimension d) {
        Rectangle r = priceArea(d);
        int visible = endIndex - startIndex + 1;
        if (visible <= 0 || r.width <= 0) {
            return -1;
        }
        int i = startIndex + x * visible / r.width;
        return i >= 0 && i < bars.size() ? i : -1;
    }

    private long[] valueRange() {
        long max = Long.MIN_VALUE, min = Long.MAX_VALUE;
        for (int i = Math.max(0, startIndex); i <= endIndex && i < bars.size(); i++) {
            Bar b = (Bar) bars.get(i);
            if (b.empty) {
                continue;
            }
            long hi = style() == CHART_TYPE_LINE ? b.close : Math.max(b.high, b.close);
            long lo = style() == CHART_TYPE_LINE ? b.close : Math.min(b.low, b.close);
            max = Math.max(max, hi);
            min = Math.min(min, lo);
        }
        if (max == Long.MIN_VALUE) {
            return null;
        }
        long pad = Math.max(1, (max - min) / 10);
        return new long[]{min - pad, max + pad};
    }

    private String price(long v) {
        return decimals <= 0 ? String.valueOf(v) : String.format("%." + decimals + "f", v / Math.pow(10, decimals));
    }

    private String time(long t) {
        SimpleDateFormat f = new SimpleDateFormat(timeInterval >= 7 && timeInterval != 10 ? "yyyy-MM-dd" : "MM-dd HH:mm",
                getLocale());
        f.setTimeZone(timeZone);
        return f.format(new Date(t));
    }

    /** The bar under the point, with its close as the value. */
    public PointValueSet getDataRecordValue(Point p) {
        int i = indexAt(p.x, getSize());
        if (i < 0) {
            return null;
        }
        Bar b = (Bar) bars.get(i);
        return new PointValueSet(b.close, decimals);
    }

    // ---------------------------------------------------------------- painting

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        drawChart(g, getSize());
    }

    public synchronized void drawChart(Graphics g0, Dimension d) {
        clampRange();
        Graphics2D g = (Graphics2D) g0.create();
        g.setColor(getBackground());
        g.fillRect(0, 0, d.width, d.height);
        g.setFont(dataFont);
        FontMetrics fm = g.getFontMetrics();
        Rectangle r = priceArea(d);
        long[] range = valueRange();
        int visible = endIndex - startIndex + 1;

        g.setColor(axisColor);
        g.drawRect(r.x, r.y, r.width, r.height - 1);
        g.drawLine(r.width, 0, r.width, d.height - TIME_HEIGHT);
        if (caption != null) {
            g.setColor(labelColor);
            g.drawString(caption, 4, fm.getAscent() + 2);
        }
        if (range != null && visible > 0) {
            double scale = (double) (r.height - 2) / (range[1] - range[0]);
            double step = (double) r.width / visible;
            // grid and value labels
            for (int k = 0; k <= 4; k++) {
                int y = r.height * k / 5;
                long v = range[1] - (long) ((double) y / scale);
                if (showGrid) {
                    g.setColor(gridColor);
                    g.drawLine(0, y, r.width, y);
                }
                g.setColor(labelColor);
                g.drawString(price(v), r.width + 4, y + fm.getAscent());
            }
            for (int k = 0; k < 4; k++) {
                int i = startIndex + visible * k / 4;
                int x = (int) ((i - startIndex) * step);
                if (showVerticalGrid) {
                    g.setColor(gridColor);
                    g.drawLine(x, 0, x, r.height);
                }
                if (i < bars.size()) {
                    g.setColor(labelColor);
                    g.drawString(time(((Bar) bars.get(i)).time), x + 2, d.height - 4);
                }
            }
            // bars
            int prevX = -1, prevY = -1;
            for (int i = startIndex; i <= endIndex && i < bars.size(); i++) {
                Bar b = (Bar) bars.get(i);
                if (b.empty) {
                    continue;
                }
                int x = (int) ((i - startIndex) * step + step / 2);
                int yc = (int) ((range[1] - b.close) * scale);
                if (style() == CHART_TYPE_LINE || b.high == 0) {
                    g.setColor(chartColor);
                    if (prevX >= 0) {
                        g.drawLine(prevX, prevY, x, yc);
                    }
                    prevX = x;
                    prevY = yc;
                    continue;
                }
                int yh = (int) ((range[1] - b.high) * scale);
                int yl = (int) ((range[1] - b.low) * scale);
                int yo = (int) ((range[1] - b.open) * scale);
                Color c = b.close >= b.open ? highColor : lowColor;
                int w = Math.max(1, (int) (step * 0.6) / 2);
                if (style() == CHART_TYPE_CANDLE) {
                    g.setColor(candleBorderColor);
                    g.drawLine(x, yh, x, yl);
                    g.setColor(c);
                    g.fillRect(x - w, Math.min(yo, yc), 2 * w, Math.max(1, Math.abs(yo - yc)));
                } else {
                    g.setColor(c);
                    g.drawLine(x, yh, x, yl);
                    g.drawLine(x - w, yo, x, yo);
                    g.drawLine(x, yc, x + w, yc);
                }
            }
            // horizontal lines
            for (int i = 0; i < lines.size(); i++) {
                HorizontalLine l = (HorizontalLine) lines.get(i);
                int y = (int) ((range[1] - l.value) * scale);
                if (y < 0 || y > r.height) {
                    continue;
                }
                g.setColor(l.color != null ? l.color : getForeground());
                g.setStroke(l.dashed ? new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[]{4, 4}, 0)
                        : new BasicStroke(1));
                g.drawLine(0, y, r.width, y);
                g.setStroke(new BasicStroke(1));
                if (l.showLabel && l.label != null) {
                    g.drawString(l.label, 4, y - 2);
                }
            }
            // drawing tools
            g.setColor(toolColor);
            for (int i = 0; i < toolLines.size(); i++) {
                long[] t = (long[]) toolLines.get(i);
                int x1 = (int) ((indexOfTime(t[2]) - startIndex) * step + step / 2);
                int x2 = (int) ((indexOfTime(t[4]) - startIndex) * step + step / 2);
                g.setColor(new Color((int) t[6]));
                g.drawLine(x1, (int) ((range[1] - t[3]) * scale), x2, (int) ((range[1] - t[5]) * scale));
            }
            if (labelValue != null) {
                int y = (int) ((range[1] - labelValue.longValue()) * scale);
                g.setColor(labelValueColor);
                g.fillRect(r.width + 1, y - fm.getAscent() / 2 - 1, AXIS_WIDTH - 1, fm.getHeight());
                g.setColor(getBackground());
                g.drawString(price(labelValue.longValue()), r.width + 4, y + fm.getAscent() / 2);
            }
            if (labelTime != null) {
                String text = time(labelTime.longValue());
                int x = Math.max(0, r.width - fm.stringWidth(text) - 4);
                g.setColor(labelTimeColor);
                g.fillRect(x - 2, d.height - TIME_HEIGHT + 1, fm.stringWidth(text) + 4, TIME_HEIGHT - 1);
                g.setColor(getBackground());
                g.drawString(text, x, d.height - 4);
            }
            if (crossHair && mouse != null && mouse.y < r.height) {
                g.setColor(crossHairColor);
                g.drawLine(0, mouse.y, r.width, mouse.y);
                g.drawLine(mouse.x, 0, mouse.x, r.height);
                g.drawString(price(range[1] - (long) (mouse.y / scale)), r.width + 4, mouse.y);
            }
        }
        // indicator panes: a frame each, with the names of the studies kept there
        int y0 = r.height;
        int paneHeight = 0;
        int indicators = 0;
        for (int i = 2; i <= PANES; i++) {
            if (panes[i].isVisible()) {
                indicators++;
            }
        }
        if (indicators > 0) {
            paneHeight = (d.height - TIME_HEIGHT - r.height) / indicators;
        }
        for (int i = 2; i <= PANES; i++) {
            if (!panes[i].isVisible()) {
                continue;
            }
            g.setColor(i == activePane ? paneActiveColor : axisColor);
            g.drawRect(0, y0, r.width, paneHeight - 1);
            int ty = y0 + fm.getAscent() + 2;
            for (int s = 0; s < studies.size(); s++) {
                Study st = (Study) studies.get(s);
                if (st.getPane() == i) {
                    g.setColor(st.getColor());
                    g.drawString(st.getLegend(), 4, ty);
                    ty += fm.getHeight();
                }
            }
            y0 += paneHeight;
        }
        // legend of all studies
        legendBoxes.clear();
        int ly = fm.getHeight() * 2 + 2;
        for (int s = 0; s < studies.size(); s++) {
            Study st = (Study) studies.get(s);
            String text = st.getLegend();
            g.setColor(st.getColor());
            g.fillRect(4, ly - fm.getAscent() + 2, 8, 8);
            g.setColor(st == selectedStudy ? paneActiveColor : labelColor);
            g.drawString(text, 16, ly);
            legendBoxes.add(new Rectangle(4, ly - fm.getAscent(), 16 + fm.stringWidth(text), fm.getHeight()));
            ly += fm.getHeight();
        }
        g.dispose();
    }

    private int indexOfTime(long time) {
        for (int i = 0; i < bars.size(); i++) {
            if (((Bar) bars.get(i)).time >= time) {
                return i;
            }
        }
        return bars.size() - 1;
    }

    // ---------------------------------------------------------------- mouse

    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            for (int s = 0; s < legendBoxes.size() && s < studies.size(); s++) {
                if (((Rectangle) legendBoxes.get(s)).contains(e.getPoint())) {
                    selectedStudy = (Study) studies.get(s);
                    repaint();
                    return;
                }
            }
            PointValueSet set = getDataRecordValue(e.getPoint());
            dragStart = currentTool != 0 && set != null ? e.getPoint() : null;
            if (set != null) {
                for (int i = 0; i < pointValueListeners.size(); i++) {
                    ((PointValueListener) pointValueListeners.get(i)).valueAtMousePressed(set);
                }
            }
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED && dragStart != null) {
            addToolLine(dragStart, e.getPoint());
            dragStart = null;
        } else if (e.getID() == MouseEvent.MOUSE_CLICKED) {
            for (int s = 0; s < legendBoxes.size() && s < studies.size(); s++) {
                if (((Rectangle) legendBoxes.get(s)).contains(e.getPoint())) {
                    for (int i = 0; i < studySelectedListeners.size(); i++) {
                        ((StudySelectedListener) studySelectedListeners.get(i)).studyAtMouseClicked(e,
                                (Study) studies.get(s));
                    }
                    return;
                }
            }
            PointValueSet set = getDataRecordValue(e.getPoint());
            if (set != null) {
                for (int i = 0; i < pointValueListeners.size(); i++) {
                    ((PointValueListener) pointValueListeners.get(i)).valueAtMouseClicked(e, set);
                }
            }
        }
    }

    private void addToolLine(Point a, Point b) {
        Dimension d = getSize();
        long[] range = valueRange();
        int i1 = indexAt(a.x, d), i2 = indexAt(b.x, d);
        if (range == null || i1 < 0 || i2 < 0 || a.distance(b) < 3) {
            return;
        }
        double scale = (double) (priceArea(d).height - 2) / (range[1] - range[0]);
        toolLines.add(new long[]{currentTool, activePane, ((Bar) bars.get(i1)).time, range[1] - (long) (a.y / scale),
                ((Bar) bars.get(i2)).time, range[1] - (long) (b.y / scale), toolColor.getRGB()});
        selectedTool = toolLines.size() - 1;
        repaint();
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
        mouse = e.getPoint();
        if (crossHair) {
            repaint();
        }
    }

    protected void processMouseWheelEvent(MouseWheelEvent e) {
        super.processMouseWheelEvent(e);
        if (e.getWheelRotation() < 0) {
            zoomIn();
        } else {
            zoomOutChart();
        }
    }
}
