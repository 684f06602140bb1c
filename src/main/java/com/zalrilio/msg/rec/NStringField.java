package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;
import com.zalrilio.msg.MessageException;

import java.io.UnsupportedEncodingException;

public class NStringField extends NField {
	public NStringField(String name, String value) {
		super(name, value);
	}
	
	/**
	 * Writes the text in the encoding's text charset.
	 */
	public GMessage writeTo(GMessage msg, NEncoding encoding, boolean writeName) throws MessageException {
		if (writeStart(msg, writeName, TYPE_STRING)) {
			try {
				writeSized(msg, TYPE_STRING, ((String) this.value).getBytes(encoding.getCharsetName(false, this.tag)));
			} catch (UnsupportedEncodingException e) {
				throw new MessageException(e.getMessage());
			}
		}
		return msg;
	}
}
