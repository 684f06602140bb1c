package com.zalrilio.feapp.market.chart;

import com.zalrilio.chart.TA.FXTAChart;
import com.zalrilio.chart.TA.PointValueListener;
import com.zalrilio.chart.TA.PointValueSet;
import com.zalrilio.chart.TA.Study;
import com.zalrilio.chart.TA.StudySelectedListener;
import com.zalrilio.chart.TA.ZoomListener;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.market.MarketControlManager;
import com.zalrilio.feapp.ui.JLongMenu;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.market.common.MessageConst;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Logger;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;

/**
 * Chart panel that builds the technical-analysis chart with its menus, toolbar buttons and order
 * actions, and listens to the chart for zoom, point-value and study-selection events.
 */
public class PanelTAChartControl extends JPanel implements ZoomListener, AdjustmentListener, StreamProductTradingListener , PointValueListener , StudySelectedListener , IFXPanel, MessageConst.QuoteData_Interval{
    private static Logger       logger = Logger.getLogger("PanelTAChartControl");

    private Font        font                = new Font("Arial", Font.PLAIN, 10);

    private int         barWidth            = 1;
    private int         barSpacing          = 1;
    private boolean     showGrid            = true;
    private boolean     showLegend          = true;
    private boolean     showLimitOpen       = false;
    private boolean     showLimitSettle     = false;

    private Locale[]    locales             = {new Locale("en", "US"), new Locale("zh", "TW")};

    private static Random   random = new Random();

    private ArrayList       itemList            = new ArrayList();

    private JPopupMenu      popupMenu           = new JPopupMenu();

    private HashMap         studyMap            = new HashMap();
    private HashMap         colorMap            = new HashMap();

    private ArrayList       studyList           = new ArrayList();

    private Study           study;
    private Study           pane2Study;
    private Study           pane3Study;
    private Study           pane4Study;

    private RS              resources;

    private JLabel          statusLabel2        = new JLabel();
    private JLabel          infoLabel           = new JLabel();

    private JMenu           studyMenu;
    private JMenuItem       addStudyItem2;
    private JMenuItem       detachMenuItem;
    private JMenu           buyOrderMenu;
    private JMenuItem       addLimitOpenItem;
    private JMenuItem       addLimitSettleItem;
    private JMenu           limitSettleMenu;
    private JMenuItem       aboutItem;
    private JMenuItem       payoutSellItem;

    private String          chartTitle;
    private Long            lastPrice;
    private long            lastTimestamp;

    private PointValueSet   pointValues;
    private List            outstandingOrders;
    private List            limitOpenOrders;
    private List            limitSettleOrders;

    private int             selectedIndex       = 0;

    private boolean         chartReady          = false;
    private boolean         updating            = false;
    private boolean         firstLoad           = false;

    private BorderLayout    borderLayout        = new BorderLayout();

    /**
     * Chart whose mouse presses go through processMousePressed first; if that returns false, the
     * press never reaches the chart's own handling, so the chart never sees that click.
     */
    private FXTAChart       chart               = new FXTAChart()
    {
        protected final void processMouseEvent(MouseEvent evt)
        {
            boolean process = true;

            if (evt.getID() == MouseEvent.MOUSE_PRESSED)
            {
                process = processMousePressed(evt);
            }

            if (process)
            {
                super.processMouseEvent(evt);
            }
        }
    };

    /**
     * Horizontal scroll bar that starts with zero range and stays hidden until initUi and later
     * code set it up.
     */
    private JScrollBar      scrollBar           = new JScrollBar(0, 0, 0, 0, 0);
    private JPanel          chartPanel          = new JPanel();
    private JPanel          controlPanel        = new JPanel();
    private JLabel          statusLabel         = new JLabel();
    private JMenuBar        menuBar             = new JMenuBar();
    private JLongMenu       currencyMenu        = new JLongMenu();
    private JMenuItem       newWindowItem       = new JMenuItem();
    private JMenuItem       detachItem          = new JMenuItem();
    private JMenuItem       printItem           = new JMenuItem();

    /**
     * Each row holds a label template, then width and height. "%1x%2" is filled in from the two
     * numbers. An empty width marks the row that uses the chart's current size.
     */
    private String[][]      sizePresets         =
                                    {
                                        {"As Current Size", "", ""},
                                        {"As Size Of %1x%2", "800", "600"},
                                        {"As Size Of %1x%2", "1024", "768"},
                                    };
    private JMenuItem       copyToClipboardItem;
    private JMenuItem       saveChartItem;
    private JMenuItem       exportDataItem      = new JMenuItem();
    private JMenu           chartMenu           = new JMenu();
    private JCheckBoxMenuItem gridItem3         = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem axisItem          = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem legendItem        = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem limitOrderCheck   = new JCheckBoxMenuItem();
    private JMenu           lookAndFeelMenu     = new JMenu();
    private JRadioButtonMenuItem darkItem       = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem barTypeItem    = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem customThemeItem= new JRadioButtonMenuItem();
    private JMenu           menuModeMenu        = new JMenu();
    private JRadioButtonMenuItem arithmeticScaleItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem chartRadioItem = new JRadioButtonMenuItem();
    private JMenu           chartTypeMenu       = new JMenu();
    private JRadioButtonMenuItem lineChartItem  = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem barChartItem   = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem candleChartItem= new JRadioButtonMenuItem();
    private JMenu           lineMenu            = new JMenu();
    private JRadioButtonMenuItem[] intervalItems;
    private JRadioButtonMenuItem[] pointValueMenuItems;

    private JLongMenu       studiesMenu         = new JLongMenu();
    private JMenuItem       addStudyItem        = new JMenuItem();
    private JMenuItem       deleteSelectedStudyItem = new JMenuItem();
    private JMenuItem       deleteStudyItem     = new JMenuItem();
    private JMenuItem       editStudyItem       = new JMenuItem();
    private JMenu           drawViewMenu        = new JMenu();
    private JCheckBoxMenuItem gridItem          = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem gridItem2         = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem pane2Item         = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem pane3Item         = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem pane4Item         = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem pane5Item         = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem autoScaleItem     = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem crosshairItem     = new JCheckBoxMenuItem();
    private JMenuItem       resetZoomItem       = new JMenuItem();

    private JRadioButtonMenuItem turnOffLineToolItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem selectDrawnLineItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem lineToolMenuItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem zoomOutItem    = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem handToolItem   = new JRadioButtonMenuItem();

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
                    intervalItemActionPerformed();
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
                    intervalItemActionPerformed();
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

        studiesMenu.setText(resources.t("Studies"));
        studiesMenu.setMoreText(resources.t("More"));
        studiesMenu.setMaxItems(26);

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

        applyViewSettings((ItemEvent) null);
        applyOrderSettings((ActionEvent) null);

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
        setupChartTypeMenu();

        setupTimeScaleMenu();
        setupMainLayout();
    }
}
