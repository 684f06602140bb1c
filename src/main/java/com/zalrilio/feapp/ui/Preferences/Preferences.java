/*
 * Holds the user's trading-screen preferences in memory and moves them to and from the applet's
 * UserConfigHandler store. initSetting first builds a DefaultPreferences for fallback values, then
 * reads each setting under its own key. It parses text formats such as "name,style,size" fonts,
 * "lookAndFeel|R=..,G=..,B=..^..." chart colours and bracketed retracement arrays. The save
 * methods write the same fields back in the same formats, so a later initSetting can read them
 * again. Between loading and saving, UI code reads and changes the fields through the getters and
 * setters, and the quote product list is reconciled at load time against the products now
 * available from ControlManager.
 */
package com.zalrilio.feapp.ui.Preferences;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.model.servermodel.FXClientProductParamEx;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Preferences
{
	/**
	 * Every read or write failure in this class is logged here at WARNING and then skipped, so one
	 * bad stored value leaves only its own field unchanged and does not stop the other settings.
	 */
	private Logger logger = Logger.getLogger("Preferences");
	
	/**
	 * Supplies the applet (and through it the config store and resource bundle), the product list,
	 * branch code, agent flag and feature switches used by loading and saving.
	 */
	private ControlManager controlManager;
	/**
	 * Taken once in the constructor; used to translate stored product names, to get the language
	 * code for fallback fonts and to translate the font preview text.
	 */
	private RS resources;
	
	private int confirmAQ;
	private int replyAQ;
	private Font fontAQ;
	private String orderSizeOE;
	/**
	 * Open-entry settings; confirmOE and replyOE are also pushed to the applet whenever they are
	 * loaded or saved.
	 */
	private int orderTypeOE, confirmOE, replyOE;
	private int chartLookAndFeel;
	/**
	 * Raw colour part of the chart look-and-feel value (the text after "|"), kept so
	 * saveChartSetting can write it back; colorArr is the parsed form of the same text.
	 */
	private String chartColorSettings;
	/**
	 * Parsed chart colours; slots whose text did not hold exactly three comma-separated parts stay
	 * null.
	 */
	private Color[] colorArr;
	private int chartShowMenu;
	private boolean chartShowTool;
	private boolean chartShowOutstandingOrder;
	private boolean chartShowLimitOpen;
	private boolean chartShowLimitSettle;
	/**
	 * Retracement levels, filled at load into a ten-slot array from text in Arrays.toString form;
	 * retracementToggleSettings holds the on/off flag for the level at the same index.
	 */
	private double[] chartToolSettings;
	private boolean[] retracementToggleSettings;
	private String textMarkerText;
	private Color textMarkerColor;
	
	private ArrayList quoteAllCurrList; //all products visible for quoting
	/**
	 * Products chosen for the quote panel, in display order; rebuilt by reconcileCurrList during
	 * initSetting.
	 */
	private ArrayList quoteCurrList;
	/**
	 * Quote column identifiers; unlike the product lists they are loaded without translation.
	 */
	private ArrayList quoteColList;
	private Font quoteFont;
	/**
	 * Loaded and saved only when ControlManager reports quote-tab support.
	 */
	private String quoteLastShowTab;

	private Font fontEngNews;
	private Font fontTraChinNews;	
	private Font fontSimChinNews;
	private Font fontJapNews;
	private Font fontKorNews;

	private boolean enableSoundEffect;
	
	/**
	 * Needs a ControlManager whose applet is already available, because the resource bundle is
	 * fetched here; every setting stays at its Java default (0, false or null) until initSetting
	 * runs.
	 */
	public Preferences(ControlManager controlManager)
	{
		this.controlManager = controlManager;
		resources = controlManager.getApplet().getResourceBundle();
	}
	
	public void setConfirmAQ(int confirmAQ)
	{
		this.confirmAQ = confirmAQ;
	}
	
	public int getConfirmAQ()
	{
		return confirmAQ;
	}
	
	public void setReplyAQ(int replyAQ)
	{
		this.replyAQ = replyAQ;
	}
	
	public int getReplyAQ()
	{
		return replyAQ;
	}
	
	public void setFontAQ(Font fontAQ)
	{
		this.fontAQ = fontAQ;
	}
	
	public Font getFontAQ()
	{
		return fontAQ;
	}
		
	public void setOrderSize(String orderSize) {
		this.orderSizeOE = orderSize;
	}
	
	public String getOrderSizeOE() {
		return orderSizeOE;
	}
	
	public void setOrderTypeOE(int orderTypeOE)
	{
		this.orderTypeOE = orderTypeOE;
	}
	
	public int getOrderTypeOE()
	{
		return orderTypeOE;
	}
	
	public void setConfirmOE(int confirmOE)
	{
		this.confirmOE = confirmOE;
	}
	
	public int getConfirmOE()
	{
		return confirmOE;
	}
	
	public void setReplyOE(int replyOE)
	{
		this.replyOE = replyOE;
	}
	
	public int getReplyOE()
	{
		return replyOE;
	}
	
	public void setChartLookAndFeel(int chartLookAndFeel)
	{
		this.chartLookAndFeel = chartLookAndFeel;
	}
	
	public int getChartLookAndFeel()
	{
		return chartLookAndFeel;
	}
	
	public void setChartColorSettings(String chartColorSettings)
	{
		this.chartColorSettings = chartColorSettings;
	}
	
	public String getChartColorSettings()
	{
		return chartColorSettings;
	}
	
	/**
	 * Stores a copy, so later changes to the caller's array do not reach the chart colours;
	 * getColorArr hands back this stored copy itself, not another copy.
	 */
	public void setColorArr(Color[] colorArr)
	{
		this.colorArr = colorArr.clone();
	}
	
	public Color[] getColorArr()
	{
		return this.colorArr;
	}
	
	public void setChartShowMenu(int chartShowMenu)
	{
		this.chartShowMenu = chartShowMenu;
	}
	
	public int getChartShowMenu()
	{
		return chartShowMenu;
	}
	
	public void setChartShowTool(boolean chartShowTool)
	{
		this.chartShowTool = chartShowTool;
	}
	
	public boolean getChartShowTool()
	{
		return chartShowTool;
	}
	
	public void setChartShowOutstandingOrder(boolean chartShowOutstandingOrder)
	{
		this.chartShowOutstandingOrder = chartShowOutstandingOrder;
	}
	
	public boolean getChartShowOutstandingOrder()
	{
		return chartShowOutstandingOrder;
	}
	
	public void setChartShowLimitOpen(boolean chartShowLimitOpen)
	{
		this.chartShowLimitOpen = chartShowLimitOpen;
	}
	
	public boolean getChartShowLimitOpen()
	{
		return chartShowLimitOpen;
	}
	
	public void setChartShowLimitSettle(boolean chartShowLimitSettle)
	{
		this.chartShowLimitSettle = chartShowLimitSettle;
	}
	
	public boolean getChartShowLimitSettle()
	{
		return chartShowLimitSettle;
	}
	
	/**
	 * Shallow copy: the list object is new but its elements are shared with the caller's list.
	 */
	public void setQuoteCurrList(ArrayList quoteCurrList)
	{
		this.quoteCurrList = new ArrayList();
		for (int i=0; i<quoteCurrList.size(); i++)
			this.quoteCurrList.add(quoteCurrList.get(i));
	}
	
	/**
	 * Returns a fresh copy on each call so callers can edit the result without changing the stored
	 * list; the stored list starts null, so initSetting or setQuoteAllCurrList must run first.
	 */
	public ArrayList getQuoteAllCurrList()
	{
		ArrayList temp = new ArrayList();

		for (int i=0; i<quoteAllCurrList.size(); i++)
			temp.add(quoteAllCurrList.get(i));

		return temp;
	}
	
	public void setQuoteAllCurrList(ArrayList quoteAllCurrList)
	{
		this.quoteAllCurrList = new ArrayList();
		for (int i=0; i<quoteAllCurrList.size(); i++)
			this.quoteAllCurrList.add(quoteAllCurrList.get(i));
	}
	
	/**
	 * Same copy-on-read rule as getQuoteAllCurrList; quoteCurrList is set by initSetting through
	 * reconcileCurrList.
	 */
	public ArrayList getQuoteCurrList()
	{
		ArrayList temp = new ArrayList();

		for (int i=0; i<quoteCurrList.size(); i++)
			temp.add(quoteCurrList.get(i));

		return temp;
	}
	
	public void setQuoteColList(ArrayList quoteColList)
	{		
		this.quoteColList = new ArrayList();
		for (int i=0; i<quoteColList.size(); i++)
			this.quoteColList.add(quoteColList.get(i));
	}
	
	/**
	 * Copy-on-read as above; the column list is filled by initSetting from the store or the
	 * defaults.
	 */
	public ArrayList getQuoteColList()
	{
		ArrayList temp = new ArrayList();

		for (int i=0; i<quoteColList.size(); i++)
			temp.add(quoteColList.get(i));

		return temp;
	}
	
	public void setQuoteLastShowTab(String binfo)
	{
		quoteLastShowTab = binfo;
	}
	
	public String getQuoteLastShowTab()
	{
		return quoteLastShowTab;
	}
	
	public void setQuoteFont(Font qfont)
	{
		quoteFont = qfont;
	}
	
	public Font getQuoteFont()
	{
		return quoteFont;
	}

	public void setFontEngNews(Font font)
	{
		fontEngNews = font;
	}

	public Font getFontEngNews()
	{
		return fontEngNews;
	}	

	public void setFontTraChinNews(Font font)
	{
		fontTraChinNews = font;
	}

	public Font getFontTraChinNews()
	{
		return fontTraChinNews;
	}

	public void setFontSimChinNews(Font font)
	{
		fontSimChinNews = font;
	}

	public Font getFontSimChinNews()
	{
		return fontSimChinNews;
	}	

	public void setFontJapNews(Font font)
	{
		fontJapNews = font;
	}

	public Font getFontJapNews()
	{
		return fontJapNews;
	}	

	public void setFontKorNews(Font font)
	{
		fontKorNews = font;
	}

	public Font getFontKorNews()
	{
		return fontKorNews;
	}	

	public void setEnableSoundEffect(boolean enableSoundEffect)
	{
		this.enableSoundEffect = enableSoundEffect;
	}
	
	public boolean getEnableSoundEffect()
	{
		return enableSoundEffect;
	}
	
	/**
	 * Parses colour text of the form "R=255,G=200,B=5^R=0,G=0,B=0" into one Color per
	 * "^"-separated entry. Splitting with limit -1 keeps empty trailing entries, so "R=1,G=2,B=3^"
	 * yields a two-slot array whose second slot is null, because "" splits into one part rather
	 * than three. Null input gives an empty array rather than null.
	 */
	private Color[] parseColorArr(String strColorArr)
	{
		if(strColorArr == null)
			return new Color[0];
		
		String[] strColorArrTemp = strColorArr.split("\\^", -1);
		Color[] colorArr = new Color[strColorArrTemp.length];
		int r = 0;
		int g = 0;
		int b = 0;
		
		for(int i = 0; i < strColorArrTemp.length; i++)
		{
			//split the R, G and B values
			String[] RGBVal = strColorArrTemp[i].split(",", -1);
			
			// Only the text after each "=" is used and the letters before it are not checked, so
			// the parts must come in R, G, B order. A part without "=" makes index 1 throw, which
			// propagates to the caller.
			if(RGBVal.length == 3)
			{
				String[] red = RGBVal[0].split("=", -1); //String that contains R  e.g. R=255
				String[] green = RGBVal[1].split("=", -1); //String that contains G  e.g. G=200
				String[] blue = RGBVal[2].split("=", -1); //String that contains B e.g. B=5				
				
				//extract the value
				r = Helper.parseInt(red[1]);
				g = Helper.parseInt(green[1]);
				b = Helper.parseInt(blue[1]);
				
				colorArr[i] = new Color(r, g, b);
			}
		}
		return (colorArr);
	}
	
	/**
	 * Same as the four-argument form with translation switched on, as used for product names.
	 */
	private ArrayList getCustomList(UserConfigHandler userConfigHandler, ArrayList defaultlist, String key)
	{
		return getCustomList(userConfigHandler, defaultlist, key, true);
	}
	
	/**
	 * Reads a comma-separated list stored under key. Returns defaultlist itself (not a copy) when
	 * there is no handler, when the stored value is empty, or when building the list throws. With
	 * istransnew true each token goes through resources.t before being added, so "A,B" gives
	 * [t("A"), t("B")]. StringTokenizer skips empty tokens, so "A,,B" yields two entries, not
	 * three.
	 */
	private ArrayList getCustomList(UserConfigHandler userConfigHandler, ArrayList defaultlist, String key, boolean istransnew)
	{
		if(userConfigHandler == null)
			return defaultlist;

		String strval = userConfigHandler.getProperty(key, "");

		if(strval.length() <= 0)
			return defaultlist;

		try
		{
			ArrayList list = new ArrayList();
			StringTokenizer stk = new StringTokenizer(strval, ",");
			while(stk.hasMoreTokens())
			{
				if(istransnew)
					list.add(resources.t(stk.nextToken()));
				else
					list.add(stk.nextToken());
			}
			return list;
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Err in getCustomList", e);
		}

		return defaultlist;
	}
	
	/**
	 * Returns the stored text, or defaultStr when there is no handler or the stored value is
	 * empty, so an empty stored string cannot be told apart from a missing key.
	 */
	private String getStringProperty(UserConfigHandler userConfigHandler, String defaultStr, String key)
	{
		if(userConfigHandler == null)
			return defaultStr;

		String strval = userConfigHandler.getProperty(key, "");

		if(strval.length() <= 0)
			return defaultStr;
		return strval;
	}
	
	/**
	 * Produces the quote product list to show. When currList is non-null the result starts as a
	 * copy of it; when currList is null and allCurrList is non-null it starts as a copy of
	 * allCurrList. Only when both oldCurrList and currList are given are new products appended and
	 * unavailable ones removed; otherwise the starting copy is returned as it is.
	 */
	public ArrayList reconcileCurrList(ArrayList allCurrList, ArrayList oldCurrList,ArrayList currList)
	{
		ArrayList list = new ArrayList();
		if(currList != null)
			list = new ArrayList(currList);
		else if(currList == null || currList.isEmpty())
		{
			if(allCurrList != null || !allCurrList.isEmpty())
				list = new ArrayList(allCurrList);
			else if(oldCurrList != null || !oldCurrList.isEmpty())
				list = new ArrayList(oldCurrList);
		}
		
		if(oldCurrList != null && currList != null)
		{		
			String strkey = "";
			List removekeylist = new ArrayList();
		
			// Appends each product in allCurrList that was in neither the previously saved full
			// list nor the user's list, so it has become available since that save. The loop runs
			// from the end, so such products are appended in reverse of their allCurrList order.
			// Example: all=[A,B,C,D], old=[A,B,C], curr=[B,A] gives [B,A,D]; a product the user
			// had removed stays out because it is still in old.
			for(int i = allCurrList.size();i-- > 0;)
			{
				strkey = allCurrList.get(i).toString();
				
				if(!oldCurrList.contains(strkey) && !currList.contains(strkey))
					list.add(strkey);
			}
			
			// Collects entries that are no longer in allCurrList and drops them afterwards with
			// removeAll, so the list is not changed while it is being indexed; e.g. curr=[B,X]
			// with all=[A,B] becomes [B]. removeAll drops every copy of each collected name.
			for(int i = list.size();i-- > 0;)
			{
				strkey = list.get(i).toString();
				
				if(!allCurrList.contains(strkey))
					removekeylist.add(strkey);
			}
			
			list.removeAll(removekeylist);

			return list;
		}
		else
			return list;
	}
	
	/**
	 * Loads every preference from the config store, falling back to DefaultPreferences values for
	 * missing keys. Each setting is parsed in its own try block, so a malformed value leaves only
	 * that field at its previous value. With no config handler it returns right after building the
	 * defaults object and leaves all fields as they were. Must run before getters that copy the
	 * lists, such as getQuoteCurrList, are used.
	 */
	public void initSetting()
	{
		DefaultPreferences defPreferences = new DefaultPreferences(controlManager);
		defPreferences.init();
		
		UserConfigHandler userConfigHandler = controlManager.getApplet().getUserConfigHandler();		
		if(userConfigHandler == null)
			return;

		String strval = "";

		controlManager.getApplet().getConfirmButtonShowing();

		controlManager.getApplet().getReplyDepressStatus();

		Font ft = null;

		// Fallback for the advanced quote font: a plain size-28 face chosen by PanelConst for the
		// current language, used only when the stored font text is empty.
		ft = PanelConst.getFont(resources.getLangCode(),Font.PLAIN, 28);

		// advance quote -> confirmation status
		try 
		{
			// The default is passed as text too, so a stored or default value that is not an
			// integer throws NumberFormatException, which is logged and leaves confirmAQ
			// unchanged.
			confirmAQ = Integer.parseInt(userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_AQ_CONFIRM", strval), defPreferences.getConfirmStatusAQDefault()));
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - Advanced Quote - Confirmation stauts", tt1);
		}

		// advance quote -> reply status
		try 
		{
			replyAQ = Integer.parseInt(userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_AQ_REPLY", strval), defPreferences.getReplyStatusAQDefault()));
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - Advanced Quote - reply status", tt1);
		}

		// advance quote -> font
		try 
		{
			String fontStr = userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_AQ_FONT", strval), defPreferences.getFontAQDefault());
			if(fontStr.length() > 0)
			{
				// Font text is "name,style,size": "Dialog,1,12" becomes new Font("Dialog", 1, 12),
				// where style 1 is Font.BOLD. Fewer than three parts throws, and fontAQ keeps its
				// old value.
				String[] fontParam = fontStr.split(",");
				fontAQ = new Font(fontParam[0], Integer.parseInt(fontParam[1]), Integer.parseInt(fontParam[2]));
			}
			else
				fontAQ = ft;
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - Advanced Quote - font", tt1);
		}

		// open entry -> order size
		try 
		{
			// The key depends on the feature switch "isHorizonDefaultOpenLogSizeParameter";
			// saveOESetting picks its key the same way, and both must keep doing so or a saved
			// size would be read back from the other key.
			orderSizeOE = userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", controlManager.getFunctionCtrl().getBoolean("isHorizonDefaultOpenLogSizeParameter") ? "PREFERENCES_OE_SIZE_H" : "PREFERENCES_OE_SIZE", strval), defPreferences.getOrderSizeOEDefault());
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - Open Entry - order size", tt1);
		}

		// open entry -> order type
		try 
		{
			orderTypeOE = Integer.parseInt(userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_OE_TYPE", strval), defPreferences.getOrderTypeOEDefault()));
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - Open Entry - order type", tt1);
		}

		// open entry -> confirmation status
		try 
		{
			confirmOE = Integer.parseInt(userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_OE_CONFIRM", strval), defPreferences.getConfirmStatusOEDefault()));
			// The loaded status is also pushed to the applet; if parsing fails, the applet is not
			// updated.
			controlManager.getApplet().setConfirmStatus(confirmOE);
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - Open Entry - confirmation status", tt1);
		}

		// open entry -> reply status
		try 
		{
			replyOE = Integer.parseInt(userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_OE_REPLY", strval), defPreferences.getReplyStatusOEDefault()));
			controlManager.getApplet().setReplyDispressStatus(replyOE);
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - Open Entry - reply status", tt1);
		}

		// chart -> look and feel setting
		try
		{
			String str = userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_CHART_LOOK_AND_FEEL", strval), defPreferences.getChartLookAndFeelDefault());
			// Look-and-feel text is "<int>|<colours>": "2|R=0,G=0,B=0^R=255,G=255,B=255" gives
			// chartLookAndFeel 2 and two colours. Without a "|" only the integer is read, and the
			// colour fields keep their previous values. The limit -1 keeps an empty colour part,
			// so "2|" sets chartColorSettings to "" and colorArr to a one-slot array holding null.
			String[] temp = str.split("\\|", -1);
			chartLookAndFeel = Integer.parseInt(temp[0]);
			
			if(temp.length > 1)
			{
				chartColorSettings = temp[1];
				colorArr = parseColorArr(temp[1]);
			}
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - Chart - ", tt1);
		}

		// chart -> menu mode
		try 
		{
			chartShowMenu = Integer.parseInt(userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_CHART_SHOW_MENU", strval), defPreferences.getChartShowMenuDefault()));
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - Chart - menu mode", tt1);
		}

		// chart -> show tool
		try 
		{
			// Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
			// including an unexpected default, reads as false without throwing.
			chartShowTool = Boolean.parseBoolean(userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_CHART_SHOW_TOOL", strval), defPreferences.getChartShowToolDefault()));
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - Chart - show tool", tt1);
		}

		// chart -> outstanding order
		try 
		{
			// The three order-line flags share one try block, so an exception while reading an
			// earlier flag skips the later ones.
			chartShowOutstandingOrder = Boolean.parseBoolean(userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_CHART_SHOW_OUTSTANDING_ORDER", strval), defPreferences.getChartShowOutstandingOrderDefault()));
			chartShowLimitOpen = Boolean.parseBoolean(userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_CHART_SHOW_LIMIT_OPEN", strval), defPreferences.getChartShowLimitOpenDefault()));
			chartShowLimitSettle = Boolean.parseBoolean(userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_CHART_SHOW_LIMIT_SETTLE", strval), defPreferences.getChartShowLimitSettleDefault()));
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - Chart - show outstanding order", tt1);
		}

		// quote -> new product list
		try
		{
			// Product-list keys include the branch code, so each branch keeps its own product
			// selection and its own saved full list.
			String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_QUOTE_PRODUCT_CONFIG", controlManager.getBranchCode(), strval);
			quoteCurrList = getCustomList(userConfigHandler, defPreferences.getQuoteCurrListDefault(), strKey);
		}
		catch (Throwable tt1)
		{
			logger.log(Level.WARNING, "Err in initSetting - Quote - quote curr list", tt1);
		}
		
		ArrayList oldCurrList = null;
		//quote -> old all product list
		try 
		{
			String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_QUOTE_ALL_PRODUCT_CONFIG", controlManager.getBranchCode(), strval);
			// oldCurrList is the full product list written by the last saveQuoteSetting;
			// reconcileCurrList compares it with the list built below to find products added since
			// then.
			oldCurrList = getCustomList(userConfigHandler, defPreferences.getQuoteAllCurrListDefault(), strKey);
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - Quote - quote old all curr list", tt1);
		}
		
		quoteAllCurrList = new ArrayList();
		List productParamList = controlManager.getProductParamList();
		try
		{
			//quote -> all visible product list
			for (int pcnt=0; pcnt<productParamList.size(); pcnt++)
			{
				FXClientProductParamEx productParam = (FXClientProductParamEx)productParamList.get(pcnt);
				int visible = productParam.getFXRowSet().getInt("nVisibility");

				if (!quoteAllCurrList.contains(productParam.getDescription()) && (visible == 3 || visible == 1))
				{
					if(controlManager.isAgent())
					{
						if("".equals(productParam.getFXRowSet().getString("sClientCode")))
							quoteAllCurrList.add(productParam.getDescription());
					}
					else
						quoteAllCurrList.add(productParam.getDescription());
				}
			}
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - init quote curr list - ", tt1);
		}
		
		// With no current products there is nothing to compare against, so oldCurrList is cleared
		// and reconcileCurrList returns its starting copy without adding or removing entries.
		if(quoteAllCurrList == null || quoteAllCurrList.size() == 0)
		{
			oldCurrList = null;
		}
		quoteCurrList = reconcileCurrList(quoteAllCurrList, oldCurrList, quoteCurrList);
		
		// quote -> new column list
		try
		{
			String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_QUOTE_COL_CONFIG", strval);
			// Column identifiers are stored untranslated, so translation is switched off for this
			// list.
			quoteColList = getCustomList(userConfigHandler, defPreferences.getQuoteColListDefault(), strKey, false);
		}
		catch (Throwable tt1)
		{
			logger.log(Level.WARNING, "Err in initSetting - Quote - quote col list", tt1);
		}

		// quote -> font
		try 
		{
			String fontStr = userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_QUOTE_FONT", strval), defPreferences.getQuoteFontDefault());
			if(fontStr.length() > 0)
			{
				String[] fontParam = fontStr.split(",");
				ft = new Font(fontParam[0], Integer.parseInt(fontParam[1]), Integer.parseInt(fontParam[2]));
				
				// When product names are shown, the chosen font is checked against a translated
				// sample sentence. canDisplayUpTo returns -1 when every character can be drawn,
				// and otherwise the index of the first character that cannot. A font that fails
				// the check is replaced by the PanelConst font for the language at the stored
				// size.
				if (controlManager.getFunctionCtrl().getBoolean("isProductNameDisplay"))
				{
					String strNamePreview = "The quick brown fox jumps over the lazy dog. 1234567890";
					int canDisplayUpTo = 0;
					try
					{
						String langCode = resources.getLangCode();
						strNamePreview = resources.tLang(langCode, strNamePreview);
						canDisplayUpTo = ft.canDisplayUpTo(strNamePreview);
					}
					catch(Exception e)
					{
						// treat the preview text as displayable
						canDisplayUpTo = -1;
					}
					if (canDisplayUpTo != -1 && canDisplayUpTo != strNamePreview.length())		// try to use PanelConst.getFont() if local font doesn't support
					{
						ft = PanelConst.getFont(resources.getLangCode(),Font.PLAIN,Integer.parseInt(fontParam[2]));
					}
				}
				// An empty stored font text leaves quoteFont unchanged; no fallback font is used
				// here, unlike the advanced quote font.
				quoteFont = ft;
			}
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - Quote - font", tt1);
		}		
		
		if (controlManager.getIsSupportQuoteTab())
		{
			// quote -> last showing tab
			try 
			{
				// The default is "", so an unset key gives an empty tab name rather than null.
				quoteLastShowTab = getStringProperty(userConfigHandler, "", UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_LAST_SHOWING_TAB", strval));
			} 
			catch (Throwable tt1) 
			{
				logger.log(Level.WARNING, "Err in initSetting - Quote - qutoe last show", tt1);
			}
		}

		// news -> english font
		try 
		{
			// News fonts use the same "name,style,size" text; an empty value leaves the field as
			// it was.
			String fontStr = userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_NEWS_ENG_FONT", strval),defPreferences.getFontEngNewsDefault());
			if(fontStr.length() > 0)
			{
				String[] fontParam = fontStr.split(",");
				fontEngNews = new Font(fontParam[0], Integer.parseInt(fontParam[1]), Integer.parseInt(fontParam[2]));
			}
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - News - Eng font", tt1);
		}

		// news -> traditional chinese font
		try 
		{
			String fontStr = userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_NEWS_TRACHIN_FONT", strval),defPreferences.getFontTraChinNewsDefault());
			if(fontStr.length() > 0)
			{
				String[] fontParam = fontStr.split(",");
				fontTraChinNews = new Font(fontParam[0], Integer.parseInt(fontParam[1]), Integer.parseInt(fontParam[2]));
			}
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - News - Traditional Chinese font", tt1);
		}

		// news -> simplified chinese font
		try 
		{
			String fontStr = userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_NEWS_SIMCHIN_FONT", strval),defPreferences.getFontSimChinNewsDefault());
			if(fontStr.length() > 0)
			{
				String[] fontParam = fontStr.split(",");
				fontSimChinNews = new Font(fontParam[0], Integer.parseInt(fontParam[1]), Integer.parseInt(fontParam[2]));
			}
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - News - Simpified Chinese font", tt1);
		}		

		// news -> japanese font
		try 
		{
			String fontStr = userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_NEWS_JAP_FONT", strval),defPreferences.getFontJapNewsDefault());
			if(fontStr.length() > 0)
			{
				String[] fontParam = fontStr.split(",");
				fontJapNews = new Font(fontParam[0], Integer.parseInt(fontParam[1]), Integer.parseInt(fontParam[2]));
			}
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - News - Japanese font", tt1);
		}

		// news -> korean font
		try 
		{
			String fontStr = userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_NEWS_KOR_FONT", strval),defPreferences.getFontKorNewsDefault());
			if(fontStr.length() > 0)
			{
				String[] fontParam = fontStr.split(",");
				fontKorNews = new Font(fontParam[0], Integer.parseInt(fontParam[1]), Integer.parseInt(fontParam[2]));
			}
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - News - Korean font", tt1);
		}		

		// sound effect
		try 
		{
			String soundStr = userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_SOUND_EFFECT"),defPreferences.getEnableSoundEffectDefault());
			enableSoundEffect = Boolean.parseBoolean(soundStr);
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in initSetting - Sound Effect", tt1);
		}

		// Retracement Tool Values
		try
		{
			// Levels are read from Arrays.toString text such as "[0.0, 23.6, 38.2]": the outer
			// brackets are cut off, and the rest is split on commas and spaces. Values fill a
			// ten-slot array, so fewer than ten leave trailing zeros, and more than ten throw.
			// Because the toggles share this try block, a failure here also keeps the old toggle
			// array.
			strval = userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_RETRACEMENT_VALUES", ""), "[0.0, 23.6, 38.2, 50.0, 61.8, 100.0, 110.0, 125.0, -10.0, -25.0]");
			
			double[] userLevelsParam = new double[10];
			
			strval = strval.substring(1, strval.length() - 1); // Remove [] characters
			StringTokenizer st = new StringTokenizer(strval, ", ");
			
			int i = 0;
			while(st.hasMoreTokens())
			{
				userLevelsParam[i] = Double.parseDouble(st.nextToken());
				i++;
			}
			chartToolSettings = userLevelsParam;
				

			// Get the toggle params
			strval = userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_RETRACEMENT_TOGGLES", ""), "[true, true, true, true, true, true, false, false, false, false]");
			// Toggles use the same bracketed format as the levels and pair with them by index; any
			// token other than "true" (any letter case) reads as false.
			boolean[] userTogglesParam = new boolean[10];
			
			strval = strval.substring(1, strval.length() - 1); // Remove [] characters
			st = new StringTokenizer(strval, ", ");
			
			int j = 0;
			while(st.hasMoreTokens())
			{
				userTogglesParam[j] = Boolean.parseBoolean(st.nextToken());
				j++;
			}
			retracementToggleSettings = userTogglesParam;
		}
		catch (Throwable tt1) 
		{			
			logger.log(Level.WARNING, "Err in initSetting - Retracement Tool Settings", tt1);
		}
		
		//Text Marker Tool Settings
		try
		{
			// The marker text is assigned before the colour is parsed, so a bad colour still
			// leaves the new text in place.
			strval = userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_TEXT_MARKER_TEXT", ""), "Text Here");
			textMarkerText = strval;
			
			strval = userConfigHandler.getProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_TEXT_MARKER_COLOR", ""), "255, 0, 0");
			// Colour text is "r, g, b" split on commas and spaces, so "255, 0, 0" is red. Fewer
			// than three numbers, or a value outside 0-255 (which the Color constructor rejects),
			// throws and leaves the old colour.
			StringTokenizer st = new StringTokenizer(strval, ", "); //Color format of string is like this: 255,0,90
			int r = Integer.parseInt(st.nextToken());
			int g = Integer.parseInt(st.nextToken());
			int b = Integer.parseInt(st.nextToken());
			textMarkerColor = new Color(r, g, b);
		}
		catch(Throwable tt1)
		{
			logger.log(Level.WARNING, "Err in initSetting - Text Marker Tool Settings", tt1);
		}

		// Releases the defaults object once all fallback values have been read.
		defPreferences.close();
	}

	/**
	 * Writes the advanced quote settings back to the store, returning without writing when there
	 * is no config handler. The font is written as "name,style,size", the form initSetting parses.
	 */
	public void saveAQSetting() throws Exception
	{
		String strval = "";
		UserConfigHandler userConfigHandler = controlManager.getApplet().getUserConfigHandler();
		
		if(userConfigHandler == null)
			return;
		
		// advance quote -> confirmation status
		try 
		{
			userConfigHandler.setProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_AQ_CONFIRM", strval), String.valueOf(confirmAQ));
		}
		catch (Throwable tt1)
		{
			logger.log(Level.WARNING, "Err in saveAQSetting - confirmation status", tt1);
		}

		// advance quote -> reply status
		try 
		{
			userConfigHandler.setProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_AQ_REPLY", strval), String.valueOf(replyAQ));
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveAQSetting - reply status", tt1);
		}

		// advance quote -> font
		try 
		{
			userConfigHandler.setProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_AQ_FONT", strval), fontAQ.getName() + "," + fontAQ.getStyle() + "," + fontAQ.getSize());
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveAQSetting - font", tt1);
		}
	}

	/**
	 * Writes the open-entry settings and, as initSetting does, pushes confirmOE and replyOE to the
	 * applet; each push happens only after its setProperty call has succeeded.
	 */
	public void saveOESetting() throws Exception 
	{
		String strval = "";
		UserConfigHandler userConfigHandler = controlManager.getApplet().getUserConfigHandler();

		// open entry -> order size
		try 
		{
			// The key is chosen with the same feature switch as in initSetting, so a saved size is
			// read back from the same key.
			userConfigHandler.setProperty(UserConfigHandler.getKey("PREFERENCES", controlManager.getFunctionCtrl().getBoolean("isHorizonDefaultOpenLogSizeParameter") ? "PREFERENCES_OE_SIZE_H" : "PREFERENCES_OE_SIZE", strval), orderSizeOE);
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveOESetting - order size", tt1);
		}

		// open entry -> order type
		try 
		{
			userConfigHandler.setProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_OE_TYPE", strval), String.valueOf(orderTypeOE));
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveOESetting - order type", tt1);
		}

		// open entry -> confirmation status
		try 
		{
			userConfigHandler.setProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_OE_CONFIRM", strval), String.valueOf(confirmOE));
			controlManager.getApplet().setConfirmStatus(confirmOE);
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveOESetting - confirmation status", tt1);
		}

		// open entry -> reply status
		try 
		{
			userConfigHandler.setProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_OE_REPLY", strval), String.valueOf(replyOE));
			controlManager.getApplet().setReplyDispressStatus(replyOE);
		} 
		catch (Throwable tt1)
		{
			logger.log(Level.WARNING, "Err in saveOESetting - reply status", tt1);
		}
	}

	/**
	 * Writes the look-and-feel value as chartLookAndFeel + "|" + chartColorSettings, the shape
	 * initSetting parses. colorArr itself is never written, so colour changes are persisted only
	 * when they reach chartColorSettings through setChartColorSettings.
	 */
	public void saveChartSetting() throws Exception 
	{
		String strval = "";
		UserConfigHandler userConfigHandler = controlManager.getApplet().getUserConfigHandler();		

		// chart -> look and feel
		try 
		{
			userConfigHandler.setProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_CHART_LOOK_AND_FEEL", strval), chartLookAndFeel + "|" + chartColorSettings);
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveChartSetting - chart color setting", tt1);
		}

		// chart -> menu mode
		try 
		{
			userConfigHandler.setProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_CHART_SHOW_MENU", strval), String.valueOf(chartShowMenu));
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveChartSetting - menu mode", tt1);
		}

		// chart -> tool
		try 
		{
			userConfigHandler.setProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_CHART_SHOW_TOOL", strval), String.valueOf(chartShowTool));
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveChartSetting - show tool", tt1);
		}

		// chart -> outstanding order
		try 
		{
			userConfigHandler.setProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_CHART_SHOW_OUTSTANDING_ORDER", strval), String.valueOf(chartShowOutstandingOrder));
			userConfigHandler.setProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_CHART_SHOW_LIMIT_OPEN", strval), String.valueOf(chartShowLimitOpen));
			userConfigHandler.setProperty(UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_CHART_SHOW_LIMIT_SETTLE", strval), String.valueOf(chartShowLimitSettle));
		} 
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveChartSetting - show outstanding order", tt1);
		}
	}

	/**
	 * Saves the chosen products, the current full product list and the columns, each as one
	 * comma-joined string. An empty list is written as "", which initSetting treats as missing and
	 * replaces with the default list.
	 */
	public void saveQuoteSetting() 
	{
		String strval = "";
		UserConfigHandler userConfigHandler = controlManager.getApplet().getUserConfigHandler();
		
		//quote -> quote curr list
		try 
		{
			String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_QUOTE_PRODUCT_CONFIG", controlManager.getBranchCode(), strval);
			String value = "";
			for(int i = 0;i < quoteCurrList.size();i++)
			{
				// A comma follows each item and the last one is trimmed, so [A,B] becomes "A,B"; a
				// name containing a comma would come back as two entries when reloaded.
				value += quoteCurrList.get(i).toString() + ",";
			}
			
			if(value.length() > 0)
				value = value.substring(0, value.length() - 1);
			userConfigHandler.setProperty(strKey, value);
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveQuoteSetting - curr list", tt1);
		}
		
		//quote -> all visibility curr list
		try 
		{
			// The full list is rebuilt here from ControlManager with the same filter as
			// initSetting rather than taken from quoteAllCurrList, so the stored list reflects the
			// products available at save time. The next initSetting reads it back as oldCurrList
			// to spot products added since.
			String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_QUOTE_ALL_PRODUCT_CONFIG", controlManager.getBranchCode(), strval);
			ArrayList list = new ArrayList();
			List productParamList = controlManager.getProductParamList();
			for (int pcnt=0; pcnt<productParamList.size(); pcnt++)
			{
				FXClientProductParamEx productParam = (FXClientProductParamEx)productParamList.get(pcnt);
				int visible = productParam.getFXRowSet().getInt("nVisibility");

				if (!list.contains(productParam.getDescription()) && (visible == 3 || visible == 1))
				{
					if(controlManager.isAgent())
					{
						if("".equals(productParam.getFXRowSet().getString("sClientCode")))
							list.add(productParam.getDescription());
					}
					else
						list.add(productParam.getDescription());
				}
			}
			
			String value = "";
			for(int i = 0;i < list.size();i++)
			{
				value += list.get(i).toString() + ",";
			}
			
			if(value.length() > 0)
				value = value.substring(0, value.length() - 1);
			userConfigHandler.setProperty(strKey, value);
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveQuoteSetting - all curr list", tt1);
		}

		// quote -> col list
		try 
		{
			String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_QUOTE_COL_CONFIG", strval);
			
			String value = "";
			for(int i = 0;i < quoteColList.size();i++)
			{
				value += quoteColList.get(i).toString() + ",";
			}
			
			if(value.length() > 0)
				value = value.substring(0, value.length() - 1);
			userConfigHandler.setProperty(strKey, value);
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveQuoteSetting - col list", tt1);
		}

		// quote -> font
		try 
		{
			String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_QUOTE_FONT", strval);
			
			// Written as "name,style,size" to match the parser in initSetting.
			String value = quoteFont.getName() + "," + quoteFont.getStyle() + "," + quoteFont.getSize();	
			userConfigHandler.setProperty(strKey, value);
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveQuoteSetting - font", tt1);
		}


		// Saved under the same condition that guards loading in initSetting.
		if (controlManager.getIsSupportQuoteTab())
		{
			// quote -> last show tab
			try 
			{
				String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_LAST_SHOWING_TAB", strval);			
				userConfigHandler.setProperty(strKey, quoteLastShowTab);
			}
			catch (Throwable tt1) 
			{
				logger.log(Level.WARNING, "Err in saveQuoteSetting - last show tab", tt1);
			}
		}
	}

	/**
	 * Saves each news font as "name,style,size", each in its own try block, so a null font skips
	 * only its own key.
	 */
	public void saveNewsSetting() 
	{
		String strval = "";
		UserConfigHandler userConfigHandler = controlManager.getApplet().getUserConfigHandler();		
		
		//news -> eng font
		try 
		{
			String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_NEWS_ENG_FONT", strval);
			String value = fontEngNews.getName() + "," + fontEngNews.getStyle() + "," + fontEngNews.getSize();	
			userConfigHandler.setProperty(strKey, value);
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveNewsSetting - Eng font", tt1);
		}

		//news -> traditional chinese font
		try 
		{
			String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_NEWS_TRACHIN_FONT", strval);
			String value = fontTraChinNews.getName() + "," + fontTraChinNews.getStyle() + "," + fontTraChinNews.getSize();	
			userConfigHandler.setProperty(strKey, value);
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveNewsSetting - Traditional Chinese font", tt1);
		}		

		//news -> simp chinese font
		try 
		{
			String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_NEWS_SIMCHIN_FONT", strval);
			String value = fontSimChinNews.getName() + "," + fontSimChinNews.getStyle() + "," + fontSimChinNews.getSize();	
			userConfigHandler.setProperty(strKey, value);
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveNewsSetting - simplified Chinese font", tt1);
		}	

		//news -> japanese font
		try 
		{
			String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_NEWS_JAP_FONT", strval);
			String value = fontJapNews.getName() + "," + fontJapNews.getStyle() + "," + fontJapNews.getSize();	
			userConfigHandler.setProperty(strKey, value);
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveNewsSetting - Japanese font", tt1);
		}
		
		//news -> korean font
		try 
		{
			String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_NEWS_KOR_FONT", strval);
			String value = fontKorNews.getName() + "," + fontKorNews.getStyle() + "," + fontKorNews.getSize();	
			userConfigHandler.setProperty(strKey, value);
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveNewsSetting - Korean font", tt1);
		}		
	}
	
	public void saveSoundEffectSetting() 
	{
		String strval = "";
		UserConfigHandler userConfigHandler = controlManager.getApplet().getUserConfigHandler();		
		
		//sound effect
		try 
		{
			// Built with the same two-argument key that initSetting reads; the flag is written as
			// "true" or "false".
			String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_SOUND_EFFECT");
			strval = String.valueOf(enableSoundEffect);	
			userConfigHandler.setProperty(strKey, strval);
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveSoundEffectSetting - Sound Effect", tt1);
		}
	}
	
	public void saveChartToolSetting() 
	{
		String strval = "";
		UserConfigHandler userConfigHandler = controlManager.getApplet().getUserConfigHandler();		

		//Retracement tool
		try 
		{
			String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_RETRACEMENT_VALUES", "");	
			// Arrays.toString gives "[0.0, 23.6, ...]", the exact form initSetting strips and
			// splits on commas and spaces.
			strval = Arrays.toString(chartToolSettings);
			userConfigHandler.setProperty(strKey, strval);
			
			strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_RETRACEMENT_TOGGLES", "");
			strval = Arrays.toString(retracementToggleSettings);
			userConfigHandler.setProperty(strKey, strval);
		}
		catch (Throwable tt1) 
		{
			logger.log(Level.WARNING, "Err in saveChartToolSetting - Retracement Tool", tt1);
		}
		
		//Text Marker Tool Settings
		try
		{
			String strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_TEXT_MARKER_TEXT", "");	
			userConfigHandler.setProperty(strKey, textMarkerText);
			
			strKey = UserConfigHandler.getKey("PREFERENCES", "PREFERENCES_TEXT_MARKER_COLOR", "");
			String r = String.valueOf(textMarkerColor.getRed());
			String g = String.valueOf(textMarkerColor.getGreen());
			String b = String.valueOf(textMarkerColor.getBlue());
			// Written as "r, g, b", for example "255, 0, 0" for red, matching the tokenizer in
			// initSetting.
			strval = r.concat(", ").concat(g).concat(", ").concat(b);
			userConfigHandler.setProperty(strKey, strval);
		}
		catch(Throwable tt1)
		{
			logger.log(Level.WARNING, "Err in saveChartToolSetting - Text Marker Tool", tt1);
		}
	}
	
	/**
	 * Stores both arrays as given, without copying, so later changes to the caller's arrays show
	 * up here. The values are written to the store only by saveChartToolSetting.
	 */
	public void setChartToolSettings(double[] chartToolSettings, boolean[] retracementToggleSettings)
	{
		controlManager.getApplet().getUserConfigHandler();	

		this.chartToolSettings = chartToolSettings;
		this.retracementToggleSettings = retracementToggleSettings;
	}

	public double[] getChartToolSettings()
	{
		return chartToolSettings;
	}

	public boolean[] getRetracementToggleSettings()
	{
		return retracementToggleSettings;
	}
	
	/**
	 * Kept in memory only; saveChartToolSetting writes both values to the store.
	 */
	public void setTextMarkerToolSettings(String textMarkerText, Color textMarkerColor)
	{
		this.textMarkerText = textMarkerText;
		this.textMarkerColor = textMarkerColor;
	}
	
	public String getTextMarkerText()
	{
		return textMarkerText;
	}
	
	public Color getTextMarkerColor()
	{
		return textMarkerColor;
	}
}
