package com.zalrilio.feapp.market.chart;

import com.zalrilio.chart.TA.FXTAChart;
import com.zalrilio.chart.TA.PointValueListener;
import com.zalrilio.chart.TA.PointValueSet;
import com.zalrilio.chart.TA.Study;
import com.zalrilio.chart.TA.StudySelectedListener;
import com.zalrilio.chart.TA.ZoomListener;
import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.JLongMenu;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.DialogGeneralEdit;
import com.zalrilio.market.common.ChartData;
import com.zalrilio.market.common.ChartDataForMS;
import com.zalrilio.market.common.MessageConst;
import com.zalrilio.model.FXLimitOpen;
import com.zalrilio.model.FXOrder;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JToggleButton;
import javax.swing.filechooser.FileFilter;

public class PanelTAChartControl
  extends JPanel
  implements ZoomListener, AdjustmentListener,
  StreamProductTradingListener,
  PointValueListener, StudySelectedListener, IFXPanel, MessageConst.QuoteData_Interval {
  private static Logger logger = Logger.getLogger("PanelTAChartControl");
  private Font font = new Font("Arial", Font.PLAIN, 10);
  private int barWidth = 1;
  private Locale[] locales = {new Locale("en", "US"), new Locale("zh", "TW")};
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
  private JMenuItem addStudyItem2;
  private JMenuItem detachMenuItem;
  private JMenu buyOrderMenu, limitSettleMenu;
  private JMenuItem addLimitOpenItem, addLimitSettleItem, aboutItem,
      extraMenuItem;

  private String chartTitle;

  private Long lastPrice;
  private long lastTimestamp;
  private PointValueSet pointValues;
  private List outstandingOrders, limitOpenOrders, limitSettleOrders;
  private int selectedIndex = 0;

  private boolean chartReady = false;
  private boolean updating = false;
  private boolean firstLoad = false;

  private BorderLayout borderLayout = new BorderLayout();
  /**
   * Mouse presses go to dispatchMouseEvent first. The chart only handles a press itself when that
   * call returns true, so a handler there can consume a press.
   */
  private FXTAChart chart = new FXTAChart() {
    protected final void processMouseEvent(MouseEvent e) {
      boolean b = true;

      if (e.getID() == MouseEvent.MOUSE_PRESSED)
        b = PanelTAChartControl.dispatchMouseEvent(
            PanelTAChartControl.this, e);

      if (b)
        super.processMouseEvent(e);
    }
  };
  /**
   * The scroll bar starts with a value, extent and range all of 0, until chart data gives it a
   * range.
   */
  private JScrollBar scrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 0, 0, 0);
  private JPanel chartPanel = new JPanel();
  private JPanel controlPanel = new JPanel();
  private JLabel statusLabel = new JLabel();
  private JMenuBar menuBar = new JMenuBar();
  private JLongMenu currencyMenu = new JLongMenu();
  private JRadioButtonMenuItem lineChartItem = new JRadioButtonMenuItem(),
      barChartItem = new JRadioButtonMenuItem(), candleChartItem = new JRadioButtonMenuItem();
  private JCheckBoxMenuItem gridItem = new JCheckBoxMenuItem(), gridItem2 = new JCheckBoxMenuItem(), autoScaleItem = new JCheckBoxMenuItem(), crosshairItem = new JCheckBoxMenuItem();
  private JRadioButtonMenuItem styleItem1 = new JRadioButtonMenuItem(),
      selectDrawnLineItem = new JRadioButtonMenuItem(), lineToolMenuItem = new JRadioButtonMenuItem(),
      handToolItem = new JRadioButtonMenuItem(), styleItem5 = new JRadioButtonMenuItem(),
      styleItem6 = new JRadioButtonMenuItem(), styleItem7 = new JRadioButtonMenuItem(),
      styleItem8 = new JRadioButtonMenuItem(), styleItem9 = new JRadioButtonMenuItem(),
      styleItem10 = new JRadioButtonMenuItem(), retracementItem = new JRadioButtonMenuItem(),
      styleItem12 = new JRadioButtonMenuItem(), styleItem13 = new JRadioButtonMenuItem(),
      noneTypeItem = new JRadioButtonMenuItem();
  private IFXJToggleButton barChartButton = new IFXJToggleButton(), barChartButton2 = new IFXJToggleButton(),
      barModeButton = new IFXJToggleButton(), crossHairButton = new IFXJToggleButton(),
      cumulativeButton = new IFXJToggleButton(), gridButton = new IFXJToggleButton(),
      toggleButton7 = new IFXJToggleButton(), toggleButton8 = new IFXJToggleButton(),
      toggleButton9 = new IFXJToggleButton(), toggleButton10 = new IFXJToggleButton(),
      lineToolButton = new IFXJToggleButton(), toggleButton12 = new IFXJToggleButton(),
      toggleButton13 = new IFXJToggleButton(), toggleButton14 = new IFXJToggleButton(),
      toggleButton15 = new IFXJToggleButton(), toggleButton16 = new IFXJToggleButton(),
      toggleButton17 = new IFXJToggleButton(), retracementButton = new IFXJToggleButton(),
      toggleButton19 = new IFXJToggleButton(), toggleButton20 = new IFXJToggleButton(),
      toggleButton21 = new IFXJToggleButton();

  final class IFXJToggleButton
      extends JToggleButton {
    public IFXJToggleButton() {
      this.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }
  }

  final class StudyReturnSet {
    public Study study;
    public int index;

    public StudyReturnSet(Study study, int index) {
      super();
      this.study = study;
      this.index = index;
    }
  }

  /**
   * These static helpers let other classes in the package reach private members and methods of
   * this panel.
   */
  static final void invokeShowShiftDialog(PanelTAChartControl value, ActionEvent actionEvent) {
    value.showShiftDialog(actionEvent);
  }

  static final void invokeAddOpenOrder(PanelTAChartControl value, int nSide) {
    value.addOpenOrder(nSide);
  }

  static final void invokeAddLimitOpenOrder(PanelTAChartControl value, int nSide) {
    value.addLimitOpenOrder(nSide);
  }

  static final void invokeOpenPayoutOption(PanelTAChartControl value, int nSide) {
    value.openPayoutOption(nSide);
  }

  static final JRadioButtonMenuItem getStyleItem1(PanelTAChartControl value) {
    return value.styleItem1;
  }

  static final IFXJToggleButton getToggleButton8(PanelTAChartControl value) {
    return value.toggleButton8;
  }

  static final JRadioButtonMenuItem getSelectDrawnLineItem(PanelTAChartControl value) {
    return value.selectDrawnLineItem;
  }

  static final IFXJToggleButton getToggleButton9(PanelTAChartControl value) {
    return value.toggleButton9;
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
    return value.toggleButton10;
  }

  static final JRadioButtonMenuItem getStyleItem5(PanelTAChartControl value) {
    return value.styleItem5;
  }

  static final IFXJToggleButton getToggleButton12(PanelTAChartControl value) {
    return value.toggleButton12;
  }

  static final JRadioButtonMenuItem getStyleItem6(PanelTAChartControl value) {
    return value.styleItem6;
  }

  static final IFXJToggleButton getToggleButton13(PanelTAChartControl value) {
    return value.toggleButton13;
  }

  static final JRadioButtonMenuItem getStyleItem8(PanelTAChartControl value) {
    return value.styleItem8;
  }

  static final IFXJToggleButton getToggleButton15(PanelTAChartControl value) {
    return value.toggleButton15;
  }

  static final JRadioButtonMenuItem getStyleItem9(PanelTAChartControl value) {
    return value.styleItem9;
  }

  static final IFXJToggleButton getToggleButton16(PanelTAChartControl value) {
    return value.toggleButton16;
  }

  static final JRadioButtonMenuItem getStyleItem7(PanelTAChartControl value) {
    return value.styleItem7;
  }

  static final IFXJToggleButton getToggleButton14(PanelTAChartControl value) {
    return value.toggleButton14;
  }

  static final JRadioButtonMenuItem getStyleItem10(PanelTAChartControl value) {
    return value.styleItem10;
  }

  static final IFXJToggleButton getToggleButton17(PanelTAChartControl value) {
    return value.toggleButton17;
  }

  static final JRadioButtonMenuItem getRetracementItem(PanelTAChartControl value) {
    return value.retracementItem;
  }

  static final IFXJToggleButton getRetracementButton(PanelTAChartControl value) {
    return value.retracementButton;
  }

  static final JRadioButtonMenuItem getNoneTypeItem(PanelTAChartControl value) {
    return value.noneTypeItem;
  }

  static final IFXJToggleButton getToggleButton21(PanelTAChartControl value) {
    return value.toggleButton21;
  }

  static final JRadioButtonMenuItem getStyleItem12(PanelTAChartControl value) {
    return value.styleItem12;
  }

  static final IFXJToggleButton getToggleButton19(PanelTAChartControl value) {
    return value.toggleButton19;
  }

  static final JRadioButtonMenuItem getStyleItem13(PanelTAChartControl value) {
    return value.styleItem13;
  }

  static final IFXJToggleButton getToggleButton20(PanelTAChartControl value) {
    return value.toggleButton20;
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
    return value.barChartButton2;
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
    return value.toggleButton7;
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
    value.settleMarketOrder(order);
  }

  static final void invokeAddLimitSettleOrder(PanelTAChartControl value, FXOrder order) {
    value.addLimitSettleOrder(order);
  }

  final class SaveFileFilter
      extends FileFilter {
    String description = "";

    String[] extensions = new String[0];

    String defaultExtension = "";

    public SaveFileFilter(String desc, String[] exts, String defaultExt) {
      description = desc;
      extensions = exts;
      defaultExtension = defaultExt;
    }

    public final boolean accept(File f) {
      if (f.isDirectory())
        return true;

      String ext = null;
      String s = f.getName();
      int i = s.lastIndexOf('.');
      // An extension is taken only when the dot is neither the first nor the last character.
      // "file.", ".hidden" and names without a dot therefore have no extension and are rejected.
      // Directories are always accepted so the chooser can navigate.
      if (i > 0 && i < s.length() - 1)
        ext = s.substring(i + 1).toLowerCase();

      if (ext != null) {
        for (int j = 0; j < extensions.length; j++) {
          // The extension is lower-cased before matching, so entries in extensions must be lower
          // case to match.
          if (ext.equals(extensions[j]))
            return true;
        }
        return false;
      } else {
        return false;
      }
    }

    public final String getDescription() {
      return description;
    }

    public final String getDefaultExtension() {
      return defaultExtension;
    }
  }

  private final class ChartLimitOpen
      extends FXLimitOpen {
    /**
     * Only side values 0 and 1 are copied. Type 1 sets the limit price, type 2 sets the stop
     * price, and any other type leaves both prices unset.
     */
    public ChartLimitOpen(int marketCode, int side, int type, BigDecimal price) {
      if (side == 0)
        nSide = 0;
      else if (1 == side)
        nSide = 1;

      if (1 == type)
        numLimitPrice = price;
      else if (2 == type)
        numStopPrice = price;

      nMarketCode = marketCode;
    }
  }

  final class ImageSelection
      implements Transferable, ClipboardOwner {
    private Image image;

    public ImageSelection(Image i) {
      image = i;
    }

    /**
     * Only the image flavor is offered. Any other flavor raises UnsupportedFlavorException, as
     * Transferable requires.
     */
    public final Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException {
      if (flavor.equals(DataFlavor.imageFlavor)) {
        return image;
      } else {
        throw new UnsupportedFlavorException(flavor);
      }
    }

    public final boolean isDataFlavorSupported(DataFlavor flavor) {
      if (flavor.equals(DataFlavor.imageFlavor)) {
        return true;
      } else {
        return false;
      }
    }

    public final DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[]{DataFlavor.imageFlavor};
    }

    public final void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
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
      super(owner, title, b, modal, PanelTAChartControl.getRS(PanelTAChartControl.this));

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
        PanelTAChartControl.createStudy(PanelTAChartControl.this, studyId, getFirstVector(),
            getSecondVector(), false, true, study);
        super.dispose();
      } else {
        super.doOK();
      }
    }

    public final void doApply() {
      if (applied) {
        PanelTAChartControl.createStudy(PanelTAChartControl.this, studyId, getFirstVector(),
            getSecondVector(), false, true, study);
      } else {
        StudyReturnSet returnSet = PanelTAChartControl.createStudy(PanelTAChartControl.this, studyId,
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

  private final class DialogShiftDownEdit
      extends DialogGeneralEdit {
    public AppletMain applet;
    public String title;

    public DialogShiftDownEdit(AppletMain applet, Frame owner, String title, boolean b,
                               boolean modal, boolean applied) {
      super(owner, title, b, modal, PanelTAChartControl.getRS(PanelTAChartControl.this));

      setResizable(false);
      this.applet = applet;
      this.title = title;
    }

    public final void doApply() {
    }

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
          if (!isLimitOpenShown(PanelTAChartControl.this)) {
            boolean requstUpdate = false;

            if (getChartData2(PanelTAChartControl.this) != null) {
              ChartData chartData = getChartData2(PanelTAChartControl.this);
              // The pending chart data is cleared before processing. Each received set is
              // therefore applied only once, even if processing throws.
              setChartData(PanelTAChartControl.this, null);

              double[][] data2 = chartData.getRawData();
              double[][] data =
                  getChartDataView(PanelTAChartControl.this).getChartData().getRawData();

              // Prices are compared as longs after scaling by 10^decimalPoint, so small
              // floating-point differences in the raw doubles do not count as changes. For
              // example, with 4 decimals, 1.23456 times 10000 rounds to 12346.
              int scale =
                  (int) Math.
                      pow(
                          10.0,
                          getChartDataView(PanelTAChartControl.this).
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

                  int total = getChartDataView(PanelTAChartControl.this).getChartData().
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
                        getChart(PanelTAChartControl.this).replaceITACanvasData(
                            x, y,
                            z, c,
                            o, 0, getSequence(PanelTAChartControl.this) + total - j - 1);

                        ((ChartDataForMS) getChartDataView(PanelTAChartControl.this).getChartData())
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
                        && (requstUpdate = ((ChartDataForMS) getChartDataView(PanelTAChartControl.this)
                            .getChartData()).updateQuote(data2[1][i],
                            data2[2][i],
                            data2[3][i],
                            data2[4][i],
                            x))) {
                      getChart(PanelTAChartControl.this).insertITACanvasData(
                          x, y,
                          z, c,
                          o, 0, getSequence(PanelTAChartControl.this) + total - j);

                      // The raw array is fetched again after an insert because the row count and
                      // positions have shifted. Comparing against the stale array would misalign
                      // j.
                      data = getChartDataView(PanelTAChartControl.this).getChartData().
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

              getChart(PanelTAChartControl.this).updateChart();
            }
          }
        } catch (Throwable t) {
          getLogger().log(Level.WARNING, "Err in RepairThread.run", t);
        } finally {
          // The sleep in finally runs after every pass, including failures. An interrupt from
          // requestStop ends the sleep early, and the loop then exits on stopRequested.
          try {
            sleep(getControlManager(PanelTAChartControl.this).getApplet()
                .getChartRepairInterval());
          } catch (InterruptedException ie) {
          }
        }
      }
    }
  }
}
