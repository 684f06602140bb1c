/*
 * Groups the numeric codes of a message protocol: header bytes for requests and for other
 * messages, user types, field tag numbers and result codes. Fields of each nested interface are
 * implicitly public, static and final.
 */
package com.zalrilio.market.common;

public interface MarketConst {
	
	static interface RequestHeader {
		byte BYTE_INFO = 1;
		byte BYTE_NEWS_SUBSCRIBE = 2;
		byte BYTE_NEWS_UNSUBSCRIBE = 3;
		byte BYTE_NEWS_STORY = 4;
		byte BYTE_NEWS_REQUEST = 5;
		byte BYTE_CHART_SUBSCRIBE = 6;
		byte BYTE_CHART_UNSUBSCRIBE = 7;
		byte BYTE_DISCONNECT = 8;
	}
	
	static interface Header {
		byte BYTE_HEARTBEAT = 1;
		byte BYTE_CONTROL = 2;
		byte BYTE_NEWS_FULL = 3;
		byte BYTE_NEWS_PARTIAL = 4;
		byte BYTE_NEWS_REQUEST = 5;
		byte BYTE_STORY = 6;
		byte BYTE_CHART_FULL = 7;
		byte BYTE_CHART_PARTIAL = 8;
		byte BYTE_NEWS_UNSUBSCRIBE_ACK = 9;
		byte BYTE_CHART_UNSUBSCRIBE_ACK = 10;
		
		byte BYTE_ERROR = 99;
	}
	
	static interface UserType {
		int CLIENT = 1;
		int AGENT = 2;
		int DEALER = 3;
	}
	
	static interface CommonTag {
		int SESSION_ID = 1;
		int REQUEST_ID = 2;
		int USER_TYPE = 3;
		int BRANCH_CODE = 4;
		int LOGIN_ID = 5;		
	}

	/**
	 * Common tags sit at 1 to 5, news tags in the 1000 range, chart and quote tags in the 2000
	 * range, and reply and error tags far higher, so a tag's range shows its group.
	 */
	static interface NewsTag {
		int LANG_CODE = 1000;
		int NEWS_ID = 1001;
		int HOUR_BEFORE = 1002;
		int NEWS_CONTENT = 1003;
		int LAST_UPDATE = 1004;
		int CREATE_TIME = 1005;
		int HEADLINE = 1006;
		int NEWS_CHARSET = 1007;
		int NEWS_TIMEZONE = 1008;
		int WITH_STORY = 1009;

		int TIME_FROM = 1010;
		int TIME_TO = 1011;
		int FLAG_FIFO = 1012;
	}
	
	/**
	 * NEWS_ID and NEWS_CHARSET carry different numbers here than the same names in NewsTag, so
	 * each name must be taken from the right group.
	 */
	static interface NewsStoryTag {
		int NEWS_ID = 1020;
		int NEWS_CHARSET = 1021;
		int NEWS_STORY = 1022;
	}
	
	static interface ChartTag {
		int CHART_ID = 2000;
		int MARKET_CODE = 2001;
		int PRODUCT_DESC = 2002;
		int CHART_INTERVAL = 2003;
		int CHART_POINT = 2004;
		int CHART_DATA = 2005;
		int CHART_POINT_COUNT = 2006;
		int TIME_FROM = 2007;
	}
	
	static interface QuoteDataTag {
		int QUOTE_DATA_TIME	= 2020;
		int QUOTE_DATA_HIGH	= 2021;
		int QUOTE_DATA_LOW	= 2022;
		int QUOTE_DATA_OPEN	= 2023;
		int QUOTE_DATA_CLOSE	= 2024;
	}
	
	static interface QuoteTickTag {
		int QUOTE_TICK_TIME = 2040; 
		int QUOTE_TICK_BID	= 2041;
	}
	
	static interface ReplyMsgTag {
		int RESULT_TYPE = 800000;
	}
	
	static interface ErrorMsgTag {
		int ERROR_TYPE = 990000;	// int
		int ERROR_MSG = 990001;
	}
	
	/**
	 * Failure codes follow the tag ranges: 10 to 13 stand alone, while the 1000 and 2000 codes
	 * line up with the news and chart tag ranges.
	 */
	static interface ResultType {
		int SUCCESS = 1;
		int FAIL_INVALID_SESSION = 10;
		int FAIL_DATABASE_ERROR = 11;
		int FAIL_IO_ERROR = 12;
		int FAIL_MESSAGE_EXCEPTION = 13;
		int FAIL_NO_SUCH_LANG = 1000;
		int FAIL_NO_SUCH_STORY = 1001;
		int FAIL_NO_SUCH_INTERVAL = 2000;
		int FAIL_NO_SUCH_PRODUCT = 2001;
	}

}
