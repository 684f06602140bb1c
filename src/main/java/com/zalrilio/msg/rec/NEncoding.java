package com.zalrilio.msg.rec;

import java.nio.charset.Charset;

/**
 * TEncoding for named-field records, giving charset names.
 */
public class NEncoding extends TEncoding {
	public NEncoding(Charset textCharset, Charset numberCharset) {
		super(textCharset, numberCharset);
	}
	
	public String getCharsetName(boolean number, String tag) {
		return get(number, tag).name();
	}
}
