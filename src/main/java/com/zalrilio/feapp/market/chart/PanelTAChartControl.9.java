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
import com.zalrilio.feapp.ui.ResourceStrings;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.market.common.MessageConst;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Logger;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class PanelTAChartControl extends JPanel
    implements ZoomListener,
               AdjustmentListener,
               StreamProductTradingListener,
               PointValueListener,
               StudySelectedListener,
               IFXPanel,
               MessageConst.QuoteData_Interval 
{
  private static Logger logger = Logger.getLogger("PanelTAChartControl");
  private Font font = new Font("Arial", Font.PLAIN, 10);

  private int barWidth = 1;
  private int barSpacing = 1;
  private boolean showGrid = true;
  private boolean showLegend = true;
  private boolean showLimitOpen = false;
  private boolean showLimitSettle = false;
  private Locale[] locales =
    new Locale[]{
    new Locale("en", "US"),
    new Locale("zh", "TW")
  };
  private static Random random = new Random();
  private ArrayList itemList = new ArrayList<>();
  private JPopupMenu popupMenu = new JPopupMenu();
  private HashMap studyMap = new HashMap<>();
  private HashMap colorMap = new HashMap<>();
  private ArrayList studyList = new ArrayList<>();
  private Study pane2Study;
  private Study pane3Study;
  private Study pane4Study;
  private Study study;
  private ResourceStrings resources;
  private int selectedIndex = 0;
  private FXTAChart chart =
    new FXTAChart() {
      @Override
      protected final void processMouseEvent(MouseEvent mouseevent) {
        boolean isActive = true;
        if (mouseevent.getID() == MouseEvent.MOUSE_PRESSED) {
          isActive = handleChartMouse(mouseevent);
        }
        if (isActive) {
          super.processMouseEvent(mouseevent);
        }
      }
    };

  private JLabel statusLabel2 = new JLabel();
  private JLabel infoLabel = new JLabel();
  private JMenu studyMenu;
  private JMenuItem addStudyItem2;
  private JMenuItem studyOptionItem;
  private JMenu buyOrderMenu;
  private JMenuItem addLimitOpenItem;
  private JMenuItem addLimitSettleItem;
  private JMenu limitSettleMenu;
  private JMenuItem aboutItem;
  private JMenuItem settleOptionItem;
  private String chartTitle;
  private Long lastPrice;
  private long lastTimestamp;
  private PointValueSet pointValues;
  private List outstandingOrders;
  private List limitOpenOrders;
  private List limitSettleOrders;
  private JMenuItem detachMenuItem = new JMenuItem();
  private JCheckBoxMenuItem gridItem3 = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem axisItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem limitOrderCheck = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem legendItem = new JCheckBoxMenuItem();
  private JRadioButtonMenuItem darkItem = new JRadioButtonMenuItem();
  private JRadioButtonMenuItem barTypeItem = new JRadioButtonMenuItem();
  private JRadioButtonMenuItem arithmeticScaleItem = new JRadioButtonMenuItem();
  private JRadioButtonMenuItem chartRadioItem = new JRadioButtonMenuItem();
  private JCheckBoxMenuItem gridItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem gridItem2 = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem pane2Item = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem pane3Item = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem pane4Item = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem pane5Item = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem autoScaleItem = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem crosshairItem = new JCheckBoxMenuItem();
  private JRadioButtonMenuItem noneTypeItem = new JRadioButtonMenuItem();
  private ControlManager controlManager;
  private boolean placeAtBottom;
  private String qsDescription;
  private String productName;
  private Integer marketCode;
  private int chartInterval;
  private int chartHeight;
  private String colorSettings;
  private ChartDataView chartDataView = new ChartDataView();
  private FunctionControl functionControl;
  private JFrame frame = null;
  private int paneSizeA = 0;
  private int endIndex = 0;
  private int hoveredIndex = -1;
  private String settingsBuffer = "";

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
                  matches = productParam.getFXRowSet().getString("sClientCode").equals("");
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
      if (this.noneTypeItem.isSelected())
      {
        return editTextMarker();
      }
    }
    return true;
  }

  private void openInNewFrame(ActionEvent actionevent) {
    // A new independent chart panel opens in its own frame; this panel stays where it is.
    PanelTAChartControl chartPanel = new PanelTAChartControl(this.resources, this.functionControl);
    chartPanel.setPreferredSize(new Dimension(450, 380));
    JFrame frame = new JFrame(this.resources.t("Chart"));
    frame.setSize(450, 380);
    chartPanel.init(controlManager, frame, this.placeAtBottom);
    frame.getContentPane().add(chartPanel);
    chartPanel.detachMenuItem.setText(this.resources.t("Embed"));
    Helper.showRandom(frame, true, 50);
  }

  private void toggleDetach(ActionEvent actionevent) {
    // When already detached, the frame is disposed and this panel is not put back into its old
    // container; the copy created on detach stays in that container.
    if (hasChartFrame()) {
      this.frame.remove(this);
      this.frame.dispose();
      this.frame = null;
      this.detachMenuItem.setText(this.resources.t("Detach"));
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
    detachMenuItem.setText(resources.t("Embed"));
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
      Vector factors = (Vector) (savedStudy.getFactors() != null ? (Vector) savedStudy.getFactors().clone()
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
      studyreturnset = addIndicatorStudy4(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 5:
      studyreturnset = addIndicatorStudy5(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 6:
      studyreturnset = addIndicatorStudy6(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 7:
      studyreturnset = addMassIndexStudy(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 8:
      studyreturnset = addIndicatorStudy8(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 9:
      studyreturnset = addIndicatorStudy9(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 10:
      studyreturnset = addOverlayStudy10(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 11:
      studyreturnset = addOverlayStudy11(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 12:
      studyreturnset = addOverlayStudy12(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 13:
      studyreturnset = addOverlayStudy13(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 14:
      studyreturnset = addIndicatorStudy14(studyCode, -1, params, interactive, restore, savedStudy);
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
      studyreturnset = addIndicatorStudy34(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 35:
      studyreturnset = addIndicatorStudy35(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 36:
      studyreturnset = addIndicatorStudy36(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 37:
      studyreturnset = addIndicatorStudy37(studyCode, -1, params, interactive, restore, savedStudy);
      break;

    case 38:
      studyreturnset = addOverlayStudy38(studyCode, 1, params, interactive, restore, savedStudy);
      break;

    case 39:
      studyreturnset = addIndicatorStudy39(studyCode, -1, params, interactive, restore, savedStudy);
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
        limitOrderCheck.isSelected() ? "1" : "0").concat(
        legendItem.isSelected() ? "1" : "0").concat("|");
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

}
