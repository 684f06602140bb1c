package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;
import com.zalrilio.msg.MessageException;
import com.zalrilio.msg.QuickByteBuffer;

import java.util.ArrayList;

/*
 * List of TRecords. On the wire: a 4-byte record count, then the records.
 */
public class TResultSet
{
	private ArrayList records = new ArrayList();
	
	public void add(TRecord pRecord) {
		records.add(pRecord);
	}
	
	public int getRecordCount() {
		return records.size();
	}
	
	public TRecord getRecord(int pIdx) {
		return (TRecord) records.get(pIdx);
	}
	
	public void writeTo(GMessage pMsg) throws MessageException {
		pMsg.write(records.size());
		for (int i=0; i<records.size(); i++) {
			getRecord(i).writeTo(pMsg);
		}
	}
	
	public static TResultSet readFrom(QuickByteBuffer pBuffer) throws MessageException {
		byte[] data = pBuffer.toByteArrayShare();
		Cursor cursor = new Cursor(0);
		int count = QuickByteBuffer.byteArrayToInt(data, cursor.take(4, pBuffer.size()));
		TResultSet resultSet = new TResultSet();
		for (int i=0; i<count; i++) {
			resultSet.add(TRecord.readFrom(data, cursor, pBuffer.size()));
		}
		return resultSet;
	}
}
