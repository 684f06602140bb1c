/*
 * Runs a background polling loop that wakes about every half second and checks several independent
 * timers. When a timer is due, it fetches data from the server through a MiscellaneousWorker and
 * pushes the results into the shared ControlManager. The client-update timer applies client,
 * account, order and limit lists, server time, session validity and branch settings. The order
 * timer asks the ControlManager to refresh orders, and the open/closing timer fetches closing
 * prices plus, when function flags allow, open prices and closing exchange rates. The loop ends
 * after setStop(true) sets wantStop and interrupts it, and wantStop is rechecked between server
 * calls so later work is skipped.
 */
package com.zalrilio.feapp.util;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.RequestWorker.MiscellaneousWorker;
import com.zalrilio.model.FXBranchSetting;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GetClientUpdateThread extends Thread {
    private static Logger log = Logger.getLogger("GetClientUpdateThread");
    /**
     * All values are milliseconds; each MIN_ value is the floor the constructor enforces on a
     * configured interval, and each PREFERED_ value is the fallback passed to getLong for that
     * setting.
     */
    private static final long MIN_CLIENT_UPDATE_INTERVAL = 3000; //3 second
    private static final long PREFERED_CLIENT_UPDATE_INTERVAL = 4500;//4.5sec
    private static final long MIN_ORDER_POLLING_INTERVAL = 60000; //1 minute
    private static final long PREFERED_ORDER_POLLING_INTERVAL = 600000; //10 minutes
    private static final long MIN_NEWS_HEARTBEAT_POLLING_INTERVAL = 10000;
    private static final long PREFERED_NEWS_HEARTBEAT_POLLING_INTERVAL = 30000;
    private static final long MIN_OPEN_CLOSING_POLLING_INTERVAL = 30000; //30 seconds
    private static final long PREFERED_OPEN_CLOSING_POLLING_INTERVAL = 60000;//60 seconds
    private static final long MIN_CLOSE_EXCHANGE_RATE_POLLING_INTERVAL = 30000; //30 seconds
    private static final long PREFERED_CLOSE_EXCHANGE_RATE_POLLING_INTERVAL = 60000;//60 seconds

    /**
     * Supplies the settings, session and client lists and receives every polled result; run()
     * clears it once the loop has ended.
     */
    private ControlManager controlMgr;
    /**
     * Created at the start of run() rather than in the constructor, so it exists only while the
     * loop runs.
     */
    private MiscellaneousWorker mWorker;

    private long clientUpdateInterval;
    private long orderPollingInterval;
    private long newsHBPollingInterval;
    private long openClosingPollingInterval;

    /**
     * Holds the wall-clock millis of the last attempt; starting at 0 makes the client, order and
     * open/closing timers due on the first pass.
     */
    private long lastClientUpdate = 0;
    private long lastOrderPolling = 0;
    private long lastNewsHBPolling = 0;
    private long lastOpenClosingPolling = 0;
    /**
     * These timestamps come from each reply's dtLastUpdate and are passed back on the next request
     * of the same kind; they are null on the first request.
     */
    private Timestamp dtLastCloseExRateUpdate = null;
    private Timestamp dtLastClosingUpdate = null;
    private Timestamp dtLastOpenUpdate = null;

    /**
     * Written by setStop from another thread and checked at the loop head and before each server
     * call.
     */
    private boolean wantStop = false;

    public GetClientUpdateThread(ControlManager controlMgr) {
        this.controlMgr = controlMgr;
        // A configured value below the floor is raised to it, otherwise it is used as is; for
        // example 1000 becomes 3000 and 5000 stays 5000. The same pattern applies to the three
        // intervals below.
        if (controlMgr.getFunctionCtrl().getLong("updateClientMapInterval", PREFERED_CLIENT_UPDATE_INTERVAL) < MIN_CLIENT_UPDATE_INTERVAL)
            clientUpdateInterval = MIN_CLIENT_UPDATE_INTERVAL;
        else
            clientUpdateInterval = controlMgr.getFunctionCtrl().getLong("updateClientMapInterval", PREFERED_CLIENT_UPDATE_INTERVAL);

        if (controlMgr.getFunctionCtrl().getLong("orderPollingInterval", PREFERED_ORDER_POLLING_INTERVAL) < MIN_ORDER_POLLING_INTERVAL)
            orderPollingInterval = MIN_ORDER_POLLING_INTERVAL;
        else
            orderPollingInterval = controlMgr.getFunctionCtrl().getLong("orderPollingInterval", PREFERED_ORDER_POLLING_INTERVAL);

        if (controlMgr.getFunctionCtrl().getLong("newsHBPollingInterval", PREFERED_NEWS_HEARTBEAT_POLLING_INTERVAL) < MIN_NEWS_HEARTBEAT_POLLING_INTERVAL)
            newsHBPollingInterval = MIN_NEWS_HEARTBEAT_POLLING_INTERVAL;
        else
            newsHBPollingInterval = controlMgr.getFunctionCtrl().getLong("newsHBPollingInterval", PREFERED_NEWS_HEARTBEAT_POLLING_INTERVAL);

        if (controlMgr.getFunctionCtrl().getLong("closingPollingInterval", PREFERED_OPEN_CLOSING_POLLING_INTERVAL) < MIN_OPEN_CLOSING_POLLING_INTERVAL)
            openClosingPollingInterval = MIN_OPEN_CLOSING_POLLING_INTERVAL;
        else
            openClosingPollingInterval = controlMgr.getFunctionCtrl().getLong("closingPollingInterval", PREFERED_OPEN_CLOSING_POLLING_INTERVAL);

        log.info("Client update interval:" + clientUpdateInterval + ", order polling interval:" + orderPollingInterval);
    }

    public void run() {
        // Clears the stop flag each time run() starts.
        wantStop = false;
        mWorker = new MiscellaneousWorker(controlMgr);
        // Ends up as the estimated local midpoint of the client-update request, which is used to
        // work out the offset to server time.
        long localTime = 0;
        while (!wantStop) {
            try {
                // The timestamp is taken before the request, so the interval counts from the start
                // of the call, not its end.
                if (System.currentTimeMillis() - lastClientUpdate >= clientUpdateInterval) {
                    lastClientUpdate = System.currentTimeMillis();
                    HashMap clientUpdateMap = null;
                    try {
                        ArrayList activatedClientList = controlMgr.getActivatedClientList();
                        localTime = System.currentTimeMillis();
                        // An agent that is not CS polls a copy of the full client list, and every
                        // other case polls the activated client list.
                        if (controlMgr.isAgent() && !controlMgr.isCS()) {
                        //copy of the clientList, which may change while polling
                            if (wantStop)
                                break;
                            ArrayList clientList = new ArrayList(controlMgr.getClientList());
                            // The first request passes true; only when the reply carries
                            // isClientUpdated equal to 1 is a second request sent with false,
                            // reusing the same list, and its reply replaces the first.
                            clientUpdateMap = mWorker.getClientUpdateMap(controlMgr.getSessionID(), controlMgr.isAgent(), clientList, controlMgr.getBranchSetting().getChgOverall(),true);

                            if (clientUpdateMap != null && clientUpdateMap.get("isClientUpdated") != null &&
                                ((Integer)clientUpdateMap.get("isClientUpdated")).intValue() == 1) { //get all clients
                                //call again
                                if (wantStop)
                                    break;
                                clientUpdateMap = null; //release for GC
                                clientUpdateMap = mWorker.getClientUpdateMap(controlMgr.getSessionID(), controlMgr.isAgent(), clientList, controlMgr.getBranchSetting().getChgOverall(), false);
                            }
                        } else {
                            if (wantStop)
                                break;
                            clientUpdateMap = mWorker.getClientUpdateMap(controlMgr.getSessionID(), controlMgr.isAgent(), activatedClientList, controlMgr.getBranchSetting().getChgOverall(), true);
                            if (clientUpdateMap != null && clientUpdateMap.get("isClientUpdated") != null &&
                                ((Integer)clientUpdateMap.get("isClientUpdated")).intValue() == 1) { //get all clients
                                //call again
                                if (wantStop)
                                    break;
                                clientUpdateMap = null; //release for GC
                                clientUpdateMap = mWorker.getClientUpdateMap(controlMgr.getSessionID(), controlMgr.isAgent(), activatedClientList, controlMgr.getBranchSetting().getChgOverall(), false);
                            }
                        }
                        // Moves localTime to halfway between the request start and now; for
                        // example a start of 1000 and an end of 1400 give 1200.
                        localTime += (System.currentTimeMillis() - localTime) / 2; //estimate client network cost
                    } catch (Exception ex) {
                        // Errors are only logged; since lastClientUpdate was already set, the next
                        // attempt waits a full interval.
                        log.log(Level.SEVERE, "Error polling update!", ex);
                    }
                    // Each key is applied only when present, so a reply carrying only some lists
                    // updates only those.
                    if (clientUpdateMap != null && !clientUpdateMap.isEmpty()) {
                        // A break here leaves the whole while loop, so the thread exits at once
                        // without applying this reply.
                        if (wantStop)
                            break;
                        // Branch settings are applied only if every update in the block below
                        // finished without an exception.
                        boolean isNoException = true;
                        try {
                            // A value of the wrong type throws ClassCastException, which is caught
                            // below, and any keys after it are skipped.
                            ArrayList newClientList = (ArrayList) clientUpdateMap.get("clientList");
                            if (newClientList != null)
                                controlMgr.setClientList(newClientList);
                            ArrayList clientAccountList = (ArrayList) clientUpdateMap.get("clientAccountList");
                            if (clientAccountList != null)
                                controlMgr.setClientAccountList(clientAccountList);
                            ArrayList clientProductParamList = (ArrayList) clientUpdateMap.get("clientProductParamList");
                            if (clientProductParamList != null)
                                controlMgr.setClientProductParamList(clientProductParamList);
                            ArrayList outstandingOrderList = (ArrayList) clientUpdateMap.get("outstandingOrderList");
                            if (outstandingOrderList != null)
                                controlMgr.setOutstandingOrderList(outstandingOrderList, true);
                            ArrayList outstandingEFPList = (ArrayList) clientUpdateMap.get("outstandingEFPList");
                            if (outstandingEFPList != null)
                                controlMgr.setOutstandingEFPList(outstandingEFPList, true);

                            ArrayList dailyOrderList = (ArrayList) clientUpdateMap.get("dailyOrderList");
                            if (dailyOrderList != null)
                                controlMgr.setDailyOrderList(dailyOrderList, true);

                            ArrayList dailyOrderSettleList = (ArrayList) clientUpdateMap.get("dailyOrderSettleList");
                            if (dailyOrderSettleList != null)
                                controlMgr.setDailyOrderSettleList(dailyOrderSettleList, true);

                            ArrayList dailyOrderEFPList = (ArrayList) clientUpdateMap.get("dailyOrderEFPList");
                            if (dailyOrderEFPList != null)
                                controlMgr.setDailyOrderEFPList(dailyOrderEFPList, true);

                            ArrayList limitOpenList = (ArrayList) clientUpdateMap.get("limitOpenList");
                            if (limitOpenList != null)
                                controlMgr.setLimitOpenList(limitOpenList, true);

                            ArrayList limitSettleList = (ArrayList) clientUpdateMap.get("limitSettleList");
                            if (limitSettleList != null)
                                controlMgr.setLimitSettleList(limitSettleList, true);

                            // The offset is server time minus the request midpoint; for example a
                            // server time of 1205 and a localTime of 1200 give 5 ms.
                            Date serverTime = (Date) clientUpdateMap.get("serverTime");
                            if (serverTime != null)
                                controlMgr.setServerTime(serverTime, serverTime.getTime() - localTime);

                            String isSessionValid = (String) clientUpdateMap.get("isSessionValid");
                            // A session flagged "0" hands the override status to loginOverrided; a
                            // missing or non-Integer status fails unboxing or the cast and becomes
                            // -1.
                            if (isSessionValid != null && isSessionValid.equals("0")) {
                                if (wantStop)
                                    break;
                                int nLoginOverrideStatus = -1;
                                try {
                                    nLoginOverrideStatus = (Integer) clientUpdateMap.get("nLoginOverrideStatus");
                                } catch (Exception exLoginOverride){
                                    nLoginOverrideStatus = -1;
                                    log.log(Level.SEVERE, "error in get login override status ", exLoginOverride);
                                }
                                if (wantStop)
                                    break;
                                log.log(Level.INFO, "GetClientUPdateThread call controlMgr.loginOverrided(" + nLoginOverrideStatus + ")");
                                controlMgr.loginOverrided(nLoginOverrideStatus);
                            }
                        } catch (Exception except) {
                            isNoException = false;
                            log.log(Level.SEVERE, "Error in getting clientUpdateMap info (except branchSetting)", except);
                        }

                        try {
                            if (isNoException) {
                                // Kept in its own try so a failure here is logged separately and
                                // cannot undo the lists already applied.
                                FXBranchSetting branchSetting = (FXBranchSetting) clientUpdateMap.get("branchSetting");
                                if (branchSetting != null)
                                    controlMgr.setBranchSetting(branchSetting);
                            }
                        } catch (Exception branchSettingExcept) {
                            log.log(Level.SEVERE, "Error in getting clientUpdateMap info branchSetting", branchSettingExcept);
                        }
                    }
                }

                // The !wantStop guard skips order polling when a stop was requested during the
                // client update.
                if (!wantStop && System.currentTimeMillis() - lastOrderPolling >= orderPollingInterval) {
                    lastOrderPolling = System.currentTimeMillis();
                    try {
                        controlMgr.refreshOrderList(true);
                    } catch (Exception ex) {
                        log.log(Level.SEVERE, "Error polling order!", ex);
                    }
                }

                // One timer drives up to three fetches: closing prices always, and open prices and
                // closing exchange rates only when their function flags are set.
                if (!wantStop && System.currentTimeMillis() - lastOpenClosingPolling >= openClosingPollingInterval) {
                    lastOpenClosingPolling = System.currentTimeMillis();
                    try {
                        HashMap closingUpdateMap = mWorker.getClosingPriceUpdateMap(controlMgr.getBranchCode(), dtLastClosingUpdate);
                        // When the reply has a non-null dtMaxUpdate, nothing is applied and
                        // dtLastClosingUpdate is kept. Otherwise dtLastUpdate is removed first, so
                        // setPriceMap receives only the remaining entries, and a null reply throws
                        // and is logged.
                        Timestamp dtMaxUpdate = (Timestamp)closingUpdateMap.get("dtMaxUpdate");
                        if (dtMaxUpdate != null) {
                            //do nothing
                        } else {
                            dtLastClosingUpdate = (Timestamp)closingUpdateMap.remove("dtLastUpdate");
                            controlMgr.setPriceMap(closingUpdateMap);
                        }
                    } catch (Exception ex) {
                        log.log(Level.SEVERE, "Error polling closing!", ex);
                    }

                    //poll open price if needed
                    if (controlMgr.getFunctionCtrl().getBoolean("isTodayOpenPriceDisplay")) {
                        try {
                            // Gated by isTodayOpenPriceDisplay and handled the same way as closing
                            // prices, with its own timestamp.
                            HashMap openUpdateMap = mWorker.getOpenPriceUpdateMap(controlMgr.getBranchCode(), dtLastOpenUpdate);
                            Timestamp dtMaxUpdate = (Timestamp)openUpdateMap.get("dtMaxUpdate");
                            if (dtMaxUpdate != null) {
                                //do nothing
                            } else {
                                dtLastOpenUpdate = (Timestamp)openUpdateMap.remove("dtLastUpdate");
                                controlMgr.setOpenPriceMap(openUpdateMap);
                            }
                        } catch (Exception ex) {
                            log.log(Level.SEVERE, "Error polling open price!", ex);
                        }
                    }

                    //poll close exchange rate if needed
                    if (controlMgr.getFunctionCtrl().getBoolean("isCorrectRebaseEnable")) {
                        try {
                            // Gated by isCorrectRebaseEnable and handled the same way as closing
                            // prices, with its own timestamp.
                            HashMap closeExRateUpdateMap = mWorker.getCloseExRateUpdateMap(controlMgr.getBranchCode(), dtLastCloseExRateUpdate);
                            Timestamp dtMaxUpdate = (Timestamp)closeExRateUpdateMap.get("dtMaxUpdate");
                            if (dtMaxUpdate != null) {
                                //do nothing
                            } else {
                                dtLastCloseExRateUpdate = (Timestamp)closeExRateUpdateMap.remove("dtLastUpdate");
                                controlMgr.setCloseExRateMap(closeExRateUpdateMap);
                            }
                        } catch (Exception ex) {
                            log.log(Level.SEVERE, "Error polling close exchange rate!", ex);
                        }
                    }
                }

                // Sets how finely timers are checked, so a due timer can fire up to about 500 ms
                // late, plus the time spent on other work.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            } catch (Throwable allEx) {
                // An interrupt from setStop cuts the sleep short and falls through to the wantStop
                // check; any other Throwable is logged and the loop continues.
                log.log(Level.SEVERE, "run - getClientUpdateThread Throwable (Exception)", allEx);
            }
        }
        log.info("run() - getClientUpdateThread stopped");
        // Drops the references to the manager and worker once polling has stopped.
        controlMgr = null;
        mWorker = null;
    }

    /**
     * Sets the flag and then interrupts to wake a sleeping loop; passing false still interrupts,
     * which only ends the current sleep early.
     */
    public void setStop(boolean isStop) {
        wantStop = isStop;
        interrupt();
    }
}
