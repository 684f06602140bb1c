/*
 * A named message field holding a BigDecimal that serialises itself into a GMessage. The layout is
 * an optional name, a type byte, a length, then the number as text in the charset that the
 * encoding picks for this tag.
 */
package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;
import com.zalrilio.msg.MessageException;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

public class NDecimalField extends NField {
	public NDecimalField(String name, BigDecimal value) {
		super(name, value);
	}
	
	/**
	 * Returns def only when no value is held.
	 */
	public BigDecimal getBigDecimal(BigDecimal def) {
		if(this.value == null) {
			return def;
		}
		else {
			return (BigDecimal) this.value;
		}
	}
	
	public BigDecimal getBigDecimal() {
		return (BigDecimal) this.value;
	}
	
	public GMessage writeTo(GMessage msg, NEncoding encoding, boolean writeName) throws MessageException {
		byte tmpBytes[];
		if(writeName) {
			this.writeName(msg);
		}
		if(this.value == null) {
			// A null value is written as type 40 with length 0 and no payload.
			msg.write((byte) 40);
			msg.write((byte) 0);
		}
		else {
			try {
				// toPlainString avoids exponent form, so 1E+3 is sent as "1000". For example,
				// "12.50" is 5 bytes and goes out as 40, 5, then the bytes.
				tmpBytes = ((BigDecimal) this.value).toPlainString().getBytes(encoding.getCharsetName(true, this.tag));
				// Type byte 40/41/42 selects a byte, short or int length prefix
				if(tmpBytes.length <= 0x7f) {
					msg.write((byte) 40);
					msg.write((byte) tmpBytes.length);
				}
				else if(tmpBytes.length <= 0x7fff) {
					msg.write((byte) 41);
					msg.write((short) tmpBytes.length);
				}
				else {
					msg.write((byte) 42);
					msg.write(tmpBytes.length);
				}
				msg.write(tmpBytes, 0, tmpBytes.length);
			} catch (UnsupportedEncodingException e) {
				// An unsupported charset name surfaces as MessageException.
				throw new MessageException(e.getMessage());
			}
		}
		return msg;
	}
}
