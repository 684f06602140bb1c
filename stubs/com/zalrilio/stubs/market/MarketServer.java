/*
 * Stand-in for the market server (charts and news) that com.zalrilio.market.MarketClient connects
 * to, on localhost, listening on every port of its range (7911-7914 by default; the client picks
 * one at random). It speaks GMessage frames with TRecord payloads through the project's own
 * classes (frame layout in GMessage) and answers as MarketClient reads:
 * <ul>
 * <li>a heartbeat (header 1) every PUSH_INTERVAL, well within the client's read timeout;</li>
 * <li>info (1): an ack (2) with status;</li>
 * <li>news subscribe (2): the headlines of the asked languages of the last days (or, when a time
 * is given, those after it) as a full list (3) or a partial one (4), then each news item of the
 * data file as its time comes (4); unsubscribe (3): ack (9); story (4): the story (6); range (5):
 * the headlines between two times (5);</li>
 * <li>chart subscribe (6): bars of the asked market, interval and number of points from the
 * market's PriceSeries, newest first, as a full chart (7) (or, when a last time is given, the bars
 * from it as an update (8)), then every PUSH_INTERVAL the last bars as an update (8);
 * unsubscribe (7): ack (10);</li>
 * <li>disconnect (8): closes the connection; any other request: an error reply (99).</li>
 * </ul>
 * Lists (news, bars) go compressed (QuickByteBuffer.compress) in a TResultSet. Statuses are those
 * of MarketConst.ResultType.
 */
package com.zalrilio.stubs.market;

import com.zalrilio.market.common.MarketConst;
import com.zalrilio.market.common.NewsItem;
import com.zalrilio.msg.GMessage;
import com.zalrilio.msg.GParser;
import com.zalrilio.msg.GParserListener;
import com.zalrilio.msg.MessageException;
import com.zalrilio.msg.QuickByteBuffer;
import com.zalrilio.msg.rec.TRecord;
import com.zalrilio.msg.rec.TResultSet;
import com.zalrilio.stubs.quote.PriceBook;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MarketServer implements MarketConst {
    public static final int DEFAULT_FROM_PORT = 7911;
    public static final int DEFAULT_TO_PORT = 7914;
    public static final String DEFAULT_NEWS_FILE = "stubs/data/market-news.txt";
    static final long PUSH_INTERVAL = 5000;
    /** Bars (or ticks) sent in each chart update. */
    static final int UPDATE_BARS = 5;
    /** Error type of the error reply (99) to a request the server doesn't serve. */
    static final int ERROR_UNKNOWN_REQUEST = 1;
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static final Logger logger = Logger.getLogger("MarketServer");

    private final int fromPort;
    private final int toPort;
    private final File newsFile;
    private NewsBook news;
    private final List serverSockets = new CopyOnWriteArrayList();
    private final List connections = new CopyOnWriteArrayList();
    /** market code -> PriceSeries */
    private final Map series = new HashMap();
    private Timer timer;

    public MarketServer(int fromPort, int toPort) {
        this(fromPort, toPort, new File(DEFAULT_NEWS_FILE));
    }

    public MarketServer(int fromPort, int toPort, File newsFile) {
        this.fromPort = fromPort;
        this.toPort = toPort;
        this.newsFile = newsFile;
    }

    public static void main(String[] args) throws Exception {
        MarketServer server = new MarketServer(DEFAULT_FROM_PORT, DEFAULT_TO_PORT);
        server.start();
        System.out.println("Market server stand-in on ports " + server.fromPort + "-" + server.toPort);
        // returns (so StandIns can start the next server); this thread keeps a process of its own alive
        Thread keepAlive = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                // ends the process
            }
        }, "MarketServer-main");
        keepAlive.start();
    }

    public int getPort() {
        return fromPort;
    }

    public int[] getPorts() {
        return new int[] {fromPort, toPort};
    }

    public void start() throws IOException {
        news = new NewsBook(newsFile, System.currentTimeMillis());
        for (int port = fromPort; port <= toPort; port++) {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            serverSockets.add(ss);
            Thread acceptor = new Thread(() -> {
                while (!ss.isClosed()) {
                    try {
                        Connection connection = new Connection(ss.accept());
                        connections.add(connection);
                        connection.start();
                    } catch (IOException e) {
                        // closed by stop
                    }
                }
            }, "MarketServer-accept-" + port);
            acceptor.setDaemon(true);
            acceptor.start();
        }
        timer = new Timer("MarketServer-push", true);
        timer.schedule(new TimerTask() {
            public void run() {
                for (Iterator it = connections.iterator(); it.hasNext();) {
                    ((Connection) it.next()).push();
                }
            }
        }, PUSH_INTERVAL, PUSH_INTERVAL);
    }

    /**
     * Closes the ports and every open connection.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        for (Iterator it = serverSockets.iterator(); it.hasNext();) {
            try {
                ((ServerSocket) it.next()).close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        serverSockets.clear();
        for (Iterator it = connections.iterator(); it.hasNext();) {
            ((Connection) it.next()).close();
        }
    }

    private PriceSeries series(int marketCode) {
        synchronized (series) {
            PriceSeries s = (PriceSeries) series.get(marketCode);
            if (s == null) {
                s = new PriceSeries(marketCode, System.currentTimeMillis());
                series.put(marketCode, s);
            }
            return s;
        }
    }

    private static boolean isMarket(int marketCode) {
        int[] codes = PriceBook.marketCodes();
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == marketCode) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInterval(int interval) {
        int[] intervals = {0, 1, 5, 15, 30, 60, 240, 1440, 32767, 31};
        for (int i = 0; i < intervals.length; i++) {
            if (intervals[i] == interval) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result set in its compressed form, as a TRecord byte array value.
     */
    private static byte[] compressed(TResultSet resultSet) throws MessageException {
        GMessage body = new GMessage(true, false, false, false, 1024, 1024, 65536);
        resultSet.writeTo(body);
        byte[] plain = body.toByteArray(false);
        return new QuickByteBuffer(plain, plain.length, true).compress().toByteArrayShare();
    }

    private static TResultSet headlines(List items, boolean withSource) {
        TResultSet resultSet = new TResultSet();
        for (Iterator it = items.iterator(); it.hasNext();) {
            NewsItem item = (NewsItem) it.next();
            TRecord record = item.toHeadlineTRecord();
            if (withSource) {
                record.add(NewsTag.NEWS_CHARSET, item.getCharset());
                record.add(NewsTag.NEWS_TIMEZONE, item.getTimezone());
            }
            resultSet.add(record);
        }
        return resultSet;
    }

    /**
     * The bars as chart records: time, open, high, low, close (ticks: time, price).
     */
    private static TResultSet chartRecords(List bars, int interval) {
        TResultSet resultSet = new TResultSet();
        for (Iterator it = bars.iterator(); it.hasNext();) {
            double[] bar = (double[]) it.next();
            TRecord record = new TRecord();
            if (interval == 0) {
                record.add(QuoteTickTag.QUOTE_TICK_TIME, (long) bar[0]);
                record.add(QuoteTickTag.QUOTE_TICK_BID, (float) bar[1]);
            } else {
                record.add(QuoteDataTag.QUOTE_DATA_TIME, (long) bar[0]);
                record.add(QuoteDataTag.QUOTE_DATA_OPEN, (float) bar[1]);
                record.add(QuoteDataTag.QUOTE_DATA_HIGH, (float) bar[2]);
                record.add(QuoteDataTag.QUOTE_DATA_LOW, (float) bar[3]);
                record.add(QuoteDataTag.QUOTE_DATA_CLOSE, (float) bar[4]);
            }
            resultSet.add(record);
        }
        return resultSet;
    }

    private static final class ChartSubscription {
        int requestId;
        int marketCode;
        int interval;
        int points;
    }

    private static final class NewsSubscription {
        int requestId;
        String langs;
        long sentUpTo;
    }

    /**
     * One client connection: reads requests on its own thread and answers them.
     */
    private final class Connection extends Thread implements GParserListener {
        private final Socket socket;
        private final OutputStream out;
        private final List charts = new CopyOnWriteArrayList();
        private final List newsSubscriptions = new CopyOnWriteArrayList();

        Connection(Socket socket) throws IOException {
            super("MarketServer-" + socket.getPort());
            setDaemon(true);
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public void run() {
            GParser parser = new GParser(1024, 1024, 8192, this, true);
            try {
                InputStream in = socket.getInputStream();
                while (parser.transferToBuffer(in) != -1) {
                    // frames are handled by onMessage
                }
            } catch (IOException e) {
                // connection gone
            } finally {
                close();
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }

        public void onParseError(MessageException error) {
            logger.info("Refused a frame: " + error.getMessage());
        }

        public boolean onMessage(GMessage message) {
            try {
                TRecord request = TRecord.readFrom(message);
                Integer reqId = (Integer) request.getValueByTag(CommonTag.REQUEST_ID);
                int requestId = reqId == null ? 0 : reqId.intValue();
                switch (message.getHeader()) {
                    case RequestHeader.BYTE_INFO:
                        send(Header.BYTE_CONTROL, reply(requestId, ResultType.SUCCESS));
                        break;
                    case RequestHeader.BYTE_NEWS_SUBSCRIBE:
                        subscribeNews(requestId, request);
                        break;
                    case RequestHeader.BYTE_NEWS_UNSUBSCRIBE:
                        unsubscribeNews(requestId, request);
                        break;
                    case RequestHeader.BYTE_NEWS_STORY:
                        story(requestId, request);
                        break;
                    case RequestHeader.BYTE_NEWS_REQUEST:
                        newsRange(requestId, request);
                        break;
                    case RequestHeader.BYTE_CHART_SUBSCRIBE:
                        subscribeChart(requestId, request);
                        break;
                    case RequestHeader.BYTE_CHART_UNSUBSCRIBE:
                        unsubscribeChart(requestId, request);
                        break;
                    case RequestHeader.BYTE_DISCONNECT:
                        close();
                        return false;
                    default:
                        TRecord error = new TRecord();
                        error.add(CommonTag.REQUEST_ID, requestId);
                        error.add(ErrorMsgTag.ERROR_TYPE, ERROR_UNKNOWN_REQUEST);
                        error.add(ErrorMsgTag.ERROR_MSG, "Unknown request " + message.getHeader());
                        send(Header.BYTE_ERROR, error);
                }
                return true;
            } catch (MessageException e) {
                logger.log(Level.INFO, "Bad request", e);
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        private TRecord reply(int requestId, int status) {
            TRecord record = new TRecord();
            record.add(CommonTag.REQUEST_ID, requestId);
            record.add(ReplyMsgTag.RESULT_TYPE, status);
            return record;
        }

        private void send(byte header, TRecord record) throws IOException, MessageException {
            GMessage message = new GMessage(true, false, true, true, 1024, 1024, 65536);
            message.setHeader(header);
            record.writeTo(message);
            message.pack();
            synchronized (out) {
                out.write(message.toByteArray(true), 0, message.getMessageSize());
                out.flush();
            }
        }

        private void subscribeNews(int requestId, TRecord request) throws IOException, MessageException {
            String langs = (String) request.getValueByTag(NewsTag.LANG_CODE);
            Integer days = (Integer) request.getValueByTag(NewsTag.HOUR_BEFORE);
            Long from = (Long) request.getValueByTag(NewsTag.TIME_FROM);
            long now = System.currentTimeMillis();
            boolean full = from == null || from.longValue() <= 0;
            long since = full ? now - (days == null ? 1 : days.intValue()) * DAY : from.longValue();
            if (!news.hasLanguage(langs)) {
                TRecord record = reply(requestId, ResultType.FAIL_NO_SUCH_LANG);
                record.add(NewsTag.LANG_CODE, langs);
                send(Header.BYTE_NEWS_FULL, record);
                return;
            }
            NewsSubscription subscription = new NewsSubscription();
            subscription.requestId = requestId;
            subscription.langs = langs;
            subscription.sentUpTo = now;
            newsSubscriptions.add(subscription);
            sendNews(full ? Header.BYTE_NEWS_FULL : Header.BYTE_NEWS_PARTIAL, requestId, langs, news.select(langs, since, now));
        }

        private void sendNews(byte header, int requestId, String langs, List items) throws IOException, MessageException {
            TRecord record = reply(requestId, ResultType.SUCCESS);
            record.add(NewsTag.LANG_CODE, langs);
            record.add(NewsTag.NEWS_CHARSET, NewsBook.CHARSET);
            record.add(NewsTag.NEWS_CONTENT, compressed(headlines(items, false)));
            send(header, record);
        }

        private void unsubscribeNews(int requestId, TRecord request) throws IOException, MessageException {
            for (Iterator it = newsSubscriptions.iterator(); it.hasNext();) {
                NewsSubscription subscription = (NewsSubscription) it.next();
                if (subscription.requestId == requestId) {
                    newsSubscriptions.remove(subscription);
                }
            }
            TRecord record = reply(requestId, ResultType.SUCCESS);
            record.add(NewsTag.LANG_CODE, (String) request.getValueByTag(NewsTag.LANG_CODE));
            send(Header.BYTE_NEWS_UNSUBSCRIBE_ACK, record);
        }

        private void story(int requestId, TRecord request) throws IOException, MessageException {
            String storyId = (String) request.getValueByTag(NewsTag.NEWS_ID);
            NewsItem item = news.find(storyId);
            boolean found = item != null && item.containsStory();
            TRecord record = reply(requestId, found ? ResultType.SUCCESS : ResultType.FAIL_NO_SUCH_STORY);
            record.add(NewsStoryTag.NEWS_ID, storyId);
            record.add(NewsStoryTag.NEWS_CHARSET, NewsBook.CHARSET);
            if (found) {
                byte[] story = item.getStory().getBytes(StandardCharsets.UTF_8);
                record.add(NewsStoryTag.NEWS_STORY, new QuickByteBuffer(story, story.length, true).compress().toByteArrayShare());
            }
            send(Header.BYTE_STORY, record);
        }

        private void newsRange(int requestId, TRecord request) throws IOException, MessageException {
            String langs = (String) request.getValueByTag(NewsTag.LANG_CODE);
            long from = ((Long) request.getValueByTag(NewsTag.TIME_FROM)).longValue();
            long to = Math.min(((Long) request.getValueByTag(NewsTag.TIME_TO)).longValue(), System.currentTimeMillis());
            TRecord record = reply(requestId, news.hasLanguage(langs) ? ResultType.SUCCESS : ResultType.FAIL_NO_SUCH_LANG);
            record.add(NewsTag.LANG_CODE, langs);
            if (news.hasLanguage(langs)) {
                record.add(NewsTag.NEWS_CONTENT, compressed(headlines(news.select(langs, from, to), true)));
            }
            send(Header.BYTE_NEWS_REQUEST, record);
        }

        private void subscribeChart(int requestId, TRecord request) throws IOException, MessageException {
            ChartSubscription chart = new ChartSubscription();
            chart.requestId = requestId;
            chart.marketCode = ((Integer) request.getValueByTag(ChartTag.MARKET_CODE)).intValue();
            chart.interval = ((Integer) request.getValueByTag(ChartTag.CHART_INTERVAL)).intValue();
            chart.points = ((Integer) request.getValueByTag(ChartTag.CHART_POINT)).intValue();
            Long lastTime = (Long) request.getValueByTag(ChartTag.TIME_FROM);
            int status = !isMarket(chart.marketCode) ? ResultType.FAIL_NO_SUCH_PRODUCT
                    : !isInterval(chart.interval) ? ResultType.FAIL_NO_SUCH_INTERVAL : ResultType.SUCCESS;
            if (status != ResultType.SUCCESS) {
                send(Header.BYTE_CHART_FULL, chartReply(chart, status, null));
                return;
            }
            PriceSeries prices = series(chart.marketCode);
            prices.update(System.currentTimeMillis());
            List bars = prices.bars(chart.interval, chart.points);
            boolean full = lastTime == null || lastTime.longValue() <= 0;
            if (!full) {
                // only the bars from the client's last time on
                int n = 0;
                while (n < bars.size() && ((double[]) bars.get(n))[0] >= lastTime.longValue()) {
                    n++;
                }
                bars = bars.subList(0, n);
            }
            charts.add(chart);
            send(full ? Header.BYTE_CHART_FULL : Header.BYTE_CHART_PARTIAL, chartReply(chart, status, bars));
        }

        private TRecord chartReply(ChartSubscription chart, int status, List bars) throws MessageException {
            TRecord record = reply(chart.requestId, status);
            record.add(ChartTag.MARKET_CODE, chart.marketCode);
            record.add(ChartTag.PRODUCT_DESC, isMarket(chart.marketCode) ? PriceBook.name(chart.marketCode) : "");
            record.add(ChartTag.CHART_INTERVAL, chart.interval);
            record.add(ChartTag.CHART_POINT, chart.points);
            if (bars != null) {
                record.add(ChartTag.CHART_DATA, compressed(chartRecords(bars, chart.interval)));
            }
            return record;
        }

        private void unsubscribeChart(int requestId, TRecord request) throws IOException, MessageException {
            for (Iterator it = charts.iterator(); it.hasNext();) {
                ChartSubscription chart = (ChartSubscription) it.next();
                if (chart.requestId == requestId) {
                    charts.remove(chart);
                }
            }
            TRecord record = reply(requestId, ResultType.SUCCESS);
            record.add(ChartTag.MARKET_CODE, ((Integer) request.getValueByTag(ChartTag.MARKET_CODE)).intValue());
            record.add(ChartTag.CHART_INTERVAL, ((Integer) request.getValueByTag(ChartTag.CHART_INTERVAL)).intValue());
            record.add(ChartTag.CHART_POINT, ((Integer) request.getValueByTag(ChartTag.CHART_POINT)).intValue());
            send(Header.BYTE_CHART_UNSUBSCRIBE_ACK, record);
        }

        /**
         * Heartbeat, then the last bars of every chart and the news items whose time has come.
         */
        void push() {
            try {
                send(Header.BYTE_HEARTBEAT, reply(0, ResultType.SUCCESS));
                long now = System.currentTimeMillis();
                for (Iterator it = charts.iterator(); it.hasNext();) {
                    ChartSubscription chart = (ChartSubscription) it.next();
                    PriceSeries prices = series(chart.marketCode);
                    prices.update(now);
                    send(Header.BYTE_CHART_PARTIAL, chartReply(chart, ResultType.SUCCESS,
                            prices.bars(chart.interval, Math.min(UPDATE_BARS, chart.points))));
                }
                for (Iterator it = newsSubscriptions.iterator(); it.hasNext();) {
                    NewsSubscription subscription = (NewsSubscription) it.next();
                    List items = news.select(subscription.langs, subscription.sentUpTo, now);
                    subscription.sentUpTo = now;
                    if (!items.isEmpty()) {
                        sendNews(Header.BYTE_NEWS_PARTIAL, subscription.requestId, subscription.langs, items);
                    }
                }
            } catch (IOException e) {
                close();
            } catch (MessageException e) {
                logger.log(Level.INFO, "Push failed", e);
            }
        }
    }
}
