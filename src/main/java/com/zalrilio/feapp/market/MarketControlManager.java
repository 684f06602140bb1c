/*
 * Acts as the MarketListener for one MarketClient connection and routes its callbacks to
 * registered news panels and chart panels by integer request id. Panels register through
 * addNewsListener or addChartListener, which start a connection when none is up and draw ids from
 * one shared counter; removing the last panel closes the client. On every connect each registered
 * panel is subscribed again, while failure and heartbeat callbacks set the status-bar connection
 * indicator. News headlines are cached per language with a per-language update count, so a later
 * subscription can replay cached items and ask only for newer ones. init must run before the first
 * registration, because the client is built from the values it stores.
 */
package com.zalrilio.feapp.market;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.market.chart.PanelTAChartControl;
import com.zalrilio.feapp.market.news.PanelMSNewsControl;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.market.MarketClient;
import com.zalrilio.market.MarketListener;
import com.zalrilio.market.common.ChartData;
import com.zalrilio.market.common.MessageConst;
import com.zalrilio.market.common.NewsItem;
import com.zalrilio.market.common.NewsStoryItem;
import com.zalrilio.msg.MessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MarketControlManager implements MarketListener, MessageConst
{
	private static Logger logger = Logger.getLogger("MarketControlManager");

	/**
	 * Passed as the last argument of every news subscription; no method in this class assigns it,
	 * so it stays false.
	 */
	private static boolean historyRequested = false;
	
	/**
	 * Parallel to CHART_INTERVAL_DESC_VALUES: the value at index i belongs to the description at
	 * index i, so both arrays must keep ten entries in the same order.
	 */
	public static final int[] CHART_INTERVAL_VALUES = new int[10];
	static
	{
		CHART_INTERVAL_VALUES[0] = 0;
		CHART_INTERVAL_VALUES[1] = 1;
		CHART_INTERVAL_VALUES[2] = 5;
		CHART_INTERVAL_VALUES[3] = 15;
		CHART_INTERVAL_VALUES[4] = 30;
		CHART_INTERVAL_VALUES[5] = 60;
		CHART_INTERVAL_VALUES[6] = 240;
		CHART_INTERVAL_VALUES[7] = 1440;
		CHART_INTERVAL_VALUES[8] = 32767;
		CHART_INTERVAL_VALUES[9] = 31;
	}
	
	public static final String[] CHART_INTERVAL_DESC_VALUES =
	{ "Tick Chart", 
	  "1 min Chart", 
	  "5 min Chart", 
	  "15 min Chart", 
	  "30 min Chart",
	  "Hourly Chart", 
	  "4 Hourly Chart", 
	  "Daily Chart", 
	  "Weekly Chart",
	  "Monthly Chart" };
	
	/**
	 * Eight-entry set kept parallel to CHART_INTERVAL_DESC_VALUES_OLD; it has no 4-hourly or
	 * monthly entry, so one index can mean different intervals in the two sets, for example index
	 * 6 is 1440 here but 240 in CHART_INTERVAL_VALUES.
	 */
	public static final int[] CHART_INTERVAL_VALUES_OLD = new int[8];
	static
	{
		CHART_INTERVAL_VALUES_OLD[0] = 0;
		CHART_INTERVAL_VALUES_OLD[1] = 1;
		CHART_INTERVAL_VALUES_OLD[2] = 5;
		CHART_INTERVAL_VALUES_OLD[3] = 15;
		CHART_INTERVAL_VALUES_OLD[4] = 30;
		CHART_INTERVAL_VALUES_OLD[5] = 60;
		CHART_INTERVAL_VALUES_OLD[6] = 1440;
		CHART_INTERVAL_VALUES_OLD[7] = 32767;
	}
	
	public static final String[] CHART_INTERVAL_DESC_VALUES_OLD =
	{ "Tick Chart", 
	  "1 min Chart", 
	  "5 min Chart", 
	  "15 min Chart", 
	  "30 min Chart",
	  "Hourly Chart", 
	  "Daily Chart", 
	  "Weekly Chart", };
	
	
	/**
	 * Refers to the same array object as MessageConst.QuoteData_Interval.qsPoint, so writing an
	 * element through either name changes both.
	 */
	public static final int[] POINT_VALUES = MessageConst.QuoteData_Interval.qsPoint;

	/**
	 * Stored by init and passed unchanged to each new MarketClient; they stay null until init
	 * runs.
	 */
	private String[] marketCodes;
	private int[] marketTypes;
	private int[] quoteLevels;
	private int clientId;
	
	/**
	 * Display entries from the resources, one per recognised language family, in first-seen order;
	 * rebuilt by each init call.
	 */
	private ArrayList languageList;
	/**
	 * Maps a family key such as "en" to the raw codes from init that matched it, joined with "|".
	 */
	private HashMap newsLangCodeMap = new HashMap();

	private ControlManager controlManager;
	private MarketClient marketClient;
	private String serverHost;
	private int serverPort;
	private int serverMode;
	private String sessionKey;
	private String languageCode;
	
	// news
	private HashMap newsByLang; // String lang => List<NewsItem> news items for that language
	/**
	 * A full list sets a language's count to 1, and each partial update adds 1 while the count is
	 * at most 3, so the count stops at 4; subscribeNews sends the newest cached time only once the
	 * count has reached 3.
	 */
	private HashMap newsUpdateCounts; // String lang => update count
	/**
	 * Looked up by story key in requestNewsStory before the server is asked; emptied by reconnect
	 * and close.
	 */
	private HashMap newsStoryCache; // String story id => NewsStoryItem
	private HashMap newsControls; // Integer request id => PanelMSNewsControl
	
	// chart
	private HashMap chartControls; // Integer requestId => PanelTAChartControl

	/**
	 * Once set by close, reconnect and the connection-failure callbacks return early, so the
	 * manager does not connect again.
	 */
	private boolean closed = false;

	private RS resources;

	/**
	 * One counter shared by news and chart registrations, so a request id is never handed to both
	 * a news panel and a chart panel.
	 */
	private AtomicInteger requestIdSequence = new AtomicInteger(1);

	/**
	 * Only creates the empty maps; neither this constructor nor init opens a connection.
	 */
	public MarketControlManager(ControlManager controlManager, RS resources)
	{
		this.controlManager = controlManager;
		this.resources = resources;

		// initialize news
		newsByLang = new HashMap();
		newsUpdateCounts = new HashMap();
		newsStoryCache = new HashMap();
		newsControls = new HashMap();
		
		// initialize chart
		chartControls = new HashMap();
	}

	/**
	 * Stores the connection settings and builds languageList and newsLangCodeMap from a
	 * comma-separated code list. For "en_US,en_GB,zh_TW" the map becomes "en" to "en_US|en_GB" and
	 * "zh_TW" to "zh_TW", and the list holds the English and Traditional Chinese entries once
	 * each.
	 */
	public void init(String[] marketCodes, int[] marketTypes, int[] quoteLevels, int clientId, String languageCode, String languages,
			String serverHost, int serverPort, int serverMode, String sessionKey)
	{
		this.marketCodes = marketCodes;
		this.marketTypes = marketTypes;
		this.quoteLevels = quoteLevels;
		this.clientId = clientId;
		this.serverHost = serverHost;
		this.serverPort = serverPort;
		this.serverMode = serverMode;
		this.languageCode = languageCode;
		this.sessionKey = sessionKey;

		languageList = new ArrayList();
		newsLangCodeMap.clear();
		// A string made only of spaces counts as no list and takes the default branch.
		if (languages != null && languages.length() != 0 && languages.trim().length() != 0)
		{
			// The -1 limit keeps trailing empty entries; an empty entry matches no prefix and is
			// skipped.
			String[] languagesArr = languages.split(",", -1);
			for (int i = 0; i < languagesArr.length; i++)
			{
				// Prefixes are tested in this order and the first match wins, so each code feeds
				// at most one family.
				if (languagesArr[i].startsWith("en"))
				{
					if (languageList.contains(resources.getHTMLEnglish()) == false)
						languageList.add(resources.getHTMLEnglish());
					// First code for a family is stored alone; later ones are appended after "|",
					// so duplicates in the input appear twice in the joined string.
					String sLanguageCode = (String) newsLangCodeMap.get("en");
					if (sLanguageCode == null)
						sLanguageCode = languagesArr[i];
					else
						sLanguageCode += "|" + languagesArr[i];
					newsLangCodeMap.put("en", sLanguageCode);
				}
				else if (languagesArr[i].startsWith("zh_TW"))
				{
					if (languageList.contains(resources.getHTMLChineseTraditional()) == false)
						languageList.add(resources.getHTMLChineseTraditional());
					String sLanguageCode = (String) newsLangCodeMap.get("zh_TW");
					if (sLanguageCode == null)
						sLanguageCode = languagesArr[i];
					else
						sLanguageCode += "|" + languagesArr[i];
					newsLangCodeMap.put("zh_TW", sLanguageCode);
				}
				else if (languagesArr[i].startsWith("zh_GB"))
				{
					if (languageList.contains(resources.getHTMLChinseSimplified()) == false)
						languageList.add(resources.getHTMLChinseSimplified());
					String sLanguageCode = (String) newsLangCodeMap.get("zh_GB");
					if (sLanguageCode == null)
						sLanguageCode = languagesArr[i];
					else
						sLanguageCode += "|" + languagesArr[i];
					newsLangCodeMap.put("zh_GB", sLanguageCode);
				}
				else if (languagesArr[i].startsWith("ja") || languagesArr[i].startsWith("jp"))
				{
					if (languageList.contains(resources.getHTMLJapanese()) == false)
						languageList.add(resources.getHTMLJapanese());
					String sLanguageCode = (String) newsLangCodeMap.get("ja");
					if (sLanguageCode == null)
						sLanguageCode = languagesArr[i];
					else
						sLanguageCode += "|" + languagesArr[i];
					newsLangCodeMap.put("ja", sLanguageCode);
				}
				else if (languagesArr[i].startsWith("kr"))
				{
					if (languageList.contains(resources.getHTMLKorean()) == false)
						languageList.add(resources.getHTMLKorean());
					String sLanguageCode = (String) newsLangCodeMap.get("kr");
					if (sLanguageCode == null)
						sLanguageCode = languagesArr[i];
					else
						sLanguageCode += "|" + languagesArr[i];
					newsLangCodeMap.put("kr", sLanguageCode);
				}
				else if (languagesArr[i].startsWith("ar"))
				{
					if (languageList.contains(resources.getHTMLArabic()) == false)
						languageList.add(resources.getHTMLArabic());
					String sLanguageCode = (String) newsLangCodeMap.get("ar");
					if (sLanguageCode == null)
						sLanguageCode = languagesArr[i];
					else
						sLanguageCode += "|" + languagesArr[i];
					newsLangCodeMap.put("ar", sLanguageCode);
				}
				else if (languagesArr[i].startsWith("fr"))
				{
					if (languageList.contains(resources.getHTMLFrench()) == false)
						languageList.add(resources.getHTMLFrench());
					String sLanguageCode = (String) newsLangCodeMap.get("fr");
					if (sLanguageCode == null)
						sLanguageCode = languagesArr[i];
					else
						sLanguageCode += "|" + languagesArr[i];
					newsLangCodeMap.put("fr", sLanguageCode);
				}
				else if (languagesArr[i].startsWith("hu"))
				{
					if (languageList.contains(resources.getHTMLHungarian()) == false)
						languageList.add(resources.getHTMLHungarian());
					String sLanguageCode = (String) newsLangCodeMap.get("hu");
					if (sLanguageCode == null)
						sLanguageCode = languagesArr[i];
					else
						sLanguageCode += "|" + languagesArr[i];
					newsLangCodeMap.put("hu", sLanguageCode);
				}
				else if (languagesArr[i].startsWith("id"))
				{
					if (languageList.contains(resources.getHTMLIndonesia()) == false)
						languageList.add(resources.getHTMLIndonesia());
					String sLanguageCode = (String) newsLangCodeMap.get("id");
					if (sLanguageCode == null)
						sLanguageCode = languagesArr[i];
					else
						sLanguageCode += "|" + languagesArr[i];
					newsLangCodeMap.put("id", sLanguageCode);
				}
				else if (languagesArr[i].startsWith("it"))
				{
					if (languageList.contains(resources.getHTMLItalian()) == false)
						languageList.add(resources.getHTMLItalian());
					String sLanguageCode = (String) newsLangCodeMap.get("it");
					if (sLanguageCode == null)
						sLanguageCode = languagesArr[i];
					else
						sLanguageCode += "|" + languagesArr[i];
					newsLangCodeMap.put("it", sLanguageCode);
				}
				else if (languagesArr[i].startsWith("ru"))
				{
					if (languageList.contains(resources.getHTMLRussian()) == false)
						languageList.add(resources.getHTMLRussian());
					String sLanguageCode = (String) newsLangCodeMap.get("ru");
					if (sLanguageCode == null)
						sLanguageCode = languagesArr[i];
					else
						sLanguageCode += "|" + languagesArr[i];
					newsLangCodeMap.put("ru", sLanguageCode);
				}
				else if (languagesArr[i].startsWith("sp"))
				{
					if (languageList.contains(resources.getHTMLSpanish()) == false)
						languageList.add(resources.getHTMLSpanish());
					String sLanguageCode = (String) newsLangCodeMap.get("sp");
					if (sLanguageCode == null)
						sLanguageCode = languagesArr[i];
					else
						sLanguageCode += "|" + languagesArr[i];
					newsLangCodeMap.put("sp", sLanguageCode);
				}
			}
		}
		else
		{
			// Default list when no codes are given; newsLangCodeMap stays empty, so
			// getNewsLangCode then returns null for every key.
			languageList.add(resources.getHTMLEnglish());
			languageList.add(resources.getHTMLChineseTraditional());
			languageList.add(resources.getHTMLChinseSimplified());
			languageList.add(resources.getHTMLJapanese());
			languageList.add(resources.getHTMLKorean());
		}

		// Don't start connection when initialize
	}

	/** Establish a connection with the backend server **/
	private void startMarketClient()
	{
		// The client gets this manager as its listener, so every connection and data callback
		// below comes from it. Both caught exceptions are dropped without a log entry; callers
		// learn the outcome only from isConnected.
		try
		{
			marketClient = new MarketClient(
					this.marketCodes, 
					this.marketTypes, 
					this.quoteLevels, 
					this.clientId,
					3 * 1000, 
					this.serverHost, 
					this.serverPort, 
					this.serverMode,
					this.sessionKey, 
					this);
			marketClient.start();
		}
		catch (IllegalThreadStateException ignore)
		{
		}
		catch (IllegalArgumentException ignore)
		{
		}
	}

	/**
	 * Used only when registering a panel while not connected; it returns early once close has run.
	 */
	private void reconnect()
	{
		// if the object is closed, no client connection is needed.
		if (isClosed())
		{
			return;
		}

		// force re-establish a connection
		if (marketClient != null)
			marketClient.close();
		// clear news items
		if (newsByLang != null)
		{
			for (Iterator it = newsByLang.values().iterator(); it.hasNext();)
			{
				((List)it.next()).clear();
			}
			// With the caches empty, the next subscribeNews finds no cached items and sends a
			// last-item time of 0.
			newsByLang.clear();
		}
		// clear count
		if (newsUpdateCounts != null)
		{
			newsUpdateCounts.clear();
		}
		// clear cached data
		if (newsStoryCache != null)
		{	
			newsStoryCache.clear();
		}
		// Builds a new client even if the old one was null, so the first registration after init
		// opens the first connection.
		startMarketClient();
	}

	/** Check if the client is already established a connection to the MIS server **/
	public boolean isConnected()
	{
		// return true if connected to MIS server, otherwise false
		if (marketClient != null && marketClient.isConnected())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isClosed()
	{
		return this.closed;
	}

	/**
	 * Close the connection with the market server.
	 */
	public void close()
	{
		try
		{
			// Set before the client is closed, so callbacks that arrive during shutdown see the
			// closed state and do nothing.
			this.closed = true;
			if (marketClient != null)
			{
				marketClient.notifyDisconnection();
				marketClient.close();
				// Clearing the reference makes isConnected report false from now on.
				marketClient = null;
			}
			// clear news items
			List temp;
			if (newsByLang != null)
			{
				for (Iterator it = newsByLang.values().iterator(); it.hasNext();)
				{
					temp = (List)it.next();
					if (temp != null)
						temp.clear();
				}
				newsByLang.clear();
			}
			// clear count
			if (newsUpdateCounts != null)
			{
				newsUpdateCounts.clear();
			}
			// clear cached data
			if (newsStoryCache != null)
			{
				newsStoryCache.clear();
			}
		}
		catch (Throwable t)
		{
			logger.log(Level.WARNING, "Err in close", t);
		}
	}
	/**
	 * Sends session information only while connected; failures are logged and not retried.
	 */
	public void sendInfo()
	{
		if (isConnected())
		{
			try
			{
				this.marketClient.sendInfo();
			}
			catch (MessageException ex)
			{
				logger.log(Level.WARNING, "Failed when sending session information to Market Server", ex);
			}
			catch (IOException ex)
			{
				logger.log(Level.WARNING, "Failed when sending session information to Market Server", ex);
			}
		}
	}

	/**
	 * This is called when market client has successfully connected to the server
	 */
	public void onConnected(String serverHost, int serverPort)
	{
		// Resubscribes every registered panel, which restores all subscriptions after reconnect
		// replaced the client.
		logger.info("--- Market:: MarketConrolManager onConnected");
		boolean hasSub = false;
		// Same indicator call as onHeartBeat.
		controlManager.getApplet().getStatusBar().setConnectionIndicator(3,"",2);
		// send news subscribe
		synchronized (newsControls)
		{
			// The news lock is held while each subscription is sent, so registration or removal of
			// news panels waits until the loop ends.
			for (Iterator it = newsControls.values().iterator(); it.hasNext();)
			{
				PanelMSNewsControl control = (PanelMSNewsControl)it.next();
				subscribeNews(control);
				hasSub = true;
			}
		}

		// send chart subscribe
		synchronized (chartControls)
		{
			for (Iterator it = chartControls.values().iterator(); it.hasNext();)
			{
				PanelTAChartControl control = (PanelTAChartControl)it.next();
				subscribeChart(control);
				hasSub = true;
			}
		}
		
		// With no panel subscribed, session information is still sent once so the server gets it
		// on this connection.
		if (hasSub == false)
		{
			sendInfo();
		}
	}

	/**
	 * Ignored after close, or when the current client reports it is connected again, so a stale
	 * failure from an earlier client does not change the indicator.
	 */
	public void onConnectionFailed()
	{
		if (isClosed())
		{
			return;
		}

		if (marketClient != null && marketClient.isConnected())
		{
			return;
		}

		if (controlManager != null)
		{
			// The last indicator argument is 1 when no news or chart panel is registered,
			// otherwise 0.
			controlManager.getApplet().getStatusBar().setConnectionIndicator(3,"",
					((newsControls.size() == 0) && (chartControls.size() == 0)) ? 1 : 0);
		}

		// chart
		synchronized (chartControls)
		{
			// Only chart panels are told of the failure; news panels are not notified here.
			for (Iterator it = chartControls.values().iterator(); it.hasNext();)
			{
				PanelTAChartControl control = (PanelTAChartControl)it.next();
				control.onConnectionFailed();
			}
		}

	}

	/**
	 * Called when the last panel is removed; unlike close it leaves closed false, so a later
	 * registration can reconnect.
	 */
	private void closeMarketClient()
	{
		try
		{
			if (marketClient != null)
			{
				marketClient.close();
				marketClient = null;
			}
		}
		catch (Throwable t)
		{
			logger.log(Level.WARNING, "Err in closeMarketClient", t);
		}
		// Runs even if closing the client threw, so the indicator is updated either way.
		controlManager.getApplet().getStatusBar().setConnectionIndicator(3,"",1);
	}

	/**
	 * Uses the same guards and indicator choice as onConnectionFailed but notifies no panel and
	 * does not reconnect.
	 */
	public void onConnectionLost()
	{
		// if the object is closed, no further action on failure
		if (isClosed())
		{
			return;
		}

		if (marketClient != null && marketClient.isConnected())
		{
			return;
		}

		if (controlManager != null)
		{
			controlManager.getApplet().getStatusBar().setConnectionIndicator(3,"",
					((newsControls.size() == 0) && (chartControls.size() == 0)) ? 1 : 0);
		}
	}

	public void onHeartBeat()
	{
		if (controlManager != null)
		{
			controlManager.getApplet().getStatusBar().setConnectionIndicator(3,"",2);
		}
	}

	public void onExceptionCaught(Exception e)
	{
		logger.log(Level.WARNING, "Exception found in MarketControlManager", e);
	}

	/**
	 * Subscribe for news
	 */
	public void subscribeNews(PanelMSNewsControl control)
	{
		// The panel's code is rewritten into the form used as cache key and server code: "zh_TW"
		// becomes "zh_t", "zh_GB" becomes "zh_s" and any "ja" becomes "jp". replaceAll treats each
		// pattern as a regular expression, and these contain no special characters.
		String lang = control.getLangCode();
		lang = lang.replaceAll("zh_TW", "zh_t");
		lang = lang.replaceAll("zh_GB", "zh_s");
		lang = lang.replaceAll("ja", "jp");
		logger.info("Subscribe news lang : " + lang);

		// Cached headlines are replayed to the panel at once as a full list, before any server
		// reply.
		List items = (List)newsByLang.get(lang);
		Long lastItem = 0L;
		if (items != null && items.size() > 0)
		{
			control.onNewsHeadlines(true, items);
			Integer updCount = (Integer)newsUpdateCounts.get(lang);
			// After a full list (count 1), two partial updates bring the count to 3, and only then
			// is the newest cached time sent; below that lastItem stays 0.
			if (updCount.intValue() >= 3)
			{
				// The first cached item is the one compared against when onNewsUpdate decides
				// where to insert a batch.
				lastItem = ((NewsItem)items.get(0)).getCreate().getTime();
			}
		}

		if (isConnected())
		{
			try
			{
				int n = 240;
				// Nothing is sent while disconnected; onConnected calls this again for every
				// registered panel.
				marketClient.subscribeNews(control.getRequestID(), lang, n, lastItem,historyRequested);
				System.out.println(control.getRequestID() +"," + lastItem);
			}
			catch (MessageException ex)
			{
				// Send failures are reported to the panel through the same path as a server-side
				// subscribe failure, with a different code for each exception type.
				onNewsSubscribeFailed(control.getRequestID(), lang, 13);
			}
			catch (IOException ex)
			{
				onNewsSubscribeFailed(control.getRequestID(), lang, 12);
			}
		}
	}
	
	/**
	 * Asks for headlines between two dates, converted to epoch milliseconds; does nothing while
	 * disconnected, and send errors reach the caller because they are not caught here.
	 */
	public void requestNews(PanelMSNewsControl control,String sLangCode, Calendar beginDate, Calendar endDate) throws Exception
	{
		logger.info("RequestNews news sLangCode : " + sLangCode + " - From : " + beginDate + " To : " + endDate);
		long from = beginDate.getTimeInMillis();
		long to = endDate.getTimeInMillis();
		if(isConnected())
		{
			marketClient.requestNews(control.getRequestID(), sLangCode, from, to);		
		}
	}

	public void unsubscribeNews(PanelMSNewsControl control)
	{
		if (isConnected())
		{
			try
			{
				marketClient.unsubscribeNews(control.getRequestID(), control.getLangCode());
			}
			catch (MessageException e)
			{
				logger.log(Level.WARNING, "Unsubscribe Failed for news : " + control.getLangCode(), e);
			}
			catch (IOException e)
			{
				logger.log(Level.WARNING, "Unsubscribe Failed for news : " + control.getLangCode(), e);
			}
		}
	}

	/**
	 * Serves a story from newsStoryCache when present without contacting the server; otherwise
	 * sends a request whose reply arrives in onStoryReply.
	 */
	public void requestNewsStory(PanelMSNewsControl control, String lang, String key)
	{
		NewsStoryItem story = (NewsStoryItem)newsStoryCache.get(key);
		if (story != null)
		{
			control.onNewsStory(story);
			return;
		}

		if (isConnected())
		{
			try
			{
				// On a send failure the panel is found again by its request id in newsControls and
				// given a translated failure text.
				marketClient.requestStory(control.getRequestID(), lang, key);
			}
			catch (MessageException e)
			{
				((PanelMSNewsControl)newsControls.get(control.getRequestID())).onNewsStoryFail(resources
						.t("Network Failure"));
			}
			catch (IOException e)
			{
				((PanelMSNewsControl)newsControls.get(control.getRequestID())).onNewsStoryFail(resources
						.t("Network Failure"));
			}
		}
	}

	// ------------------------------------
	// News Related
	// ------------------------------------
	public void onNewsUpdate(int requestId, String lang, boolean fullList, List items)
	{
		// ignore malformed messages
		if (items == null && !fullList)
		{
			// Only a partial update with no items is dropped; a full list with null items still
			// empties the cache for lang below.
			return;
		}
		// group items by language
		HashMap tempmap = new HashMap();
		if (items != null)
		{
			// we'll make sure everything comes in from oldest to newest
			if (items.size() > 1 && ((NewsItem)items.get(0)).compareTo((NewsItem)items.get(items.size() - 1)) > 0)
			{
				// Reverses the caller's list in place, so the panel notified at the end receives
				// the reordered list.
				Collections.reverse(items);
			}

			List temp;
			// Items are grouped by their own language, so one message can update several cache
			// entries and need not match the lang argument.
			for (int i = 0; i < items.size(); i++)
			{
				NewsItem obj = (NewsItem)items.get(i);
				if ((temp = (List)tempmap.get(obj.getLang())) == null)
				{
					temp = new ArrayList();
				}
				temp.add(obj);
				tempmap.put(obj.getLang(), temp);
			}
		}
		// a full list with no items still replaces the cached list for the sent language
		if (fullList && tempmap.isEmpty())
		{
			// An empty full list still creates an entry for lang, so its cached items are cleared
			// and its count is reset.
			tempmap.put(lang, new ArrayList());
		}
		List tempList;
		for (Iterator itnew = tempmap.keySet().iterator(); itnew.hasNext();)
		{
			// The lang parameter is reused as the loop variable, so after this point it names the
			// group being merged.
			lang = (String)itnew.next();
			// count partial updates per language; a full list resets the count
			Integer iCount = (Integer)newsUpdateCounts.get(lang);
			// A partial update for a language with no count yet takes the else branch and starts
			// at 1, like a full list.
			if (!fullList && iCount != null)
			{
				if (iCount.intValue() <= 3)
				{
					newsUpdateCounts.put(lang, iCount.intValue() + 1);
				}
			}
			else
			{
				newsUpdateCounts.put(lang, new Integer(1));
			}

			tempList = (List)newsByLang.get(lang);
			// initialize for new language map
			if (tempList == null)
			{
				tempList = new ArrayList();
			}
			// if this is a full list, then clear the list.
			if (fullList)
			{
				tempList.clear();
			}
			// otherwise, if the news items are newer than the existing news,
			// then
			// prepend it to the list of news items here.
			List temp = (List)tempmap.get(lang);
			if (temp != null)
			{
				// A full list goes into a cleared list, so prepending there is the same as
				// appending. For a partial batch whose first item compares no greater than the
				// cached first item, the batch goes in front; otherwise it goes after the cached
				// items.
				boolean bPrepend = fullList;
				if (!bPrepend && tempList.size() > 0 && temp.size() > 0)
				{
					if (((NewsItem)temp.get(0)).compareTo((NewsItem)tempList.get(0)) <= 0)
					{
						bPrepend = true;
					}
					else
					{
						bPrepend = false;
					}
				}

				// prepend items where appropriate
				if (bPrepend)
				{
					tempList.addAll(0, temp);
				}
				else
				{
					tempList.addAll(temp);
				}
			}

			// insert back map
			newsByLang.put(lang, tempList);
		}
		// notify the control that made the request
		PanelMSNewsControl pmsnc = (PanelMSNewsControl)newsControls.get(requestId);
		if (pmsnc != null)
		{
			// The panel receives the items from this message, not the merged cache; for an empty
			// full list that is null.
			pmsnc.onNewsHeadlines(fullList, items);
		}
	}

	public void onNewsSubscribeFailed(int requestId, String lang, int errorCode)
	{
		// The language and error code are not passed on; the panel only learns that its
		// subscription failed.
		PanelMSNewsControl pmsnc = (PanelMSNewsControl)newsControls.get(requestId);
		if (pmsnc != null)
		{
			pmsnc.onSubscribeFail();
		}
	}

	public void onNewsUnsubscribeAck(int requestId, String lang, int errorCode)
	{
		PanelMSNewsControl pmsnc = (PanelMSNewsControl)newsControls.get(requestId);
		if (pmsnc != null)
		{
			pmsnc.onNewsUnsubscribeAck();
		}
	}

	/** News requests return only for the client that made the request. **/
	public void onNewsRequest(int requestId, String lang, List items)
	{
		// warn if no news control is registered
		if (this.newsControls.size() <= 0)
		{
			// Only logs; the lookup below still runs and finds nothing.
			logger.log(Level.WARNING, "newsClientListenerMap size <= 0!!");
		}
		// fire the event.
		PanelMSNewsControl pmsnc = (PanelMSNewsControl)newsControls.get(requestId);
		if (pmsnc != null)
		{
			pmsnc.onNewsRequest(items);
		}
	}

	/** news yielded from news request failed. **/
	public void onNewsRequestFailed(int requestId, String lang, int errorCode)
	{
		PanelMSNewsControl pmsnc = (PanelMSNewsControl)newsControls.get(requestId);
		if (pmsnc != null)
		{
			pmsnc.onNewsRequestFailed();
		}
	}

	/** Returning news story after requesting a particular article. **/
	public void onStoryReply(int requestId, NewsStoryItem obj)
	{
		// Replies for a request id that is no longer registered, for example after
		// removeNewsListener, are dropped.
		PanelMSNewsControl pmsnc = (PanelMSNewsControl)newsControls.get(requestId);
		if (pmsnc != null)
		{
			pmsnc.onNewsStory(obj);
		}
	}

	public void onStoryRequestFailed(int requestId, String key, int errorCode)
	{
		PanelMSNewsControl pmsnc = (PanelMSNewsControl)newsControls.get(requestId);
		if (pmsnc != null)
		{
			// Unlike the send failure in requestNewsStory, a server-side failure passes an empty
			// message.
			pmsnc.onNewsStoryFail("");
		}
	}

	public String getLanguageCode()
	{
		return languageCode;
	}

	/**
	 * Returns the internal list object itself, so changes by the caller show up here.
	 */
	public ArrayList getLanguageList()
	{
		return languageList;
	}

	public String getNewsLangCode(String key)
	{
		// Returns the joined raw codes for a family key, such as "en_US|en_GB" for "en", or null
		// when init saw no code for it.
		return (String) newsLangCodeMap.get(key);
	}
	// ------------------------------------
	// Chart Related
	// ------------------------------------
	// request for a new chart type
	public void subscribeChart(PanelTAChartControl control)
	{
		// Subscribes with the panel's current market, interval, point and last chart time; nothing
		// is sent while disconnected, and onConnected calls this again for each registered chart.
		if (isConnected())
		{
			try
			{
				marketClient.subscribeChart(control.getRequestID(), control.getMarketCode(), control.getInterval(), control.getPoint(),control.getLastChartTime());
			}
			catch (MessageException ex)
			{
				onChartSubscribeFailed(control.getRequestID(), control.getMarketCode(), control.getInterval(), control.getPoint(), 13);
			}
			catch (IOException ex)
			{
				onChartSubscribeFailed(control.getRequestID(), control.getMarketCode(), control.getInterval(), control.getPoint(), 12);
			}
		}
	}

	// terminate receiving a chart type
	public void unsubscribeChart(PanelTAChartControl control)
	{
		if (isConnected())
		{
			try
			{
				// Any exception is caught and only logged, so the panel gets no acknowledgement
				// when the send fails.
				marketClient.unsubscribeChart(control.getRequestID(), control.getMarketCode(), control.getInterval(), control.getPoint());
			}
			catch (Exception e)
			{
				logger.warning("Unsubscribe Failed for chart : " + control.getRequestID());
			}
		}

	}

	public void onChartUpdate(int requestId, boolean full, ChartData obj)
	{
		// ignore malformed messages
		if (obj == null && !full)
		{
			// A full update with null data is still passed on, so the panel can clear its chart.
			return;
		}

		// fire event
		PanelTAChartControl ptcc;
		// The panel callback runs while the lock is held, so removing or adding a chart from
		// another thread waits until it returns.
		synchronized (chartControls)
		{
			ptcc = (PanelTAChartControl)chartControls.get(requestId);
			if (ptcc != null)
			{
				ptcc.onChartDataPublication(full, obj);
			}
		}
	}

	/**
	 * Only the request id is used to find the panel; the other arguments are not forwarded.
	 */
	public void onChartSubscribeFailed(int requestId, int marketCode, int interval, int point, int errorCode)
	{
		PanelTAChartControl ptcc;
		synchronized (chartControls)
		{
			ptcc = (PanelTAChartControl)chartControls.get(requestId);
			if (ptcc != null)
			{
				ptcc.onSubscribeChartFail();
			}
		}
	}

	public void onChartUnsubscribeAck(int requestId, int marketCode, int interval, int point, int errorCode)
	{
		PanelTAChartControl ptcc;
		synchronized (chartControls)
		{
			ptcc = (PanelTAChartControl)chartControls.get(requestId);
			if (ptcc != null)
			{
				ptcc.onUnsubscribeChartAck();
			}
		}

	}

	// ------------------------------------
	// Registration
	// ------------------------------------
	
	public boolean addChartListener(PanelTAChartControl chart)
	{
		// Connects when there is no live client; reconnect also empties the news caches, even
		// though a chart is being added.
		if (!isConnected())
		{
			reconnect();
		}

		synchronized (chartControls)
		{
			// containsValue scans every registered panel; a panel already present is refused with
			// false and keeps its old request id.
			if (!chartControls.containsValue(chart))
			{
				int requestID = nextRequestId();
				chartControls.put(requestID, chart);
				// The id is stored in the map before the panel learns it, so it must not be
				// changed afterwards without removing the entry first.
				chart.setRequestID(requestID);
				return true;
			}
		}
		return false;
	}
	
	public boolean addNewsListener(PanelMSNewsControl news)
	{
		if (!isConnected())
		{
			reconnect();
		}

		synchronized (newsControls)
		{
			if (!newsControls.containsValue(news))
			{
				int requestID = nextRequestId();
				newsControls.put(requestID, news);
				news.setRequestID(requestID);
				return true;
			}
		}
		return false;
	}
	
	public void removeChartListener(PanelTAChartControl chartControl)
	{
		synchronized (chartControls)
		{
			// The int id is boxed to Integer, matching the keys that were put, so the entry with
			// that id is removed.
			chartControls.remove(chartControl.getRequestID());
		}

		// Removing the last registered panel of either kind closes the client; the counter of ids
		// is not reset.
		if (newsControls.size() == 0 && chartControls.size() == 0)
		{
			closeMarketClient();
		}
	}
	
	public void removeNewsListener(PanelMSNewsControl newsControl)
	{
		synchronized (newsControls)
		{
			newsControls.remove(newsControl.getRequestID());
		}

		if (newsControls.size() == 0 && chartControls.size() == 0)
		{
			closeMarketClient();
		}
	}
	
	/**
	 * Gives the chart a fresh request id; because the client is not closed between the remove and
	 * the add, the connection stays up even if this was the only panel.
	 */
	public void removeAndAddChartListener(PanelTAChartControl tachartControl)
	{
		synchronized (chartControls)
		{
			chartControls.remove(tachartControl.getRequestID());
		}
		addChartListener(tachartControl);
	}

	private int nextRequestId()
	{
		// Ids start at 1 and increase by one per registration; after Integer.MAX_VALUE the counter
		// wraps to negative values.
		return requestIdSequence.getAndIncrement();
	}

	public static void main(String[] args)
	{
		// Starts the whole application from a properties file; this manager is not created here.
		AppletMain.startup("test.properties", null, true);
	}
}
