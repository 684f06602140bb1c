/*
 * A timestamped text that sorts by time and then by text.
 */
package com.zalrilio.market.common;

public class Message implements Comparable {
	private long messageTime;
	private String message;
	
	public Message(long messageTime, String message) {
		this.messageTime = messageTime;
		this.message = message;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public long getMessageTime() {
		return this.messageTime;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof Message) {
			if ((((Message)obj).messageTime == this.messageTime) &&
				(((Message)obj).message == this.message)) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Depends on the text only, so messages with equal text share a bucket whatever their times.
	 */
	public int hashCode() {
		return this.message.hashCode();
	}
	
	/**
	 * Orders earlier times first and breaks ties with String.compareTo; the cast throws
	 * ClassCastException for any argument that is not a Message.
	 */
	public int compareTo(Object obj) {
		if (this.messageTime == ((Message)obj).messageTime) {
			return this.message.compareTo(((Message)obj).message);
		}
		else if (this.messageTime < ((Message)obj).messageTime) {
			return -1;
		}
		else {
			return 1;
		}
	}
}
