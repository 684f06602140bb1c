/*
 * Holds a news story body keyed by its news id, together with the charset used to encode it;
 * equals, hashCode and compareTo all use the news id alone, and sorting is ascending by id.
 */
package com.zalrilio.market.common;

import java.io.UnsupportedEncodingException;

public class NewsStoryItem implements Comparable {
    
    private String newsId = null;
	private String story = null;
	private String charset = null;
	
	public NewsStoryItem(String newsId, String story, String charset) {
		this.newsId = newsId;
		this.story = story;
		this.charset = charset;
	}
	
	public String getCharset()
	{
		return charset;
	}

	public String getNewsID()
	{
		return newsId;
	}

	public String getStory()
	{
		return story;
	}

    /**
     * Encodes the story with the stored charset name; an unsupported name falls back to the
     * platform default encoding.
     */
    public byte[] getDecodedStory() {
    	try {
    		return story.getBytes(charset);
    	}
    	catch (UnsupportedEncodingException uee) {
    		return story.getBytes();
    	}
    }
    
	public boolean equals(Object o) {
		if (o instanceof NewsStoryItem) {
			return ((NewsStoryItem)o).newsId.equals(this.newsId);
		}
		else {
			return false;
		}
	}
	
	public int hashCode() {
		return newsId.hashCode();
	}
	
	public int compareTo(Object o) {
		NewsStoryItem news = (NewsStoryItem)o;
		return newsId.compareTo(news.newsId);
	}
}
