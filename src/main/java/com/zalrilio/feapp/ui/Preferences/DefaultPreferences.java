/*
 * Loads a default-preferences properties source, named by the function control's
 * "defaultPreferences" string, into a UserConfigHandler and answers preference lookups with fixed
 * or control-derived fallbacks. init must run before any getter that reads userConfig, because it
 * creates that handler, and close releases the stream init opened. Most settings come in pairs: a
 * String getter returns the stored text, and a "T" variant parses it into a boolean, int or Font.
 * The quote-list methods merge the live product parameter list with stored comma-separated lists
 * through getCustomList and reconcileCurrList.
 */
package com.zalrilio.feapp.ui.Preferences;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.Quote.PanelQuote;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.ui.util.QuoteTabDetail;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.model.servermodel.FXClientProductParamEx;

import java.awt.Font;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultPreferences
{
	
	private Logger logger            = Logger.getLogger("DefaultPreferences");
	private ControlManager controlManager;
	private RS resourceBundle;
	
	private UserConfigHandler userConfig;
	/**
	 * Stays open after init so close can release it; it stays null when no path is configured or
	 * when both lookups fail.
	 */
	private InputStream preferencesStream;
	/**
	 * Built once from the UI language code, plain style, size 28; the AQ and quote font getters
	 * write it as name,style,size when nothing is stored.
	 */
	private Font defaultFont;
	
	public DefaultPreferences(ControlManager controlManager)
	{
		this.controlManager = controlManager;
		resourceBundle = controlManager.getApplet().getResourceBundle();	
		defaultFont = PanelConst.getFont(resourceBundle.getLangCode(), Font.PLAIN, 28);
	}
	
	public void init()
	{
		userConfig = new UserConfigHandler();
		
		preferencesStream = null;
		String sDefaultPreferences = controlManager.getApplet().getFunctionCtrl().getString("defaultPreferences");
		System.out.println("sDefaultPreferences  :"+sDefaultPreferences);
		if (sDefaultPreferences != null) {
			// The path is tried first as a classpath resource relative to this class. If that
			// yields null, it is tried as a file path prefixed with ./preferences, so
			// "/x.properties" becomes "./preferences/x.properties".
			preferencesStream = this.getClass().getResourceAsStream(sDefaultPreferences);
			if (preferencesStream == null) {
				logger.log(Level.WARNING, "Cannot load defaultPreferences from "+sDefaultPreferences + " assume this is for standalone testing purpose");
				try {
					preferencesStream = new FileInputStream("./preferences" + sDefaultPreferences);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Error in defaultPreferences - init", e);
				}
			}
		}
		
        // Called even when preferencesStream stayed null, so userConfig is always assigned once
        // init returns.
        userConfig.init(preferencesStream, "", null, false);
	}
	
	public void close()
	{
		// Any exception from closing is logged as a warning and not rethrown.
		try {
			preferencesStream.close();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Error in defaultPreferences - close", e);
		}
	}

	public String isToolbarVisible()
    {
        // getKey combines section, type and name into one composite key; the stored value defaults
        // to "true".
        String sKey = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_VISIBLILITY", "Toolbar");
        return userConfig.getProperty(sKey, "true");
    }
    
	public boolean isToolbarVisibleT()
    {
        // Boolean.parseBoolean gives true only for a case-insensitive "true", so any other stored
        // text reads as hidden.
        return Boolean.parseBoolean(isToolbarVisible());
    }
    
    public String isInfobarVisible()
    {
        String sKey = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_VISIBLE", "Account Summary Bar");
		return userConfig.getProperty(sKey, "true");
    }
    
    public boolean isInfobarVisibleT()
    {
        return Boolean.parseBoolean(isInfobarVisible());
    }
    
    public String getConfirmStatusAQDefault()
    {
		// The fallback is the applet's confirm-button setting turned into a string. The T variant
		// parses it with Integer.parseInt, which throws NumberFormatException on non-numeric
		// stored text.
		return userConfig.getProperty("PREFERENCES_AQ_CONFIRM", String.valueOf(controlManager.getApplet().getConfirmButtonShowing()));
    }
    
    public int getConfirmStatusAQDefaultT()
    {
		return Integer.parseInt(getConfirmStatusAQDefault());
    }
    
    public String getWorkspaceName(int nWorkspaceIndex)
    {
    	// The empty string is returned for any index above the configured nWorkspaceNumber.
    	String sOut = "";
    	int nWorkspaceNumber = controlManager.getFunctionCtrl().getInt("nWorkspaceNumber");
    	
    	if (nWorkspaceIndex <= nWorkspaceNumber) {
        	String sKey = UserConfigHandler.getKey("UI_WORKSPACE_NAME", Integer.toString(nWorkspaceIndex));
        	// Both a stored name and the fallback pass through the resource bundle's t; index 0
        	// with nothing stored gives "Workspace-1" before translation.
        	sOut = resourceBundle.t(userConfig.getProperty(sKey, "Workspace-"+(nWorkspaceIndex+1)));
    	}
    	
		return sOut;
    }
    
    public String getReplyStatusAQDefault()
    {
		return userConfig.getProperty("PREFERENCES_AQ_REPLY", String.valueOf(controlManager.getApplet().getReplyDepressStatus()));
    }
    
    public int getReplyStatusAQDefaultT()
    {
		return Integer.parseInt(getReplyStatusAQDefault());
    }
	
    public String getFontAQDefault()
    {
		// The default is defaultFont's name, style and size joined by commas, such as name,0,28
		// for the plain size-28 font.
		String sFont = userConfig.getProperty("PREFERENCES_AQ_FONT", defaultFont.getFontName()+","+defaultFont.getStyle()+","+defaultFont.getSize());
		return sFont;
    }
    
    public Font getFontAQDefaultT()
    {
    	String sFont = getFontAQDefault();
    	// Expects name,style,size order. A value with fewer than three parts throws
    	// ArrayIndexOutOfBoundsException, and a non-numeric style or size throws
    	// NumberFormatException.
    	String sFontArr[] = sFont.split(",");
    	return new Font(sFontArr[0], Integer.parseInt(sFontArr[1]), Integer.parseInt(sFontArr[2]));
    }
    
    public String getOrderSizeOEDefault()
    {
		// An empty default means no preferred size; there is no parsed variant.
		return userConfig.getProperty("PREFERENCES_OE_SIZE", "");
    }
    
    public String getOrderTypeOEDefault()
    {
		// Defaults to "3"; PREFERENCES_OE_TYPE2 is read independently with the same default.
		return userConfig.getProperty("PREFERENCES_OE_TYPE", String.valueOf(3));
    }
    
    public int getOrderTypeOEDefaultT()
    {
		return Integer.parseInt(getOrderTypeOEDefault());
    }
    
    public String getOrderType2OEDefault()
    {
		return userConfig.getProperty("PREFERENCES_OE_TYPE2", String.valueOf(3));
    }
    
    public int getOrderType2OEDefaultT()
    {
		return Integer.parseInt(getOrderType2OEDefault());
    }
    
    public String getConfirmStatusOEDefault()
    {
		return userConfig.getProperty("PREFERENCES_OE_CONFIRM", String.valueOf(controlManager.getApplet().getConfirmButtonShowing()));
    }
    
    public int getConfirmStatusOEDefaultT()
    {
		return Integer.parseInt(getConfirmStatusOEDefault());
    }
    
    public String getReplyStatusOEDefault()
    {
		return userConfig.getProperty("PREFERENCES_OE_REPLY", String.valueOf(controlManager.getApplet().getReplyDepressStatus()));
    }
    
    public int getReplyStatusOEDefaultT()
    {
		return Integer.parseInt(getReplyStatusOEDefault());
    }
	
	public String getChartLookAndFeelDefault() {
		// Default 1 is the code PanelChartSetting.setAll maps to its dark option.
		return userConfig.getProperty("PREFERENCES_CHART_LOOK_AND_FEEL", String.valueOf(1));
	}
	
	public int getChartLookAndFeelDefaultT() {
		return Integer.parseInt(getChartLookAndFeelDefault());
	}
	
	public String getChartShowMenuDefault() {
		// Default 1 is the code PanelChartSetting.setAll maps to menu Mode 1.
		return userConfig.getProperty("PREFERENCES_CHART_SHOW_MENU", String.valueOf(1));
	}
	
	public int getChartShowMenuDefaultT() {
		return Integer.parseInt(getChartShowMenuDefault());
	}
	
	public String getChartShowToolDefault() {
		return userConfig.getProperty("PREFERENCES_CHART_SHOW_TOOL", String.valueOf(true));
	}
	
	public boolean getChartShowToolDefaultT() {
		return Boolean.parseBoolean(getChartShowToolDefault());
	}
	
	public String getChartShowOutstandingOrderDefault() {
		return userConfig.getProperty("PREFERENCES_CHART_SHOW_OUTSTANDING_ORDER", String.valueOf(true));
	}
	
	public boolean getChartShowOutstandingOrderDefaultT() {
		return Boolean.parseBoolean(getChartShowOutstandingOrderDefault());
	}
	
    public String getChartShowLimitOpenDefault()
    {
		// Read from the function control, not userConfig, so the preferences source cannot change
		// it. The settle getter reads the same isDefaultShowLimitOrderInChart flag.
		return controlManager.getFunctionCtrl().getString("isDefaultShowLimitOrderInChart", "false");
    }
    
    public boolean getChartShowLimitOpenDefaultT()
    {
		return Boolean.parseBoolean(getChartShowLimitOpenDefault());
    }
    
    public String getChartShowLimitSettleDefault()
    {
		return controlManager.getFunctionCtrl().getString("isDefaultShowLimitOrderInChart", "false");
    }
    
    public boolean getChartShowLimitSettleDefaultT()
    {
		return Boolean.parseBoolean(getChartShowLimitSettleDefault());
    }
	
    public String getEnableSoundEffectDefault()
	{
    	// Uses a two-part composite key, unlike the flat PREFERENCES_ keys used by most other
    	// getters here.
    	String sKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_SOUND_EFFECT");
		return userConfig.getProperty(sKey, "true");
	}
	
    public boolean getEnableSoundEffectDefaultT()
	{
    	return Boolean.parseBoolean(getEnableSoundEffectDefault());
	}
    
    /**
     * Collects the descriptions of products whose nVisibility is 1 or 3, each at most once, in
     * product-list order. For agents only products with an empty sClientCode qualify. When quote
     * tabs are supported, a product must also be in the tab product list of the first quote type.
     * A Throwable ends the scan, and the descriptions gathered so far are returned.
     */
    public ArrayList getQuoteAllCurrListDefault()
	{
    	ArrayList<String> arrCur = new ArrayList<String>();
    	List List = controlManager.getProductParamList();
    	FXClientProductParamEx sbProduct = null;
    	
    	ArrayList currQuoteTabList = new ArrayList();
    	if (controlManager.getIsSupportQuoteTab() == true) {
    		// This runs before the try block, so an exception while fetching the tab list reaches
    		// the caller instead of being logged.
    		String quoteType = (String) controlManager.getProductQuoteTypeList().get(0);
			QuoteTabDetail quoteDetail = (QuoteTabDetail) controlManager.getProductQuoteTabMap().get(quoteType);
			currQuoteTabList = quoteDetail.getAllProductList();
    	}

    	try {
    		int size = List.size();
    		for(int i =0;i<size;i++){
    			sbProduct = (FXClientProductParamEx)List.get(i);
    			int nVisibility = sbProduct.getFXRowSet().getInt("nVisibility");
    			// Checked before visibility, so a description repeated across products is added
    			// only once.
    			if(!arrCur.contains(sbProduct.getDescription()))
    			{
    				if(nVisibility == 3 || nVisibility== 1){
    					
    					if(controlManager.isAgent()){
    						// A null sClientCode column does not count as empty, so only this
    						// product is skipped and the scan goes on.
    						if("".equals(sbProduct.getFXRowSet().getString("sClientCode"))){
    							if (controlManager.getIsSupportQuoteTab() == false) {
    								arrCur.add(sbProduct.getDescription());
    							}else{
    								if (currQuoteTabList.contains(sbProduct.getDescription())) {
        								arrCur.add(sbProduct.getDescription());
        							}
    							}
    						}
        				}else{
        					if (controlManager.getIsSupportQuoteTab() == false) {
								arrCur.add(sbProduct.getDescription());
							}else{
								if (currQuoteTabList.contains(sbProduct.getDescription())) {
	        						arrCur.add(sbProduct.getDescription());
	        					}
							}
        				}
    				
    				}
    			}
    		}

    	} catch(Throwable t)
    	{
    		logger.log(Level.SEVERE, "Err in getQuoteAllCurrListDefault",t);
    	}
    	return arrCur;
	}
	
	public ArrayList getQuoteCurrListDefault()
	{
		// The stored product list has its tokens translated. The stored all-product list is
		// dropped when the live list is empty; then the result is a copy of the stored product
		// list, or an empty list when that is absent too.
		ArrayList customCurList = getCustomList(userConfig, null, "PREFERENCES_QUOTE_PRODUCT_CONFIG");
		ArrayList currList = getCustomList(userConfig, null, "PREFERENCES_QUOTE_ALL_PRODUCT_CONFIG");
		
		ArrayList allCurList = this.getQuoteAllCurrListDefault();
		if (allCurList==null || allCurList.size()==0){
			currList=null;
		}
		
		return reconcileCurrList(allCurList, currList, customCurList);
	}
	
	public ArrayList getQuoteColListDefault()
	{
		// Column tokens are kept untranslated, and PanelQuote's default-shown columns are used
		// when nothing is stored.
		return getCustomList(userConfig, PanelQuote.getAllColListDefaultShow(controlManager), "PREFERENCES_QUOTE_COL_CONFIG", false);
	}
	
	public String getQuoteFontDefault()
    {
		String sFont = userConfig.getProperty("PREFERENCES_QUOTE_FONT", defaultFont.getFontName()+","+defaultFont.getStyle()+","+defaultFont.getSize());
		return sFont;
    }
    
    public Font getQuoteFontDefaultT()
    {
    	String sFont = getQuoteFontDefault();
    	String sFontArr[] = sFont.split(",");
    	return new Font(sFontArr[0], Integer.parseInt(sFontArr[1]), Integer.parseInt(sFontArr[2]));
    }
    
	public String getFontEngNewsDefault()
    {
		// Each news language has its own key and a plain size-12 default, parsed by its T variant
		// in the same name,style,size form as the other font getters.
		String sFont = userConfig.getProperty("PREFERENCES_NEWS_ENG_FONT", "Verdana,0,12");
		return sFont;
    }
    
    public Font getFontEngNewsDefaultT()
    {
    	String sFont = getFontEngNewsDefault();
    	String sFontArr[] = sFont.split(",");
    	return new Font(sFontArr[0], Integer.parseInt(sFontArr[1]), Integer.parseInt(sFontArr[2]));
    }
    
    public String getFontTraChinNewsDefault()
    {
		String sFont = userConfig.getProperty("PREFERENCES_NEWS_TRACHIN_FONT", "細明體,0,12");
		return sFont;
    }
    
    public Font getFontTraChinNewsDefaultT()
    {
    	String sFont = getFontTraChinNewsDefault();
    	String sFontArr[] = sFont.split(",");
    	return new Font(sFontArr[0], Integer.parseInt(sFontArr[1]), Integer.parseInt(sFontArr[2]));
    }
    
    public String getFontSimChinNewsDefault()
    {
    	String font = "MingLiU";
		
		String sFont = userConfig.getProperty("PREFERENCES_NEWS_SIMCHIN_FONT", font+",0,12");
		return sFont;
    }
    
    public Font getFontSimChinNewsDefaultT()
    {
    	String sFont = getFontSimChinNewsDefault();
    	String sFontArr[] = sFont.split(",");
    	return new Font(sFontArr[0], Integer.parseInt(sFontArr[1]), Integer.parseInt(sFontArr[2]));
    }
    
    public String getFontJapNewsDefault()
    {
		String sFont = userConfig.getProperty("PREFERENCES_NEWS_JAP_FONT", "ＭＳ 明朝,0,12");
		return sFont;
    }
    
    public Font getFontJapNewsDefaultT()
    {
    	String sFont = getFontJapNewsDefault();
    	String sFontArr[] = sFont.split(",");
    	return new Font(sFontArr[0], Integer.parseInt(sFontArr[1]), Integer.parseInt(sFontArr[2]));
    }
    
    public String getFontKorNewsDefault()
    {
		String sFont = userConfig.getProperty("PREFERENCES_NEWS_KOR_FONT", "Gulim,0,12");
		return sFont;
    }
    
    public Font getFontKorNewsDefaultT()
    {
    	String sFont = getFontKorNewsDefault();
    	String sFontArr[] = sFont.split(",");
    	return new Font(sFontArr[0], Integer.parseInt(sFontArr[1]), Integer.parseInt(sFontArr[2]));
    }
	
    
    
    
    
	/*********************************************************************************************
	 * Utility Method of Quote Panel     
	 *********************************************************************************************/
	private ArrayList getCustomList(UserConfigHandler ch, ArrayList defaultList, String sKey)
	{
		return getCustomList(ch, defaultList, sKey, true);
	}
	
	/**
	 * Returns defaultList itself when there is no handler or the stored text is empty. Otherwise
	 * it returns a new list of the comma-separated tokens, translated when useTranslate is set.
	 * StringTokenizer drops empty tokens, so "A,,B" yields two entries. An exception while
	 * building also falls back to defaultList.
	 */
	private ArrayList getCustomList(UserConfigHandler ch, ArrayList defaultList, String sKey, boolean useTranslate)
	{
		if (ch==null)
			return defaultList;
		
		String sText = ch.getProperty(sKey, "");
		if (sText.length() <= 0)
			return defaultList;
		
		try {
			ArrayList arr = new ArrayList();
			StringTokenizer stk = new StringTokenizer(sText, ",");
			while (stk.hasMoreTokens())
				arr.add(useTranslate ? resourceBundle.t(stk.nextToken()) : stk.nextToken());
			return arr;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Err in getCustomList", e);
		}
		
		return defaultList;
	}
	
	/**
	 * Starts from a copy of curCurrList. If that is null it uses allCurrList, and if that is empty
	 * too it uses currList. A merge happens only when currList and curCurrList are both non-null.
	 * It appends live entries found in neither stored list, then removes entries missing from
	 * allCurrList. With all=[A,B,C], curr=[A,B] and cur=[B,A] the result is [B,A,C]; with
	 * all=[A,C] it is [A,C].
	 */
	public ArrayList reconcileCurrList(ArrayList allCurrList, ArrayList currList, ArrayList curCurrList)
	{
		ArrayList arrCur = new ArrayList();
		
		if (curCurrList != null)
		{
			arrCur = new ArrayList(curCurrList);
		}
		else if (curCurrList == null || curCurrList.isEmpty())
		{
			if (allCurrList == null || allCurrList.isEmpty())
			{
				if (currList != null && !currList.isEmpty())
					arrCur = new ArrayList(currList);
			}
			else
				arrCur = new ArrayList(allCurrList);
			
		}
		
		if (currList == null || curCurrList == null)
			return arrCur;

		// insert new currency and currency mapping into arrCur
		for (int i=allCurrList.size()-1;i>=0;i--)
		{
			String sCurr = allCurrList.get(i).toString();
			if (currList.contains(sCurr) || curCurrList.contains(sCurr))
				continue;
			arrCur.add(sCurr);
		}
		
		// remove currency and currency mapping no longer valid
		ArrayList removeList = new ArrayList();
		for (int i=arrCur.size()-1;i>=0;i--)
		{
			String sCurr = arrCur.get(i).toString();
			if (!allCurrList.contains(sCurr))
				removeList.add(sCurr);
		}
		// removeAll drops every occurrence of each stale value, duplicates included.
		arrCur.removeAll(removeList);
		
		return arrCur;
	}
	
	public String getLastShowTab(UserConfigHandler ch, String defaultTab, String sKey)
	{
		// Falls back to defaultTab when the handler is null or the stored value is empty, logging
		// both cases at WARNING; a stored value is logged at INFO and returned.
		if (ch==null)
		{
			logger.log(Level.WARNING, "Err in getLastShowTab from file - ch is null" );
			return defaultTab;
		}
		
		String sLastShowing = ch.getProperty(sKey, "");
		if (sLastShowing.length() <= 0)
		{
			logger.log(Level.WARNING, "Err in getLastShowTab from file - sLastShowing.length()<=0" );
			return defaultTab;
		}
		
		logger.log(Level.INFO, "getLastShowTab from file - "+sLastShowing );
		
		return sLastShowing;
	}
	
}
