/*
 * Holds string names of operations and integer result codes. The operations cover dealer login,
 * logout, authorisation and password set, open and settle orders (add, update, delete), combined
 * settle, order numbers and history, outstanding orders, and client and product lists. The class
 * also holds the dealer login outcome codes, a second set of password-state codes and an order
 * delimiter. Every member is a static constant and the class is never instantiated.
 */
package com.zalrilio.model;

public class BOModelConst {
    public static final String LOGIN_DEALER = "spBODealerLogin";
    public static final String LOGOUT_DEALER = "spBODealerLogout";
    public static final String AUTH_DEALER = "authDealer";
    public static final String SET_DEALER_PASSWORD = "spBOUserPasswordSet";

    /**
     * Dealer login outcomes: 1 is success and 10 to 13 are distinct failures, so a check for
     * success compares against 1 only.
     */
    public static final int LOGIN_DEALER_SUCCESS = 1;
    public static final int LOGIN_DEALER_WRONG_PASSWORD = 10;
    public static final int LOGIN_DEALER_ALREADY_LOGIN = 11;
    public static final int LOGIN_DEALER_TRANSACTION_ERROR = 12;
    public static final int LOGIN_DEALER_ACCOUNT_LOCKED = 13;

    /**
     * A second set of login states, -2, -1 and 0; none of these values collides with the outcome
     * codes above, so the two sets cannot be confused by value.
     */
    public static final int LOGIN_OK = -2;
    public static final int LOGIN_CHANGE_PASSWORD = -1;
    public static final int LOGIN_PASSWORD_EXPIRED = 0;


    /**
     * Order delimiter: a single semicolon.
     */
    public static final String ORDER_DELIMITER = ";";

    public static final String GET_DEALER_UPDATE_MAP = "getDealerUpdateMap";

    public static final String COMBINE_SETTLE_MARKET_ORDER = "spBOMarketOrderCombineSettle";

    public static final String GET_CURRENT_ORDER_NUMBER = "spBOCurrentOrderNumberGet";
    public static final String GET_MARKET_ORDER_LIST = "spBOMarketOrderHistoryListGet";
    public static final String GET_MARKET_OUTSTANDING_ORDER_LIST = "spBOOutstandingOrderListGet";

    public static final String ADD_MARKET_OPEN_ORDER = "spBOMarketOrderOpen";
    public static final String UPDATE_MARKET_OPEN_ORDER = "spBOMarketOrderOpenUpdate";
    public static final String DELETE_MARKET_OPEN_ORDER = "spBOMarketOrderOpenDelete";

    public static final String ADD_MARKET_SETTLE_ORDER = "spBOMarketOrderSettle";
    public static final String UPDATE_MARKET_SETTLE_ORDER = "spBOMarketOrderSettleUpdate";
    public static final String DELETE_MARKET_SETTLE_ORDER = "spBOMarketOrderSettleDelete";

    public static final String GET_BO_CLIENT_LIST = "spBOClientCodeListGet";
    public static final String GET_BO_PRODUCT_LIST = "spBOBranchForexProductListGet";

    /**
     * The private constructor blocks instantiation, since the class only holds static constants.
     */
    private BOModelConst() {}
}
