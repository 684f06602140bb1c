/*
 * Builds RequestCmd parameter lists for procedures that open, settle, combine-settle, hedge-settle
 * and requote market orders and open option orders. Methods named createCommand... only assemble
 * and return a command. The others build one command and send it once through the ControlManager
 * given at construction. Their reply is cast to FXResultSet, or to Integer in requoteMarketOrder.
 * openMarketOrder is the only sender that reuses a builder. Values are appended in a fixed order
 * with booleans sent as 1 or 0, so each overload's order defines the layout the server receives.
 */
package com.zalrilio.feapp.RequestWorker;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXException;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.RequestCmd;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.logging.Logger;

public class MarketOrderWorker {
    private static Logger logger = Logger.getLogger("MarketOrderWorker");
    /**
     * Used only by the sending methods; the builders leave it untouched.
     */
    private ControlManager controlManager;
    
    /** Creates a new instance of MarketOrderWorker */
    public MarketOrderWorker(ControlManager controlManager) {
        this.controlManager = controlManager;
    }
    
    public FXResultSet openMarketOrder(String cAccount, boolean bTrueAcct, String cSymbol, int iType, int iSide, boolean iApprovalVal, int iQuantity,
                                       BigDecimal cOpenPrice, BigDecimal cStopLossPrice, boolean bTakeProfitVal, BigDecimal cTakeProfitPrice, BigDecimal cTrailingOffset, String cServerIP, int iHedgingLogID) throws IOException, FXException {
        
        // Delegates to createCommandOpenMarketOrder so opening and pre-building share one layout;
        // any change to that builder changes what this method sends.
        RequestCmd requestCmd = createCommandOpenMarketOrder(cAccount,bTrueAcct,cSymbol,iType,iSide,iApprovalVal,iQuantity,cOpenPrice,cStopLossPrice,bTakeProfitVal,cTakeProfitPrice ,cTrailingOffset, cServerIP, iHedgingLogID);
        Serializable reply = controlManager.sendRequestReply(requestCmd);
        // Logged before the cast, so an unexpected reply type is still recorded before the
        // ClassCastException.
        logger.info("spMarketOrderOpen:" + reply);
        return (FXResultSet)reply;
    }
    
    public RequestCmd createCommandOpenMarketOrder(String cAccount, boolean bTrueAcct, String cSymbol, int iType, int iSide, boolean iApprovalVal, int iQuantity,
            BigDecimal cOpenPrice, BigDecimal cStopLossPrice, boolean bTakeProfitVal, BigDecimal cTakeProfitPrice,  BigDecimal cTrailingOffset, String cServerIP, int iHedgingLogID) {
        
        RequestCmd requestCmd = new RequestCmd("spMarketOrderOpen", 2);
        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct ? 1: 0);
        requestCmd.append(cSymbol);
        requestCmd.append(iType);
        requestCmd.append(iSide);
        requestCmd.append(iApprovalVal ? 1 : 0);
        requestCmd.append(iQuantity);
        requestCmd.append(cOpenPrice);
        requestCmd.append(cStopLossPrice);
        requestCmd.append(bTakeProfitVal ? 1 : 0);
        requestCmd.append(cTakeProfitPrice);
        requestCmd.append(cTrailingOffset);
        requestCmd.append(cServerIP);
        // Only exactly -1 becomes a null String parameter; other negatives such as -2 are sent as
        // numbers, unlike LimitOrderWorker, which turns any negative ID into null.
        if (iHedgingLogID == -1) // null
            requestCmd.append((String)null);
        else // != -1
            requestCmd.append(iHedgingLogID);
        return requestCmd;
    }

    /**
     * Same layout as createCommandOpenMarketOrder, except that the int iStopLossType replaces the
     * 1/0 bTakeProfitVal flag in the tenth position.
     */
    public RequestCmd createCommandOpenMarketOrderEx(String cAccount, boolean bTrueAcct, String cSymbol, int iType, int iSide, boolean iApprovalVal, int iQuantity, 
            BigDecimal cOpenPrice, BigDecimal cStopLossPrice, int iStopLossType, BigDecimal cTakeProfitPrice,  BigDecimal cTrailingOffset, String cServerIP, int iHedgingLogID) {
        
        RequestCmd requestCmd = new RequestCmd("spMarketOrderOpen", 2);
        
        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct ? 1: 0);
        requestCmd.append(cSymbol);
        requestCmd.append(iType);
        requestCmd.append(iSide);
        requestCmd.append(iApprovalVal ? 1 : 0);
        requestCmd.append(iQuantity);
        requestCmd.append(cOpenPrice);
        requestCmd.append(cStopLossPrice);
        requestCmd.append(iStopLossType);
        requestCmd.append(cTakeProfitPrice);
        requestCmd.append(cTrailingOffset);
        requestCmd.append(cServerIP);
        if (iHedgingLogID == -1) // null
            requestCmd.append((String)null);
        else // != -1
            requestCmd.append(iHedgingLogID);
 
        return requestCmd;
    }
    
    /**
     * Extends the previous overload by appending cTickFlag, cMinProfit and cMaxProfit after the
     * hedging log ID.
     */
    public RequestCmd createCommandOpenMarketOrderEx(String cAccount, boolean bTrueAcct, String cSymbol, int iType, int iSide, 
            boolean iApprovalVal, int iQuantity, BigDecimal cOpenPrice, BigDecimal cStopLossPrice, int iStopLossType, 
            BigDecimal cTakeProfitPrice,  BigDecimal cTrailingOffset, String cServerIP, int iHedgingLogID, 
            String cTickFlag, BigDecimal cMinProfit, BigDecimal cMaxProfit) {
        
        RequestCmd requestCmd = new RequestCmd("spMarketOrderOpen", 2);
        
        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct ? 1: 0);
        requestCmd.append(cSymbol);
        requestCmd.append(iType);
        requestCmd.append(iSide);
        requestCmd.append(iApprovalVal ? 1 : 0);
        requestCmd.append(iQuantity);
        requestCmd.append(cOpenPrice);
        requestCmd.append(cStopLossPrice);
        requestCmd.append(iStopLossType);
        requestCmd.append(cTakeProfitPrice);
        requestCmd.append(cTrailingOffset);
        requestCmd.append(cServerIP);
        if (iHedgingLogID == -1) // null
            requestCmd.append((String)null);
        else // != -1
            requestCmd.append(iHedgingLogID);
 
        // These follow the hedging ID whether it went out as null or as a number, so their
        // positions stay fixed in both cases.
        requestCmd.append(cTickFlag);
        requestCmd.append(cMinProfit);
        requestCmd.append(cMaxProfit);
        return requestCmd;
    }
    
    /**
     * Adds accountTemplate, nExecutionType and nExecutionRetry after the profit bounds; these
     * three are appended as given, with no null mapping.
     */
    public RequestCmd createCommandOpenMarketOrderEx(String cAccount, boolean bTrueAcct, String cSymbol, int iType, int iSide, 
            boolean iApprovalVal, int iQuantity, BigDecimal cOpenPrice, BigDecimal cStopLossPrice, int iStopLossType, 
            BigDecimal cTakeProfitPrice,  BigDecimal cTrailingOffset, String cServerIP, int iHedgingLogID, 
            String cTickFlag, BigDecimal cMinProfit, BigDecimal cMaxProfit, 
            String accountTemplate, int nExecutionType, int nExecutionRetry ) {
        RequestCmd requestCmd = new RequestCmd("spMarketOrderOpen", 2);
        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct ? 1 : 0);
        requestCmd.append(cSymbol);
        requestCmd.append(iType);
        requestCmd.append(iSide);
        requestCmd.append(iApprovalVal ? 1 : 0);
        requestCmd.append(iQuantity);
        requestCmd.append(cOpenPrice);
        requestCmd.append(cStopLossPrice);
        requestCmd.append(iStopLossType);
        requestCmd.append(cTakeProfitPrice);
        requestCmd.append(cTrailingOffset);
        requestCmd.append(cServerIP);
        if (iHedgingLogID == -1) {
            requestCmd.append((String) null);
        } else {
            requestCmd.append(iHedgingLogID);
        }
        requestCmd.append(cTickFlag);
        requestCmd.append(cMinProfit);
        requestCmd.append(cMaxProfit);
        requestCmd.append(accountTemplate);
        requestCmd.append(nExecutionType);
        requestCmd.append(nExecutionRetry);
        // Writes getAbsoluteCmd() to standard output on every call, separately from the class
        // logger.
        System.out.println("$$$cmd: " + requestCmd.getAbsoluteCmd());
        return requestCmd;
    }
    
    /**
     * Settles one ticket: the long iTicket follows the account flag, the stop-loss boolean is sent
     * as 1 or 0, and cAlgoTag closes the list.
     */
    public FXResultSet settleMarketOrder(String cAccount, boolean bTrueAcct,long iTicket, String cSymbol, int iType, int iSide, boolean iApprovalVal, int iQuantity, BigDecimal cClosePrice, BigDecimal cPoints, boolean bStopLossVal, String cServerIP, String cAlgoTag) throws IOException, FXException {
        RequestCmd requestCmd = new RequestCmd("spMarketOrderSettle", 2);
        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct ? 1: 0);
        requestCmd.append(iTicket);
        requestCmd.append(cSymbol);
        requestCmd.append(iType);
        requestCmd.append(iSide);
        requestCmd.append(iApprovalVal ? 1 : 0);
        requestCmd.append(iQuantity);
        requestCmd.append(cClosePrice);
        requestCmd.append(cPoints);
        requestCmd.append(bStopLossVal ? 1: 0);
        requestCmd.append(cServerIP);
        requestCmd.append(cAlgoTag);
        Serializable reply = controlManager.sendRequestReply(requestCmd);
        
        logger.info("spMarketOrderSettle:" + reply);
        return (FXResultSet) reply;
    }

    /**
     * Same layout as the shorter settleMarketOrder, followed by slave account, group account,
     * hedging ratio and group ID; it prints the command to standard output before sending, so the
     * print appears even if the send fails.
     */
    public FXResultSet settleMarketOrder(String cAccount, boolean bTrueAcct, long iTicket, String cSymbol, 
            int iType, int iSide, boolean iApprovalVal, int iQuantity, 
            BigDecimal cClosePrice, BigDecimal cPoints, boolean bStopLossVal, 
            String cServerIP, String cAlgoTag, String sSlaveAccount, String sGroupAccount, 
            int nHedgingRatio, int nGroupID) throws IOException, FXException {
        RequestCmd requestCmd = new RequestCmd("spMarketOrderSettle", 2);
        
        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct ? 1: 0);
        requestCmd.append(iTicket);
        requestCmd.append(cSymbol);
        requestCmd.append(iType);
        requestCmd.append(iSide);
        requestCmd.append(iApprovalVal ? 1 : 0);
        requestCmd.append(iQuantity);
        requestCmd.append(cClosePrice);
        requestCmd.append(cPoints);
        requestCmd.append(bStopLossVal ? 1: 0);
        requestCmd.append(cServerIP);
        requestCmd.append(cAlgoTag);
        requestCmd.append(sSlaveAccount);
        requestCmd.append(sGroupAccount);
        requestCmd.append(nHedgingRatio);
        requestCmd.append(nGroupID);
        System.out.println("$$$absoluteCmd: " + requestCmd.getAbsoluteCmd());
        Serializable reply = controlManager.sendRequestReply(requestCmd);
        
        logger.info("spMarketOrderSettle:" + reply);
        return (FXResultSet) reply;
    }
    
    /**
     * Builds, without sending, a combined settle with cTicketList appended after the symbol; close
     * price and stop-loss values travel as Strings here, and three int fields use the two-argument
     * append.
     */
    public RequestCmd createCommandCombineSettleMarketOrder(String cAccount, boolean bTrueAcct, String cSymbol,  String cTicketList, int iType, int iSide, boolean iApprovalVal, int iQuantity, 
            String cClosePrice, BigDecimal cPoints, String bStopLossVal, String cServerIP, String cAlgoTag, String sTickType, int iAlgoType, String sStartTimeAlgo, int iMinSleepTime, int iMaxSleepTime  ) {
        RequestCmd requestCmd = new RequestCmd("spMarketOrderCombineSettle", 2);
        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct ? 1: 0);
        requestCmd.append(cSymbol);
        requestCmd.append(cTicketList);
        requestCmd.append(iType);
        requestCmd.append(iSide);
        requestCmd.append(iApprovalVal ? 1 : 0);
        requestCmd.append(iQuantity);
        requestCmd.append(cClosePrice);
        requestCmd.append(cPoints);
        // bStopLossVal is a String in this method, so the caller supplies its text as is instead
        // of a boolean turned into 1 or 0.
        requestCmd.append(bStopLossVal);
        requestCmd.append(cServerIP);
        requestCmd.append(cAlgoTag);
        requestCmd.append(sTickType);
        // Passes -1 as the second argument, the same call shape LimitOrderWorker uses with -1,-1
        // for null parameters; iMinSleepTime and iMaxSleepTime below take the same form.
        requestCmd.append(iAlgoType, -1);
        requestCmd.append(sStartTimeAlgo);
        requestCmd.append(iMinSleepTime, -1);
        requestCmd.append(iMaxSleepTime, -1);
        return requestCmd;
    }

    /**
     * Takes a single int iTicketX instead of a long ticket and has no side, approval or quantity
     * fields; the list ends with the slave account, group account and cCheckPointTime strings.
     */
    public FXResultSet combineHedgeSettleOrder(String cAccount, boolean bTrueAcct, int iTicketX, String cSymbol, int iType, BigDecimal cClosePrice, BigDecimal cPoints, 
                                         String cServerIP, String cAlgoTag, String cSlaveAccount,
                                         String cGroupAccount, String cCheckPointTime) throws IOException,FXException{
        
            RequestCmd requestCmd = new RequestCmd("spMarketOrderCombineHedgeSettle", 2);
            requestCmd.append(cAccount);
            requestCmd.append(bTrueAcct ? 1: 0);
            requestCmd.append(iTicketX);
            requestCmd.append(cSymbol);
            requestCmd.append(iType);
            requestCmd.append(cClosePrice);
            requestCmd.append(cPoints);
            requestCmd.append(cServerIP);
            requestCmd.append(cAlgoTag);
            requestCmd.append(cSlaveAccount);
            requestCmd.append(cGroupAccount);
            requestCmd.append(cCheckPointTime);
            
            Serializable reply = controlManager.sendRequestReply(requestCmd);
            
            logger.info("spMarketOrderCombineHedgeSettle:" + reply);
            return (FXResultSet)reply;
    }
    
    public int requoteMarketOrder(String cAccount, boolean bTrueAcct, long iTicket , int iTicketX, String cSymbol, int iSide , boolean bForceClose) throws IOException , FXException {
        int result = 0;
        
        // Uses 1 like the limit cancel methods and unboxes an Integer, so a null reply throws
        // NullPointerException; the long iTicket and int iTicketX are both sent, and bForceClose
        // goes last as 1 or 0.
        RequestCmd requestCmd = new RequestCmd("spMarketOrderRequote",  1);
        
        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct ? 1: 0);
        requestCmd.append(iTicket);
        requestCmd.append(iTicketX);
        requestCmd.append(cSymbol);
        requestCmd.append(iSide);
        requestCmd.append(bForceClose ? 1 : 0);
        Serializable reply  = controlManager.sendRequestReply(requestCmd);
        
        result = (Integer) reply;

        return result;
    }

    /**
     * Builds the spOptionOrderOpen command for the caller to send; its layout ends with two
     * knock-in prices and the server IP, with no hedging ID or null-mapped values.
     */
    public RequestCmd createCommandOpenOptionOrder(String cAccount, boolean bTrueAcct, String cSymbol,int iOptionType, int iSide,int iQuantity,
            int iStrategy, BigDecimal cAmount, int iBuyArgType, BigDecimal cKnockInPrice, BigDecimal cKnockInPriceMax,String szServerIP){

        RequestCmd requestCmd = new RequestCmd("spOptionOrderOpen", 2);

        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct?1:0);
        requestCmd.append(cSymbol);
        requestCmd.append(iOptionType);
        requestCmd.append(iSide);
        requestCmd.append(iQuantity);
        requestCmd.append(iStrategy);
        requestCmd.append(cAmount);
        requestCmd.append(iBuyArgType);
        requestCmd.append(cKnockInPrice);
        requestCmd.append(cKnockInPriceMax);
        requestCmd.append(szServerIP);
        return requestCmd;
    }
}
