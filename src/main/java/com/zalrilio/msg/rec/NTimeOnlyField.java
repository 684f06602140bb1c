package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;

import java.sql.Time;

public class NTimeOnlyField extends NField {
	public NTimeOnlyField(String name, Time value) {
		super(name, value);
	}
	
	public GMessage writeTo(GMessage msg, NEncoding encoding, boolean writeName) {
		if (writeStart(msg, writeName, TYPE_TIME)) {
			msg.write(TYPE_TIME);
			writeLong(msg, ((Time) this.value).getTime());
		}
		return msg;
	}
}
