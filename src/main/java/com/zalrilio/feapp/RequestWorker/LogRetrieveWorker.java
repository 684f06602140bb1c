/*
 * Retrieves order history, trading-log history and the product list by building one RequestCmd per
 * call and sending it through the ControlManager given at construction. Each call then logs the
 * reply and casts it to FXResultSet. The three history methods share one layout: the account, then
 * 1 or 0 from bTrueAcct, then the from and to date strings with fixed time-of-day suffixes
 * appended.
 */
package com.zalrilio.feapp.RequestWorker;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXException;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.RequestCmd;

import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Logger;

public class LogRetrieveWorker {
    
    /**
     * Appended directly to the caller's date string, leading space included, so a dateFrom of D
     * becomes "D 00:00:00.000"; callers must pass the date alone, with no time part, to get a
     * single date-time.
     */
    public static final String TIME_START = " 00:00:00.000";
    public static final String TIME_END   = " 23:59:59.099";
    private static Logger logger = Logger.getLogger("LogRetrieveWorker");
    
    private ControlManager controlManager;
    
    /** Creates a new instance of LogRetrieveWorker */
    public LogRetrieveWorker(ControlManager controlManager) {
        this.controlManager = controlManager;
    }

    public FXResultSet retrieveLimitOpenOrderHistory(String cAccount, boolean bTrueAcct, String dateFrom, String dateTo) throws IOException, FXException {
        RequestCmd cmd = new RequestCmd("spLimitOpenOrderHistoryGet", 2);
        cmd.append(cAccount);
        cmd.append(bTrueAcct ? 1 : 0);
        // dateFrom takes the start-of-day suffix and dateTo the end suffix, so passing the same
        // day as both bounds still gives a span covering that day rather than an empty one.
        cmd.append(dateFrom + TIME_START);
        cmd.append(dateTo + TIME_END);
        Serializable reply = controlManager.sendRequestReply(cmd);

        logger.info("spLimitOpenOrderHistoryGet:" + reply);
        return (FXResultSet) reply;
    }

    public FXResultSet retrieveLimitStopOrderHistory(String cAccount, boolean bTrueAcct, String dateFrom, String dateTo) throws IOException, FXException {
        RequestCmd cmd = new RequestCmd("spLimitStopOrderHistoryGet", 2);
        cmd.append(cAccount);
        cmd.append(bTrueAcct ? 1 : 0);
        cmd.append(dateFrom + TIME_START);
        cmd.append(dateTo + TIME_END);
        Serializable reply = controlManager.sendRequestReply(cmd);

        logger.info("spLimitStopOrderHistoryGet:" + reply);
        return (FXResultSet) reply;
    }

    public FXResultSet retireveHistoricalTradingLog(String cAccount, boolean bTrueAcct, String dateFrom, String dateTo) throws IOException, FXException {
        RequestCmd cmd = new RequestCmd("spTradingLogHistoryGet", 2);
        cmd.append(cAccount);
        cmd.append(bTrueAcct ? 1 : 0);
        cmd.append(dateFrom + TIME_START);
        cmd.append(dateTo + TIME_END);
        Serializable reply = controlManager.sendRequestReply(cmd);
        logger.info("spTradingLogHistoryGet:" + reply);
        return (FXResultSet) reply;
    }
    
    public FXResultSet getForexProductList(String cAccount, String cSymbolList,int nCheckPoint) throws IOException, FXException {
        RequestCmd cmd = new RequestCmd("spForexProductListGet", 2);
        cmd.append(cAccount + TIME_END);
        cmd.append(cSymbolList);
        cmd.append(nCheckPoint);
        Serializable reply = controlManager.sendRequestReply(cmd);
        logger.info("get Forex Product List" + reply);
        return (FXResultSet) reply;
    }
}
