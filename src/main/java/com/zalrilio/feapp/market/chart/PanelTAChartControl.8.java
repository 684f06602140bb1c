package com.zalrilio.feapp.market.chart;

import com.zalrilio.chart.TA.FXTAChart;
import com.zalrilio.chart.TA.PointValueListener;
import com.zalrilio.chart.TA.PointValueSet;
import com.zalrilio.chart.TA.Study;
import com.zalrilio.chart.TA.StudySelectedListener;
import com.zalrilio.chart.TA.ZoomListener;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.LimitOrder.PanelLimitOpenTicket;
import com.zalrilio.feapp.ui.LimitOrder.PanelLimitSettleTicket;
import com.zalrilio.feapp.ui.MarketOrder.PanelMarketOrderLimitOpenCombineTicket;
import com.zalrilio.feapp.ui.MarketOrder.PanelMarketOrderTicket;
import com.zalrilio.feapp.ui.MarketOrder.PanelMarketSettleTicket;
import com.zalrilio.feapp.ui.MarketOrder.PanelPayoutOption;
import com.zalrilio.feapp.ui.PanelGeneral;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.market.common.MessageConst;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXLimitOpen;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.quote.StreamProductTrading;
import java.awt.Font;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class PanelTAChartControl extends JPanel implements ZoomListener, AdjustmentListener,
        StreamProductTradingListener, PointValueListener, StudySelectedListener, IFXPanel,
        MessageConst.QuoteData_Interval {

    private static Logger logger = Logger.getLogger("PanelTAChartControl");
    private Font defaultFont = new Font("Arial", 0, 10);
    private int chartStyle = 1;
    private int priceScale = 1;
    private boolean autoScroll = true;
    private Locale[] locales = {new Locale("en", "US"), new Locale("zh", "TW")};
    private JPopupMenu popupMenu = new JPopupMenu();
    private Study selectedStudy;
    private RS resources;
    private JMenu studyMenu;
    private JMenuItem addStudyItem2;
    private JMenuItem detachMenuItem;
    private JMenu buyOrderMenu;
    private JMenuItem addLimitOpenItem;
    private JMenuItem addLimitSettleItem;
    private JMenu limitSettleMenu;
    private JMenuItem aboutItem;
    private JMenuItem payoutOptionItem;
    private Long lastPrice;
    private PointValueSet pointValues;
    private FXTAChart chart = new FXTAChart() {
        @Override
        protected final void processMouseEvent(MouseEvent event) {
            boolean allow = true;

            if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                allow = dispatchMouseEvent(PanelTAChartControl.this, event);
            }

            if (allow) {
                super.processMouseEvent(event);
            }
        }
    };
    private JRadioButtonMenuItem chartRadioItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem candleChartItem = new JRadioButtonMenuItem();
    private IFXJToggleButton barModeButton = new IFXJToggleButton();
    private ControlManager controlManager;
    private Integer marketCode;
    private int chartInterval;
    private ChartDataView chartDataView = new ChartDataView();
    private JPanel basePanel;
    private JPanel bottomPanel;
    /**
     * -1 means no point is hovered, and this value drives which menu items are shown.
     */
    private int hoveredIndex = -1;
    private int draggedIndex = -1;

    /**
     * Tick data and a missing data set leave the chart type untouched. A candle chart uses type 6
     * at interval 0 and type 3 otherwise. Nothing is redrawn when the candle item is deselected.
     */
    private void updateChartType(ItemEvent event) {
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

    private void addOpenOrder(final int side) {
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
            // spt is left as the last element, or null for an empty list, and the ticket is built
            // from that.
            for (int i = 0; i < streamProductTradingList.size()
                    && (spt = (StreamProductTrading) streamProductTradingList.get(i)).getMarketCode() != nMarketCode; i++) {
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

    private void settleMarketOrder(final FXOrder order) {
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

    private void addLimitOpenOrder(final int side) {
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
            String strPrice = Helper.formatPrice((double) pointValues.m_value / Math.pow(10.0, pointValues.m_decimal), pointValues.m_decimal);
            BigDecimal order_price = new BigDecimal(strPrice);
            // lastPrice uses the same decimal scale as the clicked point. It is unboxed here, so a
            // null lastPrice throws and the outer catch only logs it.
            BigDecimal curPrice = new BigDecimal((double) lastPrice.longValue() / Math.pow(10.0, pointValues.m_decimal));
            if (controlManager.getActivatedClientList() != null && controlManager.getActivatedClientList().size() > 0) {
                int nClientCode = ((FXClient) controlManager.getActivatedClientList().get(0)).getClientCode();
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

    private void addLimitSettleOrder(final FXOrder order) {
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
                strPrice = Helper.formatPrice((double) pointValues.m_value / Math.pow(10.0, pointValues.m_decimal), pointValues.m_decimal);
                BigDecimal order_price = new BigDecimal(strPrice);
                BigDecimal curPrice = new BigDecimal((double) lastPrice.longValue() / Math.pow(10.0, pointValues.m_decimal));
                if (controlManager.getActivatedClientList() != null && controlManager.getActivatedClientList().size() > 0) {
                    int nClientCode = ((FXClient) controlManager.getActivatedClientList().get(0)).getClientCode();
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
                    studyMenu.add(payoutOptionItem);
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
                popupMenu.add(payoutOptionItem);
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
}
