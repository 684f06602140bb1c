/*
 * Builds positional RequestCmd parameter lists for limit-open and limit-stop order procedures and,
 * except in createCommandLimitOpenWithSLTPEx, sends them through the shared ControlManager. Each
 * method creates a fresh command and appends the account, then 1 or 0 from bTrueAcct, then the
 * order fields in a fixed order. The sending methods then call sendRequestReply once. Set methods
 * log the reply and cast it to FXResultSet, and cancel methods cast it to Integer. The builder
 * method returns the unsent command, so the caller decides when and how to send it.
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

public class LimitOrderWorker {
    private static Logger logger = Logger.getLogger("LimitOrderWorker");
    /**
     * Supplied by the constructor and used by every sending method; the builder method never
     * touches it, so it can build a command even when this is null.
     */
    private ControlManager controlManager;
    
    /** Creates a new instance of LimitOrderWorker */
    public LimitOrderWorker(ControlManager controlManager) {
        this.controlManager = controlManager;
    }
    
    public FXResultSet setLimitOpenWithSLTP(String cAccount, boolean bTrueAcct, long iLogID,  String cSymbol, int iQuantity,
                     int iSlippage, int iCmdID, int iType, boolean bLimitTriggerToLoss, BigDecimal cOpenPrice,
                     BigDecimal cStopPrice, BigDecimal cLimitPrice, BigDecimal cTrailStep) throws IOException, FXException {
        
        // The second argument is 2 in every method here whose reply is cast to FXResultSet, and 1
        // in the two cancel methods, whose replies are cast to Integer.
        RequestCmd requestCmd = new RequestCmd("spLimitOpenOrderSetWithSLTP", 2);
        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct ? 1: 0);
        // a negative log ID is sent as null
        if (iLogID < 0) {
            // Passing -1 as both arguments is the call shape used to send that null, so a log ID
            // of -5 reaches the server as null, while 0 and above are sent unchanged.
            requestCmd.append(-1, -1);
        } else {
            requestCmd.append(iLogID);
        }
        requestCmd.append(cSymbol);
        requestCmd.append(iQuantity);
        requestCmd.append(iSlippage);
        requestCmd.append(iCmdID);
        requestCmd.append(iType);
        requestCmd.append(bLimitTriggerToLoss ? 1 : 0);
        requestCmd.append(cOpenPrice);
        requestCmd.append(cStopPrice);
        requestCmd.append(cLimitPrice);
        requestCmd.append(cTrailStep);
        
        Serializable reply = controlManager.sendRequestReply(requestCmd);
        
        logger.info("spLimitOpenOrderSetWithSLTP:" + reply);
        // The cast throws ClassCastException if the reply is some other Serializable; a null reply
        // is returned as null.
        return (FXResultSet) reply;
    }
    
   /**
    * Builds the same spLimitOpenOrderSetWithSLTP command without sending it, but with a different
    * layout from setLimitOpenWithSLTP. The open price comes before iType and there is no
    * bLimitTriggerToLoss. A stop loss follows the limit price, and a comment and profit bounds are
    * added at the end.
    */
   public  RequestCmd createCommandLimitOpenWithSLTPEx(String cAccount, boolean bTrueAcct, long iLogID,  String cSymbol, int iQuantity,
                    int iSlippage, int iCmdID, BigDecimal cOpenPrice, int iType, BigDecimal cStopPrice,
                     BigDecimal cLimitPrice, BigDecimal cStopLoss, BigDecimal cTrailStep, String cComment, BigDecimal cMinProfit, BigDecimal cMaxProfit) {
        

        RequestCmd requestCmd = new RequestCmd("spLimitOpenOrderSetWithSLTP", 2);
        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct ? 1: 0);
        if (iLogID < 0) {
            requestCmd.append(-1, -1);
        } else {
            requestCmd.append(iLogID);
        }
        requestCmd.append(cSymbol);
        requestCmd.append(iQuantity);
        requestCmd.append(iSlippage);
        requestCmd.append(iCmdID);
        requestCmd.append(cOpenPrice);
        requestCmd.append(iType);
        requestCmd.append(cStopPrice);
        requestCmd.append(cLimitPrice);
        requestCmd.append(cStopLoss);
        requestCmd.append(cTrailStep);
        // A null String parameter sits between the trail step and the comment, and another closes
        // the list; values are positional, so dropping either would shift every later value.
        requestCmd.append((String)null);
        requestCmd.append(cComment);
        requestCmd.append(cMinProfit);
        requestCmd.append(cMaxProfit);
        requestCmd.append((String)null);
        
        return requestCmd;
    }
    
    /**
     * Unlike the set methods, iLogID is appended as given, so a negative ID is sent as a number
     * rather than as null.
     */
    public int cancelLimitOpen(String cAccount, boolean bTrueAcct, long iLogID,  String cSymbol, int iQuantity) throws IOException, FXException {
         int result = 0;

        RequestCmd requestCmd = new RequestCmd("spLimitOpenOrderCancel",  1);
        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct ? 1: 0);
        requestCmd.append(iLogID);
        requestCmd.append(cSymbol);
        requestCmd.append(iQuantity);
        
        Serializable reply = controlManager.sendRequestReply(requestCmd);
        
        // Unboxing throws NullPointerException on a null reply and ClassCastException on any
        // non-Integer reply.
        result = (Integer) reply;
        
        return result;
    }
 
    /**
     * Here iLogID is always sent as a number and itOrderType is the value that becomes null when
     * negative; iValidity precedes the 1/0 bByPass flag and both rates come last.
     */
    public FXResultSet setLimitStop(String cAccount, boolean bTrueAcct, long iLogID, int itOrderType, String cSymbol, int iQuantity,
            int iSide, int iType, int iValidity, boolean bByPass, BigDecimal  cLimitRate, BigDecimal cStopRate) throws IOException, FXException {

        RequestCmd requestCmd = new RequestCmd("spLimitStopOrderSet", 2);
        
        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct ? 1: 0);
        requestCmd.append(iLogID);
        // a negative order type is sent as null
        if (itOrderType < 0) {
            requestCmd.append(-1, -1);
        } else {
            requestCmd.append(itOrderType);
        }
        requestCmd.append(cSymbol);
        requestCmd.append(iQuantity);
        requestCmd.append(iSide);
        requestCmd.append(iType);
        requestCmd.append(iValidity);
        requestCmd.append(bByPass ? 1 : 0);
        requestCmd.append(cLimitRate);
        requestCmd.append(cStopRate);

        Serializable reply = controlManager.sendRequestReply(requestCmd);
        
        logger.info("spLimitStopOrderSet:" + reply);
        return (FXResultSet)reply;
    }
 
    /**
     * Sends the same procedure name as setLimitStop with a different layout: no bByPass flag,
     * cLimitRate placed before iValidity, and cStopProfit added after cStopRate.
     */
    public FXResultSet setLimitStopEx(String cAccount, boolean bTrueAcct, long iLogID, int itOrderType, String cSymbol, int iQuantity,
            int iSide, int iType, BigDecimal cLimitRate, int iValidity, BigDecimal cStopRate, BigDecimal cStopProfit) throws IOException, FXException {

        RequestCmd requestCmd = new RequestCmd("spLimitStopOrderSet", 2);
        
        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct ? 1: 0);
        requestCmd.append(iLogID);
        if (itOrderType < 0) {
            requestCmd.append(-1, -1);
        } else {
            requestCmd.append(itOrderType);
        }
        requestCmd.append(cSymbol);
        requestCmd.append(iQuantity);
        requestCmd.append(iSide);
        requestCmd.append(iType);
        requestCmd.append(cLimitRate);
        requestCmd.append(iValidity);
        requestCmd.append(cStopRate);
        requestCmd.append(cStopProfit);


        Serializable reply = controlManager.sendRequestReply(requestCmd); 
        
        logger.info("spLimitStopOrderSet:" + reply);
        return (FXResultSet)reply;
    }
    
    /**
     * Extends the layout above with the same tail as createCommandLimitOpenWithSLTPEx: a null
     * String, the comment, minimum and maximum profit, and a closing null String.
     */
    public FXResultSet setLimitStopEx(String cAccount, boolean bTrueAcct, long iLogID, int itOrderType, 
            String cSymbol, int iQuantity, int iSide, int iType, BigDecimal cLimitRate, int iValidity, BigDecimal cStopRate, 
            BigDecimal cStopProfit, String cComment, BigDecimal cMinProfit, BigDecimal cMaxProfit) throws IOException, FXException {

        RequestCmd requestCmd = new RequestCmd("spLimitStopOrderSet", 2);
        
        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct ? 1: 0);
        requestCmd.append(iLogID);
        if (itOrderType < 0) {
            requestCmd.append(-1, -1);
        } else {
            requestCmd.append(itOrderType);
        }
        requestCmd.append(cSymbol);
        requestCmd.append(iQuantity);
        requestCmd.append(iSide);
        requestCmd.append(iType);
        requestCmd.append(cLimitRate);
        requestCmd.append(iValidity);
        requestCmd.append(cStopRate);
        requestCmd.append(cStopProfit);
        requestCmd.append((String)null);
        requestCmd.append(cComment);
        requestCmd.append(cMinProfit);
        requestCmd.append(cMaxProfit);
        requestCmd.append((String)null);

        Serializable reply = controlManager.sendRequestReply(requestCmd); 
        
        logger.info("spLimitStopOrderSet:" + reply);
        return (FXResultSet)reply;
    }
     
    public int cancelLimitStop(String cAccount, boolean bTrueAcct, long iLogID , int iOrderVal , String cSymbol, int iQuantity) throws IOException, FXException {
        
        int result = 0;
        
        // Like cancelLimitOpen this uses 1 and unboxes an Integer reply, but it adds iOrderVal
        // after the log ID; neither ID is turned into null when negative.
        RequestCmd requestCmd = new RequestCmd("spLimitStopOrderCancel", 1);
        requestCmd.append(cAccount);
        requestCmd.append(bTrueAcct ? 1: 0);
        requestCmd.append(iLogID);
        requestCmd.append(iOrderVal);
        requestCmd.append(cSymbol);
        requestCmd.append(iQuantity);
        
        Serializable reply = controlManager.sendRequestReply(requestCmd);
       
        result = (Integer) reply;
        
        return result;
    }
     
}
