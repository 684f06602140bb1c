package com.zalrilio.msg;

/**
 * Thrown when a message can't be built, framed or read (bad frame start, missing header, payload
 * too long for its size field, truncated or corrupt data).
 */
public class MessageException extends Exception {

    /**
     * Carries only a message text, with no cause attached.
     */
    public MessageException(String message) {
        super(message);
    }
}
