package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;

public class NIntField extends NField {
	public NIntField(String name, Integer value) {
		super(name, value);
	}
	
	public GMessage writeTo(GMessage msg, NEncoding encoding, boolean writeName) {
		if (writeStart(msg, writeName, TYPE_INT)) {
			msg.write(TYPE_INT);
			msg.write(((Integer) this.value).intValue());
		}
		return msg;
	}
}
