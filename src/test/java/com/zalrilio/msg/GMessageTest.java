/*
 * Round-trips a TRecord through GMessage framing and GParser. One plain frame and one compressed
 * frame are written back to back into a single byte stream. That stream is then drained into a
 * parser whose listener, Collector, keeps each parsed message and each parse error in delivery
 * order. The test then checks that order, the header byte, the compression flag and every tagged
 * value.
 */
package com.zalrilio.msg;

import com.zalrilio.msg.rec.TRecord;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class GMessageTest {

    /** Collects what a GParser delivers. */
    private static class Collector implements GParserListener {
        /**
         * Raw lists in arrival order; the first entry is expected to be the plain frame and the
         * second the compressed one.
         */
        final List messages = new ArrayList();
        final List errors = new ArrayList();

        public boolean onMessage(GMessage message) {
            messages.add(message);
            return true;
        }

        public void onParseError(MessageException error) {
            errors.add(error);
        }
    }

    /**
     * A record with each value type goes through a plain and a compressed frame (in one stream,
     * read in small pieces so the frames arrive split) and comes back equal.
     */
    @Test
    public void recordOfEveryTypeSurvivesPlainAndCompressedFrames() throws Exception {
        Timestamp time = new Timestamp(1700000000123L);
        byte[] bytes = {0, 1, -1, 127, -128};
        // Tags 1 to 7 each hold one value type: boolean, negative int, long, float, non-ASCII
        // string, millisecond Timestamp, and bytes that include 0, -1, 127 and -128.
        TRecord record = new TRecord();
        record.add(1, true);
        record.add(2, -123456);
        // 1L << 40 is 1099511627776, which needs more than 32 bits, so the long must come back
        // intact and not be cut to an int.
        record.add(3, 1L << 40);
        record.add(4, 1.2345f);
        record.add(5, "Ünïcode 円");
        record.add(6, time);
        record.add(7, bytes);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        boolean[] compressed = {false, true};
        for (int i = 0; i < compressed.length; i++) {
            GMessage message = new GMessage(false, compressed[i], true, true, 16, 16, 64);
            // Header 7 marks the plain frame and 8 the compressed one, so each parsed message can
            // be matched to its source by index.
            message.setHeader((byte) (7 + i));
            record.writeTo(message);
            message.pack();
            // Only getMessageSize bytes of the array are written, so the second frame starts right
            // after the first in the stream.
            stream.write(message.toByteArray(true), 0, message.getMessageSize());
        }

        Collector collector = new Collector();
        GParser parser = new GParser(8, 8, 16, collector, true);
        ByteArrayInputStream in = new ByteArrayInputStream(stream.toByteArray());
        // transferToBuffer returns -1 once the input stream is exhausted, which ends the loop;
        // messages reach Collector from inside these calls.
        while (parser.transferToBuffer(in) != -1) {
        }

        assertEquals(0, collector.errors.size());
        assertEquals(2, collector.messages.size());
        for (int i = 0; i < compressed.length; i++) {
            GMessage message = (GMessage) collector.messages.get(i);
            assertEquals(7 + i, message.getHeader());
            assertEquals(compressed[i], message.isCompressed());
            TRecord read = TRecord.readFrom(message);
            assertEquals(Boolean.TRUE, read.getValueByTag(1));
            assertEquals(Integer.valueOf(-123456), read.getValueByTag(2));
            assertEquals(Long.valueOf(1L << 40), read.getValueByTag(3));
            assertEquals(Float.valueOf(1.2345f), read.getValueByTag(4));
            assertEquals("Ünïcode 円", read.getValueByTag(5));
            assertEquals(time, read.getValueByTag(6));
            // byte arrays are compared element by element, since equals on arrays would only
            // compare identity.
            assertArrayEquals(bytes, (byte[]) read.getValueByTag(7));
        }
    }
}
