package com.zalrilio.market.common;

import com.zalrilio.market.exception.InvalidMessageFormatException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

public class NewsWorker implements MessageConst {
	
	public NewsWorker() {
		Logger log = Logger.getLogger("NewsWorker");
	}
	
	/**
	 * Returns true or throws; it never returns false. The same holds for every validate method in
	 * this class.
	 */
	public static boolean validateSubscriptionReply(HashMap tags) throws InvalidMessageFormatException {
        // Check the tags of the message
        Utilities.validateMessageTagValue(tags, Request_Reply.TAGS_KEY);

        // Check the reply status of the message
        Utilities.validateReplyStatus((String)tags.get("REPLY_STATUS"));
        
        return true;
	}

	public static boolean validateRequestNewsStoryReply(HashMap tags) throws InvalidMessageFormatException {
        // Check the tags of the message
        Utilities.validateMessageTagValue(tags, Request_Reply.TAGS_KEY);

        // Check the reply status of the message
        Utilities.validateReplyStatus((String)tags.get("REPLY_STATUS"));
        
        return true;
	}

	public static boolean validateNewsContributionReply(HashMap tags) throws InvalidMessageFormatException {
        // Check the tags of the message
        Utilities.validateMessageTagValue(tags, Request_Reply.TAGS_KEY);

        // Check the reply status of the message
        Utilities.validateReplyStatus((String)tags.get("REPLY_STATUS"));
        
        return true;
	}

	public static boolean validateUnsubscriptionReply(HashMap tags) throws InvalidMessageFormatException {
        // Check the tags of the message
        Utilities.validateMessageTagValue(tags, Request_Reply.TAGS_KEY);

        // Check the reply status of the message
        Utilities.validateReplyStatus((String)tags.get("REPLY_STATUS"));
        
        return true;
	}

	/**
	 * Checks run in order and the first failure throws. A missing tag is caught first, but a tag
	 * present with a null value makes the later checks throw NullPointerException.
	 */
	public static boolean validateNewsPublication(HashMap tags) throws InvalidMessageFormatException {
        // Check the tags of the message
        Utilities.validateMessageTagValue(tags, Publish_News.TAGS_KEY);

        // Check the charset of the message
        Utilities.validateCharset((String)tags.get("NEWS_CHARSET"));

        // Check the compression of the message
        Utilities.validateCompressionCode((String)tags.get("NEWS_COMPRESSION"));

        // Check the full update flag
        if (!Utilities.isNumeric((String)tags.get("NEWS_FULLUPDATE")))
        	throw new InvalidMessageFormatException(null, null, "NEWS_FULLUPDATE is not an integer");

        // Check the news count
        if (!Utilities.isNumeric((String)tags.get("NEWS_COUNT")))
        	throw new InvalidMessageFormatException(null, null, "NEWS_COUNT is not an integer");

        return true;
    }

	public static boolean validateNewsReply(HashMap tags) throws InvalidMessageFormatException {
        // Check the tags of the message
        Utilities.validateMessageTagValue(tags, Reply_News.TAGS_KEY);

        // Check the language of the message
        Utilities.validateLanguageCode((String)tags.get("NEWS_LANG"));

        // Check the compression of the message
        Utilities.validateCompressionCode((String)tags.get("NEWS_COMPRESSION"));

        // Check the news count
        if (!Utilities.isNumeric((String)tags.get("NEWS_COUNT")))
        	throw new InvalidMessageFormatException(null, null, "NEWS_COUNT is not an integer");

        return true;
    }

	public static boolean validateNewsStoryReply(HashMap tags) throws InvalidMessageFormatException {
        // Check the tags of the message
        Utilities.validateMessageTagValue(tags, Reply_NewsStory.TAGS_KEY);

        // Check the charset of the message
        Utilities.validateCharset((String)tags.get("NEWSSTORY_CHARSET"));

        // Check the compression of the message
        Utilities.validateCompressionCode((String)tags.get("NEWSSTORY_COMPRESSION"));

        return true;
    }
	
	public static void appendNewsItem(ArrayList newsList, String msgBody, String charset) throws InvalidMessageFormatException {
        HashMap tags = new HashMap();
        String keyValue[];
        // Records are separated by \u001d, key and value within a record by \u001e
        String messageRecords[] = msgBody.split(String.valueOf('\u001d'));
        for (int j = 0; j < messageRecords.length; j++) {
        	if (messageRecords[j].indexOf(String.valueOf('\u001e')) < 0)
        		throw new InvalidMessageFormatException(null, null, "DESC_DELIMITER not found");

            keyValue = messageRecords[j].split(String.valueOf('\u001e'), -1);
            tags.put(keyValue[0], keyValue[1]);
        }

        // Check the tag/value of the message
        Utilities.validateMessageTagValue(tags, News_Format.TAGS_KEY);
        
        // Timestamp.valueOf needs "yyyy-mm-dd hh:mm:ss[.f...]" and throws IllegalArgumentException
        // otherwise; parseInt throws NumberFormatException. Neither is wrapped as
        // InvalidMessageFormatException.
        newsList.add(new NewsItem((String)tags.get("NEWS_ID"),
        		Timestamp.valueOf((String)tags.get("NEWS_LASTUPDATE")),
        		Timestamp.valueOf((String)tags.get("NEWS_CREATE")),
        		(String)tags.get("NEWS_LANG"),
        		(String)tags.get("NEWS_HEADLINE"),
        		charset,
        		Integer.parseInt((String)tags.get("NEWS_TIMEZONE"))));
	}
}
