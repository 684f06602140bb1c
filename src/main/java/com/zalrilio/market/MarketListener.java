/*
 * Callback contract through which MarketClient reports connection changes, heartbeats, and news,
 * story and chart results, each tagged with the caller's request id where the reply has one.
 * MarketClient makes every call from its own connection thread.
 */
package com.zalrilio.market;

import com.zalrilio.market.common.ChartData;
import com.zalrilio.market.common.NewsStoryItem;

import java.util.List;

public interface MarketListener {

    void onConnected(String host, int port);

    void onConnectionLost();

    void onConnectionFailed();

    void onHeartBeat();

    void onExceptionCaught(Exception ex);

    void onNewsSubscribeFailed(int requestId, String newsId, int subscribeStatus);

    /**
     * newsList holds NewsItem objects and is null when the server returned no stories.
     */
    void onNewsUpdate(int requestId, String newsId, boolean isUpdate, List newsList);

    void onNewsUnsubscribeAck(int requestId, String newsId, int unsubscribeStatus);

    void onStoryRequestFailed(int requestId, String story, int errorCode);

    void onStoryReply(int requestId, NewsStoryItem story);
    
    void onNewsRequestFailed(int requestId, String newsId, int subscribeStatus);
    
    void onNewsRequest(int requestId, String newsId, List newsList);

    void onChartSubscribeFailed(int requestId, int chartId, int interval, int points, int subscribeStatus);

    /**
     * chart is null when the series came back empty.
     */
    void onChartUpdate(int requestId, boolean isUpdate, ChartData chart);

    void onChartUnsubscribeAck(int requestId, int chartId, int interval, int points, int unsubscribeStatus);
}
