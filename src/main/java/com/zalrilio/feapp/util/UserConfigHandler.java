/*
 * Stores user settings as string key/value pairs, either as browser cookies set through the applet
 * or in a Properties file that is loaded once from a stream and rewritten on every change. init
 * must run before any other instance method because it creates the personal-setting list and
 * chooses the storage mode. After setPersonalSettingEnable supplies a login ID, keys starting with
 * certain category names get that ID as a prefix. setProperty and getProperty apply the same key
 * mapping, so a read finds what a write stored. The static getKey overloads build the dotted key
 * names that callers pass in.
 */
package com.zalrilio.feapp.util;

import java.applet.Applet;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class handles the saving of layout and user config (font, width and height) of each frame
 */
public class UserConfigHandler
{

	private Logger log = Logger.getLogger("UserConfigHandler");
	/**
	 * Category and key-name prefixes; those added in setPersonalSettingEnable are stored per login
	 * once it has been called, the rest always under the bare key.
	 */
	public static final String USER_CATEGORY = "USER";
	public static final String UI_POS_SIZE_CATEGORY = "UI_POS_SIZE";
	public static final String UI_SHOWING_QUEUE = "UI_SHOWING_QUEUE";
	public static final String UI_MINIMIZED_QUEUE = "UI_MINIMIZED_QUEUE";
	public static final String UI_POPUP_QUEUE = "UI_POPUP_QUEUE";
	public static final String PANEL_SETTING = "PANEL_SETTING";
	public static final String UI_RECENT_LAYOUT = "UI_RECENT_LAYOUT";
	public static final String DEFAULT_PANEL_KEY = "DEFAULT_PANEL_KEY";
	public static final String UI_WORKSPACE = "UI_WORKSPACE";
	public static final String UI_WORKSPACE_NAME = "UI_WORKSPACE_NAME";
	public static final String UI_WORKSPACE_FOCUS = "UI_WORKSPACE_FOCUS";
	public static final String ALL_CURRENCY = "ALL_CURRENCY";
	public static final String SHOWING_COLUMN = "SHOWING_COLUMN";
	public static final String SHOWING_CURRENCY = "SHOWING_CURRENCY";
	public static final String SHOWING_FONT = "SHOWING_FONT";
	public static final String SHOWING_LOT_SIZE = "SHOWING_LOT_SIZE";
	public static final String SHOWING_CLIENT = "SHOWING_CLIENT";
	public static final String SHOWING_CHECK_BOX = "SHOWING_CHECK_BOX";
	public static final String SHOWING_DETAIL = "SHOWING_DETAIL";
	public static final String SHOWING_RADIO = "SHOWING_RADIO";
	public static final String LAST_SHOWING_TAB = "LAST_SHOWING_TAB";
	public static final String SORT_PERFORMED = "SORT_PERFORMED";
	public static final String SHOWING_VISIBLILITY = "SHOWING_VISIBLILITY";
	public static final String SHOWING_VISIBLE = "SHOWING_VISIBLE";
	public static final String SHOWING_CHART_SETTING = "SHOWING_CHART_SETTING";
	public static final String SHOWING_LIMITORDER_MODE = "SHOWING_LIMITORDER_MODE";
	public static final String LOGIN_ID = "LOGIN_ID";
	public static final String LANG_CODE = "LANG_CODE";
	public static final String CHANNEL_NAME = "CHANNEL_NAME";
	public static final String UI_LOOK_AND_FEEL = "UI_LOOK_AND_FEEL";
	public static final String SHOW_CONFIRM_BUTTON = "SHOW_CONFIRM_BUTTON";
	public static final String REPLY_DISPRESS_STATUS = "REPLY_DISPRESS_STATUS";
	public static final String RECENT_LAYOUT_FILE_LIST = "RECENT_LAYOUT_FILE_LIST";
	public static final String RECENT_MAIN_LAYOUT = "RECENT_MAIN_LAYOUT";
	public static final String SAVE_LAYOUT_ON_EXIT = "SAVE_LAYOUT_ON_EXIT";
	public static final String ANNOUNCEMENT_LAST_ID = "ANNOUNCEMENT_LAST_ID";
	public static final String MARGIN_CALL_ALERT1_TIMESTAMP = "MARGIN_CALL_ALERT1_TIMESTAMP";
	public static final String MARGIN_CALL_ALERT2_TIMESTAMP = "MARGIN_CALL_ALERT2_TIMESTAMP";
	public static final String MARGIN_CALL_ALERT3_TIMESTAMP = "MARGIN_CALL_ALERT3_TIMESTAMP";
	public static final String SHOWING_STORY_FONT_ENG = "SHOWING_STORY_FONT_ENGLISH";
	public static final String SHOWING_STORY_FONT_TCN = "SHOWING_STORY_FONT_TRADITIONALCHINESE";
	public static final String SHOWING_STORY_FONT_SCN = "SHOWING_STORY_FONT_SIMPLECHINESE";
	public static final String SHOWING_STORY_FONT_JAP = "SHOWING_STORY_FONT_JAPANESE";
	public static final String SHOWING_STORY_FONT_KOR = "SHOWING_STORY_FONT_KOREAN";
	public static final String SHOWING_NEWS_LANG = "SHOWING_NEWS_LANG";
	public static final String IS_PAMM = "IS_PAMM";
	/**
	 * Unlike the other names this one contains a space; isPersonalSetting still matches it by
	 * prefix like any other entry.
	 */
	public static final String BATCH_SIZE = "Batch Size";
	public static final String PREFERENCES = "PREFERENCES";
	public static final String PREFERENCES_AQ_CONFIRM = "PREFERENCES_AQ_CONFIRM";
	public static final String PREFERENCES_AQ_REPLY = "PREFERENCES_AQ_REPLY";
	public static final String PREFERENCES_AQ_FONT = "PREFERENCES_AQ_FONT";
	public static final String PREFERENCES_OE_SIZE = "PREFERENCES_OE_SIZE";
	public static final String PREFERENCES_OE_SIZE_HORIZON = "PREFERENCES_OE_SIZE_H";
	public static final String PREFERENCES_OE_TYPE = "PREFERENCES_OE_TYPE";
	public static final String PREFERENCES_OE_TYPE2 = "PREFERENCES_OE_TYPE2";
	public static final String PREFERENCES_OE_CONFIRM = "PREFERENCES_OE_CONFIRM";
	public static final String PREFERENCES_OE_REPLY = "PREFERENCES_OE_REPLY";
	public static final String PREFERENCES_CHART_LOOK_AND_FEEL = "PREFERENCES_CHART_LOOK_AND_FEEL";
	public static final String PREFERENCES_CHART_SHOW_MENU = "PREFERENCES_CHART_SHOW_MENU";
	public static final String PREFERENCES_CHART_SHOW_TOOL = "PREFERENCES_CHART_SHOW_TOOL";
	public static final String PREFERENCES_CHART_SHOW_OUTSTANDING_ORDER = "PREFERENCES_CHART_SHOW_OUTSTANDING_ORDER";
	public static final String PREFERENCES_CHART_SHOW_LIMIT_OPEN = "PREFERENCES_CHART_SHOW_LIMIT_OPEN";
	public static final String PREFERENCES_CHART_SHOW_LIMIT_SETTLE = "PREFERENCES_CHART_SHOW_LIMIT_SETTLE";
	public static final String PREFERENCES_QUOTE_PRODUCT_CONFIG = "PREFERENCES_QUOTE_PRODUCT_CONFIG";
	public static final String PREFERENCES_QUOTE_ALL_PRODUCT_CONFIG = "PREFERENCES_QUOTE_ALL_PRODUCT_CONFIG";
	public static final String PREFERENCES_QUOTE_COL_CONFIG = "PREFERENCES_QUOTE_COL_CONFIG";
	public static final String PREFERENCES_QUOTE_FONT = "PREFERENCES_QUOTE_FONT";
	public static final String PREFERENCES_QUOTE_LAST_SHOWING_TAB = "PREFERENCES_LAST_SHOWING_TAB";
	public static final String PREFERENCES_NEWS_ENG_FONT = "PREFERENCES_NEWS_ENG_FONT";
	public static final String PREFERENCES_NEWS_TRACHIN_FONT = "PREFERENCES_NEWS_TRACHIN_FONT";
	public static final String PREFERENCES_NEWS_SIMCHIN_FONT = "PREFERENCES_NEWS_SIMCHIN_FONT";
	public static final String PREFERENCES_NEWS_JAP_FONT = "PREFERENCES_NEWS_JAP_FONT";
	public static final String PREFERENCES_NEWS_KOR_FONT = "PREFERENCES_NEWS_KOR_FONT";
	public static final String PREFERENCES_SOUND_EFFECT = "PREFERENCES_SOUND_EFFECT";
	public static final String PREFERENCES_RETRACEMENT_VALUES = "PREFERENCES_RETRACEMENT_VALUES";
	public static final String PREFERENCES_RETRACEMENT_TOGGLES = "PREFERENCES_RETRACEMENT_TOGGLES";
	public static final String PREFERENCES_TEXT_MARKER_TEXT = "PREFERENCES_TEXT_MARKER_TEXT";
	public static final String PREFERENCES_TEXT_MARKER_COLOR = "PREFERENCES_TEXT_MARKER_COLOR";
	/**
	 * Key prefixes treated as per-login; empty until setPersonalSettingEnable fills it.
	 */
	private ArrayList personalSettingList;
	/**
	 * Null means personal settings are off, which makes isPersonalSetting return false for every
	 * key.
	 */
	private String loginID;
	private String sFileOutputPath;
	/**
	 * In-memory copy of the settings file; null in cookie mode or when init had no stream, in
	 * which case setProperty stores nothing and getProperty returns the caller's default.
	 */
	private Properties userConfig;
	private Applet applet;
	/**
	 * When true, reads and writes both go to cookies and userConfig is never consulted.
	 */
	private boolean isCookie;

	public UserConfigHandler()
	{
	}

	/**
	 * Fields are assigned before loading, so if load throws, the path and mode are still kept and
	 * userConfig stays non-null; the failure is only logged, not rethrown. Calling init again
	 * clears loginID and the personal-setting list.
	 */
	public void init(InputStream in, String sFileOutputPath, Applet applet, boolean isCookie)
	{
		try
		{
			this.sFileOutputPath = sFileOutputPath;
			this.applet = applet;
			this.isCookie = isCookie;
			loginID = null;
			personalSettingList = new ArrayList();
			if (isCookie || in == null)
			{
				userConfig = null;
			}
			else
			{
				userConfig = new Properties();
				userConfig.load(in);
			}
		}
		catch (Exception ex)
		{
			log.log(Level.WARNING, "Err in init", ex);
		}
	}

	public static String getKey(String category, String name)
	{
		// For example getKey("UI_POS_SIZE", "width") gives "UI_POS_SIZE.width".
		return category + "." + name;
	}

	public static String getKey(String category, String subCategory, String name)
	{
		// Nests the two-part form, so getKey("PANEL_SETTING", "Main", "font") gives
		// "PANEL_SETTING.Main.font".
		return getKey(category, getKey(subCategory, name));
	}

	public static String getKey(String category, String subCategory, int branch, String name)
	{
		// The branch number becomes its own dotted segment: getKey("USER", "Panel", 2, "font")
		// gives "USER.Panel.2.font".
		return getKey(category,
			getKey(subCategory + "." + String.valueOf(branch), name));
	}

	/**
	 * Each call appends the same eleven prefixes again; the duplicates do not change
	 * isPersonalSetting's result, since a single prefix match is enough.
	 */
	public void setPersonalSettingEnable(String loginID)
	{
		this.loginID = loginID;
		personalSettingList.add(UI_POS_SIZE_CATEGORY);
		personalSettingList.add(UI_SHOWING_QUEUE);
		personalSettingList.add(UI_MINIMIZED_QUEUE);
		personalSettingList.add(UI_POPUP_QUEUE);
		personalSettingList.add(PANEL_SETTING);
		personalSettingList.add(UI_WORKSPACE);
		personalSettingList.add(UI_WORKSPACE_NAME);
		personalSettingList.add(UI_WORKSPACE_FOCUS);
		personalSettingList.add(IS_PAMM);
		personalSettingList.add(BATCH_SIZE);
		personalSettingList.add(PREFERENCES);
	}

	public boolean isPersonalSetting(String key)
	{
		if (loginID == null)
		{
			return false;
		}
		else
		{
			// Scans from the last entry down. A key qualifies when it starts with any listed
			// prefix, so "UI_WORKSPACE" also covers "UI_WORKSPACE_NAME" and "PREFERENCES" covers
			// every PREFERENCES_* key.
			int i = personalSettingList.size();
			do
			{
				if (i-- <= 0)
				{
					break;
				}
				String sSetting = personalSettingList.get(i).toString();
				if (!key.startsWith(sSetting))
				{
					continue;
				}
				return true;
			}
			while (true);
			return false;
		}
	}

	public void setProperty(String name, String value)
		throws Exception
	{
		String key = new String(name);
		// For example, with loginID "u1" the key "PREFERENCES_OE_SIZE" is stored as
		// "u1.PREFERENCES_OE_SIZE", while "LANG_CODE" stays unprefixed.
		if (isPersonalSetting(key))
		{
			key = loginID + "." + key;
		}
		if (isCookie)
		{
			Calendar calExpire = GregorianCalendar.getInstance();
			// Field 1 is Calendar.YEAR, so the cookie expires five years from now.
			calExpire.add(1, 5);
			Helper.setCookie(applet, key, value, calExpire, null, null, false);
		}
		else
		if (userConfig != null)
		{
			// Every write saves the whole property set to sFileOutputPath, replacing the file. An
			// error opening or storing propagates to the caller; once the stream is open, the
			// finally block closes it first.
			userConfig.setProperty(key, value);
			FileOutputStream outf = new FileOutputStream(sFileOutputPath);
			try
			{
				userConfig.store(outf, "");
			}
			finally
			{
				try
				{
					if (outf != null)
					{
						outf.close();
					}
				}
				catch (IOException ioe)
				{
					log.log(Level.WARNING, "FileOutputStream close Error", ioe);
				}
			}
		}
	}

	public String getProperty(String name, String defaultValue)
	{
		String key = new String(name);
		// Uses the same login prefix as setProperty. After personal settings are enabled, values
		// saved earlier under the bare key are no longer found here for the listed categories.
		if (isPersonalSetting(key))
		{
			key = loginID + "." + key;
		}
		if (isCookie)
		{
			// In cookie mode, both the lookup and the fallback to defaultValue are left to
			// Helper.getCookie.
			return Helper.getCookie(applet, key, defaultValue);
		}
		else
		if (userConfig != null)
		{
			try
			{
				return userConfig.getProperty(key, defaultValue);
			}
			catch (Exception ex)
			{
				log.log(Level.WARNING, new StringBuilder("Err in getProperty ").append(name).append(" using defaultValue ").append(defaultValue).toString(), ex);
			}
			// Reached only after the lookup threw and the error was logged.
			return defaultValue;
		}
		else
		{
			return defaultValue;
		}
	}

	public String getFileOutputPath()
	{
		// The path given to init; it is kept even when no stream was passed or loading failed.
		return sFileOutputPath;
	}
}
