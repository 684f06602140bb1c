package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;
import com.zalrilio.msg.MessageException;
import com.zalrilio.msg.QuickByteBuffer;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;

/*
 * Data Record of fields keyed by int tags. On the wire: a 4-byte field count, then for each field
 * its 4-byte tag and its NField type and value (without name).
 */
public class TRecord
{
	private static final NEncoding ENCODING = new NEncoding(StandardCharsets.UTF_8, StandardCharsets.US_ASCII);
	
	private ArrayList tags = new ArrayList();
	private ArrayList fields = new ArrayList();
	
	public TRecord() {
	}
	
	private void add(int pTag, NField pField) {
		tags.add(Integer.valueOf(pTag));
		fields.add(pField);
	}
	
	public void add(int pTag, boolean pValue) {
		add(pTag, new NBoolField(String.valueOf(pTag), Boolean.valueOf(pValue)));
	}
	
	public void add(int pTag, int pValue) {
		add(pTag, new NIntField(String.valueOf(pTag), Integer.valueOf(pValue)));
	}
	
	public void add(int pTag, long pValue) {
		add(pTag, new NLongField(String.valueOf(pTag), Long.valueOf(pValue)));
	}
	
	public void add(int pTag, float pValue) {
		add(pTag, new NFloatField(String.valueOf(pTag), Float.valueOf(pValue)));
	}
	
	public void add(int pTag, String pValue) {
		add(pTag, new NStringField(String.valueOf(pTag), pValue));
	}
	
	public void add(int pTag, Timestamp pValue) {
		add(pTag, new NTimestampField(String.valueOf(pTag), pValue));
	}
	
	public void add(int pTag, byte[] pValue) {
		add(pTag, new NByteArrayField(String.valueOf(pTag), pValue));
	}
	
	/**
	 * Returns the value of the first field with the tag, or null when there is none.
	 */
	public Object getValueByTag(int pTag) {
		int i = tags.indexOf(Integer.valueOf(pTag));
		return i < 0 ? null : ((NField) fields.get(i)).getValue();
	}
	
	public void writeTo(GMessage pMsg) throws MessageException {
		pMsg.write(fields.size());
		for (int i=0; i<fields.size(); i++) {
			pMsg.write(((Integer) tags.get(i)).intValue());
			((NField) fields.get(i)).writeTo(pMsg, ENCODING, false);
		}
	}
	
	/**
	 * Reads the record at the cursor and moves the cursor past it.
	 */
	static TRecord readFrom(byte[] pData, Cursor pCursor, int pEndIdx) throws MessageException {
		int count = QuickByteBuffer.byteArrayToInt(pData, pCursor.take(4, pEndIdx));
		TRecord record = new TRecord();
		for (int i=0; i<count; i++) {
			int tag = QuickByteBuffer.byteArrayToInt(pData, pCursor.take(4, pEndIdx));
			record.add(tag, NField.readFrom(pData, pCursor, pEndIdx, String.valueOf(tag), ENCODING));
		}
		return record;
	}
	
	/**
	 * Reads the record in the message payload, inflating it first when the message is compressed.
	 */
	public static TRecord readFrom(GMessage pMsg) throws MessageException {
		byte[] payload = pMsg.toByteArray(false);
		if (pMsg.isCompressed()) {
			payload = new QuickByteBuffer(payload, payload.length, true).decompress().toByteArrayShare();
		}
		return readFrom(payload, new Cursor(0), payload.length);
	}
}
