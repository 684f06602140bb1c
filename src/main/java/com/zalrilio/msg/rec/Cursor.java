package com.zalrilio.msg.rec;

import com.zalrilio.msg.MessageException;

/**
 * Read position in a byte array, moved on by each field read.
 */
public class Cursor {
	private int position;
	
	public Cursor(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}
	
	/**
	 * Returns the current position and moves past count bytes; reading past end is refused.
	 */
	public int take(int count, int end) throws MessageException {
		if (position + count > end) {
			throw new MessageException("Reading index (" + (position + count) + ") passed payload ending index " + end);
		}
		int start = position;
		position += count;
		return start;
	}
}
