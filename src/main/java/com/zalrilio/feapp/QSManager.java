/*
 * Owns the quote-stream connection and relays its events: it builds a StreamConnector from the
 * channel address and session, listens to it, and passes each callback to registered
 * StreamListener and StreamProductTradingListener objects. Quote updates are buffered rather than
 * passed on at once; onQuoteDataChange keeps the latest map and the latest update per market code
 * under a lock and wakes a worker thread, which dispatches them in one batch. Product
 * subscriptions are kept in several lists and single fields, each change marks the setting dirty,
 * and changeSetting merges them into one '+'-joined string pushed to the connector.
 */
package com.zalrilio.feapp;

import com.zalrilio.feapp.ui.PanelStatusBar;
import com.zalrilio.feapp.ui.util.MarginLevelCalculator;
import com.zalrilio.feapp.util.ChannelAddress;
import com.zalrilio.feapp.util.FastArrayList;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamConnector;
import com.zalrilio.quote.StreamListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registers itself as the connector's listener, so every connection event passes through here
 * before reaching other listeners.
 */
public class QSManager implements StreamListener {
    private Logger logger = Logger.getLogger("QSManager");
    private ControlManager controlManager;

    /**
     * Started in the constructor and stopped only by close, so it runs for the whole life of this
     * object.
     */
    private QuoteDataWorker quoteWorker = null;

    /**
     * Held in registration order; addListener refuses duplicates, and each loop reads the list by
     * index at call time.
     */
    private ArrayList streamListeners = new ArrayList();
    private ArrayList productTradingListeners = new ArrayList();

    private ChannelAddress channelAddress;
    /**
     * -1 means no branch has been set; a -1 passed to either start method keeps the value already
     * stored.
     */
    private int branchCode = -1;
    //streaming products
    private String extraProducts = "";
    /**
     * Created once on the first start; if its constructor throws it stays null and the next start
     * tries again.
     */
    private MarginLevelCalculator marginLevelCalculator = null;
    /**
     * Null until a start method runs; startConnectorWithSetting reuses it rather than opening a
     * second connection.
     */
    protected StreamConnector streamConnector = null;

    //需要streaming報價的商品在這裡管理
    private FastArrayList quoteExtraProducts = new FastArrayList();
    private FastArrayList advancedQuoteProducts = new FastArrayList();
    private FastArrayList priceExtraProducts = new FastArrayList();
    private FastArrayList chartProducts = new FastArrayList();
    /**
     * Null means no product; when set, changeSetting adds it to the subscription string.
     */
    private String limitOpenProduct = null;
    private String pipCalculaterProduct = null;
    //-1: not define
    private int requestQuoteType = -1;
    /**
     * Set by stopStreamConnector and cleared by startStreamConnector; changeSetting returns early
     * while it is true.
     */
    private boolean stopped = false;
    /**
     * Dirty flag for the subscription lists; changeSetting pushes the merged list only when it is
     * set, and clears it afterwards.
     */
    private boolean settingChanged;
    /**
     * Passed to each new StreamConnector, so a change only affects connectors built afterwards.
     */
    private long quoteStreamInterval = 200;

    /**
     * Set by requestRefresh and cleared by the worker just before each dispatch.
     */
    private boolean refreshPending = false;
    /**
     * Guards the three pending buffers, which the connector's callback fills and the worker
     * drains.
     */
    private Object lock = new Object();
    /**
     * Only the most recent map is kept; each onQuoteDataChange call replaces it.
     */
    private Map pendingQuoteMap = null;
    /**
     * Keyed by market code, so a newer update replaces an older one while keeping its first
     * position; updates A1, B1, A2 before a dispatch go out as [A2, B1].
     */
    private LinkedHashMap pendingUpdatesByMarket = new LinkedHashMap();
    private LinkedHashMap pendingUpdatesSecondary = new LinkedHashMap();

    /**
     * The worker thread starts here, before any connector exists, and sleeps until the first
     * refresh request.
     */
    public QSManager(ControlManager controlManager, ChannelAddress channelAddress) {
        this.controlManager = controlManager;
        this.channelAddress = channelAddress;
        quoteWorker = new QuoteDataWorker();
        quoteWorker.start();
    }

    public void setChannelAddress(ChannelAddress channelAddress) {
        this.channelAddress = channelAddress;
    }

    /**
     * Only values from the current interval up to 500 are accepted: from 200, 300 is taken, but a
     * later 250 is then refused because it is below 300.
     */
    public void setQuoteStreamInterval(long interval) {
        if (interval < quoteStreamInterval || interval > 500)
            return;
        quoteStreamInterval = interval;
    }

    public void addListener(StreamListener l) {
        if (!streamListeners.contains(l))
            streamListeners.add(l);
    }

    /**
     * Calls the new listener at once with the current product list, which is null before a
     * connector exists; this call also happens when the listener was already registered.
     */
    public void addListener(StreamProductTradingListener l) {
        if (!productTradingListeners.contains(l))
            productTradingListeners.add(l);

        if (l != null)
            l.onQuoteDataChange(getStreamProductTradingList());
    }

    public void removeListener(StreamListener l) {
        streamListeners.remove(l);
    }

    public void removeListener(StreamProductTradingListener l) {
        productTradingListeners.remove(l);
    }

    /**
     * Each entry of getQsPorts is a list whose first element is the start port and whose last is
     * the end port: [8000, 8001, 8002] gives 8000 and 8002, and a one-element list gives the same
     * port twice.
     */
    public StreamConnector startStreamConnector() {
        int[] ports = new int[channelAddress.getQsPorts().length];
        int[] toPorts = new int[channelAddress.getQsPorts().length];
        for (int i = 0; i < channelAddress.getQsPorts().length; i++) {
            ArrayList tmp = channelAddress.getQsPorts()[i];
            ports[i] = ((Integer) tmp.get(0)).intValue();
            toPorts[i] = ((Integer) tmp.get(tmp.size() - 1)).intValue();
        }
        // Copies the control manager's branch only when it has one; otherwise a branch stored
        // earlier stays in use.
        if (controlManager.getBranchCode() != -1) {
            this.branchCode = controlManager.getBranchCode();
        }
        controlManager.getApplet().getUserConfigHandler();

        // The quote-tab path also sets requestQuoteType to 0, which is what later lets
        // changeSetting push subscriptions.
        if (controlManager.getIsSupportQuoteTab()) {
            requestQuoteType = 0;
            this.streamConnector = new StreamConnector(this, channelAddress
                    .getQsHosts(), ports, toPorts, true,
                    (controlManager.isAgent() ? "A" : "C"), controlManager
                            .getSessionID(), branchCode, quoteStreamInterval,
                    requestQuoteType, "");
        } else {
            this.streamConnector = new StreamConnector(this, channelAddress
                    .getQsHosts(), ports, toPorts, true,
                    (controlManager.isAgent() ? "A" : "C"), controlManager
                            .getSessionID(), branchCode, quoteStreamInterval,
                    "");
        }
        logger.log(Level.INFO, "Start binary quote message");
        streamConnector.setBinary(true);
        this.streamConnector.start();
        // Must be cleared before changeSetting below, which returns without pushing anything while
        // stopped is true.
        stopped = false;
        if (controlManager.getIsSupportQuoteTab()) {
            // Forces a push so the new connector receives every subscribed product, even if
            // nothing changed since the last push.
            settingChanged = true;
            changeSetting();
            controlManager.getPLManager().onQuoteDataChange(null, null, null);
        }
        if (marginLevelCalculator == null) {
            try {
                marginLevelCalculator = new MarginLevelCalculator(
                        controlManager);
            } catch (Exception exception) {
                logger.log(Level.SEVERE,
                        "Err in startStreamConnector - create DumpQuote",
                        exception);
            }
        }

        return streamConnector;
    }

    /**
     * When a connector already exists it only changes that connector's setting: sessionID is
     * ignored and the stored branchCode is not updated. Only a fresh connector is built with
     * client type "C".
     */
    private StreamConnector startConnectorWithSetting(String sessionID,
                                                      int branchCode, String extraProducts, int quoteType) {
        if (streamConnector != null) {
            if (controlManager.getIsSupportQuoteTab())
                streamConnector.changeSetting(branchCode, quoteType,
                        extraProducts);
            else
                streamConnector.changeSetting(branchCode, extraProducts);

            return streamConnector;
        }
        int[] ports = new int[channelAddress.getQsPorts().length];
        int[] toPorts = new int[channelAddress.getQsPorts().length];
        for (int i = 0; i < channelAddress.getQsPorts().length; i++) {
            ArrayList tmp = channelAddress.getQsPorts()[i];
            ports[i] = ((Integer) tmp.get(0)).intValue();
            toPorts[i] = ((Integer) tmp.get(tmp.size() - 1)).intValue();
        }
        if (branchCode != -1) {
            this.branchCode = branchCode;
        }

        StreamConnector sc = null;
        if (controlManager.getIsSupportQuoteTab()) {
            sc = new StreamConnector(this, channelAddress.getQsHosts(), ports,
                    toPorts, true, "C", sessionID, this.branchCode,
                    quoteStreamInterval, quoteType, extraProducts);
        } else {
            sc = new StreamConnector(this, channelAddress.getQsHosts(), ports,
                    toPorts, true, "C", sessionID, this.branchCode,
                    quoteStreamInterval, extraProducts);
        }
        logger.log(Level.INFO, "Start binary quote message");
        sc.setBinary(true);
        sc.start();
        // Stored only after start, so streamConnector stays at its earlier value until the new one
        // is running.
        this.streamConnector = sc;

        return sc;
    }

    /**
     * Detaches this object as the connector's listener before closing it; the reference is kept,
     * so a later startConnectorWithSetting would reuse that connector.
     */
    public void stopStreamConnector() {
        if (streamConnector != null) {
            streamConnector.removeListener(this);
            streamConnector.close();
        }
        stopped = true;
    }

    ///////StreamListener方法////

    public void onStreamStartReply(boolean success) {
        // Status-bar updates are skipped in stress-test mode; the listener calls below still run.
        if (!controlManager.isStressTest()) {
            PanelStatusBar pStatusBar = controlManager.getApplet()
                    .getStatusBar();
            controlManager.getApplet().getStatusBar();
            pStatusBar.setConnectionIndicator(
                    2, "",
                    2);
        }

        if (!controlManager.isQuoteServerAvailable())
            controlManager.setQuoteServerAvailable(true);

        StreamListener sl;
        // Each listener gets its own try block, so one that throws is logged and the others are
        // still called.
        for (int i = 0; i < streamListeners.size(); i++) {
            try {
                sl = (StreamListener) streamListeners.get(i);
                sl.onStreamStartReply(success);
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Err in onStreamStartReply", t);
            }
        }
    }

    public void onHeartBeat() {
        System.currentTimeMillis();
        StreamListener sl;
        for (int i = 0; i < streamListeners.size(); i++) {
            try {
                sl = (StreamListener) streamListeners.get(i);
                sl.onHeartBeat();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Err in onHeartBeat", t);
            }
        }
    }

    /**
     * Runs on the connector's callback thread and only buffers the data, so the connector is not
     * held up by listener work; several calls before the worker runs are merged into one dispatch.
     */
    public void onQuoteDataChange(Map quoteMap, ArrayList updates,
                                  ArrayList secondaryUpdates) {
        if (!controlManager.isQuoteServerAvailable())
            controlManager.setQuoteServerAvailable(true);

        synchronized (lock) {
            pendingQuoteMap = quoteMap;
            if (updates != null) {
                for (int i = 0; i < updates.size(); ++i) {
                    QuotePriceUpdate update = (QuotePriceUpdate) updates.get(i);
                    pendingUpdatesByMarket.put(update.getMarketCode(), update);
                }
            }
            if (secondaryUpdates != null) {
                for (int i = 0; i < secondaryUpdates.size(); ++i) {
                    QuotePriceUpdate update = (QuotePriceUpdate) secondaryUpdates.get(i);
                    pendingUpdatesSecondary.put(update.getMarketCode(), update);
                }
            }
        }

        // Called after leaving the lock, so waking the worker never happens while the buffers are
        // held.
        quoteWorker.requestRefresh();
    }

    /**
     * Runs on the worker thread. Buffers are copied and cleared under the lock, and listeners are
     * called after it is released, so new updates can be buffered while listeners run. Any of the
     * three dispatched values is null when nothing of that kind was pending.
     */
    private void dispatchQuoteUpdates() {
        Map dispatchQuoteMap = null;
        ArrayList dispatchUpdates = null;
        ArrayList dispatchSecondaryUpdates = null;
        synchronized (lock) {
            if (pendingQuoteMap != null) {
                dispatchQuoteMap = new HashMap();
                dispatchQuoteMap.putAll(pendingQuoteMap);
                pendingQuoteMap = null;
            }
            if (!pendingUpdatesByMarket.isEmpty()) {
                dispatchUpdates = new ArrayList();
                for (Iterator it = pendingUpdatesByMarket.values().iterator(); it.hasNext(); ) {
                    QuotePriceUpdate update = (QuotePriceUpdate) it.next();
                    dispatchUpdates.add(update);
                }
                pendingUpdatesByMarket.clear();
            }
            if (!pendingUpdatesSecondary.isEmpty()) {
                dispatchSecondaryUpdates = new ArrayList();
                for (Iterator it = pendingUpdatesSecondary.values().iterator(); it.hasNext(); ) {
                    QuotePriceUpdate update = (QuotePriceUpdate) it.next();
                    dispatchSecondaryUpdates.add(update);
                }
                pendingUpdatesSecondary.clear();
            }
        }

        // In quote-tab mode, secondary updates whose QS description appears anywhere in the joined
        // extraProducts string are dropped; the test is a substring match, and i-- rechecks the
        // element shifted into the removed slot.
        if (dispatchSecondaryUpdates != null && controlManager.getIsSupportQuoteTab()) {
            for (int i = 0; i < dispatchSecondaryUpdates.size(); i++) {
                QuotePriceUpdate update = (QuotePriceUpdate) dispatchSecondaryUpdates.get(i);
                if (extraProducts.contains(update.getQSDescription())) {
                    dispatchSecondaryUpdates.remove(i);
                    i--;
                }
            }
        }

        StreamListener sl;
        // Every stream listener gets the same three objects, so none of them should alter the
        // lists.
        for (int i = 0; i < streamListeners.size(); i++) {
            try {
                sl = (StreamListener) streamListeners.get(i);
                sl.onQuoteDataChange(dispatchQuoteMap, dispatchUpdates,
                        dispatchSecondaryUpdates);
            } catch (Throwable t) {
                logger.log(Level.SEVERE,
                        "Err in onQuoteDataChange - StreamListener", t);
            }
        }

        // Trading listeners get a fresh product list from the connector on each dispatch, not the
        // updates themselves.
        for (int i = 0; i < productTradingListeners.size(); i++) {
            try {
                StreamProductTradingListener l = (StreamProductTradingListener) productTradingListeners
                        .get(i);
                l.onQuoteDataChange(getStreamProductTradingList());
            } catch (Throwable t) {
                logger
                        .log(
                                Level.SEVERE,
                                "Err in onQuoteDataChange - StreamProductTradingListener",
                                t);
            }
        }
    }

    /**
     * Marks the quote server unavailable before telling listeners, so a listener that checks the
     * control manager already sees the loss.
     */
    public void onQuoteServerLost() {
        System.out.println(new Date() + " onQuoteServerLost");
        if (!controlManager.isStressTest()) {
            PanelStatusBar pStatusBar = controlManager.getApplet()
                    .getStatusBar();
            controlManager.getApplet().getStatusBar();
            pStatusBar.setConnectionIndicator(
                    2, "",
                    0);
        }

        controlManager.setQuoteServerAvailable(false);

        StreamListener sl;
        for (int i = 0; i < streamListeners.size(); i++) {
            try {
                sl = (StreamListener) streamListeners.get(i);
                if (sl != null)
                    sl.onQuoteServerLost();
            } catch (Throwable t) {
                logger.log(Level.SEVERE,
                        "Err in onQuoteServerLost - streamListenerList", t);
            }
        }

        for (int i = 0; i < productTradingListeners.size(); i++) {
            try {
                StreamProductTradingListener l = (StreamProductTradingListener) productTradingListeners
                        .get(i);
                l.onQuoteServerLost();
            } catch (Throwable t) {
                logger.log(Level.SEVERE,
                        "Err in onQuoteServerLost - StreamProductTradingListener",
                        t);
            }
        }
    }

    public void onQuoteServerResumeSuccess() {
        System.out.println(new Date() + " onQuoteServerResumeSuccess");

        if (!controlManager.isStressTest()) {
            PanelStatusBar pStatusBar = controlManager.getApplet()
                    .getStatusBar();
            controlManager.getApplet().getStatusBar();
            pStatusBar.setConnectionIndicator(
                    2, "",
                    2);
        }

        controlManager.setQuoteServerAvailable(true);

        StreamListener sl;
        for (int i = 0; i < streamListeners.size(); i++) {
            try {
                sl = (StreamListener) streamListeners.get(i);
                if (sl != null) {
                    sl.onQuoteServerResumeSuccess();
                }
            } catch (Throwable t) {
                logger
                        .log(
                                Level.SEVERE,
                                "Err in onQuoteServerResumeSuccess - streamListenerList",
                                t);
            }
        }

        for (int i = 0; i < productTradingListeners.size(); i++) {
            try {
                StreamProductTradingListener l = (StreamProductTradingListener) productTradingListeners
                        .get(i);
                l.onQuoteServerResumeSuccess();
            } catch (Throwable t) {
                logger
                        .log(
                                Level.SEVERE,
                                "Err in onQuoteServerResumeSuccess - StreamProductTradingListener",
                                t);
            }
        }
    }

    /**
     * Forwarded to stream listeners only; trading listeners have no matching callback.
     */
    public void onInvalidChange(String invalidMessage) {
        StreamListener sl;
        for (int i = 0; i < streamListeners.size(); i++) {
            try {
                sl = (StreamListener) streamListeners.get(i);
                sl.onInvalidChange(invalidMessage);
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Err in onInvalidChange", t);
            }
        }
    }

    ///////public access method//////
    public List getStreamProductTradingList() {
        // Null before the first start, so callers must allow for a null list.
        if (streamConnector != null) {
            return streamConnector.getStreamProductTradingList();
        }
        return null;
    }

    ///////control manager method///////

    public void close() {
        // Stops the connector first so no callbacks arrive while listeners and subscription state
        // are cleared; the worker is shut down last.
        stopStreamConnector();
        streamListeners.clear();
        productTradingListeners.clear();
        channelAddress = null;
        branchCode = -1;
        extraProducts = "";
        quoteExtraProducts.clear();
        priceExtraProducts.clear();

        if (quoteWorker != null)
            quoteWorker.shutdown();
    }

    /**
     * Does nothing until a start has created the calculator.
     */
    public void alertTakeEffect() {
        if (marginLevelCalculator != null) {
            marginLevelCalculator.onOrderPLChange();
        }

    }

    /**
     * Only records the type; it reaches the connector on the next changeSetting.
     */
    public void setRequestQuoteType(int quoteType) {
        requestQuoteType = quoteType;
        settingChanged = true;
    }

    /**
     * Null clears the chart list, an empty list is ignored without marking a change, and any other
     * list replaces the current one as a new FastArrayList.
     */
    public void setChartProduct(ArrayList products) {
        if (products == null) {
            chartProducts.clear();
            settingChanged = true;
            return;
        }
        if (products.size() == 0) {
            return;
        }
        chartProducts = new FastArrayList(products);
        settingChanged = true;
    }

    public void addChartProduct(String productName) {
        // addSet's result can only raise the flag, so a duplicate add keeps a flag that was
        // already pending from an earlier change.
        settingChanged = chartProducts.addSet(productName) || settingChanged;
    }

    /**
     * Marks a change only when the product was actually present.
     */
    public void removeChartProduct(String productName) {
        int index = chartProducts.indexOf(productName);
        if (index != -1) {
            chartProducts.remove(index);
            settingChanged = true;
        }
    }

    /**
     * Marks a change even when the product is the same as before.
     */
    public void setPipCalculaterProduct(String product) {
        pipCalculaterProduct = product;
        settingChanged = true;
    }

    public void removePipCalculaterProduct() {
        pipCalculaterProduct = null;
        settingChanged = true;
    }

    public void setLimitOpenProduct(String product) {
        limitOpenProduct = product;
        settingChanged = true;
    }

    public void removeLimitOpenProduct() {
        limitOpenProduct = null;
        settingChanged = true;
    }

    /**
     * The quote type is stored even when an empty list makes the method return without marking a
     * change.
     */
    public void setQuoteExtraProduct(ArrayList products, int quoteType) {
        requestQuoteType = quoteType;
        if (products == null)
            quoteExtraProducts.clear();
        else if (products.size() == 0)
            return;
        else
            quoteExtraProducts = new FastArrayList(products);
        settingChanged = true;
    }

    /**
     * A null addProduct removes removeProduct and always marks a change. Otherwise removeProduct
     * must not be null; an empty one skips the search and just adds, and a found one is replaced
     * in place so the list order is kept.
     */
    public void editQuoteAdvancedList(String addProduct, String removeProduct) {
        if (addProduct == null) {
            advancedQuoteProducts.remove(removeProduct);
            settingChanged = true;
            return;
        }
        boolean befound = false;
        if (!removeProduct.equals("")) {
            for (int i = 0; i < advancedQuoteProducts.size(); i++) {
                if (advancedQuoteProducts.get(i).equals(removeProduct)) {
                    advancedQuoteProducts.set(i, addProduct);
                    befound = true;
                    break;
                }
            }
        }
        if (!befound) {
            settingChanged = advancedQuoteProducts.addSet(addProduct) || settingChanged;
        }
    }

    /**
     * Same null, empty and replace rules as setQuoteExtraProduct, without a quote type.
     */
    public void setPriceExtraProduct(ArrayList products) {
        if (products == null)
            priceExtraProducts.clear();
        else if (products.size() == 0)
            return;
        else
            priceExtraProducts = new FastArrayList(products);
        settingChanged = true;
    }

    public void addPriceExtraProduct(String productName) {
        settingChanged = priceExtraProducts.addSet(productName) || settingChanged;
    }

    public void removePriceExtraProduct(String productName) {
        int index = priceExtraProducts.indexOf(productName);
        if (index != -1) {
            priceExtraProducts.remove(index);
            settingChanged = true;
        }
    }

    /**
     * Merges the lists in a fixed order (quote, price, advanced, chart, limit-open, pip) and keeps
     * only the first copy of each product: quote [A,B], price [B,C] and limit-open A give "A+B+C".
     * If it returns early, the dirty flag stays set so a later call still pushes.
     */
    public void changeSetting() {
        if (requestQuoteType == -1 || stopped)
            return;
        if (settingChanged) {
            extraProducts = "";
            ArrayList arrays = new ArrayList();
            for (int i = 0; i < quoteExtraProducts.size(); i++) {
                if (!arrays.contains(quoteExtraProducts.get(i)))
                    arrays.add(quoteExtraProducts.get(i));
            }
            for (int i = 0; i < priceExtraProducts.size(); i++) {
                if (!arrays.contains(priceExtraProducts.get(i)))
                    arrays.add(priceExtraProducts.get(i));
            }
            for (int i = 0; i < advancedQuoteProducts.size(); i++) {
                if (!arrays.contains(advancedQuoteProducts.get(i)))
                    arrays.add(advancedQuoteProducts.get(i));
            }
            for (int i = 0; i < chartProducts.size(); i++) {
                if (!arrays.contains(chartProducts.get(i)))
                    arrays.add(chartProducts.get(i));
            }
            if (limitOpenProduct != null && !arrays.contains(limitOpenProduct))
                arrays.add(limitOpenProduct);
            if (pipCalculaterProduct != null
                    && !arrays.contains(pipCalculaterProduct))
                arrays.add(pipCalculaterProduct);
            for (int i = 0; i < arrays.size(); i++) {
                extraProducts += arrays.get(i) + "+";
            }
            // Strips the trailing '+'; with no products the string stays empty.
            if (extraProducts.length() > 0)
                extraProducts = extraProducts.substring(0, extraProducts
                        .length() - 1);

            logger.log(Level.INFO, "Change the setting to quoteType: "
                    + requestQuoteType + ", extraProducts: " + extraProducts);

            startConnectorWithSetting(controlManager.getSessionID(),
                    branchCode, extraProducts, requestQuoteType);
            // Cleared only after the connector has been updated or created.
            settingChanged = false;
        }
    }

    /**
     * Only valid after a start; streamConnector is dereferenced without a null check.
     */
    public Map getFullQuotePriceUpdateMap() {
        return streamConnector.getQuotePriceUpdateMap();
    }

    /**
     * Background thread that runs every quote dispatch, so listeners are always called from this
     * one thread and never from the connector's.
     */
    final class QuoteDataWorker extends Thread {
        private boolean stopRequested = false;

        /**
         * 有新的Quote updates要收, 則叫醒QuoteDataWorker
         */
        public final void requestRefresh() {
            // The flag is set before the interrupt so the woken loop sees it. An interrupt that
            // lands during a dispatch leaves the interrupt status set, so the next sleep returns
            // at once and the flag is read.
            refreshPending = true;
            interrupt();
        }

        @Override
        public final void run() {
            while (!stopRequested) {
                if (refreshPending) {
                    // Cleared before dispatching, so an update arriving mid-dispatch sets it again
                    // and causes another pass instead of being lost.
                    refreshPending = false;
                    dispatchQuoteUpdates();
                } else {
                    try {
                        // Without an interrupt the loop still rechecks the flags every 10 seconds.
                        Thread.sleep(10000);
                    } catch (InterruptedException ier) {
                        // interrupt是要notify worker有待收的quote資料, 沒必要handle interruption
                    }
                }
            }
        }

        /**
         * A dispatch already running finishes first; the interrupt then ends any sleep so the loop
         * exits.
         */
        public final void shutdown() {
            stopRequested = true;
            interrupt();
        }
    }

}
