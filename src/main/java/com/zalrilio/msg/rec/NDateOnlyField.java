package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;

import java.sql.Date;

public class NDateOnlyField extends NField {
	public NDateOnlyField(String name, Date value) {
		super(name, value);
	}
	
	public GMessage writeTo(GMessage msg, NEncoding encoding, boolean writeName) {
		if (writeStart(msg, writeName, TYPE_DATE)) {
			msg.write(TYPE_DATE);
			writeLong(msg, ((Date) this.value).getTime());
		}
		return msg;
	}
}
