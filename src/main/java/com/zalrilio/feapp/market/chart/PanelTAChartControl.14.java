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
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.NumberValidator;
import com.zalrilio.market.common.MessageConst;
import java.awt.Color;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class PanelTAChartControl extends JPanel implements ZoomListener,
    AdjustmentListener, StreamProductTradingListener, PointValueListener,
    StudySelectedListener, IFXPanel, MessageConst.QuoteData_Interval {
	 private int                        barWidth = 1;
	  private int                        barSpacing = 1;
	  private boolean                    showGrid = true;

	  public static final Color[]        ALL_COLORS = { Color.blue, Color.red, Color.cyan.darker(), Color.yellow.darker(),
		                                            Color.green, Color.pink.darker(), Color.orange, Color.magenta,
		                                            Color.darkGray, Color.white.darker(), Color.gray };
	  private static Random              random = new Random();
	  private RS                         resources;
	  private JMenu                      limitSettleMenu;
	  private JMenuItem                  aboutItem;
	  private JMenuItem                  otherMenuItem;
	  private String                     chartTitle;
	  private Long                       lastPrice;
	  private long                       lastTimestamp;
	  private PointValueSet              pointValues;

	  private List                       outstandingOrders;
	  private FXTAChart taChart = new FXTAChart() {
		    protected final void processMouseEvent(MouseEvent mouseevent) {
		      boolean flag = true;
		      // 501 is MouseEvent.MOUSE_PRESSED
		      if(mouseevent.getID() == 501) {
		        // Only presses are routed to the panel's handler. When it returns false, the
		        // chart's own mouse handling is skipped for that press, and all other mouse events
		        // always reach the chart.
		        flag = PanelTAChartControl.onChartMousePressed(PanelTAChartControl.this, mouseevent);
		      }
		      if(flag) {
		        super.processMouseEvent(mouseevent);
		      }
		    }
		  };
	  private ControlManager 		      controlManager;
	  private boolean                     editable;
	  
	  /**
	   * Pairs a newly created study with the pane index that selectPane returned for it, so the
	   * caller knows where the study was placed.
	   */
	  final class StudyReturnSet
	  {
	    public Study study;
	    public int   index;

	    public StudyReturnSet(Study study0, int i)
	    {
	      study = study0;
	      index = i;
	    }
	  }

  /**
   * Builds or edits a Stochastic RSI study. The vector holds saved parameters in the same layout
   * collectParams returns: three interval strings, then two colors. When flag is set, the edit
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
          public final Vector collectParams()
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
      return new StudyReturnSet(taChart.addCanvasTA(60, j, color3, k, color5, i1), j1);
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
          public final Vector collectParams()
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
      return new StudyReturnSet(taChart.addCanvasTA(61, j, color1), l);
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
          public final Vector collectParams()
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
      return new StudyReturnSet(taChart.addCanvasTA(62, j, color4, k, color5, i1), j1);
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
          public final Vector collectParams()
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
      return new StudyReturnSet(taChart.addCanvasTA(63, j, color1), l);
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
          public final Vector collectParams()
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
      return new StudyReturnSet(taChart.addCanvasTA(64, j, color1), l);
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
          public final Vector collectParams()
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
      return new StudyReturnSet(taChart.addCanvasTA(65, j, color2, color3), l);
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
          public final Vector collectParams() 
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
      return new StudyReturnSet(taChart.addCanvasTA(66, j, k, i1, color1), j1);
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
          public final Vector collectParams()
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
      return new StudyReturnSet(taChart.addCanvasTA(67, j, color1), l);
    }
    catch(NumberFormatException numberformatexception)
    {
      return null;
    }
  }
}
