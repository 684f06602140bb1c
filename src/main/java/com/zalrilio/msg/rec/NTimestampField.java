package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;

import java.sql.Timestamp;

public class NTimestampField extends NField {
	public NTimestampField(String name, Timestamp value) {
		super(name, value);
	}
	
	public GMessage writeTo(GMessage msg, NEncoding encoding, boolean writeName) {
		if (writeStart(msg, writeName, TYPE_TIMESTAMP)) {
			msg.write(TYPE_TIMESTAMP);
			writeLong(msg, ((Timestamp) this.value).getTime());
		}
		return msg;
	}
}
