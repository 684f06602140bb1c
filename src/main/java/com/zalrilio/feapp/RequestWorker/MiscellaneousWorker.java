/*
 * Most methods here wrap arguments in a RequestCmd named after a server command, send it through
 * the ControlManager given to the constructor via sendRequestReply, and cast the reply to the type
 * the caller expects. Apart from that shared ControlManager the class holds no state, so calls may
 * come in any order. Arguments are appended in a fixed order per command, and that order is part
 * of each request. The three price and rate methods unwrap a list reply to its first map. The
 * other methods cast the reply directly, so a reply of another type raises ClassCastException.
 */
package com.zalrilio.feapp.RequestWorker;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXException;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXClientLite;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.RequestCmd;
import com.zalrilio.model.servermodel.FXClientChgIndex;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Logger;

public class MiscellaneousWorker {
    private ControlManager controlManager;
    static {
        Logger.getLogger("MiscellaneousWorker");
    }
    public MiscellaneousWorker(ControlManager controlMgr) {
        this.controlManager=controlMgr;
    }
    /**
     * Every element of clientList must be an FXClient, or the cast fails. Each element is copied
     * into a smaller object before sending, so the full client objects never go into the request.
     */
    public HashMap getClientUpdateMap(String adminID,
                                      boolean getOnlyThoseDatabaseChanged,
                                      ArrayList clientList, long recentTimeStamp,
                                      boolean reduceAmtOfData)  throws IOException, FXException {
        String cmdName;
        HashMap map;
        RequestCmd request;
        cmdName = "getClientUpdateMapLite";
        request = new RequestCmd(cmdName, 2);
        ArrayList inList = new ArrayList();
        for(int i=0; i<clientList.size(); i++) {
            FXClient fxClient = (FXClient)clientList.get(i);

            // lite copies carry less data than full change-index copies
            if(reduceAmtOfData)
                inList.add(new FXClientLite(fxClient));
            else
                inList.add(new FXClientChgIndex(fxClient));
        }

        request.append(adminID);
        // The boolean travels as an int, 1 for true and 0 for false.
        request.append(getOnlyThoseDatabaseChanged? 1:0);
        request.append(inList);
        request.append(recentTimeStamp);
        // A null reply makes this method return null, because casting null succeeds.
        Object obj = controlManager.sendRequestReply(request);

        map = (HashMap)obj;
        return map;
    }
    public HashMap getClosingPriceUpdateMap(int branchID, Timestamp recentTimeStamp) 	throws IOException, FXException {
        RequestCmd request;
        request = new RequestCmd("getLatestClosingList", 2);
        request.append(branchID);
        request.append(recentTimeStamp);

        Object retObj = controlManager.sendRequestReply(request);
        HashMap map =null;
        // A reply that is not an ArrayList yields null rather than an exception. For example, a
        // list of two maps returns the first map, and an empty list returns null.
        if (retObj!=null && retObj instanceof ArrayList){
            ArrayList closeList = (ArrayList)retObj;
            if (closeList.size() >0){
                map = (HashMap)closeList.get(0);
            }
        }

        return map;
    }
    public HashMap getOpenPriceUpdateMap(int branchID, Timestamp recentTimeStamp) 	throws IOException, FXException {
        RequestCmd request;
        request = new RequestCmd("spOpenPriceGet", 2);
        request.append(branchID);
        request.append(recentTimeStamp);

        Object retObj = controlManager.sendRequestReply(request);
        HashMap map =null;
        // Same unwrapping as the closing-price method: only element 0 is used, and a missing or
        // empty list gives null.
        if (retObj!=null && retObj instanceof ArrayList){
            ArrayList openList = (ArrayList)retObj;
            if (openList.size() >0){
                map = (HashMap)openList.get(0);
            }
        }

        return map;
    }
   public HashMap getCloseExRateUpdateMap(int pstnType, Timestamp recentTimeStamp) 	throws IOException, FXException {
        RequestCmd request;
        request = new RequestCmd("spCloseExRateView", 2);
        request.append(pstnType);
        request.append(recentTimeStamp);

        Object retObj = controlManager.sendRequestReply(request);
        HashMap map =null;
        // Callers must handle null here, since an empty result list gives no map.
        if (retObj!=null && retObj instanceof ArrayList){
            ArrayList list = (ArrayList)retObj;
            if (list.size() >0){
                map = (HashMap)list.get(0);
            }
        }

        return map;
    }
    public LinkedHashMap sendLinkedHashMapRequest(LinkedHashMap fieldValues) 	throws IOException, FXException {
        LinkedHashMap retReq;
        // The caller's map is sent as the whole request, with no command name or extra fields
        // added, so it must already hold everything the server needs. The reply must be a
        // LinkedHashMap or the cast throws.
        Object obj = controlManager.sendRequestReply(fieldValues);
        retReq = (LinkedHashMap)obj;
        return retReq;
    }
   public FXResultSet getMarketOrderBatch(String branchID,int strategyID, int refNo, int productID, BigDecimal requestedNotional, String currencyCD, String productCD) throws IOException, FXException {
       	RequestCmd request;
       	FXResultSet fxResultSet;

       	request = new RequestCmd("spMarketOrderBatch", 2);
       	// All seven parameters go out in declaration order. Swapping two appends would send values
       	// in the wrong slots, and nothing here checks them.
       	request.append(branchID);
       	request.append(strategyID);
       	request.append(refNo);
       	request.append(productID);
       	request.append(requestedNotional);
       	request.append(currencyCD);
       	request.append(productCD);
       	fxResultSet = (FXResultSet)controlManager.sendRequestReply(request);
       	return fxResultSet;
   }
   public FXResultSet getOptionTypeByID(int branchID) throws IOException, FXException {
    	RequestCmd request;
    	FXResultSet fxResultSet;
    	request = new RequestCmd("spOptionTypeByIDGet", 2);
    	// branchID is the only argument, and the reply must be an FXResultSet.
    	request.append(branchID);
    	fxResultSet = (FXResultSet)controlManager.sendRequestReply(request);
    	return fxResultSet;
	}
}
