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
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.DialogGeneralEdit;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.market.common.MessageConst;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Logger;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class PanelTAChartControl extends    JPanel 
                                 implements ZoomListener, 
                                            AdjustmentListener, 
                                            StreamProductTradingListener, 
                                            PointValueListener, 
                                            StudySelectedListener,
                                            IFXPanel,
                                            MessageConst.QuoteData_Interval {
    
    private static Logger logger = Logger.getLogger("PanelTAChartControl");

    private Font font = new Font("Arial", Font.PLAIN, 10);
    private int barSpacing = 1;
    private Locale[] locales = {new Locale("en", "US"), new Locale("zh", "TW")};

    private static Random random = new Random();

    private JPopupMenu popupMenu = new JPopupMenu();

    private HashMap studyMap = new HashMap();
    private HashMap colorMap = new HashMap();
    private ArrayList studyList = new ArrayList();
    private Study pane2Study;
    private Study pane3Study;
    private Study pane4Study;
    private Study study;
    
    private RS resources;
    private JLabel statusLabel2 = new JLabel();
    private JLabel infoLabel = new JLabel();
    private JMenu studyMenu;
    
    // the chart
    private FXTAChart chart = new FXTAChart()
    {
        @Override
        protected final void processMouseEvent(MouseEvent e){
            boolean process = true;
            // Only mouse presses go through the panel's dispatcher, which can veto them; all other
            // mouse events reach the chart unchanged.
            if(e.getID() == MouseEvent.MOUSE_PRESSED)
                process = PanelTAChartControl.dispatchMouseEvent(PanelTAChartControl.this, e);
            if(process)
                super.processMouseEvent(e);
        }
    }; 

    private JRadioButtonMenuItem darkItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem barTypeItem = new JRadioButtonMenuItem();    
    private JRadioButtonMenuItem customThemeItem = new JRadioButtonMenuItem();
    private int selectedMode = -1;
    private JRadioButtonMenuItem lineChartItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem barChartItem = new JRadioButtonMenuItem();
    private JCheckBoxMenuItem pane2Item = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem pane3Item = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem pane4Item = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem pane5Item = new JCheckBoxMenuItem();
    private JRadioButtonMenuItem styleItem8 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem styleItem9 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem styleItem10 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem retracementItem = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem styleItem12 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem styleItem13 = new JRadioButtonMenuItem();

    private JRadioButtonMenuItem noneTypeItem = new JRadioButtonMenuItem();
    private IFXJToggleButton barChartButton = new IFXJToggleButton();
    private IFXJToggleButton barChartButton2 = new IFXJToggleButton();
    private IFXJToggleButton toggleButton15= new IFXJToggleButton();
    private IFXJToggleButton toggleButton16= new IFXJToggleButton();
    private IFXJToggleButton toggleButton17 = new IFXJToggleButton();
    private IFXJToggleButton retracementButton = new IFXJToggleButton();
    private IFXJToggleButton toggleButton19= new IFXJToggleButton();
    private IFXJToggleButton toggleButton20= new IFXJToggleButton();
    private IFXJToggleButton toggleButton21= new IFXJToggleButton();
    private ControlManager controlManager;
    
    private int chartInterval; 
    private String colorSettings;
    private ChartDataView chartDataView = new ChartDataView();

    private FunctionControl functionControl;



    private void toggleRetracementTool(ItemEvent e){
        retracementButton.setSelected(retracementItem.isSelected());
        
        // Levels are asked for only when the tool is being switched on; switching it off skips
        // straight to choosing the current tool.
        if(retracementButton.isSelected() && retracementItem.isSelected()){
            String[] retracenmentPar = new String[10];
            double[] retracementValues = new double[10];
            int i = 0;
            if(functionControl.getBoolean("isCustomizeRetracement", false)){
                double[] retracementSettings = new double[10];
                boolean[] retracementToggleSettings = new boolean[10];
           
                if(controlManager.getPreferences().getChartToolSettings() != null){
                    retracementSettings = controlManager.getPreferences().getChartToolSettings();
                    retracementToggleSettings = controlManager.getPreferences().getRetracementToggleSettings();
                }else{
                    retracementSettings[0] = 000.0;
                    retracementSettings[1] = 023.6;
                    retracementSettings[2] = 038.2;
                    retracementSettings[3] = 050.0;
                    retracementSettings[4] = 061.8;
                    retracementSettings[5] = 100.0;
                    retracementSettings[6] = 110.0;
                    retracementSettings[7] = 125.0;
                    retracementSettings[8] = -010.0;
                    retracementSettings[9] = -025.0;
                    
                    retracementToggleSettings[0] = true;
                    retracementToggleSettings[1] = true;
                    retracementToggleSettings[2] = true;
                    retracementToggleSettings[3] = true;
                    retracementToggleSettings[4] = true;
                    retracementToggleSettings[5] = true;
                    retracementToggleSettings[6] = false;
                    retracementToggleSettings[7] = false;
                    retracementToggleSettings[8] = false;
                    retracementToggleSettings[9] = false;
                    
                    controlManager.getPreferences().setChartToolSettings(retracementSettings, retracementToggleSettings);
                    controlManager.getPreferences().saveChartToolSetting();
                }
                DialogGeneralEdit dle = new DialogGeneralEdit(
                        getOwnerFrame(),
                        resources.t("Retracement"),
                        true,
                        resources);
                dle.addField("retracementTitle",  "Enter Retracement Levels", null, null, false, false, null, false);
                dle.addField("retracement1", null, Double.toString(retracementSettings[0]), null, true, false, dle.numberValidator, retracementToggleSettings[0]);
                dle.addField("retracement2", null, Double.toString(retracementSettings[1]), null, true, false, dle.numberValidator, retracementToggleSettings[1]);
                dle.addField("retracement3", null, Double.toString(retracementSettings[2]), null, true, false, dle.numberValidator, retracementToggleSettings[2]);
                dle.addField("retracement4", null, Double.toString(retracementSettings[3]), null, true, false, dle.numberValidator, retracementToggleSettings[3]);
                dle.addField("retracement5", null, Double.toString(retracementSettings[4]), null, true, false, dle.numberValidator, retracementToggleSettings[4]);
                dle.addField("retracement6", null, Double.toString(retracementSettings[5]), null, true, false, dle.numberValidator, retracementToggleSettings[5]);
                dle.addField("retracement7", null, Double.toString(retracementSettings[6]), null, true, false, dle.numberValidator, retracementToggleSettings[6]);
                dle.addField("retracement8", null, Double.toString(retracementSettings[7]), null, true, false, dle.numberValidator, retracementToggleSettings[7]);
                dle.addField("retracement9", null, Double.toString(retracementSettings[8]), null, true, false, dle.numberValidator, retracementToggleSettings[8]);
                dle.addField("retracement10", null, Double.toString(retracementSettings[9]), null, true, false, dle.numberValidator, retracementToggleSettings[9]);
                dle.pack();
                Helper.show(this,  dle, true);
                if (dle.isCancelled())
                    return;
                retracenmentPar[0] = dle.getNewString("retracement1");
                retracenmentPar[1] = dle.getNewString("retracement2");
                retracenmentPar[2] = dle.getNewString("retracement3");
                retracenmentPar[3] = dle.getNewString("retracement4");
                retracenmentPar[4] = dle.getNewString("retracement5");
                retracenmentPar[5] = dle.getNewString("retracement6");
                retracenmentPar[6] = dle.getNewString("retracement7");
                retracenmentPar[7] = dle.getNewString("retracement8");
                retracenmentPar[8] = dle.getNewString("retracement9");
                retracenmentPar[9] = dle.getNewString("retracement10");
                
                // only the levels that were filled in are used; the rest are toggled off
                for(int j=0; j<10; j++){
                    // A blank level comes back as null and is switched off; filled levels are
                    // packed to the front of retracementValues, so i counts them and the tail
                    // stays 0.0. Example: levels 1, 2 and 4 filled gives i = 3 and values[0..2]
                    // set. A non-numeric entry throws NumberFormatException here and nothing is
                    // saved.
                    if(retracenmentPar[j] != null){
                        retracementValues[i] = Double.parseDouble(retracenmentPar[j]);
                        // retracementSettings keeps each level at its own slot j, unlike
                        // retracementValues, so the dialog shows it in the same row next time.
                        retracementSettings[j] = Double.parseDouble(retracenmentPar[j]);
                        retracementToggleSettings[j] = true;
                        i++;
                    }else{
                        retracementToggleSettings[j] = false;
                    }
                }
                controlManager.getPreferences().setChartToolSettings(retracementSettings, retracementToggleSettings);
                controlManager.getPreferences().saveChartToolSetting();
            }else{
                // Without customizing only the first six standard levels are used, and nothing is
                // read from or written to preferences.
                i = 6;
                retracementValues[0] = 000.0;
                retracementValues[1] = 023.6;
                retracementValues[2] = 038.2;
                retracementValues[3] = 050.0;
                retracementValues[4] = 061.8;
                retracementValues[5] = 100.0;
                
            }
            
            // Only the first i entries of retracementValues are meant as levels; i may be 0 when
            // every field was left blank.
            chart.setRetracementLevels(retracementValues, i);
            logger.info("Retracement levels set to " + Arrays.toString(retracementValues));
        }
        
        if(retracementItem.isSelected()){
            // The tool number chosen depends on the "TaChartRetracementEx" flag; either way it is
            // used only while the menu item is selected.
            if(!functionControl.getBoolean("TaChartRetracementEx"))
                chart.setCurrentTool(16);
            else
                chart.setCurrentTool(5);
        }else  // by default the selection tool is zero
            chart.setCurrentTool(0);
        chart.updateChart();        
    }
    
    private void toggleTool6(ItemEvent e){
        // Each tool toggle keeps its toolbar button in step with its menu item; deselecting
        // returns the chart to tool 0.
        toggleButton19.setSelected(styleItem12.isSelected());
        if(styleItem12.isSelected())
            chart.setCurrentTool(6);
        else  // by default the selection tool is zero
            chart.setCurrentTool(0);
        chart.updateChart();        
    }
    
    private void toggleTool7(ItemEvent e){
        toggleButton20.setSelected(styleItem13.isSelected());
        if(styleItem13.isSelected())
            chart.setCurrentTool(7);
        else  // by default the selection tool is zero
            chart.setCurrentTool(0);
        chart.updateChart();        
    }
    
    
    
    private void toggleTool15(AWTEvent e){
        toggleButton21.setSelected(noneTypeItem.isSelected());
        if(noneTypeItem.isSelected())
            chart.setCurrentTool(15);
        else  // by default the selection tool is zero
            chart.setCurrentTool(0);
        chart.updateChart();        
    }
    private boolean editTextMarker() {
        DialogGeneralEdit dle = new DialogGeneralEdit(
                getOwnerFrame(),
                resources.t("Text Marker"), 
                true,
                resources);

        String textMarkerText = controlManager.getPreferences().getTextMarkerText();

        Color textMarkerColor = controlManager.getPreferences().getTextMarkerColor();

        dle.addField(
                "textMarkerText", 
                "Text : ",
                textMarkerText, 
                null, 
                true, 
                true, 
                null);
        
        dle.addField(
                "textMarkerColor", 
                "Text Color : ",
                textMarkerColor, 
                null, 
                true, 
                false, 
                null);        
   
        controlManager.getPreferences().getTextMarkerText();

        dle.pack();
        // The fixed size set after pack decides the final dialog size.
        dle.setSize(400, 120);
        
        Helper.show(this, dle, true);
        if(dle.isCancelled())
           return false;

        String newString = dle.getNewString("textMarkerText");        
        Color newColor = (Color)dle.getNewValue("textMarkerColor");
                
        // The new text and color are saved to preferences before being given to the chart, so they
        // stay for later sessions.
        controlManager.getPreferences().setTextMarkerToolSettings(newString, newColor);
        controlManager.getPreferences().saveChartToolSetting();
        chart.setTextMarkerToolSettings(newString, newColor);
        
        return true;
    }
    
    private void toggleTool9(ItemEvent e){
        toggleButton15.setSelected(styleItem8.isSelected());
        
        if(styleItem8.isSelected())
            chart.setCurrentTool(9);
        else  // by default the selection tool is zero
            chart.setCurrentTool(0);
        chart.updateChart();        
    }
    
    private void toggleTool14(ItemEvent e){
        toggleButton16.setSelected(styleItem9.isSelected());
        if(styleItem9.isSelected())
            chart.setCurrentTool(14);
        else  // by default the selection tool is zero
            chart.setCurrentTool(0);
        chart.updateChart();        
    }
    private void toggleTool2(ItemEvent e){
        toggleButton17.setSelected(styleItem10.isSelected());
        if(styleItem10.isSelected())
            chart.setCurrentTool(2);
        else  // by default the selection tool is zero
            chart.setCurrentTool(0);
        chart.updateChart();
    }
    
    
    private void deleteSelectedDrawingTools(ActionEvent e){
        chart.deleteSelectedDrawingTools();
        chart.updateChart();        
    }
    
    private void clearAllToolObjects(ActionEvent e){
        chart.clearAllToolObjects();
        chart.updateChart();        
    }
    private void deleteSelectedIndicator(ActionEvent e){
        chart.deleteSelectedIndicator();
        chart.updateChart();        
    }

    private void deleteStudy(ActionEvent e) {
        
        // The dialog defaults to the last legend, so an empty list must return before
        // al.get(al.size()-1) is reached.
        if(studyList.size() <=0) return;
        Study study = null;
        
        
        ArrayList al = new ArrayList();
        for(int i=0; i<studyList.size();i++){                            
            al.add((((Study)studyList.get(i)).getLegend()));
        }

        DialogGeneralEdit dle = new DialogGeneralEdit(
                getOwnerFrame(),
                resources.t("Delete Study"), 
                true,
                resources);

        dle.addField(
                "SelectedStudy", 
                resources.t("Select study to delete") + ": ",
                al.get(al.size()-1), 
                al, 
                true, 
                false, 
                null);

        dle.pack();
        Helper.show(this, dle, true);
        if(dle.isCancelled())
           return;
        
        String newString = dle.getNewString("SelectedStudy");                

        for(int i=0; i<studyList.size();i++){                            
            study = (Study)studyList.get(i);
            if(newString.equals(study.getLegend())){                              
               studyList.remove(i);
               break;
            }
            study = null;
        }
        // study is non-null here only if a legend matched, because the loop resets it to null
        // after each miss. A removed study that held a pane frees that pane, clears its menu tick
        // and hides it.
        if(study!=null){
            if(study == pane2Study){
                pane2Study = null;
                pane2Item.setSelected(false);
                if(chart.getPane(2).isVisible())
                   chart.setPaneVisible(2, false);
            }
            if(study == pane3Study){
               pane3Study = null;
               pane3Item.setSelected(false);
               if(chart.getPane(3).isVisible())
                    chart.setPaneVisible(3, false);
            }
            if(study == pane4Study){
                pane4Study = null;
                pane4Item.setSelected(false);
                if(chart.getPane(4).isVisible())
                    chart.setPaneVisible(4, false);
            }
            if(study == this.study){
                this.study = null;
                pane5Item.setSelected(false);
                if(chart.getPane(5).isVisible())
                    chart.setPaneVisible(5, false);
            }
            chart.removeStudy(study);
        }
        chart.updateChart();
        // Apply keeps the dialog going: deleteStudy runs again on the shortened list and returns
        // at once once it is empty.
        if(dle.isApplied())
            deleteStudy(null);

    }

    private void editStudy(ActionEvent e){
        
        // Guards al.get(al.size()-1) below, which would fail on an empty list.
        if(studyList.size() <=0) return;
        
        Study study = null;
        
        
        ArrayList al = new ArrayList();
        for(int i=0; i<studyList.size();i++){                            
            al.add((((Study)studyList.get(i)).getLegend()));
        }

        DialogGeneralEdit dle = new DialogGeneralEdit(
                getOwnerFrame(),
                resources.t("Edit Study"), 
                true,
                resources);

        dle.addField(
                "SelectedStudy", 
                resources.t("Select study to edit") + ": ",
                al.get(al.size()-1), 
                al, 
                true, 
                false, 
                null);

        dle.pack();
        Helper.show(this, dle, true);
        if(dle.isCancelled())
           return;
        
        String newString = dle.getNewString("SelectedStudy");
        
        // Legends are matched by equals, so with duplicate legends only the first matching study
        // is edited or deleted.
        for(int i=0; i<studyList.size();i++){
            study = (Study)studyList.get(i);
            if(newString.equals(study.getLegend())){                              
               applyStudyParams(null, true, study);
               break;
            }else{
                study = null;
            }
        }        

    }

    private void clearAllStudies(ActionEvent e) {
        clearStudyState();
    }
    
    private void clearStudyState(){
        // Clears the list, every pane slot, its menu tick and its visibility, and then the chart's
        // own study objects, so panel and chart state stay in step.
        while(studyList.size() > 0)
            studyList.remove(0);
        pane2Study = null;
        pane2Item.setSelected(false);
        if(chart.getPane(2).isVisible())
            chart.setPaneVisible(2, false);
        pane3Study = null;
        pane3Item.setSelected(false);
        if(chart.getPane(3).isVisible())
            chart.setPaneVisible(3, false);
        pane4Study = null;
        pane4Item.setSelected(false);
        if(chart.getPane(4).isVisible())
            chart.setPaneVisible(4, false);
        study = null;
        pane5Item.setSelected(false);
        if(chart.getPane(5).isVisible())
            chart.setPaneVisible(5, false);
        chart.clearAllStudyObjects();
        chart.updateChart();
    }

    private void reloadChart(ActionEvent e) {
        rebuildMenus();
    }
    private void reloadChartData(ActionEvent e) {
        rebuildMenus();
    }
        
    
        
    

    private void setLightTheme(ActionEvent e){
        setThemeColorMode(1);
        // The order and limit line lists are rebuilt after a theme change, before the chart is
        // redrawn.
        initOutstandOrderList(true);
        initLimitOpenList(true);
        initLimitSettleList(true);
        chart.updateChart();
    }
    private void setDefaultTheme(ActionEvent e){
        setThemeColorMode(2);
        initOutstandOrderList(true);
        initLimitOpenList(true);
        initLimitSettleList(true);
        chart.updateChart();
    }
    
    private void customizeChartColors(ActionEvent e){
        JChartColorPane editor = new JChartColorPane(controlManager);
        int i = 0;
        Color[] colorArray = parseColorSettings(colorSettings); 
        
        // Stored colors are used only when at least ten were parsed; otherwise each row falls back
        // to its built-in default. The order here matches the slots read in setThemeColorMode mode
        // 3.
        editor.addSetting(resources.t("Foreground Color") + " : ", 
                colorArray.length >= 10?colorArray[i++]:Color.black);
        editor.addSetting(resources.t("Background Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:Color.white);
        editor.addSetting(resources.t("Chart Line Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:Color.green.darker());
        editor.addSetting(resources.t("Axis Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:Color.gray);
        editor.addSetting(resources.t("Label Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:Color.darkGray);
        editor.addSetting(resources.t("Candle High Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:Color.green.darker());
        editor.addSetting(resources.t("Candle Low Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:Color.red);
        editor.addSetting(resources.t("Grid Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:new Color(234, 234, 234));
        editor.addSetting(resources.t("Cross Hair Color") + " : ",
                colorArray.length >= 10?colorArray[i++]:Color.cyan);
        editor.addSetting(resources.t("Tool Color") + " : ",
                colorArray.length >= 10?colorArray[i]:Color.gray);
        
        JDialog dialog = Helper.createDialog(resources.t("Customize Chart Color"), editor, getOwnerFrame(), true);
        
        Helper.show(this, dialog, true);
        
        if(editor.isSave()){
            colorSettings = editor.getColorSettings();
            setThemeColorMode(3);
            initOutstandOrderList(true);
            initLimitOpenList(true);
            initLimitSettleList(true);
            chart.updateChart();
        }else{
            switch(selectedMode){
                case 1:darkItem.setSelected(true);break;
                case 3:customThemeItem.setSelected(true);break;
                default:barTypeItem.setSelected(true);
            }
            return;
        }


    }    
    
    // mode 1: dark colors, mode 3: custom colors, anything else: default colors
    public void setThemeColorMode(int mode){
        if(1 == mode){
            darkItem.setSelected(true);
            applyChartColors(Color.white, Color.black, 
                             Color.green, Color.white,
                             Color.white, Color.white,
                             functionControl.getColor("priceCandleHighChartColor"), 
                             functionControl.getColor("priceCandleLowChartColor"), 
                             null, Color.darkGray, Color.cyan,
                             Color.white);
        }
        else if(3 == mode){
            try{
                customThemeItem.setSelected(true);
                Color[] clrArray = parseColorSettings(colorSettings);
                // Fewer than ten parsed colors count as a failure; the catch reselects the item of
                // the previous mode and selectedMode stays unchanged.
                if(clrArray.length < 10)
                    throw new Exception();

                // Custom slot 3 feeds both axis and active-pane colors, and the candle border is
                // left null.
                applyChartColors(clrArray[0], clrArray[1], clrArray[2], 
                                 clrArray[3], clrArray[3], clrArray[4], 
                                 clrArray[5], clrArray[6], null, clrArray[7], clrArray[8],
                        clrArray[9]);
                selectedMode = mode;
                return;
            }catch(Throwable e){
                // Any failure, including a null slot from a malformed entry, ends here, so the
                // chart colors are not changed.
                switch(selectedMode){
                    case 1:darkItem.setSelected(true);break;
                    case 3:customThemeItem.setSelected(true);break;
                    default:barTypeItem.setSelected(true);
                }
            }
        }else{
            barTypeItem.setSelected(true);
            applyChartColors(Color.black, Color.white, 
                             Color.green.darker(), Color.gray, 
                             Color.gray, Color.darkGray,
                             functionControl.getColor("priceCandleHighChartColor"), 
                             functionControl.getColor("priceCandleLowChartColor"), 
                             Color.darkGray, new Color(236, 236, 236), Color.cyan,
                             Color.gray);
        }
        selectedMode = mode;
    }
    
    // colors are separated by '^', each one written as three "key=value" parts separated by ','
    private Color[] parseColorSettings(String colorString){
        if(colorString == null)
            return new Color[0];
        // The -1 limit keeps trailing empty entries, so the array length counts every
        // '^'-separated slot, and that length is what the ten-color checks use. Example:
        // "r=1,g=2,b=3^r=4,g=5,b=6" gives two colors.
        String[] itemArray = colorString.split("\\^",-1);
        Color[] colorsArray = new Color[itemArray.length];
        String[] colorArray = null;
        int r;
        int g;
        int b;
        for(int i=0; i<itemArray.length; i++){
            colorArray = itemArray[i].split(",",-1);
            // Entries without exactly three parts leave a null at their index rather than shifting
            // later colors forward.
            if(colorArray.length != 3)
                continue;
            // Only the text after each '=' is read; the key names are not checked, so the order
            // must be red, green, blue.
            r = Helper.parseInt((colorArray[0].split("=",-1))[1]);
            g = Helper.parseInt((colorArray[1].split("=",-1))[1]);
            b = Helper.parseInt((colorArray[2].split("=",-1))[1]);
            colorsArray[i] = new Color(r,g,b);
        }
        return colorsArray;
    }


    private void applyChartColors(Color cForeground,
                                  Color cBackground,
                                  Color cChartLine,
                                  Color cAxis,
                                  Color cActivePane,
                                  Color cLabel,
                                  Color cHigh,
                                  Color cLow,
                                  Color cBorder,
                                  Color cGrid,
                                  Color cCrossHair,
                                  Color cToolColor){

            chart.setForeground(cForeground);
            chart.setBackground(cBackground);
            chart.setChartColor(cChartLine);
            chart.setAxisColor(cAxis);
            chart.setPaneActiveColor(cActivePane);
            chart.setLabelColor(cLabel);
            chart.setHighColor(cHigh);
            chart.setLowColor(cLow);
            
            chart.setCandleBorderColor(cBorder);
            chart.setGridColor(cGrid);
            chart.setCrossHairColor(cCrossHair);
            chart.setToolColor(cToolColor);
    }

    private void toggleCandleChart(ItemEvent e) {
        // Chart type is changed only for interval data that is loaded; tick data keeps its own
        // type.
        if(chartDataView.getChartData() == null) return;
        if(chartDataView.getChartData().isTick()) return; //if it is tick, does nothing
        
        barChartButton.setSelected(lineChartItem.isSelected());
        if (lineChartItem.isSelected()){
            // An interval of 0 uses a different chart type number than other intervals.
            if(chartInterval == 0)
                chart.setChartType(5);
            else
                chart.setChartType(2);
            chart.updateChart();   
        }
    }
    
    private void toggleLineChart(ItemEvent e) {
        if(chartDataView.getChartData() == null) return;
        if(chartDataView.getChartData().isTick()) return; //if it is tick, does nothing
        
        barChartButton2.setSelected(barChartItem.isSelected());
        if (barChartItem.isSelected()){
            // Same split as the candle toggle: interval 0 has its own type number.
            if(chartInterval == 0)
                chart.setChartType(4);
            else
                chart.setChartType(1);
            chart.updateChart();                    
        }
    }



}
