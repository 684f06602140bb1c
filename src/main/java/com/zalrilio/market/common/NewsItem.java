/*
 * Holds one news entry: its id, last-update and creation timestamps, language, headline, optional
 * story body, charset and timezone, all fixed when it is built. Equality and hashing use the news
 * id alone. Sorting puts the latest update first. The headline can be turned into bytes in the
 * item's own charset, and a headline-only view can be exported as a TRecord.
 */
package com.zalrilio.market.common;

import com.zalrilio.msg.rec.TRecord;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;

public class NewsItem implements Comparable {
    
    private String newsId = null;
    private Timestamp lastUpdate = null;
    private Timestamp create = null;
    private String lang = null;
    private String headline = null;
 	private String story = null;
	private String charset = null;
	private int timezone = 0;
	/**
	 * Set only by the first two constructors; items built by the seven-argument constructor keep
	 * false.
	 */
	private boolean containsStory;

	public NewsItem(String newsId, Timestamp lastUpdate, Timestamp create, String lang, String headline, String story, String charset, int timezone, boolean containsStory) {
		this.newsId = newsId;
		this.lastUpdate = lastUpdate;
		this.create = create;
		this.lang = lang;
		this.headline = headline;
		this.story = story;
		this.charset = charset;
		this.timezone = timezone;
		this.containsStory = containsStory;
	}
	
	/**
	 * Leaves story null, so callers rely on containsStory to know whether a body exists elsewhere.
	 */
	public NewsItem(String newsId, Timestamp lastUpdate, Timestamp create, String lang, String headline, String charset, int timezone , boolean containsStory) {
		this.newsId = newsId;
		this.lastUpdate = lastUpdate;
		this.create = create;
		this.lang = lang;
		this.headline = headline;
		this.charset = charset;
		this.timezone = timezone;
		this.containsStory = containsStory;
	}
	
	/**
	 * Leaves story null and containsStory false.
	 */
	public NewsItem(String newsId, Timestamp lastUpdate, Timestamp create, String lang, String headline, String charset, int timezone) {
		this.newsId = newsId;
		this.lastUpdate = lastUpdate;
		this.create = create;
		this.lang = lang;
		this.headline = headline;
		this.charset = charset;
		this.timezone = timezone;
	}
	
	public boolean equals(Object o) {
		if (o instanceof NewsItem) {
			return ((NewsItem)o).newsId.equals(this.newsId);
		}
		else {
			return false;
		}
	}
	
	public int hashCode() {
		return newsId.hashCode();
	}

	/**
	 * Orders by lastUpdate descending, then by newsId descending on ties; e.g. an item updated at
	 * 11:00 sorts before one updated at 10:00. A non-NewsItem argument throws ClassCastException.
	 */
	public int compareTo(Object o) {
		NewsItem news = (NewsItem)o;
		int compare = 0;
		if ((compare = lastUpdate.compareTo(news.lastUpdate)) == 0) {
			compare = newsId.compareTo(news.newsId);
		}

		if (compare == 0) return compare;
		
		// The sign is inverted so an ascending sort yields the most recent items first.
		if (compare < 0) return 1;		
		return -1;
	}

	public String getNewsID()
	{
		return newsId;
	}

	public Timestamp getLastUpdate()
	{
		return lastUpdate;
	}

	public Timestamp getCreate()
	{
		return create;
	}

	public String getLang()
	{
		return lang;
	}

	public String getHeadline()
	{
		return headline;
	}

    /**
     * Encodes the headline with the stored charset name; an unsupported name falls back to the
     * platform default encoding.
     */
    public byte[] getDecodedHeadline() {
    	try {
    		return headline.getBytes(charset);
    	}
    	catch (UnsupportedEncodingException uee) {
    		return headline.getBytes();
    	}
    }
    
	public String getStory()
	{
		return story;
	}

	public String getCharset()
	{
		return charset;
	}
	public int getTimezone()
	{
		return timezone;
	}

	public boolean containsStory()
	{
		return containsStory;
	}
	
	/**
	 * Carries only the id, both timestamps, the headline and the story flag; language, charset,
	 * timezone and story text are not included.
	 */
	public TRecord toHeadlineTRecord() {
		TRecord trecord = new TRecord();
		// Field codes: id, last update, create, headline, contains story
		trecord.add(1001, newsId);
		trecord.add(1004, lastUpdate);
		trecord.add(1005, create);
		trecord.add(1006, headline);
		trecord.add(1009, containsStory);
		return trecord;
	}
}
