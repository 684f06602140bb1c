/*
 * Keeps one TCP connection to a market server alive on its own thread, sends news, story and chart
 * requests over it, and turns replies into MarketListener callbacks. run takes a host and a random
 * port from a shuffled queue, sleeps a growing delay, connects, and then feeds the socket stream
 * to a GParser that calls back onMessage for each frame. onMessage checks the header and CRC and
 * dispatches by header number to handlers that unpack TRecord fields and, for compressed payloads,
 * a TResultSet. The public send methods need a live connection, and connect, disconnect and
 * sendMessage share the instance lock over the socket and streams. close sets a flag and
 * interrupts the thread so the loop ends and isStopped turns true.
 */
package com.zalrilio.market;

import com.zalrilio.market.common.ChartDataForMS;
import com.zalrilio.market.common.MarketConst;
import com.zalrilio.market.common.NewsItem;
import com.zalrilio.market.common.NewsStoryItem;
import com.zalrilio.market.common.Utilities;
import com.zalrilio.msg.GMessage;
import com.zalrilio.msg.GParser;
import com.zalrilio.msg.GParserListener;
import com.zalrilio.msg.MessageException;
import com.zalrilio.msg.QuickByteBuffer;
import com.zalrilio.msg.rec.TRecord;
import com.zalrilio.msg.rec.TResultSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Market Client Connection
 *
 */
public class MarketClient extends Thread implements MarketConst, GParserListener {

    private Logger logger = Logger.getLogger("MarketClient");
    /**
     * Set by close, or by connect when no hosts are configured; run checks it in its loop
     * condition and after each sleep.
     */
    private boolean closeRequested = false;
    /**
     * Becomes true only after run has left its loop and disconnected; it is reset to false when
     * run starts.
     */
    private boolean stopped = false;
    /**
     * Parallel arrays: hosts[i] is tried on a port between minPorts[i] and maxPorts[i] inclusive,
     * so both port arrays need at least hosts.length entries.
     */
    private String[] hosts;
    private int[] minPorts;
    private int[] maxPorts;

    /**
     * One host paired with the port picked for it in the current round.
     */
    private final class RetryHost {

        String host;
        int port;

        RetryHost(String h, int p) {
            host = h;
            port = p;
        }
    }
    /**
     * Holds RetryHost entries for the current round; connect removes from the end, and an empty
     * queue means every host of the round has been tried.
     */
    private ArrayList hostQueue = new ArrayList();
    private String currentHost;
    private int currentPort;
    /**
     * Counts attempts since the last successful connect and drives the growing sleep in run.
     */
    private int reconnectAttempts;
    /**
     * Limits onConnectionFailed to one call per stretch of failures; cleared on a successful
     * connect.
     */
    private boolean connectFailureNotified;
    /**
     * Read timeout in milliseconds for setSoTimeout; 0 lets reads block without limit.
     */
    private int socketTimeout;
    /**
     * Base sleep in milliseconds before every connect attempt, the first one included.
     */
    private long reconnectDelay;
    private String userName;
    private int sessionType;
    private int clientId;
    private String password;
    /**
     * Receives every callback; only the constructor assigns it, after rejecting null.
     */
    private MarketListener listener;
    private Socket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private boolean connected = false;
    /**
     * Starts true, so isConnecting reports true before the first attempt, including during the
     * initial sleep; connect's finally sets it false after each attempt.
     */
    private boolean connecting = true;
    private GParser parser;

    /**
     * Stores the settings without checking the arrays, so bad lengths or port ranges only surface
     * in refillHostQueue on the client thread. A null listener is rejected here because every
     * callback path dereferences it.
     */
    public MarketClient(String[] hosts, int[] minPorts, int[] maxPorts,
            int socketTimeout,
            long reconnectDelay,
            String userName, int sessionType, int clientId, String password,
            MarketListener listener) throws IllegalArgumentException {
        this.hosts = hosts;
        this.minPorts = minPorts;
        this.maxPorts = maxPorts;
        this.socketTimeout = socketTimeout;
        this.reconnectDelay = reconnectDelay;
        this.userName = userName;
        this.sessionType = sessionType;
        this.clientId = clientId;
        this.password = password;
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null!");
        }

        this.listener = listener;
    }

    /**
     * Rebuilds the queue with one entry per host, each on a freshly drawn port, then shuffles the
     * order with the same generator.
     */
    private void refillHostQueue() {
        hostQueue.clear();

        Random rnd = new Random(System.currentTimeMillis());

        for (int i = 0; i < hosts.length; i++) {
            // Example: minPorts[i] 9000 and maxPorts[i] 9003 give nextInt(4), so a port from 9000
            // to 9003. If maxPorts[i] is below minPorts[i], the bound is zero or less and nextInt
            // throws IllegalArgumentException.
            int port = minPorts[i] + rnd.nextInt(maxPorts[i] - minPorts[i] + 1);
            hostQueue.add(new RetryHost(hosts[i], port));
        }

        Collections.shuffle(hostQueue, rnd);
    }

    /**
     * Client thread body: each pass of the loop either makes a connect attempt or hands the input
     * stream to the parser once, until closeRequested is set.
     */
    @Override
    public void run() {
        stopped = false;
        refillHostQueue();
        // Passing this registers onMessage and onParseError as the parser's callbacks.
        parser = new GParser(1024, 1024, 2048, this, false);

        while (!closeRequested) {
            try {
                if (!connected) {
                    // Delay grows by one second per attempt and is capped at 20 seconds. Example:
                    // reconnectDelay 2000 gives 2000, 3000 and 4000 ms on attempts 0, 1 and 2, and
                    // stays at 20000 from attempt 18 on.
                    long delay = reconnectDelay + (reconnectAttempts++ * 1000L);
                    if (delay > 20000) {
                        delay = 20000;
                    }

                    Thread.sleep(delay);

                    // close may have been called during the sleep; continue lets the while
                    // condition end the loop without connecting.
                    if (closeRequested) {
                        continue;
                    }

                    // A failed attempt leaves reconnectAttempts raised, so the next sleep is
                    // longer.
                    if (!connect()) {
                        continue;
                    }
                    reconnectAttempts = 0;
                }
                // A -1 return is treated as end of stream; disconnect clears connected, so the
                // next pass reconnects.
                if (parser.transferToBuffer(inputStream) == -1) {
                    disconnect();
                }
            } catch (InterruptedException e) {
                // Ignore
            } catch (IOException ie) {
                // Once close is requested the error is not logged; the loop condition ends the
                // thread and the disconnect after the loop cleans up.
                if (closeRequested) {
                    continue;
                }
                // A read that outlasts socketTimeout fails with SocketTimeoutException, an
                // IOException, so a silent connection gets dropped and retried.
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "Disconnect on IO exception", ie);
                }
                disconnect();
            } catch (Throwable th) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "Unhandled exception", th);
                }
                // Any other Throwable, Errors included, is logged and drops the connection; the
                // loop keeps running, so only closeRequested ends the thread.
                disconnect();
            }
        }

        // Releases the socket if the loop ended while connected; stopped is set only afterwards,
        // so isStopped returning true means teardown is done.
        disconnect();
        stopped = true;
    }

    /**
     * A frame without a header, without a CRC, or with a bad CRC drops the connection and returns
     * false. Header 1 calls onHeartBeat and 2 is accepted with no action. 3/4 and 7/8 are news and
     * chart data, with the lower number flagged as an update. 5, 6, 9, 10 and 99 go to their
     * handlers, and any other header disconnects.
     */
    public boolean onMessage(GMessage message) {
        if (!message.isWithHeader()) {
            logger.info("Message doesn't have header, resetting connection!");
            disconnect();
            return false;
        }

        if (!message.isWithCRC()) {
            logger.info("Message don't have CRC, but we expect it, resetting connection!");
            disconnect();
            return false;
        }

        if (!message.checkCRC()) {
            logger.info("CRC incorrect, resetting connection!");
            disconnect();
            return false;
        }

        try {
            if (message.getHeader() == 1) {
                listener.onHeartBeat();
                return true;
            } else if (message.getHeader() == 2) {
                return true;
            } else if (message.getHeader() == 3 || message.getHeader() == 4) {
                boolean updateFlag = message.getHeader() == 3;

                handleNewsUpdate(message, updateFlag);
                return true;
            } else if (message.getHeader() == 9) {
                handleNewsUnsubscribeAck(message);
                return true;
            } else if (message.getHeader() == 5) {
                handleNewsRequest(message);
                return true;
                
            } else if (message.getHeader() == 6) {
                handleStoryReply(message);
                return true;
            } else if (message.getHeader() == 7 || message.getHeader() == 8) {
                boolean updateFlag = message.getHeader() == 7;
                handleChartUpdate(message, updateFlag);
                return true;
            } else if (message.getHeader() == 10) {
                handleChartUnsubscribeAck(message);
                return true;
            } else if (message.getHeader() == 99) {
                handleErrorReply(message);
                return true;
            } else {
                logger.info("Invalid header " + message.getHeader());
                disconnect();
                return false;
            }


        } catch (MessageException e) {
            // A malformed record is logged and answered with false, but unlike a framing error it
            // leaves the connection open.
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Message exception", e);
            }

            return false;
        } catch (IOException e) {
            // Here an IOException comes from a handler, for example an unknown charset name in
            // handleStoryReply; it is logged and falls through to return false without
            // disconnecting.
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "IO exception", e);
            }
        }
        return false;
    }

    /**
     * Takes the next host from the queue and tries to connect to it.
     */
    private synchronized boolean connect() {
        try {

            // An empty queue means a full round of hosts has failed: the listener hears
            // onConnectionFailed once until a later success. With no hosts configured at all, the
            // client requests close instead of retrying forever.
            if (hostQueue.isEmpty()) {
                if (!connectFailureNotified) {
                    listener.onConnectionFailed();
                    connectFailureNotified = true;
                }
                if (hosts.length == 0) {
                    closeRequested = true;
                    return false;
                }
                refillHostQueue();
            }

            if (logger.isLoggable(Level.INFO)) {
                logger.info("Connecting to Market Server");
            }


            // Removing the last element takes the next host in shuffled order without shifting the
            // list.
            RetryHost retryHost = (RetryHost) hostQueue.remove(hostQueue.size() - 1);
            currentHost = retryHost.host;
            currentPort = retryHost.port;
            connecting = true;
            socket = new Socket(currentHost, currentPort);
            // Linger on with a zero timeout makes close discard unsent data and reset the
            // connection instead of closing gracefully.
            socket.setSoLinger(true, 0);
            socket.setSoTimeout(socketTimeout);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            connected = true;
            logger.info("Connected market server " + currentHost + ":" + currentPort + " successfully");

            // Refilling after a success makes a later reconnect start a new round over every host
            // with newly drawn ports.
            refillHostQueue();
            connectFailureNotified = false;
            // onConnected runs inside the try, so an exception it throws is handled like a failed
            // connect.
            listener.onConnected(currentHost, currentPort);

        } catch (ConnectException e) {
            logger.log(Level.INFO, "Fail to connect to market server at: " + currentHost + ":" + currentPort + " " + e);
            // When the socket constructor itself fails, connected is still false, so this
            // disconnect returns at once; it only tears down after a failure that follows
            // connected = true.
            disconnect();
            return false;
        } catch (UnknownHostException he) {
            logger.log(Level.SEVERE, "Fail to resolve host while connecting to market server at: " + currentHost + ":" + currentPort, he);
            disconnect();
            return false;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Fail to connect to market server at: " + currentHost + ":" + currentPort, e);
            disconnect();
            return false;
        } finally {
            connecting = false;
        }
        return true;

    }

    /**
     * The connected flag makes repeat calls return at once, so every error path may call it. Input
     * is shut down first, then the streams and the socket are closed, each in its own try so one
     * failure does not skip the rest, and finally blocks null the fields.
     */
    private synchronized void disconnect() {
        if (!connected) {
            return;
        }

        connected = false;

        logger.info("Disconnecting from market server");

        try {
            if (socket != null) {
                socket.shutdownInput();
            }
        } catch (IOException e) {
            logger.log(Level.INFO, "Fail to shutdown input!", e);
        }

        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            logger.log(Level.INFO, "Fail to close input stream!", e);
        } finally {
            inputStream = null;
        }
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            logger.log(Level.INFO, "Fail to close output stream!", e);
        } finally {
            outputStream = null;
        }
        try {
            if (socket != null) {
                socket.close();

            }
            // onConnectionLost follows socket.close in the same try, so it fires only when close
            // returns normally.
            listener.onConnectionLost();
        } catch (IOException ie) {
            logger.log(Level.INFO, "Fail to close socket!", ie);
        } finally {
            socket = null;
        }



    }

    private void logError(String title, String errorMsg) {
        logger.severe("Message from server: " + title + " Error: " + errorMsg);
    }

    /**
     * Parser errors are only logged; nothing here disconnects.
     */
    public void onParseError(MessageException error) {
        logError("OnPaserError: ", error.toString());

    }

    /**
     * Synchronized with connect and disconnect so a write cannot overlap the teardown of
     * outputStream; it writes the first getMessageSize bytes of the framed array.
     */
    private synchronized void sendMessage(GMessage message) throws IOException {
        outputStream.write(message.toByteArray(true), 0, message.getMessageSize());
    }

    /**
     * close the client and all the resource inside
     */
    public void close() {
        // Only requests the stop: the interrupt wakes run from its reconnect sleep and the thread
        // finishes on its own, so callers poll isStopped to know teardown is done.
        closeRequested = true;
        interrupt();
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Fields common to every request: the same credential and session tags sendInfo writes, plus
     * the caller's request id under tag 2, the tag the reply handlers read back as reqId.
     */
    private TRecord buildRequestRecord(int requestId) {
        TRecord record = new TRecord();
        record.add(1, userName);
        record.add(3, clientId);
        record.add(5, password);
        record.add(4, sessionType);
        record.add(2, requestId);
        return record;
    }

    /***
     * messages sending
     *
     */
    public void sendInfo() throws IOException, MessageException {
        if (!connected) {
            throw new IOException("Fail to send Info - not connected!");
        }

        // Unlike the other send methods, sendInfo carries no request id.
        TRecord record = new TRecord();
        record.add(1, userName);
        record.add(3, clientId);
        record.add(5, password);
        record.add(4, sessionType);

        // By the flag order withHeader passes to this constructor, the message is not long and not
        // compressed, and it carries a CRC and a header, the same two things onMessage demands of
        // incoming frames.
        GMessage message = new GMessage(false, false, true, true, 128, 128, 128);
        withHeader(message, (byte) 1);
        record.writeTo(message);
        // pack runs after the record is written and before sendMessage reads the bytes and size.
        message.pack();

        sendMessage(message);
    }

    public void subscribeNews(int requestId, String newsID, int days, long startTime) throws IOException, MessageException {
        // Defaults fetchStoryChecksum to true.
        subscribeNews(requestId, newsID, days, startTime, true);
    }

    public void subscribeNews(int requestId, String newsID, int days, long startTime, boolean fetchStoryChecksum) throws IOException, MessageException {
        if (!connected) {
            throw new IOException("Fail to subscribeNews - not connected!");
        }

        TRecord record = buildRequestRecord(requestId);

        record.add(1000, newsID);
        record.add(1002, days);
        record.add(1010, startTime);
        record.add(1012, fetchStoryChecksum);

        GMessage message = new GMessage(false, false, true, true, 128, 128, 128);
        withHeader(message, (byte) 2);
        record.writeTo(message);
        message.pack();

        sendMessage(message);
    }

    public void unsubscribeNews(int requestId, String newsID) throws IOException, MessageException {
        if (!connected) {
            throw new IOException("Fail to unsubscribeNews - not connected!");
        }

        TRecord record = buildRequestRecord(requestId);

        record.add(1000, newsID);

        GMessage message = new GMessage(false, false, true, true, 128, 128, 128);
        withHeader(message, (byte) 3);
        record.writeTo(message);
        message.pack();

        sendMessage(message);
    }

    public void requestStory(int requestId, String newsID, String storyID) throws IOException, MessageException {
        if (!connected) {
            throw new IOException("Fail to requestStory - not connected!");
        }

        TRecord record = buildRequestRecord(requestId);
        record.add(1000, newsID);
        record.add(1001, storyID);
        GMessage message = new GMessage(false, false, true, true, 128, 128, 128);
        withHeader(message, (byte) 4);
        record.writeTo(message);
        message.pack();
        sendMessage(message);
    }
        /**
         * from and to go under tags 1010 and 1011, sent with header 5 after the same not-connected
         * check as the other send methods.
         */
        public void requestNews(int requestId, String newsID, long from, long to) throws IOException, MessageException {
        if (!connected) {
            throw new IOException("Fail to subscribeNews - not connected!");
        }

        TRecord record = buildRequestRecord(requestId);

        record.add(1000, newsID);
        record.add(1010, from);
        record.add(1011, to);

        GMessage message = new GMessage(false, false, true, true, 128, 128, 128);
        withHeader(message, (byte) 5);
        record.writeTo(message);
        message.pack();

        sendMessage(message);
    }

    /**
     * startQSDay is sent as a long under tag 2007; unsubscribeChart repeats chartId, interval and
     * points without it.
     */
    public void subscribeChart(int requestId, int chartId, int interval, int points, long startQSDay) throws IOException, MessageException {
        if (!connected) {
            throw new IOException("Fail to subscribeChart - not connected!");
        }

        TRecord record = buildRequestRecord(requestId);
        record.add(2001, chartId);
        record.add(2003, interval);
        record.add(2004, points);
        record.add(2007, startQSDay);

        GMessage message = new GMessage(false, false, true, true, 128, 128, 128);
        withHeader(message, (byte) 6);
        record.writeTo(message);
        message.pack();

        sendMessage(message);
    }

    public void unsubscribeChart(int requestId, int chartId, int interval, int points) throws IOException, MessageException {
        if (!connected) {
            throw new IOException("Fail to unsubscribeChart - not connected!");
        }

        TRecord record = buildRequestRecord(requestId);

        record.add(2001, chartId);
        record.add(2003, interval);
        record.add(2004, points);

        GMessage message = new GMessage(false, false, true, true, 128, 128, 128);
        withHeader(message, (byte) 7);
        record.writeTo(message);
        message.pack();

        sendMessage(message);
    }

    /**
     * Notify server that connection will be closed.
     *
     * @throws IOException if not connected
     * @throws MessageException if errors occur in creating message
     */
    public void notifyDisconnection() throws IOException, MessageException {
        if (!connected) {
            throw new IOException("Fail to notifyDisconnection - not connected!");
        }

        // Uses -1 as the request id, so only the common credential fields travel with header 8.
        TRecord record = buildRequestRecord(-1);

        GMessage message = new GMessage(false, false, true, true, 128, 128, 128);
        withHeader(message, (byte) 8);
        record.writeTo(message);
        message.pack();

        sendMessage(message);
    }

    /***
     *
     *
     * messages parsing
     */
    private void handleNewsUpdate(GMessage message, boolean isUpdate) throws MessageException, IOException {
        TRecord result = TRecord.readFrom(message);

        Integer reqId = (Integer) result.getValueByTag(2);
        String newsId = (String) result.getValueByTag(1000);
        String source = (String) result.getValueByTag(1007);

        // A status of 1 lets data follow; any other value goes to onNewsSubscribeFailed. Unboxing
        // throws NullPointerException if tag 800000 is missing.
        int subscribeStatus = ((Integer) result.getValueByTag(800000)).intValue();
        if (subscribeStatus != 1) {
            listener.onNewsSubscribeFailed(reqId, newsId, subscribeStatus);
            return;
        }

        byte[] bytes = (byte[]) result.getValueByTag(1003);

        // The payload under tag 1003 is compressed; once decompressed it is read as a TResultSet
        // with one record per story.
        QuickByteBuffer buffer = new QuickByteBuffer(bytes, bytes.length, true);
        TResultSet resultSet = TResultSet.readFrom(buffer.decompress());

        // An empty result set is reported as a null list, not an empty one.
        if (resultSet.getRecordCount() == 0) {
            listener.onNewsUpdate(reqId, newsId, isUpdate, null);
            return;
        }

        ArrayList newsList = new ArrayList(resultSet.getRecordCount());
        for (int i = 0; i < resultSet.getRecordCount(); i++) {
            TRecord rec = resultSet.getRecord(i);
            String storyId = (String) rec.getValueByTag(1001);
            Timestamp dateTime = (Timestamp) rec.getValueByTag(1004);
            Timestamp processedTime = (Timestamp) rec.getValueByTag(1005);
            String headline = (String) rec.getValueByTag(1006);
            // Update frames carry no per-story period, so 0 is used, and source comes from the
            // outer record and is shared by every item; handleNewsRequest reads both per story.
            int period = 0;
            boolean haveStory = ((Boolean) rec.getValueByTag(1009)).booleanValue();
            newsList.add(new NewsItem(storyId, dateTime, processedTime, newsId, headline, source, period, haveStory));


        }
        listener.onNewsUpdate(reqId, newsId, isUpdate, newsList);
    }

    private void handleNewsUnsubscribeAck(GMessage message) throws MessageException {
        TRecord result = TRecord.readFrom(message);

        Integer reqId = (Integer) result.getValueByTag(2);
        String newsId = (String) result.getValueByTag(1000);

        Integer unsubscribeStatus = (Integer) result.getValueByTag(800000);

        // The status passes through unchecked; unboxing it into the int parameter throws if tag
        // 800000 is absent.
        listener.onNewsUnsubscribeAck(reqId, newsId, unsubscribeStatus);

    }

    private void handleStoryReply(GMessage message) throws MessageException, IOException {
        TRecord result = TRecord.readFrom(message);

        Integer reqId = (Integer) result.getValueByTag(2);

        String storyId = (String) result.getValueByTag(1020);
        String language = (String) result.getValueByTag(1021);

        int status = ((Integer) result.getValueByTag(800000)).intValue();
        if (status != 1) {
            listener.onStoryRequestFailed(reqId, storyId, status);
            return;
        }
        byte[] story = (byte[]) result.getValueByTag(1022);

        QuickByteBuffer buffer = new QuickByteBuffer(story, story.length, true);

        byte[] array = buffer.decompress().toByteArrayShare();
        // The decompressed story bytes are decoded with the language field as the charset name, so
        // an unsupported name raises UnsupportedEncodingException, which onMessage catches as an
        // IOException. trim drops leading and trailing characters up to U+0020.
        String sStory = new String(array, 0, array.length, language).trim();


        listener.onStoryReply(reqId, new NewsStoryItem(storyId, sStory, language));

    }
       /**
        * Follows handleNewsUpdate's layout, but reports through onNewsRequest and
        * onNewsRequestFailed and takes source and period from each story record; a missing period
        * tag throws on unboxing.
        */
       private void handleNewsRequest(GMessage message) throws MessageException, IOException {
        TRecord result = TRecord.readFrom(message);

        Integer reqId = (Integer) result.getValueByTag(2);
        String newsId = (String) result.getValueByTag(1000);

        int subscribeStatus = ((Integer) result.getValueByTag(800000)).intValue();
        if (subscribeStatus != 1) {
            listener.onNewsRequestFailed(reqId, newsId, subscribeStatus);
            return;
        }

        byte[] bytes = (byte[]) result.getValueByTag(1003);

        QuickByteBuffer buffer = new QuickByteBuffer(bytes, bytes.length, true);
        TResultSet resultSet = TResultSet.readFrom(buffer.decompress());

        if (resultSet.getRecordCount() == 0) {
            listener.onNewsRequest(reqId, newsId, null);
            return;
        }

        ArrayList newsList = new ArrayList(resultSet.getRecordCount());
        for (int i = 0; i < resultSet.getRecordCount(); i++) {
            TRecord rec = resultSet.getRecord(i);
            String storyId = (String) rec.getValueByTag(1001);
            Timestamp dateTime = (Timestamp) rec.getValueByTag(1004);
            Timestamp processedTime = (Timestamp) rec.getValueByTag(1005);
            String headline = (String) rec.getValueByTag(1006);
            String source = (String) rec.getValueByTag(1007);
            int period = ((Integer)rec.getValueByTag(1008)).intValue();
            boolean haveStory = ((Boolean) rec.getValueByTag(1009)).booleanValue();
            newsList.add(new NewsItem(storyId, dateTime, processedTime, newsId, headline, source, period, haveStory));


        }
        listener.onNewsRequest(reqId, newsId, newsList);
    }


    private void handleChartUpdate(GMessage message, boolean isUpdate) throws MessageException, IOException {
        TRecord result = TRecord.readFrom(message);

        Integer reqId = (Integer) result.getValueByTag(2);
        Integer chartId = (Integer) result.getValueByTag(2001);
        String key = (String) result.getValueByTag(2002);
        Integer interval = (Integer) result.getValueByTag(2003);
        Integer points = (Integer) result.getValueByTag(2004);
        int subscribeStatus = ((Integer) result.getValueByTag(800000)).intValue();
        if (subscribeStatus != 1) {
            // Unboxing interval and points into the int parameters throws if those tags are
            // absent.
            listener.onChartSubscribeFailed(reqId, chartId, interval, points, subscribeStatus);
            return;
        }

        byte[] bytes = (byte[]) result.getValueByTag(2005);

        QuickByteBuffer buffer = new QuickByteBuffer(bytes, bytes.length, true);
        // The series payload under tag 2005 is decompressed and read as one record per data point.
        TResultSet resultSet = TResultSet.readFrom(buffer.decompress());
        int recordCount = resultSet.getRecordCount();

        if (recordCount == 0) {
            listener.onChartUpdate(reqId, isUpdate, null);
            return;
        }

        double[] time = new double[recordCount];
        double[] volumes = new double[recordCount];
        double[] open = new double[recordCount];
        double[] close = new double[recordCount];
        double[] high = new double[recordCount];

        // records arrive newest first; fill the arrays oldest first
        for (int i = 0; i < time.length; i++) {

            // Reads by reversed index: with recordCount 3, i = 0 reads record 2, i = 1 reads
            // record 1, and i = 2 reads record 0.
            TRecord record = resultSet.getRecord(recordCount - i - 1);
            // A positive interval reads a Long time and four Float values from tags 2021 to 2024.
            // Zero or less reads only a time and a volume from tags 2040 and 2041, leaving open,
            // close and high at 0.0.
            if (interval.intValue() > 0) {
                time[i] = ((Long) record.getValueByTag(2020)).doubleValue();

                volumes[i] = ((Float) record.getValueByTag(2023)).doubleValue();
                open[i] = ((Float) record.getValueByTag(2021)).doubleValue();
                close[i] = ((Float) record.getValueByTag(2022)).doubleValue();
                high[i] = ((Float) record.getValueByTag(2024)).doubleValue();
            } else {
                time[i] = ((Long) record.getValueByTag(2040)).doubleValue();
                
                volumes[i] = ((Float) record.getValueByTag(2041)).doubleValue();

            }
        }

        // key is passed as both of the first two arguments, and the interval goes in both as a
        // number and as the text Utilities.getQSIntervalDesc returns for it.
        ChartDataForMS chartData = new ChartDataForMS(key,
                key,
                interval.intValue(),
                Utilities.getQSIntervalDesc(String.valueOf(interval)),
                time,
                volumes,
                open,
                close,
                high);
        listener.onChartUpdate(reqId, isUpdate, chartData);
    }

    private void handleChartUnsubscribeAck(GMessage message) throws MessageException {
        TRecord result = TRecord.readFrom(message);

        Integer reqId = (Integer) result.getValueByTag(2);
        Integer chartId = (Integer) result.getValueByTag(2001);

        Integer interval = (Integer) result.getValueByTag(2003);
        Integer points = (Integer) result.getValueByTag(2004);
        Integer unsubscribeStatus = (Integer) result.getValueByTag(800000);

        // Like the news ack, the values pass through unchecked, and unboxing throws on any missing
        // tag.
        listener.onChartUnsubscribeAck(reqId, chartId, interval, points, unsubscribeStatus);

    }

    private void handleErrorReply(GMessage message) throws MessageException {
        TRecord result = TRecord.readFrom(message);

        Integer reqId = (Integer) result.getValueByTag(2);
        Integer errorCode = (Integer) result.getValueByTag(990000);
        String errorMsg = (String) result.getValueByTag(990001);

        // Error replies only reach the log; no listener callback is made for them.
        logger.info("Error reply found: ReqestID-" + reqId + ", errorType-" + errorCode + ", errorMsg-" + errorMsg);
    }

    /**
     * Returns the same message when setHeader accepts the byte. If setHeader throws
     * MessageException, a new message with the same long, compressed and CRC flags and the header
     * flag on is filled from the old payload and returned.
     */
    private static GMessage withHeader(GMessage message, byte header) {
        try {
            message.setHeader(header);
            return message;
        } catch (MessageException e) {
            GMessage newMessage = new GMessage(message.isLongMsg(), message.isCompressed(), message.isWithCRC(), true, 128, 128, 128);
            newMessage.fillByPayload(message.toByteArray(false), 0);
            try {
                message.setHeader(header);
            } catch (MessageException e1) {
            }
            return newMessage;
        }

    }
}
