package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;

public class NLongField extends NField {
	public NLongField(String name, Long value) {
		super(name, value);
	}
	
	public GMessage writeTo(GMessage msg, NEncoding encoding, boolean writeName) {
		if (writeStart(msg, writeName, TYPE_LONG)) {
			msg.write(TYPE_LONG);
			writeLong(msg, ((Long) this.value).longValue());
		}
		return msg;
	}
}
