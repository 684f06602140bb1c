package com.zalrilio.msg.rec;

import java.nio.charset.Charset;

/**
 * Charsets of the text in records: one for text values and one for numbers sent as text (such as
 * decimals).
 */
public class TEncoding {
	private Charset textCharset;
	private Charset numberCharset;
	
	public TEncoding(Charset textCharset, Charset numberCharset) {
		this.textCharset = textCharset;
		this.numberCharset = numberCharset;
	}
	
	/**
	 * Returns the charset for a field: the number charset when number is true, else the text
	 * charset. The same pair serves every tag.
	 */
	public Charset get(boolean number, Object tag) {
		return number ? numberCharset : textCharset;
	}
}
