package com.zalrilio.msg;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Growable byte array. It grows by the increment, and the increment doubles on each growth up to
 * the maximum increment. Numbers are big-endian.
 *
 * Compressed form (compress/decompress): the 4-byte size of the plain bytes, then the plain bytes
 * as a zlib stream (java.util.zip.Deflater).
 */
public class QuickByteBuffer {

    private byte[] data;
    private int size;
    private int increment;
    private int maxIncrement;

    public QuickByteBuffer(int initialCapacity, int increment, int maxIncrement) {
        this.data = new byte[initialCapacity];
        this.increment = increment;
        this.maxIncrement = maxIncrement;
    }

    /**
     * Wraps the first size bytes of data; with share false the bytes are copied first.
     */
    public QuickByteBuffer(byte[] data, int size, boolean share) {
        this.data = share ? data : Arrays.copyOf(data, size);
        this.size = size;
        // A wrapped buffer grows by its own size, at least 16, and that step does not double.
        this.increment = Math.max(size, 16);
        this.maxIncrement = this.increment;
    }

    public int size() {
        return size;
    }

    /**
     * Returns the backing array itself; only the first size() bytes are content.
     */
    public byte[] toByteArrayShare() {
        return data;
    }

    public void append(int b) {
        ensureFree(1);
        // Only the low 8 bits are kept, so append(0x1A3) stores 0xA3.
        data[size++] = (byte) b;
    }

    public void append(byte[] bytes, int offset, int length) {
        ensureFree(length);
        System.arraycopy(bytes, offset, data, size, length);
        size += length;
    }

    /**
     * Cuts the content back to its first newSize bytes.
     */
    public void setSize(int newSize) {
        // Bytes past newSize stay in the array but are no longer content.
        size = newSize;
    }

    /**
     * Drops the first count bytes and moves the rest to the front.
     */
    public void removeFront(int count) {
        // count must not exceed size().
        System.arraycopy(data, count, data, 0, size - count);
        size -= count;
    }

    /**
     * Reads once from the stream into the free space, growing first when there is none.
     *
     * @return the number of bytes read, or -1 at the end of the stream
     */
    public int readFrom(InputStream in) throws IOException {
        // At least one free byte is needed: read() with a zero length returns 0 even when the
        // stream is not at its end.
        ensureFree(1);
        int n = in.read(data, size, data.length - size);
        if (n > 0) {
            size += n;
        }
        return n;
    }

    public void ensureFree(int count) {
        while (data.length - size < count) {
            // Grows by the increment, or by the missing space if that is more. Example: increment
            // 16 with maximum 64 grows by 16, 32, 64, 64.
            int grow = Math.max(increment, count - (data.length - size));
            data = Arrays.copyOf(data, data.length + grow);
            increment = Math.min(increment * 2, maxIncrement);
        }
    }

    /**
     * Returns the compressed form of the content in a buffer whose array is exactly its size.
     */
    public QuickByteBuffer compress() {
        Deflater deflater = new Deflater();
        deflater.setInput(data, 0, size);
        deflater.finish();
        // First capacity is a guess of half the plain size plus 64; the buffer grows when that is
        // not enough.
        QuickByteBuffer result = new QuickByteBuffer(size / 2 + 64, size / 2 + 64, size + 64);
        result.append(0);
        result.append(0);
        result.append(0);
        result.append(0);
        // Four zero bytes are reserved, then overwritten with the plain size.
        intToByteArray(size, result.data, 0);
        while (!deflater.finished()) {
            // deflate() writes nothing without free space, so space is ensured on each turn.
            result.ensureFree(256);
            result.size += deflater.deflate(result.data, result.size, result.data.length - result.size);
        }
        deflater.end();
        // Trimmed so the array length equals the size.
        result.data = Arrays.copyOf(result.data, result.size);
        return result;
    }

    /**
     * Reverses compress(); the result's array is exactly its size.
     */
    public QuickByteBuffer decompress() throws MessageException {
        if (size < 4) {
            throw new MessageException("Compressed data too short: " + size);
        }
        int expected = byteArrayToInt(data, 0);
        // A negative size cannot come from compress().
        if (expected < 0) {
            throw new MessageException("Corrupt compressed data: size " + expected);
        }
        // The first capacity is capped by the input length, so a large declared size is not
        // allocated all at once.
        int start = Math.min(expected, size);
        QuickByteBuffer plain = new QuickByteBuffer(start, start, expected);
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data, 4, size - 4);
            // The loop stops when the declared size is reached, the stream ends, or the input runs
            // out. The size check below then catches truncated data.
            while (plain.size < expected && !inflater.finished() && !inflater.needsInput() && !inflater.needsDictionary()) {
                plain.ensureFree(1);
                // Never inflates past the declared size, even when the array is larger.
                plain.size += inflater.inflate(plain.data, plain.size, Math.min(plain.data.length, expected) - plain.size);
            }
            if (plain.size != expected) {
                throw new MessageException("Compressed data ended after " + plain.size + " of " + expected + " bytes");
            }
        } catch (DataFormatException e) {
            throw new MessageException("Corrupt compressed data: " + e.getMessage());
        } finally {
            inflater.end();
        }
        plain.data = Arrays.copyOf(plain.data, plain.size);
        return plain;
    }

    public static int byteArrayToInt(byte[] bytes, int index) {
        // Big-endian: bytes 00 00 01 02 give 258.
        return ((bytes[index] & 0xff) << 24) | ((bytes[index + 1] & 0xff) << 16)
                | ((bytes[index + 2] & 0xff) << 8) | (bytes[index + 3] & 0xff);
    }

    public static void intToByteArray(int value, byte[] bytes, int index) {
        bytes[index] = (byte) (value >>> 24);
        bytes[index + 1] = (byte) (value >>> 16);
        bytes[index + 2] = (byte) (value >>> 8);
        bytes[index + 3] = (byte) value;
    }
}
