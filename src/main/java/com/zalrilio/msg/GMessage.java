package com.zalrilio.msg;

import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * One binary frame of the market server protocol. Numbers are big-endian.
 *
 * <pre>
 * flags     1 byte   high nibble 0xA marks a frame start; bit 0 header, bit 1 CRC,
 *                    bit 2 compressed, bit 3 long
 * header    1 byte   message type, present when the header bit is set
 * size      2 bytes  unsigned payload size as sent, or 4 bytes when the long bit is set
 * payload   size bytes; when the compressed bit is set it is the QuickByteBuffer compressed
 *                    form of the plain payload (4-byte plain size, then a zlib stream)
 * CRC       4 bytes  CRC32 of every byte before it (flags to the end of the payload), present
 *                    when the CRC bit is set
 * </pre>
 *
 * A message is built by writing the plain payload, setting the header and calling pack(), which
 * compresses the payload when asked, fills in the size and appends the CRC; toByteArray(true) and
 * getMessageSize() then give the frame to send. A message read by GParser holds the frame as
 * received. getPayloadStartIndex() and getPayloadSize() locate the payload in toByteArray(true);
 * toByteArray(false) copies the payload as it stands (compressed in a packed compressed message).
 */
public class GMessage {

    static final int FRAME_MARK = 0xA0;
    static final int FLAG_HEADER = 0x01;
    static final int FLAG_CRC = 0x02;
    static final int FLAG_COMPRESSED = 0x04;
    static final int FLAG_LONG = 0x08;

    private final boolean longMsg;
    private final boolean compressed;
    private final boolean withCRC;
    private final boolean withHeader;
    private final QuickByteBuffer buffer;
    private int payloadSize;
    private boolean packed;

    /**
     * @param initialCapacity first size of the frame buffer
     * @param increment       first growth of the frame buffer; it doubles on each growth
     * @param maxIncrement    largest growth step
     */
    public GMessage(boolean longMsg, boolean compressed, boolean withCRC, boolean withHeader,
            int initialCapacity, int increment, int maxIncrement) {
        this.longMsg = longMsg;
        this.compressed = compressed;
        this.withCRC = withCRC;
        this.withHeader = withHeader;
        buffer = new QuickByteBuffer(initialCapacity, increment, maxIncrement);
        // First byte: the frame mark plus one bit per option. For example, header and CRC give
        // 0xA3.
        buffer.append(FRAME_MARK | (withHeader ? FLAG_HEADER : 0) | (withCRC ? FLAG_CRC : 0)
                | (compressed ? FLAG_COMPRESSED : 0) | (longMsg ? FLAG_LONG : 0));
        // Zeros reserve the header and size bytes, so payload writes start at
        // getPayloadStartIndex(). setHeader() and pack() fill these bytes in later.
        while (buffer.size() < getPayloadStartIndex()) {
            buffer.append(0);
        }
    }

    /**
     * A received frame: length bytes of frame from offset, copied.
     */
    GMessage(byte[] frame, int offset, int length) {
        int flags = frame[offset] & 0xff;
        longMsg = (flags & FLAG_LONG) != 0;
        compressed = (flags & FLAG_COMPRESSED) != 0;
        withCRC = (flags & FLAG_CRC) != 0;
        withHeader = (flags & FLAG_HEADER) != 0;
        // The frame is copied, so the parser may move its own buffer once this returns.
        buffer = new QuickByteBuffer(Arrays.copyOfRange(frame, offset, offset + length), length, true);
        // Example: a 20-byte frame with header, short size and CRC has 20 - 4 - 4 = 12 payload
        // bytes.
        payloadSize = length - getPayloadStartIndex() - (withCRC ? 4 : 0);
        packed = true;
    }

    /**
     * Returns the length of the frame starting at offset, or -1 when fewer than that many bytes
     * (or not yet its size field) are available.
     */
    static int frameSize(byte[] bytes, int offset, int available) throws MessageException {
        int flags = bytes[offset] & 0xff;
        // A high nibble other than 0xA means the stream is not at a frame start.
        if ((flags & 0xf0) != FRAME_MARK) {
            throw new MessageException("Not a frame start: 0x" + Integer.toHexString(flags));
        }
        // The size field follows the flags byte and the optional header byte.
        int sizeIndex = 1 + ((flags & FLAG_HEADER) != 0 ? 1 : 0);
        boolean isLong = (flags & FLAG_LONG) != 0;
        int start = sizeIndex + (isLong ? 4 : 2);
        if (available < start) {
            return -1;
        }
        // A long size is read as a signed int; a short size is unsigned, 0 to 65535.
        int size = isLong ? QuickByteBuffer.byteArrayToInt(bytes, offset + sizeIndex)
                : ((bytes[offset + sizeIndex] & 0xff) << 8) | (bytes[offset + sizeIndex + 1] & 0xff);
        // Example: flags 0xA3 and size 10 give 1 + 1 + 2 + 10 + 4 = 18 bytes.
        int length = start + size + ((flags & FLAG_CRC) != 0 ? 4 : 0);
        return available < length ? -1 : length;
    }

    public void write(byte value) {
        buffer.append(value);
    }

    public void write(short value) {
        // append() keeps the low 8 bits, so the sign-extended shift still writes the right byte;
        // -1 writes FF FF.
        buffer.append(value >>> 8);
        buffer.append(value);
    }

    public void write(int value) {
        buffer.append(value >>> 24);
        buffer.append(value >>> 16);
        buffer.append(value >>> 8);
        buffer.append(value);
    }

    public void write(byte[] bytes, int offset, int length) {
        buffer.append(bytes, offset, length);
    }

    /**
     * Replaces the payload with the bytes of payload from offset on.
     */
    public void fillByPayload(byte[] payload, int offset) {
        // Keeps the flags, header and size placeholders, and drops everything after them.
        buffer.setSize(getPayloadStartIndex());
        buffer.append(payload, offset, payload.length - offset);
        packed = false;
    }

    /**
     * Compresses the payload when the message is compressed, fills in the size field and appends
     * the CRC. Call once, after the header is set and the payload written.
     */
    public void pack() throws MessageException {
        int start = getPayloadStartIndex();
        if (compressed) {
            // The plain payload is copied out, because the buffer is then cut back and overwritten
            // with the compressed form.
            QuickByteBuffer plain = new QuickByteBuffer(
                    Arrays.copyOfRange(buffer.toByteArrayShare(), start, buffer.size()), buffer.size() - start, true);
            QuickByteBuffer packedPayload = plain.compress();
            buffer.setSize(start);
            buffer.append(packedPayload.toByteArrayShare(), 0, packedPayload.size());
        }
        // The size counts the payload as sent, which is the compressed form when compressed.
        payloadSize = buffer.size() - start;
        byte[] bytes = buffer.toByteArrayShare();
        // The size field sits directly before the payload.
        if (longMsg) {
            QuickByteBuffer.intToByteArray(payloadSize, bytes, start - 4);
        } else {
            // The check comes after compression, so the compressed size is what must fit in 16
            // bits.
            if (payloadSize > 0xffff) {
                throw new MessageException("Payload of " + payloadSize + " bytes too long for a short message");
            }
            bytes[start - 2] = (byte) (payloadSize >>> 8);
            bytes[start - 1] = (byte) payloadSize;
        }
        if (withCRC) {
            // The size is filled in first, so the CRC covers the size field too.
            write((int) crc());
        }
        packed = true;
    }

    private long crc() {
        CRC32 crc = new CRC32();
        // Covers the flags through the end of the payload, but not the CRC bytes themselves.
        crc.update(buffer.toByteArrayShare(), 0, getPayloadStartIndex() + payloadSize);
        return crc.getValue();
    }

    /**
     * True when the frame carries a CRC that matches its bytes.
     */
    public boolean checkCRC() {
        // An unpacked message has no CRC bytes yet.
        if (!withCRC || !packed) {
            return false;
        }
        int index = getPayloadStartIndex() + payloadSize;
        // Compared as int: the stored 4 bytes are the low 32 bits of the long CRC value.
        return QuickByteBuffer.byteArrayToInt(buffer.toByteArrayShare(), index) == (int) crc();
    }

    /**
     * @param whole true for the frame (the backing array, valid up to getMessageSize()), false for
     *              a copy of the payload
     */
    public byte[] toByteArray(boolean whole) {
        if (whole) {
            // The array can be longer than the frame, and later writes change it.
            return buffer.toByteArrayShare();
        }
        int start = getPayloadStartIndex();
        return Arrays.copyOfRange(buffer.toByteArrayShare(), start, start + getPayloadSize());
    }

    /**
     * Sets the message type; the message must have been made with a header. Set it before pack().
     */
    public void setHeader(byte header) throws MessageException {
        if (!withHeader) {
            throw new MessageException("Message has no header");
        }
        // The header byte sits at index 1, right after the flags.
        buffer.toByteArrayShare()[1] = header;
    }

    /**
     * Returns the message type (0 to 255), or -1 for a message without header.
     */
    public int getHeader() {
        return withHeader ? buffer.toByteArrayShare()[1] & 0xff : -1;
    }

    public boolean isLongMsg() {
        return longMsg;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isWithCRC() {
        return withCRC;
    }

    public boolean isWithHeader() {
        return withHeader;
    }

    public int getMessageSize() {
        return buffer.size();
    }

    public int getPayloadStartIndex() {
        return 1 + (withHeader ? 1 : 0) + (longMsg ? 4 : 2);
    }

    public int getPayloadSize() {
        // Before pack(), this is the number of payload bytes written so far.
        return packed ? payloadSize : buffer.size() - getPayloadStartIndex();
    }
}
