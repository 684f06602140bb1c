package com.zalrilio.msg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Cuts the bytes of a stream into GMessage frames (layout in GMessage) and hands each complete
 * frame to the listener. Bytes of an incomplete frame stay buffered for the next read.
 */
public class GParser {

    private final QuickByteBuffer buffer;
    private final GParserListener listener;
    private final boolean verifyCRC;

    /**
     * @param initialCapacity first size of the read buffer
     * @param increment       first growth of the read buffer; it doubles on each growth
     * @param maxIncrement    largest growth step
     * @param verifyCRC       true to refuse (as a parse error) frames without a matching CRC
     *                        instead of passing them on
     */
    public GParser(int initialCapacity, int increment, int maxIncrement, GParserListener listener, boolean verifyCRC) {
        this.buffer = new QuickByteBuffer(initialCapacity, increment, maxIncrement);
        this.listener = listener;
        this.verifyCRC = verifyCRC;
    }

    /**
     * Reads once from the stream (blocking as the stream does) and delivers the frames now
     * complete. At the end of the stream or on a read error the buffered bytes are dropped, so a
     * parser used again on a new stream starts clean.
     *
     * @return the number of bytes read, or -1 at the end of the stream
     */
    public int transferToBuffer(InputStream in) throws IOException {
        int count;
        try {
            count = buffer.readFrom(in);
        } catch (IOException e) {
            // Drops any partial frame, so it is not taken as the start of a later stream.
            buffer.setSize(0);
            throw e;
        }
        if (count == -1) {
            buffer.setSize(0);
            return -1;
        }
        int position = 0;
        // Delivers every complete frame now buffered, in order.
        while (position < buffer.size()) {
            byte[] bytes = buffer.toByteArrayShare();
            int length;
            try {
                length = GMessage.frameSize(bytes, position, buffer.size() - position);
            } catch (MessageException e) {
                listener.onParseError(e);
                // After a bad frame start there is no way to find the next frame, so every
                // buffered byte is dropped.
                position = buffer.size();
                break;
            }
            if (length == -1) {
                // The incomplete frame stays at position and is finished by a later read.
                break;
            }
            GMessage message = new GMessage(bytes, position, length);
            // Advancing before the CRC check skips a bad frame and goes on with the next one.
            position += length;
            if (verifyCRC && !message.checkCRC()) {
                listener.onParseError(new MessageException("CRC incorrect for message " + message.getHeader()));
                continue;
            }
            if (!listener.onMessage(message)) {
                // The listener asked for a reset, so the frames still buffered are not delivered.
                position = buffer.size();
                break;
            }
        }
        // The unread bytes are shifted to the front once per read, not once per frame.
        buffer.removeFront(position);
        return count;
    }
}
