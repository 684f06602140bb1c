package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;

public class NByteField extends NField {
	public NByteField(String name, Byte value) {
		super(name, value);
	}
	
	public GMessage writeTo(GMessage msg, NEncoding encoding, boolean writeName) {
		if (writeStart(msg, writeName, TYPE_BYTE)) {
			msg.write(TYPE_BYTE);
			msg.write(((Byte) this.value).byteValue());
		}
		return msg;
	}
}
