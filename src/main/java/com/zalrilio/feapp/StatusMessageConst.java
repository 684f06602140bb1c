/*
 * Turns numeric result codes from login, order, cancel, password, fund and cluster operations into
 * message text. Each public method is a switch that picks a key or a literal sentence for a code,
 * and hands it with one extra string argument to res.t, whose result is returned. Most methods
 * fall back to "Unknown Status: " plus the code, and most two-argument overloads forward to their
 * wider form with an empty string as the extra argument. The four order methods that take a
 * ControlManager first fill six time-order limits and, on the time-order codes, send one of those
 * limits in place of the price argument. getOrderReturnMessage either routes to those order
 * methods or uses its own response-code table.
 */
package com.zalrilio.feapp;

import com.zalrilio.feapp.ui.RS;

/**
 * The class consist of all constant status message methods.
 */
public class StatusMessageConst
{

    /**
     * Forwards to the three-argument form with an empty string as the extra argument, so callers
     * with no response message get the same session-source mapping.
     */
    public static String getLoginOverrideByAgentDesc(RS resources, int sessionSrc)
    {
        return getLoginOverrideByAgentDesc(resources, sessionSrc, "");
    }

    /**
     * Gets the status message of login override result.
     *
     * @param resources
     * @param sessionSrc
     * @param responseMsg
     * @return
     */
    public static String getLoginOverrideByAgentDesc(RS resources, int sessionSrc, String responseMsg)
    {
        // desc is assigned on every branch, including default, so it is always set before the call
        // to res.t; the texts begin with a space and are passed exactly as written.
        String desc;
        // Only sessionSrc 1 and 2 give the CS text and only 3 gives the Client text; -1, 0 and
        // every other value, for example 7, give the combined Client/CS text.
        switch (sessionSrc)
        {
            case -1:
                desc = " overrided by Client/CS";
                break;
            case 0:
                desc = " overrided by Client/CS";
                break;
            case 1:
                desc = " overrided by CS";
                break;
            case 2:
                desc = " overrided by CS";
                break;
            case 3:
                desc = " overrided by Client";
                break;
            default:
                desc = " overrided by Client/CS";
                break;
        }
        // No lookup happens in this class: the fixed text and responseMsg both go to res.t, and
        // its result is the return value.
        return resources.t(desc, responseMsg);

    }

    /**
     * Forwards with an empty string as responseMsg, like the other short overloads.
     */
    public static String getLoginOverrideDesc(RS resources, int result)
    {
        return getLoginOverrideDesc(resources, result, "");
    }

    /**
     * Gets the status message of login override result.
     *
     * @param resources
     * @param result
     * @param responseMsg
     * @return
     */
    public static String getLoginOverrideDesc(RS resources, int result, String responseMsg)
    {
        String desc;
        // Results 1 and 2 both give "CS Login", 0 gives the agent-logged key and 3 the
        // client-override key; -1 and any value outside -1 to 3, for example 9, give the
        // invalid-session-override key.
        switch (result)
        {
            case -1:
                desc = "Err_Invalid_Session_Override";
                break;
            case 0:
                desc = "Err_Agent_Logged";
                break;
            case 1:
                desc = "CS Login";
                break;
            case 2:
                desc = "CS Login";
                break;
            case 3:
                desc = "Err_Client_Override";
                break;
            default:
                desc = "Err_Invalid_Session_Override";
                break;
        }
        return resources.t(desc, responseMsg);

    }

    /**
     * Maps a limit-open-order status to a key. The price argument travels through to res.t for
     * most codes, but on codes 62 and 65 to 73 it is replaced by a time-order setting, so the same
     * slot carries either a price or a limit.
     */
    public static String getLimitOpenOrderSetDesc(RS res, int status, String message, String price, ControlManager control)
    {
        String desc;
        // Defaults used when control is null: 30 for the barrier percent, 10 for the minute
        // interval, 1 for the week range, 30 for both day-end minute limits and 0 for the
        // protection time.
        int minPercent = 30;
        int minInterval = 10;
        int range = 1;
        int minBeforeMaturityDay = 30;
        int minAfterMaturityDay = 30;
        int bufferTime = 0;

        // With a non-null control all six defaults are overwritten by getInt for their keys on
        // every call, even when the status needs none of them; a null control leaves the defaults
        // in place.
        if (control != null)
        {
            minPercent = control.getFunctionCtrl().getInt("timeOrderBarrierRangePercent");
            minInterval = control.getFunctionCtrl().getInt("timeOrderMinInterval");
            range = control.getFunctionCtrl().getInt("timeOrderWeekRange");
            minBeforeMaturityDay = control.getFunctionCtrl().getInt("timeOrderMinBeforeDayend");
            minAfterMaturityDay = control.getFunctionCtrl().getInt("timeOrderMinAfterDayend");
            bufferTime = control.getFunctionCtrl().getInt("timeOrderProtection");                
        }
        
        switch (status)
        {
            case 16:
                desc = "Err_Invalid_Limit_Open_Info";
                break;
            case 11:
                desc = "Err_Market_Inactive_Fail";
                break;
            case 10:
                desc = "Err_Invalid_Session_Override";
                break;
            case 12:
                desc = "Err_Size_Below_Min";
                break;
            // Status 13 normally gives the size-exceeded key, but a message equal to one of two
            // exact texts, compared ignoring case, replaces it. For example message "NO OPEN IS
            // ALLOWED" gives "No open is allowed"; a null or any other message keeps
            // "Err_Size_Exceed_Max".
            case 13:
                desc = "Err_Size_Exceed_Max";
                if (message != null && message.equalsIgnoreCase("No open is allowed"))
                {
                    desc = "No open is allowed";
                } else if (message != null && message.equalsIgnoreCase("Short sell is not allowed"))
                {
                    desc = "Short sell is not allowed";
                }
                break;
            case 15:
                desc = "Err_Outstanding_Size_Limit_Reach";
                break;
            case 17:
                desc = "Err_Transaction_Fail";
                break;
            case 18:
                desc = "Err_Process_By_Other_Fail";
                break;
            case 19:
                desc = "Err_Price_Reached";
                break;
            case 20:
                desc = "Err_Insuff_VM_Fail";
                break;
            case 1:
                desc = "Success_limit_order";
                break;
            // Codes 35 and 36 give the same two texts that status 13 can reach through its
            // message, so both paths produce identical output.
            case 35:
                desc = "No open is allowed";
                break;
            case 36:
                desc = "Short sell is not allowed";
                break;
            case 30:
                desc = "Err_Open_Order_On_Maturity_Day";
                break;
            case 31:
                desc = "Err_No_Order_On_Market_Closed";
                break;
            case 32:
                desc = "Err_No_Order_On_Market_Holiday";
                break;
            case 33:
                desc = "Err_No_Order_During_Time_Break";
                break;
            case 51:
                desc = "Client Is Not Allowed To Trade";
                break;
            case 52:
                desc = "Agent Is Not Allowed To Trade";
                break;
            case 61:
                desc = "Err_Time_Order_Not_Allowed";
                break;
            // From here the time-order codes overwrite price with a setting, so the setting
            // becomes the argument sent to res.t. For example status 62 with a null control sends
            // "10" whatever price the caller passed.
            case 62:
                desc = "Err_Time_Excess_Minute_Range";
                price = String.valueOf(minInterval);                
                break;
            case 63:
                desc = "Err_Time_Upper_Must_Greater_Than_Lower";
                break;
            case 64:
                desc = "Err_Time_Only_Minute_Precision_Allowed";
                break;
            case 65:
                desc = "Err_Time_Only_X_Minute_Interval_Allowed";
                price = String.valueOf(minInterval);                
                break;
            // Codes 66 to 69 all use the barrier percent, so with the default they each send "30".
            case 66:
                desc = "Err_Time_Upper_Only_X_Down_Price_Allowed";
                price = String.valueOf(minPercent);                
                break;
            case 67:
                desc = "Err_Time_Upper_Only_X_Up_Price_Allowed";
                price = String.valueOf(minPercent);                
                break;
            case 68:
                desc = "Err_Time_Lower_Only_X_Up_Price_Allowed";
                price = String.valueOf(minPercent);                
                break;
            case 69:
                desc = "Err_Time_Lower_Only_X_Down_Price_Allowed";
                price = String.valueOf(minPercent);                
                break;                                
            // Code 70 sends the after-day-end minutes and 71 the before-day-end minutes, each 30
            // by default.
            case 70:
                desc = "Err_Time_Only_X_Minute_After_Day_End_Allowed";
                price = String.valueOf(minAfterMaturityDay);
                break;
            case 71:
                desc = "Err_Time_Only_X_Minute_Before_Day_End_Allowed";
                price = String.valueOf(minBeforeMaturityDay);
                break;
            // Code 72 sends the week range, "1" by default, and 73 the protection time, which
            // gives "0" when control is null.
            case 72:
                desc = "Err_Time_Excess_Week_Range";
                price = String.valueOf(range);
                break;                
            case 73:
                desc = "Err_Time_Only_X_Minute_After_Protection";
                price = String.valueOf(bufferTime);
                break;                                
            // Codes from 100 upward leave price exactly as the caller passed it.
            case 100:
                desc = "Odd Price in Limit/Stop Price";
                break;
            case 110:
                desc = "Err_Diff_Must_Below_OCO";
                break;
            case 120:
                desc = "Err_Limit_Must_Above_Market";
                break;
            case 130:
                desc = "Err_Stop_Must_Below_Market";
                break;
            case 140:
                desc = "Err_Limit_Must_Below_Market";
                break;
            case 150:
                desc = "Err_Stop_Must_Above_Market";
                break;
            case 160:
                desc = "Err_SLTP_Diff_Must_Below_OCO";
                break;
            case 170:
                desc = "Err_Stop_Loss_Must_Above_Open_Price";
                break;
            case 180:
                desc = "Err_Take_Profit_Must_Below_Open_Price";
                break;
            case 190:
                desc = "Err_Stop_Loss_Must_Below_Open_Price";
                break;
            case 200:
                desc = "Err_Take_Profit_Must_Above_Open_Price";
                break;
            case 210:
                desc = "Err_Limit_Open";
                break;
            // Any unlisted code builds its text from the number, for example status 999 gives
            // "Unknown Status: 999", which then goes to res.t like any other text.
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        
        // price is either the caller's value or the substituted setting; reassigning the parameter
        // does not change the caller's variable, since Java passes arguments by value.
        return res.t(desc, price);
    }

    /**
     * Gets the status message of limit open order cancel result.
     *
     * @param res
     * @param status
     * @return
     */
    public static String getLimitOpenOrderCancelDesc(RS res, int status)
    {
        // Forwards with an empty response message.
        return getLimitOpenOrderCancelDesc(res, status, "");
    }


    /**
     * Gets the status message of limit open order cancel result.
     *
     * @param res
     * @param status
     * @param responseMsg
     * @return
     */
    public static String getLimitOpenOrderCancelDesc(RS res, int status, String responseMsg)
    {
        String desc;
        // The cancel table is smaller than the set table and some numbers differ in meaning: here
        // 12 is the invalid-limit-open key, 13 processed-by-other and 14 price-reached, whereas
        // getLimitOpenOrderSetDesc uses 12 and 13 for size limits and 18 and 19 for those two
        // errors.
        switch (status)
        {
            case 11:
                desc = "Err_Market_Inactive_Fail";
                break;
            case 31:
                desc = "Err_No_Order_On_Market_Closed";
                break;
            case 32:
                desc = "Err_No_Order_On_Market_Holiday";
                break;
            case 33:
                desc = "Err_No_Order_During_Time_Break";
                break;
            case 14:
                desc = "Err_Price_Reached";
                break;
            case 10:
                desc = "Err_Invalid_Session_Override";
                break;
            case 17:
                desc = "Err_Transaction_Fail";
                break;
            case 12:
                desc = "Err_Invalid_Limit_Open";
                break;
            case 13:
                desc = "Err_Process_By_Other_Fail";
                break;
            case 51:
                desc = "Client Is Not Allowed To Trade";
                break;
            case 52:
                desc = "Agent Is Not Allowed To Trade";
                break;
            case 1:
                desc = "Result_Cancel_Success";
                break;
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        // responseMsg goes to res.t unchanged; nothing here substitutes a setting.
        return res.t(desc, responseMsg);

    }

    /**
     * Gets the status message of limit stop order set result.
     *
     * @param res
     * @param status
     * @param message
     * @param price
     * @return
     */
    public static String getLimitStopOrderSetDesc(RS res, int status, String message, String price, ControlManager control)
    {
        // Same defaults and control override as getLimitOpenOrderSetDesc, copied rather than
        // shared, so a changed default or key name has to be edited in each order method to keep
        // them consistent.
        String desc;
        int minPercent = 30;
        int minInterval = 10;
        int range = 1;
        int minBeforeMaturityDay = 30;
        int minAfterMaturityDay = 30;
        int bufferTime = 0;

        if (control != null)
        {
            minPercent = control.getFunctionCtrl().getInt("timeOrderBarrierRangePercent");
            minInterval = control.getFunctionCtrl().getInt("timeOrderMinInterval");
            range = control.getFunctionCtrl().getInt("timeOrderWeekRange");
            minBeforeMaturityDay = control.getFunctionCtrl().getInt("timeOrderMinBeforeDayend");
            minAfterMaturityDay = control.getFunctionCtrl().getInt("timeOrderMinAfterDayend");
            bufferTime = control.getFunctionCtrl().getInt("timeOrderProtection");
        }
        
        // Numbering differs from the open-order table: 12 is fully-settled, 17
        // exceeds-outstanding, 18 invalid settle info, 19 transaction failure, 20
        // processed-by-other, 21 price-reached, 22 insufficient VM and 310 pending-or-requote.
        switch (status)
        {
            case 20:
                desc = "Err_Process_By_Other_Fail";
                break;
            case 11:
                desc = "Err_Market_Inactive_Fail";
                break;
            case 10:
                desc = "Err_Invalid_Session_Override";
                break;
            case 19:
                desc = "Err_Transaction_Fail";
                break;
            case 18:
                desc = "Err_Invalid_Limit_Settle_Info";
                break;
            case 12:
                desc = "Err_Order_Fully_Settled";
                break;
            // Status 13 starts from the less-than-minimum-lot key and, as in the open method,
            // switches to one of the two message texts on a case-insensitive exact match.
            case 13:
                desc = "Err_Less_than_Min_Lot";
                if (message != null && message.equalsIgnoreCase("No open is allowed"))
                {
                    desc = "No open is allowed";
                } else if (message != null && message.equalsIgnoreCase("Short sell is not allowed"))
                {
                    desc = "Short sell is not allowed";
                }
                break;
            case 21:
                desc = "Err_Price_Reached";
                break;
            case 17:
                desc = "Err_Size_Exceed_Outstanding";
                break;
            case 310:
                desc = "Err_Pending_Or_Requote";
                break;
            case 35:
                desc = "No open is allowed";
                break;
            case 36:
                desc = "Short sell is not allowed";
                break;
            case 22:
                desc = "Err_Insuff_VM_Fail";
                break;
            case 31:
                desc = "Err_No_Order_On_Market_Closed";
                break;
            case 32:
                desc = "Err_No_Order_On_Market_Holiday";
                break;
            case 33:
                desc = "Err_No_Order_During_Time_Break";
                break;
            case 51:
                desc = "Client Is Not Allowed To Trade";
                break;
            case 52:
                desc = "Agent Is Not Allowed To Trade";
                break;
            case 1:
                desc = "Success_limit_order";
                break;
            // 210 gives the settle key here, while getLimitOpenOrderSetDesc maps 210 to the
            // limit-open key.
            case 210:
                desc = "Err_Limit_Settle";
                break;
            // Codes 61 to 73 behave as in the open method, including the price substitution on 62
            // and 65 to 73.
            case 61:
                desc = "Err_Time_Order_Not_Allowed";
                break;
            case 62:
                desc = "Err_Time_Excess_Minute_Range";
                price = String.valueOf(minInterval);                
                break;
            case 63:
                desc = "Err_Time_Upper_Must_Greater_Than_Lower";
                break;
            case 64:
                desc = "Err_Time_Only_Minute_Precision_Allowed";
                break;
            case 65:
                desc = "Err_Time_Only_X_Minute_Interval_Allowed";
                price = String.valueOf(minInterval);                
                break;
            case 66:
                desc = "Err_Time_Upper_Only_X_Down_Price_Allowed";
                price = String.valueOf(minPercent);                
                break;
            case 67:
                desc = "Err_Time_Upper_Only_X_Up_Price_Allowed";
                price = String.valueOf(minPercent);                
                break;
            case 68:
                desc = "Err_Time_Lower_Only_X_Up_Price_Allowed";
                price = String.valueOf(minPercent);                
                break;
            case 69:
                desc = "Err_Time_Lower_Only_X_Down_Price_Allowed";
                price = String.valueOf(minPercent);                
                break;                                
            case 70:
                desc = "Err_Time_Only_X_Minute_After_Day_End_Allowed";
                price = String.valueOf(minAfterMaturityDay);
                break;
            case 71:
                desc = "Err_Time_Only_X_Minute_Before_Day_End_Allowed";
                price = String.valueOf(minBeforeMaturityDay);
                break;
            case 72:
                desc = "Err_Time_Excess_Week_Range";
                price = String.valueOf(range);
                break;                
            case 73:
                desc = "Err_Time_Only_X_Minute_After_Protection";
                price = String.valueOf(bufferTime);
                break;                                
            // This table stops at 150; codes 160 to 200, which the open method maps, fall to the
            // Unknown Status text here.
            case 100:
                desc = "Odd Price in Limit/Stop Price";
                break;
            case 110:
                desc = "Err_Diff_Must_Below_OCO";
                break;
            case 120:
                desc = "Err_Limit_Must_Above_Market";
                break;
            case 130:
                desc = "Err_Stop_Must_Below_Market";
                break;
            case 140:
                desc = "Err_Limit_Must_Below_Market";
                break;
            case 150:
                desc = "Err_Stop_Must_Above_Market";
                break;
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        // price is the caller's value except on the time-order codes above.
        return res.t(desc, price);
    }

    /**
     * Gets the status message of limit stop order cancel result.
     *
     * @param res
     * @param status
     * @return
     */
    public static String getLimitStopOrderCancelDesc(RS res, int status)
    {
        // Forwards with an empty response message.
        return getLimitStopOrderCancelDesc(res, status, "");
    }

    /**
     * Gets the status message of limit stop order cancel result.
     *
     * @param res
     * @param status
     * @param responseMsg
     * @return
     */
    public static String getLimitStopOrderCancelDesc(RS res, int status, String responseMsg)
    {
        String desc;
        // Here 12 is the invalid-settle-order key, 13 processed-by-other and 14 price-reached;
        // unlike the limit-open cancel table, 35 and 36 are listed.
        switch (status)
        {
            case 13:
                desc = "Err_Process_By_Other_Fail";
                break;
            case 14:
                desc = "Err_Price_Reached";
                break;
            case 12:
                desc = "Err_Invalid_Limit_Settle_Order";
                break;
            case 17:
                desc = "Err_Transaction_Fail";
                break;
            case 10:
                desc = "Err_Invalid_Session_Override";
                break;
            case 35:
                desc = "No open is allowed";
                break;
            case 36:
                desc = "Short sell is not allowed";
                break;
            case 11:
                desc = "Err_Market_Inactive_Fail";
                break;
            case 31:
                desc = "Err_No_Order_On_Market_Closed";
                break;
            case 32:
                desc = "Err_No_Order_On_Market_Holiday";
                break;
            case 33:
                desc = "Err_No_Order_During_Time_Break";
                break;
            case 51:
                desc = "Client Is Not Allowed To Trade";
                break;
            case 52:
                desc = "Agent Is Not Allowed To Trade";
                break;
            case 1:
                desc = "Result_Cancel_Success";
                break;
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        // responseMsg is passed through unchanged.
        return res.t(desc, responseMsg);

    }

    /**
     * Gets the status message of market open order set result.
     *
     * @param res
     * @param status
     * @param message
     * @param price
     * @return
     */
    public static String getMarketOpenDesc(RS res, int status, String message, String price, ControlManager control)
    {
        // Same defaults and control override as the other order methods; only codes 62 and 65 to
        // 73 read them.
        String desc;
        int minPercent = 30;
        int minInterval = 10;
        int range = 1;
        int minBeforeMaturityDay = 30;
        int minAfterMaturityDay = 30;
        int bufferTime = 0;

        if (control != null)
        {
            minPercent = control.getFunctionCtrl().getInt("timeOrderBarrierRangePercent");
            minInterval = control.getFunctionCtrl().getInt("timeOrderMinInterval");
            range = control.getFunctionCtrl().getInt("timeOrderWeekRange");
            minBeforeMaturityDay = control.getFunctionCtrl().getInt("timeOrderMinBeforeDayend");
            minAfterMaturityDay = control.getFunctionCtrl().getInt("timeOrderMinAfterDayend");
            bufferTime = control.getFunctionCtrl().getInt("timeOrderProtection");                
        }
        // Writes a fixed marker to standard output on every call, before the status is mapped.
        System.out.println("marketOpen");
        
        // Market-open numbering: 20 is transaction failure and 21 processed-by-other, one higher
        // than in the limit-stop table; 18 is the missing-account-balance key, 19 insufficient EM
        // and 84 insufficient balance.
        switch (status)
        {
            case 20: 
                desc = "Err_Transaction_Fail";
                break;
            case 21:
                desc = "Err_Process_By_Other_Fail";
                break;
            case 10:
                desc = "Err_Invalid_Session_Override";
                break;
            case 11:
                desc = "Err_Market_Inactive_Fail";
                break;
            case 12:
                desc = "Err_Size_Below_Min";
                break;
             // Same case-insensitive message override as the limit tables, starting from the
             // size-exceeded key.
             case 13:
                 desc = "Err_Size_Exceed_Max";
                 if (message != null && message.equalsIgnoreCase("No open is allowed"))
                 {
                     desc = "No open is allowed";
                 } 
                 else if (message != null && message.equalsIgnoreCase("Short sell is not allowed"))
                 {
                     desc = "Short sell is not allowed";
                 }
                 break;
             // 17 gives the outstanding-size key, not the outstanding-size-limit key that 15 gives
             // in the limit-open table.
             case 17:
                 desc = "Err_Outstanding_Size";
                 break;
            case 35:
                desc = "No open is allowed";
                break;
            case 36:
                desc = "Short sell is not allowed";
                break;
            case 30:
                desc = "Err_Open_Order_On_Maturity_Day";
                break;
            case 31:
                desc = "Err_No_Order_On_Market_Closed";
                break;
            case 32:
                desc = "Err_No_Order_On_Market_Holiday";
                break;
            case 33:
                desc = "Err_No_Order_During_Time_Break";
                break;
            case 51:
                desc = "Client Is Not Allowed To Trade";
                break;
            case 52:
                desc = "Agent Is Not Allowed To Trade";
                break;
            case 18:
                desc = "Err_Miss_Acct_Bal_Fail";
                break;
            case 84:
                desc = "Insufficient Balance";
                break;
            case 19:
                desc = "Err_Insuff_EM_Fail";
                break;
            case 1:
                desc = "Success_Order";
                break;    
                
            // 22 gives the net-position-size key and 23 the liquidation-only key.
            case 22: 
                desc = "Err_Net_Position_Size";
                break;         
            case 23:
                desc = "Err_Liquidation_Only";
                break;
            
            // Time-order codes substitute the same settings for price as in the limit methods.
            case 61:
                desc = "Err_Time_Order_Not_Allowed";
                break;
            case 62:
                desc = "Err_Time_Excess_Minute_Range";
                price = String.valueOf(minInterval);                
                break;
            case 63:
                desc = "Err_Time_Upper_Must_Greater_Than_Lower";
                break;
            case 64:
                desc = "Err_Time_Only_Minute_Precision_Allowed";
                break;
            case 65:
                desc = "Err_Time_Only_X_Minute_Interval_Allowed";
                price = String.valueOf(minInterval);                
                break;
            case 66:
                desc = "Err_Time_Upper_Only_X_Down_Price_Allowed";
                price = String.valueOf(minPercent);                
                break;
            case 67:
                desc = "Err_Time_Upper_Only_X_Up_Price_Allowed";
                price = String.valueOf(minPercent);                
                break;
            case 68:
                desc = "Err_Time_Lower_Only_X_Up_Price_Allowed";
                price = String.valueOf(minPercent);                
                break;
            case 69:
                desc = "Err_Time_Lower_Only_X_Down_Price_Allowed";
                price = String.valueOf(minPercent);                
                break;                                
            case 70:
                desc = "Err_Time_Only_X_Minute_After_Day_End_Allowed";
                price = String.valueOf(minAfterMaturityDay);
                break;
            case 71:
                desc = "Err_Time_Only_X_Minute_Before_Day_End_Allowed";
                price = String.valueOf(minBeforeMaturityDay);
                break;
            case 72:
                desc = "Err_Time_Excess_Week_Range";
                price = String.valueOf(range);
                break;                
            case 73:
                desc = "Err_Time_Only_X_Minute_After_Protection";
                price = String.valueOf(bufferTime);
                break;                                
                    
            case 100:
                desc = "Odd Price in Limit/Stop Price";
                break;
            case 110:
                desc = "Err_Diff_Must_Below_OCO";
                break;
            case 120:
                desc = "Err_Limit_Must_Above_Market";
                break;
            case 130:
                desc = "Err_Stop_Must_Below_Market";
                break;
            case 140:
                desc = "Err_Limit_Must_Below_Market";
                break;
            case 150:
                desc = "Err_Stop_Must_Above_Market";
                break;
                
            // 201, 211 and 301 use the caller's price unchanged.
            case 201:
                desc = "Err_Market_Price_Changed";
                break;
            case 211:
                desc = "Payout Rate Changed";
                break;
            case 301:
                desc = "Err_Invalid_Batch_Request";
                break;                
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        return res.t(desc, price);
    }

    /**
     * Takes no ControlManager, so no code substitutes a setting and every branch sends the
     * caller's price. The incoming message is printed to standard output first; a null message
     * prints as "sMessage: null".
     */
    public static String getMarketSettleDesc(RS res, int status, String message, String price)
    {
        System.out.println("sMessage: " + message);
        String desc;
        // Settle numbering: 12 less-than-minimum-lot, 13 exceeds-maximum-lot with the message
        // override, 14 pending-or-requote, 15 exceeds-outstanding, 16 invalid remaining
        // outstanding, 17 to 19 balance, EM and transaction errors, 20 processed-by-other, 21
        // insufficient EM for hedge settle.
        switch (status)
        {
            case 20: 
                desc = "Err_Process_By_Other_Fail";
                break;
            case 13:
                desc = "Err_Exceed_Max_Lot";
                if (message != null && message.equalsIgnoreCase("No open is allowed"))
                {
                    desc = "No open is allowed";
                } 
                else if (message != null && message.equalsIgnoreCase("Short sell is not allowed"))
                {
                    desc = "Short sell is not allowed";
                }
                break;
            case 21:
                desc = "Err_Insuff_EM_Hedge_Settle";
                break;                
            // 100 is a system-busy key here, whereas the order-set methods use 100 for the
            // odd-price text.
            case 100:                
                desc = "Err_System_Busy";
                break;                
            case 12:
                desc = "Err_Less_than_Min_Lot";
                break;
            case 16:
                desc = "Err_Invalid_Remain_Outstanding";
                break;
            case 14:
                desc = "Err_Pending_Or_Requote";
                break;
            case 10:
                desc = "Err_Invalid_Session_Override";
                break;
            case 35:
                desc = "No open is allowed";
                break;
            case 36:
                desc = "Short sell is not allowed";
                break;
            case 17:
                desc = "Err_Miss_Acct_Bal_Fail";
                break;
            case 18:
                desc = "Err_Insuff_EM_Fail";
                break;
            case 19:
                desc = "Err_Transaction_Fail";
                break;
            case 11:
                desc = "Err_Market_Inactive_Fail";
                break;
            case 31:
                desc = "Err_No_Order_On_Market_Closed";
                break;
            case 32:
                desc = "Err_No_Order_On_Market_Holiday";
                break;
            case 33:
                desc = "Err_No_Order_During_Time_Break";
                break;
            case 51:
                desc = "Client Is Not Allowed To Trade";
                break;
            case 52:
                desc = "Agent Is Not Allowed To Trade";
                break;
            case 1:
                desc = "Success_Order";
                break;
            case 15:
                desc = "Err_Size_Exceed_Outstanding";
                break;
            case 201:
                desc = "Err_Market_Price_Changed";
                break;
            case 301:
                desc = "Err_Invalid_Batch_Request";
                break;
            default:
                desc = "Unknown Status: " + status;
                break;
                                    
        }

        // The caller's price is the argument for every code.
        return res.t(desc, price);
    }

    /**
     * Gets the status message of user login result.
     *
     * @param res
     * @param status
     * @return
     */
    public static String getUserLoginDesc(RS res, int status)
    {
        // Passes errSrc -1 and a null loginID, so statuses 12 and 17 give the agent-logged key and
        // status 11 gives the plain not-active key.
        return getUserLoginDesc(res, status, -1, null);
    }


    /**
     * Gets the status message of user login result.
     *
     * @param res
     * @param status
     * @param errSrc
     * @return
     */
    public static String getUserLoginDesc(RS res, int status, int errSrc, String loginID)
    {
        String desc;
        // loginID both chooses the variant for status 11 and is the argument handed to res.t at
        // the end.
        switch (status)
        {
            case 10:
                desc = "Err_Invalid_Login";
                break;
            case 11:
                // A non-null, non-empty loginID selects the contact-customer-support variant; null
                // or an empty string selects the plain not-active key.
                if (loginID != null && !loginID.isEmpty())
                {
                    desc = "Err_Account_Not_Active_Contact_Customer_Support";
                }
                else
                {
                    desc = "Err_Account_Not_Active";
                }
                break;
            case 12:

                // errSrc -1 is handled before the inner switch but gives the same result as 0 and
                // the default, so only errSrc 1 or 2 give the CS-logged key; for example errSrc 2
                // gives "Err_CS_Logged" and errSrc 5 gives "Err_Agent_Logged".
                if (errSrc == -1)
                {
                    desc = "Err_Agent_Logged";
                }
                else
                {
                    switch (errSrc)
                    {
                        case 0:
                            desc = "Err_Agent_Logged";
                            break;
                        case 1:
                            desc = "Err_CS_Logged";
                            break;
                        case 2:
                            desc = "Err_CS_Logged";
                            break;
                        default:
                            desc = "Err_Agent_Logged";
                            break;
                    }
                }

                break;
            case 7:
                desc = "Err_Invalid_CS_LoginID";
                break;
            case 13:
                desc = "Err_Logged";
                break;
            case 14:
                desc = "Err_Missing_Info";
                break;
            case 15:
                desc = "Err_Lock_Acct";
                break;
            case 16:
                desc = "Err_Invalid_Front_End";
                break;
            // Status 17 repeats the status 12 logic exactly, so a change to one branch has to be
            // mirrored in the other to keep them equal.
            case 17:
                if (errSrc == -1)
                {
                    desc = "Err_Agent_Logged";
                }
                else
                {
                    switch (errSrc)
                    {
                        case 0:
                            desc = "Err_Agent_Logged";
                            break;
                        case 1:
                            desc = "Err_CS_Logged";
                            break;
                        case 2:
                            desc = "Err_CS_Logged";
                            break;
                        default:
                            desc = "Err_Agent_Logged";
                            break;
                    }
                }

                break;
            // 100 and 101 share their keys with getCSClusterListManageDesc.
            case 100:
                desc = "Err_CS_Already_In_Cluster";
                break;
            case 101:
                desc = "Err_CS_In_Other_Cluster";
                break;
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        // Every chosen login text is printed to standard output before res.t is called.
        System.out.println("@@@@@@@@@@ desc=>"+desc);
        // loginID is null here when the short overload was used; it is passed to res.t as it is.
        return res.t(desc, loginID);

    }

    /**
     * Gets the status message of login client by agent.
     *
     * @param res
     * @param status
     * @return
     */
    public static String getLoginClientByAgentDesc(RS res, int status)
    {
        // Forwards with an empty response message.
        return getLoginClientByAgentDesc(res, status, "");
    }
    /**
     * Gets the status message of login client by agent.
     *
     * @param res
     * @param status
     * @param responseMsg
     * @return
     */
    public static String getLoginClientByAgentDesc(RS res, int status, String responseMsg)
    {
        String desc;
        // 0 gives Inactive and 1 Activated, the reverse of getLogoutClientByAgentDesc, where 1
        // gives Inactive and 100 Activated.
        switch (status)
        {
            case 0:
                desc = "Inactive";
                break;
            case 1:
                desc = "Activated";
                break;
            case 2:
                desc = "Err_Activated_By_Client";
                break;
            case 10:
                desc = "Err_Invalid_Login";
                break;
            case 11:
                desc = "Err_Invalid_Password";
                break;
            case 12:
                desc = "Err_Activated_Client_Not_Allowed";
                break;
            case 14:
                desc = "Agent Is Not Allowed To Trade";
                break;
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        return res.t(desc, responseMsg);
    }

    /**
     * Gets the status message of logout client by agent.
     *
     * @param res
     * @param status
     * @return
     */

    public static String getLogoutClientByAgentDesc(RS res, int status)
    {
        // Forwards with an empty response message.
        return getLogoutClientByAgentDesc(res, status, "");
    }

    /**
     * Gets the status message of logout client by agent.
     *
     * @param res
     * @param status
     * @param responseMsg
     * @return
     */
    public static String getLogoutClientByAgentDesc(RS res, int status, String responseMsg)
    {
        String desc;
        // Only 100, 0 and 1 are recognised; any other value, including 2, falls to the Unknown
        // Status text.
        switch (status)
        {
            case 100:
                desc = "Activated";
                break;
            case 0:
                desc = "Err_Logout";
                break;
            case 1:
                desc = "Inactive";
                break;
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        return res.t(desc, responseMsg);
    }

    /**
     * Forwards with an empty response message.
     */
    public static String getUserLogoutDesc(RS res, int status)
    {
        return getUserLogoutDesc(res, status, "");
    }
    /**
     * Gets the status message of user logout result.
     *
     * @param res
     * @param status
     * @return
     */
    public static String getUserLogoutDesc(RS res, int status, String responseMsg)
    {
        String desc;
        // Only 0 and 1 are recognised: 0 gives the fatal-error key and 1 the logout message.
        switch (status)
        {
            case 0:
                desc = "Err_Fatal";
                break;
            case 1:
                desc = "Msg_Logout";
                break;
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        return res.t(desc, responseMsg);

    }

    /**
     * Forwards with an empty string in the price slot.
     */
    public static String getRequoteMarketOrder(RS res, int status)
    {
        return getRequoteMarketOrder(res, status, "");
    }
    /**
     * Gets the status message about requote market order.
     *
     * @param res
     * @param status
     * @param price
     * @return
     */
    public static String getRequoteMarketOrder(RS res, int status, String price)
    {

        String desc;
        // Requote codes: 12 invalid order status, 13 transaction failure, 14 processed-by-other
        // and 1 plain Success; price goes to res.t unmodified.
        switch (status)
        {
            case 10:
                desc = "Err_Invalid_Session_Override";
                break;
            case 12:
                desc = "Err_Invalid_Order_Status_Fail";
                break;
            case 11:
                desc = "Err_Market_Inactive_Fail";
                break;
            case 14:
                desc = "Err_Process_By_Other_Fail";
                break;
            case 13:
                desc = "Err_Transaction_Fail";
                break;
            case 1:
                desc = "Success";
                break;
            case 51:
                desc = "Client Is Not Allowed To Trade";
                break;
            case 52:
                desc = "Agent Is Not Allowed To Trade";
                break;
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        return res.t(desc, price);

    }

    /**
     * Forwards with an empty response message.
     */
    public static String getUserPasswordSetDesc(RS res, int status)
    {
        return getUserPasswordSetDesc(res, status, "");
    }

    /**
     * Gets the status message of user password set result.
     *
     * @param res
     * @param status
     * @return
     */
    public static String getUserPasswordSetDesc(RS res, int status, String responseMsg)
    {
        String desc;
        // 12 reports a reused password; 11 uses the transaction key without the _Fail suffix used
        // by the order methods.
        switch (status)
        {
            case 10:
                desc = "Err_Invalid_Password";
                break;
            case 11:
                desc = "Err_Transaction";
                break;
            case 1:
                desc = "Result_Password_Changed";
                break;
            case 12:
                desc = "Err_Used_Password";
                break;
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        return res.t(desc, responseMsg);
    }

    /**
     * Forwards with an empty response message.
     */
    public static String getUserAgentPasswordSetDesc(RS res, int status)
    {
        return getUserAgentPasswordSetDesc(res, status, "");
    }

    /**
     * Gets the status message of agent set  password result.
     *
     * @param res
     * @param status
     * @return
     */
    public static String getUserAgentPasswordSetDesc(RS res, int status, String responseMsg)
    {
        String desc;
        // Same numbers as the user password table but with the service-password keys, and no code
        // 12, which falls to Unknown Status.
        switch (status)
        {
            case 10:
                desc = "Err_Invalid_Svc_Password";
                break;
            case 11:
                desc = "Err_Transaction";
                break;
            case 1:
                desc = "Result_Svc_Password_Changed";
                break;
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        return res.t(desc, responseMsg);
    }

    /**
     * Forwards with an empty response message.
     */
    public static String getClientFundSetDesc(RS res, int status)
    {
        return getClientFundSetDesc(res, status, "");
    }

    /**
     * Gets the status message of client withdraw & deposit result.
     *
     * @param res
     * @param status
     * @return
     */
    public static String getClientFundSetDesc(RS res, int status, String responseMsg)
    {
        String desc;
        // Codes 11, 12, 13 and 16 use full English sentences rather than underscore keys; both
        // forms reach res.t in the same way.
        switch (status)
        {
            case 10:
                desc = "Err_Invalid_Session_Override";
                break;
            case 11:
                desc = "Withdrawal is not allow for specified branch - Failed";
                break;
            case 12:
                desc = "Withdrawal smaller than min. configed value - Failed";
                break;
            case 13:
                desc = "Transaction Error - Failed";
                break;
            case 14:
                desc = "Val_Withdrawal_Greater_Than_VM";
                break;
            case 15:
                desc = "Err_Market_Inactive_Fail";
                break;
            case 16:
                desc = "Link Server Error";
                break;
            case 1:
                desc = "Success";
                break;
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        return res.t(desc, responseMsg);


    }

    /**
     * Forwards with an empty message.
     */
    public static String getCSClusterListManageDesc(RS res, int status)
    {
        return getCSClusterListManageDesc(res, status, "");
    }

    /**
     * Gets the status message of add remove CS to cluster result.
     *
     * @param res
     * @param status
     * @return
     */
    public static String getCSClusterListManageDesc(RS res, int status, String msg)
    {
        String desc;
        // 0 gives an invalid-session key here, 200 and 201 cover removal failure and an invalid CS
        // login ID, and 100 and 101 match the login table.
        switch (status)
        {
            case 100:
                desc = "Err_CS_Already_In_Cluster";
                break;
            case 101:
                desc = "Err_CS_In_Other_Cluster";
                break;
            case 14:
                desc = "Err_Transaction";
                break;
            case 1:
                desc = "Success";
                break;
            case 200:
                desc = "Err_Cannot_Remove_CS_From_Cluster";
                break;
            case 201:
                desc = "Err_Invalid_CS_LoginID";
                break;
            case 0:
                desc = "Err_Invalid_Session";
                break;
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        return res.t(desc, msg);
    }

    /**
     * Forwards with an empty message.
     */
    public static String getCSClusterSetDesc(RS res, int status)
    {
        return getCSClusterSetDesc(res, status, "");
    }

    /**
     * Gets the status message of cs migration result.
     *
     * @param res
     * @param status
     * @return
     */
    public static String getCSClusterSetDesc(RS res, int status, String msg)
    {
        String desc;
        // Codes 2 to 5 are migration errors and 1 the switch success; 0 is not listed and gives
        // "Unknown Status: 0".
        switch (status)
        {
            case 2:
                desc = "Err_Invalid_CS_SessionSrc";
                break;
            case 3:
                desc = "Err_Invalid_CS_SessionDest";
                break;
            case 4:
                desc = "Err_CS_Switch_Itself";
                break;
            case 5:
                desc = "Err_Transaction";
                break;
            case 1:
                desc = "Success_CS_Switch";
                break;
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        return res.t(desc, msg);
    }

    /**
     * Forwards with an empty message.
     */
    public static String getMarketOrderBatchDesc(RS res, int status)
    {
        return getMarketOrderBatchDesc(res, status, "");
    }

    /**
     * Gets the status message of Market Order Batch Job result.
     *
     * @param res
     * @param status
     * @return
     */
    public static String getMarketOrderBatchDesc(RS res, int status, String msg)
    {
        String desc;
        // 1 is plain success and 2 success with later orders pending; 302 reports a size over the
        // batch maximum and 201 a changed market price.
        switch (status)
        {
            case 10:
                desc = "Err_Invalid_Session_Override";
                break;
            case 11:
                desc = "Err_Market_Inactive_Fail";
                break;
            case 20:
                desc = "Err_Transaction_Fail";
                break;
            case 201:
                desc = "Err_Market_Price_Changed";
                break;
            case 31:
                desc = "Err_No_Order_On_Market_Closed";
                break;
            case 32:
                desc = "Err_No_Order_On_Market_Holiday";
                break;
            case 33:
                desc = "Err_No_Order_During_Time_Break";
                break;
            case 302:
                desc = "Err_Size_Exceed_Batch_Max";
                break;
            case 1:
                desc = "Success";   
                break;
            case 2:
                desc = "Success - with subsequence ORDERS become PENDING";
                break;
            default:
                desc = "Unknown Status: " + status;
                break;
        }
        return res.t(desc, msg);
    }

    /**
     * Joins the per-order tables and a response-code table. When responseID is -1, status and
     * orderTypeID pick one of four order methods; otherwise responseID alone picks the text,
     * status is not read, and orderTypeID only changes codes 1 and 82.
     */
    public static String getOrderReturnMessage(RS res, int status, String sMessage, String price, ControlManager control, int responseID, int orderTypeID)
    {
        if (responseID == -1)
        {
            // No response code: describe the status according to the order type
            switch (orderTypeID)
            {
                // orderTypeID 0 routes to getMarketOpenDesc, 1 to getMarketSettleDesc, which
                // receives no control, 2 to getLimitOpenOrderSetDesc and 3 to
                // getLimitStopOrderSetDesc.
                case 0:
                    return getMarketOpenDesc(res, status, sMessage, price, control);
                case 1:
                    return getMarketSettleDesc(res, status, sMessage, price);
                case 2:
                    return getLimitOpenOrderSetDesc(res, status, sMessage, price, control);
                case 3:
                    return getLimitStopOrderSetDesc(res, status, sMessage, price, control);
                // Any other type builds the text from status; for example orderTypeID 5 with
                // status 7 sends "Unknown Status: 7" with price.
                default:
                    return res.t("Unknown Status: " + status, price);
            }
        }
        else
        {
            String desc;
            // Same six defaults and control override as the order methods, read only on the
            // response-code path.
            int minPercent = 30;
            int minInterval = 10;
            int range = 1;
            int minBeforeMaturityDay = 30;
            int minAfterMaturityDay = 30;
            int bufferTime = 0;

            if (control != null)
            {
                minPercent = control.getFunctionCtrl().getInt("timeOrderBarrierRangePercent");
                minInterval = control.getFunctionCtrl().getInt("timeOrderMinInterval");
                range = control.getFunctionCtrl().getInt("timeOrderWeekRange");
                minBeforeMaturityDay = control.getFunctionCtrl().getInt("timeOrderMinBeforeDayend");
                minAfterMaturityDay = control.getFunctionCtrl().getInt("timeOrderMinAfterDayend");
                bufferTime = control.getFunctionCtrl().getInt("timeOrderProtection");
            }
           
            // One table serves all order types, so a number such as 13 here means only
            // size-exceeds-maximum, with no message-based override.
            switch (responseID)
            {
                case 9:
                    desc = "Batch Job Processing";
                    break;                
                case 1:
                    // Success picks the limit-order text for orderTypeID 2 or 3 and the plain
                    // order text for every other type, including 0 and 1.
                    if(orderTypeID==2 || orderTypeID==3)
                        desc = "Success_limit_order";
                    else
                        desc = "Success_Order";
                    break;
                case 2:
                    desc = "Success with Pending";
                    break;
                case 10:
                    desc = "Err_Invalid_Session_Override";
                    break;
                case 11:
                    desc = "Err_Market_Inactive_Fail";
                    break;
                case 12:
                    desc = "Err_Size_Below_Min";
                    break;
                case 13:
                    desc = "Err_Size_Exceed_Max";
                    break;
                case 14:
                    desc = "Invalid Multiple Lot Size";
                    break;
                case 15:
                    desc = "Err_Size_Exceed_Outstanding";
                    break;
                case 16:
                    desc = "Min Amount Reached";
                    break;
                case 17:
                    desc = "Max Amount Reached";
                    break;
                case 18:
                    desc = "Err_Miss_Acct_Bal_Fail";
                    break;
                case 80:                    
                    desc = "Insufficient Buying Power";                    
                    break;               
                // Code 82 splits by type the same way: 2 or 3 give the insufficient-VM key, every
                // other type the insufficient-EM key.
                case 82:
                    if(orderTypeID==2 || orderTypeID==3)
                        desc = "Err_Insuff_VM_Fail";                    
                    else
                        desc = "Err_Insuff_EM_Fail";                
                    break;                                  
                case 81:                    
                    desc = "Insufficient Buying Power (Time Order)";                    
                    break;                
                case 83:
                    desc = "Err_Insuff_EM_Hedge_Settle";                    
                break;
                case 84:
                    desc = "Insufficient Balance";
                    break;
                case 19:
                    desc = "Err_Transaction_Fail";
                    break;
                case 20:
                    desc = "Transaction Error - Failed to get latest quote price";                                        
                    break;
                case 23:
                    desc = "Max Holding Per Product Reached";
                    break;
                // 24 and 25 give the same net-open-size text.
                case 25:
                    desc = "Max. Net Open Size Limit Reached";
                    break;
                case 24:
                    desc = "Max. Net Open Size Limit Reached";
                    break;                
                case 27:
                    desc = "Invalid Limit Stop Status";
                    break;                
                case 40:
                    desc = "No open is allowed";
                    break;
                case 41:
                    desc = "Short sell is not allowed";
                    break;
                        
                // Codes 255 to 270 use full sentences except 252, 262, 264, 265 and 267, which
                // reuse keys from the per-order tables.
                case 255:
                    desc = "Client Position Was Changed";                    
                    break;
                case 256:
                    desc = "Overwritten by another transaction";
                    break;
                case 257:
                    desc = "The order may possibly be handled by other dealer";
                    break;
                case 26:
                    desc = "Err_Outstanding_Size";
                    break;
                    
                case 28:
                    desc = "Err_Outstanding_Size_Limit_Reach";
                    break;
                case 268:
                    desc = "Not allowed to place an EFP settle order";
                    break;
                case 269:
                    desc = "Limit Order with Stop Price only is not allowed for this product";
                    break;
                case 270:
                    desc = "Order already Exercised or Expired";
                    break;
                case 51:
                    desc = "Client Is Not Allowed To Trade";
                    break;
                case 52:
                    desc = "Agent Is Not Allowed To Trade";
                    break;
                case 53:
                    desc = "DSCS Is Not Allowed To Trade";
                    break;
                case 54:
                    desc = "Dealer Is Not Allowed To Trade";
                    break;
                case 30:
                    desc = "Err_Open_Order_On_Maturity_Day";
                    break;
                case 31:
                    desc = "Err_No_Order_On_Market_Closed";
                    break;
                case 32:
                    desc = "Err_No_Order_On_Market_Holiday";
                    break;
                case 33:
                    desc = "Err_No_Order_During_Time_Break";
                    break;
                case 22:
                    desc = "Order Not Found";                    
                    break;
                                        
                case 251:
                    desc = "Limit Order was not found";                    
                    break;      
                    
                case 252:
                    desc = "Err_Price_Reached";                    
                    break;          
                case 260:
                    desc = "Order number Exists";                    
                    break;      
                case 211:
                    desc = "Payout Rate Changed";
                    break;
                // 212 and 213 carry a %1% marker in their text; the value sent with it is the
                // caller's price, since neither code substitutes a setting.
                case 212:
                    desc = "Order price shouldn't beyond from market price by %1%";
                    break;  
                case 213:
                    desc = "Limit Price shouldn't beyond from market price by %1%";
                    break;                    
                case 258:
                    desc = "Size is smaller than total settled size";
                    break;
                case 259:
                    desc = "Side cannot be change - Exist partially/fully settled order";
                    break;
                case 311:
                    desc = "Err_Order_Fully_Settled";
                    break;
                case 264:
                    desc = "Err_Pending_Or_Requote";
                    break;
                case 262:
                    desc = "Err_Process_By_Other_Fail";
                    break;    
                case 261:
                    desc = "Invalid Record Date";
                    break;                    

                case 266:
                    desc = "Invalid Hit Order - Ignored by another transaction";
                    break;   
                case 265:
                    desc = "Err_Invalid_Limit_Open_Info";
                    break;
                case 267:
                    desc = "Err_Size_Exceed_Outstanding";
                    break;
                            
                // Time-order codes replace price with a setting exactly as in the per-order
                // methods; with a null control, 65 sends "10".
                case 61:
                    desc = "Err_Time_Order_Not_Allowed";
                    break;
                case 62:
                    desc = "Err_Time_Excess_Minute_Range";
                    price = String.valueOf(minInterval);                
                    break;
                case 63:
                    desc = "Err_Time_Upper_Must_Greater_Than_Lower";
                    break;
                case 64:
                    desc = "Err_Time_Only_Minute_Precision_Allowed";
                    break;
                case 65:
                    desc = "Err_Time_Only_X_Minute_Interval_Allowed";
                    price = String.valueOf(minInterval);                
                    break;
                case 66:
                    desc = "Err_Time_Upper_Only_X_Down_Price_Allowed";
                    price = String.valueOf(minPercent);                
                    break;
                case 67:
                    desc = "Err_Time_Upper_Only_X_Up_Price_Allowed";
                    price = String.valueOf(minPercent);                
                    break;
                case 68:
                    desc = "Err_Time_Lower_Only_X_Up_Price_Allowed";
                    price = String.valueOf(minPercent);                
                    break;
                case 69:
                    desc = "Err_Time_Lower_Only_X_Down_Price_Allowed";
                    price = String.valueOf(minPercent);                
                    break;                                
                case 70:
                    desc = "Err_Time_Only_X_Minute_After_Day_End_Allowed";
                    price = String.valueOf(minAfterMaturityDay);
                    break;
                case 71:
                    desc = "Err_Time_Only_X_Minute_Before_Day_End_Allowed";
                    price = String.valueOf(minBeforeMaturityDay);
                    break;
                case 72:
                    desc = "Err_Time_Excess_Week_Range";
                    price = String.valueOf(range);
                    break;                
                case 73:
                    desc = "Err_Time_Only_X_Minute_After_Protection";
                    price = String.valueOf(bufferTime);
                    break;                

                // 100 gives the short "Odd Price" text here, not the longer limit/stop text of the
                // per-order tables.
                case 100:
                    desc = "Odd Price";
                    break;
                case 110:
                    desc = "Err_Diff_Must_Below_OCO";
                    break;
                case 120:
                    desc = "Err_Limit_Must_Above_Market";
                    break;
                case 130:
                    desc = "Err_Stop_Must_Below_Market";
                    break;
                case 140:
                    desc = "Err_Limit_Must_Below_Market";
                    break;
                case 150:
                    desc = "Err_Stop_Must_Above_Market";
                    break;
                    
                case 160:
                    desc = "Err_SLTP_Diff_Must_Below_OCO";
                    break;
                case 170:
                    desc = "Err_Stop_Loss_Must_Above_Open_Price";
                    break;
                case 180:
                    desc = "Err_Take_Profit_Must_Below_Open_Price";
                    break;
                case 190:
                    desc = "Err_Stop_Loss_Must_Below_Open_Price";
                    break;
                case 200:
                    desc = "Err_Take_Profit_Must_Above_Open_Price";
                    break;
                // 201 wraps the key and the code in double brackets, giving
                // "[[Err_Market_Price_Changed]][[(201)]]", while 210 gives the bare key.
                case 201:
                    desc = "[[Err_Market_Price_Changed]][[(" + responseID + ")]]";
                    break;
                case 210:
                    desc = "Err_Market_Price_Changed";
                    break;
                case 202:
                    desc = "CS Order excess Limit";
                    break;
                      
                case 301:
                    desc = "Err_Invalid_Batch_Request";                    
                    break;
                case 302:
                    desc = "Err_Size_Exceed_Batch_Max";                    
                    break;
                case 310:
                    desc = "Err_Pending_Or_Requote";                    
                    break;
                // 215 to 219 share the bracketed form with their own number; responseID 217 yields
                // "[[Err_Market_Price_Changed]][[(217)]]".
                case 216:
                case 217:
                case 215:
                case 218:   
                case 219:         
                    desc = "[[Err_Market_Price_Changed]][[(" + responseID + ")]]";
                    break;
                    
                default:                    
                    // An unknown response code takes res.t of the caller's sMessage and appends
                    // the code in parentheses, such as " (999)"; that whole string then goes
                    // through res.t again below with price.
                    desc = res.t(sMessage) + " (" + responseID + ")";
                    break;
            }
                                    
            // price is the caller's value unless a time-order code replaced it with a setting.
            return res.t(desc, price);
        }        
        
    }
}
