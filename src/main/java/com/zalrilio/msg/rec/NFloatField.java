package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;

public class NFloatField extends NField {
	public NFloatField(String name, Float value) {
		super(name, value);
	}
	
	public GMessage writeTo(GMessage msg, NEncoding encoding, boolean writeName) {
		if (writeStart(msg, writeName, TYPE_FLOAT)) {
			msg.write(TYPE_FLOAT);
			msg.write(Float.floatToIntBits(((Float) this.value).floatValue()));
		}
		return msg;
	}
}
