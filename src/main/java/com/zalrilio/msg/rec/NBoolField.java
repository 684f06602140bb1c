package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;

public class NBoolField extends NField {
	public NBoolField(String name, Boolean value) {
		super(name, value);
	}
	
	public GMessage writeTo(GMessage msg, NEncoding encoding, boolean writeName) {
		if (writeStart(msg, writeName, TYPE_BOOL)) {
			msg.write(TYPE_BOOL);
			msg.write((byte) (((Boolean) this.value).booleanValue() ? 1 : 0));
		}
		return msg;
	}
}
