package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;

public class NDoubleField extends NField {
	public NDoubleField(String name, Double value) {
		super(name, value);
	}
	
	public GMessage writeTo(GMessage msg, NEncoding encoding, boolean writeName) {
		if (writeStart(msg, writeName, TYPE_DOUBLE)) {
			msg.write(TYPE_DOUBLE);
			writeLong(msg, Double.doubleToLongBits(((Double) this.value).doubleValue()));
		}
		return msg;
	}
}
