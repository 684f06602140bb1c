package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;

public class NShortField extends NField {
	public NShortField(String name, Short value) {
		super(name, value);
	}
	
	public GMessage writeTo(GMessage msg, NEncoding encoding, boolean writeName) {
		if (writeStart(msg, writeName, TYPE_SHORT)) {
			msg.write(TYPE_SHORT);
			msg.write(((Short) this.value).shortValue());
		}
		return msg;
	}
}
