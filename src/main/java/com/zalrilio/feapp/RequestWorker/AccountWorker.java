/*
 * Builds named remote commands for account work (logins and logouts, passwords, two-factor and SMS
 * settings, client lists, balances, order statements, withdrawals and transfers, cluster lists,
 * margin limits and payout rates) and sends them through the shared ControlManager. Each sending
 * method creates a RequestCmd from a command name and a number, appends arguments in the exact
 * order the receiving side reads them, calls sendRequestReply and casts the Serializable reply to
 * FXLogin, FXResultSet or Integer. The createCommand... methods only build a request and return it
 * unsent, so the caller must dispatch it. Booleans travel as 1 or 0, and date strings get
 * TIME_START or TIME_END appended. The only state is the ControlManager reference given at
 * construction, which is also read at call time for session, login, user and branch values.
 */
package com.zalrilio.feapp.RequestWorker;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXException;
import com.zalrilio.model.FXLogin;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.RequestCmd;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no state beyond the ControlManager reference, so one instance can serve any number of
 * calls. No method catches anything, so every exception from sendRequestReply or from a reply cast
 * reaches the caller.
 */
public class AccountWorker {

    /**
     * Appended to a bare date string to mark the start of that day, so a date d is sent as d
     * followed by " 00:00:00.000". The single-day getters use it, and the monthly commands use it
     * for their start bound.
     */
    public static final String TIME_START = " 00:00:00.000";
    /**
     * Appended only to the end date of the monthly commands to close the range on that day; the
     * single-day getters never use it.
     */
    public static final String TIME_END = " 23:59:59.099";
    
    /**
     * A single logger is shared by all instances. Replies are mostly logged at INFO, and the
     * limit-order queries log their arguments at WARNING before sending.
     */
    private static Logger logger = Logger.getLogger("AccountWorker");
    //-----------------------------------------------------------------
    private ControlManager             controlManager;
    //-----------------------------------------------------------------
    
    public AccountWorker(ControlManager controlManager) {
        // Every sending method uses this reference. Session ID, login ID, user code, branch code
        // and agent status are read from it at each call rather than cached here.
        this.controlManager = controlManager;
    }

    //----------------------------------------------------------------------------------------------------------------
    // Login
    
    public FXLogin loginUser(String userCode, String password, boolean forceOverride) throws IOException, FXException {
        // Arguments go as user code, password, then the override flag as 1 or 0; for example,
        // forceOverride true sends 1.
        RequestCmd request = new RequestCmd("loginUserEx2", 2);
        request.append(userCode);
        request.append(password);
        request.append(forceOverride ? 1 : 0);
        
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spUserLogin:" + reply);
        
        // A reply equal to the string Invalid Session! maps to null. Any other reply is cast to
        // FXLogin, so a null reply also returns null, while a reply of another type throws
        // ClassCastException.
        if ("Invalid Session!".equals(reply)) {
            return null;
        } else {
            return (FXLogin)reply;
        }
    }

    public FXLogin loginBSUser(String userCode, String password) throws IOException, FXException {
        // Uses the same reply handling as loginUser but sends only user code and password, with no
        // override flag.
        RequestCmd request = new RequestCmd("loginUserByBS", 2);
        request.append(userCode);
        request.append(password);
        
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spUserLoginBS:" + reply);
        
        if ("Invalid Session!".equals(reply)) {
            return null;
        } else {
            return (FXLogin)reply;
        }
    }

    public FXLogin loginUserByFrontEnd(String userCode, String password, boolean forceOverride, String frontEndInfo) throws IOException, FXException {
        // Same as loginUser with the front-end info string appended last. Arguments are read by
        // position, so this order must stay.
        RequestCmd request = new RequestCmd("loginUserByFrontEndEx2", 2);
        request.append(userCode);
        request.append(password);
        request.append(forceOverride ? 1 : 0);
        request.append(frontEndInfo);
        
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spUserLoginByFrontEnd:" + reply);
        
        if ("Invalid Session!".equals(reply)) {
            return null;
        } else {
            return (FXLogin)reply;
        }
    }
    
    public FXLogin loginUserByAutoSwitch(String userCode, String password, boolean forceOverride, String autoSwitchInfo) throws IOException, FXException {
        // Same layout as loginUserByFrontEnd, with the auto-switch info in the last place.
        RequestCmd request = new RequestCmd("loginUserByAutoSwitch", 2);
        request.append(userCode);
        request.append(password);
        request.append(forceOverride ? 1 : 0);
        request.append(autoSwitchInfo);
        
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spUserLoginByAutoSwitch:" + reply);
        
        if ("Invalid Session!".equals(reply)) {
            return null;
        } else {
            return (FXLogin)reply;
        }
    }

    public int loginClientUserByAutoSwitch(String userCode, String sessionId, int bOnline) throws IOException, FXException {
        // Sends user code, session ID and the online flag; unlike the boolean flags elsewhere,
        // bOnline is an int passed through unchanged.
        RequestCmd request = new RequestCmd("spUserLoginClientByAutoSwitch", 1);
        request.append(userCode);
        request.append(sessionId);
        request.append(bOnline);
        
        Serializable reply = controlManager.sendRequestReply(request);
        // The reply is unboxed to int, so a null reply throws NullPointerException and a
        // non-Integer one throws ClassCastException. The log line joins getAbsoluteCmd() directly
        // to the result.
        int result = (Integer)reply;
        logger.info(String.valueOf(request.getAbsoluteCmd()) + result);
        
        return result;
    }

    public FXResultSet loginUserByFrontEndTest(boolean forceOverride, String frontEndInfo) throws IOException, FXException {
        // Sends no user code or password, only the override flag as 1 or 0 and the front-end info.
        // The reply comes back as a raw FXResultSet instead of an FXLogin.
        RequestCmd request = new RequestCmd("spLoginUserByFrontEndTest", 2);
        request.append(forceOverride ? 1 : 0);
        request.append(frontEndInfo);
        // The arguments are logged before sending, so they are recorded even if the send throws.
        logger.info("spUserLoginByFrontEndTest:" + (forceOverride ? 1 : 0) + "," + frontEndInfo);
        
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spUserLoginByFrontEndTest:" + reply);
        
        return (FXResultSet)reply;
    }

    public FXLogin loginUserByCS(String userCode, String password, boolean bRegister, boolean monitorClient, String csInfo) throws IOException, FXException {
        // Two flags sit between the password and the info string, register then monitor, each as 1
        // or 0; for example, bRegister true and monitorClient false send 1 then 0.
        RequestCmd request = new RequestCmd("loginUserByCSEx", 2);
        request.append(userCode);
        request.append(password);
        request.append(bRegister?1:0);
        request.append(monitorClient?1:0);
        request.append(csInfo);
        
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spUserLoginByCS:" + reply);
        
        if ("Invalid Session!".equals(reply)) {
            return null;
        } else {
            return (FXLogin)reply;
        }
    }

    public int loginClientByAgent(String userCode, String sessionId, int bOnline, String macAddress) throws IOException, FXException {
        // Same first three arguments as loginClientUserByAutoSwitch plus the MAC address last,
        // sent under a different command name.
        RequestCmd request = new RequestCmd("spUserLoginClient", 1);
        request.append(userCode);
        request.append(sessionId);
        request.append(bOnline);
        request.append(macAddress);
        
        Serializable reply = controlManager.sendRequestReply(request);
        int result = (Integer)reply;
        logger.info("spUserLoginClient:" + result);
        
        return result;
    }

    public int logoutClientByAgent(String userCode, String sessionId, int bOnline) throws IOException, FXException {
        // Repeats loginClientByAgent's first three arguments without the MAC address. The result
        // is unboxed to int, so a null reply throws.
        RequestCmd request = new RequestCmd("spUserLogoutClient", 1);
        request.append(userCode);
        request.append(sessionId);
        request.append(bOnline);
        
        Serializable reply = controlManager.sendRequestReply(request);
        int result = (Integer)reply;
        logger.info("spUserLogoutClient:" + result);
        
        return result;
    }

    public FXResultSet getUserSessionOverrideCheckByAgent(String userCode, int checkType) throws IOException, FXException {
        // checkType follows the user code unchanged, and the reply is returned as an FXResultSet
        // without any rows being read.
        RequestCmd request = new RequestCmd("spUserSessionOverrideCheckByAgent", 2);
        request.append(userCode);
        request.append(checkType);
        
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spUserSessionOverrideCheckByAgent:" + reply);
        
        return (FXResultSet)reply;
    }

    //----------------------------------------------------------------------------------------------------------------
    // Password
 
    public int setUserPassword(String userCode, boolean isAgent, String oldPassword, String newPassword) throws IOException, FXException {
        // Order is user code, agent flag as 1 or 0, old password, new password. Swapping the two
        // passwords would still send but would reverse their roles.
        RequestCmd request = new RequestCmd("spUserPasswordSet", 1);
        request.append(userCode);
        request.append(isAgent ? 1 : 0);
        request.append(oldPassword);
        request.append(newPassword);
        
        Serializable reply = controlManager.sendRequestReply(request);
        int result = (Integer)reply;
        // Only the reply is logged, never the passwords.
        logger.info("spUserPasswordSet"+reply);
 
        return result;
    }
    
    public int setUserAgentPassword(String userCode, boolean isAgent, String oldPassword, String newPassword) throws IOException, FXException {
        // Identical argument layout to setUserPassword, sent under the agent password command.
        RequestCmd request = new RequestCmd("spUserAgentPasswordSet", 1);
        request.append(userCode);
        request.append(isAgent ? 1 : 0);
        request.append(oldPassword);
        request.append(newPassword);
        
        Serializable reply = controlManager.sendRequestReply(request);
        int result = (Integer)reply;
        logger.info("spUserAgentPasswordSet"+reply);
 
        return result;
    }
    
    public int storeUserSecretKey(String sSecretKey, boolean bTwoFactorEnabled) throws Exception {
        // Keyed by controlManager.getLoginID() rather than a user-code argument, so it always acts
        // on the current login.
        RequestCmd request = new RequestCmd("spBOSecretKeySet", 1);
        request.append(controlManager.getLoginID());
        request.append(sSecretKey);
        request.append(bTwoFactorEnabled ? 1 : 0);
        
        // The reply is unboxed with intValue(), so a null reply throws NullPointerException.
        Integer reply = (Integer)controlManager.sendRequestReply(request);
        
        return reply.intValue();
    }
    
    
    
    public int setSMSEnable(boolean isAgent, int bEnableSMS) throws IOException, FXException { 
        // Uses a generic parameter-set layout: agent flag, session ID, parameter name, data type,
        // the value as text, and a trailing NA.
        RequestCmd request = new RequestCmd("spClientAgentParameterSet", 1);
        request.append(isAgent ? 1 : 0);
        request.append(controlManager.getSessionID());
        request.append("bEnableSMS");
        request.append("bit");
        // The int is turned into text, so 1 becomes "1", whereas setOTPEnable appends its int
        // value directly.
        request.append(Integer.toString(bEnableSMS));
        request.append("NA");
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spClientAgentParameterSet: "+reply);
        int result = (Integer) reply;

        return result;
    }
    
    public int setOTPEnable(boolean isAgent, int bEnable) throws IOException, FXException { 
        int result = 0;
        RequestCmd request;
        // The agent flag picks which command is built. Both then get the same six arguments, which
        // start with user code and branch code instead of a session ID.
        if(isAgent)
            request = new RequestCmd("spBOAgentParameterSet", 1);
        else
            request = new RequestCmd("spBOClientParameterSet", 1);
        // These prints go to standard output in addition to the logger, showing the chosen command
        // and the values about to be sent.
        System.out.println("SP chosen: "+request);  
        System.out.println("getUserCode(): "+controlManager.getUserCode());
        System.out.println("getBranchCode(): "+controlManager.getBranchCode());
        System.out.println("bEnable: "+bEnable);
        request.append(controlManager.getUserCode());
        request.append(controlManager.getBranchCode());
        request.append("bEnableOTP");
        request.append("bit");
        request.append(bEnable);
        request.append("NA");
        Serializable reply = controlManager.sendRequestReply(request);     
        result = (Integer) reply;
        logger.info("spBOClientParameterSet"+reply);
        return result;
    }
    
    public String getUserSecretKey() throws Exception{
        // Looks up the current login by controlManager.getLoginID() and reads the sOTPSecret
        // column of the first row.
        RequestCmd request = new RequestCmd("spBOLoginGet", 2);
        request.append(controlManager.getLoginID());
        
        Serializable reply = controlManager.sendRequestReply(request);
        FXResultSet rs = (FXResultSet)reply;
        // Moves the cursor onto the first row before any column is read.
        rs.next();
        // A null secret yields the literal string ERROR, so callers compare against that text
        // rather than test for null.
        if(rs.getString("sOTPSecret") == null){
            return "ERROR";
        }
        return rs.getString("sOTPSecret");
    }
    
    public int getOTPEnabled() throws FXException, IOException,Exception{
        RequestCmd request;
        // Arguments are the session ID, the fixed value 3, a user level, branch code, the
        // parameter name bEnableOTP and user code, in that order.
        request = new RequestCmd("spBOParameterSettingGet",2);
        
request.append(controlManager.getSessionID());
request.append(3);
if(controlManager.isAgent()){
    request.append(1); //user level untuk agent 1
}else{
    request.append(2); //user level untuk client 2
}
request.append(controlManager.getBranchCode());
request.append("bEnableOTP");
request.append(controlManager.getUserCode());

Serializable reply = controlManager.sendRequestReply(request);
FXResultSet rs = (FXResultSet)reply;
// An empty result set is reported as 0, the same value a stored 0 would give.
if(rs.size() == 0){
    return 0;    
}
rs.next();
// sValue arrives as text and is parsed, so "1" gives 1; a non-numeric or null value throws
// NumberFormatException.
return Integer.parseInt(rs.getString("sValue"));      
        
    }
    
    
    
    //----------------------------------------------------------------------------------------------------------------
    // Agent
    
    public FXResultSet getClientListForAgentLogin(String userCode) throws IOException, FXException {
        // Only the user code is sent, and the result set is passed back unread.
        RequestCmd request = new RequestCmd("spClientListForAgentLogin", 2);
        request.append(userCode);
        
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spClientListForAgentLogin:" + reply);
        
        return (FXResultSet)reply;
    }

    public FXResultSet getClientListWithEffMarginByAgent(String agentUserCode) throws IOException, FXException {
        // Sends the agent's user code alone and returns the rows unread.
        RequestCmd request = new RequestCmd("spClientListWithEffMarginByAgentGet", 2);
        request.append(agentUserCode);
        
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spClientListWithEffMarginByAgentGet:" + reply);
        
        return (FXResultSet)reply;
    }

    public Integer getBranchCurrencyType(int branchCode) throws IOException, FXException {
        // Built with the same number 2 as the result-set queries, but the reply is cast to
        // Integer, so any other reply type throws ClassCastException.
        RequestCmd request = new RequestCmd("getBranchCurrencyType", 2);
        request.append(branchCode);
        
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("getBranchCurrencyType:" + reply);
        
        return (Integer)reply;
    }

    
    
    //----------------------------------------------------------------------------------------------------------------
    // Account Balance

    public FXResultSet getAccountBalance(String accountCode, int accountType, String date) throws IOException, FXException {
        // The date gets TIME_START, so only the day's starting instant is sent. The date string
        // must therefore carry no time part of its own.
        RequestCmd request = new RequestCmd("spAccountBalanceGet", 2);
        request.append(accountCode);
        request.append(accountType);
        request.append(date+TIME_START);

        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spAccountBalanceGet:" + reply);
        
        return (FXResultSet)reply;
    }

    public RequestCmd createCommandAccountBalanceMonthlyGet(String accountCode, int accountType, String startDate, String endDate) {
        // Built but not sent; the caller passes it to sendRequestReply. Both dates come first,
        // start with TIME_START and end with TIME_END, then account code and type, which is the
        // reverse of the single-day getters.
        RequestCmd request = new RequestCmd("spAccountStatementMonthlyAccountGet", 2);
        request.append(startDate+TIME_START);
        request.append(endDate+TIME_END);
        request.append(accountCode);
        request.append(accountType);
        
        return request;
    }

    //----------------------------------------------------------------------------------------------------------------
    // Outstanding Order

    public FXResultSet getAccountOutstandingOrder(String accountCode, int accountType, String date) throws IOException, FXException {
        // The overload with period sends these same three arguments when period is 0.
        RequestCmd request = new RequestCmd("spAccountStatementOutstandingOrderGet", 2);
        request.append(accountCode);
        request.append(accountType);
        request.append(date+TIME_START);

        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spAccountStatementOutstandingOrderGet"+reply);
        
        return (FXResultSet)reply;
    }

    public FXResultSet getAccountLimitOpenOrder(String accountCode, boolean isAgentAccount, String symbol, int orderStatus, String startDate, String endDate) throws IOException, FXException {
        // The agent flag is taken from controlManager.isAgent(). Order status, symbol and both
        // dates follow as given, with no time suffixes, then a trailing 1.
        RequestCmd request = new RequestCmd("spAccountStatementMonthlyLimitOpenOrderGet", 2);
        request.append(accountCode);
        request.append(controlManager.isAgent() ? 1 : 0);
        request.append(orderStatus);
        request.append(symbol);
        request.append(startDate);
        request.append(endDate);
        request.append(1);
        
        // Arguments are logged at WARNING before sending; the INFO line after the send records
        // only the command name, not the reply.
        logger.log(Level.WARNING, "spAccountStatementMonthlyLimitOpenOrderGet" + accountCode +" "+ orderStatus+" "+symbol+" "+startDate+" "+endDate);
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spAccountStatementMonthlyLimitOpenOrderGet");
        
        return (FXResultSet)reply;
    }
    
    public FXResultSet getAccountLimitSettleOrder(String accountCode, boolean isAgentAccount, String symbol, int orderStatus, String startDate, String endDate) throws IOException, FXException {
        // Same layout as getAccountLimitOpenOrder, sent under the stop-order command.
        RequestCmd request = new RequestCmd("spAccountStatementMonthlyLimitStopOrderGet", 2);
        request.append(accountCode);
        request.append(controlManager.isAgent() ? 1 : 0);
        request.append(orderStatus);
        request.append(symbol);
        request.append(startDate);
        request.append(endDate);
        request.append(1);
        
        logger.log(Level.WARNING, "spAccountStatementMonthlyLimitStopOrderGet" + accountCode +" "+ orderStatus+" "+symbol+" "+startDate+" "+endDate);
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spAccountStatementMonthlyLimitStopOrderGet");
        
        return (FXResultSet)reply;
    }
    
    /**
     * A period of 0 leaves the fourth argument out, so the request matches the three-argument
     * overload. Period 3 sends account code, type, date with TIME_START, then 3.
     */
    public FXResultSet getAccountOutstandingOrder(String accountCode, int accountType, String date, int period) throws IOException, FXException {
        RequestCmd request = new RequestCmd("spAccountStatementOutstandingOrderGet", 2);
        request.append(accountCode);
        request.append(accountType);
        request.append(date+TIME_START);
        if(period != 0){
            request.append(period);
        }

        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spAccountStatementOutstandingOrderGet"+reply);
        
        return (FXResultSet)reply;
    }

    public RequestCmd createCommandAccountOutstandingOrderMonthlyGet(String accountCode, int accountType, String startDate, String endDate) {
        // Same date-first layout as createCommandAccountBalanceMonthlyGet; nothing is sent here.
        RequestCmd request = new RequestCmd("spAccountStatementMonthlyOutstandingOrderGet", 2);
        request.append(startDate+TIME_START);
        request.append(endDate+TIME_END);
        request.append(accountCode);
        request.append(accountType);
        
        return request;
    }

    /**
     * Adds period as a fifth argument only when it is non-zero, so period 0 builds exactly the
     * four-argument command.
     */
    public RequestCmd createCommandAccountOutstandingOrderMonthlyGet(String accountCode, int accountType, String startDate, String endDate, int period) {
        RequestCmd request = new RequestCmd("spAccountStatementMonthlyOutstandingOrderGet", 2);
        request.append(startDate+TIME_START);
        request.append(endDate+TIME_END);
        request.append(accountCode);
        request.append(accountType);
        if(period != 0){
            request.append(period);
        }
        
        return request;
    }

    //----------------------------------------------------------------------------------------------------------------
    // Settle Order

    public FXResultSet getAccountStatementSettleOrder(String accountCode, int accountType, String date) throws IOException, FXException {
        // Sends account code, type and day start, the same layout as the other single-day
        // statement getters.
        RequestCmd request = new RequestCmd("spAccountStatementSettleOrderGet", 2);
        request.append(accountCode);
        request.append(accountType);
        request.append(date+TIME_START);
        
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spAccountStatementSettleOrderGet:" + reply);
        
        return (FXResultSet)reply;
    }
    
    /**
     * The optional period follows the same rule as getAccountOutstandingOrder: it is appended only
     * when non-zero.
     */
    public FXResultSet getAccountStatementSettleOrder(String accountCode, int accountType, String date, int period) throws IOException, FXException {
        RequestCmd request = new RequestCmd("spAccountStatementSettleOrderGet", 2);
        request.append(accountCode);
        request.append(accountType);
        request.append(date+TIME_START);
        if(period != 0){
            request.append(period);
        }
        
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spAccountStatementSettleOrderGet:" + reply);
        
        return (FXResultSet)reply;
    }

    public FXResultSet getAccountStatementEFPOrder(String accountCode, int accountType, String date) throws IOException, FXException {
        // Same single-day layout under the EFP order command; this one has no period overload.
        RequestCmd request = new RequestCmd("spAccountStatementEFPOrderGet", 2);
        request.append(accountCode);
        request.append(accountType);
        request.append(date+TIME_START);
        
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spAccountStatementEFPOrderGet:" + reply);
        
        return (FXResultSet)reply;
    }

    public RequestCmd createCommandAccountStatementSettleOrderMonthlyGet(String accountCode, int accountType, String startDate, String endDate) {
        // Date range first, then account; the request is returned unsent for the caller to
        // dispatch.
        RequestCmd request = new RequestCmd("spAccountStatementMonthlySettleOrderGet", 2);
        request.append(startDate+TIME_START);
        request.append(endDate+TIME_END);
        request.append(accountCode);
        request.append(accountType);
        
        return request;
    }
    
    /**
     * Follows the same period rule as the outstanding-order variant, where 0 omits the fifth
     * argument.
     */
    public RequestCmd createCommandAccountStatementSettleOrderMonthlyGet(String accountCode, int accountType, String startDate, String endDate, int period) {
        RequestCmd request = new RequestCmd("spAccountStatementMonthlySettleOrderGet", 2);
        request.append(startDate+TIME_START);
        request.append(endDate+TIME_END);
        request.append(accountCode);
        request.append(accountType);
        if(period != 0){
            request.append(period);
        }
        
        return request;
    }

    public RequestCmd createCommandAccountStatementEFPOrderMonthlyGet(String accountCode, int accountType, String startDate, String endDate) {
        // Same layout as the settle-order monthly command, without a period option.
        RequestCmd request = new RequestCmd("spAccountStatementMonthlyEFPOrderGet", 2);
        request.append(startDate+TIME_START);
        request.append(endDate+TIME_END);
        request.append(accountCode);
        request.append(accountType);
        
        return request;
    }
    
    
    //----------------------------------------------------------------------------------------------------------------
    // Transfer/Deposit/Withdraw
    
    public int withdraw(String userCode, boolean isAgent, String transferDest, int currencyType, BigDecimal amount, String password) throws IOException, FXException {
        // Order is user code, agent flag, destination, currency type, amount as a BigDecimal, then
        // the password last. The reply is unboxed to int without being logged.
        RequestCmd request = new RequestCmd("spClientFundExSet", 1);
        request.append(userCode);
        request.append(isAgent ? 1 : 0);
        request.append(transferDest);
        request.append(currencyType);
        request.append(amount);
        request.append(password);
        
        Serializable reply = controlManager.sendRequestReply(request);
        int result = (Integer)reply;
        
        return result;
    }

    //----------------------------------------------------------------------------------------------------------------
    // CS
    
    public FXResultSet manageCSClusterList(String clusterCode, int operation, String clusterName, boolean bNasability, boolean bAlphabetic) throws IOException, FXException {
        // operation follows the cluster code as a plain int, then the name and two flags as 1 or
        // 0; the reply is returned as a result set.
        RequestCmd request = new RequestCmd("spCSClusterListManage", 2);
        request.append(clusterCode);
        request.append(operation);
        request.append(clusterName);
        request.append(bNasability ? 1 : 0);
        request.append(bAlphabetic ? 1 : 0);
        
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("manageCSClusterList:" + reply);
        
        return (FXResultSet)reply;
    }

    public FXResultSet getCSClusterList(String clusterCode, int bNasability) throws IOException, FXException {
        // Here bNasability is already an int and is sent as given, unlike manageCSClusterList,
        // which converts a boolean.
        RequestCmd request = new RequestCmd("spCSClusterListGet", 2);
        request.append(clusterCode);
        request.append(bNasability);

        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spCSClusterListGet:" + reply);
        
        return (FXResultSet)reply;
    }

    public int setCSClusterList(String clusterCode, int bNasability, String clusterName, int orderNo, String currencyCode) throws IOException, FXException {
        // Sends five arguments in fixed order, ending with the currency code. The reply is logged
        // before the int cast, so an unexpected reply is recorded even when the cast throws.
        RequestCmd request = new RequestCmd("spCSClusterListSet", 1);
        request.append(clusterCode);
        request.append(bNasability);
        request.append(clusterName);
        request.append(orderNo);
        request.append(currencyCode);        
        
        Serializable reply = controlManager.sendRequestReply(request);
        logger.info("spCSClusterListSet:" + reply);
        int result = (Integer)reply;

        return result;
    }

    //----------------------------------------------------------------------------------------------------------------
    // Transfer/Intern

    public FXResultSet checkInternTransfer(String accountFrom, String accountTo, int currencyType) throws IOException, FXException {
        // Sends source, destination and currency type, and returns the result set unread and
        // unlogged.
        RequestCmd request = new RequestCmd("spCheckInternalLink", 2);
        request.append(accountFrom);
        request.append(accountTo);
        request.append(currencyType);
        
        Serializable reply = controlManager.sendRequestReply(request);
        
        return (FXResultSet)reply;
    }
    
    public int transfer(String userCode, boolean isAgent, String transferSrc, int currencyType, String transferDest, BigDecimal amount) throws IOException, FXException {
        // The source account comes before the currency type and the destination after it, so the
        // two account strings are not adjacent. The amount goes last as a BigDecimal.
        RequestCmd request = new RequestCmd("spClientFundInternalTransferSet", 1);
        request.append(userCode);
        request.append(isAgent ? 1 : 0);
        request.append(transferSrc);
        request.append(currencyType);
        request.append(transferDest);
        request.append(amount);
        
        Serializable reply = controlManager.sendRequestReply(request);
        int result = (Integer)reply;
        
        return result;
    }

    //----------------------------------------------------------------------------------------------------------------
    // Margin
 
    public FXResultSet getClientClusterView(int bShowNasability, String clusterCode, boolean bShowClientGroup) throws IOException, FXException {
        // The session ID from controlManager comes first, then the show flag as given, the cluster
        // code, and the client-group flag converted to 1 or 0.
        RequestCmd request = new RequestCmd("spUserClientClusterViewGet", 2);
        request.append(controlManager.getSessionID());
        request.append(bShowNasability);
        request.append(clusterCode);
        request.append(bShowClientGroup?1:0);
        
        Serializable reply = controlManager.sendRequestReply(request);
        
        return (FXResultSet)reply;
    }
    
    public int getClientMaxSizeNetOpen(String userCode, boolean isAgent, String productCode, int orderType) throws IOException, FXException {
        // Product code and order type follow the user code and agent flag. The reply is unboxed to
        // int, so a null reply throws NullPointerException.
        RequestCmd request = new RequestCmd("spClientMaxSizeNetOpenGet", 1);
        request.append(userCode);
        request.append(isAgent ? 1 : 0);
        request.append(productCode);
        request.append(orderType);
        
        Serializable reply = controlManager.sendRequestReply(request);
        int result = (Integer)reply;
        
        return result;
    }

    //----------------------------------------------------------------------------------------------------------------
    // Package
    
    public FXResultSet getOptionRate(int packageId, Timestamp serverTime, int countryId) throws IOException, FXException {
        // Sends the session ID, package ID, server time as a Timestamp and country ID, and returns
        // the result set unread.
        RequestCmd request = new RequestCmd("spPayoutRateGet", 2);
        request.append(controlManager.getSessionID());
        request.append(packageId);
        request.append(serverTime);
        request.append(countryId);
        
        Serializable reply = controlManager.sendRequestReply(request);
        
        return (FXResultSet)reply;
    }
    
}
