package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;

public class NByteArrayField extends NField {
	public NByteArrayField(String name, byte[] value) {
		super(name, value);
	}
	
	public byte[] getByteArray() {
		return (byte[]) this.value;
	}
	
	public GMessage writeTo(GMessage msg, NEncoding encoding, boolean writeName) {
		if (writeStart(msg, writeName, TYPE_BYTES)) {
			writeSized(msg, TYPE_BYTES, (byte[]) this.value);
		}
		return msg;
	}
}
