/*
 * Holds the numeric codes the app uses for order types, open and settle order statuses, trading
 * modes and product visibility. It also holds shared date formats and static helpers built on
 * those codes. The isOpenOrder* and isSettleOrder* checks read a status from an FXOrder or
 * FXOrderSettle and sort it into pending, accepted or rejected. The pending checks are narrowed by
 * a QUERY_* filter. The get*Desc methods turn a code into a label translated through RS.
 * isOrderPending works the other way, matching an already translated label against those same
 * descriptions, so it relies on them returning the same text for the same code.
 */
package com.zalrilio.feapp;

import com.zalrilio.feapp.ui.RS;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXOrderSettle;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Only static constants and methods; the private constructor below keeps it from being
 * instantiated.
 */
public class FEConst {

	/**
	 * Order type codes run from 1 to 8 with no gaps; getOrderTypeDesc has a case for each and
	 * labels any other value as an unknown order type.
	 */
	public static final int ORDER_TYPE_MARKET_AUTO		= 1;
    public static final int ORDER_TYPE_MARKET_MANUAL	= 2;
    public static final int ORDER_TYPE_LIMIT_DAILY		= 3;
    public static final int ORDER_TYPE_LIMIT_GTF		= 4;
    public static final int ORDER_TYPE_LIMIT_GTC		= 5;
    public static final int ORDER_TYPE_LIMIT_MOC		= 6;
    public static final int ORDER_TYPE_LIMIT_TAO		= 7;
    public static final int ORDER_TYPE_OPTION			= 8;
    
    //for order showing no. constants
    public static final int ORDER_OPEN_OUTSTANDING		= 1;
    /**
     * With OUTSTANDING, the named open-order codes split three ways: 1 to 3 are accepted, 4, 8 and
     * 10 are rejected, and 5, 6, 150 and 151 are pending, subject to the query filter.
     */
    public static final int ORDER_OPEN_PARTIALLY_SETTLED= 2;
    public static final int ORDER_OPEN_FULLY_SETTLED	= 3;
    public static final int ORDER_OPEN_CANCELLED		= 4;
    public static final int ORDER_OPEN_DEALER_PENDING	= 5;
    public static final int ORDER_OPEN_REQUOTE			= 6;
    public static final int ORDER_OPEN_REJECT			= 8;
    public static final int ORDER_OPEN_TIMEOUT			= 10;
    public static final int ORDER_OPEN_SYSTEM_PENDING	= 150;
    public static final int ORDER_OPEN_LP_PENDING		= 151;
    
    /**
     * Settle-order codes have their own numbering, so the same number means different things for
     * the two kinds, e.g. 2 is partially settled for an open order but done for a settle order.
     * Only 2 is accepted; 3, 7 and 9 are rejected; 4, 5, 150 and 151 are pending.
     */
    public static final int ORDER_SETTLE_DONE			= 2;
    public static final int ORDER_SETTLE_CANCELLED		= 3;
    public static final int ORDER_SETTLE_DEALING_PENDING= 4;
    public static final int ORDER_SETTLE_REQUOTE		= 5;
    public static final int ORDER_SETTLE_REJECT			= 7;
    public static final int ORDER_SETTLE_TIMEOUT		= 9;
    public static final int ORDER_SETTLE_AUTO_SETTLE	= 5;
    public static final int ORDER_SETTLE_SYSTEM_PENDING	= 150;
    public static final int ORDER_SETTLE_LP_PENDING		= 151;
    
    /**
     * A separate numbering, 0 to 3, for the kind of order rather than its status.
     */
    public static final int ORDER_MARKET_ORDER_OPEN	= 0;
    public static final int ORDER_MARKET_ORDER_SETTLE	= 1;
    public static final int ORDER_LIMIT_ORDER_OPEN		= 2;
    public static final int ORDER_LIMIT_ORDER_SETTLE	= 3;
    
    /**
     * getEFPStatusDesc gives N/A for NONEFP and for any value outside 1 to 3.
     */
    public static final int EFP_STATUS_NONEFP	  		= 0;
    public static final int EFP_STATUS_EFP_DONE			= 1;
    public static final int EFP_STATUS_EFP_CLEARED		= 2;
    public static final int EFP_STATUS_EFP_UNDO			= 3;
    
    /**
     * These three groups each reuse 1 to 3, so a value alone does not say which setting it belongs
     * to.
     */
    public static final int PURE_AE_MODE				= 1;
    public static final int PURE_CS_MODE 				= 2;
    public static final int DUAL_AGENT_MODE				= 3;
    public static final int ALLOW_HEDGE					= 1;
    public static final int NO_HEDGE_FIFO_SETTLE		= 2;
    public static final int NO_HEDGE_LIFO_SETTLE		= 3;
    public static final int DISPRESS_ALL_REPLY			= 1;
    public static final int DISPRESS_SUCCESS_REPLY		= 2;
    public static final int DISPRESS_NONE_OF_REPLY		= 3;
    
    
    public static final int DO_NOT_SHOW_CONFIRM_BUTTON	= 0;
    public static final int SHOW_CONFIRM_BUTTON			= 1;
    
    public static final int MAX_NO_OF_CLIENT_FOR_CS		= 1;
    
    public static final int LOT_SIZE_DECIMAL_PLACE		= 2;
    
    /**
     * Filter for the pending checks: 1 lets both pending and requote statuses through, 2 drops
     * requote, and 3 drops the pending ones. Any other value acts like 1, because each check
     * excludes only on an exact match with 2 or 3.
     */
    public static final int QUERY_PENDING_REQUOTE       = 1;
    public static final int QUERY_PENDING_ONLY          = 2;
    public static final int QUERY_REQUOTE_ONLY          = 3;
    
    /**
     * Server and client formats share the month/day/year pattern. The English locale fixes how
     * text fields such as the EEE weekday are written, e.g. Mon. Each is one shared static
     * instance.
     */
    public static SimpleDateFormat serverDateFormat      = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
    public static SimpleDateFormat clientDateFormat      = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
    public static SimpleDateFormat serverDateTimeFormat  = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
    public static SimpleDateFormat clientTimeFormat      = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    public static SimpleDateFormat clientTimeSimpleFormat      = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static SimpleDateFormat clientDateTimeFormat  = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
    public static SimpleDateFormat clientDateTimeWeekdayFormat  = new SimpleDateFormat("EEE, MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
    public static SimpleDateFormat clientNewsDateTimeFormat  = new SimpleDateFormat("MM-dd HH:mm", Locale.ENGLISH);
    
    public static SimpleDateFormat serverDateFormatSTZ      = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
    public static SimpleDateFormat clientDateFormatSTZ      = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
    
    public static final int CURRENT_MARGIN_ALERT_LEVEL_0 = 0; // Ok
    public static final int CURRENT_MARGIN_ALERT_LEVEL_1 = 1; // Margin Call Line
    public static final int CURRENT_MARGIN_ALERT_LEVEL_2 = 2; // Pre-margin Call Line
    public static final int CURRENT_MARGIN_ALERT_LEVEL_3 = 3; // Solcall Line
    
    /*Product visible and tradable*/
    public static final int VISIBLE_QUOTEONLY = 1;
    /**
     * Visibility and tradability use parallel values: 1 is quote only, 2 is chart only, 3 is both,
     * and 0 is not tradable.
     */
    public static final int VISIBLE_CHARTONLY = 2;
    public static final int VISIBLE_QUOTECHART = 3;
    public static final int NON_TRADABLE = 0;
    public static final int TRADABLE_QUOTEONLY = 1;
    public static final int TRADABLE_CHARTONLY = 2;
    public static final int TRADABLE_QUOTECHART = 3;
    
    public static final int TIMEORDER_BARRIER_RANGE_PERCENT = 30;
    public static final int TIMEORDER_MIN_INTERVAL = 10;
    public static final int TIMEORDER_WEEK_RANGE = 1;
    public static final int TIMEORDER_MIN_BEFORE_DAYEND = 30;
    public static final int TIMEORDER_MIN_AFTER_DAYEND = 30;
    public static final int TIMEORDER_PROTECTION = 0;
    
    public static final int QUOTE_CUSTOM_TAB_CODE = 0;
    public static final int QUOTE_CUSTOM_TAB_SHOWING_PRODUCT_LIMIT = 20;
    public static final String QUOTE_CUSTOM_TAB_NAME = "Custom";
    
    /**
     * Private, so the class is never instantiated and everything is used statically.
     */
    private FEConst() {}
    
    /**
     * Returns true for dealer, system or LP pending unless the filter is QUERY_REQUOTE_ONLY, and
     * for requote unless it is QUERY_PENDING_ONLY. Example: status 6 with filter 2 gives false,
     * and with filter 1 or 3 gives true. A null order throws when its status is read.
     */
    public static boolean isOpenOrderPending(FXOrder order, int settleFilter) {
    	//status checking
    	int orderStatus = order.getOrderStatusType();
    	
    	//check if pending
 		if ((QUERY_REQUOTE_ONLY != settleFilter && 
 				(FEConst.ORDER_OPEN_DEALER_PENDING == orderStatus
 					|| FEConst.ORDER_OPEN_SYSTEM_PENDING == orderStatus
 					|| FEConst.ORDER_OPEN_LP_PENDING == orderStatus))
 				|| 
 			(QUERY_PENDING_ONLY != settleFilter && FEConst.ORDER_OPEN_REQUOTE == orderStatus)) {
 			return true;
 		}
 		return false;
    }
    
    /**
     * Rejected, timeout and cancelled count as a failed open order. Pending codes, accepted codes
     * and any code not named here give false.
     */
    public static boolean isOpenOrderRejected(FXOrder order) {
    	//status checking
    	int orderStatus = order.getOrderStatusType();
    	
    	if (FEConst.ORDER_OPEN_REJECT == orderStatus
				|| FEConst.ORDER_OPEN_TIMEOUT == orderStatus
				|| FEConst.ORDER_OPEN_CANCELLED == orderStatus) {
 			return true;
 		}
 		return false;
    }
    
    
    // method to check if the open order is accepted or not
    public static boolean isOpenOrderAccepted(FXOrder order) {
    	//status checking
    	int orderStatus = order.getOrderStatusType();
    	
    	// Partially settled counts as accepted alongside outstanding and fully settled, so
    	// accepted, rejected and pending never overlap for the named open codes.
    	if (FEConst.ORDER_OPEN_OUTSTANDING == orderStatus
				|| FEConst.ORDER_OPEN_FULLY_SETTLED == orderStatus
				|| FEConst.ORDER_OPEN_PARTIALLY_SETTLED == orderStatus) {
 			return true;
 		}
    	return false;
	}
    
    /**
     * Same filter logic as isOpenOrderPending but over settle codes: dealing, system and LP
     * pending, plus requote, which is 5.
     */
    public static boolean isSettleOrderPending(FXOrderSettle settleOrder, int settleFilter) {
    	//status checking
    	int orderSettleStatus = settleOrder.getOrderSettleStatusType();
    	
    	//check if pending
 		if ((QUERY_REQUOTE_ONLY != settleFilter && 
 				(FEConst.ORDER_SETTLE_DEALING_PENDING == orderSettleStatus
 					|| FEConst.ORDER_SETTLE_SYSTEM_PENDING == orderSettleStatus
 					|| FEConst.ORDER_SETTLE_LP_PENDING == orderSettleStatus))
 				|| 
 			(QUERY_PENDING_ONLY != settleFilter && FEConst.ORDER_SETTLE_REQUOTE == orderSettleStatus)) {
 			return true;
 		}
 		return false;
    }
    
    public static boolean isSettleOrderRejected(FXOrderSettle settleOrder) {
    	//status checking
    	int orderStatus = settleOrder.getOrderSettleStatusType();
    	
    	// Reject 7, timeout 9 and cancelled 3 give true.
    	if (FEConst.ORDER_SETTLE_REJECT == orderStatus
				|| FEConst.ORDER_SETTLE_TIMEOUT == orderStatus
				|| FEConst.ORDER_SETTLE_CANCELLED == orderStatus) {
 			return true;
    	}
 		
 		return false;
    }
    
    // method to check if a settle order is accepted or not
    public static boolean isSettleOrderAccepted(FXOrderSettle settleOrder) {
    	
    	//status checking
    	int orderStatus = settleOrder.getOrderSettleStatusType();
    	
    	// Only done, which is 2, counts as accepted. Settle code 1, which getOrderSettleStatusDesc
    	// labels Active, is neither accepted, rejected nor pending.
    	if (FEConst.ORDER_SETTLE_DONE == orderStatus) {
 			return true;
 		}
    	return false;
	}
    
    // method to check if the order is pending or not
    public static boolean isOrderPending(String strOrderStatus, int nSettleFilter, RS resources) {
    	
    	// A null label is never pending, and returning here keeps the equals calls below from
    	// throwing.
    	if (null == strOrderStatus) {
    		return false;
    	}
    	
		// Compares the text against translated descriptions of both open and settle codes, since
		// the caller passes a label rather than a code. Only the translations of Dealer Pending,
		// Processing and Requote can match, so a label such as LP Pending from
		// getLimitStopStatusDesc gives false. Example: with filter 3, Processing gives false and
		// Requote gives true.
		if (  (QUERY_REQUOTE_ONLY != nSettleFilter 
				&& (strOrderStatus.equals(FEConst.getOrderStatusDesc(resources, FEConst.ORDER_OPEN_DEALER_PENDING)) ||
						strOrderStatus.equals(FEConst.getOrderStatusDesc(resources, FEConst.ORDER_OPEN_SYSTEM_PENDING)) ||
						strOrderStatus.equals(FEConst.getOrderStatusDesc(resources, FEConst.ORDER_OPEN_LP_PENDING)) ||
						strOrderStatus.equals(FEConst.getOrderSettleStatusDesc(resources, FEConst.ORDER_SETTLE_DEALING_PENDING)) ||
						strOrderStatus.equals(FEConst.getOrderSettleStatusDesc(resources, FEConst.ORDER_SETTLE_SYSTEM_PENDING)) ||
						strOrderStatus.equals(FEConst.getOrderSettleStatusDesc(resources, FEConst.ORDER_SETTLE_LP_PENDING))) )
				|| 
    		(QUERY_PENDING_ONLY != nSettleFilter &&  ( strOrderStatus.equals(FEConst.getOrderStatusDesc(resources, FEConst.ORDER_OPEN_REQUOTE)) 
    				|| strOrderStatus.equals(FEConst.getOrderSettleStatusDesc(resources, FEConst.ORDER_SETTLE_REQUOTE))) )) {
			return true;
		}
		return false;
	}
    

    /**
     * Unknown codes come back untranslated as "Unknown Status: " plus the number, e.g. 7 gives
     * "Unknown Status: 7".
     */
    public static String getOrderStatusDesc(RS resources, int orderStatus) {
    	switch (orderStatus) {
    	case FEConst.ORDER_OPEN_OUTSTANDING:
    		return resources.t("Outstanding");
    	case FEConst.ORDER_OPEN_PARTIALLY_SETTLED:
    		return resources.t("Partially Settled");
		case FEConst.ORDER_OPEN_FULLY_SETTLED:
    		return resources.t("Fully Settled");
		case FEConst.ORDER_OPEN_CANCELLED:
    		return resources.t("Cancelled");
		case FEConst.ORDER_OPEN_DEALER_PENDING:	
    		return resources.t("Dealer Pending");
		case FEConst.ORDER_OPEN_REQUOTE:
			return resources.t("Requote");
		case FEConst.ORDER_OPEN_REJECT:
			return resources.t("Price Expired - Failed");
		case FEConst.ORDER_OPEN_TIMEOUT:
			return resources.t("Timeout");
		// System and LP pending share one label, so the text alone cannot tell them apart.
		case FEConst.ORDER_OPEN_SYSTEM_PENDING:
		case FEConst.ORDER_OPEN_LP_PENDING:
			return resources.t("Processing");
			
		default:
			return "Unknown Status: " + orderStatus;
    	}
    }
    
    /**
     * Same mapping as getOrderStatusDesc, except that outstanding, partially settled and fully
     * settled all read Done.
     */
    public static String getOrderStatusDescInRequote(RS resources, int orderStatus) {
    	switch (orderStatus) {
    	case FEConst.ORDER_OPEN_OUTSTANDING:
    		return resources.t("Done");
    	case FEConst.ORDER_OPEN_PARTIALLY_SETTLED:
    		return resources.t("Done");
		case FEConst.ORDER_OPEN_FULLY_SETTLED:
    		return resources.t("Done");
		case FEConst.ORDER_OPEN_CANCELLED:
    		return resources.t("Cancelled");
		case FEConst.ORDER_OPEN_DEALER_PENDING:	
    		return resources.t("Dealer Pending");
		case FEConst.ORDER_OPEN_REQUOTE:
			return resources.t("Requote");
		case FEConst.ORDER_OPEN_REJECT:
			return resources.t("Price Expired - Failed");
		case FEConst.ORDER_OPEN_TIMEOUT:
			return resources.t("Timeout");
		case FEConst.ORDER_OPEN_SYSTEM_PENDING:
		case FEConst.ORDER_OPEN_LP_PENDING:
			return resources.t("Processing");	
		default:
			return "Unknown Status: " + orderStatus;
    	}
    }
    
    /**
     * Settle-code labels; case 1 has no named constant and reads Active.
     */
    public static String getOrderSettleStatusDesc(RS resources, int orderStatus) {
    	switch (orderStatus) {
    	case FEConst.ORDER_SETTLE_DONE:
    		return resources.t("Done");
    	case FEConst.ORDER_SETTLE_CANCELLED:
    		return resources.t("Cancelled");
		case FEConst.ORDER_SETTLE_DEALING_PENDING: 
    		return resources.t("Dealer Pending");
		case FEConst.ORDER_SETTLE_REQUOTE:
			return resources.t("Requote");
		case FEConst.ORDER_SETTLE_REJECT:
			return resources.t("Price Expired - Failed");
		case FEConst.ORDER_SETTLE_TIMEOUT:
			return resources.t("Timeout");
		case FEConst.ORDER_SETTLE_SYSTEM_PENDING:
		case FEConst.ORDER_SETTLE_LP_PENDING:
			return resources.t("Processing");
		case 1:
			return resources.t("Active");
		default:
			return "Unknown Status: " + orderStatus;
    	}
    }
    
    /**
     * Mixes named open codes with literal ones. Here 1 reads Done, while getOrderStatusDesc calls
     * the same 1 Outstanding, so the label depends on which method the caller picks. Codes 150 and
     * 151 get separate System Pending and LP Pending labels instead of one Processing label.
     */
    public static String getLimitOpenStatusDesc(RS resources, int orderStatus) {
    	switch (orderStatus) {
    	case 1:
    		return resources.t("Done");
    	case FEConst.ORDER_OPEN_CANCELLED:
    		return resources.t("Cancelled");
		case FEConst.ORDER_OPEN_SYSTEM_PENDING:
    		return resources.t("System Pending");
		case FEConst.ORDER_OPEN_LP_PENDING:
			return resources.t("LP Pending");
		case 9:
			return resources.t("Effective Limit Order");
		case 310:
			return resources.t("Insufficient EM, Partially Done");
		case 320:
			return resources.t("Insufficient EM, Cancelled");
		default:
			return "Unknown Status: " + orderStatus;
    	}
    }
    
    /**
     * Literal codes 1, 410, 420, 8 and 430 sit beside the named settle codes; 8 and 430 both read
     * Dealer Hold.
     */
    public static String getLimitStopStatusDesc(RS resources, int orderStatus) {
    	switch (orderStatus) {
    	case FEConst.ORDER_SETTLE_DONE:
    		return resources.t("Done");
    	case FEConst.ORDER_SETTLE_CANCELLED:
    		return resources.t("Cancelled");
		case FEConst.ORDER_SETTLE_SYSTEM_PENDING:
    		return resources.t("System Pending");
		case FEConst.ORDER_SETTLE_LP_PENDING:
			return resources.t("LP Pending");
		case FEConst.ORDER_SETTLE_DEALING_PENDING:
			return resources.t("Dealer Pending");
		case 1:
			return resources.t("Effective Limit Order");
		case 410:
			return resources.t("Insufficient EM, Partially Done");
		case 420:
			return resources.t("Insufficient EM, Cancelled");
		case 8:
			return resources.t("Dealer Hold");
		case 430:
			return resources.t("Dealer Hold");
		default:
			return "Unknown Status: " + orderStatus;
    	}
    }
    
    public static String getOrderTypeDesc(RS resources, int orderType) {
    	switch (orderType) {
    	case FEConst.ORDER_TYPE_MARKET_AUTO:
    		return resources.t("Market Auto");
    	case FEConst.ORDER_TYPE_MARKET_MANUAL:
    		return resources.t("Market Manual");
    	case FEConst.ORDER_TYPE_LIMIT_DAILY:
    		return resources.t("Limit Daily");
		case FEConst.ORDER_TYPE_LIMIT_GTF:
			return resources.t("Limit GTF");
		case FEConst.ORDER_TYPE_LIMIT_GTC:
			return resources.t("Limit GTC");
		case FEConst.ORDER_TYPE_LIMIT_MOC:
			return resources.t("Limit MOC");
		case FEConst.ORDER_TYPE_LIMIT_TAO:
			return resources.t("Limit TAO");
		case FEConst.ORDER_TYPE_OPTION:
			return resources.t("Option Order");
		default:
			return "Unknown Order Type: " + orderType;
    	}
    }
    
    /**
     * Unlike the other lookups, the fallback is translated: NONEFP and any unknown value both give
     * N/A.
     */
    public static String getEFPStatusDesc(RS resources, int efpStatus) {
    	switch(efpStatus) {
	    	case FEConst.EFP_STATUS_EFP_DONE:
	    		return resources.t("EFP");
	    	case FEConst.EFP_STATUS_EFP_CLEARED:
	    		return resources.t("EFP Cleared");
	    	case FEConst.EFP_STATUS_EFP_UNDO:
	    		return resources.t("EFP Undo");
	    	default:
	    		return resources.t("N/A");
    	}
    }

    /**
     * Option statuses use literals 2 to 7 beside the named 1. For any other value, the translated
     * unknown text is followed directly by the number with no separator, e.g. status 9 gives that
     * translation with 9 appended.
     */
    public static String getOptionOrderStatus(RS resources,
            int orderStatus) {
        switch (orderStatus) {
        case ORDER_OPEN_OUTSTANDING: {
            return resources.t("Waiting");
        }
        case 2: {
            return resources.t("Effective");
        }
        case 3: {
            return resources.t("Hit");
        }
        case 4: {
            return resources.t("Exercised");
        }
        case 5: {
            return resources.t("Expiring");
        }
        case 6: {
            return resources.t("Expired");
        }
        case 7: {
            return resources.t("Void");
        }

        default: {
            return resources.t("unknown") + orderStatus;
        }
        }
    }
}
