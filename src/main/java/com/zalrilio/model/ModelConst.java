/*
 * Holds the program's shared constants: string names for server calls, integer result, type and
 * protocol codes, and tables that map numeric codes to shared currency and currency-pair objects.
 * The only state is static final fields, set once when each class is initialised. Each nested
 * class is initialised separately on first use. The get methods are plain switch statements. Each
 * returns one of the class's own static instances for a listed code, so results can be compared by
 * reference, and returns null for any other code. ProductCurrency.getProductCurrencyType goes the
 * other way, from a three-letter name to its numeric code, so it and get round-trip any listed
 * currency.
 */
package com.zalrilio.model;

public class ModelConst {

	/**
	 * Every value in this block starts with sp. Like each String and int constant here, these are
	 * compile-time constants: the compiler copies the literal into every class that reads it, so a
	 * changed value reaches callers only after they are recompiled too. Matching a received name
	 * against them with equals is case-sensitive, so the exact text matters.
	 */
	public static final String LOGIN_CLIENT = "spUserLoginClient";
	public static final String LOGOUT_CLIENT = "spUserLogoutClient";
	public static final String SET_USER_PASSWORD = "spUserPasswordSet";
	public static final String SET_USER_AGENT_PASSWORD = "spUserAgentPasswordSet";
	public static final String GET_SECURITY_SETTING = "spSecuritySettingGet";
	public static final String LOGOUT_USER = "spUserLogout";
	/**
	 * The _DS constant's value inserts BO after the sp prefix rather than adding a suffix, so its
	 * string cannot be built from its name; always use the constant.
	 */
	public static final String GET_CLIENT_LIST_WITH_EFFECTIVE_MARGIN_BY_AGENT = "spClientListWithEffMarginByAgentGet";
	public static final String GET_CLIENT_LIST_WITH_EFFECTIVE_MARGIN_BY_AGENT_DS = "spBOClientListWithEffMarginByAgentGet";
	public static final String GET_CLIENT_LIST_FOR_AGENT_LOGIN = "spClientListForAgentLogin";
	public static final String GET_ACCOUNT_TRANSACTION = "spAccountTransactionGet";
	public static final String GET_HISTORICAL_TRADING_LOG = "spTradingLogHistoryGet";
	/**
	 * Where a plain counterpart exists, a _BY_API value is that value with ByAPI appended, as with
	 * GET_HISTORICAL_TRADING_LOG and this one.
	 */
	public static final String GET_HISTORICAL_TRADING_LOG_BY_API = "spTradingLogHistoryGetByAPI";
	public static final String GET_TRADING_LOG_BY_NID_BY_API = "spTradingLogByNIDGetByAPI";
	/**
	 * This value is a separate key from GET_CLIENT_UPDATE_MAP below, whose value is camel-case
	 * with no sp prefix; the two are not interchangeable.
	 */
	public static final String GET_CLIENT_UPDATE_MAP_BY_SP = "spClientUpdateAllGet";
	public static final String GET_MMMODE = "spMMModeAllocationGet";
	public static final String SET_MMMODE = "spMMModeAllocationSet";
	public static final String GET_MMMODE_TYPE = "spMMModeGet";
	public static final String GET_MMMODE_DS = "spBOMMModeAllocationGet";
	public static final String SET_MMMODE_DS = "spBOMMModeAllocationSet";
	public static final String GET_CS_CLUSTER_LIST = "spCSClusterListGet";
	public static final String SET_CS_CLUSTER_LIST = "spCSClusterListSet";
	public static final String MANAGE_CS_CLUSTER_LIST = "spCSClusterListManage";
	public static final String REPLY_PENDING_TICKET = "spBOPendingTicketReply";
	public static final String REPLY_PENDING_TICKET_EX = "spBOPendingTicketReplyEx";

	/**
	 * From here most values are camel-case names without the sp prefix. Each _EX value is its base
	 * value plus Ex, and an _LT value appends Lite instead.
	 */
	public static final String GET_BRANCH_SETTING = "getBranchSetting";
	public static final String GET_BRANCH_SETTING_EX = "getBranchSettingEx";

	public static final String GET_CLIENT_DISCOUNT_LIST = "getClientDiscountList";
	public static final String GET_CLIENT_DISCOUNT_LIST_EX = "getClientDiscountListEx";

	public static final String GET_CLIENT_ACCOUNT_LIST = "getClientAccountList";
	public static final String GET_CLIENT_ACCOUNT_LIST_EX = "getClientAccountListEx";

	public static final String GET_CLIENT_PRODUCT_PARAM_LIST = "getClientProductParamList";
	public static final String GET_CLIENT_PRODUCT_PARAM_LIST_EX = "getClientProductParamListEx";

	public static final String GET_CLIENT_UPDATE_MAP = "getClientUpdateMap";
	public static final String GET_CLIENT_UPDATE_MAP_EX = "getClientUpdateMapEx";
	public static final String GET_CLIENT_UPDATE_MAP_LT = "getClientUpdateMapLite";
	/**
	 * These two sit among the camel-case names but carry sp values, so the grouping in this file
	 * does not mean a shared naming scheme.
	 */
	public static final String GET_MARKET_ORDER_BATCH = "spMarketOrderBatch";
	public static final String GET_CLIENT_UPDATE_BY_API = "spClientChangeGetByAPI";

	public static final String GET_USER_SESSION_OVERRIDE_CHECK_BY_AGENT = "spUserSessionOverrideCheckByAgent";

	public static final String OPEN_MARKET_ORDER = "spMarketOrderOpen";
	public static final String COMBINE_SETTLE_MARKET_ORDER = "spMarketOrderCombineSettle";
	public static final String SETTLE_MARKET_ORDER = "spMarketOrderSettle";
	public static final String COMBINE_HEDGE_SETTLE_MARKET_ORDER = "spMarketOrderCombineHedgeSettle";
	public static final String HEDGE_SETTLE_MARKET_ORDER = "spMarketOrderHedgeSettle";
	public static final String REQUOTE_MARKET_ORDER = "spMarketOrderRequote";

	/**
	 * The constant says SETTLE while its value says LimitStop, so when tracing a call, search by
	 * the value text as well as the constant name.
	 */
	public static final String CANCEL_LIMIT_SETTLE_ORDER = "spLimitStopOrderCancel";
	public static final String CANCEL_LIMIT_SETTLE_ORDER_BY_API = "spLimitStopOrderCancelByAPI";

	public static final String SET_LIMIT_SETTLE_ORDER = "spLimitStopOrderSet";
	public static final String CANCEL_LIMIT_OPEN_ORDER = "spLimitOpenOrderCancel";
	public static final String CANCEL_LIMIT_OPEN_ORDER_BY_API = "spLimitOpenOrderCancelByAPI";
	public static final String SET_LIMIT_OPEN_ORDER_SLTP = "spLimitOpenOrderSetWithSLTP";
	public static final String OPEN_OPTION_ORDER = "spOptionOrderOpen";

	public static final String GET_ORDER_OUTSTANDING_LIST = "getOrderOutstandingList";
	public static final String GET_ORDER_OUTSTANDING_LIST_EX = "getOrderOutstandingListEx";

	public static final String GET_ORDER_LIST_BY_DATE = "getOrderListByDate";
	public static final String GET_ORDER_LIST_BY_DATE_EX = "getOrderListByDateEx";

	public static final String GET_LIMIT_SETTLE_LIST = "getLimitSettleList";
	public static final String GET_LIMIT_SETTLE_LIST_EX = "getLimitSettleListEx";
	/**
	 * In these groups only the _BY_API entries use sp values, and they have no Ex pair.
	 */
	public static final String GET_LIMIT_SETTLE_LIST_BY_API = "spLimitStopOrderGetByAPI";
	public static final String GET_LIMIT_SETTLE_LIST_BY_DATE = "getLimitSettleListByDate";
	public static final String GET_LIMIT_SETTLE_LIST_BY_DATE_EX = "getLimitSettleListByDateEx";

	public static final String GET_LIMIT_OPEN_LIST = "getLimitOpenList";
	public static final String GET_LIMIT_OPEN_LIST_EX = "getLimitOpenListEx";
	public static final String GET_LIMIT_OPEN_LIST_BY_API = "spLimitOpenOrderGetByAPI";
	public static final String GET_LIMIT_OPEN_LIST_BY_DATE = "getLimitOpenListByDate";
	public static final String GET_LIMIT_OPEN_LIST_BY_DATE_EX = "getLimitOpenListByDateEx";
	public static final String GET_LIMIT_OPEN_HISTORY = "spLimitOpenOrderHistoryGet";
	public static final String GET_LIMIT_SETTLE_HISTORY = "spLimitStopOrderHistoryGet";

	/**
	 * Five monthly values come first. Only three non-monthly ones follow, each with a ByAPI twin,
	 * and the balance pair is worded differently from its monthly form. The limit-open and
	 * limit-stop monthly values have no non-monthly counterpart here.
	 */
	public static final String GET_ACCOUNT_BALANCE_MONTHLY = "spAccountStatementMonthlyAccountGet";
	public static final String GET_ACCOUNT_OUTSTANDING_ORDER_MONTHLY = "spAccountStatementMonthlyOutstandingOrderGet";
	public static final String GET_ACCOUNT_STATEMENT_SETTLE_ORDER_MONTHLY = "spAccountStatementMonthlySettleOrderGet";
	public static final String GET_ACCOUNT_STATEMENT_LIMIT_OPEN_ORDER_MONTHLY = "spAccountStatementMonthlyLimitOpenOrderGet";
	public static final String GET_ACCOUNT_STATEMENT_LIMIT_STOP_ORDER_MONTHLY = "spAccountStatementMonthlyLimitStopOrderGet";
	public static final String GET_ACCOUNT_BALANCE = "spAccountBalanceGet";
	public static final String GET_ACCOUNT_BALANCE_BY_API = "spAccountBalanceGetByAPI";
	public static final String GET_ACCOUNT_OUTSTANDING_ORDER = "spAccountStatementOutstandingOrderGet";
	public static final String GET_ACCOUNT_OUTSTANDING_ORDER_BY_API = "spAccountStatementOutstandingOrderGetByAPI";
	public static final String GET_ACCOUNT_STATEMENT_SETTLE_ORDER = "spAccountStatementSettleOrderGet";
	public static final String GET_ACCOUNT_STATEMENT_SETTLE_ORDER_BY_API = "spAccountStatementSettleOrderGetByAPI";

	public static final String GET_FOREX_PRODUCT_LIST = "spForexProductListGet";
	public static final String GET_FOREX_PRODUCT_LIST_BY_API = "spForexProductListGetByAPI";
	public static final String GET_QUOTE_REFERENCE_SETTING = "spQuoteRefSettingGet";

	public static final String CHECK_USER_SESSION = "spUserSessionCheck";
	public static final String CHECK_USER_SESSION_WITH_UPDATE = "spUserSessionCheckWithUpdate";

	// login result codes
	public static final int LOGIN_AGENT_SUCCESS = 1;
	/**
	 * Defined values are 1, 2, 10 to 15 and 17. Since 16 is not defined, a switch over these
	 * constants sends 16, like any unlisted value, to its default branch.
	 */
	public static final int LOGIN_CLIENT_SUCCESS = 2;
	public static final int LOGIN_WRONG_PASSWORD = 10;
	public static final int LOGIN_ACCOUNT_INACTIVE = 11;
	public static final int LOGIN_LOCKED_BY_AGENT = 12;
	public static final int LOGIN_ALREADY_LOGIN = 13;
	public static final int LOGIN_TRANSACTION_ERROR = 14;
	public static final int LOGIN_ACCOUNT_LOCKED = 15;
	public static final int LOGIN_ALREADY_LOGIN_BY_AGENT = 17;

	/**
	 * 0 and 1 also appear in the commission codes, and 0 is LOGIN_PASSWORD_EXPIRED, so a bare int
	 * does not say which group it belongs to; keep each value tied to its own field.
	 */
	public static final int FOREX_PRODUCT_INTEREST = 0;
	public static final int FOREX_PRODUCT_SWAP = 1;

	/**
	 * Values run 0 to 3. Adding 2 to a two-way code gives its one-way counterpart, for example
	 * BY_PIPS 1 + 2 = 3 = BY_PIPS_ONE_WAY.
	 */
	public static final int COMMISSION_BY_DOLLAR = 0;
	public static final int COMMISSION_BY_PIPS = 1;
	public static final int COMMISSION_BY_DOLLAR_ONE_WAY = 2;
	public static final int COMMISSION_BY_PIPS_ONE_WAY = 3;

	/**
	 * This group uses -4 to 0, so it never collides with the 1 to 17 codes above. The values are
	 * not ordered by meaning: OK is -2, between -1 and -3. A test such as value < 0 would
	 * therefore treat OK and both change codes alike, so compare with the named constants instead.
	 */
	public static final int LOGIN_OK = -2;
	public static final int LOGIN_CHANGE_PASSWORD_AND_SERV_PIN = -1;
	public static final int LOGIN_CHANGE_PASSWORD = -3;
	public static final int LOGIN_CHANGE_SERV_PIN = -4;
	public static final int LOGIN_PASSWORD_EXPIRED = 0;

	public static final String GET_LATEST_SETTING_LIST = "getLatestSettingList";
	public static final String GET_LATEST_SETTING_LIST_EX = "getLatestSettingListEx";
	public static final String GET_LATEST_SETTING_LIST_LT = "getLatestSettingListLite";
	public static final String GET_PRODUCT_SETTING_LIST = "getProductSettingList";
	public static final String GET_BRANCH_CURR_TYPE = "getBranchCurrencyType";

	public static final String GET_LATEST_DATA_LIST = "getLatestDataList";
	public static final String GET_LATEST_DATA_LIST_EX = "getLatestDataListEx";
	public static final String GET_DAILY_OPEN_ORDER_LIST = "getDailyOrderList";
	public static final String GET_DAILY_OPEN_ORDER_LIST_EX = "getDailyOrderListEx";
	public static final String GET_DAILY_SETTLE_ORDER_LIST = "getDailyOrderSettleList";
	public static final String GET_DAILY_SETTLE_ORDER_LIST_EX = "getDailyOrderSettleListEx";
	public static final String GET_DAILY_EFP_ORDER_LIST = "getDailyOrderEFPList";
	public static final String GET_DAILY_EFP_ORDER_LIST_EX = "getDailyOrderEFPListEx";
	public static final String GET_LATEST_CLOSING_LIST = "getLatestClosingList";
	/**
	 * This is the only value in this group with the sp prefix.
	 */
	public static final String GET_LATEST_CLOSE_EXCHANGE_LIST = "spCloseExRateView";

	/**
	 * Login names come in plain, Ex and Ex2 forms. The front-end test constant is the only one
	 * here with an sp value.
	 */
	public static final String LOGIN_USER = "loginUser";
	public static final String LOGIN_USER_EX = "loginUserEx";
	public static final String LOGIN_USER_EX2 = "loginUserEx2";

	public static final String LOGIN_USER_BY_BS = "loginUserByBS";
	public static final String LOGIN_USER_BY_FRONT_END = "loginUserByFrontEnd";
	public static final String LOGIN_USER_BY_FRONT_END_EX = "loginUserByFrontEndEx";
	public static final String LOGIN_USER_BY_FRONT_END_EX2 = "loginUserByFrontEndEx2";
	public static final String LOGIN_USER_BY_FRONT_END_TEST = "spLoginUserByFrontEndTest";
	
	public static final String LOGIN_USER_BY_CS = "loginUserByCS";
	public static final String LOGIN_USER_BY_CS_EX = "loginUserByCSEx";

	public static final String AUTH_USER = "authUser";
	public static final String AUTH_USER_EX = "authUserEx";

	/**
	 * Reply texts are compared as literal strings, so the trailing exclamation mark and the
	 * spacing are part of each value. Changing one alters every comparison made against it.
	 */
	public static final String REPLY_AUTH_INVALID_SESSION = "Invalid Session!";
	public static final String REPLY_SERIALIZABLE = "Serializable reply";

	public static final String REPLY_DONE = "Done!";
	public static final String REPLY_ERROR = "Error!";
	public static final String REPLY_NOT_AUTH = "Not Yet Authenticated!";
	public static final String REPLY_INVALID_SP = "Invalid Stored Proc Called!";

	public static final String GET_TRADING_CENTRAL_LINK = "getTradingCentralLink";

	/**
	 * The private constructor stops anyone creating an instance. The nested classes are static, so
	 * they are used without an outer instance.
	 */
	private ModelConst() {}

	/**
	 * Return-type codes run 0 to 5 and field tags start at 100, so the two sets share no value and
	 * a tag can be told from a return type by its value alone.
	 */
	public static class BinaryCmd {
		public static final int RETURN_NONE = 0;
		public static final int RETURN_INTEGER = 1;
		public static final int RETURN_RESULTSET = 2;
		public static final int RETURN_INTEGER_RESULTSET = 3;
		public static final int RETURN_QUERY_RESULTSET = 4;
		public static final int RETURN_STRING = 5;

		public static final int CMD_FIELD_CMD_NAME_TAG = 100;
		public static final int CMD_FIELD_RETURN_TYPE_TAG = 101;
		public static final int CMD_FIELD_PARAM_START_TAG = 102;
	}

	/**
	 * Ten shared instances with codes 1 to 10, created once when this nested class is initialised.
	 * Every get call returns one of these same objects, so two lookups with the same code give
	 * identical references.
	 */
	public static class BranchCurrency {
		/**
		 * Symbols repeat across currencies: $ is used by five of them, and ¥ by both JPY and CNY.
		 * The symbol alone cannot identify a currency, so use the code or the name.
		 */
		public static final FXBranchCurrency HKD = new FXBranchCurrency(1, "HKD", "$", 2);
		public static final FXBranchCurrency TWD = new FXBranchCurrency(2, "TWD", "$", 2);
		public static final FXBranchCurrency USD = new FXBranchCurrency(3, "USD", "$", 2);
		public static final FXBranchCurrency JPY = new FXBranchCurrency(4, "JPY", "\u00A5", 0);
		public static final FXBranchCurrency EUR = new FXBranchCurrency(5, "EUR", "\u20AC", 2);
		public static final FXBranchCurrency IDR = new FXBranchCurrency(6, "IDR", "Rp", 0);
		public static final FXBranchCurrency GBP = new FXBranchCurrency(7, "GBP", "\u00A3", 2);
		public static final FXBranchCurrency CNY = new FXBranchCurrency(8, "CNY", "\u00A5", 2);
		public static final FXBranchCurrency AUD = new FXBranchCurrency(9, "AUD", "$", 2);
		public static final FXBranchCurrency CHF = new FXBranchCurrency(10, "CHF", "$", 2);

		/**
		 * Maps a numeric code straight to its constant. Any code outside 1 to 10, including 0 and
		 * negatives, returns null, so check the result before using it. Example: get(4) returns
		 * JPY, while get(11) returns null.
		 */
		public static FXBranchCurrency get(final int nBranchCurrencyType) {
			switch (nBranchCurrencyType) {
				case 1:
					return BranchCurrency.HKD;
				case 2:
					return BranchCurrency.TWD;
				case 3:
					return BranchCurrency.USD;
				case 4:
					return BranchCurrency.JPY;
				case 5:
					return BranchCurrency.EUR;
				case 6:
					return BranchCurrency.IDR;
				case 7:
					return BranchCurrency.GBP;
				case 8:
					return BranchCurrency.CNY;
				case 9:
					return BranchCurrency.AUD;
				case 10:
					return BranchCurrency.CHF;
				default:
					return null;
			}
		}
	}

	/**
	 * Uses the same codes, names and symbols as BranchCurrency but a separate type, so a
	 * ProductCurrency constant is never the same object as the BranchCurrency one with the same
	 * code.
	 */
	public static class ProductCurrency {

		/**
		 * Contains every code in CURRENCY_LIST_FULL except 6, so IDR is left out of this list
		 * while get(6) still returns it.
		 */
		public static final int[] CURRENCY_LIST_TRADABLE =
				new int[] {1, 2, 3, 4, 5, 7, 8, 9, 10};

		public static final int[] CURRENCY_LIST_FULL =
				new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

		public static final FXProductCurrency HKD = new FXProductCurrency(1, "HKD", "$", 2);
		public static final FXProductCurrency TWD = new FXProductCurrency(2, "TWD", "$", 2);
		public static final FXProductCurrency USD = new FXProductCurrency(3, "USD", "$", 2);
		public static final FXProductCurrency JPY = new FXProductCurrency(4, "JPY", "\u00A5", 0);
		public static final FXProductCurrency EUR = new FXProductCurrency(5, "EUR", "\u20AC", 2);
		public static final FXProductCurrency IDR = new FXProductCurrency(6, "IDR", "Rp", 0);
		public static final FXProductCurrency GBP = new FXProductCurrency(7, "GBP", "\u00A3", 2);
		public static final FXProductCurrency CNY = new FXProductCurrency(8, "CNY", "\u00A5", 2);
		public static final FXProductCurrency AUD = new FXProductCurrency(9, "AUD", "$", 2);
		public static final FXProductCurrency CHF = new FXProductCurrency(10, "CHF", "$", 2);

		/**
		 * Uses the same switch as BranchCurrency.get: codes 1 to 10 return the shared instance and
		 * every other code returns null.
		 */
		public static FXProductCurrency get(final int nProductCurrencyType) {
			switch (nProductCurrencyType) {
				case 1:
					return ProductCurrency.HKD;
				case 2:
					return ProductCurrency.TWD;
				case 3:
					return ProductCurrency.USD;
				case 4:
					return ProductCurrency.JPY;
				case 5:
					return ProductCurrency.EUR;
				case 6:
					return ProductCurrency.IDR;
				case 7:
					return ProductCurrency.GBP;
				case 8:
					return ProductCurrency.CNY;
				case 9:
					return ProductCurrency.AUD;
				case 10:
					return ProductCurrency.CHF;
				default:
					return null;
			}
		}

		/**
		 * Compares sCurr with each name in turn using equals, which is case-sensitive, so "jpy" or
		 * " JPY" return 0. A null sCurr throws NullPointerException at the first equals. Example:
		 * "GBP" fails six comparisons, matches the seventh and returns 7, and get(7) then returns
		 * GBP. Any unmatched name returns 0, which get maps to null.
		 */
		public static int getProductCurrencyType(final String sCurr) {
			if (sCurr.equals("HKD"))
				return 1;
			else if (sCurr.equals("TWD"))
				return 2;
			else if (sCurr.equals("USD"))
				return 3;
			else if (sCurr.equals("JPY"))
				return 4;
			else if (sCurr.equals("EUR"))
				return 5;
			else if (sCurr.equals("IDR"))
				return 6;
			else if (sCurr.equals("GBP"))
				return 7;
			else if (sCurr.equals("CNY"))
				return 8;
			else if (sCurr.equals("AUD"))
				return 9;
			else if (sCurr.equals("CHF"))
				return 10;
			else
				return 0;
		}
	}

	/**
	 * Codes defined here are 7 to 13, 15 to 27, 30 to 35, 40 to 42, 44 to 46 and 50 to 54, 37 in
	 * all. Every entry passes 2, 1, 0 as its third to fifth arguments and repeats its name as the
	 * last, so only the code, the name and the sixth argument differ between entries.
	 */
	public static class CurrencyPair {
		/**
		 * The 50s block is declared first but has the highest codes. Declaration order has no
		 * effect on lookup, which goes only by the switch in get.
		 */
		public static final FXCurrencyPair LLG = new FXCurrencyPair(50, "LLG", 2, 1, 0, 1, "LLG");
		public static final FXCurrencyPair LLS = new FXCurrencyPair(51, "LLS", 2, 1, 0, 2, "LLS");
		public static final FXCurrencyPair LCGG = new FXCurrencyPair(52, "LCGG", 2, 1, 0, 2, "LCGG");
		public static final FXCurrencyPair LCGO = new FXCurrencyPair(53, "LCGO", 2, 1, 0, 1, "LCGO");
		public static final FXCurrencyPair XAUTWD = new FXCurrencyPair(54, "XAUTWD", 2, 1, 0, 0, "XAUTWD");
		
		public static final FXCurrencyPair EURUSD = new FXCurrencyPair(7, "EURUSD", 2, 1, 0, 4, "EURUSD");
		public static final FXCurrencyPair USDJPY = new FXCurrencyPair(8, "USDJPY", 2, 1, 0, 2, "USDJPY");
		public static final FXCurrencyPair GBPUSD = new FXCurrencyPair(9, "GBPUSD", 2, 1, 0, 4, "GBPUSD");
		public static final FXCurrencyPair USDCHF = new FXCurrencyPair(10, "USDCHF", 2, 1, 0, 4, "USDCHF");
		public static final FXCurrencyPair AUDUSD = new FXCurrencyPair(11, "AUDUSD", 2, 1, 0, 4, "AUDUSD");
		public static final FXCurrencyPair USDCAD = new FXCurrencyPair(12, "USDCAD", 2, 1, 0, 4, "USDCAD");
		public static final FXCurrencyPair NZDUSD = new FXCurrencyPair(13, "NZDUSD", 2, 1, 0, 4, "NZDUSD");
		public static final FXCurrencyPair EURJPY = new FXCurrencyPair(15, "EURJPY", 2, 1, 0, 2, "EURJPY");
		public static final FXCurrencyPair GBPJPY = new FXCurrencyPair(16, "GBPJPY", 2, 1, 0, 2, "GBPJPY");
		public static final FXCurrencyPair CHFJPY = new FXCurrencyPair(17, "CHFJPY", 2, 1, 0, 2, "CHFJPY");
		public static final FXCurrencyPair AUDJPY = new FXCurrencyPair(18, "AUDJPY", 2, 1, 0, 2, "AUDJPY");
		public static final FXCurrencyPair CADJPY = new FXCurrencyPair(19, "CADJPY", 2, 1, 0, 2, "CADJPY");
		public static final FXCurrencyPair EURGBP = new FXCurrencyPair(20, "EURGBP", 2, 1, 0, 4, "EURGBP");
		public static final FXCurrencyPair EURCHF = new FXCurrencyPair(21, "EURCHF", 2, 1, 0, 4, "EURCHF");
		public static final FXCurrencyPair GBPCHF = new FXCurrencyPair(22, "GBPCHF", 2, 1, 0, 4, "GBPCHF");
		
		public static final FXCurrencyPair EURCAD = new FXCurrencyPair(23, "EURCAD", 2, 1, 0, 4, "EURCAD");
		public static final FXCurrencyPair EURAUD = new FXCurrencyPair(24, "EURAUD", 2, 1, 0, 4, "EURAUD");
		public static final FXCurrencyPair AUDCAD = new FXCurrencyPair(25, "AUDCAD", 2, 1, 0, 4, "AUDCAD");
		public static final FXCurrencyPair AUDNZD = new FXCurrencyPair(26, "AUDNZD", 2, 1, 0, 4, "AUDNZD");
		public static final FXCurrencyPair NZDJPY = new FXCurrencyPair(27, "NZDJPY", 2, 1, 0, 2, "NZDJPY");
		
		public static final FXCurrencyPair USDCNY = new FXCurrencyPair(30, "USDCNY", 2, 1, 0, 4, "USDCNY");
		public static final FXCurrencyPair USDTWD = new FXCurrencyPair(31, "USDTWD", 2, 1, 0, 3, "USDTWD");
		public static final FXCurrencyPair USDHKD = new FXCurrencyPair(32, "USDHKD", 2, 1, 0, 4, "USDHKD");
		public static final FXCurrencyPair USDIDR = new FXCurrencyPair(33, "USDIDR", 2, 1, 0, 1, "USDIDR");
		public static final FXCurrencyPair USDKRW = new FXCurrencyPair(34, "USDKRW", 2, 1, 0, 2, "USDKRW");
		public static final FXCurrencyPair USDINR = new FXCurrencyPair(35, "USDINR", 2, 1, 0, 3, "USDINR");
		
		public static final FXCurrencyPair GBPTWD = new FXCurrencyPair(40, "GBPTWD", 2, 1, 0, 3, "GBPTWD");
		public static final FXCurrencyPair EURTWD = new FXCurrencyPair(41, "EURTWD", 2, 1, 0, 3, "EURTWD");
		public static final FXCurrencyPair TWDJPY = new FXCurrencyPair(42, "TWDJPY", 2, 1, 0, 4, "TWDJPY");

		public static final FXCurrencyPair GBPHKD = new FXCurrencyPair(44, "GBPHKD", 2, 1, 0, 3, "GBPHKD");
		public static final FXCurrencyPair EURHKD = new FXCurrencyPair(45, "EURHKD", 2, 1, 0, 3, "EURHKD");
		/**
		 * A pair added here also needs a matching case in get; without one, get never returns it.
		 */
		public static final FXCurrencyPair HKDJPY = new FXCurrencyPair(46, "HKDJPY", 2, 1, 0, 3, "HKDJPY");
		

		/**
		 * Every defined code returns its shared instance. Unknown codes fall to default and
		 * return null.
		 */
		public static FXCurrencyPair get(int nMarketCode) {
			// Each case returns at once, so there is no fall-through and case order does not
			// matter. Example: 14 lies in a gap between defined codes and matches no case, while
			// 15 returns EURJPY.
			switch (nMarketCode) {
				case 50:
					return ModelConst.CurrencyPair.LLG;
				case 51:
					return ModelConst.CurrencyPair.LLS;
				case 52:
					return ModelConst.CurrencyPair.LCGG;
				case 53:
					return ModelConst.CurrencyPair.LCGO;
				case 54:
					return ModelConst.CurrencyPair.XAUTWD;

				case 7:
					return ModelConst.CurrencyPair.EURUSD;
				
				case 8:
					return ModelConst.CurrencyPair.USDJPY;
					
				case 9:
					return ModelConst.CurrencyPair.GBPUSD;
				
				case 10:
					return ModelConst.CurrencyPair.USDCHF;
					
				case 11:
					return ModelConst.CurrencyPair.AUDUSD;
									
				case 12:
					return ModelConst.CurrencyPair.USDCAD;
					
				case 13:
					return ModelConst.CurrencyPair.NZDUSD;
									
				case 15:
					return ModelConst.CurrencyPair.EURJPY;
				case 16:
					return ModelConst.CurrencyPair.GBPJPY;

				case 17:
					return ModelConst.CurrencyPair.CHFJPY;
					
				case 18:
					return ModelConst.CurrencyPair.AUDJPY;
									
				case 19:
					return ModelConst.CurrencyPair.CADJPY;
					
				case 20:
					return ModelConst.CurrencyPair.EURGBP;
					
				case 21:
					return ModelConst.CurrencyPair.EURCHF;
					
				case 22:
					return ModelConst.CurrencyPair.GBPCHF;

				case 23:
					return ModelConst.CurrencyPair.EURCAD;
				case 24:
					return ModelConst.CurrencyPair.EURAUD;
				case 25:
					return ModelConst.CurrencyPair.AUDCAD;
				case 26:
					return ModelConst.CurrencyPair.AUDNZD;
				case 27:
					return ModelConst.CurrencyPair.NZDJPY;
				
				case 30:
					return ModelConst.CurrencyPair.USDCNY;
			
				case 31:
					return ModelConst.CurrencyPair.USDTWD;
					
				case 32:
					return ModelConst.CurrencyPair.USDHKD;
				
				case 33:
					return ModelConst.CurrencyPair.USDIDR;
								
				case 34:
					return ModelConst.CurrencyPair.USDKRW;
					
				case 35:
					return ModelConst.CurrencyPair.USDINR;
					
				case 40:
					return ModelConst.CurrencyPair.GBPTWD;
					
				case 41:
					return ModelConst.CurrencyPair.EURTWD;

				case 42:
					return ModelConst.CurrencyPair.TWDJPY;

				case 44:
					return ModelConst.CurrencyPair.GBPHKD;
				
				case 45:
					return ModelConst.CurrencyPair.EURHKD;

				case 46:
					return ModelConst.CurrencyPair.HKDJPY;

				// Reached for unknown codes.
				default:
					return null;
			}
		}
	}
}
