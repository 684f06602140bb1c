package com.zalrilio.market;

import com.zalrilio.market.common.ChartData;
import com.zalrilio.market.common.NewsItem;
import com.zalrilio.market.common.NewsStoryItem;
import com.zalrilio.msg.GMessage;
import com.zalrilio.msg.rec.TRecord;
import com.zalrilio.stubs.market.MarketServer;
import com.zalrilio.stubs.quote.PriceBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MarketClientTest {

    /** Keeps the replies MarketClient hands on, as MarketControlManager would take them. */
    private static class Listener implements MarketListener {
        /**
         * onConnected releases this latch once, and connect waits on it.
         */
        final CountDownLatch connected = new CountDownLatch(1);
        /**
         * The queue holds replies of mixed kinds: ChartData, news lists, NewsStoryItem, or a "...
         * failed <code>" string. Each test casts what it expects, so a reply of the wrong kind
         * fails with ClassCastException.
         */
        final BlockingQueue replies = new LinkedBlockingQueue();
        /**
         * volatile, so the test thread sees the counts written by whichever thread calls
         * onHeartBeat.
         */
        volatile int heartBeats;

        public void onConnected(String host, int port) {
            connected.countDown();
        }

        public void onConnectionLost() {
        }

        public void onConnectionFailed() {
        }

        public void onHeartBeat() {
            heartBeats++;
        }

        public void onExceptionCaught(Exception ex) {
        }

        public void onNewsSubscribeFailed(int requestId, String newsId, int subscribeStatus) {
            replies.add("news failed " + subscribeStatus);
        }

        public void onNewsUpdate(int requestId, String newsId, boolean isUpdate, List newsList) {
            replies.add(newsList);
        }

        public void onNewsUnsubscribeAck(int requestId, String newsId, int unsubscribeStatus) {
        }

        public void onStoryRequestFailed(int requestId, String story, int errorCode) {
            replies.add("story failed " + errorCode);
        }

        public void onStoryReply(int requestId, NewsStoryItem story) {
            replies.add(story);
        }

        public void onNewsRequestFailed(int requestId, String newsId, int subscribeStatus) {
        }

        public void onNewsRequest(int requestId, String newsId, List newsList) {
        }

        public void onChartSubscribeFailed(int requestId, int chartId, int interval, int points, int subscribeStatus) {
            replies.add("chart failed " + subscribeStatus);
        }

        public void onChartUpdate(int requestId, boolean isUpdate, ChartData chart) {
            // Only calls with isUpdate true are queued, so reply sees chart data from those calls
            // alone.
            if (isUpdate) {
                replies.add(chart);
            }
        }

        public void onChartUnsubscribeAck(int requestId, int chartId, int interval, int points, int unsubscribeStatus) {
        }
    }

    private MarketServer server;
    private MarketClient client;
    private Listener listener;

    @Before
    public void connect() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system. The socket closes at the end of the try
        // block, so the server can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new MarketServer(port, port);
        server.start();
        listener = new Listener();
        client = new MarketClient(new String[] {"localhost"}, new int[] {port}, new int[] {port},
                10000, 0, "session", 1, 1, "login", listener);
        client.start();
        // Setup fails if the connection is not reported within 10 seconds.
        assertTrue(listener.connected.await(10, TimeUnit.SECONDS));
    }

    @After
    public void close() {
        client.close();
        server.stop();
    }

    private Object reply() throws InterruptedException {
        // poll returns null on timeout, and assertNotNull turns that into a "no reply" failure
        // instead of a hang.
        Object reply = listener.replies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply", reply);
        return reply;
    }

    @Test
    public void chartsOfOneMinuteAndOneDayHaveSaneBars() throws Exception {
        int eurusd = PriceBook.marketCode("EURUSD");
        // The intervals are in minutes: 1 and 1440, that is one minute and one day.
        int[] intervals = {1, 1440};
        for (int k = 0; k < intervals.length; k++) {
            client.subscribeChart(k + 1, eurusd, intervals[k], 100, 0);
            ChartData chart = (ChartData) reply();
            assertEquals("EURUSD", chart.getCurr());
            assertEquals(intervals[k], chart.getInterval());
            assertEquals(100, chart.getRecordCount());
            double[][] data = chart.getRawData();
            for (int i = 0; i < chart.getRecordCount(); i++) {
                double open = data[ChartData.INDEX_OPEN][i], close = data[ChartData.INDEX_CLOSE][i];
                // Each bar must have a positive low, a low no higher than both open and close, and
                // a high no lower than both.
                assertTrue(data[ChartData.INDEX_LOW][i] > 0);
                assertTrue(data[ChartData.INDEX_LOW][i] <= Math.min(open, close));
                assertTrue(data[ChartData.INDEX_HIGH][i] >= Math.max(open, close));
                if (i > 0) {
                    // Successive timestamps differ by exactly the interval times 60000 ms: 60000
                    // for one-minute bars and 86,400,000 for daily bars.
                    assertEquals(intervals[k] * 60000L, data[ChartData.INDEX_TS][i] - data[ChartData.INDEX_TS][i - 1], 0);
                }
            }
        }
    }

    @Test
    public void englishNewsGivesHeadlines() throws Exception {
        client.subscribeNews(1, "en", 240, 0);
        List news = (List) reply();
        assertEquals(5, news.size());
        for (int i = 0; i < news.size(); i++) {
            NewsItem item = (NewsItem) news.get(i);
            assertEquals("en", item.getLang());
            assertTrue(item.getHeadline().length() > 0);
        }
    }

    @Test
    public void storyGivesItsText() throws Exception {
        client.requestStory(1, "en", "N1001");
        NewsStoryItem story = (NewsStoryItem) reply();
        assertEquals("N1001", story.getNewsID());
        assertTrue(story.getStory().startsWith("The euro held its ground"));
        assertTrue(story.getStory().contains("\nAnalysts"));
        // An unknown story id fails with error code 1001.
        client.requestStory(2, "en", "N9999");
        assertEquals("story failed 1001", reply());
    }

    @Test
    public void frameWithBadCrcIsRefused() throws Exception {
        TRecord record = new TRecord();
        // A valid frame is built and packed first, so that only the later bit flip can make its
        // CRC fail.
        record.add(2, 0);
        record.add(800000, 1);
        GMessage message = new GMessage(false, false, true, true, 128, 128, 128);
        message.setHeader((byte) 1);
        record.writeTo(message);
        message.pack();
        // Flipping the lowest bit of the fourth payload byte changes the message itself, as the
        // false checkCRC below confirms.
        message.toByteArray(true)[message.getPayloadStartIndex() + 3] ^= 1;
        int beats = listener.heartBeats;

        assertFalse(message.checkCRC());
        // onMessage returns false for the spoiled frame, and the unchanged count shows it was not
        // taken as a heart beat.
        assertFalse(client.onMessage(message));
        assertEquals(beats, listener.heartBeats);
    }
}
