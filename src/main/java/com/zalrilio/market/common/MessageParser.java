/*
 * Parses one tag-value message into a map. setMessage stores the text, parse trims it, splits it
 * into pairs and checks the header, type and trailer tags, and getCMD returns the result. A single
 * map is reused across calls and is emptied whenever parsing fails.
 */
package com.zalrilio.market.common;

import com.zalrilio.market.exception.InvalidMessageFormatException;

import java.util.HashMap;

public class MessageParser {

	/**
	 * Keys are tag names; each value is the tag's text, or null when the tag has no value.
	 */
	private HashMap tags = new HashMap();
	private String message = null;

	public void setMessage(String message) {
		this.message = message;
	}

	public void clearMessage() {
		this.message = null;
	}

	public void parse() throws InvalidMessageFormatException {
		try {
			if (message == null)
				throw new InvalidMessageFormatException(null, null,
						"Null message");
			tags.clear();

			// Leading CR, LF and 0x01 bytes are stripped, but only trailing CR and LF. An empty or
			// all-stripped message is rejected by the delimiter check below.
			while (message.length() > 0 && (message.charAt(0) == '\n' || message.charAt(0) == '\r'
					|| message.charAt(0) == 0x01)) {
				message = message.substring(1, message.length());
			}
			while (message.length() > 0 && (message.charAt(message.length() - 1) == '\n'
					|| message.charAt(message.length() - 1) == '\r')) {
				message = message.substring(0, message.length() - 1);
			}

			if (message.indexOf(MessageConst.Delimiter.TAG_DELIMITER) < 0)
				throw new InvalidMessageFormatException(null, null,
						"Missing TAG_DELIMITER character");
			if (message.indexOf(MessageConst.Delimiter.DESC_DELIMITER) < 0) {

				throw new InvalidMessageFormatException(null, null,
						"Missing DESC_DELIMITER character");
			}

			// String.split drops trailing empty strings, so a final TAG_DELIMITER adds no segment.
			// An empty segment between two delimiters is kept and then rejected below.
			String[] msg1 = message.split("" + MessageConst.Delimiter.TAG_DELIMITER);

			// Walking backwards means a repeated tag's first occurrence is stored last and wins.
			// The repeat also leaves tags.size() smaller than the number of pairs sent.
			for (int ii = msg1.length - 1; ii >= 0; ii--) {
				if (msg1[ii].indexOf(MessageConst.Delimiter.DESC_DELIMITER) < 0) {
					throw new InvalidMessageFormatException(null, null,
							"Missing DESC_DELIMITER character");
				}
				String[] msg2 = msg1[ii]
						.split("" + MessageConst.Delimiter.DESC_DELIMITER);
				// A segment that is only DESC_DELIMITER splits to nothing and is rejected. One
				// with an empty value splits to just the tag, which is stored with null. Parts
				// after the second are ignored.
				if (msg2.length == 0) {
					throw new InvalidMessageFormatException(null, null,
							"Missing Tag-Value pair");
				} else if (msg2.length == 1) {
					tags.put(msg2[0], null);
				} else {
					tags.put(msg2[0], msg2[1]);
				}
			}
			if (!tags.containsKey(MessageConst.Tag.HEADER_TAG))
				throw new InvalidMessageFormatException(null, null,
						"Missing HEADER_TAG character");
			// Passes when any tag holds HEADER_VALUE, not only HEADER_TAG.
			if (!tags.containsValue(MessageConst.Tag.HEADER_VALUE))
				throw new InvalidMessageFormatException(null, null,
						"Missing HEADER_VALUE character");
			if (!tags.containsKey(MessageConst.Tag.MSG_TYPE_TAG))
				throw new InvalidMessageFormatException(null, null,
						"Missing MSG_TYPE_TAG character");
			if (!tags.containsKey(MessageConst.Tag.TRAILER_TAG))
				throw new InvalidMessageFormatException(null, null,
						"Missing TRAILER_TAG character");
			if (tags.get(MessageConst.Tag.TRAILER_TAG) == null)
				throw new InvalidMessageFormatException(null, null,
						"Missing TRAILER_VALUE");
			if (!Utilities
					.isNumeric((String) tags.get(MessageConst.Tag.TRAILER_TAG)))
				throw new InvalidMessageFormatException(null, null,
						"TRAILER_VALUE is not an integer");
			int hh = Integer.parseInt((String) tags
					.get(MessageConst.Tag.TRAILER_TAG));
			// The trailer counts every distinct tag, itself included: a heartbeat with ASX,
			// MSG_TYPE and TAG_COUNT must carry 3.
			if (tags.size() != hh) {
				throw new InvalidMessageFormatException(null, null,
						"TAG_COUNT not correct, given: " + hh + ", actual: "
								+ tags.size());
			}
			return;
		} catch (InvalidMessageFormatException e) {
			// Clearing here keeps getCMD from returning a half-filled map after a failure.
			tags.clear();
			throw e;
		}
	}

	/**
	 * Returns the parser's own map, not a copy, so its contents change on the next parse.
	 */
	public HashMap getCMD() {
		return tags;
	}
}
