package com.zalrilio.msg;

/**
 * Receives the frames a GParser cuts from a stream.
 */
public interface GParserListener {

    /**
     * Called once per complete frame, in stream order.
     *
     * @return false to drop the rest of the bytes already buffered (the connection is being reset)
     */
    boolean onMessage(GMessage message);

    /**
     * Called when the buffered bytes are not a frame; those bytes are dropped.
     */
    void onParseError(MessageException error);
}
