/*
 * Receives the stream's product trading list on quote changes and auth, plus quote-server loss and
 * resumption.
 */
package com.zalrilio.feapp;

import java.util.List;

public interface StreamProductTradingListener {

    public void onQuoteDataChange(List productTradingList);

    public void onQuoteServerLost();

    public void onQuoteServerResumeSuccess();

    public void onAuthReply(List productTradingList);

}
