package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;
import com.zalrilio.msg.MessageException;
import com.zalrilio.msg.QuickByteBuffer;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A named value of a record. On the wire (big-endian) a field is its name when asked for (2-byte
 * length and UTF-8 bytes), then a type byte and the value:
 * 
 *  1 Boolean (1 byte, 0 or 1)   2 Byte   3 Short   4 Integer   5 Long
 *  6 Float (4-byte IEEE bits)   7 Double (8-byte IEEE bits)
 *  8 Timestamp, 9 Date only, 10 Time only (8-byte milliseconds)
 *  20/21/22 String, 30/31/32 byte array, 40/41/42 BigDecimal (plain text): a 1, 2 or 4-byte
 *  length, then the bytes
 *  0 followed by a type byte: a null value of that type (a null BigDecimal is 40 with length 0)
 */
public abstract class NField {
	static final byte TYPE_NULL = 0;
	static final byte TYPE_BOOL = 1;
	static final byte TYPE_BYTE = 2;
	static final byte TYPE_SHORT = 3;
	static final byte TYPE_INT = 4;
	static final byte TYPE_LONG = 5;
	static final byte TYPE_FLOAT = 6;
	static final byte TYPE_DOUBLE = 7;
	static final byte TYPE_TIMESTAMP = 8;
	static final byte TYPE_DATE = 9;
	static final byte TYPE_TIME = 10;
	static final byte TYPE_STRING = 20;
	static final byte TYPE_BYTES = 30;
	static final byte TYPE_DECIMAL = 40;
	
	protected String tag;
	protected Object value;
	
	public NField(String tag, Object value) {
		this.tag = tag;
		this.value = value;
	}
	
	public String getTag() {
		return tag;
	}
	
	public Object getValue() {
		return value;
	}
	
	public void writeName(GMessage msg) {
		byte[] name = tag.getBytes(StandardCharsets.UTF_8);
		msg.write((short) name.length);
		msg.write(name, 0, name.length);
	}
	
	/**
	 * Writes the field (with its name when writeName is true) to the message payload.
	 */
	public abstract GMessage writeTo(GMessage msg, NEncoding encoding, boolean writeName) throws MessageException;
	
	/**
	 * Writes the name when asked, then the null marker of the type when the value is null.
	 * 
	 * @return true when the value still has to be written
	 */
	protected boolean writeStart(GMessage msg, boolean writeName, byte type) {
		if (writeName) {
			this.writeName(msg);
		}
		if (this.value == null) {
			msg.write(TYPE_NULL);
			msg.write(type);
			return false;
		}
		return true;
	}
	
	protected static void writeLong(GMessage msg, long value) {
		msg.write((int) (value >>> 32));
		msg.write((int) value);
	}
	
	/**
	 * Writes the type with a 1, 2 or 4-byte length (type, type + 1, type + 2), then the bytes.
	 */
	protected static void writeSized(GMessage msg, byte type, byte[] bytes) {
		if (bytes.length <= 0x7f) {
			msg.write(type);
			msg.write((byte) bytes.length);
		}
		else if (bytes.length <= 0x7fff) {
			msg.write((byte) (type + 1));
			msg.write((short) bytes.length);
		}
		else {
			msg.write((byte) (type + 2));
			msg.write(bytes.length);
		}
		msg.write(bytes, 0, bytes.length);
	}
	
	/**
	 * Reads one field at the cursor and moves the cursor past it.
	 * 
	 * @param tag the field's tag, or null to read the name from the data
	 */
	public static NField readFrom(byte[] data, Cursor cursor, int end, String tag, NEncoding encoding) throws MessageException {
		if (tag == null) {
			int length = readShort(data, cursor.take(2, end));
			tag = new String(data, cursor.take(length, end), length, StandardCharsets.UTF_8);
		}
		byte type = data[cursor.take(1, end)];
		boolean isNull = type == TYPE_NULL;
		if (isNull) {
			type = data[cursor.take(1, end)];
		}
		switch (type) {
		case TYPE_BOOL:
			return new NBoolField(tag, isNull ? null : Boolean.valueOf(data[cursor.take(1, end)] != 0));
		case TYPE_BYTE:
			return new NByteField(tag, isNull ? null : Byte.valueOf(data[cursor.take(1, end)]));
		case TYPE_SHORT:
			return new NShortField(tag, isNull ? null : Short.valueOf((short) readShort(data, cursor.take(2, end))));
		case TYPE_INT:
			return new NIntField(tag, isNull ? null : Integer.valueOf(QuickByteBuffer.byteArrayToInt(data, cursor.take(4, end))));
		case TYPE_LONG:
			return new NLongField(tag, isNull ? null : Long.valueOf(readLong(data, cursor.take(8, end))));
		case TYPE_FLOAT:
			return new NFloatField(tag, isNull ? null : Float.valueOf(Float.intBitsToFloat(QuickByteBuffer.byteArrayToInt(data, cursor.take(4, end)))));
		case TYPE_DOUBLE:
			return new NDoubleField(tag, isNull ? null : Double.valueOf(Double.longBitsToDouble(readLong(data, cursor.take(8, end)))));
		case TYPE_TIMESTAMP:
			return new NTimestampField(tag, isNull ? null : new Timestamp(readLong(data, cursor.take(8, end))));
		case TYPE_DATE:
			return new NDateOnlyField(tag, isNull ? null : new java.sql.Date(readLong(data, cursor.take(8, end))));
		case TYPE_TIME:
			return new NTimeOnlyField(tag, isNull ? null : new Time(readLong(data, cursor.take(8, end))));
		}
		if (isNull) {
			if (type == TYPE_STRING) {
				return new NStringField(tag, null);
			}
			if (type == TYPE_BYTES) {
				return new NByteArrayField(tag, null);
			}
			throw new MessageException("Unknown field type " + type + " of field " + tag);
		}
		int base = type - (type % 10);
		int length;
		switch (type - base) {
		case 0:
			length = data[cursor.take(1, end)];
			break;
		case 1:
			length = readShort(data, cursor.take(2, end));
			break;
		case 2:
			length = QuickByteBuffer.byteArrayToInt(data, cursor.take(4, end));
			break;
		default:
			throw new MessageException("Unknown field type " + type + " of field " + tag);
		}
		int start = cursor.take(length, end);
		try {
			switch (base) {
			case TYPE_STRING:
				return new NStringField(tag, new String(data, start, length, encoding.getCharsetName(false, tag)));
			case TYPE_BYTES:
				byte[] bytes = new byte[length];
				System.arraycopy(data, start, bytes, 0, length);
				return new NByteArrayField(tag, bytes);
			case TYPE_DECIMAL:
				return new NDecimalField(tag, length == 0 ? null : new BigDecimal(new String(data, start, length, encoding.getCharsetName(true, tag))));
			}
		} catch (UnsupportedEncodingException e) {
			throw new MessageException(e.getMessage());
		}
		throw new MessageException("Unknown field type " + type + " of field " + tag);
	}
	
	private static int readShort(byte[] data, int index) {
		return ((data[index] & 0xff) << 8) | (data[index + 1] & 0xff);
	}
	
	private static long readLong(byte[] data, int index) {
		return ((long) QuickByteBuffer.byteArrayToInt(data, index) << 32) | (QuickByteBuffer.byteArrayToInt(data, index + 4) & 0xffffffffL);
	}
}
