/*
 * Checked exception that carries an error type and a message, with no remark; the message also
 * becomes the Exception detail text.
 */
package com.zalrilio.market.exception;

public class UnsubscribeMessageException extends Exception {
    private String errType;
    private String msg;

    public UnsubscribeMessageException(String errType, String msg) {
        super(msg);
        this.errType = errType;
        this.msg = msg;
    }

    /** Getters */
    public String getErrType() { return errType; }
    public String getMsg() { return msg; }
}
