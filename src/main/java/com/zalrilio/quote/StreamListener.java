package com.zalrilio.quote;

import java.util.ArrayList;
import java.util.Map;

/**
 * This listener receives the replies, quotes and connection state of a StreamConnector.
 */
public interface StreamListener {

    /**
     * Called once when the quote server first answers the stream request; false means it refused it.
     */
    public void onStreamStartReply(boolean success);

    /**
     * Called on each heartbeat from the quote server; carries no data.
     */
    public void onHeartBeat();

    /**
     * @param quoteMap         every current quote, QS description -> QuotePriceUpdate
     * @param updates          the QuotePriceUpdates that changed with this message
     * @param secondaryUpdates the last QuotePriceUpdates (indicator "I") of products that left the
     *                         stream with a setting change, or null
     */
    public void onQuoteDataChange(Map quoteMap, ArrayList updates, ArrayList secondaryUpdates);

    /**
     * Called when the connection to the quote server is lost.
     */
    public void onQuoteServerLost();

    /**
     * Called when the quote server connection has been taken up again.
     */
    public void onQuoteServerResumeSuccess();

    /**
     * Called with the name of a requested product that the quote server does not quote.
     */
    public void onInvalidChange(String invalidMessage);
}
