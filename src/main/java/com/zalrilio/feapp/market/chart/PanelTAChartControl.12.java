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
import com.zalrilio.market.common.MessageConst;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;
import javax.swing.JPanel;

public class PanelTAChartControl extends JPanel implements ZoomListener, AdjustmentListener, StreamProductTradingListener, PointValueListener, StudySelectedListener, IFXPanel, MessageConst.QuoteData_Interval {

    private Font FONT = new Font("Arial", Font.PLAIN, 10);
    private int barWidth = 1;
    private int barSpacing = 1;
    private boolean showGrid = true;
    public static final Color[] ALL_COLORS = {Color.blue, Color.red, Color.cyan.darker(),
        Color.yellow.darker(), Color.green, Color.pink.darker(), Color.orange, Color.magenta,
        Color.darkGray, Color.white.darker(), Color.gray};
    /**
     * Shared by every instance; used to pick a default study color from ALL_COLORS.
     */
    private static Random random = new Random();
    private HashMap colorMap = new HashMap();
    private ArrayList studyList = new ArrayList();
    private Study pane2Study;
    private Study pane3Study;
    private Study pane4Study;
    private Study study;
    private RS resources;
    private FXTAChart chart = new FXTAChart() {

        @Override
        protected final void processMouseEvent(MouseEvent evt) {
            // Events other than presses always reach the chart; only a press can be held back by
            // dispatchMouseEvent returning false.
            boolean doDispatch = true;
            // mouse presses are offered to the panel first; it decides whether the chart still handles them
            if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
                doDispatch = PanelTAChartControl.dispatchMouseEvent(PanelTAChartControl.this, evt);
            }
            if (doDispatch) {
                super.processMouseEvent(evt);
            }
        }

    };
    private ControlManager controlManager;
    private boolean editable;

    /**
     * Pairs a newly created chart study with the pane index chosen for it by selectPane.
     */
    final class StudyReturnSet {

        public Study study;
        public int index;

        public StudyReturnSet(Study study, int index) {
            this.study = study;
            this.index = index;
        }

    }

    /**
     * Builds or updates a DPO study. Saved params must be exactly [interval text, Color]; any
     * other size falls back to interval "10" and a random palette color. Returns null when the
     * dialog is cancelled, when the interval is not an integer, and also whenever an existing
     * study is updated in place.
     */
    private StudyReturnSet createDpoStudy(final Integer strStdyID, int strParam, Vector params, boolean openDialog, boolean avoidStudy, Study study) {
        String interval1Text = "10";
        // Picked before params are read, so the random draw happens even when saved params replace
        // it.
        Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
        if (params != null && params.size() == 2) {
            try {
                interval1Text = (String) params.get(0);
                color = (Color) params.get(1);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Detrended Price Oscillator - DPO"), true, this.editable, avoidStudy, study, strStdyID) {
                @Override
                public final Vector getStudyParams() {
                    String newInterval1 = super.getNewString("Interval1");
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Vector result;
                    (result = new Vector()).add(newInterval1);
                    result.add(newColor1);
                    return result;
                }
            };
            dialog.addField("Interval1", resources.t("DPO Interval") + " : ", interval1Text, null, true, false, new NumberValidator());
            dialog.addField("Color1", resources.t("DPO Color") + " : ", color, null, true, false, null);
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            interval1Text = dialog.getNewString("Interval1");
            color = (Color) dialog.getNewValue("Color1");
        }

        StudyReturnSet returnSet = null;
        try {
            int interval1 = Integer.parseInt(interval1Text);
            Color studyColor = color;
            // an existing study is only updated in place
            if (avoidStudy && study != null) {
                Vector params1;
                (params1 = new Vector()).add(new Integer(interval1));
                params1.add(studyColor);
                study.setParams(params1);
            }
            else {
                // The pane is chosen before the chart study is created; selectPane is called even
                // though the study id passed to addCanvasTA is fixed.
                int pane1 = selectPane(strParam);
                Study study2 = chart.addCanvasTA(28, interval1, studyColor);
                returnSet = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return returnSet;
    }

    /**
     * Builds or updates a PO study from a long and a short interval. Saved params must have
     * exactly 4 elements, [long, short, color, color], matching what getStudyParams returns; the
     * fourth element is never read.
     */
    private StudyReturnSet createPoStudy(final Integer strStdyID, int strParam, Vector params, boolean openDialog, boolean avoidStudy, Study study) {
        String interval1Text = "14";
        String interval2Text = "9";
        Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
        if (params != null && params.size() == 4) {
            try {
                interval1Text = (String) params.get(0);
                interval2Text = (String) params.get(1);
                color = (Color) params.get(2);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Price Oscillator - PO"), true, this.editable, avoidStudy, study, strStdyID) {
                @Override
                public final Vector getStudyParams() {
                    String newInterval1 = super.getNewString("Interval1");
                    String newInterval2 = super.getNewString("Interval2");
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Vector result;
                    (result = new Vector()).add(newInterval1);
                    result.add(newInterval2);
                    result.add(newColor1);
                    // The single color is stored twice so the saved list keeps 4 entries, which is
                    // the size check the loader requires.
                    result.add(newColor1);
                    return result;
                }

            };
            dialog.addField("Interval1", resources.t("PO LongInterval") + " : ", interval1Text, null, true, false, new NumberValidator());
            dialog.addField("Interval2", resources.t("PO ShortInterval") + " : ", interval2Text, null, true, false, new NumberValidator());
            dialog.addField("Color1", resources.t("PO Color") + " : ", color, null, true, false, null);
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            interval1Text = dialog.getNewString("Interval1");
            interval2Text = dialog.getNewString("Interval2");
            color = (Color) dialog.getNewValue("Color1");
        }

        StudyReturnSet returnSet = null;
        try {
            int interval1 = Integer.parseInt(interval1Text);
            int interval2 = Integer.parseInt(interval2Text);
            Color studyColor = color;
            if (avoidStudy && study != null) {
                Vector params1;
                (params1 = new Vector()).add(new Integer(interval1));
                params1.add(new Integer(interval2));
                params1.add(studyColor);
                // The study receives the same color for both of its lines, mirroring the two color
                // arguments passed to addCanvasTA below.
                params1.add(studyColor);
                study.setParams(params1);
            }
            else {
                int pane1 = selectPane(strParam);
                // Argument order is (long interval, color, short interval, color); with defaults
                // this is addCanvasTA(10, 14, c, 9, c).
                Study study2 = chart.addCanvasTA(10, interval1, studyColor, interval2, studyColor);
                returnSet = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return returnSet;
    }

    /**
     * Builds or updates an SSTO study with three intervals and two colors; saved params must be
     * exactly [K fast, K slow, D slow, K color, D color]. Defaults are 14, 3, 9 with red and blue
     * rather than a random color.
     */
    private StudyReturnSet createSstoStudy(final Integer strStdyID, int strParam, Vector params, boolean openDialog, boolean avoidStudy, Study study) {
        String interval1Text = "14";
        String interval2Text = "3";
        String interval3Text = "9";
        Color color = Color.red;
        Color color2 = Color.blue;
        if (params != null && params.size() == 5) {
            try {
                interval1Text = (String) params.get(0);
                interval2Text = (String) params.get(1);
                interval3Text = (String) params.get(2);
                color = (Color) params.get(3);
                color2 = (Color) params.get(4);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Slow Stochastic Oscillator - SSTO"), true, this.editable, avoidStudy, study, strStdyID) {
                @Override
                public final Vector getStudyParams() {
                    String newInterval1 = super.getNewString("Interval1");
                    String newInterval2 = super.getNewString("Interval2");
                    String newInterval3 = super.getNewString("Interval3");
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Color newColor2 = (Color) super.getNewValue("Color2");
                    Vector result;
                    (result = new Vector()).add(newInterval1);
                    result.add(newInterval2);
                    result.add(newInterval3);
                    result.add(newColor1);
                    result.add(newColor2);
                    return result;
                }
            };
            dialog.addField("Interval1", resources.t("K Fast Interval") + " : ", interval1Text, null, true, false, new NumberValidator());
            dialog.addField("Interval2", resources.t("K Slow Interval") + " : ", interval2Text, null, true, false, new NumberValidator());
            dialog.addField("Interval3", resources.t("D Slow Interval") + " : ", interval3Text, null, true, false, new NumberValidator());
            dialog.addField("Color1", resources.t("SSTO K Color") + " : ", color, null, true, false, null);
            dialog.addField("Color2", resources.t("SSTO D Color") + " : ", color2, null, true, false, null);
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            interval1Text = dialog.getNewString("Interval1");
            interval2Text = dialog.getNewString("Interval2");
            interval3Text = dialog.getNewString("Interval3");
            color = (Color) dialog.getNewValue("Color1");
            color2 = (Color) dialog.getNewValue("Color2");
        }
        StudyReturnSet p = null;
        try {
            int interval1 = Integer.parseInt(interval1Text);
            int interval2 = Integer.parseInt(interval2Text);
            int interval3 = Integer.parseInt(interval3Text);
            Color color3 = color;
            Color color4 = color2;
            if (avoidStudy && study != null) {
                Vector params1;
                (params1 = new Vector()).add(new Integer(interval1));
                params1.add(new Integer(interval2));
                params1.add(new Integer(interval3));
                params1.add(color3);
                params1.add(color4);
                study.setParams(params1);
            }
            else {
                int pane1 = selectPane(strParam);
                // Intervals and colors interleave here, (14, red, 3, blue, 9) by default, whereas
                // setParams above receives all three intervals first and then both colors.
                Study study2 = chart.addCanvasTA(6, interval1, color3, interval2, color4, interval3);
                p = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return p;
    }

    /**
     * Builds or updates an FSTO study; saved params must be exactly [K interval, D interval, K
     * color, D color]. Defaults are 14 and 9 with red and blue.
     */
    private StudyReturnSet createFstoStudy(final Integer strStdyID, int strParam, Vector params, boolean openDialog, boolean avoidStudy, Study study) {
        String interval1Text = "14";
        String interval2Text = "9";
        Color color = Color.red;
        Color color2 = Color.blue;
        if (params != null && params.size() == 4) {
            try {
                interval1Text = (String) params.get(0);
                interval2Text = (String) params.get(1);
                color = (Color) params.get(2);
                color2 = (Color) params.get(3);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Fast Stochastic Oscillator - FSTO"), true, this.editable, avoidStudy, study, strStdyID) {
                @Override
                public final Vector getStudyParams() {
                    String newInterval1 = super.getNewString("Interval1");
                    String newInterval2 = super.getNewString("Interval2");
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Color newColor2 = (Color) super.getNewValue("Color2");
                    Vector result;
                    (result = new Vector()).add(newInterval1);
                    result.add(newInterval2);
                    result.add(newColor1);
                    result.add(newColor2);
                    return result;
                }
            };
            dialog.addField("Interval1", resources.t("K Interval") + " : ", interval1Text, null, true, false, new NumberValidator());
            dialog.addField("Interval2", resources.t("D Interval") + " : ", interval2Text, null, true, false, new NumberValidator());
            dialog.addField("Color1", resources.t("FSTO K Color") + " : ", color, null, true, false, null);
            dialog.addField("Color2", resources.t("FSTO D Color") + " : ", color2, null, true, false, null);
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            interval1Text = dialog.getNewString("Interval1");
            interval2Text = dialog.getNewString("Interval2");
            color = (Color) dialog.getNewValue("Color1");
            color2 = (Color) dialog.getNewValue("Color2");
        }
        StudyReturnSet p = null;
        try {
            int interval1 = Integer.parseInt(interval1Text);
            int interval2 = Integer.parseInt(interval2Text);
            Color color3 = color;
            Color color4 = color2;
            if (avoidStudy && study != null) {
                Vector params1;
                (params1 = new Vector()).add(new Integer(interval1));
                params1.add(new Integer(interval2));
                params1.add(color3);
                params1.add(color4);
                study.setParams(params1);
            }
            else {
                int pane1 = selectPane(strParam);
                // Interleaved order (K interval, K color, D interval, D color), e.g. (14, red, 9,
                // blue) by default.
                Study study2 = chart.addCanvasTA(5, interval1, color3, interval2, color4);
                p = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return p;
    }

    /**
     * Builds or updates a KD study with one interval and two colors; saved params must be exactly
     * [interval, K color, D color]. The dialog key here is "Interval", not "Interval1" as in the
     * other studies.
     */
    private StudyReturnSet createKdStudy(final Integer strStdyID, int strParam, Vector params, boolean openDialog, boolean avoidStudy, Study study) {
        String interval1Text = "9";
        Color color = Color.red;
        Color color2 = Color.blue;
        if (params != null && params.size() == 3) {
            try {
                interval1Text = (String) params.get(0);
                color = (Color) params.get(1);
                color2 = (Color) params.get(2);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Stochastic Lines - KD"), true, this.editable, avoidStudy, study, strStdyID) {
                @Override
                public final Vector getStudyParams() {
                    String newInterval = super.getNewString("Interval");
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Color newColor2 = (Color) super.getNewValue("Color2");
                    Vector result;
                    (result = new Vector()).add(newInterval);
                    result.add(newColor1);
                    result.add(newColor2);
                    return result;
                }
            };
            dialog.addField("Interval", resources.t("KD Interval") + " : ", interval1Text, null, true, false, new NumberValidator());
            dialog.addField("Color1", resources.t("K Color") + " : ", color, null, true, false, null);
            dialog.addField("Color2", resources.t("D Color") + " : ", color2, null, true, false, null);
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            interval1Text = dialog.getNewString("Interval");
            color = (Color) dialog.getNewValue("Color1");
            color2 = (Color) dialog.getNewValue("Color2");
        }
        StudyReturnSet p = null;
        try {
            int interval1 = Integer.parseInt(interval1Text);
            Color color3 = color;
            Color color4 = color2;
            if (avoidStudy && study != null) {
                Vector params1;
                (params1 = new Vector()).add(new Integer(interval1));
                params1.add(color3);
                params1.add(color4);
                study.setParams(params1);
            }
            else {
                int pane1 = selectPane(strParam);
                // The D color is passed for both of the last two color arguments, while setParams
                // above stores only two colors.
                Study study2 = chart.addCanvasTA(52, interval1, color3, color4, color4);
                p = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return p;
    }

    /**
     * Builds or updates a W%R study; saved params must be exactly [interval text, Color],
     * defaulting to interval "10" and a random palette color.
     */
    private StudyReturnSet createWilliamsStudy(final Integer strStdyID, int strParam, Vector params, boolean openDialog, boolean avoidStudy, Study study) {
        String interval1Text = "10";
        Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
        if (params != null && params.size() == 2) {
            try {
                interval1Text = (String) params.get(0);
                color = (Color) params.get(1);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Williams % R - W%R"), true, this.editable, avoidStudy, study, strStdyID) {
                @Override
                public final Vector getStudyParams() {
                    String newInterval1 = super.getNewString("Interval1");
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Vector result;
                    (result = new Vector()).add(newInterval1);
                    result.add(newColor1);
                    return result;
                }
            };
            dialog.addField("Interval1", resources.t("W%R Interval") + " : ", interval1Text, null, true, false, new NumberValidator());
            dialog.addField("Color1", resources.t("W%R Color") + " : ", color, null, true, false, null);
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            interval1Text = dialog.getNewString("Interval1");
            color = (Color) dialog.getNewValue("Color1");
        }

        StudyReturnSet returnSet = null;
        try {
            int interval1 = Integer.parseInt(interval1Text);
            Color studyColor = color;
            if (avoidStudy && study != null) {
                Vector params1;
                (params1 = new Vector()).add(new Integer(interval1));
                params1.add(studyColor);
                study.setParams(params1);
            }
            else {
                int pane1 = selectPane(strParam);
                Study study2 = chart.addCanvasTA(13, interval1, studyColor);
                returnSet = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return returnSet;
    }

    /**
     * Builds or updates an envelope study from an interval and a percent, both parsed as integers,
     * so a fractional percent such as "1.5" makes the method return null. Saved params use the
     * same 4-element layout as PO with the color repeated.
     */
    private StudyReturnSet createEnvelopeStudy(final Integer strStdyID, int strParam, Vector params, boolean openDialog, boolean avoidStudy, Study study) {
        String interval1Text = "10";
        String interval2Text = "1";
        Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
        if (params != null && params.size() == 4) {
            try {
                interval1Text = (String) params.get(0);
                interval2Text = (String) params.get(1);
                color = (Color) params.get(2);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Envelopes - ENV"), true, this.editable, avoidStudy, study, strStdyID) {
                @Override
                public final Vector getStudyParams() {
                    String newInterval1 = super.getNewString("Interval1");
                    String newInterval2 = super.getNewString("Interval2");
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Vector result;
                    (result = new Vector()).add(newInterval1);
                    result.add(newInterval2);
                    result.add(newColor1);
                    // Stored twice to keep the saved list at the 4 elements the size check above
                    // requires.
                    result.add(newColor1);
                    return result;
                }
            };
            dialog.addField("Interval1", resources.t("ENV Interval") + " : ", interval1Text, null, true, false, new NumberValidator());
            dialog.addField("Interval2", resources.t("ENV Percent") + " : ", interval2Text, null, true, false, new NumberValidator());
            dialog.addField("Color1", resources.t("ENV Color") + " : ", color, null, true, false, null);
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            interval1Text = dialog.getNewString("Interval1");
            interval2Text = dialog.getNewString("Interval2");
            color = (Color) dialog.getNewValue("Color1");
        }

        StudyReturnSet returnSet = null;
        try {
            int interval1 = Integer.parseInt(interval1Text);
            int interval2 = Integer.parseInt(interval2Text);
            Color studyColor = color;
            if (avoidStudy && study != null) {
                Vector params1;
                (params1 = new Vector()).add(new Integer(interval1));
                params1.add(new Integer(interval2));
                params1.add(studyColor);
                params1.add(studyColor);
                study.setParams(params1);
            }
            else {
                int pane1 = selectPane(strParam);
                Study study2 = chart.addCanvasTA(12, interval1, studyColor, interval2, studyColor);
                returnSet = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return returnSet;
    }

    /**
     * Builds or updates a SAR study. Color and factors are kept in two separate vectors:
     * colorParams must be exactly [Color] and factorParams exactly [step text, max step text],
     * each falling back independently to defaults (random color, 0.02, 0.2).
     */
    private StudyReturnSet createSarStudy(final Integer strStdyID, int strParam, Vector colorParams, Vector factorParams, boolean openDialog, boolean avoidStudy, Study study) {
        Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
        String step = "0.02";
        String maxStep = "0.2";
        if (colorParams != null && colorParams.size() == 1) {
            try {
                color = (Color) colorParams.get(0);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }
        if (factorParams != null && factorParams.size() == 2) {
            try {
                step = (String) factorParams.get(0);
                maxStep = (String) factorParams.get(1);
            }
            catch (Throwable e) {

                e.printStackTrace();
            }
        }

        if (openDialog) {

            DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(), this.getOwnerFrame(), resources.t("Parabolic - SAR"), true, this.editable, avoidStudy, study, strStdyID) {

                @Override
                public final Vector getStudyParams() {
                    Color newColor1 = (Color) super.getNewValue("Color1");
                    Vector result;
                    (result = new Vector()).add(newColor1);
                    return result;
                }

                // Factors travel separately from params because SAR needs decimal values; the
                // other studies only return getStudyParams.
                @Override
                public final Vector getStudyFactors() {
                    String newFactor1 = super.getNewString("Factor1");
                    String newFactor2 = super.getNewString("Factor2");
                    Vector result;
                    (result = new Vector()).add(newFactor1);
                    result.add(newFactor2);
                    return result;
                }

            };
            dialog.addField("Color1", resources.t("SAR Color") + " : ", color, null, true, false, null);
            dialog.addField("Factor1", resources.t("Step") + " : ", step, null, true, false, new NumberValidator());
            dialog.addField("Factor2", resources.t("Max. Step") + " : ", maxStep, null, true, false, new NumberValidator());
            dialog.pack();
            Helper.show(this, dialog, true);
            if (dialog.isCancelled()) {
                return null;
            }
            color = (Color) dialog.getNewValue("Color1");
            step = dialog.getNewString("Factor1");
            maxStep = dialog.getNewString("Factor2");
        }

        StudyReturnSet returnSet = null;
        try {
            Color studyColor = color;
            // Parsed as doubles, unlike the integer intervals of the other studies, so "0.02" is
            // accepted here; a non-numeric value still returns null.
            double stepValue = Double.parseDouble(step);
            double maxStepValue = Double.parseDouble(maxStep);
            if (avoidStudy && study != null) {
                // On update, color and factors are applied in two separate calls; the params1
                // variable is reused for the factor vector.
                Vector params1;
                (params1 = new Vector()).add(studyColor);
                study.setParams(params1);
                (params1 = new Vector()).add(Double.valueOf(stepValue));
                params1.add(Double.valueOf(maxStepValue));
                study.setFactors(params1);
            }
            else {
                int pane1 = selectPane(strParam);
                // Default call is addCanvasTA(15, color, 0.02, 0.2).
                Study study2 = chart.addCanvasTA(15, studyColor, stepValue, maxStepValue);
                returnSet = new StudyReturnSet(study2, pane1);
            }
        }
        catch (NumberFormatException e) {
        }
        return returnSet;
    }

}
