/*
 * Defines the wire vocabulary of a tag-value text protocol: language and compression codes,
 * delimiter characters, the shared header and trailer tags, and one nested interface per message
 * type. Each message interface gives its tag names, its MSG_TYPE value, its TAG_COUNT, and two
 * index-aligned arrays, TAGS_KEY and TAGS_DEFAULT_VALUE. Every TAGS_KEY here starts with the
 * header tag and the message-type tag and ends with the trailer tag. Its length equals TAG_COUNT,
 * which is also the trailer's default value. MessageParser checks incoming text against these
 * constants: it splits on the two delimiters and requires the trailer value to equal the number of
 * distinct tags read.
 */
package com.zalrilio.market.common;

import com.zalrilio.msg.rec.TEncoding;

import java.nio.charset.Charset;

/**
 * Fields declared in an interface are implicitly public, static and final, so every constant here
 * is fixed once the interface initialises, including those written without modifiers.
 */
public interface MessageConst {

	/**
	 * Although it is not written final, an interface field is implicitly final, so this flag stays
	 * true and cannot be switched at run time.
	 */
	public static boolean newVersion = true;

	/**
	 * Short language codes sent in NEWS_LANG tags; most news layouts default that tag to
	 * LANG_ENGLISH.
	 */
	public static interface Language {
		public static final String LANG_ENGLISH = "en";
		public static final String LANG_CHINESE_TRADITIONAL = "zh_t";
		public static final String LANG_CHINESE_SIMPLIFIED = "zh_s";
		public static final String LANG_JAPANESE = "jp";
		public static final String LANG_JAPANESE_DOW_JONES = "jpdj";
		public static final String LANG_JAPANESE_SEARCHINA = "jpsc";
		public static final String LANG_JAPANESE_DJSC = "jpdjsc";
		public static final String LANG_KOREAN = "kr";

		/**
		 * Holds five of the eight codes above and leaves out the three longer Japanese variants,
		 * so code that iterates LANG_CODE never yields them.
		 */
		public static final String[] LANG_CODE = new String[] { LANG_ENGLISH,
				LANG_CHINESE_TRADITIONAL, LANG_CHINESE_SIMPLIFIED,
				LANG_JAPANESE, LANG_KOREAN };
	}

	/**
	 * A message is a run of tag-value pairs separated by TAG_DELIMITER, with DESC_DELIMITER
	 * between each tag and its value; MessageParser rejects text that lacks either character.
	 */
	public static interface Delimiter {
		/**
		 * MessageParser trims leading and trailing line feeds and carriage returns using literal
		 * characters rather than these constants, so changing them here does not change that
		 * trimming.
		 */
		public static final char NEW_LINE = '\n';
		public static final char CARRIAGE_RETURN = '\r';
		/**
		 * MessageParser passes this character straight to String.split as a one-character regular
		 * expression, which works only because it is not a regex metacharacter; a replacement must
		 * keep that property or be quoted.
		 */
		public static final char TAG_DELIMITER = (char) 29;
		public static final char DESC_DELIMITER = (char) 30;
		/**
		 * Six characters: '<', four consecutive control characters, then '>'. It contains neither
		 * TAG_DELIMITER nor DESC_DELIMITER, so MessageParser.parse would reject it with "Missing
		 * TAG_DELIMITER character".
		 */
		public static final String EMPTY_MESSSAGE = ("" + '<' + (char) 17
				+ (char) 18 + (char) 19 + (char) 20 + '>');

	}

	/**
	 * Built once when the interface initialises, from two charsets that every Java platform must
	 * support, so Charset.forName cannot fail here. Publish_News and Reply_NewsStory take their
	 * default charset name from MarketCharset.get(false, null).
	 */
	static final TEncoding MarketCharset = new TEncoding(
			Charset.forName("UTF-8"), Charset.forName("US-ASCII"));
	static final String NOTRADESESSIONID = "NOTRADESESSIONID";

	/**
	 * Flags travel as the strings "1" and "0". These are the same texts as Compression.ON and
	 * Compression.OFF, so a value that equals one pair also equals the other.
	 */
	static final String YES = "1";
	static final String NO = "0";

	/**
	 * Tags that every layout carries. HEADER_TAG paired with HEADER_VALUE opens each default
	 * layout. TRAILER_TAG's value must be the number of distinct tags, counting itself: for
	 * Publish_HeartBeat that is ASX, MSG_TYPE and TAG_COUNT, so the trailer reads 3.
	 */
	public static interface Tag {
		public static final String HEADER_TAG = "ASX";
		public static final String HEADER_VALUE = "GES";
		public static final String MSG_TYPE_TAG = "MSG_TYPE";
		public static final String TRAILER_TAG = "TAG_COUNT";
	}

	/**
	 * Values for the *_COMPRESSION tags; every default layout that has such a tag starts it at ON.
	 */
	public static interface Compression {
		public static final String ON = "1";
		public static final String OFF = "0";
	}

	/**
	 * Numeric interval codes, each also listed in qsInterval with a display label.
	 */
	public static interface QuoteData_Interval {
		public static final int CHART_INTERVAL_TICK = 0;
		public static final int CHART_INTERVAL_1_MIN = 1;
		public static final int CHART_INTERVAL_5_MIN = 5;
		public static final int CHART_INTERVAL_15_MIN = 15;
		public static final int CHART_INTERVAL_30_MIN = 30;
		public static final int CHART_INTERVAL_HOURLY = 60;
		public static final int CHART_INTERVAL_4_HOURLY = 240;
		public static final int CHART_INTERVAL_DAILY = 1440;
		/**
		 * WEEKLY and MONTHLY break the ascending run of the earlier codes (32767, then 31), so
		 * sorting intervals by their code would not reproduce their order in qsInterval.
		 */
		public static final int CHART_INTERVAL_WEEKLY = 32767;
		public static final int CHART_INTERVAL_MONTHLY = 31;

		public static final int[] qsPoint = new int[] { 100, 200, 300, 1000,
				1500, 2000 };
		/**
		 * Pairs each interval code, already turned into its decimal string, with a label, in the
		 * same order as the constants above. For example, the daily row is {"1440", "Daily"}, so a
		 * textual code can be matched against column 0 without parsing.
		 */
		public static final String[][] qsInterval = new String[][] {
				{ String.valueOf(CHART_INTERVAL_TICK), "Tick" },
				{ String.valueOf(CHART_INTERVAL_1_MIN), "1 Minute" },
				{ String.valueOf(CHART_INTERVAL_5_MIN), "5 Minutes" },
				{ String.valueOf(CHART_INTERVAL_15_MIN), "15 Minutes" },
				{ String.valueOf(CHART_INTERVAL_30_MIN), "30 Minutes" },
				{ String.valueOf(CHART_INTERVAL_HOURLY), "1 Hour" },
				{ String.valueOf(CHART_INTERVAL_4_HOURLY), "4 Hour" },
				{ String.valueOf(CHART_INTERVAL_DAILY), "Daily" },
				{ String.valueOf(CHART_INTERVAL_WEEKLY), "Weekly" },
				{ String.valueOf(CHART_INTERVAL_MONTHLY), "Monthly" } };
	}

	// ////////////////////////////////////////////
	// Subscribe News
	// ////////////////////////////////////////////

	public static interface Subscribe_News {
		public static final String MSG_TYPE_VALUE = "SUBSCRIBE_NEWS";
		public static final String SESSION_ID = "SESSION_ID";
		public static final String CLIENT_CODE = "CLIENT_CODE";
		public static final String BRANCH_CODE = "BRANCH_CODE";
		public static final String IS_AGENT = "IS_AGENT";
		public static final String NEWS_LANG = "NEWS_LANG";
		public static final String NEWS_COMPRESSION = "NEWS_COMPRESSION";
		public static final String NEWS_HOURBEFORE = "NEWS_HOURBEFORE";

		/**
		 * Must equal the length of TAGS_KEY (ten here). It is also the trailer default, which the
		 * parser compares with the number of distinct tags it received.
		 */
		public static final int TAG_COUNT = 10;

		/**
		 * TAGS_KEY and TAGS_DEFAULT_VALUE are read in parallel: index i of the defaults belongs to
		 * the tag at index i of the keys. Adding a tag means inserting into both arrays at the
		 * same position and raising TAG_COUNT.
		 */
		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, SESSION_ID, CLIENT_CODE, BRANCH_CODE,
				IS_AGENT, NEWS_LANG, NEWS_COMPRESSION, NEWS_HOURBEFORE,
				Tag.TRAILER_TAG };

		/**
		 * Session, client, branch and agent start empty; NEWS_LANG defaults to English,
		 * compression to ON, and NEWS_HOURBEFORE to empty.
		 */
		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, "", "", "", "",
				Language.LANG_ENGLISH, Compression.ON, "",
				String.valueOf(TAG_COUNT) };
	}

	// ////////////////////////////////////////////
	// Subscribe News Dealer
	// ////////////////////////////////////////////

	public static interface Subscribe_News_Dealer {
		public static final String MSG_TYPE_VALUE = "SUBSCRIBE_NEWS_DEALER";
		public static final String SESSION_ID = "SESSION_ID";
		public static final String LOGIN = "LOGIN";
		public static final String PASSWORD = "PASSWORD";
		public static final String NEWS_LANG = "NEWS_LANG";
		public static final String NEWS_COMPRESSION = "NEWS_COMPRESSION";
		public static final String NEWS_HOURBEFORE = "NEWS_HOURBEFORE";

		/**
		 * Nine tags: LOGIN and PASSWORD take the place of the client, branch and agent tags of
		 * Subscribe_News, so this layout is one tag shorter.
		 */
		public static final int TAG_COUNT = 9;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, SESSION_ID, LOGIN, PASSWORD, NEWS_LANG,
				NEWS_COMPRESSION, NEWS_HOURBEFORE, Tag.TRAILER_TAG };

		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, "", "", "",
				Language.LANG_ENGLISH, Compression.ON, "",
				String.valueOf(TAG_COUNT) };
	}

	// ////////////////////////////////////////////
	// Poll news
	// ////////////////////////////////////////////

	public static interface Poll_News {
		/**
		 * The type text is POLL_NEWS_DEALER rather than a text matching the interface name, so a
		 * receiver must match on this exact string.
		 */
		public static final String MSG_TYPE_VALUE = "POLL_NEWS_DEALER";
		public static final String SESSION_ID = "SESSION_ID";

		public static final String NEWS_LANG = "NEWS_LANG";
		public static final String NEWS_COMPRESSION = "NEWS_COMPRESSION";
		public static final String NEWS_HOURBEFORE = "NEWS_HOURBEFORE";
		public static final String NEWS_COUNT = "NEWS_COUNT";

		public static final int TAG_COUNT = 8;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, SESSION_ID, NEWS_LANG, NEWS_COMPRESSION,
				NEWS_HOURBEFORE, NEWS_COUNT, Tag.TRAILER_TAG };

		/**
		 * NEWS_HOURBEFORE and NEWS_COUNT both default to empty here, unlike Reply_News, where the
		 * count starts at "0".
		 */
		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, "", Language.LANG_ENGLISH,
				Compression.ON, "", "", String.valueOf(TAG_COUNT) };
	}

	// ////////////////////////////////////////////
	// Request News
	// ////////////////////////////////////////////

	public static interface Request_News {
		public static final String MSG_TYPE_VALUE = "REQ_NEWS";
		public static final String SESSION_ID = "SESSION_ID";
		public static final String NEWS_LANG = "NEWS_LANG";
		public static final String NEWS_COMPRESSION = "NEWS_COMPRESSION";
		public static final String TIME_FROM = "TIME_FROM";
		public static final String TIME_TO = "TIME_TO";

		public static final int TAG_COUNT = 8;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, SESSION_ID, NEWS_LANG, NEWS_COMPRESSION,
				TIME_FROM, TIME_TO, Tag.TRAILER_TAG };

		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, "", Language.LANG_ENGLISH,
				Compression.ON, "", "", String.valueOf(TAG_COUNT) };
	}

	// ////////////////////////////////////////////
	// Reply News
	// ////////////////////////////////////////////

	public static interface Reply_News {
		public static final String MSG_TYPE_VALUE = "REPLY_REQ_NEWS";
		public static final String NEWS_LANG = "NEWS_LANG";
		public static final String NEWS_COMPRESSION = "NEWS_COMPRESSION";
		public static final String NEWS_COUNT = "NEWS_COUNT";
		public static final String NEWS_MSG = "NEWS_MSG";

		/**
		 * Unlike the request layouts, this one carries no SESSION_ID.
		 */
		public static final int TAG_COUNT = 7;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, NEWS_LANG, NEWS_COMPRESSION, NEWS_COUNT,
				NEWS_MSG, Tag.TRAILER_TAG };

		/**
		 * NEWS_COUNT defaults to "0" rather than empty, so an unfilled reply still has a numeric
		 * count.
		 */
		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, Language.LANG_ENGLISH,
				Compression.ON, "0", "", String.valueOf(TAG_COUNT) };
	}

	// ////////////////////////////////////////////
	// Unsubscribe News
	// ////////////////////////////////////////////

	public static interface Unsubscribe_News {
		public static final String MSG_TYPE_VALUE = "UNSUBSCRIBE_NEWS";
		public static final String SESSION_ID = "SESSION_ID";
		public static final String NEWS_LANG = "NEWS_LANG";

		public static final int TAG_COUNT = 5;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, SESSION_ID, NEWS_LANG, Tag.TRAILER_TAG };

		/**
		 * NEWS_LANG defaults to empty here, not to LANG_ENGLISH as in the subscribe layouts.
		 */
		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, "", "",
				String.valueOf(TAG_COUNT) };
	}

	// ////////////////////////////////////////////
	// Publish News
	// ////////////////////////////////////////////

	public static interface Publish_News {
		public static final String MSG_TYPE_VALUE = "PUBLISH_NEWS";

		public static final String NEWS_CHARSET = "NEWS_CHARSET";
		public static final String NEWS_COMPRESSION = "NEWS_COMPRESSION";
		public static final String NEWS_FULLUPDATE = "NEWS_FULLUPDATE";
		public static final String NEWS_COUNT = "NEWS_COUNT";
		public static final String NEWS_MSG = "NEWS_MSG";

		public static final int TAG_COUNT = 8;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, NEWS_CHARSET, NEWS_COMPRESSION,
				NEWS_FULLUPDATE, NEWS_COUNT, NEWS_MSG, Tag.TRAILER_TAG };

		/**
		 * The charset default is evaluated once, when the interface initialises. NEWS_FULLUPDATE
		 * starts empty and NEWS_COUNT starts at "0".
		 */
		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE,
				MarketCharset.get(false, null).name(), Compression.ON, "", "0",
				"", String.valueOf(TAG_COUNT) };
	}

	// ////////////////////////////////////////////
	// Publish HeartBeat
	// ////////////////////////////////////////////

	public static interface Publish_HeartBeat {
		public static final String MSG_TYPE_VALUE = "PUBLISH_HEARTBEAT";

		/**
		 * The minimal layout, holding only the header, type and trailer, so a valid heartbeat has
		 * exactly three tags.
		 */
		public static final int TAG_COUNT = 3;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, Tag.TRAILER_TAG };

		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, String.valueOf(TAG_COUNT) };
	}

	// ////////////////////////////////////////////
	// REQUEST NEWS STORY
	// ////////////////////////////////////////////

	public static interface Request_NewsStory {
		public static final String MSG_TYPE_VALUE = "REQ_NEWS_STORY";
		public static final String SESSION_ID = "SESSION_ID";
		public static final String CLIENT_CODE = "CLIENT_CODE";
		public static final String BRANCH_CODE = "BRANCH_CODE";
		public static final String IS_AGENT = "IS_AGENT";
		public static final String NEWS_LANG = "NEWS_LANG";
		public static final String NEWS_ID = "NEWS_ID";
		public static final String NEWS_COMPRESSION = "NEWS_COMPRESSION";

		public static final int TAG_COUNT = 10;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, SESSION_ID, CLIENT_CODE, BRANCH_CODE,
				IS_AGENT, NEWS_LANG, NEWS_ID, NEWS_COMPRESSION,
				Tag.TRAILER_TAG };

		/**
		 * Among the request-specific tags, only NEWS_COMPRESSION has a non-empty default;
		 * NEWS_LANG and NEWS_ID start empty.
		 */
		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, "", "", "", "", "", "",
				Compression.ON, String.valueOf(TAG_COUNT) };
	}

	// ////////////////////////////////////////////
	// REQUEST NEWS STORY DEALER
	// ////////////////////////////////////////////

	public static interface Request_NewsStory_Dealer {
		public static final String MSG_TYPE_VALUE = "REQ_NEWS_STORY_DEALER";
		public static final String SESSION_ID = "SESSION_ID";
		public static final String LOGIN = "LOGIN";
		public static final String PASSWORD = "PASSWORD";
		public static final String NEWS_ID = "NEWS_ID";
		public static final String NEWS_COMPRESSION = "NEWS_COMPRESSION";

		/**
		 * LOGIN and PASSWORD replace the client, branch, agent and language tags of
		 * Request_NewsStory, which gives ten minus four plus two, eight tags.
		 */
		public static final int TAG_COUNT = 8;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, SESSION_ID, LOGIN, PASSWORD, NEWS_ID,
				NEWS_COMPRESSION, Tag.TRAILER_TAG };

		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, "", "", "", "",
				Compression.ON, String.valueOf(TAG_COUNT) };
	}

	// ////////////////////////////////////////////
	// REQUEST REPLY
	// ////////////////////////////////////////////

	public static interface Request_Reply {
		/**
		 * Names of reply types. Unlike the other layouts, Request_Reply defines no MSG_TYPE_VALUE
		 * of its own.
		 */
		public static final String SUBSCRIBE_NEWS_REPLY = "SUBSCRIBE_NEWS_REPLY";
		public static final String UNSUBSCRIBE_NEWS_REPLY = "UNSUBSCRIBE_NEWS_REPLY";
		public static final String REQUEST_NEWSSTORY_REPLY = "REQUEST_NEWSSTORY_REPLY";
		public static final String REQUEST_CHART_REPLY = "REQUEST_CHART_REPLY";
		public static final String POLL_NEWS_REPLY = "POLL_NEWS_REPLY";
		public static final String REQUEST_NEWS_REPLY = "REQUEST_NEWS_REPLY";

		/**
		 * The status tag has two defined values, REPLY_STATUS_OK and REPLY_STATUS_FAIL.
		 */
		public static final String REPLY_STATUS_TAG = "REPLY_STATUS";
		public static final String REPLY_STATUS_OK = "OK";
		public static final String REPLY_STATUS_FAIL = "FAIL";
		public static final String REPLY_MSG_TAG = "REPLY_MSG";

		public static final int TAG_COUNT = 5;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, REPLY_STATUS_TAG, REPLY_MSG_TAG,
				Tag.TRAILER_TAG };

		/**
		 * The MSG_TYPE slot defaults to empty because no type value is defined here. The comma
		 * after the count adds no element, so the array still has five entries, matching
		 * TAG_COUNT.
		 */
		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, "", "", "", String.valueOf(TAG_COUNT), };
	}

	// ////////////////////////////////////////////
	// REQUEST NEWS STORY REPLY
	// ////////////////////////////////////////////

	public static interface Reply_NewsStory {
		public static final String MSG_TYPE_VALUE = "REPLY_NEWSSTORY";
		public static final String NEWSSTORY_CHARSET = "NEWSSTORY_CHARSET";
		public static final String NEWSSTORY_COMPRESSION = "NEWSSTORY_COMPRESSION";
		/**
		 * The id tag text is NEWSSTORY_ID, which differs from NewsStory_Format's NEWSSTORY_NEWSID,
		 * so a reader of one layout will not find the id under the other's tag.
		 */
		public static final String NEWSSTORY_ID = "NEWSSTORY_ID";
		public static final String NEWSSTORY = "NEWSSTORY";

		public static final int TAG_COUNT = 7;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, NEWSSTORY_CHARSET, NEWSSTORY_COMPRESSION,
				NEWSSTORY_ID, NEWSSTORY, Tag.TRAILER_TAG };

		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE,
				MarketCharset.get(false, null).name(), Compression.ON, "", "",
				String.valueOf(TAG_COUNT) };
	}

	// ///////////////////////////////////////////
	// ACK_NEWS
	// ///////////////////////////////////////////
	public static interface News_Format {
		public static final String MSG_TYPE_VALUE = "ACK_NEWS";
		public static final String NEWS_ID = "NEWS_ID";
		public static final String NEWS_LASTUPDATE = "NEWS_LASTUPDATE";
		public static final String NEWS_CREATE = "NEWS_CREATE";
		public static final String NEWS_LANG = "NEWS_LANG";
		public static final String NEWS_HEADLINE = "NEWS_HEADLINE";
		public static final String NEWS_IMPORTANT = "NEWS_IMPORTANT";
		public static final String NEWS_PROVIDER = "NEWS_PROVIDER";
		public static final String NEWS_TIMEZONE = "NEWS_TIMEZONE";
		public static final String NEWS_WITH_STORY = "NEWS_WITH_STORY";

		/**
		 * Twelve tags, the longest news layout: nine descriptive tags sit between type and
		 * trailer, and all of them default to empty.
		 */
		public static final int TAG_COUNT = 12;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, NEWS_ID, NEWS_LASTUPDATE, NEWS_CREATE,
				NEWS_LANG, NEWS_HEADLINE, NEWS_IMPORTANT, NEWS_PROVIDER,
				NEWS_TIMEZONE, NEWS_WITH_STORY, Tag.TRAILER_TAG };

		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, "", "", "", "", "", "", "",
				"", "", String.valueOf(TAG_COUNT) };
	}

	// ///////////////////////////////////////////
	// News Story
	// ///////////////////////////////////////////
	public static interface NewsStory_Format {
		public static final String MSG_TYPE_VALUE = "ACK_NEWSSTORY";
		public static final String NEWSSTORY_NEWSID = "NEWSSTORY_NEWSID";
		public static final String NEWSSTORY = "NEWSSTORY";

		public static final int TAG_COUNT = 5;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, NEWSSTORY_NEWSID, NEWSSTORY, Tag.TRAILER_TAG };

		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, "", "",
				String.valueOf(TAG_COUNT) };
	}

	// ///////////////////////////////////////////
	// REQUEST QUOTE - CHART
	// ///////////////////////////////////////////
	public static interface Request_Chart {
		public static final String MSG_TYPE_VALUE = "REQ_CHART";
		public static final String CHART_DESC = "CHART_DESC";
		public static final String CHART_INTERVAL = "CHART_INTERVAL";
		public static final String CHART_POINT = "CHART_POINT";
		public static final String CHART_COMPRESSION = "CHART_COMPRESSION";

		/**
		 * Carries no SESSION_ID, unlike Subscribe_Chart.
		 */
		public static final int TAG_COUNT = 7;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, CHART_DESC, CHART_INTERVAL, CHART_POINT,
				CHART_COMPRESSION, Tag.TRAILER_TAG };

		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, "", "", "", Compression.ON,
				String.valueOf(TAG_COUNT) };
	}

	// ///////////////////////////////////////////
	// SUBSCRIBE LIVEQUOTE - CHART
	// ///////////////////////////////////////////
	public static interface Subscribe_Chart {
		public static final String MSG_TYPE_VALUE = "SUBSCRIBE_CHART";
		public static final String SESSION_ID = "SESSION_ID";
		/**
		 * The constant is named REQUEST_ID, but its tag text is CHART_ID, the same tag that
		 * Unsubscribe_Chart and Publish_Chart use. Its default is "-1".
		 */
		public static final String REQUEST_ID = "CHART_ID";
		public static final String CHART_DESC = "CHART_DESC";
		public static final String CHART_INTERVAL = "CHART_INTERVAL";
		public static final String CHART_POINT = "CHART_POINT";
		public static final String CHART_COMPRESSION = "CHART_COMPRESSION";

		public static final int TAG_COUNT = 9;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, SESSION_ID, REQUEST_ID, CHART_DESC,
				CHART_INTERVAL, CHART_POINT, CHART_COMPRESSION,
				Tag.TRAILER_TAG };

		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, "", "-1", "", "", "", Compression.ON,
				String.valueOf(TAG_COUNT) };
	}

	// ///////////////////////////////////////////
	// UNSUBSCRIBE LIVEQUOTE - CHART
	// ///////////////////////////////////////////
	public static interface Unsubscribe_Chart {
		public static final String MSG_TYPE_VALUE = "UNSUBSCRIBE_CHART";
		public static final String SESSION_ID = "SESSION_ID";
		public static final String CHART_ID = "CHART_ID";

		public static final int TAG_COUNT = 5;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, SESSION_ID, CHART_ID, Tag.TRAILER_TAG };

		/**
		 * CHART_ID defaults to "-1", the same default Subscribe_Chart gives that tag.
		 */
		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, "", "-1",
				String.valueOf(TAG_COUNT) };
	}
	
	// ///////////////////////////////////////////
	// POLL Market Server System Status
	// ///////////////////////////////////////////
		public static interface Poll_MS_Status {
			public static final String MSG_TYPE_VALUE = "POLL_MS_STATUS";
			public static final String SESSION_ID = "SESSION_ID";

			/**
			 * Four tags: the fixed header, type and trailer plus SESSION_ID.
			 */
			public static final int TAG_COUNT = 4;

			public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
					Tag.MSG_TYPE_TAG, SESSION_ID, Tag.TRAILER_TAG };

			public static final String[] TAGS_DEFAULT_VALUE = new String[] {
					Tag.HEADER_VALUE, MSG_TYPE_VALUE, "", String.valueOf(TAG_COUNT) };
		}

		// ///////////////////////////////////////////
		// REPLY Market Server System Status
		// ///////////////////////////////////////////
		public static interface Reply_MS_Status {
			public static final String MSG_TYPE_VALUE = "REPLY_MS_STATUS";
			public static final String MS_STATUS = "MS_STATUS";

			/**
			 * Four tags: the fixed header, type and trailer plus MS_STATUS, which defaults to
			 * empty.
			 */
			public static final int TAG_COUNT = 4;

			public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
					Tag.MSG_TYPE_TAG, MS_STATUS, Tag.TRAILER_TAG };

			public static final String[] TAGS_DEFAULT_VALUE = new String[] {
					Tag.HEADER_VALUE, MSG_TYPE_VALUE, "", String.valueOf(TAG_COUNT) };
		}

	// ///////////////////////////////////////////
	// ACK CHART
	// ///////////////////////////////////////////
	public static interface Chart_Format {
		public static final String MSG_TYPE_VALUE = "ACK_CHART";

		public static final String CHART_ROW_COUNT = "CHART_ROW_COUNT";
		public static final String CHART_CURRDESC = "CHART_CURRDESC";
		public static final String CHART_INTERVAL = "CHART_INTERVAL";
		public static final String CHART_POINT = "CHART_POINT";
		public static final String CHART_DATA = "CHART_DATA";
		public static final String CHART_COMPRESSION = "CHART_COMPRESSION";

		/**
		 * Nine tags; CHART_COMPRESSION comes last before the trailer, after CHART_DATA.
		 */
		public static final int TAG_COUNT = 9;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, CHART_ROW_COUNT, CHART_CURRDESC,
				CHART_INTERVAL, CHART_POINT, CHART_DATA, CHART_COMPRESSION,
				Tag.TRAILER_TAG };

		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, "", "", "", "", "", Compression.ON,
				String.valueOf(TAG_COUNT) };
	}

	// ///////////////////////////////////////////
	// PUBLISH CHART
	// ///////////////////////////////////////////
	public static interface Publish_Chart {
		public static final String MSG_TYPE_VALUE = "PUBLISH_CHART";
		public static final String CHART_ID = "CHART_ID";

		public static final String CHART_ROW_COUNT = "CHART_ROW_COUNT";
		public static final String CHART_CURRDESC = "CHART_CURRDESC";
		public static final String CHART_INTERVAL = "CHART_INTERVAL";
		public static final String CHART_POINT = "CHART_POINT";
		public static final String CHART_DATA = "CHART_DATA";
		public static final String CHART_COMPRESSION = "CHART_COMPRESSION";

		/**
		 * Chart_Format's layout with CHART_ID inserted after the type tag, hence ten tags instead
		 * of nine; CHART_ID defaults to "-1".
		 */
		public static final int TAG_COUNT = 10;

		public static final String[] TAGS_KEY = new String[] { Tag.HEADER_TAG,
				Tag.MSG_TYPE_TAG, CHART_ID, CHART_ROW_COUNT, CHART_CURRDESC, CHART_INTERVAL,
				CHART_POINT, CHART_DATA, CHART_COMPRESSION, Tag.TRAILER_TAG };

		public static final String[] TAGS_DEFAULT_VALUE = new String[] {
				Tag.HEADER_VALUE, MSG_TYPE_VALUE, "-1", "", "", "", "", "",
				Compression.ON, String.valueOf(TAG_COUNT) };
	}

	public static interface NewsProvider {
		public static final String DJ = "DJ";
		public static final String FX168 = "FX168";
	}
}
